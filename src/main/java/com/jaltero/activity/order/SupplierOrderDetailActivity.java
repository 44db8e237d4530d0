/*
 * Shows one order as a four-page tab pager: the order detail, the shipment or receipt records, the
 * payment records and the production progress. The action-bar menu offers approval, completion,
 * receipt confirmation or deletion, depending on the order's status. The detail fragment is handed
 * mMessageHandler. Messages on that handler store the loaded OrderDetailV1, pass its customer name
 * and status to the two record fragments, and decide whether the action menu item shows. Each menu
 * action runs through OrderDetailWorker or RestAPI. On success it sets an OK result and either
 * refreshes the detail fragment or, after a delete, finishes the activity.
 */
package com.jaltero.activity.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.AuthUser;
import com.jaltero.bean.OrderDetailProductV1;
import com.jaltero.bean.OrderDetailV1;
import com.jaltero.bean.OrderProcessStat;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.modules.order.ProductionProgressFragment;
import com.jaltero.modules.order.entities.Node;
import com.jaltero.modules.order.entities.OrderProcessAuditParam;
import com.jaltero.modules.order.entities.StaffStatus;
import com.jaltero.modules.order.views.AuditDialog;
import com.jaltero.modules.order.workers.OrderDetailWorker;
import com.jaltero.newcorepro.R;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.ProgressDialog;
import com.jaltero.widgets.ShareDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SupplierOrderDetailActivity extends BaseViewActivity {
    private SupplierOrderDetailFragment mOrderDetailFragment;
    /**
     * Read from the intent in onCreate, with 0 when the extra is absent, and placed in the
     * arguments bundle shared by the detail, shipment and payment fragments.
     */
    private Long mOrderId;
    private AuthUser mUser;
    private OrderDetailWorker mWorker;
    /**
     * Message codes for mMessageHandler: GET_MSG_DETAIL_DATA carries an OrderDetailV1 in obj, and
     * RELOAD_MSG_DETAIL_DATA asks the detail fragment to refresh.
     */
    public static final int GET_MSG_DETAIL_DATA = 1;
    public static final int RELOAD_MSG_DETAIL_DATA = 2;
    /**
     * Stays null until the first GET_MSG_DETAIL_DATA message arrives, so every menu path checks it
     * before acting.
     */
    private OrderDetailV1 mOrderDetail;
    private MenuItem mAuditMenuItem;
    /**
     * The status passed in by the launching intent; the live status is read from mOrderDetail once
     * that has loaded.
     */
    private int mOrderStatus;
    private OrderProcessStat mOrderProcessStat;
    private MenuItem mShareMenuItem;
    private OrderPagerAdapter mAdapter;
    private OrderOutFragment mOrderOutFragment;
    private ProductionProgressFragment mOrderProcessFragment;
    private OrderReceiveMoneyFragment mReceiveMoneyFragment;

    /**
     * Maps the four page positions to the four fragment fields; positions outside 0 to 3 get no
     * fragment.
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // A paid_type of 0 picks the first title of each pair for the first three
                    // tabs; any other value picks the second.
                    return mUser.getPaid_type() == 0 ? getString(R.string.purchase_detail) : getString(R.string.order_detail);
                case 1:
                    return mUser.getPaid_type() == 0 ? getString(R.string.receive_record) : getString(R.string.delivery_record);
                case 2:
                    return mUser.getPaid_type() == 0 ? getString(R.string.payment_money_record) : getString(R.string.receive_money_record);
                case 3:
                    // The production progress tab keeps the same title whatever the paid_type.
                    return "生产进度";
            }
            return super.getPageTitle(position);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = mOrderDetailFragment;
                    break;
                case 1:
                    fragment = mOrderOutFragment;
                    break;
                case 2:
                    fragment = mReceiveMoneyFragment;
                    break;
                case 3:
                    fragment = mOrderProcessFragment;
                    break;
            }
            return fragment;
        }

        /**
         * Keeps the fields pointing at the fragments the pager actually shows, including those
         * restored by the fragment manager after the activity is recreated.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    mOrderDetailFragment = (SupplierOrderDetailFragment) fragment;
                    // A fragment restored by the fragment manager is not the instance given the
                    // handler in onCreate, so the handler is attached again here.
                    mOrderDetailFragment.setMessageHandler(mMessageHandler);
                    break;
                case 1:
                    mOrderOutFragment = (OrderOutFragment) fragment;
                    break;
                case 2:
                    mReceiveMoneyFragment = (OrderReceiveMoneyFragment) fragment;
                    break;
                case 3:
                    mOrderProcessFragment = (ProductionProgressFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    @BindView(R.id.smart_tab)
    SmartTabLayout mSmartTab;
    @BindView(R.id.pager)
    ViewPager mViewPager;

    @Override
    protected View onAppendView() {
        // Inflated without a parent; the base activity places the returned view, and ButterKnife
        // binds the tab layout and pager from it.
        View v = getLayoutInflater().inflate(R.layout.view_tab_pager, null);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(title);

        mOrderId = getIntent().getLongExtra("orderId", 0);
        mOrderStatus = getIntent().getIntExtra("orderStatus", 0);
        mUser = AuthUserHelper.getAuthUser(this);

        mOrderDetailFragment = SupplierOrderDetailFragment.newInstance();
        // One bundle is shared by three fragments, so each gets the same order id, type 1, order
        // status and createClient values.
        Bundle bundle = new Bundle();
        bundle.putLong("orderId", mOrderId);
        bundle.putInt("type", 1);
        bundle.putInt("orderStatus", mOrderStatus);
        bundle.putInt("createClient", getIntent().getIntExtra("createClient", 0));
        mOrderDetailFragment.setArguments(bundle);
        mWorker = new OrderDetailWorker(this);
        mOrderDetailFragment.setMessageHandler(mMessageHandler);

        mOrderOutFragment = OrderOutFragment.newInstance();
        mOrderOutFragment.setArguments(bundle);
        mReceiveMoneyFragment = OrderReceiveMoneyFragment.newInstance();
        mReceiveMoneyFragment.setArguments(bundle);

        // The progress fragment takes only the order id and does not receive the shared bundle.
        mOrderProcessFragment = ProductionProgressFragment.Companion.newInstance(mOrderId);

        mAdapter = new OrderPagerAdapter(getSupportFragmentManager());

        // A limit of 4 with four pages keeps every page alive. The pager's fragments
        // therefore stay attached, and the handler can call into them at any time.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        checkShowAuditMenu();
                        if (mUser.getPaid_type() != 0) {
                            mShareMenuItem.setVisible(true);
                        } else {
                            mShareMenuItem.setVisible(false);
                        }
                        break;
                    // On page 3 the action item is hidden only when paid_type is non-zero; with
                    // paid_type 0 it keeps whatever visibility it already had.
                    case 3:
                        if (mUser.getPaid_type() != 0) {
                            mAuditMenuItem.setVisible(false);
                        }
                        mShareMenuItem.setVisible(false);
                        break;
                    default:
                        // These null checks matter because this branch can run from
                        // setCurrentItem(1) during onCreate, before onCreateOptionsMenu has
                        // created the items.
                        if (mAuditMenuItem != null)
                            mAuditMenuItem.setVisible(false);
                        if (mShareMenuItem != null)
                            mShareMenuItem.setVisible(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mSmartTab.setViewPager(mViewPager);

        // When the record extra is true, the activity opens on the shipment record page rather
        // than the detail page.
        if (getIntent().getBooleanExtra("record", false)) {
            mViewPager.setCurrentItem(1);
            if (mAuditMenuItem != null)
                mAuditMenuItem.setVisible(false);
        }
    }

    /**
     * Sets the action item's visibility and title from the loaded order's status and the current
     * page. It returns early while nothing is loaded or when paid_type is 0, so those cases keep
     * the visibility set in onCreateOptionsMenu.
     */
    private void checkShowAuditMenu() {
        if (mOrderDetail == null || mUser.getPaid_type() == 0) {
            return;
        }
        // Client type 1 sees the item only for status 4 on page 0. Every other client type sees it
        // on page 0 for statuses 0 to 4 and for 6; for example, status 5 hides it and status 6
        // shows it.
        if (AuthUserHelper.getAuthUser(this).getClientType() == 1) {
            if (mOrderDetail.getOrderStatus() == 4 && mViewPager.getCurrentItem() == 0) {
                mAuditMenuItem.setVisible(true);
            } else {
                mAuditMenuItem.setVisible(false);
            }
        } else {
            if ((mOrderDetail.getOrderStatus() >= 5 && mOrderDetail.getOrderStatus() != 6) || mViewPager.getCurrentItem() != 0) {
                mAuditMenuItem.setVisible(false);
            } else {
                mAuditMenuItem.setVisible(true);
            }
        }
        // The title follows the status: 0 and 1 get the approval label, 2 gets completion or a
        // shipping prompt, 4 gets receipt confirmation and 6 gets deletion. Any other status keeps
        // the previous title.
        switch (mOrderDetail.getOrderStatus()) {
            case 0:
            case 1:
                mAuditMenuItem.setTitle("审核");
                break;
            case 2:
                // Once every batch is approved, status 2 offers completion; otherwise the item
                // offers to go to shipping, and tapping it switches to the shipment page.
                if (mOrderDetail.isAllBatchAudit()) {
                    mAuditMenuItem.setTitle("完成");
                } else {
                    mAuditMenuItem.setTitle("前往发货");
                }
                break;
            case 4:
                mAuditMenuItem.setTitle("收货确认");
                break;
            case 6:
                mAuditMenuItem.setTitle("删除");
                break;
        }
    }

    /**
     * Created on the thread that builds the activity, so messages posted from elsewhere are
     * handled on that thread's looper.
     */
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_MSG_DETAIL_DATA) {
                // Caches the order and its process statistics for the menu and share actions, then
                // passes the customer name and status to the two record fragments so they match
                // the loaded detail.
                mOrderDetail = (OrderDetailV1) msg.obj;
                mOrderProcessStat = mOrderDetail.getOrderProcessStat();
                checkShowAuditMenu();
                mReceiveMoneyFragment.setCustomerNameAndStatus(
                        mOrderDetail.getCustomerName(),
                        mOrderDetail.getOrderStatus());
                mOrderOutFragment.setCustomerNameAndStatus(
                        mOrderDetail.getCustomerName(),
                        mOrderDetail.getOrderStatus());
            } else if (msg.what == RELOAD_MSG_DETAIL_DATA) {
                mOrderDetailFragment.refresh();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_orderpurchase_detail, menu);
        mAuditMenuItem = menu.findItem(R.id.audit);
        mShareMenuItem = menu.findItem(R.id.share);
        // The initial menu state: the items are hidden for paid_type 0, and the action item is
        // also hidden until both the order detail and its process statistics have loaded.
        if (mUser.getPaid_type() == 0) {
            mAuditMenuItem.setVisible(false);
            mShareMenuItem.setVisible(false);
        }
        if (mOrderDetail == null) {
            mAuditMenuItem.setVisible(false);
        }
        if (mOrderProcessStat == null) {
            mAuditMenuItem.setVisible(false);
        }
        // These titles depend only on the client type; checkShowAuditMenu later replaces them with
        // a status-based title once the order loads.
        if (mUser.getClientType() == 2) {
            mAuditMenuItem.setTitle(R.string.delivery);
            mAuditMenuItem.setIcon(null);
        } else if (mUser.getClientType() == 1) {
            mAuditMenuItem.setTitle("收货确认");
            mAuditMenuItem.setIcon(null);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.audit) {
            // Taps made before the detail loads are consumed and do nothing.
            if (mOrderDetail == null) {
                return true;
            }
            // Deletion is confirmed before the approval checks below, so status 6 never reaches
            // the step or staff inspection.
            if (mOrderDetail.getOrderStatus() == 6) {
                new android.support.v7.app.AlertDialog.Builder(mSelfActivity)
                        .setMessage("确认删除订单【" + mOrderDetail.getOrderNumber() + "】么？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteOrder();
                            }
                        }).setNegativeButton("取消", null).show();
                return true;
            }
            // 0: all shipped as ordered, 1: some shipped over, 2: some shipped under, 3: both
            int allBatchAuditState = 0;
            Node currentStep = null;
            // The current step is the first process node whose status is 0. If no node has status
            // 0, currentStep stays null, and statuses 0 and 1 fall through to the completion
            // handling.
            for (int i = 0; i < mOrderDetail.getOrderProcess().getNodes().size(); i++) {
                Node step = mOrderDetail.getOrderProcess().getNodes().get(i);
                if (step.getStatus() == 0) {
                    currentStep = step;
                    break;
                }
            }
            // Any staff entry on the current step with status 1 blocks a second approval, and the
            // method returns false instead of true.
            if (currentStep != null && currentStep.getStaffStatus() != null) {
                for (int i = 0; i < currentStep.getStaffStatus().size(); i++) {
                    StaffStatus staffStatus = currentStep.getStaffStatus().get(i);
                    if (staffStatus != null && staffStatus.getStatus() == 1) {
                        ToastUtil.show(this, "已审核，请勿重复操作");
                        return false;
                    }
                }
            }
            // Starts empty and is filled by the status-2 or status-4 branch before it becomes the
            // dialog message.
            SpannableStringBuilder hintStr = new SpannableStringBuilder("");
            switch (mOrderDetail.getOrderStatus()) {
                case 0:
                    if (currentStep != null) {
                        final Node finalCurrentStep = currentStep;
                        new AuditDialog(this, "订单审核")
                                .show(new Function2<Integer, String, Unit>() {
                                    @Override
                                    public Unit invoke(Integer type, String remark) {
                                        OrderProcessAuditParam param;
                                        param = new OrderProcessAuditParam(mOrderDetail.getOrderId(),
                                                finalCurrentStep.getId(), type == 1 ? 1 : 3, false, remark);
                                        // The status is read when the dialog returns, not when the
                                        // menu was tapped, so it reflects any reload that happened
                                        // in between.
                                        commitProcessAudit(param, mOrderDetail.getOrderStatus());
                                        return null;
                                    }
                                });
                        break;
                    }
                    // Without a pending step, falls through to the delivery handling
                case 1:
                    if (currentStep != null) {
                        final Node finalCurrentStep = currentStep;
                        new AuditDialog(this, currentStep.getName() + "审核")
                                .show(new Function2<Integer, String, Unit>() {
                                    @Override
                                    public Unit invoke(Integer type, String remark) {
                                        OrderProcessAuditParam param;
                                        param = new OrderProcessAuditParam(mOrderDetail.getOrderId(),
                                                finalCurrentStep.getId(), type == 1 ? 1 : 3, false, remark);
                                        commitProcessAudit(param, mOrderDetail.getOrderStatus());
                                        return null;
                                    }
                                });
                        break;
                    }
                // Status 1 also falls through to here when no pending step exists.
                case 2:
                    if (!mOrderDetail.isAllBatchAudit()) {
                        // Until every batch is approved, the action only jumps to the shipment
                        // page with a smooth scroll, and no dialog opens.
                        mViewPager.setCurrentItem(1, true);
                        break;
                    }
                    // Merges each product's shipped-against-ordered comparison into
                    // allBatchAuditState. For example, shipped 5 against ordered 3 sets 1; a later
                    // product with shipped 2 against ordered 4 then moves 1 to 3. Equal quantities
                    // and an empty product list leave the state at 0.
                    for (OrderDetailProductV1 product : mOrderDetail.getProducts()) {
                        int ret = product.getOutQuantity().compareTo(product.getQuantity());
                        if (ret > 0) {
                            switch (allBatchAuditState) {
                                case 2:
                                case 3:
                                    allBatchAuditState = 3;
                                    break;
                                default:
                                    allBatchAuditState = 1;
                                    break;
                            }
                        } else if (ret < 0) {
                            switch (allBatchAuditState) {
                                case 1:
                                case 3:
                                    allBatchAuditState = 3;
                                    break;
                                default:
                                    allBatchAuditState = 2;
                                    break;
                            }
                        }
                    }
                    switch (allBatchAuditState) {
                        case 0:
                            hintStr.append("产品已全部按订单发货，确定完成订单吗？");
                            break;
                        case 1:
                            hintStr.append("有产品发货数大于订购数，确定完成订单吗");
                            // indexOf locates the single comparison character in the fixed
                            // message, and the span colors just that one character red.
                            int beginIndex = hintStr.toString().indexOf("大");
                            hintStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mSelfActivity, com.jaltero.inventory.R.color.text_red)), beginIndex, beginIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case 2:
                            hintStr.append("有产品发货数小于订购数，确定完成订单吗");
                            beginIndex = hintStr.toString().indexOf("小");
                            hintStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mSelfActivity, com.jaltero.inventory.R.color.text_red)), beginIndex, beginIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        case 3:
                            hintStr.append("有产品发货数与实际订购数不符，确定完成采购单吗？");
                            break;
                    }
                    new android.support.v7.app.AlertDialog.Builder(mSelfActivity)
                            .setMessage(hintStr)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Completion and receipt confirmation send step id 0, approval
                                    // type 1 and an empty remark, since they do not target a
                                    // process node.
                                    OrderProcessAuditParam param = new OrderProcessAuditParam(mOrderDetail.getOrderId(), 0L,
                                            1, false, "");
                                    orderAuditFinish(param);
                                }
                            }).setNegativeButton("取消", null).show();
                    break;
                case 4:
                    hintStr.append("确认客户已收货么？");
                    new android.support.v7.app.AlertDialog.Builder(mSelfActivity)
                            .setMessage(hintStr)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    OrderProcessAuditParam param = new OrderProcessAuditParam(mOrderDetail.getOrderId(), 0L,
                                            1, false, "");
                                    orderConfirmReceive(param);
                                }
                            }).setNegativeButton("取消", null).show();
                    break;
            }
        } else if (item.getItemId() == R.id.share) {
            // Sharing needs the process statistics for the share id; until both have loaded, the
            // tap does nothing.
            if (mOrderDetail != null && mOrderProcessStat != null) {
                String shareUrl = "http://share.example/index/share/#/orderMobile/" + mOrderProcessStat.getOrder_info().getShare_id();
                new ShareDialog(this).show(mOrderDetail.getOrderNumber(), mOrderDetail.getCustomerName(), shareUrl);
            }
        }
        return true;
    }

    /**
     * Shows a progress dialog, then sends the step approval through the worker. statusBeforeAudit
     * only chooses the success toast; for statuses 0 and 1, approval type 1 reports approval and
     * any other type reports rejection.
     */
    private void commitProcessAudit(final OrderProcessAuditParam param, final int statusBeforeAudit) {
        ProgressDialog.Companion.show(mSelfActivity);
        mWorker.processAudit(param, new Function2<Boolean, String, Unit>() {
            @Override
            public Unit invoke(Boolean success, String errorMsg) {
                // The callback returns early once the activity is finishing, which avoids touching
                // the dialog and fragments during teardown.
                if (isFinishing())
                    return null;
                ProgressDialog.Companion.dismiss();
                if (success != null && success) {
                    switch (statusBeforeAudit) {
                        case 0:
                        case 1:
                            if (param.getApprovalOperateType() == 1) {
                                ToastUtil.show(SupplierOrderDetailActivity.this, "审核通过");
                            } else {
                                ToastUtil.show(SupplierOrderDetailActivity.this, "已驳回");
                            }
                            break;
                        case 2:
                            ToastUtil.show(SupplierOrderDetailActivity.this, "订单已完成");
                            break;
                        case 4:
                            ToastUtil.show(SupplierOrderDetailActivity.this, "收货确认成功");
                            break;
                    }
                    // Marks the result OK so the caller knows the order changed, then reloads the
                    // detail fragment to pick up the new status.
                    mResult = RESULT_OK;
                    mOrderDetailFragment.refresh();
                } else {
                    // String concatenation turns a null error message into the text "null" instead
                    // of throwing.
                    ToastUtil.show(mSelfActivity, "" + errorMsg);
                }
                return null;
            }
        });
    }

    /**
     * Same flow as commitProcessAudit, but it calls the worker's order-completion endpoint and
     * always shows the completion toast on success.
     */
    private void orderAuditFinish(final OrderProcessAuditParam param) {
        ProgressDialog.Companion.show(mSelfActivity);
        mWorker.orderAuditFinish(param, new Function2<Boolean, String, Unit>() {
            @Override
            public Unit invoke(Boolean success, String errorMsg) {
                if (isFinishing())
                    return null;
                ProgressDialog.Companion.dismiss();
                if (success != null && success) {
                    ToastUtil.show(SupplierOrderDetailActivity.this, "订单已完成");
                    mResult = RESULT_OK;
                    mOrderDetailFragment.refresh();
                } else {
                    ToastUtil.show(mSelfActivity, "" + errorMsg);
                }
                return null;
            }
        });
    }

    /**
     * Same flow again, through the worker's receipt-confirmation endpoint, for orders in status 4.
     */
    private void orderConfirmReceive(final OrderProcessAuditParam param) {
        ProgressDialog.Companion.show(mSelfActivity);
        mWorker.orderConfirmReceive(param, new Function2<Boolean, String, Unit>() {
            @Override
            public Unit invoke(Boolean success, String errorMsg) {
                if (isFinishing())
                    return null;
                ProgressDialog.Companion.dismiss();
                if (success != null && success) {
                    ToastUtil.show(SupplierOrderDetailActivity.this, "收货确认成功");
                    mResult = RESULT_OK;
                    mOrderDetailFragment.refresh();
                } else {
                    ToastUtil.show(mSelfActivity, "" + errorMsg);
                }
                return null;
            }
        });
    }

    /**
     * Deletes the order by the id read from the intent. On success it sets RESULT_OK and closes
     * the activity, so no refresh follows; on failure it shows the server message and stays open.
     */
    private void deleteOrder() {
        showProgressDialog();
        RestAPI.getInstance(this).orderDelete(mOrderId, new OnApiResponse() {
            @Override
            public void success(Object data) {
                if (isFinishing())
                    return;
                hideProgressDialog();
                ToastUtil.show(getBaseContext(), "删除成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failed(int code, String message) {
                if (isFinishing())
                    return;
                hideProgressDialog();
                ToastUtil.show(getBaseContext(), message);
            }
        });
    }

}
