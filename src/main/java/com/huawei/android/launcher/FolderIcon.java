/*
 * Draws a folder's launcher icon: a background image with the folder's items shrunk into a grid on
 * top, plus a badge or unread count and an optional selection label. FolderInfo holds the
 * shortcuts and calls back into this view through FolderInfoListener when items, titles or counts
 * change. The bound Folder supplies the item views; each item's top compound drawable is drawn
 * scaled into a preview slot placed by computeAllPreviewItemDrawingParams. The view also runs the
 * drop-into-folder, folder-creation, folder-destroy and preview page-snap animations, and gives
 * touch feedback. The static preview size is cached for all instances until reset clears it, and
 * fromXml fixes the setup order: initFolder, addListeners, initBadges, initLayoutVars.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LauncherAnimatorListenerAdapter;
import com.huawei.android.launcher.animutils.SpringAnimationHelper;
import com.huawei.android.launcher.badge.BadgeIconInfo;
import com.huawei.android.launcher.badge.BadgeRenderer;
import com.huawei.android.launcher.badge.FolderBadgeInfo;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.cardfolder.CardFolderWorkspace;
import com.huawei.android.launcher.cardfolder.FolderResCache;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimUtils;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimation;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolder;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.folder.FolderAnimationHelper;
import com.huawei.android.launcher.folder.FolderInfoListener;
import com.huawei.android.launcher.folder.FolderPreviewItemParams;
import com.huawei.android.launcher.folder.FolderRingAnimator;
import com.huawei.android.launcher.graphics.IconPalette;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.hifolder.HiFolderTools;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.report.CardFolderReporter;
import com.huawei.android.launcher.utils.CellLayoutUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.utils.ui.UiUtil;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * the folder icon view
 */
public class FolderIcon extends LinearLayout implements FolderInfoListener, Popupable, BlurBackground {
    /**
     * Provide folder unread bubble scale animation.
     */
    public static final Property<FolderIcon, Float> UNREAD_SCALE_PROPERTY = new Property<FolderIcon, Float>(
        float.class, "unReadScale") {
        // Reads the unread-bubble scale for ObjectAnimator; drawCustomizeIcon clamps any negative
        // value to 0 before drawing.
        @Override
        public Float get(FolderIcon folderIcon) {
            return folderIcon.mUnreadScale;
        }

        @Override
        public void set(FolderIcon folderIcon, Float value) {
            // Each animation frame stores the new scale and invalidates, so the unread bubble is
            // redrawn at that scale on the next draw pass.
            folderIcon.mUnreadScale = value;
            folderIcon.invalidate();
        }
    };

    /**
     * Preview size shared by every FolderIcon; 0 means not computed yet.
     * calculatePreviewSizeNotEdge returns it unchanged while it is non-zero, so only reset or the
     * int setter makes it change.
     */
    private static int sPreviewSizeNotEdge;
    /**
     * Marked dirty when instance state is saved and when listeners are re-registered; other code
     * reads it through isStaticValuesDirty and clears it through the setter.
     */
    private static boolean sIsStaticValuesDirty = true;
    /**
     * Static although each instance sets it in init, so the resources of the most recently built
     * icon decide RTL mirroring of preview columns for all icons.
     */
    private static boolean mIsSupportedRtl = false;
    /**
     * Icon size handed to the preview background; it is only refreshed when
     * calculatePreviewSizeNotEdge actually recomputes, that is, when the cached size was 0.
     */
    private static int sPreviewSizeNotScaled;

    /**
     * Image view behind the preview items; initFolder supplies a hidden stand-alone view when the
     * layout lacks one, so later calls can use it directly.
     */
    protected BubbleImageView mPreviewBackground;

    /**
     * Reused for each preview item in the draw loops instead of allocating per item;
     * getFolderPreviewItemParam exposes whatever was computed last.
     */
    protected FolderPreviewItemParams mParams = new FolderPreviewItemParams(0.0f, 0.0f, 0.0f);
    /**
     * Bounds in pixels each preview drawable is given before it is scaled; every item's scale is
     * mPreViewItemWidth divided by this value.
     */
    protected int mIntrinsicIconSize;
    /**
     * Offsets of the preview grid inside this view, set in computePreviewDrawingParams: X centers
     * the preview in the measured width, Y is the top padding.
     */
    protected int mPreviewOffsetX;
    protected int mPreviewOffsetY;
    public FolderInfo mInfo;
    protected FolderRingAnimator mFolderRingAnimator = null;
    public BubbleTextView mFolderName;
    /**
     * Width and height in pixels of one preview slot, recomputed on every call of
     * computeAllPreviewItemDrawingParams.
     */
    protected int mPreViewItemWidth = 0;
    /**
     * While true drawBadge draws neither the badge nor the unread number.
     */
    protected boolean mHideMark = false;
    protected Folder mFolder;
    /**
     * Folder page whose items the preview draws; 0 is the first page, and the snap animation moves
     * it.
     */
    protected int mPreviewShowPage = 0;
    /**
     * True from the start to the end of animateFirstItem; while set, only mAnimParams is drawn
     * instead of the full grid.
     */
    protected boolean mAnimating = false;
    protected FolderBadgeInfo mBadgeInfo = new FolderBadgeInfo();
    protected float mUnreadScale = 1.0f;
    /**
     * -1 means no count has been read yet; getFolderUnReadNumBitmap treats any negative value as a
     * reason to read the count even during card folder animations.
     */
    protected int mTotalUnreadCount = -1;
    /**
     * Bitmap of the unread number; drawCustomizeIcon rebuilds it when it is null or the folder's
     * count differs from mTotalUnreadCount.
     */
    protected Bitmap mUnreadNumBitmapCache;

    /**
     * These prefixed fields are per instance despite their names. sNumItemsInPreview caps the
     * slots drawn, sPerPageMaxNum is items per folder page, sFolderIconAllPreview is the column
     * count per preview row.
     */
    protected int sNumItemsInPreview;
    protected int sIconGapInPreview;
    /**
     * Rows per folder page; initLayoutVars reads it from the device resource and
     * computeAllPreviewItemDrawingParams overwrites it with the rows implied by sPerPageMaxNum and
     * the column count.
     */
    private int sMaxCountYInFolder;
    protected int sPerPageMaxNum;
    protected int sFolderIconAllPreview;
    protected int sPreviewEdgeMargin;
    /**
     * Extra page drawn after the first page while the snap animation runs, so both pages slide
     * together.
     */
    private int mPreviewDrawPage = 0;
    /**
     * Scratch objects reused by drawBadgeIfNecessary on every draw to avoid allocation.
     */
    private final Point mTempSpaceForBadgeOffset = new Point();
    private final Rect mTempBounds = new Rect();
    /**
     * Set when an unread-scale animation starts and cleared when it completes; updateUnReadScale
     * ignores calls while it is set.
     */
    private boolean mIsDoingBadgeAni = false;
    /**
     * True while a new folder's creation animation runs; the background is hidden and onDrop
     * reserves one vacancy for the first item still to be added.
     */
    private boolean mIsFolderCreating = false;
    /**
     * Measured width last used for the preview offset; -1 forces computePreviewDrawingParams to
     * recompute on its first call.
     */
    private int mTotalWidth = -1;
    /**
     * Drawing parameters of the single item moved by animateFirstItem; its drawable is cleared
     * when that animation ends.
     */
    private final FolderPreviewItemParams mAnimParams = new FolderPreviewItemParams(0.0f, 0.0f, 0.0f);

    /**
     * Set for the span of a drop animation; previewSnapPage will not snap back to the first page
     * while it is true.
     */
    private boolean mIsDropToFolder = false;
    private CheckLongPressHelper mLongPressHelper;
    /**
     * Touch slop read in onAttachedToWindow; ACTION_MOVE cancels the long press once the finger
     * leaves the view's area widened by this slop.
     */
    private int mSlop;
    /**
     * Snap animator, its current progress from 0 to 1, and the running flag that switches drawing
     * to drawPageSnapAnim.
     */
    private ValueAnimator mSnapPageAnim;
    private float mSnapAnimValue = 0.0f;
    private boolean mIsSnapAnim = false;
    /**
     * While true dispatchDrawPreviewItem draws no items or badges.
     */
    private boolean mReturnHomeAnimDoing = false;
    /**
     * Tint applied to the background while pressed; SRC_ATOP colors only the non-transparent
     * pixels of the image.
     */
    private PorterDuffColorFilter mPorterDuffColorFilter;
    /**
     * Labels for drawSelectedLabel; the selected label wins when both are set.
     */
    private Drawable mSelectedLabel;
    private Drawable mUnSelectedLabel;
    private HiFolder mHiFolder;
    /**
     * Cached center color of the background drawable; 0 means not cached.
     */
    private int mBackgroundColorCache = 0;
    /**
     * Set by releaseBlurBackground and consumed on the next dispatchDraw, which reloads the
     * background and re-registers listeners once.
     */
    private boolean mIsNeedUpdateBackground = false;
    private FolderCellLayout mCurrentEditContent;
    /**
     * Kept so cancelClickDownAnim can stop the press-scale animation before restoring scale 1.
     */
    private Animator mClickAnimator;
    private BadgeRenderer mBadgeRenderer;
    /**
     * While true dispatchDrawPreviewItem returns before drawing preview items or badges.
     */
    private boolean mIsOpenAnimationDoing = false;
    /**
     * Cached width of the transparent border of the preview bitmap; 0 means not measured yet.
     */
    private int mTransparentSize = 0;

    /**
     * Provide folder badge number scale animation
     */
    private static final Property<FolderIcon, Float> BADGE_SCALE_PROPERTY = new Property<FolderIcon, Float>(
        float.class, "badgeScale") {
        // Supplies the start value when updateBadgeScale animates with only an end value, so a
        // hide animation shrinks from the current scale.
        @Override
        public Float get(FolderIcon folderIcon) {
            return folderIcon.mBadgeScale;
        }

        @Override
        public void set(FolderIcon folderIcon, Float value) {
            // Stores the frame's badge scale and invalidates so drawBadgeIfNecessary redraws the
            // badge at that size.
            folderIcon.mBadgeScale = value;
            folderIcon.invalidate();
        }
    };

    /**
     * Badge size factor: 0 hidden, 1 full, values in between only during animations.
     */
    private float mBadgeScale;

    /**
     * @param context constructor param
     * @param attrs constructor param
     */
    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the LinearLayout constructor so getResources is available for the color
        // filter and RTL check.
        init();
    }

    /**
     * Sets up per-view touch helpers and the pressed tint; folder data is not available yet, so
     * everything tied to FolderInfo waits for initFolder.
     */
    private void init() {
        mLongPressHelper = new CheckLongPressHelper(this);
        int filterColor = getResources().getColor(R.color.icon_color_filter);
        mPorterDuffColorFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);

        final Resources resources = getResources();
        // Written to the static flag, so it affects every FolderIcon, not only this one.
        mIsSupportedRtl = RtlUtil.isRtl(resources);
        // the folderIcon focus will show when it is in data mode in dock.
        if (Settings.isProductivityDockEnable()) {
            setDefaultFocusHighlightEnabled(false);
            this.setBackgroundResource(R.color.icon_focus_bgcolor);
        }
    }

    /**
     * @param layoutResId the layout resource to inflate
     * @param launcher the launcher instance
     * @param group group of icons
     * @param folderInfo folderInfo
     * @return the FolderIcon after inflate
     */
    public static FolderIcon fromXml(int layoutResId, Launcher launcher, ViewGroup group,
        FolderInfo folderInfo) {
        // Inflated with attachToRoot false, so the caller decides where the icon is added.
        FolderIcon icon = (FolderIcon)LayoutInflater.from(launcher).inflate(layoutResId, group, false);
        // initFolder must run first: it stores mInfo, which addListeners and initBadges
        // dereference, and it creates the Folder.
        icon.initFolder(launcher, folderInfo);
        icon.addListeners(false);
        icon.initBadges();
        // Fills the preview layout values that computeAllPreviewItemDrawingParams divides by;
        // drawing before this step would use zero counts.
        icon.initLayoutVars(launcher);
        icon.setOnGenericMotionListener(com.huawei.android.launcher.productivity.LauncherGenericMotionListener.getInstance());
        return icon;
    }

    /**
     * rebinds icon and info. The folder child info is updated asynchronously,
     * updateFoldIconInfo is synchronous
     */
    public void relayoutFolder(boolean isConfigurationChange) {
        // Size updates run now; the child info update is posted to the main executor and runs
        // after the current message, once the new sizes are in place.
        updateFoldIconInfo(isConfigurationChange);
        Executors.MAIN_EXECUTOR.post(this::updateFoldChildInfo);
        // Drops the unread bitmap and background color caches so the next draw rebuilds them at
        // the new size.
        clearUnreadBitmap();
        resetFolderBackgroundColorCache();
        // Passing true unregisters this listener and replaces the ring animator before registering
        // again, so the info holds a single registration.
        addListeners(true);
        initBadges();
        final Launcher launcher = Launcher.getLauncher();
        // Without a launcher the method stops here, after the caches and listeners were refreshed
        // but before the layout values and intrinsic size are updated.
        if (launcher == null) {
            return;
        }
        initLayoutVars(launcher);
        int iconSize = (int)CellNumCalculator.getInstance(launcher).getIconSize(true);
        // In dynamic layout calculateIntrinsicIconSize takes the calculator's size anyway, so the
        // argument only matters otherwise.
        calculateIntrinsicIconSize(iconSize);
    }

    private void updateFoldIconInfo(boolean isConfigurationChange) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Keeps the cached preview size unless reset cleared it earlier; the background then gets
        // the unscaled icon size stored during the last recomputation.
        setPreviewSizeNotEdge(launcher);
        if (mPreviewBackground != null) {
            mPreviewBackground.setIconSize(sPreviewSizeNotScaled);
        }
        // Blur and background drawable are only rebuilt when the configuration or icon size
        // changed, avoiding a reload on every relayout.
        if (isConfigurationChange || IconUtil.isIconSizeChangedAfterConfig()
            || launcher.isSelfConfigurationChanged()) {
            releaseBlurBackground();
            setBackGroundDrawable(launcher);
        }
    }

    /**
     * Runs later on the main thread through relayoutFolder's post; a folder never bound just logs
     * and stops.
     */
    private void updateFoldChildInfo() {
        if (mFolder == null) {
            Logger.info("FolderIcon", "mFolder is null, updateFoldChildInfo failure");
            return;
        }
        if (CloudFolderUtil.isLiveFolder(mInfo) && mHiFolder != null) {
            mHiFolder.setPosition();
        }
        mFolder.updateChildSizeInfo();
    }

    /**
     * With isRepeat true and an existing ring animator, the old registration is removed and the
     * static values marked dirty before a fresh animator and registration are made.
     */
    protected void addListeners(boolean isRepeat) {
        if (isRepeat && mFolderRingAnimator != null) {
            mInfo.removeListener(this);
            mFolderRingAnimator = null;
            FolderIcon.setStaticValuesDirty(true);
        }
        mFolderRingAnimator = new FolderRingAnimator(Launcher.getLauncher(), this);
        mInfo.addListener(this);
    }

    /**
     * Rebuilds the aggregate badge from every shortcut; clearing first keeps repeated calls from
     * counting an item twice.
     */
    protected void initBadges() {
        mBadgeInfo.clearBadgeInfo();
        List<ShortcutInfo> shortcutInfoList = mInfo.getFolderShortcutList();
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Without a launcher the loop never runs and the cleared badge info stays as is, with no
        // redraw requested.
        for (ShortcutInfo info : shortcutInfoList) {
            mBadgeInfo.addBadgeInfo(launcher.getPopupDataProvider().getBadgeInfoForItem(info));
        }
        // mBadgeInfo and the argument are the same object here, so setBadgeInfo sees no visibility
        // change and sets the badge scale to 1 or 0 without animating.
        setBadgeInfo(mBadgeInfo);
    }

    /**
     * the method is used to init background, text, icon-con
     *
     * @param launcher the launcher instance
     * @param folderInfo folderInfo
     */
    public void initFolder(Launcher launcher, FolderInfo folderInfo) {
        // Both arguments are required; with either null the icon stays unbound and mInfo keeps its
        // earlier value.
        if (launcher == null || folderInfo == null) {
            Logger.warn("FolderIcon", "initFolder param is null");
            return;
        }
        mFolderName = (BubbleTextView)findViewById(R.id.folder_icon_name);
        if (mFolderName != null) {
            mFolderName.setText(folderInfo.mTitle);
            mFolderName.setNeedScaleAnim(false);
            // The text view is unified, sized through the calculator, and its padding zeroed, so
            // the label sits directly under the preview.
            IconUtil.unifyTextViewProp(mFolderName, 1);
            final MarginLayoutParams lp = (MarginLayoutParams)mFolderName.getLayoutParams();
            // Re-applying the same layout params object requests a new layout of the name view.
            mFolderName.setLayoutParams(lp);
            CellNumCalculator.getInstance(launcher).setFolderIconSize(this);
            mFolderName.setPadding(0, 0, 0, 0);
        }
        mPreviewBackground = (BubbleImageView)findViewById(R.id.preview_background);
        if (mPreviewBackground == null) {
            mPreviewBackground = new BubbleImageView(launcher);
            mPreviewBackground.setVisibility(View.GONE);
        } else {
            final MarginLayoutParams lp = (MarginLayoutParams)mPreviewBackground.getLayoutParams();
            mPreviewBackground.setLayoutParams(lp);
        }
        // Must run before the background's icon size is set at the end, since it may refresh
        // sPreviewSizeNotScaled.
        setPreviewSizeNotEdge(launcher);
        // The tag holds the FolderInfo; setColorFilter and click handling read it back from the
        // view.
        setTag(folderInfo);
        setOnClickListener(launcher);
        mInfo = folderInfo;
        mPreviewBackground.setShortCutInfo(mInfo.getFolderShortcutList());
        // Removes every listener of the info, including any left by an earlier icon bound to it,
        // before addListeners registers this one.
        clearListenersOfFolderInfo();
        // Back reference used by setColorFilter to find the icon whose background gets the pressed
        // tint.
        folderInfo.setFolderIcon(this);
        mBadgeRenderer = CellNumCalculator.getInstance(launcher).getBadgeRenderer();
        // Formats the spoken description with the root locale, using the title as the format
        // argument.
        setContentDescription(String.format(Locale.ROOT, launcher.getString(R.string.folder_name_format), folderInfo.mTitle));
        setBackGroundDrawable(launcher);
        // Passing null makes bindFolderInfo create and bind a new Folder for this info.
        bindFolderInfo(null);
        mPreviewBackground.setIconSize(sPreviewSizeNotScaled);
    }

    /**
     * the method is used for avoid adding duplicated FolderInfoListener to one folderInfo.
     */
    protected void clearListenersOfFolderInfo() {
        // Clears all listeners, not just this view, so it must run before this icon registers
        // itself.
        mInfo.clearListeners();
    }

    /**
     * binds the folder, creating it from xml when the given folder is null
     */
    public void bindFolderInfo(Folder folder) {
        // A non-null folder is used as given without binding; a null one is replaced by a newly
        // created folder bound to mInfo with its buttons hidden.
        Launcher launcher = Launcher.getLauncher();
        if (folder == null) {
            folder = createFolder();
            if (folder != null) {
                if (launcher != null) {
                    folder.setDragController(launcher.getDragController());
                }
                folder.setFolderIcon(this);
                folder.bind(mInfo);
                folder.setButtonVisibility(false);
            }
        }
        mFolder = folder;
        // The HiFolder view is inflated without a parent and positioned here; when the check fails
        // an existing mHiFolder is kept.
        if (CloudFolderUtil.needCreateHiFolder(mInfo, this)) {
            View hiFolderView = LayoutInflater.from(launcher).inflate(R.layout.hifolder_layout, null, false);
            if (hiFolderView instanceof HiFolder) {
                HiFolder hiFolder = (HiFolder)hiFolderView;
                hiFolder.bindInfo(mInfo);
                hiFolder.setPosition();
                mHiFolder = hiFolder;
            }
        }
    }

    /**
     * Live folders pick their layout by app id; if the inflated view has an unexpected type, the
     * method falls back to the folder type stored in the info.
     */
    private Folder createFolder() {
        Launcher launcher = Launcher.getLauncher();
        if (CloudFolderUtil.isLiveFolder(mInfo)) {
            if (CloudFolderUtil.isContinuityFolder(mInfo.getAppId())) {
                View continuityFolderView = LayoutInflater.from(launcher).inflate(R.layout.continuity_folder, null);
                if (continuityFolderView instanceof ContinuityFolder) {
                    return (ContinuityFolder)continuityFolderView;
                }
            } else {
                View view = LayoutInflater.from(launcher).inflate(R.layout.live_folder, null);
                if (view instanceof Folder) {
                    return (Folder)view;
                }
            }
        }
        return Folder.fromXmlByType(launcher, mInfo.mItemType);
    }

    /**
     * sets the folder background drawable, cleared when realtime blur is used.
     *
     * @param launcher the instance of launcher
     */
    public void setBackGroundDrawable(Launcher launcher) {
        // With realtime blur the image is cleared and nothing else is set; otherwise a missing
        // cached background leaves the current image unchanged.
        if (launcher == null) {
            Logger.warn("FolderIcon", "setBackGroundDrawable param is null");
            return;
        }
        if (WallpaperUtil.isUseRealtimeBlur()) {
            mPreviewBackground.setImageDrawable(null);
            return;
        }
        Optional<Drawable> drawableOptional = getBackgroundDrawable(launcher);
        drawableOptional.ifPresent(drawable -> mPreviewBackground.setImageDrawable(drawable));
    }

    /**
     * get background drawable of FolderIcon, a deep copy for safe use
     *
     * @param launcher the instance of launcher
     * @return a optional drawable
     */
    public static Optional<Drawable> getBackgroundDrawable(Launcher launcher) {
        // Wraps the cached background's bitmap in a new BitmapDrawable, so callers do not share
        // drawable state such as bounds or filters with the cache; a cached drawable that is not a
        // BitmapDrawable yields empty.
        if (WallpaperUtil.isUseRealtimeBlur()) {
            return Optional.empty();
        }
        Drawable drawable = FolderResCache.getFoldIconBackgroundDrawable().orElse(null);
        BitmapDrawable bitmapDrawable = null;
        // deep copy the drawable for safe use
        if (drawable instanceof BitmapDrawable) {
            Bitmap sourceBitmap = ((BitmapDrawable)drawable).getBitmap();
            bitmapDrawable = new BitmapDrawable(launcher.getResources(), Bitmap.createBitmap(sourceBitmap));
        }
        if (bitmapDrawable == null) {
            Logger.warn("FolderIcon", "getBackgroundDrawable null.");
        }
        return Optional.ofNullable(bitmapDrawable);
    }

    /**
     * initializes the preview layout values from the device resources
     *
     * @param launcher the instance of launcher
     */
    protected void initLayoutVars(Launcher launcher) {
        // Reads gap and per-page counts from resources; these must be set before any preview
        // geometry is computed.
        if (launcher == null) {
            Logger.warn("FolderIcon", "initLayoutVars param is null");
            return;
        }
        // Fills margin, preview count and column count first; the column count is a divisor in
        // every layout formula.
        initFolderIconSelfLayout(launcher);
        Resources resources = launcher.getResources();
        sIconGapInPreview = resources.getDimensionPixelSize(R.dimen.folder_preview_icon_gap);
        sMaxCountYInFolder = launcher.getDeviceProfile().getDeviceResource().getFolderCellMaxY();
        sPerPageMaxNum = launcher.getDeviceProfile().getDeviceResource().getFolderPerPageMaxNum();
    }

    /**
     * get sPreviewEdgeMargin sNumItemsInPreview sFolderIconAllPreview
     *
     * @param launcher the instance of launcher
     */
    protected void initFolderIconSelfLayout(Launcher launcher) {
        // The device profile defines how many slots the preview draws and how many columns each
        // row has.
        if (launcher == null) {
            Logger.warn("FolderIcon", "initFolderIconSelfLayout param is null");
            return;
        }
        Resources resources = launcher.getResources();
        sPreviewEdgeMargin = resources.getDimensionPixelSize(R.dimen.folder_preview_edge_margin);
        sNumItemsInPreview = launcher.getDeviceProfile().getDeviceResource().getFolderItemsCountInPreview();
        sFolderIconAllPreview = launcher.getDeviceProfile().getDeviceResource().getFolderPerRowIconCount();
    }

    /**
     * @param launcher the instance of launcher
     * @return the Preview size of folderIcon
     */
    public static int calculatePreviewSizeNotEdge(Launcher launcher) {
        // Returns the cached value without touching sPreviewSizeNotScaled; only a cache of 0
        // recomputes both and the result is not stored here but by setPreviewSizeNotEdge.
        if (sPreviewSizeNotEdge != 0) {
            return sPreviewSizeNotEdge;
        }
        int iconSize = (int)CellNumCalculator.getInstance(launcher).getIconSize(true);
        sPreviewSizeNotScaled = iconSize;
        return FolderUtils.calculateIconSizeNotEdge(launcher, iconSize);
    }

    @SuppressLint("AvoidMax/Min")
    private static void setPreviewSizeNotEdge(Launcher launcher) {
        sPreviewSizeNotEdge = calculatePreviewSizeNotEdge(launcher);
    }

    /**
     * Zeroes the cache so the following setPreviewSizeNotEdge recomputes, and drops the cached
     * background so the next lookup reloads it.
     */
    public static void reset(Launcher launcher) {
        sPreviewSizeNotEdge = 0;
        FolderResCache.clearFoldIconBackground();
        setPreviewSizeNotEdge(launcher);
    }

    /**
     * marks the static values dirty when the instance state is saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Marks the shared values dirty so code reading isStaticValuesDirty knows to refresh them
        // after the state is restored.
        setStaticValuesDirty(true);
        return super.onSaveInstanceState();
    }

    /**
     * @return true unless the launcher type is 5, where only an empty continuity folder returns true
     */
    @Override
    public boolean isNeedShowForIcon() {
        return Settings.getLauncherType() != 5 || isEmptyContinuityFolder();
    }

    private boolean isEmptyContinuityFolder() {
        return mInfo != null && CloudFolderUtil.isContinuityFolderId(mInfo.getAppId()) && mInfo.mContents.isEmpty();
    }

    /**
     * on foldable devices, reloads the unread number bitmaps of the child items
     */
    public void reloadChildBadgeBitmap() {
        // Only foldable devices rebuild the bitmaps; shortcuts with no unread count or with a
        // missing or recycled bitmap are skipped.
        if (!FoldDeviceManager.isFoldable()) {
            return;
        }

        if (mInfo == null) {
            return;
        }
        List<ShortcutInfo> shortcutList = mInfo.getFolderShortcutList();
        if (shortcutList == null || shortcutList.size() == 0) {
            return;
        }
        for (ShortcutInfo shortcutInfo : shortcutList) {
            if (shortcutInfo == null || shortcutInfo.getUnreadCount() == 0 || shortcutInfo.getUnReadNumBitmap() == null
                || shortcutInfo.getUnReadNumBitmap().isRecycled()) {
                continue;
            }
            // The old bitmap is released from the shortcut before a new one for the same count is
            // generated.
            shortcutInfo.setUnReadNumBitmap(null);
            Bitmap unReadNumBitMap = Utilities.getNum(Launcher.getLauncher(), shortcutInfo.getUnreadCount());
            shortcutInfo.setUnReadNumBitmap(unReadNumBitMap);
        }
    }

    /**
     * rewrite for refreshing blur background for FolderIconBlurBackground
     *
     */
    @Override
    public void refreshBlurBackground() {
        // View.invalidate must be called on the UI thread, so other threads use postInvalidate
        // instead.
        if (mPreviewBackground == null) {
            return;
        }
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            mPreviewBackground.invalidate();
        } else {
            mPreviewBackground.postInvalidate();
        }
    }

    /**
     * rewrite for updating blur background for FolderIconBlurBackground
     *
     */
    @Override
    public void releaseBlurBackground() {
        //after updateBackground completed, set mIsNeedUpdateBackground true
        mPreviewBackground.updateBackground();
        // Consumed once by the next dispatchDraw, which reloads the background drawable and
        // re-registers listeners.
        mIsNeedUpdateBackground = true;
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            mPreviewBackground.invalidate();
        } else {
            mPreviewBackground.postInvalidate();
        }
    }

    @Override
    public void setBlurBackgroundChange(float alpha, float obliqueAngle) {
        mPreviewBackground.setBlurBackgroundChange(alpha, obliqueAngle);
    }

    /**
     * Storing the new measured width here means computePreviewDrawingParams sees no width change
     * for it and recomputes only when the intrinsic icon size differs.
     */
    public void changeFolderLayout(int launcherTypeOpenMode) {
        if (mFolder == null) {
            return;
        }
        mFolder.changeLayout(launcherTypeOpenMode);
        int totalWidth = getMeasuredWidth();
        if (mTotalWidth != totalWidth) {
            mTotalWidth = totalWidth;
            Logger.info("FolderIcon", String.format(Locale.ENGLISH,
                "changeFolderLayout refresh totalWidth:%d displayMode:%d", totalWidth, launcherTypeOpenMode));
        }
    }

    /**
     * @return the folder icon preview size
     */
    public static int getPreviewSize() {
        // Full icon size from the calculator; computePreviewDrawingParams centers the preview with
        // it and processCanvasForSnapAnim derives its clip from it.
        Context context = LauncherApplication.getActiveInstance();
        return (int)CellNumCalculator.getInstance(context).getIconSize(true);
    }

    /**
     * Accepts only item types 0, 1, 7, 6 or 14, only when the folder has room, never the folder's
     * own info, and only while the folder is closed or the workspace flag allows it; mFolder must
     * already be bound.
     */
    public boolean willAcceptItem(ItemInfo item) {
        final int type = item.mItemType;
        return (type == 0 || type == 1 || type == 7 || type == 6 || type == 14)
                && !mFolder.isFull() && item != mInfo
                && (!mInfo.isOpened()
                || Launcher.getLauncher().getWorkspace().isNotDeleteFolder());
    }

    /**
     * @param dragInfo the instance of dragInfo
     * @return judge whether object can accept the drag data
     */
    public boolean acceptDrop(Object dragInfo) {
        // Anything that is not an ItemInfo is refused before willAcceptItem is asked.
        if (!(dragInfo instanceof ItemInfo)) {
            return false;
        }
        final ItemInfo item = (ItemInfo)dragInfo;
        return willAcceptItem(item);
    }

    /**
     * adds a shortcut to a card folder; here it only logs
     *
     * @param shortcutInfo added ShortcutInfo
     */
    public void addToCardFolder(ShortcutInfo shortcutInfo) {
        Logger.verbose("addToCardFolder");
    }

    public void addToCardFolderNotRefreshCardFolderWorkspace(ShortcutInfo shortcutInfo) {
        Logger.verbose("addToCardFolderNotRefreshCardFolderWorkspace");
    }

    /**
     * @param dragInfo the instance of dragInfo
     * @return judge whether object can had accept the drap data
     */
    public boolean toAddFullFolder(Object dragInfo) {
        // Mirrors willAcceptItem except the folder must be full, so for an accepted type and the
        // same other conditions exactly one of the two returns true.
        if (!(dragInfo instanceof ItemInfo)) {
            return false;
        }
        ItemInfo item = (ItemInfo)dragInfo;
        final int type = item.mItemType;
        return (type == 0 || type == 1 || type == 7 || type == 6 || type == 14) && mFolder.isFull() && item != mInfo
            && (!mInfo.isOpened()
            || Launcher.getLauncher().getWorkspace().isNotDeleteFolder());
    }

    /**
     * @param shortcutInfo add ShortcutInfo
     */
    public void addItem(ShortcutInfo shortcutInfo) {
        // Adds and refreshes the card folder workspace; the companion below adds without that
        // refresh so batch adds can refresh once at the end.
        addItemImpl(shortcutInfo, true);
    }

    public void addItemNotRefreshCardfolderWorkspace(ShortcutInfo shortcutInfo) {
        addItemImpl(shortcutInfo, false);
    }

    /**
     * The info notifies listeners of the add, then the item is written with the folder's id as
     * container and its own screen and cell; download items also restart the background animation
     * with the new list.
     */
    private void addItemImpl(ShortcutInfo shortcutInfo, boolean isRefreshCardFolderWorkspace) {
        if (isRefreshCardFolderWorkspace) {
            mInfo.add(shortcutInfo);
        } else {
            mInfo.addNotRefreshCardfolderWorkspace(shortcutInfo);
        }
        ModelWriter.addOrUpdateItemInDatabase(Launcher.getLauncher(), shortcutInfo,
                new GridCell(mInfo.mId, shortcutInfo.getScreenId(),
                        shortcutInfo.getCellX(), shortcutInfo.getCellY()));
        if (mPreviewBackground != null && shortcutInfo instanceof DownloadCutInfo) {
            mPreviewBackground.setShortCutInfo(mInfo.getFolderShortcutList());
            mPreviewBackground.startAnimate(0);
        }
    }

    /**
     * @param dropView the instance of dropView
     */
    public void onDragEnter(Object dropView) {
        // Expects an ItemInfo; rejected items leave the ring untouched.
        if (!willAcceptItem((ItemInfo)dropView)) {
            return;
        }
        // The icon is expected to sit inside a CellLayout two levels up, with CellLayout layout
        // params, so the ring can be drawn at its cell and span.
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
        CellLayout parent = (CellLayout) getParent().getParent();
        mFolderRingAnimator.setCellAndSpan(
                new CellAndSpan(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan));
        mFolderRingAnimator.setCellLayout(parent);
        mFolderRingAnimator.animateToAcceptState();
        parent.showContainerAccept(mFolderRingAnimator);
    }

    /**
     * play creat animation
     *
     * @param mInfo              the shortcut added to the folder after the animation
     * @param sourceView         the cell
     * @param mDropView          the dropped shortcut
     * @param mDragView          the mDragView
     * @param from               the from rect
     * @param scaleRelativeToDragLayer scaleRelativeToDragLayer
     * @param postAnimationRunnable   postAnimationRunnable
     * @param doCleanupFolderCreation whether to open the folder dialog after the drop
     * @param fastAnimation fastAnimation
     */
    public void performCreateAnimation(final ShortcutInfo mInfo, final View sourceView,
                                       final ShortcutInfo mDropView, final DragView mDragView, Rect from, float scaleRelativeToDragLayer,
                                       Runnable postAnimationRunnable, boolean doCleanupFolderCreation,
                                       boolean fastAnimation) {
        // Animates the dropped item into the new folder while the existing cell's icon shrinks
        // into the first slot; both items end up in the folder.
        Logger.info("FolderIcon", "FolderIcon performCreateAnimation.");
        if (!(sourceView instanceof TextView)) {
            return;
        }
        TextView v = (TextView) sourceView;
        // Index 1 of getCompoundDrawables is the top drawable, which is the app icon drawn above
        // the label.
        Drawable animateDrawable = v.getCompoundDrawables()[1];
        if (animateDrawable == null) {
            Logger.warn("FolderIcon", "performCreateAnimation animateDrawable is null");
            return;
        }
        // Narrows the source rect to the icon alone. Example: view 200 wide, icon 100, scale 0.5
        // gives coverWidth 25 per side; height 220 with top padding 20 gives coverHeight 100, so
        // top moves down 10 and bottom up 50.
        final int paddingTop = sourceView.getPaddingTop();
        final int coverHeight = sourceView.getMeasuredHeight() - paddingTop
                - animateDrawable.getIntrinsicHeight();
        final Rect largerIconRect = new Rect(from);

        int coverWidth = (int) (((sourceView.getMeasuredWidth()
                - animateDrawable.getIntrinsicWidth()) / 2.0f * scaleRelativeToDragLayer));
        largerIconRect.inset(coverWidth, 0);
        largerIconRect.top += (int) (paddingTop * scaleRelativeToDragLayer);
        largerIconRect.bottom -= (int) (coverHeight * scaleRelativeToDragLayer);

        computePreviewDrawingParams(animateDrawable);
        // Item index 1 places the dropped item in the second slot, leaving slot 0 for the first
        // item animated below.
        onDrop(mDropView, mDragView, largerIconRect, 1, postAnimationRunnable, doCleanupFolderCreation);

        // Pads asked for a fast animation use 200 ms, everything else 300 ms.
        int duration = Utilities.isPad() && fastAnimation ? 200 : 300;
        // The parameter named mInfo shadows the field, so addItem adds the ShortcutInfo argument;
        // clearing the creating flag at the end shows the background again.
        animateFirstItem(animateDrawable, duration, false, () -> {
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null && launcher.getWorkspace() != null) {
                launcher.getWorkspace().setDoFolderAnimation(false);
            }
            addItem(mInfo);
            setIsFolderCreating(false);
        });
    }

    /**
     * @param dropView the instace of dropView
     */
    public void onDragExit(Object dropView) {
        // A null argument always returns the ring to its natural state; a non-null item that would
        // be rejected leaves it.
        if (dropView != null && !willAcceptItem((ItemInfo) dropView)) {
            return;
        }
        mFolderRingAnimator.animateToNaturalState();
    }

    /**
     * @param dragInfo the instance of dragInfo
     * @param dragView the DragView
     * @param finalRect the final Rect
     * @param itemIndex the index of the dropped item in the folder
     * @param postAnimationRunnable the Runnable of PostAnimation
     * @param shouldOpenFolder whether to open the folder dialog after the drop
     */
    private void onDrop(ShortcutInfo dragInfo, DragView dragView, Rect finalRect,
                        int itemIndex, Runnable postAnimationRunnable,
                        boolean shouldOpenFolder) {
        // Delegates with doCleanupFolderCreation false, so the dropped item is added to the folder
        // rather than returned to its old place.
        onDrop(dragInfo, dragView, finalRect, itemIndex, postAnimationRunnable,
            false, shouldOpenFolder);
    }

    /**
     * When the folder is open, the item returns to its old place inside it; otherwise it is placed
     * back on the layout at the folder's own cell, or added anywhere on the desktop if that layout
     * is missing.
     */
    private void backToOrigPositionOnDrop(ShortcutInfo item) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn("FolderIcon", "launcher is null");
            return;
        }
        if (launcher.getFolder(mInfo.mId) != null) {
            mInfo.addToOriginal(item);
            return;
        } else {
            if (launcher.getWorkspace() == null) {
                Logger.warn("FolderIcon", "launcher workspace is null");
                return;
            }
            final CellLayout cellLayout = launcher.getCellLayout(mInfo.getContainer(), mInfo.getScreenId());
            if (cellLayout == null) {
                Logger.info(() -> "FolderIcon add app to desktop, packageName:" + item.mPackageName);
                launcher.getWorkspace().addAppToDesktop(item, true, "backToOrigPositionOnDrop");
                return;
            }
            // A dynamic icon is preferred; a plain shortcut is built only when none is created,
            // and anything not a BubbleTextView is dropped.
            View createShortcut = launcher.tryCreateDynamiIcon(item, false);
            if (createShortcut == null) {
                createShortcut = launcher.createShortcut(R.layout.application, cellLayout, item);
            }
            if (!(createShortcut instanceof BubbleTextView)) {
                return;
            }
            CellNumCalculator.getInstance(launcher).setBubbleTextSize((BubbleTextView) createShortcut);
            launcher.getWorkspace().addInScreen(createShortcut, mInfo.getGridCell());
        }
    }

    /**
     * Appends the component name of every selected object, in selection order, for reporting.
     */
    private void setPkgNames(List<ComponentName> packageNames, MutilSelectedIcons mutilSelectIcons) {
        for (MutilSelectedIcons.SelectedObject selectedObject : mutilSelectIcons.getSelectedObjects()) {
            packageNames.add(selectedObject.getShortcutInfo().componentName);
        }
    }

    /**
     * With a drag view the drop animates, and items are added when the animation ends; without one
     * the item is added at once and postAnimationRunnable runs synchronously.
     */
    private void onDrop(final ShortcutInfo shortcutInfo, final DragView dragView, final Rect finalRect,
                        int itemIndex, final Runnable postAnimationRunnable, final boolean doCleanupFolderCreation,
                        final boolean shouldOpenFolder) {
        final List<ComponentName> packageNames = new ArrayList<>();
        if (dragView != null) {
            final Launcher launcher = Launcher.getLauncher();
            final DragLayer dragLayer = (launcher == null) ? null : launcher.getDragLayer();
            // Without a drag layer nothing is added, postAnimationRunnable does not run and the
            // dock reset below is skipped.
            if (dragLayer == null) {
                return;
            }
            final List<Rect> listOfDropRects = getRectListOfDrop(dragView, dragLayer, finalRect);
            final MutilSelectedIcons mutilSelIcons = launcher.getMutilSelectedIcons();
            setPkgNames(packageNames, mutilSelIcons);
            // A copy is taken because handleAnimStart4Drop clears the original selection list when
            // the animation starts, while the end listener still needs it.
            final List<MutilSelectedIcons.SelectedObject> selectedObjectList =
                    new ArrayList<>(mutilSelIcons.getSelectedObjects());
            final int dragIconsSize = selectedObjectList.size();
            final AnimatorSet animatorSet = new AnimatorSet();
            final int realAddedCount;
            if (dragIconsSize > 0) {
                // During creation with no items yet, one vacancy is kept for the item
                // animateFirstItem adds later. Example: 5 vacant, creating gives 4; dragging 6
                // adds 4 and sends 2 to the floating panel.
                int currentVacant = mFolder.getRestVacant();
                if (mIsFolderCreating && mFolder.getItemCount() == 0) {
                    currentVacant -= 1;
                }
                final boolean isOverLoad = dragIconsSize > currentVacant;
                realAddedCount = DataProcessUtil.getMinValue(dragIconsSize, currentVacant);
                // Drag views are cleared before the selected animations are built from the
                // selection's float views.
                mutilSelIcons.getDragViews().clear();
                createSelectedAnimation(postAnimationRunnable, listOfDropRects, mutilSelIcons, animatorSet, realAddedCount);
                sendAccessibilityEvent4Drop(dragIconsSize, realAddedCount);
                // Icons that do not fit go to the floating panel and animate back to their own
                // icon views, starting from the drag view's rect.
                if (isOverLoad) {
                    mutilSelIcons.addIconsToFloatingPanel(realAddedCount, selectedObjectList.size());
                    final Rect to = listOfDropRects.get(0);
                    setAnimatorForOverLoad(animatorSet, dragLayer, selectedObjectList, to, realAddedCount);
                    mutilSelIcons.showFloatingIconsPanel();
                }
                // Reporting waits for the last child animation added so far, which is the last
                // overflow animator when there is overflow.
                addAnimatorListenerHandleAnimation(animatorSet, shortcutInfo, dragView, this, packageNames);
            } else {
                // A single drag adds no selected items; the dragged item is handled by the end
                // listener below.
                realAddedCount = 0;
                final Animator defaultAnimator = createDefaultAnimator(
                        dragView,
                        itemIndex,
                        dragLayer,
                        postAnimationRunnable,
                        listOfDropRects);
                animatorSet.playTogether(defaultAnimator);
            }
            final FolderIcon folderIcon = this;
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handleAnimStart4Drop(mutilSelIcons);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Added items, the returned item and the snap back to the first preview page
                    // all happen after the visuals finish, so the preview does not jump
                    // mid-animation.
                    DraggableWorkspace workspace = (launcher == null) ? null : launcher.getWorkspace();
                    if (workspace != null) {
                        workspace.setDoFolderAnimation(false);
                    }
                    if (selectedObjectList.size() > 0) {
                        addItems(selectedObjectList, realAddedCount);
                    } else {
                        backToOrigPositionOrAddToFolder(doCleanupFolderCreation, shortcutInfo, null);
                        reportDragToFolderIfNeed(doCleanupFolderCreation, packageNames, shortcutInfo, dragView, folderIcon);
                    }
                    mutilSelIcons.resetStatus();
                    handleLauncherMultiChoiceModeAndFolderDialog(mutilSelIcons, shouldOpenFolder);
                    mutilSelIcons.setAnimating(false);
                    setDropToFolder(false);
                    startShowPageSnapAni();
                }
            });
            animatorSet.start();
        } else {
            // Without a drag view the item is added or returned immediately and the runnable runs
            // before this method returns.
            backToOrigPositionOrAddToFolder(doCleanupFolderCreation, shortcutInfo, postAnimationRunnable);
        }
        // Runs after both paths and schedules the dock rebuild when the current layout is the
        // dock.
        resetDockIfNeed4Drop();
    }

    /**
     * Marks the drop as running, which keeps previewSnapPage from snapping back, and empties the
     * live selection list once animation starts.
     */
    private void handleAnimStart4Drop(MutilSelectedIcons mutilSelIcons) {
        setDropToFolder(true);
        mutilSelIcons.getSelectedObjects().clear();
        mutilSelIcons.setAnimating(true);
    }

    /**
     * Builds one animator per added selected icon from the drag rect inset by the drag view
     * offsets toward the final rect shifted by half their size difference. Example: inset start
     * 100 wide, end 40 wide, so the end rect moves 30 left.
     */
    private void createSelectedAnimation(Runnable postAnimationRunnable, List<Rect> listOfDropRects, MutilSelectedIcons mutilSelIcons, AnimatorSet animatorSet, int realAddedCount) {
        Launcher launcher = Launcher.getLauncher();
        DragLayer dragLayer = (launcher == null) ? null : launcher.getDragLayer();
        if (dragLayer == null || CollectionUtil.isListEmpty(listOfDropRects)
            || mutilSelIcons == null || animatorSet == null) {
            return;
        }
        List<MutilSelectedIcons.SelectedObject> selectedObjectList = new ArrayList<>(mutilSelIcons.getSelectedObjects());
        // Shifts the list's final rect by half the size difference to the drag rect; cloneRect2
        // was copied first, so the shift only affects the list entry.
        int baseX = (listOfDropRects.get(0).width() - listOfDropRects.get(1).width()) / 2;
        int baseY = (listOfDropRects.get(0).height() - listOfDropRects.get(1).height()) / 2;
        Rect cloneRect2 = new Rect(listOfDropRects.get(1));
        listOfDropRects.get(1).offset(-baseX, -baseY);
        Rect cloneRect1 = new Rect(listOfDropRects.get(0));
        cloneRect1.inset(mutilSelIcons.getDragViewOffsetX(), mutilSelIcons.getDragViewOffsetY());
        int offsetX = (cloneRect1.width() - cloneRect2.width()) / 2;
        int offsetY = (cloneRect1.height() - cloneRect2.height()) / 2;
        cloneRect2.offset(-offsetX, -offsetY);
        List<Rect> point = new ArrayList<>(8);
        point.add(cloneRect1);
        point.add(cloneRect2);
        // Only the first realAddedCount selections animate into the folder; entries without a
        // float view are skipped.
        for (int i = 0; i < realAddedCount; i++) {
            MutilSelectedIcons.SelectedObject selectedObject = selectedObjectList.get(i);
            if (selectedObject != null && selectedObject.getFloatView() != null) {
                Animator animatorForSelectedIcon = createAnimatorForSelectedIcon(selectedObject.getFloatView(), dragLayer, i,
                    postAnimationRunnable, point);
                animatorSet.playTogether(animatorForSelectedIcon);
            }
        }
    }

    /**
     * Reports only drops into the folder; drops back to the original place are not reported.
     */
    private void reportDragToFolderIfNeed(boolean entireFolder, List<ComponentName> packageNames,
                                          ShortcutInfo shortcutInfo, DragView dragView, FolderIcon folderIcon) {
        if (!entireFolder && packageNames != null) {
            packageNames.add(LauncherApplication.getLauncherPolicy().createNewItemIfNeeded(shortcutInfo).componentName);
            DropTarget.DragObject dragObject = new DropTarget.DragObject();
            dragObject.dragInfo = shortcutInfo;
            dragObject.dragView = dragView;
            CardFolderReporter.reportDragIconsInOutFolder(folderIcon, null, packageNames, dragObject);
        }
    }

    /**
     * Returns the item to its original spot when entireFolder is true; otherwise cell -1,-1 lets
     * the folder choose the position.
     */
    private void backToOrigPositionOrAddToFolder(boolean entireFolder, ShortcutInfo shortcutInfo, Runnable postAnimationRunnable) {
        if (shortcutInfo == null) {
            return;
        }
        if (entireFolder) {
            backToOrigPositionOnDrop(shortcutInfo);
        } else {
            shortcutInfo.setCellX(-1).setCellY(-1);
            addItem(LauncherApplication.getLauncherPolicy().createNewItemIfNeeded(shortcutInfo));
        }
        if (postAnimationRunnable != null) {
            postAnimationRunnable.run();
        }
    }

    /**
     * Falls back to the drag view's rect in the drag layer when it has no current location, and to
     * the icon's unscaled rect when no final rect is given.
     */
    private List<Rect> getRectListOfDrop(DragView dragView, DragLayer dragLayer, Rect finalRect) {
        List<Rect> listOfDropRects = new ArrayList<>(8);
        Rect dragViewRect = dragView.getCurrentLocation();
        if (dragViewRect == null) {
            dragViewRect = new Rect();
            dragLayer.getViewRectRelativeToSelf(dragView, dragViewRect);
        }
        if (finalRect == null) {
            finalRect = new Rect();
            handleAnimationScaling(finalRect, dragLayer);
        }
        listOfDropRects.add(dragViewRect);
        listOfDropRects.add(finalRect);
        return listOfDropRects;
    }

    /**
     * Hotseat icons are not scaled; in edit mode off the hotseat the workspace scale applies.
     * Example: slot 30 px, intrinsic 120, factor 0.8 gives a final scale of 0.2. A zero intrinsic
     * size keeps scale 1.
     */
    private Animator createDefaultAnimator(DragView dropView, int itemIndex, DragLayer dragLayer,
                                           Runnable postAnimationRunnable, List<Rect> listOfDropRects) {
        DragLayer.AnimatorEntity animatorEntity = new DragLayer.AnimatorEntity();
        animatorEntity.mDropView = dropView;
        dropView.setAlpha(1.0f);
        animatorEntity.mDropViewScale = dropView.getScaleX();
        float scale = 1.0f;
        final Launcher launcher = Launcher.getLauncher();

        boolean isInHotseat = false;
        boolean needScale = true;
        if (getParent() != null && getParent().getParent() instanceof CellLayout) {
            // Expects a live launcher, because it is dereferenced here and below without a check.
            isInHotseat = launcher.isHotseatLayout((CellLayout) getParent().getParent());
            needScale = !isInHotseat;
        }
        float scaleFactor = 1.0f;
        if (launcher.isInEditMode() && !isInHotseat) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace != null) {
                scaleFactor = workspace.getFinalScaleFactor();
            }
        }

        final int animateIndexInFolderIcon = getAnimateIndexInFolderIcon(itemIndex);

        final FolderPreviewItemParams params = computeAllPreviewItemDrawingParams(animateIndexInFolderIcon, null, -1);
        // Moves the final rect onto the item's preview slot before the 400 ms animation is built.
        getRealDropLocation(listOfDropRects.get(0), listOfDropRects.get(1), params, scaleFactor);

        if (Float.compare(mIntrinsicIconSize * scaleFactor, 0f) != 0) {
            scale = (float)mPreViewItemWidth / (mIntrinsicIconSize) * scaleFactor;
        }

        float finalAlpha = getFinalAlpha(animateIndexInFolderIcon);
        return dragLayer.animateView(this, animatorEntity, listOfDropRects.get(0), listOfDropRects.get(1),
            finalAlpha, scale, 400, Curves.STANDARD, null, null,
            postAnimationRunnable, false, false, false, needScale);
    }

    /**
     * Overflow items from realAddedCount on fly back to their icon views, each starting 80 ms
     * after the previous index, so index 5 starts at 400 ms.
     */
    private void setAnimatorForOverLoad(AnimatorSet animatorSet, DragLayer dragLayer,
                                        List<MutilSelectedIcons.SelectedObject> selectedObjectList, Rect to,
                                        int realAddedCount) {
        for (int i = realAddedCount; i < selectedObjectList.size(); i++) {
            MutilSelectedIcons.SelectedObject selectedObject = selectedObjectList.get(i);
            if (selectedObject == null) {
                continue;
            }
            BubbleTextView target = selectedObject.iconView;
            final DragView dragView = selectedObject.getFloatView();
            Animator animator = dragLayer.animateViewIntoPosition(dragView, target, 400,
                    null, null, to, false);
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    // The animator entity of the drag view is removed as soon as its return
                    // starts.
                    @Override
                    public void onAnimationStart(Animator animation) {
                        Launcher launcher = Launcher.getLauncher();
                        if (launcher != null) {
                            launcher.getMutilSelectedIcons().removeAnimatorEntity(dragView);
                        }
                    }
                });
                animator.setStartDelay(i * 80L);
                animatorSet.playTogether(animator);
            }
        }
    }

    /**
     * Shrinks the float view to scale 0 at full alpha over 400 ms, delayed 80 ms per index; only
     * index 0 gets true for the final flag.
     */
    private Animator createAnimatorForSelectedIcon(DragView dropView, DragLayer dragLayer,
                                                   int i, Runnable postAnimationRunnable, List<Rect> listOfDropRects) {
        DragLayer.AnimatorEntity animatorEntity = new DragLayer.AnimatorEntity();
        animatorEntity.mDropView = dropView;
        dropView.setAlpha(1.0f);
        animatorEntity.mDropViewScale = dropView.getScaleX();
        Animator mAnimator = dragLayer.animateView(this, animatorEntity, listOfDropRects.get(0), listOfDropRects.get(1),
            1.0f, 0f, 400, Curves.STANDARD, null, null,
            postAnimationRunnable, false, false, false, i == 0);
        mAnimator.setStartDelay(i * 80L);
        return mAnimator;
    }

    /**
     * Spoken text names the added count, title and leftover count when some did not fit, otherwise
     * the dragged count and title. Example: 6 dragged, 4 added gives 4, title and 2.
     */
    private void sendAccessibilityEvent4Drop(int dragIconsSize, int realAddedCount) {
        Context launcher = Launcher.getLauncher();
        if (launcher == null || mInfo == null) {
            return;
        }
        int restCount = dragIconsSize - realAddedCount;
        String floatDescription = restCount > 0
                ? String.format(Locale.ROOT, launcher.getString(R.string.accessibility_multi_drop_in_folder_float),
                        realAddedCount, mInfo.mTitle, restCount)
                : String.format(Locale.ROOT, launcher.getString(R.string.accessibility_multi_drop_in_folder),
                        dragIconsSize, mInfo.mTitle);
        Utilities.sendAccessibilityEvent(floatDescription);
    }

    /**
     * Positions the final rect on the preview slot at the workspace scale, then shifts it up and
     * left by half the size difference so a drag-sized rect there is centered on the slot.
     * Example: drag 120, slot 24, shift -48.
     */
    private void getRealDropLocation(Rect dragViewDropRect, Rect finalRect, FolderPreviewItemParams params,
                                     float scaleFactor) {
        if (dragViewDropRect == null || finalRect == null || params == null) {
            return;
        }
        finalRect.top += (int) (params.getTransY() * scaleFactor);
        finalRect.left += (int) (params.getTransX() * scaleFactor);
        finalRect.bottom = finalRect.top + ((int) (mPreViewItemWidth * scaleFactor));
        finalRect.right = finalRect.left + ((int) (mPreViewItemWidth * scaleFactor));
        finalRect.offset(-(dragViewDropRect.width() - finalRect.width()) / 2,
                -(dragViewDropRect.height() - finalRect.height()) / 2);
    }

    /**
     * Only applies when the current layout is the dock; the reset flag is cleared and the dock
     * rebuilt 500 ms later, after the drop animation.
     */
    private void resetDockIfNeed4Drop() {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Hotseat hotseat = launcher.getHotseat();
        Workspace workspace = launcher.getWorkspace();
        if (hotseat == null || workspace == null || !workspace.isCurrentDock()) {
            return;
        }
        // reset dock
        if (hotseat.isResetDockLayout()) {
            hotseat.setResetDockLayout(false);
        }
        postDelayed(this::reseatDockLayoutAfterAni, 500L);
    }

    /**
     * Measures the rect at scale 1 so the animation targets the icon's natural size, then restores
     * the previous scale.
     */
    private void handleAnimationScaling(Rect finalRect, DragLayer dragLayer) {
        // if the icon is scaled recover the scale for animation.
        float finalScaleX = getScaleX();
        float finalScaleY = getScaleY();
        setScaleX(1.0f);
        setScaleY(1.0f);
        getDescendantRect(dragLayer, finalRect);
        setScaleX(finalScaleX);
        setScaleY(finalScaleY);
    }

    /**
     * Outside multi-choice mode and with an empty floating panel, the host view returns if visible
     * and multi-select ends; the folder dialog then opens only when asked.
     */
    private void handleLauncherMultiChoiceModeAndFolderDialog(MutilSelectedIcons mutilSelIcons, boolean shouldOpenFolder) {
        Launcher instance = Launcher.getLauncher();
        if (instance != null && !instance.isMultiChoiceMode()) {
            FloatingIconsPanel iconsPanel = instance.getFloatingIconsPanel();
            View hostView = instance.getFloatingPanelHostView();
            if (hostView != null && iconsPanel != null && !iconsPanel.hasIcons()) {
                if (hostView.getVisibility() == View.VISIBLE) {
                    iconsPanel.returnBackToLastView();
                }
                mutilSelIcons.setMutilSelectMode(false);
            }
        }
        if (mFolder == null) {
            return;
        }
        if (shouldOpenFolder) {
            mFolder.creatDialog();
        }
    }

    /**
     * The listener goes on the last child only, so shake tips and reporting fire once for the
     * whole set.
     */
    private void addAnimatorListenerHandleAnimation(AnimatorSet animatorSet, final ShortcutInfo shortcutInfo, final DragView dragView, final FolderIcon folderIcon, final List<ComponentName> packageNames) {
        List<Animator> childAnimations = animatorSet.getChildAnimations();
        if (CollectionUtil.isListEmpty(childAnimations) || childAnimations.size() <= 0) {
            return;
        }
        Animator lastAnimator = childAnimations.get(childAnimations.size() - 1);
        lastAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (Launcher.getLauncher() != null) {
                    Launcher.getLauncher().getMutilSelectedIcons().setCanShowShakeTip(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                DropTarget.DragObject dragObject = new DropTarget.DragObject();
                dragObject.dragInfo = shortcutInfo;
                dragObject.dragView = dragView;
                CardFolderReporter.reportDragIconsInOutFolder(folderIcon, null, packageNames, dragObject);
            }
        });
    }

    /**
     * for folder preview snap animation
     */
    public void startShowPageSnapAni() {
        // Only acts when the preview is off the first page. Example: 20 items, 9 per page gives
        // draw page 19 / 9 = 2, shown beside page 0 while snapping back.
        if (mPreviewShowPage != 0) {
            // Steady state, preview to the first page
            mPreviewDrawPage = (mFolder.getItemCount() - 1) / sPerPageMaxNum;
            showPageSnapAni(0);
        }
    }

    /**
     * Skipped in performance mode and while a popup animates; otherwise the pivot is reset and the
     * icon scales from 1 to 0.9 over 250 ms.
     */
    public void startClickDownAnim() {
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return;
        }
        if (!PopupContainerWithArrow.isInAnimating()) {
            resetPivot();
            mClickAnimator = SpringAnimationHelper.clickForScaleAnim(this, 1f, 0.9f, 250);
        }
    }

    /**
     * Cancels any running press animation, then sets scale 1 directly so no partial scale remains.
     */
    public void cancelClickDownAnim() {
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return;
        }
        if (mClickAnimator != null) {
            mClickAnimator.cancel();
            mClickAnimator = null;
        }
        setScaleX(1f);
        setScaleY(1f);
    }

    /**
     * depending on your need
     *
     * @param dragLayer DragLayer
     * @param outRect the dragLayer OutRact
     */
    protected void getDescendantRect(DragLayer dragLayer, Rect outRect) {
        // Fills outRect with the preview's rect relative to the drag layer; a null layer leaves
        // outRect as it was.
        if (dragLayer == null) {
            Logger.warn("FolderIcon", "getDescendantRect param is null");
            return;
        }
        CellLayoutUtils.getDescendantRectOfFolderIconPreview(this, dragLayer, outRect);
    }

    /**
     * get animation calculation position based on real position
     * @param itemIndex the index of the item in the folder
     * @return index the item index
     */
    protected int getAnimateIndexInFolderIcon(int itemIndex) {
        // Folds the index into one page. A 9-slot preview sends indices beyond slot 8 to the
        // center slot 4; otherwise RTL mirrors the column. Example: 3 columns, index 5 is row 1,
        // column 2, mirrored to 3.
        int index = itemIndex % sPerPageMaxNum;
        if (index > sNumItemsInPreview - 1 && sNumItemsInPreview == 9) {
            index = sNumItemsInPreview / 2;
        } else if (mIsSupportedRtl) {
            int row = index / sFolderIconAllPreview;
            int column = index % sFolderIconAllPreview;
            index = (sFolderIconAllPreview - 1) - column + sFolderIconAllPreview * row;
        }
        Logger.info("FolderIcon", String.format(Locale.ENGLISH, "ondrop index = %d", index));

        return index;
    }

    /**
     * Up to two items refresh the card folder workspace per add; more items skip that and refresh
     * once after the loop. Cells are set to -1,-1 so the folder places each item.
     */
    private void addItems(List<MutilSelectedIcons.SelectedObject> selectedObjectList, int realDropCount) {
        int selectedCount = selectedObjectList.size();
        if (selectedCount > 0) {
            int addedCount = DataProcessUtil.getMinValue(selectedCount, realDropCount);
            for (int i = 0; i < addedCount; i++) {
                ShortcutInfo info = (ShortcutInfo) selectedObjectList.get(i).iconView.getTag();
                info.setCellX(-1).setCellY(-1);
                if (addedCount <= 2) {
                    addItem(info);
                } else {
                    addItemNotRefreshCardfolderWorkspace(info);
                }
            }
            if (addedCount > 2) {
                CardFolderUtils.checkRefreshCardFolder(Launcher.getLauncher(), true);
            }
        }
    }

    /**
     *
     * @param dragObject the DragObject of Bubble text view
     * @param postAnimationRunnable the Runable of PostAnimation
     */
    public void onDrop(final DropTarget.DragObject dragObject, final Runnable postAnimationRunnable) {
        // an app of this folder (a card's app lifted in place) dropped back on it takes its place there again
        onDrop(dragObject, dragObject != null && dragObject.dragSource == mFolder, true, postAnimationRunnable);
    }

    /**
     * @param dragObject DragObject
     * @param onDropBackToSource   onDrop back to the source
     * @param shouldAddToFolder  whether to animate the drag view into the folder
     * @param postAnimationRunnable run the animation
     */
    public void onDrop(final DropTarget.DragObject dragObject, final boolean onDropBackToSource,
                       boolean shouldAddToFolder, final Runnable postAnimationRunnable) {
        // Only shortcuts are dropped in; a null drag view in the inner call means an immediate
        // add, and the index equals the current count, the slot after the last item. Other drops
        // just run the runnable.
        if (dragObject != null && dragObject.dragInfo instanceof ShortcutInfo) {
            mFolder.notifyDrop();
            ShortcutInfo item = (ShortcutInfo) dragObject.dragInfo;
            DragView dragView = (shouldAddToFolder ?  dragObject.dragView : null);
            onDrop(item, dragView, null, mInfo.getFolderShortcutCount(), postAnimationRunnable,
                onDropBackToSource, false);
        } else {
            if (postAnimationRunnable != null) {
                postAnimationRunnable.run();
            }
        }
    }

    /**
     * @param intrinsicIconSize the instance of folderPreviewIconSize
     * @param folderIconLengthFromPreviewSize the instance of folderIcon from preview size
     */
    private void computePreviewDrawingParams(int intrinsicIconSize, int folderIconLengthFromPreviewSize) {
        // Recomputes the intrinsic size when the icon or view width changed. Example: width 200,
        // preview 120 gives mPreviewOffsetX 40.
        if (mIntrinsicIconSize != intrinsicIconSize || mTotalWidth != folderIconLengthFromPreviewSize) {
            calculateIntrinsicIconSize(intrinsicIconSize);
            mTotalWidth = folderIconLengthFromPreviewSize;
            Logger.info("FolderIcon", String.format(Locale.ENGLISH,
                "computePreviewDrawingParams refresh totalWidth:%d", folderIconLengthFromPreviewSize));
        }
        mPreviewOffsetX = (mTotalWidth - getPreviewSize()) / 2;
        mPreviewOffsetY = getPaddingTop();
    }

    /**
     * @param d the instance of drawable
     */
    protected void computePreviewDrawingParams(Drawable d) {
        // Uses the drawable's intrinsic width as icon size and the measured width as total width;
        // a null drawable leaves all values unchanged.
        if (d == null) {
            Logger.warn("FolderIcon", "computePreviewDrawingParams param is null");
            return;
        }
        computePreviewDrawingParams(d.getIntrinsicWidth(), getMeasuredWidth());
    }

    /**
     * @param canvas the instance of Canvas
     * @param params the instance of params
     * @param offsetX the offsetX
     * @param offsetY the offsetY
     */
    private void drawPreviewItem(Canvas canvas, FolderPreviewItemParams params, int offsetX, int offsetY) {
        // Applies the page shift of a running snap animation.
        drawPreviewItem(canvas, params, offsetX, offsetY, mIsSnapAnim);
    }

    /**
     * Only used with dynamic layout. Example: 3 columns, size 128: icon 42/3 = 14, divided by
     * 0.8958333 gives 15.63, item 31, gap 3, margin (128 - 93 - 6) / 2 = 14.
     */
    private void resetPreviewEdgeMargin(int previewSizeNotEdge) {
        if (!DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            return;
        }
        // scales the preview icon size, gap and edge margin with the preview size
        float totalReservedPadding = 48.0f;
        float iconGap = 3.0f;
        float icon = totalReservedPadding - (sFolderIconAllPreview - 1) * iconGap;
        float defaultStaticIconSize = icon / sFolderIconAllPreview;
        defaultStaticIconSize = defaultStaticIconSize / 0.8958333f;
        int iconSize = Math.round((defaultStaticIconSize / 64) * previewSizeNotEdge);
        iconGap = Math.round((iconGap - 0.052083332f * defaultStaticIconSize * 2) / 64 * previewSizeNotEdge);
        sIconGapInPreview = (int) iconGap;
        int previewEdgeMargin = previewSizeNotEdge - iconSize * sFolderIconAllPreview - sIconGapInPreview
            * (sFolderIconAllPreview - 1);
        sPreviewEdgeMargin = previewEdgeMargin / 2;
    }

    /**
     * @param canvas the instance of Canvas
     * @param params the instance of FolderPreviewItemParams
     * @param xOffset the xOffset
     * @param yOffset the yOffset
     * @param isSnapAni is snap ani
     */
    protected void drawPreviewItem(Canvas canvas, FolderPreviewItemParams params, int xOffset, int yOffset, boolean isSnapAni) {
        // During a snap the grid shifts by one page width times progress. Example: slot 30, 3
        // columns, gap 3, margin 14 gives 110, so progress 0.5 shifts 55 px, left in LTR and right
        // in RTL.
        if (canvas == null || params == null) {
            Logger.warn("FolderIcon", "drawPreviewItem param is null");
            return;
        }
        canvas.save();
        float snapOffset = 0;
        if (isSnapAni) {
            processCanvasForSnapAnim(canvas, xOffset, yOffset);
            float fullPageWidth = mPreViewItemWidth * sFolderIconAllPreview
                + sIconGapInPreview * (sFolderIconAllPreview - 1) + sPreviewEdgeMargin;
            snapOffset = fullPageWidth * mSnapAnimValue;
        }
        if (mIsSupportedRtl) {
            canvas.translate(params.getTransX() + xOffset + snapOffset, params.getTransY() + yOffset);
        } else {
            canvas.translate(params.getTransX() + xOffset - snapOffset, params.getTransY() + yOffset);
        }
        canvas.scale(params.getScale(), params.getScale());
        Drawable d = params.getDrawable();
        if (d != null) {
            // The drawable belongs to the folder's item view, so its bounds are restored after
            // drawing and its own view is unaffected.
            Rect oldBounds = d.copyBounds();
            d.setBounds(0, 0, mIntrinsicIconSize, mIntrinsicIconSize);
            d.setFilterBitmap(true);
            d.draw(canvas);
            d.setFilterBitmap(false);
            d.setBounds(oldBounds);
        }
        canvas.restore();
    }

    /**
     * @param canvas the instance of Canvas
     * @param xOffset the xOffset
     * @param yOffset the yOffset
     */
    protected void processCanvasForSnapAnim(Canvas canvas, int xOffset, int yOffset) {
        // Clips to the inner preview square so items sliding during a snap are cut at its edge.
        // Example: preview 140, not-edge 128, margin 14 gives left 20 and width 100; top reuses
        // the X offset.
        if (canvas == null) {
            Logger.warn("FolderIcon", "processCanvasForSnapAnim param is null");
            return;
        }
        Rect clipRect = new Rect();
        int previewBgOffsetX = (getPreviewSize() - sPreviewSizeNotEdge) / 2;
        clipRect.left = previewBgOffsetX + sPreviewEdgeMargin + xOffset;
        clipRect.top = previewBgOffsetX + sPreviewEdgeMargin + yOffset;
        clipRect.right = clipRect.left + (sPreviewSizeNotEdge - sPreviewEdgeMargin * 2);
        clipRect.bottom = clipRect.top + (sPreviewSizeNotEdge - sPreviewEdgeMargin * 2);
        canvas.clipRect(clipRect);
    }

    /**
     * @param canvas sets the unread num to the folderIcon TextView
     */
    protected void drawCustomizeIcon(Canvas canvas) {
        // Rebuilds the number bitmap only when none is cached or the folder's count changed since
        // it was built.
        if (mUnreadNumBitmapCache == null || mTotalUnreadCount != mInfo.getUnreadCount()) {
            mTotalUnreadCount = mInfo.getUnreadCount();
            mUnreadNumBitmapCache = getFolderUnReadNumBitmap();
        }
        float scale = Float.compare(mUnreadScale, 0f) > 0 ? mUnreadScale : 0f;
        BadgeUtils.drawMarkOnTopWithScale(canvas, this, createBadgeIconInfo(scale, mUnreadNumBitmapCache),
            getPreviewWidth(), true);
    }

    /**
     * Packs scale and bitmap for BadgeUtils.drawMarkOnTopWithScale.
     */
    protected BadgeIconInfo createBadgeIconInfo(float unreadScale, Bitmap unreadNumBitmapCache) {
        BadgeIconInfo badgeIconInfo = new BadgeIconInfo();
        return badgeIconInfo.setScale(unreadScale).setBitmap(unreadNumBitmapCache);
    }

    /**
     * @param i the instances of FolderPrewviewItem
     * @param params the instance of FolderPreviewItemParams
     * @param totalPageItems the totalPageItems
     * @return the FolderPreviewItemParams after calculation
     */
    public FolderPreviewItemParams computeAllPreviewItemDrawingParams(int i, FolderPreviewItemParams params,
                                                                      int totalPageItems) {
        // Shared sizes are refreshed first, so each call reflects the current preview size; the
        // item width splits the inner area into equal columns with gaps between them.
        setPreviewSizeNotEdge(Launcher.getLauncher());
        resetPreviewEdgeMargin(sPreviewSizeNotEdge);
        int previewSize = sPreviewSizeNotEdge - sPreviewEdgeMargin * 2;
        mPreViewItemWidth = Math.round((float)(previewSize - ((sFolderIconAllPreview - 1) * sIconGapInPreview))
            / sFolderIconAllPreview);
        // Indices on the second page map back to their position within that page.
        int pos = i > (sPerPageMaxNum - 1) ? i - sPerPageMaxNum : i;
        int col = pos % sFolderIconAllPreview;
        // In RTL with a known count, a partly filled last row is pushed right. Example: 3 columns,
        // 7 items, index 6 is alone on row 2, so its column becomes 2.
        if (!FoldDeviceManager.isFullDisplayMode() && mIsSupportedRtl && totalPageItems > 0) {
            int lastRow = (int) Math.ceil((float) (i + 1) / sFolderIconAllPreview) - 1;
            int lastRowNum = DataProcessUtil.getMinValue(totalPageItems - lastRow * sFolderIconAllPreview, sFolderIconAllPreview);
            col += sFolderIconAllPreview - lastRowNum;
        }
        int row = i > (sPerPageMaxNum - 1) ? i - sPerPageMaxNum : i;
        row = row / sFolderIconAllPreview;
        // adapt folderLayoutYCount
        sMaxCountYInFolder = (sPerPageMaxNum - 1) / sFolderIconAllPreview + 1;
        // Items past the preview count move one page width per page. Example: 9 per page, 3
        // columns, index 10 is column 1, row 0, shifted to column 4; in RTL the shift is
        // subtracted.
        if (i > sNumItemsInPreview - 1) {
            int pageColDiff = i / sPerPageMaxNum * sFolderIconAllPreview;
            if (mIsSupportedRtl && totalPageItems > 0) {
                col -= pageColDiff;
            } else {
                col += pageColDiff;
            }
            // Row count comes from sMaxCountYInFolder, computed above as rows per page: 9 items in
            // 3 columns gives 3.
            row = row % sMaxCountYInFolder;
        }
        int folderIconSize = (int)CellNumCalculator.getInstance(LauncherApplication.getActiveInstance()).getIconSize(true);
        // Centers the preview square inside the full icon size. Example: icon 140, preview 128
        // gives 6.
        int offset = (folderIconSize - sPreviewSizeNotEdge) / 2;
        float tx;
        // Negative columns, reached by RTL page shifts, leave out the edge margin.
        if (col < 0) {
            tx = (mPreViewItemWidth + sIconGapInPreview) * col + offset;
        } else {
            tx = sPreviewEdgeMargin + (mPreViewItemWidth + sIconGapInPreview) * col + offset;
        }
        if (i > sNumItemsInPreview - 1) {
            // Adds the margin left beside the page edge so the next page starts exactly one snap
            // page width away, matching drawPreviewItem's shift.
            tx += (mIsSupportedRtl && totalPageItems > 0 ? sIconGapInPreview : sPreviewEdgeMargin - sIconGapInPreview);
        }
        float scale = (float)mPreViewItemWidth / mIntrinsicIconSize;
        float ty = sPreviewEdgeMargin + (mPreViewItemWidth + sIconGapInPreview) * row + offset;
        if (params == null) {
            params = new FolderPreviewItemParams(tx, ty, scale);
        } else {
            params.setTransX(tx);
            params.setTransY(ty);
            params.setScale(scale);
        }
        return params;
    }

    /**
     * @param cellPoint the cell point
     * @param totalPageItems the total page items
     * @return the FolderPreviewItemParams after calculation
     */
    public FolderPreviewItemParams computeAllPreviewItemDrawingParams(Point cellPoint, int totalPageItems) {
        // Places an item by explicit column and row, with no paging or RTL adjustment; a null
        // point yields an unscaled item at the origin.
        if (cellPoint == null) {
            Logger.warn("FolderIcon", "cell point is invalid");
            return new FolderPreviewItemParams(0.0f, 0.0f, 1.0f);
        }
        setPreviewSizeNotEdge(Launcher.getLauncher());
        resetPreviewEdgeMargin(sPreviewSizeNotEdge);
        int previewSize = sPreviewSizeNotEdge - sPreviewEdgeMargin * 2;
        mPreViewItemWidth = Math.round((float)(previewSize - ((sFolderIconAllPreview - 1) * sIconGapInPreview))
            / sFolderIconAllPreview);
        int col = cellPoint.x;
        int row = cellPoint.y;
        int folderIconSize = (int)CellNumCalculator.getInstance(LauncherApplication.getActiveInstance()).getIconSize(true);
        int offset = (folderIconSize - sPreviewSizeNotEdge) / 2;
        float tx;
        if (col < 0) {
            tx = (mPreViewItemWidth + sIconGapInPreview) * col + offset;
        } else {
            tx = sPreviewEdgeMargin + (mPreViewItemWidth + sIconGapInPreview) * col + offset;
        }
        float scale = (float)mPreViewItemWidth / mIntrinsicIconSize;
        float ty = sPreviewEdgeMargin + (mPreViewItemWidth + sIconGapInPreview) * row + offset;
        return new FolderPreviewItemParams(tx, ty, scale);
    }

    /**
     * Children draw first, then a pending background refresh is applied once, then the preview
     * items, label and badge are drawn over the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mIsNeedUpdateBackground) {
            setBackGroundDrawable(Launcher.getLauncher());
            addListeners(true);
            mIsNeedUpdateBackground = false;
        }
        dispatchDrawPreviewItem(canvas);
    }

    /**
     * the method is used to draw/preview icon for each item
     *
     * @param canvas the instance of canvas
     */
    protected void dispatchDrawPreviewItem(Canvas canvas) {
        // checks whether system color has changed and alters this textview
        // color accordingly.
        if (mFolderName != null) {
            mFolderName.changeTextColorIfNeeded();
        }
        // Nothing is drawn without a folder, and an empty continuity folder shows its placeholder
        // instead of items.
        if (mFolder == null) {
            return;
        }
        if (mFolder.getItemCount() == 0 && mFolder.getInfo() != null
            && CloudFolderUtil.isContinuityFolder(mFolder.getInfo().getAppId())) {
            drawEmptyIconInBackground(canvas);
            return;
        }
        // An empty folder that is not animating draws nothing, including no badge.
        if (mFolder.getItemCount() == 0 && !mAnimating) {
            return;
        }
        // Return-home and open animations suppress items and badges altogether.
        if (mReturnHomeAnimDoing) {
            return;
        } else if (mIsOpenAnimationDoing) {
            return;
        }

        // Only the first item's drawable sets the preview size; the grid is still drawn when it is
        // missing, using the last computed values.
        ArrayList<View> items = mFolder.getItemsOfCurrentPage(false);
        if (mAnimating) {
            computePreviewDrawingParams(mAnimParams.getDrawable());
        } else {
            if (items.size() > 0 && items.get(0) instanceof TextView) {
                TextView v = (TextView) items.get(0);
                Drawable d = v.getCompoundDrawables()[1];
                computePreviewDrawingParams(d);
            } else {
                Logger.warn("FolderIcon", "items from mFolder.getItemsInReadingOrder has no content");
            }
        }
        if (!mAnimating) {
            drawAllPreviewItems(canvas, mPreviewOffsetX, mPreviewOffsetY);
        } else {
            drawPreviewItem(canvas, mAnimParams, mPreviewOffsetX, mPreviewOffsetY);
        }
        // Label and badge are drawn after the items so they sit on top.
        drawSelectedLabel(canvas);
        drawBadge(canvas);
    }

    /**
     * With the badge setting on the renderer draws the badge; otherwise the unread number bitmap
     * is drawn.
     */
    private void drawBadge(Canvas canvas) {
        if (!mHideMark) {
            if (Settings.getBadgeState()) {
                drawBadgeIfNecessary(canvas);
            } else {
                drawCustomizeIcon(canvas);
            }
        }
    }

    /**
     * If the placeholder is not available, a background task fetches it and invalidates, and this
     * frame draws nothing. Example: background 120 in a 160 wide view with padding 10 gives a 60
     * px square at 50, 40.
     */
    private void drawEmptyIconInBackground(Canvas canvas) {
        canvas.save();
        Drawable emptyDrawable = HiFolderTools.getEmptyDrawable();
        if (emptyDrawable == null) {
            ThreadPoolManager.executeRunnable(new GetEmptyIconRunnable(this),
                "FolderIcon.drawEmptyIconInBackground");
            canvas.restore();
            return;
        }
        int iconWidth = mPreviewBackground.getWidth();
        int width = iconWidth / 2;
        int left = (iconWidth - width) / 2 + (getWidth() - mPreviewBackground.getWidth()) / 2;
        int right = (iconWidth - width) / 2 + getPaddingTop();
        Bitmap bitmap = IconBitmapUtils.drawableToBitmap(emptyDrawable);
        Drawable drawable = new FastBitmapDrawable(bitmap);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(left, right, left + width, right + width);
        drawable.setFilterBitmap(true);
        drawable.draw(canvas);
        drawable.setFilterBitmap(false);
        drawable.setBounds(oldBounds);
        canvas.restore();
    }

    /**
     * @param canvas the instance of Canvas
     */
    protected void drawBadgeIfNecessary(Canvas canvas) {
        // Drawing continues while the badge scale is above 0, so a hide animation can finish. A
        // continuity folder that shows a badge flips the scale: 0 becomes 1, anything else 0.
        boolean showContinuityBadge = CloudFolderUtil.isContinuityFolderAndShowBadge(mInfo);
        if ((mBadgeInfo != null && mBadgeInfo.hasBadge(mInfo, Launcher.getLauncher()))
            || Float.compare(mBadgeScale, 0f) > 0 || showContinuityBadge) {
            int previewWidth = getPreviewWidth();
            getIconBounds(mTempBounds);
            float badgeScale = DataProcessUtil.getMaxValue(mBadgeScale, 0f);
            if (showContinuityBadge) {
                badgeScale = Float.compare(badgeScale, 0f) == 0 ? 1 : 0;
            }
            // Offset is the preview's left edge and top padding inside this view, where the
            // renderer positions the badge.
            mTempSpaceForBadgeOffset.set((getWidth() - previewWidth) / 2, getPaddingTop());
            IconPalette iconPalette = IconPalette.getFolderBadgePalette(getResources());
            BadgeRenderer.BadgeRendererParam param = new BadgeRenderer.BadgeRendererParam()
                .setPalette(iconPalette)
                .setBadgeInfo(mBadgeInfo)
                .setIconBounds(mTempBounds)
                .setSpaceForOffset(mTempSpaceForBadgeOffset)
                .setTargetView(this);
            // The renderer is fetched lazily when initFolder did not get one; if it is still null
            // nothing is drawn.
            if (mBadgeRenderer == null) {
                mBadgeRenderer = CellNumCalculator.getInstance(getContext()).getBadgeRenderer();
            }
            if (mBadgeRenderer != null) {
                mBadgeRenderer.setBadgeScale(badgeScale);
                mBadgeRenderer.draw(canvas, param);
            }
        }
    }

    /**
     * get previewWidth
     *
     * @return previewWidth
     */
    protected int getPreviewWidth() {
        // Width of the background view; it is 0 before layout, which makes badge and label bounds
        // collapse.
        return mPreviewBackground.getWidth();
    }

    /**
     * get rect of IconBounds
     *
     * @param outBounds, needs to update to icon bounds rect
     */
    public void getIconBounds(Rect outBounds) {
        // Square of the preview width centered horizontally at the top padding. Example: view 160,
        // preview 120, padding 10 gives 20, 10, 140, 130.
        if (outBounds == null) {
            return;
        }
        int previewWidth = getPreviewWidth();
        int top = getPaddingTop();
        int left = (getWidth() - previewWidth) / 2;
        int right = left + previewWidth;
        int bottom = top + previewWidth;
        outBounds.set(left, top, right, bottom);
    }

    /**
     * Bitmap drawables return their own bitmap; others are drawn into a new bitmap at intrinsic
     * size, which must be positive for createBitmap, and their bounds are changed in the process.
     */
    private Bitmap getLabelBitmapFromDrawable(Drawable selectedLabel) {
        if (selectedLabel == null) {
            return null;
        }
        if (selectedLabel instanceof BitmapDrawable) {
            return ((BitmapDrawable)selectedLabel).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(selectedLabel.getIntrinsicWidth(),
                selectedLabel.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            selectedLabel.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            selectedLabel.draw(canvas);
            return bitmap;
        }
    }

    /**
     * @param canvas the instance of Canvas
     */
    protected void drawSelectedLabel(Canvas canvas) {
        // Label size is the big icon size times a resource factor, or 0.317 if missing;
        // createScaledBitmap returns the source when sizes match, so only a new bitmap is
        // recycled.
        Bitmap labelBitmap = null;
        if (mSelectedLabel != null) {
            labelBitmap = getLabelBitmapFromDrawable(mSelectedLabel);
        } else if (mUnSelectedLabel != null) {
            labelBitmap = getLabelBitmapFromDrawable(mUnSelectedLabel);
        }
        if (labelBitmap == null) {
            return;
        }
        float scale = 0.317f;
        try {
            scale = this.getResources().getFloat(R.dimen.unreadnum_infosign_scale);
        } catch (Resources.NotFoundException e) {
            Logger.warn("FolderIcon", "drawSelectedLabel NotFoundException");
        }
        int labelSize = (int)(Utilities.getBigIconSize() * scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(labelBitmap, labelSize, labelSize, true);
        BadgeUtils.drawMarkOnTop(canvas, this, bitmap, getPreviewWidth(), false);
        if (bitmap != labelBitmap) {
            bitmap.recycle();
        }
    }

    /**
     * setbackground when item have selected
     *
     * @param bg the badge of selected
     */
    public void setSelectedStatus(Drawable bg) {
        // Clears the unselected label and redraws; passing null removes the label.
        mSelectedLabel = bg;
        mUnSelectedLabel = null;
        invalidate();
    }

    /**
     * ANIMATION for FolderBody ITEM
     *
     * @param firstItemDrawable animate Drawable
     * @param duration   animate duration
     * @param isDestroyFolder  the animation is for folder destroy
     * @param endTask         end task
     */
    public void animateFirstItem(final Drawable firstItemDrawable, int duration, final boolean isDestroyFolder,
                                 final Runnable endTask) {
        // Targets slot 0 of a one-item page. Progress 0 to 1 moves scale from 1 and offset from 0
        // to the slot. Example: slot scale 0.25 at 20, 20; at 0.5 scale 0.625 at 10, 10.
        computePreviewDrawingParams(firstItemDrawable);
        final FolderPreviewItemParams finalParams = computeAllPreviewItemDrawingParams(0, null, 1);

        mAnimParams.setDrawable(firstItemDrawable);

        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator valueAnimator = createFirstItemAnimation(duration, isDestroyFolder, animatorSet);
        Logger.info("FolderIcon", String.format(Locale.ENGLISH, "animateFirstItem:%s isDestroyFolder:%b",
            finalParams, isDestroyFolder));

        valueAnimator.addUpdateListener(animation -> {
            Object value = animation.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float percent = (Float) value;
            mAnimParams.setScale(1.0f + (finalParams.getScale() - 1.0f) * percent);
            mAnimParams.setTransX(finalParams.getTransX() * percent);
            mAnimParams.setTransY(finalParams.getTransY() * percent);

            invalidate();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info("FolderIcon", "animateFirstItem: anim start");
                // The flag switches dispatchDraw to draw only mAnimParams; it is set at start, so
                // earlier frames still draw the grid.
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info("FolderIcon", "animateFirstItem: anim end");
                // The end task runs before the flag clears, so items it adds are drawn in the
                // normal grid on the next frame.
                if (endTask != null) {
                    endTask.run();
                }
                mAnimating = false;
                mAnimParams.setDrawable(null);
            }
        });

        animatorSet.start();
    }

    /**
     * Destroy runs progress from 1 to 0 with no duration set on it, so it keeps ValueAnimator's
     * default, while the background fades out from 150 to 200 ms. Otherwise progress runs 0 to 1
     * for the given duration.
     */
    private ValueAnimator createFirstItemAnimation(int duration, boolean isDestroyFolder,
                                                   AnimatorSet animatorSet) {
        ValueAnimator valueAnimator;
        if (isDestroyFolder) {
            valueAnimator = ValueAnimator.ofFloat(1f, 0f);
            ObjectAnimator alphaAnim = LauncherAnimUtils.ofFloat(mPreviewBackground, "alpha",
                new float[] {1f, 0f});
            alphaAnim.setDuration(50);
            alphaAnim.setInterpolator(Curves.LINEAR);
            alphaAnim.setStartDelay(150);
            animatorSet.playTogether(valueAnimator, alphaAnim);
        } else {
            valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.setDuration(duration);
            animatorSet.playTogether(valueAnimator);
        }
        valueAnimator.setInterpolator(Curves.STANDARD);
        return valueAnimator;
    }

    /**
     *
     * @param visible the boolean value of mFolderName Visible, true is
     *            VISIBILITY, false is INVISIBILITY
     */
    public void setTextVisible(boolean visible) {
        // Hiding uses INVISIBLE, so the label keeps its space and the icon does not shift.
        if (mFolderName == null) {
            return;
        }
        if (visible) {
            mFolderName.setVisibility(View.VISIBLE);
        } else {
            mFolderName.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @return whether the mFolderName is visible
     */
    public boolean getTextVisible() {
        return mFolderName != null && mFolderName.getVisibility() == View.VISIBLE;
    }

    /**
     * Redraws, relayouts and hands the new shortcut list to the background.
     */
    @Override
    public void onItemsChanged() {
        invalidate();
        requestLayout();
        mPreviewBackground.setShortCutInfo(mInfo.getFolderShortcutList());
    }

    /**
     * Badge mode adds the item's badge and animates only if the folder badge appears; unread mode
     * updates the unread scale without animation.
     */
    protected void updateAddMarkIconInfo(ShortcutInfo item) {
        if (Settings.getBadgeState()) {
            final Launcher launcher = Launcher.getLauncher();
            boolean preHadUnRead = mBadgeInfo.hasBadge(mInfo, launcher);
            if (launcher != null) {
                mBadgeInfo.addBadgeInfo(launcher.getPopupDataProvider().getBadgeInfoForItem(item));
            }
            updateBadgeScale(preHadUnRead, mBadgeInfo.hasBadge(mInfo, launcher));
        } else {
            updateUnReadScale(false);
        }
    }

    /**
     * All three add callbacks update badge state and redraw the same way; they differ only in the
     * FolderInfo path that calls them.
     */
    @Override
    public void onAdd(ShortcutInfo item) {
        updateAddMarkIconInfo(item);
        invalidate();
        requestLayout();
    }

    @Override
    public void onAddNotRefreshCardFolderWorkspace(ShortcutInfo item) {
        updateAddMarkIconInfo(item);
        invalidate();
        requestLayout();
    }

    @Override
    public void onAddToOriPosition(ShortcutInfo item) {
        updateAddMarkIconInfo(item);
        invalidate();
        requestLayout();
    }

    /**
     * Badge mode subtracts the item's badge and animates if the folder badge disappears; unread
     * mode sets the scale directly.
     */
    private void updateRemoveMarkIconInfo(ShortcutInfo item) {
        if (Settings.getBadgeState()) {
            final Launcher launcher = Launcher.getLauncher();
            boolean preHadUnRead = mBadgeInfo.hasBadge(mInfo, launcher);
            if (launcher != null) {
                mBadgeInfo.subtractBadgeInfo(launcher.getPopupDataProvider().getBadgeInfoForItem(item));
            }
            updateBadgeScale(preHadUnRead, mBadgeInfo.hasBadge(mInfo, launcher));
        } else {
            updateUnReadScale(false);
        }
    }

    /**
     * Only redraws and relayouts; badge state is not recomputed for these removals.
     */
    @Override
    public void onRemoveSdCardApps(List<ShortcutInfo> shortcutInfos) {
        invalidate();
        requestLayout();
    }

    @Override
    public void onRemove(ShortcutInfo item) {
        updateRemoveMarkIconInfo(item);
        invalidate();
        requestLayout();
    }

    @Override
    public void onRemoveNotRefreshCardFolderWorkspace(ShortcutInfo item) {
        updateRemoveMarkIconInfo(item);
        invalidate();
        requestLayout();
    }

    /**
     * The spoken description includes unread and item counts along with the new title.
     */
    @Override
    public void onTitleChanged(CharSequence title) {
        if (mFolderName == null) {
            return;
        }
        mFolderName.setText(title.toString());
        Utilities.setContentDescriptionFolder(this, mInfo.getUnreadCount(), mInfo.getFolderShortcutCount(), getContext(),
            title);
    }

    public BlurFolderBackground getFolderIconBlurBackground() {
        if (mPreviewBackground == null) {
            return null;
        }
        return mPreviewBackground.getFolderIconBlurBackground();
    }

    /**
     * @param folderAppList the folder icon contain app list
     * @param type the type of folder
     */
    public void updateFolder(List<ShortcutInfo> folderAppList, String type) {
        // Logs the update with a folder dump, then updates each shortcut in list order; a null
        // folder or list does nothing.
        if (mFolder != null && folderAppList != null) {
            Logger.info("FolderIcon",
                type + " -> start update app size:" + folderAppList.size() + mFolder.dumpFolder(", dumpFolder:"));
            for (ShortcutInfo shortcutInfo : folderAppList) {
                mFolder.updateShortcuts(shortcutInfo);
            }
        }
    }

    /**
     * update folder content when card update shortcutinfo
     *
     * @param packageName appPckageName
     * @param className appClassName
     */
    public void updateFolder(String packageName, String className) {
        if (mFolder == null) {
            return;
        }
        mFolder.updateShortcuts(packageName, className);
    }

    /**
     * update folder content when card delete shortcutinfo
     *
     * @param isAllDeleted appIsAllDeleted
     * @param shortcutInfo the shortcut to update
     */
    public void updateFolder(boolean isAllDeleted, ShortcutInfo shortcutInfo) {
        if (mFolder == null) {
            return;
        }
        mFolder.updateShortcuts(isAllDeleted, shortcutInfo);
    }

    /**
     * card layout update any mFolder title
     *
     * @param title update title
     */
    public void updateFolder(String title) {
        if (mFolder == null) {
            Logger.info("FolderIcon", " folder is null");
            return;
        }
        mFolder.updateShortcutsTitle(title);
    }

    /**
     * Portrait lays the dock out as one row, landscape as one column, then rebuilds dock cells and
     * saves the new item positions.
     */
    private void reseatDockLayoutAfterAni() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat != null) {
            CellLayout dockLayout = hotseat.getLayout();
            int countDock = hotseat.getLayoutChildCount();
            boolean isLand = launcher.isLand();
            Workspace workspace = launcher.getWorkspace();
            workspace.resetDockLayout(dockLayout, countDock, isLand);
            if (!isLand) {
                dockLayout.setGridSize(countDock, 1, true);
            } else {
                dockLayout.setGridSize(1, countDock, true);
                // A column's cells share its size anew, as Launcher.resetHotseatLayout has them do.
                dockLayout.setNeedUpdateCellDimensAfterMeasure();
            }
            dockLayout.makeDockCellsForView(countDock, true, isLand);
            workspace.updateItemLocationsInDatabase(dockLayout);
        }
    }

    /**
     * forget DragIcon when come back home
     */
    public void forgetDragIcon() {
        // Requires a bound folder, since mFolder is not checked.
        mFolder.forgetDragIcon();
    }

    /**
     * Background is hidden while creating and shown again afterward; onDrop also reads the flag to
     * reserve a slot.
     */
    public void setIsFolderCreating(boolean flag) {
        mIsFolderCreating = flag;
        if (mPreviewBackground == null) {
            return;
        }
        if (mIsFolderCreating) {
            mPreviewBackground.setVisibility(View.INVISIBLE);
        } else {
            mPreviewBackground.setVisibility(View.VISIBLE);
        }
    }

    public boolean getIsFolderCreating() {
        return mIsFolderCreating;
    }

    /**
     * @param canvas the instance of canvas be created
     * @param xOffset the xOffset
     * @param yOffset the yOffset
     */
    public void drawDragPreview(Canvas canvas, int xOffset, int yOffset) {
        // Ends a running snap so the drag image shows the settled page; end also runs the
        // listener, clearing the snap flag and fixing mPreviewShowPage.
        if (mPreviewBackground != null) {
            mPreviewBackground.draw(canvas);
        }
        if (mIsSnapAnim) {
            mSnapPageAnim.end();
        }
        drawAllPreviewItems(canvas, xOffset, yOffset);
    }

    /**
     * Snaps only with more than a page minus one item; otherwise the shown page's items are drawn
     * up to the per-page cap and the preview count, with the drawn count as the page total.
     */
    protected void drawAllPreviewItems(Canvas canvas, int xOffset, int yOffset) {
        final int totalPageItems = mFolder.getItemCount();
        if (mIsSnapAnim && totalPageItems > getMinItemCountForSnapAnim()) {
            drawPageSnapAnim(canvas);
        } else {
            final List<View> items;
            if (FoldDeviceManager.isFullDisplayMode()) {
                items = mFolder.getFolderWorkspace().getItemsInFolderPage(mPreviewShowPage,
                    false, false, true);
            } else {
                items = mFolder.getFolderWorkspace().getItemsInFolderPage(mPreviewShowPage, false);
            }
            int drawRoundNum = getDrawPreviewEndIndex(items.size());
            final int startDraw = getDrawPreviewStartIndex();

            for (int i = startDraw; i < drawRoundNum; i++) {
                if (i <= (startDraw + sNumItemsInPreview) - 1) {
                    View item = items.get(i);
                    if (item instanceof TextView) {
                        TextView v = (TextView) item;
                        Drawable d = getPreViewDrawable(v);
                        int location = adjustLocationInFoldFullDisplay(i - startDraw);
                        mParams = computeAllPreviewItemDrawingParams(location, mParams, drawRoundNum);
                        mParams.setDrawable(d);
                        drawPreviewItem(canvas, mParams, xOffset, yOffset);
                    }
                }
            }
        }
    }

    /**
     * In full display mode with rtl, mirrors the location within its row.
     *
     * @param srcLocation the source location
     * @return the destination location
     */
    private int adjustLocationInFoldFullDisplay(int srcLocation) {
        // Mirrors the column within its row in full display RTL. Example: 3 columns, location 3 is
        // row 1 column 0 and becomes 5; the variable named page holds the row.
        if (!FoldDeviceManager.isFullDisplayMode() || !mIsSupportedRtl) {
            return srcLocation;
        }
        int page = srcLocation / sFolderIconAllPreview;
        int column = srcLocation % sFolderIconAllPreview;
        return sFolderIconAllPreview - 1 - column + page * sFolderIconAllPreview;
    }

    /**
     * Hooks for subclasses: the base draws from item 0 to the smaller of child count and page
     * size, and drop animations end fully opaque.
     */
    protected int getDrawPreviewStartIndex() {
        return 0;
    }

    protected int getDrawPreviewEndIndex(int childCount) {
        return Math.min(childCount, sPerPageMaxNum);
    }

    protected float getFinalAlpha(int indexInParent) {
        return 1.0f;
    }

    /**
     * @return the unread number bitmap of the folder
     */
    public Bitmap getFolderUnReadNumBitmap() {
        // keep the cached count while the card folder open/close animation is running
        if (!CardFolderAnimUtils.isOpenCloseAnimDoing() || mTotalUnreadCount < 0) {
            mTotalUnreadCount = mInfo.getUnreadCount();
        }
        // The bitmap shows mTotalUnreadCount, which stays at its cached value during a card folder
        // open or close animation unless it is still negative.
        return Utilities.getFolderNumIcon(getContext(), mTotalUnreadCount);
    }

    /**
     * Logs every page change with the info so snap and drag transitions can be traced.
     */
    public void setPreviewShowPage(int preViewShowPage) {
        mPreviewShowPage = preViewShowPage;
        Logger.info("FolderIcon", "setPreviewShowPage:" + preViewShowPage + " info:" + mInfo);
    }

    /**
     * folder icon preview snap animation
     *
     * @param snapToPage animate direction, 1 is next page, 0 is first page
     */
    public void showPageSnapAni(final int snapToPage) {
        // Always animates; the two-argument form can jump instantly.
        showPageSnapAni(snapToPage, true);
    }

    /**
     * folder icon preview snap animation or immediate execution
     *
     * @param direction animate direction, 1 is next page, 0 is pre page.
     * @param needAnimator if need animate
     */
    public void showPageSnapAni(final int direction, boolean needAnimator) {
        // With fewer than a full page there is nothing to snap, so the first page is shown.
        // Otherwise a fresh animator runs 500 ms, or 0 when no animation is wanted.
        if (mFolder.getItemCount() < sPerPageMaxNum) {
            mPreviewShowPage = 0;
            invalidate();
            return;
        }
        mSnapPageAnim = ValueAnimator.ofFloat(0, 1);
        mSnapPageAnim.setDuration(needAnimator ? 500 : 0);
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.57f, 0.51f, 0.09f, 0.99f);
        mSnapPageAnim.setInterpolator(interpolator);
        mSnapPageAnim.addListener(new AnimatorListenerAdapter() {

            public void onAnimationStart(Animator animation) {
                mIsSnapAnim = true;
            }

            // End fixes the shown page: 0 for direction 0, otherwise count divided by page size,
            // e.g. 10 items with 9 per page gives page 1.
            public void onAnimationEnd(Animator animation) {
                mIsSnapAnim = false;
                if (direction == 0) {
                    mPreviewShowPage = 0;
                } else {
                    mPreviewShowPage = mFolder.getItemCount() / sPerPageMaxNum;
                }
                Logger.info("FolderIcon",
                    "showPageSnapAni end, snapToPage:" + direction + " mPreviewShowPage:"
                        + mPreviewShowPage + " mInfo:" + mInfo);
            }
        });
        mSnapPageAnim.addUpdateListener(animation -> {
            Object value = animation.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            mSnapAnimValue = (Float) value;
            // Direction 0 runs progress from 1 to 0, so the pages slide back.
            if (direction == 0) {
                mSnapAnimValue = 1.0f - mSnapAnimValue;
            }
            invalidate();
        });
        mSnapPageAnim.start();
    }

    /**
     * First-page items are followed by the draw page's items, so indices past the preview count
     * land one page width to the right.
     */
    private void drawPageSnapAnim(final Canvas canvas) {
        List<View> itemList = getFirstPageItemsForSnapAnim();
        if (CollectionUtil.isListEmpty(itemList)) {
            return;
        }
        if (mPreviewDrawPage > 0) {
            List<View> items = mFolder.getFolderWorkspace()
                .getItemsInFolderPage(mPreviewDrawPage, false);
            if (!CollectionUtil.isListEmpty(items)) {
                itemList.addAll(items);
            }
        }
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            View next = itemList.get(i);
            if (next instanceof TextView) {
                TextView textView = (TextView)next;
                Drawable drawable = getPreViewDrawable(textView);
                mParams = computeAllPreviewItemDrawingParams(i, mParams, size);
                mParams.setDrawable(drawable);
                drawPreviewItem(canvas, mParams, mPreviewOffsetX, mPreviewOffsetY);
            }
        }
    }

    /**
     * Hook for subclasses: which items count as the first page, and the item count above which the
     * snap animation draws.
     */
    protected List<View> getFirstPageItemsForSnapAnim() {
        return mFolder.getFolderWorkspace().getItemsInFolderPage(0, false);
    }

    protected int getMinItemCountForSnapAnim() {
        return sPerPageMaxNum - 1;
    }

    /**
     * A running snap is ended first. Direction 1 moves to the page the next item would fill,
     * unless full; the other direction only returns to page 0 when off it and no drop is running.
     */
    public void previewSnapPage(int direction, boolean hasAnimation) {
        if (mIsSnapAnim) {
            mSnapPageAnim.end();
        }
        if (direction == 1) {
            if (!mFolder.isFull()) {
                mPreviewDrawPage = mFolder.getItemCount() / sPerPageMaxNum;
                if (hasAnimation) {
                    showPageSnapAni(direction);
                } else {
                    setPreviewShowPage(mPreviewDrawPage);
                    invalidate();
                }
            }
        } else if (mPreviewShowPage != 0 && !mIsDropToFolder) {
            mPreviewDrawPage = mFolder.getItemCount() / sPerPageMaxNum;
            if (hasAnimation) {
                showPageSnapAni(direction);
            } else {
                setPreviewShowPage(0);
                invalidate();
            }
        }
    }

    /**
     * When multi-window is unsupported or the launcher has focus, the normal cancel runs. If a
     * freeform task runs over the launcher, only the tint and helper are cleared.
     */
    private void cancelDownLongPress() {
        if (!MultiWindow.isSupport() || hasWindowFocus()) {
            cancelLongPress();
            return;
        }
        boolean isDrag = MultiWindow.isRunningTaskFreedom(ActivityManagerWrapper.getInstance().getRunningTask());
        if (isDrag) {
            Logger.info("FolderIcon", "when touch folder, freedom window is over launcher");
            setColorFilter(false);
            mLongPressHelper.cancelLongPress();
        } else {
            cancelLongPress();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is returned unchanged; this switch only adds press feedback and
        // long-press tracking.
        boolean result = super.onTouchEvent(event);

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                cancelDownLongPress();
                startClickDownAnim();
                // Watch for long-presses.
                mLongPressHelper.postCheckForLongPress(UiUtil.getLongPressTimeout());
                setPressed(true);
                setColorFilter(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving outside the view's area widened by the slop cancels the pending long
                // press but keeps the press tint until up or cancel.
                if (!ViewUtils.isPointInHotArea(this, getLeft() + event.getX(), getTop() + event.getY(), mSlop, event)) {
                    mLongPressHelper.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelClickDownAnim();
                setColorFilter(false);
                mLongPressHelper.cancelLongPress();
                // In productivity dock mode the name is also scaled back to 1 over 250 ms from its
                // current scale.
                if (Settings.isProductivityDockEnable()) {
                    final View mFolderName = (BubbleTextView)findViewById(
                        R.id.folder_icon_name);
                    if (mFolderName != null) {
                        SpringAnimationHelper.clickForScaleAnim(mFolderName, mFolderName.getScaleX(), 1f,
                            250);
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * set icon color filter
     *
     * @param isSetColorFilter whether setFilter
     */
    public void setColorFilter(boolean isSetColorFilter) {
        // Disabled items never get the tint; the change runs on the UI thread and targets the icon
        // registered on the tag's FolderInfo.
        if (getTag() instanceof ItemInfo && ((ItemInfo)getTag()).isDisabled()) {
            return;
        }

        final Activity context = Launcher.getLauncher();
        if (context == null) {
            return;
        }
        context.runOnUiThread(() -> {
            if (getTag() instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo)getTag();
                PorterDuffColorFilter filter = isSetColorFilter ? mPorterDuffColorFilter : null;
                if (folderInfo.getFolderIcon() != null && folderInfo.getFolderIcon().mPreviewBackground != null) {
                    folderInfo.getFolderIcon().mPreviewBackground.setColorFilter(filter);
                }
                invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Slop depends on the display, so it is read once the view is attached.
        mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        setColorFilter(false);
        mLongPressHelper.cancelLongPress();
    }

    /**
     * get folderBadge and set params
     *
     * @param info folderBadge
     */
    public void setBadgeInfo(FolderBadgeInfo info) {
        // A null argument is ignored; the old and new badge states decide whether to animate
        // before the new info replaces the old one.
        if (info != null) {
            Launcher launcher = Launcher.getLauncher();
            boolean preHasUnRead = mBadgeInfo.hasBadge(mInfo, launcher);
            boolean currentHasUnRead = info.hasBadge(mInfo, launcher);
            updateBadgeScale(preHasUnRead, currentHasUnRead);
            mBadgeInfo = info;
        }
    }

    /**
     * Animates only when the badge appears or disappears, the view is shown, and the device is not
     * a lite one. Show pops from 0.2 to 1 in 200 ms; hide shrinks from the current scale to 0.
     */
    private void updateBadgeScale(boolean preHadUnRead, boolean currentHasUnRead) {
        float newBadgeScale = currentHasUnRead ? 1f : 0f;
        boolean isBadgeAniVisibility = preHadUnRead ^ currentHasUnRead;
        if (isBadgeAniVisibility && isShown() && !Settings.isLiteDevice()) {
            ObjectAnimator animR;
            if (Float.compare(newBadgeScale, 1f) == 0) {
                // Show badge animation needs to linear change
                animR = ObjectAnimator.ofFloat(this, BADGE_SCALE_PROPERTY, 0.2f, 1f);
                animR.setInterpolator(new LinearOutSlowInInterpolator());
                animR.setDuration(200L);
            } else {
                animR = ObjectAnimator.ofFloat(this, BADGE_SCALE_PROPERTY, newBadgeScale)
                    .setDuration(200L);
            }
            // cancel last mBadgeScaleAnimator if mBadgeScaleAnimator is exist，
            // set current mBadgeScaleAnimator.
            ViewUtils.setBadgeAnimatorAndCancelLast(this, animR);
            animR.start();
        } else {
            // Cancels any pending badge animation, then sets the final scale directly so no old
            // animation overrides it.
            ViewUtils.setBadgeAnimatorAndCancelLast(this, null);
            mBadgeScale = newBadgeScale;
            invalidate();
        }
    }

    /**
     * @param shortcutInfos shortcutInfos list updated
     */
    public void updateUnReadScale(List<ShortcutInfo> shortcutInfos) {
        // The list is only checked for null; a valid call always runs the animated update.
        if (mInfo != null && shortcutInfos != null) {
            updateUnReadScale(true);
        } else {
            Logger.err("FolderIcon",
                String.format(Locale.ENGLISH, "updateUnReadScale.mInfo:%s infos:%s", mInfo, shortcutInfos));
        }
    }

    /**
     * @param explicitAnimation whether do explicit animation
     */
    public void updateUnReadScale(boolean explicitAnimation) {
        // Ignored while an unread animation runs. Zero to non-zero pops in from 0.2, non-zero to
        // zero shrinks out, other changes set the scale directly.
        if (mInfo == null) {
            return;
        }
        if (mIsDoingBadgeAni) {
            Logger.info("FolderIcon", "updateUnReadScale mIsDoingBadgeAni is true!");
            return;
        }
        int currentUnreadCount = mInfo.getUnreadCount();
        ObjectAnimator animR;
        if (explicitAnimation && !Settings.isLiteDevice()) {
            int lastCount = mInfo.getLastUnreadCount();
            // unread form zero to non-zero
            if (lastCount == 0 && currentUnreadCount > 0) {
                animR = ObjectAnimator.ofFloat(this, UNREAD_SCALE_PROPERTY, 0.2f, 1f);
                animR.setInterpolator(new LinearOutSlowInInterpolator());
                animR.setDuration(200L);
            } else if (lastCount > 0 && currentUnreadCount == 0) {
                // unread form non-zero to zero
                animR = ObjectAnimator.ofFloat(this, UNREAD_SCALE_PROPERTY, 1f, 0f);
                animR.setDuration(200L);
            } else {
                animR = null;
                mUnreadScale = currentUnreadCount > 0 ? 1f : 0f;
                invalidate();
            }
            if (animR != null) {
                LauncherAnimatorListenerAdapter.AnimationCompleteCallBack callBack = () -> mIsDoingBadgeAni = false;
                animR.addListener(new LauncherAnimatorListenerAdapter(callBack) {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIsDoingBadgeAni = true;
                    }
                });
                animR.start();
            }
        } else {
            mUnreadScale = currentUnreadCount > 0 ? 1f : 0f;
            invalidate();
        }
    }

    /**
     * Renders background and page-one items into a new bitmap of the background's size; null
     * before layout. With dynamic layout, items are scaled by background size over intrinsic size,
     * e.g. 120 / 140.
     */
    public Bitmap getFolderPreviewIcon() {
        if (mPreviewBackground == null) {
            Logger.warn("FolderIcon", " getFolderPreviewIcon folderIcon not init ! ");
            return null;
        }
        int width = mPreviewBackground.getWidth();
        int height = mPreviewBackground.getHeight();
        if (width == 0 || height == 0) {
            Logger.warn("FolderIcon", " drawable error , parms is illegal! ");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mPreviewBackground.draw(canvas);

        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            float scaleX = (float) width / mIntrinsicIconSize;
            float scaleY = (float) height / mIntrinsicIconSize;
            canvas.scale(scaleX, scaleY);
        }
        final List<View> items = mFolder.getFolderWorkspace().getItemsInFolderPage(0, false);
        int countPerPage = DataProcessUtil.getMinValue(CollectionUtil.isListEmpty(items) ? 0 : items.size(), sPerPageMaxNum);
        for (int i = 0; i < countPerPage; i++) {
            View item = items.get(i);
            if (item instanceof TextView) {
                TextView v = (TextView)item;
                Drawable d = v.getCompoundDrawables()[1];
                mParams = computeAllPreviewItemDrawingParams(i, mParams, countPerPage);
                mParams.setDrawable(d);
                // Parameters are computed for every item up to the page size, but only those
                // within the preview count are drawn.
                if (i <= (sNumItemsInPreview - 1)) {
                    drawPreviewItem(canvas, mParams, 0, 0, false);
                }
            }
        }
        return bitmap;
    }

    /**
     * return animaiton
     */
    public void showReturnHomeFolderMark() {
        // Lite devices only redraw. Otherwise a badge or unread count pops in from 0.2 to 1 over
        // 200 ms; a CardFolder also animates child badges.
        if (Settings.isLiteDevice()) {
            invalidate();
            return;
        }
        if (this instanceof CardFolder) {
            ((CardFolder)this).updateChildBadgeWithAnim();
        }
        if (Settings.getBadgeState() && mBadgeInfo != null && mBadgeInfo.hasBadge(mInfo, Launcher.getLauncher())) {
            ObjectAnimator badgeScaleAnimator = ObjectAnimator.ofFloat(this, BADGE_SCALE_PROPERTY, 0.2f, 1f);
            ViewUtils.setBadgeAnimatorAndCancelLast(this, badgeScaleAnimator);
            badgeScaleAnimator.setInterpolator(new LinearOutSlowInInterpolator());
            badgeScaleAnimator.setDuration(200).start();
        } else if (!Settings.getBadgeState() && mInfo != null && mInfo.getUnreadCount() > 0) {
            final ObjectAnimator animR = ObjectAnimator.ofFloat(this, UNREAD_SCALE_PROPERTY, 0.2f, 1f);
            animR.setInterpolator(new LinearOutSlowInInterpolator());
            animR.setDuration(200).start();
        } else {
            invalidate();
        }
    }

    /**
     * @param isReturnHomeDoing return anim whether is doing
     */
    public void setReturnHomeIsDoing(boolean isReturnHomeDoing) {
        // Repeated calls with the same value do nothing. Starting hides marks and background;
        // ending restores them, resets scale and alpha, then animates marks back in.
        Logger.info("FolderIcon", String.format(Locale.ENGLISH, "setReturnHomeIsDoing flag:%b mReturnHomeAnimDoing:%b",
            isReturnHomeDoing, mReturnHomeAnimDoing));
        if (mReturnHomeAnimDoing == isReturnHomeDoing) {
            return;
        }
        mReturnHomeAnimDoing = isReturnHomeDoing;
        if (mReturnHomeAnimDoing) {
            setHideMarkFlag(true);
            if (mPreviewBackground != null) {
                mPreviewBackground.setVisibility(View.INVISIBLE);
            }
        } else {
            Logger.info("FolderIcon", String.format(Locale.ENGLISH, "setReturnHomeIsDoing folderIcon alpha=%f, scale=%f",
                getAlpha(), getScaleX()));
            setHideMarkFlag(true);
            if (mPreviewBackground != null) {
                mPreviewBackground.setVisibility(View.VISIBLE);
            }
            if (Float.compare(getScaleX(), 1f) != 0) {
                setScaleX(1f);
                setScaleY(1f);
            }
            setAlpha(1f);
            setHideMarkFlag(false);
            showReturnHomeFolderMark();
        }
    }

    /**
     * for destroy animation
     *
     * @param drawable drawable
     * @param post post run
     */
    public void performDestroyAnimation(Drawable drawable, Runnable post) {
        // Shrinks the first item back out of the folder while the background fades.
        int duration = 200;
        animateFirstItem(drawable, duration, true, post);
    }

    /**
     * refresh the download progress
     */
    public void updateDownloadProgress() {
        if (mPreviewBackground == null) {
            Logger.warn("FolderIcon", "mPreviewBackground is null");
            return;
        }
        mPreviewBackground.notifyDownloading();
    }

    @Override
    public Optional<Bitmap> getViewBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            Logger.err("FolderIcon", " getBlurBitmap failed.");
            return Optional.empty();
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (isEmptyContinuityFolder()) {
            draw(canvas);
        } else {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas.save();
            canvas.translate(mPreviewOffsetX, mPreviewOffsetY);
            drawDragPreview(canvas, 0, 0);
            canvas.restore();
            drawBadge(canvas);
        }
        // Detaches the canvas from the bitmap before it is returned.
        canvas.setBitmap(null);
        return Optional.of(bitmap);
    }

    @Override
    public Rect getViewArea(Rect viewLoc, int width, int height) {
        if (viewLoc == null) {
            Logger.warn("FolderIcon", "getViewArea rect is null");
            return new Rect();
        }
        int left = viewLoc.left;
        int top = viewLoc.top;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * bind FolderWorkspace
     *
     * @param info FolderInfo
     * @param isOpenAnimation isOpenAnimation
     * @param index the index
     * @param isOpenInEditMode isOpenInEditMode
     */
    public void bindFolderWorkspace(FolderInfo info, boolean isOpenAnimation, int index, boolean isOpenInEditMode) {
        // Remembers the folder's current page as the edit content when it is a FolderCellLayout;
        // otherwise the previous value stays.
        if (mFolder == null || mFolder.getFolderWorkspace() == null) {
            Logger.warn("FolderIcon", "the folder is null");
            return;
        }
        View currentPage = mFolder.getFolderWorkspace().getChildAt(mFolder.getFolderWorkspace().getCurrentPage());
        if (currentPage instanceof FolderCellLayout) {
            mCurrentEditContent = (FolderCellLayout) currentPage;
        }
    }

    public void setNeedHideSelectedLabel(boolean events) {
        Logger.verbose("TAG", "setNeedHideSelectedLabel");
    }

    /**
     * draws the folder icon preview into a bitmap
     *
     * @param view drag target view
     * @param blurBitmapWidth folder width
     * @param blurBitmapHeight folder height
     * @param launcher launcher
     * @param badgeSize badge size
     * @return folder icon bitmap
     */
    public Bitmap createFolderIconBitmap(View view, int blurBitmapWidth, int blurBitmapHeight,
                                         Launcher launcher, int badgeSize) {
        // Non-FolderIcon views or a missing launcher yield a blank bitmap. The preview is offset
        // by half the badge size, e.g. 10 px for a 20 px badge, leaving room for it.
        if (!(view instanceof FolderIcon) || launcher == null) {
            return Bitmap.createBitmap(blurBitmapWidth, blurBitmapHeight, Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = Bitmap.createBitmap(blurBitmapWidth, blurBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        Rect folderRect = new Rect();
        view.getDrawingRect(folderRect);
        folderRect.set(0, 0, blurBitmapWidth, blurBitmapHeight);
        // offset by half of the badge size
        float badgeOffset = ((float) badgeSize) / 2;
        canvas.translate(badgeOffset, badgeOffset);

        FolderIcon folderIcon = (FolderIcon) view;
        folderIcon.drawDragPreview(canvas, 0, 0);
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * opened folder dynamic blur folder animation
     *
     * @param animatorHelper animatorHelper
     * @param rect opened folder Rect
     * @param folderPercent the page to open
     */
    public void createOwnAnimator(FolderAnimationHelper animatorHelper, final Rect rect, final int folderPercent) {
        // Lite builds use the helper's plain animation. Otherwise the page is mirrored in RTL,
        // e.g. index 0 of 3 pages becomes page 2, before blur and open animations start.
        if (mFolder == null || animatorHelper == null || mInfo == null
            || mFolder.getFolderWorkspace() == null) {
            Logger.warn("FolderIcon", "createOwnAnimator param is null");
            return;
        }
        if (RoPropConstant.IS_EMUI_LITE) {
            Logger.info("FolderIcon", "Open file in lite mode");
            animatorHelper.createOwnAnimator(rect);
            return;
        }

        int targetPage = RtlUtil.isRtl(getResources())
            ? mFolder.getFolderWorkspace().getPageCount() - 1 - folderPercent : folderPercent;
        mFolder.getFolderWorkspace().setCurrentPage(targetPage);
        animatorHelper.resetFolderInfo(rect);
        animatorHelper.createBlurAnimator(rect, false);
        CardFolderAnimation.getInstance()
            .openFolder(Launcher.getLauncher(), this, mFolder.getFolderWorkspace().getCurrentPage());
    }

    /**
     * opened folder dynamic blur folder animation by shrink
     *
     * @param shouldAnimate opened folder close whether anim
     * @param openFolderPosition opened folder  position
     */
    public void animateClosed(boolean shouldAnimate, final int openFolderPosition) {
        // Lite builds shrink the folder into the icon directly; otherwise the animated path runs
        // the card folder return, and the non-animated path only restores the name's alpha.
        if (mFolder == null || mInfo == null || mFolder.getFolderWorkspace() == null) {
            return;
        }

        if (RoPropConstant.IS_EMUI_LITE) {
            mFolder.shrinkAndFadeInFolderIcon(this, shouldAnimate);
            return;
        }

        if (shouldAnimate) {
            mFolder.initShrinkAndFadeInFolderIcon(this, shouldAnimate);
            CardFolderAnimation.getInstance().backToFolder(Launcher.getLauncher(), mFolder,
                mFolder.getFolderWorkspace().getCurrentPage());
        } else {
            mFolder.getFolderIcon().getFolderName().setAlpha(1.0f);
        }
    }

    /**
     * Returns the top compound drawable, or null for views that are not TextViews.
     */
    protected Drawable getPreViewDrawable(View item) {
        Drawable d = null;
        if (item instanceof TextView) {
            TextView v = (TextView) item;
            d = v.getCompoundDrawables()[1];
        }
        return d;
    }

    /**
     * sets the intrinsic icon size, taken from the cell calculator in dynamic layout
     *
     * @param intrinsicIconSize the intrinsicIconSize
     */
    protected void calculateIntrinsicIconSize(int intrinsicIconSize) {
        // With dynamic layout the calculator's icon size wins over the argument.
        mIntrinsicIconSize = DynamicLayoutUtil.isDynamicLayoutEnabled() ? (int)CellNumCalculator
                .getInstance(Launcher.getLauncher()).getIconSize(true) : intrinsicIconSize;
    }

    /**
     * releases the cached resources of the folder.
     */
    public void releaseFolderResources() {
        // Requires a bound folder; releases the background, workspace bubble icons, folder info
        // and folder in that order.
        if (mFolder == null) {
            return;
        }
        if (mPreviewBackground != null) {
            mPreviewBackground.releaseResources();
        }
        FolderWorkspace folderWorkspace = mFolder.getFolderWorkspace();
        if (folderWorkspace != null) {
            folderWorkspace.removeFolderWorkspaceBubbleIcon(true);
        }
        FolderInfo folderInfo = mFolder.getInfo();
        if (folderInfo != null) {
            folderInfo.releaseResourcesOnDestroy();
        }
        mFolder.releaseResourcesOnDestroy();
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // In wisdom layout mode, click and long-click actions are removed from the accessibility
        // node.
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            TalkBackUtils.removeClickAndLongClickAccessibilityAction(info);
        }
    }

    /**
     * Returns an empty immutable list when no folder is bound.
     */
    public List<View> getChildViewInFolder() {
        if (mFolder == null) {
            return Collections.emptyList();
        }
        return mFolder.getAllChildView();
    }

    public HiFolder getHiFolder() {
        return mHiFolder;
    }

    public FolderPreviewItemParams getFolderPreviewItemParam() {
        return mParams;
    }

    public BubbleTextView getFolderName() {
        return mFolderName;
    }

    public BubbleImageView getPreviewBackground() {
        return mPreviewBackground;
    }

    /**
     * @return Return the shortcutInfo of the preview page.
     */
    public List<ShortcutInfo> getCurrentPageShortcutList(boolean isOutSide) {
        // Slices the sorted shortcuts for the current page, mirrored in RTL, capped at the preview
        // count. Example: 9 per page, page 1, 14 items gives items 9 to 13.
        List<ShortcutInfo> shortcutInfos = mInfo.getFolderShortcutList();
        FolderUtils.sortFolderShortcuts(shortcutInfos);
        List<ShortcutInfo> appLists = new ArrayList<>(shortcutInfos);
        List<ShortcutInfo> result = new ArrayList<>();
        int realPageIndex;

        if (RtlUtil.isRtl(getResources())) {
            realPageIndex = mFolder.getFolderWorkspace().getPageCount() - 1 - mFolder.getFolderWorkspace().getCurrentPage();
        } else {
            realPageIndex = mFolder.getFolderWorkspace().getCurrentPage();
        }
        int start = realPageIndex * sPerPageMaxNum;
        int end = DataProcessUtil.getMinValue(sNumItemsInPreview + start, appLists.size());
        for (int i = start; i < end; i++) {
            if (i >= 0 && i < appLists.size()) {
                result.add(appLists.get(i));
            }
        }
        return result;
    }

    @Override
    public boolean isRecentAppInDock() {
        return false;
    }

    /**
     * Builds a square centered on the icon. Example: icon 140, transparent edge 7, scale 1, center
     * 300, 400 gives 237, 337, 363, 463 after rounding up.
     */
    public RectF getRectInDragLayer(float computeScale) {
        int[] location = new int[2];
        ViewUtils.getSelfLocationInScreen(this, true, location);
        float widthPerSide = CellNumCalculator.getInstance(Launcher.getLauncher()).getIconSize(true);
        int transparentSideSize = getTransparentSideSize();
        adjustOffsetXy(location, computeScale);
        float widthValue = (widthPerSide - 2 * transparentSideSize) * computeScale;
        float left = (float) Math.ceil(location[0] - widthValue / 2);
        float top = (float) Math.ceil(location[1] - widthValue / 2);
        float right = (float) Math.ceil(left + widthValue);
        float bottom = (float) Math.ceil(top + widthValue);
        return new RectF(left, top, right, bottom);
    }

    /**
     * With a fixed ratio the edge is computed each call, e.g. 192 px gives 10, and not cached;
     * otherwise it is measured once from the preview bitmap.
     */
    public int getTransparentSideSize() {
        if (mTransparentSize > 0) {
            return mTransparentSize;
        }
        int size = (int) CellNumCalculator.getInstance(Launcher.getLauncher()).getIconSize(true);
        if (LauncherAnimUtils.isIconHyalineWidthFixedRatio(2)) {
            return Math.round(0.052083332f * size);
        }
        Bitmap bitmap = getFolderPreviewIcon();
        mTransparentSize = LauncherAnimUtils.getIconHyalineWidth(bitmap);
        return mTransparentSize;
    }

    /**
     * Moves the location from the view's top-left to the icon center. Example: cell 200, icon 140,
     * padding 10 gives x + 30 + 70 and y + 10 + 70.
     */
    private void adjustOffsetXy(int[] location, float scale) {
        final Launcher launcher = Launcher.getLauncher();
        int[] cellSize = getViewCellWidthAndPaddingTop(this, launcher, (int) mInfo.getContainer());
        int width = (int) (cellSize[0] * scale);
        int paddingTop = (int) (cellSize[1] * scale);
        int padding = (int) (CellNumCalculator.getInstance(launcher).getIconSize(true) * scale);
        int dx = (width - padding) / 2;
        location[0] = calculateViewX(location[0]) + dx + padding / 2;
        location[1] = location[1] + paddingTop + padding / 2;
    }

    /**
     * Wraps x into the window width. Example: width 1080 maps 1500 to 420 and -100 to 980; a
     * non-positive width is treated as 1, which gives 0.
     */
    private int calculateViewX(int posX) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return posX;
        }
        int screenWidth = launcher.getWindowWidth();
        if (screenWidth <= 0) {
            Logger.info("FolderIcon", "screenWidth error.");
            screenWidth = 1;
        }

        int viewX = posX % screenWidth;
        if (viewX < 0) {
            viewX += screenWidth;
        }
        return viewX;
    }

    /**
     * Uses the workspace cell width, or the dock's cell width for the hotseat container, plus the
     * view's top padding.
     */
    private int[] getViewCellWidthAndPaddingTop(View view, Launcher launcher, int container) {
        int[] size = new int[2];
        size[0] = (int) CellNumCalculator.getInstance(launcher).getCellWidth();
        size[1] = view.getPaddingTop();
        // -101 is the hotseat container
        if (container == -101) {
            size[0] = Settings.isPadProductivityDockEnable()
                ? ProductivityDockData.getDockCellWidth()
                : (int) LauncherLayoutManager.getInstance().getHotSeatCellWidth(launcher);
        }
        return size;
    }

    /**
     * Same slot width formula as the preview, but with the current gap and margin, without
     * resetPreviewEdgeMargin. Example: 128 with margin 14, 3 columns, gap 3 gives 31.
     */
    public int getFolderCellIconSize() {
        float iconGapInPreview = sIconGapInPreview;
        setPreviewSizeNotEdge(Launcher.getLauncher());
        float previewEdgeMargin = sPreviewSizeNotEdge - sPreviewEdgeMargin * 2;
        return Math.round((previewEdgeMargin - ((sFolderIconAllPreview - 1) * iconGapInPreview * 1.0f))
            / sFolderIconAllPreview);
    }

    /**
     * Icon size minus the transparent edge on both sides; width and height are equal.
     */
    private int calculateFolderSize() {
        int widthPerSide = (int) CellNumCalculator.getInstance(Launcher.getLauncher()).getIconSize(true);
        int space = getTransparentSideSize() * 2;
        return widthPerSide - space;
    }

    public int getFolderWidth() {
        return calculateFolderSize();
    }

    public int getFolderHeight() {
        return calculateFolderSize();
    }

    /**
     * Empty when no folder is bound.
     */
    public Optional<FolderWorkspace> getFolderWorkspace() {
        return Optional.ofNullable(mFolder).map(Folder::getFolderWorkspace);
    }

    public void setFolderWorkspaceAlpha(float alpha) {
        Logger.verbose("FolderIcon", "setFolderWorkspaceAlpha");
    }

    /**
     * Uses the center pixel of the background; a pixel of 0 matches the empty cache, so it is
     * looked up again next time. Without a background, a color resource is returned uncached.
     */
    public int getFolderBackgroundColor() {
        if (mBackgroundColorCache != 0) {
            return mBackgroundColorCache;
        }

        final Optional<Drawable> backgroundOptional = FolderIcon.getBackgroundDrawable(Launcher.getLauncher());
        backgroundOptional.ifPresent(background -> {
            mBackgroundColorCache = GraphicUtil.getCenterPixelFromDrawable(background);
        });
        if (backgroundOptional.isPresent()) {
            return mBackgroundColorCache;
        }

        final Resources resources = (Launcher.getLauncher() == null)
            ? null : Launcher.getLauncher().getResources();
        if (resources == null) {
            return mBackgroundColorCache;
        }
        int res = (WallpaperUtil.getBackgroundFixRes(R.color.card_folder_background_color,
            R.color.card_folder_background_color_50));
        return resources.getColor(res, null);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !launcher.shouldInterceptRequestFocus("folder")) {
            return super.requestFocus(direction, previouslyFocusedRect);
        }
        return false;
    }

    public boolean isExistFolderCalculator() {
        return true;
    }

    /**
     * May be 0 when the cache was reset and not recomputed yet.
     */
    public static int getPreviewSizeNotEdge() {
        return sPreviewSizeNotEdge;
    }

    @Override
    public boolean canPopupShortcut() {
        return false;
    }

    /**
     * The next drawCustomizeIcon rebuilds the number bitmap.
     */
    public void clearUnreadBitmap() {
        mUnreadNumBitmapCache = null;
    }

    public View getBackgroundView() {
        return mPreviewBackground;
    }

    public int getCardFolderItemCount() {
        return sNumItemsInPreview;
    }

    public int getCardFolderMaxCountX() {
        return sFolderIconAllPreview;
    }

    public int getCardFolderMaxCountY() {
        return sFolderIconAllPreview;
    }

    /**
     * Returns null in this class.
     */
    public CardFolderWorkspace getCardFolderWorkspace() {
        return null;
    }

    public FolderCellLayout getCurrentEditContent() {
        return mCurrentEditContent;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public int getFolderIconAllPreview() {
        return sFolderIconAllPreview;
    }

    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    public int getFolderPreViewIconCount() {
        return sPerPageMaxNum;
    }

    public FolderInfo getInfo() {
        return mInfo;
    }

    public static boolean isStaticValuesDirty() {
        return sIsStaticValuesDirty;
    }

    /**
     * Sets the shared cache directly; 0 makes the next setPreviewSizeNotEdge with a launcher
     * recompute it.
     */
    public static void setPreviewSizeNotEdge(int previewSizeNotEdge) {
        sPreviewSizeNotEdge = previewSizeNotEdge;
    }

    public static void setPreviewSizeNotScaled(int previewSizeNotScaled) {
        sPreviewSizeNotScaled = previewSizeNotScaled;
    }

    public static void setStaticValuesDirty(boolean isStaticValuesDirty) {
        sIsStaticValuesDirty = isStaticValuesDirty;
    }

    /**
     * The next getFolderBackgroundColor reads the color again.
     */
    public void resetFolderBackgroundColorCache() {
        mBackgroundColorCache = 0;
    }

    public void setDropToFolder(boolean dropToFolder) {
        mIsDropToFolder = dropToFolder;
    }

    public void setHideMarkFlag(boolean hideMark) {
        mHideMark = hideMark;
    }

    /**
     * While true, dispatchDrawPreviewItem skips items and badges.
     */
    public void setIsOpenAnimation(boolean isOpenAnimation) {
        mIsOpenAnimationDoing = isOpenAnimation;
    }

    public void setPreviewDrawPage(int previewPage) {
        this.mPreviewDrawPage = previewPage;
    }

    /**
     * Runs on a pool thread to fetch the placeholder image bytes without blocking drawing; it
     * holds the icon until it finishes.
     */
    private static class GetEmptyIconRunnable implements Runnable {
        private FolderIcon mCurrentFolderIcon;

        GetEmptyIconRunnable(FolderIcon folderIcon) {
            this.mCurrentFolderIcon = folderIcon;
        }

        @Override
        public void run() {
            byte[] data = IconBitmapUtils.getImageFromDownloadUrl(
                "content://com.huawei.hifolder.imageservice.CONTENT_URI/item/",
                "HWContinuityNoConnectDefaultIconAdaptMaskLauncherDisplayLeft");
            // The resulting drawable is not kept here; the invalidate posted to the UI thread lets
            // the next draw ask HiFolderTools for it again.
            HiFolderTools.getDrawableFromByteByOriginStyle(LauncherApplication.getActiveInstance(), data);
            Launcher.getLauncher().runOnUiThread(() -> mCurrentFolderIcon.invalidate());
        }
    }
}
