/*
 * Shows an order's delivery state: the customer header, products still to be delivered grouped by
 * deadline with checkboxes and editable quantities, past delivery records with audit, return,
 * abandon and logistics actions, and abandoned records that can be deleted. Loading starts in
 * onActivityCreated: when multi-currency is on, currency data is fetched first, then the delivery
 * record is requested, and each success replaces mData and rebuilds every section in setupUI. The
 * inner row classes read mData, mCurrencyHelper and mToInventoryProduct from the fragment, so they
 * are only built after a load has stored mData. Selected pending lines live in
 * mToInventoryProduct, onDeliveryClick passes them to the logistics screen, and actions that
 * change server data reload afterwards.
 */
package com.jaltero.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaltero.AppConstants;
import com.jaltero.activity.AbsBaseFragment;
import com.jaltero.api.ApiManager;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.AuthUser;
import com.jaltero.bean.DeliveryRecordV1;
import com.jaltero.bean.RecordProduct;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.helper.MultiCurrencyHelper;
import com.jaltero.ncbase.systemconfig.SystemConfigHelper;
import com.jaltero.ncui.dialog.DialogsKt;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.NumberLayout;
import com.jaltero.widgets.ProgressView;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OrderOutFragment extends AbsBaseFragment {

    @BindView(R.id.company_text)
    TextView mCompanyText;
    @BindView(R.id.address_text)
    TextView mAddressText;
    @BindView(R.id.contact_text)
    TextView mContactText;

    @BindView(R.id.delivery_layout)
    View mDeliveryLayout;
    @BindView(R.id.delivery_item_container)
    LinearLayout mDeliveryItemContainer;
    @BindView(R.id.delivery_checkbox)
    CheckBox mDeliveryCheckBox;
    @BindView(R.id.delivery_view)
    View mDeliveryView;
    @BindView(R.id.pending_delivery_layout)
    View mPendingDeliveryLayout;
    @BindView(R.id.pending_delivery_item_container)
    LinearLayout mPendingDeliveryItemContainer;
    @BindView(R.id.abandon_layout)
    View mAbandonLayout;
    @BindView(R.id.abandon_item_container)
    LinearLayout mAbandonItemContainer;

    @BindView(com.jaltero.procedure.R.id.layout_progress)
    ProgressView mProgress;

    /**
     * The last successful delivery-record response; null until the first load succeeds, which
     * onDeliveryClick checks before reading the order.
     */
    private DeliveryRecordV1 mData;
    private AuthUser mUser;

    /**
     * Holds only the latest delivery-record request. An earlier request that is still running is
     * disposed when a newer one subscribes.
     */
    private Disposable mRequestDisposable;

    private static final int TYPE_INVENTORY = 5;
    private static final int TYPE_DELIVERY_RECORDS = 3;
    private static final int TYPE_ABANDON_RECORDS = 4;
    private static final int TYPE_TO_INVENTORY = 9;
    private static final int TYPE_TO_INVENTORY_LAST = 11;
    private static final int TYPE_SECTION = 6;
    /**
     * Request code for the logistics screen, used both for a new delivery and for editing a
     * record's logistics; an OK reply under this code triggers a reload.
     */
    private static final int REFRESH_REQUEST = 1;
    private Unbinder unbinder;

    /**
     * Read from the arguments and overwritable through setCustomerNameAndStatus; abandon rows hide
     * their delete button when it equals 5.
     */
    private int mOrderStatus;
    /**
     * Taken from the "orderId" argument and sent with every request this screen makes.
     */
    private Long mOrderId;
    private TextView mCustomerNameText;
    private String mCustomerName;
    private Paint mPaint;
    /**
     * Created only when multi-currency is enabled; the rows call it only under the same condition,
     * so it can stay null otherwise.
     */
    private MultiCurrencyHelper mCurrencyHelper;

    public static OrderOutFragment newInstance() {
        return new OrderOutFragment();
    }

    private Handler mMessageHandler;

    /**
     * Pushes the master checkbox's state into every group, and each group pushes it into its
     * product rows. The cast holds because setupUI adds only PendingDeliveryGroup views to this
     * container.
     */
    @OnCheckedChanged(R.id.delivery_checkbox)
    void onCheckChanged(boolean checked) {
        for (int i = 0; i < mPendingDeliveryItemContainer.getChildCount(); i++) {
            PendingDeliveryGroup group = (PendingDeliveryGroup) mPendingDeliveryItemContainer
                    .getChildAt(i);
            group.setChecked(checked);
        }
    }

    /**
     * 待交货产品
     */
    private Bundle mToInventoryProduct = new Bundle();

    /**
     * Collects selected lines with a positive quantity, checks delivery permission, then opens the
     * logistics screen with the lines and the customer's contact details. Unchecked rows were
     * already removed from the bundle, so only checked lines are considered here.
     */
    @OnClick(R.id.delivery_button)
    void onDeliveryClick() {
        List<OrderProductItem> products = new ArrayList<>();
        for (String key : mToInventoryProduct.keySet()) {
            OrderProductItem item = mToInventoryProduct.getParcelable(key);
            // A line left at quantity 0, for example one whose ordered amount is already fully
            // applied for, is skipped; if every line is at 0 the empty-selection toast appears.
            if (item != null && item.quantity != null && item.quantity.doubleValue() > 0) {
                products.add(item);
            }
        }
        if (products.size() == 0) {
            Toast.makeText(getActivity(), "没有可发货出库的产品", Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs after the product check, so with nothing selected the product toast shows first.
        // The null check on mData also covers a tap before the first load has finished.
        if (mData == null || mData.getOrder().getEnableOutInventory() != 1) {
            ToastUtil.show(getActivity(), "当前订单是无发货权限，无法发货");
            return;
        }

        Intent intent = new Intent(getActivity(), LogisticInfoActivity.class);
        intent.putExtra("orderId", mOrderId);
        intent.putExtra("customerName", mCustomerName);
        intent.putExtra("contactName", mData.getOrder().getCustomerContacts());
        intent.putExtra("contactMobile", mData.getOrder().getCustomerPhone());
        if (mData.getOrder().getOutInventoryProcess().contains("2")) {
            intent.putExtra("isInventoryConfirm", true);
        } else {
            intent.putExtra("isInventoryConfirm", false);
        }
        intent.putExtra("title", "物流信息");
        // The cast works because products is created as an ArrayList above; its elements came out
        // of the bundle through getParcelable, so they are Parcelable.
        intent.putParcelableArrayListExtra("inventoryProduct", (ArrayList<? extends Parcelable>)
                products);
        // The reply comes back through onActivityResult under REFRESH_REQUEST, which reloads only
        // when the screen reports RESULT_OK.
        startActivityForResult(intent, REFRESH_REQUEST);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned root view.
        View v = inflater.inflate(R.layout.fragment_order_out_record, null);
        // The Unbinder is kept for onDestroyView, which clears every bound field.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Disposing before unbind stops a late response from reaching setupUI after the bound
        // fields are cleared.
        if (mRequestDisposable != null) {
            mRequestDisposable.dispose();
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments bundle must be present; a missing key reads as 0 from getLong and getInt.
        mOrderId = getArguments().getLong("orderId");
        mOrderStatus = getArguments().getInt("orderStatus");
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ContextCompat.getColor(getActivity(), com.jaltero.ncui.R.color.light_background));
        mPaint.setStyle(Paint.Style.FILL);
        mUser = AuthUserHelper.getAuthUser(getActivity());

        // Loading starts only here, after the views are bound, because every callback in the chain
        // writes to bound fields.
        loadSystemConfig();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the logistics screen refreshes; a cancelled screen leaves the
        // shown data as it is. The blocking dialog opened here is hidden in loadData's callbacks.
        if (requestCode == REFRESH_REQUEST && resultCode == Activity.RESULT_OK) {
            showProgressDialog();
            loadData();
            if (mMessageHandler != null) {
                mMessageHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The request is also disposed in onDestroyView, so no result reaches setupUI after the
        // views are unbound.
        if (mRequestDisposable != null) {
            mRequestDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Stores the name and status, updates the name label when that label exists, then reloads. A
     * null or empty name shows the placeholder string in red instead. The reload calls loadData
     * directly, without the currency step in loadSystemConfig.
     */
    public void setCustomerNameAndStatus(String customerName, int orderStatus) {
        this.mCustomerName = customerName;
        this.mOrderStatus = orderStatus;
        if (mCustomerNameText != null) {
            if (mCustomerName != null && !mCustomerName.isEmpty()) {
                mCustomerNameText.setText(mCustomerName);
                mCustomerNameText.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.ncui.R.color
                        .primary_text));
            } else {
                mCustomerNameText.setText(R.string.purchase_no_supplier);
                mCustomerNameText.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.inventory.R.color
                        .text_red));
            }
        }
        loadData();
    }

    /**
     * With multi-currency on, the record is loaded only after the currency data arrives, because
     * rows format prices through mCurrencyHelper; a failure shows a retry that repeats this whole
     * step. With it off, the record loads at once.
     */
    private void loadSystemConfig() {
        if (SystemConfigHelper.INSTANCE.getMultiCurrency()) {
            mCurrencyHelper = MultiCurrencyHelper.getInstance(getActivity(), new MultiCurrencyHelper
                    .OnGetMultiCurrencyListener() {
                @Override
                public void onGetMultiCurrencySuccess() {
                    loadData();
                }

                @Override
                public void onGetMultiCurrencyFailed() {
                    mProgress.failed("加载失败，请重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadSystemConfig();
                        }
                    });
                }
            });
        } else {
            loadData();
        }
    }

    /**
     * Each call starts a new request; onSubscribe disposes the previous one, so only the latest
     * response can reach setupUI. Success hides both progress indicators, stores the result and
     * rebuilds the screen.
     */
    private void loadData() {
        ApiManager.INSTANCE.getApiService(getActivity()).orderDeliveryRecord(mOrderId).compose
                (RxSchedulers.INSTANCE.io_main()).subscribe(new ResultObserver<DeliveryRecordV1>() {
            @Override
            protected void onSuccess(DeliveryRecordV1 result) {
                mProgress.hide();
                hideProgressDialog();
                mData = result;
                setupUI();
            }

            @Override
            protected void onFailed(int code, String message) {
                // The retry on the failure view reloads only the delivery record, not the currency
                // data.
                mProgress.failed(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.show();
                        loadData();
                    }
                });
                hideProgressDialog();
                ToastUtil.show(getActivity(), message);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                if (mRequestDisposable != null) {
                    mRequestDisposable.dispose();
                }
                mRequestDisposable = d;
            }
        });
    }

    /**
     * setChecked on the master box runs onCheckChanged, which pushes the state into every group;
     * this helper calls it only when the state actually differs.
     */
    private void setCheckBoxState(boolean checked) {
        if (checked != mDeliveryCheckBox.isChecked()) {
            mDeliveryCheckBox.setChecked(checked);
        }
    }

    /**
     * Popup and its content view are rebuilt in every setupUI and shared by all delivery rows;
     * onMoreClick points the content at the tapped row's record before showing it.
     */
    private PopupWindow mDeliveryPopupWindow;
    private DeliveryPopview mDeliveryPopview;

    /**
     * Maps each deadline to its group's state: 0 for none selected, 1 for all selected, 2 for
     * partly selected. setupUI clears it before building new groups.
     */
    private Map<String, Integer> mCheckedDeadlines = new HashMap<>();

    /**
     * Folds the states of all groups into the master checkbox. Any group at 2, or a mix of groups
     * at 0 and 1, shows the half icon. Only when every group is 1 is it checked, and only when
     * every group is 0 is it unchecked.
     */
    private void checkAllPendingItems(String deadLine, int checked) {
        mCheckedDeadlines.put(deadLine, checked);
        // Trace: {A:1, B:0} sets state 1 at A and hasUnchecked at B, so the check after the loop
        // turns it into 2; {A:0, B:0} stays 0; {A:1, B:2} breaks at B with 2. The HashMap's
        // iteration order does not change any of these results.
        int state = 0;
        boolean hasUnchecked = false;
        for (String dateStr : mCheckedDeadlines.keySet()) {
            // The Integer is unboxed for the comparison; every key was put by this method with an
            // int, so no value is null.
            if (mCheckedDeadlines.get(dateStr) == 2) {
                state = 2;
                break;
            }

            if (mCheckedDeadlines.get(dateStr) == 1) {
                state = 1;
            } else {
                hasUnchecked = true;
            }
        }
        if (state == 1 && hasUnchecked) {
            state = 2;
        }
        switch (state) {
            case 0:
                mDeliveryCheckBox.setButtonDrawable(R.drawable.check_box_state);
                setCheckBoxState(false);
                break;
            case 1:
                mDeliveryCheckBox.setButtonDrawable(R.drawable.check_box_state);
                setCheckBoxState(true);
                break;
            // The half state only swaps the icon and leaves the box's checked flag as it was, so
            // the next tap toggles from that flag.
            case 2:
                mDeliveryCheckBox.setButtonDrawable(R.mipmap.ic_check_half);
                break;
        }
    }

    /**
     * Rebuilds the whole screen from mData: header text, the pending groups, the delivery rows,
     * the abandon rows and the delivery button area. Each section is shown only when its list is
     * non-empty, and its container is emptied first so repeated loads do not stack rows. It reads
     * mData.getOrder() without a null check, so it runs only after a successful load.
     */
    private void setupUI() {
        mDeliveryPopview = new DeliveryPopview(getActivity());
        mDeliveryPopupWindow = new PopupWindow(mDeliveryPopview, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background is set because on older platform versions a PopupWindow without
        // a background does not dismiss on outside touches.
        mDeliveryPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mDeliveryPopupWindow.setOutsideTouchable(true);

        mCompanyText.setText(mData.getOrder().getCustomerName());
        mAddressText.setText(mData.getOrder().getCustomerAddress());
        mContactText.setText(mData.getOrder().getCustomerContacts() + " " + mData.getOrder()
                .getCustomerPhone());

        // Selections from the previous load are dropped here; each new PendingDeliveryProduct puts
        // its own entry back in its setData.
        mToInventoryProduct.clear();
        if (mData.getToInventory() != null && mData.getToInventory().size() > 0) {
            mPendingDeliveryLayout.setVisibility(View.VISIBLE);
            mPendingDeliveryItemContainer.removeAllViews();
            // Groups lines by their deadline string, so two lines due on the same date end up in
            // one group. The HashMap decides the on-screen order of groups, which need not follow
            // the response.
            Map<String, List<DeliveryRecordV1.ToInventory>> map = new HashMap<>();
            for (DeliveryRecordV1.ToInventory inventory : mData.getToInventory()) {
                List<DeliveryRecordV1.ToInventory> inventories = map.get(inventory.getDeadLine());
                if (inventories == null) {
                    inventories = new ArrayList<>();
                    inventories.add(inventory);
                    map.put(inventory.getDeadLine(), inventories);
                } else {
                    inventories.add(inventory);
                }
            }
            // Cleared before the groups are created so deadlines from an earlier load cannot
            // affect the master box.
            mCheckedDeadlines.clear();
            for (final String deadLine : map.keySet()) {
                // Each deadline is registered as fully selected before its group exists, matching
                // setData, which starts the group with every line in its checked list.
                checkAllPendingItems(deadLine, 1);
                PendingDeliveryGroup group = new PendingDeliveryGroup(getActivity());
                group.setData(deadLine, map.get(deadLine));
                // Each group reports under its own deadline, which is captured as final for the
                // listener.
                group.setOnItemsCheckedListener(new OnItemsCheckedListener() {
                    @Override
                    public void onItemChecked(int checked) {
                        checkAllPendingItems(deadLine, checked);
                    }
                });
                mPendingDeliveryItemContainer.addView(group);
            }
        } else {
            mPendingDeliveryLayout.setVisibility(View.GONE);
        }

        if (mData.getDeliveryRecords() != null && mData.getDeliveryRecords().size() > 0) {
            mDeliveryLayout.setVisibility(View.VISIBLE);
            mDeliveryItemContainer.removeAllViews();
            // A spacer bar of margin_normal height goes between records but not after the last
            // one; 3 records give 3 rows and 2 bars.
            for (int i = 0; i < mData.getDeliveryRecords().size(); i++) {
                DeliveryRecordV1.DeliveryRecord record = mData.getDeliveryRecords().get(i);
                DeliveryRecordItem item = new DeliveryRecordItem(getActivity());
                item.setData(record);
                mDeliveryItemContainer.addView(item);
                if (i < mData.getDeliveryRecords().size() - 1) {
                    View bar = new View(getActivity());
                    bar.setBackgroundResource(com.jaltero.ncui.R.color.light_background);
                    bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, (int) getResources().getDimension(R.dimen.margin_normal)));
                    mDeliveryItemContainer.addView(bar);
                }
            }
        } else {
            mDeliveryLayout.setVisibility(View.GONE);
        }

        if (mData.getAbandonRecords() != null && mData.getAbandonRecords().size() > 0) {
            mAbandonLayout.setVisibility(View.VISIBLE);
            mAbandonItemContainer.removeAllViews();
            // Same row-and-spacer pattern as the delivery section, using abandon rows.
            for (int i = 0; i < mData.getAbandonRecords().size(); i++) {
                DeliveryRecordV1.AbandonRecord record = mData.getAbandonRecords().get(i);
                AbandonRecordItem item = new AbandonRecordItem(getActivity());
                item.setData(record);
                mAbandonItemContainer.addView(item);
                if (i < mData.getAbandonRecords().size() - 1) {
                    View bar = new View(getActivity());
                    bar.setBackgroundResource(com.jaltero.ncui.R.color.light_background);
                    bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, (int) getResources().getDimension(R.dimen.margin_normal)));
                    mAbandonItemContainer.addView(bar);
                }
            }
        } else {
            mAbandonLayout.setVisibility(View.GONE);
        }

        // The delivery button area is shown only when out-inventory is enabled and the logistics
        // stock status is 0 or 1; any other status hides it.
        if (mData.getOrder().getEnableOutInventory() == 1
                && (
                mData.getOrder().getLogisticsStockStatus() == 0 ||
                        mData.getOrder().getLogisticsStockStatus() ==
                                1)) {
            mDeliveryView.setVisibility(View.VISIBLE);
        } else {
            mDeliveryView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the entry for the logistics screen by combining the line's ids with product details
     * from mData.getProducts, looked up by item id. Quantity is left for the caller to set. It
     * assumes the products map has an entry for every pending line's item id.
     */
    private OrderProductItem convertOrderProductItem(DeliveryRecordV1.ToInventory
                                                             toInventory) {
        OrderProductItem productItem = new OrderProductItem();
        RecordProduct product = mData.getProducts().get(toInventory.getItemId());
        productItem.orderProductId = toInventory.getOrderProductId();
        productItem.itemId = toInventory.getItemId();
        // rootItemId is copied onto the line from its product in PendingDeliveryProduct.setData,
        // so this value is set only after that call.
        productItem.rootItemId = toInventory.getRootItemId();
        productItem.name = product.getName();
        productItem.code = product.getCode();
        productItem.unit = product.getUnit();
        productItem.itemType = product.getItemType();
        productItem.costPrice = product.getCostPrice();
        productItem.attributes = product.getAttributes();
        productItem.defaultWarehouse = product.getDefaultWarehouse();
        productItem.hasProcurementInspection = product.isHasProcurementInspection();
        productItem.saleUnit = product.getSaleUnit();
        return productItem;
    }

    /**
     * Parcelable holder for one out-inventory line: order product id, item id, quantity, warehouse
     * id and stock batch ids. writeToParcel and the Parcel constructor must keep the same field
     * order, because a Parcel is read back strictly in the order it was written.
     */
    public static class OutInventory implements Parcelable {

        /**
         * CREATOR rebuilds instances through the protected Parcel constructor; newArray serves
         * typed arrays for the platform.
         */
        public static final Parcelable.Creator<OutInventory> CREATOR = new Parcelable
                .Creator<OutInventory>() {
            @Override
            public OutInventory createFromParcel(Parcel source) {return new OutInventory(source);}

            @Override
            public OutInventory[] newArray(int size) {return new OutInventory[size];}
        };
        private Long orderProductId;
        private String itemId;
        private BigDecimal quantity;
        private Long warehouseId;
        private List<Long> stockBatchIds;

        public List<Long> getStockBatchIds() {
            return stockBatchIds;
        }

        public void setStockBatchIds(List<Long> stockBatchIds) {
            this.stockBatchIds = stockBatchIds;
        }

        public Long getOrderProductId() {
            return orderProductId;
        }

        public void setOrderProductId(Long orderProductId) {
            this.orderProductId = orderProductId;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        public Long getWarehouseId() {
            return warehouseId;
        }

        public void setWarehouseId(Long warehouseId) {
            this.warehouseId = warehouseId;
        }

        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue stores a type tag with the value, so a null Long survives the round trip.
            dest.writeValue(this.orderProductId);
            dest.writeString(this.itemId);
            // BigDecimal is Serializable, so the quantity travels through Java serialization
            // inside the parcel.
            dest.writeSerializable(this.quantity);
            dest.writeValue(this.warehouseId);
            dest.writeList(stockBatchIds);
        }

        public OutInventory() {}

        protected OutInventory(Parcel in) {
            this.orderProductId = (Long) in.readValue(Long.class.getClassLoader());
            this.itemId = in.readString();
            this.quantity = (BigDecimal) in.readSerializable();
            this.warehouseId = (Long) in.readValue(Long.class.getClassLoader());
            // The list is created first because readList fills an existing list instead of
            // returning one; a list written as null reads back empty.
            this.stockBatchIds = new ArrayList<>();
            in.readList(this.stockBatchIds, Long.class.getClassLoader());
        }
    }


    /**
     * Row for one abandoned record: number, date, reason, its product lines and the total, plus a
     * delete button that removes the record on the server after confirmation.
     */
    class AbandonRecordItem extends FrameLayout {

        @BindView(R.id.item_number_text)
        TextView itemNumberText;
        @BindView(R.id.item_date_text)
        TextView itemDateText;
        @BindView(R.id.item_abandon_text)
        TextView itemAbandonText;
        @BindView(R.id.item_product_container)
        LinearLayout itemProductContainer;
        @BindView(R.id.item_total_price)
        TextView itemTotalPrice;
        @BindView(R.id.item_delete_btn)
        View itemDeleteBtn;

        private DeliveryRecordV1.AbandonRecord itemRecord;

        public AbandonRecordItem(@android.support.annotation.NonNull Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_abandon_record, this);
            // The row binds into its own fields, using itself as the view source.
            ButterKnife.bind(this, this);
        }

        /**
         * Deletes by the order id and this record's batch id after the user confirms. Success
         * reloads the whole screen; failure only shows the message. itemRecord must already be set
         * by setData when the button is tapped.
         */
        @OnClick(R.id.item_delete_btn)
        void onDeleteClick() {
            new AlertDialog.Builder(getActivity()).setMessage("确定删除记录？")
                    .setPositiveButton(com.jaltero.procedure.R.string.ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog closes before the request starts, so the progress dialog
                            // is the only thing shown while it runs.
                            dialog.dismiss();
                            showProgressDialog();
                            RestAPI.getInstance(getActivity()).deleteInventory(mOrderId, itemRecord
                                    .getInventoryBatchId(), new OnApiResponse() {
                                @Override
                                public void success(Object result) {
                                    hideProgressDialog();
                                    ToastUtil.show(getActivity(), "删除记录成功");
                                    loadData();
                                }

                                @Override
                                public void failed(int code, String msg) {
                                    hideProgressDialog();
                                    ToastUtil.show(getActivity(), msg);
                                }
                            });
                        }
                    }).setNegativeButton(com.jaltero.ncui.R.string.cancel, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        public void setData(DeliveryRecordV1.AbandonRecord record) {
            this.itemRecord = record;
            itemNumberText.setText(record.getLogisticsNumber());
            itemDateText.setText("日期：" + record.getDeliveryTime());
            itemAbandonText.setText("废弃原因：" + record.getDeleteReason());
            itemProductContainer.removeAllViews();
            // Product lines are rebuilt on each setData after the container is emptied, one
            // DeliveryRecordProduct per inventory entry.
            for (DeliveryRecordV1.RecordInventory inventory : record.getInventories()) {
                DeliveryRecordProduct recordProduct = new DeliveryRecordProduct(getActivity());
                recordProduct.setData(inventory);
                // Abandoned lines recolor the money text; delivery rows keep the layout's own
                // color.
                recordProduct.itemDeliveryMoney.setTextColor(ContextCompat.getColor
                        (getActivity(), R.color.text1));
                itemProductContainer.addView(recordProduct);
            }
            // With multi-currency on, the total is formatted in the order's currency; otherwise
            // the special money format is used.
            itemTotalPrice.setText("总计：" + (SystemConfigHelper.INSTANCE.getMultiCurrency() ? mCurrencyHelper
                    .getMultiCurrencyMoney(mData.getOrder().getCurrency(), record.getOutBatchMoney())
                    : DataFormatUtil.formatSpecialMoney(record.getOutBatchMoney())));
            // An order status of 5 hides deletion; every other status shows the delete button.
            if (mOrderStatus == 5) {
                itemDeleteBtn.setVisibility(View.GONE);
            } else {
                itemDeleteBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One product line inside a delivery or abandon record, showing name with code, attributes,
     * requested and out quantities, and money. It looks the product up in mData by item id, so
     * mData must already be loaded.
     */
    class DeliveryRecordProduct extends FrameLayout {

        @BindView(R.id.item_name_text)
        TextView itemNameText;
        @BindView(R.id.item_attributes_text)
        TextView itemAttributesText;
        @BindView(R.id.count1)
        TextView itemCount1Text;
        @BindView(R.id.count2)
        TextView itemCount2Text;
        @BindView(R.id.item_delivery_money)
        TextView itemDeliveryMoney;
        @BindView(R.id.item_currency_type)
        TextView itemCurrencyType;
        @BindView(R.id.item_local_delivery_layout)
        View itemLocalDeliveryLayout;
        @BindView(R.id.item_local_delivery_money)
        TextView itemLocalDeliveryMoney;

        public DeliveryRecordProduct(@android.support.annotation.NonNull Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_delivery_record_product, this);
            ButterKnife.bind(this, this);
        }

        public void setData(DeliveryRecordV1.RecordInventory inventory) {
            RecordProduct recordProduct = mData.getProducts().get(inventory
                    .getItemId());
            itemNameText.setText(recordProduct.getName() + "【" + recordProduct.getCode() + "】");
            // An empty attribute string hides the attribute line instead of leaving a blank row.
            String attributes = AppConstants.formatAttributes(recordProduct.getAttributes());
            if (attributes.isEmpty()) {
                itemAttributesText.setVisibility(View.GONE);
            } else {
                itemAttributesText.setVisibility(View.VISIBLE);
                itemAttributesText.setText(attributes);
            }

            // The sale unit replaces the base unit only when its id is positive; a null or 0 id
            // keeps getUnit().
            String orderUnit = recordProduct.getUnit();
            if (recordProduct.getSaleUnit() != null
                    && recordProduct.getSaleUnit().getUnitId() != null && recordProduct
                    .getSaleUnit().getUnitId() > 0) {
                orderUnit = recordProduct.getSaleUnit().getUnitName();
            }
            // Quantities use the configured decimal length, and the unit is appended directly with
            // no space.
            itemCount1Text.setText("申请发货数：" + DataFormatUtil.formatDecimal(inventory
                    .getQuantity(), SystemConfigHelper.INSTANCE.getLengthOfQuantity()) +
                    orderUnit);
            itemCount2Text.setText("出库数：" + DataFormatUtil.formatDecimal(inventory
                    .getOutQuantity(), SystemConfigHelper.INSTANCE.getLengthOfQuantity()) +
                    orderUnit);
            if (SystemConfigHelper.INSTANCE.getMultiCurrency()) {
                itemCurrencyType.setVisibility(View.VISIBLE);
                itemDeliveryMoney.setVisibility(View.VISIBLE);
                // Orders already in CNY hide the local-amount line; any other currency also shows
                // the base-currency total beside the converted amount.
                if (mData.getOrder().getCurrency() == AppConstants.CURRENCY_TYPE_CNY) {
                    itemLocalDeliveryLayout.setVisibility(GONE);
                } else {
                    itemLocalDeliveryLayout.setVisibility(VISIBLE);
                    itemLocalDeliveryMoney.setText(DataFormatUtil.formatMoney(inventory
                            .getBaseCurrencyTotalTaxPrice()));
                }
                itemDeliveryMoney.setText(mCurrencyHelper.getMultiCurrencyMoney(mData.getOrder()
                        .getCurrency(), inventory
                        .getTotalTaxPrice()));
                itemCurrencyType.setText(mCurrencyHelper.getMultiCurrency(mData.getOrder()
                        .getCurrency()).getEngDesc());
            } else {
                // Without multi-currency only the plain total is shown, and both currency views
                // are hidden.
                itemDeliveryMoney.setText(DataFormatUtil.formatMoney(inventory
                        .getTotalTaxPrice()));
                itemCurrencyType.setVisibility(View.GONE);
                itemLocalDeliveryLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * One delivery record. It shows process steps, status, logistics details (a tap opens the
     * tracking), products and totals, plus audit, return and more actions.
     */
    class DeliveryRecordItem extends FrameLayout {

        @BindView(R.id.item_process1)
        View itemProcess1;
        @BindView(R.id.item_process2)
        View itemProcess2;
        @BindView(R.id.item_process3)
        View itemProcess3;
        @BindView(R.id.item_number_text)
        TextView itemNumberText;
        @BindView(com.jaltero.procedure.R.id.status_text)
        TextView itemStatusText;
        @BindView(R.id.item_date_text)
        TextView itemDateText;
        @BindView(R.id.item_logistic_layout)
        View itemLogisitcLayout;
        @BindView(R.id.item_logistic_company)
        TextView itemLogisticCompany;
        @BindView(R.id.item_logistic_no)
        TextView itemLogisticNo;
        @BindView(R.id.item_logistic_comment)
        TextView itemLogisticComment;
        @BindView(R.id.item_product_container)
        LinearLayout itemProductContainer;
        @BindView(R.id.item_total_price)
        TextView itemTotalPrice;
        @BindView(R.id.item_audit_layout)
        View itemAuditLayout;
        @BindView(R.id.item_audit_btn)
        Button itemAuditBtn;
        @BindView(R.id.item_more_btn)
        Button itemMoreBtn;
        @BindView(R.id.currency_type)
        TextView itemCurrencyType;
        @BindView(R.id.item_local_total_price_layout)
        View itemLocalTotalPriceLayout;
        @BindView(R.id.item_local_total_price)
        TextView itemLocalTotalPrice;

        /**
         * Set in setData; every click handler of this row reads it.
         */
        private DeliveryRecordV1.DeliveryRecord itemRecord;

        public DeliveryRecordItem(@android.support.annotation.NonNull Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_delivery_record, this);
            ButterKnife.bind(this, this);
        }

        /**
         * Approves this record's batch, passing 0 as the second argument. On success the reload's
         * callbacks hide the progress dialog; on failure it is hidden here.
         */
        @OnClick(R.id.item_audit_btn)
        void onAuditClick() {
            new AlertDialog.Builder(getActivity()).setMessage("确定审核通过？").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog();
                            RestAPI.getInstance(getActivity()).auditOutInventory(itemRecord
                                    .getInventoryBatchId(), 0, new OnApiResponse() {
                                @Override
                                public void success(Object result) {
                                    // mProgress is cleared when the fragment's views are unbound,
                                    // so a response that arrives after that returns early without
                                    // touching the UI.
                                    if (mProgress == null) {
                                        return;
                                    }
                                    ToastUtil.show(getActivity(), "审核成功");
                                    loadData();
                                }

                                @Override
                                public void failed(int code, String msg) {
                                    if (mProgress == null) {
                                        return;
                                    }
                                    hideProgressDialog();
                                    ToastUtil.show(getActivity(), msg);
                                }
                            });
                        }
                    }).setNegativeButton("取消", null).show();
        }

        /**
         * Opens the tracking screen with the record's company id and delivery order id; the area
         * is tappable only when setData found some logistics data to show.
         */
        @OnClick(R.id.item_logistic_layout)
        void onLogisticClick() {
            Intent intent = new Intent(getActivity(), ExpressDetailActivity.class);
            intent.putExtra("companyId", itemRecord.getDeliveryCompanyId());
            intent.putExtra("expressOrderId", itemRecord.getDeliveryOrderId());
            startActivity(intent);
        }

        /**
         * The one shared popup is pointed at this row's record, then shown below the more button,
         * aligned to its right edge.
         */
        @OnClick(R.id.item_more_btn)
        void onMoreClick() {
            mDeliveryPopview.setRecord(itemRecord);
            PopupWindowCompat.showAsDropDown(mDeliveryPopupWindow, itemMoreBtn, 0, 0, Gravity
                    .RIGHT);
        }

        /**
         * Asks for a reason; an empty reason shows a toast and sends nothing. Otherwise
         * abandonInventory is called with 1 as the flag, where the popup's abandon action passes
         * 0, and success reloads the screen.
         */
        @OnClick(R.id.item_return_btn)
        void onReturnClick() {
            DialogsKt.showMultiEditDialog(getContext(), "请输入退回原因", "原因", "确定", new Function1<String, Unit>() {
                @Override
                public Unit invoke(String text) {
                    if (text.isEmpty()) {
                        ToastUtil.show(getActivity(), "请输入原因");
                        // Returning null satisfies the Kotlin Unit return type from Java.
                        return null;
                    }
                    showProgressDialog();
                    RestAPI.getInstance(getActivity()).abandonInventory(mOrderId, itemRecord
                            .getInventoryBatchId(), text, null, 1, new OnApiResponse() {
                        @Override
                        public void success(Object result) {
                            // Skips the UI work when the fragment's views are already unbound.
                            if (mProgress == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), "退回成功", Toast.LENGTH_SHORT).show();
                            loadData();
                            if (mMessageHandler != null) {
                                mMessageHandler.sendEmptyMessage(2);
                            }
                        }

                        @Override
                        public void failed(int code, String msg) {
                            if (mProgress == null) {
                                return;
                            }
                            hideProgressDialog();
                            ToastUtil.show(getActivity(), msg);
                        }
                    });
                    return null;
                }
            }, "取消", null, 140);
        }

        /**
         * First hides process indicators by process length: 2 steps hide indicators 1 and 2, 3
         * steps hide 2, 4 steps hide none. The status then re-shows the indicators reached.
         * Example: a 4-step order at status 2 shows 1 and 2; a 3-step order at status 2 shows only
         * 1. Status 1 leaves the audit area as the layout has it, while 2 and 3 hide it.
         */
        public void setData(DeliveryRecordV1.DeliveryRecord record) {
            this.itemRecord = record;
            switch (mData.getOrder().getOutInventoryProcess().size()) {
                case 2:
                    itemProcess2.setVisibility(View.GONE);
                    itemProcess1.setVisibility(View.GONE);
                    break;
                case 3:
                    itemProcess2.setVisibility(View.GONE);
                    break;
            }
            switch (record.getProcessStatus()) {
                case 1:
                    itemProcess1.setVisibility(View.VISIBLE);
                    itemStatusText.setText("待财务审核");
                    itemStatusText.setBackgroundResource(R.mipmap.ic_state_pending_flag);
                    break;
                case 2:
                    itemProcess1.setVisibility(View.VISIBLE);
                    if (mData.getOrder().getOutInventoryProcess().size() == 4) {
                        itemProcess2.setVisibility(View.VISIBLE);
                    }
                    itemStatusText.setText("待出库");
                    itemStatusText.setBackgroundResource(R.mipmap.ic_state_pending_flag);
                    itemAuditLayout.setVisibility(GONE);
                    break;
                case 3:
                    itemProcess1.setVisibility(View.VISIBLE);
                    if (mData.getOrder().getOutInventoryProcess().size() == 4) {
                        itemProcess2.setVisibility(View.VISIBLE);
                    }
                    itemProcess3.setVisibility(View.VISIBLE);
                    itemStatusText.setText("已完成");
                    itemStatusText.setBackgroundResource(R.mipmap.ic_state_finish_flag);
                    itemAuditLayout.setVisibility(GONE);
                    break;
            }
            itemNumberText.setText(record.getLogisticsNumber());
            itemDateText.setText("日期：" + record.getDeliveryTime());
            // The logistics area appears when any of company, order id or comment is non-empty; a
            // null part prints as empty text after its label.
            if ((record.getDeliveryCompany() != null && !record.getDeliveryCompany().isEmpty()) ||
                    (record.getDeliveryOrderId() != null && !record.getDeliveryOrderId().isEmpty
                            ()) || (record.getComment() != null && !record.getComment().isEmpty())) {
                itemLogisitcLayout.setVisibility(View.VISIBLE);
                itemLogisticCompany.setText("物流公司：" + (record.getDeliveryCompany() == null ? ""
                        : record.getDeliveryCompany()));
                itemLogisticNo.setText("物流单号：" + (record.getDeliveryOrderId() == null ? "" : record
                        .getDeliveryOrderId()));
                itemLogisticComment.setText("物流备注：" + (record.getComment() == null ? "" : record
                        .getComment()));
            } else {
                itemLogisitcLayout.setVisibility(View.GONE);
            }
            // Product lines are rebuilt after the container is cleared, one per inventory entry.
            itemProductContainer.removeAllViews();
            for (DeliveryRecordV1.RecordInventory inventory : record.getInventories()) {
                DeliveryRecordProduct recordProduct = new DeliveryRecordProduct(getActivity());
                recordProduct.setData(inventory);
                itemProductContainer.addView(recordProduct);
            }
            // Same currency rule as the product lines: the local total is shown only for orders
            // not in CNY.
            if (SystemConfigHelper.INSTANCE.getMultiCurrency()) {
                itemCurrencyType.setVisibility(VISIBLE);
                itemCurrencyType.setText(mCurrencyHelper.getMultiCurrency(mData.getOrder()
                        .getCurrency()).getEngDesc());
                itemTotalPrice.setText(mCurrencyHelper.getMultiCurrencyMoney(mData.getOrder()
                        .getCurrency(), record.getOutBatchMoney()));
                if (mData.getOrder().getCurrency() == AppConstants.CURRENCY_TYPE_CNY) {
                    itemLocalTotalPriceLayout.setVisibility(GONE);
                } else {
                    itemLocalTotalPriceLayout.setVisibility(VISIBLE);
                    itemLocalTotalPrice.setText(DataFormatUtil.formatMoney(record
                            .getBaseCurrencyOutBatchMoney()));
                }
            } else {
                itemCurrencyType.setVisibility(GONE);
                itemTotalPrice.setText(DataFormatUtil.formatMoney(record.getOutBatchMoney()));
                itemLocalTotalPriceLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Content of the shared popup opened from a record's more button. Both actions act on
     * whichever record setRecord stored last, and each dismisses the popup first.
     */
    class DeliveryPopview extends FrameLayout {

        private DeliveryRecordV1.DeliveryRecord itemRecord;

        public DeliveryPopview(@android.support.annotation.NonNull Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.delivery_record_popview, this);
            ButterKnife.bind(this, this);
        }

        /**
         * Opens the logistics screen in update mode, prefilled with the record's batch id and
         * current logistics details; its OK reply reloads through onActivityResult.
         */
        @OnClick(R.id.item_modify_logistic_layout)
        void onModifyLogisticClick() {
            mDeliveryPopupWindow.dismiss();
            Intent intent = new Intent(getActivity(), LogisticInfoActivity.class);
            intent.putExtra("title", "修改物流");
            intent.putExtra("batchId", itemRecord.getInventoryBatchId());
            intent.putExtra("orderId", mOrderId);
            intent.putExtra("customerName", mCustomerName);
            intent.putExtra("contactName", mData.getOrder().getCustomerContacts());
            intent.putExtra("contactMobile", mData.getOrder().getCustomerPhone());

            intent.putExtra("deliveryOrderId", itemRecord.getDeliveryOrderId());
            intent.putExtra("deliveryCompanyName", itemRecord.getDeliveryCompany());
            intent.putExtra("deliveryCompany", itemRecord.getDeliveryCompanyId());
            intent.putExtra("deliveryTime", itemRecord.getDeliveryTime());
            intent.putExtra("logisticsNumber", itemRecord.getLogisticsNumber());
            intent.putExtra("update", true);
            // Started from the fragment so the reply reaches the fragment's onActivityResult.
            OrderOutFragment.this.startActivityForResult(intent, REFRESH_REQUEST);
        }

        /**
         * Same flow as returning a record, but abandonInventory gets 0 as its flag; an empty
         * reason sends nothing.
         */
        @OnClick(R.id.item_abandon_layout)
        void onAbandonClick() {
            mDeliveryPopupWindow.dismiss();
            DialogsKt.showMultiEditDialog(getContext(), "请输入废弃原因", "原因", "确定", new Function1<String, Unit>() {
                @Override
                public Unit invoke(String text) {
                    if (text.isEmpty()) {
                        ToastUtil.show(getActivity(), "请输入原因");
                        return null;
                    }
                    showProgressDialog();
                    RestAPI.getInstance(getActivity()).abandonInventory(mOrderId, itemRecord
                            .getInventoryBatchId(), text, null, 0, new OnApiResponse() {
                        @Override
                        public void success(Object result) {
                            // Skips the UI work when the fragment's views are already unbound.
                            if (mProgress == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), "废弃成功", Toast.LENGTH_SHORT).show();
                            loadData();
                            if (mMessageHandler != null) {
                                mMessageHandler.sendEmptyMessage(2);
                            }
                        }

                        @Override
                        public void failed(int code, String msg) {
                            if (mProgress == null) {
                                return;
                            }
                            hideProgressDialog();
                            ToastUtil.show(getActivity(), msg);
                        }
                    });
                    return null;
                }
            }, "取消", null, 140);
        }

        /**
         * Must be called before the popup is shown, because both actions read itemRecord.
         */
        public void setRecord(DeliveryRecordV1.DeliveryRecord record) {
            this.itemRecord = record;
        }
    }

    /**
     * One deadline's pending lines. It tracks which lines are checked in checkedInventories and
     * reports 0 for none, 1 for all or 2 for some to the fragment after each change.
     */
    class PendingDeliveryGroup extends FrameLayout {

        @BindView(R.id.item_group_title)
        TextView itemGroupTitle;
        @BindView(R.id.item_group_check_box)
        CheckBox itemGroupCheckBox;
        @BindView(R.id.item_products_container)
        LinearLayout itemProductsContainer;

        private OnItemsCheckedListener mCheckedListener;
        private List<DeliveryRecordV1.ToInventory> toInventories;
        /**
         * Filled with every line in setData, so a new group counts as fully selected.
         */
        private List<DeliveryRecordV1.ToInventory> checkedInventories =
                new ArrayList<>();

        public PendingDeliveryGroup(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.pending_delivery_group, this);
            ButterKnife.bind(this, this);
        }

        /**
         * A tap on the group box resets the half icon and sets every product to the new state;
         * each product then reports back through checkAllItemsChecked, which recomputes the group
         * state.
         */
        @OnCheckedChanged(R.id.item_group_check_box)
        void onCheckChanged(boolean checked) {
            itemGroupCheckBox.setButtonDrawable(R.drawable.check_box_state);
            for (int i = 0; i < itemProductsContainer.getChildCount(); i++) {
                PendingDeliveryProduct pendingDeliveryProduct = (PendingDeliveryProduct)
                        itemProductsContainer
                                .getChildAt(i);
                pendingDeliveryProduct.setChecked(checked);
            }
        }

        /**
         * Used by the master box: it changes only the product boxes, and the group box follows
         * through the products' reports.
         */
        public void setChecked(boolean checked) {
            for (int i = 0; i < itemProductsContainer.getChildCount(); i++) {
                PendingDeliveryProduct pendingDeliveryProduct = (PendingDeliveryProduct)
                        itemProductsContainer
                                .getChildAt(i);
                pendingDeliveryProduct.setChecked(checked);
            }
        }

        /**
         * Calls setChecked only on a real change of the group box.
         */
        private void setCheckBoxState(boolean checked) {
            if (checked != itemGroupCheckBox.isChecked()) {
                itemGroupCheckBox.setChecked(checked);
            }
        }

        /**
         * Finds the line by item id and order product id, updates the checked list, then chooses
         * the icon and state. Example with 3 lines: 2 checked gives state 2 and the half icon, 0
         * gives state 0 with the box unchecked, 3 gives state 1 with the box checked.
         */
        private void checkAllItemsChecked(String itemId, long orderProductId, boolean checked) {
            DeliveryRecordV1.ToInventory toInventory = null;
            for (DeliveryRecordV1.ToInventory candidate : toInventories) {
                if (candidate.getItemId().equals(itemId) && orderProductId ==
                        candidate.getOrderProductId()) {
                    toInventory = candidate;
                    break;
                }
            }
            if (toInventory != null) {
                // Both guards keep the list free of duplicates, so its size counts distinct
                // checked lines.
                if (checked && !checkedInventories.contains(toInventory)) {
                    checkedInventories.add(toInventory);
                } else if (!checked && checkedInventories.contains(toInventory)) {
                    checkedInventories.remove(toInventory);
                }
            }
            int state = 1;
            if (checkedInventories.size() == 0) {
                state = 0;
                itemGroupCheckBox.setButtonDrawable(R.drawable.check_box_state);
                setCheckBoxState(false);
            } else if (checkedInventories.size() > 0 && checkedInventories.size() <
                    toInventories.size()) {
                state = 2;
                itemGroupCheckBox.setButtonDrawable(R.mipmap.ic_check_half);
            } else {
                itemGroupCheckBox.setButtonDrawable(R.drawable.check_box_state);
                setCheckBoxState(true);
            }
            // Reports the recomputed state to the fragment, which folds it into the master box.
            if (mCheckedListener != null) {
                mCheckedListener.onItemChecked(state);
            }
        }

        public void setOnItemsCheckedListener(OnItemsCheckedListener listener) {
            this.mCheckedListener = listener;
        }

        /**
         * Shows the deadline title, replaces the product rows and marks every line as checked
         * before adding its row.
         */
        public void setData(String deadLine, List<DeliveryRecordV1.ToInventory> inventories) {
            this.toInventories = inventories;
            itemGroupTitle.setText(deadLine + "交货");
            itemProductsContainer.removeAllViews();
            checkedInventories.clear();
            for (final DeliveryRecordV1.ToInventory toInventory : inventories) {
                checkedInventories.add(toInventory);
                PendingDeliveryProduct pendingDeliveryProduct = new
                        PendingDeliveryProduct(getActivity());
                pendingDeliveryProduct.setData(toInventory);
                final String itemId = toInventory.getItemId();
                // Captured per line so that each product's listener reports its own line.
                final long orderProductId = toInventory.getOrderProductId();
                pendingDeliveryProduct.setOnItemsCheckedListener(new OnItemsCheckedListener() {
                    @Override
                    public void onItemChecked(int checked) {
                        // Products send 1 or 0, which is turned into a boolean here.
                        checkAllItemsChecked(itemId, orderProductId, checked == 1);
                    }
                });
                itemProductsContainer.addView(pendingDeliveryProduct);
            }
        }
    }

    /**
     * Groups report 0, 1 or 2; product rows report only 0 or 1.
     */
    private interface OnItemsCheckedListener {
        void onItemChecked(int checked);
    }

    /**
     * Row for one pending line: shows ordered and applied counts and lets the user choose a
     * quantity. Checking the box puts the line in mToInventoryProduct with the chosen quantity,
     * and unchecking removes it.
     */
    class PendingDeliveryProduct extends FrameLayout {

        @BindView(R.id.check_box)
        CheckBox itemCheckBox;
        @BindView(R.id.item_name_text)
        TextView itemNameText;
        @BindView(R.id.item_attributes_text)
        TextView itemAttributesText;
        @BindView(R.id.count1)
        TextView itemCount1Text;
        @BindView(R.id.count2)
        TextView itemCount2Text;
        @BindView(R.id.num_layout)
        NumberLayout itemNumberLayout;

        private OnItemsCheckedListener mCheckedListener;
        private DeliveryRecordV1.ToInventory itemInventory;

        public PendingDeliveryProduct(@android.support.annotation.NonNull Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_pending_delivery_product, this);
            ButterKnife.bind(this, this);
            // The editor's decimal limit follows the same configured quantity length as the
            // displayed counts.
            itemNumberLayout.setDecimalLimit(SystemConfigHelper.INSTANCE.getLengthOfQuantity());
            // Edits update the bundle entry only while the line is in the bundle; after
            // unchecking, a new number is picked up when onCheckedListener runs on recheck.
            itemNumberLayout.setOnNumberChangedListener(new NumberLayout.OnNumberChangedListener
                    () {
                @Override
                public void onNumberChanged(double num) {
                    OrderProductItem productItem = mToInventoryProduct.getParcelable(itemInventory
                            .getItemId() + "|" + itemInventory.getOrderProductId());
                    if (productItem != null) {
                        productItem.quantity = BigDecimal.valueOf(num);
                    }
                }
            });
        }

        public void setOnItemsCheckedListener(OnItemsCheckedListener listener) {
            this.mCheckedListener = listener;
        }

        /**
         * The default quantity is ordered minus already applied, floored at 0: ordered 10 and
         * applied 4 give 6, ordered 5 and applied 7 give 0. The line is then registered with that
         * quantity whatever its box shows.
         */
        public void setData(DeliveryRecordV1.ToInventory toInventory) {
            this.itemInventory = toInventory;
            RecordProduct recordProduct = mData.getProducts().get(toInventory
                    .getItemId());
            // Copies the product's root id onto the line so convertOrderProductItem can read it
            // later.
            this.itemInventory.setRootItemId(recordProduct.getRootItemId());
            itemNameText.setText(recordProduct.getName() + "【" + recordProduct.getCode() + "】");
            String attributes = AppConstants.formatAttributes(recordProduct.getAttributes());
            if (attributes.isEmpty()) {
                itemAttributesText.setVisibility(View.GONE);
            } else {
                itemAttributesText.setVisibility(View.VISIBLE);
                itemAttributesText.setText(attributes);
            }
            String orderUnit = recordProduct.getUnit();
            if (recordProduct.getSaleUnit() != null && recordProduct.getSaleUnit()
                    .getUnitId() != null && recordProduct.getSaleUnit().getUnitId() > 0) {
                orderUnit = recordProduct.getSaleUnit().getUnitName();
            }
            itemCount1Text.setText("订购数：" + DataFormatUtil.formatDecimal(toInventory.getQuantity(),
                    SystemConfigHelper.INSTANCE.getLengthOfQuantity()) + orderUnit);
            itemCount2Text.setText("已申请：" + DataFormatUtil.formatDecimal(toInventory
                    .getOutQuantity(), SystemConfigHelper.INSTANCE.getLengthOfQuantity()) + orderUnit);
            double defaultQuantity = toInventory.getQuantity()
                    .subtract(toInventory.getOutQuantity()).doubleValue();
            defaultQuantity = defaultQuantity < 0 ? 0 : defaultQuantity;
            itemNumberLayout.setNumber(defaultQuantity);
            // Keys are the item id, a separator, then the order product id as text. For example,
            // "P7" and 15 give "P7|15".
            OrderProductItem productItem = mToInventoryProduct.getParcelable(itemInventory
                    .getItemId() + "|" + itemInventory.getOrderProductId());
            if (productItem == null) {
                productItem = convertOrderProductItem(itemInventory);
            }
            productItem.quantity = BigDecimal.valueOf(defaultQuantity);
            mToInventoryProduct.putParcelable(itemInventory.getItemId() + "|" + itemInventory
                    .getOrderProductId(), productItem);
        }

        /**
         * Changing the box fires onCheckedListener through the bound checked-change listener, so
         * the bundle and the group are updated too.
         */
        public void setChecked(boolean checked) {
            if (checked == itemCheckBox.isChecked()) {
                return;
            }
            if (checked) {
                itemCheckBox.setChecked(true);
            } else {
                itemCheckBox.setChecked(false);
            }
        }

        /**
         * Reports to the group first, then updates the bundle; on check, the number currently in
         * the editor becomes the quantity.
         */
        @OnCheckedChanged(R.id.check_box)
        void onCheckedListener(boolean checked) {
            if (mCheckedListener != null) {
                mCheckedListener.onItemChecked(checked ? 1 : 0);
            }
            if (checked) {
                OrderProductItem productItem = mToInventoryProduct.getParcelable(itemInventory
                        .getItemId() + "|" + itemInventory.getOrderProductId());
                if (productItem == null) {
                    productItem = convertOrderProductItem(itemInventory);
                }
                productItem.quantity = BigDecimal.valueOf(itemNumberLayout.getNumber());
                mToInventoryProduct.putParcelable(itemInventory.getItemId() + "|" + itemInventory
                        .getOrderProductId(), productItem);
            } else {
                mToInventoryProduct.remove(itemInventory.getItemId() + "|" + itemInventory
                        .getOrderProductId());
            }
        }
    }

    /**
     * Two-option selector: each click selects one of the two views and deselects the other, and
     * init starts with the warehouse-out option selected.
     */
    class OutInventoryConfirm extends FrameLayout {

        @BindView(R.id.item_warehouse_out)
        View itemWarehouseOut;
        @BindView(R.id.item_out)
        View itemOut;

        @OnClick(R.id.item_warehouse_out)
        void onWarehouseOutClick() {
            itemWarehouseOut.setSelected(true);
            itemOut.setSelected(false);
        }

        @OnClick(R.id.item_out)
        void onOutClick() {
            itemWarehouseOut.setSelected(false);
            itemOut.setSelected(true);
        }

        public OutInventoryConfirm(@android.support.annotation.NonNull Context context) {
            super(context);
            init();
        }

        /**
         * All three constructors run init, so a panel built in code and one inflated from XML
         * behave alike.
         */
        public OutInventoryConfirm(@android.support.annotation.NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public OutInventoryConfirm(@android.support.annotation.NonNull Context context, @Nullable AttributeSet attrs, int
                defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        /**
         * Inflates into this view, binds the two fields, then selects the first option.
         */
        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.out_inventory_confirm, this);
            ButterKnife.bind(this, this);
            itemWarehouseOut.setSelected(true);
        }

        /**
         * Returns 1 for warehouse-out, 2 for out, and 0 only when neither view is selected, a case
         * that init and the click handlers do not produce.
         */
        public int getSelect() {
            if (itemWarehouseOut.isSelected()) {
                return 1;
            }
            if (itemOut.isSelected()) {
                return 2;
            }
            return 0;
        }
    }
}
