/*
 * Decides whether a forced frame-rate limit is switched on by reading a customized XML config file
 * found through CustomizedXmlPath. The public getter finds the file, clears the shared static flag
 * and runs three nested pull-parser scans. They look for the element whose name attribute is
 * dynamic_fps_config, then forbid_api_setFrameRate_config inside it, then priority inside that. A
 * match leads deeper only when its value attribute is exactly "1", and only priority's value sets
 * the flag. Parse errors are logged and leave the flag false.
 */
package com.huawei.android.launcher.utils;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Xml;

import com.huawei.android.launcher.CustomizedXmlPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the forced FPS limit switch from the AGP config XML.
 */
public class FpsXmlParser {
    private static final String TAG = "FpsXmlParser";

    private static final String AGP_FILE_PATH = "/xml/agp_config.xml";

    private static final String STR_NAME = "name";

    private static final String STR_VALUE = "value";

    private static final String DYNAMIC_FPS_CONFIG = "dynamic_fps_config";

    /**
     * Attribute values are compared to this string exactly, so a value such as "true" counts as
     * off.
     */
    private static final String FLAG_TRUE = "1";

    private static final String FORBID_API_SET_FRAME_RATE_CONFIG = "forbid_api_setFrameRate_config";

    private static final String FORCED_LMITFPS_SWITCH = "priority";

    /**
     * Reset before each parse and set only when the "priority" element is reached.
     */
    private static boolean sIsForcedLmitFps = false;

    /**
     * get app Forced Lmit Fps Switch State or not.
     *
     * @return true: App Forced Limit FPS is True.
     */
    public static boolean getAppForcedLmitFpsSwitchState() {
        // An empty result covers both a missing file and a lookup that threw; either way the
        // answer is false without parsing.
        Optional<File> optional = getAgpConfigFile();
        if (!optional.isPresent()) {
            Logger.warn(TAG, "getAgpConfigFile failed.");
            return false;
        }
        long start = System.currentTimeMillis();
        // The static flag still holds the previous call's result, so it is cleared first;
        // otherwise a config without a priority element would repeat the last answer.
        sIsForcedLmitFps = false;
        parseAgpConfigXml(optional.get());
        long costTime = System.currentTimeMillis() - start;
        Logger.info(TAG, "getAppForcedLmitFpsSwitchState sIsForcedLmitFps = " + sIsForcedLmitFps + ", costTime = " + costTime);
        return sIsForcedLmitFps;
    }

    /**
     * Gives a file only when the lookup both succeeded and returned non-null; NoClassDefFoundError
     * is caught separately because it is an Error, which catch Exception does not stop.
     */
    private static Optional<File> getAgpConfigFile() {
        File layoutFile = null;
        try {
            layoutFile = CustomizedXmlPath.getCfgFile(AGP_FILE_PATH, 0);
        } catch (NoClassDefFoundError e) {
            Logger.err(TAG, "getLayoutFile no class error");
        } catch (Exception e) {
            Logger.err(TAG, "getLayoutFile meets exception");
        }
        return Optional.ofNullable(layoutFile);
    }

    private static void parseAgpConfigXml(File layoutFile) {
        InputStream inputStream = null;
        XmlPullParser xmlParser = null;
        try {
            inputStream = Files.newInputStream(layoutFile.toPath());
            xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, null);
            // Before the first event the depth is 0 and every end tag is at depth 1 or more, so
            // this scan covers the whole document and stops at its end or at the first match.
            int depth = xmlParser.getDepth();
            int type = xmlParser.next();
            while (true) {
                if (type == XmlPullParser.END_TAG && xmlParser.getDepth() <= depth) {
                    break;
                }
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (type != XmlPullParser.START_TAG) {
                    type = xmlParser.next();
                    continue;
                }
                // Only the name attribute is checked, never the tag name, so the first element of
                // any kind with this name is taken.
                if (!TextUtils.equals(xmlParser.getAttributeValue(null, STR_NAME), DYNAMIC_FPS_CONFIG)) {
                    type = xmlParser.next();
                    continue;
                }
                if (TextUtils.equals(xmlParser.getAttributeValue(null, STR_VALUE), FLAG_TRUE)) {
                    parseDynamicFpsConfig(xmlParser);
                }
                // Stops at the first dynamic_fps_config element even when its value is not "1", so
                // a later element with the same name is never read.
                break;
            }
        } catch (IOException | XmlPullParserException exception) {
            Logger.err(TAG, "parseAgpConfigXml meet exception.");
        } catch (Exception exception) {
            Logger.err(TAG, "parseAgpConfigXml error.");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    Logger.err(TAG, "parseAgpConfigXml finally meet exception");
                }
            }
            try {
                if (xmlParser != null && !(xmlParser instanceof XmlResourceParser)) {
                    xmlParser.setInput(null);
                }
            } catch (XmlPullParserException exception) {
                Logger.err(TAG, "parseAgpConfigXml finally xml parse exception.");
            }
        }
    }

    private static void parseDynamicFpsConfig(XmlPullParser xmlParser) {
        try {
            // The matched start tag's depth bounds the scan: its own end tag has this depth, so
            // the loop searches all descendants of that element, not only direct children, and
            // stops at its close.
            int depth = xmlParser.getDepth();
            int type = xmlParser.next();
            while (true) {
                if (type == XmlPullParser.END_TAG && xmlParser.getDepth() <= depth) {
                    break;
                }
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (type != XmlPullParser.START_TAG) {
                    type = xmlParser.next();
                    continue;
                }
                if (!TextUtils.equals(xmlParser.getAttributeValue(null, STR_NAME), FORBID_API_SET_FRAME_RATE_CONFIG)) {
                    type = xmlParser.next();
                    continue;
                }
                if (TextUtils.equals(xmlParser.getAttributeValue(null, STR_VALUE), FLAG_TRUE)) {
                    parseForbidApiSetFrameRateConfig(xmlParser);
                }
                break;
            }
        } catch (IOException | XmlPullParserException exception) {
            Logger.err(TAG, "parseDynamicFpsConfig meet exception.");
        } catch (Exception exception) {
            Logger.err(TAG, "parseDynamicFpsConfig error.");
        }
    }

    private static void parseForbidApiSetFrameRateConfig(XmlPullParser xmlParser) {
        try {
            int depth = xmlParser.getDepth();
            int type = xmlParser.next();
            while (true) {
                if (type == XmlPullParser.END_TAG && xmlParser.getDepth() <= depth) {
                    break;
                }
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (type != XmlPullParser.START_TAG) {
                    type = xmlParser.next();
                    continue;
                }
                if (TextUtils.equals(xmlParser.getAttributeValue(null, STR_NAME), FORCED_LMITFPS_SWITCH)) {
                    // Example: a priority element with value="1" under both enabled parents gives
                    // true; value="0" or no value attribute gives false, since getAttributeValue
                    // then returns null.
                    sIsForcedLmitFps = TextUtils.equals(xmlParser.getAttributeValue(null, STR_VALUE), FLAG_TRUE);
                    break;
                } else {
                    type = xmlParser.next();
                }
            }
        } catch (IOException | XmlPullParserException exception) {
            Logger.err(TAG, "parseForbidApiSetFrameRateConfig meet exception.");
        } catch (Exception exception) {
            Logger.err(TAG, "parseForbidApiSetFrameRateConfig error.");
        }
    }
}
