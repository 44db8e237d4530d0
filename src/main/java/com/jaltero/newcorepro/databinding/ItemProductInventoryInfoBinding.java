/*
 * Declares the views and the bindable BatchInventory for the item_product_inventory_info layout
 * and offers static ways to create a binding for it. Each inflate or bind overload without a
 * component passes DataBindingUtil's default one; the inflate without a parent inflates with a
 * null parent and no attaching, while bind wraps a view that is already inflated.
 * ItemProductInventoryInfoBindingImpl implements setData, which stores mData and refreshes the
 * three text views.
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
import android.widget.TextView;

import com.jaltero.modules.inventory.entities.BatchInventory;
import com.jaltero.newcorepro.R;

public abstract class ItemProductInventoryInfoBinding extends ViewDataBinding {
    @NonNull
    public final TextView badQuantity;
    @NonNull
    public final TextView batchNumber;
    @NonNull
    public final TextView totalQuantity;
    /**
     * Kept here so getData can return it; setData in the subclass is what changes it.
     */
    @Bindable
    protected BatchInventory mData;

    /**
     * The views arrive already found in the inflated layout and are fixed for the life of the
     * binding.
     */
    protected ItemProductInventoryInfoBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView badQuantity
        , TextView batchNumber
        , TextView totalQuantity
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.badQuantity = badQuantity;
        this.batchNumber = batchNumber;
        this.totalQuantity = totalQuantity;
    }
    public abstract void setData(@Nullable BatchInventory data);
    @Nullable
    public BatchInventory getData() {
        return mData;
    }

    @NonNull
    public static ItemProductInventoryInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemProductInventoryInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (ItemProductInventoryInfoBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.item_product_inventory_info, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemProductInventoryInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemProductInventoryInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With a null parent and attachToRoot false, the caller must add the returned root view to
        // a hierarchy itself.
        return (ItemProductInventoryInfoBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.item_product_inventory_info, null, false, bindingComponent);
    }
    public static ItemProductInventoryInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ItemProductInventoryInfoBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Passes the layout id so the given view is matched against item_product_inventory_info.
        return (ItemProductInventoryInfoBinding)bind(bindingComponent, view, R.layout.item_product_inventory_info);
    }
}
