/*
 * Binds the eight views of a product row into a ProductionBaseInfoFragment.ProductHolder by
 * looking up ids in the source view, and releases them in unbind. The lookups are required, so a
 * missing id or a wrong view class fails during construction with a message naming the field. No
 * click listeners are attached here, so unbind only nulls fields.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ProductionBaseInfoFragment$ProductHolder_ViewBinding implements Unbinder {
    private ProductionBaseInfoFragment.ProductHolder target;

    @UiThread
    public ProductionBaseInfoFragment$ProductHolder_ViewBinding(ProductionBaseInfoFragment.ProductHolder target, View source) {
        this.target = target;

        target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
        target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
        target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
        target.itemQuantity = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'itemQuantity'", TextView.class);
        target.itemQualifiedText = Utils.findRequiredViewAsType(source, R.id.qualified_text, "field 'itemQualifiedText'", TextView.class);
        // The ids here come from three resource classes; unqualified_text and the two multi-unit
        // ids are not from the imported R.
        target.itemUnqualifiedText = Utils.findRequiredViewAsType(source, com.jaltero.inventory.R.id.unqualified_text, "field 'itemUnqualifiedText'", TextView.class);
        target.itemMultiUnitView = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.multi_unit_view, "field 'itemMultiUnitView'");
        target.itemMultiUnitQuantity = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.multi_unit_quantity, "field 'itemMultiUnitQuantity'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProductionBaseInfoFragment.ProductHolder target = this.target;
        // A second unbind throws, since the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemTitle = null;
        target.itemCode = null;
        target.itemAttributes = null;
        target.itemQuantity = null;
        target.itemQualifiedText = null;
        target.itemUnqualifiedText = null;
        target.itemMultiUnitView = null;
        target.itemMultiUnitQuantity = null;
    }
}
