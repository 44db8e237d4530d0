/*
 * Binds some forty views of one product entry in a supplier order onto ProductView's fields. One
 * of them, the total-with-tax area, also gets a click handler that calls the view's
 * onTotalRatePriceClick. Every lookup is required, so a layout missing any listed id fails at
 * construction. unbind nulls every field and removes the click listener, and it may run only once
 * per binding.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class SupplierOrderDetailFragment$ProductView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind throw.
   */
  private SupplierOrderDetailFragment.ProductView target;

  /**
   * Holds the clickable view separately so unbind can detach its listener even after the target's
   * field has been cleared.
   */
  private View itemTotalRatePriceView;

  @UiThread
  public SupplierOrderDetailFragment$ProductView_ViewBinding(SupplierOrderDetailFragment.ProductView target) {
    // ProductView is itself the view hierarchy, so it serves as both the object receiving the
    // fields and the root searched for ids.
    this(target, target);
  }

  @UiThread
  public SupplierOrderDetailFragment$ProductView_ViewBinding(final SupplierOrderDetailFragment.ProductView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another type. The text
    // passed in is only used to name the field in that error.
    target.itemIcUpdown = Utils.findRequiredViewAsType(source, R.id.ic_updown, "field 'itemIcUpdown'", ImageView.class);
    target.itemNameText = Utils.findRequiredViewAsType(source, R.id.item_name_text, "field 'itemNameText'", TextView.class);
    target.itemAttributesText = Utils.findRequiredViewAsType(source, R.id.item_attributes_text, "field 'itemAttributesText'", TextView.class);
    // This one id comes from the R class of the com.jaltero.ncui module rather than the app's own
    // R.
    target.itemImageView = Utils.findRequiredViewAsType(source, com.jaltero.ncui.R.id.image_view, "field 'itemImageView'", ImageView.class);
    target.itemPriceLabel = Utils.findRequiredViewAsType(source, R.id.item_price_label, "field 'itemPriceLabel'", TextView.class);
    target.itemCurrencyType1 = Utils.findRequiredViewAsType(source, R.id.item_currency_type1, "field 'itemCurrencyType1'", TextView.class);
    target.itemOldCurrency1 = Utils.findRequiredViewAsType(source, R.id.old_currency1, "field 'itemOldCurrency1'", TextView.class);
    target.itemCurrency1 = Utils.findRequiredViewAsType(source, R.id.item_currency1, "field 'itemCurrency1'", TextView.class);
    target.itemLocalCurrency1 = Utils.findRequiredViewAsType(source, R.id.local_currency1, "field 'itemLocalCurrency1'", TextView.class);
    target.itemCurrencyType2 = Utils.findRequiredViewAsType(source, R.id.item_currency_type2, "field 'itemCurrencyType2'", TextView.class);
    target.itemOldCurrency2 = Utils.findRequiredViewAsType(source, R.id.old_currency2, "field 'itemOldCurrency2'", TextView.class);
    target.itemCurrency2 = Utils.findRequiredViewAsType(source, R.id.item_currency2, "field 'itemCurrency2'", TextView.class);
    target.itemLocalCurrency2 = Utils.findRequiredViewAsType(source, R.id.local_currency2, "field 'itemLocalCurrency2'", TextView.class);
    target.itemRate2 = Utils.findRequiredViewAsType(source, R.id.item_rate2, "field 'itemRate2'", TextView.class);
    target.itemNumberText = Utils.findRequiredViewAsType(source, R.id.item_number_text, "field 'itemNumberText'", TextView.class);
    target.itemDeliveryText = Utils.findRequiredViewAsType(source, R.id.delivery_text, "field 'itemDeliveryText'", TextView.class);
    target.itemOldDeliveryText = Utils.findRequiredViewAsType(source, R.id.old_delivery_text, "field 'itemOldDeliveryText'", TextView.class);
    target.itemTotalTaxPrice = Utils.findRequiredViewAsType(source, R.id.item_total_tax_price, "field 'itemTotalTaxPrice'", TextView.class);
    target.itemOldTotalTaxPrice = Utils.findRequiredViewAsType(source, R.id.old_total_rate_price, "field 'itemOldTotalTaxPrice'", TextView.class);
    target.itemCurrencyType = Utils.findRequiredViewAsType(source, R.id.item_currency_type, "field 'itemCurrencyType'", TextView.class);
    target.itemLocalTotalTaxPrice = Utils.findRequiredViewAsType(source, R.id.local_rate_price, "field 'itemLocalTotalTaxPrice'", TextView.class);
    target.itemTotalNoTaxPrice = Utils.findRequiredViewAsType(source, R.id.total_no_rate_price, "field 'itemTotalNoTaxPrice'", TextView.class);
    target.itemOldTotalNoTaxPrice = Utils.findRequiredViewAsType(source, R.id.old_total_no_rate_price, "field 'itemOldTotalNoTaxPrice'", TextView.class);
    target.itemCurrencyType3 = Utils.findRequiredViewAsType(source, R.id.currency_type3, "field 'itemCurrencyType3'", TextView.class);
    target.itemLocalTotalNoTaxPrice = Utils.findRequiredViewAsType(source, R.id.local_no_rate_price, "field 'itemLocalTotalNoTaxPrice'", TextView.class);
    target.itemTaxMoney = Utils.findRequiredViewAsType(source, R.id.rate_price, "field 'itemTaxMoney'", TextView.class);
    target.itemOldTaxMoney = Utils.findRequiredViewAsType(source, R.id.old_rate_price, "field 'itemOldTaxMoney'", TextView.class);
    target.itemCurrencyType4 = Utils.findRequiredViewAsType(source, R.id.currency_type4, "field 'itemCurrencyType4'", TextView.class);
    target.itemLocalTaxMoney = Utils.findRequiredViewAsType(source, R.id.local_rate, "field 'itemLocalTaxMoney'", TextView.class);
    // The error description names both the field and the click method, because this single view
    // supplies both.
    View view = Utils.findRequiredView(source, R.id.item_total_rate_price, "field 'itemTotalRatePrice' and method 'onTotalRatePriceClick'");
    target.itemTotalRatePrice = view;
    itemTotalRatePriceView = view;
    // ButterKnife's debouncing listener drops further clicks that arrive before the current one
    // has been handled, so a quick double tap calls onTotalRatePriceClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The target is final so this anonymous listener can capture it. The listener keeps the
        // ProductView reachable until unbind removes it.
        target.onTotalRatePriceClick();
      }
    });
    // These are typed as plain View because the code only needs their visibility or layout, not
    // any widget-specific methods.
    target.itemTotalNoTaxLayout = Utils.findRequiredView(source, R.id.total_no_rate_layout, "field 'itemTotalNoTaxLayout'");
    target.itemCommentLayout = Utils.findRequiredView(source, R.id.comment_layout, "field 'itemCommentLayout'");
    target.itemRemarkText = Utils.findRequiredViewAsType(source, R.id.item_remark_text, "field 'itemRemarkText'", TextView.class);
    target.itemNoTaxLayout = Utils.findRequiredView(source, R.id.no_tax_layout, "field 'itemNoTaxLayout'");
    target.itemLocalTotalTaxPriceLayout = Utils.findRequiredView(source, R.id.local_total_tax_price_layout, "field 'itemLocalTotalTaxPriceLayout'");
    target.itemLocalTotalNoTaxPriceLayout = Utils.findRequiredView(source, R.id.local_total_no_tax_price_layout, "field 'itemLocalTotalNoTaxPriceLayout'");
    target.itemLocalTaxMoneyLayout = Utils.findRequiredView(source, R.id.local_tax_money_layout, "field 'itemLocalTaxMoneyLayout'");
    target.itemReturnFlag = Utils.findRequiredView(source, R.id.is_return_flag, "field 'itemReturnFlag'");
    target.itemDeadLine = Utils.findRequiredView(source, R.id.dead_line, "field 'itemDeadLine'");
    target.itemDeadLineText = Utils.findRequiredViewAsType(source, R.id.dead_line_text, "field 'itemDeadLineText'", TextView.class);
    target.itemNeedDeadLine = Utils.findRequiredView(source, R.id.need_dead_line, "field 'itemNeedDeadLine'");
    target.itemNeedDeadLineText = Utils.findRequiredViewAsType(source, R.id.need_dead_line_text, "field 'itemNeedDeadLineText'", TextView.class);
    // Last of the required lookups. If any earlier lookup has already thrown, the fields after it
    // are not assigned.
    target.itemLockWarehouse = Utils.findRequiredView(source, R.id.item_lock_warehouse, "field 'itemLockWarehouse'");
    target.lockWarehouseQuantityText = Utils.findRequiredViewAsType(source, R.id.tv_lock_warehouse_quantity, "field 'lockWarehouseQuantityText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupplierOrderDetailFragment.ProductView target = this.target;
    // The check comes before anything is cleared, so a failed second call changes nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the inflated views be collected even while the ProductView object
    // itself is still referenced.
    target.itemIcUpdown = null;
    target.itemNameText = null;
    target.itemAttributesText = null;
    target.itemImageView = null;
    target.itemPriceLabel = null;
    target.itemCurrencyType1 = null;
    target.itemOldCurrency1 = null;
    target.itemCurrency1 = null;
    target.itemLocalCurrency1 = null;
    target.itemCurrencyType2 = null;
    target.itemOldCurrency2 = null;
    target.itemCurrency2 = null;
    target.itemLocalCurrency2 = null;
    target.itemRate2 = null;
    target.itemNumberText = null;
    target.itemDeliveryText = null;
    target.itemOldDeliveryText = null;
    target.itemTotalTaxPrice = null;
    target.itemOldTotalTaxPrice = null;
    target.itemCurrencyType = null;
    target.itemLocalTotalTaxPrice = null;
    target.itemTotalNoTaxPrice = null;
    target.itemOldTotalNoTaxPrice = null;
    target.itemCurrencyType3 = null;
    target.itemLocalTotalNoTaxPrice = null;
    target.itemTaxMoney = null;
    target.itemOldTaxMoney = null;
    target.itemCurrencyType4 = null;
    target.itemLocalTaxMoney = null;
    target.itemTotalRatePrice = null;
    target.itemTotalNoTaxLayout = null;
    target.itemCommentLayout = null;
    target.itemRemarkText = null;
    target.itemNoTaxLayout = null;
    target.itemLocalTotalTaxPriceLayout = null;
    target.itemLocalTotalNoTaxPriceLayout = null;
    target.itemLocalTaxMoneyLayout = null;
    target.itemReturnFlag = null;
    target.itemDeadLine = null;
    target.itemDeadLineText = null;
    target.itemNeedDeadLine = null;
    target.itemNeedDeadLineText = null;
    target.itemLockWarehouse = null;
    target.lockWarehouseQuantityText = null;

    // Removing the listener breaks the reference from the view back to the target. Clearing the
    // saved view completes the release.
    itemTotalRatePriceView.setOnClickListener(null);
    itemTotalRatePriceView = null;
  }
}
