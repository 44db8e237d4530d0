package com.jaltero.activity.my

import android.bluetooth.BluetoothAdapter
import com.jaltero.TscWorker
import com.jaltero.util.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rules the labels rest on: how wide text is on the label (a character outside ASCII is two
 * half-width units, as in GB2312) and where a line is cut; what TscWorker sends and when it cannot.
 */
@RunWith(RobolectricTestRunner::class)
class LabelRulesTest {

    @Test
    fun textWidthCountsChineseTwiceAndACutNeverExceedsTheWidth() {
        assertEquals(0, AppUtil.getChineseLength(null))
        assertEquals(15, AppUtil.getChineseLength("304不锈钢 DN50 "))
        assertEquals(4, AppUtil.getChineseLength("红色"))

        assertEquals(15, AppUtil.getChineseIndex("304不锈钢 DN50 表面:抛光镜面 ", 20)) // 20 units exactly
        assertEquals(8, AppUtil.getChineseIndex("abcdefg红色", 10)) // 红 fits (9 units), 色 would make 11
        assertEquals(3, AppUtil.getChineseIndex("abc", 20)) // all of a short text
        assertEquals(1, AppUtil.getChineseIndex("红", 1)) // a cut always moves on
    }

    @Test
    fun thePrinterPortNeedsBluetoothAndAValidAddress() {
        val tsc = TscWorker()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        assertFalse(tsc.openport(Printer.ADDRESS))
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        assertFalse(tsc.openport("not-an-address"))
        assertFalse(tsc.isConnected)
        assertFalse(tsc.sendcommand("PRINT 1\n".toByteArray())) // nothing is open

        assertTrue(tsc.openport(Printer.ADDRESS))
        assertTrue(tsc.isConnected)
        tsc.setup(60, 30, 3, 8, 1, 3, 1) // labels found by a black mark
        tsc.clearbuffer()
        assertEquals("SIZE 60 mm, 30 mm\r\nSPEED 3\r\nDENSITY 8\r\nBLINE 3 mm, 1 mm\r\nCLS\r\n", Printer.received())
        tsc.closeport()
        assertFalse(tsc.isConnected)
    }
}
