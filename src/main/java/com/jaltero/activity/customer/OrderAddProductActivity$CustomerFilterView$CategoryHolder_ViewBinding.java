/*
 * Connects the two label views of a filter-group row holder to the views in its row layout, and
 * releases them again on unbind.
 */
package com.jaltero.activity.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class OrderAddProductActivity$CustomerFilterView$CategoryHolder_ViewBinding implements Unbinder {
  private OrderAddProductActivity.CustomerFilterView.CategoryHolder target;

  @UiThread
  public OrderAddProductActivity$CustomerFilterView$CategoryHolder_ViewBinding(OrderAddProductActivity.CustomerFilterView.CategoryHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails as soon as the row is bound if the id is missing or the view is
    // not a TextView, and the quoted field description identifies which field failed.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'itemText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAddProductActivity.CustomerFilterView.CategoryHolder target = this.target;
    // A second unbind throws instead of passing silently, because the first call sets target to
    // null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemText = null;
  }
}
