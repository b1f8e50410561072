/*
 * Resolves an Intent to a single ability by querying the bundle manager service through a raw
 * Binder transaction, then either reports whether it is a service or launches it. queryAbility
 * serializes the intent, parses the reply into AbilityInfo entries and converts the only match
 * into AbilityData. isServiceAbility and startAbility both depend on it and turn any failure into
 * FormException. Activities go through startActivityWithOptions, which attaches form details to
 * ActivityOptions by reflection before starting. The class keeps no state and is shared through
 * getInstance.
 */
package com.huawei.ohos.localability.base.form;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.android.os.TraceEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.ohos.localability.Form;
import com.huawei.ohos.localability.FormException;
import com.huawei.ohos.localability.FormException.FormError;
import com.huawei.ohos.localability.base.form.AbilityInfo.AbilityKind;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AbilityStartUtils {
    private static final AbilityStartUtils instance = new AbilityStartUtils();

    /**
     * disable default constructor
     */
    private AbilityStartUtils() {
        // do nothing
    }

    /**
     * get instance
     *
     * @return instance
     */
    public static AbilityStartUtils getInstance() {
        return instance;
    }

    /**
     * query ability from bms
     *
     * @param intent intent
     * @return ability data.
     */
    private AbilityData queryAbility(Intent intent) throws FormException {
        // Stays empty on every failure path below, so a missing proxy, an error reply or a
        // RemoteException all end in the size check throwing FormException.
        List<AbilityInfo> resultList = new ArrayList<>(0);
        IBinder bundleManager = BundleManagerProxy.getBmsProxy();
        if (bundleManager != null) {
            Parcel data1 = Parcel.obtain();
            Parcel data2 = Parcel.obtain();
            BaseFormInfo baseForm = new FormIntent(intent);
            // The request is the interface token, a 1 marker, the intent as written by FormIntent,
            // a 0, then the user id; reordering these writes changes what the service reads.
            data1.writeInterfaceToken("OHOS.AppExecFwk.IBundleMgr");
            data1.writeInt(1);
            baseForm.writeToParcel(data1, 0);
            try {
                data1.writeInt(0);
                // The user id sent is what UserHandleEx.getUserId derives from this process's uid.
                data1.writeInt(UserHandleEx.getUserId(Process.myUid()));
                // Transaction code 45 selects the service operation; with flags 0 the call is
                // synchronous, so data2 is filled when it returns.
                bundleManager.transact(45, data1, data2, 0);
                if (data2.readInt() != 0) {
                    // reply != 0 means failed
                    Log.e("AbilityStartUtils", "queryAbilityFromBms code error");
                } else {
                    // The entry count must lie between 0 and 20; outside that range nothing is
                    // read, so a count of 25 is logged and the list stays empty.
                    int resultLenth = data2.readInt();
                    if (resultLenth > 20 || resultLenth < 0) {
                        Log.e("AbilityStartUtils",
                                "queryAbilityFromBms length error, length is " + resultLenth);
                    } else {
                        for (int i = 0; i < resultLenth; i++) {
                            // Each entry is prefixed by a presence boolean; a false entry is
                            // skipped without reading further data.
                            if (data2.readBoolean()) {
                                // Parsed by ExtendedAbilityInfo's creator and cast to AbilityInfo,
                                // which is why startAbility can later test info for the
                                // ExtendedAbilityInfo type.
                                AbilityInfo info = (AbilityInfo) ExtendedAbilityInfo.CREATOR.createFromParcel(data2);
                                resultList.add(info);
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                Log.e("AbilityStartUtils", "getBmsProxy transact accur exception:" + e);
            } finally {
                // Both parcels are recycled in finally, after all reads from data2 are done.
                data1.recycle();
                data2.recycle();
            }
        } else {
            Log.e("AbilityStartUtils", "getBmsProxy return null");
        }
        // Zero matches and several matches are both failures; only a unique ability may be
        // started.
        if (resultList.size() != 1) {
            Log.e("AbilityStartUtils",
                    "getAbilityData, didn't return one specific ability, cause error");
            throw new FormException(FormError.START_ABILITY_FAILED,
                    "ability can not be found, can't start ability");
        }
        AbilityInfo abilityInfo = resultList.get(0);
        AbilityData abilityData = ServiceConnectUtils.convertToAbilityData(abilityInfo);
        // The converter's result is rejected when it or its info is null, so callers may
        // dereference info directly.
        if (abilityData == null || abilityData.info == null) {
            Log.e("AbilityStartUtils", "getAbilityData, convert to abilityData failed");
            throw new FormException(FormError.START_ABILITY_FAILED,
                    "ability can not be found, can't start ability");
        } else {
            return abilityData;
        }
    }

    /**
     * judge if it is service ability
     *
     * @param intent intent
     * @return true if it is service ability
     */
    public boolean isServiceAbility(Intent intent) throws FormException {
        if (intent == null) {
            Log.e("AbilityStartUtils", "isOHOSService, startAbility intent is null!");
            throw new FormException(FormError.START_ABILITY_FAILED,
                    "intent is null, can't start ability");
        }
        // A failure to resolve exactly one ability throws rather than returning false.
        boolean serviceAbility = (queryAbility(intent).info.getType() == AbilityKind.SERVICE);
        if (!serviceAbility) {
            return false;
        }
        return true;
    }

    /**
     * startAbility with context
     * include launch hap
     *
     * @param context context
     * @param intent  intent
     * @param form form 目前仅用来设置启动形式
     */
    public void startAbility(Context context, Intent intent, Form form) throws FormException {
        if (context == null || intent == null) {
            Log.e("AbilityStartUtils", "startAbility intent or context is null!");
            throw new FormException(FormError.START_ABILITY_FAILED,
                    "context or intent is null, can't start ability");
        }
        AbilityData abilityData = queryAbility(intent);
        AbilityInfo info = abilityData.info;
        // If the resolved info carries an extend param whose openharmonyApp is true, a copy of the
        // caller's intent is launched as is, without pointing it at the resolved component.
        if (info instanceof ExtendedAbilityInfo) {
            try {
                String extendParam = ((ExtendedAbilityInfo) info).getExtendParam();
                Log.i("AbilityStartUtils", "extend param is:" + extendParam);
                JSONObject json = new JSONObject(extendParam);
                boolean isOHos = json.optBoolean("openharmonyApp", false);
                if (isOHos) {
                    Log.i("AbilityStartUtils", "start oh hap");
                    Intent launchIntent = new Intent(intent);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityWithOptions(context, launchIntent, form);
                    return;
                }
            } catch (JSONException e) {
                // A malformed extend param only logs; execution falls through to the
                // component-based launch below.
                Log.w("AbilityStartUtils", "parse extendParam error occurs");
            }
        } else {
            Log.i("AbilityStartUtils", "info is not InterworkAbilityInfo");
        }
        info = abilityData.info;
        Intent launchIntent = new Intent(intent);
        // Pins the copy to the resolved bundle and class so the intent is not resolved again,
        // leaving the caller's intent untouched.
        launchIntent.setComponent(new ComponentName(abilityData.bundleName, abilityData.className));
        if (info.getType() == AbilityKind.PAGE) {
            try {
                // NEW_TASK is needed because context may not be an Activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If form is null, startActivityWithOptions logs and starts the activity without
                // options.
                startActivityWithOptions(context, launchIntent, form);
            } catch (ActivityNotFoundException e) {
                // Launch errors are rethrown as FormException; only the SecurityException message
                // is kept.
                throw new FormException(FormError.START_ABILITY_FAILED);
            } catch (SecurityException e) {
                throw new FormException(FormError.START_ABILITY_FAILED, e.getMessage());
            }
        } else if (info.getType() == AbilityKind.SERVICE) {
            try {
                context.startService(launchIntent);
            } catch (SecurityException e) {
                throw new FormException(FormError.START_ABILITY_FAILED);
            } catch (IllegalStateException e) {
                throw new FormException(FormError.START_ABILITY_FAILED,
                        "caller is wrong state, can't start ability");
            }
        } else {
            // Any kind besides PAGE and SERVICE, including UNKNOWN, PROVIDER and WEB, is refused.
            Log.e("AbilityStartUtils", "AbilityStartUtils::startLocalAbility not page an service ability");
            throw new FormException(FormError.START_ABILITY_FAILED,
                    "caller is wrong state, can't start ability");
        }
    }

    /**
     * start activity with options whose extra bundle carries the form info
     *
     * @param context context
     * @param intent  intent
     * @param form    form
     */
    public void startActivityWithOptions(Context context, Intent intent, Form form) {
        // A null form means the activity is started without options.
        if (form == null) {
            Log.e("AbilityStartUtils", "AbilityStartUtils setStartingWindowType, form is null");
            context.startActivity(intent);
            return;
        }

        // Options come from the form's animation when it supplies them, otherwise a basic
        // ActivityOptions, so options is non-null at the start call.
        ActivityOptions options = null;
        if (form.getAnimation() != null) {
            options = form.getAnimation().onGetAnimation();
        }
        if (options == null) {
            options = ActivityOptions.makeBasic();
        }

        Log.i("AbilityStartUtils", "AbilityStartUtils setStartingWindowType");
        try {
            // addExtraBundle is reached by reflection; if the lookup or the call fails, the error
            // is logged and the activity still starts with options lacking the extras.
            Method method = ActivityOptions.class.getDeclaredMethod("addExtraBundle",
                    new Class[]{ Bundle.class });
            method.setAccessible(true);
            Bundle extraBundle = new Bundle();
            // The bundle carries a starting-window type of 1 plus the form's ability, bundle, form
            // and module names, its dimension and its id.
            extraBundle.putInt("startSettings.int.startingWindowType", 1);
            extraBundle.putString("ohos.extra.param.key.ability_name", form.getAbilityName());
            extraBundle.putString("ohos.extra.param.key.bundle_name", form.getBundleName());
            extraBundle.putString("ohos.extra.param.key.form_name", form.getFormName());
            extraBundle.putString("ohos.extra.param.key.module_name", form.getModuleName());
            extraBundle.putInt("ohos.extra.param.key.form_dimension", form.getDimension());
            extraBundle.putLong("ohos.extra.param.key.form_identity", form.getId());
            method.invoke(options, new Object[]{ extraBundle });
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException
                | SecurityException e) {
            Log.e("AbilityStartUtils", StringBuilders.newBuilder("fail to setStartingWindowType: ").append(e.getMessage())
                    .toString());
        }
        Log.i("AbilityStartUtils", "AbilityStartUtils setStartingWindowType end");

        // The start call is wrapped in a trace section named contextStartActivity.
        TraceEx.traceBegin(TraceEx.getTraceTagView(), "contextStartActivity");
        context.startActivity(intent, options.toBundle());
        TraceEx.traceEnd(TraceEx.getTraceTagView());
    }
}
