/*
 * Binds one InventoryLocationDetail to a product list row: the code-and-name line, category,
 * attributes, image, quantity and unit, plus five click targets that forward to an
 * InventoryLocationDetailActivity.Callback. setData and setCallback store their value, set a bit
 * in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * object's lock and writes only the views whose inputs changed. Bit 0x1 marks the callback, 0x2
 * the data and 0x4 a full invalidation, while higher bits are set locally during a pass to choose
 * which source each shown value comes from. Clicks land in _internalCallbackOnClick, which reads
 * mCallback and mData at click time.
 */
package com.jaltero.newcorepro.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jaltero.ncui.R;
import com.jaltero.newcorepro.generated.callback.OnClickListener;

/**
 * Implements OnClickListener.Listener so that the five numbered listeners built in the constructor
 * all call back into _internalCallbackOnClick with their own id.
 */
public class ItemInventoryLocationProductBindingImpl extends ItemInventoryLocationProductBinding implements com.jaltero.newcorepro.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no bound expression are found by id and put in fixed slots of
        // the bindings array: product_information at 10 and line at 11, the last two of the 12
        // slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.jaltero.newcorepro.R.id.product_information, 10);
        sViewsWithIds.put(R.id.line, 11);
    }
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public ItemInventoryLocationProductBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 12-slot array of views, which the private constructor
        // then casts and hands to the superclass in a fixed slot order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ItemInventoryLocationProductBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable fields this binding watches, which is why onFieldChange
        // never has anything to handle.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            );
        // Each bound view's tag is cleared once the view has been mapped, so the lookup tag does
        // not stay on the view.
        this.badLabel.setTag(null);
        this.image.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.productAttr.setTag(null);
        this.productCategory.setTag(null);
        this.productQuantity.setTag(null);
        this.unitName.setTag(null);
        this.unitSwitchIv.setTag(null);
        this.viewAttrsDetail.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback5 = new OnClickListener(this, 5);
        mCallback4 = new OnClickListener(this, 4);
        mCallback3 = new OnClickListener(this, 3);
        // Starts with the full-invalidation bit, so the first pass writes every view and attaches
        // the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the bits rather than ORing them, since 0x4 alone already makes
                // executeBindings take both the data branch (mask 0x6) and the listener branch
                // (mask 0x4).
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as a pending binding, including one that marks only a callback
            // change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 2 is the callback and 1 the data; any other id is ignored and reported back
        // as false, so the caller knows it was not taken.
        switch (variableId) {
            case 2 :
                setCallback((com.jaltero.modules.inventory.InventoryLocationDetailActivity.Callback) variable);
                break;
            case 1 :
                setData((com.jaltero.modules.inventory.entities.InventoryLocationDetail) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    @Override
    public void setCallback(@Nullable com.jaltero.modules.inventory.InventoryLocationDetailActivity.Callback callback) {
        this.mCallback = callback;
        synchronized(this) {
            // Bit 0x1 lies outside the 0x6 and 0x4 masks tested in executeBindings, so a new
            // callback rewrites no view; it takes effect because each click reads mCallback when
            // it arrives.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable com.jaltero.modules.inventory.entities.InventoryLocationDetail data) {
        this.mData = data;
        synchronized(this) {
            // Bit 0x2 falls in the 0x6 mask, so the next pass re-reads every data field and
            // rewrites all data-driven views.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the bits and zeroing them in one locked step means a setter called during this
        // pass sets fresh bits and asks for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.jaltero.modules.inventory.InventoryLocationDetailActivity.Callback callback = mCallback;
        java.lang.String dataItemName = null;
        java.lang.String dataItemCode = null;
        double dataUnqualifiedQty = 0;
        int dataItemQuantityIsZeroViewGONEViewVISIBLE = 0;
        boolean dataInventoryUnitIsNull = false;
        boolean dataItemQuantityIsZero = false;
        java.lang.String dataCategoryName = null;
        java.lang.String dataItem = null;
        int dataInventoryUnitIsNullViewGONEViewVISIBLE = 0;
        int dataAttrsSizeOneViewGONEViewVISIBLE = 0;
        // The data reference is read once into a local, so every view written in this pass uses
        // the same object even if setData runs meanwhile.
        com.jaltero.modules.inventory.entities.InventoryLocationDetail data = mData;
        double dataInventoryUnitTotalQty = 0;
        java.lang.String unitNameUnitName = null;
        java.lang.String dataUnitName = null;
        boolean dataAttrsSizeZero = false;
        boolean dataAttrsSizeZero_1 = false;
        java.lang.String dataImageUrl = null;
        com.jaltero.modules.inventory.entities.InventoryUnit dataInventoryUnit = null;
        double dataTotalQty = 0;
        java.util.LinkedHashMap<java.lang.String,java.lang.String> dataAttrs = null;

        if ((dirtyFlags & 0x6L) != 0) {



                // With null data every field keeps its default (null strings, zero quantities,
                // null unit), so the row shows a zero quantity, no unit switch icon, a hidden bad
                // label and no attributes button.
                if (data != null) {
                    // read data.itemName
                    dataItemName = data.getItemName();
                    // read data.itemCode
                    dataItemCode = data.getItemCode();
                    // read data.attributes
                    dataAttrs = data.getAttributes();
                    // read data.categoryName
                    dataCategoryName = data.getCategoryName();
                    // read data.unqualifiedQty
                    dataUnqualifiedQty = data.getUnqualifiedQty();
                    // read data.imageUrl
                    dataImageUrl = data.getImageUrl();
                    // read data.inventoryUnit
                    dataInventoryUnit = data.getInventoryUnit();
                }


                    // read @string/product_code_and_name
                    dataItem = mboundView2.getResources().getString(com.jaltero.newcorepro.R.string.product_code_and_name, dataItemCode, dataItemName);
                    // read data.attributes == null
                    dataAttrsSizeZero = (dataAttrs) == (null);
                    // read data.unqualifiedQty != 0
                    dataItemQuantityIsZero = (dataUnqualifiedQty) != (0);
                    // read data.inventoryUnit == null
                    dataInventoryUnitIsNull = (dataInventoryUnit) == (null);
                // These local bits only steer the rest of this pass: 0x400 or 0x200 for null or
                // non-null attributes, 0x10 or 0x8 for a non-zero or zero unqualified quantity,
                // and 0x40, 0x100, 0x4000 for a null unit or 0x20, 0x80, 0x2000 for a present one.
                if((dirtyFlags & 0x6L) != 0) {
                    if(dataAttrsSizeZero) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                if((dirtyFlags & 0x6L) != 0) {
                    if(dataItemQuantityIsZero) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                if((dirtyFlags & 0x6L) != 0) {
                    // Example: with no inventory unit, 0x4000 and 0x40 make the pass read
                    // data.totalQty and data.unitName; with a unit, 0x2000 and 0x20 read the
                    // unit's totalQty and unitName instead, so only one source is fetched.
                    if(dataInventoryUnitIsNull) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x2000L;
                    }
                }
                    // read data.unqualifiedQty != 0 ? View.VISIBLE : View.INVISIBLE
                    dataItemQuantityIsZeroViewGONEViewVISIBLE = ((dataItemQuantityIsZero) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                    // read data.inventoryUnit == null ? View.GONE : View.VISIBLE
                    dataInventoryUnitIsNullViewGONEViewVISIBLE = ((dataInventoryUnitIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Reached only when the unit is null, since 0x4000 is set just in that case.
        if ((dirtyFlags & 0x4000L) != 0) {



                if (data != null) {
                    // read data.totalQty
                    dataTotalQty = data.getTotalQty();
                }
        }
        if ((dirtyFlags & 0x40L) != 0) {



                if (data != null) {
                    // read data.unitName
                    dataUnitName = data.getUnitName();
                }
        }
        // dataInventoryUnit was filled in the data branch above, so this block relies on that
        // branch having run earlier in the same pass.
        if ((dirtyFlags & 0x20L) != 0) {



                if (dataInventoryUnit != null) {
                    // read data.inventoryUnit.unitName
                    unitNameUnitName = dataInventoryUnit.getUnitName();
                }
        }
        // Size is tested only when attributes are non-null (0x200); the null case is settled
        // directly when viewAttrsDetail is written. Example: an empty map gives GONE, a map with
        // one entry gives VISIBLE.
        if ((dirtyFlags & 0x200L) != 0) {


            // read data.attributes.size() == 0
            dataAttrsSizeZero_1 = ((dataAttrs != null) ? dataAttrs.size() : 0) == (0);
                if((dirtyFlags & 0x200L) != 0) {
                    if(dataAttrsSizeZero_1) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                // read data.attributes.size() == 0 ? View.GONE : View.VISIBLE
                dataAttrsSizeOneViewGONEViewVISIBLE = ((dataAttrsSizeZero_1) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x2000L) != 0) {



                if (dataInventoryUnit != null) {
                    // read data.inventoryUnit.totalQty
                    dataInventoryUnitTotalQty = dataInventoryUnit.getTotalQty();
                }
        }


        // All data-driven views are written together whenever data changed or everything was
        // invalidated; quantity and unit name share the unit-null test, so both always come from
        // the same source.
        if ((dirtyFlags & 0x6L) != 0) {

                // A zero unqualified quantity makes the bad label INVISIBLE rather than GONE, so
                // it keeps its space in the layout.
                this.badLabel.setVisibility(dataItemQuantityIsZeroViewGONEViewVISIBLE);
                com.jaltero.util.binding.BindAdapters.setImageUrl(this.image, dataImageUrl);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, dataItem);
                com.jaltero.util.binding.BindAdapters.setProductAttrs(this.productAttr, dataAttrs);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.productCategory, dataCategoryName);
                com.jaltero.util.binding.BindAdapters.setNumberFormatFollowSystem(this.productQuantity, java.lang.Double.valueOf((dataInventoryUnitIsNull) ? dataTotalQty : dataInventoryUnitTotalQty));
                android.databinding.adapters.TextViewBindingAdapter.setText(this.unitName, ((dataInventoryUnitIsNull) ? (dataUnitName) : (unitNameUnitName)));
                this.unitSwitchIv.setVisibility(dataInventoryUnitIsNullViewGONEViewVISIBLE);
                // Null attributes give GONE here without the size test; otherwise the size-based
                // value decides.
                this.viewAttrsDetail.setVisibility(((dataAttrsSizeZero)? android.view.View.GONE: dataAttrsSizeOneViewGONEViewVISIBLE));
        }
        // The listeners and image visibility are set only on a full invalidation, since none of
        // them depends on the data or the callback.
        if ((dirtyFlags & 0x4L) != 0) {

                com.jaltero.util.binding.BindAdapters.setImageVisibility(this.image, true);
                this.mboundView0.setOnClickListener(mCallback1);
                this.productQuantity.setOnClickListener(mCallback4);
                this.unitName.setOnClickListener(mCallback5);
                this.unitSwitchIv.setOnClickListener(mCallback3);
                this.viewAttrsDetail.setOnClickListener(mCallback2);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mCallback and mData at click time and does nothing when no callback is
        // set; sources 3, 4 and 5 all call showMultiUnit with the clicked view, 2 calls
        // showProductAttrs, and 1 passes only the data to enterProductInventoryDetail.
        switch(sourceId) {
            case 1: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                com.jaltero.modules.inventory.InventoryLocationDetailActivity.Callback callback = mCallback;
                // callback != null
                callbackJavaLangObjectNull = (callback) != (null);
                // callback.enterProductInventoryDetail(data)
                com.jaltero.modules.inventory.entities.InventoryLocationDetail data = mData;


                if (callbackJavaLangObjectNull) {
                    // data is null here if setData was never called or was given null; it is
                    // passed through as it stands.
                    callback.enterProductInventoryDetail(data);
                }
                break;
            }
            case 2: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                com.jaltero.modules.inventory.InventoryLocationDetailActivity.Callback callback = mCallback;
                // callback != null
                callbackJavaLangObjectNull = (callback) != (null);
                // callback.showProductAttrs(view, data)
                com.jaltero.modules.inventory.entities.InventoryLocationDetail data = mData;


                if (callbackJavaLangObjectNull) {
                    callback.showProductAttrs(callbackArg_0, data);
                }
                break;
            }
            case 3: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                com.jaltero.modules.inventory.InventoryLocationDetailActivity.Callback callback = mCallback;
                // callback != null
                callbackJavaLangObjectNull = (callback) != (null);
                // callback.showMultiUnit(view, data)
                com.jaltero.modules.inventory.entities.InventoryLocationDetail data = mData;


                if (callbackJavaLangObjectNull) {
                    callback.showMultiUnit(callbackArg_0, data);
                }
                break;
            }
            case 4: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                com.jaltero.modules.inventory.InventoryLocationDetailActivity.Callback callback = mCallback;
                // callback != null
                callbackJavaLangObjectNull = (callback) != (null);
                // callback.showMultiUnit(view, data)
                com.jaltero.modules.inventory.entities.InventoryLocationDetail data = mData;


                if (callbackJavaLangObjectNull) {
                    callback.showMultiUnit(callbackArg_0, data);
                }
                break;
            }
            case 5: {
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                com.jaltero.modules.inventory.InventoryLocationDetailActivity.Callback callback = mCallback;
                // callback != null
                callbackJavaLangObjectNull = (callback) != (null);
                // callback.showMultiUnit(view, data)
                com.jaltero.modules.inventory.entities.InventoryLocationDetail data = mData;


                if (callbackJavaLangObjectNull) {
                    callback.showMultiUnit(callbackArg_0, data);
                }
                break;
            }
        }
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x4 before
     * any pass runs.
     */
    private  long mDirtyFlags = -1L;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to react to.
        return false;
    }
}
