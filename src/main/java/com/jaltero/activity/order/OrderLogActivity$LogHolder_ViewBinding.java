/*
 * Connects the time, status and text fields of a log row holder to the row's views by resource id,
 * and clears them on unbind. A second unbind throws because the target was already cleared.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderLogActivity$LogHolder_ViewBinding implements Unbinder {
  private OrderLogActivity.LogHolder target;

  @UiThread
  public OrderLogActivity$LogHolder_ViewBinding(OrderLogActivity.LogHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is absent or the view is not a TextView.
    target.itemTime = Utils.findRequiredViewAsType(source, R.id.item_time, "field 'itemTime'", TextView.class);
    target.itemStatus = Utils.findRequiredViewAsType(source, R.id.item_status, "field 'itemStatus'", TextView.class);
    target.itemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'itemText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderLogActivity.LogHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first turns any repeated unbind into the exception above.
    this.target = null;

    target.itemTime = null;
    target.itemStatus = null;
    target.itemText = null;
  }
}
