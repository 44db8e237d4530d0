/*
 * Binds the six views of one scanned-product row onto the holder's fields, and clears them again
 * on unbind. The constructor resolves every view at once, and each binding can be released only
 * once.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ScanAddProductActivity$ScanProductHolder_ViewBinding implements Unbinder {
  private ScanAddProductActivity.ScanProductHolder target;

  @UiThread
  public ScanAddProductActivity$ScanProductHolder_ViewBinding(ScanAddProductActivity.ScanProductHolder target, View source) {
    // Kept so unbind can reach the same holder. Setting it to null later marks the binding as
    // already released.
    this.target = target;

    // Each lookup throws if the id is absent from source or the view has another type. A row
    // layout missing any of these ids therefore fails as soon as the holder is built, not later
    // through a null field.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    target.tipBg = Utils.findRequiredView(source, R.id.tip_bg, "field 'tipBg'");
    target.itemScanned = Utils.findRequiredViewAsType(source, R.id.item_scanned, "field 'itemScanned'", TextView.class);
    target.itemUnit = Utils.findRequiredViewAsType(source, R.id.unit2, "field 'itemUnit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanAddProductActivity.ScanProductHolder target = this.target;
    // A second unbind call throws here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemCode = null;
    target.itemAttributes = null;
    target.tipBg = null;
    target.itemScanned = null;
    target.itemUnit = null;
  }
}
