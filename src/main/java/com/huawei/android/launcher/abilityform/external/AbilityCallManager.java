/*
 * Dispatches external calls by method name to BusinessInterface handlers held in one static map of
 * twelve names. The map is filled once at class load and shared through the single instance that
 * SingletonHolder creates. Callers first ask isExternalCallMethodAvailable, which applies the
 * ability-form feature flag and the name check. They then call handleExternalBusiness, which looks
 * up the handler and returns its Bundle. Unknown or null names get an empty Bundle instead of an
 * exception.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * Ability call manager.
 *
 */
public class AbilityCallManager {
    /**
     * Anonymous HashMap subclass filled in its instance initializer; there is one handler instance
     * per name, reused for every call with that name.
     */
    private static final Map<String, BusinessInterface> BUSINESS_MAP = new HashMap<String, BusinessInterface>(8) {
        {
            put("callGetSpecifiedScreenAppsInfoAndFormsInfo",
                new GetSpecificScreenAppsAndFormsInfoBusinessImp());
            put("callGetSpecificTypeFormsInfo",
                new GetSpecificFormTypeInfoBusinessImp());
            put("resetParentAbilityForm",
                new ResetParentAbilityFormImp());
            put("updateParentAbilityForm",
                new UpdateParentAbilityFormImp());
            put("queryEventLogOfRec",
                new QueryEventLogImp());
            put("removeAbilityForm",
                new RemoveAbilityFormImp());
            put("updateFormStack",
                new UpdateFormStackImp());
            put("formStackStatus",
                new FormStackStatusImp());
            put("notifyFormStackRecommendStatus",
                new NotifyFormStackRecommendStatusImp());
            put("callGetFormStackInfo",
                new GetAllFormStackImp());
            put("callGetSpecifiedScreenInfo",
                new GetSpecifiedScreenInfoImp());
            put("callGetLauncherCurrentScreenIndex",
                new GetLauncherScreenIndexImp());
        }
    };

    /**
     * get instance.
     *
     * @return AbilityCallManager instance
     */
    public static AbilityCallManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * if the external call method is available.
     *
     * @param method called external method name
     * @return true:available; false:not available
     */
    public boolean isExternalCallMethodAvailable(String method) {
        // The feature flag is checked before the name, so on a device without ability forms even a
        // registered name reports unavailable.
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.err("SuggestionCallMethodManager", " current device not support ability form.");
            return false;
        }
        if (method == null) {
            Logger.err("SuggestionCallMethodManager", " isExternalCallMethodAvailable method is null.");
            return false;
        }
        // Exact, case-sensitive key match: "removeAbilityForm" is available, "RemoveAbilityForm"
        // is not.
        return BUSINESS_MAP.containsKey(method);
    }

    /**
     * handle external business.
     *
     * @param context context instance
     * @param method called external method name
     * @param arg data for business
     * @param extra extra param for business
     * @return business result
     */
    public Bundle handleExternalBusiness(Context context, String method, String arg, Bundle extra) {
        // This method does not read the feature flag, so the availability gate holds only when
        // callers call isExternalCallMethodAvailable first.
        if (method == null) {
            Logger.err("SuggestionCallMethodManager", " handleExternalBusiness method is null.");
            // An empty Bundle is the failure signal here; it carries no error key, so callers
            // cannot tell a null name from an unsupported one.
            return new Bundle();
        }
        BusinessInterface business = BUSINESS_MAP.get(method);
        if (business == null) {
            Logger.err("SuggestionCallMethodManager", " handleExternalBusiness method is not supported.");
            return new Bundle();
        }
        // All four inputs pass through unchanged; the method name is forwarded as well.
        return business.doBusiness(context, method, arg, extra);
    }

    /**
     * Singleton holder
     */
    private static class SingletonHolder {
        /**
         * Created the first time getInstance touches SingletonHolder; JVM class initialization
         * runs this once even with concurrent first callers.
         */
        private static final AbilityCallManager INSTANCE = new AbilityCallManager();
    }
}
