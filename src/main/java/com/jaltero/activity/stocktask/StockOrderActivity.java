/*
 * Loads a sales order's products once by orderId and shows them in a RecyclerView, one row per
 * product. onCreate attaches an empty ProductAdapter and then calls loadData. The adapter reads
 * mData, so it reports zero rows until the request succeeds and refreshes it. A failed request
 * shows an error with a retry that calls loadData again, and each subscription is added to
 * mRequestDisposables.
 */
package com.jaltero.activity.stocktask;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltero.AppConstants;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.ProcurementDetail;
import com.jaltero.bean.ProcurementDetailProduct;
import com.jaltero.newcorepro.R;

import io.reactivex.disposables.Disposable;

/**
 * The sales order behind a sales stock task (extras "title", the customer, and "orderId"): one row
 * per product with its code, attributes, stock and ordered quantity, and remark.
 */
public class StockOrderActivity extends BaseViewActivity {

    private RecyclerView mRecyclerView;
    /**
     * Null until the first successful load; getItemCount treats null as zero rows.
     */
    private ProcurementDetail mData;
    /**
     * 0 when the extra is missing, and the request is still sent with that id.
     */
    private long mOrderId;

    @Override
    protected View onAppendView() {
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mRecyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        mOrderId = getIntent().getLongExtra("orderId", 0);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set before the load so the list exists, empty, and notifyDataSetChanged
        // later has an adapter to refresh.
        mRecyclerView.setAdapter(new ProductAdapter());
        loadData();
    }

    private void loadData() {
        // The progress goes into its loading state here; hide runs on success and failed on error.
        mProgress.show();
        ApiManager.INSTANCE.getApiService(this).getStockOrder(mOrderId)
                .compose(RxSchedulers.INSTANCE.<com.jaltero.api.DataResp<ProcurementDetail>>io_main())
                .subscribe(new ResultObserver<ProcurementDetail>() {
                    @Override
                    protected void onSuccess(ProcurementDetail data) {
                        // A finishing activity ignores the result, so views and progress are not
                        // touched after the user has left.
                        if (isFinishing()) return;
                        mProgress.hide();
                        mData = data;
                        // A full refresh is used because the row count can change from 0 to any
                        // size.
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailed(int statusCode, String message) {
                        if (isFinishing()) return;
                        mProgress.failed(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A retry restarts the whole load, including showing the progress
                                // again.
                                loadData();
                            }
                        });
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription, including every retry's, is added to
                        // mRequestDisposables.
                        mRequestDisposables.add(d);
                    }
                });
    }

    class ProductHolder extends RecyclerView.ViewHolder {
        ProductHolder(View itemView) {
            super(itemView);
        }

        void update(ProcurementDetailProduct data) {
            // A missing unit becomes empty so the labels never show "null"; for example, quantity
            // 12.50 with unit "kg" shows "12.50kg". A missing quantity or stock shows "0" plus the
            // unit.
            String unit = data.getUnit() == null ? "" : data.getUnit();
            ((TextView) itemView.findViewById(R.id.item_title)).setText(data.getProductName());
            ((TextView) itemView.findViewById(R.id.item_code)).setText(data.getCode() == null ? "" : data.getCode());
            ((TextView) itemView.findViewById(R.id.item_attributes)).setText(AppConstants.formatAttributes(data.getAttributes()));
            ((TextView) itemView.findViewById(R.id.item_stock_number)).setText((data.getInventoryQuantity() == null ? "0" : data.getInventoryQuantity().toPlainString()) + unit);
            ((TextView) itemView.findViewById(R.id.item_purchase_number)).setText((data.getQuantity() == null ? "0" : data.getQuantity().toPlainString()) + unit);
            // The remark row is hidden when the comment is null or empty, and shown with the
            // remark1 prefix otherwise. Visibility is set on every bind because holders are
            // reused.
            TextView comment = itemView.findViewById(R.id.item_comment);
            boolean hasComment = data.getComment() != null && !data.getComment().isEmpty();
            comment.setVisibility(hasComment ? View.VISIBLE : View.GONE);
            if (hasComment) comment.setText(getString(R.string.remark1) + data.getComment());
        }
    }

    class ProductAdapter extends RecyclerView.Adapter<ProductHolder> {
        @Override
        public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductHolder(getLayoutInflater().inflate(R.layout.item_purchase_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(ProductHolder holder, int position) {
            // This is only called for positions below getItemCount, which is nonzero only when
            // mData and its products are set.
            holder.update(mData.getProducts().get(position));
        }

        @Override
        public int getItemCount() {
            return mData == null || mData.getProducts() == null ? 0 : mData.getProducts().size();
        }
    }
}
