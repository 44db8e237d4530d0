/*
 * Binds the selection screen's list, quantity text, unit text and header label into the activity's
 * fields by resource ID, and nulls them on unbind. ButterKnife.bind(this, root) in the activity's
 * onAppendView runs the two-argument constructor.
 */
package com.jaltero.activity.stocktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class SelectGroupStockInActivity_ViewBinding implements Unbinder {
  private SelectGroupStockInActivity target;

  @UiThread
  public SelectGroupStockInActivity_ViewBinding(SelectGroupStockInActivity target) {
    // Without an explicit source, lookups search the whole window's decor view, so the views must
    // already be attached.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectGroupStockInActivity_ViewBinding(SelectGroupStockInActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing ID or a wrong view type throws, and the message names the
    // field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mReturnText = Utils.findRequiredViewAsType(source, R.id.return_text, "field 'mReturnText'", TextView.class);
    target.mReturnUnit = Utils.findRequiredViewAsType(source, R.id.return_unit, "field 'mReturnUnit'", TextView.class);
    target.mText1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mText1'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectGroupStockInActivity target = this.target;
    // target is cleared before the fields, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mReturnText = null;
    target.mReturnUnit = null;
    target.mText1 = null;
  }
}
