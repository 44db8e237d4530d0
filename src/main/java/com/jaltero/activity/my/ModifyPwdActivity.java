/*
 * Lets the signed-in user change their password. Three text fields are checked locally, then the
 * old and new values go to the modifyPwd API call on the io-to-main schedulers. A progress dialog
 * spans the request. Success shows a toast and finishes, while failure shows the server message
 * and leaves the form for another try. Each subscription is kept in mRequestDisposables, which
 * onDestroy clears so no callback runs against a destroyed activity.
 */
package com.jaltero.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.ncbase.network.ResponseObserver;
import com.jaltero.ncbase.network.RxSchedulers;
import com.jaltero.newcorepro.R;
import com.jaltero.util.AppUtil;
import com.jaltero.util.ToastUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ModifyPwdActivity extends BaseViewActivity {

    @BindView(R.id.old_pwd_img)
    ImageView mOldPwdImg;
    @BindView(R.id.new_pwd_img)
    ImageView mNewPwdImg;
    @BindView(R.id.new_pwd_again_img)
    ImageView mNewPwdAgainImg;
    @BindView(R.id.old_pwd_et)
    EditText mOldPwdEdit;
    @BindView(R.id.new_pwd_et)
    EditText mNewPwdEdit;
    @BindView(R.id.new_pwd_again_et)
    EditText mNewPwdAgainEdit;

    /**
     * Holds every in-flight request; a second confirm before the first answers adds another entry
     * rather than replacing it.
     */
    private CompositeDisposable mRequestDisposables = new CompositeDisposable();

    @OnClick(com.jaltero.procedure.R.id.confirm)
    void onConfirmClick() {
        if (checkInput()) {
            // Shown only after the local checks pass and hidden in both result callbacks, so each
            // finished request leaves the dialog gone.
            showProgressDialog();
            // Only the old and new values are sent; the repeat field serves solely the match check
            // in checkInput.
            ApiManager.INSTANCE.getApiService(this)
                    .modifyPwd(mOldPwdEdit.getText().toString(), mNewPwdEdit.getText().toString())
                    .compose(RxSchedulers.INSTANCE.io_main())
                    .subscribe(new ResponseObserver() {
                        @Override
                        public void onSubscribe(@NonNull Disposable disposable) {
                            // Adding in onSubscribe tracks the request from its start, so
                            // onDestroy can cancel it at any point.
                            mRequestDisposables.add(disposable);
                        }

                        @Override
                        protected void onSuccess(Object data) {
                            hideProgressDialog();
                            Toast.makeText(ModifyPwdActivity.this, R.string.modify_password_success, Toast.LENGTH_SHORT).show();
                            ModifyPwdActivity.this.finish();
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            hideProgressDialog();
                            // msg is shown as given and the code is not used.
                            ToastUtil.show(ModifyPwdActivity.this, msg);
                        }
                    });
        }
    }

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_modify_pwd, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("修改密码");
        // These calls rely on super.onCreate having already bound the views through onAppendView,
        // the only place the fields are assigned.
        AppUtil.setImageViewTint(this, mOldPwdImg, R.mipmap.ic_lock_outline_white_24dp, com.jaltero.procedure.R.color.icon_grey);
        AppUtil.setImageViewTint(this, mNewPwdImg, R.mipmap.ic_lock_white_24dp, com.jaltero.procedure.R.color.icon_grey);
        AppUtil.setImageViewTint(this, mNewPwdAgainImg, R.mipmap.ic_lock_white_24dp, com.jaltero.procedure.R.color.icon_grey);
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy stops pending callbacks from calling hideProgressDialog
        // or finish on a destroyed activity; clear, unlike dispose, leaves the container usable.
        mRequestDisposables.clear();

        super.onDestroy();
    }

    /**
     * Checks run in order and stop at the first failure with one toast: empty old, empty new, then
     * mismatch. isEmpty lets a password of only spaces through. Example: new "abc" with repeat
     * "abd" passes the first two checks and fails the third.
     */
    private boolean checkInput() {
        String oldPwd = mOldPwdEdit.getText().toString();
        String newPwd = mNewPwdEdit.getText().toString();
        String newPwdAgain = mNewPwdAgainEdit.getText().toString();

        if (oldPwd.isEmpty()) {
            ToastUtil.show(this, getString(R.string.old_pwd_toast));
            return false;
        }

        if (newPwd.isEmpty()) {
            ToastUtil.show(this, getString(R.string.new_pwd_toast));
            return false;
        }

        if (!newPwd.equals(newPwdAgain)) {
            ToastUtil.show(this, getString(R.string.new_pwd_again_toast));
            return false;
        }

        return true;
    }
}
