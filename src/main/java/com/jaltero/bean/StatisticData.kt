package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * The figures behind the order (o), production (bo) and purchase (po) statistics, as a chart
 * gives them (Chart.data); FragmentStatistic shows the part of its type.
 * - amounts of the current month / season / year (production: quantities of today / this week /
 *   this month);
 * - bills still open (unfinish), open and overdue (expire), open and due within 3 days
 *   (expireIn3days);
 * - one value a day, oldest first and ending today: 90 days (order, purchase), 30 days
 *   (production); one value a month, oldest first and ending this month: 12 months.
 * The o* getters keep the names the Java callers use (getoCurrentMonth ...).
 */
class StatisticData(
        @get:JvmName("getoCurrentMonth") var oCurrentMonth: BigDecimal = BigDecimal.ZERO,
        @get:JvmName("getoCurrentSeason") var oCurrentSeason: BigDecimal = BigDecimal.ZERO,
        @get:JvmName("getoCurrentYear") var oCurrentYear: BigDecimal = BigDecimal.ZERO,
        @get:JvmName("getoUnfinishQuantity") var oUnfinishQuantity: BigDecimal = BigDecimal.ZERO,
        @get:JvmName("getoExpireQuantity") var oExpireQuantity: BigDecimal = BigDecimal.ZERO,
        @get:JvmName("getoExpireIn3daysQuantity") var oExpireIn3daysQuantity: BigDecimal = BigDecimal.ZERO,
        @get:JvmName("getoLast90dList") var oLast90dList: List<BigDecimal> = emptyList(),
        @get:JvmName("getoLast12mList") var oLast12mList: List<BigDecimal> = emptyList(),
        var boTodayQuantity: BigDecimal = BigDecimal.ZERO,
        var boCurrentWeekQuantity: BigDecimal = BigDecimal.ZERO,
        var boCurrentMonthQuantity: BigDecimal = BigDecimal.ZERO,
        var boUnfinishQuantity: BigDecimal = BigDecimal.ZERO,
        var boExpireQuantity: BigDecimal = BigDecimal.ZERO,
        var boExpireIn3daysQuantity: BigDecimal = BigDecimal.ZERO,
        var boLast30dList: List<BigDecimal> = emptyList(),
        var poCurrentMonth: BigDecimal = BigDecimal.ZERO,
        var poCurrentSeason: BigDecimal = BigDecimal.ZERO,
        var poCurrentYear: BigDecimal = BigDecimal.ZERO,
        var poUnfinishQuantity: BigDecimal = BigDecimal.ZERO,
        var poExpireQuantity: BigDecimal = BigDecimal.ZERO,
        var poExpireIn3daysQuantity: BigDecimal = BigDecimal.ZERO,
        var poLast90dList: List<BigDecimal> = emptyList(),
        var poLast12mList: List<BigDecimal> = emptyList()
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readDecimal(), source.readDecimal(), source.readDecimal(),
            source.readDecimal(), source.readDecimal(), source.readDecimal(),
            source.readDecimals(), source.readDecimals(),
            source.readDecimal(), source.readDecimal(), source.readDecimal(),
            source.readDecimal(), source.readDecimal(), source.readDecimal(),
            source.readDecimals(),
            source.readDecimal(), source.readDecimal(), source.readDecimal(),
            source.readDecimal(), source.readDecimal(), source.readDecimal(),
            source.readDecimals(), source.readDecimals())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(oCurrentMonth, oCurrentSeason, oCurrentYear, oUnfinishQuantity, oExpireQuantity, oExpireIn3daysQuantity)
                .forEach { dest.writeString(it.toPlainString()) }
        dest.writeDecimals(oLast90dList)
        dest.writeDecimals(oLast12mList)
        listOf(boTodayQuantity, boCurrentWeekQuantity, boCurrentMonthQuantity, boUnfinishQuantity, boExpireQuantity, boExpireIn3daysQuantity)
                .forEach { dest.writeString(it.toPlainString()) }
        dest.writeDecimals(boLast30dList)
        listOf(poCurrentMonth, poCurrentSeason, poCurrentYear, poUnfinishQuantity, poExpireQuantity, poExpireIn3daysQuantity)
                .forEach { dest.writeString(it.toPlainString()) }
        dest.writeDecimals(poLast90dList)
        dest.writeDecimals(poLast12mList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatisticData> = object : Parcelable.Creator<StatisticData> {
            override fun createFromParcel(source: Parcel): StatisticData = StatisticData(source)
            override fun newArray(size: Int): Array<StatisticData?> = arrayOfNulls(size)
        }

        // Amounts travel as plain strings, so scale and digits survive exactly.
        private fun Parcel.readDecimal() = BigDecimal(readString())

        private fun Parcel.readDecimals(): List<BigDecimal> = createStringArrayList()!!.map { BigDecimal(it) }

        private fun Parcel.writeDecimals(list: List<BigDecimal>) = writeStringList(list.map { it.toPlainString() })
    }
}
