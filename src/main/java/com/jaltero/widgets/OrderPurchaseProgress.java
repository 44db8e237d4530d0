/*
 * Shows a five-stage progress panel. init inflates the order_purchase_progress layout into this
 * view and binds the five stage views into public fields. It also binds a progress bar and a label
 * for stages three and four. Callers set these fields directly, and hideAll hides every stage at
 * once.
 */
package com.jaltero.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.newcorepro.R;

public class OrderPurchaseProgress extends FrameLayout {
    @BindView(R.id.audit1)
    public View audit1;
    @BindView(R.id.audit2)
    public View audit2;
    @BindView(R.id.audit3)
    public View audit3;
    @BindView(R.id.audit3_progress)
    public ProgressBar audit3Progress;
    @BindView(R.id.audit3_text)
    public TextView audit3Text;
    @BindView(R.id.audit4)
    public View audit4;
    @BindView(R.id.audit4_progress)
    public ProgressBar audit4Progress;
    @BindView(R.id.audit4_text)
    public TextView audit4Text;
    @BindView(R.id.audit5)
    public View audit5;

    public OrderPurchaseProgress(Context context) {
        super(context);
        init();
    }

    public OrderPurchaseProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderPurchaseProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setDebug is a static, global switch, so ButterKnife's debug logging turns on for the
        // whole app, not only for this view. It runs before binding, so the bind below is
        // included.
        ButterKnife.setDebug(true);
        LayoutInflater.from(getContext()).inflate(R.layout.order_purchase_progress, this);

        // This must follow the inflate, because the bound views exist only once the layout is
        // inside this view.
        ButterKnife.bind(this, this);
    }

    public void hideAll() {
        // GONE rather than INVISIBLE, so hidden stages take no layout space. Only the five stage
        // views change here, and callers must make stages visible again themselves.
        audit1.setVisibility(View.GONE);
        audit2.setVisibility(View.GONE);
        audit3.setVisibility(View.GONE);
        audit4.setVisibility(View.GONE);
        audit5.setVisibility(View.GONE);
    }
}
