/*
 * Finds the three views of a CustomerDialog by id and assigns them to its fields; unbind clears
 * those fields again so the dialog no longer holds the views.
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

public class CustomerDialog_ViewBinding implements Unbinder {
  private CustomerDialog target;

  @UiThread
  public CustomerDialog_ViewBinding(CustomerDialog target) {
    // The single-argument form searches the dialog window's decor view, so it must run after
    // setContentView has attached the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomerDialog_ViewBinding(CustomerDialog target, View source) {
    this.target = target;

    target.mIndexList = Utils.findRequiredViewAsType(source, R.id.index_list, "field 'mIndexList'", IndexableListView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.layout_progress, "field 'mProgress'", ProgressView.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.empty_text, "field 'mEmptyText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerDialog target = this.target;
    // Unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndexList = null;
    target.mProgress = null;
    target.mEmptyText = null;
  }
}
