/*
 * Connects the fields of the record-editing dialog view to the views inside its layout, and clears
 * them again. Each lookup throws an exception naming the field when the id is missing or the view
 * has the wrong type. Every listed view must therefore exist in the inflated layout before the
 * constructor runs. The binding keeps its target until unbind, which nulls each field and refuses
 * a second call.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;
import com.jaltero.widgets.NumberLayoutBig;

public class WorkTaskUpdateRecordActivity$ModifyView_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the bound fields. It becomes null after unbind, which is how a
   * repeated unbind is detected.
   */
  private WorkTaskUpdateRecordActivity.ModifyView target;

  /**
   * Used when the view is its own root. The ModifyView is a FrameLayout that inflates its layout
   * into itself, so the same object serves as both the target and the search root.
   */
  @UiThread
  public WorkTaskUpdateRecordActivity$ModifyView_ViewBinding(
      WorkTaskUpdateRecordActivity.ModifyView target) {
    this(target, target);
  }

  /**
   * Looks up each view under source by id and assigns it to the matching field. The quoted field
   * name appears only in the error raised when a lookup fails. TextView and NumberLayoutBig views
   * are type-checked, while the three layout containers are kept as plain View.
   */
  @UiThread
  public WorkTaskUpdateRecordActivity$ModifyView_ViewBinding(
      WorkTaskUpdateRecordActivity.ModifyView target, View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unit, "field 'itemUnit'", TextView.class);
    target.itemLabel = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_label, "field 'itemLabel'", TextView.class);
    target.itemDate = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_date, "field 'itemDate'", TextView.class);
    target.itemQualified = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.qualified, "field 'itemQualified'", TextView.class);
    target.checkDataLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.check_data_layout, "field 'checkDataLayout'");
    target.itemAcceptText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.accept_text, "field 'itemAcceptText'", TextView.class);
    target.itemUnAcceptText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unaccept_text, "field 'itemUnAcceptText'", TextView.class);
    target.itemDataLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.data_layout, "field 'itemDataLayout'");
    target.itemQualifiedLabel = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.qualified_label, "field 'itemQualifiedLabel'", TextView.class);
    // These two number inputs hold the values the dialog's confirm handler reads back through
    // getQualified and getUnqualified.
    target.itemQualifiedNum = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.qualified_num, "field 'itemQualifiedNum'", NumberLayoutBig.class);
    target.itemUnqualifiedLayout = Utils.findRequiredView(source, R.id.unqualified_layout, "field 'itemUnqualifiedLayout'");
    target.itemUnqualifiedNum = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unqualified_num, "field 'itemUnqualifiedNum'", NumberLayoutBig.class);
    target.itemQuantityLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.quantity_layout, "field 'itemQuantityLayout'");
    target.itemQualifiedText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.confirm_qualified_text, "field 'itemQualifiedText'", TextView.class);
    target.itemUnqualifiedText = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.unqualified_text, "field 'itemUnqualifiedText'", TextView.class);
    target.itemUnit2 = Utils.findRequiredViewAsType(source, R.id.unit2, "field 'itemUnit2'", TextView.class);
    target.itemUnit3 = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unit3, "field 'itemUnit3'", TextView.class);
  }

  /**
   * Sets target to null before nulling the fields, so a second call hits the null check and throws
   * instead of clearing twice. CallSuper requires any overriding subclass to still call this so
   * the views are released.
   */
  @Override
  @CallSuper
  public void unbind() {
    WorkTaskUpdateRecordActivity.ModifyView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemUnit = null;
    target.itemLabel = null;
    target.itemDate = null;
    target.itemQualified = null;
    target.checkDataLayout = null;
    target.itemAcceptText = null;
    target.itemUnAcceptText = null;
    target.itemDataLayout = null;
    target.itemQualifiedLabel = null;
    target.itemQualifiedNum = null;
    target.itemUnqualifiedLayout = null;
    target.itemUnqualifiedNum = null;
    target.itemQuantityLayout = null;
    target.itemQualifiedText = null;
    target.itemUnqualifiedText = null;
    target.itemUnit2 = null;
    target.itemUnit3 = null;
  }
}
