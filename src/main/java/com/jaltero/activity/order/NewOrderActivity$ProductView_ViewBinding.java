/*
 * Looks up every view that a product row (NewOrderActivity.ProductView) uses and assigns them to
 * the row's fields. It also routes five clickable views to the row's handlers for delivery date,
 * customer-requested date, delete, modify and copy. The constructor does all lookups in one pass
 * and throws on the first missing or mistyped view. unbind() nulls the fields and detaches the
 * five listeners, and it refuses a second call. The two date rows are both fields and click
 * targets. The delete, modify and copy buttons are held only by this binding.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.ncui.R;
import com.jaltero.widgets.NumberLayout;

public class NewOrderActivity$ProductView_ViewBinding implements Unbinder {
  private NewOrderActivity.ProductView target;

  /**
   * Each of these five fields holds one click target, so that unbind() can detach that target's
   * listener.
   */
  private View view2131297402;
  private View view2131297434;
  private View view2131296837;
  private View view2131296936;
  private View view2131296758;

  /**
   * This form is used when the row view is both the target and the search root, as when
   * ProductView binds itself.
   */
  @UiThread
  public NewOrderActivity$ProductView_ViewBinding(NewOrderActivity.ProductView target) {
    this(target, target);
  }

  @UiThread
  public NewOrderActivity$ProductView_ViewBinding(final NewOrderActivity.ProductView target,
      View source) {
    this.target = target;

    View view;
    target.itemNameText = Utils.findRequiredViewAsType(source, R.id.item_name_text, "field 'itemNameText'", TextView.class);
    target.itemAttributesText = Utils.findRequiredViewAsType(source, R.id.item_attributes_text, "field 'itemAttributesText'", TextView.class);
    target.itemImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'itemImageView'", ImageView.class);
    target.itemPriceLabel = Utils.findRequiredViewAsType(source, R.id.item_price_label, "field 'itemPriceLabel'", TextView.class);
    target.itemCurrencyType1 = Utils.findRequiredViewAsType(source, R.id.currency_type_1, "field 'itemCurrencyType1'", TextView.class);
    target.itemCurrencyType2 = Utils.findRequiredViewAsType(source, R.id.currency_type_2, "field 'itemCurrencyType2'", TextView.class);
    target.itemCurrency1 = Utils.findRequiredViewAsType(source, R.id.item_currency_1, "field 'itemCurrency1'", TextView.class);
    target.itemCurrency2 = Utils.findRequiredViewAsType(source, R.id.item_currency_2, "field 'itemCurrency2'", TextView.class);
    target.itemRate2 = Utils.findRequiredViewAsType(source, R.id.item_rate_2, "field 'itemRate2'", TextView.class);
    // This id is read from a different R class than its neighbours, and the lookup also checks
    // that the view is a NumberLayout.
    target.itemNumberLayout = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.number_layout, "field 'itemNumberLayout'", NumberLayout.class);
    target.itemTotalRatePrice = Utils.findRequiredViewAsType(source, R.id.item_total_rate_price, "field 'itemTotalRatePrice'", TextView.class);
    target.itemCurrencyType = Utils.findRequiredViewAsType(source, R.id.currency_type, "field 'itemCurrencyType'", TextView.class);
    target.itemRemarkEdit = Utils.findRequiredViewAsType(source, R.id.item_remark_edit, "field 'itemRemarkEdit'", EditText.class);
    // The description names both the field and the method because this single view fills
    // itemDeadLine and also receives deadline clicks. The text appears in the exception if the
    // view is missing.
    view = Utils.findRequiredView(source, R.id.item_deadline, "field 'itemDeadLine' and method 'onDeadlineClick'");
    target.itemDeadLine = view;
    view2131297402 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeadlineClick();
      }
    });
    target.deadLineText = Utils.findRequiredViewAsType(source, R.id.deadline_text, "field 'deadLineText'", TextView.class);
    // This view has the same dual role as the deadline row: it is stored as itemNeedDeadlineView
    // and wired to onNeedDeadlineClick.
    view = Utils.findRequiredView(source, R.id.item_need_deadline, "field 'itemNeedDeadlineView' and method 'onNeedDeadlineClick'");
    target.itemNeedDeadlineView = view;
    view2131297434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNeedDeadlineClick();
      }
    });
    target.itemNeedDeadlineText = Utils.findRequiredViewAsType(source, R.id.need_deadline_text, "field 'itemNeedDeadlineText'", TextView.class);
    // The arrow is bound as a plain View, so no type check is applied to it.
    target.itemDeadlineArrow = Utils.findRequiredView(source, R.id.deadline_arrow, "field 'itemDeadlineArrow'");
    // The delete, modify and copy buttons are not stored on the target. Only the view fields below
    // keep them.
    view = Utils.findRequiredView(source, R.id.delete_btn, "method 'onDeleteClick'");
    view2131296837 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.order_modify, "method 'onModifyClick'");
    view2131296936 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModifyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.copy, "method 'onCopyClick'");
    view2131296758 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewOrderActivity.ProductView target = this.target;
    // The first call cleared this.target, so a repeated call throws here before touching any
    // field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemNameText = null;
    target.itemAttributesText = null;
    target.itemImageView = null;
    target.itemPriceLabel = null;
    target.itemCurrencyType1 = null;
    target.itemCurrencyType2 = null;
    target.itemCurrency1 = null;
    target.itemCurrency2 = null;
    target.itemRate2 = null;
    target.itemNumberLayout = null;
    target.itemTotalRatePrice = null;
    target.itemCurrencyType = null;
    target.itemRemarkEdit = null;
    target.itemDeadLine = null;
    target.deadLineText = null;
    target.itemNeedDeadlineView = null;
    target.itemNeedDeadlineText = null;
    target.itemDeadlineArrow = null;

    // The anonymous listeners capture target. Removing them stops the clickable views from keeping
    // the row reachable after unbind.
    view2131297402.setOnClickListener(null);
    view2131297402 = null;
    view2131297434.setOnClickListener(null);
    view2131297434 = null;
    view2131296837.setOnClickListener(null);
    view2131296837 = null;
    view2131296936.setOnClickListener(null);
    view2131296936 = null;
    view2131296758.setOnClickListener(null);
    view2131296758 = null;
  }
}
