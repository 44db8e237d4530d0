/*
 * Scans a four-field code from the camera, a keyboard-style scan gun or a Bluetooth scanner, looks
 * up the product for it and prints a label on a Bluetooth label printer using TSPL commands.
 * onCreate opens the printer port on a worker thread and then, on the main thread, sets up the
 * Bluetooth scanner. Scan-gun and Bluetooth input is passed into onDecodeResult, which calls
 * RestAPI and, on success, stores the scan fields and item for doPrint to read. mCameraMode
 * records whether the camera is the active input. The printer port and any Bluetooth binding are
 * released on confirmed back navigation or in onDestroy.
 */
package com.jaltero.activity.my;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.bim.io.IBlueServiceIsRuning;
import com.bim.io.IConnection;
import com.bim.io.OnDataReceive;
import com.bimsdk.bluetooth.BluetoothConnect;
import com.google.zxing.client.android.CaptureActivity;
import com.jaltero.TscWorker;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.Item;
import com.jaltero.bean.ProductQrcodeInfo;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.helper.ScanGunHelper;
import com.jaltero.newcorepro.R;
import com.jaltero.preferences.BtPreferences;
import com.jaltero.util.AppUtil;
import com.jaltero.util.LogUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.LoadingDialog;

import java.io.UnsupportedEncodingException;

public class ScanPrintActivity extends CaptureActivity {
  /**
   * Printer connection shared by the worker threads that open it and the main-thread code that
   * sends labels; closeport runs before each retry and on exit.
   */
  TscWorker mTsc = new TscWorker();
  /**
   * True while camera preview is the input; onPause stops the camera only when it is set. It is
   * written only through switchInput.
   */
  private boolean mCameraMode = true;
  private View mCameraView;

  private Item mProductItem;
  private String mAttrs;

  private ScanGunHelper mScanGunHelper = new ScanGunHelper();
  private Handler mHandler = new Handler();

  private View mStartQr;
  private View mContentView;

  private LoadingDialog mLoadingDlg;
  /**
   * Copies per label, read from the "printNumber" extra (default 1) and passed as the second PRINT
   * argument.
   */
  private int mPrintNumber;
  /**
   * Label layout from the "printMode" extra, default MODE_BIG; with any other value doPrint skips
   * setup and the mode blocks, sending only the code-id TEXT line and PRINT.
   */
  private int mPrintMode;
  private static final int MODE_SMALL = 0;
  private static final int MODE_BIG = 1;
  private int mPrePrintMode;

  private View mBtScanView;
  /**
   * Scan fields kept from the last successful lookup so doPrint can rebuild the same four-field
   * code in the label's QR code.
   */
  private String mCodeId;
  private String mCodeType;
  private String mQuantity;
  /**
   * Set from the service-running callback; onDestroy checks it so Stop and UnBindService run only
   * after a bind reported success.
   */
  private boolean mBindBtService = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPrintNumber = getIntent().getIntExtra("printNumber", 1);
    mPrintMode = getIntent().getIntExtra("printMode", MODE_BIG);

    mLoadingDlg = new LoadingDialog(this);
    // The spinner stays up while the printer port is opened off the main thread.
    mLoadingDlg.show(null);

    new Thread() {
      @Override
      public void run() {
        super.run();
        openPrinter(new OnOpenPrinter() {
          @Override
          public void openPrinterCallback() {
            if (isFinishing()) return;
            // The callback runs on the worker thread, so UI work is posted to mHandler, which was
            // created with the activity on the main thread.
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                ToastUtil.show(ScanPrintActivity.this, "打印机设置完成");
                mLoadingDlg.dismiss();

                // Posting again queues initBtScanner behind the trailing dismiss posted at the end
                // of run, so the scanner's own loading message is not hidden by that dismiss.
                mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    initBtScanner();
                  }
                });
              }
            });
          }
        });
        // Runs whether or not the printer opened, so the spinner is also cleared on the failure
        // paths where openPrinter only posts an alert.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            mLoadingDlg.dismiss();
          }
        });
      }
    }.start();
  }

  /**
   * Binds the Bluetooth service only when the adapter is on and a scanner is stored for the
   * signed-in user; info[1] is used as the device address. Once the service reports running,
   * received bytes are decoded as UTF-8 into onDecodeResult. A successful connection swaps in the
   * scanner view, marks camera mode off and stops the camera.
   */
  private void initBtScanner () {
    String[] info = BtPreferences.getBindBarscanDeviceInfo(this, AuthUserHelper.getAuthUser(this).getId());
    if (BluetoothAdapter.getDefaultAdapter().isEnabled() && info != null) {
      /**
       * 初始化蓝牙扫码枪
       * */
      mLoadingDlg.show(getString(R.string.initial_bt));
      // Data and connection listeners are registered inside this callback, before Connect, so
      // events from the new connection reach this activity.
      BluetoothConnect.SetIBlueServiceIsRuning(new IBlueServiceIsRuning() {
        @Override
        public void BlueServiceIsRuning(boolean b) {
          mBindBtService = b;
          if(b){
            BluetoothConnect.SetOnDataReceive(new OnDataReceive() {
              @Override
              public void DataReceive(byte[] data) {
                try {
                  String result = new String(data, "utf-8");
                  onDecodeResult(result, null);
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                }
              }
            });

            BluetoothConnect.SetIConnectionListener(new IConnection() {
              @Override
              public boolean returnSF(boolean b) {
                if (isFinishing()) return false;

                if (mLoadingDlg.isShowing())
                  mLoadingDlg.dismiss();

                if (b) {
                  mBtScanView.setVisibility(View.VISIBLE);
                  mCameraView.setVisibility(View.GONE);
                  switchInput(false);
                  stop();
                }
                return false;
              }
            });
            BluetoothConnect.Connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(info[1]));
          }else{
            ToastUtil.show(ScanPrintActivity.this, "蓝牙扫码枪初始化失败");
            mLoadingDlg.dismiss();
          }
        }
      });
      // Called after the running listener is set, so that listener is already in place when the
      // service reports its state.
      BluetoothConnect.BindService(this);
    }
  }

  /**
   * Runs on a worker thread. It opens the port for the printer stored for the signed-in user and
   * calls callback on that thread only on success. A missing printer or a failed open posts a
   * non-cancelable alert whose confirm button finishes the activity. Retry shows the spinner,
   * closes the port and calls this method again on a new thread with the same callback, so
   * repeated failures return to the alert until the port opens or the user exits.
   */
  private void openPrinter(final OnOpenPrinter callback) {
    String[] printInfo = BtPreferences.getBindPrinterDeviceInfo(this, AuthUserHelper.getAuthUser(this).getId());
    if (printInfo == null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          if (isFinishing())  return;
          new AlertDialog.Builder(ScanPrintActivity.this).setMessage("未绑定打印机")
              .setNegativeButton(com.jaltero.procedure.R.string.ensure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  finish();
                }
              }).setCancelable(false).show();
        }
      });
      return;
    }
    String printDevAddress = printInfo[1];
    if (!mTsc.openport(printDevAddress)) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          if (isFinishing())  return;
          new AlertDialog.Builder(ScanPrintActivity.this).setMessage("连接打印机失败")
              .setNegativeButton(com.jaltero.procedure.R.string.ensure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  finish();
                }
              }).setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();

              mLoadingDlg.show(null);
              new Thread() {
                @Override
                public void run() {
                  mTsc.closeport();
                  openPrinter(callback);
                }
              }.start();
            }
          }).setCancelable(false).show();
        }
      });
    } else {
      if (callback != null)
        callback.openPrinterCallback();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // With a scan gun attached the camera stays off. Otherwise preview starts and the framing top
    // is set to half the screen height minus brcode_top, e.g. 1920 px and 300 px give 660.
    if (mScanGunHelper.checkInputDevice(this)) {
      switchInput(false);
    } else {
      switchInput(true);

      start();
      cameraManager.setFramingRectTop(AppUtil.getScreenHeight(this) / 2 - (int) getResources().getDimension(R.dimen.brcode_top));
    }

    // Monitoring runs only between onResume and onPause, so scan-gun add and remove events are not
    // handled while paused.
    mScanGunHelper.startMonitor(this);
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (mCameraMode)
      stop();

    mScanGunHelper.stopMonitor(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Closed here as well, because leaving by routes other than the back dialog skips its cleanup.
    mTsc.closeport();
    if (mBindBtService) {
      BluetoothConnect.Stop(this);
      BluetoothConnect.UnBindService(this);
      mBindBtService = false;
    }
  }

  @Override
  protected void onDecodeResult(String result, String codeType) {
    super.onDecodeResult(result, codeType);
    if (result == null || result.isEmpty()) return;
    // Expected input is "codeId|codeType|productCode|quantity". Any other field count is ignored
    // silently. A non-numeric second field is ignored too.
    String[] cvStr = result.split("\\|");
    String productCode = "";
    String quantity = "0";
    if (cvStr.length != 4) {
      return;
    } else {
      try {
        // Only type 1 takes the product code and quantity. For example, "A7|1|P42|5" gives
        // productCode P42 and quantity 5, while "A7|2|P42|5" keeps the empty product code and
        // quantity 0 but still queries and prints.
        if (Integer.valueOf(cvStr[1]) == 1) {
          productCode = cvStr[2];
          quantity = cvStr[3];
        }
      } catch (NumberFormatException e) {
        return;
      }
    }
    // Copied into finals because the callback runs later; the shared fields change only on
    // success, so a failed lookup leaves the previous label data in place.
    final String codeId = cvStr[0];
    final String scanCodeType = cvStr[1];
    final String scanQuantity = quantity;
    // The black background and, without a scan gun, the start_qr button mark the paused state;
    // tapping that button clears both and restarts the preview.
    mContentView.setBackgroundColor(0xff000000);
    if (!mScanGunHelper.checkInputDevice(this)) {
      mStartQr.setVisibility(View.VISIBLE);
    }
    mLoadingDlg.show(null);
    RestAPI.getInstance(this).getProductsQrcode(codeId, productCode, new OnApiResponse<ProductQrcodeInfo>() {
      @Override
      public void success(ProductQrcodeInfo m) {
        if (isFinishing())  return;
        mLoadingDlg.dismiss();
        mCodeId = codeId;
        mCodeType = scanCodeType;
        mQuantity = scanQuantity;
        mProductItem = m.getItem();
        StringBuilder sb = new StringBuilder();
        // Each attribute value is followed by one space, e.g. values red and L give "red L " in
        // the map's iteration order.
        for (String value : mProductItem.getAttributes().values()) {
          sb.append(value + " ");
        }
        mAttrs = sb.toString();
        doPrint();
      }

      @Override
      public void failed(int errorCode, String msg) {
        if (isFinishing())  return;
        mLoadingDlg.dismiss();
        ToastUtil.show(ScanPrintActivity.this, msg);
      }
    });
  }

  /**
   * Builds the whole TSPL command string and sends it as GB2312 bytes in one sendcommand call. Big
   * mode draws text at 2x scale and a QR cell size of 8; small mode uses 1x scale and 5, with the
   * name column at x 180 instead of 270.
   */
  private void doPrint() {
    if (mPrintMode == MODE_BIG) {
      // Setup and clearbuffer run before each label so the buffer holds only this label's
      // commands.
      mTsc.setup(100, 50, 4, 4, 0, 2, 0);
      mTsc.clearbuffer();
    } else if (mPrintMode == MODE_SMALL) {
      mTsc.setup(60, 30, 4, 4, 0, 2, 0);
      mTsc.clearbuffer();
    }
    StringBuilder sb = new StringBuilder();
    // The code id is printed at the top left in both modes at 1x scale.
    sb.append("TEXT 10,10,\"TSS24.BF2\",0,1,1,\"" + tsplText(mCodeId) + "\"\n");
    try {
      if (mPrintMode == MODE_BIG) {
        sb.append("TEXT 270,10,\"TSS24.BF2\",0,2,2,\"" + tsplText(mProductItem.getName()) + "\"\n");
        sb.append("TEXT 270,70,\"TSS24.BF2\",0,2,2,\"" + tsplText(mProductItem.getCode()) + "\"\n");

        int locateY = 130;
        String attrsLines = mAttrs;
        // Attributes wrap at the 20-unit measure from AppUtil, and each line moves down 60 dots at
        // 2x scale, so three lines land at y 130, 190 and 250. The check after the loop skips an
        // empty remainder, e.g. when mAttrs is empty.
        while (AppUtil.getChineseLength(attrsLines) > 20) {

          int pos = AppUtil.getChineseIndex(attrsLines, 20);
          String attrs = "TEXT 270," + locateY + ",\"TSS24.BF2\",0,2,2,\"" + tsplText(attrsLines.substring(0, pos)) + "\"\n";
          attrsLines = attrsLines.substring(pos, attrsLines.length());
          locateY += 60;
          sb.append(attrs);
        }
        if (AppUtil.getChineseLength(attrsLines) > 0) {
          sb.append("TEXT 270," + locateY + ",\"TSS24.BF2\",0,2,2,\"" + tsplText(attrsLines) + "\"\n");
        }

        // The QR payload repeats the scanned four-field format with the looked-up item code, so a
        // printed label can be read back by onDecodeResult.
        sb.append("QRCODE " + 15 + "," + 40 + ",H," + 8 + ",A,0,\"" + tsplText(mCodeId + "|" + mCodeType + "|" + mProductItem.getCode() + "|" + mQuantity) + "\"\n");
      } else if (mPrintMode == MODE_SMALL) {
        sb.append("TEXT 180,10,\"TSS24.BF2\",0,1,1,\"" + tsplText(mProductItem.getName()) + "\"\n");
        sb.append("TEXT 180,50,\"TSS24.BF2\",0,1,1,\"" + tsplText(mProductItem.getCode()) + "\"\n");

        int locateY = 80;

        String attrsLines = mAttrs;
        while (AppUtil.getChineseLength(attrsLines) > 20) {

          int pos = AppUtil.getChineseIndex(attrsLines, 20);
          String attrs = "TEXT 180," + locateY + ",\"TSS24.BF2\",0,1,1,\"" + tsplText(attrsLines.substring(0, pos)) + "\"\n";
          attrsLines = attrsLines.substring(pos, attrsLines.length());
          // Half the big-mode step, because small-mode text is drawn at 1x scale.
          locateY += 30;
          sb.append(attrs);
        }
        if (AppUtil.getChineseLength(attrsLines) > 0) {
          sb.append("TEXT 180," + locateY + ",\"TSS24.BF2\",0,1,1,\"" + tsplText(attrsLines) + "\"\n");
        }

        sb.append("QRCODE " + 15 + "," + 40 + ",H," + 5 + ",A,0,\"" + tsplText(mCodeId + "|" + mCodeType + "|" + mProductItem.getCode() + "|" + mQuantity) + "\"\n");
      }

      // The first argument is one label set; mPrintNumber is the copy count for it.
      sb.append("PRINT 1, " + mPrintNumber + "\n");
      String data = sb.toString();
      // Encoding happens only after the whole string is built, so an UnsupportedEncodingException
      // sends nothing and only logs the stack trace.
      mTsc.sendcommand(data.getBytes("GB2312"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBackPressed() {
    // Leaving needs confirmation; the negative button only closes the dialog and stays on the
    // scanner.
    new AlertDialog.Builder(this).setMessage(R.string.giveup_scan_toast).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Cleanup happens here when leaving is confirmed, and in onDestroy otherwise. The Bluetooth
        // check repeats the one in initBtScanner, so Stop and UnBindService match an earlier bind attempt.
        mTsc.closeport();
        String[] info = BtPreferences.getBindBarscanDeviceInfo(ScanPrintActivity.this, AuthUserHelper.getAuthUser(ScanPrintActivity.this).getId());
        if (BluetoothAdapter.getDefaultAdapter().isEnabled() && info != null) {
          BluetoothConnect.Stop(ScanPrintActivity.this);
          BluetoothConnect.UnBindService(ScanPrintActivity.this);
          // Cleared so onDestroy does not stop and unbind a second time.
          mBindBtService = false;
        }
        finish();
      }
    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    }).show();
  }

  @Override
  protected View getContentView() {
    // Views stored here are dereferenced by onDecodeResult and the Bluetooth listeners, so those
    // depend on this method having run first.
    mContentView = getLayoutInflater().inflate(R.layout.activity_scan_print, null);

    mStartQr = mContentView.findViewById(R.id.start_qr);
    mStartQr.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Undoes the black background set in onDecodeResult and resumes decoding with no delay.
        mContentView.setBackgroundColor(0);
        restartPreviewAfterDelay(0L);
        mStartQr.setVisibility(View.GONE);
      }
    });

    Toolbar toolbar = (Toolbar) mContentView.findViewById(R.id.title);
    toolbar.setBackgroundResource(R.color.transparent_dark);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("扫一扫");
    toolbar.setNavigationIcon(com.jaltero.ncui.R.mipmap.ic_arrow_back_white_24dp);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The navigation arrow goes through the same confirmation dialog as the back key.
        onBackPressed();
      }
    });

    mCameraView = mContentView.findViewById(R.id.camera_layout);
    mBtScanView = mContentView.findViewById(R.id.btscan_layout);
    // Reconnect: if the service is already bound, it only re-registers the listeners and connects
    // again; otherwise it binds the same way initBtScanner does.
    mBtScanView.findViewById(R.id.reconn_bt).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final String[] info = BtPreferences.getBindBarscanDeviceInfo(ScanPrintActivity.this, AuthUserHelper.getAuthUser(ScanPrintActivity.this).getId());
        if (BluetoothAdapter.getDefaultAdapter().isEnabled() && info != null) {
          mLoadingDlg.show(getString(R.string.initial_bt));
          if(mBindBtService){
            BluetoothConnect.SetOnDataReceive(new OnDataReceive() {
              @Override
              public void DataReceive(byte[] data) {
                try {
                  String result = new String(data, "utf-8");
                  onDecodeResult(result, null);
                } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
                }
              }
            });

            BluetoothConnect.SetIConnectionListener(new IConnection() {
              @Override
              public boolean returnSF(boolean b) {
                if (isFinishing())  return false;

                if (mLoadingDlg.isShowing())
                  mLoadingDlg.dismiss();

                if (b) {
                  mBtScanView.setVisibility(View.VISIBLE);
                  mCameraView.setVisibility(View.GONE);
                  stop();
                }
                return false;
              }
            });
            BluetoothConnect.Connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(info[1]));
          }else{
            BluetoothConnect.SetIBlueServiceIsRuning(new IBlueServiceIsRuning() {
              @Override
              public void BlueServiceIsRuning(boolean b) {
                mBindBtService = b;
                if(b){
                  BluetoothConnect.SetOnDataReceive(new OnDataReceive() {
                    @Override
                    public void DataReceive(byte[] data) {
                      try {
                        String result = new String(data, "utf-8");
                        onDecodeResult(result, null);
                      } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                      }
                    }
                  });

                  BluetoothConnect.SetIConnectionListener(new IConnection() {
                    @Override
                    public boolean returnSF(boolean b) {
                      if (isFinishing())  return false;

                      if (mLoadingDlg.isShowing())
                        mLoadingDlg.dismiss();

                      if (b) {
                        mBtScanView.setVisibility(View.VISIBLE);
                        mCameraView.setVisibility(View.GONE);
                        stop();
                      }
                      return false;
                    }
                  });
                  BluetoothConnect.Connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(info[1]));
                }else{
                  ToastUtil.show(ScanPrintActivity.this, "蓝牙扫码枪初始化失败");
                  mLoadingDlg.dismiss();
                }
              }
            });
            BluetoothConnect.BindService(ScanPrintActivity.this);
          }
        }
      }
    });

    mScanGunHelper.setOnScanSuccessListener(new ScanGunHelper.OnScanSuccessListener() {
      @Override
      public void onScanSuccess(String result) {
        // Scan-gun text takes the same parsing and printing path as Bluetooth scanner results.
        onDecodeResult(result, "");
      }
    });

    mScanGunHelper.setOnMonitorListener(new ScanGunHelper.OnScanGunMonitorListener() {
      @Override
      public void onDeviceAdd() {
        // Attaching a scan gun stops the camera and removing one restarts it, matching the choice
        // made in onResume.
        switchInput(false);
        ScanPrintActivity.this.stop();
        LogUtil.debug("ScanTest", "onDeviceAdd");
      }

      @Override
      public void onDeviceRemove() {
        switchInput(true);
        ScanPrintActivity.this.start();
        LogUtil.debug("ScanTest", "onDeviceRemove");
      }
    });

    return mContentView;
  }

  /**
   * Only records the mode; callers start or stop the camera and toggle the views themselves.
   */
  private void switchInput(boolean showQrView) {
    mCameraMode = showQrView;
  }

  /**
   * Makes a value fit inside a quoted TSPL string: a null becomes "null" through String.valueOf,
   * each double quote becomes \["], and CR and LF become spaces so one value cannot break the
   * command onto a new line.
   */
  private static String tsplText(String value) {
    return String.valueOf(value).replace("\"", "\\[\"]").replace("\r", " ").replace("\n", " ");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent e) {
    // Every key event goes to the scan-gun helper before default handling, so keystrokes from a
    // keyboard-style scan gun reach it; the super result is still returned.
    mScanGunHelper.onKeyEvent(e);
    return super.onKeyDown(keyCode, e);
  }

  /**
   * Called by openPrinter on the thread that opened the port, and only when openport succeeded.
   */
  private interface OnOpenPrinter {
    public void openPrinterCallback();
  }
}
