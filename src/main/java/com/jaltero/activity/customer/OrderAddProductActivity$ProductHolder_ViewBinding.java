/*
 * Binds a product row holder: ten views are stored on the holder, and the checkbox gets a
 * check-change listener that passes only the new checked state to onCheckChanged. unbind clears
 * every field, detaches that listener, and throws if the bindings were already cleared.
 */
package com.jaltero.activity.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;
import com.jaltero.widgets.NumberLayout;

public class OrderAddProductActivity$ProductHolder_ViewBinding implements Unbinder {
  private OrderAddProductActivity.ProductHolder target;

  /**
   * Holds the checkbox so unbind can remove its check listener; the checkbox is the only view here
   * with a listener.
   */
  private View view2131297387;

  @UiThread
  public OrderAddProductActivity$ProductHolder_ViewBinding(final OrderAddProductActivity.ProductHolder target,
      View source) {
    this.target = target;

    View view;
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCategory = Utils.findRequiredViewAsType(source, R.id.item_category, "field 'itemCategory'", TextView.class);
    // A single lookup feeds both the itemCheck field and the listener, and castView then checks
    // that the view is a CheckBox.
    view = Utils.findRequiredView(source, R.id.item_check, "field 'itemCheck' and method 'onCheckChanged'");
    target.itemCheck = Utils.castView(view, R.id.item_check, "field 'itemCheck'", CheckBox.class);
    view2131297387 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The button argument is dropped, and only the new checked flag reaches the holder.
        target.onCheckChanged(p1);
      }
    });
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'itemPrice'", TextView.class);
    // The quantity stepper is the custom NumberLayout widget, and it is type-checked like the text
    // views.
    target.itemNumberView = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.number_view, "field 'itemNumberView'", NumberLayout.class);
    target.itemUnit = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.item_unit, "field 'itemUnit'", TextView.class);
    // itemNumLayout is bound as a plain View with no type check, because the holder only switches
    // its visibility.
    target.itemNumLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_num_layout, "field 'itemNumLayout'");
    target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'itemImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAddProductActivity.ProductHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All ten fields are cleared so the holder does not keep views of a recycled row.
    target.itemTitle = null;
    target.itemCategory = null;
    target.itemCheck = null;
    target.itemAttributes = null;
    target.itemCode = null;
    target.itemPrice = null;
    target.itemNumberView = null;
    target.itemUnit = null;
    target.itemNumLayout = null;
    target.itemImage = null;

    ((CompoundButton) view2131297387).setOnCheckedChangeListener(null);
    view2131297387 = null;
  }
}
