/*
 * Answers content-provider call requests about removable app icons. call dispatches on the method
 * string to handlers that read the "package" or "state" key from extras and query or change the
 * shared RemovableIconManager singleton. Each handler replies with a Bundle holding an int
 * result_code, plus either icon_state or a list of per-icon bundles. Every query path drops
 * entries whose flags have bit 0x10 set and entries that canReturnCompat rejects. Recover and
 * remove refuse packages with bit 0x10 set using code 4; otherwise they pass through the manager's
 * own code, tagged with the caller's process id.
 */
package com.huawei.android.launcher.provider;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.huawei.android.launcher.BaseContentProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.removableicon.RemovableIconInfo;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.utils.CommonUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 统一互联标准-系统应用图标移除支持
 */
public class RemovableIconProvider extends BaseContentProvider {
    /**
     * Maps each integer key from 6 through 12 to a string resource id; the static block fills it
     * once, when the class loads.
     */
    private static final SparseIntArray CONTENT_HOLDER_IDS = new SparseIntArray();

    static {
        /**
         * 桌面系统应用图标管理功能所需资源id
         */
        CONTENT_HOLDER_IDS.put(6, R.string.desktop_add_app_shortcut_highlight_six_content);
        CONTENT_HOLDER_IDS.put(7, R.string.desktop_add_app_shortcut_highlight_seven_content);
        CONTENT_HOLDER_IDS.put(8, R.string.desktop_add_app_shortcut_highlight_eight_content);
        CONTENT_HOLDER_IDS.put(9, R.string.desktop_add_app_shortcut_highlight_nine_content);
        CONTENT_HOLDER_IDS.put(10, R.string.desktop_add_app_shortcut_highlight_ten_content);
        CONTENT_HOLDER_IDS.put(11, R.string.desktop_add_app_shortcut_highlight_eleven_content);
        CONTENT_HOLDER_IDS.put(12, R.string.desktop_add_app_shortcut_highlight_twelve_content);
    }

    /**
     * Does no setup here, because the manager is fetched lazily inside each handler; returning
     * true reports the provider as loaded.
     */
    @Override
    public boolean onCreate() {
        Logger.info("RemovableIconProvider", "onCreate");
        return true;
    }

    /**
     * call
     *
     * @param method string method
     * @param arg string arg
     * @param extras bundle extras
     * @return Bundle
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.info("RemovableIconProvider", "call method = " + method + " arg = " + arg + " extras = " + extras);
        // A null method gets an empty Bundle with no result_code at all, so callers must treat a
        // missing key as a possible reply; unknown names fall through to the base class instead.
        if (method == null) {
            return new Bundle();
        }
        // Each case passes the provider's Context straight through; of the handlers, only
        // canReturnCompat checks it for null.
        switch (method) {
            case "queryAppIconState":
                return getSysAppIconState(getContext(), extras);
            case "queryRemoveSysAppIcons":
                return getSysAppIcons(getContext(), extras);
            case "recoverAppIcon":
                return recoverIcon(getContext(), extras);
            case "removeAppIcon":
                return removeIcon(getContext(), extras);
            case "queryAllAppIconState":
                return getAllAppIconState(getContext());
            default:
                Logger.info("RemovableIconProvider", "call method not supported.");
                return super.call(method, arg, extras);
        }
    }

    /**
     * Code 3 is used only when the manager reports itself disabled; unlike getSysAppIcons, an
     * empty filtered result still returns code 0 with an empty list.
     */
    private Bundle getAllAppIconState(Context context) {
        Bundle ret = new Bundle();
        if (!RemovableIconManager.getInstance(context).isEnabled()) {
            ret.putInt("result_code", 3);
            return ret;
        }
        // Keeps an entry only if flag bit 0x10 is clear and canReturnCompat accepts it; for
        // example, flags 0x11 has bit 0x10 set and is dropped, while flags 0x01 passes on to the
        // compat check.
        List<RemovableIconInfo> list = RemovableIconManager.getInstance(context)
                .getAllInfoList().stream()
                .filter(info -> (info.getFlags() & 0x10) == 0)
                .filter(info -> canReturnCompat(context, info))
                .collect(Collectors.toList());
        // Copied into an ArrayList because putParcelableArrayList accepts only that type, not any
        // List; bundle order follows the manager's list order.
        ArrayList<Bundle> bundles = new ArrayList<>();
        for (RemovableIconInfo info : list) {
            bundles.add(info.toBundle());
        }
        Logger.info("RemovableIconProvider", "getAllAppIconState: "
                + CommonUtils.joinToString(list, RemovableIconInfo::toSimpleString, ","));
        ret.putInt("result_code", 0);
        ret.putParcelableArrayList("list", bundles);
        return ret;
    }

    /**
     * 入参是Bundle,key 是 package,类型是String
     * 查询系统应用图标是否已移除
     */
    private Bundle getSysAppIconState(Context context, Bundle extraBundle) {
        // Result codes are 2 for missing extras and 1 for an empty package name. Code 1 is also
        // used, with icon_state false, when the entry is not found or canReturnCompat rejects it.
        // Code 4, without icon_state, means flag bit 0x10 is set, and code 0 comes with icon_state
        // carrying isRemoved.
        Bundle ret = new Bundle();
        if (extraBundle == null) {
            Logger.info("RemovableIconProvider", "getSysAppIconState. extraBundle == null.");
            ret.putInt("result_code", 2);
            return ret;
        }

        String packageName = extraBundle.getString("package");
        if (TextUtils.isEmpty(packageName)) {
            Logger.info("RemovableIconProvider", "getSysAppIconState. packageName is empty.");
            ret.putInt("result_code", 1);
            return ret;
        }
        RemovableIconInfo info = RemovableIconManager.getInstance(context)
                .getIconInfo(packageName)
                .orElse(null);
        if (info == null) {
            Logger.info("RemovableIconProvider", "getSysAppIconState. info not found.");
            ret.putBoolean("icon_state", false);
            ret.putInt("result_code", 1);
            return ret;
        }
        // Checked before canReturnCompat, so an entry with bit 0x10 set yields code 4 even when
        // the compat rule would also reject it.
        if ((info.getFlags() & 0x10) != 0) {
            Logger.info("RemovableIconProvider", "getSysAppIconState. private.");
            ret.putInt("result_code", 4);
            return ret;
        }
        if (!canReturnCompat(context, info)) {
            Logger.info("RemovableIconProvider", "getSysAppIconState. compat");
            ret.putBoolean("icon_state", false);
            ret.putInt("result_code", 1);
            return ret;
        }
        boolean result = info.isRemoved();
        Logger.info("RemovableIconProvider", "getSysAppIconState："
                + info + "; result " + result);
        ret.putBoolean("icon_state", result);
        ret.putInt("result_code", 0);
        return ret;
    }

    private Bundle getSysAppIcons(Context context, Bundle extraBundle) {
        Bundle ret = new Bundle();
        // Null extras return an empty Bundle with no result_code, whereas the other handlers
        // answer code 2 in this case.
        if (extraBundle == null) {
            return ret;
        }
        // The state arrives as a String and is converted by DataProcessUtil.string2Int before it
        // selects the manager's list; how a missing or non-numeric value converts is decided
        // there.
        int state = DataProcessUtil.string2Int(extraBundle.getString("state"));
        Logger.info("RemovableIconProvider", "getSysAppIcons. state=" + state);
        List<RemovableIconInfo> list = RemovableIconManager.getInstance(context)
                .getInfoList(state).stream()
                .filter(info -> (info.getFlags() & 0x10) == 0)
                .filter(info -> canReturnCompat(context, info))
                .collect(Collectors.toList());
        // An empty filtered list gives code 1 and no list key, whereas getAllAppIconState answers
        // an empty list with code 0.
        if (list.isEmpty()) {
            Logger.info("RemovableIconProvider", "getSysAppIcons. list is empty.");
            ret.putInt("result_code", 1);
            return ret;
        }
        ArrayList<Bundle> bundles = new ArrayList<>();
        for (RemovableIconInfo info : list) {
            bundles.add(info.toBundle());
        }
        ret.putInt("result_code", 0);
        Logger.info("RemovableIconProvider", "getSysAppIcons: "
                + CommonUtils.joinToString(list, RemovableIconInfo::toSimpleString, ","));
        ret.putParcelableArrayList("list", bundles);
        return ret;
    }

    /**
     * 入参是Bundle,key 是 package,类型是String
     * 可以恢复系统应用图标
     */
    private Bundle recoverIcon(Context context, Bundle extras) {
        Bundle ret = new Bundle();
        if (extras == null) {
            Logger.info("RemovableIconProvider", "recoverIcon. extraBundle == null.");
            ret.putInt("result_code", 2);
            return ret;
        }
        String pkgName = extras.getString("package");
        if (TextUtils.isEmpty(pkgName)) {
            Logger.info("RemovableIconProvider", "recoverIcon. packageName is empty.");
            ret.putInt("result_code", 1);
            return ret;
        }

        RemovableIconManager manager = RemovableIconManager.getInstance(context);
        Optional<RemovableIconInfo> infoOptional = manager.getIconInfo(pkgName);
        // Only a package the manager knows, with flag bit 0x10 set, is refused here; an unknown
        // package still goes to the manager, which then decides the code.
        if (infoOptional.isPresent() && (infoOptional.get().getFlags() & 0x10) != 0) {
            ret.putInt("result_code", 4);
            return ret;
        }

        // The reason string records the caller's process id from Binder.getCallingPid, read on the
        // thread that is handling this incoming call.
        ret.putInt("result_code", manager
                .recoverIcon(pkgName, "calling " + Binder.getCallingPid()));
        return ret;
    }

    /**
     * 入参是Bundle,key 是 package,类型是String
     * 可以隐藏系统应用图标
     */
    private Bundle removeIcon(Context context, Bundle extras) {
        // Mirrors recoverIcon's checks and codes, but logs nothing and prefixes the reason with
        // "outside" rather than "calling".
        Bundle ret = new Bundle();
        if (extras == null) {
            ret.putInt("result_code", 2);
            return ret;
        }
        String pkgName = extras.getString("package");
        if (TextUtils.isEmpty(pkgName)) {
            ret.putInt("result_code", 1);
            return ret;
        }

        RemovableIconManager manager = RemovableIconManager.getInstance(context);
        Optional<RemovableIconInfo> infoOptional = manager.getIconInfo(pkgName);
        if (infoOptional.isPresent() && (infoOptional.get().getFlags() & 0x10) != 0) {
            ret.putInt("result_code", 4);
            return ret;
        }

        ret.putInt("result_code", manager
                .removeIcon(pkgName, "outside " + Binder.getCallingPid()));
        return ret;
    }

    /**
     * Returns false for a null context or info, or for one fixed package name. It also returns
     * false for an entry that is not removable, is already removed and whose app
     * PackageManagerHelper.isAppExist no longer finds; the package lookup runs only when the first
     * two conditions hold. For example, isRemovable false, isRemoved true and app absent gives
     * false, while the same entry with its app installed gives true.
     */
    private boolean canReturnCompat(Context context, RemovableIconInfo info) {
        if (context == null || info == null) {
            return false;
        }
        /**
         * 兼容
         * 不支持移除，不存在，且已隐藏，该应用图标一般需要在列表中不显示
         */
        if (TextUtils.equals(info.getPackage(),
                "com.huawei.hidisk")) {
            /**
             * com.huawei.hidisk这个应用的图标不对外返回
             */
            return false;
        } else if (!info.isRemovable() && info.isRemoved()
                && !PackageManagerHelper.isAppExist(context, info.getPackage())) {
            return false;
        } else {
            return true;
        }
    }
}
