/*
 * Binds an inventory-location detail and a close callback onto a collapsing product screen. The
 * screen has two code-and-name texts, two images, an attribute view, a batch list and four
 * quantity rows built from one included row layout. Setters store the value, mark a bit in
 * mDirtyFlags and request a rebind. executeBindings later snapshots and clears those bits under
 * the instance lock and pushes only the parts they cover. Bit 0x4 comes from invalidateAll and
 * drives one-time setup of the click listeners and row modes, while the four rows are flushed into
 * their own bindings at the end of every pass.
 */
package com.jaltero.newcorepro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltero.modules.inventory.ProductInventoryInfoFragment;
import com.jaltero.modules.inventory.entities.BatchInventory;
import com.jaltero.modules.inventory.entities.InventoryLocationDetail;
import com.jaltero.modules.inventory.entities.InventoryUnit;
import com.jaltero.newcorepro.R;
import com.jaltero.newcorepro.generated.callback.OnClickListener;
import com.jaltero.util.binding.BindAdapters;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements OnClickListener.Listener so the two listener objects report back with a numeric
 * source id instead of holding the callback themselves; mCallback is therefore only looked up when
 * a click happens.
 */
public class FragmentProductInventoryInfoBindingImpl extends FragmentProductInventoryInfoBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Twenty binding slots: 0 to 11 are layout views that carry expressions or tags (6 and 9
        // being the two row containers), 12 to 15 the four included rows, 16 to 19 views found
        // only by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(20);
        // The container in slot 9 hosts two copies of the quantity row in slots 14 and 15, used
        // below as the simple total and simple unqualified rows.
        sIncludes.setIncludes(9, 
            new String[] {"include_quantity_with_unit", "include_quantity_with_unit"},
            new int[] {14, 15},
            new int[] {R.layout.include_quantity_with_unit, R.layout.include_quantity_with_unit});
        // Slot 6 hosts the copies in slots 12 and 13, used as the non-simple total and unqualified
        // rows.
        sIncludes.setIncludes(6, 
            new String[] {"include_quantity_with_unit", "include_quantity_with_unit"},
            new int[] {12, 13},
            new int[] {R.layout.include_quantity_with_unit, R.layout.include_quantity_with_unit});
        // Views that have an id but no binding expression; mapBindings locates them by id and
        // stores them at the given slot, which the constructor then casts.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coordinatorLayout, 16);
        sViewsWithIds.put(R.id.appbar, 17);
        sViewsWithIds.put(R.id.product_card, 18);
        sViewsWithIds.put(R.id.closeBtnLine, 19);
    }
    // views
    @NonNull
    private final View mboundView1;
    @NonNull
    private final LinearLayout mboundView6;
    /**
     * Non-simple total row, slot 12.
     */
    @Nullable
    private final IncludeQuantityWithUnitBinding mboundView61;
    /**
     * Non-simple unqualified row, slot 13.
     */
    @Nullable
    private final IncludeQuantityWithUnitBinding mboundView62;
    @NonNull
    private final LinearLayout mboundView9;
    /**
     * Simple total row, slot 14.
     */
    @Nullable
    private final IncludeQuantityWithUnitBinding mboundView91;
    /**
     * Simple unqualified row, slot 15.
     */
    @Nullable
    private final IncludeQuantityWithUnitBinding mboundView92;
    // click listeners
    @Nullable
    private final View.OnClickListener mCallback7;
    /**
     * Listener with source id 1, attached to mboundView1; mCallback7 has id 2 and goes on
     * closeBtn. Both are created once in the constructor and reused for every rebind.
     */
    @Nullable
    private final View.OnClickListener mCallback6;

    /**
     * mapBindings walks the inflated root once and fills the 20-slot array that the private
     * constructor unpacks by index.
     */
    public FragmentProductInventoryInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private FragmentProductInventoryInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable local fields; none are tracked, which matches
        // onFieldChange never reporting a change.
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[17]
            , (RecyclerView) bindings[10]
            , (TextView) bindings[11]
            , (View) bindings[19]
            , (CollapsingToolbarLayout) bindings[2]
            , (ConstraintLayout) bindings[0]
            , (CoordinatorLayout) bindings[16]
            , (ImageView) bindings[3]
            , (ImageView) bindings[7]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (TextView) bindings[8]
            , (Toolbar) bindings[18]
            );
        // Resets the tags that mapBindings used to locate these views.
        this.batchListRv.setTag(null);
        this.closeBtn.setTag(null);
        this.collapsingToolbar.setTag(null);
        this.container.setTag(null);
        this.image.setTag(null);
        this.image2.setTag(null);
        this.mboundView1 = (View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView6 = (LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView61 = (IncludeQuantityWithUnitBinding) bindings[12];
        // Registers each included row as a child binding so its rebind requests are forwarded to
        // this binding.
        setContainedBinding(this.mboundView61);
        this.mboundView62 = (IncludeQuantityWithUnitBinding) bindings[13];
        setContainedBinding(this.mboundView62);
        this.mboundView9 = (LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.mboundView91 = (IncludeQuantityWithUnitBinding) bindings[14];
        setContainedBinding(this.mboundView91);
        this.mboundView92 = (IncludeQuantityWithUnitBinding) bindings[15];
        setContainedBinding(this.mboundView92);
        this.productAttr.setTag(null);
        this.productCodeAndName.setTag(null);
        this.productCodeAndName2.setTag(null);
        // Stores this binding on the root view so it can be retrieved from the view later.
        setRootTag(root);
        // listeners
        mCallback7 = new OnClickListener(this, 2);
        mCallback6 = new OnClickListener(this, 1);
        // Forces a full first pass; the field initializer's all-ones mDirtyFlags is replaced by
        // just 0x4 here.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x4 alone makes executeBindings run both the
                // data-driven part (mask 0x6) and the one-time setup, so earlier bits add nothing.
                mDirtyFlags = 0x4L;
        }
        // The included rows keep their own dirty state and must be invalidated separately.
        mboundView61.invalidateAll();
        mboundView62.invalidateAll();
        mboundView91.invalidateAll();
        mboundView92.invalidateAll();
        // Schedules executeBindings instead of running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work if this binding or any of the four rows has some; the rows are
        // checked outside the lock.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView61.hasPendingBindings()) {
            return true;
        }
        if (mboundView62.hasPendingBindings()) {
            return true;
        }
        if (mboundView91.hasPendingBindings()) {
            return true;
        }
        if (mboundView92.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Variable id 2 is the callback and 1 the data; any other id returns false so the caller
        // knows it was not taken. A value of the wrong type fails at the cast with
        // ClassCastException.
        boolean variableSet = true;
        if (2 == variableId) {
            setCallback((ProductInventoryInfoFragment.Callback) variable);
        }
        else if (1 == variableId) {
            setData((InventoryLocationDetail) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCallback(@Nullable ProductInventoryInfoFragment.Callback Callback) {
        this.mCallback = Callback;
        synchronized(this) {
            // No branch of executeBindings tests bit 0x1: the listeners read mCallback at click
            // time, so a new callback takes effect without touching any view.
            mDirtyFlags |= 0x1L;
        }
        // Uses property id 2, the same id setVariable maps to the callback.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable InventoryLocationDetail Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x2 lies inside mask 0x6, so a new data object refreshes every data-driven view;
            // null data resets them to nulls and zeros.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change is ever reported.
        return false;
    }

    /**
     * Works in three stages: pull everything from data, derive extra bits that record whether the
     * batch list and inventory unit are present and gate the unit getters, then push values to the
     * views and flush the included rows.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock; a setter that runs during this pass sets fresh
            // bits and triggers its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copies the fields once so the whole pass works on one consistent data object.
        ProductInventoryInfoFragment.Callback callback = mCallback;
        InventoryLocationDetail data = mData;
        String dataProductCodeAndName = null;
        String dataProductCodeAndName2 = null;
        boolean dataBatchInventoriesIsNull = false;
        boolean dataInventoryUnitIsNull = false;
        String dataItemCode = null;
        String dataItemName = null;
        String dataUnitName = null;
        String dataInventoryUnitUnitName = null;
        List<BatchInventory> dataBatchInventories = null;
        boolean dataBatchInventoriesIsEmpty = false;
        double dataInventoryUnitUnqualifiedQty = 0.0;
        double dataUnqualifiedQty = 0.0;
        double dataInventoryUnitTotalQty = 0.0;
        int batchListVisibility = 0;
        InventoryUnit dataInventoryUnit = null;
        double dataTotalQty = 0.0;
        LinkedHashMap<String, String> dataAttributes = null;
        String dataImageUrl = null;
        String inventoryUnitName = null;
        Double totalInventoryQuantity = null;
        Double unqualifiedInventoryQuantity = null;
        double simpleTotalQuantity = 0.0;
        double simpleUnqualifiedQuantity = 0.0;

        if ((dirtyFlags & 0x6L) != 0) {
                // With null data every getter is skipped, leaving texts null, quantities 0.0, and
                // both the batch list and the inventory unit treated as null.
                if (data != null) {
                    dataItemName = data.getItemName();
                    dataTotalQty = data.getTotalQty();
                    dataItemCode = data.getItemCode();
                    dataUnitName = data.getUnitName();
                    dataAttributes = data.getAttributes();
                    dataBatchInventories = data.getBatchInventories();
                    dataUnqualifiedQty = data.getUnqualifiedQty();
                    dataImageUrl = data.getImageUrl();
                    dataInventoryUnit = data.getInventoryUnit();
                }

                // Both header texts use the same format resource with item code then item name;
                // each reads resources through its own view.
                dataProductCodeAndName2 = productCodeAndName2.getResources().getString(R.string.product_code_and_name, dataItemCode, dataItemName);
                dataProductCodeAndName = productCodeAndName.getResources().getString(R.string.product_code_and_name, dataItemCode, dataItemName);
                dataBatchInventoriesIsNull = dataBatchInventories == null;
                dataInventoryUnitIsNull = dataInventoryUnit == null;
            // Records the batch-list branch: 0x10 when null, 0x8 when present. Only 0x8 is read
            // again, to decide whether isEmpty is computed.
            if((dirtyFlags & 0x6L) != 0) {
                if(dataBatchInventoriesIsNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                // A present unit sets 0x20, 0x80, 0x800, 0x2000 and 0x8000, which gate the three
                // unit getters below. A null unit sets the other five bits, none of which gate a
                // getter, so a null unit is never dereferenced.
                if(dataInventoryUnitIsNull) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x8000L;
                }
            }
        }

        // Mask 0xa0 matches only bits set for a present unit; the null test is a second guard.
        if ((dirtyFlags & 0xa0L) != 0 && dataInventoryUnit != null) {
                dataInventoryUnitUnqualifiedQty = dataInventoryUnit.getUnqualifiedQty();
        }
        if ((dirtyFlags & 0x8000L) != 0 && dataInventoryUnit != null) {
                dataInventoryUnitUnitName = dataInventoryUnit.getUnitName();
        }
        if ((dirtyFlags & 0x2800L) != 0 && dataInventoryUnit != null) {
                dataInventoryUnitTotalQty = dataInventoryUnit.getTotalQty();
        }
        // Only a non-null list reaches here; for example an empty list gives isEmpty true and a
        // list of two gives false.
        if ((dirtyFlags & 0x8L) != 0) {
                dataBatchInventoriesIsEmpty = (dataBatchInventories != null ? dataBatchInventories.size() : 0) == 0;
        }

        if ((dirtyFlags & 0x6L) != 0) {
                // a missing batch list counts as empty
                boolean hideBatchList = dataBatchInventoriesIsNull ? true : dataBatchInventoriesIsEmpty;
                // without an inventory unit the base quantities stand in for the simple rows
                unqualifiedInventoryQuantity = dataInventoryUnitIsNull ? 0.0 : dataInventoryUnitUnqualifiedQty;
                // Example: with no inventory unit, totalQty 12 and unqualifiedQty 3, the
                // non-simple rows get inventory quantity 0.0 while the simple rows get 12 and 3.
                // With a unit, simple and non-simple rows alike show the unit's own total and
                // unqualified figures.
                simpleUnqualifiedQuantity = dataInventoryUnitIsNull ? dataUnqualifiedQty : dataInventoryUnitUnqualifiedQty;
                simpleTotalQuantity = dataInventoryUnitIsNull ? dataTotalQty : dataInventoryUnitTotalQty;
                totalInventoryQuantity = dataInventoryUnitIsNull ? 0.0 : dataInventoryUnitTotalQty;
                // The unit name is null for all four rows whenever there is no inventory unit.
                inventoryUnitName = dataInventoryUnitIsNull ? null : dataInventoryUnitUnitName;
                if((dirtyFlags & 0x6L) != 0) {
                    if(hideBatchList) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                // The batch list is set to GONE, taking no space, when the list is null or empty.
                batchListVisibility = hideBatchList ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.batchListRv.setVisibility(batchListVisibility);
            // Receives the null test, not the empty test, so an empty but non-null list passes
            // false while a null list passes true.
            BindAdapters.forbidScroll(this.collapsingToolbar, dataBatchInventoriesIsNull);
            // Both images load the same URL.
            BindAdapters.setImageUrl(this.image, dataImageUrl);
            BindAdapters.setImageUrl(this.image2, dataImageUrl);
            // Each row shows the item's base quantity and base unit beside an inventory figure.
            // The total rows 61 and 91 take totalQty as base, the unqualified rows 62 and 92 take
            // unqualifiedQty.
            this.mboundView61.setBaseQuantity(dataTotalQty);
            this.mboundView61.setBaseUnitName(dataUnitName);
            this.mboundView61.setInventoryQuantity(totalInventoryQuantity);
            this.mboundView61.setInventoryUnitName(inventoryUnitName);
            this.mboundView62.setBaseQuantity(dataUnqualifiedQty);
            this.mboundView62.setBaseUnitName(dataUnitName);
            this.mboundView62.setInventoryQuantity(unqualifiedInventoryQuantity);
            this.mboundView62.setInventoryUnitName(inventoryUnitName);
            this.mboundView91.setBaseQuantity(dataTotalQty);
            this.mboundView91.setBaseUnitName(dataUnitName);
            this.mboundView91.setInventoryQuantity(simpleTotalQuantity);
            this.mboundView91.setInventoryUnitName(inventoryUnitName);
            this.mboundView92.setBaseQuantity(dataUnqualifiedQty);
            this.mboundView92.setBaseUnitName(dataUnitName);
            this.mboundView92.setInventoryQuantity(simpleUnqualifiedQuantity);
            this.mboundView92.setInventoryUnitName(inventoryUnitName);
            // The attribute map may be null here when data is null.
            BindAdapters.setProductAttr2(this.productAttr, dataAttributes);
            TextViewBindingAdapter.setText(this.productCodeAndName, dataProductCodeAndName);
            TextViewBindingAdapter.setText(this.productCodeAndName2, dataProductCodeAndName2);
        }
        // Runs only after invalidateAll, since the listeners and row modes never depend on data.
        if ((dirtyFlags & 0x4L) != 0) {
            this.closeBtn.setOnClickListener(mCallback7);
            BindAdapters.setImageVisibility(this.image, true);
            BindAdapters.setImageVisibility(this.image2, true);
            this.mboundView1.setOnClickListener(mCallback6);
            // isSimple separates rows 61 and 62 from 91 and 92; isTotal separates the total row
            // from the unqualified one within each pair.
            this.mboundView61.setIsSimple(false);
            this.mboundView61.setIsTotal(true);
            this.mboundView62.setIsSimple(false);
            this.mboundView62.setIsTotal(false);
            this.mboundView91.setIsSimple(true);
            this.mboundView91.setIsTotal(true);
            this.mboundView92.setIsSimple(true);
            this.mboundView92.setIsTotal(false);
        }
        // Flushes each row's pending bindings within this pass so the rows update together with
        // the rest of the screen.
        executeBindingsOn(mboundView61);
        executeBindingsOn(mboundView62);
        executeBindingsOn(mboundView91);
        executeBindingsOn(mboundView92);
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Source ids match the listeners made in the constructor: 1 for mboundView1 and 2 for
        // closeBtn. Both lead to close, and a click before any callback is set does nothing.
        switch(sourceId) {
            case 1: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                ProductInventoryInfoFragment.Callback callback = mCallback;
                // callback != null
                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {
                    // callback.close()
                    callback.close();
                }
                break;
            }
            case 2: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                ProductInventoryInfoFragment.Callback callback = mCallback;
                // callback != null
                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {
                    // callback.close()
                    callback.close();
                }
                break;
            }
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
