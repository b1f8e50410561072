/*
 * Runs a launcher workspace activity that only stays open on a non-default display. It sets a
 * logical density in attachBaseContext, then in onCreate registers itself as the database-change
 * observer, UI-mode listener, wallpaper receiver and cached theme-color and bind-items proxy, and
 * onDestroy undoes those registrations. Database events, color changes and wallpaper updates all
 * lead to updateWorkSpaceView, which delays one shared runnable by 100 ms. That runnable re-parses
 * the layout config, notifies the registered refresh layouts, reloads data and redraws the
 * workspace. A wallpaper-changing flag held by CastActivityManager suppresses item and color
 * refreshes until onFinishBindItems schedules a refresh and clears the flag.
 */
package com.huawei.android.launcher.castworkspace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.huawei.android.launcher.castproxy.CastCacheManager;
import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastFinishBindItemsProxy;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.castproxy.ICastThemeColorChangeProxy;
import com.huawei.android.launcher.castproxy.IDbChangeNotifyProxy;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderController;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.IRefreshLayout;
import com.huawei.android.launcher.castworkspace.component.fa.FormViewCache;
import com.huawei.android.launcher.castworkspace.component.widget.AppWidgetHostViewCache;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.config.ConfigParseHelper;
import com.huawei.android.launcher.castworkspace.data.CastDataManager;
import com.huawei.android.launcher.castworkspace.manager.CastActivityManager;
import com.huawei.android.launcher.castworkspace.manager.CastDeviceManager;
import com.huawei.android.launcher.castworkspace.model.CastViewModel;
import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.castworkspace.service.SuperLauncherUiModeManager;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.castworkspace.view.CastWorkSpaceContainerView;
import com.huawei.android.launcher.common.storage.db.MetaData;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.entity.DbEventType;
import com.huawei.android.launcher.entity.IDbChangeCallback;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Cast Launcher
 *
 */
public class CastLauncherActivity extends FragmentActivity implements
        IDbChangeCallback, SuperLauncherUiModeManager.CastUiModeListener, ICastThemeColorChangeProxy,
        ICastFinishBindItemsProxy {
    private static final String TAG = "CastLauncherActivity";
    private CastWorkSpaceContainerView mCastWorkSpaceContainerView;
    /**
     * Set only after registerReceiver, so onDestroy skips unregisterReceiver when onCreate
     * returned early on display 0; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private AtomicBoolean mIsRegisterWpChangeReceiver = new AtomicBoolean(false);

    /**
     * Each entry gets onRefresh on the UI thread every time the delayed refresh runs; ArrayList
     * allows duplicates, so a layout registered twice is refreshed twice.
     */
    private List<IRefreshLayout> refreshCallbacks = new ArrayList<>();

    /**
     * Bound to the looper of the thread that builds the activity, and used both for the delayed
     * workspace refresh and for hideActivity.
     */
    private Handler mHandler = new Handler();

    private CastViewModel mCastViewModel;

    @Override
    protected void attachBaseContext(Context base) {
        Logger.info(TAG, "attachBaseContext.");
        if (base == null) {
            Logger.warn(TAG, "attachBaseContext context is null");
            return;
        }
        Display display = base.getDisplay();
        if (display != null) {
            // Records the display id before the density override, and only when the context has a
            // display.
            CastActivityManager.getInstance().init(display.getDisplayId());
        }
        Resources resources = base.getResources();
        if (resources == null) {
            Logger.warn(TAG, "attachBaseContext resources is null");
            return;
        }
        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            Logger.warn(TAG, "attachBaseContext configuration is null");
            return;
        }
        int dpi = CastDeviceManager.getInstance().getLogicDpi();
        // Zero means no override and the display's own density stays. For example, 240 makes a
        // 48dp size resolve to 48 * 240 / 160 = 72 px.
        if (dpi != 0) {
            configuration.densityDpi = dpi;
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics != null) {
                displayMetrics.densityDpi = dpi;
            }
            resources.updateConfiguration(configuration, displayMetrics);
        }
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    /**
     * recreate the activity when the ui mode changes
     *
     * @param newConfig new config
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a uiMode difference, such as a night-mode toggle, recreates the activity; other
        // configuration changes are passed to super without recreating.
        if (getResources().getConfiguration().uiMode != newConfig.uiMode) {
            // mark the ui mode as changing before recreating
            CastActivityManager.getInstance().setIsUiModeChanging(true);
            recreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        // Launcher should run on external displays,
        // if it is run on main display then finished and gone.
        Display display = getDisplay();
        if (display != null) {
            // Display id 0 is the default display. Returning here skips every registration below,
            // yet onDestroy still runs its whole release sequence.
            if (display.getDisplayId() == 0) {
                Logger.info(TAG, "onCreate display：" + display.getDisplayId());
                finish();
                return;
            }
        }
        // allow showing the activity over the lock screen
        setShowWhenLocked(true);
        ConfigParseHelper.parseLocalXmlConfig(this);
        // 告诉手机端，本机存在phone_style投屏
        ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager != null) {
            castProxyManager.setPhoneStyleCastExist(true);
        }
        SuperLauncherUiModeManager.getInstance().addUiModeListener(this);
        // The finish notice can arrive after the activity has already started finishing, so it is
        // ignored in that state.
        CastCollaborationManager.getInstance().setCastFinishCallback(o -> {
            Logger.info(TAG, "recv finish activity notice.");
            if (isFinishing() || isDestroyed()) {
                Logger.warn(TAG, "Activity is finishing or destroyed");
                return;
            }
            finish();
        });
        setContentView(R.layout.cast_workspace_layout);
        // The container field is still null until onResume, so this first call skips the container
        // steps and only sets the window background; any refresh it requests returns early.
        updateBackground(false);
        addDbObserver();
        // Lets other components reach this activity's onColorChange and onFinishBindItems through
        // the cache; onDestroy removes both entries.
        CastCacheManager.getInstance().putCastCache(ICastThemeColorChangeProxy.class, this);
        CastCacheManager.getInstance().putCastCache(ICastFinishBindItemsProxy.class, this);
        registerWallpaperChangeReceiver();
        mCastViewModel = new ViewModelProvider(this).get(CastViewModel.class);
        // Each new sink wallpaper value reapplies the background with animation; the observer
        // follows this activity's lifecycle.
        mCastViewModel.getSinkWallpaperBitmap().observe(this, bitmap -> {
            updateBackground(true);
        });
    }

    private void updateBackground(boolean isAnimated) {
        // Turns the boolean night flag into the UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO value that
        // setBackgroundColor compares against.
        setBackgroundColor(SuperLauncherUiModeManager.getInstance().isNightMode() ? Configuration.UI_MODE_NIGHT_YES :
                Configuration.UI_MODE_NIGHT_NO, isAnimated);
    }

    private final BroadcastReceiver mWallpaperChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the sink supports wallpaper blur, the broadcast is ignored and the background
            // is set only through setBackgroundColor.
            if (intent == null || CastUtil.isSinkSupportWallpaperBlur()) {
                Logger.warn(TAG, "mWallpaperChangeReceiver: intent is null");
                return;
            }
            Logger.info(TAG, "mWallpaperChangeReceiver: " + intent.getAction());
            if (Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
                if (mCastWorkSpaceContainerView != null) {
                    mCastWorkSpaceContainerView.setCastLauncherWallpaper(true);
                    // While this flag is set, onPostUpdateItemInfo and onColorChange skip
                    // refreshes; onFinishBindItems later refreshes once and clears it.
                    CastActivityManager.getInstance().setIsWallpaperChanging(true);
                }
            }
        }
    };

    private void registerWallpaperChangeReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(mWallpaperChangeReceiver, filter);
        mIsRegisterWpChangeReceiver.set(true);
    }

    private void unregisterWallpaperChangeReceiver() {
        if (!mIsRegisterWpChangeReceiver.get()) {
            Logger.warn(TAG, "mIsRegisterWpChangeReceiver is false");
            return;
        }
        unregisterReceiver(mWallpaperChangeReceiver);
        mIsRegisterWpChangeReceiver.set(false);
    }

    @Override
    protected void onResume() {
        Logger.info(TAG, "onResume.");
        super.onResume();
        // Runs on every resume, so it looks the container up again and makes it visible, undoing
        // an earlier hideActivity.
        initView();
    }

    private void initView() {
        ViewGroup rootViewGroup = findViewById(R.id.cast_workspace_container);
        // The instanceof check also rejects a null result from findViewById.
        if (!(rootViewGroup instanceof CastWorkSpaceContainerView)) {
            Logger.warn(TAG, "rootViewGroup type is not correct");
            return;
        }
        mCastWorkSpaceContainerView = (CastWorkSpaceContainerView) rootViewGroup;
        showActivity();
    }

    private void showActivity() {
        Logger.info(TAG, "showActivity.");
        if (mCastWorkSpaceContainerView == null) {
            Logger.warn(TAG, "showActivity: mCastWorkSpaceContainerView is null.");
            return;
        }
        updateBackground(true);
        mCastWorkSpaceContainerView.setVisibility(View.VISIBLE);
    }

    /**
     * hide activity
     *
     * @param callback called after the workspace is hidden
     */
    public void hideActivity(Consumer<Void> callback) {
        Logger.info(TAG, "hideActivity.");
        if (callback == null) {
            Logger.warn(TAG, "hideActivity: callback is null.");
            return;
        }
        mHandler.post(() -> {
            if (mCastWorkSpaceContainerView == null) {
                Logger.warn(TAG, "hideActivity: mCastWorkSpaceContainerView is null.");
                return;
            }
            // 将背景颜色设置为透明
            getWindow().getDecorView().setBackgroundResource(R.color.cast_window_background_transparent);

            mCastWorkSpaceContainerView.setVisibility(View.INVISIBLE);
            callback.accept(null);
        });
    }

    @Override
    public void onBackPressed() {
        // back key is ignored
        Logger.info(TAG, "onBackPressed.");
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy.");
        // Cancels a pending delayed refresh so it cannot reload data or redraw after the managers
        // below are released; removeCallbacks accepts a null runnable.
        mHandler.removeCallbacks(mRunnable);
        ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager != null) {
            // Reverses the setPhoneStyleCastExist(true) call made in onCreate.
            castProxyManager.setPhoneStyleCastExist(false);
        }
        CastDataManager.getInstance().release();
        removeDbObserver();
        CastCollaborationManager.getInstance().clearCastFinishCallback();
        // release the workspace resources
        if (mCastWorkSpaceContainerView != null) {
            mCastWorkSpaceContainerView.releaseResource(true);
        }
        FormViewCache.getInstance().releaseResource();
        SuperLauncherUiModeManager.getInstance().removeUiModeListener(this);
        CastActivityManager.getInstance().release();
        CastFolderController.getInstance().releaseResource();
        // Guarded by the registration flag, so this is a no-op when onCreate finished early.
        unregisterWallpaperChangeReceiver();
        CastCacheManager.getInstance().removeCastCache(ICastThemeColorChangeProxy.class);
        CastCacheManager.getInstance().removeCastCache(ICastFinishBindItemsProxy.class);
        CastViewModel castViewModel = mCastViewModel;
        if (castViewModel != null) {
            castViewModel.getSinkWallpaperBitmap().removeObservers(this);
        }
        super.onDestroy();
    }

    private void addDbObserver() {
        final IDbChangeNotifyProxy notifier = CastProxyManagerHelper.getCastProxyManager();
        if (notifier != null) {
            notifier.addDbChangeObserver(this);
            Logger.info(TAG, "addDbObserver success.");
        }
    }

    private void removeDbObserver() {
        final IDbChangeNotifyProxy notifier = CastProxyManagerHelper.getCastProxyManager();
        if (notifier != null) {
            notifier.removeDbChangeObserver(this);
            Logger.info(TAG, "removeDbObserver success.");
        }
    }

    /**
     * onPostAddItemInfo
     *
     * @param itemInfo BaseItemInfo
     */
    public void onPostAddItemInfo(BaseItemInfo itemInfo) {
        updateWorkSpaceView();
    }

    /**
     * onPostUpdateItemInfo
     *
     * @param itemInfo BaseItemInfo
     */
    public void onPostUpdateItemInfo(BaseItemInfo itemInfo) {
        // Skipped during a wallpaper change, because onFinishBindItems performs the refresh once
        // binding is done.
        if (CastActivityManager.getInstance().isWallpaperChanging()) {
            Logger.warn(TAG, "onPostUpdateItemInfo, when change launcher theme, we don't need "
                    + "deal the post update callback, just wait onFinishBindItems call function");
            return;
        }
        // A null item falls through to a refresh. A non-null item refreshes only when its metadata
        // is CastMetaData and does not need a download.
        if (itemInfo != null) {
            MetaData metaData = itemInfo.getMetaData();
            if (metaData instanceof CastMetaData) {
                String downloadAppId = ((CastMetaData) metaData).getDownloadAppId();
                int downloadStatus = ((CastMetaData) metaData).getDownloadStatus();
                if (((CastMetaData) metaData).isNeedDownload()) {
                    // 需要下载的应用不刷新工作区
                    Logger.info(TAG, "onPostUpdateItemInfo downloadAppId: " + downloadAppId
                            + ", downloadStatus: " + downloadStatus);
                    return;
                }
            } else {
                Logger.warn(TAG, "onPostUpdateItemInfo metaData is not CastMetaData.");
                return;
            }
        }
        updateWorkSpaceView();
    }

    /**
     * onPostUpdateScreenInfo
     */
    public void onPostUpdateScreenInfo() {
        updateWorkSpaceView();
    }

    /**
     * onPostDeleteItemInfo
     *
     * @param itemInfo BaseItemInfo
     */
    public void onPostDeleteItemInfo(BaseItemInfo itemInfo) {
        // Drops the cached widget host view and form wrapper for the deleted item, so the rebuilt
        // workspace cannot reuse a view for a removed item.
        AppWidgetHostViewCache.getInstance().deleteWidget(itemInfo);
        FormViewCache.getInstance().deleteFormWrapper(itemInfo);
        updateWorkSpaceView();
    }

    /**
     * Created once and then reused as the token that removeCallbacks cancels; it is shared with
     * onDestroy.
     */
    private Runnable mRunnable;

    /**
     * Coalesces bursts of events. For example, calls at 0, 30 and 60 ms each cancel and re-post
     * the runnable, so it runs once, at 160 ms.
     */
    private void updateWorkSpaceView() {
        if (mCastWorkSpaceContainerView == null) {
            // 没有初始化rootView的时候
            // 主要是onCreate的时候，rootView还没有初始化
            return;
        }
        if (mRunnable == null) {
            mRunnable = () -> {
                // Discards the cached layout config and re-parses the local XML, so every refresh
                // starts from freshly parsed values.
                CastLayoutConfig.getInstance().releaseResources();
                ConfigParseHelper.parseLocalXmlConfig(CastLauncherActivity.this);

                // Refresh layouts are notified before reloadData is called; each callback is
                // handed to runOnUiThread separately.
                for (int i = 0; i < refreshCallbacks.size(); i++) {
                    Executors.runOnUiThread(refreshCallbacks.get(i)::onRefresh);
                }
                CastDataManager.getInstance().reloadData();
                // The container is read when this line runs; the field is set in initView and
                // never reset to null.
                Executors.runOnUiThread(mCastWorkSpaceContainerView::updateWorkspace);
            };
        } else {
            mHandler.removeCallbacks(mRunnable);
        }
        // 延迟100ms更新，合并连续的更新请求
        mHandler.postDelayed(mRunnable, 100);
    }

    @Override
    public void onDbChange(final BaseItemInfo itemInfo, final DbEventType eventType) {
        Logger.info(TAG, "onDbChange, event type: " + eventType);
        switch (eventType) {
            case POST_ADD:
                onPostAddItemInfo(itemInfo);
                break;
            case POST_UPDATE:
                onPostUpdateItemInfo(itemInfo);
                break;
            case POST_PAGE_UPDATE:
                onPostUpdateScreenInfo();
                break;
            case POST_DELETE:
                onPostDeleteItemInfo(itemInfo);
                break;
            default:
                Logger.warn(TAG, "onDbChange, ignore this event type: " + eventType);
                break;
        }
    }

    @Override
    public void onCastUiModeChange(int uiMode) {
        // May be called from another thread, so the work moves to the UI thread; runOnUiThread
        // runs it at once when already on that thread.
        runOnUiThread(() -> {
            setBackgroundColor(uiMode, true);
            if (mCastWorkSpaceContainerView == null || CastUtil.isSinkSupportWallpaperBlur()) {
                return;
            }
            // 投屏sink端不支持壁纸虚化时通知工作区渲染完成
            mCastWorkSpaceContainerView.post(() -> {
                mCastWorkSpaceContainerView.castLauncherRendered();
            });
        });
    }

    /**
     * onColorChange
     */
    public void onColorChange() {
        // Skipped during a wallpaper change, for the same reason as in onPostUpdateItemInfo.
        if (CastActivityManager.getInstance().isWallpaperChanging()) {
            return;
        }
        updateWorkSpaceView();
        Logger.info(TAG, "updateWorkSpaceView, onColorChange.");
    }

    @Override
    public void onFinishBindItems() {
        // Does nothing unless a wallpaper change is in progress. The flag is cleared 100 ms later,
        // right after the refresh is scheduled, so the refresh itself runs about 100 ms after
        // that.
        if (CastActivityManager.getInstance().isWallpaperChanging()) {
            Logger.info(TAG, "onFinishBindItems, the theme is changed, and the data loader task is done.");
            mHandler.postDelayed(() -> {
                updateWorkSpaceView();
                CastActivityManager.getInstance().setIsWallpaperChanging(false);
            }, 100);
        }
    }

    /**
     * Without blur support, only the window color changes (night or day). With blur, the container
     * gets the app-center color and its wallpaper, and the window gets the wallpaper bitmap,
     * unless it already shows that exact bitmap.
     */
    private void setBackgroundColor(int uiMode, boolean isAnimated) {
        if (!CastUtil.isSinkSupportWallpaperBlur()) {
            getWindow().getDecorView().setBackgroundResource(
                    uiMode == Configuration.UI_MODE_NIGHT_YES
                    ? R.color.cast_window_background_night : R.color.cast_window_background);
            return;
        }
        Logger.info(TAG, "setBackgroundColor sink support wallpaper blur");
        if (mCastWorkSpaceContainerView != null) {
            mCastWorkSpaceContainerView.setBackgroundResource(
                    uiMode == Configuration.UI_MODE_NIGHT_YES
                            ? R.color.app_center_background_dark : R.color.app_center_background);
            mCastWorkSpaceContainerView.setCastLauncherWallpaper(isAnimated);
        }
        Bitmap wallPaper = CastUtil.getWallPaper();
        if (wallPaper == null) {
            Logger.warn(TAG, "setBackgroundColor wallPaper is null");
            return;
        }
        // A missing window, a missing background or a non-bitmap drawable all yield null, which
        // counts as a changed background.
        Bitmap currentBg = Optional.ofNullable(getWindow())
                .map(Window::getDecorView)
                .map(View::getBackground)
                .map(drawable -> {
                    if (drawable instanceof BitmapDrawable) {
                        return ((BitmapDrawable) drawable).getBitmap();
                    }
                    return null;
                })
                .orElse(null);
        // This is a reference comparison, so a different Bitmap object with identical pixels is
        // still applied again.
        if (currentBg == wallPaper) {
            // 背景图没变,不重新设置背景图
            Logger.info(TAG, "setBackgroundColor wallPaper not change");
            return;
        }
        // 投屏sink端支持壁纸虚化时刷新工作区并设置壁纸背景
        updateWorkSpaceView();
        getWindow().getDecorView().setBackground(new BitmapDrawable(getResources(), wallPaper));
    }

    /**
     * registerRefreshCallback
     *
     * @param callback IRefreshLayout
     */
    public void registerRefreshCallback(IRefreshLayout callback) {
        // No duplicate check is made; each registration adds one more onRefresh call per refresh.
        refreshCallbacks.add(callback);
    }

    /**
     * unregisterRefreshCallback
     *
     * @param callback IRefreshLayout
     */
    public void unregisterRefreshCallback(IRefreshLayout callback) {
        // Removes only the first matching entry; when the callback is absent, the list is left
        // unchanged.
        refreshCallbacks.remove(callback);
    }
}
