/*
 * Finds the thumbnail image and the tap area of one attachment tile in its root view and assigns
 * them to an ImageHolder, then clears both on unbind. A second unbind throws because target is
 * already null.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class BillDetailActivity$ImageHolder_ViewBinding implements Unbinder {
  private BillDetailActivity.ImageHolder target;

  @UiThread
  public BillDetailActivity$ImageHolder_ViewBinding(BillDetailActivity.ImageHolder target, View source
      ) {
    this.target = target;

    target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'itemImage'", ImageView.class);
    // The tap area is bound as a plain View, so any view type with this id is accepted.
    target.itemTouch = Utils.findRequiredView(source, R.id.touch_view, "field 'itemTouch'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BillDetailActivity.ImageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemImage = null;
    target.itemTouch = null;
  }
}
