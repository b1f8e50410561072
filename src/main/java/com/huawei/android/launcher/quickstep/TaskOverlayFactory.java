package com.huawei.android.launcher.quickstep;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.quickstep.util.Preconditions;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.FeatureUtil;

/**
 * This class provides a simple utility for creating and managing UI affordances on top of a
 * task view item in recents.
 */
public class TaskOverlayFactory {

    private static TaskOverlayFactory sInstance;

    public static class TaskOverlay {
        /**
         * The base overlay only logs and draws nothing over the task view.
         */
        public void setTaskInfo(Task task, ThumbnailData snapshot, Matrix matrix) {
            Logger.verbose("setTaskInfo");
        }

        /**
         * Resets any content related to the overlay.
         */
        public void reset() {
            Logger.verbose("reset");
        }
    }

    /**
     * The view is not used; each call returns a new, separate overlay.
     */
    public TaskOverlay createOverlay(View t) {
        return new TaskOverlay();
    }

    /**
     * Creates the instance once, on the UI thread; later calls ignore their context. The override
     * lookup gets the application context, or null when the context is null.
     */
    public static synchronized TaskOverlayFactory get(Context context) {
        Preconditions.assertUiThread();
        if (sInstance == null) {
            Context appContext = context != null ? context.getApplicationContext() : null;
            sInstance = FeatureUtil.getOverrideObject(TaskOverlayFactory.class,
                    appContext, R.string.task_overlay_factory_class);
        }
        return sInstance;
    }
}
