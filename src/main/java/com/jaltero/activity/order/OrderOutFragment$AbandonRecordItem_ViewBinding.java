/*
 * Connects an abandon-record row's views to the row's fields and sends taps on the delete button
 * to the row's onDeleteClick. The one-argument constructor passes the row as its own view source,
 * so every lookup searches the layout the row inflated into itself. Each lookup is required, so a
 * layout that lacks one of these ids throws while the row is being built, with a message naming
 * the field. unbind clears the fields and the listener and may run only once; a second call
 * throws.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderOutFragment$AbandonRecordItem_ViewBinding implements Unbinder {
  private OrderOutFragment.AbandonRecordItem target;

  /**
   * Kept so unbind can detach the click listener from the same view it was set on, after the row's
   * own field has been cleared.
   */
  private View itemDeleteBtnView;

  @UiThread
  public OrderOutFragment$AbandonRecordItem_ViewBinding(OrderOutFragment.AbandonRecordItem target) {
    this(target, target);
  }

  @UiThread
  public OrderOutFragment$AbandonRecordItem_ViewBinding(final OrderOutFragment.AbandonRecordItem target,
      View source) {
    this.target = target;

    View view;
    target.itemNumberText = Utils.findRequiredViewAsType(source, R.id.item_number_text, "field 'itemNumberText'", TextView.class);
    target.itemDateText = Utils.findRequiredViewAsType(source, R.id.item_date_text, "field 'itemDateText'", TextView.class);
    target.itemAbandonText = Utils.findRequiredViewAsType(source, R.id.item_abandon_text, "field 'itemAbandonText'", TextView.class);
    target.itemProductContainer = Utils.findRequiredViewAsType(source, R.id.item_product_container, "field 'itemProductContainer'", LinearLayout.class);
    target.itemTotalPrice = Utils.findRequiredViewAsType(source, R.id.item_total_price, "field 'itemTotalPrice'", TextView.class);
    // One lookup serves the row's field, the binding's own reference and the listener below.
    view = Utils.findRequiredView(source, R.id.item_delete_btn, "field 'itemDeleteBtn' and method 'onDeleteClick'");
    target.itemDeleteBtn = view;
    itemDeleteBtnView = view;
    // The debouncing listener collapses taps that arrive in quick succession into one call, so a
    // double tap does not open two confirmation dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderOutFragment.AbandonRecordItem target = this.target;
    // Nulling target first marks the binding as cleared, so a repeated unbind stops here instead
    // of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemNumberText = null;
    target.itemDateText = null;
    target.itemAbandonText = null;
    target.itemProductContainer = null;
    target.itemTotalPrice = null;
    target.itemDeleteBtn = null;

    itemDeleteBtnView.setOnClickListener(null);
    itemDeleteBtnView = null;
  }
}
