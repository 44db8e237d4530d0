/*
 * Binds BillListDialog's progress view, empty-text label and recycler list by id through
 * ButterKnife, looking them up in the dialog window's decor view, and clears them again on unbind.
 * Each lookup throws if the view is missing or has another type, and the error message names the
 * field.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class BillListDialog_ViewBinding implements Unbinder {
  private BillListDialog target;

  @UiThread
  public BillListDialog_ViewBinding(BillListDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BillListDialog_ViewBinding(BillListDialog target, View source) {
    this.target = target;

    target.mProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgress'", ProgressView.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.empty_text, "field 'mEmptyText'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.recycler_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BillListDialog target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mEmptyText = null;
    target.mRecyclerView = null;
  }
}
