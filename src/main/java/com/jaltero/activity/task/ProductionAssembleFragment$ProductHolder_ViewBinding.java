/*
 * Connects a ProductionAssembleFragment.ProductHolder to the views of a product row. The
 * constructor resolves nine required views under source, typed as TextView, TagFlowLayout or plain
 * View, and assigns them to the holder's fields. unbind sets every one of those fields back to
 * null.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class ProductionAssembleFragment$ProductHolder_ViewBinding implements Unbinder {
  private ProductionAssembleFragment.ProductHolder target;

  @UiThread
  public ProductionAssembleFragment$ProductHolder_ViewBinding(ProductionAssembleFragment.ProductHolder target,
      View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    target.itemQuantity = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'itemQuantity'", TextView.class);
    target.itemQualifiedText = Utils.findRequiredViewAsType(source, R.id.item_qualified_text, "field 'itemQualifiedText'", TextView.class);
    // The unqualified-count id resolves through another module's R class, the same one the
    // holder's field annotation uses.
    target.itemUnqualifiedText = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.unqualified_text, "field 'itemUnqualifiedText'", TextView.class);
    target.itemTagsFlow = Utils.findRequiredViewAsType(source, R.id.tags_flow, "field 'itemTagsFlow'", TagFlowLayout.class);
    // icGood and icBad stay plain View because the holder only changes their visibility.
    target.icGood = Utils.findRequiredView(source, R.id.ic_good, "field 'icGood'");
    target.icBad = Utils.findRequiredView(source, R.id.ic_bad, "field 'icBad'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductionAssembleFragment.ProductHolder target = this.target;
    // target is nulled before the fields are cleared, so a second unbind throws instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemCode = null;
    target.itemAttributes = null;
    target.itemQuantity = null;
    target.itemQualifiedText = null;
    target.itemUnqualifiedText = null;
    target.itemTagsFlow = null;
    target.icGood = null;
    target.icBad = null;
  }
}
