/*
 * Ends the current process after best-effort cleanup. It first asks the ability form host to
 * delete its suggestion child form, then dismisses the PC launcher window through the active
 * application's model. Each step is skipped when an object along its chain is absent.
 */
package com.huawei.android.launcher.utils;

import android.os.Process;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.productivity.ProductiveCallback;

import java.util.Optional;

/**
 * the process information help class
 *
 */
public class ProcessUtil {
    /**
     * Captured once, when the class loads, from the process id.
     */
    public static final int MAIN_TID = Process.myPid();
    public static final int UID = Process.myUid();

    /**
     * kill the launcher process
     */
    public static void killLauncherProcess() {
        try {
            deleteSuggestionChildAbilityForm();
            dismissPcLauncherWindow();
        } catch (Exception e) {
            Logger.err("ProcessUtil", "killLauncherProcess Exception");
        } finally {
            // Runs in finally, so the process is killed even if either cleanup step throws.
            Process.killProcess(Process.myPid());
        }
    }

    private static void dismissPcLauncherWindow() {
        // Any null link in the chain ends it silently, with no call made.
        Optional.ofNullable(LauncherApplication.getActiveInstance())
                .map(LauncherApplication::getModel)
                .flatMap(LauncherModel::getProductiveCallback)
                .ifPresent(ProductiveCallback::dismissPcLauncherWindow);
    }

    /**
     * Delete the suggestion child ability form
     */
    private static void deleteSuggestionChildAbilityForm() {
        AbilityFormHost abilityFormHost = Optional.ofNullable(Launcher.getLauncher())
                .map(launcher -> launcher.getAbilityFormHost())
                .orElse(null);
        if (abilityFormHost == null) {
            Logger.warn("ProcessUtil", "deleteSuggestionChildAbilityForm abilityFormHost is null");
            return;
        }

        abilityFormHost.deleteSuggestionChildAbilityForm();
    }
}
