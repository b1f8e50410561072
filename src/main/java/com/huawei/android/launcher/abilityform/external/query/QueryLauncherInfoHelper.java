package com.huawei.android.launcher.abilityform.external.query;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.utils.Logger;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * helper class: query launcher info helper class
 */
public class QueryLauncherInfoHelper {
    private static final String TAG = "QueryLauncherInfoHelper";

    /**
     * query launcher info
     *
     * @param queryLauncherInfoInterface - implementation of query launcher info, the sub interface
     * @param context - the context
     * @param args - arguments, need query data
     * @param selection - column name, which is used for query
     * @param <T> type of the launcher info entity
     * @return list of launcher info
     */
    protected <T> List<T> queryLauncherInfo(IQueryLauncherInfoInterface<T> queryLauncherInfoInterface, Context context,
            List<String> args, String selection) {
        if (context == null || queryLauncherInfoInterface == null || args == null || selection == null) {
            Logger.warn(TAG, "queryLauncherInfo params is invalid");
            return new ArrayList<>();
        }
        // The same array supplies both the placeholder count and the bound values, so the two
        // always match.
        String[] selectionArgs = args.toArray(new String[0]);
        // An empty list yields an empty selection string. The implementations shown then reject
        // the empty argument array and return nothing.
        String sqlSelection = buildSelection(selection, selectionArgs);
        return queryLauncherInfo(queryLauncherInfoInterface, context, sqlSelection, selectionArgs);
    }

    /**
     * query launcher info
     *
     * @param queryLauncherInfoInterface - implementation of query launcher info, the sub interface
     * @param context - the context
     * @param selectionArgs - the items of selection
     * @param sqlSelection - the sql selection
     * @param <T> type of the launcher info entity
     * @return list of launcher info
     */
    protected <T> List<T> queryLauncherInfo(IQueryLauncherInfoInterface<T> queryLauncherInfoInterface, Context context,
            String sqlSelection, String[] selectionArgs) {
        List<T> baseItemInfoForSuggestions = new ArrayList<>();
        if (context == null || queryLauncherInfoInterface == null || sqlSelection == null || selectionArgs == null) {
            Logger.warn(TAG, "queryLauncherInfo params is invalid");
            return baseItemInfoForSuggestions;
        }
        Map<Long, List<T>> longListMap = queryLauncherInfoInterface.query(context, sqlSelection, selectionArgs);
        if (longListMap == null) {
            Logger.warn(TAG, "queryLauncherInfo resultMap is null");
            return baseItemInfoForSuggestions;
        }
        // All containers are merged into one list, so the container grouping is lost. List order
        // follows the map's iteration order, not the container ids.
        longListMap.values().forEach(baseItemInfoForSuggestions::addAll);
        return baseItemInfoForSuggestions;
    }

    /**
     * build query selection
     *
     * @param selections - selections
     * @param selectionArgs - arguments, need query data
     * @return sql selection
     */
    protected String buildSelection(String selections, String[] selectionArgs) {
        if (selections == null || selectionArgs == null || selectionArgs.length == 0) {
            return "";
        }
        // Only the values are bound. The column text is inserted as given. Example: "container"
        // with 3 args gives "container IN (?,?,?)", that is, length - 1 "?," then a closing "?)".
        StringBuilder selectionBuilder = new StringBuilder(selections + " IN (");
        for (int i = 0; i < selectionArgs.length - 1; i++) {
            selectionBuilder.append("?,");
        }
        selectionBuilder.append("?)");
        return selectionBuilder.toString();
    }

    /**
     * launcher policy for query success
     *
     * @param context - the context
     * @param bundle - bundle, used to set the result of query
     * @return true - is logistic exception
     */
    protected boolean hasLogisticException(Context context, Bundle bundle) {
        // The bundle is not null-checked, so callers must pass one. Both early exits set
        // "isQuerySucceed" to "1" and return true so the caller stops.
        if (context == null) {
            Logger.warn(TAG, "doBusiness context is null");
            bundle.putString("isQuerySucceed", "1");
            return true;
        }
        // launcher type 5: simple launcher
        if (LauncherApplication.getLauncherPolicy().getLauncherType() == 5) {
            Logger.info(TAG, "doBusiness simple launcher policy");
            bundle.putString("isQuerySucceed", "1");
            return true;
        }
        return false;
    }

    /**
     * add item to the map
     *
     * @param map - the map
     * @param key - the key
     * @param item - the item
     */
    protected <K, V> void putItemToMap(Map<K, List<V>> map, K key, V item) {
        if (map == null || item == null) {
            Logger.warn(TAG, "putItemToMap params invalid");
            return;
        }
        // A fresh list is used for a new key and put back below. An existing list is appended in
        // place. A key mapped to null drops the item.
        List<V> list = map.getOrDefault(key, new ArrayList<>());
        if (list == null) {
            Logger.warn(TAG, "putItemToMap value is null");
            return;
        }
        list.add(item);
        map.put(key, list);
    }

    /**
     * add item type for query
     *
     * @param sArray - source array
     * @param typeBuffer - type buffer
     * @param dstArray - destination array
     * @return the number of copied items
     */
    protected int addItemTypeForQuery(String[] sArray, StringBuilder typeBuffer, String[] dstArray) {
        // dstArray must hold at least sArray.length entries, or the copy throws. Example: 3 items
        // append "?,?,?," and the last character is then removed, giving "?,?,?".
        int index = 0;
        if (sArray == null || typeBuffer == null || dstArray == null) {
            return index;
        }
        while (index < sArray.length) {
            typeBuffer.append("?,");
            dstArray[index] = sArray[index];
            index++;
        }
        // This removes the final character of the buffer whatever it is. That character is the
        // trailing comma only when at least one item was appended.
        if (typeBuffer.length() > 0) {
            typeBuffer.deleteCharAt(typeBuffer.length() - 1);
        }
        return index;
    }

    /**
     * check the screen is valid
     *
     * @param bundle - bundle, used to set the result of query
     * @param screen - the screen identity
     * @return true - is valid
     */
    protected boolean isScreenValid(Bundle bundle, long screen) {
        if (bundle == null) {
            return false;
        }
        // Only -1 and -2 are rejected, with codes "1" and "2". Every other value, including other
        // negatives, counts as valid.
        if (screen == -1L) {
            Logger.warn(TAG, "screen is invalid for exception");
            bundle.putString("isQuerySucceed", "1");
            return false;
        } else if (screen == -2L) {
            Logger.warn(TAG, "screen is invalid for invalid argument");
            bundle.putString("isQuerySucceed", "2");
            return false;
        }
        return true;
    }

    /**
     * check the params is valid
     *
     * @param context - the context
     * @param selection - the sql selection
     * @param selectionArgs - the items of selection
     * @return true - is valid
     */
    protected boolean isQueryParamValid(Context context, String selection, String[] selectionArgs) {
        if (context == null) {
            return false;
        }
        // An empty argument array is refused because no "IN (...)" list can be built from it.
        return !(selection == null || selectionArgs == null || selectionArgs.length == 0);
    }

    /**
     * get the intent of cursor
     *
     * @param cursor - the cursor
     * @return the intent
     */
    protected Optional<Intent> getIntent(Cursor cursor) {
        try {
            if (cursor == null) {
                return Optional.empty();
            }
            // A missing "intent" column throws IllegalArgumentException, which is not caught here.
            // It reaches the caller's catch and ends its whole cursor loop.
            String intentUri = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
            if (TextUtils.isEmpty(intentUri)) {
                return Optional.empty();
            }
            return Optional.ofNullable(Intent.parseUri(intentUri, 0));
        } catch (URISyntaxException e) {
            Logger.err(TAG, "getIntent exception");
            return Optional.empty();
        }
    }

    /**
     * get the component of cursor
     *
     * @param cursor - the cursor
     * @return the component of cursor
     */
    protected Optional<ComponentName> getComponent(Cursor cursor) {
        try {
            if (cursor == null) {
                return Optional.empty();
            }
            String intentUri = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
            if (TextUtils.isEmpty(intentUri)) {
                return Optional.empty();
            }
            Intent intent = Intent.parseUri(intentUri, 0);
            if (intent == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(intent.getComponent());
        } catch (URISyntaxException e) {
            Logger.err(TAG, "getComponent exception");
            return Optional.empty();
        }
    }
}
