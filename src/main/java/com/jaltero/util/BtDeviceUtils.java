package com.jaltero.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

/**
 * The Bluetooth keyboard's connection: a keyboard is an input device (HID host profile, 4, which
 * BluetoothProfile keeps hidden as INPUT_DEVICE).
 */
public class BtDeviceUtils {
    private static final int PROFILE_INPUT_DEVICE = 4;

    /** True when the adapter is on and an input device (keyboard) is connected through it. */
    public static boolean checkBlueIsConnect(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(PROFILE_INPUT_DEVICE) == BluetoothProfile.STATE_CONNECTED;
    }
}
