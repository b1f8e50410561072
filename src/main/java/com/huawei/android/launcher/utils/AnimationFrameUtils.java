/*
 * Tells the platform when animation scenes and animation locks begin and end. The jank-scene pair
 * tracks one active scene in mCurrentState, which is -1 when none is active. The public methods
 * end any other tracked scene first. The platform calls run on a thread-pool executor, which
 * updates mCurrentState under the class lock only after the call returns. The SurfaceFlinger pair
 * sends the interface token and type as a one-way binder transaction with a start or end code.
 * Each start also arms a one-second main-thread check that sends the end itself if none arrived
 * for that start.
 */
package com.huawei.android.launcher.utils;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.HwViewRootImplEx;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.ServiceManagerEx;

import java.util.Locale;

/**
 * 动画帧率设置
 */
public class AnimationFrameUtils {
    private static final String TAG = "AnimationOptimizationUtils";

    /**
     * -1 means no active scene; the field is volatile because pool threads write it while callers
     * read it on their own threads.
     */
    private static volatile int mCurrentState = -1;

    /**
     * Cleared by notifySfAnimatorEnd; the delayed check reads it to learn whether an end has
     * already arrived.
     */
    private static boolean mIsAnimationStart = false;

    /**
     * Incremented by each start so that a delayed check from an earlier start can see it has been
     * superseded.
     */
    private static int mAnimationStartId = 0;

    /**
     * setSceneStart
     */
    public static void setJankSceneStart(int scene) {
        // Only one scene is tracked, so a scene still marked active is ended before the new one
        // starts; both calls are only queued to the pool here.
        if (mCurrentState > 0) {
            setSceneEnd(mCurrentState);
        }
        setSceneStart(scene);
    }

    /**
     * setSceneStart
     */
    private static void setSceneStart(int scene) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            try {
                HwViewRootImplEx.setJankSceneStart(scene, 2);
                synchronized (AnimationFrameUtils.class) {
                    // The scene is recorded only after the platform call returns without
                    // exception, so a rejected start leaves the previous value.
                    mCurrentState = scene;
                }
                Logger.info(TAG, String.format(Locale.ENGLISH, "setJankSceneStart scene=%d", scene));
            } catch (SecurityException e) {
                Logger.err(TAG, "setJankSceneStart SecurityException");
            } catch (IllegalArgumentException e) {
                Logger.err(TAG, "setJankSceneStart IllegalArgumentException");
            }
        }, "AnimationFrameUtils.setSceneStart"));
    }

    /**
     * setSceneEnd
     */
    public static void setJankSceneEnd(int scene) {
        // Example: with 5 tracked and 7 requested, 5 is ended, and because mCurrentState still
        // reads 5 until the pool task runs, 7 is ended as well.
        if (mCurrentState > 0 && mCurrentState != scene) {
            setSceneEnd(mCurrentState);
        }
        // No scene is tracked, or an earlier end has already been applied.
        if (mCurrentState == -1) {
            Logger.info(TAG, "not set scene start,no need to set scene end");
            return;
        }
        setSceneEnd(scene);
    }

    /**
     * setSceneEnd
     */
    private static void setSceneEnd(int scene) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            try {
                HwViewRootImplEx.setJankSceneEnd(scene);
                synchronized (AnimationFrameUtils.class) {
                    // Clearing only when the ended scene is still the tracked one keeps an end for
                    // an older scene from erasing a newer start.
                    if (mCurrentState == scene) {
                        mCurrentState = -1;
                    }
                }
                Logger.info(TAG, String.format(Locale.ENGLISH, "setJankSceneEnd scene=%d", scene));
            } catch (SecurityException e) {
                Logger.err(TAG, "setJankSceneEnd SecurityException");
            } catch (IllegalArgumentException e) {
                Logger.err(TAG, "setJankSceneEnd IllegalArgumentException");
            }
        }, "AnimationFrameUtils.setSceneEnd"));
    }

    /**
     * Takes ownership of the parcel and recycles it on every path, including a missing service or
     * a remote failure, so callers must not touch it afterwards.
     */
    private static void notifySfAnimatorStatus(int code, Parcel parcel) {
        IBinder surfaceFlinger = ServiceManagerEx.getService("SurfaceFlinger");
        if (surfaceFlinger == null) {
            Logger.err(TAG, "SurfaceFlinger is null.");
            parcel.recycle();
            return;
        }
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait for a reply and the reply
            // parcel is null.
            surfaceFlinger.transact(code, parcel, null, 1);
        } catch (RemoteException ex) {
            Logger.err(TAG, "Remote exception.");
        } finally {
            parcel.recycle();
        }
    }

    /**
     * 通知SurfaceFlinger当前动画开始/结束
     */
    private static void notifySfAnimator(int type, boolean isStart) {
        Parcel parcel = Parcel.obtain();
        // The payload is the interface token followed by the int type; start and end differ only
        // in the transaction code.
        parcel.writeInterfaceToken("android.ui.ISurfaceComposer");
        parcel.writeInt(type);
        if (isStart) {
            int notifyAnimatorStart = 10020;
            notifySfAnimatorStatus(notifyAnimatorStart, parcel);
        } else {
            int notifyAnimatorEnd = 10021;
            notifySfAnimatorStatus(notifyAnimatorEnd, parcel);
        }
    }

    /**
     * 通知动效锁开始
     */
    public static void notifySfAnimatorStart(int type) {
        Logger.info(TAG, "notifySfAnimatorStart type " + type);
        mIsAnimationStart = true;
        // The captured id pairs this start with its own delayed check.
        final int startId = ++mAnimationStartId;
        // 通知SurfaceFlinger动画开启
        notifySfAnimator(type, true);
        // 在 1s后 确认动画结束
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> {
            // 确保动画已结束
            if (mIsAnimationStart && startId == mAnimationStartId) {
                Logger.info(TAG, "animation fail to end. type " + type);
                notifySfAnimatorEnd(type);
            }
        }, 1000L);
    }

    /**
     * 通知动效锁结束
     */
    public static void notifySfAnimatorEnd(int type) {
        Logger.info(TAG, "notifySfAnimatorEnd type " + type);
        // Clearing the flag first stops any pending delayed check; the end is sent even if no
        // start preceded it.
        mIsAnimationStart = false;
        // 通知SurfaceFlinger动画结束
        notifySfAnimator(type, false);
    }
}
