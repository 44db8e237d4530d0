/*
 * Barcode scan screen that returns a code read by the camera, by a connected scan gun, or by a
 * handheld device helper. onResume picks the input: when a scan-gun input device is present it
 * stays out of camera mode, otherwise it starts the camera and places the framing rectangle. Every
 * source ends in onDecodeResult, which strips whitespace and, for a non-empty code, finishes with
 * RESULT_OK and the code in the "content" extra. Leaving by the back key or the toolbar arrow asks
 * for confirmation and may first stop a bound Bluetooth scanner connection.
 */
package com.jaltero.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.bimsdk.bluetooth.BluetoothConnect;
import com.google.zxing.client.android.CaptureActivity;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.helper.ScanGunHelper;
import com.jaltero.ncbase.PDAHelper.CillicoHelper;
import com.jaltero.newcorepro.R;
import com.jaltero.preferences.BtPreferences;
import com.jaltero.util.AppUtil;
import com.jaltero.util.LogUtil;
import com.jaltero.widgets.LoadingDialog;

import org.jetbrains.annotations.NotNull;

/**
 * 进行条形码扫描
 */
public class ZXingActivity extends CaptureActivity {
    private boolean mIsLighted = false;

    // 是否需要自动扫描
    private boolean mCameraMode = true;

    /**
     * Reads scan-gun key events and reports when a device is added or removed. Its listeners are
     * set in getContentView, and monitoring runs only between onResume and onPause.
     */
    private ScanGunHelper mScanGunHelper = new ScanGunHelper();

    private LoadingDialog mLoadingDlg;

    //手持设备辅助
    private CillicoHelper mPDAHelper;

    private Handler mHandler = new Handler();


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pdaResultListener is set by a field initializer, so it already has a value when it is
        // passed here.
        mPDAHelper = new CillicoHelper(this, pdaResultListener);
        mLoadingDlg = new LoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A scan-gun input device turns camera mode off; the camera is started only when no such
        // device is found.
        if(mScanGunHelper.checkInputDevice(this)) {
            switchInput(false);
        }else {
            switchInput(true);
            start();

            // Places the framing rectangle's top at half the screen height minus brcode_top. For
            // example, a 1920-pixel screen with a brcode_top of 300 gives 960 - 300 = 660.
            cameraManager.setFramingRectTop(AppUtil.getScreenHeight(this) /2 - (int)getResources().getDimension(R.dimen.brcode_top));
        }
        mScanGunHelper.startMonitor(this);
        mPDAHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera was started in onResume only in camera mode, so it is stopped here only in
        // that mode.
        if(mCameraMode) {
            stop();
        }

        mScanGunHelper.stopMonitor(this);
        mPDAHelper.onPause();
    }


    @Override
    protected void onDecodeResult(String barcode, String data) {
        super.onDecodeResult(barcode, data);
        // A null code is ignored. Whitespace anywhere is removed below, so " AB 12\n" becomes
        // "AB12", and a code made only of whitespace is also ignored, leaving the screen open.
        if(barcode == null) {
            return;
        }

        barcode = barcode.replaceAll("\\s+", "");
        if (barcode.isEmpty()) {
            return;
        }
        final Intent intent = new Intent();
        // The caller reads the scanned code from the "content" extra.
        intent.putExtra("content",barcode);
        setResult(Activity.RESULT_OK,intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving; choosing "no" only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.giveup_scan_toast)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        String[] bindedInfo = BtPreferences.getBindBarscanDeviceInfo(ZXingActivity.this, AuthUserHelper.getAuthUser(ZXingActivity.this).getId());
                        // 设备可能不支持蓝牙
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // The Bluetooth scanner is stopped and unbound only when the device has an
                        // enabled adapter and a scanner is bound for the current user.
                        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled() && bindedInfo != null) {
                            BluetoothConnect.Stop(ZXingActivity.this);
                            BluetoothConnect.UnBindService(ZXingActivity.this);
                        }
                        // Finishes without setResult, so the caller gets the default cancel
                        // result.
                        ZXingActivity.this.finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected View getContentView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.view_qr,null);


        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // 调整一下Toolbar
        toolbar.setBackgroundResource(R.color.transparent_dark);
        setSupportActionBar(toolbar);

        //支持回退
        toolbar.setNavigationIcon(com.jaltero.ncui.R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow goes through onBackPressed, so it shows the same confirmation as the
                // back key.
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.qrcode);

        mScanGunHelper.setOnScanSuccessListener(new ScanGunHelper.OnScanSuccessListener() {
            @Override
            public void onScanSuccess(String barcode) {
                // Scan-gun codes are passed with an empty data string.
                onDecodeResult(barcode, "");
            }
        });
        mScanGunHelper.setOnMonitorListener(new ScanGunHelper.OnScanGunMonitorListener() {
            @Override
            public void onDeviceAdd() {
                // A scan gun attached while scanning switches input to the gun and stops the
                // camera. Clearing camera mode also keeps onPause from stopping the camera a
                // second time.
                switchInput(false);
                stop();
                LogUtil.debug("ScanTest", "onDeviceAdd");
            }

            @Override
            public void onDeviceRemove() {
                LogUtil.debug("ScanTest", "onDeviceRemove");
            }
        });
        return view;
    }

    private void switchInput(boolean isCamera) {
        mCameraMode = isCamera;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key event goes to the scan-gun helper first, which is how gun input reaches it; the
        // superclass still handles the key afterwards.
        mScanGunHelper.onKeyEvent(event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 手持设备响应
     */
    private CillicoHelper.OnScanResultListener pdaResultListener = new CillicoHelper.OnScanResultListener() {
        @Override
        public void onScanResult(@NotNull String barcode) {
            // Handheld results are passed with null data, which onDecodeResult only forwards to
            // the superclass.
            onDecodeResult(barcode, null);
        }
    };

}
