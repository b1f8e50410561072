/*
 * Static helpers for the launcher's smart layout feature. They read the default home page index,
 * mirrored for right-to-left layouts, and store the chosen layout type and the dialog's "don't
 * remind" choice under keys that differ when the launcher type is 4. They also decide whether
 * another form may be added and spot a full-width weather widget in the top row of the default
 * page. Most helpers look up the running Launcher on each call and fall back to a neutral result
 * (0, false, an empty Optional or an early return) when it or its workspace is missing. The prompt
 * dialog sits in one static field that its button, link and cancel callbacks clear through
 * dismissAndReleaseDialog, and widget ids are freed on a pool thread.
 */
package com.huawei.android.launcher.wisdomlayout.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetHost;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.external.TipsJumper;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutUtil;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class WisdomLayoutUtil {
    /**
     * Read once from a system property when the class loads, with false as the default, so later
     * changes to the property are not seen.
     */
    public static final boolean IS_WISDOM_LAYOUT_DEBUG = SystemPropertiesEx.getBoolean("hw_mc.launcher.wisdom_layout_debug", false);
    private static final String TAG = "WisdomLayoutUtil ";
    /**
     * Set by showWisdomLayoutDialog just before the dialog is shown, and set back to null by
     * dismissAndReleaseDialog when the user confirms, taps the link or cancels.
     */
    private static AlertDialog mWisdomLayoutDialog;

    /**
     * 获取默认的屏幕下标
     * @return 返回默认的屏幕下标
     */
    public static int getDefaultScreenIndex() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return 0;
        }
        int defaultPageIndex = workspace.getDefaultPageIndex();
        // Under RTL the index is mirrored against the screen count. With 5 screens and default
        // index 1 the result is 5 - 1 - 1 = 3. If the index is not below the screen count, it is
        // returned unchanged.
        return RtlUtil.isRtl(launcher.getResources()) && LauncherModel.getBgScreenOrder().size() > defaultPageIndex
                ? LauncherModel.getBgScreenOrder().size() - 1 - defaultPageIndex : defaultPageIndex;
    }

    /**
     * 保存默认的屏幕
     * @param defaultPageIndex 屏内index
     */
    public static void saveDefaultScreen(int defaultPageIndex) {
        // The index is stored under the launcher policy's home page key first. When no Settings
        // instance exists, only the save step is skipped, with a warning.
        Settings.setDefaultDesktopLayoutCell(LauncherApplication.getLauncherPolicy().getHomePageKey(),
            defaultPageIndex);

        Settings settings = LauncherApplication.getActiveInstance().getSettings();
        if (settings == null) {
            Logger.warn(TAG, "saveDefaultScreen launcher.Settings is null");
            return;
        }
        settings.save();
    }

    /**
     * 当前的代码机是否支持对应的功能
     * @return 支持与否
     */
    public static boolean isWisdomLayoutSupport() {
        boolean isEnable = false;

        // 海外版不支持
        boolean isZoneLimit = VersionUtil.isOversea();
        // 归类或分色任一开启即视为支持
        boolean isClassifyEnable = RoPropConstant.IS_WISDOM_LAYOUT_CLASSIFY_ENABLE;
        boolean isColorEnable = RoPropConstant.IS_WISDOM_LAYOUT_COLOR_ENABLE;
        boolean isRoEnable = isClassifyEnable || isColorEnable;

        // True only on a non-overseas build with the master flag on and at least one of classify
        // or color on. For example, classify on and color off on such a build gives true.
        isEnable = !isZoneLimit && RoPropConstant.IS_WISDOM_LAYOUT_ENABLE && isRoEnable;
        return isEnable;
    }

    /**
     * 支持智能布局并且智能布局类型为1或4
     * @param layoutType 智能布局类型
     * @return 支持与否
     */
    public static boolean isWisdomLayoutSupport(int layoutType) {
        boolean isSupport = false;
        // Only types 1 and 4 qualify. Any other type, including the -1 from getCurrentWisdomType,
        // gives false before the build flags are read.
        if ((layoutType == 1 || layoutType == 4)
            && isWisdomLayoutSupport()) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * 是否可以添加卡片
     * @return 可以
     */
    public static boolean canAddForm() {
        // 智能布局添加卡片数量上限
        int addFormNum = ScreenLayoutUtil.getAddFormNum();
        // Forms added by smart layout are checked against their own cap first, and reaching the
        // cap (>=) already blocks adding.
        if (addFormNum >= RoPropConstant.WISDOM_LAYOUT_ADD_FORM_NUM) {
            return false;
        }

        // 该版本卡片添加上限
        int formNum = getCurrentFormNum();
        // Next, the total number of forms in the host is checked against the overall limit.
        if (formNum >= RoPropConstant.ABILITY_FORM_LIMITS) {
            return false;
        }
        return true;
    }

    /**
     * Counts the forms the ability form host currently holds. When the launcher, host or view map
     * is missing, it returns the limit itself, so canAddForm treats an unknown count as full and
     * refuses.
     */
    private static int getCurrentFormNum() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return RoPropConstant.ABILITY_FORM_LIMITS;
        }

        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return RoPropConstant.ABILITY_FORM_LIMITS;
        }

        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> views = abilityFormHost.getViews();
        if (views == null) {
            return RoPropConstant.ABILITY_FORM_LIMITS;
        }
        return views.size();
    }

    /**
     * 重新启动 Loader
     */
    public static void reStartLoader() {
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            Logger.warn(TAG, "LauncherApplication has not init.");
            return;
        }

        LauncherModel launcherModel = application.getModel();
        if (launcherModel == null) {
            Logger.warn(TAG, "LauncherModel has not init.");
            return;
        }

        // Stop comes before start, so the loader is restarted rather than started a second time.
        // When the application or model is not yet created, the method only logs a warning.
        launcherModel.stopLoader();
        launcherModel.startLoader();
    }

    /**
     * 保存当前的智能布局
     * @param wisdomLayoutType 智能布局类型
     */
    public static void saveCurrentWisdomType(int wisdomLayoutType) {
        // Launcher type 4 uses the drawer key and every other type uses the standard key, so each
        // mode keeps its own stored type. getCurrentWisdomType reads the same two keys.
        String wisdomLayoutTypeKey = Settings.getLauncherType() == 4
                ? "drawer_wisdom_current_type_key"
                : "standard_wisdom_current_type_key";
        SpHelper.writeInt("com.huawei.android.launcher.prefs", wisdomLayoutTypeKey, wisdomLayoutType);
    }

    /**
     * 检查是备份还是恢复原始信息
     * @param itemInfo 图标的信息
     */
    public static void checkBackupOrRestoreOriginalInfo(ItemInfo itemInfo) {
        if (itemInfo == null) {
            Logger.info(TAG, "checkBackupOrRestoreGridCell error");
            return;
        }
        // The item's own flag picks the direction: back up its current info, or put the saved
        // original back. A null item is only logged.
        if (itemInfo.isBackupOriginalInfo()) {
            itemInfo.backupOriginalInfo();
        } else {
            itemInfo.restoreOriginalInfo();
        }
    }

    /**
     * 获取当前的智能布局类型
     * @return 智能布局类型
     */
    public static int getCurrentWisdomType() {
        String wisdomLayoutTypeKey = Settings.getLauncherType() == 4
            ? "drawer_wisdom_current_type_key"
            : "standard_wisdom_current_type_key";
        // Returns -1 when nothing has been saved for the current mode.
        return SpHelper.getInt(
            "com.huawei.android.launcher.prefs", wisdomLayoutTypeKey, -1);
    }

    /**
     * 获取智能布局弹框是否静默的key
     * @return key
     */
    public static String getKeyOfWisdomDialogIsSilenceRemind() {
        // Uses the same drawer/standard split as the type keys. The dialog's confirm button writes
        // the checkbox state under this key.
        String wisdomLayoutOriginalDialogKey = Settings.getLauncherType() == 4
                ? "drawer_wisdom_original_dialog_key"
                : "standard_wisdom_original_dialog_key";
        return wisdomLayoutOriginalDialogKey;
    }

    /**
     * 天气widget是否在默认主屏的最上面一行
     * @param itemInfo 图标信息
     * @param screenid 所在的screenid
     * @return 是否
     */
    public static boolean isMainScreenTopWeatherWidget(ItemInfo itemInfo, long screenid) {
        // The item checks run first. Then the given screen id is compared with the id at the
        // default page index, which getDefaultScreenIndex has already mirrored for RTL.
        if (!isWeatherWidgetOnScreenTop(itemInfo)) {
            return false;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }

        GridPagedWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        return screenid == workspace.getScreenIdByIndex(getDefaultScreenIndex());
    }

    /**
     * 当前的图标是否为位于屏幕最上面一行且占满整行的天气widget
     * @param info item信息
     * @return 是不是
     */
    public static boolean isWeatherWidgetOnScreenTop(ItemInfo info) {
        if (!isWeatherWidget(info)) {
            return false;
        }

        // Only row 0 counts, and the span must equal the grid's column count, so a 4-column grid
        // needs spanX 4.
        if (info.getCellY() != 0) {
            return false;
        }

        return info.getSpanX() == ModelWriter.getCellCountX();
    }

    /**
     * 判断是否为天气的widget
     * @param info item 信息
     * @return 是不是
     */
    public static boolean isWeatherWidget(ItemInfo info) {
        // instanceof is false for null, so a null info gives false here and in both callers.
        if (!(info instanceof LauncherAppWidgetInfo)) {
            return false;
        }
        Intent intent = ((LauncherAppWidgetInfo) info).getIntent();
        if (intent == null) {
            return false;
        }

        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return false;
        }
        // Only the package name of the widget's component is compared; the class name is not
        // checked.
        return "com.huawei.android.totemweather".equals(componentName.getPackageName());
    }

    /**
     * 获取DragLayer
     * @return dragLayer
     */
    public static Optional<DragLayer> getDragLayer() {
        // Lets callers chain on an Optional instead of checking the launcher and drag layer for
        // null themselves.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }

        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return Optional.empty();
        }
        return Optional.of(dragLayer);
    }

    /**
     * getWorkspace
     * @return workspace
     */
    public static Optional<Workspace> getWorkspace() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return Optional.empty();
        }
        return Optional.of(workspace);
    }

    /**
     * 获取launcher
     * @return launcher
     */
    public static Optional<Launcher> getLauncher() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }
        return Optional.of(launcher);
    }

    /**
     * showWisdomLayoutDialog
     * @param context 应用的上下文
     */
    public static void showWisdomLayoutDialog(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        // The dialog is stored in the static field before it is shown, so its callbacks can
        // dismiss it. Touching outside does not cancel it, but the back key still does, and that
        // goes through the cancel listener.
        AlertDialog.Builder builder = getDialogBuilder(context, resources);
        mWisdomLayoutDialog = builder.create();
        mWisdomLayoutDialog.setCanceledOnTouchOutside(false);
        mWisdomLayoutDialog.setCancelable(true);
        mWisdomLayoutDialog.show();
    }

    /**
     * 获取Dialog构造
     * @param context 上下文
     * @param resources resources
     * @return AlertDialog.Builder
     */
    private static AlertDialog.Builder getDialogBuilder(Context context, Resources resources) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.wisdom_original_checkbox_of_dialog, null);
        setTitleView(context, resources, builder);
        builder.setView(view);
        TextView message = view.findViewById(R.id.message_to_dialog);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan below.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        ClickableSpan stylesSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link opens the tips page and closes the dialog without saving the
                // checkbox state.
                TipsJumper.jump(context, "SF-10044757_f109_a02", "67");
                dismissAndReleaseDialog();
            }

            @Override
            public void updateDrawState(TextPaint draw) {
                super.updateDrawState(draw);
                // Draws the link in the activated colour with no underline, on top of the default
                // link style.
                draw.setColor(resources.getColor(R.color.emui_activated));
                draw.setUnderlineText(false);
            }
        };

        String messageOfDialog = resources.getString(R.string.original_layout_prompt_dialog_message);
        String stylesText = resources.getString(R.string.super_recents_guide_button_text2);
        String totalMessage = messageOfDialog + stylesText;
        SpannableString ss = new SpannableString(totalMessage);
        // The span covers only the appended link text. For a 40-character message and a
        // 6-character link, it runs from 40 to 46, with the end excluded.
        ss.setSpan(stylesSpan, totalMessage.length() - stylesText.length(), totalMessage.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        message.setText(ss);

        final CheckBox checkBox = view.findViewById(R.id.checkbox_to_dialog);
        // The box starts unchecked on every show, so the stored value reflects only the choice
        // made in this dialog.
        checkBox.setChecked(false);
        String wisdomOriginalDialogIsSilenceRemindKey = getKeyOfWisdomDialogIsSilenceRemind();
        builder.setPositiveButton(resources.getText(R.string.original_layout_prompt_dialog_confirm),
            (dialog, which) -> {
                // Only the confirm button writes the preference. Cancel and the link close the
                // dialog without writing.
                SpHelper.writeBoolean("com.huawei.android.launcher.prefs",
                    wisdomOriginalDialogIsSilenceRemindKey, checkBox.isChecked());
                dismissAndReleaseDialog();
            });

        builder.setOnCancelListener(dialog -> dismissAndReleaseDialog());
        return builder;
    }

    /**
     * Replaces the standard dialog title with an inflated custom layout whose text view gets the
     * prompt title.
     */
    private static void setTitleView(Context context, Resources resources, AlertDialog.Builder builder) {
        View titleView = View.inflate(context, R.layout.dialog_title_view, null);
        TextView titleText = titleView.findViewById(R.id.title_to_dialog);
        builder.setCustomTitle(titleView);
        titleText.setText(resources.getText(R.string.original_layout_prompt_dialog_title));
    }

    private static void dismissAndReleaseDialog() {
        // This null check lets several callbacks call the method in turn; only the first call
        // dismisses.
        if (mWisdomLayoutDialog == null) {
            return;
        }
        mWisdomLayoutDialog.dismiss();
        // Clearing the static reference stops it from holding the dismissed dialog and its
        // context.
        mWisdomLayoutDialog = null;
    }

    public static void releaseWidget(List<Integer> removeIds) {
        Launcher launcher = Launcher.getLauncher();
        // An empty list or a missing launcher ends the call before any work is queued.
        if (CollectionUtil.isListEmpty(removeIds) || launcher == null) {
            return;
        }

        LauncherAppWidgetHost appWidgetHost = launcher.getAppWidgetHost();
        if (appWidgetHost == null) {
            return;
        }
        // Deletion runs as a named task on the thread pool, so this method returns before the ids
        // are freed. The list is read later on that thread, so the caller should leave it
        // unchanged.
        ThreadPoolManager.executeRunnable(() -> {
            for (Integer appWidgetId : removeIds) {
                appWidgetHost.deleteAppWidgetId(appWidgetId);
            }
        }, "WisdomLayoutUtil.releaseWidget");
    }
}
