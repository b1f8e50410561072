package com.huawei.android.launcher.productive.rencent.quickstep;

import android.content.Context;

import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.TaskIconCache;
import com.huawei.android.launcher.quickstep.TaskThumbnailCache;
import com.huawei.android.launcher.utils.thread.MainThreadInitializedObject;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The recent tasks as the PC desktop shows them: the tasks, icons, thumbnails and system UI binder
 * of the device's RecentsModel, and the thumbnail changes it reports, handed on to the PC views.
 */
public class PcRecentsModel {
    public static final MainThreadInitializedObject<PcRecentsModel> INSTANCE =
            new MainThreadInitializedObject<>(PcRecentsModel::new);

    private final RecentsModel mModel;

    private final List<TaskThumbnailChangeListener> mListeners = new CopyOnWriteArrayList<>();

    private PcRecentsModel(Context context) {
        mModel = RecentsModel.INSTANCE.get(context);
        mModel.addThumbnailChangeListener(new RecentsModel.TaskThumbnailChangeListener() {
            @Override
            public Optional<Task> onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
                Optional<Task> updated = Optional.empty();
                for (TaskThumbnailChangeListener listener : mListeners) {
                    Optional<Task> task = listener.onTaskThumbnailChanged(taskId, thumbnailData);
                    updated = task.isPresent() ? task : updated;
                }
                return updated;
            }

            /** The PC recents are the launcher's own. */
            public boolean isThirdLauncherRecentsView() {
                return false;
            }
        });
    }

    /** Told when a task's thumbnail changes; returns the task it updated, if any. */
    public interface TaskThumbnailChangeListener {
        Optional<Task> onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData);

        /** Whether the listener is the recents view of another home app. */
        boolean isThirdLauncherRecentsView();
    }

    /** Loads the tasks and hands them to the callback (null: just refresh); returns the load's id. */
    public int getTasks(Consumer<List<Task>> callback) {
        return mModel.getTasks(callback);
    }

    public boolean isTaskListValid(int changeId) {
        return mModel.isTaskListValid(changeId);
    }

    public void notifyTaskChangeIdChanged() {
        mModel.notifyTaskChangeIdChanged();
    }

    public TaskIconCache getIconCache() {
        return mModel.getIconCache();
    }

    public TaskThumbnailCache getThumbnailCache() {
        return mModel.getThumbnailCache();
    }

    public ISystemUiProxy getSystemUiProxy() {
        return mModel.getSystemUiProxy();
    }

    public boolean isFromApp() {
        return mModel.isFromApp();
    }

    /** The thumbnails of this device's tasks that the gesture captured. */
    public Map<Integer, ThumbnailData> getThumbnailDataInfoMap() {
        return mModel.getThumbnailDataInfoMap(null);
    }

    public void addThumbnailChangeListener(TaskThumbnailChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeThumbnailChangeListener(TaskThumbnailChangeListener listener) {
        mListeners.remove(listener);
    }
}
