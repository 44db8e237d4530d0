/*
 * Binds the view pager and tab strip of the supplier order detail screen onto the activity's
 * fields. The one-argument constructor searches the whole window, and unbind releases both fields
 * once.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class SupplierOrderDetailActivity_ViewBinding implements Unbinder {
  private SupplierOrderDetailActivity target;

  @UiThread
  public SupplierOrderDetailActivity_ViewBinding(SupplierOrderDetailActivity target) {
    // Uses the window's decor view as the search root. It must therefore run after the activity's
    // content view is set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SupplierOrderDetailActivity_ViewBinding(SupplierOrderDetailActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mSmartTab = Utils.findRequiredViewAsType(source, R.id.smart_tab, "field 'mSmartTab'", SmartTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupplierOrderDetailActivity target = this.target;
    // Repeating unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mSmartTab = null;
  }
}
