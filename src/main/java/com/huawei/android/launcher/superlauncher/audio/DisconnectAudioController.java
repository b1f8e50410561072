/*
 * Pauses media playback when the large-screen link ends. onDisconnected first collects the
 * sessions migrated out for a package through a session manager class loaded by name, then onPause
 * sends each one a play/pause key and a transport pause. While the audio manager reports default
 * car sound support, it also pauses every active session on the phone in the same way. A failed
 * reflective lookup is only logged, so the pause step still runs with whatever the list holds.
 */
package com.huawei.android.launcher.superlauncher.audio;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * function: the class to pause media session after disconnect big screen's app.
 */
public class DisconnectAudioController {
    private static final String TAG = DisconnectAudioController.class.getName();

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static DisconnectAudioController sInstance = new DisconnectAudioController();

    /**
     * get active media controller from big screen.
     *
     * @param context application context
     * @param pkgName packageName if migrate out
     * @param playList active mediacontroller list
     */
    private void getRemoteMediaController(Context context, String pkgName, List<MediaController> playList) {
        // A null context leaves the list unchanged, so onDisconnected still calls onPause, which
        // then returns early.
        if (context == null) {
            return;
        }

        try {
            // The class and its getMigrateOutActiveSessions(Context, String) method are resolved
            // at run time. When either is absent, the error is logged and nothing is added to
            // playList.
            Class classForSessionManager = Class.forName("com.huawei.android.media.session.HwMediaSessionManager");
            Method getMigrateOutActiveSessionMethod = classForSessionManager.
                    getDeclaredMethod("getMigrateOutActiveSessions", Context.class, String.class);
            // The method is invoked on an instance, so the no-argument constructor must succeed
            // first.
            Object objForSessionManager = classForSessionManager.newInstance();

            Object activeControllers = getMigrateOutActiveSessionMethod.
                    invoke(objForSessionManager, context, pkgName);

            translateMediaController(activeControllers, playList);
        } catch (ClassNotFoundException e) {
            Logger.info(TAG, " failed, ClassNotFoundException.");
        } catch (NoSuchMethodException e) {
            Logger.info(TAG, " failed, NoSuchMethodException.");
        } catch (IllegalAccessException e) {
            Logger.info(TAG, " failed, IllegalAccessException.");
        } catch (Exception e) {
            // This also catches InvocationTargetException and InstantiationException, so no lookup
            // error reaches onDisconnected.
            Logger.info(TAG, " failed, Exception.");
        }
    }

    private void translateMediaController(Object activeControllers, List<MediaController> playList) {
        // Only a List result is used, and only its MediaController elements are copied. A null or
        // non-list result adds nothing, and a three-item list holding one foreign object adds two
        // controllers.
        if (activeControllers instanceof List) {
            List controllerList = (List) activeControllers;
            if (controllerList.size() > 0) {
                for (Object obj : controllerList) {
                    if (obj instanceof MediaController) {
                        playList.add((MediaController) obj);
                    }
                }
            }
        }
    }

    /**
     * interface to pause remote mediasession
     *
     * @param context application context
     * @param playList mediacontroller list to pause
     */
    public void onPause(Context context, List<MediaController> playList) {
        if (context == null) {
            // With a null context nothing is paused, including local sessions, because the return
            // comes before pauseNotMigrateInAppIfNeed.
            Logger.info(TAG, "onPause context is null, playList size: " + playList.size());
            return;
        }

        for (MediaController controller : playList) {
            // Each controller gets a fresh uptime timestamp. Both a media-button down event and a
            // direct transport pause are sent to it.
            long eventTime = SystemClock.uptimeMillis();
            KeyEvent pauseKey = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
            controller.dispatchMediaButtonEvent(pauseKey);
            controller.getTransportControls().pause();
        }
        // Local sessions are handled after the migrated-out ones.
        pauseNotMigrateInAppIfNeed();
    }

    /**
     * pause not migrate in app if need, only support spLauncher
     */
    private void pauseNotMigrateInAppIfNeed() {
        // getInstance builds a new manager if none exists, and a new or reset manager reports
        // false, so local sessions are paused only while default car sound is switched on.
        if (!AudioDeviceChangeMgr.getInstance().isSupportDefaultCarSound()) {
            Logger.info(TAG, "not support default car sound.");
            return;
        }

        Object obj = SuperLauncherConfig.getAppContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (obj instanceof MediaSessionManager) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) obj;
            // Every active session is paused regardless of its package, including any in the
            // migrated-out list.
            List<MediaController> stopList = mediaSessionManager.getActiveSessions(null);
            for (MediaController controller : stopList) {
                String pkgName = controller.getPackageName();
                Logger.info(TAG, "pause local mediaApp, pkgName: " + pkgName);
                long eventTime = SystemClock.uptimeMillis();
                KeyEvent pauseKey = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                controller.dispatchMediaButtonEvent(pauseKey);
                controller.getTransportControls().pause();
            }
        } else {
            Logger.warn(TAG, "get MediaSessionManager failed");
        }
    }

    /**
     * big screen disconnect api
     *
     * @param context application context
     * @param pkgName packageName if migrate out
     */
    public void onDisconnected(Context context, String pkgName) {
        ArrayList<MediaController> stopList = new ArrayList<MediaController>();
        // The list starts empty and is filled only by the lookup, so onPause always runs even when
        // that lookup fails.
        getRemoteMediaController(context, pkgName, stopList);
        onPause(context, stopList);
    }

    /**
     * Get the singleton instance of DisconnectAudioController.
     *
     * @return singleton instance of DisconnectAudioController.
     */
    public static DisconnectAudioController getInstance() {
        return sInstance;
    }
}
