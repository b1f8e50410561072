/*
 * Renders one task in a preview strip: a title, a close icon, and either a thumbnail image or an
 * app-icon container for desktop task views. The owner must set the task, the hover listener and
 * the click listeners first. setTitle and setThumbnail read those listeners when called and attach
 * only the ones already set. setThumbnail sizes both image areas from the bitmap's shape and
 * records that size for getThumbnailSize. While the pointer hovers, the close icon shows a cross
 * only over the thumbnail and tag area, and it reverts when the pointer leaves.
 */
package com.huawei.android.launcher.productive.rightclickmenu.preview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.utils.Logger;

class PcHomeProductivityTaskPreview extends LinearLayout {
    /**
     * The task being shown; getTaskId reads its key.
     */
    private Task mTask = null;
    /**
     * The last size chosen by setThumbnail. It stays zero until setThumbnail is called with
     * shouldShowThumbnail true, and calls with it false keep the previous values.
     */
    private int width = 0;
    private int height = 0;
    private OnGenericMotionListener mThumbnailHoverListener = null;
    private View.OnClickListener mTaskClickListener = null;
    private View.OnClickListener mTaskCloseClickListener = null;

    public PcHomeProductivityTaskPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PcHomeProductivityTaskPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The title view becomes clickable only when a title is given and the preview click listener
     * was set beforehand; a later setClickListener call does not reach it.
     */
    public void setTitle(CharSequence title) {
        TextView titleView = findViewById(R.id.pc_preview_tag_desc);
        titleView.setText(title);
        if (title != null && mTaskClickListener != null) {
            titleView.setOnClickListener(mTaskClickListener);
        }
    }

    private void setWidthAndHeight(View view, int setWidth, int setHeight) {
        if (view == null || !(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            Logger.warn("PcHomeProductivityTaskPreview ",
                    "setWidthAndHeight warn, view is null or it getLayoutParams is not a LayoutParams.");
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = setWidth;
        layoutParams.height = setHeight;
        view.setLayoutParams(layoutParams);
    }

    public void setThumbnail(Bitmap thumbnail, boolean desktopTaskView, boolean shouldShowThumbnail) {
        ImageView thumbnailView = findViewById(R.id.pc_preview_thumbnail);
        LinearLayout appIconView = findViewById(R.id.pc_preview_app_icon);
        if (shouldShowThumbnail) {
            // A null or landscape bitmap gets 220 by 146; any other gets 73 by 146. For example, a
            // bitmap 1080 wide and 2340 tall is taller than it is wide, so it gets 73 by 146. A
            // square bitmap is not wider than it is tall, so it also gets 73 by 146.
            if (thumbnail == null || thumbnail.getWidth() > thumbnail.getHeight()) {
                width = 220;
                height = 146;
            } else {
                width = 73;
                height = 146;
            }

            // Both areas share one size, so whichever is visible takes the same space.
            setWidthAndHeight(thumbnailView, width, height);
            setWidthAndHeight(appIconView, width, height);
        }
        Resources resources = getContext().getResources();

        // Desktop task views show the icon container in place of a thumbnail, and no close-icon
        // listener is attached in this branch.
        if (desktopTaskView) {
            thumbnailView.setImageBitmap(null);
            thumbnailView.setVisibility(GONE);
            appIconView.setBackgroundColor(resources.getColor(R.color.pc_preview_task_bg_color));
            appIconView.setVisibility(VISIBLE);
            ProductivityUtilities.setClipViewCornerRadius(appIconView, 8);
            // The hover and click listeners are attached only when shouldShowThumbnail is true.
            setListener(appIconView, shouldShowThumbnail);
        } else {
            appIconView.setVisibility(GONE);
            thumbnailView.setBackgroundColor(resources.getColor(R.color.pc_preview_task_bg_color));
            thumbnailView.setImageBitmap(thumbnail);
            ProductivityUtilities.setClipViewCornerRadius(thumbnailView, 8);
            setListener(thumbnailView, shouldShowThumbnail);
            ImageView closeImg = findViewById(R.id.pc_preview_close_tag);
            // The close listener is attached only if setClickListener was called with
            // isPreviewClick false beforehand.
            setForkViewListener(closeImg);
        }
    }

    private void setForkViewListener(View view) {
        if (mTaskCloseClickListener == null) {
            return;
        }
        view.setOnClickListener(mTaskCloseClickListener);
    }

    private void setListener(View view, boolean shouldShowThumbnail) {
        if (mThumbnailHoverListener != null && shouldShowThumbnail) {
            view.setOnGenericMotionListener(mThumbnailHoverListener);
        }
        if (mTaskClickListener != null && shouldShowThumbnail) {
            view.setOnClickListener(mTaskClickListener);
        }
    }

    /**
     * Returns a new array on each call, with the width first.
     */
    public int[] getThumbnailSize() {
        return new int[] { width, height };
    }

    public int getTaskId() {
        if (mTask == null || mTask.key == null) {
            // Returns -1 when there is no task or the task has no key.
            return -1;
        }
        return mTask.key.id;
    }

    public void setTask(Task task) {
        mTask = task;
    }

    public Task getTask() {
        return mTask;
    }

    public void setHoverListener(OnGenericMotionListener listener) {
        mThumbnailHoverListener = listener;
    }

    /**
     * isPreviewClick true sets the thumbnail and title listener, and false sets the close-icon
     * listener. Each call replaces the earlier listener of that kind, but views that are already
     * wired keep the old one.
     */
    public void setClickListener(View.OnClickListener onClickListener, boolean isPreviewClick) {
        if (isPreviewClick) {
            mTaskClickListener = onClickListener;
        } else {
            mTaskCloseClickListener = onClickListener;
        }
    }

    public boolean onInterceptHoverEvent(MotionEvent event) {
        if (event == null) {
            Logger.warn("PcHomeProductivityTaskPreview ",
                    "onInterceptHoverEvent input event is null.");
            return false;
        }
        final ImageView closeImg = findViewById(R.id.pc_preview_close_tag);
        if (closeImg == null) {
            return false;
        }
        // When the pointer leaves the preview, the cross is always cleared.
        if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            closeImg.setImageResource(R.drawable.pc_preview_no_cross);
            return super.onInterceptHoverEvent(event);
        }
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // the close icon is shown while hovering over the thumbnail and tag area
        final Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = rect.left + getMeasuredWidth();
        final ImageView thumbnailView = findViewById(R.id.pc_preview_thumbnail);
        final Resources resources = getResources();
        // The hover zone spans the full measured width. It runs from the top through the
        // thumbnail's measured height plus the close padding, tag section and bottom margin
        // dimensions. For example, a thumbnail 146 pixels high with dimensions of 8, 30 and 6
        // pixels gives a zone 190 pixels tall.
        rect.bottom = rect.top + thumbnailView.getMeasuredHeight()
                + resources.getDimensionPixelSize(R.dimen.pc_preview_close_img_padding_top)
                + resources.getDimensionPixelSize(R.dimen.pc_preview_tag_section_height)
                + resources.getDimensionPixelSize(R.dimen.pc_preview_thumbnail_bottom_margin);

        // Edges count as inside, so a pointer exactly on rect.bottom still shows the cross.
        if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
            closeImg.setImageResource(R.drawable.pc_preview_cross);
        } else {
            closeImg.setImageResource(R.drawable.pc_preview_no_cross);
        }
        // Leaves interception to the default behavior; this method only swaps the close icon.
        return super.onInterceptHoverEvent(event);
    }
}
