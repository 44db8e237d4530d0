/*
 * Connects a ProductionAssembleFragment.HeaderHolder to its header views. Two TextViews are stored
 * in the holder, and the item_record view gets a click listener that calls onRecordClick. The
 * binding keeps its own reference to that view so unbind can detach the listener as well as clear
 * the holder's fields.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class ProductionAssembleFragment$HeaderHolder_ViewBinding implements Unbinder {
  private ProductionAssembleFragment.HeaderHolder target;

  private View itemRecordView;

  @UiThread
  public ProductionAssembleFragment$HeaderHolder_ViewBinding(final ProductionAssembleFragment.HeaderHolder target,
      View source) {
    this.target = target;

    View view;
    target.itemAssembleText1 = Utils.findRequiredViewAsType(source, R.id.assemble_text1, "field 'itemAssembleText1'", TextView.class);
    target.itemAssembleText2 = Utils.findRequiredViewAsType(source, R.id.assemble_text2, "field 'itemAssembleText2'", TextView.class);
    view = Utils.findRequiredView(source, com.jaltero.procedure.R.id.item_record, "method 'onRecordClick'");
    itemRecordView = view;
    // The debouncing listener filters rapid repeat clicks before calling doClick, so one quick
    // double tap does not open the record screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductionAssembleFragment.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemAssembleText1 = null;
    target.itemAssembleText2 = null;

    // Removing the listener drops its reference to target, so the header view no longer calls into
    // the holder after unbinding.
    itemRecordView.setOnClickListener(null);
    itemRecordView = null;
  }
}
