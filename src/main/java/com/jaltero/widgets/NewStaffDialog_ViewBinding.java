/*
 * ButterKnife binder for NewStaffDialog that assigns the list, progress, empty text, title text
 * and title layout from one source view. Each lookup is required, and all but the layout are
 * type-checked. unbind() nulls the same five fields and throws IllegalStateException if the binder
 * was already cleared.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.jaltero.widgets.index.IndexableListView;

public class NewStaffDialog_ViewBinding implements Unbinder {
  private NewStaffDialog target;

  @UiThread
  public NewStaffDialog_ViewBinding(NewStaffDialog target) {
    // The window's decor view is the search root, so the dialog's content view must be set before
    // binding, as the dialog's constructor does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewStaffDialog_ViewBinding(NewStaffDialog target, View source) {
    this.target = target;

    // Ids come from several R classes as written; a missing id throws with the quoted field name.
    target.mIndexList = Utils.findRequiredViewAsType(source, R.id.index_list, "field 'mIndexList'", IndexableListView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.layout_progress, "field 'mProgress'", ProgressView.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.empty_text, "field 'mEmptyText'", TextView.class);
    target.mDialogTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'mDialogTitle'", TextView.class);
    target.mTitleLayout = Utils.findRequiredView(source, com.jaltero.procedure.R.id.title_layout, "field 'mTitleLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NewStaffDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndexList = null;
    target.mProgress = null;
    target.mEmptyText = null;
    target.mDialogTitle = null;
    target.mTitleLayout = null;
  }
}
