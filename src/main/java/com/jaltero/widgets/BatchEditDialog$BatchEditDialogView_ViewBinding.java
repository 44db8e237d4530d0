/*
 * Binds BatchEditDialogView's mEditText to the view with id edit_text, and sets it back to null in
 * unbind. findRequiredViewAsType throws when edit_text is missing from the source or is not an
 * EditText.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.ncui.R;

public class BatchEditDialog$BatchEditDialogView_ViewBinding implements Unbinder {
  private BatchEditDialog.BatchEditDialogView target;

  @UiThread
  public BatchEditDialog$BatchEditDialogView_ViewBinding(BatchEditDialog.BatchEditDialogView target) {
    // The view is its own root: the layout is inflated into it before binding.
    this(target, target);
  }

  @UiThread
  public BatchEditDialog$BatchEditDialogView_ViewBinding(BatchEditDialog.BatchEditDialogView target, View source) {
    this.target = target;

    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatchEditDialog.BatchEditDialogView target = this.target;
    // unbind may run only once per binding: the target is dropped first, so a second call throws
    // instead of clearing the field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
  }
}
