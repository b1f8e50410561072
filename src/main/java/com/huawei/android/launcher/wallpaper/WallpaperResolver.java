/*
 * Works out the launcher's text colour and light or dark state from the current wallpaper, and
 * publishes them to secure settings, static flags and the on-screen views. Each load runs as one
 * task on a background executor. It detects a live wallpaper, reuses any cached result on foldable
 * devices, takes the wallpaper bitmap, records its size and fixed or scrolling state, and
 * refreshes the blur backgrounds on the UI thread. For a static wallpaper (or an official live
 * wallpaper's preview) it then runs the colour analysis. The analysis maps the detected wallpaper
 * type to a TextColor, finds the partially inverted cells for types 1 and 3, and classifies the
 * strip under the navigation bar. The getters read the resulting fields from other threads, which
 * is why the shared static flags are volatile.
 */
package com.huawei.android.launcher.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherHelper;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.castproxy.CastCacheManager;
import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.castproxy.ICastThemeColorChangeProxy;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.launcher.wallpaper.AnalyseResult;
import com.huawei.launcher.wallpaper.BitmapResolver;

import huawei.android.hwcolorpicker.HwColorPicker;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * wallpaper color probe
 *
 */
public class WallpaperResolver implements WallpaperHolder {
    private static final String TAG = "WallpaperResolver ";

    /**
     * Written by the bottom-strip analysis, or reset to 0 for a default live wallpaper; it is
     * written on the executor thread and read through a static getter.
     */
    private static volatile int sNaviBarColorType;

    /**
     * True when the text colour equals Color.BLACK or the wallpaper type is 1; isTextBlack reports
     * it unless edit mode is on.
     */
    private static volatile boolean sIsBlackColor;

    /**
     * Changed only through setIsInEditMode; while true, isTextBlack returns false whatever the
     * wallpaper is.
     */
    private static volatile boolean sIsInEditMode;

    private final WallpaperManager mWallpaperService;

    private final TextColor mEditModelColor = TextColor.EDIT_MODE_COLOR;

    private final TextColor mLiveWallpaperColor = TextColor.LIVE_WALLPAPER_COLOR;

    private final Launcher mLauncher;

    /**
     * Size of the last non-null bitmap passed to refreshWallpaperInfo; it keeps its old value when
     * that bitmap is null.
     */
    private int mWallpaperWidth;

    private int mWallpaperHeight;

    /**
     * Cell positions as (x, y) pairs that use mPartialInvertedColor instead of mTextColor; filled
     * only for wallpaper types 1 and 3 and cleared on onWallpaperChange.
     */
    private Set<Pair<Integer, Integer>> mPartialSet;

    /**
     * Set only after an official live wallpaper's preview bitmap was analysed, so the getters
     * return the computed colour instead of the fixed live-wallpaper colour.
     */
    private boolean mIsUsePreviewWallpaper = false;

    /**
     * Raw result of calculateWallpaperType; the initial 4 matches the initial COLOR_TYPE_FOUR text
     * colour.
     */
    private volatile int mWallpaperType = 4;

    private TextColor mTextColor = TextColor.COLOR_TYPE_FOUR;

    private TextColor mPartialInvertedColor = TextColor.COLOR_TYPE_ONE_PARTIAL;

    /**
     * Keyed by the foldable display mode, created lazily only on fold devices, and paired with
     * mFoldWallpaperTypeCache; a mode is reused only when both maps hold it.
     */
    private Map<Integer, TextColor> mFoldTextColorCache;

    private Map<Integer, Integer> mFoldWallpaperTypeCache;

    /**
     * Set when readTextColorCache has already published the cached colour; the next
     * saveWallpaperInfo clears it and skips writing the text colour again, unless
     * saveTextColorCache found a different colour and cleared it first.
     */
    private boolean mTextColorIsUpdated = false;

    /**
     * Same one-shot skip for updateViewState, cleared by saveTextColorCache when the wallpaper
     * type for the current display mode changes.
     */
    private boolean mBubbleTextColorIsUpdated = false;

    /**
     * Created in the constructor and torn down in onDestroy.
     */
    private ADreamWallpaperUtil contentObserver;

    /**
     * Constructor
     *
     * @param launcher
     */
    public WallpaperResolver(Launcher launcher) {
        // The first load passes false, so the wallpaper starting point is not recomputed; the
        // observer callback reloads the same way, and only for a non-empty theme value.
        this.mLauncher = launcher;
        mWallpaperService = WallpaperManager.getInstance(launcher);
        loadWallpaper(false);
        contentObserver = new ADreamWallpaperUtil();
        contentObserver.initContentObserver(launcher, aodTheme -> {
            if (!TextUtils.isEmpty(aodTheme)) {
                Logger.info(TAG, "aodTheme" + aodTheme);
                loadWallpaper(false);
            }
        });
    }

    @Override
    public void onWallpaperChange() {
        // The set is cleared before the asynchronous reload so that no cells from the old
        // wallpaper are inverted while analysis is still pending.
        if (mPartialSet != null) {
            mPartialSet.clear();
        }
        loadWallpaper();
    }

    @Override
    public void clearWallpaper(boolean fromPackageName) {
    }

    /**
     * All the work runs on BINDER_HELPER_EXECUTOR, so the fields set here change off the UI thread
     * and view updates are posted back with runOnUiThread.
     */
    private void loadWallpaper(boolean isUpdateStartingPoint) {
        ExecutorsEx.BINDER_HELPER_EXECUTOR.submit(() -> {
            boolean isLiveWallpaper =
                    (mWallpaperService.getWallpaperInfo() != null);
            // This must come before refreshWallpaperInfo, because executeLiveWallpaperColor
            // decides its branch from WallpaperUtil.isLiveWallpaper.
            WallpaperUtil.setLiveWallpaper(isLiveWallpaper);
            // On fold devices this publishes a cached colour for the current display mode at once,
            // before the slower bitmap analysis below.
            readTextColorCache();
            // get FiltrateBitmap
            Bitmap bitmap = WallpaperUtil.getBitmap(mLauncher).orElse(null);
            // update wallpaper size and fixed state
            refreshWallpaperInfo(mLauncher, bitmap, isUpdateStartingPoint);
            Logger.info(TAG, " isLiveWallpaper:" + isLiveWallpaper);
            WallpaperUtil.updateRealtimeBlurState();
            // Posted for both live and static wallpapers, before the early return.
            mLauncher.runOnUiThread(mUpdateAllViewBlurBackgroundRunnable);
            // The live-wallpaper colour was already settled inside refreshWallpaperInfo (the
            // preview analysis or the default colour), so the static bitmap is not analysed.
            if (isLiveWallpaper) {
                Logger.info(TAG, "live wallpaper color:" + mTextColor);
                return;
            }
            analyseWallpaperColor(bitmap);
        });
    }

    /**
     * read TextColor Cache
     */
    private void readTextColorCache() {
        // Only fold devices keep per-display-mode results; on other devices every load is analysed
        // afresh.
        if (!FoldableState.isFoldDevice2()) {
            return;
        }
        int currentDisPlayMode = FoldDeviceManager.getCurrentDisPlayMode();
        if (mFoldTextColorCache == null) {
            mFoldTextColorCache = new ConcurrentHashMap<>();
        }
        if (mFoldWallpaperTypeCache == null) {
            mFoldWallpaperTypeCache = new ConcurrentHashMap<>();
        }
        if (mFoldTextColorCache.containsKey(currentDisPlayMode)
                && mFoldWallpaperTypeCache.containsKey(currentDisPlayMode)) {
            mTextColor = mFoldTextColorCache.get(currentDisPlayMode);
            Settings.Secure.putString(mLauncher.getContentResolver(), "launcher_text_color",
                    mTextColor.toString());
            notifyLauncherColorChange();
            mWallpaperType = mFoldWallpaperTypeCache.get(currentDisPlayMode);
            // Same rule as in generateTextColorInfo, so a cached result gives the same black-text
            // state as a fresh analysis.
            sIsBlackColor = (mTextColor.getTextColor() == Color.BLACK) || (mWallpaperType == 1);
            updateViewState();
            // In order to avoid update text color View repeatedly, it should be avoid here
            mBubbleTextColorIsUpdated = true;
            mTextColorIsUpdated = true;
            Logger.info(TAG,
                    "readTextColorCache, wallpaperType:" + mWallpaperType + " textColor:" + mTextColor.getTextColor());
        }
    }

    /**
     * clear text color cache
     */
    public void clearTextColorCache() {
        // Emptying both maps makes the next load on each display mode reanalyse the wallpaper
        // instead of reusing the previous wallpaper's colours.
        if (!FoldableState.isFoldDevice2()) {
            return;
        }
        Logger.info(TAG, "new wallpaper applied, clear mFoldTextColorCache and mFoldWallpaperTypeCache");
        if (mFoldTextColorCache != null) {
            mFoldTextColorCache.clear();
        }
        if (mFoldWallpaperTypeCache != null) {
            mFoldWallpaperTypeCache.clear();
        }
    }

    /**
     * load Wallpaper
     */
    public final void loadWallpaper() {
        // Public loads also recompute the wallpaper starting point in refreshWallpaperInfo.
        final boolean isUpdateStartingPoint = true;
        loadWallpaper(isUpdateStartingPoint);
    }

    /**
     * The order matters: generateTextColorInfo sets mTextColor and mWallpaperType,
     * saveWallpaperInfo publishes them, and the partial resolver needs the new mTextColor. If the
     * analysis fails, every earlier colour stays in place.
     */
    private void analyseWallpaperColor(Bitmap filtrateBitmap) {
        // Analyze the filteredBitmap to get resultType
        Optional<AnalyseResult> optResult = resolveScaledBitmap(filtrateBitmap);
        if (!optResult.isPresent()) {
            Logger.warn(TAG, "loadWallpaper result is null");
            return;
        }
        // Calculate wallpaper type
        generateTextColorInfo(optResult.get(), filtrateBitmap);
        // Settings secure values, update wallpaper information
        saveWallpaperInfo();
        // Area TextColor for partial inverted wallpaper
        if (mWallpaperType == 1 || mWallpaperType == 3) {
            resolveWallpaperForPartial(filtrateBitmap);
        }
        analyseWallpaperBottomColor(filtrateBitmap);
        updateViewState();
    }

    /**
     * Analyze wallpaper bottom color
     *
     * @param filteredBitmap
     *            filteredBitmap
     */
    private void analyseWallpaperBottomColor(Bitmap filteredBitmap) {
        // For adapting to white wallpapers, the logic for adapting to text colors does not
        // currently support a white Navigationbarlight mode operation
        int navigationBarHeight = LauncherHelper.getSystemDimens(mLauncher.getApplicationContext(),
                "com.android.internal.R$dimen", "navigation_bar_height");
        // 壁纸图片的高度
        int bitmapHeight = filteredBitmap.getHeight();
        // 手机屏幕的高度
        int phoneHeight = mLauncher.getDeviceProfile().getHeightPx();
        // The strip height is the navigation bar height scaled to bitmap pixels. For example, a
        // 1200 px bitmap on a 2400 px screen with a 126 px bar gives height 63 and top 1137; the
        // int cast truncates.
        if (phoneHeight <= 0) { // avoid divide zero
            return;
        }
        int height = (int) ((float) bitmapHeight / phoneHeight * navigationBarHeight);
        int top = bitmapHeight - height;
        Logger.info(TAG, "analyseWallpaperBottomColor bitmap newBitmapTop = " + top + " bitmapHeight = "
                + bitmapHeight + " newBitmapHeight = " + height + " screenHeight = " + phoneHeight
                + " sNavigationBarSize = " + navigationBarHeight);
        // Screen height is small than bitmap height, Bitmap.createBitmap reports ParamError(int top<0)
        if (top <= 0) {
            // A bitmap too short for the strip gives top 0 or less, and then nothing is analysed
            // and sNaviBarColorType keeps its old value.
            return;
        }
        Bitmap bottomBitmap = null;
        // A zero-height strip (bar height 0) makes createBitmap throw IllegalArgumentException,
        // which leaves bottomBitmap null and ends the method below.
        try {
            // Start capturing bitmap:
            // x=0,y=top is the starting point
            // filteredBitmap.getWidth() and height are the cropping area widths
            bottomBitmap = Bitmap.createBitmap(filteredBitmap, 0, top, filteredBitmap.getWidth(), height);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "analyseWallpaperBottomColor error ");
        }

        if (bottomBitmap == null) {
            Logger.info(TAG, "analyseWallpaperBottomColor bottomBitmap null return:");
            return;
        }
        // Analyze the filteredBitmap to get resultType
        Optional<AnalyseResult> optResult = resolveScaledBitmap(bottomBitmap);
        // The crop is recycled right after analysis; the result object holds everything needed
        // afterwards.
        if (!bottomBitmap.isRecycled()) {
            bottomBitmap.recycle();
        }
        if (!optResult.isPresent()) {
            Logger.warn(TAG, "analyseWallpaperBottomColor result is null");
            return;
        }
        AnalyseResult result = optResult.get();
        sNaviBarColorType = result.calculateGrayColorType();
        Logger.info(TAG, String.format(Locale.ENGLISH, "analyses bottom color sNaviBarColorType:%d result = %s",
                sNaviBarColorType, result));
    }

    private Optional<AnalyseResult> resolveScaledBitmap(Bitmap filteredBitmap) {
        if (filteredBitmap == null) {
            return Optional.empty();
        }
        // Analysis runs on a tenth-size copy; for example, 1080x2400 becomes 108x240.
        int width = filteredBitmap.getWidth() / 10; // view width divide 10
        int height = filteredBitmap.getHeight() / 10; // view height divide 10
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(filteredBitmap, width, height, true);
        AnalyseResult analyseResult = null;
        // Any exception from the analyser becomes an empty Optional, which callers treat as "keep
        // the previous result".
        try {
            analyseResult = BitmapResolver.analyse(scaledBitmap);
        } catch (Exception e) {
            Logger.warn(TAG, "resolve bitmap occurs exception");
        }
        return Optional.ofNullable(analyseResult);
    }

    /**
     * Settings secure values, update wallpaper information
     * Settings the background color type and the text color
     */
    private void saveWallpaperInfo() {
        // Determine the lighttype of the desktop
        Settings.Secure.putInt(mLauncher.getContentResolver(), "launcher_background_color",
                isTextBlack() ? 1 : 2);
        // The background type is always written, but the text colour write is skipped once when
        // readTextColorCache has already published the same cached value.
        if (mTextColorIsUpdated) {
            mTextColorIsUpdated = false;
            return;
        }
        // Determine the text color of the desktop
        Settings.Secure.putString(mLauncher.getContentResolver(), "launcher_text_color", mTextColor.toString());
        notifyLauncherColorChange();
        Logger.info(TAG, "wallpaperType:" + mWallpaperType + " textColor:" + mTextColor);
    }

    private void notifyLauncherColorChange() {
        ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        // The listener is notified only when a phone-style cast session exists, and only if a
        // colour-change proxy is cached.
        if (castProxyManager == null || !castProxyManager.isPhoneStyleCastExist()) {
            return;
        }
        CastCacheManager.getInstance().getCastCache(ICastThemeColorChangeProxy.class).ifPresent(
                ICastThemeColorChangeProxy::onColorChange);
    }

    private void resolveWallpaperForPartial(Bitmap filteredBitmap) {
        if (filteredBitmap == null) {
            Logger.warn(TAG, " resolve wallpaper is null");
            return;
        }
        Logger.info(TAG, "resolve wallpaper for partial color inverted");
        // The full filtered bitmap and the current text colour go to the resolver; on an exception
        // mPartialSet keeps whatever value it had.
        try {
            // Update inverted color partial set
            mPartialSet = BitmapResolver.resolvePartialInvertedMap(filteredBitmap, mTextColor.getTextColor());
            Logger.info(TAG, "need inverted color area:" + mPartialSet);
        } catch (Exception e) {
            Logger.err(TAG, "resolveWallpaper occurs exception");
        }
    }

    /**
     * Calculate the wallpaper type analyseResult and text color through image
     * analysis
     *
     * @param analyseResult
     *            image analysis result
     */
    private void generateTextColorInfo(AnalyseResult analyseResult, Bitmap filteredBitmap) {
        // Types 2, 3, 4 and 5 use fixed colours, type 1 derives colours from the bitmap, and any
        // other value falls back to COLOR_TYPE_FOUR while the raw value is still stored in
        // mWallpaperType.
        int wallpaperType = analyseResult.calculateWallpaperType();
        switch (wallpaperType) {
            case 4:
                mTextColor = TextColor.COLOR_TYPE_FOUR;
                break;
            case 2:
                mTextColor = TextColor.COLOR_TYPE_TWO;
                break;
            case 3:
                mTextColor = TextColor.COLOR_TYPE_THREE;
                mPartialInvertedColor = TextColor.COLOR_TYPE_THREE_PARTIAL;
                break;
            case 1:
                getTextColorForWallpaperTypeOne(filteredBitmap);
                break;
            case 5:
                mTextColor = TextColor.COLOR_TYPE_FIVE;
                break;
            default:
                mTextColor = TextColor.COLOR_TYPE_FOUR;
                break;
        }
        mWallpaperType = wallpaperType;
        // The text is black when the text color is black or the wallpaper type is 1
        sIsBlackColor = (mTextColor.getTextColor() == Color.BLACK) || (mWallpaperType == 1);
        Logger.info(TAG,
                "generateTextColorInfo: blackColor=" + sIsBlackColor + " textColor=" + mTextColor + " wallpaperType="
                        + mWallpaperType);
        // Caching is done after sIsBlackColor is set, so that a later readTextColorCache restores
        // the same pair of values.
        saveTextColorCache(mTextColor, mWallpaperType);
    }

    /**
     * save Text Color Cache
     * 
     * @param textColor
     *            textColor
     * 
     * @param wallpaperType
     *            wallpaperType
     */
    private void saveTextColorCache(TextColor textColor, int wallpaperType) {
        if (!FoldableState.isFoldDevice2()) {
            return;
        }
        int currentDisPlayMode = FoldDeviceManager.getCurrentDisPlayMode();
        if (mFoldTextColorCache == null) {
            mFoldTextColorCache = new ConcurrentHashMap<>();
        }
        if (mFoldWallpaperTypeCache == null) {
            mFoldWallpaperTypeCache = new ConcurrentHashMap<>();
        }
        // Compares against the previous entry for this display mode before overwriting it: a
        // changed type or colour clears the matching skip flag, so the fresh result is still
        // published and shown.
        if (mFoldWallpaperTypeCache.containsKey(currentDisPlayMode)
                && (mFoldWallpaperTypeCache.get(currentDisPlayMode) != wallpaperType)) {
            mBubbleTextColorIsUpdated = false;
        }
        if (mFoldTextColorCache.containsKey(currentDisPlayMode)) {
            TextColor textColorCache = mFoldTextColorCache.get(currentDisPlayMode);
            if (textColorCache != null && textColorCache.getTextColor() != textColor.getTextColor()) {
                mTextColorIsUpdated = false;
            }
        }
        Logger.info(TAG,
                "saveTextColorCache, wallpaperType:" + mWallpaperType + " textColor:" + mTextColor.getTextColor());
        mFoldTextColorCache.put(currentDisPlayMode, textColor);
        mFoldWallpaperTypeCache.put(currentDisPlayMode, wallpaperType);
    }

    /**
     * get Text Color For WallpaperTypeOne
     *
     * @param filteredBitmap
     *            filteredBitmap
     */
    private void getTextColorForWallpaperTypeOne(Bitmap filteredBitmap) {
        // judge is or not Support
        if (HwColorPicker.isEnable()) {
            // The dark domain colour becomes the text colour and the light domain colour becomes
            // the inverted colour for partial cells.
            HwColorPicker.PickedColor color = HwColorPicker.processBitmap(filteredBitmap);
            int textColor = color.get(HwColorPicker.ResultType.DomainDarkC);
            int partialInvertedColor = color.get(HwColorPicker.ResultType.DomainLight);
            // The text colour is pushed to saturation 0.6 and value 0.2, and the inverted colour
            // to 0.3 and 0.3; the hue is kept.
            textColor = adjustColorHsv(textColor, 0.6f, 0.2f);
            partialInvertedColor = adjustColorHsv(partialInvertedColor, 0.3f, 0.3f);
            mTextColor = new TextColor(textColor);
            mPartialInvertedColor = new TextColor(partialInvertedColor);
        } else {
            mTextColor = TextColor.COLOR_TYPE_ONE;
            mPartialInvertedColor = TextColor.COLOR_TYPE_ONE_PARTIAL;
        }
    }

    /**
     * Color adjustment
     *
     * @param src
     *            src
     * 
     * @param saturation
     *            saturation
     *
     * @param value
     *            value
     *
     * @return int color
     */
    private int adjustColorHsv(int src, float saturation, float value) {
        // Example: pure red (h 0, s 1, v 1) becomes (0, 0.6, 0.2), about RGB 51, 20, 20. A grey
        // input has saturation 0, which is left alone so it stays grey. The result is fully
        // opaque.
        float[] hsv = new float[3];
        Color.colorToHSV(src, hsv);
        if (Float.compare(hsv[1], 0f) != 0) {
            hsv[1] = saturation;
        }
        hsv[2] = value;
        return Color.HSVToColor(hsv);
    }

    private void updateViewState() {
        // A one-shot skip set by readTextColorCache, so the same cached state is not pushed to the
        // views twice.
        if (mBubbleTextColorIsUpdated) {
            mBubbleTextColorIsUpdated = false;
            return;
        }
        // System UI light or dark mode follows isTextBlack, so edit mode forces the light-text
        // state.
        mLauncher.runOnUiThread(() -> {
            // Set view Dark Light
            mLauncher.getSystemUiController().updateUiState(0, isTextBlack());
            WallpaperUtil.updateBubbleTextsColor(mLauncher);
            // Switch status bar
            if (mLauncher.getQuickNaviView() != null) {
                mLauncher.getQuickNaviView().invalidate();
            }
        });
    }

    private void refreshWallpaperInfo(Context context, Bitmap bitmap, boolean isUpdateStartingPoint){
        if (context == null) {
            return;
        }
        final Display display = context.getDisplay();
        Point screenPoint = new Point();
        display.getRealSize(screenPoint);
        // Runs before the bitmap null check, so live-wallpaper colour handling happens even when
        // no static bitmap is available.
        executeLiveWallpaperColor();
        if (bitmap == null) {
            Logger.warn("bitmap is null when getWallpaperInfo");
            return;
        }
        mWallpaperWidth = bitmap.getWidth();
        mWallpaperHeight = bitmap.getHeight();
        int maxScreenSide = DataProcessUtil.getMaxValue(screenPoint.x, screenPoint.y);
        // The smaller side is the sum minus the larger side; for example, a 1080x2400 screen gives
        // max 2400 and min 1080.
        int minScreenSide = screenPoint.x + screenPoint.y - maxScreenSide;
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "refreshWallpaperInfo maxScreenSide=%d minScreenSide=%d wallpaperWidth=%d wallpaperHeight=%d",
                        maxScreenSide, minScreenSide, mWallpaperWidth, mWallpaperHeight));
        boolean isImmovable;
        boolean isPad = Utilities.isPadOrFullDisplay();
        SharedPreferences pref = context.getSharedPreferences("isScrollable", Context.MODE_PRIVATE);
        // A square bitmap of max by max (2400x2400 here) uses isImmovable. An exact screen-size
        // bitmap in either orientation (1080x2400 or 2400x1080) is fixed on phones, and on tablets
        // the preference decides with default true. Any other size scrolls on phones, and on
        // tablets the preference decides with default false.
        if (mWallpaperWidth == maxScreenSide && mWallpaperHeight == maxScreenSide) {
            WallpaperUtil.setIsFixedWallpaper(isImmovable(isPad, pref));
        } else if ((mWallpaperWidth == minScreenSide && maxScreenSide == mWallpaperHeight)
                || (mWallpaperWidth == maxScreenSide && mWallpaperHeight == minScreenSide)) {
            // set isFixedWallpaper true if not tablet
            if(!isPad){
                WallpaperUtil.setIsFixedWallpaper(true);
            } else { // tablet
                isImmovable = pref.getBoolean("isScrollable", true);
                WallpaperUtil.setIsFixedWallpaper(isImmovable);
            }
        } else {
            if (!isPad) {
                WallpaperUtil.setIsFixedWallpaper(false);
            } else {
                isImmovable = pref.getBoolean("isScrollable", false);
                WallpaperUtil.setIsFixedWallpaper(isImmovable);
            }
        }
        // Only the public loadWallpaper passes true; the constructor and theme-observer loads skip
        // this step.
        if (isUpdateStartingPoint) {
            WallpaperUtil.getWallpaperStartingPoint(context);
        }
    }

    /**
     * Analyze the Live Wallpaper Color
     */
    private void executeLiveWallpaperColor() {
        Logger.info(TAG, " executeLiveWallpaperColor enter");
        if (!WallpaperUtil.isLiveWallpaper()) {
            Logger.info(TAG, " executeLiveWallpaperColor no mIsLiveWallpaper");
            return;
        }
        WallpaperInfo info = mWallpaperService.getWallpaperInfo();
        // Unofficial themes and official themes without a usable preview both fall back to the
        // fixed live-wallpaper colour.
        if (!WallpaperUtil.isOfficialTheme()) {
            Logger.info(TAG, " unoffical theme no need to mIsLiveWallpaper");
            // set defualt Texts Color
            setDefaultLiveWallpaperColor();
            return;
        }
        Bitmap preview = WallpaperUtil.pickValidLiveWpPreview(mLauncher, info);
        if (preview == null) {
            Logger.info(TAG, " preview wallpaper found error");
            // set defualt Texts Color
            setDefaultLiveWallpaperColor();
            return;
        }
        // The flag is set before analysis so that the getters start returning the computed
        // colours; the preview goes through the same pipeline as a static bitmap.
        mIsUsePreviewWallpaper = true;
        analyseWallpaperColor(preview);
    }

    private void setDefaultLiveWallpaperColor() {
        mIsUsePreviewWallpaper = false;
        mTextColor = TextColor.LIVE_WALLPAPER_COLOR;
        // Light text is assumed, so launcher_background_color is written as 2 and the navigation
        // bar type is reset to 0; mWallpaperType keeps its previous value.
        sIsBlackColor = false;
        sNaviBarColorType = 0;
        // set values
        saveWallpaperInfo();
        // update Views
        updateViewState();
    }

    /**
     * judge whether the wallpaper is immovable
     *
     * @param isPad
     *            isPad
     *
     * @param pref
     *            SharedPreferences
     *
     * @return True if the panels are not set to scroll
     */
    private boolean isImmovable(boolean isPad, SharedPreferences pref) {
        ContentResolver contentResolver = mLauncher.getContentResolver();
        boolean isScroll = Settings.System.getInt(contentResolver, "is_scroll", 0) == 1;
        // The "isScrollable" preference holds the fixed flag (WallPaperChangedReceiver stores isFixed).
        boolean isPadFixed = pref.getBoolean("isScrollable", true);
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "isImmovable isScroll=%b isPadFixed=%b", isScroll, isPadFixed));
        // Tablets take the preference (default true), while phones are fixed unless the system
        // setting is_scroll is exactly 1.
        return (isPad ? isPadFixed : !isScroll);
    }

    /**
     * get TextsColor
     *
     * @return TextColor
     */
    public TextColor getTextColor() {
        // Edit mode comes first, then a live wallpaper without an analysed preview, and then the
        // computed colour.
        if (mLauncher.isInEditMode()) {
            return mEditModelColor;
        }
        if (WallpaperUtil.isLiveWallpaper() && !mIsUsePreviewWallpaper) {
            return mLiveWallpaperColor;
        }
        return mTextColor;
    }

    /**
     * get TextsColor
     * 
     * @param x
     *            x
     * 
     * @param y
     *            y
     * 
     * @param cellLayoutContainerID
     *            cellLayoutContainerID
     * 
     * @return TextColor
     */
    public TextColor getTextColor(int x, int y, long cellLayoutContainerID) {
        if (mLauncher.isInEditMode()) {
            return mEditModelColor;
        }
        if (WallpaperUtil.isLiveWallpaper() && !mIsUsePreviewWallpaper) {
            return mLiveWallpaperColor;
        }
        // Partial inversion applies only on non-foldable, non-pad devices with a fixed wallpaper,
        // because only then does a cell map to a fixed wallpaper region.
        if (FoldDeviceManager.isFoldable() || Utilities.isPad() || !WallpaperUtil.isFixedWallpaper()) {
            return mTextColor;
        }
        // only desktop container uses the partial inverted color
        if (cellLayoutContainerID != -100L) {
            return mTextColor;
        }
        // Types 2, 4 and 5 never need partial inversion; types 1, 3 and any unrecognised type go
        // on to the cell lookup.
        if (mWallpaperType == 2 || mWallpaperType == 4 || mWallpaperType == 5) {
            return mTextColor;
        }
        // The position is matched as Pair(x, y) against the set from BitmapResolver, so callers
        // must pass coordinates in that same grid.
        if (mPartialSet != null && mPartialSet.contains(new Pair<>(x, y))) {
            return mPartialInvertedColor;
        }
        return mTextColor;
    }

    /**
     * Hands teardown to the observer registered in the constructor; it does nothing if the
     * observer is null.
     */
    public void onDestroy() {
        if (contentObserver != null) {
            contentObserver.onDestroy();
        }
    }

    public int getWallpaperHeight() {
        return mWallpaperHeight;
    }

    public int getWallpaperWidth() {
        return mWallpaperWidth;
    }

    /**
     * Get whether the background wallpaper is light, (may have different value when second screen is enable)
     *
     * @return the background wallpaper is light,
     */
    public static boolean getIsBlackColor() {
        // Unlike isTextBlack, this ignores edit mode and returns the raw wallpaper-derived flag.
        return sIsBlackColor;
    }

    public static int getNaviBarColorType(){
        return sNaviBarColorType;
    }

    /**
     * <BR>
     * Get whether the background wallpaper is light
     *
     * @return the background wallpaper is light, TRUE if text is black, else false(the texts is white)
     */
    public static boolean isTextBlack() {
        if (sIsInEditMode) {
            return false;
        }
        return sIsBlackColor;
    }

    public static void setIsInEditMode(boolean isInEditMode) {
        WallpaperResolver.sIsInEditMode = isInEditMode;
    }

    public int getWallpaperType() {
        return mWallpaperType;
    }

    /**
     * Posted after every load. It visits only the direct children of the workspace and hotseat
     * cell layouts, refreshing folder icon backgrounds and ability-form blur state and leaving
     * other views untouched; with no workspace it does nothing.
     */
    private final Runnable mUpdateAllViewBlurBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLauncher.getWorkspace() == null) {
                return;
            }
            for (ShortcutAndWidgetContainer container :
                    mLauncher.getWorkspace().getWorkspaceAndHotseatCellLayoutChildren()) {
                ViewGroup group = container;
                int childCount = group.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View view = group.getChildAt(j);
                    if (view instanceof FolderIcon) {
                        FolderIcon folderIcon = (FolderIcon) view;
                        folderIcon.setBackGroundDrawable(mLauncher);
                    } else if (view instanceof AbilityFormHostView) {
                        ((AbilityFormHostView)view).updateSuggestionAbilityFormInfoNeedRealTimeBlur();
                    }
                }
            }
        }
    };
}
