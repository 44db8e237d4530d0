/*
 * Finds each header view of the receive-money list by id inside a root view and stores it in the
 * matching field of a HeaderHolder, then clears those fields again on unbind. The constructor does
 * every lookup in one pass and keeps the holder so that unbind can later null each field it
 * filled. Unbind may run only once.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderReceiveMoneyFragment$HeaderHolder_ViewBinding implements Unbinder {
  /**
   * This is the holder whose fields get filled. Unbind sets it to null, which marks this binding
   * as spent.
   */
  private OrderReceiveMoneyFragment.HeaderHolder target;

  @UiThread public OrderReceiveMoneyFragment$HeaderHolder_ViewBinding(
      OrderReceiveMoneyFragment.HeaderHolder target, View source) {
    this.target = target;

    // A lookup throws, naming the quoted field, if the id is absent or the view is not a TextView.
    // So the header layout must contain all of these ids.
    target.customerName = Utils.findRequiredViewAsType(source, R.id.customer_name, "field 'customerName'", TextView.class);
    target.itemCurrencyType1 = Utils.findRequiredViewAsType(source, R.id.currency_type1, "field 'itemCurrencyType1'", TextView.class);
    target.itemCurrencyType2 = Utils.findRequiredViewAsType(source, R.id.currency_type2, "field 'itemCurrencyType2'", TextView.class);
    target.itemCurrencyType3 = Utils.findRequiredViewAsType(source, R.id.currency_type3, "field 'itemCurrencyType3'", TextView.class);
    target.deliveryMoney = Utils.findRequiredViewAsType(source, R.id.delivery_money, "field 'deliveryMoney'", TextView.class);
    target.paidMoney = Utils.findRequiredViewAsType(source, R.id.paid_money, "field 'paidMoney'", TextView.class);
    target.unpaidMoney = Utils.findRequiredViewAsType(source, R.id.unpaid_money, "field 'unpaidMoney'", TextView.class);
    target.paidLabel = Utils.findRequiredViewAsType(source, R.id.paid_label, "field 'paidLabel'", TextView.class);
    target.unpaidLabel = Utils.findRequiredViewAsType(source, R.id.unpaid_label, "field 'unpaidLabel'", TextView.class);
    target.extraPaid = Utils.findRequiredViewAsType(source, R.id.extra_paid, "field 'extraPaid'", TextView.class);
    // This view stays a plain View because the fragment only changes its layout height.
    target.itemPayHeader2 = Utils.findRequiredView(source, R.id.pay_header2, "field 'itemPayHeader2'");
  }

  @Override @CallSuper public void unbind() {
    OrderReceiveMoneyFragment.HeaderHolder target = this.target;
    // A second call to unbind lands here and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customerName = null;
    target.itemCurrencyType1 = null;
    target.itemCurrencyType2 = null;
    target.itemCurrencyType3 = null;
    target.deliveryMoney = null;
    target.paidMoney = null;
    target.unpaidMoney = null;
    target.paidLabel = null;
    target.unpaidLabel = null;
    target.extraPaid = null;
    target.itemPayHeader2 = null;
  }
}
