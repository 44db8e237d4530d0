/*
 * Shows the attributes map of an InventoryLocationDetail in the single TextView that is the root
 * of the layout. setData stores the object, sets dirty bit 0x1 and requests a rebind.
 * executeBindings takes and clears the flags under the lock, reads data.getAttributes() when data
 * is present, and hands the map or null to BindAdapters.setProductAttr2. invalidateAll and
 * hasPendingBindings share the same locked flag field.
 */
package com.jaltero.newcorepro.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class LayoutProductAttrsDetailBindingImpl extends LayoutProductAttrsDetailBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No view is looked up by id; the only bound view is the root.
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.TextView mboundView0;

    public LayoutProductAttrsDetailBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot, holding the root TextView at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LayoutProductAttrsDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.TextView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full rebind; it replaces any pending bits, which all lead to the
                // same single write.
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
        if (1 == variableId) {
            // Only id 1 is known; other ids return false and leave mData unchanged.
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
            // OR-ing keeps a pending 0x2 bit; either way the next pass sees a non-zero mask.
            mDirtyFlags |= 0x1L;
        }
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.LinkedHashMap<java.lang.String, java.lang.String> dataAttributes = null;
        com.jaltero.modules.inventory.entities.InventoryLocationDetail data = mData;

        if ((dirtyFlags & 0x3L) != 0) {


                // With null data, dataAttributes stays null and the adapter receives null.
                if (data != null) {
                    // read data.attributes
                    dataAttributes = data.getAttributes();
                }
        }
        // Mask 0x3 covers both bits, so new data or an invalidation each rewrite the text.
        if ((dirtyFlags & 0x3L) != 0) {

            com.jaltero.util.binding.BindAdapters.setProductAttr2(this.mboundView0, dataAttributes);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
