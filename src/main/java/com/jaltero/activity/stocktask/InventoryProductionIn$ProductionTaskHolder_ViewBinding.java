/*
 * Binds the row views of InventoryProductionIn.ProductionTaskHolder by id in the constructor and
 * clears them in unbind, following the ButterKnife Unbinder pattern. The constructor runs on the
 * UI thread against an inflated row. A binding can be unbound only once.
 */
package com.jaltero.activity.stocktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class InventoryProductionIn$ProductionTaskHolder_ViewBinding implements Unbinder {
  private InventoryProductionIn.ProductionTaskHolder target;

  @UiThread
  public InventoryProductionIn$ProductionTaskHolder_ViewBinding(
      InventoryProductionIn.ProductionTaskHolder target, View source) {
    this.target = target;

    // Each lookup is required: Utils.findRequiredView throws if the id is not in source, and the
    // quoted field name goes into the error message. tipBg stays a plain View because the row code
    // only changes its alpha and visibility.
    target.tipBg = Utils.findRequiredView(source, R.id.tip_bg, "field 'tipBg'");
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCategory = Utils.findRequiredViewAsType(source, R.id.item_category, "field 'itemCategory'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    target.itemStockInNum = Utils.findRequiredViewAsType(source, R.id.stock_in_num, "field 'itemStockInNum'", TextView.class);
    target.itemScannedNum = Utils.findRequiredViewAsType(source, R.id.scaned_num, "field 'itemScannedNum'", TextView.class);
    target.itemUnit1 = Utils.findRequiredViewAsType(source, R.id.unit1, "field 'itemUnit1'", TextView.class);
    target.itemUnit2 = Utils.findRequiredViewAsType(source, R.id.unit2, "field 'itemUnit2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InventoryProductionIn.ProductionTaskHolder target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipBg = null;
    target.itemTitle = null;
    target.itemCategory = null;
    target.itemCode = null;
    target.itemAttributes = null;
    target.itemStockInNum = null;
    target.itemScannedNum = null;
    target.itemUnit1 = null;
    target.itemUnit2 = null;
  }
}
