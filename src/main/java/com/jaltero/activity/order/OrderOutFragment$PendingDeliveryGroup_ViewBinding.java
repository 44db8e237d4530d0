/*
 * Binds a pending-delivery group: its title, its group checkbox and the container that holds its
 * product rows. The checkbox gets a checked-change listener rather than a click listener, so it
 * fires on every state change, including ones made with setChecked in code, and passes the new
 * state to the group's onCheckChanged. unbind clears the three fields and the listener once;
 * another call throws.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderOutFragment$PendingDeliveryGroup_ViewBinding implements Unbinder {
  private OrderOutFragment.PendingDeliveryGroup target;

  private View groupCheckBoxView;

  @UiThread
  public OrderOutFragment$PendingDeliveryGroup_ViewBinding(OrderOutFragment.PendingDeliveryGroup target) {
    this(target, target);
  }

  @UiThread
  public OrderOutFragment$PendingDeliveryGroup_ViewBinding(final OrderOutFragment.PendingDeliveryGroup target,
      View source) {
    this.target = target;

    View view;
    target.itemGroupTitle = Utils.findRequiredViewAsType(source, R.id.item_group_title, "field 'itemGroupTitle'", TextView.class);
    // The checkbox is found as a View, cast for the typed field, and cast to CompoundButton for
    // the listener, all on the same object.
    view = Utils.findRequiredView(source, R.id.item_group_check_box, "field 'itemGroupCheckBox' and method 'onCheckChanged'");
    target.itemGroupCheckBox = Utils.castView(view, R.id.item_group_check_box, "field 'itemGroupCheckBox'", CheckBox.class);
    // Stored so unbind can remove the listener after itemGroupCheckBox has been cleared.
    groupCheckBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // No debouncing here; every change of the checked flag is forwarded, whether it came from a
      // tap or from code.
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckChanged(checked);
      }
    });
    target.itemProductsContainer = Utils.findRequiredViewAsType(source, R.id.item_products_container, "field 'itemProductsContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderOutFragment.PendingDeliveryGroup target = this.target;
    // A null target means unbind already ran, so a second call throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemGroupTitle = null;
    target.itemGroupCheckBox = null;
    target.itemProductsContainer = null;

    ((CompoundButton) groupCheckBoxView).setOnCheckedChangeListener(null);
    groupCheckBoxView = null;
  }
}
