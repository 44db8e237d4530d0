/*
 * Binds an ItemHolder row's item_title TextView into itemTitle from the row view, and sets it back
 * to null in unbind.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ClientsDialog$ItemHolder_ViewBinding implements Unbinder {
  private ClientsDialog.ItemHolder target;

  @UiThread
  public ClientsDialog$ItemHolder_ViewBinding(ClientsDialog.ItemHolder target, View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientsDialog.ItemHolder target = this.target;
    // A second unbind throws, rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
  }
}
