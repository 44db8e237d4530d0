/*
 * Generated ButterKnife binding that routes debounced clicks on ShareDialog's WeChat, SMS, email
 * and copy items to its four handler methods, and unbind detaches all four listeners. The dialog
 * binds itself, so the one-argument constructor searches the window's decor view.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class ShareDialog_ViewBinding implements Unbinder {
  private ShareDialog target;

  private View view2131297601;

  private View view2131297568;

  private View view2131297407;

  private View view2131297427;

  @UiThread
  public ShareDialog_ViewBinding(ShareDialog target) {
    // The decor view holds the content from setContentView, which must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareDialog_ViewBinding(final ShareDialog target, View source) {
    this.target = target;

    View view;
    // Each item must exist in the layout or findRequiredView throws; the email item is still bound
    // when hidden, since GONE keeps it in the view tree.
    view = Utils.findRequiredView(source, R.id.item_weixin, "method 'onWeixinClick'");
    view2131297601 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeixinClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_sms, "method 'onSMSClick'");
    view2131297568 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSMSClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_email, "method 'onEmailClick'");
    view2131297407 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_linked, "method 'onLinkedClick'");
    view2131297427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLinkedClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The dialog has no bound fields to clear, only the click listeners, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131297601.setOnClickListener(null);
    view2131297601 = null;
    view2131297568.setOnClickListener(null);
    view2131297568 = null;
    view2131297407.setOnClickListener(null);
    view2131297407 = null;
    view2131297427.setOnClickListener(null);
    view2131297427 = null;
  }
}
