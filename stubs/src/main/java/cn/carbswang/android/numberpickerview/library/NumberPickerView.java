/*
 * Stand-in for cn.carbswang.android.numberpickerview.library.NumberPickerView of Carbs Wang's
 * NumberPickerView 1.x (JCenter only, not served): no wheel, the view shows the picked entry.
 * Values count the displayed entries from 1 (the app's pickers start at 1). setValue picks without
 * telling the listener; smoothScrollToValue picks as a user's scroll does and tells it.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumberPickerView extends TextView {
    private String[] mDisplayedValues = new String[0];
    private int mValue = 1;
    private OnValueChangeListener mListener;

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    /** New entries; the picked value stays where it is if it still names one, else goes to 1. */
    public void refreshByNewDisplayedValues(String[] display) {
        mDisplayedValues = display == null ? new String[0] : display;
        if (mValue > mDisplayedValues.length) mValue = 1;
        show();
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        if (value < 1 || value > mDisplayedValues.length) {
            throw new IllegalArgumentException("value " + value + " is outside 1.." + mDisplayedValues.length);
        }
        mValue = value;
        show();
    }

    public void smoothScrollToValue(int value) {
        int old = mValue;
        setValue(value);
        if (old != value && mListener != null) mListener.onValueChange(this, old, value);
    }

    private void show() {
        setText(mDisplayedValues.length == 0 ? "" : mDisplayedValues[mValue - 1]);
    }
}
