/*
 * Binds a material group row's holder to its layout. It finds the title TextView and the delete
 * view, and sends delete clicks to the holder's onDeleteClick through a debouncing listener. The
 * delete view is also kept in its own field, so unbind can still detach that listener after the
 * holder's references are cleared. A second unbind throws.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class GetMaterialRecordActivity$MaterialGroupHolder_ViewBinding implements Unbinder {
  private GetMaterialRecordActivity.MaterialGroupHolder target;

  private View view2131297403;

  @UiThread
  public GetMaterialRecordActivity$MaterialGroupHolder_ViewBinding(final GetMaterialRecordActivity.MaterialGroupHolder target,
      View source) {
    this.target = target;

    View view;
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_delete, "field 'itemDelete' and method 'onDeleteClick'");
    target.itemDelete = view;
    view2131297403 = view;
    // The debouncing listener ignores a click that follows too closely on an earlier one, so a
    // quick double tap opens a single delete dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GetMaterialRecordActivity.MaterialGroupHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemDelete = null;

    // Detaching the listener stops a later tap from calling onDeleteClick on a holder that is no
    // longer bound.
    view2131297403.setOnClickListener(null);
    view2131297403 = null;
  }
}
