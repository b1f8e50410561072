package com.huawei.android.launcher.productive;

/**
 * What the edit mode of the PC desktop works on: the desktop's workspace, in the dialog that
 * shows it.
 */
public class PcEditCompat {
    private final PcHomeLauncher mLauncher;

    public PcEditCompat(PcHomeLauncher launcher) {
        mLauncher = launcher;
    }

    public PcWorkspace getWorkspace() {
        return mLauncher.getPcHomeDialog() == null ? null : mLauncher.getPcHomeDialog().getWorkspace();
    }
}
