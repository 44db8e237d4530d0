/*
 * Frameless confirmation dialog with confirm and cancel views. Cancel or a tap outside only closes
 * it, while confirm closes it and then calls the listener set through setConfirmListener.
 */
package com.jaltero.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.procedure.R;

public class ClearMessageDialog extends Dialog {
    @BindView(R.id.confirm)
    View mConfirm;
    @BindView(R.id.cancel)
    View mCancel;

    public ClearMessageDialog(Context context) {
        super(context, com.minovia.materials.R.style.dialog_no_frame);
        setContentView(com.jaltero.newcorepro.R.layout.dialog_clear_message);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);

    }

    @OnClick(R.id.cancel)
    void onCancelClick(){
        dismiss();
    }

    @OnClick(R.id.confirm)
    void onConfirmClick(){
        // The dialog is dismissed before the listener runs, and the listener receives 0 as its
        // which argument.
        dismiss();
        if(mConfirmListener != null){
            mConfirmListener.onClick(this,0);
        }
    }
    private DialogInterface.OnClickListener mConfirmListener;
    public ClearMessageDialog setConfirmListener(DialogInterface.OnClickListener listener){
        mConfirmListener = listener;
        return this;
    }
}
