package com.jaltero.modules.inventory

import com.jaltero.bean.Item
import com.jaltero.formatDecimal
import com.jaltero.formatDouble
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskBean
import com.jaltero.modules.inventory.entities.StockTaskListItemBean
import com.jaltero.modules.inventory.entities.UnitBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.utils.inventoryDataFormat
import com.jaltero.modules.inventory.utils.isProductionUnitEmpty
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** The rules the stock screens rest on: units, task lines, scanned-count texts. */
@RunWith(RobolectricTestRunner::class)
class InventoryRulesTest {

    @Test
    fun aUnitCountsOnlyWithANameAndBothRatios() {
        val box = UnitBean("箱", BigDecimal.ONE, BigDecimal(12))
        assertFalse(box.isUnitBeanEmpty())
        assertTrue(isUnitBeanEmpty(null))
        assertTrue(UnitBean(" ", BigDecimal.ONE, BigDecimal(12)).isUnitBeanEmpty())
        assertTrue(UnitBean("箱", null, BigDecimal(12)).isUnitBeanEmpty())
        assertFalse(UnitMapBean(box).isProductionUnitEmpty())
        assertTrue(isProductionUnitEmpty(UnitMapBean(null)))
    }

    @Test
    fun eachTaskLineStartsWithItsPendingQuantityQualified() {
        val lines = listOf(Record(1, Item("P100"), BigDecimal(7)), Record(2, Item("P101"), null))
        val page = StockTaskBean(true, data = StockTaskBean.Data(listOf(StockTaskListItemBean(900, 0, lines))))
        val tasks = page.inventoryDataFormat()
        assertEquals(900L, tasks.single().task!!.batchId)
        assertEquals(listOf(BigDecimal(7), BigDecimal.ZERO), tasks.single().childsList.map { it.qualifiedQuantity })
        assertEquals(listOf(BigDecimal.ZERO, BigDecimal.ZERO), tasks.single().childsList.map { it.unQualifiedQuantity })
        assertTrue(inventoryDataFormat(null).isEmpty())
    }

    @Test
    fun scannedCountsShowUpToTwoDecimals() {
        assertEquals("3.46", BigDecimal("3.456").formatDecimal(0, 2))
        assertEquals("2.5", BigDecimal("2.50").formatDecimal(0, 2))
        assertEquals("100", BigDecimal(100).formatDecimal(0, 2))
        assertEquals("4.0", BigDecimal(4).formatDecimal(1, 2))
        assertEquals("24", 24.0.formatDouble(0, 2))
        assertEquals("0", (null as Double?).formatDouble(0, 2))
    }
}
