/*
 * Static helpers that the launcher's views share: they show or hide views with slide animations,
 * edit margins, hit-test touch points against icons, folders and cell layouts, and turn cell
 * coordinates into pixel positions in the workspace, card folders and form combinations. The
 * restricted-app flow starts at drawRestrictAppIcon and walks each workspace and hotseat
 * container. It sends each child, by its tag, to shortcut, folder, card folder or suggestion-form
 * helpers, and every path ends in isNeedUpdateStudentModeIcon, which marks matching icons. The
 * card folder position helpers build on calPosForChildOfWorkspace. The finger-boost visibility
 * methods share the sIsHideLauncherWindow flag, and setVisibleFromHomeUp reads it to decide
 * whether the window must be shown again.
 */
package com.huawei.android.launcher.utils;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.android.systemui.shared.system.WindowCallbacksCompat;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DimensResource;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.QuickNavigationView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.WorkspaceCellLayout;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.exitapp.ExitAbilityFormAppAnimManager;
import com.huawei.android.launcher.abilityform.calculator.FormCombinationCalculator;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.CellViewContainer;
import com.huawei.android.launcher.animutils.AnimationHelper;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderCalculator;
import com.huawei.android.launcher.cardfolder.CardFolderCellLayout;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.unlock.NormalUnlockAnimationManager;
import com.huawei.android.launcher.unlock.SoftLightUnlockAnimationManager;
import com.huawei.android.launcher.utils.define.Location2D;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.views.BaseDragLayer;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

public class ViewUtils {

    private static final String TAG = "ViewUtils ";

    /**
     * Font family name that setTextViewTypeface requests at normal weight.
     */
    private static final String TYPEFACE_COMMON_NAME = "HwChinese-medium";

    /**
     * Scale that isTouchCardFolderName applies to every coordinate of the card folder's rect while
     * the launcher is in edit mode, so the name strip is tested at 80 percent of the rect's
     * coordinates.
     */
    private static final float CARD_FOLDER_NAME_SCALE_RATIO_FOR_EDIT = 0.8f;

    /**
     * Written by setActivityVisibleInFingerBoost as the inverse of the requested visibility, so it
     * is true after a successful hide; setVisibleFromHomeUp reads it and returns early when the
     * window was never hidden. The writer can run on the UI helper executor, so access goes
     * through an AtomicBoolean.
     */
    private static AtomicBoolean sIsHideLauncherWindow = new AtomicBoolean(false);

    public static void showToastForHatTipWithContent(Context context, String str) {
        // A null context or an empty string (TextUtils.isEmpty treats null and "" alike) only logs
        // a warning, and no toast is shown.
        if (context == null) {
            Logger.warn(TAG, "showToastForHatTipWithContent with null context");
            return;
        }
        if (TextUtils.isEmpty(str)) {
            Logger.warn(TAG, "showToastForHatTipWithContent with invalid content");
            return;
        }

        LauncherApplication.showToast(context, str, Toast.LENGTH_SHORT);
    }

    public static boolean isHotseatLayout(Hotseat hotSeat, View view) {
        if (hotSeat == null || view == null) {
            return false;
        }

        // Compares by reference, so only the hotseat's own CellLayout instance matches; any other
        // CellLayout, including workspace pages, returns false.
        if (view instanceof CellLayout && view == hotSeat.getLayout()) {
            return true;
        } else {
            return false;
        }
    }

    public static void changeViewVisibilityWithAnimation(boolean isHorizontal,
            View targetView, boolean isShow) {
        // The horizontal flag picks a left/right slide based on the view's width; otherwise an
        // up/down slide based on its height is used. A null view is ignored inside both helpers.
        if (isHorizontal) {
            slideRightOrLeftView(targetView, isShow);
        } else {
            slideDownOrUpView(targetView, isShow);
        }

    }

    private static void slideRightOrLeftView(View targetView, boolean isShow) {
        if (targetView == null) {
            return;
        }
        // Showing uses the slide-left animation and hiding uses the slide-right one, both over the
        // view's current width. The animation is attached before the visibility change so that
        // both apply to the same update.
        if (isShow) {
            targetView.setAnimation(
                    AnimationHelper.getSlideLeftAnimation(targetView.getWidth()));
            targetView.setVisibility(View.VISIBLE);
        } else {
            targetView.setAnimation(
                    AnimationHelper.getSlideRightAnimation(targetView.getWidth()));
            targetView.setVisibility(View.GONE);
        }
    }

    private static void slideDownOrUpView(View targetView, boolean isShow) {
        if (targetView == null) {
            return;
        }
        // The same pattern as the horizontal case, but the slide distance is the view's current
        // height: up when showing, down when hiding.
        if (isShow) {
            targetView.setAnimation(
                    AnimationHelper.getSlideUpAnimation(targetView.getHeight()));
            targetView.setVisibility(View.VISIBLE);
        } else {
            targetView.setAnimation(
                    AnimationHelper.getSlideDownAnimation(targetView.getHeight()));
            targetView.setVisibility(View.GONE);
        }
    }

    public static void hideView(View targetview, Animation animation) {
        // An early return when the view is already GONE keeps a repeated hide from attaching the
        // animation again; showView has no matching guard and reapplies its animation even to a
        // view that is already visible.
        if (targetview == null || targetview.getVisibility() == View.GONE) {
            return;
        }
        // A null animation is allowed and means the visibility changes without animation.
        if (animation != null) {
            targetview.setAnimation(animation);
        }

        targetview.setVisibility(View.GONE);
    }

    public static void showView(View targetview, Animation animation) {
        if (targetview == null) {
            return;
        }
        if (animation != null) {
            targetview.setAnimation(animation);
        }

        targetview.setVisibility(View.VISIBLE);
    }

    public static int getCurrentFocusedWorkspaceScreen(Workspace workspace) {
        int page;
        // Resolution order: with no workspace, the default home page index from settings, looked
        // up with the policy's home page key; otherwise the open folder's page if a folder is
        // open, else the workspace's current page.
        if (workspace == null) {
            page = Settings.getDefaultDesktopLayoutCell(LauncherApplication.getLauncherPolicy().getHomePageKey());
        } else {
            Folder folder = workspace.getOpenFolder();
            if (folder != null) {
                page = folder.getCurrentPage();
            } else {
                page = workspace.getCurrentPage();
            }
        }
        return page;
    }

    /**
     * update the margin for a special view
     */
    public static ViewGroup.MarginLayoutParams updateMarginLayoutParamsForView(View view, int left, int top,
            int right, int bottom) {
        // Returns null, without touching anything, for a null view or one whose params are not
        // MarginLayoutParams; callers must handle null.
        if (view == null) {
            Logger.dbg(TAG, "updateMarginLayoutParamsForView.view is null");
            return null;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = getMarginLayoutParamsForView(view);
        if (marginLayoutParams == null) {
            return marginLayoutParams;
        }

        // A negative argument keeps the existing margin and zero is applied, so callers pass -1 to
        // skip a side. Example: (view, 10, -1, -1, 0) sets left to 10 and bottom to 0 and keeps
        // top and right.
        marginLayoutParams.leftMargin = left < 0 ? marginLayoutParams.leftMargin : left;
        marginLayoutParams.topMargin = top < 0 ? marginLayoutParams.topMargin : top;
        marginLayoutParams.rightMargin = right < 0 ? marginLayoutParams.rightMargin : right;
        marginLayoutParams.bottomMargin = bottom < 0 ? marginLayoutParams.bottomMargin : bottom;

        // With dynamic layout on, the bottom margin is adjusted again after the caller's values
        // are applied, so the final bottom can differ from the value passed in.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            DynamicLayoutUtil.offsetBottomMarginForView(view, marginLayoutParams);
        }

        // The params object was mutated in place; setting it again is what makes the view request
        // a new layout with the new margins.
        view.setLayoutParams(marginLayoutParams);
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "updateMargin. View:%s Lp[L:%d, T:%d, R:%d, B:%d]", view.getClass().getSimpleName(),
                marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin,
                marginLayoutParams.bottomMargin));
        }
        return marginLayoutParams;
    }

    public static ViewGroup.MarginLayoutParams updateMarginLayoutParamsForView(View view, Rect marginRect) {
        // marginRect is dereferenced directly, so it must not be null; negative fields in it keep
        // the matching margins unchanged, as in the int overload.
        return updateMarginLayoutParamsForView(view, marginRect.left, marginRect.top, marginRect.right,
                marginRect.bottom);
    }

    /**
     * get the margin for a special view
     */
    public static ViewGroup.MarginLayoutParams getMarginLayoutParamsForView(View view) {
        if (view == null) {
            return null;
        }
        // The cast returns the view's own params object, not a copy, so callers that write to it
        // change the view's margins and must then call setLayoutParams or requestLayout.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        }

        Logger.warn(TAG, " getMarginLayoutParamsForView:unsupported LayoutParams[" + view.getLayoutParams() + "]");
        return null;
    }

    public static int getViewMarginBottom(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams = getMarginLayoutParamsForView(view);
        // Returns 0 both for a real zero margin and when the view is null or has no margin params;
        // the two cases look the same to callers.
        if (marginLayoutParams != null) {
            return marginLayoutParams.bottomMargin;
        }
        return 0;
    }

    public static int getViewMarginRight(View view) {
        ViewGroup.MarginLayoutParams marginLayoutParams = getMarginLayoutParamsForView(view);
        // The same fallback as getViewMarginBottom: 0 when there are no usable margin params.
        if (marginLayoutParams != null) {
            return marginLayoutParams.rightMargin;
        }
        return 0;
    }

    public static int getQuickNavigationViewHeight(QuickNavigationView quickNavigationView, boolean isHalfHeight) {
        int height = 0;
        if (quickNavigationView != null) {
            height = quickNavigationView.getMeasuredHeight();
            // Before the first layout pass the measured height is 0, so the view is measured on
            // the spot to get a usable value.
            if (height == 0) {
                measureQuickNavigation(quickNavigationView);
                height = quickNavigationView.getMeasuredHeight();
            }
        }
        // Half height uses integer division, so odd heights round down: 101 gives 50.
        return isHalfHeight ? (height / 2) : height;
    }

    private static void measureQuickNavigation(QuickNavigationView quickNavigationView) {
        // Both specs are UNSPECIFIED with size 0, so the view reports its own desired size with no
        // parent limit; this replaces its measured size until the next real layout pass.
        int parentWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int parentHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        quickNavigationView.measure(parentWidthSpec, parentHeightSpec);
    }

    public static void updateHotseatTitle(Hotseat hotSeat, boolean isPort, boolean needShowTitle) {
        if (hotSeat == null) {
            return;
        }
        // For launcher type 5, titles stay shown only when the rotate setting is also on;
        // otherwise needShowTitle is forced to false and the dock takes the non-title branch.
        if (Settings.getLauncherType() == 5) {
            needShowTitle = Settings.getLauncherRotate() && needShowTitle;
        }
        CellLayout cellLayout = hotSeat.getLayout();
        int rowCount = LauncherApplication.getDockMaxIconNum();
        // Visits indices 0 through rowCount inclusive. getChildAt returns whatever occupies the
        // cell; empty cells give null, which fails both instanceof checks and is skipped.
        for (int row = 0; row <= rowCount; row++) {
            // In title mode the dock is read down the first column (0,row); otherwise it is read
            // along the first row (row,0).
            View view = needShowTitle ? cellLayout.getChildAt(0, row)
                    : cellLayout.getChildAt(row, 0);
            if (needShowTitle) {
                if (view instanceof BubbleTextView) {
                    ((BubbleTextView) view).setDropedName(false);
                }
                if (view instanceof FolderIcon) {
                    ((FolderIcon) view).setTextVisible(true);
                }
            } else {
                // Without titles, the portrait and landscape handling in updateHotseatChildPort
                // decides each child's name and text state.
                updateHotseatChildPort(hotSeat, isPort, view);
            }
        }
    }

    private static void updateHotseatChildPort(Hotseat hotSeat, boolean isPort, View view) {
        if (view instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) view;
            // Portrait calls setDropedName(false) and landscape calls setDropedName(true); folder
            // icons get the matching text visibility just below.
            bubbleTextView.setDropedName(!isPort);
            resetDrawableForFolderDevice(isPort, bubbleTextView);
        }
        if (view instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) view;
            folderIcon.setTextVisible(isPort);
            // On foldable devices the folder's text margin is recalculated by the cell number
            // calculator for the hotseat's context after its text visibility changes.
            if (FoldDeviceManager.isFoldable()) {
                CellNumCalculator.getInstance(hotSeat.getContext()).setFolderTextMargin(folderIcon);
            }
        }
    }

    private static void resetDrawableForFolderDevice(boolean isPort, TextView textView) {
        // Applies only in portrait on foldable devices: it syncs the gap between icon and title
        // with the current layout model's icon-to-title padding.
        if (isPort && FoldDeviceManager.isFoldable()) {
            int hotseatIconPadding = (int) LauncherLayoutManager
                    .getInstance().getCurrentLayoutModel().getIcon().getIconToTitlePadding();
            // The setter is skipped when the padding already matches, because setting it requests
            // a new layout even when the value is unchanged.
            if (textView.getCompoundDrawablePadding() != hotseatIconPadding) {
                textView.setCompoundDrawablePadding(hotseatIconPadding);
            }
        }
    }

    /**
     * judge whether ShortCutIcon is RestrictApp by intentComponent
     *
     * @param restrictAppList studentMode restrict list
     * @param workspace current launcher workspace
     */
    @SuppressLint({ "PreferForInArrayList", "PreferForInList" })
    public static void drawRestrictAppIcon(List<ShortcutInfo> restrictAppList, Workspace workspace) {
        // A null or empty list or a null workspace logs a warning and returns with nothing marked.
        if (restrictAppList == null || restrictAppList.isEmpty() || workspace == null) {
            Logger.warn(TAG, "drawRestrictAppIcon parameter error.");
            return;
        }
        List<ShortcutAndWidgetContainer> childrenLayouts = workspace.getWorkspaceAndHotseatCellLayoutChildren();
        Logger.info(TAG, String.format(Locale.ENGLISH, "drawRestrictAppIcon list.size=%d childrenLayouts.size=%d",
                restrictAppList.size(), childrenLayouts.size()));
        // Each restricted shortcut that has a component is checked against every container, so the
        // work grows with list size times the total number of children.
        for (ShortcutInfo shortcutInfo : restrictAppList) {
            if (shortcutInfo == null) {
                continue;
            }
            Intent restrictIntent = shortcutInfo.mIntent;
            if (restrictIntent == null || restrictIntent.getComponent() == null) {
                continue;
            }
            for (ShortcutAndWidgetContainer container : childrenLayouts) {
                drawRestrictAppIconInOnePage(container, shortcutInfo);
            }
        }
    }

    private static void drawRestrictAppIconInOnePage(ShortcutAndWidgetContainer container, ShortcutInfo shortcutInfo) {
        // Derives the component again from the shortcut; a null shortcut, intent or component
        // anywhere in the chain gives null and the method returns.
        ComponentName restrictName = Optional.ofNullable(shortcutInfo)
                .map(shortcut -> shortcut.mIntent)
                .map(Intent::getComponent)
                .orElse(null);

        if (container == null || restrictName == null) {
            return;
        }

        int count = container.getChildCount();
        for (int index = 0; index < count; index++) {
            View iconView = container.getChildAt(index);
            // getChildAt can yield null for an index; such slots are logged and skipped rather
            // than ending the scan.
            if (iconView == null) {
                Logger.warn(TAG, "view is not exist in screen");
                continue;
            }
            Object tag = iconView.getTag();
            // Dispatches on the tag: shortcut tags are checked directly, and folder tags go to the
            // card folder or normal folder path depending on the view type.
            if (tag instanceof ShortcutInfo) {
                isNeedUpdateStudentModeIcon(restrictName, iconView, (ShortcutInfo) tag);
            } else {
                if (tag instanceof FolderInfo) {
                    if (iconView instanceof CardFolder) {
                        updateStudentModeCardFolder(restrictName, iconView, (FolderInfo) tag);
                    } else {
                        updateStudentModeFolderIcon(restrictName, iconView, (FolderInfo) tag);
                    }
                }
                // Every tag that is not a shortcut, folder tags included, is also passed to the
                // suggestion check, which acts only on ability form infos and form stack infos.
                addRestrictedIconFilterForSuggestionApps(shortcutInfo, restrictName, tag);
            }
        }
    }

    private static void addRestrictedIconFilterForSuggestionApps(ShortcutInfo restrictShortcutInfo,
        ComponentName restrictName, Object tagInfo) {
        // Both arguments are re-checked here because this method can be reached from any tag type.
        if (restrictShortcutInfo == null || restrictName == null) {
            Logger.warn(TAG, "addRestrictedIconFilterForSuggestionApps shortcutInfo or restrictApp is null");
            return;
        }
        if (tagInfo instanceof LauncherAbilityFormInfo) {
            addAppWithSuggestion(restrictShortcutInfo, restrictName, tagInfo);
        } else if (tagInfo instanceof FormStackInfo) {
            // A form stack holds several items; only its LauncherAbilityFormInfo entries are
            // checked, and an empty or null content list returns at once.
            List<ItemInfo> itemInfos = ((FormStackInfo) tagInfo).getContentList();
            if (CollectionUtil.isListEmpty(itemInfos)) {
                return;
            }
            for (ItemInfo itemInfo : itemInfos) {
                if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
                    continue;
                }
                addAppWithSuggestion(restrictShortcutInfo, restrictName, itemInfo);
            }
        }
    }

    private static void addAppWithSuggestion(ShortcutInfo restrictShortcutInfo,
        ComponentName restrictName, Object itemInfo) {
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
            // Only infos of type 1 that carry a composed info are searched; every other ability
            // form info is left alone.
            if (launcherAbilityFormInfo.getInfoType() == 1
                    && launcherAbilityFormInfo.getComposedInfo() != null) {
                List<RecommendAppInfo> appInfoList = launcherAbilityFormInfo.getComposedInfo().getChildApps();
                // Each recommended child app is compared by component. Only matches get the
                // restricted flag and the icon filter, and entries without an intent are logged
                // and skipped.
                for (RecommendAppInfo info : appInfoList) {
                    if (info == null || info.mIntent == null) {
                        Logger.warn(TAG, "addRestrictedIconFilterForSuggestionApps info is null or info.intent is null");
                        continue;
                    }
                    if (!restrictName.equals(info.mIntent.getComponent())) {
                        continue;
                    }
                    // Copies the flag from the restricted shortcut rather than forcing true, so
                    // the child mirrors whatever state that shortcut holds.
                    info.setIsRestrictedApp(restrictShortcutInfo.isRestrictedApp());
                    // The child's own icon view is marked, which only happens when that view is a
                    // BubbleTextView.
                    isNeedUpdateStudentModeIcon(restrictName, info.getIconView(), info);
                }
            }
        }
    }

    private static void updateStudentModeCardFolder(ComponentName restrictName, View iconView, FolderInfo info) {
        if (restrictName == null || !(iconView instanceof CardFolder) || info == null) {
            return;
        }

        CardFolder cardFolder = (CardFolder) iconView;
        // Cached card folder icon images are dropped before the walk, so the next draw rebuilds
        // them with any new filter applied.
        cardFolder.clearAllCardFolderIconCache();
        PagedView pageGroupView = cardFolder.getCardFolderWorkspace();
        if (pageGroupView == null) {
            return;
        }

        View lastChild;
        // Walks every page of the card folder's paged workspace; pages that are not
        // CardFolderCellLayout are skipped.
        for (int pageIndex = 0; pageIndex < pageGroupView.getPageCount(); ++pageIndex) {
            lastChild = pageGroupView.getPageAt(pageIndex);
            if (!(lastChild instanceof CardFolderCellLayout)) {
                continue;
            }

            CardFolderCellLayout page = (CardFolderCellLayout) lastChild;
            int childCount = page.getInnerChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = page.getInnerChildAt(i);
                // Nested card folder icons go through updateStudentModeFolderIcon with the outer
                // folder's info; plain shortcut icons are checked directly; anything else is only
                // logged.
                if (view instanceof CardFolderIcon) {
                    lastChild = view;
                    updateStudentModeFolderIcon(restrictName, lastChild, info);
                } else if (view instanceof BubbleTextView && view.getTag() instanceof ShortcutInfo) {
                    lastChild = view;
                    isNeedUpdateStudentModeIcon(restrictName, lastChild, (ShortcutInfo) lastChild.getTag());
                } else {
                    lastChild = view;
                    Logger.warn(TAG, "updateStudentModeCardFolder unknown childView=" + lastChild);
                }
            }
        }
    }

    private static boolean isNeedUpdateStudentModeIcon(ComponentName restrictName, View view, ShortcutInfo itemInfo) {
        // Returns false without side effects unless the view is a BubbleTextView and a component
        // was given; true means the filter was set and the view invalidated.
        if (!(view instanceof BubbleTextView) || restrictName == null) {
            Logger.info(TAG, "view is not BubbleTextView or restrictApp is null");
            return false;
        }

        if (itemInfo == null || itemInfo.mIntent == null) {
            Logger.info(TAG, "info is null or info.intent is null");
            return false;
        }

        // A combination shortcut matches when either its primary or its secondary component equals
        // the restricted one. That test needs both sub-shortcuts and both of their intents to be
        // non-null; otherwise the check falls through to the combination's own intent below.
        if (itemInfo instanceof CombinationShortcutInfo) {
            CombinationShortcutInfo combinationShortcutInfo = (CombinationShortcutInfo) itemInfo;
            ShortcutInfo primShortcutInfo = combinationShortcutInfo.getPrimShortcut();
            ShortcutInfo secondShortcutInfo = combinationShortcutInfo.getSecShortcut();
            if (primShortcutInfo != null && secondShortcutInfo != null) {
                if (primShortcutInfo.mIntent != null && secondShortcutInfo.mIntent != null
                        && (restrictName.equals(primShortcutInfo.mIntent.getComponent())
                        || restrictName.equals(secondShortcutInfo.mIntent.getComponent()))) {
                    ((BubbleTextView) view).setStudentModeIconFilter(true);
                    view.invalidate();
                    return true;
                }
            }
        }

        // In this file the filter is only ever set to true and never cleared, so lifting a
        // restriction has to reset it somewhere else.
        if (restrictName.equals(itemInfo.mIntent.getComponent())) {
            ((BubbleTextView) view).setStudentModeIconFilter(true);
            view.invalidate();
            return true;
        }
        return false;
    }

    private static void updateStudentModeFolderIcon(ComponentName restrictName, View view, FolderInfo info) {
        if (restrictName == null || view == null || info == null) {
            return;
        }

        // The folder icon is taken from the info rather than from the passed view, and the passed
        // view is only the one invalidated at the end.
        FolderIcon folderIcon = info.getFolderIcon();
        if (folderIcon != null && folderIcon.getFolder() != null) {
            FolderWorkspace folderWorkspace = folderIcon.getFolder().getFolderWorkspace();
            if (folderWorkspace == null) {
                return;
            }
            boolean invalidate = false;
            // Checks every view the folder workspace reports and collects whether any of them
            // matched.
            for (BubbleTextView bubbleTextView : folderWorkspace.getAllFolderViews()) {
                // The call's result is stored before the OR, so short-circuit evaluation never
                // skips the check for later children once one has matched.
                boolean isNeedUpdateIcon = isNeedUpdateStudentModeIcon(restrictName,
                    bubbleTextView, bubbleTextView.getInfo());
                invalidate = invalidate || isNeedUpdateIcon;
            }
            // The container view is redrawn once, and only if at least one child matched.
            if (invalidate) {
                // Card folder icons cache a mask drawable that shows their children, so the cache
                // is cleared first; otherwise the redraw would reuse the image without the new
                // filter.
                if (view instanceof CardFolderIcon) {
                    ((CardFolderIcon) view).clearMaskDrawableCache();
                }
                view.invalidate();
            }
        }
    }

    /**
     * judge color is light or dark
     *
     * @param color target color
     * @return true for light
     */
    public static boolean judgeColorIsLight(int color) {
        // A suggested foreground style of 0 is treated as a light color; any other value counts as
        // dark.
        return ImmersionStyle.getSuggestionForgroundColorStyle(color) == 0;
    }

    /**
     * adjust LightStyle, include status bar and navi bar.
     *
     * @param window target window
     */
    public static void adjustLightStyle(Window window) {
        if (window == null) {
            Logger.warn(TAG, "window is null");
            return;
        }

        View decorView = window.getDecorView();
        // A light navigation bar color turns on the light-bar flag, and a dark one turns it off.
        // OR and AND-NOT change only that bit and keep the other system UI flags.
        if (judgeColorIsLight(window.getNavigationBarColor())) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // The same toggle for the status bar, based on the status bar color.
        if (judgeColorIsLight(window.getStatusBarColor())) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setRecentViewInvisible(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        LauncherStateManager stateManager = launcher.getStateManager();
        if (stateManager == null) {
            return;
        }

        // Acts only in the NORMAL state and only when the recents view is visible; every other
        // state leaves it untouched.
        boolean isInNormalState = stateManager.getState() == LauncherState.NORMAL;
        if (isInNormalState) {
            RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
            if (recentsView != null && recentsView.getVisibility() == View.VISIBLE) {
                Logger.info(TAG, "launcher is in normal status and recent view is visible.");
                // INVISIBLE rather than GONE, so the recents view keeps its layout space and only
                // stops drawing.
                recentsView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void setTextViewTypeface(Context context, TextView textView) {
        if (context == null || textView == null) {
            return;
        }
        Typeface typeface = Typeface.create(TYPEFACE_COMMON_NAME, Typeface.NORMAL);
        // The typeface is applied only when creation returns non-null; otherwise the text view
        // keeps its current typeface.
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static void setWindowTranslucent(Window window, boolean translucent, int bitAttr) {
        if (window == null) {
            return;
        }
        // bitAttr is a bit mask: true ORs it into the window flags and false clears those bits.
        // The attributes must be set back on the window to take effect.
        WindowManager.LayoutParams lp = window.getAttributes();
        if (translucent) {
            lp.flags |= bitAttr;
        } else {
            lp.flags &= ~bitAttr;
        }
        window.setAttributes(lp);
    }

    public static boolean isPointInHotArea(View view, float x, float y, int extraHotAreaPixel, MotionEvent event) {
        // Wraps the coordinates in an array and passes a null container, so the view's position is
        // used relative to its direct parent only.
        return isPointInHotArea(view, new float[]{ x, y }, extraHotAreaPixel, null, event);
    }

    public static boolean isPointInHotArea(View view, float[] xy, int extraHotAreaPixel,
            ShortcutAndWidgetContainer container, MotionEvent event) {
        if (view == null) {
            return false;
        }
        // The device resource decides whether the hit area shrinks to the drawn icon; icons inside
        // a deep shortcut popup always use the full view area.
        boolean shrinkHotArea = DeviceResourceManager.getDeviceResource(LauncherApplication.getActiveInstance())
                .getShrinkHotArea();
        if (view.getParent() instanceof DeepShortcutView) {
            shrinkHotArea = false;
        }
        Rect rect = new Rect();
        // The global visible rect is read here only for its width and height; fixViewArea then
        // replaces left and top with the view's layout position.
        view.getGlobalVisibleRect(rect);
        int width = rect.width();
        int height = rect.height();

        // After this call left and top are in the parent's (or the container's parent's)
        // coordinates, so xy must be in that same space. right and bottom still hold the global
        // values until a branch below sets them.
        fixViewArea(view, container, rect);

        boolean isPointInHotArea;
        // With the productivity dock on, a mouse pointer (checked on the first pointer) is tested
        // by that module's own rule.
        if (Settings.isProductivityDockEnable() && event != null && event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
            isPointInHotArea = ProductivityUtilities.isPointInHotArea(view, xy[0], xy[1], rect);
        } else if (view instanceof CardFolder) {
            // A card folder counts as hit anywhere in its rect except the strip that holds its
            // name.
            isPointInHotArea = rect.contains((int) xy[0], (int) xy[1]);
            if (isTouchCardFolderName((CardFolder) view, rect, xy)) {
                isPointInHotArea = false;
            }
        } else {
            if (shrinkHotArea) {
                // Worked example: width 200, iconSize 120, visibleIconSize 100 gives paddingLeft
                // (120-100)/2 = 10. Then left moves by (200-120)/2 + 10 = 50, top moves by the
                // view's top padding plus 10, and the area is a 100 by 100 square.
                int iconSize = (int) CellNumCalculator.getInstance(view.getContext()).getIconSize(true);
                int visibleIconSize = (int) CellNumCalculator.getInstance(view.getContext()).getVisibleIconSize();
                int paddingLeft = (int) ((iconSize - visibleIconSize) / 2f);
                rect.left += (width - iconSize) / 2 + paddingLeft;
                rect.top += view.getPaddingTop() + paddingLeft;
                rect.right = rect.left + visibleIconSize;
                rect.bottom = rect.top + visibleIconSize;
                // A negative inset grows the square by extraHotAreaPixel on every side.
                rect.inset(-extraHotAreaPixel, -extraHotAreaPixel);
                int addedHotArea = DeviceResourceManager.getDeviceResource(view.getContext()).getAddedHotArea(view);
                // The device's added hot area widens the left and right sides and extends only the
                // bottom; the top is not moved.
                if (addedHotArea != 0) {
                    rect.left -= addedHotArea;
                    rect.right += addedHotArea;
                    rect.bottom = rect.bottom + addedHotArea;
                }
            } else {
                // Without shrinking, the area is the full visible width and height measured from
                // the layout origin.
                rect.right = rect.left + width;
                rect.bottom = rect.top + height;
            }
            // The coordinates are truncated to int before the test, and Rect.contains includes
            // left and top but excludes right and bottom.
            isPointInHotArea = rect.contains((int) xy[0], (int) xy[1]);

        }
        return isPointInHotArea;
    }

    private static void fixViewArea(View view, ShortcutAndWidgetContainer container, Rect rect) {
        // Uses the layout position inside the parent, which leaves out translation and scale.
        rect.left = view.getLeft();
        rect.top = view.getTop();

        // With a container, its own offset in its parent is added, so the result is in the
        // container's parent's coordinate space.
        if (container != null) {
            rect.left = view.getLeft() + container.getLeft();
            rect.top = view.getTop() + container.getTop();
        }
    }

    public static boolean isPointInView(View view, float x, float y) {
        // Zero slop means the test uses exactly the view's global visible rect.
        return isPointInView(view, x, y, 0);
    }

    public static boolean isPointInView(View destView, float x, float y, int similarityPixel) {
        return isPointInView(destView, x, y, similarityPixel, similarityPixel);
    }

    public static boolean isPointInView(View destView, float x, float y,
            int similaryPixelX, int similaryPixelY) {
        boolean isPointInView = false;
        if (destView == null) {
            return isPointInView;
        }
        Rect visibleRect = new Rect();
        destView.getGlobalVisibleRect(visibleRect);
        // Negative insets expand the rect by the slop on each axis: a rect from 100 to 200 with
        // slop 10 becomes 90 to 210. Coordinates are truncated to int before contains.
        visibleRect.inset(-similaryPixelX, -similaryPixelY);
        isPointInView = visibleRect.contains((int) x, (int) y);
        return isPointInView;
    }

    /**
     * get child view coordinates with dragLayer
     * @param dragLayer target dragLayer
     * @param targetView target view
     * @return child view coordinates
     */
    public static Location2D getChildLocation(DragLayer dragLayer, View targetView) {
        Location2D location = new Location2D();
        // Returns the default Location2D for null input and also when the target is the drag layer
        // itself.
        if (dragLayer == null || targetView == null) {
            return location;
        }

        if (dragLayer.equals(targetView)) {
            return location;
        }

        int[] coordinates = new int[2];
        // The drag layer fills the array with the target's offset in the drag layer's own
        // coordinates.
        dragLayer.getLocationInDragLayer(targetView, coordinates);
        return new Location2D(coordinates[0], coordinates[1]);
    }

    /**
     * get the x and y of self location on absolutely screen
     */
    public static void getSelfLocationInScreen(View view, boolean fineGrained, int[] position) {
        // Invalid input leaves position unchanged, so callers should fill it beforehand if they
        // rely on a default.
        if (view == null || position == null || position.length < 2) {
            return;
        }
        // The coarse path uses the platform's on-screen location, which already includes every
        // transform.
        if (!fineGrained) {
            view.getLocationOnScreen(position);
            return;
        }
        // A view with no View parent (detached or at the root) reports only its own left and top.
        if (!(view.getParent() instanceof View)) {
            position[0] = view.getLeft();
            position[1] = view.getTop();
            return;
        }

        ViewParent viewParent = view.getParent();
        int widgetOriLeft = view.getLeft();
        int widgetOriTop = view.getTop();
        int widgetNewLeft = widgetOriLeft;
        int widgetNewTop = widgetOriTop;
        // The fine path adds each ancestor's layout position plus translation while walking up,
        // and handles workspace pages through getCellLayoutPoint.
        while (viewParent instanceof View) {
            View viewUp = (View) viewParent;
            // When the next ancestor is a RecyclerView or HwViewPager, the current ancestor's
            // on-screen location is added to the sum so far and the walk stops.
            if (viewParent.getParent() instanceof RecyclerView
                    || viewParent.getParent() instanceof HwViewPager) {
                int[] location = new int[2];
                viewUp.getLocationOnScreen(location);
                widgetOriLeft += location[0];
                widgetOriTop += location[1];
                widgetNewLeft = widgetOriLeft;
                widgetNewTop = widgetOriTop;
                break;
            }
            viewParent = viewParent.getParent();
            // Workspace pages are mapped by getCellLayoutPoint, which handles edit-mode scale and
            // the page's position in a multi-panel workspace instead of simply adding left.
            if (viewUp instanceof WorkspaceCellLayout) {
                PointF posNextWorkspace = getCellLayoutPoint(viewUp, widgetOriLeft, widgetOriTop);
                widgetOriLeft = Math.round(posNextWorkspace.x);
                widgetOriTop = Math.round(posNextWorkspace.y);
                widgetNewLeft = widgetOriLeft;
                widgetNewTop = widgetOriTop;
            } else {
                // Translation is added with left, and the float sum is truncated to int at each
                // level.
                widgetNewLeft = (int) (widgetOriLeft + (viewUp.getLeft() + viewUp.getTranslationX()));
                widgetNewTop = (int) (widgetOriTop + (viewUp.getTop() + viewUp.getTranslationY()));
            }
            // The result at each level becomes the starting offset for the next ancestor.
            widgetOriLeft = widgetNewLeft;
            widgetOriTop = widgetNewTop;
        }
        position[0] = widgetNewLeft;
        position[1] = widgetNewTop;
    }

    private static PointF getCellLayoutPoint(View viewUp, int widgetOriLeft, int widgetOriTop) {
        // The default mapping is the child offset plus this page's left and translation, used when
        // the page's parent is not a Workspace.
        PointF posNextWorkspace = new PointF(widgetOriLeft + viewUp.getLeft() + viewUp.getTranslationX(),
                widgetOriTop + viewUp.getTop() + viewUp.getTranslationY());
        if (viewUp.getParent() instanceof Workspace) {
            float scale = 1.0f;
            boolean isInEditMode = Launcher.getLauncher() != null
                    && Launcher.getLauncher().isInEditMode();
            // In edit mode pages are drawn scaled, so offsets inside the page are multiplied by
            // the page's scaleX; otherwise the scale stays 1.
            if (isInEditMode) {
                scale = viewUp.getScaleX();
            }
            Workspace workspace = (Workspace) viewUp.getParent();
            int index = workspace.indexOfChild(viewUp);
            // Centers the visible panels: a workspace 1080 wide with one 1000-wide page at scale
            // 0.8 gives (1080 - 800) / 2 = 140.
            float spaceOffset = (workspace.getWidth() - viewUp.getWidth() * workspace.getPanelCount() * scale)
                    / 2.0f;
            // The leftmost page of a visible panel group starts at the centering offset; any other
            // page in the group is shifted right by one scaled page width. Y uses the page's getY,
            // which is top plus translation.
            if (index == workspace.getLeftmostVisiblePageForIndex(index)) {
                posNextWorkspace.set(widgetOriLeft * scale + spaceOffset + viewUp.getTranslationX(),
                        widgetOriTop * scale + viewUp.getY());
            } else {
                posNextWorkspace.set(
                        widgetOriLeft * scale + spaceOffset + viewUp.getWidth() * scale + viewUp.getTranslationX(),
                        widgetOriTop * scale + viewUp.getY());
            }
        }
        return posNextWorkspace;
    }

    public static Location2D getPivot(BaseDragLayer baseDragLayer) {
        Location2D pivot;
        if (baseDragLayer == null) {
            pivot = new Location2D();
        } else {
            // The pivot is the center of the measured size, with integer halves: a 1081 by 1921
            // layer gives (540, 960). A null layer gives the default Location2D.
            pivot = new Location2D(baseDragLayer.getMeasuredWidth() / 2,
                    baseDragLayer.getMeasuredHeight() / 2);
        }
        return pivot;
    }

    /**
     * set activity visible in fingerBoost
     *
     * @param isVisible flag
     * @param callMethod call method
     */
    public static void setActivityVisibleInFingerBoost(boolean isVisible, String callMethod) {
        // The caller's name is logged with the requested state so the source of each visibility
        // change can be traced.
        Logger.info(TAG, String.format(Locale.ENGLISH, "setActivityVisibleInFingerBoost isVisible:%b, callMethod:%s", isVisible, callMethod));
        try {
            PerfTestUtils.beginTraceForBeta("setActivityVisibleInFingerBoost");
            // If the platform lacks this method, NoSuchMethodError is caught below. In that case
            // the flag is not updated, because its write comes after this call.
            WindowManagerEx.setActivityVisibleInFingerBoost(isVisible);
            PerfTestUtils.endTraceForBeta();
            sIsHideLauncherWindow.set(!isVisible);
            // A hide also posts work to the main thread, because it reads and changes launcher
            // views.
            if (!isVisible) {
                Executors.MAIN_EXECUTOR.execute(() -> {
                    Launcher launcher = Launcher.getLauncher();
                    if (launcher == null || launcher.getDragLayer() == null) {
                        Logger.warn(TAG, "setActivityVisibleInFingerBoost launcher or dragLayer is null");
                        return;
                    }
                    // Only a launcher that was last resumed but has not been resumed yet gets its
                    // drag layer alpha set to 0 now. A callback restores alpha 1 150 ms after the
                    // next resume, and every other case is only logged.
                    if (launcher.isLastResumedLauncher() && !launcher.hasBeenResumed()) {
                        DragLayer dragLayer = launcher.getDragLayer();
                        LauncherVisibleUtils.setViewAlpha(dragLayer, "setActivityVisible", 0f);
                        launcher.addOnResumeCallback(() -> {
                            Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> {
                                // If recents is not in the normal state when the delay ends, this
                                // callback leaves the alpha at 0.
                                if (RecentsAnimUtils.isNormalState()) {
                                    LauncherVisibleUtils.setViewAlpha(dragLayer, "setActivityVisibleReset", 1f);
                                }
                            }, 150L);
                        });
                    } else {
                        Logger.warn(TAG, "setActivityVisibleInFingerBoost launcher hasBeenResumed");
                    }
                });
            }
        } catch (NoSuchMethodError e) {
            Logger.warn(TAG, "setActivityVisibleInFingerBoost method undefined.");
        }
    }

    /**
     * set launcher visible in fingerBoost
     *
     * @param isVisible flag
     */
    public static void setLauncherVisibleInFingerBoost(boolean isVisible) {
        // Runs only when normal or soft-light unlock animation is supported. The call goes to the
        // UI helper executor with an empty caller name, so needChangeLauncherVisibility is never
        // consulted on this path.
        if (!NormalUnlockAnimationManager.isSupport() && !SoftLightUnlockAnimationManager.isUnlockUseSoftLightAnim()) {
            Logger.info(TAG, " do not support unlockAnimation");
            return;
        }
        ExecutorsEx.UI_HELPER_EXECUTOR.execute(new TaskWrapper(()
            -> setActivityVisibleInFingerBoost(isVisible, ""), "PcHomeLauncher.onStart"));
    }

    /**
     * set launcher visible in fingerBoost
     *
     * @param isVisible flag
     * @param callMethod call method
     */
    public static void setLauncherVisibleInFingerBoost(boolean isVisible, String callMethod) {
        // The same support gate, but needChangeLauncherVisibility runs inside the task, so the
        // keyguard state is read when the task executes rather than when this method is called.
        if (!NormalUnlockAnimationManager.isSupport() && !SoftLightUnlockAnimationManager.isUnlockUseSoftLightAnim()) {
            Logger.info(TAG, " do not support unlockAnimation");
            return;
        }
        ExecutorsEx.UI_HELPER_EXECUTOR.execute(new TaskWrapper(() -> {
            if (!needChangeLauncherVisibility(isVisible, callMethod)) {
                return;
            }
            setActivityVisibleInFingerBoost(isVisible, callMethod);
        }, "ViewUtils.setLauncherVisibleInFingerBoost"));
    }

    /**
     * make the launcher window visible again if it was hidden and the launcher is unlocked.
     */
    public static void setVisibleFromHomeUp() {
        // Does nothing unless the last successful finger-boost call hid the window.
        if (!sIsHideLauncherWindow.get()) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        boolean isUnlock = launcher != null && launcher.isUnlock();
        Logger.info(TAG, " setVisibleFromHomeUp isUnlock = " + isUnlock);
        if (isUnlock) {
            // The flag is cleared only later, when the posted task runs, so repeated calls before
            // that can post more than one show request.
            ViewUtils.setLauncherVisibleInFingerBoost(true);
        }
    }

    /**
     * run a callback after the next draw of the view.
     *
     * @param view root view
     * @param runnable callback run after draw
     * @param canceller input a canceller
     * @return if it is succeed to attach to root
     */
    public static boolean postDraw(View view, Runnable runnable, BooleanSupplier canceller) {
        // Returns false for a null view; otherwise returns whatever attach reports about hooking
        // into the view's window callbacks.
        if (view == null) {
            return false;
        }
        return new WindowCallbacksCompat(view) {
            private int mDeferFrameCount = 0;

            @Override
            public void onPostDraw(Canvas canvas) {
                Logger.info(TAG, "onPostDraw");
                // canceller is called on every post-draw, so it must not be null; when it returns
                // true the callback detaches and the runnable is never run.
                if (canceller.getAsBoolean()) {
                    detach();
                    return;
                }
                if (mDeferFrameCount > 0) {
                    mDeferFrameCount--;
                    detach();
                    attach();
                    view.invalidate();
                    return;
                }
                // The runnable runs on the first post-draw that is not cancelled, and it may be
                // null.
                if (runnable != null) {
                    runnable.run();
                }
                // Detaching makes the runnable run once. The invalidate then asks for one more
                // frame after the callback has been removed.
                detach();
                view.invalidate();
            }
        }.attach();
    }

    /**
     * check and see if is in folders
     *
     * @return true if is in folders else false
     */
    public static boolean isFolderOpen() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }

        // An open workspace folder counts as open, and so does a non-null result from
        // getVisibleHiFolder.
        if (workspace.getOpenFolder() != null) {
            return true;
        }

        return workspace.getVisibleHiFolder() != null;
    }

    private static boolean needChangeLauncherVisibility(boolean isVisible, String callMethod) {
        // Rejects only a hide request from the "lockVisible" caller once the keyguard is no longer
        // locked; every other combination is allowed.
        if ("lockVisible".equals(callMethod) && !isVisible && !isKeyguardLocked()) {
            Logger.info(TAG, "keyguard has gone, no need set launcher invisible");
            return false;
        }
        return true;
    }

    private static boolean isKeyguardLocked() {
        Context context = LauncherApplication.getActiveInstance();
        // With no active context this reports unlocked, which makes needChangeLauncherVisibility
        // drop a "lockVisible" hide.
        if (context == null) {
            return false;
        }
        return context.getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    private static boolean isTouchCardFolderName(CardFolder cardFolder, Rect rect, float[] xy) {
        boolean isTouchName = false;
        float cellLayoutScale = 1.0f;
        if (cardFolder == null || rect == null || xy == null) {
            return false;
        }
        if (Launcher.getLauncher() != null && Launcher.getLauncher().isInEditMode()) {
            cellLayoutScale = CARD_FOLDER_NAME_SCALE_RATIO_FOR_EDIT;
        }
        // A card folder without a name view reports no name touch, so its whole rect counts as a
        // hit.
        if (cardFolder.mFolderName != null) {
            // The name strip is the bottom band of the rect, as tall as the name view. Example:
            // rect (0,0,400,500), name height 50, edit mode: strip (0, 360, 320, 400), since
            // (500-50)*0.8 = 360.
            RectF rectName = new RectF(rect.left * cellLayoutScale,
                    (rect.bottom - (cardFolder.mFolderName.getBottom() - cardFolder.mFolderName.getTop()))
                            * cellLayoutScale,
                    rect.right * cellLayoutScale,
                    rect.bottom * cellLayoutScale);
            isTouchName = rectName.contains(xy[0], xy[1]);
        }
        return isTouchName;
    }

    /**
     * check icon whether in hotseat
     *
     * @param workspaceIcon icon
     * @return true if it is in hotseat else false
     */
    public static boolean isIconInHotseat(View workspaceIcon) {
        if (workspaceIcon == null) {
            return false;
        }

        // The icon counts as in the hotseat only when its container value is exactly -101.
        long container = getIconContainer(workspaceIcon);
        return container == -101L;
    }

    /**
     * check icon whether in folder
     *
     * @param workspaceIcon icon view
     * @return true if icon is in folder else false
     */
    public static boolean isIconInFolder(View workspaceIcon) {
        if (workspaceIcon == null) {
            return false;
        }

        long container = getIconContainer(workspaceIcon);
        // Any container other than -100, -101 or -103 counts as a folder. -103 is also the value
        // getIconContainer returns for views that are not icons, so those views report false.
        if (container != -100L
                && container != -101L
                && container != -103L) {
            return true;
        }
        return false;
    }

    private static long getIconContainer(View icon) {
        if (icon instanceof BubbleTextView) {
            // Assumes the icon's info is non-null; the container value comes from the info and not
            // from the view hierarchy.
            return ((BubbleTextView) icon).getInfo().getContainer();
        } else if (icon instanceof FolderIcon) {
            return ((FolderIcon) icon).getInfo().getContainer();
        }
        return -103L;
    }

    public static Optional<Drawable> getBlurWallpaper() {
        // Returns empty when there is no launcher, no cached blur wallpaper, no screen size, or no
        // usable scaled bitmap.
        if (Launcher.getLauncher() == null) {
            return Optional.empty();
        }

        BitmapDrawable blurDrawable
            = Utilities.getBlurWallpaperCache(Launcher.getLauncher());
        Point screenPos = CellNumCalculator.getScreenSize(Launcher.getLauncher(), false, true);
        if (blurDrawable != null && screenPos != null) {
            // The cached blur bitmap is scaled to the screen size and wrapped in a new drawable on
            // each call.
            Bitmap bitmapWallpaper = Utilities.createScaledIconBitmap(blurDrawable.getBitmap(),
                    screenPos.x, screenPos.y);
            if (bitmapWallpaper != null && !bitmapWallpaper.isRecycled()) {
                return Optional.of(new FastBitmapDrawable(bitmapWallpaper));
            } else {
                return Optional.empty();
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * convert the view's content Bitmap
     */
    public static Bitmap convertViewToBitmap(View view) {
        if (view == null) {
            return null;
        }
        // Uses the view's drawing cache, which renders the view at its current size.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        // A bitmap is created from the cache before the cache is disabled, because disabling it
        // destroys the cache bitmap; a null cache gives a null result.
        Bitmap bitmap = drawingCache == null ? null : Bitmap.createBitmap(drawingCache);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Detect whether the point of the touch event falls into this view
     *
     * @param targetView view
     * @param event motion event
     * @return touched true else false
     */
    public static boolean isTouchInView(View targetView, MotionEvent event) {
        // Invisible, gone or null views are never hit.
        if (targetView == null || event == null || targetView.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Raw screen coordinates are compared with the view's on-screen location, so parent
        // translations are taken into account.
        int viewPositionX = (int) event.getRawX();
        int viewPositionY = (int) event.getRawY();
        int[] points = new int[2];
        targetView.getLocationOnScreen(points);
        // Both edges count as inside: a view at x 50 that is 100 wide accepts x from 50 to 150,
        // one pixel more than Rect.contains.
        if ((viewPositionX < points[0]) || (viewPositionX > (points[0] + targetView.getWidth()))) {
            return false;
        }
        if ((viewPositionY < points[1]) || (viewPositionY > (points[1] + targetView.getHeight()))) {
            return false;
        }
        return true;
    }

    /**
     * Detect whether the point of the point falls into this view
     *
     * @param targetView target view
     * @param point input point
     * @return true else false
     */
    public static boolean isPointInsideView(View targetView, Point point) {
        // The point must be in screen coordinates; invisible views never contain it.
        if (targetView == null || point == null || targetView.getVisibility() != View.VISIBLE) {
            return false;
        }

        int[] points = new int[2];
        targetView.getLocationOnScreen(points);
        // Edges are inclusive on both ends, as in isTouchInView.
        if ((point.x < points[0]) || (point.x > (points[0] + targetView.getWidth()))) {
            return false;
        }
        if ((point.y < points[1]) || (point.y > (points[1] + targetView.getHeight()))) {
            return false;
        }
        return true;
    }

    /**
     * dip to px
     * @param context context
     * @param dpValue dip value
     * @return pixel value
     */
    public static int dip2px(Context context, float dpValue) {
        // Returns 0 for a null context. Adding 0.5 before the int cast rounds positive results to
        // the nearest pixel: density 2.75 and 10 dp give 27.5 + 0.5, so 28.
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px to dip
     * @param context context
     * @param pxValue pixel value
     * @return dip value
     */
    public static int px2dip(Context context, float pxValue) {
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // The inverse conversion with the same rounding: 28 px at density 2.75 is about 10.18,
        // which becomes 10.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * calculate the cellValue position of child in Workspace
     * @param cellXY target cellXY in Workspace
     * @param displayPosOut out position
     */
    public static void calPosForChildOfWorkspace(int[] cellXY, int[] displayPosOut, View view) {
        // Both arrays must have exactly two entries; otherwise displayPosOut is left unchanged.
        if (cellXY == null || displayPosOut == null || view == null
                || cellXY.length != 2
                || displayPosOut.length != 2) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        int panelCount = workspace.getPanelCount();
        int paddingLeft = 0;
        ViewParent parent = view.getParent();
        // Sums the left padding of every ancestor so the x position includes each container's
        // inset.
        while (parent instanceof View) {
            View cellLayout = (View) parent;
            paddingLeft += cellLayout.getPaddingLeft();
            // In a multi-panel workspace, a page that is not the leftmost of its group is shifted
            // by one panel's share of the layout width.
            if ((cellLayout instanceof WorkspaceCellLayout) && panelCount > 1) {
                int index = workspace.indexOfChild(cellLayout);
                if (index != workspace.getLeftmostVisiblePageForIndex(index)) {
                    paddingLeft += (int) CellNumCalculator
                            .getInstance(launcher).getLayoutWidthSepcSize() / panelCount;
                }
            }
            parent = parent.getParent();
        }
        float currentCellWidth = CellNumCalculator.getInstance(launcher).getCellWidth();
        int spanX = 1;
        // The item's horizontal span is read from its tag, or 1 when the tag is not an ItemInfo;
        // RTL mirroring needs it.
        if (view.getTag() instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo) view.getTag();
            spanX = itemInfo.getSpanX();
        }
        int cellX = cellXY[0];
        // RTL mirrors the column so the item's right edge lines up: with 4 columns, cellX 0 and
        // span 2, the mirrored column is 4 - 0 - 2 = 2.
        if (RtlUtil.isRtl(launcher.getResources())) {
            cellX = CellNumCalculator.getInstance(launcher).getCellNumX() - cellXY[0] - spanX;
        }
        // The cast applies to the cell width before the multiplication, so the fractional part of
        // the width is dropped once per column.
        displayPosOut[0] = (int) currentCellWidth * cellX + paddingLeft;
        // The same variable now holds the cell height for the y calculation.
        currentCellWidth = CellNumCalculator.getInstance(launcher).getCellHeight();
        // With dynamic layout, y is the row times cell height plus the layout's top padding;
        // otherwise the status bar height and the workspace top offset are added too.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            displayPosOut[1] = (int) (cellXY[1] * currentCellWidth
                    + CellNumCalculator.getInstance(launcher).getCellLayoutVerticalPaddingTop());
        } else {
            displayPosOut[1] = (int) (CellNumCalculator.getInstance(launcher).getStatusBarHeight()
                    + DimensResource.getWorkspaceTopPaddingOffset()
                    + cellXY[1] * currentCellWidth
                    + CellNumCalculator.getInstance(launcher).getCellLayoutVerticalPaddingTop());
        }
    }

    /**
     * calculate the left and top point of the view which in card folder
     * @param cardFolderCellX input card folder cellX
     * @param cardFolderCellY input card folder cellY
     * @param cardFolderAppIcon input card folder app icon
     * @return view's left and top point
     */
    public static int[] claViewLeftTopPosInCardFolder(int cardFolderCellX, int cardFolderCellY,
            View cardFolderAppIcon) {
        // Failure returns an empty array, unlike claPositionShortcutContainerOfCardFolder, which
        // returns zeros, so callers must check the length before indexing.
        if (!CardFolderUtils.checkViewOfCardFolderValid(cardFolderAppIcon)) {
            return new int[0];
        }

        CardFolderCalculator cardFolderCalculator =
            CardFolderUtils.getCardFolderCalculatorByTextView(cardFolderAppIcon);
        if (cardFolderCalculator == null) {
            return new int[0];
        }
        CardFolder cardFolder = CardFolderUtils.getCardFolderByTextView(cardFolderAppIcon).orElse(null);
        if (cardFolder == null) {
            return new int[0];
        }
        // Starts from the top-left of the card folder's shortcut grid and moves by whole card
        // folder cells: cell (2,1) with 100 by 120 cells adds (200, 120).
        int[] cardFolderAppPoint = claPositionShortcutContainerOfCardFolder(cardFolderAppIcon);
        int offsetX = cardFolderCellX * cardFolderCalculator.getCardFolderCellWidth();
        int offsetY = cardFolderCellY * cardFolderCalculator.getCardFolderCellHeight();
        cardFolderAppPoint[0] += offsetX;
        cardFolderAppPoint[1] += offsetY;
        return cardFolderAppPoint;
    }

    /**
     * calculate the pivot of the card folder icon.
     * @param cardIcon target card icon
     * @param info app info which need to placed into card folder
     * @param pivot output pivot info
     * @param dragCellXY drag view cell xy
     */
    public static void calculateCardFolderIconPivot(View cardIcon, ShortcutInfo info, int[] pivot, int[] dragCellXY) {
        if (!(cardIcon instanceof CardFolderIcon) || info == null) {
            return;
        }

        // Without a launcher activity the pivot array is left unchanged.
        BaseActivity activity = Launcher.getLauncher();
        if (activity == null) {
            return;
        }

        Optional<CardFolder> cardFolderOptional = CardFolderUtils.getCardFolderByTextView(cardIcon);
        if (cardFolderOptional.isPresent() && cardFolderOptional.get().getCardFolderCalculator() != null) {
            int cardItemCount = cardFolderOptional.get().getCardFolderItemCount();
            int col = activity.getDeviceProfile().getDeviceResource().getFolderCellMaxX();
            // Turns the shortcut's cell into a row-major index and subtracts the existing item
            // count: 4 columns, cell (1,2) and 8 items give 2*4 + 1 - 8 = 1.
            int index = ((info.getCellY() * col) + info.getCellX()) - cardItemCount;
            int[] location = claPositionShortcutContainerOfCardFolder(cardIcon);
            int[] calPivot = CardFolderUtils.calcShortcutPositionInCardFolderIcon(index,
                new float[]{location[0], location[1]}, dragCellXY, cardFolderOptional.get());
            try {
                // Copies exactly two values; if pivot or calPivot is shorter, the out-of-bounds
                // error is caught and logged, and pivot may be left partly written.
                System.arraycopy(calPivot, 0, pivot, 0, 2);
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.err(TAG, "calculateCardFolderIconPivot: array out of bounds");
            }
        }
    }

    private static int[] claPositionShortcutContainerOfCardFolder(View cardFolderAppIcon) {
        // Every failure returns a zero pair so callers can add offsets without a length check.
        if (!CardFolderUtils.checkViewOfCardFolderValid(cardFolderAppIcon)) {
            return new int[2];
        }
        // get calculator
        CardFolderCalculator cardFolderCalculator =
            CardFolderUtils.getCardFolderCalculatorByTextView(cardFolderAppIcon);
        if (cardFolderCalculator == null) {
            return new int[2];
        }
        // get card folder
        CardFolder cardFolder = CardFolderUtils.getCardFolderByTextView(cardFolderAppIcon).orElse(null);
        if (cardFolder == null) {
            return new int[2];
        }
        int[] cell = new int[]{cardFolder.getFolderInfo().getCellX(), cardFolder.getFolderInfo().getCellY()};
        int[] displayPos = new int[2];
        // Gets the card folder's top-left position in the workspace from its own cell.
        calPosForChildOfWorkspace(cell, displayPos, cardFolder);
        int cellWidth = (int) CellNumCalculator.getInstance(Launcher.getLauncher())
                .getCellWidth();
        // cal cardFolder center position at workspace
        int xForCenter = (cardFolderCalculator.getCardFolderSpanX() * cellWidth
                - cardFolderCalculator.getCardFolderWidth()) / 2;
        // Assumes the current edit content is non-null; its padding moves the point to where the
        // grid's first cell starts.
        View gridView = cardFolder.getCurrentEditContent();
        displayPos[0] = displayPos[0] + xForCenter
                + gridView.getPaddingLeft();
        displayPos[1] = displayPos[1]
                + cardFolder.getPaddingTop() + gridView.getPaddingTop();
        return displayPos;
    }

    /**
     * cal location of child view with form combination layout info
     *
     * @param childView child view
     * @param formCombInfo form combination info
     * @return location of child view
     */
    public static int[] calLocationOfChildInFormComb(View childView, FormCombinationInfo formCombInfo) {
        Launcher launcher = Launcher.getLauncher();
        int[] childPts = new int[2];
        // Every failure returns a zero pair.
        if (launcher == null || childView == null || formCombInfo == null) {
            return childPts;
        }
        Object childInfo = childView.getTag();
        // The child must sit in a CellViewContainer whose grandparent is a
        // FormCombinationGroupView, so the group is exactly three levels above the child.
        if (!(childInfo instanceof ItemInfo)
                || !(childView.getParent() instanceof CellViewContainer)
                || childView.getParent().getParent() == null
                || !(childView.getParent().getParent().getParent() instanceof FormCombinationGroupView)) {
            return childPts;
        }
        FormCombinationGroupView group = (FormCombinationGroupView) childView.getParent().getParent().getParent();
        // The combination's container position comes from the exit-animation manager; without it
        // no location can be computed.
        Optional<Point> containerPointOpt = ExitAbilityFormAppAnimManager.getAbilityContainerAxis(group, formCombInfo);
        Point containerPoint = containerPointOpt.orElse(null);
        if (containerPoint == null) {
            return childPts;
        }
        CellLayoutInfo cellLayoutInfo = ((CellViewContainer) childView.getParent()).getLayoutInfo();
        if (cellLayoutInfo == null) {
            return childPts;
        }
        ItemInfo itemInfo = (ItemInfo) childInfo;
        // A cell step is the cell size plus the gap: cellX 2 with width 100 and gap 10 gives 220.
        int childPointX = itemInfo.getCellX() * ((int) cellLayoutInfo.getCellWidth() + cellLayoutInfo.getWidthGap());
        int childPointY = itemInfo.getCellY()
                * ((int) cellLayoutInfo.getCellHeight() + cellLayoutInfo.getHeightGap());

        int[] offsetPair =
            calViewContainerAndFormCombOffset(formCombInfo, childView, cellLayoutInfo, group, launcher);
        int offsetX = offsetPair[0];
        int offsetY = offsetPair[1];
        int[] childLocation = new int[2];
        // The location is the container origin, plus the padding and centering offsets, plus the
        // child's cell offset.
        childLocation[0] = containerPoint.x + offsetX + childPointX;
        childLocation[1] = containerPoint.y + offsetY + childPointY;
        Logger.info(TAG, "calLocationOfChildInFormComb childPts:" + Arrays.toString(childLocation));
        return childLocation;
    }

    private static int[] calViewContainerAndFormCombOffset(FormCombinationInfo formCombInfo, View view,
            CellLayoutInfo cellLayoutInfo, FormCombinationGroupView group, Launcher launcher) {
        int offsetY = 0;
        View childView = view;
        // Adds the top padding of every ancestor from the child's parent up to and including the
        // group; the child's own padding is not counted.
        while (childView != group && childView.getParent() instanceof View) {
            offsetY += ((View) childView.getParent()).getPaddingTop();
            childView = (View) childView.getParent();
        }
        int[] formComb = DeviceResourceManager.getDeviceResource(launcher)
            .getFormCombinationCell(group.getFormLayout());
        // A missing or malformed cell pair counts as zero columns.
        int formCellX = (formComb == null || formComb.length != 2) ? 0 : formComb[0];
        // The grid width is n cells plus n-1 gaps: 2 cells of 100 with gap 10 give 210.
        int formWidth = formCellX * (int) cellLayoutInfo.getCellWidth()
                + (formCellX - 1) * cellLayoutInfo.getWidthGap();
        int ability = formCombInfo.getSpanX() * (int) CellNumCalculator.getInstance(launcher).getCellWidth();
        Optional<IAbilityFormContainer> formContainerOpt =
            FormCombinationLayoutUtils.findAbilityFormContainer(group.getParent() instanceof View ?
                (View) group.getParent() : null);
        IAbilityFormContainer formContainer = formContainerOpt.orElse(null);
        // When an ability form container is found above the group, its width comes from a
        // FormCombinationCalculator for the group's layout; otherwise it is the form's span times
        // the launcher cell width.
        FormCombinationCalculator formCalculator = formContainer != null ?
                new FormCombinationCalculator(launcher, group.getFormLayout()) : null;
        int formContainerWidth = formCalculator != null ? formCalculator.getSize()[0] : ability;
        // Centers the grid in the container: width 300 and grid width 210 give 45.
        int offsetX = (formContainerWidth - formWidth) / 2;
        return new int[]{offsetX, offsetY};
    }

    /**
     * inflate viewStub
     *
     * @param stub param
     * @return inflate view
     */
    public static View inflateViewStub(ViewStub stub) {
        if (stub == null) {
            return null;
        }
        View resultView = null;
        try {
            // A ViewStub can be inflated only once; a second attempt, or a bad layout, throws, and
            // null is returned instead.
            resultView = stub.inflate();
        } catch (IllegalArgumentException e) {
            Logger.info(TAG, " inflate stub meet IllegalArgumentException exception");
        } catch (IllegalStateException e) {
            Logger.info(TAG, " inflate stub meet IllegalStateException exception");
        }
        return resultView;
    }

    /**
     * calculate the position of CardFolderWorkspace in the drag layer.
     *
     * @param cardFolder targetCardFolder
     * @return int[]
     */
    public static int[] claPositionCardFolderWorkspaceOfDragLayer(CardFolder cardFolder) {
        if (cardFolder == null) {
            return new int[2];
        }
        // Unlike claPositionShortcutContainerOfCardFolder this leaves out the grid padding, so it
        // gives the folder's content area rather than its first cell.
        if (cardFolder.getFolderInfo() == null || cardFolder.getCardFolderCalculator() == null) {
            return new int[2];
        }

        int[] cell = new int[]{cardFolder
                .getFolderInfo().getCellX(), cardFolder.getFolderInfo().getCellY()};
        int[] displayPos = new int[2];
        calPosForChildOfWorkspace(cell, displayPos, cardFolder);
        int currentCellWidth = (int) CellNumCalculator.getInstance(Launcher.getLauncher())
                .getCellWidth();
        // cal cardFolder center position at workspace
        int xForCenter = (cardFolder.getCardFolderCalculator().getCardFolderSpanX()
                * currentCellWidth
                - cardFolder.getCardFolderCalculator().getCardFolderWidth()) / 2;
        displayPos[0] = displayPos[0] + xForCenter;
        displayPos[1] = displayPos[1]
                + cardFolder.getPaddingTop();
        return displayPos;
    }

    /**
     * check if the item is on the current screen or on its near page.
     */
    public static boolean isInCurrentScreen(ItemInfo item) {
        if (item == null) {
            return false;
        }
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return false;
        }

        // The item's screen id is compared with the ids of the current page and its near page,
        // both looked up through the RTL-adjusted index mapping.
        long abilityScreenId = item.getScreenId();
        int currentIndex = Launcher.getLauncher().getCurrentWorkspaceScreen();
        int nearPageIndex = Launcher.getLauncher().getWorkspace().getNearPage(currentIndex);
        long nearPageId = Launcher.getLauncher().getWorkspace().getScreenIdByIndexAdaptRtl(nearPageIndex);
        long currentId = Launcher.getLauncher().getWorkspace().getScreenIdByIndexAdaptRtl(currentIndex);
        Logger.dbg(TAG, " currentId:" + currentId + " ability screen:" + abilityScreenId);
        // A match with either page counts, so items on the other visible page of a pair are also
        // reported as current.
        return (abilityScreenId == currentId) || (abilityScreenId == nearPageId);
    }

    /**
     * judge whether the motionEvent is in launcher area.
     *
     * @param event motion Event
     * @param touchGap touchGap
     * @return in launcher area
     */
    public static boolean isClickItemInLauncher(MotionEvent event, int touchGap) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || event == null) {
            return false;
        }
        Hotseat hotseat = launcher.getHotseat();
        // The hotseat's main layout and its recent layout are tested first, so a hit there returns
        // without looking at the workspace.
        if (hotseat != null) {
            if (isClickCellLayoutItem(hotseat.getLayout(), event, touchGap)
                    || isClickCellLayoutItem(hotseat.getRecentLayout(), event, touchGap)) {
                return true;
            }
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.info(TAG, "isClickNothing: workspace is null");
            return false;
        }
        int currWorkspaceIndex = workspace.getCurrentPage();
        int nearIndex = workspace.getNearPage(currWorkspaceIndex);
        // Only the current page and its near page are tested; other pages cannot match.
        boolean isClickPage = isClickCellLayoutItem(workspace.getScreenByIndex(currWorkspaceIndex), event, touchGap)
                || isClickCellLayoutItem(workspace.getScreenByIndex(nearIndex), event, touchGap);
        return isClickPage;
    }

    private static boolean isClickCellLayoutItem(CellLayout cellLayout, MotionEvent event, int touchGap) {
        if (cellLayout == null) {
            Logger.info(TAG, "isClickCellLayoutItem: cellLayout is null");
            return false;
        }

        // The event's getX and getY are compared with the layout's global visible rect grown by
        // touchGap, and the layout must also report a hit on a child's hot area.
        boolean isNeed = isPointInView(cellLayout, event.getX(), event.getY(), touchGap)
                && cellLayout.isClickChildHotArea();
        if (isNeed) {
            Logger.info(TAG, "isClickWorkspaceItem: click in child:" + cellLayout.getTag());
        }
        return isNeed;
    }

    /**
     * get view location if need blur.
     *
     * @param launcher launcher
     * @param view view
     * @param out output location
     * @param location location
     */
    public static void getViewLocationIfNeedBlur(Launcher launcher, View view, int[] out, int[] location) {
        // Without realtime blur the cached or on-screen location from modifyLocation is used.
        boolean supportBlur = WallpaperUtil.isUseRealtimeBlur();
        if (!supportBlur) {
            modifyLocation(view, out, location);
            return;
        }
        // With blur and no edit animation, edit mode or scrolling, the fine-grained location is
        // computed; otherwise the cached value is used and the workspace's recorded x delta is
        // subtracted.
        if (!launcher.getWorkspace().getIsEditAniRun() && !launcher.isInEditMode()
                && !launcher.getWorkspace().isScrollingOrSliding()) {
            getSelfLocationInScreen(view, true, out);
        } else {
            modifyLocation(view, out, location);
            out[0] -= launcher.getWorkspace().getRecordDeltaX();
        }
    }

    private static void modifyLocation(View view, int[] out, int[] location) {
        // location works as a one-shot cache: a non-zero pair is copied to out and then reset to
        // (0,0), so the next call computes again. (0,0) means nothing is cached, and the on-screen
        // location is computed.
        if (location[0] == 0 && location[1] == 0) {
            out[0] = 0;
            out[1] = 0;
            getSelfLocationInScreen(view, false, out);
        } else {
            out[0] = location[0];
            out[1] = location[1];
            location[0] = 0;
            location[1] = 0;
        }
    }

    /**
     * view in formCombinationGroupView is temp editMode.
     * @param view view
     * @return view in formCombinationGroupView is temp editMode
     */
    public static boolean isInFormCombinationTempEdit(View view) {
        // Walks three parents up; a missing parent at any level gives null, and the check below is
        // then false.
        ViewParent cellLayout = Optional.of(view)
            .map(viewChild -> viewChild.getParent())
            .map(viewChild -> viewChild.getParent())
            .map(viewChild -> viewChild.getParent()).orElse(null);
        return (cellLayout instanceof FormCombinationGroupView)
                && ((FormCombinationGroupView) cellLayout).isTempEditMode();
    }

    /**
     * draw line under BubbleTextView in the view layer.
     * @param launcher launcher
     * @param view bubbleTextView
     * @param isDragging is Dragging
     * @return draw line under bubbleTextView
     */
    public static boolean isDrawLineUnderBubbleTextView(Launcher launcher, View view, boolean isDragging) {
        // No line is drawn in edit mode or for views that are not BubbleTextView.
        if (launcher == null || launcher.isInEditMode() || !(view instanceof BubbleTextView)) {
            return false;
        }
        ShortcutInfo itemInfo = ((BubbleTextView) view).getInfo();
        // The item must support ability form swipe, must not be a recommended app, and must not be
        // dragged; after that the shared preference alone decides.
        if (!AbilityFormUtil.isSupportAbilityFormSwipe(itemInfo, view)
                || itemInfo instanceof RecommendAppInfo || isDragging) {
            return false;
        }
        return Settings.getFaSettingsHorizontalBarCheckSharePre();
    }

    /**
     * update BubbleTextView title
     * @param context context
     * @param bubbleTextView bubbleTextView
     * @param shortcutInfo shortcutInfo
     */
    public static void updateBubbleTextViewTitle(Context context, BubbleTextView bubbleTextView, ShortcutInfo shortcutInfo) {
        if (context == null || bubbleTextView == null || shortcutInfo == null) {
            return;
        }
        // A null title is shown as an empty string.
        String title = shortcutInfo.getTitle() != null ? shortcutInfo.getTitle().toString() : "";
        // Only containers -101 and -106 can hide the title. In a Launcher context the productivity
        // dock rule decides, and any other context shows the title.
        if (shortcutInfo.getContainerType() == -101
                || shortcutInfo.getContainerType() == -106) {
            if (context instanceof Launcher) {
                if (ProductivityDockUtilities.isNeedShowHotSeatTitle((Launcher) context, shortcutInfo)) {
                    bubbleTextView.setText(title);
                } else {
                    bubbleTextView.setText("");
                }
            } else {
                bubbleTextView.setText(title);
            }
        } else {
            bubbleTextView.setText(title);
        }

    }

    public static View getBubbleTextViewParentCombinationGroup(BubbleTextView bubbleTextView, boolean isInTouch) {
        // Items whose container type is not -106, and items with no info, return the bubble
        // itself.
        ItemInfo itemInfo = bubbleTextView.getItemInfoTag();
        if (itemInfo == null || itemInfo.getContainerType() != -106) {
            return bubbleTextView;
        }
        // The combination is looked up by the item's container id, and the host view resolves the
        // parent group from it and the touch flag.
        FormCombinationInfo formCombinationInfo =
            (FormCombinationInfo) LauncherModel.getFormCombinations().get(itemInfo.getContainer());
        return AbilityFormHostView.getParentCombinationGroup(isInTouch,
            formCombinationInfo, bubbleTextView);
    }

    /**
     * get the center postion of the view
     *
     * @param view the target view
     * @return the center postion of the view
     */
    public static PointF getViewCenterOnScreen(View view) {
        PointF center = new PointF(0, 0);
        if (view == null) {
            Logger.err(TAG, "getViewCenter, view is null");
            return center;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int dragLayerTranslationX = 0;
        // The drag layer's horizontal translation is rounded and subtracted so the center does not
        // move with the layer; y gets no such correction.
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getDragLayer() != null) {
            dragLayerTranslationX = Math.round(Launcher.getLauncher().getDragLayer().getTranslationX());
        }
        // Half the width is added as a float, so odd widths give a .5 center: width 101 adds 50.5.
        float centerX = ViewUtils.getViewPositionOnScreen(view).x - dragLayerTranslationX +
                ((float) viewWidth) / 2.0f;
        float centerY = ViewUtils.getViewPositionOnScreen(view).y + ((float) viewHeight) / 2.0f;
        center.set(centerX, centerY);
        return center;
    }

    /**
     * get the view's left and top position in its window
     *
     * @param view the target view
     * @return the left and top position of the view in its window
     */
    public static Point getViewPositionOnScreen(View view) {
        if (view == null) {
            return new Point();
        }
        int[] centerPosition = new int[2];
        // Uses the position in the window, not on the screen, so the result differs from the
        // screen position when the window is offset.
        view.getLocationInWindow(centerPosition);
        return new Point(centerPosition[0], centerPosition[1]);
    }

    /**
     * get the center postion of the view from its DragLayer layout params.
     *
     * @param view the target view
     * @return the center postion of the view
     */
    public static PointF getViewCenterFromLayoutParam(View view) {
        PointF center = new PointF(0, 0);
        if (view == null) {
            Logger.err(TAG, "getViewCenterFromLayoutParam, view is null");
            return center;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only DragLayer params carry a center; any other params type logs an error and returns
        // (0, 0).
        if (layoutParams instanceof DragLayer.LayoutParams) {
            DragLayer.LayoutParams dragLayerParams = (DragLayer.LayoutParams) layoutParams;
            center = dragLayerParams.getCenter();
            return center;
        }
        Logger.err(TAG, "getViewCenterFromLayoutParam failed");
        return center;
    }

    /**
     * get a special view's rounded drawable
     *
     * @param view the target View
     * @param radius the radius of the rounded rect drawable
     * @return a RoundedBitmapDrawable from the view
     */
    public static RoundedBitmapDrawable getViewRoundedDrawable(View view, float radius) {
        if (view == null) {
            Logger.err(TAG, "getViewRoundedDrawable, view is null");
            return null;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // A view that has not been laid out has zero size; a bitmap cannot be made for it, so null
        // is returned.
        if (viewWidth <= 0 || viewHeight <= 0) {
            Logger.err(TAG, "getViewRoundedDrawable, error for width and height");
            return null;
        }
        // Allocates a new ARGB_8888 bitmap on every call, 4 bytes per pixel: a 200 by 200 view
        // takes 160,000 bytes.
        Bitmap src = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(src));
        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(view.getResources(), src);
        roundDrawable.setCornerRadius(radius);
        return roundDrawable;
    }

    private static Optional<Animator> getBadgeAnimator(View view) {
        if (view == null) {
            return Optional.empty();
        }

        // The animator is kept as a view tag under the badge animator id, so each view holds at
        // most one.
        Object object = view.getTag(R.id.badge_animator);
        if (object instanceof Animator) {
            return Optional.of((Animator) object);
        }
        return Optional.empty();
    }

    /**
     * set badge animator on the view and cancel last animator
     *
     * @param view the target view
     * @param badgeAnim the new badge animator
     */
    public static void setBadgeAnimatorAndCancelLast(View view, Animator badgeAnim) {
        if (view == null) {
            return;
        }
        // The previous animator is cancelled only if it has started or is running, then replaced;
        // passing null clears the tag after that cancellation.
        getBadgeAnimator(view)
            .filter(animator -> animator.isStarted() || animator.isRunning())
            .ifPresent(animator -> animator.cancel());
        view.setTag(R.id.badge_animator, badgeAnim);
    }

    /**
     * get cellLayout childId
     *
     * @param container container id
     * @param screenId screen id
     * @param cellX cellX
     * @param cellY cellY
     * @return cellLayout childId
     */
    public static int getCellLayoutChildId(long container, long screenId, int cellX, int cellY) {
        // Packs the low 8 bits of each value into one int: container in bits 24-31, screen in
        // 16-23, cellX in 8-15, cellY in 0-7. Container 5, screen 2, x 3, y 4 give 0x05020304.
        // Values above 255 wrap, so cellX 256 packs like 0, and a negative container such as -100
        // sets the sign bit.
        return ((((int) container) & 0xFF) << 24)
                | ((((int) screenId) & 0xFF) << 16)
                | ((cellX & 0xFF) << 8) | (cellY & 0xFF);
    }
}
