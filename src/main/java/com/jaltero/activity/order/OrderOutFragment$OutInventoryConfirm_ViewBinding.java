/*
 * Binds the two choice views of the out-inventory confirm panel and sends a tap on either one to
 * the panel's click handler for it. Those handlers select the tapped view and deselect the other.
 * Both views are stored on the panel as fields and also kept by the binding, so unbind can clear
 * the fields and still reach the views to drop their listeners. Calling unbind a second time
 * throws.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderOutFragment$OutInventoryConfirm_ViewBinding implements Unbinder {
  private OrderOutFragment.OutInventoryConfirm target;

  private View warehouseOutView;

  private View outView;

  @UiThread
  public OrderOutFragment$OutInventoryConfirm_ViewBinding(OrderOutFragment.OutInventoryConfirm target) {
    this(target, target);
  }

  @UiThread
  public OrderOutFragment$OutInventoryConfirm_ViewBinding(final OrderOutFragment.OutInventoryConfirm target,
      View source) {
    this.target = target;

    View view;
    // One lookup supplies the panel field, the stored reference and the listener target.
    view = Utils.findRequiredView(source, R.id.item_warehouse_out, "field 'itemWarehouseOut' and method 'onWarehouseOutClick'");
    target.itemWarehouseOut = view;
    warehouseOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWarehouseOutClick();
      }
    });
    // Same pattern as the first choice: field, stored reference and debounced listener share one
    // lookup.
    view = Utils.findRequiredView(source, R.id.item_out, "field 'itemOut' and method 'onOutClick'");
    target.itemOut = view;
    outView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOutClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderOutFragment.OutInventoryConfirm target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemWarehouseOut = null;
    target.itemOut = null;

    // The binding's own references are used here because the panel's fields were nulled just
    // above.
    warehouseOutView.setOnClickListener(null);
    warehouseOutView = null;
    outView.setOnClickListener(null);
    outView = null;
  }
}
