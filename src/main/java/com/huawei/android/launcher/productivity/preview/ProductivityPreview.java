package com.huawei.android.launcher.productivity.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Preview layout.
 */
public class ProductivityPreview extends LinearLayout {
    /**
     * Supplied by the owner through setPreviewController; this view does not create it.
     */
    private ProductivityPreviewController mPreviewController = null;

    public ProductivityPreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Dismiss the preview when the configuration changes.
     *
     * @param newConfig new configuration
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes are ignored until a controller has been set.
        if (mPreviewController == null) {
            return;
        }

        // Hide the preview and clear its data.
        mPreviewController.dismissWithCleanData();
    }

    public void setPreviewController(ProductivityPreviewController previewController) {
        mPreviewController = previewController;
    }
}
