/*
 * Checks the shared number, time, id and search helpers through their results: decimal formatting,
 * unit conversion, relative-time text, id uniqueness, pinyin and substring lookup.
 */
package com.jaltero

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ConstantsTest {
    @Test
    fun formatDecimalRoundsHalfUpAndDropsTrailingZeros() {
        // Half-up rounding: the trailing 5 in 1.005 raises the last kept digit.
        assertEquals("1.01", formatDecimal(BigDecimal("1.005"), 2))
        assertEquals("2.5", formatDecimal(BigDecimal("2.50"), 3))
        assertEquals("0", formatDecimal(null))
        assertEquals("0", formatDecimal(BigDecimal("0.00")))
        // Exponent notation comes out as a plain integer rather than 1.2E+2.
        assertEquals("120", formatDecimal(BigDecimal("1.2E+2"), 2))
        assertEquals("0", formatDouble(null))
    }

    @Test
    fun toMultiUnitConvertsThroughBothRatios() {
        // 10 × 12 / 3 = 40. compareTo ignores scale, so any scale of 40 passes.
        assertEquals(0, BigDecimal("40").compareTo(toMultiUnit(BigDecimal(10), BigDecimal(12), BigDecimal(3))))
        // 10 × 1 / 3 is cut to two decimals, giving 3.33.
        assertEquals(0, BigDecimal("3.33").compareTo(toMultiUnit(BigDecimal(10), BigDecimal.ONE, BigDecimal(3))))
        // a missing second ratio counts as 1
        assertEquals(0, BigDecimal("120").compareTo(toMultiUnit(BigDecimal(10), BigDecimal(12), null)))
        assertNull(toMultiUnit(null, BigDecimal.ONE, BigDecimal.ONE))
    }

    @Test
    fun formatRelativeTimeNamesTodayAndOlderDates() {
        assertEquals("", formatRelativeTime(null))
        assertTrue(formatRelativeTime(System.currentTimeMillis() / 1000).startsWith("今天 "))
        // The argument is in seconds: 86400 × 40 is forty days after the epoch start, far from
        // today, so it takes the month-day hour:minute form.
        val longAgo = formatRelativeTime(86400L * 40)
        assertTrue(longAgo, longAgo.matches(Regex("\\d\\d-\\d\\d \\d\\d:\\d\\d")))
    }

    @Test
    fun idsMadeInTheSameMillisecondDiffer() {
        // Twenty ids made back to back must all differ, so the set keeps 20.
        assertEquals(20, List(20) { simpleUUID() }.toSet().size)
    }

    @Test
    fun pinyinAndSubstringSearch() {
        // The space is dropped, the characters become uppercase pinyin, and the digit becomes #.
        assertEquals("ZHONGGUO#", getPinyin("中 国1"))
        // cab starts at index 2 of abcabd.
        assertEquals(2, indexOfSon("abcabd", "cab", 0))
        assertEquals(-1, indexOfSon("abcabd", "abe", 0))
    }
}
