/*
 * Process-wide singleton that links the cast workspace UI with the collaboration service. It holds
 * three separate pieces of state: the service implementation set from outside, a single finish
 * callback that runs when a disconnect notification arrives, and a list of sink data listeners
 * that receive wallpaper bitmaps. Listeners live in a CopyOnWriteArrayList, so
 * notifySinkWallpaperChanged iterates over a snapshot, and register or unregister calls made
 * during dispatch do not throw.
 */
package com.huawei.android.launcher.castworkspace.service;

import android.graphics.Bitmap;

import com.huawei.android.launcher.castworkspace.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * 跨端协同业务Manager
 *
 */
public final class CastCollaborationManager {
    private static final CastCollaborationManager INSTANCE = new CastCollaborationManager();

    /**
     * register checks contains before adding, so each callback appears at most once and a single
     * remove fully unregisters it.
     */
    private List<SinkDataChangeCallback> mSinkDataChangeCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Holds only one finish callback; setting a new one replaces the previous one, and
     * clearCastFinishCallback sets it to null.
     */
    private Consumer<Void> mCastFinishCallback = null;

    private ICastCollaborationService mCastCollaborationService = null;

    private CastCollaborationManager() {
    }

    /**
     * 设置跨端协同业务接口
     *
     * @param castCollaborationService 跨端协同业务接口
     */
    public void setCastCollaborationService(ICastCollaborationService castCollaborationService) {
        Logger.info("CastCollaborationManager", "setCastCollaborationService.");
        mCastCollaborationService = castCollaborationService;
    }

    /**
     * 设置退出投屏的回调
     *
     * @param callback 退出投屏结束的回调
     */
    public void setCastFinishCallback(Consumer<Void> callback) {
        Logger.info("CastCollaborationManager", "setCastFinishCallback.");
        mCastFinishCallback = callback;
    }

    /**
     * 清除退出投屏的回调
     */
    public void clearCastFinishCallback() {
        Logger.info("CastCollaborationManager", "clearCastFinishCallback.");
        mCastFinishCallback = null;
    }

    /**
     * 收到断开通知的回调
     */
    public void onRecvDisconnectNotify() {
        Logger.info("CastCollaborationManager", "onRecvDisconnectNotify.");
        // The field is read into a local once, so the null check and the call use the same
        // reference even if clearCastFinishCallback runs in between.
        Consumer<Void> callback = mCastFinishCallback;
        if (callback != null) {
            callback.accept(null);
        }
    }

    /**
     * 通知Sink壁纸图片发生变化
     *
     * @param bitmap 壁纸图像
     */
    public void notifySinkWallpaperChanged(Bitmap bitmap) {
        // Callbacks run synchronously on the caller's thread, in registration order.
        // CastViewModel's callback uses postValue, so it does not need the main thread.
        for (SinkDataChangeCallback callback : mSinkDataChangeCallbacks) {
            callback.onWallpaperChanged(bitmap);
        }
    }

    /**
     * 注册投屏数据改变的回调
     *
     * @param callback 需要通知的回调函数
     */
    public void registerSinkDataChangeCallback(SinkDataChangeCallback callback) {
        if (callback == null) {
            return;
        }
        Logger.info("CastCollaborationManager", "registerSinkDataChangeCallback");
        if (!mSinkDataChangeCallbacks.contains(callback)) {
            mSinkDataChangeCallbacks.add(callback);
        }
    }

    /**
     * 取消注册投屏数据改变的回调
     *
     * @param callback 需要注销的函数
     */
    public void unregisterSinkDataChangeCallback(SinkDataChangeCallback callback) {
        if (callback == null) {
            return;
        }
        Logger.info("CastCollaborationManager", "unregisterSinkDataChangeCallback");
        mSinkDataChangeCallbacks.remove(callback);
    }

    public static CastCollaborationManager getInstance() {
        return INSTANCE;
    }

    public ICastCollaborationService getCastCollaborationService() {
        return mCastCollaborationService;
    }

    /**
     * Sink数据改变回调
     *
     *
     */
    public interface SinkDataChangeCallback {
        /**
         * 壁纸改变回调
         *
         * @param bitmap 改变后的背景图像
         */
        void onWallpaperChanged(Bitmap bitmap);
    }
}
