/*
 * Finds the logistics-info screen's views under a root view by resource id and assigns them to the
 * activity's fields. It also routes four click targets to the activity's handlers, and unbind
 * undoes both. Binding must run on the UI thread after the layout exists, because each lookup is
 * required and a missing or wrongly typed view throws with the quoted field description. unbind
 * may run once: it clears the activity's fields, then detaches listeners through the view
 * references this object keeps.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class LogisticInfoActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views. It is non-null from construction until unbind, and its null
   * value is how unbind detects a second call.
   */
  private LogisticInfoActivity target;

  /**
   * Kept so unbind can remove the listener. Each anonymous listener captures the activity passed
   * to the constructor, so a listener left attached keeps the activity reachable from the view.
   */
  private View logisticCompanyTextViewSource;

  private View logisticTimeTextViewSource;

  private View switchBtnView;

  /**
   * The qrcode view has no activity field, so this is the only reference through which its
   * listener can be removed.
   */
  private View qrcodeView;

  @UiThread
  public LogisticInfoActivity_ViewBinding(LogisticInfoActivity target) {
    // Uses the window's decor view as the search root, so every id must be inside the activity's
    // own content, already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogisticInfoActivity_ViewBinding(LogisticInfoActivity target, View source) {
    this.target = target;
    View view;

    target.mLogisticNoEdit = Utils.findRequiredViewAsType(source, R.id.logistic_no_edit, "field 'mLogisticNoEdit'", EditText.class);
    target.mDeliveryNoEdit = Utils.findRequiredViewAsType(source, R.id.delivery_no_edit, "field 'mDeliveryNoEdit'", EditText.class);
    // Fetched as a plain View first so the same instance serves the typed field, the listener and
    // the saved reference. The description names both uses, so a failure says what needed it.
    view = Utils.findRequiredView(source, R.id.logistic_company_text, "field 'mLogisticCompanyText' and method 'onLogisticCompanyClick'");
    target.mLogisticCompanyText = Utils.castView(view, R.id.logistic_company_text, "field 'mLogisticCompanyText'", TextView.class);
    logisticCompanyTextViewSource = view;
    // Debounced, so a click arriving too soon after another debounced click is dropped instead of
    // calling the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLogisticCompanyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.logistic_time_text, "field 'mLogisticTimeText' and method 'onLogisticTimeClick'");
    target.mLogisticTimeText = Utils.castView(view, R.id.logistic_time_text, "field 'mLogisticTimeText'", TextView.class);
    logisticTimeTextViewSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLogisticTimeClick();
      }
    });
    target.mRemarkEdit = Utils.findRequiredViewAsType(source, R.id.logistic_remark_edit, "field 'mRemarkEdit'", TextInputEditText.class);
    // Stored without a type check, so the layout may use any widget class for this id.
    target.mLogisticNameLayout = Utils.findRequiredView(source, R.id.logistic_name_layout, "field 'mLogisticNameLayout'");
    target.mLogisticNameEdit = Utils.findRequiredViewAsType(source, R.id.logistic_name_edit, "field 'mLogisticNameEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sms_switch, "field 'mSwitchBtn' and method 'onSwitchClick'");
    target.mSwitchBtn = Utils.castView(view, R.id.sms_switch, "field 'mSwitchBtn'", Button.class);
    switchBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSwitchClick();
      }
    });
    target.mSmsMessage = Utils.findRequiredViewAsType(source, R.id.sms_message, "field 'mSmsMessage'", TextView.class);
    target.mSmsTips = Utils.findRequiredViewAsType(source, R.id.sms_tips, "field 'mSmsTips'", TextView.class);
    target.mProductsContainer = Utils.findRequiredViewAsType(source, R.id.products_container, "field 'mProductsContainer'", LinearLayout.class);
    // Bound only for its click handler; no activity field receives it.
    view = Utils.findRequiredView(source, R.id.qrcode, "method 'onQrcodeClick'");
    qrcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQrcodeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LogisticInfoActivity target = this.target;
    // A second unbind, or one after a failed bind, throws here instead of clearing views that are
    // already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogisticNoEdit = null;
    target.mDeliveryNoEdit = null;
    target.mLogisticCompanyText = null;
    target.mLogisticTimeText = null;
    target.mRemarkEdit = null;
    target.mLogisticNameLayout = null;
    target.mLogisticNameEdit = null;
    target.mSwitchBtn = null;
    target.mSmsMessage = null;
    target.mSmsTips = null;
    target.mProductsContainer = null;

    // Detaching the listeners releases the captured activity; clearing the field alone would not.
    logisticCompanyTextViewSource.setOnClickListener(null);
    logisticCompanyTextViewSource = null;
    logisticTimeTextViewSource.setOnClickListener(null);
    logisticTimeTextViewSource = null;
    switchBtnView.setOnClickListener(null);
    switchBtnView = null;
    qrcodeView.setOnClickListener(null);
    qrcodeView = null;
  }
}
