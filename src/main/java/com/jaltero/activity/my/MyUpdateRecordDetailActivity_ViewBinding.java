/*
 * Binds the detail screen's views from a source view and routes taps on qc_detail to onViewClicked
 * through a debouncing listener. unbind clears the fields, detaches that listener and can run only
 * once.
 */
package com.jaltero.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class MyUpdateRecordDetailActivity_ViewBinding implements Unbinder {
  private MyUpdateRecordDetailActivity target;

  private View qcDetailView;

  @UiThread
  public MyUpdateRecordDetailActivity_ViewBinding(MyUpdateRecordDetailActivity target) {
    // Uses the activity window's decor view as the source for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyUpdateRecordDetailActivity_ViewBinding(final MyUpdateRecordDetailActivity target,
      View source) {
    this.target = target;

    target.quantityText = Utils.findRequiredViewAsType(source, R.id.quantity_text, "field 'quantityText'", TextView.class);
    target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
    // Fields declared as View are found without a type cast.
    target.pendingQcLayout = Utils.findRequiredView(source, R.id.pending_qc_layout, "field 'pendingQcLayout'");
    target.rateLayout = Utils.findRequiredView(source, R.id.rate_layout, "field 'rateLayout'");
    target.rateText = Utils.findRequiredViewAsType(source, R.id.rate_text, "field 'rateText'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.attributesText = Utils.findRequiredViewAsType(source, R.id.attributes_text, "field 'attributesText'", TextView.class);
    target.numberText = Utils.findRequiredViewAsType(source, R.id.number_text, "field 'numberText'", TextView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
    target.procedureText = Utils.findRequiredViewAsType(source, R.id.procedure_text, "field 'procedureText'", TextView.class);
    target.remarkLabel = Utils.findRequiredViewAsType(source, R.id.remark_label, "field 'remarkLabel'", TextView.class);
    target.remarkText = Utils.findRequiredViewAsType(source, R.id.remark_text, "field 'remarkText'", TextView.class);
    target.remarkLayout = Utils.findRequiredView(source, R.id.remark_layout, "field 'remarkLayout'");
    target.icRightSign = Utils.findRequiredViewAsType(source, R.id.ic_right_sign, "field 'icRightSign'", ImageView.class);
    // A single lookup serves both the field and the click handler. The description names both so a
    // missing view is reported for each.
    View view = Utils.findRequiredView(source, R.id.qc_detail, "field 'qcDetail' and method 'onViewClicked'");
    target.qcDetail = Utils.castView(view, R.id.qc_detail, "field 'qcDetail'", RelativeLayout.class);
    // Kept so that unbind can detach the listener.
    qcDetailView = view;
    // DebouncingOnClickListener drops repeated taps that arrive before it re-enables, so a double
    // tap opens the QC screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyUpdateRecordDetailActivity target = this.target;
    // A second call fails because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quantityText = null;
    target.unitText = null;
    target.pendingQcLayout = null;
    target.rateLayout = null;
    target.rateText = null;
    target.nameText = null;
    target.attributesText = null;
    target.numberText = null;
    target.timeText = null;
    target.procedureText = null;
    target.remarkLabel = null;
    target.remarkText = null;
    target.remarkLayout = null;
    target.icRightSign = null;
    target.qcDetail = null;

    // The anonymous listener captures target, so removing it stops the view from holding on to the
    // activity.
    qcDetailView.setOnClickListener(null);
    qcDetailView = null;
  }
}
