/*
 * Binds the five views of a ShowAttachInfoActivity.ThumbnailHolder and later clears them. The
 * constructor looks up each id under the given source view and stores the result in the matching
 * holder field. unbind releases the holder and nulls the same fields.
 */
package com.jaltero.activity.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.inventory.R;

public class ShowAttachInfoActivity$ThumbnailHolder_ViewBinding implements Unbinder {
  private ShowAttachInfoActivity.ThumbnailHolder target;

  @UiThread
  public ShowAttachInfoActivity$ThumbnailHolder_ViewBinding(ShowAttachInfoActivity.ThumbnailHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the id is absent or the view has the
    // wrong type, so the item layout must contain all five ids.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.imageProgress = Utils.findRequiredViewAsType(source, R.id.image_progress, "field 'imageProgress'", ProgressBar.class);
    target.indicatorLayout = Utils.findRequiredView(source, R.id.indicator_layout, "field 'indicatorLayout'");
    target.imageFailed = Utils.findRequiredViewAsType(source, R.id.image_failed, "field 'imageFailed'", ImageView.class);
    target.delete = Utils.findRequiredView(source, R.id.delete, "field 'delete'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowAttachInfoActivity.ThumbnailHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.imageProgress = null;
    target.indicatorLayout = null;
    target.imageFailed = null;
    target.delete = null;
  }
}
