/*
 * Connects a DevicesDialog to its layout by finding eight views by id and storing them in the
 * dialog's fields. It also attaches click handlers to the two tabs, the search input, the clear
 * button and the OK button, each calling the matching dialog method. unbind reverses both steps,
 * nulling the fields and removing the five listeners.
 */
package com.jaltero.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class DevicesDialog_ViewBinding implements Unbinder {
  private DevicesDialog target;

  /**
   * Each of these fields keeps a clickable view so unbind can remove its listener; the OK button
   * is held only here, since the dialog has no field for it.
   */
  private View view2131297575;
  private View view2131297576;
  private View view2131297326;
  private View view2131296699;
  private View view2131298094;

  @UiThread
  public DevicesDialog_ViewBinding(DevicesDialog target) {
    // Searches the dialog window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DevicesDialog_ViewBinding(final DevicesDialog target, View source) {
    this.target = target;

    View view;
    // The required lookup fails with an error naming the field and method if the layout lacks this
    // id.
    view = Utils.findRequiredView(source, R.id.item_tab1, "field 'mTab1' and method 'onTab1Click'");
    target.mTab1 = view;
    view2131297575 = view;
    // The debouncing listener filters rapid repeated taps, so one tap runs the tab handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTab1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_tab2, "field 'mTab2' and method 'onTab2Click'");
    target.mTab2 = view;
    view2131297576 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTab2Click();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.empty_text, "field 'mEmptyText'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.layout_progress, "field 'mProgress'", ProgressView.class);
    view = Utils.findRequiredView(source, R.id.input, "field 'mInputView' and method 'onInputClick'");
    target.mInputView = view;
    view2131297326 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputClick();
      }
    });
    target.mSearchEdit = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'mSearchEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clear, "field 'mClearView' and method 'onClearClick'");
    target.mClearView = view;
    view2131296699 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
    // The OK button is wired for clicks only and is not stored in the dialog.
    view = Utils.findRequiredView(source, com.jaltero.inventory.R.id.ok_btn, "method 'onOkClick'");
    view2131298094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DevicesDialog target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab1 = null;
    target.mTab2 = null;
    target.mRecyclerView = null;
    target.mEmptyText = null;
    target.mProgress = null;
    target.mInputView = null;
    target.mSearchEdit = null;
    target.mClearView = null;

    // Listeners are detached before the references are dropped, so the views no longer call into
    // the dialog.
    view2131297575.setOnClickListener(null);
    view2131297575 = null;
    view2131297576.setOnClickListener(null);
    view2131297576 = null;
    view2131297326.setOnClickListener(null);
    view2131297326 = null;
    view2131296699.setOnClickListener(null);
    view2131296699 = null;
    view2131298094.setOnClickListener(null);
    view2131298094 = null;
  }
}
