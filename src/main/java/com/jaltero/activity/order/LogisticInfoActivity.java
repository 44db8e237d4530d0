/*
 * Lets a user record shipment details for an order and then either ship its products out of stock
 * or update an existing shipment. onCreate reads the order, contact and product data from the
 * launching intent. In new mode it fetches a delivery number, then the warehouse list, then builds
 * one row per product; update mode fills the form from the intent instead. Each row's warehouse
 * and picked stock batches are kept in activity maps keyed by item id plus order-product id, and
 * the confirm menu item reads them to build the JSON it sends. The company dialog writes the
 * chosen company code and name back into the activity's fields.
 */
package com.jaltero.activity.order;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltero.AppConstants;
import com.jaltero.ConstantsKt;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.activity.ZXingActivity;
import com.jaltero.activity.stocktask.SelectGroupStockOutActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.StockBatchItem;
import com.jaltero.bean.SystemConfig;
import com.jaltero.bean.Warehouse;
import com.jaltero.bean.WarehouseLocation;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.ncbase.systemconfig.SystemConfigHelper;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DPUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.ProgressView;
import com.jaltero.widgets.WarehouseDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogisticInfoActivity extends BaseViewActivity {

    /**
     * Request codes let onActivityResult tell scanner results apart from batch-picker results.
     */
    private static final int QRCODE_REQUEST = 1;
    private static final int SELECT_BATCH_REQUEST = 2;

    @BindView(R.id.delivery_no_edit)
    EditText mDeliveryNoEdit;

    //选择物流公司
    @BindView(R.id.logistic_company_text) TextView mLogisticCompanyText;

    @BindView(R.id.logistic_no_edit)
    EditText mLogisticNoEdit;

    //选择时间
    @BindView(R.id.logistic_time_text) TextView mLogisticTimeText;

    /**
     * Created once at the end of onCreate. Its constructor starts loading the company list, so the
     * list is usually ready by the time the company text is tapped.
     */
    private LogisticCompanyDialog mCompanyDlg;

    /**
     * Company code chosen in the dialog or supplied by the intent. "qita" marks a company whose
     * name is typed into mLogisticNameEdit. checkInput blocks submission while this is null.
     */
    private String mDeliveryCompany;
    /**
     * Display name that belongs to mDeliveryCompany; it is used in the SMS preview.
     */
    private String mDeliveryName;

    /**
     * Shipping date in yyyy-MM-dd form. It defaults to today at the end of onCreate unless update
     * mode supplied a date.
     */
    private String mDeliveryTime;

    @BindView(R.id.logistic_remark_edit) TextInputEditText mRemarkEdit;

    @BindView(R.id.sms_tips) TextView mSmsTips;
    @BindView(R.id.sms_message) TextView mSmsMessage;
    @BindView(R.id.sms_switch)
    Button mSwitchBtn;

    @BindView(R.id.logistic_name_layout)
    View mLogisticNameLayout;
    @BindView(R.id.logistic_name_edit)
    EditText mLogisticNameEdit;


    private String mCustomerName;

    private String mContactName;

    private String mContactMobile;

    /**
     * Boxed from getLongExtra, so a missing extra becomes 0, not null; the same holds for
     * mBatchId.
     */
    private Long mOrderId;

    private Long mBatchId;

    @BindView(R.id.products_container)
    LinearLayout mProductsContainer;
    //出库商品
    private List<OrderProductItem> mInventoryProduct;

    /**
     * When true, the product rows are hidden and outInventoryV1 receives 1 for this flag.
     */
    private boolean mIsInventoryConfirm = false;

    /**
     * Update mode edits an existing shipment through updateDelivery and sends no product or
     * warehouse data.
     */
    private boolean mUpdateMode = false;

    /**
     * Warehouse for each product row, keyed by itemId followed by orderProductId (itemId "12" with
     * orderProductId 7 gives "127"). setData fills it, the warehouse dialog replaces entries, and
     * confirm reads the id from it.
     */
    private Map<String, Warehouse> mWarehouseData = new HashMap<>();

    /**
     * Warehouses offered in each row's warehouse dialog. The list holds only warehouses whose bins
     * are not opened.
     */
    private List<Warehouse> mWarehouseList;

    /**
     * First warehouse in the filtered list that is flagged as system default. It stays null if no
     * warehouse has that flag.
     */
    private Warehouse mDefaultWarehouse;

    /**
     * Batches picked for each row, using the same key as mWarehouseData. A missing entry means the
     * row uses first-in-first-out.
     */
    private Map<String, List<StockBatchItem>> mStockBatchMap = new HashMap<>();
    /**
     * Read once in onCreate. A null value or a zero use_inventory_batch hides every row's batch
     * area.
     */
    private SystemConfig mSystemConfig;

    /**
     * The scan result comes back in onActivityResult and replaces the logistics number text.
     */
    @OnClick(R.id.qr_code) void onQrcodeClick() {
        startActivityForResult(new Intent(this, ZXingActivity.class), QRCODE_REQUEST);
    }

    /**
     * Toggles the SMS notice. Turning it on requires checkInput to pass and, for "qita", a typed
     * company name. The preview is built once, from the inputs as they stand at that moment. The
     * button's selected state is what both submit calls send as 1 or 0.
     */
    @OnClick(R.id.sms_switch) void onSwitchClick() {
        if (mSwitchBtn.isSelected()) {
            mSwitchBtn.setSelected(false);
            mSmsMessage.setVisibility(View.GONE);
            mSmsTips.setVisibility(View.GONE);
        } else {
            if (checkInput()) {
                String deliveryName = mDeliveryName;
                // mDeliveryCompany cannot be null here, because checkInput has just rejected a
                // null company.
                if (mDeliveryCompany.equals("qita")) {
                    if (mLogisticNameEdit.length() == 0) {
                        ToastUtil.show(LogisticInfoActivity.this, "请输入物流公司名称");
                        return;
                    }
                    deliveryName = mLogisticNameEdit.getText().toString();
                }

                mSwitchBtn.setSelected(true);
                mSmsMessage.setVisibility(View.VISIBLE);
                mSmsTips.setVisibility(View.VISIBLE);

                mSmsTips.setText("将发送短信到 " + mContactName + "：" + mContactMobile);
                mSmsMessage.setText("【示例平台】 您在" + mCustomerName + "公司订购的订单号为" + mOrderId + "的货物已由" + deliveryName + "发货，货运单号为：" + mLogisticNoEdit.getText().toString() + "。发货负责人：" + AuthUserHelper
                    .getAuthUser(this).getStaffName() + "， 联系方式： " + AuthUserHelper.getAuthUser(this).getMobile());
            }
        }
    }


    @OnClick(R.id.logistic_company_text) void onLogisticCompanyClick() {
        // The dialog was created in onCreate and keeps its loaded list and highlighted row between
        // openings.
        mCompanyDlg.show();
    }

    //选择时间
    @OnClick(R.id.logistic_time_text) void onLogisticTimeClick() {
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();

        DatePickerDialog dialog = new DatePickerDialog(mSelfActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // DatePickerDialog reports zero-based months, as Calendar expects, so the values
                // pass straight into set.
                c.set(year, month, dayOfMonth);

                // The date text is both displayed and sent to the server as is.
                mDeliveryTime = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                mLogisticTimeText.setText(mDeliveryTime);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    /**
     * Binds the annotated fields against this inflated layout, so they are usable as soon as the
     * view exists.
     */
    @Override protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_logistic_info, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSystemConfig = SystemConfigHelper.INSTANCE.getSystemConfig();

        String title = getIntent().getStringExtra("title");

        getSupportActionBar().setTitle(title);

        mIsInventoryConfirm = getIntent().getBooleanExtra("isInventoryConfirm", false);
        // A missing id falls back to 0.
        mBatchId = getIntent().getLongExtra("batchId", 0);
        mOrderId = getIntent().getLongExtra("orderId", 0);
        mCustomerName = getIntent().getStringExtra("customerName");
        mContactName = getIntent().getStringExtra("contactName");
        mContactMobile = getIntent().getStringExtra("contactMobile");
        mInventoryProduct = getIntent().getParcelableArrayListExtra("inventoryProduct");

        // In update mode this "logisticsNumber" extra fills the delivery-number field. The
        // logistics-number field takes the "deliveryOrderId" extra instead.
        String deliveryOrderId = getIntent().getStringExtra("logisticsNumber");

        mUpdateMode = getIntent().getBooleanExtra("update", false);

        if(mUpdateMode) {

            mDeliveryTime = getIntent().getStringExtra("deliveryTime");
            mLogisticTimeText.setText(mDeliveryTime);


            mLogisticNoEdit.setText(getIntent().getStringExtra("deliveryOrderId"));
            mDeliveryCompany = getIntent().getStringExtra("deliveryCompany");
            mDeliveryName = getIntent().getStringExtra("deliveryCompanyName");

            // A shipment saved without a company code is treated as a typed-in company: the code
            // becomes "qita", the name field is shown and the stored name goes into it.
            if (mDeliveryCompany == null || mDeliveryCompany.isEmpty()) {
                mLogisticCompanyText.setText("其他快递");
                mDeliveryCompany = "qita";
                mLogisticNameLayout.setVisibility(View.VISIBLE);
                mLogisticNameEdit.setText(mDeliveryName);
            } else {
                mLogisticCompanyText.setText(mDeliveryName);
            }


            // The delivery number cannot be edited when updating.
            mDeliveryNoEdit.setEnabled(false);
            mDeliveryNoEdit.setText(deliveryOrderId);
        } else {
            // Starts the chain getLogisticsNumber, then loadWarehouse, then initProductsUI. The
            // progress dialog stays up until the warehouses arrive or one of the steps fails.
            showProgressDialog();
            getLogisticsNumber();

            // The rows are still built when hidden, because confirm reads the warehouse map that
            // they fill.
            if (mIsInventoryConfirm) {
                mProductsContainer.setVisibility(View.GONE);
            } else {
                mProductsContainer.setVisibility(View.VISIBLE);
            }
        }

        mLogisticNoEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                final String logisticNo = mLogisticNoEdit.getText().toString();
                // Above 18 characters, a dialog offers to cut the text to its first 18. A
                // 20-character scan, for example, keeps characters 1 through 18. The trimmed text
                // fires this watcher again but passes the check, so no second dialog appears.
                if (logisticNo.length() > 18) {
                    new android.support.v7.app.AlertDialog.Builder(LogisticInfoActivity.this)
                        .setMessage("物流单号长度不能大于18位")
                        .setPositiveButton(com.jaltero.procedure.R.string.ensure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mLogisticNoEdit.setText(logisticNo.substring(0, 18));

                            }
                        })
                        .show();
                }
            }
        });

        // Only new mode, or an update without a stored date, reaches this branch.
        if (mDeliveryTime == null) {
            mDeliveryTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            mLogisticTimeText.setText(mDeliveryTime);
        }

        // Created after the views are bound, because the dialog's item clicks write into this
        // activity's views and fields.
        mCompanyDlg = new LogisticCompanyDialog(this);


    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == QRCODE_REQUEST && resultCode == RESULT_OK) {
            String content = intent.getStringExtra("content");
            //扫码结果
            mLogisticNoEdit.setText(content);
        } else if (requestCode == SELECT_BATCH_REQUEST && resultCode == RESULT_OK) {
            // The picker returns the batches it selected under "mGroups".
            List<StockBatchItem> stockBatchList = intent.getParcelableArrayListExtra("mGroups");
            String rootItemId = intent.getStringExtra("rootItemId");
            Long orderProductId = intent.getLongExtra("orderProductId", 0);


            // An empty or missing selection removes the entry, so the row falls back to
            // first-in-first-out.
            // Rows are keyed by itemId, so the row that the picker result belongs to is looked up.
            String batchKey = rootItemId + orderProductId;
            // The first product whose orderProductId and rootItemId both match the result supplies
            // the itemId-based key. If no product matches, the key built from rootItemId is kept.
            for (OrderProductItem product : mInventoryProduct) {
                if (orderProductId.equals(product.orderProductId) && rootItemId != null && rootItemId.equals(product.rootItemId)) {
                    batchKey = product.itemId + product.orderProductId;
                    break;
                }
            }

            if (stockBatchList != null && stockBatchList.size() > 0) {
                mStockBatchMap.put(batchKey, stockBatchList);
            } else {
                mStockBatchMap.remove(batchKey);
            }

            // Rebuilding every row redraws the batch labels. Each row's setData re-puts its
            // warehouse from the product's defaultWarehouse, falling back to mDefaultWarehouse.
            initProductsUI();
        }
    }



    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_logistic_info, menu);
        return true;
    }

    /**
     * The confirm item checks the "qita" name and the input first, then submits either an update
     * or a new shipment. Every item, confirm or not, is reported as handled.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == com.jaltero.procedure.R.id.confirm) {
            // Holds the company code. It becomes the typed name for "qita".
            String deliveryCompanyName = mDeliveryCompany;

            if (deliveryCompanyName != null && deliveryCompanyName.equals("qita")) {

                // Returning here keeps the screen open and sends nothing.
                if (mLogisticNameEdit.length() == 0) {
                    ToastUtil.show(this, "请输入物流公司名称");
                    return false;
                }

                deliveryCompanyName = mLogisticNameEdit.getText().toString();
            }

            // Updates use mBatchId to identify the shipment. The typed company name replaces the
            // "qita" code here just as it does for new shipments.
            if (mUpdateMode) {

                if (checkInput()) {
                    showProgressDialog();
                    RestAPI.getInstance(this).updateDelivery(mOrderId, mBatchId, mDeliveryTime, mLogisticNoEdit.getText().toString(), deliveryCompanyName, mRemarkEdit.getText().toString(),
                        mSwitchBtn.isSelected() ? 1 : 0, new OnApiResponse() {
                            @Override public void success(Object obj) {
                                // Responses that arrive after the screen has started finishing are
                                // ignored, so no toast or result is set on a closing activity.
                                if(isFinishing()) {
                                    return;
                                }
                                hideProgressDialog();

                                Toast.makeText(LogisticInfoActivity.this, "修改物流成功", Toast.LENGTH_SHORT).show();

                                // The launching screen receives RESULT_OK before this screen
                                // closes.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override public void failed(int code, String msg) {
                                if(isFinishing()) {
                                    return;
                                }
                                hideProgressDialog();
                                ToastUtil.show(LogisticInfoActivity.this, msg);
                            }
                        });
                }

            } else if (checkInput()) {
                showProgressDialog();


                Gson gson = new Gson();

                // Builds one OutInventory per product, whether the rows are visible or not.
                List<OrderOutFragment.OutInventory> list = new ArrayList<>();

                for (OrderProductItem item2 : mInventoryProduct) {
                    OrderOutFragment.OutInventory outInventory = new OrderOutFragment.OutInventory();
                    outInventory.setItemId(item2.itemId);
                    outInventory.setOrderProductId(item2.orderProductId);
                    // The map entry is written by each row's setData, which runs once the
                    // warehouse list has loaded.
                    outInventory.setWarehouseId(mWarehouseData.get(item2.itemId + item2.orderProductId).getId());
                    outInventory.setQuantity(item2.quantity);
                    List<StockBatchItem> stockBatchItems = mStockBatchMap.get(item2.itemId + item2.orderProductId);
                    // Without picked batches the ids stay unset, which matches the row's
                    // first-in-first-out label.
                    if (stockBatchItems != null && stockBatchItems.size() > 0) {
                        List<Long> stockBatchIds = new ArrayList<>();
                        for (StockBatchItem stockBatchItem : stockBatchItems) {
                            stockBatchIds.add(stockBatchItem.getId());
                        }
                        outInventory.setStockBatchIds(stockBatchIds);
                    }

                    list.add(outInventory);
                }

                // The TypeToken keeps the list's element type for Gson's serialisation.
                String outInventorString = gson.toJson(list, new TypeToken<List<OrderOutFragment.OutInventory>>(){}.getType());

            //出库接口
                RestAPI.getInstance(this).outInventoryV1(mOrderId, outInventorString, mIsInventoryConfirm ? 1 : 0, mDeliveryNoEdit.getText().toString(), mLogisticNoEdit.getText().toString(), deliveryCompanyName, mDeliveryTime, mRemarkEdit.getText().toString(), mSwitchBtn.isSelected() ? 1 : 0, new OnApiResponse() {
                    // Same handling as the update response: ignore late replies, otherwise close
                    // with RESULT_OK or show the server's message.
                    @Override public void success(Object obj) {
                        if (isFinishing()) {
                            return;
                        }
                        hideProgressDialog();

                        Toast.makeText(LogisticInfoActivity.this, "发货成功", Toast.LENGTH_SHORT).show();

                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override public void failed(int code, String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        hideProgressDialog();
                        ToastUtil.show(LogisticInfoActivity.this, msg);
                    }
                });
            }

        }

        return true;
    }

    /**
     * Checks the inputs in order (logistics number, company, date), shows a toast for the first
     * one missing and returns false. Because onCreate always sets a date, the date check only
     * matters if that changes.
     */
    private boolean checkInput() {
        if (mLogisticNoEdit.getText().toString().isEmpty()) {
            ToastUtil.show(this, "请输入物流单号");
            return false;
        }

        if (mDeliveryCompany == null) {
            ToastUtil.show(this, "请选择快递公司");
            return false;
        }

        if (mDeliveryTime == null) {
            ToastUtil.show(this, "请选择发货日期");
            return false;
        }

        return true;
    }

    //获取物流单号
    private void getLogisticsNumber() {
        // On success this fills the delivery number and hands over to loadWarehouse, leaving the
        // progress dialog up. On failure it offers a retry that restarts this step.
        RestAPI.getInstance(this).getLogisticsNumber(new OnApiResponse<String>() {
            @Override public void success(String obj) {
                mDeliveryNoEdit.setText(obj);

                loadWarehouse();
            }

            @Override public void failed(int code, String msg) {
                if (isFinishing()) {
                    return;
                }

                hideProgressDialog();
                new android.support.v7.app.AlertDialog.Builder(LogisticInfoActivity.this)
                    .setMessage(msg)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog();
                            getLogisticsNumber();
                        }
                    })
                    .show();
            }
        });
    }

    //加载仓库信息
    private void loadWarehouse() {
        // On success it filters the warehouses, picks the default and builds the rows. On failure
        // it offers a retry of this call alone, since the delivery number is already filled.
        RestAPI.getInstance(this).getWarehouseList(1, new OnApiResponse<List<Warehouse>>() {
            @Override
            public void success(List<Warehouse> warehouses) {
                if (isFinishing()) {
                    return;
                }

                hideProgressDialog();
                //过滤仓位已开启的仓库
                List<Warehouse> list = new ArrayList<>();
                // Warehouses with opened bins are dropped, so they appear neither in the dialog
                // nor as a default.
                for (Warehouse warehouse : warehouses) {
                    if (!warehouse.isWarehouseBinOpened()) {
                        list.add(warehouse);
                    }
                }
                mWarehouseList = list;

                //选择默认仓库
                for (Warehouse warehouse : mWarehouseList) {
                    // The first flagged warehouse wins; later flagged ones are ignored.
                    if (warehouse.getSystem_default()) {
                        mDefaultWarehouse = warehouse;
                        break;
                    }
                }

                initProductsUI();
            }

            @Override
            public void failed(int code, String msg) {
                if (isFinishing()) {
                    return;
                }

                hideProgressDialog();
                new AlertDialog.Builder(LogisticInfoActivity.this)
                    .setMessage(msg)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog();
                            loadWarehouse();
                        }
                    })
                    .show();
            }
        });
    }

    //初始化商品ui
    private void initProductsUI() {
        // Rows are rebuilt from scratch, so every call creates new ProductView objects that take
        // their state from the products and the maps.
        mProductsContainer.removeAllViews();

        for (OrderProductItem item : mInventoryProduct) {
            ProductView view = new ProductView(this);
            view.setData(item);
            mProductsContainer.addView(view);
        }
    }

    /**
     * One product row. It reads and writes the activity's maps under its own product's key and is
     * replaced whenever initProductsUI runs.
     */
    class ProductView extends FrameLayout {
        @BindView(com.jaltero.procedure.R.id.item_title) TextView itemTitle;

        @BindView(com.jaltero.procedure.R.id.item_code) TextView itemCode;
        @BindView(com.jaltero.procedure.R.id.item_attributes) TextView itemAttributes;

        @BindView(R.id.warehouse_text) TextView itemWarehouseText;

        @BindView(R.id.item_number) TextView itemNumber;

        @BindView(R.id.flow_layout) TagFlowLayout itemFlowLayout;

        @BindView(R.id.item_batch) View itemBatch;
        @BindView(R.id.batch_text) TextView itemBatchText;

        //展示库位
        private List<WarehouseLocation> locations = new ArrayList<>();

        /**
         * Set by setData. Both click handlers build their map key from it.
         */
        private OrderProductItem mValue;

        /**
         * Opens the warehouse dialog with the row's current warehouse marked. Choosing a warehouse
         * records it for this row at once, then loads its bin locations and shows them as tags.
         */
        @OnClick(R.id.warehouse_layout) void onWarehouseClick() {
            Warehouse currentWarehouse = mWarehouseData.get(mValue.itemId + mValue.orderProductId);
            Long warehouseId = currentWarehouse.getId();

            WarehouseDialog warehouseDialog = new WarehouseDialog(LogisticInfoActivity.this, mWarehouseList);
            warehouseDialog.setOnWarehouseItemClickListener(new WarehouseDialog.OnWarehouseItemClickListener() {
                @Override
                public void onWarehouseItemClick(final Warehouse warehouse) {
                    // The map is updated before the request, so confirm uses the new warehouse
                    // even if loading its locations fails.
                    mWarehouseData.put(mValue.itemId + mValue.orderProductId, warehouse);
                    itemWarehouseText.setText(warehouse.getName());

                    showProgressDialog();
                    //获取库位信息
                    RestAPI.getInstance(LogisticInfoActivity.this).getWarehouseLocation(warehouse.getId(), mValue.itemId, new OnApiResponse<List<WarehouseLocation>>() {
                        @Override
                        public void success(List<WarehouseLocation> warehouseLocations) {
                            hideProgressDialog();
                            // A copy carrying the loaded locations becomes the product's
                            // defaultWarehouse, so a later rebuild of the rows shows this
                            // warehouse and its tags.
                            Warehouse newWarehouse = new Warehouse();
                            newWarehouse.setId(warehouse.getId());
                            newWarehouse.setName(warehouse.getName());
                            newWarehouse.setWarehouse_type(warehouse.getWarehouse_type());
                            newWarehouse.setComments(warehouse.getComments());
                            newWarehouse.setWarehouseLocations(warehouseLocations);

                            mValue.defaultWarehouse = newWarehouse;

                            // locations is the adapter's own list, so it is cleared and refilled
                            // in place before the adapter is notified.
                            locations.clear();
                            if (warehouseLocations != null) {
                                locations.addAll(warehouseLocations);
                            }
                            locationsAdapter.notifyDataChanged();
                            if(warehouseLocations != null && warehouseLocations.size() > 0) {
                                itemFlowLayout.setVisibility(VISIBLE);
                            }else {
                                itemFlowLayout.setVisibility(GONE);
                            }
                        }

                        @Override
                        public void failed(int code, String msg) {
                            // On failure the new warehouse stays selected and the existing tags
                            // are left as they are.
                            hideProgressDialog();
                        }
                    });

                }
            }, warehouseId)
                .show();
        }


        /**
         * Sends the row's rootItemId, orderProductId, warehouse, unit and quantity to the batch
         * picker, along with any earlier picks under "batchList". The result returns to the
         * activity's onActivityResult.
         */
        @OnClick(R.id.item_batch) void onItemBatchClick() {
            Warehouse currentWarehouse = mWarehouseData.get(mValue.itemId + mValue.orderProductId);
            Long warehouseId = currentWarehouse.getId();
            Intent intent = new Intent(LogisticInfoActivity.this, SelectGroupStockOutActivity.class);
            intent.putExtra("rootItemId", mValue.rootItemId);
            intent.putExtra("orderProductId", mValue.orderProductId);
            intent.putExtra("warehouseId", warehouseId);
            intent.putExtra("unit", mValue.unit);
            intent.putExtra("quantity", mValue.quantity.doubleValue());

            List<StockBatchItem> stockBatchList = mStockBatchMap.get(mValue.itemId + mValue.orderProductId);
            if (stockBatchList != null && stockBatchList.size() > 0) {
                // The cast holds because stored lists come from getParcelableArrayListExtra, which
                // returns an ArrayList.
                intent.putParcelableArrayListExtra("batchList", (ArrayList<StockBatchItem>) stockBatchList);
            }

            LogisticInfoActivity.this.startActivityForResult(intent, SELECT_BATCH_REQUEST);
         }


        /**
         * Shows each location in the shared list as a rounded text tag with 6dp horizontal and 2dp
         * vertical padding.
         */
        TagAdapter<WarehouseLocation> locationsAdapter = new TagAdapter<WarehouseLocation>(locations) {
            @Override
            public View getView(FlowLayout parent, int position, WarehouseLocation warehouseLocation) {
                TextView textView = new TextView(LogisticInfoActivity.this);
                textView.setBackgroundResource(R.drawable.line_rect_corner);
                textView.setText(warehouseLocation.getName());

                final int hPadding = DPUtil.dpToPx(6, LogisticInfoActivity.this);
                final int vPadding = DPUtil.dpToPx(2, LogisticInfoActivity.this);
                textView.setPadding(hPadding, vPadding, hPadding, vPadding);
                textView.setGravity(Gravity.CENTER);

                // setTextSize with one argument uses sp units.
                textView.setTextSize(12);

                textView.setTextColor(ContextCompat.getColor(LogisticInfoActivity.this, com.jaltero.ncui.R.color.secondary_text));

                return textView;
            }
        };


        /**
         * Inflates the row layout into itself, binds the fields, then attaches the tag adapter, so
         * setData can be called right after construction.
         */
        public ProductView(Context context) {
            super(context);
            LogisticInfoActivity.this.getLayoutInflater().inflate(R.layout.item_delivery_product, this);
            ButterKnife.bind(this, this);

            itemFlowLayout.setAdapter(locationsAdapter);
        }

        public void setData(OrderProductItem value) {
            mValue = value;
            locations.clear();

            itemTitle.setText(value.name);

            String code = value.code;
            String unit = value.unit;
            // A sale unit with a positive id replaces the base unit in the quantity text.
            if (value.saleUnit != null && value.saleUnit.getUnitId() != null && value.saleUnit.getUnitId() > 0) {
                unit = value.saleUnit.getUnitName();
            }

            if (code != null) {
                itemCode.setText(code);
            } else {
                itemCode.setText("");
            }

            String attrStr = AppConstants.formatAttributes(value.attributes);

            itemAttributes.setText(attrStr);

            // Uses the product's own warehouse, otherwise the activity default. Location tags show
            // only when the product carries its own warehouse with at least one location; the
            // activity default never shows tags.
            Warehouse defaultWarehouse = value.defaultWarehouse == null ? mDefaultWarehouse : value.defaultWarehouse;
            if(value.defaultWarehouse == null) {
                itemFlowLayout.setVisibility(GONE);
            }else {
                if(defaultWarehouse.getWarehouseLocations() != null &&
                    defaultWarehouse.getWarehouseLocations().size() > 0) {
                    locations.addAll(defaultWarehouse.getWarehouseLocations());
                    itemFlowLayout.setVisibility(VISIBLE);
                }else {
                    itemFlowLayout.setVisibility(GONE);
                }

            }
            locationsAdapter.notifyDataChanged();
            // Each rebuild writes this row's warehouse again, replacing any earlier entry under
            // the same key.
            mWarehouseData.put(mValue.itemId + mValue.orderProductId, defaultWarehouse);

            itemWarehouseText.setText(defaultWarehouse.getName());
            // The quantity is formatted with the configured number of decimals and followed by the
            // chosen unit.
            itemNumber.setText("数量：" + ConstantsKt.formatDecimal(value.quantity, SystemConfigHelper.INSTANCE.getLengthOfQuantity()) + " " + unit);

            // The batch area appears only when the system config turns inventory batches on.
            if(mSystemConfig == null || mSystemConfig.getUse_inventory_batch() == 0) {
                itemBatch.setVisibility(View.GONE);
            }else {
                itemBatch.setVisibility(View.VISIBLE);

                List<StockBatchItem> stockBatchList = mStockBatchMap.get(mValue.itemId + mValue.orderProductId);

                if(stockBatchList != null && stockBatchList.size() > 0) {
                    StringBuilder batchNumbers = new StringBuilder();

                    // Joins batch numbers with commas, without a trailing comma: batches numbered
                    // 11 and 12 give "11,12".
                    for(int i = 0; i < stockBatchList.size(); ++i) {
                        StockBatchItem stockBatchItem = stockBatchList.get(i);
                        batchNumbers.append(stockBatchItem.getNumber());
                        if(i < stockBatchList.size() - 1) {
                            batchNumbers.append(",");
                        }
                    }
                    itemBatchText.setText(batchNumbers.toString());
                }else {
                    itemBatchText.setText("默认先进先出");
                }
            }
        }
    }




    /**
     * Lists the companies from the server plus a trailing "qita" entry. Tapping one writes its
     * code and name into the activity and closes the dialog.
     */
    class LogisticCompanyDialog extends Dialog {

        @BindView(R.id.recycler_view)
        RecyclerView recyclerView;

        private List<String> mCompanys = new ArrayList<>();

        /**
         * Row view currently highlighted, so the next pick can unhighlight it.
         */
        private View preSelectItem;

        /**
         * Maps company code to display name; it stays null until the list loads.
         */
        private Map<String, String> mCompanyNames;

        @BindView(com.jaltero.procedure.R.id.layout_progress)
        ProgressView mProgress;

        public LogisticCompanyDialog(Context context) {
            super(context, com.minovia.materials.R.style.dialog_no_frame);

            setContentView(R.layout.logistic_company_dialog);
            // Binding the dialog itself looks up the views in its window's decor view.
            ButterKnife.bind(this);

            setCanceledOnTouchOutside(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .size(1)
                .colorResId(R.color.line)
                .showLastDivider()
                .build());

            mAdapter = new CompanyAdapter();
            recyclerView.setAdapter(mAdapter);
            // Loading starts at construction, while the progress view is shown.
            loadLogisticCompany();
        }

        private CompanyAdapter mAdapter;

        private void loadLogisticCompany() {
            RestAPI.getInstance(getContext()).getExpressList(new OnApiResponse<Map<String , String>>() {
                @Override
                public void success(Map<String , String> companys) {
                    // A null list view means the bindings have been cleared, so the response is
                    // dropped.
                    if(recyclerView == null) {
                        return;
                    }
                    mProgress.hide();
                    mCompanys.clear();
                    // Companies appear in the order of the map's key set, and "qita" is always
                    // added last.
                    mCompanys.addAll(companys.keySet());
                    mCompanys.add("qita");


                    mCompanyNames = companys;

                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void failed(int code, String msg) {
                    if(recyclerView == null) {
                        return;
                    }
                    // The progress view shows the error with a retry action, and a toast repeats
                    // the message.
                    mProgress.failed(msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgress.show();
                            loadLogisticCompany();
                        }
                    });
                    ToastUtil.show(LogisticInfoActivity.this, msg);
                }
            });
        }


        class CompanyHolder extends RecyclerView.ViewHolder {

            @BindView(com.jaltero.procedure.R.id.item_title)
            TextView itemTitle;

            public CompanyHolder(View view) {
                super(view);

                ButterKnife.bind(this, view);
            }
        }


        class CompanyAdapter extends RecyclerView.Adapter<CompanyHolder> {

            @Override public CompanyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CompanyHolder(getLayoutInflater().inflate(R.layout.item_selection_info, parent, false));
            }

            /**
             * Resolves the label from mCompanyNames, except for "qita", which always shows the
             * fixed label for other companies.
             */
            @Override public void onBindViewHolder(final CompanyHolder holder, int position) {
                final String company = mCompanys.get(position);

                String companyName = null;

                if (company.equals("qita")) {
                    companyName = "其他快递";
                    holder.itemTitle.setText("其他快递");
                } else {
                    companyName = mCompanyNames.get(company);
                    holder.itemTitle.setText(companyName);
                }

                final String finalCompanyName = companyName;

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // Single selection: the old highlight is removed before the tapped row is
                        // highlighted.
                        if (preSelectItem != null) {
                            preSelectItem.setSelected(false);
                        }

                        holder.itemView.setSelected(true);
                        preSelectItem = holder.itemView;

                        mLogisticCompanyText.setText(finalCompanyName);
                        // Setting the code is what lets checkInput pass. The name field is shown
                        // only for "qita", and confirm requires it to be filled.
                        mDeliveryCompany = company;

                        mDeliveryName = finalCompanyName;

                        if (company.equals("qita")) {
                            mLogisticNameLayout.setVisibility(View.VISIBLE);
                        } else {
                            mLogisticNameLayout.setVisibility(View.GONE);
                        }

                        dismiss();
                    }
                });
            }

            /**
             * Zero before the list loads; afterwards it is the server's company count plus one for
             * "qita".
             */
            @Override public int getItemCount() {
                return mCompanys.size();
            }
        }

    }

}
