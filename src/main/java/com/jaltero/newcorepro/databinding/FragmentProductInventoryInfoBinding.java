/*
 * Exposes the views of the fragment_product_inventory_info layout as typed final fields. They
 * include a coordinator layout with a collapsing app bar and toolbar, two images, product text
 * views, a close button with its divider line and a batch list. The class also holds an
 * InventoryLocationDetail and a ProductInventoryInfoFragment.Callback as bindable values.
 * Instances come from the inflate or bind factories, which pass this layout id to DataBindingUtil
 * or ViewDataBinding and use the default binding component when none is given. setData and
 * setCallback are abstract, so a subclass decides how the values reach the views. The getters
 * return the stored fields.
 */
package com.jaltero.newcorepro.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltero.modules.inventory.ProductInventoryInfoFragment;
import com.jaltero.modules.inventory.entities.InventoryLocationDetail;
import com.jaltero.newcorepro.R;

public abstract class FragmentProductInventoryInfoBinding extends ViewDataBinding {
  /**
   * All thirteen view fields are final and set once in the constructor, so they always belong to
   * the layout this binding was made from.
   */
  @NonNull
  public final AppBarLayout appbar;

  /**
   * The list view itself; this class sets no adapter or items on it.
   */
  @NonNull
  public final RecyclerView batchListRv;

  @NonNull
  public final TextView closeBtn;

  /**
   * Declared as a plain View, so only generic View methods are available on it here.
   */
  @NonNull
  public final View closeBtnLine;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final TextView productAttr;

  @NonNull
  public final TextView productCodeAndName;

  @NonNull
  public final TextView productCodeAndName2;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Null until setData runs; getData returns null before that.
   */
  @Bindable
  protected InventoryLocationDetail mData;

  /**
   * Null until setCallback runs; callers must check before invoking it through getCallback.
   */
  @Bindable
  protected ProductInventoryInfoFragment.Callback mCallback;

  /**
   * Receives the thirteen views already located and stores each unchanged. The subclass must pass
   * them in this parameter order, since several share a type and a swap would still compile.
   */
  protected FragmentProductInventoryInfoBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, AppBarLayout appbar, RecyclerView batchListRv, TextView closeBtn,
      View closeBtnLine, CollapsingToolbarLayout collapsingToolbar, ConstraintLayout container,
      CoordinatorLayout coordinatorLayout, ImageView image, ImageView image2, TextView productAttr,
      TextView productCodeAndName, TextView productCodeAndName2, Toolbar toolbar) {
    super(bindingComponent, root, localFieldCount);
    this.appbar = appbar;
    this.batchListRv = batchListRv;
    this.closeBtn = closeBtn;
    this.closeBtnLine = closeBtnLine;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.coordinatorLayout = coordinatorLayout;
    this.image = image;
    this.image2 = image2;
    this.productAttr = productAttr;
    this.productCodeAndName = productCodeAndName;
    this.productCodeAndName2 = productCodeAndName2;
    this.toolbar = toolbar;
  }

  public abstract void setData(@Nullable InventoryLocationDetail data);

  @Nullable
  public InventoryLocationDetail getData() {
    return mData;
  }

  public abstract void setCallback(@Nullable ProductInventoryInfoFragment.Callback callback);

  @Nullable
  public ProductInventoryInfoFragment.Callback getCallback() {
    return mCallback;
  }

  @NonNull
  public static FragmentProductInventoryInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, matching the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentProductInventoryInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates under root, attaching only when attachToRoot is true, and casts to this binding
    // type.
    return (FragmentProductInventoryInfoBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_product_inventory_info, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentProductInventoryInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and the parentless overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentProductInventoryInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and without attaching; the caller adds the root view to a hierarchy.
    return (FragmentProductInventoryInfoBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_product_inventory_info, null, false, bindingComponent);
  }

  public static FragmentProductInventoryInfoBinding bind(@NonNull View view) {
    // Binds an existing view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentProductInventoryInfoBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Binds a view already inflated from fragment_product_inventory_info instead of inflating a
    // new one.
    return (FragmentProductInventoryInfoBinding)bind(bindingComponent, view, R.layout.fragment_product_inventory_info);
  }
}
