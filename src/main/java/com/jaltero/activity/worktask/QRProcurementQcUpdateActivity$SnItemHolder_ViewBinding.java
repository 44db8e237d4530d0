/*
 * Binds the scanned-SN row's name text and delete icon. A delete click goes through a debouncing
 * listener to the holder's onDeleteClick. The clicked view is kept so that unbind can detach the
 * listener as well as clear the fields.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class QRProcurementQcUpdateActivity$SnItemHolder_ViewBinding implements Unbinder {
  private QRProcurementQcUpdateActivity.SnItemHolder target;

  private View view2131297403;

  @UiThread
  public QRProcurementQcUpdateActivity$SnItemHolder_ViewBinding(
      final QRProcurementQcUpdateActivity.SnItemHolder target, View source) {
    this.target = target;

    target.itemSnName = Utils.findRequiredViewAsType(source, R.id.item_sn_name, "field 'itemSnName'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.item_delete, "field 'itemDelete' and method 'onDeleteClick'");
    target.itemDelete = Utils.castView(view, R.id.item_delete, "field 'itemDelete'", ImageView.class);
    // The view is kept only so that unbind can remove the click listener set below.
    view2131297403 = view;
    // DebouncingOnClickListener filters rapid repeated taps, so one burst of taps triggers a
    // single delete.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    QRProcurementQcUpdateActivity.SnItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemSnName = null;
    target.itemDelete = null;

    // Detaching the listener stops the view from calling into a holder whose bindings are cleared.
    view2131297403.setOnClickListener(null);
    view2131297403 = null;
  }
}
