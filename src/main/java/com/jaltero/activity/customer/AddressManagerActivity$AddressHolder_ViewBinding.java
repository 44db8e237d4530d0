/*
 * Binds an AddressManagerActivity.AddressHolder to its item view. The constructor looks up three
 * required views into the holder's fields. It then attaches debouncing click listeners to the
 * edit, delete and row layout views, which call onEditClick, onDeleteClick and onItemClick. unbind
 * reverses this by nulling the holder fields, detaching each listener and dropping each view
 * reference.
 */
package com.jaltero.activity.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.ncui.base.NCRadioButton;
import com.jaltero.newcorepro.R;

public class AddressManagerActivity$AddressHolder_ViewBinding implements Unbinder {
  private AddressManagerActivity.AddressHolder target;

  /**
   * The three click targets are kept only so that unbind can remove their listeners.
   */
  private View view2131297405;

  private View view2131297403;

  private View view2131297725;

  @UiThread
  public AddressManagerActivity$AddressHolder_ViewBinding(
      final AddressManagerActivity.AddressHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup passes a description string that names the field or method when the id is not
    // found in source.
    target.itemRadio = Utils.findRequiredViewAsType(source, R.id.item_radio, "field 'itemRadio'", NCRadioButton.class);
    target.itemCustomer = Utils.findRequiredViewAsType(source, R.id.item_customer, "field 'itemCustomer'", TextView.class);
    target.itemAddress = Utils.findRequiredViewAsType(source, R.id.item_address, "field 'itemAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_edit, "method 'onEditClick'");
    view2131297405 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_delete, "method 'onDeleteClick'");
    view2131297403 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout, "method 'onItemClick'");
    view2131297725 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressManagerActivity.AddressHolder target = this.target;
    // A second call fails here, because target is cleared before anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemRadio = null;
    target.itemCustomer = null;
    target.itemAddress = null;

    view2131297405.setOnClickListener(null);
    view2131297405 = null;
    view2131297403.setOnClickListener(null);
    view2131297403 = null;
    view2131297725.setOnClickListener(null);
    view2131297725 = null;
  }
}
