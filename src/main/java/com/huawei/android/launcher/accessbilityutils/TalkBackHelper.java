/*
 * Builds the text that TalkBack speaks for launcher icons, folders, cards and drag gestures, and
 * sets the accessibility importance of workspace and hotseat pages. An icon label is built in
 * stages: an ability-form suffix, the download name and progress, a clone suffix, a
 * contact-shortcut wording, the unread count, and finally a dock or card-folder context. Announcer
 * methods format resource strings and pass them either to the drag controller's state announcer,
 * during a drag, or to Utilities.sendAccessibilityEvent. Static flags record whether an edge
 * warning was already spoken during the current approach and whether focus stayed inside the
 * hotseat; the dock prefix in icon labels reads the second flag back. Many announcers return early
 * when TalkBack is off or no launcher instance exists.
 */
package com.huawei.android.launcher.accessbilityutils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragUtils;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.HotseatCellLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.utils.BaseSystemSwitchUtils;
import com.huawei.android.launcher.abilityform.utils.SystemSwitchUtilsManager;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.PreviewItemWrapperView;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditItemView;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderCellLayout;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All members are static, so the flags and the runnable below are shared by every caller in the
 * process rather than belonging to any one view.
 */
public class TalkBackHelper {
    /**
     * Set when an edge warning has been spoken and cleared once the drag point is away from both
     * edges, so announceDragOverEdged speaks once per approach to an edge instead of on every move
     * event. The left and right edges share this one flag.
     */
    private static AtomicBoolean sHasAnnounceEdged = new AtomicBoolean(false);

    /**
     * Created lazily by initClerFoucsHotSetRunnable and then reused, so that removeCallbacks in
     * setFoucsHotseat can cancel a pending reset by matching this same instance.
     */
    private static Runnable sClerFoucsHotSet;

    /**
     * Becomes true on setFoucsHotseat(true) and goes back to false only when the delayed reset
     * runnable runs.
     */
    private static boolean sIsFoucsHotseat = false;
    /**
     * Becomes true when setFoucsHotseat(true) arrives while sIsFoucsHotseat is already true; while
     * it is set, appInDockOrCardFolderDescription leaves out the dock prefix.
     */
    private static boolean sIsBeforeFoucsHotseat = false;

    /**
     * Prefers the description carried as an intent extra and builds one from the shortcut id only
     * when that extra is empty. Null input logs and returns "", so callers can test the result
     * with TextUtils.isEmpty.
     */
    public static String getContactsDescription(ShortcutInfo info, Context context) {
        if (info == null || context == null) {
            Logger.ii("TalkBackHelper ", "getPeopleDescription input parameter is null");
            return "";
        }
        String peopleAppDescription = getDescriptionFromContacts(info);
        return TextUtils.isEmpty(peopleAppDescription)
                ? getDescriptionFromLauncher(info, context) : peopleAppDescription;
    }

    /**
     * Handles only item type 7; every other type yields "". The shortcut id must contain the
     * contacts package name, and its prefix then picks the dial, send-message or view-contact
     * wording, each formatted with the item title. Example: an id that starts with
     * "shortcut-call-content" and contains com.android.contacts gives the dial-number string
     * filled with the title.
     */
    private static String getDescriptionFromLauncher(ShortcutInfo info, Context context) {
        if (info.getItemType() != 7) {
            return "";
        }
        String contactShortcutId = IntentUtils.getIntentStringExtra(info.mIntent,
                "shortcut_id", "");
        // The extra defaults to "", so a shortcut with no id fails this test and falls through to
        // the final empty return.
        if (!TextUtils.isEmpty(contactShortcutId)
                && contactShortcutId.contains("com.android.contacts")) {
            if (contactShortcutId.startsWith("shortcut-call-content")) {
                return String.format(Locale.ROOT, context.getString(
                        R.string.content_description_shortcut_dial_number),
                        info.getTitle());
            } else if (contactShortcutId.startsWith("shortcut-sendto-content")) {
                return String.format(Locale.ROOT, context.getString(
                        R.string.content_description_shortcut_send_message),
                        info.getTitle());
            } else {
                // Any contacts id that matches neither prefix falls back to the view-contact
                // wording.
                return String.format(Locale.ROOT, context.getString(
                        R.string.content_description_shortcut_view_contact),
                        info.getTitle());
            }
        }
        return "";
    }

    /**
     * Reads the EXTRA_SHORTCUT_CONTENT_DESCRIPTION string extra from the item's intent and
     * defaults to "", so an absent extra looks the same as an empty one.
     */
    public static String getDescriptionFromContacts(ShortcutInfo info) {
        return (info == null) ? "" : IntentUtils.getIntentStringExtra(info.getIntent(),
                "EXTRA_SHORTCUT_CONTENT_DESCRIPTION", "");
    }

    /**
     * For a clone app, appends the clone_app string directly after the title with no separator.
     * For a non-clone item, or when info or context is null, returns the title unchanged.
     */
    public static String addCloneDescription(ShortcutInfo info, String title, Context context) {
        return (info == null || context == null) ? title : (info.isCloneApp
                ? title + String.format(Locale.ROOT, context.getString(R.string.clone_app))
                : title);
    }

    /**
     * Copies hasSelectedLabel into the view's checkbox status. It runs as a side effect of
     * building the title, so the checkbox status is refreshed every time the label is recomputed.
     */
    private static void setSelectedLabelDescription(BubbleTextView view) {
        if (view == null) {
            return;
        }
        boolean hasSelectedLable = view.hasSelectedLabel();
        view.setCheckBoxStatus(hasSelectedLable);
    }

    /**
     * True only when the item supports the ability-form swipe and the launcher is not in edit
     * mode; null arguments log a warning and return false. Its result decides the title suffix,
     * the custom node action and which view the drag layer records as focused.
     */
    public static boolean needAnnounceAbilityForm(ShortcutInfo info, Launcher launcher,
            BubbleTextView view) {
        if (info == null || launcher == null || view == null) {
            Logger.warn("TalkBackHelper ", "needAnnounceAbilityForm input parameter is null");
            return false;
        }
        return AbilityFormUtil.isSupportAbilityFormSwipe(info, view) && !launcher.isInEditMode();
    }

    /**
     * Only DownloadCutInfo items of item type 6 change: the download app name and a comma go in
     * front, and the progress text is appended with no separator. Example: name "Maps", title
     * "Paused", progress "40%" gives "Maps,Paused40%". Every other item returns the title
     * untouched.
     */
    private static String getDownLoadAppDescription(ShortcutInfo info, String title) {
        String localTitle = title;
        if (!(info instanceof DownloadCutInfo)) {
            return localTitle;
        }
        if (info.getItemType() == 6) {
            DownloadCutInfo downloadInfo = (DownloadCutInfo) info;
            String downloadProgress = getDownLoadProgress(downloadInfo);
            localTitle = downloadInfo.getDownloadAppName() + "," + localTitle + downloadProgress;
        }
        return localTitle;
    }

    /**
     * Status 4 maps to the suspended string and any other status to the started string. Returns ""
     * when context is null or the item is not a download.
     */
    public static String getDownLoadingDescription(Context context, ShortcutInfo info) {
        if ((context == null) || !(info instanceof DownloadCutInfo)) {
            return "";
        }
        DownloadCutInfo downloadCutInfo = (DownloadCutInfo) info;
        return (downloadCutInfo.getDownloadStatus() == 4)
                ? context.getString(R.string.suspended) : context.getString(R.string.started);
    }

    private static String getDownLoadProgress(DownloadCutInfo info) {
        String downloadProgress = "";
        // The progress is treated as a fraction, scaled by 100 and truncated toward zero by the
        // cast, so 0.456 becomes 45.
        int progress = (int) (info.getDownloadProgress() * 100);
        int status = info.getDownloadStatus();
        // For statuses 10, 11 and 0 the result stays "", so no percentage is spoken for them.
        if ((status != 10) && (status != 11) && (status != 0)) {
            downloadProgress = progress + "%";
        }
        return downloadProgress;
    }

    /**
     * A positive unread count replaces the text with the unread_count plural. The count picks the
     * plural form and is passed together with the original text as the format arguments. A count
     * of zero or less returns the text unchanged.
     */
    private static String getUnReadNumDescription(ShortcutInfo info, Context context,
            String title) {
        String unReadNumDescription = title;
        int unreadNum = info.getUnreadCount();
        if (unreadNum > 0) {
            String unReaderSynth = context.getResources().getQuantityString(
                    R.plurals.unread_count, unreadNum, unReadNumDescription, unreadNum);
            unReadNumDescription = unReaderSynth;
        }
        return unReadNumDescription;
    }

    /**
     * Builds the spoken label in a fixed order: ability-form suffix, download prefix and progress,
     * clone suffix, contact description, unread count, then dock or card-folder context. Any null
     * argument returns "". info.getTitle() must be non-null, because toString is called on it.
     */
    public static String getBubbleTextViewTitle(ShortcutInfo info, Launcher launcher,
            BubbleTextView view) {
        if (info == null || launcher == null || view == null) {
            return "";
        }
        String title = info.getTitle().toString();
        // The ability-form suffix is added only when the swipe is supported and the view draws its
        // line for this launcher; the download step then wraps whatever text results.
        String appTitle = getDownLoadAppDescription(info,
                needAnnounceAbilityForm(info, launcher, view) && view.isDrawLine(launcher)
                        ? title + launcher.getString(R.string.support_ability_form) : title);
        appTitle = addCloneDescription(info, appTitle, launcher);
        // A non-empty contact description replaces the whole label built so far, dropping the
        // ability-form, download and clone parts; only the unread count is then applied on top of
        // it.
        String peopleDesc = getContactsDescription(info, launcher);
        appTitle = getUnReadNumDescription(info, launcher,
                !TextUtils.isEmpty(peopleDesc) ? peopleDesc : appTitle);
        // Updates the view's checkbox status as a side effect, before the final context step.
        setSelectedLabelDescription(view);
        // In edit mode, or when the view has no parent, the final step returns "", so the whole
        // label is then empty.
        return appInDockOrCardFolderDescription(view, launcher, appTitle);
    }

    /**
     * Checks the icon's grandparent. Under a HotseatCellLayout, the dock string and a comma go in
     * front unless getIsBeforeFoucsHotseat reports that focus was already in the dock. Under a
     * CardFolderCellLayout, a comma and the card-folder string follow the title. Anywhere else the
     * title is returned alone. Example: "Mail" on the first focus in the dock reads as the dock
     * string, a comma, then "Mail".
     */
    private static String appInDockOrCardFolderDescription(BubbleTextView view, Launcher launcher,
            String title) {
        if (view == null || launcher == null || launcher.isInEditMode()) {
            return "";
        }
        ViewParent parent = view.getParent();
        if (parent == null) {
            return "";
        }
        ViewParent p = parent.getParent();
        StringBuilder sb = new StringBuilder();
        // The dock prefix is spoken when focus enters the dock and then dropped while focus moves
        // among dock icons, because sIsBeforeFoucsHotseat stays set until the delayed reset runs.
        if (p instanceof HotseatCellLayout) {
            if (!getIsBeforeFoucsHotseat()) {
                sb.append(String.format(Locale.ROOT, launcher.getString(R.string.accessibility_dock)));
                sb.append(",");
            }
            sb.append(title);
        } else {
            sb.append(title);
            if (p instanceof CardFolderCellLayout) {
                sb.append(",")
                        .append(launcher.getApplicationContext().getString(
                                R.string.accessibility_app_in_card_folder));
            }
        }
        return sb.toString();
    }

    /**
     * On open, speaks the plural opened message with the folder name and item count, but only when
     * the folder holds at least one item. On close, always speaks the closed message.
     */
    public static void announceOpenCloseFolder(boolean isOpened, Context context, TextView folderName,
            int itemCount) {
        if (context == null || folderName == null) {
            return;
        }
        if (isOpened) {
            if (itemCount > 0) {
                Utilities.sendAccessibilityEvent(context.getResources().getQuantityString(
                        R.plurals.accessibility_folder_opened,
                        itemCount, folderName.getText(), itemCount));
            }
        } else {
            Utilities.sendAccessibilityEvent(String.format(Locale.ROOT, context.getString(
                    R.string.accessibility_folder_closed), folderName.getText()));
        }
        // Runs whether or not anything was spoken, so workspace pages are hidden even while an
        // empty folder is open and are restored again on close.
        setCellLayoutAccessibilityMode(isOpened);
    }

    /**
     * Marks the workspace itself not important, so it is no focus stop of its own. Each CellLayout
     * child gets NO_HIDE_DESCENDANTS when isShow is true, which hides its icons, or YES when
     * isShow is false. Children that are not CellLayouts keep their current setting.
     */
    public static void setCellLayoutAccessibilityMode(boolean isShow) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        workspace.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        int count = workspace.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = workspace.getChildAt(i);
            if (child instanceof CellLayout) {
                CellLayout cell = (CellLayout) child;
                if (isShow) {
                    cell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                } else {
                    cell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
        }
    }

    /**
     * Rejects null views and BubbleTextViews; BubbleTextView node info is set in
     * initBubbleTextViewAccessibilityNodeInfo instead. The description is replaced only when the
     * new one is non-empty. The delegate replaces any existing one on the view and captures
     * isChecked and isCheckable at call time, so the method must be called again whenever that
     * state changes.
     */
    public static void announceCheckBoxStatus(View view, boolean isChecked, boolean isCheckable,
            CharSequence description) {
        if (view == null || view instanceof BubbleTextView) {
            Logger.warn("TalkBackHelper ", "announceCheckBox view is null");
            return;
        }
        if (!TextUtils.isEmpty(description)) {
            view.setContentDescription(description);
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    Logger.warn("TalkBackHelper ", "announceCheckBox info is null");
                    return;
                }
                info.setCheckable(isCheckable);
                info.setChecked(isChecked);
            }
        });
    }

    /**
     * Treats x as the drag point, with the dragged view centred on it. The right gap is
     * screenWidth minus x minus half the view width; the left gap is x minus half the width.
     * Either gap is compared with 0.6 of the horizontal cell padding converted from dp to pixels.
     * The right edge is checked first.
     */
    public static void announceDragOverEdged(DragController dragController, Context context, float x) {
        if (dragController == null || context == null) {
            return;
        }
        DropTarget.DragObject dragObject = dragController.getDragObject();
        DragViewStateAnnouncer dragViewStateAnnouncer = dragController.getStateAnnouncer();
        if (dragObject == null || dragViewStateAnnouncer == null) {
            return;
        }
        DragView dragView = dragObject.dragView;
        if (dragView == null) {
            return;
        }
        int dragViewWidth = dragView.getInitWidth();
        int screenWidth = CellNumCalculator.getScreenSize(context).x;
        float cellPadding = LayoutUtil.dpToPx(context,
                CellNumCalculator.getInstance(context).getCellLayoutHorizonPadding());
        // Example: screen 1080 px, view 200 px wide, padding 40 px, so the threshold is 24 px. At
        // x 970 the right gap is 1080 - 970 - 100 = 10, which is under 24, so the right-edge
        // message is spoken once.
        if ((screenWidth - x - ((float) dragViewWidth) / 2) < 0.6F * cellPadding) {
            if (!sHasAnnounceEdged.get()) {
                sHasAnnounceEdged.set(true);
                dragViewStateAnnouncer.announce(context.getResources().getString(R.string.accessibility_screen_right));
            }
        } else if ((x - ((float) dragViewWidth) / 2) < 0.6F * cellPadding) {
            if (!sHasAnnounceEdged.get()) {
                sHasAnnounceEdged.set(true);
                dragViewStateAnnouncer.announce(context.getResources().getString(R.string.accessibility_screen_left));
            }
        } else {
            // Only a position clear of both edges clears the flag. Moving straight from one edge
            // zone into the other therefore speaks nothing new.
            sHasAnnounceEdged.set(false);
        }
    }

    /**
     * Keeps reachable every page whose getLeftmostVisiblePageForIndex result equals the current
     * page and hides the descendants of all other pages. Unlike the boolean overload, it applies
     * the setting to every child without a CellLayout check and leaves the workspace's own flag
     * alone.
     */
    public static void setCellLayoutAccessibilityMode(Workspace workspace) {
        if (workspace == null) {
            return;
        }
        int curPageIndex = workspace.getCurrentPage();
        int childCount = workspace.getChildCount();
        for (int i = 0; i < childCount; i++) {
            int curPageLeftMarginIndex = workspace.getLeftmostVisiblePageForIndex(i);
            if (curPageIndex != curPageLeftMarginIndex) {
                workspace.getChildAt(i).setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            } else {
                workspace.getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    /**
     * Applies the same page rules as the boolean overload of setCellLayoutAccessibilityMode, then
     * repeats them for the CellLayout children of the hotseat. If the hotseat is null, the
     * workspace has already been updated and stays that way.
     */
    public static void setLauncherAccessibilityModeInCardFolderGuideAnimation(boolean isShow) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        workspace.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        int count = workspace.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = workspace.getChildAt(i);
            if (child instanceof CellLayout) {
                CellLayout cell = (CellLayout) child;
                if (isShow) {
                    cell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                } else {
                    cell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
        }
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null) {
            return;
        }
        int dockCount = hotseat.getChildCount();
        hotseat.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        for (int i = 0; i < dockCount; ++i) {
            View child = hotseat.getChildAt(i);
            if (child instanceof CellLayout) {
                CellLayout cell = (CellLayout) child;
                if (isShow) {
                    cell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                } else {
                    cell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
        }
    }

    /**
     * When TalkBack is on and the target is an icon with a non-empty app name, speaks the
     * merge-into-folder message for that name. The edge check then runs whether or not the target
     * was an icon, so pos must be non-null with at least one entry. With TalkBack off, the method
     * returns before the edge check and leaves the edge flag as it was.
     */
    public static void announceCreateUserFolder(View targetView, DragController dragController, float[] pos) {
        if (Launcher.getLauncher() == null || dragController == null) {
            return;
        }
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (targetView instanceof BubbleTextView) {
            BubbleTextView textView = (BubbleTextView) targetView;
            CharSequence name = textView.getAppName();
            if (!TextUtils.isEmpty(name)) {
                String uerFolder = String.format(Locale.ROOT, Launcher.getLauncher().getString(
                        R.string.merging_into_folder), name);
                if (dragController.getStateAnnouncer() != null) {
                    dragController.getStateAnnouncer().announce(uerFolder);
                }
            }
        }
        announceDragOverEdged(dragController, Launcher.getLauncher(), pos[0]);
    }

    /**
     * Formats the folder title into the moving-to-folder message and speaks it through the drag
     * announcer. It returns silently when TalkBack is off or when the target, its folder info, the
     * launcher or the controller is missing.
     */
    public static void announceMoveInFolder(FolderIcon targetView, DragController dragController) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (targetView == null || targetView.getFolderInfo() == null || Launcher.getLauncher() == null
                || dragController == null) {
            return;
        }
        String folder = String.format(Locale.ROOT, Launcher.getLauncher().getString(
                R.string.moving_to_folder), targetView.getFolderInfo().getTitle());
        DragViewStateAnnouncer dragViewStateAnnouncer = dragController.getStateAnnouncer();
        if (dragViewStateAnnouncer == null) {
            return;
        }
        dragViewStateAnnouncer.announce(folder);
    }

    /**
     * dragObject must be non-null, and cellXY needs two entries. The title is taken from the
     * dragged item; for downloads the download name and the title are joined with no separator.
     * The title only decides whether the hotseat branch is taken.
     */
    public static String getMoveDescription(DropTarget.DragObject dragObject,
            CellLayout targetLayout, int[] cellXY) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return "";
        }
        CharSequence title = "";
        Object dragInfo = dragObject.dragInfo;
        if (dragInfo instanceof DownloadCutInfo) {
            DownloadCutInfo info = (DownloadCutInfo) dragInfo;
            title = info.getDownloadAppName() + info.getTitle();
        } else if (dragInfo instanceof ShortcutInfo) {
            title = ((ShortcutInfo) dragInfo).getTitle();
        } else if (dragInfo instanceof FolderInfo) {
            title = ((FolderInfo) dragInfo).getTitle();
        }
        // In the dock, cellXY[0] + 1 serves as a one-based slot that picks both the plural form
        // and the count. Example: slot 2 gives the count 3. A negative slot returns "". An empty
        // title skips this branch and the workspace path runs instead.
        if (Launcher.getLauncher().isHotseatLayout(targetLayout) && !TextUtils.isEmpty(title)) {
            if (cellXY[0] < 0) {
                return "";
            }
            return String.format(Locale.ROOT, Launcher.getLauncher().getResources().getQuantityString(
                    R.plurals.moving_to_dock, cellXY[0] + 1,
                    "", (cellXY[0] + 1)));
        }
        Workspace workspace = Launcher.getLauncher().getWorkspace();
        if (workspace == null) {
            return "";
        }
        // indexOfChild returns -1 when targetLayout is not a workspace page, and that value is
        // then passed to getLeftmostVisiblePageForIndex.
        int index = workspace.indexOfChild(targetLayout);
        int x = cellXY[0];
        // A column inside the page is shifted by the page's column count when the target page is
        // the near page of the leftmost visible page. Example: 4 columns and x 1 give 5, so
        // positions on that page are counted after the current page's columns.
        if (x < targetLayout.getCountX()) {
            int currentPage = workspace.getLeftmostVisiblePageForIndex(index);
            if (index == workspace.getNearPage(currentPage)) {
                x += targetLayout.getCountX();
            }
        }
        // Turns the column and row into the two words used by the moving message; an invalid array
        // returns "".
        String[] direction = TalkBackUtils.getQuantityArray(Launcher.getLauncher(), x, cellXY[1]);
        if (!TalkBackUtils.isValidArray(direction)) {
            return "";
        }
        return String.format(Locale.ROOT,
                Launcher.getLauncher().getString(R.string.long_press_item_moving), direction[0], direction[1]);
    }

    /**
     * The target's tag must be an ItemInfo. The direction text compares the dragged item with the
     * target's own cell and span, and the message is formatted with the target title and that
     * direction, then spoken through the drag announcer.
     */
    private static void announceForTriggerCreateFormStack(ItemInfo dragInfo, View targetView,
            DragController dragController) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (dragInfo == null || targetView == null || dragController == null) {
            return;
        }
        if (!(targetView.getTag() instanceof ItemInfo)) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        ItemInfo overInfo = (ItemInfo) targetView.getTag();
        String direction = TalkBackUtils.getDirectionString(overInfo, dragInfo,
                new CellAndSpan(overInfo.getCellX(), overInfo.getCellY(),
                        overInfo.getSpanX(), overInfo.getSpanY()));
        String announceTitle = String.format(Locale.ROOT,
                launcher.getString(R.string.accessibility_create_form_stack_trigger_guide),
                overInfo.getTitle(), direction);
        DragViewStateAnnouncer dragViewStateAnnouncer =
                dragController.getStateAnnouncer();
        if (dragViewStateAnnouncer != null) {
            dragViewStateAnnouncer.announce(announceTitle);
        }
    }

    /**
     * Handles only AbilityFormStackGroup views tagged with a FormStackInfo. It names the card
     * currently shown by the stack and returns silently when there is none.
     */
    private static void announceForTriggerAddToFormStack(View targetView, DragController dragController) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (targetView == null || dragController == null) {
            return;
        }
        if (!(targetView instanceof AbilityFormStackGroup)) {
            return;
        }
        if (!(targetView.getTag() instanceof FormStackInfo)) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        ItemInfo overInfo = ((FormStackInfo) targetView.getTag()).getCurrentInfo();
        if (overInfo == null) {
            return;
        }
        String announceTitle = String.format(Locale.ROOT,
                launcher.getString(R.string.accessibility_add_to_form_stack_trigger_guide),
                overInfo.getTitle());
        DragViewStateAnnouncer dragViewStateAnnouncer = dragController.getStateAnnouncer();
        if (dragViewStateAnnouncer != null) {
            dragViewStateAnnouncer.announce(announceTitle);
        }
    }

    /**
     * Sends each target type to its own announcer: a stack group gets the add-to-stack message, a
     * combination group gets the expand-or-create message, and any other view gets the
     * create-stack message. Each branch checks TalkBack and null arguments itself.
     */
    public static void announceForTriggerFormStack(ItemInfo dragInfo, View targetView,
            DragController dragController) {
        if (targetView instanceof AbilityFormStackGroup) {
            announceForTriggerAddToFormStack(targetView, dragController);
        } else if (targetView instanceof FormCombinationGroupView) {
            announceFormCreateStackOverFormCombination(
                    (FormCombinationGroupView) targetView, dragController);
        } else {
            announceForTriggerCreateFormStack(dragInfo, targetView, dragController);
        }

    }

    /**
     * Requires an ItemInfo tag, but the spoken name comes from the group's getTitle, not from the
     * tag.
     */
    private static void announceFormCreateStackOverFormCombination(
            FormCombinationGroupView targetView, DragController dragController) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (targetView == null || dragController == null) {
            return;
        }
        if (Launcher.getLauncher() == null) {
            return;
        }
        if (!(targetView.getTag() instanceof ItemInfo)) {
            return;
        }
        String announceTitle = String.format(Locale.ROOT, Launcher.getLauncher().getString(
            R.string.accessibility_combo_card_expand_or_create_stack),
            targetView.getTitle());
        DragViewStateAnnouncer dragViewStateAnnouncer =
            dragController.getStateAnnouncer();
        if (dragViewStateAnnouncer != null) {
            dragViewStateAnnouncer.announce(announceTitle);
        }
    }

    /**
     * Unlike the trigger messages, which go through the drag controller's state announcer, this
     * finish message is sent with Utilities.sendAccessibilityEvent; dragController is only checked
     * for null. The format arguments are the dragged title, then the target title.
     */
    public static void announceForFinishCreateFormStack(ItemInfo dragInfo, ItemInfo overInfo,
            DragController dragController) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (dragInfo == null || overInfo == null || dragController == null) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Utilities.sendAccessibilityEvent(
                String.format(Locale.ROOT,
                        launcher.getString(R.string.accessibility_create_form_stack_finish_guide),
                        dragInfo.getTitle(), overInfo.getTitle()));
    }

    /**
     * Speaks the finish message for adding to a stack and passes the title of the stack's current
     * card for both format arguments. dragController is only checked for null.
     */
    public static void announceForFinishAddToFormStack(
            AbilityFormStackGroup targetView, DragController dragController) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (targetView == null || dragController == null) {
            return;
        }
        if (!(targetView.getTag() instanceof FormStackInfo)) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        ItemInfo overInfo = ((FormStackInfo) targetView.getTag()).getCurrentInfo();
        if (overInfo == null) {
            return;
        }
        Utilities.sendAccessibilityEvent(
                String.format(Locale.ROOT,
                        launcher.getString(R.string.accessibility_add_to_form_stack_finish_guide),
                        overInfo.getTitle(), overInfo.getTitle()));
    }

    /**
     * Both the dragged item and the target's tag must be LauncherAbilityFormInfo. The direction is
     * computed from the cell and span that DragUtils.getFormCombinationCellAndSpan gives for the
     * pair. The message takes the dragged title, the direction and the target title, in that
     * order.
     */
    public static void announceForTriggerCreateFormComb(ItemInfo dragInfo, View targetView,
            DragController dragController) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (!(dragInfo instanceof LauncherAbilityFormInfo)
                || targetView == null || dragController == null) {
            return;
        }
        if (!(targetView.getTag() instanceof LauncherAbilityFormInfo)) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        LauncherAbilityFormInfo overInfo = (LauncherAbilityFormInfo) targetView.getTag();
        String direction = TalkBackUtils.getDirectionString(overInfo, dragInfo,
                DragUtils.getFormCombinationCellAndSpan(overInfo, dragInfo));
        String announceTitle = String.format(Locale.ROOT,
                launcher.getString(R.string.accessibility_create_form_comb_trigger_guide),
                dragInfo.getTitle(), direction, overInfo.getTitle());
        DragViewStateAnnouncer dragViewStateAnnouncer = dragController.getStateAnnouncer();
        if (dragViewStateAnnouncer != null) {
            dragViewStateAnnouncer.announce(announceTitle);
        }
    }

    /**
     * Speaks how far the form has moved from its cell before the move, prefixed with a form-type
     * description. An invalid direction array returns silently.
     */
    public static void announceForMoveDuringCreateFormComb(CellAndSpan cellAndSpanBeforeMove,
            int[] cellXY, DragController dragController) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (dragController == null || cellAndSpanBeforeMove == null) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Offsets are measured from the cell before the move. Example: (1,2) to (3,2) gives 2 and
        // 0 (one less is passed, as getQuantityArray counts from one). cellXY must hold two entries.
        String[] direction = TalkBackUtils.getQuantityArray(Launcher.getLauncher(),
                cellXY[0] - cellAndSpanBeforeMove.getCellX() - 1,
                cellXY[1] - cellAndSpanBeforeMove.getCellY() - 1);
        if (!TalkBackUtils.isValidArray(direction)) {
            return;
        }
        // The form-type description comes from an AbilityFormCalculator built on the span before
        // the move, so it names the form's size, not its new position.
        String announceTitle = String.format(Locale.ROOT, Launcher.getLauncher().getString(
                R.string.accessibility_create_form_comb_moving_guide),
                AbilityFormUtil.getAppFormTypeDescription(launcher,
                        new AbilityFormCalculator(launcher, AbilityFormCalculator.getFormLayout(
                                new int[] {cellAndSpanBeforeMove.getSpanX(),
                                        cellAndSpanBeforeMove.getSpanY() }))), direction[0],
                direction[1]);
        DragViewStateAnnouncer dragViewStateAnnouncer =
                dragController.getStateAnnouncer();
        if (dragViewStateAnnouncer != null) {
            dragViewStateAnnouncer.announce(announceTitle);
        }
    }

    /**
     * Speaks a fixed message when the form stack edit sheet opens; the only checks are TalkBack
     * state and launcher presence.
     */
    public static void announceForEnterFormStackEditSheet() {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Utilities.sendAccessibilityEvent(
                launcher.getString(R.string.accessibility_enter_form_stack_edit_sheet));
    }

    /**
     * mWidth is treated as zero-based, so 1 is added for both the plural choice and the value;
     * mHeight is used as given. Example: mWidth 0 and mHeight 2 give a row count of 1 and a column
     * count of 2. TalkBack state is not checked, so the description is set even when TalkBack is
     * off.
     */
    public static void setFormStackEditItemContentDescription(int mWidth, int mHeight, ItemInfo info,
            FormStackEditItemView itemView) {
        if (info == null || itemView == null) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        String rowDescription = String.format(Locale.ROOT,
                launcher.getResources().getQuantityString(
                        R.plurals.show_ability_form_full_sheet_row,
                        mWidth + 1, mWidth + 1));
        String columnDescription = String.format(Locale.ROOT,
                launcher.getResources().getQuantityString(
                        R.plurals.show_ability_form_full_sheet_column,
                        mHeight, mHeight));
        String contentDescription = launcher.getResources().getString(
                R.string.accessibility_form_stack_edit_item,
                info.getTitle(), rowDescription, columnDescription);
        itemView.setContentDescription(contentDescription);
    }

    /**
     * Speaks a fixed message after an item is deleted from the form stack edit sheet.
     */
    public static void announceForDeleteFormStackEditItem() {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Utilities.sendAccessibilityEvent(
                launcher.getString(R.string.accessibility_form_stack_edit_item_deleted));
    }

    /**
     * Direction 0 selects the left wording and any other value selects the right wording; the
     * chosen word is placed into the near-border message.
     */
    public static void announceFormStackEditItemDragClosingToBoarder(int direction) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        String directionString = direction == 0
                ? launcher.getString(
                        R.string.accessibility_form_stack_edit_item_move_direction_left)
                : launcher.getString(
                        R.string.accessibility_form_stack_edit_item_move_direction_right);
        Utilities.sendAccessibilityEvent(
                launcher.getString(
                        R.string.accessibility_form_stack_edit_item_move_close_to_boarder,
                        directionString));
    }

    /**
     * Speaks a fixed message when an edit item is dragged past the border.
     */
    public static void announceFormStackEditItemDragOut() {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Utilities.sendAccessibilityEvent(
                launcher.getString(
                        R.string.accessibility_form_stack_edit_item_move_out_of_boarder));
    }

    /**
     * newIndex is zero-based and is spoken one-based; example: newIndex 2 is announced as position
     * 3 in the moving message.
     */
    public static void announceFormStackEditItemPositionChanging(int newIndex) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        String position = launcher.getString(
                R.string.accessibility_form_stack_edit_item_position, newIndex + 1);
        Utilities.sendAccessibilityEvent(
                launcher.getString(R.string.accessibility_form_stack_edit_item_move, position));
    }

    /**
     * Speaks the item title and its one-based final position; a null item returns silently.
     */
    public static void announceFormStackEditItemPositionChanged(ItemInfo itemInfo,
            int newIndex) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (itemInfo == null) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        String position = launcher.getString(
                R.string.accessibility_form_stack_edit_item_position, newIndex + 1);
        Utilities.sendAccessibilityEvent(
                launcher.getString(R.string.accessibility_form_stack_edit_item_move_finish,
                        itemInfo.getTitle(), position));
    }

    /**
     * Passes both sizes straight into widget_dims_description without conversion, so callers must
     * supply the values to be spoken.
     */
    public static void announceCardFolderSizeChanging(int widthIndex, int heightIndex) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Utilities.sendAccessibilityEvent(
                launcher.getString(R.string.widget_dims_description, widthIndex,
                        heightIndex));
    }

    /**
     * Turns the new size into row and column words through getQuantityArray and speaks them with
     * the title. An invalid array returns silently.
     */
    public static void announceCardFolderSizeChanged(String title, int newWidthIndex,
            int newHeightIndex) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        Context launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        String[] direction = TalkBackUtils.getQuantityArray(launcher, newWidthIndex,
                newHeightIndex);
        if (!TalkBackUtils.isValidArray(direction)) {
            return;
        }
        Utilities.sendAccessibilityEvent(
                launcher.getString(R.string.accessibility_view_drop_on_row_column, title,
                        direction[0], direction[1]));
    }

    /**
     * Does nothing when TalkBack is off or the description is empty; otherwise frameView must be
     * non-null. The delegate replaces any earlier one, marks the node long-clickable and labels
     * its long-click action with longClickAnnounce, which may be null.
     */
    public static void setCardFolderResizeFrameDescription(View frameView,
            String description, String longClickAnnounce) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(description)) {
            return;
        }
        frameView.setContentDescription(description);
        frameView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                info.setLongClickable(true);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                        AccessibilityNodeInfo.ACTION_LONG_CLICK, longClickAnnounce));
            }
        });
    }

    /**
     * Adds a labelled long-click action when the container type is -1, when the direct parent is a
     * PreviewItemWrapperView, or when the view three levels up is a FormCombinationGroupView. The
     * click action is added in every case.
     */
    public static void announceInFormCombination(AccessibilityNodeInfo info,
            ShortcutInfo shortcutInfo, BubbleTextView view) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || view == null || info == null || shortcutInfo == null) {
            Logger.warn("TalkBackHelper ", "the launcher of view is null");
            return;
        }
        int containerType = shortcutInfo.getContainerType();
        Logger.info("TalkBackHelper ", String.format(Locale.ENGLISH,
                "onInitializeAccessibilityNodeInfo %s, containerType %s",
                shortcutInfo.getTitle(), containerType));
        // Optional.map stops at the first missing parent and yields null, so a detached view or a
        // shallow tree needs no extra null checks.
        ViewParent bubbleTextViewGrandParent = Optional.of(view).map(BubbleTextView::getParent)
                .map(ViewParent::getParent).map(ViewParent::getParent)
                .orElse(null);
        if (containerType == -1
                || (view.getParent() instanceof PreviewItemWrapperView)
                || (bubbleTextViewGrandParent instanceof FormCombinationGroupView)) {
            info.setLongClickable(true);
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                    AccessibilityNodeInfo.ACTION_LONG_CLICK,
                    Launcher.getLauncher().getResources().getString(
                            R.string.accessibility_panel_item_long_click_action)));
        }
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
        // Inside a combination group, the view's own content description is replaced with the
        // group's wording for this shortcut.
        if (bubbleTextViewGrandParent instanceof FormCombinationGroupView) {
            FormCombinationGroupView formCombinationGroupView
                    = (FormCombinationGroupView) bubbleTextViewGrandParent;
            view.setContentDescription(formCombinationGroupView
                    .getShortcutContentDescription(shortcutInfo));
        }
    }

    /**
     * The drag layer records the view only when it needs the ability-form announcement; otherwise
     * the recorded view is cleared with null.
     */
    public static void setAccessibilityFocusedView(BubbleTextView view) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null || view == null) {
            return;
        }
        boolean needAnnounceAbilityForm = TalkBackHelper.needAnnounceAbilityForm(
                view.getInfo(), launcher, view);
        if (needAnnounceAbilityForm) {
            launcher.getDragLayer().setAccessibilityFocusedView(view);
        } else {
            launcher.getDragLayer().setAccessibilityFocusedView(null);
        }
    }

    /**
     * Sets up an icon's accessibility node: description refresh, custom swipe action, checkable
     * and checked state, form-combination actions, system-switch text, and removal of actions in
     * wisdom layout mode. Null launcher or view returns at once.
     */
    public static void initBubbleTextViewAccessibilityNodeInfo(Launcher launcher,
            AccessibilityNodeInfo info, BubbleTextView view, boolean isChecked) {
        if (launcher == null || view == null) {
            return;
        }
        Optional<CardFolder> cardFolder = CardFolderUtils.getCardFolderByTextView(view);
        ShortcutInfo shortcutInfo = view.getInfo();
        // Runs before the null check on info, so icons in a card folder and download icons refresh
        // their description even when no node is supplied.
        if (cardFolder.isPresent() || shortcutInfo instanceof DownloadCutInfo) {
            view.setDescriptionForBubbleText(shortcutInfo);
        }
        if (info == null) {
            Logger.warn("TalkBackHelper ", "onInitializeAccessibilityNodeInfo info is null");
            return;
        }
        boolean isSupportAbilityFormSwipe = needAnnounceAbilityForm(view.getInfo(), launcher, view);
        if (isSupportAbilityFormSwipe) {
            // custom action id signalling that the icon can be swiped to show its ability form
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(4194304, null));
        }
        // The node is checkable only in edit mode, while isChecked is applied in every mode.
        info.setCheckable(launcher.isInEditMode());
        info.setChecked(isChecked);
        if (view.getTag() instanceof ShortcutInfo) {
            announceInFormCombination(info, (ShortcutInfo) view.getTag(), view);
        }
        // A system switch takes its spoken text from the util registered for its switch type, or
        // "" when no util exists.
        if (view.getTag() instanceof SystemSwitchInfo) {
            SystemSwitchInfo systemSwitchInfo = (SystemSwitchInfo) view.getTag();
            BaseSystemSwitchUtils baseSystemSwitchUtils = SystemSwitchUtilsManager
                    .getSwitchUtil(launcher, systemSwitchInfo.getSystemSwitchType());
            String contentDescription = (baseSystemSwitchUtils != null) ?
                    baseSystemSwitchUtils.getTitle(launcher, systemSwitchInfo) : "";
            info.setContentDescription(contentDescription);
            // For container type -106 the long-click action is removed, including any that
            // announceInFormCombination just added.
            if (systemSwitchInfo.getContainerType() == -106) {
                info.setLongClickable(false);
                info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            }
        }
        // Runs last so that, in wisdom layout mode, it strips the click and long-click actions
        // added by every earlier step.
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            TalkBackUtils.removeClickAndLongClickAccessibilityAction(info);
        }
    }

    /**
     * Records whether accessibility focus is in the hotseat; clearing is posted with a short delay.
     *
     * @param isFousHotSeat whether the hotseat currently holds the focus
     */
    public static void setFoucsHotseat(boolean isFousHotSeat) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // The runnable must exist before removeCallbacks, so the lookup below can match it.
        initClerFoucsHotSetRunnable();
        // Any pending reset is cancelled first, so a true call that arrives within 100 ms of a
        // false one keeps both flags.
        launcher.getHandler().removeCallbacks(sClerFoucsHotSet);
        if (isFousHotSeat) {
            // Example: focus lands on one dock icon (first flag set), then on a second dock icon;
            // the second call finds the flag already set and marks focus as already in the dock.
            if (sIsFoucsHotseat) {
                sIsBeforeFoucsHotseat = true;
            }
            sIsFoucsHotseat = isFousHotSeat;
            return;
        }
        // On false, the flags are cleared after 100 ms, and only if no true call cancels the reset
        // first. launcher.getHandler() must be non-null here and at the removeCallbacks call.
        launcher.getHandler().postDelayed(sClerFoucsHotSet, 100);
    }

    /**
     * Builds the reset runnable once; later calls return immediately and keep the same instance.
     */
    private static void initClerFoucsHotSetRunnable() {
        if (sClerFoucsHotSet != null) {
            return;
        }
        sClerFoucsHotSet = new Runnable() {
            @Override
            public void run() {
                sIsFoucsHotseat = false;
                sIsBeforeFoucsHotseat = false;
            }
        };
    }

    /**
     * Read by appInDockOrCardFolderDescription to decide whether the dock prefix is spoken.
     */
    public static boolean getIsBeforeFoucsHotseat() {
        return sIsBeforeFoucsHotseat;
    }
}
