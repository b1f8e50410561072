/*
 * Shows the launcher's edit-mode button bar (wallpaper, widgets or service cards, wisdom layout,
 * transitions, more settings) and sizes its spacer views from the screen size. inflateStub
 * inflates the button container, then makeIconButtons collects the visible buttons into mButtons,
 * and setCellButtonSize divides the leftover width, or height on a vertical dock, among the
 * spacers. bindItems and clearItems attach and remove each button's top drawable, and bindItems
 * then evens out the button sizes. Every loop and size calculation works only on buttons that
 * makeIconButtons stored in mButtons, so inflateStub has to run before the other methods affect
 * any button. onClick acts only in edit mode: it reports the tap, then opens the matching screen.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.abilityformmanager.view.ServiceCardSheet;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicBindIcon;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

public class OverviewPanel extends LinearLayout implements View.OnClickListener, DynamicBindIcon,
        Insettable {
    /**
     * Holds only the buttons that passed makeIconButtons' checks, keyed by view id. Hidden buttons
     * are left out, so counts and indexes below cover visible buttons only.
     */
    private SparseArray<IconButton> mButtons;
    private LinearLayout mCellButtonContainer;
    private Launcher mLauncher;

    /**
     * Each row pairs a button view id with its default top drawable. SparseArray keeps keys
     * sorted, so mButtons index order follows ascending view id values, not the row order here.
     */
    private static int[][] sIds = {
            { R.id.wallpaper_button, R.drawable.wallpaper_button },
            { R.id.widget_button, R.drawable.service_card_button },
            { R.id.wisdom_layout_button, R.drawable.wisdom_layout_button },
            { R.id.transition_button, R.drawable.transition_button },
            { R.id.more_settings_button, R.drawable.more_settings_button },
    };

    /**
     * The view is attached in the same makeIconButtons pass that stores the entry, so every entry
     * in mButtons has a non-null button.
     */
    static class IconButton {
        private int drawableId;
        private int viewId;
        private View button;

        public IconButton(int viewId, int drawableId) {
            this.drawableId = drawableId;
            this.viewId = viewId;
        }

        public View getButton() {
            return button;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public int getViewId() {
            return viewId;
        }

        public void setButton(View button) {
            this.button = button;
        }
    }

    public OverviewPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverviewPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mButtons = new SparseArray<IconButton>();
        // The context must be a Launcher, otherwise this cast throws ClassCastException during
        // inflation.
        mLauncher = (Launcher) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * If the stub cannot be found, nothing is reset. resetLayout runs first because
     * resetAllTextViewsSize iterates the mButtons map that it fills.
     */
    public void inflateStub() {
        final ViewStub vs = (ViewStub) findViewById(R.id.cellbutton_container_stub);
        if (vs == null) {
            return;
        }

        ViewUtils.inflateViewStub(vs);
        resetLayout();
        resetAllTextViewsSize();
    }

    /**
     * Only TextView buttons are passed to CellNumCalculator; other view types keep their size
     * limits.
     */
    private void resetAllTextViewsSize() {
        for (int i = 0; i < mButtons.size(); i++) {
            IconButton iconButton = mButtons.valueAt(i);
            if (!(iconButton.getButton() instanceof TextView)) {
                continue;
            }
            TextView textView = (TextView) iconButton.getButton();
            CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(textView);
        }
    }

    /**
     * makeIconButtons must run before setCellButtonSize, because the spacer sizes are derived from
     * mButtons.size().
     */
    private void resetLayout() {
        mCellButtonContainer = (LinearLayout) findViewById(R.id.cellbutton_container);
        if (Settings.isProductivityDockEnable()) {
            mCellButtonContainer.setDefaultFocusHighlightEnabled(false);
        }
        makeIconButtons();

        setCellButtonSize();
    }

    /**
     * Clearing first keeps repeated calls from leaving stale entries. A view id with no view is
     * skipped silently. In safe mode the more-settings and wisdom-layout buttons are hidden, and
     * the wisdom-layout button is also hidden when the launcher type does not support it. Hidden
     * buttons get no listeners and are left out of mButtons.
     */
    private void makeIconButtons() {
        mButtons.clear();
        int length = sIds.length;
        boolean isInSafeMode = SafeModeManager.isSafeMode(getContext());
        for (int i = 0; i < length; i++) {
            IconButton iconButton = new IconButton(sIds[i][0], sIds[i][1]);
            View button = findViewById(iconButton.getViewId());
            if (button == null) {
                continue;
            }
            if (isInSafeMode) {
                if (button.getId() == R.id.more_settings_button) {
                    button.setVisibility(View.GONE);
                    continue;
                }
                if (button.getId() == R.id.wisdom_layout_button) {
                    button.setVisibility(View.GONE);
                    continue;
                }
            }

            if (isRemoveWisdomLayout(button)) {
                button.setVisibility(View.GONE);
                continue;
            }
            mButtons.put(iconButton.getViewId(), iconButton);
            button.setOnClickListener(this);
            button.setOnTouchListener(mLauncher.getHapticFeedbackTouchListener());
            if (Settings.isProductivityDockEnable()) {
                button.setOnKeyListener(new IconKeyEventListener());
                button.setOnHoverListener(ProductivityUtilities.CORNER_HOVER_LISTENER);
            }
            iconButton.setButton(button);
        }
    }

    /**
     * Returns true only for the wisdom-layout button, and only when the current launcher type does
     * not support wisdom layout.
     */
    private boolean isRemoveWisdomLayout(View button) {
        if (WisdomLayoutUtil.isWisdomLayoutSupport(Settings.getLauncherType())) {
            return false;
        } else if (button.getId() == R.id.wisdom_layout_button) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The spacers split the width that the fixed-width cells leave free. Example: width 1080, 5
     * buttons of 180 gives pool 180 and 12 shares, so 15 plus twice the compensation padding. If
     * nothing is free, the real width is used instead: 1080 - 5*240 - 2*10 = -140, and -140/4
     * gives -35. A negative result becomes a negative margin in setCellButtonSize. With one button
     * or none the result is 0.
     */
    private int getSpaceWidth() {
        int compensationPadding = getResources().getDimensionPixelSize(
                R.dimen.transitions_wisdomcell_compensation_padding);
        int cellWidth = getResources().getDimensionPixelSize(
                R.dimen.transitions_wisdomcell_width);
        Launcher launcher = this.mLauncher;
        Point point = LayoutUtil.getScreenSize(launcher, false, true);
        // Swaps the point in place so that x is the shorter side in portrait on devices that are
        // neither pads nor full displays.
        checkResetLayout(point);
        int spaceCount = mButtons.size() + 7;
        int spaceWidthPool = point.x - mButtons.size() * cellWidth;

        if (spaceWidthPool > 0) {
            return spaceWidthPool / spaceCount + 2 * compensationPadding;
        }

        int realWidth = getResources().getDimensionPixelSize(R.dimen.transitions_wisdomcell_realy_width);
        spaceWidthPool = point.x - mButtons.size() * realWidth - 2 * compensationPadding;
        if (mButtons.size() - 1 > 0) {
            return spaceWidthPool / (mButtons.size() - 1);
        } else {
            return 0;
        }
    }

    /**
     * The point is changed in place, and only when x is greater than y, so calling this twice is
     * harmless.
     */
    private void checkResetLayout(Point point) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !Utilities.isPadOrFullDisplay()) {
            if (point.x > point.y) {
                int temp = point.x;
                point.x = point.y;
                point.y = temp;
            }
        }
    }

    /**
     * measureChildren(0, 0) passes UNSPECIFIED specs, so each child reports its natural height,
     * and GONE children are not measured. Example: screen height 2340 and 5 buttons of 200 leave
     * 1340, which divided by 12 gives 111. Unlike getSpaceWidth, this does not swap the screen
     * size. The result is 0 when the buttons fill the height.
     */
    private int getSpaceHeight() {
        int count = mButtons.size();
        int heightTotal = 0;
        measureChildren(0, 0);

        for (int i = 0; i < count; i++) {
            IconButton iconButton = mButtons.valueAt(i);
            if (iconButton == null) {
                continue;
            }
            if (!(iconButton.getButton() instanceof TextView)) {
                continue;
            }
            heightTotal += ((TextView) iconButton.getButton()).getMeasuredHeight();
        }

        Launcher launcher = this.mLauncher;
        Point point = LayoutUtil.getScreenSize(launcher, false, true);
        int spaceCount = mButtons.size() + 7;
        int spaceHeightPool = point.y - heightTotal;

        if (spaceHeightPool > 0) {
            return spaceHeightPool / spaceCount;
        } else {
            return 0;
        }
    }

    /**
     * One LayoutParams object is set on every spacer, so changing it for one spacer changes all of
     * them. space1 and space2 must exist in the inflated layout. space3 is sized only when wisdom
     * layout is supported, and space4 only if it is present.
     */
    private void setCellButtonSize() {
        Resources res = mLauncher.getResources();
        int textviewRealWidth = res.getDimensionPixelSize(R.dimen.transitions_wisdomcell_realy_width);
        int textviewCellHeight = res.getDimensionPixelSize(R.dimen.overview_panel_height);

        boolean isVerticalDock = Utilities.isVerticalDock(getContext());
        LayoutParams params = null;
        int paddingLeft = 0;

        if (isVerticalDock) {
            int heightSpace = getSpaceHeight();
            params = new LayoutParams(textviewRealWidth, heightSpace);
        } else {
            int widthSpace = getSpaceWidth();
            // Spacer widths cannot be negative, so a negative share is moved into paddingLeft and
            // taken back later as overlap between buttons.
            if (widthSpace < 0) {
                paddingLeft = widthSpace;
                widthSpace = 0;
            }

            params = new LayoutParams(widthSpace, textviewCellHeight);
        }

        final View space1 = findViewById(R.id.space1);
        final View space2 = findViewById(R.id.space2);
        final View space3 = findViewById(R.id.space3);
        final View space4 = findViewById(R.id.space4);
        space1.setLayoutParams(params);
        space2.setLayoutParams(params);
        if (WisdomLayoutUtil.isWisdomLayoutSupport(Settings.getLauncherType())) {
            space3.setLayoutParams(params);
        }
        if (space4 != null) {
            space4.setLayoutParams(params);
        }

        int count = mButtons.size();
        // With the productivity dock, buttons wrap their content height; otherwise every button
        // gets the fixed panel height.
        int textViewHeight = Settings.isProductivityDockEnable() ? ViewGroup.LayoutParams.WRAP_CONTENT : textviewCellHeight;

        for (int i = 0; i < count; i++) {
            IconButton iconButton = mButtons.valueAt(i);
            if (!(iconButton.getButton() instanceof TextView)) {
                continue;
            }
            TextView buttonTextView = (TextView) iconButton.getButton();

            LinearLayout.LayoutParams buttonParams =
                    new LinearLayout.LayoutParams(textviewRealWidth, textViewHeight);
            // The first and last buttons by index (ascending id order) keep their margins. Each
            // inner button shifts start by the negative amount and adds the same start padding, so
            // -35 gives margin -35 and padding 35, and its content stays where it was.
            if (paddingLeft < 0 && (i != 0 && i != count - 1)) {
                buttonParams.setMarginStart(paddingLeft);
                buttonTextView.setPaddingRelative(-paddingLeft, buttonTextView.getPaddingTop(),
                        buttonTextView.getPaddingRight(), buttonTextView.getPaddingBottom());
            }
            buttonTextView.setLayoutParams(buttonParams);
        }
    }

    /**
     * Taps are ignored while the workspace is switching state, outside EDIT_MODE, or on a quick
     * double click.
     */
    @Override
    public void onClick(View v) {
        Workspace workspace = mLauncher.getWorkspace();
        if (workspace.isSwitchingState()) {
            return;
        }
        final GridPagedWorkspace.State workspaceState = workspace.getState();
        if (workspaceState != GridPagedWorkspace.State.EDIT_MODE) {
            return;
        }
        if (ServiceCardUtils.isQuickDoubleClick()) {
            Logger.info("OverviewPanel ", "onClick is quick double click");
            return;
        }
        // COP is the button's index in mButtons, or -1 if its id is absent. When the widget
        // entrance is hidden, the widget button reports 5 instead. The report is sent before the
        // action runs.
        int COP = mButtons.indexOfKey(v.getId());
        if (!ServiceCardUtils.isShowWidgetEntrance(getContext())
                && v.getId() == R.id.widget_button) {
            COP = 5;
        }
        LauncherReporter.reportData(mLauncher, 1030, "{\"COP\":%d}", COP);
        switch (v.getId()) {
            case R.id.wallpaper_button:
                WallpaperUtil.startWallpaper(mLauncher);
                break;
            // Uses the same isShowWidgetEntrance test as bindItems, so the label and drawable the
            // user sees match the screen that opens.
            case R.id.widget_button:
                if (ServiceCardUtils.isShowWidgetEntrance(getContext())) {
                    mLauncher.showWidgetList();
                } else {
                    ServiceCardSheet.show(mLauncher);
                }
                break;
            case R.id.wisdom_layout_button:
                mLauncher.showWisdomLayout();
                break;
            case R.id.transition_button:
                mLauncher.showTransitions();
                break;
            case R.id.more_settings_button:
                ActivityUtil.startMoreSettings(mLauncher);
                mLauncher.setSwitchHomeMoreSettings(true);
                break;
            default:
                break;
        }
    }

    /**
     * The widget button swaps its label and drawable only when the widget entrance is shown;
     * otherwise it keeps the service card drawable from sIds. Resizing happens after the drawables
     * are attached because it depends on the measured heights.
     */
    @Override
    public void bindItems() {
        Resources res = mLauncher.getResources();
        int count = mButtons.size();
        final boolean showWidgetEntrance = ServiceCardUtils.isShowWidgetEntrance(getContext());
        for (int i = 0; i < count; i++) {
            IconButton iconButton = mButtons.valueAt(i);
            if (!(iconButton.getButton() instanceof TextView)) {
                continue;
            }
            TextView buttonTextView = (TextView) iconButton.getButton();

            int drawableId = iconButton.getDrawableId();

            if (iconButton.getViewId() == R.id.widget_button && showWidgetEntrance) {
                buttonTextView.setText(R.string.add_widgets);
                drawableId = R.drawable.widget_button;
            }

            final Drawable dr = res.getDrawable(drawableId);
            updateIconButton(buttonTextView);
            buttonTextView.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
        }

        // On a vertical dock the spacer heights depend on the new measured text heights, so the
        // whole layout is recomputed. Otherwise the button heights are only made equal.
        final boolean isVerticalDock = Utilities.isVerticalDock(getContext());
        if (isVerticalDock) {
            setCellButtonSize();
        } else {
            reCalcChildHeight();
        }
    }

    /**
     * Changes padding only when the productivity dock is on and the fold device is not in its main
     * display mode; otherwise the existing padding is kept.
     */
    private void updateIconButton(TextView buttonTextView) {
        if (Settings.isProductivityDockEnable() && !FoldDeviceManager.isMainDisplayModeWithFoldDevice2()) {
            buttonTextView.setCompoundDrawablePadding(mLauncher.getResources()
                    .getDimensionPixelSize(R.dimen.text_view_in_editmode_margin_between_image));
            int pad = mLauncher.getResources().getDimensionPixelSize(R.dimen
                    .text_view_in_editmode_around_padding);
            buttonTextView.setPadding(pad, pad, pad, pad);
        }
    }

    /**
     * Measures at natural size and finds the smallest and largest TextView heights. If they match,
     * it returns early; otherwise every TextView gets the tallest height, so 180, 180 and 220 all
     * become 220. With no TextViews the sentinels differ, but the second loop finds nothing to
     * change.
     */
    private void reCalcChildHeight() {
        int heightMin = Integer.MAX_VALUE;
        int heightMax = Integer.MIN_VALUE;
        measureChildren(0, 0);
        int count = mButtons.size();
        for (int i = 0; i < count; i++) {
            IconButton iconButton = mButtons.valueAt(i);
            if (iconButton == null) {
                continue;
            }
            if (iconButton.getButton() instanceof TextView) {
                int height = ((TextView) iconButton.getButton()).getMeasuredHeight();
                heightMin = Math.min(heightMin, height);
                heightMax = Math.max(heightMax, height);
            }
        }

        if (heightMin == heightMax) {
            return;
        }

        for (int i = 0; i < count; i++) {
            IconButton iconButton = mButtons.valueAt(i);
            if (iconButton == null) {
                continue;
            }
            if (iconButton.getButton() instanceof TextView) {
                ((TextView) iconButton.getButton()).setHeight(heightMax);
            }
        }
    }

    /**
     * Removes only the compound drawables. Text, padding and height set by bindItems are left as
     * they are.
     */
    @Override
    public void clearItems() {
        int count = mButtons.size();
        for (int i = 0; i < count; i++) {
            IconButton iconButton = mButtons.valueAt(i);
            if (!(iconButton.getButton() instanceof TextView)) {
                continue;
            }
            TextView buttonTextView = (TextView) iconButton.getButton();

            buttonTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Insets are only logged; the panel's layout does not use them.
     */
    @Override
    public void setInsets(Rect insets) {
        Logger.info("OverviewPanel ", "setInsets:" + insets + " view:" + this);
    }

    /**
     * Returning true also keeps the event from reaching the parent's onTouchEvent or views drawn
     * beneath the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume every touch event on the panel
        return true;
    }
}
