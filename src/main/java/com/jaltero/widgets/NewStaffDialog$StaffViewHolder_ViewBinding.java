/*
 * Connects a NewStaffDialog.StaffViewHolder to the title TextView and tick ImageView of its row
 * view when constructed, and drops both references again in unbind, which may run only once per
 * binding.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class NewStaffDialog$StaffViewHolder_ViewBinding implements Unbinder {
  private NewStaffDialog.StaffViewHolder target;

  @UiThread
  public NewStaffDialog$StaffViewHolder_ViewBinding(NewStaffDialog.StaffViewHolder target, View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    // The tick is looked up by an id from a different R class than the title; either lookup throws
    // if the row view lacks that view.
    target.itemTick = Utils.findRequiredViewAsType(source, com.jaltero.ncoutsourcing.R.id.item_tick, "field 'itemTick'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewStaffDialog.StaffViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemTick = null;
  }
}
