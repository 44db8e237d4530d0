/*
 * Connects PrintPreviewActivity to its layout. It looks up each required view in the source view,
 * assigns the activity's fields, and attaches debounced click listeners that call the three
 * @OnClick methods. Unbinding nulls those fields and detaches the listeners, so it can run only
 * once.
 */
package com.jaltero.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.jaltero.widgets.NumberLayout;

public class PrintPreviewActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields; null after unbind.
   */
  private PrintPreviewActivity target;

  /**
   * These views are kept only so unbind can remove their click listeners.
   */
  private View bigPreviewView;
  private View smallPreviewView;
  private View printOtherView;

  @UiThread
  public PrintPreviewActivity_ViewBinding(PrintPreviewActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrintPreviewActivity_ViewBinding(final PrintPreviewActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.big_preview, "field 'mBigPreview' and method 'onBigPreviewClick'");
    target.mBigPreview = view;
    bigPreviewView = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a double tap does not start two
    // reconfiguration threads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBigPreviewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.small_preview, "field 'mSmallPreview' and method 'onSmallPreviewClick'");
    target.mSmallPreview = view;
    smallPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSmallPreviewClick();
      }
    });
    // findRequiredViewAsType throws if the id is missing or the view has a different type, with
    // the field name in the message.
    target.mBigCorner = Utils.findRequiredViewAsType(source, R.id.big_corner, "field 'mBigCorner'", ImageView.class);
    target.mSmallCorner = Utils.findRequiredViewAsType(source, R.id.small_corner, "field 'mSmallCorner'", ImageView.class);
    target.mNumberLayout = Utils.findRequiredViewAsType(source, R.id.number_layout, "field 'mNumberLayout'", NumberLayout.class);
    // This button has no field; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.print_other_btn, "method 'onPrintOtherClick'");
    printOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintOtherClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PrintPreviewActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBigPreview = null;
    target.mSmallPreview = null;
    target.mBigCorner = null;
    target.mSmallCorner = null;
    target.mNumberLayout = null;

    // Removing listeners drops their references to the activity, so a click after unbind cannot
    // reach it.
    bigPreviewView.setOnClickListener(null);
    bigPreviewView = null;
    smallPreviewView.setOnClickListener(null);
    smallPreviewView = null;
    printOtherView.setOnClickListener(null);
    printOtherView = null;
  }
}
