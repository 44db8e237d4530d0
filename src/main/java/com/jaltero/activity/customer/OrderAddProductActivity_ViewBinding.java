/*
 * Binds OrderAddProductActivity's recycler view and refresh layout fields from a source view and
 * sets them back to null on unbind. By default the source is the window's decor view.
 */
package com.jaltero.activity.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderAddProductActivity_ViewBinding implements Unbinder {
    private OrderAddProductActivity target;

    @UiThread
    public OrderAddProductActivity_ViewBinding(OrderAddProductActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OrderAddProductActivity_ViewBinding(OrderAddProductActivity target, View source) {
        this.target = target;

        // Both lookups throw if the id is missing or belongs to a view of another type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderAddProductActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Setting target to null makes any second unbind call throw IllegalStateException.
        this.target = null;

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
    }
}
