/*
 * Loads one widget row. An available row (a non-null intent) first has its stored intent updated
 * for package changes. Rows in container -102 are diverted to a separate widgets list and reported
 * as loaded. Other rows are updated and built by the subclass, then pass three checks, each of
 * which deletes the row on failure: the widget can be loaded, the container is valid, and the grid
 * placement is valid. A surviving widget is registered in the model maps, has its span written and
 * is bound. How it is bound depends on whether the user is unlocked.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetHost;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;

import java.util.Locale;

/**
 * Base implement for widget item load operation
 *
 */

abstract class BaseWidgetItemLoadPolicy<T extends LauncherAppWidgetInfo> extends BaseItemLoadPolicy<T> {
    BaseWidgetItemLoadPolicy(Context context, LoaderCursor loaderCursor,
        BgDataModel bgDatamodel, LoaderTask loaderTask) {
        super(context, loaderCursor, bgDatamodel, loaderTask);
    }

    @Override
    public boolean load() {
        if (!checkItemAvailability()) {
            Logger.warn("BaseWidgetItemLoadPolicy", String.format(Locale.ENGLISH,
                "widgetInfo not available, drop it:%s", mLoaderCursor.getIntentDescription()));
            return false;
        }
        // The change flag is computed before the diversion, so both paths carry it on their items.
        boolean isIntentChanged = PackageChangedUtil.getInstance(mContext).updateDatabaseIntent(mIntent);
        if (isWidgetInWindowTools(isIntentChanged)) {
            Logger.info("BaseWidgetItemLoadPolicy", String.format("isWidgetInWindowTools isIntentChanged %b intent %s",
                isIntentChanged, mIntent));
            return true;
        }
        updateItemIfNeeded();
        // The result is used without a null check, so subclasses must return an item here.
        T info = buildItemInfo();
        Logger.info("BaseWidgetItemLoadPolicy", String.format(Locale.ENGLISH, "load widget:%s", info));
        info.setIsIntentChanged(isIntentChanged);
        if (!updateIntentIfUnlock(info)) {
            mBgDataModel.getItemsToRemove().add(info.getId());
            Logger.err("BaseWidgetItemLoadPolicy", "app widget can not load");
            return false;
        }
        if (!isItemContainerValid()) {
            mBgDataModel.getItemsToRemove().add(info.getId());
            Logger.err("BaseWidgetItemLoadPolicy", "app widget's container not valid");
            return false;
        }
        if (!mLoaderCursor.checkItemPlacement(info)) {
            mBgDataModel.getItemsToRemove().add(info.getId());
            Logger.err("BaseWidgetItemLoadPolicy", "app widget item's position is placement");
            return false;
        }
        // The widget is registered in the id map and the widget list before binding, and only
        // after all three checks pass.
        LauncherModel.getItemsIdMap().put(info.getId(), info);
        LauncherModel.getAppWidget().add(info);
        ModelWriter.updateWidgetSpan(mContext, info, "updateWidgetItemInDatabaseHelper");
        bindInfo(info);
        return true;
    }

    abstract boolean updateItemIfNeeded();

    public boolean checkItemAvailability() {
        return mIntent != null;
    }

    public void bindInfo(T info) {
        // While the user is locked, the widget is only queued for a later load, and its package
        // context is prepared in the background.
        if (mLoaderTask.isUserUnlock()) {
            mLoaderTask.bindAppWidget(info);
        } else {
            if (info != null) {
                LauncherModel.getToBeLoadAppWidget().add(info);
                createWidgetPackageContext(info);
            }
        }
    }

    /**
     * Runs on the binder helper executor. A package that cannot be found is only logged.
     */
    private void createWidgetPackageContext(LauncherAppWidgetInfo info) {
        if (info == null){
            return;
        }
        ExecutorsEx.BINDER_HELPER_EXECUTOR.post(new TaskWrapper(() -> {
            if (info != null) {
                try {
                    Intent intent = info.intent;
                    if (intent != null && intent.getComponent() != null) {
                        String packageName = info.intent.getComponent().getPackageName();
                        Logger.info("BaseWidgetItemLoadPolicy", String.format(Locale.ENGLISH,
                            "createWidgetPackageContext packageName = %s", packageName));
                        LauncherApplication.getActiveInstance().createPackageContext(packageName,
                            Context.CONTEXT_RESTRICTED);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.info("BaseWidgetItemLoadPolicy", "createWidgetPackageContext NameNotFoundException");
                }
            }
        }, "BaseWidgetLoadPolicy.createWidgetPackageContext"));
    }

    public abstract T buildItemInfo();

    /**
     * Only container -102 qualifies. The item is built from the cursor with the parsed intent and
     * position, without the row id, and is added to the widgets list instead of the app widget
     * list.
     */
    private boolean isWidgetInWindowTools(boolean isIntentChanged) {
        int container = (int) mLoaderCursor.getContainer();
        if (container != -102) {
            return false;
        }
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(mIntent.getComponent());
        info.setIsIntentChanged(isIntentChanged);
        info.intent = mIntent;
        info.setScreenId(mLoaderCursor.getScreenId())
                .setCellX(mLoaderCursor.getCellX())
                .setCellY(mLoaderCursor.getCellY())
                .setSpanX(mLoaderCursor.getSpanX())
                .setSpanY(mLoaderCursor.getSpanY())
                .setContainer(container);
        ModelWriter.updateWidgetSpan(mContext, info, "updateWidgetItemInDatabaseHelper");
        LauncherModel.getWidgets().add(info);
        return true;
    }

    /**
     * Returns true whenever the user is locked, or when no widget host exists. It fails only when
     * unlocked with no launcher, or when the host reports that the widget cannot load.
     */
    private boolean updateIntentIfUnlock(T info) {
        if (mLoaderTask.isUserUnlock()) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                Logger.err("BaseWidgetItemLoadPolicy", "load app widget launcher is null");
                return false;
            }
            LauncherAppWidgetHost appWidgetHost = launcher.getAppWidgetHost();
            if (appWidgetHost != null) {
                boolean canLoadWidget = info.canLoad(mContext, appWidgetHost,
                    mContext.getPackageManager().isSafeMode());
                if (canLoadWidget) {
                    info.updateIntent(mContext, info.appWidgetId, appWidgetHost);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only containers -100 and -101 are accepted. Any other value deletes the row in load.
     */
    private boolean isItemContainerValid() {
        int container = (int) mLoaderCursor.getContainer();
        return (container == -100
                || container == -101);
    }
}
