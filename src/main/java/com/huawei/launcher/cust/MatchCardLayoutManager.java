/*
 * Applies home-screen layouts that arrive with an auto-install broadcast. It reads a cloud XML
 * file and an optional per-network custom XML file and writes their favorites and folders into the
 * launcher's favorites table. Global settings flags record whether the broadcast arrived, whether
 * a Launcher existed at that moment, and whether the user accepted a prompt dialog; these flags
 * decide both whether the dialog is shown and whether the custom file is parsed.
 * parseMatchCardLayoutXml resets the per-run state, then parses the cloud file and then the custom
 * file, each at most once per launcher type as tracked in SharedPreferences. While a file is
 * parsed, entries whose target cell is taken or unusable are collected in maps and lists held by
 * the single shared instance, and they are placed only after the whole file has been read, with
 * displaced items moved to the end of the desktop.
 */
package com.huawei.launcher.cust;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.CustomizedXmlPath;
import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GetOemName;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.settings.ConfigSettings;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse auto install match card xml, and generate response layout in database<br/>
 *
 */
public class MatchCardLayoutManager {
    private static final String TAG = "MatchCardLayoutManager ";
    /**
     * Separator appended to a folder's title key to form the title that is stored and looked up in
     * the database. A created folder stores the key, then this separator, then the display name.
     */
    private static final String FOLDER_NORMAL = "++++";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile MatchCardLayoutManager sInstance = null;

    /**
     * Grid size read by init from CellNumCalculator. Every cell validity check and the multi-grid
     * widget search compare against these values, so init must run before any parsing.
     */
    private int mCellNumX = 0;
    private int mCellNumY = 0;
    /**
     * Mode flags. Each is set only around its own loadFavoritesFromXml call, so at most one is
     * true at a time. They steer handleParseFavorite, addFavorite, folder placement and
     * getDeskLastPosition between cloud and custom behaviour.
     */
    private boolean mIsLoadingCloud = false;
    private boolean mIsLoadingCustom = false;

    // Indicate the custom folder item list, and map items to the folder
    private Map<Long, List<Long>> mFolderItems = new HashMap<>(16);

    // Indicate the customized application list need to update position
    private Map<Intent, GridCellIndex> mFavoriteMapToUpdate = new LinkedHashMap<>(16);
    /**
     * Folders created during custom loading whose position is not yet settled. Each key is a
     * synthetic OccupiedItemInfo that carries the folder id. Insertion order is kept, so the
     * folders are placed in file order.
     */
    private Map<OccupiedItemInfo, GridCellIndex> mFolderMapToUpdate = new LinkedHashMap<>(16);

    // Indicate 1*1 cell items to be move last
    private List<OccupiedItemInfo> mItemListToUpdate = new ArrayList<>(10);
    /**
     * Displaced items that span more than one cell in either direction. They are moved after the
     * single-cell items.
     */
    private List<OccupiedItemInfo> mMultiGridItemListToUpdate = new ArrayList<>(10);

    // Indicate the customized items
    private List<Intent> mCustomFavoriteList = new ArrayList<>(10);
    /**
     * Held so that dismissCustomLayoutDialog can close the dialog that is currently on screen.
     */
    private AlertDialog mCustomizedLayoutDialog;

    private MatchCardLayoutManager() {

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check inside it stops two threads from both creating an instance.
     */
    public static MatchCardLayoutManager getInstance() {
        if (sInstance == null) {
            synchronized (MatchCardLayoutManager.class) {
                if (sInstance == null) {
                    sInstance = new MatchCardLayoutManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Refresh the layout for the card
     *
     * @param context the context
     * @param model the LauncherModel
     * @param isAutoInstall the broadcast is from auto install or not
     */
    public void refreshLayoutForMatchCard(Context context, LauncherModel model, boolean isAutoInstall) {
        // Only auto-install broadcasts are handled. The flags are recorded first, and then the
        // model's loader is stopped and started again so the workspace is loaded anew with the
        // flags already in place.
        if (context == null || model == null) {
            Logger.warn(TAG, "refreshLayoutForMatchCard failed for invalid parameters.");
            return;
        }

        if (!isAutoInstall) {
            Logger.warn(TAG, "it's not auto install, so skip it.");
            return;
        }

        recordInformation(context);
        model.stopLoader();
        model.startLoader();
    }

    /**
     * Writes the broadcast flags to Settings.Global as the strings "true" and "false". When no
     * Launcher exists yet, the prompt is marked as shown and accepted in advance. As a result,
     * isShouldShowDialog will not prompt, and isNeedParseCustomXml applies the custom layout
     * without asking.
     */
    private void recordInformation(Context context) {
        ContentResolver resolver = context.getContentResolver();

        Settings.Global.putString(resolver, "receive_auto_install_broadcast", Boolean.TRUE.toString());

        // A non-null Launcher at this point means the broadcast arrived after the launcher UI was
        // created.
        boolean createBeforeBroadcast = Launcher.getLauncher() != null;
        Settings.Global.putString(resolver, "launcher_created_when_received_broadcast",
            String.valueOf(createBeforeBroadcast));

        if (!createBeforeBroadcast) {
            Settings.Global.putString(resolver, "match_card_custom_layout_prompt_dialog_shown",
                Boolean.TRUE.toString());
            Settings.Global.putString(resolver, "user_choose_ok_for_match_card_custom_layout",
                Boolean.TRUE.toString());
        }
    }

    /**
     * Show imitating graphics customized layout prompt dialog
     *
     * @param context the context
     */
    public void showCustomLayoutDialog(Context context) {
        if (context == null) {
            Logger.err(TAG, "Can't show dialog because of null context.");
            return;
        }

        Logger.info(TAG, "Begin to display customized layout dialog.");
        // Marked as shown before the dialog appears, so isShouldShowDialog never prompts again,
        // even if the dialog is closed without a choice.
        Settings.Global.putString(context.getContentResolver(), "match_card_custom_layout_prompt_dialog_shown",
            Boolean.TRUE.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.match_card_customized_layout_tip_title);
        builder.setMessage(R.string.match_card_customized_layout_tip_description);

        // Confirm stores acceptance and reloads the layout, and cancel stores a refusal. Closing
        // with the back key stores nothing, which leaves the choice flag as it was;
        // isNeedParseCustomXml reads that as not accepted unless the flag already held "true".
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.info(TAG, "User accepts the customized layout.");
                Settings.Global.putString(context.getContentResolver(),
                    "user_choose_ok_for_match_card_custom_layout", Boolean.TRUE.toString());
                CustUtils.reloadLauncherLayout();
            }
        }).setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.info(TAG, "User refuses the customized layout.");
                Settings.Global.putString(context.getContentResolver(),
                    "user_choose_ok_for_match_card_custom_layout", Boolean.FALSE.toString());
                dialog.cancel();
            }
        }).setCancelable(true);

        mCustomizedLayoutDialog = builder.create();
        // Touches outside the dialog do not close it, but the back key still can.
        mCustomizedLayoutDialog.setCanceledOnTouchOutside(false);
        mCustomizedLayoutDialog.setCancelable(true);
        mCustomizedLayoutDialog.show();
    }

    /**
     * Dismiss the imitating graphics customized layout prompt dialog
     *
     * @param context the context
     */
    public void dismissCustomLayoutDialog(Context context) {
        if (context == null) {
            Logger.err(TAG, "Can't dismiss dialog for null context.");
            return;
        }

        // Closing the dialog this way counts as a refusal for isNeedParseCustomXml. The field is
        // cleared, so a second call does nothing.
        if (mCustomizedLayoutDialog != null) {
            Settings.Global.putString(context.getContentResolver(),
                "user_choose_ok_for_match_card_custom_layout", Boolean.FALSE.toString());
            mCustomizedLayoutDialog.dismiss();
            mCustomizedLayoutDialog = null;
        }
    }

    /**
     * Check the condition and show the prompt dialog
     *
     * @param context the context
     * @param launcherType the launcher type
     */
    public void checkUpShowPromptDialog(Context context, final int launcherType) {
        if (context == null) {
            return;
        }
        // The dialog appears only when every check in isShouldShowDialog passes and a Launcher
        // instance exists. The dialog itself is then built on the UI thread through that Launcher.
        if (!isShouldShowDialog(context, launcherType)) {
            return;
        }

        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.info(TAG, "Don't display dialog for launcher is null.");
            return;
        }

        launcher.runOnUiThread(() -> launcher.showCustomLayoutDialog());
    }

    /**
     * Whether or not to show the dialog
     *
     * @param context the context
     * @param launcherType the launcher type
     * @return true mean need to show
     */
    private boolean isShouldShowDialog(Context context, int launcherType) {
        // Each flag is compared against the string "true", so a missing setting counts as false.
        // Example: the broadcast was received while a Launcher existed, no prompt has been shown
        // yet, and a custom file exists for the current grid; the result is true.
        ContentResolver resolver = context.getContentResolver();

        boolean isShownBefore = Boolean.TRUE.toString().equals(
            Settings.Global.getString(resolver, "match_card_custom_layout_prompt_dialog_shown"));
        if (isShownBefore) {
            Logger.info(TAG, "Dialog shown, don't show dialog again.");
            return false;
        }

        boolean receiveBroadCast = Boolean.TRUE.toString().equals(
            Settings.Global.getString(resolver, "receive_auto_install_broadcast"));
        if (!receiveBroadCast) {
            Logger.info(TAG, "Don't show dialog for no broadcast received.");
            return false;
        }

        boolean launcherCreatedWhenBroadCast = Boolean.TRUE.toString().equals(
            Settings.Global.getString(resolver, "launcher_created_when_received_broadcast"));
        if (!launcherCreatedWhenBroadCast) {
            Logger.info(TAG, "Don't display dialog for it's startup guide displayed when receiving broadcast.");
            return false;
        }

        Optional<File> matchCardCustom = getMatchCardCustomXml(context, launcherType);
        return matchCardCustom.isPresent();
    }

    /**
     * Parse match card layout xml file, and generate response layout in database
     *
     * @param context the context
     * @param launcherType which launcher type to update the database
     * @return return true if load successfully
     */
    public boolean parseMatchCardLayoutXml(Context context, int launcherType) {
        // Returns true when either file was loaded during this call.
        boolean ret = false;

        if (context == null) {
            Logger.err(TAG, "Context is null");
            return ret;
        }

        boolean isCardTriggered = Boolean.TRUE.toString().equals(
            Settings.Global.getString(context.getContentResolver(), "receive_auto_install_broadcast"));
        if (!isCardTriggered) {
            Logger.info(TAG, "Broadcast form auto install is not received, skip parse layout.");
            // Without the broadcast nothing is parsed, but custom folders are still aligned for
            // this launcher type.
            DatabaseUtils.checkAndAlignCustFolder(CustUtils.getLauncherDatabase(), launcherType);
            return ret;
        }

        // init clears the state left from the previous run and reloads the grid size. The cloud
        // file is parsed before the custom one, so custom entries can delete and re-place icons
        // that the cloud file added. Both parses always run because they are separate statements,
        // not a short-circuit expression.
        init(context);
        boolean isCloudXmlLoadSuccess = parseAutoInstallCloudXml(context, launcherType);
        boolean isCustomXmlLoadSuccess = parseMatchCardCustomXml(context, launcherType);

        ret = isCloudXmlLoadSuccess || isCustomXmlLoadSuccess;
        return ret;
    }

    private void init(Context context) {
        CellNumCalculator calculator = CellNumCalculator.getInstance(context);
        mCellNumX = calculator.getCellNumX();
        mCellNumY = calculator.getCellNumY();
        mItemListToUpdate.clear();
        mMultiGridItemListToUpdate.clear();
        mCustomFavoriteList.clear();
        mFolderMapToUpdate.clear();
        mFavoriteMapToUpdate.clear();
        mFolderItems.clear();
    }

    private boolean parseAutoInstallCloudXml(Context context, int launcherType) {
        // Skipped once the per-type flag is set. The flag is set after loadFavoritesFromXml
        // returns, and that method catches its own exceptions, so a file that fails part-way is
        // still marked as loaded. Folder alignment runs whether or not a cloud file exists.
        if (isCloudXmlLoaded(context, launcherType)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "Cloud auto install layout has been loaded, current type:%d",
                launcherType));
            return false;
        }

        Optional<File> cloudAutoInstall = getCloudAutoInstallFile(context, launcherType);
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "Parse favorites from cloud auto install xml:%s, launcherType:%d", cloudAutoInstall, launcherType));
        if (!cloudAutoInstall.isPresent()) {
            DatabaseUtils.checkAndAlignCustFolder(CustUtils.getLauncherDatabase(), launcherType);
            return false;
        }

        // The flag must be set around the load because the favorite, folder and desktop-position
        // helpers branch on it.
        mIsLoadingCloud = true;
        loadFavoritesFromXml(context, cloudAutoInstall.get(), launcherType);
        updateCloudXmlLoaded(context, launcherType, true);
        mIsLoadingCloud = false;
        DatabaseUtils.checkAndAlignCustFolder(CustUtils.getLauncherDatabase(), launcherType);
        return true;
    }

    private boolean parseMatchCardCustomXml(Context context, int launcherType) {
        // Skipped once the per-type flag is set, when the prompt rules reject it, or when no file
        // matches the current grid and autoinstall_mccmnc value. Unlike the cloud path, no folder
        // alignment runs here.
        if (isCustomXmlLoaded(context, launcherType)) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "Match card customized layout has been loaded, type:%d", launcherType));
            return false;
        }

        // If the broadcast was received after Launcher was created and the user didn't accept
        // the customized layout, skip this xml
        if (!isNeedParseCustomXml(context)) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "Don't parse customized layout for some reason, type:%d", launcherType));
            return false;
        }

        Optional<File> customXml = getMatchCardCustomXml(context, launcherType);
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "Parse favorites from match card custom xml:%s, launcherType:%d", customXml, launcherType));
        if (!customXml.isPresent()) {
            return false;
        }

        // While this flag is on, favorites are deleted and re-inserted, and all deferred
        // placements are resolved after parsing.
        mIsLoadingCustom = true;
        loadFavoritesFromXml(context, customXml.get(), launcherType);
        updateCustomXmlLoaded(context, launcherType, true);
        mIsLoadingCustom = false;
        return true;
    }

    /**
     * Decide whether or not to parse customized xml file
     *
     * @param context the context
     * @return true: need to parse, false: don't need to parse
     */
    private boolean isNeedParseCustomXml(Context context) {
        // If no Launcher existed when the broadcast arrived, the layout is applied without asking.
        // Otherwise the prompt must have been shown and confirmed. Example: a Launcher existed,
        // the dialog was shown, and the user pressed cancel; the result is false.
        ContentResolver resolver = context.getContentResolver();
        boolean createBeforeBroadcast = Boolean.TRUE.toString().equals(
            Settings.Global.getString(resolver, "launcher_created_when_received_broadcast"));
        if (!createBeforeBroadcast) {
            return true;
        }

        boolean dialogShown = Boolean.TRUE.toString().equals(
            Settings.Global.getString(resolver, "match_card_custom_layout_prompt_dialog_shown"));
        boolean userAccepted = Boolean.TRUE.toString().equals(
            Settings.Global.getString(resolver, "user_choose_ok_for_match_card_custom_layout"));

        return dialogShown && userAccepted;
    }

    /**
     * Parse the layout xml file into the database.
     */
    private void loadFavoritesFromXml(Context context, File layoutFile, int launcherType) {
        InputStream instream = null;
        XmlPullParser parser = null;

        try {
            // Builds a DatabaseParam whose AttributeSet is a live view over the parser, so every
            // attribute read sees the tag the parser is currently on. After parsing, custom
            // loading resolves all deferred placements. Cloud loading resolves only the deferred
            // favorites and then empties that map.
            instream = new FileInputStream(layoutFile);
            parser = Xml.newPullParser();
            parser.setInput(instream, null);

            String tableName = CustUtils.getFavoriteTableName(launcherType);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            DatabaseParam param = new DatabaseParam(context, attrs, launcherType, tableName);
            // Later helpers need all three database handles. If any one is missing, nothing is
            // written.
            if (param.mProvider == null || param.mDb == null || param.mHelper == null) {
                Logger.info(TAG, "DatabaseParam is invalid, skip loading");
                return;
            }

            this.loadFavoritesFromXml(parser, param);
            if (mIsLoadingCustom) {
                this.handleUpdateItemsPosition(param);
            } else if (mIsLoadingCloud) {
                this.updateCustomizedFavoritePosition(param);
                mFavoriteMapToUpdate.clear();
            }
        } catch (IOException | XmlPullParserException e) {
            Logger.err(TAG, "loadFavoritesFromXml meet exception.");
        } catch (Exception e) {
            Logger.err(TAG, "loadFavoritesFromXml error.");
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    Logger.err(TAG, "loadFavoritesFromXml finally meet exception");
                }
            }

            // Releases the parser's input. This step is skipped for XmlResourceParser instances.
            try {
                if (parser != null && !XmlResourceParser.class.isInstance(parser)) {
                    parser.setInput(null);
                }
            } catch (XmlPullParserException e) {
                Logger.err(TAG, "loadFavoritesFromXml finally xml parse exception.");
            }
        }
    }

    private void loadFavoritesFromXml(XmlPullParser parser, DatabaseParam param) {
        try {
            // Walks the start tags below the root favorites element until the root's end tag or
            // the end of the document. A folder tag consumes its own children in handleParseFolder
            // and returns with the parser on the folder's end tag. The next call here then moves
            // past that tag, so the folder's favorites are not read a second time.
            HideApiManager.beginDocument(parser, "favorites");
            final int depth = parser.getDepth();
            int type = parser.next();

            // Depth check example: with the root at depth 1, an END_TAG at depth 2 (a child
            // closing) keeps the loop running, and the END_TAG at depth 1 ends it.
            while ((type != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    type = parser.next();
                    continue;
                }

                String name = parser.getName();
                switch (name) {
                    case "favorite":
                        handleParseFavorite(param);
                        break;
                    case "folder":
                        handleParseFolder(param, parser);
                        break;
                    default:
                        Logger.info(TAG, String.format(Locale.ENGLISH, "loadFavoritesFromXml invalid tag:%s", name));
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.err(TAG, "loadFavoritesFromXml meets exception.");
        }
    }

    private void handleParseFavorite(DatabaseParam param) {
        // A null intent covers missing package or class attributes and packages that are not
        // installed. In custom mode, the existing row with the same intent is deleted first and
        // the intent is recorded. The app is then re-placed according to this file and is exempt
        // from isItemShouldUpdatePosition. In cloud mode, an icon already present for the
        // component is left alone.
        Intent intent = getFavoriteIntent(param);
        if (intent == null) {
            Logger.info(TAG, "handleParseFavorite failed for invalid intent.");
            return;
        }

        if (mIsLoadingCustom) {
            LauncherCustProvider.dbDeleteItemByIntent(param.mDb, param.mTableName, intent);
            mCustomFavoriteList.add(intent);
        }

        if (mIsLoadingCloud && DatabaseUtils.dbIsIconExistBaseComponent(param.mDb, param.mTableName, intent, true)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "Icon exists in database, intent:%s", intent));
            return;
        }

        // op chooses the placement. "add" appends the icon, "place" takes the configured cell only
        // if it is free, and "mandatoryplace" takes the cell and displaces the item already there.
        String op = LauncherProvider.getAttributeValue(param.mAttributeSet, "op");
        switch (op) {
            case "add":
                String container = LauncherProvider.getAttributeValue(param.mAttributeSet, "container");
                // -1 means no folder. Custom mode defers the icon to the desktop end, while cloud
                // mode uses the container attribute.
                addFavorite(param, intent, container, -1L);
                break;
            case "place":
                placeFavorite(param, intent);
                break;
            case "mandatoryplace":
                mandatoryPlaceFavorite(param, intent);
                break;
            default:
                Logger.info(TAG, String.format(Locale.ENGLISH, "handleParseFavorite invalid op:%s", op));
                break;
        }
    }

    private void placeFavorite(DatabaseParam param, Intent intent) {
        // An unusable configured cell defers the icon with an empty GridCellIndex, which is placed
        // at the desktop end if it fails validation later. An occupied cell is remembered, so
        // updateCustomizedFavoritePosition can retry it after the whole file has been read, by
        // which time deletions from later entries may have freed it.
        GridCellIndex gridCell = getGridCellFromConfig(param);
        if (!isGridCellIndexValid(gridCell)) {
            mFavoriteMapToUpdate.put(intent, new GridCellIndex());
            return;
        }

        OccupiedItemInfo itemInfo = DbHelperUtil.dbGetOccupiedItem(param.mDb, param.mTableName, gridCell);
        if (itemInfo == null) {
            placeFavoriteInPosition(param, intent, gridCell);
        } else {
            mFavoriteMapToUpdate.put(intent, gridCell);
        }
    }

    private void mandatoryPlaceFavorite(DatabaseParam param, Intent intent) {
        // The occupant is queued for moving and the new icon is inserted at once, so both rows
        // hold the same cell until handleUpdateItemsPosition runs. Only custom loading calls
        // handleUpdateItemsPosition.
        GridCellIndex gridCell = getGridCellFromConfig(param);
        if (!isGridCellIndexValid(gridCell)) {
            mFavoriteMapToUpdate.put(intent, new GridCellIndex());
            return;
        }

        OccupiedItemInfo itemInfo = DbHelperUtil.dbGetOccupiedItem(param.mDb, param.mTableName, gridCell);
        if (itemInfo != null) {
            addItemToUpdateList(itemInfo);
        }
        placeFavoriteInPosition(param, intent, gridCell);
    }

    private void handleUpdateItemsPosition(DatabaseParam param) {
        // Deferred favorites and folders are resolved first, while their configured cells may
        // still be free. Displaced single-cell items and then multi-cell items are appended after
        // the desktop's last position, which getDeskLastPosition recomputes from the database on
        // every call.
        updateCustomizedFavoritePosition(param);
        updateCustomizedFolderPosition(param);
        updateItemsToDesktopLast(param);
        updateWidgetToDesktopLast(param);
    }

    private void updateCustomizedFavoritePosition(DatabaseParam param) {
        // Entries are visited in insertion order. Example: an icon deferred for screen 0, cell
        // (1,2) is inserted there if that cell is now valid and free; otherwise
        // addFavoriteInDesktop places it at the desktop's last position.
        if (mFavoriteMapToUpdate.isEmpty()) {
            Logger.info(TAG, "No customized application to update position.");
            return;
        }

        Set<Entry<Intent, GridCellIndex>> entrySet = mFavoriteMapToUpdate.entrySet();
        Iterator<Entry<Intent, GridCellIndex>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Entry<Intent, GridCellIndex> entry = iterator.next();
            Intent intent = entry.getKey();
            if (intent == null || intent.getComponent() == null) {
                continue;
            }

            GridCellIndex gridCell = entry.getValue();
            if (isGridCellIndexValid(gridCell) && DbHelperUtil.dbGetOccupiedItem(param.mDb,
                param.mTableName, gridCell) == null) {
                placeFavoriteInPosition(param, intent, gridCell);
                Logger.info(TAG, String.format(Locale.ROOT, "Insert favorite, cell:%s, intent:%s", gridCell, intent));
                continue;
            }

            // The position is invalid or occupied, so add icon to desktop
            Logger.info(TAG, String.format(Locale.ROOT, "Add favorite, cell:%s, intent:%s", gridCell, intent));
            addFavoriteInDesktop(param, intent, intent.getComponent());
        }
    }

    private void updateCustomizedFolderPosition(DatabaseParam param) {
        // Unlike favorites, folders already have a row, so only their screen and cell are updated.
        // A cell that is invalid or occupied falls back to getDeskLastPosition.
        if (mFolderMapToUpdate.isEmpty()) {
            Logger.info(TAG, "No customized folder to update position.");
            return;
        }

        Set<Entry<OccupiedItemInfo, GridCellIndex>> entrySet = mFolderMapToUpdate.entrySet();
        Iterator<Entry<OccupiedItemInfo, GridCellIndex>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Entry<OccupiedItemInfo, GridCellIndex> entry = iterator.next();
            OccupiedItemInfo info = entry.getKey();
            if (info == null) {
                continue;
            }

            GridCellIndex gridCell = entry.getValue();
            // The position is invalid, so add folder to desktop last
            if (!isGridCellIndexValid(gridCell) || DbHelperUtil.dbGetOccupiedItem(param.mDb,
                param.mTableName, gridCell) != null) {
                Logger.info(TAG, String.format(Locale.ROOT, "add folder, cell:%s, title:%s", gridCell, info.getTitle()));
                gridCell = getDeskLastPosition(param);
            } else {
                Logger.info(TAG, String.format(Locale.ROOT, "Insert folder, cell:%s, title:%s",
                    gridCell, info.getTitle()));
            }

            updateItemPosition(param, gridCell, info.getId());
        }
    }

    private void updateWidgetToDesktopLast(DatabaseParam param) {
        // Runs after the single-cell items, so multi-cell items search for room beyond the
        // positions those items have just taken.
        if (mMultiGridItemListToUpdate.isEmpty()) {
            Logger.info(TAG, "No multi-grid widget to update position.");
            return;
        }

        for (OccupiedItemInfo itemInfo : mMultiGridItemListToUpdate) {
            if (itemInfo == null) {
                continue;
            }
            Logger.info(TAG, String.format(Locale.ROOT, "Update widget to desktop last, intent:%s", itemInfo.getIntent()));
            if (!moveItemToDesktopLast(param, itemInfo)) {
                Logger.info(TAG, String.format(Locale.ROOT,
                    "updateWidgetToDesktopLast failed, intent:%s", itemInfo.getIntent()));
            }
        }
    }

    private void updateItemsToDesktopLast(DatabaseParam param) {
        // Each entry that isItemShouldUpdatePosition accepts is moved to the desktop end. A failed
        // move is logged and the loop continues.
        if (mItemListToUpdate.isEmpty()) {
            Logger.info(TAG, "No items need to update position.");
            return;
        }

        for (OccupiedItemInfo itemInfo : mItemListToUpdate) {
            if (!isItemShouldUpdatePosition(itemInfo)) {
                continue;
            }

            Logger.info(TAG, String.format(Locale.ROOT,
                "Update widget to desktop last, title:%s", itemInfo.getTitle()));
            if (!moveItemToDesktopLast(param, itemInfo)) {
                Logger.info(TAG, String.format(Locale.ROOT,
                    "updateItemsToDesktopLast failed, intent:%s", itemInfo.getIntent()));
            }
        }
    }

    private boolean isItemShouldUpdatePosition(OccupiedItemInfo itemInfo) {
        // Example: a displaced type-0 item for component A is skipped if A appears in
        // mCustomFavoriteList, because handleParseFavorite has already called dbDeleteItemByIntent
        // for it and inserted a new row. Any other item type always moves.
        if (itemInfo == null) {
            return false;
        }

        // Items other than applications always move
        if (itemInfo.getItemType() != 0) {
            return true;
        }

        Intent intent = itemInfo.getIntent();
        if (intent == null) {
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            return false;
        }

        for (Intent customContent : mCustomFavoriteList) {
            if (component.equals(customContent.getComponent())) {
                return false;
            }
        }

        return true;
    }

    private void addItemToUpdateList(OccupiedItemInfo itemInfo) {
        // Example: a 1x1 item goes to mItemListToUpdate, and a 2x1 or 4x4 item goes to
        // mMultiGridItemListToUpdate.
        if (itemInfo == null) {
            return;
        }

        if (itemInfo.getSpanX() <= 1 && itemInfo.getSpanY() <= 1) {
            mItemListToUpdate.add(itemInfo);
        } else {
            mMultiGridItemListToUpdate.add(itemInfo);
        }
    }

    private void addNewFolderToUpdateMap(GridCellIndex gridCell, long folderId, String folderTitle) {
        // Does nothing outside custom loading or for a failed folder id, so during cloud loading a
        // folder keeps the position it was created with. The synthetic entry carries the id, a 1x1
        // span, item type 2 (the value dbCreateFolder writes) and the title for logging.
        if (!mIsLoadingCustom || folderId < 0) {
            return;
        }

        OccupiedItemInfo folderInfo = new OccupiedItemInfo();
        folderInfo.setId(folderId);
        folderInfo.setSpanX(1);
        folderInfo.setSpanY(1);
        folderInfo.setItemType(2);
        folderInfo.setTitle(folderTitle);
        mFolderMapToUpdate.put(folderInfo, gridCell);
    }

    private boolean moveItemToDesktopLast(DatabaseParam param, OccupiedItemInfo itemInfo) {
        GridCellIndex gridCell;
        // Items of type 4 that span more than one cell search for room for their whole span. Every
        // other item goes to the desktop's last position. Returns false when no usable cell is
        // found or no row was updated.
        if (itemInfo.getItemType() != 4 || (itemInfo.getSpanX() <= 1 && itemInfo.getSpanY() <= 1)) {
            gridCell = getDeskLastPosition(param);
        } else {
            gridCell = getGridCellForMultiGridWidget(param, itemInfo);
        }

        if (!isGridCellIndexValid(gridCell)) {
            return false;
        }

        return updateItemPosition(param, gridCell, itemInfo.getId());
    }

    private boolean updateItemPosition(DatabaseParam param, GridCellIndex gridCell, long id) {
        // Writes only screen, cellX and cellY for the row with this _id; all other columns,
        // including container, are left untouched. Returns true only when at least one row
        // changed, so an id that no longer exists yields false.
        ContentValues values = new ContentValues();
        values.put("screen", gridCell.getScreenId());
        values.put("cellX", gridCell.getCellX());
        values.put("cellY", gridCell.getCellY());

        int success = 0;
        try (SQLiteTransaction transaction = new SQLiteTransaction(param.mDb)) {
            String where = "_id = ?";
            String[] args = {String.valueOf(id)};
            success = transaction.getSqLiteDatabase().update(param.mTableName, values, where, args);
            transaction.commit();
        } catch (SQLException ex) {
            Logger.err(TAG, "updateItemPosition update exception.");
        }

        return success > 0;
    }

    private GridCellIndex getNewScreenGridCell(DatabaseParam param) {
        // Appends a screen after the existing ones, passing their count as the new screen's index,
        // and returns the top-left cell of that screen. Example: with screen ids [5, 6, 7], the
        // index passed is 3. Returns an empty GridCellIndex when there are no screens or when
        // creation reports -1.
        GridCellIndex gridCell = new GridCellIndex();
        List<Long> screenIdList = LauncherCustProvider.dbGetAllScreenId(param.mDb, param.mLauncherType);
        if (screenIdList.isEmpty()) {
            Logger.err(TAG, "getNewScreenGridCell failed for screen is not exist.");
            return gridCell;
        }

        int lastScreen = screenIdList.size();
        long screenId = LauncherCustProvider.addNewScreenLast(param.mDb, lastScreen, param.mLauncherType);
        if (screenId == -1L) {
            Logger.err(TAG, "getNewScreenGridCell failed for creating screen failed.");
            return gridCell;
        }

        gridCell.setScreenId(screenId);
        gridCell.setCellX(0);
        gridCell.setCellY(0);

        return gridCell;
    }

    private GridCellIndex getGridCellForMultiGridWidget(DatabaseParam param, OccupiedItemInfo itemInfo) {
        // Scans rows starting from the desktop's last position: on that row it starts at that
        // position's column, and on later rows at column 0. It takes the first cell where the span
        // fits inside the grid, checking only against the grid bounds. Example on a 4x6 grid with
        // last position (2,3): a 2x2 widget gets (2,3); a 4x2 widget overflows row 3 and gets
        // (0,4); from row 5 a 2x2 widget does not fit, so a new screen is used.
        GridCellIndex deskLastPosition = getDeskLastPosition(param);
        if (!isGridCellIndexValid(deskLastPosition)) {
            return getNewScreenGridCell(param);
        }

        int targetSpanX = itemInfo.getSpanX();
        int targetSpanY = itemInfo.getSpanY();

        GridCellIndex gridCell = new GridCellIndex();
        boolean isGetValidCell = false;

        // Find valid position from current last to other location
        for (int cellY = deskLastPosition.getCellY(); cellY < mCellNumY && !isGetValidCell; cellY++) {
            // Rows further down cannot hold the span either, so the scan stops here.
            if (cellY + targetSpanY > mCellNumY) {
                break;
            }

            int startCellX = 0;
            if (cellY == deskLastPosition.getCellY()) {
                startCellX = deskLastPosition.getCellX();
            }

            for (int cellX = startCellX; cellX < mCellNumX && !isGetValidCell; cellX++) {
                // Should be in the cell num whole row
                if (cellX + targetSpanX > mCellNumX) {
                    // This break ends only the current row; the outer loop moves on to the next
                    // row.
                    break;
                }

                gridCell.setScreenId(deskLastPosition.getScreenId());
                gridCell.setCellX(cellX);
                gridCell.setCellY(cellY);
                isGetValidCell = true;
            }
        }

        return isGetValidCell ? gridCell : getNewScreenGridCell(param);
    }

    private void handleParseFolder(DatabaseParam param, XmlPullParser parser) {
        // Attributes are read before the parser advances, because the AttributeSet follows the
        // parser onto child tags. An existing folder with this title key is reused at its current
        // position and op is ignored. Otherwise a folder is created with an empty GridCellIndex
        // and then positioned according to op.
        String titleKey = LauncherProvider.getAttributeValue(param.mAttributeSet, "title");
        String appId = LauncherProvider.getAttributeValue(param.mAttributeSet, "appid");
        String op = LauncherProvider.getAttributeValue(param.mAttributeSet, "op");

        long folderId = queryFolderId(param, titleKey);
        if (folderId < 0) {
            GridCellIndex gridCell = new GridCellIndex();
            folderId = getOrCreateFolder(param, titleKey, gridCell);
            updateFolderGridCellIndex(param, op, titleKey, folderId);
        }

        try {
            final int depth = parser.getDepth();
            int type = parser.next();
            // Consumes everything up to the folder's own end tag. Only favorite children are
            // added; other tags and uninstalled apps are skipped. In custom mode each intent is
            // deleted and recorded, just as handleParseFavorite does.
            while (type != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (type != XmlPullParser.START_TAG) {
                    type = parser.next();
                    continue;
                }

                if (!"favorite".equals(parser.getName())) {
                    type = parser.next();
                    continue;
                }

                Intent intent = getFavoriteIntent(param);
                if (intent == null) {
                    type = parser.next();
                    continue;
                }

                if (mIsLoadingCustom) {
                    LauncherCustProvider.dbDeleteItemByIntent(param.mDb, param.mTableName, intent);
                    mCustomFavoriteList.add(intent);
                }

                // With a valid folderId, the title key passed as container is not used. If
                // creation failed (-1), cloud mode treats the title key as a folder container, and
                // custom mode defers the icon to the desktop.
                addFavorite(param, intent, titleKey, folderId);
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.err(TAG, "handleParseFolder meet exception");
        }

        // Runs after the children have been parsed, so a folder left without children, for example
        // because all its apps are uninstalled, is deleted.
        checkUpdateLiveFolder(param, appId, titleKey);
        checkRemoveEmptyFolder(param, folderId);
    }

    /**
     * Update the position of a newly created folder according to the op attribute.
     */
    private void updateFolderGridCellIndex(DatabaseParam param, String op, String titleKey, long folderId) {
        switch (op) {
            case "add":
                updateFolderGridForAdd(param, titleKey, folderId);
                break;
            case "place":
                updateFolderGridForPlace(param, titleKey, folderId);
                break;
            case "mandatoryplace":
                updateFolderGridForMandatoryPlace(param, titleKey, folderId);
                break;
            // For an unknown op, the folder stays at the cell it was created with.
            default:
                Logger.info(TAG, "updateFolderGridCellIndex failed for invalid op: " + op);
                break;
        }
    }

    /**
     * Get the grid cell index from the xml config
     */
    private GridCellIndex getGridCellFromConfig(DatabaseParam param) {
        // A missing screen, x or y attribute, or a screen that cannot be resolved, leaves the
        // GridCellIndex unset. Example: screen="1", x="2", y="3" with screen ids [10, 11] gives
        // screen 11, cell (2,3).
        String screen = LauncherProvider.getAttributeValue(param.mAttributeSet, "screen");
        String x = LauncherProvider.getAttributeValue(param.mAttributeSet, "x");
        String y = LauncherProvider.getAttributeValue(param.mAttributeSet, "y");

        String screenId = getScreenIdByConfig(param, screen);
        GridCellIndex gridCell = new GridCellIndex();
        if (!TextUtils.isEmpty(screenId) && !TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
            valueToGridCellIndex(gridCell, screenId, x, y);
        }

        return gridCell;
    }

    private String getScreenIdByConfig(DatabaseParam param, String screen) {
        // screen is either "home" or a zero-based index into the screen id list. An index outside
        // the list, or text that is not numeric, gives "", while an empty list returns the
        // attribute text unchanged.
        if ("home".equals(screen)) {
            return CustUtils.getHomeScreenId(param.mLauncherType);
        }

        List<Long> idList = LauncherCustProvider.dbGetAllScreenId(param.mDb, param.mLauncherType);
        if (idList.isEmpty()) {
            return screen;
        }

        int index = DataProcessUtil.string2Int(screen, -1);
        if (index >= 0 && index < idList.size()) {
            return String.valueOf(idList.get(index));
        } else {
            return "";
        }
    }

    private GridCellIndex getDeskLastPosition(DatabaseParam param) {
        // Expects a three-element [screen, cellX, cellY] array; any other length leaves the result
        // unset. The launcher type comes from the application policy rather than from
        // param.mLauncherType. The previous-screen variant is used only during cloud loading when
        // TwoPanelSettings.isFoldScreenDualScreenDisplay() is true.
        GridCellIndex gridCell = new GridCellIndex();
        int launcherType = LauncherApplication.getLauncherPolicy().getLauncherType();
        String[] desktopLastPos;
        if (mIsLoadingCloud && TwoPanelSettings.isFoldScreenDualScreenDisplay()) {
            desktopLastPos = LauncherCustProvider.getLastPreviousScreenLastPos(param.mDb, param.mTableName, launcherType);
        } else {
            desktopLastPos = LauncherCustProvider.getDesktopLastPos(param.mDb, param.mTableName, launcherType);
        }

        if (desktopLastPos.length != 3) {
            return gridCell;
        } else {
            valueToGridCellIndex(gridCell, desktopLastPos[0], desktopLastPos[1], desktopLastPos[2]);
        }

        return gridCell;
    }

    private void updateFolderGridForAdd(DatabaseParam param, String titleKey, long folderId) {
        // Cloud loading moves the folder to the desktop's last position straight away. Custom
        // loading defers it with an empty cell, which updateCustomizedFolderPosition turns into
        // the last position if it fails validation.
        if (mIsLoadingCloud) {
            GridCellIndex gridCell = getDeskLastPosition(param);
            updateItemPosition(param, gridCell, folderId);
        } else if (mIsLoadingCustom) {
            GridCellIndex gridCell = new GridCellIndex();
            addNewFolderToUpdateMap(gridCell, folderId, titleKey);
        }
    }

    private void updateFolderGridForPlace(DatabaseParam param, String titleKey, long folderId) {
        // A free configured cell receives the folder immediately. An unusable or occupied cell
        // defers it, but only during custom loading, as addNewFolderToUpdateMap decides.
        GridCellIndex gridCell = getGridCellFromConfig(param);
        if (!isGridCellIndexValid(gridCell)) {
            addNewFolderToUpdateMap(new GridCellIndex(), folderId, titleKey);
            return;
        }

        OccupiedItemInfo itemInfo = DbHelperUtil.dbGetOccupiedItem(param.mDb, param.mTableName, gridCell);
        if (itemInfo == null) {
            updateItemPosition(param, gridCell, folderId);
        } else {
            addNewFolderToUpdateMap(gridCell, folderId, titleKey);
        }
    }

    private void updateFolderGridForMandatoryPlace(DatabaseParam param, String titleKey, long folderId) {
        // The occupant is queued for moving and the folder takes the configured cell at once, even
        // if it is occupied.
        GridCellIndex gridCell = getGridCellFromConfig(param);
        if (!isGridCellIndexValid(gridCell)) {
            addNewFolderToUpdateMap(new GridCellIndex(), folderId, titleKey);
            return;
        }

        OccupiedItemInfo itemInfo = DbHelperUtil.dbGetOccupiedItem(param.mDb, param.mTableName, gridCell);
        if (itemInfo != null) {
            addItemToUpdateList(itemInfo);
        }
        updateItemPosition(param, gridCell, folderId);
    }

    private boolean isGridCellIndexValid(GridCellIndex gridCell) {
        // Example with a 4x6 grid: screen 3, cell (3,5) is valid; cell (4,0), or screen -1, is
        // not. The screen is checked only for its sign, not against the screens that exist.
        int x = gridCell.getCellX();
        int y = gridCell.getCellY();
        long screenId = gridCell.getScreenId();

        boolean isValidScreenId = screenId >= 0;
        boolean isValidGridcell = x >= 0 && x < mCellNumX && y >= 0 && y < mCellNumY;
        return isValidScreenId && isValidGridcell;
    }

    private void valueToGridCellIndex(GridCellIndex gridCell, String screen, String x, String y) {
        // Each string is converted with -1 as the fallback, and any negative value then fails
        // isGridCellIndexValid.
        gridCell.setScreenId(DataProcessUtil.string2Int(screen, -1));
        gridCell.setCellX(DataProcessUtil.string2Int(x, -1));
        gridCell.setCellY(DataProcessUtil.string2Int(y, -1));
    }

    private void checkUpdateLiveFolder(DatabaseParam param, String appId, String title) {
        // Turns the folder into item type 3 and stores appId on it. This happens only when cloud
        // folders are enabled, appId is non-empty and numeric, the title is non-empty, and a
        // folder with that title key exists.
        if (!ConfigSettings.isCloudFolderEnabled()) {
            Logger.info(TAG, "checkUpdateLiveFolder fail for cloud folder is disabled.");
            return;
        }

        boolean isParametersInvalid = TextUtils.isEmpty(appId) || !DatabaseHelper.isNumeric(appId)
            || TextUtils.isEmpty(title);
        if (isParametersInvalid) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                "checkUpdateLiveFolder fail for invalid parameters, appId:%s, folderTitle:%s", appId, title));
            return;
        }

        String folderTitle = title + FOLDER_NORMAL;
        long folderId = DatabaseUtils.dbGetIdByFolderTitle(param.mDb, param.mTableName, folderTitle);
        if (folderId < 0) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                "checkUpdateLiveFolder fail for folder isn't exist, folderTitle:%s", title));
            return;
        }

        ContentValues values = new ContentValues();
        values.put("appId", appId);
        values.put("itemType", 3);
        DatabaseUtils.dbUpdateById(param.mDb, param.mTableName, folderId, values);
    }

    /**
     * Delete the folder if it has no items
     */
    private void checkRemoveEmptyFolder(DatabaseParam param, long folderId) {
        // The folder is kept while it still has children. This is called once the folder's
        // children have been parsed.
        boolean isEmpty = LauncherCustProvider.dbIsFolderEmpty(param.mDb, param.mTableName, folderId);
        if (!isEmpty) {
            return;
        }

        LauncherCustProvider.dbDeleteItemById(param.mDb, param.mTableName, folderId);
    }

    private void addFavorite(DatabaseParam param, Intent intent, String container, long folderId) {
        // Dispatches on the current mode. When neither flag is set, nothing is added.
        if (mIsLoadingCloud) {
            addFavoriteForCloud(param, intent, container, folderId);
        } else if (mIsLoadingCustom) {
            addFavoriteForCustom(param, intent, folderId);
        }
    }

    private void addFavoriteForCustom(DatabaseParam param, Intent intent, long folderId) {
        // Without a folder, the icon is deferred with an empty cell, so
        // updateCustomizedFavoritePosition puts it at the desktop end unless that cell validates.
        if (folderId >= 0) {
            addFavoriteInFolder(param, intent, intent.getComponent(), folderId);
        } else {
            mFavoriteMapToUpdate.put(intent, new GridCellIndex());
        }
    }

    private void addFavoriteForCloud(DatabaseParam param, Intent intent, String container, long folderId) {
        // Components already present are skipped. The check is made here as well as in
        // handleParseFavorite, because folder children reach this method directly.
        if (DatabaseUtils.dbIsIconExistBaseComponent(param.mDb, param.mTableName, intent, true)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "Icon exists in database, intent:%s", intent));
            return;
        }

        if (folderId >= 0) {
            addFavoriteInFolder(param, intent, intent.getComponent(), folderId);
            return;
        }

        addFavoriteInFolderOrDesktop(param, intent, intent.getComponent(), container);
    }

    private Intent getFavoriteIntent(DatabaseParam param) {
        // Returns null unless both the packageName and className attributes are set and the
        // package is installed. The intent itself is built by
        // LauncherCustProvider.getPackageIntent from the same attributes.
        ComponentName cmp = getComponentByAttribute(param);
        if (cmp == null) {
            Logger.warn(TAG, "Need not parse favorite for componentName is null.");
            return null;
        }

        if (!isAppInstalled(param, cmp)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "Need not parse favorite for not installed, %s",
                cmp.getPackageName()));
            return null;
        }

        return LauncherCustProvider.getPackageIntent(cmp, param.mAttributeSet, param.mLauncherType);
    }

    private boolean isAppInstalled(DatabaseParam param, ComponentName cmp) {
        String pkgName = cmp.getPackageName();
        // An app counts as installed when PackageManagerHelper finds package info for it, queried
        // with flags 0.
        if (param.mContext == null || TextUtils.isEmpty(pkgName)) {
            Logger.warn(TAG, "The installing state cannot be judged for invalid parameter.");
            return false;
        }

        PackageManager pm = param.mContext.getPackageManager();
        return PackageManagerHelper.getPackageInfo(pm, pkgName, 0).isPresent();
    }

    private ComponentName getComponentByAttribute(DatabaseParam param) {
        String componentNameAttr = LauncherProvider.getAttributeValue(param.mAttributeSet, "packageName");
        String classNameAttr = LauncherProvider.getAttributeValue(param.mAttributeSet, "className");

        // Both the package name and the class name are required
        if (!TextUtils.isEmpty(componentNameAttr) && !TextUtils.isEmpty(classNameAttr)) {
            return new ComponentName(componentNameAttr, classNameAttr);
        } else {
            Logger.err(TAG, String.format(Locale.ENGLISH, "Can not find component name:%s, className:%s",
                componentNameAttr, classNameAttr));
            return null;
        }
    }

    private void addFavoriteInFolderOrDesktop(DatabaseParam param, Intent intent, ComponentName cmp, String container) {
        // container holds either a folder title key or a numeric value. Example: container="tools"
        // reuses or creates that folder at the desktop's last position and files the icon inside
        // it. "-100", the container value this code writes for desktop rows, appends the icon at
        // the desktop end. Other numbers are rejected, and an empty container does nothing.
        if (TextUtils.isEmpty(container)) {
            return;
        }

        if (param.mHelper != null && !DatabaseHelper.isNumeric(container)) {
            GridCellIndex gridCell = getDeskLastPosition(param);
            long folderId = getOrCreateFolder(param, container, gridCell);
            addFavoriteInFolder(param, intent, cmp, folderId);
            return;
        }

        if (String.valueOf(-100).equals(container)) {
            addFavoriteInDesktop(param, intent, cmp);
        } else {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "Only support desktop or folder, container:%s", container));
        }
    }

    private void placeFavoriteInPosition(DatabaseParam param, Intent intent, GridCellIndex gridCell) {
        // Inserts a new row at the given cell with the desktop container value and does not check
        // occupancy. Callers check the cell first or, for mandatoryplace, queue the occupant.
        ContentValues values = getFavoriteContentValues(param, intent, intent.getComponent());
        if (values == null) {
            Logger.warn(TAG, "placeFavoriteInPosition failed for content values is null!");
            return;
        }

        values.put("screen", gridCell.getScreenId());
        values.put("cellX", gridCell.getCellX());
        values.put("cellY", gridCell.getCellY());
        values.put("container", -100);

        DatabaseUtils.dbInsertAndCheck(param.mDb, param.mTableName, null, values);
    }

    private void addFavoriteInDesktop(DatabaseParam param, Intent intent, ComponentName cmp) {
        // Unlike getDeskLastPosition, this chooses the previous-screen variant whenever the
        // dual-screen check is true, in either loading mode. When the position array does not have
        // three elements, nothing is inserted.
        ContentValues values = getFavoriteContentValues(param, intent, cmp);
        if (values == null) {
            Logger.warn(TAG, "addFavoriteInDesktop failed for content values is null!");
            return;
        }

        int launcherType = LauncherApplication.getLauncherPolicy().getLauncherType();
        String[] desktopLastPos;
        if (TwoPanelSettings.isFoldScreenDualScreenDisplay()) {
            desktopLastPos = LauncherCustProvider.getLastPreviousScreenLastPos(param.mDb, param.mTableName, launcherType);
        } else {
            desktopLastPos = LauncherCustProvider.getDesktopLastPos(param.mDb, param.mTableName, launcherType);
        }

        if (desktopLastPos.length != 3) {
            return;
        } else {
            values.put("screen", desktopLastPos[0]);
            values.put("cellX", desktopLastPos[1]);
            values.put("cellY", desktopLastPos[2]);
            values.put("container", -100);
        }

        DatabaseUtils.dbInsertAndCheck(param.mDb, param.mTableName, null, values);
    }

    private void addFavoriteInFolder(DatabaseParam param, Intent intent, ComponentName cmp, long folderId) {
        ContentValues values = getFavoriteContentValues(param, intent, cmp);
        if (values == null) {
            Logger.warn(TAG, "addFavoriteInFolder failed for content values is null!");
            return;
        }

        // Children of each folder are cached for the run: the list is loaded from the database on
        // the first use of a folder id and extended after each insert.
        List<Long> items = mFolderItems.get(folderId);
        if (items == null) {
            items = DbHelperUtil.dbGetFolderItemsList(param.mDb, param.mTableName, folderId);
            mFolderItems.put(folderId, items);
        }

        int itemSize = items.size();
        int[] cellXy = CustUtils.getMaxFolderCellXy();
        int pageSize = cellXy[0] * cellXy[1];
        // Slots are filled row by row, then page by page. Example with a 3x4 folder page (12
        // slots) and 13 existing children: page = 1, cellX = 13 % 3 = 1, cellY = (13 - 12) / 3 =
        // 0.
        int page = itemSize / pageSize;
        int cellX = itemSize % cellXy[0];
        int cellY = (itemSize - pageSize * page) / cellXy[0];

        values.put("container", String.valueOf(folderId));
        values.put("screen", String.valueOf(page));
        values.put("cellX", String.valueOf(cellX));
        values.put("cellY", String.valueOf(cellY));
        DatabaseUtils.dbInsertAndCheck(param.mDb, param.mTableName, null, values);

        // The new id is appended, so the next child added in this run gets the following slot
        // without a database query.
        items.add(values.getAsLong("_id"));
    }

    private long getOrCreateFolder(DatabaseParam param, String titleKey, GridCellIndex gridCell) {
        // Example: the title key "tools" is looked up as "tools++++". If no such folder exists, a
        // folder whose title is "tools++++" followed by the display name is created at gridCell.
        // Returns -1 when creation fails.
        String folderTitle = titleKey + FOLDER_NORMAL;
        long folderId = DatabaseUtils.dbGetIdByFolderTitle(param.mDb, param.mTableName, folderTitle);
        if (folderId < 0) {
            String title = titleKey + FOLDER_NORMAL + getDisplayFolderTitle(param, titleKey);
            folderId = dbCreateFolder(param, title, gridCell);
        }

        return folderId;
    }

    private long queryFolderId(DatabaseParam param, String titleKey) {
        // A negative result means no folder matches, which handleParseFolder treats as a request
        // to create one.
        String folderTitle = titleKey + FOLDER_NORMAL;
        return DatabaseUtils.dbGetIdByFolderTitle(param.mDb, param.mTableName, folderTitle);
    }

    private String getDisplayFolderTitle(DatabaseParam param, String title) {
        // First drops the first character and parses the rest as a resource id. If that fails, it
        // looks up the whole title as a string resource name in the launcher package.
        // getIdentifier returns 0 for unknown names and getString(0) throws, so an unresolved
        // title is returned unchanged.
        Context context = param.mContext;
        String folderName = title;
        if (!TextUtils.isEmpty(folderName)) {
            // The title is either a prefixed resource id or a string resource name
            try {
                folderName = context.getResources().getString(Integer.parseInt(title.substring(1)));
            } catch (Exception ex) {
                try {
                    folderName = context.getResources().getString(context.getResources().getIdentifier(
                            title, "string", "com.huawei.android.launcher"));
                } catch (Resources.NotFoundException e) {
                    Logger.err(TAG, String.format("The folder name cannot be found in the system, title: %s", title));
                } catch (Exception e2) {
                    Logger.err(TAG, String.format("The folder name cannot be found in the system, title: %s", title));
                }
            }
        }
        return folderName;
    }

    private ContentValues getFavoriteContentValues(DatabaseParam param, Intent intent, ComponentName cmp) {
        // Builds the columns shared by every new row: a fresh _id from the provider, the label, a
        // 1x1 span, the item fields and the intent URI. Callers add the container and position.
        // Returns null when the application context, package manager, provider or activity info is
        // missing.
        Context activeInstance = LauncherApplication.getActiveInstance();
        if (activeInstance == null) {
            Logger.warn(TAG, "getFavoriteContentValues failed for launcherApp is null.");
            return null;
        }

        PackageManager pm = activeInstance.getPackageManager();
        if (pm == null || param.mProvider == null) {
            Logger.warn(TAG, "getFavoriteContentValues failed for invalid parameters.");
            return null;
        }

        String shortcutAttr = LauncherProvider.getAttributeValue(param.mAttributeSet, "shortcut");
        boolean isShortcut = Boolean.TRUE.toString().equals(shortcutAttr);

        ActivityInfo info = CustUtils.getPackageActivityInfo(cmp, isShortcut);
        if (info == null) {
            Logger.warn(TAG, "Unable to find the component: " + cmp.flattenToShortString());
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("_id", String.valueOf(param.mProvider.generateNewId(param.mLauncherType)));
        values.put("title", GetOemName.getOemName(info, pm));
        values.put("spanX", 1);
        values.put("spanY", 1);

        // Whether the current layout only contain the application or not
        boolean isOnlyAppLayout = param.mLauncherType == 1 && !isShortcut;
        // For launcher type 1, an entry that is not a shortcut gets item type 0 directly. In every
        // other case SharedLayoutManager fills the item columns.
        if (isOnlyAppLayout) {
            values.put("itemType", 0);
        } else {
            SharedLayoutManager.saveDrawerLauncherIconToDb(pm, values, info, intent);
        }

        values.put("intent", intent.toUri(0));
        return values;
    }

    private long dbCreateFolder(DatabaseParam param, String title, GridCellIndex gridCell) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "Create folder, title:%s, position:%s", title, gridCell));
        ContentValues values = new ContentValues();
        // The id is generated before the insert and is returned only when the insert gives a
        // non-negative row id; otherwise -1 is returned. The position comes from gridCell, which
        // callers either adjust afterwards or set to the desktop's last position.
        long folderId = param.mProvider.generateNewId(param.mLauncherType);
        values.put("title", title);
        values.put("_id", String.valueOf(folderId));
        values.put("screen", gridCell.getScreenId());
        values.put("cellX", gridCell.getCellX());
        values.put("cellY", gridCell.getCellY());
        values.put("container", -100);
        values.put("itemType", 2);
        values.put("spanX", 1);
        values.put("spanY", 1);

        long rowId = DatabaseUtils.dbInsertAndCheck(param.mDb, param.mTableName, null, values);
        return rowId < 0 ? -1 : folderId;
    }

    private boolean isCustomXmlLoaded(Context context, int launcherType) {
        // Missing preferences, or a launcher type other than 1 or 4, count as loaded, so parsing
        // is skipped for them.
        SharedPreferences flagPreferences = context.getSharedPreferences("launcher_flag",
            Context.MODE_PRIVATE);
        if (flagPreferences == null) {
            return true;
        }

        boolean isLoaded = true;
        if (launcherType == 1) {
            isLoaded = flagPreferences.getBoolean("match_card_custom_loaded_unihome", false);
        } else if (launcherType == 4) {
            isLoaded = flagPreferences.getBoolean("match_card_custom_loaded_drawerui", false);
        }
        return isLoaded;
    }

    private void updateCustomXmlLoaded(Context context, int launcherType, boolean isLoaded) {
        // Written asynchronously with apply. Unsupported types are logged and nothing is stored.
        SharedPreferences flagPreferences = context.getSharedPreferences("launcher_flag",
            Context.MODE_PRIVATE);
        if (flagPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = flagPreferences.edit();
        if (launcherType == 1) {
            editor.putBoolean("match_card_custom_loaded_unihome", isLoaded);
        } else if (launcherType == 4) {
            editor.putBoolean("match_card_custom_loaded_drawerui", isLoaded);
        } else {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "Launcher type is not supported:%d", launcherType));
            return;
        }
        editor.apply();
    }

    private boolean isCloudXmlLoaded(Context context, int launcherType) {
        // Same rules as isCustomXmlLoaded, using the cloud keys for types 1 and 4.
        SharedPreferences flagPreferences = context.getSharedPreferences("launcher_flag",
            Context.MODE_PRIVATE);
        if (flagPreferences == null) {
            return true;
        }

        boolean isLoaded = true;
        if (launcherType == 1) {
            isLoaded = flagPreferences.getBoolean("match_card_cloud_loaded_unihome", false);
        } else if (launcherType == 4) {
            isLoaded = flagPreferences.getBoolean("match_card_cloud_loaded_drawerui", false);
        }
        return isLoaded;
    }

    private void updateCloudXmlLoaded(Context context, int launcherType, boolean isLoaded) {
        // Same rules as updateCustomXmlLoaded, using the cloud keys.
        SharedPreferences flagPreferences = context.getSharedPreferences("launcher_flag",
            Context.MODE_PRIVATE);
        if (flagPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = flagPreferences.edit();
        if (launcherType == 1) {
            editor.putBoolean("match_card_cloud_loaded_unihome", isLoaded);
        } else if (launcherType == 4) {
            editor.putBoolean("match_card_cloud_loaded_drawerui", isLoaded);
        } else {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "Launcher type is not supported:%d", launcherType));
            return;
        }
        editor.apply();
    }

    private Optional<File> getCloudAutoInstallFile(Context context, int launcherType) {
        // Example: a 4x6 grid gives xml/4x6/hw_launcher_cloud_workspace_hotinstall.xml, which is
        // resolved through getLayoutFile.
        String parentDir = getLayoutXmlParentDir(context, launcherType);
        if (TextUtils.isEmpty(parentDir)) {
            return Optional.empty();
        }

        String xmlPath = parentDir + "hw_launcher_cloud_workspace_hotinstall.xml";
        return getLayoutFile(xmlPath);
    }

    private Optional<File> getMatchCardCustomXml(Context context, int launcherType) {
        String parentDir = getLayoutXmlParentDir(context, launcherType);
        if (TextUtils.isEmpty(parentDir)) {
            return Optional.empty();
        }

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return Optional.empty();
        }

        // The file name carries the trimmed autoinstall_mccmnc setting value, so a different value
        // selects a different file. An empty value means there is no custom file.
        String mccMnc = CustUtils.getValueFromSecureOrSystem(resolver, "autoinstall_mccmnc");
        if (TextUtils.isEmpty(mccMnc)) {
            return Optional.empty();
        }

        String xmlPath = parentDir + "hw_launcher_custom_workspace_hotinstall_" + mccMnc.trim()
            + ".xml";
        return getLayoutFile(xmlPath);
    }

    private Optional<File> getLayoutFile(String xmlPath) {
        File file = null;
        try {
            // NoClassDefFoundError is caught as well, so a class-loading failure inside getCfgFile
            // yields an empty result instead of propagating.
            file = CustomizedXmlPath.getCfgFile(xmlPath, 0);
        } catch (NoClassDefFoundError e) {
            Logger.err(TAG, "getLayoutFile no class error");
        } catch (Exception ex) {
            Logger.err(TAG, "getLayoutFile meets exception");
        }

        return Optional.ofNullable(file);
    }

    private String getLayoutXmlParentDir(Context context, int launcherType) {
        // Only types 1 and 4 have a directory, and it is named after the grid dimensions for that
        // type, for example xml/4x6/.
        if (launcherType != 1 && launcherType != 4) {
            return "";
        }

        CellNumCalculator calculator = CellNumCalculator.getInstance(context);
        int[] cellNumTuple = calculator.getCellNumXY(launcherType);
        return "xml/" + cellNumTuple[0] + "x" + cellNumTuple[1] + "/";
    }

    /**
     * Per-file bundle passed through every parsing and placement helper. It holds the database
     * handles, the launcher type and table name, and the AttributeSet that follows the parser's
     * current tag.
     */
    static class DatabaseParam {
        private LauncherProvider mProvider;
        private DatabaseHelper mHelper;
        private SQLiteDatabase mDb;
        private Context mContext;
        private AttributeSet mAttributeSet;
        private int mLauncherType;
        private String mTableName;

        DatabaseParam(Context context, AttributeSet attrs, int launcherType, String tableName) {
            this.mContext = context;
            this.mAttributeSet = attrs;
            this.mLauncherType = launcherType;
            this.mTableName = tableName;

            this.mProvider = CustUtils.getLauncherProvider();
            // mHelper is set only when a provider exists; loadFavoritesFromXml rejects the bundle
            // if any handle is null.
            if (this.mProvider != null) {
                this.mHelper = this.mProvider.getDatabaseHelper();
            }
            this.mDb = CustUtils.getLauncherDatabase();
        }
    }
}
