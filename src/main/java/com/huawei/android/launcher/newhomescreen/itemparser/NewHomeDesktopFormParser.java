/*
 * Adds a desktop form element from a home-screen layout XML to the favorites table for a screen
 * type, trying several outcomes in order. If the table already holds a matching form, that row is
 * only moved to the element's position, and the screen it was on is rearranged. Otherwise the code
 * tries to insert the configured form, then a valid reserve form of the same dimension from the
 * loader. If neither insert succeeds, it fills each cell the form would cover with a reserve app.
 * An insert resolves the title through the PackageManager, takes its span from
 * AbilityFormCalculator and stores the form data as intent extras in a URI.
 */
package com.huawei.android.launcher.newhomescreen.itemparser;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.exception.LauncherDataException;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.newhomescreen.ConfigAbilityForm;
import com.huawei.android.launcher.newhomescreen.DatabaseItemInfo;
import com.huawei.android.launcher.newhomescreen.newscreen.ChangeHomeScreenLoader;
import com.huawei.android.launcher.newhomescreen.util.NewHomeDbUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeRearrangeUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;

/**
 * add new home item desktop form.
 */
public class NewHomeDesktopFormParser extends NewHomeItemParser {
    private static final String TAG = "NewHomeDesktopFormParser";

    /**
     * add new home item desktop form.
     *
     * @param localDb current asset db
     * @param databaseHelper databaseHelper to generate ID
     * @param context Launcher
     * @param otaScreenLoader change screen loader
     */
    public NewHomeDesktopFormParser(SQLiteDatabase localDb, DatabaseHelper databaseHelper, Context context,
                                    ChangeHomeScreenLoader otaScreenLoader) {
        super(localDb, databaseHelper, context, otaScreenLoader);
    }

    @Override
    public boolean addNewHomeItem(XmlPullParser xmlPullParser, int screenType) {
        if (xmlPullParser == null) {
            Logger.err(TAG, "addNewHomeItem failed for parser null");
            return false;
        }
        AttributeSet attribute = Xml.asAttributeSet(xmlPullParser);
        ConfigAbilityForm configAbilityForm = new ConfigAbilityForm(attribute);
        String tableName = mDatabaseHelper.getFavoriteTableName(screenType);
        Logger.info(TAG, "addNewHomeItem form:" + configAbilityForm);
        // A hit skips every insert path, so an existing form is moved instead of being added a
        // second time.
        Optional<DatabaseItemInfo> existDesktopForm = NewHomeDbUtil.getDesktopForm(mDb, tableName, configAbilityForm);
        if (existDesktopForm.isPresent()) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "moveDesktopForm existForm:%s", existDesktopForm.get()));
            return moveDesktopForm(attribute, tableName, existDesktopForm);
        }
        ContentValues values = new ContentValues();
        int screenId = mOtaScreenLoader.getOtaNewHomeScreenId();
        // The position is written once and reused by both insert attempts; a second attempt
        // overwrites the title, span, intent and _id that the first attempt left in the same
        // values.
        NewHomeScreenUtil.parsePosition(configAbilityForm, values, screenId, -100L);
        PackageManager packageManager = mContext.getPackageManager();
        // An invalid config skips straight to the reserve form.
        if (configAbilityForm.isValid() && addAbilityForm(values, configAbilityForm, screenType, packageManager)) {
            return true;
        }
        int formRegionSize = configAbilityForm.getFormDimension();
        // The reserve form is looked up by the same dimension, so it covers the same cell region.
        Optional<ConfigAbilityForm> reserveAbilityFormContainer = mOtaScreenLoader.getReserveForm(formRegionSize);
        if (reserveAbilityFormContainer.isPresent() && reserveAbilityFormContainer.get().isValid()) {
            if (addAbilityForm(values, reserveAbilityFormContainer.get(), screenType, packageManager)) {
                return true;
            }
        }
        // The fallback region is computed from the original element's attributes, not from any
        // reserve form.
        return fillAbilityFormRegionByFavorite(attribute, screenType);
    }

    /**
     * Only the position columns are updated, so the row keeps its id and form data. The rearrange
     * uses the screen recorded in the looked-up item and runs only when the update reports a
     * positive result.
     */
    private boolean moveDesktopForm(AttributeSet attribute, String tableName, Optional<DatabaseItemInfo> existDesktopForm) {
        ContentValues values = new ContentValues();
        int screenId = mOtaScreenLoader.getOtaNewHomeScreenId();
        int previousScreen = existDesktopForm.get().getScreen();
        NewHomeScreenUtil.parsePosition(attribute, values, screenId, -100L);
        long movedItemId = DatabaseUtils.dbUpdateById(mDb, tableName, existDesktopForm.get().getOccupiedItem().getId(), values);
        boolean moved = movedItemId > 0L;
        if (moved) {
            NewHomeRearrangeUtil.rearrangeItemForMultiGridsRemove(mDb, tableName,
                existDesktopForm.get().getOccupiedItem(), previousScreen);
        }
        return moved;
    }

    /**
     * The title is the application label of the original bundle name, not of the component's
     * package. A missing package, or any other exception, is logged and returns false so the
     * caller can try the next option.
     */
    private boolean addAbilityForm(ContentValues values, ConfigAbilityForm container, int screenType,
                                PackageManager packageManager) {
        ComponentName componentName = new ComponentName(container.getPackageName(), container.getClassName());
        String bundleName = container.getOriginalBundleName();
        try {
            String label = packageManager.getPackageInfo(bundleName,
                PackageManager.GET_ACTIVITIES).applicationInfo.loadLabel(packageManager).toString();
            values.put("title", label);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.putExtra("original_bundle_name", container.getOriginalBundleName());
            intent.putExtra("related_bundle_name", container.getRelatedBundleName());
            return addAbilityForm(values, container, screenType, intent);
        } catch (PackageManager.NameNotFoundException packageNotFoundException) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "addAbilityForm not find packageName = %s", bundleName));
        } catch (Exception exception) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "addAbilityForm exception packageName = %s", bundleName));
        }
        return false;
    }

    /**
     * The span comes from AbilityFormCalculator for the form dimension. The dimension, module
     * name, form name and deep link are added as intent extras, and the intent is stored via
     * toUri(0). The row gets a newly generated id, and only a positive insert row id counts as
     * success; any exception is logged and returns false.
     */
    private boolean addAbilityForm(ContentValues values, ConfigAbilityForm container, int screenType, Intent intent) {
        try {
            int formDimension = container.getFormDimension();
            AbilityFormCalculator calculator = new AbilityFormCalculator(mContext, formDimension);
            values.put("spanX", calculator.getSpanX());
            values.put("spanY", calculator.getSpanY());
            intent.putExtra("ohos.extra.param.key.form_dimension", formDimension);
            intent.putExtra("ohos.extra.param.key.module_name", container.getModuleName());
            intent.putExtra("ohos.extra.param.key.form_name", container.getFormName());
            intent.putExtra("deepLink", container.getDeepLink());
            values.put("itemType", 9);
            values.put("intent", intent.toUri(0));
            values.put("appWidgetId", 0);
            long itemId = mDatabaseHelper.generateNewId(screenType);
            values.put("_id", itemId);
            Logger.info(TAG, String.format(Locale.ENGLISH, "abilityForm, cn = %s, moduleName = %s, formName = %s.",
                intent.getComponent(), container.getModuleName(), container.getFormName()));
            String tableName = mDatabaseHelper.getFavoriteTableName(screenType);
            return DatabaseUtils.dbInsertAndCheck(mDb, tableName, null, values) > 0L;
        } catch (LauncherDataException launcherException) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "addAbilityForm failed"));
        } catch (Exception exception) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "addAbilityForm meets error"));
        }
        return false;
    }

    /**
     * Lists every cell the form would cover, row by row, from (x, y) across the calculator's span.
     * Example: x=1, y=2 with a 2x2 span gives (1,2), (2,2), (1,3), (2,3). Every cell is on the
     * loader's screen with container -100.
     */
    private List<GridCellIndex> getAbilityFormRegions(AttributeSet attribute) {
        int formTypeId =
            DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attribute, "formDimension"));
        int spanStartX = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attribute,
            "x"));
        int spanStartY = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attribute,
            "y"));
        AbilityFormCalculator calculator = new AbilityFormCalculator(mContext, formTypeId);
        int normalWidth = calculator.getSpanX();
        int normalHeight = calculator.getSpanY();
        int screenId = mOtaScreenLoader.getOtaNewHomeScreenId();
        List<GridCellIndex> regionList = new ArrayList<>(8);
        int maxIndexX = spanStartX + normalWidth;
        int maxIndexY = spanStartY + normalHeight;
        for (int indexY = spanStartY; indexY < maxIndexY; indexY++) {
            for (int indexX = spanStartX; indexX < maxIndexX; indexX++) {
                GridCellIndex item = new GridCellIndex();
                item.setCellX(indexX).setCellY(indexY).setScreenId(screenId).setContainer(-100L);
                regionList.add(item);
            }
        }
        return regionList;
    }

    private boolean fillAbilityFormRegionByFavorite(AttributeSet attribute, int screenType) {
        List<GridCellIndex> formOccupied = getAbilityFormRegions(attribute);
        // One reserve app is taken per cell. Running out of apps, or any failed placement, returns
        // false at once, and cells already filled stay filled.
        for (GridCellIndex iconIndex : formOccupied) {
            Optional<ComponentName> backupApp = mOtaScreenLoader.getReserveApp();
            if (!backupApp.isPresent()) {
                return false;
            }
            if (!fillAbilityFormRegionByFavorite(iconIndex, backupApp.get(), screenType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only screen types 1 and 4 are handled; any other type leaves the result false.
     */
    private boolean fillAbilityFormRegionByFavorite(GridCellIndex iconIndex, ComponentName backupComponent, int screenType) {
        boolean fileRegion = false;
        if (screenType == 1) {
            fileRegion = addBackupAppForUnihome(iconIndex, backupComponent, screenType);
        } else if (screenType == 4) {
            fileRegion = addBackupAppForDrawer(iconIndex, backupComponent, screenType);
        }
        return fileRegion;
    }

    /**
     * Moves an existing row for the backup app's package into the cell instead of inserting a new
     * one, then rearranges around the place it left. Returns false if no such row exists or the
     * update reports no positive result.
     */
    private boolean addBackupAppForUnihome(GridCellIndex iconIndex, ComponentName backupComponent, int screenType) {
        String tableName = mDatabaseHelper.getFavoriteTableName(screenType);
        Optional<DatabaseItemInfo> existBackupItem = NewHomeDbUtil.getItemInfoByPackageName(mDb, tableName,
            backupComponent.getPackageName(), 0);
        if (!existBackupItem.isPresent()) {
            return false;
        }
        ContentValues values = new ContentValues();
        addIconPosition(values, iconIndex);
        long movedItemId = DatabaseUtils.dbUpdateById(mDb, tableName,
            existBackupItem.get().getOccupiedItem().getId(), values);
        boolean iconItemMoved = movedItemId > 0L;
        if (iconItemMoved) {
            NewHomeRearrangeUtil.checkRearrangeForIconRemove(mDb, existBackupItem.get(), tableName);
        }
        return iconItemMoved;
    }

    /**
     * Builds fresh drawer icon values for the component and inserts them at the cell. Returns
     * false if the values cannot be built or the insert row id is not positive.
     */
    private boolean addBackupAppForDrawer(GridCellIndex iconIndex, ComponentName backupComponent, int screenType) {
        String tableName = mDatabaseHelper.getFavoriteTableName(screenType);
        Optional<ContentValues> backupValues = NewHomeScreenUtil.wrapDrawerIconValues(mDb, mDatabaseHelper,
            backupComponent, 4);
        if (!backupValues.isPresent()) {
            return false;
        }
        addIconPosition(backupValues.get(), iconIndex);
        long insertRawId = DatabaseUtils.dbInsertAndCheck(mDb, tableName, null, backupValues.get());
        return insertRawId > 0L;
    }

    /**
     * Shared by the in-place update and the new insert; the screen id is stored as a Long.
     */
    private void addIconPosition(ContentValues values, GridCellIndex iconIndex) {
        values.put("container", iconIndex.getContainer());
        values.put("screen", Long.valueOf(iconIndex.getScreenId()));
        values.put("cellX", iconIndex.getCellX());
        values.put("cellY", iconIndex.getCellY());
    }
}
