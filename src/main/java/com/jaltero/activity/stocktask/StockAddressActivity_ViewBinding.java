/*
 * Binds the address screen's company and address text views to its fields, and nulls them on
 * unbind. A missing or mistyped view throws in the constructor, and a second unbind throws as
 * well.
 */
package com.jaltero.activity.stocktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class StockAddressActivity_ViewBinding implements Unbinder {
  private StockAddressActivity target;

  @UiThread
  public StockAddressActivity_ViewBinding(StockAddressActivity target) {
    // The one-argument form searches the whole window's decor view for both ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StockAddressActivity_ViewBinding(StockAddressActivity target, View source) {
    this.target = target;

    target.mCompanyText = Utils.findRequiredViewAsType(source, R.id.company_txt, "field 'mCompanyText'", TextView.class);
    target.mAddressInfo = Utils.findRequiredViewAsType(source, R.id.address_info, "field 'mAddressInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StockAddressActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCompanyText = null;
    target.mAddressInfo = null;
  }
}
