/*
 * Runs a scan-driven production stock-in screen for the warehouse passed in the intent. It loads
 * the system configuration first and then the pending production tasks. Each decoded barcode adds
 * its quantity to the matching product. The commit menu sends the scanned totals to the server.
 * Scanned amounts live in a map keyed by product code, which the scan handler, the list rows and
 * the commit dialog all share. Rows format quantities with the loaded configuration, so the
 * configuration request must finish before the task list is fetched. Before sending, a confirm
 * dialog lists the products that have a positive total; success returns RESULT_OK and closes the
 * screen.
 */
package com.jaltero.activity.stocktask;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltero.AppConstants;
import com.jaltero.activity.ScanQRActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.InventoryProductionItem;
import com.jaltero.bean.SystemConfig;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DPUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.ToastUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryProductionIn extends ScanQRActivity {
    /**
     * Running scanned total per product code. A code is stored only after a scan whose new total
     * stays within the pending quantity.
     */
    private Map<String, Double> mScanedNums = new HashMap<>();
    /**
     * Label codes from four-part scans already seen, used to reject the same label a second time.
     */
    private List<String> mScanedCode = new ArrayList<>();
    /**
     * Product code to row index, filled from the task list in loadData. A scanned code missing
     * here means the product is not in the list.
     */
    private Map<String, Integer> mProductionPosition = new HashMap<>();
    /**
     * Product code to its pending quantity, the upper bound for that product's scanned total.
     */
    private Map<String, Double> mProductionQuantity = new HashMap<>();
    private SystemConfig mSystemConfig;
    private ProductionTaskAdapter mAdapter;
    private List<InventoryProductionItem> mProducts;
    /**
     * Rows shown in the confirm dialog, rebuilt each time the commit menu item is chosen.
     */
    private List<InventoryProductionItem> mConfirmData = new ArrayList<>();
    /**
     * Row to flash after an accepted scan; -1 means none. The adapter resets it after the first
     * bind of that row.
     */
    private int mResultPosition = -1;
    /**
     * Warehouse id from the intent, 0 when the extra is absent, sent with the commit request.
     */
    private Long mWarehouseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWarehouseId= getIntent().getLongExtra("warehouseId",0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_inventory_production_in, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.commit) {
            // Rebuilds the confirm list from scratch. Every product whose code has a positive
            // scanned total is added, and if several products share that code, each of them
            // appears.
            mConfirmData.clear();
            for (String code : mScanedNums.keySet()) {
                double num = mScanedNums.get(code);
                if (num > 0){
                    for (InventoryProductionItem i:mProducts){
                        if (i.getItem().getCode().equals(code)){
                            mConfirmData.add(i);
                        }
                    }
                }
            }

            // The dialog view reads mConfirmData through its own adapter, so the list must be
            // filled before the view is constructed.
            AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
            ConfirmView dialog1View = new ConfirmView(this);
            dialog1.setView(dialog1View)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                                // Builds one CommitItem per code with a positive total, taking the
                                // item id of the first product with that code. For example, a code
                                // with a total of 3.5 yields an entry with that product's item id
                                // and quantity 3.5.
                                List<CommitItem> commitItems = new ArrayList<>();
                            for (String code : mScanedNums.keySet()) {
                                double num = mScanedNums.get(code);
                                if (num > 0)
                                    for (InventoryProductionItem i : mProducts) {
                                        if (i.getItem().getCode().equals(code)) {
                                            CommitItem item = new CommitItem();
                                            item.setItem_id(i.getItem().getId());
                                            item.setQuantity(num);
                                            commitItems.add(item);
                                            break;
                                        }
                                    }
                            }

                            // The TypeToken keeps the generic list type, so Gson writes each
                            // element as a CommitItem object with the keys item_id and quantity.
                            Type typeOf = new TypeToken<List<CommitItem>>() {
                            }.getType();
                            String json = new Gson().toJson(commitItems, typeOf);
                            showProgressDialog();
                            RestAPI.getInstance(getBaseContext()).confirmInventoryProduction(mWarehouseId,json, new OnApiResponse() {
                                @Override
                                public void success(Object result) {
                                    // The isFinishing guard skips UI work if the screen is already
                                    // closing when the response arrives.
                                    if (isFinishing())
                                        return;
                                    hideProgressDialog();
                                    // RESULT_OK tells the calling screen that the stock-in went
                                    // through, before finish closes this one.
                                    setResult(RESULT_OK);
                                    ToastUtil.show(getBaseContext(), "入库成功");
                                    finish();
                                }

                                @Override
                                public void failed(int status, String err) {
                                    if (isFinishing())
                                        return;
                                    hideProgressDialog();
                                    ToastUtil.show(getBaseContext(), err);
                                }
                            });
                        }
                    })
                    .setNegativeButton("取消",null)
                    .show();
        }
        return true;
    }

    @Override
    protected View onCreateMainView() {
        // mRecyclerView belongs to the base class and is used only after super.onCreateMainView
        // has returned.
        View view= super.onCreateMainView();
        mAdapter = new ProductionTaskAdapter();
        mRecyclerView.setAdapter(mAdapter);

        getSupportActionBar().setTitle("生产入库");
        // Starts the load chain: configuration first, then tasks in loadData. The progress dialog
        // stays up until the tasks arrive or a step fails.
        loadSystemConfig();
        return view;
    }

    @Override
    protected void onDecodeResult(String result, String barcodeFormat) {
        super.onDecodeResult(result, barcodeFormat);

        // Null or empty results return without touching any state.
        if (result == null || result.isEmpty()) {
            return;
        }

        // Two formats are read. In code|quantity, "A01|2" gives code A01 and quantity 2. In
        // label|type|code|quantity, "L7|1|A01|2" gives the same product and quantity with label
        // L7. Any other part count keeps code empty and quantity "0".
        String[] split = result.split("\\|");
        String code = "";
        String numStr = "0";
        if (split.length == 2) {
            code = split[0];
            numStr = split[1];
        } else if (split.length == 4) {
            String scanCode = split[0];

            // Only type 1 fills code and quantity. A non-numeric or other type leaves code empty,
            // so the lookup below finds a row only if some product has an empty code.
            Integer type;
            try {
                type = Integer.valueOf(split[1]);
            } catch (NumberFormatException e) {
                type = null;
            }
            if (type != null && type == 1) {
                code = split[2];
                numStr = split[3];
            }

            // A new label is recorded at once, before the product and quantity checks below.
            if (mScanedCode.contains(scanCode)) {
                ToastUtil.show(this, "当前产品已扫码");
                return;
            } else {
                mScanedCode.add(scanCode);
            }
        }

        // 查找产品在列表中的位置
        Integer position = mProductionPosition.get(code);
        if (position == null) {
            ToastUtil.show(this, "当前列表不包含此产品");
            return;
        }

        // The new total is the previous total plus this scan. For example, with 3 already scanned,
        // 4 pending and a scan of 2, the total is 5. Since 5 exceeds 4, nothing is stored and a
        // warning toast shows.
        Double oldNUm = mScanedNums.get(code);
        if (oldNUm == null) {
            oldNUm = 0D;
        }
        double currentNum = DataFormatUtil.formatByString(numStr);
        currentNum += oldNUm;
        Double pendingQuantity = mProductionQuantity.get(code);
        if (currentNum > pendingQuantity)
            ToastUtil.show(this, "本次入库数不得大于待入库数");
        else {
            // On acceptance the code marks the row to flash, stores the total and scrolls to the
            // row. The tip shows this scan's own amount, not the total. The full rebind then
            // refreshes every row's scanned count.
            mResultPosition = position;
            mScanedNums.put(code, currentNum);

            mRecyclerView.scrollToPosition(position);
            showTips(DataFormatUtil.formatByString(numStr));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If this request fails, the progress dialog is hidden and loadData never runs, so the list
     * stays empty.
     */
    private void loadSystemConfig() {
        showProgressDialog();
        ApiManager.INSTANCE.getApiService(this).systemConfig()
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<SystemConfig>() {
                    @Override
                    protected void onSuccess(SystemConfig systemConfig) {
                        mSystemConfig = systemConfig;
                        loadData();
                    }

                    @Override
                    protected void onFailed(int status, String err) {
                        hideProgressDialog();
                        ToastUtil.show(InventoryProductionIn.this, err);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription is kept in mRequestDisposables together with the
                        // screen's other requests.
                        mRequestDisposables.add(d);
                    }
                });
    }

    private void loadData() {
        RestAPI.getInstance(this).getInventoryProductionTasks(new OnApiResponse<List<InventoryProductionItem>>() {
            @Override
            public void success(List<InventoryProductionItem> inventoryProductionItems) {
                if (isFinishing())
                    return;
                hideProgressDialog();
                // Indexes each task by product code. If two tasks share a code, the later task's
                // index and quantity replace the earlier ones.
                mProducts = inventoryProductionItems;
                for (int i=0;i<inventoryProductionItems.size();i++) {
                    InventoryProductionItem item= inventoryProductionItems.get(i);
                    mProductionPosition.put(item.getItem().getCode(), i);
                    // The task quantity is stored as a double so it can be compared directly with
                    // scanned totals.
                    mProductionQuantity.put(item.getItem().getCode(), item.getQuantity().doubleValue());
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int status, String err) {
                if (isFinishing())
                    return;
                hideProgressDialog();
                ToastUtil.show(getBaseContext(), err);
            }
        });
    }

    /**
     * Row view for one production task, used by both the main list and the confirm dialog.
     * ButterKnife binds its views through the matching ViewBinding class.
     */
    class ProductionTaskHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_category)
        TextView itemCategory;
        @BindView(R.id.item_code)
        TextView itemCode;
        @BindView(R.id.item_attributes)
        TextView itemAttributes;
        @BindView(R.id.stock_in_num)
        TextView itemStockInNum;
        @BindView(R.id.scaned_num)
        TextView itemScannedNum;
        @BindView(R.id.unit1)
        TextView itemUnit1;
        @BindView(R.id.unit2)
        TextView itemUnit2;
        @BindView(R.id.tip_bg)
        View tipBg;

        public ProductionTaskHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void update(InventoryProductionItem value) {
            itemTitle.setText(value.getItem().getName());
            itemCode.setText(value.getItem().getCode());
            // A null or empty category is hidden; otherwise it is shown in brackets, for example
            // [Parts].
            if (value.getItem().getCategory() == null || value.getItem().getCategory().isEmpty()) {
                itemCategory.setVisibility(View.GONE);
            } else {
                itemCategory.setVisibility(View.VISIBLE);
                itemCategory.setText("[" + value.getItem().getCategory() + "]");
            }

            itemAttributes.setText(AppConstants.formatAttributes(value.getItem().getAttributes()));
            // Both unit labels show the production unit name when present, and the item's own unit
            // otherwise.
            if (value.getProduction_unit_name() != null) {
                itemUnit1.setText(value.getProduction_unit_name());
                itemUnit2.setText(value.getProduction_unit_name());
            } else {
                itemUnit1.setText(value.getItem().getUnit());
                itemUnit2.setText(value.getItem().getUnit());
            }
            // The target quantity prefers the production quantity and falls back to the task
            // quantity. It is formatted to the decimal length from the system configuration, which
            // must be loaded before any row binds.
            if (value.getProduction_quantity() != null){
                itemStockInNum.setText(DataFormatUtil.formatDecimal(value.getProduction_quantity(), mSystemConfig.getLength_of_quantity()));
            } else {
                itemStockInNum.setText(DataFormatUtil.formatDecimal(value.getQuantity(), mSystemConfig.getLength_of_quantity()));
            }


            // The scanned count reads 0 until this product's code has an accepted scan.
            Double currentNum = mScanedNums.get(value.getItem().getCode());
            if (currentNum == null) {
                itemScannedNum.setText("0");
            } else {
                itemScannedNum.setText(DataFormatUtil.formatDecimal(currentNum, mSystemConfig.getLength_of_quantity()));
            }
        }
    }

    class ProductionTaskAdapter extends RecyclerView.Adapter<ProductionTaskHolder> {

        @Override
        public ProductionTaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both adapters inflate this same row layout.
            return new ProductionTaskHolder(getLayoutInflater().inflate(R.layout.item_inventory_production_scan, parent, false));
        }

        @Override
        public void onBindViewHolder(ProductionTaskHolder holder, int position) {
            InventoryProductionItem value = mProducts.get(position);
            holder.update(value);
            // Only the row of the latest accepted scan flashes: tipBg jumps to full opacity and
            // fades to 0 over 500 ms. Resetting mResultPosition keeps later binds of that row
            // clear.
            if (position == mResultPosition) {
                holder.tipBg.setAlpha(1);
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.tipBg, "alpha", 0);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();

                mResultPosition = -1;
            } else {
                // Other rows set alpha 0 explicitly, because recycled holders may still carry a
                // highlight from an earlier bind.
                holder.tipBg.setAlpha(0);
            }
        }

        @Override
        public int getItemCount() {
            // The list has zero rows until loadData has stored the task list.
            return mProducts == null ? 0 : mProducts.size();
        }
    }

    /**
     * Request entry serialized by Gson; its field names become the JSON keys item_id and quantity.
     */
    class CommitItem {
        private String item_id;
        private Double quantity;

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public Double getQuantity() {
            return quantity;
        }

        public void setQuantity(Double quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Dialog body that shows mConfirmData in a 400 dp tall white list, with size-1 dividers that
     * include one after the last row.
     */
    class ConfirmView extends FrameLayout {

        private ConfirmAdapter confirmAdapter;

        public ConfirmView(Context context) {
            super(context);

            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DPUtil.dpToPx(400,context)));
            recyclerView.setBackgroundColor(0xffffffff);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .size(1)
                    .colorResId(R.color.line)
                    .showLastDivider()
                    .build());

            addView(recyclerView);

            confirmAdapter = new ConfirmAdapter();
            recyclerView.setAdapter(confirmAdapter);
        }

        class ConfirmAdapter extends RecyclerView.Adapter<ProductionTaskHolder> {

            @Override
            public ProductionTaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ProductionTaskHolder(getLayoutInflater().inflate(R.layout.item_inventory_production_scan, parent, false));
            }

            @Override
            public void onBindViewHolder(ProductionTaskHolder holder, int position) {
                InventoryProductionItem value = mConfirmData.get(position);
                holder.update(value);
                // Confirm rows never highlight, so the flash background is hidden.
                holder.tipBg.setVisibility(View.GONE);
            }

            @Override
            public int getItemCount() {
                return mConfirmData.size();
            }
        }
    }
}
