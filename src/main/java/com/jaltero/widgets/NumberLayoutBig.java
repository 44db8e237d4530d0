/*
 * A larger numeric stepper with a fixed floor: the minus button disables once the value falls
 * below 1, so stepping stops at 0. Plus and minus parse the field text, step it by one and write
 * it back. An input filter limits the digits after the point. A text watcher re-enables minus and
 * forwards each parsed value to an optional change listener, and it is the only route by which a
 * click's new value reaches that listener.
 */
package com.jaltero.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;

public class NumberLayoutBig extends FrameLayout {
    @BindView(R.id.edit_number)
    EditText mNumberEdit;

    @BindView(R.id.sub_number)
    View mSubView;

    @BindView(R.id.sub_number_image)
    ImageView mSubViewImage;

    @OnClick(R.id.sub_number)
    void onSubClick() {
        String s = mNumberEdit.getText().toString();
        // Empty text and a lone point are skipped, since neither parses.
        if (!s.isEmpty() && !s.equals(".")) {
            double i = Double.valueOf(s);
            // For example, 3 becomes 2 and minus stays enabled, and 1 becomes 0 and disables it. A
            // value of 0.4 is left unchanged and also disables it.
            if (i >= 1) {
                i--;
            }
            // The text is written before the check below, so the watcher runs first and only
            // re-enables minus at 1 or above. For lower values the next lines then disable it.
            mNumberEdit.setText(DataFormatUtil.formatDecimal(i, mDecimalLimit));
            if (i < 1) {
                mSubView.setEnabled(false);
                mSubViewImage.setEnabled(false);
            }
        }
    }

    @OnClick(R.id.add_number)
    void onAddClick() {
        String s = mNumberEdit.getText().toString();
        if (!s.isEmpty() && !s.equals(".")) {
            double i = Double.valueOf(s);
            i++;
            mNumberEdit.setText(DataFormatUtil.formatDecimal(i, mDecimalLimit));
            // Minus is re-enabled after every parsed add, whatever the value.
            mSubView.setEnabled(true);
            mSubViewImage.setEnabled(true);
        } else {
            // An empty field becomes 1. The watcher sees a value of at least 1 and enables minus.
            mNumberEdit.setText("1");
        }
    }

    private static final int DECIMAL_DIGITS = 4;

    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A point typed into an empty field becomes "0.".
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            }
            String[] str = dest.toString().split("\\.");
            // This looks at the whole current text. Once its fraction holds mDecimalLimit digits,
            // every insertion anywhere is dropped, while deletions still pass.
            if (str.length > 1 && str[1].length() == mDecimalLimit) {
                return "";
            }

            return null;
        }
    };

    /**
     * Digits after the point, default 4. The filter reads it and the setters pass it to the
     * formatter.
     */
    private int mDecimalLimit = DECIMAL_DIGITS;

    public void setDecimalLimit(int decimalLimit) {
        mDecimalLimit = decimalLimit;
    }

    public NumberLayoutBig(Context context) {
        super(context);
        init();
    }

    public NumberLayoutBig(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberLayoutBig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.number_layout_big, this);
        ButterKnife.bind(this, this);
        mNumberEdit.setFilters(new InputFilter[]{lengthFilter});
        mNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or unparseable text leaves i at 0, with the exception swallowed, and the
                // listener still receives that 0.
                int length = mNumberEdit.getText().length();
                double i = 0;
                if (length > 0) {
                    try {
                        i = Double.valueOf(mNumberEdit.getText().toString());
                        // This only enables minus. Disabling is left to onSubClick.
                        if (i >= 1) {
                            mSubView.setEnabled(true);
                            mSubViewImage.setEnabled(true);
                        }
                    } catch (Exception e) {

                    }

                }
                // Fires for typed edits, for setNumber and for both click handlers, since each of
                // them changes the text.
                if (mChangedListener != null) {
                    mChangedListener.onNumberChanged(i);
                }
            }
        });
    }

    /**
     * Empty text or a lone point gives 0. Other non-numeric text throws NumberFormatException.
     */
    public double getNumber() {
        String s = mNumberEdit.getText().toString();
        if (s.isEmpty() || ".".equals(s)) {
            return 0;
        }
        return Double.valueOf(s);
    }

    public void setNumber(double n) {
        mNumberEdit.setText(DataFormatUtil.formatDecimal(n, mDecimalLimit));
    }


    /**
     * Null until setOnNumberChangedListener is called. It is never cleared inside this class.
     */
    private OnNumberChangedListener mChangedListener;

    public void setOnNumberChangedListener(OnNumberChangedListener l) {
        mChangedListener = l;
    }

    public interface OnNumberChangedListener {
        void onNumberChanged(double number);
    }
}
