/*
 * Binds six values to a small view group that shows a quantity with its unit: a base quantity and
 * unit name, an inventory quantity and unit name, a unit-switch view and a label. Each setter
 * stores its value, sets one bit in mDirtyFlags and requests a rebind. Later, executeBindings
 * takes a snapshot of those bits, clears them and updates only the views whose inputs changed. Bit
 * 0x40 stands for a full refresh, so every mask tested in executeBindings includes it. The
 * visibility of the base views and of the switch depends on both isSimple and inventoryUnitName,
 * while the label and the quantity colors follow isTotal.
 */
package com.jaltero.newcorepro.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jaltero.newcorepro.R;

public class IncludeQuantityWithUnitBindingImpl extends IncludeQuantityWithUnitBinding {

    /**
     * Both tables are null, so mapBindings gets no table of included layouts and no table of views
     * found by id.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;

    public IncludeQuantityWithUnitBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of seven views. Slot 0 is the root ConstraintLayout, and
        // slots 1 to 6 are handed to the superclass constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private IncludeQuantityWithUnitBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which is why onFieldChange below has
        // nothing to handle.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        // Each tag is cleared once mapBindings has read it, and setRootTag then ties the root view
        // to this binding.
        this.baseQuantity.setTag(null);
        this.baseUnitName.setTag(null);
        this.inventoryQuantity.setTag(null);
        this.inventoryUnitName.setTag(null);
        this.label.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.unitSwitch.setTag(null);
        setRootTag(root);
        // invalidateAll sets only bit 0x40, which every mask in executeBindings includes, so the
        // first pass writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is a plain assignment, not an OR, because the full-refresh bit already
                // covers every per-variable bit. It also replaces the all-ones starting value of
                // the field.
                mDirtyFlags = 0x40L;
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
        // Each id is the same one its setter passes to notifyPropertyChanged. An unknown id
        // returns false and changes nothing. A value of the wrong type throws ClassCastException,
        // and null for id 7 or 4 fails when it is unboxed to boolean.
        if (8 == variableId) {
            setBaseUnitName((String) variable);
        }
        else if (5 == variableId) {
            setBaseQuantity((Double) variable);
        }
        else if (7 == variableId) {
            setIsSimple((Boolean) variable);
        }
        else if (6 == variableId) {
            setInventoryQuantity((Double) variable);
        }
        else if (10 == variableId) {
            setInventoryUnitName((String) variable);
        }
        else if (4 == variableId) {
            setIsTotal((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBaseUnitName(@Nullable String BaseUnitName) {
        this.mBaseUnitName = BaseUnitName;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setBaseQuantity(@Nullable Double BaseQuantity) {
        this.mBaseQuantity = BaseQuantity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setIsSimple(boolean IsSimple) {
        this.mIsSimple = IsSimple;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setInventoryQuantity(@Nullable Double InventoryQuantity) {
        this.mInventoryQuantity = InventoryQuantity;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setInventoryUnitName(@Nullable String InventoryUnitName) {
        this.mInventoryUnitName = InventoryUnitName;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setIsTotal(boolean IsTotal) {
        this.mIsTotal = IsTotal;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags inside one lock means a setter that runs while views are
        // being written sets a fresh bit. That change then gets its own later pass instead of
        // being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String baseUnitName = mBaseUnitName;
        java.lang.String baseUnitNameText = null;
        java.lang.Double baseQuantity = mBaseQuantity;
        boolean isSimple = mIsSimple;
        java.lang.Double inventoryQuantity = mInventoryQuantity;
        java.lang.String inventoryUnitName = mInventoryUnitName;
        boolean isTotal = mIsTotal;
        android.graphics.drawable.Drawable labelBackground = null;
        java.lang.String labelText = null;
        boolean notSimple = false;
        boolean inventoryQuantityIsNull = false;
        boolean inventoryUnitNameIsEmpty = false;
        java.lang.String inventoryUnitNameText = null;
        int inventoryVisibility = 0;
        int inventoryQuantityColor = 0;
        int baseQuantityColor = 0;
        int baseVisibility = 0;
        int unitSwitchVisibility = 0;

        // Mask 0x41 is the baseUnitName bit plus full refresh. String.valueOf turns a null name
        // into the text "null".
        if ((dirtyFlags & 0x41L) != 0) {
                // read String.valueOf(baseUnitName)
                baseUnitNameText = java.lang.String.valueOf(baseUnitName);
        }
        // Mask 0x54 covers isSimple, inventoryUnitName and full refresh, which are the inputs of
        // the base and switch visibilities. The branch bits OR-ed into the local dirtyFlags exist
        // only for this pass.
        if ((dirtyFlags & 0x54L) != 0) {
            if((dirtyFlags & 0x54L) != 0) {
                if(isSimple) {
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x2000000L;
                }
            }
                // read !isSimple
                notSimple = !isSimple;
            if((dirtyFlags & 0x54L) != 0) {
                if(notSimple) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
        }
        // When inventoryQuantity changes (0x48), the null test is recorded so the value can be
        // replaced by zero after the other blocks have run.
        if ((dirtyFlags & 0x48L) != 0) {
                // read inventoryQuantity == null
                inventoryQuantityIsNull = (inventoryQuantity) == (null);
            if((dirtyFlags & 0x48L) != 0) {
                if(inventoryQuantityIsNull) {
                    dirtyFlags |= 0x1000000L;
                }
                else {
                    dirtyFlags |= 0x800000L;
                }
            }
        }
        // An empty or null inventory unit name gives GONE for both inventory views. For example,
        // "box" gives VISIBLE and the text "box".
        if ((dirtyFlags & 0x50L) != 0) {
                // read TextUtils.isEmpty(inventoryUnitName)
                inventoryUnitNameIsEmpty = android.text.TextUtils.isEmpty(inventoryUnitName);
                // read String.valueOf(inventoryUnitName)
                inventoryUnitNameText = java.lang.String.valueOf(inventoryUnitName);
            if((dirtyFlags & 0x50L) != 0) {
                if(!inventoryUnitNameIsEmpty) {
                    dirtyFlags |= 0x100000L;
                }
                else {
                    dirtyFlags |= 0x80000L;
                }
            }
            // read TextUtils.isEmpty(inventoryUnitName) ? View.GONE : View.VISIBLE
            inventoryVisibility = ((inventoryUnitNameIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // For mask 0x60, isTotal true gives the total_label text, a circle_grey background and
        // black_text on both quantities. False gives bad_label, circle_pink and qc_item_stand_red.
        if ((dirtyFlags & 0x60L) != 0) {
            if((dirtyFlags & 0x60L) != 0) {
                if(isTotal) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x20000L;
                }
            }
                // read label.getResources().getString(isTotal ? @string/total_label : @string/bad_label)
                labelText = this.label.getResources().getString(isTotal ? R.string.total_label : R.string.bad_label);
                // read getDrawableFromResource(label, isTotal ? @drawable/circle_grey : @drawable/circle_pink)
                labelBackground = getDrawableFromResource(this.label, isTotal ? R.drawable.circle_grey : R.drawable.circle_pink);
            if((dirtyFlags & 0x60L) != 0) {
                if(!isTotal) {
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x8000L;
                }
            }
                // read isTotal ? @color/black_text : @color/qc_item_stand_red
                inventoryQuantityColor = getColorFromResource(this.inventoryQuantity, isTotal ? R.color.black_text : R.color.qc_item_stand_red);
                // read isTotal ? @color/black_text : @color/qc_item_stand_red
                baseQuantityColor = getColorFromResource(this.baseQuantity, isTotal ? R.color.black_text : R.color.qc_item_stand_red);
        }
        // A null inventory quantity is displayed as 0.0 rather than being passed on as null.
        if ((dirtyFlags & 0x48L) != 0) {
            if (inventoryQuantityIsNull) {
                inventoryQuantity = java.lang.Double.valueOf("0");
            }
        }

        // Exactly one of 0x800 (isSimple true) or 0x2000000 (isSimple false) is set whenever the
        // 0x54 block ran. This re-reads inventoryUnitNameIsEmpty even when only isSimple changed
        // and the 0x50 block was skipped.
        if ((dirtyFlags & 0x2000800L) != 0) {
                // read TextUtils.isEmpty(inventoryUnitName)
                inventoryUnitNameIsEmpty = android.text.TextUtils.isEmpty(inventoryUnitName);
        }
        // With isSimple false, the base views always show, and the switch shows only for a
        // non-empty unit name such as "box". With isSimple true, the switch is always hidden, and
        // the base views show only when the inventory unit name is empty.
        if ((dirtyFlags & 0x54L) != 0) {
                // read !isSimple ? true : TextUtils.isEmpty(inventoryUnitName)
                boolean showBase = ((notSimple) ? (true) : (inventoryUnitNameIsEmpty));
                // read isSimple ? true : TextUtils.isEmpty(inventoryUnitName)
                boolean hideUnitSwitch = ((isSimple) ? (true) : (inventoryUnitNameIsEmpty));
            if((dirtyFlags & 0x54L) != 0) {
                if(showBase) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }
            if((dirtyFlags & 0x54L) != 0) {
                if(hideUnitSwitch) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
                baseVisibility = ((showBase) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                unitSwitchVisibility = ((hideUnitSwitch) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Views are written only for the groups whose mask matched, so a view keeps its last value
        // while its inputs are unchanged.
        if ((dirtyFlags & 0x60L) != 0) {
            this.baseQuantity.setTextColor(baseQuantityColor);
            this.inventoryQuantity.setTextColor(inventoryQuantityColor);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.label, labelBackground);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.label, labelText);
        }
        if ((dirtyFlags & 0x54L) != 0) {
            this.baseQuantity.setVisibility(baseVisibility);
            this.baseUnitName.setVisibility(baseVisibility);
            this.unitSwitch.setVisibility(unitSwitchVisibility);
        }
        // The base quantity is passed on as stored, null included; only the inventory quantity is
        // defaulted to zero.
        if ((dirtyFlags & 0x42L) != 0) {
            com.jaltero.util.binding.BindAdapters.setNumberFormatFollowSystem(this.baseQuantity, baseQuantity);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.baseUnitName, baseUnitNameText);
        }
        // The inventory quantity and its unit name share one visibility value, so they appear and
        // disappear together.
        if ((dirtyFlags & 0x50L) != 0) {
            this.inventoryQuantity.setVisibility(inventoryVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.inventoryUnitName, inventoryUnitNameText);
            this.inventoryUnitName.setVisibility(inventoryVisibility);
        }
        // This call receives the defaulted value, so a null inventory quantity reaches the
        // formatter as 0.0.
        if ((dirtyFlags & 0x48L) != 0) {
            com.jaltero.util.binding.BindAdapters.setNumberFormatFollowSystem(this.inventoryQuantity, inventoryQuantity);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
