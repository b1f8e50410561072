/*
 * Shows a floating popup next to a launcher icon or folder icon, stacking header action rows,
 * deep-shortcut rows and a notification row in one vertical container. The static entry points
 * first check whether a popup is already open and work out the header flags into static fields.
 * They then inflate a container and populate it: placeholder rows are inflated, the container is
 * measured unconstrained, and it is placed above or below the icon, rebuilt if above. It then runs
 * a scale-and-fade open animation, registers as a drag listener and posts a populator runnable to
 * the worker looper. One static animator is shared by all instances, so opening or closing any
 * popup cancels whatever open or close animation is still running. Closing goes through
 * animateClose and closeComplete; when a drag starts, the final removal is held back until
 * onDragEnd.
 */
package com.huawei.android.launcher.productive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.PropertyResetListener;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.badge.BadgeInfo;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.drawer.AllAppsContainerView;
import com.huawei.android.launcher.graphics.IconPalette;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.notification.NotificationItemView;
import com.huawei.android.launcher.notification.NotificationKeyData;
import com.huawei.android.launcher.notification.NotificationMainView;
import com.huawei.android.launcher.popup.PopupItemView;
import com.huawei.android.launcher.productive.dock.PcDockController;
import com.huawei.android.launcher.productive.dock.PcDockLayoutInfo;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.views.ActivityContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A container that syncs its state with its opened icons
 */
@TargetApi(24)
public class PcPopupContainerWithArrow extends AbstractFloatingView implements DragSource, DragController.DragListener {
    /**
     * Custom open curve f(t) = u²·(1.15·u⁵ + 0.15) + 1 with u = t − 1. It starts at 0, ends at 1
     * and rises briefly above 1 in between, which gives the opening scale its overshoot.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator() {
        @Override
        public float getInterpolation(float time) {
            float time2 = time - 1f;
            // Worked values: t = 0 gives u = −1 and 1·(−1.15 + 0.15) + 1 = 0; t = 0.5 gives u =
            // −0.5 and 0.25·(1.15·−0.03125 + 0.15) + 1 ≈ 1.029; t = 1 gives u = 0 and exactly 1.
            return time2 * time2 * (1.15f * time2 * time2 * time2 * time2 * time2 + 0.15f) + 1f;
        }
    };

    private static final String TAG = "PopupContainerWithArrow ";

    /**
     * Resolved once, at class load, against the context PcHomeLauncher.getLauncher() returns at
     * that moment. Used for the alpha fade on both open and close.
     */
    private static final Interpolator FRICTION_CURVE_INTERPOLATOR = AnimationUtils.loadInterpolator(
            PcHomeLauncher.getLauncher(), com.huawei.android.launcher.R.interpolator.friction25);

    /**
     * Easing for the closing scale from 0.6 down to 0.
     */
    private static final Interpolator SHARP_CURVE_INTERPOLATOR = AnimationUtils.loadInterpolator(
            PcHomeLauncher.getLauncher(), com.huawei.android.launcher.R.interpolator.sharp_curve);

    /**
     * Read once in the constructor and used by orientAboutIcon; onLayout queries RtlUtil again on
     * every pass instead of using this field.
     */
    private final boolean mIsRtl;
    protected final PcHomeLauncher mLauncher;

    /**
     * Set only by populateAndShowForFolderIcon, while mOriginalIcon is set only by
     * populateAndShow; getExtendedTouchView prefers mOriginalIcon when both are present.
     */
    protected PcFolderIcon mOriginalFolderIcon;

    protected BubbleTextView mOriginalIcon;
    /**
     * Set by orientAboutIcon. It drives the scale pivot, whether the icon title is hidden, which
     * rows move when the notification collapses, and the order TalkBack uses to pick the first
     * view.
     */
    protected boolean mIsAboveIcon;
    /**
     * Set by orientAboutIcon; chooses the left or right padding edge as the horizontal scale
     * pivot.
     */
    private boolean mIsLeftAligned;
    /**
     * True from onDragStart until the close is finished. While set, the close animation only hides
     * the view and leaves closeComplete to onDragEnd.
     */
    private boolean mIsDeferContainerRemoval;
    private PcPopupContainerHeader mHeaderView;
    /**
     * Separate header row that can hold only the add-to-dock action; it is added before
     * mHeaderView.
     */
    private PcPopupContainerHeader mAddToDockView;
    private NotificationItemView mNotificationItemView;
    private PcShortcutsItemView mShortcutsItemView;
    /**
     * View that TalkBack hover is sent to when a drag ends; it stays null when TalkBack is off.
     */
    private View mFirstPopupView;
    /**
     * The current collapse animation. A new collapse cancels it, and it is cleared when it ends.
     */
    private AnimatorSet mReduceHeightAnimatorSet;
    /**
     * Pixel distance a pre-drag must exceed before shouldStartDrag returns true.
     */
    private final int mStartDragThreshold;

    /**
     * Number of header action slots, shared by all instances. initConditionsForHeader recomputes
     * it before inflation, and addDockHeader or the dock-recent branch may overwrite it to 1.
     * getContainerWidth, refreshHeaderView and showHeader read it, so it must be current before
     * any header is inflated.
     */
    private static int sHeaderItemCount;
    /**
     * Header eligibility flags, static and reset on each show. Only sIsUninstallable,
     * sIsRemovable, sIsCloned and sIsFolderIconRemovable are ever computed from the item; the
     * others are forced false in initConditionsForHeader.
     */
    private static boolean sIsShareable = false;
    private static boolean sIsUninstallable = false;
    private static boolean sIsRemovable = false;
    private static boolean sIsCloneable = false;
    private static boolean sIsCloned = false;
    private static boolean sIsMultipleChoice = false;
    private static boolean sIsDropScreenSupported = false;
    private static boolean sIsFolderIconRemovable = false;

    /**
     * Position of the last ACTION_DOWN, kept so later move events can be measured against touch
     * slop.
     */
    private PointF mInterceptTouchDown = new PointF();
    /**
     * When true, onInterceptTouchEvent never steals a gesture, so the shortcut rows receive it.
     */
    private boolean mShortcutsScrollable = false;
    /**
     * Flat list of row and action views filled by initItemViewList, in child order.
     */
    private List<View> mItemViewList = new ArrayList<>();

    /**
     * The open or close animator now running for whichever popup started it. Each start assigns
     * it, end listeners clear it, and every new show or close cancels it first.
     */
    private static Animator sOpenCloseAnimator;

    public PcPopupContainerWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mLauncher comes from the static launcher getter, not from the passed context. The drag
     * threshold and RTL flag are fixed here for the container's lifetime.
     */
    public PcPopupContainerWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = PcHomeLauncher.getLauncher();
        mStartDragThreshold = getResources().getDimensionPixelSize(2131165605);
        mIsRtl = RtlUtil.isRtl(getResources());
    }

    /**
     * Returns an empty list when the launcher policy says the item does not support shortcuts;
     * otherwise asks the data provider for this item's shortcut ids.
     */
    private static List<String> getShortcutIds(PcPopupDataProvider provider, ItemInfo info) {
        return DeepShortcutManager.supportsShortcuts(PcModelWriter.getLauncherPolicy(), info)
                ? provider.getShortcutIdsForItem(info)
                : Collections.emptyList();
    }

    /**
     * Gated on the same shortcut-support check as getShortcutIds, so an item without shortcut
     * support also gets no notification keys here.
     */
    private static List<NotificationKeyData> getNotificationKeys(PcPopupDataProvider provider, ItemInfo info) {
        return DeepShortcutManager.supportsShortcuts(PcModelWriter.getLauncherPolicy(), info)
                ? provider.getNotificationKeysForItem(info)
                : Collections.emptyList();
    }

    /**
     * Get shortcut all ShortcutsItemView
     *
     * @return PcShortcutsItemView
     */
    public PcShortcutsItemView getAllShortcutsItemView() {
        return mShortcutsItemView;
    }

    /**
     * Shows the notification dots, badges and deep shortcuts associated with the given {@param originalIcon},
     * if available.
     *
     * @param originalIcon The icon to show deep shortcuts for.
     * @return Returns the container if shown, empty otherwise.
     */
    public static Optional<PcPopupContainerWithArrow> showForIcon(BubbleTextView originalIcon) {
        // Each early return leaves no popup open and reports empty, so callers must handle
        // Optional.empty().
        if (originalIcon == null) {
            Logger.warn(TAG, "showForIcon, icon is null");
            return Optional.empty();
        }
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }
        // Only one popup at a time: if the right-menu listener already holds a container, the icon
        // loses focus and nothing new is shown.
        if (isShowing(launcher)) {
            originalIcon.clearFocus();
            return Optional.empty();
        }
        // Stops any running open or close animation of a previous popup so its end listener runs
        // before this popup assigns the shared animator.
        if (sOpenCloseAnimator != null) {
            sOpenCloseAnimator.cancel();
        }

        ItemInfo info = (ItemInfo) originalIcon.getTag();
        boolean isShowHeader = false;
        // In edit mode or multi-choice mode no popup is built.
        if (!launcher.isInEditMode() && !launcher.isMultiChoiceMode()) {
            PcPopupDataProvider popupDataProvider = launcher.getPopupDataProvider();
            List<String> deepShortcutIds = getShortcutIds(popupDataProvider, info);
            List<NotificationKeyData> notificationKeys = getNotificationKeys(popupDataProvider, info);
            // Header flags are computed only for ShortcutInfo tags; for any other tag the header
            // stays off.
            if (info instanceof ShortcutInfo) {
                initConditionsForHeader((ShortcutInfo) info);
                isShowHeader = true;
                PcDockController dockController = launcher.getDockController();
                // For an icon outside the dock whose app is pinned in the dock, the header is kept
                // only if the flags yield at least one action. Other shortcut icons keep the
                // header even at zero, since the add-to-dock row may still apply.
                if (!PcDockUtils.isViewInDock(originalIcon) && dockController.isViewInDockPined(originalIcon)) {
                    isShowHeader = sHeaderItemCount > 0;
                }
            }
            if (info instanceof ShortcutInfo && LowFrequencyAppManager.getInstance()
                    .isDownloading(((Activity) launcher).getApplicationContext(), (ShortcutInfo) info)) {
                // low-frequency app is downloading, cannot pop up anything
                Logger.info("PopupContainerWithArrow showForIcon: low frequency app is downloading, so popup nothing");
                return Optional.empty();
            }
            Logger.info("PopupContainerWithArrow  isShowHeader = " + isShowHeader);
            // With no shortcuts, no notifications and no header there is nothing to display.
            if (deepShortcutIds.isEmpty() && notificationKeys.isEmpty() && !isShowHeader) {
                return Optional.empty();
            }

            // Inflated with the drag layer as the layout-params parent but not attached to it; the
            // view starts hidden until animateOpen.
            PcPopupContainerWithArrow container = (PcPopupContainerWithArrow) ((Activity) launcher).getLayoutInflater()
                    .inflate(-2147090403, launcher.getDragLayer(), false);
            container.setVisibilityAndAlpha(container);
            container.populateAndShow(originalIcon, deepShortcutIds, notificationKeys, isShowHeader);
            return Optional.of(container);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Kept invisible until animateOpen makes it visible; 0.98 is the same alpha the open fade ends
     * at.
     */
    private void setVisibilityAndAlpha(PcPopupContainerWithArrow container) {
        container.setVisibility(View.INVISIBLE);
        container.setAlpha(0.98f);
    }

    /**
     * Shows the header actions associated with the given {@param originalIcon}, if available.
     *
     * @param originalIcon The folder icon to show the popup for.
     * @return Returns the container if shown, empty otherwise.
     */
    public static Optional<PcPopupContainerWithArrow> showForFolderIcon(PcFolderIcon originalIcon) {
        // Unlike showForIcon, the container is inflated and opened even when isShowHeader is
        // false, in which case no header row is added.
        if (originalIcon == null) {
            return Optional.empty();
        }
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (isShowing(launcher)) {
            originalIcon.clearFocus();
            return Optional.empty();
        }
        if (sOpenCloseAnimator != null) {
            sOpenCloseAnimator.cancel();
        }

        Object info = originalIcon.getTag();
        boolean isShowHeader = false;
        if (!launcher.isInEditMode() && !launcher.isMultiChoiceMode()) {
            if (info instanceof FolderInfo) {
                // Only FolderInfo tags compute folder flags; sHeaderItemCount then ends up 0 or 1.
                initConditionsForHeader((FolderInfo) info);
                isShowHeader = sHeaderItemCount > 0;
            }

            PcPopupContainerWithArrow container = (PcPopupContainerWithArrow) ((Activity) launcher)
                    .getLayoutInflater().inflate(2131558687, launcher.getDragLayer(),
                            false);
            container.setVisibilityAndAlpha(container);
            container.populateAndShowForFolderIcon(originalIcon, isShowHeader);
            return Optional.of(container);
        }
        return Optional.empty();
    }

    /**
     * show the notification dots, badges and deep shortcuts associated with the given originalIcon for all apps
     *
     * @param originalIcon The icon to show deep shortcuts for.
     * @return Returns the container if shown, empty otherwise.
     */
    public static Optional<PcPopupContainerWithArrow> allAppsShowForIcon(BubbleTextView originalIcon) {
        // All-apps icons go through the same path as workspace icons.
        return showForIcon(originalIcon);
    }

    /**
     * Uninstall and remove need the home screen unlocked and DropActionHelper's approval; sharing,
     * cloning, multiple choice and drop-screen are always off here. The count is then rebuilt from
     * these flags.
     */
    private static void initConditionsForHeader(ShortcutInfo info) {
        sIsShareable = false;
        sIsUninstallable = !Settings.isHomeLock() && DropActionHelper.isUninstallable(info);
        sIsRemovable = !Settings.isHomeLock() && DropActionHelper.isRemovable(info);
        sIsCloneable = false;
        sIsCloned = DropActionHelper.isCloned(info);
        sIsMultipleChoice = false;
        sIsDropScreenSupported = false;
        sHeaderItemCount = getHeaderViewItems();
    }

    /**
     * The folder action needs the home screen unlocked and a folder app id that CloudFolderUtil
     * recognizes as a continuity folder.
     */
    private static void initConditionsForHeader(FolderInfo info) {
        sIsFolderIconRemovable = !Settings.isHomeLock() && CloudFolderUtil.isContinuityFolderId(info.getAppId());
        sHeaderItemCount = getHeaderViewItemsForFolderIcon();
    }

    /**
     * Counts one slot per action group, matching initDropActionViews, which adds at most one of
     * uninstall or remove and at most one of clone or cloned. Example: uninstallable, removable
     * and cloned all true gives 1 + 1 = 2. The static field is written as a side effect, not just
     * returned.
     */
    private static int getHeaderViewItems() {
        sHeaderItemCount = 0;
        if (sIsShareable) {
            sHeaderItemCount = 1;
        }

        if (sIsUninstallable || sIsRemovable) {
            sHeaderItemCount++;
        }

        if (sIsCloneable || sIsCloned) {
            sHeaderItemCount++;
        }

        if (sIsMultipleChoice) {
            sHeaderItemCount++;
        }

        if (sIsDropScreenSupported) {
            sHeaderItemCount++;
        }
        return sHeaderItemCount;
    }

    /**
     * Yields 1 when the folder may be removed, else 0, and stores it in the static count.
     */
    private static int getHeaderViewItemsForFolderIcon() {
        sHeaderItemCount = 0;
        if (sIsFolderIconRemovable) {
            sHeaderItemCount = 1;
        }
        return sHeaderItemCount;
    }

    /**
     * Populates and shows the container.
     */
    public void populateAndShow(final BubbleTextView originalIcon, final List<String> deepShortcutIds,
            final List<NotificationKeyData> notificationKeys, boolean showHeader) {
        // The order matters: rows are inflated, the container is measured and positioned, then it
        // animates open and registers for drags. Only after that is the worker runnable posted to
        // fill the placeholders.
        if (originalIcon == null) {
            return;
        }
        mOriginalIcon = originalIcon;

        // The populator's array is copied into a mutable list so the same items can be inflated
        // again if the popup is rebuilt above the icon.
        final PcPopupPopulator.Item[] itemsToPopulate = PcPopupPopulator.getItemsToPopulate(deepShortcutIds,
                notificationKeys);
        final List<PcPopupPopulator.Item> itemList = new ArrayList<>(itemsToPopulate.length);
        for (PcPopupPopulator.Item item : itemsToPopulate) {
            itemList.add(item);
        }

        addDummyViews(itemList); // Add some placeholder views for the runnable to update when it finishes running
        boolean isAddToDockFirst = false;
        // The add-to-dock row goes first. The main header gets no top margin only when it is the
        // sole row: no add-to-dock action and no shortcut or notification items. In every other
        // case it is spaced from the rows above it.
        if (showHeader) {
            isAddToDockFirst = addAddToDockHeaderView(itemList.isEmpty());
            addHeaderView(!isAddToDockFirst && itemList.isEmpty());
        }
        // measure(0, 0) passes two UNSPECIFIED specs, which onMeasure lets through unchanged. This
        // gives the natural size orientAboutIcon needs for its getMeasuredWidth/Height reads.
        measure(0, 0); // Measure with unspecified size for orienting
        orientAboutIcon(originalIcon);
        // Above the icon, every row is discarded and rebuilt through the same steps, then measured
        // and positioned again. Shortcut placeholders are later fetched with mIsAboveIcon so their
        // order can follow the placement.
        if (mIsAboveIcon) {
            reverseItemsAndView(itemList, showHeader, originalIcon);
        }
        // Starts at index 0; this is null unless TalkBack is enabled.
        mFirstPopupView = getPopupViewFirstChild(mIsAboveIcon, showHeader, deepShortcutIds, 0);
        if (mNotificationItemView != null) {
            updateNotificationHeader();
        }
        animateOpen();
        mLauncher.getDragController().addDragListener(this);
        // Turns off forced badge hiding on the icon while the popup is open.
        mOriginalIcon.forceHideBadge(false);
        // The title is hidden once the popup has any content; setTextVisibility still skips popups
        // above the icon and items that keep their title.
        if (isAddToDockFirst || !itemList.isEmpty() || sHeaderItemCount > 0 || !notificationKeys.isEmpty()) {
            setTextVisibility(false);
        }

        // Fill in the shortcuts and notifications on the worker thread.
        Looper looper = PcLauncherModel.getWorkerLooper();
        // Placeholder shortcut views the worker runnable will fill; empty when no shortcut group
        // was created.
        List shortcutViews;
        if (mShortcutsItemView == null) {
            shortcutViews = Collections.emptyList();
        } else {
            shortcutViews = mShortcutsItemView.getDeepShortcutViews(mIsAboveIcon);
        }
        // Posted at the front of the worker queue so it runs ahead of pending model work. It gets
        // a main-looper handler to push view updates back to the UI thread, and the placeholders
        // must already be in place when it is built.
        new Handler(looper).postAtFrontOfQueue(PcPopupPopulator.createUpdateRunnable(mLauncher,
                (ItemInfo) originalIcon.getTag(), new Handler(Looper.getMainLooper()), this, deepShortcutIds,
                shortcutViews, notificationKeys, mNotificationItemView));
        // Collects the rows present right now, that is the placeholders and headers, not content
        // the runnable adds later.
        initItemViewList();
    }

    /**
     * Picks the first row a screen reader should land on. Above the icon, the header comes first,
     * then shortcuts, then the notification. Below it, the notification comes first, then
     * shortcuts, and the header only when there are no shortcuts. The parameter mIsAboveIcon
     * shadows the field of the same name.
     */
    private View getPopupViewFirstChild(boolean mIsAboveIcon, boolean showHeader, List<String> deepShortcutIds,
            int index) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return null;
        }
        View tempView = null;
        if (mIsAboveIcon) {
            if (mHeaderView == null || !showHeader) {
                if (mShortcutsItemView == null || deepShortcutIds.size() <= 0) {
                    if (mNotificationItemView != null) {
                        tempView = mNotificationItemView.getChildByIndex(index);
                    } else {
                        return null;
                    }
                } else {
                    Optional<View> shortcutTextView = mShortcutsItemView.getDeepShortcutTextView(index);
                    if (shortcutTextView.isPresent()) {
                        tempView = shortcutTextView.get();
                    }
                }
            } else {
                tempView = mHeaderView.getActionsViewByIndex(index);
            }
        } else {
            if (mNotificationItemView != null) {
                tempView = mNotificationItemView.getChildByIndex(index);
            } else if (mShortcutsItemView == null || deepShortcutIds.size() <= 0) {
                if (mHeaderView != null && showHeader) {
                    tempView = mHeaderView.getActionsViewByIndex(index);
                } else {
                    return null;
                }
            } else {
                Optional<View> shortcutTextView = mShortcutsItemView.getDeepShortcutTextView(index);
                if (shortcutTextView.isPresent()) {
                    tempView = shortcutTextView.get();
                }
            }
        }
        return tempView;
    }

    /**
     * Populates and shows the container for FolderIcon.
     */
    public void populateAndShowForFolderIcon(final PcFolderIcon originalFolderIcon, boolean showHeader) {
        // Folder popups contain only the header row, so the shortcut, notification and worker
        // steps are skipped.
        if (originalFolderIcon == null) {
            return;
        }
        mOriginalFolderIcon = originalFolderIcon;

        if (showHeader) {
            addHeaderViewForFolderIcon(false, true);
        }
        measure(0, 0); // Measure with unspecified size for orienting
        orientAboutIcon(originalFolderIcon);
        // When placed above, the header is inflated again from scratch and the container is
        // measured and oriented a second time, because its position depends on the new measure.
        if (mIsAboveIcon) {
            removeAllViews();
            mHeaderView = null;
            if (showHeader) {
                addHeaderViewForFolderIcon(true, true);
            }
            measure(0, 0); // Measure with unspecified size for orienting
            orientAboutIcon(originalFolderIcon);
        }
        animateOpen();
        mLauncher.getDragController().addDragListener(this);
        setTextVisibility(false);
        initItemViewList();
    }

    /**
     * The title is changed only when the popup sits below the icon and the item is allowed a
     * title.
     */
    private void setTextVisibility(boolean visible) {
        if (mOriginalIcon == null || mIsAboveIcon) {
            return;
        }
        if (isNeedShowIconTitle()) {
            mOriginalIcon.setTextVisibility(visible);
        }
    }

    /**
     * Returns false only for items whose container id is -101; a missing icon or info counts as
     * needing the title.
     */
    private boolean isNeedShowIconTitle() {
        if (mOriginalIcon == null) {
            return true;
        }
        ItemInfo info = mOriginalIcon.getInfo();
        if (info == null) {
            return true;
        }
        return info.getContainer() != -101L;
    }

    /**
     * Actions must be added before the margin check, because the margin is applied only when the
     * actions row ended up with at least one child.
     */
    private void addHeaderView(boolean isAddToDockFirst) {
        refreshHeaderView(isAddToDockFirst);
        addView(mHeaderView);
        initDropActionViews();
        if (mHeaderView.getActionsView().getChildCount() > 0) {
            inflateHeaderViewMargin(mHeaderView, isAddToDockFirst);
        }
        mHeaderView.setWeight();
    }

    /**
     * The row is always added as a child once inflated, but holds the add-to-dock action only if
     * the item is neither pinned in the dock nor a DownloadCutInfo. The return value reports
     * whether that action was added; it is false when the inflated view is not a
     * PcPopupContainerHeader.
     */
    private boolean addAddToDockHeaderView(boolean isAddToDockFirst) {
        View view = inflateHeaderView(isAddToDockFirst);
        if (!(view instanceof PcPopupContainerHeader)) {
            return false;
        }
        boolean isNeedAddToDockView = false;
        mAddToDockView = (PcPopupContainerHeader) view;
        mAddToDockView.setSingleView(true);
        addView(mAddToDockView);
        if (mOriginalIcon != null) {
            ShortcutInfo info = mOriginalIcon.getInfo();
            mAddToDockView.bindShortcut(info);
            PcDockController dockController = mLauncher.getDockController();
            BubbleTextView iconView = dockController.getIconByInfo(info);
            boolean isNotDownloadingAppInfo = !(info instanceof DownloadCutInfo);
            if (!dockController.isViewInDockPined(iconView) && isNotDownloadingAppInfo) {
                mAddToDockView.addDropActionView(12);
                inflateHeaderViewMargin(mAddToDockView, isAddToDockFirst);
                isNeedAddToDockView = true;
            }
        }

        mAddToDockView.setWeight();
        return isNeedAddToDockView;
    }

    /**
     * Same build order as addHeaderView, except no top margin is applied to the folder header.
     */
    private void addHeaderViewForFolderIcon(boolean isReverse, boolean isAddToDockFirst) {
        refreshHeaderView(isAddToDockFirst);
        addView(mHeaderView);
        initDropActionViewsForFolderIcon();
        mHeaderView.setWeight();
    }

    /**
     * Width comes from getContainerWidth, so sHeaderItemCount must be computed before the header
     * is inflated.
     */
    private View inflateHeaderView(boolean isAddToDockFirst) {
        View view = ((Activity) mLauncher).getLayoutInflater().inflate(-2147090402, this, false);
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).width = getContainerWidth();
        }
        return view;
    }

    /**
     * A top margin is added only when the row is not the first one; a row that comes first keeps
     * its inflated margin.
     */
    private void inflateHeaderViewMargin(View view, boolean isAddToDockFirst) {
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (!isAddToDockFirst) {
                layoutParams.topMargin = getResources()
                        .getDimensionPixelSize(2131166887);
            }
        }
    }

    /**
     * Single-view mode is chosen when exactly one action slot was counted.
     */
    private void refreshHeaderView(boolean isAddToDockFirst) {
        mHeaderView = (PcPopupContainerHeader) inflateHeaderView(isAddToDockFirst);
        mHeaderView.setSingleView(sHeaderItemCount == 1);
    }

    /**
     * Dock-pinned icons show exactly one action, chosen by whether the app has a running task. The
     * shared count is forced to 1, which also changes later width and showHeader results.
     */
    private void addDockHeader(boolean hasRunningTask) {
        if (!hasRunningTask) {
            mHeaderView.setSingleView(true);
            sHeaderItemCount = 1;
            mHeaderView.addDropActionView(9);
        } else {
            mHeaderView.setSingleView(true);
            sHeaderItemCount = 1;
            mHeaderView.addDropActionView(11);
        }
    }

    /**
     * Three exclusive cases: pinned in the dock, recent in the dock, or elsewhere. Only the last
     * uses the flags, in the fixed order share, uninstall-or-remove, clone-or-cloned, multiple
     * choice, drop screen. Uninstall wins over remove and clone over cloned, which matches the
     * counting in getHeaderViewItems.
     */
    private void initDropActionViews() {
        if (mOriginalIcon != null) {
            ShortcutInfo shortcutInfo = mOriginalIcon.getInfo();
            mHeaderView.bindShortcut(shortcutInfo);
            boolean isViewInDockPined = PcDockUtils.isViewInDockPined(this.mOriginalIcon);
            if (isViewInDockPined) {
                PcDockController dockController = this.mLauncher.getDockController();
                boolean hasRunningTask = false;
                if (dockController != null) {
                    hasRunningTask = dockController.isInfoHasRunningTask(shortcutInfo);
                }
                addDockHeader(hasRunningTask);
            } else if (PcDockUtils.isViewInDockRecent(this.mOriginalIcon)) {
                mHeaderView.setSingleView(true);
                sHeaderItemCount = 1;
                mHeaderView.addDropActionView(11);
            } else {
                if (sIsShareable) {
                    mHeaderView.addDropActionView(0);
                }

                if (sIsUninstallable) {
                    mHeaderView.addDropActionView(1);
                } else if (sIsRemovable) {
                    mHeaderView.addDropActionView(2);
                } else {
                    Logger.ii("do nothing");
                }

                if (sIsCloneable) {
                    mHeaderView.addDropActionView(3);
                } else if (sIsCloned) {
                    mHeaderView.addDropActionView(4);
                } else {
                    Logger.ii("do nothing");
                }

                if (sIsMultipleChoice) {
                    mHeaderView.addDropActionView(5);
                }
                if (sIsDropScreenSupported) {
                    mHeaderView.addDropActionView(6);
                }
            }
        }
    }

    /**
     * The folder is bound only when the tag really is a FolderInfo; the remove action is added
     * from the static flag either way.
     */
    private void initDropActionViewsForFolderIcon() {
        if (mOriginalFolderIcon == null) {
            return;
        }
        Object tag = mOriginalFolderIcon.getTag();
        if (tag instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) tag;
            mHeaderView.bindFolder(folderInfo);
        }

        if (sIsFolderIconRemovable) {
            mHeaderView.addDropActionView(8);
        }
    }

    /**
     * Non-notification views are ignored; the notification's main view gets its background color
     * from a resource.
     */
    private void setNotificationItemView(View child) {
        if (child instanceof NotificationItemView) {
            mNotificationItemView = (NotificationItemView) child;
            View mainView = mNotificationItemView.findViewById(R.id.main_view);
            if (mainView != null) {
                mainView.setBackgroundColor(getResources().getColor(-2147418099));
            }
        }
    }

    /**
     * Each row is inflated at the container width. A bottom margin is added where the shortcut
     * flag changes between a row and the next one. Example: non-shortcut, shortcut, shortcut gives
     * margins false^true = true, then true^true = false, then none for the last row.
     */
    private void addDummyViews(final List<PcPopupPopulator.Item> items) {
        int containerWidth = getContainerWidth();
        LayoutInflater inflater = ((Activity) mLauncher).getLayoutInflater();
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            PcPopupPopulator.Item item = items.get(i);
            View view = inflater.inflate(item.getLayoutId(), this, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) lp).width = containerWidth;
            }

            if (item == PcPopupPopulator.Item.NOTIFICATION) {
                setNotificationItemView(view);
            }

            PcPopupPopulator.Item next = null;
            if (i < count - 1) {
                next = items.get(i + 1);
            }

            boolean addMargin = false;
            if (next != null) {
                boolean isShortCutInItem = item.getIsShortcut();
                boolean isShortNextCutIn = next.getIsShortcut();
                if (isShortCutInItem ^ isShortNextCutIn) {
                    addMargin = true;
                }
            }
            addChildView(item, inflater, view, addMargin);
        }
    }

    /**
     * All shortcut rows share one lazily created PcShortcutsItemView. That group is added to the
     * container only when its layout params are LinearLayout ones, and a margin request sets the
     * bottom margin of the whole group. Non-shortcut rows are added directly as children.
     */
    private void addChildView(PcPopupPopulator.Item item, LayoutInflater inflater, View view, boolean addMargin) {
        int containerWidth = getContainerWidth();
        int margin = getResources().getDimensionPixelSize(2131166887);
        if (item.getIsShortcut()) {
            if (mShortcutsItemView == null) {
                mShortcutsItemView = (PcShortcutsItemView) inflater.inflate(-2147090394, this, false);
                ViewGroup.LayoutParams lp = mShortcutsItemView.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).width = containerWidth;
                    addView(mShortcutsItemView);
                }
            }
            mShortcutsItemView.addShortcutView(view, item);
            if (addMargin) {
                ViewGroup.LayoutParams lp = mShortcutsItemView.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).bottomMargin = margin;
                }
            }
        } else {
            addView(view);
            if (addMargin) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).bottomMargin = margin;
                }
            }
        }
    }

    /**
     * Casts the child to PopupItemView; callers use it for rows counted by getItemCount.
     */
    protected PopupItemView getItemViewAt(int index) {
        return (PopupItemView) getChildAt(index);
    }

    protected int getItemCount() {
        return getChildCount();
    }

    /**
     * mIsOpen is set before the animation starts, so animateClose works even mid-open. The
     * container scales from 0 to 0.6, not to 1, and animateClose starts from that same 0.6. Alpha
     * rises from 0 to 0.98, and the shared animator is cleared when the set ends.
     */
    private void animateOpen() {
        setVisibility(View.VISIBLE);
        mIsOpen = true;
        AnimatorSet animatorSet = LauncherAnimUtils.createAnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setOpenCloseAnimator(null);
            }
        });

        float scaleStart = 0f;
        setScaleX(0f);
        setScaleY(0f);

        PointF pivot = getScaleAnimPivot();
        setPivotX(pivot.x);
        setPivotY(pivot.y);

        ValueAnimator scale = LauncherAnimUtils.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY, scaleStart, 0.6f));
        scale.setInterpolator(OVERSHOOT_INTERPOLATOR);
        scale.setDuration(getResources().getInteger(2131427368));
        scale.addListener(new AnimStatusListenerAdapter("PopupContainerWithArrow _animateOpen"));

        animatorSet.play(scale);

        setAlpha(0f);
        Animator alpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0.98f);
        alpha.setInterpolator(FRICTION_CURVE_INTERPOLATOR);
        alpha.setDuration(getResources().getInteger(2131427364));
        animatorSet.play(alpha);

        sOpenCloseAnimator = animatorSet;
        animatorSet.start();
    }

    /**
     * Pivot is the inner padding corner nearest the icon. Example: measured 300×200 with 10px
     * padding, left-aligned and above gives (10, 190).
     */
    private PointF getScaleAnimPivot() {
        float x = mIsLeftAligned ? getPaddingLeft() : getMeasuredWidth() - getPaddingRight();
        float y = mIsAboveIcon ? getMeasuredHeight() - getPaddingBottom() : getPaddingTop();
        return new PointF(x, y);
    }

    /**
     * Places the popup against the icon's on-screen position. A zero icon size returns early,
     * since it is later used as a divisor. Dock icons rescale the preview size with integers:
     * 96·48/64 = 72.
     */
    private void orientAboutIcon(View icon) {
        int measuredWidth = icon.getMeasuredWidth();
        int measuredDensity = (int) PcCellNumCalculator.getInstance(getContext()).getIconSize(true);
        if (measuredDensity == 0) {
            Logger.warn(TAG, "orientAboutIcon, iconSize is illegitimate");
            return;
        }
        int iconSize = PcFolderIcon.calculatePreviewSizeNotEdge(mLauncher);
        if (PcDockUtils.isViewInDock(icon)) {
            int dockIconSize = PcDockLayoutInfo.getDockIconSize();
            iconSize = iconSize * dockIconSize / measuredDensity;
            measuredDensity = dockIconSize;
        }
        // Offset that lines the popup up with the drawn icon inside a wider view; for example a
        // 120px view with a 72px icon gives (120 − 72)/2 = 24.
        final int offsetX = (measuredWidth - iconSize) / 2;
        final int offsetY = 0;

        int[] pos = new int[2];
        icon.getLocationOnScreen(pos);
        int left = pos[0];
        int top = pos[1];

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        FrameLayout dragLayer = mLauncher.getDragLayer();
        int dragLayerWidth = dragLayer.getRight();
        int dragLayerHeight = dragLayer.getBottom();
        int x;

        // In RTL the drag-layer width is subtracted from x. The popup flips to left alignment when
        // 0.6 of its width, its open scale, would run past the screen's left edge.
        if (mIsRtl) {
            mIsLeftAligned = false;
            // Open the container to the left of the icon
            x = left + measuredWidth - offsetX + getPaddingLeft() - dragLayerWidth;

            // If the container is poking out of the screen, align it the other way
            if (left + measuredWidth - width * 0.6f < 0) {
                x += width - measuredWidth + offsetX - getPaddingRight() - 10;
                mIsLeftAligned = true;
            }
        } else {
            // LTR default is left aligned. It flips when left + 0.6·width passes the drag-layer
            // width; for example left 800, width 400 and layer 1000 give 1040 > 1000, so the popup
            // right-aligns.
            mIsLeftAligned = true;
            x = left + offsetX - getPaddingLeft() - 1;

            if (left + width * 0.6f > dragLayerWidth) {
                x = left + measuredWidth - width - offsetX + getPaddingRight() + 1;
                mIsLeftAligned = false;
            }
        }

        int y = 0;
        mIsAboveIcon = true;
        y = top - height + icon.getPaddingTop() - offsetY;

        // Open below the icon when there is enough room
        if (top + icon.getPaddingTop() + measuredDensity + height < dragLayerHeight) {
            y = top + icon.getPaddingTop() + measuredDensity + offsetY;
            mIsAboveIcon = false;
        }
        setX(x);
        setY(y);
    }

    /**
     * Two zero specs (UNSPECIFIED, size 0) measure normally. Any other pass keeps the last
     * measured width and height and only takes the parent's modes. Example: after an unspecified
     * measure of 320×400, an EXACTLY 1080 width becomes EXACTLY 320.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthMeasureSpec == 0 && heightMeasureSpec == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When the resources' RTL setting disagrees with the view's layout direction and the
        // dialog drag layer exists, the horizontal bounds are reset before normal layout. RTL pins
        // the right edge to the drag layer's width; otherwise the view starts at 0.
        if (RtlUtil.isRtl(getResources()) != (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                && mLauncher != null && mLauncher.getPcHomeDialog() != null
                && mLauncher.getPcHomeDialog().getDragLayer() != null) {
            int newLeft = RtlUtil.isRtl(getResources())
                    ? ((FrameLayout) mLauncher.getPcHomeDialog().getDragLayer()).getWidth() - getMeasuredWidth() : 0;
            int newRight = RtlUtil.isRtl(getResources())
                    ? ((FrameLayout) mLauncher.getPcHomeDialog().getDragLayer()).getWidth() : getMeasuredWidth();
            setLeft(newLeft);
            setRight(newRight);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Prefers the app icon, then the folder icon, and logs an error when neither is set.
     */
    public Optional<View> getExtendedTouchView() {
        if (mOriginalIcon != null) {
            return Optional.of(mOriginalIcon);
        }
        if (mOriginalFolderIcon != null) {
            return Optional.of(mOriginalFolderIcon);
        }
        Logger.err("PopupContainerWithArrow getExtendedTouchView long clicked item is null");
        return Optional.empty();
    }

    /**
     * The icon is hidden as soon as a pre-drag begins, and a drag starts only past
     * mStartDragThreshold. If no drag starts while the right menu is still showing below the icon,
     * the title is hidden again. If a drag from the all-apps container starts, the icon is shown
     * again.
     */
    public DragOptions.PreDragCondition createPreDragCondition() {
        return new DragOptions.PreDragCondition() {
            @Override
            public void onPreDragStart(DropTarget.DragObject dragObject) {
                if (mOriginalIcon != null) {
                    Logger.info(TAG + " onPreDragStart set mOriginalIcon INVISIBLE.");
                    mOriginalIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public boolean shouldStartDrag(double distanceDragged) {
                return distanceDragged > mStartDragThreshold;
            }

            @Override
            public void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted) {
                if (!dragStarted) {
                    if (mOriginalIcon != null && !mIsAboveIcon
                            && PcRightMenuListener.getInstance().isRightMenuShowing()) {
                        setTextVisibility(false);
                    }
                } else {
                    if (dragObject.dragSource instanceof AllAppsContainerView) {
                        onDragStart();
                    } else {
                        Logger.ii("do nothing");
                    }
                }
            }

            public void onDragStart() {
                if (mOriginalIcon != null) {
                    mOriginalIcon.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            Logger.warn(TAG, "onInterceptTouchEvent input param is null.");
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mInterceptTouchDown.set(ev.getX(), ev.getY());
            return false;
        }
        if (this.mShortcutsScrollable) {
            return false;
        }
        double distance = Math.hypot(mInterceptTouchDown.x - ev.getX(), mInterceptTouchDown.y - ev.getY());
        return (distance > ViewConfiguration.get(getContext()).getScaledTouchSlop()) ? true : false;
    }

    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onControllerTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Ignores badge updates for other package/user keys, so only this icon's count is refreshed.
     */
    public void updateNotificationHeader(Set<PackageUserKey> updatedBadges) {
        if (mOriginalIcon == null || updatedBadges == null) {
            Logger.warn(TAG, "updateNotificationHeader, mOriginalIcon is null or updatedBadges is null");
            return;
        }

        // If the update does not apply to us, just return early
        PackageUserKey packageUserKey = PackageUserKey.fromItemInfo((ItemInfo) mOriginalIcon.getTag());
        if (!updatedBadges.contains(packageUserKey)) {
            return;
        }
        updateNotificationHeader();
    }

    /**
     * Nothing happens without a notification row or badge data; otherwise the row shows the
     * badge's count in the icon's badge palette.
     */
    private void updateNotificationHeader() {
        if (mOriginalIcon == null) {
            Logger.warn(TAG, "updateNotificationHeader, mOriginalIcon is null");
            return;
        }
        ItemInfo originalIconTag = (ItemInfo) mOriginalIcon.getTag();
        BadgeInfo badgeInfo = mLauncher.getPopupDataProvider().getBadgeInfoForItem(originalIconTag);

        if (mNotificationItemView == null || badgeInfo == null) {
            return;
        }
        IconPalette iconPalette = mOriginalIcon.getBadgePalette();

        mNotificationItemView.updateNotificationCount(badgeInfo.getNotificationCount(), iconPalette);
    }

    /**
     * If the icon's badge is gone or has no keys left, the notification row is collapsed and
     * removed. Otherwise the row keeps only the remaining keys.
     */
    public void trimNotifications(Map<PackageUserKey, BadgeInfo> updatedBadges) {
        if (mNotificationItemView == null) {
            return;
        }
        if (mOriginalIcon == null || updatedBadges == null || updatedBadges.isEmpty()) {
            return;
        }
        PackageUserKey packageUserKey = PackageUserKey.fromItemInfo((ItemInfo) mOriginalIcon.getTag());
        BadgeInfo oldBadge = updatedBadges.get(packageUserKey);
        if (oldBadge == null || oldBadge.getNotificationKeys().size() == 0) {
            // Usually this function is called after some notification activity on the icon.
            // It is possible we dont have any notifications anymore and need to remove that
            // from the shortcut container.
            AnimatorSet removeAnimatorSet = LauncherAnimUtils.createAnimatorSet();
            int marginTop = getResources().getDimensionPixelSize(2131166887);
            int duration = getResources().getInteger(2131427380);
            removeAnimatorSet.play(reduceNotificationViewHeight(mNotificationItemView.getHeight() + marginTop,
                    duration));
            final PopupItemView removeMarginView;
            if (getItemCount() > 1) {
                removeMarginView = getItemViewAt(1);
                if (removeMarginView != null) {
                    // Animate the margin of the next item away as well.
                    ValueAnimator vaMargin = ValueAnimator.ofFloat(1.0f, 0).setDuration(duration);
                    vaMargin.addUpdateListener(new InnerUpdateListener(removeMarginView, marginTop));
                    removeAnimatorSet.play(vaMargin);
                }
            }

            Animator fadeOutAnimator = ObjectAnimator.ofFloat(mNotificationItemView, ALPHA, 0.0f)
                    .setDuration(duration);
            fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(mNotificationItemView);
                    mNotificationItemView = null;
                    if (getItemCount() == 0) {
                        close(false);
                    }
                }
            });

            removeAnimatorSet.play(fadeOutAnimator);
            removeAnimatorSet.start();
        } else {
            mNotificationItemView.trimNotifications(NotificationKeyData.extractKeysOnly(oldBadge.getNotificationKeys()));
        }
    }

    /**
     * Scales both vertical margins of one view by the animated fraction; spacing 16 at fraction
     * 0.5 gives 8px.
     */
    private static class InnerUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View removeMarginView;
        private int spacing;

        InnerUpdateListener(View removeMarginView, int marginTop) {
            this.spacing = marginTop;
            this.removeMarginView = removeMarginView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (valueAnimator == null) {
                Logger.warn(TAG, "onAnimationUpdate input param is null.");
                return;
            }
            ViewGroup.LayoutParams lp = removeMarginView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.bottomMargin = (int) (spacing * ((float) valueAnimator.getAnimatedValue()));
                mlp.topMargin = (int) (spacing * ((float) valueAnimator.getAnimatedValue()));
            }
        }
    }

    /**
     * Animates the NotificationView's drag handle and all views below collapsing upwards.
     *
     * @param removalDistance How far upwards the collapse should occur. (pixels).
     * @param duration Duration of the animation to run (ms).
     * @return The animator that will be run.
     */
    public Animator reduceNotificationViewHeight(int removalDistance, int duration) {
        // Returns an unstarted set; trimNotifications plays it inside its own set. Below the icon,
        // every row except the notification moves up by removalDistance. Above the icon, only the
        // notification row moves, and downward. A shared resetter puts translationY back to 0 if
        // any part is cancelled.
        if (mReduceHeightAnimatorSet != null) {
            mReduceHeightAnimatorSet.cancel();
        }
        int translationY = mIsAboveIcon ? removalDistance : -removalDistance;
        mReduceHeightAnimatorSet = LauncherAnimUtils.createAnimatorSet();
        mReduceHeightAnimatorSet.play(mNotificationItemView.animateHeightRemoval(removalDistance));

        // Set translation Y resetter as listener in case this animator gets cancelled before
        // the parent set is done, and ends up leaving the children views mis-positioned:
        PropertyResetListener<View, Float> translateResetter = new PropertyResetListener<>(TRANSLATION_Y, 0.0f);

        int numItems = getItemCount();
        for (int i = 0; i < numItems; ++i) {
            PopupItemView view = getItemViewAt(i);

            // Skip the views that should not move.
            if (isIgnoreAnimator(view)) {
                continue;
            }

            float transY = ((FrameLayout) view).getTranslationY();
            ValueAnimator v = ObjectAnimator.ofFloat(view, TRANSLATION_Y, transY + translationY).setDuration(duration);
            v.addListener(translateResetter);
            mReduceHeightAnimatorSet.play(v);
        }

        mReduceHeightAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the animation completes, reset the translation of the PopupContainerWithArrow
                // to handle the Align Bottom case.
                if (mIsAboveIcon) {
                    // Above the icon, the container itself moves down by 0.6 of the distance to
                    // match its open scale; for example 120 gives 72px.
                    setTranslationY(getTranslationY() + removalDistance * 0.6f);
                }
                mReduceHeightAnimatorSet = null;
            }
        });

        return mReduceHeightAnimatorSet;
    }

    /**
     * Below the icon the notification row stays still; above the icon only the notification row is
     * animated.
     */
    private boolean isIgnoreAnimator(PopupItemView view) {
        return (!mIsAboveIcon && view == mNotificationItemView) || (mIsAboveIcon && view != mNotificationItemView);
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
        // A failed drop removes the drag view and leaves spring-loaded mode, at once if currently
        // spring loaded, otherwise after 500 ms.
        if (!success) {
            d.dragView.remove();
            if (mLauncher.isSpringLoaded()) {
                mLauncher.exitSpringLoaded();
            } else {
                mLauncher.exitSpringLoadedDelayed(500L);
            }
        }
        // Blank workspace screens are cleaned up after any drop when the workspace exists;
        // otherwise the state is only logged.
        if (d != null && mLauncher != null && mLauncher.getPcHomeDialog().getWorkspace() != null) {
            mLauncher.getPcHomeDialog().getWorkspace().findAndRemoveBlankScreens();
            return;
        }
        Logger.warn("dragObject:" + d + " launcher:" + mLauncher);
    }

    public static void closeDockRightMenu(PcHomeLauncher launcher) {
        if (launcher == null) {
            return;
        }
        PcRightMenuListener.getInstance().dismissRightMenu();
    }

    /**
     * The popup starts closing when a drag begins, but closeComplete is put off until onDragEnd.
     */
    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        mIsDeferContainerRemoval = true;
        animateClose();
    }

    @Override
    public void onDragEnd() {
        // If a close animation is still running, clearing the flag lets its end listener call
        // closeComplete. If the animation already ended and only hid the view, the close is
        // finished here.
        if (!mIsOpen) {
            if (sOpenCloseAnimator != null) {
                mIsDeferContainerRemoval = false;
            } else if (mIsDeferContainerRemoval) {
                closeComplete();
            }
        }
        TalkBackUtils.handleAccessibilityHoverEvent(mFirstPopupView);
    }

    /**
     * Dismisses the right menu before closing; closeContainerBeforeDismiss does the same without
     * that step.
     */
    protected void handleClose(boolean animate) {
        closeDockRightMenu(mLauncher);
        if (animate) {
            animateClose();
        } else {
            closeComplete();
        }
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    /**
     * Sets up this popup to be closed by animating into itself.
     */
    protected void animateClose() {
        // Does nothing when already closed. Otherwise it cancels the shared animator, scales from
        // 0.6 to 0 while fading to alpha 0 over one duration, and at the end either only hides
        // (drag deferral) or completes the close.
        Logger.info(TAG, "animateClose, mIsOpen = " + mIsOpen);
        if (!mIsOpen) {
            return;
        }
        if (sOpenCloseAnimator != null) {
            sOpenCloseAnimator.cancel();
        }

        mIsOpen = false;

        PointF pivot = getScaleAnimPivot();
        setPivotY(pivot.y);
        setPivotX(pivot.x);
        ValueAnimator scale = LauncherAnimUtils.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY, 0.6f, 0.0f));
        scale.setInterpolator(SHARP_CURVE_INTERPOLATOR);

        long itemDuration = getResources().getInteger(2131427366);
        scale.setDuration(itemDuration);
        scale.addListener(new AnimStatusListenerAdapter("PopupContainerWithArrow _animateClose"));

        AnimatorSet animatorSet = LauncherAnimUtils.createAnimatorSet();
        animatorSet.play(scale);

        Animator alpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0f);
        alpha.setInterpolator(FRICTION_CURVE_INTERPOLATOR);
        alpha.setDuration(itemDuration);
        animatorSet.play(alpha);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setOpenCloseAnimator(null);
                if (mIsDeferContainerRemoval) {
                    setVisibility(INVISIBLE);
                } else {
                    closeComplete();
                }
            }
        });
        sOpenCloseAnimator = animatorSet;
        animatorSet.start();
        if (mOriginalIcon != null) {
            mOriginalIcon.forceHideBadge(false);
        }
    }

    /**
     * Resets both open and deferral flags and restores the icon title. It also unregisters from
     * drag events and drops the blurred wallpaper cache when a live wallpaper is in use.
     */
    protected void closeComplete() {
        if (sOpenCloseAnimator != null) {
            sOpenCloseAnimator.cancel();
            setOpenCloseAnimator(null);
        }
        mIsDeferContainerRemoval = false;
        mIsOpen = false;
        if (mOriginalIcon != null) {
            mOriginalIcon.forceHideBadge(false);
        }
        setTextVisibility(true);
        mLauncher.getDragController().removeDragListener(this);
        if (mLauncher.getLauncherWallpaperManager() != null
                && mLauncher.getLauncherWallpaperManager().isLiveWallpaper()) {
            Utilities.recycleBlurWallpaperCache();
        }
    }

    private static void setOpenCloseAnimator(Animator openCloseAnimator) {
        PcPopupContainerWithArrow.sOpenCloseAnimator = openCloseAnimator;
    }

    /**
     * Returns null for a null context; otherwise asks getOpenView with type 2.
     */
    public static PcPopupContainerWithArrow getOpen(ActivityContext launcher) {
        if (launcher == null) {
            return null;
        }
        return getOpenView(launcher, 2);
    }

    /**
     * Returns the popup container held by the right menu listener, or null if there is none
     */
    public static PcPopupContainerWithArrow getOpenView(ActivityContext launcher, int type) {
        // Only a PcHomeLauncher context qualifies. The result is whatever container the right-menu
        // listener currently holds; the type argument is not consulted.
        if (!(launcher instanceof PcHomeLauncher)) {
            Logger.err("PopupContainerWithArrow getOpenView activity is not pcHomeLauncher");
            return null;
        }
        Optional<PcPopupContainerWithArrow> container = PcRightMenuListener.getInstance().getPcPopupContainer();
        if (!container.isPresent()) {
            return null;
        }
        return container.get();
    }

    public static boolean isShowing(PcHomeLauncher activity) {
        return getOpen(activity) != null;
    }

    /**
     * More than three header actions switch to the compact width; for example 4 gives compact and
     * 3 gives the default.
     */
    private int getContainerWidth() {
        final int defaultWidth = getResources().getDimensionPixelSize(2131165409);
        final int compactWidth = getResources().getDimensionPixelSize(2131165408);
        return sHeaderItemCount > 3 ? compactWidth : defaultWidth;
    }

    public boolean showHeader() {
        return sHeaderItemCount > 0;
    }

    /**
     * Child references are cleared so addDummyViews creates a new shortcut group and notification
     * row. The rebuilt rows are then measured and positioned again.
     */
    private void reverseItemsAndView(List<PcPopupPopulator.Item> itemList, boolean showHeader, View originalIcon) {
        removeAllViews();
        mHeaderView = null;
        mNotificationItemView = null;
        mShortcutsItemView = null;
        addDummyViews(itemList);
        if (showHeader) {
            boolean dockHeaderViewFirst = addAddToDockHeaderView(itemList.isEmpty());
            addHeaderView(!dockHeaderViewFirst && itemList.isEmpty());
        }
        measure(0, 0); // Measure with unspecified size for orienting
        orientAboutIcon(originalIcon);
    }

    public void closeContainerBeforeDismiss(boolean animate) {
        if (animate) {
            animateClose();
        } else {
            closeComplete();
        }
    }

    public BubbleTextView getOriginalIcon() {
        return mOriginalIcon;
    }

    public void setIsOpen(boolean open) {
        mIsOpen = open;
    }

    /**
     * init shortcutView and notificationView
     */

    public void initItemViewList() {
        // Flattens the rows into mItemViewList. Shortcut rows add their text views, a header with
        // one action adds its whole actions layout, a header with several adds each action, and
        // notification rows add their main view.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof PcShortcutsItemView) { // PcShortcutsItemView include one or more deepShortcut
                LinearLayout layout = ((PcShortcutsItemView) childView).getShortcutsLayout();
                for (int j = 0; j < layout.getChildCount(); j++) {
                    View temp = layout.getChildAt(j);
                    if (temp instanceof DeepShortcutView) { // DeepShortcutView include shortcutTextView and
                        // shortcutIconView
                        mItemViewList.add(((DeepShortcutView) temp).getTextView());
                    } else {
                        mItemViewList.add(temp);
                    }
                }
            } else if (childView instanceof PcPopupContainerHeader) { // add header view(include "remove from dock
                // pinned" or "addToDock")
                LinearLayout actionsLayout = ((PcPopupContainerHeader) childView).getActionsView();
                if (actionsLayout.getChildCount() == 1) {
                    mItemViewList.add(actionsLayout);
                } else { // the header may include several action views
                    for (int j = 0; j < actionsLayout.getChildCount(); j++) {
                        View temp = actionsLayout.getChildAt(j);
                        mItemViewList.add(temp);
                    }
                }
            } else if (childView instanceof NotificationItemView) {
                NotificationMainView mainTextView = ((NotificationItemView) childView).getMainView();
                mItemViewList.add(mainTextView);
            } else {
                Logger.err("do nothing");
            }
        }
    }

    public static void setPadButtonSecondaryClicked(Boolean clicked) {
    }

    /**
     * True whenever bit 2 is set; for example type 6 matches and type 1 does not.
     */
    public boolean isOfType(int type) {
        return (type & 2) != 0;
    }
}
