/*
 * Generated ButterKnife binding for ProgressView that finds the wheel, failure panel, message and
 * retry button inside the view and sends debounced retry clicks to onRetryClick. unbind clears all
 * of these, and the view binds with itself as the source.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minovia.materials.R;
import com.jaltero.ncui.base.NCProgressWheel;

public class ProgressView_ViewBinding implements Unbinder {
  private ProgressView target;

  private View view2131298568;

  @UiThread
  public ProgressView_ViewBinding(ProgressView target) {
    // The view itself is the root searched for its children.
    this(target, target);
  }

  @UiThread
  public ProgressView_ViewBinding(final ProgressView target, View source) {
    this.target = target;

    View view;
    // R here is the library's resource class, so the progress id resolves there, while the other
    // ids are qualified with the app's own R.
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", NCProgressWheel.class);
    target.mFailedLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.failed_layout, "field 'mFailedLayout'");
    target.mFailedText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.failed_text, "field 'mFailedText'", TextView.class);
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.retry_btn, "field 'mRetryBtn' and method 'onRetryClick'");
    // The same looked-up view serves as the mRetryBtn field, checked to be a Button, and as the
    // click target.
    target.mRetryBtn = Utils.castView(view, com.jaltero.newcorepro.R.id.retry_btn, "field 'mRetryBtn'", Button.class);
    view2131298568 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgressView target = this.target;
    // Throws on a second call, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mFailedLayout = null;
    target.mFailedText = null;
    target.mRetryBtn = null;

    view2131298568.setOnClickListener(null);
    view2131298568 = null;
  }
}
