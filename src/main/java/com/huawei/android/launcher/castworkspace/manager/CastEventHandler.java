/*
 * Answers numbered requests taken from CastEventDispatcher. Building the handler with a dispatcher
 * registers nine callbacks, under ids 1001–1006 and 1012–1014. Each callback logs its input,
 * parses it as JSON when it needs parameters, reads or updates device state (layout support,
 * launcher mode, profile values, night mode, dpi, all-app ability, blocklist, activity hiding),
 * and reports a Result to the listener. Result code 0 means success, 10001 marks missing or
 * malformed input, and 10002 means the cast proxy manager is unavailable. The parse helpers send
 * 10001 themselves before returning empty, so callers only return.
 */
package com.huawei.android.launcher.castworkspace.manager;

import android.app.Application;
import android.text.TextUtils;

import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.castworkspace.service.SuperLauncherUiModeManager;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.HwAccountUtils;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.castworkspace.utils.PreferenceUtils;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gson.Gson;
import com.huawei.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

public class CastEventHandler {

    private static final String TAG = "CastEventHandler";

    /**
     * Both properties are read once, when the class loads. A missing property yields "unknown",
     * which makes isQcom7315 false.
     */
    private static final String CHIP_PLATFORM = SystemPropertiesEx.get("ro.board.platform", "unknown");
    private static final String CHIP_MODEL = SystemPropertiesEx.get("ro.soc.model", "unknown");

    /**
     * Each pair is compared element by element against the container's real cell counts. Order
     * matters, so {6, 5} would not match CELL_5X6.
     */
    private static final int[] CELL_4X6 = {4, 6};
    private static final int[] CELL_5X5 = {5, 5};
    private static final int[] CELL_5X6 = {5, 6};
    private static final int[] CELL_4X7 = {4, 7};
    private static final int[] CELL_5X7 = {5, 7};
    private static final int[] CELL_3X4 = {3, 4};

    /**
     * Arrays.asList gives a fixed-size list, and membership is tested with Arrays.equals because
     * arrays have no value equality of their own.
     */
    private static final List<int[]> LIST_LAYOUT = Arrays.asList(
            CELL_4X6,
            CELL_5X5,
            CELL_5X6,
            CELL_4X7,
            CELL_5X7,
            CELL_3X4);

    /**
     * A single Gson instance is shared by every callback and by both parse helpers.
     */
    private final Gson mGson = new Gson();

    /**
     * 查询source设备业务能力
     */
    private final BiConsumer<String, ResultListener> mQuerySourceBusinessAbility = (inputParam, resultListener) -> {
        Logger.info(TAG, "querySourceBusinessAbility enter." +
                " inputParam: " + inputParam);
        final int sourceSupportAllAbility;
        // Either the chip check or an unsupported grid reports no ability. The same combination,
        // negated, is exposed through isSupportPhoneLayout.
        if (isQcom7315() || !isSupportedLayoutType()) {
            Logger.warn(TAG, "querySourceBusinessAbility not support layoutType");
            sourceSupportAllAbility = 0;
        } else {
            // (1 << 4) + 1 is 17, with bits 0 and 4 set. Gson serializes it as the string "17",
            // and the unsupported case gives "0".
            sourceSupportAllAbility = (1 << 4) + 1;
        }
        String outputParam = mGson.toJson(sourceSupportAllAbility);
        callbackResult(resultListener, 0, outputParam);
    };
    /**
     * 查询source lauchner运行模式
     */
    private final BiConsumer<String, ResultListener> mQuerySourceLauncherMode = (inputParam, resultListener) -> {
        Logger.info(TAG, "querySourceLauncherMode enter." +
                " inputParam: " + inputParam);
        ICastProxyManager pm = CastProxyManagerHelper.getCastProxyManager();
        if (pm == null) {
            Logger.warn(TAG, "querySourceLauncherMode castProxyManager is null.");
            callbackResult(resultListener, 10002, "");
            return;
        }
        final int launcherMode = pm.getLauncherMode();
        // The int mode is serialized by Gson as a plain number string, for example 2 becomes "2".
        String outputParam = mGson.toJson(launcherMode);
        callbackResult(resultListener, 0, outputParam);
    };

    /**
     * 查询source帐号同步
     */
    private final BiConsumer<String, ResultListener> mQuerySourceAccountProfile = (inputParam, resultListener) -> {
        Logger.info(TAG, "querySourceAccountProfile enter." +
                " inputParam: " + inputParam);
        // 解析inputParam
        Optional<Map> objLaunchMode = getParamMap(inputParam, resultListener);
        Map map = objLaunchMode.orElse(null);
        if (map == null) {
            Logger.warn(TAG, "querySourceAccountProfile param format fail");
            return;
        }
        Object keyObj = map.get("layoutKey");
        Object defaultObj = map.get("defaultLayout");
        // When Gson parses into a raw Map, JSON numbers become Double. Values must therefore
        // arrive as JSON strings, e.g. {"layoutKey":"k","defaultLayout":"3"}; a bare 3 fails this
        // check and gets 10001.
        if (!(keyObj instanceof String) || !(defaultObj instanceof String)) {
            Logger.warn(TAG, "querySourceAccountProfile: objLayout is invalid.");
            callbackResult(resultListener, 10001, "");
            return;
        }
        String key = (String) keyObj;
        int defaultValue = 0;
        try {
            // "3" parses to 3, while "3.0" or "" throws and is answered with 10001.
            defaultValue = Integer.parseInt((String) defaultObj);
        } catch (NumberFormatException e) {
            Logger.err(TAG, "querySourceAccountProfile: NumberFormatException");
            callbackResult(resultListener, 10001, "");
            return;
        }

        Logger.info(TAG, "querySourceAccountProfile: key: " + key
                + ", defaultValue: " + defaultValue);
        ICastProxyManager pm = CastProxyManagerHelper.getCastProxyManager();
        if (pm == null) {
            Logger.warn(TAG, "querySourceAccountProfile: castProxyManager is null.");
            callbackResult(resultListener, 10002, "");
            return;
        }
        Application application = pm.getApplication();
        int value;
        // With a signed-in account the value comes from the account profile, otherwise from local
        // preferences. The update handler uses the same split, so reads and writes reach the same
        // store for a given account state.
        if (HwAccountUtils.getAccount(application).isPresent()) {
            value = HwAccountUtils.getUserProfile(application, key, defaultValue);
        } else {
            value = PreferenceUtils.getIntValueFromPreference(application, key, defaultValue);
        }
        final int intValue = value;
        // Returned as a decimal string, for example 3 becomes "3".
        String outputParam = "" + intValue;
        callbackResult(resultListener, 0, outputParam);
    };

    /**
     * 更新source帐号同步
     */
    private final BiConsumer<String, ResultListener> mUpdateSourceAccountProfile = (inputParam, resultListener) -> {
        Logger.info(TAG, "updateSourceAccountProfile enter." +
                " inputParam: " + inputParam);
        // 解析inputParam
        Optional<Map> objLaunchMode = getParamMap(inputParam, resultListener);
        Map map = objLaunchMode.orElse(null);
        if (map == null) {
            Logger.warn(TAG, "mUpdateSourceAccountProfile param format fail");
            return;
        }
        Object keyObj = map.get("layoutKey");
        Object valueObj = map.get("layoutValue");
        if (!(keyObj instanceof String) || !(valueObj instanceof String)) {
            Logger.warn(TAG, "updateSourceAccountProfile: objLayout is invalid.");
            callbackResult(resultListener, 10001, "");
            return;
        }
        String key = (String) keyObj;
        int value = 0;
        try {
            value = Integer.parseInt((String) valueObj);
        } catch (NumberFormatException e) {
            Logger.err(TAG, "updateSourceAccountProfile: NumberFormatException");
            callbackResult(resultListener, 10001, "");
            return;
        }

        Logger.info(TAG, "updateSourceAccountProfile: key: " + key
                + ", value: " + value);
        ICastProxyManager pm = CastProxyManagerHelper.getCastProxyManager();
        if (pm == null) {
            Logger.warn(TAG, "updateSourceAccountProfile: castProxyManager is null.");
            callbackResult(resultListener, 10002, "");
            return;
        }
        Application application = pm.getApplication();
        // This mirrors the read path in the 1003 handler: account profile when an account exists,
        // preferences otherwise.
        if (HwAccountUtils.getAccount(application).isPresent()) {
            HwAccountUtils.setUserProfile(application, key, value);
        } else {
            PreferenceUtils.storeIntValueToPreference(application, key, value);
        }
        // A write succeeds with an empty string as the value.
        callbackResult(resultListener, 0, "");
    };

    private final BiConsumer<String, ResultListener> mNotifiyUiMode = (inputParam, resultListener) -> {
        Logger.info(TAG, "notifyUiMode enter." +
                " inputParam: " + inputParam);
        // 解析inputParam
        Optional<Map> objLaunchMode = getParamMap(inputParam, resultListener);
        Map map = objLaunchMode.orElse(null);
        if (map == null) {
            Logger.warn(TAG, "mNotifiyUiMode param format fail");
            return;
        }
        Object isNightObj = map.get("isNight");
        if (!(isNightObj instanceof String)) {
            Logger.warn(TAG, "notifyUiMode: obj is invalid.");
            callbackResult(resultListener, 10001, "");
            return;
        }
        // Only "true", in any letter case, gives true. Any other string, such as "yes" or "1",
        // becomes false without an error.
        final boolean isNight = Boolean.parseBoolean((String) isNightObj);
        Logger.info(TAG, "notifyUiMode: isNight: " + isNight);
        SuperLauncherUiModeManager.getInstance().setNightMode(isNight);
        callbackResult(resultListener, 0, "");
    };

    /**
     * Stores the logic dpi received from the sink and returns the source dpi.
     */
    private final BiConsumer<String, ResultListener> mQuerySourceDeviceDpi = (inputParam, resultListener) -> {
        Logger.info(TAG, "mQuerySourceDeviceDpi enter." +
                " inputParam: " + inputParam);
        // 解析inputParam
        Optional<Map> objMap = getParamMap(inputParam, resultListener);
        Map map = objMap.orElse(null);
        if (map == null) {
            Logger.warn(TAG, "mQuerySourceDeviceDpi param format fail");
            return;
        }
        Object dpiObj = map.get("dpi");
        if (!(dpiObj instanceof String)) {
            Logger.warn(TAG, "mQuerySourceDeviceDpi: objLayout is invalid.");
            callbackResult(resultListener, 10001, "");
            return;
        }
        int logicDpi = 0;
        try {
            logicDpi = Integer.parseInt((String) dpiObj);
        } catch (NumberFormatException e) {
            Logger.err(TAG, "mQuerySourceDeviceDpi: NumberFormatException");
            callbackResult(resultListener, 10001, "");
            return;
        }
        Logger.info(TAG, "mQuerySourceDeviceDpi: logicDpi: " + logicDpi);
        // The sink's logic dpi is stored first, then the source dpi is read and returned as a
        // decimal string.
        CastDeviceManager.getInstance().setLogicDpi(logicDpi);
        final int sourceDpi = CastDeviceManager.getInstance().getSourceDpi();
        Logger.info(TAG, "mQuerySourceDeviceDpi: sourceDpi: " + sourceDpi);
        callbackResult(resultListener, 0, "" + sourceDpi);
    };

    /**
     * 用于查询当前source端全根能力信息
     */
    private final BiConsumer<String, ResultListener> mQuerySourceAllAppAbility = (inputParam, resultListener) -> {
        Logger.info(TAG, "mQuerySourceAllAppAbility enter." +
                " inputParam: " + inputParam);
        Optional<Map> objMap = getParamMap(inputParam, resultListener);
        Map hashMap = objMap.orElse(null);
        if (hashMap == null) {
            Logger.warn(TAG, "mQuerySourceAllAPPAbility param format fail");
            return;
        }
        boolean sinkSupportAllAbility = false;
        Object sinkSupportAllAbilityObject = hashMap.get("sinkSupportAllAbility");
        if (!(sinkSupportAllAbilityObject instanceof String)) {
            Logger.warn(TAG, "mQuerySourceAllAppAbility: sinkSupportAllAbilityObject is invalid.");
            callbackResult(resultListener, 10001, "");
            return;
        } else {
            final int IS_ALL_APP = 1;
            try {
                // Only a string that parses to exactly 1 sets true; "0" or "2" give false. "1.0"
                // throws and is answered with 10001.
                sinkSupportAllAbility = IS_ALL_APP == Integer.parseInt((String) sinkSupportAllAbilityObject);
            } catch (NumberFormatException e) {
                Logger.err(TAG, "mQuerySourceAllAppAbility: NumberFormatException");
                callbackResult(resultListener, 10001, "");
                return;
            }
        }
        Logger.info(TAG, "mQuerySourceAllAppAbility: sinkSupportAllAbilityObject: "
                + sinkSupportAllAbility);
        // The parsed flag is stored through CastUtil before replying, whatever its value.
        CastUtil.setSinkAllAppAbility(sinkSupportAllAbility);
        // source端能力字段
        Integer sourceSupportAllAbilityObject = 1;
        Logger.info(TAG, "mQuerySourceAllAppAbility: sourceSupportAllAbilityObject: "
                + sourceSupportAllAbilityObject);
        callbackResult(resultListener, 0,
                mGson.toJson(sourceSupportAllAbilityObject));
    };

    /**
     * 发送黑名单APP列表
     */
    private final BiConsumer<String, ResultListener> mSendSourceBlocklistAppList = (inputParam, resultListener) -> {
        Logger.info(TAG, "mSendSourceBlocklistAppList enter." +
                " inputParam: " + inputParam);
        // Empty input returns here before getParamList, so no Result is sent for it.
        if (TextUtils.isEmpty(inputParam)) {
            Logger.warn(TAG, "mSendSourceBlocklistAppList param format fail");
            return;
        }
        Optional<List> objList = getParamList(inputParam, resultListener);
        List blocklistAppList = objList.orElse(null);
        // A null or empty parsed list also returns without a callback, and the stored blocklist
        // stays unchanged.
        if (CollectionUtil.isListEmpty(blocklistAppList)) {
            Logger.warn(TAG, "sendBlocklistAppList: blocklistAppList is null");
            return;
        }
        CastWhiteListManager.getInstance().setBlocklistAppList(blocklistAppList);
        // Success here carries a null value instead of an empty string.
        callbackResult(resultListener, 0, null);
    };

    /**
     * 隐藏投屏场景下SuperLauncher的状态
     */
    private final BiConsumer<String, ResultListener> mHideCastLauncherActivity = (inputParam, resultListener) -> {
        Logger.info(TAG, "mHideCastLauncherActivity enter." +
                " inputParam: " + inputParam);
        // The Result is sent only from inside the hideActivity callback, so the listener hears
        // back when CastActivityManager invokes it.
        CastActivityManager.getInstance().hideActivity(lambda -> {
            callbackResult(resultListener, 0, null);
        });
    };

    private CastEventDispatcher mDispatcher;

    /**
     * With a null dispatcher nothing is registered and mDispatcher stays null.
     */
    public CastEventHandler(CastEventDispatcher dispatcher) {
        if (dispatcher == null) {
            Logger.warn(TAG, "dispatcher is null.");
            return;
        }
        mDispatcher = dispatcher;
        init();
    }

    /**
     * Expects a top-level JSON array. An empty string, the literal null (fromJson returns null) or
     * a syntax error each send 10001 and return empty.
     */
    private Optional<List> getParamList(String strInput, ResultListener resultListener) {
        if (TextUtils.isEmpty(strInput)) {
            Logger.warn(TAG, "getParamList: inputParam is invalid.");
            callbackResult(resultListener, 10001, "");
            return Optional.empty();
        }
        try {
            List input = mGson.fromJson(strInput, List.class);
            if (input == null) {
                Logger.warn(TAG, "getParamList: input is null");
                callbackResult(resultListener, 10001, "");
                return Optional.empty();
            }
            return Optional.of(input);
        } catch (JsonSyntaxException e) {
            Logger.warn(TAG, "getParamList: catch JsonSyntaxException");
            callbackResult(resultListener, 10001, "");
            return Optional.empty();
        }
    }

    /**
     * Same contract as getParamList, but for a top-level JSON object parsed into a raw Map.
     */
    private Optional<Map> getParamMap(String strInput, ResultListener resultListener) {
        if (TextUtils.isEmpty(strInput)) {
            Logger.warn(TAG, "getParamMap: inputParam is invalid.");
            callbackResult(resultListener, 10001, "");
            return Optional.empty();
        }
        try {
            Map input = mGson.fromJson(strInput, Map.class);
            if (input == null) {
                Logger.warn(TAG, "getParamMap: input is null");
                callbackResult(resultListener, 10001, "");
                return Optional.empty();
            }
            return Optional.of(input);
        } catch (JsonSyntaxException e) {
            Logger.warn(TAG, "getParamMap: catch JsonSyntaxException");
            callbackResult(resultListener, 10001, "");
            return Optional.empty();
        }
    }

    /**
     * With a null listener the result is dropped without notice.
     */
    private void callbackResult(ResultListener resultListener, int ohResultCode, String value) {
        if (resultListener != null) {
            resultListener.onResult(new Result(ohResultCode, value));
        }
    }

    private void init() {
        if (mDispatcher == null) {
            Logger.warn(TAG, "init dispatcher is null");
            return;
        }
        // Ids 1007–1011 are not registered by this class, so dispatching them through the shown
        // code does nothing.
        mDispatcher.registerHandler(1001, mQuerySourceBusinessAbility);
        mDispatcher.registerHandler(1002, mQuerySourceLauncherMode);
        mDispatcher.registerHandler(1003, mQuerySourceAccountProfile);
        mDispatcher.registerHandler(1004, mUpdateSourceAccountProfile);
        mDispatcher.registerHandler(1005, mNotifiyUiMode);
        mDispatcher.registerHandler(1006, mQuerySourceDeviceDpi);
        mDispatcher.registerHandler(1012, mQuerySourceAllAppAbility);
        mDispatcher.registerHandler(1013, mSendSourceBlocklistAppList);
        mDispatcher.registerHandler(1014, mHideCastLauncherActivity);
    }

    private static boolean isSupportedLayoutType() {
        // The log line reads indexes 0 and 1, so the returned array must hold at least two
        // elements.
        int[] cellNumArr = CalculatorUtils.getContainerRealCellNumArr(0);
        Logger.info(TAG, "getContainerRealCellNumArr"
                + " cellNumArr = [" + cellNumArr[0] + "," + cellNumArr[1] + "]");
        // For example, a real grid of {5, 6} matches CELL_5X6 and returns true, while {6, 5} or
        // {4, 5} returns false.
        return LIST_LAYOUT.stream()
                .anyMatch(cellNum -> Arrays.equals(cellNum, cellNumArr));
    }

    private static boolean isQcom7315() {
        String platform = CHIP_PLATFORM;
        String model = CHIP_MODEL;
        Logger.info(TAG, "isQcom7315: platform: " + platform + " model: " + model);
        // Both comparisons are exact and case-sensitive: the platform must be "lahaina" and the
        // model one of the two listed values.
        return platform.equals("lahaina") && (model.equals("SM7315") || model.equals("SM7325"));
    }

    public static boolean isSupportPhoneLayout() {
        // True exactly when the 1001 handler would reply "17" rather than "0".
        return !isQcom7315() && isSupportedLayoutType();
    }
}
