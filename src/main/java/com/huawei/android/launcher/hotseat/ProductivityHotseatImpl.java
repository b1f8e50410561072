/*
 * Extends the pad hotseat dock with two extra cell layouts: a mobile area that shows apps named in
 * a capability-changed broadcast (and restored from shared preferences), and a cockpit control
 * area driven by connection callbacks. A broadcast receiver registered in init switches hover
 * animation on screen off and user present, and on the capability-changed action stores the app
 * list and shows or hides the mobile layout with an animated fade and slide. The mobile layout is
 * inflated once in initDock and then added to or removed from the hotseat; most methods treat "has
 * a parent" as "is shown" and check it first. Cockpit layouts are inflated anew on each connection
 * and dropped on disconnect, after which the stored mobile list is shown again. Overrides of
 * layout, background, blur, clipping and animation hooks extend the base behaviour to these extra
 * layouts.
 */
package com.huawei.android.launcher.hotseat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.HotseatCellLayout;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cockpitcontrol.CockpitControlAnimationManager;
import com.huawei.android.launcher.cockpitcontrol.CockpitControlIcon;
import com.huawei.android.launcher.cockpitcontrol.CockpitControlManager;
import com.huawei.android.launcher.cockpitcontrol.ICockpitConnectionObserver;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.controller.HotseatRecentCellVc;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.productivity.ProductivityDockLine;
import com.huawei.android.launcher.productivity.ProductivityGenericMotion;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.view.ViewEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Hotseat dock view implements
 *
 */
public class ProductivityHotseatImpl extends PadHotseatImpl implements ICockpitConnectionObserver {
    private static final String TAG = "ProductivityHotseatImpl";

    /**
     * Length of the mobile area show and hide animation started by addAnimation.
     */
    private static final int USER_PRESENT_ANIM_DURATION_IN_MILISECONDS = 800;

    private final ProductivityGenericMotion mGenericMotion = null;

    /**
     * Mobile cell layout, i.e. collaboration mobile area
     */
    private CellLayout mMobileCelllayout = null;

    /**
     * Last app list shown from a broadcast, kept so that a repeat of the same list is ignored;
     * cleared when the hide animation ends.
     */
    private List<String> mOldAppList;

    /**
     * Number of entries in the last list given to createShortcut; calculateMobileShowNumber caps
     * the visible count by it.
     */
    private int mAppNumber = 0;

    /**
     * Half the combined width of the mobile cells and mobile area, negated in RTL; animMobile
     * shifts the other dock parts by this times (progress - 1), so they sit at -distance when
     * progress is 0 and at 0 when progress is 1.
     */
    private int mAnimaMoveDistance = 0;

    /**
     * One receiver serves both registrations made in registerUserPresentBroadCastReceiver; the
     * managed profile actions in the first filter reach the final branch and are only logged.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.warn(TAG, "mReceiver The onReceive intent is null");
                return;
            }

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Hover animation is disabled while the screen is off and any hover focus is
                // dropped, so no focus state survives until the next unlock.
                ProductivityFocusUtilities.setCouldToDoHoverAnim(false);
                if (mGenericMotion != null && mGenericMotion.isHasHoverFocus()) {
                    mGenericMotion.clearHoverFocus();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                ProductivityFocusUtilities.setCouldToDoHoverAnim(true);
            } else if ("com.huawei.boosterd.capabilityChanged".equals(action)) {
                handleIntent(intent);
            } else {
                Logger.info(TAG, "onReceive() action is not need to change hover status");
            }
        }

    };

    private boolean mIsRegistSuccess = false;

    /**
     * Parses the broadcast extras: "isEnable" picks show or hide, and "appList" is filtered into
     * component strings by ProductivityDockData.filterAppList.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean isEnable = IntentUtils.getIntentBooleanExtra(intent, "isEnable", false);
        List<String> list = ProductivityDockData.filterAppList(
                IntentUtils.getIntentStringExtra(intent, "appList", ""));
        if (isEnable) {
            // An enable broadcast with no usable apps changes nothing, so a mobile area already
            // shown stays as it is.
            if (list.size() < 1) {
                return;
            }
            // A list equal to the one already shown is skipped, which avoids tearing down and
            // re-animating the same icons.
            if (list.equals(mOldAppList)) {
                return;
            }
            // A copy is kept because createShortcut reverses the passed list in place in RTL; the
            // copy stays in broadcast order, so the next comparison stays correct.
            mOldAppList = new ArrayList<>(list);
            String listToString = ProductivityDockData.listToString(list);
            storeList(listToString);
            Logger.info(TAG, String.format(Locale.ENGLISH, "store listToString success, listToString = %s",
                    listToString));
            showMobileCellLayout(list);
            addAnimation(true);
        } else {
            // Storing an empty string means initMobileCellLayoutData finds nothing at the next
            // load; the layout itself is detached only when the hide animation ends.
            storeList("");
            Logger.info(TAG, "reset listToString success");
            addAnimation(false);
        }
    }

    /**
     * Persists the app list under "appList" in the LAUNCHER_SETTINGS preferences, which
     * initMobileCellLayoutData reads back; apply() writes asynchronously.
     */
    private void storeList(String value) {
        SharedPreferences sharedPreferences = mLauncher.getSharedPreferences("LAUNCHER_SETTINGS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appList", value);
        editor.apply();
    }

    @Override
    protected void doRecentLayoutWidthAnim(int targetLayoutWidth) {
        // Hands the up-animation start and end handlers to the width animation as callbacks, so
        // they run around the recent layout resize.
        mRecentLayoutAnimation.doLayoutWidthVariationAnim(mRecentCelllayout, targetLayoutWidth,
                this::handleUpAnimStartRunnable, this::handleUpAnimEndRunnable);
    }

    /**
     * Animates the mobile area in (0 to 1) or out (1 to 0); for a show, showMobileCellLayout has
     * attached the layout just before, so the early return only skips a hide when nothing is
     * shown.
     */
    private void addAnimation(final boolean isAdd) {
        if (mMobileCelllayout == null || mMobileCelllayout.getParent() == null) {
            return;
        }

        // Example: a mobile cell width of 300 and a mobile area width of 40 give (300 + 40) / 2 =
        // 170, so the rest of the dock starts 170 px to the left (right in RTL) and slides back to
        // 0.
        final int allAreaWidth = (ProductivityDockData.getCountMobiletWidth(Settings.getShowCountOfMobile())
                + ProductivityDockData.getMobileAreaWidth()) / 2;
        mAnimaMoveDistance = (mIsRtl ? -allAreaWidth : allAreaWidth);

        ValueAnimator valueAnimator;
        if (isAdd) {
            valueAnimator = LauncherAnimUtils.ofFloat(new float[] {0.0f, 1.0f});
        } else {
            valueAnimator = LauncherAnimUtils.ofFloat(new float[] {1.0f, 0.0f});
        }

        valueAnimator.addUpdateListener(animation -> {
            float animProgress = (float) animation.getAnimatedValue();
            animMobile(animProgress);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mContent != null) {
                    mContent.setTranslationX(0);
                }
                if (mRecentCelllayout != null && mRecentCelllayout.getParent() != null
                        && mDockLineArea != null && mDockLineArea.getParent() != null) {
                    mRecentCelllayout.setTranslationX(0);
                    mDockLineArea.setTranslationX(0);
                }
                if (!isAdd) {
                    hideMobileCellLayout();
                    mOldAppList = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation snaps straight to its end state instead of staying part
                // way.
                super.onAnimationCancel(animation);
                handleMobileAnimCancelled(isAdd);
            }
        });
        valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
        valueAnimator.setDuration(USER_PRESENT_ANIM_DURATION_IN_MILISECONDS);
        valueAnimator.start();
    }

    /**
     * Applies one progress value: view alpha, background alpha on the 0–255 scale, and uniform
     * scale; translation of the other parts follows only when at least one mobile cell is counted.
     */
    private void animMobile(float value) {
        mMobileCelllayout.setAlpha(value);
        if (mMobileCelllayout.getBackground() != null) {
            mMobileCelllayout.getBackground().setAlpha((int) (255 * value));
        }
        mMobileCelllayout.setScaleX(value);
        mMobileCelllayout.setScaleY(value);

        if (Settings.getShowCountOfMobile() < 1) {
            return;
        }

        if (mContent != null) {
            // Example: progress 0.5 with a distance of 170 gives 170 * (0.5 - 1) = -85 px.
            mContent.setTranslationX(mAnimaMoveDistance * (value - 1));
        }
        if (mRecentCelllayout != null && mRecentCelllayout.getParent() != null
                && mDockLineArea != null && mDockLineArea.getParent() != null) {
            mRecentCelllayout.setTranslationX(mAnimaMoveDistance * (value - 1));
            mDockLineArea.setTranslationX(mAnimaMoveDistance * (value - 1));
        }
    }

    /**
     * Detaching first clears old icons and lets addView accept the layout again, since a view that
     * already has a parent cannot be added. createShortcut must run before the count is computed,
     * because it sets mAppNumber.
     */
    private void showMobileCellLayout(List<String> appList) {
        hideMobileCellLayout();
        createShortcut(appList);
        int countMobile = calculateMobileShowNumber();
        addMobileCellLayout(countMobile);
    }

    /**
     * Width comes from the visible count and height from the dock cell height; the recent area is
     * reset afterwards so it can react to the space the mobile area now takes.
     */
    private void addMobileCellLayout(int countMobile) {
        int width = ProductivityDockData.getCountMobiletWidth(countMobile);
        int height = ProductivityDockData.getDockCellHeight();

        mHotseat.addView(mMobileCelllayout, new FrameLayout.LayoutParams(width, height));
        ProductivityDockUtilities.resetDockRecent(mLauncher);
    }

    /**
     * Visible mobile count is the free dock slots after pinned icons, one fewer in landscape,
     * capped by the app count. Example: max 10, pinned 4, landscape gives 10 - 4 - 1 = 5, and with
     * 3 apps min(5, 3) = 3. The result is written to Settings, where animMobile and addAnimation
     * read it, and can be zero or below when pinned icons fill the dock.
     */
    private int calculateMobileShowNumber() {
        final int hotseatMaxIconNum = ProductivityDockData.getCurOrientationDockRecentMaxNum(mLauncher);
        final int pinedNum = ProductivityDockData.getPinedNum(mHotseat);
        int countMobile;
        if (Utilities.isLandscape(mLauncher)) {
            countMobile = hotseatMaxIconNum - pinedNum - 1; // one cell fewer in landscape
        } else {
            countMobile = hotseatMaxIconNum - pinedNum;
        }
        countMobile = Math.min(countMobile, mAppNumber);
        Settings.setShowCountOfMobile(countMobile);

        return countMobile;
    }

    /**
     * Removes the icons and detaches the layout; the layout object itself is kept for reuse.
     */
    private void hideMobileCellLayout() {
        if (mMobileCelllayout == null || mMobileCelllayout.getParent() == null) {
            return;
        }

        mMobileCelllayout.getShortcutsAndWidgets().removeAllViews();
        mHotseat.removeView(mMobileCelllayout);
    }

    /**
     * Each entry must be "package/class"; an entry that does not split into exactly two parts
     * stops the loop, so later entries are not added.
     */
    private void createShortcut(List<String> appList) {
        if (appList == null) {
            return;
        }

        mAppNumber = appList.size();
        // The list is reversed in place in RTL, so with cells filled from cellX 0 upward the first
        // app ends in the highest cell.
        if (mIsRtl) {
            Collections.reverse(appList);
        }

        for (int i = 0; i < appList.size(); i++) {
            String[] strings = appList.get(i).split("/");
            if (strings.length != 2) {
                return;
            }
            ComponentName componentName = new ComponentName(strings[0], strings[1]);

            Intent newIntent = new Intent();
            newIntent.setAction(Intent.ACTION_MAIN);
            newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            newIntent.setComponent(componentName);

            ShortcutInfo s = new ShortcutInfo();
            s.mIntent = newIntent;
            s.componentName = componentName;

            View view = mLauncher.createShortcut(R.layout.application, mMobileCelllayout, s);
            // Only views created as BubbleTextView are tagged, sized and placed; any other view is
            // dropped.
            if (view instanceof BubbleTextView) {
                BubbleTextView shortcut = (BubbleTextView) view;
                shortcut.setTag(s);
                shortcut.setMobileEnable(true);
                CellNumCalculator.getInstance(mLauncher).setDockBubbleTextSize(shortcut);

                CellLayout.LayoutParams lp = new CellLayout.LayoutParams(i, 0, 1, 1);
                if (mIsRtl) {
                    lp.isRecentAdd = true;
                }
                int checkId = ViewUtils.getCellLayoutChildId(-101L,
                        mHotseat.getOrderInHotseat(lp.cellX, lp.cellY), lp.cellX, lp.cellY);
                mMobileCelllayout.addViewToCellLayout(shortcut, -1, checkId, lp, true);
            }
        }
    }

    /**
     * Returns 0 until the mobile layout is attached and measured; after that, its measured width
     * plus the mobile area width.
     */
    @Override
    public int getMobileCellAndMobileAreaWidth() {
        if (mMobileCelllayout == null) {
            return 0;
        }

        if (mMobileCelllayout.getParent() == null || mMobileCelllayout.getMeasuredWidth() <= 0) {
            return 0;
        }

        return mMobileCelllayout.getMeasuredWidth() + ProductivityDockData.getMobileAreaWidth();
    }

    @Override
    public void init(Context context, Hotseat hotseat) {
        super.init(context, hotseat);
        registerUserPresentBroadCastReceiver();
        if (ProductivityDockUtilities.isPadCarCollaborationSupported()) {
            CockpitControlManager.getInstance().init(context);
        }
    }

    /**
     * Restores the persisted app list without animation and without setting mOldAppList; it runs
     * from loadMobileTask and again after the cockpit layout is removed.
     */
    private void initMobileCellLayoutData() {
        SharedPreferences sharedPreferences = mLauncher.getSharedPreferences("LAUNCHER_SETTINGS",
                Context.MODE_PRIVATE);
        String appListString = sharedPreferences.getString("appList", "");
        if (TextUtils.isEmpty(appListString)) {
            return;
        }
        List<String> appList = ProductivityDockData.filterAppList(appListString);
        if (appList.isEmpty()) {
            return;
        }
        showMobileCellLayout(appList);
        Logger.info(TAG, String.format(Locale.ENGLISH, "init mobile cell layout success appList = %s",
                appListString));
    }

    /**
     * Runs when insets change, such as on rotation. Backgrounds and focus are reset first, the
     * mobile and recent areas recompute sizes for the new orientation, icon padding changes only
     * once recents have loaded, and the cockpit resizes only while shown, before the final
     * relayout.
     */
    @Override
    public void setInsetsImpl(Rect rect) {
        super.setInsetsImpl(rect);
        resetDockAndPreviewResource();
        ProductivityFocusUtilities.dismissFocusViewBackground();
        mIsLineDrag = false;
        updateMobileOrirentation();
        mProRecentListener.updateOrientation();
        if (mProRecentListener.isRecentLoadOk()) {
            changeDockIconSize(mContent);
        }
        if (ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat)) {
            updateCockpitControlOrientation();
        }
        refreshLayoutAndLine();
    }

    /**
     * Recomputes the visible count for the current orientation (which also updates Settings) and
     * resizes the attached layout to match.
     */
    private void updateMobileOrirentation() {
        if (mMobileCelllayout == null || mMobileCelllayout.getParent() == null) {
            return;
        }
        int mobileWidth = ProductivityDockData.getCountMobiletWidth(calculateMobileShowNumber());
        ProductivityDockUtilities.updateMobileLayoutWidth(mMobileCelllayout, mobileWidth);
    }

    @Override
    protected void setPadding() {
        // The null check comes before super, so neither base nor own padding is applied without
        // content.
        if (mContent == null) {
            Logger.warn(TAG, "mContent is null.");
            return;
        }
        super.setPadding();
        int horizontalPadding = ProductivityDockData.getLayoutHorPadding();
        mContent.setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }

    /**
     * Reapplies dock backgrounds only when content already has one, so backgrounds cleared by
     * clearDockViewsBackground stay cleared; the preview layout is reinitialised in either case.
     */
    protected void resetDockAndPreviewResource() {
        if (mContent != null && mContent.getBackground() != null) {
            setDockViewsBackground();
        }

        LauncherGenericMotionListener.getInstance().reInitPreviewLayout();
    }

    @Override
    public void onFinishInflateImpl() {
        // Registers for cockpit connection callbacks once inflation is done; onDestroy
        // unregisters.
        super.onFinishInflateImpl();
        if (ProductivityDockUtilities.isPadCarCollaborationSupported()) {
            CockpitControlManager.getInstance().registerCockpitConnectionObserver(this);
        }
    }

    @Override
    public void loadMobileTask() {
        initMobileCellLayoutData();
    }

    /**
     * l and t are the proposed start; in RTL the mobile cells move right past the content and the
     * mobile area gap, and further past the recent cells and line area when the phone side is
     * left.
     */
    @Override
    protected void layoutMobileCell(int l, int t, boolean isPhoneLeft) {
        if (mMobileCelllayout == null || mMobileCelllayout.getParent() == null
                || mMobileCelllayout.getMeasuredWidth() <= 0) {
            return;
        }

        if (mIsRtl) {
            l += mContent.getMeasuredWidth() + ProductivityDockData.getMobileAreaWidth();
        }
        if (mIsRtl && isPhoneLeft) {
            l += mRecentCelllayout.getMeasuredWidth() + ProductivityDockData.getLineAreaWidth();
        }
        mMobileCelllayout.layout(l, t, l + mMobileCelllayout.getMeasuredWidth(),
                t + mMobileCelllayout.getMeasuredHeight());
    }

    @Override
    public Optional<CellLayout> getMobileLayout() {
        return Optional.ofNullable(mMobileCelllayout);
    }

    /**
     * Gives each dock part its own drawable from getDrawable; the cockpit layout and line get
     * backgrounds only while car collaboration is supported.
     */
    @Override
    public void setDockViewsBackground() {
        mContent.setBackground(mLauncher.getResources().getDrawable(R.drawable.docker_background_shape));
        mRecentCelllayout.setBackground(mLauncher.getResources().getDrawable(R.drawable.docker_background_shape));
        if (mMobileCelllayout != null) {
            mMobileCelllayout.setBackground(mLauncher.getResources().getDrawable(R.drawable.docker_background_shape));
        }
        mDockLine.setBackground(mLauncher.getResources().getDrawable(R.drawable.docker_line_background_shape));
        if (mCockpitControlCelllayout != null && ProductivityDockUtilities.isPadCarCollaborationSupported()) {
            mCockpitControlCelllayout
                    .setBackground(mLauncher.getResources().getDrawable(R.drawable.docker_background_shape));
        }
        if (mCockpitControlDockLine != null && ProductivityDockUtilities.isPadCarCollaborationSupported()) {
            mCockpitControlDockLine
                    .setBackground(mLauncher.getResources().getDrawable(R.drawable.docker_line_background_shape));
        }
    }

    @Override
    public void clearDockViewsBackground() {
        // Base views are cleared by super; the mobile layout is cleared here because the base does
        // not know it.
        super.clearDockViewsBackground();
        if (mMobileCelllayout != null) {
            mMobileCelllayout.setBackground(null);
        }
    }

    @Override
    protected void setClipViewCorner() {
        // The mobile layout gets the same corner radius as the rest of the dock.
        super.setClipViewCorner();
        if (mMobileCelllayout != null) {
            ProductivityUtilities.setClipViewCornerRadius(mMobileCelllayout, mDockerCornerRadius);
        }
    }

    @Override
    public void setBlurEnabled(boolean enable) {
        // Blur follows the base setting so the mobile area matches the other dock parts.
        super.setBlurEnabled(enable);
        if (mMobileCelllayout != null) {
            ViewEx.setBlurEnabled(mMobileCelllayout, enable);
        }
    }

    /**
     * Dock data must be initialised before the mobile layout is inflated, because
     * initMobileCellLayout reads cell sizes and padding from ProductivityDockData; super runs
     * last, after the dimensions are loaded.
     */
    @Override
    protected void initDock() {
        DeviceResource deviceResource = DeviceResourceManager.getDeviceResource(mLauncher);
        mDockPinedMaxIconNum = deviceResource.getHotseatMaxIconNum();
        ProductivityDockData.initDockData(mLauncher, mDockPinedMaxIconNum);
        initMobileCellLayout();
        mDockerCornerRadius = mLauncher.getResources().getDimensionPixelSize(R.dimen.docker_corner_radius);
        mDockLineWidth = mLauncher.getResources().getDimensionPixelSize(R.dimen.docker_line_width);
        mDockLineHeight = mLauncher.getResources().getDimensionPixelSize(R.dimen.docker_line_height);
        super.initDock();
    }

    /**
     * Inflated without a parent and kept detached until addMobileCellLayout; if the layout root is
     * not a CellLayout, mMobileCelllayout stays null and every mobile feature returns early.
     */
    private void initMobileCellLayout() {
        View mobileCelllayout = LayoutInflater.from(mLauncher).inflate(R.layout.productivity_recent, null);
        if (!(mobileCelllayout instanceof CellLayout)) {
            return;
        }
        mMobileCelllayout = (CellLayout) mobileCelllayout;

        mMobileCelllayout.setIsMobilelayout(true);
        mMobileCelllayout.setIsHotseat(true);
        mMobileCelllayout.setViewController(new HotseatRecentCellVc(mMobileCelllayout));
        mMobileCelllayout.setClickable(true);
        mMobileCelllayout.setCellHeight(ProductivityDockData.getDockCellHeight());
        mMobileCelllayout.setCellWidth(ProductivityDockData.getDockCellWidth());
        mMobileCelllayout.setDefaultFocusHighlightEnabled(false);
        int horizontalPadding = ProductivityDockData.getLayoutHorPadding();
        mMobileCelllayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }

    /**
     * Reads the requested layout width rather than the measured one, so it is valid before the
     * next layout pass; 0 when detached or when the params are not FrameLayout params.
     */
    private int getMobileLayoutWidth() {
        if (mMobileCelllayout == null || mMobileCelllayout.getParent() == null) {
            return 0;
        }

        FrameLayout.LayoutParams lp = null;
        if (mMobileCelllayout.getLayoutParams() != null
                && mMobileCelllayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            lp = (FrameLayout.LayoutParams) mMobileCelllayout.getLayoutParams();
        }
        if (lp == null) {
            return 0;
        }

        return lp.width;
    }

    /**
     * Example: a width of 300 with padding 10 and a cell width of 70 gives (300 - 20) / 70 = 4
     * cells; a zero cell width returns 0 before the division.
     */
    @Override
    public int getMobileChildShowCount() {
        if (mMobileCelllayout == null || mMobileCelllayout.getParent() == null) {
            return 0;
        }

        if (ProductivityDockData.getDockCellWidth() == 0) {
            return 0;
        }
        int width = getMobileLayoutWidth();
        int childSpace = ProductivityDockData.getLayoutHorPadding() * 2;
        return (width - childSpace) / ProductivityDockData.getDockCellWidth();
    }

    /**
     * Extra layouts are added only while attached, so callers animate only the visible parts.
     */
    @Override
    protected void getHotseatViews(List<View> viewList) {
        super.getHotseatViews(viewList);
        if (mMobileCelllayout != null && mMobileCelllayout.getParent() != null) {
            viewList.add(mMobileCelllayout);
        }

        if (ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat)) {
            viewList.add(mCockpitControlCelllayout);
            viewList.add(mCockpitControlDockLineArea);
        }
    }

    /**
     * With no animator set, an empty list is returned and nothing is changed; otherwise outlines
     * are turned off and mAnimatorListener is attached before the views are handed out.
     */
    @Override
    public List<View> getHotseatViewListForUnlockAnim(AnimatorSet unlockAnimatorSet) {
        if (unlockAnimatorSet == null) {
            return Collections.emptyList();
        }
        setHotseatViewOutline(false);
        ArrayList<View> views = new ArrayList<>(8);
        getHotseatViews(views);

        unlockAnimatorSet.addListener(mAnimatorListener);
        LauncherGenericMotionListener.getInstance().setLauncherUnlockAnimationState(false);
        return views;
    }

    @Override
    public void refreshLayoutAndLine() {
        super.refreshLayoutAndLine();
        if (mMobileCelllayout != null && mMobileCelllayout.getParent() != null) {
            mMobileCelllayout.requestLayout();
        }
    }

    /**
     * Clears any vertical offset on the mobile layout left by a cancelled animation.
     */
    @Override
    protected void handleAnimationCancle() {
        super.handleAnimationCancle();
        if (mMobileCelllayout != null && mMobileCelllayout.getParent() != null) {
            mMobileCelllayout.setTranslationY(0.0F);
        }
    }

    @Override
    protected void setClipChildren(boolean clipChildren) {
        super.setClipChildren(clipChildren);
        if (mMobileCelllayout != null && mMobileCelllayout.getParent() != null) {
            mMobileCelllayout.setClipChildren(clipChildren);
            mMobileCelllayout.setClipToPadding(clipChildren);
        }
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        unRegisterUserPresentBroadCastReceiver();
        if (ProductivityDockUtilities.isPadCarCollaborationSupported()) {
            CockpitControlManager.getInstance().unregisterCockpitConnectionObserver(this);
            CockpitControlManager.getInstance().deInit();
        }
    }

    /**
     * The receiver is registered twice: once for system screen and profile actions, and once for
     * the capability action, which is accepted only from senders holding the named permission.
     */
    private void registerUserPresentBroadCastReceiver() {
        if (mIsRegistSuccess) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED);
        filter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
        mLauncher.registerReceiver(mReceiver, filter);

        IntentFilter quickStepFilter = new IntentFilter();
        quickStepFilter.addAction("com.huawei.boosterd.capabilityChanged");
        mLauncher.registerReceiver(mReceiver, quickStepFilter,
                "com.huawei.systemserver.permission.dynamic.load.app", null);

        mIsRegistSuccess = true;
    }

    /**
     * One unregister call removes both registrations of the receiver.
     */
    private void unRegisterUserPresentBroadCastReceiver() {
        if (mIsRegistSuccess) {
            mLauncher.unregisterReceiver(mReceiver);
            mIsRegistSuccess = false;
        }
    }

    /**
     * Acts only on hotseat layouts; the recent width is refreshed once recents have loaded, and
     * padding is reset only when the left padding differs, which avoids needless relayouts.
     */
    @Override
    public void changeDockIconSize(CellLayout cellLayout) {
        if (cellLayout == null || mLauncher == null || mProRecentListener == null) {
            Logger.warn(TAG, "changeDockIconSize input param is null.");
            return;
        }
        if (!mLauncher.isHotseatLayout(cellLayout)) {
            return;
        }
        if (mProRecentListener.isRecentLoadOk() && getRecentLayout() != null) {
            ProductivityDockUtilities.updateRecentLayoutWidth(mHotseat, getRecentLayout());
        }
        int currentHorPadding = cellLayout.getPaddingLeft();
        int horPadding = ProductivityDockData.getLayoutHorPadding();
        if (horPadding != currentHorPadding) {
            cellLayout.setPadding(horPadding, cellLayout.getPaddingTop(), horPadding, cellLayout.getPaddingBottom());
        }
    }

    /**
     * Snaps the mobile layout to fully shown (1) or fully hidden (0). Recent and line translations
     * are reset here only when both exist and at least one of them is detached.
     */
    private void handleMobileAnimCancelled(boolean isAdd) {
        float value = isAdd ? 1.0F : 0.0F;
        if (mMobileCelllayout != null) {
            mMobileCelllayout.setAlpha(value);
            if (mMobileCelllayout.getBackground() != null) {
                mMobileCelllayout.getBackground().setAlpha((int) (255 * value));
            }
            mMobileCelllayout.setScaleX(value);
            mMobileCelllayout.setScaleY(value);
        }

        if (mRecentCelllayout != null && mDockLineArea != null && (mRecentCelllayout.getParent() == null
                || mDockLineArea.getParent() == null)) {
            mRecentCelllayout.setTranslationX(0);
            mDockLineArea.setTranslationX(0);
        }
    }

    @Override
    public Optional<CellLayout> getCockpitControlLayout() {
        return Optional.ofNullable(mCockpitControlCelllayout);
    }

    /**
     * A connection without icons is ignored; otherwise the mobile area is removed first, so the
     * cockpit area takes its place.
     */
    @Override
    public void onConnectedCockpit(ArrayList<Bitmap> cockpitIcons) {
        if (cockpitIcons == null || cockpitIcons.isEmpty()) {
            return;
        }
        hideMobileCellLayout();
        initCockpitDockLine();
        showCockpitCellLayout(cockpitIcons);
    }

    @Override
    public void onDisconnectedCockpit() {
        // Hides the cockpit with an animation that calls hideCockpitCellLayout at its end, and
        // restores the landscape recent count from its real value.
        mProRecentListener.setCockpitHasShown(false);
        CockpitControlAnimationManager.getInstance().doHideDockAnim(mCockpitControlCelllayout,
                mCockpitControlDockLineArea, this::hideCockpitCellLayout);
        Settings.setLandShowCountOfRecents(Settings.getRealLandShowCountOfRecents(), false);
    }

    /**
     * Same method as getMobileChildShowCount, with cockpit cell width and padding; a zero cell
     * width returns 0 before dividing.
     */
    @Override
    public int getCockpitChildShowCount() {
        if (mCockpitControlCelllayout == null || mCockpitControlCelllayout.getParent() == null) {
            return 0;
        }

        if (ProductivityDockData.getDockCockpitCellWidth() == 0) {
            return 0;
        }
        int width = getCockpitLayoutWidth();
        int childSpace = ProductivityDockData.getDockCockpitCellPadding() * 2; // left padding + right padding
        return (width - childSpace) / ProductivityDockData.getDockCockpitCellWidth();
    }

    /**
     * Returns 0 unless supported, attached and with a positive measured height; otherwise the
     * measured width plus the line area width.
     */
    @Override
    public int getCockpitDockAndLineAreaWidth() {
        if (mCockpitControlCelllayout == null || !ProductivityDockUtilities.isPadCarCollaborationSupported()
                || mCockpitControlCelllayout.getParent() == null
                || mCockpitControlCelllayout.getMeasuredHeight() <= 0) {
            return 0;
        }

        return mCockpitControlCelllayout.getMeasuredWidth() + ProductivityDockData.getLineAreaWidth();
    }

    /**
     * Order matters: a new layout is inflated, then filled with icons, then added using the icon
     * count.
     */
    private void showCockpitCellLayout(ArrayList<Bitmap> cockpitIcons) {
        initCockpitCellLayout();
        createCockpitIcon(cockpitIcons);
        addCockpitCellLayout(cockpitIcons.size());
    }

    /**
     * A new line and area are built on each connection; the line is centred in a frame that
     * carries the touch listener.
     */
    private void initCockpitDockLine() {
        mCockpitControlDockLine = new ProductivityDockLine(mLauncher);
        mCockpitControlDockLine.setDefaultFocusHighlightEnabled(false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mDockLineWidth, mDockLineHeight);
        lp.gravity = Gravity.CENTER;
        mCockpitControlDockLineArea = new FrameLayout(mLauncher);
        mCockpitControlDockLineArea.addView(mCockpitControlDockLine, lp);
        mCockpitControlDockLineArea.setOnTouchListener(mCockpitDockLineTouchListener);
        mCockpitControlDockLineArea.setDefaultFocusHighlightEnabled(false);
        mCockpitControlDockLine.setBackground(mLauncher.getResources()
                .getDrawable(R.drawable.docker_line_background_shape));
    }

    /**
     * Inflated without a parent and set up like the mobile layout, but with no view controller.
     */
    private void initCockpitCellLayout() {
        View cockpitCelllayout = LayoutInflater.from(mLauncher).inflate(R.layout.cockpit_control_cell_layout, null);
        if (cockpitCelllayout == null) {
            return;
        }
        if (!(cockpitCelllayout instanceof CellLayout)) {
            return;
        }
        mCockpitControlCelllayout = (CellLayout) cockpitCelllayout;

        mCockpitControlCelllayout.setIsMobilelayout(true);
        mCockpitControlCelllayout.setIsHotseat(true);
        mCockpitControlCelllayout.setClickable(true);
        mCockpitControlCelllayout.setCellHeight(ProductivityDockData.getDockCellHeight());
        mCockpitControlCelllayout.setCellWidth(ProductivityDockData.getDockCellWidth());
        mCockpitControlCelllayout.setDefaultFocusHighlightEnabled(false);
        int horizontalPadding = ProductivityDockData.getLayoutHorPadding();
        mCockpitControlCelllayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        mCockpitControlCelllayout
                .setBackground(mLauncher.getResources().getDrawable(R.drawable.docker_background_shape));
    }

    /**
     * Runs as the end callback of the hide animation; the references are set to null so the next
     * connection inflates fresh views, the content drops its resize flag and the stored mobile
     * apps are shown again.
     */
    private void hideCockpitCellLayout() {
        if (mCockpitControlCelllayout != null && mCockpitControlCelllayout.getParent() != null) {
            mCockpitControlCelllayout.getShortcutsAndWidgets().removeAllViews();
            mHotseat.removeView(mCockpitControlCelllayout);
            mCockpitControlCelllayout = null;
            CockpitControlManager.getInstance().releaseIcons();
        }
        if (mCockpitControlDockLineArea != null && mCockpitControlDockLineArea.getParent() != null) {
            mCockpitControlDockLineArea.removeAllViews();
            mHotseat.removeView(mCockpitControlDockLineArea);
            mCockpitControlDockLineArea = null;
            mCockpitControlDockLine = null;
        }

        if (mContent instanceof HotseatCellLayout) {
            ((HotseatCellLayout) mContent).setIsNeedToResize(false);
            mContent.requestLayout();
        }

        CockpitControlAnimationManager.getInstance().setIconNum(0);

        initMobileCellLayoutData();
    }

    private void addCockpitCellLayout(int countCockpit) {
        // Only a new, detached layout is added; a null or already attached one is logged and
        // skipped.
        if (mCockpitControlCelllayout == null || mCockpitControlCelllayout.getParent() != null) {
            Logger.warn(TAG, "addCockpitCellLayout: cockpit layout null or already has parent");
            return;
        }
        int countCockpitReal = countCockpit;
        // Portrait limits the cockpit to the slots left after pinned icons. Example: pinned 4 and
        // recent 5 give 9 ≥ 8, so the maximum is 9; 6 cockpit icons become min(9 - 4, 6) = 5 and
        // recents become max(0, 9 - 5 - 4) = 0.
        if (!Utilities.isLandscape(mLauncher)) {
            int pinedNum = ProductivityDockData.getPinedNum(mHotseat);
            int recentNum = ProductivityDockData.getRecentShowNum(mHotseat);
            int portMaxIconNum = ((pinedNum + recentNum) >= 8) ? 9 : 8;
            countCockpitReal = Math.min(portMaxIconNum - pinedNum, countCockpit);
            int recentNumReal = Math.max(0, portMaxIconNum - countCockpitReal - pinedNum);
            Settings.setPortShowCountOfRecents(recentNumReal, true);
            int width = ProductivityDockData.getCountRecentWidth(recentNumReal);
            ProductivityDockUtilities.updateRecentLayoutWidth(mRecentCelllayout, width);
        }

        int hotseatMaxIconNum = DeviceResourceManager.getDeviceResource(mLauncher).getHotseatMaxIconNum();
        // The count is capped again by the cockpit manager limit for this device, in both
        // orientations.
        countCockpitReal = Math
                .min(CockpitControlManager.getInstance().calMaxCockpitControlNum(hotseatMaxIconNum), countCockpitReal);
        int width = ProductivityDockData.getCountCockpitWidth(countCockpitReal);
        int height = ProductivityDockData.getDockCellHeight();
        Settings.setLandShowCountOfCockpitControl(countCockpitReal);
        mHotseat.addView(mCockpitControlCelllayout, new FrameLayout.LayoutParams(width, height));
        mProRecentListener.setCockpitHasShown(true);
        setDockViewsBg();
        // When the cockpit needs the room, the recent layout is detached and the landscape recent
        // count set to -1.
        if (calNeedHideRecent(countCockpitReal)) {
            mHotseat.removeView(mRecentCelllayout);
            Settings.setLandShowCountOfRecents(-1, false);
        }
        mProRecentListener.reCalDockAreaNum();
        ProductivityDockUtilities.resetDockRecent(mLauncher);
        ProductivityDockUtilities.resetDockCockpitControl(mLauncher);

        CockpitControlAnimationManager.getInstance().setIconNum(countCockpitReal);
        CockpitControlAnimationManager.getInstance().doShowDockAnim(mCockpitControlCelllayout,
                mCockpitControlDockLineArea, width);
    }

    /**
     * Only views inflated as CockpitControlIcon are placed; each gets its index and bitmap and
     * reports to this class.
     */
    private void createCockpitIcon(ArrayList<Bitmap> cockpitIcons) {
        for (int i = 0; i < cockpitIcons.size(); i++) {
            View icon = LayoutInflater.from(mLauncher).inflate(R.layout.cockpit_control_icon, null);
            if (icon instanceof CockpitControlIcon) {
                CockpitControlIcon cockpitIcon = (CockpitControlIcon) icon;

                cockpitIcon.initIcon(i, cockpitIcons.get(i), this);

                CellLayout.LayoutParams lp = new CellLayout.LayoutParams(i, 0, 1, 1);
                // In RTL the cell is mirrored: with 5 cells, icon 0 goes to cellX 4 and icon 4 to
                // cellX 0.
                if (mIsRtl) {
                    lp.cellX = mCockpitControlCelllayout.getShortcutsAndWidgets().getMaxCellXCount() - 1 - i;
                }
                int checkId = ViewUtils.getCellLayoutChildId(-101L, mHotseat.getOrderInHotseat(lp.cellX, lp.cellY),
                        lp.cellX, lp.cellY);
                mCockpitControlCelllayout.addViewToCellLayout(cockpitIcon, -1, checkId, lp, true);
            }
        }
    }

    /**
     * Requested width of the cockpit layout from its FrameLayout params; 0 when detached or when
     * the params are of another type.
     */
    private int getCockpitLayoutWidth() {
        if (mCockpitControlCelllayout == null || mCockpitControlCelllayout.getParent() == null) {
            return 0;
        }

        FrameLayout.LayoutParams lp = null;
        if (mCockpitControlCelllayout.getLayoutParams() != null
                && mCockpitControlCelllayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            lp = (FrameLayout.LayoutParams) mCockpitControlCelllayout.getLayoutParams();
        }
        if (lp == null) {
            return 0;
        }

        return lp.width;
    }

    /**
     * Landscape reuses the stored cockpit count; portrait recalculates recents and cockpit so all
     * fit.
     */
    private void updateCockpitControlOrientation() {
        CockpitControlManager.getInstance().handleOrientationChanged();
        if (mContent instanceof HotseatCellLayout) {
            ((HotseatCellLayout) mContent).setIsNeedToResize(false);
        }
        if (Utilities.isLandscape(mLauncher)) {
            int countCockpitControl = Settings.getLandShowCountOfCockpitControl();
            int width = ProductivityDockData.getCountCockpitWidth(countCockpitControl);
            ProductivityDockUtilities.updateCockpitLayoutWidth(mCockpitControlCelllayout, width);
        } else {
            resizePortCockpitControlLayout();
        }
    }

    /**
     * Example: 4 recents and 4 pinned sum to 8, so the maximum is 9; with cockpit min(n, 4) = 4,
     * the total 12 exceeds 9, so recents become max(9 - 4 - 4, 0) = 1. The cockpit shrinks only
     * when pinned plus cockpit alone exceed the maximum, keeping at least one cell.
     */
    private void resizePortCockpitControlLayout() {
        int realPortShowCountOfRecents = Settings.getRealPortShowCountOfRecents();
        int pinedNum = ProductivityDockData.getPinedNum(mHotseat);
        int cockpitShowNum = Math.min(ProductivityDockData.getCockpitShowNum(mHotseat), 4);
        int hotseatMaxIconNum = ((pinedNum + realPortShowCountOfRecents) == 8) ? 9 : 8;
        if ((realPortShowCountOfRecents + pinedNum + cockpitShowNum) > hotseatMaxIconNum) {
            int recentNum = Math.max(hotseatMaxIconNum - pinedNum - cockpitShowNum, 0);
            Settings.setPortShowCountOfRecents(recentNum, true);
            ProductivityDockUtilities.updateRecentLayoutWidth(mHotseat, mRecentCelllayout);
        }

        if ((pinedNum + cockpitShowNum) > hotseatMaxIconNum) {
            int countCockpit = Math.max(hotseatMaxIconNum - pinedNum, 1);
            int width = ProductivityDockData.getCountCockpitWidth(countCockpit);
            ProductivityDockUtilities.updateCockpitLayoutWidth(mCockpitControlCelllayout, width);
        }
        Settings.setMaxPortDockNumWhenCockpitShown(hotseatMaxIconNum);
    }

    /**
     * Clamps xy into [gotoCount, maxCellCount]. Example: gotoCount 2 and max 6 turn 1 into 2, 7
     * into 6, and leave 4 as 4; when gotoCount exceeds max, the lower bound is checked first and
     * wins.
     */
    @Override
    protected int getNewLocation(int xy, int maxCellCount, int gotoCount) {
        if (xy < gotoCount) {
            return gotoCount;
        } else if (xy > maxCellCount) {
            return maxCellCount;
        } else {
            return xy;
        }
    }
}
