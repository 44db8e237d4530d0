/*
 * Connects a procedure item's views to the fields of an ItemProcedureHolder and clears them again.
 * The constructor looks up each view by id in the source view and assigns it, and unbind nulls the
 * same fields. Each instance can be unbound only once, because a second call finds the target
 * already null and throws.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.jaltero.widgets.CircleProgressBar;

public class ProductionProcessingFragment$ProcessHolder$ItemProcedureHolder_ViewBinding implements Unbinder {
  private ProductionProcessingFragment.ProcessHolder.ItemProcedureHolder target;

  @UiThread
  public ProductionProcessingFragment$ProcessHolder$ItemProcedureHolder_ViewBinding(
      ProductionProcessingFragment.ProcessHolder.ItemProcedureHolder target, View source) {
    this.target = target;

    target.itemProgressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'itemProgressText'", TextView.class);
    target.itemProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'itemProgressBar'", CircleProgressBar.class);
    target.itemProcedureText = Utils.findRequiredViewAsType(source, R.id.procedure_text, "field 'itemProcedureText'", TextView.class);
    // itemOutSource is kept as a plain View, so no type check is made for it, unlike the three
    // typed lookups above.
    target.itemOutSource = Utils.findRequiredView(source, R.id.out_source, "field 'itemOutSource'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductionProcessingFragment.ProcessHolder.ItemProcedureHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemProgressText = null;
    target.itemProgressBar = null;
    target.itemProcedureText = null;
    target.itemOutSource = null;
  }
}
