/*
 * Answers a launcher call-method request with the apps and forms shown around a given form: it
 * finds the screen that holds the form, then collects items for that screen and, on a dual-screen
 * fold display, for its paired screen. For each screen, createCurrentScreenInfo runs
 * launcher-provider queries in a fixed order (workspace items on the screen, items inside
 * combination containers, hotseat items, card-folder apps), filling caller-owned sets.
 * constructResultJson turns those sets into Gson JSON and then empties them. A status code goes
 * back under Is_Query_Succeed, with the JSON under Query_Result and Query_Near_Result.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.abilityform.external.entity.CardFolderInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.abilityform.external.query.imp.QueryCardFolderInfoImp;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 指定屏下FA、APP信息查询任务实现
 */
public class GetSpecificScreenAppsAndFormsInfoTaskImp extends QueryLauncherInfoHelper implements ICallMethodTask {
    private static final String LOG_TAG = "GetSpecificScreenAppsAndFormsInfoBusinessImp ";

    /**
     * Status codes written to Is_Query_Succeed: "0" when a screen was read, "1" when a query
     * failed or the screen id was -1, "2" when the form id or item types were missing.
     */
    private static final String RESULT_NORMAL = "0";

    private static final String RESULT_QUERY_FAIL = "1";

    private static final String RESULT_EXTRA_INFO_NULL = "2";

    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        // The extras carry a comma-separated itemType list, while the method argument carries the
        // form id whose screen is looked up.
        BaseBundle param = params.getExtras();
        String formId = params.getMethodArgs();
        Bundle queryResult = new Bundle();

        // hasLogisticException may already have filled queryResult, so the bundle is returned
        // unchanged in that case.
        if (hasLogisticException(context, queryResult)) {
            return queryResult;
        }

        String itemType = param == null ? null : param.getString("itemType");
        Logger.info(LOG_TAG, String.format(Locale.ENGLISH, "doBusiness forId:%s itemType:%s", formId, itemType));
        // For example, "0,9" becomes ["0","9"]; a string of only commas such as ",," splits to an
        // empty array and is rejected below, while an empty string yields one empty element.
        String[] itemTypeArr = itemType == null ? null : itemType.split(",");
        if (TextUtils.isEmpty(formId) || itemTypeArr == null || itemTypeArr.length == 0) {
            Logger.warn(LOG_TAG, "doBusiness formId is empty or itemType is empty");
            queryResult.putString("Is_Query_Succeed", RESULT_EXTRA_INFO_NULL);
            return queryResult;
        }

        // getScreen yields -1 on a query error and -2 when no form row matches; isScreenValid
        // decides whether to continue and may write its own status into queryResult.
        int screenId = getScreen(context, formId);
        if (!isScreenValid(queryResult, screenId)) {
            return queryResult;
        }
        // 用于存放本屏/就近屏实例信息
        Set<AppInfoForSuggestion> currentApps = new HashSet<>(16);
        // Each screen gets its own pair of sets, because createCurrentScreenInfo adds to whatever
        // sets it is given.
        Set<FaInfoForSuggestion> currentForms = new HashSet<>(16);
        // 处理本屏信息
        String currentScreenResult = createCurrentScreenInfo(context, screenId, itemTypeArr, currentApps, currentForms);
        // 处理就近屏信息
        int nearScreenId = getNearScreen(screenId);
        Set<AppInfoForSuggestion> nearApps = new HashSet<>(16);
        Set<FaInfoForSuggestion> nearForms = new HashSet<>(16);
        // When the display is not dual-screen, nearScreenId is -1, so this call returns "1" at
        // once and no near result is produced.
        String nearScreenResult = createCurrentScreenInfo(context, nearScreenId, itemTypeArr, nearApps, nearForms);
        // The request fails only when both screens failed; the code reported is the current
        // screen's, even when the near screen failed for a different reason.
        if (!RESULT_NORMAL.equals(currentScreenResult) && !RESULT_NORMAL.equals(nearScreenResult)) {
            queryResult.putString("Is_Query_Succeed", currentScreenResult);
            return queryResult;
        }
        queryResult.putString("Is_Query_Succeed", RESULT_NORMAL);
        // If the current screen failed but the near screen succeeded, the status is still "0" and
        // only Query_Near_Result is present. The recent dock list is merged only into the current
        // screen's apps.
        if (RESULT_NORMAL.equals(currentScreenResult)) {
            currentApps.addAll(ProductivityDockRecentData.getCanSeeRecentList());
            queryResult.putString("Query_Result", constructResultJson(currentApps, currentForms));
        }
        if (RESULT_NORMAL.equals(nearScreenResult)) {
            queryResult.putString("Query_Near_Result", constructResultJson(nearApps, nearForms));
        }
        queryResult.putBoolean("Query_Dual_Status", TwoPanelSettings.isFoldScreenDualScreenDisplay());
        return queryResult;
    }

    /**
     * Steps run in order and stop at the first failure, leaving the sets partly filled. The
     * combination step reports no status, and the card-folder step always returns "0", so only the
     * workspace or hotseat query can fail.
     */
    private String createCurrentScreenInfo(Context context, int screenId, String[] itemTypeArr,
        Set<AppInfoForSuggestion> apps, Set<FaInfoForSuggestion> forms) {
        if (screenId == -1) {
            Logger.warn(LOG_TAG, "createCurrentScreenInfo -> invalid screenId");
            return RESULT_QUERY_FAIL;
        }

        // 1. 计算workspace应用
        String result = addAppsInfoAndFormsInfoForWorkspace(screenId, itemTypeArr, apps, forms);
        if (!RESULT_NORMAL.equals(result)) {
            Logger.warn(LOG_TAG, "createCurrentScreenInfo -> addAppsInfoAndFormsInfoForWorkspace fail");
            return result;
        }
        // 2.计算workspace层叠卡片的应用
        addShortCutsAndFormsInfoInCombination(screenId, itemTypeArr, apps, forms);
        // 3.计算dock应用
        result = addAppsInfoAndFormsInfoForHotSeat(itemTypeArr, apps, forms);
        if (!RESULT_NORMAL.equals(result)) {
            Logger.warn(LOG_TAG, "createCurrentScreenInfo -> addAppsInfoAndFormsInfoForHotSeat fail");
            return result;
        }
        // 4. 计算卡片文件夹中的应用
        result = addCardFolderApps(context, screenId, apps);
        if (!RESULT_NORMAL.equals(result)) {
            Logger.warn(LOG_TAG, "createCurrentScreenInfo -> addCardFolderApps fail");
            return result;
        }
        return RESULT_NORMAL;
    }

    /**
     * Workspace indices are paired as (0,1), (2,3) and so on. Index 3 gives evenIndex 2 and near
     * index 2; index 4 gives evenIndex 4 and near index 5. For an index of -1, Java's remainder is
     * -1, so evenIndex is 0 and oddIndex is 1, neither matches, and -1 is returned.
     */
    private int getNearScreen(int screenId) {
        int nearScreenId = -1;
        Launcher launcher = Launcher.getLauncher();
        // Outside dual-screen display, or with no launcher or workspace, there is no paired screen
        // and -1 is returned.
        if (launcher == null || Launcher.getLauncher().getWorkspace() == null
            || !TwoPanelSettings.isFoldScreenDualScreenDisplay()) {
            return nearScreenId;
        }
        GridPagedWorkspace workspace = Launcher.getLauncher().getWorkspace();
        int screenIndex = workspace.getScreenIndexById(screenId);
        int startIndex = 2;
        int evenIndex = screenIndex - screenIndex % startIndex;
        int oddIndex = evenIndex + 1;
        if (screenIndex == oddIndex) { // 查询的屏是右边屏幕，就近屏是左屏
            nearScreenId = (int) workspace.getScreenIdByIndex(evenIndex);
        }
        if (screenIndex == evenIndex) { // 查询的屏是左边屏幕，就近屏是右屏
            nearScreenId = (int) workspace.getScreenIdByIndex(oddIndex);
        }
        return nearScreenId;
    }

    /**
     * Queries item type 10 rows on the screen through QueryCardFolderInfoImp and adds the apps it
     * extracts. No failure is detected here, so the result is always "0".
     */
    private String addCardFolderApps(Context context, int screenId, Set<AppInfoForSuggestion> apps) {
        String where = "itemType=? and screen=?";
        String[] selectionArgs = { Integer.toString(10), Integer.toString(screenId) };

        QueryCardFolderInfoImp queryCardFolderInfoImp = new QueryCardFolderInfoImp();
        Map<Long, List<CardFolderInfoForSuggestion>> cardFolders =
                queryCardFolderInfoImp.query(context, where, selectionArgs);
        Set<AppInfoForSuggestion> cardFolderApps = queryCardFolderInfoImp.getApps(cardFolders);

        Logger.info(LOG_TAG, "cardFolder app size = %d", cardFolderApps.size());
        apps.addAll(cardFolderApps);
        return RESULT_NORMAL;
    }

    /**
     * The sets are copied into lists and then cleared, so the caller's sets are empty after this
     * returns. The object is serialized twice: once to log the JSON length, once for the return
     * value.
     */
    private String constructResultJson(Set<AppInfoForSuggestion> apps, Set<FaInfoForSuggestion> forms) {
        SpecificScreenAppsInfoAndFormsInfo
            queryResult = new SpecificScreenAppsInfoAndFormsInfo();
        queryResult.setApp(new ArrayList<>(apps));
        queryResult.setFa(new ArrayList<>(forms));
        apps.clear();
        forms.clear();
        Logger.info(LOG_TAG,
            String.format(Locale.ENGLISH, "constructResultBundle result Is_Query_Succeed:%s,"
                + " AppsInfoAndFormsInfoList length:%d", RESULT_NORMAL, new Gson().toJson(queryResult).length()));
        return new Gson().toJson(queryResult);
    }

    /**
     * 计算本屏Dock信息
     *
     * @param itemType itemType
     * @param apps 应用列表
     * @param forms 卡片列表
     * @return RESULT_NORMAL表示成功，非RESULT_NORMAL表示失败
     */
    private String addAppsInfoAndFormsInfoForHotSeat(String[] itemType, Set<AppInfoForSuggestion> apps,
        Set<FaInfoForSuggestion> forms) {
        // Builds "itemType IN (...) and container=?". The args array holds one slot per item type
        // plus one more, and addItemTypeForQuery returns the next free index for that extra slot.
        StringBuilder stringBuilder = new StringBuilder("itemType").append(" IN (");
        String[] selectionArgs = new String[itemType.length + 1];
        int index = addItemTypeForQuery(itemType, stringBuilder, selectionArgs);
        addOtherArgsForHotSeatQuery(index, stringBuilder, selectionArgs);
        // Rows found here are tagged with refer "docker", while workspace and combination rows are
        // tagged "launcher".
        return handleQuery(stringBuilder, selectionArgs, apps, forms, "docker");
    }

    private void addOtherArgsForHotSeatQuery(int index, StringBuilder stringBuilder, String[] selectionArgs) {
        stringBuilder.append(") and ").append("container").append("=?");
        // -101 is the container value this class pairs with the hotseat query, as -100 is paired
        // with the workspace query.
        selectionArgs[index] = String.valueOf(-101);
    }

    /**
     * 计算非Dock应用信息
     *
     * @param screenId 屏Id
     * @param itemType itemType
     * @param apps 应用列表
     * @param forms 卡片列表
     * @return RESULT_NORMAL表示成功，非RESULT_NORMAL表示失败
     */
    private String addAppsInfoAndFormsInfoForWorkspace(int screenId, String[] itemType, Set<AppInfoForSuggestion> apps,
        Set<FaInfoForSuggestion> forms) {
        StringBuilder stringBuilder = new StringBuilder("itemType").append(" IN (");
        // Two extra slots are reserved after the item types: one for the container (-100) and one
        // for the screen id.
        String[] selectionArgs = new String[itemType.length + 2];
        int index = addItemTypeForQuery(itemType, stringBuilder, selectionArgs);
        addOtherArgsForWorkspaceQuery(index, screenId, stringBuilder, selectionArgs);
        return handleQuery(stringBuilder, selectionArgs, apps, forms, "launcher");
    }

    private void addOtherArgsForWorkspaceQuery(int index, int screenId, StringBuilder stringBuilder,
        String[] selectionArgs) {
        stringBuilder.append(") and ").append("container").append("=? and ").append("screen").append("=?");
        selectionArgs[index] = String.valueOf(-100);
        selectionArgs[index + 1] = String.valueOf(screenId);
    }

    /**
     * Reads each row's intent URI. Rows with an empty intent or no component are skipped, but an
     * unparsable URI throws URISyntaxException and ends the whole query with "1", keeping rows
     * already added.
     */
    private String handleQuery(StringBuilder stringBuilder, String[] selectionArgs, Set<AppInfoForSuggestion> apps,
        Set<FaInfoForSuggestion> forms, String refer) {
        try (
            Cursor cursor = LauncherApplication.getActiveInstance().getContentResolver()
                .query(ModelWriter.getContentUri(), null, stringBuilder.toString(), selectionArgs, null);) {
            while (cursor != null && cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // which lands in the first catch and returns "1".
                String content = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
                if (TextUtils.isEmpty(content)) {
                    continue;
                }
                Intent intent = Intent.parseUri(content, 0);
                if (intent == null) {
                    continue;
                }
                ComponentName component = intent.getComponent();
                if (component == null) {
                    continue;
                }
                int itemType = cursor.getInt(cursor.getColumnIndexOrThrow("itemType"));
                // Item type 9 rows become form entries from intent extras, with form id -1 when
                // the identity extra is absent. Every other item type becomes an app entry.
                if (itemType == 9) {
                    FaInfoForSuggestion formInfo = new FaInfoForSuggestion();
                    formInfo.setFormId(intent.getLongExtra("ohos.extra.param.key.form_identity", -1L));
                    formInfo.setAbilityName(component.getClassName());
                    formInfo.setBundleName(component.getPackageName());
                    formInfo.setModuleName(intent.getStringExtra("ohos.extra.param.key.module_name"));
                    formInfo.setFormName(intent.getStringExtra("ohos.extra.param.key.form_name"));
                    forms.add(formInfo);
                } else {
                    // The stored profileId is treated as a user serial number and resolved to a
                    // user handle, so a clone-app copy can be flagged separately from the main app
                    // of the same package.
                    int profileId = cursor.getInt(cursor.getColumnIndexOrThrow("profileId"));
                    UserHandleCompat userHandle = UserManagerCompat.getInstance(LauncherApplication.getActiveInstance())
                        .getUserForSerialNumber(profileId);
                    String packageName = component.getPackageName();
                    boolean isCloneApp = CloneAppManager.getInstance().isCloneAppByPkg(packageName, userHandle);
                    AppInfoForSuggestion appInfo = new AppInfoForSuggestion(component.getPackageName(), refer,
                        isCloneApp);
                    apps.add(appInfo);
                }
            }
            return RESULT_NORMAL;
        } catch (IllegalArgumentException | SecurityException | URISyntaxException e) {
            Logger.err(LOG_TAG, "handleQuery error");
            return RESULT_QUERY_FAIL;
        } catch (Exception e) {
            Logger.err(LOG_TAG, "handleQuery Exception");
            return RESULT_QUERY_FAIL;
        }
    }

    /**
     * 查询FA所处的屏幕，桌面指定formid 卡片处于哪个屏幕
     *
     * @param context context
     * @param formId formId
     * @return screenId，查询出错为-1，未找到为-2
     */
    private int getScreen(Context context, String formId) {
        // Starts at -1 so that any exception leaves the "query error" value, while a completed
        // scan with no match leaves -2.
        int screenId = -1;
        String where = "itemType=?";
        String[] selectionArgs = { String.valueOf(9) };
        // The query uses the caller's context here, while the other queries use
        // LauncherApplication's active instance.
        try (Cursor cursor = context.getContentResolver()
            .query(ModelWriter.getContentUri(), null, where, selectionArgs, null);) {
            int foundScreenId = -2;
            while (cursor != null && cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
                if (TextUtils.isEmpty(content)) {
                    continue;
                }
                Intent intent = Intent.parseUri(content, 0);
                if (intent != null) {
                    // The stored long identity is compared as decimal text. For example, formId
                    // "123" matches extra 123L, and a row without the extra becomes "-1".
                    String id = String
                        .valueOf(intent.getLongExtra("ohos.extra.param.key.form_identity", -1L));
                    if (!formId.equals(id)) {
                        continue;
                    }
                    foundScreenId = cursor.getInt(cursor.getColumnIndexOrThrow("screen"));
                    // The first matching row wins; later rows with the same identity are not read.
                    break;
                }
            }
            screenId = foundScreenId;
        } catch (IllegalArgumentException | SecurityException | URISyntaxException e) {
            Logger.err(LOG_TAG, "getScreen error");
        } catch (Exception e) {
            Logger.err(LOG_TAG, "getScreen Exception");
        }
        Logger.info(LOG_TAG, String.format(Locale.ENGLISH, "getScreen screenId:%s", screenId));
        return screenId;
    }

    /**
     * 查询workspace的层叠卡片快捷方式
     *
     * @param screenId 屏Id
     * @param itemType itemType
     * @param apps 应用列表
     * @param forms 卡片列表
     */
    private void addShortCutsAndFormsInfoInCombination(int screenId, String[] itemType,
        Set<AppInfoForSuggestion> apps, Set<FaInfoForSuggestion> forms) {
        // Only combination containers placed directly on this screen are found first. Then rows of
        // type 12 inside them are added, so exactly one extra level of nesting is expanded.
        List<String> formCombinationIdList = queryFormCombinationIdInWorkSpace(screenId);
        if (formCombinationIdList == null || formCombinationIdList.isEmpty()) {
            Logger.warn(LOG_TAG, "addShortCutsAndFormsInfoInCombination no combination info found");
            return;
        }
        // queryFormCombinationIdList never returns null, so addAll is given at least an empty
        // list. Ids found at both levels are kept as separate list entries.
        formCombinationIdList.addAll(queryFormCombinationIdInStackGroup(formCombinationIdList));
        for (String combinationId : formCombinationIdList) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("itemType").append(" IN (");
            String[] selectionArgs = new String[itemType.length + 1];
            int index = addItemTypeForQuery(itemType, stringBuilder, selectionArgs);
            stringBuilder.append(") and ").append("container").append("=?");
            // Each combination id fills the container slot, so the query lists the items held in
            // that container.
            selectionArgs[index] = combinationId;
            // The status is ignored: a failed combination query neither stops the loop nor fails
            // the screen.
            handleQuery(stringBuilder, selectionArgs, apps, forms, "launcher");
        }
    }

    private List<String> queryFormCombinationIdInWorkSpace(int screenId) {
        // Matches item types 12 and 11 on the given screen with container -100, which is the
        // workspace container used elsewhere in this class.
        String where = "itemType" + " IN (?,?" + ") and " + "screen" + "=? and " + "container" + "=?";
        String[] selectionArgs = {
            String.valueOf(12),
            String.valueOf(11), String.valueOf(screenId),
            String.valueOf(-100) };
        Logger.info(LOG_TAG, "queryFormCombinationIdList InWorkSpace");
        return queryFormCombinationIdList(where, selectionArgs);
    }

    private List<String> queryFormCombinationIdInStackGroup(List<String> formCombinationIdList) {
        if (formCombinationIdList == null || formCombinationIdList.isEmpty()) {
            return formCombinationIdList;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("container").append(" IN (");
        String[] selectionArgs = new String[formCombinationIdList.size() + 1];
        // addItemTypeForQuery is reused to write the container ids as placeholders. For ids
        // ["5","8"], the args array has three slots and the last, at the returned index, holds
        // "12".
        int index = addItemTypeForQuery(formCombinationIdList.toArray(new String[formCombinationIdList.size()]),
            stringBuilder, selectionArgs);
        stringBuilder.append(") and ").append("itemType").append("=?");
        selectionArgs[index] = String.valueOf(12);
        Logger.info(LOG_TAG, "queryFormCombinationIdList InStackGroup");
        return queryFormCombinationIdList(stringBuilder.toString(), selectionArgs);
    }

    /**
     * Collects each row's _id as text, keeping only positive ids. Errors are logged and return
     * whatever ids were gathered, so the caller never sees an exception.
     */
    private List<String> queryFormCombinationIdList(String where, String[] selectionArgs) {
        List<String> formCombinationIdList = new ArrayList<>();
        try (
            Cursor cursor = LauncherApplication.getActiveInstance().getContentResolver()
                .query(ModelWriter.getContentUri(), null, where, selectionArgs, null);) {
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                if (id > 0) {
                    formCombinationIdList.add(String.valueOf(id));
                }
            }
            Logger.info(LOG_TAG,
                String.format(Locale.ENGLISH, "queryFormCombinationIdList %s ", formCombinationIdList));
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.err(LOG_TAG, "queryFormCombinationIdList error");
        } catch (Exception e) {
            Logger.err(LOG_TAG, "queryFormCombinationIdList Exception");
        }
        return formCombinationIdList;
    }
}
