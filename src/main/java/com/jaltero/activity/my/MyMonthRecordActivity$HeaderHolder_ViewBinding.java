/*
 * Binds the month record header's line chart, month label and calendar filter button from an
 * inflated view onto a HeaderHolder. It also routes debounced clicks on that button to the
 * holder's onViewClicked. The constructor fails as soon as a required id is missing. unbind clears
 * the three fields and detaches the listener; a second call throws because the target is already
 * gone.
 */
package com.jaltero.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

import lecho.lib.hellocharts.view.LineChartView;

public class MyMonthRecordActivity$HeaderHolder_ViewBinding implements Unbinder {
  private MyMonthRecordActivity.HeaderHolder target;

  /**
   * Kept so that unbind can still reach the button and detach its listener after the holder's own
   * field has been nulled.
   */
  private View calendarFilterView;

  @UiThread
  public MyMonthRecordActivity$HeaderHolder_ViewBinding(final MyMonthRecordActivity.HeaderHolder target,
      View source) {
    this.target = target;

    View view;
    target.itemChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'itemChart'", LineChartView.class);
    target.itemMonthText = Utils.findRequiredViewAsType(source, R.id.month_text, "field 'itemMonthText'", TextView.class);
    // Looked up as a plain View first, so one reference serves both the typed field cast and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.calendar_filter, "field 'calendarFilter' and method 'onViewClicked'");
    target.calendarFilter = Utils.castView(view, R.id.calendar_filter, "field 'calendarFilter'", ImageButton.class);
    calendarFilterView = view;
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
    MyMonthRecordActivity.HeaderHolder target = this.target;
    // Unbinding is one-shot; this.target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemChart = null;
    target.itemMonthText = null;
    target.calendarFilter = null;

    calendarFilterView.setOnClickListener(null);
    calendarFilterView = null;
  }
}
