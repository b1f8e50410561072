/*
 * Answers an external call-method request with the items of one launcher screen, returned as JSON
 * in a Bundle. doBusiness takes the screen from the "screen" extra, or looks it up from a form
 * stack id, and validates it. It then splits the comma-separated "itemType" extra and queries the
 * launcher content provider twice: once for workspace items on that screen and once for dock
 * items. Both queries group row ids by item type. Each group goes to a per-type query object
 * through the inherited queryLauncherInfo. The results fill one LauncherScreenInfoForSuggestion,
 * which Gson serializes under Query_Result, with Is_Query_Succeed set to "0".
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.abilityform.external.entity.CardFolderInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.CombinedCardInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.FormStackInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.LauncherScreenInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.ShortcutInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.abilityform.external.query.imp.QueryAppInfoImp;
import com.huawei.android.launcher.abilityform.external.query.imp.QueryCardFolderInfoImp;
import com.huawei.android.launcher.abilityform.external.query.imp.QueryCombineCardInfoImp;
import com.huawei.android.launcher.abilityform.external.query.imp.QueryFaImp;
import com.huawei.android.launcher.abilityform.external.query.imp.QueryFormStackInfoImp;
import com.huawei.android.launcher.abilityform.external.query.imp.QueryShortcutInfoImp;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Provide capabilities for external services to obtain specific screen information from the launcher
 */
public class GetSpecifiedScreenInfoImp extends QueryLauncherInfoHelper implements ICallMethodTask {
    /**
     * Bundle key of the query success flag
     */
    private static final String IS_QUERY_SUCCEED = "Is_Query_Succeed";

    /**
     * Bundle key of the query result data
     */
    private static final String QUERY_RESULT = "Query_Result";

    private static final String TAG = "GetSpecifiedScreenInfoImp";

    /**
     * The main logic of obtaining the information on the specified screen
     *
     * @param context The application context
     * @param params the parameter containing the screen, form stack id and item types
     * @return bundle holding the query flag and the screen information
     */
    @Override
    public Bundle doBusiness(final Context context, final BaseCallMethodInvoker.CallMethodParams params) {
        // The same Bundle is handed to the inherited checks below, so on an early return the
        // caller gets whatever those checks put in it.
        Bundle result = new Bundle();
        if (hasLogisticException(context, result)) {
            return result;
        }
        Bundle extras = params.getExtras();
        // A missing "screen" extra reads as -1, and so does a missing "formStackId".
        long screen = extras.getLong("screen", -1);
        long formStackId = extras.getLong("formStackId", -1);
        // A form stack id, when given, overrides any "screen" extra. The lookup yields -1 if the
        // query throws and -2 if no stack matches, and isScreenValid then judges that value.
        if (formStackId != -1) {
            screen = getScreenByFormStackId(context, formStackId);
        }
        Logger.info(TAG, "doBusiness screen is %d ", screen);
        // On this path the success flag is never written here; the result is whatever
        // isScreenValid left in it.
        if (!isScreenValid(result, screen)) {
            return result;
        }
        // For example, "0,7" becomes ["0", "7"]. Null extras or a missing or empty string give an
        // empty array.
        String[] itemType = getQueryItemArray(extras);
        LauncherScreenInfoForSuggestion launcherScreenInfo = queryLauncherScreenInfo(context, screen, itemType);
        // The flag "0" is set only on this path, so it also covers an empty result when no item
        // types were asked for.
        result.putString(IS_QUERY_SUCCEED, "0");
        result.putString(QUERY_RESULT, new Gson().toJson(launcherScreenInfo));
        // Only the JSON length is logged, not the content, and the object is serialized a second
        // time to get it.
        Logger.ii(TAG, String.format(Locale.ENGLISH,
            "doBusiness result Is_Query_Succeed:0, specified screen info content:%d",
            new Gson().toJson(launcherScreenInfo).length()));
        return result;
    }

    /**
     * Builds the screen info from workspace items first and dock items second. This order matters
     * for apps, because dock apps are appended after the workspace apps.
     */
    private LauncherScreenInfoForSuggestion queryLauncherScreenInfo(final Context context, final long screen,
        final String[] itemType) {
        LauncherScreenInfoForSuggestion launcherScreenInfo = new LauncherScreenInfoForSuggestion();
        // With no item types requested, the provider is not touched at all and an empty info
        // object is returned. This also avoids building an empty "itemType IN ()" clause.
        if (itemType.length == 0) {
            return launcherScreenInfo;
        }
        Map<Integer, List<String>> workSpaceInfo = querySpecifyScreenInfoInWorkSpace(context, screen, itemType);
        // The dock query has no screen filter, so dock items are included whatever screen was
        // asked for.
        Map<Integer, List<String>> dockSpaceInfo = querySpecifyScreenItemIdsInDocker(context, itemType);
        setLauncherScreenInfo(context, workSpaceInfo, launcherScreenInfo, "launcher");
        setLauncherScreenInfo(context, dockSpaceInfo, launcherScreenInfo, "docker");
        return launcherScreenInfo;
    }

    /**
     * Dispatches each item-type group to its query helper: 0 apps, 7 shortcuts, 9 FA, 10 card
     * folders, 11 form stacks, 12 combined cards. Other types are ignored. The "launcher" or
     * "docker" tag is passed on only to the app query.
     */
    private void setLauncherScreenInfo(final Context context, final Map<Integer, List<String>> workSpaceInfo,
        final LauncherScreenInfoForSuggestion launcherScreenInfo, final String launcher) {
        for (Map.Entry<Integer, List<String>> entry : workSpaceInfo.entrySet()) {
            Integer itemType = entry.getKey();
            List<String> ids = entry.getValue();
            switch (itemType) {
                case 0:
                    List<AppInfoForSuggestion> appList = queryApp(context, ids, launcher);
                    List<AppInfoForSuggestion> list = launcherScreenInfo.getApps();
                    // The first call finds no app list and sets it; the second call appends to it,
                    // so workspace and dock apps end up in one list.
                    if (list != null) {
                        list.addAll(appList);
                    } else {
                        launcherScreenInfo.setApps(appList);
                    }
                    break;
                case 7:
                    launcherScreenInfo.setShortcuts(queryShortcut(context, ids));
                    break;
                case 9:
                    launcherScreenInfo.setFaList(queryFa(context, ids));
                    break;
                case 10:
                    launcherScreenInfo.setCardFolders(queryCardFold(context, ids));
                    break;
                case 11:
                    launcherScreenInfo.setFormStacks(queryFormStack(context, ids));
                    break;
                case 12:
                    launcherScreenInfo.setCombinedCards(queryCombineCard(context, ids));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each helper builds a fresh query object and passes the ids, matched on the "_id" column, to
     * the inherited queryLauncherInfo.
     */
    private List<CombinedCardInfoForSuggestion> queryCombineCard(final Context context, final List<String> ids) {
        QueryCombineCardInfoImp queryCombineCardInfoImp = new QueryCombineCardInfoImp();
        return queryLauncherInfo(queryCombineCardInfoImp, context, ids, "_id");
    }

    private List<CardFolderInfoForSuggestion> queryCardFold(final Context context, final List<String> ids) {
        QueryCardFolderInfoImp queryCardFolderInfoImp = new QueryCardFolderInfoImp();
        return queryLauncherInfo(queryCardFolderInfoImp, context, ids, "_id");
    }

    /**
     * The launcher or docker tag goes into the app query object's constructor.
     */
    private List<AppInfoForSuggestion> queryApp(final Context context, final List<String> ids, final String launcher) {
        QueryAppInfoImp queryAppInfoImp = new QueryAppInfoImp(launcher);
        return queryLauncherInfo(queryAppInfoImp, context, ids, "_id");
    }

    private List<FaInfoForSuggestion> queryFa(final Context context, final List<String> ids) {
        QueryFaImp queryFaImp = new QueryFaImp();
        return queryLauncherInfo(queryFaImp, context, ids, "_id");
    }

    private List<FormStackInfoForSuggestion> queryFormStack(final Context context, final List<String> ids) {
        QueryFormStackInfoImp queryFormStackInfoImp = new QueryFormStackInfoImp();
        return queryLauncherInfo(queryFormStackInfoImp, context, ids, "_id");
    }

    private List<ShortcutInfoForSuggestion> queryShortcut(final Context context, final List<String> ids) {
        QueryShortcutInfoImp queryShortcutInfoImp = new QueryShortcutInfoImp();
        return queryLauncherInfo(queryShortcutInfoImp, context, ids, "_id");
    }

    /**
     * Selects items of the requested types on the desktop container at the given screen. It
     * returns a map from item type to ids as strings, ordered by cellY.
     */
    private Map<Integer, List<String>> querySpecifyScreenInfoInWorkSpace(final Context context, final long screen,
        final String[] itemType) {
        StringBuilder selection = new StringBuilder("itemType IN (");
        int currentLength;
        // There are two extra slots after the item types, one for container and one for screen.
        String[] selectionArgs = new String[itemType.length + 2];
        // The returned count is used as the next free slot. For example, two item types fill slots
        // 0 and 1, so container goes to slot 2 and screen to slot 3.
        currentLength = addItemTypeForQuery(itemType, selection, selectionArgs);
        selection = selection.append(") and container=? and screen=?");
        // desktop container
        selectionArgs[currentLength] = String.valueOf(-100);
        // The pre-increment moves to the last slot; the array length is itemType.length + 2.
        selectionArgs[++currentLength] = String.valueOf(screen);
        Map<Integer, List<String>> outMap = new HashMap<>();
        // The cursor is closed by try-with-resources even when iteration throws.
        try (Cursor cursor = context.getContentResolver()
            .query(ModelWriter.getContentUri(), null, selection.toString(), selectionArgs, "cellY")) {
            // A null cursor skips the loop, so an empty map is returned.
            while (cursor != null && cursor.moveToNext()) {
                int curItemType = cursor.getInt(cursor.getColumnIndexOrThrow("itemType"));
                long curItemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                putItemToMap(outMap, curItemType, Long.toString(curItemId));
            }
        } catch (IllegalArgumentException | SecurityException exception) {
            Logger.err(TAG, "querySpecifyScreenInfoInWorkSpace error");
        } catch (Exception exception) {
            Logger.err(TAG, "querySpecifyScreenInfoInWorkSpace exception");
        }
        return outMap;
    }

    /**
     * Same as the workspace query, but it filters on the dock container only, so the array needs
     * just one extra slot.
     */
    private Map<Integer, List<String>> querySpecifyScreenItemIdsInDocker(final Context context,
        final String[] itemType) {
        StringBuilder selection = new StringBuilder("itemType IN (");
        int currentLength;
        String[] selectionArgs = new String[itemType.length + 1];
        currentLength = addItemTypeForQuery(itemType, selection, selectionArgs);
        selection = selection.append(") and container=?");
        // dock container
        selectionArgs[currentLength] = String.valueOf(-101);
        Map<Integer, List<String>> outMap = new HashMap<>();
        try (Cursor cursor = context.getContentResolver()
            .query(ModelWriter.getContentUri(), null, selection.toString(), selectionArgs, "cellY")) {
            while (cursor != null && cursor.moveToNext()) {
                int curItemType = cursor.getInt(cursor.getColumnIndexOrThrow("itemType"));
                long curItemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                putItemToMap(outMap, curItemType, Long.toString(curItemId));
            }
        } catch (IllegalArgumentException | SecurityException exception) {
            Logger.err(TAG, "querySpecifyScreenItemIdsInDocker error");
        } catch (Exception exception) {
            Logger.err(TAG, "querySpecifyScreenItemIdsInDocker exception");
        }
        return outMap;
    }

    /**
     * Scans every form stack row (item type 11) and compares ids in Java. If several rows match,
     * the last one wins.
     */
    private long getScreenByFormStackId(final Context context, final long formStackId) {
        StringBuilder selection = new StringBuilder("itemType=?");
        String[] selectionArgs = new String[1];
        // form stack item type
        selectionArgs[0] = String.valueOf(11);
        long screenId = -1;
        try (Cursor cursor = context.getContentResolver()
            .query(ModelWriter.getContentUri(), null, selection.toString(), selectionArgs, null); ) {
            // -2 when the query works but no form stack matches
            long matchedScreenId = -2;
            while (cursor != null && cursor.moveToNext()) {
                long curFormStackId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                if (formStackId == curFormStackId) {
                    matchedScreenId = cursor.getInt(cursor.getColumnIndexOrThrow("screen"));
                }
            }
            screenId = matchedScreenId;
        } catch (IllegalArgumentException | SecurityException exception) {
            Logger.err(TAG, "getScreenByFormStackId error");
        } catch (Exception exception) {
            Logger.err(TAG, "getScreenByFormStackId Exception");
        }
        return screenId;
    }

    /**
     * Reads the comma-separated "itemType" string. Parts are not trimmed, so "0, 7" yields "0" and
     * " 7".
     */
    private String[] getQueryItemArray(final Bundle extras) {
        return Optional.ofNullable(extras)
            .map(bindle -> {
                String itemTypeStr = bindle.getString("itemType");
                Logger.info(TAG, String.format(Locale.ENGLISH, "doBusiness itemType:%s", itemTypeStr));
                return itemTypeStr;
            })
            .filter(itemTypeStr -> !TextUtils.isEmpty(itemTypeStr))
            .map(itemTypeStr -> itemTypeStr.split(","))
            .orElse(new String[0]);
    }
}
