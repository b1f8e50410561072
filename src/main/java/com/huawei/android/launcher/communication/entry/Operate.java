package com.huawei.android.launcher.communication.entry;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.gson.annotations.SerializedName;

/**
 * Operate
 *
 */
public class Operate {
    /**
     * operate name
     */
    @SerializedName("opt")
    private String optName;

    /**
     * operate associated data
     */
    @SerializedName("data")
    private String data;

    @Override
    public String toString() {
        return "Operate{" +
            " opt=" + optName +
            ", data='" + AnonymizeUtils.anonymize(data) + '\'' +
            '}';
    }

    public String getData() {
        return data;
    }

    public String getOptName() {
        return optName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setOptName(String optName) {
        this.optName = optName;
    }

    /**
     * Operate Constants
     *
     */
    public static final class Constants {
        /**
         * notify source to create or unmute shell
         */
        public static final int NOTIFY_SHELL_CREATE = 1;

        /**
         * notify source to pause or mute shell
         */
        public static final int NOTIFY_SHELL_PAUSE = 2;

        /**
         * notify source to resume shell
         */
        public static final int NOTIFY_SHELL_RESUME = 3;

        /**
         * notify source to destroy shell
         */
        public static final int NOTIFY_SHELL_DESTROY = 4;

        /***
         * notify source to start app
         */
        public static final String DO_START_APP_TO_SINK = "doStartAppToSink";

        /**
         * report current thermal change, wether turn to high or not
         */
        public static final String REPORT_THERMAL_CHANGE = "reportThermalChange";

        /**
         * set cast fps
         */
        public static final String SET_CAST_FPS = "setCastFps";

        /**
         * send wallpaper
         */
        public static final String SEND_WALLPAPER = "sendWallpaper";

        /**
         * package name
         */
        public static final String PKG_NAME = "pkgName";

        /**
         * changed audio device
         */
        public static final String AUDIO_DEVICE = "audioDevice";

        /**
         * shell state
         */
        public static final String SHELL_STATE = "shellState";

        /**
         * query connecting package data
         */
        public static final String QUERY_CONNECTING_DATA = "queryConnectingData";

        /**
         * query sink message.
         */
        public static final String QUERY_SINK_MESSAGE = "querySinkMessage";

        /**
         * update phone device info to sink.
         */
        public static final String UPDATE_PHONE_DEVICE_INFO_TO_SINK = "updatePhoneDeviceInfoToSink";

        /**
         * notify change audio policy
         */
        public static final String NOTIFY_CHANGE_AUDIO_POLICY = "notifyChangeAudioPolicy";

        /**
         * notify shell state change
         */
        public static final String NOTIFY_SHELL_STATE_CHANGE = "notifyShellStateChange";

        /**
         * notify splitMode
         */
        public static final String NOTIFY_SPLIT_MODE = "notifySplitMode";

        /**
         * notify DataAccessStatus
         */
        public static final String NOTIFY_DATA_ACCESS_STATUS = "notifyDataAccessStatus";

        /**
         * notify finish cast activity.
         */
        public static final String NOTIFY_FINISH_CAST_ACTIVITY = "notifyFinishCastActivity";

        /**
         * cast app clone index
         */
        public static final String APP_CLONE_INDEX = "appCloneIndex";

        /**
         * is kill vd task when start app.
         */
        public static final String IS_NEED_KILL_VD_TASK = "isNeedKillVdTask";

        /**
         * is split mode
         */
        public static final String IS_SPLIT_MODE = "isSplitMode";

        /**
         * query phone size.
         */
        public static final String QUERY_PHONE_SIZE_DATA = "queryPhoneSizeData";

        private Constants() {
        }
    }
}
