/*
 * Loads a remote task's snapshot through SuperRecentsManager on the loading handler, then on the
 * publish executor copies the remote icon, labels and source tips into the Task and passes a
 * wrapper to the callback. Each call posts one asynchronous message and returns the request so the
 * caller can cancel it; cancel() removes a pending post, and the canceled flag stops a run already
 * underway from publishing.
 */
package com.huawei.android.launcher.superrecents.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * RemoteSnapshotFetcher
 *
 */
public class RemoteSnapshotFetcher implements SnapshotFetcher {
    private final Handler mLoadingHandler;
    private final Executor mPublishExecutor;

    /**
     * constructor
     *
     * @param loadingHandler
     * @param publishExecutor
     */
    public RemoteSnapshotFetcher(Handler loadingHandler, Executor publishExecutor) {
        mLoadingHandler = loadingHandler;
        mPublishExecutor = publishExecutor;
    }

    /**
     * updateSnapshotInBackground
     *
     * @param deviceInfo
     * @param task
     * @param callback
     *
     * @return ThumbnailLoadRequest
     */
    @Override
    // CHECKSTYLE:OFF
    public ThumbnailLoadRequest updateSnapshotInBackground(EnhancedDeviceBasicInfo deviceInfo,
            Task task, Consumer<ThumbnailDataWrapper> callback) {
        // Without a task or a callback nothing is posted and null is returned, so callers must
        // handle a null request.
        if (task == null || callback == null) {
            return null;
        }
        // Asks for full resolution (false) and records the task id for getTaskId().
        ThumbnailLoadRequest request = new ThumbnailLoadRequest(mLoadingHandler, false, task.key.id) {
            @Override
            public void run() {
                // The fetch runs on the loading handler's thread, with deviceInfo supplying the
                // device id.
                Optional<ThumbnailDataWrapper> remoteDeviceSnapshot =
                        SuperRecentsManager.getInstance().getRemoteDeviceSnapshot(deviceInfo.getDeviceId(),
                                task.key.id);
                if (!remoteDeviceSnapshot.isPresent()) {
                    Logger.info("RemoteSnapshotFetcher", "run: remote thumbnail is empty");
                }
                // Checked after the fetch, and again when publishing, so a cancelled request
                // publishes nothing.
                if (isCanceled()) {
                    return;
                }
                mPublishExecutor.execute(() -> {
                    if (isCanceled()) {
                        return;
                    }
                    remoteDeviceSnapshot
                            // CHECKSTYLE:ON
                            .ifPresent((thumbnail) -> {
                                // Task fields are written only on the publish executor, and only
                                // when a snapshot exists.
                                task.icon = thumbnail.getRemoteTaskIcon();
                                task.titleDescription = buildContentDescription(thumbnail.getRemoteTaskApplicationLabel(),
                                        thumbnail.getRemoteTaskActivityLabel());
                                task.title = thumbnail.getRemoteTaskActivityLabel();
                                task.taskSourceTips = thumbnail.getSourceDeviceTips();
                            });
                    // set empty snapshot if not exist
                    callback.accept(remoteDeviceSnapshot.orElse(new ThumbnailDataWrapper(new ThumbnailData())));
                    // The callback runs before onEnd() and the running flag is cleared last, so
                    // isRunning() is still true inside the callback.
                    onEnd();
                    setIsRunning(false);
                });
            }
        };
        Message message = Message.obtain(mLoadingHandler, request);
        message.setAsynchronous(true);
        message.sendToTarget();
        return request;
    }

    /**
     * Builds the task's titleDescription: ("Mail", "Inbox") gives "Mail Inbox", equal labels give
     * one copy, and an empty side yields the other label.
     */
    private String buildContentDescription(String applicationLabel, String activityLabel) {
        if (TextUtils.isEmpty(activityLabel)) {
            return applicationLabel;
        }
        if (TextUtils.isEmpty(applicationLabel)) {
            return activityLabel;
        }
        if (applicationLabel.equals(activityLabel)) {
            return applicationLabel;
        }
        return applicationLabel + " " + activityLabel;
    }
}
