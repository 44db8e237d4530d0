package com.jaltero.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/** Input limits of edit fields. */
public class EditUtil {

    /** Keeps at most digits decimals in edit; key tags the limit on the view. */
    public static void decimalLimit(EditText edit, int key, final int digits) {
        edit.setTag(key, digits);
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.toString().substring(0, dstart) + source.subSequence(start, end)
                        + dest.toString().substring(dend);
                int dot = result.indexOf('.');
                return dot >= 0 && result.length() - dot - 1 > digits ? "" : null;
            }
        }});
    }
}
