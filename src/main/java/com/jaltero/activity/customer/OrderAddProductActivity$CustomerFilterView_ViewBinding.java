/*
 * Wires the filter panel by finding its two lists and attaching debounced click handlers to the
 * clear, confirm and backdrop views. Those handlers forward to the panel's onClearClick, onOkClick
 * and onHolderClick. The clicked views are kept in fields so that unbind can detach the listeners
 * before it releases the panel and the views.
 */
package com.jaltero.activity.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderAddProductActivity$CustomerFilterView_ViewBinding implements Unbinder {
  private OrderAddProductActivity.CustomerFilterView target;

  /**
   * Held only so that unbind can remove the clear button's listener; the next two view fields do
   * the same for the confirm button and the backdrop.
   */
  private View view2131296703;

  private View view2131298094;

  private View view2131297120;

  @UiThread
  public OrderAddProductActivity$CustomerFilterView_ViewBinding(OrderAddProductActivity.CustomerFilterView target) {
    // The one-argument form searches the panel itself for its views, which fits a panel that
    // inflates its layout into itself.
    this(target, target);
  }

  @UiThread
  public OrderAddProductActivity$CustomerFilterView_ViewBinding(final OrderAddProductActivity.CustomerFilterView target, View source) {
    this.target = target;

    View view;
    target.mRecyclerCategory = Utils.findRequiredViewAsType(source, R.id.recycler_category, "field 'mRecyclerCategory'", RecyclerView.class);
    target.mRecyclerValue = Utils.findRequiredViewAsType(source, R.id.recycler_value, "field 'mRecyclerValue'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.clear_btn, "method 'onClearClick'");
    view2131296703 = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable post has run on the
    // main thread, so a fast double tap reaches the panel only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
    // The confirm button and the backdrop are click targets only, so the panel has no fields for
    // them and they are remembered here just for unbind.
    view = Utils.findRequiredView(source, com.jaltero.inventory.R.id.ok_btn, "method 'onOkClick'");
    view2131298094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, com.jaltero.inventory.R.id.holder, "method 'onHolderClick'");
    view2131297120 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHolderClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAddProductActivity.CustomerFilterView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The list fields are cleared so the panel no longer refers to views of a layout that has been
    // released.
    target.mRecyclerCategory = null;
    target.mRecyclerValue = null;

    // Each listener is removed before its field is nulled; otherwise the view would still reach
    // the panel through the anonymous listener.
    view2131296703.setOnClickListener(null);
    view2131296703 = null;
    view2131298094.setOnClickListener(null);
    view2131298094 = null;
    view2131297120.setOnClickListener(null);
    view2131297120 = null;
  }
}
