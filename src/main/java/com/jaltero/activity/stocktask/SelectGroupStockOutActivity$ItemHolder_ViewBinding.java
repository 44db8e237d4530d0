/*
 * Looks up the eight widgets of one batch row and stores them in the row holder's package-visible
 * fields; unbind clears the same fields again. ButterKnife calls the constructor when the holder
 * binds itself, so every widget is present before the holder fills the row. unbind may run only
 * once.
 */
package com.jaltero.activity.stocktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class SelectGroupStockOutActivity$ItemHolder_ViewBinding implements Unbinder {
  private SelectGroupStockOutActivity.ItemHolder target;

  @UiThread
  public SelectGroupStockOutActivity$ItemHolder_ViewBinding(SelectGroupStockOutActivity.ItemHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, so a layout
    // change shows up here at bind time and never as a null field later.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCheck = Utils.findRequiredViewAsType(source, R.id.item_check, "field 'itemCheck'", CheckBox.class);
    target.itemLeftDay = Utils.findRequiredViewAsType(source, R.id.item_left_day, "field 'itemLeftDay'", TextView.class);
    target.itemTag = Utils.findRequiredViewAsType(source, R.id.item_tag, "field 'itemTag'", TextView.class);
    target.itemQualified = Utils.findRequiredViewAsType(source, R.id.item_qualified, "field 'itemQualified'", TextView.class);
    target.itemUnqualified = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.item_unqualified, "field 'itemUnqualified'", TextView.class);
    target.itemQualifiedUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_qualified_unit, "field 'itemQualifiedUnit'", TextView.class);
    target.itemUnqualifiedUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_unqualified_unit, "field 'itemUnqualifiedUnit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectGroupStockOutActivity.ItemHolder target = this.target;
    // A second unbind call fails here because the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemCheck = null;
    target.itemLeftDay = null;
    target.itemTag = null;
    target.itemQualified = null;
    target.itemUnqualified = null;
    target.itemQualifiedUnit = null;
    target.itemUnqualifiedUnit = null;
  }
}
