/*
 * Finds the required TextView item_title in an ItemHolder row and stores it in itemTitle. unbind
 * nulls the field and the holder reference so the row is no longer held.
 */
package com.jaltero.activity.stocktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

/**
 * Binds the batch number text of an ItemHolder row.
 */
public class SelectBatchActivity$ItemHolder_ViewBinding implements Unbinder {
  private SelectBatchActivity.ItemHolder target;

  @UiThread
  public SelectBatchActivity$ItemHolder_ViewBinding(SelectBatchActivity.ItemHolder target, View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectBatchActivity.ItemHolder target = this.target;
    // target doubles as the bound flag, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
  }
}
