/*
 * Answers an external query for every placed form of one type and returns them as JSON in a
 * Bundle. The arg string is parsed by Gson into a FormInfoToExternal template. queryFormInfo scans
 * the rows at ModelWriter.getContentUri() whose itemType is 9 and parses each row's intent. It
 * keeps the rows whose package, module extra and class match the template according to
 * isSameTypeForm. Each match becomes a new FormInfoToExternal carrying the form id, dimension,
 * screen rank and default screen id. The status goes under "Is_Query_Succeed": "0" on success; "1"
 * for a null context, the simple launcher, bad JSON or a query error; "2" for an empty arg. Only
 * the success path adds "Query_Result".
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.provider.itemoperationsprovider.ItemOperationsUtils;
import com.huawei.android.launcher.provider.widgetprovider.QueryAddWidgetDbHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;
import com.huawei.gson.JsonSyntaxException;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Business implement of getting specific form type info.
 *
 */
public class GetSpecificFormTypeInfoBusinessImp implements BusinessInterface {
    private static final String TAG = "GetSpecificFormTypeInfoBusinessImp";

    @Override
    public Bundle doBusiness(Context context, String method, String arg, Bundle extra) {
        // Every return path puts Is_Query_Succeed into this Bundle; Query_Result is added only
        // when the code is "0".
        Bundle result = new Bundle();
        if (context == null) {
            Logger.warn(TAG, "doBusiness context is null");
            result.putString("Is_Query_Succeed", "1");
            return result;
        }

        // launcher type 5 is the simple launcher
        if (LauncherApplication.getLauncherPolicy().getLauncherType() == 5) {
            Logger.ii(TAG, "doBusiness simple launcher policy");
            result.putString("Is_Query_Succeed", "1");
            return result;
        }

        if (TextUtils.isEmpty(arg)) {
            Logger.warn(TAG, "doBusiness formInfo is null");
            // A null or empty arg is the only case reported as "2".
            result.putString("Is_Query_Succeed", "2");
            return result;
        } else {
            Logger.ii(TAG, String.format(Locale.ENGLISH, "doBusiness formInfo:%s", arg));
        }

        FormInfoToExternal formInfo;
        try {
            formInfo = new Gson().fromJson(arg, FormInfoToExternal.class);
        } catch (JsonSyntaxException exception) {
            Logger.warn(TAG, "doBusiness JsonSyntaxException");
            result.putString("Is_Query_Succeed", "1");
            return result;
        }
        // Filled by queryFormInfo; since it is a HashSet, the order of forms in the JSON list is
        // not the row order.
        Set<FormInfoToExternal> formInfoArrayList = new HashSet<>(16);
        String code = queryFormInfo(context, formInfo, formInfoArrayList);
        // The query code is passed on as is, so a failed scan returns "1" with no Query_Result,
        // even if some rows had already been collected.
        if (!"0".equals(code)) {
            result.putString("Is_Query_Succeed", code);
            return result;
        }
        FormInfoList formInfoList = new FormInfoList();
        formInfoList.setFormInfoList(new ArrayList<>(formInfoArrayList));
        // The ArrayList copy was made first, so clearing the set leaves the serialized list
        // intact.
        formInfoArrayList.clear();
        result.putString("Is_Query_Succeed", "0");
        result.putString("Query_Result", new Gson().toJson(formInfoList));
        // Logs only the JSON length, not its content; this serializes the list a second time.
        Logger.ii(TAG, String.format(Locale.ENGLISH,
                "doBusiness result Is_Query_Succeed:0, formInfoList length:%d",
                new Gson().toJson(formInfoList).length()));
        return result;
    }

    private String queryFormInfo(Context context, FormInfoToExternal formInfo,
                                 Set<FormInfoToExternal> formInfoArrayList) {
        // Only rows whose itemType column equals 9 are read.
        final String selection = "itemType=?";
        String[] selectionArgs = {String.valueOf(9)};
        // Computed once before the loop, so every result reports the same main screen index.
        final String defaultScreenId = getDefaultScreenId();
        try (Cursor query = context.getContentResolver().query(ModelWriter.getContentUri(), null,
                selection, selectionArgs, null)) {
            // A null cursor skips the loop, and the method returns "0" with an empty set.
            while (query != null && query.moveToNext()) {
                String intentStr = query.getString(query.getColumnIndexOrThrow("intent"));
                final Intent intent;
                // Rows with an empty intent string or an intent without a component are skipped
                // silently rather than failing the query.
                if (TextUtils.isEmpty(intentStr)) {
                    intent = null;
                } else {
                    // A malformed URI throws URISyntaxException, which ends the whole scan with
                    // "1" instead of skipping just that row.
                    intent = Intent.parseUri(intentStr, 0);
                }
                if (intent == null) {
                    continue;
                }
                final ComponentName cn = intent.getComponent();
                if (cn == null) {
                    continue;
                }
                String bundleName = cn.getPackageName();
                String moduleName = intent.getStringExtra("ohos.extra.param.key.module_name");
                String abilityName = cn.getClassName();
                // The type match is decided by the template's isSameTypeForm on package, module
                // extra and class name.
                if (!formInfo.isSameTypeForm(bundleName, moduleName, abilityName)) {
                    continue;
                }
                // A missing form id or dimension extra is reported as -1.
                long formId = intent.getLongExtra("ohos.extra.param.key.form_identity", -1L);
                int screenId = query.getInt(query.getColumnIndexOrThrow("screen"));
                // The stored screen id is turned into a rank with one database lookup per matching
                // row.
                int screen = getScreenRankByScreenId(screenId);
                int dimensions = intent.getIntExtra("ohos.extra.param.key.form_dimension", -1);
                FormInfoToExternal resultForm = new FormInfoToExternal();
                resultForm.setBundleName(bundleName);
                resultForm.setModuleName(moduleName);
                resultForm.setAbilityName(abilityName);
                resultForm.setFormId(formId);
                resultForm.setScreen(screen);
                resultForm.setDimensions(dimensions);
                resultForm.setMainScreenIndex(defaultScreenId);
                formInfoArrayList.add(resultForm);
            }
        } catch (IllegalArgumentException | SecurityException | URISyntaxException exception) {
            Log.e(TAG, "queryFormInfo error");
            return "1";
        } catch (Exception exception) {
            Log.e(TAG, "queryFormInfo Exception");
            return "1";
        }
        return "0";
    }

    /**
     * Returns "0" when there is no Launcher instance; otherwise it returns the launcher's default
     * screen id for argument 0, as a string.
     */
    private String getDefaultScreenId() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return String.valueOf(0);
        } else {
            return String.valueOf(launcher.getDefaultScreenId(0));
        }
    }

    /**
     * Returns -1 when no DatabaseHelper is available; otherwise the result comes from
     * QueryAddWidgetDbHelper, with the current launcher type passed in.
     */
    private int getScreenRankByScreenId(int screenId) {
        DatabaseHelper openHelper = ItemOperationsUtils.getDatabaseHelper();
        final int screenRank;
        if (openHelper == null) {
            Logger.warn(TAG, "getScreenRankByScreenId openHelper is null.");
            screenRank = -1;
        } else {
            SQLiteDatabase database = openHelper.getWritableDatabase();
            int launcherType = LauncherApplication.getLauncherPolicy().getLauncherType();
            screenRank = QueryAddWidgetDbHelper.dbGetScreenRankByScreenId(openHelper, database,
                    String.valueOf(screenId), launcherType);
        }
        return screenRank;
    }
}
