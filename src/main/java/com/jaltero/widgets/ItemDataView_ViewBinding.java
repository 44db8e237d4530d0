/*
 * Fills ItemDataView's package-visible view fields from a source view, ButterKnife style, and
 * unbind() nulls those same fields. Utils.findRequiredView throws IllegalStateException naming the
 * field when an id is absent. The AsType variant also fails when the found view is not a TextView.
 * Each binder can be unbound only once.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.ncui.R;

public class ItemDataView_ViewBinding implements Unbinder {
  private ItemDataView target;

  @UiThread
  public ItemDataView_ViewBinding(ItemDataView target) {
    // Using the target as its own search root suits a view that has already inflated its layout
    // into itself.
    this(target, target);
  }

  @UiThread
  public ItemDataView_ViewBinding(ItemDataView target, View source) {
    this.target = target;

    // This id comes from a different R class than the other ids here; each lookup uses exactly the
    // class written.
    target.mContent = Utils.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mTotalDataLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.data_total_layout, "field 'mTotalDataLayout'");
    target.mUpdateDataLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.data_update_layout, "field 'mUpdateDataLayout'");
    target.mItemNums = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_nums, "field 'mItemNums'", TextView.class);
    target.mUnit1 = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unit, "field 'mUnit1'", TextView.class);
    target.mItemQualified = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_qualified, "field 'mItemQualified'", TextView.class);
    target.mUnit2 = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unit1, "field 'mUnit2'", TextView.class);
    target.mCheckDataLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.check_data_layout, "field 'mCheckDataLayout'");
    target.mAcceptText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.accept_text, "field 'mAcceptText'", TextView.class);
    target.mUnacceptText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unaccept_text, "field 'mUnacceptText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemDataView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields makes a second unbind() fail at the check
    // above rather than silently repeating.
    this.target = null;

    target.mContent = null;
    target.mTotalDataLayout = null;
    target.mUpdateDataLayout = null;
    target.mItemNums = null;
    target.mUnit1 = null;
    target.mItemQualified = null;
    target.mUnit2 = null;
    target.mCheckDataLayout = null;
    target.mAcceptText = null;
    target.mUnacceptText = null;
  }
}
