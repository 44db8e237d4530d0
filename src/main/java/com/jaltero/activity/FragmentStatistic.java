/*
 * Shows one of three statistics screens (orders, production or purchases), chosen by an int type
 * that newInstance stores in the arguments together with a parcelable StatisticData.
 * onActivityCreated reads both, fills the header texts, colors and three summary figures for that
 * type, then loads the same local HTML chart page into two WebViews. When each page finishes
 * loading, its callback pushes data through a JavaScript createChart call: one pie of in-progress
 * counts and one line series over a time window. Three filter buttons pick that window, and their
 * selected flags are the only record of the choice. showLineData reads those flags back when
 * doRefresh redraws.
 */
package com.jaltero.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltero.bean.StatisticData;
import com.jaltero.newcorepro.R;
import com.jaltero.util.LogUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description:统计界面的公共Fragment，对应订单、生产、采购三种统计
 */

public class FragmentStatistic extends Fragment
{
    /**
     * Type codes stored under the "type" argument; every switch in this class dispatches on them,
     * and a value other than 1, 2 or 3 matches no case, so nothing is set up or drawn.
     */
    public static final int TYPE_ORDER = 1;
    public static final int TYPE_PRODUCTION = 2;
    public static final int TYPE_PURCHASE = 3;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; once unbound,
     * the annotated view fields are null, which the WebView callbacks test before drawing.
     */
    private Unbinder unbinder;

    /**
     * Copied from the arguments in onActivityCreated; it decides which group of StatisticData
     * getters is read: o-prefixed for orders, Bo-prefixed for production, Po-prefixed for
     * purchases.
     */
    private int mType;
    /**
     * Set once from the arguments and never replaced, so doRefresh redraws from this same object.
     */
    private StatisticData mData;

    @BindView(R.id.icon_image)
    ImageView mIconImage;
    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.sub_text)
    TextView mSubText;
    /**
     * The three date captions pair with the three money tags below; their period labels change per
     * type (month, season, year, or day, week, month for production).
     */
    @BindView(R.id.date_tag1)
    TextView mDateTag1;
    @BindView(R.id.date_tag2)
    TextView mDateTag2;
    @BindView(R.id.date_tag3)
    TextView mDateTag3;
    @BindView(R.id.money_tag1)
    TextView mMoneyTag1;
    @BindView(R.id.money_tag2)
    TextView mMoneyTag2;
    @BindView(R.id.money_tag3)
    TextView mMoneyTag3;
    /**
     * After initialisation and after every click exactly one of these is selected, and that flag
     * is what showLineData uses to pick the line-chart window.
     */
    @BindView(R.id.filter_btn1)
    Button mFilterBtn1;
    @BindView(R.id.filter_btn2)
    Button mFilterBtn2;
    @BindView(R.id.filter_btn3)
    Button mFilterBtn3;
    @BindView(R.id.total_view)
    CardView mTotalView;
    /**
     * Bound through a different R class than the other views; it shows the unfinished quantity on
     * the themed total card.
     */
    @BindView(com.jaltero.procedure.R.id.total_text)
    TextView mTotalText;
    /**
     * Shows the pie of in-progress counts; the line chart below it loads the same asset page.
     */
    @BindView(R.id.pie_webview)
    WebView mPieWebView;
    @BindView(R.id.line_webview)
    WebView mLineWebView;

    /**
     * Puts the type and data into the argument bundle so the fragment can be recreated with them;
     * onActivityCreated reads the same "type" and "data" keys, so the keys must stay in step.
     */
    public static FragmentStatistic newInstance(int type, StatisticData data)
    {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelable("data", data);
        FragmentStatistic fragment = new FragmentStatistic();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the shortest window for each type: 30 days for orders and purchases, 7 days for
     * production. Only the line chart is redrawn; the pie does not depend on the filter.
     */
    @OnClick(R.id.filter_btn1)
    void onFilterBtn1Click()
    {
        mFilterBtn1.setSelected(true);
        mFilterBtn2.setSelected(false);
        mFilterBtn3.setSelected(false);

        switch (mType)
        {
            case TYPE_ORDER:
                loadOrder30DaysData();
                break;
            case TYPE_PRODUCTION:
                loadProduction7DaysData();
                break;
            case TYPE_PURCHASE:
                loadPurchase30DaysData();
                break;
        }
    }

    /**
     * Picks the middle window, 90 days, for orders and purchases.
     */
    @OnClick(R.id.filter_btn2)
    void onFilterBtn2Click()
    {
        mFilterBtn1.setSelected(false);
        mFilterBtn2.setSelected(true);
        mFilterBtn3.setSelected(false);

        switch (mType)
        {
            case TYPE_ORDER:
                loadOrder90DaysData();
                break;
            case TYPE_PRODUCTION:
                // Production has only two windows; initProductionUI hides this button, so this
                // case draws nothing.
                break;
            case TYPE_PURCHASE:
                loadPurchase90DaysData();
                break;
        }
    }

    /**
     * Picks the longest window: 12 months for orders and purchases, 30 days for production.
     */
    @OnClick(R.id.filter_btn3)
    void onFilterBtn3Click()
    {
        mFilterBtn1.setSelected(false);
        mFilterBtn2.setSelected(false);
        mFilterBtn3.setSelected(true);

        switch (mType)
        {
            case TYPE_ORDER:
                loadOrder12MData();
                break;
            case TYPE_PRODUCTION:
                loadProduction30DaysData();
                break;
            case TYPE_PURCHASE:
                loadPurchase12MData();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The annotated fields exist only after this bind, which is why all view setup waits for
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_statistic, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Unbinding before super nulls the view fields, so a page that finishes loading after this
        // point hits the null checks in the callbacks and returns.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Expects the bundle built by newInstance; the type and data must be read before any init
        // or chart method runs, since every one of them switches on mType or reads mData.
        Bundle args = getArguments();
        mType = args.getInt("type");
        mData = args.getParcelable("data");

        switch (mType)
        {
            case TYPE_ORDER:
                initOrderUI();
                break;
            case TYPE_PRODUCTION:
                initProductionUI();
                break;
            case TYPE_PURCHASE:
                initPurchaseUI();
                break;
        }

        // Text autosizing is used from KitKat on; older versions fall back to the normal layout
        // algorithm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mPieWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        else
            mPieWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // JavaScript must be enabled, because every chart is drawn by loading a javascript: URL
        // that calls createChart on the page.
        mPieWebView.getSettings().setUseWideViewPort(true);
        mPieWebView.getSettings().setJavaScriptEnabled(true);
        // Chart data can only be sent once the page has loaded, so the first pie draw is started
        // from onPageFinished rather than right after loadUrl.
        mPieWebView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                LogUtil.debug("Statistic", "OnPieWebView Load Finished");
                // The page may finish after onDestroyView has unbound this field; returning here
                // avoids drawing into a null view.
                if (mPieWebView == null)
                    return;

                showPieData();
            }
        });
        // Both WebViews load this one page; the first createChart argument, 'pie' or 'line',
        // selects the chart kind.
        mPieWebView.loadUrl("file:///android_asset/chart.html");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mLineWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        else
            mLineWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        mLineWebView.getSettings().setUseWideViewPort(true);
        mLineWebView.getSettings().setJavaScriptEnabled(true);
        // Same pattern as the pie view: the first line draw starts when the page finishes, and it
        // uses whichever button initOrderUI, initProductionUI or initPurchaseUI left selected.
        mLineWebView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                LogUtil.debug("Statistic", "OnLineWebView Load Finished");
                // Same guard as the pie callback, for a page that finishes after the view was
                // destroyed.
                if (mLineWebView == null)
                    return;

                showLineData();
            }
        });
        mLineWebView.loadUrl("file:///android_asset/chart.html");
    }

    /**
     * Order header: the theme color tints the three amounts and the total card, and the labels
     * read month, season and year.
     */
    private void initOrderUI()
    {
        int theme = ContextCompat.getColor(getActivity(), R.color.statistic_order_theme);
        mIconImage.setImageResource(R.drawable.ic_statistic_order);
        mSubText.setText(R.string.statistic_order_sub);
        mTitleText.setText(R.string.statistic_order_title);
        mDateTag1.setText(com.jaltero.ncui.R.string.current_month);
        mDateTag2.setText(R.string.current_season);
        mDateTag3.setText(R.string.current_year);
        mMoneyTag1.setTextColor(theme);
        mMoneyTag2.setTextColor(theme);
        mMoneyTag3.setTextColor(theme);
        mFilterBtn1.setText(R.string.filter_month);
        mFilterBtn2.setText(R.string.filter_season);
        mFilterBtn3.setText(R.string.filter_year);
        mTotalView.setCardBackgroundColor(theme);

        // Amounts are rounded half-up to two decimals and prefixed with the yuan sign, e.g.
        // 1234.565 is shown as "￥1234.57".
        mMoneyTag1.setText("￥" + mData.getoCurrentMonth().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        mMoneyTag2.setText("￥" + mData.getoCurrentSeason().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        mMoneyTag3.setText("￥" + mData.getoCurrentYear().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // setScale(0) is given no rounding mode, so the unfinished quantity must be a whole
        // number; a fractional value makes BigDecimal throw ArithmeticException.
        mTotalText.setText(mData.getoUnfinishQuantity().setScale(0).toString());

        // Button 1 starts selected, so the first line draw shows the 30-day window. Backgrounds
        // and text color lists are the order-specific ones for all three buttons.
        mFilterBtn1.setSelected(true);
        mFilterBtn1.setBackgroundResource(R.drawable.statistic_order_btn);
        mFilterBtn2.setBackgroundResource(R.drawable.statistic_order_btn);
        mFilterBtn3.setBackgroundResource(R.drawable.statistic_order_btn);
        mFilterBtn1.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.statistic_order_text));
        mFilterBtn2.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.statistic_order_text));
        mFilterBtn3.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.statistic_order_text));
    }

    /**
     * Production header shows quantities rather than money: today, this week and this month,
     * printed with toString and without a currency sign or rounding. The second filter is hidden,
     * which leaves two windows: week and month.
     */
    private void initProductionUI()
    {
        int theme = ContextCompat.getColor(getActivity(), R.color.statistic_production_theme);
        mIconImage.setImageResource(R.drawable.ic_statistic_production);
        mSubText.setText(R.string.statistic_production_sub);
        mTitleText.setText(R.string.statistic_production_title);
        mDateTag1.setText(R.string.current_day);
        mDateTag2.setText(com.jaltero.ncui.R.string.current_week);
        mDateTag3.setText(com.jaltero.ncui.R.string.current_month);
        mMoneyTag1.setTextColor(theme);
        mMoneyTag2.setTextColor(theme);
        mMoneyTag3.setTextColor(theme);
        mFilterBtn1.setText(R.string.filter_week);
        mFilterBtn2.setVisibility(View.GONE);
        mFilterBtn3.setText(R.string.filter_month);
        mTotalView.setCardBackgroundColor(theme);

        mMoneyTag1.setText(mData.getBoTodayQuantity().toString());
        mMoneyTag2.setText(mData.getBoCurrentWeekQuantity().toString());
        mMoneyTag3.setText(mData.getBoCurrentMonthQuantity().toString());
        // Concatenation prints the unrounded BigDecimal, so 5.00 shows as "5.00", unlike the
        // setScale(0) form used for orders and purchases.
        mTotalText.setText(mData.getBoUnfinishQuantity() + "");

        // Button 1 starts selected, so the first line draw is the 7-day window.
        mFilterBtn1.setSelected(true);
        mFilterBtn1.setBackgroundResource(R.drawable.statistic_production_btn);
        mFilterBtn2.setBackgroundResource(R.drawable.statistic_production_btn);
        mFilterBtn3.setBackgroundResource(R.drawable.statistic_production_btn);
        mFilterBtn1.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.statistic_production_text));
        mFilterBtn2.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.statistic_production_text));
        mFilterBtn3.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.statistic_production_text));
    }

    /**
     * Purchase header, built the same way as the order header but with the Po getters and the
     * purchase theme resources.
     */
    private void initPurchaseUI()
    {
        int theme = ContextCompat.getColor(getActivity(), R.color.statistic_purchase_theme);
        mIconImage.setImageResource(R.drawable.ic_statistic_purchase);
        mSubText.setText(R.string.statistic_purchase_sub);
        mTitleText.setText(R.string.statistic_purchase_title);
        mDateTag1.setText(com.jaltero.ncui.R.string.current_month);
        mDateTag2.setText(R.string.current_season);
        mDateTag3.setText(R.string.current_year);
        mMoneyTag1.setTextColor(theme);
        mMoneyTag2.setTextColor(theme);
        mMoneyTag3.setTextColor(theme);
        mFilterBtn1.setText(R.string.filter_month);
        mFilterBtn2.setText(R.string.filter_season);
        mFilterBtn3.setText(R.string.filter_year);
        mTotalView.setCardBackgroundColor(theme);

        // Same two-decimal, half-up formatting as for orders, e.g. 80.004 is shown as "￥80.00".
        mMoneyTag1.setText("￥" + mData.getPoCurrentMonth().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        mMoneyTag2.setText("￥" + mData.getPoCurrentSeason().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        mMoneyTag3.setText("￥" + mData.getPoCurrentYear().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        mTotalText.setText(mData.getPoUnfinishQuantity().setScale(0).toString());

        mFilterBtn1.setSelected(true);
        mFilterBtn1.setBackgroundResource(R.drawable.statistic_purchase_btn);
        mFilterBtn2.setBackgroundResource(R.drawable.statistic_purchase_btn);
        mFilterBtn3.setBackgroundResource(R.drawable.statistic_purchase_btn);
        mFilterBtn1.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.statistic_purchase_text));
        mFilterBtn2.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.statistic_purchase_text));
        mFilterBtn3.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.statistic_purchase_text));
    }

    /**
     * Redraws both charts from the current mData and button state without touching the header. It
     * uses both WebViews with no null check, so it must only be called while the views are bound.
     */
    public void doRefresh()
    {
        showPieData();
        showLineData();
    }

    /**
     * Splits the unfinished count into three slices: still running (unfinished minus expiring
     * within 3 days minus expired), expired, and expiring within 3 days. For example, 20
     * unfinished with 2 expired and 3 expiring gives [15, 2, 3]. intValue drops any fraction.
     */
    private void showPieData()
    {
        switch (mType)
        {
            case TYPE_ORDER:
            {
                List<Integer> values = new ArrayList<>();
                values.add(mData.getoUnfinishQuantity().subtract(mData.getoExpireIn3daysQuantity()).subtract(mData.getoExpireQuantity()).intValue()
                );
                values.add(mData.getoExpireQuantity().intValue());
                values.add(mData.getoExpireIn3daysQuantity().intValue());

                // The anonymous TypeToken subclass captures List<Integer> so Gson serialises the
                // list as a plain JSON array such as [15,2,3].
                String json = new Gson().toJson(values, new TypeToken<List<Integer>>()
                {
                }.getType());
                // The JSON array is spliced directly into the script text as the last createChart
                // argument, after fixed chart kind, title and type-key strings.
                String argument = "javascript:createChart('pie','进行中订单数量统计', '', '进行中订单数量统计','order', " + json + ");";
                mPieWebView.loadUrl(argument);
                break;
            }
            case TYPE_PRODUCTION:
            {
                List<Integer> values = new ArrayList<>();
                values.add(mData.getBoUnfinishQuantity().subtract(mData.getBoExpireIn3daysQuantity()).subtract(mData.getBoExpireQuantity()).intValue()
                );
                values.add(mData.getBoExpireQuantity().intValue());
                values.add(mData.getBoExpireIn3daysQuantity().intValue());

                String json = new Gson().toJson(values, new TypeToken<List<Integer>>()
                {
                }.getType());
                String argument = "javascript:createChart('pie','进行中生产单数量统计', '', '进行中生产单数量统计','production', " + json + ");";
                mPieWebView.loadUrl(argument);
                break;
            }
            case TYPE_PURCHASE:
            {
                List<Integer> values = new ArrayList<>();
                values.add(mData.getPoUnfinishQuantity().subtract(mData.getPoExpireIn3daysQuantity()).subtract(mData.getPoExpireQuantity()).intValue()
                );
                values.add(mData.getPoExpireQuantity().intValue());
                values.add(mData.getPoExpireIn3daysQuantity().intValue());

                String json = new Gson().toJson(values, new TypeToken<List<Integer>>()
                {
                }.getType());
                String argument = "javascript:createChart('pie','进行中采购单数量统计', '', '进行中采购单数量统计','purchase', " + json + ");";
                mPieWebView.loadUrl(argument);
                break;
            }
        }
    }

    /**
     * Reads back which button is selected so that a refresh redraws the same window. For
     * production only buttons 1 and 3 are tested, because button 2 is never selected there.
     */
    private void showLineData()
    {
        switch (mType)
        {
            case TYPE_ORDER:
                if (mFilterBtn1.isSelected())
                    loadOrder30DaysData();
                else if (mFilterBtn2.isSelected())
                    loadOrder90DaysData();
                else if (mFilterBtn3.isSelected())
                    loadOrder12MData();
                break;
            case TYPE_PRODUCTION:
                if (mFilterBtn1.isSelected())
                    loadProduction7DaysData();
                else if (mFilterBtn3.isSelected())
                    loadProduction30DaysData();
                break;
            case TYPE_PURCHASE:
                if (mFilterBtn1.isSelected())
                    loadPurchase30DaysData();
                else if (mFilterBtn2.isSelected())
                    loadPurchase90DaysData();
                else if (mFilterBtn3.isSelected())
                    loadPurchase12MData();
                break;
        }
    }

    private void loadOrder30DaysData()
    {
        // The date labels are built newest first: index 0 is today and each step goes back one
        // day, formatted as "MM.dd".
        Calendar calendar = Calendar.getInstance();

        List<String> dateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        for (int i = 0; i < 30; i++)
        {
            dateList.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        // An empty 90-day list skips the loop and sends two empty arrays. A non-empty list must
        // have at least 30 entries, or the index below goes negative and get throws.
        if (mData.getoLast90dList().size() > 0)
            for (int i = 0; i < 30; i++)
            {
                // Reversing the labels makes the chart run from oldest to newest. With 90 entries,
                // i = 0 pairs list index 60 with the date 29 days ago, and i = 29 pairs index 89
                // with today, so the list is read as oldest first and ending today.
                labels.add(dateList.get(29 - i));
                values.add(mData.getoLast90dList().get(mData.getoLast90dList().size() - 30 + i).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            }
        Gson gson = new Gson();
        String labelJson = gson.toJson(labels, new TypeToken<List<String>>()
        {
        }.getType());
        String valueJson = gson.toJson(values, new TypeToken<List<Double>>()
        {
        }.getType());
        // The values JSON is passed before the labels JSON; the strings ahead of them are fixed
        // for the order line chart.
        String argument = "javascript:createChart('line','订单金额统计', '（单位￥）', '订单金额', 'order', " + valueJson + "," + labelJson + ");";
        mLineWebView.loadUrl(argument);
    }

    /**
     * Uses the whole 90-day list, with one label per entry, so the label count always matches the
     * value count whatever the list size. An empty list yields empty arrays with no special case.
     */
    private void loadOrder90DaysData()
    {
        Calendar calendar = Calendar.getInstance();

        List<String> dateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        for (int i = 0; i < mData.getoLast90dList().size(); i++)
        {
            dateList.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < mData.getoLast90dList().size(); i++)
        {
            // dateList[size-1-i] gives the oldest date for i = 0, e.g. with 90 entries, index 0 is
            // labelled 89 days ago and index 89 is labelled today.
            labels.add(dateList.get(mData.getoLast90dList().size() - 1 - i));
            values.add(mData.getoLast90dList().get(i).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        }
        Gson gson = new Gson();
        String labelJson = gson.toJson(labels, new TypeToken<List<String>>()
        {
        }.getType());
        String valueJson = gson.toJson(values, new TypeToken<List<Double>>()
        {
        }.getType());
        String argument = "javascript:createChart('line','订单金额统计', '（单位￥）', '订单金额', 'order', " + valueJson + "," + labelJson + ");";
        mLineWebView.loadUrl(argument);
    }

    private void loadOrder12MData()
    {
        // Month labels are "yyyy.MM", starting at the current month and going back one month per
        // step, 12 in all. Calendar clamps the day, so March 31 steps to the end of February and
        // the month label stays correct.
        Calendar calendar = Calendar.getInstance();

        List<String> dateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM");
        for (int i = 0; i < 12; i++)
        {
            dateList.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.MONTH, -1);
        }

        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        // Unlike the 30-day method, this reads indices 0 to 11, the first twelve entries, and
        // pairs index 0 with the month 11 months back. A non-empty list needs at least 12 entries.
        if (mData.getoLast12mList().size() > 0)
            for (int i = 0; i < 12; i++)
            {
                labels.add(dateList.get(11 - i));
                values.add(mData.getoLast12mList().get(i).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            }
        Gson gson = new Gson();
        String labelJson = gson.toJson(labels, new TypeToken<List<String>>()
        {
        }.getType());
        String valueJson = gson.toJson(values, new TypeToken<List<Double>>()
        {
        }.getType());
        String argument = "javascript:createChart('line','订单金额统计', '（单位￥）', '订单金额', 'order', " + valueJson + "," + labelJson + ");";
        mLineWebView.loadUrl(argument);
    }

    /**
     * Production's short window takes the last 7 entries of the 30-day list. With 30 entries, i =
     * 0 reads index 23 labelled 6 days ago, and i = 6 reads index 29 labelled today.
     */
    private void loadProduction7DaysData()
    {
        Calendar calendar = Calendar.getInstance();

        List<String> dateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        for (int i = 0; i < 7; i++)
        {
            dateList.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        // An empty list sends empty arrays; a non-empty list must hold at least 7 entries for the
        // size - 7 index to stay in range.
        if (mData.getBoLast30dList().size() > 0)
            for (int i = 0; i < 7; i++)
            {
                labels.add(dateList.get(6 - i));
                values.add(mData.getBoLast30dList().get(mData.getBoLast30dList().size() - 7 + i).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            }
        Gson gson = new Gson();
        String labelJson = gson.toJson(labels, new TypeToken<List<String>>()
        {
        }.getType());
        String valueJson = gson.toJson(values, new TypeToken<List<Double>>()
        {
        }.getType());
        String argument = "javascript:createChart('line', '生产单成品入库数量统计', '', '生产单数量', 'production', " + valueJson + "," + labelJson + ");";
        mLineWebView.loadUrl(argument);
    }

    /**
     * Uses the whole 30-day production list with one "MM.dd" label per entry, oldest first, in the
     * same way as the 90-day order window.
     */
    private void loadProduction30DaysData()
    {
        Calendar calendar = Calendar.getInstance();

        List<String> dateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        for (int i = 0; i < mData.getBoLast30dList().size(); i++)
        {
            dateList.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < mData.getBoLast30dList().size(); i++)
        {
            // With 30 entries, index 0 is labelled 29 days ago and index 29 is labelled today.
            labels.add(dateList.get(mData.getBoLast30dList().size() - 1 - i));
            values.add(mData.getBoLast30dList().get(i).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        }
        Gson gson = new Gson();
        String labelJson = gson.toJson(labels, new TypeToken<List<String>>()
        {
        }.getType());
        String valueJson = gson.toJson(values, new TypeToken<List<Double>>()
        {
        }.getType());
        String argument = "javascript:createChart('line', '生产单成品入库数量统计', '', '生产单数量', 'production', " + valueJson + "," + labelJson + ");";
        mLineWebView.loadUrl(argument);
    }

    /**
     * Same slicing as the 30-day order window but over the purchase 90-day list: the last 30
     * entries, dated from 29 days ago to today.
     */
    private void loadPurchase30DaysData()
    {
        Calendar calendar = Calendar.getInstance();

        List<String> dateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        for (int i = 0; i < 30; i++)
        {
            dateList.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        // Empty list gives empty arrays; otherwise at least 30 entries are needed for size - 30 to
        // be a valid index.
        if (mData.getPoLast90dList().size() > 0)
            for (int i = 0; i < 30; i++)
            {
                labels.add(dateList.get(29 - i));
                values.add(mData.getPoLast90dList().get(mData.getPoLast90dList().size() - 30 + i).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            }
        Gson gson = new Gson();
        String labelJson = gson.toJson(labels, new TypeToken<List<String>>()
        {
        }.getType());
        String valueJson = gson.toJson(values, new TypeToken<List<Double>>()
        {
        }.getType());
        String argument = "javascript:createChart('line','采购单金额统计', '（单位￥）', '采购单金额', 'purchase', " + valueJson + "," + labelJson + ");";
        mLineWebView.loadUrl(argument);
    }

    /**
     * Whole purchase 90-day list, one daily label per entry, ending today.
     */
    private void loadPurchase90DaysData()
    {
        Calendar calendar = Calendar.getInstance();

        List<String> dateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");
        for (int i = 0; i < mData.getPoLast90dList().size(); i++)
        {
            dateList.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < mData.getPoLast90dList().size(); i++)
        {
            labels.add(dateList.get(mData.getPoLast90dList().size() - 1 - i));
            values.add(mData.getPoLast90dList().get(i).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        }
        Gson gson = new Gson();
        String labelJson = gson.toJson(labels, new TypeToken<List<String>>()
        {
        }.getType());
        String valueJson = gson.toJson(values, new TypeToken<List<Double>>()
        {
        }.getType());
        String argument = "javascript:createChart('line','采购单金额统计', '（单位￥）', '采购单金额', 'purchase', " + valueJson + "," + labelJson + ");";
        mLineWebView.loadUrl(argument);
    }

    /**
     * Unlike the order 12-month window, both loops are bounded by the list size, so any length
     * works. With 12 entries, index 0 is labelled 11 months back and index 11 is labelled the
     * current month. An empty list yields empty arrays.
     */
    private void loadPurchase12MData()
    {
        Calendar calendar = Calendar.getInstance();

        List<String> dateList = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM");
        for (int i = 0; i < mData.getPoLast12mList().size(); i++)
        {
            dateList.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.MONTH, -1);
        }

        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < mData.getPoLast12mList().size(); i++)
        {
            labels.add(dateList.get(mData.getPoLast12mList().size() - 1 - i));
            values.add(mData.getPoLast12mList().get(i).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        }
        Gson gson = new Gson();
        String labelJson = gson.toJson(labels, new TypeToken<List<String>>()
        {
        }.getType());
        String valueJson = gson.toJson(values, new TypeToken<List<Double>>()
        {
        }.getType());
        // Same createChart argument layout as the other purchase line charts: the values array
        // comes first, then the month labels.
        String argument = "javascript:createChart('line', '采购单金额统计', '（单位￥）','采购单金额', 'purchase', " + valueJson + "," + labelJson + ");";
        mLineWebView.loadUrl(argument);
    }
}
