/*
 * Looks up each view of one bill detail row inside the row's root view and stores it in the
 * matching field of a DetailViewHolder, then clears those fields again on unbind. The constructor
 * does all lookups in one pass. unbind may run only once, and after it the binding holds no
 * target.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class BillDetailActivity$DetailViewHolder_ViewBinding implements Unbinder {
  private BillDetailActivity.DetailViewHolder target;

  @UiThread
  public BillDetailActivity$DetailViewHolder_ViewBinding(BillDetailActivity.DetailViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field when the id is missing from the
    // row layout. The typed lookups also throw when the view found has another type.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemNo = Utils.findRequiredViewAsType(source, R.id.item_no, "field 'itemNo'", TextView.class);
    target.itemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'itemText'", TextView.class);
    // The ids here come from three different R classes, so the row layout must hold a view for
    // each of these ids.
    target.itemNums = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_nums, "field 'itemNums'", TextView.class);
    target.itemUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unit, "field 'itemUnit'", TextView.class);
    target.checkDataLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.check_data_layout, "field 'checkDataLayout'");
    target.line = Utils.findRequiredView(source, com.jaltero.ncui.R.id.line, "field 'line'");
    target.dataUpdateLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.data_update_layout, "field 'dataUpdateLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BillDetailActivity.DetailViewHolder target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemNo = null;
    target.itemText = null;
    target.itemNums = null;
    target.itemUnit = null;
    target.checkDataLayout = null;
    target.line = null;
    target.dataUpdateLayout = null;
  }
}
