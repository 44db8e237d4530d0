/*
 * Declares the binding for one quantity row. It holds six views (base and inventory quantity texts
 * with their unit names, a label and a unit-switch image) and six bindable variables. A concrete
 * subclass fills those variables through the abstract setters, while the getters only return the
 * stored fields. The static inflate and bind overloads create or attach a binding for the
 * include_quantity_with_unit layout, falling back to DataBindingUtil's default component when none
 * is given.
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
import android.widget.TextView;

import com.jaltero.newcorepro.R;

/**
 * Abstract: it keeps the view references and variable fields, while the setters have no body at
 * this level.
 */
public abstract class IncludeQuantityWithUnitBinding extends ViewDataBinding {
  // views
  @NonNull
  public final TextView baseQuantity;

  @NonNull
  public final TextView baseUnitName;

  @NonNull
  public final TextView inventoryQuantity;

  @NonNull
  public final TextView inventoryUnitName;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView unitSwitch;

  // variables
  @Bindable
  protected boolean mIsTotal;

  /**
   * isSimple and isTotal together select the row's mode; the product inventory screen uses all
   * four combinations, one per row.
   */
  @Bindable
  protected boolean mIsSimple;

  /**
   * Quantities are boxed Doubles, so unlike the two flags they can be null.
   */
  @Bindable
  protected Double mBaseQuantity;

  @Bindable
  protected String mBaseUnitName;

  @Bindable
  protected Double mInventoryQuantity;

  @Bindable
  protected String mInventoryUnitName;

  /**
   * _localFieldCount goes to the base class as the number of observable fields a subclass tracks;
   * the views are stored as given, by position.
   */
  protected IncludeQuantityWithUnitBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView baseQuantity, TextView baseUnitName, TextView inventoryQuantity,
      TextView inventoryUnitName, TextView label, ImageView unitSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseQuantity = baseQuantity;
    this.baseUnitName = baseUnitName;
    this.inventoryQuantity = inventoryQuantity;
    this.inventoryUnitName = inventoryUnitName;
    this.label = label;
    this.unitSwitch = unitSwitch;
  }

  //getters
  public boolean getIsTotal() {
    return mIsTotal;
  }

  public boolean getIsSimple() {
    return mIsSimple;
  }

  @Nullable
  public Double getBaseQuantity() {
    return mBaseQuantity;
  }

  @Nullable
  public String getBaseUnitName() {
    return mBaseUnitName;
  }

  @Nullable
  public Double getInventoryQuantity() {
    return mInventoryQuantity;
  }

  @Nullable
  public String getInventoryUnitName() {
    return mInventoryUnitName;
  }

  //setters
  public abstract void setIsTotal(boolean isTotal);

  public abstract void setIsSimple(boolean isSimple);

  public abstract void setBaseQuantity(@Nullable Double baseQuantity);

  public abstract void setBaseUnitName(@Nullable String baseUnitName);

  public abstract void setInventoryQuantity(@Nullable Double inventoryQuantity);

  public abstract void setInventoryUnitName(@Nullable String inventoryUnitName);

  // Static methods
  @NonNull
  public static IncludeQuantityWithUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IncludeQuantityWithUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // Always inflates include_quantity_with_unit, so the cast matches the binding type made for
    // that layout.
    return (IncludeQuantityWithUnitBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.include_quantity_with_unit, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static IncludeQuantityWithUnitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IncludeQuantityWithUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and attachToRoot fixed at false, so the row comes back detached.
    return (IncludeQuantityWithUnitBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.include_quantity_with_unit, null, false, bindingComponent);
  }

  /**
   * Attaches to a view that is already inflated instead of creating a new one.
   */
  public static IncludeQuantityWithUnitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static IncludeQuantityWithUnitBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Looks up or creates the binding for the given view using this layout's id, then casts it to
    // this type.
    return (IncludeQuantityWithUnitBinding)bind(bindingComponent, view, R.layout.include_quantity_with_unit);
  }
}
