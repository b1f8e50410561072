/*
 * Holds per-cell background overrides for the simple UI, read once from a system setting, and
 * recognises shortcuts whose component class is SIMPLE_COMPONENT_CLASS. A single instance is
 * created on the first getInstance call; its constructor parses the setting and sets the static
 * sIsCustomized flag. Every static check reads that flag, so those checks return false until a
 * first call with a non-null context finds a non-empty setting. The remaining methods retitle,
 * re-icon, collect or place matching shortcuts.
 */
package com.huawei.android.launcher.simpleui;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CustSimpleUIManager {
    private static final String SIMPLE_COMPONENT_CLASS = "com.android.settings.LauncherModeSimpleActivity";

    private static CustSimpleUIManager sSimpleUIManager;

    private static boolean sIsCustomized = false;

    private Context mContext;

    /**
     * Rows are screens and columns are cell positions; null when the setting is empty or the
     * instance has no context.
     */
    private String[][] mFixedColors = null;

    /**
     * Columns per workspace row, read lazily; 0 means it has not been read yet.
     */
    private int mMaxCellX;

    private static void setIsCustomized(boolean isCustomized) {
        sIsCustomized = isCustomized;
    }

    /**
     * With a null context the instance keeps no context and no colors, so getFixedBackground
     * always returns the default.
     */
    private CustSimpleUIManager(Context th) {
        if (th == null) {
            return;
        }
        mContext = th;
        mFixedColors = parseFixedColor();
        setIsCustomized(mFixedColors != null);
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static synchronized CustSimpleUIManager getInstance(Context context) {
        if (sSimpleUIManager == null) {
            sSimpleUIManager = new CustSimpleUIManager(context);
        }
        return sSimpleUIManager;
    }

    private String[][] parseFixedColor() {
        String bg = Settings.System.getString(mContext.getContentResolver(), "hw_launcher_simpleui_fixed_bg");
        if (TextUtils.isEmpty(bg)) {
            return null;
        }
        // Splits screens on ';' and cells on ','. For example "a,b;c" gives {{a,b},{c}}. Only the
        // whole string is trimmed, not each entry.
        String[] bgs = bg.trim().split(";");
        String[][] fixedStrs = new String[bgs.length][];
        for (int i = 0; i < bgs.length; i++) {
            fixedStrs[i] = bgs[i].split(",");
        }
        return fixedStrs;
    }

    public String getFixedBackground(SimpleItemInfo cellInfo, String defaultBg) {
        if (cellInfo == null || mFixedColors == null
                || mFixedColors.length == 0 || mContext == null) {
            return defaultBg;
        }
        // A count of 0 from the application leaves this unset, so it is read again on the next
        // call.
        if (mMaxCellX == 0) {
            mMaxCellX = LauncherApplication.getSimpleWorkspaceCellCountX();
        }
        try {
            int currentScreen = cellInfo.screen;
            // Row-major index within the screen: with 4 columns, cellX 1 and cellY 2 give 2*4+1 =
            // 9.
            int currentPos = cellInfo.cellY * mMaxCellX + cellInfo.cellX;
            if (currentScreen < mFixedColors.length
                    && currentPos < mFixedColors[currentScreen].length) {
                String result = mFixedColors[currentScreen][currentPos];
                // An empty entry or the text null leaves that cell on the default.
                if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("null")) {
                    return defaultBg;
                }
                // The name is returned only if it names a drawable in the launcher package;
                // unknown names fall back to the default.
                int drawableid = mContext.getResources().getIdentifier(result, "drawable",
                        "com.huawei.android.launcher");
                if (drawableid <= 0) {
                    return defaultBg;
                }
                return result;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // if out of background arrays, no need update.
            Logger.err("CustSimpleUIManager ", "get background failed, out of limits.");
        }
        // Positions beyond the configured entries come here. Negative screen or position values
        // pass the bound checks and throw inside the try, which also ends here with the default.
        return defaultBg;
    }

    /**
     * Uses the shortcut's component when set and otherwise the component of its intent; only the
     * class name is compared, not the package.
     */
    public static boolean isSimpleUIShortcut(Object object) {
        if (!sIsCustomized || !(object instanceof ShortcutInfo)) {
            return false;
        }
        ShortcutInfo info = (ShortcutInfo) object;
        if (info.getComponent() != null) {
            return isSimpleUIShortcut(info.getComponent());
        } else {
            return isSimpleUIShortcut(info.mIntent);
        }
    }

    private static boolean isSimpleUIShortcut(ComponentName componentName) {
        if (!sIsCustomized || componentName == null) {
            return false;
        }
        return SIMPLE_COMPONENT_CLASS.equals(componentName.getClassName());
    }

    private static boolean isSimpleUIShortcut(Intent intent) {
        if (!sIsCustomized || intent == null || intent.getComponent() == null) {
            return false;
        }
        return SIMPLE_COMPONENT_CLASS.equals(intent.getComponent().getClassName());
    }

    /**
     * Adds a matching shortcut to removedList and returns true; non-matching or null input leaves
     * the list unchanged.
     */
    public boolean isSimpleUIShortcutRemoveable(final ShortcutInfo shortcutInfo, List<ShortcutInfo> removedList) {
        if (shortcutInfo == null || removedList == null) {
            return false;
        }
        if (isSimpleUIShortcut(shortcutInfo)) {
            removedList.add(shortcutInfo);
            return true;
        }
        return false;
    }

    /**
     * Only a matching shortcut inside a Launcher is handled; the workspace add runs on the UI
     * thread with a one-element list.
     */
    public static synchronized void addSimpleUIShortcutOnWorkSpace(Context context, final Object childInfo) {
        if (!isSimpleUIShortcut(childInfo) || !(context instanceof Launcher)) {
            return;
        }
        final Launcher launcher = (Launcher) context;
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ShortcutInfo> addedShortcutsFinal = new ArrayList<ShortcutInfo>();
                if (childInfo instanceof ShortcutInfo) {
                    addedShortcutsFinal.add((ShortcutInfo) childInfo);
                }
                launcher.getWorkspace().addedAppsShortcutInfoOnWorkSpace(addedShortcutsFinal, false);
            }
        });
    }

    public void addSpecialItemToSimpleUI(ShortcutInfo sinfo, ComponentName cn, Context context) {
        if (isSimpleUIShortcut(cn) && sinfo != null && context != null) {
            sinfo.setTitle(context.getString(R.string.home_style_simple));
            // The title is always replaced for a match, but the icon is rebuilt only when
            // isIntentChanged is true: ic_launcher_simpleui is drawn into a bitmap and passed
            // through createIconBitmap.
            if (sinfo.isIntentChanged()) {
                FastBitmapDrawable iconDrawable;
                Bitmap simpleIconBitmap;
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher_simpleui);
                simpleIconBitmap = GraphicUtil.drawableToBitmap(drawable);
                iconDrawable = new FastBitmapDrawable(simpleIconBitmap);
                Bitmap bmp = Utilities.createIconBitmap(iconDrawable, context, 1);
                sinfo.setIcon(bmp);
            }
        }
    }

    /**
     * For a matching shortcut, points the stored icon at the launcher's own resource by package
     * and resource name; other shortcuts leave values untouched.
     */
    public static void updateIconPackage(Context context, ShortcutInfo modifier, ContentValues values) {
        if (context == null || values == null) {
            return;
        }
        if (isSimpleUIShortcut(modifier)) {
            values.put("iconPackage", context.getPackageName());
            // R.drawable.ic_launcher_simpleui's acquire method is
            // "com.huawei.android.launcher:drawable/ic_launcher_simpleui"
            values.put("iconResource", "com.huawei.android.launcher:drawable/ic_launcher_simpleui");
        }
    }
}
