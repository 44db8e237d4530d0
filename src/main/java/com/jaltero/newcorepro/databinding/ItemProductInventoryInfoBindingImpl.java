/*
 * Binds one BatchInventory to a row showing its batch number, total quantity and unqualified
 * quantity. setData stores the batch, sets bit 0x1 in mDirtyFlags and requests a rebind, while
 * invalidateAll sets 0x2. executeBindings takes and clears the bits under lock and, if either bit
 * is set, rewrites every view. When the batch has an inventory unit, both quantities come from
 * that unit, otherwise from the batch itself, and a row with an empty batch number is hidden
 * entirely.
 */
package com.jaltero.newcorepro.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ItemProductInventoryInfoBindingImpl extends ItemProductInventoryInfoBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view is found by id alone; all four come through the bindings array.
        sViewsWithIds = null;
    }
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;

    public ItemProductInventoryInfoBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 the root, 1 batch number, 2 bad quantity, 3 total quantity, as the casts
        // below show.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemProductInventoryInfoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        // Each view's lookup tag is cleared once it has been mapped.
        this.badQuantity.setTag(null);
        this.batchNumber.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.totalQuantity.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 lies within the 0x3 mask, so a full invalidation rewrites every view even
                // when no data has been set.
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
        switch (variableId) {
            // Only variable id 1, the data, is accepted; any other id returns false.
            case 1 :
                setData((com.jaltero.modules.inventory.entities.BatchInventory) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable com.jaltero.modules.inventory.entities.BatchInventory data) {
        this.mData = data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are read and cleared in one locked step, so a setData during the pass starts
        // another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int dataUnqualifiedQtyIsZeroViewGONEViewVISIBLE = 0;
        com.jaltero.modules.inventory.entities.BatchInventory data = mData;
        double dataInventoryUnitIsNullDataUnqualifiedQtyDataInventoryUnitUnQualifiedQty = 0;
        java.lang.String dataBatchNumber = null;
        boolean dataInventoryUnitIsNullDataBatchNumberIsEmpty = false;
        double dataInventoryUnitIsNullDataTotalQtyDataInventoryUnitTotalQty = 0;
        int dataInventoryUnitIsNullDataBatchNumberIsEmptyViewVISIBLEViewGONE = 0;
        com.jaltero.modules.inventory.entities.InventoryUnit dataInventoryUnit = null;
        boolean dataInventoryUnitIsNullDataBatchNumberIsEmptyDataInventoryUnitIsNull = false;


        if ((dirtyFlags & 0x3L) != 0) {



                // With null data the unit and batch number stay null, so TextUtils.isEmpty is true
                // and the whole row is set to GONE.
                if (data != null) {
                    // read data.inventoryUnit
                    dataInventoryUnit = data.getInventoryUnit();
                    // read data.batchNumber
                    dataBatchNumber = data.getBatchNumber();
                }


                // read data.inventoryUnit == null
                dataInventoryUnitIsNullDataBatchNumberIsEmptyDataInventoryUnitIsNull = (dataInventoryUnit) == (null);
                // read TextUtils.isEmpty(data.batchNumber)
                dataInventoryUnitIsNullDataBatchNumberIsEmpty = android.text.TextUtils.isEmpty(dataBatchNumber);
            // Local bits pick the quantity sources: a null unit sets 0x20 and 0x200 to read the
            // batch's own unqualifiedQty and totalQty, a present unit sets 0x10 and 0x100 to read
            // the unit's; 0x80 or 0x40 then record an empty or non-empty batch number.
            if((dirtyFlags & 0x3L) != 0) {
                if(dataInventoryUnitIsNullDataBatchNumberIsEmptyDataInventoryUnitIsNull) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(dataInventoryUnitIsNullDataBatchNumberIsEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                // read TextUtils.isEmpty(data.batchNumber) ? View.GONE : View.VISIBLE
                dataInventoryUnitIsNullDataBatchNumberIsEmptyViewVISIBLEViewGONE = ((dataInventoryUnitIsNullDataBatchNumberIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Both total-quantity blocks write the same local, and only one of them runs in a pass
        // because 0x100 and 0x200 are set in opposite branches.
        if ((dirtyFlags & 0x200L) != 0) {



                if (data != null) {
                    // read data.totalQty
                    dataInventoryUnitIsNullDataTotalQtyDataInventoryUnitTotalQty = data.getTotalQty();
                }
        }
        if ((dirtyFlags & 0x100L) != 0) {



                // Example: a unit with totalQty 10 and unqualifiedQty 3 shows a total of 10 and a
                // visible bad quantity of 3, whatever the batch's own figures are.
                if (dataInventoryUnit != null) {
                    // read data.inventoryUnit.totalQty
                    dataInventoryUnitIsNullDataTotalQtyDataInventoryUnitTotalQty = dataInventoryUnit.getTotalQty();
                }
        }
        if ((dirtyFlags & 0x20L) != 0) {



                if (data != null) {
                    // read data.unqualifiedQty
                    dataInventoryUnitIsNullDataUnqualifiedQtyDataInventoryUnitUnQualifiedQty = data.getUnqualifiedQty();
                }
        }
        if ((dirtyFlags & 0x10L) != 0) {



                if (dataInventoryUnit != null) {
                    // read data.inventoryUnit.unqualifiedQty
                    dataInventoryUnitIsNullDataUnqualifiedQtyDataInventoryUnitUnQualifiedQty = dataInventoryUnit.getUnqualifiedQty();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
                // the bad quantity is hidden when the chosen unqualified quantity is zero
                dataUnqualifiedQtyIsZeroViewGONEViewVISIBLE = ((dataInventoryUnitIsNullDataUnqualifiedQtyDataInventoryUnitUnQualifiedQty != 0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }


        if ((dirtyFlags & 0x3L) != 0) {

                // The bad quantity is formatted even while hidden, so its text is current if a
                // later pass makes it visible.
                this.badQuantity.setVisibility(dataUnqualifiedQtyIsZeroViewGONEViewVISIBLE);
                com.jaltero.util.binding.BindAdapters.setNumberFormatFollowSystem(this.badQuantity, java.lang.Double.valueOf(dataInventoryUnitIsNullDataUnqualifiedQtyDataInventoryUnitUnQualifiedQty));
                android.databinding.adapters.TextViewBindingAdapter.setText(this.batchNumber, dataBatchNumber);
                // The root's visibility depends only on the batch number, not on either quantity.
                this.mboundView0.setVisibility(dataInventoryUnitIsNullDataBatchNumberIsEmptyViewVISIBLEViewGONE);
                com.jaltero.util.binding.BindAdapters.setNumberFormatFollowSystem(this.totalQuantity, java.lang.Double.valueOf(dataInventoryUnitIsNullDataTotalQtyDataInventoryUnitTotalQty));
        }
    }
    private  long mDirtyFlags = -1L;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
