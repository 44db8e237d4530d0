/*
 * Connects a quality-check detail screen's layout to its activity. The two-argument constructor
 * looks up each required view under a root view and stores it into the activity's fields. It also
 * attaches listeners that forward clicks, and one checkbox change, to the activity's handler
 * methods. The one-argument constructor uses the activity window's decor view as that root. Views
 * that carry listeners are also kept in this object's own fields, so unbind can detach those
 * listeners after clearing the activity's fields; unbind works once, and a second call throws.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.jaltero.widgets.CheckItemIndicator;
import com.jaltero.widgets.ItemDataView;
import com.jaltero.widgets.NumberLayoutBig;

/**
 * Implements ButterKnife's Unbinder, so the activity can keep this object and call unbind when its
 * views go away.
 */
public class ProcurementQcDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind, so a null value marks bindings that were already
   * released.
   */
  private ProcurementQcDetailActivity target;

  private View mProductImageView;

  private View mSwapInputView;

  private View mSelectAllView;

  private View mExpandCollapseView;

  private View mCommentClearView;

  /**
   * This view and the four below it are looked up only to attach a click listener; no activity
   * field receives them, so these references are the only way unbind can reach them.
   */
  private View mScanBtnView;

  private View mImagesView;

  private View mQcStaffView;

  private View mHistoryView;

  private View mBatchView;

  @UiThread
  public ProcurementQcDetailActivity_ViewBinding(ProcurementQcDetailActivity target) {
    // Searching from the decor view lets lookups cover the whole window, so the activity's content
    // view must already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProcurementQcDetailActivity_ViewBinding(final ProcurementQcDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is absent or the view has the
    // wrong type; the quoted description only feeds that message.
    target.mSupplierName = Utils.findRequiredViewAsType(source, R.id.supplier_name, "field 'mSupplierName'", TextView.class);
    target.mPurchaseNumber = Utils.findRequiredViewAsType(source, R.id.purchase_number, "field 'mPurchaseNumber'", TextView.class);
    // These two ids and item_attributes come from the com.jaltero.procedure R class rather than
    // this module's, so the layout must include views carrying that library's ids.
    target.mProductName = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.item_title, "field 'mProductName'", TextView.class);
    target.mProductCode = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.item_code, "field 'mProductCode'", TextView.class);
    // For views that need both a field and a listener, the view is found once, then castView
    // checks its type, so the field and the listener share one instance.
    view = Utils.findRequiredView(source, R.id.item_photo, "field 'mProductImage' and method 'onImageClick'");
    target.mProductImage = Utils.castView(view, R.id.item_photo, "field 'mProductImage'", ImageView.class);
    mProductImageView = view;
    // The anonymous listener captures the final target. DebouncingOnClickListener ignores a second
    // click that arrives before the main thread has handled the first, so a double tap calls
    // onImageClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    target.mProductAttributes = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.item_attributes, "field 'mProductAttributes'", TextView.class);
    target.mProductCommentView = Utils.findRequiredView(source, R.id.item_comment, "field 'mProductCommentView'");
    target.mProductCommentIcon = Utils.findRequiredViewAsType(source, R.id.shop_comment_icon, "field 'mProductCommentIcon'", ImageView.class);
    target.mProductCommentText = Utils.findRequiredViewAsType(source, R.id.item_comment_text, "field 'mProductCommentText'", TextView.class);
    target.mDataView = Utils.findRequiredViewAsType(source, R.id.item_data_view, "field 'mDataView'", ItemDataView.class);
    target.mStockManIcon = Utils.findRequiredViewAsType(source, R.id.ic_stock_man, "field 'mStockManIcon'", ImageView.class);
    target.mStockManText = Utils.findRequiredViewAsType(source, R.id.stock_man_text, "field 'mStockManText'", TextView.class);
    target.mStockTimeText = Utils.findRequiredViewAsType(source, R.id.stock_time, "field 'mStockTimeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.swap_input, "field 'mSwapInputBtn' and method 'onSwapInputClick'");
    target.mSwapInputBtn = Utils.castView(view, R.id.swap_input, "field 'mSwapInputBtn'", ImageButton.class);
    mSwapInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwapInputClick();
      }
    });
    target.mNumber = Utils.findRequiredViewAsType(source, R.id.number_input, "field 'mNumber'", NumberLayoutBig.class);
    target.mScanInputView = Utils.findRequiredView(source, R.id.scan_input, "field 'mScanInputView'");
    target.mScannedNumber = Utils.findRequiredViewAsType(source, R.id.scanned_num, "field 'mScannedNumber'", TextView.class);
    target.mCheckIndicator = Utils.findRequiredViewAsType(source, R.id.check_item_indicator, "field 'mCheckIndicator'", CheckItemIndicator.class);
    // The select-all box is bound through a checked-change listener rather than a click listener.
    view = Utils.findRequiredView(source, R.id.test_select_all, "field 'mSelectAll' and method 'onSelectChanged'");
    target.mSelectAll = Utils.castView(view, R.id.test_select_all, "field 'mSelectAll'", CheckBox.class);
    mSelectAllView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSelectChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.test_expand_collapse, "field 'mExpandCollapseBtn' and method 'onExpandCollapseClick'");
    target.mExpandCollapseBtn = Utils.castView(view, R.id.test_expand_collapse, "field 'mExpandCollapseBtn'", ImageButton.class);
    mExpandCollapseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandCollapseClick();
      }
    });
    target.mQcContainer = Utils.findRequiredViewAsType(source, R.id.test_container, "field 'mQcContainer'", LinearLayout.class);
    target.mCheckItemLayout = Utils.findRequiredView(source, R.id.check_layout, "field 'mCheckItemLayout'");
    target.mCommentIcon = Utils.findRequiredViewAsType(source, R.id.ic_comment_icon, "field 'mCommentIcon'", ImageView.class);
    target.mImageIcon = Utils.findRequiredViewAsType(source, R.id.ic_image_icon, "field 'mImageIcon'", ImageView.class);
    target.mImageNums = Utils.findRequiredViewAsType(source, R.id.image_nums, "field 'mImageNums'", TextView.class);
    target.mTestManIcon = Utils.findRequiredViewAsType(source, R.id.ic_test_man, "field 'mTestManIcon'", ImageView.class);
    target.mTestIcon = Utils.findRequiredViewAsType(source, R.id.ic_test_icon, "field 'mTestIcon'", ImageView.class);
    target.mHistoryIcon = Utils.findRequiredViewAsType(source, R.id.ic_history_icon, "field 'mHistoryIcon'", ImageView.class);
    target.mTestManText = Utils.findRequiredViewAsType(source, R.id.test_man_text, "field 'mTestManText'", TextView.class);
    target.mCommentEdit = Utils.findRequiredViewAsType(source, R.id.comment_edit, "field 'mCommentEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.comment_clear_btn, "field 'mCommentClearBtn' and method 'onCommentClearClick'");
    target.mCommentClearBtn = Utils.castView(view, R.id.comment_clear_btn, "field 'mCommentClearBtn'", ImageButton.class);
    mCommentClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentClearClick();
      }
    });
    target.mBatchTv = Utils.findRequiredViewAsType(source, R.id.batch_tv, "field 'mBatchTv'", TextView.class);
    // Only the handler is named here, so a missing scan_btn still throws, but nothing is cast or
    // stored on the activity.
    view = Utils.findRequiredView(source, R.id.scan_btn, "method 'onScanClick'");
    mScanBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_images, "method 'onImagesClick'");
    mImagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImagesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_test_man, "method 'onQcStaffClick'");
    mQcStaffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQcStaffClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_history, "method 'onHistoryClick'");
    mHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistoryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_batch, "method 'onBatchClick'");
    mBatchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBatchClick();
      }
    });
  }

  /**
   * Each bound field is set back to null and each attached listener removed, so the released views
   * stop referencing the activity through the captured target.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is copied into a local and the field nulled before the clearing starts, so an
    // exception thrown later still leaves the binder marked as unbound.
    ProcurementQcDetailActivity target = this.target;
    // A second call, or a call after a failed one, ends here instead of dereferencing null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field this binder assigned, in constructor order; the five click-only views were
    // never stored on the activity, so they are not cleared here.
    target.mSupplierName = null;
    target.mPurchaseNumber = null;
    target.mProductName = null;
    target.mProductCode = null;
    target.mProductImage = null;
    target.mProductAttributes = null;
    target.mProductCommentView = null;
    target.mProductCommentIcon = null;
    target.mProductCommentText = null;
    target.mDataView = null;
    target.mStockManIcon = null;
    target.mStockManText = null;
    target.mStockTimeText = null;
    target.mSwapInputBtn = null;
    target.mNumber = null;
    target.mScanInputView = null;
    target.mScannedNumber = null;
    target.mCheckIndicator = null;
    target.mSelectAll = null;
    target.mExpandCollapseBtn = null;
    target.mQcContainer = null;
    target.mCheckItemLayout = null;
    target.mCommentIcon = null;
    target.mImageIcon = null;
    target.mImageNums = null;
    target.mTestManIcon = null;
    target.mTestIcon = null;
    target.mHistoryIcon = null;
    target.mTestManText = null;
    target.mCommentEdit = null;
    target.mCommentClearBtn = null;
    target.mBatchTv = null;

    // The view fields are only ever set together in the constructor, so they are non-null on the
    // first unbind after a constructor that completed.
    mProductImageView.setOnClickListener(null);
    mProductImageView = null;
    mSwapInputView.setOnClickListener(null);
    mSwapInputView = null;
    ((CompoundButton) mSelectAllView).setOnCheckedChangeListener(null);
    mSelectAllView = null;
    mExpandCollapseView.setOnClickListener(null);
    mExpandCollapseView = null;
    mCommentClearView.setOnClickListener(null);
    mCommentClearView = null;
    mScanBtnView.setOnClickListener(null);
    mScanBtnView = null;
    mImagesView.setOnClickListener(null);
    mImagesView = null;
    mQcStaffView.setOnClickListener(null);
    mQcStaffView = null;
    mHistoryView.setOnClickListener(null);
    mHistoryView = null;
    // The batch row is released last, in the same order as its binding in the constructor.
    mBatchView.setOnClickListener(null);
    mBatchView = null;
  }
}
