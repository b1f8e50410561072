/*
 * Answers an external query for all card stacks on the launcher. The class checks for problems
 * through the inherited hasLogisticException, queries the launcher data with a selection, and
 * returns the list as JSON in a Bundle together with a success flag of "0".
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.abilityform.external.entity.FormStackInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.query.QueryLauncherInfoHelper;
import com.huawei.android.launcher.abilityform.external.query.imp.QueryFormStackInfoImp;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;

import java.util.List;
import java.util.Locale;

/**
 * 提供给外界的获取桌面上的所有卡片堆叠信息
 *
 */
public class GetAllFormStackImp extends QueryLauncherInfoHelper implements ICallMethodTask {

    private static final String TAG = "GetAllFormStackImp";

    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        Bundle extra = new Bundle();

        // 逻辑异常判断，返回的bundle中key封装在hasLogisticException方法中。
        if (hasLogisticException(context, extra)) {
            // On a logic error the Bundle has already been filled by hasLogisticException, so it
            // is returned as it is.
            return extra;
        }

        List<FormStackInfoForSuggestion> formStackList = queryFormStackInfoList(context);
        extra.putString("Is_Query_Succeed", "0");
        extra.putString("Query_Result", new Gson().toJson(formStackList));
        // Only the length of the JSON is logged, not its content. The list is serialized a second
        // time to get that length.
        Logger.ii(TAG,
            String.format(Locale.ENGLISH, "doBusiness result Is_Query_Succeed:0, form stack list content:%d",
                new Gson().toJson(formStackList).length()));
        return extra;
    }

    /**
     * 查询桌面上所有卡片的堆叠信息集合
     *
     * @param context 上下文
     * @return 返回获取到的所有卡片的堆叠信息集合
     */
    private List<FormStackInfoForSuggestion> queryFormStackInfoList(Context context) {
        // These values are bound in order to the two "?" placeholders, itemType and then
        // container, so the query matches only rows where both columns equal these values.
        String[] selectionArgs =
            new String[] {String.valueOf(11), String.valueOf(-100)};
        QueryFormStackInfoImp imp = new QueryFormStackInfoImp();
        // The inherited queryLauncherInfo runs the selection and uses QueryFormStackInfoImp to
        // turn the matching rows into FormStackInfoForSuggestion objects.
        return this.queryLauncherInfo(imp, context, "itemType=? and container=?", selectionArgs);
    }
}
