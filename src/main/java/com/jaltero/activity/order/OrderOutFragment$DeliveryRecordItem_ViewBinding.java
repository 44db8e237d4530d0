/*
 * Wires a delivery-record row. Every display view is looked up into the row's fields, and four
 * tappable views (the logistics area and the audit, more and return buttons) get debounced
 * listeners that call the row's handlers. The status label's id comes from a separate module's R
 * class while the rest come from the app's own, so the row layout must carry both. Buttons are
 * found as plain views and then cast, so a wrong widget type in the layout throws with a message
 * naming the field. The binding keeps the listener views itself and releases them in unbind, which
 * may run at most once.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

/**
 * Binds every delivery-record view and the logistics, audit, more and return clicks.
 */
public class OrderOutFragment$DeliveryRecordItem_ViewBinding implements Unbinder {
  private OrderOutFragment.DeliveryRecordItem target;

  /**
   * Holds the view that got the logistics click listener; unbind needs it because the row's field
   * is already null by the time listeners are detached.
   */
  private View itemLogisitcLayoutView;

  private View itemAuditBtnView;

  private View itemMoreBtnView;

  /**
   * The return button has no field on the row, so this reference is the only way unbind can reach
   * it.
   */
  private View returnBtnView;

  @UiThread
  public OrderOutFragment$DeliveryRecordItem_ViewBinding(OrderOutFragment.DeliveryRecordItem target) {
    this(target, target);
  }

  @UiThread
  public OrderOutFragment$DeliveryRecordItem_ViewBinding(final OrderOutFragment.DeliveryRecordItem target,
      View source) {
    this.target = target;

    View view;
    target.itemProcess1 = Utils.findRequiredView(source, R.id.item_process1, "field 'itemProcess1'");
    target.itemProcess2 = Utils.findRequiredView(source, R.id.item_process2, "field 'itemProcess2'");
    target.itemProcess3 = Utils.findRequiredView(source, R.id.item_process3, "field 'itemProcess3'");
    target.itemNumberText = Utils.findRequiredViewAsType(source, R.id.item_number_text, "field 'itemNumberText'", TextView.class);
    // This id belongs to another module's R class, so the row layout must contain a view with that
    // module's status_text id.
    target.itemStatusText = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.status_text, "field 'itemStatusText'", TextView.class);
    target.itemDateText = Utils.findRequiredViewAsType(source, R.id.item_date_text, "field 'itemDateText'", TextView.class);
    // The logistics area is both stored on the row and made clickable, so a single lookup serves
    // both uses.
    view = Utils.findRequiredView(source, R.id.item_logistic_layout, "field 'itemLogisitcLayout' and method 'onLogisticClick'");
    target.itemLogisitcLayout = view;
    itemLogisitcLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogisticClick();
      }
    });
    target.itemLogisticCompany = Utils.findRequiredViewAsType(source, R.id.item_logistic_company, "field 'itemLogisticCompany'", TextView.class);
    target.itemLogisticNo = Utils.findRequiredViewAsType(source, R.id.item_logistic_no, "field 'itemLogisticNo'", TextView.class);
    target.itemLogisticComment = Utils.findRequiredViewAsType(source, R.id.item_logistic_comment, "field 'itemLogisticComment'", TextView.class);
    target.itemProductContainer = Utils.findRequiredViewAsType(source, R.id.item_product_container, "field 'itemProductContainer'", LinearLayout.class);
    target.itemTotalPrice = Utils.findRequiredViewAsType(source, R.id.item_total_price, "field 'itemTotalPrice'", TextView.class);
    target.itemAuditLayout = Utils.findRequiredView(source, R.id.item_audit_layout, "field 'itemAuditLayout'");
    // Found as a View first so that the same object can take the listener, then cast to Button for
    // the typed field.
    view = Utils.findRequiredView(source, R.id.item_audit_btn, "field 'itemAuditBtn' and method 'onAuditClick'");
    target.itemAuditBtn = Utils.castView(view, R.id.item_audit_btn, "field 'itemAuditBtn'", Button.class);
    itemAuditBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAuditClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_more_btn, "field 'itemMoreBtn' and method 'onMoreClick'");
    target.itemMoreBtn = Utils.castView(view, R.id.item_more_btn, "field 'itemMoreBtn'", Button.class);
    itemMoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick();
      }
    });
    target.itemCurrencyType = Utils.findRequiredViewAsType(source, R.id.currency_type, "field 'itemCurrencyType'", TextView.class);
    target.itemLocalTotalPriceLayout = Utils.findRequiredView(source, R.id.item_local_total_price_layout, "field 'itemLocalTotalPriceLayout'");
    target.itemLocalTotalPrice = Utils.findRequiredViewAsType(source, R.id.item_local_total_price, "field 'itemLocalTotalPrice'", TextView.class);
    // Only a click handler is bound here, so the view is kept solely for detaching its listener
    // later.
    view = Utils.findRequiredView(source, R.id.item_return_btn, "method 'onReturnClick'");
    returnBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReturnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fields can still be cleared after this.target is set to null.
    OrderOutFragment.DeliveryRecordItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemProcess1 = null;
    target.itemProcess2 = null;
    target.itemProcess3 = null;
    target.itemNumberText = null;
    target.itemStatusText = null;
    target.itemDateText = null;
    target.itemLogisitcLayout = null;
    target.itemLogisticCompany = null;
    target.itemLogisticNo = null;
    target.itemLogisticComment = null;
    target.itemProductContainer = null;
    target.itemTotalPrice = null;
    target.itemAuditLayout = null;
    target.itemAuditBtn = null;
    target.itemMoreBtn = null;
    target.itemCurrencyType = null;
    target.itemLocalTotalPriceLayout = null;
    target.itemLocalTotalPrice = null;

    // All four click listeners are detached so a view that outlives the row cannot call back into
    // it.
    itemLogisitcLayoutView.setOnClickListener(null);
    itemLogisitcLayoutView = null;
    itemAuditBtnView.setOnClickListener(null);
    itemAuditBtnView = null;
    itemMoreBtnView.setOnClickListener(null);
    itemMoreBtnView = null;
    returnBtnView.setOnClickListener(null);
    returnBtnView = null;
  }
}
