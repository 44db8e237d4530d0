/*
 * Connects a product row to its child views. Six text and tag fields, the batch area and its label
 * are looked up by id inside the row, and clicks on the batch area and the warehouse area are
 * forwarded to the row's onItemBatchClick and onWarehouseClick. The two clickable views are also
 * kept in this binding's own fields, so unbind can remove their listeners after it has cleared the
 * row's fields. unbind throws if it is called a second time.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class LogisticInfoActivity$ProductView_ViewBinding implements Unbinder {
  private LogisticInfoActivity.ProductView target;

  private View itemBatchClickView;
  private View warehouseClickView;

  @UiThread
  public LogisticInfoActivity$ProductView_ViewBinding(LogisticInfoActivity.ProductView target) {
    // A row inflates its layout into itself, so the row serves as both the target and the view
    // tree that is searched.
    this(target, target);
  }

  @UiThread
  public LogisticInfoActivity$ProductView_ViewBinding(final LogisticInfoActivity.ProductView target, View source) {
    this.target = target;

    View view;
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    target.itemWarehouseText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.warehouse_text, "field 'itemWarehouseText'", TextView.class);
    target.itemNumber = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_number, "field 'itemNumber'", TextView.class);
    target.itemFlowLayout = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.flow_layout, "field 'itemFlowLayout'", TagFlowLayout.class);
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_batch, "field 'itemBatch' and method 'onItemBatchClick'");
    target.itemBatch = view;
    itemBatchClickView = view;
    // DebouncingOnClickListener ignores a repeat click that comes in before the first one has been
    // handled, so a double tap opens the batch picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemBatchClick();
      }
    });
    target.itemBatchText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.batch_text, "field 'itemBatchText'", TextView.class);
    // The warehouse area gets a click listener but no field on the row, which is why this binding
    // keeps the only reference to it.
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.warehouse_layout, "method 'onWarehouseClick'");
    warehouseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWarehouseClick();
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    LogisticInfoActivity.ProductView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemCode = null;
    target.itemAttributes = null;
    target.itemWarehouseText = null;
    target.itemNumber = null;
    target.itemFlowLayout = null;
    target.itemBatch = null;
    target.itemBatchText = null;

    // Listeners are removed through the views held here, because the row's own fields are already
    // null at this point and the warehouse area never had one.
    itemBatchClickView.setOnClickListener(null);
    itemBatchClickView = null;
    warehouseClickView.setOnClickListener(null);
    warehouseClickView = null;
  }
}
