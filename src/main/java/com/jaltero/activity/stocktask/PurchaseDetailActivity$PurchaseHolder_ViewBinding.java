/*
 * Looks up the six TextViews of a purchase row inside a given view and stores them in the holder's
 * fields, then later sets those fields back to null. The constructor does the binding, and unbind
 * undoes it once.
 */
package com.jaltero.activity.stocktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class PurchaseDetailActivity$PurchaseHolder_ViewBinding implements Unbinder {
  private PurchaseDetailActivity.PurchaseHolder target;

  @UiThread
  public PurchaseDetailActivity$PurchaseHolder_ViewBinding(PurchaseDetailActivity.PurchaseHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the view or the view is not a TextView. The
    // quoted field name appears in the message, so a layout missing any of these ids fails here.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    target.itemStockNumber = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_stock_number, "field 'itemStockNumber'", TextView.class);
    target.itemPurchaseNumber = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_purchase_number, "field 'itemPurchaseNumber'", TextView.class);
    target.itemComment = Utils.findRequiredViewAsType(source, R.id.item_comment, "field 'itemComment'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseDetailActivity.PurchaseHolder target = this.target;
    // A second call throws instead of silently passing, because the first call nulls target just
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemCode = null;
    target.itemAttributes = null;
    target.itemStockNumber = null;
    target.itemPurchaseNumber = null;
    target.itemComment = null;
  }
}
