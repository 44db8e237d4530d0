package com.jaltero.modules.inspection.views.bluetooth

import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.widget.EditText

/**
 * An on-screen keyboard for measured values, typing into the input it is attached to (curEditText,
 * set by CustomKeyboardManager). Keys give a digit, "." (once), "-" (only first) or delete;
 * handleSpecialKey gets every other key first, e.g. a key that moves to the next input.
 */
abstract class CustomBaseKeyboard(val context: Context, xmlLayoutResId: Int, val etList: MutableList<EditText>) :
        Keyboard(context, xmlLayoutResId), KeyboardView.OnKeyboardActionListener {

    /** Labels of this keyboard's keys, by key. */
    interface CustomKeyStyle {
        fun getKeyLabel(key: Key): CharSequence?
    }

    var curEditText: EditText? = null

    /** The key code an integer resource holds (key codes are shared with the keyboard's XML). */
    fun getKeyCode(resId: Int): Int = context.resources.getInteger(resId)

    /** Gives the keys the style's labels (a key the style has none for keeps its own). */
    fun setCustomKeyStyle(style: CustomKeyStyle) {
        keys.forEach { key -> style.getKeyLabel(key)?.let { key.label = it } }
    }

    /** True when the key was handled here (the base then does nothing with it). */
    abstract fun handleSpecialKey(etCurrent: EditText?, primaryCode: Int): Boolean

    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        val et = curEditText ?: return
        if (handleSpecialKey(et, primaryCode)) return
        val text = et.text
        val start = Math.max(0, Math.min(et.selectionStart, et.selectionEnd))
        val end = Math.max(et.selectionStart, et.selectionEnd)
        if (primaryCode == KEYCODE_DELETE) {
            if (end > start) text.delete(start, end) else if (start > 0) text.delete(start - 1, start)
            return
        }
        val c = primaryCode.toChar()
        val allowed = when (c) {
            in '0'..'9' -> true
            '.' -> !text.contains('.')
            '-' -> start == 0 && !text.contains('-')
            else -> false
        }
        if (allowed) text.replace(start, Math.max(start, end), c.toString())
    }

    override fun onPress(primaryCode: Int) {}

    override fun onRelease(primaryCode: Int) {}

    override fun onText(text: CharSequence?) {}

    override fun swipeLeft() {}

    override fun swipeRight() {}

    override fun swipeDown() {}

    override fun swipeUp() {}
}
