/*
 * Looks up the seven views of one month record row by id and assigns them to a RecordHolder's
 * fields. Butter Knife's required lookups throw if any id is missing from the row layout, so the
 * row must contain all of them. unbind nulls the same seven fields again.
 */
package com.jaltero.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class MyMonthRecordActivity$RecordHolder_ViewBinding implements Unbinder {
  private MyMonthRecordActivity.RecordHolder target;

  @UiThread
  public MyMonthRecordActivity$RecordHolder_ViewBinding(MyMonthRecordActivity.RecordHolder target,
      View source) {
    this.target = target;

    // Each lookup both finds the view and checks its type, so a layout view of a different class
    // fails here rather than at first use.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.attributesText = Utils.findRequiredViewAsType(source, R.id.attributes_text, "field 'attributesText'", TextView.class);
    target.pendingQcLayout = Utils.findRequiredViewAsType(source, R.id.pending_qc_layout, "field 'pendingQcLayout'", LinearLayout.class);
    target.rateText = Utils.findRequiredViewAsType(source, R.id.rate_text, "field 'rateText'", TextView.class);
    target.rateLayout = Utils.findRequiredViewAsType(source, R.id.rate_layout, "field 'rateLayout'", LinearLayout.class);
    target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
    target.quantityText = Utils.findRequiredViewAsType(source, R.id.quantity_text, "field 'quantityText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyMonthRecordActivity.RecordHolder target = this.target;
    // A second unbind fails because the target reference is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameText = null;
    target.attributesText = null;
    target.pendingQcLayout = null;
    target.rateText = null;
    target.rateLayout = null;
    target.unitText = null;
    target.quantityText = null;
  }
}
