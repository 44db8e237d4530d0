/*
 * Binds the order-editing screen's views. Each view is looked up under the supplied root by
 * resource id, cast where the activity needs a specific widget type, and assigned to an activity
 * field. Eleven views also get listeners that forward to the activity: ten are debounced click
 * listeners calling no-argument handlers, and the multi-date switch forwards its checked state.
 * Binding happens once on the UI thread after the layout exists, since any missing or mistyped
 * view throws during construction. unbind is the single teardown: it nulls every activity field
 * assigned here, then detaches each listener through the view references this class keeps.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class ModifyOrderActivity_ViewBinding implements Unbinder {
    /**
     * Activity receiving the views. It stays non-null until unbind, which nulls it and uses that
     * null to reject a repeated call.
     */
    private ModifyOrderActivity target;

    /**
     * Each saved view field pairs with one listener set in the constructor. The anonymous
     * listeners capture the constructor's activity parameter rather than reading this field, so
     * unbind must detach them through these references to stop views from holding the activity.
     */
    private View itemDeadLineView;

    private View multiDateSwitchView;

    private View addExtraPriceView;

    private View itemContactView;

    private View itemReceiveView;

    private View itemPayConditionView;

    private View itemCustomerOrderNumberView;

    private View needDeadLineView;

    private View rlReviewFlowView;

    /**
     * These two buttons have no activity field at all, so these references are the only way unbind
     * can reach their listeners.
     */
    private View addProductButton;

    private View scanAddProductButton;

    @UiThread
    public ModifyOrderActivity_ViewBinding(ModifyOrderActivity target) {
        // Searches from the window's decor view, so the content layout must be set before this
        // runs or the first required lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ModifyOrderActivity_ViewBinding(ModifyOrderActivity target, View source) {
        this.target = target;
        View view;

        // Lookups run in this order and the first missing id throws. The activity is then left
        // with only the earlier fields assigned, and no binding object is returned, so unbind
        // cannot be called for it.
        target.mPayConditionText = Utils.findRequiredViewAsType(source, R.id.pay_condition_text, "field 'mPayConditionText'", TextView.class);
        target.mDeadLineText = Utils.findRequiredViewAsType(source, R.id.item_deadline_text, "field 'mDeadLineText'", TextView.class);
        target.mDeadLineArrow = Utils.findRequiredViewAsType(source, R.id.item_deadline_arrow, "field 'mDeadLineArrow'", ImageView.class);
        // The same untyped instance goes to the activity field and to the saved reference, so
        // unbind can detach the listener after the field is cleared.
        view = Utils.findRequiredView(source, R.id.item_deadline, "field 'mItemDeadLine' and method 'onDeadLineClick'");
        target.mItemDeadLine = view;
        itemDeadLineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onDeadLineClick();
            }
        });
        target.mReceiveAddressText = Utils.findRequiredViewAsType(source, R.id.receive_address_text, "field 'mReceiveAddressText'", TextView.class);
        target.mReceiveContact = Utils.findRequiredViewAsType(source, R.id.receive_contact, "field 'mReceiveContact'", TextView.class);
        target.mContact = Utils.findRequiredViewAsType(source, R.id.contact, "field 'mContact'", TextView.class);
        target.mCustomerName = Utils.findRequiredViewAsType(source, R.id.customer_name, "field 'mCustomerName'", TextView.class);
        target.mInvoiceLabel = Utils.findRequiredViewAsType(source, R.id.invoice_label, "field 'mInvoiceLabel'", TextView.class);
        target.mInvoiceSwitch = Utils.findRequiredViewAsType(source, R.id.invoice_switch, "field 'mInvoiceSwitch'", Switch.class);
        // Untyped lookups accept any widget class, so these ids can change widget type in the
        // layout without touching this binding.
        target.mInvoice1View = Utils.findRequiredView(source, R.id.item_invoice1, "field 'mInvoice1View'");
        target.mInvoiceLabel1 = Utils.findRequiredViewAsType(source, R.id.invoice_label1, "field 'mInvoiceLabel1'", TextView.class);
        target.mInvoiceView = Utils.findRequiredView(source, R.id.item_invoice, "field 'mInvoiceView'");
        target.mMultiDateView = Utils.findRequiredView(source, R.id.item_multi_date, "field 'mMultiDateView'");
        // castView checks the Switch type before the CompoundButton cast below. A wrong widget
        // therefore fails with the field description instead of a bare ClassCastException.
        view = Utils.findRequiredView(source, R.id.multi_date_switch, "field 'mMultiDateSwitch' and method 'onMultiDateSwitch'");
        target.mMultiDateSwitch = Utils.castView(view, R.id.multi_date_switch, "field 'mMultiDateSwitch'", Switch.class);
        multiDateSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Not debounced: a checked-change listener runs on every state change, including
                // programmatic setChecked calls. The handler therefore sees each toggle, and
                // setting the switch from code re-enters it.
                target.onMultiDateSwitch(isChecked);
            }
        });
        target.mCurrencyType = Utils.findRequiredViewAsType(source, R.id.currency_type, "field 'mCurrencyType'", TextView.class);
        target.mRateEdit = Utils.findRequiredViewAsType(source, R.id.rate_edit, "field 'mRateEdit'", EditText.class);
        target.mProductsLayout = Utils.findRequiredView(source, R.id.products_layout, "field 'mProductsLayout'");
        target.mProductsContainer = Utils.findRequiredViewAsType(source, R.id.products_container, "field 'mProductsContainer'", LinearLayout.class);
        target.mExtraPriceContainer = Utils.findRequiredViewAsType(source, R.id.extra_price_container, "field 'mExtraPriceContainer'", LinearLayout.class);
        target.mShouldTotalPrice = Utils.findRequiredViewAsType(source, R.id.should_total_price, "field 'mShouldTotalPrice'", TextView.class);
        target.mOldTotalPrice = Utils.findRequiredViewAsType(source, R.id.old_total_price, "field 'mOldTotalPrice'", TextView.class);
        target.mCurrencyType1 = Utils.findRequiredViewAsType(source, R.id.currency_type1, "field 'mCurrencyType1'", TextView.class);
        target.mSpecialPriceSwitch = Utils.findRequiredViewAsType(source, R.id.special_price_switch, "field 'mSpecialPriceSwitch'", Switch.class);
        target.mSpecialEditLayout = Utils.findRequiredView(source, R.id.special_edit_layout, "field 'mSpecialEditLayout'");
        target.mSpecialPriceEdit = Utils.findRequiredViewAsType(source, R.id.special_price_edit, "field 'mSpecialPriceEdit'", EditText.class);
        target.mMultiCurrencyLayout = Utils.findRequiredView(source, R.id.multi_currency_layout, "field 'mMultiCurrencyLayout'");
        target.mRateLayout = Utils.findRequiredView(source, R.id.rate_layout, "field 'mRateLayout'");
        target.mAddProductView = Utils.findRequiredView(source, R.id.add_product_view, "field 'mAddProductView'");
        // The activity field and the saved reference hold the same view. Clearing one in unbind
        // leaves the other until its own line runs.
        view = Utils.findRequiredView(source, R.id.add_extra_price_view, "field 'mAddExtraPriceView' and method 'onAddExtraClick'");
        target.mAddExtraPriceView = view;
        addExtraPriceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAddExtraClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_contact, "field 'mItemContact' and method 'onContactClick'");
        target.mItemContact = view;
        itemContactView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onContactClick();
            }
        });
        // Arrow views here are bound as plain View, while mDeadLineArrow and
        // mCustomerOrderNumberArrow are cast to ImageView, so only those two constrain the
        // layout's widget type.
        target.mItemContactArrow = Utils.findRequiredView(source, R.id.arrow0, "field 'mItemContactArrow'");
        view = Utils.findRequiredView(source, R.id.item_receive, "field 'mItemReceive' and method 'onReceiveClick'");
        target.mItemReceive = view;
        itemReceiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onReceiveClick();
            }
        });
        target.mItemReceiveArrow = Utils.findRequiredView(source, R.id.arrow3, "field 'mItemReceiveArrow'");
        view = Utils.findRequiredView(source, R.id.item_pay_condition, "field 'mItemPayCondition' and method 'onPayConditionClick'");
        target.mItemPayCondition = view;
        itemPayConditionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPayConditionClick();
            }
        });
        target.mPayConditionArrow = Utils.findRequiredView(source, R.id.pay_condition_arrow, "field 'mPayConditionArrow'");
        target.mSpecialPriceLayout = Utils.findRequiredView(source, R.id.special_price_layout, "field 'mSpecialPriceLayout'");
        view = Utils.findRequiredView(source, R.id.item_customer_order_number, "field 'mItemCustomerOrderNumber' and method 'onCustomerOrderNumberClick'");
        target.mItemCustomerOrderNumber = view;
        itemCustomerOrderNumberView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCustomerOrderNumberClick();
            }
        });
        target.mCustomerOrderNumberText = Utils.findRequiredViewAsType(source, R.id.customer_order_number_text, "field 'mCustomerOrderNumberText'", TextView.class);
        // Because of this ImageView cast, the layout must keep this id an ImageView or binding
        // throws.
        target.mCustomerOrderNumberArrow = Utils.findRequiredViewAsType(source, R.id.customer_order_number_arrow, "field 'mCustomerOrderNumberArrow'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.need_dead_line_view, "field 'mNeedDeadLineView' and method 'onNeedDeadLineClick'");
        target.mNeedDeadLineView = view;
        needDeadLineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onNeedDeadLineClick();
            }
        });
        target.mNeedDeadLineText = Utils.findRequiredViewAsType(source, R.id.need_dead_line_text, "field 'mNeedDeadLineText'", TextView.class);
        target.mNeedDeadLineArrow = Utils.findRequiredView(source, R.id.need_dead_line_arrow, "field 'mNeedDeadLineArrow'");
        target.tvReviewName = Utils.findRequiredViewAsType(source, R.id.tvReviewName, "field 'tvReviewName'", TextView.class);
        // The description names both the field and the handler, so a missing rlReviewFlow id
        // reports both uses.
        view = Utils.findRequiredView(source, R.id.rlReviewFlow, "field 'rlReviewFlow' and method 'onSelectReviewFlow'");
        target.rlReviewFlow = view;
        rlReviewFlowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSelectReviewFlow();
            }
        });
        target.icReviewArrow = Utils.findRequiredView(source, R.id.icReviewArrow, "field 'icReviewArrow'");
        // Bound only for its handler; the activity has no field for this button.
        view = Utils.findRequiredView(source, R.id.add_product_button, "method 'onAddProductClick'");
        addProductButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAddProductClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.scan_add_product_button, "method 'onScanAddProductClick'");
        scanAddProductButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onScanAddProductClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ModifyOrderActivity target = this.target;
        // Throws on a second call, so unbind must be paired with exactly one construction.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every field assigned in the constructor, so the activity no longer holds views
        // from a layout it is releasing.
        target.mPayConditionText = null;
        target.mDeadLineText = null;
        target.mDeadLineArrow = null;
        target.mItemDeadLine = null;
        target.mReceiveAddressText = null;
        target.mReceiveContact = null;
        target.mContact = null;
        target.mCustomerName = null;
        target.mInvoiceLabel = null;
        target.mInvoiceSwitch = null;
        target.mInvoice1View = null;
        target.mInvoiceLabel1 = null;
        target.mInvoiceView = null;
        target.mMultiDateView = null;
        target.mMultiDateSwitch = null;
        target.mCurrencyType = null;
        target.mRateEdit = null;
        target.mProductsLayout = null;
        target.mProductsContainer = null;
        target.mExtraPriceContainer = null;
        target.mShouldTotalPrice = null;
        target.mOldTotalPrice = null;
        target.mCurrencyType1 = null;
        target.mSpecialPriceSwitch = null;
        target.mSpecialEditLayout = null;
        target.mSpecialPriceEdit = null;
        target.mMultiCurrencyLayout = null;
        target.mRateLayout = null;
        target.mAddProductView = null;
        target.mAddExtraPriceView = null;
        target.mItemContact = null;
        target.mItemContactArrow = null;
        target.mItemReceive = null;
        target.mItemReceiveArrow = null;
        target.mItemPayCondition = null;
        target.mPayConditionArrow = null;
        target.mSpecialPriceLayout = null;
        target.mItemCustomerOrderNumber = null;
        target.mCustomerOrderNumberText = null;
        target.mCustomerOrderNumberArrow = null;
        target.mNeedDeadLineView = null;
        target.mNeedDeadLineText = null;
        target.mNeedDeadLineArrow = null;
        target.tvReviewName = null;
        target.rlReviewFlow = null;
        target.icReviewArrow = null;

        // Each listener is removed before its reference is dropped; otherwise the view would keep
        // calling into the captured activity. The multi-date switch is detached through the same
        // CompoundButton cast used when its listener was set.
        itemDeadLineView.setOnClickListener(null);
        itemDeadLineView = null;
        ((CompoundButton) multiDateSwitchView).setOnCheckedChangeListener(null);
        multiDateSwitchView = null;
        addExtraPriceView.setOnClickListener(null);
        addExtraPriceView = null;
        itemContactView.setOnClickListener(null);
        itemContactView = null;
        itemReceiveView.setOnClickListener(null);
        itemReceiveView = null;
        itemPayConditionView.setOnClickListener(null);
        itemPayConditionView = null;
        itemCustomerOrderNumberView.setOnClickListener(null);
        itemCustomerOrderNumberView = null;
        needDeadLineView.setOnClickListener(null);
        needDeadLineView = null;
        rlReviewFlowView.setOnClickListener(null);
        rlReviewFlowView = null;
        addProductButton.setOnClickListener(null);
        addProductButton = null;
        scanAddProductButton.setOnClickListener(null);
        scanAddProductButton = null;
    }
}
