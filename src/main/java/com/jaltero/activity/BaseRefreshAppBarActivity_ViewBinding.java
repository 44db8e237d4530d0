/*
 * Fills the list activity's refresh layout and recycler view from views found under a root view,
 * and clears them on unbind; ButterKnife.bind(this, v) in that activity reaches the two-argument
 * constructor with the inflated list layout.
 */
package com.jaltero.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class BaseRefreshAppBarActivity_ViewBinding implements Unbinder {
  private BaseRefreshAppBarActivity target;

  @UiThread
  public BaseRefreshAppBarActivity_ViewBinding(BaseRefreshAppBarActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseRefreshAppBarActivity_ViewBinding(BaseRefreshAppBarActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is missing or has the wrong
    // type.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRefreshAppBarActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
