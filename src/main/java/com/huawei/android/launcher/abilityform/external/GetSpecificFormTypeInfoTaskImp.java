/*
 * Answers a call-method request by finding each form on the home screen whose bundle, module and
 * ability match the form described by a JSON argument, and returns the matches as JSON in a
 * Bundle. doBusiness checks the context, launcher type and argument and parses the argument with
 * Gson. It then hands an empty set to queryFormInfo, which scans the launcher provider's form rows
 * and adds one record per match. For rows inside a form stack, queryStackInfo adds details from
 * LauncherModel's in-memory stack map, and getFormIndexOfStack reads the form's view depth within
 * that stack. "Is_Query_Succeed" is "0" on success and "1" or "2" on failure, and "Query_Result"
 * is set only on success.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.composite.core.Utils;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;
import com.huawei.gson.JsonSyntaxException;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class GetSpecificFormTypeInfoTaskImp implements ICallMethodTask {
    private static final String TAG = "GetSpecificFormTypeInfoTaskImp";

    /**
     * Status "1" is returned for a null context, the simple launcher, unparsable JSON or a
     * provider query that throws.
     */
    private static final String ERROR_CODE_FALSE = "1";

    private static final String ERROR_CODE_TRUE = "0";

    /**
     * Status "2" is used only when the method argument is empty or null.
     */
    private static final String ERROR_CODE_FAIL = "2";

    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams callMethodParams) {
        // The same Bundle carries either a lone failure status or, on success, the status plus the
        // serialized list.
        Bundle resultBundle = new Bundle();
        if (context == null) {
            Logger.warn(TAG, "doBusiness context is null");
            resultBundle.putString("Is_Query_Succeed", ERROR_CODE_FALSE);
            return resultBundle;
        }

        // launcher type 5 is the simple launcher
        int launcherType = LauncherApplication.getLauncherPolicy().getLauncherType();
        // In this mode the request is refused with status "1" before the argument is read.
        if (launcherType == 5) {
            Logger.ii(TAG, "doBusiness simple launcher policy");
            resultBundle.putString("Is_Query_Succeed", ERROR_CODE_FALSE);
            return resultBundle;
        }

        // 获取传入的formInfo
        String argString = callMethodParams.getMethodArgs();
        if (TextUtils.isEmpty(argString)) {
            Logger.warn(TAG, "doBusiness formInfo is null");
            resultBundle.putString("Is_Query_Succeed", ERROR_CODE_FAIL);
            return resultBundle;
        }

        FormInfoToExternal formInfo;
        try {
            // A malformed argument yields status "1", while "2" is kept for an empty one.
            formInfo = new Gson().fromJson(argString, FormInfoToExternal.class);
        } catch (JsonSyntaxException exception) {
            Logger.warn(TAG, "doBusiness JsonSyntaxException");
            resultBundle.putString("Is_Query_Succeed", ERROR_CODE_FALSE);
            return resultBundle;
        }

        // queryFormInfo fills this set in place, so records that compare equal collapse into one,
        // and the output order is not the scan order.
        Set<FormInfoToExternal> queryList = new HashSet<>(16);
        String isSucceedResultCode = queryFormInfo(context, formInfo, queryList);

        // 查询失败时直接返回错误码
        if (!ERROR_CODE_TRUE.equals(isSucceedResultCode)) {
            resultBundle.putString("Is_Query_Succeed", isSucceedResultCode);
            return resultBundle;
        }

        FormInfoList formInfoList = new FormInfoList();
        // The ArrayList copies the elements, so clearing the set afterwards leaves the serialized
        // list intact.
        formInfoList.setFormInfoList(new ArrayList<>(queryList));
        queryList.clear();
        resultBundle.putString("Is_Query_Succeed", ERROR_CODE_TRUE);
        resultBundle.putString("Query_Result", new Gson().toJson(formInfoList));
        // The log reports the JSON string's length in characters, not the number of forms, and
        // serializes the list a second time to get it.
        Logger.ii(TAG,
            String.format(Locale.ENGLISH, "doBusiness result Is_Query_Succeed:0, formInfoList length:%d",
                new Gson().toJson(formInfoList).length()));
        return resultBundle;
    }

    private String queryFormInfo(Context context, FormInfoToExternal formInfo,
        Set<FormInfoToExternal> resultSet) {
        // Only rows of that item type are fetched, and the null projection requests all columns.
        String[] selectionArgs = new String[1];
        // item type 9 is a form
        selectionArgs[0] = String.valueOf(9);
        // The index is read once before the scan, so every matching record carries the same main
        // screen index.
        String defaultScreenIndex = getDefaultScreenId();
        try (Cursor cursor = context.getContentResolver().query(ModelWriter.getContentUri(), null,
            "itemType=?", selectionArgs, null)) {
            // A null cursor ends the loop at once, which gives success with an empty result.
            while (cursor != null && cursor.moveToNext()) {
                final String intentStr =
                    cursor.getString(cursor.getColumnIndexOrThrow("intent"));
                // Rows with an empty intent or one without a component are skipped, but an intent
                // string that fails to parse throws and fails the whole query with status "1".
                Intent intent = TextUtils.isEmpty(intentStr) ? null : Intent.parseUri(intentStr, 0);
                if (intent == null || intent.getComponent() == null) {
                    continue;
                }

                final ComponentName component = intent.getComponent();
                final String bundleName = component.getPackageName();
                final String moduleName = intent.getStringExtra("ohos.extra.param.key.module_name");
                final String abilityName = component.getClassName();
                if (formInfo.isSameTypeForm(bundleName, moduleName, abilityName)) {
                    // Missing extras default to -1 here and for dimension and scene type, so the
                    // caller sees -1 for unknown values.
                    long formId = intent.getLongExtra("ohos.extra.param.key.form_identity", -1);
                    int screenKey = cursor.getInt(cursor.getColumnIndexOrThrow("screen"));
                    // The output gets the screen rank derived from the row's screen id, while the
                    // log below keeps the raw id.
                    int screen = Utils.getScreenRankByScreenId(screenKey);
                    int dimensions = intent.getIntExtra("ohos.extra.param.key.form_dimension", -1);
                    FormInfoToExternal format = new FormInfoToExternal();
                    format.setBundleName(bundleName);
                    format.setModuleName(moduleName);
                    format.setAbilityName(abilityName);
                    format.setFormId(formId);
                    format.setScreen(screen);
                    format.setDimensions(dimensions);
                    format.setMainScreenIndex(defaultScreenIndex);
                    format.setPortfolioId(intent.getStringExtra("portfolioId"));
                    int sceneType = intent.getIntExtra("sceneType", -1);
                    format.setSceneType(sceneType);

                    // 查询是否是堆叠服务卡片或真卡堆叠
                    Optional<FormInfoToExternal.StackInfo> stackInfoOptional = queryStackInfo(formId, cursor);
                    // Forms outside a stack get a null stack info.
                    FormInfoToExternal.StackInfo stackInfoExternal = stackInfoOptional.orElse(null);
                    format.setStackInfo(stackInfoExternal);

                    resultSet.add(format);

                    logQueryFormInfo(cursor, formId, screenKey, dimensions, stackInfoExternal);
                }
            }
        } catch (IllegalArgumentException | SecurityException | URISyntaxException e) {
            Log.e(TAG, "queryFormInfo error");
            return ERROR_CODE_FALSE;
        } catch (Exception e) {
            Log.e(TAG, "queryFormInfo Exception");
            return ERROR_CODE_FALSE;
        }
        return ERROR_CODE_TRUE;
    }

    private void logQueryFormInfo(Cursor cursor, long formId, int screenKey, int dimensions,
        FormInfoToExternal.StackInfo stackInfoExternal) {
        // These columns are read only for the log line, so the cursor must still sit on the
        // matched row, which holds because this runs before the next moveToNext.
        int containerKey = cursor.getInt(cursor.getColumnIndexOrThrow("container"));
        int cellX = cursor.getInt(cursor.getColumnIndexOrThrow("cellX"));
        int cellY = cursor.getInt(cursor.getColumnIndexOrThrow("cellY"));
        // A value of -1 marks a form that is not in a stack in the log.
        long stackId = -1;
        int stackChildCount = -1;
        if (stackInfoExternal != null) {
            stackId = stackInfoExternal.getStackId();
            stackChildCount = stackInfoExternal.getItemCount();
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "query : formId=%d, screen=%d, container=%d, cellX=%d, cellY=%d, dimensions=%d, stackId=%d, stackChild=%d",
            formId, screenKey, containerKey, cellX, cellY, dimensions, stackId, stackChildCount));
    }

    private Optional<FormInfoToExternal.StackInfo> queryStackInfo(long formId, Cursor cursor)
        throws URISyntaxException {
        final String extendInfo =
            cursor.getString(cursor.getColumnIndexOrThrow("extendInfo_1"));
        // The extendInfo_1 column holds a second intent URI, and an empty value means the form is
        // not stacked.
        Intent extendInfoIntent = TextUtils.isEmpty(extendInfo) ? null : Intent.parseUri(extendInfo, 0);
        if (extendInfoIntent == null) {
            return Optional.empty();
        }
        // container -105 marks an ability form stack
        final int containerType = extendInfoIntent.getIntExtra("workspace_container", -100);
        // A missing extra defaults to -100, which never equals -105, so such rows count as
        // unstacked.
        if (containerType != -105) {
            return Optional.empty();
        }

        // For a stacked form the row's container column is the stack id, which is the key into
        // LauncherModel's stack map.
        final long stackId = cursor.getLong(cursor.getColumnIndexOrThrow("container"));
        FormInfoToExternal.StackInfo stackInfoFormExternal = new FormInfoToExternal.StackInfo();
        stackInfoFormExternal.setStackId(stackId);

        final Map<Long, FormStackInfo> abilityFormStacks = LauncherModel.getAbilityFormStacks();
        // If the stack is absent from the map, the stack info is still returned, with only its id
        // set and the other fields left unset.
        if (abilityFormStacks != null && abilityFormStacks.containsKey(stackId)) {
            FormStackInfo formStackInfo = abilityFormStacks.get(stackId);
            if (formStackInfo != null) {
                stackInfoFormExternal.setItemCount(formStackInfo.getTotalPage());
                // The float depth is cast to int, so a Z of 2.0 becomes index 2, and a view that
                // is not found gives -1.
                stackInfoFormExternal.setParentFormIndex((int) getFormIndexOfStack(formId, formStackInfo));
                stackInfoFormExternal.setIsSupportAutoSwitch(formStackInfo.isSupportAutoSwitch());
            }
        }

        return Optional.of(stackInfoFormExternal);
    }

    /**
     * Uses the host view's Z value as the form's position in the stack, and returns -1 when the
     * stack group, its stack view or the host view for formId is absent.
     */
    private float getFormIndexOfStack(long formId, FormStackInfo formStackInfo) {
        AbilityFormStackView abilityFormStackView =
            Optional.ofNullable(formStackInfo.getStackGroup())
                .map(AbilityFormStackGroup::getFormStackView)
                .orElse(null);
        if (abilityFormStackView != null) {
            Optional<AbilityFormHostView> optional = abilityFormStackView.getHostViewById(formId);
            return optional.map(View::getZ).orElse((float) -1);
        }
        return -1;
    }

    /**
     * Falls back to "0" when no Launcher instance exists, and otherwise asks the launcher for its
     * default screen id with 0 as the argument.
     */
    private String getDefaultScreenId() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return String.valueOf(0);
        }
        return String.valueOf(launcher.getDefaultScreenId(0));
    }
}
