package com.huawei.android.launcher.superlauncher.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import com.huawei.android.launcher.superlauncher.R;
import com.huawei.android.launcher.superlauncher.audio.AudioDeviceChangeMgr;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherState;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherStateManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.Map;

/**
 * The ongoing notification of a super-device session: which device the phone is connected to. It is
 * built from the session state, so it shows only while the session is connected. With car sound as the
 * default, it offers the switch of the sound between car and phone while AudioDeviceChangeMgr allows it.
 */
public final class SuperLauncherNotificationManager {
    /**
     * Channel shared with the smart-screen notification.
     */
    static final String CHANNEL_ID = "super_launcher";

    /**
     * One notification stands for the session, whichever kind shows it.
     */
    static final int NOTIFICATION_ID = 0x5350;

    private static final String TAG = "SuperLauncherNotificationManager";

    private static final String ACTION_SWITCH_AUDIO = "com.huawei.android.launcher.superlauncher.SWITCH_AUDIO";

    private static final SuperLauncherNotificationManager INSTANCE = new SuperLauncherNotificationManager();

    private String mDeviceId;

    private String mDeviceName;

    private boolean mIsShowing;

    private Context mReceiverContext;

    private final BroadcastReceiver mSwitchAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_SWITCH_AUDIO.equals(intent.getAction())) {
                AudioDeviceChangeMgr.getInstance().dealAudioDeviceChanged(context);
            }
        }
    };

    private SuperLauncherNotificationManager() {
    }

    public static SuperLauncherNotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the notification for the connected sink; the name comes from the session state.
     */
    public synchronized void notify(Context context, String deviceId, String uniqueDeviceId) {
        SuperLauncherState state = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        if (context == null || state == null || !state.isConnected()) {
            Logger.warn(TAG, "notify: not connected");
            cancel(context);
            return;
        }
        mDeviceId = deviceId;
        mDeviceName = state.getSinkDeviceName();
        post(context, state);
    }

    /**
     * Posts the notification again with the current session state, if it shows.
     */
    public synchronized void updateNotification(Context context) {
        if (!mIsShowing || context == null) {
            return;
        }
        SuperLauncherState state = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        if (state == null || !state.isConnected()) {
            cancel(context);
            return;
        }
        post(context, state);
    }

    /**
     * A renamed sink (device id to new name) is shown under its new name.
     */
    public synchronized void updateNotification(Context context, Map<String, String> deviceNames) {
        if (deviceNames == null || mDeviceId == null || !deviceNames.containsKey(mDeviceId)) {
            return;
        }
        mDeviceName = deviceNames.get(mDeviceId);
        updateNotification(context);
    }

    public synchronized void cancel(Context context) {
        mIsShowing = false;
        if (mReceiverContext != null) {
            mReceiverContext.unregisterReceiver(mSwitchAudioReceiver);
            mReceiverContext = null;
        }
        if (context == null) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private void post(Context context, SuperLauncherState state) {
        boolean isCar = state.getSinkDeviceType() == DeviceBasicInfo.DeviceType.CAR.ordinal();
        String name = TextUtils.isEmpty(mDeviceName) ? state.getSinkDeviceName() : mDeviceName;
        String text = context.getString(isCar ? R.string.super_launcher_notification_with_app
            : R.string.super_launcher_notification_with_app_screen, name);
        AudioDeviceChangeMgr audio = AudioDeviceChangeMgr.getInstance();
        Notification.Action switchAudio = isCar && audio.isSupportDefaultCarSound() && audio.isShowForceSwitch()
            ? getSwitchAudioAction(context, audio.isMsdpSuspend()) : null;
        mIsShowing = show(context, context.getString(R.string.super_launcher), text, switchAudio);
    }

    /**
     * The button that moves the sound to the car while it plays on the phone (DMSDP suspended), and
     * back to the phone otherwise; its tap goes to AudioDeviceChangeMgr.
     */
    private Notification.Action getSwitchAudioAction(Context context, boolean isMsdpSuspend) {
        if (mReceiverContext == null) {
            mReceiverContext = context.getApplicationContext();
            mReceiverContext.registerReceiver(mSwitchAudioReceiver, new IntentFilter(ACTION_SWITCH_AUDIO),
                Context.RECEIVER_NOT_EXPORTED);
        }
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
            new Intent(ACTION_SWITCH_AUDIO).setPackage(context.getPackageName()),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder((Icon) null, context.getString(isMsdpSuspend
            ? R.string.voice_channel_change_to_car : R.string.voice_channel_change_to_phone), intent).build();
    }

    /**
     * Posts the session notification on the shared channel, with the action if one is given; false when
     * the system refuses it.
     */
    static boolean show(Context context, CharSequence title, CharSequence text, Notification.Action action) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return false;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
            context.getString(R.string.super_launcher), NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setShowWhen(false);
        if (action != null) {
            builder.addAction(action);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
        return true;
    }
}
