/*
 * Declares the bound view type for the product attributes layout. It holds the @Bindable
 * InventoryLocationDetail that a concrete subclass renders, and offers static factories that
 * either inflate that layout or wrap an existing view through DataBindingUtil. Overloads without a
 * component pass DataBindingUtil's default one, so every path ends in one of two calls naming
 * layout_product_attrs_detail.
 */
package com.jaltero.newcorepro.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltero.modules.inventory.entities.InventoryLocationDetail;

public abstract class LayoutProductAttrsDetailBinding extends android.databinding.ViewDataBinding {
    @Bindable
    protected InventoryLocationDetail mData;

    protected LayoutProductAttrsDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
    /**
     * The implementation stores the value in mData, marks it dirty and schedules a rebind; null is
     * accepted and binds a null attributes map.
     */
    public abstract void setData(@Nullable com.jaltero.modules.inventory.entities.InventoryLocationDetail data);

    @Nullable
    public InventoryLocationDetail getData() {
        return mData;
    }

    @NonNull
    public static LayoutProductAttrsDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutProductAttrsDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With attachToRoot false the parent is used only to build the layout params of the
        // returned view.
        return android.databinding.DataBindingUtil.<LayoutProductAttrsDetailBinding>inflate(inflater, com.jaltero.newcorepro.R.layout.layout_product_attrs_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutProductAttrsDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutProductAttrsDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // No parent is given, so the root view gets no layout params from a container until it is
        // added to one.
        return android.databinding.DataBindingUtil.<LayoutProductAttrsDetailBinding>inflate(inflater, com.jaltero.newcorepro.R.layout.layout_product_attrs_detail, null, false, bindingComponent);
    }
    public static LayoutProductAttrsDetailBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutProductAttrsDetailBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view must be the root of a layout_product_attrs_detail inflation; the cast assumes
        // the binding found for it is of this type.
        return (LayoutProductAttrsDetailBinding) bind(bindingComponent, view, com.jaltero.newcorepro.R.layout.layout_product_attrs_detail);
    }
    
}
