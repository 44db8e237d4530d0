/*
 * Binds the fields of one history-list row holder to views in the row layout, and wires two click
 * handlers to the holder's delete and modify methods. The constructor looks up every view by id
 * and throws with a message naming the field when one is missing or of the wrong type. The two
 * clickable views are also kept in private fields so unbind can remove their listeners. Unbind
 * nulls every bound field, detaches both listeners, and works only once.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class WorkTaskUpdateRecordActivity$RecordViewHolder_ViewBinding implements Unbinder {
  /**
   * Row holder being bound. It is set to null by unbind to mark the bindings as cleared.
   */
  private WorkTaskUpdateRecordActivity.RecordViewHolder target;

  /**
   * Delete view, held so unbind can still detach its click listener after the holder's own field
   * has been nulled.
   */
  private View view2131297403;

  /**
   * Modify view, held for the same reason as the delete view.
   */
  private View view2131297429;

  /**
   * Only a two-argument form exists because the row holder is not itself a View. The search root
   * is the inflated row passed in as source.
   */
  @UiThread
  public WorkTaskUpdateRecordActivity$RecordViewHolder_ViewBinding(
      final WorkTaskUpdateRecordActivity.RecordViewHolder target, View source) {
    this.target = target;

    target.itemRework = Utils.findRequiredViewAsType(source, R.id.ic_rework, "field 'itemRework'", ImageView.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemLabel = Utils.findRequiredViewAsType(source, R.id.item_label, "field 'itemLabel'", TextView.class);
    target.itemUnit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'itemUnit'", TextView.class);
    target.itemDate = Utils.findRequiredViewAsType(source, R.id.item_date, "field 'itemDate'", TextView.class);
    target.itemQualified = Utils.findRequiredViewAsType(source, R.id.qualified, "field 'itemQualified'", TextView.class);
    // Reused for both clickable views. Each one is assigned to the holder field, stored privately,
    // and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.item_delete, "field 'itemDelete' and method 'onDeleteClick'");
    target.itemDelete = view;
    view2131297403 = view;
    // The debouncing listener ignores clicks that arrive before the reset posted by the previous
    // accepted click has run. This keeps a quick double tap from calling onDeleteClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    target.itemRemark = Utils.findRequiredViewAsType(source, R.id.item_remark, "field 'itemRemark'", TextView.class);
    target.checkDataLayout = Utils.findRequiredView(source, R.id.check_data_layout, "field 'checkDataLayout'");
    target.itemAcceptText = Utils.findRequiredViewAsType(source, R.id.accept_text, "field 'itemAcceptText'", TextView.class);
    target.itemUnAcceptText = Utils.findRequiredViewAsType(source, R.id.unaccept_text, "field 'itemUnAcceptText'", TextView.class);
    target.itemDataLayout = Utils.findRequiredView(source, R.id.data_layout, "field 'itemDataLayout'");
    target.itemRemarkLayout = Utils.findRequiredView(source, R.id.remark_layout, "field 'itemRemarkLayout'");
    target.itemDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'itemDeviceName'", TextView.class);
    target.itemChooseMachine = Utils.findRequiredView(source, R.id.choose_machine, "field 'itemChooseMachine'");
    target.itemQuantityLayout = Utils.findRequiredView(source, R.id.quantity_layout, "field 'itemQuantityLayout'");
    target.itemModifyText = Utils.findRequiredViewAsType(source, R.id.modify_text, "field 'itemModifyText'", TextView.class);
    target.itemQualifiedText = Utils.findRequiredViewAsType(source, R.id.confirm_qualified_text, "field 'itemQualifiedText'", TextView.class);
    target.itemUnqualifiedText = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.unqualified_text, "field 'itemUnqualifiedText'", TextView.class);
    target.itemUnit2 = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.unit2, "field 'itemUnit2'", TextView.class);
    target.itemUnit3 = Utils.findRequiredViewAsType(source, R.id.unit3, "field 'itemUnit3'", TextView.class);
    target.itemSn = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.sn_text, "field 'itemSn'", TextView.class);
    // Bound last in the constructor, so the modify handler is attached only if every earlier
    // lookup succeeded.
    view = Utils.findRequiredView(source, R.id.item_modify, "field 'itemModifyView' and method 'onModifyClick'");
    target.itemModifyView = view;
    view2131297429 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifyClick();
      }
    });
  }

  /**
   * Nulls target first so a second call throws. It then clears every bound field and detaches both
   * click listeners, so the row views no longer call into the holder.
   */
  @Override
  @CallSuper
  public void unbind() {
    WorkTaskUpdateRecordActivity.RecordViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemRework = null;
    target.itemTitle = null;
    target.itemLabel = null;
    target.itemUnit = null;
    target.itemDate = null;
    target.itemQualified = null;
    target.itemDelete = null;
    target.itemRemark = null;
    target.checkDataLayout = null;
    target.itemAcceptText = null;
    target.itemUnAcceptText = null;
    target.itemDataLayout = null;
    target.itemRemarkLayout = null;
    target.itemDeviceName = null;
    target.itemChooseMachine = null;
    target.itemQuantityLayout = null;
    target.itemModifyText = null;
    target.itemQualifiedText = null;
    target.itemUnqualifiedText = null;
    target.itemUnit2 = null;
    target.itemUnit3 = null;
    target.itemSn = null;
    target.itemModifyView = null;

    // Listeners are removed through the privately held views because the holder's own fields were
    // already set to null above.
    view2131297403.setOnClickListener(null);
    view2131297403 = null;
    view2131297429.setOnClickListener(null);
    view2131297429 = null;
  }
}
