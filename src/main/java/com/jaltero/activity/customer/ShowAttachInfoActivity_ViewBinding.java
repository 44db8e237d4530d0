/*
 * Binds the grid, text block and empty-message views of ShowAttachInfoActivity by id, and nulls
 * them on unbind.
 */
package com.jaltero.activity.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class ShowAttachInfoActivity_ViewBinding implements Unbinder {
  private ShowAttachInfoActivity target;

  @UiThread
  public ShowAttachInfoActivity_ViewBinding(ShowAttachInfoActivity target) {
    // With no explicit source view, lookups run against the window's decor view, so the activity's
    // content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowAttachInfoActivity_ViewBinding(ShowAttachInfoActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_grid, "field 'mRecyclerView'", RecyclerView.class);
    target.mTextLayout = Utils.findRequiredView(source, R.id.text_layout, "field 'mTextLayout'");
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mEmptyText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowAttachInfoActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind fails here instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTextLayout = null;
    target.mEmptyText = null;
  }
}
