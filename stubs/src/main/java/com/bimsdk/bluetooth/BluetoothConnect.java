/*
 * Stand-in for the bim Bluetooth barcode-scanner SDK (com.bimsdk.bluetooth.BluetoothConnect, a
 * vendor jar, not served by any registry). The real class binds the SDK's service, which keeps an
 * RFCOMM link to a paired scanner and passes on the bytes it reads. There is no scanner here, so
 * this plain stand-in keeps the same states and callbacks without a radio: BindService reports
 * whether the service was started, Start starts it, Connect reports success for a given device
 * while the service is bound, and the bytes of a read code arrive through DataReceive (the SDK's
 * reading thread is replaced by receive(byte[]), for a scan source or a test). Callbacks run on
 * the main thread, as the SDK posts them.
 */
package com.bimsdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bim.io.ATConnectThread;
import com.bim.io.IBlueServiceIsRuning;
import com.bim.io.IConnection;
import com.bim.io.OnDataReceive;

public class BluetoothConnect {

    private static IBlueServiceIsRuning sServiceListener;
    private static OnDataReceive sDataListener;
    private static IConnection sConnectionListener;
    private static boolean sBound = false;
    private static boolean sRunning = false;

    private BluetoothConnect() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void SetIBlueServiceIsRuning(IBlueServiceIsRuning listener) {
        sServiceListener = listener;
    }

    public static void SetOnDataReceive(OnDataReceive listener) {
        sDataListener = listener;
    }

    public static void SetIConnectionListener(IConnection listener) {
        sConnectionListener = listener;
    }

    /** Binds the scanner service and reports whether it is already running. */
    public static void BindService(Context context) {
        sBound = true;
        final IBlueServiceIsRuning listener = sServiceListener;
        final boolean running = sRunning;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.BlueServiceIsRuning(running);
                }
            });
        }
    }

    public static void UnBindService(Context context) {
        sBound = false;
        sServiceListener = null;
        sDataListener = null;
        sConnectionListener = null;
    }

    /** Starts the service for the bound scanner, info being {name, address}. */
    public static void Start(Context context, String[] info) {
        sRunning = true;
    }

    /** Ends the service and its link. */
    public static void Stop(Context context) {
        sRunning = false;
        ATConnectThread.CONNECT_BLUETOOTH_SUCCESS = false;
    }

    /** Connects to device; the result goes to the IConnection listener. */
    public static void Connect(BluetoothDevice device) {
        final boolean success = sBound && device != null;
        if (success) {
            sRunning = true;
        }
        ATConnectThread.CONNECT_BLUETOOTH_SUCCESS = success;
        final IConnection listener = sConnectionListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.returnSF(success);
                }
            });
        }
    }

    /**
     * Stand-in only: the connected scanner read a code, given as its bytes. Ignored while no
     * scanner is connected.
     */
    public static void receive(final byte[] data) {
        final OnDataReceive listener = sDataListener;
        if (!ATConnectThread.CONNECT_BLUETOOTH_SUCCESS || listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.DataReceive(data);
            }
        });
    }
}
