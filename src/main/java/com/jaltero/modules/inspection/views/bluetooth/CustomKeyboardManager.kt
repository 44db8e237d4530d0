package com.jaltero.modules.inspection.views.bluetooth

import android.app.Activity
import android.inputmethodservice.KeyboardView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.jaltero.newcorepro.R

/**
 * Shows a CustomBaseKeyboard at the bottom of the activity in place of the system keyboard for the
 * inputs attached to it. An input's tag keyboard_view_move_height holds the keyboard's height
 * while the keyboard is up for it, else 0.
 */
class CustomKeyboardManager(activity: Activity) {
    private val keyboardView: KeyboardView

    init {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        keyboardView = content.findViewById(R.id.custom_keyboard_view) ?: KeyboardView(activity, null).apply {
            id = R.id.custom_keyboard_view
            visibility = View.GONE
            content.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
    }

    /** The keyboard comes up when the input gets focus or is tapped, and goes when it loses focus. */
    fun attachTo(et: EditText, keyboard: CustomBaseKeyboard) {
        et.showSoftInputOnFocus = false
        et.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showSoftKeyboard(et, keyboard) else hideSoftKeyboard(et) }
        et.setOnClickListener { showSoftKeyboard(et, keyboard) }
    }

    fun showSoftKeyboard(et: EditText, keyboard: CustomBaseKeyboard) {
        keyboard.curEditText = et
        keyboardView.keyboard = keyboard
        keyboardView.setOnKeyboardActionListener(keyboard)
        keyboardView.visibility = View.VISIBLE
        et.setTag(R.id.keyboard_view_move_height, Math.max(1, keyboard.height))
    }

    fun hideSoftKeyboard(et: EditText) {
        keyboardView.visibility = View.GONE
        et.setTag(R.id.keyboard_view_move_height, 0)
    }
}
