/*
 * Wires the four views of one procedure cell (progress text, circular progress bar, procedure name
 * and outsourcing marker) into an ItemProcedureHolder, and releases them later. The constructor
 * looks up each view by id in the source view and stores it on the holder. unbind clears the
 * holder reference first, so a second call throws, and then nulls every field.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.jaltero.widgets.CircleProgressBar;

public class OrderProcessFragment$OrderProcessHolder$ItemProcedureHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here; it is null once unbind has run, which is what the guard
   * in unbind checks.
   */
  private OrderProcessFragment.OrderProcessHolder.ItemProcedureHolder target;

  @UiThread
  public OrderProcessFragment$OrderProcessHolder$ItemProcedureHolder_ViewBinding(OrderProcessFragment.OrderProcessHolder.ItemProcedureHolder target, View source) {
    this.target = target;

    target.itemProgressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'itemProgressText'", TextView.class);
    target.itemProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'itemProgressBar'", CircleProgressBar.class);
    target.itemProcedureText = Utils.findRequiredViewAsType(source, R.id.procedure_text, "field 'itemProcedureText'", TextView.class);
    // The outsourcing marker is bound as a plain View, so no type check or cast is applied to it.
    target.itemOutSource = Utils.findRequiredView(source, R.id.out_source, "field 'itemOutSource'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderProcessFragment.OrderProcessHolder.ItemProcedureHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemProgressText = null;
    target.itemProgressBar = null;
    target.itemProcedureText = null;
    target.itemOutSource = null;
  }
}
