/*
 * Binds the dialog's confirm and cancel views into mConfirm and mCancel, and sends their clicks to
 * onConfirmClick and onCancelClick. Both listeners are DebouncingOnClickListener, so a tap
 * arriving right after another is ignored. The two views are also kept in view2131296447 and
 * view2131296433, so unbind can remove the listeners.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ClearMessageDialog_ViewBinding implements Unbinder {
  private ClearMessageDialog target;

  private View view2131296447;

  private View view2131296433;

  @UiThread
  public ClearMessageDialog_ViewBinding(ClearMessageDialog target) {
    // With no source view given, the window's decor view is searched, so the dialog's content must
    // be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClearMessageDialog_ViewBinding(final ClearMessageDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.confirm, "field 'mConfirm' and method 'onConfirmClick'");
    target.mConfirm = view;
    view2131296447 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onCancelClick'");
    target.mCancel = view;
    view2131296433 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearMessageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConfirm = null;
    target.mCancel = null;

    // Clearing the listeners removes the views' references to the dialog; the stored views are
    // then dropped as well.
    view2131296447.setOnClickListener(null);
    view2131296447 = null;
    view2131296433.setOnClickListener(null);
    view2131296433 = null;
  }
}
