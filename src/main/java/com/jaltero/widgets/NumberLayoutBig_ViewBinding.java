/*
 * Wires NumberLayoutBig to its child views. The constructor looks up each required view by id
 * under the source view, stores it in the widget's fields, and attaches click listeners that call
 * onSubClick and onAddClick. unbind reverses this by nulling the fields and detaching both
 * listeners, and it may run only once. The widget's ButterKnife.bind(this, this) call reaches this
 * class by ButterKnife's naming convention.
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

public class NumberLayoutBig_ViewBinding implements Unbinder {
  private NumberLayoutBig target;

  private View view2131298976;

  private View view2131296354;

  @UiThread
  public NumberLayoutBig_ViewBinding(NumberLayoutBig target) {
    // Uses the widget itself as the root to search, matching bind(this, this).
    this(target, target);
  }

  @UiThread
  public NumberLayoutBig_ViewBinding(final NumberLayoutBig target, View source) {
    this.target = target;

    View view;
    // Throws when the id is absent. The quoted text names the field and method for that error
    // message.
    view = Utils.findRequiredView(source, R.id.sub_number, "field 'mSubView' and method 'onSubClick'");
    target.mSubView = view;
    // Kept so unbind can detach this listener.
    view2131298976 = view;
    // The debouncing listener suppresses rapid repeated clicks, so quick taps do not run
    // onSubClick several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubClick();
      }
    });
    target.mSubViewImage = Utils.findRequiredViewAsType(source, R.id.sub_number_image, "field 'mSubViewImage'", ImageView.class);
    target.mNumberEdit = Utils.findRequiredViewAsType(source, R.id.edit_number, "field 'mNumberEdit'", EditText.class);
    // The plus view is bound only to a method, so no widget field receives it.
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
    NumberLayoutBig target = this.target;
    // A second call throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubView = null;
    target.mSubViewImage = null;
    target.mNumberEdit = null;

    // Detaching the listeners stops later clicks from calling into the unbound widget.
    view2131298976.setOnClickListener(null);
    view2131298976 = null;
    view2131296354.setOnClickListener(null);
    view2131296354 = null;
  }
}
