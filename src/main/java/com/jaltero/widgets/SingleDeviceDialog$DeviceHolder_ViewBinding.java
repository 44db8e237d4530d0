/*
 * Connects a SingleDeviceDialog.DeviceHolder to the title TextView of its row view when
 * constructed, and drops that reference again in unbind.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class SingleDeviceDialog$DeviceHolder_ViewBinding implements Unbinder {
  private SingleDeviceDialog.DeviceHolder target;

  @UiThread
  public SingleDeviceDialog$DeviceHolder_ViewBinding(SingleDeviceDialog.DeviceHolder target, View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleDeviceDialog.DeviceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the field means a second unbind finds null and throws instead
    // of running twice.
    this.target = null;

    target.itemTitle = null;
  }
}
