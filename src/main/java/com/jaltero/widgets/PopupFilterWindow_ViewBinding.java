/*
 * Generated ButterKnife binding that fills PopupFilterWindow's RecyclerView field and routes
 * clicks on its bottom holder to onBottomHolderClick; unbind undoes both.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class PopupFilterWindow_ViewBinding implements Unbinder {
  private PopupFilterWindow target;

  private View view2131296504;

  @UiThread
  public PopupFilterWindow_ViewBinding(PopupFilterWindow target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw if the id is missing from the inflated layout, so a
    // mismatched id fails at construction rather than later.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bottom_holder, "method 'onBottomHolderClick'");
    view2131296504 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomHolderClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PopupFilterWindow target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    view2131296504.setOnClickListener(null);
    view2131296504 = null;
  }
}
