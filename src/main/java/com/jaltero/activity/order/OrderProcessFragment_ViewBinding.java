/*
 * Binds a list fragment's recycler view, progress view and empty placeholder from its layout onto
 * the target's fields, failing fast if any id is missing, and clears them again in unbind, which
 * throws if called a second time.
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

public class OrderProcessFragment_ViewBinding implements Unbinder {
  private OrderProcessFragment target;

  @UiThread
  public OrderProcessFragment_ViewBinding(OrderProcessFragment target, View source) {
    this.target = target;

    // All three lookups are required, so a layout missing any of these ids throws when the binding
    // is built.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgress'", ProgressView.class);
    // This id comes from the com.jaltero.newcorepro R class, not the imported procedure one,
    // so the layout must carry that empty_holder id.
    target.mEmptyHolder = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.empty_holder, "field 'mEmptyHolder'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderProcessFragment target = this.target;
    // A null target means unbind already ran, so a repeated call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgress = null;
    target.mEmptyHolder = null;
  }
}
