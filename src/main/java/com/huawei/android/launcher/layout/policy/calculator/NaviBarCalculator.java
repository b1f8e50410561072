/*
 * Computes and applies the margins that depend on the navigation bar for the launcher's hotseat,
 * quick-navi view, workspace and edit-mode panels. updateViewsLayout picks one of four paths. The
 * choice depends on whether the bar is translucent and not minimized, and on whether the launcher
 * is landscape. The portrait paths set the hotseat margins first and pass the returned layout
 * params into the quick-navi calculation, so the hotseat must be updated before the quick-navi
 * view. Inputs come from the current LauncherLayoutManager layout model, the device profile and
 * BaseActivity's navigation bar size. The quick-navi bottom margin is also stored back into the
 * device profile.
 */
package com.huawei.android.launcher.layout.policy.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.AdaptFormReactLayoutPolicy;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Locale;

/**
 * Calculator used to calculate bottom size or margin related to navigation bar
 */
public class NaviBarCalculator {
    /**
     * Copied once from LauncherLayoutManager.ENABLE_DEBUG when the class loads; it only gates info
     * logging here, while getHotseatBottomMarginOffset reads the manager flag directly.
     */
    private static final boolean IS_DEBUG_ON = LauncherLayoutManager.ENABLE_DEBUG;

    /**
     * Defaults to true when no launcher activity exists; otherwise true if Settings reports the
     * immersion type or the window flags contain the translucent-navigation-bar flag.
     */
    public static boolean isTranslucentNavigationbar() {
        boolean isImmersionType = true;
        Activity activity = Launcher.getLauncher();
        if (activity == null) {
            return isImmersionType;
        }
        isImmersionType = Settings.isImmersionType()
                || (activity.getWindow().getAttributes().flags & Utilities.FLAG_TRANSLUNCENT_NAVIBAR) != 0;

        return isImmersionType;
    }

    /**
     * Refactor navi implementation here. There are more logics should be
     * separated individually, for example, in title docker style, contents of
     * docker views offset in bottom area, and the larger of the double value,
     * docker and quick navi is increasing. Should consider these stuff
     * respectively.
     */
    public static void updateViewsLayout(Launcher launcher) {
        if (launcher == null) {
            return;
        }

        if (IS_DEBUG_ON) {
            Logger.info("NaviBar ", String.format(Locale.ENGLISH,
                    "updateViewsLayout. TransNavi:%b, MinNavi:%b, Port:%b",
                    isTranslucentNavigationbar(), launcher.getMinNavigationBar(), !launcher.isLand()));
        }
        // The "show navi" paths need both a translucent bar and a bar that is not minimized; an
        // opaque bar, or a translucent but minimized one, falls through to the min-navi paths.
        if (isTranslucentNavigationbar() && !launcher.getMinNavigationBar()) {
            if (launcher.isLand()) {
                updateWhenShowNaviInLand(launcher);
            } else {
                updateWhenShowNaviInPort(launcher);
            }
        } else {
            if (launcher.isLand()) {
                updateWhenMinNaviInLand(launcher);
            } else {
                updateWhenMinNaviInPort(launcher);
            }
        }
    }

    private static void updateWhenMinNaviInPort(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        // Must run before the quick-navi update because the returned hotseat params, which may be
        // null, are what the quick-navi bottom margin is derived from.
        ViewGroup.MarginLayoutParams marginParam = updateHotseatWhenMinNaviInPort(launcher);
        updateQuickNaviWhenMinNaviInPort(launcher, marginParam);
        ViewUtils.updateMarginLayoutParamsForView(launcher.getWorkspace(), new Rect(0, -1, 0, -1));
        // The bottom value of 0 is only a default: reCalcBottomMargin may replace it, and passing
        // true also applies the result to the floating panel host.
        updateMarginForEditModeViews(launcher, new Rect(-1, -1, 0, 0), true);
        ViewUtils.updateMarginLayoutParamsForView(launcher.getHotseat(), new Rect(0, -1, -1, -1));
    }

    private static ViewGroup.MarginLayoutParams updateHotseatWhenMinNaviInPort(Launcher launcher) {
        // Computed up front even though only the opaque branch uses it.
        int hotseatBottomMarginOffset = getHotseatBottomMarginOffset(launcher);
        ViewGroup.MarginLayoutParams marginParam = ViewUtils.getMarginLayoutParamsForView(launcher.getHotseat());
        // Reached here only with a minimized bar, so the translucent case anchors the hotseat to
        // the docker's bottom margin from the layout model.
        if (isTranslucentNavigationbar()) {
            // when translucent navibar, keep right 0 and set the bottom to the docker's bottom margin.
            int marginBottom = 0;
            LauncherLayoutInfo layoutInfo = LauncherLayoutManager.getInstance().getCurrentLayoutModel();
            // With no current layout model the hotseat bottom margin falls back to 0.
            if (layoutInfo != null) {
                marginBottom = (int) layoutInfo.getDocker().getMarginBottom();
            }
            marginParam = ViewUtils.updateMarginLayoutParamsForView(launcher.getHotseat(),
                    new Rect(-1, -1, 0, marginBottom));
        } else if (marginParam != null) {
            // Writes the field on the existing params object in place instead of going through
            // ViewUtils; a getHotseatBottomMarginOffset result of -24 with a visible bar gives a
            // bottom margin of 24.
            marginParam.bottomMargin = launcher.getMinNavigationBar() ? 0 : -hotseatBottomMarginOffset;
        } else {
            Logger.warn("NaviBar  while is not isTranslucentNavigationbar ,"
                    + "getMarginLayoutParamsForView return null!");
        }
        // Either the params from the update call or the looked-up ones; null is possible and is
        // checked by the quick-navi caller.
        return marginParam;
    }

    /**
     * get bottom marign offset
     *
     * @param launcher launcher main activity
     * @return bottom view offset increment
     */
    public static int getHotseatBottomMarginOffset(Launcher launcher) {
        return getHotseatBottomMarginOffset(launcher, null);
    }

    /**
     * get bottom marign offset
     *
     * @param launcher launcher main activity
     * @param layoutInfo layout information
     * @return bottom view offset increment
     */
    public static int getHotseatBottomMarginOffset(Launcher launcher, LauncherLayoutInfo layoutInfo) {
        if (launcher == null) {
            return 0;
        }

        // Resolves whether the dock shows titles from the device resources and delegates.
        return getHotseatBottomMarginOffset(launcher,
                launcher.getDeviceProfile().getDeviceResource().getShowHotseatTitle(), layoutInfo);
    }

    /**
     * get bottom marign offset
     *
     * @param launcher launcher main activity
     * @param isDockDisplayTitle whether dock display title
     * @param layoutInfo layout information
     * @return bottom view offset increment
     */
    public static int getHotseatBottomMarginOffset(Launcher launcher, boolean isDockDisplayTitle,
            LauncherLayoutInfo layoutInfo) {
        if (launcher == null) {
            return 0;
        }
        // The productivity dock takes precedence and skips both the calculator value and the
        // docker-margin clamp below.
        if (Settings.isProductivityDockEnable()) {
            return getProductivityHotseatBottomMarginOffset();
        }
        int hotseatBottomMarginOffset = 0;
        // With titles shown the base offset stays 0, so only the docker margin below can make it
        // non-zero.
        if (!isDockDisplayTitle) {
            // for block-mode dock without display title, get calculate value
            hotseatBottomMarginOffset = CellNumCalculator.getInstance(launcher).getDockIconBottomOffset(layoutInfo);
        }

        // when icon style is block-mode, the marginBottom is workspace marginBottom
        // do not update workspace marginBottom, because when translucent changed, marginBottom need recover workspace
        // marginBottom
        int wholeWorkspaceMarginBottom =
                (int) LauncherLayoutManager.getInstance().getCurrentLayoutModel().getDocker().getMarginBottom();
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info("NaviBar ", String.format(Locale.ENGLISH,
                    "getHotseatBottomMarginOffset. hotseatBottomMarginOffset:%d, wholeWorkspaceMarginBottom:%d",
                    hotseatBottomMarginOffset, wholeWorkspaceMarginBottom));
        }
        // Keeps the more negative of the offset and the negated docker margin, ignoring a docker
        // margin of 0 or less; offset -10 with margin 24 becomes -24, while offset -30 with margin
        // 24 stays -30.
        if (wholeWorkspaceMarginBottom > 0 && wholeWorkspaceMarginBottom > (-hotseatBottomMarginOffset)) {
            hotseatBottomMarginOffset = -wholeWorkspaceMarginBottom;
        }

        return hotseatBottomMarginOffset;
    }

    private static int getProductivityHotseatBottomMarginOffset() {
        // for productivity dock, get calculate value
        int hotseatHeight = (int) LauncherLayoutManager.getInstance().getCurrentLayoutModel().getDocker().getHotseatHeight();
        int dockHeight = ProductivityDockData.getDockCellHeight();
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info("NaviBar ", String.format(Locale.ENGLISH,
                    "getProductivityHotseatBottomMarginOffset. hotseatHeight:%d, dockHeight:%d",
                    hotseatHeight, dockHeight));
        }
        // A quarter of the gap between the docker's hotseat height and the dock cell height, with
        // integer division truncating toward zero; 200 and 160 give 10, and a taller dock cell
        // gives a negative offset.
        return (hotseatHeight - dockHeight) / 4;
    }

    /**
     * get height of displaying badge icon
     *
     * @param launcher launcher
     * @return height of displaying badge icon
     */
    public static int getHeightDisplayBadgeIcon(Launcher launcher) {
        if (launcher == null) {
            return 0;
        }

        int additionalBadgeIconMargin = 0;
        // Only a dock without titles reserves extra room for badges; with titles shown the result
        // is 0.
        if (!launcher.getDeviceProfile().getDeviceResource().getShowHotseatTitle()) {
            additionalBadgeIconMargin =
                    launcher.getResources().getDimensionPixelSize(R.dimen.height_to_display_badge_icon_normal);
            // With the productivity dock the navi position offset dimension is taken off the badge
            // height and can make the result negative.
            if (Settings.isProductivityDockEnable()) {
                additionalBadgeIconMargin -=
                        launcher.getResources().getDimensionPixelSize(R.dimen.naviview_position_offset_y);
            }
        }

        return additionalBadgeIconMargin;
    }

    private static void updateQuickNaviWhenMinNaviInPort(Launcher launcher, ViewGroup.MarginLayoutParams marginParam) {
        // Only normal and edit modes move the quick-navi view vertically; any other workspace
        // state leaves its bottom margin as it is, though the RTL step below still runs.
        if (launcher.getWorkspace().getState() == GridPagedWorkspace.State.NORMAL_MODE) {
            if (marginParam != null) {
                updateQuickNaviViewWhenNormalMode(launcher, marginParam);
            } else {
                Logger.warn("NaviBar ",
                        " while Workspace is NORMAL_MODE, getMarginLayoutParamsForView return null!");
            }
        } else if (launcher.getWorkspace().getState() == GridPagedWorkspace.State.EDIT_MODE) {
            // In edit mode the bottom margin comes from the launcher's vertical delta for index 0,
            // truncated to int.
            ViewUtils.updateMarginLayoutParamsForView(launcher.getQuickNaviView(),
                    getUpdateBottomParam((int) launcher.getQuickNaviViewDeltaY(0)));
        }
        // In RTL layouts the quick-navi left margin is forced to 0.
        if (RtlUtil.isRtl(launcher.getResources())) {
            ViewUtils.updateMarginLayoutParamsForView(launcher.getQuickNaviView(), getUpdateLeftParam(0));
        }
    }

    // For new layout, below params probably be variable, and if some of them
    // changed, should reconsider and refactor this function.
    // 1.dock title height
    // 2.contents of docker views offset in bottom area
    // 3.the larger of the double value, docker and quick navi is increasing
    private static void updateQuickNaviViewWhenNormalMode(Launcher launcher, ViewGroup.MarginLayoutParams marginParam) {
        int heightDisplayBadgeIcon;
        int bottomMargin;
        // Adapt-form grids center the view by screen geometry; other layouts derive the margin
        // from the hotseat height.
        if (AdaptFormReactLayoutPolicy.isApplyAdaptFormGrid(launcher)) {
            bottomMargin = getNaviBarBottomInPort(launcher);
        } else {
            heightDisplayBadgeIcon = getHeightDisplayBadgeIcon(launcher);
            int navBottomMarginOffset = launcher.getQuickNaviView().getNaviBottomMarginOffset();
            // Hotseat height divided by the fixed DPI factor, minus the view's own bottom offset;
            // a height of 300 with factor 1.0 and offset 20 gives 280.
            bottomMargin = ((int) (marginParam.height / MoreDpiAdapter.getInstance().getFixedDpiValue())) - navBottomMarginOffset;
            // For an opaque, minimized bar this replaces the value with the undivided height plus
            // half the navigation bar minus the badge height: 300 - 20 + 120 / 2 - 16 = 324.
            if (!isTranslucentNavigationbar()
                    && launcher.getMinNavigationBar()) {
                bottomMargin = marginParam.height - navBottomMarginOffset + BaseActivity.getNavigationBarSize() / 2
                        - heightDisplayBadgeIcon;
            }
        }
        ViewUtils.updateMarginLayoutParamsForView(launcher.getQuickNaviView(),
                getUpdateBottomParam(bottomMargin));
        // Kept in the device profile so other code can read the margin that was applied.
        launcher.getDeviceProfile().setNavigationMarginBottom(bottomMargin);
    }

    /**
     * get Navi bar bottom Margin In Portrait mode
     * @param context Context
     * @return the Navi bottom margin In Portrait mode
     */
    public static int getNaviBarBottomInPort(Context context) {
        // Places the quick-navi view in the middle of the space left between the workspace content
        // and the bottom area, measured from the screen bottom.
        int bottomMargin = 0;
        if (context == null) {
            return bottomMargin;
        }
        LauncherLayoutInfo layoutInfo = LauncherLayoutManager.getInstance().getCurrentLayoutModel();
        LayoutConfig launcherConfig = LauncherLayoutManager.getInstance().getCurrentConfig(context, false);
        // If either the layout model or the config is missing, the result stays 0.
        if (layoutInfo != null && launcherConfig != null) {
            float screenHeight = launcherConfig.getDisplayInfo().getScreenHeight();
            float bottomHeight = CellLayoutCalculator.getSpecifiedBottomHeight(layoutInfo, launcherConfig, context);
            // Top part is the top icon padding, the workspace's vertical top padding and the
            // content height added together.
            float topHeight = CellLayoutCalculator.getTopIconPaddingTop(layoutInfo, launcherConfig, context)
                    + layoutInfo.getWorkspace().getVPaddingTop()
                    + CellLayoutCalculator.getContentHeight(layoutInfo, launcherConfig, context);
            float naviIconTopMarginToEnd = screenHeight - (topHeight + bottomHeight)
                    - layoutInfo.getQuickNavi().getHeight();
            // Half the free space plus the bottom height: screen 2400, top 1800, bottom 300 and
            // navi height 60 leave 240 free, giving 120 + 300 = 420.
            bottomMargin = (int) (naviIconTopMarginToEnd / 2.0f + bottomHeight);
            if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
                // With dynamic layout enabled, DynamicLayoutUtil may replace the value, receiving
                // the navi height and the computed margin.
                bottomMargin = DynamicLayoutUtil.getQuickNaviViewBottomMargin(context,
                        (int) (layoutInfo.getQuickNavi().getHeight()), bottomMargin);
            }
        }
        return bottomMargin;
    }

    private static void updateWhenMinNaviInLand(Launcher launcher) {
        if (launcher == null) {
            return;
        }

        // hotseat top margin is the status bar height
        ViewUtils.updateMarginLayoutParamsForView(launcher.getHotseat(),
                new Rect(-1, BaseActivity.getStatusBarHeight(), 0, -1));
        if (!launcher.isLand()) {
            Logger.warn("NaviBar ", "Unexpected orientation in min-navi-land.");
            return;
        }

        // Workspace right margin reserves the wider of the dock height and the widget host width.
        int workspaceRightMargin = getWorkspaceMarginWhenLand(launcher);
        ViewUtils.updateMarginLayoutParamsForView(launcher.getWorkspace(), getUpdateRightParam(workspaceRightMargin));
        // This path runs only when the condition for a non-zero right margin was already false, so
        // the edit-mode views get 0 as long as those inputs stay the same; false keeps the
        // floating panel host untouched.
        updateMarginForEditModeViews(launcher, getUpdateRightParam(getRightMarginWhenLand(launcher)), false);
    }

    private static void updateWhenShowNaviInPort(Launcher launcher) {
        if (launcher == null) {
            return;
        }

        // calculate the bottomMargin of hotseat
        int hotseatBottomMarginOffset = getHotseatBottomMarginOffset(launcher);
        // Navigation bar size minus the (usually negative) offset: a bar of 120 and an offset of
        // -24 give a hotseat bottom margin of 144.
        int hotSeatMargin = BaseActivity.getNavigationBarSize() - hotseatBottomMarginOffset;

        // ignore hotseatMargin which is between 1 and -1, consider it as equally
        if (Math.abs(hotSeatMargin) <= 1) {
            hotSeatMargin = Math.abs(hotSeatMargin);
        }

        ViewGroup.MarginLayoutParams marginParam = ViewUtils.updateMarginLayoutParamsForView(launcher.getHotseat(),
                new Rect(0, -1, 0, hotSeatMargin));
        updateQuickNaviWhenShowNaviInPort(launcher, marginParam);
        ViewUtils.updateMarginLayoutParamsForView(launcher.getWorkspace(), new Rect(0, -1, 0, -1));
        // Edit-mode views start with the navigation bar size as the bottom margin, which
        // reCalcBottomMargin may replace.
        updateMarginForEditModeViews(launcher, new Rect(-1, -1, 0, BaseActivity.getNavigationBarSize()), true);
    }

    // when navibar is shown and translucent, the portrait case.
    private static void updateQuickNaviWhenShowNaviInPort(Launcher launcher, ViewGroup.MarginLayoutParams marginParam) {
        int navBottomMarginOffset = launcher.getQuickNaviView().getNaviBottomMarginOffset();

        // Runs before the null check below, so the RTL left reset happens even when the hotseat
        // params are missing.
        if (RtlUtil.isRtl(launcher.getResources())) {
            ViewUtils.updateMarginLayoutParamsForView(launcher.getQuickNaviView(), getUpdateLeftParam(0));
        }

        if (launcher.getWorkspace().getState() == GridPagedWorkspace.State.NORMAL_MODE) {
            if (marginParam == null) {
                Logger.warn("NaviBar ",
                        " while Workspace is NORMAL_MODE,updateMarginLayoutParamsForView return null!");
                return;
            }
            // Below params probably be variable, and if some of them changed, should reconsider
            // and refactor this function.
            // 1.dock title height
            // 2.contents of docker views offset in bottom area
            // 3.the larger of the double value, docker and quick navi is increasing
            int bottomMargin;
            if (AdaptFormReactLayoutPolicy.isApplyAdaptFormGrid(launcher)) {
                bottomMargin = getNaviBarBottomInPort(launcher);
            } else {
                int height = (int) (marginParam.height / MoreDpiAdapter.getInstance().getFixedDpiValue());
                // Unlike the min-navi path this adds the hotseat bottom margin: 300 / 1.0 + 144 -
                // 20 = 424.
                bottomMargin = height + marginParam.bottomMargin - navBottomMarginOffset;
                if (IS_DEBUG_ON) {
                    Logger.info("NaviBar ", String.format(Locale.ENGLISH,
                            "Navi.show.port bottomMargin:(Hotseat.Height:%d)+(Hotseat.bottomMargin:%d)-(offset:%d)=%d",
                            height, marginParam.bottomMargin, navBottomMarginOffset, bottomMargin));
                }
            }
            ViewUtils.updateMarginLayoutParamsForView(launcher.getQuickNaviView(), getUpdateBottomParam(bottomMargin));
            // Stores the applied value in the device profile, as the min-navi path does.
            launcher.getDeviceProfile().setNavigationMarginBottom(bottomMargin);
        } else if (launcher.getWorkspace().getState() == GridPagedWorkspace.State.EDIT_MODE) {
            ViewUtils.updateMarginLayoutParamsForView(launcher.getQuickNaviView(),
                    getUpdateBottomParam((int) launcher.getQuickNaviViewDeltaY(0)));
        }
    }

    private static void updateWhenShowNaviInLand(Launcher launcher) {
        if (launcher == null) {
            return;
        }

        // On this path this is the navigation bar size, but it is only kept when the launcher
        // reports that the navigation bar changed.
        int rightMargin = getRightMarginWhenLand(launcher);
        if (!launcher.isNavigationBarChanged()) {
            rightMargin = 0;
        }
        // Hotseat top gets the status bar height and bottom gets 0 before the orientation check,
        // so this happens even when the check fails.
        ViewUtils.updateMarginLayoutParamsForView(launcher.getHotseat(),
                new Rect(-1, BaseActivity.getStatusBarHeight(), rightMargin, 0));
        if (!launcher.isLand()) {
            Logger.warn("NaviBar ", "Unexpected orientation in show-navi-land.");
            return;
        }

        // The workspace right margin reserves the navigation bar plus the dock height, for example
        // 120 + 150 = 270.
        int dockHeight = (int) launcher.getDeviceProfile().getDeviceResource().getDockHeight();
        // reserve size for docker, and set it's horizontal position to right.
        ViewUtils.updateMarginLayoutParamsForView(launcher.getWorkspace(),
                new Rect(-1, -1, BaseActivity.getNavigationBarSize() + dockHeight, -1));
        // Edit-mode views share the possibly zeroed right margin, and reCalcBottomMargin may
        // replace the bottom 0.
        updateMarginForEditModeViews(launcher, new Rect(-1, -1, rightMargin, 0), true);

        // if aligned to right,move hotseat toward right side of screen.
        if (LauncherApplication.isNaviBarOnRightWhenLand()) {
            ViewUtils.updateMarginLayoutParamsForView(launcher.getHotseat(),
                    getUpdateRightParam(BaseActivity.getNavigationBarSize()));
        }
    }

    /**
     * The rect is changed in place by reCalcBottomMargin first, so all panels receive the same
     * recalculated values; the flag only decides whether the floating panel host is included.
     */
    private static void updateMarginForEditModeViews(Launcher launcher, Rect rect, boolean updateBottom) {
        if (IS_DEBUG_ON) {
            Logger.info("NaviBar ", String.format(Locale.ENGLISH, "updateMarginForEditModeViews.[%s]", rect));
        }
        reCalcBottomMargin(launcher, rect);
        ViewUtils.updateMarginLayoutParamsForView(launcher.getWidgetCustomizeHost(), rect);
        ViewUtils.updateMarginLayoutParamsForView(launcher.getOverviewPanel(), rect);
        ViewUtils.updateMarginLayoutParamsForView(launcher.getWisdomOverviewPanel(), rect);
        ViewUtils.updateMarginLayoutParamsForView(launcher.getEffectCustomizePanel(), rect);
        // for click other area to clear customize view
        if (updateBottom) {
            ViewUtils.updateMarginLayoutParamsForView(launcher.getFloatingPanelHostView(), rect);
        }
    }

    /**
     * Leaves the rect untouched when there is no workspace, the dock is vertical, or the edit-mode
     * distance is 0 or less.
     */
    private static void reCalcBottomMargin(Launcher launcher, Rect rect) {
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        if (Utilities.isVerticalDock(launcher)) {
            return;
        }
        int bottomMargin = workspace.getCellLayoutBottomDistanceInEdit();
        if (bottomMargin > 0) {
            boolean isMinNavi = launcher.getMinNavigationBar();
            int naviBarSize = BaseActivity.getNavigationBarSize();
            // Multiplies before dividing, so a distance of 205 gives 61 rather than 0; it is 0 on
            // portrait global full displays.
            bottomMargin = bottomMargin * ((FoldDeviceManager.isPortraitGlobalFullDisplay(launcher)) ? 0 : 3) / 10;
            rect.bottom = bottomMargin;
            // With the bar visible its size is added: 60 + 120 = 180; this replaces whatever
            // bottom the caller put in the rect, including -1.
            if (!isMinNavi) {
                rect.bottom += naviBarSize; // navi bar height in Launcher portrait mode
            }
        }
    }

    private static Rect getUpdateBottomParam(int bottom) {
        // Also sets the left margin to 0, not only the bottom.
        return new Rect(0, -1, -1, bottom);
    }

    private static Rect getUpdateLeftParam(int left) {
        return new Rect(left, -1, -1, -1);
    }

    private static Rect getUpdateRightParam(int right) {
        return new Rect(-1, -1, right, -1);
    }

    public static int getRightMarginWhenLand(Launcher launcher) {
        // Non-zero only with a launcher present, the bar not minimized and translucent.
        if (launcher != null && !launcher.getMinNavigationBar() && isTranslucentNavigationbar()) {
            return BaseActivity.getNavigationBarSize();
        }
        return 0;
    }

    public static int getWorkspaceMarginWhenLand(Launcher launcher) {
        if (launcher == null) {
            Logger.warn("NaviBar ", "Null param when get workspace right margin.");
            return 0;
        }
        int dockHeight = (int) launcher.getDeviceProfile().getDeviceResource().getDockHeight();
        ViewGroup.MarginLayoutParams widgetHolderMarginParams =
                ViewUtils.getMarginLayoutParamsForView(launcher.getWidgetCustomizeHost());
        // Takes the widget host width when it exceeds the dock height: dock 150, host 180 and
        // right margin 120 give 300.
        if (widgetHolderMarginParams != null && widgetHolderMarginParams.width > dockHeight) {
            dockHeight = widgetHolderMarginParams.width;
        }
        return dockHeight + getRightMarginWhenLand(launcher);
    }

    /**
     * Invoked when Launcher activity received configuration-change callback.
     *
     * @param launcher Launcher activity instance
     * @param origin   Old config
     * @param dest     New config
     * @return If it is caused only by navi-bar's change
     */
    public static boolean isOnlyNavigationBarChange(Launcher launcher, Configuration origin, Configuration dest) {
        // Checks width for the navigation-bar-sized change when the dock is vertical and height
        // otherwise, and requires the other axis to move by no more than 2 dp; the size check only
        // runs if the first check passes.
        return launcher != null && origin != null && dest != null && (Utilities.isVerticalDock(launcher) ?
                (isOnlyNavigationBarChange(
                launcher, origin.screenWidthDp, origin.densityDpi, dest.screenWidthDp, dest.densityDpi)
                && !isSizeChanged(launcher, origin.screenHeightDp, origin.densityDpi,
                dest.screenHeightDp, dest.densityDpi)) : (isOnlyNavigationBarChange(launcher, origin.screenHeightDp,
                origin.densityDpi, dest.screenHeightDp, dest.densityDpi)
                && !isSizeChanged(launcher, origin.screenWidthDp, origin.densityDpi,
                dest.screenWidthDp, dest.densityDpi)));
    }

    private static boolean isOnlyNavigationBarChange(
            Launcher launcher, int originDpSize, float originDensity, int destDpSize, float destDensity) {
        // Each side is converted with its own density before differencing, so a density change
        // alone can produce a size change; the difference is truncated to int.
        float originPxSize = LayoutUtil.dpToPx(launcher, originDensity, originDpSize);
        float destPxSize = LayoutUtil.dpToPx(launcher, destDensity, destDpSize);
        int changeSize = (int) Math.abs(destPxSize - originPxSize);
        Logger.info("NaviBar ", String.format(Locale.ENGLISH,
                "changeSize:%d,navi-bar size:%d,oldScreenSize:%d,newScreenSize:%d,changed:%b,oldSizePx:%f,newSizePx:%f",
                changeSize, BaseActivity.getNavigationBarSize(), originDpSize, destDpSize,
                launcher.isNavigationBarChanged(), originPxSize, destPxSize));
        // Needs both a change size accepted by LayoutUtil and a set navigation-bar-changed flag.
        if (!LayoutUtil.isOnlyNavigationBarChange(launcher, changeSize) || !launcher.isNavigationBarChanged()) {
            launcher.setNavigationBarChanged(false);
            return false;
        }
        // The flag is cleared on both outcomes, so one set flag allows at most one true result.
        launcher.setNavigationBarChanged(false);
        return true;
    }

    private static boolean isSizeChanged(
            Launcher launcher, int originDpSize, float originDensity, int destDpSize, float destDensity) {
        float originPxSize = LayoutUtil.dpToPx(launcher, originDensity, originDpSize);
        float destPxSize = LayoutUtil.dpToPx(launcher, destDensity, destDpSize);
        int changeSize = (int) Math.abs(destPxSize - originPxSize);
        // Strictly more than 2 dp in pixels counts as a change; exactly 2 dp does not.
        boolean result = Float.compare(changeSize, LayoutUtil.dpToPx(launcher, 2.0f)) > 0;
        Logger.info("NaviBar ",
                String.format(Locale.ENGLISH, "isSizeChanged changeSize:%d oldSizePx:%f newSizePx:%f isSizeChanged:%b",
                        changeSize, originPxSize, destPxSize, result));
        return result;
    }
}
