/*
 * Binds the body of the QCUnvaliableView dialog: six view fields, plus debounced click listeners
 * on the stock-in and return rows that call the target's onStockInClick and onReturnClick. The two
 * clickable rows are not fields of the target, so they are held here in stockInView and returnView
 * until unbind. unbind sets the fields to null, removes both listeners and may run only once.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class ProcurementQcDetailActivity$QCUnvaliableView_ViewBinding implements Unbinder {
  private ProcurementQcDetailActivity.QCUnvaliableView target;

  private View stockInView;

  private View returnView;

  @UiThread
  public ProcurementQcDetailActivity$QCUnvaliableView_ViewBinding(ProcurementQcDetailActivity.QCUnvaliableView target) {
    this(target, target);
  }

  @UiThread
  public ProcurementQcDetailActivity$QCUnvaliableView_ViewBinding(
      final ProcurementQcDetailActivity.QCUnvaliableView target, View source) {
    this.target = target;

    View view;
    target.icError = Utils.findRequiredViewAsType(source, R.id.ic_error, "field 'icError'", ImageView.class);
    target.icTip = Utils.findRequiredViewAsType(source, R.id.ic_tip, "field 'icTip'", ImageView.class);
    target.itemUnvaliableItemsContainer = Utils.findRequiredViewAsType(source, R.id.unvaliable_items_container, "field 'itemUnvaliableItemsContainer'", LinearLayout.class);
    target.itemCommentText = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.comment_text, "field 'itemCommentText'", TextView.class);
    target.icStockInDone = Utils.findRequiredViewAsType(source, R.id.ic_stock_in_done, "field 'icStockInDone'", ImageView.class);
    target.icReturnDone = Utils.findRequiredViewAsType(source, R.id.ic_return_done, "field 'icReturnDone'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.item_stock_in, "method 'onStockInClick'");
    stockInView = view;
    // DebouncingOnClickListener ignores further clicks on debounced views until the main thread
    // has handled the first one, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStockInClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_return, "method 'onReturnClick'");
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReturnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcurementQcDetailActivity.QCUnvaliableView target = this.target;
    // Throws on a repeated unbind, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icError = null;
    target.icTip = null;
    target.itemUnvaliableItemsContainer = null;
    target.itemCommentText = null;
    target.icStockInDone = null;
    target.icReturnDone = null;

    // The listeners are removed before the references are dropped, so the row views stop holding
    // the anonymous listeners, which capture the target.
    stockInView.setOnClickListener(null);
    stockInView = null;
    returnView.setOnClickListener(null);
    returnView = null;
  }
}
