/*
 * Fills the title, the time and the two marker layouts of an ExpressDetailActivity.DetailHolder
 * from its row view, and clears them on unbind. Every lookup is required, so a row layout without
 * any of these ids fails when the holder is created.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ExpressDetailActivity$DetailHolder_ViewBinding implements Unbinder {
    private ExpressDetailActivity.DetailHolder target;

    @UiThread
    public ExpressDetailActivity$DetailHolder_ViewBinding(ExpressDetailActivity.DetailHolder target, View source) {
        this.target = target;

        target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
        target.itemTime = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_time, "field 'itemTime'", TextView.class);
        target.itemActLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.act_layout, "field 'itemActLayout'");
        target.itemDeactLayout = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.deact_layout, "field 'itemDeactLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ExpressDetailActivity.DetailHolder target = this.target;
        // The stored target doubles as the bound flag: null means unbind already ran, so a second
        // call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemTitle = null;
        target.itemTime = null;
        target.itemActLayout = null;
        target.itemDeactLayout = null;
    }
}
