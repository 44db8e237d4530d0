/*
 * Finds the company dialog's list view and progress view by id and stores them in the dialog's
 * fields, then sets both fields back to null on unbind. The one-argument constructor searches the
 * dialog window's decor view. unbind may run only once: it clears the stored target first, so a
 * second call finds it null and throws IllegalStateException.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;
import com.jaltero.widgets.ProgressView;

public class LogisticInfoActivity$LogisticCompanyDialog_ViewBinding implements Unbinder {
  private LogisticInfoActivity.LogisticCompanyDialog target;

  @UiThread
  public LogisticInfoActivity$LogisticCompanyDialog_ViewBinding(LogisticInfoActivity.LogisticCompanyDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogisticInfoActivity$LogisticCompanyDialog_ViewBinding(LogisticInfoActivity.LogisticCompanyDialog target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgress'", ProgressView.class);
  }

  @Override
  @CallSuper public void unbind() {
    LogisticInfoActivity.LogisticCompanyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mProgress = null;
  }
}
