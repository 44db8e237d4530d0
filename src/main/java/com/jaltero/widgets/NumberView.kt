/*
 * A quantity stepper that inflates a layout holding an edit field with minus and plus buttons,
 * exposes the field as a Double, and reports changes through a callback. Each constructor inflates
 * the same layout and wires the same three subscriptions. The buttons rewrite the field's text,
 * and that text change fires the after-text-change subscription, which passes the parsed value to
 * onChangeListener. Values are written through formatDouble with
 * SystemConfigHelper.lengthOfQuantity, and min and max are checked only by the buttons, not by
 * typed text or the number setter.
 */
package com.jaltero.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaltero.formatDouble
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R

class NumberView : FrameLayout {

    /**
     * Checked only by the add button: an increment that would pass it is dropped rather than
     * clamped, so 9.5 with max 10.0 stays 9.5.
     */
    var max = Double.MAX_VALUE
    /**
     * Floor for the subtract button, which clamps down to it instead of skipping the step.
     */
    var min = 0.0

    /**
     * Blank or unparsable text reads as 0.0, so "abc" yields 0.0. Setting a value rewrites the
     * text, which fires onChangeListener through the text-change subscription.
     */
    var number: Double
        get() = findViewById<EditText>(R.id.number_edit).text.run {
            if (isBlank()) 0.0
            else findViewById<EditText>(R.id.number_edit).text.toString().toDoubleOrNull() ?: 0.0
        }
        set(value) {
            findViewById<EditText>(R.id.number_edit).setText(value.formatDouble(SystemConfigHelper.lengthOfQuantity))
        }

    /**
     * Returns the raw field text, or "0" when blank, without parsing, so non-numeric input comes
     * back unchanged.
     */
    val numberText: String
        get() {
            return findViewById<EditText>(R.id.number_edit).text.run {
                if (isBlank()) "0"
                else findViewById<EditText>(R.id.number_edit).text.toString()
            }
        }

    /**
     * Called after every text change, whether typed, set through number, caused by a button, or
     * caused by reset, which reports 0.0.
     */
    var onChangeListener: ((Double) -> Unit)? = null

    constructor(context: Context?) : super(context) {
        // Inflating into this view must come before the findViewById lookups below, because the
        // buttons and field come from this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.base_number_view, this)
        RxView.clicks(findViewById<Button>(R.id.sub_btn)).subscribe {
            findViewById<EditText>(R.id.number_edit).text.toString().run {
                // With an empty field, subtract does nothing; it does not fall back to min.
                if (isBlank())
                    return@run

                val oldNumber = findViewById<EditText>(R.id.number_edit).text.toString().toDoubleOrNull() ?: 0.0
                // Steps down by 1, but not below min. For example, 3.0 with min 0.0 becomes 2.0,
                // and 0.5 becomes 0.0.
                val newNumber = if (oldNumber - 1 > min) oldNumber - 1 else min
                findViewById<EditText>(R.id.number_edit).setText(newNumber.formatDouble(SystemConfigHelper.lengthOfQuantity))
            }
        }

        RxView.clicks(findViewById<Button>(R.id.add_btn)).subscribe {
            findViewById<EditText>(R.id.number_edit).text.toString().run {
                // With an empty field, add writes an unformatted "1" without checking max.
                if (isBlank()) {
                    findViewById<EditText>(R.id.number_edit).setText("1")
                    return@run
                }

                // Non-empty text that fails to parse counts as 0.0, so "abc" becomes 1.0 after a
                // press.
                val oldNumber = findViewById<EditText>(R.id.number_edit).text.toString().toDoubleOrNull() ?: 0.0
                val newNumber = oldNumber + 1
                // Without this check the text would go past max; the click is ignored instead.
                if (newNumber <= max)
                    findViewById<EditText>(R.id.number_edit).setText(newNumber.formatDouble(SystemConfigHelper.lengthOfQuantity))
            }
        }

        // Reads through the number getter, so the listener receives 0.0 for blank or unparsable
        // text.
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.number_edit)).subscribe {
            onChangeListener?.invoke(number)
        }
    }

    /**
     * Performs the same inflation and wiring as the single-argument constructor, so a change to
     * one handler must be repeated here.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.base_number_view, this)
        RxView.clicks(findViewById<Button>(R.id.sub_btn)).subscribe {
            findViewById<EditText>(R.id.number_edit).text.toString().run {
                if (isBlank())
                    return@run

                val oldNumber = findViewById<EditText>(R.id.number_edit).text.toString().toDoubleOrNull() ?: 0.0
                val newNumber = if (oldNumber - 1 > min) oldNumber - 1 else min
                findViewById<EditText>(R.id.number_edit).setText(newNumber.formatDouble(SystemConfigHelper.lengthOfQuantity))
            }
        }

        RxView.clicks(findViewById<Button>(R.id.add_btn)).subscribe {
            findViewById<EditText>(R.id.number_edit).text.toString().run {
                if (isBlank()) {
                    findViewById<EditText>(R.id.number_edit).setText("1")
                    return@run
                }

                val oldNumber = findViewById<EditText>(R.id.number_edit).text.toString().toDoubleOrNull() ?: 0.0
                val newNumber = oldNumber + 1
                if (newNumber <= max)
                    findViewById<EditText>(R.id.number_edit).setText(newNumber.formatDouble(SystemConfigHelper.lengthOfQuantity))
            }
        }


        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.number_edit)).subscribe {
            onChangeListener?.invoke(number)
        }
    }

    /**
     * Performs the same inflation and wiring again, now with a style attribute passed to
     * FrameLayout.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.base_number_view, this)
        RxView.clicks(findViewById<Button>(R.id.sub_btn)).subscribe {
            findViewById<EditText>(R.id.number_edit).text.toString().run {
                if (isBlank())
                    return@run

                val oldNumber = findViewById<EditText>(R.id.number_edit).text.toString().toDoubleOrNull() ?: 0.0
                val newNumber = if (oldNumber - 1 > min) oldNumber - 1 else min
                findViewById<EditText>(R.id.number_edit).setText(newNumber.formatDouble(SystemConfigHelper.lengthOfQuantity))
            }
        }

        RxView.clicks(findViewById<Button>(R.id.add_btn)).subscribe {
            findViewById<EditText>(R.id.number_edit).text.toString().run {
                if (isBlank()) {
                    findViewById<EditText>(R.id.number_edit).setText("1")
                    return@run
                }

                val oldNumber = findViewById<EditText>(R.id.number_edit).text.toString().toDoubleOrNull() ?: 0.0
                val newNumber = oldNumber + 1
                if (newNumber <= max)
                    findViewById<EditText>(R.id.number_edit).setText(newNumber.formatDouble(SystemConfigHelper.lengthOfQuantity))
            }
        }

        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.number_edit)).subscribe {
            onChangeListener?.invoke(number)
        }
    }

    /**
     * Clears the field. The getter then reads 0.0 and the listener receives 0.0, but min is not
     * applied.
     */
    fun reset() {
        findViewById<EditText>(R.id.number_edit).setText("")
    }

    /**
     * Only requests focus for the field; it does not select text or show a keyboard.
     */
    fun editFocus() {
        findViewById<EditText>(R.id.number_edit).requestFocus()
    }

}
