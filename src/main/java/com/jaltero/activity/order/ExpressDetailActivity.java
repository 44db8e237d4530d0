/*
 * Shows the tracking record of one express order as a list: a header with name and order text,
 * then one row per tracking event, or a placeholder row when there are none. The company id and
 * order id come from the Intent. loadData fetches the detail through RestAPI and stores it in
 * mData, which the inner adapter reads for every count, type and bind. The first load shows the
 * base progress view, a swipe refreshes without it, and a failed load offers a retry that shows
 * progress and reloads.
 */
package com.jaltero.activity.order;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.ExpressDetail;
import com.jaltero.newcorepro.R;

public class ExpressDetailActivity extends BaseViewActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.list)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    private String mCompanyId;
    private String mExpressOrderId;
    /**
     * Null until the first successful load. The adapter reports zero items while it is null, so
     * none of its other methods run before data arrives.
     */
    private ExpressDetail mData;
    private ExpressDetailAdapter mAdapter;

    @Override
    protected View onAppendView() {
        View appendView = getLayoutInflater().inflate(R.layout.view_refresh_recyclerview, null);
        ButterKnife.bind(this, appendView);
        return appendView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCompanyId = getIntent().getStringExtra("companyId");
        mExpressOrderId = getIntent().getStringExtra("expressOrderId");

        getSupportActionBar().setTitle(R.string.express_detail);
        mRefreshLayout.setColorSchemeResources(com.jaltero.ncui.R.color.primary);
        mRefreshLayout.setOnRefreshListener(this);
        mAdapter = new ExpressDetailAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mProgress.show();
        loadData();
    }

    private void loadData() {
        RestAPI.getInstance(this).getExpressDetail(mCompanyId, mExpressOrderId, new OnApiResponse<ExpressDetail>() {
            @Override
            public void success(ExpressDetail response) {
                // The response can arrive after the user leaves. Returning when the activity is
                // finishing keeps the views from being touched.
                if (isFinishing())
                    return;

                mProgress.hide();
                // Both indicators are reset because the request may have come from either the
                // initial load or a swipe refresh.
                mRefreshLayout.setRefreshing(false);
                mData = response;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int errorCode, String error) {
                if (isFinishing())
                    return;

                // The retry handler calls loadData again, so each failure installs a fresh
                // listener for the next attempt.
                mProgress.failed(getString(R.string.express_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.show();
                        loadData();
                    }
                });
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Swipe refresh reloads without showing the progress view; the refresh spinner alone
        // signals the request.
        loadData();
    }

    class ExpressDetailAdapter extends RecyclerView.Adapter {

        // 0: header, 1: express record, 2: empty placeholder
        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header. With no records, the single other position is the
            // placeholder; otherwise every position from 1 is a record.
            if (position == 0) {
                return 0;
            } else if (mData.getData().size() == 0) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HeaderHolder(getLayoutInflater().inflate(R.layout.header_express_detail, parent, false));
            } else if (viewType == 2) {
                // ViewHolder is abstract, so the placeholder uses an empty anonymous subclass. It
                // needs no binding.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_no_express, parent, false)) {
                };
            } else {
                return new DetailHolder(getLayoutInflater().inflate(R.layout.item_express_detail, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Adapter positions are shifted by one for the header: with three records, positions 1
            // to 3 read records 0 to 2.
            int realPosition = position - 1;
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                HeaderHolder header = (HeaderHolder) holder;
                header.update(mData);
                header.bottomLine.setVisibility(mData.getData().size() == 0 ? View.GONE : View.VISIBLE);
            } else if (viewType != 2) {
                ExpressDetail.ExpressData data = mData.getData().get(realPosition);
                DetailHolder detail = (DetailHolder) holder;
                detail.itemTitle.setText(data.getContent());
                detail.itemTime.setText(data.getTime());
                // The first record is styled as the current one. Both branches set every property
                // because holders are recycled; otherwise a row reused from the other branch would
                // keep its old size, color and marker layout.
                if (realPosition == 0) {
                    detail.itemActLayout.setVisibility(View.VISIBLE);
                    detail.itemDeactLayout.setVisibility(View.GONE);
                    detail.itemTitle.setTextSize(16.0f);
                    detail.itemTitle.setTextColor(ContextCompat.getColor(ExpressDetailActivity.this, com.jaltero.inventory.R.color.text_green));
                    detail.itemTime.setTextColor(ContextCompat.getColor(ExpressDetailActivity.this, com.jaltero.inventory.R.color.text_green));
                } else {
                    detail.itemActLayout.setVisibility(View.GONE);
                    detail.itemDeactLayout.setVisibility(View.VISIBLE);
                    detail.itemTitle.setTextSize(14.0f);
                    detail.itemTitle.setTextColor(ContextCompat.getColor(ExpressDetailActivity.this, com.jaltero.ncui.R.color.secondary_text));
                    detail.itemTime.setTextColor(ContextCompat.getColor(ExpressDetailActivity.this, com.jaltero.ncui.R.color.secondary_text));
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts include the header: no records give 2 (header plus placeholder), and n
            // records give n + 1.
            if (mData == null) {
                return 0;
            } else if (mData.getData().size() == 0) {
                return 2;
            } else {
                return mData.getData().size() + 1;
            }
        }
    }

    /**
     * Inner, non-static holders, so they can call the activity's getString and resources.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_name)
        TextView itemName;
        @BindView(R.id.item_order)
        TextView itemOrder;
        @BindView(R.id.bottom_line)
        View bottomLine;

        public HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void update(ExpressDetail data) {
            itemName.setText(getString(R.string.express_name) + data.getName());
            itemOrder.setText(getString(R.string.express_order_name) + data.getOrder());
        }
    }

    class DetailHolder extends RecyclerView.ViewHolder {
        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_time)
        TextView itemTime;
        @BindView(R.id.act_layout)
        View itemActLayout;
        @BindView(R.id.deact_layout)
        View itemDeactLayout;

        public DetailHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
