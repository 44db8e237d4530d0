/*
 * Shows one order's detail screen, lets the user revoke, abandon or edit the order, and opens its
 * comments, attachments, log and audit list. Loading is chained: onActivityCreated starts
 * loadSystemConfig, whose success stores mSystemConfig and calls loadData. loadData stores
 * mDetail, appends synthetic completion and receipt-confirmation nodes to the process node list,
 * forwards the detail to an optional host Handler and calls initUI, which ends in initProduct.
 * initProduct rebuilds the product rows and computes every total. The revoke and abandon flows go
 * through dialogs and OrderDetailWorker callbacks; a successful revoke reloads through refresh,
 * while abandon re-renders in place. mDetail, mSystemConfig, mHasTax and mRequestDisposable are
 * shared across these steps, so views may only be rendered after both loads have succeeded.
 */
package com.jaltero.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaltero.AppConstants;
import com.jaltero.activity.AbsBaseFragment;
import com.jaltero.modules.order.ModifyOrderActivity;
import com.jaltero.activity.customer.ShowAttachInfoActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.AuthUser;
import com.jaltero.bean.DeliveryRecordV1;
import com.jaltero.bean.ExtraPrice;
import com.jaltero.bean.OrderDetailProductV1;
import com.jaltero.bean.OrderDetailV1;
import com.jaltero.bean.SystemConfig;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.helper.HelperKt;
import com.jaltero.helper.MultiCurrencyHelper;
import com.jaltero.ncbase.systemconfig.SystemConfigHelper;
import com.jaltero.modules.order.OperationLogActivity;
import com.jaltero.modules.order.entities.Node;
import com.jaltero.modules.order.entities.OrderProcessAuditParam;
import com.jaltero.modules.order.workers.OrderDetailWorker;
import com.jaltero.ncbase.utils.FormatUtilKt;
import com.jaltero.util.DPUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.ExtraPriceItem;
import com.jaltero.widgets.ProgressDialog;
import com.jaltero.widgets.ProgressView;
import com.squareup.picasso.Picasso;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SupplierOrderDetailFragment extends AbsBaseFragment {
    @BindView(com.jaltero.newcorepro.R.id.customer_view)
    View mCustomerView;
    @BindView(com.jaltero.newcorepro.R.id.customer_name)
    TextView mCustomerName;
    @BindView(com.jaltero.newcorepro.R.id.contact)
    TextView mContact;
    @BindView(com.jaltero.newcorepro.R.id.audit_arrow)
    ImageView mAuditArrow;
    /**
     * initUI sets the text and colour from the order status. The status labels and colours differ
     * for users whose paid type is 0 and for all other users.
     */
    @BindView(com.jaltero.newcorepro.R.id.order_status)
    TextView mOrderStatus;
    /**
     * Hidden in onActivityCreated when the user's client type is 1. initUI also hides it for users
     * whose paid type is 0.
     */
    @BindView(com.jaltero.newcorepro.R.id.item_customer_name)
    View mItemContact;
    @BindView(com.jaltero.newcorepro.R.id.recipient)
    TextView mReceive;
    @BindView(com.jaltero.newcorepro.R.id.recipient_contact)
    TextView mReceiveContact;
    @BindView(com.jaltero.newcorepro.R.id.dead_line)
    TextView mDeadLine;
    @BindView(com.jaltero.newcorepro.R.id.need_dead_line)
    TextView mNeedDeadLine;
    @BindView(com.jaltero.newcorepro.R.id.pay_condition)
    TextView mPayConditionTextView;
    @BindView(com.jaltero.newcorepro.R.id.from_label)
    TextView mFromLabel;
    @BindView(com.jaltero.newcorepro.R.id.invoice_label)
    TextView mInvoiceLabel;
    /**
     * Shown only when the detail's reject status is 1.
     */
    @BindView(com.jaltero.newcorepro.R.id.reject_flag)
    View mRejectFlag;
    @BindView(com.jaltero.newcorepro.R.id.return_flag)
    View mReturnFlag;
    /**
     * Hidden once the order status is above 0. At that point the comment row is also disabled, so
     * new comments can only be opened while the status is 0.
     */
    @BindView(com.jaltero.newcorepro.R.id.arrow1)
    ImageView mCommentArrow;
    @BindView(com.jaltero.newcorepro.R.id.item_comment)
    View mItemComment;
    @BindView(com.jaltero.newcorepro.R.id.comment)
    TextView mComment;
    @BindView(com.jaltero.newcorepro.R.id.audit_list)
    View mAuditList;
    /**
     * Hidden by initProduct when no product has a positive tax rate. Without tax there is no
     * no-tax breakdown to expand.
     */
    @BindView(com.jaltero.newcorepro.R.id.arrow)
    View arrowView;

    /**
     * initProduct clears this container and refills it on every render. Each product row is
     * followed by a 1dp divider, and then each extra-price row is added, also followed by a
     * divider.
     */
    @BindView(com.jaltero.newcorepro.R.id.product_container)
    LinearLayout mProductContainer;
    /**
     * The current order totals sit in the fields from here down. Each "old" field next to them
     * holds the undiscounted or pre-special-price figure, shown struck through only when a special
     * price or a discount applies.
     */
    @BindView(com.jaltero.newcorepro.R.id.total_no_tax_price)
    TextView mTotalNoTaxPriceText;
    @BindView(com.jaltero.newcorepro.R.id.should_pay_price)
    TextView mTotalPriceText;
    @BindView(com.jaltero.newcorepro.R.id.old_total_no_tax_price)
    TextView mOldTotalNoTaxPriceText;
    @BindView(com.jaltero.newcorepro.R.id.old_should_price)
    TextView mOldTotalPriceText;
    @BindView(com.jaltero.newcorepro.R.id.special_price_flag)
    View mSpecialPriceFlag;
    @BindView(com.jaltero.newcorepro.R.id.total_tax_money)
    TextView mTotalTaxMoneyText;
    @BindView(com.jaltero.newcorepro.R.id.unpaid_price)
    TextView mUnpaidPriceText;
    @BindView(com.jaltero.newcorepro.R.id.delivery_price)
    TextView mDeliveryPriceText;
    @BindView(com.jaltero.newcorepro.R.id.old_total_tax_money)
    TextView mOldTotalTaxMoneyText;
    @BindView(com.jaltero.newcorepro.R.id.old_unpaid_price)
    TextView mOldUnpaidPriceText;
    @BindView(com.jaltero.newcorepro.R.id.old_delivery_price)
    TextView mOldDeliveryPriceText;
    /**
     * These layouts hold the same totals converted to the base currency. They are hidden unless
     * multi-currency is enabled in the system config and the order's currency differs from
     * AppConstants.CURRENCY_TYPE_CNY.
     */
    @BindView(com.jaltero.newcorepro.R.id.local_total_tax_money_layout)
    View mLocalTotalTaxMoneyLayout;
    @BindView(com.jaltero.newcorepro.R.id.local_should_price_layout)
    View mLocalPriceLayout;
    @BindView(com.jaltero.newcorepro.R.id.local_total_no_tax_price_layout)
    View mLocalTotalNoTaxPriceLayout;
    @BindView(com.jaltero.newcorepro.R.id.local_unpaid_price_layout)
    View mLocalUnpaidPriceLayout;
    @BindView(com.jaltero.newcorepro.R.id.local_delivery_price_layout)
    View mLocalDeliveryPriceLayout;
    /**
     * When multi-currency is enabled, all five labels receive the English description of the
     * order's currency. When it is disabled, they are hidden.
     */
    @BindView(com.jaltero.newcorepro.R.id.currency_type1)
    TextView mCurrencyType1;
    @BindView(com.jaltero.newcorepro.R.id.currency_type2)
    TextView mCurrencyType2;
    @BindView(com.jaltero.newcorepro.R.id.currency_type3)
    TextView mCurrencyType3;
    @BindView(com.jaltero.newcorepro.R.id.currency_type4)
    TextView mCurrencyType4;
    @BindView(com.jaltero.newcorepro.R.id.currency_type5)
    TextView mCurrencyType5;
    @BindView(com.jaltero.newcorepro.R.id.local_should_price)
    TextView mLocalTotalPriceText;
    @BindView(com.jaltero.newcorepro.R.id.local_total_no_tax_price)
    TextView mLocalTotalNoTaxPriceText;
    @BindView(com.jaltero.newcorepro.R.id.local_unpaid_price)
    TextView mLocalUnpaidPriceText;
    @BindView(com.jaltero.newcorepro.R.id.local_delivery_price)
    TextView mLocalDeliveryPriceText;
    @BindView(com.jaltero.newcorepro.R.id.local_total_tax_money)
    TextView mLocalTotalTaxMoneyText;
    /**
     * initUI controls the visibility of this button. It is never shown for status 0 or for any
     * status above 5.
     */
    @BindView(com.jaltero.newcorepro.R.id.revoke_order_btn)
    View mRevokeOrderBtn;
    @BindView(com.jaltero.newcorepro.R.id.item_customer_order_number)
    View mItemCustomerOrderNumber;
    @BindView(com.jaltero.newcorepro.R.id.customer_order_number)
    TextView mCustomerOrderNumberText;

    /**
     * For paid type 0, abandon and modify appear only while the status is 0 and the order was not
     * created with createClient 1. For other users, abandon appears while the status is below 5.
     */
    @BindView(com.jaltero.newcorepro.R.id.abandon_order_btn)
    View mAbandonOrderBtn;
    @BindView(com.jaltero.newcorepro.R.id.modify_order_btn)
    View mModifyOrderBtn;
    @BindView(com.jaltero.newcorepro.R.id.see_log_btn)
    View mLogBtn;

    @BindView(com.jaltero.newcorepro.R.id.item_need_deadline)
    View mItemNeedDeadLine;
    @BindView(com.jaltero.newcorepro.R.id.item_deadline)
    View mItemDeadLine;

    /**
     * mTotalNoTaxLayout is the expandable no-tax breakdown, and onTotalPriceClick toggles it.
     * mTotalPriceLayout's selected state records whether the breakdown is currently open.
     */
    @BindView(com.jaltero.newcorepro.R.id.total_no_tax_layout)
    View mTotalNoTaxLayout;
    @BindView(com.jaltero.newcorepro.R.id.total_price_layout)
    View mTotalPriceLayout;

    /**
     * This view shows a load failure with a retry action. Both loadSystemConfig and loadData call
     * mProgress.failed with a listener that shows the progress again and repeats the same request.
     */
    @BindView(com.jaltero.procedure.R.id.layout_progress)
    ProgressView mProgress;


    /**
     * These request codes are matched in onActivityResult. COMMENT_REQUEST and
     * EDIT_PRODUCT_REQUEST reload the order when the result is OK. MODIFY_ADDRESS_REQUEST only
     * rewrites the recipient texts from the returned extras.
     */
    private static final int MODIFY_ADDRESS_REQUEST = 1;
    private static final int COMMENT_REQUEST = 2;
    private static final int EDIT_PRODUCT_REQUEST = 3;
    /**
     * Read from the "orderId" argument and defaults to 0 when absent. It is sent with the detail,
     * delivery-record, abandon, comment and log requests.
     */
    private Long mOrderId;
    /**
     * Read from the "createClient" argument. Together with the user's paid type it decides the
     * origin label and whether paid-type-0 users may abandon or modify the order.
     */
    private int mCreateClient = 0;
    private AuthUser mUser;
    /**
     * Stays null until the first detail load succeeds. Each successful load replaces it, and every
     * click handler and render step dereferences it without a check.
     */
    private OrderDetailV1 mDetail;
    /**
     * Sent with every revoke request. Only the revoke dialogs change it.
     */
    private boolean mRevokeFinanceRetainRecords = false;

    /**
     * This Handler is optional and is set through setMessageHandler. It receives
     * GET_MSG_DETAIL_DATA carrying mDetail after each successful load and after a successful
     * abandon.
     */
    private Handler mMessageHandler;
    /**
     * Holds only the most recently stored subscription, because every request that records one
     * overwrites it. onDestroyView disposes only this one. The abandon check's onSubscribe leaves
     * it unchanged.
     */
    private Disposable mRequestDisposable;
    /**
     * initProduct sets this to true when any product has a positive tax rate. ProductView.setData
     * and onTotalPriceClick both read it to decide whether the no-tax and tax breakdowns may be
     * shown.
     */
    private boolean mHasTax = false;
    private Unbinder unbinder;
    /**
     * Created in onActivityCreated. It performs abandon and the three kinds of revoke, and reports
     * each result through a Function2 callback of success flag and message.
     */
    private OrderDetailWorker mWorker;
    private Long mContactId;

    /**
     * Stays null until loadSystemConfig succeeds. loadData's success handler, checkMultiCurrency,
     * initProduct and ProductView.setData all read it, which is why the detail load is only
     * started from the config load's success.
     */
    private SystemConfig mSystemConfig;

    private MultiCurrencyHelper mCurrencyHelper;


    /**
     * Sets no arguments. The caller must supply them before the fragment reaches
     * onActivityCreated, which reads getArguments() without a null check.
     */
    public static SupplierOrderDetailFragment newInstance() {
        return new SupplierOrderDetailFragment();
    }


    /**
     * Toggles the no-tax breakdown under the total price. If the order has no taxed product, every
     * click collapses it. For example, with mHasTax true and the layout not selected, the first
     * click opens the breakdown and marks it selected, and the second click closes it.
     */
    @OnClick(com.jaltero.newcorepro.R.id.total_price_layout)
    void onTotalPriceClick() {
        if (mTotalPriceLayout.isSelected() || !mHasTax) {
            mTotalNoTaxLayout.setVisibility(View.GONE);
            mTotalPriceLayout.setSelected(false);
        } else {
            mTotalNoTaxLayout.setVisibility(View.VISIBLE);
            mTotalPriceLayout.setSelected(true);
        }
    }

    /**
     * Chooses between a revoke that first checks delivery records and a plain confirmation. The
     * checked path runs only when the status is at most 2, a completed node precedes the first
     * pending node, that previous node enables out-inventory, and the node before it does not. For
     * example, with nodes A done, B done and C pending, the first pending index is 2, so B is the
     * previous node and A supplies enableFinanceAuditBack. If A's flag is 0 and B's is 1, delivery
     * records are fetched.
     */
    @OnClick(com.jaltero.newcorepro.R.id.revoke_order_btn)
    void onRevokeOrderClick() {
        String revoke;
        int enableFinanceAuditBack = 0;
        if (mDetail.getOrderStatus() <= 2
                && findPreOrderNode() != null) {
            Node preOrderNode = findPreOrderNode();
            List<Node> nodes = mDetail.getOrderProcess().getNodes();
            // Finds the first pending node, meaning status 0, and reads the out-inventory flag two
            // places before it. When that index is 0 or 1, no such node exists and the flag stays
            // 0.
            if (nodes.size() >= 2) {
                for (int i = 0; i < nodes.size(); i++) {
                    if (nodes.get(i).getStatus() == 0) {
                        if (i > 1) {
                            enableFinanceAuditBack = nodes.get(i - 2).getEnableOutInventory();
                        }
                        break;
                    }
                }
            }
            // With a zero flag on the earlier node and a one on the previous node, the revoke may
            // affect stock already sent out. The delivery records decide whether the user must
            // choose how to treat them.
            if (enableFinanceAuditBack == 0 && preOrderNode.getEnableOutInventory() == 1) {
                ProgressDialog.Companion.show(getContext());
                ApiManager.INSTANCE.getApiService(getActivity())
                        .orderDeliveryRecord(mOrderId)
                        .compose(RxSchedulers.INSTANCE.io_main())
                        .subscribe(new ResultObserver<DeliveryRecordV1>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                // Stored so that onDestroyView can dispose this request if the
                                // view is torn down while it is running.
                                mRequestDisposable = d;

                            }

                            @Override
                            protected void onSuccess(DeliveryRecordV1 result) {
                                ProgressDialog.Companion.dismiss();
                                // Shows the dialog with the retain/abandon choice only when at
                                // least one delivery record exists. A null result, a null list or
                                // an empty list falls through to the plain confirmation below.
                                if (result != null
                                        && result.getDeliveryRecords() != null
                                        && result.getDeliveryRecords().size() > 0) {
                                    final View view = LayoutInflater.from(getContext()).inflate(com.jaltero.newcorepro.R.layout.revoke_finance_order_view, null);
                                    TextView title = (TextView) view.findViewById(com.minovia.materials.R.id.textView41);
                                    title.setText(getRevokeTitle(findPreOrderNode()));
                                    RadioGroup group = (RadioGroup) view.findViewById(com.jaltero.newcorepro.R.id.selectGroup);
                                    // Checking R.id.retainRecords sets mRevokeFinanceRetainRecords
                                    // to false, and R.id.abandonRecords sets it to true.
                                    // revokeCommitOrder sends exactly this value. If the user
                                    // confirms without touching the group, the field follows
                                    // the group's initial check.
                                    mRevokeFinanceRetainRecords = group.getCheckedRadioButtonId() == com.jaltero.newcorepro.R.id.abandonRecords;
                                    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                            if (checkedId == com.jaltero.newcorepro.R.id.retainRecords) {
                                                mRevokeFinanceRetainRecords = false;
                                            } else if (checkedId == com.jaltero.newcorepro.R.id.abandonRecords) {
                                                mRevokeFinanceRetainRecords = true;
                                            }
                                        }
                                    });
                                    // Confirming sends the revoke with whichever radio choice is
                                    // current when the user taps the button. Cancelling leaves the
                                    // order untouched, but mRevokeFinanceRetainRecords keeps the
                                    // value the group last set.
                                    new AlertDialog.Builder(getContext())
                                            .setView(view)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    statusRevoke(mDetail.getOrderStatus());
                                                }
                                            }).setNegativeButton("取消", null).show();
                                } else {
                                    // With no delivery records there is nothing to keep or
                                    // abandon, so the flag is reset to false before revoking. This
                                    // stops an earlier dialog's choice from being sent.
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getRevokeTitle(findPreOrderNode()))
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mRevokeFinanceRetainRecords = false;
                                                    statusRevoke(mDetail.getOrderStatus());
                                                }
                                            }).setNegativeButton("取消", null).show();
                                }
                            }

                            // A failed record lookup dismisses the progress dialog and shows the
                            // server message. No revoke is attempted.
                            @Override
                            protected void onFailed(int code, String msg) {
                                ProgressDialog.Companion.dismiss();
                                ToastUtil.show(getActivity(), msg);
                            }
                        });
                // The dialogs above appear asynchronously after the lookup. Returning here stops
                // the generic confirmation below from also being shown straight away.
                return;
            }
        }

        // This path always sends mRevokeFinanceRetainRecords as false.
        revoke = getRevokeTitle(findPreOrderNode());

        // Covers status above 2, orders without a previous node, and out-inventory flags that do
        // not call for the delivery-record check. The prompt text comes from getRevokeTitle.
        new AlertDialog.Builder(getContext())
                .setMessage(revoke)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mRevokeFinanceRetainRecords = false;
                        statusRevoke(mDetail.getOrderStatus());
                    }
                }).setNegativeButton("取消", null).show();

    }

    /**
     * Runs in three steps. The server first checks whether the order may be abandoned, then the
     * user confirms, then mWorker.abandonOrder performs the abandon. A failed check only shows the
     * returned message, and no dialog appears.
     */
    @OnClick(com.jaltero.newcorepro.R.id.abandon_order_btn)
    void onAbandonOrder() {
        ProgressDialog.Companion.show(getContext());

        ApiManager.INSTANCE.getApiService(getContext())
                .checkAbadonOrder(mOrderId)
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<Object>() {
                    @Override
                    protected void onSuccess(@Nullable Object data) {
                        ProgressDialog.Companion.dismiss();
                        new AlertDialog.Builder(getActivity())
                                .setMessage("确认废弃当前订单么？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showProgressDialog();
                                        // The callback may arrive after the view is destroyed.
                                        // ButterKnife's unbind nulls the bound fields, so a null
                                        // mCustomerName means the views are gone, and the callback
                                        // returns before touching any of them.
                                        mWorker.abandonOrder(mOrderId, new Function2<Boolean, String, Unit>() {
                                            @Override
                                            public Unit invoke(Boolean aBoolean, String str) {
                                                hideProgressDialog();
                                                if (mCustomerName == null) {
                                                    return null;
                                                }
                                                if (aBoolean) {
                                                    hideProgressDialog();
                                                    ToastUtil.show(getActivity(), "已废弃当前订单");
                                                    // Marks the local copy as status 6 instead of
                                                    // reloading, then tells the host and re-renders.
                                                    // initUI then greys the status, totals and invoice
                                                    // label, and hides the revoke and abandon buttons
                                                    // for that status.
                                                    mDetail.setOrderStatus(6);
                                                    if (mMessageHandler != null) {
                                                        Message.obtain(mMessageHandler, SupplierOrderDetailActivity.GET_MSG_DETAIL_DATA, mDetail).sendToTarget();
                                                    }
                                                    initUI();
                                                } else {
                                                    ToastUtil.show(getActivity(), str);
                                                }

                                                return null;
                                            }
                                        });
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }

                    // The disposable is not stored, so this check request is not disposed when the
                    // view is destroyed.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    protected void onFailed(int code, @NotNull String msg) {
                        ProgressDialog.Companion.dismiss();
                        ToastUtil.show(getContext(), msg);
                    }
                });


    }

    /**
     * Passes a snapshot of the current detail to the edit screen and reloads when it returns
     * RESULT_OK. Products and extra prices are cast to ArrayList, so these lists must be ArrayList
     * instances at runtime or the cast throws ClassCastException.
     */
    @OnClick(com.jaltero.newcorepro.R.id.item_modify_order)
    void onModifyOrder() {
        Intent intent = new Intent(getActivity(), ModifyOrderActivity.class);
        intent.putParcelableArrayListExtra("products", (ArrayList<? extends Parcelable>) mDetail.getProducts());
        intent.putExtra("orderId", mOrderId);
        intent.putExtra("invoiceType", mDetail.getInvoice().getInvoiceType());
        intent.putParcelableArrayListExtra("extraPrices", (ArrayList<? extends Parcelable>) mDetail.getExtraPrice());
        intent.putExtra("customerId", mDetail.getCustomerId());
        intent.putExtra("customerName", mDetail.getCustomerName());
        intent.putExtra("saleStaffName", mDetail.getSalesStaffName());
        intent.putExtra("orderStatus", mDetail.getOrderStatus());
        intent.putExtra("customerOrderNumber", mDetail.getCustomerOrderNumber());
        // The special price is added only when the order has one, so the edit screen sees no
        // special-price extras for ordinary orders.
        if (mDetail.getHasSpecialPrice() == 1) {
            intent.putExtra("specialPrice", mDetail.getSpecialPrice().doubleValue());
            intent.putExtra("hasSpecialPrice", true);
        }
        // The currency object is passed only when multi-currency is enabled. mSystemConfig must
        // already be loaded at this point.
        if (mSystemConfig.getMulti_currency() == 1) {
            intent.putExtra("currency", mCurrencyHelper.getMultiCurrency(mDetail.getCurrency()));
        }
        intent.putExtra("hasMoreDeadLine", mDetail.getHasMoreDeadLine());
        intent.putExtra("payCondition", mDetail.getPayCondition());
        intent.putExtra("deadLine", mDetail.getDeadLine());
        intent.putExtra("customerRequestDeadline", mDetail.getCustomerRequestDeadLine());
        intent.putExtra("orderAddressInfo", mDetail.getCustomerAddressInfo());
        intent.putExtra("orderProcessBean", mDetail.getOrderProcess());
        intent.putExtra("hasOneApproved", mDetail.getHasOneApproved());
        // Converts OrderDetailV1 into OrderDetailEntity by serialising it to JSON with Gson and
        // parsing the JSON back. Only fields whose JSON names match survive, and entity fields
        // with no counterpart keep their defaults.
        intent.putExtra("orderDetail", (Parcelable) new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(mDetail), com.jaltero.modules.order.entities.OrderDetailEntity.class));

        startActivityForResult(intent, EDIT_PRODUCT_REQUEST);
    }


    /**
     * Opens the comment list with type 1 and reloads the whole detail on RESULT_OK. The comment
     * row is disabled once the status is above 0, so this handler runs only for status-0 orders.
     */
    @OnClick(com.jaltero.newcorepro.R.id.item_comment)
    void onCommentClick() {
        Intent intent = new Intent(getActivity(), OrderCommentActivity.class);
        intent.putParcelableArrayListExtra("orderComment", (ArrayList<? extends Parcelable>) mDetail.getComment());
        intent.putExtra("orderId", mOrderId);
        intent.putExtra("type", 1);

        startActivityForResult(intent, COMMENT_REQUEST);
    }

    @OnClick(com.jaltero.newcorepro.R.id.item_attach_info)
    void onAttachInfoClick() {
        Intent intent = new Intent(getActivity(), ShowAttachInfoActivity.class);
        intent.putParcelableArrayListExtra("attachFiles", (ArrayList<? extends Parcelable>) mDetail.getAttachFiles());
        startActivity(intent);
    }

    /**
     * Opens the operation log for this order with type 1. initUI hides the button for paid-type-0
     * users.
     */
    @OnClick(com.jaltero.newcorepro.R.id.see_log_btn)
    void onSeeLogClick() {
        startActivity(OperationLogActivity.Companion.newIntent(getActivity(), mOrderId, 1));
    }

    /**
     * Passes the node list that loadData extended, so the audit screen also receives the synthetic
     * completion and receipt nodes. The row is disabled for paid-type-0 users.
     */
    @OnClick(com.jaltero.newcorepro.R.id.audit_list)
    void onAuditListClick() {
        Intent intent = new Intent(getActivity(), OrderAuditListActivity.class);
        intent.putExtra("title", mDetail.getOrderNumber());
        intent.putExtra("orderProcess", mDetail.getOrderProcess());
        intent.putExtra("orderStatus", mDetail.getOrderStatus());
        intent.putExtra("auditNodeInfo", mDetail.getAuditNodeInfo());
        startActivity(intent);
    }


    /**
     * The revoke dialogs call this with the status read at confirm time. All the work happens in
     * revokeCommitOrder.
     */
    private void statusRevoke(int orderStatus) {
        revokeCommitOrder(orderStatus);
    }

    /**
     * Picks the confirmation question. Status 4, or status 5 without receipt audit, asks about the
     * completion step, and status 5 with receipt audit asks about receipt confirmation. Any other
     * status names the previous node. If no previous node exists, the result is an empty string
     * and the dialog shows no message.
     */
    private String getRevokeTitle(Node preOrderNode) {
        String revoke = "";
        if (mDetail.getOrderStatus() == 4
                || (mDetail.getOrderStatus() == 5 && mDetail.getEnableReceiptAudit() != 1)) {
            revoke = "是否撤销【完成订单】的操作？";
        } else if (mDetail.getOrderStatus() == 5 && mDetail.getEnableReceiptAudit() == 1) {
            revoke = "是否撤销【收货确认】的操作？";
        } else if (preOrderNode != null) {
            revoke = "是否撤销【" + preOrderNode.getName() + "】的操作？";
        }
        return revoke;
    }

    /**
     * Returns the node just before the first pending node, or null when the first node is pending
     * or no node is pending. For example, statuses 1, 1, 0, 0 give the node at index 1. The method
     * reads mDetail.getOrderProcess() without a null check and recomputes the answer on each call.
     */
    @Nullable
    private Node findPreOrderNode() {
        List<Node> nodes = mDetail.getOrderProcess().getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getStatus() == 0) {
                if (i > 0) {
                    return nodes.get(i - 1);
                }
                break;
            }
        }
        return null;
    }

    /**
     * Returns the first node with status 0, or null when every node is done. Because loadData
     * appends the synthetic nodes, an order that is complete but not yet receipt-confirmed reports
     * the receipt node here.
     */
    @Nullable
    private Node findCurrentNode() {
        List<Node> nodes = mDetail.getOrderProcess().getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getStatus() == 0) {
                return nodes.get(i);
            }
        }
        return null;
    }

    /**
     * Binds the views right after inflating and keeps the Unbinder, so onDestroyView can release
     * the bindings. Data loading does not start here but in onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.jaltero.newcorepro.R.layout.supplier_fragment_order_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    /**
     * Disposes the latest request before unbinding, so a late response on that request cannot
     * reach the callbacks that write to views. Other requests, such as the abandon check, are not
     * disposed here.
     */
    @Override
    public void onDestroyView() {
        if (mRequestDisposable != null) {
            mRequestDisposable.dispose();
        }
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Reads the arguments and the signed-in user, then starts loadSystemConfig, which in turn
     * loads the detail. The need-deadline row gets a first visibility from the config helper here,
     * and initUI later adjusts it per order.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOrderId = getArguments().getLong("orderId", 0);
        mCreateClient = getArguments().getInt("createClient", 0);
        mUser = AuthUserHelper.getAuthUser(getActivity());
        mCurrencyHelper = MultiCurrencyHelper.getInstance(getActivity());
        if (mUser.getClient_type() == 1) {
            mItemContact.setVisibility(View.GONE);
        }
        mWorker = new OrderDetailWorker(getContext());
        loadSystemConfig();
        if (SystemConfigHelper.INSTANCE.getInputCustomerRequestDeadLine()) {
            mItemNeedDeadLine.setVisibility(View.VISIBLE);
        } else {
            mItemNeedDeadLine.setVisibility(View.GONE);
        }
    }

    /**
     * Only the address result reads extras from data. On RESULT_OK that intent is used without a
     * null check. The comment and edit results ignore data and reload the order from the server,
     * showing a progress dialog until the load finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MODIFY_ADDRESS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String address = data.getStringExtra("address");
                String contact = data.getStringExtra("contact");
                mReceive.setText(address);
                mReceiveContact.setText(contact);
            }
        } else if (requestCode == COMMENT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                showProgressDialog();
                loadData();
            }
        } else if (requestCode == EDIT_PRODUCT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                showProgressDialog();
                loadData();
            }
        }
    }

    /**
     * True only when multi-currency is enabled and the order's currency differs from
     * AppConstants.CURRENCY_TYPE_CNY. With multi-currency off, loadData forces the currency to 1,
     * and this still returns false.
     */
    private boolean checkMultiCurrency() {
        if (mSystemConfig.getMulti_currency() == 1) {
            if (mDetail.getCurrency() != AppConstants.CURRENCY_TYPE_CNY) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Public entry for reloading, used by revokeCallback and by hosts. It assumes mSystemConfig is
     * already loaded, because loadData's success handler reads it.
     */
    public void refresh() {
        loadData();
    }

    /**
     * First step of the load chain. On success it stores the config and loads the detail. On
     * failure it shows a retry that repeats only this step, and the detail load then follows from
     * that retry's success.
     */
    private void loadSystemConfig() {
        ApiManager.INSTANCE.getApiService(getActivity())
                .systemConfig()
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<SystemConfig>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mRequestDisposable = d;
                    }

                    @Override
                    protected void onSuccess(SystemConfig result) {
                        mSystemConfig = result;
                        loadData();
                    }

                    @Override
                    protected void onFailed(int code, String msg) {
                        mProgress.failed(msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mProgress.show();
                                loadSystemConfig();
                            }
                        });
                    }
                });
    }

    /**
     * Fetches the detail and, on success, hides both progress indicators, normalises the currency,
     * notifies the host, extends the node list and renders.
     */
    private void loadData() {
        ApiManager.INSTANCE.getApiService(getActivity())
                .orderDetail(mOrderId)
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<OrderDetailV1>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mRequestDisposable = d;
                    }

                    @Override
                    protected void onSuccess(OrderDetailV1 result) {
                        mProgress.hide();
                        hideProgressDialog();
                        mDetail = result;
                        // With multi-currency disabled, the order's currency code is overwritten
                        // with 1. Later currency formatting then always uses that single code.
                        if (mSystemConfig.getMulti_currency() == 0) {
                            mDetail.setCurrency(1);
                        }
                        if (mMessageHandler != null) {
                            Message.obtain(mMessageHandler, SupplierOrderDetailActivity.GET_MSG_DETAIL_DATA, mDetail).sendToTarget();
                        }
                        // Adds the order's end steps to the process so the node helpers can treat
                        // them like any other step. The completion node is done when the status is
                        // at least 4, and the receipt node is added only with receipt audit and is
                        // done when the status is at least 5. For example, at status 4 with
                        // receipt audit, completion is done and receipt becomes the current node.
                        // An empty node list gets neither node.
                        if (mDetail.getOrderProcess() != null) {
                            List<Node> nodeList = mDetail.getOrderProcess().getNodes();
                            if (nodeList.size() > 0) {
                                Node lastNode = nodeList.get(nodeList.size() - 1);
                                int status = 0;
                                if (mDetail.getOrderStatus() >= 4) {
                                    status = 1;
                                }
                                // The synthetic nodes copy the print, MRP, out-inventory and
                                // invoice flags from the last real node, so checks that read these
                                // flags from neighbouring nodes behave as that node would.
                                Node node = new Node(0L, "完成订单", 0L, 0L, 0, lastNode.getEnablePrint(),
                                        lastNode.getEnableAddMrp(), lastNode.getEnableOutInventory(),
                                        status, null, lastNode.getEnableInvoice());
                                nodeList.add(node);
                                if (mDetail.getEnableReceiptAudit() == 1) {
                                    int confirmReceiveStatus = 0;
                                    if (mDetail.getOrderStatus() >= 5) {
                                        confirmReceiveStatus = 1;
                                    }
                                    Node confirmReceiveNode = new Node(0L, "收货确认", 0L, 0L, 0, lastNode.getEnablePrint(),
                                            lastNode.getEnableAddMrp(), lastNode.getEnableOutInventory(),
                                            confirmReceiveStatus, null, lastNode.getEnableInvoice());
                                    nodeList.add(confirmReceiveNode);
                                }
                            }
                        }

                        initUI();
                    }

                    // Shows the failure with a retry that repeats only the detail load, then
                    // clears the progress dialog and shows the message as a toast.
                    @Override
                    protected void onFailed(int code, String msg) {
                        mProgress.failed(msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mProgress.show();
                                loadData();
                            }
                        });
                        hideProgressDialog();
                        ToastUtil.show(getActivity(), msg);
                    }
                });
    }

    /**
     * Builds the revoke request from the previous node's id, using 0 when none exists, the
     * constant 2 and mRevokeFinanceRetainRecords. Status 4 goes to orderAuditFinish. Status 5 goes
     * to orderConfirmReceiveRevoke when receipt audit is on, and to orderAuditFinish otherwise.
     * Every other status goes to processAudit.
     */
    private void revokeCommitOrder(int orderStatus) {
        Long prevNodeId = 0L;
        if (findPreOrderNode() != null) {
            prevNodeId = findPreOrderNode().getId();
        }
        OrderProcessAuditParam param = new OrderProcessAuditParam(mDetail.getOrderId(),
                prevNodeId,
                2,
                mRevokeFinanceRetainRecords,
                "");
        ProgressDialog.Companion.show(getContext());
        if (orderStatus == 4) {
            mWorker.orderAuditFinish(param, revokeCallback);
        } else if (orderStatus == 5) {
            if (mDetail.getEnableReceiptAudit() == 1) {
                mWorker.orderConfirmReceiveRevoke(param, revokeCallback);
            } else {
                mWorker.orderAuditFinish(param, revokeCallback);
            }
        } else {
            mWorker.processAudit(param, revokeCallback);
        }
    }

    /**
     * Shared by all three revoke calls. A null or false success shows the returned message. On
     * success it shows a confirmation toast and reloads the whole detail, so the buttons and node
     * states are recomputed from the server.
     */
    Function2<Boolean, String, Unit> revokeCallback = new Function2<Boolean, String, Unit>() {
        @Override
        public Unit invoke(Boolean success, String msg) {
            ProgressDialog.Companion.dismiss();
            if (success == null || !success) {
                ToastUtil.show(getContext(), msg);
            } else {
                ToastUtil.show(getContext(), "撤销成功");
                refresh();
            }
            return null;
        }
    };

    /**
     * Returns the English description of the order's currency. It needs mCurrencyHelper and
     * mDetail to be set.
     */
    private String getCurrencyTypeStr() {
        return mCurrencyHelper.getMultiCurrency(mDetail.getCurrency()).getEngDesc();
    }

    /**
     * Recomputes all totals from the product list and the extra prices. The old accumulators
     * always sum the undiscounted gross amounts. The special accumulators serve orders with a
     * special price, and the plain ones sum discounted or undiscounted product amounts. The base
     * accumulators repeat the sums in the base currency, but only when checkMultiCurrency is true.
     * Each product's tax money is its gross amount times rate/100, divided by rate/100 plus one,
     * and rounded half-up to 2 decimals before being added.
     */
    private void initProduct() {
        BigDecimal baseOldTotalPrice = BigDecimal.valueOf(0);
        BigDecimal baseTotalPrice = BigDecimal.valueOf(0);
        BigDecimal baseOldTotalTaxMoney = BigDecimal.valueOf(0);
        BigDecimal baseTotalTaxMoney = BigDecimal.valueOf(0);
        BigDecimal baseOldTotalNoTaxPrice = BigDecimal.valueOf(0);
        BigDecimal baseTotalNoTaxPrice = BigDecimal.valueOf(0);
        BigDecimal oldTotalPrice = BigDecimal.valueOf(0), totalPrice = BigDecimal.valueOf(0), oldTotalTaxMoney = BigDecimal.valueOf(0), specialTotalTaxMoney = BigDecimal.valueOf(0), totalTaxMoney = BigDecimal.valueOf(0), oldTotalNoTaxPrice = BigDecimal.valueOf(0), specialTotalNoTaxPrice = BigDecimal.valueOf(0), totalNoTaxPrice = BigDecimal.valueOf(0)
                , deliveryPrice = mDetail.getRealPrice();
        BigDecimal baseOldDeliveryPrice = BigDecimal.valueOf(0);
        baseOldDeliveryPrice = mDetail.getBaseCurrencyRealPrice();

        if (mDetail.isHasReturn()) {
            mReturnFlag.setVisibility(View.VISIBLE);
        } else {
            mReturnFlag.setVisibility(View.GONE);
        }

        // Scans for a taxed product before any row is built, because ProductView.setData reads
        // mHasTax while rendering each row.
        for (OrderDetailProductV1 detailProduct : mDetail.getProducts()) {
            if (detailProduct.getTaxRate() > 0) {
                mHasTax = true;
                break;
            }
        }
        // Clearing first keeps repeated renders, such as after a reload or an abandon, from
        // stacking duplicate rows.
        mProductContainer.removeAllViews();
        boolean hasDiscount = false;
        for (OrderDetailProductV1 detailProduct : mDetail.getProducts()) {
            ProductView productView = new ProductView(getActivity());
            productView.setData(mDetail.getHasMoreDeadLine() == 1, detailProduct);

            // Every product adds its undiscounted gross to the old total whatever pricing applies.
            // This is the value shown struck through when a special price or discount exists.
            oldTotalPrice = detailProduct.getTotalTaxPrice().add(oldTotalPrice);
            if (detailProduct.getTaxRate() > 0) {
                oldTotalTaxMoney =
                        BigDecimal.valueOf(detailProduct.getTotalTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / ((detailProduct.getTaxRate()) / 100 + 1)).setScale(2, BigDecimal.ROUND_HALF_UP).add(oldTotalTaxMoney);
            }
            if (mHasTax) {
                oldTotalNoTaxPrice = detailProduct.getTotalNoTaxPrice().add(oldTotalNoTaxPrice);
            }
            if (checkMultiCurrency()) {
                baseOldTotalPrice = detailProduct.getBaseCurrencyTotalTaxPrice().add(baseOldTotalPrice);
                if (detailProduct.getTaxRate() > 0) {
                    baseOldTotalTaxMoney =
                            BigDecimal.valueOf(detailProduct.getBaseCurrencyTotalTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / ((detailProduct.getTaxRate()) / 100 + 1)).setScale(2, BigDecimal.ROUND_HALF_UP).add(baseOldTotalTaxMoney);
                }
                if (mHasTax) {
                    baseOldTotalNoTaxPrice = detailProduct.getBaseCurrencyTotalNoTaxPrice().add(baseOldTotalNoTaxPrice);
                }
            }
            // An order-level special price takes precedence over product discounts. A discount of
            // 0 or more counts as a discount, and a negative one means none, which matches
            // ProductView leaving the rate text empty. The special branch does not add to
            // totalPrice, because the order's special price is displayed directly instead.
            if (mDetail.getHasSpecialPrice() == 1) {
                if (detailProduct.getTaxRate() > 0) {
                    specialTotalTaxMoney =
                            BigDecimal.valueOf(detailProduct.getTotalSpecialTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / ((detailProduct.getTaxRate()) / 100 + 1)).setScale(2, BigDecimal.ROUND_HALF_UP).add(specialTotalTaxMoney);
                }
                if (mHasTax) {
                    specialTotalNoTaxPrice = detailProduct.getTotalSpecialNoTaxPrice().add(specialTotalNoTaxPrice);
                }

                if (checkMultiCurrency()) {
                    baseTotalPrice = detailProduct.getBaseCurrencyTotalSpecialTaxPrice().add(baseTotalPrice);
                    if (detailProduct.getTaxRate() > 0) {
                        baseTotalTaxMoney =
                                BigDecimal.valueOf(detailProduct.getBaseCurrencyTotalSpecialTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / ((detailProduct.getTaxRate()) / 100 + 1)).setScale(2, BigDecimal.ROUND_HALF_UP).add(baseTotalTaxMoney);
                    }
                    if (mHasTax) {
                        baseTotalNoTaxPrice = detailProduct.getBaseCurrencyTotalSpecialNoTaxPrice().add(baseTotalNoTaxPrice);
                    }
                }

            } else if (detailProduct.getDiscount().doubleValue() >= 0) {
                totalPrice = detailProduct.getTotalDiscountTaxPrice().add(totalPrice);
                hasDiscount = true;
                if (detailProduct.getTaxRate() > 0) {
                    totalTaxMoney =
                            BigDecimal.valueOf(detailProduct.getTotalDiscountTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / ((detailProduct.getTaxRate()) / 100 + 1)).setScale(2, BigDecimal.ROUND_HALF_UP).add(totalTaxMoney);
                }
                if (mHasTax) {
                    totalNoTaxPrice = detailProduct.getTotalDiscountNoTaxPrice().add(totalNoTaxPrice);
                }

                if (checkMultiCurrency()) {
                    baseTotalPrice = detailProduct.getBaseCurrencyTotalDiscountTaxPrice().add(baseTotalPrice);
                    if (detailProduct.getTaxRate() > 0) {
                        baseTotalTaxMoney =
                                BigDecimal.valueOf(detailProduct.getBaseCurrencyTotalDiscountTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / ((detailProduct.getTaxRate()) / 100 + 1)).setScale(2, BigDecimal.ROUND_HALF_UP).add(baseTotalTaxMoney);
                    }
                    if (mHasTax) {
                        baseTotalNoTaxPrice = detailProduct.getBaseCurrencyTotalDiscountNoTaxPrice().add(baseTotalNoTaxPrice);
                    }
                }

            } else {
                totalPrice = detailProduct.getTotalTaxPrice().add(totalPrice);
                if (detailProduct.getTaxRate() > 0) {
                    totalTaxMoney =
                            BigDecimal.valueOf(detailProduct.getTotalTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / ((detailProduct.getTaxRate()) / 100 + 1)).setScale(2, BigDecimal.ROUND_HALF_UP).add(totalTaxMoney);
                }
                if (mHasTax) {
                    totalNoTaxPrice = detailProduct.getTotalNoTaxPrice().add(totalNoTaxPrice);
                }

                if (checkMultiCurrency()) {
                    baseTotalPrice = detailProduct.getBaseCurrencyTotalTaxPrice().add(baseTotalPrice);
                    if (detailProduct.getTaxRate() > 0) {
                        baseTotalTaxMoney =
                                BigDecimal.valueOf(detailProduct.getBaseCurrencyTotalTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / ((detailProduct.getTaxRate()) / 100 + 1)).setScale(2, BigDecimal.ROUND_HALF_UP).add(baseTotalTaxMoney);
                    }
                    if (mHasTax) {
                        baseTotalNoTaxPrice = detailProduct.getBaseCurrencyTotalNoTaxPrice().add(baseTotalNoTaxPrice);
                    }
                }

            }

            // Each product row is followed by a grey divider 1dp high, converted to pixels for the
            // current screen density.
            mProductContainer.addView(productView);
            View divider = new View(getActivity());
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPUtil.dpToPx(1, getActivity())));
            divider.setBackgroundResource(com.jaltero.ncui.R.color.button_grey);
            mProductContainer.addView(divider);
        }
        // Extra prices are added to both the old and the current totals and to every no-tax total,
        // because the code splits no tax out of them. A null price counts as 0, and a price of -1
        // shows a placeholder and adds nothing.
        if (mDetail.getExtraPrice() != null && mDetail.getExtraPrice().size() > 0) {
            for (ExtraPrice extraPrice : mDetail.getExtraPrice()) {
                ExtraPriceItem extraPriceItem = new ExtraPriceItem(getActivity());
                extraPriceItem.itemText.setText(extraPrice.getName());
                BigDecimal price = extraPrice.getPrice() != null ? extraPrice.getPrice() : BigDecimal.valueOf(0);
                if (price.doubleValue() == -1) {
                    extraPriceItem.itemPrice.setText("￥--");
                } else {
                    // For non-CNY multi-currency orders, the row is formatted in the order's
                    // currency, and each extra's base-currency price is added to the base
                    // accumulators.
                    if (checkMultiCurrency()) {
                        extraPriceItem.itemPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), price));
                        baseOldTotalPrice = baseOldTotalPrice.add(extraPrice.getBaseCurrencyPrice());
                        baseTotalPrice = baseTotalPrice.add(extraPrice.getBaseCurrencyPrice());
                        if (mHasTax) {
                            baseOldTotalNoTaxPrice = baseOldTotalNoTaxPrice.add(extraPrice.getBaseCurrencyPrice());
                        }
                        baseTotalNoTaxPrice = baseTotalNoTaxPrice.add(extraPrice.getBaseCurrencyPrice());
                    } else {
                        extraPriceItem.itemPrice.setText(DataFormatUtil.formatMoney(price));
                    }
                    oldTotalPrice = oldTotalPrice.add(price);
                    totalPrice = totalPrice.add(price);
                    if (mHasTax) {
                        oldTotalNoTaxPrice = oldTotalNoTaxPrice.add(price);
                    }
                    specialTotalNoTaxPrice = specialTotalNoTaxPrice.add(price);
                    totalNoTaxPrice = totalNoTaxPrice.add(price);
                }
                mProductContainer.addView(extraPriceItem);
                View dividerExtra = new View(getActivity());
                dividerExtra.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPUtil.dpToPx(1, getActivity())));
                dividerExtra.setBackgroundResource(com.jaltero.ncui.R.color.button_grey);
                mProductContainer.addView(dividerExtra);
            }
        }
        // Without taxed products, the no-tax breakdown and its expand arrow are hidden.
        // onTotalPriceClick then keeps the breakdown collapsed.
        if (!mHasTax) {
            mTotalNoTaxLayout.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        }
        // Picks the total display. A special price shows struck-through old figures next to the
        // special ones, or placeholders when the special price is -1. A negative old total shows
        // placeholders. A discount shows struck-through old figures next to the discounted ones.
        // Otherwise only the plain figures appear. For example, a product at 100 discounted to 90
        // shows 100 struck through and 90 as the total.
        mSpecialPriceFlag.setVisibility(View.GONE);
        if (mDetail.getHasSpecialPrice() == 1) {
            mSpecialPriceFlag.setVisibility(View.VISIBLE);
            mOldTotalTaxMoneyText.setVisibility(View.VISIBLE);
            mOldTotalPriceText.setVisibility(View.VISIBLE);
            mOldTotalNoTaxPriceText.setVisibility(View.VISIBLE);
            mOldTotalTaxMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mOldTotalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mOldTotalNoTaxPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            if (mDetail.getSpecialPrice().doubleValue() == -1) {
                mOldTotalTaxMoneyText.setText("￥--");
                mOldTotalPriceText.setText("￥--");
                mOldTotalNoTaxPriceText.setText("￥--");
                mOldDeliveryPriceText.setText("￥--");
                mOldUnpaidPriceText.setText("￥--");
                mTotalTaxMoneyText.setText("￥--");
                mTotalPriceText.setText("￥--");
                mTotalNoTaxPriceText.setText("￥--");
                mDeliveryPriceText.setText("￥--");
                mUnpaidPriceText.setText("￥--");
            } else {
                if (checkMultiCurrency()) {
                    mLocalTotalTaxMoneyText.setText(DataFormatUtil.formatMoney(baseTotalTaxMoney));
                    mLocalTotalPriceText.setText(DataFormatUtil.formatMoney(baseTotalPrice));
                    mLocalTotalNoTaxPriceText.setText(DataFormatUtil.formatMoney(baseTotalNoTaxPrice));
                }
                mTotalTaxMoneyText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), specialTotalTaxMoney));
                // The order's own special price is shown as the total rather than a per-product
                // sum. The special tax and no-tax figures are still summed from the products.
                mTotalPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), mDetail.getSpecialPrice()));
                mTotalNoTaxPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), specialTotalNoTaxPrice));
                mOldTotalTaxMoneyText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), oldTotalTaxMoney));
                mOldTotalPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), oldTotalPrice));
                mOldTotalNoTaxPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), oldTotalNoTaxPrice));
            }
        } else if (oldTotalPrice.doubleValue() < 0) {
            mOldTotalTaxMoneyText.setText("￥--");
            mOldTotalPriceText.setText("￥--");
            mOldTotalNoTaxPriceText.setText("￥--");
            mOldDeliveryPriceText.setText("￥--");
            mOldUnpaidPriceText.setText("￥--");
            mTotalTaxMoneyText.setText("￥--");
            mTotalPriceText.setText("￥--");
            mTotalNoTaxPriceText.setText("￥--");
            mDeliveryPriceText.setText("￥--");
            mUnpaidPriceText.setText("￥--");
        } else if (hasDiscount) {
            mOldTotalTaxMoneyText.setVisibility(View.VISIBLE);
            mOldTotalPriceText.setVisibility(View.VISIBLE);
            mOldTotalNoTaxPriceText.setVisibility(View.VISIBLE);
            mOldTotalTaxMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mOldTotalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mOldTotalNoTaxPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            if (checkMultiCurrency()) {
                mLocalTotalTaxMoneyText.setText(DataFormatUtil.formatMoney(baseTotalTaxMoney));
                mLocalTotalPriceText.setText(DataFormatUtil.formatMoney(baseTotalPrice));
                mLocalTotalNoTaxPriceText.setText(DataFormatUtil.formatMoney(baseTotalNoTaxPrice));
            }
            mTotalTaxMoneyText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), totalTaxMoney));
            mTotalPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), totalPrice));
            mTotalNoTaxPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), totalNoTaxPrice));
            mOldTotalTaxMoneyText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), oldTotalTaxMoney));
            mOldTotalPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), oldTotalPrice));
            mOldTotalNoTaxPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), oldTotalNoTaxPrice));
        } else {
            mOldTotalTaxMoneyText.setVisibility(View.GONE);
            mOldTotalPriceText.setVisibility(View.GONE);
            mOldTotalNoTaxPriceText.setVisibility(View.GONE);
            if (checkMultiCurrency()) {
                mLocalTotalTaxMoneyText.setText(DataFormatUtil.formatMoney(baseOldTotalTaxMoney));
                mLocalTotalPriceText.setText(DataFormatUtil.formatMoney(baseOldTotalPrice));
                mLocalTotalNoTaxPriceText.setText(DataFormatUtil.formatMoney(baseOldTotalNoTaxPrice));
            }
            mTotalTaxMoneyText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), oldTotalTaxMoney));
            mTotalPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), oldTotalPrice));
            mTotalNoTaxPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), oldTotalNoTaxPrice));
        }
        // Unpaid equals the real price minus the paid price. For example, 500 real and 200 paid
        // shows 300. The base-currency pair below uses the same subtraction with the base-currency
        // amounts.
        mDeliveryPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), deliveryPrice));
        mUnpaidPriceText.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), deliveryPrice.subtract(mDetail.getPaidPrice())));
        if (checkMultiCurrency()) {
            mLocalDeliveryPriceText.setText(DataFormatUtil.formatMoney(baseOldDeliveryPrice));
            mLocalUnpaidPriceText.setText(DataFormatUtil.formatMoney(baseOldDeliveryPrice.subtract(mDetail.getBaseCurrencyPaidPrice())));
        }

        // The currency labels follow the system config, not checkMultiCurrency. A CNY order under
        // multi-currency still gets labels, but its base-currency rows are hidden because they
        // would repeat the same figures.
        if (mSystemConfig.getMulti_currency() == 1) {
            String currencyType = mCurrencyHelper.getMultiCurrency(mDetail.getCurrency()).getEngDesc();
            mCurrencyType1.setText(currencyType);
            mCurrencyType2.setText(currencyType);
            mCurrencyType3.setText(currencyType);
            mCurrencyType4.setText(currencyType);
            mCurrencyType5.setText(currencyType);
            if (mDetail.getCurrency() == AppConstants.CURRENCY_TYPE_CNY) {
                mLocalTotalTaxMoneyLayout.setVisibility(View.GONE);
                mLocalPriceLayout.setVisibility(View.GONE);
                mLocalTotalNoTaxPriceLayout.setVisibility(View.GONE);
                mLocalDeliveryPriceLayout.setVisibility(View.GONE);
                mLocalUnpaidPriceLayout.setVisibility(View.GONE);
            }
        } else {
            mCurrencyType1.setVisibility(View.GONE);
            mCurrencyType2.setVisibility(View.GONE);
            mCurrencyType3.setVisibility(View.GONE);
            mCurrencyType4.setVisibility(View.GONE);
            mCurrencyType5.setVisibility(View.GONE);
            mLocalTotalTaxMoneyLayout.setVisibility(View.GONE);
            mLocalPriceLayout.setVisibility(View.GONE);
            mLocalTotalNoTaxPriceLayout.setVisibility(View.GONE);
            mLocalDeliveryPriceLayout.setVisibility(View.GONE);
            mLocalUnpaidPriceLayout.setVisibility(View.GONE);
        }

    }

    /**
     * May be set at any time, and null is allowed. Only loads and abandons that finish after it is
     * set reach the new handler.
     */
    public void setMessageHandler(Handler messageHandler) {
        mMessageHandler = messageHandler;
    }

    /**
     * Renders the order fields in a fixed sequence and ends with initProduct, so it must run only
     * after mDetail and mSystemConfig are set. It assumes the invoice is non-null. For users whose
     * paid type is not 0, it also assumes a non-null order process.
     */
    private void initUI() {
        // An order with several deadlines shows them per product, so the order-level deadline rows
        // are hidden. Otherwise the order deadline is shown, along with the customer-requested one
        // if the config asks for it.
        if (mDetail.getHasMoreDeadLine() == 1) {
            mItemDeadLine.setVisibility(View.GONE);
            if (SystemConfigHelper.INSTANCE.getInputCustomerRequestDeadLine()) {
                mItemNeedDeadLine.setVisibility(View.GONE);
            }
        } else {
            mItemDeadLine.setVisibility(View.VISIBLE);
            mDeadLine.setText(mDetail.getDeadLine());
            if (SystemConfigHelper.INSTANCE.getInputCustomerRequestDeadLine()) {
                mItemNeedDeadLine.setVisibility(View.VISIBLE);
                mNeedDeadLine.setText(mDetail.getCustomerRequestDeadLine());
            }
        }
        // The origin label appears only for paid type 0 with createClient 1, or paid type 1 with
        // createClient 2. Every other combination hides it.
        if (mUser.getPaid_type() == 0 && mCreateClient == 1) {
            mFromLabel.setVisibility(View.VISIBLE);
            mFromLabel.setText("供应商下单");
        } else if (mUser.getPaid_type() == 1 && mCreateClient == 2) {
            mFromLabel.setVisibility(View.VISIBLE);
            mFromLabel.setText("客户下单");
        } else {
            mFromLabel.setVisibility(View.GONE);
        }

        // Invoice types other than the three listed constants leave the label's text and
        // background as they were.
        switch (mDetail.getInvoice().getInvoiceType()) {
            case AppConstants.NO_INVOICE:
                mInvoiceLabel.setText("不开发票");
                mInvoiceLabel.setBackgroundResource(com.jaltero.newcorepro.R.drawable.main_grey);
                break;
            case AppConstants.NORMAL_INVOICE:
            case AppConstants.TAX_INVOICE:
                mInvoiceLabel.setText("需开发票");
                mInvoiceLabel.setBackgroundResource(com.jaltero.newcorepro.R.drawable.main_blue);
                break;

        }

        if (mDetail.getRejectStatus() == 1) {
            mRejectFlag.setVisibility(View.VISIBLE);
        } else {
            mRejectFlag.setVisibility(View.GONE);
        }
        if (mDetail.getCustomerAddressInfo() != null) {
            mReceive.setText(mDetail.getCustomerAddressInfo().getAddress());
            mReceiveContact.setText(mDetail.getCustomerAddressInfo().getReceivePeople() + "  " + mDetail.getCustomerAddressInfo().getContact());
        }
        // Shows only the newest comment, taken as the last element of the list. An empty or null
        // list leaves the previous text.
        if (mDetail.getComment() != null && mDetail.getComment().size() > 0) {
            mComment.setText(mDetail.getComment().get(mDetail.getComment().size() - 1).getComment());
        }
        // A missing or empty customer name shows the no-supplier string in red, and a real name
        // shows in the primary text colour.
        if (mDetail.getCustomerName() == null || mDetail.getCustomerName().isEmpty()) {
            mCustomerName.setText(com.jaltero.newcorepro.R.string.purchase_no_supplier);
            mCustomerName.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.inventory.R.color.text_red));
        } else {
            mCustomerName.setText(mDetail.getCustomerName());
            mCustomerName.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.ncui.R.color.primary_text));
        }

        // The revoke button shows for statuses 1 to 5 with two exceptions. It is hidden at status
        // 2 when the extended node list has at most two nodes, for example one real node plus the
        // completion node. It is also hidden when the current node has several staff, approval
        // type 1, and one of them has already approved.
        if (mDetail.getOrderStatus() > 0) {
            mCommentArrow.setVisibility(View.GONE);
            mItemComment.setEnabled(false);
            if (mDetail.getOrderStatus() <= 5) {
                Node currentNode = findCurrentNode();
                if (((mDetail.getOrderStatus() == 2
                        && mDetail.getOrderProcess() != null
                        && mDetail.getOrderProcess().getNodes() != null
                        && mDetail.getOrderProcess().getNodes().size() <= 2))
                        ||
                        (currentNode != null
                                && currentNode.getStaffStatus() != null
                                && currentNode.getStaffStatus().size() > 1
                                && currentNode.getApprovalType() == 1
                                && mDetail.getHasOneApproved() == 1)
                        ) {
                    mRevokeOrderBtn.setVisibility(View.GONE);
                } else {
                    mRevokeOrderBtn.setVisibility(View.VISIBLE);
                }
            } else {
                mRevokeOrderBtn.setVisibility(View.GONE);
            }
        } else {
            mRevokeOrderBtn.setVisibility(View.GONE);
        }

        // Paid-type-0 users get a read-only view. Abandon and modify appear only for unconfirmed
        // orders not created with createClient 1, and the audit list, contact row and log button
        // are disabled or hidden.
        if (mUser.getPaid_type() == 0) {
            if (mCreateClient == 1 || mDetail.getOrderStatus() > 0) {
                mAbandonOrderBtn.setVisibility(View.GONE);
                mModifyOrderBtn.setVisibility(View.GONE);
            } else {
                mAbandonOrderBtn.setVisibility(View.VISIBLE);
                mModifyOrderBtn.setVisibility(View.VISIBLE);
            }


            mAuditArrow.setVisibility(View.GONE);
            mAuditList.setEnabled(false);
            // Statuses 1 to 4 all show the same confirmed label. Status 6 also greys the totals
            // and the invoice label, and any other value leaves the status text unchanged.
            switch (mDetail.getOrderStatus()) {
                case 0:
                    mOrderStatus.setText("未确认");
                    mOrderStatus.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.newcorepro.R.color.pendding_color));
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    mOrderStatus.setText("已确认");
                    mOrderStatus.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.newcorepro.R.color.pendding_color));
                    break;
                case 5:
                    mOrderStatus.setText("已完成");
                    mOrderStatus.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.inventory.R.color.text_green));
                    break;
                case 6:
                    /**
                     * 已作废
                     */
                    mOrderStatus.setText("已作废");
                    int grey = ContextCompat.getColor(getActivity(), com.jaltero.ncui.R.color.secondary_text);
                    mOrderStatus.setTextColor(grey);
                    mTotalTaxMoneyText.setTextColor(grey);
                    mTotalPriceText.setTextColor(grey);
                    mInvoiceLabel.setBackgroundResource(com.jaltero.newcorepro.R.drawable.main_grey);
                    break;
                default:
                    break;
            }
            mItemContact.setVisibility(View.GONE);
            mLogBtn.setVisibility(View.GONE);
        } else {
            if (mDetail.getEnableReceiptAudit() == 1 && mDetail.getOrderStatus() == 4) {
                mModifyOrderBtn.setVisibility(View.GONE);
            } else {
                mModifyOrderBtn.setVisibility(View.VISIBLE);
            }
            if (mDetail.getOrderStatus() < 5) {
                mAbandonOrderBtn.setVisibility(View.VISIBLE);
            } else {
                mAbandonOrderBtn.setVisibility(View.GONE);
            }

            mContact.setText(mDetail.getSalesStaffName());

            // The status text comes from HelperKt.orderStatusMsg. It receives the node list that
            // loadData already extended with the synthetic end steps.
            mOrderStatus.setText(HelperKt.orderStatusMsg(mDetail.getOrderStatus(),
                    mDetail.getLogisticsStockStatus(), mDetail.getOrderProcess().getNodes()));
            // Colour by status: below 5 uses the pending colour, 6 uses grey and also greys the
            // totals and invoice label, 5 uses green, and any other value uses the primary colour.
            if (mDetail.getOrderStatus() < 5) {
                mOrderStatus.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.newcorepro.R.color.pendding_color));
            } else if (mDetail.getOrderStatus() == 6) {
                int grey = ContextCompat.getColor(getActivity(), com.jaltero.ncui.R.color.secondary_text);
                mOrderStatus.setTextColor(grey);
                mTotalTaxMoneyText.setTextColor(grey);
                mTotalPriceText.setTextColor(grey);
                mInvoiceLabel.setBackgroundResource(com.jaltero.newcorepro.R.drawable.main_grey);
            } else if (mDetail.getOrderStatus() == 5) {
                mOrderStatus.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.inventory.R.color.text_green));
            } else {
                mOrderStatus.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.ncui.R.color.primary));
            }
        }

        // A missing pay condition, or one with a null or empty name, shows the fallback text
        // instead of a blank.
        if (mDetail.getPayCondition() != null) {
            if (mDetail.getPayCondition().getName() == null
                    || mDetail.getPayCondition().getName().isEmpty()) {
                mPayConditionTextView.setText("无");
            } else {
                mPayConditionTextView.setText(mDetail.getPayCondition().getName());
            }

        } else {
            mPayConditionTextView.setText("无");
        }

        // The customer order number row is controlled by the global config helper, not by
        // mSystemConfig.
        if (SystemConfigHelper.INSTANCE.getInputCustomerOrderNumber()) {
            mItemCustomerOrderNumber.setVisibility(View.VISIBLE);
            mCustomerOrderNumberText.setText(mDetail.getCustomerOrderNumber());
        } else {
            mItemCustomerOrderNumber.setVisibility(View.GONE);
        }

        // Runs last so that the product rows and totals are rebuilt on every render, including the
        // in-place re-render after an abandon.
        initProduct();
    }

    /**
     * This is an inner class, so each row reads the fragment's mDetail, mSystemConfig, mHasTax and
     * mCurrencyHelper while rendering. It must be created only from initProduct, after those
     * fields are set.
     */
    class ProductView extends FrameLayout {

        @BindView(com.jaltero.ncui.R.id.image_view)
        ImageView itemImageView;
        @BindView(com.jaltero.newcorepro.R.id.item_total_rate_price)
        View itemTotalRatePrice;
        @BindView(com.jaltero.newcorepro.R.id.ic_updown)
        ImageView itemIcUpdown;
        @BindView(com.jaltero.newcorepro.R.id.dead_line)
        View itemDeadLine;
        @BindView(com.jaltero.newcorepro.R.id.need_dead_line)
        View itemNeedDeadLine;
        @BindView(com.jaltero.newcorepro.R.id.return_flag)
        View itemReturnFlag;
        @BindView(com.jaltero.newcorepro.R.id.item_lock_warehouse)
        View itemLockWarehouse;
        @BindView(com.jaltero.newcorepro.R.id.tv_lock_warehouse_quantity)
        TextView lockWarehouseQuantityText;
        @BindView(com.jaltero.newcorepro.R.id.item_name)
        TextView itemNameText;
        @BindView(com.jaltero.newcorepro.R.id.dead_line_text)
        TextView itemDeadLineText;
        @BindView(com.jaltero.newcorepro.R.id.need_dead_line_text)
        TextView itemNeedDeadLineText;
        @BindView(com.jaltero.newcorepro.R.id.item_number_text)
        TextView itemNumberText;
        @BindView(com.jaltero.newcorepro.R.id.delivery_text)
        TextView itemDeliveryText;
        @BindView(com.jaltero.newcorepro.R.id.old_delivery_text)
        TextView itemOldDeliveryText;
        @BindView(com.jaltero.newcorepro.R.id.remark_text)
        TextView itemRemarkText;
        @BindView(com.jaltero.newcorepro.R.id.currency_type)
        TextView itemCurrencyType;
        @BindView(com.jaltero.newcorepro.R.id.currency1)
        TextView itemCurrency1;
        @BindView(com.jaltero.newcorepro.R.id.currency2)
        TextView itemCurrency2;
        @BindView(com.jaltero.newcorepro.R.id.currency_type1)
        TextView itemCurrencyType1;
        @BindView(com.jaltero.newcorepro.R.id.currency_type2)
        TextView itemCurrencyType2;
        @BindView(com.jaltero.newcorepro.R.id.currency_type3)
        TextView itemCurrencyType3;
        @BindView(com.jaltero.newcorepro.R.id.currency_type4)
        TextView itemCurrencyType4;
        @BindView(com.jaltero.newcorepro.R.id.rate_price)
        TextView itemTaxMoney;
        @BindView(com.jaltero.newcorepro.R.id.old_rate_price)
        TextView itemOldTaxMoney;
        @BindView(com.jaltero.newcorepro.R.id.total_no_rate_price)
        TextView itemTotalNoTaxPrice;
        @BindView(com.jaltero.newcorepro.R.id.old_total_no_rate_price)
        TextView itemOldTotalNoTaxPrice;
        @BindView(com.jaltero.newcorepro.R.id.attributes_text)
        TextView itemAttributesText;
        @BindView(com.jaltero.newcorepro.R.id.total_rate_price)
        TextView itemTotalTaxPrice;
        @BindView(com.jaltero.newcorepro.R.id.old_total_rate_price)
        TextView itemOldTotalTaxPrice;
        @BindView(com.jaltero.newcorepro.R.id.price_label)
        TextView itemPriceLabel;
        @BindView(com.jaltero.newcorepro.R.id.rate2)
        TextView itemRate2;
        @BindView(com.jaltero.newcorepro.R.id.total_no_rate_layout)
        View itemTotalNoTaxLayout;
        @BindView(com.jaltero.newcorepro.R.id.comment_layout)
        View itemCommentLayout;
        @BindView(com.jaltero.newcorepro.R.id.no_tax_layout)
        View itemNoTaxLayout;
        @BindView(com.jaltero.newcorepro.R.id.old_currency1)
        TextView itemOldCurrency1;
        @BindView(com.jaltero.newcorepro.R.id.old_currency2)
        TextView itemOldCurrency2;

        @BindView(com.jaltero.newcorepro.R.id.local_currency1)
        TextView itemLocalCurrency1;
        @BindView(com.jaltero.newcorepro.R.id.local_currency2)
        TextView itemLocalCurrency2;
        @BindView(com.jaltero.newcorepro.R.id.local_rate_price)
        TextView itemLocalTotalTaxPrice;
        @BindView(com.jaltero.newcorepro.R.id.local_rate)
        TextView itemLocalTaxMoney;
        @BindView(com.jaltero.newcorepro.R.id.local_no_rate_price)
        TextView itemLocalTotalNoTaxPrice;
        @BindView(com.jaltero.newcorepro.R.id.local_tax_money_layout)
        View itemLocalTaxMoneyLayout;
        @BindView(com.jaltero.newcorepro.R.id.local_total_tax_price_layout)
        View itemLocalTotalTaxPriceLayout;
        @BindView(com.jaltero.newcorepro.R.id.local_total_no_tax_price_layout)
        View itemLocalTotalNoTaxPriceLayout;

        /**
         * Toggles this row's no-tax breakdown and uses the selected state of the total-price view
         * as the open flag. When the order has no tax, setData hides the toggle icon and disables
         * the breakdown layout.
         */
        @OnClick(com.jaltero.newcorepro.R.id.total_no_rate_image)
        void onTotalRatePriceClick() {
            if (itemTotalRatePrice.isSelected()) {
                itemTotalRatePrice.setSelected(false);
                itemTotalNoTaxLayout.setVisibility(View.GONE);
            } else {
                itemTotalRatePrice.setSelected(true);
                itemTotalNoTaxLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Inflates the product layout into this FrameLayout and binds the fields to itself. The
         * need-deadline row gets its first visibility from the global config, and setData may
         * change it.
         */
        public ProductView(@NonNull Context context) {
            super(context);

            LayoutInflater.from(context).inflate(com.jaltero.newcorepro.R.layout.order_detail_product, this);
            ButterKnife.bind(this, this);

            if (SystemConfigHelper.INSTANCE.getInputCustomerRequestDeadLine()) {
                itemNeedDeadLine.setVisibility(View.VISIBLE);
            } else {
                itemNeedDeadLine.setVisibility(View.GONE);
            }
        }

        /**
         * Renders one product with the same three-way pricing choice as initProduct: order special
         * price, then non-negative discount, then plain price. Unit prices are formatted with 6
         * decimals, and the tax amounts use the same rounded formula as the order totals.
         */
        public void setData(Boolean hasMoreDeadLine, OrderDetailProductV1 detailProduct) {
            if (mSystemConfig.getShow_image_url() == 1) {
                itemImageView.setVisibility(View.VISIBLE);
                if (detailProduct.getImageUrl() != null && !detailProduct.getImageUrl().isEmpty()) {
                    Picasso.with(getActivity()).load(detailProduct.getImageUrl()).placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small).into(itemImageView);
                } else {
                    itemImageView.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small);
                }
            } else {
                itemImageView.setVisibility(View.GONE);
            }
            itemNameText.setText(detailProduct.getCode() + "  " + detailProduct.getName());
            itemAttributesText.setText(AppConstants.formatAttributes(detailProduct.getAttributes()));
            if (!mHasTax) { //单据无税不需要显示含税及不含税的总价和税款视图
                itemNoTaxLayout.setVisibility(View.GONE);
            }
            itemPriceLabel.setText("含税(" + detailProduct.getTaxRate() + "%)单价");
            // A negative discount means none and leaves the discount text empty. For example, a
            // discount of 95 shows "95%".
            if (detailProduct.getDiscount().doubleValue() < 0) {
                itemRate2.setText("");
            } else {
                itemRate2.setText(DataFormatUtil.formatNumber(detailProduct.getDiscount()) + "%");
            }

            if (mDetail.getHasSpecialPrice() == 1) {

                itemOldCurrency1.setVisibility(View.VISIBLE);
                itemOldCurrency2.setVisibility(View.VISIBLE);
                itemOldTotalTaxPrice.setVisibility(View.VISIBLE);
                itemOldTotalNoTaxPrice.setVisibility(View.VISIBLE);
                itemOldTaxMoney.setVisibility(View.VISIBLE);
                itemOldCurrency1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemOldCurrency2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemOldTotalTaxPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemOldTotalNoTaxPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemOldTaxMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // Base-currency figures are shown only for multi-currency orders whose currency is
                // not CNY. Every other case hides all base-currency rows.
                if (checkMultiCurrency()) {
                    if (mDetail.getCurrency() != AppConstants.CURRENCY_TYPE_CNY) {
                        itemLocalCurrency1.setText(DataFormatUtil.formatSpecialMoney(detailProduct.getBaseCurrencySpecialPrice()));
                        itemLocalCurrency2.setText(DataFormatUtil.formatSpecialMoney(detailProduct.getBaseCurrencyNoTaxSpecialPrice()));
                        itemLocalTotalTaxPrice.setText(DataFormatUtil.formatMoney(detailProduct.getBaseCurrencyTotalSpecialTaxPrice()));
                        itemLocalTotalNoTaxPrice.setText(DataFormatUtil.formatMoney(detailProduct.getBaseCurrencyTotalSpecialNoTaxPrice()));
                        double localTaxMoney = detailProduct.getBaseCurrencyTotalSpecialTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / (1 + detailProduct.getTaxRate() / 100);
                        itemLocalTaxMoney.setText(DataFormatUtil.formatMoney(BigDecimal.valueOf(localTaxMoney).setScale(2, BigDecimal.ROUND_HALF_UP)));
                    } else {
                        itemLocalCurrency1.setVisibility(View.GONE);
                        itemLocalCurrency2.setVisibility(View.GONE);
                        itemLocalTotalTaxPriceLayout.setVisibility(View.GONE);
                        itemLocalTotalNoTaxPriceLayout.setVisibility(View.GONE);
                        itemLocalTaxMoneyLayout.setVisibility(View.GONE);
                    }
                } else {
                    itemLocalCurrency1.setVisibility(View.GONE);
                    itemLocalCurrency2.setVisibility(View.GONE);
                    itemLocalTotalTaxPriceLayout.setVisibility(View.GONE);
                    itemLocalTotalNoTaxPriceLayout.setVisibility(View.GONE);
                    itemLocalTaxMoneyLayout.setVisibility(View.GONE);
                }


                itemOldCurrency1.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getPrice(), 6));//原始单价
                itemOldCurrency2.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getNoTaxPrice(), 6));//原始不含税单价
                itemOldTotalTaxPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getTotalTaxPrice()));//原始含税总价
                itemOldTotalNoTaxPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getTotalNoTaxPrice()));//原始不含税总价
                double oldTaxMoney = detailProduct.getTotalTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / (1 + detailProduct.getTaxRate() / 100);
                itemOldTaxMoney.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), BigDecimal.valueOf(oldTaxMoney).setScale(2, BigDecimal.ROUND_HALF_UP)));//原始税额

                itemCurrency1.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getSpecialPrice(), 6));//特价单价
                itemCurrency2.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getNoTaxSpecialPrice(), 6));//特价不含税单价
                itemTotalTaxPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getTotalSpecialTaxPrice()));//特价含税总价
                itemTotalNoTaxPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getTotalSpecialNoTaxPrice()));//特价不含税总价
                double taxMoney = detailProduct.getTotalSpecialTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / (1 + detailProduct.getTaxRate() / 100);
                itemTaxMoney.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), BigDecimal.valueOf(taxMoney).setScale(2, BigDecimal.ROUND_HALF_UP)));//特价税额
            } else if (detailProduct.getDiscount().doubleValue() >= 0) {

                itemOldCurrency1.setVisibility(View.VISIBLE);
                itemOldCurrency2.setVisibility(View.VISIBLE);
                itemOldTotalTaxPrice.setVisibility(View.VISIBLE);
                itemOldTotalNoTaxPrice.setVisibility(View.VISIBLE);
                itemOldTaxMoney.setVisibility(View.VISIBLE);
                itemOldCurrency1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemOldCurrency2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemOldTotalTaxPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemOldTotalNoTaxPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemOldTaxMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                if (checkMultiCurrency()) {
                    if (mDetail.getCurrency() != AppConstants.CURRENCY_TYPE_CNY) {
                        itemLocalCurrency1.setText(DataFormatUtil.formatSpecialMoney(detailProduct.getBaseCurrencyDiscountPrice()));
                        itemLocalCurrency2.setText(DataFormatUtil.formatSpecialMoney(detailProduct.getBaseCurrencyNoTaxDiscountPrice()));
                        itemLocalTotalTaxPrice.setText(DataFormatUtil.formatMoney(detailProduct.getBaseCurrencyTotalDiscountTaxPrice()));
                        itemLocalTotalNoTaxPrice.setText(DataFormatUtil.formatMoney(detailProduct.getBaseCurrencyTotalDiscountNoTaxPrice()));
                        double localTaxMoney = detailProduct.getBaseCurrencyTotalDiscountTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / (1 + detailProduct.getTaxRate() / 100);
                        itemLocalTaxMoney.setText(DataFormatUtil.formatMoney(BigDecimal.valueOf(localTaxMoney).setScale(2, BigDecimal.ROUND_HALF_UP)));
                    } else {
                        itemLocalCurrency1.setVisibility(View.GONE);
                        itemLocalCurrency2.setVisibility(View.GONE);
                        itemLocalTotalTaxPriceLayout.setVisibility(View.GONE);
                        itemLocalTotalNoTaxPriceLayout.setVisibility(View.GONE);
                        itemLocalTaxMoneyLayout.setVisibility(View.GONE);
                    }
                } else {
                    itemLocalCurrency1.setVisibility(View.GONE);
                    itemLocalCurrency2.setVisibility(View.GONE);
                    itemLocalTotalTaxPriceLayout.setVisibility(View.GONE);
                    itemLocalTotalNoTaxPriceLayout.setVisibility(View.GONE);
                    itemLocalTaxMoneyLayout.setVisibility(View.GONE);
                }
                itemOldCurrency1.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getPrice(), 6));
                itemOldCurrency2.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getNoTaxPrice(), 6));
                itemOldTotalTaxPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getTotalTaxPrice()));
                itemOldTotalNoTaxPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getTotalNoTaxPrice()));
                double oldTaxMoney = detailProduct.getTotalTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / (1 + detailProduct.getTaxRate() / 100);
                itemOldTaxMoney.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), BigDecimal.valueOf(oldTaxMoney).setScale(2, BigDecimal.ROUND_HALF_UP)));
                itemCurrency1.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getDiscountPrice(), 6));
                itemCurrency2.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getNoTaxDiscountPrice(), 6));
                itemTotalTaxPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getTotalDiscountTaxPrice()));
                itemTotalNoTaxPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getTotalDiscountNoTaxPrice()));
                double taxMoney = detailProduct.getTotalDiscountTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / (1 + detailProduct.getTaxRate() / 100);
                itemTaxMoney.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), BigDecimal.valueOf(taxMoney).setScale(2, BigDecimal.ROUND_HALF_UP)));

            } else {

                itemOldCurrency1.setVisibility(View.GONE);
                itemOldCurrency2.setVisibility(View.GONE);
                itemOldTotalTaxPrice.setVisibility(View.GONE);
                itemOldTotalNoTaxPrice.setVisibility(View.GONE);
                itemOldTaxMoney.setVisibility(View.GONE);
                if (checkMultiCurrency()) {
                    if (mDetail.getCurrency() != AppConstants.CURRENCY_TYPE_CNY) {
                        itemLocalCurrency1.setText(DataFormatUtil.formatSpecialMoney(detailProduct.getBaseCurrencyPrice()));
                        itemLocalCurrency2.setText(DataFormatUtil.formatSpecialMoney(detailProduct.getBaseCurrencyNoTaxPrice()));
                        itemLocalTotalTaxPrice.setText(DataFormatUtil.formatMoney(detailProduct.getBaseCurrencyTotalTaxPrice()));
                        itemLocalTotalNoTaxPrice.setText(DataFormatUtil.formatMoney(detailProduct.getBaseCurrencyTotalNoTaxPrice()));
                        double localTaxMoney = detailProduct.getBaseCurrencyTotalTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / (1 + detailProduct.getTaxRate() / 100);
                        itemLocalTaxMoney.setText(DataFormatUtil.formatMoney(BigDecimal.valueOf(localTaxMoney).setScale(2, BigDecimal.ROUND_HALF_UP)));
                    } else {
                        itemLocalCurrency1.setVisibility(View.GONE);
                        itemLocalCurrency2.setVisibility(View.GONE);
                        itemLocalTotalTaxPriceLayout.setVisibility(View.GONE);
                        itemLocalTotalNoTaxPriceLayout.setVisibility(View.GONE);
                        itemLocalTaxMoneyLayout.setVisibility(View.GONE);
                    }
                } else {
                    itemLocalCurrency1.setVisibility(View.GONE);
                    itemLocalCurrency2.setVisibility(View.GONE);
                    itemLocalTotalTaxPriceLayout.setVisibility(View.GONE);
                    itemLocalTotalNoTaxPriceLayout.setVisibility(View.GONE);
                    itemLocalTaxMoneyLayout.setVisibility(View.GONE);
                }
                itemCurrency1.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getPrice(), 6));
                itemCurrency2.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getNoTaxPrice(), 6));
                itemTotalTaxPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getTotalTaxPrice()));
                itemTotalNoTaxPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), detailProduct.getTotalNoTaxPrice()));
                double taxMoney = detailProduct.getTotalTaxPrice().doubleValue() * detailProduct.getTaxRate() / 100 / (1 + detailProduct.getTaxRate() / 100);
                itemTaxMoney.setText(mCurrencyHelper.getMultiCurrencyMoney(mDetail.getCurrency(), BigDecimal.valueOf(taxMoney).setScale(2, BigDecimal.ROUND_HALF_UP)));
            }

            // Currency labels follow the multi-currency setting. Each label calls
            // getCurrencyTypeStr, which looks up the order's currency again.
            if (mSystemConfig.getMulti_currency() == 1) {
                itemCurrencyType.setVisibility(View.VISIBLE);
                itemCurrencyType1.setVisibility(View.VISIBLE);
                itemCurrencyType2.setVisibility(View.VISIBLE);
                itemCurrencyType3.setVisibility(View.VISIBLE);
                itemCurrencyType4.setVisibility(View.VISIBLE);
                itemCurrencyType.setText(getCurrencyTypeStr());
                itemCurrencyType1.setText(getCurrencyTypeStr());
                itemCurrencyType2.setText(getCurrencyTypeStr());
                itemCurrencyType3.setText(getCurrencyTypeStr());
                itemCurrencyType4.setText(getCurrencyTypeStr());
            } else {
                itemCurrencyType.setVisibility(View.GONE);
                itemCurrencyType1.setVisibility(View.GONE);
                itemCurrencyType2.setVisibility(View.GONE);
                itemCurrencyType3.setVisibility(View.GONE);
                itemCurrencyType4.setVisibility(View.GONE);
            }
            if (detailProduct.getComment() == null || detailProduct.getComment().isEmpty()) {
                itemCommentLayout.setVisibility(View.GONE);
            } else {
                itemCommentLayout.setVisibility(View.VISIBLE);
                itemRemarkText.setText(detailProduct.getComment());
            }

            // The sale unit name replaces the product's base unit whenever a sale unit with a
            // non-null id is attached.
            String productUnitType = detailProduct.getUnit();
            if (detailProduct.getSaleUnit() != null && detailProduct.getSaleUnit().getSale_unit_id() != null) {
                productUnitType = detailProduct.getSaleUnit().getSale_unit_name();
            }

            // Quantities are formatted with the configured decimal length and the unit is
            // appended, for example "x12.50" plus the unit name.
            itemNumberText.setText("x" + DataFormatUtil.formatDecimal(detailProduct.getQuantity(), mSystemConfig.getLength_of_quantity()) + productUnitType);
            // When some quantity was returned, the shipped quantity is shown struck through next
            // to the net amount, and the return flag appears. For example, 10 shipped and 3
            // returned shows x10 struck through and x7.
            if (detailProduct.getReturnQuantity() != null && detailProduct.getReturnQuantity().doubleValue() > 0) {
                itemOldDeliveryText.setVisibility(View.VISIBLE);
                itemOldDeliveryText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemOldDeliveryText.setText("x" + DataFormatUtil.formatDecimal(detailProduct.getOutQuantity(), mSystemConfig.getLength_of_quantity()) + productUnitType);
                itemDeliveryText.setText("x" + DataFormatUtil.formatDecimal(detailProduct.getOutQuantity().subtract(detailProduct.getReturnQuantity()), mSystemConfig.getLength_of_quantity()) + productUnitType);
                itemReturnFlag.setVisibility(View.VISIBLE);
            } else {
                itemOldDeliveryText.setVisibility(View.GONE);
                itemDeliveryText.setText("x" + DataFormatUtil.formatDecimal(detailProduct.getOutQuantity(), mSystemConfig.getLength_of_quantity()) + productUnitType);
                itemReturnFlag.setVisibility(View.GONE);
            }

            if (mHasTax) {
                itemIcUpdown.setVisibility(View.VISIBLE);
                itemTotalNoTaxLayout.setEnabled(true);
            } else {
                itemIcUpdown.setVisibility(View.GONE);
                itemTotalNoTaxLayout.setEnabled(false);
            }
            // Per-product deadlines appear only for orders with several deadlines. The
            // customer-requested deadline row changes only when the global config enables it.
            if (hasMoreDeadLine) {
                itemDeadLine.setVisibility(View.VISIBLE);
                itemDeadLineText.setText(detailProduct.getDeadLine());
                if (SystemConfigHelper.INSTANCE.getInputCustomerRequestDeadLine()) {
                    itemNeedDeadLine.setVisibility(View.VISIBLE);
                    itemNeedDeadLineText.setText(detailProduct.getCustomerRequestDeadLine());
                }
            } else {
                itemDeadLine.setVisibility(View.GONE);
                if (SystemConfigHelper.INSTANCE.getInputCustomerRequestDeadLine()) {
                    itemNeedDeadLine.setVisibility(View.GONE);
                }
            }

            // The locked quantity row is hidden when the value is null or zero. Otherwise it is
            // formatted with the decimal length from SystemConfigHelper rather than from
            // mSystemConfig.
            if (detailProduct.getLockQualifiedQuantity() == null || detailProduct.getLockQualifiedQuantity().doubleValue() == 0) {
                itemLockWarehouse.setVisibility(View.GONE);
            } else {
                itemLockWarehouse.setVisibility(View.VISIBLE);
                lockWarehouseQuantityText.setText(FormatUtilKt.ncFormatDecimal(detailProduct.getLockQualifiedQuantity(), com.jaltero.ncbase.systemconfig.SystemConfigHelper.INSTANCE.getLengthOfQuantity()) + productUnitType);

            }
        }
    }


}
