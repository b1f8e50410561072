/*
 * Binds and unbinds an external control service to follow a global connection setting: when the
 * setting reads 1 it binds, retrying on a timer, and otherwise it unbinds. Once bound, it wraps
 * the service binder in a Messenger, asks for icons, and passes replies arriving on mHandler to
 * observers: icons go to connection observers and dismissed-window indices go to floating-window
 * observers. Callers send dock bounds, window requests, focus and orientation events the other way
 * through the same Messenger. init must run first, because it supplies the Context that binding,
 * settings access and setDockPosition rely on, and deInit undoes it.
 */
package com.huawei.android.launcher.cockpitcontrol;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class to manage the cooperation between PAD and car
 */
public class CockpitControlManager {
    private static final String TAG = "CockpitControlManager";

    /**
     * The bind Intent targets this package and class explicitly and also sets this action.
     */
    private static final String CONTROLSERVICE_PACKAGE = "com.huawei.paddsde";

    private static final String CONTROLSERVICE_CLASSNAME = CONTROLSERVICE_PACKAGE
            +  ".service.CockpitControlService";

    private static final String CONTROLSERVICE_ACTION = CONTROLSERVICE_PACKAGE
            +  ".service.CockpitControlService.Messenger";

    /**
     * The Intent carries a Messenger for mHandler under this extra key, so the service has a reply
     * channel as soon as the bind request is made.
     */
    private static final String MESSENGER_EXTRA = "messenger";

    private static final String DISMISS_WINDOW_INDEX = "dismissWindowIndex";

    private static final String IS_FOCUS = "isFocus";

    // Global setting that tells whether the car is connected (1) or not (0)
    private static final String CAR_CONNECT_STATE = "isLinked";

    // The key to store the location of the dock
    private static final String DOCK_LEFT_AXIS = "dockLeftAxis";

    private static final String DOCK_RIGHT_AXIS = "dockRightAxis";

    private static final String DOCK_TOP_AXIS = "dockTopAxis";

    // The key to store the floating window priority
    private static final String REQUEST_WINDOW_PRIORITY = "requestWindowPriority";

    // Message types
    private static final int MESSAGE_BIND_SERVICE_TIMEOUT = 0;

    private static final int MESSAGE_REQUEST_FLOATING_WINDOW = 1;

    private static final int MESSAGE_ICONS_RECEIVED = 2;

    private static final int MESSAGE_WINDOW_DISMISSED = 3;

    private static final int MESSAGE_ORIENTATION_CHANGED = 4;

    private static final int MESSAGE_FOCUS_CHANGED = 5;

    private static final int MESSAGE_HIDE_FLOATING_WINDOW = 6;

    /**
     * Time in milliseconds that a bind may take before a retry is scheduled.
     */
    private static final int BIND_SERVICE_TIMEOUT = 2000;

    private static final int MAX_BIND_SERVICE_COUNT = 3;

    private static final int DEFAULT_MAX_DOCK_COUNT = 6;

    /**
     * Passed to onWindowDismissed on disconnect and orientation change, in place of an index read
     * from a service reply.
     */
    private static final int DEFAULT_WINDOW_INDEX = -1;

    @SuppressLint("StaticFieldLeak")
    private Context mContext;

    /**
     * Both observer lists are synchronized wrappers, so add, remove and forEach lock the list
     * while they run.
     */
    private final List<ICockpitConnectionObserver> mCockpitConnectionObsersers =
            Collections.synchronizedList(new ArrayList<>(0));

    private final List<IFloatingWindowObserver> mFloatingWindowObservers =
            Collections.synchronizedList(new ArrayList<>(0));

    /**
     * Holds the icons from the latest reply in index order. This same list object is handed to
     * observers, so it is cleared and refilled under them on the next reply.
     */
    private final ArrayList<Bitmap> mCockpitControlIcons = new ArrayList<>(0);

    private Messenger mControlServiceMessenger;

    private boolean mIsCockpitConnected;

    /**
     * True only between onServiceConnected and a disconnect or unbind, while mIsBindRequested
     * stays true from bindService until unbindService, including while a bind is pending.
     */
    private boolean mIsServiceBinded;

    private boolean mIsBindRequested;

    private int mBindServiceCount;

    private int mDockLeftAxis;

    private int mDockRightAxis;

    private int mDockTopAxis;

    /**
     * Hotseat maximum plus calMaxCockpitControlNum of it, set in init.
     */
    private int mMaxDockCount;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Logger.info(TAG, "handleMessage: msg what=" + message.what);
            switch (message.what) {
                case MESSAGE_BIND_SERVICE_TIMEOUT:
                    handleBindControlServiceTimeout();
                    break;
                case MESSAGE_ICONS_RECEIVED:
                    handleIconReceived(message.getData());
                    break;
                case MESSAGE_WINDOW_DISMISSED:
                    handleWindowDismissed(message.getData());
                    break;
                // Other codes are only logged, including the ones this side sends.
                default:
                    Logger.warn(TAG, "handleMessage: unknown msg");
                    break;
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "onServiceConnected");
            // The bind succeeded, so the pending timeout is cancelled and the retry count starts
            // over for any later bind.
            mHandler.removeMessages(MESSAGE_BIND_SERVICE_TIMEOUT);
            mBindServiceCount = 0;
            mIsServiceBinded = true;
            getMessengerFromService(service);
            requestIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "onServiceDisconnected");
            // The bind stays requested, so the system may call onServiceConnected again when the
            // service returns. The stored Messenger is not cleared here.
            mIsServiceBinded = false;
            resetObservers();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Logger.info(TAG, "onBindingDied");
            // The dead binding is released here, since the bound flag may already be cleared.
            // Writing 0 to the global setting fires mCockpitConnectionObserver, which then
            // re-reads the state.
            unbindControlService();
            resetCockpitConnectionStatus();
        }
    };

    private final ContentObserver mCockpitConnectionObserver =
            new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logger.info(TAG, "mCockpitConnectionObserver: onChange");
            updateCockpitConnectionStatus();
            updateControlServiceConnection();
        }
    };

    /**
     * The instance is reached only through getInstance, and LazyHolder creates it on the first
     * call.
     */
    private CockpitControlManager() {
    }

    /**
     * LazyHolder for CockpitControlManager
     */
    private static class LazyHolder {
        private static final CockpitControlManager INSTANCE = new CockpitControlManager();
    }

    public static CockpitControlManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Initiate CockpitControlManager
     *
     * @param context context
     */
    public void init(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            Logger.warn(TAG, "init: context is null");
            return;
        }
        // The application context is kept so that the singleton does not hold a shorter-lived
        // context.
        mContext = context.getApplicationContext();
        int hotseatMaxIconNum = DeviceResourceManager.
                getDeviceResource(mContext).getHotseatMaxIconNum();
        // For example, a hotseat maximum of 8 gives 8 + 7 = 15.
        mMaxDockCount = hotseatMaxIconNum + calMaxCockpitControlNum(hotseatMaxIconNum);

        CockpitControlAnimationManager.getInstance().init(mContext);
        // Binds at once when the setting already reads 1.
        startObservingCockpitConnection();
    }

    /**
     * Remove all the observers and stop observing cockpit connection
     */
    public void deInit() {
        // Unbinding comes first so that observers still registered get onDisconnectedCockpit and
        // onWindowDismissed(-1). Clearing mContext comes last, because the unbind and unregister
        // calls need it.
        unbindControlService();
        stopObservingCockpitConnection();
        releaseObservers();
        mContext = null;
    }

    /**
     * Register cockpit connection observer.
     *
     * @param observer Interface to response to car connection events.
     */
    public void registerCockpitConnectionObserver(ICockpitConnectionObserver observer) {
        if (observer == null) {
            Logger.warn(TAG, "registerCockpitConnectionObserver: observer is null");
            return;
        }
        Logger.info(TAG, "registerCockpitConnectionObserver");
        mCockpitConnectionObsersers.add(observer);
        // A late observer gets the current list at once. It may still be empty when the icon reply
        // has not arrived yet.
        if (mIsServiceBinded) {
            observer.onConnectedCockpit(mCockpitControlIcons);
        }
    }

    /**
     * Unregister cockpit connection observer.
     *
     * @param observer Interface to response to car connection events.
     */
    public void unregisterCockpitConnectionObserver(ICockpitConnectionObserver observer) {
        if (observer == null || !mCockpitConnectionObsersers.contains(observer)) {
            Logger.warn(TAG, "unregisterCockpitConnectionObserver: "
                    + "observer unregistered or it is null");
            return;
        }
        mCockpitConnectionObsersers.remove(observer);
    }

    /**
     * Register cockpit window observer.
     *
     * @param observer Interface to response to window events.
     */
    public void registerFloatingWindowObserver(IFloatingWindowObserver observer) {
        if (observer == null) {
            Logger.warn(TAG, "registerFloatingWindowObserver: observer is null");
            return;
        }
        mFloatingWindowObservers.add(observer);
    }

    /**
     * Unregister cockpit window observer.
     *
     * @param observer Interface to response to window events.
     */
    public void unregisterFloatingWindowObserver(IFloatingWindowObserver observer) {
        if (observer == null || !mFloatingWindowObservers.contains(observer)) {
            Logger.warn(TAG, "unregisterFloatingWindowObserver: "
                    + "observer unregistered or it is null");
            return;
        }
        mFloatingWindowObservers.remove(observer);
    }

    /**
     * Set dock position
     *
     * @param dockLeftAxis dock left axis
     * @param dockRightAxis dock right axis
     * @param dockBottomOffset dock bottom offset
     */
    public void setDockPosition(int dockLeftAxis, int dockRightAxis, int
            dockBottomOffset) {
        mDockLeftAxis = dockLeftAxis;
        mDockRightAxis = dockRightAxis;
        // Needs the context from init. The top is the y size of the screen minus the offset, so
        // 1600 with an offset of 200 gives 1400.
        mDockTopAxis = CellNumCalculator.getScreenSize(mContext).y - dockBottomOffset;
    }

    public int getIconNum() {
        return mCockpitControlIcons.size();
    }

    /**
     * Request floating window through messenger
     *
     * @param windowPriority window priority
     */
    public void requestFloatingWindow(int windowPriority) {
        // Sends the dock bounds from the last setDockPosition along with the priority. If no
        // messenger has been obtained, the request is dropped with a warning.
        Logger.info(TAG, "requestFloatingWindow: windowPriority=" + windowPriority);
        Message message = Message.obtain();
        message.what = MESSAGE_REQUEST_FLOATING_WINDOW;
        Bundle bundle = new Bundle();
        bundle.putInt(DOCK_LEFT_AXIS, mDockLeftAxis);
        bundle.putInt(DOCK_RIGHT_AXIS, mDockRightAxis);
        bundle.putInt(DOCK_TOP_AXIS, mDockTopAxis);
        bundle.putInt(REQUEST_WINDOW_PRIORITY, windowPriority);
        message.setData(bundle);
        sendMessageToService(message);
    }

    /**
     * Hide floating window through messenger.
     *
     * @param windowPriority window priority
     */
    public void hideFloatingWindow(int windowPriority) {
        Logger.info(TAG, "hideFloatingWindow: windowPriority=" + windowPriority);
        Message message = Message.obtain();
        message.what = MESSAGE_HIDE_FLOATING_WINDOW;
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_WINDOW_PRIORITY, windowPriority);
        message.setData(bundle);
        sendMessageToService(message);
    }

    /**
     * Handle icons received from cockpit
     *
     * @param receivedData icons bundle
     */
    public void handleIconReceived(Bundle receivedData) {
        // The previous bitmaps are recycled before the new ones are stored, so observers must not
        // keep using earlier icons after this call.
        releaseIcons();
        saveIconsFromBundle(receivedData);
        mCockpitConnectionObsersers.forEach(observer -> observer.onConnectedCockpit
                (mCockpitControlIcons));
    }

    /**
     * Handle orientation changed event
     */
    public void handleOrientationChanged() {
        // Nothing is sent unless the setting reads connected and the service is bound.
        if (!mIsCockpitConnected || !mIsServiceBinded) {
            return;
        }
        Logger.info(TAG, "handleOrientationChanged");
        // Local windows are dismissed before the service is told of the new orientation.
        mFloatingWindowObservers.forEach(observer -> observer.onWindowDismissed
                (DEFAULT_WINDOW_INDEX));
        Message message = Message.obtain();
        message.what = MESSAGE_ORIENTATION_CHANGED;
        sendMessageToService(message);
    }

    /**
     * Handle focus changed event
     */
    public void handleFocusChanged(boolean isFocus) {
        // Unlike the orientation path, this sends with no connection check and relies on
        // sendMessageToService to drop the message when no messenger exists.
        Logger.info(TAG, "handleFocusChanged: isFocus=" + isFocus);
        Message message = Message.obtain();
        message.what = MESSAGE_FOCUS_CHANGED;
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FOCUS, isFocus);
        message.setData(bundle);
        sendMessageToService(message);
    }

    public void releaseIcons() {
        for (Bitmap bitmap : mCockpitControlIcons) {
            // A recycled bitmap can no longer be drawn, so releasing icons also affects any
            // observer still holding the list.
            bitmap.recycle();
        }
        mCockpitControlIcons.clear();
    }

    private void bindControlService() {
        // Already being bound is the only case that blocks a retry; a pending but unanswered bind
        // request does not.
        if (mContext == null || mIsServiceBinded) {
            Logger.warn(TAG, "bindControlService: mContext is null or already binded");
            return;
        }
        Logger.info(TAG, "bindControlService");
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(CONTROLSERVICE_PACKAGE,
                CONTROLSERVICE_CLASSNAME));
        serviceIntent.setPackage(CONTROLSERVICE_PACKAGE);
        serviceIntent.setAction(CONTROLSERVICE_ACTION);
        serviceIntent.putExtra(MESSENGER_EXTRA, new Messenger(mHandler));
        mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBindRequested = true;
        // If onServiceConnected has not removed this message within BIND_SERVICE_TIMEOUT ms,
        // handleBindControlServiceTimeout retries.
        mHandler.sendEmptyMessageDelayed(MESSAGE_BIND_SERVICE_TIMEOUT,
                BIND_SERVICE_TIMEOUT);
    }

    private void unbindControlService() {
        // The timeout is cancelled even when no bind was requested, so no retry can start after an
        // unbind.
        mHandler.removeMessages(MESSAGE_BIND_SERVICE_TIMEOUT);
        // The check uses mIsBindRequested rather than mIsServiceBinded, so a bind that is still
        // pending is also released.
        if (mContext == null || !mIsBindRequested) {
            Logger.warn(TAG, "unbindControlService: mContext is null or service not binded");
            return;
        }
        Logger.info(TAG, "unbindControlService");
        mIsBindRequested = false;
        // Observers are told of the disconnect only when a connection had been made.
        if (mIsServiceBinded) {
            mIsServiceBinded = false;
            resetObservers();
        }
        mContext.unbindService(mConnection);
    }

    private void sendMessageToService(Message message) {
        if (mControlServiceMessenger == null) {
            Logger.warn(TAG, "sendMessageToService: messenger is null");
            return;
        }
        Logger.info(TAG, "sendMessageToService");
        try {
            // If the send throws, the message is lost; the error is logged and nothing is retried.
            mControlServiceMessenger.send(message);
        } catch (RemoteException e) {
            Logger.err(TAG, "sendMessageToService: RemoteException");
        } catch (Exception e) {
            Logger.err(TAG, "sendMessageToService: Exception");
        }
    }

    private void resetObservers() {
        mCockpitConnectionObsersers.forEach(ICockpitConnectionObserver::
                onDisconnectedCockpit);
        mFloatingWindowObservers.forEach(observer -> observer.onWindowDismissed
                (DEFAULT_WINDOW_INDEX));
    }

    private void releaseObservers() {
        mCockpitConnectionObsersers.clear();
        mFloatingWindowObservers.clear();
    }

    private void saveIconsFromBundle(Bundle bundle) {
        if (bundle == null) {
            Logger.warn(TAG, "saveIconsFromBundle: bundle is null");
            return;
        }
        ArrayList<Integer> indexList = new ArrayList<>(0);
        // Keys that are not integers are skipped. Sorting the numbers rather than the strings puts
        // keys "10", "2", "0" in the order 0, 2, 10.
        for (String key : bundle.keySet()) {
            try {
                indexList.add(Integer.parseInt(key));
            } catch (NumberFormatException e) {
                Logger.err(TAG, "saveIconsFromBundle: NumberFormatException");
            }
        }
        Collections.sort(indexList);
        indexList.forEach(index -> mCockpitControlIcons.
                add(bundle.getParcelable(String.valueOf(index))));
    }

    private void updateCockpitConnectionStatus() {
        if (mContext == null) {
            Logger.warn(TAG, "updateCockpitConnection: mContext is null");
            return;
        }
        // A missing setting reads as 0, and any value other than 1 counts as disconnected.
        mIsCockpitConnected = Settings.Global.getInt(mContext.getContentResolver(),
                CAR_CONNECT_STATE, 0) == 1;
        Logger.info(TAG, "updateCockpitConnection: is cockpit connected="
                + mIsCockpitConnected);
    }

    private void resetCockpitConnectionStatus() {
        if (mContext == null) {
            Logger.warn(TAG, "resetCockpitConnectionStatus: mContext is null");
            return;
        }
        // Writing 0 fires mCockpitConnectionObserver, which reads the setting again and unbinds.
        Settings.Global.putInt(mContext.getContentResolver(),
                CAR_CONNECT_STATE, 0);
    }

    private void updateControlServiceConnection() {
        if (mIsCockpitConnected) {
            // Each new connected state starts a fresh retry sequence.
            mBindServiceCount = 0;
            mHandler.removeMessages(MESSAGE_BIND_SERVICE_TIMEOUT);
            bindControlService();
        } else {
            unbindControlService();
        }
    }

    private void startObservingCockpitConnection() {
        if (mContext == null) {
            Logger.warn(TAG, "startObservingCockpitConnection: mContext is null");
            return;
        }
        // The current value is read and applied here; later changes to the setting are handled
        // through mCockpitConnectionObserver.
        Uri uri = Settings.Global.getUriFor(CAR_CONNECT_STATE);
        mContext.getContentResolver().registerContentObserver(uri, false, mCockpitConnectionObserver);
        // A content observer fires only on later changes, so the current value is read here by
        // hand.
        mIsCockpitConnected = Settings.Global.getInt(mContext.getContentResolver(),
                CAR_CONNECT_STATE, 0) == 1;
        updateControlServiceConnection();
    }

    private void stopObservingCockpitConnection() {
        if (mContext == null) {
            Logger.warn(TAG, "stopObservingCockpitConnection: mContext is null");
            return;
        }
        mContext.getContentResolver().unregisterContentObserver(mCockpitConnectionObserver);
    }

    private void getMessengerFromService(IBinder service) {
        if (service == null) {
            Logger.warn(TAG, "getMessengerFromService: service is null");
            return;
        }
        // A null binder leaves any earlier messenger in place.
        mControlServiceMessenger = new Messenger(service);
    }

    private void requestIcons() {
        Message message = Message.obtain();
        message.what = MESSAGE_ICONS_RECEIVED;
        // replyTo lets the service answer with the icons message that mHandler passes to
        // handleIconReceived.
        message.replyTo = new Messenger(mHandler);
        sendMessageToService(message);
    }

    private void handleBindControlServiceTimeout() {
        // The count runs 0, 1, 2, 3 across timeouts, so after the first bind there are three
        // retries, and the fourth timeout stops and resets the count.
        if (mBindServiceCount == MAX_BIND_SERVICE_COUNT) {
            Logger.warn(TAG, "handleBindControlServiceTimeout: bind service failed "
                    + "after trying 3 times");
            mBindServiceCount = 0;
            return;
        }
        mBindServiceCount++;
        bindControlService();
    }

    private void handleWindowDismissed(Bundle bundle) {
        if (bundle == null) {
            Logger.warn(TAG, "handleWindowDismissed: bundle is null");
            return;
        }
        // getInt returns 0 when the key is missing, so observers then get index 0.
        mFloatingWindowObservers.forEach(observer -> observer.onWindowDismissed
                (bundle.getInt(DISMISS_WINDOW_INDEX)));
    }

    public int calMaxCockpitControlNum(int maxIconNum) {
        int cockpitControlMaxDockNum;
        // Hotseat maxima of 7 and 11 give 6, 8 gives 7, and any other value is logged and also
        // gives 6.
        switch (maxIconNum) {
            case 7:
            case 11:
                cockpitControlMaxDockNum = DEFAULT_MAX_DOCK_COUNT;
                break;
            case 8:
                cockpitControlMaxDockNum = DEFAULT_MAX_DOCK_COUNT + 1;
                break;
            default:
                Logger.warn(TAG, "calMaxCockpitControlNum: " + maxIconNum);
                cockpitControlMaxDockNum = DEFAULT_MAX_DOCK_COUNT;
                break;
        }

        return cockpitControlMaxDockNum;
    }

    /**
     * Get total MaxDock
     *
     * @return total MaxDock
     */
    public int getTotalMaxDockCount() {
        return mMaxDockCount;
    }

    /**
     * Get is collaborating with car(service is bound)
     *
     * @return is collaborating with car
     */
    public boolean isCollaboratingWithCar() {
        // Reports the bound state, not the setting, so it is false while a bind is pending even
        // when the car is connected.
        return mIsServiceBinded;
    }
}
