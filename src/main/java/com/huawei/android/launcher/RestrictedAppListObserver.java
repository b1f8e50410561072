/*
 * Content observer for the restricted-app table that turns bursts of change notifications into one
 * delayed recomputation of restricted-app icons. registerUpdaterObserver registers only when
 * PackageManagerHelper.isApkInstalled reports the com.huawei.parentcontrol package. Each onChange
 * resets a 200 ms timer on mUpdateHandler. When the timer fires and student mode is on, the
 * changed shortcut list is computed on the LauncherModel worker thread and passed to the callback
 * there.
 */
package com.huawei.android.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.List;
import java.util.Locale;

/**
 * 本类是为学生模式角标服务的代理
 *
 */
public class RestrictedAppListObserver extends ContentObserver {

    private static final int MSG_HANDLE_RESTRICT_APP = 102;

    /**
     * 回调实例
     */
    private RestrictAppCallback mCallback;

    /**
     * 构造方法
     */
    public RestrictedAppListObserver() {
        // The no-argument Handler binds to the constructing thread's Looper, so both this and
        // mUpdateHandler need a thread with a Looper, and change notifications and the timer run
        // on that thread.
        super(new Handler());
    }

    /**
     * 注册监听应用受限名单的变更通知
     *
     * @param context context
     * @param notifyForDescendants notifyForDescendants
     */
    public void registerUpdaterObserver(Context context, boolean notifyForDescendants) {
        if (!PackageManagerHelper.isApkInstalled(context, "com.huawei.parentcontrol")) {
            return;
        }

        final ContentResolver appResolver = LauncherApplication.getActiveInstance().getContentResolver();
        ContentObserverUtil.registerContentObserver(appResolver,
            RestrictedAppUtilities.URI_RESTRICTEDAPP, notifyForDescendants, this);
    }

    /**
     * 重写的回调方法
     *
     * @param selfChange selfChange
     */
    @Override
    public void onChange(boolean selfChange) {
        // Dropping the pending message first debounces: three changes 50 ms apart yield one
        // recomputation, 200 ms after the last.
        mUpdateHandler.removeMessages(MSG_HANDLE_RESTRICT_APP);
        mUpdateHandler.sendEmptyMessageDelayed(MSG_HANDLE_RESTRICT_APP, 200); // delay 200ms
        Logger.info("RestrictedAppListObserver ", "restrictAppList is changed");
    }

    /**
     * 设置Callback
     *
     * @param callback callback
     */
    public void setCallback(RestrictAppCallback callback) {
        this.mCallback = callback;
    }

    private final Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HANDLE_RESTRICT_APP) {
                // Reads the cached student-mode flag; it is not re-queried here, so it reflects
                // the last queryStudentModeState call.
                if (!RestrictedAppUtilities.getStudentMode()) {
                    return;
                }
                LauncherModel.getWorker().post(() -> {
                    // 在工作线程中查询变更列表
                    final List<ShortcutInfo> changeList = RestrictedAppUtilities.getChangedAppListStudentMode();
                    Logger.info("RestrictedAppListObserver ",
                        String.format(Locale.ENGLISH, "mUpdateHandler size=%d", changeList.size()));
                    // The callback runs on the worker thread and is used without a null check, so
                    // setCallback has to come before changes arrive.
                    mCallback.updateRestrictAppIcon(changeList);
                });
            }
        }
    };
}
