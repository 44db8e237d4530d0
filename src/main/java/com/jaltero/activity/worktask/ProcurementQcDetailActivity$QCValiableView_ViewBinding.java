/*
 * Binds the body of the QCValiableView dialog to its done icon and its comment text view, and sets
 * both to null on unbind; a second unbind throws because target is already null.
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

public class ProcurementQcDetailActivity$QCValiableView_ViewBinding implements Unbinder {
  private ProcurementQcDetailActivity.QCValiableView target;

  @UiThread
  public ProcurementQcDetailActivity$QCValiableView_ViewBinding(ProcurementQcDetailActivity.QCValiableView target) {
    this(target, target);
  }

  @UiThread
  public ProcurementQcDetailActivity$QCValiableView_ViewBinding(ProcurementQcDetailActivity.QCValiableView target,
      View source) {
    this.target = target;

    target.icDone = Utils.findRequiredViewAsType(source, R.id.ic_done, "field 'icDone'", ImageView.class);
    // Both lookups search only inside source, which the single-argument constructor sets to the
    // dialog view itself.
    target.itemCommentText = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.comment_text, "field 'itemCommentText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcurementQcDetailActivity.QCValiableView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icDone = null;
    target.itemCommentText = null;
  }
}
