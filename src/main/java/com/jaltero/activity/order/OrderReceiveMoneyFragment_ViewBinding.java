/*
 * Attaches the fragment's list and progress views, found in its root view, to its two fields and
 * clears them on unbind. The fragment reaches this class through ButterKnife.bind in onCreateView
 * and calls unbind in onDestroyView, so the fields are non-null only between those two calls.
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

public class OrderReceiveMoneyFragment_ViewBinding implements Unbinder {
  private OrderReceiveMoneyFragment target;

  @UiThread public OrderReceiveMoneyFragment_ViewBinding(OrderReceiveMoneyFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgress'", ProgressView.class);
  }

  @Override @CallSuper public void unbind() {
    OrderReceiveMoneyFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgress = null;
  }
}
