/*
 * Persists launcher items to the favorites content provider and keeps the maps and lists held by
 * LauncherModel in step with each write. Most public methods check their arguments on the caller's
 * thread, build ContentValues from the item, and post the actual insert, update or delete to a
 * worker thread through ExecutorsEx. Inserts register the item in the id map only after the row is
 * written, while updates reconcile the workspace list after the write. Content URIs and the
 * launcher type come from a static ILauncherPolicy, so setLauncherPolicy must run before any call
 * that needs a URI. Shared static state also covers the used default-name indexes for folders and
 * form combinations and the cached grid size; in wisdom layout mode many writers return without
 * touching the database.
 */
package com.huawei.android.launcher.model;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.external.FormUpdateNotifier;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.continuityfolder.ContinuityCutInfo;
import com.huawei.android.launcher.decouple.dbmodelobserver.DbChangeEventDispatcher;
import com.huawei.android.launcher.download.DownloadAppWidgetInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.HwAppMarketDownloadModel;
import com.huawei.android.launcher.download.HwCloudBackupDownloadModel;
import com.huawei.android.launcher.download.HwGameBoxDownloadModel;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.hifolder.HiFolderTools;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.monitor.DBMonitor;
import com.huawei.android.launcher.monitor.LauncherMonitor;
import com.huawei.android.launcher.monitor.MonitorManager;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.shortcuts.PinCount;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProcessUtil;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

public class ModelWriter {
    /**
     * Policy that supplies content URIs, the launcher type and the repeat-removal rule; it is null
     * until setLauncherPolicy is called, and every URI getter below dereferences it.
     */
    private static ILauncherPolicy mLoadInterface;

    /**
     * Default-name indexes already taken by folders. refreshDefaultFolderNameIndexs rebuilds it
     * from titles in the db, folder inserts add to it and folder deletes remove from it, and
     * getDefaultFolderNameIndexs hands out this same list object.
     */
    private static List<Integer> sDefaultFolderNameIndexs = new ArrayList<>(8);

    /**
     * Same bookkeeping as the folder list, but for type 12 form combinations and their
     * form_combination_title= titles.
     */
    private static List<Integer> sDefaultFormCombinationNameIndexes = new ArrayList<>(8);

    /**
     * Grid width cached by updateWorkspaceLayoutCells; it stays 0 until that call and is the upper
     * bound updateWidgetSpan clamps spanX to.
     */
    private static int sCellCountX = 0;

    /**
     * Grid height cached by updateWorkspaceLayoutCells; it stays 0 until that call and is the
     * upper bound updateWidgetSpan clamps spanY to.
     */
    private static int sCellCountY = 0;

    /**
     * Add an item to the launcher db and to the mem info, or update it if it is already there.
     * Does nothing in wisdom layout mode.
     *
     * @param context context
     * @param item the item to be added.
     * @param gridCell  GridCell which contain coordinates.
     */
    public static void addOrUpdateItemInDatabase(Context context, ItemInfo item, GridCell gridCell) {
        // Takes the update path when the container is anything but -1, or when
        // checkMultiAppRecordInDb finds a row for the same intent and user. Otherwise a new row is
        // inserted through the no-notify URI. A null item or wisdom layout mode does nothing.
        if (item != null && !WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            if (item.getContainer() != -1L || checkMultiAppRecordInDb(context, item)) {
                updateItemInDatabase(context, item, gridCell);
            } else {
                addItemToDatabase(context, item, gridCell, false);
            }
        }
    }

    /**
     * Update item info to database.
     *
     * @param context context
     * @param values values
     * @param rowID  rowID
     */
    public static void updateItemInDatabaseDirect(Context context, ContentValues values, long rowID) {
        // Writes the caller's values unchanged to one row; unlike the update helper it dispatches
        // no change events and touches no in-memory collection.
        if (context == null || WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            return;
        }

        // Negative ids are rejected before any URI is built, so nothing is queued for them.
        if (rowID < 0) {
            Logger.err("ModelWriter ", "updateItemInDatabaseDirect the update item id is wrong");
            return;
        }

        final Uri uri = getContentUri(rowID, false);
        final ContentResolver cr = context.getContentResolver();

        // The update runs later on a worker thread and reads the caller's ContentValues object at
        // that time, so changes the caller makes before it runs are written too; resolver
        // exceptions are logged and swallowed.
        Runnable updateDB = () -> {
            try {
                cr.update(uri, values, null, null);
            } catch (Exception e) {
                Logger.err("ModelWriter ", "updateItemInDatabaseDirect throw Exception");
            }
        };
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(updateDB, "ModelWriter.updateItemInDatabaseDirect"));
    }

    /**
     * Copies the container and cell position from the GridCell onto the item. Spans are copied
     * only when the GridCell reports them valid; otherwise the item keeps its own spanX and spanY.
     */
    private static void refreshItemGridInfo(Context context, ItemInfo item, GridCell gridCell) {
        item.setContainer(gridCell.getContainer()).setCellX(gridCell.getCellX())
                .setCellY(gridCell.getCellY());
        if (gridCell.isSpanValueValid()) {
            item.setSpanX(gridCell.getSpanX()).setSpanY(gridCell.getSpanY());
        }

        // With a Launcher context, a negative screen id and container -101, the screen id is taken
        // from the hotseat's order for the cell, e.g. a cell at (2, 0) gets whatever
        // getOrderInHotseat(2, 0) returns. In every other case the GridCell's screen id is copied
        // as is.
        if (context instanceof Launcher
                && gridCell.getScreenId() < 0L
                && gridCell.getContainer() == -101L) {
            item.setScreenId(((Launcher) context).getHotseat()
                    .getOrderInHotseat(gridCell.getCellX(), gridCell.getCellY()));
        } else {
            item.setScreenId(gridCell.getScreenId());
        }
    }

    /**
     * Write the ItemInfo parameters to the database.
     *
     * @param context the application context
     * @param item the ItemInfo which needed to write to the database.
     */
    public static void updateItemInDatabase(Context context, ItemInfo item) {
        // Writes the item's full state: onAddToDatabase fills every column the item supplies, then
        // its coordinates are added on top before the shared helper queues the update.
        if (context == null || item == null || WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            return;
        }

        final ContentValues values = new ContentValues();

        item.onAddToDatabase(context, values);
        item.updateValuesWithCoordinates(values);

        // Folders get their current title copied into the db title field; a null title leaves that
        // field as it was.
        checkUpdateFolderTitle(item);

        updateItemInDatabaseHelper(context, values, item, "updateItemInDatabase");
    }

    /**
     * Add or update a record to database. and forceUpdate for wisdom layout model.
     *
     * @param context     the application context
     * @param item        the ItemInfo which needed to write to the database.
     * @param forceUpdate ensure update the db even is in smart layout mode
     */
    public static void updateItemInDatabase(Context context, ItemInfo item, boolean forceUpdate) {
        // Same full write as the two-argument overload, but forceUpdate lets it run in wisdom
        // layout mode; the flag is passed on so the helper's own mode check lets it through as
        // well.
        if (context == null || item == null) {
            Logger.err("ModelWriter ", "updateItemInDatabase error null param");
            return;
        }
        if (!isAllowOperateDb(forceUpdate)) {
            Logger.info("ModelWriter ", "updateItemInDatabase not allow operate db");
            return;
        }
        final ContentValues values = new ContentValues();
        item.onAddToDatabase(context, values);
        item.updateValuesWithCoordinates(values);
        checkUpdateFolderTitle(item);
        updateItemInDatabaseHelper(context, values, item, "updateItemInDatabase", forceUpdate);
    }

    /**
     * True when forced; otherwise true only outside wisdom layout mode.
     */
    private static boolean isAllowOperateDb(boolean forceUpdate) {
        if (forceUpdate) {
            return true;
        }
        return !WisdomLayoutManager.getInstance().isWisdomLayoutMode();
    }

    /**
     * Write the the item grid coordinates to the database, and update in-memory copy in the modelObject.
     * All coordinates are in user space.
     *
     * @param context  context
     * @param item     item
     * @param gridCell GridCell
     */
    public static void updateItemInDatabase(Context context, ItemInfo item, GridCell gridCell) {
        // Moves an item: the grid fields are set on the in-memory item first, then only the
        // columns from generateContentValues are written, plus download columns for type 6 and the
        // full item state for ContinuityCutInfo items.
        if (context == null || item == null || gridCell == null) {
            Logger.warn("ModelWriter ", " update item in database with null value");
            return;
        }
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            return;
        }

        refreshItemGridInfo(context, item, gridCell);

        ContentValues values = item.generateContentValues();
        // Download columns, including the origin icon bitmap, are added only when the type 6 item
        // is a DownloadCutInfo instance; other type 6 items write plain grid values.
        if (item.getItemType() == 6) {
            addDownloadValues(values, item);
        }

        if (item instanceof ContinuityCutInfo) {
            item.onAddToDatabase(context, values);
            item.updateValuesWithCoordinates(values);
        }
        // The name passed here is what appears in the helper's mismatch log, so moves are reported
        // as moveItemInDatabase.
        updateItemInDatabaseHelper(context, values, item, "moveItemInDatabase");
    }

    private static void addDownloadValues(ContentValues values, ItemInfo item) {
        if (item instanceof DownloadCutInfo) {
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) item;
            values.put("downloadAppId", downloadCutInfo.getDownloadAppId());
            values.put("downloadLastModified",
                    downloadCutInfo.getDownloadLastModified());
            values.put("downloadProgress", downloadCutInfo.getDownloadProgress());
            values.put("downloadStatus", downloadCutInfo.getDownloadStatus());
            Logger.info("ModelWriter ", "addDownloadValues writeDownloadBitmap " + downloadCutInfo);
            // The origin icon is serialized into values by ItemInfo.writeDownloadBitmap; the row
            // id itself is not put into values here.
            ItemInfo.writeDownloadBitmap(values, downloadCutInfo.getDownloadOriginIcon());
        }
    }

    /**
     * Update item info to database.
     *
     * @param context     context
     * @param values      values
     * @param item        the ItemInfo which needed to write to the database.
     * @param callingFunc the func name.
     */
    public static void updateItemInDatabaseHelper(final Context context, final ContentValues values, ItemInfo item, String callingFunc) {
        // Public entry that never forces the write, so it does nothing in wisdom layout mode.
        updateItemInDatabaseHelper(context, values, item, callingFunc, false);
    }

    /**
     * Shared tail of every update: adds op-record data to values, then on a worker thread updates
     * the row between pre and post update events, sends the form update request, and reconciles
     * LauncherModel's workspace list with the item's current placement.
     */
    private static void updateItemInDatabaseHelper(final Context context, final ContentValues values, ItemInfo item,
            String callingFunc, boolean forceUpdate) {
        if (context == null || values == null || item == null) {
            Logger.warn("ModelWriter ", " update item in database helper with null value");
            return;
        }
        if (!isAllowOperateDb(forceUpdate)) {
            Logger.info("ModelWriter ", "updateItemInDatabaseHelper not for wisdom layout mode");
            return;
        }

        // The op-record data is added to values on the caller's thread, before the task is queued.
        DatabaseUtils.insetOpRecordValue(values, null);

        // The id is read now, so the row targeted is the one the item had at call time even if the
        // item's id is changed before the task runs.
        final long id = item.getId();
        final Uri uri = getContentUri(id, false);
        final ContentResolver cr = context.getContentResolver();
        final ItemInfo itemCopy = item;

        Runnable updateItemDB = () -> {
            DbChangeEventDispatcher.getInstance().dispatchPreUpdateEvent(itemCopy);
            cr.update(uri, values, null, null);
            DbChangeEventDispatcher.getInstance().dispatchPostUpdateEvent(itemCopy);
            sendNotificationByAddingXiaoyiForm(itemCopy);
            // The model entry is looked up after the write; if the map holds a different object
            // for this id, or none, the mismatch is logged and the workspace list is not touched.
            ItemInfo modelItem = LauncherModel.getItemsIdMap().get(id);

            try {
                if (itemCopy != modelItem) {
                    String errMsg = String.format(Locale.ENGLISH,
                            "updateItemInDatabaseHelper error message :%s",
                            "item: " + (itemCopy != null ? itemCopy.toString() : "null") + "modelItem: "
                                    + (modelItem != null ? modelItem.toString() : "null")
                                    + "Error: ItemInfo passed to " + callingFunc
                                    + " doesn't match original");

                    Logger.err("ModelWriter ", errMsg);

                } else {
                    // Type 4 items are not added to or removed from the workspace list in this
                    // task.
                    if (modelItem.getItemType() == 4) {
                        return;
                    }
                    // An item that is now in the workspace is added once, with preset app type
                    // info filled in for shortcuts; an item that has left the workspace is
                    // removed, so moves between containers keep the list in step.
                    if (modelItem.isInWorkspace()) {
                        if (LauncherModel.getWorkspaceItems().contains(modelItem)) {
                            return;
                        }

                        if (modelItem instanceof ShortcutInfo) {
                            PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription((ShortcutInfo) modelItem);
                        }
                        LauncherModel.getWorkspaceItems().add(modelItem);
                    } else {
                        LauncherModel.getWorkspaceItems().remove(modelItem);
                    }
                }
            } catch (RuntimeException e) {
                Logger.err("ModelWriter ", "updateItemInDatabaseHelper. Operation failed." + itemCopy);
            } catch (Exception e) {
                Logger.err("ModelWriter ", "updateItemInDatabaseHelper. Unknown error." + itemCopy);
            }
        };

        ExecutorsEx.runOnWorkerThread(new TaskWrapper(updateItemDB, "ModelWriter.updateItemInDatabaseHelper"));

    }

    /**
     * Mirrors a non-null folder title into the folder's db title field; non-folders and folders
     * with a null title are left alone.
     */
    private static void checkUpdateFolderTitle(ItemInfo item) {
        if (!(item instanceof FolderInfo)) {
            return;
        }
        FolderInfo folderInfo = (FolderInfo) item;
        if (folderInfo.getTitle() != null) {
            folderInfo.setDbTitle(folderInfo.getTitle().toString());
        }
    }

    /**
     * Update the widget span.
     *
     * @param context context
     * @param itemInfo  item
     * @param callingFunc func name
     */
    public static void updateWidgetSpan(Context context, ItemInfo itemInfo, String callingFunc) {
        // Builds a partial update: the intent, and the appWidgetId for widget infos, when the
        // intent changed, plus spans clamped to the cached grid size. When nothing was clamped and
        // the intent did not change, nothing is written.
        if (itemInfo == null) {
            Logger.err("ModelWriter ", " updateWidgetSpan item is null");
            return;
        }
        final ContentValues values = new ContentValues();
        int cellCountX = getCellCountX();
        int cellCountY = getCellCountY();

        if (itemInfo.isIntentChanged()) {
            Intent intent = itemInfo.getIntent();
            if (intent != null) {
                values.put("intent", intent.toUri(0));
            }

            if (itemInfo instanceof LauncherAppWidgetInfo) {
                values.put("appWidgetId",
                        ((LauncherAppWidgetInfo)itemInfo).appWidgetId);
            }

        }

        // Example: on a 4x6 grid a 5x2 item becomes 4x2 in memory and only spanX=4 is written; a
        // 3x2 item with an unchanged intent returns without a write. The clamp changes the
        // in-memory item before the write is queued.
        if (itemInfo.getSpanX() > cellCountX || itemInfo.getSpanY() > cellCountY) {
            if (itemInfo.getSpanX() > cellCountX) {
                itemInfo.setSpanX(cellCountX);
                values.put("spanX", cellCountX);
            }
            if (itemInfo.getSpanY() > cellCountY) {
                itemInfo.setSpanY(cellCountY);
                values.put("spanY", cellCountY);
            }
        } else if (!itemInfo.isIntentChanged()) {
            return;
        }

        updateItemInDatabaseHelper(context, values, itemInfo, callingFunc);
    }

    /**
     * Write the title and intent parameters of ItemInfo to database.
     *
     * @param context the app context
     * @param item    the item which needed to write the information to database.
     */
    public static void updateShortcutTitleAndIntentToDb(Context context, ShortcutInfo item) {
        // A null title or intent is put as null, which clears that column instead of leaving its
        // old value; both columns are written on every call.
        if (item == null || context == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        String title = null;
        String intent = null;
        if (item.getTitle() != null) {
            title = item.getTitle().toString();
        }
        if (item.mIntent != null) {
            intent = item.mIntent.toUri(0);
        }

        values.put("title", title);
        values.put("intent", intent);

        updateItemInDatabaseHelper(context, values, item, "updateShortcutTitleAndIntentToDb");
    }

    /**
     * Write the useCount of ItemInfo to the database.
     *
     * @param context the app context
     * @param folderInfo the folderInfo which needed to write to the database
     */
    public static void updateUseCountInDatabase(Context context, FolderInfo folderInfo) {
        // Only the folder's intent URI is written; a folder with no intent is skipped entirely.
        if (context == null || folderInfo == null || folderInfo.getIntent() == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("intent", folderInfo.getIntent().toUri(0));
        updateItemInDatabaseHelper(context, values, folderInfo, "updateUseCountInDatabase");
    }

    /**
     * Update the downLoad progress and downLoad status to database.
     *
     * @param context    context
     * @param item       item
     */
    public static void updateDownloadProgressInDatabase(Context context, ItemInfo item) {
        // Leaves the title column alone and keeps the item's own type.
        updateDownloadProgressInDatabase(context, item, false);
    }

    /**
     * Update the downLoad progress and downLoad status to database.
     *
     * @param context    context
     * @param item       item
     * @param updateTitle
     */
    public static void updateDownloadProgressInDatabase(Context context, ItemInfo item, boolean updateTitle) {
        // -1 tells the four-argument overload to keep the itemType taken from the item.
        updateDownloadProgressInDatabase(context, item, updateTitle, -1);
    }

    /**
     * Writes only download-related columns, for DownloadCutInfo or DownloadAppWidgetInfo items;
     * any other item returns without a write. downloadLastModified is stamped with the current
     * time on every call, not taken from the item.
     */
    public static void updateDownloadProgressInDatabase(Context context, ItemInfo item, boolean updateTitle, int newItemType) {
        if (context == null || item == null) {
            return;
        }

        ContentValues values = new ContentValues();
        if (item instanceof DownloadCutInfo) {
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) item;
            values.put("downloadProgress", downloadCutInfo.getDownloadProgress());
            values.put("downloadStatus", downloadCutInfo.getDownloadStatus());
            values.put("downloadAppType", downloadCutInfo.getDownloadAppType());
            values.put("downloadLastModified", System.currentTimeMillis());
            values.put("itemType", item.getItemType());
            // The icon blob and icon type are written only when the info flags its icon as
            // changed.
            if (downloadCutInfo.isDownloadIconChanged()) {
                ItemInfo.writeDownloadBitmap(values, downloadCutInfo.getDownloadOriginIcon());
                values.put("iconType", downloadCutInfo.getDownloadIconType());
            }
            // The title is refreshed only when requested and only for download app type 2; it
            // expects a non-null title on the item.
            if (updateTitle && downloadCutInfo.getDownloadAppType() == 2) {
                values.put("title", item.getTitle().toString());
            }
            // A non-negative newItemType replaces the itemType put above and also writes the
            // download app id, e.g. passing 0 stores itemType 0 instead of the item's own type.
            if (newItemType >= 0) {
                values.put("itemType", newItemType);
                values.put("downloadAppId", downloadCutInfo.getDownloadAppId());
            }

        } else if (item instanceof DownloadAppWidgetInfo) {
            DownloadAppWidgetInfo downloadAppWidgetInfo = (DownloadAppWidgetInfo) item;
            values.put("downloadProgress", downloadAppWidgetInfo.downloadProgress);
            values.put("downloadStatus", downloadAppWidgetInfo.downloadStatus);
            values.put("downloadAppType", downloadAppWidgetInfo.downloadWidgetType);
            values.put("downloadLastModified", System.currentTimeMillis());
            if (downloadAppWidgetInfo.downloadIconChanged) {
                ItemInfo.writeDownloadBitmap(values, downloadAppWidgetInfo.downloadOrignIcon);
                values.put("iconType", downloadAppWidgetInfo.downloadIconType);
            }
        } else {
            return;
        }

        updateItemInDatabaseHelper(context, values, item, "updateDownloadProgressInDatabase");
    }

    /**
     * Increments the reference count for the {@code pinnedShortcut} with {@code shouldPin} int
     * {@link LauncherModel#getBgPinnedShortcutCounts()}, which is to be held responsible for
     * pinning the provided shortcut.
     */
    public static void incrementPinnedShortcutCount(ShortcutKey pinnedShortcut,
                                             boolean shouldPin) {
        if (pinnedShortcut == null) {
            Logger.warn("ModelWriter ", "incrementPinnedShortcutCount(), pinnedShortcut is null");
            return;
        }
        // If this package is pinning shortcuts for the first time, increment its ref count so it
        // is maintained until the last of its pinned shortcuts is unpinned.
        PinCount pinCount = LauncherModel.getBgPinnedShortcutCounts().get(pinnedShortcut);
        // The first reference creates PinCount(1); each later reference increments it, so a key
        // added three times reaches 3.
        if (pinCount == null) {
            pinCount = new PinCount(1);
            LauncherModel.getBgPinnedShortcutCounts().put(pinnedShortcut, pinCount);
        } else {
            pinCount.incrementAndGet();
        }

        Logger.info("ModelWriter ",
                String.format(Locale.ENGLISH,
                        "incrementPinnedShortcutCount(), pinnedShortcut:%s, shouldPin:%b, count:%s",
                        pinnedShortcut, shouldPin, pinCount));
        // Only pin the shortcut if this is its first reference or it was not pinned previously.
        if (shouldPin && (pinCount.getCount() == 1 || !pinCount.isPinCalled())) {
            // The pin flag is set before pinning, so later references skip the pin call until the
            // count drops back. This needs a live active application instance with a shortcut
            // manager.
            pinCount.setPinCalled(true);
            LauncherApplication activeContext = LauncherApplication.getActiveInstance();
            activeContext.getShortcutManager().pinShortcut(pinnedShortcut);
        }
    }

    /**
     * Registers a newly inserted item in LauncherModel's collections according to its item type.
     * It runs on the caller's thread while the row is written later by the worker, so these
     * collections can hold the item before its row exists.
     */
    private static void addItemToMemInfo(ItemInfo item) {
        switch (item.getItemType()) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 14:
                // For types 0, 1, 6, 7 and 14, only containers -100 and -101 put the item into the
                // workspace list; in any container, type 7 still takes a pin reference and type 14
                // still joins the combination shortcut list.
                if (item.getContainer() == -100L
                        || item.getContainer() == -101L) {
                    checkToAddItem(item);
                }
                if (item.getItemType() == 7) {
                    ShortcutKey key = ShortcutKey.fromItemInfo(item);
                    incrementPinnedShortcutCount(key, true);
                }
                if (item.getItemType() == 14) {
                    checkToAddCombinationShortcut(item);
                }
                break;
            case 2:
            case 3:
            case 10:
                // Types 2, 3 and 10 are cast to FolderInfo without a check, so items of those
                // types must be FolderInfo instances; they always enter the folder map and join
                // the workspace list once, only at containers -100 or -101.
                LauncherModel.getFolders().put(item.getId(), (FolderInfo) item);
                if (item.getContainer() == -100L
                        || item.getContainer() == -101L) {
                    if (!LauncherModel.getWorkspaceItems().contains(item)) {
                        LauncherModel.getWorkspaceItems().add(item);
                    }
                }
                break;
            case 4:
            case 8:
                // Types 4 and 8 enter the widget list only when they are LauncherAppWidgetInfo
                // instances, and this method puts them in no other collection.
                if (item instanceof LauncherAppWidgetInfo) {
                    LauncherModel.getAppWidget().add((LauncherAppWidgetInfo) item);
                }
                break;
            case 9:
                addAbilityFormToMeminfo(item);
                break;
            // Types 11 and 12 join the workspace list and their own map keyed by id; the casts
            // require FormStackInfo and FormCombinationInfo instances.
            case 11:
                LauncherModel.getWorkspaceItems().add(item);
                LauncherModel.getAbilityFormStacks().put(item.getId(), (FormStackInfo) item);
                break;
            case 12:
                LauncherModel.getWorkspaceItems().add(item);
                LauncherModel.getFormCombinations().put(item.getId(), (FormCombinationInfo) item);
                break;
            default:
                break;
        }
    }

    /**
     * Type 9 items join only the workspace list, once, and only at containers -100 or -101.
     */
    private static void addAbilityFormToMeminfo(ItemInfo item) {
        if (item.getContainer() == -100L || item.getContainer() == -101L) {
            if (!LauncherModel.getWorkspaceItems().contains(item)) {
                LauncherModel.getWorkspaceItems().add(item);
            }
        }
    }

    /**
     * Adds the item once; shortcuts get their preset app type and description filled in before
     * joining.
     */
    private static void checkToAddItem(ItemInfo item) {
        if (!LauncherModel.getWorkspaceItems().contains(item)) {
            if (item instanceof ShortcutInfo) {
                PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription((ShortcutInfo) item);
            }
            LauncherModel.getWorkspaceItems().add(item);
        }
    }

    /**
     * Duplicates and items that are not CombinationShortcutInfo instances are skipped.
     */
    private static void checkToAddCombinationShortcut(ItemInfo item) {
        if (LauncherModel.getCombinationShortcuts().contains(item)) {
            return;
        }
        if (item instanceof CombinationShortcutInfo) {
            CombinationShortcutInfo info = (CombinationShortcutInfo) item;
            LauncherModel.getCombinationShortcuts().add(info);
        }
    }

    /**
     * Add the ItemInfo to database.
     *
     * @param context    context
     * @param item       item
     * @param gridCell   GridCell
     * @param notify notify
     */
    public static void addItemToDatabase(Context context, ItemInfo item, GridCell gridCell,
            final boolean notify) {
        // Insert path for a newly placed item: ids already known fall back to a full update, a new
        // id is allocated from the provider, the memory collections are updated at once, and the
        // insert itself is queued on a worker.
        if (context == null || item == null || WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            Logger.err("ModelWriter ", String.format(Locale.ENGLISH,
                    "addItemToDatabase context:%s item :%s", context, item));
            return;
        }
        // An id already in the model map means the row is already stored, so this becomes a full
        // update instead of a second insert with the same id.
        if (item.getId() != -1L && LauncherModel.getItemsIdMap().containsKey(item.getId())) {
            updateItemInDatabase(context, item);
            Logger.info("ModelWriter ", " addItemToDatabase item exist in itemsIdMap, update in database and return.");
            return;
        }

        // A scene card inside a form stack that already has an id is also updated in place instead
        // of inserted.
        if (item.getId() != -1L && AbilityFormUtil.isSceneCardInfoInFormStack(item)) {
            updateItemInDatabase(context, item);
            Logger.info("ModelWriter ", " addItemToDatabase isSceneCardInfoInFormStack.");
            return;
        }

        refreshItemGridInfo(context, item, gridCell);

        ContentValues values = new ContentValues();
        item.onAddToDatabase(context, values);

        // The id comes from the provider under generateNewId's lock; -1 means a missing context or
        // provider, and the item then stays unsaved even though its grid fields were already
        // changed above.
        long rid = generateNewId(context);
        if (rid == -1L) {
            Logger.err("ModelWriter ", " id is invalid! id=" + rid);
            return;
        }

        // Zero or negative spans on a type 4 item at container -100 are only logged; the insert
        // still goes ahead.
        if ((item.getSpanX() <= 0 || item.getSpanY() <= 0)
                && item.getContainer() == -100L
                && item.getItemType() == 4) {
            String msg = String.format(Locale.ENGLISH,
                    "addItemToDatabase error, spanX:%d, spanY:%d, intent:%s", item.getSpanX(),
                    item.getSpanY(), item.getIntent());
            Logger.warn("ModelWriter ", msg);
        }

        // The new id is set before values, the name-index lists and the memory collections see the
        // item, so all of them use it.
        item.setId(rid);
        values.put("_id", item.getId());

        // Type 2 folders and type 12 combinations record their default name index in the shared
        // used-index lists.
        if (item.getItemType() == 2 && item instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) item;
            addFolderIndexToDefaultList(folderInfo);
        }

        if (item.getItemType() == 12 && item instanceof FormCombinationInfo) {
            FormCombinationInfo formCombinationInfo = (FormCombinationInfo) item;
            addFormCombinationIndexToDefaultList(formCombinationInfo);
        }
        // The memory collections are updated here on the caller's thread; only the id map entry
        // waits until the worker has inserted the row.
        item.updateValuesWithCoordinates(values);
        addItemToMemInfo(item);
        checkUpdateFolderTitle(item);

        Runnable addItemDB = getInsertDbRunnable(context, item, values, notify);
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(addItemDB, "ModelWriter.addItemToDatabase"));
    }

    /**
     * Builds the worker side of an insert: duplicate-intent monitoring, the insert between pre and
     * post add events, the form update request, then registration in the id map.
     */
    private static Runnable getInsertDbRunnable(Context context, ItemInfo item, ContentValues values,
                                         boolean notify) {
        final ItemInfo itemCopy = item;
        final ContentResolver cr = context.getContentResolver();
        // Created on the caller's thread so its stack trace shows who asked for the insert if the
        // id is found taken later on the worker.
        RuntimeException stack = new RuntimeException("addItemToDatabase()");

        Runnable addItemRunnable = () -> {
            // Check whether the same item already exists in database
            checkSameItemsFromDb(context, itemCopy);
            DbChangeEventDispatcher.getInstance().dispatchPreAddEvent(itemCopy);
            // notify selects between the policy's notifying URI and its no-notify URI.
            cr.insert(notify ? getContentUri() : getContentUriNoNotify(), values);
            DbChangeEventDispatcher.getInstance().dispatchPostAddEvent(itemCopy);
            sendNotificationByAddingXiaoyiForm(itemCopy);
            // now that we've persisted the item, add it to a map to keep track.
            if (LauncherModel.getItemsIdMap().containsKey(itemCopy.getId())) {
                Logger.warn("ModelWriter ", String.format(Locale.ENGLISH,
                        "Error:execute addItemToDatabase item id = %d, already exists, %s", itemCopy.getId(),
                        itemCopy));
                Logger.warn("ModelWriter ", "addItemToDatabase ", stack);
                ProcessUtil.killLauncherProcess();
            }
            LauncherModel.getItemsIdMap().put(itemCopy.getId(), itemCopy);
        };
        return addItemRunnable;
    }

    /**
     * Add or update a record to database with onAddToDatabase.
     *
     * @param context   context
     * @param item      the ItemInfo which needed to write to the database.
     * @param notify notify
     */
    public static void addItemToDatabase(Context context, ItemInfo item, boolean notify) {
        // Variant without a GridCell: it forces container -100, keeps an existing id when one is
        // set, does not check wisdom layout mode, and updates no memory collection except the id
        // map after the insert.
        if (context == null || item == null) {
            Logger.warn("ModelWriter ", String.format(Locale.ENGLISH,
                    "addItemToDatabase context:%s item :%s", context, item));
            return;
        }
        if (item.getId() != -1L && LauncherModel.getItemsIdMap().containsKey(item.getId())) {
            updateItemInDatabase(context, item);
            return;
        }

        // The container is overwritten before onAddToDatabase, so the stored row lands at -100
        // whatever container the item had before.
        item.setContainer(-100L);

        final ContentValues values = new ContentValues();
        item.onAddToDatabase(context, values);
        // Only -1 triggers a fresh allocation; any other id is reused as the row id, e.g. an item
        // with id 42 that is not in the model map is inserted as row 42.
        long rid = item.getId();
        if (rid == -1L) {
            rid = generateNewId(context);
        }

        if (rid == -1L) {
            Logger.err("ModelWriter ", " id is invalid!id=" + rid);
            return;
        }
        item.setId(rid);
        values.put("_id", item.getId());

        final ContentResolver cr = context.getContentResolver();

        item.updateValuesWithCoordinates(values);
        // For multi-language folders the title already stored under this id replaces the title in
        // values; this query runs on the caller's thread.
        putFolderTitleToContentValues(item, cr, values);

        if (item.getItemType() == 2 && item instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) item;
            addFolderIndexToDefaultList(folderInfo);
        }

        final ItemInfo itemCopy = item;
        RuntimeException stack = new RuntimeException("addItemToDatabase");

        Runnable addItemDB = () -> {
            // Check whether the same item already exists in database
            checkSameItemsFromDb(context, itemCopy);
            DbChangeEventDispatcher.getInstance().dispatchPreAddEvent(itemCopy);
            cr.insert(notify ? getContentUri() : getContentUriNoNotify(), values);
            DbChangeEventDispatcher.getInstance().dispatchPostAddEvent(itemCopy);
            // now that we've persisted the item, add it to a map to keep track.
            if (LauncherModel.getItemsIdMap().containsKey(itemCopy.getId())) {
                Logger.warn("ModelWriter ", String.format(Locale.ENGLISH,
                        "Error:execute addItemToDatabase() item id = %d already exists, %s", itemCopy.getId(),
                        itemCopy));
                Logger.warn("ModelWriter ", "addItemToDatabase():", stack);
                ProcessUtil.killLauncherProcess();
            }
            LauncherModel.getItemsIdMap().put(itemCopy.getId(), itemCopy);
        };
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(addItemDB, "ModelWriter.addItemToDatabase"));
    }

    /**
     * Get the adapted theme icon stored in the database.
     *
     * @param context the app context.
     * @param itemInfo the item whose icon is queried.
     * @return Bitmap of the icon.
     */
    public static Optional<Bitmap> getAdaptThemeIconFromDB(Context context, ItemInfo itemInfo) {
        // Reads the first row whose downloadAppId equals the item's package name and decodes its
        // downloadIcon blob. No row, a null blob or any error gives an empty Optional; a null
        // package name is searched as the string null.
        if (context == null || itemInfo == null) {
            Logger.warn("ModelWriter ", "context or itemInfo is null");
            return Optional.empty();
        }

        final ContentResolver cr = context.getContentResolver();
        Bitmap bitmap = null;
        try (Cursor cursor = cr.query(getContentUri(),
                new String[] {
                    "downloadIcon"
                },
                "downloadAppId=?",
                new String[] { String.valueOf(itemInfo.getInfoPackageName()) }, null)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    if (blob != null) {
                        bitmap = IconBitmapUtils.drawableToBitmap(
                                HiFolderTools.getDrawableFromByte(LauncherApplication.getActiveInstance(), blob));
                    }
                }
            }

        } catch (SQLiteException e) {
            Logger.err("ModelWriter ", "getDownloadOriginIconFromDB SQLiteException");
        } catch (Exception e) {
            Logger.err("ModelWriter ", "getDownloadOriginIconFromDB exception");
        }

        return Optional.ofNullable(bitmap);
    }

    /**
     * Only folders whose title supports multiple languages are queried; a missing row or null
     * title leaves values unchanged, and query errors are logged at info level.
     */
    private static void putFolderTitleToContentValues(ItemInfo item, ContentResolver cr,
            ContentValues values) {
        if (!(item instanceof FolderInfo)) {
            return;
        }
        if (!(((FolderInfo) item).isTitleSupportMutiLang())) {
            return;
        }
        try (Cursor cursor = cr.query(getContentUri(),
                new String[] { "title" },
                "_id=?",
                new String[] { String.valueOf(item.getId()) }, null)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String title = cursor.getString(0);
                    if (title != null) {
                        values.put("title", title);
                    }
                }
            }
        } catch (Exception e) {
            Logger.info("ModelWriter ", " addItemToDatabase query folder title exception ");
        }
    }

    /**
     * Add shortcut items to database.
     *
     * @param context context
     * @param item    item
     * @param notify  notify
     */
    public static void addShortcutItemToDatabase(Context context, ShortcutInfo item, boolean notify) {
        // Shortcut insert variant: the id and coordinates go into values now, while
        // onAddToDatabase runs later inside the worker task, so any column both write keeps
        // onAddToDatabase's value. The insert uses the no-notify URI and dispatches no change
        // events.
        if (context == null || item == null) {
            Logger.warn("ModelWriter ", String.format(Locale.ENGLISH,
                    "addShortcutItemToDatabase context:%s item :%s", context, item));
            return;
        }

        if (item.getId() != -1L && LauncherModel.getItemsIdMap().containsKey(item.getId())) {
            updateItemInDatabase(context, item);
            return;
        }
        final ContentValues values = new ContentValues();

        long rid = generateNewId(context);
        if (rid == -1L) {
            Logger.err("ModelWriter ", " id is invalid!id=" + rid);
            return;
        }
        item.setId(rid);
        values.put("_id", item.getId());
        item.updateValuesWithCoordinates(values);

        final ContentResolver cr = context.getContentResolver();

        final ShortcutInfo itemInfoCopy = item;

        Runnable addItemEDB = () -> {
            itemInfoCopy.onAddToDatabase(context, values);
            // Check whether the same item already exists in database
            checkSameItemsFromDb(context, itemInfoCopy);
            cr.insert(getContentUriNoNotify(), values);
            // now that we've persisted the item, add it to a map to keep track.
            if (LauncherModel.getItemsIdMap().containsKey(itemInfoCopy.getId())) {
                Logger.warn("ModelWriter ", String.format(Locale.ENGLISH,
                    "Error:execute addShortcutItemToDatabase() item id = %d, already exists, %s",
                    itemInfoCopy.getId(), itemInfoCopy));
                ProcessUtil.killLauncherProcess();
            }
            LauncherModel.getItemsIdMap().put(itemInfoCopy.getId(), itemInfoCopy);
            // Clone app shortcuts also join the workspace list after the insert, once, with preset
            // app type info filled in; other shortcuts are left for the caller to place.
            if (itemInfoCopy.isCloneApp && !LauncherModel.getWorkspaceItems().contains(itemInfoCopy)) {
                PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(itemInfoCopy);
                LauncherModel.getWorkspaceItems().add(itemInfoCopy);
            }
        };

        ExecutorsEx.runOnWorkerThread(new TaskWrapper(addItemEDB, "ModelWriter.addShortcutItemToDatabase"));
    }

    /**
     * Update the shortcut info in the database.
     *
     * @param context  the application context
     * @param itemInfo the ShortcutInfo which needed to write to the database.
     */
    public static void updateShortcutItemToDatabase(Context context, ShortcutInfo itemInfo) {
        // Writes the full shortcut state straight to its row on a worker thread; unlike the shared
        // helper it dispatches no events and does not reconcile the workspace list.
        if (context == null || itemInfo == null || WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            Logger.warn("ModelWriter ", String.format(Locale.ENGLISH,
                    "updateShortcutItemToDatabase context:%s item :%s", context, itemInfo));
            return;
        }

        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();
        itemInfo.onAddToDatabase(context, values);
        values.put("_id", itemInfo.getId());

        Runnable updateItemDB = () -> cr.update(getContentUri(itemInfo.getId(), false), values, null, null);
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(updateItemDB, "ModelWriter.updateShortcutItemToDatabase"));
    }

    /**
     * True only when the policy asks for repeat removal for this type and a ShortcutInfo that is
     * not type 9 already has a row with the same intent URI and user serial outside container
     * -102. Any error while querying, including a shortcut without an intent, counts as no record.
     */
    private static boolean checkMultiAppRecordInDb(Context context, ItemInfo itemInfo) {
        boolean isRepeator = false;
        if (!getLauncherPolicy().shouldRemoveRepeat(itemInfo.getItemType())) {
            return false;
        }

        if (itemInfo instanceof ShortcutInfo && itemInfo.getItemType() != 9) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            final ContentResolver cr = context.getContentResolver();
            // look for records with the same intent and user outside container -102
            try (Cursor cursor = cr.query(getContentUri(), null,
                            "intent=? and profileId=? and container !=?",
                            new String[] {shortcutInfo.mIntent.toUri(0), String.valueOf(
                                    UserInfoCache.getInstance().getUserSerialNumber(
                                        UserManagerCompat.getInstance(context), shortcutInfo.getUser())),
                                        String.valueOf(-102)},
                null)) {
                if (null != cursor && cursor.getCount() > 0) {
                    isRepeator = true;
                    Logger.info("ModelWriter ", String.format(Locale.ENGLISH,
                        "checkMultiAppRecordFromDb catch multi app:%s", shortcutInfo.getComponent()));
                }

            } catch (SQLiteException e) {
                Logger.err("ModelWriter ", "checkMultiAppRecordInDb exception!");
            } catch (Exception e) {
                Logger.warn("ModelWriter ", "checkMultiAppRecordInDb Exception.");
            }
        }
        return isRepeator;
    }

    /**
     * Delete all badge data from database.
     *
     * @param context the app context
     */
    public static void deleteAllBadgeItemFromDb(Context context) {
        // Clears every row of the badge table on a worker thread; the try covers building and
        // posting the task, not the delete that runs later.
        if (context == null) {
            return;
        }
        Logger.info("ModelWriter ", "deleteAllBadgeItemFromDB()");
        final ContentResolver cr = context.getContentResolver();

        try {
            Runnable removeItemRunnable = () -> cr.delete(LauncherSettings.Badge.CONTENT_URI, null, null);
            ExecutorsEx.runOnWorkerThread(new TaskWrapper(removeItemRunnable, "ModelWriter.deleteAllBadgeItemFromDb"));
        } catch (RuntimeException e) {
            Logger.err("ModelWriter ", " deleteAllBadgeItemFromDB RuntimeException!");
        } catch (Exception e) {
            Logger.err("ModelWriter ", " deleteAllBadgeItemFromDB exception!");
        }
    }

    /**
     * Delete bageItem from database.
     *
     * @param context     the app context
     * @param packageName the specified app's packageName
     * @param userId userId
     */
    public static void deleteBadgeItem(Context context, final String packageName, final int userId) {
        // Deletes badge rows for this package and user on a worker; the badge observer is dropped
        // only when at least one row was removed.
        if (context == null || packageName == null) {
            return;
        }

        Logger.info("ModelWriter ", String.format(Locale.ENGLISH,
            "deleteBadgeItem packageName = %s , userId = %d", packageName, userId));

        final ContentResolver cr = context.getContentResolver();

        try {
            Runnable removeItemRunnable = () -> {
                if (cr.delete(LauncherSettings.Badge.CONTENT_URI,
                        "package = ? and userid = ?",
                        new String[] {packageName, String.valueOf(userId)}) > 0) {
                    RightTopMarkUpdaterManager.deleteBadgeObserver(packageName, userId);
                }
            };
            ExecutorsEx.runOnWorkerThread(new TaskWrapper(removeItemRunnable, "ModelWriter.deleteBadgeItem"));
        } catch (RuntimeException e) {
            Logger.err("ModelWriter ", "deleteBadgeItem by package. Unexpected error!");
        } catch (Exception e) {
            Logger.err("ModelWriter ", "deleteBadgeItem by package. Unknown error!");
        }
    }

    /**
     * Delete component from database.
     *
     * @param context             the app context
     * @param componentName       the specified app's component name
     * @param userId userId
     */
    public static void deleteBadgeItem(Context context, final ComponentName componentName, final int userId) {
        // Narrower than the package overload: only rows matching package, class and user are
        // deleted, and the observer is dropped by component when any row went.
        if (context == null || componentName == null) {
            Logger.info("ModelWriter ", String.format(Locale.ENGLISH,
                    "deleteBadgeItem context:%s componentName: %s", context, componentName));
            return;
        }

        final String packageName = componentName.getPackageName();
        final String className = componentName.getClassName();

        Logger.info("ModelWriter ", String.format(Locale.ENGLISH,
            "deleteBadgeItem packageName = %s, className = %s, userId = %d",
            packageName, className, userId));

        final ContentResolver cr = context.getContentResolver();

        try {
            Runnable removeItemRunnable = () -> {
                if (cr.delete(LauncherSettings.Badge.CONTENT_URI,
                        "package = ? and class = ? and userid = ?",
                        new String[] {packageName, className, String.valueOf(userId)}) > 0) {
                    RightTopMarkUpdaterManager.deleteBadgeObserver(componentName, userId);
                }
            };
            ExecutorsEx.runOnWorkerThread(new TaskWrapper(removeItemRunnable, "ModelWriter.deleteBadgeItem"));
        } catch (RuntimeException e) {
            Logger.err("ModelWriter ", "deleteBadgeItem. Unexpected error!");
        } catch (Exception e) {
            Logger.err("ModelWriter ", "deleteBadgeItem. Unknown error!");
        }
    }

    /**
     * Delete favorite item from database.
     *
     * @param context     the app context
     * @param packageName the specified target package name.
     * @param user        the specified target user handle.
     */
    public static void deleteItemFromDataBasedByPackageName(Context context, final String packageName, final UserHandleCompat user) {
        // Scans this user's type 0 rows on the caller's thread and queues a delete for each row
        // whose intent component belongs to the package. Rows with unparsable intents or no
        // component are skipped, and a null package name matches nothing.
        if (context == null || user == null) {
            Logger.warn("ModelWriter ", String.format(Locale.ENGLISH,
                    "deleteItemFromDataBasedByPackageName context:%s user: %s", context, user));
            return;
        }

        String intentUri;

        // Rows store the user's serial number in profileId, so that serial is what the query
        // matches, not the UserHandle itself.
        long userSerialNumber = UserInfoCache.getInstance().getUserSerialNumber(
                UserManagerCompat.getInstance(context), user);

        final ContentResolver cr = context.getContentResolver();

        int id;
        try (Cursor cursor = cr.query(getContentUri(),
                    null, "itemType=? and profileId=?",
                    new String[]{String.valueOf(0), String.valueOf(userSerialNumber)}, null)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                intentUri = cursor.getString(cursor.getColumnIndex("intent"));
                Intent intent;
                try {
                    intent = Intent.parseUri(intentUri, 0);
                } catch (URISyntaxException e) {
                    continue;
                }
                if (intent == null || intent.getComponent() == null) {
                    continue;
                }
                String packageNameInfo = intent.getComponent().getPackageName();
                if (packageNameInfo.equals(packageName)) {
                    Logger.info("ModelWriter ", String.format(Locale.ENGLISH,
                        "uninstall app from other launcher to delete database record, packageName= %s",
                        packageNameInfo));
                    deleteItemByIdFromDataBase(context, id);
                }
            }
        } catch (SQLiteException e) {
            Logger.err("ModelWriter ", "deleteItemFromDataBasedByPackageName. Operation failed.");
        } catch (Exception e) {
            Logger.warn("ModelWriter ", "deleteItemFromDataBasedByPackageName. Unknown error.");
        }
    }

    /**
     * Delete the application that is not in sysmem,And clear the data of sdapp.
     *
     * @param context       the app context
     * @param appsPkgStrArr the package names of the apps to keep
     * @param user          the specified target user handle.
     */
    public static void deleteAllUnusedSdAppsInfoFromDb(Context context, String[] appsPkgStrArr, UserHandleCompat user) {
        // Deletes this user's rows with sdAppStatus 1 whose component package is not in
        // appsPkgStrArr. For example the array {"a.b"} keeps rows for a.b and queues the rest; a
        // null or empty array keeps none, so every such row with a parsable component intent is
        // queued.
        if (context == null || user == null) {
            Logger.warn("ModelWriter ", String.format(Locale.ENGLISH,
                    "deleteAllUnusedSdAppsInfoFromDb context:%s user: %s", context, user));
            return;
        }

        Map<String, String> pkgMap = strArrayToHashMap(appsPkgStrArr);

        String intentStr;

        long userSerialNumber = UserInfoCache.getInstance().getUserSerialNumber(
                UserManagerCompat.getInstance(context), user);

        int id;
        String packageNameInfo;

        final ContentResolver cr = context.getContentResolver();
        try (Cursor cursor = cr.query(getContentUri(),
            null, "sdAppStatus=? and profileId=?",
            new String[]{"1", String.valueOf(userSerialNumber)}, null)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                intentStr = cursor.getString(cursor.getColumnIndex("intent"));
                Intent intent;
                try {
                    intent = Intent.parseUri(intentStr, 0);
                } catch (URISyntaxException e) {
                    continue;
                }
                if (intent == null || intent.getComponent() == null) {
                    continue;
                }
                packageNameInfo = intent.getComponent().getPackageName();
                if (!pkgMap.containsKey(packageNameInfo)) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    Logger.info("ModelWriter ", String.format(Locale.ENGLISH,
                        "removeAllUnusedSdAppsInfoFromDb:%d,pkgName:%s", id, packageNameInfo));
                    deleteItemByIdFromDataBase(context, id);
                }
            }
        } catch (SQLiteException e) {
            Logger.err("ModelWriter ", "deleteAllUnusedSdAppsInfoFromDb. Operation failed!");
        } catch (Exception e) {
            Logger.warn("ModelWriter ", "deleteAllUnusedSdAppsInfoFromDb. Unknown error.");
        }
    }

    /**
     * Turns the array into a lookup map with each string as both key and value; duplicates
     * collapse into one entry.
     */
    private static Map<String, String> strArrayToHashMap(String[] strArr) {
        Map<String, String> strMap = new HashMap<>(8);
        if (strArr == null || strArr.length <= 0) {
            return strMap;                 // strArr is empty or null
        }
        for (String str : strArr) {
            strMap.put(str, str);
        }
        return strMap;
    }

    /**
     * Delete favorite item by id from database.
     *
     * @param context the app context
     * @param id id
     */
    public static void deleteItemByIdFromDataBase(Context context, int id) {
        // Queues a delete by row id. The icon-lost check runs first inside the task because it
        // reads the row that the delete then removes; no events fire and no memory collection is
        // touched.
        if (context == null) {
            Logger.warn("ModelWriter ", "deleteItemByIdFromDataBase. param illegal.");
            return;
        }

        final ContentResolver cr = context.getContentResolver();
        final Uri uri = getContentUri(id, false);

        Runnable removeItemRunnable = () -> {
            // report an icon lost event if the app is still installed
            checkAppDelInPacManager(context, id);
            cr.delete(uri, null, null);
        };
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(removeItemRunnable, "ModelWriter.deleteItemByIdFromDataBase"));
    }

    /**
     * Remove an item from the database to database.
     *
     * @param context the application context
     * @param item    the item to remove from the database
     * @see #deleteItemsFromDatabase(android.content.Context, List)
     */
    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        // Single-item delete: releases the default name index for folders and combinations, calls
        // CloneAppManager's removal hook, reuses deleteItemsFromDatabase, then removes matching
        // recent fast-app icons from the productivity dock.
        if (item == null || WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            return;
        }

        if (item.getItemType() == 2 && sDefaultFolderNameIndexs != null
                && item instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) item;
            deleteFolderIndexFromDefaultList(folderInfo);
        }
        if (item.getItemType() == 12 && sDefaultFormCombinationNameIndexes != null
                && item instanceof FormCombinationInfo) {
            FormCombinationInfo formCombinationInfo = (FormCombinationInfo) item;
            deleteFormCombinationIndexFromDefaultList(formCombinationInfo);
        }
        CloneAppManager.getInstance().updateSecureWhileCloneAppRemoved(item);
        // The single item is wrapped in a fresh list that the worker task iterates later.
        final List<ItemInfo> itemList = new ArrayList<>(16);
        itemList.add(item);
        deleteItemsFromDatabase(context, itemList);
        ProductivityDockUtilities.deleteSameRecentFastAppIcon(context, item);
    }

    /**
     * Refresh Default Folder Name Indexs.
     *
     * @param context context
     */
    public static void refreshDefaultFolderNameIndexs(Context context) {
        // Replaces the shared list with a fresh db scan; lists handed out earlier by
        // getDefaultFolderNameIndexs stop seeing later changes.
        if (context == null) {
            return;
        }
        sDefaultFolderNameIndexs = getDefaultFolder(context);
    }

    /**
     * Remove the contents of the specified folder from the database.
     *
     * @param context the application context
     * @param items   the items to remove from the database
     */
    public static void deleteItemsFromDatabase(Context context, final List<? extends ItemInfo> items) {
        // For each item, in one worker task: the icon-lost check while the row still exists, the
        // delete between pre and post delete events, then removal from memory collections,
        // combination info, the id map and the icon cache. The list is read later, so callers must
        // not change it after passing it.
        if (context == null || items == null) {
            return;
        }

        final ContentResolver cr = context.getContentResolver();

        Runnable removeItemsDB = () -> {
            for (ItemInfo item : items) {
                // report an icon lost event if the app is still installed
                checkAppDelInPacManager(context, item.getId());

                final Uri uri = getContentUri(item.getId(), false);

                DbChangeEventDispatcher.getInstance().dispatchPreDeleteEvent(item);
                cr.delete(uri, null, null);
                DbChangeEventDispatcher.getInstance().dispatchPostDeleteEvent(item);

                deleteItemInfoFromMemInfo(item, context);

                CombinationShortcutUtils.removeCombinationInfo(item);
                LauncherModel.getItemsIdMap().remove(item.getId());
                LauncherModel.getDbIconCache().remove(item);
            }
        };
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(removeItemsDB, "ModelWriter.deleteItemsFromDatabase"));
    }

    /**
     * Every item first leaves the workspace list; the switch then undoes the type-specific
     * registration, e.g. a type 7 shortcut drops one pin reference and a type 14 item leaves the
     * combination shortcut list.
     */
    private static void deleteItemInfoFromMemInfo(ItemInfo item, Context context) {
        if (item == null) {
            return;
        }
        LauncherModel.getWorkspaceItems().remove(item);
        switch (item.getItemType()) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 13:
            case 14:
                if (item instanceof DownloadCutInfo) {
                    sendBroadcastForRemoveDownloadInfo(item, context);
                }
                if (item.getItemType() == 7) {
                    ShortcutKey key = ShortcutKey.fromItemInfo(item);
                    decrementPinnedShortcutCount(key);
                }
                if (item.getItemType() == 14) {
                    LauncherModel.getCombinationShortcuts().remove(item);
                }
                break;
            case 2:
            case 3:
            case 10:
                LauncherModel.getFolders().remove(item.getId());
                break;
            case 4:
            case 8:
                if (item instanceof LauncherAppWidgetInfo) {
                    LauncherModel.getAppWidget().remove((LauncherAppWidgetInfo)item);
                }
                // Requires an active application instance with a provider; the widget broadcast is
                // sent for each type 4 or 8 removal, whether or not the item was a
                // LauncherAppWidgetInfo.
                LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
                launcherApplication.getLauncherProvider().getDatabaseHelper().sendBroadCastForGetWidget(context);
                break;
            case 9:
                // Type 9 items are cast to LauncherAbilityFormInfo, so items of that type must be
                // instances of it.
                LauncherModel.getAbilityFormList().remove((LauncherAbilityFormInfo) item);
                break;
            case 11:
                LauncherModel.getAbilityFormStacks().remove(item.getId());
                break;
            case 12:
                LauncherModel.getFormCombinations().remove(item.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Only type 6 DownloadCutInfo items notify their download source: app types 1 and 5 send
     * status codes 17 then 3, app type 3 sends only 3, and other app types send nothing.
     */
    private static void sendBroadcastForRemoveDownloadInfo(ItemInfo item, Context context) {
        if (item.getItemType() == 6 && item instanceof DownloadCutInfo) {
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) item;
            if (downloadCutInfo.getDownloadAppType() == 1) {
                Logger.ii("ModelWriter ", String.format(Locale.ENGLISH,
                    "Delete download %s form appmarket!", downloadCutInfo.getDownloadAppId()));
                HwAppMarketDownloadModel.sendDownloadStatusBroadCast(context, 17,
                        downloadCutInfo.getDownloadAppId(), item.getUser());
                HwAppMarketDownloadModel.sendDownloadStatusBroadCast(context, 3,
                        downloadCutInfo.getDownloadAppId(), item.getUser());
            } else if (downloadCutInfo.getDownloadAppType() == 3) {
                Logger.ii("ModelWriter ", String.format(Locale.ENGLISH,
                    "Delete download %s form cloudbackup!", downloadCutInfo.getDownloadAppId()));
                HwCloudBackupDownloadModel.sendDownloadStatusBroadCast(context, 3,
                        downloadCutInfo.getDownloadAppId(), item.getUser());
            } else if (downloadCutInfo.getDownloadAppType() == 5) {
                Logger.ii("ModelWriter ", String.format(Locale.ENGLISH,
                               "Delete download %s form GameBox!", downloadCutInfo.getDownloadAppId()));
                HwGameBoxDownloadModel.sendDownloadStatusBroadCast(context, 17,
                        downloadCutInfo.getDownloadAppId(), item.getUser());
                HwGameBoxDownloadModel.sendDownloadStatusBroadCast(context, 3,
                        downloadCutInfo.getDownloadAppId(), item.getUser());
            }
        }
    }

    /**
     * Decrements the reference count for the {@code pinnedShortcut} with {@code shouldPin}
     * in {@link LauncherModel#getBgPinnedShortcutCounts()}, which is to be held responsible
     * for pinning the provided shortcut.
     * <p>
     * This is generally called for removal of shortcuts from supported launcher.
     */
    public static void decrementPinnedShortcutCount(ShortcutKey shortcut) {
        // Decrements the count, then unpins and forgets the key when it reaches 0 or had no count,
        // unless the id is in the extra shortcut id set. Example: 2 becomes 1 and nothing else
        // happens; 1 becomes 0 and the shortcut is unpinned.
        if (shortcut == null) {
            Logger.warn("ModelWriter ", "decrementPinnedShortcutCount(), pinnedShortcut is null");
            return;
        }
        PinCount pinCount = LauncherModel.getBgPinnedShortcutCounts().get(shortcut);
        boolean isExistInOtherLauncher = LauncherModel.getExtraShortcutIdSet().contains(shortcut.getId());
        Logger.info("ModelWriter ",
                String.format(Locale.ENGLISH,
                        "decrementPinnedShortcutCount(),pinnedShortcut:%s, count:%d, isExistInOtherLauncher:%b",
                        shortcut, pinCount == null ? -1 : pinCount.getCount(), isExistInOtherLauncher));
        // The decrement happens before the extra-set test, so a key in that set can sit at 0 in
        // the map; the next increment then brings it to 1, which pins again.
        if ((pinCount == null || pinCount.decrementAndGet() == 0) && !isExistInOtherLauncher) {
            LauncherApplication activeContext = LauncherApplication.getActiveInstance();
            activeContext.getShortcutManager().unpinShortcut(shortcut);
            LauncherModel.getBgPinnedShortcutCounts().remove(shortcut);
        }
    }

    /**
     * Remove the contents of the specified folder from the database.
     *
     * @param context        the application context
     * @param folderInfo     the folderInfo to remove from the database
     * @param isDeleteFolder folder delete flag
     */
    public static void deleteFolderContentsFromDatabase(Context context, FolderInfo folderInfo, boolean isDeleteFolder) {
        // Deletes the folder row and its memory entries on a worker; with isDeleteFolder it also
        // deletes every row in the folder's container and cleans up each child shortcut, otherwise
        // only the folder itself goes.
        if (context == null || folderInfo == null) {
            Logger.err("ModelWriter ", String.format(Locale.ENGLISH,
                    "deleteFolderContentsFromDatabase context :%s info :%s", context, folderInfo));
            return;
        }

        final ContentResolver resolver = context.getContentResolver();
        // The default name index and matching dock icons are released on the caller's thread,
        // before the worker deletes anything.
        deleteFolderIndexFromDefaultList(folderInfo);
        ProductivityDockUtilities.deleteSameRecentFastAppIcon(context, folderInfo.getFolderShortcutList());
        Runnable removeFolder = () -> {
            resolver.delete(getContentUri(folderInfo.getId(), false), null, null);
            LauncherModel.getItemsIdMap().remove(folderInfo.getId());
            LauncherModel.getFolders().remove(folderInfo.getId());
            LauncherModel.getDbIconCache().remove(folderInfo);
            LauncherModel.getWorkspaceItems().remove(folderInfo);
            if (!isDeleteFolder) {
                return;
            }
            // Children are deleted in one statement keyed by the folder id as container, through
            // the no-notify URI and without change events.
            resolver.delete(getContentUriNoNotify(),
                    "container= ?", new String[] {String.valueOf(folderInfo.getId())});
            for (ShortcutInfo shortcutInfo : folderInfo.getFolderShortcutList()) {
                if (shortcutInfo == null) {
                    continue;
                }
                LauncherModel.getItemsIdMap().remove(shortcutInfo.getId());
                LauncherModel.getDbIconCache().remove(shortcutInfo);
                // Type 1 children also drop their dynamic icon and are passed to
                // LauncherShortcutManager.addLauncherShortcutOnWorkSpace after their entries are
                // removed.
                if (shortcutInfo.getItemType() == 1) {
                    DynamicIconManager.removeById(shortcutInfo);
                    LauncherShortcutManager.addLauncherShortcutOnWorkSpace(context, shortcutInfo);
                }
                CloneAppManager.getInstance().updateSecureWhileCloneAppRemoved(shortcutInfo);
            }
        };
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(removeFolder, "ModelWriter.deleteFolderContentsFromDatabase"));
    }

    /**
     * Monitoring only: for shortcuts with an intent, an existing row of any type but 4 with the
     * same intent URI enqueues a DBMonitor with code 2301 carrying the current stack. It runs
     * before the insert, so the new item is not counted, and the insert proceeds either way.
     */
    private static void checkSameItemsFromDb(Context context, ItemInfo itemInfo) {
        Intent intent = null;
        if (itemInfo instanceof ShortcutInfo) {
            intent = itemInfo.getIntent();
        }
        if (intent == null) {
            return;
        }

        try (Cursor cursor = context.getContentResolver().query(getContentUri(),
                null, "itemType!=? and intent=?",
                new String[] {"4", intent.toUri(0)}, null)){
            Logger.info("ModelWriter ", "check duplicated icons for Radar");
            if (null != cursor && cursor.getCount() > 0) {
                DBMonitor monitor = new DBMonitor(context,
                        2301);
                monitor.setup(new Exception());
                MonitorManager.getInstance().enqueueMonitor(monitor);
            }

        } catch (Exception e) {
            Logger.err("ModelWriter ", "checkSameItemsFromDB exception");
        }
    }

    // Reports an icon lost event when the item's activity is still installed.
    @SuppressLint("PreferForInList")
    private static void checkAppDelInPacManager(Context context, long id) {
        String uriTemp = null;
        String className = null;

        try (Cursor cursor = context.getContentResolver().query(getContentUri(),
                null, "_id=? and itemType!=?",
                new String[] {id + "", "4"}, null)) {
            if (cursor != null) {
                if (!(cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("intent")) != null)) {
                    uriTemp = null;
                } else {
                    Intent intent = Intent.parseUri(
                            cursor.getString(cursor.getColumnIndex("intent")), 0);
                    if (intent.getComponent() != null) {
                        uriTemp = intent.getComponent().getPackageName();
                        className = intent.getComponent().getClassName();
                    } else {
                        uriTemp = null;
                        className = null;
                    }
                }
            }

        } catch (Exception e) {
            Logger.err("ModelWriter ", " checkAppDelInPManager exception");
        }

        if (uriTemp != null && className != null) {
            PackageManager packageManager = context.getPackageManager();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Queries every launcher activity on each call; an exact package and class match sends
            // one monitor event with the current stack and ends the loop.
            List<ResolveInfo> resolveInfoList = LauncherPackageManager.queryIntentActivities(mainIntent, packageManager,
                PackageManager.GET_META_DATA);

            Logger.info("ModelWriter ", "check disappeared icons for Radar");
            for (ResolveInfo info : resolveInfoList) {
                if (info == null) {
                    continue;
                }

                if (info.activityInfo != null && uriTemp.equals(info.activityInfo.packageName)
                        && className.equals(info.activityInfo.name)) {
                    StringBuilder failReason = new StringBuilder();
                    failReason.append("Icon Lost stack: ");
                    HashMap<String, String> eventInfo = new HashMap<>(8);
                    eventInfo.put("LOST_TYPE", "1");
                    eventInfo.put("LOST_TIME", String.valueOf(System.currentTimeMillis()));
                    eventInfo.put("FAIL_REASON", stackString(new Exception(), failReason));
                    Intent intent = new Intent();
                    intent.putExtra("EventId", 907024004);
                    intent.putExtra("Infos", eventInfo);
                    LauncherMonitor.doMonitor(intent);
                    break;
                }
            }
        } else {
            Logger.info("ModelWriter ", "packageName or activityName is null");

        }

    }

    /**
     * Appends each frame of the exception's stack on its own line, using the system line
     * separator, to failReason and returns the full text; a null exception returns failReason as
     * it was.
     */
    private static String stackString(Exception e, StringBuilder failReason) {
        String line = System.getProperty("line.separator");

        if (e != null) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                failReason.append(line).append(stackTraceElement);

            }
        }
        return failReason.toString();
    }

    /**
     * Add mapping of Screen to CellLayout's view.
     *
     * @param screenId  id of the Screen
     * @param cellLayout CellLayout representing the screen
     * @param index index
     */
    public static void addScreenData(Long screenId, CellLayout cellLayout, int index) {
        LauncherModel.getBgWorkspaceScreens().put(screenId, cellLayout);
        // An index outside 0..size appends at the end, e.g. index -1 or 7 with 5 screens inserts
        // at position 5.
        if (index < 0 || index > LauncherModel.getBgScreenOrder().size()) {
            index = LauncherModel.getBgScreenOrder().size();
        }
        LauncherModel.getBgScreenOrder().add(index, screenId);
        // Only non-negative screen ids dispatch a page update event; negative ids are added to the
        // map and order silently.
        if (screenId >= 0L) {
            DbChangeEventDispatcher.getInstance().dispatchPostPageUpdateEvent();
        }
    }

    /**
     * Remove mapping of Screen to CellLayout's view.
     *
     * @param screenId id of the screen
     */
    public static void removeScreenData(Long screenId) {
        LauncherModel.getBgWorkspaceScreens().remove(screenId);
        // screenId is a Long, so List.remove(Object) drops that value rather than the element at a
        // position.
        LauncherModel.getBgScreenOrder().remove(screenId);

        if (screenId >= 0L) {
            DbChangeEventDispatcher.getInstance().dispatchPostPageUpdateEvent();
        }
        Logger.info("ModelWriter ", String.format(Locale.ROOT, "removeScreenData(), screenId: %d", screenId));
    }

    /**
     * refresh WorkSpaceScreens db .
     *
     * @param launcherType  launcherType
     * @param context context
     */
    public static void updateWorkspaceScreenOrder(Context context, final int launcherType) {
        // Snapshots the screen order now and drops negative ids, then on a worker replaces all
        // rows of this launcher type with one row per screen ranked by list position. Example:
        // order [-1, 5, 3] becomes rows (5, rank 0) and (3, rank 1).
        if (context == null) {
            return;
        }
        final ArrayList<Long> screens = new ArrayList<>(LauncherModel.getBgScreenOrder());
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = LauncherSettings.WorkspaceScreens.CONTENT_URI;
        screens.removeIf((Predicate<Long>) screenId -> {
            // skip screen below 0
            return screenId < 0;
        });
        Runnable runnable = () -> {
            // SQLite column names are case-insensitive, so launchertype in this selection and
            // launcherType in the inserted values name the same column.
            resolver.delete(uri, "launchertype=?", new String[]{String.valueOf(launcherType)});
            int count = screens.size();
            ContentValues[] values = new ContentValues[count];
            for (int i = 0; i < count; i++) {
                ContentValues v = new ContentValues();
                long screenId = screens.get(i);
                v.put("_id", screenId);
                v.put("screenRank", i);
                v.put("launcherType", launcherType);
                values[i] = v;
            }
            resolver.bulkInsert(uri, values);
        };
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(runnable, "ModelWriter.updateWorkspaceScreenOrder"));
    }

    /**
     * loadWorkspaceScreensDb return a workspace screen list.
     *
     * @param context context
     * @param launcherType launcherType
     *
     * @return the screen map
     */
    public static TreeMap<Integer, Long> loadWorkspaceScreensDb(Context context, int launcherType) {
        // Maps each rank to its screen id, sorted by rank; a repeated rank keeps the last row
        // read, and a missing column or query error returns whatever was gathered before it,
        // usually an empty map.
        final TreeMap<Integer, Long> screenMap = new TreeMap<>();
        if (context == null) {
            return screenMap;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = LauncherSettings.WorkspaceScreens.CONTENT_URI;
        try (Cursor cursor = contentResolver.query(uri, null, "launcherType=?",
                new String[]{String.valueOf(launcherType)}, null)) {
            if (cursor != null) {
                final int idIndex = cursor.getColumnIndexOrThrow("_id");
                final int rankIndex = cursor.getColumnIndexOrThrow("screenRank");
                while (cursor.moveToNext()) {
                    long screenId = cursor.getLong(idIndex);
                    int rank = cursor.getInt(rankIndex);
                    screenMap.put(rank, screenId);
                }
            }
        } catch (Exception e) {
            Logger.err("ModelWriter ", "Desktop items loading interrupted - invalid screens");
        }
        return screenMap;
    }

    /**
     * Get each type's contentUri.
     *
     * @return Uri
     */
    public static Uri getContentUri() {
        // Each URI getter delegates to the policy and fails with a NullPointerException if
        // setLauncherPolicy has not been called.
        return mLoadInterface.getContentUri();
    }

    /**
     * Get uniHome contentUri.
     *
     * @return Uri
     */
    public static Uri getUniHomeDatabaseUri() {
        // Fixed arguments 1 and a single space, independent of the current policy.
        return LauncherSettings.Favorites.getFavoriteContentUriNoNotify(1, " ");
    }

    /**
     * Get each type's contentUri.
     *
     * @param rowId  item's rowId
     * @param isKeepMenu  if keep MenuOrder
     * @return Uri
     */
    public static Uri getContentUri(long rowId, boolean isKeepMenu) {
        return mLoadInterface.getContentUri(rowId, isKeepMenu);
    }

    /**
     * Get each type's contentUri.
     *
     * @return Uri
     */
    public static Uri getContentUriNoNotify() {
        return mLoadInterface.getContentUriNoNotify();
    }

    /**
     * Uris besides current launcher type from other types.
     *
     * @return Uri
     */
    public static Uri[] getExtraContentUri() {
        return mLoadInterface.getExtraDatabaseUri();
    }

    /**
     * Query the db for ShortcutInfo.
     *
     *
     * @param context the app context
     * @param shortcutInfo itemInfo
     * @return true if query is success
     */
    public static boolean updateSdAppInfoFromDb(Context context, ShortcutInfo shortcutInfo) {
        // Finds this user's row of the same item type whose intent equals the shortcut's or
        // contains its component in long or short form, e.g. "%component=" plus the flattened name
        // plus "%". The first match's intent, container, screen, cell, id and new-install flag are
        // copied into the shortcut, and only then is true returned.
        boolean bStatus = false;
        if (context == null || shortcutInfo == null) {
            return bStatus;
        }

        long userSerialNumber = UserInfoCache.getInstance().getUserSerialNumber(
               UserManagerCompat.getInstance(context),shortcutInfo.getUser());
        final ContentResolver cr = context.getContentResolver();

        try (Cursor c = cr.query(getContentUri(), null,
                "(intent=? or intent like ? or intent like ?) and profileId=? and itemType=?",
                        new String[] {shortcutInfo.mIntent.toUri(0),
                            "%component=" + shortcutInfo.mIntent.getComponent().flattenToString() + "%",
                            "%component=" + shortcutInfo.mIntent.getComponent().flattenToShortString() + "%",
                            String.valueOf(userSerialNumber),
                            String.valueOf(shortcutInfo.getItemType())},
                null)) {
            if (c != null && c.moveToNext()) {
                shortcutInfo.mIntent = Intent.parseUri(
                    c.getString(c.getColumnIndex("intent")), 0);
                // Container and screen are read with getInt and widened to long by the setters.
                shortcutInfo.setContainer(c.getInt(c.getColumnIndex("container")));
                shortcutInfo.setScreenId(c.getInt(c.getColumnIndex("screen")));
                shortcutInfo.setCellX(c.getInt(c.getColumnIndex("cellX")));
                shortcutInfo.setCellY(c.getInt(c.getColumnIndex("cellY")));
                shortcutInfo.setId(c.getLong(c.getColumnIndex("_id")));
                shortcutInfo.setIsNewInstalled(
                    c.getInt(c.getColumnIndex("isNewInstalled")));
                bStatus = true;
            } else {
                Logger.err("ModelWriter ", " updateSdAppInfoFromDb cursor == null");
            }

        } catch (SQLiteException e) {
            Logger.err("ModelWriter ", " updateSdAppInfoFromDb. Database error.");
        } catch (Exception e) {
        Logger.err("ModelWriter ", " updateSdAppInfoFromDb. Unknown error.");
        }
        // A shortcut whose intent or component is null fails while building the query arguments;
        // that is caught above and the method returns false.
        if (shortcutInfo.getComponent() != null) {
            Logger.info("ModelWriter ", String.format(Locale.ENGLISH,
                "updateSdAppInfoFromDb isUpdated= %b info className= %s",
                bStatus, shortcutInfo.getComponent().getClassName()));
        }

        return bStatus;
    }

    /**
     * Collects the numbers after folder_title= in titles of type 2 or 10 rows, e.g. folder_title=3
     * yields 3; a non-numeric suffix ends the scan and returns the numbers parsed so far.
     */
    private static List<Integer> getDefaultFolder(Context context) {

        final ContentResolver cr = context.getContentResolver();
        List<Integer> indexList = new ArrayList<>(8);
        try (Cursor cursor = cr.query(getContentUri(), new String[]{"title"},
                "(itemType=2 or itemType=10) and title like \"folder_title=%\"", null, null)) {
            while (null != cursor && cursor.moveToNext()) {
                String strIndex = cursor.getString(cursor.getColumnIndexOrThrow("title"))
                    .replace("folder_title=", "").trim();
                indexList.add(Integer.parseInt(strIndex));
            }
        } catch (NumberFormatException e) {
            Logger.warn("ModelWriter ", "getDefaultFolder. NumberFormatException:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.warn("ModelWriter ", "getDefaultFolder. IllegalArgumentException:" + e.getMessage());
        }

        return indexList;
    }

    public static int getLauncherType() {
        // Delegates to the policy; generateNewId passes this type to the provider.
        return mLoadInterface.getLauncherType();
    }

    /**
     * Returns an item id that is guaranteed to be unique on the launcher database.
     */
    public static synchronized long generateNewId(Context context) {
        // Synchronized on the class, so ids are requested one at a time; -1 signals a missing
        // context or provider, and every caller here treats -1 as failure. The application context
        // must be a LauncherApplication or the cast throws.
        if (context == null) {
            return -1L;
        }
        LauncherApplication launcherApp = (LauncherApplication) context.getApplicationContext();
        if (launcherApp == null || launcherApp.getLauncherProvider() == null) {
            Logger.err("ModelWriter ", "FATAL EXCEPTION: LauncherProvider is null");
            return -1L;
        } else {
            return launcherApp.getLauncherProvider().generateNewId(getLauncherType());
        }
    }

    /**
     * deleteDefaultFolderIndex.
     *
     * @param index index
     */
    public static synchronized void deleteDefaultFolderIndex(Integer index) {
        // Passing an Integer makes List.remove drop by value, e.g. removing 3 from [1, 3] leaves
        // [1].
        sDefaultFolderNameIndexs.remove(index);
    }

    /**
     * -1 means the folder has no default index; any other index is added once.
     */
    private static void addFolderIndexToDefaultList(FolderInfo item) {
        Integer index = item.getDefaultNameIndex();
        if (index != -1 && !sDefaultFolderNameIndexs.contains(index)) {
            sDefaultFolderNameIndexs.add(index);
        }
    }

    /**
     * The Integer object makes List.remove drop the value, not the element at that position; -1 is
     * ignored.
     */
    private static void deleteFolderIndexFromDefaultList(FolderInfo folderInfo) {
        Integer index = folderInfo.getDefaultNameIndex();
        if (index != -1) {
            sDefaultFolderNameIndexs.remove(index);
        }
    }

    /**
     * When ability forms are enabled on the device, asks a new FormUpdateNotifier to request a
     * form update for the item; otherwise logs and returns. Callers here invoke it from worker
     * tasks after adds and updates.
     */
    private static void sendNotificationByAddingXiaoyiForm(ItemInfo item) {
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.err("ModelWriter ", " current device not support ability form.");
            return;
        }
        new FormUpdateNotifier().waitRequestUpdateXiaoyiAbilityForm(item);
    }

    /**
     * deleteFormCombinationIndex.
     *
     * @param index index
     */
    public static synchronized void deleteFormCombinationIndex(Integer index) {
        // Removes by value like deleteDefaultFolderIndex, holding the class lock while it does.
        sDefaultFormCombinationNameIndexes.remove(index);
    }

    /**
     * -1 means the combination has no default index; any other index is added once.
     */
    private static void addFormCombinationIndexToDefaultList(FormCombinationInfo item) {
        Integer index = item.getDefaultNameIndex();
        if (index != -1 && !sDefaultFormCombinationNameIndexes.contains(index)) {
            sDefaultFormCombinationNameIndexes.add(index);
        }
    }

    /**
     * Drops the combination's index by value; -1 is ignored.
     */
    private static void deleteFormCombinationIndexFromDefaultList(FormCombinationInfo formCombinationInfo) {
        Integer index = formCombinationInfo.getDefaultNameIndex();
        if (index != -1) {
            sDefaultFormCombinationNameIndexes.remove(index);
        }
    }

    /**
     * Refresh Default Form Combination Name Indexs.
     *
     * @param context context
     */
    public static void refreshDefaultFormCombinationNameIndexes(Context context) {
        // Replaces the shared list with a fresh db scan; lists handed out earlier by
        // getDefaultFormCombinationNameIndexes stop seeing later changes.
        if (context == null) {
            return;
        }
        sDefaultFormCombinationNameIndexes = getDefaultFormCombinationNameIndexes(context);
    }

    /**
     * Collects the numbers after form_combination_title= in type 12 titles, e.g.
     * form_combination_title=2 yields 2; a non-numeric suffix ends the scan and keeps what was
     * parsed.
     */
    private static List<Integer> getDefaultFormCombinationNameIndexes(Context context) {
        final ContentResolver cr = context.getContentResolver();
        List<Integer> indexList = new ArrayList<>(8);
        try (Cursor cursor = cr.query(getContentUri(), new String[]{"title"},
                "itemType=12 and title like \"form_combination_title=%\"", null, null)) {
            while (null != cursor && cursor.moveToNext()) {
                String strIndex = cursor.getString(cursor.getColumnIndexOrThrow("title"))
                    .replace("form_combination_title=", "").trim();
                indexList.add(Integer.parseInt(strIndex));
            }
        } catch (NumberFormatException e) {
            Logger.warn("ModelWriter ", "get default form combination indexes. NumberFormatException");
        } catch (IllegalArgumentException e) {
            Logger.warn("ModelWriter ", "get default form combination indexes. IllegalArgumentException");
        }
        return indexList;
    }

    /**
     * Update All Form Stack Info In Database.
     *
     * @param context     context
     * @param newStatus   form stack new status
     */
    public static void updateAllFormStackInfoInDatabase(Context context, final int newStatus) {
        // On a worker, rewrites the intent stored in extendInfo_1 of every type 11 row so its
        // auto-switch extra is true exactly when newStatus is 2. Each row is updated on its own,
        // so an error midway leaves the earlier rows already changed.
        if (context == null) {
            Logger.warn("ModelWriter ", "updateAllFormStackInfoInDatabase -> context is invalid");
            return;
        }
        final Runnable runnable = () -> {
            Logger.info("ModelWriter ", String.format(Locale.ENGLISH,
                    "updateAllFormStackInfoInDatabase -> status = %s",
                    newStatus));
            final ContentResolver resolver = context.getContentResolver();
            try (Cursor cursor = resolver.query(getContentUri(),
                    null, "itemType = ?",
                    new String[] {String.valueOf(11)}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    final String intentStr = cursor.getString(
                            cursor.getColumnIndexOrThrow("extendInfo_1"));
                    // A value that cannot be parsed starts from an empty Intent, so such rows end
                    // up holding only this extra.
                    final Intent intent = IntentUtils.parseUri(intentStr, 0).orElseGet(Intent::new);
                    intent.putExtra("extra.param.key.is_support_auto_switch", newStatus == 2);
                    final ContentValues values = new ContentValues();
                    values.put("_id", id);
                    values.put("extendInfo_1", IntentUtils.getIntentToUri(intent, 0, ""));
                    resolver.update(getContentUri(id, false), values, null, null);
                }
            } catch (IllegalArgumentException | SecurityException | SQLiteException e) {
                Logger.err("ModelWriter ", "updateAllFormStackInfoInDatabase -> illegal args or sec or db error");
            } catch (Exception e) {
                Logger.err("ModelWriter ", "updateAllFormStackInfoInDatabase -> occurs unknown error");
            }
        };
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(runnable, "ModelWriter.updateAllFormStackInfoInDatabase"));
    }

    /**
     * Update Child Item And Delete Form Stack.
     *
     * @param context         context
     * @param item            the item needs to update in database.
     * @param gridCell        the grid cell that contains coordinates.
     * @param formStackInfo   the form stack info that needs to delete
     */
    public static void updateChildItemAndDeleteFormStack(Context context,
                                                         final ItemInfo item,
                                                         GridCell gridCell,
                                                         final FormStackInfo formStackInfo) {
        // Moves a child item and deletes its form stack in one SQLite transaction on the
        // provider's writable database, bypassing the content resolver, then updates memory on the
        // same worker. gridCell must be non-null because refreshItemGridInfo reads it.
        if (context == null || item == null || formStackInfo == null) {
            return;
        }
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            return;
        }
        refreshItemGridInfo(context, item, gridCell);
        final ContentValues values = item.generateContentValues();
        final LauncherProvider.SqlArguments updateItemArgs =
                new LauncherProvider.SqlArguments(getContentUri(item.getId(), false), null, null);
        final LauncherProvider.SqlArguments deleteFormStackArgs =
                new LauncherProvider.SqlArguments(getContentUri(formStackInfo.getId(), false), null, null);
        final Runnable runnable = () -> {
            final LauncherProvider provider = LauncherApplication.getActiveInstance().getLauncherProvider();
            if (provider == null) {
                return;
            }
            final SQLiteDatabase sqliteDatabase = provider.getDatabaseHelper().getWritableDatabase();
            try {
                // Both statements commit together; on SQLiteException the transaction is not
                // marked successful, so endTransaction rolls both back.
                sqliteDatabase.beginTransaction();
                sqliteDatabase.update(updateItemArgs.table, values, updateItemArgs.where, updateItemArgs.args);
                sqliteDatabase.delete(deleteFormStackArgs.table, deleteFormStackArgs.where, deleteFormStackArgs.args);
                sqliteDatabase.setTransactionSuccessful();
            } catch (SQLiteException e) {
                Logger.err("ModelWriter ", "db transaction err with sqLiteException.");
            } finally {
                sqliteDatabase.endTransaction();
            }
            deleteItemInfoFromMemInfo(formStackInfo, context);
            LauncherModel.getItemsIdMap().remove(formStackInfo.getId());
            LauncherModel.getDbIconCache().remove(formStackInfo);
            sendNotificationByAddingXiaoyiForm(item);
            // Same workspace reconciliation as the update helper, but without the type 4 exclusion
            // or the preset app type fill.
            ItemInfo modelItem = LauncherModel.getItemsIdMap().get(item.getId());
            if (item != modelItem) {
                return;
            }
            if (modelItem.isInWorkspace()) {
                if (LauncherModel.getWorkspaceItems().contains(modelItem)) {
                    return;
                }
                LauncherModel.getWorkspaceItems().add(modelItem);
            } else {
                LauncherModel.getWorkspaceItems().remove(modelItem);
            }
        };
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(runnable, "ModelWriter.updateChildItemAndDeleteFormStack"));
    }

    /**
     * Check Invalid Forms And Restore.
     *
     * @param context     context
     */
    public static void checkInvalidFormsAndRestore(Context context) {
        // On a worker, finds type 9 rows outside container -100 whose container is not a known
        // stack or combination, or whose span no longer matches the stack's layout, and deletes
        // those rows; memory collections are not changed. With empty stack and combination maps
        // every such row counts as invalid.
        if (context == null) {
            return;
        }
        final Runnable runnable = () -> {
            final ContentResolver resolver = context.getContentResolver();
            final List<Long> invalidFormList = new ArrayList<>();
            try (Cursor cursor = resolver.query(getContentUri(),
                    null, "itemType = ? and container != ?",
                    new String[] {String.valueOf(9),
                            String.valueOf(-100)}, null)) {
                final Map<Long, FormStackInfo> formStacksMap = LauncherModel.getAbilityFormStacks();
                final Map<Long, FormCombinationInfo> formCombinationsMap = LauncherModel.getFormCombinations();
                while (cursor != null && cursor.moveToNext()) {
                    final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    final long container = cursor.getLong(
                            cursor.getColumnIndexOrThrow("container"));
                    final int spanX = cursor.getInt(cursor.getColumnIndexOrThrow("spanX"));
                    final int spanY = cursor.getInt(cursor.getColumnIndexOrThrow("spanY"));
                    if (isInValidFormData(formStacksMap, formCombinationsMap, container, spanX, spanY)) {
                        invalidFormList.add(id);
                    }
                }
                if (CollectionUtil.isListEmpty(invalidFormList)) {
                    return;
                }
                for (long id : invalidFormList) {
                    resolver.delete(getContentUri(id, false), null, null);
                    Logger.info("ModelWriter ", String.format(Locale.ENGLISH,
                            "checkAndDeleteInvalidForms delete invalid form id=%d", id));
                }
            } catch (IllegalArgumentException | SecurityException | SQLiteException e) {
                Logger.err("ModelWriter ", "checkAndDeleteInvalidForms -> illegal args or sec or db error");
            } catch (Exception e) {
                Logger.err("ModelWriter ", "checkAndDeleteInvalidForms -> occurs unknown error");
            }
        };
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(runnable, "ModelWriter.checkAndDeleteInvalidForms"));
    }

    /**
     * Invalid when the container is in neither map, maps to a null stack, or is a stack whose
     * stored layout differs from the layout AbilityFormCalculator computes for {spanX, spanY}; a
     * container found only in the combination map is valid.
     */
    private static boolean isInValidFormData(Map<Long, FormStackInfo> formStacksMap,
                                             Map<Long, FormCombinationInfo> formCombinationsMap,
                                             long container, int spanX, int spanY) {
        if (!formStacksMap.containsKey(container)
                && !formCombinationsMap.containsKey(container)) {
            return true;
        }
        if (formStacksMap.containsKey(container)) {
            FormStackInfo stackInfo = formStacksMap.get(container);
            if (stackInfo == null) {
                return true;
            }
            int oriFormLayout = stackInfo.getFormLayout();
            if (AbilityFormCalculator.getFormLayout(new int[] {spanX, spanY}) != oriFormLayout) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the x Count Of Cells.
     *
     * @return The x count of cells.
     */
    public static int getCellCountX() {
        return sCellCountX;
    }

    /**
     * Get the y Count Of Cells.
     *
     * @return The y count of cells.
     */
    public static int getCellCountY() {
        return sCellCountY;
    }

    /**
     * Get Default FolderName Indexs.
     *
     * @return Default Folder Name Indexs list.
     */
    public static List<Integer> getDefaultFolderNameIndexs() {
        // Returns the live list, not a copy; callers see later adds and removes until a refresh
        // replaces it.
        return sDefaultFolderNameIndexs;
    }

    /**
     * Get the default form combination name indexs.
     *
     * @return default form combination name indexs.
     */
    public static List<Integer> getDefaultFormCombinationNameIndexes() {
        // Returns the live list, not a copy; callers see later adds and removes until a refresh
        // replaces it.
        return sDefaultFormCombinationNameIndexes;
    }

    /**
     * Get Launcher's policy object.
     *
     * @return ILauncherPolicy object
     */
    public static ILauncherPolicy getLauncherPolicy() {
        // Null until setLauncherPolicy runs; checkMultiAppRecordInDb calls it without a null
        // check.
        return mLoadInterface;
    }

    /**
     * set Launcher's policy object.
     *
     * @param policy for load
     */
    public static void setLauncherPolicy(ILauncherPolicy policy) {
        // Also decides which content URIs and launcher type every later read and write in this
        // class uses.
        ModelWriter.mLoadInterface = policy;
    }

    /**
     * For not blocking LauncherModel
     * we cache these values which is changed only
     * when LauncherModel is constructed statically
     * @param cellCountX Cells on X
     * @param cellCountY Cells on Y
     */
    public static void updateWorkspaceLayoutCells(int cellCountX, int cellCountY) {
        // Values are stored as given; updateWidgetSpan reads them as the clamp bounds on its next
        // call.
        sCellCountX = cellCountX;
        sCellCountY = cellCountY;
    }
}
