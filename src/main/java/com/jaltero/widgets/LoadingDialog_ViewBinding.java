/*
 * ButterKnife binder for LoadingDialog that looks up the progress wheel and message text, each
 * required and type-checked. It clears both on unbind(), which throws if called twice.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minovia.materials.R;
import com.jaltero.ncui.base.NCProgressWheel;

public class LoadingDialog_ViewBinding implements Unbinder {
  private LoadingDialog target;

  @UiThread
  public LoadingDialog_ViewBinding(LoadingDialog target) {
    // A Dialog is not a View, so the decor view of its window serves as the search root; the
    // content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoadingDialog_ViewBinding(LoadingDialog target, View source) {
    this.target = target;

    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressView'", NCProgressWheel.class);
    target.mMessageText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.message_text, "field 'mMessageText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadingDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mMessageText = null;
  }
}
