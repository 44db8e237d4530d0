/*
 * Connects the disconnect and ignore buttons of a DeviceDetailActivity layout to its
 * onDisconnectClick and onIgnoreClick handlers, keeping the found views so unbind can detach their
 * listeners. The one-argument constructor searches the window's decor view. The two-argument one
 * searches any given root, which is what ButterKnife.bind(this, view) in the activity uses.
 */
package com.jaltero.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class DeviceDetailActivity_ViewBinding implements Unbinder {
    private DeviceDetailActivity target;

    private View view2131296884;
    private View view2131297250;

    @UiThread
    public DeviceDetailActivity_ViewBinding(DeviceDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceDetailActivity_ViewBinding(final DeviceDetailActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent, so the layout must hold both buttons; the
        // string only names the handler in that error.
        view = Utils.findRequiredView(source, R.id.disconnect_btn, "method 'onDisconnectClick'");
        view2131296884 = view;
        // The debouncing listener ignores a repeat tap that arrives before the first is handled,
        // which keeps a double tap from stacking two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDisconnectClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ignore_btn, "method 'onIgnoreClick'");
        view2131297250 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIgnoreClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // A second unbind throws rather than passing silently, since the view fields below are
        // already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Removing each listener drops the reference its anonymous class holds to the activity.
        view2131296884.setOnClickListener(null);
        view2131296884 = null;
        view2131297250.setOnClickListener(null);
        view2131297250 = null;
    }
}
