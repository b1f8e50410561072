/*
 * A launcher icon view whose image can be replaced at runtime by an updater looked up from its
 * intent's component. Attaching, a configuration change or becoming visible makes
 * checkExistInUpdater register this view under mUpdaterKey if that key is not yet registered, then
 * ask the updater to refresh the bitmap and the folder. update(Bitmap) is the IDynamicable entry
 * point that turns a bitmap into the displayed icon. setDynamicIconSuspendUpdate defers
 * applyCompoundDrawables and replays it later with the inherited mIcon. Nothing is registered,
 * preloaded or refreshed until setUpdaterKey has given a non-empty key and the info has an intent
 * with a component.
 */
package com.huawei.android.launcher.dynamicicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * handle icon supporting dynamic change.
 *
 */
public class DynamicIcon extends BubbleTextView implements IDynamicable {
    private static final String TAG = "DynamicIcon ";
    /**
     * Registration key with the updater; while null or empty, registration, preload and
     * callUpdateIcon all return early.
     */
    private String mUpdaterKey;
    /**
     * While true, applyCompoundDrawables does not apply anything and only records that an apply
     * was skipped.
     */
    private boolean mIsSuspend = false;
    /**
     * Set when an apply was skipped during suspension, and cleared once it has been replayed on
     * resume.
     */
    private boolean mIsNeedUpdate = false;

    public DynamicIcon(Context context) {
        this(context, null);
    }

    public DynamicIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        if (info != null && info.getComponent() != null) {
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "onAttachedToWindow %s", info.getComponent().getPackageName()));
        }
        super.onAttachedToWindow();
        // Registration runs before the preload, so this view is already in the updater (unless the
        // key was present) when performanceUpdate is called.
        checkExistInUpdater();
        preLoadExistInUpdater();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkExistInUpdater();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only becoming VISIBLE triggers registration; hiding the view never removes it from the
        // updater.
        if (visibility == VISIBLE) {
            checkExistInUpdater();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            checkExistInUpdater();
        }
    }

    /**
     * The updater is resolved again on every call, so an info change can route this view to a
     * different updater.
     */
    private void checkExistInUpdater() {
        DynamicUpdater update = getUpdater();
        if (update == null) {
            return;
        }
        if (TextUtils.isEmpty(mUpdaterKey)) {
            return;
        }
        // An existing key, whether added by this view or by another view with the same key, means
        // no refresh happens here.
        if (update.containsKey(mUpdaterKey)) {
            return;
        }
        // The view is stored before the refresh calls, in the order put, bitmap, folder.
        update.putDynamicIcon(mUpdaterKey, this);
        update.updateDynamicIconBitmap(mUpdaterKey);
        update.updateDynamicIconFolder(mUpdaterKey);
    }

    private void preLoadExistInUpdater() {
        DynamicUpdater update = getUpdater();
        if (update == null) {
            return;
        }
        if (TextUtils.isEmpty(mUpdaterKey)) {
            return;
        }
        update.performanceUpdate();
    }

    @Override
    public void update(Bitmap bitmap) {
        if (info != null) {
            // A null bitmap falls back to the cached app icon from IconCache, rebuilt through
            // createIconBitmap; if the cache also has none, null goes on to createIconDrawable.
            if (bitmap == null) {
                Intent intent = info.getIntent();
                bitmap = IconCache.getInstace().getIcon(intent, info.getUser());
                if (bitmap != null) {
                    bitmap = Utilities.createIconBitmap(bitmap, getContext());
                } else {
                    Logger.info(TAG, "DynamicIcon.update:The bitmap is null!");
                }
            }
        }
        Drawable drawable = Utilities.createIconDrawable(bitmap);
        setIcon(drawable);
        // dynamic icons are shown without the student mode filter
        setStudentModeIconFilter(false);
        // Success is reported even when the cached fallback was used, and getUpdater is looked up
        // once for the check and again for the call.
        if (getUpdater() != null) {
            getUpdater().setHasUpdateSuccess(true);
        }
    }

    /**
     * Unlike checkExistInUpdater, this refreshes whether or not the key is registered: the
     * updater's bitmap, then deep shortcut icons, then this key's icon and folder.
     */
    public void callUpdateIcon() {
        DynamicUpdater update = getUpdater();
        if (update == null) {
            Logger.info(TAG, "callUpdateIcon, update is null");
            return;
        }
        if (TextUtils.isEmpty(mUpdaterKey)) {
            Logger.info(TAG, "callUpdateIcon, mUpdaterKey is empty");
            return;
        }
        update.updateBitmap(getContext());
        update.updateDeepShortcutIcon();
        update.updateDynamicIconBitmap(mUpdaterKey);
        update.updateDynamicIconFolder(mUpdaterKey);
    }

    /**
     * The lookup key is "className#packageName" of the intent's component, e.g. class "a.B" in
     * package "a" gives "a.B#a". Returns null without info, intent or component, and looks the
     * updater up (making it the first time) on every call.
     */
    public DynamicUpdater getUpdater() {
        if (getInfo() == null || getInfo().getIntent() == null) {
            return null;
        }
        ComponentName component = getInfo().getIntent().getComponent();
        if (component == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(component.getClassName()).append("#").append(component.getPackageName());
        DynamicUpdater mUpdater = DynamicIconManager.getDynamicUpdater(sb.toString(), getContext());
        return mUpdater;
    }

    @Override
    public ShortcutInfo getHostInfo() {
        return getInfo();
    }

    /**
     * verify is chinese system.
     *
     * @return b if china local.
     */
    public static boolean isChinaLocal() {
        // An empty country code counts as China, and the match ignores case, so "cn" gives true
        // and "US" gives false.
        Locale locale = Locale.getDefault();
        String countryCode = locale.getCountry();
        if (TextUtils.isEmpty(countryCode)) {
            return true;
        }
        return "CN".equalsIgnoreCase(countryCode);
    }

    /**
     * save icon to info.
     *
     * @param icon the icon show in the drawer of LauncherActivity
     * @param adaptiveIcon to distinguish adaptive icon and original icon
     */
    @Override
    public void setInfoIcon(Bitmap icon, AdaptiveIconDrawable adaptiveIcon) {
        ShortcutInfo info = getInfo();
        if (info != null) {
            info.setIcon(icon);
            info.setAdaptiveIcon(adaptiveIcon);
        }
    }

    @Override
    public void setUpdaterKey(String key) {
        // When info is null, only the view keeps the key.
        mUpdaterKey = key;
        ShortcutInfo shortcutInfo = getInfo();
        if (shortcutInfo != null) {
            shortcutInfo.updaterKey = mUpdaterKey;
        }
    }

    /**
     * Suspend the dynamic update or not.
     *
     * @param suspendUpdate b if suspend the dynamic update.
     */
    public void setDynamicIconSuspendUpdate(boolean suspendUpdate) {
        mIsSuspend = suspendUpdate;
        // Resuming replays only the most recent skipped apply, using the current mIcon rather than
        // the drawable that was passed while suspended.
        if (suspendUpdate == false && mIsNeedUpdate) {
            applyCompoundDrawables(mIcon);
            mIsNeedUpdate = false;
        }
    }

    @Override
    protected void applyCompoundDrawables(Drawable icon) {
        // The icon argument is dropped here; the replay on resume uses mIcon instead.
        if (mIsSuspend) {
            mIsNeedUpdate = true;
            return;
        }
        super.applyCompoundDrawables(icon);
    }
}
