package com.jaltero.procedure.module

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import java.math.BigDecimal
import lecho.lib.hellocharts.view.LineChartView

class DeviceModuleDetailActivity : BaseActivity() {

    /**
     * mStatisticType is only ever assigned one of these six constants, one per statistic tab
     * handler in initChartView. Values 0..5 match the list on mStatisticType.
     */
    companion object {
        // 当前选中的统计图表tab
        // 0 生产速度
        // 1 合格率
        // 2 利用率
        // 3 状态损失
        // 4 故障统计
        // 5 设备综合
        private const val CHART_TYPE_PRODUCTION_SPEED = 0
        private const val CHART_TYPE_QUALIFIED_RATE = 1
        private const val CHART_TYPE_USED_RATE = 2
        private const val CHART_TYPE_STATE_RATE_ANALYSIS = 3
        private const val CHART_TYPE_STATE_BUG_STATISTICS = 4
        private const val CHART_TYPE_OEE_STATISTICS = 5
    }

    /**
     * 统计类型
     * 0 生产数量
     * 1 合格率
     * 2 设备利用率
     * 3 状态分析
     * 4 故障统计
     * 5 OEE统计
     */
    private var mStatisticType = 0

    /**
     * There are three statistics with data lists here (process, qualified, used), each with one
     * list per time range: hour, day, week, month. Tabs 3 to 5 have no lists, so their handlers
     * never check for data or draw the chart.
     */
    private val processHour: MutableList<BigDecimal> = mutableListOf()
    private val processDay: MutableList<BigDecimal> = mutableListOf()
    private val processWeek: MutableList<BigDecimal> = mutableListOf()
    private val processMonth: MutableList<BigDecimal> = mutableListOf()
    private val qualifiedHour: MutableList<BigDecimal> = mutableListOf()
    private val qualifiedDay: MutableList<BigDecimal> = mutableListOf()
    private val qualifiedWeek: MutableList<BigDecimal> = mutableListOf()
    private val qualifiedMonth: MutableList<BigDecimal> = mutableListOf()
    private val usedHour: MutableList<BigDecimal> = mutableListOf()
    private val usedDay: MutableList<BigDecimal> = mutableListOf()
    private val usedWeek: MutableList<BigDecimal> = mutableListOf()
    private val usedMonth: MutableList<BigDecimal> = mutableListOf()

    /**
     * Only the four time-range tabs set this, to "时", "日", "周" or "月" for hour, day, week and
     * month. Until one of them is tapped it stays an empty string.
     */
    private var chartLabel = ""

    // Wires up the chart time-range tabs and the statistic selectors, and switches which widgets are shown.
    private fun initChartView() {
        // Each time-range tab colours itself #006FFF and the other three #333333, so exactly one
        // of the four is highlighted after any tap.
        findViewById<TextView>(R.id.tv_chart_hour).setOnClickListener {
            findViewById<TextView>(R.id.tv_chart_hour).setTextColor(Color.parseColor("#006FFF"))
            findViewById<TextView>(R.id.tv_chart_day).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_week).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_month).setTextColor(Color.parseColor("#333333"))

            chartLabel = "时"
            // The label is assigned before updateChartView runs, so the redraw happens after the
            // new range is recorded. This handler does not call isChartEmpty or check
            // mStatisticType first.
            updateChartView()
        }

        findViewById<TextView>(R.id.tv_chart_day).setOnClickListener {
            findViewById<TextView>(R.id.tv_chart_hour).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_day).setTextColor(Color.parseColor("#006FFF"))
            findViewById<TextView>(R.id.tv_chart_week).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_month).setTextColor(Color.parseColor("#333333"))

            chartLabel = "日"
            updateChartView()
        }

        findViewById<TextView>(R.id.tv_chart_week).setOnClickListener {
            findViewById<TextView>(R.id.tv_chart_hour).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_day).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_week).setTextColor(Color.parseColor("#006FFF"))
            findViewById<TextView>(R.id.tv_chart_month).setTextColor(Color.parseColor("#333333"))

            chartLabel = "周"
            updateChartView()
        }

        findViewById<TextView>(R.id.tv_chart_month).setOnClickListener {
            findViewById<TextView>(R.id.tv_chart_hour).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_day).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_week).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_month).setTextColor(Color.parseColor("#006FFF"))

            chartLabel = "月"
            updateChartView()
        }

        // Each statistic tab highlights itself in #006FFF and shows its own underline, and sets
        // the other five to #333333 with their underlines hidden. Keep all six tabs in step when
        // adding or removing one.
        findViewById<TextView>(R.id.tv_produce_speed).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#006FFF"))
            // Hidden underlines use INVISIBLE rather than GONE, so they keep their layout space
            // and the tab row does not shift when the selection moves.
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.INVISIBLE

            // The type is assigned before the empty check, so it changes even when no chart is
            // drawn.
            mStatisticType = CHART_TYPE_PRODUCTION_SPEED
            findViewById<TextView>(R.id.tvChartLabel).text = "生产数量"
            // The statistic's four lists are passed in hour, day, week, month order. If
            // isChartEmpty reports true, the ll_defective_rate panel is shown and the time row,
            // chart and legend are removed with GONE.
            if (isChartEmpty(processHour, processDay, processWeek, processMonth)) {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.VISIBLE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.VISIBLE
                updateChartView()
            }
        }

        findViewById<TextView>(R.id.tv_defective_rate).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.INVISIBLE

            mStatisticType = CHART_TYPE_QUALIFIED_RATE
            findViewById<TextView>(R.id.tvChartLabel).text = "合格率"
            // This uses the same layout switch as the production tab, driven by the qualified
            // lists.
            if (isChartEmpty(qualifiedHour, qualifiedDay, qualifiedWeek, qualifiedMonth)) {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.VISIBLE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.VISIBLE
                updateChartView()
            }
        }

        findViewById<TextView>(R.id.tv_state_rate).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.INVISIBLE

            mStatisticType = CHART_TYPE_USED_RATE
            findViewById<TextView>(R.id.tvChartLabel).text = "设备利用率"
            // This uses the same layout switch, driven by the used lists. The panel ends up
            // VISIBLE on the empty branch, because the last assignment wins.
            if (isChartEmpty(usedHour, usedDay, usedWeek, usedMonth)) {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.VISIBLE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.VISIBLE
                updateChartView()
            }
        }

        findViewById<TextView>(R.id.tvLossAnalysis).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.INVISIBLE

            // This tab has no lists to check, so the panel ends up VISIBLE and the time row, chart
            // and legend are always GONE. updateChartView is not called.
            mStatisticType = CHART_TYPE_STATE_RATE_ANALYSIS
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
            findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvBugStatistics).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.INVISIBLE

            // This behaves the same as tab 3: the panel is always VISIBLE, the chart area is
            // always GONE, and there is no redraw.
            mStatisticType = CHART_TYPE_STATE_BUG_STATISTICS
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
            findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvOeeStatistics).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.VISIBLE

            // This behaves the same as tabs 3 and 4. The chart tabs never re-show the chart area
            // for this type, because each chart tab sets its own visibility.
            mStatisticType = CHART_TYPE_OEE_STATISTICS
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
            findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
        }
    }
}
