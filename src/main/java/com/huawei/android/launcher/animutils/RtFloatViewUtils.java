/*
 * Tracks the single view a launcher open or return animation floats from, and decides whether
 * tapping an icon may fast launch its app. A caller sets the view with setOriginalView, then
 * initViewParam computes its screen rectangle, corner radius and transparent border inset
 * according to the view's kind, and createForegroundDrawable and createBackgroundDrawable build
 * the floating layers from that state. Per-view caches (transparent size, adaptive icon, sampled
 * color) are cleared by resetCurrentVariable whenever the tracked view changes. Fast launch runs
 * isSupportFastLaunch through shortcut, task and window checks to a warm start (task snapshot) or
 * cold start (splash screen cached per package) decision. A successful decision stores a runnable
 * that updateStartingWindow later runs once.
 */
package com.huawei.android.launcher.animutils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.BubbleTextViewWrapper;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TraceController;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.cardfolder.CardFolderCalculator;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.middleground.MiddleGroundManager;
import com.huawei.android.launcher.popup.PopupView;
import com.huawei.android.launcher.quickstep.AppLockedManager;
import com.huawei.android.launcher.quickstep.TaskInfo;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.shortcuts.DeepShortcutTextView;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.singleton.LauncherInstancePool;
import com.huawei.android.launcher.splitscreen.SplitScreenMgr;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.views.FloatViewColorUtils;
import com.huawei.android.launcher.views.FloatingFormView;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.magicwin.HwMagicWindowManagerEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * RtFloatView utils
 *
 */
public class RtFloatViewUtils implements LauncherInstancePool.Instance {
    /**
     * Id under which the single instance is registered in the launcher instance pool. It stays -1
     * until the first getInstance call pushes an instance, and it is replaced whenever a new
     * instance has to be pushed.
     */
    private static int sInstanceId = -1;

    /**
     * RtFloatView open animation stage
     *
     */
    public enum AnimationStage {
        /**
         * RtFloatView open stage
         */
        OPEN,

        /**
         * RtFloatView swipe stage
         */
        SWIPE,

        /**
         * RtFloatView return home stage
         */
        BACK,

        /**
         * RtFloatView end stage
         */
        END
    }

    /**
     * Type of the view the float animation belongs to
     *
     */
    public enum ViewType {
        /**
         * Chosen by setViewType from the view's class. ICON is the default set by the constructor
         * and by clearOriginView, and it is kept when no test in setViewType matches.
         */
        ICON,
        POP_UP_SHORTCUT_ICON,
        ABILITY_ICON,
        ABILITY_CARD,
        CARD_FOLDER,
        TASK_VIEW,
        FOLDER_ICON
    }

    /**
     * Pixel array sampled from a PopupView bitmap in createBackgroundDrawable. Null means the
     * background is a drawable instead (see isNeedDrawBackgroundWithColor). Each
     * createBackgroundDrawable call and each resetCurrentVariable call sets it back to null, so it
     * reflects only the latest background build.
     */
    private int[] mSamplingColor;

    /**
     * Width in pixels of the transparent border around the icon image. getFgOriginalPosition
     * shrinks mOriginalPosition by this amount on every side. It is zero for ability form views
     * and is left unchanged by resetCurrentVariable.
     */
    private float mTransparentSize = 0.0f;

    /**
     * Screen rectangle of the tracked view's icon or card area, replaced by initViewParam.
     * clearOriginView does not reset it, so it keeps the last computed value until the next
     * initViewParam.
     */
    private RectF mOriginalPosition = new RectF();

    /**
     * Corner radius, written only on the AbilityFormHostView path of initViewParam; other view
     * kinds leave the previous value in place.
     */
    private float mRadius = 0f;

    /**
     * The view whose animation is being tracked. Most instance methods read their per-view state
     * against it, and the transparent size cache is valid only for this exact view.
     */
    private View mOriginalView;

    /**
     * Starts at END and changes only through setAnimationStage. In OPEN, setOriginalView skips
     * restoring the old icon, and getOriginalPosition ignores the exit animation point.
     */
    private AnimationStage mAnimationStage;

    private ViewType mType;

    /**
     * Adaptive icon cached by checkIsAdaptiveIcon. Its foreground and background layers replace
     * the view bitmap and the white background when isApplyAdaptiveMode holds.
     */
    private AdaptiveIconDrawable mAdaptiveIconDrawable;

    /**
     * Cached transparent size of mOriginalView; -1 means not computed yet. It is only read or
     * written through getCachedTransparentSize and setCachedTransparentSize, which ignore any view
     * other than mOriginalView.
     */
    private int mOriginalViewTransparentSize = -1;
    /**
     * True only when checkIsAdaptiveIcon found an adaptive icon that has both a foreground and a
     * background layer.
     */
    private boolean mIsAdaptiveIcon = false;
    /**
     * Splash screen facts keyed by package name. An entry is added the first time hasSplashScreen
     * sees a package, and no code in this class removes one. getSplashScreenDrawable expects the
     * entry to exist.
     */
    private Map<String, SplashScreenInfo> mSplashScreenInfo = new HashMap<>();
    /**
     * Deferred starting window update. checkStartingWindowStatus stores it when fast launch is
     * allowed, and updateStartingWindow runs it once and clears it.
     */
    private Runnable mUpdateStartingWindowRunnable = null;

    /**
     * Only getInstance creates instances. A new instance starts in the END stage with the ICON
     * type.
     */
    private RtFloatViewUtils() {
        mAnimationStage = AnimationStage.END;
        mType = ViewType.ICON;
    }

    /**
     * RtFloatViewUtils get instance. Get animation information in singleton mode
     *
     */
    public synchronized static RtFloatViewUtils getInstance() {
        // Looks the instance up in the pool by the stored id. When the pool returns null (on the
        // first call, or after the pool has dropped it), a new instance is created and its new id
        // is stored. The method is synchronized so that two threads cannot both push an instance.
        RtFloatViewUtils instance = LauncherInstancePool.getInstance(RtFloatViewUtils.class, sInstanceId);
        if (instance == null) {
            instance = new RtFloatViewUtils();
            sInstanceId = LauncherInstancePool.pushInstance(instance);
        }
        return instance;
    }

    /**
     * Obtain the size of the transparent pixel of the view hyalineWidth.
     *
     */
    public float getTransparentSizeActually() {
        // The width stored on the tag's ShortcutInfo wins when it is positive; otherwise the inset
        // computed by initViewParam is used. For example, a tag width of 12 returns 12, while a
        // tag width of 0 returns mTransparentSize.
        if (mOriginalView != null && mOriginalView.getTag() instanceof ShortcutInfo) {
            int iconHyalineWidth = ((ShortcutInfo) mOriginalView.getTag()).getIconHyalineWidth();
            if (iconHyalineWidth > 0) {
                return iconHyalineWidth;
            }
        }
        return getTransparentSize();
    }

    /**
     * clear origin view
     *
     */
    public void clearOriginView() {
        // Only drops the per-view caches, the view reference and the type. Icon visibility,
        // position, radius and transparent size are not touched here.
        resetCurrentVariable();
        mOriginalView = null;
        mType = ViewType.ICON;
    }

    @Override
    public void release() {
        // Called when the instance pool releases this instance; it leaves the same state as
        // clearOriginView.
        clearOriginView();
    }

    /**
     * Get icon foreground original position
     *
     * @return the original position of foreground
     */
    public RectF getFgOriginalPosition() {
        // Insets the original rectangle on every side to get the visible foreground. For example,
        // (100, 200, 196, 296) with a transparent size of 8 becomes (108, 208, 188, 288).
        return new RectF(mOriginalPosition.left + mTransparentSize,
                mOriginalPosition.top + mTransparentSize,
                mOriginalPosition.right - mTransparentSize,
                mOriginalPosition.bottom - mTransparentSize);
    }

    /**
     * set rt data to current instance
     *
     */
    public void setOriginalView(View originalView) {
        // Work happens only when the tracked view really changes. The previous view is shown again
        // unless an open animation is in progress, and the caches are reset so that the old view's
        // transparent size or adaptive icon cannot leak to the new one. Setting the same view
        // again keeps the caches.
        if (originalView != mOriginalView) {
            if (mAnimationStage != AnimationStage.OPEN) {
                // With no previous view, this call only logs a warning and returns.
                showOrHideIcon(mOriginalView, true);
            }
            resetCurrentVariable();
        }
        mOriginalView = originalView;
    }

    /**
     * Init the original position of the view
     *
     */
    public void initViewParam(View originalView) {
        // A null view leaves all position state unchanged.
        if (originalView == null) {
            Logger.warn("RtFloatViewUtils", " initViewParam originalView is null:"
                    + mOriginalPosition);
            return;
        }
        // The branch order matters. Ability forms come first. The card folder test runs before the
        // FolderIcon and BubbleTextView tests, because a view inside a card folder can also be
        // either of those classes. Any other view type leaves the fields unchanged.
        if (originalView instanceof AbilityFormHostView) {
            AbilityFormHostView abilityFormHostView = (AbilityFormHostView) originalView;
            mOriginalPosition = initParamsForAbilityFormHostView(abilityFormHostView);
            mRadius = abilityFormHostView.getOutlineRadius();
            // Forms are drawn edge to edge, so the foreground rectangle equals the whole host
            // rectangle.
            mTransparentSize = 0;
            Logger.info("RtFloatViewUtils", " abilityFormHostView originalPosition:"
                    + mOriginalPosition);
            return;
        }
        if (CardFolderUtils.isViewInOpenedCardFolder(originalView) || CardFolderUtils.isInCardFolder(originalView)) {
            final Optional<RectF> optionalRectF = initParamsForCardFolderView(originalView);
            // When the card folder rectangle cannot be computed, control falls through to the
            // BubbleTextView branch below, which uses the view's own location instead.
            if (optionalRectF.isPresent()) {
                mOriginalPosition = optionalRectF.get();
                Logger.info("RtFloatViewUtils",
                        "card folder view, original Position:" + mOriginalPosition);
                return;
            }
        } else if (originalView instanceof FolderIcon) {
            mOriginalPosition = initParamsForFolderIconView((FolderIcon) originalView);
            Logger.info("RtFloatViewUtils", "folder icon view, mOriginalPosition :"
                    + mOriginalPosition);
            return;
        }
        // mRadius is not updated here, so icons keep whatever radius was set last.
        if (originalView instanceof BubbleTextView) {
            BubbleTextView viewIcon = (BubbleTextView) originalView;
            mOriginalPosition = getOriginalPosition(viewIcon);
            // Recomputed here so that getFgOriginalPosition matches the icon bitmap actually
            // drawn.
            mTransparentSize = calculateTransparent(originalView);
        }
    }

    /**
     * get exit original view
     *
     */
    public static View getExitOriginalView() {
        // Returns the view recorded by the exit animation manager, or null when no exit animation
        // is registered.
        ExitAnimationInfo exitAnimationInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        return exitAnimationInfo != null ? exitAnimationInfo.getView() : null;
    }

    /**
     * judge whether the two contain the same view.
     *
     */
    public static boolean isSameViewId(View view1, View view2) {
        // Compares the ItemInfo tags rather than the View objects, so two different views that
        // show the same item (same id and same package name, with two null package names counting
        // as equal) are treated as the same.
        if (view1 == null || view2 == null) {
            return false;
        }
        if (!(view1.getTag() instanceof ItemInfo) || !(view2.getTag() instanceof ItemInfo)) {
            return false;
        }
        ItemInfo itemInfo1 = (ItemInfo) view1.getTag();
        ItemInfo itemInfo2 = (ItemInfo) view2.getTag();
        return itemInfo1.getId() == itemInfo2.getId()
                && Objects.equals(itemInfo1.getInfoPackageName(), itemInfo2.getInfoPackageName());
    }

    /**
     * 把Launcher消失的数据信息传到EA
     *
     * @param exitView
     *            退出View的参数信息
     */
    public void deliverDataToEa(View exitView, boolean isExit) {
        // Sends data only when the spring animation switch is on and the view is neither a
        // combination shortcut nor an ability form. After that the view must be a BubbleTextView
        // tagged with ShortcutInfo. The bundle carries the package, a fixed turbo flag, the isExit
        // key (put only when the argument is true), and the icon's transparent width.
        if (!isNeedDeliverDataToEa(exitView)) {
            return;
        }
        if (!(exitView instanceof BubbleTextView)) {
            Logger.err("RtFloatViewUtils", "failed to deliverInterruptData, not bubbleTextView");
            return;
        }
        Object object = exitView.getTag();
        if (!(object instanceof ShortcutInfo)) {
            Logger.err("RtFloatViewUtils", "failed to deliverInterruptData, not shortcuttinfo");
            return;
        }
        Bundle bundle = new Bundle();
        ShortcutInfo shortcutInfo = (ShortcutInfo) object;
        bundle.putString("package", shortcutInfo.getInfoPackageName());
        bundle.putBoolean("openAnimationTurboSwitch", true);
        if (isExit) {
            bundle.putBoolean("isExit", true);
        }
        // May compute the width from the icon bitmap, and it stores the result on the ShortcutInfo
        // and in the per-view cache.
        bundle.putInt("iconHyalineWidth", calculateTransparent(exitView));
        Logger.info("RtFloatViewUtils", "deliver RtFloatView data to Ea");
        int iconSize = ((BubbleTextView) exitView).getIconSize();
        ExitAppAnimationManager.getInstance().setIconInfoAdaptive(iconSize, shortcutInfo, bundle, exitView);
    }

    private Boolean isNeedDeliverDataToEa(View view) {
        // Returns a boxed Boolean, which callers unbox. A disabled switch short-circuits before
        // any view test.
        Boolean springAnimationSwitch = HwSpringAnimationManager.getSpringAnimationSwitch();
        if (!springAnimationSwitch) {
            return Boolean.FALSE;
        }
        if (view instanceof BubbleTextView) {
            BubbleTextView viewIcon = (BubbleTextView) view;
            if (viewIcon.getInfo() instanceof CombinationShortcutInfo) {
                return Boolean.FALSE;
            }
        }
        return !(view instanceof AbilityFormHostView);
    }

    /**
     * While an exit animation is recorded and the stage is not OPEN, the result is an icon-sized
     * square centered on the exit point. For example, an exit point of (540, 1200) with an icon
     * size of 144 gives (468, 1128, 612, 1272). Otherwise the result is the view's screen location
     * plus its icon bounds.
     */
    private RectF getOriginalPosition(BubbleTextView viewIcon) {
        View view = viewIcon;
        int iconSize = viewIcon.getIconSize();
        final ExitAnimationInfo exitAnimationInfo = ExitAppAnimationManager.getInstance()
                .getCurrentAnimationInfo();
        if (exitAnimationInfo != null && getAnimationStage() != AnimationStage.OPEN) {
            float newValueLeft = exitAnimationInfo.getX() - (float) iconSize / 2;
            float newValueRight = exitAnimationInfo.getX() + (float) iconSize / 2;
            float newValueTop = exitAnimationInfo.getY() - (float) iconSize / 2;
            float newValueBottom = exitAnimationInfo.getY() + (float) iconSize / 2;
            return new RectF(newValueLeft, newValueTop, newValueRight, newValueBottom);
        }
        int[] locations = new int[2];
        Rect iconBounds = new Rect();
        viewIcon.getIconBounds(iconBounds);
        // A popup shortcut row measures its separate icon view instead, using that view's full
        // size as the bounds.
        if (view instanceof DeepShortcutTextView && view.getParent() instanceof DeepShortcutView) {
            view = ((DeepShortcutView) view.getParent()).getIconView();
            iconBounds.set(0, 0, view.getWidth(), view.getHeight());
        }
        ViewUtils.getSelfLocationInScreen(view, true, locations);
        // Corrects the location for icons inside a paged folder; any other view gets its location
        // back unchanged.
        int[] positionForFolderBubbleTextView = getPositionForFolderBubbleTextView(view, locations);
        float left = (float) positionForFolderBubbleTextView[0] + iconBounds.left;
        float top = (float) positionForFolderBubbleTextView[1] + iconBounds.top;
        float right = left + iconBounds.width();
        float bottom = top + iconBounds.height();
        return new RectF(left, top, right, bottom);
    }

    /**
     * Only a BubbleTextView or a CardFolderIcon can yield a rectangle; everything else returns
     * empty, so initViewParam falls through.
     */
    private Optional<RectF> initParamsForCardFolderView(View originalView) {
        if (!(originalView instanceof BubbleTextView) && !(originalView instanceof CardFolderIcon)) {
            Logger.info("RtFloatViewUtils",
                    "view in the card folder is not bubbleTextView or card folder icon, return.");
            return Optional.empty();
        }
        // The overlapping card folder icon is positioned from the exit animation point instead of
        // from grid math.
        if (originalView instanceof CardFolderIcon) {
            return initParamsForCardFolderOverlapView((CardFolderIcon) originalView);
        }

        Object object = originalView.getTag();
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn("RtFloatViewUtils", "initParamsForCardFolderView, launcher is null, return null");
            return Optional.empty();
        }
        if (!(object instanceof ItemInfo)) {
            return Optional.empty();
        }
        ItemInfo itemInfo = (ItemInfo) object;
        final CardFolderCalculator cardFolderCalculator =
                CardFolderUtils.getCardFolderCalculatorByTextView(originalView);
        if (cardFolderCalculator == null || launcher.getDeviceProfile() == null
                || launcher.getDeviceProfile().getDeviceResource() == null) {
            return Optional.empty();
        }
        int folderMaxColumn = launcher.getDeviceProfile().getDeviceResource().getFolderCellMaxX();
        int folderMaxRow = launcher.getDeviceProfile().getDeviceResource().getFolderPerPageMaxNum();
        int cardFolderColumn = cardFolderCalculator.getCardFolderMaxCountX();
        // Turns the item's folder page and cell into one running index across folder pages. For
        // example, with 9 items per page, 3 columns, page 1, cellX 2 and cellY 0, the index is 9 +
        // 2 = 11.
        final int location = (int) itemInfo.getScreenId() * folderMaxRow + itemInfo.getCellX()
                + itemInfo.getCellY() * folderMaxColumn;
        // Wraps the running index into the card folder's visible item count, then splits it into a
        // column and a row. For example, an index of 11 with 4 items and 2 columns gives 11 % 4 =
        // 3, so cellX is 3 % 2 = 1 and cellY is 3 / 2 = 1.
        int cellX = location % cardFolderCalculator.getCardFolderItemCount() % cardFolderColumn;
        int cellY = location % cardFolderCalculator.getCardFolderItemCount() / cardFolderColumn;
        if (RtlUtil.isRtl(launcher.getResources())) {
            // Mirrors the column for right-to-left layouts. For example, cellX 1 in 2 columns
            // becomes 2 - 1 - 1 = 0.
            cellX = cardFolderColumn - cellX - 1;
        }
        // The result is expected to be exactly the left and top coordinates; an array of any other
        // length is treated as failure.
        int[] actualPosition = ViewUtils.claViewLeftTopPosInCardFolder(cellX, cellY, originalView);
        if (actualPosition.length != 2) {
            Logger.warn("RtFloatViewUtils",
                    "initParamsForCardFolderView, actualPosition has zero length, return null");
            return Optional.empty();
        }
        final int cardFolderTextViewPaddingX = cardFolderCalculator.getTextViewPaddingHor();
        final int cardFolderTextViewPaddingY = cardFolderCalculator.getTextViewPaddingVer();
        final int iconSize = cardFolderCalculator.getCardFolderCellIconSize();
        // The icon square starts at the cell's top-left corner offset by the text view padding,
        // and its side is the card folder cell icon size.
        float left = actualPosition[0] + cardFolderTextViewPaddingX;
        float top = actualPosition[1] + cardFolderTextViewPaddingY;
        float right = left + iconSize;
        float bottom = top + iconSize;
        RectF rect = new RectF(left, top, right, bottom);
        mTransparentSize = calculateTransparent(originalView);
        return Optional.of(rect);
    }

    /**
     * The rectangle is a folder-sized square centered on the exit point. Without exit animation
     * info it is centered on the screen instead. For example, a 1080 x 2340 screen with a 144 icon
     * gives (468, 1098, 612, 1242).
     */
    private RectF initParamsForFolderIconView(FolderIcon folderIcon) {
        final ExitAnimationInfo exitAnimationInfo = ExitAppAnimationManager.getInstance()
                .getCurrentAnimationInfo();
        int folderIconSize = (int) CellNumCalculator
                .getInstance(Launcher.getLauncher())
                .getIconSize(true);
        if (exitAnimationInfo == null) {
            Point point = CellNumCalculator.getScreenSize(Launcher.getLauncher());
            Logger.info("RtFloatViewUtils",
                    "animation info of folder icon is null, return to screen center");
            float left = (point.x - folderIconSize) / 2.0f;
            float top = (point.y - folderIconSize) / 2.0f;
            float right = (point.x + folderIconSize) / 2.0f;
            float bottom = (point.y + folderIconSize) / 2.0f;
            // This early return leaves mTransparentSize at its previous value; only the exit point
            // branch below sets it.
            return new RectF(left, top, right, bottom);
        }
        float left = exitAnimationInfo.getX() - (float) folderIconSize / 2;
        float top = exitAnimationInfo.getY() - (float) folderIconSize / 2;
        float right = exitAnimationInfo.getX() + (float) folderIconSize / 2;
        float bottom = exitAnimationInfo.getY() + (float) folderIconSize / 2;
        RectF rect = new RectF(left, top, right, bottom);
        mTransparentSize = folderIcon.getTransparentSideSize();
        return rect;
    }

    /**
     * Covers the form's inner host view, using its screen location and its width and height.
     */
    private RectF initParamsForAbilityFormHostView(AbilityFormHostView abilityFormHostView) {
        int[] locations = new int[2];
        View hostView = abilityFormHostView.getHostFormView();
        ViewUtils.getSelfLocationInScreen(hostView, true, locations);
        float left = locations[0];
        float top = locations[1];
        float right = left + hostView.getWidth();
        float bottom = locations[1] + hostView.getHeight();
        return new RectF(left, top, right, bottom);
    }

    /**
     * Get the size of the transparent pixel of the view hyalineWidth.
     *
     * @param originView
     *            originView
     * @return hyalineWidth
     */
    public int calculateTransparent(View originView) {
        if (!(originView instanceof BubbleTextView)) {
            return 0;
        }
        BubbleTextView bubbleTextView = (BubbleTextView) originView;
        ShortcutInfo shortcutInfo = bubbleTextView.getInfo();
        // A stored width of 0 counts as not measured, so an icon whose measured width is 0 is
        // measured again on each call unless it is mOriginalView, whose cache holds the 0.
        if (shortcutInfo != null && shortcutInfo.getIconHyalineWidth() != 0) {
            int iconHyalineWidth = shortcutInfo.getIconHyalineWidth();
            setCachedTransparentSize(originView, iconHyalineWidth);
            return iconHyalineWidth;
        }
        int cachedTransparentSize = getCachedTransparentSize(originView);
        if (cachedTransparentSize > -1) {
            return cachedTransparentSize;
        }
        Bitmap viewBitmap = bubbleTextView.getViewBitmap().orElse(null);
        int transparentSize;
        // Non-official themes, and items of type 7, are measured directly from the bitmap; the
        // official theme uses the fixed-width variant.
        if (!WallpaperUtil.isOfficialTheme()
                || (shortcutInfo != null && shortcutInfo.getItemType() == 7)) {
            transparentSize = LauncherAnimUtils.getIconHyalineWidth(viewBitmap);
        } else {
            transparentSize = LauncherAnimUtils.getFixedIconHyalineWidth(viewBitmap);
        }
        // Storing the result on the ShortcutInfo lets later calls for any view of this item skip
        // the bitmap measurement.
        if (shortcutInfo != null) {
            shortcutInfo.setIconHyalineWidth(transparentSize);
        }
        setCachedTransparentSize(originView, transparentSize);
        return transparentSize;
    }

    /**
     * The card folder must still be present. The rectangle is a preview-item-sized square centered
     * on the exit point, and without exit animation info no rectangle is produced.
     */
    private Optional<RectF> initParamsForCardFolderOverlapView(CardFolderIcon originalView) {
        if (!CardFolderUtils.getCardFolderByTextView(originalView).isPresent()) {
            Logger.warn("RtFloatViewUtils",
                    "view is not cardFolder, or cardFolder is not Present, return null");
            return Optional.empty();
        }
        float size = originalView.getPreViewItemWidth();
        final ExitAnimationInfo exitAnimationInfo = ExitAppAnimationManager.getInstance()
                .getCurrentAnimationInfo();
        if (exitAnimationInfo == null) {
            Logger.warn("RtFloatViewUtils", "exit animation info is null, return null");
            return Optional.empty();
        }
        float newValueLeft = exitAnimationInfo.getX() - size / 2.0f;
        float newValueRight = exitAnimationInfo.getX() + size / 2.0f;
        float newValueTop = exitAnimationInfo.getY() - size / 2.0f;
        float newValueBottom = exitAnimationInfo.getY() + size / 2.0f;
        RectF rectF = new RectF(newValueLeft, newValueTop, newValueRight, newValueBottom);
        final ShortcutInfo shortcutInfo = exitAnimationInfo.getShortcut();
        // When the exit animation belongs to this very view and carries a shortcut, that
        // shortcut's stored width is used as it is, even 0. Otherwise the width is computed.
        if (exitAnimationInfo.getView() != originalView || shortcutInfo == null) {
            mTransparentSize = calculateTransparent(originalView);
        } else {
            mTransparentSize = shortcutInfo.getIconHyalineWidth();
        }
        return Optional.of(rectF);
    }

    /**
     * Returns the same locations array untouched unless the view is an info-bearing icon inside a
     * folder whose FolderIcon can be found.
     */
    private int[] getPositionForFolderBubbleTextView(View view, int[] locations) {
        if (!(view instanceof BubbleTextView)
                || ((BubbleTextView) view).getInfo() == null
                || !ViewUtils.isIconInFolder(view)) {
            return locations;
        }
        BubbleTextView bubbleTextView = (BubbleTextView) view;
        final Optional<?> containerWrapper = LauncherModel
                .findContainerInfo(bubbleTextView.getInfo().getContainer());
        Object container = containerWrapper.orElse(null);
        if (!(container instanceof FolderInfo)) {
            return locations;
        }
        FolderInfo folderInfo = (FolderInfo) container;
        FolderIcon folderIcon = folderInfo.getFolderIcon();
        if (folderIcon  == null) {
            Logger.info("RtFloatViewUtils",
                    "getPositionForFolderBubbleTextView, folderIcon is null, return original position");
            return locations;
        }

        // folderscreen uses viewpager, and the position is different on different screens
        Folder folder = folderIcon.getFolder();
        // Despite its name, this holds the page index. The x location is shifted left by page
        // index times page width. For example, page 2 with a width of 1000 turns x 2150 into 150.
        int currentScrollOffsetX = folder.getCurrentPage();
        final Optional<CellLayout> folderCurrentPageCellLayout =
                folder.getFolderWorkspace().getCurrentCellLayout();
        int currentPageCellLayoutWidthValue = 0;
        // Without a current cell layout the width stays 0, so no shift is applied.
        if (folderCurrentPageCellLayout.isPresent()) {
            currentPageCellLayoutWidthValue = folderCurrentPageCellLayout.get().getWidth();
        }
        int currentPageWidthValue = currentPageCellLayoutWidthValue;
        return new int[]{locations[0] - currentScrollOffsetX * currentPageWidthValue, locations[1]};
    }

    /**
     * Record the hide information of the icon
     *
     * @param originalView
     *            originalView
     * @param isShow
     *            isShow
     */
    public void showOrHideIcon(View originalView, boolean isShow) {
        // The launcher must exist even for showing. Icons are shown by restoring their drawable
        // and hidden through the launcher. Folder icons and forms only get their return-home flag
        // set to the opposite of isShow, and any other view type is ignored.
        Launcher launcher = Launcher.getLauncher();
        if (originalView == null || launcher == null) {
            Logger.warn("RtFloatViewUtils", "Failed to showOrHide icon ");
            return;
        }
        if (originalView instanceof BubbleTextView) {
            BubbleTextView viewIcon = (BubbleTextView) originalView;
            if (isShow) {
                LauncherAnimUtils.showIcon(originalView, viewIcon.getIcon());
            } else {
                LauncherAnimUtils.hideIcon(launcher, originalView);
            }
        } else if (originalView instanceof FolderIcon) {
            ((FolderIcon) originalView).setReturnHomeIsDoing(!isShow);
        } else if (originalView instanceof AbilityFormHostView) {
            ((AbilityFormHostView) originalView).setReturnHomeIsDoing(!isShow);
        }
    }

    /**
     * Record the hide information of the icon
     *
     * @param isShow
     *            isShow
     * @param caller
     *            caller
     */
    public void showOrHideIcon(boolean isShow, String caller) {
        // Acts on the currently tracked view; the caller string is only logged.
        Logger.info("RtFloatViewUtils",
                String.format(Locale.ENGLISH, "showOrHideIcon isShow=%s caller=%s mType=%s animEvent=%s",
                        isShow, caller, mType,
                        HwSpringAnimationManager.getInstance().getAnimationEvent()));
        showOrHideIcon(mOriginalView, isShow);
    }

    /**
     * Obtain the type of a view
     *
     * <p> set view type
     * @param view view
     */
    public ViewType getViewType(View view) {
        // Also overwrites mType as a side effect, so the type stored in the instance always
        // follows the last view queried.
        setViewType(view);
        return mType;
    }

    /**
     * Set the type of a view
     *
     * @param view view
     */
    public void setViewType(View view) {
        // The order decides ties. Popup shortcut views are tested before the card folder and icon
        // checks, and BubbleTextViewWrapper before BubbleTextView, so a view that matches several
        // tests takes the first one. An unmatched view leaves mType unchanged.
        if (view instanceof AbilityFormHostView) {
            mType = ViewType.ABILITY_CARD;
        } else if (view instanceof DeepShortcutTextView) {
            mType = ViewType.POP_UP_SHORTCUT_ICON;
        } else if (CardFolderUtils.isViewInOpenedCardFolder(view)
                || CardFolderUtils.isInCardFolder(view)) {
            mType = ViewType.CARD_FOLDER;
        } else if (view instanceof FolderIcon) {
            mType = ViewType.FOLDER_ICON;
        } else if (view instanceof BubbleTextViewWrapper) {
            mType = ViewType.ABILITY_ICON;
        } else if (view instanceof BubbleTextView) {
            mType = ViewType.ICON;
        } else if (view instanceof TaskView) {
            mType = ViewType.TASK_VIEW;
        }
    }

    /**
     * Make the drawable foreground of the app icon
     *
     * @param view view
     * @return foreground drawable
     */
    public Optional<Drawable> createForegroundDrawable(View view) {
        // Picks a bitmap per view kind and falls back to a snapshot of the whole view, then crops
        // the transparent border from every side.
        Bitmap bitmap;
        if (view instanceof BubbleTextView) {
            bitmap = getForgroundBitmap((BubbleTextView) view).orElse(null);
        } else if (view instanceof CardFolderIcon) {
            bitmap = null;
            // A card folder icon uses the shortcut icon of the current exit animation, when there
            // is one.
            if (ExitAppAnimationManager.getInstance().getCurrentAnimationInfo() != null
                    && ExitAppAnimationManager.getInstance().getCurrentAnimationInfo().getShortcut() != null) {
                bitmap = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo().getShortcut().getIcon();
            }
        } else if (view instanceof FolderIcon) {
            bitmap = ((FolderIcon) view).getFolderPreviewIcon();
        } else if (view instanceof PopupView) {
            bitmap = ((PopupView) view).getViewBitmap().orElse(null);
        } else {
            bitmap = null;
        }
        if (bitmap == null) {
            bitmap = ViewUtils.convertViewToBitmap(view);
        }
        if (bitmap == null) {
            Logger.err("RtFloatViewUtils", "failed to createForegroundDrawable bitmap invalid");
            return Optional.empty();
        }
        int transparentWidth = calculateTransparent(view);
        // The crop uses the same inset on all four sides. For example, a 192 x 192 bitmap with a
        // width of 24 becomes the 144 x 144 region starting at (24, 24). Views other than
        // BubbleTextView have a width of 0 and are not cropped.
        bitmap = Bitmap.createBitmap(bitmap,
                transparentWidth,
                transparentWidth,
                bitmap.getWidth() - transparentWidth * 2,
                bitmap.getHeight() - transparentWidth * 2);
        BitmapDrawable forgroundDrawable = new BitmapDrawable(
                Launcher.getLauncher().getResources(), bitmap);
        return Optional.of(forgroundDrawable);
    }

    /**
     * In adaptive mode the foreground layer is drawn from a new drawable built from its constant
     * state, so the setBounds call in drawableToBitmap changes that copy rather than the cached
     * icon's layer.
     */
    private Optional<Bitmap> getForgroundBitmap(BubbleTextView bubbleTextView) {
        if (isApplyAdaptiveMode(bubbleTextView)) {
            return drawableToBitmap(mAdaptiveIconDrawable.getForeground().getConstantState().newDrawable());
        }
        return bubbleTextView.getViewBitmap();
    }

    /**
     * Check whether the app icon supports adaptive icons
     *
     * <p>Cache app adaptive icons when opening an animation
     *
     * @param item bubble text view
     */
    public void checkIsAdaptiveIcon(BubbleTextView item) {
        // Must run before the drawables are built, because isApplyAdaptiveMode reads its result. A
        // missing ShortcutInfo, and one hard-coded package, turn adaptive mode off.
        ShortcutInfo shortcutInfo = item.getInfo();
        if (shortcutInfo == null || "com.taobao.taobao".equals(shortcutInfo.getInfoPackageName())) {
            mAdaptiveIconDrawable = null;
            mIsAdaptiveIcon = false;
        } else {
            mAdaptiveIconDrawable = shortcutInfo.getAdaptiveIcon();
            mIsAdaptiveIcon = mAdaptiveIconDrawable != null && mAdaptiveIconDrawable.getForeground() != null
                    && mAdaptiveIconDrawable.getBackground() != null;
        }
    }

    /**
     * All four conditions must hold: the view is an icon, a two-layer adaptive icon is cached, the
     * official theme is active, and the item is not a shortcut-type item.
     */
    private boolean isApplyAdaptiveMode(View view) {
        return view instanceof BubbleTextView
                && mIsAdaptiveIcon
                && WallpaperUtil.isOfficialTheme()
                && !((BubbleTextView) view).getInfo().isShortcutType();
    }

    /**
     * Is Apply Alpha
     *
     * @return boolean
     */
    public boolean isApplyAlpha() {
        // Ability cards and adaptive icons are excluded; for every other case alpha is applied.
        return mType != ViewType.ABILITY_CARD && !isApplyAdaptiveMode(mOriginalView);
    }

    /**
     * drawable to bitmap
     *
     * @param drawable drawable
     * @return bitmap
     */
    public static Optional<Bitmap> drawableToBitmap(Drawable drawable) {
        // A drawable without an intrinsic size (a ColorDrawable, for example, reports -1) is
        // rendered at full screen size. Opaque drawables use RGB_565, and all others keep alpha
        // with ARGB_8888.
        if (drawable == null) {
            Logger.err("RtFloatViewUtils",
                    "failed to convert drawable to bitmap, drawable is null");
            return Optional.empty();
        }
        Point point = CellNumCalculator.getScreenSize(Launcher.getLauncher());
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        width = width > 0 ? width : point.x;
        height = height > 0 ? height : point.y;
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return Optional.ofNullable(bitmap);
    }

    /**
     * Create the background drawable of the view
     *
     * @param view view
     * @return background drawable
     */
    public Optional<Drawable> createBackgroundDrawable(View view) {
        // Adaptive icons return their background layer. Forms return a clamped snapshot, and
        // folder icons their preview background. Popups only record sampled colors and, like every
        // other view, get a plain white ColorDrawable.
        BitmapDrawable bitmapDrawable = null;
        mSamplingColor = null;
        if (isApplyAdaptiveMode(view)) {
            return Optional.ofNullable(mAdaptiveIconDrawable.getBackground());
        }
        if (view instanceof AbilityFormHostView) {
            // Even when no clamped bitmap is produced, this wrapper is non-null, so it is returned
            // instead of the white fallback.
            bitmapDrawable = new BitmapDrawable(null, prepareClampBitMap(view).orElse(null));
        } else if (view instanceof FolderIcon && getViewType(view) == ViewType.FOLDER_ICON) {
            Bitmap bitmap = ViewUtils.convertViewToBitmap(((FolderIcon) view).getPreviewBackground());
            bitmapDrawable = new BitmapDrawable(bitmap);
        } else if (view instanceof PopupView) {
            ((PopupView) view).getViewBitmap().ifPresent(samplingBmp ->
                    mSamplingColor = FloatViewColorUtils.getPixelArray(samplingBmp));
        }
        return bitmapDrawable != null ? Optional.of(bitmapDrawable) : Optional.of(new ColorDrawable(Color.WHITE));
    }

    /**
     * Computes how many pixels per side the form snapshot must be clamped so that it matches the
     * screen's aspect ratio, based on the rectangle set by initViewParam.
     */
    private Optional<Bitmap> prepareClampBitMap(View view) {
        Point point = CellNumCalculator.getScreenSize(Launcher.getLauncher());
        RectF originPosition = getOriginalPosition();
        float widthRatio = point.x / originPosition.width();
        float heightRatio = point.y / originPosition.height();
        float whRatio = (float) point.y / point.x;
        // For example, a 1080 x 2340 screen and a 400 x 200 rectangle give a widthRatio of 2.7 and
        // a heightRatio of 11.7. Since widthRatio is smaller, zoomRatio is 2.1667 * 400, about
        // 866.7, against an actual height of 200, so the clamp is (866.7 - 200) / 2, which is 333
        // pixels per side, along the height.
        float zoomRatio = widthRatio < heightRatio ? whRatio * originPosition.width() : originPosition.height() / whRatio;
        float willzoomRatio = widthRatio < heightRatio ? originPosition.height() : originPosition.width();
        int needClampValue = (int) ((zoomRatio - willzoomRatio) / 2);
        if (view instanceof AbilityFormHostView) {
            AbilityFormHostView formHostView = (AbilityFormHostView) view;
            Bitmap bitmap = formHostView.getRectBitmapFormHostView(false).orElse(null);
            if (bitmap != null) {
                return Optional.of(FloatingFormView.clampBitmapByPixel(bitmap,
                        needClampValue,
                        widthRatio <= heightRatio));
            }
        }
        return Optional.empty();
    }

    /**
     * get view type function
     *
     * @return view type
     */
    public ViewType getViewType() {
        // With a tracked view the type is recomputed from it, which also refreshes mType; without
        // one the last stored type is returned.
        return mOriginalView != null ? getViewType(mOriginalView) : mType;
    }

    /**
     * 快速构造task Info
     */
    public ActivityManager.RunningTaskInfo createFastTaskInfo() {
        // Builds task info locally from the tracked icon's component, used both as base and top
        // activity; without a tracked icon, both are empty component names.
        ActivityManager.RunningTaskInfo runningTaskInfo = new ActivityManager.RunningTaskInfo();
        View view = getOriginalView();
        if (view instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) view;
            final ShortcutInfo shortcutInfo = bubbleTextView.getInfo();
            if (shortcutInfo != null) {
                runningTaskInfo.baseActivity = shortcutInfo.getComponent();
                runningTaskInfo.topActivity = shortcutInfo.getComponent();
                return runningTaskInfo;
            }
        }
        runningTaskInfo.baseActivity = new ComponentName("", "");
        runningTaskInfo.topActivity = new ComponentName("", "");
        return runningTaskInfo;
    }

    /**
     * Determine whether to enable fast launch function
     *
     * @param clickView the icon view to determine the compatibility of fast launch
     * @return enable fast launch
     */
    public boolean isSupportFastLaunch(View clickView, boolean isRecents) {
        // Checks run from cheapest and most global to per-icon: feature switches, launcher
        // resumed, app lock, recents, split screen or middle ground, foldable rotation, and
        // finally the icon itself. Only a BubbleTextView can pass.
        if (!HwSpringAnimationManager.getSpringAnimationSwitch()
                || !HwSpringAnimationManager.isFastLaunchSwitchOpen()) {
            return false;
        }
        if (!hasBeenResumed()) {
            Logger.info("RtFloatViewUtils", "disable fast launch, launcher has not been resumed");
            return false;
        }

        if (checkAppLockStatus(clickView)) {
            Logger.info("RtFloatViewUtils", "disable fast launch, current app is in app locked list");
            return false;
        }

        if (isRecents || SplitScreenMgr.getInstance().isInSplitScreenStatus()
                || MiddleGroundManager.getInstance().isWaitingMiddleGroundState()) {
            Logger.info("RtFloatViewUtils", "disable fast launch, current app is from recent or in split "
                    + "screen state or in waiting middle ground state");
            return false;
        }

        if (isFoldableSpecialScene()) {
            Logger.info("RtFloatViewUtils", "disable fast launch, " +
                    "current foldable device in DISPLAY_FULL_SCREEN and rotation not in ROTATION_0");
            return false;
        }
        if (clickView instanceof BubbleTextView) {
            BubbleTextView viewIcon = (BubbleTextView) clickView;
            return checkIconSupportFastLaunch(viewIcon);
        }
        return false;
    }

    /**
     * After the shortcut checks, the app's launcher tasks are fetched. Any task in multi window or
     * screen casting rejects the launch. The first remaining task id, if any, then steers the warm
     * or cold start decision.
     */
    private boolean checkIconSupportFastLaunch(BubbleTextView clickedIconView) {
        ShortcutInfo shortcutInfo = clickedIconView.getInfo();
        if (!checkShortcutInfoSupportFastLaunch(shortcutInfo)) {
            return false;
        }

        String packageName = shortcutInfo.getInfoPackageName();
        if (TextUtils.isEmpty(packageName)) {
            Logger.info("RtFloatViewUtils", "disable fast launch, package name is null");
            return false;
        }
        if (HwSpringAnimationUtils.getInstance().isActiveFreeForm(packageName)) {
            Logger.info("RtFloatViewUtils",
                    "disable fast launch, current task is displayed on floating window");
            return false;
        }
        if (HwSpringAnimationUtils.getInstance().isActiveScreenCasting(packageName)) {
            Logger.info("RtFloatViewUtils", "disable fast launch, current task is screen casting");
            return false;
        }
        // The hash code of the shortcut's user object serves as the user id that tasks are matched
        // against in getTaskInfo.
        int user = shortcutInfo.getUser().getUser().hashCode();
        List<ActivityManager.RunningTaskInfo> taskInfos = getTaskInfo(packageName, user);
        boolean hasSpecialWindow = taskInfos.stream()
                .anyMatch(this::isSpecialWindow);
        if (hasSpecialWindow) {
            return false;
        }
        Optional<Integer> taskId = taskInfos.stream()
                .map(runningTaskInfo -> runningTaskInfo.id)
                .findFirst();
        // On success this also stores the starting window update runnable.
        return checkStartingWindowStatus(taskId, clickedIconView, packageName);
    }

    /**
     * Rejects invalid shortcuts, student-mode restricted apps, combination shortcuts and items of
     * type 7, one hard-coded package, trust-listed packages, and the pad and magic window special
     * scenes. Only a shortcut that passes every test returns true.
     */
    private boolean checkShortcutInfoSupportFastLaunch(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null || TextUtils.isEmpty(shortcutInfo.getInfoPackageName())
                || shortcutInfo.getUser() == null || shortcutInfo.getUser().getUser() == null) {
            Logger.warn("RtFloatViewUtils", "disable fast launch, current shortcut is invalid");
            return false;
        }

        if (shortcutInfo.isNeedSetStudentModeIconFilter()) {
            Logger.warn("RtFloatViewUtils",
                    "disable fast launch, current app is restricted in student mode");
            return false;
        }

        if (shortcutInfo instanceof CombinationShortcutInfo
                || shortcutInfo.getItemType() == 7) {
            Logger.warn("RtFloatViewUtils",
                    "disable fast launch, current view type is not support, shortcutInfo = " + shortcutInfo);
            return false;
        }

        final String packageName = shortcutInfo.getInfoPackageName();
        if ("com.huawei.fastapp".equals(packageName)) {
            Logger.info("RtFloatViewUtils", "disable fast launch, current app is fast app");
            return false;
        }

        if (HwSpringAnimationManager.getInstance().isInTrustList(packageName)) {
            return false;
        }

        if (isPadSpecialScene(packageName)) {
            Logger.info("RtFloatViewUtils", "disable fast launch, current package support pad " +
                    "special scene");
            return false;
        }

        if (isMagicWindowSpecialScene(packageName)) {
            Logger.info("RtFloatViewUtils", "disable fast launch, not support magicWindow" +
                    " special scene");
            return false;
        }
        return true;
    }

    /**
     * magicWin app special scene
     *
     * @param packageName package name of the app
     * @return whether the app is in a magic window special scene
     */
    private boolean isMagicWindowSpecialScene(String packageName) {
        // Rejects only on pad-like displays, where magic window is enabled for the app and the
        // policy query reports a page exception. A RemoteException here allows fast launch, unlike
        // isPadSpecialScene, which rejects on it.
        try {
            return FoldDeviceManager.isDisplayLikePad()
                    && HwMagicWindowManagerEx.getHwMagicWinEnabled(packageName)
                    && getHwMagicWinPageExcept(packageName);
        } catch (RemoteException e) {
            Logger.err("RtFloatViewUtils", "disable fast launch, magicWindow special scene exception");
            return false;
        }
    }

    /**
     * Only the standard and singleTop launch modes are accepted; this is checked for warm starts
     * only.
     */
    private boolean isValidLaunchMode(BubbleTextView bubbleTextView) {
        ShortcutInfo shortcutInfo = bubbleTextView.getInfo();
        if (shortcutInfo == null) {
            return false;
        }
        int fastLaunchMode = shortcutInfo.getLaunchMode();
        if (fastLaunchMode != ActivityInfo.LAUNCH_MULTIPLE && fastLaunchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
            Logger.warn("RtFloatViewUtils", "disable fast launch, shortcutInfo = " + shortcutInfo
                    + "current app launch not support fast launch : " + fastLaunchMode);
            return false;
        }
        return true;
    }

    /**
     * Captures the clicked view in the runnable, so the later updateStartingWindow call refreshes
     * the starting window for that same icon.
     */
    private boolean checkStartingWindowStatus(Optional<Integer> taskId, BubbleTextView clickedView,
            String packageName) {
        boolean supportFastLaunch = isSupportStartingWindow(taskId, clickedView, packageName);
        if (supportFastLaunch) {
            mUpdateStartingWindowRunnable = () -> {
                RtFloatViewManager.getInstance().updateStartingwindowContent(clickedView);
            };
        }
        return supportFastLaunch;
    }

    /**
     * multi window special scene
     *
     * @param taskInfo taskInfo
     * @return boolean
     */
    private boolean isSpecialWindow(ActivityManager.RunningTaskInfo taskInfo) {
        // A task counts as special when the wrapper reports a multi-stack window mode or the
        // screen casting check matches it. A task the wrapper cannot describe is not multi window.
        Optional<ActivityManagerWrapperEx.RunningTaskInfo> runningTaskInfo = ActivityManagerWrapperEx.getRunningTaskInfo(taskInfo);
        if (isMultiWindow(runningTaskInfo)) {
            Logger.info("RtFloatViewUtils",
                    "disable fast launch, current task is in multi window");
            return true;
        }
        Optional<ActivityManager.RunningTaskInfo> optionalTaskInfo =
                Optional.ofNullable(taskInfo);
        if (HwSpringAnimationUtils.getInstance()
                .isScreenCasting(optionalTaskInfo)) {
            Logger.info("RtFloatViewUtils",
                    "disable fast launch, current task is screen casting");
            return true;
        }
        return false;
    }

    /**
     * On non-pad devices this never rejects. On pads, an app without magic window is rejected only
     * in landscape, a failed query rejects, and otherwise the page exception query decides.
     */
    private boolean isPadSpecialScene(String packageName) {
        if (!Utilities.isPad()) {
            return false;
        }
        try {
            boolean isMagicWinEnabled = HwMagicWindowManagerEx.getHwMagicWinEnabled(packageName);
            if (!isMagicWinEnabled) {
                return Utilities.isLandscape(Launcher.getLauncher());
            }
        } catch (RemoteException ex) {
            Logger.err("RtFloatViewUtils", "packageName = " + packageName
                    + ", get magicWinEnabled failed: " + ex.getMessage());
            return true;
        }
        return getHwMagicWinPageExcept(packageName);
    }

    /**
     * Reaches the magic window service by reflection. The service binder is fetched by name, a
     * proxy is built through the Stub class of its interface descriptor, and the policy method is
     * invoked with code 82 and a one-item package list.
     */
    private boolean getHwMagicWinPageExcept(String packageName) {
        try {
            // use reflection to query the magic window policy from HwMagicWindowService
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClass.getDeclaredMethod("getService", String.class);
            Object service = getServiceMethod.invoke(null, "HwMagicWindowService");
            if (service instanceof IBinder) {
                Class<?> stubClass = Class.forName(((IBinder) service).getInterfaceDescriptor() + "$Stub");
                Method asInterfaceMethod = stubClass.getMethod("asInterface", IBinder.class);
                Object procObj = asInterfaceMethod.invoke(null, service);
                if (procObj == null) {
                    return true;
                }
                List<String> packageNames = new ArrayList<>();
                packageNames.add(packageName);
                Method performHwMagicWindowPolicy =
                procObj.getClass().getDeclaredMethod("performHwMagicWindowPolicy", int.class, List.class);
                Object magicExcepts = performHwMagicWindowPolicy.invoke(procObj, 82, packageNames);
                // A Bundle with a non-empty related activity name marks an exception page. It also
                // turns off the icon open animation before returning true.
                if (magicExcepts instanceof Bundle && !TextUtils.isEmpty(((Bundle) magicExcepts)
                        .getString("MAGIC_RELATED_ACTIVITY_NAME"))) {
                    HwSpringAnimationManager.getInstance().setIsIconOpenAnim(false);
                    return true;
                }
                // This is the only path that returns false; every failure, a non-binder service,
                // or a null proxy is treated as an exception and returns true.
                return false;
            }
        } catch (ClassNotFoundException e) {
            return true;
        } catch (NoSuchMethodException e) {
            return true;
        } catch (IllegalAccessException e) {
            return true;
        } catch (InvocationTargetException e) {
            return true;
        } catch (RemoteException e) {
            return true;
        }
        return true;
    }

    private boolean hasBeenResumed() {
        // A missing launcher counts as not resumed, which disables fast launch.
        BaseActivity launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        return launcher.hasBeenResumed();
    }

    /**
     * is foldable special scene
     *
     * @return boolean
     */
    private boolean isFoldableSpecialScene() {
        // Rejects only on foldable devices in display mode 1 when the display is rotated away from
        // ROTATION_0.
        return FoldDeviceManager.isFoldable() && FoldDeviceManager.getCurrentDisPlayMode()
                == 1
                && DisplayRotationListener.getCurrentDisplayRotation()
                != Surface.ROTATION_0;
    }

    /**
     * update starting window content
     */
    public void updateStartingWindow() {
        // The runnable runs at most once per successful check, and the field is cleared even when
        // nothing was stored.
        if (mUpdateStartingWindowRunnable != null) {
            mUpdateStartingWindowRunnable.run();
        }
        mUpdateStartingWindowRunnable = null;
    }

    private List<ActivityManager.RunningTaskInfo> getTaskInfo(final String packageName, final int userId) {
        // The screen casting flag is reset here and then set again by the scan below, so it
        // reflects only the current task list.
        HwSpringAnimationUtils.getInstance().setIsScreenCasting(false);
        final List<ActivityManager.RunningTaskInfo> runningTaskInfoList = ActivityManagerEx.getTasks(1000);
        if (CollectionUtil.isListEmpty(runningTaskInfoList)) {
            return Collections.emptyList();
        }
        // Tasks without a base intent component are dropped first. The peek then sees every
        // remaining task, before the package filter, so a task from the hard-coded casting package
        // sets the flag even though it is not the target app.
        List<ActivityManager.RunningTaskInfo> taskInfoList = runningTaskInfoList.stream()
                .filter(runningTaskInfo -> runningTaskInfo != null && runningTaskInfo.baseIntent != null
                        && runningTaskInfo.baseIntent.getComponent() != null)
                .peek(runningTaskInfo -> {
                    if ("com.huawei.desktop.explorer".equals(
                            runningTaskInfo.baseIntent.getComponent().getPackageName())) {
                        HwSpringAnimationUtils.getInstance().setIsScreenCasting(true);
                    }
                })
                .filter(runningTaskInfo -> packageName.equals(
                        runningTaskInfo.baseIntent.getComponent().getPackageName()))
                .filter(runningTaskInfo -> Intent.ACTION_MAIN.equals(runningTaskInfo.baseIntent.getAction())
                        && runningTaskInfo.baseIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && !runningTaskInfo.baseIntent.hasCategory("com.android.launcher3.DEEP_SHORTCUT"))
                .filter(runningTaskInfo -> {
                    Optional<ActivityManagerWrapperEx.RunningTaskInfo> runningTaskInfoOptional =
                    ActivityManagerWrapperEx.getRunningTaskInfo(runningTaskInfo);
                    return runningTaskInfoOptional.isPresent()
                            && runningTaskInfoOptional.get().userId == userId;
                })
                .collect(Collectors.toList());
        return taskInfoList;
    }

    /**
     * is supported fast launch
     *
     * @param taskId taskId
     * @param clickedView clickedView
     * @param packageName packageName
     */
    private boolean isSupportStartingWindow(Optional<Integer> taskId, BubbleTextView clickedView,
        String packageName) {
        // Starting windows from any earlier check are cleared before a new decision is made.
        StartWindowAndSnapshotUtil.getInstance().clearAllStartingWindows();
        final Optional<LivingActivityCacheManager.ActivityCacheNode> activityCacheNode =
                LivingActivityCacheManager.getInstance().getCacheNode(packageName);
        // The cache node and the task id must agree. Both present means a warm start, and neither
        // present means a cold start. Exactly one present is inconsistent and rejects fast launch.
        if (activityCacheNode.isPresent() && taskId.isPresent()) {
            TraceController.traceBegin("fast_launch.check_warm_start");
            boolean isWarmStart = checkSupportWarmStartFastLaunch(clickedView,
                    taskId.get(), activityCacheNode.get());
            TraceController.traceEnd();
            return isWarmStart;
        } else if (!activityCacheNode.isPresent() && !taskId.isPresent()) {
            TraceController.traceBegin("fast_launch.check_cold_start");
            boolean isColdStart = checkSupportColdStartFastLaunch(clickedView);
            TraceController.traceEnd();
            return isColdStart;
        } else {
            Logger.info("RtFloatViewUtils",
                    "disable fast launch, maybe wart start but cachedActivityAlive: "
                    + activityCacheNode.isPresent() + ", has taskInfo: " + taskId.isPresent());
            return false;
        }
    }

    /**
     * Rejects unsupported launch modes, a changed UI mode, and a possible rotation freeze. It then
     * needs a task snapshot that checkSnapshotStatus accepts, and the accepted drawable becomes
     * the snapshot view.
     */
    private boolean checkSupportWarmStartFastLaunch(BubbleTextView clickedView, int taskId,
        LivingActivityCacheManager.ActivityCacheNode activityCacheNode) {
        boolean isSupportLaunchMode = isValidLaunchMode(clickedView);
        if (!isSupportLaunchMode) {
            return false;
        }

        if (activityCacheNode.isUiModeChanged()) {
            Logger.info("RtFloatViewUtils",
                    "disable fast launch, warm start app but dark mode has changed");
            return false;
        }

        if (activityCacheNode.freezingRotationInference()) {
            Logger.warn("RtFloatViewUtils",
                    "disable fast launch, warm start app maybe freeze rotation");
            return false;
        }
        StartWindowAndSnapshotUtil snapshotUtil = StartWindowAndSnapshotUtil.getInstance();
        Optional<ThumbnailData> thumbnailData = snapshotUtil.acquireSnapshotDrawable(taskId);
        if (!thumbnailData.isPresent()) {
            Logger.warn("RtFloatViewUtils",
                    "disable fast launch, warm start app get ThumbnailData is null");
            return false;
        }
        Optional<Drawable> drawable = snapshotUtil.checkSnapshotStatus(thumbnailData.get(),
                activityCacheNode.isSupportFixedRotation());
        drawable.ifPresent(value -> snapshotUtil.setSnapshotView(value));
        Logger.info("RtFloatViewUtils", "fast launch, warm start supportWarmStartFastLaunch = "
                + drawable.isPresent());
        return drawable.isPresent();
    }

    private String getPackageName(BubbleTextView clickedView) {
        final ShortcutInfo shortcutInfo = clickedView.getInfo();
        String pkgName = null;
        if (shortcutInfo != null) {
            pkgName = shortcutInfo.getInfoPackageName();
        }
        return pkgName;
    }

    /**
     * Rejects two hard-coded packages (the second only on foldable devices), forced-dark apps in
     * night mode, and magic window apps on pad-like displays; a RemoteException also rejects.
     * Otherwise the splash screen check decides.
     */
    private boolean checkSupportColdStartFastLaunch(BubbleTextView clickedView) {
        String packageName = getPackageName(clickedView);
        if (packageName == null) {
            return false;
        }
        if (packageName.equals("com.tencent.mm")) {
            Logger.info("RtFloatViewUtils", "disable fast launch, cold start app wechat");
            return false;
        }
        if (FoldDeviceManager.isFoldable()
                && packageName.equals("com.ss.android.article.news")) {
            Logger.info("RtFloatViewUtils", "disable fast launch, cold start app toutiao in " +
                    "foldable device");
            return false;
        }
        if (WallpaperUtil.isNightMode(Launcher.getLauncher()) && isAppForceDarkMode(packageName)) {
            Logger.warn("RtFloatViewUtils", "disable fast launch, cold start app with hw force dark");
            return false;
        }
        try {
            if (FoldDeviceManager.isDisplayLikePad() && HwMagicWindowManagerEx.getHwMagicWinEnabled(packageName)) {
                Logger.warn("RtFloatViewUtils", "disable fast launch, cold start in magicWindow");
                return false;
            }
        } catch (RemoteException ex) {
            Logger.err("RtFloatViewUtils",
                    "disable fast launch, cold start catch exception: " + ex.getMessage());
            return false;
        }

        boolean hasSplashScreen = hasSplashScreen(clickedView);
        Logger.info("RtFloatViewUtils", "fast launch, cold start supportColdStartFastLaunch = " + hasSplashScreen);
        return hasSplashScreen;
    }

    /**
     * The first check for a package acquires the splash screen and records whether the app is a
     * system app, whether it has a splash, and its bitmap size. Later checks reuse the record and
     * mark it as not acquired for this round. Only a system app without its own splash is
     * rejected.
     */
    private boolean hasSplashScreen(BubbleTextView clickedView) {
        String packageName = getPackageName(clickedView);
        if (packageName == null) {
            return false;
        }
        SplashScreenInfo splashScreenInfo = null;
        if (!mSplashScreenInfo.containsKey(packageName)) {
            boolean hasSplashScreen = StartWindowAndSnapshotUtil.getInstance()
                    .acquireSplashScreen(clickedView);
            splashScreenInfo = new SplashScreenInfo();
            splashScreenInfo.setIsSystemApp(PackageManagerHelper.isSystemApp(clickedView.getContext(), packageName));
            splashScreenInfo.setHasSplashScreen(hasSplashScreen);
            splashScreenInfo.bitmapSize = StartWindowAndSnapshotUtil.getInstance().calculateStartWindowBitmapSize();
            splashScreenInfo.hasAcquireSplashScreen = true;
            mSplashScreenInfo.put(packageName, splashScreenInfo);
        } else {
            splashScreenInfo = mSplashScreenInfo.get(packageName);
            if (splashScreenInfo == null) {
                Logger.err("RtFloatViewUtils", "failed to get splash screen, splashScreen info is null");
                return false;
            }
            // Reused records have not acquired a splash in this round, so the large-bitmap branch
            // below and getSplashScreenDrawable acquire it again on demand.
            splashScreenInfo.hasAcquireSplashScreen = false;
        }
        Logger.info("RtFloatViewUtils", "app:" + packageName + " splashInfo:" + splashScreenInfo);
        if (splashScreenInfo.isSystemApp() && !splashScreenInfo.hasSplashScreen()) {
            return false;
        }
        // Large splash bitmaps, at or above 1500000, are acquired if needed and prepared for
        // drawing ahead of time. For example, a second check for a package with a size of 2000000
        // acquires it again here and then prepares it.
        if (splashScreenInfo.hasSplashScreen() &&
                splashScreenInfo.bitmapSize >= 1500000L) {
            Logger.info("RtFloatViewUtils",
                    "splash screen has large bitmap:" + splashScreenInfo.bitmapSize + ", prepare to draw ");
            if (!splashScreenInfo.hasAcquireSplashScreen) {
                StartWindowAndSnapshotUtil.getInstance().acquireSplashScreen(clickedView);
                splashScreenInfo.hasAcquireSplashScreen = true;
            }
            StartWindowAndSnapshotUtil.getInstance().prepareToDraw();
        }
        // Apps without a configured splash still pass; getSplashScreenDrawable then returns null
        // for them.
        return true;
    }

    /**
     * get splash screen drawable
     *
     * @return splash drawable
     */
    public Drawable getSplashScreenDrawable(BubbleTextView clickedView) {
        // Depends on hasSplashScreen having already recorded the package. It returns null when
        // there is no record or no configured splash, and otherwise acquires and prepares the
        // splash if this round has not, then takes the drawable out.
        String packageName = getPackageName(clickedView);
        if (packageName == null) {
            return null;
        }
        if (!mSplashScreenInfo.containsKey(packageName)) {
            Logger.warn("RtFloatViewUtils", "please check execute hasSplashScreen before");
            return null;
        } else {
            SplashScreenInfo splashScreenInfo = mSplashScreenInfo.get(packageName);
            if (splashScreenInfo == null) {
                Logger.err("RtFloatViewUtils",
                        "splashScreen info is null, please check it!");
                return null;
            }

            if (!splashScreenInfo.hasSplashScreen()) {
                Logger.info("RtFloatViewUtils", "use self defined splash screen");
                return null;
            }

            if (!splashScreenInfo.hasAcquireSplashScreen) {
                StartWindowAndSnapshotUtil.getInstance().acquireSplashScreen(clickedView);
                StartWindowAndSnapshotUtil.getInstance().prepareToDraw();
            }
        }
        Logger.info("RtFloatViewUtils", "use configured splash screen by application");
        return StartWindowAndSnapshotUtil.getInstance().takeOutSplashDrawable();
    }

    private boolean checkAppLockStatus(View clickView) {
        // Matches the tag's package name and the hash code of its user against every locked task;
        // the first match returns true.
        if (!(clickView.getTag() instanceof ShortcutInfo)
                || ((ShortcutInfo) clickView.getTag()).getInfoPackageName() == null) {
            return false;
        }
        final String tagPackageName = ((ShortcutInfo) clickView.getTag()).getInfoPackageName();
        final int tagUserID = ((ShortcutInfo) clickView.getTag()).getUser().hashCode();
        for (TaskInfo taskinfo : AppLockedManager.getsTaskList()) {
            String pkgName = taskinfo.getPackageName();
            int userId = taskinfo.getUserId();
            if (tagPackageName.equals(pkgName) && tagUserID == userId) {
                return true;
            }
        }
        return false;
    }

    private boolean isMultiWindow(Optional<ActivityManagerWrapperEx.RunningTaskInfo> taskInfo) {
        // A task the wrapper could not describe is not treated as multi window.
        if (!taskInfo.isPresent()) {
            return false;
        }
        ActivityManagerWrapperEx.RunningTaskInfo runningTaskInfo = taskInfo.get();
        return MultiWindow.isMultiStackWindowMode(runningTaskInfo.windowMode);
    }

    private int getCachedTransparentSize(View originView) {
        // Returns the cached width only when it is asked for the tracked view; any other view gets
        // -1, meaning not cached.
        return Objects.equals(mOriginalView, originView) ? mOriginalViewTransparentSize : -1;
    }

    private void setCachedTransparentSize(View originView, int hyalineWidth) {
        // Writes for views other than the tracked one are ignored, so the cache never describes
        // another view.
        if (Objects.equals(mOriginalView, originView)) {
            mOriginalViewTransparentSize = hyalineWidth;
        }
    }

    private boolean isAppForceDarkMode(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Only a force dark setting of 1 counts as forced dark; an empty package name never does.
        return (PackageManagerEx.getForceDarkSetting(packageName) == 1);
    }

    /**
     * Clears only the per-view caches. Position, transparent size, radius, type and the splash
     * records are kept.
     */
    private void resetCurrentVariable() {
        mSamplingColor = null;
        mIsAdaptiveIcon = false;
        mAdaptiveIconDrawable = null;
        mOriginalViewTransparentSize = -1;
    }

    /**
     * Get the corner radius when the view can be rounded
     *
     * @return radius
     */
    public float getRadius() {
        return mRadius;
    }

    /**
     * get mAnimationStage
     *
     * @return mAnimationStage
     */
    public AnimationStage getAnimationStage() {
        return mAnimationStage;
    }

    /**
     * Get the original values of the view sampling RGB values
     *
     * <p>Call this method to get the color values of the sampling point
     *
     * @return mSamplingColor
     */
    public int[] getSamplingColor() {
        return mSamplingColor;
    }

    /**
     * Obtain the view icon original location
     *
     * @return originalPostion
     */
    public RectF getOriginalPosition() {
        return mOriginalPosition;
    }

    /**
     * Get the size of the view transparent pixels
     *
     * @return transparentSize
     */
    public float getTransparentSize() {
        return mTransparentSize;
    }

    /**
     * Obtain the original view
     *
     * @return originalView
     */
    public View getOriginalView() {
        return mOriginalView;
    }

    /**
     * Check whether the background should be drawn with the sampling color
     *
     * @return whether sampling color is present
     */
    public boolean isNeedDrawBackgroundWithColor() {
        // Reflects only the latest createBackgroundDrawable call, which resets the sampled colors
        // before building the background.
        return mSamplingColor != null;
    }

    /**
     * set Animation Stage
     *
     * @param animationStage animationStage
     */
    public void setAnimationStage(AnimationStage animationStage) {
        // The stage decides whether setOriginalView restores the previous icon and whether
        // getOriginalPosition uses the exit animation point.
        this.mAnimationStage = animationStage;
    }

    /**
     * Records the App cold start information
     *
     */
    public static class SplashScreenInfo {
        /**
         * The enclosing class sets bitmapSize and hasAcquireSplashScreen directly. bitmapSize is
         * compared with the large-bitmap threshold in hasSplashScreen.
         */
        private boolean hasSplashScreen = false;
        private boolean isSystemApp = false;
        private long bitmapSize = 0;

        /**
         * True only when the splash was acquired during the current check. hasSplashScreen sets it
         * to true on the first check and to false on reuse, and it is left out of toString.
         */
        private boolean hasAcquireSplashScreen = false;

        public boolean hasSplashScreen() {
            return hasSplashScreen;
        }

        public boolean isSystemApp() {
            return isSystemApp;
        }

        public void setHasSplashScreen(boolean hasSplashScreen) {
            this.hasSplashScreen = hasSplashScreen;
        }

        public void setIsSystemApp(boolean isSystemApp) {
            this.isSystemApp = isSystemApp;
        }

        @Override
        public String toString() {
            return "SplashScreenInfo{"
                + "hasSplashScreen=" + hasSplashScreen
                + ", isSystemApp=" + isSystemApp
                + ", bitmapSize=" + bitmapSize
                + '}';
        }
    }
}
