/*
 * Connects the two add-device buttons of AddDeviceActivity to its click methods and detaches them
 * again. There are only method bindings and no field bindings, so this class keeps its own
 * references to the two views in order to clear their listeners on unbind.
 */
package com.jaltero.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class AddDeviceActivity_ViewBinding implements Unbinder {
  private AddDeviceActivity target;

  private View btScannerDeviceView;
  private View btPrinterDeviceView;

  @UiThread
  public AddDeviceActivity_ViewBinding(AddDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_scanner_device, "method 'onBtScannerDeviceClick'");
    btScannerDeviceView = view;
    // Clicks pass through ButterKnife's debouncing listener, which calls the activity method from
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtScannerDeviceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_printer_device, "method 'onBtPrinterDeviceClick'");
    btPrinterDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtPrinterDeviceClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // No activity fields are cleared here, so target is only checked and nulled; after that, just
    // the two listeners are removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btScannerDeviceView.setOnClickListener(null);
    btScannerDeviceView = null;
    btPrinterDeviceView.setOnClickListener(null);
    btPrinterDeviceView = null;
  }
}
