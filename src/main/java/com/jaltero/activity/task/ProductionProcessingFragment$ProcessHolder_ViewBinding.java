/*
 * Connects the header row views of a ProcessHolder to its fields and releases them. The
 * constructor fills the horizontal procedure list, the three quantity texts, and the two rate
 * texts with their enclosing layouts. Each view is looked up by id in the source view through
 * ButterKnife's required lookup, which fails on a missing id or a wrong type. unbind clears the
 * target reference first and then nulls every field, so a repeated call throws instead of running
 * twice.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class ProductionProcessingFragment$ProcessHolder_ViewBinding implements Unbinder {
  private ProductionProcessingFragment.ProcessHolder target;

  @UiThread
  public ProductionProcessingFragment$ProcessHolder_ViewBinding(
      ProductionProcessingFragment.ProcessHolder target, View source) {
    this.target = target;

    target.itemProcessRecycler = Utils.findRequiredViewAsType(source, R.id.process_view, "field 'itemProcessRecycler'", RecyclerView.class);
    target.planQuantity = Utils.findRequiredViewAsType(source, R.id.plan_quantity, "field 'planQuantity'", TextView.class);
    target.productionQuantity = Utils.findRequiredViewAsType(source, R.id.production_quantity, "field 'productionQuantity'", TextView.class);
    target.stockQuantity = Utils.findRequiredViewAsType(source, R.id.stock_quantity, "field 'stockQuantity'", TextView.class);
    target.productionRate = Utils.findRequiredViewAsType(source, R.id.production_rate, "field 'productionRate'", TextView.class);
    // The RelativeLayout containers are bound as well as their texts, so the holder can hide a
    // whole rate row and not just its number.
    target.productionRateItem = Utils.findRequiredViewAsType(source, R.id.production_rate_item, "field 'productionRateItem'", RelativeLayout.class);
    target.qualifiedRate = Utils.findRequiredViewAsType(source, R.id.qualified_rate, "field 'qualifiedRate'", TextView.class);
    target.qualifiedRateItem = Utils.findRequiredViewAsType(source, R.id.qualified_rate_item, "field 'qualifiedRateItem'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductionProcessingFragment.ProcessHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemProcessRecycler = null;
    target.planQuantity = null;
    target.productionQuantity = null;
    target.stockQuantity = null;
    target.productionRate = null;
    target.productionRateItem = null;
    target.qualifiedRate = null;
    target.qualifiedRateItem = null;
  }
}
