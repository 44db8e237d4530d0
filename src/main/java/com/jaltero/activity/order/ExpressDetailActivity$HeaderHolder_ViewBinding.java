/*
 * Fills the name, order and bottom line views of an ExpressDetailActivity.HeaderHolder from the
 * header row, and clears them on unbind. Each id is required, so a header layout without one fails
 * at holder creation.
 */
package com.jaltero.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class ExpressDetailActivity$HeaderHolder_ViewBinding implements Unbinder {
    private ExpressDetailActivity.HeaderHolder target;

    @UiThread
    public ExpressDetailActivity$HeaderHolder_ViewBinding(ExpressDetailActivity.HeaderHolder target, View source) {
        this.target = target;

        target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
        target.itemOrder = Utils.findRequiredViewAsType(source, R.id.item_order, "field 'itemOrder'", TextView.class);
        // bottomLine is bound as a plain View because the adapter only toggles its visibility.
        target.bottomLine = Utils.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ExpressDetailActivity.HeaderHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemName = null;
        target.itemOrder = null;
        target.bottomLine = null;
    }
}
