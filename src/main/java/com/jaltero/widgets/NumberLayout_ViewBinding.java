/*
 * Connects NumberLayout to the children of its inflated layout. The constructor resolves the minus
 * view, its image and the number field by id into the widget's fields. It also hooks the minus and
 * plus views to onSubClick and onAddClick through debouncing click listeners. unbind clears the
 * three fields and removes both listeners, and calling it a second time is an error.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class NumberLayout_ViewBinding implements Unbinder {
  private NumberLayout target;

  private View view2131298976;

  private View view2131296354;

  @UiThread
  public NumberLayout_ViewBinding(NumberLayout target) {
    // Searches within the widget itself, which is where init inflated the layout.
    this(target, target);
  }

  @UiThread
  public NumberLayout_ViewBinding(final NumberLayout target, View source) {
    this.target = target;

    View view;
    // A missing view throws, and the quoted description goes into that exception's message.
    view = Utils.findRequiredView(source, R.id.sub_number, "field 'mSubBtn' and method 'onSubClick'");
    target.mSubBtn = view;
    // Remembered only so unbind can remove the listener.
    view2131298976 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubClick();
      }
    });
    target.mSubNumberImage = Utils.findRequiredViewAsType(source, R.id.sub_number_image, "field 'mSubNumberImage'", ImageView.class);
    target.mNumberEdit = Utils.findRequiredViewAsType(source, R.id.edit_number, "field 'mNumberEdit'", EditText.class);
    // Plus has no field in the widget, so only its listener is set up.
    view = Utils.findRequiredView(source, R.id.add_number, "method 'onAddClick'");
    view2131296354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NumberLayout target = this.target;
    // Guards against a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubBtn = null;
    target.mSubNumberImage = null;
    target.mNumberEdit = null;

    // The listeners are removed before the references are dropped, so the views no longer call the
    // widget.
    view2131298976.setOnClickListener(null);
    view2131298976 = null;
    view2131296354.setOnClickListener(null);
    view2131296354 = null;
  }
}
