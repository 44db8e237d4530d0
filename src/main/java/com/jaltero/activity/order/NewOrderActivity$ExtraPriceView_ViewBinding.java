/*
 * Connects one extra-charge row (NewOrderActivity.ExtraPriceView) to its layout by assigning its
 * two edit fields and currency label, and routes the close button's clicks to the row's
 * onCloseClick. The binding keeps a reference to the row until unbind() runs; unbind() clears the
 * row's fields and the button listener, and it may run only once.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class NewOrderActivity$ExtraPriceView_ViewBinding implements Unbinder {
  private NewOrderActivity.ExtraPriceView target;

  /**
   * Kept only so unbind() can remove the close button's click listener later.
   */
  private View view2131296707;

  /**
   * The row is a FrameLayout that inflated its own layout, so it acts as both the target and the
   * view the ids are searched in.
   */
  @UiThread
  public NewOrderActivity$ExtraPriceView_ViewBinding(NewOrderActivity.ExtraPriceView target) {
    this(target, target);
  }

  @UiThread
  public NewOrderActivity$ExtraPriceView_ViewBinding(final NewOrderActivity.ExtraPriceView target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // mismatch fails here when the row is built.
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEdit'", EditText.class);
    target.priceEdit = Utils.findRequiredViewAsType(source, R.id.price_edit, "field 'priceEdit'", EditText.class);
    target.currencyLabel = Utils.findRequiredViewAsType(source, R.id.currency_label, "field 'currencyLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onCloseClick'");
    view2131296707 = view;
    // The debouncing listener ignores clicks that arrive right after one it has just handled, so a
    // quick double tap reaches onCloseClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewOrderActivity.ExtraPriceView target = this.target;
    // Clearing target before the fields means a second call fails here instead of working on an
    // already cleared row.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEdit = null;
    target.priceEdit = null;
    target.currencyLabel = null;

    view2131296707.setOnClickListener(null);
    view2131296707 = null;
  }
}
