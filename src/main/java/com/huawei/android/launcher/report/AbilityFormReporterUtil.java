/*
 * Collects launcher data about ability forms, form stacks and suggestion cards, and hands it to
 * LauncherReporter as an event id plus a printf-style JSON template and its values. Most public
 * methods first check their inputs and derive shared fields: a span string such as "2*2", a dp
 * size from AbilityFormReporter, module and form names from getModuleName/getFormName, and the
 * device/rotation/launcher triple from getDeviceAndLauncherInfo. They then call reportData or
 * getFaVersionAndReportData, and several also chain a usage event 891 through
 * reportUseAbilityForm. The two daily methods run on a background executor and split long lists
 * into batches that share one serial number. Drag reports read static start fields that
 * reportStartDragPosition must fill first, and stack-view lookups share a flag written by
 * findParentFormStackGroupView.
 */
package com.huawei.android.launcher.report;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.abilityform.external.FaInfoForSuggestion;
import com.huawei.android.launcher.abilityform.external.entity.FormStackItemForSuggestion;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.monitor.LauncherMonitor;
import com.huawei.android.launcher.oscarwindow.OscarWindowReporter;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.FormStackRecommendStatus;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExposureAbilityFormUtils;
import com.huawei.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 原子化服务上报工具类
 *
 */
public class AbilityFormReporterUtil {
    /**
     * Batch size for reportDailyAbilityFormInfo: the number of form description strings packed
     * into each 886 report. With 9 placed forms, the reports carry 4, 4 and 1 strings.
     */
    private static final int SERIAL_NUM_SIZE = 4;

    private static final String TAG = "AbilityFormReporterUtil ";

    /**
     * Page count of the last FormStackInfo passed to reportStartDragPosition, sent later as
     * CARD_NUM by reportDragItemtoLauncher. It is not reset when a non-stack item starts a drag,
     * so it keeps the earlier stack's value, or 0 if no stack drag has started yet.
     */
    private static int sCardNum;

    /**
     * Id of the last FormStackInfo passed to reportStartDragPosition, sent as CARD_ID by
     * reportDragItemtoLauncher. Like sCardNum, it is written only for stacks and keeps its old
     * value for other items.
     */
    private static long sCardID;

    /**
     * Start screen of the current drag as text: a page index or a raw screen id, depending on the
     * item's container. It stays null until reportStartDragPosition has run once.
     */
    private static String sStartScreenId;

    /**
     * Start cell of the item captured by reportStartDragPosition. reportDragFormStack and
     * reportDragItemtoLauncher echo it as START_CELL_X/START_CELL_Y or CELL_X/CELL_Y.
     */
    private static int sStartCellX;

    private static int sStartCellY;

    /**
     * Written by findParentFormStackGroupView when a FormCombinationGroupView lies between the
     * searched view and its stack group. reportClickFormStackSubItem reads it right after that
     * lookup to choose CARD_TYPE, so the read must come after the call that set it and before any
     * other lookup.
     */
    private static boolean isContainsFormCombination = false;

    /**
     * 上报每天的原子化服务信息
     *
     * @param context 上下文
     */
    public static void reportDailyAbilityFormInfo(Context context) {
        // All the work runs as a TaskWrapper on the shared thread pool, so the caller returns at
        // once and every check below runs on a worker thread. The name string labels the task.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            // The feature switch is checked first, so a device without ability form support sends
            // nothing, not even the suggestion refresh report chained at the end.
            if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
                Logger.warn(TAG, "reportDailyAbilityFormInfo : current device not support ability form");
                return;
            }
            if (context == null || Launcher.getLauncher() == null) {
                Logger.warn(TAG, "reportDailyAbilityFormInfo with invalid para");
                return;
            }
            Launcher launcher = Launcher.getLauncher();
            // A null or empty app list counts as a model that is not ready: no 886 report goes
            // out, and the daily refresh report at the end is skipped as well.
            if (launcher.getModel() == null || launcher.getModel().getAllAppData() == null
                    || launcher.getModel().getAllAppData().isEmpty()) {
                Logger.warn(TAG, "reportDailyAbilityFormInfo with invalid launcherModel");
                return;
            }
            int appNum = launcher.getModel().getAllAppData().size();
            if (launcher.getModel().getAbilityFormDataProvider() == null) {
                Logger.warn(TAG, "reportDailyAbilityFormInfo with invalid model and abilityFormDataProvider");
                return;
            }

            // One formatted string per placed form. Forms with no component or with screen id -1
            // are already filtered out, so faNum counts only the forms that get reported.
            List<String> item = getAllAblityFormInfoStrings(launcher);

            AbilityFormDataProvider abilityFormDataProvider = launcher.getModel().getAbilityFormDataProvider();
            int faNums = item.size();
            List<String> copyItem = new ArrayList<>(32);
            // Every batch of this run carries the same serial number. uptimeMillis counts from
            // boot, so these values only order runs within one boot.
            long serialNum = SystemClock.uptimeMillis();
            // A report is sent after every fourth string and after the last string, and then the
            // buffer is cleared. With 6 forms, i = 3 sends strings 0 to 3 and i = 5 sends strings
            // 4 and 5. Each report still states faNum = 6, the full total, and not the batch size.
            for (int i = 0; i < faNums; i++) {
                copyItem.add(item.get(i));
                if ((i + 1) % SERIAL_NUM_SIZE == 0 || faNums == i + 1) {
                    // faInfo carries the buffer's List.toString(), for example
                    // "[[PACKAGENAME:...], [PACKAGENAME:...]]", inside a quoted JSON string.
                    // appNum is the total app count and supApp is read from the data provider when
                    // each batch is sent.
                    LauncherReporter.reportData(context, 886,
                            "{\"appNum\":%d, \"supApp\":%d, \"faNum\":%d, \"faInfo\":\"%s\"," +
                                    "\"serialNum\":%d}",
                            appNum, abilityFormDataProvider.getSupportAbilityFormAppNum(), faNums,
                            copyItem.toString(), serialNum);
                    copyItem.clear();
                }
            }

            // With no forms the loop sends nothing, so a single report with faNum 0 and an empty
            // buffer, printed as "[]", records the empty state.
            if (faNums == 0) {
                LauncherReporter.reportData(context, 886,
                        "{\"appNum\":%d, \"supApp\":%d, \"faNum\":%d, \"faInfo\":\"%s\"," +
                                "\"serialNum\":%d}",
                        appNum, abilityFormDataProvider.getSupportAbilityFormAppNum(), faNums,
                        copyItem.toString(), serialNum);
            }
            item.clear();
            // Chained here so that the refresh statistics go out in the same daily pass. That call
            // submits its own task to the pool and does not run on this worker.
            reportDailyRefreshTimeOfSuggestion(context);
        }, "AbilityFormReporterUtil.reportDailyAbilityFormInfo"));
    }

    /**
     * 上报信息
     *
     * @param launcher Launcher对象
     * @return 所有桌面上添加的原子化服务的信息
     */
    public static List<String> getAllAblityFormInfoStrings(Launcher launcher) {
        // The returned list is never null. It is empty when launcher is null or when the host view
        // map or the workspace is missing.
        List<String> item = new ArrayList<>(32);
        if (launcher == null) {
            return item;
        }
        // Walks the host's map of forms to wrappers. getAbilityFormHost() is dereferenced before
        // any check, so a non-null launcher must already have its form host.
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> abilityFormHostViews =
                launcher.getAbilityFormHost().getViews();
        if (abilityFormHostViews == null || launcher.getWorkspace() == null) {
            Logger.warn(TAG, "reportDailyAbilityFormInfo with invalid abilityFormHostViews");
            return item;
        }
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : abilityFormHostViews.entrySet()) {
            LauncherAbilityFormInfo launcherAbilityFormInfo = entry.getKey();
            long screenId = launcherAbilityFormInfo.getScreenId();
            String componentName = getAbilityFormComponentString(launcherAbilityFormInfo);
            // Forms with no target component or with screen id -1 are left out of the daily report
            // and do not count toward faNum.
            if (TextUtils.isEmpty(componentName) || screenId == -1) {
                continue;
            }
            // Example entry: "[PACKAGENAME:{pkg/cls}, CELLSIZE:2*2, DPSIZE:..., SCREENID:1,
            // formId:..., moduleName:..., formName:..., versionCode:...]". SCREENID is the screen
            // view's position among the workspace children, found by looking the screen id up in
            // LauncherModel's background screen map. ViewGroup.indexOfChild gives -1 when that
            // view is not a child. Locale.ROOT keeps the digits ASCII.
            item.add(String.format(Locale.ROOT, "[PACKAGENAME:%s, CELLSIZE:%s, DPSIZE:%s, SCREENID:%d, " +
                            "formId:%s, moduleName:%s, formName:%s, versionCode:%s]",
                    componentName, launcherAbilityFormInfo.getSpanX() + "*" +
                            launcherAbilityFormInfo.getSpanY(), AbilityFormReporter
                            .getDpSizeFromFormInfo(launcher, launcherAbilityFormInfo),
                    launcher.getWorkspace().indexOfChild(
                            LauncherModel.getBgWorkspaceScreens().get(screenId)),
                    launcherAbilityFormInfo.getFormId(),
                    getModuleName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent()),
                    getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent()),
                    LauncherReporter.getFaVersionCode(launcher, launcherAbilityFormInfo.getInfoPackageName())));
        }
        return item;
    }

    /**
     * 上报临时原子化服务消失时间
     *
     * @param context           上下文
     * @param launcherAbilityFormInfo 原子化服务信息
     * @param startTime         开始显示的时间
     */
    public static void reportTempAbilityFormStayTime(Context context,
                                                     LauncherAbilityFormInfo launcherAbilityFormInfo, long startTime) {
        // startTime must be a positive uptimeMillis value recorded when the temporary form
        // appeared. A value of zero or less means no start was recorded, and nothing is sent,
        // including the usage event.
        if (context == null || launcherAbilityFormInfo == null || startTime <= 0) {
            Logger.warn(TAG, "reportTempAbilityFormStayTime with invalid para");
            return;
        }
        String componentName = getAbilityFormComponentString(launcherAbilityFormInfo);
        if (TextUtils.isEmpty(componentName)) {
            Logger.warn(TAG, "reportTempAbilityFormStayTime abilityFormInfo componentName null");
            return;
        }
        // Stay time in milliseconds on the same uptime clock. A form shown at 10000 and reported
        // at 25500 gives 15500.
        long stayTime = SystemClock.uptimeMillis() - startTime;
        int[] extraInfo = getDeviceAndLauncherInfo();
        String moduleName = getModuleName(launcherAbilityFormInfo,
                launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        // getFaVersionAndReportData receives the form's package name ahead of the template values.
        // Only the values after the package name line up with the placeholders, in order, through
        // formName, so the component string fills packageName and the span fills cellSize.
        LauncherReporter.getFaVersionAndReportData(context,
                889,
                "{\"packageName\":\"%s\", \"cellSize\":\"%s\", \"dpSize\":\"%s\", \"stayTime\":%d, " +
                        "\"deviceType\":%d, \"rotationMode\":%d, \"launcherType\":%d," +
                        "\"formId\":\"%s\", \"moduleName\":\"%s\", \"formName\":\"%s\", " +
                        "\"versionCode\":\"%s\"}",
                launcherAbilityFormInfo.getInfoPackageName(), componentName,
                launcherAbilityFormInfo.getSpanX() + "*" + launcherAbilityFormInfo.getSpanY(),
                AbilityFormReporter.getDpSizeFromFormInfo(context, launcherAbilityFormInfo),
                stayTime, extraInfo[0], extraInfo[1], extraInfo[2], launcherAbilityFormInfo.getFormId(),
                moduleName, formName);
        // Each form event here is followed by a usage event 891. The callers pass different event
        // type numbers: 0 add, 1 drag, 2 this stay-time report, 3 click, 5 shortcut menu, 6 manage
        // card, and 4 through the name-based overload.
        reportUseAbilityForm(context, 2, launcherAbilityFormInfo);
    }

    /**
     * 上报添加原子化服务到桌面事件
     *
     * @param context           上下文
     * @param launcherAbilityFormInfo 原子化服务信息
     * @param result            添加结果
     * @param addType           添加类型
     */
    public static void reportAddAbilityFormToScreen(Context context,
                                                    LauncherAbilityFormInfo launcherAbilityFormInfo, int result, int addType) {
        // A result of 0 counts as invalid. It suppresses both this 881 report and the usage event
        // that follows.
        if (context == null || launcherAbilityFormInfo == null || result == 0) {
            Logger.warn(TAG, "reportAddAbilityFormToScreen with invalid para");
            return;
        }
        // The workspace is needed below to turn the form's screen id into a page index for the
        // template tail.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        String componentName = getAbilityFormComponentString(launcherAbilityFormInfo);
        if (TextUtils.isEmpty(componentName)) {
            Logger.warn(TAG, "reportAddAbilityFormToScreen abilityFormInfo componentName null");
            return;
        }
        int[] extraInfo = getDeviceAndLauncherInfo();
        String moduleName = getModuleName(launcherAbilityFormInfo,
                launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        // String.format is applied only to the last literal, because the call is itself an operand
        // of the string joins. With Locale.ENGLISH, cellX 1, cellY 2 and page 0 give ",
        // "cellX":"1", "cellY":"2", "screenId":"0" }". The head keeps its placeholders for
        // LauncherReporter to fill.
        String reportStr = "{\"packageName\":\"%s\", \"cellSize\":\"%s\", \"dpSize\":\"%s\", " +
                "\"screenType\":%d, \"addType\":%d, \"deviceType\":%d, \"rotationMode\":%d, " +
                "\"launcherType\":%d,\"formId\":\"%s\", \"moduleName\":\"%s\", \"formName\":\"%s\", " +
                "\"versionCode\":\"%s\"" + String.format(Locale.ENGLISH, ", " +
                "\"cellX\":\"%s\", \"cellY\":\"%s\", \"screenId\":\"%s\" }",
                launcherAbilityFormInfo.getCellX(), launcherAbilityFormInfo.getCellY(),
                Launcher.getLauncher().getWorkspace().getScreenIndexById(launcherAbilityFormInfo.getScreenId()));
        // The values after the package name fill the head placeholders in order: result lands in
        // screenType and addType in addType, then the device triple, formId and the names.
        LauncherReporter.getFaVersionAndReportData(context, 881,
                reportStr, launcherAbilityFormInfo.getInfoPackageName(), componentName,
                launcherAbilityFormInfo.getSpanX() + "*" + launcherAbilityFormInfo.getSpanY(),
                AbilityFormReporter.getDpSizeFromFormInfo(context, launcherAbilityFormInfo),
                result, addType, extraInfo[0], extraInfo[1],
                extraInfo[2], launcherAbilityFormInfo.getFormId(),
                moduleName, formName);
        reportUseAbilityForm(context, 0, launcherAbilityFormInfo);
    }

    /**
     * 上报拖动原子化服务到桌面事件
     *
     * @param context           上下文
     * @param launcherAbilityFormInfo 原子化服务信息
     * @param result            添加结果
     * @param addType           添加类型
     */
    public static void reportDragAbilityFormToScreen(Context context,
                                                     LauncherAbilityFormInfo launcherAbilityFormInfo, int result, int addType) {
        // Stricter than the add report: an addType of 0 also cancels both this report and the
        // usage event.
        if (context == null || launcherAbilityFormInfo == null || result == 0 || addType == 0) {
            Logger.warn(TAG, "reportDragAbilityFormToScreen with invalid para");
            return;
        }
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        String componentName = getAbilityFormComponentString(launcherAbilityFormInfo);
        if (TextUtils.isEmpty(componentName)) {
            Logger.warn(TAG, "reportDragAbilityFormToScreen abilityFormInfo componentName null");
            return;
        }
        int[] extraInfo = getDeviceAndLauncherInfo();
        String moduleName = getModuleName(launcherAbilityFormInfo,
                launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());

        // Same split template as the add report, with the position tail formatted at once. Here
        // result fills resultType and the event id is 882.
        String reportStr = "{\"packageName\":\"%s\", \"cellSize\":\"%s\", \"dpSize\":\"%s\", " +
                "\"resultType\":%d, \"addType\":%d, \"deviceType\":%d, \"rotationMode\":%d, " +
                "\"launcherType\":%d,\"formId\":\"%s\", \"moduleName\":\"%s\", \"formName\":\"%s\", " +
                "\"versionCode\":\"%s\"" + String.format(Locale.ENGLISH, ", " +
                "\"cellX\":\"%s\", \"cellY\":\"%s\", \"screenId\":\"%s\" }",
                launcherAbilityFormInfo.getCellX(), launcherAbilityFormInfo.getCellY(),
                Launcher.getLauncher().getWorkspace().getScreenIndexById(launcherAbilityFormInfo.getScreenId()));
        LauncherReporter.getFaVersionAndReportData(context,
                882,
                reportStr, launcherAbilityFormInfo.getInfoPackageName(), componentName,
                launcherAbilityFormInfo.getSpanX() + "*" + launcherAbilityFormInfo.getSpanY(),
                AbilityFormReporter.getDpSizeFromFormInfo(context, launcherAbilityFormInfo),
                result, addType, extraInfo[0], extraInfo[1],
                extraInfo[2], launcherAbilityFormInfo.getFormId(), moduleName,
                formName);
        reportUseAbilityForm(context, 1, launcherAbilityFormInfo);
    }

    /**
     * 上报进入原子化服务快捷菜单事件
     *
     * @param context           上下文
     * @param launcherAbilityFormInfo 原子化服务信息
     * @param isClick           是否是点击事件
     * @param menuType          菜单类型
     * @param formType          表单类型
     */
    public static void reportAbilityFormEnterShortcutMenu(Context context,
                                                          LauncherAbilityFormInfo launcherAbilityFormInfo, boolean isClick,
                                                          int menuType, int formType) {
        if (context == null || launcherAbilityFormInfo == null) {
            Logger.warn(TAG, "reportAbilityFormEnterShortcutMenu with invalid para");
            return;
        }
        String componentName = getAbilityFormComponentString(launcherAbilityFormInfo);
        if (TextUtils.isEmpty(componentName)) {
            Logger.warn(TAG, "reportAbilityFormEnterShortcutMenu abilityFormInfo componentName null");
            return;
        }
        int[] extraInfo = getDeviceAndLauncherInfo();
        String moduleName = getModuleName(launcherAbilityFormInfo,
                launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        // infoType comes straight from the form info. addType is read from the "addtype" int extra
        // of the form's intent, defaulting to 0 when that extra is absent.
        LauncherReporter.getFaVersionAndReportData(context, 883,
                "{\"packageName\":\"%s\", \"cellSize\":\"%s\", \"dpSize\":\"%s\", \"isClick\":%b, " +
                        "\"menuType\":%d, \"formType\":%d, \"deviceType\":%d, \"rotationMode\":%d, " +
                        "\"launcherType\":%d, \"infoType\":%d,\"formId\":\"%s\", \"moduleName\":\"%s\", " +
                        "\"formName\":\"%s\",\"addType\":%d, \"versionCode\":\"%s\"}",
                launcherAbilityFormInfo.getInfoPackageName(), componentName, launcherAbilityFormInfo.getSpanX() +
                        "*" + launcherAbilityFormInfo.getSpanY(),
                AbilityFormReporter.getDpSizeFromFormInfo(context, launcherAbilityFormInfo),
                isClick, menuType, formType, extraInfo[0], extraInfo[1], extraInfo[2],
                launcherAbilityFormInfo.getInfoType(), launcherAbilityFormInfo.getFormId(),
                moduleName, formName,
                IntentUtils.getIntentIntExtra(launcherAbilityFormInfo.getIntent(), "addtype", 0));
        reportUseAbilityForm(context, 5, launcherAbilityFormInfo);
    }

    /**
     * Returns the target component in ComponentName short form, "{package/class}", or an empty
     * string when the item or its component is missing. Callers treat the empty string as a reason
     * not to report.
     */
    private static String getAbilityFormComponentString(ItemInfo itemInfo) {
        if (itemInfo == null || itemInfo.getTargetComponent() == null) {
            return "";
        }
        return itemInfo.getTargetComponent().toShortString();
    }

    /**
     * 上报 打开原子化服务添加卡片页
     *
     * @param context 上下文
     * @param info    应用信息
     */
    public static void reportAppToManageCard(Context context, ShortcutInfo info) {
        if (context == null || info == null) {
            Logger.warn(TAG, "reportAppToManageCard with invalid para");
            return;
        }
        String componentName = getAbilityFormComponentString(info);
        if (TextUtils.isEmpty(componentName)) {
            Logger.warn(TAG, "reportAppToManageCard shortcutInfo componentName null");
            return;
        }
        int[] extraInfo = getDeviceAndLauncherInfo();
        // Sent with plain reportData, so no version lookup is made. The packageName field carries
        // the shortcut's component short string and not just the package.
        LauncherReporter.reportData(context, 890, "{\"packageName\":\"%s\", " +
                        "\"deviceType\":%d, \"rotationMode\":%d, \"launcherType\":%d}", componentName,
                extraInfo[0], extraInfo[1], extraInfo[2]);
        // No form info exists on this path, so the usage event takes the null branch and its
        // fields are filled with fixed values.
        reportUseAbilityForm(context, 6, null);
    }

    /**
     * 原子化服务点击事件
     *
     * @param context           上下文
     * @param launcherAbilityFormInfo 原子化服务信息
     * @param formType          表单类型
     */
    public static void reportAbilityFormClick(Context context, LauncherAbilityFormInfo launcherAbilityFormInfo,
                                              int formType) {
        if (context == null || launcherAbilityFormInfo == null) {
            Logger.warn(TAG, "reportAbilityFormClick with invalid para");
            return;
        }
        if (launcherAbilityFormInfo.getTargetComponent() == null) {
            Logger.warn(TAG, "reportAbilityFormClick abilityFormInfo componentName null");
            return;
        }
        String componentName = launcherAbilityFormInfo.getTargetComponent().toShortString();
        // Parent info of the composed group, or null when there is no composed info. It is used
        // only when this form has info type 2.
        ItemInfo icon = Optional.ofNullable(launcherAbilityFormInfo.getComposedInfo())
                .map(ComposedAbilitiesInfo::getParentInfo).orElse(null);
        Workspace workspace = Optional.ofNullable(Launcher.getLauncher())
                .map(Launcher::getWorkspace).orElse(null);
        // Without a workspace neither the page index nor the page count can be computed, so the
        // click report and the usage event are both dropped.
        if (workspace == null) {
            Logger.warn(TAG, "reportSuggestionIconEnterShortcutMenu with invalid or workspace");
            return;
        }
        int totalPageNum = workspace.getPageCount();
        int curPageIndex;
        String positionInfo;
        // 智能推荐子卡片使用父卡片的位置
        if (launcherAbilityFormInfo.getInfoType() == 2
                && icon != null) {
            // getScreenIndexById maps the parent's screen id to its page index. With the parent on
            // page 1 of 3, the page field becomes "1/3" and cellXY holds the parent's "x,y" and
            // not the child's.
            curPageIndex = workspace.getScreenIndexById(icon.getScreenId());
            positionInfo = icon.getCellX() + "," + icon.getCellY();
        } else {
            curPageIndex = workspace.getScreenIndexById(launcherAbilityFormInfo.getScreenId());
            positionInfo = launcherAbilityFormInfo.getCellX() + "," + launcherAbilityFormInfo.getCellY();
        }
        int[] extraInfo = getDeviceAndLauncherInfo();
        String moduleName = getModuleName(
                launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        // Split-screen click data for the form's package is sent before the form click report
        // itself.
        OscarWindowReporter.reportSplitScreenClickApp(context, launcherAbilityFormInfo.getInfoPackageName());
        // Values after the package name fill the template in order: component, span, dp size,
        // formType, the device triple, infoType, position, page, formId, names and the "addtype"
        // extra.
        LauncherReporter.getFaVersionAndReportData(context,
                884,
                "{\"packageName\":\"%s\", \"cellSize\":\"%s\", \"dpSize\":\"%s\", " +
                        "\"formType\":%d,\"deviceType\":%d, \"rotationMode\":%d, " +
                        "\"launcherType\":%d, \"infoType\":%d, \"cellXY\":\"%s\", \"page\":\"%s\"," +
                        "\"formId\":\"%s\", \"moduleName\":\"%s\", \"formName\":\"%s\", " +
                        "\"addType\":%d, \"versionCode\":\"%s\"}",
                launcherAbilityFormInfo.getInfoPackageName(), componentName, launcherAbilityFormInfo.getSpanX() +
                        "*" + launcherAbilityFormInfo.getSpanY(), AbilityFormReporter
                        .getDpSizeFromFormInfo(context, launcherAbilityFormInfo), formType,
                extraInfo[0], extraInfo[1], extraInfo[2], launcherAbilityFormInfo.getInfoType(),
                positionInfo, curPageIndex + "/" + totalPageNum, launcherAbilityFormInfo.getFormId(),
                moduleName, formName, IntentUtils.getIntentIntExtra(launcherAbilityFormInfo
                .getIntent(), "addtype", 0));
        reportUseAbilityForm(context, 3, launcherAbilityFormInfo);
    }

    /**
     * 上报移除阶段点击删除事件
     *
     * @param context           上下文
     * @param launcherAbilityFormInfo 原子化服务信息
     */
    public static void reportRemoveAbilityFormByClick(Context context,
                                                      LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (context == null || launcherAbilityFormInfo == null) {
            // Invalid input is logged at info level here, unlike most entry points, and returns
            // before any report, child event or exposure change.
            Logger.info(TAG, "reportRemoveAbilityFormByClick invalid param");
            return;
        }
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // Span text built with Locale.ROOT: spanX 4 and spanY 2 give "4*2".
        String size = String.format(Locale.ROOT, "%d*%d",
                launcherAbilityFormInfo.getSpanX(), launcherAbilityFormInfo.getSpanY());
        // Items whose container is -100 report the page index from the workspace. Any other
        // container reports its raw screen id, so the first number in position depends on the
        // container.
        long screenId = launcherAbilityFormInfo.getContainer() == -100L
                ? Launcher.getLauncher().getWorkspace().getScreenIndexById(launcherAbilityFormInfo.getScreenId())
                : launcherAbilityFormInfo.getScreenId();
        // Position text such as "[2,1,0]" for page 2 and cell 1,0.
        String position = String.format(Locale.ROOT, "[%d,%d,%d]",
                screenId, launcherAbilityFormInfo.getCellX(), launcherAbilityFormInfo.getCellY());
        // A missing target component becomes null here, and the overload below then returns
        // silently. The child report and the exposure end below still run.
        reportRemoveAbilityFormByClick(context, Optional.ofNullable(launcherAbilityFormInfo.getTargetComponent())
                        .map(component -> component.toShortString()).orElse(null),
                size, position, launcherAbilityFormInfo);
        // Also reports a removal for any child clicked inside the composed group, with event type
        // 5. One removal can therefore send two 896 reports, one for the parent and one for the
        // child.
        reportChildEvent(launcherAbilityFormInfo, 5, true);
        // Ends exposure tracking for the removed form in EventDataRecorder, after the reports
        // above.
        EventDataRecorder.getInstance().recordExposeEndByFormInfo(launcherAbilityFormInfo);
    }

    /**
     * Shared by the form removal above and by reportChildEvent for child forms. It needs a
     * non-null component string and a size and position already formatted by the caller. It calls
     * recordFaCard(false) on ExposureAbilityFormUtils before sending event 896, and sends no usage
     * event.
     */
    public static void reportRemoveAbilityFormByClick(Context context,
            String componentName, String size, String position, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (componentName == null || context == null || launcherAbilityFormInfo == null) {
            return;
        }
        ExposureAbilityFormUtils.getInstance().recordFaCard(false);
        String moduleName = getModuleName(launcherAbilityFormInfo,
                launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        // addType comes from the "addtype" int extra of the form's intent, defaulting to 0.
        int addType = IntentUtils.getIntentIntExtra(launcherAbilityFormInfo.getIntent(), "addtype", 0);
        // Values after the package name fill abilityForm, size, position, infoType, formId,
        // moduleName, formName and addType, in that order.
        LauncherReporter.getFaVersionAndReportData(context, 896, "{\"abilityForm\":\"%s\"," +
                        "\"size\":\"%s\",\"position\":\"%s\",\"infoType\":%d,\"formId\":\"%s\", \"moduleName\":\"%s\", " +
                        "\"formName\":\"%s\",\"addType\":%d, \"versionCode\":\"%s\"}",
                launcherAbilityFormInfo.getInfoPackageName(), componentName, size,
                position, launcherAbilityFormInfo.getInfoType(), launcherAbilityFormInfo.getFormId(),
                moduleName, formName, addType);
    }

    /**
     * 上报设置原子化服务默认形态事件
     *
     * @param context      上下文
     * @param pkgName      包名
     * @param oldCellSize  修改之前的cellSize
     * @param newDpSize    修改之后的cellSize
     * @param srcIntent    原子化服务意图
     */
    public static void reportSetDefaultAbilityForm(Context context, String pkgName, int oldCellSize,
                                                   int newDpSize, Intent srcIntent) {
        // oldCellSize and newDpSize are layout values, converted below. A value of 0 for either,
        // or an empty pkgName, cancels the report.
        if (context == null || TextUtils.isEmpty(pkgName) || oldCellSize == 0 || newDpSize == 0) {
            Logger.warn(TAG, "reportSetDefaultAbilityForm with invalid para");
            return;
        }
        // Requires an intent with a component, since that component's package name is passed to
        // the version lookup.
        if (srcIntent == null || srcIntent.getComponent() == null) {
            return;
        }
        String componentName = srcIntent.getComponent().getPackageName();
        // No form info exists here, so the module and form names come only from the intent extras
        // and are empty when absent.
        String moduleName = getModuleName(null, srcIntent);
        String formName = getFormName(null, srcIntent);
        int[] extraInfo = getDeviceAndLauncherInfo();
        // Each layout value is converted twice by AbilityFormReporter, once to cell size and once
        // to dp size. pkgName fills the packageName field and formId is sent as 0.
        LauncherReporter.getFaVersionAndReportData(context, 885,
                "{\"packageName\":\"%s\", \"oldCellSize\":\"%s\", \"oldDpSize\":\"%s\", " +
                        "\"newCellSize\":\"%s\", \"newDpSize\":\"%s\", \"deviceType\":%d, \"rotationMode\":%d, " +
                        "\"launcherType\":%d,\"formId\":\"%s\", \"moduleName\":\"%s\", \"formName\":\"%s\", " +
                        "\"versionCode\":\"%s\"}", componentName, pkgName, AbilityFormReporter
                        .getCellSizeFromFormLayout(context, oldCellSize),
                AbilityFormReporter.getDpSizeFromFormLayout(context, oldCellSize),
                AbilityFormReporter.getCellSizeFromFormLayout(context, newDpSize),
                AbilityFormReporter.getDpSizeFromFormLayout(context, newDpSize),
                extraInfo[0], extraInfo[1], extraInfo[2], 0,
                moduleName, formName);
        // Uses the name-based overload, which always sends usage event type 4.
        reportUseAbilityForm(context, moduleName, formName, componentName);
    }

    /**
     * 上报原子化服务表单创建耗时
     *
     * @param time1              耗时1
     * @param time2              耗时2
     * @param time3              耗时3
     * @param totalTime          总耗时
     * @param launcherAbilityFormInfo 原子化服务信息
     */
    public static void reportAbilityFormResponseTime(long time1, long time2,
                                                     long time3, float totalTime, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // Sent only when LauncherMonitor.IS_BETA_CHINA is set. Otherwise the method returns before
        // any input check.
        if (!LauncherMonitor.IS_BETA_CHINA) {
            return;
        }
        // totalTime only decides whether the report is sent: exactly 0 cancels it, and its value
        // is never sent.
        if (Launcher.getLauncher() == null || Float.compare(totalTime, 0) == 0 || launcherAbilityFormInfo == null) {
            Logger.warn(TAG, "reportAbilityFormResponseTime with invalid para");
            return;
        }
        // time1 and time2 may be 0, but time3 must be positive.
        if (time1 < 0 || time2 < 0 || time3 <= 0) {
            Logger.warn(TAG, "reportAbilityFormResponseTime with invalid time");
            return;
        }
        String moduleName = getModuleName(launcherAbilityFormInfo,
                launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        // The launcher itself serves as the context for the report.
        LauncherReporter.getFaVersionAndReportData(Launcher.getLauncher(),
                887,
                "{\"time1\":%d, \"time2\":%d, \"time3\":%d,\"formId\":\"%s\", " +
                        "\"moduleName\":\"%s\", \"formName\":\"%s\", \"versionCode\":\"%s\"}",
                launcherAbilityFormInfo.getInfoPackageName(), time1, time2, time3,
                launcherAbilityFormInfo.getFormId(), moduleName, formName);
    }

    /**
     * 卡片使用信息统计埋点
     *
     * @param context    上下文
     * @param eventType  事件类型
     * @param abilityFormInfo 原子化服务信息
     */
    private static void reportUseAbilityForm(Context context, int eventType,
                                             LauncherAbilityFormInfo abilityFormInfo) {
        if (context == null) {
            Logger.warn(TAG, "reportUseAbilityForm with invalid para");
            return;
        }
        // With form info, getFaVersionAndReportData fills eventType, formId and the names. Without
        // it, as on the manage-card path, plain reportData sends formId 0, empty module and form
        // names and versionCode -1.
        if (abilityFormInfo != null) {
            String moduleName = getModuleName(abilityFormInfo,
                    abilityFormInfo.getIntent());
            String formName = getFormName(abilityFormInfo,
                    abilityFormInfo.getIntent());
            LauncherReporter.getFaVersionAndReportData(context,
                    891, "{\"eventType\":%d," +
                            "\"formId\":\"%s\", \"moduleName\":\"%s\", \"formName\":\"%s\", " +
                            "\"versionCode\":\"%s\"}", abilityFormInfo.getInfoPackageName(),
                    eventType, abilityFormInfo.getFormId(), moduleName,
                    formName);
        } else {
            LauncherReporter.reportData(context, 891,
                    "{\"eventType\":%d,\"formId\":\"%s\", \"moduleName\":\"%s\", " +
                            "\"formName\":\"%s\", \"versionCode\":\"%s\"}", eventType,
                    0, "", "", -1L);
        }

    }

    /**
     * 卡片使用信息统计埋点
     *
     * @param context    上下文
     * @param pkgName    包名
     * @param moduleName 模块名
     * @param formName   表单名
     */
    private static void reportUseAbilityForm(Context context, String moduleName, String formName, String pkgName) {
        if (context == null) {
            Logger.warn(TAG, "reportUseAbilityForm with invalid para");
            return;
        }
        // Always sends event type 4 with formId 0. pkgName goes to the version lookup, and
        // moduleName and formName fill their fields.
        LauncherReporter.getFaVersionAndReportData(context,
                891, "{\"eventType\":%d," +
                        "\"formId\":\"%s\", \"moduleName\":\"%s\", \"formName\":\"%s\", " +
                        "\"versionCode\":\"%s\"}", pkgName, 4, 0,
                moduleName, formName);
    }

    /**
     * 获取deviceType，rotationMode，launcherType
     *
     * @return int 数组
     */
    public static int[] getDeviceAndLauncherInfo() {
        // Foldable is tested before pad, so a device that reports both gets 2. A device that is
        // neither gets 0.
        int deviceType = 0;
        if (FoldDeviceManager.isFoldable()) {
            // 折叠屏
            deviceType = 2;
        } else if (Utilities.isPad()) {
            // pad
            deviceType = 1;
        }
        int rotationMode = 0;
        // 1 in landscape and 0 otherwise, taken from DisplayRotationListener at the moment of the
        // call.
        if (DisplayRotationListener.isLandscape()) {
            // 横屏
            rotationMode = 1;
        }
        int launcherType = Settings.getLauncherType();
        // The order is fixed as [deviceType, rotationMode, launcherType], and callers read
        // extraInfo[0] to extraInfo[2] by position.
        return new int[]{deviceType, rotationMode, launcherType};
    }


    /**
     *  取消删除时上报
     * @param context 上下文
     * @param launcherAbilityFormInfo 原子化服务信息
     */
    public static void reportCancelRemoveAbilityForm(Context context, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (context == null || launcherAbilityFormInfo == null) {
            // Invalid input is logged at info level and stops both the parent report and the child
            // report.
            Logger.info(TAG, "reportCancelRemoveAbilityForm invalid param");
            return;
        }
        // Reports the cancel for the form itself, then for the child clicked inside its composed
        // group, with event type 6.
        reportCancleRemoveAbilityForm(context, launcherAbilityFormInfo);
        reportChildEvent(launcherAbilityFormInfo, 6, true);
    }

    /**
     *  选择取消删除时上报
     * @param context 上下文
     * @param launcherAbilityFormInfo 原子化服务信息
     */
    public static void reportCancleRemoveAbilityForm(Context context, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (context == null || launcherAbilityFormInfo == null) {
            return;
        }

        // A missing component is logged and stops the report. This path sends no usage event in
        // any case.
        String componentName = getAbilityFormComponentString(launcherAbilityFormInfo);
        if (TextUtils.isEmpty(componentName)) {
            Logger.warn(TAG, "reportAbilityFormEnterShortcutMenu abilityFormInfo componentName null");
            return;
        }
        int[] extraInfo = getDeviceAndLauncherInfo();
        String moduleName = getModuleName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        // The componentName field gets the component short string, while the package name goes to
        // the version lookup ahead of the values.
        LauncherReporter.getFaVersionAndReportData(context,
                910, "{\"componentName\":\"%s\", " +
                        "\"cellSize\":\"%s\", \"dpSize\":\"%s\", " +
                        "\"deviceType\":%d, \"rotationMode\":%d, " +
                        "\"launcherType\":%d, \"infoType\":%d," +
                        "\"formId\":\"%s\", \"moduleName\":\"%s\", \"formName\":\"%s\", " +
                        "\"versionCode\":\"%s\"}",
                launcherAbilityFormInfo.getInfoPackageName(), componentName,
                launcherAbilityFormInfo.getSpanX() + "*" + launcherAbilityFormInfo.getSpanY(),
                AbilityFormReporter.getDpSizeFromFormInfo(context, launcherAbilityFormInfo),
                extraInfo[0], extraInfo[1], extraInfo[2],
                launcherAbilityFormInfo.getInfoType(), launcherAbilityFormInfo.getFormId(), moduleName, formName
        );
    }

    /**
     * 上报智能推荐刷新耗时
     *
     * @param context             上下文
     * @param icon                智能推荐应用信息
     * @param requestRefreshTime  请求接口时间
     * @param refreshTime         执行刷新的时间
     */
    public static void reportRequestRefreshSuggestionForm(Context context, ComposedAbilitiesInfo icon,
                                                          long requestRefreshTime, long refreshTime, String refreshIds) {
        // Sent only when LauncherMonitor.IS_BETA_CHINA is set.
        if (!LauncherMonitor.IS_BETA_CHINA) {
            return;
        }
        if (context == null || icon == null) {
            Logger.warn(TAG, "reportRequestRefreshSuggestionForm with invalid para");
            return;
        }
        // requestRefreshTime may be 0, but refreshTime must be positive.
        if (requestRefreshTime < 0 || refreshTime <= 0) {
            Logger.warn(TAG, "reportRequestRefreshSuggestionForm with invalid time para");
            return;
        }
        // Every form-level field below comes from the parent info of the composed group, and
        // without that parent nothing is sent.
        LauncherAbilityFormInfo launcherAbilityFormInfo = icon.getParentInfo();
        if (launcherAbilityFormInfo == null) {
            Logger.warn(TAG, "reportRequestRefreshSuggestionForm with invalid launcherAbilityInfo");
            return;
        }
        int[] extraInfo = getDeviceAndLauncherInfo();
        String moduleName = getModuleName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        // iconNum counts child apps and formNum counts child abilities, each 0 when its list is
        // null. refreshIds loses all backslashes and double quotes so that it fits inside the
        // quoted faInfo string, for example ["1","2"] becomes [1,2]. A null refreshIds is sent as
        // an empty string.
        LauncherReporter.getFaVersionAndReportData(context, 906,
            "{\"cellSize\":\"%s\",\"dpSize\":\"%s\",\"deviceType\":%d,\"rotationMode\":%d," +
                    "\"launcherType\":%d,\"requestTime\":%d,\"refreshTime\":%d,\"iconNum\":%d," +
                    "\"formNum\":%d,\"faInfo\":\"%s\",\"formId\":\"%s\", \"moduleName\":\"%s\", " +
                    "\"formName\":\"%s\", \"versionCode\":\"%s\"}",
            launcherAbilityFormInfo.getInfoPackageName(),
            launcherAbilityFormInfo.getSpanX() + "*" + launcherAbilityFormInfo.getSpanY(),
            AbilityFormReporter.getDpSizeFromFormInfo(context, launcherAbilityFormInfo),
            extraInfo[0], extraInfo[1], extraInfo[2],
            requestRefreshTime, refreshTime,
            Optional.ofNullable(icon.getChildApps()).map(List::size).orElse(0),
            Optional.ofNullable(icon.getChildAbilityList()).map(List::size).orElse(0),
            refreshIds != null ? refreshIds.replace("\\", "").replace("\"", "") : "", launcherAbilityFormInfo.getFormId(),
            moduleName, formName
        );
    }

    /**
     * 上报智能推荐图标点击埋点
     *
     * @param context  上下文
     * @param shortcut 应用信息
     */
    public static void reportSuggestionIconClick(Context context, RecommendAppInfo shortcut) {
        if (context == null || shortcut == null) {
            Logger.warn(TAG, "reportSuggestionIconClick with invalid para");
            return;
        }
        // Page and cell come from the parent form that holds the suggestion icon. The icon adds
        // its own package and its positionX,positionY.
        LauncherAbilityFormInfo parentInfo = shortcut.getParentAbilityInfo();
        Workspace workspace = Optional.ofNullable(Launcher.getLauncher()).map(Launcher::getWorkspace).orElse(null);
        if (parentInfo == null || workspace == null) {
            Logger.warn(TAG, "reportSuggestionIconClick with invalid parentInfo or workspace");
            return;
        }
        // Page index of the parent form and the workspace page count, sent together as
        // "current/total", for example "0/2".
        int curPage = workspace.getScreenIndexById(parentInfo.getScreenId());
        int totalPage = workspace.getPageCount();
        int[] extraInfo = getDeviceAndLauncherInfo();
        String moduleName = getModuleName(parentInfo, parentInfo.getIntent());
        String formName = getFormName(parentInfo, parentInfo.getIntent());
        // isCloneApp is always sent as false. packageName carries the icon's package, not the
        // parent form's package.
        LauncherReporter.getFaVersionAndReportData(context, 907,
                "{\"packageName\":\"%s\",\"cellSize\":\"%s\",\"page\":\"%s\"," +
                        "\"cellXY\":\"%s\",\"isCloneApp\":%b," +
                        "\"positionXY\":\"%s\",\"deviceType\":%d,\"rotationMode\":%d," +
                        "\"launcherType\":%d,\"formId\":\"%s\", " +
                        "\"moduleName\":\"%s\", \"formName\":\"%s\", " +
                        "\"versionCode\":\"%s\"}", parentInfo.getInfoPackageName(), shortcut.getPackageName(),
                parentInfo.getSpanX() + "*" + parentInfo.getSpanY(),
                curPage + "/" + totalPage, parentInfo.getCellX() + "," + parentInfo.getCellY(),
                false, shortcut.getPositionX() + "," + shortcut.getPositionY(),
                extraInfo[0], extraInfo[1], extraInfo[2], parentInfo.getFormId(),
                moduleName, formName);
    }

    /**
     * 上报智能推荐图标进入快捷菜单
     *
     * @param context  上下文
     * @param icon     快捷菜单触发源的图标信息
     * @param menuType 菜单类型
     */
    public static void reportSuggestionIconEnterShortcutMenu(Context context, RecommendAppInfo icon, int menuType) {
        if (context == null || icon == null) {
            Logger.warn(TAG, "reportSuggestionIconEnterShortcutMenu with invalid para");
            return;
        }
        LauncherAbilityFormInfo parentInfo = icon.getParentAbilityInfo();
        Workspace workspace = Optional.ofNullable(Launcher.getLauncher()).map(Launcher::getWorkspace).orElse(null);
        if (parentInfo == null || workspace == null) {
            Logger.warn(TAG, "reportSuggestionIconEnterShortcutMenu with invalid parentInfo or workspace");
            return;
        }
        int curPage = workspace.getScreenIndexById(parentInfo.getScreenId());
        int totalPage = workspace.getPageCount();
        int[] extraInfo = getDeviceAndLauncherInfo();
        String moduleName = getModuleName(parentInfo, parentInfo.getIntent());
        String formName = getFormName(parentInfo, parentInfo.getIntent());
        // Same fields as the click report plus menuType. reportChildEvent passes its event type as
        // menuType.
        LauncherReporter.getFaVersionAndReportData(context,
                908,
                "{\"packageName\":\"%s\",\"cellSize\":\"%s\",\"page\":\"%s\"," +
                        "\"cellXY\":\"%s\",\"isCloneApp\":%b,\"positionXY\":\"%s\"," +
                        "\"menuType\":%d,\"deviceType\":%d,\"rotationMode\":%d,\"launcherType\":%d," +
                        "\"formId\":\"%s\", \"moduleName\":\"%s\", \"formName\":\"%s\", " +
                        "\"versionCode\":\"%s\"}",
                parentInfo.getInfoPackageName(),
                icon.getPackageName(), parentInfo.getSpanX() + "*" + parentInfo.getSpanY(),
                curPage + "/" + totalPage, parentInfo.getCellX() + "," + parentInfo.getCellY(),
                false, icon.getPositionX() + "," + icon.getPositionY(),
                menuType, extraInfo[0], extraInfo[1],
                extraInfo[2], parentInfo.getFormId(), moduleName, formName);
    }

    /**
     * 展开原子化服务或者原子化服务子卡片触发的菜单分支下涉及的埋点上报
     *
     * @param formInfo  被触发菜单的触发源
     * @param eventType 事件类型，5：删除 6：取消删除
     * @param isClick   是否为点击动作进入
     */
    public static void reportChildEvent(LauncherAbilityFormInfo formInfo, int eventType, boolean isClick) {
        if (formInfo == null) {
            Logger.warn(TAG, "reportChildEvent with invalid para");
            return;
        }
        // The workspace is needed to resolve child positions when the event is a removal.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // The child is found through the tag of the click child view kept by the composed group.
        // No composed info, no view or no tag gives null, which leads only to the warning at the
        // end.
        Object obj = Optional.ofNullable(formInfo.getComposedInfo()).map(ComposedAbilitiesInfo::getClickChildView)
                .map(View::getTag).orElse(null);
        // A suggestion icon gets the icon menu report 908 whatever the event type, including 5 and
        // 6.
        if (obj instanceof RecommendAppInfo) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "menuType:%d trigger by suggestion icon", eventType));
            reportSuggestionIconEnterShortcutMenu(Launcher.getLauncher(), (RecommendAppInfo) obj, eventType);
        } else if (obj instanceof LauncherAbilityFormInfo
                && ((LauncherAbilityFormInfo) obj).getInfoType() == 2) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "eventType:%d trigger by suggestion childForm", eventType));
            // Child forms of info type 2 map event 5 to a removal report and event 6 to a cancel
            // report. Any other value becomes a shortcut menu report with formType 1.
            LauncherAbilityFormInfo childForm = (LauncherAbilityFormInfo) obj;
            if (eventType == 5) {
                String size = String.format(Locale.ROOT, "%d*%d",
                        childForm.getSpanX(), childForm.getSpanY());
                // Same container -100 rule as the parent removal: a page index for that container,
                // otherwise the raw screen id.
                long screenId = childForm.getContainer() == -100L
                        ? Launcher.getLauncher().getWorkspace().getScreenIndexById(childForm.getScreenId())
                        : childForm.getScreenId();
                String position = String.format(Locale.ROOT, "[%d,%d,%d]",
                        screenId, childForm.getCellX(), childForm.getCellY());
                reportRemoveAbilityFormByClick(Launcher.getLauncher(),
                        Optional.ofNullable(childForm.getTargetComponent())
                                .map(component -> component.toShortString()).orElse(null),
                        size, position, childForm);
            } else if (eventType == 6) {
                reportCancleRemoveAbilityForm(Launcher.getLauncher(), childForm);
            } else {
                reportAbilityFormEnterShortcutMenu(
                        Launcher.getLauncher(), childForm, isClick, eventType, 1);
            }
        } else {
            Logger.warn(TAG, "reportChildEvent: unknown child info");
        }
    }

    /**
     * 上报每天智能推荐刷新次数
     *
     * @param context Context
     */
    public static void reportDailyRefreshTimeOfSuggestion(Context context) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            // Reads the refresh total and the FA info list, then clears the recorder counters
            // before sending. The counters reset even when the list is empty and nothing is sent.
            EventDataRecorder recorder = EventDataRecorder.getInstance();
            int refreshTimes = recorder.getTotalRefreshTimes();
            List<String> refreshFAInfo = recorder.getFaInfoString();
            recorder.counterClear();
            int[] extraInfo = getDeviceAndLauncherInfo();
            // Uses wall-clock time as the serial number, unlike the uptime serials in the other
            // daily and stack reports.
            long serialNum = System.currentTimeMillis();
            Gson gson = new Gson();
            int batchSize = 10;
            int itemSize = refreshFAInfo.size();
            List<String> faInfos = new ArrayList<>(16);
            // Batches of 10: 23 entries send 10, 10 and 3. Each report carries faNum 23 and the
            // same refreshTimes. An empty list sends no report at all.
            for (int i = 0; i < itemSize; i++) {
                faInfos.add(refreshFAInfo.get(i));
                if (faInfos.size() == batchSize || i == refreshFAInfo.size() - 1) {
                    // faInfo is the Gson JSON array of the batch with every double quote removed,
                    // so ["a","b"] becomes [a,b] inside the quoted field. Only deviceType and
                    // launcherType are taken from the device triple.
                    LauncherReporter.reportData(context, 909,
                            "{\"refreshTimes\":%d,\"deviceType\":%d,\"launcherType\":%d," +
                                    "\"faNum\":%d,\"faInfo\":\"%s\",\"serialNum\":%d}",
                            refreshTimes, extraInfo[0], extraInfo[2],
                            refreshFAInfo.size(),
                            gson.toJson(faInfos).replace("\"", ""), serialNum);
                    faInfos.clear();
                }
            }
        }, "AbilityFormReporterUtil.reportDailyRefreshTimeOfSuggestion"));
    }

    /**
     * 上报单独原子化服务选择框选中事件
     *
     * @param context    上下文
     * @param launcherAbilityFormInfo 原子化服务信息
     */
    public static void reportSelectAbilityForm(Context context,
                                               LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (context == null || launcherAbilityFormInfo == null) {
            return;
        }
        // There is no empty-component check here, so an empty string is sent as is.
        String componentName = getAbilityFormComponentString(launcherAbilityFormInfo);
        String size = launcherAbilityFormInfo.getSpanX() + "*" + launcherAbilityFormInfo.getSpanY();
        String moduleName = getModuleName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        LauncherReporter.getFaVersionAndReportData(context,
                930, "{\"componentName\":\"%s\", " +
                        "\"size\":\"%s\",\"formId\":\"%s\", \"moduleName\":\"%s\", \"formName\":\"%s\", " +
                        "\"versionCode\":\"%s\"}",
                launcherAbilityFormInfo.getInfoPackageName(), componentName, size,
                launcherAbilityFormInfo.getFormId(), moduleName, formName);
    }

    /**
     * 上报移动原子化服务事件
     *
     * @param context    上下文
     * @param launcherAbilityFormInfo 原子化服务信息
     */
    public static void reportMoveAbilityForm(Context context, LauncherAbilityFormInfo launcherAbilityFormInfo,
                                             String moveFrom, String moveTo) {
        // A target component is required, since its short string fills the cellSize slot right
        // after the package name.
        if (context == null || launcherAbilityFormInfo == null || launcherAbilityFormInfo.getTargetComponent() == null) {
            return;
        }
        String moduleName = getModuleName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        String formName = getFormName(launcherAbilityFormInfo, launcherAbilityFormInfo.getIntent());
        // moveFrom and moveTo are passed through unchanged. Values after the package name fill
        // abilityForm, cellSize, moveFrom, moveTo, formId and the names in order.
        LauncherReporter.getFaVersionAndReportData(context, 911,
                "{\"abilityForm\":\"%s\",\"cellSize\":\"%s\", \"moveFrom\":\"%s\", " +
                        "\"moveTo\":\"%s\",\"formId\":\"%s\", \"moduleName\":\"%s\", " +
                        "\"formName\":\"%s\", \"versionCode\":\"%s\"}",
                launcherAbilityFormInfo.getInfoPackageName(),
                launcherAbilityFormInfo.getTargetComponent().toShortString(),
                launcherAbilityFormInfo.getSpanX() + "*" + launcherAbilityFormInfo.getSpanY(),
                moveFrom, moveTo, launcherAbilityFormInfo.getFormId(), moduleName, formName);
    }

    /**
     * Returns the form info's own model name when it is non-empty, otherwise the
     * "ohos.extra.param.key.module_name" string extra of the intent with "" as the default. A null
     * info with that extra set to "entry" gives "entry".
     */
    public static String getModuleName(LauncherAbilityFormInfo launcherAbilityFormInfo, Intent intent) {
        if (launcherAbilityFormInfo != null) {
            String moduleNameInLauncherAbilityInfo = launcherAbilityFormInfo.getModelName();
            if (!TextUtils.isEmpty(moduleNameInLauncherAbilityInfo)) {
                return moduleNameInLauncherAbilityInfo;
            }
        }
        return IntentUtils.getIntentStringExtra(intent,
                "ohos.extra.param.key.module_name", "");
    }

    /**
     * Same lookup order as getModuleName: the info's form name when non-empty, otherwise the
     * "ohos.extra.param.key.form_name" intent extra, otherwise "".
     */
    public static String getFormName(LauncherAbilityFormInfo launcherAbilityFormInfo, Intent intent) {
        if (launcherAbilityFormInfo != null) {
            String formNameInLauncherAbilityInfo = launcherAbilityFormInfo.getFormName();
            if (!TextUtils.isEmpty(formNameInLauncherAbilityInfo)) {
                return formNameInLauncherAbilityInfo;
            }
        }
        return IntentUtils.getIntentStringExtra(intent,
                "ohos.extra.param.key.form_name", "");
    }

    /**
     * 上报单独原子化服务列表界面点击选择框来左右滑动的手势事件
     *
     * @param context        上下文
     * @param lastSelectPos  上一次选中的位置
     * @param currSelectPos  本次选中的位置
     * @param markedAtomList 原子化服务列表
     */
    public static void reportClickSelectAbilityForm(Context context, int lastSelectPos, int currSelectPos,
                                                    List<LauncherAbilityFormInfo> markedAtomList) {
        // currSelectPos must be a valid index into the list. lastSelectPos is not checked and is
        // sent as given.
        if (context == null || markedAtomList == null || currSelectPos < 0 || currSelectPos >= markedAtomList.size()) {
            return;
        }
        LauncherAbilityFormInfo info = markedAtomList.get(currSelectPos);

        // formId
        String formId = String.valueOf(info.getFormId());

        // moduleName
        String componentName = getAbilityFormComponentString(info);

        // 卡片尺寸(比如4*1)
        String size = info.getSpanX() + "*" + info.getSpanY();

        // 原子化服务数量
        String count = String.valueOf(markedAtomList.size());

        // Every value goes out as a string. moduleName carries the component short string, size
        // the span and count the list size.
        LauncherReporter.reportData(context, 952,
                "{\"oldIndex\":\"%s\",\"newIndex\":\"%s\",\"formId\":\"%s\",\"moduleName\":\"%s\"," +
                        "\"size\":\"%s\",\"count\":\"%s\"}", String.valueOf(lastSelectPos),
                String.valueOf(currSelectPos), formId, componentName, size, count);
    }

    /**
     * 上报原子化服务列表界面点击热区外区域的事件
     *
     * @param context Context
     * @param itemInfo ItemInfo
     */
    public static void reportClickNotHotAreaWhileSelect(Context context, ItemInfo itemInfo) {
        // Sent only when LauncherMonitor.IS_BETA_CHINA is set.
        if (!LauncherMonitor.IS_BETA_CHINA) {
            return;
        }
        if (context == null || itemInfo == null) {
            return;
        }
        // The ItemInfo's target component object is passed for the %s placeholder.
        LauncherReporter.reportData(context, 953,
                "{\"package\":\"%s\"}", itemInfo.getTargetComponent());
    }

    /**
     * 记录开始拖拽item的位置信息
     *
     * @param item 数据
     */
    public static void reportStartDragPosition(ItemInfo item) {
        // Must run when a drag starts, because reportDragFormStack and reportDragItemtoLauncher
        // read the fields written here.
        if (item == null || Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // For container -100 the page index is stored, for other containers the raw screen id,
        // both as text.
        sStartScreenId = String.valueOf(item.getContainer() == -100L
                ? Launcher.getLauncher().getWorkspace().getScreenIndexById(item.getScreenId())
                : item.getScreenId());
        sStartCellX = item.getCellX();
        sStartCellY = item.getCellY();

        // Card id and page count are updated only for stacks. Other items leave the values from an
        // earlier stack drag in place.
        if (item instanceof FormStackInfo) {
            FormStackInfo formStackInfo = (FormStackInfo) item;
            sCardID = formStackInfo.getId();
            sCardNum = formStackInfo.getTotalPage();
        }
    }

    /**
     * 创建一个卡片堆叠，一个卡片和一个卡片之间堆叠,上报该事件
     *
     * @param context       上下文
     * @param item          原始数据原子化服务信息 :ItemInfo item
     * @param overViewInfo  接受新元素的卡片的数据 :ItemInfo overViewInfo
     * @param formStackInfo 被创建的卡片堆叠数据 :FormStackInfo formStackInfo
     */
    public static void creatFormStack(Context context, ItemInfo item,
                                      ItemInfo overViewInfo, FormStackInfo formStackInfo) {
        if (context == null || item == null || overViewInfo == null || formStackInfo == null
                || Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // A new FormStackEventReporter sends the stack's own create event before event 989.
        FormStackEventReporter formStackEventReporter = new FormStackEventReporter();
        formStackEventReporter.reportCreate(formStackInfo);
        // DRAG_INFO is the dragged item's component name and OVER_INFO the component of the item
        // it was dropped on.
        String destComponent = item.getComponentName();
        String disComponent = overViewInfo.getComponentName();
        String cardSize = formStackInfo.getSpanX() + "*" + formStackInfo.getSpanY();
        // Screen follows the container -100 rule, and CARD_ID is the new stack's id.
        long screenId = formStackInfo.getContainer() == -100L
                ? Launcher.getLauncher().getWorkspace().getScreenIndexById(formStackInfo.getScreenId())
                : formStackInfo.getScreenId();
        LauncherReporter.reportData(context, 989,
                "{\"DRAG_INFO\":\"%s\",\"OVER_INFO\":\"%s\",\"CARD_SIZE\":\"%s\"," +
                        "\"CARD_ID\":\"%s\",\"SCREEN_ID\":\"%s\",\"CELL_X\":\"%s\",\"CELL_Y\":\"%s\"}",
                destComponent, disComponent, cardSize, formStackInfo.getId(), screenId,
                formStackInfo.getCellX(), formStackInfo.getCellY());
    }

    /**
     * 在原有卡片堆叠中继续添加元素的上报任务
     *
     * @param context            上下文
     * @param newItemInfo        新添加的元素 : ItemInfo newItemInfo
     * @param formStackAddedItem 原有的卡片堆套，接受元素的卡片 : Object formStackAddedItem
     */
    public static void addFormStack(Context context, ItemInfo newItemInfo, Object formStackAddedItem) {
        if (context == null || newItemInfo == null || formStackAddedItem == null
                || Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // Forms whose composed info reports isAddCardToStack are skipped entirely, so neither the
        // stack reporter nor event 990 fires for them.
        if (newItemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) newItemInfo;
            ComposedAbilitiesInfo combinationInfo = formInfo.getComposedInfo();
            if (combinationInfo != null && combinationInfo.isAddCardToStack()) {
                return;
            }
        }
        // Only a FormStackInfo target produces reports, and any other object type is ignored.
        if (formStackAddedItem instanceof FormStackInfo) {
            FormStackInfo formStackInfo = (FormStackInfo) formStackAddedItem;
            new FormStackEventReporter().reportAdd(formStackInfo, newItemInfo);
            String componentName = newItemInfo.getComponentName();
            // NUM is the stack's page count at the moment of the call.
            int cardNum = formStackInfo.getTotalPage();
            String cardSize = formStackInfo.getSpanX() + "*" + formStackInfo.getSpanY();
            long screenId = formStackInfo.getContainer() == -100L
                    ? Launcher.getLauncher().getWorkspace().getScreenIndexById(formStackInfo.getScreenId())
                    : formStackInfo.getScreenId();
            LauncherReporter.reportData(context, 990,
                    "{\"DRAG_INFO\":\"%s\",\"NUM\":\"%s\",\"CARD_SIZE\":\"%s\",\"CARD_ID\":\"%s\",\"SCREEN_ID\":\"%s\"," +
                            "\"CELL_X\":\"%s\",\"CELL_Y\":\"%s\"}", componentName, cardNum,
                    cardSize, formStackInfo.getId(), screenId, formStackInfo.getCellX(), formStackInfo.getCellY());
        }
    }

    /**
     * 滑动切换卡片堆叠中的展示元素
     *
     * @param context    上下文
     * @param formStackAddedItem 卡片堆叠的view
     * @param swipsType  滑动动作
     */
    public static void slidingToggleFormStack(Context context, ViewParent formStackAddedItem, int swipsType) {
        if (context == null || formStackAddedItem == null
                || Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // The parent must be the stack group view and its tag a FormStackInfo, otherwise nothing
        // is sent.
        if (!(formStackAddedItem instanceof AbilityFormStackGroup)) {
            return;
        }
        AbilityFormStackGroup abilityFormStackGroup = (AbilityFormStackGroup) formStackAddedItem;
        if (abilityFormStackGroup.getTag() instanceof FormStackInfo) {
            FormStackInfo formStackInfo = (FormStackInfo) abilityFormStackGroup.getTag();
            new FormStackEventReporter().reportSwitch(formStackInfo, swipsType);
            long cardId = formStackInfo.getId();
            String cardSize = formStackInfo.getSpanX() + "*" + formStackInfo.getSpanY();
            long screenId = formStackInfo.getContainer() == -100L
                    ? Launcher.getLauncher().getWorkspace().getScreenIndexById(formStackInfo.getScreenId())
                    : formStackInfo.getScreenId();
            // TOP_INFO is the component of the item currently shown, or empty when there is none.
            // SLIDE_TYPE echoes swipsType.
            String cardType = formStackInfo.getCurrentInfo() != null
                    ? formStackInfo.getCurrentInfo().getComponentName() : "";
            LauncherReporter.reportData(context, 991,
                    "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"SCREEN_ID\":\"%s\",\"CELL_X\":\"%s\"," +
                            "\"CELL_Y\":\"%s\",\"TOP_INFO\":\"%s\",\"SLIDE_TYPE\":\"%s\"}", cardId, cardSize, screenId,
                    formStackInfo.getCellX(), formStackInfo.getCellY(), cardType, swipsType);
        }
    }

    /**
     * 长按卡片堆叠选中,上报该事件
     *
     * @param context 上下文
     * @param itemInfo 长按选中的元素
     * @param type    长按的动作类型
     */
    public static void reportLongClickFormStack(Context context, ItemInfo itemInfo, int type) {
        if (context == null || itemInfo == null) {
            return;
        }
        // A stack reports itself. A form reports the stack that contains its host view, found by
        // walking up the view tree. Any other item is only logged.
        if (itemInfo instanceof FormStackInfo) {
            reportLongClickFormStack(context, (FormStackInfo) itemInfo, type);
        } else if (itemInfo instanceof LauncherAbilityFormInfo) {
            findParentFormStackGroupView(((LauncherAbilityFormInfo) itemInfo).getAbilityFormHostView())
                    .ifPresent(group -> {
                        if (group.getTag() instanceof FormStackInfo) {
                            reportLongClickFormStack(context, (FormStackInfo) group.getTag(), type);
                        }
                    });
        } else {
            Logger.info(TAG, "reportLongClickFormStack no thing");
        }
    }

    /**
     * Needs the stack's current item, and without it nothing is sent. TOP_INFO is the component
     * name for forms and the item id for other types. IS_SUPPORT_FEATURE is 1 when
     * FormStackRecommendStatus supports stack recommendation and 0 otherwise, and
     * FORMSTACK_SWITCH_STATUS is the stack's own switch status.
     */
    private static void reportLongClickFormStack(Context context, FormStackInfo formStackInfo, int type) {
        if (formStackInfo == null) {
            return;
        }
        String cardSize = formStackInfo.getSpanX() + "*" + formStackInfo.getSpanY();
        ItemInfo topInfoT = formStackInfo.getCurrentInfo();
        if (topInfoT == null) {
            return;
        }
        String topInfo = topInfoT instanceof LauncherAbilityFormInfo
                ? topInfoT.getComponentName() : String.valueOf(topInfoT.getId());
        LauncherReporter.reportData(context, 992,
                "{\"TYPE\":\"%s\",\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"TOP_INFO\":\"%s\"," +
                        "\"IS_SUPPORT_FEATURE\":%d,\"FORMSTACK_SWITCH_STATUS\":%d}", type, formStackInfo.getId(),
                cardSize, topInfo, FormStackRecommendStatus.getInstance()
                        .isSupportFormStackRecommend() ? 1 : 0, formStackInfo.getSwitchStatus());
    }

    /**
     * 卡片堆叠，智能切换自动刷新卡片
     *
     * @param context 上下文
     * @param formStackInfo  当前智能切换的卡片堆叠
     * @param stackRecommendFormInfo  格式信息
     */
    public static void reportFormStackAutoRefresh(Context context, FormStackInfo formStackInfo,
                                                  FormStackItemForSuggestion stackRecommendFormInfo) {
        if (context == null || formStackInfo == null || stackRecommendFormInfo == null) {
            return;
        }
        // faInfo supplies every name and dimension field, so a suggestion entry without it sends
        // nothing.
        FaInfoForSuggestion faInfo = stackRecommendFormInfo.getFaInfo();
        if (faInfo == null) {
            return;
        }

        LauncherReporter.reportData(context, 1139,
                "{\"FORMSTACKID\":%d,\"ABILITYNAME\":\"%s\", \"BUNDLENAME\":\"%s\",\"DIMENSION\":%d," +
                        "\"FORMNAME\":\"%s\",\"MODULENAME\":\"%s\"}", formStackInfo.getId(), faInfo.getAbilityName(),
                faInfo.getBundleName(), faInfo.getDimensions(), faInfo.getFormName(),
                faInfo.getModuleName());
    }

    /**
     * Finds the nearest AbilityFormStackGroup at or above view. The flag is cleared first and set
     * only when a FormCombinationGroupView sits strictly between the view and the group; the view
     * itself is never tested for that. For example, form, then combination group, then stack group
     * gives the group and true, while a view that is itself a stack group returns at once with
     * false.
     */
    private static Optional<AbilityFormStackGroup> findParentFormStackGroupView(View view) {
        isContainsFormCombination = false;
        if (view == null) {
            return Optional.empty();
        }
        if (view instanceof AbilityFormStackGroup) {
            return Optional.of((AbilityFormStackGroup) view);
        }
        ViewParent parent = view.getParent();
        // The walk stops at the first stack group or at a parent that is not a View. In the second
        // case empty is returned, although the flag may already be true.
        while (parent instanceof View && !(parent instanceof AbilityFormStackGroup)) {
            if (parent instanceof FormCombinationGroupView) {
                isContainsFormCombination = true;
            }
            parent = ((View) parent).getParent();
        }
        return parent instanceof AbilityFormStackGroup ? Optional.of((AbilityFormStackGroup) parent) : Optional.empty();
    }

    /**
     * 卡片堆叠拖拽动作
     */
    public static void reportDragFormStack(Context context, FormStackInfo formStackInfo) {
        if (context == null || formStackInfo == null
                || Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // The end position follows the container -100 rule. The start fields come from the last
        // reportStartDragPosition call, whichever item that was.
        long endScreenId = formStackInfo.getContainer() == -100L
                ? Launcher.getLauncher().getWorkspace().getScreenIndexById(formStackInfo.getScreenId())
                : formStackInfo.getScreenId();
        LauncherReporter.reportData(context, 993,
                "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"START_SCREEN_ID\":\"%s\",\"START_CELL_X\":\"%s\"," +
                        "\"START_CELL_Y\":\"%s\",\"END_SCREEN_ID\":\"%s\",\"END_CELL_X\":\"%s\"," +
                        "\"END_CELL_Y\":\"%s\"}", formStackInfo.getId(),
                formStackInfo.getSpanX() + "*" + formStackInfo.getSpanY(), sStartScreenId, sStartCellX,
                sStartCellY, String.valueOf(endScreenId), formStackInfo.getCellX(), formStackInfo.getCellY());
    }

    /**
     * 点击卡片堆叠中的子元素的埋点
     *
     * @param context 上下文
     * @param itemInfo 事件变化的子元素
     * @param onClickView 点击的view
     */
    public static void reportClickFormStackSubItem(Context context, ItemInfo itemInfo, View onClickView) {
        if (context == null || onClickView == null || itemInfo == null) {
            return;
        }
        // The flag is read inside the lambda, which ifPresent runs at once after the lookup, so it
        // reflects this view's path.
        findParentFormStackGroupView(onClickView).ifPresent(group -> {
            if (group.getTag() instanceof FormStackInfo) {
                FormStackInfo formStackInfo = (FormStackInfo) group.getTag();
                long formStackId = formStackInfo.getId();
                String cardSize = formStackInfo.getSpanX() + "*" + formStackInfo.getSpanY();
                // CARD_TYPE is 1 when the click came through a combination group. SUB_TYPE is 1
                // for shortcuts and 0 for other items.
                int cardType = isContainsFormCombination ? 1 : 0;
                int dragEventType = itemInfo instanceof ShortcutInfo ? 1 : 0;
                // The stack's own click event goes out before event 994.
                new FormStackEventReporter().reportClick(formStackInfo, itemInfo, onClickView);
                String dragInfo = itemInfo.getComponentName();
                LauncherReporter.reportData(context, 994,
                        "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"CARD_TYPE\":\"%s\"," +
                                "\"SUB_TYPE\":\"%s\",\"SUB_INFO\":\"%s\"}", formStackId, cardSize, cardType,
                        dragEventType, dragInfo);
            }
        });
    }

    /**
     * 点击卡片堆叠系统快捷菜单的埋点
     *
     * @param context 上下文
     * @param onClickView 点击的view
     * @param subType 子元素的类型
     */
    public static void reportClickFormStackSystemShortcut(Context context, View onClickView,
                                                          int subType) {
        if (context == null || onClickView == null) {
            return;
        }
        findParentFormStackGroupView(onClickView).ifPresent(group -> {
            if (group.getTag() instanceof FormStackInfo) {
                FormStackInfo formStackInfo = (FormStackInfo) group.getTag();
                long formStackId = formStackInfo.getId();
                String cardSize = formStackInfo.getSpanX() + "*" + formStackInfo.getSpanY();
                // Shares event 994 with sub-item clicks. CARD_TYPE is fixed at 1, SUB_TYPE 2 marks
                // a system shortcut, and SUB_INFO carries subType in place of a component.
                int cardType = 1;
                int dragEventType = 2;
                LauncherReporter.reportData(context, 994,
                        "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"CARD_TYPE\":\"%s\"," +
                                "\"SUB_TYPE\":\"%s\",\"SUB_INFO\":\"%s\"}", formStackId, cardSize, cardType,
                        dragEventType, subType);
            }
        });
    }

    /**
     * 卡片堆叠展开或者关闭事件上报
     *
     * @param context 上下文
     * @param formStackInfo formStackInfo
     * @param expansionType 展开或关闭
     */
    public static void reportExpandOrCloseFormStack(Context context, FormStackInfo formStackInfo, int expansionType) {
        if (context == null || formStackInfo == null
                || Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        String cardSize = formStackInfo.getSpanX() + "*" + formStackInfo.getSpanY();
        // The screen follows the container -100 rule. The stack reporter event is sent before
        // event 995, which also carries expansionType and the page count.
        long screenId = formStackInfo.getContainer() == -100L
                ? Launcher.getLauncher().getWorkspace().getScreenIndexById(formStackInfo.getScreenId())
                : formStackInfo.getScreenId();
        new FormStackEventReporter().reportExpandOrCloseFormStack(formStackInfo, expansionType);
        LauncherReporter.reportData(context, 995,
                "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"SCREEN_ID\":\"%s\",\"CELL_X\":\"%s\"," +
                        "\"CELL_Y\":\"%s\",\"CARD_STATE\":\"%s\",\"CARD_NUM\":\"%s\"}", formStackInfo.getId(), cardSize,
                String.valueOf(screenId), formStackInfo.getCellX(), formStackInfo.getCellY(), expansionType,
                formStackInfo.getTotalPage());

    }

    /**
     * 长按拖拽item到dock栏或者不同的屏幕位置，上报该事件
     *
     * @param context 上下文
     * @param item 数据ItemInfo
     */
    public static void reportDragItemtoLauncher(Context context, ItemInfo item) {
        if (context == null || item == null || Launcher.getLauncher() == null
                || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // Ends the drag begun in reportStartDragPosition. The end screen uses the same container
        // -100 rule and is stored as text.
        String endScreenId = String.valueOf(item.getContainer() == -100L
                ? Launcher.getLauncher().getWorkspace().getScreenIndexById(item.getScreenId()) : item.getScreenId());
        String cardSize = item.getSpanX() + "*" + item.getSpanY();
        // DRAG_INFO is the component name for forms and the item id for any other type.
        String dragInfo = item instanceof LauncherAbilityFormInfo
                ? item.getComponentName() : String.valueOf(item.getId());
        // CARD_ID and CARD_NUM come from the static fields, so they belong to the last stack whose
        // drag started, even when this item is not a stack.
        LauncherReporter.reportData(context, 996,
                "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"SCREEN_ID\":\"%s\",\"CELL_X\":\"%s\"," +
                        "\"CELL_Y\":\"%s\",\"DRAG_INFO\":\"%s\",\"END_SCREENID\":\"%s\"," +
                        "\"END_CELLX\":\"%s\",\"END_CELLY\":\"%s\",\"CARD_NUM\":\"%s\"}", sCardID,
                cardSize, sStartScreenId, sStartCellX, sStartCellY, dragInfo,
                endScreenId, item.getCellX(), item.getCellY(), sCardNum);
    }

    /**
     * 卡片堆叠内部拖动位置变化
     *
     * @param context 上下文
     * @param from 拖动开始的位置
     * @param to 拖动结束的位置
     * @param item itemInfo
     * @param formStackInfo formStackInfo
     */
    public static void reportItemPositionChange(Context context, int from, int to,
                                                ItemInfo item, FormStackInfo formStackInfo) {
        if (context == null || item == null || formStackInfo == null) {
            return;
        }
        String cardSize = formStackInfo.getSpanX() + "*" + formStackInfo.getSpanY();
        int cardNum = formStackInfo.getTotalPage();
        // Same rule as DRAG_INFO elsewhere: component name for forms, otherwise the item id.
        String dragInfo = item instanceof LauncherAbilityFormInfo
                ? item.getComponentName() : String.valueOf(item.getId());
        // from and to are passed as given. CARD_NUM is the stack's current page count.
        LauncherReporter.reportData(context, 997,
                "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"DRAG_INFO\":\"%s\"," +
                        "\"START_POSITION\":\"%s\",\"END_POSITION\":\"%s\",\"CARD_NUM\":\"%s\"}",
                formStackInfo.getId(), cardSize, dragInfo, from, to, cardNum);
    }

    /**
     * 卡片堆叠置顶事件上报
     *
     * @param context 上下文
     * @param event 事件, 被置顶的卡片
     * @param cardStack 卡片堆叠
     */
    public static void reportClickTopFormStack(Context context, ItemInfo event, FormStackInfo cardStack) {
        if (context == null || event == null || cardStack == null) {
            return;
        }
        String cardSize = cardStack.getSpanX() + "*" + cardStack.getSpanY();
        // TOP_INFO is the component name when the item that was brought to the top is a form,
        // otherwise its id.
        String topInfo = event instanceof LauncherAbilityFormInfo
                ? event.getComponentName() : String.valueOf(event.getId());
        LauncherReporter.reportData(context, 998,
                "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"TOP_INFO\":\"%s\"}", cardStack.getId(),
                cardSize, topInfo);
    }

    /**
     * 删除卡片堆叠中的元素事件上报
     *
     * @param context 上下文
     * @param cardStack 当前所属卡片堆叠
     * @param event 移除的元素事件
     * @param deleteType 删除的动作状态
     */
    public static void reportDeleteItemFormStack(Context context, FormStackInfo cardStack,
                                                 ItemInfo event, int deleteType) {
        if (context == null || cardStack == null || event == null) {
            return;
        }
        String cardSize = cardStack.getSpanX() + "*" + cardStack.getSpanY();
        // NUM is one below the current page count, so a stack with 3 pages reports 2.
        int cardNum = cardStack.getTotalPage() - 1;
        String info = event instanceof LauncherAbilityFormInfo
                ? event.getComponentName() : String.valueOf(event.getId());
        LauncherReporter.reportData(context, 999,
                "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"DELETE_STATE\":\"%s\"," +
                        "\"INFO\":\"%s\",\"NUM\":\"%s\"}", cardStack.getId(), cardSize, deleteType, info, cardNum);
    }

    /**
     * 上报桌面中所有卡片堆叠的基础信息
     *
     * @param context 上下文
     */
    public static void reportFormStackInfo(Context context) {
        if (context == null) {
            Logger.warn(TAG, "reportFormStackInfo with invalid para");
            return;
        }
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        List<String> copyItem = new ArrayList<>(16);
        // Walks every stack in LauncherModel's stack map. Null entries are skipped and are not
        // counted in NUMBER.
        for (Map.Entry<Long, FormStackInfo> entry : LauncherModel.getAbilityFormStacks().entrySet()) {
            FormStackInfo formStackInfo = entry.getValue();
            if (formStackInfo == null) {
                continue;
            }
            // Each stack becomes "{id|span|screen|cellX|cellY|pages|stackInfo}". For example, id
            // 12, span 2*2, page 0, cell 1,3 and 3 pages give "{12|2*2|0|1|3|3|...}". The screen
            // follows the container -100 rule.
            copyItem.add(String.format(Locale.ENGLISH, "{%d|%s|%d|%s|%d|%s}", formStackInfo.getId(),
                    formStackInfo.getSpanX() + "*" + formStackInfo.getSpanY(),
                    formStackInfo.getContainer() == -100L
                            ? Launcher.getLauncher().getWorkspace().getScreenIndexById(formStackInfo.getScreenId())
                            : formStackInfo.getScreenId(),
                    formStackInfo.getCellX() + "|" + formStackInfo.getCellY(),
                    formStackInfo.getTotalPage(),
                    formStackInfo.getStackInfo()));
        }
        int formStackNum = copyItem.size();
        // One uptime serial number is shared by every record of this pass.
        String serialNum = String.valueOf(SystemClock.uptimeMillis());
        // With no stacks, a single record is sent with NUMBER 0 and INFO "null".
        if (formStackNum == 0) {
            reportFormStackState(context, serialNum, formStackNum, "null");
        }
        // Otherwise one record is sent per stack, each carrying the total stack count.
        for (String itemInfo : copyItem) {
            reportFormStackState(context, serialNum, formStackNum, itemInfo);
        }
    }

    /**
     * Sends one event 1000 record. NUMBER is the total stack count, not the entry's position in
     * the list.
     */
    private static void reportFormStackState(Context context, String serialNum, int formStackNum, String itemInfo) {
        LauncherReporter.reportData(context, 1000,
                "{\"NUMBER\":\"%s\",\"INFO\":\"%s\",\"SERIALNUM\":\"%s\"}", formStackNum, itemInfo, serialNum);
    }

    /**
     * 应用添加为FA到Hiboard上时上报
     *
     * @param context  Context
     * @param itemInfo ItemInfo
     * @param result   添加结果
     */
    public static void reportAddFormToHiBoard(Context context, LauncherAbilityFormInfo itemInfo, int result) {
        if (context == null || itemInfo == null) {
            Logger.warn(TAG, "reportAddFormToHiBoard with null parameter called");
            return;
        }

        long formId = itemInfo.getFormId();
        // PACKAGE is the component short string, which is empty when the form has no component.
        // This is plain reportData with no version lookup.
        String componentName = getAbilityFormComponentString(itemInfo);
        String cardSize = itemInfo.getSpanX() + "*" + itemInfo.getSpanY();

        // CARD_ID is the form id, CARD_SIZE the span text and RESULT the caller's result code,
        // sent without any check.
        LauncherReporter.reportData(context, 1133,
                "{\"PACKAGE\":\"%s\", \"CARD_ID\":%d, \"CARD_SIZE\":\"%s\", \"RESULT\":%d}",
                componentName, formId, cardSize, result);
    }
}
