/*
 * Binds the views of one payment row to a RecordHolder's fields by id and releases them on unbind.
 * The constructor fills every field from the row view in one pass and remembers the holder. Unbind
 * clears those same fields and rejects a second call.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderReceiveMoneyFragment$RecordHolder_ViewBinding implements Unbinder {
  private OrderReceiveMoneyFragment.RecordHolder target;

  @UiThread public OrderReceiveMoneyFragment$RecordHolder_ViewBinding(
      OrderReceiveMoneyFragment.RecordHolder target, View source) {
    this.target = target;

    // If the id is missing or the view has another type, the lookup throws with a message naming
    // the quoted field.
    target.itemDate = Utils.findRequiredViewAsType(source, R.id.item_date, "field 'itemDate'", TextView.class);
    target.itemNo = Utils.findRequiredViewAsType(source, R.id.item_no, "field 'itemNo'", TextView.class);
    target.itemReceiveMoney = Utils.findRequiredViewAsType(source, R.id.item_receive_money, "field 'itemReceiveMoney'", TextView.class);
    target.itemLocalReceiveMoney = Utils.findRequiredViewAsType(source, R.id.local_receive_money, "field 'itemLocalReceiveMoney'", TextView.class);
    // The wrapper around the local-currency amount is kept as a plain View, since the fragment
    // only toggles its visibility.
    target.itemLocalReceiveMoneyLayout = Utils.findRequiredView(source, R.id.local_receive_money_layout, "field 'itemLocalReceiveMoneyLayout'");
    target.itemCurrencyType = Utils.findRequiredViewAsType(source, R.id.currency_type, "field 'itemCurrencyType'", TextView.class);
    target.itemBank = Utils.findRequiredViewAsType(source, R.id.item_bank, "field 'itemBank'", TextView.class);
    target.itemState = Utils.findRequiredViewAsType(source, R.id.item_state, "field 'itemState'", TextView.class);
  }

  @Override @CallSuper public void unbind() {
    OrderReceiveMoneyFragment.RecordHolder target = this.target;
    // A null target means unbind already ran, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemDate = null;
    target.itemNo = null;
    target.itemReceiveMoney = null;
    target.itemLocalReceiveMoney = null;
    target.itemLocalReceiveMoneyLayout = null;
    target.itemCurrencyType = null;
    target.itemBank = null;
    target.itemState = null;
  }
}
