/*
 * Shows an order's operation log as a paged list loaded from the server. onCreate sets up the list
 * and loads page 0. Pulling down resets to page 0, and scrolling until the last row is fully
 * visible asks onLoadMore for the next page. loadData is the only path to the network: it sets
 * mLoading, requests page mPage, and in its callback either replaces or extends mData. It then
 * advances the page and marks the end once a page has fewer than 30 rows. mPage, mNoMoreData and
 * mLoading are the state these paths share; a failure leaves loaded rows in place and offers a
 * retry.
 */
package com.jaltero.activity.order;

import android.os.Bundle;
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
import com.jaltero.bean.OrderLog;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DPUtil;
import com.jaltero.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrderLogActivity extends BaseViewActivity implements SwipeRefreshLayout.OnRefreshListener {
    private List<OrderLog> mData;           //订单日志
    private int            mType;          //订单类别
    private Long           mOrderId;       //订单ID
    private LogAdapter mAdapter;
    /**
     * The page to request next. It is advanced only after a successful response that leaves mData
     * non-empty.
     */
    private int     mPage = 0;              //页码
    private boolean mNoMoreData = false;    //没有更多数据
    /**
     * True from the start of loadData until either callback runs. onLoadMore skips while it is
     * set, but onRefresh does not check it.
     */
    private boolean mLoading = false;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView       mRecyclerView;


    /**
     * 初始化子View
     *
     * @return 页面的子View
     */
    @Override
    protected View onAppendView() {
        View mainView = getLayoutInflater().inflate(R.layout.view_refresh_recyclerview, null);
        ButterKnife.bind(this, mainView);
        return mainView;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.see_log);
        mRefreshLayout.setColorSchemeResources(R.color.primary);
        mRefreshLayout.setOnRefreshListener(this);
        // A missing type extra defaults to 1, which loadData turns into log category 1.
        mType = getIntent().getIntExtra("type",1);
        mOrderId = getIntent().getLongExtra("orderId", 0L);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(DPUtil.dpToPx(1,this))
                .colorResId(R.color.button_grey)
                .showLastDivider()
                .build());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = layoutManager.findLastCompletelyVisibleItemPosition();
                //是否到底
                if (position == mAdapter.getItemCount() - 1) {
                    onLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mAdapter = new LogAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The progress view from the base screen stays up until the first callback hides it or
        // shows the failure.
        mProgress.show();
        loadData();
    }

    @Override
    public void onRefresh() {
        // Resetting the page and the end flag makes the next response replace mData instead of
        // appending to it.
        mPage = 0;
        mNoMoreData = false;
        mRefreshLayout.setRefreshing(true);
        loadData();
    }

    private void onLoadMore () {
        // The no-more-data flag or a pending request stops a load. A page shorter than 30 rows sets that flag.
        if (!mNoMoreData && !mLoading) {
            mRefreshLayout.setRefreshing(true);
            loadData();
        }
    }

    private void loadData() {
        // The category argument is 3 when mType is 2 and 1 for any other type.
        int orderId = mType == 2 ? 3 : 1;
        mLoading = true;
        RestAPI.getInstance(this).getOrderLog(mOrderId, orderId, mPage, new OnApiResponse<List<OrderLog>>() {
            @Override
            public void success(List<OrderLog> data) {
                // A response arriving after the screen starts finishing is dropped so no views are
                // touched.
                if (isFinishing()) return;
                mLoading = false;
                mProgress.hide();
                mRefreshLayout.setRefreshing(false);
                // Page 0 replaces the list, as on first load or refresh. Later pages append, which
                // is reached only after an earlier success has set mData to a non-empty list.
                if(mPage == 0) {
                    mData = data;
                } else {
                    mData.addAll(data);
                }

                // Example: the first page returns 30 rows, so mPage becomes 1 and more may load. A
                // second page of 12 rows makes mData 42 rows, mPage 2 and sets mNoMoreData. An
                // empty first page leaves mPage at 0. An empty later page still advances mPage,
                // but the end flag then blocks further loads.
                if (mData.size() > 0) {
                    mPage++;
                }
                mAdapter.notifyDataSetChanged();

                if (data.size() < 30) {
                    mNoMoreData = true;
                }

            }

            @Override
            public void failed(int errCode, String msg) {
                if (isFinishing()) return;
                mLoading = false;
                // The retry click reloads the same mPage, since a failure changes neither the page
                // nor the end flag.
                mProgress.failed(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.show();
                        loadData();
                    }
                });
                mRefreshLayout.setRefreshing(false);
                ToastUtil.show(OrderLogActivity.this, msg);
            }
        });
    }

    class LogHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_time)
        TextView itemTime;      //时间
        @BindView(R.id.item_status)
        TextView itemStatus;     //状态
        @BindView(R.id.item_text)
        TextView itemText;       //操作人及公司

        public LogHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void update(OrderLog data) {
            // The operation time is parsed with the full year-to-seconds pattern and shown as
            // month-day hour:minute.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatterTime = new SimpleDateFormat("MM-dd HH:mm");
            if (data.getOperationTime() != null) {
                try {
                    itemTime.setText(formatterTime.format(formatter.parse(data.getOperationTime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparsable or missing time leaves the field empty, so a reused row drops
                    // the previous entry's time.
                    itemTime.setText("");
                }
            } else
                itemTime.setText("");
            itemStatus.setText(data.getOperationLog());
            // The operator and company are joined by a single space.
            itemText.setText(data.getOperator() + " " + data.getCompany());
        }
    }

    class LogAdapter extends RecyclerView.Adapter<LogHolder> {

        @Override
        public LogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LogHolder(getLayoutInflater().inflate(R.layout.item_order_log, parent, false));
        }

        @Override
        public void onBindViewHolder(LogHolder holder, int position) {
            holder.update(mData.get(position));
        }

        @Override
        public int getItemCount() {
            // mData is null until the first successful response, so the count is 0 until then.
            return mData == null ? 0 : mData.size();
        }
    }
}
