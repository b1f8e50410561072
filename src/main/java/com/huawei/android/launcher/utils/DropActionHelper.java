/*
 * Static helpers that decide which actions an icon or card offers during a drag or drop, and that
 * carry some of those actions out. The share, uninstall, remove, clone and drop-to-PC checks
 * combine ShortcutInfo or ItemInfo fields with device state such as oversea builds, PC cast mode
 * and launcher type. isAppExist and getPackageName feed isUninstallable and isDropScreenSupported.
 * The drop-screen dialog's checkbox writes the same boolean preference that
 * isDropScreenDialogEnabled reads. The card helpers use the tag of the clicked child view inside a
 * composed form to choose menu entries and pin state.
 */
package com.huawei.android.launcher.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productivity.ProductiveCallback;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.hsl.HslAppManager;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * UI帮助类、执行DropController传入的外部命令、并获得外部信息
 */
public class DropActionHelper {
    private static final String TAG = "DropActionHelper ";

    /**
     * Package names that may be dropped onto the PC display. isDropScreenSupported fills this
     * lazily from HwPCManagerEx, and fetches it again on any later call while it is still empty,
     * for example after a RemoteException.
     */
    private static List<String> sSupportPCAppList = new ArrayList<>();

    /**
     * 分享, 海外不生效
     *
     * @param context 上下文
     * @param file 文件路径
     * @param title title
     * @param name 标识
     */
    public static void share(Context context, File file, String title, String name) {
        // Context, file and chooser title are all required; if any is missing, the call only logs
        // a warning and returns.
        if (context == null || file == null || TextUtils.isEmpty(title)) {
            Logger.warn(TAG, "Failed to share.the input parameters is null!");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            Logger.warn(TAG, "Failed to share.the input parameters packageName is null!");
            return;
        }

        // Sharing is off on oversea builds, which matches isShareable.
        if (VersionUtil.isOversea()) {
            Logger.warn(TAG, "it is oversea, Failed to share.");
            return;
        }
        Logger.info(TAG, String.format(Locale.ROOT, "share packageName:%s", name));

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The authority must match a FileProvider registered for this app, otherwise getUriForFile
        // throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, "com.huawei.internal.app.fileprovider", file);
        // Lets the chosen receiver read the content URI without holding file permissions of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // The package name is sent as a custom extra next to the APK stream.
        intent.putExtra("hwreslover_apkshare_pkg_name", name);
        try {
            // The chooser lets the user pick the target app; if no activity can handle the intent,
            // the error is logged and nothing crashes.
            context.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            Logger.err(TAG, "ActivityNotFoundException appears.", e);
        }
    }

    /**
     * 是否可分享
     *
     * @param shortcutInfo 应用信息
     * @return boolean true可分享; false不可分享
     */
    public static boolean isShareable(ShortcutInfo shortcutInfo) {
        if (VersionUtil.isOversea()) {
            return false;
        }
        return shortcutInfo != null && shortcutInfo.isSharedApp();
    }

    /**
     * 是否可卸载
     *
     * @param itemInfo 应用信息
     * @return boolean true可卸载; false不可卸载
     */
    public static boolean isUninstallable(ShortcutInfo itemInfo) {
        // HSL apps count as uninstallable before the null and type checks run, so this branch
        // alone decides for them.
        if (HslAppManager.isSupportHsl() && HslAppManager.isHslApp(itemInfo)) {
            return true;
        }

        // Only non-clone items of type 0 go past this point; clones and every other type return
        // false.
        if (itemInfo == null || itemInfo.isCloneApp || itemInfo.getItemType() != 0) {
            return false;
        }
        String packageName = getPackageName(itemInfo);

        // 如果开关不开，并且应用命中了白名单，则不显示卸载选项
        if (!RemovableIconManager.getInstance(LauncherApplication.getActiveInstance()).isEnabled()
                && !TextUtils.isEmpty(packageName)
                && LauncherConstants.UninstallableSafeList.getUninstallSafeList().contains(packageName)) {
            // 配置允许时，hwread应用仍可卸载
            if (RoPropConstant.IS_UNINSTALLABLE_HWREAD_APP && TextUtils.equals(packageName,
                    "com.huawei.hwread.dz")) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "hwRead ccm unInstallable: %s", packageName));
                return true;
            } else {
                Logger.info(TAG, String.format(Locale.ENGLISH, "UninstallableSafeList: %s", packageName));
                return false;
            }
        } else {
            // Outside the safe-list case, the app must resolve to an activity for its user and the
            // item must report itself uninstallable. Example: with the removable-icon switch on
            // and the package in the safe list, this branch is still taken, so only these two
            // checks decide.
            return isAppExist(itemInfo) && itemInfo.isUninstallable();
        }
    }

    /**
     * 是否为抽屉图标
     *
     * @param itemInfo 应用信息
     * @return boolean true抽屉图标; false其他图标
     */
    public static boolean isDrawerIcon(ShortcutInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        final Intent intent = itemInfo.getIntent();
        if (intent == null) {
            return false;
        }
        final ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return false;
        }
        // Only the component's class name is compared, so any package hosting that class matches.
        return "com.huawei.android.launcher.drawer.DrawerActivity".equals(componentName.getClassName());
    }

    /**
     * 是否可删除
     *
     * @param itemInfo 应用信息
     * @return boolean
     */
    public static boolean isRemovable(ItemInfo itemInfo) {
        if (null == itemInfo) {
            Logger.err(TAG, " isRemovable info is null");
            return false;
        }
        // An HSL app is never removable here, although isUninstallable returns true for the same
        // app.
        if (HslAppManager.isSupportHsl() && HslAppManager.isHslApp(itemInfo)) {
            return false;
        }
        // Either manager can veto removal before the item type is looked at.
        if (LauncherShortcutManager.isLauncherShortcutNotRemove(itemInfo)
                || DownloadCutManager.isDownloadAppNotRemovable(itemInfo)) {
            return false;
        }
        int itemType = itemInfo.getItemType();
        // Only these six item types can be removed; type 0 entries, which isUninstallable and
        // isCloned handle, return false here.
        return itemType == 1
                || itemType == 7
                || itemType == 6
                || itemType == 10000
                || itemType == 9
                || itemType == 14;
    }

    /**
     * 获得应用的包名
     *
     * @param itemInfo 应用信息
     * @return String
     */
    public static String getPackageName(ShortcutInfo itemInfo) {
        // A null item gives an empty string rather than null, so callers can pass the result
        // straight to isEmpty or contains.
        String infoPackageName = "";
        if (itemInfo != null) {
            infoPackageName = itemInfo.getInfoPackageName();
        }
        return infoPackageName;
    }

    /**
     * 是否是多开应用
     *
     * @param itemInfo 应用信息
     * @return boolean true多开应用; false普通应用
     */
    public static boolean isCloned(ShortcutInfo itemInfo) {
        if (itemInfo == null) {
            Logger.warn(TAG, "isCloned info is null");
            return false;
        }

        // A clone counts only when it is also of type 0, the same type that isUninstallable
        // requires.
        return itemInfo.isCloneApp && itemInfo.getItemType() == 0;
    }

    /**
     * 点击响应"悬浮到桌面"
     *
     * @param context 上下文
     * @param packageName 包名
     * @param view 实现拖拽动作接口
     */
    public static void showDropScreenDialog(final Context context, String packageName,
                                            final DropScreenDialogView view) {
        // Without a context or a listener, no dialog is shown and no callback fires.
        if (context == null || view == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View content = layoutInflater.inflate(R.layout.drop_screen_selection, null);
        builder.setTitle(R.string.drop_screen);
        builder.setView(content);
        TextView messageView = (TextView) content.findViewById(R.id.message_tv);
        final CheckBox checkBox = (CheckBox) content.findViewById(R.id.selection_btn);
        // The package name is the format argument of the message string.
        messageView.setText(context.getResources().getString(R.string.drop_screen_dialog_message, packageName));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A ticked box writes false to the preference that isDropScreenDialogEnabled
                // reads, so that method returns false from then on.
                if (checkBox.isChecked()) {
                    saveDropScreenDialogState(context, false);
                    LauncherReporter.reportData(context, 2021);
                }
                // Calling dismiss does not fire the cancel listener, so onClick runs exactly once
                // for the OK button.
                dialog.dismiss();
                view.onClick(true);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The button path reports false here; because dismiss does not trigger onCancel,
                // false is not reported twice.
                dialog.dismiss();
                view.onClick(false);
            }
        });
        Dialog dialog = builder.create();
        // A touch outside does not close the dialog, but the back key does. That path reports
        // false through the cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                view.onClick(false);
            }
        });
        dialog.show();
    }

    /**
     * 悬浮icon到桌面提示信息
     *
     * @param context 上下文
     * @param packageName 包名
     */
    public static void showDropScreenToast(final Context context, String packageName) {
        if (context == null) {
            return;
        }
        // Shown through the application-wide toast helper, with the package name as the format
        // argument.
        LauncherApplication.showToast(context.getResources().getString(R.string.drop_screen_dialog_tip,
                packageName), Toast.LENGTH_SHORT);
    }

    /**
     * 获得拖拽hover提示信息是否打开，默认打开
     *
     * @param context 上下文
     * @return boolean true打开; false关闭
     */
    public static boolean isDropScreenDialogEnabled(final Context context) {
        if (context == null) {
            return false;
        }
        // A missing key reads as true, so the prompt keeps showing until the user opts out through
        // the dialog's checkbox.
        final SharedPreferences prefs = context.getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE);
        return prefs.getBoolean("drop_screen_tip", true);
    }

    /**
     * 存储拖拽hover提示信息的打开/关闭状态
     *
     * @param context 上下文
     * @param enable true打开; false关闭
     */
    public static void saveDropScreenDialogState(final Context context, boolean enable) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = context.getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("drop_screen_tip", enable);
        // commit writes synchronously on the calling thread and returns only after the store
        // finishes.
        editor.commit();
    }

    /**
     * 获得PC虚拟屏的Id
     *
     * @return int PC虚拟屏的Id
     */
    public static int getPCDisplayId() {
        try {
            return HwPCManagerEx.getPCDisplayId();
        } catch (RemoteException e) {
            Logger.info(TAG, "getPCDisplayId " + e);
            // A failed remote call returns -1 in place of a display id.
            return -1;
        }
    }

    /**
     * 是否支持投屏到PC
     *
     * @param dragItemInfo 应用信息
     * @return boolean
     */
    public static boolean isDropScreenSupported(ShortcutInfo dragItemInfo) {
        if (dragItemInfo == null) {
            return false;
        }
        // Hide drop screen when the productive callback asks for it
        Optional<ProductiveCallback> productiveCallback = Optional.ofNullable(LauncherApplication.getActiveInstance())
            .map(LauncherApplication::getModel).flatMap(LauncherModel::getProductiveCallback);
        // The productive callback exists only when the application, its model and the callback are
        // all present; if so, it can hide the option for this item before any other check runs.
        if (productiveCallback.isPresent() && productiveCallback.get().isNotShowDropScreen(dragItemInfo)) {
            return false;
        }
        // PC模式
        if (!HwPCUtilsEx.isPcCastMode() || HwPCUtilsEx.isHiCarCastMode()) {
            Logger.warn(TAG, " drop screen feature is disabled!");
            return false;
        }
        // Only launcher types 1 and 4 allow dropping onto the PC.
        int type = Settings.getLauncherType();
        if ((type != 1) && (type != 4)) {
            Logger.warn(TAG, " current launcherType is not supported!");
            return false;
        }
        // Items that are neither uninstallable nor clones must appear in the PC app list; every
        // uninstallable or clone item passes. Example: a non-uninstallable, non-clone item whose
        // package is absent from the list returns false.
        if (!dragItemInfo.isUninstallable() && !dragItemInfo.isCloneApp) {
            if (sSupportPCAppList.isEmpty()) {
                try {
                    // The remote list replaces the cache; if the call throws, the cache stays
                    // empty and the fetch is tried again on the next call.
                    sSupportPCAppList = HwPCManagerEx.getAllSupportPcAppList();
                } catch (RemoteException e) {
                    Logger.err(TAG, "getHwPcSafeList failed : " + e);
                }
            }
            String packageName = getPackageName(dragItemInfo);
            return sSupportPCAppList.contains(packageName);
        }
        return true;
    }

    /**
     * 判断应用是否存在
     *
     * @param itemInfo 应用信息
     * @return boolean true已存在; false不存在
     */
    private static boolean isAppExist(ShortcutInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        // HSL apps count as present without resolving any activity.
        if (HslAppManager.isSupportHsl() && HslAppManager.isHslApp(itemInfo)) {
            return true;
        }
        // A component is required, but the lookup below resolves the item's full stored intent for
        // its user; a null result means no matching activity is installed.
        ComponentName componentName = itemInfo.getComponent();
        if (componentName == null) {
            return false;
        }
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(LauncherApplication
            .getActiveInstance());
        return launcherAppsCompat.resolveActivity(itemInfo.mIntent, itemInfo.getUser()) != null;
    }

    /**
     * 判断两个图标信息是否相同
     * 同ShortcutAndWidgetContainer中是否相同的判断方法
     *
     * @param itemInfo 应用信息1
     * @param otherInfo 应用信息2
     * @return boolean true相同; false不相同
     */
    public static boolean isSameShortcutInfo(ShortcutInfo itemInfo, ShortcutInfo otherInfo) {
        // id, item type and user must match; then compare components if both exist, otherwise the intents.
        return itemInfo != null && otherInfo != null &&
                itemInfo.getId() == otherInfo.getId() &&
                itemInfo.getItemType() == otherInfo.getItemType() && itemInfo.getUser().equals(otherInfo.getUser()) &&
                itemInfo.getIntent() != null && otherInfo.getIntent() != null &&
                (itemInfo.getIntent().getComponent() != null && otherInfo.getIntent().getComponent() != null ?
                    itemInfo.getIntent().getComponent().equals(otherInfo.getIntent().getComponent()) :
                    itemInfo.getIntent().filterEquals(otherInfo.getIntent()));
    }

    /**
     * 点击卡片弹出的菜单中文本尺寸自适应
     *
     * @param popTextView 文本
     */
    public static void setPopupContainerTextSize(TextView popTextView) {
        if (popTextView == null) {
            return;
        }
        // The size starts as 14sp converted to pixels and is passed through
        // CellNumCalculator.checkTextViewSize. It is then set in pixel units, so it is not scaled
        // a second time.
        popTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            CellNumCalculator.getInstance(popTextView.getContext())
                .checkTextViewSize(LayoutUtil.spToPx(popTextView.getContext(), 14.0f)));
    }

    /**
     * 是否dock条模式拖拽
     *
     * @param event 拖拽事件
     * @return boolean
     */
    public static boolean isDockModeDragging(DragEvent event) {
        if (event == null) {
            return false;
        }
        ClipDescription clipDescription = event.getClipDescription();
        if (clipDescription == null) {
            return false;
        }
        CharSequence label =  clipDescription.getLabel();
        if (label == null) {
            return false;
        }
        // Dock drags are recognised only by the clip label containing "docklabel"; a missing
        // event, description or label counts as not dock mode.
        return label.toString().contains("docklabel");
    }

    /**
     * 对藏文文本行间距做修复
     *
     * @param textView 文本资源
     */
    public static void setTextLineSpacingIfNeed(TextView textView) {
        if (textView == null) {
            return;
        }

        // If the Resources, configuration or locale is missing, the language falls back to empty
        // and nothing changes.
        String curLang = Optional.ofNullable(textView.getResources()).map(Resources::getConfiguration)
                .map(configuration -> configuration.locale).map(Locale::getLanguage).orElse("");
        // "bo" is the ISO language code for Tibetan.
        if ("bo".equals(curLang)) {
            // The multiplier is parsed from a string resource, with DEFAULT as the fallback value.
            float mul = DataProcessUtil.string2Float(textView.getResources()
                .getString(R.string.config_textView_lineSpacingMultiplier), DEFAULT);
            // Android computes each line height as the normal height times the multiplier, then
            // adds this fixed -36 pixels.
            textView.setLineSpacing(TEBETAN_LINE_SPACE, mul);
        }
    }

    /**
     * 是否显示possetive menu
     *
     * @param tag 图标信息
     * @param pinStatus 钉在状态
     * @return boolean
     */
    public static boolean isDislikeMenuEnable(ItemInfo tag, int pinStatus) {
        // The menu shows only when three things hold: a child view inside a form was clicked, the
        // pin status is not 2, and that child is not a toggle service button. Example: pin status
        // 2 gives false regardless of the rest.
        return isClickChildView(tag) && !isCancelPin(pinStatus) && !isPortfolioCardSwitchBtn(tag);
    }

    /**
     * 是否为合作卡片内的开关按钮
     *
     * @param itemInfo 卡片名称
     * @return boolean
     */
    public static boolean isPortfolioCardSwitchBtn(ItemInfo itemInfo) {
        if (itemInfo instanceof RecommendAppInfo) {
            // A bare RecommendAppInfo answers the question directly.
            return ((RecommendAppInfo) itemInfo).isToggleButtonService();
        }
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            // For a form, the tag of its clicked child view decides; no composed info, no clicked
            // view, or a tag of another type all give false.
            return Optional.ofNullable(((LauncherAbilityFormInfo) itemInfo).getComposedInfo())
                    .map(ComposedAbilitiesInfo::getClickChildView).map(View::getTag)
                    .filter(tag -> tag instanceof RecommendAppInfo).map(tag -> (RecommendAppInfo) tag)
                    .map(RecommendAppInfo::isToggleButtonService).orElse(false);
        }
        return false;
    }

    /**
     * 是否为合作卡片
     *
     * @param itemInfo 卡片名称
     * @return boolean
     */
    public static boolean isPortfolioCard(ItemInfo itemInfo) {
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        // Only suggestion forms whose scene type is 1 count as portfolio cards.
        if (!AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(itemInfo)) {
            return false;
        }
        return ((LauncherAbilityFormInfo) itemInfo).getSceneType() == 1;
    }

    /**
     * 点击卡片是否弹出possetive menu下拉菜单
     *
     * @param itemInfo 卡片名称
     * @return boolean
     */
    public static boolean isShowDislikePortfolioCardMenu(ItemInfo itemInfo) {
        // The card-level menu applies only when the click landed on the card itself and not on a
        // child view inside it.
        return isPortfolioCard(itemInfo) && !isClickChildView(itemInfo);
    }

    /**
     * 单次点击事件是否有内部可点击View
     *
     * @param itemInfo 卡片名称
     * @return boolean
     */
    public static boolean isClickChildView(ItemInfo itemInfo) {
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            // True only while the composed info holds a clicked child view.
            return Optional.ofNullable(((LauncherAbilityFormInfo) itemInfo).getComposedInfo())
                    .map((info) -> (info.getClickChildView() != null)).orElse(false);
        }
        return false;
    }

    /**
     * 获取卡片钉住状态，默认未钉住
     * @param itemInfo 卡片名称
     * @return int
     */
    public static int getPinStatus(ItemInfo itemInfo) {
        // Items that are not forms map to null here, which leads to the default status 0.
        ComposedAbilitiesInfo composedAbilitiesInfo = Optional.ofNullable(itemInfo)
                .map((info) -> info instanceof LauncherAbilityFormInfo ? (LauncherAbilityFormInfo) info : null)
                .map(LauncherAbilityFormInfo::getComposedInfo).orElse(null);
        Launcher launcher = Launcher.getLauncher();
        // Both a composed info and a running Launcher are required; if either is missing, status 0
        // is returned.
        if (composedAbilitiesInfo == null || launcher == null) {
            Logger.warn(TAG, "getPinStatus composedAbilitiesInfo or launcher is null");
            return 0;
        }
        Object childItemInfo = Optional.of(composedAbilitiesInfo)
                .map(ComposedAbilitiesInfo::getClickChildView)
                .map(View::getTag)
                .orElse(null);
        if (childItemInfo == null) {
            Logger.warn(TAG, "getPinStatus childItemInfo is null");
            return 0;
        }
        // Each instanceof check overwrites the value only on a match, so a tag of any other type
        // leaves the status at 0.
        int pinStatus = 0;
        pinStatus = childItemInfo instanceof RecommendAppInfo
                ? ((RecommendAppInfo) childItemInfo).getPinStatus() : pinStatus;
        pinStatus = childItemInfo instanceof LauncherAbilityFormInfo
                ? ((LauncherAbilityFormInfo) childItemInfo).getPinStatus() : pinStatus;
        return pinStatus;
    }

    private static boolean isCancelPin(int pinStatus) {
        // Status 2 hides the dislike menu in isDislikeMenuEnable.
        return pinStatus == 2;
    }

    /**
     * 判断卡片是否展示钉住、取消钉住操作
     * @param pinStatus 钉住状态
     * @return boolean
     */
    public static boolean isPinMenuEnable(int pinStatus) {
        // Pin and unpin entries appear for statuses 1 and 2; status 0, the default from
        // getPinStatus, shows neither.
        return pinStatus == 1 || pinStatus == 2;
    }

    /** 默认值 */
    private static final float DEFAULT = 1.0f;

    /** 藏语文本行间距 */
    private static final float TEBETAN_LINE_SPACE = -36.0f;

    /**
     * 拖拽动作接口类
     *
     */
    public interface DropScreenDialogView {
        /**
         * Receives true after OK, and false after Cancel or a back-key cancel.
         */
        void onClick(boolean state);
    }
}
