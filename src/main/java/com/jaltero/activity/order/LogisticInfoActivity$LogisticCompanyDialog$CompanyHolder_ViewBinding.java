/*
 * Looks up the required TextView item_title in a company row's view and stores it in the holder's
 * itemTitle. unbind nulls that field and drops the holder reference so the row view is no longer
 * held.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

/**
 * Binds a company row's title by id. unbind clears it and may only run once.
 */
public class LogisticInfoActivity$LogisticCompanyDialog$CompanyHolder_ViewBinding implements Unbinder {
  private LogisticInfoActivity.LogisticCompanyDialog.CompanyHolder target;

  @UiThread
  public LogisticInfoActivity$LogisticCompanyDialog$CompanyHolder_ViewBinding(LogisticInfoActivity.LogisticCompanyDialog.CompanyHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a TextView, so the row layout
    // must define item_title.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogisticInfoActivity.LogisticCompanyDialog.CompanyHolder target = this.target;
    // target doubles as the bound flag, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
  }
}
