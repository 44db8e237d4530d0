/*
 * Connects each view field of an audit row holder to its view in the row layout by resource id,
 * and clears those fields again on unbind. The constructor fills every field once. unbind may run
 * only once after that, because a second call finds no target and throws.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderAuditListActivity$AuditHolder_ViewBinding implements Unbinder {
  private OrderAuditListActivity.AuditHolder target;

  @UiThread
  public OrderAuditListActivity$AuditHolder_ViewBinding(OrderAuditListActivity.AuditHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row or the view has another type,
    // and the quoted string names the field in that error.
    target.auditImageN = Utils.findRequiredViewAsType(source, R.id.audit_image_n, "field 'auditImageN'", ImageView.class);
    target.auditImageS = Utils.findRequiredViewAsType(source, R.id.audit_image_s, "field 'auditImageS'", ImageView.class);
    target.auditTime = Utils.findRequiredViewAsType(source, R.id.audit_time, "field 'auditTime'", TextView.class);
    target.auditTitle = Utils.findRequiredViewAsType(source, R.id.audit_title, "field 'auditTitle'", TextView.class);
    // line1 and tvStatus are held as plain View, so only their presence is checked and no cast is
    // made.
    target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
    target.tvStatus = Utils.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAuditListActivity.AuditHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind stops at the check above.
    this.target = null;

    target.auditImageN = null;
    target.auditImageS = null;
    target.auditTime = null;
    target.auditTitle = null;
    target.line1 = null;
    target.tvStatus = null;
  }
}
