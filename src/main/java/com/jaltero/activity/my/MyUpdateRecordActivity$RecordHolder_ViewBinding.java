/*
 * Looks up the eight views of one record row inside a given source view and stores them in the
 * holder's fields. unbind later clears them all.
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

public class MyUpdateRecordActivity$RecordHolder_ViewBinding implements Unbinder {
  private MyUpdateRecordActivity.RecordHolder target;

  /**
   * Each lookup throws if the id is absent from source or its view is not the requested class. The
   * quoted field name is used in that error message.
   */
  @UiThread
  public MyUpdateRecordActivity$RecordHolder_ViewBinding(MyUpdateRecordActivity.RecordHolder target,
      View source) {
    this.target = target;

    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.attributesText = Utils.findRequiredViewAsType(source, R.id.attributes_text, "field 'attributesText'", TextView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
    target.pendingQcLayout = Utils.findRequiredViewAsType(source, R.id.pending_qc_layout, "field 'pendingQcLayout'", LinearLayout.class);
    target.rateText = Utils.findRequiredViewAsType(source, R.id.rate_text, "field 'rateText'", TextView.class);
    target.rateLayout = Utils.findRequiredViewAsType(source, R.id.rate_layout, "field 'rateLayout'", LinearLayout.class);
    target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
    target.quantityText = Utils.findRequiredViewAsType(source, R.id.quantity_text, "field 'quantityText'", TextView.class);
  }

  /**
   * One-shot: after the first call, target is null, so any later call fails at the check below.
   */
  @Override
  @CallSuper
  public void unbind() {
    MyUpdateRecordActivity.RecordHolder target = this.target;
    // A second unbind lands here because the line after it has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the binding's own reference first means later calls cannot touch the holder again,
    // even if nulling a field below throws.
    this.target = null;

    target.nameText = null;
    target.attributesText = null;
    target.timeText = null;
    target.pendingQcLayout = null;
    target.rateText = null;
    target.rateLayout = null;
    target.unitText = null;
    target.quantityText = null;
  }
}
