/*
 * Connects a CheckItemView to its inflated child views through ButterKnife's Utils lookups, and
 * undoes that connection on unbind. The constructor fills the title, checkbox, image layout and
 * image container fields, and routes checkbox state changes to the target's onCheckChanged. unbind
 * may run only once; it clears the target's fields and removes the checkbox listener.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ProcurementQcDetailActivity$CheckItemView_ViewBinding implements Unbinder {
  private ProcurementQcDetailActivity.CheckItemView target;

  private View itemCheckView;

  @UiThread
  public ProcurementQcDetailActivity$CheckItemView_ViewBinding(ProcurementQcDetailActivity.CheckItemView target) {
    // Uses the target itself as the view root, so every lookup searches only the CheckItemView's
    // own inflated children.
    this(target, target);
  }

  @UiThread
  public ProcurementQcDetailActivity$CheckItemView_ViewBinding(
      final ProcurementQcDetailActivity.CheckItemView target, View source) {
    this.target = target;

    View view;
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    // The checkbox is also kept in itemCheckView, so unbind can still reach it to detach the
    // listener after the target's field has been set to null.
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_check, "field 'itemCheck' and method 'onCheckChanged'");
    target.itemCheck = Utils.castView(view, com.jaltero.newcorepro.R.id.item_check, "field 'itemCheck'", CheckBox.class);
    itemCheckView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(isChecked);
      }
    });
    target.itemImageLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_image_layout, "field 'itemImageLayout'");
    target.itemImageContainer = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_image_container, "field 'itemImageContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcurementQcDetailActivity.CheckItemView target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemCheck = null;
    target.itemImageLayout = null;
    target.itemImageContainer = null;

    ((CompoundButton) itemCheckView).setOnCheckedChangeListener(null);
    itemCheckView = null;
  }
}
