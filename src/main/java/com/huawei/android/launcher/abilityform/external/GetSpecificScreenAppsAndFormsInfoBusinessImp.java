/*
 * Answers a request for the apps and forms on the screen that holds a given form and, on a
 * dual-screen fold display, on the screen paired with it. doBusiness maps the form id to a screen,
 * then createCurrentScreenInfo fills an app set and a form set for each screen. It gathers from
 * the workspace, form combinations, the hotseat and card folders, and most of these reads go
 * through handleQuery, which turns provider rows into form or app entries. Results are written to
 * the Bundle as Gson JSON with status strings: "0" success, "1" failure, "2" missing input.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.abilityform.external.entity.CardFolderInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.abilityform.external.query.imp.QueryCardFolderInfoImp;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Holds no fields besides the log tag; each doBusiness call builds its own bundle and sets, so
 * repeated calls share nothing through this instance.
 */
public class GetSpecificScreenAppsAndFormsInfoBusinessImp extends QueryLauncherInfoHelper implements BusinessInterface {
    private static final String TAG = "GetSpecificScreenAppsAndFormsInfoBusinessImp ";

    /**
     * Fills and returns a Bundle: Is_Query_Succeed always, Query_Result and Query_Near_Result only
     * for screens whose collection returned "0", and Query_Dual_Status whenever either screen
     * succeeded.
     */
    @Override
    public Bundle doBusiness(Context mContext, String appId, String forId, Bundle extras) {
        Bundle bundle = new Bundle();
        if (hasLogisticException(mContext, bundle)) {
            return bundle;
        }

        // The itemType extra is a comma list, e.g. "0,9" becomes {"0","9"}; null extras or a
        // missing key give an empty array, which leads to status "2" below, and the log line is
        // written only when extras is non-null.
        String[] itemTypeList = Optional.ofNullable(extras).map(extra -> {
            String itemType = extra.getString("itemType");
            Logger.info(TAG, String.format(Locale.ENGLISH, "doBusiness forId:%s itemType:%s", forId, itemType));
            return itemType;
        }).map(itemStr -> itemStr.split(",")).orElse(new String[0]);
        if (TextUtils.isEmpty(forId) || itemTypeList.length == 0) {
            Logger.warn(TAG, "doBusiness formId is empty or itemType is empty");
            bundle.putString("Is_Query_Succeed", "2");
            return bundle;
        }

        // getScreen yields -1 after a provider error and -2 when no form matches; isScreenValid
        // decides whether such values stop the request, and on false the bundle is returned as it
        // stands.
        int screenId = getScreen(mContext, forId);
        if (!isScreenValid(bundle, screenId)) {
            return bundle;
        }

        Set<AppInfoForSuggestion> appInfoSet = new HashSet<>(16);
        Set<FaInfoForSuggestion> faInfoSet = new HashSet<>(16);

        String currentScreenInfoStatus = createCurrentScreenInfo(mContext, screenId, itemTypeList, appInfoSet, faInfoSet);
        // Gives -1 unless a dual-screen display is active, and createCurrentScreenInfo answers "1"
        // for -1 without querying, so the near part then simply fails.
        int nearScreenId = getNearScreen(screenId);
        Set<AppInfoForSuggestion> nearScreenAppInfoSet = new HashSet<>(16);
        Set<FaInfoForSuggestion> nearScreenFaInfoSet = new HashSet<>(16);
        String nearScreenInfoStatus = createCurrentScreenInfo(mContext, nearScreenId,
            itemTypeList, nearScreenAppInfoSet, nearScreenFaInfoSet);

        // Either screen succeeding makes the whole query "0", so a caller can get "0" with only
        // Query_Near_Result present; only when both fail is the current screen's own failure code
        // reported.
        if (("0".equals(currentScreenInfoStatus)) || ("0".equals(nearScreenInfoStatus))) {
            bundle.putString("Is_Query_Succeed", "0");
            if ("0".equals(currentScreenInfoStatus)) {
                // Recent dock apps join only the current screen's app set, after its queries and
                // before serialization.
                appInfoSet.addAll(ProductivityDockRecentData.getCanSeeRecentList());
                bundle.putString("Query_Result", constructResultJson(appInfoSet, faInfoSet));
            }
            if ("0".equals(nearScreenInfoStatus)) {
                bundle.putString("Query_Near_Result", constructResultJson(nearScreenAppInfoSet, nearScreenFaInfoSet));
            }
            bundle.putBoolean("Query_Dual_Status", TwoPanelSettings.isFoldScreenDualScreenDisplay());
        } else {
            bundle.putString("Is_Query_Succeed", currentScreenInfoStatus);
        }
        return bundle;
    }

    /**
     * Steps run in a fixed order and stop at the first non-"0" status; entries added by earlier
     * steps stay in the sets, but doBusiness serializes a screen only when it receives "0".
     */
    private String createCurrentScreenInfo(Context mContext,
        int currentScreenId, String[] itemTypeList, Set<AppInfoForSuggestion> appInfoSet,
        Set<FaInfoForSuggestion> faInfoSet) {
        if (currentScreenId == -1) {
            Logger.warn(TAG, "createCurrentScreenInfo -> invalid screenId");
            return "1";
        }
        String isQuerySucceed = addAppsInfoAndFormsInfoForWorkspace(currentScreenId, itemTypeList,
            appInfoSet, faInfoSet);
        if (!"0".equals(isQuerySucceed)) {
            Logger.warn(TAG, "createCurrentScreenInfo -> addAppsInfoAndFormsInfoForWorkspace fail");
            return isQuerySucceed;
        }

        // Combination lookups cannot fail the screen: the status of each inner handleQuery call is
        // discarded.
        addShortCutsAndFormsInfoInCombination(currentScreenId, itemTypeList, appInfoSet, faInfoSet);

        // The hotseat query has no screen filter, so the same hotseat entries are added to both
        // the current and the near sets.
        isQuerySucceed = addAppsInfoAndFormsInfoForHotSeat(itemTypeList, appInfoSet, faInfoSet);
        if (!"0".equals(isQuerySucceed)) {
            Logger.warn(TAG, "createCurrentScreenInfo -> addAppsInfoAndFormsInfoForHotSeat fail");
            return isQuerySucceed;
        }

        isQuerySucceed = addCardFolderApps(mContext, currentScreenId, appInfoSet);
        if (!"0".equals(isQuerySucceed)) {
            Logger.warn(TAG, "createCurrentScreenInfo -> addCardFolderApps fail");
            return isQuerySucceed;
        }
        return "0";
    }

    /**
     * Screens are paired by index as (0,1), (2,3) and so on; e.g. index 5 gives firstScreenPos 4
     * and secondScreenPos 5, so the result is the id at index 4, and index 4 gives the id at index
     * 5.
     */
    private int getNearScreen(int screenId) {
        int nearScreenId = -1;
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null
            || !TwoPanelSettings.isFoldScreenDualScreenDisplay()) {
            return nearScreenId;
        }
        GridPagedWorkspace workSpace = Launcher.getLauncher().getWorkspace();
        int currentScreenIndex = workSpace.getScreenIndexById(screenId);
        // For a negative index such as -1, Java's remainder is -1, so firstScreenPos is 0 and
        // secondScreenPos 1; neither matches, and -1 is returned.
        int firstScreenPos = currentScreenIndex - (currentScreenIndex % 2);
        int secondScreenPos = firstScreenPos + 1;
        if (currentScreenIndex == secondScreenPos) {
            // The workspace id is narrowed from long to int here, as screen ids are handled as int
            // throughout this class.
            nearScreenId = (int) workSpace.getScreenIdByIndex(firstScreenPos);
        }
        if (currentScreenIndex == firstScreenPos) {
            nearScreenId = (int) workSpace.getScreenIdByIndex(secondScreenPos);
        }
        return nearScreenId;
    }

    /**
     * Collects apps from card folder rows (itemType 10) on the screen; it returns "0"
     * unconditionally, so an exception thrown by the query helper is not caught here and leaves
     * doBusiness.
     */
    private String addCardFolderApps(Context context, int screenId, Set<AppInfoForSuggestion> appInfoSet) {
        String selection = "itemType" + "=? and " + "screen" + "=?";
        String[] selectionArgs = {Integer.toString(10), Integer.toString(screenId)};
        QueryCardFolderInfoImp queryCardFolderInfo = new QueryCardFolderInfoImp();
        Map<Long, List<CardFolderInfoForSuggestion>> cardFolders =
                queryCardFolderInfo.query(context, selection, selectionArgs);
        Set<AppInfoForSuggestion> cardFolderApps = queryCardFolderInfo.getApps(cardFolders);
        Logger.info(TAG, "cardFolder app size = %d", cardFolderApps.size());
        appInfoSet.addAll(cardFolderApps);
        return "0";
    }

    /**
     * Copies both sets into lists and then clears them, so the caller's sets are empty afterwards;
     * the object is serialized twice, once only to log the JSON length.
     */
    private String constructResultJson(Set<AppInfoForSuggestion> appInfoSet, Set<FaInfoForSuggestion> faInfoSet) {
        SpecificScreenAppsInfoAndFormsInfo screenAppsAndFormsInfo = new SpecificScreenAppsInfoAndFormsInfo();
        screenAppsAndFormsInfo.setApp(new ArrayList<>(appInfoSet));
        screenAppsAndFormsInfo.setFa(new ArrayList<>(faInfoSet));
        appInfoSet.clear();
        faInfoSet.clear();
        Logger.info(TAG,  String.format(Locale.ENGLISH,
            "constructResultBundle result Is_Query_Succeed:%s, AppsInfoAndFormsInfoList length:%d", "0", new Gson().toJson(screenAppsAndFormsInfo).length()));
        return new Gson().toJson(screenAppsAndFormsInfo);
    }

    /**
     * Hotseat rows are matched by item type and container -101 alone and are tagged with source
     * "docker".
     */
    private String addAppsInfoAndFormsInfoForHotSeat(String[] itemTypeList,
        Set<AppInfoForSuggestion> appInfoSet,
        Set<FaInfoForSuggestion> faInfoSet) {
        StringBuilder selection = new StringBuilder("itemType" + " IN (");
        // Sized for one argument per item type plus the container value written by
        // addOtherArgsForHotSeatQuery.
        String[] selectionArgs = new String[itemTypeList.length + 1];
        // selection itemType, add selectionArgs accordingly
        int index = addItemTypeForQuery(itemTypeList, selection, selectionArgs);
        addOtherArgsForHotSeatQuery(index, selection, selectionArgs);
        return handleQuery(selection, selectionArgs, appInfoSet, faInfoSet, "docker");
    }

    /**
     * index is the first free slot after the item type arguments; the closing parenthesis of the
     * IN list is appended here.
     */
    private void addOtherArgsForHotSeatQuery(int index, StringBuilder selection, String[] selectionArgs) {
        selection.append(") and ").append("container").append("=?");
        selectionArgs[index] = String.valueOf(-101);
    }

    /**
     * Workspace rows need both container -100 and the given screen, hence two extra argument slots
     * after the item types, and are tagged "launcher".
     */
    private String addAppsInfoAndFormsInfoForWorkspace(int screenId, String[] itemTypeList, Set<AppInfoForSuggestion> appInfoSet, Set<FaInfoForSuggestion> faInfoSet) {
        StringBuilder selection = new StringBuilder("itemType" + " IN (");
        String[] selectionArgs = new String[itemTypeList.length + 2];
        // selection itemType, add selectionArgs accordingly
        int index = addItemTypeForQuery(itemTypeList, selection, selectionArgs);
        addOtherArgsForWorkspaceQuery(index, screenId, selection, selectionArgs);
        return handleQuery(selection, selectionArgs, appInfoSet, faInfoSet, "launcher");
    }

    private void addOtherArgsForWorkspaceQuery(int index, int screenId, StringBuilder selection, String[] selectionArgs) {
        selection.append(") and ").append("container").append("=? and ").append("screen").append("=?");
        selectionArgs[index] = String.valueOf(-100);
        selectionArgs[index + 1] = String.valueOf(screenId);
    }

    /**
     * Runs one provider query and converts every row with a usable component; a null cursor yields
     * "0" with nothing added, and any exception ends the scan with "1" while entries added before
     * it remain in the sets.
     */
    private String handleQuery(StringBuilder selection, String[] selectionArgs, Set<AppInfoForSuggestion> appInfoSet, Set<FaInfoForSuggestion> faInfoSet, String source) {
        try (Cursor cursor = LauncherApplication.getActiveInstance().getContentResolver().query(ModelWriter.getContentUri(), null, selection.toString(), selectionArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                final String queryIntent = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
                if (TextUtils.isEmpty(queryIntent)) {
                    continue;
                }
                // A malformed intent string throws URISyntaxException, which ends the whole scan
                // through the catch below rather than skipping just that row.
                Intent packageIntent = Intent.parseUri(queryIntent, 0);
                if (packageIntent == null) {
                    continue;
                }
                ComponentName componentName = packageIntent.getComponent();
                if (componentName == null) {
                    continue;
                }
                int itemType = cursor.getInt(cursor.getColumnIndexOrThrow("itemType"));
                // Rows of itemType 9 are forms: identity, module and form name come from intent
                // extras, the form id is -1 when its extra is absent, and bundle and ability names
                // come from the component.
                if (itemType == 9) {
                    FaInfoForSuggestion faInfo = new FaInfoForSuggestion();
                    faInfo.setFormId(packageIntent.getLongExtra("ohos.extra.param.key.form_identity", -1L));
                    faInfo.setAbilityName(componentName.getClassName());
                    faInfo.setBundleName(componentName.getPackageName());
                    faInfo.setModuleName(packageIntent.getStringExtra("ohos.extra.param.key.module_name"));
                    faInfo.setFormName(packageIntent.getStringExtra("ohos.extra.param.key.form_name"));
                    faInfoSet.add(faInfo);
                } else {
                    // Any other item type is an app; profileId is treated as a user serial number
                    // and resolved to a user, so the clone check looks at the package for that
                    // specific profile.
                    int profileId = cursor.getInt(cursor.getColumnIndexOrThrow("profileId"));
                    UserHandleCompat user = UserManagerCompat.getInstance(LauncherApplication.getActiveInstance()).getUserForSerialNumber(profileId);
                    String phoneClonePkg = componentName.getPackageName();
                    boolean isClone = CloneAppManager.getInstance().isCloneAppByPkg(phoneClonePkg, user);
                    appInfoSet.add(new AppInfoForSuggestion(componentName.getPackageName(), source, isClone));
                }
            }
        } catch (IllegalArgumentException | SecurityException | URISyntaxException e1) {
            Logger.err(TAG, "handleQuery error");
            return "1";
        } catch (Exception ex) {
            Logger.err(TAG, "handleQuery Exception");
            return "1";
        }
        return "0";
    }

    /**
     * Scans all itemType 9 rows and takes the screen of the first whose form identity extra,
     * printed as a decimal long, equals forId; e.g. forId "42" matches an extra of 42L, while
     * "042" matches nothing.
     */
    private int getScreen(Context context, String forId) {
        String selection = "itemType" + "=?";
        int screenId = -1;
        String[] selectionArgs = new String[] {String.valueOf(9)};
        try (Cursor cursor = context.getContentResolver().query(ModelWriter.getContentUri(),
                null, selection, selectionArgs, null)) {
            // -2 marks that no form with this id was found
            int foundScreenId = -2;
            while (cursor != null && cursor.moveToNext()) {
                String queryIntent = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
                if (TextUtils.isEmpty(queryIntent)) {
                    continue;
                }
                Intent packageIntent = Intent.parseUri(queryIntent, 0);
                if (packageIntent == null) {
                    continue;
                }
                if (forId.equals(String.valueOf(packageIntent.getLongExtra("ohos.extra.param.key.form_identity", -1L)))) {
                    foundScreenId = cursor.getInt(cursor.getColumnIndexOrThrow("screen"));
                    break;
                }
            }
            // Set only after the scan ends without an exception, so any error leaves screenId at
            // -1 while a scan with no match gives -2.
            screenId = foundScreenId;
        } catch (IllegalArgumentException | SecurityException | URISyntaxException e) {
            Logger.err(TAG, "getScreen error");
        } catch (Exception ex) {
            Logger.err(TAG, "getScreen Exception");
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "getScreen screenId:%s", screenId));
        return screenId;
    }

    /**
     * Works in two levels: combination ids placed on this screen, then combination items stacked
     * inside them; every collected id is then queried as a container for apps and forms.
     */
    private void addShortCutsAndFormsInfoInCombination(int screenId, String[] itemTypeList,
        Set<AppInfoForSuggestion> appInfoSet, Set<FaInfoForSuggestion> faInfoSet) {
        List<String> combinationIds = queryFormCombinationIdInWorkSpace(screenId);
        if (combinationIds == null || combinationIds.isEmpty()) {
            Logger.warn(TAG, "addShortCutsAndFormsInfoInCombination no combination info found");
            return;
        }
        // Only one level of nesting is added; e.g. top-level ids [7] with a stacked item 15 inside
        // 7 give queries for container=7 and container=15.
        combinationIds.addAll(queryFormCombinationIdInStackGroup(combinationIds));
        int length = combinationIds.size();
        String[] selectionArgs;
        for (int i = 0; i < length; i++) {
            String combinationId = combinationIds.get(i);
            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append("itemType IN (");
            selectionArgs = new String[itemTypeList.length + 1];
            // selection itemType, add selectionArgs accordingly
            int index = addItemTypeForQuery(itemTypeList, selectionBuilder, selectionArgs);

            // The container here is the combination's own id, so no screen filter is needed for
            // items inside it.
            selectionBuilder.append(") and ").append("container=?");
            selectionArgs[index] = combinationId;
            handleQuery(selectionBuilder, selectionArgs, appInfoSet, faInfoSet, "launcher");
        }
    }

    /**
     * Returns the _id values of itemType 12 or 11 rows placed directly on the workspace (container
     * -100) at this screen; non-positive ids are skipped, and an error yields the ids read so far,
     * possibly none.
     */
    private List<String> queryFormCombinationIdInWorkSpace(int screenId) {
        String selection = "itemType" + " IN (" + "?,?" + ") and " + "screen" + "=? and "
                + "container" + "=?";
        String[] selectionArgs = {String.valueOf(12),
            String.valueOf(11),
            String.valueOf(screenId), String.valueOf(-100)};
        List<String> queryResult = new ArrayList<>();
        int id;
        try (Cursor cursor = LauncherApplication.getActiveInstance().getContentResolver().query(ModelWriter
            .getContentUri(), null, selection, selectionArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                if (id > 0) {
                    queryResult.add(String.valueOf(id));
                }
            }
            Logger.info(TAG, String.format(Locale.ENGLISH, "handleQueryFormCombinationId %s ", queryResult));
        } catch (IllegalArgumentException | SecurityException e1) {
            Logger.err(TAG, "handleQueryFormCombinationId error");
        } catch (Exception ex) {
            Logger.err(TAG, "handleQueryFormCombinationId Exception");
        }
        return queryResult;
    }

    /**
     * groupTypes holds combination ids; a null or empty list is returned as the same object,
     * otherwise a new list of ids for itemType 12 rows whose container is one of them.
     */
    private List<String> queryFormCombinationIdInStackGroup(List<String> groupTypes) {
        if (groupTypes == null || groupTypes.isEmpty()) {
            return groupTypes;
        }
        StringBuilder itemTypeBuilder = new StringBuilder();
        itemTypeBuilder.append("container");
        itemTypeBuilder.append(" IN (");
        int index;
        String[] selectionArgs = new String[groupTypes.size() + 1];
        // selection container ids, add selectionArgs accordingly
        index = addItemTypeForQuery(groupTypes.toArray(new String[groupTypes.size()]), itemTypeBuilder, selectionArgs);
        itemTypeBuilder.append(") and ").append("itemType").append("=?");
        selectionArgs[index] = String.valueOf(12);
        List<String> groupCombinationIds = new ArrayList<>();
        int id;
        try(Cursor cursor = LauncherApplication.getActiveInstance().getContentResolver().query(ModelWriter
            .getContentUri(), null, itemTypeBuilder.toString(), selectionArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                if (id > 0) {
                    groupCombinationIds.add(String.valueOf(id));
                }
            }
            Logger.info(TAG, String.format(Locale.ENGLISH, "queryFormCombinationIdInStackGroup %s ", groupCombinationIds));
        } catch (IllegalArgumentException | SecurityException e1) {
            Logger.err(TAG, "handleQueryFormCombinationId error");
        } catch (Exception ex) {
            Logger.err(TAG, "handleQueryFormCombinationId Exception");
        }
        return groupCombinationIds;
    }
}
