/*
 * Binds the nine public fields of OrderPurchaseProgress to views found by id under the source
 * view, and unbind sets them back to null. No listeners are attached, so binding is field
 * assignment only. Each lookup throws when its view is absent, and the typed lookups also throw
 * when the view has another class.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderPurchaseProgress_ViewBinding implements Unbinder {
  private OrderPurchaseProgress target;

  @UiThread
  public OrderPurchaseProgress_ViewBinding(OrderPurchaseProgress target) {
    // The widget itself is the search root, matching bind(this, this) in init.
    this(target, target);
  }

  @UiThread
  public OrderPurchaseProgress_ViewBinding(OrderPurchaseProgress target, View source) {
    this.target = target;

    // The stage views are plain View lookups, so any view class is accepted for them.
    target.audit1 = Utils.findRequiredView(source, R.id.audit1, "field 'audit1'");
    target.audit2 = Utils.findRequiredView(source, R.id.audit2, "field 'audit2'");
    target.audit3 = Utils.findRequiredView(source, R.id.audit3, "field 'audit3'");
    // The typed lookup requires a ProgressBar with this id, or binding fails.
    target.audit3Progress = Utils.findRequiredViewAsType(source, R.id.audit3_progress, "field 'audit3Progress'", ProgressBar.class);
    target.audit3Text = Utils.findRequiredViewAsType(source, R.id.audit3_text, "field 'audit3Text'", TextView.class);
    target.audit4 = Utils.findRequiredView(source, R.id.audit4, "field 'audit4'");
    target.audit4Progress = Utils.findRequiredViewAsType(source, R.id.audit4_progress, "field 'audit4Progress'", ProgressBar.class);
    target.audit4Text = Utils.findRequiredViewAsType(source, R.id.audit4_text, "field 'audit4Text'", TextView.class);
    target.audit5 = Utils.findRequiredView(source, R.id.audit5, "field 'audit5'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderPurchaseProgress target = this.target;
    // Throws on a second unbind, since the target has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the widget's references to its child views.
    target.audit1 = null;
    target.audit2 = null;
    target.audit3 = null;
    target.audit3Progress = null;
    target.audit3Text = null;
    target.audit4 = null;
    target.audit4Progress = null;
    target.audit4Text = null;
    target.audit5 = null;
  }
}
