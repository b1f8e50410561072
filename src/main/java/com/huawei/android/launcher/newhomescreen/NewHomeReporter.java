/*
 * Sends launcher analytics events for the new home screen flow and keeps a local copy of the last
 * values so they can be sent again. Each public report method rejects a null context or an
 * out-of-range value. It then writes the value as a long into a private preferences file and hands
 * a one- or two-field JSON object to LauncherReporter under a fixed event id.
 * supplementaryReportNewHomeDot later reads those cached values back and resends all three events
 * together, counting resends in a global system setting so that no more than two happen. The two
 * guide-dialog methods report directly without caching anything.
 */
package com.huawei.android.launcher.newhomescreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenConstants;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeReporter {
    private static final String TAG = "NewHomeReporter ";

    public static void reportInterfaceOccurScene(Context context, int occurScenario) {
        if (context == null) {
            Logger.err(TAG, "reportInterfaceOccurScene context null");
            return;
        }
        if (!isOccurScenarioValid(occurScenario)) {
            Logger.err(TAG, "reportInterfaceOccurScene occurScenario invalid");
            return;
        }
        // The value is cached before sending so the supplementary path can replay it later; the
        // int goes through the long overload and is narrowed back to int when read.
        storeValue2Preference(context, "newHomeReport_occurrenceScenario",
                occurScenario);
        reportInterfaceOccurSceneDirectly(context, occurScenario);
    }

    private static void reportInterfaceOccurSceneDirectly(Context context, int occurScenario) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("occurrenceScenario", occurScenario);
            LauncherReporter.reportDataByJsonObject(context, 913,
                    jsonObject);
        } catch (JSONException e) {
            // Only logging happens here; if building the object fails, nothing is handed to the
            // reporter.
            Logger.err(TAG, "reportInterfaceOccurSceneDirectly meet error");
        }
    }

    public static void reportInterfaceUserChoice(Context context, int userChoice) {
        if (context == null) {
            Logger.err(TAG, "reportInterfaceUserChoice context null");
            return;
        }
        if (!isUserChoiceValid(userChoice)) {
            Logger.err(TAG, "reportInterfaceUserChoice occurScenario invalid");
            return;
        }
        storeValue2Preference(context, "newHomeReport_userSelection", userChoice);
        reportInterfaceUserChoiceDirectly(context, userChoice);
    }

    private static void reportInterfaceUserChoiceDirectly(Context context, int userChoice) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("userSelection", userChoice);
            LauncherReporter.reportDataByJsonObject(context, 914,
                    jsonObject);
        } catch (JSONException e) {
            Logger.err(TAG, "reportInterfaceUserChoiceDirectly meet error");
        }
    }

    public static void reportInterfaceDwellTime(Context context, long stayTime, long applyTime) {
        if (context == null) {
            Logger.err(TAG, "reportInterfaceDwellTime context null");
            return;
        }
        if (!isDwellTimeValid(stayTime)) {
            Logger.err(TAG, "reportInterfaceDwellTime dwell time invalid");
            return;
        }
        // Both times are cached, but only stayTime was range-checked above; applyTime is stored
        // and sent whatever its value, negatives included.
        storeValue2Preference(context, "newHomeReport_interfaceDwellTime", stayTime);
        storeValue2Preference(context, "newHomeReport_themeApplyTime", applyTime);
        reportInterfaceDwellTimeDirectly(context, stayTime, applyTime);
    }

    private static void reportInterfaceDwellTimeDirectly(Context context, long stayTime, long applyTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("interfaceDwellTime", stayTime);
            jsonObject.putOpt("themeApplyTime", applyTime);
            LauncherReporter.reportDataByJsonObject(context, 915,
                    jsonObject);
        } catch (JSONException e) {
            Logger.err(TAG, "reportInterfaceDwellTimeDirectly meet error");
        }
    }

    /**
     * 缓存运营上报数据到SP
     *
     * @param context Context
     * @param key String
     * @param value long
     */
    private static void storeValue2Preference(Context context, String key, long value) {
        // Both preference helpers open the same file name, so values written here are the ones
        // getValueFromPreference reads back; apply() writes asynchronously and reports no failure
        // to the caller.
        SharedPreferences sharedPref = context.getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE);
        if (sharedPref == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 从SP获取缓存运营上报的数据
     *
     * @param context Context
     * @param key String
     * @param defaultValue long
     * @return long
     */
    private static long getValueFromPreference(Context context, String key, long defaultValue) {
        // The default is returned when the key was never written; the callers pass -1, which every
        // validity check below rejects.
        SharedPreferences sharedPref = context.getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE);
        if (sharedPref == null) {
            return defaultValue;
        }
        return sharedPref.getLong(key, defaultValue);
    }

    /**
     * 补充上报新首页运营数据，最多补充上报两次
     */
    public static void supplementaryReportNewHomeDot(Context context) {
        if (context == null) {
            Logger.err(TAG, "supplementaryReportNewHomeDot error for context null");
            return;
        }
        // The global flag reads as 0 when absent, so a device that never finished the guide gets
        // no resend at all.
        int isUserFinishGuide = Settings.Global.getInt(context.getContentResolver(),
                NewHomeScreenConstants.getKeyForIsFinishGuidePage(), 0);
        if (isUserFinishGuide == 0) {
            Logger.info(TAG, "supplementaryReportNewHomeDot introduce activity not create before");
            return;
        }
        // Counts completed resends: 0 allows the first, which stores 1; 1 allows the second, which
        // stores 2; 2 stops here for good.
        int supplementaryReportNum = Settings.Global.getInt(context.getContentResolver(),
                "newHomeReport_supplementaryNum", 0);
        if (supplementaryReportNum >= 2) {
            Logger.info(TAG, "supplementaryReportNewHomeDot arrive to max report num");
            return;
        }
        supplementaryReportNewHomeDot(context, supplementaryReportNum);
    }

    /**
     * 新首页强更弹窗出现上报点
     *
     * @param context Context
     */
    public static void reportShowNewHomeGuideDialog(Context context) {
        if (context == null) {
            return;
        }
        // Event 950 carries no payload, only the event id.
        LauncherReporter.reportData(context, 950);
    }

    /**
     * 强更弹框上报确定、取消、关闭三种结果
     *
     * @param context Context
     * @param result String
     */
    public static void reportResultOfNewHomeGuideDialog(Context context, String result) {
        if (context == null) {
            return;
        }
        // The result string is placed into the JSON template through the format pattern; the
        // dialog activity passes "0", "1" or "2".
        LauncherReporter.reportData(context, 951,
                "{\"result\":\"%s\"}", result);
    }

    /**
     * 进行运营事件的补充上报
     * 缓存的数据有效才补充上报
     *
     * @param context Context
     * @param supplementaryReportNum int
     */
    private static void supplementaryReportNewHomeDot(Context context, int supplementaryReportNum) {
        // Each cached value defaults to -1, so any key that was never written fails validation
        // below.
        int occurScenario = (int) getValueFromPreference(context,
                "newHomeReport_occurrenceScenario", -1);
        int userChoice = (int) getValueFromPreference(context,
                "newHomeReport_userSelection", -1);
        long dwellTime = getValueFromPreference(context,
                "newHomeReport_interfaceDwellTime", -1);
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "supplementaryReportNewHomeDot occurScenario:%d, userChoice:%d, dwellTime:%d",
                occurScenario, userChoice, dwellTime));
        // All three must pass. For example, scenario 2, choice 1 and dwell 3000 go through, while
        // a never-written choice (-1) aborts the whole resend and leaves the counter unchanged.
        if (!isOccurScenarioValid(occurScenario) || !isUserChoiceValid(userChoice) || !isDwellTimeValid(dwellTime)) {
            Logger.warn(TAG, "supplementaryReportNewHomeDot dot data invalid");
            return;
        }
        reportInterfaceOccurSceneDirectly(context, occurScenario);
        reportInterfaceUserChoiceDirectly(context, userChoice);
        // The apply time is read only after validation and is not checked itself, so -1 is sent if
        // it was never cached.
        long applyTime = getValueFromPreference(context,
                "newHomeReport_themeApplyTime", -1);
        reportInterfaceDwellTimeDirectly(context, dwellTime, applyTime);
        // The counter is bumped only after all three events were handed off, so an aborted attempt
        // does not use up one of the two allowed resends.
        Settings.Global.putInt(context.getContentResolver(),
                "newHomeReport_supplementaryNum", supplementaryReportNum + 1);
    }

    private static boolean isDwellTimeValid(long dwellTime) {
        // Zero counts as valid; only negative values, such as the -1 preference default, are
        // rejected.
        if (dwellTime < 0) {
            return false;
        }
        return true;
    }

    private static boolean isOccurScenarioValid(int occurScenario) {
        // Accepts exactly the values 0 through 3; anything else, including the -1 default, is
        // rejected.
        return occurScenario == 0
                || occurScenario == 1
                || occurScenario == 2
                || occurScenario == 3;
    }

    private static boolean isUserChoiceValid(int userChoice) {
        // Accepts exactly the values 0 through 2; anything else, including the -1 default, is
        // rejected.
        return userChoice == 0
                || userChoice == 1
                || userChoice == 2;
    }
}
