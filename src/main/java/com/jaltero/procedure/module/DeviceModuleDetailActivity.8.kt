package com.jaltero.procedure.module

import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import com.jaltero.ncui.popup.NCPopupMenu
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.view.WaveHelper
import com.jaltero.procedure.module.widgets.ProcedureMachineStatusDialog
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import lecho.lib.hellocharts.gesture.ZoomType
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.ValueShape
import lecho.lib.hellocharts.model.Viewport
import lecho.lib.hellocharts.view.LineChartView

class DeviceModuleDetailActivity : BaseActivity() {

    private var mSettingItem: MenuItem? = null

    private val commitConfirmDlg: ProcedureMachineStatusDialog by lazy { ProcedureMachineStatusDialog() }
    /**
     * Each list holds one chart series. updateChartView indexes hour lists up to 24 values, day
     * lists 30, week lists 13 and month lists 12.
     */
    private val processHour: MutableList<BigDecimal> = ArrayList()
    private val processDay: MutableList<BigDecimal> = ArrayList()
    private val processWeek: MutableList<BigDecimal> = ArrayList()
    private val processMonth: MutableList<BigDecimal> = ArrayList()
    //不合格品数
    private val qualifiedHour: MutableList<BigDecimal> = ArrayList()
    private val qualifiedDay: MutableList<BigDecimal> = ArrayList()
    private val qualifiedWeek: MutableList<BigDecimal> = ArrayList()
    private val qualifiedMonth: MutableList<BigDecimal> = ArrayList()
    //完成进度
    private val usedHour: MutableList<BigDecimal> = ArrayList()
    private val usedDay: MutableList<BigDecimal> = ArrayList()
    private val usedWeek: MutableList<BigDecimal> = ArrayList()
    private val usedMonth: MutableList<BigDecimal> = ArrayList()
    //实体 0:加工件数 1:不合格品数 2:完成进度

    private var mStatisticType = 0
    //图表时间维度：时、日、周、月
    private var chartLabel: String = "时"

    private fun isChartEmpty(
            hour: List<BigDecimal>,
            day: List<BigDecimal>,
            week: List<BigDecimal>,
            month: List<BigDecimal>
    ): Boolean {
        // Returns true only when no value in any of the four lists is above zero. Empty lists and
        // negative values count as empty.
        hour.forEach {
            if (it.toDouble() > 0) return false
        }
        day.forEach {
            if (it.toDouble() > 0) return false
        }
        week.forEach {
            if (it.toDouble() > 0) return false
        }
        month.forEach {
            if (it.toDouble() > 0) return false
        }
        return true
    }

    private fun updateChartView() {
        val hourList = ArrayList<BigDecimal>()
        val dayList = ArrayList<BigDecimal>()
        val weekList = ArrayList<BigDecimal>()
        val monthList = ArrayList<BigDecimal>()
        // Any type other than 0, 1 or 2 leaves all four lists empty.
        when (mStatisticType) {
            0 -> {
                hourList.addAll(processHour)
                dayList.addAll(processDay)
                weekList.addAll(processWeek)
                monthList.addAll(processMonth)
            }
            1 -> {
                hourList.addAll(qualifiedHour)
                dayList.addAll(qualifiedDay)
                weekList.addAll(qualifiedWeek)
                monthList.addAll(qualifiedMonth)

            }
            2 -> {
                hourList.addAll(usedHour)
                dayList.addAll(usedDay)
                weekList.addAll(usedWeek)
                monthList.addAll(usedMonth)
            }
        }
        //图表数据
        val pointValueList = ArrayList<PointValue>()
        //坐标轴
        val axisY = Axis().setHasLines(false)
        val axisX = Axis()
        //x轴刻度点
        val axisValuesListX = ArrayList<AxisValue>()
        //y轴刻度点
        val axisValuesListY = ArrayList<AxisValue>()
        axisX.values = axisValuesListX
        axisY.values = axisValuesListY
        //x 轴分割线颜色
        axisX.lineColor = Color.parseColor("#999999")
        axisX.textColor = Color.parseColor("#666666")
        axisY.textColor = Color.parseColor("#666666")
        axisX.textSize = 12
        axisX.typeface = Typeface.DEFAULT
        axisX.setHasTiltedLabels(false)
        axisX.setHasLines(false)
        axisY.setHasLines(true)
        axisY.setHasSeparationLine(false)
        axisY.setInside(true)
        axisX.setHasSeparationLine(false)
        axisX.setInside(false)
        var yMax = BigDecimal.ZERO
        //Y轴刻度：最小值与最大值
        fun initValueY(max: BigDecimal?, min: BigDecimal) {
            axisValuesListY.add(AxisValue(min.toFloat()).setLabel(min.toPlainString()))
            if (max != null && max > min) {
                axisValuesListY.add(AxisValue(max.toFloat()).setLabel(max.toPlainString()))
            }
        }
        when (chartLabel) {
            "时" -> {
                // An empty list leaves yMax at 0, which becomes the top of both viewports below.
                yMax = hourList.max() ?: BigDecimal.ZERO
                initValueY(hourList.max(), BigDecimal.ZERO)
                val time = Calendar.getInstance()
                val hour = time.get(Calendar.HOUR_OF_DAY)
                var offset = 0
                if (hour == 23) {
                    // At 23:00 the rotation below would give the same order, so labels simply run
                    // 0 to 23; one label is added per value, so a short list gives fewer labels.
                    for (i in 0 until hourList.size) {
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "时    "))
                    }
                } else {
                    // Labels are rotated so the current hour comes last. At 14:00 they run 15 to
                    // 23, then 0 to 14, 24 labels in all.
                    for (i in hour + 1..23) {
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "时    "))
                    }
                    for (i in 0..hour)
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "时    "))
                }
                if (hourList.isNotEmpty()) {
                    for (i in 0..23) {
                        // When non-empty, hourList must hold at least 24 values, index 0 being the
                        // hour after the current one, so each point sits under the label built
                        // above.
                        val value = hourList[i].toFloat()
                        val pvlue = PointValue(i.toFloat(), value)
                        pointValueList.add(pvlue)
                    }
                }
            }
            "日" -> {
                yMax = dayList.max() ?: BigDecimal.ZERO
                initValueY(dayList.max(), BigDecimal.ZERO)
                var offset = 0
                for (i in 29 downTo 0) {
                    val day = getDay(-i)
                    axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$day" + "日    "))
                }
                for (i in 0..29) {
                    // dayList is read without a size check and needs at least 30 values, oldest
                    // first. Index 0 lines up with the label for 29 days ago.
                    val value = dayList[i].toFloat()
                    val pvlue = PointValue(i.toFloat(), value)
                    pointValueList.add(pvlue)
                }
            }
            "周" -> {
                yMax = weekList.max() ?: BigDecimal.ZERO
                initValueY(weekList.max(), BigDecimal.ZERO)
                val week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
                var offset = 0
                // This gives 13 labels ending at the current week of the year. weekList needs at
                // least 13 values, oldest first.
                for (i in week - 12..week) {
                    axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "周    "))
                }
                for (i in 0..12) {
                    val value = weekList[i].toFloat()
                    val pvlue = PointValue(i.toFloat(), value)
                    pointValueList.add(pvlue)
                }
            }
            "月" -> {
                yMax = monthList.max() ?: BigDecimal.ZERO
                initValueY(monthList.max(), BigDecimal.ZERO)
                val month = Calendar.getInstance().get(Calendar.MONTH) //0-11
                var offset = 0
                if (month == 11)
                    for (i in 1..12) {
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "月    "))
                    }
                else {
                    // Calendar.MONTH counts from 0, so the current month's label is month + 1 and
                    // comes last. In May (MONTH = 4) the labels run 6 to 12, then 1 to 5.
                    for (i in month + 2..12) {
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "月    "))
                    }

                    for (i in 1..month + 1)
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "月    "))
                }

                // monthList needs at least 12 values, oldest first, to match the labels.
                for (i in 0..11) {
                    val value = monthList[i].toFloat()
                    val pvlue = PointValue(i.toFloat(), value)
                    pointValueList.add(pvlue)
                }
            }
        }
        //创建直线集合
        val lines = ArrayList<Line>()
        //创建直线
        val line = Line(pointValueList)
        //设置折线的颜色
        line.setColor(Color.parseColor("#006FFF"))
        //设置折线的宽度
        line.setStrokeWidth(1)
        //曲线是否填充
        line.setFilled(false)
        //曲线是否平滑，即是曲线还是折线
        line.setCubic(false)
        //节点颜色
        line.setPointColor(Color.parseColor("#006FFF"))
        //节点大小
        line.setPointRadius(5)
        //线上面的文字是否显示
        line.setHasLabels(true)
        //是否显示线
        line.setHasLines(true)
        //是否显示点
        line.setHasPoints(true)
        //点的形状为圆
        line.setShape(ValueShape.CIRCLE)
        //设置线上的数据是否只有选中的时候才显示
        line.setHasLabelsOnlyForSelected(false)
        //把线加到直线集合
        lines.add(line)
        //创建图标数据,把直线集合传递给图标数据
        val data = LineChartData(lines)
        //Y轴加到图表数据上
        data.axisYLeft = axisY
        //X轴加到图表数据上
        data.axisXBottom = axisX
        data.baseValue = 20f
        // Set background for data values - labels.
        data.isValueLabelBackgroundAuto = false
        data.valueLabelBackgroundColor = Color.BLUE
        data.isValueLabelBackgroundEnabled = false
        data.setValueLabelsTextColor(Color.BLACK)
        data.valueLabelTextSize = 15
        data.setValueLabelTypeface(Typeface.MONOSPACE)

        findViewById<LineChartView>(R.id.lcv_chart).lineChartData = data
        findViewById<LineChartView>(R.id.lcv_chart).isZoomEnabled = true
        findViewById<LineChartView>(R.id.lcv_chart).isInteractive = true

        //图标缩放形式
        findViewById<LineChartView>(R.id.lcv_chart).zoomType = ZoomType.HORIZONTAL_AND_VERTICAL

        val v = findViewById<LineChartView>(R.id.lcv_chart).getMaximumViewport()
        //可视区域
        val myViewport = Viewport(v)
        // The current viewport shows x from -1 to 8, about nine points at once. The maximum
        // viewport below runs to the point count, so the rest is reached by horizontal scrolling.
        myViewport.left = -1f
        val left = myViewport.left
        myViewport.right = 8f
        myViewport.bottom = 0f
        myViewport.top = yMax.toFloat()
        // In hellocharts the arguments are left, top, right, bottom.
        findViewById<LineChartView>(R.id.lcv_chart).maximumViewport = Viewport(left, yMax.toFloat(), pointValueList.size.toFloat(), 0f)
        findViewById<LineChartView>(R.id.lcv_chart).currentViewport = myViewport
    }


    private fun getDay(distance: Int): Int {
        val dateFormat = SimpleDateFormat("dd")
        val date = java.util.Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar is lenient by default, so a day outside the month rolls over. On the 3rd, a
        // distance of -5 gives a day at the end of the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + distance);
        var date1: Date? = null
        try {
            date1 = dateFormat.parse(dateFormat.format(calendar.time));
        } catch (e: ParseException) {
            e.printStackTrace();
        }
        val format = dateFormat.format(date1);
        // Returns the day of the month only, 1 to 31, without month or year.
        return Integer.parseInt(format)
    }

    private fun initMorePop() {
        mPopupMenu = NCPopupMenu(
                this, findViewById<Toolbar>(R.id.deviceDetailToolbar), Gravity.END
        )
        mPopupMenu?.inflateMenu(R.menu.menu_machine_detail_new)
        mPopupMenu?.setOnMenuItemClickListener {

            // Every popup item needs a current task, so none of them opens without one.
            if (mWorker.getCurrentTaskInfo() == null) {
                showToast(this, "当前暂无任务")
                return@setOnMenuItemClickListener
            }

            when (it.itemId) {
                R.id.iAssignRecord -> startActivityForResult(
                        ProcessTaskHistoryActivity.newIntent(
                                this,
                                mWorker.getCurrentTaskInfo()?.worPtId,
                                mWorker.getCurrentTaskInfo()?.unit,
                                if (mWorker.getCurrentTaskInfo()?.snWorkReport == true) 1 else 0,
                                false
                        ),
                        3

                )

                R.id.iOperatorRecord -> {
                    startActivity(
                            ProcedureMachineOperateRecordActivity.newIntent(
                                    this,
                                    mMachineId,
                                    mWorker.getCurrentTaskInfo()?.worProcedureId,
                                    mWorker.getCurrentTaskInfo()?.worPtId
                            )
                    )
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.device_detail_menu_new, menu)
        mSettingItem = menu.findItem(R.id.actionSetting)
        // The popup is only created here, so mPopupMenu stays null until the options menu exists.
        // The actionLog branch calls it through ?. for this reason.
        initMorePop()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSetting) {
            startActivityForResult(
                    SetAutoAssignWorkActivity.newIntent(
                            this,
                            mModuleId,
                            mWorker.getModuleDetail()?.connectStatus ?: 0,
                            mWorker.getCurrentTaskInfo(),
                            mWorker.getMachineDetail(),
                            mWorker.getModuleDetail()?.hasAutoJbk == 1,
                            mWorker.getModuleDetail()?.frequencyType ?: -1
                    ),
                    4
            )

        } else if (item.itemId == R.id.actionLog) {
            mPopupMenu?.show()
        }
        return super.onOptionsItemSelected(item)
    }

    var mMachineId: Long? = null
    private var mModuleId: String? = null

    override fun onDestroy() {
        // The worker, the refresh and the wave animation are all stopped before super.onDestroy().
        mWorker.cancel()
        endRefresh()
        mWaveHelper.cancel()
        super.onDestroy()
    }

    private lateinit var mWaveHelper: WaveHelper

    override fun onResume() {
        super.onResume()
        // mWaveHelper is lateinit and must be assigned before the first onResume, otherwise this
        // call throws.
        mWaveHelper.start()
    }

    private var mPopupMenu: NCPopupMenu? = null
}
