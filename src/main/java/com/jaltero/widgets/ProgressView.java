/*
 * Overlay that switches between a spinning progress wheel and a failure panel with a message and a
 * retry button. show resets to the spinner and makes the view visible, failed swaps in the panel
 * and stores the retry listener, and hide removes the whole view. A retry tap is passed on to the
 * stored listener.
 */
package com.jaltero.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.ncui.base.NCProgressWheel;
import com.jaltero.newcorepro.R;

public class ProgressView extends FrameLayout {
    /**
     * The progress id comes from a separate library's resources, unlike the other three ids.
     */
    @BindView(com.minovia.materials.R.id.progress) NCProgressWheel mProgress;
    @BindView(R.id.failed_layout) View mFailedLayout;
    @BindView(R.id.failed_text) TextView mFailedText;
    @BindView(R.id.retry_btn) Button mRetryBtn;
    private OnClickListener mRetryClickListener;

    public ProgressView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.progress, this);
        ButterKnife.bind(this);
    }

    public void show() {
        mProgress.setVisibility(VISIBLE);
        mFailedLayout.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * Changes only the children and not this view's own visibility, so nothing appears if hide was
     * the last call; show must come first.
     */
    public void failed(String retryHint, OnClickListener listener) {
        mProgress.setVisibility(GONE);
        mFailedLayout.setVisibility(VISIBLE);
        mRetryClickListener = listener;
        mFailedText.setText(retryHint);
    }

    @OnClick(R.id.retry_btn)
    void onRetryClick() {
        // The listener receives null instead of the tapped view, and a retry tap before any failed
        // call does nothing.
        if (mRetryClickListener != null)
            mRetryClickListener.onClick(null);
    }

    public void setRetryText(String value) {
        mRetryBtn.setText(value);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
