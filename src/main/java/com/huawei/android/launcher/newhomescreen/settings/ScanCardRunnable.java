/*
 * Records in secure settings whether the launcher currently hosts any ability-form views. When
 * run, it writes "1" through NewHomeRecommendSettingsDbHelper if the form host's view collection
 * is non-empty, and "0" otherwise.
 */
package com.huawei.android.launcher.newhomescreen.settings;

import com.huawei.android.launcher.Launcher;

public class ScanCardRunnable implements Runnable {
    @Override
    public void run() {
        Launcher launcher = Launcher.getLauncher();
        // With no Launcher instance nothing is written, so the stored flag keeps whatever value it
        // had before.
        if (launcher == null) {
            return;
        }
        if (hasFaCard()) {
            NewHomeRecommendSettingsDbHelper.setHasCardOrCardfoler(
                launcher.getContentResolver(), "1");
        } else {
            NewHomeRecommendSettingsDbHelper.setHasCardOrCardfoler(
                launcher.getContentResolver(), "0");
        }
    }

    private static boolean hasFaCard() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        return launcher.getAbilityFormHost().getViews().size() > 0;
    }
}
