package com.jaltero.helper

import android.content.Context
import android.hardware.input.InputManager
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent

/**
 * A scan gun (USB or Bluetooth HID barcode reader) works as a keyboard: it types the code and
 * ends it with Enter. The screen passes its key-down events to onKeyEvent; the typed characters
 * are collected and, on Enter, handed to the OnScanSuccessListener as one code. startMonitor /
 * stopMonitor report such a device being attached or removed.
 */
class ScanGunHelper {

    interface OnScanSuccessListener {
        fun onScanSuccess(barcode: String?)
    }

    interface OnScanGunMonitorListener {
        fun onDeviceAdd()
        fun onDeviceRemove()
    }

    private val buffer = StringBuilder()
    private var scanListener: OnScanSuccessListener? = null
    private var monitorListener: OnScanGunMonitorListener? = null
    private var inputManager: InputManager? = null
    /** Ids of the attached scan-gun devices, to know which removal was one. */
    private val gunIds = mutableSetOf<Int>()

    private val deviceListener = object : InputManager.InputDeviceListener {
        override fun onInputDeviceAdded(deviceId: Int) {
            if (isScanGun(InputDevice.getDevice(deviceId))) {
                gunIds.add(deviceId)
                monitorListener?.onDeviceAdd()
            }
        }

        override fun onInputDeviceRemoved(deviceId: Int) {
            if (gunIds.remove(deviceId)) {
                monitorListener?.onDeviceRemove()
            }
        }

        override fun onInputDeviceChanged(deviceId: Int) {
        }
    }

    fun setOnScanSuccessListener(listener: OnScanSuccessListener?) {
        scanListener = listener
    }

    fun setOnMonitorListener(listener: OnScanGunMonitorListener?) {
        monitorListener = listener
    }

    /**
     * True when an external full keyboard, which is how a scan gun shows itself, is attached.
     */
    fun checkInputDevice(context: Context): Boolean {
        val manager = context.getSystemService(Context.INPUT_SERVICE) as InputManager? ?: return false
        return manager.inputDeviceIds.any { isScanGun(manager.getInputDevice(it)) }
    }

    fun startMonitor(context: Context) {
        val manager = context.getSystemService(Context.INPUT_SERVICE) as InputManager? ?: return
        stopMonitor(context)
        gunIds.clear()
        manager.inputDeviceIds.filter { isScanGun(manager.getInputDevice(it)) }.forEach { gunIds.add(it) }
        manager.registerInputDeviceListener(deviceListener, Handler(Looper.getMainLooper()))
        inputManager = manager
    }

    fun stopMonitor(context: Context) {
        inputManager?.unregisterInputDeviceListener(deviceListener)
        inputManager = null
    }

    /**
     * Collects the characters of key-down events; Enter ends the code. Keys without a character
     * (back, volume, shift) are ignored, and Enter with nothing collected reports nothing.
     */
    fun onKeyEvent(event: KeyEvent?) {
        if (event == null || event.action != KeyEvent.ACTION_DOWN) return
        if (event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (buffer.isNotEmpty()) {
                val code = buffer.toString()
                buffer.setLength(0)
                scanListener?.onScanSuccess(code)
            }
            return
        }
        val unicode = event.getUnicodeChar(event.metaState)
        if (unicode > 0 && !Character.isISOControl(unicode)) {
            buffer.appendCodePoint(unicode)
        }
    }

    private fun isScanGun(device: InputDevice?): Boolean {
        if (device == null || device.isVirtual) return false
        return (device.sources and InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD &&
                device.keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC
    }
}
