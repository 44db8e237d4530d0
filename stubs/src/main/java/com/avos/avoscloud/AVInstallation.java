/*
 * Stand-in for LeanCloud's AVInstallation (the push SDK and its cloud are not to be had): the
 * device's installation, with an id made once, whose fields are saved on the device only, in the
 * preferences "av_installation".
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVInstallation {
    private static AVInstallation current;
    private final Map<String, String> fields = new HashMap<>();

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
            SharedPreferences prefs = prefs();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                current.fields.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            if (!current.fields.containsKey("installationId")) {
                current.fields.put("installationId", UUID.randomUUID().toString());
            }
        }
        return current;
    }

    private static SharedPreferences prefs() {
        if (AVOSCloud.applicationContext == null) {
            throw new IllegalStateException("AVOSCloud.initialize was not called");
        }
        return AVOSCloud.applicationContext.getSharedPreferences("av_installation", Context.MODE_PRIVATE);
    }

    public void remove(String key) {
        fields.remove(key);
    }

    public void saveInBackground(final SaveCallback callback) {
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The callback always gets null in this stub, since the save only writes to
                    // local preferences, unlike LeanCloud, which passes an AVException when saving
                    // to its cloud fails.
                    callback.done(null);
                }
            });
        }
    }
}
