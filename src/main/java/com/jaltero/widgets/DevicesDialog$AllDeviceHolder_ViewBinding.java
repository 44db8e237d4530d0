/*
 * Connects a DevicesDialog.AllDeviceHolder to the title TextView of its row view when constructed,
 * and drops that reference again in unbind, which may run only once per binding.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class DevicesDialog$AllDeviceHolder_ViewBinding implements Unbinder {
  private DevicesDialog.AllDeviceHolder target;

  @UiThread
  public DevicesDialog$AllDeviceHolder_ViewBinding(DevicesDialog.AllDeviceHolder target, View source) {
    this.target = target;

    // Throws if the row view has no item_title TextView, so the row layout must provide one.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DevicesDialog.AllDeviceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
  }
}
