/*
 * Converts a home-screen widget into an ability-form row in the favorites table. handleTransfer
 * runs the steps in order: generateDatabaseInfo builds a LauncherAbilityFormInfo and its
 * ContentValues under a new id, deleteWidget removes the widget's row, addPositionToForm adds the
 * target cell, and the values are inserted. mAbilityFormInfo is shared state: generateDatabaseInfo
 * replaces it on each call, and addPositionToForm and getAbilityFormInfo read it, so generation
 * must come first. Implementations supply transfer and may override getFormPlacePosition to choose
 * a different cell.
 */
package com.huawei.android.launcher.newhomescreen.widgettoform;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Optional;

/**
 * FormReplaceWidgetStrategy
 */
public abstract class FormReplaceWidgetStrategy implements WidgetReplaceStrategy {
    private static final String TAG = "FormReplaceWidgetStrategy ";

    /**
     * Database for both the delete and the insert; deleteWidget returns false when it is null.
     */
    protected SQLiteDatabase mDb;

    /**
     * Supplies new row ids and the favorites table name for a given container.
     */
    protected DatabaseHelper mDatabaseHelper;

    /**
     * Taken from param.first; it is written both as the form layout and as an intent extra.
     */
    protected int mFormDimension;

    /**
     * Source of the form's spans; generateAbilityForm tolerates null here, but subclasses may read
     * it without a check.
     */
    protected AbilityFormCalculator mCalculator;

    /**
     * Null until generateDatabaseInfo runs, then holds the form built by the most recent call.
     */
    protected LauncherAbilityFormInfo mAbilityFormInfo;

    /**
     * the constructor of Formreplacewidgetstrategy
     *
     * @param db sqLite database
     * @param dbHelper database helper
     * @param param Pair<dimension, calculator>
     */
    public FormReplaceWidgetStrategy(SQLiteDatabase db, DatabaseHelper dbHelper,
            Pair<Integer, AbilityFormCalculator> param) {
        mDb = db;
        mDatabaseHelper = dbHelper;
        // param.first is unboxed here, so a null first value throws NullPointerException.
        mFormDimension = param.first;
        mCalculator = param.second;
    }

    /**
     * get the ability form info
     *
     * @return the ability form info
     */
    public LauncherAbilityFormInfo getAbilityFormInfo() {
        return mAbilityFormInfo;
    }

    /**
     * to generate form need value info
     *
     * @param context context
     * @param formInfo formInfo
     * @param widgetInfo widgetInfo
     * @param container container
     * @return an Optional container contentValues result if successful.
     */
    protected Optional<ContentValues> generateDatabaseInfo(Context context, FormInfoWrapper formInfo,
            LauncherAppWidgetInfo widgetInfo, int container) {
        // widgetInfo is not checked here; handleTransfer checks it before calling.
        if (context == null || formInfo == null) {
            Logger.warn(TAG, "generateDatabaseInfo failed invalid param.");
            return Optional.empty();
        }

        // 1. generate database info
        long newId = mDatabaseHelper.generateNewId(container);
        // -1 marks a failed id allocation; returning here leaves mAbilityFormInfo unchanged from
        // any earlier call.
        if (newId == -1L) {
            Logger.warn(TAG, "generateDatabaseInfo failed invalid id.");
            return Optional.empty();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", newId);
        // The same newId goes into both the values and the form object so the stored row and the
        // in-memory item agree.
        mAbilityFormInfo = generateAbilityForm(formInfo, widgetInfo);

        // 2. generate BaseItemInfo
        mAbilityFormInfo.setId(newId);

        // 3. generate contentValues
        mAbilityFormInfo.onAddToDatabase(context, contentValues);
        // The values still lack container, screen and cell columns; handleTransfer adds them
        // through addPositionToForm before inserting.
        return Optional.of(contentValues);
    }

    /**
     * Builds the form item from the wrapper, records the source widget id in its intent, and
     * copies spans from the calculator when there is one.
     */
    private LauncherAbilityFormInfo generateAbilityForm(FormInfoWrapper formInfo, LauncherAppWidgetInfo widgetInfo) {
        LauncherAbilityFormInfo result = new LauncherAbilityFormInfo(formInfo);

        // get and put WidetIdConfig
        Intent intent = result.getIntent();
        // Stores the replaced widget's appWidgetId in the form's intent under use_widget_config.
        intent.putExtra("use_widget_config", widgetInfo.appWidgetId);
        AbilityFormCalculator calc = mCalculator;
        // Without a calculator, the spans keep whatever LauncherAbilityFormInfo set and the
        // dimension extra is skipped, but the form layout is still set below.
        if (calc != null) {
            result.setSpanX(calc.getSpanX());
            result.setSpanY(calc.getSpanY());
            result.setMinSpanX(calc.getSpanX());
            result.setMinSpanY(calc.getSpanY());
            intent.putExtra("ohos.extra.param.key.form_dimension", mFormDimension);
        }

        result.setIntent(intent);
        result.setFormLayout(mFormDimension);

        // get AbilityInfo and put title
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            // The app name is looked up on a worker thread and set on the main thread later, so
            // the title may still be unset when this method returns and onAddToDatabase runs.
            final CharSequence abilityFormAppName = AppNameCache.getSupportAbilityFormAppName(
                    formInfo.getOriginalBundleName());
            Executors.MAIN_EXECUTOR.execute(() -> result.setTitle(abilityFormAppName));
        });
        return result;
    }

    /**
     * handleTransfer
     *
     * @param context context
     * @param formInfo formInfo
     * @param placePosition placePosition
     * @param widgetInfo widgetInfo
     * @param container container
     * @return boolean
     */
    protected boolean handleTransfer(Context context, FormInfoWrapper formInfo, GridCellIndex placePosition,
            LauncherAppWidgetInfo widgetInfo, int container) {
        // All four inputs are required because each later step reads one of them.
        if (context == null || formInfo == null || placePosition == null || widgetInfo == null) {
            Logger.warn(TAG, "handleTransfer failed invalid param.");
            return false;
        }

        // 1. generate database info need values
        Optional<ContentValues> contentValuesOptional = generateDatabaseInfo(context, formInfo, widgetInfo, container);
        // Values are built before anything is deleted, so a failure here leaves the table
        // untouched.
        if (!contentValuesOptional.isPresent()) {
            Logger.warn(TAG, "handleTransfer failed for generate database info error");
            return false;
        }

        // 2. delete widget
        if (!deleteWidget(widgetInfo, container)) {
            // Reached when no row matched, the database is null, or the delete threw.
            Logger.warn(TAG, "handleTransfer failed for delete widget failed");
            return false;
        }
        // 3. update database
        addPositionToForm(placePosition, contentValuesOptional.get());
        // insert to workspace table
        String tableName = mDatabaseHelper.getFavoriteTableName(container);
        // The delete was already committed in its own transaction, so when this insert fails (-1)
        // the method returns false after the widget row is gone.
        long insertResult = DatabaseUtils.dbInsertAndCheck(mDb, tableName, null, contentValuesOptional.get());
        return insertResult != -1;
    }

    /**
     * deleteWidget
     *
     * @param widgetInfo widgetInfo
     * @param container container
     * @return boolean
     */
    protected boolean deleteWidget(LauncherAppWidgetInfo widgetInfo, int container) {
        if (widgetInfo == null) {
            Logger.warn(TAG, "deleteWidget failed invalid param.");
            return false;
        }
        // The widget's intent is matched in URI form against the intent column.
        Intent intent = widgetInfo.getIntent();
        String tableName = mDatabaseHelper.getFavoriteTableName(container);
        // Arguments follow the placeholder order in the where clause. Example: a widget on screen
        // 3 at cell (1,2) gives [uri, "-100", "3", "1", "2"]. The container is fixed at -100; the
        // container parameter only selects the table.
        String[] queryStrWhere = new String[] {
            intent.toUri(0),
            String.valueOf(-100),
            String.valueOf(widgetInfo.getScreenId()),
            String.valueOf(widgetInfo.getCellX()),
            String.valueOf(widgetInfo.getCellY()),
        };
        if (mDb == null) {
            return false;
        }
        int deleteCount = 0;
        // The delete runs in its own transaction and is committed; an SQLiteException skips the
        // commit, is logged, and leaves deleteCount at 0.
        try (SQLiteTransaction transaction = new SQLiteTransaction(mDb)) {
            deleteCount = transaction.getSqLiteDatabase().delete(tableName,
                    "intent = ? and container = ? and screen = ? and cellX = ? and cellY = ?",
                    queryStrWhere);
            transaction.commit();
        } catch (SQLiteException e) {
            Logger.err(TAG, "deleteWidget meet error");
        }
        // If several rows match, all are deleted and the result is still true.
        return deleteCount > 0;
    }

    /**
     * getFormPlacePosition
     *
     * @param widgetInfo widgetInfo
     * @param container container
     * @return an Optional container GridCellIndex result if successful.
     */
    protected Optional<GridCellIndex> getFormPlacePosition(LauncherAppWidgetInfo widgetInfo, int container) {
        if (widgetInfo == null) {
            Logger.warn(TAG, "getFormPlacePosition failed invalid param.");
            return Optional.empty();
        }
        // Places the form on the widget's own cell with container -100; the form's spans are not
        // considered here.
        GridCellIndex index = new GridCellIndex();
        index.setContainer(-100L);
        index.setScreenId(widgetInfo.getScreenId());
        index.setCellX(widgetInfo.getCellX());
        index.setCellY(widgetInfo.getCellY());
        return Optional.of(index);
    }

    /**
     * addPositionToForm
     *
     * @param placePosition placePosition
     * @param contentValues contentValues
     */
    protected void addPositionToForm(GridCellIndex placePosition, ContentValues contentValues) {
        // Null input returns silently, so nothing signals that no position was written.
        if (placePosition == null || contentValues == null) {
            return;
        }
        // Same column names that deleteWidget matches on.
        contentValues.put("container", placePosition.getContainer());
        contentValues.put("screen", placePosition.getScreenId());
        contentValues.put("cellX", placePosition.getCellX());
        contentValues.put("cellY", placePosition.getCellY());
        // set values to form
        if (mAbilityFormInfo != null) {
            // Keeps the in-memory form in step with the row; skipped when generateDatabaseInfo has
            // not built one yet.
            mAbilityFormInfo.setScreenId(placePosition.getScreenId());
            mAbilityFormInfo.setContainer(placePosition.getContainer());
            mAbilityFormInfo.setCellX(placePosition.getCellX());
            mAbilityFormInfo.setCellY(placePosition.getCellY());
        }
    }

    @Override
    public String toString() {
        // Yields only the simple class name, e.g. "PlaceFormInSpaceStrategy".
        return getClass().getSimpleName();
    }
}
