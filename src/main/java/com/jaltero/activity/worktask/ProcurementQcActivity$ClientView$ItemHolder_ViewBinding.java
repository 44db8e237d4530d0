package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

/**
 * Binds a supplier row of the supplier popup. A ViewHolder is not a View, so the only constructor
 * takes the item view as the source.
 */
public class ProcurementQcActivity$ClientView$ItemHolder_ViewBinding implements Unbinder {
  private ProcurementQcActivity.ClientView.ItemHolder target;

  @UiThread
  public ProcurementQcActivity$ClientView$ItemHolder_ViewBinding(ProcurementQcActivity.ClientView.ItemHolder target,
      View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcurementQcActivity.ClientView.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
  }
}
