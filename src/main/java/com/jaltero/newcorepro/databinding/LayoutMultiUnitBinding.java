/*
 * Declares the five views and the bindable InventoryLocationDetail for the layout_multi_unit
 * layout, and gives static factories that inflate or bind that layout into a binding of this type.
 * Overloads without a DataBindingComponent pass DataBindingUtil's default one; the inflate that
 * takes only an inflater uses no parent and does not attach. A subclass must implement setData,
 * which is how the held detail changes, while getData only returns it.
 */
package com.jaltero.newcorepro.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltero.modules.inventory.entities.InventoryLocationDetail;
import com.jaltero.newcorepro.R;

public abstract class LayoutMultiUnitBinding extends ViewDataBinding {
    @NonNull
    public final TextView baseQuantity;
    @NonNull
    public final TextView baseUnitName;
    @NonNull
    public final TextView inventoryQuantity;
    @NonNull
    public final TextView inventoryUnitName;
    @NonNull
    public final ImageView unitSwitch;
    @Bindable
    protected InventoryLocationDetail mData;

    /**
     * _localFieldCount goes straight to ViewDataBinding; the views come already found in the
     * layout and stay fixed for the binding's life.
     */
    protected LayoutMultiUnitBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView baseQuantity
        , TextView baseUnitName
        , TextView inventoryQuantity
        , TextView inventoryUnitName
        , ImageView unitSwitch
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.baseQuantity = baseQuantity;
        this.baseUnitName = baseUnitName;
        this.inventoryQuantity = inventoryQuantity;
        this.inventoryUnitName = inventoryUnitName;
        this.unitSwitch = unitSwitch;
    }
    public abstract void setData(@Nullable InventoryLocationDetail data);
    @Nullable
    public InventoryLocationDetail getData() {
        return mData;
    }

    @NonNull
    public static LayoutMultiUnitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutMultiUnitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (LayoutMultiUnitBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.layout_multi_unit, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutMultiUnitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutMultiUnitBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With a null parent and attachToRoot false, the caller must add the returned root view to
        // a hierarchy itself.
        return (LayoutMultiUnitBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.layout_multi_unit, null, false, bindingComponent);
    }
    public static LayoutMultiUnitBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static LayoutMultiUnitBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Matches the given view against layout_multi_unit and returns its binding of this type.
        return (LayoutMultiUnitBinding)bind(bindingComponent, view, R.layout.layout_multi_unit);
    }
}
