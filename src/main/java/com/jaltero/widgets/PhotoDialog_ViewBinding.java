/*
 * Binds the photo view and progress view of PhotoDialog by id. The one-argument constructor
 * searches the dialog's window decor view, where setContentView placed the layout. unbind nulls
 * both fields and works only once.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.jaltero.procedure.R;

public class PhotoDialog_ViewBinding implements Unbinder {
  private PhotoDialog target;

  @UiThread
  public PhotoDialog_ViewBinding(PhotoDialog target) {
    // The window's decor view holds the dialog's content, so it is the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoDialog_ViewBinding(PhotoDialog target, View source) {
    this.target = target;

    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'mPhotoView'", PhotoView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgress'", ProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoDialog target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoView = null;
    target.mProgress = null;
  }
}
