/*
 * Binds the batch screen's header totals, unit labels and list to the activity's fields, and nulls
 * them on unbind. The activity binds through the two-argument constructor with its inflated
 * content view. The one-argument form searches the whole window instead. unbind may run only once.
 */
package com.jaltero.activity.stocktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.inventory.R;

public class SelectGroupStockOutActivity_ViewBinding implements Unbinder {
  private SelectGroupStockOutActivity target;

  @UiThread
  public SelectGroupStockOutActivity_ViewBinding(SelectGroupStockOutActivity target) {
    // Uses the window's decor view as the search root, so every listed id must exist somewhere in
    // the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectGroupStockOutActivity_ViewBinding(SelectGroupStockOutActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or has another view type, so the layout and these
    // fields must change together.
    target.mTotalQualifiedText = Utils.findRequiredViewAsType(source, R.id.total_qualified_txt, "field 'mTotalQualifiedText'", TextView.class);
    target.mTotalUnqualifiedText = Utils.findRequiredViewAsType(source, R.id.unqualified_text, "field 'mTotalUnqualifiedText'", TextView.class);
    target.mQualifiedUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.qualified_unit, "field 'mQualifiedUnit'", TextView.class);
    target.mUnqualifiedUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unqualified_unit, "field 'mUnqualifiedUnit'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectGroupStockOutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTotalQualifiedText = null;
    target.mTotalUnqualifiedText = null;
    target.mQualifiedUnit = null;
    target.mUnqualifiedUnit = null;
    target.mRecyclerView = null;
  }
}
