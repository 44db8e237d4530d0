/*
 * Binds the activity's SN count text and RecyclerView by resource id, and clears both fields on
 * unbind, which can run only once.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class QRProcurementQcUpdateActivity_ViewBinding implements Unbinder {
  private QRProcurementQcUpdateActivity target;

  @UiThread
  public QRProcurementQcUpdateActivity_ViewBinding(QRProcurementQcUpdateActivity target) {
    // The one-argument form searches the window's decor view, so the activity's content must
    // already be attached when it runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRProcurementQcUpdateActivity_ViewBinding(QRProcurementQcUpdateActivity target,
      View source) {
    this.target = target;

    target.mSnCountText = Utils.findRequiredViewAsType(source, R.id.sn_count, "field 'mSnCountText'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    QRProcurementQcUpdateActivity target = this.target;
    // A null target means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSnCountText = null;
    target.mRecyclerView = null;
  }
}
