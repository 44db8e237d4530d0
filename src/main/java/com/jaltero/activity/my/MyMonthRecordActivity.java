/*
 * Shows the user's monthly performance: a line chart of per-month quantities as the list header,
 * followed by records grouped under procedure-name titles, loaded 30 at a time. loadData requests
 * a page for mSelectMonth and merges each procedure's records into mRecordMap. initData then
 * flattens that map into mRecordItemList, which RecordAdapter shows after the header row. Picking
 * a month in the header's popup sets mSelectMonth and calls onRefresh, which resets mPage to 0 so
 * the map and chart are rebuilt. The chart and monthText fields are assigned only when the adapter
 * creates the header holder.
 */
package com.jaltero.activity.my;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.AppConstants;
import com.jaltero.activity.BaseRefreshAppBarActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.MyMonthRecord;
import com.jaltero.bean.ProcessRecordItem;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.widgets.popupmenu.OnMenuItemClickListener;
import com.jaltero.widgets.popupmenu.PopupListMenu;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class MyMonthRecordActivity extends BaseRefreshAppBarActivity {

    /**
     * Built by initChart on a first-page response; later pages only retarget its points. Null
     * until then.
     */
    private LineChartData lineData;

    /**
     * Assigned from the HeaderHolder constructor, not from the activity layout.
     */
    private LineChartView chart;
    private TextView monthText;

    private PopupListMenu popupMonthMenu;
    private RecordAdapter mAdapter;

    private List<RecordItem> mRecordItemList = new ArrayList<>();
    /**
     * Zero-based page index; the request offset is mPage * 30, so page 2 asks for records 60 to
     * 89.
     */
    private int mPage = 0;
    /**
     * Counts started loads, so that only the response of the latest load is applied.
     */
    private int mLoadGeneration = 0;
    /**
     * Procedure name to its accumulated records. Insertion order keeps each section where its
     * procedure first appeared across pages.
     */
    private LinkedHashMap<String, List<ProcessRecordItem>> mRecordMap = new LinkedHashMap<>();
    private View mEmtpyView;
    private List<MyMonthRecord.StatisticItem> mStatisticItemList;
    /**
     * A "yyyy-MM" string set from the month popup; it is null until a month is picked.
     */
    private String mSelectMonth;

    @Override
    protected void doSearch(String s) {

    }

    @Override
    protected void onLoadMore() {
        // Uses the mPage that the previous full page already advanced.
        loadData();
    }

    @Override
    protected int getItemCount() {
        // Includes the header row, so the count is at least 1.
        return mAdapter.getItemCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("月绩效");

        // Added to mContainer and padded down so it shows below the chart header; initData decides
        // its visibility.
        mEmtpyView = getLayoutInflater().inflate(R.layout.empty_view1, null);
        mContainer.addView(mEmtpyView);
        mEmtpyView.setPadding(0, (int) getResources().getDimension(R.dimen.padding_250), 0, 0);
        mEmtpyView.setVisibility(View.GONE);
        mAdapter = new RecordAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mProgress.show();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        // Both items are hidden; doSearch does nothing on this screen.
        mSearchMenu.setVisible(false);
        mMoreMenu.setVisible(false);
        return ret;
    }

    @Override
    public void onRefresh() {
        // Page 0 makes onSuccess clear the accumulated records and rebuild the chart.
        mPage = 0;
        beginRefreshing();
        loadData();
    }

    private void loadData() {
        // Each call bumps the counter, so a callback whose captured generation no longer matches
        // is ignored. For example, if a month is picked while load 2 is pending, the refresh
        // starts load 3 and load 2's response is dropped.
        final int generation = ++mLoadGeneration;
        ApiManager.INSTANCE.getApiService(this).myMonthRecord(mSelectMonth, mPage * 30, 30)
                .compose(RxSchedulers.INSTANCE.io_main()).subscribe(new ResultObserver<MyMonthRecord>() {
            @Override
            protected void onSuccess(MyMonthRecord myMonthRecord) {
                if (generation != mLoadGeneration) {
                    return;
                }
                mProgress.hide();

                // Replaced on every response, including later pages.
                mStatisticItemList = myMonthRecord.getStatistic();
                if (mPage == 0) {
                    mRecordMap.clear();

                    initChart();
                } else if (mStatisticItemList != null && lineData != null) {
                    chart.cancelDataAnimation();

                    // max starts at 0, so an empty or all-negative list leaves the top at 0.
                    float max = 0;
                    for (MyMonthRecord.StatisticItem item : mStatisticItemList) {
                        if (item.getQuantity().floatValue() > max) {
                            max = item.getQuantity().floatValue();
                        }
                    }

                    // Copying the current maximum viewport keeps its left and right x range; only
                    // the vertical range changes.
                    Viewport v = new Viewport(chart.getMaximumViewport());
                    v.bottom = 0;
                    v.top = max;
                    chart.setMaximumViewport(v);
                    setStatisticData();

                    chart.startDataAnimation();
                }
                // A response with fewer than 30 records (over all its procedure groups) counts as
                // the last page. Otherwise the page index moves on for the next load.
                int records = 0;
                // Example: groups of 20 and 15 records make 35, so the page advances. Groups of 12
                // and 10 make 22, which ends loading.
                for (MyMonthRecord.ProcedureRecordItem item : myMonthRecord.getProcedures()) {
                    records += item.getProcessings().size();
                }
                if (records < 30) {
                    endRefreshingWithNoMoreData();
                } else {
                    mPage++;
                    endRefreshing();
                }
                for (MyMonthRecord.ProcedureRecordItem item : myMonthRecord.getProcedures()) {
                    List<ProcessRecordItem> list = mRecordMap.get(item.getProcedureName());
                    if (list == null) {
                        // Stores the response's own list object, so later pages append into that
                        // same list.
                        mRecordMap.put(item.getProcedureName(), item.getProcessings());
                    } else {
                        list.addAll(item.getProcessings());
                    }
                }
                initData();
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                mRequestDisposables.add(d);
            }

            @Override
            protected void onFailed(int code, String message) {
                if (generation != mLoadGeneration) {
                    return;
                }
                mProgress.hide();
                // mPage is left unchanged, so the next load asks for the same page again.
                endRefreshing();
            }
        });
    }

    /**
     * Example: {A:[r1,r2], B:[r3]} becomes A, r1, r2, B, r3, with type 0 for titles and 1 for
     * rows. The adapter then reports 6 items including the header.
     */
    private void initData() {
        mRecordItemList.clear();
        for (String key : mRecordMap.keySet()) {
            RecordItem secondItem = new RecordItem();
            secondItem.type = 0;
            secondItem.name = key;
            mRecordItemList.add(secondItem);

            for (ProcessRecordItem item : mRecordMap.get(key)) {
                RecordItem threeItem = new RecordItem();
                threeItem.type = 1;
                threeItem.processItem = item;
                mRecordItemList.add(threeItem);
            }
        }

        if (mRecordItemList.size() > 0) {
            mEmtpyView.setVisibility(View.GONE);
        } else {
            mEmtpyView.setVisibility(View.VISIBLE);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one point per statistic item at x = i with y = 0. setStatisticData then sets each
     * target y, so the animation rises from zero. An item whose date does not parse as "yyyy-MM"
     * gets no point and no axis label.
     */
    private void initChart() {
        if (mStatisticItemList == null) {
            return;
        }
        List<AxisValue> axisValues = new ArrayList<>();
        List<PointValue> values0 = new ArrayList<>();
        for (int i = 0; i < mStatisticItemList.size(); i++) {
            MyMonthRecord.StatisticItem statisticItem = mStatisticItemList.get(i);

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM");
            try {
                Date date = sdf1.parse(statisticItem.getDate());
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM月");

                values0.add(new PointValue((float) i, 0));
                // The x axis label shows only the month, using the default locale.
                axisValues.add(new AxisValue((float) i).setLabel(sdf2.format(date)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Line line0 = new Line(values0);
        line0.setColor(ChartUtils.COLOR_GREEN).setCubic(true);

        // This later call wins over setCubic(true), so the segments are straight.
        line0.setCubic(false);

        List<Line> lines = new ArrayList<>();
        lines.add(line0);

        lineData = new LineChartData(lines);

        lineData.setAxisXBottom(new Axis(axisValues).setHasLines(false));
        // Only the bottom month axis is drawn; there is no left value axis.
        lineData.setAxisYLeft(null);

        chart.setLineChartData(lineData);
        chart.setZoomEnabled(false);
        // Turning off automatic calculation keeps the manual viewport set below instead of letting
        // the chart fit its own.
        chart.setViewportCalculationEnabled(false);
        chart.setValueSelectionEnabled(false);

        // Example: quantities 3, 8 and 5 give a viewport from 0 to 8.
        float max = 0;
        for (MyMonthRecord.StatisticItem item : mStatisticItemList) {
            if (item.getQuantity().floatValue() > max) {
                max = item.getQuantity().floatValue();
            }
        }

        Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = max;
        chart.setMaximumViewport(v);
        chart.setCurrentViewportWithAnimation(v);
        setStatisticData();

        chart.startDataAnimation();
    }

    /**
     * Requires lineData to be built. It walks the first line's points by index and pairs point j
     * with statistic item j, setting its animation target y and its label.
     */
    private void setStatisticData() {
        Line line = lineData.getLines().get(0);

        // Replaces the green color set in initChart.
        line.setColor(0xffee4a34);
        line.setHasLabels(true);

        for (int j = 0; j < line.getValues().size(); ++j) {
            PointValue pointValue = line.getValues().get(j);
            pointValue.setTarget(pointValue.getX(), mStatisticItemList.get(j).getQuantity().floatValue());
            pointValue.setLabel(DataFormatUtil.formatNumber(mStatisticItemList.get(j).getQuantity()));
        }

    }

    /**
     * Runs from the HeaderHolder constructor. It labels the header with the current month and
     * fills the popup with the current month and the 11 before it, newest first.
     */
    private void initUI() {
        final SimpleDateFormat sdf2 = new SimpleDateFormat("MM月");
        monthText.setText(sdf2.format(new Date(System.currentTimeMillis())));

        popupMonthMenu = new PopupListMenu(this);
        final List<String> months = new ArrayList<>();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            String monthStr = sdf.format(calendar.getTime());
            months.add(monthStr);
            // Subtracting a month rolls the year back, so January is followed by December of the
            // previous year.
            calendar.add(Calendar.MONTH, -1);
        }

        popupMonthMenu.setAdapterData(months);
        popupMonthMenu.setOnItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position) {
                String monthStr = months.get(position);

                try {
                    Date date = sdf.parse(monthStr);

                    Calendar nowCalendar = Calendar.getInstance();
                    nowCalendar.setTimeInMillis(System.currentTimeMillis());
                    int curYear = nowCalendar.get(Calendar.YEAR);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // A month in the current year shows a month-only label; an older month shows
                    // the full year-and-month text.
                    if (curYear == calendar.get(Calendar.YEAR)) {
                        monthText.setText(sdf2.format(date));
                    } else {
                        monthText.setText(monthStr);
                    }
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM");
                    // Converted to the request format, then onRefresh reloads from page 0.
                    mSelectMonth = sdf3.format(date);
                    onRefresh();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used only at adapter position 0. Constructing it publishes its chart and month label to the
     * activity fields and builds the month popup.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.chart)
        LineChartView itemChart;
        @BindView(R.id.month_text)
        TextView itemMonthText;
        @BindView(R.id.calendar_filter)
        ImageButton calendarFilter;

        public HeaderHolder(ViewGroup parent) {
            super(LayoutInflater.from(mSelfActivity)
                    .inflate(R.layout.my_month_record_header, parent, false));
            ButterKnife.bind(this, itemView);
            // Copying the bound views to activity fields lets loadData callbacks reach the chart
            // directly.
            chart = itemChart;
            monthText = itemMonthText;
            initUI();
        }

        @OnClick(R.id.calendar_filter)
        public void onViewClicked() {
            popupMonthMenu.showEnd(calendarFilter);
        }
    }

    class RecordHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name_text)
        TextView nameText;
        @BindView(R.id.attributes_text)
        TextView attributesText;

        @BindView(R.id.pending_qc_layout)
        LinearLayout pendingQcLayout;
        @BindView(R.id.rate_text)
        TextView rateText;
        @BindView(R.id.rate_layout)
        LinearLayout rateLayout;
        @BindView(R.id.unit_text)
        TextView unitText;
        @BindView(R.id.quantity_text)
        TextView quantityText;

        public RecordHolder(ViewGroup parent) {
            super(LayoutInflater.from(mSelfActivity)
                    .inflate(R.layout.item_my_month_record, parent, false));
            ButterKnife.bind(this, itemView);
        }

        /**
         * A qcStatus of 0 shows the pending layout and hides the rate. Any other value shows the
         * formatted yield instead.
         */
        public void update(ProcessRecordItem item) {
            nameText.setText(item.getItem().getCode() + "  " + item.getItem().getName());
            attributesText.setText(AppConstants.formatAttributes(item.getItem().getAttributes()));

            if (item.getQcStatus() == 0) {
                pendingQcLayout.setVisibility(View.VISIBLE);
                rateLayout.setVisibility(View.GONE);
            } else {
                pendingQcLayout.setVisibility(View.GONE);
                rateLayout.setVisibility(View.VISIBLE);
                rateText.setText(DataFormatUtil.formatNumber(item.getYield()));
            }

            unitText.setText(item.getItem().getUnit());
            quantityText.setText(DataFormatUtil.formatNumber(item.getProcessingNumber()));
        }
    }

    /**
     * Position 0 is always the header. Every later position p maps to mRecordItemList[p - 1].
     */
    class RecordAdapter extends RecyclerView.Adapter {

        // -1: chart header, 0: procedure title, 1: record row
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return -1;
            } else {
                return mRecordItemList.get(position - 1).type;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Titles are plain TextViews built in code. Any view type other than -1 or 0 gets a
            // RecordHolder.
            if (viewType == -1) {
                return new HeaderHolder(parent);
            } else if (viewType == 0) {
                TextView textView = new TextView(mSelfActivity);
                textView.setTextSize(10);
                textView.setTextColor(0xff7a7a7a);
                textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                int paddingLeft = (int) getResources().getDimension(R.dimen.margin_16);
                int paddingTop = (int) getResources().getDimension(R.dimen.margin_4);
                textView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                textView.setBackgroundColor(0xffffffff);
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(textView) {
                };
                return holder;
            } else
                return new RecordHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header position binds nothing here; its content is driven through the chart and
            // monthText fields.
            if (getItemViewType(position) == 0) {
                ((TextView) holder.itemView).setText(mRecordItemList.get(position - 1).name);
            } else if (getItemViewType(position) == 1) {
                ((RecordHolder) holder).update(mRecordItemList.get(position - 1).processItem);
            }
        }

        @Override
        public int getItemCount() {
            return mRecordItemList.size() + 1;
        }
    }

    /**
     * A flattened list entry. Type 0 uses name as a procedure title, and type 1 uses processItem
     * as a record row.
     */
    class RecordItem {
        public int type;
        public String name;
        public ProcessRecordItem processItem;
    }
}
