/*
 * Runs a camera QR scanner and sends every scanned code into onDecodeResult, whether it comes from
 * the camera, the ScanGunHelper key stream, the PDA helper or a Bluetooth scanner. getContentView
 * builds the screen around the subclass view from onCreateMainView. When a Bluetooth device is
 * stored for the signed-in user, it also binds the Bluetooth service. onResume picks camera or
 * non-camera input through switchInput, whose mCameraMode flag tells onPause whether stop is
 * needed. After a decode the preview stays dark until mStartQr is tapped, and the Bluetooth
 * binding is released after the back confirmation or in onDestroy.
 */
package com.jaltero.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bim.io.ATConnectThread;
import com.bim.io.IBlueServiceIsRuning;
import com.bim.io.IConnection;
import com.bim.io.OnDataReceive;
import com.bimsdk.bluetooth.BluetoothConnect;
import com.google.zxing.client.android.CaptureActivity;
import com.minovia.materials.R;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.helper.ScanGunHelper;
import com.jaltero.ncbase.PDAHelper.CillicoHelper;
import com.jaltero.preferences.BtPreferences;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.LogUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;

import java.io.UnsupportedEncodingException;

import org.jetbrains.annotations.NotNull;

/**
 * Desc : 扫描二维码的基类,由扫描框和主要内容界面组成
 */

public abstract class BaseScanActivity extends CaptureActivity {

    /**
     * Shown while the Bluetooth service starts, and dismissed by the connection callback, by the
     * not-running branch or in onDestroy.
     */
    LoadingDialog mBtDlg;
    /**
     * showProgressDialog creates it on demand and hideProgressDialog sets it to null, so each show
     * gets a fresh dialog.
     */
    LoadingDialog mLoadingDlg;

    protected Activity mSelfActivity;
    protected FrameLayout mContentLayout;
    protected Toolbar mToolbar;
    protected TextView mTipText;
    protected View mScanHold, mStartQr;
    protected View mContentView;
    protected Button mOpenScanBtn, mCloseScanBtn;
    /**
     * Subclasses add request subscriptions here; onDestroy clears the set, which disposes them.
     */
    protected CompositeDisposable mRequestDisposables = new CompositeDisposable();//网络请求
    /**
     * Mirrors the last switchInput call; onPause calls stop only while it is true.
     */
    private boolean mCameraMode = true;
    /**
     * Set after BindService; onDestroy unbinds only while it is still set, and the back
     * confirmation clears it after its own unbind.
     */
    private boolean mBtBound;

    /**
     * 扫描枪相关
     */
    protected ScanGunHelper mScanGunHelper = new ScanGunHelper();

    private CillicoHelper mPDAHelper;
    /**
     * PDA results carry a null extra, as Bluetooth results do.
     */
    private CillicoHelper.OnScanResultListener pdaResultListener = new CillicoHelper.OnScanResultListener() {
        @Override
        public void onScanResult(@NotNull String result) {
            onDecodeResult(result, null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelfActivity = this;
        // Created in onCreate because onResume and onPause call it on every cycle.
        mPDAHelper = new CillicoHelper(this, pdaResultListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //启动扫描框，或者打开键盘监听
        if (!mScanGunHelper.checkInputDevice(this)) {
            // When checkInputDevice reports no device, the camera still stays off if Bluetooth is
            // enabled and the static ATConnectThread.CONNECT_BLUETOOTH_SUCCESS flag is set;
            // otherwise the camera starts.
            if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled() && ATConnectThread.CONNECT_BLUETOOTH_SUCCESS) {
                switchInput(false);
            } else {
                switchInput(true);
                start();
                // The framing rect top is set after start, in pixels from the dimension resource,
                // truncated by the int cast.
                cameraManager.setFramingRectTop((int) getResources().getDimension(R.dimen.camera_frame_top));
            }
        } else {
            switchInput(false);
        }
        // The monitor runs whichever input was chosen, so onDeviceAdd can still switch the camera
        // off.
        mScanGunHelper.startMonitor(this);
        mPDAHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop runs only in camera mode, matching the start calls made next to switchInput(true).
        if (mCameraMode)
            stop();
        mScanGunHelper.stopMonitor(this);
        mPDAHelper.onPause();
    }

    /**
     * Each call resets alpha and scale first, so a repeated tip starts again from full size; over
     * 500 ms the "+count" text grows to 1.8 times its size and fades out, then is hidden.
     */
    protected void showTips(double count) {
        mTipText.setVisibility(View.VISIBLE);
        mTipText.setText("+" + DataFormatUtil.formatNumber(count));
        mTipText.setAlpha(1);
        mTipText.setScaleX(1);
        mTipText.setScaleY(1);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mTipText, "scaleX", 1.8f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mTipText, "scaleY", 1.8f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mTipText, "alpha", 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mTipText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onDecodeResult(String result, String extra) {
        super.onDecodeResult(result, extra);
        // result must not be null; an empty code only adds a toast, and the dark screen below is
        // still applied.
        if (result.isEmpty())
            ToastUtil.show(BaseScanActivity.this, " 扫描失败，二维码或无效，请重试");
        // Scanning pauses here: the view turns black and mStartQr shows until a tap on it resumes
        // the preview.
        mContentView.setBackgroundColor(Color.BLACK);
        mStartQr.setVisibility(View.VISIBLE);
    }

    @Override
    protected View getContentView() {
        // Inflated without a parent; all view lookups below search inside it.
        mContentView = getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.view_scan, null);
        mToolbar = (Toolbar) mContentView.findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundResource(com.jaltero.newcorepro.R.color.transparent_dark);
        mToolbar.setNavigationIcon(com.jaltero.ncui.R.mipmap.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTipText = (TextView) mContentView.findViewById(R.id.tipText);
        mScanHold = mContentView.findViewById(R.id.scan_hold_layout);
        mStartQr = mContentView.findViewById(R.id.scan_hold_layout_startqr);
        mStartQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
                // A zero delay restarts the preview at once, together with the transparent
                // background.
                restartPreviewAfterDelay(0L);
                mStartQr.setVisibility(View.GONE);
            }
        });
        // Hidden until the first decode shows it.
        mStartQr.setVisibility(View.GONE);
        mOpenScanBtn = (Button) mContentView.findViewById(R.id.scan_hold_show_camera_button);
        mCloseScanBtn = (Button) mContentView.findViewById(R.id.scan_hold_camera_button);
        mCloseScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭摄像头，开启监听，隐藏扫描框
                mCloseScanBtn.setVisibility(View.GONE);
                mOpenScanBtn.setVisibility(View.VISIBLE);
                // switchInput(false) clears mCameraMode, so onPause will not call stop a second
                // time.
                switchInput(false);
                stop();
            }
        });
        mOpenScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开摄像头，显示扫描框
                mOpenScanBtn.setVisibility(View.GONE);
                mCloseScanBtn.setVisibility(View.VISIBLE);
                switchInput(true);
                start();
                // Mirrors the camera branch of onResume: overlay on, camera started, framing top
                // applied again.
                cameraManager.setFramingRectTop((int) getResources().getDimension(R.dimen.camera_frame_top));
            }
        });
        mContentLayout = (FrameLayout) mContentView.findViewById(R.id.main_view_layout);

        // 扫描框，键盘监听
        mScanGunHelper.setOnScanSuccessListener(new ScanGunHelper.OnScanSuccessListener() {
            @Override
            public void onScanSuccess(String barcode) {
                // Scan-gun codes pass an empty extra, while PDA and Bluetooth codes pass null.
                onDecodeResult(barcode, "");
            }
        });
        mScanGunHelper.setOnMonitorListener(new ScanGunHelper.OnScanGunMonitorListener() {
            @Override
            public void onDeviceAdd() {
                // A newly attached device turns the camera off; removal only logs and keeps the
                // current mode.
                switchInput(false);
                stop();
                LogUtil.debug("ScanTest", "onDeviceAdd");
            }

            @Override
            public void onDeviceRemove() {
                LogUtil.debug("ScanTest", "onDeviceRemove");
            }
        });

        //蓝牙扫码
        String[] info = BtPreferences.getBindBarscanDeviceInfo(this, AuthUserHelper.getAuthUser(this).getId());
        mBtDlg = new LoadingDialog(this);
        // Bluetooth setup runs only when an adapter exists, is enabled and device info is stored
        // for the signed-in user; info[1] is later passed to getRemoteDevice, so it must hold a
        // Bluetooth address.
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled() && info != null) {
            mBtDlg.show(getString(com.jaltero.newcorepro.R.string.initial_bt));
            BluetoothConnect.SetIBlueServiceIsRuning(new IBlueServiceIsRuning() {
                @Override
                public void BlueServiceIsRuning(boolean IsRuning) {
                    if (IsRuning) {
                        BluetoothConnect.SetOnDataReceive(new OnDataReceive() {
                            @Override
                            public void DataReceive(byte[] data) {
                                try {
                                    // Bytes are read as UTF-8, a charset every Java platform must
                                    // provide, so the catch is not expected to run.
                                    String strin = new String(data, "utf-8");
                                    onDecodeResult(strin, null);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        BluetoothConnect.SetIConnectionListener(new IConnection() {
                            @Override
                            public boolean returnSF(boolean bool) {
                                // The loading dialog closes on any connection result; only success
                                // turns the camera off.
                                mBtDlg.dismiss();
                                if (bool) {
                                    switchInput(false);
                                    stop();
                                }
                                return false;
                            }
                        });
                        BluetoothConnect.Connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(info[1]));
                    } else {
                        ToastUtil.show(getBaseContext(), "蓝牙扫码枪初始化失败");
                        mBtDlg.dismiss();
                    }
                }
            });
            BluetoothConnect.BindService(this);
            // Marks the binding so onDestroy unbinds it if the back confirmation did not.
            mBtBound = true;
        }
        //获取子类的界面并显示
        View v = onCreateMainView();
        if (v != null)
            mContentLayout.addView(v);
        return mContentView;
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; on yes the Bluetooth service is stopped and unbound only if
        // the same three conditions still hold, otherwise mBtBound stays set for onDestroy.
        new AlertDialog.Builder(BaseScanActivity.this).setMessage(com.jaltero.newcorepro.R.string.giveup_scan_toast) // 提示文字
                .setPositiveButton(com.jaltero.newcorepro.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        String[] info = BtPreferences.getBindBarscanDeviceInfo(getBaseContext(), AuthUserHelper.getAuthUser(getBaseContext()).getId());
                        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled() && info != null) {
                            BluetoothConnect.Stop(getBaseContext());
                            BluetoothConnect.UnBindService(getBaseContext());
                            mBtBound = false;
                        }
                        finish();
                    }
                }).setNegativeButton(com.jaltero.newcorepro.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss(); // 取消弹出框
            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event goes to the scan gun helper first; the super result then decides whether
        // the key counts as handled.
        mScanGunHelper.onKeyEvent(event);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 子类实现这个方法，返回主要界面
     */
    protected abstract View onCreateMainView();

    /**
     * Only toggles the overlay, the close button and mCameraMode; callers start or stop the camera
     * themselves.
     */
    protected void switchInput(boolean showCameraView) {
        mCameraMode = showCameraView;
        if (showCameraView) {
            mScanHold.setVisibility(View.VISIBLE);
            mCloseScanBtn.setVisibility(View.VISIBLE);
        } else {
            mScanHold.setVisibility(View.GONE);
            mCloseScanBtn.setVisibility(View.GONE);
        }
    }

    protected void showProgressDialog() {
        // Reuses the dialog while one exists, so repeated calls do not stack dialogs.
        if (mLoadingDlg == null) {
            mLoadingDlg = new LoadingDialog(this);
        }
        mLoadingDlg.show();
    }

    protected void hideProgressDialog() {
        // Does nothing when no dialog exists.
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
            mLoadingDlg = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are disposed and the dialogs closed before super.onDestroy runs.
        mRequestDisposables.clear();
        if (mBtDlg != null)
            mBtDlg.dismiss();
        if (mBtBound) {
            BluetoothConnect.UnBindService(this);
            mBtBound = false;
        }
        super.onDestroy();
    }
}
