/*
 * Builds and drives the row of layout-choice buttons (initial, color, classify) shown over the
 * workspace in edit mode. After inflation it binds each button to its icon, hides buttons switched
 * off by system properties, sizes buttons and spacer views from the screen size and dock
 * orientation, and marks the initial button selected when appropriate. A click passes a chain of
 * guards, moves the selected state to the tapped button and asks WisdomLayoutManager to show
 * layout 0, 1 or 2. If the initial layout's origin model is still loading, the click instead
 * registers mCallback and overlays a progress bar on the drag layer; onLoaded later shows layout 0
 * and removes the bar.
 */
package com.huawei.android.launcher.wisdomlayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.wisdomlayout.original.OriginLauncherModel;
import com.huawei.android.launcher.wisdomlayout.original.WisdomBackup;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutAnimationUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * This panel shows the initial, color and classify layout buttons.
 */
public class WisdomOverviewPanel extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "WisdomOverviewPanel ";

    /**
     * Visible buttons in id order. Disabled buttons are removed, so index 0 is always the initial
     * button, but index 1 is the classify button when color is off.
     */
    private List<TextView> mButtons;

    /**
     * Pairs of view id and top drawable in fixed order; initButtons relies on index 1 being color
     * and index 2 being classify.
     */
    private List<Pair<Integer, Integer>> mButtonIds;

    // progress bar when original data not loaded
    private FrameLayout mOriginalProgressBar;

    public WisdomOverviewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only after inflation so findViewById can reach the child buttons and spacers.
        inflateViews();
    }

    private void inflateViews() {
        Launcher launcher = Launcher.getLauncher();
        // Without a launcher nothing is bound: the buttons get no listeners and both lists stay
        // null.
        if (launcher == null) {
            Logger.err(TAG, "inflateViews fail for launcher null");
            return;
        }
        // Order matters: ids must exist before buttons are looked up, and sizing and padding read
        // mButtons after disabled buttons have been removed, so they count only the visible ones.
        initButtonIds();
        initButtons(launcher);
        setButtonAndSpaceViewSize(launcher);
        setPanelPadding(launcher);
        setOriginSelected();
    }

    private void initButtonIds() {
        mButtonIds = new ArrayList<>(3);
        mButtonIds.add(new Pair<>(R.id.initial_layout_button, R.drawable.wisdom_original_button));
        mButtonIds.add(new Pair<>(R.id.color_layout_button, R.drawable.wisdom_color_button));
        mButtonIds.add(new Pair<>(R.id.classify_layout_button, R.drawable.wisdom_classify_button));
    }

    private void initButtons(Launcher launcher) {
        mButtons = new ArrayList<>(3);
        Resources resources = launcher.getResources();
        for (int i = 0; i < mButtonIds.size(); i++) {
            // Each id in mButtonIds must be present in the inflated layout.
            TextView button = findViewById(mButtonIds.get(i).first);
            button.setCompoundDrawablesWithIntrinsicBounds(null,
                resources.getDrawable(mButtonIds.get(i).second, null), null, null);
            CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(button);
            button.setOnClickListener(this);
            if (Settings.isProductivityDockEnable()) {
                button.setOnKeyListener(ProductivityDeskFocusHelper::handleIconKeyEvent);
                button.setOnHoverListener(ProductivityUtilities.CORNER_HOVER_LISTENER);
            }
            mButtons.add(button);
        }
        // A disabled button is set to GONE and dropped from mButtons, so it takes no space and is
        // left out of every size calculation and index lookup below.
        if (!RoPropConstant.IS_WISDOM_LAYOUT_COLOR_ENABLE && mButtonIds.size() > 1) {
            TextView colorView = findViewById(mButtonIds.get(1).first);
            if (colorView != null) {
                colorView.setVisibility(View.GONE);
                mButtons.remove(colorView);
            }
        }
        if (!RoPropConstant.IS_WISDOM_LAYOUT_CLASSIFY_ENABLE && mButtonIds.size() > 2) {
            TextView classifyView = findViewById(mButtonIds.get(2).first);
            if (classifyView != null) {
                classifyView.setVisibility(View.GONE);
                mButtons.remove(classifyView);
            }
        }
    }

    private void setPanelPadding(Launcher launcher) {
        if (Utilities.isVerticalDock(launcher)) {
            return;
        }
        int realDockIcon = launcher.getResources().getDimensionPixelSize(R.dimen.transitions_wisdomcell_width);
        int compensationPadding = launcher.getResources().getDimensionPixelSize(
            R.dimen.transitions_wisdomcell_compensation_padding);
        Point screenSize = LayoutUtil.getScreenSize(launcher, false, true);
        // The screen width left after the icons is split into 7 + n units: 4 units of padding on
        // each side plus one unit per spacer. With 3 buttons that is 4 + 4 + 2 = 10; with 2
        // buttons it is 4 + 4 + 1 = 9.
        int sizeUnit = 7 + mButtons.size();
        // Worked example: width 1080, icon 200 and 3 buttons give (1080 - 600) / 10 = 48 px per
        // unit; a negative share becomes 0.
        int padding = DataProcessUtil.getMaxValue((screenSize.x - realDockIcon * mButtons.size()) / sizeUnit, 0);
        // Continuing the example, each side gets 4 * 48 = 192 px plus the compensation padding.
        padding = 4 * padding + compensationPadding;
        setPaddingRelative(padding, this.getPaddingTop(), padding, this.getPaddingBottom());
    }

    private void setButtonAndSpaceViewSize(Launcher launcher) {
        // Buttons are laid out with this width, while the unit arithmetic in setPanelPadding and
        // getSpaceWidth uses transitions_wisdomcell_width.
        int realDockIcon = launcher.getResources().getDimensionPixelSize(R.dimen.transitions_wisdomcell_realy_width);
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        for (TextView button : mButtons) {
            button.setLayoutParams(new LayoutParams(realDockIcon, LayoutParams.WRAP_CONTENT));
        }
        // Adapt buttons height for a horizontal dock
        if (!Utilities.isVerticalDock(launcher)) {
            // Measures children with zero, that is UNSPECIFIED, specs, so measured heights reflect
            // content alone before any real layout pass.
            measureChildren(0, 0);
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (TextView button : mButtons) {
                int measuredHeight = button.getMeasuredHeight();
                min = Math.min(min, measuredHeight);
                max = Math.max(max, measuredHeight);
            }
            // Every button gets the tallest measured height so labels with different line counts
            // line up; heights of 120 and 150 make every button 150.
            height = max;
            for (TextView button : mButtons) {
                button.setHeight(height);
            }
        }
        // For a vertical dock, height is still WRAP_CONTENT, and the spacer then uses the icon
        // width instead.
        setSpaceViewSize(launcher, realDockIcon, height);
    }

    private void setSpaceViewSize(Launcher launcher, int realDockW, int realDockH) {
        LinearLayout.LayoutParams spaceViewLp;
        // A vertical dock stacks buttons, so spacers separate them by height; a horizontal dock
        // separates them by width at the shared button height.
        if (Utilities.isVerticalDock(launcher)) {
            int spaceH = getSpaceHeight(launcher);
            spaceViewLp = new LayoutParams(realDockW, spaceH);
        } else {
            int spaceW = getSpaceWidth(launcher);
            spaceViewLp = new LayoutParams(spaceW, realDockH);
        }
        findViewById(R.id.wisdom_space1).setLayoutParams(spaceViewLp);
        // The second spacer is sized only when all three buttons are visible, matching two gaps
        // between three buttons.
        if (RoPropConstant.IS_WISDOM_LAYOUT_COLOR_ENABLE && RoPropConstant.IS_WISDOM_LAYOUT_CLASSIFY_ENABLE) {
            findViewById(R.id.wisdom_space2).setLayoutParams(spaceViewLp);
        }
    }

    private int getSpaceWidth(Launcher launcher) {
        int compensationPadding = getResources().getDimensionPixelSize(
            R.dimen.transitions_wisdomcell_compensation_padding);
        int realDockIcon = getResources().getDimensionPixelSize(
            R.dimen.transitions_wisdomcell_width);
        Point screenSize = LayoutUtil.getScreenSize(launcher, false, true);
        int sizeUnit = 7 + mButtons.size();
        // Same unit as setPanelPadding plus twice the compensation padding: with 1080, 200 and 3
        // buttons this gives 48 + 2 * compensation.
        int space = (screenSize.x - mButtons.size() * realDockIcon) / sizeUnit + compensationPadding * 2;
        return space;
    }

    private int getSpaceHeight(Launcher launcher) {
        // Space height between buttons for a vertical dock
        int availabelHeight = 0;
        int buttonsTotalH = 0;
        // Content-only measurement, as in setButtonAndSpaceViewSize, gives the heights summed
        // below.
        measureChildren(0, 0);
        for (TextView buton : mButtons) {
            if (buton == null) {
                continue;
            }
            buttonsTotalH = buttonsTotalH + buton.getMeasuredHeight();
        }
        Point screenSize = LayoutUtil.getScreenSize(launcher, false, true);
        int sizeUnit = 7 + mButtons.size();
        availabelHeight = screenSize.y - buttonsTotalH;
        // Example: screen height 2340 and three 150 px buttons leave 1890, and 1890 / 10 = 189 px
        // per gap; a zero or negative remainder gives 0.
        availabelHeight = availabelHeight > 0 ? availabelHeight / sizeUnit : 0;

        return availabelHeight;
    }

    @Override
    public void onClick(View view) {
        Launcher launcher = Launcher.getLauncher();
        // All guards must pass; a failed click changes no selection.
        if (!isResponseClick(launcher, view)) {
            return;
        }
        // Clearing before selecting leaves exactly one selected button, and that selected state
        // makes isResponseClick ignore repeat taps on it.
        clearAllViewState();
        setClickState(view);
        int layoutId;
        switch (view.getId()) {
            case R.id.initial_layout_button:
                layoutId = 0;
                final OriginLauncherModel model = WisdomBackup.getInstance().getOriginModel();
                // Remove-then-add keeps the callback registered at most once across taps. The
                // early return skips showing the layout, the time view and reporting; onLoaded
                // finishes the switch later while this button stays selected.
                if (model != null && model.isLoading()) {
                    model.removeCallback(mCallback);
                    model.addCallback(mCallback);
                    showOriginalLoadingProgressbar();
                    return;
                }
                break;
            case R.id.color_layout_button:
                layoutId = 1;
                break;
            case R.id.classify_layout_button:
                layoutId = 2;
                break;
            default:
                // An unknown id still flows on as -1 to the manager and reporter.
                layoutId = -1;
                break;
        }
        showOrHideOriginTime(launcher, layoutId);

        // Passes false here; the deferred path in updateLayoutWhenOriginalDataLoaded passes true
        // once loading ends.
        launcher.getWisdomLayoutHatBar().switchWisdomApplyButtonState(false);
        Workspace workspace = launcher.getWorkspace();
        WisdomLayoutManager.getInstance().showWisdomLayoutScreen(workspace, layoutId, true);
        //Monitor click event
        WisdomLayoutReporter.reportClickLayoutType(getContext(), layoutId);
    }

    private void showOrHideOriginTime(Launcher launcher, int layoutId) {
        View tvHideOriginTime = launcher.getOriginTimeView();
        if (tvHideOriginTime == null) {
            return;
        }
        // The origin time view shows only for layout 0; INVISIBLE keeps its space so nothing
        // around it shifts.
        if (layoutId == 0) {
            tvHideOriginTime.setVisibility(View.VISIBLE);
        } else {
            tvHideOriginTime.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isResponseClick(Launcher launcher, View view) {
        if (view == null || launcher == null) {
            Logger.warn(TAG, "isResponseClick invalid param");
            return false;
        }
        // A selected button is the current layout, so tapping it again does nothing.
        if (view.isSelected()) {
            Logger.info("isResponseClick view is selected");
            return false;
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null || workspace.isSwitchingState()) {
            Logger.warn(TAG, "isResponseClick workspace switch state");
            return false;
        }
        // Clicks count only in edit mode and not while the workspace is changing state.
        if (workspace.getState() != GridPagedWorkspace.State.EDIT_MODE) {
            Logger.warn(TAG, "isResponseClick wrong workspace state");
            return false;
        }
        if (WisdomLayoutAnimationUtil.isInWisdomLayoutAnimation(true)) {
            Logger.info(TAG, "isResponseClick in showing animation");
            return false;
        }

        // While the loading bar is on screen every button is ignored, so the layout cannot change
        // until onLoaded runs.
        if (mOriginalProgressBar != null && mOriginalProgressBar.isShown()) {
            Logger.info(TAG, "isResponseClick in showing original progress bar");
            return false;
        }
        return true;
    }

    private void setClickState(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setSelected(true);
        }
    }

    private void clearAllViewState() {
        if (mButtons != null && mButtons.size() > 0) {
            for (TextView v : mButtons) {
                v.setSelected(false);
                // Backgrounds are cleared along with the selected flag.
                v.setBackground(null);
            }
        }
    }

    /**
     * set selected state for current layout
     */
    public void setOriginSelected() {
        clearAllViewState();
        int lastLayoutType = WisdomLayoutUtil.getCurrentWisdomType();
        // Both -1 and 0 count as the initial layout.
        boolean isOriginLayout = lastLayoutType == -1
            || lastLayoutType == 0;
        boolean isBackupExist = WisdomBackup.getInstance()
            .isBackupExist(Settings.getLauncherType());
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "setCurrentSelected lastLayoutType:%d, isBackupExist:%b",
            lastLayoutType, isBackupExist));
        // Selects the initial button only when the initial layout is current and no backup exists
        // for the launcher type.
        if (!isOriginLayout || isBackupExist) {
            return;
        }
        TextView textView = getChildTextView(0);
        if (textView != null) {
            // The button is excluded from accessibility while it is marked selected, then included
            // again.
            textView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        setChildSelected(0);
        if (textView != null) {
            textView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    private void setChildSelected(int layoutType) {
        // An index past the visible buttons is ignored.
        if (layoutType < mButtons.size()) {
            mButtons.get(layoutType).setSelected(true);
        }
    }

    private TextView getChildTextView(int layoutType) {
        if (layoutType < mButtons.size()) {
            return mButtons.get(layoutType);
        }

        return null;
    }
    @Override
    protected void onDetachedFromWindow() {
        // Unregistering stops onLoaded from reaching a panel that is no longer attached.
        OriginLauncherModel model = WisdomBackup.getInstance().getOriginModel();
        if (model != null) {
            model.removeCallback(mCallback);
        }
        super.onDetachedFromWindow();
    }

    private void showOriginalLoadingProgressbar() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the root's XML layout params are not applied; lp below
        // supplies them.
        View progressbar = inflater.inflate(R.layout.original_progress_bar, null);
        if (progressbar instanceof FrameLayout) {
            mOriginalProgressBar = (FrameLayout) progressbar;
        } else {
            return;
        }
        // set default position to be the same as cells
        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        int height = FrameLayout.LayoutParams.MATCH_PARENT;
        int topMargin = 0;
        Optional<Workspace> workspace = WisdomLayoutUtil.getWorkspace();
        if (workspace.isPresent()) {
            Workspace ws = workspace.get();
            // The workspace is hidden while the bar covers it; removeOriginalProgressbar restores
            // alpha 1 outside overview state.
            ws.setAlpha(0);
            View cellLayout = ws.getDefaultScreenCellLayout();
            if (cellLayout != null) {
                // The bar matches the shrunken default cell layout: 2000 px at a shrink factor of
                // 0.8 gives 1600 px, placed at the layout's Y.
                height = (int) (cellLayout.getHeight() * ws.getEditModeShrinkFactor());
                topMargin = (int) cellLayout.getY();
            }
        }
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height,
            Gravity.TOP);
        lp.topMargin = topMargin;
        // With no drag layer the bar is never attached, so isShown stays false and clicks are not
        // blocked.
        WisdomLayoutUtil.getDragLayer().ifPresent(dl -> dl.addView(mOriginalProgressBar, lp));
    }

    /**
     * remove original progress bar
     */
    public void removeOriginalProgressbar() {
        // Alpha is restored only outside overview state.
        if (!RecentsAnimUtils.isOverviewState()) {
            WisdomLayoutUtil.getWorkspace().ifPresent(ws -> ws.setAlpha(1));
        }
        if (mOriginalProgressBar != null) {
            // The field keeps its reference after removal, but a detached bar is not shown, so
            // clicks pass again.
            WisdomLayoutUtil.getDragLayer().ifPresent(dl -> dl.removeView(mOriginalProgressBar));
        }
    }

    private OriginLauncherModel.Callbacks mCallback = new OriginLauncherModel.Callbacks() {
        @Override
        public void onLoaded() {
            OriginLauncherModel model = WisdomBackup.getInstance().getOriginModel();
            if (model != null) {
                // One-shot: the callback unregisters itself before acting.
                model.removeCallback(mCallback);
            }
            updateLayoutWhenOriginalDataLoaded();
        }
    };

    private void updateLayoutWhenOriginalDataLoaded() {
        // Acts only if the panel is still in wisdom layout mode and not in overview state;
        // otherwise nothing here changes.
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode() && !RecentsAnimUtils.isOverviewState()) {
            Logger.info(TAG, "original data loaded, update layout");
            WisdomLayoutUtil.getWorkspace().ifPresent(workspace -> WisdomLayoutManager.getInstance()
                 .showWisdomLayoutScreen(workspace,
                        0, false));
            // Restores the apply button state that onClick switched with false.
            WisdomLayoutUtil.getLauncher().ifPresent(l -> l.getWisdomLayoutHatBar().switchWisdomApplyButtonState(true));
            removeOriginalProgressbar();
        }
    }
}
