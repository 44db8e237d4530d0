/*
 * Binds the views of one quality-check detail row to the holder's fields by resource id, and
 * routes clicks on the image row to the holder's onViewClicked through a debouncing listener. The
 * constructor does every lookup once and fails if a required view is absent or of the wrong type.
 * unbind reverses it by clearing each field and the click listener, and it works only once per
 * binding.
 */
package com.jaltero.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.jaltero.widgets.DashLine;

public class MyQcDetailActivity$QcDetailHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields get filled; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private MyQcDetailActivity.QcDetailHolder target;

  /**
   * Kept apart from the holder's itemImage field so unbind can still detach the click listener
   * after that field is cleared.
   */
  private View itemImageView;

  @UiThread
  public MyQcDetailActivity$QcDetailHolder_ViewBinding(final MyQcDetailActivity.QcDetailHolder target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, when the id is missing from source or
    // the view cannot be cast to the given type.
    target.markImage = Utils.findRequiredViewAsType(source, R.id.mark_image, "field 'markImage'", ImageView.class);
    target.itemLine = Utils.findRequiredView(source, R.id.item_line, "field 'itemLine'");
    target.qcItems = Utils.findRequiredViewAsType(source, R.id.qc_items, "field 'qcItems'", LinearLayout.class);
    target.qcStaffTime = Utils.findRequiredViewAsType(source, R.id.qc_staff_time, "field 'qcStaffTime'", TextView.class);
    target.unitText = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unitText'", TextView.class);
    target.quantityText = Utils.findRequiredViewAsType(source, R.id.quantity_text, "field 'quantityText'", TextView.class);
    target.itemQuantity = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'itemQuantity'", RelativeLayout.class);
    target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", DashLine.class);
    target.remarkText = Utils.findRequiredViewAsType(source, R.id.remark_text, "field 'remarkText'", TextView.class);
    target.itemRemark = Utils.findRequiredViewAsType(source, R.id.item_remark, "field 'itemRemark'", LinearLayout.class);
    target.label1 = Utils.findRequiredViewAsType(source, R.id.label1, "field 'label1'", TextView.class);
    target.imageLayout = Utils.findRequiredViewAsType(source, R.id.image_layout, "field 'imageLayout'", RecyclerView.class);
    target.icRight = Utils.findRequiredViewAsType(source, R.id.ic_right, "field 'icRight'", ImageView.class);
    // The image row is looked up untyped first so that the same View can be cast into the field
    // and also given the click listener.
    view = Utils.findRequiredView(source, R.id.item_image, "field 'itemImage' and method 'onViewClicked'");
    target.itemImage = Utils.castView(view, R.id.item_image, "field 'itemImage'", RelativeLayout.class);
    itemImageView = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding to the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyQcDetailActivity.QcDetailHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.markImage = null;
    target.itemLine = null;
    target.qcItems = null;
    target.qcStaffTime = null;
    target.unitText = null;
    target.quantityText = null;
    target.itemQuantity = null;
    target.line = null;
    target.remarkText = null;
    target.itemRemark = null;
    target.label1 = null;
    target.imageLayout = null;
    target.icRight = null;
    target.itemImage = null;

    // Removing the listener drops the anonymous listener's reference to the holder.
    itemImageView.setOnClickListener(null);
    itemImageView = null;
  }
}
