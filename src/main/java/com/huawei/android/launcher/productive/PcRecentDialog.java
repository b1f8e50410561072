package com.huawei.android.launcher.productive;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;

/**
 * The full-screen window of the PC desktop's recents: the overview container with the recents
 * view and its clear box. The state manager shows it for the overview and dismisses it on the way
 * back to the desktop.
 */
public class PcRecentDialog extends Dialog {
    private final PcHomeLauncher mLauncher;

    private final FrameLayout mOverviewContainer;

    public PcRecentDialog(PcHomeLauncher launcher) {
        super(launcher);
        mLauncher = launcher;
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        mOverviewContainer = (FrameLayout) LayoutInflater.from(launcher).inflate(R.layout.pc_recents_dialog, null);
        setContentView(mOverviewContainer);
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public FrameLayout getOverviewContainer() {
        return mOverviewContainer;
    }

    public PcRecentsView getRecentsView() {
        return mOverviewContainer.findViewById(R.id.overview_content_area);
    }

    public View getClearView() {
        return mOverviewContainer.findViewById(R.id.pc_recents_clear_box);
    }

    /** Back and Esc (the dialog's cancel) leave the recents as a click on empty space does, by the state. */
    @Override
    public void cancel() {
        mLauncher.onBackPressed();
    }

    /** A click outside the tasks closes the recents, like a dismiss. */
    public void dismissByClick() {
        if (isShowing()) {
            dismiss();
        }
    }
}
