/*
 * Binds the activity's RecyclerView and swipe-refresh layout by resource id, and clears both
 * fields on unbind, which can run only once.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class WorkTaskUpdateRecordActivity_ViewBinding implements Unbinder {
  private WorkTaskUpdateRecordActivity target;

  @UiThread
  public WorkTaskUpdateRecordActivity_ViewBinding(WorkTaskUpdateRecordActivity target) {
    // This form looks views up from the window's decor view, so it works only after the activity's
    // content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WorkTaskUpdateRecordActivity_ViewBinding(WorkTaskUpdateRecordActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    WorkTaskUpdateRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
