/*
 * Fills a layout of two quantity and unit pairs from an InventoryLocationDetail. setData stores
 * the object, raises a dirty bit and asks for a rebind. executeBindings later takes and clears the
 * bits, reads the totals and unit names of the detail and of its inventory unit, and writes them
 * into four views. invalidateAll drives the same path without new data. The dirty-flag field is
 * shared by the setter, the rebind pass and hasPendingBindings, so each touches it only while
 * holding the instance lock.
 */
package com.jaltero.newcorepro.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jaltero.inventory.R;

public class LayoutMultiUnitBindingImpl extends LayoutMultiUnitBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only the image view with id unitSwitch is found by id; it lands in slot 5 of the array
        // that mapBindings fills, while the root sits in slot 0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.unitSwitch, 5);
    }
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;

    public LayoutMultiUnitBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots hold the root, four text views and the image view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LayoutMultiUnitBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable is watched, which is why onFieldChange returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[5]
            );
        this.baseQuantity.setTag(null);
        this.baseUnitName.setTag(null);
        this.inventoryQuantity.setTag(null);
        this.inventoryUnitName.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starting with invalidateAll makes the first pass bind every view even before any data is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces any pending bit with 0x2; either bit
                // passes the 0x3 test in executeBindings, so the effect is the same full rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the data variable; a value of another type fails the cast with
        // ClassCastException, and any other id returns false.
        if (1 == variableId) {
            setData((com.jaltero.modules.inventory.entities.InventoryLocationDetail) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable com.jaltero.modules.inventory.entities.InventoryLocationDetail Data) {
        this.mData = Data;
        synchronized(this) {
            // OR-ing keeps a pending invalidateAll bit: flags 0x2 become 0x3, which still yields
            // one rebind.
            mDirtyFlags |= 0x1L;
        }
        // Observers of the data property hear of the change before the views are rebound.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags in one locked step means a setData arriving during
            // binding sets a fresh bit that the next pass picks up.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataUnitNameString = null;
        com.jaltero.modules.inventory.entities.InventoryLocationDetail data = mData;
        double dataTotalQty = 0;
        java.lang.String stringValueOfDataInventoryUnitUnitName = null;
        com.jaltero.modules.inventory.entities.InventoryUnit dataInventoryUnit = null;
        java.lang.String dataUnitName = null;
        java.lang.String dataInventoryUnitUnitName = null;
        double dataInventoryUnitTotalQty = 0;

        if ((dirtyFlags & 0x3L) != 0) {


                // With null data, or a null inventoryUnit, the quantities stay 0. String.valueOf
                // then turns a null data.unitName into the text "null", and that text is displayed.
                if (data != null) {
                    // read data.totalQty
                    dataTotalQty = data.getTotalQty();
                    // read data.unitName
                    dataUnitName = data.getUnitName();
                    // read data.inventoryUnit
                    dataInventoryUnit = data.getInventoryUnit();
                }
                // read String.valueOf(data.unitName)
                dataUnitNameString = String.valueOf(dataUnitName);


                if (dataInventoryUnit != null) {
                    // read data.inventoryUnit.unitName
                    dataInventoryUnitUnitName = dataInventoryUnit.getUnitName();
                    // read data.inventoryUnit.totalQty
                    dataInventoryUnitTotalQty = dataInventoryUnit.getTotalQty();
                }
                // read String.valueOf(data.inventoryUnit.unitName)
                stringValueOfDataInventoryUnitUnitName = dataInventoryUnitUnitName != null ? String.valueOf(dataInventoryUnitUnitName) : null;
        }
        // The mask 0x3 covers both bits, so new data or a full invalidation rewrites all four
        // views.
        if ((dirtyFlags & 0x3L) != 0) {

            com.jaltero.util.binding.BindAdapters.setNumberFormatFollowSystem(this.baseQuantity, dataTotalQty);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.baseUnitName, dataUnitNameString);
            com.jaltero.util.binding.BindAdapters.setNumberFormatFollowSystem(this.inventoryQuantity, dataInventoryUnitTotalQty);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.inventoryUnitName, stringValueOfDataInventoryUnitUnitName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
