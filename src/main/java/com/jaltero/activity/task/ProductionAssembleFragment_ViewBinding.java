/*
 * Binds the fragment's recycler view and progress view from its inflated layout into its fields.
 * unbind nulls both fields once, and a repeated unbind throws.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;
import com.jaltero.widgets.ProgressView;

public class ProductionAssembleFragment_ViewBinding implements Unbinder {
  private ProductionAssembleFragment target;

  @UiThread
  public ProductionAssembleFragment_ViewBinding(ProductionAssembleFragment target, View source) {
    this.target = target;

    // Both lookups are required, so a layout lacking either id fails at bind time with the quoted
    // field name.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgress'", ProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductionAssembleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgress = null;
  }
}
