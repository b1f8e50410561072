/*
 * Configures the SURFACE_TRANSFER collaboration feature with a transfer mode and an optional
 * activity name, and converts them to and from a JSON string. The mode is final and set only by
 * the private constructor. Outside this class, instances therefore come from fromJsonString, while
 * the activity name can still be changed through its setter. fromJsonString falls back to
 * SAME_SOURCE when the mode key is missing or the text is not valid JSON.
 */
package com.huawei.ohos.collaboration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表面传输配置。
 */
public class SurfaceTransferConfig extends CollaborationConfig {
    /**
     * 表面传输模式。
     */
    public enum SurfaceTransferMode {
        /**
         * 单一来源
         */
        SAME_SOURCE(1),

        /**
         * 多个来源
         */
        DIFF_SOURCE(2);

        private SurfaceTransferMode(int value) {
            this.value = value;
        }

        /**
         * Each constant keeps this number, but the JSON form reads the mode back by its constant
         * name through valueOf, not by this value.
         */
        private final int value;
    }

    /**
     * Public JSON key for the mode, so other code can read or write the same entry.
     */
    public static final String SURFACE_TRANSFER_MODE = "SURFACE_TRANSFER_MODE";
    private static final String ACTIVITY_NAME = "ACTIVITY_NAME";
    private final SurfaceTransferMode surfaceTransferMode;

    private String activityName;

    /**
     * 创建SurfaceTransferConfig，将类型设置为SURFACE_TRANSFER
     *
     * @param surfaceTransferMode 传输表面模式
     */
    private SurfaceTransferConfig(SurfaceTransferMode surfaceTransferMode) {
        // Passes the feature type to CollaborationConfig, so every instance reports
        // SURFACE_TRANSFER.
        super(CollaborationFeature.SURFACE_TRANSFER);
        this.surfaceTransferMode = surfaceTransferMode;
    }

    /**
     * 获取SurfaceTransferConfig传输表面模式
     *
     * @return 该SurfaceTransferConfig的{@link SurfaceTransferMode}
     */
    public SurfaceTransferMode getSurfaceTransferMode() {
        return surfaceTransferMode;
    }

    /**
     * 获取Activity名称。
     *
     * @return Activity名称。
     */
    public String getActivityName() {
        return activityName;
    }

    /**
     * 设置Activity名称。
     *
     * @param activityName Activity名称
     */
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * SurfaceTransferConfig的toString方法
     *
     * @return SurfaceTransferConfig字符串
     */
    @Override
    public String toString() {
        // Only the mode appears here; the activity name is left out.
        return "SurfaceTransferConfig{" + "surfaceTransferMode = " + surfaceTransferMode + "}";
    }

    /**
     * 使用Builder创建一个SurfaceTransferConfig
     *
     * @return 创建一个使用Builder的SurfaceTransferConfig
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * 该配置的build类
     */
    public static class Builder {
        /**
         * The builder starts from SAME_SOURCE, the same default that fromJsonString uses.
         */
        private SurfaceTransferMode surfaceTransferMode = SurfaceTransferMode.SAME_SOURCE;

        private Builder() {
        }
    }

    @Override
    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(SURFACE_TRANSFER_MODE, getSurfaceTransferMode());
            jsonObj.put(ACTIVITY_NAME, getActivityName());
            // Returns null instead of throwing if JSONObject.put raises a JSONException.
            return jsonObj.toString();
        } catch (JSONException jse) {
            return null;
        }
    }

    public static SurfaceTransferConfig fromJsonString(String value) {
        SurfaceTransferConfig conf = null;
        try {
            JSONObject jsonObj = new JSONObject(value);
            // optString substitutes "SAME_SOURCE" when the key is absent. valueOf needs an exact
            // constant name, so "DIFF_SOURCE" gives DIFF_SOURCE.
            String surfaceTransferMode = jsonObj.optString(SURFACE_TRANSFER_MODE, SurfaceTransferMode.SAME_SOURCE.name());
            SurfaceTransferMode transferMode = SurfaceTransferMode.valueOf(surfaceTransferMode);
            conf = new SurfaceTransferConfig(transferMode);
            // optString with no fallback stores its default text rather than null when
            // ACTIVITY_NAME is absent.
            conf.setActivityName(jsonObj.optString(ACTIVITY_NAME));
            return conf;
        } catch (JSONException jse) {
            // On a JSON parse failure the result keeps SAME_SOURCE and a null activity name, so
            // callers get an object rather than null.
            return new SurfaceTransferConfig(SurfaceTransferMode.SAME_SOURCE);
        }
    }
}
