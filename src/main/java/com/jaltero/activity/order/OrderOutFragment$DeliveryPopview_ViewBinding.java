/*
 * Hooks the delivery popup's two menu rows to the popup's abandon and modify-logistics handlers.
 * Neither row is stored as a field on the popup. The binding keeps its own references only so that
 * unbind can remove the listeners. unbind may run once; after that target is null and a second
 * call throws.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderOutFragment$DeliveryPopview_ViewBinding implements Unbinder {
  private OrderOutFragment.DeliveryPopview target;

  private View abandonView;

  private View modifyLogisticView;

  @UiThread
  public OrderOutFragment$DeliveryPopview_ViewBinding(OrderOutFragment.DeliveryPopview target) {
    this(target, target);
  }

  @UiThread
  public OrderOutFragment$DeliveryPopview_ViewBinding(final OrderOutFragment.DeliveryPopview target,
      View source) {
    this.target = target;

    View view;
    // The description string is used in the error thrown when the inflated layout has no view with
    // this id.
    view = Utils.findRequiredView(source, R.id.item_abandon_layout, "method 'onAbandonClick'");
    abandonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAbandonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_modify_logistic_layout, "method 'onModifyLogisticClick'");
    modifyLogisticView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifyLogisticClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // There are no target fields to clear here, so unbind only nulls target and detaches the two
    // listeners.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    abandonView.setOnClickListener(null);
    abandonView = null;
    modifyLogisticView.setOnClickListener(null);
    modifyLogisticView = null;
  }
}
