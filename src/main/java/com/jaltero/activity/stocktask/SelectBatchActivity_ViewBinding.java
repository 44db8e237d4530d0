/*
 * Binds the batch-selection screen's list and pull-to-refresh views into the activity's fields by
 * resource ID, and sets them back to null on unbind. The one-argument constructor searches the
 * activity's window decor view for them.
 */
package com.jaltero.activity.stocktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class SelectBatchActivity_ViewBinding implements Unbinder {
  private SelectBatchActivity target;

  @UiThread
  public SelectBatchActivity_ViewBinding(SelectBatchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectBatchActivity_ViewBinding(SelectBatchActivity target, View source) {
    this.target = target;

    // A missing ID, or a view of another type, throws here, and the message names the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectBatchActivity target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
