/*
 * Looks up the six text views of one batch row inside that row's view and stores them in the
 * holder's fields, then nulls them on unbind. The holder's constructor reaches this class through
 * ButterKnife.bind(this, itemView), so the row layout must contain every ID used here.
 */
package com.jaltero.activity.stocktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class SelectGroupStockInActivity$ItemHolder_ViewBinding implements Unbinder {
  private SelectGroupStockInActivity.ItemHolder target;

  @UiThread
  public SelectGroupStockInActivity$ItemHolder_ViewBinding(SelectGroupStockInActivity.ItemHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: an absent ID or a view of a different type throws at bind time, and
    // the message names the field.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemLeftDay = Utils.findRequiredViewAsType(source, R.id.item_left_day, "field 'itemLeftDay'", TextView.class);
    target.itemTag = Utils.findRequiredViewAsType(source, R.id.item_tag, "field 'itemTag'", TextView.class);
    target.itemReturn = Utils.findRequiredViewAsType(source, R.id.item_return, "field 'itemReturn'", TextView.class);
    target.itemUnit = Utils.findRequiredViewAsType(source, R.id.item_unit, "field 'itemUnit'", TextView.class);
    target.itemQualifiedText = Utils.findRequiredViewAsType(source, R.id.item_qualified_text, "field 'itemQualifiedText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectGroupStockInActivity.ItemHolder target = this.target;
    // Because target is set to null just below, a repeated unbind fails here rather than nulling a
    // holder that may already be rebound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemLeftDay = null;
    target.itemTag = null;
    target.itemReturn = null;
    target.itemUnit = null;
    target.itemQualifiedText = null;
  }
}
