/*
 * Checks how UnitConverter moves a quantity between a sale unit, the product's base unit and its
 * inventory unit. Each check builds a fresh Repository whose unitMap is either set or left unset.
 * P1 maps to the 12-per-box inventory unit, P2 maps to an entry with no inventory equivalent, and
 * without a map the conversions fall back to the quantity as given, or to zero.
 */
package com.jaltero.modules.inventory.salesout

import com.jaltero.modules.inventory.entities.UnitBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.salesout.entities.Product
import com.jaltero.modules.inventory.salesout.workers.Repository
import com.jaltero.modules.inventory.salesout.workers.UnitConverter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/**
 * UnitConverter's rules: a product counted in 个 is stocked in 箱 of 12 and sold in 包 of 6.
 */
@RunWith(RobolectricTestRunner::class)
class UnitConverterTest {
    /**
     * One 箱 holds 12 base units (个) and one 包 holds 6, so 1 包 is half a 箱.
     */
    private val box = UnitBean("箱", BigDecimal.ONE, BigDecimal(12))
    private val pack = UnitBean("包", BigDecimal.ONE, BigDecimal(6))
    private val product = Product("P1", "ZC-01", "轴承", "个")

    /**
     * When withMap is false, unitMap is never assigned, which is the no-map case used throughout.
     */
    private fun converter(withMap: Boolean = true) = UnitConverter(Repository().apply {
        if (withMap) unitMap = mapOf("P1" to UnitMapBean(inventoryEquivalent = box), "P2" to UnitMapBean())
    })

    /**
     * compareTo ignores scale, so a result of 2.00 still equals 2, which assertEquals on
     * BigDecimal would reject.
     */
    private fun assertSame(expected: Int, actual: BigDecimal) = assertEquals(0, BigDecimal(expected).compareTo(actual))

    @Test
    fun theInventoryUnitIsTheMapsOrTheProductsOrNoneWithoutAMap() {
        assertEquals("箱", converter().queryProductInventoryUnit(product))
        assertEquals("个", converter().queryProductInventoryUnit(Product("P2", unit = "个")))
        assertEquals("", converter(false).queryProductInventoryUnit(product))
    }

    @Test
    fun saleQuantitiesGoToTheInventoryUnitThroughTheBaseUnit() {
        // With no sale unit the quantity is already in base units: 24 个 / 12 = 2 箱.
        assertSame(2, converter().saleToInventoryUnit("P1", BigDecimal(24), null))
        // 4 包 × 6 = 24 个, then 24 / 12 = 2 箱.
        assertSame(2, converter().saleToInventoryUnit("P1", BigDecimal(4), pack))
        // P2 has no inventory equivalent, so the result stays in base units: 4 × 6 = 24.
        assertSame(24, converter().saleToInventoryUnit("P2", BigDecimal(4), pack))
        // Without a map the quantity comes back unconverted.
        assertSame(4, converter(false).saleToInventoryUnit("P1", BigDecimal(4), pack))
        assertSame(2, converter().getProductInventoryQuantity("P1", BigDecimal(4), pack))
        assertSame(4, converter(false).getProductInventoryQuantity("P1", BigDecimal(4), pack))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aMissingQuantityCannotBeConverted() {
        converter().getProductInventoryQuantity("P1", null, pack)
    }

    @Test
    fun inventoryQuantitiesGoBackToTheSaleUnitAndAreZeroWithoutAMap() {
        // Going back reverses the chain: 2 箱 × 12 = 24 个, and 24 / 6 = 4 包.
        assertSame(4, converter().inventoryToSalesUnit("P1", BigDecimal(2), pack))
        assertSame(24, converter().inventoryToSalesUnit("P1", BigDecimal(2), null))
        assertSame(2, converter().inventoryToSalesUnit("P2", BigDecimal(12), pack))
        // This direction gives zero when there is no map, unlike the sale-to-inventory direction
        // above.
        assertSame(0, converter(false).inventoryToSalesUnit("P1", BigDecimal(2), pack))
    }
}
