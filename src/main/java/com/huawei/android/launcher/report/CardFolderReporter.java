/*
 * Builds usage reports for launcher folders and card folders and hands each one to
 * LauncherReporter with a numeric event id, either as a JSONObject or as a formatted JSON string.
 * Several events work as pairs. A prepare or set method stores a position, flag, name or reason in
 * static fields, and the matching report method reads it, sends the event and then, in a finally
 * block, clears most of what it read. Each pair of methods that shares stored values has its own
 * lock object, and the boolean flags use AtomicBoolean. Positions and folder contents come from
 * CardFolderReporterUtils as PositionInfo and FolderContentInfo objects, and their string forms
 * become report values.
 */
package com.huawei.android.launcher.report;

import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.report.cardfolder.CardFolderOpResult;
import com.huawei.android.launcher.report.cardfolder.CardFolderReporterUtils;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.report.cardfolder.FolderContentInfo;
import com.huawei.android.launcher.report.cardfolder.PositionInfo;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every prepared value is shared by all callers in the process until
 * the matching report method consumes it or a later prepare call overwrites it.
 */
public class CardFolderReporter {
    private static final String TAG = "CardFolderReporter ";

    /**
     * Each prepare/report pair has its own lock object, so storing or clearing state for one kind
     * of event never waits on another.
     */
    private static final Object REPORT_DRAG_FOLDER_LOCK = new Object();

    private static final Object REPORT_SHOW_CARD_FOLDER_LOCK = new Object();

    private static final Object REPORT_SHOW_FOLDER_ICON_LOCK = new Object();

    private static final Object REPORT_FOLDER_DISMISS_LOCK = new Object();

    private static final Object REPORT_RENAME_FOLDER_LOCK = new Object();

    private static final Object REPORT_MOVE_ICON_IN_FOLDER_LOCK = new Object();

    /**
     * Written by prepareReportShowFolderIcon and cleared by reportShowFolderIcon, both under
     * REPORT_SHOW_FOLDER_ICON_LOCK. The report reads it without the lock, so volatile ensures the
     * latest write is seen.
     */
    private static volatile PositionInfo sCardFolderPositionInDesktop;

    /**
     * Written by prepareReportShowCardFolder and cleared by reportShowCardFolder under
     * REPORT_SHOW_CARD_FOLDER_LOCK. Like the field above, it is read without the lock.
     */
    private static volatile PositionInfo sFolderIconPositionInDesktop;

    /**
     * Start position of a folder drag. prepareReportDragFolder writes it under
     * REPORT_DRAG_FOLDER_LOCK, but setDragStartPosition is public and writes it without the lock.
     * reportDragFolderCore reads it and resets it.
     */
    private static PositionInfo sDragStartPosition;

    private static FolderContentInfo sFolderContentForDragReport;

    /**
     * Card-folder flag of the last folder icon passed to prepareReportDragFolder. Nothing resets
     * it, so it keeps that value until the next folder drag is prepared.
     */
    private static AtomicBoolean sIsCardFolderForDragReport = new AtomicBoolean(false);

    /**
     * Set by prepareReportRename and read by reportRename. Neither flag is reset after reporting,
     * so each keeps its value until the next prepareReportRename call.
     */
    private static AtomicBoolean sIsCardFolderWillRename = new AtomicBoolean(false);

    private static AtomicBoolean sIsHiFolderWillRename = new AtomicBoolean(false);

    /**
     * Both rename strings are guarded by REPORT_RENAME_FOLDER_LOCK and cleared to null when
     * reportRename finishes.
     */
    private static String sRenameEntrance = null;

    private static String sRenameOldFolderName = null;

    /**
     * Position of an icon inside a folder before it is moved, guarded by
     * REPORT_MOVE_ICON_IN_FOLDER_LOCK and consumed by reportMoveIconInFolder.
     */
    private static PositionInfo sIconOldPosition = null;

    /**
     * Guarded by REPORT_FOLDER_DISMISS_LOCK. It holds one reason and is cleared after each dismiss
     * report.
     */
    private static String sDismissReason;

    /**
     * Must run before reportShowCardFolder. It records the item's desktop position, which that
     * report sends as folderIconPositionInDesktop.
     */
    public static void prepareReportShowCardFolder(Launcher launcher, ItemInfo item) {
        synchronized (REPORT_SHOW_CARD_FOLDER_LOCK) {
            sFolderIconPositionInDesktop = CardFolderReporterUtils.getPositionInfo(launcher, item);
        }
    }

    /**
     * Sends event 897 with operation showCardFolder. Besides the result and folder content, it
     * pairs the prepared icon position with the folder's current position, or an empty string if
     * nothing was prepared.
     */
    public static void reportShowCardFolder(Context context, CardFolderOpResult opRes, FolderInfo folderInfo) {
        if (context == null || opRes == null || folderInfo == null) {
            return;
        }
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.putOpt("operation", "showCardFolder");
            jsonObj.putOpt("result", opRes.toString());
            FolderContentInfo folderContentInfo = CardFolderReporterUtils.getFolderContentInfo(folderInfo);
            jsonObj.putOpt("folderIconPositionInDesktop", sFolderIconPositionInDesktop != null
                    ? sFolderIconPositionInDesktop.toString() : "");
            // The cast requires context to be a Launcher. A ClassCastException is not caught here,
            // but the finally block still clears the prepared position.
            PositionInfo cardFolderPositionInfo =
                    CardFolderReporterUtils.getPositionInfo((Launcher) context, folderInfo);
            jsonObj.putOpt("cardFolderPositionInDesktop", cardFolderPositionInfo.toString());
            jsonObj.putOpt("folderContent", folderContentInfo.toString());
            jsonObj.putOpt("isHiFolder", String.valueOf(CardFolderReporterUtils.isHiFolder(folderInfo)));
            jsonObj.putOpt("folderId", String.valueOf(folderInfo.getId()));
            LauncherReporter.reportDataByJsonObject(context, 897, jsonObj);
        } catch (JSONException e) {
            Logger.err(TAG, "reportShowCardFolder JSONException");
        } finally {
            synchronized (REPORT_SHOW_CARD_FOLDER_LOCK) {
                sFolderIconPositionInDesktop = null;
            }
        }
    }

    /**
     * Must run before reportShowFolderIcon. The captured position is sent as
     * cardFolderPositionInDesktop.
     */
    public static void prepareReportShowFolderIcon(Launcher launcher, ItemInfo item) {
        synchronized (REPORT_SHOW_FOLDER_ICON_LOCK) {
            sCardFolderPositionInDesktop = CardFolderReporterUtils.getPositionInfo(launcher, item);
        }
    }

    /**
     * Mirror of reportShowCardFolder, also event 897. Here the current position is sent as the
     * folder icon's position, and the prepared one as the card folder's position.
     */
    public static void reportShowFolderIcon(Context context, FolderInfo folderInfo, CardFolderOpResult opRes) {
        if (context == null || opRes == null || folderInfo == null) {
            return;
        }
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("operation", "showFolderIcon");
            jsonObj.putOpt("result", opRes.toString());
            FolderContentInfo folderContentInfo = CardFolderReporterUtils.getFolderContentInfo(folderInfo);
            PositionInfo folderPositionInfo =
                    CardFolderReporterUtils.getPositionInfo((Launcher) context, folderInfo);
            jsonObj.putOpt("folderIconPositionInDesktop", folderPositionInfo.toString());
            // An empty string, not an omitted key, marks the case where
            // prepareReportShowFolderIcon was not called first.
            jsonObj.putOpt("cardFolderPositionInDesktop", sCardFolderPositionInDesktop != null
                    ? sCardFolderPositionInDesktop.toString() : "");
            jsonObj.putOpt("folderContent", folderContentInfo.toString());
            jsonObj.putOpt("isHiFolder", String.valueOf(CardFolderReporterUtils.isHiFolder(folderInfo)));
            jsonObj.putOpt("folderId", String.valueOf(folderInfo.getId()));
            LauncherReporter.reportDataByJsonObject(context, 897, jsonObj);
        } catch (JSONException e) {
            Logger.err(TAG, "reportShowFolderIcon JSONException");
        } finally {
            synchronized (REPORT_SHOW_FOLDER_ICON_LOCK) {
                sCardFolderPositionInDesktop = null;
            }
        }
    }

    /**
     * Flags are set outside the lock because they are atomic. Entrance and old name are set
     * together under the lock, so a reader never sees one from a different rename.
     */
    public static void prepareReportRename(boolean isCardFolder, boolean isHiFolder, String entrance, String oldFolderName) {
        sIsCardFolderWillRename.set(isCardFolder);
        sIsHiFolderWillRename.set(isHiFolder);

        synchronized (REPORT_RENAME_FOLDER_LOCK) {
            sRenameEntrance = entrance;
            sRenameOldFolderName = oldFolderName;
        }
    }

    /**
     * Sends event 1047 using the state stored by prepareReportRename. Only entrance and old name
     * are cleared afterwards; the two flags stay set.
     */
    public static void reportRename(Context context, boolean isRenameSuccess, FolderInfo folderInfo) {
        if (context == null || folderInfo == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // String.valueOf on an AtomicBoolean uses its toString, which yields "true" or "false"
            // for the current value.
            jsonObject.put("isCardFolder", String.valueOf(sIsCardFolderWillRename));
            jsonObject.putOpt("isHiFolder", String.valueOf(sIsHiFolderWillRename));

            synchronized (REPORT_RENAME_FOLDER_LOCK) {
                // putOpt skips a null value, so the entrance key is simply absent when
                // prepareReportRename was not called or was passed null.
                jsonObject.putOpt("entrance", sRenameEntrance);
            }
            jsonObject.putOpt("isChanged", String.valueOf(isRenameSuccess));
            jsonObject.putOpt("folderId", String.valueOf(folderInfo.getId()));
            LauncherReporter.reportDataByJsonObject(context, 1047, jsonObject);
        } catch (JSONException e) {
            Logger.err(TAG, "reportRename exception");
        } finally {
            synchronized (REPORT_RENAME_FOLDER_LOCK) {
                sRenameEntrance = null;
                sRenameOldFolderName = null;
            }
        }
    }

    /**
     * Sends event 1049 with page count, shortcut count, card-folder flag and position. Nothing
     * stored is read or cleared, so it can be called on its own.
     */
    public static void reportOpenFolder(Context context, Launcher launcher, FolderInfo folderInfo,
            FolderIcon folderIcon) {
        if (context == null || launcher == null || folderInfo == null) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        FolderContentInfo folderContentInfo = CardFolderReporterUtils.getFolderContentInfo(folderInfo);
        PositionInfo folderPositionInfo = CardFolderReporterUtils.getPositionInfo(launcher, folderInfo);
        // Whether it is a card folder is taken from the FolderIcon, not from folderInfo, so the
        // icon argument decides that flag.
        boolean isCardFolder = CardFolderUtils.getIsCardFolder(folderIcon);

        try {
            jsonObj.putOpt("pageNum", folderContentInfo.getScreenCount());
            jsonObj.put("isCardFolder", String.valueOf(isCardFolder));
            jsonObj.put("folderPositionInDesktop", folderPositionInfo.toString());
            jsonObj.putOpt("isHiFolder", String.valueOf(CardFolderReporterUtils.isHiFolder(folderInfo)));
            jsonObj.putOpt("shortcutCount", folderContentInfo.getShortcutCount());
            jsonObj.putOpt("folderId", String.valueOf(folderInfo.getId()));
            LauncherReporter.reportDataByJsonObject(context, 1049, jsonObj);
        } catch (JSONException e) {
            Logger.err(TAG, "reportOpenFolder JSONException");
        }
    }

    /**
     * Same inputs as reportOpenFolder, but sends event 898 with the full folder content string
     * instead of page and shortcut counts.
     */
    public static void reportCloseFolder(Context context, Launcher launcher, FolderInfo folderInfo,
            FolderIcon folderIcon) {
        if (context == null || launcher == null || folderInfo == null) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        FolderContentInfo folderContentInfo = CardFolderReporterUtils.getFolderContentInfo(folderInfo);
        PositionInfo folderPositionInfo = CardFolderReporterUtils.getPositionInfo(launcher, folderInfo);
        boolean isCardFolder = CardFolderUtils.getIsCardFolder(folderIcon);

        try {
            jsonObj.put("isCardFolder", String.valueOf(isCardFolder));
            jsonObj.put("folderPositionInDesktop", folderPositionInfo.toString());
            jsonObj.put("folderContent", folderContentInfo.toString());
            jsonObj.putOpt("isHiFolder", String.valueOf(CardFolderReporterUtils.isHiFolder(folderInfo)));
            jsonObj.putOpt("folderId", String.valueOf(folderInfo.getId()));
            LauncherReporter.reportDataByJsonObject(context, 898, jsonObj);
        } catch (JSONException e) {
            Logger.err(TAG, "reportCloseFolder JSONException");
        }
    }

    /**
     * Writes the drag start without taking REPORT_DRAG_FOLDER_LOCK. prepareReportDragFolder calls
     * it while already holding that lock.
     */
    public static void setDragStartPosition(Launcher launcher, FolderInfo folderInfo) {
        sDragStartPosition = CardFolderReporterUtils.getPositionInfo(launcher, folderInfo);
    }

    /**
     * Only a FolderIcon drag view stores anything. For any other view, the previously stored drag
     * state is left as it was.
     */
    public static void prepareReportDragFolder(View dragView, Launcher launcher) {
        if (dragView == null || launcher == null) {
            return;
        }

        if (dragView instanceof FolderIcon) {
            sIsCardFolderForDragReport.set(CardFolderUtils.getIsCardFolder((FolderIcon) dragView));

            // Start position and content are stored together under the lock, so
            // reportDragFolderCore reads a consistent pair.
            synchronized (REPORT_DRAG_FOLDER_LOCK) {
                setDragStartPosition(launcher, ((FolderIcon) dragView).getInfo());
                sFolderContentForDragReport =
                        CardFolderReporterUtils.getFolderContentInfo(((FolderIcon) dragView).getInfo());
            }
        }
    }

    /**
     * Public entry for event 899. It checks context and launcher, and reportDragFolderCore checks
     * the dropped item.
     */
    public static void reportDragFolder(Context context, Launcher launcher, ItemInfo item) {
        if (context == null || launcher == null) {
            return;
        }
        reportDragFolderCore(context, launcher, item);
    }

    /**
     * The end position is read from the item after the drop. It is compared with the stored start,
     * and the event is only sent when they differ.
     */
    private static void reportDragFolderCore(Context context, Launcher launcher, ItemInfo item) {
        if (item == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        PositionInfo dragEndPosition = CardFolderReporterUtils.getPositionInfo(launcher, item);
        PositionInfo tmpDragStartPosition;
        FolderContentInfo tmpFolderContent;

        // Copies the shared fields into locals under the lock, so the rest of the method works on
        // one snapshot even if a new drag is prepared meanwhile.
        synchronized (REPORT_DRAG_FOLDER_LOCK) {
            tmpDragStartPosition = sDragStartPosition;
            tmpFolderContent = sFolderContentForDragReport;
        }

        // Without a prepared start there is nothing to compare. The method returns before the
        // finally block, so any stored content stays until the next prepare.
        if (tmpDragStartPosition == null) {
            return;
        }

        try {
            jsonObject.putOpt("isCardFolder", String.valueOf(sIsCardFolderForDragReport));
            jsonObject.putOpt("dragStartPositionInDesktop", tmpDragStartPosition.toString());
            jsonObject.putOpt("dragEndPositionInDesktop", dragEndPosition.toString());
            jsonObject.putOpt("folderContent", tmpFolderContent != null ? tmpFolderContent.toString() : "");
            jsonObject.putOpt("isHiFolder", String.valueOf(CardFolderReporterUtils.isHiFolder(item)));
            jsonObject.putOpt("folderId", String.valueOf(item.getId()));

            // Relies on PositionInfo.equals. A drop back onto the same position sends nothing, but
            // the stored state is still cleared below.
            if (!tmpDragStartPosition.equals(dragEndPosition)) {
                LauncherReporter.reportDataByJsonObject(context, 899, jsonObject);
            }
        } catch (JSONException e) {
            Logger.err(TAG, "reportDragFolder exception");
        } finally {
            synchronized (REPORT_DRAG_FOLDER_LOCK) {
                sDragStartPosition = null;
                sFolderContentForDragReport = null;
            }
        }
    }

    /**
     * Sends event 1045 for a tapped shortcut. Depending on where the icon sits, it fills either
     * the desktop position or the folder position plus the position inside the folder, and the
     * other fields keep their default PositionInfo strings.
     */
    public static void reportClickIcon(Context context, Launcher launcher, View v, ShortcutInfo item,
            boolean isBigIconInCardFolder) {
        if (isParameterInvalid(v, item)) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            // An intent without an explicit component returns early, so no event is sent for it.
            ComponentName componentName = item.mIntent.getComponent();
            if (componentName == null) {
                return;
            }
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            jsonObj.put("component", packageName + "/" + className);
            jsonObj.putOpt("containerType", LauncherReporterUtils.getContainerStr(v));
            PositionInfo folderPositionInfo = new PositionInfo();
            PositionInfo iconPositionInfoInFolder = new PositionInfo();
            long container = item.getContainer();
            PositionInfo iconPositionInfoInDesktop = new PositionInfo();
            boolean isHiFolder = false;

            // Items in container -100 or -101 get only a desktop position. isHiFolder stays false
            // and the folder fields keep defaults.
            if (container == -100L) {
                iconPositionInfoInDesktop = CardFolderReporterUtils.getPositionInfo(launcher, item);
            } else if (container == -101L) {
                iconPositionInfoInDesktop = CardFolderReporterUtils.getPositionInfo(launcher, item);
            } else if (CardFolderUtils.isInCardFolder(v)) {
                CardFolder cardFolder = CardFolderUtils.getCardFolderByTextView(v).orElse(null);
                if (cardFolder != null) {
                    iconPositionInfoInFolder = CardFolderReporterUtils.getPositionInfoInCardFolder(cardFolder, item);
                    folderPositionInfo =
                            CardFolderReporterUtils.getPositionInfo(launcher, cardFolder.getInfo());
                    isHiFolder = CardFolderReporterUtils.isHiFolder(cardFolder.getInfo());
                }
            } else if (ViewUtils.isIconInFolder(v)) {
                Folder folder = CardFolderReporterUtils.getOpenFolderByView(v).orElse(null);
                if (folder != null) {
                    iconPositionInfoInFolder = CardFolderReporterUtils.getPositionInfoInFolder(folder, item);
                    folderPositionInfo = CardFolderReporterUtils.getPositionInfo(launcher, folder.getInfo());
                    isHiFolder = CardFolderReporterUtils.isHiFolder(folder.getInfo());
                }
            } else {
                Logger.dbg(TAG, "the other state!");
            }
            jsonObj.putOpt("iconPositionInDesktop", iconPositionInfoInDesktop.toString());
            jsonObj.put("folderPositionInDesktop", folderPositionInfo.toString());
            jsonObj.put("iconPositionInFolder", iconPositionInfoInFolder.toString());
            jsonObj.put("isBigIconInCardFolder", String.valueOf(isBigIconInCardFolder));
            // The actual send happens inside putFolderInfoToJson, after the click-specific keys
            // have been added.
            putFolderInfoToJson(context, jsonObj, isHiFolder, container, item);
        } catch (JSONException e) {
            Logger.err(TAG, "reportOpenFolder exception");
        }
    }

    /**
     * Rejects a missing view, item or intent, and item types 7 and 14, so those clicks produce no
     * report.
     */
    private static boolean isParameterInvalid(View v, ShortcutInfo item) {
        return (v == null || item == null || item.mIntent == null || item.getItemType() == 7
                || item.getItemType() == 14);
    }

    /**
     * Adds isHiFolder and folderId, then sends event 1045. A negative container maps to folderId
     * -1, for example -100 gives "-1", while a folder container id such as 42 is sent as "42".
     */
    private static void putFolderInfoToJson(Context context, JSONObject jsonObj, boolean isHiFolder, long container,
            ShortcutInfo item) {
        if (context == null || jsonObj == null || item == null) {
            return;
        }
        try {
            jsonObj.putOpt("isHiFolder", String.valueOf(isHiFolder));
            long folderId = container < 0L ? -1L : container;
            jsonObj.putOpt("folderId", String.valueOf(folderId));
            LauncherReporter.reportDataByJsonObject(context, 1045, jsonObj);
        } catch (JSONException e) {
            Logger.err(TAG, "reportOpenFolder exception");
        }
    }

    /**
     * The drag report needs at least one component and a ShortcutInfo being dragged, because the
     * later cast of dragInfo depends on it.
     */
    private static boolean isReportDragIconsInOutFolderParamsValid(List<ComponentName> componentNames,
            DropTarget.DragObject dragObject) {
        return (!CollectionUtil.isListEmpty(componentNames) && dragObject != null
                && dragObject.dragInfo instanceof ShortcutInfo);
    }

    /**
     * Reports shortcuts dragged into or out of a folder as event 1022. When the drag starts inside
     * an open folder and stays there, it instead reports a move inside the folder through
     * reportMoveIconInFolder.
     */
    public static void reportDragIconsInOutFolder(FolderIcon folderIcon, Folder folder,
            List<ComponentName> componentNames, DropTarget.DragObject dragObject) {
        if (isReportDragIconsInOutFolderParamsValid(componentNames, dragObject) == false) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        for (ComponentName componentName : componentNames) {
            jsonArray.put(CardFolderReporterUtils.getPkgAndClassName(componentName));
        }

        // Removing the quotes turns an array string like ["a/b","c/d"] into [a/b,c/d], so it can
        // sit inside the quoted draggingPackageNames value of the format string.
        String packageNames = jsonArray.toString().replaceAll("\"", "");

        boolean isFolder = false;
        FolderContentInfo folderContentInfo = new FolderContentInfo();
        PositionInfo folderPositionInfo = new PositionInfo();
        Launcher launcher = Launcher.getLauncher();
        boolean isCardFolder = false;
        // A target folder icon means a drag in, so isFolder starts true. Its content, position and
        // card flag are used unless an open folder overrides them below.
        if (folderIcon != null) {
            isFolder = true;
            folderContentInfo = CardFolderReporterUtils.getFolderContentInfo(folderIcon.getFolderInfo());
            folderPositionInfo = CardFolderReporterUtils.getPositionInfo(launcher, folderIcon.getFolderInfo());
            isCardFolder = CardFolderUtils.getIsCardFolder(folderIcon.getFolderInfo());
        }

        ItemInfo singleAppInfo = (ShortcutInfo) dragObject.dragInfo;

        // With an open folder, isFolder depends only on the dragged item's container: any
        // container other than -100 counts as in the folder. The open folder's content and
        // position replace those of the folder icon.
        if (folder != null) {
            isFolder = singleAppInfo.getContainer() != -100L;
            folderContentInfo = CardFolderReporterUtils.getFolderContentInfo(folder.getInfo());
            folderPositionInfo = CardFolderReporterUtils.getPositionInfo(launcher, folder.getInfo());
            isCardFolder = CardFolderUtils.getIsCardFolder(folder.getInfo());
        }

        // Dragging from a Folder source into the open folder is treated as a reorder and reported
        // as event 918, not 1022.
        if (isFolder && dragObject.dragSource instanceof Folder && folder != null) {
            reportMoveIconInFolder(folder.getInfo(), packageNames, singleAppInfo);
            return;
        }

        // The count is -1 when there is no folder icon, so that case never triggers the skip
        // below. For example, a folder with 3 shortcuts and 2 dragged gives 1.
        int folderIconLeftCount = -1;
        if (folderIcon != null) {
            folderIconLeftCount = folderIcon.getInfo().getFolderShortcutList().size() - componentNames.size();
        }
        // When exactly one shortcut would be left in the target folder icon's list, no event is
        // sent.
        if (folderIconLeftCount == 1) {
            return;
        }

        // isBatch is true only for more than one component. folderId is the container when
        // getContainerType is positive, otherwise -1.
        LauncherReporter.reportData(launcher, 1022,
                "{\"isBatch\":\"%s\",\"isDragIn\":\"%s\",\"draggingPackageNames\":\"%s\",\"isCardFolder\":\"%s\",\"folderPositionInDesktop\":\"%s\",\"folderContent\":\"%s\",\"isHiFolder\":\"%s\", \"folderId\":\"%s\"}",
                String.valueOf(componentNames.size() > 1),
                String.valueOf(isFolder), packageNames, String.valueOf(isCardFolder), folderPositionInfo.toString(),
                folderContentInfo.toString(), String.valueOf(CardFolderReporterUtils.isHiFolder(singleAppInfo)),
                singleAppInfo.getContainerType() > 0 ? singleAppInfo.getContainer() : -1L);
    }

    /**
     * Sends event 1014 with the shortcuts added to and removed from an open folder, their counts,
     * and the folder's position and content.
     */
    public static void reportReverseAdd(Context context, Launcher launcher, FolderInfo openFolder,
            List<ShortcutInfo> items, List<ShortcutInfo> removeItems) {
        if (items == null || removeItems == null || openFolder == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (ShortcutInfo addItem : items) {
            jsonArray.put(CardFolderReporterUtils.getPkgAndClassName(addItem.componentName));
        }
        // Strips quotes and backslashes from the array's JSON form, so escaped characters there do
        // not add backslashes to the formatted report string.
        String addPackageNames = jsonArray.toString().replaceAll("\"", "").replaceAll("\\\\", "");
        jsonArray = new JSONArray();
        for (ShortcutInfo delItem : removeItems) {
            jsonArray.put(CardFolderReporterUtils.getPkgAndClassName(delItem.componentName));
        }
        String delPackageNames = jsonArray.toString().replaceAll("\"", "").replaceAll("\\\\", "");
        PositionInfo folderPositionInfo = CardFolderReporterUtils.getPositionInfo(launcher, openFolder);
        FolderContentInfo contentInfo = CardFolderReporterUtils.getFolderContentInfo(openFolder);

        LauncherReporter.reportData(context, 1014,
                "{\"isCardFolder\":\"%s\",\"addIconCount\":%d,\"delIconCount\":%d,\"addPackageNames\":\"%s\",\"delPackageNames\":\"%s\",\"folderPositinoInDesktop\":\"%s\",\"folderContent\":\"%s\",\"isHiFolder\":\"%s\", \"folderId\":\"%s\"}",
                String.valueOf(CardFolderUtils.getIsCardFolder(openFolder)), items.size(), removeItems.size(),
                addPackageNames, delPackageNames, folderPositionInfo.toString(), contentInfo.toString(),
                String.valueOf(CardFolderReporterUtils.isHiFolder(openFolder)), openFolder.getId());
    }

    /**
     * Takes a snapshot of every card folder known to LauncherModel and reports positions with
     * spans and contents as event 901. Large sets are split across several reports.
     */
    public static void reportCardFolderStateInfo(Context context) {
        if (context == null || Launcher.getLauncher() == null) {
            Logger.warn(TAG, "reportWidgetInfo with invalid para");
            return;
        }

        // One uptime timestamp is shared by every chunk of this snapshot and sent as SERIALNUM, so
        // chunks from the same call can be matched.
        long timeStamp = SystemClock.uptimeMillis();
        JSONArray cardFolderPositionJsonArray = new JSONArray();
        JSONArray cardFolderContentJsonArray = new JSONArray();
        int cardFolderCount = 0;

        // The two arrays are filled in the same order with PositionInfo and FolderContentInfo
        // objects, not JSON values. Later code finds each folder's position and content by the
        // same index and uses instanceof on them.
        Map<Long, FolderInfo> folderMap = LauncherModel.getFolders();
        for (Map.Entry<Long, FolderInfo> entry : folderMap.entrySet()) {
            FolderInfo folderInfo = entry.getValue();
            if (CardFolderUtils.getIsCardFolder(folderInfo)) {
                cardFolderCount += 1;
                PositionInfo folderPositionInfo =
                        CardFolderReporterUtils.getPositionInfo(Launcher.getLauncher(), folderInfo);
                // Item info and span are set on the position here because getFolderSizeSummarize
                // later buckets folders by getSpanX and getSpanY.
                folderPositionInfo.setItemInfo(folderInfo);
                folderPositionInfo.setSpan(folderInfo.getSpanX(), folderInfo.getSpanY());
                cardFolderPositionJsonArray.put(folderPositionInfo);
                cardFolderContentJsonArray.put(CardFolderReporterUtils.getFolderContentInfo(folderInfo));
            }
        }

        // Up to four card folders go out in one report, including the case of zero, which sends an
        // empty entry string and all-zero size counts.
        if (cardFolderCount <= 4) {
            reportCardFolderStateInfoCore(context, String.valueOf(timeStamp), cardFolderCount,
                    cardFolderPositionJsonArray, cardFolderContentJsonArray);
        } else {
            sendItMultiTimes(context, timeStamp, cardFolderCount, cardFolderPositionJsonArray,
                    cardFolderContentJsonArray);
        }
    }

    public static void reportCardFolderChangeSizeFail(Context context, int failedType) {
        LauncherReporter.reportData(context, 1101, "{\"failedType\":%d}", failedType);
    }

    // Reports the folders in chunks of at most four entries each.
    private static void sendItMultiTimes(Context context, long timeStamp, int cardFolderCount,
            JSONArray cardFolderPositionJsonArray, JSONArray cardFolderContentJsonArray) {
        JSONArray tmpCardFolderPositionJsonArray = new JSONArray();
        JSONArray tmpCardFolderContentJsonArray = new JSONArray();

        try {
            int tmpCardFolderCount = 0;
            // Each chunk still carries the total cardFolderCount, not its own size. For example,
            // 10 folders give reports with 4, 4 and 2 entries, each stating 10.
            for (int i = 0; i < cardFolderCount; ++i) {
                tmpCardFolderPositionJsonArray.put(cardFolderPositionJsonArray.get(i));
                tmpCardFolderContentJsonArray.put(cardFolderContentJsonArray.get(i));

                tmpCardFolderCount += 1;
                // Fresh arrays are created after a send instead of being cleared, so the next
                // chunk never changes arrays already passed to reportCardFolderStateInfoCore.
                if (tmpCardFolderCount % 4 == 0) {
                    reportCardFolderStateInfoCore(context, String.valueOf(timeStamp), cardFolderCount,
                            tmpCardFolderPositionJsonArray, tmpCardFolderContentJsonArray);
                    tmpCardFolderPositionJsonArray = new JSONArray();
                    tmpCardFolderContentJsonArray = new JSONArray();
                }
            }
            // Sends the remainder that did not fill a group of four. It is skipped when the count
            // is an exact multiple of four.
            if (tmpCardFolderPositionJsonArray.length() > 0) {
                reportCardFolderStateInfoCore(context, String.valueOf(timeStamp), cardFolderCount,
                        tmpCardFolderPositionJsonArray, tmpCardFolderContentJsonArray);
            }
        } catch (JSONException e) {
            Logger.err(TAG, "reportCardFolderStateInfo JSONException");
        }
    }

    /**
     * Builds one event 901 from a set of position and content pairs, together with device info and
     * the span counts from getFolderSizeSummarize.
     */
    private static void reportCardFolderStateInfoCore(Context context, String timeStamp, int cardFolderCount,
            JSONArray cardFolderPositionJsonArray, JSONArray cardFolderContentJsonArray) {
        if (cardFolderPositionJsonArray == null || cardFolderContentJsonArray == null) {
            return;
        }

        String folderContentAndPosictionStr =
                constructFolderContentAndPositionString(cardFolderPositionJsonArray, cardFolderContentJsonArray);
        int[] summarize = getFolderSizeSummarize(cardFolderPositionJsonArray);
        DeviceInfo deviceInfo = CardFolderReporterUtils.getDeviceInfo(context);

        LauncherReporter.reportData(context, 901,
                "{\"SERIALNUM\":\"%s\",\"cardFolderCount\":%d,\"folderContentAndPosition\":\"%s\",\"deviceType\":%d,\"rotationMode\":%d,\"launcherType\":%d, \"launcherGridType\":\"%s\",\"num1_2\":%d, \"num2_1\":%d, \"num2_2\":%d, \"numN_2\":%d}",
                timeStamp, cardFolderCount,
                folderContentAndPosictionStr, deviceInfo.getDeviceType(), deviceInfo.getRotationMode(),
                deviceInfo.getLauncherType(), deviceInfo.getLauncherGridType(), summarize[0], summarize[1],
                summarize[2], summarize[3]);
    }

    /**
     * Counts folders by span into four slots: 1x2, 2x1, 2x2, and width of at least 4 with height
     * 2. For example, spans (4,2) and (6,2) both go to the last slot, while (3,2) matches none and
     * is only logged. Entries that are not PositionInfo are skipped.
     */
    private static int[] getFolderSizeSummarize(JSONArray positionJson) {
        if (positionJson == null) {
            return new int[]{0, 0, 0, 0};
        }
        int[] tmpSummarize = {0, 0, 0, 0};
        try {
            for (int i = 0; i < positionJson.length(); ++i) {
                Object obj = positionJson.get(i);
                if (!(obj instanceof PositionInfo)) {
                    continue;
                }
                PositionInfo tempPositionInfo = (PositionInfo) obj;
                int spanX = tempPositionInfo.getSpanX();
                int spanY = tempPositionInfo.getSpanY();
                if (spanX == 1 && spanY == 2) {
                    tmpSummarize[0]++;
                } else if (spanX == 2 && spanY == 1) {
                    tmpSummarize[1]++;
                } else if (spanX == 2 && spanY == 2) {
                    tmpSummarize[2]++;
                } else if (spanX >= 4 && spanY == 2) {
                    tmpSummarize[3]++;
                } else {
                    Logger.warn(TAG, "getFolderSizeSummarize no support cardFolder size");
                }
            }
        } catch (JSONException e) {
            Logger.err(TAG, "getFolderSizeSummarize JSONException!");
        }
        return tmpSummarize;
    }

    /**
     * Produces text of the form {[pos,content],[pos,content]} from entries with the same index. A
     * pair is added only when both objects have the expected types, and with no pairs the result
     * is {}.
     */
    private static String constructFolderContentAndPositionString(JSONArray cardFolderPositionJsonArray,
            JSONArray cardFolderContentJsonArray) {
        StringBuffer valueStringBuffer = new StringBuffer();
        valueStringBuffer.append("{");
        try {
            for (int i = 0; i < cardFolderPositionJsonArray.length(); ++i) {
                Object positionObject = cardFolderPositionJsonArray.get(i);
                // Reading the content array by the position array's index requires both arrays to
                // have the same length. Otherwise get throws, and the entries collected so far are
                // kept.
                Object contentObject = cardFolderContentJsonArray.get(i);
                if (positionObject instanceof PositionInfo && contentObject instanceof FolderContentInfo) {
                    String tmpFolderLocationContentStr =
                            constructFolderContentAndPositionStringCore((PositionInfo) positionObject,
                                    (FolderContentInfo) contentObject);
                    valueStringBuffer.append(tmpFolderLocationContentStr).append(",");
                }
            }
        } catch (JSONException e) {
            Logger.err(TAG, "constructFolderContentAndPositionString JSONException!");
        }
        // Every added entry ends with a comma and the opening brace has none, so a comma in the
        // buffer means the last character is a trailing comma to drop.
        if (valueStringBuffer.toString().contains(",")) {
            valueStringBuffer = valueStringBuffer.deleteCharAt(valueStringBuffer.length() - 1);
        }
        valueStringBuffer.append("}");
        return valueStringBuffer.toString();
    }

    /**
     * Joins the brace-free string forms of position and content into one bracketed pair.
     */
    private static String constructFolderContentAndPositionStringCore(PositionInfo position,
            FolderContentInfo folderContent) {
        StringBuffer folderContentAndPosictionStr = new StringBuffer();
        folderContentAndPosictionStr.append("[");
        // Each string form has its own screenCount key, so the keys are renamed to keep the
        // desktop and folder values apart in the combined text.
        folderContentAndPosictionStr.append(position.toStringWithoutBraces().replace("screenCount",
                "screenCountOfDesktop")).append(",");
        folderContentAndPosictionStr.append(folderContent.toStringWithoutBraces().replace("screenCount",
                "screenCountOfFolder")).append("]");
        return folderContentAndPosictionStr.toString();
    }

    /**
     * Sends event 900 with the reason stored by setDismissReason, which is omitted when none was
     * set, and then clears that reason.
     */
    public static void reportFolderDismiss(Context context, FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("isCardFolder", String.valueOf(CardFolderUtils.getIsCardFolder(folderInfo)));
            jsonObject.put("shortcutCount", folderInfo.getFolderShortcutList().size());
            synchronized (REPORT_FOLDER_DISMISS_LOCK) {
                jsonObject.putOpt("dismissReason", sDismissReason);
            }
            jsonObject.put("isHiFolder", String.valueOf(CardFolderReporterUtils.isHiFolder(folderInfo)));
            jsonObject.putOpt("folderId", String.valueOf(folderInfo.getId()));
            LauncherReporter.reportDataByJsonObject(context, 900, jsonObject);
        } catch (JSONException e) {
            Logger.err(TAG, "reportFolderDismiss JSONException");
        } finally {
            synchronized (REPORT_FOLDER_DISMISS_LOCK) {
                sDismissReason = null;
            }
        }
    }

    /**
     * A null reason is ignored, so it cannot erase a reason that was already set. The stored
     * reason lasts until the next reportFolderDismiss.
     */
    public static void setDismissReason(String reason) {
        if (reason == null) {
            return;
        }
        synchronized (REPORT_FOLDER_DISMISS_LOCK) {
            sDismissReason = reason;
        }
    }

    /**
     * Sends event 902 using only folderInfo. No stored state is involved.
     */
    public static void reportLongPressFolder(Context context, FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("isCardFolder", String.valueOf(CardFolderUtils.getIsCardFolder(folderInfo)));
            jsonObject.put("isHiFolder", String.valueOf(CardFolderReporterUtils.isHiFolder(folderInfo)));
            jsonObject.putOpt("folderId", String.valueOf(folderInfo.getId()));
            LauncherReporter.reportDataByJsonObject(context, 902, jsonObject);
        } catch (JSONException e) {
            Logger.err(TAG, "reportLongPressFolder JSONException");
        }
    }

    /**
     * Returns the name stored by prepareReportRename. It is null before that call and after
     * reportRename has run.
     */
    public static String getRenameOldFolderName() {
        synchronized (REPORT_RENAME_FOLDER_LOCK) {
           return sRenameOldFolderName;
        }
    }

    /**
     * Sends event 917 through the current Launcher instance instead of a context argument.
     */
    public static void reportClearFolderEditingName(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("isCardFolder", String.valueOf(CardFolderUtils.getIsCardFolder(folderInfo)));
            jsonObject.putOpt("isHiFolder", String.valueOf(CardFolderReporterUtils.isHiFolder(folderInfo)));
            jsonObject.putOpt("folderId", String.valueOf(folderInfo.getId()));
            LauncherReporter.reportDataByJsonObject(Launcher.getLauncher(), 917, jsonObject);
        } catch (JSONException e) {
            Logger.err(TAG, "reportClearFolderEditingName JSONException");
        }
    }

    /**
     * Sends event 919 with the page numbers passed in. Nothing is sent without a launcher and
     * workspace, or when position or content info is null.
     */
    public static void reportFolderPageTurning(FolderInfo folderInfo, int prevPage, int nextPage) {
        if (folderInfo == null) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        PositionInfo positionInfo = CardFolderReporterUtils.getPositionInfo(launcher, folderInfo);
        FolderContentInfo contentInfo = CardFolderReporterUtils.getFolderContentInfo(folderInfo);
        if (positionInfo == null || contentInfo == null) {
            return;
        }
        LauncherReporter.reportData(launcher, 919,
                "{\"isCardFolder\":\"%s\",\"isHiFolder\":\"%s\",\"folderPositionInDesktop\":\"%s\",\"folderContent\":\"%s\",\"fromPageNum\":%d,\"toPageNum\":%d,\"folderId\":\"%s\"}",
                String.valueOf(CardFolderUtils.getIsCardFolder(folderInfo)),
                String.valueOf(CardFolderReporterUtils.isHiFolder(folderInfo)),
                positionInfo.toString(), contentInfo.toString(), prevPage, nextPage, folderInfo.getId());
    }

    /**
     * Stores the icon's starting position inside the folder. reportMoveIconInFolder reads it as
     * startPosition.
     */
    public static void prepareReportMoveIconInFolder(PositionInfo begin) {
        synchronized (REPORT_MOVE_ICON_IN_FOLDER_LOCK) {
            sIconOldPosition = begin;
        }
    }

    /**
     * Sends event 918 with start and end positions of icons moved inside a folder. The stored
     * start is cleared only once the send is attempted; early returns leave it set.
     */
    private static void reportMoveIconInFolder(FolderInfo folderInfo, String packageNames, ItemInfo info) {
        PositionInfo beginPositionInfo;
        synchronized (REPORT_MOVE_ICON_IN_FOLDER_LOCK) {
            beginPositionInfo = sIconOldPosition;
        }
        if (folderInfo == null || packageNames == null || beginPositionInfo == null || info == null) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        PositionInfo folderPositionInfo = CardFolderReporterUtils.getPositionInfo(launcher, folderInfo);
        FolderContentInfo contentInfo = CardFolderReporterUtils.getFolderContentInfo(folderInfo);
        // The end position is taken from the folder currently open in the workspace, not from the
        // folderInfo argument.
        Folder folder = launcher.getWorkspace().getOpenFolder();
        PositionInfo endPositionInfo = CardFolderReporterUtils.getPositionInfoInFolder(folder, info);
        if (folder == null) {
           return;
        }
        try {
            LauncherReporter.reportData(launcher, 918,
                    "{\"isCardFolder\":\"%s\",\"isHiFolder\":\"%s\",\"folderPositionInDesktop\":\"%s\",\"folderContent\":\"%s\",\"packageNames\":\"%s\",\"startPosition\":\"%s\",\"endPosition\":\"%s\", \"folderId\":\"%s\"}",
                    String.valueOf(CardFolderUtils.getIsCardFolder(folderInfo)),
                    String.valueOf(CardFolderReporterUtils.isHiFolder(folderInfo)),
                    folderPositionInfo.toString(), contentInfo.toString(), packageNames,
                    beginPositionInfo.toString(), endPositionInfo.toString(), folderInfo.getId());
        } finally {
            // Cleared in finally, so a failing send still clears the stored start before the next
            // move is prepared.
            synchronized (REPORT_MOVE_ICON_IN_FOLDER_LOCK) {
                sIconOldPosition = null;
            }
        }
    }
}
