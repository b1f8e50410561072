/*
 * Parses a connection-time query from the sink into RequestConnectingData and builds a
 * ResponseConnectingData by running a fixed sequence of handlers. Each handler reads one part of
 * the request, may update local cast, audio or device state, and fills one field of the response.
 * The response is serialised with the shared Gson instance and returned with code 0. Empty input,
 * a null listener, bad JSON or a null parse result all give 10001. A handler whose request part is
 * absent or false leaves its response field unset, so the reply carries only what was asked for.
 */
package com.huawei.android.launcher.superlauncher.dispatcher;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.castworkspace.manager.CastActivityManager;
import com.huawei.android.launcher.castworkspace.manager.CastDeviceManager;
import com.huawei.android.launcher.castworkspace.manager.CastEventHandler;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.HwAccountUtils;
import com.huawei.android.launcher.castworkspace.utils.PreferenceUtils;
import com.huawei.android.launcher.communication.biconsumer.BaseBiConsumer;
import com.huawei.android.launcher.communication.entry.ParentControlState;
import com.huawei.android.launcher.communication.entry.request.RequestConnectingData;
import com.huawei.android.launcher.communication.entry.request.RequestMap;
import com.huawei.android.launcher.communication.entry.request.RequestSupportDefaultCarSound;
import com.huawei.android.launcher.communication.entry.request.RequestSupportOptimized;
import com.huawei.android.launcher.communication.entry.response.ResponseConnectingData;
import com.huawei.android.launcher.communication.entry.response.ResponseMap;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.entity.SuperDeviceState;
import com.huawei.android.launcher.superlauncher.audio.AudioDeviceChangeMgr;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.superlauncher.util.LauncherParentControl;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.SuperLauncherUtils;
import com.huawei.gson.JsonSyntaxException;

import java.util.Map;
import java.util.Optional;

public class QueryConnectingDataConsumer extends BaseBiConsumer {
    @Override
    public String getTag() {
        return QueryConnectingDataConsumer.class.getSimpleName();
    }

    @Override
    public void accept(String check, ResultListener resultListener) {
        if (TextUtils.isEmpty(check) || resultListener == null) {
            Logger.warn(getTag(), "accept: check is null");
            callbackResult(resultListener, 10001, null);
            return;
        }
        RequestConnectingData request;
        try {
            request = mGson.fromJson(check, RequestConnectingData.class);
        } catch (JsonSyntaxException e) {
            Logger.err(getTag(), "accept: JsonSyntaxException");
            callbackResult(resultListener, 10001, null);
            return;
        }
        // A parse that yields no object is treated the same as a syntax error.
        if (request == null) {
            Logger.warn(getTag(), "accept: request is null");
            callbackResult(resultListener, 10001, null);
            return;
        }
        ResponseConnectingData response = new ResponseConnectingData();
        handleSupportOptimized(request, response);
        handleAllAppAbility(request, response);
        handleSupportPhoneLayout(request, response);
        handleLauncherMode(request, response);
        handleLastLayoutStyle(request, response);
        handleLastDeviceDpi(request, response);
        handleLastDeviceState(request, response);
        handleParentControlState(request, response);
        handleSupportDefaultCarSound(request, response);
        handlePhoneDeviceInfo(request, response);
        handleSupportWallpaperBlur(request, response);
        String dataJson = mGson.toJson(response);
        Logger.info(getTag(), "accept: " + dataJson);
        callbackResult(resultListener, 0, dataJson);
    }

    /**
     * Stores in CastUtil whether the sink supports wallpaper blur, treating a missing flag as
     * false. The response's blur field is set to 1 only when blur is supported and stays unset
     * otherwise.
     */
    private void handleSupportWallpaperBlur(RequestConnectingData request, ResponseConnectingData response) {
        boolean isSupport = Optional.ofNullable(request)
                .map(RequestConnectingData::getQueryWallpaperBlur)
                .orElse(false);
        Logger.info(getTag(), "handleSupportWallpaperBlur: " + isSupport);
        CastUtil.setSinkSupportWallpaperBlur(isSupport);
        if (!isSupport) {
            return;
        }
        // 支持模糊壁纸
        response.setWallpaperBlur(1);
    }

    /**
     * With no supportOptimise entry, nothing changes. Otherwise the sink counts as optimized only
     * when its value equals 17, and only then is the super launcher scene entered. The response
     * always answers 17. Example: sink 17 gives optimized true and response 17, while sink 0 gives
     * false and still response 17.
     */
    private void handleSupportOptimized(RequestConnectingData request, ResponseConnectingData response) {
        RequestSupportOptimized supportOptimized = Optional.ofNullable(request)
                .map(RequestConnectingData::getSupportOptimise)
                .orElse(null);
        if (supportOptimized == null) {
            return;
        }
        boolean isSinkSupportOptimized = supportOptimized
                .getLocalSupportOptimized() == 17;
        CastUtil.setSinkSupportOptimized(isSinkSupportOptimized);
        if (isSinkSupportOptimized) {
            CastActivityManager.getInstance().updateInSuperLauncherScene(true);
        }
        response.setSupportOptimise(17);
    }

    /**
     * A sink value of 1 turns default car sound on in the audio manager, and any other value turns
     * it off. Once the entry is present, the response always carries 1.
     */
    private void handleSupportDefaultCarSound(RequestConnectingData request, ResponseConnectingData response) {
        RequestSupportDefaultCarSound supportDefaultCarSound = Optional.ofNullable(request)
                .map(RequestConnectingData::getSupportDefaultCarSound)
                .orElse(null);
        if (supportDefaultCarSound == null) {
            return;
        }
        int localSupportDefaultCarSound = supportDefaultCarSound.getLocalSupportDefaultCarSound();
        AudioDeviceChangeMgr.getInstance().setSupportDefaultCarSound(localSupportDefaultCarSound == 1
                ? true : false);
        response.setSupportDefaultCarSound(1);
    }

    /**
     * "sinkSupportAllAbility" must be a String, since objectToString returns null for other types
     * and the chain then falls back to 0. Example: "1" gives true, while "x" or a non-string value
     * gives false. The response's all-app ability is set to 1 whenever the map exists.
     */
    private void handleAllAppAbility(RequestConnectingData request, ResponseConnectingData response) {
        Map<String, Object> mapValue = Optional.ofNullable(request.getQueryAllAppAbility())
                .map(RequestMap::getMapValue)
                .orElse(null);
        if (mapValue == null) {
            return;
        }
        int sinkSupportAllAbility = Optional.of(mapValue)
                .map(map -> objectToString(map.get("sinkSupportAllAbility")))
                .map(ability -> {
                    try {
                        return Integer.parseInt(ability);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                })
                .orElse(0);
        boolean isSupportAllAbility = sinkSupportAllAbility == 1;
        CastUtil.setSinkAllAppAbility(isSupportAllAbility);
        response.setAllAppAbility(1);
    }

    /**
     * Only when asked does it reply with the cast proxy manager's launcher mode, using 0 when no
     * proxy manager exists.
     */
    private void handleLauncherMode(RequestConnectingData request, ResponseConnectingData response) {
        boolean queryLauncherMode = Optional.ofNullable(request)
                .map(RequestConnectingData::getRequestLauncherMode)
                .orElse(false);
        if (!queryLauncherMode) {
            return;
        }
        int launcherMode = Optional.ofNullable(CastProxyManagerHelper.getCastProxyManager())
                .map(ICastProxyManager::getLauncherMode)
                .orElse(0);
        response.setLauncherMode(launcherMode);
    }

    /**
     * When asked, the reply is 17 if the phone layout is supported, otherwise 0.
     */
    private void handleSupportPhoneLayout(RequestConnectingData request, ResponseConnectingData response) {
        boolean queryPhoneLayoutAbility = Optional.ofNullable(request)
                .map(RequestConnectingData::getRequestPhoneLayoutAbility)
                .orElse(false);
        if (!queryPhoneLayoutAbility) {
            return;
        }
        int phoneLayoutAbility = CastEventHandler.isSupportPhoneLayout()
                ? 17 : 0;
        response.setPhoneLayoutAbility(phoneLayoutAbility);
    }

    /**
     * Both layoutKey and defaultLayout must be non-empty strings, and defaultLayout must parse as
     * an int; otherwise the reply is 10001. The parsed default is passed as the fallback when
     * reading the style stored under layoutKey. It is read from the account user profile when an
     * account is present, or from shared preferences otherwise.
     */
    private void handleLastLayoutStyle(RequestConnectingData request, ResponseConnectingData response) {
        Map<String, Object> value = Optional.ofNullable(request.getRequestLastLayoutStyle())
                .map(RequestMap::getMapValue)
                .orElse(null);
        if (value == null) {
            return;
        }
        String layoutKey = objectToString(value.get("layoutKey"));
        String defaultLayoutStyle = objectToString(value.get("defaultLayout"));
        if (TextUtils.isEmpty(layoutKey) || TextUtils.isEmpty(defaultLayoutStyle)) {
            response.setLastLayoutStyle(10001);
            return;
        }
        int layoutStyle;
        try {
            layoutStyle = Integer.parseInt(defaultLayoutStyle);
        } catch (NumberFormatException e) {
            response.setLastLayoutStyle(10001);
            return;
        }
        // 取得layoutStyle
        Context context = Optional.ofNullable(CastProxyManagerHelper.getCastProxyManager())
                .map(ICastProxyManager::getApplication)
                .orElse(null);
        if (HwAccountUtils.getAccount(context).isPresent()) {
            layoutStyle = HwAccountUtils.getUserProfile(context, layoutKey, layoutStyle);
        } else {
            layoutStyle = PreferenceUtils.getIntValueFromPreference(context, layoutKey, layoutStyle);
        }
        response.setLastLayoutStyle(layoutStyle);
    }

    /**
     * Returns the object only when it is a String. Numbers, booleans, nested values and null all
     * map to null, which the callers treat as a missing value.
     */
    private String objectToString(Object object) {
        if (object instanceof String) {
            return (String) object;
        }
        return null;
    }

    /**
     * A non-empty, numeric "dpi" string is set as the logic dpi, and the reply carries the source
     * dpi from the device manager rather than the value received. Empty or non-numeric input gives
     * 10001 and leaves the logic dpi unchanged.
     */
    private void handleLastDeviceDpi(RequestConnectingData request, ResponseConnectingData response) {
        Map<String, Object> value = Optional.ofNullable(request.getRequestDeviceDpi())
                .map(RequestMap::getMapValue)
                .orElse(null);
        if (value == null) {
            return;
        }
        String dpi = objectToString(value.get("dpi"));
        if (TextUtils.isEmpty(dpi)) {
            response.setDeviceDpi(10001);
            return;
        }
        int dpiValue;
        try {
            dpiValue = Integer.parseInt(dpi);
        } catch (NumberFormatException e) {
            response.setDeviceDpi(10001);
            return;
        }
        CastDeviceManager.getInstance().setLogicDpi(dpiValue);
        response.setDeviceDpi(CastDeviceManager.getInstance().getSourceDpi());
    }

    /**
     * When requested, the phone device parameters map from the device manager is wrapped into the
     * response.
     */
    private void handlePhoneDeviceInfo(RequestConnectingData request, ResponseConnectingData response) {
        boolean isNeedPhoneDeviceInfo = Optional.ofNullable(request)
                .map(RequestConnectingData::getRequestPhoneDeviceInfo)
                .orElse(false);
        if (!isNeedPhoneDeviceInfo) {
            return;
        }
        Map<String, Object> phoneDeviceInfo = CastDeviceManager.getInstance().getPhoneDeviceParams();
        response.setResponsePhoneDeviceInfo(new ResponseMap(phoneDeviceInfo));
    }

    /**
     * When only Wi-Fi is disabled, this turns Wi-Fi on and marks the state as enabled before
     * replying, so the sink sees Wi-Fi as enabled.
     */
    private void handleLastDeviceState(RequestConnectingData request, ResponseConnectingData response) {
        boolean isNeedDeviceState = Optional.ofNullable(request)
                .map(RequestConnectingData::getQueryDeviceState)
                .orElse(false);
        if (!isNeedDeviceState) {
            return;
        }
        SuperDeviceState state = FeatureEnablerManager.getInstance().getDeviceState();
        if (state.isOnlyWifiDisable()) {
            SuperLauncherUtils.enableWifi();
            state.setWifiEnabled(true);
        }
        response.setDeviceState(state);
    }

    /**
     * When requested, reports the parental control enabled flag and its list of restricted apps.
     */
    private void handleParentControlState(RequestConnectingData request, ResponseConnectingData response) {
        boolean needParentControl = Optional.ofNullable(request)
                .map(RequestConnectingData::getQueryParentControlState)
                .orElse(false);
        if (!needParentControl) {
            return;
        }
        LauncherParentControl parentControl = FeatureEnablerManager.getInstance().getParentControl();
        ParentControlState state = new ParentControlState();
        state.setEnabled(parentControl.isEnabled());
        state.setRestrictedApps(parentControl.getRestrictedApps());
        response.setParentControlState(state);
    }
}
