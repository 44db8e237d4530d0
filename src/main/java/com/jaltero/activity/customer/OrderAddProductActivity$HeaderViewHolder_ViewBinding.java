/*
 * Binds the product list's search header by storing the search field, the clear icon and the scan
 * button on the holder. Clicks on the clear icon, the scan button and the input area go through
 * debounced listeners to the holder's methods. unbind reverses each step and throws if the
 * bindings were already cleared.
 */
package com.jaltero.activity.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minovia.materials.R;

public class OrderAddProductActivity$HeaderViewHolder_ViewBinding implements Unbinder {
  private OrderAddProductActivity.HeaderViewHolder target;

  private View view2131296699;

  private View view2131296614;

  private View view2131297326;

  @UiThread
  public OrderAddProductActivity$HeaderViewHolder_ViewBinding(final OrderAddProductActivity.HeaderViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.searchEdit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.search_edit, "field 'searchEdit'", EditText.class);
    // One lookup serves both the field and the click handler, so the description names both;
    // castView then checks that the same view is an ImageView.
    view = Utils.findRequiredView(source, R.id.clear, "field 'mClear' and method 'onClearClick'");
    target.mClear = Utils.castView(view, R.id.clear, "field 'mClear'", ImageView.class);
    view2131296699 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnScan, "field 'mScanBtn' and method 'onScanClick'");
    // The scan button is found, cast and given its listener in the same way as the clear icon,
    // this time as an ImageButton.
    target.mScanBtn = Utils.castView(view, R.id.btnScan, "field 'mScanBtn'", ImageButton.class);
    view2131296614 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanClick();
      }
    });
    // The input area is only a click target, so it gets no holder field and is kept here only so
    // unbind can detach its listener.
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.input, "method 'onInputClick'");
    view2131297326 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAddProductActivity.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The three view fields are cleared first; the listeners of the three stored views are removed
    // next.
    target.searchEdit = null;
    target.mClear = null;
    target.mScanBtn = null;

    // Listeners are detached before the references are dropped, so the views stop reaching the
    // holder through them.
    view2131296699.setOnClickListener(null);
    view2131296699 = null;
    view2131296614.setOnClickListener(null);
    view2131296614 = null;
    view2131297326.setOnClickListener(null);
    view2131297326 = null;
  }
}
