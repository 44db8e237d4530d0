package com.jaltero.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth devices each user has bound on this phone, kept in the preferences "bt_devices":
 * for the bar-code scanner the keys "barscan_name_USERID" and "barscan_address_USERID".
 */
public class BtPreferences {
    private static final String PREFS = "bt_devices";
    // The other kinds of device follow the scanner's keys with their own prefix ("KIND_name_USERID",
    // "KIND_address_USERID"); "KIND_devices_USERID" holds the devices the user added, a JSON array
    // of {name, address}.
    private static final String BARSCAN = "barscan";
    private static final String PRINTER = "printer";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The scanner bound by userId as {name, address}, or null when none is bound (or no user is
     * logged in).
     */
    public static String[] getBindBarscanDeviceInfo(Context context, Long userId) {
        if (userId == null) {
            return null;
        }
        SharedPreferences p = prefs(context);
        String address = p.getString("barscan_address_" + userId, null);
        if (address == null) {
            return null;
        }
        return new String[]{p.getString("barscan_name_" + userId, ""), address};
    }

    /** The printer bound by userId as {name, address}, or null when none is bound. */
    public static String[] getBindPrinterDeviceInfo(Context context, Long userId) {
        return getBindDeviceInfo(context, PRINTER, userId);
    }

    /** Makes the device the scanner userId scans with, in place of any other. */
    public static void bindBarscanDevice(Context context, Long userId, String name, String address) {
        bindDevice(context, BARSCAN, userId, name, address);
    }

    /** Makes the device the printer userId prints labels on, in place of any other. */
    public static void bindPrinterDevice(Context context, Long userId, String name, String address) {
        bindDevice(context, PRINTER, userId, name, address);
    }

    /** userId has no scanner bound afterwards; the added devices stay. */
    public static void unbindBarscanDevice(Context context, Long userId) {
        unbindDevice(context, BARSCAN, userId);
    }

    /** userId has no printer bound afterwards; the added devices stay. */
    public static void unbindPrinterDevice(Context context, Long userId) {
        unbindDevice(context, PRINTER, userId);
    }

    /** The scanners userId added, each {name, address}, in the order they were added. */
    public static List<String[]> getMyBarscanDevices(Context context, Long userId) {
        return getMyDevices(context, BARSCAN, userId);
    }

    /** The printers userId added, each {name, address}, in the order they were added. */
    public static List<String[]> getMyPrinterDevices(Context context, Long userId) {
        return getMyDevices(context, PRINTER, userId);
    }

    /** Adds a scanner to userId's devices; one already there (same address) takes the new name. */
    public static void addMyBarscanDevice(Context context, Long userId, String name, String address) {
        addMyDevice(context, BARSCAN, userId, name, address);
    }

    /** Adds a printer to userId's devices; one already there (same address) takes the new name. */
    public static void addMyPrinterDevice(Context context, Long userId, String name, String address) {
        addMyDevice(context, PRINTER, userId, name, address);
    }

    /** Removes the scanner with this address from userId's devices. */
    public static void deleteMyBarscanDevice(Context context, Long userId, String address) {
        deleteMyDevice(context, BARSCAN, userId, address);
    }

    /** Removes the printer with this address from userId's devices. */
    public static void deleteMyPrinterDevice(Context context, Long userId, String address) {
        deleteMyDevice(context, PRINTER, userId, address);
    }

    private static String[] getBindDeviceInfo(Context context, String kind, Long userId) {
        if (userId == null) {
            return null;
        }
        SharedPreferences p = prefs(context);
        String address = p.getString(kind + "_address_" + userId, null);
        if (address == null) {
            return null;
        }
        return new String[]{p.getString(kind + "_name_" + userId, ""), address};
    }

    private static void bindDevice(Context context, String kind, Long userId, String name, String address) {
        if (userId == null || address == null) {
            return;
        }
        prefs(context).edit()
                .putString(kind + "_name_" + userId, name == null ? "" : name)
                .putString(kind + "_address_" + userId, address)
                .apply();
    }

    private static void unbindDevice(Context context, String kind, Long userId) {
        if (userId == null) {
            return;
        }
        prefs(context).edit()
                .remove(kind + "_name_" + userId)
                .remove(kind + "_address_" + userId)
                .apply();
    }

    private static List<String[]> getMyDevices(Context context, String kind, Long userId) {
        List<String[]> devices = new ArrayList<>();
        if (userId == null) {
            return devices;
        }
        String json = prefs(context).getString(kind + "_devices_" + userId, null);
        if (json == null) {
            return devices;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                devices.add(new String[]{o.optString("name"), o.getString("address")});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devices;
    }

    private static void saveMyDevices(Context context, String kind, Long userId, List<String[]> devices) {
        JSONArray array = new JSONArray();
        try {
            for (String[] device : devices) {
                array.put(new JSONObject().put("name", device[0]).put("address", device[1]));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs(context).edit().putString(kind + "_devices_" + userId, array.toString()).apply();
    }

    private static void addMyDevice(Context context, String kind, Long userId, String name, String address) {
        if (userId == null || address == null) {
            return;
        }
        List<String[]> devices = getMyDevices(context, kind, userId);
        String[] added = new String[]{name == null ? "" : name, address};
        boolean replaced = false;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i)[1].equals(address)) {
                devices.set(i, added);
                replaced = true;
            }
        }
        if (!replaced) {
            devices.add(added);
        }
        saveMyDevices(context, kind, userId, devices);
    }

    private static void deleteMyDevice(Context context, String kind, Long userId, String address) {
        if (userId == null) {
            return;
        }
        List<String[]> devices = getMyDevices(context, kind, userId);
        List<String[]> kept = new ArrayList<>();
        for (String[] device : devices) {
            if (!device[1].equals(address)) {
                kept.add(device);
            }
        }
        saveMyDevices(context, kind, userId, kept);
    }

    // The QC report's Bluetooth keyboard: "blue_tool_open" false turns the feature off (on unless set),
    // "show_operate_guide" whether the keyboard's operation guide still shows on connecting.
    private static final String BLUE_TOOL_OPEN = "blue_tool_open";
    private static final String SHOW_OPERATE_GUIDE = "show_operate_guide";

    public static boolean getBlueToolOpenStatus(Context context) {
        return prefs(context).getBoolean(BLUE_TOOL_OPEN, true);
    }

    public static boolean getShowOperateGuildStatus(Context context) {
        return prefs(context).getBoolean(SHOW_OPERATE_GUIDE, true);
    }

    public static void saveShowOperateGuildStatus(Context context, boolean show) {
        prefs(context).edit().putBoolean(SHOW_OPERATE_GUIDE, show).apply();
    }
}
