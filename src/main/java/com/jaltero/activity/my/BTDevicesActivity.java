/*
 * Lists Bluetooth devices for the user to pick and returns the chosen device's name and address,
 * plus the requested type, as the activity result. Each scan first fills mDevices with bonded
 * devices and then starts discovery. A receiver, registered from onResume to onPause, adds each
 * found device and hides the progress when discovery finishes. addDevice keeps the list free of
 * duplicate addresses, and DeviceAdapter renders that same list.
 */
package com.jaltero.activity.my;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.procedure.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BTDevicesActivity extends BaseViewActivity {

    /**
     * The type key arrives on the launching Intent, and all three keys go out on the result
     * Intent.
     */
    public static String EXTRA_DEVICE_TYPE = "device_type";
    public static String EXTRA_DEVICE_NAME = "device_name";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    @BindView(R.id.empty_view) View mEmptyView;
    @BindView(R.id.recycler_list) RecyclerView mRecyclerView;
    private DeviceAdapter mAdapter;

    /**
     * Copied unchanged into the result. It is 0 when the launching Intent has no type extra.
     */
    private int mDeviceType;

    /**
     * Null until the options menu is created, so showScanning and hideScanning check it before
     * toggling it.
     */
    private MenuItem mScanMenuItem;

    private List<BluetoothDevice> mDevices;

    @OnClick(R.id.research_button)
    void onResearchClick() {
        // After a scan with no results, the empty view stays visible until this button hides it
        // for the next scan.
        mEmptyView.setVisibility(View.GONE);
    	showScanning();
    	searchDevices();
    }

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_btdevices, null);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("选择设备");

        mDevices = new ArrayList<>();
        mDeviceType = getIntent().getIntExtra(EXTRA_DEVICE_TYPE, 0);
        mAdapter = new DeviceAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
            .colorResId(R.color.line)
            .size(1)
            .showLastDivider()
            .build());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registering here and unregistering in onPause keeps broadcasts from reaching the list
        // while the screen is paused.
        this.registerReceiver(mReceiver, filter);

        // A scan starts on each resume unless the adapter is already discovering, so a discovery
        // that is still running is not restarted.
        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            showScanning();
            searchDevices();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        this.unregisterReceiver(mReceiver);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.menu_btdevices, menu);
    	
        mScanMenuItem = menu.findItem(R.id.scan);

        // The menu can be created after onResume has already started a scan, so the scan item's
        // first visibility follows the current state of the progress view.
        if (mProgress.getVisibility() == View.VISIBLE) {
            mScanMenuItem.setVisible(false);
        } else {
            mScanMenuItem.setVisible(true);
        }
        
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every selection is reported as handled, but only the scan item starts a new scan.
    	if (item.getItemId() == R.id.scan) {
    		showScanning();
        	searchDevices();
    	}
    	
    	return true;
    }
    
    /**
     * Devices are matched by address only, so a device that is both bonded and found by discovery
     * appears once. The linear search makes each add proportional to the list size.
     */
    private synchronized void addDevice(BluetoothDevice device) {
    	for (BluetoothDevice existedDevice : mDevices) {
    		if (existedDevice.getAddress().equals(device.getAddress())) {
    			return;
    		}
    	}
    	
    	mDevices.add(device);
    }
    
    private void showScanning() {
    	showProgressDialog();
        if (mScanMenuItem != null) {
            mScanMenuItem.setVisible(false);
        }
    }
    
    private void hideScanning() {
    	hideProgressDialog();
        
        if (mScanMenuItem != null) {
            mScanMenuItem.setVisible(true);
        }

        // Runs when discovery ends or fails to start. For example, zero bonded and zero found
        // devices leaves the list empty and shows the empty view.
        if (mDevices.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
    
    private void searchDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        // Each scan starts from a fresh list holding only the bonded devices, which drops devices
        // found by earlier scans.
        mDevices.clear();
        if (devices.size() > 0) {
            for(BluetoothDevice device : devices){
            	addDevice(device);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Results arrive later through mReceiver. ACTION_DISCOVERY_FINISHED hides the progress, or
        // it is hidden at once when discovery cannot start.
        if (!BluetoothAdapter.getDefaultAdapter().startDiscovery()) {
            hideScanning();
        }
    }
    
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            	// A repeated broadcast for an address already in the list leaves it unchanged,
            	// though the whole list is still redrawn.
            	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            	addDevice(device);
            	mAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	hideScanning();
            }
        }
    };
    
    class DeviceHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_tick) ImageView itemTick;
        @BindView(R.id.item_title) TextView itemTitle;

        public DeviceHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceHolder> {
        @Override
        public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceHolder(getLayoutInflater().inflate(R.layout.item_device, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceHolder holder, int position) {
        	final BluetoothDevice device = mDevices.get(position);
        	
        	// A device whose name is null or empty is labelled by its address, but the result
        	// still carries the raw name.
        	if (device.getName() != null && !device.getName().isEmpty()) {
        		holder.itemTitle.setText(device.getName());
        	} else {
        		holder.itemTitle.setText(device.getAddress());
        	}
        	final String name = device.getName();
        	final String address = device.getAddress();
            // Tapping a row returns RESULT_OK with this device's name and address and the
            // requested type, then closes the screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_DEVICE_NAME, name);
                    data.putExtra(EXTRA_DEVICE_ADDRESS, address);
                    data.putExtra(EXTRA_DEVICE_TYPE, mDeviceType);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDevices.size();
        }
    }
}
