package com.jaltero.activity.chart;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.activity.FragmentStatistic;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.Chart;
import com.jaltero.bean.ChartOrder;
import com.jaltero.bean.StatisticItem;
import com.jaltero.newcorepro.R;
import com.jaltero.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单、生产、采购统计: the dashboard opens it with the extras "type" (FragmentStatistic.TYPE_ORDER,
 * TYPE_PRODUCTION or TYPE_PURCHASE) and "title". It looks the chart of that type up in the chart
 * list, loads its figures into a FragmentStatistic (pie and line chart), and lists the chart's open
 * bills below, RestAPI.PAGE_SIZE a page ("加载更多" while a full page came).
 */
public class ChartActivity extends BaseViewActivity {

    private int mType;
    private Long mChartId;
    private int mPage = 0;

    private View mContentView;
    private TextView mMessageText;
    private TextView mOrdersTitle;
    private Button mLoadMoreBtn;
    private final OrderAdapter mAdapter = new OrderAdapter();

    @Override
    protected View onAppendView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_chart, null);
        return mContentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getIntExtra("type", 0);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        mMessageText = (TextView) findViewById(R.id.chart_message);
        mOrdersTitle = (TextView) findViewById(R.id.chart_orders_title);
        mLoadMoreBtn = (Button) findViewById(R.id.chart_load_more);
        RecyclerView orderList = (RecyclerView) findViewById(R.id.chart_order_list);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        orderList.setNestedScrollingEnabled(false);
        orderList.setAdapter(mAdapter);
        mLoadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadMoreBtn.setEnabled(false);
                loadOrders(mPage + 1);
            }
        });

        // Also after a recreation: the figures and the bills are loaded again and replace the
        // restored fragment.
        loadChart();
    }

    /**
     * The chart list, then the chart of this screen's type.
     */
    private void loadChart() {
        mProgress.show();
        RestAPI.getInstance(this).getChartList(new OnApiResponse<List<StatisticItem>>() {
            @Override
            public void success(List<StatisticItem> data) {
                StatisticItem item = null;
                if (data != null) {
                    for (StatisticItem i : data) {
                        if (i.getType() == mType && i.getId() != null) {
                            item = i;
                            break;
                        }
                    }
                }
                if (item == null) {
                    showMessage(getString(R.string.chart_not_available));
                    return;
                }
                mChartId = item.getId();
                loadFigures();
            }

            @Override
            public void failed(int code, String msg) {
                showMessage(msg);
            }
        });
    }

    private void loadFigures() {
        RestAPI.getInstance(this).getChart(mChartId, new OnApiResponse<Chart>() {
            @Override
            public void success(Chart chart) {
                if (isFinishing()) {
                    return;
                }
                if (chart == null || chart.getData() == null) {
                    showMessage(getString(R.string.chart_not_available));
                    return;
                }
                mProgress.hide();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.chart_container, FragmentStatistic.newInstance(mType, chart.getData()))
                        .commitAllowingStateLoss();
                loadOrders(0);
            }

            @Override
            public void failed(int code, String msg) {
                showMessage(msg);
            }
        });
    }

    /**
     * page is zero-based; page 0 replaces the rows shown.
     */
    private void loadOrders(final int page) {
        RestAPI.getInstance(this).getChartOrderList(String.valueOf(mChartId), page, new OnApiResponse<List<ChartOrder>>() {
            @Override
            public void success(List<ChartOrder> data) {
                List<ChartOrder> orders = data == null ? new ArrayList<ChartOrder>() : data;
                mPage = page;
                if (page == 0) {
                    mAdapter.orders.clear();
                }
                mAdapter.orders.addAll(orders);
                mAdapter.notifyDataSetChanged();
                mOrdersTitle.setVisibility(View.VISIBLE);
                mOrdersTitle.setText(mAdapter.orders.isEmpty() ? getString(R.string.chart_orders_empty) : getString(R.string.chart_orders_title));
                mLoadMoreBtn.setEnabled(true);
                mLoadMoreBtn.setVisibility(orders.size() < RestAPI.PAGE_SIZE ? View.GONE : View.VISIBLE);
            }

            @Override
            public void failed(int code, String msg) {
                mLoadMoreBtn.setEnabled(true);
                ToastUtil.show(ChartActivity.this, msg);
            }
        });
    }

    private void showMessage(String msg) {
        mProgress.hide();
        mMessageText.setVisibility(View.VISIBLE);
        mMessageText.setText(msg);
    }

    private String statusText(int status) {
        switch (status) {
            case ChartOrder.STATUS_OVERDUE:
                return getString(R.string.chart_status_overdue);
            case ChartOrder.STATUS_DUE_SOON:
                return getString(R.string.chart_status_due_soon);
            default:
                return getString(R.string.chart_status_open);
        }
    }

    private int statusColor(int status) {
        switch (status) {
            case ChartOrder.STATUS_OVERDUE:
                return ContextCompat.getColor(this, R.color.text_red);
            case ChartOrder.STATUS_DUE_SOON:
                return ContextCompat.getColor(this, R.color.flag_orange);
            default:
                return ContextCompat.getColor(this, R.color.secondary_text);
        }
    }

    /**
     * Amounts of orders and purchases in yuan with two decimals; production bills show their
     * quantity as it is.
     */
    private String amountText(BigDecimal amount) {
        if (amount == null) {
            return "";
        }
        if (mType == FragmentStatistic.TYPE_PRODUCTION) {
            return amount.stripTrailingZeros().toPlainString();
        }
        return "￥" + amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private class OrderAdapter extends RecyclerView.Adapter<OrderHolder> {
        final List<ChartOrder> orders = new ArrayList<>();

        @Override
        public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_order, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderHolder holder, int position) {
            ChartOrder order = orders.get(position);
            holder.code.setText(order.getCode());
            holder.name.setText(order.getName());
            holder.deadline.setText(order.getDeadline() == null ? "" : getString(R.string.chart_order_deadline, order.getDeadline()));
            holder.amount.setText(amountText(order.getAmount()));
            holder.status.setText(statusText(order.getStatus()));
            holder.status.setTextColor(statusColor(order.getStatus()));
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    private static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView code;
        final TextView name;
        final TextView deadline;
        final TextView amount;
        final TextView status;

        OrderHolder(View view) {
            super(view);
            code = (TextView) view.findViewById(R.id.order_code);
            name = (TextView) view.findViewById(R.id.order_name);
            deadline = (TextView) view.findViewById(R.id.order_deadline);
            amount = (TextView) view.findViewById(R.id.order_amount);
            status = (TextView) view.findViewById(R.id.order_status);
        }
    }
}
