/*
 * Binds the row holder's title text, image section and image strip to the row view by resource id,
 * then clears those references on unbind. The constructor runs first; unbind works once and a
 * second call throws.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ProcurementQcUnvaliableItemRecord$ItemHolder_ViewBinding implements Unbinder {
  private ProcurementQcUnvaliableItemRecord.ItemHolder target;

  @UiThread
  public ProcurementQcUnvaliableItemRecord$ItemHolder_ViewBinding(ProcurementQcUnvaliableItemRecord.ItemHolder target,
      View source) {
    this.target = target;

    // The title id comes from com.jaltero.procedure.R, and the other two ids come from
    // com.jaltero.newcorepro.R. Each lookup throws if the row view lacks the id or the view has
    // another type.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemImageLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_image_layout, "field 'itemImageLayout'");
    target.itemImagesContainer = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.images_container, "field 'itemImagesContainer'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ProcurementQcUnvaliableItemRecord.ItemHolder target = this.target;
    // A null target means unbind already ran, so a repeated call fails loudly instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemImageLayout = null;
    target.itemImagesContainer = null;
  }
}
