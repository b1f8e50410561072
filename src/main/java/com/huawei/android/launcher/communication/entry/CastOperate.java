package com.huawei.android.launcher.communication.entry;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * CastOperate is encapsulated message and parameter
 */
public class CastOperate {
    private static final String TAG = "CastOperate";

    /**
     * Used by getIntParam(key) when the value is absent, empty or not a number.
     */
    private static final int DEFAULT_VALUE_INT = 0;

    @SerializedName("eventId")
    private int mEventId;

    /**
     * Null when the Builder added no params or the JSON has no params entry.
     */
    @SerializedName("params")
    private Map<String, String> mParams;

    /**
     * construct function
     */
    private CastOperate() {
    }

    /**
     * get string param
     *
     * @param key param key
     * @return result
     */
    public Optional<String> getStringParam(String key) {
        // An empty result covers a missing map, a missing key and a key mapped to null alike.
        if (mParams == null) {
            return Optional.empty();
        }

        if (!mParams.containsKey(key)) {
            return Optional.empty();
        }

        return Optional.ofNullable(mParams.get(key));
    }

    /**
     * get integer param
     *
     * @param key param key
     * @return result
     */
    public int getIntParam(String key) {
        return getIntParam(key, DEFAULT_VALUE_INT);
    }

    /**
     * get integer param
     *
     * @param key          param key
     * @param defaultValue default value
     * @return result
     */
    public int getIntParam(String key, int defaultValue) {
        // Every failure path returns defaultValue, so callers cannot tell a missing key from a bad
        // value. E.g. "12" gives 12, but "" or "1.5" give defaultValue.
        if (mParams == null) {
            return defaultValue;
        }

        if (!mParams.containsKey(key)) {
            return defaultValue;
        }

        String value = mParams.get(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Logs without the value, then falls back to defaultValue.
            Logger.info(TAG, "getIntegerParam: NumberFormatException");
            return defaultValue;
        }
    }

    /**
     * getter method
     *
     * @return event id
     */
    public int getEventId() {
        return mEventId;
    }

    /**
     * getter method
     *
     * @return parameters
     */
    public Map<String, String> getParams() {
        // Returns the stored map itself, not a copy, and it may be null.
        return mParams;
    }

    /**
     * setter method
     *
     * @param eventId event id
     */
    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    /**
     * setter method
     *
     * @param params parameters
     */
    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    /**
     * set cast operate parameter
     *
     */
    public static class Builder {
        private int mEventId;

        private Map<String, String> mParams;

        /**
         * set event id
         *
         * @param id event id
         * @return builder
         */
        public Builder setEventId(int id) {
            mEventId = id;
            return this;
        }

        /**
         * add int param
         *
         * @param key   param key
         * @param value param value
         * @return builder
         */
        public Builder addIntParam(String key, int value) {
            // The map is created on the first add, so a Builder with no params yields null params.
            if (mParams == null) {
                mParams = new HashMap<>();
            }
            mParams.put(key, String.valueOf(value));
            return this;
        }

        /**
         * add string param
         *
         * @param key   param key
         * @param value param value
         * @return builder
         */
        public Builder addStringParam(String key, String value) {
            if (mParams == null) {
                mParams = new HashMap<>();
            }
            mParams.put(key, value);
            return this;
        }

        /**
         * make cast operate
         *
         * @return CastOperate
         */
        public CastOperate create() {
            // The built object shares the Builder's map, so adds made after create also change it.
            CastOperate castOperate = new CastOperate();
            castOperate.setEventId(mEventId);
            castOperate.setParams(mParams);
            return castOperate;
        }
    }
}
