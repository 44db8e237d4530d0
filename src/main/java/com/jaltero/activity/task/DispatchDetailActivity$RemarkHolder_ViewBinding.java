/*
 * Finds the required TextView with id text in a RemarkHolder's view and stores it in itemText.
 * unbind nulls the field and drops the holder so the row view is no longer held.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.avos.avospush.R;

/**
 * Binds RemarkHolder's text to the remark row's view and clears it again on unbind.
 */
public class DispatchDetailActivity$RemarkHolder_ViewBinding implements Unbinder {
  private DispatchDetailActivity.RemarkHolder target;

  @UiThread
  public DispatchDetailActivity$RemarkHolder_ViewBinding(DispatchDetailActivity.RemarkHolder target,
      View source) {
    this.target = target;

    target.itemText = Utils.findRequiredViewAsType(source, R.id.text, "field 'itemText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DispatchDetailActivity.RemarkHolder target = this.target;
    // target doubles as the bound flag, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemText = null;
  }
}
