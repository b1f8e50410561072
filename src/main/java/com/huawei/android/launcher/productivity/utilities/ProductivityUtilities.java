/*
 * Static helpers for the launcher's productivity dock mode: hover and keyboard focus backgrounds,
 * rounded outline clipping, hit tests for icons and their titles, and filtering of right-button
 * mouse events. The class shares four static flags among its members. sIsFirstHoverMove is
 * re-armed by the hover listener on enter and exit, and used up on the first move over a TaskView;
 * setIsAnim can block that first move. sIsTriggeredRecentsFromAltTab is set through
 * setTriggeredRecentsFromAltTab and used up once by setFocusEffectWhenTriggerdFromAltTab, while
 * sIsRightButtonPressed carries right-button state from one event to the next.
 */
package com.huawei.android.launcher.productivity.utilities;

import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderAddButton;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.Logger;

/**
 * ProductivityUtilities DesktopMode utilities class
 *
 */
public class ProductivityUtilities {
    /**
     * Logs and returns true for every generic motion event, so a view using this listener consumes
     * all of them.
     */
    public static final View.OnGenericMotionListener INTERCEPT_MOTION_EVENTS
            = (View v, MotionEvent event) -> {
                Logger.info("ProductivityUtilities ", "intercept motion events");
                return true;
            };

    /**
     * Hover listener that moves focus and the hover background to whichever view the pointer is
     * over.
     */
    public static final View.OnHoverListener CORNER_HOVER_LISTENER
            = (View v, MotionEvent event) -> {
        // Null input is reported as handled and changes nothing.
        if (v == null || event == null) {
            return true;
        }
        // While the single-to-double animation runs, task views leave the hover unhandled and keep
        // their focus and background.
        if (v instanceof TaskView && RecentsAnimUtils.isSingleToDoubleAnimRunning()) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_HOVER_MOVE:
                // Task views get focus on the first move after an enter, not on the enter itself,
                // and not while sIsAnim is set. Clearing the flag makes later moves do nothing
                // until the next enter or exit.
                if (ProductivityUtilities.sIsFirstHoverMove && v instanceof TaskView
                        && !ProductivityUtilities.sIsAnim) {
                    ProductivityFocusUtilities.dismissFocusViewBackground();
                    v.requestFocus();
                    setHoverBackground(v);
                    sIsFirstHoverMove = false;
                }
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                if (v instanceof TaskView) {
                    sIsFirstHoverMove = true;
                } else {
                    v.requestFocus();
                    ProductivityFocusUtilities.dismissFocusViewBackground();
                    setHoverBackground(v);
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                if (v instanceof TaskView) {
                    v.clearFocus();
                }
                // Every view gets the exit colour back, only task views drop focus, and the
                // first-move flag is re-armed.
                v.setBackgroundResource(R.color.icon_hover_exit_bgcolor);
                sIsFirstHoverMove = true;
                break;
            default:
                break;
        }
        // TextView and its subclasses leave the hover unhandled, and every other view consumes it.
        return !(v instanceof TextView);
    };
    private static boolean sIsFirstHoverMove = true;
    private static boolean sIsTriggeredRecentsFromAltTab = false;
    private static boolean sIsRightButtonPressed = false;
    private static boolean sIsAnim = false;

    /**
     * set outline provider of view.
     *
     * @param clipView clip view
     * @param cornerRadius corner Radius
     */
    public static void setClipViewCornerRadius(final View clipView, final int cornerRadius) {
        // A radius of zero or less, or no launcher instance, leaves the view's outline and
        // clipping unchanged.
        if (clipView == null || cornerRadius <= 0 || Launcher.getLauncher() == null) {
            return;
        }
        clipView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (view == null || outline == null) {
                    Logger.err("ProductivityUtilities ", "getOutline.param is null."
                            + "view:" + view + " .outline:" + outline);
                    return;
                }
                // The height comes from getOverviewPanelCorner, not always from the view. For
                // example, an overview panel widget with a 48 px button height and a 4 px focus
                // paint width gets a 52 px round rect, whatever its real height.
                outline.setRoundRect(0, 0, view.getWidth(), getOverviewPanelCorner(view),
                        cornerRadius);
            }
        });
        // Without this the outline only shapes the shadow and the content is not clipped.
        clipView.setClipToOutline(true);
    }

    /**
     * Returns the view's own height, or for overview panel widgets the button height plus the
     * focus paint width.
     */
    private static int getOverviewPanelCorner(View view) {
        int viewHeight = view.getHeight();
        if (Launcher.getLauncher() != null
                && ProductivityDeskFocusHelper.isOverviewPanelWidget(view)) {
            viewHeight = Launcher.getLauncher().getResources()
                    .getDimensionPixelSize(R.dimen.overview_panel_button_height)
                    + Launcher.getLauncher().getResources().getDimensionPixelSize(
                            R.dimen.productivity_focus_paint_width);
        }

        return viewHeight;
    }

    /**
     * RecentDock view transform coordinates and save them in coord array
     *
     * @param view view of icon
     * @param coord coordinates array
     */
    public static void getRecentDockIconCoord(View view, float[] coord) {
        // Adds offsets to the values already in coord, so the caller must set them first. For
        // example, coord {0,0}, a view at left 10 and top 20, and a parent at left 5 and top 100
        // give {15,120}. If the parent is not a ShortcutAndWidgetContainer, coord stays unchanged.
        if (coord == null || view == null) {
            return;
        }
        ShortcutAndWidgetContainer parent = null;

        if (view.getParent() instanceof ShortcutAndWidgetContainer) {
            coord[0] += view.getLeft();
            coord[1] += view.getTop();
            parent = (ShortcutAndWidgetContainer) view.getParent();
        }

        if (parent != null) {
            coord[0] += parent.getLeft();
            coord[1] += parent.getTop();
        }
    }

    /**
     * set hover background and change view background
     *
     * @param view view to change background
     */
    public static void setHoverBackground(View view) {
        if (view == null) {
            return;
        }
        // Each call replaces the background and installs a new focus listener instance.
        view.setBackground(view.getContext().getDrawable(R.drawable.hover_background_shape));
        view.setOnFocusChangeListener(new ProductivityDeskFocusHelper.FocusChangeListener());
    }

    /**
     * set keyboard selected background on given view.
     *
     * @param view may be app icon and task view of recent dock
     */
    public static void setKeySelectedBackground(View view) {
        if (view == null) {
            return;
        }
        // Same as setHoverBackground, but with the keyboard selection drawable.
        view.setBackground(
                view.getContext().getDrawable(R.drawable.keyboard_selected_background_shape));
        view.setOnFocusChangeListener(new ProductivityDeskFocusHelper.FocusChangeListener());
    }

    /**
     * close empty menu
     *
     * @param launcher launcher instance
     */
    public static void closeEmptyMenu(final Launcher launcher) {
        if (launcher == null) {
            return;
        }
        // Without a workspace there is no pop helper to reach, so the method returns quietly.
        Workspace workspace = launcher.getWorkspace();
        if (null == workspace) {
            return;
        }

        Logger.info("ProductivityUtilities ", "closeEmptyMenu");
        workspace.getLauncherPopHelper().dismissEmptyMenu();
    }

    /**
     * is view in hotseat
     *
     * @param focusView view to check
     * @return true: focus view is in hotseat / false: not in hotseat
     */
    public static boolean isHotseatView(View focusView) {
        // Only BubbleTextView and FolderIcon are checked; any other view, including null, returns
        // false.
        long container;
        if (focusView instanceof BubbleTextView) {
            container = ((BubbleTextView) focusView).getInfo().getContainer();
        } else if (focusView instanceof FolderIcon) {
            container = ((FolderIcon) focusView).getInfo().getContainer();
        } else {
            return false;
        }
        // -101 is the hotseat container id
        return container == -101L;
    }

    /**
     * is point in hot area
     *
     * @param view icon view
     * @param rectF rect of Target
     */
    public static boolean isPointInHotArea(View view, final float x, final float y, Rect rectF) {
        if (view == null || rectF == null) {
            return false;
        }

        // The icon is treated as a square of the calculated icon size. Card folders use their own
        // width and height when their calculator exists.
        int iconWidth = (int) CellNumCalculator.getInstance(view.getContext()).getIconSize(true);
        int iconHeight = iconWidth;
        if (view instanceof CardFolder) {
            CardFolder cardFolderView = (CardFolder) view;
            if (cardFolderView.getCardFolderCalculator() != null) {
                iconWidth = cardFolderView.getCardFolderCalculator().getCardFolderWidth();
                iconHeight = cardFolderView.getCardFolderCalculator().getCardFolderHeight();
            }
        }
        // Horizontal inset that centres the icon in the view; a view 100 px wide with a 60 px icon
        // gives 20.
        int offsetX = (view.getWidth() - iconWidth) / 2;
        ShortcutAndWidgetContainer parent;
        // rectF is both input and output. Its top is replaced by the absolute top only under a
        // ShortcutAndWidgetContainer, and otherwise keeps the caller's value. Its left is always
        // added to the caller's left.
        if (view.getParent() instanceof ShortcutAndWidgetContainer) {
            parent = (ShortcutAndWidgetContainer) view.getParent();
            rectF.top = view.getTop() + parent.getTop();
        }
        rectF.top += view.getPaddingTop();
        rectF.left += offsetX;
        rectF.right = rectF.left + iconWidth;
        rectF.bottom = rectF.top + iconHeight;
        // Example: rectF starts at zero, view top 50, parent top 0, padding 8, view width 100,
        // icon 60. The icon box is (20,58)-(80,118), and a miss there falls through to the title
        // test.
        return rectF.contains((int) x, (int) y) || isInTitleArea(view, rectF, x, y);
    }

    /**
     * Builds a text box under the icon rect and tests the point against it. Views that are neither
     * bubbles nor folder icons never match.
     */
    private static boolean isInTitleArea(View view, Rect rect, float x, float y) {
        if (view == null || rect == null) {
            return false;
        }
        int paddingTop = 0;
        String textStr = null;
        BubbleTextView textView = null;
        Paint textPaint = null;
        if (view instanceof BubbleTextView) {
            textView = (BubbleTextView) view;
            ShortcutInfo info = textView.getInfo();
            // Titles are taken only outside the container id that isHotseatView checks, so those
            // icons hit-test on the icon alone. A FolderAddButton uses its displayed text instead.
            if (info != null && info.getContainer() != -101L
                    && info.getTitle() != null) {
                textStr = info.getTitle().toString();
            }
            if (view instanceof FolderAddButton && textView.getText() != null) {
                textStr = textView.getText().toString();
            }
        } else if (view instanceof FolderIcon) {
            // Folder icons measure the text of their name child view.
            textView = (BubbleTextView) ((FolderIcon) view).findViewById(R.id.folder_icon_name);
            if (textView != null && textView.getText() != null) {
                textStr = textView.getText().toString();
            }
        } else {
            return false;
        }
        if (textView != null) {
            textPaint = textView.getPaint();
            paddingTop = textView.getCompoundDrawablePadding();
        }
        // This box stays empty when there is no text, paint or launcher, and an empty Rect
        // contains no point, so the test returns false.
        Rect textRect = new Rect(0, 0, 0, 0);
        Launcher launcher = Launcher.getLauncher();
        if (textPaint != null && textStr != null && launcher != null) {
            textPaint.getTextBounds(textStr, 0, textStr.length(), textRect);
            int width = textRect.width();
            int height = textRect.height();
            // The text box is centred under the icon. For example, rect left 20, width 60, text
            // width 40 give left 30 and right 70.
            textRect.top = rect.bottom;
            textRect.left = rect.left + rect.width() / 2 - width / 2;
            textRect.right = textRect.left + width;
            int offsetY = view.getResources().getDimensionPixelSize(R.dimen.cell_offset_y);
            // Two-line app names double the text height added below the icon.
            if (IconUtil.isAppNameTwoLine(launcher)
                    && IconUtil.isAppNameCalculateTwoLine(launcher)) {
                textRect.bottom = textRect.top + offsetY + paddingTop + height * 2;
            } else {
                textRect.bottom = textRect.top + offsetY + paddingTop + height;
            }
        }
        return textRect.contains((int) x, (int) y);
    }

    /**
     * if it is productivity dock mode
     * set sIsTriggeredRecentsFromAltTab to the given value
     *
     * @param isTriggeredRecentsFromAltTab is triggered recents from AltTab
     */
    public static void setTriggeredRecentsFromAltTab(boolean isTriggeredRecentsFromAltTab) {
        // When the dock is disabled the flag is not written at all, so a reset to false is skipped
        // too.
        if (!Settings.isProductivityDockEnable()) {
            return;
        }
        sIsTriggeredRecentsFromAltTab = isTriggeredRecentsFromAltTab;
    }

    /**
     * set focus effect when trigger recents and mode is keyboard mode
     *
     * @param recentsView recents view
     */
    public static void setFocusEffectWhenTriggerdFromAltTab(RecentsView recentsView) {
        // The focus effect runs once for each trigger; the flag is cleared afterwards.
        if (recentsView == null || !isTriggeredRecentsFromAltTab()) {
            return;
        }

        View currentTaskView = recentsView.getPageAt(recentsView.getCurrentPage());
        if (currentTaskView != null) {
            currentTaskView.setBackground(recentsView.getResources().getDrawable(
                    R.drawable.keyboard_selected_background_shape));
            recentsView.setSelectedTaskView(currentTaskView);
        }
        // Clears the flag so later recents openings that were not started by Alt-Tab show no
        // keyboard selection.
        setTriggeredRecentsFromAltTab(false);
    }

    /**
     * need to ignore button secondary event
     *
     * @param ev mouse motion event
     * @return true - ignore
     */
    public static boolean needIgnoreButtonSecondaryEvent(MotionEvent ev) {
        // Returns true for events that belong to a right-button gesture. A state of exactly
        // BUTTON_SECONDARY sets the flag and is ignored, and so is each later event that keeps
        // that exact state. The first event after the right button is released is also ignored,
        // and it clears the flag.
        if (ev == null || !Settings.isProductivityDockEnable()) {
            return false;
        }
        boolean isRightPressed = ev.isButtonPressed(MotionEvent.BUTTON_SECONDARY);
        // A press that comes while the flag is set and the right button is up clears the flag
        // first, so that press is not swallowed by the release rule below.
        if (ev.getAction() == MotionEvent.ACTION_BUTTON_PRESS
                && sIsRightButtonPressed && !isRightPressed) {
            sIsRightButtonPressed = false;
        }
        if (!isRightPressed && sIsRightButtonPressed) {
            sIsRightButtonPressed = false;
            return true;
        }
        // The check uses exact equality, so the right button held together with another button is
        // not ignored.
        if (ev.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            sIsRightButtonPressed = true;
            return true;
        }
        return false;
    }

    private static boolean isTriggeredRecentsFromAltTab() {
        return sIsTriggeredRecentsFromAltTab;
    }

    /**
     * Set while an animation runs; while it is true, the hover listener skips the first-move focus
     * on task views.
     */
    public static void setIsAnim(boolean isAnim) {
        sIsAnim = isAnim;
    }
}
