/*
 * Lets the user add either a scanner or a printer, passing that choice to BTDevicesActivity as
 * device type 1 or 2. The picked device comes back through onActivityResult and is passed straight
 * on to the screen that started this one.
 */
package com.jaltero.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.newcorepro.R;

public class AddDeviceActivity extends BaseViewActivity {

    private static final int ADD_DEVICE_REQUEST = 1;

    @OnClick(R.id.bt_scanner_device)
    void onBtScannerDeviceClick() {
        Intent intent = new Intent(this, BTDevicesActivity.class);
        intent.putExtra(BTDevicesActivity.EXTRA_DEVICE_TYPE, 1);
        // Both buttons use the same request code, so the result handler does not tell them apart;
        // the type travels inside the returned data instead.
        startActivityForResult(intent, ADD_DEVICE_REQUEST);
    }

    @OnClick(R.id.bt_printer_device)
    void onBtPrinterDeviceClick() {
        Intent intent = new Intent(this, BTDevicesActivity.class);
        intent.putExtra(BTDevicesActivity.EXTRA_DEVICE_TYPE, 2);
        startActivityForResult(intent, ADD_DEVICE_REQUEST);
    }

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_add_device, null);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("添加设备");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick is forwarded, carrying its name, address and type extras. A
        // cancelled pick leaves this screen open so the user can choose again.
        if (requestCode == ADD_DEVICE_REQUEST && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
