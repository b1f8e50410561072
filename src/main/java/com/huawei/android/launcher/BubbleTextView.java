/*
 * Launcher icon view that draws an item's icon as the top compound drawable above its title, and
 * handles the item's touch, animation, badge and text-colour behaviour. Touch events go through
 * onTouchEvent to the platform TextView, then to doTouchEvent for the press tint, the shrink
 * spring and the long-press checks, and finally to an AbilityFormSwipeDetector whose onDrag
 * callback may open an ability form. The class is also the Runnable of one background thread per
 * view. That thread either advances a download progress eclipse or sweeps a new-install indicator
 * across the icon, and it shares volatile flags and counters with draw and onDraw, which paint
 * each frame. mHasPausedAnimate gates both animations: the start methods clear it, and
 * stopAnimate, the end of a run or a failed check set it again. The bound item comes from the info
 * field or, failing that, from the view tag, and most queries read it through getInfo or
 * getDownloadInfo.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormRemindHelper;
import com.huawei.android.launcher.abilityform.AbilityFormSwipeDetector;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.InstallGlowAnimation;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.animutils.SpringAnimationHelper;
import com.huawei.android.launcher.bubbleimpl.CheckAnimationChecker;
import com.huawei.android.launcher.bubbleimpl.CheckAnimationInterface;
import com.huawei.android.launcher.cardfolder.CardFolderCalculator;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderManager;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.drawer.AllAppsRecyclerView;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.graphics.IconPalette;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.monitor.LauncherMonitor;
import com.huawei.android.launcher.monitor.TouchMonitor;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.productivity.AllAppsListFocusHelper;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.productivity.utilities.ProdutivityFocusSwitchUtilities;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.SwipeDetector;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.ui.UiUtil;
import com.huawei.android.launcher.views.icon.IconViewBadgeAnimator;
import com.huawei.android.launcher.views.icon.IconViewBadgeHelper;
import com.huawei.android.launcher.wallpaper.TextColor;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.launcher.work.WorkUtilities;
import com.huawei.uikit.animations.drawable.HwScaledRoundEclipseClipDrawable;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

//CHECK_ALL OFF:ClassDataAbstractionCoupling,ClassFanOutComplexity
//CHECK_ALL OFF:MethodCyclomaticComplexity,MethodLength,NPathComplexity,BooleanExpressionComplexity,CyclomaticComplexity,IllegalImport,ForbidBitwiseOperatorsCheck,EmptyLineSeparator
public class BubbleTextView extends TextView implements Runnable,
        View.OnTouchListener, AllAppsRecyclerView.FastScrollFocusableView, Launcher.OnResumeCallback,
        SwipeDetector.Listener, Popupable {

    /**
     * alpha value of 0.99
     */
    public static final float ALPHA_099 = 0.99f;

    /**
     * padding vertical default
     **/
    public static final float PADDING_VERTICAL = 3.0f;

    /**
     * default animate time
     */
    public static final int MAX_CLICK_ANIMATION_DURATION = 250;

    protected static final String TAG = "BubbleTextView";
    private static final int FAST_SCROLL_FOCUS_FADE_IN_DURATION = 175;
    private static final int FAST_SCROLL_FOCUS_FADE_OUT_DURATION = 125;
    /**
     * Scale reached at full fast-scroll focus. setFastScrollFocus maps a fraction of 0..1 linearly
     * onto 1.0..1.15, so a fraction of 0.5 gives 1.075.
     */
    private static final float FAST_SCROLL_FOCUS_MAX_SCALE = 1.15f;
    /**
     * Scale the icon springs down to while pressed (doScaleAnim). Up, outside and cancel events
     * spring it back to 1.0.
     */
    private static final float CLICK_SCALE_THRESHOLD = 0.9f;
    /**
     * Swipe thresholds picked by initDetector. The SPECIAL set applies only to rows 0 and 1 of
     * container -100, and the NORMAL set everywhere else. Degrees are turned into the angle π/2
     * minus the value, and millimetres into pixels with LayoutUtil.mmToPx.
     */
    private static final float MAX_MOVE_DEGREE_NORMAL = 30;
    private static final float MIN_MOVE_VELOCITY_NORMAL = 1.9f;
    private static final float MIN_MOVE_DISPLACEMENT_MM_NORMAL = 8.64f;
    private static final float MAX_MOVE_DEGREE_SPECIAL = 35;
    private static final float MIN_MOVE_VELOCITY_SPECIAL = 1.7f;
    private static final float MIN_MOVE_DISPLACEMENT_MM_SPECIAL = 7.41f;
    /**
     * Long-press timeout used when the parent is a DeepShortcutView. getPressTimeout checks
     * form-combination temp edit first, and otherwise falls back to UiUtil.getLongPressTimeout.
     */
    private static final int SHORT_PRESS_TIMEOUT = 300;
    private static final int SHORT_PRESS_TIMEOUT_FOR_TEMP_EDIT = 100;
    /**
     * A down event handled more than this many milliseconds after its getDownTime is reported to
     * LauncherMonitor as slow.
     */
    private static final int DOWN_TIMEOUT = 100;
    /**
     * What-code handled by mAnimateHandler. handleDsRecommendMessage posts it with
     * SERVICE_CARD_TRIGGER_DELAY_TIME and skips posting while one is already queued.
     */
    private static final int MESSAGE_SERVICE_CARD_TRIGGER = 1001;
    private static final long SERVICE_CARD_TRIGGER_DELAY_TIME = 300;
    /**
     * Installed as the canvas draw filter in onDraw, so the scaled icon bitmap is drawn with
     * anti-aliasing and bitmap filtering.
     */
    private static final PaintFlagsDrawFilter PAINT_FLAGS = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Read once at class load, defaulting to true except on lite devices. showBubbleTextAllMark
     * uses it to decide between animated marks and a plain invalidate.
     */
    private static final boolean IS_BUBBLE_MARK_WITH_ANIMATION = Settings.getBooleanConfig(
            "hw_mc_bubble_mark_with_animation", !Settings.isLiteDevice());
    /**
     * Static paint shared by all instances, used only in animateForNewApp. Its xfermode is set
     * back to null after each indicator draw, so the next user starts clean.
     */
    private static Paint sPaint = new Paint();
    /**
     * Press tint applied by clickColorFilter. Like the student-mode filter below, it is static,
     * yet every constructor call rebuilds it in init from the current resources.
     */
    private static PorterDuffColorFilter sPorterDuffColorFilter;
    private static PorterDuffColorFilter sStudentModeColorFilter;
    /**
     * Bound item. getInfo and getDownloadInfo read this first and fall back to the view tag when
     * it is null.
     */
    protected ShortcutInfo info;
    /**
     * Size of the new-install indicator bitmap, read lazily in startAnimate. The animation steps
     * by one eighteenth of each dimension.
     */
    @ViewDebug.ExportedProperty
    private int mIconWidth;
    @ViewDebug.ExportedProperty
    private int mIconHeight;

    /**
     * Primary swipe distance in pixels, set by initDetector. Together with mMinMoveDisplacement
     * and mMoveVelocity it decides in onDrag whether a swipe counts.
     */
    private float mMoveDisplacement;
    private float mMinMoveDisplacement;
    private float mMoveVelocity;
    /**
     * Press-shrink animator from doScaleAnim. It is cancelled on up, outside and cancel before the
     * spring back to full size starts, so the two never run at once.
     */
    private Animator mClickAnimator;
    private CheckLongPressHelper mLongPressHelper;
    private CheckAnimationInterface mCheckAnimationInterface;
    /**
     * While true, draw skips all normal drawing and paints only the shrinking snapshot in
     * mIconBitmap. startRemoveAnimation sets it, and a failed precondition in
     * doBubbleRemoveAnimation clears it.
     */
    private boolean mIsDoRemoveAnimation = false;
    private float mRemoveAnimationProgress = 0;
    private Bitmap mIconBitmap = null;
    /**
     * The drawable of app icon
     */
    protected Drawable mIcon;
    /**
     * True when the theme's workspace text colour is anything other than opaque white.
     * changeTextColorIfNeeded then leaves the colour alone on a static wallpaper, and
     * setTextViewColor leaves it alone on a live one.
     */
    private boolean mIsThemeSetTextColor = false;
    private boolean mIsNeedScaleAnim = true;
    private Drawable mBackground;
    /**
     * Set by setFrame whenever the view bounds change. draw resizes mBackground once and clears
     * it, so the bounds aren't recomputed every frame.
     */
    private boolean mIsBackgroundSizeChanged;
    /**
     * Label drawables. setSelectedLabel and setUnSelectedLabel keep at most one of the two,
     * nulling the other.
     */
    private Drawable mUnSelectedLabel;
    private Drawable mSelectedLabel;
    private boolean mHasDrawSelectedLabel;

    /**
     * Keeps the press tint after the finger lifts. drawableStateChanged only clears the tint when
     * both this and isPressed are false.
     */
    private boolean mIsStayPressed;
    private ObjectAnimator mFastScrollFocusAnimator;
    private boolean mIsFastScrollFocused;
    private float mFastScrollFocusFraction;
    /**
     * Touch slop in pixels from ViewConfiguration, filled in onAttachedToWindow. Until then it is
     * 0, and the hot-area checks run without slack.
     */
    private int mSlop;
    private int mEclipseColor;
    /**
     * Taken from UiUtil by view id. When true, setTextViewColor applies the wallpaper TextColor's
     * colour and shadow instead of plain black or white.
     */
    private boolean mNeedShadow;
    /**
     * these animate params is moving in the view
     */
    private volatile int mAnimateTranslateX = 0;
    /**
     * Vertical offset of the new-install indicator. Like the horizontal offset, it is written by
     * the animation thread and read by animateForNewApp on the UI thread, hence volatile.
     */
    private volatile int mAnimateTranslateY = 0;

    /**
     * indicate the number of times, while translating
     */
    private volatile int mAnimateCount = 0;

    /**
     * only for sync icon and the animate's curPos
     */
    private volatile int mSyncNumOfThread = 0;

    /**
     * Frames actually drawn with the indicator, counted in animateForNewApp.
     * intervalNewInstallAppAnimation compares it with mSyncNumOfThread, the steps the thread has
     * made, and waits while the thread is ahead. startAnimate zeroes both counters.
     */
    private volatile int mSyncNumOfAnimate = 0;

    /**
     * the thread running the download or new install animation
     */
    private Thread mAnimateThread = null;

    /**
     * True means no animation is wanted; it starts out true. startAnimate and startDownloadThread
     * clear it before launching the thread. stopAnimate, pausing and both animations' end
     * conditions set it, and each loop iteration in run exits once it is set.
     */
    private volatile boolean mHasPausedAnimate = true;

    /**
     * Set before the thread starts and cleared at the end of run. mAnimateRunnable refuses to
     * create a second thread while it is true with a thread present, and animateForDownload
     * re-inits its drawables only while it is false.
     */
    private volatile boolean mIsThreadIsRunning = false;

    /**
     * mIsAlreadyDraw represents has draw a frame with no animation
     */
    private boolean mIsAlreadyDraw = false;

    /**
     * Set once sendInstallSuccessBroadCast has fired. From then on it blocks the download eclipse
     * drawing, further download threads and repeated broadcasts.
     */
    private boolean mIsHasInstalled = false;

    private boolean mIsSuggestionApp = false;

    /**
     * Records that setIconColorFilter applied a filter. drawableStateChanged uses it to call
     * cancelColorFilter only once after the press ends.
     */
    private boolean mHasSetColorFilter = false;

    /**
     * Glow drawn around the icon while installing. initDownloadPara creates it; it is released and
     * nulled after the install broadcast or in releaseResources.
     */
    private InstallGlowAnimation mGlowAnimatorHelper = null;
    private HwScaledRoundEclipseClipDrawable mEclipseDrawable;
    /**
     * Set when startDownloadCompleteAnim begins. doDownloadAnimation checks it so the completion
     * animation and its 300 ms wait run at most once per view.
     */
    private volatile boolean mIsDownloadCompleteAnimating = false;

    /**
     * Level increments gathered by doDownloadAnimation across thread ticks. While the status is 1
     * they are applied in batches of at least 50; otherwise every tick applies them and resets the
     * sum to 0.
     */
    private volatile int mDeltaLevel = 0;

    /**
     * Wall-clock start of the current timed stretch of download animation, 0 when none is open.
     * countDeltaTime adds the elapsed time into mDeltaDownloadTime and closes the stretch.
     */
    private volatile long mDownloadStartTime = 0;

    private long mDeltaDownloadTime = 0;

    private IconViewBadgeHelper mBadgeHelper;

    private boolean mIsInDialog = false;

    /**
     * Text alpha factor clamped to 0..1 by setTextAlpha. setTextColor multiplies it into
     * mOriginAlpha whenever it is below 1.
     */
    private float mAlpaProgress = 1f;

    /**
     * Alpha byte of the base text colour, 255 by default. Only the in-folder branch of
     * changeTextColorIfNeeded updates it.
     */
    private int mOriginAlpha = 255;

    /**
     * Starts the animation thread on the calling thread. It runs directly for a zero delay, or is
     * posted on mAnimateHandler, where stopAnimate and later start calls remove the pending post.
     */
    private final Runnable mAnimateRunnable = () -> {
        // Skips starting when a thread object exists and is still flagged running. A finished
        // thread leaves mIsThreadIsRunning false, so a new one may be created.
        if (!(mAnimateThread == null || !mIsThreadIsRunning)) {
            Logger.warn(TAG, "Animate already started");
            return;
        }
        mAnimateThread = new Thread(BubbleTextView.this);
        mAnimateThread.setName("new_app_animate");
        // The flag is raised before start so a second run of this runnable in between cannot
        // create another thread.
        mIsThreadIsRunning = true;
        mAnimateThread.start();
    };

    /**
     * Set when startAnimate or startDownloadThread forced a layer type. animateForNewApp switches
     * the layer back to NONE once the new-install sweeps are done.
     */
    private boolean mNeedToShutHardwareAfterAnimate = false;

    private Launcher mLauncher;

    private DragLayer mDragLayer;
    private AbilityFormSwipeDetector mDetector;
    /**
     * Not assigned anywhere in this class, so getSplitScreenIconScale returns the default 0.
     */
    private float mSplitScreenIconScale;
    private boolean mIsSplitScreen = false;
    private boolean mIsMobileEnable = false;

    /**
     * Icon edge length in pixels. It sizes icon bounds, the indicator clip, the eclipse and glow
     * drawables, the removal animation and the swipe distance.
     */
    @ViewDebug.ExportedProperty
    private int mIconSize;
    // if we need to hide badge when dropping to another position on workspace, set this flag true.
    private boolean mIsBadgeNeedHide = false;
    private boolean mIsSelectedLabelNeedHide = false;
    private AbilityFormRemindHelper mAbilityFormRemindHelper;
    /**
     * Read only on cancel, where a true value tells the rotation helper the return-home animation
     * is no longer interrupted. Up and cancel both reset it.
     */
    private boolean mIsInterruptLandscapeAnim = false;

    private boolean mChecked = false;

    /**
     * When false on a foldable device during the back-home animation, applyCompoundDrawables keeps
     * the old compound drawables.
     */
    private boolean mIsShow = true;

    /**
     * Handles only MESSAGE_SERVICE_CARD_TRIGGER. Delayed starts of mAnimateRunnable are also
     * posted on this handler, which lets stopAnimate remove them.
     */
    private Handler mAnimateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SERVICE_CARD_TRIGGER:
                    AbilityFormUtil.notifyServiceCardTriggerToDs();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public BubbleTextView(Context context) {
        this(context, null, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mLauncher and mDragLayer are set only when the context is a Launcher. Many methods below
     * return early when mLauncher is null.
     */
    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Styleable attribute index 1 supplies the icon size, with CellNumCalculator's icon size
        // as the default. The TypedArray is recycled right after.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleTextView, defStyle,
                0);
        mIconSize = a.getDimensionPixelSize(1,
                (int) CellNumCalculator.getInstance(getContext()).getIconSize(true));
        a.recycle();
        mNeedShadow = UiUtil.getShadowEnable(getId());
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
            mDragLayer = mLauncher.getDragLayer();
        }
        // init must run after mLauncher is set and before anything touches mLongPressHelper,
        // mCheckAnimationInterface or mBadgeHelper, which it creates.
        init();
        // Apps with two-line names get high-quality line breaking with full hyphenation, so long
        // titles wrap across both lines.
        if (IconUtil.isAppNameTwoLine(context)) {
            setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
            setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL);
        }
    }

    /**
     * Prefers the info field. Otherwise it uses the tag when that is a ShortcutInfo, and returns
     * null when neither applies.
     */
    public ShortcutInfo getInfo() {
        if (info != null) {
            return info;
        }
        Object tag = getTag();
        if (tag instanceof ShortcutInfo) {
            return (ShortcutInfo) tag;
        }
        return null;
    }

    /**
     * getShortcutInfoTag
     *
     * @return shortcutInfo
     */
    public ShortcutInfo getShortcutInfoTag() {
        Object tag = getTag();
        if (tag instanceof ShortcutInfo) {
            return (ShortcutInfo) tag;
        }
        return null;
    }

    /**
     * a included the very app/folder info
     *
     * @return itemInfo
     */
    public ItemInfo getItemInfoTag() {
        Object tag = getTag();
        if (tag instanceof ItemInfo) {
            return (ItemInfo) tag;
        }
        return null;
    }

    public float getSplitScreenIconScale() {
        return mSplitScreenIconScale;
    }

    /**
     * Turns the label drawable into a bitmap through IconBitmapUtils.
     */
    public Bitmap getSelectedLabelBitmap() {
        return IconBitmapUtils.bitmapToDrawable(mSelectedLabel);
    }

    public Bitmap getUnSelectedLabelBitmap() {
        return IconBitmapUtils.bitmapToDrawable(mUnSelectedLabel);
    }

    /**
     * Always replaces both the eclipse drawable, at the given level, and the glow helper.
     * animateForDownload calls it on first draw, with -1 for status 0, and with the current level
     * for status 4 while no thread runs.
     */
    private void initDownloadPara(int downloadCurrentLevelLine) {
        mEclipseDrawable = IconViewAnimateHelper.createEclipseDrawable(mIconSize, mEclipseColor,
                downloadCurrentLevelLine);
        mGlowAnimatorHelper = new InstallGlowAnimation(mIconSize);
        mGlowAnimatorHelper.createGlowAnimator();
    }

    /**
     * initEclipseDrawable
     */
    public void initEclipseDrawable() {
        // Unlike initDownloadPara, this creates the eclipse only when none exists, and leaves the
        // glow helper alone. Non-download items return at once.
        DownloadCutInfo downloadCutInfo = getDownloadInfo();
        if (downloadCutInfo == null) {
            return;
        }
        if (mEclipseDrawable == null) {
            mEclipseDrawable = IconViewAnimateHelper.createEclipseDrawable(mIconSize,
                    mEclipseColor, (int) downloadCutInfo.getDownloadCurrentLevelLine());
        }
    }

    /**
     * The static colour filters are rebuilt here for every instance. The background captured here
     * is the one draw sizes and verifyDrawable accepts.
     */
    private void init() {
        mLongPressHelper = new CheckLongPressHelper(this);
        mCheckAnimationInterface = new CheckAnimationChecker(getContext(), this);
        mBackground = getBackground();
        setFadingEdgeLength(0);
        Resources resources = getContext().getResources();
        sPorterDuffColorFilter = new PorterDuffColorFilter(
                resources.getColor(R.color.icon_color_filter), PorterDuff.Mode.SRC_ATOP);
        sStudentModeColorFilter = new PorterDuffColorFilter(
                resources.getColor(R.color.parentcontrol_icon_mask), PorterDuff.Mode.SRC_ATOP);
        // Any themed colour other than opaque white (0xFFFFFFFF) counts as set by the theme.
        mIsThemeSetTextColor = resources.getColor(R.color.workspace_app_text_color) != 0xFFFFFFFF;
        mEclipseColor = resources.getColor(R.color.bubble_dark_background);
        // A zero radius and colour mean no text shadow until setTextViewColor applies one.
        setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        // The truncation constant is looked up by name at run time. Enum valueOf throws
        // IllegalArgumentException if no constant has that name.
        setEllipsize(TextUtils.TruncateAt.valueOf("END_SMALL"));
        mBadgeHelper = new IconViewBadgeHelper(this);
    }

    /**
     * Null info only logs. Otherwise it sets the accessibility description first and then lets
     * ViewUtils write the visible title.
     */
    private void setShortcutTitle(ShortcutInfo info) {
        if (info == null) {
            Logger.warn(TAG, "while setShortcutTitle, info return null!");
            return;
        }
        setDescriptionForBubbleText(info);
        ViewUtils.updateBubbleTextViewTitle(getContext(), this, info);
    }

    /**
     * applyFromShortcutInfo
     *
     * @param info info
     */
    public void applyFromShortcutInfo(ShortcutInfo info) {
        // Uses the bitmap already held in info.mIcon. applyIconAndLabel installs a
        // FastBitmapDrawable before applyBadgeState runs, which that method needs; the info field
        // is not updated here.
        if (info == null) {
            return;
        }
        applyIconAndLabel(info.mIcon, info);
        setTag(info);
        applyBadgeState(info, false);
    }

    /**
     * applyFromShortcutInfo
     *
     * @param iconCache   icon cache
     * @param invertColor whether to invert the icon colors
     */
    public void applyFromShortcutInfo(IconCache iconCache, boolean invertColor) {
        // Rebinds only the icon from the tag. Item type 6 uses the DownloadCutInfo's download
        // icon, and other types use the icon cache. If the tag isn't a ShortcutInfo, only the text
        // properties are unified.
        Object object = getTag();
        if (object instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) object;
            Bitmap icon = null;
            if (shortcutInfo.mItemType == 6) {
                if (shortcutInfo instanceof DownloadCutInfo) {
                    icon = ((DownloadCutInfo) shortcutInfo).getDownloadIcon();
                }
            } else {
                icon = shortcutInfo.getIcon(iconCache);
            }

            if (invertColor) {
                java.util.Optional<Bitmap> bitmapOptional = Utilities.createInvertedBitmap(icon,
                        false);
                // If inversion yields an empty Optional, the icon becomes null and the drawable is
                // built from null.
                icon = bitmapOptional.orElse(null);
            }
            // Scales the bitmap to the shared big icon size when needed, before it is wrapped in a
            // drawable.
            icon = IconBitmapUtils.zoomIfNeed(icon, Utilities.getBigIconSize());
            FastBitmapDrawable favoriteIconDrawable = Utilities.createIconDrawable(icon);
            if (shortcutInfo.isDisabled()) {
                favoriteIconDrawable.setState(FastBitmapDrawable.State.DISABLED);
            }
            setIcon(favoriteIconDrawable);
            applyBadgeState(shortcutInfo, false);
        }
        IconUtil.unifyTextViewProp(this, 0);
    }

    /**
     * applyFromShortcutInfo
     *
     * @param shortcutInfo item
     * @param iconCache    icon
     */
    public void applyFromShortcutInfo(ShortcutInfo shortcutInfo, IconCache iconCache) {
        // Main binding path. It picks the icon, sets it, then title, tag, badge, student filter,
        // the info field and text properties in that order, and finally the swipe detector, which
        // reads the tag's cell and container.
        if (shortcutInfo == null || iconCache == null) {
            Logger.warn(TAG, "applyFromShortcutInfo() bad args");
            return;
        }
        Bitmap icon = null;
        if (shortcutInfo.mItemType == 6) {
            if (shortcutInfo instanceof DownloadCutInfo) {
                icon = ((DownloadCutInfo) shortcutInfo).getDownloadIcon();
            }
        } else if (shortcutInfo.mItemType == 1 &&
                WorkUtilities.isManagedProfile(shortcutInfo.mUser) &&
                !Utilities.isAppIcon(shortcutInfo.mIntent)) {
            icon = WorkUtilities.addBadgeForIcon(getContext(), iconCache, shortcutInfo);
        } else {
            icon = shortcutInfo.getIcon(iconCache);
        }
        icon = IconBitmapUtils.zoomIfNeed(icon, Utilities.getBigIconSize());

        FastBitmapDrawable iconDrawable = Utilities.createIconDrawable(icon);
        if (shortcutInfo.isDisabled()) {
            iconDrawable.setState(FastBitmapDrawable.State.DISABLED);
        }
        // While the gesture-to-home animation runs and this view is the one it exits from, a view
        // that already shows a compound drawable only has mIcon swapped. The compound drawables
        // TextView draws stay as they are.
        boolean move = AnimationManager.isAnimationRunning("gesture_to_home_anim") &&
                RtFloatViewUtils.isSameViewId(RtFloatViewUtils.getExitOriginalView(), this);
        boolean isFavoriteApp = Arrays.stream(getCompoundDrawables()).anyMatch(Objects::nonNull);
        if (move && isFavoriteApp){
            setIconWithoutApplyDrawables(iconDrawable);
        } else {
            setIcon(iconDrawable);
        }
        ViewUtils.updateBubbleTextViewTitle(getContext(), this, shortcutInfo);
        setTag(shortcutInfo);
        applyBadgeState(shortcutInfo, false);
        // The student-mode filter is applied without a forced invalidate, so a view that doesn't
        // need it keeps the filters it has.
        setStudentModeIconFilter(false);
        info = shortcutInfo;
        // Items whose container id is positive use text property mode 2; all others use mode 0.
        if (info.getContainer() > 0L) {
            IconUtil.unifyTextViewProp(this, 2);
        } else {
            IconUtil.unifyTextViewProp(this, 0);
        }
        initDetector();
    }

    /**
     * initialize detector for ability form invoke
     */
    public void initDetector() {
        // Without ability form support, or without a ShortcutInfo tag, no detector is made, and
        // onDrag can never fire for this view.
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.info(TAG, " current device not support ability form");
            return;
        }
        ItemInfo shortcutInfo = getShortcutInfoTag();
        if (shortcutInfo == null) {
            Logger.warn(TAG, "initDetector shortcutInfoTag is null, just return.");
            return;
        }
        int cellY = shortcutInfo.getCellY();
        boolean screenDesktop = (shortcutInfo.getContainer() == -100L);
        boolean screenFirstRow = (cellY == 0 || cellY == 1);
        double maxAngle;
        // Minimum sideways travel for a fast swipe is half the icon, for example 72 px for a 144
        // px icon.
        mMinMoveDisplacement = mIconSize / 2.0f;
        // Example: a cellY of 1 in container -100 uses 35 degrees, giving π/2 − 0.611 ≈ 0.960 rad.
        // Any other cell uses 30 degrees, giving ≈ 1.047 rad.
        if (screenDesktop && screenFirstRow) {
            maxAngle = MAX_MOVE_DEGREE_SPECIAL;
            mMoveDisplacement = LayoutUtil.mmToPx(getContext(),
                    MIN_MOVE_DISPLACEMENT_MM_SPECIAL);
            mMoveVelocity = MIN_MOVE_VELOCITY_SPECIAL;
        } else {
            maxAngle = MAX_MOVE_DEGREE_NORMAL;
            mMoveDisplacement = LayoutUtil
                    .mmToPx(getContext(), MIN_MOVE_DISPLACEMENT_MM_NORMAL);
            mMoveVelocity = MIN_MOVE_VELOCITY_NORMAL;
        }
        double normalRadian = Math.PI / 2;
        maxAngle = Math.toRadians(maxAngle);
        double angle = normalRadian - maxAngle;

        // The detector is created once with the thresholds of that moment. Later calls only update
        // its angle, while onDrag reads the refreshed fields directly.
        if (mDetector == null) {
            mDetector = new AbilityFormSwipeDetector(getContext(), this, SwipeDetector.VERTICAL,
                    angle, new float[]{mMinMoveDisplacement, mMoveDisplacement, mMoveVelocity});
        } else {
            mDetector.updateAngle(angle);
        }
    }

    /**
     * set IconTitle
     *
     * @param shortcutInfo info
     * @param iconCache    icon cache
     */
    public void setIconTitleAfterDownload(ShortcutInfo shortcutInfo,
            IconCache iconCache, boolean isFirstLayout) {
        // Refreshes icon and title once a download ends. The icon is replaced only when a bitmap
        // was obtained. On first layout a view that already has an icon keeps it and skips the
        // cache lookup.
        if (shortcutInfo == null) {
            return;
        }

        Bitmap icon = null;
        if (shortcutInfo.mItemType == 6) {
            if (shortcutInfo instanceof DownloadCutInfo) {
                icon = ((DownloadCutInfo) shortcutInfo).getDownloadIcon();
            }
        } else if (isFirstLayout && mIcon != null) {
            //no need to set icon
        } else {
            icon = shortcutInfo.getIcon(iconCache);
        }
        if (icon != null) {
            FastBitmapDrawable iconDrawable = Utilities.createIconDrawable(icon);
            if (shortcutInfo.isDisabled()) {
                iconDrawable.setState(FastBitmapDrawable.State.DISABLED);
            }
            setIcon(iconDrawable);
        }

        if (shortcutInfo.getTitle() == null) {
            setShortcutTitle(shortcutInfo);
        } else {
            setShortcutTitle(shortcutInfo);
            setContentDescription(shortcutInfo.getTitle());
        }
        // Tag and info field are both set, so getInfo and getDownloadInfo agree on the new item.
        setTag(shortcutInfo);
        info = shortcutInfo;
        IconUtil.unifyTextViewProp(this, 0);
    }

    /**
     * Flags a background resize whenever any edge moves. draw then applies the new size once.
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        if (getLeft() != left || getRight() != right || getTop() != top || getBottom() != bottom) {
            mIsBackgroundSizeChanged = true;
        }
        return super.setFrame(left, top, right, bottom);
    }

    /**
     * Lets the stored background schedule redraws and animate through this view, since it is
     * tracked outside TextView's own background.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mBackground || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        // Clear the press color filter once the view is no longer pressed.
        if (!isPressed() && !mIsStayPressed && mHasSetColorFilter) {
            mHasSetColorFilter = false;
            cancelColorFilter();
        }
        // Stateful backgrounds follow this view's pressed and focused state.
        Drawable d = mBackground;
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    /**
     * Shared by up, outside and cancel. It drops the pending long press and the press tint,
     * redraws if already unpressed, stores the edge flags under the event_edge_type tag key, and
     * forwards the event to the swipe detector.
     */
    private void handleActionUp(MotionEvent event) {
        cancelLongPress();
        cancelColorFilter();
        if (!isPressed()) {
            invalidate();
        }

        setTag(R.id.event_edge_type, event.getEdgeFlags());

        if (mDetector != null) {
            mDetector.onTouchEvent(event);
        }
    }

    /**
     * A selected label counts only when it exists and was marked as drawn. handleTouchEventDown
     * skips the shrink in that case.
     */
    public boolean hasSelectedLabel() {
        return mHasDrawSelectedLabel && mSelectedLabel != null;
    }

    public boolean hasUnSelectedLabel() {
        return mUnSelectedLabel != null;
    }

    /**
     * applyFromApplicationInfo
     *
     * @param info shortcutInfo
     */
    public void applyFromApplicationInfo(ShortcutInfo info) {
        // Sets the info field before the icon so later calls in this method see it. The tag is set
        // through super.setTag.
        if (info == null) {
            return;
        }
        this.info = info;
        FastBitmapDrawable fastBitmapDrawable = Utilities.createIconDrawable(info.mIcon);
        if (info.isDisabled()) {
            fastBitmapDrawable.setState(FastBitmapDrawable.State.DISABLED);
        }
        setIcon(fastBitmapDrawable);
        setDescriptionForBubbleText(info);
        setText(info.getTitle());
        super.setTag(info);
        applyBadgeState(info, false);
        setStudentModeIconFilter(false);
        IconUtil.unifyTextViewProp(this, 0);
    }

    /**
     * Listener for touches on another view v. An up or cancel landing outside v's hot area,
     * widened by mSlop, is consumed and treated as a release here; any other event returns false
     * so v keeps processing it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Consume the event when it ends outside the hot area.
                if (consumeActionUp(v, event)) {
                    handleActionUp(event);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * True when the event's raw screen point lies outside v's hot area.
     */
    private boolean consumeActionUp(View v, MotionEvent event) {
        return !ViewUtils.isPointInHotArea(v, event.getRawX(), event.getRawY(), mSlop, event);
    }

    /**
     * Order matters: any earlier long press is cancelled before a new one is posted with
     * getPressTimeout. The press state, tint, focus and shrink follow, then the latency report and
     * a preload of the app.
     */
    private void handleTouchEventDown(MotionEvent event) {
        cancelLongPress();
        mLongPressHelper.postCheckForLongPress(getPressTimeout());
        setPressed(true);
        clickColorFilter();
        requestFocus();
        // shrink the icon while pressed
        if (!hasSelectedLabel() && mIsNeedScaleAnim) {
            doScaleAnim();
        }

        // Example: a down time of 1000 handled at uptime 1150 gives 150 ms, which exceeds
        // DOWN_TIMEOUT and is reported together with the dual-screen flag.
        final int timeOut = (int) (SystemClock.uptimeMillis() - event.getDownTime());
        if (timeOut > DOWN_TIMEOUT) {
            LauncherMonitor.reportIconDownTimeOut(timeOut, FoldDeviceManager.isDoubleScreenMode());
        }
        ActivityUtil.preloadAppliacationIfNeed(mLauncher, getInfo());
    }

    /**
     * When a drag view animation has started, the scale snaps straight to 1; otherwise it springs
     * back over MAX_CLICK_ANIMATION_DURATION. The up handling and the rotation-helper reset
     * follow.
     */
    private void handleTouchEventCancel(MotionEvent event) {
        if (mClickAnimator != null) {
            mClickAnimator.cancel();
        }
        if (LauncherAnimUtils.getIsDragViewAnimStart()) {
            setScaleX(1.0f);
            setScaleY(1.0f);
        } else {
            SpringAnimationHelper.clickForScaleAnim(this, getScaleX(), 1.0f,
                    MAX_CLICK_ANIMATION_DURATION);
        }

        handleActionUp(event);
        if (mIsInterruptLandscapeAnim && mLauncher != null) {
            mLauncher.getRotationHelper().setIsInterruptReturnHomeAnim(false);
        }
        mIsInterruptLandscapeAnim = false;
    }

    /**
     * The event point is shifted by getLeft and getTop into parent coordinates for the hot-area
     * test. While the drag layer holds an accessibility-focused view the long press survives
     * moving out.
     */
    private boolean handleTouchEventMove(MotionEvent event) {
        boolean isOutsideOfHotArea = !ViewUtils.isPointInHotArea(this, getLeft() + event.getX(),
                getTop() + event.getY(), mSlop, event);
        boolean isAccessibilityFocused = mDragLayer != null
                && mDragLayer.getAccessibilityFocusedView() != null;
        // Cancel long press if the touched point goes out of bound.
        if (isOutsideOfHotArea && !isAccessibilityFocused) {
            cancelLongPress();
        }
        return false;
    }

    /**
     * onDrag state
     *
     * @param displacement          onDrag displacement
     * @param secondaryDisplacement secondaryDisplacement displacement
     * @param velocity              onDrag velocity
     * @return isDrag
     */
    @Override
    public boolean onDrag(float displacement, float secondaryDisplacement, float velocity) {
        // Detector callback during a vertical swipe. It opens the ability form when either the
        // primary travel reaches mMoveDisplacement, or the speed reaches mMoveVelocity while the
        // sideways travel reaches mMinMoveDisplacement. It returns false in every case.
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            HwSpringAnimationManager.getInstance().endAllLauncherAnimation();
        }
        boolean moveDisplacementEnough = Math.abs(displacement) >= mMoveDisplacement;
        boolean moveVelocityEnough = Math.abs(velocity) >= mMoveVelocity
                && Math.abs(secondaryDisplacement) >= mMinMoveDisplacement;

        // Example: a speed of 2.0 with 80 px sideways travel, against a normal threshold of 1.9
        // and a 144 px icon (72 px minimum), passes even if the primary travel falls short.
        if (!moveDisplacementEnough && !moveVelocityEnough) {
            return false;
        }
        // Posted before the blocking checks below, so the delayed trigger still goes out when the
        // form ends up not opening.
        handleDsRecommendMessage(); // postDelayed trigger ds prediction service card
        if (FolderManager.getInstance().isFolderAnimating()
                || AnimationManager.isAnimationRunning("folder_close_anim")) {
            Logger.info(TAG, "Doing folder animation, can not open ability form.");
            return false;
        }

        if (MultiWindow.isInWaitingMultiWindowState()) {
            Logger.info(TAG, "is in waiting multi window state. can not open ability form.");
            return false;
        }

        if (AnimationManager.isAnimationRunning("fold_animation")) {
            Logger.info(TAG, "foldAnimation is running. can not open ability form");
            return false;
        }

        // On a locked home screen an open popup container blocks the form.
        if (Settings.isHomeLock()) {
            PopupContainerWithArrow popupContainer = PopupContainerWithArrow.getOpen(Launcher.getLauncher());
            if (popupContainer != null) {
                // Do not open ability form while a popup is open on a locked home screen.
                return false;
            }
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "onDrag -> start showForIcon, displacement=%f velocity=%f",
                displacement, velocity));
        // With the screen reader on, the long press is cancelled and the icon scale is restored
        // after the spring duration.
        if (TalkBackUtils.isTalkbackEnabled()) {
            cancelLongPress();
            resetScaleDelay();
        }
        AbilityFormContainer.showForIcon(this, velocity);
        return false;
    }

    /**
     * if need reset scale ,delay some time
     */
    public void resetScaleDelay() {
        // Waits one spring duration so the scale reset lands after any running click spring.
        postDelayed(this::resetScale, SpringAnimationHelper.getDurationTime());
    }

    /**
     * Send a MESSAGE_SERVICE_CARD_TRIGGER delay message that ask DS to prepare service card
     * application because now App may start.
     */
    private void handleDsRecommendMessage() {
        // At most one trigger is queued at a time. Repeated drags within the 300 ms window don't
        // stack messages.
        if (!mAnimateHandler.hasMessages(MESSAGE_SERVICE_CARD_TRIGGER)) {
            mAnimateHandler.sendEmptyMessageDelayed(MESSAGE_SERVICE_CARD_TRIGGER,
                    SERVICE_CARD_TRIGGER_DELAY_TIME);
        }
    }

    /**
     * Only scaleX is compared; when it isn't exactly 1, both axes are reset together.
     */
    private void resetScale() {
        if (Float.compare(getScaleX(), 1.0f) != 0) {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

    @Override
    public void onDragStart(boolean start) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onDragStart isStart=%b", start));
    }

    @Override
    public void onDragEnd(float velocity) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onDragEnd velocity=%f", velocity));
    }

    /**
     * Logs title, item and alpha on every click, then lets TextView run the click listener.
     */
    @Override
    public boolean performClick() {
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "bubble text performClick. title = %s, info = %s, alpha = %s", getText(),
                getInfo(), getAlpha()));
        return super.performClick();
    }

    /**
     * TextView handles the event first, including click and its own long press, and its result is
     * what is returned. The launcher handling follows, and the swipe detector sees every action
     * last.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean bubbleTextViewReturn;

        TouchMonitor.dumpTouchEvent(motionEvent, getClass().getSimpleName(), "onTouchEvent begin");
        bubbleTextViewReturn = super.onTouchEvent(motionEvent);
        doTouchEvent(motionEvent);
        // used for SwipeDetector
        if (mDetector != null) {
            mDetector.onTouchEvent(motionEvent);
        }
        TouchMonitor.dumpTouchEvent(motionEvent, getClass().getSimpleName(), "onTouchEvent end",
                "return value = " + bubbleTextViewReturn);
        return bubbleTextViewReturn;
    }

    /**
     * Reports swipe data in two cases only: an up that ended outside the detector's hot area (type
     * 3), or a cancel while the workspace or an open folder's workspace is changing page.
     */
    @Override
    public void handleTouchEventReport(MotionEvent ev) {
        if (mDetector == null || getInfo() == null || ev == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "handleTouchEventReport "
                    + "mDetector :%s,getInfo():%s,ev:%s", mDetector, getInfo(), ev));
            return;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && mDetector.getIsPositionOutsideOfHotArea()) {
            mDetector.reportDataOfSwipeAbilityForm(mLauncher, 3, null,
                    this, AbilityFormUtil.isSupportAbilityFormSwipe(getInfo(),
                    this));
            return;
        }
        Workspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            return;
        }
        boolean isMovingPagedView = false;
        if (ev.getAction() != MotionEvent.ACTION_CANCEL) {
            return;
        }
        // Report only when the workspace or the open folder is page moving.
        boolean isPageMoving = workspace.isPageMoving();
        Folder openFolder = workspace.getOpenFolder();
        if ((openFolder != null) && (openFolder.getFolderWorkspace() != null)) {
            isMovingPagedView = openFolder.getFolderWorkspace().getIsPageMoving();
        }
        if (!isMovingPagedView && !isPageMoving) {
            return;
        }
        // A cancel during page movement reports type 0 when the detector's swipe type is 0, 1 or
        // 2, and type 1 otherwise.
        int swipeActionType = 1;
        if (mDetector.getSwipeType() == 0
                || mDetector.getSwipeType() == 1
                || mDetector.getSwipeType() == 2) {
            swipeActionType = 0;
        }
        mDetector.reportDataOfSwipeAbilityForm(mLauncher, swipeActionType, null, this, AbilityFormUtil
                .isSupportAbilityFormSwipe(getInfo(), this));
    }

    /**
     * Dispatches by raw action; other pointer actions fall to default and are ignored.
     */
    private void doTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleTouchEventDown(motionEvent);
                // Each new gesture clears the detector's scroll conditions and its
                // outside-hot-area mark, so state from the last gesture doesn't carry over.
                if (mDetector != null) {
                    mDetector.setDetectableScrollConditions(1, false);
                    mDetector.setIsPositionOutsideOfHotArea(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handleTouchEventCancel(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchEventMove(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
            // An outside action is handled exactly like an up.
            case MotionEvent.ACTION_OUTSIDE:
                if (mClickAnimator != null) {
                    mClickAnimator.cancel();
                }
                SpringAnimationHelper.clickForScaleAnim(this, getScaleX(), 1.0f,
                        MAX_CLICK_ANIMATION_DURATION);

                handleActionUp(motionEvent);
                mIsInterruptLandscapeAnim = false;
                break;
            default:
                break;
        }
    }

    /**
     * shrink the icon while pressed
     **/
    protected void doScaleAnim() {
        // The launcher's drag-view flag is cleared here, so a later cancel springs back instead of
        // snapping.
        mClickAnimator = SpringAnimationHelper.clickForScaleAnim(this, 1.0f,
                CLICK_SCALE_THRESHOLD, MAX_CLICK_ANIMATION_DURATION);
        LauncherAnimUtils.setIsDragViewAnimStart(false);
    }

    /**
     * Plays a full press without touch input: shrink to 0.9, then grow to 1.0, then run the
     * runnable after the second spring.
     */
    @Override
    public void doClickAnimWithoutTouchEvent(Runnable runnable) {
        SpringAnimationHelper.clickForScaleAnim(this, 1.0f, CLICK_SCALE_THRESHOLD,
                MAX_CLICK_ANIMATION_DURATION,
                () -> SpringAnimationHelper.clickForScaleAnim(this, CLICK_SCALE_THRESHOLD, 1.0f,
                        MAX_CLICK_ANIMATION_DURATION, runnable));
    }

    /**
     * Form-combination temp edit takes priority with the shortest timeout, then deep shortcuts,
     * then the system long-press timeout.
     */
    private int getPressTimeout() {
        if (ViewUtils.isInFormCombinationTempEdit(this)) {
            return SHORT_PRESS_TIMEOUT_FOR_TEMP_EDIT;
        }
        if (getParent() instanceof DeepShortcutView) {
            return SHORT_PRESS_TIMEOUT;
        }
        return UiUtil.getLongPressTimeout();
    }

    /**
     * Returning to the launcher clears any held press tint and restores full scale.
     */
    @Override
    public void onLauncherResume() {
        setStayPressed(false);
        resetScale();
    }

    /**
     * setStayPressed
     *
     * @param stayPressed isPressed
     */
    public void setStayPressed(boolean stayPressed) {
        // Setting false also drops the tint at once, without waiting for a drawable state change.
        mIsStayPressed = stayPressed;
        if (!mIsStayPressed) {
            cancelColorFilter();
        }
    }

    /**
     * cancelColorFilter
     */
    public void cancelColorFilter() {
        // Disabled items keep their filter. Otherwise the press tint is replaced by the
        // student-mode filter when the item needs it, or cleared when it doesn't, and the view is
        // redrawn when an icon drawable exists.
        if (getTag() instanceof ItemInfo) {
            if (((ItemInfo) getTag()).isDisabled()) {
                return;
            }
        }
        boolean needInvalidate = setIconColorFilter(sStudentModeColorFilter, isNeedSetStudentIcon());
        if (needInvalidate) {
            invalidate();
        }
    }

    /**
     * Same disabled-item guard as cancelColorFilter, then the static press tint goes onto the
     * icon.
     */
    private void clickColorFilter() {
        if (getTag() instanceof ItemInfo) {
            if (((ItemInfo) getTag()).isDisabled()) {
                return;
            }
        }
        boolean needInvalidate = setIconColorFilter(sPorterDuffColorFilter, true);
        if (needInvalidate) {
            invalidate();
        }
    }

    private boolean isNeedSetStudentIcon() {
        ShortcutInfo info = getShortcutInfoTag();
        return info != null && info.isNeedSetStudentModeIconFilter();
    }

    /**
     * setStudentModeIconFilter
     *
     * @param needForceInvalidate needForceInvalidate
     */
    public void setStudentModeIconFilter(boolean needForceInvalidate) {
        // Returns for disabled shortcuts, and also when neither forced nor needed, since && binds
        // before ||. A forced call on an item that doesn't need the filter clears the icon's
        // filter instead.
        boolean isNeedSetStudentModeIcon = isNeedSetStudentIcon();
        boolean isDisabledShortcut = false;
        if (getShortcutInfoTag() != null) {
            isDisabledShortcut = getShortcutInfoTag().isDisabled();
        }
        if (!needForceInvalidate && !isNeedSetStudentModeIcon || isDisabledShortcut) {
            return;
        }
        setIconColorFilter(sStudentModeColorFilter, isNeedSetStudentModeIcon);
    }

    /**
     * Works only on the top compound drawable, index 1. It returns true whenever that drawable
     * exists, whether the filter was set or cleared; only setting raises mHasSetColorFilter.
     */
    private boolean setIconColorFilter(ColorFilter colorFilter, boolean needInvalidate) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null && drawables.length > 1) {
            Drawable drawable = drawables[1];
            if (drawable != null) {
                if (needInvalidate) {
                    mHasSetColorFilter = true;
                    drawable.setColorFilter(colorFilter);
                } else {
                    drawable.clearColorFilter();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A removal in progress replaces all drawing. Otherwise the text colour is refreshed before
     * TextView draws, the animations are kicked, and badges and marks are painted last so they sit
     * on top.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mIsDoRemoveAnimation) {
            doBubbleRemoveAnimation(canvas);
            return;
        }
        if (mBackground != null) {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            // With the productivity dock enabled, the background gets empty bounds, which hides
            // it.
            boolean needHideBackground = Settings.isProductivityDockEnable();
            if (mIsBackgroundSizeChanged) {
                if (needHideBackground) {
                    mBackground.setBounds(0, 0, 0, 0);
                } else {
                    mBackground.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
                }
                mIsBackgroundSizeChanged = false;
            }
            if ((scrollX | scrollY) != 0) {
                canvas.translate(scrollX, scrollY);
                mBackground.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }

        changeTextColorIfNeeded();
        super.draw(canvas);

        // This runs every frame. startAnimate returns early while an animation runs or after three
        // sweeps, and startDownloadThread checks mHasPausedAnimate, so repeated frames don't spawn
        // extra threads.
        if (isNewApp()) {
            startAnimate(1500L);
        }

        if (isDownload()) {
            startDownloadThread(0);
        }

        // Badges are hidden when flagged or while a preview bitmap is being drawn. The badge
        // setting chooses numeric badges or the unread mark, and the live-folder download mark is
        // drawn either way.
        if (!mIsBadgeNeedHide && !IconSettingsHelper.isOnPreviewDrawBitmap()) {
            boolean omcBadgeState = Settings.getBadgeState();
            if (omcBadgeState) {
                mBadgeHelper.drawBadgeIfNecessary(canvas);
            } else {
                mBadgeHelper.drawUnReadMark(canvas);
            }
            mBadgeHelper.drawLiveFolderDownload(canvas);
        }

        if (mIsMobileEnable) {
            mBadgeHelper.drawMobileMark(canvas);
        }
    }

    /**
     * getIconBounds
     *
     * @param outBounds outBounds
     */
    public void getIconBounds(Rect outBounds) {
        // Example: a width of 200 with a 144 px icon gives left 28, and bounds (28, paddingTop,
        // 172, paddingTop + 144). A null target is ignored.
        if (outBounds == null) {
            return;
        }

        final int padding = getPaddingTop();
        int width = getWidth();

        int left = (width - mIconSize) / 2;
        int top = padding;
        int right = left + mIconSize;
        int bottom = top + mIconSize;

        outBounds.set(left, top, right, bottom);
    }

    /**
     * Uses the view's current mIconSize for the bounds.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Drawable setIcon(Drawable icon) {
        return setIcon(icon, mIconSize);
    }

    /**
     * BubbleTextView's icon show size
     *
     * @param icon     icon
     * @param iconSize iconSize
     * @return icon
     */
    private Drawable setIcon(Drawable icon, int iconSize) {
        // An iconSize of -1 keeps the drawable's own bounds. The icon then goes on top through
        // applyCompoundDrawables.
        mIcon = icon;
        if (mIcon != null && iconSize != -1) {
            mIcon.setBounds(0, 0, iconSize, iconSize);
        }
        applyCompoundDrawables(mIcon);
        return icon;
    }

    /**
     * Updates mIcon and its bounds only. TextView keeps drawing the previous compound drawable
     * until applyCompoundDrawables is called.
     */
    public void setIconWithoutApplyDrawables(Drawable icon){
        mIcon = icon;
        if (mIconSize != -1){
            float w = mIconSize;
            float h = mIconSize;
            mIcon.setBounds(0, 0, (int) w, (int) h);
        }
    }

    /**
     * applyCompoundDrawables
     *
     * @param icon icon
     */
    protected void applyCompoundDrawables(Drawable icon) {
        // Skipped on foldables while the view is hidden and the back-home animation is running, so
        // the shown drawable doesn't change mid-animation.
        if (FoldDeviceManager.isFoldable() && !mIsShow && LauncherAnimUtils.getBackHomeAnimatioStatus()) {
            Logger.warn(TAG, "hide icon state, not applyCompoundDrawables");
            return;
        }
        setCompoundDrawables(null, icon, null, null);
    }

    /**
     * Every compound drawable change reapplies the student-mode filter. Size or scale mismatches
     * are only logged, never corrected.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        setStudentModeIconFilter(false);
        if (top != null && top.getBounds().width() != mIconSize) {
            Logger.warn(TAG, "setCompoundDrawables: icon size not match. size=" + mIconSize
                    + " bounds=" + top.getBounds() + " " + Logger.getStackTraceStringNormal());
        }
        if (Float.compare(getScaleX(), 1.0f) > 0) {
            Logger.warn(TAG, "setCompoundDrawables: icon scale not match. scaleX=" + getScaleX());
        }
    }

    /**
     * setTextViewColor; without shadow setting the text is black or white
     *
     * @param textColor textColor
     */
    public void setTextViewColor(TextColor textColor) {
        // a theme text color is kept on live wallpaper
        if (mIsThemeSetTextColor && WallpaperUtil.isLiveWallpaper()) {
            return;
        }

        if (textColor == null) return;

        // The shadowed path is used with mNeedShadow or a live wallpaper. Colour and shadow are
        // compared first so an unchanged TextColor causes no reset.
        if (mNeedShadow || WallpaperUtil.isLiveWallpaper()) {
            if (getCurrentTextColor() == textColor.getTextColor() &&
                    Float.compare(getShadowRadius(), textColor.getShadowRadius()) == 0 &&
                    getShadowColor() == textColor.getShadowColor()) {
                return;
            }
            setTextColor(textColor.getTextColor());
            setShadowLayer(textColor.getShadowRadius(), textColor.getShadowDx(),
                    textColor.getShadowDy(), textColor.getShadowColor());
            return;
        }

        // Without shadows the text is plain black or white according to WallpaperResolver, and any
        // shadow is removed. Nothing is set when colour and radius already match.
        int tempColor = WallpaperResolver.isTextBlack() ? Color.BLACK : Color.WHITE;
        if (getCurrentTextColor() != tempColor ||
                Float.compare(getShadowRadius(), 0.0f) != 0) {
            setTextColor(tempColor);
            setShadowLayer(0, 0.0f, 0.0f, 0);
        }
    }

    /**
     * An unchanged value returns before clamping. The new alpha reaches the text only on the next
     * setTextColor call; draw can make that call through changeTextColorIfNeeded.
     */
    public void setTextAlpha(float alpha) {
        if (Float.compare(alpha, mAlpaProgress) == 0) return;
        mAlpaProgress = Math.min(alpha, 1f);
        mAlpaProgress = Math.max(mAlpaProgress, 0f);
        invalidate();
    }

    /**
     * Keeps the RGB of the current colour and puts mOriginAlpha × mAlpaProgress in the top byte.
     * Example: 255 × 0.5 truncates to 127, so white becomes 0x7FFFFFFF.
     */
    private int getTextColor() {
        int textColor = getCurrentTextColor();
        textColor = (int) (mOriginAlpha * mAlpaProgress) << 24 | textColor & 0xFFFFFF;
        return textColor;
    }

    /**
     * At full alpha the colour is set once. Otherwise it is set twice: first so getTextColor reads
     * the new RGB, then with the scaled alpha.
     */
    @Override
    public void setTextColor(int color) {
        if (Float.compare(mAlpaProgress, 1f) == 0) {
            super.setTextColor(color);
            return;
        }
        super.setTextColor(color);
        super.setTextColor(getTextColor());
    }

    /**
     * Unsigned shift keeps the alpha byte positive, for example 0xFFFFFFFF gives 255.
     */
    private void updateColorOriginalAlpha(int color) {
        mOriginAlpha = color >>> 24;
    }

    /**
     * TextView draws text and icon first. The download eclipse, marks and labels, the ability-form
     * remind line and the new-install indicator follow, in that order.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(PAINT_FLAGS);
        super.onDraw(canvas);
        if (isDownload()) {
            animateForDownload(canvas);
        }
        mBadgeHelper.drawBottomMarkContainer(canvas);
        mBadgeHelper.drawSelectedLabel(canvas);
        mBadgeHelper.drawLiveFolderUpdate(canvas);
        if (isDrawLine(Launcher.getLauncher())) {
            // The remind helper is created on first need and then reused.
            if (mAbilityFormRemindHelper == null) {
                mAbilityFormRemindHelper = new AbilityFormRemindHelper();
            }
            mAbilityFormRemindHelper.drawRemindLine(this, canvas);
        }
        animateForNewApp(canvas);
    }

    /**
     * if return true,draw red line for ability form
     *
     * @param launcher launcher
     * @return is draw line ,return true
     */
    public boolean isDrawLine(Launcher launcher) {
        // The in-dialog flag is passed along, which ViewUtils takes into account.
        return ViewUtils.isDrawLineUnderBubbleTextView(launcher, this, mIsInDialog);
    }

    /**
     * setDownloadStatusAndTitle
     *
     * @param status       status
     * @param downloadName downloadName
     */
    public void setDownloadStatusAndTitle(int status, String downloadName) {
        // Updates title and status on the download item, refreshes the visible title, and asks for
        // the download thread right away.
        if (getDownloadInfo() == null) {
            Logger.warn("while setDownloadStatusAndTitle getDownloadInfo return null!");
            return;
        }
        DownloadCutManager.setBubbleTextViewClickStatus(this);
        getDownloadInfo().setTitle(downloadName);
        getDownloadInfo().setDownloadStatus(status);
        ViewUtils.updateBubbleTextViewTitle(getContext(), this, getDownloadInfo());
        startDownloadThread(0);
    }

    /**
     * changeTextColorIfNeeded
     */
    public void changeTextColorIfNeeded() {
        // Picks a cell position and container for sampling the wallpaper. It uses the item's own
        // cell for containers -100 and -101, otherwise the cell of the folder, form, stack or
        // combination parent, and otherwise a fixed colour.
        if (mIsThemeSetTextColor && (!WallpaperUtil.isLiveWallpaper())) {
            return;
        }
        // Only parents listed in isParentViewSatisfy take part; other parents keep whatever colour
        // was set.
        if (!isParentViewSatisfy(getParent())) {
            return;
        }
        int x, y;
        long container;

        ItemInfo info = this.info;
        if (info != null && mLauncher != null &&
                (info.getContainer() == -100L
                        || info.getContainer() == -101L)) {
            x = info.getCellX();
            y = info.getCellY();
            container = info.getContainer();
        } else if (getParent() instanceof FolderIcon &&
                ((FolderIcon) getParent()).getFolderInfo() != null) {
            ItemInfo folderInfo = ((FolderIcon) getParent()).getFolderInfo();
            x = folderInfo.getCellX();
            y = folderInfo.getCellY();
            container = folderInfo.getContainer();
        } else if (getParent() instanceof AbilityFormHostView &&
                ((AbilityFormHostView) getParent()).getTag() != null &&
                ((AbilityFormHostView) getParent()).getTag() instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo formInfo =
                    (LauncherAbilityFormInfo) (((AbilityFormHostView) getParent()).getTag());
            x = formInfo.getCellX();
            y = formInfo.getCellY();
            container = formInfo.getContainer();
        } else if (getParent() instanceof AbilityFormStackGroup &&
                ((AbilityFormStackGroup) getParent()).getTag() instanceof FormStackInfo) {
            FormStackInfo formStackInfo =
                    (FormStackInfo) ((AbilityFormStackGroup) getParent()).getTag();
            x = formStackInfo.getCellX();
            y = formStackInfo.getCellY();
            container = formStackInfo.getContainer();
        } else if (getParent() instanceof FormCombinationGroupView
                && ((FormCombinationGroupView) getParent())
                .getTag() instanceof FormCombinationInfo) {
            FormCombinationInfo formCombinationInfo = (FormCombinationInfo)
                    ((FormCombinationGroupView) getParent()).getTag();
            x = formCombinationInfo.getCellX();
            y = formCombinationInfo.getCellY();
            container = formCombinationInfo.getContainer();
        } else {
            // Fallback: icons inside a folder get opaque white and record 255 as the base alpha;
            // others get black or white by wallpaper.
            if (ViewUtils.isIconInFolder(this)) {
                setTextColor(0xFFFFFFFF);
                updateColorOriginalAlpha(0xFFFFFFFF);
            } else {
                setTextColor(WallpaperResolver.isTextBlack() ? Color.BLACK : Color.WHITE);
            }
            return;
        }
        setTextColorAccordingWallpaper(x, y, container);
    }

    private boolean isParentViewSatisfy(ViewParent parent) {
        return parent instanceof ShortcutAndWidgetContainer ||
                parent instanceof AbilityFormHostView || parent instanceof FolderIcon
                || parent instanceof AbilityFormStackGroup
                || parent instanceof FormCombinationGroupView;
    }

    /**
     * The wallpaper manager may be asked from any thread. Applying the colour always happens on
     * the main thread, posted there when called elsewhere.
     */
    private void setTextColorAccordingWallpaper(int x, int y, long container) {
        if (mLauncher != null && mLauncher.getLauncherWallpaperManager() != null) {
            TextColor textColor =
                    mLauncher.getLauncherWallpaperManager().getTextColor(x, y, container);
            if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                setTextViewColor(textColor);
            } else {
                Executors.MAIN_EXECUTOR.post(()-> setTextViewColor(textColor));
            }
        }
    }

    /**
     * getDownloadStatus
     */
    public int getDownloadStatus() {
        // Without download info it reports status 1.
        if (getDownloadInfo() == null) {
            return 1;
        }
        return getDownloadInfo().getDownloadStatus();
    }

    /**
     * setBasicLevelLine
     *
     * @param percent percent
     */
    public void setBasicLevelLine(float percent) {
        // Stores the percent as a level from 0 to 10000, for example 0.25 becomes 2500.
        if (getDownloadInfo() == null) {
            return;
        }
        getDownloadInfo().setDownloadCurrentLevelLine(percent * 10000.0f);
    }

    /**
     * setDownloadPercentAndLevelLine
     *
     * @param downloadPercent downloadPercent
     */
    public void setDownloadPercentAndLevelLine(float downloadPercent) {
        // Sets the target level that the download thread moves the current level toward through
        // DownloadCutManager.calculateLevel. Example: 0.42 gives 4200, while statuses 11, 2 and 10
        // force 10000.
        if (getDownloadInfo() == null) {
            Logger.warn("while setDownloadPercentAndLevelLine getDownloadInfo return null!");
            return;
        }
        if (Float.compare(downloadPercent, 1.0f) > 0) {
            //we think that the downloadPrecent range between 0 and MAX is legal
            setClickable(false);
            // A value above 1 also makes the view unclickable before being clamped to 1.
            downloadPercent = 1.0f;
        }
        float lastModifiedLevel = downloadPercent * 10000.0f;
        if (getDownloadInfo().getDownloadStatus() == 11) {
            lastModifiedLevel = 10000.0f;
        }
        if (getDownloadInfo().getDownloadStatus() == 2 ||
                getDownloadInfo().getDownloadStatus() == 10) {
            lastModifiedLevel = 10000.0f;
        }

        getDownloadInfo().setDownloadLastModifiedLevelline(lastModifiedLevel);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mBackground != null) {
            mBackground.setCallback(this);
        }
        // Slop is read here because ViewConfiguration needs the attached context; it is used by
        // the hot-area checks.
        mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Detaching pauses the animations. A running thread sees mHasPausedAnimate on its next
     * iteration and exits.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBackground != null) {
            mBackground.setCallback(null);
        }
        stopAnimate();
    }

    /**
     * setTextVisibility
     *
     * @param isVisible isVisible
     */
    public void setTextVisibility(boolean isVisible) {
        // Inverts the flag because setDropedName takes "drop the name".
        setDropedName(!isVisible);
    }

    /**
     * setDropedName
     *
     * @param dropName when true, related to setText("");
     */
    public void setDropedName(boolean dropName) {
        // Restoring reads getInfo into the info field and shows its title. The description is
        // refreshed either way.
        if (dropName) {
            setText("");
        } else {
            info = getInfo();
            setText(info.getTitle());
        }
        setDescriptionForBubbleText(info);
    }

    /**
     * cancelLongPress
     */
    @Override
    public void cancelLongPress() {
        // Cancels the helper's pending check as well as TextView's own long press.
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }

    /**
     * onWindowFocusChanged
     *
     * @param hasWindowFocus hasWindowFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Only views with a new-install or download animation react. Losing focus pauses;
        // regaining it restarts after 1500 ms.
        super.onWindowFocusChanged(hasWindowFocus);
        if (isNewApp() || isDownload()) {
            if (!hasWindowFocus) {
                stopAnimate();
            } else {
                if (isNewApp()) {
                    startAnimate(1500L);
                } else if (isDownload()) {
                    startDownloadThread(1500L);
                }
            }
        }
    }

    /**
     * requestFocus
     *
     * @param direction             direction
     * @param previouslyFocusedRect previouslyFocusedRect
     * @return false if the launcher intercepts the focus request
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // The launcher can veto focus requests coming from icons.
        if (mLauncher != null && mLauncher.shouldInterceptRequestFocus("bubble")) {
            return false;
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * onPageSwitch
     *
     * @param oldPageIndex oldPageIndex
     * @param newPageIndex newPageIndex
     */
    public void onPageSwitch(int oldPageIndex, int newPageIndex) {
        // Icons in containers -100 and -101 or in a positive container keep animating only when
        // their page is the new page or, on two panels, its neighbour. They restart after 500 ms
        // when the page actually changed.
        if (isNewApp() || isDownload()) {
            ItemInfo itemInfo = getInfo();
            if (itemInfo == null) {
                return;
            }
            boolean needCheckNearPage = itemInfo.getContainer() == -100L
                    || itemInfo.getContainer() == -101L
                    || itemInfo.getContainer() > 0L;
            if (!needCheckNearPage) {
                return;
            }
            int pageIndex = (int)itemInfo.getScreenId();
            // For container -100 the screen id is turned into a page index through the check
            // interface; other containers use the raw screen id.
            if (itemInfo.getContainer() == -100L) {
                pageIndex = mCheckAnimationInterface.getShortcutScreenIndex(itemInfo.getScreenId());
            }
            // Example on two panels: with the new page 2, whose neighbour is 3, an item on page 3
            // keeps animating. With a single panel the neighbour is -1 and only page 2 qualifies.
            if (newPageIndex != pageIndex && getNearPageIndex(newPageIndex) != pageIndex) {
                // the item's page is neither the new page nor its neighbour
                stopAnimate();
            } else if (oldPageIndex != newPageIndex) {
                if (isNewApp()) {
                    startAnimate(500L);
                } else if (isDownload()) {
                    startDownloadThread(500L);
                }
            }
        }
    }

    /**
     * Returns -1 unless the device shows two panels and a launcher workspace is available.
     */
    private int getNearPageIndex(int pageIndex) {
        if (!FoldDeviceManager.isTwoPanels()) {
            return -1;
        }
        if (pageIndex < 0) {
            return -1;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return -1;
        }
        PagedView workspace = launcher.getWorkspace();
        if (workspace == null) {
            return -1;
        }
        return workspace.getNearPage(pageIndex);
    }

    /**
     * Starts the new installed app animation after the given delay.
     *
     * @param timeDelayed startAnimate timeDelayed
     */
    public void startAnimate(long timeDelayed) {
        // A clear pause flag means an animation is already running, so this returns.
        if (!mHasPausedAnimate) {
            // animation is started
            return;
        }
        // Three sweeps per new-install animation; once they finish the count stays at 3, so no
        // further start happens.
        if (mAnimateCount >= 3) {
            return;
        }
        ShortcutInfo info = getInfo();
        if (!mCheckAnimationInterface.shouldAnimateByView(info, this)) {
            return;
        }

        if (getLayerType() != View.LAYER_TYPE_HARDWARE) {
            // animate on a hardware layer
            mNeedToShutHardwareAfterAnimate = true;
            // The indicator is blended with SRC_ATOP, which needs the view's own layer to clip to
            // the icon pixels. The flag records that this layer type was forced.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        mHasPausedAnimate = false;
        // take the size of the indicator icon once
        if (mIconWidth == 0 || mIconHeight == 0) {
            // The indicator size is read once and kept; a missing bitmap leaves it 0, which makes
            // every step 0.
            Bitmap indicateIcon = LauncherIconManager.getNewAppAnimateIcon();
            if (indicateIcon != null) {
                mIconWidth = indicateIcon.getWidth();
                mIconHeight = indicateIcon.getHeight();
            }
        }
        // Example: a 180×180 indicator gives a step of 10 and a start offset of (100, −100), above
        // and right of the icon square.
        resetNewInstallAppAnimation(mIconWidth / 18, mIconHeight / 18);
        postInvalidate();

        mSyncNumOfThread = 0;
        mSyncNumOfAnimate = 0;

        Logger.info(TAG, String.format(Locale.ENGLISH, "startAnimate timeDelayed=%d", timeDelayed));

        // A zero or negative delay starts the thread synchronously on the calling thread.
        if (timeDelayed <= 0) {
            mAnimateRunnable.run();
        } else {
            // drop a pending start
            mAnimateHandler.removeCallbacks(mAnimateRunnable);
            // Any earlier pending start is dropped, so only the latest delay counts.
            mAnimateHandler.postDelayed(mAnimateRunnable, timeDelayed);
        }
    }

    /**
     * stop download/new install animate
     */
    public void stopAnimate() {
        // just pause animate, keep runnable, in case you need this
        mAnimateHandler.removeCallbacks(mAnimateRunnable);
        // The thread isn't interrupted; it stops at its next pause check. Only a pending delayed
        // start is removed.
        mHasPausedAnimate = true;
    }

    /**
     * A pause always wins over the interface's own status check.
     */
    private boolean checkCurrentDownloadStatus(DownloadCutInfo downloadCutInfo) {
        if (mHasPausedAnimate) {
            return false;
        }
        return mCheckAnimationInterface.checkCurrentDownloadStatusByView(downloadCutInfo, this);
    }

    /**
     * Returns true to end the thread loop. A failed status check stops the glow, closes the timing
     * stretch, pauses and redraws.
     */
    private boolean doDownloadAnimation(DownloadCutInfo downloadCutInfo, boolean isStubApp) {
        if (!checkCurrentDownloadStatus(downloadCutInfo)) {
            if (mGlowAnimatorHelper != null) {
                mGlowAnimatorHelper.stopAnimatorFromDownloadAnimThread();
            }
            mHasPausedAnimate = true;
            countDeltaTime();
            postInvalidate();
            return true;
        }
        if (mDownloadStartTime == 0) {
            mDownloadStartTime = System.currentTimeMillis();
        }
        int preRepeatCount = DownloadCutManager.calculatePerLevel(downloadCutInfo);
        mDeltaLevel += preRepeatCount;
        int downloadStatus = downloadCutInfo.getDownloadStatus();
        // While the status is 1, increments gather without redrawing until they reach 50. Example:
        // 5 per tick applies every tenth 16 ms tick.
        if (downloadStatus == 1 && mDeltaLevel < 50) {
            IconViewAnimateHelper.downloadThreadSleep(16L);
            return false;
        }
        DownloadCutManager.calculateLevel(downloadCutInfo, downloadStatus, mDeltaLevel);
        if (mEclipseDrawable != null) {
            mEclipseDrawable.setLevel((int) downloadCutInfo.getDownloadCurrentLevelLine());
        }
        checkForStartInstallingAnimation(downloadCutInfo);
        postInvalidate();
        mDeltaLevel = 0;
        // Parsed as (level 10000 and status 11) or stub app. Either case plays the completion
        // animation once, then pauses.
        if (downloadCutInfo.getDownloadCurrentLevelLine() == 10000.0f
                && downloadStatus == 11 || isStubApp) {
            if (!mIsDownloadCompleteAnimating) {
                // The animator runs on the main thread. This thread sleeps 300 ms, the animator's
                // length, before run ends and sendInstallSuccessBroadCast is tried.
                Executors.MAIN_EXECUTOR.execute(() -> startDownloadCompleteAnim(mEclipseDrawable));
                IconViewAnimateHelper.downloadThreadSleep(300L);
            }
            mHasPausedAnimate = true;
            postInvalidate();
            return true;
        }
        IconViewAnimateHelper.downloadThreadSleep(16L);
        return false;
    }

    /**
     * Statuses 10 and 11 pin the target level to 10000; any other status, or a missing eclipse,
     * stops the glow. The glow starts only once the current level and the drawable both reach
     * 10000.
     */
    private void checkForStartInstallingAnimation(DownloadCutInfo downloadCutInfo) {
        if (downloadCutInfo == null || mGlowAnimatorHelper == null) {
            return;
        }
        if (mEclipseDrawable == null) {
            mGlowAnimatorHelper.stopAnimatorFromDownloadAnimThread();
            return;
        }
        int status = downloadCutInfo.getDownloadStatus();
        if (status == 10 || status == 11) {
            downloadCutInfo.setDownloadLastModifiedLevelline(10000.0f);
        } else {
            mGlowAnimatorHelper.stopAnimatorFromDownloadAnimThread();
            return;
        }
        if (downloadCutInfo.getDownloadCurrentLevelLine() < 10000.0f) {
            return;
        }
        if (mEclipseDrawable.getLevel() == 10000
                && !mGlowAnimatorHelper.isAnimatorRunning()) {
            mGlowAnimatorHelper.startAnimator();
        }
    }

    /**
     * Adds the open stretch to the total. With no stretch open it does nothing, so calling it
     * twice doesn't count time twice.
     */
    private void countDeltaTime() {
        if (mDownloadStartTime == 0) {
            return;
        }
        mDeltaDownloadTime += System.currentTimeMillis() - mDownloadStartTime;
        mDownloadStartTime = 0;
    }

    /**
     * Places the indicator one step above and right of the point where it is centred on the icon's
     * top-right corner.
     */
    private void resetNewInstallAppAnimation(int stepX, int stepY) {
        mAnimateTranslateX = mIconWidth / 2 + stepX;
        mAnimateTranslateY = -(mIconHeight / 2) - stepY;
    }

    /**
     * Counts a finished sweep; the third one returns true. For the first two it takes one more
     * step, shows that for 2 seconds, then resets to the start.
     */
    private boolean finishOneRoundNewInstallAppAnimation(int stepX, int stepY)
            throws InterruptedException {
        // one animate move to top right finished
        // we sleep a while and show it again
        mAnimateCount++;
        if (mAnimateCount > 2) {
            // finished
            return true;
        }
        stepNewInstallAppAnimation(stepX, stepY);
        postInvalidate();

        TimeUnit.MILLISECONDS.sleep(2000L);
        // set animate status back to the start
        resetNewInstallAppAnimation(stepX, stepY);
        postInvalidate();
        return false;
    }

    /**
     * Paces the thread against drawing. When it has stepped more than frames were drawn, it waits
     * up to three 16 ms sleeps and gives up on a pause or timeout. Otherwise it sleeps 20 ms.
     */
    private void intervalNewInstallAppAnimation() throws InterruptedException {
        // wait for the draw pass to catch up with the animation thread
        if (mSyncNumOfThread > mSyncNumOfAnimate) {
            // Example: 5 thread steps against 3 drawn frames waits until a draw catches up, but
            // not beyond the third check.
            int count = 0;
            while (mSyncNumOfThread > mSyncNumOfAnimate) {
                if (mHasPausedAnimate) {
                    postInvalidate();
                    return;
                }
                if (++count > 2) {
                    // waited too long, give up this frame
                    postInvalidate();
                    return;
                }
                TimeUnit.MILLISECONDS.sleep(16L);
            }
        } else {
            TimeUnit.MILLISECONDS.sleep(20L);
        }
    }

    /**
     * Returns true to end the thread loop. It ends on a pause, after three sweeps (clearing the
     * new-app mark in the database), on another status, during folder animation, or when the
     * launcher is paused and the app is a continuity new app.
     */
    private boolean doNewInstallAppAnimation() {
        if (mHasPausedAnimate) {
            postInvalidate();
            return true;
        }
        if (mAnimateCount > 2) {
            // finished
            mHasPausedAnimate = true;
            mCheckAnimationInterface.clearNewAppIndicateInDb(getInfo());
            postInvalidate();
            return true;
        }
        if (mCheckAnimationInterface.isOtherStatus() || isFolderAnimRunning()) {
            mHasPausedAnimate = true;
            postInvalidate();
            return true;
        }
        if (isPause(getContext())) {
            if (ContinuityFolderManager.getInstance().isAnimateForContinuityNewApp(getInfo())) {
                mHasPausedAnimate = true;
                postInvalidate();
                return true;
            }
        }
        // Counted before stepping, so intervalNewInstallAppAnimation compares this step with
        // frames drawn so far.
        mSyncNumOfThread++;
        int stepX = mIconWidth / 18;
        int stepY = mIconHeight / 18;


        try {
            stepNewInstallAppAnimation(stepX, stepY);
            // With the 180 px example, X falls from 100 by 10 per step and passes −90 after 20
            // steps, when Y reaches 100 and passes 90 as well.
            if (mAnimateTranslateX < -mIconWidth / 2
                    || mAnimateTranslateY > mIconHeight / 2) {
                if (finishOneRoundNewInstallAppAnimation(stepX, stepY)) {
                    mHasPausedAnimate = true;
                    mCheckAnimationInterface.clearNewAppIndicateInDb(getInfo());
                    postInvalidate();
                    return true;
                }
            } else {
                intervalNewInstallAppAnimation();
            }
        } catch (InterruptedException exception) {
            Logger.warn(TAG, "NewInstallAppAnimation. sleep interrupted.");
        }
        postInvalidate();
        return false;
    }

    /**
     * The thread runs only while the context is a Launcher with both a drag controller and a
     * workspace.
     */
    private boolean isContextValid() {
        return (getContext() instanceof Launcher &&
                ((Launcher) getContext()).getDragController() != null &&
                ((Launcher) getContext()).getWorkspace() != null);
    }

    /**
     * Thread body. Each iteration re-reads the item and picks the download or new-install
     * animation, leaving when the chosen step returns true or neither applies. Clearing the
     * running flag comes before the broadcast attempt.
     */
    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted() && isContextValid()) {
            DownloadCutInfo current = getDownloadInfo();
            boolean isStubApp = false;
            // A stub app whose download item has status 5 also plays the download animation, even
            // though isDownload may be false.
            if (current != null &&
                    LowFrequencyAppManager.getInstance()
                            .isStubApp(getContext(), current.componentName) &&
                    current.getDownloadStatus() == 5) {
                isStubApp = true;
            }
            if (isDownload() || isStubApp) {
                // for DC status, but the app is a stubApp, we also play DownloadCutAnimation
                if (doDownloadAnimation(current, isStubApp)) {
                    break;
                }
            } else if (isNewApp()) {
                if (doNewInstallAppAnimation()) {
                    break;
                }
            } else {
                break;
            }
        }
        mIsThreadIsRunning = false;
        sendInstallSuccessBroadCast();
    }

    /**
     * Draws nothing for non-download items, location apps, or once installed. The eclipse is
     * re-created at need: on first draw, and for statuses 0 and 4 while no thread runs.
     */
    private void animateForDownload(Canvas canvas) {
        if (!isDownload() || mCheckAnimationInterface.isLocationApp(getContext()) ||
                mIsHasInstalled) {
            return;
        }
        if (getDownloadInfo() == null) {
            return;
        }

        if (mEclipseDrawable == null || mEclipseDrawable.getLevel() == 0) {
            initDownloadPara((int) getDownloadInfo().getDownloadCurrentLevelLine());
        }
        int downloadStatus = getDownloadInfo().getDownloadStatus();
        if (downloadStatus == 0 && !mIsThreadIsRunning) {
            initDownloadPara(-1);
        }
        if (downloadStatus == 4 && !mIsThreadIsRunning) {
            initDownloadPara((int) getDownloadInfo().getDownloadCurrentLevelLine());
        }
        // Status 4 is drawn as paused, and statuses 10 and 11 as installing for the glow.
        final boolean isDownloadPaused = (downloadStatus == 4);
        IconViewAnimateHelper.drawEclipseAnimate(this, canvas, mEclipseDrawable, isDownloadPaused, mIconSize);
        final boolean isInstalling = downloadStatus == 10
                || downloadStatus == 11;
        if (mGlowAnimatorHelper != null && mGlowAnimatorHelper.isAnimatorRunning()) {
            mGlowAnimatorHelper.drawGlowAnimation(canvas, isInstalling, this);
        }
    }

    /**
     * Draws the new installed app indicator over the icon area.
     *
     * @param canvas canvas
     */
    public void animateForNewApp(Canvas canvas) {
        // When not animating, it leaves the forced layer in place while sweeps remain (count 2 or
        // less). After the sweeps it switches the layer back to NONE through post, outside the
        // draw pass.
        if (canvas == null) {
            return;
        }
        if (!isNewApp() || mHasPausedAnimate || mCheckAnimationInterface.isLocationApp(getContext())
                || isFolderAnimRunning()) {
            if (!mNeedToShutHardwareAfterAnimate || mAnimateCount <= 2) {
                return;
            }
            mNeedToShutHardwareAfterAnimate = false;
            post(() -> setLayerType(View.LAYER_TYPE_NONE, null));
            return;
        }
        // counts drawn frames for the animation thread
        mSyncNumOfAnimate++;

        // Moves to the icon's top-left corner: right holds the horizontal offset and left the
        // vertical one. It clips to the icon square, then shifts by the indicator offset.
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int left = getPaddingTop();
        int right = (getWidth() - mIconSize) / 2;
        canvas.save();
        canvas.translate(scrollX + right, scrollY + left);
        canvas.clipRect(0, 0, mIconSize, mIconSize);
        canvas.translate(mAnimateTranslateX, mAnimateTranslateY);

        sPaint.setFilterBitmap(false);
        // SRC_ATOP paints the indicator only where the layer already has icon pixels.
        sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        Bitmap animateIcon = LauncherIconManager.getNewAppAnimateIcon();
        if (!GraphicUtil.isBitmapLegal(animateIcon)) {
            Logger.warn(TAG, "animateForNewApp with animateBitmap illegal");
            canvas.restore();
            return;
        }
        canvas.drawBitmap(animateIcon, 0, 0, sPaint);
        sPaint.setXfermode(null);
        canvas.restore();
    }

    /**
     * isNewApp
     */
    public boolean isNewApp() {
        // An item counts as new when its mIsNewInstalled field is 1.
        ItemInfo info = getInfo();
        if (info != null) {
            return info.mIsNewInstalled == 1;
        }
        return false;
    }

    /**
     * isDownload
     */
    public boolean isDownload() {
        // Needs both a DownloadCutInfo and item type 6.
        ItemInfo info = getInfo();
        if (info != null) {
            return info instanceof DownloadCutInfo
                    && info.mItemType == 6;
        }
        return false;
    }

    /**
     * getDownloadPauseStatus
     */
    public boolean isDownloadPaused() {
        // Status 4 is the paused state; no download info means not paused.
        if (getDownloadInfo() != null) {
            return getDownloadInfo().getDownloadStatus() == 4;
        }
        return false;
    }

    private boolean isPause(Context context) {
        if (context instanceof Launcher) {
            return ((Launcher) context).getPauseStatus();
        }
        return false;
    }

    /**
     * startDownloadThread
     *
     * @param timeDelayed timeDelayed
     */
    public void startDownloadThread(long timeDelayed) {
        // Runs only for a download item that isn't installed and isn't already animating. Statuses
        // 0 and 4 copy the target level into the current level and return without a thread.
        if (isDownload() && mHasPausedAnimate && !mIsHasInstalled
                && getDownloadInfo() != null) {
            if (getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                // use a software layer unless inside a closed card folder
                if (!CardFolderUtils.isInCardFolder(this) || ViewUtils.isFolderOpen()) {
                    // The layer becomes software unless the view sits in a card folder and no
                    // folder is open; the forced change is recorded.
                    mNeedToShutHardwareAfterAnimate = true;
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            if (getDownloadInfo().getDownloadStatus() == 0
                    || getDownloadInfo().getDownloadStatus() == 4) {
                getDownloadInfo().setDownloadCurrentLevelLine(
                        getDownloadInfo().getDownloadLastModifiedLevelline());
                return;
            }

            DownloadCutInfo downloadCutInfo = getDownloadInfo();
            if (mCheckAnimationInterface.shouldAnimateByView(downloadCutInfo, this)) {
                // Cleared before the thread starts because checkCurrentDownloadStatus returns
                // false while the animation is marked paused.
                mHasPausedAnimate = false;
                // Cleared just above because checkCurrentDownloadStatus reports false while
                // paused, which would end the new thread at once.
                mIsAlreadyDraw = true;
                if (timeDelayed <= 0) {
                    mAnimateRunnable.run();
                } else {
                    mAnimateHandler.removeCallbacks(mAnimateRunnable);
                    mAnimateHandler.postDelayed(mAnimateRunnable, timeDelayed);
                }
            } else {
                // When the interface declines to animate, and whenever no thread is running on the
                // outer path, the broadcast is tried directly. It fires only for status 11 and
                // only once.
                sendInstallSuccessBroadCast();
            }
        } else if (!mIsThreadIsRunning) {
            sendInstallSuccessBroadCast();
        }
    }

    /**
     * both new app animation and download app animation
     *
     * @return true if is folder animation run
     */
    private boolean isFolderAnimRunning() {
        // Only items with a positive container type care about folder animation.
        ItemInfo itemInfo = getInfo();
        if (itemInfo == null || itemInfo.getContainerType() <= 0) {
            return false;
        }
        return FolderManager.getInstance().isFolderAnimating();
    }

    /**
     * One-shot: it needs status 11 and not yet installed. It marks installation, reports the
     * animation time, frees the glow, then broadcasts.
     */
    private void sendInstallSuccessBroadCast() {
        DownloadCutInfo downloadCutInfo = getDownloadInfo();
        if (downloadCutInfo == null || getDownloadInfo()
                .getDownloadStatus() != 11 || mIsHasInstalled) {
            return;
        }
        mIsHasInstalled = true;
        reportDownloadAnimTime();

        if (mGlowAnimatorHelper != null) {
            mGlowAnimatorHelper.releaseResource();
            mGlowAnimatorHelper = null;
        }

        DownloadCutManager.sendDownLoadAppSuccessBroadCast(getContext(), downloadCutInfo);
    }

    /**
     * Closes any open timing stretch first, then reports the total and resets it for a later
     * download.
     */
    private void reportDownloadAnimTime() {
        countDeltaTime();
        LauncherReporterUtils.reportDownloadAnimTime(getContext(), mDeltaDownloadTime);
        mDeltaDownloadTime = 0;
    }

    /**
     * Same lookup order as getInfo, but both sources must be DownloadCutInfo.
     */
    public DownloadCutInfo getDownloadInfo() {
        if (info != null && info instanceof DownloadCutInfo) {
            return (DownloadCutInfo) info;
        }

        Object object = getTag();
        if (object instanceof DownloadCutInfo) {
            return (DownloadCutInfo) object;
        }
        return null;
    }

    /**
     * setFastScrollFocus
     *
     * @param focusFraction focusFraction
     */
    public void setFastScrollFocus(float focusFraction) {
        // Also the "fastScrollFocus" property that setFastScrollFocused's ObjectAnimator drives.
        mFastScrollFocusFraction = focusFraction;
        float scaleDiff = FAST_SCROLL_FOCUS_MAX_SCALE - 1f;
        float scale = 1f + (focusFraction * scaleDiff);
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Acts only on a change. An animated change cancels the previous animator and decelerates in
     * over 175 ms or accelerates out over 125 ms; without animation only the fraction is stored.
     */
    @Override
    public void setFastScrollFocused(boolean focused, boolean animateFocus) {
        if (mIsFastScrollFocused != focused) {
            mIsFastScrollFocused = focused;
            float value = 0f;
            if (animateFocus) {
                if (mFastScrollFocusAnimator != null) {
                    mFastScrollFocusAnimator.cancel();
                }
                mFastScrollFocusAnimator = ObjectAnimator.ofFloat(this, "fastScrollFocus",
                        focused ? 1f : value);

                if (focused) {
                    mFastScrollFocusAnimator.setInterpolator(new DecelerateInterpolator());
                } else {
                    mFastScrollFocusAnimator.setInterpolator(new AccelerateInterpolator());
                }
                mFastScrollFocusAnimator.setDuration(
                        focused ? FAST_SCROLL_FOCUS_FADE_IN_DURATION
                                : FAST_SCROLL_FOCUS_FADE_OUT_DURATION);
                mFastScrollFocusAnimator.start();
            } else {
                mFastScrollFocusFraction = focused ? 1f : value;
            }
        }
    }

    @Override
    public boolean isRecentAppInDock() {
        return isDockRecent();
    }

    /**
     * forceHideBadge
     *
     * @param forceHide forceHide
     */
    public void forceHideBadge(boolean forceHide) {
        mBadgeHelper.forceHideBadge(forceHide);
    }

    public IconPalette getBadgePalette() {
        return mBadgeHelper.getBadgePalette();
    }

    /**
     * Sets the icon and label based on the item
     */
    private void applyIconAndLabel(Bitmap icon, ShortcutInfo shortcutInfo) {
        // Builds the FastBitmapDrawable directly and marks it disabled from the item, instead of
        // going through createIconDrawable.
        FastBitmapDrawable iconDrawable = new FastBitmapDrawable(icon);
        iconDrawable.setIsDisabled(shortcutInfo.isDisabled());
        setIcon(iconDrawable);
        setShortcutTitle(shortcutInfo);
        setDescriptionForBubbleText(shortcutInfo);
    }

    /**
     * applyBadgeState
     *
     * @param itemInfo      itemInfo
     * @param animateIcons  whether the icon requires animation
     */
    public void applyBadgeState(ItemInfo itemInfo, boolean animateIcons) {
        // Needs a launcher with a popup data provider and a FastBitmapDrawable icon; otherwise
        // badge state stays unchanged.
        if (mLauncher == null
                || mLauncher.getPopupDataProvider() == null
                || itemInfo == null
                || !(mIcon instanceof FastBitmapDrawable)) {
            return;
        }
        mBadgeHelper.applyBadgeState(mLauncher.getPopupDataProvider(), itemInfo, animateIcons);
    }

    /**
     * applyUnreadState
     *
     * @param animateIcons animateIcons
     * @param value        value
     */
    public void applyUnreadState(boolean animateIcons, float value) {
        // Needs a launcher, a FastBitmapDrawable icon and an unread-number bitmap on the item.
        if (mLauncher == null) {
            return;
        }
        if (!(mIcon instanceof FastBitmapDrawable) || info == null
                || info.mUnReadNumBitmap == null) {
            return;
        }
        mBadgeHelper.applyUnreadState(animateIcons, value);
    }

    /**
     * Tries the badge or unread animation; when the animator declines or the icon isn't a
     * FastBitmapDrawable, the view is simply redrawn.
     */
    private void showBadgeAndBottomWithAnim(boolean isBadgeVisible) {
        if (mLauncher == null) {
            return;
        }
        if (!(mIcon instanceof FastBitmapDrawable)) {
            invalidate();
            return;
        }

        if (isBadgeVisible) {
            if (!IconViewBadgeAnimator.showBadgeAndBottomWithAnim(this, mBadgeHelper.getBadgeInfo(), info)) {
                invalidate();
            }
            return;
        }

        if (!IconViewBadgeAnimator.showUnreadAndBottomWithAnim(this, info)) {
            invalidate();
        }
    }

    /**
     * showBubbleTextAllMarkWithAnim
     */
    public void showBubbleTextAllMarkWithAnim() {
        // The badge setting chooses between the badge animation and the unread animation.
        boolean isBubbleTextViewBadgeOn = Settings.getBadgeState();
        showBadgeAndBottomWithAnim(isBubbleTextViewBadgeOn);
    }

    /**
     * showBubbleTextAllMark
     */
    public void showBubbleTextAllMark() {
        // Animates only when the config flag allows it, no app-launch animation runs and the
        // launcher is unlocked; otherwise it redraws.
        if (mLauncher == null) {
            return;
        }
        if (IS_BUBBLE_MARK_WITH_ANIMATION
                && !LauncherAnimUtils.isAppLaunchAnimDoing()
                && mLauncher.isUnlock()) {
            showBubbleTextAllMarkWithAnim();
        } else {
            invalidate();
        }
    }

    @Override
    public String toString() {
        if (info != null) {
            return super.toString() + ", BubbleTextView: " + info.toString() + "; alpha=" +
                    getAlpha();
        }
        return super.toString() + "; alpha=" + getAlpha();
    }

    /**
     * Support AppClone button.
     *
     * @return boolean
     */
    public boolean isMultiModeSupported() {
        // Only item types 0, 1, 7 and 14 support it; no bound item means false.
        if (info == null) {
            return false;
        }
        int type = info.mItemType;
        return type == 0
                || type == 1
                || type == 7
                || type == 14;
    }

    /**
     * requestIconSizeChange
     *
     * @param newSize newSize
     */
    public void requestIconSizeChange(int newSize) {
        // A repeated size returns early. Otherwise the icon is re-fetched and zoomed to the new
        // size, then marks, glow and badge renderer follow, and the shared big icon size is
        // recomputed last.
        if (newSize == mIconSize) {
            return;
        }
        mIconSize = newSize;

        // update icon.
        IconCache iconCache = ((LauncherApplication) getContext()
                .getApplicationContext()).getIconCache();
        // getInfo must be non-null here, since its icon and disabled state are read directly.
        Bitmap smallIcon = getInfo().getIcon(iconCache);
        smallIcon = IconBitmapUtils.zoomIfNeed(smallIcon, mIconSize);
        FastBitmapDrawable iconDrawable = Utilities.createIconDrawable(smallIcon);
        if (getInfo().isDisabled()) {
            iconDrawable.setState(FastBitmapDrawable.State.DISABLED);
        }
        setIcon(iconDrawable);
        setStudentModeIconFilter(false);

        // update badge
        reloadMark();

        // update glow animation
        if (mGlowAnimatorHelper != null) {
            mGlowAnimatorHelper.reset(mIconSize);
        }

        // update badge renderer
        if (mBadgeHelper != null) {
            mBadgeHelper.setBadgeRenderer(CellNumCalculator.getInstance(getContext()).getBadgeRenderer());
        }

        Utilities.updateBigIconSize();
    }

    /**
     * reloadBadgeBitmap
     */
    public void reloadBadgeBitmap() {
        // Passes false, where reloadMark passes true.
        BadgeUtils.reloadBadgeBitmap(mLauncher, false, getInfo());
    }

    /**
     * reloadIcon
     *
     * @param iconCache iconCache
     * @param callback  callback
     */
    public void reloadIcon(IconCache iconCache, Runnable callback) {
        // Skips item types 7 and 1, missing caches, downloads and restricted packages. The bitmap
        // is built on the thread pool and applied on the main executor, after which the callback
        // runs.
        final ShortcutInfo info = getInfo();
        if (info == null ||
                info.getItemType() == 7 ||
                info.getItemType() == 1) {
            return;
        }
        if (iconCache == null || isDownload() ||
                (info.getComponent() != null &&
                        RestrictedAppUtilities.checkIsRestricted(info.getComponent().getPackageName()))) {
            return;
        }
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            Bitmap newIcon = IconBitmapUtils.getShortcutBitmap(info, iconCache);
            // With no new bitmap the item stays untouched and the callback never runs.
            if (newIcon == null) return;
            info.setIcon(newIcon);
            info.setAdaptiveIcon(null);
            Executors.MAIN_EXECUTOR.execute(() -> {
                applyFromShortcutInfo(info);
                if (callback != null) {
                    callback.run();
                }
            });
        }, "BubbleTextView.reloadIcon"));
    }

    /**
     * Prepare to start removing the icon.
     */
    public void startRemoveAnimation() {
        // Snapshots the icon into mIconBitmap once, so later frames can scale it without the
        // compound drawable.
        mIsDoRemoveAnimation = true;
        if (mIcon != null) {
            mIconBitmap = GraphicUtil.drawableToBitmap(mIcon);
        }
    }

    /**
     * Tell icon to scale down.
     *
     * @param progress scale progress
     */
    public void setRemoveAnimationProgress(float progress) {
        // Redraws only while removal is active; otherwise the value is just stored for later.
        mRemoveAnimationProgress = progress;
        if (mIsDoRemoveAnimation) {
            postInvalidate();
        }
    }

    /**
     * Draws the icon at the given scale ratio (<1.0f).
     */
    public void doBubbleRemoveAnimation(Canvas canvas) {
        // Example: width 200, icon 144, progress 0.5 draws a 72 px square at x 64 and y paddingTop
        // + 36, with alpha 127. With no snapshot the removal mode is turned off and later frames
        // draw normally.
        if (mIconBitmap == null || canvas == null) {
            Logger.err(TAG, "Pre-condition fail, not do remove animation");
            mIsDoRemoveAnimation = false;
            return;
        }
        canvas.save();
        int scrollX = getScrollX()
                + (getWidth() - (int) (mRemoveAnimationProgress * mIconSize)) / 2;
        int scrollY = getScrollY() + getPaddingTop() +
                (int) ((1 - mRemoveAnimationProgress) * mIconSize) / 2;
        canvas.translate(scrollX, scrollY);
        Paint paint = new Paint();
        paint.setAlpha((int) (mRemoveAnimationProgress * 255));
        RectF dest = new RectF(0, 0, mIconSize * mRemoveAnimationProgress,
                mIconSize * mRemoveAnimationProgress);
        canvas.drawBitmap(mIconBitmap, null, dest, paint);
        canvas.restore();
    }

    /**
     * setVisibleWithBadgeAnimation
     */
    public void setVisibleWithBadgeAnimation() {
        // Shows the view, then plays the unread and bottom-mark animation.
        setVisibility(VISIBLE);
        Logger.info(TAG, String.format(Locale.ENGLISH, "setVisibleWithBadgeAnimation=%s", this));
        showBadgeAndBottomWithAnim(false);
    }

    /**
     * True only under CellLayout params flagged as a recent addition.
     */
    public boolean isDockRecent() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof CellLayout.LayoutParams) {
            return ((CellLayout.LayoutParams) lp).isRecentAdd;
        }
        return false;
    }

    /**
     * change bubbletextview icon background
     *
     * @param gainFocus             gainFocus
     * @param direction             direction
     * @param previouslyFocusedRect previouslyFocusedRect
     */
    @Override
    protected void onFocusChanged(boolean gainFocus,
            int direction, Rect previouslyFocusedRect) {
        // Outside the productivity dock this is the plain platform behaviour. In portrait menu
        // dock mode with the apps view open and keyboard navigation, gaining focus moves the
        // highlight here and losing it clears the background.
        if (!Settings.isProductivityDockEnable()) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
            return;
        }

        boolean isPortraitMenuDock = (Settings.getLauncherType() == 4);
        DrawerLauncher drawerLauncher = (mLauncher instanceof DrawerLauncher)
                ? (DrawerLauncher) mLauncher : null;
        boolean isNeedEnableDrawerDockView = isPortraitMenuDock
                && drawerLauncher != null
                && drawerLauncher.isAppsViewVisible()
                && ProductivityDeskFocusHelper.isKeyboardEvent();
        if (isNeedEnableDrawerDockView) {
            if (gainFocus) {
                AllAppsListFocusHelper.dismissAllAppsBackground();
                AllAppsListFocusHelper.syncFocusView(this);
                LauncherGenericMotionListener.getInstance().dismissHover();
                ProdutivityFocusSwitchUtilities.setIconBackground(this);
            } else {
                setBackground(null);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * get app name for read talkback
     *
     * @return appName
     */
    public String getAppName() {
        // Prefers the contact description. Otherwise it uses the title with clone wording,
        // prefixed by the download app name when one exists; missing title info gives an empty
        // string.
        ShortcutInfo shortcutInfo = getInfo();
        if (shortcutInfo == null || shortcutInfo.getTitle() == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "getAppName shortcutInfo=%s", shortcutInfo));
            return "";
        }
        String appName = TalkBackHelper.getContactsDescription(shortcutInfo, getContext());
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        appName = TalkBackHelper.addCloneDescription(shortcutInfo, shortcutInfo.getTitle().toString(),
                getContext());
        DownloadCutInfo downloadInfo = getDownloadInfo();
        if (downloadInfo != null) {
            String downloadName = downloadInfo.getDownloadAppName();
            if (!TextUtils.isEmpty(downloadName)) {
                appName = downloadName + appName;
            }
        }
        return appName;
    }

    /**
     * setDescriptionForBubbleText
     *
     * @param shortcutInfo info
     */
    public void setDescriptionForBubbleText(final ShortcutInfo shortcutInfo) {
        // Falls back to the raw title when the helper returns nothing. Off the main thread, the
        // description is posted to this view.
        if (shortcutInfo == null || shortcutInfo.getTitle() == null) {
            return;
        }
        String title = TalkBackHelper.getBubbleTextViewTitle(shortcutInfo, mLauncher, this);
        if (TextUtils.isEmpty(title)) {
            title = shortcutInfo.getTitle().toString();
        }
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            setContentDescription(title);
        } else {
            final String description = title;
            post(() -> setContentDescription(description));
        }
    }

    /**
     * set description for BubbleTextView on hover.
     *
     * @param motionEvent event
     * @return result
     */
    @Override
    public boolean onHoverEvent(MotionEvent motionEvent) {
        // The description is refreshed on every hover event, so screen readers announce current
        // text.
        setDescriptionForBubbleText(getInfo());
        return super.onHoverEvent(motionEvent);
    }

    /**
     * Stops the glow, then grows the eclipse's circle radius ratio from 0.7 to 1.4 over 300 ms,
     * redrawing each frame.
     */
    private void startDownloadCompleteAnim(final HwScaledRoundEclipseClipDrawable eclipseDrawable) {
        if (eclipseDrawable == null) {
            Logger.err(TAG, "startDownloadCompleteAnim drawable is null");
            return;
        }
        if (mGlowAnimatorHelper != null) {
            mGlowAnimatorHelper.stopAnimator();
        }
        final float eclipseMinRadius = 0.7f;
        final float eclipseMaxRadius = 1.4f;
        mIsDownloadCompleteAnimating = true;
        ValueAnimator eclipseAnim =
                LauncherAnimUtils.ofFloat(new float[]{eclipseMinRadius, eclipseMaxRadius});
        eclipseAnim.setDuration(300L);
        eclipseAnim.addUpdateListener(animation -> {
            eclipseDrawable.setCircleRadiusRatio((float) animation.getAnimatedValue());
            invalidate();
        });
        eclipseAnim.start();
    }

    /**
     * get the icon bitmap of bubble text
     **/
    @Override
    public Optional<Bitmap> getViewBitmap() {
        // Clears the press tint first, so the returned bitmap doesn't carry it.
        cancelColorFilter();
        return IconBitmapUtils.getBubbleTextViewBitmap(this, mIconSize);
    }

    /**
     * get view drawing area
     *
     * @param rect   the rect area of icon in window
     * @param width  mIconSize width
     * @param height mIconSize height
     * @return the area of folder text view
     */
    @Override
    public Rect getViewArea(Rect rect, int width, int height) {
        // Centres an icon-sized area in rect below the top padding, using the card folder cell
        // size inside card folders. Example: rect width 200 with a 144 px icon gives a 28 px
        // margin.
        if (rect == null) {
            Logger.warn(TAG, "getViewArea rect is null");
            return new Rect();
        }
        int iconMarginLeft = 0;
        // in card folder
        if (CardFolderUtils.isInCardFolder(this)) {
            CardFolderCalculator calculator =
                    CardFolderUtils.getCardFolderCalculatorByTextView(this);
            if (calculator == null) {
                iconMarginLeft = 0;
            } else {
                iconMarginLeft = (rect.width() - calculator.getCardFolderCellIconSize()) / 2;
            }
        } else {
            iconMarginLeft =
                (rect.width() - (int) CellNumCalculator.getInstance(getContext()).getIconSize(true)) / 2;
        }

        int left = rect.left + iconMarginLeft;
        int top = rect.top + getPaddingTop();
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * release resources
     *
     * @param unBindItemInfo  unBindItemInfo
     */
    public void releaseResources(boolean unBindItemInfo) {
        // Frees the removal snapshot and drops all drawables and the glow. The item's bitmaps are
        // cleared only when unbinding.
        if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
            mIconBitmap.recycle();
            mIconBitmap = null;
        }

        mIcon = null;
        mBackground = null;
        mSelectedLabel = null;
        mUnSelectedLabel = null;
        mEclipseDrawable = null;

        if (info != null && unBindItemInfo) {
            info.clearBitmapDrawable();
        }

        if (mGlowAnimatorHelper != null) {
            mGlowAnimatorHelper.releaseResource();
            mGlowAnimatorHelper = null;
        }
    }

    /**
     * onInitializeAccessibilityNodeInfo
     *
     * @param nodeInfo nodeInfo
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo nodeInfo) {
        // The checked state set through setCheckBoxStatus is passed to the node setup.
        super.onInitializeAccessibilityNodeInfo(nodeInfo);
        TalkBackHelper.initBubbleTextViewAccessibilityNodeInfo(mLauncher, nodeInfo, this,
                mChecked);
    }

    /**
     * sendAccessibilityEventUnchecked
     *
     * @param event event
     */
    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        // With the screen reader on, focus changes update the drag layer's or helper's focused
        // view and the hotseat focus flag before the event is sent.
        if (mDragLayer != null && TalkBackUtils.isTalkbackEnabled()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
                mDragLayer.setAccessibilityFocusedView(null);
            }
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                TalkBackHelper.setAccessibilityFocusedView(this);
            }
            updateFoucsHotseat(event);
        }
        super.sendAccessibilityEventUnchecked(event);
    }

    /**
     * Hotseat focus is tracked by whether the grandparent is a HotseatCellLayout; any other
     * placement clears the flag.
     */
    private void updateFoucsHotseat(AccessibilityEvent event) {
        ViewParent parentView = getParent();
        if (parentView == null) {
            return;
        }
        if (parentView.getParent() instanceof HotseatCellLayout) {
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
                TalkBackHelper.setFoucsHotseat(false);
            } else if (event
                    .getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                TalkBackHelper.setFoucsHotseat(true);
                setDescriptionForBubbleText(getInfo());
            }
        } else {
            TalkBackHelper.setFoucsHotseat(false);
        }
    }

    /**
     * The check interface may supply a pointer icon; otherwise the platform default is used.
     */
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        PointerIcon pointerIcon = mCheckAnimationInterface.onResolvePointerIcon(event,
                pointerIndex, this);
        if (pointerIcon != null) {
            return pointerIcon;
        }
        return super.onResolvePointerIcon(event, pointerIndex);
    }

    /**
     * setVisibility
     *
     * @param visibility visibility
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * reloadMark
     */
    public void reloadMark() {
        // Skipped when the interface says no reload is needed and for item type 7. Badge bitmaps
        // are reloaded, then the mark container is recomposed.
        if (!mCheckAnimationInterface.isNeedReloadMark()) {
            return;
        }
        if (info != null && info.mItemType == 7) {
            return;
        }

        BadgeUtils.reloadBadgeBitmap(mLauncher, true, getInfo());
        if (info != null) {
            MarkBitmapUtils.compoundMarkContainerBitmap(info);
        }
    }

    /**
     * moves the new app indicator one step
     *
     * @param stepX stepX
     * @param stepY stepY
     */
    private void stepNewInstallAppAnimation(int stepX, int stepY) {
        // Moves the indicator one step left and down.
        mAnimateTranslateX -= stepX;
        mAnimateTranslateY += stepY;
    }

    @Override
    public boolean canPopupShortcut()  {
        return true;
    }

    @Override
    public boolean isNeedShowForIcon() {
        return true;
    }

    /**
     * Single-argument form of the swipe callback; it never consumes.
     */
    @Override
    public boolean onDrag(float displacement) {
        return false;
    }

    /**
     * These injection setters ignore null and keep the current helper.
     */
    public void setAbilityFormRemindHelper(AbilityFormRemindHelper abilityFormRemindHelper) {
        if (abilityFormRemindHelper == null) {
            return;
        }
        mAbilityFormRemindHelper = abilityFormRemindHelper;
    }

    public void setBadgeHelper(IconViewBadgeHelper iconViewBadgeHelper) {
        if (iconViewBadgeHelper == null) {
            return;
        }
        mBadgeHelper = iconViewBadgeHelper;
    }

    public void setCheckAnimationInterface(CheckAnimationInterface animationInterface) {
        if (animationInterface == null) {
            return;
        }
        mCheckAnimationInterface = animationInterface;
    }

    public void setLongPressHelper(CheckLongPressHelper checkLongPressHelper) {
        if (checkLongPressHelper == null) {
            return;
        }
        mLongPressHelper = checkLongPressHelper;
    }

    public AbilityFormSwipeDetector getDetector() {
        return mDetector;
    }

    public void setDetector(AbilityFormSwipeDetector detector) {
        mDetector = detector;
    }

    /**
     * A non-null label is marked as drawn and the unselected label is dropped, whereas
     * setSelectedLabelDrawable below changes only the drawable.
     */
    public void setSelectedLabel(Drawable selectedLabel) {
        this.mSelectedLabel = selectedLabel;
        mHasDrawSelectedLabel = selectedLabel != null;
        mUnSelectedLabel = null;
    }

    public void setSelectedLabelDrawable(Drawable selectedLabel) {
        this.mSelectedLabel = selectedLabel;
    }

    public boolean isSelectedLabelNeedHide() {
        return mIsSelectedLabelNeedHide;
    }

    public void setNeedHideSelectedLabel(boolean isNeedHideSelectedLabel) {
        mIsSelectedLabelNeedHide = isNeedHideSelectedLabel;
    }

    /**
     * Switching to the unselected label clears the selected label and its drawn flag.
     */
    public void setUnSelectedLabel(Drawable unSelecdtedLabel) {
        this.mUnSelectedLabel = unSelecdtedLabel;
        mSelectedLabel = null;
        mHasDrawSelectedLabel = false;
    }

    public void setHasDrawSelectedLabel(boolean hasDrawSelectedLabel) {
        this.mHasDrawSelectedLabel = hasDrawSelectedLabel;
    }

    public void setNeedHideBadge(boolean isNeedHideBadge) {
        this.mIsBadgeNeedHide = isNeedHideBadge;
    }

    public boolean isBadgeNeedHide() {
        return mIsBadgeNeedHide;
    }

    public IconViewBadgeHelper getBadgeHelper() {
        return mBadgeHelper;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public Drawable getEclipseDrawable() {
        return mEclipseDrawable;
    }

    /**
     * isAlreadyDraw
     *
     * @return mIsAlreadyDraw
     */
    public boolean isAlreadyDraw() {
        return mIsAlreadyDraw;
    }

    public int getIconSize() {
        return mIconSize;
    }

    public boolean isSplitScreen() {
        return mIsSplitScreen;
    }

    /**
     * isSuggestionApp
     *
     * @return mIsSuggestionApp
     */
    public boolean isSuggestionApp() {
        return mIsSuggestionApp;
    }

    public void setIsSuggestionApp(boolean isSuggestionApp) {
        mIsSuggestionApp = isSuggestionApp;
    }

    public boolean getMobileEnable() {
        return mIsMobileEnable;
    }

    public void setMobileEnable(boolean isMobileEnable) {
        mIsMobileEnable = isMobileEnable;
    }

    /**
     * Only stores the size, unlike requestIconSizeChange, which also rebuilds the icon and marks.
     */
    public void setIconSize(int iconSize) {
        this.mIconSize = iconSize;
    }

    /**
     * Replaces the field getInfo reads first, without touching the tag.
     */
    public void setInfo(ShortcutInfo info) {
        this.info = info;
    }

    public void setNeedScaleAnim(boolean needScaleAnim) {
        mIsNeedScaleAnim = needScaleAnim;
    }

    public void setIsInDialog(boolean isInDialog) {
        mIsInDialog = isInDialog;
    }

    public void setCheckBoxStatus(boolean checked) {
        mChecked = checked;
    }

    public void setShowState(boolean show) {
        this.mIsShow = show;
    }
}
