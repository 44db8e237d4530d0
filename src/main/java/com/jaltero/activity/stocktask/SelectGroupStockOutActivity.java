/*
 * Lets the user pick stock batches that cover a requested outbound quantity, then returns the
 * picked batches to the calling screen. onCreate reads the quantity, item, warehouse, unit and any
 * earlier selection from the intent, and loadData then fetches that item's batches in that
 * warehouse. The selection is a list of batch numbers in mSelectItems, shared by the loader, the
 * row click handler and the confirm action. initOutBatchData recomputes each batch's usedQualified
 * from that list, and confirming sends the selected batches back through setResult.
 */
package com.jaltero.activity.stocktask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.StockBatchItem;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupStockOutActivity extends BaseViewActivity {
    @BindView(R.id.total_qualified_txt) TextView mTotalQualifiedText;
    @BindView(R.id.unqualified_text) TextView mTotalUnqualifiedText;
    @BindView(R.id.qualified_unit) TextView mQualifiedUnit;
    @BindView(R.id.unqualified_unit) TextView mUnqualifiedUnit;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;

    /**
     * Batches from the server in display order; null until the first load succeeds, which the
     * adapter treats as an empty list.
     */
    private List<StockBatchItem> mData;
    /**
     * Selected batch numbers. Rows are matched by getNumber, so two batches with the same number
     * are selected together.
     */
    private List<String> mSelectItems = new ArrayList<>();
    /**
     * Selection passed in by the caller; when it is non-empty it replaces the automatic pick after
     * loading.
     */
    private List<StockBatchItem> mOriginItems;
    private String mItemId;
    private ItemAdapter mAdapter;
    private Long mOrderProductId, mWarehouseId;
    private Double mQuantity;
    private String mUnit, mId;
    private Integer mType;

    private Handler mHandler = new Handler();

    @Override
    protected View onAppendView() {
        @SuppressLint("InflateParams") View contentView =
                getLayoutInflater().inflate(R.layout.view_select_group_stock_out, null);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = "选择批次";
        // This tenant labels batches as roll numbers
        if (AuthUserHelper.getAuthUser(this).getTenantID().equals("20c21378-8c6a-464e-a460-fb70c63a02a5")) {
            title = "选择卷号";
        }
        getSupportActionBar().setTitle(title);
        // Missing extras fall back to 0, or null for the strings and the list, so a caller that
        // omits the quantity gets no automatic pick.
        mQuantity = getIntent().getDoubleExtra("quantity", 0.0);
        mItemId = getIntent().getStringExtra("rootItemId");
        mOrderProductId = getIntent().getLongExtra("orderProductId", 0);
        mWarehouseId = getIntent().getLongExtra("warehouseId", 0);
        mUnit = getIntent().getStringExtra("unit");
        mType = getIntent().getIntExtra("type", 0);
        mOriginItems = getIntent().getParcelableArrayListExtra("batchList");
        mId = getIntent().getStringExtra("id");

        mQualifiedUnit.setText(mUnit);
        mUnqualifiedUnit.setText(mUnit);
        mTotalQualifiedText.setText(DataFormatUtil.formatNumber(mQuantity.doubleValue()));
        mAdapter = new ItemAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(1).colorResId(R.color.line).showLastDivider().build());
        mRecyclerView.setAdapter(mAdapter);
        mProgress.show();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        MenuItem menuItem = menu.findItem(R.id.confirm);
        menuItem.setTitle("完成");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With nothing selected, the screen closes without setResult, so the caller sees a
        // cancelled result. Otherwise the selected batches are collected by walking mData, so they
        // come back in list order rather than tap order, each with its usedQualified.
        if(item.getItemId() == R.id.confirm) {
            if(mSelectItems.size() > 0) {
                List<StockBatchItem> mGroups = new ArrayList<>();
                for(StockBatchItem v : mData) {
                    if(mSelectItems.contains(v.getNumber())) {
                        mGroups.add(v);
                    }
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("mGroups", (ArrayList<StockBatchItem>) mGroups);
                intent.putExtra("rootItemId", mItemId);
                intent.putExtra("orderProductId", mOrderProductId);
                intent.putExtra("id", mId);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return true;
    }


    // Spreads the requested quantity over the selected batches in list order
    private void initOutBatchData() {
        // Allocation walks mData from the top, not in tap order. Each selected batch with stock
        // takes min(qualified, remaining), and every other row is reset to 0. Example: quantity 10
        // with A (4) and B (8) selected gives A 4, B 6, remaining 0 and header 10.0/10.0. With
        // only A selected the header reads 4.0/10.0. The header concatenates Double values, so it
        // shows raw decimals rather than formatNumber output.
        if(mSelectItems.size() > 0 && mQuantity > 0.0) {
            Double mUsedQualified = mQuantity;
            for(int i=0; i<mData.size();i++) {
                StockBatchItem v = mData.get(i);
                if(mSelectItems.contains(v.getNumber()) && v.getQualified() > 0 && mUsedQualified > 0) {
                    if(v.getQualified() > mUsedQualified) {
                        v.usedQualified = mUsedQualified;
                        mUsedQualified = 0.0;
                    } else {
                        mUsedQualified -= v.getQualified();
                        v.usedQualified = v.getQualified();
                    }
                } else {
                    v.usedQualified = 0.0;
                }
            }
            mTotalQualifiedText.setText((mQuantity-mUsedQualified) + "/" + mQuantity);
            // The list refresh is posted to the UI handler to run 400 ms later; the
            // empty-selection branch below refreshes at once.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            }, 400);
        } else {
            // No per-batch value changes here. When a row is deselected, the click handler has
            // already zeroed the removed row before calling this.
            mTotalQualifiedText.setText("0/" + mQuantity);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Search criteria for the batch query; loadData puts one instance in a list and converts that
     * list to JSON.
     */
    class SearchItem {
        private String rootItemId;
        private Long warehouseId;

        public String getRootItemId() {
            return rootItemId;
        }

        public void setRootItemId(String rootItemId) {
            this.rootItemId = rootItemId;
        }

        public Long getWarehouseId() {
            return warehouseId;
        }

        public void setWarehouseId(Long warehouseId) {
            this.warehouseId = warehouseId;
        }
    }

    /**
     * Runs from onCreate, and again from the retry button after a failure. On success it either
     * restores the caller's earlier selection or, if there is none, selects batches automatically.
     */
    private void loadData() {
        List<SearchItem> searchItemList = new ArrayList<>();
        SearchItem searchItem = new SearchItem();
        searchItem.setWarehouseId(mWarehouseId);
        searchItem.setRootItemId(mItemId);
        searchItemList.add(searchItem);

        String searchJson = new Gson().toJson(searchItemList, new TypeToken<List<SelectGroupStockInActivity.SearchItem>>(){}.getType());

        RestAPI.getInstance(this).getStockBatchItems(searchJson, 1, null, new OnApiResponse<List<StockBatchItem>>() {

            @Override
            public void success(List<StockBatchItem> result) {
                mProgress.hide();
                mData = result;

                // An earlier selection is restored by batch number and run through
                // initOutBatchData, so its allocation is recomputed against the fresh stock
                // figures rather than copied from the passed items.
                if(mOriginItems != null && mOriginItems.size() > 0) {
                    for(StockBatchItem v : mOriginItems) {
                        mSelectItems.add(v.getNumber());
                    }
                    initOutBatchData();
                } else {
                    // No previous selection: pick batches automatically until the quantity is covered
                    if(mQuantity > 0.0) {
                        Double mUsedQualified = mQuantity;
                        // The automatic pick takes batches with stock from the top until the
                        // quantity is covered, and stops at the first batch larger than what
                        // remains. Example: quantity 10 over batches of 4, 0 and 8 selects the
                        // first (4) and the third (6, then break), skipping the empty one. Rows
                        // after the break are not touched and keep the usedQualified they arrived
                        // with.
                        for(int i=0; i<result.size();i++) {
                            StockBatchItem v = mData.get(i);
                            if(v.getQualified() > 0 && mUsedQualified > 0) {
                                if(v.getQualified() > mUsedQualified) {
                                    v.usedQualified = mUsedQualified;
                                    mSelectItems.add(v.getNumber());
                                    mUsedQualified = 0.0;
                                    break;
                                } else {
                                    mUsedQualified -= v.getQualified();
                                    v.usedQualified = v.getQualified();
                                    mSelectItems.add(v.getNumber());
                                }
                            }
                        }
                        // If the total stock falls short, the first figure stays below the
                        // quantity, for example 4.0/10.0.
                        mTotalQualifiedText.setText((mQuantity-mUsedQualified) + "/" + String.valueOf(mQuantity));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String message) {
                // The retry click shows progress again and repeats the whole load. mSelectItems is
                // filled only on success, so a failed attempt adds nothing to it.
                mProgress.failed(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.show();
                        loadData();
                    }
                });
            }
        });

    }


    /**
     * One batch row. itemValue is reassigned on every bind, so the click listener set once in the
     * constructor always acts on the batch currently shown.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_title) TextView itemTitle;
        @BindView(R.id.item_check) CheckBox itemCheck;
        @BindView(R.id.item_left_day) TextView itemLeftDay;
        @BindView(R.id.item_tag) TextView itemTag;
        @BindView(R.id.item_qualified) TextView itemQualified;
        @BindView(R.id.item_unqualified) TextView itemUnqualified;
        @BindView(R.id.item_qualified_unit) TextView itemQualifiedUnit;
        @BindView(R.id.item_unqualified_unit) TextView itemUnqualifiedUnit;

        private StockBatchItem itemValue;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkbox is display only. Tapping the whole row toggles the selection, using the
            // row's current selection state to decide.
            itemCheck.setEnabled(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A removed batch has its usedQualified zeroed here because initOutBatchData
                    // leaves rows untouched once the selection is empty. Every toggle then
                    // recomputes all allocations in list order, so selecting a batch higher in the
                    // list can move quantity away from batches below it.
                    if(mSelectItems.contains(itemValue.getNumber())) {
                        if(mSelectItems.contains(itemValue.getNumber())) {
                            mSelectItems.remove(itemValue.getNumber());
                        }
                        itemValue.usedQualified = 0.0;
                    } else {
                        if(!mSelectItems.contains(itemValue.getNumber())) {
                            mSelectItems.add(itemValue.getNumber());
                        }
                    }
                    initOutBatchData();
                }
            });
        }

        public void update(StockBatchItem stockBatchItem) {
            itemValue = stockBatchItem;

            itemTitle.setText(stockBatchItem.getNumber());
            itemLeftDay.setText("还剩"+stockBatchItem.getUntilExpire()+"天");
            // Type 1 shows a red tag and type 3 a yellow one. Any other type hides the tag, which
            // also clears a tag left on a recycled row.
            switch (stockBatchItem.getExpirationType()) {
                case 1:
                    itemTag.setVisibility(View.VISIBLE);
                    itemTag.setBackgroundResource(R.color.tag_red);
                    itemTag.setText("已过期");
                    break;
                case 3:
                    itemTag.setVisibility(View.VISIBLE);
                    itemTag.setBackgroundResource(R.color.tag_yellow);
                    itemTag.setText("即将过期");
                    break;
                default:
                    itemTag.setVisibility(View.GONE);
            }

            // The allocated amount appears in brackets after the batch's qualified stock; for
            // example, 8 with 6 allocated reads 8(6), as formatted by formatNumber.
            String v = "("+ DataFormatUtil.formatNumber(stockBatchItem.usedQualified) +")";
            itemQualified.setText(DataFormatUtil.formatNumber(stockBatchItem.getQualified())+v);
            itemQualifiedUnit.setText(mUnit);
            itemUnqualifiedUnit.setText(mUnit);

            // Both states are set explicitly because rows are recycled and would otherwise keep
            // the previous batch's check mark.
            if(mSelectItems.contains(stockBatchItem.getNumber())) {
                itemCheck.setChecked(true);
            } else {
                itemCheck.setChecked(false);
            }
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(getLayoutInflater().inflate(R.layout.item_stock_out_group, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.update(mData.get(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first successful load, so the adapter can be attached in
            // onCreate before any data exists.
            return mData == null ? 0 : mData.size();
        }
    }

}
