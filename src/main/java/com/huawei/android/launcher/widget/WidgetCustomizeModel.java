/*
 * Renders preview bitmaps for pages of the widget picker on background AsyncTasks and hands each
 * finished page back to the container. prepareLoadWidgetPreviewsTask first prunes running tasks
 * outside the container's page bounds. It then starts a task whose start delay and thread priority
 * depend on the page's distance from the container's target page. The background callback renders
 * one bitmap per provider or shortcut item and re-checks cancellation. The post-execute callback
 * drops the task from mRunningTasks and passes the page data to the container before the bitmaps
 * are cleared. mRunningTasks is shared by scheduling, pruning, re-prioritizing and cancelling.
 */
package com.huawei.android.launcher.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Process;
import android.os.UserHandle;
import android.util.Size;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ResolveInfoUserCompat;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WidgetCustomizeModel {
    /**
     * Tasks started and not yet finished; entries leave through the post-execute callback,
     * pruning, or cancelAllTasks.
     */
    private List<AppsCustomizeAsyncTask> mRunningTasks;
    private WidgetCustomizeContainer mWidgetCustomizeContainer;

    public WidgetCustomizeModel(WidgetCustomizeContainer widgetCustomizeContainer) {
        mWidgetCustomizeContainer = widgetCustomizeContainer;
        mRunningTasks = new ArrayList<>(8);
    }

    /**
     * Runs on the task's worker thread. Before the loop and before each item it re-applies the
     * task's stored priority, so changes from the priority methods take effect between items. A
     * cancelled task stops at the next item boundary. Items that are neither providers nor
     * shortcuts add no bitmap, so image indices match item indices only when every item is one of
     * those two types.
     */
    public void loadWidgetPreviewsInBackground(AppsCustomizeAsyncTask task,
            AsyncTaskPageData data) {
        if (data == null) {
            return;
        }
        if (task != null) {
            // We use the thread priority to throttle the amount of cpu time
            // allocated to the priority thread
            task.syncThreadPriority();
        }

        List<Object> widgets = data.mItems;
        List<Bitmap> generatedImages = data.mGeneratedImages;
        int count = widgets.size();
        for (int index = 0; index < count; index++) {
            if (task != null) {
                if (task.isCancelled()) {
                    return;
                } else {
                    // We use the thread priority to throttle the amount of cpu
                    // time
                    // allocated to the priority thread
                    task.syncThreadPriority();
                }
            }

            Object object = widgets.get(index);
            if (object instanceof AppWidgetProviderInfo) {
                AppWidgetProviderInfo info = (AppWidgetProviderInfo) object;
                // The span comes from the Launcher's grid sizing for this provider; it is passed
                // on unscaled, bounded by the page's maximum image size.
                Spans item = Launcher.getLauncher().getSpanForWidget(info);
                int unScaledWidth = item.getSpanX(ModelWriter.getCellCountX());
                int unScaledHeight = item.getSpanY(ModelWriter.getCellCountY());
                Bitmap bmp = mWidgetCustomizeContainer.getWidgetPreview(info,
                        new Spans(unScaledWidth, unScaledHeight),
                        data.mMaxImageWidth, data.mMaxImageHeight);
                generatedImages.add(bmp);
            } else if (object instanceof ResolveInfoUserCompat) {
                ResolveInfoUserCompat shortcut = (ResolveInfoUserCompat) object;
                ResolveInfo info = shortcut.mResolveInfo;
                UserHandle userHandle = shortcut.getUserHandle();
                final Bitmap bmp = mWidgetCustomizeContainer.getShortcutPreview(info, userHandle);
                generatedImages.add(bmp);
            }
        }
    }

    /**
     * Start delay in milliseconds: 200 per page of distance from the target page, never below 0.
     * For example, target page 3 and page 5 give 400 ms, and the target page itself gives 0.
     */
    private int getSleepForPage(int page) {
        int position = getWidgetPageLoadPriority(page);
        return DataProcessUtil.getMaxValue(0,
                200 * position);
    }

    /**
     * Input and output of one page's task: the items to render, the bitmaps produced for them, the
     * size bound, and the two callbacks the task invokes.
     */
    public static class AsyncTaskPageData {
        final int mPage;
        final List<Object> mItems;
        final List<Bitmap> mGeneratedImages;
        final int mMaxImageWidth;
        final int mMaxImageHeight;
        final AsyncTaskCallback mDoInBackgroundCallback;
        final AsyncTaskCallback mPostExecuteCallback;

        public AsyncTaskPageData(int page, List<Object> items, Size maxImageSize,
                AsyncTaskCallback bgFunc, AsyncTaskCallback postFunc) {
            mPage = page;
            mItems = items;
            mGeneratedImages = new ArrayList<>(16);
            mMaxImageWidth = maxImageSize.getWidth();
            mMaxImageHeight = maxImageSize.getHeight();
            mDoInBackgroundCallback = bgFunc;
            mPostExecuteCallback = postFunc;
        }

        /**
         * Recycles every generated bitmap only when cancelled, then always empties the list. After
         * a normal finish the bitmaps themselves survive for whatever kept them during
         * onSyncWidgetPageItems.
         */
        void cleanup(boolean cancelled) {
            // Clean up bitmaps that were created in the background thread
            if (mGeneratedImages != null) {
                if (cancelled) {
                    Logger.info("AsyncTaskPageData cleanup generatedImages recycle");
                    int count = mGeneratedImages.size();
                    for (int i = 0; i < count; i++) {
                        Bitmap b = mGeneratedImages.get(i);
                        b.recycle();
                    }
                }
                mGeneratedImages.clear();
            }
        }

        public List<Bitmap> getGeneratedImages() {
            return mGeneratedImages;
        }

        public List<Object> getItems() {
            return mItems;
        }

        public int getPage() {
            return mPage;
        }
    }

    /**
     * loads the widget previews of one page
     *
     *
     */
    public static class AppsCustomizeAsyncTask
            extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {
        private int mPage;
        private int mThreadPriority;

        AppsCustomizeAsyncTask(int page) {
            this.mPage = page;
            this.mThreadPriority = Process.THREAD_PRIORITY_DEFAULT; // one
                                                                    // normal
                                                                    // thread
        }

        @Override
        protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
            // Exactly one data object is expected; otherwise null is returned and onPostExecute
            // does nothing.
            if (params.length != 1) {
                return null;
            }
            // load each widget's bitmap here
            params[0].mDoInBackgroundCallback.run(this, params[0]);
            // Returning the same object delivers it to onPostExecute on the main thread.
            return params[0];
        }

        @Override
        protected void onPostExecute(AsyncTaskPageData result) {
            if (result != null) {
                result.mPostExecuteCallback.run(this, result);
            }
        }

        /**
         * Sets the priority of the calling thread, so it affects this task only when called from
         * the worker thread.
         */
        public void syncThreadPriority() {
            Process.setThreadPriority(mThreadPriority);
        }

        public int getPage() {
            return mPage;
        }

        /**
         * Only stores the value; it takes effect the next time syncThreadPriority runs.
         */
        public void setThreadPriority(int priority) {
            this.mThreadPriority = priority;
        }
    }

    /**
     * The result is the distance between the page and the container's target page; for example,
     * page 1 with target 4 gives 3.
     */
    private int getWidgetPageLoadPriority(int page) {
        // Use last-load as the default priority
        int minPage = Integer.MAX_VALUE;

        int toPage = mWidgetCustomizeContainer.getToPage();
        for (AppsCustomizeAsyncTask task : mRunningTasks) {
            int taskPage = Math.abs(task.getPage() - toPage);
            minPage = taskPage;
        }
        int lastPage = Math.abs(page - toPage);
        return lastPage;
    }

    /**
     * Distance 0, the target page itself, gets the value 1; every other page gets
     * THREAD_PRIORITY_LOWEST.
     */
    private int getThreadPriorityForPage(int page) {
        int priorityLevel = getWidgetPageLoadPriority(page);
        if (priorityLevel <= 0) {
            // higher thread priority
            return 1;
        } else {
            // lowest thread priority
            return Process.THREAD_PRIORITY_LOWEST;
        }
    }

    /**
     * Cancels and forgets each task whose page lies outside the container's lower and upper
     * bounds, without interrupting it. Kept tasks get a priority recomputed from the current
     * target page.
     */
    private void pruneRunningTasks() {
        Iterator<AppsCustomizeAsyncTask> iter = mRunningTasks.iterator();
        while (iter.hasNext()) {
            AppsCustomizeAsyncTask task = iter.next();
            int page = task.getPage();
            if (page < mWidgetCustomizeContainer.getAssociatedLowerPageBound()
                    || page > mWidgetCustomizeContainer.getAssociatedUpperPageBound()) {
                task.cancel(false);
                iter.remove();
            } else {
                task.setThreadPriority(getThreadPriorityForPage(page));
            }
        }
    }

    public void prepareLoadWidgetPreviewsTask(int page, List<Object> items, Size size) {
        if (size == null || items == null) {
            return;
        }

        // Pruning runs before the new task is added, so it only judges older tasks.
        pruneRunningTasks();
        // The delay is fixed here from the current target page, not when the task begins running.
        final int sleepForPageDelay = getSleepForPage(page);
        AsyncTaskCallback doInBackgroundCallback = (task, data) -> {
            if ((task == null) || (data == null)) {
                Logger.info("WidgetCustomizeModel ",
                    "prepareLoadWidgetPreviewsTask. task or data is null");
                return;
            }
            try {
                try {
                    // An interrupted or failed sleep is logged and loading still goes ahead.
                    TimeUnit.MILLISECONDS.sleep(sleepForPageDelay);
                } catch (InterruptedException e) {
                    Logger.info("WidgetCustomizeModel ",
                            "prepareLoadWidgetPreviewsTask sleep interrupted");
                } catch (Exception e) {
                    Logger.warn("WidgetCustomizeModel ",
                        "prepareLoadWidgetPreviewsTask. Unkonwn error.");
                }
                loadWidgetPreviewsInBackground(task, data);
            } finally {
                // If cancelled during loading, the bitmaps made so far are recycled here on the
                // worker thread.
                if (task.isCancelled()) {
                    data.cleanup(true);
                }
            }
        };

        AsyncTaskCallback postExecuteCallback = (task, data) -> {
            if ((task == null) || (data == null)) {
                Logger.info("WidgetCustomizeModel ",
                    "prepareLoadWidgetPreviewsTask. task or data is null");
                return;
            }
            try {
                // Removed before the cancel check, so mRunningTasks is updated even when the
                // result is discarded.
                mRunningTasks.remove(task);
                if (task.isCancelled()) {
                    return;
                }
                mWidgetCustomizeContainer.onSyncWidgetPageItems(data);
            } finally {
                // Runs whether or not the container was called; bitmaps are recycled only for a
                // cancelled task.
                data.cleanup(task.isCancelled());
            }
        };

        AsyncTaskPageData data = new AsyncTaskPageData(page, items, size, doInBackgroundCallback,
                postExecuteCallback);
        AppsCustomizeAsyncTask task = new AppsCustomizeAsyncTask(page);
        task.setThreadPriority(getThreadPriorityForPage(page));
        // Uses the shared thread pool, so several pages can render in parallel; the task is
        // tracked only after it has been started.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        mRunningTasks.add(task);
    }

    public interface AsyncTaskCallback {
        void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
    }

    // recomputes the thread priority of every running task from its page
    public void updateAllTasksPriority() {
        for (AppsCustomizeAsyncTask task : mRunningTasks) {
            task.setThreadPriority(getThreadPriorityForPage(task.getPage()));
        }
    }

    // tasks for pages in another direction get the lowest thread priority
    public void updateRelativeTasksPriority(int currentPage) {
        for (AppsCustomizeAsyncTask task : mRunningTasks) {
            int page = task.getPage();
            // Pages in the same direction as currentPage keep their distance-based priority.
            if (mWidgetCustomizeContainer.isPageInSameDirection(currentPage, page)) {
                task.setThreadPriority(getThreadPriorityForPage(page));
            } else {
                task.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            }
        }
    }

    public void cancelAllTasks() {
        if (mRunningTasks == null) {
            return;
        }

        Iterator<AppsCustomizeAsyncTask> iter = mRunningTasks.iterator();
        while (iter.hasNext()) {
            AppsCustomizeAsyncTask task = iter.next();
            // cancel(false) does not interrupt: a running task stops at its next per-item check,
            // and its finally block recycles its bitmaps.
            task.cancel(false);
            iter.remove();
        }
    }
}
