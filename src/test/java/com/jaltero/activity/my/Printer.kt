package com.jaltero.activity.my

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import org.robolectric.Shadows.shadowOf
import java.nio.charset.Charset
import java.util.UUID

/**
 * The label printer as the tests see it: a device on Robolectric's Bluetooth adapter, whose
 * RFCOMM socket (ShadowBluetoothSocket) keeps what the app wrote.
 */
internal object Printer {
    const val ADDRESS = "00:11:22:33:44:66"
    private val SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /** The socket the app opened to the printer (ShadowBluetoothDevice hands out one socket). */
    fun socket(): BluetoothSocket =
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(SPP)

    /** What the app has sent the printer since the last call, decoded from GB2312. */
    fun received(): String {
        val sink = shadowOf(socket()).outputStreamSink
        val bytes = ByteArray(sink.available())
        sink.read(bytes)
        return String(bytes, Charset.forName("GB2312"))
    }

    fun setup(width: Int, height: Int) =
            "SIZE $width mm, $height mm\r\nSPEED 4\r\nDENSITY 4\r\nGAP 2 mm, 0 mm\r\nCLS\r\n"

    fun text(x: Int, y: Int, scale: Int, value: String) = "TEXT $x,$y,\"TSS24.BF2\",0,$scale,$scale,\"$value\"\n"
}
