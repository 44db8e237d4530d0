package com.jaltero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.jaltero.helper.ScanGunHelper;
import com.jaltero.ncbase.PDAHelper.CillicoHelper;
import com.jaltero.ncui.activity.BaseActivity;
import com.jaltero.widgets.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the app's Java screens (through BaseViewActivity).
 * 1. mSelfActivity is the activity itself, for inner classes; requests put their subscriptions
 *    into mRequestDisposables, which are cancelled when the screen is destroyed.
 * 2. showProgressDialog / hideProgressDialog block the screen while a request runs.
 * 3. A code read by a scan gun (typed keys ending with Enter) or by a PDA's scanner (its scan
 *    broadcast) while the screen is in front arrives in onDecodeResult(String).
 * 4. Menu item taps arrive in doOptionItemSelect.
 */
public abstract class AbsBaseActivity extends BaseActivity {

    protected Activity mSelfActivity;
    protected CompositeDisposable mRequestDisposables = new CompositeDisposable();

    private LoadingDialog mLoadingDlg;
    private ScanGunHelper mScanGunHelper = new ScanGunHelper();
    private CillicoHelper mPDAHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelfActivity = this;
        mScanGunHelper.setOnScanSuccessListener(new ScanGunHelper.OnScanSuccessListener() {
            @Override
            public void onScanSuccess(String barcode) {
                if (enableScan()) onDecodeResult(barcode);
            }
        });
        mPDAHelper = new CillicoHelper(this, new CillicoHelper.OnScanResultListener() {
            @Override
            public void onScanResult(@NotNull String content) {
                if (enableScan()) onDecodeResult(content);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPDAHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPDAHelper.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys no view has taken: a scan gun's typing.
        mScanGunHelper.onKeyEvent(event);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Whether codes scanned by a scan gun or a PDA reach onDecodeResult on this screen.
     */
    protected boolean enableScan() {
        return true;
    }

    /**
     * A code scanned on this screen by a scan gun or a PDA. Does nothing here.
     */
    protected void onDecodeResult(String result) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        doOptionItemSelect(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tapped menu item. Does nothing here.
     */
    protected void doOptionItemSelect(MenuItem item) {
    }

    /**
     * Shows the loading dialog; the back key closes it, a touch outside does not.
     */
    protected void showProgressDialog() {
        if (mLoadingDlg == null) {
            mLoadingDlg = new LoadingDialog(this);
        }
        if (!isFinishing()) {
            mLoadingDlg.show();
        }
    }

    protected void hideProgressDialog() {
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
            mLoadingDlg = null;
        }
    }

    @Override
    protected void onDestroy() {
        mRequestDisposables.clear();
        hideProgressDialog();
        super.onDestroy();
    }
}
