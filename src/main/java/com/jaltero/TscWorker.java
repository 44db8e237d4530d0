package com.jaltero;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.jaltero.util.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

/**
 * Talks TSPL (the command language of TSC label printers) to the bound printer over a Bluetooth
 * serial (SPP) socket: openport connects to the printer's address, setup and clearbuffer send the
 * label's size and settings, sendcommand sends the label's own commands as the caller encoded them
 * (GB2312 for Chinese text), closeport disconnects. The port is opened and written on worker
 * threads (connecting blocks) and may be closed from the main thread.
 */
public class TscWorker {
    private static final String TAG = "TscWorker";
    /** The serial port profile, which the printers answer on. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String CHARSET = "GB2312";

    private volatile BluetoothSocket mSocket;
    private volatile OutputStream mOutput;

    /**
     * Connects to the printer with this Bluetooth address, closing an earlier connection first.
     * Blocks until connected; false when Bluetooth is off or missing, the address is not valid or
     * the printer does not answer.
     */
    public boolean openport(String address) {
        closeport();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || address == null
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // Discovery slows a connection down, so it is stopped first.
        adapter.cancelDiscovery();
        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Kept before connecting so that closeport can break off a connect that hangs.
            mSocket = socket;
            socket.connect();
            mOutput = socket.getOutputStream();
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtil.error(TAG, "openport " + address + ": " + e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // nothing left to close
                }
            }
            if (mSocket == socket) {
                mSocket = null;
            }
            mOutput = null;
            return false;
        }
    }

    /** Disconnects from the printer; nothing happens when no port is open. */
    public void closeport() {
        BluetoothSocket socket = mSocket;
        mSocket = null;
        mOutput = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtil.error(TAG, "closeport: " + e);
            }
        }
    }

    /** True while a port is open and its connection holds. */
    public boolean isConnected() {
        BluetoothSocket socket = mSocket;
        return socket != null && mOutput != null && socket.isConnected();
    }

    /**
     * Sets the label up: its width and height in mm, print speed (inch/s) and density (0-15), and
     * how the printer finds the labels: sensor 0 = by the gap between them, 1 = by a black mark;
     * sensorDistance is that gap (or mark) in mm and sensorOffset its offset in mm.
     */
    public void setup(int width, int height, int speed, int density, int sensor, int sensorDistance, int sensorOffset) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, "SIZE %d mm, %d mm\r\n", width, height));
        sb.append(String.format(Locale.US, "SPEED %d\r\n", speed));
        sb.append(String.format(Locale.US, "DENSITY %d\r\n", density));
        if (sensor == 1) {
            sb.append(String.format(Locale.US, "BLINE %d mm, %d mm\r\n", sensorDistance, sensorOffset));
        } else {
            sb.append(String.format(Locale.US, "GAP %d mm, %d mm\r\n", sensorDistance, sensorOffset));
        }
        sendText(sb.toString());
    }

    /** Clears the printer's image buffer, so the next label starts blank. */
    public void clearbuffer() {
        sendText("CLS\r\n");
    }

    /** Sends TSPL text, encoded as GB2312. */
    private boolean sendText(String command) {
        try {
            return sendcommand(command.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(TAG, "sendcommand: " + e);
            return false;
        }
    }

    /**
     * Sends encoded TSPL commands as they are. False when no port is open or the write fails (the
     * port is then closed, so isConnected turns false and the caller opens it again).
     */
    public boolean sendcommand(byte[] command) {
        OutputStream output = mOutput;
        if (output == null) {
            LogUtil.error(TAG, "sendcommand: port not open");
            return false;
        }
        try {
            synchronized (output) {
                output.write(command);
                output.flush();
            }
            return true;
        } catch (IOException e) {
            LogUtil.error(TAG, "sendcommand: " + e);
            closeport();
            return false;
        }
    }
}
