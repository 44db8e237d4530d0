/*
 * Binds the four views of a PurchaseItemHolder row by searching the row view passed as source, and
 * nulls them on unbind. Calling unbind twice throws IllegalStateException. There is no
 * one-argument form, because a view holder is not itself a View.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class ProcurementQcActivity$PurchaseItemHolder_ViewBinding implements Unbinder {
  private ProcurementQcActivity.PurchaseItemHolder target;

  @UiThread
  public ProcurementQcActivity$PurchaseItemHolder_ViewBinding(ProcurementQcActivity.PurchaseItemHolder target,
      View source) {
    this.target = target;

    // Each id must exist under source with the given type, or binding fails.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'itemText'", TextView.class);
    target.itemTagFlow = Utils.findRequiredViewAsType(source, R.id.item_tag_flow, "field 'itemTagFlow'", TagFlowLayout.class);
    target.itemProductContainer = Utils.findRequiredViewAsType(source, R.id.item_product_container, "field 'itemProductContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcurementQcActivity.PurchaseItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the already-cleared check.
    this.target = null;

    target.itemTitle = null;
    target.itemText = null;
    target.itemTagFlow = null;
    target.itemProductContainer = null;
  }
}
