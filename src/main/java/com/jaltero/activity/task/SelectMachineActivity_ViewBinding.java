/*
 * Looks up the activity's recycler view, index side bar and empty-state text by resource id and
 * assigns them to its fields, then clears those fields on unbind. Without an explicit root view,
 * the lookup searches the activity window's decor view.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.inventory.R;
import com.jaltero.widgets.IndexSection.IndexSideBar;

public class SelectMachineActivity_ViewBinding implements Unbinder {
  private SelectMachineActivity target;

  @UiThread
  public SelectMachineActivity_ViewBinding(SelectMachineActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectMachineActivity_ViewBinding(SelectMachineActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mIndexSideBar = Utils.findRequiredViewAsType(source, R.id.indexSideBar, "field 'mIndexSideBar'", IndexSideBar.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mEmptyText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectMachineActivity target = this.target;
    // Because target is cleared before the fields are nulled, any later unbind call throws here
    // and leaves the activity alone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mIndexSideBar = null;
    target.mEmptyText = null;
  }
}
