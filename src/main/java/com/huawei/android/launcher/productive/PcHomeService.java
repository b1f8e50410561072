/*
 * Bound service that starts the PC home screen on a given display. onBind reads the display id
 * from the intent extra, records it in PcUtils, and starts the home screen at most once per bind
 * cycle, returning a plain Binder. onUnbind clears the started flag and the first-start status, so
 * a later bind can start the home screen again.
 */
package com.huawei.android.launcher.productive;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.productive.dock.utils.PcDockPhoneUtils;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class PcHomeService extends Service {
    /**
     * Set after a start attempt even when the reflective call failed, since startPcHome only logs
     * failures; cleared only by onUnbind.
     */
    private final AtomicBoolean mServicesStarted = new AtomicBoolean(false);

    public void onCreate() {
        super.onCreate();
    }

    public IBinder onBind(Intent intent) {
        Logger.info("PcHomeService", "onBind intent: " + intent);
        // With a null intent the id stays -1, the stored display id is kept, and the start is
        // treated as a display change.
        int displayId = -1;
        boolean isDisplayIdChanged = true;
        if (intent != null) {
            displayId = intent.getIntExtra("key_pc_displayid", -1);
            Logger.info("PcHomeService", "onBind displayId: " + displayId);
            // A missing extra or an explicit -1 returns a null binder, and nothing is started or
            // recorded.
            if (displayId == -1) {
                return null;
            }
            // Compared before setPcDisplayId overwrites the stored id; reversing these two lines
            // would always give false.
            isDisplayIdChanged = displayId != PcUtils.getPcDisplayId();
            PcUtils.setPcDisplayId(displayId);
        }
        startPcLauncher(isDisplayIdChanged);
        PcDockPhoneUtils.setFirstStartStatus(getApplicationContext(), true);
        return new Binder();
    }

    public boolean onUnbind(Intent intent) {
        Logger.info("PcHomeService", "onUnbind intent: " + intent);
        this.mServicesStarted.set(false);
        PcDockPhoneUtils.setFirstStartStatus(getApplicationContext(), false);
        return super.onUnbind(intent);
    }

    private void startPcLauncher(boolean isDisplayIdChanged) {
        // One desktop a display: a bind for the display whose desktop runs starts none.
        if (this.mServicesStarted.get() || (!isDisplayIdChanged && PcHomeLauncher.getLauncher() != null)) {
            return;
        }
        Logger.info("PcHomeService", "startPcLauncher start");
        startPcHome(PcUtils.getPcDisplayId());
        Logger.info("PcHomeService", "startPcLauncher end");
        this.mServicesStarted.set(true);
    }

    private void startPcHome(int displayId) {
        try {
            // The platform activity-task manager class and its home-start method are looked up by
            // name through reflection; if the method is not found, nothing is started, and every
            // failure is only logged.
            Class<?> activityTaskManagerClass = ReflectUtils.getClass("com.huawei.android.app.HwActivityTaskManager");
            Method startHomeOnDisplayMethod = ReflectUtils.getMethod(activityTaskManagerClass, "startHomeOnDisplay", Integer.TYPE, String.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE);
            if (startHomeOnDisplayMethod != null) {
                startHomeOnDisplayMethod.invoke(activityTaskManagerClass, Integer.valueOf(UserHandleCompat.getCurrentUserId()), "startPcHome", Integer.valueOf(displayId), true, false);
            }
        } catch (InvocationTargetException e) {
            Logger.err("PcHomeService", "startPcHome InvocationTargetException invErr");
        } catch (Exception e) {
            Logger.err("PcHomeService", "startPcHome Exception error");
        }
    }

    public void onDestroy() {
    }

    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
    }
}
