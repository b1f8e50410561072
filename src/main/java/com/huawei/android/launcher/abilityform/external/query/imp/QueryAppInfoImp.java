/*
 * Reads launcher rows matched by a caller-built selection from the launcher content provider and
 * turns each row whose intent names a component into an app entry, grouped by the row's container
 * value. Each entry carries the package name, the region given to the constructor and a clone flag
 * worked out from the package and the row's profile. The helper superclass supplies the parameter
 * check, intent parsing and map grouping. Any exception ends the scan, and whatever was collected
 * before it is returned.
 */
package com.huawei.android.launcher.abilityform.external.query.imp;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.abilityform.external.AppInfoForSuggestion;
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
 * implementation of getting app info
 */
public class QueryAppInfoImp extends QueryLauncherInfoHelper implements IQueryLauncherInfoInterface<AppInfoForSuggestion> {
    private static final String TAG = "QueryAppInfoImp";

    /**
     * Region string put unchanged into every entry this instance builds, whatever row the entry
     * came from.
     */
    private final String mRegion;

    /**
     * constructor
     *
     * @param region - the region that app at
     */
    public QueryAppInfoImp(String region) {
        mRegion = region;
    }

    /**
     * get app info
     *
     * @param context - the context
     * @param selection - the sql selection
     * @param selectionArgs - the items of selection
     * @return key: the container id; value: the app info of the container
     */
    @Override
    public Map<Long, List<AppInfoForSuggestion>> query(Context context, String selection, String[] selectionArgs) {
        if (!isQueryParamValid(context, selection, selectionArgs)) {
            Logger.warn(TAG, "query app info params invalid");
            return new HashMap<>();
        }
        String order = "cellY";
        Map<Long, List<AppInfoForSuggestion>> appInfos = new HashMap<>();
        // All columns are requested and rows come back ordered by cellY; putItemToMap appends, so
        // each container's list keeps that order.
        try (Cursor cursor = context.getContentResolver().query(ModelWriter.getContentUri(), null, selection,
                selectionArgs, order)) {
            while (cursor != null && cursor.moveToNext()) {
                // A row with an empty or unparsable intent, or an intent without a component,
                // gives an empty Optional and is skipped.
                ComponentName cn = getComponent(cursor).orElse(null);
                if (cn == null) {
                    continue;
                }
                int profileId = cursor.getInt(cursor.getColumnIndexOrThrow("profileId"));
                // The stored profileId is looked up as a user serial number, and the handle is
                // passed with the package name to the clone check.
                UserHandleCompat userHandle = UserManagerCompat.getInstance(LauncherApplication.getActiveInstance())
                        .getUserForSerialNumber(profileId);
                String pkg = cn.getPackageName();
                boolean isClone = CloneAppManager.getInstance().isCloneAppByPkg(pkg, userHandle);
                AppInfoForSuggestion appInfoForSuggestion = new AppInfoForSuggestion(cn.getPackageName(), mRegion, isClone);
                putItemToMap(appInfos, cursor.getLong(cursor.getColumnIndexOrThrow("container")),
                        appInfoForSuggestion);
            }
        } catch (IllegalArgumentException | SecurityException exception) {
            // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException; this
            // and any other exception stop the loop, and the entries built so far are still
            // returned.
            Logger.err(TAG, "query app info error");
        } catch (Exception exception) {
            Logger.err(TAG, "query app info exception");
        }
        return appInfos;
    }
}
