/*
 * Binds the device list and empty view of BTDevicesActivity by id, and routes clicks on the
 * research button to onResearchClick through a debouncing listener. unbind nulls both view fields
 * and removes that listener, which is why the button view is kept in a field of its own.
 */
package com.jaltero.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class BTDevicesActivity_ViewBinding implements Unbinder {
  private BTDevicesActivity target;

  /**
   * Kept only so that unbind can remove the button's click listener.
   */
  private View view2131298554;

  @UiThread
  public BTDevicesActivity_ViewBinding(BTDevicesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BTDevicesActivity_ViewBinding(final BTDevicesActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    view = Utils.findRequiredView(source, R.id.research_button, "method 'onResearchClick'");
    view2131298554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResearchClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BTDevicesActivity target = this.target;
    // target is nulled before anything else is cleared, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;

    view2131298554.setOnClickListener(null);
    view2131298554 = null;
  }
}
