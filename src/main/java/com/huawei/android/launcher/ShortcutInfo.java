package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.iconloader.icons.BitmapInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents a workspace item that is launched through an intent.
 */
public class ShortcutInfo extends ItemInfo {
    /**
     * No disable flags are set.
     */
    public static final int DEFAULT = 0;

    private static final String TAG = "ShortcutInfo";
    public CharSequence mTitle;
    /**
     * The intent used to start the application.
     */
    public Intent mIntent;

    /**
     * Indicates whether this shortcut should be disabled.
     */
    private int mShortcutDisabled = DEFAULT;

    /**
     * Reason why this shortcut disabled.
     */
    private CharSequence mDisabledMessage;

    /**
     * Indicates the icon resource
     */
    Intent.ShortcutIconResource mIconResource;

    /**
     * The component the item starts; for apps it is the intent's component.
     */
    public ComponentName componentName;

    public String mPackageName;

    /**
     * The id of a customer (link) shortcut or of the deep shortcut a combination card holds.
     */
    public String shortcutId;

    /**
     * The key under which DynamicUpdater keeps the live icon of this item.
     */
    public String updaterKey;

    public Bitmap mIcon;

    /**
     * The names of the marks drawn on the icon, in the order they were added (MarkBitmapUtils).
     */
    public ArrayList<String> mBitmaps = new ArrayList<>();

    public Bitmap mMarkContainerBitmap;

    public Bitmap mUnReadNumBitmap;

    public String mCompareStr;

    public boolean isCloneApp;

    public boolean isTrustSpaceApp;

    public boolean mIsMaliciousApp;

    public boolean mIsCustomIcon;

    public boolean usingFallbackIcon;

    public boolean installing;

    public boolean isAddToOri;

    private Bitmap mSrcIcon;

    private AdaptiveIconDrawable mAdaptiveIcon;

    /**
     * Where the app comes from (preset, market, download source ...), as the loaders set it.
     */
    public int mAppType;

    private int mIconHyalineWidth;

    private boolean mIsFrequencyApp;

    private boolean mIsResetBadge;

    private int mShortcutType;

    private String mShortcutLink;

    private int mShortcutUninstall;

    private int mUserId = -1;

    public ShortcutInfo() {
        mItemType = 1;
    }

    /**
     * An app item for an activity of the given user; title and icon come from the icon cache.
     */
    public ShortcutInfo(LauncherActivityInfoCompat info, UserHandleCompat user, IconCache iconCache,
            Map<Object, CharSequence> labelCache) {
        componentName = info.getComponentName();
        mPackageName = componentName.getPackageName();
        mGridCell.setContainer(ItemInfo.NO_ID);
        mUser = user;
        mItemType = 0;
        mIntent = makeLaunchIntent(info);
        if (iconCache != null) {
            iconCache.getTitleAndIcon(this, info, labelCache);
        }
    }

    /**
     * A copy that, with withState, also takes the icon, marks and flags of the source.
     */
    public ShortcutInfo(ShortcutInfo info, boolean withState) {
        this(info);
        if (withState) {
            mIcon = info.mIcon;
            mBitmaps = new ArrayList<>(info.mBitmaps);
            mMarkContainerBitmap = info.mMarkContainerBitmap;
            isCloneApp = info.isCloneApp;
            isTrustSpaceApp = info.isTrustSpaceApp;
            mIsMaliciousApp = info.mIsMaliciousApp;
            mShortcutDisabled = info.mShortcutDisabled;
            mAppType = info.mAppType;
            mUserId = info.mUserId;
        }
    }

    public ShortcutInfo(ShortcutInfo info) {
        super(info);
        setTitle(info.getTitle());
        if (info.mIntent != null) {
            // The intent is copied, so later edits do not reach the source. The icon resource and
            // user are shared references.
            mIntent = new Intent(info.mIntent);
        }
        mIconResource = info.mIconResource;
        mUser = info.mUser;
        componentName = info.componentName;
        mPackageName = info.mPackageName;
        shortcutId = info.shortcutId;
        mIsCustomIcon = info.mIsCustomIcon;
        usingFallbackIcon = info.usingFallbackIcon;
        // a copy of a twin is a twin (the drawer's page copies are marked from it, DrawerLauncherPolicy.createNewItemIfNeeded)
        isCloneApp = info.isCloneApp;
    }

    /**
     * The items of database rows (as LauncherProvider.queryBaseOnPackageName gives them): place,
     * type, title and intent; rows with an unreadable intent are left out.
     */
    public static List<ShortcutInfo> copyFromContentValues(List<ContentValues> rows) {
        List<ShortcutInfo> items = new ArrayList<>();
        if (rows == null) {
            return items;
        }
        for (ContentValues row : rows) {
            ShortcutInfo info = new ShortcutInfo();
            info.copyFromContentValues(row);
            info.setTitle(row.getAsString("title"));
            String uri = row.getAsString("intent");
            try {
                info.mIntent = uri == null ? null : Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                Logger.warn(TAG, "copyFromContentValues bad intent of " + info.getId());
                continue;
            }
            info.componentName = info.mIntent == null ? null : info.mIntent.getComponent();
            items.add(info);
        }
        return items;
    }

    /**
     * A pinned deep shortcut of an app.
     */
    public static ShortcutInfo createDeepShortcut(ShortcutInfoCompat si) {
        ShortcutInfo info = new ShortcutInfo();
        info.mItemType = 7;
        info.mUser = si.getUserHandle();
        info.fillShortcutInfoCompat(si);
        return info;
    }

    /**
     * Takes intent, label, state, package and id of the deep shortcut.
     */
    public void fillShortcutInfoCompat(ShortcutInfoCompat si) {
        applyFromDeepShortcutInfo(si);
        if (si == null) {
            return;
        }
        mPackageName = si.getPackage();
        shortcutId = si.getId();
        componentName = si.getActivity();
    }

    public void applyFromBitmapInfo(BitmapInfo info) {
        mIcon = info == null ? null : info.icon;
    }

    /**
     * Makes the item start the activity with the given launch flags, as an app item.
     */
    public final void setActivity(ComponentName className, int launchFlags) {
        mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setComponent(className);
        mIntent.setFlags(launchFlags);
        mItemType = 0;
    }

    /**
     * The component the item starts: the one it holds, else its intent's.
     */
    public ComponentName getComponent() {
        if (componentName != null) {
            return componentName;
        }
        return mIntent == null ? null : mIntent.getComponent();
    }

    public Intent getBaseIntent() {
        return mIntent;
    }

    /**
     * The id of the deep shortcut the intent starts, or null for other items.
     */
    public String getDeepShortcutId() {
        return mItemType == 7 && mIntent != null ? mIntent.getStringExtra(ShortcutInfoCompat.EXTRA_SHORTCUT_ID) : null;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    /**
     * The icon, loaded from the cache when the item has none yet.
     */
    public Bitmap getIcon(IconCache iconCache) {
        if (mIcon == null && iconCache != null) {
            mIcon = iconCache.getIcon(mIntent, mUser);
        }
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public Bitmap getSrcIcon() {
        return mSrcIcon;
    }

    public void setSrcIcon(Bitmap srcIcon) {
        mSrcIcon = srcIcon;
    }

    public AdaptiveIconDrawable getAdaptiveIcon() {
        return getAdaptiveIcon(true);
    }

    /**
     * The app's adaptive icon from the package manager, kept once loaded unless useCache is false.
     */
    public AdaptiveIconDrawable getAdaptiveIcon(boolean useCache) {
        if (useCache && mAdaptiveIcon != null) {
            return mAdaptiveIcon;
        }
        ComponentName component = getComponent();
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (component == null || app == null) {
            return mAdaptiveIcon;
        }
        try {
            Drawable icon = app.getPackageManager().getActivityIcon(component);
            mAdaptiveIcon = icon instanceof AdaptiveIconDrawable ? (AdaptiveIconDrawable) icon : null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "getAdaptiveIcon no activity " + component);
            mAdaptiveIcon = null;
        }
        return mAdaptiveIcon;
    }

    public void setAdaptiveIcon(AdaptiveIconDrawable adaptiveIcon) {
        mAdaptiveIcon = adaptiveIcon;
    }

    /**
     * Drops the drawables the item keeps for its view; they are made again when needed.
     */
    public void clearBitmapDrawable() {
        mAdaptiveIcon = null;
        mUnReadNumBitmap = null;
    }

    /**
     * The application of the item's package, or null when it is not installed.
     */
    public ApplicationInfo getAppInfo() {
        String pkg = getInfoPackageName();
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (TextUtils.isEmpty(pkg) || app == null) {
            return null;
        }
        try {
            return app.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The launch mode of the activity the item starts, standard when it is unknown.
     */
    public int getLaunchMode() {
        ComponentName component = getComponent();
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (component == null || app == null) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
        try {
            return app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /**
     * An installed app that is no system app can be uninstalled.
     */
    public boolean isAppUninstallable() {
        ApplicationInfo appInfo = getAppInfo();
        return appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    public boolean isUninstallable() {
        return isAppUninstallable();
    }

    /**
     * A system app with an update: uninstalling removes the update, the app stays.
     */
    public boolean isUpdatedAndUnremovable() {
        ApplicationInfo appInfo = getAppInfo();
        return appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * An app of the cloud, not installed yet: its intent names the app and the folder.
     */
    public boolean isCloudApp() {
        return mIntent != null && !TextUtils.isEmpty(mIntent.getStringExtra("appid"))
                && !TextUtils.isEmpty(mIntent.getStringExtra("folderid"));
    }

    /**
     * An app the user installed, of the current user and no clone, can be shared with others.
     */
    public boolean isSharedApp() {
        return mItemType == 0 && !isCloneApp && (mUser == null || mUser.equals(UserHandleCompat.myUserHandle()))
                && isAppUninstallable();
    }

    public boolean isShortcutType() {
        return mItemType == 1 || mItemType == 7;
    }

    public boolean isShowMarkContainer() {
        return mMarkContainerBitmap != null && !mBitmaps.isEmpty();
    }

    /**
     * Only installed, enabled app items are preloaded when touched.
     */
    public boolean isTouchDownEnable() {
        return mItemType == 0 && !isDisabled() && !isCloudApp();
    }

    public boolean isNeedSetStudentModeIconFilter() {
        return RestrictedAppUtilities.getStudentMode() && isRestrictedApp();
    }

    /**
     * An app item whose app can run in the satellite (dandelion) mode.
     */
    public boolean isApplicationIconForDandelion() {
        return mItemType == 0 && getComponent() != null
                && DandelionPatternManager.getInstance().isSupportDandelionMode(getComponent());
    }

    public int getAppType() {
        return mAppType;
    }

    public void setAppType(int appType) {
        mAppType = appType;
    }

    public int getIconHyalineWidth() {
        return mIconHyalineWidth;
    }

    public void setIconHyalineWidth(int width) {
        mIconHyalineWidth = width;
    }

    public boolean isFrequencyApp() {
        return mIsFrequencyApp;
    }

    public void setIsFrequencyApp(boolean isFrequencyApp) {
        mIsFrequencyApp = isFrequencyApp;
    }

    public boolean isResetBadge() {
        return mIsResetBadge;
    }

    public void setIsResetBadge(boolean isResetBadge) {
        mIsResetBadge = isResetBadge;
    }

    public Bitmap getUnReadNumBitmap() {
        return mUnReadNumBitmap;
    }

    public void setUnReadNumBitmap(Bitmap bitmap) {
        mUnReadNumBitmap = bitmap;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(String id) {
        shortcutId = id;
    }

    public int getShortcutType() {
        return mShortcutType;
    }

    public void setShortcutType(int type) {
        mShortcutType = type;
    }

    public String getShortcutLink() {
        return mShortcutLink;
    }

    public void setShortcutLink(String link) {
        mShortcutLink = link;
    }

    public int getShortcutUninstall() {
        return mShortcutUninstall;
    }

    public void setShortcutUninstall(int uninstall) {
        mShortcutUninstall = uninstall;
    }

    /**
     * The user id the item was set to, else the id of its user.
     */
    public int getUserId() {
        if (mUserId != -1 || mUser == null) {
            return mUserId;
        }
        return mUser.getUser().getIdentifier();
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    /**
     * Places the item at a cell of a page of the home (the desktop container, as it is saved).
     */
    public void setShortcutPosition(int screenId, int cellX, int cellY) {
        setContainer(LauncherSettings.Favorites.CONTAINER_DESKTOP);
        setScreenId(screenId);
        setCellX(cellX);
        setCellY(cellY);
    }

    /**
    * @param si update si data.
    */
    public final void applyFromDeepShortcutInfo(ShortcutInfoCompat si) {
        if (si == null) {
            return;
        }
        mIntent = si.makeIntent();
        setTitle(si.getShortLabel());

        if (si.isEnabled()) {
            // Only bit 0x10 follows the shortcut's enabled state. Other disable bits are kept as
            // they were.
            mShortcutDisabled &= ~0x10;
        } else {
            mShortcutDisabled |= 0x10;
        }
        mDisabledMessage = si.getDisabledMessage();
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        // With null values nothing is written for title or intent. This happens after the
        // superclass has already been given the null values.
        if (values == null) {
            Logger.warn(TAG, "onAddToDatabase. Null values.");
            return;
        }

        String titleStr = getTitle() != null ? getTitle().toString() : null;
        values.put("title", titleStr);

        // A missing intent is stored as a null column rather than an empty string.
        String uri = mIntent != null ? mIntent.toUri(0) : null;
        values.put("intent", uri);
    }

    public CharSequence getDisabledMessage() {
        return mDisabledMessage;
    }

    public Intent.ShortcutIconResource getIconResource() {
        return mIconResource;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    public int getShortcutDisabled() {
        return mShortcutDisabled;
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public boolean isDisabled() {
        // Any set disable bit, from any source, makes the item disabled.
        return mShortcutDisabled != DEFAULT;
    }

    public final void removeAppDisableFlag(int mask) {
        // Only the bits in mask are cleared. A mask of 0 changes nothing.
        mShortcutDisabled &= ~mask;
    }

    public void setDisabledMessage(CharSequence disabledMessage) {
        mDisabledMessage = disabledMessage;
    }

    public void setIconResource(Intent.ShortcutIconResource iconResource) {
        mIconResource = iconResource;
    }


    public void setShortcutDisabled(int shortcutDisabled) {
        mShortcutDisabled = shortcutDisabled;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }
}
