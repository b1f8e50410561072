/*
 * Turns integer trigger codes for connecting and disconnecting into readable names, most likely
 * for logs. Connect codes sit in the 1000 range and disconnect codes in the 2000 range, each
 * grouped by hundreds. Two static lookup maps are filled once during class initialization and only
 * read after that. Each conversion method checks its own map and falls back to the decimal text of
 * the code, so an unknown or newly added code still prints as a number.
 */
package com.huawei.android.launcher.communication.entry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * used as a super launcher trigger information
 *
 */
public class TriggerMode {
    /**
     * Keyed by the Disconnect constants. A constant added to Disconnect without a matching entry
     * here prints as its number rather than its name.
     */
    private static final Map<Integer, String> DISCONNECT_MAP = new HashMap<>();
    /**
     * Keyed by the Connect constants and kept apart from the disconnect map, because both groups
     * have their own OTHER, DROP_DOWN_LIST, SUPER_DEVICE, PENG_YI_PENG and LAUNCHER_RELAUNCH with
     * different values.
     */
    private static final Map<Integer, String> CONNECT_MAP = new HashMap<>();

    static {
        // Each name string matches its constant's identifier, so a printed name can be searched
        // for directly in the constants below.
        CONNECT_MAP.put(Connect.OTHER, "OTHER");
        CONNECT_MAP.put(Connect.USER_GUIDE, "USER_GUIDE");
        CONNECT_MAP.put(Connect.DEVICE_LIST, "DEVICE_LIST");
        CONNECT_MAP.put(Connect.DROP_DOWN_LIST, "DROP_DOWN_LIST");
        CONNECT_MAP.put(Connect.QR_CODE, "QR_CODE");
        CONNECT_MAP.put(Connect.AUTO_CONNECT, "AUTO_CONNECT");
        CONNECT_MAP.put(Connect.SUPER_DEVICE, "SUPER_DEVICE");
        CONNECT_MAP.put(Connect.PENG_YI_PENG, "PENG_YI_PENG");
        CONNECT_MAP.put(Connect.LAUNCHER_RELAUNCH, "LAUNCHER_RELAUNCH");
        CONNECT_MAP.put(Connect.NFC_TOUCH_APP, "NFC_TOUCH_APP");
        CONNECT_MAP.put(Connect.NFC_TOUCH_CONNECT, "NFC_TOUCH_CONNECT");

        DISCONNECT_MAP.put(Disconnect.OTHER, "OTHER");
        DISCONNECT_MAP.put(Disconnect.DROP_DOWN_LIST, "DROP_DOWN_LIST");
        DISCONNECT_MAP.put(Disconnect.SINK_WIFI_OFF, "SINK_WIFI_OFF");
        DISCONNECT_MAP.put(Disconnect.SINK_BT_OFF, "SINK_BT_OFF");
        DISCONNECT_MAP.put(Disconnect.SINK_BT_DISCONNECTED, "SINK_BT_DISCONNECTED");
        DISCONNECT_MAP.put(Disconnect.SINK_ACCOUNT_EXIT, "SINK_ACCOUNT_EXIT");
        DISCONNECT_MAP.put(Disconnect.SOURCE_SETTING_OFF, "SOURCE_SETTING_OFF");
        DISCONNECT_MAP.put(Disconnect.SOURCE_WIFI_OFF, "SOURCE_WIFI_OFF");
        DISCONNECT_MAP.put(Disconnect.SOURCE_BT_OFF, "SOURCE_BT_OFF");
        DISCONNECT_MAP.put(Disconnect.SOURCE_DEVICE_OFFLINE, "SOURCE_DEVICE_OFFLINE");
        DISCONNECT_MAP.put(Disconnect.SOURCE_NOTIFICATION, "SOURCE_NOTIFICATION");
        DISCONNECT_MAP.put(Disconnect.SOURCE_FROM_SINK, "SOURCE_FROM_SINK");
        DISCONNECT_MAP.put(Disconnect.RFCOMM_FAILED, "RFCOMM_FAILED");
        DISCONNECT_MAP.put(Disconnect.BT_ACL_DISCONNECTED, "BT_ACL_DISCONNECTED");
        DISCONNECT_MAP.put(Disconnect.SUPER_DEVICE, "SUPER_DEVICE");
        DISCONNECT_MAP.put(Disconnect.ALL_CONNECT_SEIZED, "ALL_CONNECT_SEIZED");
        DISCONNECT_MAP.put(Disconnect.PENG_YI_PENG, "PENG_YI_PENG");
        DISCONNECT_MAP.put(Disconnect.THERMAL_CTRL, "THERMAL_CTRL");
        DISCONNECT_MAP.put(Disconnect.LAUNCHER_RELAUNCH, "LAUNCHER_RELAUNCH");
        DISCONNECT_MAP.put(Disconnect.PHONE_CAST_FAIL_DISCONNECT, "PHONE_CAST_FAIL_DISCONNECT");
        DISCONNECT_MAP.put(Disconnect.COLLABORATION_SERVICE_DISCONNECT, "COLLABORATION_SERVICE_DISCONNECT");
    }

    /**
     * Only static members are offered, so no instances are created.
     */
    private TriggerMode() {
    }

    /**
     * Example: 1004 gives "QR_CODE" and 1005 gives "1005". A disconnect code such as 2001 also
     * gives "2001" here, because only the connect map is checked.
     */
    public static String connectModeToString(int triggerMode) {
        return CONNECT_MAP.getOrDefault(triggerMode, String.valueOf(triggerMode));
    }

    /**
     * Example: 2203 gives "THERMAL_CTRL". A connect code such as 1000 gives "1000", not "OTHER",
     * because only the disconnect map is checked.
     */
    public static String disconnectModeToString(int triggerMode) {
        return DISCONNECT_MAP.getOrDefault(triggerMode, String.valueOf(triggerMode));
    }


    /**
     * used as a determine connect trigger mode
     * <p>
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Connect {
        /**
         * The 1000 to 1004 block holds codes for connections started by the user through a UI
         * entry point.
         */
        int OTHER = 1000;
        int USER_GUIDE = 1001;
        int DEVICE_LIST = 1002;
        int DROP_DOWN_LIST = 1003;
        int QR_CODE = 1004;
        /**
         * 1100 stands alone between the user-started block and the 1200 block.
         */
        int AUTO_CONNECT = 1100;
        /**
         * The 1200 block runs from 1200 to 1204. New codes in this group should stay inside it so
         * the grouping by hundreds holds.
         */
        int SUPER_DEVICE = 1200;
        int PENG_YI_PENG = 1201;
        int LAUNCHER_RELAUNCH = 1202;
        int NFC_TOUCH_APP = 1203;
        int NFC_TOUCH_CONNECT = 1204;
    }

    /**
     * used as a determine disconnect trigger mode
     * <p>
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Disconnect {
        /**
         * The 2000 to 2005 block holds OTHER and DROP_DOWN_LIST, plus codes whose names start with
         * SINK.
         */
        int OTHER = 2000;
        int DROP_DOWN_LIST = 2001;
        int SINK_WIFI_OFF = 2002;
        int SINK_BT_OFF = 2003;
        int SINK_BT_DISCONNECTED = 2004;
        int SINK_ACCOUNT_EXIT = 2005;
        /**
         * The 2100 to 2107 block holds codes whose names start with SOURCE, plus the two BT link
         * failure codes.
         */
        int SOURCE_SETTING_OFF = 2100;
        int SOURCE_WIFI_OFF = 2101;
        int SOURCE_BT_OFF = 2102;
        int SOURCE_DEVICE_OFFLINE = 2103;
        int SOURCE_NOTIFICATION = 2104;
        int SOURCE_FROM_SINK = 2105;
        int RFCOMM_FAILED = 2106;
        int BT_ACL_DISCONNECTED = 2107;
        /**
         * The 2200 block runs from 2200 to 2206.
         */
        int SUPER_DEVICE = 2200;
        int ALL_CONNECT_SEIZED = 2201;
        int PENG_YI_PENG = 2202;
        int THERMAL_CTRL = 2203;
        int LAUNCHER_RELAUNCH = 2204;
        int PHONE_CAST_FAIL_DISCONNECT = 2205;
        int COLLABORATION_SERVICE_DISCONNECT = 2206;
    }
}
