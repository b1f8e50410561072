package com.huawei.android.launcher.quickstep.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.quickstep.TaskSystemShortcut;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.superrecents.ui.TaskConfig;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * The bar above a recents card: the app icon (two for a split-screen pair), the title, and the
 * lock and split-screen buttons that the card's task config allows.
 */
public class TaskViewHeader extends FrameLayout {
    private static final TaskSystemShortcut SPLIT_SCREEN = new TaskSystemShortcut.SplitScreen();

    /** Opens the task in split screen (the card removes its listener when it goes). */
    final ImageView mSplitScreenTaskButton;
    private final ImageView mPrimaryIcon;
    private final ImageView mSecondaryIcon;
    private final TextView mTitle;
    private final ImageView mLockButton;
    private Task mPrimaryTask;
    private TaskConfig mTaskConfig;

    public TaskViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.task_view_header_icon_size);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mPrimaryIcon = new ImageView(context);
        mSecondaryIcon = new ImageView(context);
        mSecondaryIcon.setVisibility(GONE);
        mTitle = new TextView(context);
        // The app's label, which AppMultiTaskAnimController fades in and out by this id.
        mTitle.setId(R.id.app_label);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mLockButton = new ImageView(context);
        // The padlock is drawn closed while the task is locked (activated), else open.
        mLockButton.setImageResource(R.drawable.recents_task_lock);
        mLockButton.setContentDescription(context.getString(R.string.recents_lock_task));
        mSplitScreenTaskButton = new ImageView(context);
        mSplitScreenTaskButton.setImageResource(android.R.drawable.ic_menu_crop);
        mSplitScreenTaskButton.setContentDescription(context.getString(R.string.recents_add_task));
        bar.addView(mPrimaryIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        bar.addView(mSecondaryIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(mLockButton, new LinearLayout.LayoutParams(iconSize, iconSize));
        bar.addView(mSplitScreenTaskButton, new LinearLayout.LayoutParams(iconSize, iconSize));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTaskConfig(TaskConfig taskConfig) {
        mTaskConfig = taskConfig;
        updateButtonLayout();
    }

    /** Shows the task's icon, as the first icon or, for the other task of a pair, the second. */
    public void bindToTask(Task task, TaskView taskView, boolean isPrimary) {
        ImageView iconView = isPrimary ? mPrimaryIcon : mSecondaryIcon;
        Drawable icon = task == null ? null : task.icon;
        // A task whose loader gave no icon shows its app's icon from the home's icon cache.
        if (icon == null && task != null && task.key != null) {
            icon = LauncherApplication.getActiveInstance().getIconCache().getIconForTaskHeader(task.key.baseIntent, task)
                    .map(bitmap -> (Drawable) new BitmapDrawable(getResources(), bitmap)).orElse(null);
        }
        iconView.setImageDrawable(icon);
        iconView.setVisibility(VISIBLE);
        if (isPrimary) {
            // A header rebound to another primary task starts without the pair's second icon until
            // its task is bound; a refresh of the same task (icon loaded, padlock tapped) keeps it.
            if (task != mPrimaryTask) {
                mSecondaryIcon.setImageDrawable(null);
                mSecondaryIcon.setVisibility(GONE);
            }
            mPrimaryTask = task;
            mTitle.setText(task == null ? null : task.title);
            mLockButton.setActivated(task != null && task.isHwTaskLocked);
            // A tap on the padlock locks the task in the system's list, or unlocks it, and the card shows it.
            mLockButton.setOnClickListener(taskView == null ? null : view -> {
                mPrimaryTask.isHwTaskLocked = !mPrimaryTask.isHwTaskLocked;
                HwRecentsTaskUtils.setHwTaskLocked(getContext(), getTaskPackageName(), mPrimaryTask.isHwTaskLocked);
                taskView.onIconLabelChanged(mPrimaryTask, taskView);
            });
            // The split button opens the card's task in split screen, as the card's menu does.
            Context base = taskView == null ? null : ((ContextWrapper) taskView.getContext()).getBaseContext();
            mSplitScreenTaskButton.setOnClickListener(base instanceof Activity
                    ? SPLIT_SCREEN.getOnClickListener((Activity) base, taskView) : null);
            // The icon, where the task config allows it, shows this app's tasks alone.
            mPrimaryIcon.setOnClickListener(view -> {
                if (mTaskConfig != null && mTaskConfig.isSupportIconClick() && mPrimaryTask != null) {
                    AppMultiTask.getInstance().updateCurAppTask(mPrimaryTask, AppMultiTask.MODE_CHANGE_CLICK_HEADER);
                }
            });
        }
        updateButtonLayout();
    }

    public Optional<Drawable> getPrimaryIcon() {
        return Optional.ofNullable(mPrimaryIcon.getDrawable());
    }

    public List<View> getIconViews() {
        return Arrays.asList(mPrimaryIcon, mSecondaryIcon.getVisibility() == VISIBLE ? mSecondaryIcon : null);
    }

    public View getLockButton() {
        return mLockButton;
    }

    public String getTaskPackageName() {
        return getTaskPackageName(mPrimaryTask);
    }

    public String getTaskPackageName(Task task) {
        return task == null || task.key == null ? "" : task.key.getPackageName();
    }

    /**
     * Shows the buttons that the task config allows; the lock button not on the "+" card (no task to
     * lock), the split button only for a task that can split.
     */
    public void updateButtonLayout() {
        boolean hasConfig = mTaskConfig != null;
        mLockButton.setVisibility(hasConfig && mTaskConfig.isSupportLockTask()
                && !AppMultiTask.isEmptyTask(mPrimaryTask) ? VISIBLE : GONE);
        mSplitScreenTaskButton.setVisibility(hasConfig && mTaskConfig.isSupportMultiWindow()
                && mSplitScreenTaskButton.hasOnClickListeners() ? VISIBLE : GONE);
    }

    /** The bar is as high as the card's margin above its snapshot. */
    public void updateLayout(int snapshotMargin) {
        getLayoutParams().height = snapshotMargin;
        requestLayout();
    }

    public void clearResourceOnDestroy() {
        mPrimaryIcon.setImageDrawable(null);
        mSecondaryIcon.setImageDrawable(null);
        mPrimaryTask = null;
    }

    public void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + "TaskViewHeader: " + getTaskPackageName() + " title=" + mTitle.getText());
    }
}
