/*
 * Connects a NewOrderActivity to the views of its layout through ButterKnife's Unbinder contract.
 * The constructor looks up each required view and stores it in the activity's fields. It also
 * attaches listeners that forward clicks or switch changes to the activity's handler methods.
 * Every view that gets a listener is also kept in this object's own fields, so unbind can detach
 * those listeners later. The constructor must run after the activity's content view is set, since
 * every lookup is required, and unbind may run only once per binding.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class NewOrderActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views. It is set on construction and cleared to null by
   * unbind, which uses that null to detect a second unbind call.
   */
  private NewOrderActivity target;

  /**
   * Each of these fields holds one view that got a listener in the constructor, whether or not the
   * activity also keeps it, so unbind can remove exactly those listeners. They stay non-null until
   * unbind runs.
   */
  private View view2131297401;

  private View view2131296355;

  private View view2131298719;

  private View view2131296353;

  private View view2131297994;

  private View view2131297396;

  private View view2131297398;

  private View view2131297433;

  private View view2131298625;

  private View view2131297394;

  private View view2131298791;

  private View view2131297443;

  private View view2131297393;

  private View view2131297514;

  private View view2131297511;

  private View view2131297382;

  @UiThread
  public NewOrderActivity_ViewBinding(NewOrderActivity target) {
    // Binds against the window's decor view, so lookups search the whole window content. Calling
    // this before the activity has set its content view makes the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewOrderActivity_ViewBinding(final NewOrderActivity target, View source) {
    this.target = target;

    // The local is reused by every binding that needs a listener. It holds the raw lookup result,
    // so the listener goes on the same object that the tracking field keeps.
    View view;
    // Each findRequiredViewAsType call finds the view by id under source and checks it against the
    // given class. A missing view or a wrong type throws IllegalStateException carrying the quoted
    // description, which names the activity member involved.
    target.mCustomerName = Utils.findRequiredViewAsType(source, R.id.customer_name, "field 'mCustomerName'", TextView.class);
    target.mRemarkText = Utils.findRequiredViewAsType(source, R.id.remark, "field 'mRemarkText'", TextView.class);
    target.mDeadLineText = Utils.findRequiredViewAsType(source, R.id.deadline, "field 'mDeadLineText'", TextView.class);
    target.mReceiveAddressText = Utils.findRequiredViewAsType(source, R.id.receive_address, "field 'mReceiveAddressText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_deadline, "field 'mItemDeadLine' and method 'onDeadLineClick'");
    target.mItemDeadLine = view;
    view2131297401 = view;
    // DebouncingOnClickListener filters repeated clicks before calling doClick. Its enable flag is
    // shared by every instance, so a tap on one of these rows also blocks a near-simultaneous tap
    // on another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeadLineClick();
      }
    });
    target.mReceiveContact = Utils.findRequiredViewAsType(source, R.id.receive_contact, "field 'mReceiveContact'", TextView.class);
    target.mContact = Utils.findRequiredViewAsType(source, R.id.contact, "field 'mContact'", TextView.class);
    target.mInvoiceSwitch = Utils.findRequiredViewAsType(source, R.id.invoice_switch, "field 'mInvoiceSwitch'", Switch.class);
    target.mInvoiceLabel = Utils.findRequiredViewAsType(source, R.id.invoice_label, "field 'mInvoiceLabel'", TextView.class);
    target.mPayConditionText = Utils.findRequiredViewAsType(source, R.id.pay_condition, "field 'mPayConditionText'", TextView.class);
    target.mShouldTotalPrice = Utils.findRequiredViewAsType(source, R.id.should_total_price, "field 'mShouldTotalPrice'", TextView.class);
    target.mOldShouldPay = Utils.findRequiredViewAsType(source, R.id.old_should_pay, "field 'mOldShouldPay'", TextView.class);
    target.mCurrencyType = Utils.findRequiredViewAsType(source, R.id.currency_type, "field 'mCurrencyType'", TextView.class);
    target.mCurrencyType1 = Utils.findRequiredViewAsType(source, R.id.currency_type_1, "field 'mCurrencyType1'", TextView.class);
    // Plain findRequiredView calls do no type check, so the layout may use any view class for
    // these ids.
    target.mShouldPayView = Utils.findRequiredView(source, R.id.should_pay_view, "field 'mShouldPayView'");
    // This id comes from the inventory module's R class rather than this package's R, so the
    // layout must contain a view with that module's empty_text id.
    target.mEmptyText = Utils.findRequiredView(source, com.jaltero.inventory.R.id.empty_text, "field 'mEmptyText'");
    target.mProductsContainer = Utils.findRequiredViewAsType(source, R.id.products_container, "field 'mProductsContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.add_product_btn, "field 'mAddProductBtn' and method 'onAddProductClick'");
    // castView only checks the type of the view already found. The tracking field below stores
    // that same object, so the field and the listener refer to the same view.
    target.mAddProductBtn = Utils.castView(view, R.id.add_product_btn, "field 'mAddProductBtn'", Button.class);
    view2131296355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddProductClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_add_product_btn, "field 'mScanAddProductBtn' and method 'onQrCodeClick'");
    target.mScanAddProductBtn = Utils.castView(view, R.id.scan_add_product_btn, "field 'mScanAddProductBtn'", Button.class);
    view2131298719 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQrCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_extra_price_btn, "field 'mAddExtraPriceBtn' and method 'onAddExtraPriceClick'");
    target.mAddExtraPriceBtn = Utils.castView(view, R.id.add_extra_price_btn, "field 'mAddExtraPriceBtn'", Button.class);
    view2131296353 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddExtraPriceClick();
      }
    });
    target.mSpecialEditLayout = Utils.findRequiredView(source, R.id.special_price_edit_layout, "field 'mSpecialEditLayout'");
    target.mSpecialPriceEdit = Utils.findRequiredViewAsType(source, R.id.special_price_edit, "field 'mSpecialPriceEdit'", EditText.class);
    target.mSpecialPriceSwitch = Utils.findRequiredViewAsType(source, R.id.special_price_switch, "field 'mSpecialPriceSwitch'", Switch.class);
    target.mExtraPriceContainer = Utils.findRequiredViewAsType(source, R.id.extra_price_container, "field 'mExtraPriceContainer'", LinearLayout.class);
    target.mRateEdit = Utils.findRequiredViewAsType(source, R.id.rate_edit, "field 'mRateEdit'", EditText.class);
    target.mRateEditLayout = Utils.findRequiredView(source, R.id.rate_edit_layout, "field 'mRateEditLayout'");
    target.mMultiCurrencyLayout = Utils.findRequiredView(source, R.id.multi_currency_layout, "field 'mMultiCurrencyLayout'");
    // The multi-date switch reports through a checked-change listener, not a click listener, so
    // the view is cast to CompoundButton here and again in unbind. onMultiDateChanged receives the
    // new state on every change, including changes made in code with setChecked, and no debouncing
    // applies.
    view = Utils.findRequiredView(source, R.id.multi_date_switch, "field 'mMultiDateSwitch' and method 'onMultiDateChanged'");
    target.mMultiDateSwitch = Utils.castView(view, R.id.multi_date_switch, "field 'mMultiDateSwitch'", Switch.class);
    view2131297994 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onMultiDateChanged(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_custom_number, "field 'itemCustomNumber' and method 'onCustomNumberClick'");
    target.itemCustomNumber = view;
    view2131297396 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCustomNumberClick();
      }
    });
    target.customNumberText = Utils.findRequiredViewAsType(source, R.id.custom_number_text, "field 'customNumberText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_customer_order_number, "field 'mItemCustomerOrderNumber' and method 'onItemCustomerOrderNumberClick'");
    target.mItemCustomerOrderNumber = view;
    view2131297398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onItemCustomerOrderNumberClick();
      }
    });
    target.mCustomerOrderNumberText = Utils.findRequiredViewAsType(source, R.id.customer_order_number_text, "field 'mCustomerOrderNumberText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.need_deadline_text, "field 'mNeedDeadLineView' and method 'onNeedDeadLineClick'");
    target.mNeedDeadLineView = view;
    view2131297433 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNeedDeadLineClick();
      }
    });
    target.mNeedDeadLineText = Utils.findRequiredViewAsType(source, R.id.need_deadline, "field 'mNeedDeadLineText'", TextView.class);
    target.mDeadLineArrow = Utils.findRequiredView(source, R.id.deadline_arrow, "field 'mDeadLineArrow'");
    target.mTvReviewName = Utils.findRequiredViewAsType(source, R.id.tvReviewName, "field 'mTvReviewName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlReviewFlow, "field 'rlReviewFlow' and method 'onSelectReviewFlow'");
    target.rlReviewFlow = view;
    view2131298625 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectReviewFlow();
      }
    });
    // From here on the views are bound only for their handlers. The activity keeps no field for
    // them, so the tracking fields are the only references unbind can use to clear their
    // listeners.
    view = Utils.findRequiredView(source, R.id.item_currency_type, "method 'onCurrencyTypeClick'");
    view2131297394 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCurrencyTypeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_customer, "method 'onSelectCustomer'");
    view2131298791 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectCustomer();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_pay_condition, "method 'onPayConditionClick'");
    view2131297443 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPayConditionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_contact, "method 'onContactClick'");
    view2131297393 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onContactClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_remark, "method 'onRemarkClick'");
    view2131297514 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRemarkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_receive, "method 'onReceiveClick'");
    view2131297511 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReceiveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_attach_info, "method 'onAttachClick'");
    view2131297382 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAttachClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewOrderActivity target = this.target;
    // A second call finds target null and throws, so each binding is unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCustomerName = null;
    target.mRemarkText = null;
    target.mDeadLineText = null;
    target.mReceiveAddressText = null;
    target.mItemDeadLine = null;
    target.mReceiveContact = null;
    target.mContact = null;
    target.mInvoiceSwitch = null;
    target.mInvoiceLabel = null;
    target.mPayConditionText = null;
    target.mShouldTotalPrice = null;
    target.mOldShouldPay = null;
    target.mCurrencyType = null;
    target.mCurrencyType1 = null;
    target.mShouldPayView = null;
    target.mEmptyText = null;
    target.mProductsContainer = null;
    target.mAddProductBtn = null;
    target.mScanAddProductBtn = null;
    target.mAddExtraPriceBtn = null;
    target.mSpecialEditLayout = null;
    target.mSpecialPriceEdit = null;
    target.mSpecialPriceSwitch = null;
    target.mExtraPriceContainer = null;
    target.mRateEdit = null;
    target.mRateEditLayout = null;
    target.mMultiCurrencyLayout = null;
    target.mMultiDateSwitch = null;
    target.itemCustomNumber = null;
    target.customNumberText = null;
    target.mItemCustomerOrderNumber = null;
    target.mCustomerOrderNumberText = null;
    target.mNeedDeadLineView = null;
    target.mNeedDeadLineText = null;
    target.mDeadLineArrow = null;
    target.mTvReviewName = null;
    target.rlReviewFlow = null;

    // Listeners are removed because each anonymous listener holds a reference to the target
    // activity. The multi-date switch has its checked-change listener cleared through the same
    // CompoundButton cast used when binding it.
    view2131297401.setOnClickListener(null);
    view2131297401 = null;
    view2131296355.setOnClickListener(null);
    view2131296355 = null;
    view2131298719.setOnClickListener(null);
    view2131298719 = null;
    view2131296353.setOnClickListener(null);
    view2131296353 = null;
    ((CompoundButton) view2131297994).setOnCheckedChangeListener(null);
    view2131297994 = null;
    view2131297396.setOnClickListener(null);
    view2131297396 = null;
    view2131297398.setOnClickListener(null);
    view2131297398 = null;
    view2131297433.setOnClickListener(null);
    view2131297433 = null;
    view2131298625.setOnClickListener(null);
    view2131298625 = null;
    view2131297394.setOnClickListener(null);
    view2131297394 = null;
    view2131298791.setOnClickListener(null);
    view2131298791 = null;
    view2131297443.setOnClickListener(null);
    view2131297443 = null;
    view2131297393.setOnClickListener(null);
    view2131297393 = null;
    view2131297514.setOnClickListener(null);
    view2131297514 = null;
    view2131297511.setOnClickListener(null);
    view2131297511 = null;
    view2131297382.setOnClickListener(null);
    view2131297382 = null;
  }
}
