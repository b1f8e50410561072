/*
 * Serves a fixed set of launcher state calls by method name: recent apps with their icons, the
 * quick-switch flag, hidden icons, app locating, a start-app control flag, the visibility call for
 * lockVisible, and the packages of widget rows in the favorites table. A claimed name goes through
 * a private switch with only the call's extras, without using a business map. Unclaimed names pass
 * to the next handler. Results are Bundles under keys such as list, icon and addedwidget, and some
 * paths return null or an empty Bundle when state is missing.
 */
package com.huawei.android.launcher.provider.launcherprovider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.android.launcher.BadgeUtils;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.globalsearch.AllAppsProvider;
import com.huawei.android.launcher.globalsearch.SuggestApp;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.search.LocationAppManager;
import com.huawei.android.launcher.utils.search.RescentAppsProvider;
import com.huawei.android.os.UserHandleEx;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * state handler of call method
 */
public class StateCallMethodHandler extends BaseCallMethodHandler {
    private static final String TAG = "StateCallMethodHandler ";

    /**
     * Mirrors the base dispatch, but once the name is claimed it hands only the method name and
     * extras to the private switch.
     */
    @Override
    public Bundle handleCallMethod(BaseCallMethodInvoker.CallMethodParams methodParams) {
        if (methodParams == null) {
            return null;
        }
        // if current handler can't treat, pass to next handler
        if (!canHandleMethod(methodParams.getMethodName())) {
            if (mNextCallHandler != null) {
                return mNextCallHandler.handleCallMethod(methodParams);
            }

            return null;
        }

        // handle current method
        if (!isPermissionSatisfy(methodParams)) {
            return null;
        }
        return handleCallMethod(methodParams.getMethodName(), methodParams.getExtras());
    }

    @Override
    protected boolean canHandleMethod(String methodName) {
        // Must list exactly the names the private switch handles. A name added to only one of the
        // two is either passed down the chain or lands on the switch's default empty Bundle.
        switch (methodName) {
            case "get_widget":
            case "getrecentapps":
            case "getQuickSwitchEnabled":
            case "getHiddenIconList":
            case "locateAppWithAnimation":
            case "controlStartApp":
            case "lockVisible":
                return true;
            default:
                return false;
        }
    }


    private Bundle handleCallMethod(String methodName, Bundle methodArgs) {
        switch (methodName) {
            case "getrecentapps":
                return getRecentApps(methodArgs);
            case "getQuickSwitchEnabled":
                return getQuickSwitchEnabled();
            case "getHiddenIconList":
                return getHiddenIcons();
            case "locateAppWithAnimation":
                return locateAppWithAnimation(methodArgs);
            case "controlStartApp":
                return controlStartApp(methodArgs);
            case "lockVisible":
                // lockVisible passes its method name on, where it is used for logging and the
                // visibility call.
                return setWinInVisible(methodName);
            case "get_widget":
                return getWidget();
            default:
                return new Bundle();
        }
    }

    /**
     * Reads notStartApp, defaulting to false when the key is absent, and stores it in Settings.
     * Null extras return null and leave the setting unchanged.
     */
    private Bundle controlStartApp(Bundle methodArgs) {
        if (methodArgs == null) {
            return null;
        }
        final boolean isControlStartApp = methodArgs.getBoolean("notStartApp", false);
        Settings.setControlStartApp(isControlStartApp);
        Logger.info(TAG, "isControlStartApp = " + isControlStartApp);
        return new Bundle();
    }

    /**
     * Returns the distinct package names of widget rows under the key addedwidget. It returns null
     * when the application, provider or database helper is unavailable.
     */
    private Bundle getWidget() {
        Logger.info(TAG, "get widget start");
        final LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        if (launcherApplication == null || launcherApplication.getLauncherProvider() == null) {
            Logger.info(TAG, "launcher state abnormal");
            return null;
        }
        final LauncherProvider launcherProvider = launcherApplication.getLauncherProvider();
        final SQLiteOpenHelper dbHelper = launcherProvider.getDatabaseHelper();
        if (dbHelper == null) {
            Logger.info(TAG, "getWidget's input parameters occurs null exception");
            return null;
        }

        ProviderCallUtils.checkPathPermission("getAppWidgetWithAdded", false, launcherProvider);

        int launcherType = Settings.getLauncherType();
        // only types 1, 4 and 5 are kept, any other type falls back to 1
        if (launcherType != 1 && launcherType != 4 && launcherType != 5) {
            launcherType = 1;
        }

        // As with any SQLiteOpenHelper, this may create or upgrade the database on first open,
        // although the query that follows only reads.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("addedwidget", getWidgetList(launcherProvider, launcherType, db));
        return bundle;
    }

    /**
     * Collects the component package of each row's intent URI. Rows with a null intent, an
     * unparsable URI or no component are skipped. A null cursor or a missing intent column yields
     * an empty list.
     */
    private ArrayList<String> getWidgetList(final ContentProvider launcherProvider, int launcherType,
            final SQLiteDatabase db) {
        final int initCapacity = 16;
        ArrayList<String> packageList = new ArrayList<>(initCapacity);
        ArrayList<String> legalPackageList = new ArrayList<>(initCapacity);

        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = getWidgetCursor(launcherProvider, launcherType, db)) {
            if (cursor == null) {
                Logger.warn(TAG, " call with get_widget cursor is null! ");
                return packageList;
            }
            int intentIndex = cursor.getColumnIndexOrThrow("intent");
            while (cursor.moveToNext()) {
                String intentUri = cursor.getString(intentIndex);
                if (intentUri == null) {
                    continue;
                }
                try {
                    Intent intent = Intent.parseUri(intentUri, 0);
                    ComponentName component = intent.getComponent();
                    if (component != null) {
                        legalPackageList.add(component.getPackageName());
                    }
                } catch (URISyntaxException e) {
                    Logger.warn(TAG, " uri not invalid! ");
                }
            }
            // Deduplicating through a HashSet means each package appears once, but the list order
            // no longer follows the row order.
            Set<String> stringSet = new HashSet<>(legalPackageList.size());
            stringSet.addAll(legalPackageList);
            // packageList is reassigned only after the loop finishes, so an exception thrown
            // mid-loop leaves the empty list to be returned.
            packageList = new ArrayList<>(stringSet);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, " call with get_widget exception");
        }

        return packageList;
    }

    /**
     * Selects all columns of rows matching the two bound arguments, from the table
     * CellNumCalculator names for the launcher type. A null database or provider returns null,
     * which getWidgetList treats as an empty result.
     */
    private Cursor getWidgetCursor(final ContentProvider launcherProvider, int launcherType,
        final SQLiteDatabase db) {
        Cursor cursor = null;
        if (db != null && launcherProvider != null) {
            String favoriteTableName = CellNumCalculator.getInstance(launcherProvider.getContext())
                    .getFavoriteTableName(launcherType);
            String selection = "container=? and itemType=?";
            String[] selectionArgs = new String[] {"-100", "4"};
            cursor = db.query(favoriteTableName, null, selection, selectionArgs, null, null, null);
        }
        return cursor;
    }

    /**
     * Returns SuggestApp entries under list, plus a flattened icon strip under icon when one was
     * drawn. With newAPI set, num (default 6, also used when extras are null) limits the query and
     * the icons go into one strip. Otherwise each entry carries its own icon bytes. A null
     * provider context returns an empty Bundle.
     */
    private Bundle getRecentApps(Bundle methodArgs) {
        Context providerContext = LauncherProvider.getProviderContext();
        if (providerContext == null) {
            Logger.info(TAG, "getRecentApps's input parameters occurs null exception");
            return new Bundle();
        }

        final int defaultRecentAppNum = 6;
        boolean isNewAPI = false;
        int num = defaultRecentAppNum;
        if (methodArgs != null) {
            isNewAPI = IntentUtils.getBoolean(methodArgs, "newAPI");
            num = IntentUtils.getInt(methodArgs, "num", defaultRecentAppNum);
        }
        // getRecentBitmaps only appends to this list, so it must be created here before the call.
        List<SuggestApp> suggestApps = new ArrayList<>(16);
        RescentAppsProvider recentApps = new RescentAppsProvider(providerContext);
        List<ShortcutInfo> recentListForSearch =
                isNewAPI ? recentApps.getRecentAppsForSearch(num) : recentApps.getRecentApps();
        Bitmap bitmap =
                (Bitmap) getRecentBitmaps(providerContext, isNewAPI, suggestApps, recentListForSearch).orElse(null);
        Logger.info(TAG, String.format(Locale.ENGLISH, "getRecentApps suggestApps.size:%d", suggestApps.size()));
        Bundle result = new Bundle();
        // The cast holds because suggestApps was created as an ArrayList above.
        result.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) suggestApps);
        if (bitmap != null) {
            result.putByteArray("icon", GraphicUtil.flattenBitmap(bitmap));
            Logger.info(TAG, String.format(Locale.ENGLISH, "getRecentApps icon result=%d", bitmap.getByteCount()));
        }
        return result;
    }

    /**
     * For each shortcut with a bottom-mark icon, appends a SuggestApp whose URI-encoded intent
     * carries the item type, user id, the shortcut's intent URI and its disabled flag. In new-API
     * mode the icons are drawn left to right into one bitmap. For example, three shortcuts with
     * 96-pixel icons give a 288-pixel strip with icons at 0, 96 and 192. A skipped icon does not
     * advance left, so the unused width stays at the right end.
     */
    private static Optional<Bitmap> getRecentBitmaps(Context providerContext, boolean isNewAPI,
            List<SuggestApp> suggestApps, List<ShortcutInfo> recentListForSearch) {
        if (CollectionUtil.isListEmpty(recentListForSearch)) {
            return Optional.empty();
        }

        Canvas canvas = null;
        Bitmap bitmap = null;
        int left = 0;
        for (ShortcutInfo info : recentListForSearch) {
            Intent intent = new Intent();
            intent.putExtra("itemType", info.getItemType());
            intent.putExtra("user", UserHandleEx.getIdentifier(info.getUser().getUser()));
            intent.putExtra("intent", info.getIntent().toUri(0));
            intent.putExtra("isDisable", info.getShortcutDisabled());
            Bitmap iconWithBottomMark = BadgeUtils.getIconWithBottomMark(info);
            if (iconWithBottomMark == null) {
                continue;
            }

            byte[] iconBitmap = null;
            if (!isNewAPI) {
                iconBitmap = GraphicUtil.flattenBitmap(iconWithBottomMark);
            } else {
                // The strip is created from the first usable icon, so its height and slot width
                // assume every icon shares that size.
                if (canvas == null) {
                    bitmap = Bitmap.createBitmap(iconWithBottomMark.getWidth() * recentListForSearch.size(),
                            iconWithBottomMark.getHeight(), Bitmap.Config.ARGB_4444);
                    canvas = (bitmap != null) ? new Canvas(bitmap) : null;
                }

                if (bitmap != null) {
                    // Matching densities keeps drawBitmap from rescaling the icon, so each slot
                    // advances by exactly the icon width.
                    iconWithBottomMark.setDensity(bitmap.getDensity());
                }
                if (canvas != null) {
                    canvas.drawBitmap(iconWithBottomMark, left, 0.0f, new Paint());
                }

                left += iconWithBottomMark.getWidth();
            }
            // In new-API mode iconBitmap stays null, and the icons are returned only through the
            // strip.
            suggestApps.add(new SuggestApp(iconBitmap, info.getTitle().toString(), intent.toUri(0)));
        }
        return Optional.ofNullable(bitmap);
    }

    /**
     * get hidden icons list
     */
    private Bundle getHiddenIcons() {
        Bundle bundle = new Bundle();
        List<ComponentName> unreadyList = HiddenIconsManager.getInstance().getHiddenIcons();
        // putParcelableArrayList requires an ArrayList, so any other List type, or null, leaves
        // the Bundle empty.
        if (unreadyList instanceof ArrayList) {
            bundle.putParcelableArrayList("list", (ArrayList) unreadyList);
        }
        return bundle;
    }

    private Bundle getQuickSwitchEnabled() {
        final boolean isQuickSwitchEnabled = RecentsAnimUtils.isDeviceNeedQuickSwitch();
        Bundle bundle = new Bundle();
        // Encodes the flag as 1 or 0 under quickSwitchEnabled.
        bundle.putInt("quickSwitchEnabled", isQuickSwitchEnabled ? 1 : 0);
        return bundle;
    }

    /**
     * Looks up the shortcut at appIndex (default 0) and passes it to LocationAppManager, together
     * with whether the hiboard is showing. Every path returns null, so callers receive no result
     * data.
     */
    private Bundle locateAppWithAnimation(Bundle methodArgs) {
        if (methodArgs == null) {
            Logger.info(TAG, "Search call locating apps, extras is null!");
            return null;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.info(TAG, "current launcher state do not support app locating");
            return null;
        }
        final boolean isZoomIn = launcher.isHiboardShowing();
        LocationAppManager mLocationAppManager = LocationAppManager.getInstance(launcher);
        int appIndex = methodArgs.getInt("appIndex", 0);
        ShortcutInfo shortcutInfo = AllAppsProvider.getClickedAppInfo(appIndex);
        Logger.info(TAG, "Search call locating apps, index:" + appIndex + ",shortcutInfo:"
                + ((shortcutInfo == null) ? "is null" : shortcutInfo.toString()));
        mLocationAppManager.locateShortcut(shortcutInfo, isZoomIn);
        return null;
    }

    /**
     * First checks that the caller holds the named permission. Then, unless a launcher exists and
     * shows the hiboard or apps view, it calls ViewUtils with false. Every path returns an empty
     * Bundle, so the caller cannot tell whether anything changed.
     */
    private Bundle setWinInVisible(String methodName) {
        Logger.info(TAG, " setWinInVisible called");
        boolean isPermissionOK =
                checkPermission(LauncherProvider.getProviderContext(),
                        "com.huawei.permission.SET_ACTIVITY_VISIABLE_FINGER_BOOST",
                        methodName);
        if (!isPermissionOK) {
            Logger.info(TAG, "setWinInVisible has no permission");
            return new Bundle();
        }

        // if hiboard or appsview is visible, no need do unlockAnimation
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && (launcher.isHiboardShowing() || launcher.isAppsViewVisible())) {
            Logger.info(TAG, " hiboard or appsView no need unlockAnimation");
            return new Bundle();
        }

        ViewUtils.setLauncherVisibleInFingerBoost(false, methodName);
        return new Bundle();
    }

    /**
     * checkCallingPermission checks the IPC caller, so this must run on the thread serving the
     * incoming call; outside an IPC it reports denied. A null context also counts as denied.
     */
    private boolean checkPermission(Context context, String permission, String methodName) {
        if (context == null) {
            return false;
        }
        if (context.checkCallingPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            Logger.info(TAG, " check calling permission ok " + methodName);
            return true;
        }
        Logger.warn(TAG, "Permission Denial: " + methodName + " from pid=" + Binder.getCallingPid() + ", uid="
                + Binder.getCallingUid() + " requires " + permission);
        return false;
    }

    /**
     * Accepts every call at this level; setWinInVisible runs its own permission check.
     */
    @Override
    public boolean isPermissionSatisfy(BaseCallMethodInvoker.CallMethodParams methodParams) {
        return true;
    }

    /**
     * Only the base class's canHandleMethod and handleCallMethod read this map, and both are
     * overridden here, so it is not consulted for this handler.
     */
    @Override
    protected Map<String, ICallMethodTask> getBusinessMap() {
        return null;
    }
}
