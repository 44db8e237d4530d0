/*
 * Binds a TagsView to its popup layout. It stores the tag flow view in the target and wires three
 * debounced click listeners (holder, OK and cancel) to the matching target methods. The listener
 * views are kept in fields so unbind can detach each listener. unbind then nulls those fields and
 * the tag flow field, and throws IllegalStateException if it runs again.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class ProcurementQcActivity$TagsView_ViewBinding implements Unbinder {
  private ProcurementQcActivity.TagsView target;

  /**
   * Held only so unbind can detach their listeners.
   */
  private View holderView;

  private View okView;

  private View cancelView;

  @UiThread
  public ProcurementQcActivity$TagsView_ViewBinding(ProcurementQcActivity.TagsView target) {
    this(target, target);
  }

  @UiThread
  public ProcurementQcActivity$TagsView_ViewBinding(final ProcurementQcActivity.TagsView target, View source) {
    this.target = target;

    View view;
    target.itemTagFlow = Utils.findRequiredViewAsType(source, R.id.tags_flow, "field 'itemTagFlow'", TagFlowLayout.class);
    view = Utils.findRequiredView(source, com.jaltero.inventory.R.id.holder, "method 'onHolderClick'");
    holderView = view;
    // Debounced, so a quick second tap does not call onHolderClick again straight away.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHolderClick();
      }
    });
    // The same local variable is reused for each lookup, and each listener view is saved to its
    // field before the next lookup.
    view = Utils.findRequiredView(source, com.jaltero.inventory.R.id.ok_btn, "method 'onOkClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcurementQcActivity.TagsView target = this.target;
    // A second unbind fails here, before it touches the already cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTagFlow = null;

    holderView.setOnClickListener(null);
    holderView = null;
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
