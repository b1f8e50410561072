/*
 * Supplies display figures for the phone acting as the cast source, and holds the logic dpi that
 * is set for the sink. The sink dpi is stored by setLogicDpi and read back as 320 while it is 0.
 * The source dpi is read once from the application's resources and cached; a read that yields 0 is
 * retried on the next call. Width, height and aspect ratio are read fresh on each call from the
 * default display's real metrics, reached through the cast proxy manager, and getPhoneDeviceParams
 * packs them into a map as strings.
 */
package com.huawei.android.launcher.castworkspace.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.castworkspace.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * CastDeviceManager
 */
public class CastDeviceManager {
    private static final String TAG = "CastDeviceManager";

    /**
     * Each lock guards one value or read. Width, height and ratio are not cached, so their locks
     * only serialize the metric reads.
     */
    private final Object mSinkDpiLock = new Object();

    private final Object mSourceDpiLock = new Object();

    private final Object mSourceWidthHeightLock = new Object();

    private final Object mSourceRatioLock = new Object();

    /**
     * 0 means unset, and getLogicDpi then returns 320.
     */
    private volatile int mLogicDpi;

    /**
     * The cached source dpi. 0 means it has not been read yet or the read failed.
     */
    private volatile int mSourceDpi;

    private CastDeviceManager() {
    }

    public static CastDeviceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * get Sink logic dpi
     *
     * @return logic dpi
     */
    public int getLogicDpi() {
        synchronized (mSinkDpiLock) {
            // A stored 0 also yields 320, so setLogicDpi(0) brings back the default.
            if (mLogicDpi != 0) {
                return mLogicDpi;
            }
        }
        return 320;
    }

    /**
     * set Sink logic dpi
     *
     * @param logicDpi logic dpi value
     */
    public void setLogicDpi(int logicDpi) {
        synchronized (mSinkDpiLock) {
            mLogicDpi = logicDpi;
        }
    }

    /**
     * get Source physics dpi
     *
     * @return physics dpi
     */
    public int getSourceDpi() {
        synchronized (mSourceDpiLock) {
            // A failed read returns 0, which leaves the cache empty, so the next call tries again.
            if (mSourceDpi == 0) {
                mSourceDpi = getDeviceDpi();
            }
            return mSourceDpi;
        }
    }

    /**
     * Each missing link in the chain yields 0 instead of throwing.
     */
    private int getDeviceDpi() {
        ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager == null) {
            Logger.warn(TAG, "getDeviceDpi castProxyManager is null.");
            return 0;
        }

        Context context = castProxyManager.getApplication();
        if (context == null) {
            Logger.warn(TAG, "getDeviceDpi application is null");
            return 0;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            Logger.warn(TAG, "getDeviceDpi resources is null");
            return 0;
        }

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null) {
            Logger.warn(TAG, "getDeviceDpi displayMetrics is null");
            return 0;
        }

        int dpi = displayMetrics.densityDpi;
        Logger.info(TAG, "getDeviceDpi dpi: " + dpi);
        return dpi;
    }

    /**
     * get Source width and height
     *
     * @return width and height
     */
    public int[] getSourceWidthAndHeight() {
        synchronized (mSourceWidthHeightLock) {
            return getPhoneWidthHeight();
        }
    }

    /**
     * get Source physics ratio
     *
     * @return ratio
     */
    public float getSourcePhoneRatio() {
        synchronized (mSourceRatioLock) {
            return getPhoneRatio();
        }
    }

    /**
     * get phone device data
     *
     * @return Map
     */
    public Map<String, Object> getPhoneDeviceParams() {
        // Width and height come from one metrics read and the ratio from a second one, each under
        // its own lock.
        int[] widthHeightArr = CastDeviceManager.getInstance().getSourceWidthAndHeight();
        int phoneWidth = widthHeightArr[0];
        int phoneHeight = widthHeightArr[1];
        float phoneRatio = CastDeviceManager.getInstance().getSourcePhoneRatio();
        Map<String, Object> params = new HashMap<>();
        // Numbers are stored as strings even though the map holds Object, so a width of 1080
        // becomes "1080".
        params.put("phoneWidth", String.valueOf(phoneWidth));
        params.put("phoneHeight", String.valueOf(phoneHeight));
        params.put("phoneRatio", String.valueOf(phoneRatio));
        return params;
    }

    private static float getPhoneRatio() {
        float phoneRatio = 1.0F;
        DisplayMetrics displayMetrics = getDefaultDisplayMetrics();
        if (displayMetrics == null) {
            Logger.warn(TAG, "getDeviceDpi displayMetrics is null");
            return phoneRatio;
        }

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // The ratio is the long side over the short side, so it is the same in either orientation:
        // 1080 by 2340 and 2340 by 1080 both give 2340/1080 ≈ 2.1667. If either side is 0, the
        // default 1.0 is kept.
        if (heightPixels <= widthPixels && heightPixels != 0) {
            phoneRatio = (float) widthPixels / (float) heightPixels;
        } else if (heightPixels > widthPixels && widthPixels != 0) {
            phoneRatio = (float) heightPixels / (float) widthPixels;
        }

        Logger.info("getPhoneRatio, widthPixels: " + widthPixels + " heightPixels: " + heightPixels);
        return phoneRatio;
    }

    private static int[] getPhoneWidthHeight() {
        // Returned as {width, height}. Both stay 0 when metrics are unavailable, so callers always
        // get a two-element array rather than null.
        int[] widthHeightArr = new int[2];

        DisplayMetrics displayMetrics = getDefaultDisplayMetrics();
        if (displayMetrics == null) {
            Logger.warn(TAG, "getPhoneWidthHeight, displayMetrics is null");
            return widthHeightArr;
        }

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        widthHeightArr[0] = width;
        widthHeightArr[1] = height;
        Logger.info("getPhoneWidthHeight, width: " + widthHeightArr[0] + " height: "
                + widthHeightArr[1]);
        return widthHeightArr;
    }

    private static DisplayMetrics getDefaultDisplayMetrics() {
        // Any null along the chain of proxy manager, application, window manager and display gives
        // null. getRealMetrics reports the full display size, including the areas that plain
        // getMetrics leaves out.
        return Optional.ofNullable(CastProxyManagerHelper.getCastProxyManager())
                .map(ICastProxyManager::getApplication)
                .map(ContextWrapper::getApplicationContext)
                .map(context -> context.getSystemService(WindowManager.class))
                .map(WindowManager::getDefaultDisplay)
                .map(display -> {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getRealMetrics(displayMetrics);
                    return displayMetrics;
                }).orElse(null);
    }

    private static class SingletonHolder {
        private static final CastDeviceManager INSTANCE = new CastDeviceManager();
    }

}
