/*
 * Binds the fragment's recycler view and progress view from its inflated layout into its fields,
 * and clears them in unbind, which the fragment calls from onDestroyView. Both lookups are
 * required, so a missing id fails at bind time. A second unbind throws because the first call
 * clears target.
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

public class ProductionBaseInfoFragment_ViewBinding implements Unbinder {
    private ProductionBaseInfoFragment target;

    @UiThread
    public ProductionBaseInfoFragment_ViewBinding(ProductionBaseInfoFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgress'", ProgressView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProductionBaseInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mProgress = null;
    }
}
