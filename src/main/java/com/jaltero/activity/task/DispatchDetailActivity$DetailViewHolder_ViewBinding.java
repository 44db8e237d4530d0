/*
 * Binds the fifteen view fields of a DispatchDetailActivity row holder to the views of one row
 * layout, and routes clicks on the item image view to the holder's onImageClick. The constructor
 * looks up each view by id and fails with the quoted field description if a required view is
 * absent. It keeps the clickable image view so unbind can detach its listener. unbind clears every
 * field and may run only once; a second call throws.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class DispatchDetailActivity$DetailViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder receiving the bindings; it is set to null by unbind, which marks the bindings as
   * cleared.
   */
  private DispatchDetailActivity.DetailViewHolder target;

  /**
   * Holds the image view that got a click listener, so unbind can remove that listener later.
   */
  private View view2131297414;

  @UiThread
  public DispatchDetailActivity$DetailViewHolder_ViewBinding(final DispatchDetailActivity.DetailViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The found view is also captured in the local variable so it can be stored and given a
    // listener in the following steps.
    target.itemImage = Utils.castView(view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_image, "field 'itemImage' and method 'onImageClick'"), com.jaltero.newcorepro.R.id.item_image, "field 'itemImage'", ImageView.class);
    view2131297414 = view;
    // The debouncing listener drops repeated clicks that arrive together, so a quick double tap
    // opens the image preview only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    target.itemIcon = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_icon, "field 'itemIcon'", ImageView.class);
    // This id comes from the same R class as the holder's annotation for itemTitle, while most
    // other ids here come from the newcorepro R class.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemNo = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_no, "field 'itemNo'", TextView.class);
    target.itemText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_text, "field 'itemText'", TextView.class);
    target.dataTotalLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.data_total_layout, "field 'dataTotalLayout'");
    target.dataUpdateLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.data_update_layout, "field 'dataUpdateLayout'");
    target.line = Utils.findRequiredView(source, com.jaltero.ncui.R.id.line, "field 'line'");
    target.itemNums = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_nums, "field 'itemNums'", TextView.class);
    target.itemUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unit, "field 'itemUnit'", TextView.class);
    target.itemQualified = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_qualified, "field 'itemQualified'", TextView.class);
    target.itemUnit1 = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unit1, "field 'itemUnit1'", TextView.class);
    target.checkDataLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.check_data_layout, "field 'checkDataLayout'");
    target.acceptText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.accept_text, "field 'acceptText'", TextView.class);
    target.unacceptText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unaccept_text, "field 'unacceptText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DispatchDetailActivity.DetailViewHolder target = this.target;
    // A second unbind call lands here, because the first call has already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemImage = null;
    target.itemIcon = null;
    target.itemTitle = null;
    target.itemNo = null;
    target.itemText = null;
    target.dataTotalLayout = null;
    target.dataUpdateLayout = null;
    target.line = null;
    target.itemNums = null;
    target.itemUnit = null;
    target.itemQualified = null;
    target.itemUnit1 = null;
    target.checkDataLayout = null;
    target.acceptText = null;
    target.unacceptText = null;

    // Detaching the listener stops the view from keeping a reference to the old holder through the
    // anonymous click callback.
    view2131297414.setOnClickListener(null);
    view2131297414 = null;
  }
}
