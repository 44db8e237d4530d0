/*
 * Shows the details of one purchase order as a list: a header row with the signed-in user's
 * company name, followed by one row per product. onCreate reads the title and orderId from the
 * launching intent, configures the RecyclerView built in onAppendView, shows progress and requests
 * the detail through RestAPI. On success the response is stored in mData and the adapter is
 * refreshed. On failure the progress view offers a retry that repeats the request. The adapter
 * derives every row count and row content from mData, so the list stays empty until a load
 * succeeds.
 */
package com.jaltero.activity.stocktask;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.AppConstants;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.ProcurementDetail;
import com.jaltero.bean.ProcurementDetailProduct;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.ncui.R;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;

public class PurchaseDetailActivity extends BaseViewActivity {

    /**
     * Created in onAppendView and given its layout manager, divider and adapter in onCreate.
     */
    RecyclerView mRecyclerView;
    /**
     * Stays null until the first successful load; while null, the adapter reports zero rows.
     */
    private ProcurementDetail mData;
    private PurchaseAdapter mAdapter;
    private Long mOrderId;

    @Override
    protected View onAppendView() {
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mRecyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(title);
        // A missing extra yields 0, and that value is still sent with the detail request.
        mOrderId = getIntent().getLongExtra("orderId", 0);
        mAdapter = new PurchaseAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.button_grey).size(1).showLastDivider().build());
        mRecyclerView.setAdapter(mAdapter);

        mProgress.show();
        loadData();
    }

    private void loadData() {
        RestAPI.getInstance(this).getPurchaseDetail(mOrderId, new OnApiResponse<ProcurementDetail>() {
            @Override
            public void success(ProcurementDetail data) {
                // The callback can arrive after the activity has begun finishing; returning early
                // keeps a closing screen's views untouched.
                if (isFinishing()) return;
                mProgress.hide();
                mData = data;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String err) {
                if (isFinishing()) return;
                // The retry listener shows progress again and calls loadData anew, so a failed
                // load can be retried any number of times.
                mProgress.failed(err, new View.OnClickListener() {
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
     * Holder for adapter position 0, whose text is set to the company name of the authenticated
     * user.
     */
    class PurchaseHeader extends RecyclerView.ViewHolder {

        @BindView(com.avos.avospush.R.id.text)
        TextView text;

        public PurchaseHeader(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    class PurchaseHolder extends RecyclerView.ViewHolder {
        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;
        @BindView(com.jaltero.procedure.R.id.item_code)
        TextView itemCode;
        @BindView(com.jaltero.procedure.R.id.item_attributes)
        TextView itemAttributes;
        @BindView(com.jaltero.newcorepro.R.id.item_stock_number)
        TextView itemStockNumber;
        @BindView(com.jaltero.newcorepro.R.id.item_purchase_number)
        TextView itemPurchaseNumber;
        @BindView(com.jaltero.procedure.R.id.item_comment)
        TextView itemComment;

        public PurchaseHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills one product row; a null code becomes empty text. The unit string is appended to
         * both quantities, and a null quantity shows as "0" plus the unit. The purchase quantity
         * goes through doubleValue, so a quantity of 3 with unit "kg" reads "3.0kg". The inventory
         * quantity is concatenated as it is.
         */
        public void update(ProcurementDetailProduct data) {
            itemTitle.setText(data.getProductName());
            String code = data.getCode();
            if (code != null) itemCode.setText(code);
            else itemCode.setText("");
            String attr = AppConstants.formatAttributes(data.getAttributes());
            if (!attr.isEmpty()) itemAttributes.setText(attr);
            else itemAttributes.setText("");

            String unit = data.getUnit();
            if (data.getInventoryQuantity() != null)
                itemStockNumber.setText(data.getInventoryQuantity() + unit);
            else itemStockNumber.setText("0" + unit);
            if (data.getQuantity() != null)
                itemPurchaseNumber.setText(data.getQuantity().doubleValue() + unit);
            else itemPurchaseNumber.setText("0" + unit);
            // The comment line is hidden when the comment is null or empty; otherwise it is shown
            // prefixed with the remark1 string.
            if (data.getComment() != null && !data.getComment().isEmpty()) {
                itemComment.setVisibility(View.VISIBLE);
                itemComment.setText(getString(com.jaltero.newcorepro.R.string.remark1) + data.getComment());
            } else itemComment.setVisibility(View.GONE);
        }

    }

    /**
     * Position 0 is the header (view type 0); positions 1 to n are products (view type 1), and
     * position p shows product p-1. For example, 3 products give 4 rows, with position 3 showing
     * the product at index 2.
     */
    class PurchaseAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0)
                return new PurchaseHeader(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.purchase_detail_header, parent, false));
            if (viewType == 1)
                return new PurchaseHolder(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.item_purchase_detail, parent, false));
            // getItemViewType below produces only types 0 and 1.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Choosing the row kind by position matches getItemViewType, so the casts get the
            // holder type that onCreateViewHolder built for that position.
            if (position == 0) {
                ((PurchaseHeader) holder).text.setText(AuthUserHelper.getAuthUser(PurchaseDetailActivity.this).getCompanyName());
            } else {
                ((PurchaseHolder) holder).update(mData.getProducts().get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // With no data there is no row at all, not even the header. A null product list gives
            // the header alone; otherwise the count is the product count plus one.
            if (mData == null) return 0;
            if (mData.getProducts() != null) return mData.getProducts().size() + 1;
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 0;
            else return 1;
        }

    }
}
