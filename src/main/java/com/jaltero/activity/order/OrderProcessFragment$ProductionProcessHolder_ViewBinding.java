/*
 * Binds the title, code, attribute, quantity, unit and progress-bar views of a production row onto
 * a ProductionProcessHolder, and nulls them again in unbind. The first three ids come from the R
 * class imported from the procedure package. The remaining seven come from the newcorepro R class
 * named in full, so the row layout must carry ids from both resource sets. As in the other
 * bindings, unbind clears the target before the fields and throws on a second call.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class OrderProcessFragment$ProductionProcessHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled by the constructor; it is null after unbind.
   */
  private OrderProcessFragment.ProductionProcessHolder target;

  @UiThread
  public OrderProcessFragment$ProductionProcessHolder_ViewBinding(OrderProcessFragment.ProductionProcessHolder target,
      View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    // From here on, ids are taken from the fully qualified newcorepro R class instead of the
    // imported one.
    target.itemPendingNumber = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.pending_number, "field 'itemPendingNumber'", TextView.class);
    target.itemPendingUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.pending_unit, "field 'itemPendingUnit'", TextView.class);
    target.itemProcessNumber = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.process_number, "field 'itemProcessNumber'", TextView.class);
    target.itemProcessUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.process_unit, "field 'itemProcessUnit'", TextView.class);
    target.itemPlanNumber = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.plan_number, "field 'itemPlanNumber'", TextView.class);
    // Both progress views must be ProgressBar instances; findRequiredViewAsType throws if the
    // layout holds another type under these ids.
    target.itemPendingProgress = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.pending_progress, "field 'itemPendingProgress'", ProgressBar.class);
    target.itemProcessProgress = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.process_progress, "field 'itemProcessProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderProcessFragment.ProductionProcessHolder target = this.target;
    // Guard against a second unbind: the first call already set the target to null.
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
