package com.jaltero.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.newcorepro.R;
import com.jaltero.preferences.BtPreferences;
import com.jaltero.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备: the signed-in user's Bluetooth scanners and label printers (BtPreferences, per
 * AuthUser.id). Each kind lists the devices the user added, the bound one marked; tapping another
 * binds it instead, tapping the bound one opens DeviceDetailActivity to unbind or forget it. "Add"
 * goes through AddDeviceActivity and BTDevicesActivity, and the picked device is added and bound.
 */
public class MyDevicesActivity extends BaseViewActivity {

    private static final int ADD_DEVICE_REQUEST = 1;
    private static final int DEVICE_DETAIL_REQUEST = 2;
    /** The device types AddDeviceActivity and DeviceDetailActivity use. */
    private static final int TYPE_BARSCAN = 1;
    private static final int TYPE_PRINTER = 2;

    private ViewGroup mBarscanList;
    private View mBarscanEmpty;
    private ViewGroup mPrinterList;
    private View mPrinterEmpty;

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_my_devices, null);
        mBarscanList = (ViewGroup) view.findViewById(R.id.barscan_list);
        mBarscanEmpty = view.findViewById(R.id.barscan_empty);
        mPrinterList = (ViewGroup) view.findViewById(R.id.printer_list);
        mPrinterEmpty = view.findViewById(R.id.printer_empty);
        view.findViewById(R.id.add_device_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MyDevicesActivity.this, AddDeviceActivity.class), ADD_DEVICE_REQUEST);
            }
        });
        view.findViewById(R.id.failed_reason_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyDevicesActivity.this, BTFailedReasonActivity.class));
            }
        });
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("我的设备");
        showDevices();
    }

    private Long userId() {
        return AuthUserHelper.getAuthUser(this).getId();
    }

    /** Rebuilds both lists from the preferences. */
    private void showDevices() {
        Long userId = userId();
        showDevices(TYPE_BARSCAN, mBarscanList, mBarscanEmpty,
                BtPreferences.getMyBarscanDevices(this, userId),
                BtPreferences.getBindBarscanDeviceInfo(this, userId));
        showDevices(TYPE_PRINTER, mPrinterList, mPrinterEmpty,
                BtPreferences.getMyPrinterDevices(this, userId),
                BtPreferences.getBindPrinterDeviceInfo(this, userId));
    }

    private void showDevices(final int type, ViewGroup list, View emptyView, List<String[]> devices, String[] bound) {
        List<String[]> shown = new ArrayList<>(devices);
        // A device bound before it was kept in the list (or by another screen) is shown too.
        if (bound != null && indexOf(shown, bound[1]) < 0) {
            shown.add(0, bound);
        }
        list.removeAllViews();
        for (final String[] device : shown) {
            final boolean isBound = bound != null && bound[1].equals(device[1]);
            View row = getLayoutInflater().inflate(R.layout.item_my_device, list, false);
            ((TextView) row.findViewById(R.id.device_name)).setText(displayName(device));
            ((TextView) row.findViewById(R.id.device_address)).setText(device[1]);
            ((TextView) row.findViewById(R.id.device_status)).setText(isBound ? R.string.bound : R.string.tap_to_bind);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBound) {
                        openDetail(type, device);
                    } else {
                        bind(type, device[0], device[1]);
                        ToastUtil.show(MyDevicesActivity.this, "已绑定 " + displayName(device));
                        showDevices();
                    }
                }
            });
            list.addView(row);
        }
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        list.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static int indexOf(List<String[]> devices, String address) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i)[1].equals(address)) {
                return i;
            }
        }
        return -1;
    }

    /** A device without a name goes by its address. */
    private static String displayName(String[] device) {
        return device[0] == null || device[0].isEmpty() ? device[1] : device[0];
    }

    private void bind(int type, String name, String address) {
        if (type == TYPE_BARSCAN) {
            BtPreferences.bindBarscanDevice(this, userId(), name, address);
        } else if (type == TYPE_PRINTER) {
            BtPreferences.bindPrinterDevice(this, userId(), name, address);
        }
    }

    private void openDetail(int type, String[] device) {
        Intent intent = new Intent(this, DeviceDetailActivity.class);
        intent.putExtra("title", displayName(device));
        intent.putExtra("address", device[1]);
        intent.putExtra("deviceType", type);
        startActivityForResult(intent, DEVICE_DETAIL_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == ADD_DEVICE_REQUEST) {
            // The picked device joins the user's devices of its kind and becomes the bound one.
            String name = data.getStringExtra(BTDevicesActivity.EXTRA_DEVICE_NAME);
            String address = data.getStringExtra(BTDevicesActivity.EXTRA_DEVICE_ADDRESS);
            int type = data.getIntExtra(BTDevicesActivity.EXTRA_DEVICE_TYPE, 0);
            if (address == null) {
                return;
            }
            if (type == TYPE_BARSCAN) {
                BtPreferences.addMyBarscanDevice(this, userId(), name, address);
            } else if (type == TYPE_PRINTER) {
                BtPreferences.addMyPrinterDevice(this, userId(), name, address);
            } else {
                return;
            }
            bind(type, name, address);
            ToastUtil.show(this, "已绑定 " + displayName(new String[]{name, address}));
            showDevices();
        } else if (requestCode == DEVICE_DETAIL_REQUEST) {
            // DeviceDetailActivity has already changed the preferences; only the lists are redrawn.
            int result = data.getIntExtra("result", 0);
            if (result == DeviceDetailActivity.RESULT_UNBIND) {
                ToastUtil.show(this, "已解绑");
            } else if (result == DeviceDetailActivity.RESULT_DELETE) {
                ToastUtil.show(this, "已删除");
            }
            showDevices();
        }
    }
}
