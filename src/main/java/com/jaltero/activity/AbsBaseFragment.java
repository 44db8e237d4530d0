package com.jaltero.activity;

import android.support.v4.app.Fragment;

import com.jaltero.widgets.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's Java fragments: requests put their subscriptions into mRequestDisposables,
 * which are cancelled when the fragment is destroyed; showProgressDialog / hideProgressDialog block
 * the screen while a request runs.
 */
public abstract class AbsBaseFragment extends Fragment {

    protected CompositeDisposable mRequestDisposables = new CompositeDisposable();

    private LoadingDialog mLoadingDlg;

    protected void showProgressDialog() {
        if (mLoadingDlg == null) {
            mLoadingDlg = new LoadingDialog(getActivity());
        }
        mLoadingDlg.show();
    }

    protected void hideProgressDialog() {
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
            mLoadingDlg = null;
        }
    }

    /** A load has answered: the loading dialog, if one shows, goes. */
    public void stopRefresh() {
        hideProgressDialog();
    }

    @Override
    public void onDestroy() {
        mRequestDisposables.clear();
        hideProgressDialog();
        super.onDestroy();
    }
}
