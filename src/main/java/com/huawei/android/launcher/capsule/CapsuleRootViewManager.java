/*
 * Puts launcher capsules on screen and renders them to bitmaps, using three views inflated from
 * the same layout. The high-level view shows capsules that may be animated, and the low-level view
 * shows the top capsule with a scale-and-shadow pulse. The third view is never attached and is
 * only measured, laid out and drawn into bitmaps. init must run before anything else, since it
 * builds the background drawables and views, and clearData drops them. Every show goes through
 * refreshCapsuleRootView, which builds typed content, then through positioning and background
 * colouring. Removes, hides and notch-driven removal of the black status-bar view are posted to
 * the launcher handler.
 */
package com.huawei.android.launcher.capsule;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.capsule.data.CapsuleBaseData;
import com.huawei.android.launcher.capsule.data.CapsuleProgressData;
import com.huawei.android.launcher.capsule.data.CapsuleTextData;
import com.huawei.android.launcher.capsule.data.CapsuleTimerData;
import com.huawei.android.launcher.capsule.view.CapsuleRootView;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * capsule root view manager
 *
 */
public class CapsuleRootViewManager implements HwNotchUtils.NotchChangeListener {
    /**
     * Used by createShadowsAnimation: black when the wallpaper resolver reports a black colour,
     * otherwise white.
     */
    private static final int CAPSULE_SHADOW_COLOR_BLACK = Color.parseColor("#000000");
    private static final int CAPSULE_SHADOW_COLOR_WHITE = Color.parseColor("#FFFFFF");

    /**
     * Guards singleton creation in getInstance.
     */
    private static final Object LOCK = new Object();
    private static volatile CapsuleRootViewManager sInstance;
    /**
     * Shared by the high-level view and by both bitmap-saving methods. Each call sets new corner
     * radius, bounds and colour filter on it, so the latest call decides how it looks.
     */
    private GradientDrawable mCapsuleBackDrawable;
    /**
     * Never added to the launcher root; it is only measured, laid out and drawn into bitmaps.
     */
    private CapsuleRootView mCapsuleRootView;
    /**
     * Reset to false each time a shadow animation is built and read in its update listener.
     */
    private boolean mIsSetShadowColor;
    private CapsuleRootView mLowLevelCapsuleRootView;
    private CapsuleRootView mHighLevelCapsuleRootView;
    /**
     * A separate drawable instance for the low-level top capsule, so it is not the same object set
     * as the high-level background.
     */
    private GradientDrawable mLowLevelCapsuleBackDrawable;
    /**
     * The last started pulse; showLowLevelCapsuleRootView cancels it if still running before
     * starting a new one.
     */
    private AnimatorSet mCapsuleScaleAnim;
    /**
     * Full-width black view under the status bar. A low-level top capsule is inserted just above
     * it in the root's child order.
     */
    private View mStatusBarBackView;
    /**
     * Only read and written through the getter and setter below; atomic so callers on any thread
     * see the latest value.
     */
    private AtomicBoolean mCapsuleAnimationInLauncherIsRunning = new AtomicBoolean(false);
    /**
     * Copy-on-write, so callers given this list can iterate it while others add or remove entries.
     */
    private List<String> mCancelCapsuleList = new CopyOnWriteArrayList<>();
    private CapsuleRootViewManager() {
    }

    /**
     * get instance
     *
     * @return CapsuleRootViewManager
     */
    public static CapsuleRootViewManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check skip the lock once
        // the instance exists. The second check inside the lock stops two threads from each
        // creating one.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new CapsuleRootViewManager();
                }
                return sInstance;
            }
        }
        return sInstance;
    }

    /**
     * 用于预加载三个CapsuleRootView
     */
    private void inflateCapsuleRootView() {
        // Skips inflation when the low-level or offscreen view already exists or when there is no
        // launcher context. The high-level field is not part of this check.
        if (mLowLevelCapsuleRootView != null || mCapsuleRootView != null
                || Launcher.getLauncher() == null || Launcher.getLauncher().getBaseContext() == null) {
            return;
        }

        // Passing the root gives the views layout params for that parent, while attachToRoot false
        // keeps them detached until a show adds them.
        View lowLevelCapsuleRootView = LayoutInflater.from(Launcher.getLauncher().getBaseContext())
                .inflate(R.layout.hw_capsule_base, Launcher.getLauncher().getRootView(), false);
        View capsuleRootView = LayoutInflater.from(Launcher.getLauncher().getBaseContext())
                .inflate(R.layout.hw_capsule_base, Launcher.getLauncher().getRootView(), false);
        View highLevelCapsuleRootView = LayoutInflater.from(Launcher.getLauncher().getBaseContext())
                .inflate(R.layout.hw_capsule_base, Launcher.getLauncher().getRootView(), false);
        // If the layout root is not a CapsuleRootView the field stays null, and later show, hide
        // and render calls log an error and return.
        if (lowLevelCapsuleRootView instanceof CapsuleRootView) {
            mLowLevelCapsuleRootView = (CapsuleRootView) lowLevelCapsuleRootView;
        }
        if (capsuleRootView instanceof CapsuleRootView) {
            mCapsuleRootView = (CapsuleRootView) capsuleRootView;
        }
        if (highLevelCapsuleRootView instanceof CapsuleRootView) {
            mHighLevelCapsuleRootView =
                (CapsuleRootView) highLevelCapsuleRootView;
        }
    }

    /**
     * 预加载胶囊布局CapuleRootView
     */
    public void init() {
        Logger.info("init when Launcher Create");

        // Drawables are created before the views so that a show never finds a null background. The
        // notch listener then drives the black status-bar view.
        initBackGround();
        inflateCapsuleRootView();
        HwNotchUtils.getInstance(Launcher.getLauncher()).addNotchChangeListener(this);
        ExitAppAnimationManager.getInstance().setIsSupportExitToCapsuleAnim();
    }

    /**
     * 主动移除CapsuleRootView
     */
    public void removeCapsuleRootView() {
        // Each removal is posted on its own, so the two may run in separate handler turns.
        removeCapsuleRootView(mHighLevelCapsuleRootView);
        removeCapsuleRootView(mLowLevelCapsuleRootView);
    }

    private void removeCapsuleRootView(CapsuleRootView capsuleRootView) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getHandler() == null) {
            Logger.err("CapsuleRootViewManager", "removeCapsuleRootView failed,launcher is null or launcher handler is null");
            return;
        }

        // The work runs later on the launcher handler, so the null checks are repeated inside
        // because the root view may be gone by then.
        launcher.getHandler().post(() -> {
            if (capsuleRootView == null || launcher.getRootView() == null) {
                Logger.err("CapsuleRootViewManager",
                        "removeCapsuleRootView failed,mLowLevelCapsuleRootView is null or launcher rootView is null");
                return;
            }

            ViewGroup launcherRootView = launcher.getRootView();
            // Only removes a view that is really a child. It then clears its background and marks
            // it GONE so a detached view keeps no coloured drawable.
            if (launcherRootView.indexOfChild(capsuleRootView) >= 0) {
                launcherRootView.removeView(capsuleRootView);
                Logger.info("remove mLowLevelCapsuleRootView from launcher");
                capsuleRootView.setBackground(null);
                capsuleRootView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 展示实时 可触发动画的胶囊
     *
     * @param capsuleInfo 胶囊数据
     * @param isTopCapsule 是否为置顶胶囊
     */
    public void showHighLevelCapsuleRootView(CapsuleInfoWrapper capsuleInfo, boolean isTopCapsule) {
        // A null capsule is ignored without logging.
        if (capsuleInfo == null) {
            return;
        }
        Logger.info(String.format("showHighLevelCapsuleRootView: capsule bgColor:%s",
            capsuleInfo.getBgColor()));

        // High-level views always take the high-level branch, so they use the shared background
        // and the default append index.
        showCapsuleRootView(mHighLevelCapsuleRootView, capsuleInfo, isTopCapsule, true);
    }

    /**
     * 展示不触发动画的胶囊
     *
     * @param capsuleInfo 胶囊数据
     */
    public void showLowLevelCapsuleRootView(CapsuleInfoWrapper capsuleInfo) {
        if (capsuleInfo == null) {
            return;
        }
        Logger.info(String.format("showLowLevelCapsuleRootView capsule bgColor:%s",
                capsuleInfo.getBgColor()));

        // Passes isTopCapsule as true, so the low-level view is always placed just above the
        // status-bar view and uses its own drawable.
        showCapsuleRootView(mLowLevelCapsuleRootView, capsuleInfo, true, false);

        // Stops a pulse still in flight so two animators never drive the same view's scale at
        // once.
        if (mCapsuleScaleAnim != null && mCapsuleScaleAnim.isRunning()) {
            mCapsuleScaleAnim.cancel();
        }
        // No pulse is built while the spring manager reports a reverse animation; the capsule is
        // shown still.
        if (HwSpringAnimationManager.getInstance().isReverseAnimation()) {
            return;
        }

        // Empty when the low-level view or the top capsule info is missing, and then no pulse
        // starts.
        Optional<AnimatorSet> animatorSet = createCapsuleViewScaleAnimation();

        if (animatorSet.isPresent()) {
            mCapsuleScaleAnim = animatorSet.get();
            mCapsuleScaleAnim.start();
        }
    }

    private void showCapsuleRootView(CapsuleRootView capsuleRootView, CapsuleInfoWrapper capsuleInfo,
                                     boolean isTopCapsule, boolean isHighLevelCapsule) {
        Launcher launcher = Launcher.getLauncher();
        // This overload only checks input and picks the drawable and insert index; the overload
        // below does the placing.
        if (capsuleRootView == null || launcher == null || launcher.getRootView() == null) {
            Logger.err("CapsuleRootViewManager", "showCapsuleRootView failed capsuleView is null or launcher is null");
            return;
        }

        // An empty bound means nothing to size or place, so the view is left as it is.
        if (capsuleInfo == null || capsuleInfo.getCapsuleBound().isEmpty()) {
            Logger.err("CapsuleRootViewManager",
                    "showCapsuleRootView failed, capsuleInfo is null or capsule bound is empty");
            return;
        }
        // Landscape test on the cached screen size. For example, 2340 by 1080 has x greater than y
        // and returns before any view is touched, while a square screen passes.
        Point screenSize = LayoutUtil.getCacheScreenSize(launcher);
        boolean isScreenOrientationCapsuleNotSurpport = screenSize.x > screenSize.y;

        /**
         * 避免在横屏状态下展示胶囊
         */
        if (isScreenOrientationCapsuleNotSurpport) {
            return;
        }

        // The content is refreshed before the view is placed, so the same frame shows the new data
        // and the new position.
        refreshCapsuleRootView(capsuleRootView, capsuleInfo);

        // An index of -1 makes addView append the view on top of every existing child.
        int statusBarIndex = -1;
        GradientDrawable capsuleBackgroundDrawable;
        if (isTopCapsule) {
            if (isHighLevelCapsule) {
                capsuleBackgroundDrawable = mCapsuleBackDrawable;
            } else {
                // indexOfChild gives -1 when the status-bar view is absent, giving index 0, the
                // bottom. If that view sits at 0, the capsule goes to 1, right above it.
                statusBarIndex = launcher.getRootView().indexOfChild(mStatusBarBackView) + 1;
                capsuleBackgroundDrawable = mLowLevelCapsuleBackDrawable;
            }
        } else {
            // A non-top capsule always uses the shared background.
            capsuleBackgroundDrawable = mCapsuleBackDrawable;
        }

        showCapsuleRootView(capsuleRootView, capsuleInfo, isTopCapsule, capsuleBackgroundDrawable, statusBarIndex);
    }

    private void showCapsuleRootView(CapsuleRootView capsuleRootView, CapsuleInfoWrapper capsuleInfo,
                                     boolean isTopCapsule, GradientDrawable drawable, int index) {
        Launcher launcher = Launcher.getLauncher();
        if (capsuleRootView == null || launcher == null || launcher.getRootView() == null) {
            Logger.err("CapsuleRootViewManager", "showCapsuleRootView failed capsuleView is null or launcher is null");
            return;
        }

        if (capsuleInfo == null || drawable == null || capsuleInfo.getCapsuleBound().isEmpty()) {
            Logger.err("CapsuleRootViewManager",
                    "showCapsuleRootView failed, capsuleInfo is null or capsule bound is empty");
            return;
        }

        // The casts drop fractions: a width of 120.7 becomes 120 for both the layout params and
        // the background bounds.
        int width = (int) capsuleInfo.getWidth();
        int height = (int) capsuleInfo.getHeight();
        float x = capsuleInfo.getX();
        float y = capsuleInfo.getY();

        // Resets alpha and scale that an earlier pulse may have left behind, such as 0.9 scale and
        // 0.2 alpha from the shadow step.
        capsuleRootView.setX(x);
        capsuleRootView.setY(y);
        capsuleRootView.setAlpha(1f);
        capsuleRootView.setScaleX(1);
        capsuleRootView.setScaleY(1);
        capsuleRootView.setBackground(drawable);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        // The icon is sized from the capsule height converted from pixels to dip.
        if (capsuleRootView.getIcon() != null) {
            int smallIconSize = ViewUtils.px2dip(capsuleRootView.getContext(), capsuleInfo.getHeight());
            capsuleRootView.getIcon().resetIconSpecification(smallIconSize);
        }
        // Bounds are in the view's own coordinates, starting at 0,0 and the capsule's size.
        Rect rect = new Rect(0, 0, width, height);
        setColorToCapsuleBackGround(drawable, capsuleInfo.getCornerRadius(), rect, capsuleInfo.getBgColor());
        // The width and height params are applied only on the first add. A view that is already
        // attached keeps its earlier size and is only made visible again.
        if (capsuleRootView.getParent() == null) {
            launcher.getRootView().addView(capsuleRootView, index, params);
            Logger.info(String.format("add CapsuleRootView isTopCapsule:%s", isTopCapsule));
        } else {
            capsuleRootView.clearAnimation();
            capsuleRootView.setVisibility(View.VISIBLE);
            Logger.info(String.format("showCapsuleRootView isTopCapsule:%s", isTopCapsule));
        }
        // Requests a redraw so the new background filter and content appear.
        capsuleRootView.invalidate();
    }

    /**
     * 隐藏胶囊
     */
    public void hideCapsuleRootView() {
        // Low first, then high, each posted to the handler.
        hideCapsuleRootView(mLowLevelCapsuleRootView);
        hideCapsuleRootView(mHighLevelCapsuleRootView);
    }

    private void hideCapsuleRootView(CapsuleRootView capsuleRootView) {
        Launcher launcher = Launcher.getLauncher();
        // A null view returns before posting, so nothing is queued for it.
        if (launcher == null || launcher.getHandler() == null || capsuleRootView == null) {
            Logger.err("CapsuleRootViewManager", "hideCapsuleRootView failed, launcher is null or launcher handler is null");
            return;
        }
        launcher.getHandler().post(() -> {
            if (capsuleRootView == null) {
                Logger.err("CapsuleRootViewManager", "hideCapsuleRootView failed, capsuleRootView is null");
                return;
            }
            // Stops any view animation first so it cannot keep running on a hidden view.
            capsuleRootView.clearAnimation();
            capsuleRootView.setVisibility(View.GONE);
            Logger.info("hideCapsuleRootView");
        });
    }

    private void refreshCapsuleRootView(CapsuleRootView capsuleRootView, CapsuleInfoWrapper capsuleInfo) {
        if (capsuleInfo == null || capsuleRootView == null) {
            Logger.err("CapsuleRootViewManager",
                    "refreshCapsuleRootView failed, capsuleInfo or capsuleRootView is null");
            return;
        }

        if (Launcher.getLauncher() == null || Launcher.getLauncher().getBaseContext() == null) {
            Logger.err("CapsuleRootViewManager", "refreshCapsuleRootView failed, launcher or context is null");
            return;
        }

        // Capsule type 1 builds text data, 2 builds timer data and 3 builds progress data. Any
        // other type leaves data null, and null is passed to show.
        CapsuleBaseData capsuleBaseData = new CapsuleBaseData(capsuleInfo);
        CapsuleBaseData data = null;
        if (capsuleInfo.getCapsuleType() == 1) {
            data = new CapsuleTextData(capsuleBaseData, capsuleInfo.getCapsuleTitle(), capsuleInfo.getCapsuleContent());
        } else if (capsuleInfo.getCapsuleType() == 2) {
            // Timer data also carries the capsule content as its extra text.
            data = new CapsuleTimerData(capsuleBaseData, capsuleInfo.getCurrentShowTime(),
                    capsuleInfo.getBase(), capsuleInfo.isCountDown(), capsuleInfo.isPause());
            ((CapsuleTimerData) data).setExtend(capsuleInfo.getCapsuleContent());
        } else if (capsuleInfo.getCapsuleType() == 3) {
            data = new CapsuleProgressData(capsuleBaseData, capsuleInfo.getProgress(),
                    capsuleInfo.getMax(), capsuleInfo.isIndeterminate());
        }

        capsuleRootView.show(data);
    }

    /**
     * 将CapsuleRootView 前景内容存入到Bitmap
     *
     * @param capsuleInfoWrapper 胶囊数据细节
     * @return 胶囊前景 Bitmap
     */
    public Bitmap saveCapsuleForegroundToBitmap(CapsuleInfoWrapper capsuleInfoWrapper) {
        // Needs init to have created the offscreen view, otherwise it returns null.
        if (mCapsuleRootView == null || capsuleInfoWrapper == null
                || capsuleInfoWrapper.getCapsuleBound().isEmpty()) {
            Logger.err("CapsuleRootViewManager",
                    "saveCapsuleForegroundToBitmap failed, capsuleInfoWrapper is null or capsuleBound is empty!");
            return null;
        }
        // The offscreen view has no parent and so no layout pass, so it must be measured and laid
        // out by hand before it can be drawn.
        layoutCapsuleRootView(mCapsuleRootView, capsuleInfoWrapper);
        // The bitmap is square, width by width. A 300 by 100 capsule gives a 300 by 300 bitmap
        // with the content in its top 100 rows.
        Bitmap result =
                Bitmap.createBitmap(mCapsuleRootView.getWidth(), mCapsuleRootView.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        mCapsuleRootView.draw(canvas);
        Logger.info(String.format("saveCapsuleForegroundToBitmap width:%s height:%s",
                result.getWidth(), result.getHeight()));
        return result;
    }

    private void layoutCapsuleRootView(CapsuleRootView capsuleRootView,
                                       CapsuleInfoWrapper capsuleInfoWrapper) {
        // Also refreshes content, so callers need not call refreshCapsuleRootView first.
        if (capsuleRootView == null || capsuleInfoWrapper == null) {
            Logger.err("CapsuleRootViewManager", "layoutCapsuleRootView failed,"
                    + " capsuleRootView or capsuleInfo is null ");
            return;
        }
        refreshCapsuleRootView(capsuleRootView, capsuleInfoWrapper);

        // EXACTLY specs force the measured size to the capsule's truncated width and height.
        int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec((int) capsuleInfoWrapper.getWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec((int) capsuleInfoWrapper.getHeight(), View.MeasureSpec.EXACTLY);
        // Sizes the icon before measuring so the measure pass sees the new icon size.
        if (capsuleRootView.getIcon() != null) {
            int containerSize = ViewUtils.px2dip(capsuleRootView.getContext(), capsuleInfoWrapper.getHeight());
            capsuleRootView.getIcon().resetIconSpecification(containerSize);
        }
        capsuleRootView.measure(widthMeasureSpec, heightMeasureSpec);
        // Laid out at the origin so drawing onto a bitmap canvas starts at its top-left corner.
        capsuleRootView.layout(0, 0, capsuleRootView.getMeasuredWidth(), capsuleRootView.getMeasuredHeight());
    }

    private void setColorToCapsuleBackGround(GradientDrawable drawable, float radius,
                                             Rect rect, int bgColor) {
        if (drawable == null) {
            Logger.err("CapsuleRootViewManager", "setColorToCapsuleBackGround failed drawable is null");
            return;
        }
        // The SRC_IN filter paints the given colour only where the drawable is opaque, so the
        // rounded shape keeps its outline and takes on bgColor.
        drawable.setCornerRadius(radius);
        drawable.setBounds(rect);
        drawable.setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_IN));
    }

    /**
     * 获取胶囊背景Bitmap
     *
     * @param capsuleInfoWrapper 胶囊数据
     * @return 胶囊背景Bitmap
     */
    public Bitmap saveBackGroundToBitmap(CapsuleInfoWrapper capsuleInfoWrapper) {
        // Returns null for missing or empty capsule data before touching any shared state.
        if (capsuleInfoWrapper == null || capsuleInfoWrapper.getCapsuleBound().isEmpty()) {
            Logger.err("CapsuleRootViewManager",
                    "saveBackGroundToBitmap failed, capsuleInfoWrapper is null or capsuleBound is empty!");
            return null;
        }

        // Both exist only after init, and both are cleared by clearData.
        if (mCapsuleRootView == null || mCapsuleBackDrawable == null) {
            Logger.err("CapsuleRootViewManager",
                    "saveBackGroundToBitmap failed, mCapsuleRootView or mCapsuleBackDrawable is null!");
            return null;
        }

        int width = (int) capsuleInfoWrapper.getWidth();
        int height = (int) capsuleInfoWrapper.getHeight();
        Rect rect = new Rect(0, 0, width, height);

        // This changes the shared drawable, which may also be the background of a visible
        // high-level view.
        setColorToCapsuleBackGround(mCapsuleBackDrawable, capsuleInfoWrapper.getCornerRadius(),
                rect, capsuleInfoWrapper.getBgColor());

        // The bitmap is square, width by width. With width 300 and height 100 the canvas scale is
        // 300 / 100 = 3, so the 300 by 100 shape fills all 300 rows.
        Bitmap result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // 纵向按宽高比拉伸背景，使其填满宽高相等的Bitmap
        canvas.scale(1.0f, width / (height * 1.0f));
        mCapsuleBackDrawable.draw(canvas);
        Logger.info(String.format("saveBackGroundToBitmap width:%s height:%s",
                result.getWidth(), result.getHeight()));
        return result;
    }

    /**
     * 获取胶囊Bitmap
     *
     * @param capsuleInfoWrapper 胶囊数据
     * @return 胶囊Bitmap
     */
    public Bitmap saveCapsuleToBitmap(CapsuleInfoWrapper capsuleInfoWrapper) {
        // Returns null for missing or empty capsule data.
        if (capsuleInfoWrapper == null || capsuleInfoWrapper.getCapsuleBound().isEmpty()) {
            Logger.err("CapsuleRootViewManager",
                    "saveCapsuleToBitmap failed, capsuleInfoWrapper is null or capsuleBound is empty!");
            return null;
        }

        if (mCapsuleRootView == null || mCapsuleBackDrawable == null) {
            Logger.err("CapsuleRootViewManager",
                    "saveCapsuleToBitmap failed, mCapsuleRootView or mCapsuleBackDrawable is null!");
            return null;
        }

        int width = (int) capsuleInfoWrapper.getWidth();
        int height = (int) capsuleInfoWrapper.getHeight();
        Rect rect = new Rect(0, 0, width, height);

        setColorToCapsuleBackGround(mCapsuleBackDrawable, capsuleInfoWrapper.getCornerRadius(),
                rect, capsuleInfoWrapper.getBgColor());

        // Unlike the two methods above, this bitmap matches the capsule exactly, width by height.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The background is drawn first so the foreground drawn after it lies on top.
        mCapsuleBackDrawable.draw(canvas);
        // Refreshes and lays out the offscreen view after the background is already on the canvas.
        layoutCapsuleRootView(mCapsuleRootView, capsuleInfoWrapper);
        mCapsuleRootView.draw(canvas);
        Logger.info(String.format("saveCapsuleToBitmap width:%s height:%s",
                result.getWidth(), result.getHeight()));
        return result;
    }

    /**
     * Builds the pulse: up to 110% in 150 ms, back to 100% in 150 ms, then a shadow step if one
     * can be made.
     */
    private Optional<AnimatorSet> createCapsuleViewScaleAnimation() {
        if (mLowLevelCapsuleRootView == null) {
            return Optional.empty();
        }
        // The top capsule's y gives the start point for the shadow step's vertical move.
        CapsuleInfoWrapper capsuleInfo = ExitAppAnimationManager.getInstance().getTopCapsuleInfo();
        if (capsuleInfo == null) {
            return Optional.empty();
        }
        ValueAnimator scaleUpAnimator = ValueAnimator.ofFloat(1, 1.1f);
        // Captured in a local so the listeners keep working even if clearData later nulls the
        // field.
        CapsuleRootView lowLevelCapsuleRootView = mLowLevelCapsuleRootView;
        scaleUpAnimator.addUpdateListener(animation -> {
            if (animation.getAnimatedValue() instanceof Float) {
                Float scaleRatio = (Float) animation.getAnimatedValue();
                lowLevelCapsuleRootView.setScaleX(scaleRatio);
                lowLevelCapsuleRootView.setScaleY(scaleRatio);
            }
        });
        scaleUpAnimator.setDuration(150);

        ValueAnimator scaleDownAnimator = ValueAnimator.ofFloat(1.1f, 1);
        scaleDownAnimator.addUpdateListener(animation -> {
            if (animation.getAnimatedValue() instanceof Float) {
                Float scaleRatio = (Float) animation.getAnimatedValue();
                lowLevelCapsuleRootView.setScaleX(scaleRatio);
                lowLevelCapsuleRootView.setScaleY(scaleRatio);
            }
        });
        scaleDownAnimator.setDuration(150);

        AnimatorSet capsuleAnimatorSet = new AnimatorSet();
        // Fixes the order of scale-up then scale-down.
        capsuleAnimatorSet.playSequentially(scaleUpAnimator, scaleDownAnimator);
        Optional<AnimatorSet> animation = createShadowsAnimation(capsuleInfo);
        if (animation.isPresent()) {
            AnimatorSet shadowsAnimation = animation.get();
            // Adds the shadow set after scale-down, for three 150 ms steps, 450 ms in all.
            capsuleAnimatorSet.playSequentially(scaleDownAnimator, shadowsAnimation);
        }

        return Optional.of(capsuleAnimatorSet);
    }

    /**
     * Returns empty when the low-level view or the launcher window is missing, and the pulse then
     * ends after the scale steps.
     */
    private Optional<AnimatorSet> createShadowsAnimation(CapsuleInfoWrapper capsuleInfo) {
        if (mLowLevelCapsuleRootView == null) {
            return Optional.empty();
        }

        Activity activity = Launcher.getLauncher();
        if (activity == null || activity.getWindow() == null) {
            return Optional.empty();
        }
        final int shadowColor =
                WallpaperResolver.getIsBlackColor() ? CAPSULE_SHADOW_COLOR_BLACK : CAPSULE_SHADOW_COLOR_WHITE;
        // Moves translationY from the capsule's y down by 5.5 dp, about 16.5 px on a density of 3.
        float translationYFrom = capsuleInfo.getY();
        float translationYTo =
            translationYFrom + ViewUtils.dip2px(mLowLevelCapsuleRootView.getContext(), 5.5f);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(mLowLevelCapsuleRootView,
            View.TRANSLATION_Y, translationYFrom, translationYTo);
        mIsSetShadowColor = false;
        translationYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once more than 10% of the move is done, the view drops to 0.2 alpha and takes on
                // the shadow colour.
                if (animation.getAnimatedFraction() > 0.1f && !mIsSetShadowColor) {
                    mLowLevelCapsuleRootView.setAlpha(0.2f);
                    mLowLevelCapsuleRootView.setColor(shadowColor);
                }
            }
        });
        AnimatorSet shadowsAnimatorSet = new AnimatorSet();
        // The set's duration overrides each child, so the move and both scales all last 150 ms.
        shadowsAnimatorSet.setDuration(150);

        ObjectAnimator scaleXAnimator =
            ObjectAnimator.ofFloat(mLowLevelCapsuleRootView, View.SCALE_X, 1.0f, 0.9f);
        ObjectAnimator scaleYAnimator =
            ObjectAnimator.ofFloat(mLowLevelCapsuleRootView, View.SCALE_Y, 1.0f, 0.9f);
        // Played together: the view slides down while shrinking to 90% on both axes.
        shadowsAnimatorSet.playTogether(translationYAnimator, scaleYAnimator, scaleXAnimator);

        return Optional.of(shadowsAnimatorSet);
    }

    private void initBackGround() {
        // Without a launcher or resources no drawable is made, and later shows log a null drawable
        // and return.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getResources() == null) {
            return;
        }
        // 创建带圆角的drawable
        Drawable capsuleBackground = ResourcesCompat.getDrawable(Launcher.getLauncher().getBaseContext().getResources(),
                R.drawable.capsule_background, null);

        // Only a GradientDrawable is kept, because corner radius and bounds are set on it later.
        if (capsuleBackground instanceof GradientDrawable) {
            mCapsuleBackDrawable = (GradientDrawable) capsuleBackground;
        }

        // Builds a new drawable instance from the same constant state for the low-level view.
        Drawable lowLevelCapsuleBackground = mCapsuleBackDrawable.getConstantState().newDrawable();

        if (lowLevelCapsuleBackground instanceof GradientDrawable) {
            mLowLevelCapsuleBackDrawable = (GradientDrawable) lowLevelCapsuleBackground;
        }
    }

    /**
     * 销毁数据
     */
    public void clearData() {
        Logger.info("clearData when Launcher is destroy");
        // Unregisters the notch listener first, then posts removal of the black view, then drops
        // every view, drawable and animation reference.
        HwNotchUtils.getInstance(Launcher.getLauncher()).removeNotchChangeListener(this);
        removeBlackBackground();
        mCapsuleBackDrawable = null;
        mCapsuleRootView = null;
        mHighLevelCapsuleRootView = null;
        mLowLevelCapsuleRootView = null;
        mLowLevelCapsuleBackDrawable = null;
        mCapsuleScaleAnim = null;
        mStatusBarBackView = null;
        // Also clears capsule data held by the exit-app animation manager.
        ExitAppAnimationManager.getInstance().clearCapsuleData();
    }

    @Override
    public void onNotchSwitchChanged(boolean isNotchEnable) {
        // With no capsules recorded, notch changes are ignored and the black view is left as is.
        if (ExitAppAnimationManager.getInstance().getCapsuleInfoMap().isEmpty()) {
            return;
        }

        if (isNotchEnable) {
            addBlackBackgroundForStatusBar();
        } else {
            removeBlackBackground();
        }
    }

    /**
     * 在状态栏位置增加黑色背景
     */
    private void addBlackBackgroundForStatusBar() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getRootView() == null) {
            Logger.err("CapsuleRootViewManager", "launcher is null or already add blackBackground");
            return;
        }

        // Creates the full-width, status-bar-high black view once, reuses it on later calls, and
        // adds it at index 0 under every other child, hidden until showBlackBackground.
        int statusBarHeight = BaseActivity.getStatusBarHeight();
        // The screen size comes from the application's active instance, and its width becomes the
        // black view's width.
        Point screenSize = LayoutUtil.getCacheScreenSize(LauncherApplication.getActiveInstance());
        if (mStatusBarBackView == null) {
            mStatusBarBackView = new View(launcher.getBaseContext());
        }
        // Full screen width and the status-bar height, placed at the root's top-left corner.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenSize.x, statusBarHeight);

        mStatusBarBackView.setX(0);
        mStatusBarBackView.setY(0);
        mStatusBarBackView.setBackgroundColor(Color.BLACK);
        if (mStatusBarBackView.getParent() == null) {
            launcher.getRootView().addView(mStatusBarBackView, 0, params);
            mStatusBarBackView.setVisibility(View.GONE);
            Logger.info("onNotchSwitchChanged add StatusBarBackView ");
        }

    }

    private void removeBlackBackground() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getRootView() == null || launcher.getHandler() == null) {
            Logger.err("CapsuleRootViewManager", "launcher is null or rootview is null");
            return;
        }

        // mStatusBarBackView is read when the task is posted, not when it runs.
        View statusBarBackView = mStatusBarBackView;
        // The removal itself runs later on the handler.
        launcher.getHandler().post(() -> {
            if (statusBarBackView == null) {
                Logger.err("CapsuleRootViewManager", "mStatusBarBackView is null");
                return;
            }

            // The parent check makes a repeated removal do nothing.
            if (statusBarBackView.getParent() != null) {
                launcher.getRootView().removeView(statusBarBackView);
                Logger.info("onNotchSwitchChanged remove StatusBarBackView ");
            }
        });
    }

    /**
     * Show BlackBackground for notch device
     */
    public void showBlackBackground() {
        // Lazily creates and adds the black view on the calling thread. Unlike
        // hideBlackBackground, this is not posted.
        if (mStatusBarBackView == null) {
            addBlackBackgroundForStatusBar();
        }

        Logger.info("show BlackBackground");
        // Visible at once on the calling thread.
        mStatusBarBackView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide BlackBackground for notch device
     */
    public void hideBlackBackground() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getHandler() == null) {
            Logger.err("CapsuleRootViewManager", "hideBlackBackground failed launcher or handler is null!");
            return;
        }
        // Unlike removeBlackBackground, this reads the field when the task runs, so a clearData
        // between post and run makes it return.
        launcher.getHandler().post(() -> {
            if (mStatusBarBackView == null) {
                return;
            }
            mStatusBarBackView.setVisibility(View.GONE);
            Logger.info("hide BlackBackground");
        });
    }

    /**
     * 桌面内胶囊动画是否正在运行
     *
     * @return Boolean
     */
    public boolean getCapsuleAnimationInLauncherIsRunning() {
        return mCapsuleAnimationInLauncherIsRunning.get();
    }

    /**
     * 设置桌面内胶囊动画是否正在运行
     *
     * @param value 桌面内胶囊动画是否正在运行
     */
    public void setCapsuleAnimationInLauncherIsRunning(boolean value) {
        mCapsuleAnimationInLauncherIsRunning.set(value);
    }

    /**
     * Returns the live list itself, so changes made by callers are seen by every other holder of
     * it.
     */
    public List<String> getCancelCapsuleList() {
        return mCancelCapsuleList;
    }
}
