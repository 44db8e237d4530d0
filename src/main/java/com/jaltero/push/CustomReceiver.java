/*
 * Turns incoming push broadcasts into system notifications, in-app events and, for some task
 * types, a looping alert sound. onReceive parses the JSON data extra, reads title, alert, type and
 * user_object, then branches on type. Each branch calls showNotification and posts a
 * NotificationItem on the default EventBus whose type code, and sometimes id, tells subscribers
 * what changed; many branches also call showAlertDialog. The notification manager, sound pool,
 * handler and playing flag are static, so every receiver instance shares them. A started sound
 * runs until stopAlertSound releases it, either from the two-minute delayed runnable or from a
 * caller outside this class.
 */
package com.jaltero.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.jaltero.activity.order.SupplierOrderDetailActivity;
import com.jaltero.activity.worktask.ProcurementQcActivity;
import com.jaltero.newcorepro.R;
import com.jaltero.preferences.AuthPreference;
import com.jaltero.util.LogUtil;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomReceiver extends BroadcastReceiver {

    private static final String TAG = "CustomReceiver";
    private static boolean mDialogShowing;

    @Override
    public void onReceive(Context context, Intent intent) {
        AuthPreference.getPassword(context);
        AuthPreference.getQrcode(context);


        String action = intent.getAction();
        // The channel is only logged; branching relies on the type field of the data alone.
        String channel = intent.getExtras().getString("com.avos.avoscloud.Channel");
        JSONObject json = null;
        // Data that is not valid JSON is printed and the broadcast is dropped with no
        // notification.
        try {
            json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

       LogUtil.debug(TAG, "got action " + action + " on channel " + channel + " with:"
                + json);


        String title = "";
        String alert = "";
        String type = "";

        JSONObject userObject = null;
        // Keys are read in order and the first missing one skips the rest, leaving their defaults.
        // Example: {"title":"T","alert":"A","type":"INVENTORY"} has no user_object, so userObject
        // stays null, yet the INVENTORY branch still runs because it never reads it. Without a
        // type key, type stays empty and no branch matches.
        try {
            title = json.getString("title");
            alert = json.getString("alert");
            type = json.getString("type");
            userObject = json.getJSONObject("user_object");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads whose results are discarded still matter here: a missing key throws JSONException,
        // which skips the notification and the event for that message.
        try {
            if (type.equals("DISPATCH_TASK")) {
                long taskId = userObject.getLong("id");
                showNotification(context, title, alert, null);
                showAlertDialog(context);
                NotificationItem item = new NotificationItem();
                // Type 3 events carry the dispatched task id.
                item.id = taskId;
                item.type = 3;
                EventBus.getDefault().post(item);
            } else if (type.equals("INVENTORY_TASK")) {
                showNotification(context, title, alert, null);
                showAlertDialog(context);
                // Type 4 carries no id; MATERIAL_TASK posts the same code but without the alert
                // sound.
                NotificationItem item = new NotificationItem();
                item.type = 4;
                EventBus.getDefault().post(item);
            } else if (type.equals("CONFIRM_PROCESSING")) {

                long taskId = userObject.getLong("bill_id");
                userObject.getLong("procedure_id");
                userObject.getString("procedure_name");

                showNotification(context, title, alert, null);
                showAlertDialog(context);
                NotificationItem item = new NotificationItem();
                // Type 2 events carry the bill id.
                item.id = taskId;
                item.type = 2;
                EventBus.getDefault().post(item);

            }else if (type.equals("PROCEDURE_TASK")) {
                userObject.getLong("bill_id");
                long procedureId = userObject.getLong("procedure_id");
                userObject.getString("procedure_name");
                showNotification(context, title, alert, null);
                showAlertDialog(context);
                NotificationItem item = new NotificationItem();
                // Type 1 events carry the procedure id.
                item.id = procedureId;
                item.type = 1;
                EventBus.getDefault().post(item);
            } else if(type.equals("REJECT_PROCESSING")) {
                userObject.getLong("procedure_id");
                userObject.getLong("processingtask_id");
                userObject.getString("procedure_name");
                showNotification(context, title, alert, null);
                showAlertDialog(context);
                NotificationItem item = new NotificationItem();
                // Type 6 carries no id.
                item.type = 6;
                EventBus.getDefault().post(item);
            }else if(type.equals("MATERIAL_TASK") ){
                showNotification(context, title, alert, null);
                NotificationItem item = new NotificationItem();
                item.type = 4;
                EventBus.getDefault().post(item);
            }else if(type.equals("INVENTORY") ){
                showNotification(context, title, alert, null);
                NotificationItem item = new NotificationItem();
                // Type 5, with no alert sound.
                item.type = 5;
                EventBus.getDefault().post(item);
            }else if(type.equals("ORDER") ){

                // Order id and number become the extras title, orderId and type 1 for
                // SupplierOrderDetailActivity, so tapping the notification opens that order.
                Long orderId = userObject.getLong("order_id");
                String orderNumber = userObject.getString("order_number");
                Intent intentForword = new Intent(context, SupplierOrderDetailActivity.class);
                intentForword.putExtra("title", orderNumber);
                intentForword.putExtra("orderId", orderId);
                intentForword.putExtra("type",1);

                showNotification(context, title, alert, intentForword);
                NotificationItem item = new NotificationItem();
                item.type = 7;
                EventBus.getDefault().post(item);
            }else if(type.equals("PROCUREMENT_ORDER") ){
                showNotification(context, title, alert, null);
                NotificationItem item = new NotificationItem();
                item.type = 7;
                EventBus.getDefault().post(item);
            }else if(type.equals("ORDER_DELIVERY") ){

                // Same extras as ORDER, plus record set to true.
                Long orderId = userObject.getLong("order_id");
                String orderNumber = userObject.getString("order_number");
                Intent intentForword = new Intent(context, SupplierOrderDetailActivity.class);
                intentForword.putExtra("title", orderNumber);
                intentForword.putExtra("orderId", orderId);
                intentForword.putExtra("type",1);
                intentForword.putExtra("record",true);
                showNotification(context, title, alert, intentForword);
                NotificationItem item = new NotificationItem();
                item.type = 7;
                EventBus.getDefault().post(item);
            }  else if(type.equals("PRODUCTION_ORDER") ){
                showNotification(context, title, alert, null);
                NotificationItem item = new NotificationItem();
                item.type = 7;
                EventBus.getDefault().post(item);
            }  else if(type.equals("ORDER_INVENTORY_CHANGE") ){
                // Same extras as ORDER, without record.
                Long orderId = userObject.getLong("order_id");
                String orderNumber = userObject.getString("order_number");
                Intent intentForword = new Intent(context, SupplierOrderDetailActivity.class);
                intentForword.putExtra("title", orderNumber);
                intentForword.putExtra("orderId", orderId);
                intentForword.putExtra("type",1);

                showNotification(context, title, alert, intentForword);
                NotificationItem item = new NotificationItem();
                item.type = 7;
                EventBus.getDefault().post(item);
            } else if(type.equals("PROCEDURE_QC_TASK")) {
                userObject.getLong("bill_id");
                userObject.getLong("procedure_id");
                userObject.getString("procedure_name");
                showNotification(context, title, alert, null);
                showAlertDialog(context);
                NotificationItem item = new NotificationItem();
                // Code 7 is posted with no id by many order, procurement and procedure branches.
                item.type = 7;
                EventBus.getDefault().post(item);
            } else if(type.equals("REPAIR_TASK")) {
                userObject.getLong("procedure_id");
                showNotification(context, title, alert, null);
                showAlertDialog(context);
                NotificationItem item = new NotificationItem();
                item.type = 7;
                EventBus.getDefault().post(item);
            }else if(type.equals("ORDER_PENDING_DELIVERY") ){
                Long orderId = userObject.getLong("order_id");
                String orderNumber = userObject.getString("order_number");
                Intent intentForword = new Intent(context, SupplierOrderDetailActivity.class);
                intentForword.putExtra("title", orderNumber);
                intentForword.putExtra("orderId", orderId);
                intentForword.putExtra("record",true);
                showNotification(context, title, alert, intentForword);
                NotificationItem item = new NotificationItem();
                item.type = 7;
                EventBus.getDefault().post(item);
            }
            else if(type.equals("PROCUREMENT_ORDER_RECEIVE") ){
                showNotification(context, title, alert, null);
                NotificationItem item = new NotificationItem();
                item.type = 7;
                EventBus.getDefault().post(item);
            }
            else if(type.equals("OUTSOURCE_CREATE") ||
                    type.equals("OUTSOURCE_SEND")  ||
                    type.equals("OUTSOURCE_RECEIVE") ){
                // The three outsourcing types share code 8; outsourcing_id must be present though
                // its value is unused.
                userObject.getLong("outsourcing_id");

                showNotification(context, title, alert, null);
                NotificationItem item = new NotificationItem();
                item.type = 8;
                EventBus.getDefault().post(item);
            }
            else if(type.equals("PROCUREMENT_ORDER_IN_INVENTORY") ||
                    type.equals("PROCUREMENT_ORDER_INSPECTION_IN")) {
                showNotification(context, title, alert, null);
                NotificationItem item = new NotificationItem();
                item.type = 7;
                EventBus.getDefault().post(item);
            }else if(type.equals("PROCUREMENT_ORDER_INSPECTION_TASK") ){

                // The intent carries no extras; tapping opens ProcurementQcActivity.
                showNotification(context, title, alert, new Intent(context, ProcurementQcActivity.class));
                NotificationItem item = new NotificationItem();
                item.type = 7;
                EventBus.getDefault().post(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached from the first context that reaches getNotificationManager and reused for all later
     * calls.
     */
    private static NotificationManager mNotificationManager;

    private NotificationManager getNotificationManager(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        }
        return mNotificationManager;
    }

    /**
     * Builds and posts one notification on a channel whose id is the package name; when
     * intentForword is non-null, tapping the notification launches it.
     */
    private void showNotification(Context context, String title, String msg, Intent intentForword) {

        // Channels exist from API 26. This runs on every notification, and creating a channel with
        // an existing id updates only its name and description, so the lights, vibration and
        // bypass settings take effect only on first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            NotificationChannel mChannel = new NotificationChannel(   context.getPackageName(), "NewcoreApp",  NotificationManager.IMPORTANCE_DEFAULT );
            // canBypassDnd, canShowBadge, getAudioAttributes, getGroup and shouldShowLights only
            // read values and change nothing.
            mChannel.canBypassDnd();
            mChannel.enableLights(true);
            // Hides the notification on a secure lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setLightColor(Color.RED);
            mChannel.canShowBadge();
            mChannel.enableVibration(true);
            mChannel.getAudioAttributes();

            mChannel.getGroup();
            mChannel.setBypassDnd(true);
            // Milliseconds: wait 100, vibrate 100, wait 200.
            mChannel.setVibrationPattern(new long[]{ 100, 100, 200 });
            mChannel.shouldShowLights();

            getNotificationManager(context).createNotificationChannel(mChannel);
        }



       NotificationCompat.Builder mBuilder;
        // The builder's channel id matches the one created above, so on API 26 and later the
        // notification lands on that channel.
        mBuilder = new NotificationCompat.Builder(context,
                    context.getPackageName())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setSound(
                            RingtoneManager
                                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            ;
         if (intentForword != null) {
            // A random request code gives each notification its own PendingIntent, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier order notification.
            PendingIntent pendingIntent  = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intentForword, PendingIntent.FLAG_UPDATE_CURRENT);


            mBuilder.setContentIntent(pendingIntent);
        }

        // The id is the current time cut to int, so each post normally gets a new id and stacks
        // rather than replacing the last; two posts in the same millisecond share an id.
        getNotificationManager(context).notify((int) System.currentTimeMillis(), mBuilder.build());
    }

    private static SoundPool mSoundPool;
    private static int mSoundId;
    /**
     * Created when the class is first loaded, so it runs the stop runnable on that thread's
     * looper.
     */
    private static Handler mHandler = new Handler();
    private static SoundDelayRunable mSoundDelay = new SoundDelayRunable();
    /**
     * 2 × 60 × 1000 = 120000 ms, so the alert stops after two minutes unless it is stopped sooner.
     */
    private static final int ALERT_SOUND_DELAY = 2 * 60 * 1000; // 2 min

    static class SoundDelayRunable implements Runnable {
        @Override
        public void run() {
            stopAlertSound();
        }
    }

    private static boolean mIsAlertSoundPlaying = false;

    /**
     * Shows no dialog: it loads the alert raw sound into a new pool, plays it looping once loaded,
     * and schedules stopAlertSound two minutes later.
     */
    private void showAlertDialog(Context context) {

        // The flag turns true only when loading completes. A second call before then finds the
        // pool already set and returns without building another.
        if (mIsAlertSoundPlaying || mSoundPool != null) {
            return;
        }
        // Up to 10 streams on the music stream, so the media volume controls the alert.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (mSoundPool != null) {
                    // loop the alert until stopAlertSound() is called
                    mSoundPool.play(sampleId, 1, 1, 1, -1, 1);
                }
                mIsAlertSoundPlaying = true;
            }
        });
        // Loading is asynchronous; playback starts only in the listener above.
        mSoundId = mSoundPool.load(context, R.raw.alert, 1);
        // Schedules the stop on mHandler two minutes from now.
        mHandler.postDelayed(mSoundDelay, ALERT_SOUND_DELAY);
    }


    /**
     * Acts only after loading has completed; before that the flag is false and the call changes
     * nothing. Releasing the pool and setting the field to null lets the next showAlertDialog
     * build a fresh one.
     */
    public static synchronized void stopAlertSound() {
        if (mIsAlertSoundPlaying) {
            if (mSoundPool != null) {
                mIsAlertSoundPlaying = false;
                mSoundPool.stop(mSoundId);
                mSoundPool.unload(mSoundId);
                mSoundPool.release();
                mSoundPool = null;
            }
        }
    }
}
