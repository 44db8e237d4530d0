/*
 * Connects a ClientView to the views inside it. The constructor looks up the recycler and progress
 * views by id and stores them in the target's fields. It also puts a debounced click listener on
 * the holder view that calls onHolderClick. unbind undoes both steps and may run only once: a
 * second call finds target null and throws IllegalStateException.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;
import com.jaltero.widgets.ProgressView;

public class ProcurementQcActivity$ClientView_ViewBinding implements Unbinder {
  private ProcurementQcActivity.ClientView target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View holderView;

  @UiThread
  public ProcurementQcActivity$ClientView_ViewBinding(ProcurementQcActivity.ClientView target) {
    // The ClientView is itself the root searched for the ids.
    this(target, target);
  }

  @UiThread
  public ProcurementQcActivity$ClientView_ViewBinding(final ProcurementQcActivity.ClientView target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a layout without one of these ids fails here instead of leaving
    // a null field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'progressView'", ProgressView.class);
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.holder_view, "method 'onHolderClick'");
    holderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHolderClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcurementQcActivity.ClientView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressView = null;

    holderView.setOnClickListener(null);
    holderView = null;
  }
}
