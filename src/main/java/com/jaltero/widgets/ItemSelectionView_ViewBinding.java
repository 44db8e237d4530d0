/*
 * ButterKnife binder that fills ItemSelectionView's title and ripple fields from a source view and
 * clears them on unbind(). A missing id makes the constructor throw IllegalStateException naming
 * the field, and a second unbind() throws as well.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ItemSelectionView_ViewBinding implements Unbinder {
  private ItemSelectionView target;

  @UiThread
  public ItemSelectionView_ViewBinding(ItemSelectionView target) {
    // ItemSelectionView inflates its layout into itself, so the view is also the search root.
    this(target, target);
  }

  @UiThread
  public ItemSelectionView_ViewBinding(ItemSelectionView target, View source) {
    this.target = target;

    target.mItemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'mItemTitle'", TextView.class);
    target.mRippleView = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.ripple, "field 'mRippleView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSelectionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemTitle = null;
    target.mRippleView = null;
  }
}
