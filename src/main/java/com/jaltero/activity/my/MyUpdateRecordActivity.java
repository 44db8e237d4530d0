/*
 * Shows a paged list of the user's report records from a 30-day window ending today, optionally
 * filtered by search text. Refresh, search and load-more all go through loadData. loadData
 * requests page mPage, then either replaces or extends mRecords and advances mPage only when a
 * full page arrives. The adapter puts a header at position 0, so a record's list index is its
 * position minus one. Tapping a row opens the detail screen with that record's processingId.
 */
package com.jaltero.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.AppConstants;
import com.jaltero.activity.BaseRefreshAppBarActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.ProcessRecordItem;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyUpdateRecordActivity extends BaseRefreshAppBarActivity {

    /**
     * Zero-based index of the next page to request. onRefresh resets it to 0, and it is
     * incremented only after a full page of 30 arrives. For example, after two full pages it is 2,
     * which gives an offset of 60.
     */
    private int mPage = 0;
    /**
     * Rows backing the adapter. They are cleared only when a page-0 result arrives, not when a
     * refresh starts, so old rows stay visible until new ones land.
     */
    private List<ProcessRecordItem> mRecords = new ArrayList<>();
    private RecordAdapter mAdapter;
    private View mEmptyView;
    /**
     * Null until doSearch runs; passed unchanged to the request.
     */
    private String mSearch;

    /**
     * Relies on mPage having been advanced by the last full page, so this fetches the following
     * page.
     */
    @Override
    protected void onLoadMore() {
        loadData();
    }

    @Override
    protected int getItemCount() {
        // Includes the header row, so it is at least 1 even with no records.
        return mAdapter.getItemCount();
    }

    @Override
    public void onRefresh() {
        // Resetting the page makes onSuccess clear the old rows instead of appending to them.
        mPage = 0;
        beginRefreshing();
        loadData();
    }

    @Override
    protected void doSearch(String searchText) {
        // Kept in a field so that later load-more pages use the same filter.
        mSearch = searchText;
        onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("报工记录");
        // Inflated without a parent, added to mContainer, and hidden until a load ends with zero
        // records.
        mEmptyView = getLayoutInflater().inflate(R.layout.empty_view2, null);
        ((TextView) mEmptyView.findViewById(R.id.text)).setText("暂无报工记录");
        mContainer.addView(mEmptyView);

        mEmptyView.setVisibility(View.GONE);
        mAdapter = new RecordAdapter();
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).sizeResId(R.dimen.line).colorResId(R.color.line).showLastDivider().build());
        mRecyclerView.setAdapter(mAdapter);
        // Progress is hidden in onSuccess or replaced by a retry prompt in onFailed.
        mProgress.show();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean value = super.onCreateOptionsMenu(menu);
        mMoreMenu.setVisible(false);
        return value;
    }

    /**
     * end is today and start is 30 days earlier, both as yyyy-MM-dd. The server gets an offset of
     * mPage * 30 and a limit of 30.
     */
    private void loadData() {
        // Records of the last 30 days, 30 per page
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String end = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.add rolls back across month and year boundaries, so the start can fall in an
        // earlier month or year.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        String start = simpleDateFormat.format(calendar.getTime());
        // io_main sets the scheduling, so the ResultObserver callbacks update views after the
        // request returns.
        ApiManager.INSTANCE.getApiService(this).myProcessRecord(mSearch, start, end, mPage * 30, 30)
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<List<ProcessRecordItem>>() {

                    @Override
                    protected void onSuccess(List<ProcessRecordItem> value) {
                        mProgress.hide();
                        // Page 0 means a first load, refresh or new search, so the result replaces
                        // the list rather than extending it.
                        if (mPage == 0) {
                            mRecords.clear();
                        }
                        mRecords.addAll(value);
                        // A short page marks the end, and mPage stays put. With 30 rows, mPage
                        // goes from 0 to 1 and more can load. With 12 rows, no more data is shown.
                        // If the total is exactly 30, the next request returns 0 rows and ends it.
                        if (value.size() < 30) {
                            endRefreshingWithNoMoreData();
                        } else {
                            ++mPage;
                            endRefreshing();
                        }
                        // Checked against the whole accumulated list, not just this page.
                        if (mRecords.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailed(int code, String msg) {
                        // Retry calls loadData with the same mPage, repeating the failed page.
                        mProgress.failed(msg, view -> loadData());
                        endRefreshing();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Stores the request's Disposable in the inherited mRequestDisposables.
                        mRequestDisposables.add(d);
                    }
                });

    }

    /**
     * One record row. Its view fields are filled by ButterKnife.bind. update must run before a
     * click, because the listener reads itemValue.
     */
    class RecordHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.pending_qc_layout)
        LinearLayout pendingQcLayout;
        @BindView(R.id.rate_text)
        TextView rateText;
        @BindView(R.id.rate_layout)
        LinearLayout rateLayout;
        @BindView(R.id.name_text)
        TextView nameText;
        @BindView(R.id.attributes_text)
        TextView attributesText;
        @BindView(R.id.time_text)
        TextView timeText;
        @BindView(R.id.quantity_text)
        TextView quantityText;
        @BindView(R.id.unit_text)
        TextView unitText;
        private ProcessRecordItem itemValue;

        public RecordHolder(ViewGroup parent) {
            // Passing parent with false gives the row its layout params without attaching it;
            // RecyclerView attaches it later.
            super(LayoutInflater.from(mSelfActivity).inflate(R.layout.item_my_update_record, parent, false));
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mSelfActivity, MyUpdateRecordDetailActivity.class);
                // itemValue is read at click time, so a reused holder opens whichever record it
                // was last updated with.
                intent.putExtra("processingId", itemValue.getProcessingId());
                startActivity(intent);
            });

        }

        public void update(ProcessRecordItem value) {
            this.itemValue = value;
            nameText.setText(value.getItem().getCode() + "  " + value.getItem().getName());
            attributesText.setText(AppConstants.formatAttributes(value.getItem().getAttributes()));
            // A qcStatus of 0 shows the pending-QC block; any other value shows the yield rate
            // instead.
            if (value.getQcStatus() == 0) {
                pendingQcLayout.setVisibility(View.VISIBLE);
                rateLayout.setVisibility(View.GONE);
            } else {
                pendingQcLayout.setVisibility(View.GONE);
                rateLayout.setVisibility(View.VISIBLE);
                rateText.setText(DataFormatUtil.formatNumber(value.getYield()));
            }
            quantityText.setText(DataFormatUtil.formatNumber(value.getProcessingNumber()));
            unitText.setText(value.getItem().getUnit());
            // createTime is parsed as yyyy-MM-dd HH:mm:ss. The display format depends on how close
            // it is to now: same day shows the prefixed HH:mm, same year shows MM-dd HH:mm, and
            // anything else shows yyyy-MM-dd HH:mm.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date theDate = formatter.parse(value.getCreateTime());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(theDate);
                int theYear = calendar.get(Calendar.YEAR);
                int theDay = calendar.get(Calendar.DAY_OF_YEAR);
                calendar.setTimeInMillis(System.currentTimeMillis());
                int year = calendar.get(Calendar.YEAR);
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                // Both year and day-of-year are compared, because day-of-year alone would match
                // the same date in another year.
                if (theYear == year && theDay == day) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    timeText.setText(String.format("今天 " + simpleDateFormat.format(theDate)));
                } else {
                    if (theYear == year) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                        timeText.setText(simpleDateFormat.format(theDate));
                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        timeText.setText(simpleDateFormat.format(theDate));
                    }
                }
            } catch (ParseException e) {
                // On a parse failure the raw createTime string is shown as it is.
                e.printStackTrace();
                timeText.setText(value.getCreateTime());
            }
        }
    }

    /**
     * View type 0 is the single header at position 0; type 1 is a record row.
     */
    class RecordAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // ViewHolder is abstract, so an empty anonymous subclass wraps the header, which
                // has no data to bind.
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.my_update_record_header, parent, false)) {
                };
                return holder;
            }
            return new RecordHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                return;
            }
            // Position 0 is the header
            ((RecordHolder) holder).update(mRecords.get(position - 1));
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the header row.
            return mRecords.size() + 1;
        }
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
