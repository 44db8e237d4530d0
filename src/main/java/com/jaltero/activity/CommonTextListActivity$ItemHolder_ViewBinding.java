/*
 * Binds an ItemHolder's itemText field to the item_text view of its row, and clears that field
 * again on unbind.
 */
package com.jaltero.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class CommonTextListActivity$ItemHolder_ViewBinding implements Unbinder {
  private CommonTextListActivity.ItemHolder target;

  @UiThread
  public CommonTextListActivity$ItemHolder_ViewBinding(CommonTextListActivity.ItemHolder target,
      View source) {
    this.target = target;

    target.itemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'itemText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonTextListActivity.ItemHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemText = null;
  }
}
