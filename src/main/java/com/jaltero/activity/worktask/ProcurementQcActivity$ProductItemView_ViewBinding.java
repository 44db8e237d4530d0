/*
 * Fills the view fields of a ProductItemView from its inflated layout and clears them again on
 * unbind. Each field is looked up by id under source, and in the one-argument form the item view
 * itself is the source. The typed lookups also check each view's class. No click listeners are set
 * here, so unbinding only nulls fields. A second unbind throws IllegalStateException because
 * target is already null.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ProcurementQcActivity$ProductItemView_ViewBinding implements Unbinder {
  private ProcurementQcActivity.ProductItemView target;

  @UiThread
  public ProcurementQcActivity$ProductItemView_ViewBinding(ProcurementQcActivity.ProductItemView target) {
    this(target, target);
  }

  @UiThread
  public ProcurementQcActivity$ProductItemView_ViewBinding(ProcurementQcActivity.ProductItemView target, View source) {
    this.target = target;

    // A missing id or a view of another type fails at bind time instead of leaving the field null.
    target.icIcon = Utils.findRequiredViewAsType(source, R.id.ic_icon, "field 'icIcon'", ImageView.class);
    target.icGood = Utils.findRequiredViewAsType(source, R.id.ic_good, "field 'icGood'", ImageView.class);
    target.icBad = Utils.findRequiredViewAsType(source, R.id.ic_bad, "field 'icBad'", ImageView.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    target.itemQuantity = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'itemQuantity'", TextView.class);
    target.itemQualified = Utils.findRequiredViewAsType(source, R.id.item_qualified, "field 'itemQualified'", TextView.class);
    target.itemUnqualified = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.unqualified_text, "field 'itemUnqualified'", TextView.class);
    // Bound as a plain View without a type check; ProductItemView only changes its visibility.
    target.itemComment = Utils.findRequiredView(source, R.id.item_comment, "field 'itemComment'");
    target.itemCommentText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_comment_text, "field 'itemCommentText'", TextView.class);
    target.icComment = Utils.findRequiredViewAsType(source, R.id.ic_comment, "field 'icComment'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcurementQcActivity.ProductItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the references to the inflated views once the binding ends.
    target.icIcon = null;
    target.icGood = null;
    target.icBad = null;
    target.itemTitle = null;
    target.itemCode = null;
    target.itemAttributes = null;
    target.itemQuantity = null;
    target.itemQualified = null;
    target.itemUnqualified = null;
    target.itemComment = null;
    target.itemCommentText = null;
    target.icComment = null;
  }
}
