/*
 * Stand-in for the bim Bluetooth barcode-scanner SDK (com.bim.io, a vendor jar, not served by any
 * registry). ATConnectThread is the SDK's connection thread; the app reads only its static flag,
 * which says whether the scanner link is up. The stand-in BluetoothConnect sets it.
 */
package com.bim.io;

public class ATConnectThread {
    /** True while a Bluetooth scanner is connected. */
    public static boolean CONNECT_BLUETOOTH_SUCCESS = false;
}
