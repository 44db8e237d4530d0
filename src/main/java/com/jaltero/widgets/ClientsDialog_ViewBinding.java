/*
 * Binds ClientsDialog's recycler list and progress view by id through ButterKnife, looking them up
 * in the window's decor view, and clears both on unbind. A lookup throws if its view is missing or
 * has another type.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class ClientsDialog_ViewBinding implements Unbinder {
  private ClientsDialog target;

  @UiThread
  public ClientsDialog_ViewBinding(ClientsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClientsDialog_ViewBinding(ClientsDialog target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.layout_progress, "field 'mProgress'", ProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientsDialog target = this.target;
    // unbind works only once. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgress = null;
  }
}
