/*
 * Binds a SelectDeviceHolder row: it fills the itemText field and routes clicks on the delete view
 * to onDeleteClick, and unbind drops the field and detaches the listener.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class DevicesDialog$SelectDeviceHolder_ViewBinding implements Unbinder {
  private DevicesDialog.SelectDeviceHolder target;

  /**
   * Kept only so unbind can remove the click listener from the delete view, which has no field of
   * its own.
   */
  private View view2131297403;

  @UiThread
  public DevicesDialog$SelectDeviceHolder_ViewBinding(final DevicesDialog.SelectDeviceHolder target, View source) {
    this.target = target;

    View view;
    target.itemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'itemText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_delete, "method 'onDeleteClick'");
    view2131297403 = view;
    // Clicks pass through a debouncing listener, so rapid repeated taps run onDeleteClick once
    // rather than several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DevicesDialog.SelectDeviceHolder target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemText = null;

    view2131297403.setOnClickListener(null);
    view2131297403 = null;
  }
}
