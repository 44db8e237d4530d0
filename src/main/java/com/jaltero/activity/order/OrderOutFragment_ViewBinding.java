/*
 * Copies views from an order-out fragment's layout onto the fragment's fields and wires two input
 * handlers, then undoes both in unbind. The constructor looks up each id under the given root,
 * stores the view on the target, and forwards checkbox state changes and button clicks to the
 * target's handler methods. The two views that carry listeners are also kept in this object's own
 * fields so unbind can detach those listeners after the target's fields are nulled. unbind works
 * once per instance; a second call throws.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;
import com.jaltero.widgets.ProgressView;

public class OrderOutFragment_ViewBinding implements Unbinder {
  private OrderOutFragment target;

  /**
   * The checkbox view, kept only so unbind can remove its checked-change listener.
   */
  private View view2131296850;

  /**
   * The delivery button view, kept only so unbind can remove its click listener.
   */
  private View view2131296849;

  @UiThread
  public OrderOutFragment_ViewBinding(final OrderOutFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if its id is absent under source, so the
    // layout must contain every id bound here.
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgress'", ProgressView.class);
    target.mPendingDeliveryLayout = Utils.findRequiredView(source, R.id.layout_pending_delivery, "field 'mPendingDeliveryLayout'");
    target.mDeliveryLayout = Utils.findRequiredView(source, R.id.layout_delivery, "field 'mDeliveryLayout'");
    // The abandon layout and container bind to the expand ids, so any rename must keep that
    // pairing.
    target.mAbandonLayout = Utils.findRequiredView(source, R.id.layout_expand, "field 'mAbandonLayout'");
    target.mPendingDeliveryItemContainer = Utils.findRequiredViewAsType(source, R.id.container_pending_delivery, "field 'mPendingDeliveryItemContainer'", LinearLayout.class);
    target.mDeliveryItemContainer = Utils.findRequiredViewAsType(source, R.id.container_delivery, "field 'mDeliveryItemContainer'", LinearLayout.class);
    target.mAbandonItemContainer = Utils.findRequiredViewAsType(source, R.id.container_expand_items, "field 'mAbandonItemContainer'", LinearLayout.class);
    target.mCompanyText = Utils.findRequiredViewAsType(source, R.id.text_company, "field 'mCompanyText'", TextView.class);
    target.mAddressText = Utils.findRequiredViewAsType(source, R.id.text_address, "field 'mAddressText'", TextView.class);
    target.mContactText = Utils.findRequiredViewAsType(source, R.id.text_contact, "field 'mContactText'", TextView.class);
    // The view is looked up once, then cast to CheckBox for the field and to CompoundButton for
    // the listener; the cast throws if the view is some other type.
    view = Utils.findRequiredView(source, R.id.checkbox_delivery, "field 'mDeliveryCheckBox' and method 'onCheckChanged'");
    target.mDeliveryCheckBox = Utils.castView(view, R.id.checkbox_delivery, "field 'mDeliveryCheckBox'", CheckBox.class);
    view2131296850 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is passed on; the button argument is dropped.
        target.onCheckChanged(p1);
      }
    });
    target.mDeliveryView = Utils.findRequiredView(source, R.id.view_order_out_state, "field 'mDeliveryView'");
    view = Utils.findRequiredView(source, R.id.btn_delivery, "method 'onDeliveryClick'");
    view2131296849 = view;
    // The debouncing listener drops rapid repeat taps, so onDeliveryClick does not run twice for a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeliveryClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderOutFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call hits the guard above.
    this.target = null;

    target.mProgress = null;
    target.mPendingDeliveryLayout = null;
    target.mDeliveryLayout = null;
    target.mAbandonLayout = null;
    target.mPendingDeliveryItemContainer = null;
    target.mDeliveryItemContainer = null;
    target.mAbandonItemContainer = null;
    target.mCompanyText = null;
    target.mAddressText = null;
    target.mContactText = null;
    target.mDeliveryCheckBox = null;
    target.mDeliveryView = null;

    ((CompoundButton) view2131296850).setOnCheckedChangeListener(null);
    view2131296850 = null;
    view2131296849.setOnClickListener(null);
    view2131296849 = null;
  }
}
