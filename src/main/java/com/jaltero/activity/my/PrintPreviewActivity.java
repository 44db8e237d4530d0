/*
 * Drives a Bluetooth label printer through a shared TscWorker from a print-settings screen. The
 * product item, code id, code type, attribute text and quantity arrive as intent extras, and the
 * big and small preview tiles choose one of two label layouts. Any port open, including
 * reconfiguring the printer after a layout change, runs on a background thread through
 * openPrinter. Results reach the UI only through mHandler. Printing builds a command script in
 * doPrint and sends it as GB2312 bytes.
 */
package com.jaltero.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.TscWorker;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.bean.Item;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.newcorepro.R;
import com.jaltero.preferences.BtPreferences;
import com.jaltero.util.AppUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.NumberLayout;

import java.io.UnsupportedEncodingException;

public class PrintPreviewActivity extends BaseViewActivity {

    /**
     * Values stored in mPrintMode and mPrePrintMode; doPrint branches on them to choose label
     * size, text offsets and QR size.
     */
    private static final int MODE_BIG = 0X01;
    private static final int MODE_SMALL = 0X00;
    private static final int SCAN_QR_REQUEST = 1;
    @BindView(R.id.big_preview)
    View mBigPreview;
    @BindView(R.id.small_preview)
    View mSmallPreview;
    @BindView(R.id.big_corner)
    ImageView mBigCorner;
    @BindView(R.id.small_corner)
    ImageView mSmallCorner;
    @BindView(R.id.number_layout)
    NumberLayout mNumberLayout;

    /**
     * Layout the user currently has selected; doPrint reads it at send time.
     */
    private int mPrintMode;
    /**
     * Layout the printer was last reconfigured for; when it differs from mPrintMode, a tile click
     * triggers the close/setup/reopen sequence.
     */
    private int mPrePrintMode;

    private Item mProductItem;
    private String mCodeId;
    private String mCodeType;
    private String mAttrs;
    private String mQuantity;
    private MenuItem mPrintMenuItem;

    /**
     * Shared by the UI thread and every worker thread started here, so opens, closes and sends
     * from different threads can interleave.
     */
    TscWorker mTsc = new TscWorker();

    /**
     * Created with the activity on the main thread, so its posts run on the main looper; worker
     * threads use it for every dialog, toast and progress change.
     */
    private Handler mHandler = new Handler();

    /**
     * Set in onDestroy so a worker thread that opens the port afterwards closes it again.
     */
    private volatile boolean mDestroyed;

    /**
     * Marks the big tile selected and shows its corner badge. If the printer was last set up for
     * another layout, the port is cycled off the UI thread under a progress dialog.
     */
    @OnClick(R.id.big_preview)
    void onBigPreviewClick() {
        mBigPreview.setSelected(true);
        mBigCorner.setVisibility(View.VISIBLE);
        mSmallPreview.setSelected(false);
        mSmallCorner.setVisibility(View.GONE);
        mPrintMode = MODE_BIG;
        if (mPrePrintMode != mPrintMode) {
            showProgressDialog();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The port is closed and the thread waits one second before reopening it.
                    mTsc.closeport();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    openPrinter(new OnOpenPrinter() {
                        @Override
                        public void openPrinterCallback() {
                            // Sends setup while the port is open, then clears the buffer and
                            // closes the port so the second openPrinter starts a fresh connection.
                            mTsc.setup(100, 50, 4, 4, 0, 2, 0);
                            mTsc.clearbuffer();
                            mTsc.closeport();

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            openPrinter(new OnOpenPrinter() {
                                @Override
                                public void openPrinterCallback() {
                                    // Posted because this callback runs on the worker thread; the
                                    // isFinishing check skips the toast once the screen is going
                                    // away.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isFinishing()) {
                                                return;
                                            }
                                            ToastUtil.show(PrintPreviewActivity.this, "打印机设置完成");
                                        }
                                    });

                                }
                            });
                            // Recorded once the first reopen succeeds, even if the second open
                            // then fails. If the first open fails, the callback never runs, so
                            // mPrePrintMode keeps its old value and the progress dialog stays
                            // until the retry path hides it.
                            mPrePrintMode = mPrintMode;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    hideProgressDialog();
                                }
                            });
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Mirrors onBigPreviewClick with the roles of the two tiles swapped. Its reconfiguration sends
     * the same setup arguments (100, 50, ...) as the big path, while the 60 by 30 setup for this
     * mode is issued in doPrint.
     */
    @OnClick(R.id.small_preview)
    void onSmallPreviewClick() {
        mSmallPreview.setSelected(true);
        mSmallCorner.setVisibility(View.VISIBLE);
        mBigPreview.setSelected(false);
        mBigCorner.setVisibility(View.GONE);
        mPrintMode = MODE_SMALL;
        if (mPrePrintMode != mPrintMode) {
            showProgressDialog();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    mTsc.closeport();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    openPrinter(new OnOpenPrinter() {
                        @Override
                        public void openPrinterCallback() {
                            mTsc.setup(100, 50, 4, 4, 0, 2, 0);
                            mTsc.clearbuffer();
                            mTsc.closeport();

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            openPrinter(new OnOpenPrinter() {
                                @Override
                                public void openPrinterCallback() {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isFinishing()) {
                                                return;
                                            }
                                            ToastUtil.show(PrintPreviewActivity.this, "打印机设置完成");
                                        }
                                    });

                                }
                            });
                            mPrePrintMode = mPrintMode;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    hideProgressDialog();
                                }
                            });
                        }
                    });
                }
            }.start();
        }

    }

    /**
     * Hands the copy count and current layout to ScanPrintActivity. The count is truncated to int
     * from whatever getNumber returns.
     */
    @OnClick(R.id.print_other_btn)
    void onPrintOtherClick() {
        Intent intent = new Intent(this, ScanPrintActivity.class);
        intent.putExtra("printNumber", (int) mNumberLayout.getNumber());
        intent.putExtra("printMode", mPrintMode);
        startActivityForResult(intent, SCAN_QR_REQUEST);
        // Releases the port after starting the scan screen; onActivityResult reopens it through
        // initPrinter when that request returns.
        mTsc.closeport();
    }

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_print_preview, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("打印设置");
        // Each extra may be absent; doPrint reads mProductItem's name and code and concatenates
        // the strings directly into commands.
        mProductItem = getIntent().getParcelableExtra("productItem");
        mCodeId = getIntent().getStringExtra("codeId");
        mCodeType = getIntent().getStringExtra("codeType");
        mAttrs = getIntent().getStringExtra("attrs");
        mQuantity = getIntent().getStringExtra("quantity");

        // Starts at one copy, the smallest count doPrint accepts.
        mNumberLayout.setNumber(1);
        mPrintMode = MODE_BIG;
        // Both modes start equal, so the first screen shows no reconfiguration; initPrinter only
        // opens the port.
        mPrePrintMode = MODE_BIG;
        mBigPreview.setSelected(true);
        mBigCorner.setVisibility(View.VISIBLE);
        mNumberLayout.setIsInteger(true);
        initPrinter();
    }

    /**
     * Opens the port off the UI thread under a progress dialog. It runs at creation and again
     * after the scan screen returns.
     */
    private void initPrinter() {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                openPrinter(new OnOpenPrinter() {
                    @Override
                    public void openPrinterCallback() {
                        // On success the callback runs on this worker thread, so the toast and
                        // dialog changes are posted to the main thread.
                        if (isFinishing()) {
                            return;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(PrintPreviewActivity.this, "打印机设置完成");
                                hideProgressDialog();
                            }
                        });
                    }
                });
                // Posted whether or not the open succeeded, so the progress dialog is not left up
                // when the missing-printer or connection-failed dialog appears.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * Opens the bound printer and runs callback synchronously on the calling thread if the open
     * succeeds. Every caller runs it on a worker thread, and all UI work inside is posted through
     * mHandler. If no printer is bound, a non-cancelable dialog finishes the activity when
     * acknowledged. If openport fails, a dialog offers either finishing or a retry that closes the
     * port and calls openPrinter again with the same callback on a new thread.
     */
    private void openPrinter(final OnOpenPrinter callback) {
        // Stored bind info is looked up per authenticated user id; a null result means no printer
        // is bound for that user.
        String[] bindPrinterDeviceInfo = BtPreferences.getBindPrinterDeviceInfo(this, AuthUserHelper.getAuthUser(this).getId());
        if (bindPrinterDeviceInfo == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(PrintPreviewActivity.this)
                            .setMessage("未绑定打印机")
                            .setNegativeButton(com.jaltero.procedure.R.string.ensure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PrintPreviewActivity.this.finish();
                                }
                            }).setCancelable(false)
                            .show();
                }
            });
            return;
        }
        // Element 1 of the stored array is passed as the device address to openport.
        String deviceAddress = bindPrinterDeviceInfo[1];
        if (!mTsc.openport(deviceAddress)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(PrintPreviewActivity.this)
                            .setMessage("连接打印机失败")
                            .setNegativeButton(com.jaltero.procedure.R.string.ensure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PrintPreviewActivity.this.finish();
                                }
                            }).setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showProgressDialog();
                            // The retry runs on its own thread because the dialog button fires on
                            // the UI thread; it closes first so openport starts from a closed
                            // port.
                            new Thread() {
                                @Override
                                public void run() {
                                    mTsc.closeport();
                                    openPrinter(callback);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                        }
                                    });
                                }
                            }.start();
                        }
                    })
                            .setCancelable(false)
                            .show();
                }
            });
        } else {
            // Once the activity is destroyed, a port that was just opened is closed at once and
            // the callback is skipped.
            if (mDestroyed) {
                mTsc.closeport();
                return;
            }
            if (callback != null) {
                callback.openPrinterCallback();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_print, menu);
        mPrintMenuItem = menu.findItem(R.id.print);
        // Scales the printer icon by 0.6 for the toolbar.
        mPrintMenuItem.setIcon(AppUtil.getToolbarIcon(this, R.drawable.ic_printer_blue, 0.6f));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item. The print action sends immediately when the port reports
        // connected; otherwise it opens the port on a worker thread and prints from the open
        // callback.
        if (item.getItemId() == R.id.print) {
            if (!mTsc.isConnected()) {
                showProgressDialog();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        openPrinter(new OnOpenPrinter() {
                            @Override
                            public void openPrinterCallback() {
                                // Here doPrint runs on the worker thread rather than the UI
                                // thread.
                                doPrint();
                            }
                        });
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                            }
                        });
                    }
                }.start();
            } else {
                doPrint();
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before closing so any open that finishes afterwards sees the flag and closes its own
        // port.
        mDestroyed = true;
        mTsc.closeport();
    }

    /**
     * Builds and sends one print job for the current layout. It returns early if the screen is
     * finishing or the copy count is below 1, and shows a toast in the second case.
     */
    private void doPrint() {
        if (isFinishing()) {
            return;
        }

        if (mNumberLayout.getNumber() < 1) {
            ToastUtil.show(this, getString(R.string.print_number_toast));
            return;
        }

        // Label setup is sent before each job, so the size used matches mPrintMode even if a
        // tile-click reconfiguration used other arguments.
        if (mPrintMode == MODE_BIG) {
            mTsc.setup(100, 50, 4, 4, 0, 2, 0);
            mTsc.clearbuffer();
        } else if (mPrintMode == MODE_SMALL) {
            mTsc.setup(60, 30, 4, 4, 0, 2, 0);
            mTsc.clearbuffer();
        }

        StringBuilder builder = new StringBuilder();
        // The code id line is the same in both layouts and sits at 10,10.
        builder.append("TEXT 10,10,\"TSS24.BF2\",0,1,1,\"" + mCodeId + "\"\n");
        try {
            if (mPrintMode == MODE_BIG) {
                builder.append("TEXT 270,10,\"TSS24.BF2\",0,2,2,\"" + mProductItem.getName() + "\"\n");
                builder.append("TEXT 270,70,\"TSS24.BF2\",0,2,2,\"" + mProductItem.getCode() + "\"\n");

                // The attribute text is wrapped into rows. Each pass cuts at the index
                // AppUtil.getChineseIndex gives for 20 and moves down 60 dots. For example, three
                // cuts put rows at y=130, 190 and 250, and a leftover tail at 310.
                int index = 130;
                String attr0 = mAttrs;
                while (AppUtil.getChineseLength(attr0) > 20) {
                    int chineseIndex = AppUtil.getChineseIndex(attr0, 20);
                    String attrChild = attr0.substring(0, chineseIndex);
                    attr0 = attr0.substring(chineseIndex, attr0.length());

                    builder.append("TEXT 270," + index + ",\"TSS24.BF2\",0,2,2,\"" + attrChild + "\"\n");
                    index += 60;
                }
                // A non-empty remainder gets its own row; a remainder whose Chinese length is 0
                // adds no row.
                if (AppUtil.getChineseLength(attr0) > 0) {
                    builder.append("TEXT 270," + index + ",\"TSS24.BF2\",0,2,2,\"" + attr0 + "\"\n");
                }
                // The QR payload joins code id, code type, product code and quantity with pipes.
                // Any null field is written as the text "null".
                builder.append("QRCODE 15,40,H,8,A,0,\"" + mCodeId + "|" + mCodeType + "|" + mProductItem.getCode() + "|" + mQuantity + "\"\n");
            } else if (mPrintMode == MODE_SMALL) {
                builder.append("TEXT 180,10,\"TSS24.BF2\",0,1,1,\"" + mProductItem.getName() + "\"\n");
                builder.append("TEXT 180,50,\"TSS24.BF2\",0,1,1,\"" + mProductItem.getCode() + "\"\n");

                // The small layout uses single-size text with a 30-dot row step. For example, two
                // cuts give rows at 80 and 110, and any tail at 140.
                int index = 80;
                String attr0 = mAttrs;
                while (AppUtil.getChineseLength(attr0) > 20) {
                    int chineseIndex = AppUtil.getChineseIndex(attr0, 20);
                    String attrChild = attr0.substring(0, chineseIndex);
                    attr0 = attr0.substring(chineseIndex, attr0.length());

                    builder.append("TEXT 180," + index + ",\"TSS24.BF2\",0,1,1,\"" + attrChild + "\"\n");
                    index += 30;
                }
                if (AppUtil.getChineseLength(attr0) > 0) {
                    builder.append("TEXT 180," + index + ",\"TSS24.BF2\",0,1,1,\"" + attr0 + "\"\n");
                }
                // Same payload as the big layout, with a smaller QR cell size (5 instead of 8).
                builder.append("QRCODE 15,40,H,5,A,0,\"" + mCodeId + "|" + mCodeType + "|" + mProductItem.getCode() + "|" + mQuantity + "\"\n");
            }

            // The second PRINT argument is the copy count from the number picker, truncated to
            // int.
            builder.append("PRINT 1, " + (int) mNumberLayout.getNumber() + "\n");
            // GB2312 encoding lets Chinese names and attributes reach the printer. If the charset
            // were missing, the exception is only logged and nothing is sent.
            mTsc.sendcommand(builder.toString().getBytes("GB2312"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scan request is handled, whatever its result code. The port that
        // onPrintOtherClick closed is reopened here.
        if (requestCode == SCAN_QR_REQUEST) {
            initPrinter();
        }
    }

    /**
     * The open-success hook for openPrinter. It runs on whichever worker thread called
     * openPrinter.
     */
    private interface OnOpenPrinter {
        void openPrinterCallback();
    }
}
