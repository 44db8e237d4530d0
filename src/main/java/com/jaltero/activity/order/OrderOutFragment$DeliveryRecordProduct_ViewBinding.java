/*
 * Fills the view fields of a product line shown inside a delivery or abandon record, and clears
 * them again. No listeners are set, so unbind has only fields to null. The count ids are the same
 * short names the pending-delivery product binding uses, so both product rows bind count1 and
 * count2 into fields of the same names. Each lookup is required and typed, so a missing view or a
 * wrong widget class throws when the row is constructed. A second unbind throws because target is
 * already null.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderOutFragment$DeliveryRecordProduct_ViewBinding implements Unbinder {
  private OrderOutFragment.DeliveryRecordProduct target;

  @UiThread
  public OrderOutFragment$DeliveryRecordProduct_ViewBinding(OrderOutFragment.DeliveryRecordProduct target) {
    this(target, target);
  }

  @UiThread
  public OrderOutFragment$DeliveryRecordProduct_ViewBinding(OrderOutFragment.DeliveryRecordProduct target,
      View source) {
    this.target = target;

    target.itemNameText = Utils.findRequiredViewAsType(source, R.id.item_name_text, "field 'itemNameText'", TextView.class);
    target.itemAttributesText = Utils.findRequiredViewAsType(source, R.id.item_attributes_text, "field 'itemAttributesText'", TextView.class);
    // count1 and count2 are unprefixed ids, unlike the item_ ids around them; the layout must use
    // exactly these names.
    target.itemCount1Text = Utils.findRequiredViewAsType(source, R.id.count1, "field 'itemCount1Text'", TextView.class);
    target.itemCount2Text = Utils.findRequiredViewAsType(source, R.id.count2, "field 'itemCount2Text'", TextView.class);
    target.itemDeliveryMoney = Utils.findRequiredViewAsType(source, R.id.item_delivery_money, "field 'itemDeliveryMoney'", TextView.class);
    target.itemCurrencyType = Utils.findRequiredViewAsType(source, R.id.item_currency_type, "field 'itemCurrencyType'", TextView.class);
    // The local-price layout is bound as a plain View because the row only changes its visibility.
    target.itemLocalDeliveryLayout = Utils.findRequiredView(source, R.id.item_local_delivery_layout, "field 'itemLocalDeliveryLayout'");
    target.itemLocalDeliveryMoney = Utils.findRequiredViewAsType(source, R.id.item_local_delivery_money, "field 'itemLocalDeliveryMoney'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderOutFragment.DeliveryRecordProduct target = this.target;
    // Nulling target before clearing fields makes any later unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemNameText = null;
    target.itemAttributesText = null;
    target.itemCount1Text = null;
    target.itemCount2Text = null;
    target.itemDeliveryMoney = null;
    target.itemCurrencyType = null;
    target.itemLocalDeliveryLayout = null;
    target.itemLocalDeliveryMoney = null;
  }
}
