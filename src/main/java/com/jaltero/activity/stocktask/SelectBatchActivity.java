/*
 * Shows a paged, pull-to-refresh list of stock batches for the warehouse ids passed in the intent
 * and lets the user pick one, returning it as a StockBatchItem. loadData fetches pages: page 0
 * replaces the list and later pages append. The page number advances only when a full page of 30
 * arrives. Scrolling to the last row loads the next page, unless the end was reached or a request
 * is already running. Tapping a row stores it as the selection, and the confirm menu returns it.
 */
package com.jaltero.activity.stocktask;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.StockBatch;
import com.jaltero.bean.StockBatchItem;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DPUtil;
import com.jaltero.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectBatchActivity extends BaseViewActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private ItemAdapter mAdapter;

    private List<StockBatch> mStockBatchList = new ArrayList<>();
    private String mWarehouseIds;
    private int mPage = 0;
    private boolean mNoMoreData = false;
    private boolean mLoading = false;
    private StockBatch mSelectStockBatch;

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_refresh_recyclerview, null);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String string = "选择库存批次";
        // When the signed-in user's tenant ID equals a fixed value, the title uses a different
        // label.
        if( AuthUserHelper.getAuthUser(this).getTenantID().equals("20c21378-8c6a-464e-a460-fb70c63a02a5")){
            string= "选择库存卷号";
        }
        getSupportActionBar().setTitle(string);

        // The warehouse ids are passed unchanged to every page request.
        mWarehouseIds = getIntent().getStringExtra("warehouseIds");
        mRefreshLayout.setColorSchemeResources(com.jaltero.ncui.R.color.primary);
        mRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(DPUtil.dpToPx(8, this))
                .color(0)
                .showLastDivider()
                .build());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Reaching the last row as the last fully visible one requests the next page. On
                // an empty list both positions are -1, so any scroll-state change calls
                // onLoadMore, whose guards may then ignore it.
                if (manager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    onLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mAdapter = new ItemAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mProgress.show();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.confirm) {
            // With nothing selected, the screen finishes without setting a result, so the caller
            // gets the default canceled result.
            if (mSelectStockBatch != null) {
                Intent intent = new Intent();

                StockBatchItem item1 = new StockBatchItem();
                item1.setNumber(mSelectStockBatch.getNumber());
                item1.setId(mSelectStockBatch.getId());
                // The returned item carries the batch number and id with type 0, under the extra
                // "batchItem".
                item1.setType(0);
                intent.putExtra("batchItem", item1);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return true;
    }

    private void loadData() {
        // mLoading blocks onLoadMore until this request ends, whether it succeeds or fails.
        mLoading = true;
        RestAPI.getInstance(this).getStockBatches(mWarehouseIds,null,mPage, new OnApiResponse<List<StockBatch>>() {
            @Override
            public void success(List<StockBatch> stockBatches) {
                if (isFinishing())
                    return;
                mLoading = false;
                mRefreshLayout.setRefreshing(false);
                mProgress.hide();
                // Page 0 replaces the list, so a refresh swaps the data only once the new page
                // arrives. For example, 30 results move mPage to 1, while 12 results mark the end
                // and leave mPage unchanged.
                if (mPage == 0) {
                    mStockBatchList.clear();
                }
                mStockBatchList.addAll(stockBatches);
                if (stockBatches.size() < 30) {
                    mNoMoreData = true;
                } else {
                    mPage++;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int status, String err) {
                if (isFinishing())
                    return;
                mLoading = false;
                mRefreshLayout.setRefreshing(false);
                // The progress view shows the error with a retry that reloads the same page.
                mProgress.failed(err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.show();
                        loadData();
                    }
                });
                ToastUtil.show(SelectBatchActivity.this, err);
            }
        });
    }


    @Override
    public void onRefresh() {
        // Refresh restarts at page 0 and clears the end-of-data flag. The old rows stay until the
        // response replaces them.
        mPage = 0;
        mNoMoreData = false;
        loadData();
    }

    private void onLoadMore() {
        if (mNoMoreData || mLoading) {
            return;
        }
        // The refresh spinner doubles as the loading indicator for the next page.
        mRefreshLayout.setRefreshing(true);

        loadData();
    }


    class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_title)
        TextView itemTitle;
        private StockBatch itemValue;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap selects this row's batch and rebinds all rows, so only the selected
                    // one shows as selected.
                    mSelectStockBatch = itemValue;
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        public void update(StockBatch value) {
            itemValue = value;
            itemTitle.setText(value.getNumber());
            // Selection is matched with StockBatch.equals, so after a reload the highlight stays
            // only if a reloaded batch equals the stored one.
            if (mSelectStockBatch != null && mSelectStockBatch.equals(value)) {
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(getLayoutInflater().inflate(R.layout.item_selection_info, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            StockBatch value = mStockBatchList.get(position);
            holder.update(value);
        }

        @Override
        public int getItemCount() {
            return mStockBatchList.size();
        }
    }
}
