/*
 * Holds string keys for cast video settings, cast parameters, device attributes and peer identity.
 * Keeping them in one class lets producers and consumers of a key-value payload use the same text.
 */
package com.huawei.ohos.collaboration.ability.surface;

/**
 * Each constant's value is the actual key text, so changing a value changes which entries both
 * sides can find, even if the constant name stays the same. The video keys correspond to
 * CastVideoParameter's fields, and the width, height, window, surface, session key and port keys
 * to CastParameter's, by naming only; no code here links them.
 */
public class CastParameterConstant {
    /**
     * VIDEO_PARAMETER
     */
    public static final String VIDEO_PARAMETER = "VIDEO_PARAMETER";

    /**
     * VIDEO_FPS
     */
    public static final String VIDEO_FPS = "VIDEO_FPS";

    /**
     * VIDEO_GOP
     */
    public static final String VIDEO_GOP = "VIDEO_GOP";

    /**
     * VIDEO_BITRATE
     */
    public static final String VIDEO_BITRATE = "VIDEO_BITRATE";

    /**
     * MAX_VIDEO_BITRATE
     */
    public static final String MAX_VIDEO_BITRATE = "MAX_VIDEO_BITRATE";

    /**
     * MIN_VIDEO_BITRATE
     */
    public static final String MIN_VIDEO_BITRATE = "MIN_VIDEO_BITRATE";

    /**
     * DISPLAY_DPI
     */
    public static final String DISPLAY_DPI = "DISPLAY_DPI";

    /**
     * COLOR_MODE
     */
    public static final String COLOR_MODE = "COLOR_MODE";

    /**
     * VIDEO_CODEC_TYPE
     */
    public static final String VIDEO_CODEC_TYPE = "VIDEO_CODEC_TYPE";

    /**
     * IS_SUPPORT_REMOTE_CTRL
     */
    public static final String IS_SUPPORT_REMOTE_CTRL = "IS_SUPPORT_REMOTE_CTRL";

    /**
     * CAST_PARAMETER
     */
    public static final String CAST_PARAMETER = "CAST_PARAMETER";

    /**
     * WIDTH
     */
    public static final String WIDTH = "WIDTH";

    /**
     * HEIGHT
     */
    public static final String HEIGHT = "HEIGTH";

    /**
     * WIN_X
     */
    public static final String WIN_X = "WIN_X";

    /**
     * WIN_Y
     */
    public static final String WIN_Y = "WIN_Y";

    /**
     * SURFACE
     */
    public static final String SURFACE = "SURFACE";

    /**
     * SESSION_KEY
     */
    public static final String SESSION_KEY = "SESSION_KEY";

    /**
     * CAST_SERVER_PORT
     */
    public static final String CAST_SERVER_PORT = "CAST_SERVER_PORT";

    /**
     * DEVICE_TYPE
     */
    public static final String DEVICE_TYPE = "DEVICE_TYPE";

    /**
     * DEVICE_SUB_TYPE
     */
    public static final String DEVICE_SUB_TYPE = "DEVICE_SUB_TYPE";

    /**
     * DEVICE_NAME
     */
    public static final String DEVICE_NAME = "DEVICE_NAME";

    /**
     * PEER_DEVICE_ID
     */
    public static final String PEER_DEVICE_ID = "PEER_DEVICE_ID";

    /**
     * PEER_DEVICE
     */
    public static final String PEER_DEVICE = "PEER_DEVICE";
}
