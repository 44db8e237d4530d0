/*
 * Binds a pending-delivery product row: name, attributes, the two count labels, the quantity
 * editor and the selection checkbox. The quantity editor is the custom NumberLayout, so the layout
 * must use that class for the typed lookup to succeed. The checkbox's checked-change listener
 * forwards each new state to the row's onCheckedListener, which adds or removes the row's product
 * in the fragment's delivery selection. unbind clears every field and the listener and may be
 * called once.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.jaltero.widgets.NumberLayout;

public class OrderOutFragment$PendingDeliveryProduct_ViewBinding implements Unbinder {
  private OrderOutFragment.PendingDeliveryProduct target;

  /**
   * Kept so the listener can be removed in unbind after itemCheckBox is already null.
   */
  private View checkBoxView;

  @UiThread
  public OrderOutFragment$PendingDeliveryProduct_ViewBinding(OrderOutFragment.PendingDeliveryProduct target) {
    this(target, target);
  }

  @UiThread
  public OrderOutFragment$PendingDeliveryProduct_ViewBinding(final OrderOutFragment.PendingDeliveryProduct target,
      View source) {
    this.target = target;

    View view;
    target.itemNameText = Utils.findRequiredViewAsType(source, R.id.item_name_text, "field 'itemNameText'", TextView.class);
    target.itemAttributesText = Utils.findRequiredViewAsType(source, R.id.item_attributes_text, "field 'itemAttributesText'", TextView.class);
    target.itemCount1Text = Utils.findRequiredViewAsType(source, R.id.count1, "field 'itemCount1Text'", TextView.class);
    target.itemCount2Text = Utils.findRequiredViewAsType(source, R.id.count2, "field 'itemCount2Text'", TextView.class);
    // num_layout must be a NumberLayout in the row layout; any other class makes this typed lookup
    // throw.
    target.itemNumberLayout = Utils.findRequiredViewAsType(source, R.id.num_layout, "field 'itemNumberLayout'", NumberLayout.class);
    view = Utils.findRequiredView(source, R.id.check_box, "field 'itemCheckBox' and method 'onCheckedListener'");
    target.itemCheckBox = Utils.castView(view, R.id.check_box, "field 'itemCheckBox'", CheckBox.class);
    checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Runs for changes made through setChecked as well as for taps, so code that checks the
        // box also updates the selection.
        target.onCheckedListener(checked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderOutFragment.PendingDeliveryProduct target = this.target;
    // Nulling target first makes a repeated unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemNameText = null;
    target.itemAttributesText = null;
    target.itemCount1Text = null;
    target.itemCount2Text = null;
    target.itemNumberLayout = null;
    target.itemCheckBox = null;

    ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
    checkBoxView = null;
  }
}
