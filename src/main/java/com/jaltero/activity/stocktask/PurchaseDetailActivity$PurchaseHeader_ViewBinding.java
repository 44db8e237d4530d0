/*
 * Finds the TextView with id text in a PurchaseHeader's view and keeps it in the holder's text
 * field until unbind. The id comes from com.avos.avospush.R, so that resource class must define
 * it.
 */
package com.jaltero.activity.stocktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.avos.avospush.R;

/**
 * Binds the header row's company-name text of a PurchaseHeader.
 */
public class PurchaseDetailActivity$PurchaseHeader_ViewBinding implements Unbinder {
  private PurchaseDetailActivity.PurchaseHeader target;

  @UiThread
  public PurchaseDetailActivity$PurchaseHeader_ViewBinding(PurchaseDetailActivity.PurchaseHeader target,
      View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseDetailActivity.PurchaseHeader target = this.target;
    // target doubles as the bound flag, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
