package com.jaltero.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.avos.avospush.R;

/**
 * Binds mText to the activity's content view. unbind clears it again.
 */
public class CommonTextActivity_ViewBinding implements Unbinder {
  private CommonTextActivity target;

  @UiThread
  public CommonTextActivity_ViewBinding(CommonTextActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonTextActivity_ViewBinding(CommonTextActivity target, View source) {
    this.target = target;

    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonTextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
  }
}
