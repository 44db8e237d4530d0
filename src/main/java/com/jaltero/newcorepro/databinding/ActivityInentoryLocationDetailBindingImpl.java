/*
 * Drives the inventory location detail screen from the loading flag and the location response. A
 * progress bar is visible only while loading, and an image plus a text view act as an empty
 * placeholder. The placeholder is visible only when not loading and the response has no
 * inventories. Each setter stores its value, marks a dirty bit and requests a rebind.
 * executeBindings later snapshots and clears the bits under the object lock and updates only the
 * views whose inputs changed. Bit 0x1 marks loading, 0x2 marks data and 0x4 marks a full
 * invalidation.
 */
package com.jaltero.newcorepro.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jaltero.newcorepro.R;

public class ActivityInentoryLocationDetailBindingImpl extends ActivityInentoryLocationDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings has nothing to expand.
        sIncludes = null;
        // Views that have an id but no expression: toolbar goes to slot 4 and rv to slot 5, after
        // the bound views in slots 0 to 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.rv, 5);
    }
    /**
     * Unnamed TextView from slot 2; it shows and hides together with image as the empty
     * placeholder.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    /**
     * Unnamed ProgressBar from slot 3, driven by the loading flag alone.
     */
    @NonNull
    private final android.widget.ProgressBar mboundView3;

    public ActivityInentoryLocationDetailBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots hold container, image, the text view, the progress bar, toolbar and rv.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityInentoryLocationDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked, which is why
        // onFieldChange handles no id.
        super(bindingComponent, root, 0
            , (android.support.constraint.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.support.v7.widget.RecyclerView) bindings[5]
            , (android.support.v7.widget.Toolbar) bindings[4]
            );
        // Tags on the bound views are cleared once the views have been collected.
        this.container.setTag(null);
        this.image.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ProgressBar) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the views start from null inputs: placeholder visible
        // and progress bar gone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x4 alone passes every 0x7 and 0x5 guard in
                // executeBindings, so a full invalidation refreshes all three bound views.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A bind is pending while any bit set by a setter or invalidateAll has not yet been
            // consumed by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 9 reaches setLoading and id 1 reaches setData, matching the ids passed to
        // notifyPropertyChanged. Any other id returns false to report that the variable was not
        // accepted.
        if (9 == variableId) {
            setLoading((Boolean) variable);
        }
        else if (1 == variableId) {
            setData((com.jaltero.modules.inventory.entities.InventoryLocationDetailResponse) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoading(@Nullable Boolean Loading) {
        this.mLoading = Loading;
        synchronized(this) {
            // The bit is set under the lock so it is not lost while executeBindings is swapping
            // the flags out.
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 9 are told before the rebind is scheduled.
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable com.jaltero.modules.inventory.entities.InventoryLocationDetailResponse Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every field change is reported as unhandled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and resetting inside one lock means a setter running during the bind marks
            // fresh bits and triggers another pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean loading = mLoading;
        com.jaltero.modules.inventory.entities.InventoryLocationDetailResponse data = mData;
        java.util.List<com.jaltero.modules.inventory.entities.InventoryLocationDetail> dataInventories = null;
        boolean androidDatabindingViewDataBindingSafeUnboxLoading = false;
        int loadingViewVISIBLEViewGONE = 0;
        boolean dataNull = false;
        boolean dataInventoriesJavaLangObjectNull = false;
        boolean dataNullDataInventoriesJavaLangObjectNull = false;
        boolean dataInventoriesSizeEqual0 = false;
        boolean hasInventories = false;
        boolean loadingHasInventories = false;
        int emptyViewVisibility = 0;

        // Any change to loading, data or a full invalidation reads loading, because the
        // placeholder depends on both inputs.
        if ((dirtyFlags & 0x7L) != 0) {

            // read safeUnbox(loading)
            androidDatabindingViewDataBindingSafeUnboxLoading = ViewDataBinding.safeUnbox(loading);
            if((dirtyFlags & 0x5L) != 0) {
                if(androidDatabindingViewDataBindingSafeUnboxLoading) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            // Not loading sets local bit 0x80, the only route into the data checks below. While
            // loading, those checks are skipped and the placeholder is hidden regardless of data.
            if((dirtyFlags & 0x7L) != 0) {
                if(androidDatabindingViewDataBindingSafeUnboxLoading) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }

            // The progress bar depends on loading alone, so a data-only change (0x2) leaves it
            // untouched.
            if((dirtyFlags & 0x5L) != 0) {
                // read loading ? View.VISIBLE : View.GONE
                loadingViewVISIBLEViewGONE = ((androidDatabindingViewDataBindingSafeUnboxLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Local bit 0x800 is set only when data is non-null, so inventories are read only from an
        // existing response.
        if ((dirtyFlags & 0x80L) != 0) {

            // read data == null
            dataNull = (data) == (null);
            if(dataNull) {
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x800L;
            }
        }
        if ((dirtyFlags & 0x800L) != 0) {

            // read data.inventories == null
            if (data != null) {
                dataInventories = data.getInventories();
            }
            dataInventoriesJavaLangObjectNull = (dataInventories) == (null);
        }
        // Local bit 0x8 means data and its inventories list both exist, the only case in which the
        // list size is checked.
        if ((dirtyFlags & 0x80L) != 0) {

            // read data == null ? true : data.inventories == null
            dataNullDataInventoriesJavaLangObjectNull = ((dataNull) ? (true) : (dataInventoriesJavaLangObjectNull));
            if(dataNullDataInventoriesJavaLangObjectNull) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // read data.inventories.size() == 0
            if (data != null) {
                dataInventories = data.getInventories();
            }
            dataInventoriesSizeEqual0 = ((dataInventories != null) ? (dataInventories.size()) : (0)) == (0);
        }
        // Example: not loading with an empty inventories list gives sizeEqual0 true and
        // hasInventories false; a list of three entries gives hasInventories true.
        if ((dirtyFlags & 0x80L) != 0) {

            // read !(no data ? true : data.inventories.size() == 0)
            hasInventories = !((dataNullDataInventoriesJavaLangObjectNull) ? (true) : (dataInventoriesSizeEqual0));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // the empty placeholder shows only when not loading and there are no inventories
            loadingHasInventories = ((androidDatabindingViewDataBindingSafeUnboxLoading) ? (true) : (hasInventories));
            if(loadingHasInventories) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
            // Loading true gives GONE whatever the data. Loading false or null with data null
            // gives VISIBLE. Loading false with a non-empty list gives GONE.
            emptyViewVisibility = ((loadingHasInventories) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // The placeholder pair is updated on any change; the progress bar below only when loading
        // changed or a full invalidation was marked.
        if ((dirtyFlags & 0x7L) != 0) {

            this.image.setVisibility(emptyViewVisibility);
            this.mboundView2.setVisibility(emptyViewVisibility);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.mboundView3.setVisibility(loadingViewVISIBLEViewGONE);
        }
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
