/*
 * Hosts the preview layout and closes the preview on any configuration change by asking its
 * controller to dismiss with clean data.
 */
package com.huawei.android.launcher.productive.rightclickmenu.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.android.launcher.utils.Logger;

/**
 * Preview View Container in Fold Preview.
 */
public class PcHomeProductivityPreview extends LinearLayout {
    /**
     * Set by the owner through setPreviewController; while it is null, configuration changes are
     * only logged.
     */
    private PcHomeProductivityPreviewController mPreviewController = null;

    public PcHomeProductivityPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set Preview Controller.
     *
     * @param previewController the PcHomeProductivityPreviewController
     */
    public void setPreviewController(PcHomeProductivityPreviewController previewController) {
        mPreviewController = previewController;
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        if (mPreviewController == null) {
            Logger.warn("PcHomeProductivityPreview ",
                    "onConfigurationChanged warn, mPreviewController is null.");
            return;
        }

        // Any configuration change, such as a rotation or a locale switch, closes the preview
        // instead of laying it out again.
        mPreviewController.dismissWithCleanData();
    }
}
