/*
 * Shows one device, named by the "title", "address" and "deviceType" intent extras, and lets the
 * user unbind or delete it after a confirmation dialog. onCreate reads the extras into fields that
 * both click handlers later read. Confirming either dialog updates BtPreferences for the signed-in
 * user, returns RESULT_OK with an intent carrying the action code and device type, and finishes.
 * Cancelling only closes the dialog.
 */
package com.jaltero.activity.my;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.ncui.R;
import com.jaltero.preferences.BtPreferences;

public class DeviceDetailActivity extends BaseViewActivity {
    /**
     * Action codes sent under the "result" extra so the caller can tell an unbind from a delete,
     * since both come back with Activity.RESULT_OK.
     */
    public static final int RESULT_UNBIND = 1;
    public static final int RESULT_DELETE = 2;

    private String mDeviceName;
    private String mDeviceAddress;
    /**
     * 1 selects the Barscan preferences and 2 the printer preferences; any other value matches
     * neither branch in the handlers.
     */
    private int mDeviceType;

    @OnClick(com.jaltero.newcorepro.R.id.disconnect_btn)
    void onDisconnectClick() {
        new AlertDialog.Builder(this).setMessage("确定解绑设备 " + mDeviceName + "？")
                .setPositiveButton(com.jaltero.procedure.R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The unbind calls get only the user id, not mDeviceAddress, so the stored
                        // device entry itself is left in place here.
                        if (mDeviceType == 1) {
                            BtPreferences.unbindBarscanDevice(DeviceDetailActivity.this, AuthUserHelper.getAuthUser(DeviceDetailActivity.this).getId());
                        } else if (mDeviceType == 2) {
                            BtPreferences.unbindPrinterDevice(DeviceDetailActivity.this, AuthUserHelper.getAuthUser(DeviceDetailActivity.this).getId());
                        }

                        // This result carries only the action code and type; unlike the delete
                        // result it has no address.
                        Intent intent = new Intent();
                        intent.putExtra("result", RESULT_UNBIND);
                        intent.putExtra("deviceType", mDeviceType);
                        DeviceDetailActivity.this.setResult(Activity.RESULT_OK, intent);
                        DeviceDetailActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();


    }

    @OnClick(com.jaltero.newcorepro.R.id.ignore_btn)
    void onIgnoreClick() {
        new AlertDialog.Builder(this).setMessage("确定删除设备 " + mDeviceName + "？")
                .setPositiveButton(com.jaltero.procedure.R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Delete runs the same unbind as above first, then removes the entry keyed
                        // by mDeviceAddress for this user.
                        if (mDeviceType == 1) {
                            BtPreferences.unbindBarscanDevice(DeviceDetailActivity.this, AuthUserHelper.getAuthUser(DeviceDetailActivity.this).getId());
                            BtPreferences.deleteMyBarscanDevice(DeviceDetailActivity.this, AuthUserHelper.getAuthUser(DeviceDetailActivity.this).getId(), mDeviceAddress);
                        } else if (mDeviceType == 2) {
                            BtPreferences.unbindPrinterDevice(DeviceDetailActivity.this, AuthUserHelper.getAuthUser(DeviceDetailActivity.this).getId());
                            BtPreferences.deleteMyPrinterDevice(DeviceDetailActivity.this, AuthUserHelper.getAuthUser(DeviceDetailActivity.this).getId(), mDeviceAddress);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("result", RESULT_DELETE);
                        intent.putExtra("deviceType", mDeviceType);
                        // The address is the same value the delete above used as its key.
                        intent.putExtra("deviceAddress", mDeviceAddress);
                        DeviceDetailActivity.this.setResult(Activity.RESULT_OK, intent);
                        DeviceDetailActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected View onAppendView() {
        // Inflated with no parent and handed back to the base class; binding here wires both
        // buttons to the handlers above.
        View view = getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.view_device_detail, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDeviceName = getIntent().getStringExtra("title");
        mDeviceAddress = getIntent().getStringExtra("address");
        // A missing deviceType gives 0, so either confirm still sends RESULT_OK and finishes
        // without touching preferences.
        mDeviceType = getIntent().getIntExtra("deviceType", 0);

        // The same title extra also appears in both confirmation messages.
        getSupportActionBar().setTitle(mDeviceName);
    }
}
