/*
 * Reads a downloaded configuration XML found through HwCfgFilePolicy and parses its super_launcher
 * feature into two lists, exposed through a singleton: per-function package entries and
 * orientation adjustment entries. onInit registers the singleton for the update action, keeps the
 * AlarmManager and starts a first load, and each later broadcast of that action starts another
 * load. Every load runs on a background executor. It builds a fresh entry list, swaps it into the
 * volatile field, then arms an exact alarm one day ahead that re-sends the same broadcast, so
 * loading repeats about daily. Parsing descends feature, functions, function and enable tags on
 * one shared parser.
 */
package com.huawei.android.launcher.superlauncher.cloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Xml;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.communication.entry.CloudSuperLauncherType;
import com.huawei.android.launcher.superlauncher.entity.OrientationAdjustment;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.cust.HwCfgFilePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Period update cloud list broadcast
 * 定时更新超级桌面云端列表
 */
public class PeriodUpdateCloudList extends BroadcastReceiver {
    private static final String TAG = "PeriodUpdateCloudList";

    /**
     * Used both for the receiver's IntentFilter and for the intent wrapped into the alarm's
     * PendingIntent, so each alarm firing is matched by onReceive.
     */
    private static final String ACTION_UPDATE_HW_SUPER_LAUNCHER_LIST = "updateCloudList";

    /**
     * Passed at registration, so only senders holding this permission reach onReceive.
     */
    private static final String PERMISSION_UPDATE_HW_SUPER_LAUNCHER_LIST =
            "com.huawei.android.launcher.permission.UPDATE_CLOUD";

    private static final String TAG_FEATURE = "feature";

    private static final String TAG_FUNCTIONS = "functions";

    private static final String TAG_FUNCTION = "function";

    private static final String TAG_ENABLE = "enable";

    private static final String ATTR_NAME = "name";

    private static final String ATTR_PACKAGE = "package";

    private static final String ATTR_OPTIONS = "options";

    private static final String SUPER_LAUNCHER = "super_launcher";

    private static final String NAME_VALUE_ORIENTATION_ADJUSTMENT = "orientation_adjustment";

    private static final String THIRD_APP_FILTER_XML_HEAD = "thirdappfilter";

    private static final String THIRD_APP_FILTER_XML_NAME = "thirdappfilter/third_app_filter.xml";

    /**
     * onInit registers this instance rather than the one it is called on, so broadcasts always
     * reach this singleton.
     */
    private static final PeriodUpdateCloudList INSTANCE = new PeriodUpdateCloudList();

    /**
     * Function names whose enable children go into the cloud list; any other name except
     * orientation_adjustment is skipped during parsing.
     */
    private static final List<String> LIST_FUNCTION_NAME = new ArrayList<>();

    /**
     * Replaced wholesale by each background load, never edited in place, so readers see either the
     * previous list object or the new one.
     */
    private volatile List<CloudSuperLauncherType> mCloudSuperLauncherList = new CopyOnWriteArrayList<>();

    /**
     * Cleared and refilled in place whenever an orientation_adjustment function is parsed; the
     * reference itself never changes.
     */
    private final List<OrientationAdjustment> mOrientationAdjustments = new CopyOnWriteArrayList<>();

    /**
     * Stays null until onInit finds the alarm service; while null, loads still run but schedule no
     * follow-up alarm.
     */
    private AlarmManager mAlarmManager;

    static {
        // <function name="azlayout_app_white_list_for_car">
        LIST_FUNCTION_NAME.add("azlayout_app_white_list_for_car");
        // <function name="drive_status_app_white_list_for_car">
        LIST_FUNCTION_NAME.add("drive_status_app_white_list_for_car");
        // <function name="notification_transfer_to_sink_app_white_list">
        LIST_FUNCTION_NAME.add("notification_transfer_to_sink_app_white_list");
        // <function name="force_landscape_app_white_list">
        LIST_FUNCTION_NAME.add("force_landscape_app_white_list");
        // <function name="office_app_white_list">
        LIST_FUNCTION_NAME.add("office_app_white_list");
        // <function name="migrate_app_cross_display_restart_process_black_list">
        LIST_FUNCTION_NAME.add("migrate_app_cross_display_restart_process_black_list");
        // <function name="transfer_app_not_relaunch_list">
        LIST_FUNCTION_NAME.add("transfer_app_not_relaunch_list");
    }

    /**
     * 初始化接受动态广播
     *
     * @param context 传入需要受广播的Context
     */
    public void onInit(Context context) {
        if (context == null) {
            Logger.err(TAG, "init: context is null, fail to init");
            return;
        }

        // 收到超级桌面定时更新回来的名单
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_HW_SUPER_LAUNCHER_LIST);
        // With a null scheduler handler, onReceive runs on the main thread, which is why the
        // actual loading is handed to an executor.
        context.registerReceiver(getInstance(), filter, PERMISSION_UPDATE_HW_SUPER_LAUNCHER_LIST, null);

        Object systemService = context.getSystemService(Context.ALARM_SERVICE);
        if (systemService instanceof AlarmManager) {
            mAlarmManager = (AlarmManager) systemService;
            Logger.info(TAG, "onInit");
        }

        // The fresh intent carrying the update action also becomes the alarm's PendingIntent,
        // which starts the daily reload cycle.
        doLoadCloudData(context, new Intent(ACTION_UPDATE_HW_SUPER_LAUNCHER_LIST));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        if (!Objects.equals(intent.getAction(), ACTION_UPDATE_HW_SUPER_LAUNCHER_LIST)) {
            return;
        }
        Logger.info(TAG, "onReceive");
        // Passing the received intent on means the next alarm re-sends an equal intent, keeping
        // the cycle going.
        doLoadCloudData(context, intent);
    }

    /**
     * Queues one load on the shared thread pool, wrapped in a named TaskWrapper; the caller
     * returns at once.
     */
    private void doLoadCloudData(Context context, Intent intent) {
        Executors.THREAD_POOL_EXECUTOR.execute(
                new TaskWrapper(
                        () ->  {
                            Logger.info(TAG, "initHwSuperLauncherWhiteList start");
                            CopyOnWriteArrayList<CloudSuperLauncherType> cloudSuperLauncherTypeList =
                                    new CopyOnWriteArrayList<>();
                            boolean isSuccess = isUpdateHwSuperLauncherAppListFromCotaSuccess(
                                    cloudSuperLauncherTypeList);
                            // Assigned whatever the read result: a missing file leaves an empty
                            // list, and an exception mid-parse leaves the entries added before it.
                            mCloudSuperLauncherList = cloudSuperLauncherTypeList;
                            Logger.info(TAG, "isUpdateHwSuperLauncherAppListFromCotaSuccess from cota isSuccess:"
                                    + isSuccess + "mCloudSuperLauncherList.size=" + mCloudSuperLauncherList.size());

                            // Scheduled whether or not the read succeeded, so a failed load is
                            // retried a day later.
                            if (mAlarmManager != null && intent != null) {
                                // The same action and request code 0 give a matching PendingIntent
                                // each time, so the new alarm replaces the earlier one instead of
                                // adding another.
                                PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                                        PendingIntent.FLAG_IMMUTABLE);
                                // Elapsed time since boot includes sleep, and the alarm may fire
                                // in Doze; for example, at elapsedRealtime 1,000,000 ms it fires
                                // at 87,400,000 ms.
                                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                        SystemClock.elapsedRealtime() + DateUtils.DAY_IN_MILLIS,
                                        receiverPendingIntent);
                            }
                        }
                        , "PeriodUpdateCloudList.doLoadCloudData"
                )
        );
    }

    /**
     * Entered at the super_launcher feature start tag; hands each function start tag to a handler
     * chosen by its name attribute and stops at the closing functions tag or end of document.
     * Handlers advance the same parser, so this loop resumes right after the point where they
     * stopped.
     */
    private void handleWhiteListParser(XmlPullParser parser, int eventType,
            List<CloudSuperLauncherType> cloudSuperLauncherList)
            throws XmlPullParserException, IOException {
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TAG_FUNCTION.equals(parser.getName())) {
                String functionName = parser.getAttributeValue(null, ATTR_NAME);

                if (LIST_FUNCTION_NAME.contains(functionName)) {
                    handleCloudSuperLauncherXml(parser, eventType, functionName, cloudSuperLauncherList);
                } else if (Objects.equals(functionName, NAME_VALUE_ORIENTATION_ADJUSTMENT)) {
                    parseOrientationAdjustment(parser);
                } else {
                    Logger.verbose(TAG, "ignore");
                }
            }

            eventType = parser.next();
            // Checked after advancing, so the functions end tag is only detected when this loop's
            // own next() reaches it.
            if (eventType == XmlPullParser.END_TAG && TAG_FUNCTIONS.equals(parser.getName())) {
                break;
            }
        }
    }

    /**
     * ownerDepth is the depth of the function start tag, so the loop ends at its matching end tag
     * and collects enable tags at any nesting depth inside it.
     */
    private void parseOrientationAdjustment(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<OrientationAdjustment> orientationAdjustments = new ArrayList<>();
        int ownerDepth = parser.getDepth();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG
                    && parser.getDepth() <= ownerDepth)) {
                break;
            } else if (type == XmlPullParser.START_TAG && TAG_ENABLE.equals(parser.getName())) {
                parseOrientationAdjustmentItem(parser).ifPresent(orientationAdjustments::add);
            }
        }

        // Swapped only after the whole function element is read; if parsing throws first, the
        // previous entries stay.
        mOrientationAdjustments.clear();
        mOrientationAdjustments.addAll(orientationAdjustments);
    }

    private Optional<OrientationAdjustment> parseOrientationAdjustmentItem(XmlPullParser parser) {
        String app = parser.getAttributeValue(null, "package");
        String strVersion = parser.getAttributeValue(null, "version");
        String capability = parser.getAttributeValue(null, "options");
        String strIndex = parser.getAttributeValue(null, "index");
        String element = parser.getAttributeValue(null, "element");
        // options may be absent. A missing index is not checked here, but parseInt(null) throws
        // NumberFormatException, so the item is still dropped below.
        if (TextUtils.isEmpty(app) || TextUtils.isEmpty(strVersion) || TextUtils.isEmpty(element)) {
            Logger.warn(TAG, "parseOrientationAdjustmentItem: invalid tag");
            return Optional.empty();
        }

        try {
            // For example version="12" with index="x" fails parsing and yields an empty result;
            // version="12" with index="3" builds an entry.
            long version = Long.parseLong(strVersion);
            int index = Integer.parseInt(strIndex);
            OrientationAdjustment orientationAdjustment = new OrientationAdjustment(
                    NAME_VALUE_ORIENTATION_ADJUSTMENT, app, capability);
            orientationAdjustment.setVersion(version);
            orientationAdjustment.setIndex(index);
            orientationAdjustment.setElement(element);
            return Optional.of(orientationAdjustment);
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "parseOrientationAdjustmentItem: index must be integer");
        }
        return Optional.empty();
    }

    /**
     * Starts at the function start tag, which is not an enable tag and so is skipped, then adds
     * one entry per enable tag with a non-empty package, tagged with the function name; options
     * may be null.
     */
    private void handleCloudSuperLauncherXml(
            XmlPullParser parser, int eventType, String functionName, List<CloudSuperLauncherType> cloudSuperLauncherList)
            throws XmlPullParserException, IOException {
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TAG_ENABLE.equals(parser.getName())) {
                String packageAttribute = parser.getAttributeValue(null, ATTR_PACKAGE);
                String mValidCapAttribute = parser.getAttributeValue(null, ATTR_OPTIONS);
                if (isValidCharSequence(packageAttribute)) {
                    cloudSuperLauncherList.add(
                            new CloudSuperLauncherType(functionName, packageAttribute, mValidCapAttribute));
                }
            }

            eventType = parser.next();
            // Stops at the first function end tag, leaving the parser there for the caller's
            // next() to move past.
            if (eventType == XmlPullParser.END_TAG && TAG_FUNCTION.equals(parser.getName())) {
                break;
            }
        }
    }

    private boolean isValidCharSequence(CharSequence packageName) {
        // Whitespace-only names pass, since only null and zero length are rejected.
        return packageName != null && packageName.length() != 0;
    }

    /**
     * Scans from the document start and only reacts to feature start tags, so function tags under
     * other features are never read.
     */
    private void handleSuperLauncherApplistXml(
            XmlPullParser parser,
            int eventType, List<CloudSuperLauncherType> cloudSuperLauncherList)
            throws XmlPullParserException, IOException {
        boolean isSuperLauncherFeature = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TAG_FEATURE.equals(parser.getName())) {
                String featureNameV = parser.getAttributeValue(null, ATTR_NAME);
                if (SUPER_LAUNCHER.equals(featureNameV)) {
                    handleWhiteListParser(parser, eventType, cloudSuperLauncherList);
                    isSuperLauncherFeature = true;
                }
            }
            eventType = parser.next();
            // The end of <feature> tag, meaning all applications are parsered.
            if (isSuperLauncherFeature && eventType == XmlPullParser.END_TAG
                    && TAG_FEATURE.equals(parser.getName())) {
                break;
            }
        }
    }

    /**
     * 从COTA的配置文件里读取需要控制的应用
     *
     * @param cloudSuperLauncherList cloudSuperLauncherList
     * @return 是否读取成功
     */
    private boolean isUpdateHwSuperLauncherAppListFromCotaSuccess(
            List<CloudSuperLauncherType> cloudSuperLauncherList) {
        InputStream inputStream = null;
        boolean isSuccess = false;
        try {
            Optional<File> cotaXmlFileStatus = getCotaXmlFile();
            // The list is left untouched when no file path is available.
            if (!cotaXmlFileStatus.isPresent()) {
                Logger.err(TAG, "initThirdAppFilterList: The file does not exist");
                return false;
            }

            File cotaXmlFile = cotaXmlFileStatus.get();
            inputStream = new FileInputStream(cotaXmlFile);
            XmlPullParser parser = Xml.newPullParser();
            if (parser != null) {
                parser.setInput(inputStream, StandardCharsets.UTF_8.name());
                handleSuperLauncherApplistXml(parser, parser.getEventType(), cloudSuperLauncherList);
            }
            // Reached only when opening and parsing finished without exception; a null parser also
            // counts as success with nothing added.
            isSuccess = true;
        } catch (FileNotFoundException e) {
            Logger.err(TAG, "initThirdAppFilterList: xml FileNotFoundException");
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "initThirdAppFilterList: xml XmlPullParserException");
        } catch (IOException e) {
            Logger.err(TAG, "initThirdAppFilterList: xml IOException");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.err(TAG, "finally initThirdAppFilterList: xml IOException");
                    // a failed close counts as a failed read
                    isSuccess = false;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Takes the first path returned for the head and relative name; the file's existence is not
     * checked here, so a missing file surfaces as FileNotFoundException in the caller.
     */
    private Optional<File> getCotaXmlFile() {
        String[] files =
                HwCfgFilePolicy.getDownloadCfgFile(THIRD_APP_FILTER_XML_HEAD, THIRD_APP_FILTER_XML_NAME);
        if (files == null || files.length == 0) {
            Logger.info(TAG, "loadCotaConfig getDownloadCfgFile return null");
            return Optional.empty();
        }

        String path = files[0];
        return Optional.of(new File(path));
    }

    /**
     * 获取单例
     *
     * @return PeriodUpdateCloudList的单例
     */
    public static PeriodUpdateCloudList getInstance() {
        return INSTANCE;
    }

    /**
     * 获取云端协议格式的SuperLauncher应用列表
     *
     * @return 返回云端协议格式的SuperLauncher应用列表
     */
    public List<CloudSuperLauncherType> getCloudSuperLauncherList() {
        // Returns the current list object; a later load replaces the field, so callers keeping
        // this reference still hold the older entries.
        return mCloudSuperLauncherList;
    }

    public List<OrientationAdjustment> getOrientationAdjustments() {
        // Returns the live list, which later loads clear and refill in place.
        return mOrientationAdjustments;
    }
}
