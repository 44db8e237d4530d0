package com.jaltero.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

/**
 * Assigns DeviceHolder's tick and title from the row view (item_device). A missing id or a view of
 * the wrong type makes the lookup throw.
 */
public class BTDevicesActivity$DeviceHolder_ViewBinding implements Unbinder {
  private BTDevicesActivity.DeviceHolder target;

  @UiThread
  public BTDevicesActivity$DeviceHolder_ViewBinding(BTDevicesActivity.DeviceHolder target, View source) {
    this.target = target;

    target.itemTick = Utils.findRequiredViewAsType(source, R.id.item_tick, "field 'itemTick'", ImageView.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BTDevicesActivity.DeviceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTick = null;
    target.itemTitle = null;
  }
}
