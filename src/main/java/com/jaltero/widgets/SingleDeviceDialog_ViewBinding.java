/*
 * Binds the three annotated view fields of SingleDeviceDialog for Butter Knife.
 * ButterKnife.bind(dialog) finds this class by name and runs the one-argument constructor, which
 * searches the dialog window's decor view. Each lookup throws if the id is missing or the view has
 * another type, and the message names the field. unbind clears the fields and the stored target,
 * so a second call throws IllegalStateException.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class SingleDeviceDialog_ViewBinding implements Unbinder {
  private SingleDeviceDialog target;

  @UiThread
  public SingleDeviceDialog_ViewBinding(SingleDeviceDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleDeviceDialog_ViewBinding(SingleDeviceDialog target, View source) {
    this.target = target;

    target.mDeviceList = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'mDeviceList'", RecyclerView.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.empty_text, "field 'mEmptyText'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.layout_progress, "field 'mProgress'", ProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleDeviceDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceList = null;
    target.mEmptyText = null;
    target.mProgress = null;
  }
}
