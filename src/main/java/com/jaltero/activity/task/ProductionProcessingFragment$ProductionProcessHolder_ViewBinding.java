/*
 * Connects the views of one material row, a ProductionProcessHolder, to its fields and releases
 * them. Title, code and attributes use one resource class, while the quantity, unit, plan and
 * progress views use the newcorepro one. Every lookup in the source view is required, so a layout
 * that lacks an id or holds a view of another type fails at construction. unbind moves the target
 * into a local, nulls the stored reference and then clears all ten fields; a second call throws
 * IllegalStateException.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ProductionProcessingFragment$ProductionProcessHolder_ViewBinding implements Unbinder {
  private ProductionProcessingFragment.ProductionProcessHolder target;

  @UiThread
  public ProductionProcessingFragment$ProductionProcessHolder_ViewBinding(
      ProductionProcessingFragment.ProductionProcessHolder target, View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    // From here on the ids are taken from com.jaltero.newcorepro.R, matching the @BindView
    // annotations on the holder's fields.
    target.itemPendingNumber = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.pending_number, "field 'itemPendingNumber'", TextView.class);
    target.itemPendingUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.pending_unit, "field 'itemPendingUnit'", TextView.class);
    target.itemProcessNumber = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.process_number, "field 'itemProcessNumber'", TextView.class);
    target.itemProcessUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.process_unit, "field 'itemProcessUnit'", TextView.class);
    target.itemPlanNumber = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.plan_number, "field 'itemPlanNumber'", TextView.class);
    target.itemPendingProgress = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.pending_progress, "field 'itemPendingProgress'", ProgressBar.class);
    target.itemProcessProgress = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.process_progress, "field 'itemProcessProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductionProcessingFragment.ProductionProcessHolder target = this.target;
    // Checking before clearing makes unbind one-shot, because the stored target is null after the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemCode = null;
    target.itemAttributes = null;
    target.itemPendingNumber = null;
    target.itemPendingUnit = null;
    target.itemProcessNumber = null;
    target.itemProcessUnit = null;
    target.itemPlanNumber = null;
    target.itemPendingProgress = null;
    target.itemProcessProgress = null;
  }
}
