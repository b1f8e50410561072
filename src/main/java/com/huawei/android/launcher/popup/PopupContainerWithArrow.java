/*
 * Builds, positions and animates the long-press popup menu shown beside a launcher icon, card,
 * widget or folder, with a full-screen blur view placed behind it. showForIcon first runs canShow,
 * then inflates a container and calls canShowHeader, which sets the header flags and
 * mHeaderItemCount as side effects. populateAndShow then adds the blur view, placeholder shortcut
 * and notification rows and the header rows, measures, and positions everything with
 * orientAboutIcon, rebuilding in reverse order when the menu lands above the icon. Shortcut and
 * notification content is filled later from the worker looper. Static fields hold the one blur
 * view, its drawable, the running open/close animator and the hidden side cell layouts, and the
 * static blur entry points share them. Closing goes through animateClose and then closeComplete,
 * which unregisters the drag listener and removes the blur view and the container.
 */
package com.huawei.android.launcher.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherOpRecord;
import com.huawei.android.launcher.MultiWindowAppController;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.slide.SlidingAnimConfig;
import com.huawei.android.launcher.abilityform.composite.AdIconCache;
import com.huawei.android.launcher.abilityform.composite.core.AbilityFormViewEnableUtils;
import com.huawei.android.launcher.abilityform.composite.core.CommandConsumer;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.DynamicMenuInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.utils.CombinationCardUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetLinearLayout;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.PropertyResetListener;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.badge.BadgeInfo;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderReporter;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.decouple.popup.PopupHeaderViewBuilderManager;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.drawer.AllAppsContainerView;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.graphics.IconPalette;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.notification.NotificationItemView;
import com.huawei.android.launcher.notification.NotificationKeyData;
import com.huawei.android.launcher.notification.NotificationMainView;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.shortcuts.ShortcutsItemView;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.views.BaseDragLayer;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * As a DragSource and DragListener it is registered with the drag controller in populateAndShow
 * and removed in closeComplete, so drags started from its rows call onDragStart and onDragEnd
 * here.
 */
public class PopupContainerWithArrow extends AbstractPopupContainer implements DragSource, DragController.DragListener {
    private static final String TAG = "PopupContainerWithArrow";

    /**
     * Holds the open or close AnimatorSet that is running, or null. It is static, so showForIcon
     * can cancel a previous popup's animation before a new one opens. Each end listener sets it
     * back to null, and onDragEnd and isInAnimating read it to tell whether an animation is still
     * in progress.
     */
    private static Animator sOpenCloseAnimator;

    /**
     * When set by keepBlurWhenClose, a close skips the blur fade and leaves the blur view and
     * hidden screen icons in place. removeBlurView resets it to false, so it applies to a single
     * close only.
     */
    private static AtomicBoolean sKeepBlurWhenClose = new AtomicBoolean(false);

    /**
     * Set from outside through setPadButtonSecondaryClicked; while true, isRefreshBackground
     * returns true and animateOpen refreshes the blur background.
     */
    private static AtomicBoolean sIsPadButtonSecondaryClicked = new AtomicBoolean(false);

    /**
     * Set through setPadRecentItemLongClicked; while true, isRefreshBackground returns true, and
     * orientAboutIcon restores the icon rect to normal scale before placing the menu.
     */
    private static AtomicBoolean sIsPadRecentItemLongClicked = new AtomicBoolean(false);

    /**
     * Background of the blur view when unified blur is used, assigned in setDrawableForBlur.
     * releaseBlurDrawable calls release() on it and nulls it, and closeBlurBg returns early while
     * it is null.
     */
    private static UnifiedBlurDrawable sBlurDrawable;

    /**
     * The single blur overlay in the drag layer, tagged with drag_blur_view_id so handleRemoveBlur
     * can find it. It is static, so the static blur helpers act on whichever popup created it
     * last. Each removal path sets it to null.
     */
    private static PopupBlurView mBlurView;

    /**
     * Fade-out animator started by removeBlurWithAnimation. Its end listener removes the blur
     * view, so cancelSuggestionAnimation, which cancels it, also ends in that removal.
     */
    private static ValueAnimator mBlurAlphaAnimator;

    /**
     * Layered drawable built by getFolderBlur from the cached blur drawable and a freshly blurred
     * snapshot. It is read through getFolderBlurDrawable and dropped by releaseFolderBlurDrawable.
     */
    private static Drawable sFolderBlur;

    /**
     * Caches the left cell layout hidden by setScreenIconAlpha(false), so the same instance is
     * shown again later even if the workspace's neighbours have changed. It is nulled once shown.
     */
    private static CellLayout sLeftCellLayout;

    /**
     * Same caching as the left layout, for the right neighbour cell layout.
     */
    private static CellLayout sRightCellLayout;

    /**
     * Ordered action codes collected while header rows are added. The card header replays them in
     * isAboveIconViewAdd and isBelowIconViewAdd. It is static and is cleared at the start of every
     * populateAndShow, so it only ever reflects the latest popup.
     */
    private static List<Integer> mAbilityFormList = new ArrayList<>();

    /**
     * Set when the item is a hot-app live folder; the basic header is then added last, after the
     * extended rows, instead of in the usual slot.
     */
    private boolean mIsShowUninStallCloudFolderHeader;

    private boolean mIsShowEditAbilityFormHeader;

    private boolean mIsShowMultiWindowOpenHeader;

    private boolean mIsShowAbilityFormManageHeader;

    /**
     * This flag and the four that follow are filled by initHeaderForShortcut. initDropActionViews
     * then turns each true flag into one action in the basic header.
     */
    private boolean mIsShareable = false;

    private boolean mIsUninstallable = false;

    private boolean mIsRemovable = false;

    /**
     * Starts true and is recomputed only when a form has composed info. When false it suppresses
     * action 9 in initDropActionViews and in handlePopupIconAddDropActionView.
     */
    private boolean mIsOnlyOneItemInXiaoYi = true;

    private boolean mIsCloned = false;

    private boolean mIsDropScreenSupported = false;

    private boolean mIsPopDislike = false;

    private boolean mIsPopPin = false;

    private boolean mIsShowDynamicMenu = false;

    private boolean mIsShowPortfolioCardMenu = false;

    /**
     * Number of header actions counted by canShowHeader and its helpers. It decides whether a
     * header is shown, the container width from PopupUtil, single-view mode and showHeader().
     * initDropActionViews may reset it for dock recent items.
     */
    private int mHeaderItemCount = 0;

    /**
     * True when the item is a LauncherAbilityFormInfo that reports isAbilityFormContainer. This
     * turns off unified blur and the header layout-param adjustment, and routes the header through
     * the card path.
     */
    private boolean mIsTemporaryAbilityFormContainer;

    private boolean mIsRecommendInFormStack = false;

    /**
     * Rect of the icon in drag-layer coordinates, written by orientAboutIcon or
     * setPositionOfContainerPopup. The shrink methods and adjustPositionByNavigation read it, so
     * it must be filled before they run. getTempRect exposes the same instance.
     */
    private final Rect mTempRect = new Rect();

    /**
     * The icon the menu opened for, of any Popupable type. The inherited mOriginalIcon is set only
     * when the icon is a BubbleTextView, so code that needs a card, folder or widget falls back to
     * this field.
     */
    private Popupable mPopupIcon;

    private ShortcutsItemView mShortcutsItemView;

    private NotificationItemView mNotificationItemView;

    /**
     * First action of the first child after the final row order. onDragEnd passes it to the
     * accessibility hover handler.
     */
    private View mFirstPopupView;

    private PopupContainerHeader mHeaderView;

    /**
     * Set by onDragStart so that the close animation only hides the container. onDragEnd then
     * calls closeComplete, or clears the flag if an animation is still running so the animation's
     * end listener does the removal.
     */
    private boolean mIsDeferContainerRemoval;

    /**
     * Set through setIsEmpty. It sends handleClose to the productivity empty-menu close, and
     * closeComplete re-enables the shortcuts container for the next long press.
     */
    private boolean mIsEmptyMenu = false;

    private boolean mIsSceneCardInFormStack;

    private boolean mIsAbilityFormStack;

    private boolean mIsFormCombinationGroupView;

    private boolean mIsCard;

    private boolean mIsShowHeader;

    /**
     * Position of the last ACTION_DOWN seen by onInterceptTouchEvent, used to measure how far
     * later moves travel.
     */
    private PointF mInterceptTouchDown = new PointF();

    /**
     * Becomes true once a shrink method has cut a scroll area's height. From then on
     * onInterceptTouchEvent never intercepts, so the scroll view gets the moves.
     */
    private boolean mIsShortcutsScrollable = false;

    /**
     * Focus order for keyboard and screen-reader navigation, filled in layout order by
     * initItemViewList. The 8 is only the initial capacity.
     */
    private List<View> mItemViewList = new ArrayList<>(8);

    /**
     * Running notification height-shrink set. A new request cancels it first, and its end listener
     * nulls it.
     */
    private AnimatorSet mReduceHeightAnimatorSet;

    /**
     * True after the open blur animation hid the screen icons. removeBlurView passes it as the
     * force flag, so the icons come back even if unified blur has since turned off.
     */
    private boolean mScreenIconHide = false;

    /**
     * Drag distance in pixels that createPreDragCondition must exceed before a drag starts.
     */
    private final int mStartDragThreshold;

    private int mBlurAnimDuration;

    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the drag threshold dimension and the blur open duration once per instance. animateOpen
     * uses the duration when unified blur is off.
     */
    public PopupContainerWithArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStartDragThreshold = getResources().getDimensionPixelSize(
                R.dimen.deep_shortcuts_start_drag_threshold);
        mBlurAnimDuration = getResources().getInteger(R.integer.config_blurViewOpenDuration);
    }

    /**
     * Returns null when canShow fails, while waiting for multi-window, without a launcher, or when
     * canShowHeader finds nothing to show. Otherwise it returns the container, even one closed at
     * once because it had no rows. The checks run before inflation, so a refused request leaves no
     * view behind.
     */
    public static PopupContainerWithArrow showForIcon(Popupable originalIcon) {
        if (!canShow(originalIcon)) {
            Logger.warn(TAG, "showForIcon: canShow is false " + originalIcon);
            return null;
        }

        if (MultiWindow.isInWaitingMultiWindowState()) {
            Logger.warn(TAG, "showForIcon: is in waiting multi window state. not show for icon "
                    + originalIcon);
            return null;
        }
        // Cancels any previous popup's open or close animation. Its listener then clears the
        // shared reference before the new popup sets its own.
        if (sOpenCloseAnimator != null) {
            sOpenCloseAnimator.cancel();
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "showForIcon launcher is null. " + originalIcon);
            return null;
        }
        PopupDataProvider popupDataProvider = launcher.getPopupDataProvider();
        final ItemInfo originalItemInfo = (ItemInfo) ((View) originalIcon).getTag();

        // Both lists come from the data provider for the icon's item. They are empty when there is
        // nothing to show, and canShowHeader and populateAndShow read them.
        List<String> shortcutIds = popupDataProvider.getShortcutIdsForItem(originalItemInfo);
        List<NotificationKeyData> notificationKeys =
            popupDataProvider.getNotificationKeysForItem(originalItemInfo);

        final PopupContainerWithArrow arrow = (PopupContainerWithArrow) launcher
                .getLayoutInflater().inflate(R.layout.popup_container, launcher.getDragLayer(),
                        false);
        // Kept invisible, at 0.9 alpha, until animateOpen after measuring and positioning, so no
        // unplaced frame is drawn.
        arrow.setVisibility(View.INVISIBLE);
        arrow.setAlpha(0.9f);
        // Must run before canShowHeader: the header checks read mOriginalIcon, and a folder's
        // title is hidden here first.
        arrow.setOriginalIcon(originalIcon);
        // canShowHeader sets every header flag and mHeaderItemCount that populateAndShow reads. It
        // is called once per instance because its counters only add up.
        if (!arrow.canShowHeader(originalItemInfo, originalIcon, shortcutIds, notificationKeys,
            launcher)) {
            Logger.warn(TAG, "showForIcon: canShowHeader is false. " + originalItemInfo);
            return null;
        }

        arrow.populateAndShow(originalIcon, shortcutIds, notificationKeys);
        // Hides the combination group's title while the menu is up; closeComplete shows it again.
        arrow.showFormCombinationGroupTitle(false);
        if (arrow.mItemViewList.size() == 0) {
            Logger.info(TAG, "showForIcon: mItemViewList is empty. " + originalIcon);
            // Nothing to show, close right away
            arrow.closeComplete();
        } else {
            // The wallpaper command is sent on a background executor, away from the UI thread that
            // is about to animate the menu open.
            ExecutorsEx.WALLPAPER_HELPER_EXECUTOR.execute(
                    new TaskWrapper(() -> arrow.startWallpaperAnimationImpl(launcher),
                            "PopupContainerWithArrow.showForIcon"));
            LauncherReporterUtils.reportAbilityFormLongClicked(originalItemInfo, launcher);
        }
        if (CloudFolderUtil.isHotAppLiveFolder(originalItemInfo)) {
            ContinuityFolderReporter.reportLongPressHotAppsFolder(originalItemInfo);
        }
        if (originalIcon instanceof FolderIcon) {
            // Makes the folder name visible again after setOriginalIcon hid it. This uses the same
            // isNeedShowIconTitle test, so folders excluded there are left untouched.
            if (arrow.isNeedShowIconTitle(originalIcon)) {
                ((FolderIcon) originalIcon).mFolderName.setVisibility(View.VISIBLE);
            }
        }
        return arrow;
    }

    /**
     * Sends the blur command to the wallpaper only when the decor view has a window token, since
     * sendWallpaperCommand needs one. It passes zero coordinates and no extras. Any exception is
     * logged and swallowed, so a failure never stops the menu.
     */
    private void startWallpaperAnimationImpl(Launcher launcher) {
        if (launcher != null && launcher.getWindow() != null && launcher.getWindow().getDecorView()
                != null && launcher.getWindow().getDecorView().getWindowToken() != null) {
            try {
                String action = "android.wallpaper.launcher.blur";
                WallpaperManager.getInstance(launcher).sendWallpaperCommand(
                        launcher.getWindow().getDecorView().getWindowToken(), action, 0, 0, 0, null);
                Logger.ii(TAG, String.format(Locale.ROOT, "startWallpaperAnimationImpl send:%s",
                        action));
            } catch (IllegalArgumentException iae) {
                Logger.warn(TAG, "startWallpaperAnimationImpl, IllegalArgumentException");
            } catch (Exception e) {
                Logger.warn(TAG, "startWallpaperAnimationImpl, other exception");
            }
        } else {
            Logger.warn(TAG, "startWallpaperAnimationImpl, window para is null");
        }
    }

    /**
     * Records the icon in mPopupIcon, and in mOriginalIcon too when it is a BubbleTextView. It
     * reports a widget host view that has widget info, and hides a folder's title.
     */
    private void setOriginalIcon(Popupable originalIcon) {
        if (originalIcon instanceof BubbleTextView) {
            mOriginalIcon = (BubbleTextView) originalIcon;
        }

        if (originalIcon instanceof LauncherAppWidgetHostView) {
            Object tag = ((LauncherAppWidgetHostView) originalIcon).getTag();
            if (tag instanceof LauncherAppWidgetInfo) {
                LauncherReporterUtils.reportDropWidget(mLauncher, (LauncherAppWidgetInfo) tag);
            }
        }

        if (originalIcon instanceof FolderIcon) {
            if (isNeedShowIconTitle(originalIcon)) {
                ((FolderIcon) originalIcon).mFolderName.setVisibility(View.INVISIBLE);
            }
        }

        mPopupIcon = originalIcon;
        // Called with false here and with true in closeComplete, so the freeze state is paired
        // with the menu's lifetime.
        AbilityFormViewEnableUtils.freezeNonselectedChildAbilities(false, originalIcon);
    }

    /**
     * Creates a fresh PopupBlurView each time and replaces the static reference. With unified blur
     * the background is sBlurDrawable at alpha 1. Otherwise it is a generic popup background at
     * alpha 0, which addBlurAnimator fades in. The view is sized to the popup container and added
     * to the drag layer before the container, so it sits underneath.
     */
    private void addBlurViewToDragLayer(boolean isFolder) {
        mBlurView = new PopupBlurView(getContext());
        boolean showBlur = isShowUnifiedBlur() && !mIsTemporaryAbilityFormContainer;
        if (showBlur) {
            if (isFolder) {
                // A folder needs its own layered blur; getFolderBlur leaves sFolderBlur unchanged
                // if no launcher or snapshot is available.
                getFolderBlur();
            }
            setDrawableForBlur();
            mBlurView.setBackground(sBlurDrawable);
        } else {
            Drawable bg = PopupBlurBgHelper.getPopupBlurBg(null, 1.0f, 72);
            mBlurView.setBackground(bg);
        }
        mLauncher.getDragLayer().addView(mBlurView);
        BaseDragLayer popupContainer = getPopupContainer();
        mBlurView.getLayoutParams().width = popupContainer.getWidth();
        mBlurView.getLayoutParams().height = popupContainer.getHeight();
        mBlurView.setAlpha(showBlur ? 1f : 0f);
        // The blur view gets the icon so it can draw it over the blur, preferring the
        // BubbleTextView form when there is one.
        mBlurView.setPopupView(mOriginalIcon == null ? mPopupIcon : mOriginalIcon);
        mBlurView.setId(R.id.drag_blur_view_id);
        if (CardFolderUtils.isInCardFolder(mOriginalIcon)) {
            mBlurView.setNeedDrawForeground(true);
        }
        // 屏蔽鼠标右键在popupview显示时点击桌面穿透响应
        mBlurView.setOnGenericMotionListener((v, e) -> true);
        // Drag-layer content is hidden from the screen reader while the menu is open;
        // removeBlurView restores it.
        TalkBackUtils.setDragLayerNoAccessibility();
        CloudFolderExposureEventDispatcher.dispatcherExposureEvent(2, true);
    }

    /**
     * Copies the icon-views snapshot as the destination bitmap and blurs the snapshot into it at
     * the medium blur radius. It then stacks the cached unified blur drawable under the result.
     */
    private void getFolderBlur() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        BitmapDrawable bg = Utilities.getUnifiedBlurDrawableCache(launcher);
        Optional<Bitmap> bitmap = UnifiedBlurUtils.getIconViewsBitmap(launcher, 1.1f);
        if (!bitmap.isPresent()) {
            return;
        }
        Bitmap backBlurBitmap = Bitmap.createBitmap(bitmap.get());
        backBlurBitmap = Utilities.blurImageGrayGaussian(launcher, bitmap.get(), backBlurBitmap,
                UnifiedBlurUtils.BlurLevel.MEDIUM.getRadius(), 8);
        BitmapDrawable blurBitmapDrawable = new BitmapDrawable(backBlurBitmap);
        sFolderBlur = new LayerDrawable(new Drawable[] {bg, blurBitmapDrawable});
    }

    /**
     * Get is showUnifiedBlur
     *
     * @return boolean
     */
    public static boolean isShowUnifiedBlur() {
        Launcher launcher = Launcher.getLauncher();
        boolean appsViewVisible = launcher != null && launcher.isAppsViewVisible();
        return UnifiedBlurUtils.isSupportGlobalBlur() && !ViewUtils.isFolderOpen()
                && !appsViewVisible;
    }

    /**
     * set drawableForBlur
     */
    private void setDrawableForBlur() {
        boolean isFormCombinationGroupView = mPopupIcon instanceof FormCombinationGroupView;
        sBlurDrawable = UnifiedBlurUtils.getBlurDrawableAsync(UnifiedBlurUtils.BlurLevel.SMALL,
                isFormCombinationGroupView);
        Logger.info(TAG, String.format(Locale.ENGLISH, "setBlur CurrentLayerType = %d",
                UnifiedBlurUtils.getCurrentLayerType()));
    }

    /**
     * Whether the user can view the header
     *
     * @param itemInfo    itemInfo object
     * @param originalIcon icon object to be pop up
     * @param shortcutIds shortcut id list
     * @param notificationKeys notification keys
     * @param launcher    the {@link Launcher}
     *
     * @return boolean true-from the header, false-without the header
     */
    private boolean canShowHeader(ItemInfo itemInfo, Popupable originalIcon, List<String> shortcutIds,
            List<NotificationKeyData> notificationKeys, Launcher launcher) {
        if (itemInfo instanceof ShortcutInfo
                && LowFrequencyAppManager.getInstance().isDownloading(launcher
                .getApplicationContext(), (ShortcutInfo) itemInfo)) {
            Logger.info(TAG, "showForIcon: low frequency app is downloading, so popup nothing");
            return false;
        }
        boolean isShow;
        mIsTemporaryAbilityFormContainer = itemInfo instanceof LauncherAbilityFormInfo
                && ((LauncherAbilityFormInfo) itemInfo).isAbilityFormContainer();
        // Runs the type-specific counting first; the management-header check after it adds to the
        // same count.
        initConditionsForHeader(itemInfo, originalIcon);
        mIsAbilityFormStack = AbilityFormUtil.isInAbilityStackGroup(itemInfo);
        mIsFormCombinationGroupView = originalIcon instanceof FormCombinationGroupView;
        mIsCard = itemInfo instanceof LauncherAbilityFormInfo || mIsFormCombinationGroupView;
        mIsShowAbilityFormManageHeader = isShowAbilityFormManageHeader(itemInfo);
        if (mIsShowAbilityFormManageHeader) {
            mHeaderItemCount++;
        }

        boolean needHeader = mHeaderItemCount > 0;
        // A recent app in the productivity dock gets a header even with a count of zero.
        if (needHeader || (Settings.isProductivityDockEnable()
                && originalIcon.isRecentAppInDock())) {
            mIsShowHeader = true;
        }
        mIsShowMultiWindowOpenHeader = MultiWindowAppController.isShowMultiWindowHeader(itemInfo);
        // The edit row needs an editable form that is shown in a container or with its content,
        // and that is not a recommendation in a form stack. A combination whose long-pressed card
        // is editable also qualifies.
        boolean isShowMoreAndHomeLock = (AbilityFormUtil.isSupportEditAbilityForm(itemInfo)
                && isFormNeedShowEdit(originalIcon) && !AbilityFormUtil.isXiaoYiRecommendInFormStack(itemInfo))
                || isFormCombinationShowEdit(originalIcon);
        mIsShowEditAbilityFormHeader = isShowMoreAndHomeLock;
        // Any one of shortcuts, notifications, a header, a folder icon, a widget layout, a
        // multi-window row, a management row, a combination group or the edit row is enough to
        // show the menu.
        isShow = isShow(!shortcutIds.isEmpty() || !notificationKeys.isEmpty() || mIsShowHeader,
            originalIcon instanceof FolderIcon, originalIcon instanceof WidgetLinearLayout) || isShowMoreAndHomeLock;

        return isShow;
    }

    /**
     * Logs every input and then ORs the passed flag with the instance flags and the two type
     * tests.
     */
    private boolean isShow(boolean isShow, boolean isFolderIcon, boolean isWidgetLinerLayout) {
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "canShowHeader isShow:%b, mIsShowMultiWindowOpenHeader:%b, mIsShowAbilityFormManageHeader:%b, "
            + "isFolderIcon:%b, mIsFormCombinationGroupView:%b, isWidgetLinerLayout:%b", isShow,
            mIsShowMultiWindowOpenHeader, mIsShowAbilityFormManageHeader, isFolderIcon,
            mIsFormCombinationGroupView, isWidgetLinerLayout));
        return isShow || mIsShowMultiWindowOpenHeader || mIsShowAbilityFormManageHeader || isFolderIcon
            || mIsFormCombinationGroupView || isWidgetLinerLayout;
    }

    /**
     * whether to display card management
     *
     * @param itemInfo iten Info
     * @return boolean
     */
    private boolean isShowAbilityFormManageHeader(ItemInfo itemInfo) {
        // 判断是否在卡片栈中，即“新建栈”“添加卡片到栈”等菜单
        if (AbilityFormUtil.isInAbilityStackGroup(itemInfo)) {
            return false;
        }
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            String packageName = itemInfo.getInfoPackageName();
            if (LauncherApplication.getActiveInstance().getModel().getAbilityFormDataProvider()
                    .isSupportAbilityForm(packageName)) {
                return true;
            } else {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "No cards supported, packageName=%s", packageName));
            }
        }
        return mOriginalIcon != null
                && AbilityFormUtil.isSupportAbilityFormManagement(mOriginalIcon.getInfo());
    }

    /**
     * header management
     *
     * @param originalIcon icon object to be pop up
     * @return isShowFormCombinationManage
     */
    private boolean isFormCombinationShowEdit(Popupable originalIcon) {
        if (!(originalIcon instanceof FormCombinationGroupView)) {
            return false;
        }

        if (isPressInFormCombinationBlankArea(originalIcon)) {
            return false;
        }

        Launcher launcher = Launcher.getLauncher();
        View longClickedView = launcher.getLongClickedView();
        if (!(longClickedView instanceof AbilityFormHostView)) {
            return false;
        }

        Object tag = longClickedView.getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return false;
        }

        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) tag;
        boolean isFormNeedShowEdit = AbilityFormUtil.isSupportEditAbilityForm(info)
                && isFormNeedShowEdit((AbilityFormHostView) longClickedView);
        return isFormNeedShowEdit;
    }

    /**
     * A combination manager card counts as blank. Otherwise the press is blank when the
     * long-pressed view is neither a card host view nor a view tagged with ShortcutInfo, which
     * includes no view at all.
     */
    private boolean isPressInFormCombinationBlankArea(Popupable originalIcon) {
        if (!(originalIcon instanceof FormCombinationGroupView)) {
            return false;
        }

        if (CombinationCardUtils.isCombinationManagerCard(originalIcon)) {
            return true;
        }

        Launcher launcher = Launcher.getLauncher();
        View longClickedView = launcher.getLongClickedView();
        boolean isLongClickedCard = longClickedView instanceof AbilityFormHostView;
        boolean isLongClickedShortCut = longClickedView != null && longClickedView.getTag() instanceof ShortcutInfo;
        return !isLongClickedCard && !isLongClickedShortCut;
    }

    /**
     * Anything that is not a card host view passes; a card passes when it is inside a container or
     * is showing its content.
     */
    private boolean isFormNeedShowEdit(Popupable originalIcon) {
        if (!(originalIcon instanceof AbilityFormHostView)) {
            return true;
        }
        final AbilityFormHostView abilityFormHostView = (AbilityFormHostView) originalIcon;

        return abilityFormHostView.isInContainer() || abilityFormHostView.isHostViewContentFormShow();
    }

    /**
     * Whether a menu bar can be popped up from the icon.
     *
     * @param originalIcon icon object to be pop up
     */
    public static boolean canShow(Popupable originalIcon) {
        if (originalIcon == null || Launcher.getLauncher() == null) {
            return false;
        }
        Launcher launcher = Launcher.getLauncher();

        if (originalIcon instanceof View && (isShowing(launcher) || AbstractFloatingView.getOpenView(launcher,
                8) != null)) {
            // There's an existing open container.
            ((View) originalIcon).clearFocus();
            return false;
        }

        if (!originalIcon.canPopupShortcut()) {
            if (Settings.isHomeLock()) {
                Logger.info(TAG, "Home locked. Do not show.");
                return false;
            }
        }

        if (originalIcon instanceof BubbleTextView) {
            final BubbleTextView textView = (BubbleTextView) originalIcon;
            if (textView.getMobileEnable()) {
                Logger.info(TAG, "mobile icon donot show");
                return false;
            }
        }

        // A widget layout in edit mode with the customize sheet open, and a combination manager
        // card, skip the final edit-mode and multi-choice check.
        if (originalIcon instanceof WidgetLinearLayout && launcher.isInEditMode()
                && launcher.isWidgetCustomizeSheetOpen()) {
            return true;
        }

        if (CombinationCardUtils.isCombinationManagerCard(originalIcon)) {
            return true;
        }

        return !launcher.isInEditMode() && !launcher.isMultiChoiceMode();
    }

    /**
     * Adds to mHeaderItemCount according to the item type. Types not listed add nothing and only
     * log, which can still leave the menu shown through other flags in isShow.
     */
    private void initConditionsForHeader(ItemInfo info, Popupable originalIcon) {
        if (info instanceof ShortcutInfo) {
            initHeaderForShortcut((ShortcutInfo) info);
        } else if (info instanceof LauncherAppWidgetInfo) {
            mHeaderItemCount++;
        } else if (info instanceof LauncherAbilityFormInfo) {
            initHeaderForFormInfo(info);
        } else if (info instanceof FormCombinationInfo) {
            // A combination counts one header item only when the press landed on a card or
            // shortcut inside it.
            if (!isPressInFormCombinationBlankArea(originalIcon)) {
                mHeaderItemCount++;
            }
        } else if (CloudFolderUtil.isHotAppLiveFolder(info)) {
            mIsShowUninStallCloudFolderHeader = true;
            mHeaderItemCount++;
        } else {
            Logger.warn(TAG, "info not cared");
        }
    }

    /**
     * Each flag that can appear in the basic header adds one to the count. Uninstall and remove
     * share a single count because initDropActionViews shows uninstall, or else remove, but never
     * both. Home lock turns off both.
     */
    private void initHeaderForShortcut(ShortcutInfo itemInfo) {
        mIsShareable = DropActionHelper.isShareable(itemInfo);
        if (mIsShareable) {
            mHeaderItemCount++;
        }

        boolean isUninstallable = !Settings.isHomeLock() && DropActionHelper.isUninstallable(itemInfo);
        mIsUninstallable = isUninstallable;

        boolean isRemovable = !Settings.isHomeLock() && (DropActionHelper.isRemovable(itemInfo)
                || RemovableIconManager.getInstance(getContext()).isRemovable(itemInfo));
        mIsRemovable = isRemovable;
        if (isUninstallable || isRemovable) {
            mHeaderItemCount++;
        }

        mIsCloned = DropActionHelper.isCloned(itemInfo);
        if (mIsCloned) {
            mHeaderItemCount++;
        }

        mIsDropScreenSupported = DropActionHelper.isDropScreenSupported(itemInfo);
        // The drop-screen action is counted only when the package check in PackageManagerHelper
        // returns false; initDropActionViews repeats the same test before adding it.
        if (mIsDropScreenSupported && !PackageManagerHelper.isOhosApplication(mLauncher,
                itemInfo.getInfoPackageName())) {
            mHeaderItemCount++;
        }

        Logger.info(TAG, "initHeaderForShortcut: target=" + itemInfo + " shareable=" + mIsShareable
                + " uninstallable=" + mIsUninstallable + " removable=" + mIsRemovable
                + " cloned=" + mIsCloned + " dropScreen=" + mIsDropScreenSupported
                + " homeLock=" + Settings.isHomeLock());
        // Writes an update operation record every time a shortcut's menu is prepared, before any
        // action is chosen.
        insertOpRecordsOfUpdate(itemInfo);
    }

    /**
     * Stores id, container, screen, span and cell as numbers, and the intent and title as their
     * string forms. The string form of a null value becomes the text "null".
     */
    private void insertOpRecordsOfUpdate(final ShortcutInfo itemInfo) {
        final ContentValues values = new ContentValues();
        values.put("_id", itemInfo.getId());
        values.put("container", itemInfo.getContainer());
        values.put("screen", itemInfo.getScreenId());

        values.put("intent", String.valueOf(itemInfo.getIntent()));
        values.put("title", String.valueOf(itemInfo.getTitle()));

        values.put("spanX", itemInfo.getSpanX());
        values.put("spanY", itemInfo.getSpanY());

        values.put("cellX", itemInfo.getCellX());
        values.put("cellY", itemInfo.getCellY());

        DatabaseUtils.dbInsertOpRecord(values, LauncherOpRecord.LauncherOpTypes.OP_UPDATE, -1L);
    }

    /**
     * The count here mirrors the rows added later. The recommendation case adds 2 because
     * addFormStackRecommendServiceHeaderViews adds two rows, 18 and 19.
     */
    private void initHeaderForFormInfo(ItemInfo itemInfo) {
        Logger.dbg(TAG, "initHeaderForFormInfo info = " + itemInfo);
        int pinStatus = DropActionHelper.getPinStatus(itemInfo);
        mIsShowPortfolioCardMenu = DropActionHelper.isShowDislikePortfolioCardMenu(itemInfo);
        if (mIsShowPortfolioCardMenu) {
            mHeaderItemCount++;
        }
        mIsPopDislike = DropActionHelper.isDislikeMenuEnable(itemInfo, pinStatus);
        if (mIsPopDislike) {
            mHeaderItemCount++;
        }
        mIsPopPin = DropActionHelper.isPinMenuEnable(pinStatus);
        if (mIsPopPin) {
            mHeaderItemCount++;
        }

        boolean isClickChild = DropActionHelper.isClickChildView(itemInfo);
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
            if (launcherAbilityFormInfo.getComposedInfo() != null) {
                // True when the form layout equals 2 and the composed info holds exactly one
                // element, or when the press was not on a child view.
                mIsOnlyOneItemInXiaoYi = (launcherAbilityFormInfo.getFormLayout() == 2
                        && launcherAbilityFormInfo.getComposedInfo().getElementSize() == 1) || !isClickChild;
            }
        }
        mIsRecommendInFormStack = AbilityFormUtil.isXiaoYiRecommendInFormStack(itemInfo);
        if (mIsRecommendInFormStack) {
            mHeaderItemCount = mHeaderItemCount + 2;
        }

        mIsSceneCardInFormStack = isShowAddToStack(itemInfo, isClickChild);
        if (mIsSceneCardInFormStack) {
            mHeaderItemCount++;
            if (mHeaderItemCount > 0) {
                mIsSceneCardInFormStack = true;
            }
        }

        // Removal is counted only outside home lock, and never for a stack recommendation or when
        // the portfolio menu is shown.
        mIsRemovable = !Settings.isHomeLock() && DropActionHelper.isRemovable(itemInfo)
                && !mIsRecommendInFormStack && !mIsShowPortfolioCardMenu;
        if (mIsRemovable) {
            mHeaderItemCount++;
        }

        // Home lock adds one to the count on its own, independent of any flag.
        if (Settings.isHomeLock()) {
            mHeaderItemCount++;
        }

        if (itemInfo instanceof LauncherAbilityFormInfo) {
            // Resolves to false when the composed info is null, so forms without it never get the
            // dynamic row.
            mIsShowDynamicMenu = Optional.of(itemInfo)
                    .map(item -> ((LauncherAbilityFormInfo) itemInfo).getComposedInfo())
                    .map(this::isShowDynamicMenu).orElse(false);
        }
        if (mIsShowDynamicMenu) {
            mHeaderItemCount++;
        }

        Logger.info(TAG, "initHeaderForFormInfo > mIsShowPortfolioCardMenu = " +
            mIsShowPortfolioCardMenu + ", mIsPopDislike = " + mIsPopDislike +
            ", mIsPopPin = " + mIsPopPin + ", mIsOnlyOneItemInXiaoYi = " +
            mIsOnlyOneItemInXiaoYi + ", mIsRecommendInFormStack = " + mIsRecommendInFormStack +
            ", mIsRemovable = " + mIsRemovable + ", mIsShowDynamicMenu = " + mIsShowDynamicMenu);
    }

    /**
     * Requires a press on the card itself rather than a child, a scene card in a form stack, and
     * the service-card check for the launcher.
     */
    private boolean isShowAddToStack(ItemInfo info, boolean isClickChild) {
        return !isClickChild && AbilityFormUtil.isSceneCardInfoInFormStack(info)
                && ServiceCardUtils.isShowAddToStack(mLauncher);
    }

    /**
     * A null click child view means the card itself was pressed, and the card menu list is then
     * checked instead of the service list.
     */
    private boolean isShowDynamicMenu(ComposedAbilitiesInfo info) {
        DynamicMenuInfo dynamicMenuInfo = info.getDynamicMenuInfo();
        if (dynamicMenuInfo == null) {
            return false;
        }
        DynamicMenuInfo menuInfo = info.getDynamicMenuInfo();
        return isShowDynamicMenu(info.getClickChildView() == null, menuInfo);
    }

    /**
     * Only the first menu entry is examined, and both its normal and dark icon URLs must map to
     * legal cached bitmaps. An empty or null list gives false.
     */
    private boolean isShowDynamicMenu(boolean isCard, DynamicMenuInfo dynamicMenuInfo) {
        List<DynamicMenuInfo.MenuDetail> cardMenuList;
        if (isCard) {
            cardMenuList = dynamicMenuInfo.getCardMenuList();
        } else {
            cardMenuList = dynamicMenuInfo.getServiceMenuList();
        }
        if (cardMenuList == null || cardMenuList.isEmpty()) {
            return false;
        }
        DynamicMenuInfo.IconUrlInfo iconUrl = cardMenuList.get(0).getIconUrl();
        return isDynamicMenuIconLegal(iconUrl.getNormal()) && isDynamicMenuIconLegal(iconUrl.getDark());
    }

    /**
     * Looks up the URL in the ad icon cache and asks GraphicUtil whether the bitmap it holds is
     * legal, so an icon that has not been cached fails.
     */
    private boolean isDynamicMenuIconLegal(String url) {
        return GraphicUtil.isBitmapLegal(AdIconCache.getInstance().getAdIcon(url));
    }

    /**
     * Order matters. The blur view goes in before the container so it sits below. Placeholder rows
     * go in before the headers, so they come first when the menu is below the icon. The measure
     * comes before orientAboutIcon so the size is known. If the menu ends up above, everything is
     * rebuilt in reverse order.
     */
    private void populateAndShow(Popupable originalIcon, final List<String> shortcutIds,
            final List<NotificationKeyData> notificationKeys) {
        if (!(originalIcon instanceof View)) {
            return;
        }
        final View view = (View) originalIcon;

        final ItemInfo originalItemInfo = (ItemInfo) view.getTag();
        final boolean isFolder = originalItemInfo instanceof FolderInfo;
        final boolean isShortcut = originalItemInfo instanceof ShortcutInfo;
        addBlurViewToDragLayer(isFolder);
        getPopupContainer().addView(this);

        // Add dummy views first, and populate with real shortcuts when ready.
        PopupPopulator.Item[] itemsToPopulate = new PopupPopulator.Item[0];
        if (isShortcut) {
            itemsToPopulate = PopupPopulator.getItemsToPopulate(shortcutIds, notificationKeys);
            addDummyViews(itemsToPopulate);
        }
        mAbilityFormList.clear();
        // isLastHeader is true only when there are no shortcut or notification rows; only the
        // first header row added receives it.
        addHeaderViews(itemsToPopulate.length == 0);
        // Measures with unspecified specs, so the measured size is the content's natural size used
        // for placement.
        measure(0, 0);
        orientAboutIcon(view);

        if (mIsAboveIcon) {
            reverseItemsAndView(itemsToPopulate, originalIcon);
        }

        // Read after any reversal, so it is the first row the user actually sees.
        mFirstPopupView = getPopupViewFirstChild();
        // The shortcut views are taken after reordering, in the same order as on screen, so the
        // async update fills them to match.
        List<DeepShortcutView> deepShortcutViews = mShortcutsItemView == null
                ? Collections.emptyList() : mShortcutsItemView.getDeepShortcutViews(mIsAboveIcon);

        if (mNotificationItemView != null) {
            updateNotificationHeader();
        }
        animateOpen();

        if (mLauncher.getDragController() != null) {
            mLauncher.getDragController().addDragListener(this);
        }

        // The badge is hidden while the menu is up; animateClose and closeComplete both show it
        // again.
        if (isShortcut && mOriginalIcon != null) {
            mOriginalIcon.forceHideBadge(true);
        }
        setTextVisibility(false);

        if (isShortcut) {
            // Get and update the shortcuts views asynchronously.
            Handler uiHandler = new Handler(LauncherModel.getWorkerLooper());
            uiHandler.postAtFrontOfQueue(PopupPopulator.createUpdateRunnable(
                    mLauncher, originalItemInfo, new Handler(Looper.getMainLooper()), this,
                    shortcutIds, deepShortcutViews, notificationKeys, mNotificationItemView));
        }
        // Built after all rows exist, so navigation follows the final layout.
        initItemViewList();
    }

    /**
     * isSetMargins goes to the first row added as its isLastHeader value and is false from then
     * on. For example, with pin and edit rows and no shortcuts, the pin row gets true and the edit
     * row false. Every code appended to mAbilityFormList is also replayed later by the card
     * header.
     */
    private void addHeaderViews(boolean isLastHeader) {
        boolean isSetMargins = addXiaoYiHeaderViews(isLastHeader);
        if (mIsShowMultiWindowOpenHeader) {
            mAbilityFormList.add(8);
            addExtraHeaderView(false, isSetMargins, 8);
            isSetMargins = false;
        }
        if (mIsShowEditAbilityFormHeader) {
            mAbilityFormList.add(11);
            addExtraHeaderView(false, isSetMargins, 11);
            isSetMargins = false;
        }
        if (mIsAbilityFormStack) {
            // Code 16 is only recorded. It gets no standalone row here and appears only when the
            // card header replays the list.
            mAbilityFormList.add(16);
            isSetMargins = false;
        }
        isSetMargins = isAddRemoveCommand(isSetMargins);

        if (mIsShowHeader) {
            if (mIsCard || mIsTemporaryAbilityFormContainer) {
                if (mIsShowAbilityFormManageHeader) {
                    mAbilityFormList.add(10);
                    addExtraHeaderView(false, isSetMargins, 10);
                    isSetMargins = false;
                }
                addBasicHeaderViewForCard(false, isSetMargins);
            } else if (!mIsShowUninStallCloudFolderHeader) {
                addBasicHeaderView(false, isSetMargins);
            }
        }

        // Extended rows from the builder manager come after the basic header.
        addExtendedExtraHeaderViews(false, isSetMargins, false);

        // A cloud-folder menu adds its basic header last, with no margin flag.
        if (mIsShowUninStallCloudFolderHeader) {
            addBasicHeaderView(false, false);
        }
    }

    /**
     * Adds the form-specific rows in a fixed order (portfolio, dislike, pin, stack recommendation,
     * scene card) and returns whether the margin flag is still unused.
     */
    private boolean addXiaoYiHeaderViews(boolean isLastHeader) {
        boolean isSetMargins = isLastHeader;
        if (mIsShowPortfolioCardMenu) {
            mAbilityFormList.add(20);
            addExtraHeaderView(false, isSetMargins, 20);
            isSetMargins = false;
        }
        if (mIsPopDislike) {
            mAbilityFormList.add(12);
            addExtraHeaderView(false, isSetMargins, 12);
            isSetMargins = false;
        }
        if (mIsPopPin) {
            mAbilityFormList.add(14);
            addExtraHeaderView(false, isSetMargins, 14);
            isSetMargins = false;
        }
        if (mIsRecommendInFormStack) {
            // 添加推荐到栈内的两个子选项
            addFormStackRecommendServiceHeaderViews(isSetMargins);
            isSetMargins = false;
        }
        if (mIsSceneCardInFormStack) {
            addFormStackRecommendSceneCardHeaderViews(isSetMargins);
            isSetMargins = false;
        }
        return isSetMargins;
    }

    /**
     * Records code 19 and adds its row, passing the margin flag through unchanged.
     */
    private void addFormStackRecommendSceneCardHeaderViews(boolean isLastHeader) {
        mAbilityFormList.add(19);
        addExtraHeaderView(false, isLastHeader, 19);
    }

    /**
     * Adds codes 18 and 19 as two rows that both get the same margin flag. This matches the extra
     * 2 added to the count in initHeaderForFormInfo.
     */
    private void addFormStackRecommendServiceHeaderViews(boolean isLastHeader) {
        if (mIsRecommendInFormStack) {
            mAbilityFormList.add(18);
            addExtraHeaderView(false, isLastHeader, 18);
            mAbilityFormList.add(19);
            addExtraHeaderView(false, isLastHeader, 19);
        }
    }

    /**
     * Only for a combination group outside a stack. It adds row 9 when the long-pressed view is a
     * card host with form info, and row 2 when it is a BubbleTextView holding a shortcut. Home
     * lock blocks both. Each row gets the incoming flag, and the method returns false once a row
     * is added.
     */
    private boolean isAddRemoveCommand(boolean isLastHeader) {
        boolean isSetMargins = isLastHeader;

        if (!(mPopupIcon instanceof FormCombinationGroupView)) {
            return isSetMargins;
        }
        FormCombinationGroupView formCombinationGroupView = (FormCombinationGroupView) mPopupIcon;

        if (AbilityFormUtil.isInAbilityStackGroup(formCombinationGroupView)) {
            return isSetMargins;
        }

        Launcher launcher = Launcher.getLauncher();
        View longClickedView = launcher.getLongClickedView();
        Logger.warn(TAG, "longClickedView = " + longClickedView);

        // 直接获取长按视图实例，获取其info
        if (longClickedView instanceof AbilityFormHostView
                && longClickedView.getTag() instanceof LauncherAbilityFormInfo && !Settings.isHomeLock()) {
            mAbilityFormList.add(9);
            addExtraHeaderView(false, isLastHeader, 9);
            isSetMargins = false;
        }

        if (longClickedView instanceof BubbleTextView && longClickedView.getTag() instanceof ShortcutInfo
                && !Settings.isHomeLock()) {
            mAbilityFormList.add(2);
            addExtraHeaderView(false, isLastHeader, 2);
            isSetMargins = false;
        }
        return isSetMargins;
    }

    /**
     * Active for TalkBack requirement, accessibility focus is returned to the first item when menu popup
     */
    private View getPopupViewFirstChild() {
        if (this.getChildCount() <= 0) {
            Logger.warn(TAG, "getPopupViewFirstChild the child count is 0");
            return null;
        }
        // Get the first item of the first child
        View firstChild = this.getChildAt(0);
        View firstPopupView = null;
        if (firstChild instanceof PopupContainerHeader) {
            firstPopupView = ((PopupContainerHeader) firstChild).getActionsViewByIndex(0);
        }
        if (firstChild instanceof ShortcutsItemView) {
            firstPopupView = ((ShortcutsItemView) firstChild).getDeepShortcutTextView(0);
        }
        if (firstChild instanceof NotificationItemView) {
            firstPopupView = ((NotificationItemView) firstChild).getChildByIndex(0);
        }
        return firstPopupView;
    }

    /**
     * Set the title visibility of the original icon while the menu pops up
     */
    private void setTextVisibility(boolean visible) {
        if (mOriginalIcon != null && !mIsAboveIcon && isNeedShowIconTitle(mOriginalIcon)) {
            mOriginalIcon.setTextVisibility(visible);
        }
    }

    public void setOriginIconTextVisibility(boolean visible) {
        setTextVisibility(visible);
    }

    /**
     * Icons with no readable info, or types other than BubbleTextView and FolderIcon, always count
     * as needing their title. The test is false only when the container id equals -101L.
     */
    private boolean isNeedShowIconTitle(Popupable originalIcon) {
        ItemInfo info = null;
        if (originalIcon instanceof BubbleTextView) {
            info = ((BubbleTextView) originalIcon).getInfo();
        }
        if (originalIcon instanceof FolderIcon) {
            info = ((FolderIcon) originalIcon).getInfo();
        }
        return info == null || info.getContainer() != -101L;
    }

    /**
     * The row is added to the container only when initExtraHeaderActionViews found item info.
     * Otherwise the inflated row is dropped.
     */
    private void addExtraHeaderView(boolean isAboveIcon, boolean isLastHeader, int type) {
        PopupContainerHeader headerView = inflateHeaderView(isAboveIcon, isLastHeader);
        headerView.setSingleView(true);
        if (initExtraHeaderActionViews(headerView, type)) {
            addView(headerView);
        }
    }

    /**
     * The builder manager returns the extra rows. This method only re-applies the layout params,
     * using the current header count, to each row returned.
     */
    private void addExtendedExtraHeaderViews(boolean isAboveIcon, boolean isLastHeader, boolean isReverse) {
        List<PopupContainerHeader> extraHeaderViews = PopupHeaderViewBuilderManager.getInstance()
                .addExtraPopupHeaderViews(mLauncher, mPopupIcon, this, isReverse);
        if (CollectionUtil.isListEmpty(extraHeaderViews)) {
            Logger.info(TAG, "PopupHeaderViewBuilderManager addExtraPopupHeaderViews no data");
            return;
        }
        for (PopupContainerHeader headerView : extraHeaderViews) {
            PopupUtil.changePopupContainerHeaderLayoutParams(isAboveIcon, isLastHeader, headerView,
                    mHeaderItemCount);
        }
    }

    /**
     * Single-view mode is on only when exactly one header action was counted.
     */
    private void addBasicHeaderView(boolean isAboveIcon, boolean isLastHeader) {
        mHeaderView = inflateHeaderView(isAboveIcon, isLastHeader);

        mHeaderView.setSingleView(mHeaderItemCount == 1);
        addView(mHeaderView);
        initDropActionViews();
        mHeaderView.setWeight();
    }

    /**
     * Uses a vertical action layout. For a combination, the info is taken from the long-pressed
     * card or shortcut inside it. When no info is found the header stays added but empty.
     */
    private void addBasicHeaderViewForCard(boolean isAboveIcon, boolean isLastHeader) {
        mHeaderView = inflateHeaderView(isAboveIcon, isLastHeader);
        mHeaderView.setSingleView(true);
        mHeaderView.setTypeIsCard(true);
        LinearLayout acLayout = (LinearLayout) mHeaderView.findViewById(R.id.actions_view);
        acLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mHeaderView);

        ItemInfo info = null;
        if (mPopupIcon instanceof AbilityFormHostView) {
            info = (LauncherAbilityFormInfo) ((View) mPopupIcon).getTag();
        }
        if (mPopupIcon instanceof FormCombinationGroupView) {
            Launcher launcher = Launcher.getLauncher();
            View longClickedView = launcher.getLongClickedView();
            // Assumes a long-pressed view is set whenever a combination group is the popup icon;
            // isPressInFormCombinationBlankArea and isAddRemoveCommand make the same assumption.
            Object tag = longClickedView.getTag();
            if (longClickedView instanceof AbilityFormHostView) {
                if (tag instanceof LauncherAbilityFormInfo) {
                    info = (LauncherAbilityFormInfo) tag;
                }
            } else if (longClickedView instanceof BubbleTextView) {
                if (tag instanceof ShortcutInfo) {
                    info = (ShortcutInfo) tag;
                }
            }
        }
        if (info == null) {
            Logger.warn(TAG, "addBasicHeaderViewForCard info is null");
            return;
        }
        if (mIsAboveIcon) {
            // 为了保证栈上/下交换后，图标不显示在栈的中间，当箭头在栈上时，header的添加顺序正好相反
            isAboveIconViewAdd(info);
        } else {
            isBelowIconViewAdd(info);
        }
        mHeaderView.setWeight();
        // Hides the whole header when its first child has no action icon, so a row with no content
        // takes no space.
        if (mHeaderView.getChildAt(0).findViewById(R.id.action_icon) == null) {
            mHeaderView.setVisibility(GONE);
        } else {
            mHeaderView.setVisibility(VISIBLE);
        }
    }

    /**
     * Adds the dynamic row first, then the basic drop actions unless home lock is on or this is a
     * temporary container, and then the recorded codes in reverse order. The reverse is done in
     * place on the shared list, so a second call would see the original order again. The last-row
     * mark is given to every code equal to the final one.
     */
    private void isAboveIconViewAdd(ItemInfo info) {
        if (info == null) {
            return;
        }
        if (mIsShowDynamicMenu) {
            mHeaderView.bindItemInfo(info);
            mHeaderView.addDropActionView(13);
        }
        if (!mIsTemporaryAbilityFormContainer) {
            if (!Settings.isHomeLock()) {
                initDropActionViews();
            }
        }
        Collections.reverse(mAbilityFormList);
        for (int i : mAbilityFormList) {
            if (i == mAbilityFormList.get(mAbilityFormList.size() - 1)) {
                mHeaderView.setIsLastDropActionView(true);
            }
            mHeaderView.bindItemInfo(info);
            mHeaderView.addDropActionView(i);
        }
    }

    /**
     * With home lock or a temporary container only the recorded codes are added, and the final one
     * is marked last. Otherwise the codes come first, then the drop actions, and the dynamic row,
     * if present, goes at the bottom and takes the last mark.
     */
    private void isBelowIconViewAdd(ItemInfo info) {
        if (info == null) {
            return;
        }
        if (mIsTemporaryAbilityFormContainer || Settings.isHomeLock()) {
            for (int i : mAbilityFormList) {
                if (i == mAbilityFormList.get(mAbilityFormList.size() - 1)) {
                    mHeaderView.setIsLastDropActionView(true);
                }
                mHeaderView.bindItemInfo(info);
                mHeaderView.addDropActionView(i);
            }
        } else {
            for (int i : mAbilityFormList) {
                mHeaderView.bindItemInfo(info);
                mHeaderView.addDropActionView(i);
            }
            if (!mIsShowDynamicMenu) {
                // 如果下方有动态菜单，则不做此设置
                mHeaderView.setIsLastDropActionView(true);
            }
            initDropActionViews();
            if (mIsShowDynamicMenu) {
                mHeaderView.bindItemInfo(info);
                mHeaderView.setIsLastDropActionView(true); // 如果有动态菜单，动态菜单设置为最下方
                mHeaderView.addDropActionView(13);
            }
        }
    }

    /**
     * Returns null if the inflated view is not a PopupContainerHeader. Layout params are changed
     * only for non-card, non-temporary menus.
     */
    private PopupContainerHeader inflateHeaderView(boolean isAboveIcon, boolean isLastHeader) {
        View headerObject = mLauncher.getLayoutInflater().inflate(R.layout.popup_container_vertical_header,
                this, false);
        PopupContainerHeader headerView = headerObject instanceof PopupContainerHeader ?
                (PopupContainerHeader) headerObject : null;
        if (!mIsCard && !mIsTemporaryAbilityFormContainer && headerView != null) {
            PopupUtil.changePopupContainerHeaderLayoutParams(isAboveIcon, isLastHeader, headerView,
                    mHeaderItemCount);
        }
        return headerView;
    }

    /**
     * Prefers the BubbleTextView's info and falls back to a folder's info. It returns false, so
     * the caller drops the row, when neither is available.
     */
    private boolean initExtraHeaderActionViews(PopupContainerHeader headerView, int type) {
        ItemInfo info = null;
        if (mOriginalIcon != null) {
            info = mOriginalIcon.getInfo();
        } else if (mPopupIcon instanceof FolderIcon) {
            info = ((FolderIcon) mPopupIcon).getInfo();
        } else {
            Logger.warn(TAG, "initExtraHeaderActionViews unknown mPopupIcon=" + mPopupIcon);
        }
        if (info != null) {
            headerView.bindItemInfo(info);
            headerView.addDropActionView(type);
            return true;
        } else {
            Logger.warn(TAG, "initExtraHeaderActionViews info is null,not need to add child");
            return false;
        }
    }

    /**
     * Adds actions in the same order initHeaderForShortcut counted them, preferring uninstall over
     * remove. Icons that are not BubbleTextViews are handled by handlePopupIconAddDropActionView.
     */
    private void initDropActionViews() {
        if (mOriginalIcon != null) {
            final ShortcutInfo info = mOriginalIcon.getInfo();
            mHeaderView.bindItemInfo(info);

            // For a dock recent item with show-more enabled, the count is rebuilt: 0, or 1 with
            // the management row, plus 1 for action 7. For example, with management the count
            // becomes 2 and single-view is off; without it the count becomes 1 and single-view is
            // on. The method then returns, skipping every other action.
            if (Settings.isProductivityShowMoreEnable() && mOriginalIcon.isDockRecent()) {
                mHeaderItemCount = 0;
                if (mIsShowAbilityFormManageHeader) {
                    mHeaderItemCount = 1;
                    mHeaderView.addDropActionView(10);
                }
                mHeaderView.setSingleView(!mIsShowAbilityFormManageHeader);
                mHeaderItemCount++;
                mHeaderView.addDropActionView(7);
                return;
            }

            if (mIsShowAbilityFormManageHeader) {
                mHeaderView.addDropActionView(10);
            }

            if (mIsShareable) {
                mHeaderView.addDropActionView(0);
            }

            if (mIsUninstallable) {
                mHeaderView.addDropActionView(1);
            } else if (mIsRemovable) {
                mHeaderView.addDropActionView(2);
            }

            if (mIsCloned) {
                mHeaderView.addDropActionView(3);
            }

            if (mIsDropScreenSupported && !PackageManagerHelper.isOhosApplication(mLauncher,
                    info.getInfoPackageName())) {
                mHeaderView.addDropActionView(4);
            }

            // Action 9 is added only for item type 4 when the one-item flag holds and the
            // portfolio menu is not shown.
            if (info.getItemType() == 4 && mIsOnlyOneItemInXiaoYi
                    && !mIsShowPortfolioCardMenu) {
                mHeaderView.addDropActionView(9);
            }
        } else if (mPopupIcon != null) {
            handlePopupIconAddDropActionView();
        }
    }

    /**
     * Picks an action from the tagged item's type. Types 3 and 10 get action 1 only for a hot-app
     * live folder, bound to a newly created cloud-folder shortcut info rather than the folder's
     * own info. Type 9 is skipped in the same cases that suppress action 9 elsewhere.
     */
    private void handlePopupIconAddDropActionView() {
        if (!(mPopupIcon instanceof View)) {
            return;
        }
        Object tagObject = ((View) mPopupIcon).getTag();
        if (!(tagObject instanceof ItemInfo)) {
            return;
        }
        ItemInfo info = (ItemInfo) tagObject;
        switch (info.getItemType()) {
            case 3:
            case 10:
                if (CloudFolderUtil.isHotAppLiveFolder(info)) {
                    ShortcutInfo cloudInfo = CloudFolderUtil.createCloudFolderShortcutInfo(Launcher.getLauncher());
                    mHeaderView.bindItemInfo(cloudInfo);
                    mHeaderView.addDropActionView(1);
                }
                break;
            case 4:
                mHeaderView.bindItemInfo(info);
                mHeaderView.addDropActionView(5);
                break;
            case 9:
                if (!mIsOnlyOneItemInXiaoYi || mIsRecommendInFormStack || mIsShowPortfolioCardMenu) {
                    break;
                }
                mHeaderView.bindItemInfo(info);
                mHeaderView.addDropActionView(9);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates one placeholder per item at a width taken from PopupUtil for the header count.
     * Consecutive shortcuts are grouped into one ShortcutsItemView, created on the first shortcut.
     * A bottom margin is added where the next item switches kind. For example, with shortcut,
     * shortcut, notification, only the shortcuts group gets the margin.
     */
    private void addDummyViews(PopupPopulator.Item[] items) {
        final int paddingBetweenShortcuts = getResources().getDimensionPixelSize(
                R.dimen.popup_items_spacing);

        // Align the width of all the items.
        final int width = PopupUtil.getContainerWidth(mHeaderItemCount);

        LayoutInflater inflater = mLauncher.getLayoutInflater();
        final int itemCount = items.length;
        for (int i = 0; i < itemCount; ++i) {
            PopupPopulator.Item item = items[i];
            PopupPopulator.Item nextItem = i < itemCount - 1 ? items[i + 1] : null;

            View view = inflater.inflate(item.getLayoutId(), this, false);
            view.getLayoutParams().width = width;

            if (item == PopupPopulator.Item.NOTIFICATION
                    && view instanceof NotificationItemView) {
                mNotificationItemView = (NotificationItemView) view;
            }

            // XOR is true only at a boundary between a shortcut and a non-shortcut item.
            boolean addExtraSpace = nextItem != null && item.getIsShortcut() ^ nextItem.getIsShortcut();
            if (item.getIsShortcut()) {
                // Group the shortcuts together into a ShortcutsItemView.
                if (mShortcutsItemView == null) {
                    mShortcutsItemView = (ShortcutsItemView) inflater.inflate(
                            R.layout.shortcuts_item, this, false);
                    mShortcutsItemView.getLayoutParams().width = width;
                    addView(mShortcutsItemView);
                }
                mShortcutsItemView.addShortcutView(view, item);
                if (addExtraSpace) {
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) mShortcutsItemView.getLayoutParams();
                    params.bottomMargin = paddingBetweenShortcuts;
                }
            } else {
                addView(view);
                if (addExtraSpace) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.bottomMargin = paddingBetweenShortcuts;
                }
            }
        }
    }

    /**
     * Shows and binds the scrollbar of the shortcuts scroll view when there is one. Otherwise it
     * uses the first child that has both an actions scroll view and a scrollbar. It returns that
     * container so callers can shrink its height, or null when none exists.
     */
    private View bindHwScrollbar() {
        if (mShortcutsItemView != null) {
            ScrollView scrollView = mShortcutsItemView.findViewById(R.id.deep_shortcuts_scrollview);
            HwScrollbarView scrollbarView = mShortcutsItemView.findViewById(R.id.deep_shortcuts_scrollbar);
            scrollbarView.setVisibility(View.VISIBLE);
            HwScrollbarHelper.bindScrollView(scrollView, scrollbarView);
            return mShortcutsItemView;
        }
        int viewCount = getChildCount();
        for (int childIndex = 0; childIndex < viewCount; childIndex++) {
            View childContainer = getChildAt(childIndex);
            ScrollView scrollView = childContainer.findViewById(R.id.actions_scrollview);
            if (scrollView != null) {
                HwScrollbarView scrollbarView = childContainer.findViewById(R.id.actions_scrollbar);
                if (scrollbarView != null) {
                    scrollbarView.setVisibility(View.VISIBLE);
                    HwScrollbarHelper.bindScrollView(scrollView, scrollbarView);
                    return childContainer;
                }
            }

        }

        return null;
    }

    /**
     * Casts the child directly, so it assumes every child at the index is a PopupItemView.
     */
    protected PopupItemView getItemViewAt(int index) {
        return (PopupItemView) getChildAt(index);
    }

    /**
     * A down event outside the popup closes it. The event is then consumed unless it lands on the
     * icon, so a press on the icon can still reach the icon.
     */
    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // Close the popup when a touch starts outside of it
        if (ev == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            BaseDragLayer dl = getPopupContainer();
            if (!dl.isEventOverView(this, ev)) {
                close(true);

                // Intercept the touch unless it is on the icon.
                return mPopupIcon == null || !dl.isEventOverView((View) mPopupIcon, ev);
            }
        }
        return false;
    }

    /**
     * setIsOpen also updates the fold animation flag. The pivot is set before the scale animators
     * are built so they scale about the corner nearest the icon. The blur animator joins the same
     * set, so menu and blur start together.
     */
    private void animateOpen() {
        setVisibility(View.VISIBLE);
        setIsOpen(true);
        // Refreshing the background makes the blur view draw its foreground; this happens in the
        // pad, recent-task and home-lock cases from isRefreshBackground.
        if (isRefreshBackground()) {
            refreshBlurViewBackground();
        }
        AnimatorSet animatorSet = LauncherAnimUtils.createAnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sOpenCloseAnimator = null;
            }
        });
        setAnimationCenterPoint();

        ArrayList<Animator> animators = new ArrayList<>(8);
        PopupContainerAnimationHelper.buildOpenContainerScaleAnimator(this, animators);
        PopupContainerAnimationHelper.buildOpenContainerAlphaAnimator(this, animators);
        animatorSet.playTogether(animators);
        addBlurAnimator(animatorSet);
        sOpenCloseAnimator = animatorSet;

        animatorSet.start();
    }

    /**
     * With unified blur, the helper builds the open blur animation (250 ms, 0.97) and screen icons
     * are hidden, with force, when it starts. Otherwise the blur view fades from its starting
     * alpha of 0 to 1 over the configured duration.
     */
    private void addBlurAnimator(AnimatorSet animatorSet) {
        if (isShowUnifiedBlur() && !mIsTemporaryAbilityFormContainer) {
            if (mBlurView == null) {
                return;
            }
            UnifiedBlurAnimationHelper.createOpenBlurAnimator(animatorSet, mBlurView, 250L, 0.97f);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mScreenIconHide = true;
                    PopupContainerWithArrow.setScreenIconAlpha(false, true);
                }
            });
        } else {
            ValueAnimator blurBgAlphaAnimator = ObjectAnimator.ofFloat(mBlurView, ALPHA, 1f);
            blurBgAlphaAnimator.setInterpolator(Curves.LINEAR);
            blurBgAlphaAnimator.setDuration(mBlurAnimDuration);
            animatorSet.play(blurBgAlphaAnimator);
        }
    }

    /**
     * Non-forced form; it has no effect unless unified blur is currently shown.
     */
    private static void setScreenIconAlpha(boolean isShow) {
        setScreenIconAlpha(isShow, false);
    }

    /**
     * Shows or hides the quick navigation view, the user-guide flipper, the hotseat and both
     * neighbour cell layouts together. It does nothing while a folder is open, so the folder's
     * surroundings are left alone.
     */
    private static void setScreenIconAlpha(boolean isShow, boolean isForce) {
        Logger.info(TAG, "setScreenIconAlpha isShow: " + isShow);
        if (!isForce && !isShowUnifiedBlur()) {
            return;
        }
        if (FolderManager.getInstance().isFolderOpened()) {
            Logger.info(TAG, "folder is open, no need to show icon");
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "setScreenIconAlpha mLauncher is null, return ");
            return;
        }
        if (launcher.getQuickNaviView() != null) {
            launcher.getQuickNaviView().setAlpha(isShow ? 1.0f : 0.0f);
        }

        if (launcher instanceof DrawerLauncher
                && ((DrawerLauncher) launcher).getUserGuideFlipper() != null) {
            ((DrawerLauncher) launcher).getUserGuideFlipper().setAlpha(isShow ? 1.0f : 0.0f);
        }
        if (launcher.getHotseat() != null) {
            launcher.getHotseat().setAlpha(isShow ? 1.0f : 0.0f);
        }
        setRightCellLayoutAlpha(isShow, launcher);
        setLeftCellLayoutAlpha(isShow, launcher);
    }

    /**
     * Hiding caches the layout so the later show restores that same instance and then drops the
     * cache. If nothing was cached, a show looks up the current left layout, and it returns when
     * the workspace has none.
     */
    private static void setLeftCellLayoutAlpha(boolean isShow, Launcher launcher) {
        if (sLeftCellLayout == null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace == null) {
                return;
            }
            if (workspace.getLeftCellLayout().isEmpty()) {
                return;
            }
            sLeftCellLayout = workspace.getLeftCellLayout().get();
        }
        if (isShow) {
            sLeftCellLayout.setAlpha(1.0f);
            sLeftCellLayout = null;
        } else {
            sLeftCellLayout.setAlpha(0.0f);
        }
    }

    /**
     * Same cache-and-restore rule as the left layout, for the right neighbour.
     */
    private static void setRightCellLayoutAlpha(boolean isShow, Launcher launcher) {
        if (sRightCellLayout == null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace == null) {
                return;
            }
            if (workspace.getRightCellLayout().isEmpty()) {
                return;
            }
            sRightCellLayout = workspace.getRightCellLayout().get();
        }
        if (isShow) {
            sRightCellLayout.setAlpha(1.0f);
            sRightCellLayout = null;
        } else {
            sRightCellLayout.setAlpha(0.0f);
        }
    }

    /**
     * Returns true for the pad button and recent-task flags, false for a card inside a container,
     * and otherwise returns whether home lock is on.
     */
    private boolean isRefreshBackground() {
        if (sIsPadButtonSecondaryClicked.get()) {
            // Keep the blur background when the secondary screen drawer button was clicked.
            return true;
        }
        if (sIsPadRecentItemLongClicked.get()) {
            // Keep the blur background when a recent task was long pressed.
            return true;
        }

        if (mPopupIcon instanceof AbilityFormHostView) {
            AbilityFormHostView abilityFormHostView = (AbilityFormHostView) mPopupIcon;
            if (abilityFormHostView.isInContainer()) {
                return false;
            }
        }
        return Settings.isHomeLock();
    }

    /**
     * Returns the pivot point to scale around.
     */
    private PointF getScaleAnimPivot() {
        float pivotX = (mIsLeftAligned ? getPaddingLeft() : getMeasuredWidth() - getPaddingRight());
        float pivotY = (mIsAboveIcon ?
                (getMeasuredHeight() - getPaddingBottom()) : getPaddingTop());
        return new PointF(pivotX, pivotY);
    }

    /**
     * Cards in a container are placed by setPositionOfContainerPopup. Other icons get their
     * drag-layer rect, which is also handed to the blur view, then a height, then y and x from
     * PopupUtil. If the menu would be cut off sideways it goes down the shrink path; otherwise x
     * is set and y may be shrunk to fit below the top inset.
     */
    void orientAboutIcon(View icon) {
        if ((icon instanceof AbilityFormHostView) && ((AbilityFormHostView) icon).isInContainer()) {
            setPositionOfContainerPopup((AbilityFormHostView) icon);
            return;
        }

        DragLayer dl = mLauncher.getDragLayer();
        final float scale = dl.getDescendantRectRelativeToSelf(icon, mTempRect);
        mBlurView.setViewRect(mTempRect);
        if (sIsPadRecentItemLongClicked.get()) {
            PopupUtil.restoreToNormalScale(mTempRect, scale);
        }

        int iconHeight;
        if (icon instanceof BubbleTextView) {
            final BubbleTextView icon2 = (BubbleTextView) icon;
            final Drawable topDrawable = icon2.getIcon();
            iconHeight = topDrawable.getBounds().height();
            // A BubbleTextView always ends up using its configured icon size, whatever its
            // drawable bounds are.
            final int previousIconSize = icon2.getIconSize();
            if (iconHeight != previousIconSize) {
                iconHeight = previousIconSize;
            }
        } else if (icon instanceof AbilityFormHostView) {
            final AbilityFormHostView abilityFormHostView = (AbilityFormHostView) icon;
            Rect formBound = new Rect();
            abilityFormHostView.getContentBounds(formBound);
            iconHeight = formBound.height();
        } else if (icon instanceof FormCombinationGroupView) {
            final FormCombinationGroupView combGroupView = (FormCombinationGroupView) icon;
            iconHeight = combGroupView.getContentView().getHeight();
        } else {
            iconHeight = icon.getHeight();
        }

        Rect insets = dl.getInsets();

        final int y = PopupUtil.getPopViewPositionY(mLauncher, this, icon, insets, iconHeight);
        int x = PopupUtil.getPopViewPositionX(mLauncher, this, icon, insets, y);
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "orientAboutIcon x=%d", x));
        if (isShownIncomplete(x, getPaddingStart())) {
            setViewPositionByShrink(icon, iconHeight, y);
        } else {
            setX(x);

            int offsetY = y;
            boolean shownInCompleteWhenAboveIcon = PopupUtil.isShownInCompleteWhenAboveIcon(mPopupIcon,
                    mIsAboveIcon, insets, y, dl);
            if (shownInCompleteWhenAboveIcon) {
                offsetY = shrinkYForFormComb(insets, y, dl);
            }
            // When placed to the side, adjustPositionByNavigation has already set y; a
            // BubbleTextView with vertical gravity is positioned by gravity instead. Both cases
            // return before setY.
            if (mIsRightOrLeftAligned) {
                return;
            }
            boolean isBubbleText = icon instanceof BubbleTextView;
            if (isBubbleText && getLayoutParams() instanceof FrameLayout.LayoutParams
                    && Gravity.isVertical(((FrameLayout.LayoutParams) this.getLayoutParams()).gravity)) {
                return;
            }
            setY(offsetY);
        }
    }

    /**
     * Shrinks the scroll area by the amount the menu rises above the top inset and moves the menu
     * down by the same amount. For example, top inset 80, drag layer top 0 and y -40 give an
     * overlap of 120, so a 600-pixel area becomes 480 and y becomes 80. With no scroll area, y is
     * returned unchanged.
     */
    private int shrinkYForFormComb(Rect insets, int originY, DragLayer dl) {
        if (insets == null || dl == null) {
            return originY; // 没有insets是不正确的，需要直接返回原值
        }

        View scrollContainer = bindHwScrollbar();
        if (scrollContainer == null) {
            return originY;
        }
        int y = originY;
        int minY = dl.getTop() + insets.top;
        int overlap = minY - y;
        scrollContainer.getLayoutParams().height = scrollContainer.getMeasuredHeight() - overlap;
        measure(0, 0);
        mIsShortcutsScrollable = true;
        y = y + overlap;
        Logger.info(TAG, String.format(Locale.ENGLISH, "overlap in y %s ", overlap));
        return y;
    }

    // not show in whole, x by shrink view
    private void setViewPositionByShrink(View view, int iconHeight, int y) {
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) this.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
        mIsAboveIcon = false;

        int x = PopupUtil.getOffsetX(mLauncher, this, view.getWidth(), mTempRect.left);
        mIsLeftAligned = x > 0;

        setX(x);
        setY(y);

        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }

        // not show in whole
        DragLayer dl = mLauncher.getDragLayer();
        boolean isBottomDiff = ((dl.getBottom() - dl.getInsets().bottom) - (mTempRect.top + view.getPaddingTop() + iconHeight)) < (mTempRect.top + view.getPaddingTop() - dl.getInsets().top);
        if (isBottomDiff) {
            // not show in whole or shortcuts more, x by shrink view
            setViewPositionByShrinkTop(view, dl, dl.getInsets());
        } else {
            setViewPositionByShrinkBottom(view, iconHeight);
        }
    }

    /**
     * Shrinks the scroll area by however much the menu exceeds the room between the icon bottom
     * and the nav bar. Math.max keeps the area from growing when the menu already fits. A visible
     * minimal navigation bar is not subtracted.
     */
    private void setViewPositionByShrinkBottom(View view, int iconHeight) {
        mIsAboveIcon = false;
        View scrollParent = bindHwScrollbar();
        if (scrollParent != null) {
            Resources resources = mLauncher.getResources();
            int yStartPos = getPaddingTop() + getPaddingBottom()
                    + resources.getDimensionPixelSize(R.dimen.popup_arrow_vertical_offset);
            int sHeight = mLauncher.getDragLayer().getHeight() + yStartPos;
            int endY = mTempRect.top + view.getPaddingTop() + iconHeight
                    + resources.getDimensionPixelSize(R.dimen.bg_popup_header_margin_end);
            int shrinkBottom = BaseActivity.getNavigationBarSize();
            if (mLauncher.getMinNavigationBar()) { // 当开启可见导航栏时，默认高度，不做为shrinkBottom
                shrinkBottom = 0;
            }
            // With drag layer height 2000, extra 60, endY 1700 and nav bar 100, the room is 260. A
            // 400-pixel popup overlaps by 140, so a 300-pixel scroll parent becomes 160. A popup that fits keeps
            // its height (a wide menu centred for its width).
            int overlapBottom = getMeasuredHeight() - (sHeight - endY - shrinkBottom);
            int overLap = scrollParent.getMeasuredHeight() - Math.max(0, overlapBottom);
            scrollParent.getLayoutParams().height = overLap;
            measure(0, 0);
            mIsShortcutsScrollable = true;
            Logger.info(TAG, String.format(Locale.ENGLISH, "shortcuts bottom shrink=%d",
                    overlapBottom));
        }
    }

    /**
     * Puts the menu above the icon. If it fits below the top inset it is just moved there.
     * Otherwise the scroll area is shortened by the overlap: icon top 300 with height 500 gives
     * startY -200, and a top inset of 80 gives an overlap of 280, so a 400-pixel area becomes 120
     * and y becomes 80. With no scroll area, y keeps its earlier value.
     */
    private void setViewPositionByShrinkTop(View view, DragLayer dl, Rect insets) {
        mIsAboveIcon = true;

        // not show in whole or shortcuts more, x by shrink view
        int startY = mTempRect.top + view.getPaddingTop() - getMeasuredHeight();
        boolean isLeftDiff = startY > dl.getTop() + insets.top;
        if (isLeftDiff) {
            setY(startY);
        } else {
            View child = bindHwScrollbar();
            if (child != null) {
                int overlap = dl.getTop() + insets.top - startY;
                child.getLayoutParams().height = child.getMeasuredHeight() - overlap;
                measure(0, 0);
                mIsShortcutsScrollable = true;
                int y = startY + overlap;
                setY(y);
                Logger.info(TAG, String.format(Locale.ENGLISH, "shortcuts top shrink=%d", overlap));
            }
        }
    }

    /**
     * Returns the original x when the menu fits vertically, nav bar included. Otherwise it places
     * the menu beside the icon. In LTR the right side is used if the width fits, else the left. In
     * RTL the left side is preferred while it lies inside the drag layer. For example, with ends
     * {100, 300} and spacing 200 the candidates are 300 and 100.
     */
    public int adjustPositionByNavigation(View iconView, int[] locationEnd, int[] origLocation, int spacingWidth,
            int rightOrLeftTopMargin) {
        if (origLocation == null) {
            return 0;
        }
        if (mLauncher == null || mLauncher.getDragLayer() == null || locationEnd == null || locationEnd.length < 2) {
            return origLocation[0];
        }

        int shrinkBottom = BaseActivity.getNavigationBarSize();
        if (mLauncher.getMinNavigationBar()) { // 当开启可见导航栏时，默认高度，不做为shrinkBottom
            shrinkBottom = 0;
        }
        DragLayer dragLayer = mLauncher.getDragLayer();
        int locationX;
        int ly = origLocation[1];

        if (ly >= dragLayer.getTop() && (ly + getMeasuredHeight() + shrinkBottom <= dragLayer.getBottom())) {
            return origLocation[0];
        }

        // A BubbleTextView is centered vertically by gravity. Other views are marked side-aligned
        // and get y from mTempRect.top below.
        if (iconView instanceof BubbleTextView) {
            if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) this.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            }
        } else {
            mIsRightOrLeftAligned = true;
        }

        int startLocationX = locationEnd[0] + spacingWidth;
        int endLocationX = locationEnd[1] - spacingWidth;
        if (!mIsRtl) {
            if (getMeasuredWidth() + startLocationX < dragLayer.getRight()) {
                locationX = startLocationX + rightOrLeftTopMargin + getPaddingLeft();
                mIsLeftAligned = true;
            } else {
                locationX = endLocationX - rightOrLeftTopMargin - getPaddingRight();
                mIsLeftAligned = false;
            }
        } else {
            if (endLocationX > dragLayer.getLeft()) {
                locationX = endLocationX - rightOrLeftTopMargin - getPaddingRight();
                mIsLeftAligned = false;
            } else {
                locationX = startLocationX + rightOrLeftTopMargin + getPaddingLeft();
                mIsLeftAligned = true;
            }
        }

        mIsAboveIcon = true;
        if (mIsRightOrLeftAligned) {
            setY(mTempRect.top);
        }

        return locationX;
    }

    /**
     * Builds the rect from the card's content size at the container's location and picks left or
     * right alignment. It chooses above or below by the room under the top inset, then lets
     * adjustPositionByNavigation move it to the side if it would not fit vertically.
     */
    private void setPositionOfContainerPopup(AbilityFormHostView icon) {
        if (icon == null) {
            return;
        }
        if (!icon.isInContainer()) {
            return;
        }

        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }

        AbilityFormContainer container = (AbilityFormContainer) icon.getParent().getParent();
        int[] containerLocation = container.getContainerLocation();
        if (containerLocation.length <= 0) {
            return;
        }
        icon.getContentBounds(mTempRect);
        // width() and height() are read before left and top are overwritten, so the rect keeps the
        // content's size while it moves to the container location.
        mTempRect.right = mTempRect.width() + containerLocation[0];
        mTempRect.left = containerLocation[0];
        mTempRect.bottom = mTempRect.height() + containerLocation[1];
        mTempRect.top = containerLocation[1];

        int popupWidth = getMeasuredWidth();

        final int formWidth = mTempRect.width();
        final int widthOffset = formWidth - popupWidth + getPaddingRight();

        DragLayer dragLayer = mLauncher.getDragLayer();
        int rightMargin = dragLayer.getLeft();
        int maxRightMargin = dragLayer.getRight() - popupWidth;

        int x = containerLocation[0];

        final int leftAlignedLeft = mIsRtl ? x - widthOffset : x - getPaddingLeft();
        final int leftAlignedRight = mIsRtl ? x + getPaddingLeft() : x + widthOffset;

        final boolean enoughSpaceForLeftAligned = mIsRtl ?
                leftAlignedLeft <= -rightMargin : leftAlignedLeft <= maxRightMargin;
        final boolean enoughSpaceForRightAligned = mIsRtl ? leftAlignedRight >= -maxRightMargin :
                leftAlignedRight >= rightMargin;

        // In LTR, left alignment wins whenever it has room. In RTL, it is used only when right
        // alignment lacks room.
        x = enoughSpaceForLeftAligned && (!mIsRtl || !enoughSpaceForRightAligned)
                ? leftAlignedLeft : leftAlignedRight;
        mIsLeftAligned = x == leftAlignedLeft;

        // The scaled form width becomes the sideways gap that adjustPositionByNavigation adds to
        // each candidate x.
        int spacingWidth = (int) (formWidth * icon.getScaleX());
        final int yDiff = containerLocation[1] + icon.getPaddingTop() - getMeasuredHeight();
        mIsAboveIcon = yDiff > dragLayer.getTop() + dragLayer.getInsets().top;
        final int formHeight = mTempRect.height();
        final int vOffset = mIsAboveIcon ? yDiff : containerLocation[1] + icon.getPaddingTop() + formHeight;
        x = adjustPositionByNavigation(icon, new int[] { leftAlignedLeft, leftAlignedRight },
            new int[] { x, vOffset }, spacingWidth, 0);

        boolean isShowInComplete = isShownIncomplete(x, getPaddingStart());
        if (isShowInComplete) {
            setViewPositionByShrink(icon, formHeight, vOffset);
        } else {
            setX(x);
            if (getLayoutParams() instanceof FrameLayout.LayoutParams
                    && !Gravity.isVertical(((FrameLayout.LayoutParams) this.getLayoutParams()).gravity)) {
                setY(vOffset);
            }
        }
    }

    /**
     * Returns a PreDragCondition that starts the drag once the drag threshold is passed.
     */
    public DragOptions.PreDragCondition createPreDragCondition() {
        return new DragOptions.PreDragCondition() {
            @Override
            public boolean shouldStartDrag(double distanceDragged) {
                return distanceDragged > mStartDragThreshold;
            }

            @Override
            public void onPreDragStart(DropTarget.DragObject dragObject) {
                if (mOriginalIcon != null) {
                    Logger.info(TAG, "onPreDragStart set mOriginalIcon INVISIBLE.");
                    mOriginalIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted) {
                if (dragObject == null) {
                    Logger.warn(TAG, "onPreDragEnd dragObject is null");
                    return;
                }
                if (!dragStarted) {
                    refreshBackgroundImmediately(dragObject);
                    if (mOriginalIcon != null && !mIsAboveIcon) {
                        setTextVisibility(false);
                    }
                } else {
                    if (dragObject.dragSource instanceof AllAppsContainerView) {
                        onDragStart();
                    }
                }
            }

            @Override
            public void onDragStart() {
                if (mOriginalIcon != null) {
                    mOriginalIcon.setVisibility(VISIBLE);
                }
            }

            // Shows the icon again and refreshes the blur only for a drag from all-apps or when
            // the drag layer is not animating a view to its drop.
            private void refreshBackgroundImmediately(DropTarget.DragObject dragObject) {
                final boolean isAnimateDrop = mLauncher.getDragLayer() != null
                        && mLauncher.getDragLayer().isAnimateViewToDrop();
                if (mOriginalIcon != null
                        && (dragObject.dragSource instanceof AllAppsContainerView || !isAnimateDrop)) {
                    mOriginalIcon.setVisibility(VISIBLE);
                    Logger.info(TAG, "onPreDragEnd set mOriginalIcon VISIBLE.");
                    refreshBlurViewBackground();
                }
            }
        };
    }

    /**
     * Records the down point without intercepting. Later moves are intercepted once they pass the
     * touch slop, for example a 30-pixel move with a 24-pixel slop. Once the menu has been shrunk
     * to scroll, nothing is intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mInterceptTouchDown.set(ev.getX(), ev.getY());
            return false;
        }

        if (mIsShortcutsScrollable) {
            // Shortcuts are scrollable. Don't intercept touch events.
            return false;
        }
        float dX = mInterceptTouchDown.x - ev.getX();
        float dY = mInterceptTouchDown.y - ev.getY();
        return Math.hypot(dX, dY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Updates the notification header row if it is currently visible for the given package/user
     * packages.
     */
    public void updateNotificationHeader(Set<PackageUserKey> packageUser) {
        if (mOriginalIcon != null && packageUser != null) {
            final Object tag = mOriginalIcon.getTag();
            if (tag instanceof ItemInfo) {
                final ItemInfo itemInfo = (ItemInfo) tag;
                final PackageUserKey itemBadge = PackageUserKey.fromItemInfo(itemInfo);
                if (packageUser.contains(itemBadge)) {
                    updateNotificationHeader();
                }
            }
        }
    }

    /**
     * Updates the count and palette only when a notification row exists and the provider has badge
     * info for the item.
     */
    private void updateNotificationHeader() {
        if (mOriginalIcon == null) {
            return;
        }
        final Object tag = mOriginalIcon.getTag();
        if (tag instanceof ItemInfo) {
            final ItemInfo originalItemInfo = (ItemInfo) tag;
            PopupDataProvider popupDataProvider = mLauncher.getPopupDataProvider();
            BadgeInfo badgeInfo = popupDataProvider.getBadgeInfoForItem(originalItemInfo);
            if (mNotificationItemView != null && badgeInfo != null) {
                IconPalette badgePalette = mOriginalIcon.getBadgePalette();
                mNotificationItemView.updateNotificationCount(badgeInfo.getNotificationCount(), badgePalette);
            }
        }
    }

    /**
     * Trims the notification view if its corresponding notifications are dismissed.
     */
    public void trimNotifications(Map<PackageUserKey, BadgeInfo> updatedBadges) {
        if (mNotificationItemView == null || mOriginalIcon == null || updatedBadges == null) {
            return;
        }
        Object itemTag = mOriginalIcon.getTag();
        PackageUserKey packageUser = PackageUserKey.fromItemInfo((ItemInfo) itemTag);
        BadgeInfo badgeInfo = updatedBadges.get(packageUser);
        if (badgeInfo == null || badgeInfo.getNotificationKeys().size() == 0) {
            // Badge not found, either the notifications were cleared or an update was posted.
            // Animate the notification view out.
            AnimatorSet removeAllNotifications = LauncherAnimUtils.createAnimatorSet();
            int duration = getResources().getInteger(R.integer.config_removeNotificationViewDuration);
            int spacing = getResources().getDimensionPixelSize(R.dimen.popup_items_spacing);
            int height = mNotificationItemView.getHeight();
            Animator heightShrink = reduceNotificationViewHeight(height + spacing, duration);
            removeAllNotifications.play(heightShrink);
            int childCount = getChildCount();
            if (childCount > 1) {
                creatRemoveAnim4Notification(removeAllNotifications, duration, spacing, childCount);
            }
            Animator alpha = ObjectAnimator.ofFloat(mNotificationItemView, ALPHA, 0).setDuration(duration);
            alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(mNotificationItemView);
                    mNotificationItemView = null;
                    if (getChildCount() == 0) {
                        close(/* animate= */ false);
                    }
                }
            });
            removeAllNotifications.play(alpha);
            removeAllNotifications.start();
        } else {
            mNotificationItemView.trimNotifications(
                    NotificationKeyData.extractKeysOnly(badgeInfo.getNotificationKeys()));
        }
    }

    /**
     * Remove other components play
     *
     * @param notificationAnimatorSet  notificationAnimatorSet
     * @param duration  duration
     * @param scrapDimension  scrapDimension
     * @param childCount  childCount
     */
    private void creatRemoveAnim4Notification(AnimatorSet notificationAnimatorSet, int duration, int scrapDimension,
        int childCount) {
        int actionsViewIndex = mIsAboveIcon ? childCount - 2 : 1;
        View actionsView = getItemViewAt(actionsViewIndex);
        PopupContainerAnimationHelper.playRemoveAnim4Notification(actionsView, notificationAnimatorSet, duration,
            scrapDimension);
    }

    /**
     * Reduce notification view's height animation
     *
     * @param height   the animation's height
     * @param duration the animation's duration
     */
    private Animator reduceNotificationViewHeight(int height, int duration) {
        if (mReduceHeightAnimatorSet != null) {
            mReduceHeightAnimatorSet.cancel();
        }
        final int translateY = mIsAboveIcon ? height : -height;
        mReduceHeightAnimatorSet = LauncherAnimUtils.createAnimatorSet();
        mReduceHeightAnimatorSet.play(mNotificationItemView.animateHeightRemoval(height));
        int childCount = getChildCount();
        PropertyResetListener resetTranslationYListener =
                new PropertyResetListener<LinearLayout, Float>(LinearLayout.TRANSLATION_Y, 0f);
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            final View child = getItemViewAt(childIndex);
            if (mIsAboveIcon || child != mNotificationItemView) {
                // Animate all shortcuts and dividers to (current position + expected height)
                // where the notification will finally be.
                // Animate the notification its full height (to hide it)
                ObjectAnimator translationY = ObjectAnimator.ofFloat(child, LinearLayout.TRANSLATION_Y,
                        child.getTranslationY() + translateY)
                        .setDuration(duration);
                // Each row's translation goes back to 0 at the end. In the above case the
                // container's own translation then takes over the offset.
                translationY.addListener(resetTranslationYListener);
                mReduceHeightAnimatorSet.play(translationY);
            }
        }
        mReduceHeightAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mIsAboveIcon) {
                    // Adjust the translationY of the whole popup back to the final value,
                    // because some things have been added at the top of the popup.
                    setTranslationY(getTranslationY() + translateY);
                }
                mReduceHeightAnimatorSet = null;
            }
        });
        return mReduceHeightAnimatorSet;
    }

    /**
     * Handles the completion of request to drop options.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
        if (!success) {
            d.dragView.remove();
            // Exit spring loaded mode if the drop was not successful.
            if (mLauncher.isSpringLoaded()) {
                mLauncher.exitSpringLoaded();
            } else {
                mLauncher.exitSpringLoadedDelayed(500);
            }
        }
        if (d != null && mLauncher != null && mLauncher.getWorkspace() != null
                && !mLauncher.getWorkspace().isCreatingOrAddingFormCombination()) {
            mLauncher.getWorkspace().findAndRemoveBlankScreens();
        } else {
            Logger.warn(TAG, "dragObject:" + d + " launcher:" + mLauncher);
        }
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    /**
     * After a drag the closed container is removed here only when no close animation is running.
     * If one is still running, the defer flag is cleared so that animation's end listener calls
     * closeComplete instead.
     */
    @Override
    public void onDragEnd() {
        if (!mIsOpen) {
            if (sOpenCloseAnimator != null) {
                mIsDeferContainerRemoval = false;
            } else if (mIsDeferContainerRemoval) {
                closeComplete();
            }
        }
        TalkBackUtils.handleAccessibilityHoverEvent(mFirstPopupView);
    }

    @Override
    public void onDragAnimationEnd() {
        refreshBlurViewBackground();
    }

    /**
     * Marks the removal as deferred before closing, so the close animation only hides the
     * container while the drag continues.
     */
    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        mIsDeferContainerRemoval = true;
        animateClose();
    }

    /**
     * With show-more enabled and an empty menu, the productivity empty-menu close is used instead
     * of the normal close.
     */
    @Override
    protected void handleClose(boolean animate) {
        if (Settings.isProductivityShowMoreEnable() && mIsEmptyMenu) {
            ProductivityUtilities.closeEmptyMenu(mLauncher);
        } else {
            super.handleClose(animate);
        }
    }

    /**
     * Does nothing unless open. It cancels a running open animation, closes with the same pivot,
     * adds the blur animation, and shows the badge right away. On end it restores screen icons
     * unless the blur is being kept, then either hides the container for a deferred removal or
     * completes the close.
     */
    @Override
    protected void animateClose() {
        if (!mIsOpen) {
            return;
        }
        Logger.info(TAG, "animateClose");

        if (sOpenCloseAnimator != null) {
            sOpenCloseAnimator.cancel();
        }
        setIsOpen(false);
        setAnimationCenterPoint();
        ArrayList<Animator> animators = new ArrayList<>(8);
        PopupContainerAnimationHelper.buildCloseContainerScaleAnimator(this, animators);
        PopupContainerAnimationHelper.buildCloseContainerAlphaAnimator(this, animators);
        AnimatorSet animatorSet = LauncherAnimUtils.createAnimatorSet();
        animatorSet.playTogether(animators);
        addBlurViewAnimator(animatorSet);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sOpenCloseAnimator = null;
                if (isShowUnifiedBlur() && !sKeepBlurWhenClose.get()) {
                    setScreenIconAlpha(true);
                }
                if (mIsDeferContainerRemoval) {
                    setVisibility(INVISIBLE);
                } else {
                    closeComplete();
                    FolderUtils.showOpenFolderShade();
                }
            }
        });
        sOpenCloseAnimator = animatorSet;
        animatorSet.start();
        FolderUtils.startOpenFolderShadeAnimation();

        // Let the original icon show its badge again.
        if (mOriginalIcon != null) {
            mOriginalIcon.forceHideBadge(false);
        }
    }

    private void setAnimationCenterPoint() {
        PointF pivot = getScaleAnimPivot();
        setPivotX(pivot.x);
        setPivotY(pivot.y);
    }

    /**
     * Skipped entirely when the blur is being kept or there is no blur view, which also skips
     * restoring the container pin. Without unified blur, the view fades to 0 over the configured
     * close duration.
     */
    private void addBlurViewAnimator(AnimatorSet animatorSet) {
        if (sKeepBlurWhenClose.get() || mBlurView == null) {
            return;
        }

        boolean showFashBlur = isShowUnifiedBlur() && !mIsTemporaryAbilityFormContainer;
        if (showFashBlur) {
            UnifiedBlurAnimationHelper.createCloseBlurAnimator(animatorSet, mBlurView, 250L);
        } else {
            ValueAnimator blurBgAlphaAnimator = ObjectAnimator.ofFloat(mBlurView, ALPHA, 0f);
            blurBgAlphaAnimator.setInterpolator(Curves.LINEAR);
            blurBgAlphaAnimator.setDuration(getResources()
                    .getInteger(R.integer.config_blurViewCloseDuration));
            animatorSet.play(blurBgAlphaAnimator);
        }
        reloadAbilityFormContainerPin();
    }

    /**
     * Reached directly (empty menu, drag end, notification removal) or from the close animation.
     * It cancels any animation and unregisters the drag listener. It removes the blur view and
     * then the container, recycles the blur wallpaper cache off the UI thread when a live
     * wallpaper is used, and undoes the freeze, the title hide and the long-pressed view.
     */
    @Override
    protected void closeComplete() {
        if (sOpenCloseAnimator != null) {
            sOpenCloseAnimator.cancel();
            sOpenCloseAnimator = null;
        }

        // The fold page count is lowered only once per open: animateClose has already done it.
        if (mIsOpen) {
            setIsOpen(false);
        }
        mIsDeferContainerRemoval = false;

        if (mOriginalIcon != null) {
            mOriginalIcon.forceHideBadge(false);
        }
        setTextVisibility(true);

        if (mLauncher.getDragController() != null) {
            mLauncher.getDragController().removeDragListener(this);
        }
        // Runs before the long-pressed view is cleared below, because removeBlurView reads that
        // view to return screen-reader focus.
        removeBlurView();
        mLauncher.getDragLayer().removeView(this);
        // runnable is used for recycle WallpaperCache after the popup is closed
        ThreadPoolManager.executeRunnable(() -> {
            if (WallpaperUtil.isLiveWallpaper()) {
                Utilities.recycleBlurWallpaperCache();
            }
        }, "recycleBlurWallpaperCache");
        AbilityFormViewEnableUtils.freezeNonselectedChildAbilities(true, mPopupIcon);
        showFormCombinationGroupTitle(true);
        mLauncher.setLongClickedView(null);
        if (mIsEmptyMenu) {
            // The desktop's menu is gone: the next long press shows its icon's menu again.
            mLauncher.setNeedShowShortcutsContainer(true);
        }
        // Lets the command consumer run whatever it holds once the menu has gone.
        CommandConsumer.getInstance().consume();
    }

    /**
     * Only a combination group popup has a title to hide or show.
     */
    private void showFormCombinationGroupTitle(boolean isShow) {
        if (mPopupIcon instanceof FormCombinationGroupView) {
            FormCombinationGroupView formCombination = (FormCombinationGroupView) mPopupIcon;
            formCombination.showTitle(isShow);
        }
    }

    /**
     * Only for a card host view whose grandparent is an AbilityFormContainer; that container is
     * told to show its push pin again.
     */
    private void reloadAbilityFormContainerPin() {
        if (!(mPopupIcon instanceof View) || !(mPopupIcon instanceof AbilityFormHostView)) {
            return;
        }

        View view = (View) mPopupIcon;
        if (view.getParent() != null && view.getParent().getParent() != null) {
            ViewParent container = view.getParent().getParent();
            if (container instanceof AbilityFormContainer) {
                ((AbilityFormContainer) container).forcePushPinShow(true, true);
            }
        }
    }

    /**
     * Change small blur to big blur
     *
     * @param animator animator
     * @param duration duration
     */
    public static void changeToBigBlur(AnimatorSet animator, long duration) {
        if (mBlurView != null) {
            UnifiedBlurAnimationHelper.changeSmall2BigBlur(animator, mBlurView, duration);
        }
    }

    /**
     * Change blur scale
     *
     * @param animator animator
     * @param duration duration
     */
    public static void changeBlurScale(AnimatorSet animator, long duration) {
        if (mBlurView != null) {
            UnifiedBlurAnimationHelper.changeBlurScale(animator, mBlurView, duration);
        }
    }

    /**
     * close blur background with specific animator
     * @param animator animator
     * @param updateBitmap whether to update the workspace bitmap first
     */
    public static void closeBlurBg(AnimatorSet animator, boolean updateBitmap) {
        Logger.info(TAG, "closeBlurBg ");
        if (mBlurView == null || sBlurDrawable == null) {
            return;
        }
        if (updateBitmap) {
            PopupContainerWithArrow.setScreenIconAlpha(true);
            UnifiedBlurUtils.updateWorkSpaceBmp(sBlurDrawable);
            PopupContainerWithArrow.setScreenIconAlpha(false);
        }
        UnifiedBlurAnimationHelper.createCloseBlurAnimator(animator, mBlurView, 250L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeBlur();
            }
        });
    }

    /**
     * Consumes the keep flag. When not kept, it fades or removes the blur, shows screen icons
     * (forced if the open animation hid them), restores screen-reader access, and posts a focus
     * event to the long-pressed view.
     */
    private void removeBlurView() {
        Logger.info(TAG, "removeBlurView sKeepBlurWhenClose: " + sKeepBlurWhenClose.get());
        if (!sKeepBlurWhenClose.get()) {
            removeBlurWithAnimation();
            if (!mIsTemporaryAbilityFormContainer) {
                PopupContainerWithArrow.setScreenIconAlpha(true, mScreenIconHide);
                mScreenIconHide = false;
            }
            TalkBackUtils.setDragLayerAccessibility();
            CloudFolderExposureEventDispatcher.dispatcherExposureEvent(2, false);
            View longClickedView = mLauncher.getLongClickedView();
            if (TalkBackUtils.isTalkbackEnabled() && longClickedView != null) {
                post(() -> longClickedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED));
            }
        } else {
            sKeepBlurWhenClose.set(false);
        }
    }

    /**
     * Fades the blur out over 200 ms and removes it on end, or removes it at once when
     * isNeedAnimation is false.
     */
    private void removeBlurWithAnimation() {
        if (isNeedAnimation()) {
            mBlurAlphaAnimator = ObjectAnimator.ofFloat(mBlurView, ALPHA, 1.0f, 0f);
            mBlurAlphaAnimator.setInterpolator(Curves.LINEAR);
            mBlurAlphaAnimator.setDuration(200L);
            mBlurAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeBlurViewInDragLayer();
                }
            });
            mBlurAlphaAnimator.start();
        } else {
            removeBlurViewInDragLayer();
        }
    }

    /**
     * Animates only with global blur, a blur view, a launcher, a press that
     * checkClickedInCellSuggestionChild accepts, and a workspace that is not moving pages.
     */
    private boolean isNeedAnimation() {
        if (!UnifiedBlurUtils.isSupportGlobalBlur() || mBlurView == null || mLauncher == null) {
            return false;
        }
        if (!AbilityFormUtil.checkClickedInCellSuggestionChild(mLauncher.getLongClickedView())) {
            return false;
        }
        if (mLauncher.getWorkspace() == null) {
            return false;
        }
        return !mLauncher.getWorkspace().isPageMoving();
    }

    /**
     * Releases the blur drawable and drops the animator even when the view is already gone, so a
     * later popup starts with fresh drawables.
     */
    private void removeBlurViewInDragLayer() {
        if (mLauncher != null && mLauncher.getDragLayer() != null && mBlurView != null) {
            mLauncher.getDragLayer().removeView(mBlurView);
            mBlurView = null;
        }
        releaseBlurDrawable();
        mBlurAlphaAnimator = null;
    }

    /**
     * Cancelling still calls the fade's end listener, so the blur view is removed straight away.
     */
    public static void cancelSuggestionAnimation() {
        if (mBlurAlphaAnimator != null && mBlurAlphaAnimator.isRunning()) {
            mBlurAlphaAnimator.cancel();
        }
    }

    /**
     * Looks up the open floating view by the same type bit that isOfType tests.
     */
    public static PopupContainerWithArrow getOpen(Launcher launcher) {
        return (PopupContainerWithArrow) AbstractFloatingView.getOpenView(launcher, 2);
    }

    public static boolean isShowing(Launcher launcher) {
        return getOpen(launcher) != null;
    }

    /**
     * Returns whether the popup is not shown in whole on the screen.
     */
    private boolean isShownIncomplete(int left, int extendLeft) {
        if (!mIsRtl && left + extendLeft < 0) {
            return true;
        }
        final int width = PopupUtil.getContainerWidth(mHeaderItemCount);
        final int rightX = width - (left + extendLeft);
        final int rightY = left + getMeasuredWidth() - extendLeft;
        return mIsRtl && (rightX > mLauncher.getWindowWidth() || rightY > mLauncher.getWindowWidth());
    }

    /**
     * Clears every row and rebuilds bottom-up: extended rows, the basic header, the extra rows in
     * a fixed order, and then the reversed placeholder rows for shortcuts. It then measures and
     * places again. mAbilityFormList is kept, since the card header replays it.
     */
    private void reverseItemsAndView(PopupPopulator.Item[] itemsToPopulate, Popupable originalIcon) {
        removeAllViews();
        mHeaderView = null;
        mNotificationItemView = null;
        mShortcutsItemView = null;

        if (mIsAbilityFormStack || mIsFormCombinationGroupView) {
            // For stacks and combinations, the margin flag depends on whether any codes were
            // recorded rather than on the item count.
            addExtendedExtraHeaderViews(true, mAbilityFormList.size() == 0, true);
        } else if (!mIsShowUninStallCloudFolderHeader) {
            addExtendedExtraHeaderViews(true, itemsToPopulate.length == 0, true);
        }

        itemsToPopulate = PopupPopulator.reverseItems(itemsToPopulate);

        showHeaderForReverse(itemsToPopulate);
        if (mIsShowEditAbilityFormHeader) {
            // This row is first only when there are no items and no multi-window row will follow.
            boolean isFirstHeader = itemsToPopulate.length == 0 && !mIsShowMultiWindowOpenHeader;

            addExtraHeaderView(true, isFirstHeader, 11);
        }
        if (mIsShowMultiWindowOpenHeader) {
            boolean isFirstHeader = itemsToPopulate.length == 0;
            addExtraHeaderView(true, isFirstHeader, 8);
        }
        if (mIsPopDislike) {
            boolean isFirstHeader = itemsToPopulate.length == 0;
            addExtraHeaderView(true, isFirstHeader, 12);
        }
        if (mIsPopPin) {
            boolean isFirstHeader = itemsToPopulate.length == 0;
            addExtraHeaderView(true, isFirstHeader, 14);
        }

        if (mIsRecommendInFormStack) {
            boolean isFirstHeader = itemsToPopulate.length == 0;
            addExtraHeaderView(true, isFirstHeader, 18);
            addExtraHeaderView(true, isFirstHeader, 19);
        }

        View originalIconView = (View) originalIcon;
        if (originalIconView.getTag() instanceof ShortcutInfo) {
            addDummyViews(itemsToPopulate);
        }
        measure(0, 0);
        if (originalIcon instanceof View) {
            orientAboutIcon(originalIconView);
        }
    }

    /**
     * Adds the header for the above-icon layout. A card in a stack that has actions gets extra
     * bottom margin equal to the top bar height in pixels. A cloud folder adds its basic header
     * before its extended rows.
     */
    private void showHeaderForReverse(PopupPopulator.Item[] itemsToPopulate) {
        if (!mIsShowHeader) {
            return;
        }
        if (mIsCard || mIsTemporaryAbilityFormContainer) {
            boolean isFirstHeader = itemsToPopulate.length == 0 && !mIsShowMultiWindowOpenHeader &&
                !mIsShowEditAbilityFormHeader;
            addBasicHeaderViewForCard(true, isFirstHeader);
            boolean hasActions = mHeaderView != null && mHeaderView.getActionsView() != null &&
                mHeaderView.getActionsView().getChildCount() > 0;
            if (mIsAbilityFormStack && hasActions
                    && mHeaderView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                int marginBottom = ((LinearLayout.LayoutParams) mHeaderView.getLayoutParams()).bottomMargin;
                int serviceCardCardMarginEnd = (int) LayoutUtil.dpToPx(getContext(),
                        SlidingAnimConfig.TOP_BAR_HEIGHT);
                ((LinearLayout.LayoutParams) mHeaderView.getLayoutParams()).bottomMargin = marginBottom +
                        serviceCardCardMarginEnd;
            }
        } else if (mIsShowUninStallCloudFolderHeader) {
            addBasicHeaderView(true, false);
            addExtendedExtraHeaderViews(true, itemsToPopulate.length == 0, true);
        } else {
            boolean isFirstHeader = itemsToPopulate.length == 0 && !mIsShowMultiWindowOpenHeader &&
                !mIsShowAbilityFormManageHeader && !mIsShowEditAbilityFormHeader;
            addBasicHeaderView(true, isFirstHeader);
        }
    }

    /**
     * Change to specified item focus
     *
     * @param isForward focus to next or previous item
     */
    public void changeFocus(boolean isForward) {
        View nextView = getNextView(null, isForward).orElse(null);
        if (nextView == null) {
            return;
        }
        nextView.requestFocus();
        nextView.setBackgroundResource(R.color.popup_list_background_pressed);
    }

    /**
     * Get the next view
     *
     * @param currentView Current view
     * @param isForward   forward
     */
    public Optional<View> getNextView(View currentView, boolean isForward) {
        int itemViewListSize = mItemViewList.size();
        if (itemViewListSize == 0) {
            return Optional.empty();
        }
        if (currentView == null) {
            return Optional.ofNullable(isForward ? mItemViewList.get(0) : mItemViewList.get(itemViewListSize - 1));
        }

        int currentViewIndex = mItemViewList.indexOf(currentView);
        if (currentViewIndex < 0 || currentViewIndex >= itemViewListSize) {
            return Optional.empty();
        }

        // 如果是第一个或最后一个
        int nextViewIndex = 0;
        if (currentViewIndex == 0 || currentViewIndex == itemViewListSize - 1) {
            if (isForward) {
                nextViewIndex = (currentViewIndex + itemViewListSize - 1) % itemViewListSize;
            } else {
                nextViewIndex = (currentViewIndex + 1) % itemViewListSize;
            }
        } else {
            if (isForward) {
                currentViewIndex--;
            } else {
                currentViewIndex++;
            }
            nextViewIndex = currentViewIndex;
        }
        return Optional.ofNullable(mItemViewList.get(nextViewIndex));
    }

    @Override
    public boolean isOfType(int type) {
        return (type & 2) != 0;
    }

    @Override
    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
        FoldAnimationManager.getInstance().updateExtFlagWhenPageChange(isOpen);
    }

    /**
    * for talkback
    */
    public void initItemViewList() {
        int itemViewNum = getChildCount();
        for (int i = 0; i < itemViewNum; i++) {
            View childView = getChildAt(i);
            if (childView instanceof ShortcutsItemView) {
                addShortcutsItemViewToViewList((ShortcutsItemView) childView);
            } else if (childView instanceof PopupContainerHeader) {
                addPopupContainerHeaderToViewList((PopupContainerHeader) childView);
            } else if (childView instanceof NotificationItemView) {
                NotificationItemView notificationView = (NotificationItemView) childView;
                NotificationMainView mainView = notificationView.getMainView();
                mItemViewList.add(mainView);
            }
        }
    }

    /**
     * Deep shortcut rows add their text view, and other children of the shortcuts layout are added
     * as they are.
     */
    private void addShortcutsItemViewToViewList(ShortcutsItemView shortcutsItemView) {
        ViewGroup groupLayout = shortcutsItemView.getShortcutsLayout();
        Logger.info(TAG, "addShortcutsItemViewToViewList size : " + groupLayout.getChildCount());
        for (int j = 0; j < groupLayout.getChildCount(); j++) {
            View groupChildview = groupLayout.getChildAt(j);
            if (groupChildview instanceof DeepShortcutView) {
                DeepShortcutView shortcutView = (DeepShortcutView) groupChildview;
                mItemViewList.add(shortcutView.getTextView());
            } else {
                mItemViewList.add(groupChildview);
            }
        }
    }

    /**
     * A header with one action adds the whole actions layout. Otherwise each child is added, but
     * with the productivity dock only RelativeLayout children are kept.
     */
    private void addPopupContainerHeaderToViewList(PopupContainerHeader headerView) {
        ViewGroup headerLayout = headerView.getActionsView();
        if (headerLayout.getChildCount() == 1) {
            mItemViewList.add(headerLayout);
        } else {
            for (int k = 0; k < headerLayout.getChildCount(); k++) {
                View headerChildView = headerLayout.getChildAt(k);
                if (Settings.isProductivityDockEnable() && !(headerChildView instanceof RelativeLayout)) {
                    continue;
                }
                mItemViewList.add(headerChildView);
            }
        }
    }

    /**
     * Without unified blur the background must be a FastBitmapDrawable, otherwise nothing changes.
     * In either mode it then enables foreground drawing and posts a redraw.
     */
    private void refreshBlurViewBackground() {
        if (mBlurView == null) {
            Logger.err(TAG, "refreshBlurViewBackground mBlurView is null.");
            return;
        }
        if (!PopupContainerWithArrow.isShowUnifiedBlur()) {
            if (!(mBlurView.getBackground() instanceof FastBitmapDrawable)) {
                Logger.err(TAG, "refreshBlurViewBackground mBlurView Background is not "
                        + "FastBitmapDrawable");
                return;
            }
            FastBitmapDrawable fastBitmapDrawable =
                    (FastBitmapDrawable) mBlurView.getBackground();
            if (fastBitmapDrawable == null) {
                Logger.err(TAG, "refreshBlurViewBackground background is null.");
                return;
            }
        }
        mBlurView.setNeedDrawForeground(true);
        mBlurView.postInvalidate();
    }

    /**
     * removeBlurViewForeground
     */
    public static void removeBlurViewForeground() {
        if (mBlurView == null) {
            Logger.err(TAG, "removeBlurViewForeground mBlurView is null.");
            return;
        }
        mBlurView.setNeedDrawForeground(false);
        mBlurView.invalidate();
    }

    /**
     * Static and shared by all popups until reset by the caller.
     */
    public static void setPadButtonSecondaryClicked(boolean isPadButtonSecondaryClicked) {
        sIsPadButtonSecondaryClicked.set(isPadButtonSecondaryClicked);
    }

    public static void setPadRecentItemLongClicked(boolean isPadRecentItemLongClicked) {
        sIsPadRecentItemLongClicked.set(isPadRecentItemLongClicked);
    }

    /**
     * keepBlurWhenClose
     */
    public static void keepBlurWhenClose() {
        sKeepBlurWhenClose.set(true);
    }

    /**
     * Remove blur immediately
     */
    public static void removeBlur() {
        Logger.info(TAG, "removeBlur ");
        handleRemoveBlur();
        setScreenIconAlpha(true);
    }

    private static void handleRemoveBlur() {
        handleRemoveBlur(true);
    }

    /**
     * Removes any view with the blur id. The drawables are released only when that view is the
     * tracked one, and the clear flag decides whether the folder blur is dropped too.
     */
    private static void handleRemoveBlur(boolean clearFolderParams) {
        DragLayer dragLayer = Launcher.getLauncher() == null ? null :
                Launcher.getLauncher().getDragLayer();
        if (dragLayer == null) {
            return;
        }
        View view = dragLayer.findViewById(R.id.drag_blur_view_id);
        if (view != null) {
            if (mBlurView == view) {
                mBlurView = null;
                releaseBlurDrawable(clearFolderParams);
            }
            dragLayer.removeView(view);
        }
    }

    public static void clearBlur() {
        clearBlur(true);
    }

    /**
     * Also cancels and clears the shared open/close animator, so no end listener runs after the
     * blur is gone.
     */
    public static void clearBlur(boolean clearFolderParams) {
        handleRemoveBlur(clearFolderParams);
        if (sOpenCloseAnimator != null) {
            sOpenCloseAnimator.cancel();
            sOpenCloseAnimator = null;
        }
    }

    /**
     * Release resources at destroy
     */
    public void releaseResourcesDestroy() {
        // Leave the page and release the memory
        if (mBlurView == null) {
            return;
        }
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().removeView(mBlurView);
            PopupContainerWithArrow.setScreenIconAlpha(true);
        }
        mBlurView = null;
        releaseBlurDrawable();
    }

    /**
     * True only while the shared animator exists and is running.
     */
    public static boolean isInAnimating() {
        return sOpenCloseAnimator != null && sOpenCloseAnimator.isRunning();
    }

    public static void releaseBlurDrawable() {
        releaseBlurDrawable(true);
    }

    /**
     * Calls release() on the unified blur drawable before dropping it. The folder blur goes with
     * it unless the caller asks to keep it.
     */
    public static void releaseBlurDrawable(boolean clearFolderParams) {
        if (sBlurDrawable == null) {
            return;
        }
        sBlurDrawable.release();
        sBlurDrawable = null;
        if (clearFolderParams) {
            releaseFolderBlurDrawable();
        }
    }

    /**
     * get form combination group view id
     *
     * @return long
     */
    public long getFormCombinationGroupViewId() {
        if (!(mPopupIcon instanceof FormCombinationGroupView)) {
            return -1;
        }
        FormCombinationGroupView formCombination = (FormCombinationGroupView) mPopupIcon;
        Object tag = formCombination.getTag();
        if (!(tag instanceof ItemInfo)) {
            return -1;
        }
        return ((ItemInfo) tag).getId();
    }

    public static PopupBlurView getBlurView() {
        return mBlurView;
    }

    public static Drawable getFolderBlurDrawable() {
        return sFolderBlur;
    }

    public static CellLayout getLeftCellLayout() {
        return sLeftCellLayout;
    }

    public static CellLayout getRightCellLayout() {
        return sRightCellLayout;
    }

    /**
     * Only drops the static reference; nothing is recycled here.
     */
    public static void releaseFolderBlurDrawable() {
        if (sFolderBlur == null) {
            return;
        }
        sFolderBlur = null;
    }

    public boolean getIsLeftAligned() {
        return mIsLeftAligned;
    }

    public ShortcutsItemView getShortcutsItemView() {
        return mShortcutsItemView;
    }

    /**
     * Returns the live rect that positioning writes, not a copy.
     */
    public Rect getTempRect() {
        return mTempRect;
    }

    public boolean isRtl() {
        return mIsRtl;
    }

    public void setIsAboveIcon(boolean isAboveIcon) {
        mIsAboveIcon = isAboveIcon;
    }

    public void setIsEmpty(boolean isEmpty) {
        mIsEmptyMenu = isEmpty;
    }

    public void setIsLeftAligned(boolean isLeftAligned) {
        mIsLeftAligned = isLeftAligned;
    }

    /**
     * True when any header action was counted, which can differ from mIsShowHeader for dock recent
     * items.
     */
    public boolean showHeader() {
        return mHeaderItemCount > 0;
    }
}
