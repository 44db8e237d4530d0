/*
 * Looks up each header-row view of a ProductionBaseInfoFragment.HeaderHolder in the source view
 * and stores it in the holder's fields. It also attaches debounced click listeners that call the
 * holder's onCommentClick and onImagesClick. The constructor does all the binding at once on the
 * UI thread, and unbind reverses it by nulling every field and detaching both listeners. The two
 * listener views are also kept in this object's own fields, so unbind can still reach them after
 * the holder's references are cleared.
 */
package com.jaltero.activity.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class ProductionBaseInfoFragment$HeaderHolder_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value is how a second unbind call is detected.
     */
    private ProductionBaseInfoFragment.HeaderHolder target;

    /**
     * Holds the comment row view so unbind can detach its click listener even though
     * target.itemComment has already been nulled by then.
     */
    private View view2131297390;

    private View view2131297417;

    @UiThread
    public ProductionBaseInfoFragment$HeaderHolder_ViewBinding(final ProductionBaseInfoFragment.HeaderHolder target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws with a message naming the quoted field if the id is missing
        // or the view has the wrong class, so layout mismatches surface at bind time instead of as
        // later null dereferences.
        target.icStaff = Utils.findRequiredViewAsType(source, R.id.ic_staff, "field 'icStaff'", ImageView.class);
        target.staffName = Utils.findRequiredViewAsType(source, R.id.staff_name, "field 'staffName'", TextView.class);
        target.staffLayout = Utils.findRequiredView(source, R.id.staff_layout, "field 'staffLayout'");
        target.icTime = Utils.findRequiredViewAsType(source, R.id.ic_time, "field 'icTime'", ImageView.class);
        target.itemEndDate = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'itemEndDate'", TextView.class);
        target.itemState = Utils.findRequiredViewAsType(source, R.id.state_text, "field 'itemState'", TextView.class);
        target.icLabel = Utils.findRequiredViewAsType(source, R.id.ic_label, "field 'icLabel'", ImageView.class);
        target.icComment = Utils.findRequiredViewAsType(source, R.id.ic_comment, "field 'icComment'", ImageView.class);
        // This id and the tags_flow id come from a different resource class than the other header
        // ids.
        target.icImage = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.ic_image, "field 'icImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.item_comment, "field 'itemComment' and method 'onCommentClick'");
        target.itemComment = view;
        view2131297390 = view;
        // The debouncing listener drops further clicks until the main thread re-enables it, so a
        // fast double tap calls onCommentClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommentClick();
            }
        });
        target.itemCommentText = Utils.findRequiredViewAsType(source, R.id.item_comment_text, "field 'itemCommentText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.item_images, "field 'itemImages' and method 'onImagesClick'");
        target.itemImages = view;
        view2131297417 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImagesClick();
            }
        });
        target.itemImageCount = Utils.findRequiredViewAsType(source, R.id.item_image_count, "field 'itemImageCount'", TextView.class);
        target.itemTagLayout = Utils.findRequiredView(source, R.id.tag_layout, "field 'itemTagLayout'");
        target.itemTagsFlow = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.tags_flow, "field 'itemTagsFlow'", TagFlowLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProductionBaseInfoFragment.HeaderHolder target = this.target;
        // A second unbind call throws here because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icStaff = null;
        target.staffName = null;
        target.staffLayout = null;
        target.icTime = null;
        target.itemEndDate = null;
        target.itemState = null;
        target.icLabel = null;
        target.icComment = null;
        target.icImage = null;
        target.itemComment = null;
        target.itemCommentText = null;
        target.itemImages = null;
        target.itemImageCount = null;
        target.itemTagLayout = null;
        target.itemTagsFlow = null;

        // Removing the listeners drops the anonymous classes' references to the holder, which they
        // captured as target.
        view2131297390.setOnClickListener(null);
        view2131297390 = null;
        view2131297417.setOnClickListener(null);
        view2131297417 = null;
    }
}
