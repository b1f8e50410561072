/*
 * Bound service that carries touch events to the search app. Binding registers this service with
 * HiSearchTouchManager and returns a stub through which the client registers a callback, reads the
 * last event and reports that its window is shown. transferTouchEvent sends each forwarded event
 * to that callback, and onDestroy unregisters the service and drops the callback.
 */
package com.huawei.android.launcher.globalsearch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.launcher.utils.Logger;

/**
 * class used for Binding service for HiSearch.
 *
 */
public class HiSearchTouchService extends Service {
    /**
     * A single stub per service instance is returned by every onBind call.
     */
    private ITouchServiceStub mBinder = new ITouchServiceStub();

    private ITouchServiceCallback mCallback;

    @Override
    public IBinder onBind(Intent intent) {
        // Lets HiSearchTouchManager forward touch events to this instance from now on.
        HiSearchTouchManager.getInstance().setHiSearchTouchService(HiSearchTouchService.this);

        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Unregistered before teardown so the manager stops forwarding events to a destroyed
        // service.
        HiSearchTouchManager.getInstance().setHiSearchTouchService(null);

        super.onDestroy();

        mCallback = null;
    }

    /**
     * Transfer touch event through callback.
     *
     * @param ptX x
     * @param ptY y
     * @param action action
     */
    public void transferTouchEvent(float ptX, float ptY, int action) {
        // Only the most recently registered callback receives events; a RemoteException from a
        // dead client is logged and the event is lost.
        if (mCallback != null) {
            try {
                mCallback.onTouchEvent(new TouchServiceEvent(ptX, ptY, action));
            } catch (RemoteException e) {
                Logger.warn("HiSearchTouchService", "transferTouchEvent failed: " + e.getMessage());
            }
        } else {
            Logger.warn("HiSearchTouchService", "transferTouchEvent failed: callback is null");
        }
    }

    /**
     * class for ITouchService.Stub.
     *
     */
    public class ITouchServiceStub extends ITouchService.Stub {
        @Override
        public TouchServiceEvent getLastEvent() throws RemoteException {
            return HiSearchTouchManager.getInstance().getLastEv();
        }

        @Override
        public void registerTouchServiceCallback(ITouchServiceCallback callback) throws RemoteException {
            // Replaces any earlier callback; registering null stops delivery.
            mCallback = callback;
        }

        @Override
        public void onHiSearchShown() throws RemoteException {
            Logger.info("HiSearchTouchService", "onHiSearchShown");
            HiSearchTouchManager.getInstance().onHiSearchShown();
        }
    }
}
