/*
 * Connects the views of EditProductActivity's form to its fields by id and clears them again on
 * unbind. The one-argument constructor searches the activity's whole window, and the two-argument
 * one searches a given view, such as the one inflated in onAppendView. Each lookup is a required
 * one, so a missing id or a wrong view type fails at bind time with the field name in the message.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class EditProductActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound. It is set to null on unbind, which marks the bindings as cleared.
     */
    private EditProductActivity target;

    @UiThread
    public EditProductActivity_ViewBinding(EditProductActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditProductActivity_ViewBinding(EditProductActivity target, View source) {
        this.target = target;

        // Fields are assigned directly from this class, so the @BindView fields in the activity
        // must stay non-private and in the same package. The first three ids come from a different
        // R class than the rest.
        target.mProductName = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'mProductName'", TextView.class);
        target.mProductCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'mProductCode'", TextView.class);
        target.mProductAttrs = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'mProductAttrs'", TextView.class);
        target.mPriceEdit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.price_edit, "field 'mPriceEdit'", EditText.class);
        target.mNumberEdit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.number_edit, "field 'mNumberEdit'", EditText.class);
        target.mRateEdit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.rate_edit, "field 'mRateEdit'", EditText.class);
        target.mDiscountEdit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.discount_edit, "field 'mDiscountEdit'", EditText.class);
        target.mTotalPrice = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.total_price, "field 'mTotalPrice'", TextView.class);
        target.mUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unit, "field 'mUnit'", TextView.class);
        target.mDiscountLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.discount_layout, "field 'mDiscountLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        EditProductActivity target = this.target;
        // A second unbind throws instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProductName = null;
        target.mProductCode = null;
        target.mProductAttrs = null;
        target.mPriceEdit = null;
        target.mNumberEdit = null;
        target.mRateEdit = null;
        target.mDiscountEdit = null;
        target.mTotalPrice = null;
        target.mUnit = null;
        target.mDiscountLayout = null;
    }
}
