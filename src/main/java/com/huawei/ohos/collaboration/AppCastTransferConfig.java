/*
 * Holds the two display settings for the APP_CAST_TRANSFER feature, a magic-window mode and an
 * input-method policy, and turns them to and from JSON. Each mode is an enum with an int code, and
 * fromInt maps codes back to constants with a fallback, but the JSON form carries constant names
 * rather than codes. An instance cannot be changed after construction and is only created through
 * fromJsonString, which reads what toJsonString writes.
 */
package com.huawei.ohos.collaboration;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCastTransferConfig extends CollaborationConfig {
    /**
     * JSON keys read and written by this class; a string written with other key names is read back
     * with the default modes.
     */
    public static final String MAGIC_WINDOW_MODE = "magicWindowMode";
    public static final String IME_POLICY_MODE = "imePolicyMode";
    private final MagicWindowMode magicWindowMode;
    private final IMEPolicyMode imePolicyMode;

    private AppCastTransferConfig(MagicWindowMode magicWindowMode,
                                  IMEPolicyMode imePolicyMode) {
        super(CollaborationFeature.APP_CAST_TRANSFER);
        this.magicWindowMode = magicWindowMode;
        this.imePolicyMode = imePolicyMode;
    }

    public enum MagicWindowMode {
        // 一直启动魔窗
        ALWAYS_ENABLE(0),

        // 一直关闭魔窗
        ALWAYS_DISABLE(1),

        ENABLE_IN_FULL_SCREEN_ONLY(2);

        private final int value;

        MagicWindowMode(int value) {
            this.value = value;
        }

        /**
         * Codes 1 and 2 pick their constants; 0 and every other code, such as 7 or -1, give
         * ALWAYS_ENABLE.
         */
        public static MagicWindowMode fromInt(int value) {
            switch (value) {
                case 1:
                    return MagicWindowMode.ALWAYS_DISABLE;
                case 2:
                    return MagicWindowMode.ENABLE_IN_FULL_SCREEN_ONLY;
                case 0:
                default:
                    return MagicWindowMode.ALWAYS_ENABLE;
            }
        }

        public int getValue() {
            return value;
        }
    }

    public enum IMEPolicyMode {
        DISPLAY_IME_POLICY_LOCAL_MODE(0),

        DISPLAY_IME_POLICY_FALLBACK_MODE(1);

        private final int value;

        IMEPolicyMode(int value) {
            this.value = value;
        }

        /**
         * Only code 1 gives the fallback mode; 0 and any unknown code, such as 3, give
         * DISPLAY_IME_POLICY_LOCAL_MODE.
         */
        public static IMEPolicyMode fromInt(int value) {
            switch (value) {
                case 0:
                    return IMEPolicyMode.DISPLAY_IME_POLICY_LOCAL_MODE;
                case 1:
                    return IMEPolicyMode.DISPLAY_IME_POLICY_FALLBACK_MODE;
                default:
                    return IMEPolicyMode.DISPLAY_IME_POLICY_LOCAL_MODE;
            }
        }

        public int getValue() {
            return value;
        }
    }

    public MagicWindowMode getMagicWindowMode() {
        return magicWindowMode;
    }

    public IMEPolicyMode getIMEPolicyMode() {
        return imePolicyMode;
    }

    @Override
    public String toString() {
        return "AppCastTransferConfig{" +
                "magicWindowMode=" + magicWindowMode +
                ", imePolicyMode=" + imePolicyMode +
                '}';
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
            MagicWindowMode magicWindowMode = MagicWindowMode.ALWAYS_ENABLE;
            IMEPolicyMode imePolicyMode = IMEPolicyMode.DISPLAY_IME_POLICY_LOCAL_MODE;
        }
    }

    @Override
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json writes an enum value through its toString, so the JSON holds the constant
            // name, for example "ENABLE_IN_FULL_SCREEN_ONLY", which fromJsonString turns back with
            // valueOf.
            jsonObject.put(MAGIC_WINDOW_MODE, getMagicWindowMode());
            jsonObject.put(IME_POLICY_MODE, getIMEPolicyMode());
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static AppCastTransferConfig fromJsonString(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing key yields the default constant name, so the text {} produces
            // ALWAYS_ENABLE with DISPLAY_IME_POLICY_LOCAL_MODE.
            MagicWindowMode magicWindowMode = MagicWindowMode.valueOf(jsonObject.optString(MAGIC_WINDOW_MODE,
                    MagicWindowMode.ALWAYS_ENABLE.name()));
            IMEPolicyMode imePolicyMode = IMEPolicyMode.valueOf(jsonObject.optString(IME_POLICY_MODE,
                    IMEPolicyMode.DISPLAY_IME_POLICY_LOCAL_MODE.name()));
            return new AppCastTransferConfig(magicWindowMode, imePolicyMode);
        } catch (JSONException e) {
            // Text that cannot be parsed as a JSON object gives ALWAYS_DISABLE, unlike the
            // ALWAYS_ENABLE used for a missing key.
            return new AppCastTransferConfig(MagicWindowMode.ALWAYS_DISABLE,
                    IMEPolicyMode.DISPLAY_IME_POLICY_LOCAL_MODE);
        }
    }
}
