/*
 * Writes launcher items (shortcuts, folders, widgets and download placeholders) to the launcher
 * content provider and keeps the in-memory collections held by PcLauncherModel in step with those
 * writes: the id map, the workspace item list, folders, widgets, pinned-shortcut counts and screen
 * order. The public add, update and delete methods check their input and build ContentValues on
 * the calling thread, then pass the ContentResolver call to PcLauncherModel.runOnWorkerThread, and
 * most of them also change the in-memory maps inside that runnable. Item-table URIs and the
 * launcher type come from the ILauncherPolicy stored by setLauncherPolicy, so that must be set
 * before those methods run. Static state also holds the workspace grid size used to clamp widget
 * spans, and the default folder-name indexes that are kept in step as folders are added and
 * removed.
 */
package com.huawei.android.launcher.productive;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.download.DownloadAppWidgetInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.HwCloudBackupDownloadModel;
import com.huawei.android.launcher.download.HwGameBoxDownloadModel;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.monitor.DBMonitor;
import com.huawei.android.launcher.monitor.LauncherMonitor;
import com.huawei.android.launcher.monitor.MonitorManager;
import com.huawei.android.launcher.productive.download.PcHwAppMarketDownloadModel;
import com.huawei.android.launcher.productive.dynamicicon.PcDynamicIconManager;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.shortcuts.PinCount;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Has only static members and no instance state; every method works on the static fields below or
 * on PcLauncherModel.
 */
public class PcModelWriter {

    /**
     * Indexes parsed from folder titles of the form folder_title=N; refilled from the database by
     * refreshDefaultFolderNameIndexs and extended or shrunk as folders whose default index is not
     * -1 are added or deleted.
     */
    private static List<Integer> sDefaultFolderNameIndexs = new ArrayList<Integer>(8);

    /**
     * Supplies the item-table URIs, the launcher type and shouldRemoveRepeat; the URI getters and
     * getLauncherType dereference it without a check, so calling them before setLauncherPolicy
     * throws NullPointerException.
     */
    private static ILauncherPolicy sLoadInterface;

    /**
     * Column count of the workspace grid, 0 until updateWorkspaceLayoutCells runs;
     * updateWidgetSpan uses it as the largest allowed spanX.
     */
    private static int sCellCountX = 0;

    /**
     * Row count of the workspace grid, 0 until updateWorkspaceLayoutCells runs; updateWidgetSpan
     * uses it as the largest allowed spanY.
     */
    private static int sCellCountY = 0;

    /**
     * The insert branch first runs a synchronous provider query through checkMultiAppRecordInDb,
     * so a shortcut whose intent and profile already have a row takes the update branch instead. A
     * null item also takes the update branch, which logs and returns.
     */
    public static void addOrUpdateItemInDatabase(Context context, ItemInfo item, GridCell orderCell) {
        // items without a container that are not yet recorded are inserted, everything else is moved
        if (item != null && item.getContainer() == -1L && !checkMultiAppRecordInDb(context, item)) {
            // notify is false, so the row goes in through the no-notify URI.
            addItemToDatabase(context, item, orderCell, false);
        } else {
            updateItemInDatabase(context, item, orderCell);
        }
    }

    /**
     * Copies the target cell from orderCell into item and may rewrite orderCell itself (its
     * screen) along the way; orderCell must be non-null.
     */
    private static void refreshItemGridInfo(Context context, ItemInfo item, GridCell orderCell) {
        long container = orderCell.getContainer();
        // Container -100L is accepted without a lookup; any other container must resolve through
        // PcLauncherModel.findFolderById. Example: container 42 with no folder 42 gives container
        // -100L and, inside a PcHomeLauncher, orderCell's screen becomes the workspace's current
        // screen.
        boolean checkContainer = (container != -100L)
                && (PcLauncherModel.findFolderById(container) == null);
        // fall back to the current desktop screen when the target folder does not exist
        if (checkContainer) {
            if (context instanceof PcHomeLauncher) {
                PcWorkspace workspace = ((PcHomeLauncher) context).getPcHomeDialog().getWorkspace();
                if (workspace != null) {
                    // This writes to the caller's GridCell, so later reads of
                    // orderCell.getScreenId see the current screen, not the value passed in.
                    orderCell.setScreenId(workspace.getCurrentScreen());
                }
            }
            container = -100L;
        }

        item.setContainer(container).setCellX(orderCell.getCellX()).setCellY(orderCell.getCellY());
        // When orderCell reports its span as not valid, item keeps the span it already had.
        if (orderCell.isSpanValueValid()) {
            item.setSpanX(orderCell.getSpanX()).setSpanY(orderCell.getSpanY());
        }

        // This test reads orderCell's container, which the fallback above never changes, not the
        // container just set on item.
        if ((context instanceof PcHomeLauncher)
                && orderCell.getScreenId() < 0
                && orderCell.getContainer() == -101L) {
            // With a negative screen and container -101L, the screen id comes from the hotseat's
            // order for (cellX, cellY) instead of from orderCell.
            item.setScreenId(((PcHomeLauncher) context).getHotseat().getOrderInHotseat(
                    orderCell.getCellX(), orderCell.getCellY()));
        } else {
            item.setScreenId(orderCell.getScreenId());
        }
    }

    /**
     * Holds only the six position columns, so a move rewrites placement and leaves every other
     * column of the row unchanged.
     */
    private static ContentValues generateContentValuesFromItem(ItemInfo item) {
        ContentValues values = new ContentValues();
        values.put("container", item.getContainer());
        values.put("cellX", item.getCellX());
        values.put("cellY", item.getCellY());
        values.put("spanX", item.getSpanX());
        values.put("spanY", item.getSpanY());
        values.put("screen", item.getScreenId());
        return values;
    }

    /**
     * Add the downloadInfo values to the ContentValues.
     *
     * @param values contentValues
     * @param item itemInfo
     */
    private static void addDownloadValues(ContentValues values, ItemInfo item) {
        // Items that are not DownloadCutInfo leave values unchanged, even when their item type is
        // 6.
        if (item instanceof DownloadCutInfo) {
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo) item;
            values.put("downloadAppId", downloadCutInfo.getDownloadAppId());
            values.put("downloadLastModified", downloadCutInfo.getDownloadLastModified());
            values.put("downloadProgress", downloadCutInfo.getDownloadProgress());
            values.put("downloadStatus", downloadCutInfo.getDownloadStatus());

            Logger.info("PcModelWriter ", "addDownloadValues writeDownloadBitmap " + downloadCutInfo);
            // The stored icon is built from the download's original icon through
            // ItemInfo.writeDownloadBitmap.
            ItemInfo.writeDownloadBitmap(values, downloadCutInfo.getDownloadOriginIcon());
        }
    }

    /**
     * Full rewrite: onAddToDatabase fills the columns the item writes and
     * updateValuesWithCoordinates adds its position, then the helper updates the row and
     * reconciles the workspace list. The add methods fall back to this when the item's id is
     * already in the id map.
     */
    public static void updateItemInDatabase(Context context, final ItemInfo item) {
        if (context == null || item == null) {
            Logger.warn("PcModelWriter ", "updateItemInDatabase, context is null or item is null");
            return;
        }

        final ContentValues values = new ContentValues();
        item.onAddToDatabase(context, values);
        item.updateValuesWithCoordinates(values);
        updateItemInDatabaseHelper(context, values, item, "updateItemInDatabase");
    }

    /**
     * Move variant: refreshItemGridInfo changes item before the values are built, and only the
     * position columns, plus download columns for item type 6, are written.
     */
    public static void updateItemInDatabase(Context context, final ItemInfo item, GridCell orderCell) {
        if (context == null || item == null || orderCell == null) {
            Logger.warn("PcModelWriter  update item in database with null value");
            return;
        }

        refreshItemGridInfo(context, item, orderCell);
        ContentValues values = generateContentValuesFromItem(item);
        if (item.getItemType() == 6) {
            addDownloadValues(values, item);
        }

        // The tag only appears in the helper's mismatch log.
        updateItemInDatabaseHelper(context, values, item, "moveItemInDatabase");
    }

    /**
     * Writes caller-built values to the row with this id and leaves the in-memory model alone; a
     * negative id is refused before anything is scheduled.
     */
    public static void updateItemInDatabaseDirect(Context context, final ContentValues values, final long id) {
        if (context == null) {
            Logger.warn("PcModelWriter ", "updateItemInDatabaseDirect, context is null");
            return;
        }
        if (id < 0) {
            Logger.err("PcModelWriter updateItemInDatabaseDirect the update item id is wrong");
            return;
        }
        // The second argument is false here, as in the other row-URI calls in this class.
        Uri uri = getContentUri(id, false);
        final ContentResolver contentResolver = context.getContentResolver();
        PcLauncherModel.runOnWorkerThread(new Runnable() {
            public void run() {
                try {
                    // Unlike updateItemInDatabaseHelper, a failure of the update itself is caught
                    // and logged inside the runnable.
                    contentResolver.update(uri, values, null, null);
                } catch (Exception e) {
                    Logger.err("PcModelWriter ", "updateItemInDatabaseDirect throw Exception");
                }
            }
        });
    }

    /**
     * Writes only what changed: appWidgetId and intent when the item reports an intent change, and
     * any span over the grid size. Example: grid 4x4 and a widget with spanX 6, spanY 2 gives
     * spanX 4 in both item and values while spanY is left out. Context is checked only by the
     * helper.
     */
    public static void updateWidgetSpan(Context context, ItemInfo item, String tag) {
        if (item == null) {
            Logger.err("PcModelWriter ", " updateWidgetSpan item is null");
            return;
        }
        ContentValues values = new ContentValues();

        int widgetCellXCountMax = getCellCountX();
        int widgetCellYCountMax = getCellCountY();
        // The widget and intent checks are independent, so a LauncherAppWidgetInfo that also has
        // an intent writes both columns.
        if (item.isIntentChanged()) {
            // AppWidget
            if (item instanceof LauncherAppWidgetInfo) {
                values.put("appWidgetId",
                        ((LauncherAppWidgetInfo) item).appWidgetId);
            }
            // Shortcut
            if (item.getIntent() != null) {
                values.put("intent", item.getIntent().toUri(0));
            }
        }

        // if the current spany value over Max Count
        // reset the spany value of widget and update it to DB
        if (item.getSpanY() > widgetCellYCountMax || item.getSpanX() > widgetCellXCountMax) {
            if (item.getSpanY() > widgetCellYCountMax) {
                item.setSpanY(widgetCellYCountMax);
                values.put("spanY", widgetCellYCountMax);
            }
            if (item.getSpanX() > widgetCellXCountMax) {
                item.setSpanX(widgetCellXCountMax);
                values.put("spanX", widgetCellXCountMax);
            }
        } else if (!item.isIntentChanged()) {
            Logger.info("PcModelWriter ", "updateWidgetSpan, isIntentChanged = " + item.isIntentChanged());
            return;
        }

        updateItemInDatabaseHelper(context, values, item, tag);
    }

    /**
     * A null title or null intent is written as null and clears that column; the intent is stored
     * as toUri(0), the form that Intent.parseUri reads back elsewhere in this class.
     */
    public static void updateShortcutTitleAndIntentToDb(Context context, ShortcutInfo shortcutInfo) {
        if (null == shortcutInfo || null == context) {
            Logger.warn("PcModelWriter ", "updateShortcutTitleAndIntentToDb, shortcutInfo is null or context is null");
            return;
        }
        ContentValues values = new ContentValues();
        String title = null;
        if (shortcutInfo.getTitle() != null) {
            title = shortcutInfo.getTitle().toString();
        }
        String uri = null;
        if (shortcutInfo.mIntent != null) {
            uri = shortcutInfo.mIntent.toUri(0);
        }
        values.put("title", title);
        values.put("intent", uri);

        updateItemInDatabaseHelper(context, values, shortcutInfo, "updateShortcutTitleAndIntentToDb");
    }

    /**
     * Handles two item kinds, DownloadCutInfo and DownloadAppWidgetInfo; any other item returns
     * without writing. downloadLastModified is stamped with the current time, not read from the
     * item.
     */
    public static void updateDownloadProgressInDatabase(final Context context, final ItemInfo itemInfo,
            boolean updateTitle, int dlAppType) {
        if (context == null || itemInfo == null) {
            Logger.warn("PcModelWriter ", "updateDownloadProgressInDatabase, context is null or itemInfo is null");
            return;
        }

        final ContentValues values = new ContentValues();
        if (itemInfo instanceof DownloadCutInfo) {
            DownloadCutInfo downloadInfo = ((DownloadCutInfo) itemInfo);
            values.put("downloadProgress", downloadInfo.getDownloadProgress());
            values.put("downloadStatus", downloadInfo.getDownloadStatus());
            values.put("downloadAppType", downloadInfo.getDownloadAppType());
            values.put("downloadLastModified", System.currentTimeMillis());
            values.put("itemType", itemInfo.getItemType());
            // The icon and iconType columns are written only when the item marks its icon as
            // changed; otherwise the stored icon stays as it is.
            if (downloadInfo.isDownloadIconChanged()) {
                ItemInfo.writeDownloadBitmap(values, downloadInfo.getDownloadOriginIcon());
                values.put("iconType", downloadInfo.getDownloadIconType());
            }
            // The title is written only when updateTitle is true and the download app type is 2.
            if (updateTitle && downloadInfo.getDownloadAppType() == 2) {
                values.put("title", downloadInfo.getTitle().toString());
            }
            // ContentValues keeps the last put per key, so a non-negative dlAppType replaces the
            // itemType put above; both shorter overloads pass -1 and skip this branch.
            if (dlAppType >= 0) {
                values.put("itemType", dlAppType);
                values.put("downloadAppId", downloadInfo.getDownloadAppId());
            }
        } else if (itemInfo instanceof DownloadAppWidgetInfo) {
            DownloadAppWidgetInfo mDownloadAppWidgetInfo = (DownloadAppWidgetInfo) itemInfo;
            values.put("downloadProgress", mDownloadAppWidgetInfo.downloadProgress);
            values.put("downloadStatus", mDownloadAppWidgetInfo.downloadStatus);
            values.put("downloadAppType", mDownloadAppWidgetInfo.downloadWidgetType);
            values.put("downloadLastModified", System.currentTimeMillis());

            if (mDownloadAppWidgetInfo.downloadIconChanged) {
                ItemInfo.writeDownloadBitmap(values, mDownloadAppWidgetInfo.downloadOrignIcon);
                values.put("iconType", mDownloadAppWidgetInfo.downloadIconType);
            }
        } else {
            return;
        }
        updateItemInDatabaseHelper(context, values, itemInfo, "updateDownloadProgressInDatabase");
    }

    public static void updateDownloadProgressInDatabase(Context context, ItemInfo itemInfo, boolean updateTitle) {
        // Passes -1, so itemType keeps the item's own type and downloadAppId is not written.
        updateDownloadProgressInDatabase(context, itemInfo, updateTitle, -1);
    }

    public static void updateDownloadProgressInDatabase(Context context, ItemInfo itemInfo) {
        // Passes false, so the title column is left unchanged.
        updateDownloadProgressInDatabase(context, itemInfo, false);
    }

    /**
     * Shared tail of the update methods: it resolves the row URI from the item's current id, then
     * inside the runnable updates the row and reconciles PcLauncherModel's workspace list with the
     * item's new placement.
     */
    public static void updateItemInDatabaseHelper(Context context, final ContentValues values, final ItemInfo item,
            final String callingFunction) {
        if (context == null || values == null || item == null) {
            Logger.warn("PcModelWriter  update item in database helper with null value");
            return;
        }

        // The id is captured now, so the runnable updates the row the item had at call time.
        final long itemId = item.getId();
        final Uri uri = getContentUri(itemId, false);
        final ContentResolver cr = context.getContentResolver();
        PcLauncherModel.runOnWorkerThread(() -> {
            // Only the reconciliation below sits inside the try, so an exception from the update
            // itself is not handled by these catch blocks.
            cr.update(uri, values, null, null);
            ItemInfo updateItem = PcLauncherModel.getItemsIdMap().get(itemId);
            try {
                // This is a reference comparison: the model must hold this very instance under the
                // id. A different object with the same id only produces the error log, after the
                // row has already been updated.
                if (item != updateItem) {
                    String errStr = "item: " + (item != null ? item.toString() : "null")
                            + "modelItem: " + (updateItem != null ? updateItem.toString() : "null")
                            + "Error: ItemInfo passed to " + callingFunction
                            + " doesn't match original";
                    Logger.err("PcModelWriter  updateItemInDatabaseHelper error message :" + errStr);
                } else if (updateItem.getItemType() != 4) {
                    if (!updateItem.isInWorkspace()) {
                        PcLauncherModel.getWorkspaceItems().remove(updateItem);
                    } else if (!PcLauncherModel.getWorkspaceItems().contains(updateItem)) {
                        PcLauncherModel.getWorkspaceItems().add(updateItem);
                    }
                }
            } catch (RuntimeException e) {
                Logger.err("PcModelWriter ", "updateItemInDatabaseHelper. Operation failed.");
            } catch (Exception e) {
                Logger.err("PcModelWriter ", "updateItemInDatabaseHelper. Unknown error.");
            }
        });
    }

    /**
     * Compares the two shortcut_id kinds from accessShortcutType: 0 when both are 0, -1 when they
     * differ, 1 when they are equal and non-zero. Example: kinds 0 and 1 give -1, and kinds 1 and
     * 1 give 1.
     */
    @SuppressLint("PreferForInList")
    private static int checkShortcutIdsType(ShortcutInfo si,
        ShortcutInfo tempInfo) {
        int localShortcutId = accessShortcutType(si);
        int itemInfoShortcutId = accessShortcutType(tempInfo);
        if (localShortcutId == 0 && itemInfoShortcutId == 0) {
            return 0;
        } else if (localShortcutId != itemInfoShortcutId) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Classifies by the prefix of the shortcut_id extra: 1 for "shortcut-call-", 2 for
     * "shortcut-sendto-", and 0 for a null info, null intent, missing extra or any other prefix.
     */
    private static int accessShortcutType(ShortcutInfo si) {
        if (si != null) {
            Intent intent = si.mIntent;
            if (intent != null) {
                String shortcutId = intent.getStringExtra("shortcut_id");
                if (shortcutId != null) {
                    if (shortcutId.startsWith("shortcut-call-")) {
                        return 1;
                    }
                    if (shortcutId.startsWith("shortcut-sendto-")) {
                        return 2;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns true when an equivalent shortcut is already in the model; a null shortcut or intent
     * also reports true. Item types the policy does not dedupe report false at once unless the
     * component is a clone app. Otherwise the model is scanned with isSameShortcut, and if no item
     * even shares the component, an installed activity with the same component and label also
     * counts as existing.
     */
    public static boolean shortcutExists(Context context, ShortcutInfo shortcut) {
        if (shortcut == null || shortcut.mIntent == null) {
            Logger.warn("PcModelWriter ", "shortcutExists, shortcutInfo is null or mIntent is null");
            return true;
        }
        // Only the component of this copy is read here; isSameShortcut receives the original
        // shortcut.
        Intent intent = new Intent(shortcut.mIntent);
        if (!getLauncherPolicy().shouldRemoveRepeat(shortcut.getItemType())
                && !CloneAppManager.getInstance().isCloneApp(intent.getComponent())) {
            return false;
        }
        // Add All items to check need or not
        Set<ItemInfo> tempValues = new HashSet<ItemInfo>(PcLauncherModel.getWorkspaceItems());
        tempValues.addAll(PcLauncherModel.getItemsIdMap().values());
        Logger.info("PcModelWriter tempValues=" + tempValues.size() + " sItemsIdMap="
                + PcLauncherModel.getItemsIdMap().size() + " getWorkspaceItems()="
                + PcLauncherModel.getWorkspaceItems().size());
        boolean hasSameComponent = false;
        for (ItemInfo info : tempValues) {
            if (null == info || !(info instanceof ShortcutInfo)) {
                continue;
            }

            ShortcutInfo tempInfo = (ShortcutInfo) info;
            if (tempInfo.mIntent == null) {
                continue;
            }

            if (isSameShortcut(shortcut, tempInfo)) {
                return true;
            }
            // A shared component is recorded even when isSameShortcut said no; it turns off the
            // activity-label check below.
            if (PackageManagerHelper.isSameComponentName(tempInfo.mIntent.getComponent(),
                    intent.getComponent())) {
                hasSameComponent = true;
            }
        }

        // This side is trimmed with the class's trim, which also strips no-break spaces, while the
        // activity label below uses String.trim, which does not.
        String title = shortcut.getTitle() != null ? trim(shortcut.getTitle().toString()) : null;
        if (!hasSameComponent && title != null && intent.getComponent() != null) {
            Logger.ii("PcModelWriter  Not find the same ComponentName in itemInfos:"
                    + intent.getComponent());
            // Lists the package's activities for the shortcut's user; a match needs both the same
            // component and a trimmed label equal to the title.
            List<LauncherActivityInfoCompat> infos = LauncherAppsCompat.getInstance(context)
                    .getActivityList(intent.getComponent().getPackageName(), shortcut.getUser());
            for (LauncherActivityInfoCompat info : infos) {
                if (intent.getComponent().equals(info.getComponentName())
                        && info.getLabel().toString().trim().equals(title)) {
                    Logger.ii("PcModelWriter  exists same shortcut component="
                            + intent.getComponent());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Match steps, in order: same user; equal shortcut_id extras, ignoring case, when the new
     * shortcut has one (no id matches any); equal trimmed titles ignoring case, where a null title
     * never matches; then either a shared component or equal intents. shortcutExists has already
     * made sure shortcutInfo.mIntent is non-null.
     */
    private static boolean isSameShortcut(ShortcutInfo shortcutInfo,
            ShortcutInfo tempInfo) {
        Intent intent = shortcutInfo.mIntent;
        String localShortcutId = intent.getStringExtra("shortcut_id");
        if (!tempInfo.getUser().equals(shortcutInfo.getUser())) {
            return false;
        }

        if (tempInfo.mIntent == null) {
            return false;
        }

        String itemInfoShortcutId = null;
        if (localShortcutId != null) {
            itemInfoShortcutId = tempInfo.mIntent.getStringExtra("shortcut_id");
        }

        boolean isSameShortcutId = localShortcutId == null || localShortcutId.equalsIgnoreCase(itemInfoShortcutId);
        if (!isSameShortcutId) {
            return false;
        }

        int telephoneCheckResult = 0;
        // The kind check runs only against items of type 7, so for other types the result stays 0
        // and cannot block a match.
        if (tempInfo.getItemType() == 7) {
            telephoneCheckResult = checkShortcutIdsType(shortcutInfo, tempInfo);
        }

        String tempInfoTitle = tempInfo.getTitle() != null ? trim(tempInfo.getTitle().toString()) : null;
        String title = shortcutInfo.getTitle() != null ? trim(shortcutInfo.getTitle().toString()) : null;
        if (title == null || !(title.equalsIgnoreCase(tempInfoTitle))) {
            return false;
        }

        Intent intentTemp = new Intent(shortcutInfo.mIntent);
        ComponentName componentName = intentTemp.getComponent();
        if (PackageManagerHelper.isSameComponentName(tempInfo.mIntent.getComponent(), componentName)) {
            // Example: the new shortcut has no shortcut_id (kind 0) and the existing type-7 item
            // has "shortcut-call-x" (kind 1), so the result is -1 and a shared component and title
            // still do not match.
            return telephoneCheckResult == 0 || telephoneCheckResult == 1;
        }
        // intentTemp is a fresh copy, so the flag changes isIntentEquals makes never reach the
        // shortcut's own intent.
        return isIntentEquals(intentTemp, tempInfo.mIntent);
    }

    /**
     * Compares after setting intent's flags to the other intent's, so a difference in flags alone
     * never decides; it then tries the toUri(0) strings, then toString, then the text before
     * "#Intent".
     */
    private static boolean isIntentEquals(Intent intent, Intent onWorkspaceShortcutIntent) {
        if (intent == null || onWorkspaceShortcutIntent == null) {
            Logger.warn("PcModelWriter ", "isIntentEquals input param is null.");
            return false;
        }
        String intentStr = intent.toUri(0);
        int intentFlags = intent.getFlags();
        // The caller's flags are saved above and put back only on the false path; a true result
        // leaves the other intent's flags on intent.
        if (intent.getFlags() != onWorkspaceShortcutIntent.getFlags()) {
            intent.setFlags(onWorkspaceShortcutIntent.getFlags());
            intentStr = intent.toUri(0);
        }

        String itemUri = onWorkspaceShortcutIntent.toUri(0);
        if (intentStr.equals(itemUri)) {
            return true;
        }

        String toString = intent.toString().trim();
        String temp = onWorkspaceShortcutIntent.toString().trim();
        if (toString.equals(temp)) {
            return true;
        }

        // compare only the part of the uri before "#Intent"
        if (intentStr.startsWith("http://") && itemUri.startsWith("http://")) {
            int resStart = intentStr.indexOf("#Intent");
            if (resStart != -1 && itemUri.indexOf("#Intent") == resStart
                    && intentStr.regionMatches(0, itemUri, 0, resStart)) {
                return true;
            }
        } else if (intentStr.indexOf("#Intent") > 0) {
            int resStart = intentStr.indexOf("#Intent");
            if (resStart != -1 && itemUri.indexOf("#Intent") == resStart
                    && intentStr.regionMatches(0, itemUri, 0, resStart)) {
                return true;
            }
        } else {
            Logger.ii("do nothing");
        }
        intent.setFlags(intentFlags);
        return false;
    }

    private static String trim(String s) {
        if (s == null) {
            Logger.warn("PcModelWriter ", "trim, title is null");
            return s;
        }
        int st = 0;
        char[] val = s.toCharArray();
        int len = val.length;
        int end = len - 1;
        // also strips no-break spaces
        while ((st <= end) && ((val[st] <= ' ' || val[st] == '\u00A0'))) {
            st++;
        }
        while ((st <= end) && (val[end] <= ' ' || val[end] == '\u00A0')) {
            end--;
        }
        return ((st > 0) || (end < len - 1)) ? new String(val, st, end - st + 1) : s;
    }

    /**
     * Counts pins per ShortcutKey in PcLauncherModel; a new key starts at 1. With create set,
     * pinShortcut is called on the first pin, or on a later pin if none has been made yet.
     * Example: first call gives count 1 and a pin; a second call gives count 2 and no pin.
     * decrementPinnedShortcutCount undoes this.
     */
    public static void incrementPinnedShortcutCount(ShortcutKey key, boolean create) {
        Logger.info("PcModelWriter ", "incrementPinnedShortcutCount()");
        PinCount pinCount = PcLauncherModel.getBgPinnedShortcutCounts().get(key);
        if (pinCount == null) {
            pinCount = new PinCount(1);
            PcLauncherModel.getBgPinnedShortcutCounts().put(key, pinCount);
        } else {
            pinCount.incrementAndGet();
        }

        if (create && (pinCount.getCount() == 1 || !pinCount.isPinCalled())) {
            pinCount.setPinCalled(true);
            LauncherApplication.getActiveInstance().getShortcutManager().pinShortcut(key);
        }
    }

    /**
     * Registers a newly numbered item in the in-memory collections by item type, on the calling
     * thread and before its row is inserted. deleteItemInfoFromMemInfo is the reverse.
     */
    private static void addItemToMemInfo(ItemInfo item) {
        switch (item.getItemType()) {
            case 0:
            case 1:
            case 6:
            case 7:
                // Only containers -100L and -101L put the item in the workspace list; items in
                // other containers are left out of it.
                if (item.getContainer() == -100L
                        || item.getContainer() == -101L) {
                    if (!PcLauncherModel.getWorkspaceItems().contains(item)) {
                        PcLauncherModel.getWorkspaceItems().add(item);
                    }
                }
                if (item.getItemType() == 7) {
                    incrementPinnedShortcutCount(ShortcutKey.fromItemInfo(item), true);
                }
                break;
            case 2:
            case 3:
                // Types 2 and 3 are cast to FolderInfo, so items of those types must be FolderInfo
                // instances or the cast throws.
                PcLauncherModel.getFolders().put(item.getId(), (FolderInfo) item);
                if (item.getContainer() == -100L
                        || item.getContainer() == -101L) {
                    if (!PcLauncherModel.getWorkspaceItems().contains(item)) {
                        PcLauncherModel.getWorkspaceItems().add(item);
                    }
                }
                break;
            case 4:
            case 8:
                // Types 4 and 8 go only to the widget list, and only as LauncherAppWidgetInfo;
                // they are not added to the workspace list here.
                if (item instanceof LauncherAppWidgetInfo) {
                    PcLauncherModel.getAppWidget().add((LauncherAppWidgetInfo) item);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inserts a new row placed at orderCell, or does a full update, ignoring orderCell, when the
     * item's id is already in the id map. Steps: place the item, fill values, take a new id from
     * the provider, register the folder index and the in-memory entry, then in the runnable run
     * the duplicate check, insert the row and add the id map entry.
     */
    public static void addItemToDatabase(final Context context, final ItemInfo item, GridCell orderCell,
            final boolean notify) {

        if (context == null || item == null) {
            Logger.err("PcModelWriter ", " addItemToDatabase context:" + context + " item :" + item);
            return;
        }

        if (item.getId() != -1L && PcLauncherModel.getItemsIdMap().containsKey(item.getId())) {
            updateItemInDatabase(context, item);
            return;
        }

        refreshItemGridInfo(context, item, orderCell);
        final ContentValues values = new ContentValues();
        // Values are filled before the id exists, so _id is put separately once it is assigned.
        item.onAddToDatabase(context, values);
        long id = generateNewId(context);
        // By now refreshItemGridInfo has already moved the item, so a failed id leaves it
        // re-placed in memory but not stored.
        if (id == -1) {
            Logger.err("PcModelWriter  id is invalid! id="+id);
            return;
        }
        item.setId(id);
        values.put("_id", item.getId());
        if (item.getItemType() == 2 && item instanceof FolderInfo) {
            addFolderIndexToDefaultList((FolderInfo)item);
        }

        // This must follow refreshItemGridInfo so the row gets the new cell and not the old one.
        item.updateValuesWithCoordinates(values);
        addItemToMemInfo(item);

        final ContentResolver cr = context.getContentResolver();
        // Captures the calling thread's stack now, for the log written from inside the runnable if
        // the id is already taken.
        final RuntimeException callingStack = new RuntimeException("addItemToDatabase()");
        PcLauncherModel.runOnWorkerThread(() -> {
            checkSameItemsFromDb(context, item);
            // notify selects the notifying URI or the no-notify one.
            cr.insert(notify ? getContentUri() : getContentUriNoNotify(), values);
            // If the id map already holds the id after the insert, the whole process is killed;
            // otherwise the item is stored under its new id.
            if (PcLauncherModel.getItemsIdMap().containsKey(item.getId())) {
                Logger.warn("PcModelWriter Error:execute addItemToDatabase item id = " + item.getId() + " already exists," + item.toString());
                Logger.warn("PcModelWriter ", "addItemToDatabase ", callingStack);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            PcLauncherModel.getItemsIdMap().put(item.getId(), item);
        });
    }

    /**
     * Places the item in container -100L with whatever cell it already has. A multi-language
     * folder's stored title is copied into the values. Unlike the orderCell variant, it does not
     * call addItemToMemInfo, so only the id map learns about the item.
     */
    public static void addItemToDatabase(final Context context, final ItemInfo item, final boolean notify) {

        if (context == null || item == null) {
            Logger.warn("PcModelWriter ", "addItemToDatabase context:" + context + " item:" + item);
            return;
        }

        if (item.getId() != -1L && PcLauncherModel.getItemsIdMap().containsKey(item.getId())) {
            updateItemInDatabase(context, item);
            return;
        }
        item.setContainer(-100L);
        final ContentValues values = new ContentValues();
        item.onAddToDatabase(context, values);
        long id = generateNewId(context);
        if (id == -1) {
            Logger.err("PcModelWriter  id is invalid!"+"id="+id);
            return;
        }
        item.setId(id);
        values.put("_id", item.getId());
        final ContentResolver cr = context.getContentResolver();
        item.updateValuesWithCoordinates(values);
        // Runs a provider query on the calling thread, using the id just assigned.
        putFolderTitleToContentValues(item, cr, values);
        if (item.getItemType() == 2 && item instanceof FolderInfo) {
            addFolderIndexToDefaultList((FolderInfo)item);
        }
        final RuntimeException callingStack = new RuntimeException("addItemToDatabase");
        PcLauncherModel.runOnWorkerThread(() -> {
            checkSameItemsFromDb(context, item);
            cr.insert(notify ? getContentUri() : getContentUriNoNotify(), values);
            // Same rule as the other add: an id already in the map kills the process.
            if (PcLauncherModel.getItemsIdMap().containsKey(item.getId())) {
                Logger.warn("PcModelWriter Error:execute addItemToDatabase() item id = " + item.getId() + " already exists," + item.toString());
                Logger.warn("PcModelWriter ", "addItemToDatabase():", callingStack);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            PcLauncherModel.getItemsIdMap().put(item.getId(), item);
        });
    }

    /**
     * Only for a FolderInfo whose title supports several languages: reads the title column of the
     * row with the item's id and replaces the title in values when it is non-null; no row or a
     * failed query leaves values unchanged.
     */
    private static void putFolderTitleToContentValues(ItemInfo item, final ContentResolver cr, final ContentValues values) {
        if (item instanceof FolderInfo && ((FolderInfo)item).isTitleSupportMutiLang()) {
            try (Cursor cursor = cr.query(getContentUri(),
                            new String[] { "title" },
                            "_id=?",
                            new String[]{"" + item.getId()}, null)) {
                if (cursor != null && cursor.moveToNext()) {
                    final String title = cursor.getString(0);
                    if (title != null) {
                        values.put("title", title);
                    }
                }
            } catch (Exception e) {
                Logger.info("PcModelWriter ", " addItemToDatabase query folder title exception ");
            }
        }
    }

    /**
     * Differs from the other adds: no position refresh, the no-notify URI every time,
     * onAddToDatabase inside the runnable, and clone-app shortcuts also join the workspace list.
     */
    public static void addShortcutItemToDatabase(final Context context, final ShortcutInfo item, final boolean notify) {
        if (context == null || item == null) {
            Logger.warn("PcModelWriter ", " addShortcutItemToDatabase context:" + context + " item :" + item);
            return;
        }
        
        if (item.getId() != -1L && PcLauncherModel.getItemsIdMap().containsKey(item.getId())) {
            updateItemInDatabase(context, item);
            return;
        }

        final ContentValues values = new ContentValues();
        final long id = generateNewId(context);
        if (id == -1) {
            Logger.err("PcModelWriter  id is invalid!"+"id="+id);
            return;
        }
        item.setId(id);
        values.put("_id", item.getId());
        item.updateValuesWithCoordinates(values);
        final ContentResolver cr = context.getContentResolver();
        PcLauncherModel.runOnWorkerThread(() -> {
            // This runs after _id and coordinates were put, so any key onAddToDatabase writes
            // replaces the value already there.
            item.onAddToDatabase(context, values);
            checkSameItemsFromDb(context, item);
            cr.insert(getContentUriNoNotify(), values);
            if (PcLauncherModel.getItemsIdMap().containsKey(item.getId())) {
                Logger.warn("PcModelWriter Error:execute addShortcutItemToDatabase() item id = " + item.getId() + " already exists," + item.toString());
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            PcLauncherModel.getItemsIdMap().put(item.getId(), item);
            if (item.isCloneApp && !PcLauncherModel.getWorkspaceItems().contains(item)) {
                PcLauncherModel.getWorkspaceItems().add(item);
            }
        });
    }

    /**
     * Rewrites the row for the item's current id from onAddToDatabase alone, with no id-map check
     * and no model reconciliation; the item's id must already name an existing row.
     */
    public static void updateShortcutItemToDatabase(final Context context, final ShortcutInfo item) {
        if (context == null || item == null) {
            Logger.warn("PcModelWriter ", " updateShortcutItemToDatabase context: " + context + " item: " + item);
            return;
        }

        final ContentValues values = new ContentValues();
        final ContentResolver cr = context.getContentResolver();
        item.onAddToDatabase(context, values);
        values.put("_id", item.getId());

        PcLauncherModel.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                cr.update(getContentUri(item.getId(), false), values, null, null);
            }
        });
    }

    /**
     * addScreenData.
     *
     * @param screenId long
     * @param cellLayout CellLayout
     * @param screenRank int
     */
    public static void addScreenData(Long screenId, PcCellLayout cellLayout, int screenRank) {
        PcLauncherModel.getBgWorkspaceScreens().put(screenId, cellLayout);
        // A negative rank or one past the end becomes an append. Example: order [5, 7] with rank 9
        // gives [5, 7, id], and rank 0 puts id first. The screens map is keyed by id, but the
        // order list takes a second entry if the same id is added twice.
        if (screenRank < 0 || screenRank > PcLauncherModel.getBgScreenOrder().size()) {
            screenRank = PcLauncherModel.getBgScreenOrder().size();
        }
        PcLauncherModel.getBgScreenOrder().add(screenRank, screenId);
    }

    /**
     * removeScreenData.
     *
     * @param screenId Long
     */
    public static void removeScreenData(Long screenId) {
        PcLauncherModel.getBgWorkspaceScreens().remove(screenId);
        // screenId is a Long, so List.remove(Object) drops the first entry equal to it instead of
        // treating it as a position.
        PcLauncherModel.getBgScreenOrder().remove(screenId);
    }

    /**
     * Sets the span limits read by updateWidgetSpan; until this runs both are 0.
     */
    public static void updateWorkspaceLayoutCells(int cellCountX, int cellCountY) {
        sCellCountX = cellCountX;
        sCellCountY = cellCountY;
    }

    public static int getCellCountX() {
        return sCellCountX;
    }

    public static int getCellCountY() {
        return sCellCountY;
    }

    /**
     * True only when the policy dedupes this item type, the item is a ShortcutInfo, and some row
     * has the same intent URI string and profile serial in a container other than -102. The query
     * runs on the calling thread; errors, including a null intent, end in a catch and give false.
     */
    private static boolean checkMultiAppRecordInDb(Context context, ItemInfo item) {
        if (!getLauncherPolicy().shouldRemoveRepeat(item.getItemType())) {
            return false;
        }
        if(!(item instanceof ShortcutInfo)){
            return false;
        }
        ShortcutInfo shortcut = (ShortcutInfo) item;
        boolean result = false;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {
            UserHandleCompat user = item.getUser();
            long userSerial = UserInfoCache.getInstance().getUserSerialNumber(
                    UserManagerCompat.getInstance(context), user);
            cursor = cr.query(getContentUri(), null, "intent=? and profileId=? and container !=?",
                    new String[] { "" + shortcut.mIntent.toUri(0),
                            String.valueOf(userSerial),
                            String.valueOf(-102) }, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
                Logger.info("PcModelWriter checkMultiAppRecordFromDb catch multi app:"
                        + shortcut.getComponent());
            }
        } catch (SQLiteException e) {
            Logger.err("PcModelWriter checkMultiAppRecordInDb exception!");
        } catch (Exception ex) {
            Logger.warn("PcModelWriter ", "checkMultiAppRecordInDb Exception.");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes the badge rows for one package and user; the package's badge observer is removed
     * only when at least one row was deleted. The catch blocks cover scheduling only, not the
     * delete inside the runnable.
     */
    public static void deleteBadgeItem(final Context context, final String packageName, final int userId) {
        if ((context == null) || (packageName == null)) {
            return;
        }
        Logger.info("PcModelWriter deleteBadgeItem packageName = " + packageName + ", userId = " + userId);
        final ContentResolver cr = context.getContentResolver();
        try {
            PcLauncherModel.runOnWorkerThread(() -> {
                int ret = cr.delete(LauncherSettings.Badge.CONTENT_URI,
                    "package = ? and userid = ?",
                        new String[]{packageName, String.valueOf(userId)});

                if (ret > 0) {
                    RightTopMarkUpdaterManager.deleteBadgeObserver(packageName, userId);
                }
            });
        } catch (RuntimeException e) {
            Logger.err("PcModelWriter ", "deleteBadgeItem by package. Unexpected error!");
        } catch (Exception e) {
            Logger.err("PcModelWriter ", "deleteBadgeItem by package. Unknown error!");
        }
    }

    /**
     * Clears the whole badge table; badge observers are not touched.
     */
    public static void deleteAllBadgeItemFromDb(Context context) {
        if (context == null) {
            return;
        }
        Logger.info("PcModelWriter deleteAllBadgeItemFromDB()");
        final ContentResolver cr = context.getContentResolver();
        try {
            PcLauncherModel.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    cr.delete(LauncherSettings.Badge.CONTENT_URI, null, null);
                }
            });
        } catch (RuntimeException e) {
            Logger.err("PcModelWriter ", " deleteAllBadgeItemFromDB RuntimeException!");
        } catch (Exception e) {
            Logger.err("PcModelWriter ", " deleteAllBadgeItemFromDB exception!");
        }
    }

    /**
     * Same as the package variant but matched on package, class and user, and the observer is
     * removed per component.
     */
    public static void deleteBadgeItem(final Context context, final ComponentName cn, final int userId) {
        if (context == null || cn == null) {
            Logger.warn("PcModelWriter ", "deleteBadgeItem context:" + context + " cn: " + cn);
            return;
        }

        final String packageName = cn.getPackageName();
        final String className = cn.getClassName();
        Logger.info("PcModelWriter deleteBadgeItem packageName = " + packageName
                + ", className = " + className + ", userId = " + userId);

        final ContentResolver cr = context.getContentResolver();
        try {
            PcLauncherModel.runOnWorkerThread(() -> {
                int ret = cr.delete(LauncherSettings.Badge.CONTENT_URI,
                        "package = ? and class = ? and userid = ?",
                        new String[]{packageName, className, String.valueOf(userId)});

                if (ret > 0) {
                    RightTopMarkUpdaterManager.deleteBadgeObserver(cn, userId);
                }
            });
        } catch (RuntimeException e) {
            Logger.err("PcModelWriter ", "deleteBadgeItem. Unexpected error!");
        } catch (Exception e) {
            Logger.err("PcModelWriter ", "deleteBadgeItem. Unknown error!");
        }
    }

    /**
     * Scans the user's rows of item type 0 on the calling thread, parses each stored intent, and
     * schedules deletion of every row whose component package equals packageName. Rows with
     * unparsable intents are skipped, a null packageName matches nothing, and the in-memory model
     * is left as it is.
     */
    public static void deleteItemFromDataBasedByPackageName(
            Context launcherContext, String packageName, UserHandleCompat user) {
        if (launcherContext == null || user == null) {
            Logger.warn("PcModelWriter ", "deleteItemFromDataBasedByPackageName context:" + launcherContext + " user: " + user);
            return;
        }

        ContentResolver cr = launcherContext.getContentResolver();
        long userSerial = UserInfoCache.getInstance().getUserSerialNumber(UserManagerCompat.getInstance(launcherContext), user);
        try {
            try (Cursor cursor =
                    cr.query(getContentUri(),
                            null,
                            "itemType=? and profileId=?",
                            new String[]{String.valueOf(0), String.valueOf(userSerial)}, null)) {
                if (cursor == null) {
                    Logger.warn("PcModelWriter ", "deleteItemFromDataBasedByPackageName, cursor is null");
                    return;
                }

                int idIndex = cursor.getColumnIndex("_id");
                int intentIndex = cursor.getColumnIndex("intent");

                while (cursor.moveToNext()) {
                    final int id = cursor.getInt(idIndex);
                    final String intentDescription = cursor.getString(intentIndex);
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(intentDescription, 0);
                    } catch (URISyntaxException e) {
                        continue;
                    }

                    if (intent != null && intent.getComponent() != null) {
                        String pn = intent.getComponent().getPackageName();
                        // Each match schedules its own delete runnable, which also runs the
                        // lost-icon check for that row.
                        if (pn.equals(packageName)) {
                            Logger.info("PcModelWriter uninstall app from other launcher to delete database record, packageName= " + pn);
                            deleteItemByIdFromDataBase(launcherContext, id);
                        }
                    }
                }
            }
        } catch (SQLiteException e) {
            Logger.err("PcModelWriter deleteItemFromDataBasedByPackageName. Operation failed.");
        } catch (Exception e) {
           Logger.warn("PcModelWriter ", "deleteItemFromDataBasedByPackageName. Unknown error.");
        }
    }

    /**
     * Deletes the row only and leaves the in-memory model unchanged; the lost-icon check runs
     * first because it reads the row's intent, which the delete removes.
     */
    public static void deleteItemByIdFromDataBase(final Context launcherContext, final int id) {
        if (launcherContext == null) {
            Logger.warn("PcModelWriter ", "deleteItemByIdFromDataBase. param illegal.");
            return;
        }
        final ContentResolver cr = launcherContext.getContentResolver();
        final Uri uri = getContentUri(id, false);

        PcLauncherModel.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                checkAppDelInPacManager(launcherContext, id);
                cr.delete(uri, null, null);
            }
        });
    }

    /**
     * Runs on the calling thread: frees a type-2 folder's default name index and updates clone-app
     * state before the batch delete is scheduled. These steps, and the recent fast-app cleanup
     * after it, still run when context is null and the batch delete returns early.
     */
    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        if (item == null) {
            Logger.warn("PcModelWriter ", "deleteItemFromDatabase, itemInfo is null");
            return;
        }

        if (item.getItemType() == 2 && sDefaultFolderNameIndexs != null && (item instanceof FolderInfo)) {
            deleteFolderIndexFromDefaultList((FolderInfo)item);
        }
        CloneAppManager.getInstance().updateSecureWhileCloneAppRemoved(item);

        List<ItemInfo> items = new ArrayList<ItemInfo>(16);
        items.add(item);
        deleteItemsFromDatabase(context, items);
        // also remove the matching recent fast app icon
        ProductivityDockUtilities.deleteSameRecentFastAppIcon(context, item);
    }

    /**
     * Replaces the list with a new one read from the database; if a title fails to parse, the
     * indexes read before it are kept.
     */
    public static void refreshDefaultFolderNameIndexs(Context context) {
        if (context == null) {
            return;
        }
        sDefaultFolderNameIndexs = getDefaultFolder(context);
    }

    /**
     * For each item, inside one runnable: the lost-icon check while the row still exists, the row
     * delete, removal from the in-memory collections, then from the id map and the icon cache.
     */
    public static void deleteItemsFromDatabase(final Context context, final List<? extends ItemInfo> items) {
        if (context == null || CollectionUtil.isListEmpty(items)) {
            Logger.warn("PcModelWriter ", "deleteItemsFromDatabase input param is null.");
            return;
        }

        final ContentResolver cr = context.getContentResolver();

        PcLauncherModel.runOnWorkerThread(() -> {
            for (ItemInfo item : items) {
                checkAppDelInPacManager(context, item.getId());
                cr.delete(getContentUri(item.getId(), false), null, null);
                deleteItemInfoFromMemInfo(item, context);
                PcLauncherModel.getItemsIdMap().remove(item.getId());
                PcLauncherModel.getDbIconCache().remove(item);
            }
        });
    }

    /**
     * Reverse of addItemToMemInfo. Shortcut-like types also notify their download source and
     * release their pin, folders leave the folders map and workspace list, and widgets leave both
     * lists and trigger the provider's widget broadcast. A folder's children are not touched here.
     */
    private static void deleteItemInfoFromMemInfo(ItemInfo item, Context context) {
        switch (item.getItemType()) {
            case 0:
            case 1:
            case 6:
            case 7:
                PcLauncherModel.getWorkspaceItems().remove(item);
                sendBroadcastForRemoveDownloadInfo(item, context);
                if (item.getItemType() == 7) {
                    decrementPinnedShortcutCount(ShortcutKey.fromItemInfo(item));
                }
                break;
            case 2:
            case 3:
                PcLauncherModel.getFolders().remove(item.getId());
                PcLauncherModel.getWorkspaceItems().remove(item);
                break;
            case 4:
            case 8:
                if (item instanceof LauncherAppWidgetInfo) {
                    PcLauncherModel.getAppWidget().remove((LauncherAppWidgetInfo) item);
                }
                PcLauncherModel.getWorkspaceItems().remove(item);
                LauncherApplication.getActiveInstance().getLauncherProvider().getDatabaseHelper()
                    .sendBroadCastForGetWidget(context);
                break;
            default:
                break;
        }
    }

    /**
     * Only type-6 DownloadCutInfo items send anything. App type 1 sends status 17 then 3 to the
     * app-market model, type 3 sends 3 to cloud backup, type 5 sends 17 then 3 to the game box,
     * and any other type sends nothing.
     */
    private static void sendBroadcastForRemoveDownloadInfo(ItemInfo item, Context context) {
        if (item.getItemType() == 6 && item instanceof DownloadCutInfo) {
            DownloadCutInfo downloadInfo = (DownloadCutInfo) item;
            if (downloadInfo.getDownloadAppType() == 1) {
                Logger.ii("Delete download " + downloadInfo.getDownloadAppId() + " form appmarket!");
                PcHwAppMarketDownloadModel.sendDownloadStatusBroadCast(
                        context, 17,
                        downloadInfo.getDownloadAppId(), item.getUser());
                PcHwAppMarketDownloadModel.sendDownloadStatusBroadCast(
                        context, 3,
                        downloadInfo.getDownloadAppId(), item.getUser());
            } else if (downloadInfo.getDownloadAppType() == 3) {
                Logger.ii("Delete download " + downloadInfo.getDownloadAppId() + " form cloudbackup!");
                HwCloudBackupDownloadModel.sendDownloadStatusBroadCast(
                        context, 3,
                        downloadInfo.getDownloadAppId(), item.getUser());
            } else if (downloadInfo.getDownloadAppType() == 5) {
                Logger.ii("Delete download " + downloadInfo.getDownloadAppId() + " form GameBox!");
                HwGameBoxDownloadModel.sendDownloadStatusBroadCast(
                        context, 17,
                        downloadInfo.getDownloadAppId(), item.getUser());
                HwGameBoxDownloadModel.sendDownloadStatusBroadCast(
                        context, 3,
                        downloadInfo.getDownloadAppId(), item.getUser());
            } else {
                Logger.ii("do nothing");
            }
        }
    }

    /**
     * Unpins and drops the count when the key has no count or its count reaches 0, unless the
     * key's id is in the extra shortcut id set. Example: 2 becomes 1 and is kept; 1 becomes 0 and
     * is unpinned and removed; no count is unpinned at once. A key in that set keeps its entry,
     * even at 0.
     */
    private static void decrementPinnedShortcutCount(ShortcutKey key) {
        Logger.info("PcModelWriter ", "decrementPinnedShortcutCount()");
        PinCount pinCount = PcLauncherModel.getBgPinnedShortcutCounts().get(key);
        boolean isDynamicShortcut = PcLauncherModel.getExtraShortcutIdSet().contains(key.getId());

        if ((pinCount == null || (pinCount.decrementAndGet()) == 0) && !isDynamicShortcut) {
            LauncherApplication.getActiveInstance().getShortcutManager().unpinShortcut(key);
            PcLauncherModel.getBgPinnedShortcutCounts().remove(key);
        }
    }

    /**
     * On the calling thread it frees the folder's default index and the recent fast-app icons of
     * its children. In the runnable it deletes the folder row and its model entries and, when
     * asked, the child rows and their id-map and icon-cache entries; with isClearChildren false
     * the child rows stay in the table.
     */
    public static void deleteFolderContentsFromDatabase(final Context context, final FolderInfo info, final boolean isClearChildren) {
        if (context == null || info == null) {
            Logger.err("PcModelWriter ", " deleteFolderContentsFromDatabase context :" + context + " info :" + info);
            return;
        }

        final ContentResolver cr = context.getContentResolver();
        deleteFolderIndexFromDefaultList(info);
        ProductivityDockUtilities.deleteSameRecentFastAppIcon(context, info.getFolderShortcutList());
        PcLauncherModel.runOnWorkerThread(() -> {
            cr.delete(getContentUri(info.getId(), false), null, null);
            PcLauncherModel.getItemsIdMap().remove(info.getId());
            PcLauncherModel.getFolders().remove(info.getId());
            PcLauncherModel.getDbIconCache().remove(info);
            PcLauncherModel.getWorkspaceItems().remove(info);

            // when isClearChildren is true, the folder's children are removed as well
            if (isClearChildren) {
                // Children are deleted by container match in one statement through the no-notify
                // URI.
                cr.delete(getContentUriNoNotify(), "container= ?",
                        new String[] { String.valueOf(info.getId()) });

                for (ItemInfo item : info.getFolderShortcutList()) {
                    PcLauncherModel.getItemsIdMap().remove(item.getId());
                    PcLauncherModel.getDbIconCache().remove(item);
                    if (item.getItemType() == 1
                            && (item instanceof ShortcutInfo)) {
                        ShortcutInfo shortcutInfo = (ShortcutInfo) item;
                        // Type-1 shortcut children also lose their dynamic icon and are handed to
                        // LauncherShortcutManager.addLauncherShortcutOnWorkSpace.
                        PcDynamicIconManager.removeById(shortcutInfo);
                        LauncherShortcutManager.addLauncherShortcutOnWorkSpace(context, shortcutInfo);
                    }
                    CloneAppManager.getInstance().updateSecureWhileCloneAppRemoved(item);
                }
            }
        });
    }

    /**
     * Runs just before each insert: when a ShortcutInfo with an intent matches an existing row
     * (itemType other than 4) by intent URI string, a DBMonitor with code 2301 and the current
     * stack is queued. The insert goes ahead either way.
     */
    private static void checkSameItemsFromDb(Context context, ItemInfo item) {        
        Intent intent = null;
        if (item instanceof ShortcutInfo) {
            intent = ((ShortcutInfo) item).getIntent();
        }
        if (intent == null) {
            return;
        }

        try (Cursor cursor = context.getContentResolver().query(getContentUri(),
                null,
                "itemType!=? and intent=?",
                new String[] { "4",
                        intent.toUri(0) },
                null)) {
            Logger.info("PcModelWriter check duplicated icons for Radar");
            if (cursor != null && cursor.getCount() > 0) {
                DBMonitor monitor = new DBMonitor(context, 2301);
                monitor.setup(new Exception());
                MonitorManager.getInstance().enqueueMonitor(monitor);
            }
        } catch (Exception e) {
            Logger.err("PcModelWriter ", "checkSameItemsFromDB exception");
        }
    }

    /**
     * Reads the intent of row id (itemType other than 4) to get its component, then lists the
     * launchable activities; if that component is still among them, the item is reported as a lost
     * icon. A missing row or intent, or no component, skips the activity query.
     */
    @SuppressLint("PreferForInList")
    private static void checkAppDelInPacManager(Context context, long id) {
        String packageName = null;
        String className = null;
        try (Cursor cursor = context.getContentResolver().query(getContentUri(),
                null,
                "_id=? and itemType!=?",
                new String[] { "" + id, "4" },
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String intentDescription = cursor.getString(cursor.getColumnIndex("intent"));
                if (intentDescription != null) {
                    Intent intent = Intent.parseUri(cursor.getString(cursor.getColumnIndex(
                            "intent")), 0);
                    if (intent.getComponent() != null) {
                        packageName = intent.getComponent().getPackageName();
                        className = intent.getComponent().getClassName();
                    }
                }
            }
        } catch (Exception e) {
            Logger.err("PcModelWriter  checkAppDelInPManager exception");
        }

        if (packageName != null && className != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> appList = LauncherPackageManager.queryIntentActivities(mainIntent,
                packageManager, PackageManager.GET_META_DATA);
            checkDisappearedIconsForRadar(appList, packageName, className);
        }
    }

    /**
     * The first activity matching both package and class sends one monitor event with the loss
     * type, time and current stack, then returns; no match sends nothing.
     */
    private static void checkDisappearedIconsForRadar(
            List<ResolveInfo> appList, String disappearPackage, String disappearClass) {
        Logger.info("PcModelWriter check disappeared icons for Radar");
        for (ResolveInfo resolveInfo : appList) {
            if (resolveInfo == null) {
                continue;
            }
            if (resolveInfo.activityInfo != null
                    && disappearPackage.equals(resolveInfo.activityInfo.packageName)
                    && disappearClass.equals(resolveInfo.activityInfo.name)) {
                StringBuilder stringBuilder = new StringBuilder("Icon Lost stack: ");
                HashMap<String, String> map = new HashMap<String, String>(8);
                map.put("LOST_TYPE", "1");
                map.put("LOST_TIME", String.valueOf(System.currentTimeMillis()));
                map.put("FAIL_REASON", stackString(new Exception(), stringBuilder));
                Intent intent = new Intent();
                intent.putExtra("EventId", 907024004);
                intent.putExtra("Infos", map);
                LauncherMonitor.doMonitor(intent);
                return;
            }
        }
    }

    /**
     * Appends each frame of e to stringBuilder, each after a line separator, and returns the whole
     * text; a null e returns just the builder's starting text.
     */
    private static String stackString(Exception e, StringBuilder stringBuilder) {
        String lineSeperator = System.getProperty("line.separator");
        if (e != null) {
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement element : elements) {
                stringBuilder.append(lineSeperator).append(element);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Rewrites the stored screen order: deletes this type's screen rows, then bulk-inserts one row
     * per screen id with its position as rank. Example: order [3, -1, 5] gives rows (3, rank 0)
     * and (5, rank 1). The inserted rows take launcherType from the policy, not from type.
     */
    public static void updateWorkspaceScreenOrder(final Context context, final int type) {
        if (context == null) {
            return;
        }
        // A copy taken on the calling thread, so changes to the order after this call do not
        // affect what is written.
        final List<Long> screenIds = new ArrayList<Long>(PcLauncherModel.getBgScreenOrder());
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = LauncherSettings.WorkspaceScreens.CONTENT_URI;
        screenIds.removeIf(is -> is < 0);
        PcLauncherModel.runOnWorkerThread(() -> {
            contentResolver.delete(uri,
                    "launchertype=?", new String[] { String.valueOf(type) });
            final int count = screenIds.size();
            ContentValues[] values = new ContentValues[count];
            for (int i = 0; i < count; i++) {
                ContentValues v = new ContentValues();
                long screenId = screenIds.get(i);
                v.put("_id", screenId);
                v.put("screenRank", i);
                v.put("launcherType", getLauncherPolicy().getLauncherType());

                values[i] = v;
            }
            contentResolver.bulkInsert(uri, values);
        });
    }

    /**
     * A TreeMap keyed by rank, so iteration follows screen order; a duplicate rank keeps the last
     * row read, a failure keeps what was loaded before it, and a null context gives an empty map.
     */
    public static TreeMap<Integer, Long> loadWorkspaceScreensDb(Context context, int type) {
        TreeMap<Integer, Long> orderedScreens = new TreeMap<>();
        if (context == null) {
            return orderedScreens;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = LauncherSettings.WorkspaceScreens.CONTENT_URI;
        final String selection = "launcherType=?";
        final String[] selectionArgs = new String[] { String.valueOf(type) };
        try (Cursor sc = contentResolver.query(uri, null, selection, selectionArgs, null)) {
            if (sc != null) {
                final int idIndex = sc.getColumnIndexOrThrow("_id");
                final int rankIndex = sc.getColumnIndexOrThrow("screenRank");
                while (sc.moveToNext()) {
                    long id = sc.getLong(idIndex);
                    orderedScreens.put(sc.getInt(rankIndex), id);
                }
            }
        } catch (Exception e) {
            Logger.err("PcModelWriter Desktop items loading interrupted - invalid screens");
        }
        return orderedScreens;
    }

    /**
     * Returns the live list, not a copy; changes by the caller reach this class's state.
     */
    public static List<Integer> getDefaultFolderNameIndexs() {
        return sDefaultFolderNameIndexs;
    }

    /**
     * Must run before any URI getter, generateNewId or a method that needs the policy.
     */
    public static void setLauncherPolicy(ILauncherPolicy iLauncherPolicy) {
        PcModelWriter.sLoadInterface = iLauncherPolicy;
    }

    public static ILauncherPolicy getLauncherPolicy() {
        return sLoadInterface;
    }

    public static Uri getContentUri() {
        return sLoadInterface.getContentUri();
    }

    public static Uri getContentUri(long id, boolean notify) {
        return sLoadInterface.getContentUri(id, notify);
    }

    public static Uri getContentUriNoNotify() {
        return sLoadInterface.getContentUriNoNotify();
    }

    public static Uri[] getExtraContentUri() {
        return sLoadInterface.getExtraDatabaseUri();
    }

    /**
     * Finds the first row for the shortcut's user whose intent equals its URI or contains
     * "component=" with the long or short form of its component, then copies that row's intent,
     * placement, id and isNewInstalled into the shortcut. Example: component com.example/.Main
     * matches "%component=com.example/com.example.Main%" or "%component=com.example/.Main%". A
     * null intent or component ends in a catch and returns false.
     */
    public static boolean updateSdAppInfoFromDb(Context context, ShortcutInfo shortcutInfo) {
        if (context == null || shortcutInfo == null) {
            Logger.warn("PcModelWriter ", "updateSdAppInfoFromDb, context is null or info is null");
            return false;
        }
        boolean isUpdated = false;
        UserHandleCompat user = shortcutInfo.getUser();
        long userSerial = UserInfoCache.getInstance().getUserSerialNumber(UserManagerCompat.getInstance(context), user);
        ContentResolver cr = context.getContentResolver();
        try (Cursor cursor = cr.query(getContentUri(),
                null,
                "(intent= ? or intent like ? or intent like ?) and profileId=?",
                new String[] { shortcutInfo.mIntent.toUri(0),
                        "%component=" + shortcutInfo.mIntent.getComponent().flattenToString() + "%",
                        "%component=" + shortcutInfo.mIntent.getComponent().flattenToShortString() + "%",
                        String.valueOf(userSerial) }, null)) {
            // Only the first matching row is used; the method returns true only when its fields
            // were copied.
            if (cursor != null && cursor.moveToNext()) {
                shortcutInfo.mIntent = Intent.parseUri(
                        cursor.getString(cursor.getColumnIndex("intent")), 0);
                shortcutInfo.setContainer(cursor.getInt(cursor.getColumnIndex("container")));
                shortcutInfo.setScreenId(cursor.getInt(cursor.getColumnIndex("screen")));
                shortcutInfo.setCellX(cursor.getInt(cursor.getColumnIndex("cellX")));
                shortcutInfo.setCellY(cursor.getInt(cursor.getColumnIndex("cellY")));
                shortcutInfo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                shortcutInfo.setIsNewInstalled(cursor.getInt(cursor
                        .getColumnIndex("isNewInstalled")));
                isUpdated = true;
            } else {
                Logger.err("PcModelWriter  updateSdAppInfoFromDb cursor == null");
            }
        } catch (SQLiteException e) {
            Logger.err("PcModelWriter  updateSdAppInfoFromDb. Database error.");
        } catch (Exception e) {
            Logger.err("PcModelWriter  updateSdAppInfoFromDb. Unknown error.");
        }
        if (shortcutInfo.getComponent() != null) {
            Logger.info("PcModelWriter  updateSdAppInfoFromDb isUpdated= " + isUpdated
                    + " info className= "
                    + shortcutInfo.getComponent().getClassName());
        }
        return isUpdated;
    }

    /**
     * Parses the text after "folder_title=" in type-2 folder titles as an int. Example:
     * "folder_title= 3" gives 3. A title that fails to parse ends the loop, and the indexes read
     * before it are returned.
     */
    private static List<Integer> getDefaultFolder(Context context) {
        ContentResolver cr = context.getContentResolver();
        List<Integer> folders = new ArrayList<Integer>(8);
        try (Cursor cursor = cr.query(getContentUri(),
                new String[] {"title" },
                "itemType=2 and title like \"folder_title=%\"",
                null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                folders.add(Integer.parseInt(
                        cursor.getString(cursor.getColumnIndexOrThrow(
                                "title")).replace("folder_title=", "").trim()));
            }
        } catch (NumberFormatException e) {
            Logger.warn("PcModelWriter ", "getDefaultFolder, NumberFormatException:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.warn("PcModelWriter ", "getDefaultFolder, IllegalArgumentException:" + e.getMessage());
        }
        return folders;
    }

    public static int getLauncherType() {
        return sLoadInterface.getLauncherType();
    }

    /**
     * Synchronized on the class; -1 for a null context, an application context that is not
     * LauncherApplication, or a missing provider; otherwise the provider's new id for the policy's
     * launcher type. Every add method stops when it sees -1.
     */
    public static synchronized long generateNewId(Context cxt) {
        if (cxt == null) {
            return -1;
        }
        LauncherApplication app = null;
        final Context context = cxt.getApplicationContext();
        if (context instanceof LauncherApplication) {
            app = (LauncherApplication) context;
        } else {
            return -1;
        }
        if (app.getLauncherProvider() == null) {
            Logger.err("PcModelWriter FATAL EXCEPTION: LauncherProvider is null");
            return -1;
        }
        return app.getLauncherProvider().generateNewId(sLoadInterface.getLauncherType());
    }

    private static void addFolderIndexToDefaultList(FolderInfo folderInfo) {
        Integer folderIndex = folderInfo.getDefaultNameIndex();
        // -1 means no default index; an index already in the list is not added again.
        if (folderIndex != -1 && !sDefaultFolderNameIndexs.contains(folderIndex)) {
            sDefaultFolderNameIndexs.add(folderIndex);
        }
    }

    private static void deleteFolderIndexFromDefaultList(FolderInfo folderInfo) {
        Integer folderIndex = folderInfo.getDefaultNameIndex();
        if (folderIndex != -1) {
            // folderIndex is an Integer, so List.remove(Object) removes that value; with [0, 5]
            // and index 5 the list becomes [0].
            sDefaultFolderNameIndexs.remove(folderIndex);
        }
    }

    public synchronized static void deleteDefaultFolderIndex(Integer folderInfo) {
        // The argument is an Integer, so the value is removed, not the entry at that position.
        sDefaultFolderNameIndexs.remove(folderInfo);
    }
}
