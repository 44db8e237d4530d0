/*
 * Wires BillDetailActivity's header, sheet and list views to its fields and routes clicks on the
 * sheet header to onSheetClick. Both constructors end in the two-argument one. unbind then nulls
 * every field and detaches the click listener, and it may run only once.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class BillDetailActivity_ViewBinding implements Unbinder {
  private BillDetailActivity target;

  /**
   * Kept so that unbind can remove the click listener after the activity's own field is cleared.
   */
  private View itemSheetView;

  @UiThread
  public BillDetailActivity_ViewBinding(BillDetailActivity target) {
    // The activity's decor view is the search root, so the content must already be attached to the
    // window when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BillDetailActivity_ViewBinding(final BillDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.item_sheet, "field 'mItemSheet' and method 'onSheetClick'");
    target.mItemSheet = view;
    itemSheetView = view;
    // The debouncing listener drops a click that arrives before the previous one has been
    // dispatched, so one tap toggles the sheet once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSheetClick();
      }
    });
    target.mSheetLayout = Utils.findRequiredView(source, R.id.sheet_layout, "field 'mSheetLayout'");
    target.mLine = Utils.findRequiredView(source, com.jaltero.ncui.R.id.line, "field 'mLine'");
    target.mOrderText = Utils.findRequiredViewAsType(source, R.id.order_txt, "field 'mOrderText'", TextView.class);
    target.mSheetText = Utils.findRequiredViewAsType(source, R.id.sheet_txt, "field 'mSheetText'", TextView.class);
    target.mDateText = Utils.findRequiredViewAsType(source, R.id.date_txt, "field 'mDateText'", TextView.class);
    target.mNoteText = Utils.findRequiredViewAsType(source, R.id.note_txt, "field 'mNoteText'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mImageRecycler = Utils.findRequiredViewAsType(source, R.id.image_recycler, "field 'mImageRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BillDetailActivity target = this.target;
    // Clearing target first makes a repeated unbind throw rather than touching the already-cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemSheet = null;
    target.mSheetLayout = null;
    target.mLine = null;
    target.mOrderText = null;
    target.mSheetText = null;
    target.mDateText = null;
    target.mNoteText = null;
    target.mRecyclerView = null;
    target.mImageRecycler = null;

    itemSheetView.setOnClickListener(null);
    itemSheetView = null;
  }
}
