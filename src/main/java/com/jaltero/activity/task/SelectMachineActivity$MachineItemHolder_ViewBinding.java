/*
 * Fills a MachineItemHolder's checkbox and text fields from its row view by resource id, with
 * findRequiredViewAsType failing when a view is missing or has the wrong type, and nulls those
 * fields again on unbind.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.inventory.R;

public class SelectMachineActivity$MachineItemHolder_ViewBinding implements Unbinder {
  private SelectMachineActivity.MachineItemHolder target;

  @UiThread
  public SelectMachineActivity$MachineItemHolder_ViewBinding(SelectMachineActivity.MachineItemHolder target,
      View source) {
    this.target = target;

    target.itemCheck = Utils.findRequiredViewAsType(source, R.id.item_check, "field 'itemCheck'", CheckBox.class);
    target.itemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'itemText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectMachineActivity.MachineItemHolder target = this.target;
    // Once target has been cleared, a second unbind throws here, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemCheck = null;
    target.itemText = null;
  }
}
