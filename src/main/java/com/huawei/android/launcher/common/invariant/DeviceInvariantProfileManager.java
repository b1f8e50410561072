/*
 * Singleton that reads device display facts once, on its first execute call, and caches them. It
 * records whether the screen layout is large, the icon density to use and the real screen size in
 * pixels. The screen size is kept current by registering as a display-change listener, which
 * releaseResource removes again. The steps run in a fixed order because the icon density reads the
 * large-screen result through the singleton. Fields are written without locking, so readers may
 * see a partly initialized state while execute is running.
 */
package com.huawei.android.launcher.common.invariant;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.utils.DesktopUtil;
import com.huawei.android.launcher.common.utils.RoPropConstants;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备显示信息相关的管理器<br>
 * 里面的实例单独处理时，其操作不是原子操作，需要保证其一致性
 */
public class DeviceInvariantProfileManager implements DefaultDisplay.DisplayInfoChangeListener, ISingleton {
    /**
     * 定义TAG
     */
    private static final String TAG = "DeviceInvariantProfileManager";

    /**
     * 标识平板的buildInfo
     */
    private boolean mIsLargeScreen = false;

    /**
     * DPI
     */
    private int mIconDpi = 0;

    /**
     * 全局持有的屏幕分辨率
     */
    private Point mScreenPoint = new Point();

    /**
     * 标识初始化是否完成
     */
    private AtomicBoolean mIsInitializeFinished = new AtomicBoolean(false);

    private static final DeviceInvariantProfileManager INSTANCE = new DeviceInvariantProfileManager();

    private DeviceInvariantProfileManager() {}

    public static DeviceInvariantProfileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call with a non-null context initializes; later calls, even with another
     * context, return at once. A null context leaves the flag unset, so a later call can still
     * initialize.
     */
    public void execute(Context context) {
        if (context == null) {
            return;
        }
        if (mIsInitializeFinished.compareAndSet(false, true)) {
            // 屏幕尺寸初始化
            initLargeScreen(context);
            initIconDpi(context);
            initScreenPoint(context);
            initFullScreen(context);
            initSystemView(context);
        }
    }

    @Override
    public void onDisplayInfoChanged(DefaultDisplay.Info displayInfo, int change) {
        if (displayInfo != null) {
            // Overwrites the shared mScreenPoint in place with the new real size; a null info
            // keeps the old size.
            displayInfo.getRealSize(mScreenPoint);
            Logger.info(TAG, String.format(Locale.ENGLISH, "onDisplayInfoChanged mScreenPoint:%s, flags:%d", mScreenPoint, change));
        }
    }

    private void initLargeScreen(Context context) {
        // Masks screenLayout down to its size bits. Only LARGE and XLARGE count as large, so
        // SMALL, NORMAL and UNDEFINED give false.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        mIsLargeScreen = (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
                || (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        Logger.info(TAG, String.format(Locale.ENGLISH, "initLargeScreen screenSize:%d, mIsLargeScreen:%b", screenSize, mIsLargeScreen));
    }

    private void initScreenPoint(Context context) {
        // The listener is added before the first read, so any size change after this point updates
        // mScreenPoint. If no WindowManager is found, the point stays at 0,0.
        DefaultDisplay.INSTANCE.get(context).addChangeListener(this);
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealSize(mScreenPoint);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "initScreenPoint mScreenPoint:%s", mScreenPoint));
    }

    private void initIconDpi(Context context) {
        int iconDpi;
        int realDpi = context.getResources().getDisplayMetrics().densityDpi;
        // On large screens, low densities move up one bucket: 120 becomes 160, 160 becomes 240,
        // and 240 or 320 become 320. TV density 213 and every other value keep the real density.
        if (getInstance().isLargeScreen()) {
            if (realDpi == DisplayMetrics.DENSITY_LOW) {
                iconDpi = DisplayMetrics.DENSITY_MEDIUM;
            } else if (realDpi == DisplayMetrics.DENSITY_MEDIUM) {
                iconDpi = DisplayMetrics.DENSITY_HIGH;
            } else if (realDpi == DisplayMetrics.DENSITY_HIGH || realDpi == DisplayMetrics.DENSITY_XHIGH) {
                iconDpi = DisplayMetrics.DENSITY_XHIGH;
            } else if (realDpi != DisplayMetrics.DENSITY_TV) {
                iconDpi = context.getResources().getDisplayMetrics().densityDpi;
            } else {
                iconDpi = DisplayMetrics.DENSITY_TV;
            }
        } else {
            iconDpi = context.getResources().getDisplayMetrics().densityDpi;
        }
        // A value in the ro.huawei.launcher_icon_res system property overrides the computed
        // density; when the property is unset, the computed value stays.
        iconDpi = SystemPropertiesEx.getInt("ro.huawei.launcher_icon_res", iconDpi);
        Logger.info(TAG, "initIconDpi: iconDpi:" + iconDpi);
        mIconDpi = iconDpi;
    }

    private void initFullScreen(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        int renderSize = DataProcessUtil.getMaxValue(mScreenWidth, mScreenHeight);
        int minLenValue = DataProcessUtil.getMinValue(mScreenWidth, mScreenHeight);
        // Short side over long side. For example, 1080 by 2160 gives 0.5 and type 0, while 1080 by
        // 2340 gives about 0.46 and type -1.
        float ratio = 1f * minLenValue / renderSize;
        int mRatioType = -1;
        if (ratio < 0.5f) {
            mRatioType = -1;
        } else if (ratio == 0.5f) {
            // 1:2 全面屏
            mRatioType = 0;
        } else {
            // 其他屏
            mRatioType = 1;
        }
    }

    private void initSystemView(Context context) {
        if (RoPropConstants.IS_VIRTUAL_NAVIGATION) {
            DesktopUtil.getNavigationBarHeight(context);
        }
        DesktopUtil.getStatusBarHeight(context);
        setDisplaySafeSideDistance();
    }

    /**
     * 获取屏幕是否是大屏
     *
     * @return boolean
     */
    public boolean isLargeScreen() {
        return mIsLargeScreen;
    }

    /**
     * 获取设置的DPI
     * @return iconDpi
     */
    public int getIconDpi() {
        return mIconDpi;
    }

    private void setDisplaySafeSideDistance() {
        int displaySafeSideDistance = 0;
        if (RoPropConstants.SIDE_DISPLAY.length >= 1) {
            displaySafeSideDistance = DataProcessUtil.string2Int(RoPropConstants.SIDE_DISPLAY[0]);
        }
    }

    @Override
    public void releaseResource(Context context) {
        // Unregisters the listener added in initScreenPoint. execute will not add it back, because
        // the initialized flag stays set.
        DefaultDisplay.INSTANCE.get(context).removeChangeListener(this);
    }
}
