/*
 * Connects the views of an order detail layout to fields of a SupplierOrderDetailFragment and
 * routes eight clickable views to its no-argument handler methods. The constructor must run once
 * the fragment's view tree exists. It looks up every id in source and writes each result straight
 * into the target's fields, so the fragment can use them as soon as the constructor returns. The
 * binding keeps the target and the eight clicked views in its own fields, so that unbind can later
 * null every target field, detach every listener, and refuse to run a second time.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.jaltero.widgets.ProgressView;

public class SupplierOrderDetailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind. unbind uses null here as the sign that
   * bindings are already cleared.
   */
  private SupplierOrderDetailFragment target;

  /**
   * These eight fields mirror the views that get click listeners. They exist so unbind can detach
   * each listener, including the attach-info item, which has no field on the target.
   */
  private View revokeOrderBtnView;
  private View modifyOrderBtnView;
  private View abandonOrderBtnView;
  private View auditListView;
  private View logBtnView;
  private View itemCommentView;
  private View totalPriceLayoutView;
  private View attachInfoView;

  @UiThread
  public SupplierOrderDetailFragment_ViewBinding(final SupplierOrderDetailFragment target,
      View source) {
    // Stored before any lookup. If a lookup throws partway, the target may be left with some
    // fields set and others still at their old values.
    this.target = target;

    // Reused as a scratch variable for each clickable view, so the same instance can go to the
    // target field, the binding field and setOnClickListener.
    View view;
    // findRequiredViewAsType throws when the id is absent from source or the view is not of the
    // given class. The quoted description only feeds that exception's message.
    target.mCustomerName = Utils.findRequiredViewAsType(source, R.id.customer_name, "field 'mCustomerName'", TextView.class);
    target.mOrderStatus = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'mOrderStatus'", TextView.class);
    target.mProductContainer = Utils.findRequiredViewAsType(source, R.id.product_container, "field 'mProductContainer'", LinearLayout.class);
    target.mTotalTaxMoneyText = Utils.findRequiredViewAsType(source, R.id.total_tax_money, "field 'mTotalTaxMoneyText'", TextView.class);
    target.mOldTotalTaxMoneyText = Utils.findRequiredViewAsType(source, R.id.old_total_tax_money, "field 'mOldTotalTaxMoneyText'", TextView.class);
    target.mCurrencyType1 = Utils.findRequiredViewAsType(source, R.id.currency_type1, "field 'mCurrencyType1'", TextView.class);
    target.mLocalTotalTaxMoneyText = Utils.findRequiredViewAsType(source, R.id.local_total_tax_money, "field 'mLocalTotalTaxMoneyText'", TextView.class);
    // The untyped lookup returns a plain View, so only View-level calls can be made on these flag
    // and layout fields without a cast.
    target.mSpecialPriceFlag = Utils.findRequiredView(source, R.id.special_price_flag, "field 'mSpecialPriceFlag'");
    target.mTotalPriceText = Utils.findRequiredViewAsType(source, R.id.should_pay_price, "field 'mTotalPriceText'", TextView.class);
    target.mOldTotalPriceText = Utils.findRequiredViewAsType(source, R.id.old_should_price, "field 'mOldTotalPriceText'", TextView.class);
    target.mCurrencyType2 = Utils.findRequiredViewAsType(source, R.id.currency_type2, "field 'mCurrencyType2'", TextView.class);
    target.mLocalTotalPriceText = Utils.findRequiredViewAsType(source, R.id.local_should_price, "field 'mLocalTotalPriceText'", TextView.class);
    target.mReturnFlag = Utils.findRequiredView(source, R.id.return_flag, "field 'mReturnFlag'");
    target.mDeliveryPriceText = Utils.findRequiredViewAsType(source, R.id.delivery_price, "field 'mDeliveryPriceText'", TextView.class);
    target.mOldDeliveryPriceText = Utils.findRequiredViewAsType(source, R.id.old_delivery_price, "field 'mOldDeliveryPriceText'", TextView.class);
    target.mCurrencyType3 = Utils.findRequiredViewAsType(source, R.id.currency_type3, "field 'mCurrencyType3'", TextView.class);
    target.mLocalDeliveryPriceText = Utils.findRequiredViewAsType(source, R.id.local_delivery_price, "field 'mLocalDeliveryPriceText'", TextView.class);
    target.mUnpaidPriceText = Utils.findRequiredViewAsType(source, R.id.unpaid_price, "field 'mUnpaidPriceText'", TextView.class);
    target.mOldUnpaidPriceText = Utils.findRequiredViewAsType(source, R.id.old_unpaid_price, "field 'mOldUnpaidPriceText'", TextView.class);
    target.mCurrencyType4 = Utils.findRequiredViewAsType(source, R.id.currency_type4, "field 'mCurrencyType4'", TextView.class);
    target.mLocalUnpaidPriceText = Utils.findRequiredViewAsType(source, R.id.local_unpaid_price, "field 'mLocalUnpaidPriceText'", TextView.class);
    target.mCurrencyType5 = Utils.findRequiredViewAsType(source, R.id.currency_type5, "field 'mCurrencyType5'", TextView.class);
    target.mTotalNoTaxPriceText = Utils.findRequiredViewAsType(source, R.id.total_no_tax_price, "field 'mTotalNoTaxPriceText'", TextView.class);
    target.mOldTotalNoTaxPriceText = Utils.findRequiredViewAsType(source, R.id.old_total_no_tax_price, "field 'mOldTotalNoTaxPriceText'", TextView.class);
    target.mLocalTotalNoTaxPriceText = Utils.findRequiredViewAsType(source, R.id.local_total_no_tax_price, "field 'mLocalTotalNoTaxPriceText'", TextView.class);
    // These layout containers are bound as plain Views alongside the text fields above them, which
    // lets the fragment show or hide a whole row through the container.
    target.mTotalNoTaxLayout = Utils.findRequiredView(source, R.id.total_no_tax_layout, "field 'mTotalNoTaxLayout'");
    target.mLocalTotalTaxMoneyLayout = Utils.findRequiredView(source, R.id.local_total_tax_money_layout, "field 'mLocalTotalTaxMoneyLayout'");
    target.mLocalPriceLayout = Utils.findRequiredView(source, R.id.local_should_price_layout, "field 'mLocalPriceLayout'");
    target.mLocalTotalNoTaxPriceLayout = Utils.findRequiredView(source, R.id.local_total_no_tax_price_layout, "field 'mLocalTotalNoTaxPriceLayout'");
    target.mLocalDeliveryPriceLayout = Utils.findRequiredView(source, R.id.local_delivery_price_layout, "field 'mLocalDeliveryPriceLayout'");
    target.mLocalUnpaidPriceLayout = Utils.findRequiredView(source, R.id.local_unpaid_price_layout, "field 'mLocalUnpaidPriceLayout'");
    target.mContact = Utils.findRequiredViewAsType(source, R.id.contact, "field 'mContact'", TextView.class);
    target.mItemContact = Utils.findRequiredView(source, R.id.item_contact, "field 'mItemContact'");
    target.mComment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'mComment'", TextView.class);
    target.mDeadLine = Utils.findRequiredViewAsType(source, R.id.dead_line, "field 'mDeadLine'", TextView.class);
    target.mItemDeadLine = Utils.findRequiredView(source, R.id.item_dead_line, "field 'mItemDeadLine'");
    target.mItemNeedDeadLine = Utils.findRequiredView(source, R.id.item_need_dead_line, "field 'mItemNeedDeadLine'");
    target.mNeedDeadLine = Utils.findRequiredViewAsType(source, R.id.need_dead_line, "field 'mNeedDeadLine'", TextView.class);
    target.mReceive = Utils.findRequiredViewAsType(source, R.id.receive, "field 'mReceive'", TextView.class);
    target.mReceiveContact = Utils.findRequiredViewAsType(source, R.id.receive_contact, "field 'mReceiveContact'", TextView.class);
    target.mInvoiceLabel = Utils.findRequiredViewAsType(source, R.id.invoice_label, "field 'mInvoiceLabel'", TextView.class);
    // Here the description names both the field and the handler, so a missing revoke button
    // reports both in its failure message.
    view = Utils.findRequiredView(source, R.id.revoke_order_btn, "field 'mRevokeOrderBtn' and method 'onRevokeOrderClick'");
    target.mRevokeOrderBtn = view;
    revokeOrderBtnView = view;
    // DebouncingOnClickListener lets one click through and then ignores further clicks until the
    // main thread re-enables them. This keeps a fast double tap from calling the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view p0 is not passed on. The handler takes no arguments and works out
        // everything from the fragment's own state.
        target.onRevokeOrderClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_order_btn, "field 'mModifyOrderBtn' and method 'onModifyOrder'");
    target.mModifyOrderBtn = view;
    modifyOrderBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Follows the same pattern as revoke: the view is stored on the target and in
        // modifyOrderBtnView, then given a debounced listener that calls onModifyOrder.
        target.onModifyOrder();
      }
    });
    view = Utils.findRequiredView(source, R.id.abandon_order_btn, "field 'mAbandonOrderBtn' and method 'onAbandonOrder'");
    target.mAbandonOrderBtn = view;
    abandonOrderBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onAbandonOrder runs on the main thread, because Android delivers click callbacks there.
        target.onAbandonOrder();
      }
    });
    // This id comes from the com.jaltero.procedure R class rather than com.jaltero.newcorepro.R,
    // so the progress view has to exist under that id in the inflated layout.
    target.mProgress = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.layout_progress, "field 'mProgress'", ProgressView.class);
    target.mCommentArrow = Utils.findRequiredViewAsType(source, R.id.arrow1, "field 'mCommentArrow'", ImageView.class);
    target.mCustomerView = Utils.findRequiredView(source, R.id.customer_view, "field 'mCustomerView'");
    target.mFromLabel = Utils.findRequiredViewAsType(source, R.id.from_label, "field 'mFromLabel'", TextView.class);
    target.mAuditArrow = Utils.findRequiredViewAsType(source, R.id.audit_arrow, "field 'mAuditArrow'", ImageView.class);
    // The audit list row is bound as a plain View, while its arrow above is bound as an ImageView.
    // Only the row receives clicks.
    view = Utils.findRequiredView(source, R.id.audit_list, "field 'mAuditList' and method 'onAuditListClick'");
    target.mAuditList = view;
    auditListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAuditListClick();
      }
    });
    // The field is named mLogBtn but the id is see_log_btn. The description string uses the field
    // name, so an error message will not match the id text.
    view = Utils.findRequiredView(source, R.id.see_log_btn, "field 'mLogBtn' and method 'onSeeLogClick'");
    target.mLogBtn = view;
    logBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeLogClick();
      }
    });
    // Tapping the whole comment item calls onCommentClick; the mComment text inside it has no
    // listener of its own.
    view = Utils.findRequiredView(source, R.id.item_comment, "field 'mItemComment' and method 'onCommentClick'");
    target.mItemComment = view;
    itemCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentClick();
      }
    });
    // The total price layout is clickable as a whole. Its text children bound earlier receive no
    // separate listeners.
    view = Utils.findRequiredView(source, R.id.total_price_layout, "field 'mTotalPriceLayout' and method 'onTotalPriceClick'");
    target.mTotalPriceLayout = view;
    totalPriceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTotalPriceClick();
      }
    });
    // arrowView is the only target field here without the m prefix, and both unbind and the
    // fragment must use that exact name.
    target.arrowView = Utils.findRequiredView(source, R.id.arrow, "field 'arrowView'");
    target.mPayConditionTextView = Utils.findRequiredViewAsType(source, R.id.pay_condition_text_view, "field 'mPayConditionTextView'", TextView.class);
    target.mItemCustomerOrderNumber = Utils.findRequiredView(source, R.id.item_customer_order_number, "field 'mItemCustomerOrderNumber'");
    target.mCustomerOrderNumberText = Utils.findRequiredViewAsType(source, R.id.customer_order_number, "field 'mCustomerOrderNumberText'", TextView.class);
    target.mRejectFlag = Utils.findRequiredView(source, R.id.reject_flag, "field 'mRejectFlag'");
    // The description mentions only the method, because nothing is written to the target.
    // attachInfoView is the single reference the binding keeps for this view.
    view = Utils.findRequiredView(source, R.id.item_attach_info, "method 'onAttachInfoClick'");
    attachInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures the final target parameter, so the view holds a path
        // back to the fragment until its listener is removed in unbind.
        target.onAttachInfoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and this.target is cleared first. As a result, a second call
    // fails at the null check instead of nulling fields again.
    SupplierOrderDetailFragment target = this.target;
    // Throws on every call after the first, so callers must unbind exactly once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each of the 58 target fields assigned in the constructor is set back to null here. A field
    // added to the constructor also needs a line here, or the fragment keeps holding that view.
    target.mCustomerName = null;
    target.mOrderStatus = null;
    target.mProductContainer = null;
    target.mTotalTaxMoneyText = null;
    target.mOldTotalTaxMoneyText = null;
    target.mCurrencyType1 = null;
    target.mLocalTotalTaxMoneyText = null;
    target.mSpecialPriceFlag = null;
    target.mTotalPriceText = null;
    target.mOldTotalPriceText = null;
    target.mCurrencyType2 = null;
    target.mLocalTotalPriceText = null;
    target.mReturnFlag = null;
    target.mDeliveryPriceText = null;
    target.mOldDeliveryPriceText = null;
    target.mCurrencyType3 = null;
    target.mLocalDeliveryPriceText = null;
    target.mUnpaidPriceText = null;
    target.mOldUnpaidPriceText = null;
    target.mCurrencyType4 = null;
    target.mLocalUnpaidPriceText = null;
    target.mCurrencyType5 = null;
    target.mTotalNoTaxPriceText = null;
    target.mOldTotalNoTaxPriceText = null;
    target.mLocalTotalNoTaxPriceText = null;
    target.mTotalNoTaxLayout = null;
    target.mLocalTotalTaxMoneyLayout = null;
    target.mLocalPriceLayout = null;
    target.mLocalTotalNoTaxPriceLayout = null;
    target.mLocalDeliveryPriceLayout = null;
    target.mLocalUnpaidPriceLayout = null;
    target.mContact = null;
    target.mItemContact = null;
    target.mComment = null;
    target.mDeadLine = null;
    target.mItemDeadLine = null;
    target.mItemNeedDeadLine = null;
    target.mNeedDeadLine = null;
    target.mReceive = null;
    target.mReceiveContact = null;
    target.mInvoiceLabel = null;
    // These three button fields are cleared on the target, but their listeners stay attached until
    // the binding-side references are handled below.
    target.mRevokeOrderBtn = null;
    target.mModifyOrderBtn = null;
    target.mAbandonOrderBtn = null;
    target.mProgress = null;
    target.mCommentArrow = null;
    target.mCustomerView = null;
    target.mFromLabel = null;
    target.mAuditArrow = null;
    target.mAuditList = null;
    target.mLogBtn = null;
    target.mItemComment = null;
    target.mTotalPriceLayout = null;
    target.arrowView = null;
    target.mPayConditionTextView = null;
    target.mItemCustomerOrderNumber = null;
    target.mCustomerOrderNumberText = null;
    // mRejectFlag is the last target field. From here on only the binding's own view references
    // remain.
    target.mRejectFlag = null;

    // Clearing each listener drops the anonymous object that captured the target, which breaks the
    // path from these views back to the fragment.
    revokeOrderBtnView.setOnClickListener(null);
    revokeOrderBtnView = null;
    modifyOrderBtnView.setOnClickListener(null);
    modifyOrderBtnView = null;
    abandonOrderBtnView.setOnClickListener(null);
    abandonOrderBtnView = null;
    // Each binding field is used just before being nulled, so it must still be non-null here. That
    // holds because the constructor sets all eight before returning.
    auditListView.setOnClickListener(null);
    auditListView = null;
    logBtnView.setOnClickListener(null);
    logBtnView = null;
    itemCommentView.setOnClickListener(null);
    itemCommentView = null;
    totalPriceLayoutView.setOnClickListener(null);
    totalPriceLayoutView = null;
    // The attach-info view is reachable only through this field, which makes this line the only
    // place its listener can be removed.
    attachInfoView.setOnClickListener(null);
    attachInfoView = null;
  }
}
