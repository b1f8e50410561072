/*
 * An onboarding screen that lists preinstalled removable apps and offers to add their icons. It
 * reads the removable-icon list, keeps the installed packages whose labels can be resolved, and
 * fills one of eleven count-specific strings with those labels. It then turns the text into HTML
 * coloured from the theme's secondary and primary text colours. agreeAndProceed and setupLater
 * each save a state in Settings.Secure, report it and finish with RESULT_OK; back finishes with
 * result 11 and saves nothing. When no label resolves, the screen saves state 2 and closes itself
 * during onCreate.
 */
package com.huawei.android.launcher.oobe;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.removableicon.RemovableIconInfo;
import com.huawei.android.launcher.removableicon.RemovableIconXmlParser;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Oobe activity that hints removable icon applications
 */
public class AddSystemShortcutsActivity extends Activity {
    /**
     * Maps a label count from 2 to 12 to a format string taking that many arguments; getContent
     * uses the 12 entry for larger counts and a bare label for a count of 1.
     */
    private static final SparseIntArray CONTENT_HOLDER_IDS = new SparseIntArray();

    static {
        CONTENT_HOLDER_IDS.put(2, R.string.desktop_add_app_shortcut_highlight_two_content);
        CONTENT_HOLDER_IDS.put(3, R.string.desktop_add_app_shortcut_highlight_three_content);
        CONTENT_HOLDER_IDS.put(4, R.string.desktop_add_app_shortcut_highlight_four_content);
        CONTENT_HOLDER_IDS.put(5, R.string.desktop_add_app_shortcut_highlight_five_content);
        CONTENT_HOLDER_IDS.put(6, R.string.desktop_add_app_shortcut_highlight_six_content);
        CONTENT_HOLDER_IDS.put(7, R.string.desktop_add_app_shortcut_highlight_seven_content);
        CONTENT_HOLDER_IDS.put(8, R.string.desktop_add_app_shortcut_highlight_eight_content);
        CONTENT_HOLDER_IDS.put(9, R.string.desktop_add_app_shortcut_highlight_nine_content);
        CONTENT_HOLDER_IDS.put(10, R.string.desktop_add_app_shortcut_highlight_ten_content);
        CONTENT_HOLDER_IDS.put(11, R.string.desktop_add_app_shortcut_highlight_eleven_content);
        CONTENT_HOLDER_IDS.put(12, R.string.desktop_add_app_shortcut_highlight_twelve_content);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature inside initWindowSettings must run before setContentView, or the platform
        // throws an AndroidRuntimeException.
        initWindowSettings();
        setContentView(R.layout.activity_add_system_shortcuts);
        ActivityUtil.hideNavigationBarAndChangeStatusBar(this, getWindow());
        initViews();
        initRequestedOrientation();
    }

    private void initWindowSettings() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        if (HwNotchUtils.getInstance(this).hasNotchInScreen()) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets the layout extend into the notch area on notched screens.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation is re-evaluated on every configuration change, because the fold display mode
        // can change while the screen is shown.
        initRequestedOrientation();
        super.onConfigurationChanged(newConfig);
    }

    private void initRequestedOrientation() {
        // Orientation is left free only on a pad or when a foldable reports display mode 1; all
        // other devices are locked to portrait.
        if (isFoldFullDisplay() || Utilities.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private boolean isFoldFullDisplay() {
        return FoldDeviceManager.isFoldable()
                && HwFoldScreenManagerEx.getDisplayMode() == 1;
    }

    private void initViews() {
        final String content = getContent();
        if (!TextUtils.isEmpty(content)) {
            ((TextView) findViewById(R.id.copyright_content)).setText(Html.fromHtml(content,
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            // With no labels, this records the same state 2 as setupLater and closes the screen
            // with RESULT_OK, so the user never sees empty text.
            saveStateToSettings(2);
            setResultAndFinish(RESULT_OK);
            Logger.warn("AddSystemShortcutsActivity", "initViews, finish: content is empty.");
        }
    }

    private String getContent() {
        RemovableIconXmlParser parser = new RemovableIconXmlParser(0);
        // read() must run before getIconInfoList so that the list is filled.
        parser.read();
        // 可删除、未带0x10标志、且既非本地应用也非在线应用的包名
        List<String> packageList = parser.getIconInfoList().stream()
                .filter(RemovableIconInfo::isRemovable)
                .filter(iconInfo -> (iconInfo.getFlags() & 0x10) == 0)
                .filter(iconInfo -> (!iconInfo.isLocalApp() && !iconInfo.isOnlineApp()))
                .map(RemovableIconInfo::getPackage).collect(Collectors.toList());
        List<String> labels = new ArrayList<>();
        // 获取存在的软件名
        for (String packageName : packageList) {
            // A package is skipped when it is not installed, when its labelRes is 0 or when its
            // resources cannot be loaded, so labels can be shorter than packageList.
            PackageManagerHelper.getPackageInfo(getPackageManager(), packageName, PackageManager.GET_ACTIVITIES)
                    .map(packageInfo -> packageInfo.applicationInfo)
                    .map(applicationInfo -> applicationInfo.labelRes)
                    .filter(labelRes -> labelRes != 0)
                    .ifPresent(labelRes -> getResourcesByPackage(packageName)
                            .ifPresent(resource -> labels.add(resource.getString(labelRes))));
        }
        if (!labels.isEmpty()) {
            return getContent(labels);
        } else {
            return "";
        }
    }

    private String getContent(List<String> labels) {
        String formatString;
        String holder;
        // For example, 3 labels select the three-content string with three arguments, and 15
        // labels pass only the first 12 to the twelve-content string. A single label is used as it
        // is; the caller never passes an empty list, so get(0) has an element.
        if (labels.size() >= 2 && labels.size() <= 12) {
            holder = getString(CONTENT_HOLDER_IDS.get(labels.size()), labels.toArray());
        } else if (labels.size() > 12) {
            holder = getString(CONTENT_HOLDER_IDS.get(12),
                    Arrays.copyOfRange(labels.toArray(), 0, 12));
        } else {
            holder = labels.get(0);
        }
        // Line separators become <br/>, because Html.fromHtml does not keep raw line breaks.
        formatString = getString(R.string.desktop_add_content, holder).replace(System.lineSeparator(), "<br/>");
        // The text opens in the secondary colour, and each <b> closes that font and opens a
        // primary-colour one that </b> closes. For example, "Add <b>X</b> now" becomes "<font
        // sec>Add </font><b><font prim>X</font></b> now", leaving " now" outside any font tag.
        formatString = "<font color=\"" + getColorFormatFromId(android.R.attr.textColorSecondary) + "\">"
                + formatString;
        formatString = formatString.replace("<b>", "</font><b><font color=\""
                + getColorFormatFromId(android.R.attr.textColorPrimary) + "\">")
                .replace("</b>", "</font></b>");
        Logger.info("AddSystemShortcutsActivity", "getContent, holder = " + holder);
        return formatString;
    }

    private String getColorFormatFromId(int id) {
        try {
            TypedArray array = getTheme().obtainStyledAttributes(new int[] { id });
            // An unresolved attribute yields the default 0, which formats as "#00000000".
            int color = array.getColor(0, 0);
            array.recycle();
            // Produces #AARRGGBB, e.g. opaque grey 0xFF808080 gives "#ff808080"; the fallback
            // below uses the six-digit #RRGGBB form instead.
            return "#" + getFormatHex(Color.alpha(color)) + getFormatHex(Color.red(color))
                    + getFormatHex(Color.green(color)) + getFormatHex(Color.blue(color));
        } catch (Resources.NotFoundException e) {
            Logger.err("AddSystemShortcutsActivity", "getColorFormatFromId, Resources.NotFoundException");
            return "#000000";
        }
    }

    private String getFormatHex(int color) {
        // Two lowercase hex digits, zero-padded, e.g. 5 gives "05"; Locale.ENGLISH keeps the
        // digits ASCII.
        return String.format(Locale.ENGLISH, "%1$02x", Integer.valueOf(color));
    }

    private Optional<Resources> getResourcesByPackage(String packageName) {
        try {
            return Optional.ofNullable(getPackageManager().getResourcesForApplication(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.err("AddSystemShortcutsActivity", "package Name Not found");
            return Optional.empty();
        }
    }

    /**
     * 加入启动器对应的点击事件
     *
     * @param view v
     */
    public void agreeAndProceed(View view) {
        // State 1 records agreement; setupLater and the empty-content path record 2.
        saveStateToSettings(1);
        setResultAndFinish(RESULT_OK);
    }

    /**
     * 取消该选择，点击事件
     *
     * @param view v
     */
    public void setupLater(View view) {
        saveStateToSettings(2);
        setResultAndFinish(RESULT_OK);
    }

    /**
     * 点击返回，结束页面并返回结果
     *
     * @param view view
     */
    public void back(View view) {
        // Result 11 with no settings write lets the caller tell a back press apart from the two
        // choices, which both return RESULT_OK.
        setResultAndFinish(11);
    }

    /**
     * 在settings中保存当前状态
     *
     * @param state 状态入参
     */
    private void saveStateToSettings(int state) {
        // Stores the choice in Settings.Secure under a fixed key, then reports event 1151 with the
        // state as the STATUS field of a JSON string.
        Settings.Secure.putInt(getContentResolver(), "settings_add_system_app_icon_shortcut", state);
        LauncherReporter.reportData(this, 1151,
                "{\"STATUS\":%d}", Integer.valueOf(state));
    }

    /**
     * finish该页面
     *
     * @param result result
     */
    private void setResultAndFinish(int result) {
        setResult(result);
        finish();
    }
}
