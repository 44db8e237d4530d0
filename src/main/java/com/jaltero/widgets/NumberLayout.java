/*
 * A numeric stepper widget. It inflates a layout holding an editable number field with minus and
 * plus buttons and binds those views with ButterKnife. The field's text is the only number state,
 * and every method reads or writes it. Plus and minus parse the text, step it by one, write the
 * formatted result back, and set the minus button's enabled state. An input filter limits the
 * digits after the point. A text watcher re-enables minus and reports each parsed value to an
 * optional change listener. The views are bound only in init, which each constructor calls, so the
 * other methods rely on it having run.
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

public class NumberLayout extends FrameLayout {

    @BindView(R.id.edit_number)
    protected EditText mNumberEdit;
    @BindView(R.id.sub_number)
    View mSubBtn;
    @BindView(R.id.sub_number_image)
    ImageView mSubNumberImage;
    /**
     * When true, minus can step the value down to 0. When false, it stops at 1. Both onSubClick
     * and the text watcher read it.
     */
    private boolean mCanZero = false;
    private OnNumberChangedListener mChangedListener;
    private boolean mIsInteger = false;

    /**
     * Optional. When set, each parsed plus or minus click passes the new value here and then
     * clears mChangedListener for good.
     */
    private onOpListener onOpListener;

    @OnClick(R.id.sub_number)
    void onSubClick() {
        String s = mNumberEdit.getText().toString();
        // Empty text and a lone point are skipped because Double.valueOf throws on both.
        if (!s.isEmpty() && !".".equals(s)) {
            double i = Double.valueOf(s);
            if (mCanZero) {
                // With canZero set, 1 becomes 0 and disables minus, while 0.5 stays 0.5 and also
                // disables it.
                if (i >= 1) {
                    i--;
                }
                if (i < 1) {
                    mSubBtn.setEnabled(false);
                    mSubNumberImage.setEnabled(false);
                }
            } else {
                // Without canZero, 3 becomes 2 and minus stays enabled, while 2 becomes 1, which
                // is below 2, so minus disables. A value of 1.5 is not stepped, because it is
                // below 2, and minus disables.
                if (i >= 2) {
                    i--;
                }
                if (i < 2) {
                    mSubBtn.setEnabled(false);
                    mSubNumberImage.setEnabled(false);
                }
            }
            if (onOpListener != null) {
                onOpListener.onSub(i);
                // The listener is cleared before setText, so the text watcher then finds no change
                // listener and this value goes out only through onOpListener.
                removeNuberChangedLisener();
            }
            // setText fires the text watcher, which re-enables minus only when the new value is
            // still at or above the floor.
            mNumberEdit.setText(DataFormatUtil.formatDecimal(i, mDecimalLimit));
        }
    }

    @OnClick(R.id.add_number)
    void onAddClick() {
        String s = mNumberEdit.getText().toString();
        if (!s.isEmpty() && !".".equals(s)) {
            double i = Double.valueOf(s);
            i++;
            if (onOpListener != null) {
                onOpListener.onAdd(i);
                removeNuberChangedLisener();
            }
            mNumberEdit.setText(DataFormatUtil.formatDecimal(i, mDecimalLimit));
            // Minus is re-enabled after any parsed add, whatever the new value.
            mSubBtn.setEnabled(true);
            mSubNumberImage.setEnabled(true);
        } else {
            // Empty or lone-point text becomes 1 without calling onOpListener. The watcher then
            // enables minus only when canZero is set, because 1 is below the floor of 2 otherwise.
            mNumberEdit.setText("1");
        }
    }

    public interface onOpListener {
        void onAdd(double number);

        void onSub(double number);
    }

    public void setNumberBackground(int resId) {
        setBackgroundColor(resId);
    }

    private static final int DECIMAL_DIGITS = 4;

    /**
     * Returning null accepts the edit, returning an empty string drops the inserted text, and
     * returning other text replaces it.
     */
    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A point typed into an empty field becomes "0.", so the text stays parseable.
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            }
            String[] str = dest.toString().split("\\.");
            // This checks the existing text, not the cursor position. With a limit of 4 and text
            // 12.3456, every further insertion is dropped, even into the integer part. Deletions
            // still pass, since their source is already empty.
            if (str.length > 1 && str[1].length() == mDecimalLimit) {
                return "";
            }

            return null;
        }
    };

    /**
     * The number of digits allowed after the point. The filter reads it and the setters pass it to
     * the formatter.
     */
    protected int mDecimalLimit = DECIMAL_DIGITS;

    /**
     * Applies to later edits and sets only. Text already in the field is not reformatted.
     */
    public void setDecimalLimit(int decimalLimit) {
        mDecimalLimit = decimalLimit;
    }

    public NumberLayout(Context context) {
        super(context);
        init();
    }

    public NumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating into this view lets bind on the next line find the children by id. The filter
        // and watcher below need those bound fields.
        LayoutInflater.from(getContext()).inflate(R.layout.number_layout, this);
        ButterKnife.bind(this, this);
        // setFilters replaces any filters declared on the field in the layout.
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
                // Empty text leaves i at 0. Text that fails to parse, such as "-", has its
                // exception swallowed, so i also stays 0 and the listener is told 0.
                int length = mNumberEdit.getText().length();
                double i = 0;
                if (length > 0) {
                    try {
                        i = Double.valueOf(mNumberEdit.getText().toString());
                        // This only enables minus. Disabling happens in onSubClick, so typing a
                        // value below the floor leaves the button as it was.
                        if (mCanZero) {
                            if (i >= 1) {
                                mSubBtn.setEnabled(true);
                                mSubNumberImage.setEnabled(true);
                            }
                        } else {
                            if (i >= 2) {
                                mSubBtn.setEnabled(true);
                                mSubNumberImage.setEnabled(true);
                            }
                        }
                    } catch (Exception e) {

                    }

                }
                // Runs for every text change, including those made by the setters and click
                // handlers, until the listener is cleared.
                if (mChangedListener != null) {
                    mChangedListener.onNumberChanged(i);
                }
            }
        });
    }

    public void setIsInteger(boolean is) {
        this.mIsInteger = is;
    }

    public void setOnOpListener(onOpListener l) {
        onOpListener = l;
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

    public void setHintText(String text) {
        mNumberEdit.setHint(text);
    }

    public void setNumber(double n) {
        mNumberEdit.setText(DataFormatUtil.formatDecimal(n, mDecimalLimit));
    }

    /**
     * The change listener stays cleared after this call, not only for this set. Call
     * setOnNumberChangedListener again to resume updates.
     */
    public void setNumberNoListener(double n) {
        removeNuberChangedLisener();
        mNumberEdit.setText(DataFormatUtil.formatDecimal(n, mDecimalLimit));
    }

    /**
     * Writes plain integer text with no decimal formatting.
     */
    public void setNumber(int n) {
        mNumberEdit.setText(String.valueOf(n));
    }

    public void clear() {
        mNumberEdit.setText("");
    }

    public void setOnNumberChangedListener(OnNumberChangedListener l) {
        mChangedListener = l;
    }

    public void removeNuberChangedLisener() {
        mChangedListener = null;
    }

    /**
     * Affects later clicks and text changes only. The minus button's current state is not
     * recomputed.
     */
    public void canZero(boolean canZero) {
        mCanZero = canZero;
    }

    public interface OnNumberChangedListener {
        void onNumberChanged(double number);
    }

    public void editFocus() {
        mNumberEdit.requestFocus();
    }
}
