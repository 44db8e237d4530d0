/*
 * Declares the view references and two bindable variables, an InventoryLocationDetail and an
 * activity Callback, for the item_inventory_location_product layout. The setters are abstract, so
 * a concrete subclass turns assigned values into view updates, while the getters here only return
 * the stored fields. Instances come from the static inflate methods, which inflate that layout
 * through DataBindingUtil, or from bind, which attaches to a view that is already inflated. The
 * overloads without a component use DataBindingUtil.getDefaultComponent().
 */
package com.jaltero.newcorepro.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltero.modules.inventory.InventoryLocationDetailActivity;
import com.jaltero.modules.inventory.entities.InventoryLocationDetail;
import com.jaltero.newcorepro.R;

public abstract class ItemInventoryLocationProductBinding extends ViewDataBinding {
  @Bindable
  protected InventoryLocationDetail mData;

  @Bindable
  protected InventoryLocationDetailActivity.Callback mCallback;

  @NonNull
  public final TextView badLabel;

  @NonNull
  public final ImageView image;

  @NonNull
  public final View line;

  @NonNull
  public final TextView productAttr;

  @NonNull
  public final TextView productCategory;

  @NonNull
  public final LinearLayout productCodeAndName;

  @NonNull
  public final TextView productQuantity;

  @NonNull
  public final TextView unitName;

  @NonNull
  public final ImageView unitSwitchIv;

  @NonNull
  public final ImageView viewAttrsDetail;

  protected ItemInventoryLocationProductBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView badLabel, ImageView image, View line, TextView productAttr,
      TextView productCategory, LinearLayout productCodeAndName, TextView productQuantity,
      TextView unitName, ImageView unitSwitchIv, ImageView viewAttrsDetail) {
    // _localFieldCount goes to ViewDataBinding as the number of observable fields the subclass
    // tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.badLabel = badLabel;
    this.image = image;
    this.line = line;
    this.productAttr = productAttr;
    this.productCategory = productCategory;
    this.productCodeAndName = productCodeAndName;
    this.productQuantity = productQuantity;
    this.unitName = unitName;
    this.unitSwitchIv = unitSwitchIv;
    this.viewAttrsDetail = viewAttrsDetail;
  }

  public abstract void setData(@Nullable InventoryLocationDetail data);

  @Nullable
  public InventoryLocationDetail getData() {
    return mData;
  }

  public abstract void setCallback(@Nullable InventoryLocationDetailActivity.Callback callback);

  @Nullable
  public InventoryLocationDetailActivity.Callback getCallback() {
    return mCallback;
  }

  /**
   * With attachToRoot true, the inflated layout is added to root; with false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static ItemInventoryLocationProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemInventoryLocationProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ItemInventoryLocationProductBinding>inflate(inflater, R.layout.item_inventory_location_product, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemInventoryLocationProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemInventoryLocationProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // No parent is given and nothing is attached, so the root view is returned detached for the
    // caller to add.
    return DataBindingUtil.<ItemInventoryLocationProductBinding>inflate(inflater, R.layout.item_inventory_location_product, null, false, bindingComponent);
  }

  public static ItemInventoryLocationProductBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemInventoryLocationProductBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The layout id tells ViewDataBinding.bind which binding to produce for the view, and the
    // result is cast to this type.
    return (ItemInventoryLocationProductBinding)bind(bindingComponent, view, R.layout.item_inventory_location_product);
  }
}
