/*
 * Fills ModifyPwdActivity's six image and text fields from a layout and routes taps on the confirm
 * view to onConfirmClick; unbind reverses both. Every view must be present and of the declared
 * type, since each lookup throws otherwise. unbind may run only once per binding.
 */
package com.jaltero.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class ModifyPwdActivity_ViewBinding implements Unbinder {
    private ModifyPwdActivity target;

    private View view2131296738;

    @UiThread
    public ModifyPwdActivity_ViewBinding(ModifyPwdActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ModifyPwdActivity_ViewBinding(final ModifyPwdActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType also casts, so a view with the right id but the wrong class fails
        // here rather than at first use.
        target.mOldPwdImg = Utils.findRequiredViewAsType(source, R.id.old_pwd_img, "field 'mOldPwdImg'", ImageView.class);
        target.mNewPwdImg = Utils.findRequiredViewAsType(source, R.id.new_pwd_img, "field 'mNewPwdImg'", ImageView.class);
        target.mNewPwdAgainImg = Utils.findRequiredViewAsType(source, R.id.new_pwd_again_img, "field 'mNewPwdAgainImg'", ImageView.class);
        target.mOldPwdEdit = Utils.findRequiredViewAsType(source, R.id.old_pwd_et, "field 'mOldPwdEdit'", EditText.class);
        target.mNewPwdEdit = Utils.findRequiredViewAsType(source, R.id.new_pwd_et, "field 'mNewPwdEdit'", EditText.class);
        target.mNewPwdAgainEdit = Utils.findRequiredViewAsType(source, R.id.new_pwd_again_et, "field 'mNewPwdAgainEdit'", EditText.class);
        // The confirm id comes from another module's R class, yet it is looked up in the same
        // source view as the fields above.
        view = Utils.findRequiredView(source, com.jaltero.procedure.R.id.confirm, "method 'onConfirmClick'");
        view2131296738 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConfirmClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Copying to a local lets the still-bound activity's fields be nulled after this.target is
        // cleared.
        ModifyPwdActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // With the fields nulled, any later use of them raises a NullPointerException instead of
        // touching a detached view.
        target.mOldPwdImg = null;
        target.mNewPwdImg = null;
        target.mNewPwdAgainImg = null;
        target.mOldPwdEdit = null;
        target.mNewPwdEdit = null;
        target.mNewPwdAgainEdit = null;

        // Clearing the listener drops the confirm view's reference to the activity through the
        // anonymous listener.
        view2131296738.setOnClickListener(null);
        view2131296738 = null;
    }
}
