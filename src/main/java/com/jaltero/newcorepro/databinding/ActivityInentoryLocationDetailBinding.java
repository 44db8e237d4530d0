/*
 * Exposes the views of the activity_inentory_location_detail layout as typed final fields, and
 * holds two bindable values for a subclass to apply to them: a nullable loading flag and an
 * InventoryLocationDetailResponse. Callers get an instance from the inflate or bind factories.
 * These pass this layout id to DataBindingUtil or ViewDataBinding and use the default binding
 * component when none is given. Callers then push values through the abstract setLoading and
 * setData, and the getters return the last stored field, null included.
 */
package com.jaltero.newcorepro.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltero.modules.inventory.entities.InventoryLocationDetailResponse;
import com.jaltero.newcorepro.R;

public abstract class ActivityInentoryLocationDetailBinding extends ViewDataBinding {
  /**
   * The four view fields are fixed at construction and never reassigned, so they always refer to
   * the views of the layout this binding was made from.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView image;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A boxed Boolean, so null is a legal value; the getter hands back null rather than false until
   * setLoading stores something.
   */
  @Bindable
  protected Boolean mLoading;

  @Bindable
  protected InventoryLocationDetailResponse mData;

  /**
   * Takes views the subclass has already located and only stores them; localFieldCount goes
   * straight to ViewDataBinding.
   */
  protected ActivityInentoryLocationDetailBinding(DataBindingComponent bindingComponent,
      View root, int localFieldCount, ConstraintLayout container, ImageView image, RecyclerView rv,
      Toolbar toolbar) {
    super(bindingComponent, root, localFieldCount);
    this.container = container;
    this.image = image;
    this.rv = rv;
    this.toolbar = toolbar;
  }

  public abstract void setLoading(@Nullable Boolean loading);

  @Nullable
  public Boolean getLoading() {
    return mLoading;
  }

  public abstract void setData(@Nullable InventoryLocationDetailResponse data);

  @Nullable
  public InventoryLocationDetailResponse getData() {
    return mData;
  }

  @NonNull
  public static ActivityInentoryLocationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so this overload and the four-argument one behave the
    // same when no component is needed.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityInentoryLocationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // Inflates the layout under root, attaching it only when attachToRoot is true, and casts the
    // result to this binding type.
    return (ActivityInentoryLocationDetailBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_inentory_location_detail, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityInentoryLocationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityInentoryLocationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return (ActivityInentoryLocationDetailBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_inentory_location_detail, null, false, bindingComponent);
  }

  public static ActivityInentoryLocationDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityInentoryLocationDetailBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Binds a view already inflated from this layout instead of inflating a new one.
    return (ActivityInentoryLocationDetailBinding)bind(bindingComponent, view, R.layout.activity_inentory_location_detail);
  }
}
