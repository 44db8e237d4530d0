package com.jaltero.widgets;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One extra charge row of an order detail: its name and its amount. */
public class ExtraPriceItem extends LinearLayout {
    public TextView itemText;
    public TextView itemPrice;

    public ExtraPriceItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        itemText = new TextView(context);
        itemPrice = new TextView(context);
        addView(itemText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(itemPrice);
    }
}
