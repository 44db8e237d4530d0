/*
 * Binds the ten views of an order row onto an OrderProcessHolder and releases them in unbind: bill
 * number, state, the plan, production and stock quantities, the two rate rows with their values,
 * and the horizontal procedure list. Each lookup uses findRequiredViewAsType, which throws if the
 * id is missing from the inflated layout or the view has another type. The layout and the holder's
 * field types must therefore stay in step. unbind may run only once: the target is cleared before
 * the fields, so a repeat call fails at once.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderProcessFragment$OrderProcessHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * released.
   */
  private OrderProcessFragment.OrderProcessHolder target;

  @UiThread
  public OrderProcessFragment$OrderProcessHolder_ViewBinding(OrderProcessFragment.OrderProcessHolder target,
      View source) {
    this.target = target;

    target.itemNumber = Utils.findRequiredViewAsType(source, R.id.item_number, "field 'itemNumber'", TextView.class);
    target.itemState = Utils.findRequiredViewAsType(source, R.id.item_state, "field 'itemState'", TextView.class);
    target.planQuantity = Utils.findRequiredViewAsType(source, R.id.plan_quantity, "field 'planQuantity'", TextView.class);
    target.productionQuantity = Utils.findRequiredViewAsType(source, R.id.production_quantity, "field 'productionQuantity'", TextView.class);
    target.stockQuantity = Utils.findRequiredViewAsType(source, R.id.stock_quantity, "field 'stockQuantity'", TextView.class);
    target.productionRate = Utils.findRequiredViewAsType(source, R.id.production_rate, "field 'productionRate'", TextView.class);
    target.productionRateItem = Utils.findRequiredViewAsType(source, R.id.production_rate_item, "field 'productionRateItem'", RelativeLayout.class);
    target.qualifiedRate = Utils.findRequiredViewAsType(source, R.id.qualified_rate, "field 'qualifiedRate'", TextView.class);
    target.qualifiedRateItem = Utils.findRequiredViewAsType(source, R.id.qualified_rate_item, "field 'qualifiedRateItem'", RelativeLayout.class);
    // The RecyclerView bound here gets its layout manager, divider and adapter from the holder
    // constructor right after binding, so it must be bound before that code runs.
    target.processView = Utils.findRequiredViewAsType(source, R.id.process_view, "field 'processView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderProcessFragment.OrderProcessHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemNumber = null;
    target.itemState = null;
    target.planQuantity = null;
    target.productionQuantity = null;
    target.stockQuantity = null;
    target.productionRate = null;
    target.productionRateItem = null;
    target.qualifiedRate = null;
    target.qualifiedRateItem = null;
    target.processView = null;
  }
}
