package com.jaltero.ncbase

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.KeyCharacterMap
import android.view.KeyEvent

/**
 * Handheld terminals (PDAs) with a built-in scanner. Their scanner service broadcasts each read
 * code as an intent.
 */
object PDAHelper {

    /** The PDA scanner service's broadcast, and the extra that holds the code. */
    const val ACTION_SCAN_RESULT = "com.android.server.scannerservice.broadcast"
    const val EXTRA_SCAN_DATA = "scannerdata"

    /** True on a Cilico handheld: the app then leaves out what does not fit its small screen. */
    @JvmField
    val IS_PDA: Boolean = listOf(Build.MANUFACTURER, Build.BRAND).any { it?.contains("cilico", true) == true }

    /**
     * Receives the PDA's scan broadcasts while the screen is in front: register in onResume,
     * unregister in onPause. Each non-blank code goes to listener. Without a listener the code is
     * typed into the activity as key presses ending with Enter, as the scanner's keyboard mode
     * does, so a screen that reads a scan gun's keys gets it too.
     */
    class CillicoHelper @JvmOverloads constructor(private val context: Context,
                                                  private val listener: OnScanResultListener? = null) {

        interface OnScanResultListener {
            fun onScanResult(content: String)
        }

        private var registered = false

        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                val code = intent?.getStringExtra(EXTRA_SCAN_DATA)
                if (code == null || code.isBlank()) return
                if (listener != null) {
                    listener.onScanResult(code)
                } else {
                    typeIntoActivity(code)
                }
            }
        }

        fun onResume() {
            if (registered) return
            context.registerReceiver(receiver, IntentFilter(ACTION_SCAN_RESULT))
            registered = true
        }

        fun onPause() {
            if (!registered) return
            registered = false
            try {
                context.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                // Already unregistered together with its context.
            }
        }

        private fun typeIntoActivity(code: String) {
            val activity = context as? Activity ?: return
            val events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())
                    ?: return
            for (event in events) {
                activity.dispatchKeyEvent(event)
            }
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        }
    }
}
