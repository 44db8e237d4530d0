/*
 * Connects an EditOrderProductActivity to its views. The constructor looks up each required view
 * id in the source view, casts it and stores it in the matching activity field, and gives the
 * switch_edit view a debouncing click listener that calls onSwitchEditClick. unbind reverses this
 * by nulling every field and the listener, and it may be called only once. The activity must
 * declare fields and methods under exactly these names, since they are assigned and called
 * directly.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.jaltero.widgets.NumberLayout;

public class EditOrderProductActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null afterwards marks the binding as released.
     */
    private EditOrderProductActivity target;

    /**
     * Holds the switch_edit view so unbind can still detach its click listener after the
     * activity's field has been nulled.
     */
    private View view7f090ab8;

    @UiThread
    public EditOrderProductActivity_ViewBinding(EditOrderProductActivity target) {
        // Binds against the window's decor view, so the views must already be in the window's
        // hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditOrderProductActivity_ViewBinding(final EditOrderProductActivity target,
                                                View source) {
        this.target = target;

        View view;
        // Each lookup fails with the quoted description when the id is missing or the view is of
        // another type, so every field is non-null after construction.
        target.mNameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'mNameText'", TextView.class);
        target.mCurrencyType = Utils.findRequiredViewAsType(source, R.id.currency_type, "field 'mCurrencyType'", TextView.class);
        target.mCurrencyType1 = Utils.findRequiredViewAsType(source, R.id.currency_type1, "field 'mCurrencyType1'", TextView.class);
        target.mCurrencyType2 = Utils.findRequiredViewAsType(source, R.id.currency_type2, "field 'mCurrencyType2'", TextView.class);
        target.mUnit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'mUnit'", TextView.class);
        target.mTaxPriceEdit = Utils.findRequiredViewAsType(source, R.id.tax_price_edit, "field 'mTaxPriceEdit'", EditText.class);
        target.mNoTaxPriceEdit = Utils.findRequiredViewAsType(source, R.id.no_tax_price_edit, "field 'mNoTaxPriceEdit'", EditText.class);
        target.mNumberLayout = Utils.findRequiredViewAsType(source, R.id.number_layout, "field 'mNumberLayout'", NumberLayout.class);
        target.mNumberText = Utils.findRequiredViewAsType(source, R.id.number_text, "field 'mNumberText'", TextView.class);
        target.mRateEdit = Utils.findRequiredViewAsType(source, R.id.rate_edit, "field 'mRateEdit'", EditText.class);
        target.mDiscountEdit = Utils.findRequiredViewAsType(source, R.id.discount_edit, "field 'mDiscountEdit'", EditText.class);
        target.mTotalPriceText = Utils.findRequiredViewAsType(source, R.id.total_price_text, "field 'mTotalPriceText'", TextView.class);
        target.mTaxPriceText = Utils.findRequiredViewAsType(source, R.id.tax_price_text, "field 'mTaxPriceText'", TextView.class);
        target.mNoTaxPriceText = Utils.findRequiredViewAsType(source, R.id.no_tax_price_text, "field 'mNoTaxPriceText'", TextView.class);
        target.mTaxCurrencyType = Utils.findRequiredViewAsType(source, R.id.tax_currency_type, "field 'mTaxCurrencyType'", TextView.class);
        target.mNoTaxCurrencyType = Utils.findRequiredViewAsType(source, R.id.no_tax_currency_type, "field 'mNoTaxCurrencyType'", TextView.class);
        view = Utils.findRequiredView(source, R.id.switch_edit, "field 'switchEditView' and method 'onSwitchEditClick'");
        target.switchEditView = view;
        view7f090ab8 = view;
        // The debouncing listener ignores rapid repeat clicks, so one tap toggles the edit mode
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSwitchEditClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditOrderProductActivity target = this.target;
        // A second unbind finds target null and throws rather than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameText = null;
        target.mCurrencyType = null;
        target.mCurrencyType1 = null;
        target.mCurrencyType2 = null;
        target.mUnit = null;
        target.mTaxPriceEdit = null;
        target.mNoTaxPriceEdit = null;
        target.mNumberLayout = null;
        target.mNumberText = null;
        target.mRateEdit = null;
        target.mDiscountEdit = null;
        target.mTotalPriceText = null;
        target.mTaxPriceText = null;
        target.mNoTaxPriceText = null;
        target.mTaxCurrencyType = null;
        target.mNoTaxCurrencyType = null;
        target.switchEditView = null;

        // Removing the listener drops its reference to the activity through the captured target.
        view7f090ab8.setOnClickListener(null);
        view7f090ab8 = null;
    }
}
