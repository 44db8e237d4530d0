/*
 * Attaches an UnvaliableItem row to its icon view and text view with ButterKnife lookups, and
 * clears both fields on unbind. No listeners are registered, so unbind only sets fields to null;
 * it may run once, and a repeated call throws IllegalStateException.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class ProcurementQcDetailActivity$QCUnvaliableView$UnvaliableItem_ViewBinding implements Unbinder {
  private ProcurementQcDetailActivity.QCUnvaliableView.UnvaliableItem target;

  @UiThread
  public ProcurementQcDetailActivity$QCUnvaliableView$UnvaliableItem_ViewBinding(ProcurementQcDetailActivity.QCUnvaliableView.UnvaliableItem target) {
    this(target, target);
  }

  @UiThread
  public ProcurementQcDetailActivity$QCUnvaliableView$UnvaliableItem_ViewBinding(ProcurementQcDetailActivity.QCUnvaliableView.UnvaliableItem target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has the wrong
    // class, so the row layout must contain both ids with matching view types.
    target.icUnavaliable = Utils.findRequiredViewAsType(source, R.id.ic_unvaliable, "field 'icUnavaliable'", ImageView.class);
    target.unvaliableText = Utils.findRequiredViewAsType(source, R.id.item_unvaliable_text, "field 'unvaliableText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcurementQcDetailActivity.QCUnvaliableView.UnvaliableItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icUnavaliable = null;
    target.unvaliableText = null;
  }
}
