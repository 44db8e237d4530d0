/*
 * Connects the time, customer and comment text fields of a comment row holder to the row's views
 * by resource id, and clears them on unbind. Binding happens once in the constructor, and a second
 * unbind throws because the target is already gone.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class OrderCommentActivity$CommentHolder_ViewBinding implements Unbinder {
  private OrderCommentActivity.CommentHolder target;

  @UiThread
  public OrderCommentActivity$CommentHolder_ViewBinding(OrderCommentActivity.CommentHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view is not a TextView.
    target.itemTime = Utils.findRequiredViewAsType(source, R.id.item_time, "field 'itemTime'", TextView.class);
    target.itemCustomer = Utils.findRequiredViewAsType(source, R.id.item_customer, "field 'itemCustomer'", TextView.class);
    target.itemComment = Utils.findRequiredViewAsType(source, R.id.item_comment, "field 'itemComment'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderCommentActivity.CommentHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any repeated unbind fail at the check above.
    this.target = null;

    target.itemTime = null;
    target.itemCustomer = null;
    target.itemComment = null;
  }
}
