/*
 * Shows an alert dialog where the user types a batch number, and enables its OK button only after
 * the server reports that the number is not yet in use. showDialog builds a BatchEditDialogView,
 * shows the dialog and then registers a check listener on the view. Each text change sends the
 * text to RestAPI.checkBatch and reports the outcome through that listener, which switches the OK
 * button on or off. Pressing OK reads and clears the field through getEditText and hands the text
 * to the caller's OnEditListener.
 */
package com.jaltero.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.ncui.R;
import com.jaltero.util.ToastUtil;

public class BatchEditDialog {
    /**
     * okListener may be null, in which case OK only closes the dialog.
     */
    public static void showDialog(Context context, OnEditListener okListener){
        BatchEditDialogView dlgView = new BatchEditDialogView(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setView(dlgView)
            .setTitle("自定义批次")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(okListener !=null){
                        okListener.onEdit(dlgView.getEditText());
                    }
                }
            })
            .setNegativeButton("取消",null)
            .show();


        // The button is fetched only after show(), because AlertDialog creates its buttons when it
        // is shown. The original text colour is kept so it can be restored when a check passes.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        int oriColor = button.getCurrentTextColor();
        // OK starts greyed out and disabled, so an empty or unchecked number cannot be submitted.
        button.setTextColor(ContextCompat.getColor(context,R.color.secondary_text));
        button.setEnabled(false);

        // From here on every text change drives the button: true enables it and restores the saved
        // colour, false greys it out and disables it.
        dlgView.checkBatch(new BatchEditDialogView.OnCheckResultListener() {
            @Override
            public void onCheckResult(boolean result) {
                if(result){
                    button.setEnabled(true);
                    button.setTextColor(oriColor);
                }else{
                    button.setTextColor(ContextCompat.getColor(context,R.color.secondary_text));
                    button.setEnabled(false);
                }
            }
        });
    }

    /**
     * Content view of the dialog: an EditText whose every edit triggers a server-side duplicate
     * check, with the outcome reported to a single OnCheckResultListener.
     */
    public static class BatchEditDialogView extends FrameLayout{
        @BindView(R.id.edit_text)
        EditText mEditText;

        public BatchEditDialogView(@NonNull Context context) {
            super(context);
            LayoutInflater.from(context).inflate(com.jaltero.newcorepro.R.layout.dialog_edit_batch,this);
            // Binds mEditText from the inflated layout; this must run before the watcher is
            // attached below.
            ButterKnife.bind(this,this);

            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For non-empty text the button is disabled at once, so it stays off while the
                    // request is in flight and after a failure.
                    if(mEditText.getText().length() > 0){
                        showProgress();
                        if(mListener != null){
                            mListener.onCheckResult(false);
                        }
                        String number = mEditText.getText().toString();
                        // A true response means the number already exists, so the field shows an
                        // error and the button stays disabled. A false response enables the
                        // button.
                        RestAPI.getInstance(getContext()).checkBatch(mEditText.getText().toString(),
                            new OnApiResponse<Boolean>() {
                                @Override
                                public void success(Boolean result) {
                                    hideProgress();
                                    // Ignore results for text that has since changed
                                    if(number.equals(mEditText.getText().toString())){
                                        if(result){
                                            String batchTip;
                                            // The wording of the error depends on whether the
                                            // signed-in user's tenant ID equals one fixed value.
                                            String tenantID = AuthUserHelper.getAuthUser(getContext()).getTenantID();
                                            if(tenantID.equals("20c21378-8c6a-464e-a460-fb70c63a02a5")){
                                                batchTip = "该库存卷号已存在";
                                            }else{
                                                batchTip = "该库存批次号已存在";
                                            }
                                            mEditText.setError(batchTip);
                                        }else{
                                            if(mListener != null){
                                                mListener.onCheckResult(true);
                                            }
                                        }
                                    }

                                }

                                @Override
                                public void failed(int code, String message) {
                                    // A failed request only shows the server message. The button
                                    // stays disabled until a later edit passes the check.
                                    hideProgress();
                                    ToastUtil.show(getContext(),message);
                                }
                            });
                    }else{
                        // A cleared field disables the button without contacting the server.
                        if(mListener !=null){
                            mListener.onCheckResult(false);
                        }
                    }
                }
            });
        }

        /**
         * Hooks around each check request. They do nothing here, and subclasses can override them.
         */
        protected void showProgress(){

        }

        protected void hideProgress(){

        }

        private OnCheckResultListener mListener;
        /**
         * Stores the only listener, and a later call replaces it. Edits made before this call are
         * still checked, but their results reach no one.
         */
        public void checkBatch(OnCheckResultListener listener){
            mListener = listener;
        }
        /**
         * Returns the typed text and clears the field. Clearing fires the watcher with empty text,
         * which disables the OK button again.
         */
        public String getEditText(){
            String result = mEditText.getText().toString();
            mEditText.setText("");
            return result;
        }

        /**
         * Lets a caller put its own error on the field, in the same way the duplicate check does.
         */
        public void setError(String text){
            mEditText.setError(text);
        }

        public interface OnCheckResultListener{
            void onCheckResult(boolean result);
        }
    }




    public interface OnEditListener{
        void onEdit(String result);
    }
}
