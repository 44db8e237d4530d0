/*
 * Connects a ProcedureProductActivity.ProductHolder to the TextViews of its row. The constructor
 * looks up six required views under source and stores them in the holder's fields. unbind clears
 * those same fields so the holder stops referencing the views. unbind is meant to run once after
 * construction, and a second call throws.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ProcedureProductActivity$ProductHolder_ViewBinding implements Unbinder {
  private ProcedureProductActivity.ProductHolder target;

  @UiThread
  public ProcedureProductActivity$ProductHolder_ViewBinding(ProcedureProductActivity.ProductHolder target,
      View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another class fails here at
    // construction rather than leaving a null field; the quoted text names the field in that
    // failure.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    target.itemQuantity = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'itemQuantity'", TextView.class);
    target.itemQualifiedText = Utils.findRequiredViewAsType(source, R.id.item_qualified_text, "field 'itemQualifiedText'", TextView.class);
    target.itemUnqualifiedText = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.unqualified_text, "field 'itemUnqualifiedText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcedureProductActivity.ProductHolder target = this.target;
    // target is cleared before the fields are nulled, so a repeated unbind throws here instead of
    // quietly running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemCode = null;
    target.itemAttributes = null;
    target.itemQuantity = null;
    target.itemQualifiedText = null;
    target.itemUnqualifiedText = null;
  }
}
