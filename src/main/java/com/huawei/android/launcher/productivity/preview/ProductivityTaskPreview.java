/*
 * Shows one task as a title plus a thumbnail, which is either the task's bitmap or a plain locked
 * panel, sized to portrait or landscape bounds. The owner sets the size bounds, listeners and Task
 * first. It then calls setTitle and setThumbnail, which read those fields when laying out and
 * attaching listeners. getTaskId and getTask return what setTask stored.
 */
package com.huawei.android.launcher.productivity.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;

/**
 * Custom ProductivityTaskPreview View group for task preview in the preview activity.
 */
public class ProductivityTaskPreview extends LinearLayout {
    private Task mTask = null;
    /**
     * setThumbnailSize keeps these ordered, so mPreviewSizeMax is never below mPreviewSizeMin.
     * Both are 0 until it is called.
     */
    private int mPreviewSizeMax = 0;
    private int mPreviewSizeMin = 0;

    private View.OnGenericMotionListener mThumbnailHoverListener = null;
    private View.OnClickListener mTaskClickListener = null;

    public ProductivityTaskPreview(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ProductivityTaskPreview(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Set application name
     *
     * @param title name
     */
    public void setTitle(CharSequence title) {
        TextView textView = findViewById(R.id.task_text);
        textView.setText(title);

        // The click listener is attached only if setClickListener ran first. A null title attaches
        // no listener.
        if ((title != null) && (mTaskClickListener != null)) {
            textView.setOnClickListener(mTaskClickListener);
        }
    }

    private void setWidthAndHeight(View view, int width, int height) {
        // Only LinearLayout.LayoutParams are changed; any other params, or a null view, leave the
        // size as it is.
        if (view == null || !(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }

        LinearLayout.LayoutParams para = (LayoutParams) view.getLayoutParams();

        para.width = width;
        para.height = height;
        view.setLayoutParams(para);
    }

    /**
     * Set the thumbnail of the application for preview.
     *
     * @param bitmap bitmap
     * @param isLocked isLocked
     * @param isTaskEnabled isTaskEnabled
     */
    public void setThumbnail(Bitmap bitmap, boolean isLocked, boolean isTaskEnabled) {
        ImageView imageView = findViewById(R.id.task_thumbnail);
        LinearLayout layoutView = findViewById(R.id.show_locked);

        if (isTaskEnabled) {
            // A null or landscape bitmap gets a wide box and anything else a tall one. Example
            // with bounds 300 and 200: a 1920x1080 bitmap gets 300 wide by 200 high, and a
            // 1080x1920 or square one gets 200 by 300. Disabled tasks keep their current size.
            if (bitmap == null || bitmap.getWidth() > bitmap.getHeight()) {
                setWidthAndHeight(imageView, mPreviewSizeMax, mPreviewSizeMin);
                setWidthAndHeight(layoutView, mPreviewSizeMax, mPreviewSizeMin);
            } else {
                setWidthAndHeight(imageView, mPreviewSizeMin, mPreviewSizeMax);
                setWidthAndHeight(layoutView, mPreviewSizeMin, mPreviewSizeMax);
            }
        }

        // Exactly one of the bitmap view and the locked panel is visible afterwards. The locked
        // path also clears the bitmap.
        if (isLocked) {
            imageView.setImageBitmap(null);
            imageView.setVisibility(GONE);

            layoutView.setBackgroundColor(getContext().getResources().getColor(R.color.taskview_background_color));
            layoutView.setVisibility(VISIBLE);

            ProductivityUtilities.setClipViewCornerRadius(layoutView, getContext().getResources()
                    .getDimensionPixelSize(R.dimen.docker_task_preview_corner_radius));
            setListener(layoutView, isTaskEnabled);
        } else {
            layoutView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);

            imageView.setBackgroundColor(getContext().getResources().getColor(R.color.taskview_background_color));
            imageView.setImageBitmap(bitmap);
            ProductivityUtilities.setClipViewCornerRadius(imageView, getContext().getResources()
                    .getDimensionPixelSize(R.dimen.docker_task_preview_corner_radius));
            setListener(imageView, isTaskEnabled);
        }
    }

    private void setListener(View view, boolean isTaskEnabled) {
        // Listeners are only added here, never removed, so passing false leaves whatever an
        // earlier call attached to the view.
        if (mThumbnailHoverListener != null && isTaskEnabled) {
            view.setOnGenericMotionListener(mThumbnailHoverListener);
        }

        if (mTaskClickListener != null && isTaskEnabled) {
            view.setOnClickListener(mTaskClickListener);
        }
    }

    /**
     * Return the Task ID.
     *
     * @return return task id
     */
    public int getTaskId() {
        // Returns -1 when no task, or a task without a key, was set.
        return (mTask == null || (mTask.key == null)) ? -1 : mTask.key.id;
    }

    /**
     * Return the Task itself.
     *
     * @return return task
     */
    public Task getTask() {
        return mTask;
    }

    public void setClickListener(View.OnClickListener listener) {
        mTaskClickListener = listener;
    }

    public void setHoverListener(View.OnGenericMotionListener listener) {
        mThumbnailHoverListener = listener;
    }

    public void setTask(Task task) {
        mTask = task;
    }

    public void setThumbnailSize(int maxSize, int minSize) {
        // The arguments may come in either order. Example: (200, 300) stores max 300 and min 200;
        // equal values store that value for both.
        if (maxSize > minSize) {
            mPreviewSizeMax = maxSize;
            mPreviewSizeMin = minSize;
        } else {
            mPreviewSizeMin = maxSize;
            mPreviewSizeMax = minSize;
        }
    }
}
