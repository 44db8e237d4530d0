package com.jaltero.modules.inspection

import android.inputmethodservice.Keyboard
import com.jaltero.modules.inspection.views.bluetooth.CustomBaseKeyboard

/** Labels of the QC number keyboard's function keys: delete, and the key that moves to the next item. */
class NumKeyboardKeyStyle : CustomBaseKeyboard.CustomKeyStyle {
    override fun getKeyLabel(key: Keyboard.Key): CharSequence? = when (key.codes.firstOrNull()) {
        Keyboard.KEYCODE_DELETE -> "删除"
        KEYCODE_FOCUS_CHANGE -> "下一项"
        else -> null
    }

    companion object {
        /** The value of R.integer.keycode_foucs_change. */
        const val KEYCODE_FOCUS_CHANGE = -10
    }
}
