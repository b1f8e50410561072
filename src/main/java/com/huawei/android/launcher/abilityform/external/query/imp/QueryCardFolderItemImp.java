/*
 * Reads the rows found inside card folders from the launcher content provider and builds one
 * suggestion item per row, grouped under its container. Only rows with a parsable intent that
 * names a component are used. Item type 0 gives an app item with a clone flag and a layout size,
 * and item type 7 gives a shortcut item with its shortcut id and title. Every other type is
 * dropped. Each item also keeps its cell and screen so that the caller can sort items by position.
 */
package com.huawei.android.launcher.abilityform.external.query.imp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.external.AppInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.CardFolderItemForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.ShortcutInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.IQueryLauncherInfoInterface;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * implementation of getting card folder item info
 */
public class QueryCardFolderItemImp extends QueryLauncherInfoHelper
        implements IQueryLauncherInfoInterface<CardFolderItemForSuggestion> {
    private static final String TAG = "QueryCardFolderItemImp";

    /**
     * get card folder item info
     *
     * @param context - the context
     * @param sqlSelection - the sql selection
     * @param selectionArgs - the items of selection
     * @return key: the card folder id; value: card folder item info
     */
    @Override
    public Map<Long, List<CardFolderItemForSuggestion>> query(Context context, String sqlSelection, String[] selectionArgs) {
        // A null context or selection, or an empty argument array, returns an empty map without
        // querying.
        if (!isQueryParamValid(context, sqlSelection, selectionArgs)) {
            Logger.warn(TAG, "query card folder item info params invalid");
            return new HashMap<>();
        }
        String order = "cellY";
        Map<Long, List<CardFolderItemForSuggestion>> cardFolderItemMap = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(ModelWriter.getContentUri(), null, sqlSelection,
                selectionArgs, order)) {
            while (cursor != null && cursor.moveToNext()) {
                // The intent is parsed once here and passed on, because the shortcut branch also
                // needs its extras, not just the component.
                Intent intent = getIntent(cursor).orElse(null);
                if (intent == null) {
                    continue;
                }
                ComponentName cn = intent.getComponent();
                if (cn == null) {
                    continue;
                }
                setData(cursor, intent, cn, cardFolderItemMap);
            }
        } catch (IllegalArgumentException | SecurityException exception) {
            // A missing column anywhere in the row, setData included, throws
            // IllegalArgumentException and ends the loop; items built before it are still
            // returned.
            Logger.err(TAG, "query card folder item error");
        } catch (Exception e) {
            Logger.err(TAG, "query card folder item exception");
        }
        return cardFolderItemMap;
    }

    /**
     * Picks a builder by the row's item type, then stamps the position columns on the result and
     * files it under the row's container.
     */
    private void setData(Cursor cursor, Intent intent, ComponentName cn,
            Map<Long, List<CardFolderItemForSuggestion>> cardFolderItemMap) {
        int itemType = cursor.getInt(cursor.getColumnIndexOrThrow("itemType"));
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        CardFolderItemForSuggestion cardFolderItemForSuggestion = null;
        // item type 0: application, 7: deep shortcut
        switch (itemType) {
            // App items get a clone flag and layout dimensions from their spans.
            case 0:
                cardFolderItemForSuggestion = buildAppItem(cursor, cn, id);
                break;
            // Shortcut items get the package, shortcut id and title, but no dimensions or app
            // info.
            case 7:
                cardFolderItemForSuggestion = buildShortCutItem(cursor, cn, intent, id);
                break;
            // Any other item type leaves the item null, so the row adds nothing to the map.
            default:
                break;
        }
        if (cardFolderItemForSuggestion != null) {
            // cellX, cellY and screen are the keys the folder query's sort uses, so every kept
            // item needs all three.
            cardFolderItemForSuggestion.setCellX(cursor.getInt(
                    cursor.getColumnIndexOrThrow("cellX")));
            cardFolderItemForSuggestion.setCellY(cursor.getInt(
                    cursor.getColumnIndexOrThrow("cellY")));
            cardFolderItemForSuggestion.setScreen(cursor.getInt(
                    cursor.getColumnIndexOrThrow("screen")));
            // The container column holds the id of the folder the item lives in, which is the key
            // the folder query looks up.
            putItemToMap(cardFolderItemMap, cursor.getLong(cursor.getColumnIndexOrThrow(
                            "container")), cardFolderItemForSuggestion);
        }
    }

    /**
     * build short cut item
     *
     * @param cursor - the cursor of db info
     * @param cn - the component of the intent
     * @param intent - the intent of the card folder item
     * @param id - the card folder item id
     * @return the card folder item
     */
    private CardFolderItemForSuggestion buildShortCutItem(Cursor cursor, ComponentName cn, Intent intent, long id) {
        ShortcutInfoForSuggestion shortcut = new ShortcutInfoForSuggestion();
        shortcut.setPackageName(cn.getPackageName());
        // getStringExtra returns null when the intent has no "shortcut_id" extra, so the shortcut
        // id can be null.
        shortcut.setShortcutId(intent.getStringExtra("shortcut_id"));
        shortcut.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));

        CardFolderItemForSuggestion card = new CardFolderItemForSuggestion();
        card.setId(id);
        card.setType("shortcut");
        card.setShortcutInfo(shortcut);

        return card;
    }

    /**
     * build app item
     *
     * @param cursor - the cursor of db info
     * @param cn - the component of the intent
     * @param id - the card folder item id
     * @return the card folder item
     */
    private CardFolderItemForSuggestion buildAppItem(Cursor cursor, ComponentName cn, long id) {
        // profileId is looked up as a user serial number, and the resulting handle is passed with
        // the package name to the clone check.
        int profileId = cursor.getInt(cursor.getColumnIndexOrThrow("profileId"));
        UserHandleCompat userHandle = UserManagerCompat.getInstance(LauncherApplication.getActiveInstance())
                .getUserForSerialNumber(profileId);
        String pkg = cn.getPackageName();
        boolean isClone = CloneAppManager.getInstance().isCloneAppByPkg(pkg, userHandle);

        // Apps found in folders always get the fixed region string "cardFolder", unlike
        // QueryAppInfoImp, which uses a region given by its caller.
        AppInfoForSuggestion app = new AppInfoForSuggestion(cn.getPackageName(),
                "cardFolder", isClone);

        CardFolderItemForSuggestion card = new CardFolderItemForSuggestion();
        card.setId(id);
        card.setType("app");
        // Spans are read from the item's own row and turned into dimensions by the same form
        // layout calculation the folder query uses.
        int xSpan = cursor.getInt(cursor.getColumnIndexOrThrow("spanX"));
        int ySpan = cursor.getInt(cursor.getColumnIndexOrThrow("spanY"));
        int[] spanInfo = {xSpan, ySpan};
        card.setDimensions(AbilityFormCalculator.getFormLayout(spanInfo));
        card.setAppInfo(app);
        return card;
    }
}
