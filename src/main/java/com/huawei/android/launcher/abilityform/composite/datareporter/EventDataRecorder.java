/*
 * Measures how long forms with composed info stay visible and how often they refresh, and passes
 * click and delete actions to a data ability through provider calls. An exposure span starts in a
 * started list when a form is visible on a page change, stack page change or UI refresh. It ends
 * when the form hides or the page changes, and only spans over half a second move into a finished
 * list capped at 300. The getters turn finished spans into Gson JSON and remove them. Refresh
 * reports use up the request time and response JSON stored for each form, then add one to that
 * form's counter.
 */
package com.huawei.android.launcher.abilityform.composite.datareporter;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.Command;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshManager;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event data recorder
 *
 */

public class EventDataRecorder {
    private static final String TAG = "EventDataRecorder";
    /**
     * A span must last longer than this to be kept; exactly 500 ms is dropped.
     */
    private static final int EXPOSED_TIME_OVER_HALF_SECOND_MS = 500;
    /**
     * Every provider call in this class goes to this URI with the method notifyUserActions.
     */
    private static final Uri CLICK_REPORT_URI = Uri.parse(
            "dataability://com.huawei.ohos.suggestion.xiaoyirecommender.XiaoyiRecommenderDataAbility");
    /**
     * Guards lazy creation of the singleton; getInstance also holds the class monitor, so creation
     * is serialized by both locks.
     */
    private static final Object LOCK = new Object();
    private static EventDataRecorder mReporter;

    /**
     * Spans that have started but not ended; they are removed here once they are ended.
     */
    private final List<ExposeTimeRecord> mExposeTimeRecordTempList = new CopyOnWriteArrayList<>();
    /**
     * Finished spans longer than the threshold, waiting to be read by the getters; addRecord is
     * the only place that adds to this list, which keeps it at 300 entries or fewer.
     */
    private final List<ExposeTimeRecord> mExposedTimeRecordList = new CopyOnWriteArrayList<>();
    /**
     * Maps a formId to the time of its last request; a refresh report removes the entry when it
     * reads it.
     */
    private final Map<Long, Long> mRequestTimeMap = new ConcurrentHashMap<>(8);
    /**
     * Maps a formId to the last non-null response JSON; a refresh report removes the entry when it
     * reads it.
     */
    private final Map<Long, String> mReceiveJsonMap = new ConcurrentHashMap<>(8);
    /**
     * Counts refresh reports for each formId since the last counterClear.
     */
    private final Map<Long, Integer> mRefreshTimesMap = new ConcurrentHashMap<>(8);
    /**
     * Observers told about page changes, on the thread that calls the recording method.
     */
    private final List<ExposeObserver> mObservers = new CopyOnWriteArrayList<>();

    private EventDataRecorder() {
    }

    /**
     * Get a instance of event data recorder.
     *
     * @return Instance of EventDataRecorder
     */
    public static synchronized EventDataRecorder getInstance() {
        synchronized (LOCK) {
            if (mReporter == null) {
                mReporter = new EventDataRecorder();
            }
            return mReporter;
        }
    }

    /**
     * Report for click child form
     *
     * @param info the AbilityFormInfo of child form
     */
    public void reportChildFormClickEvent(LauncherAbilityFormInfo info) {
        // Runs on AsyncTask's shared thread pool, so the checks and the provider call stay off the
        // caller's thread.
        AsyncTask<Void, Void, Void> childFormClickTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Only info type 2 that has an intent is reported; a null info or any other type
                // returns without sending anything.
                if (info == null || info.getInfoType() != 2
                        || info.getIntent() == null) {
                    return null;
                }
                Bundle bundleExtra = info.getIntent().getBundleExtra("ohos.extra.param.key.form_customize");
                if (bundleExtra == null) {
                    Logger.info(TAG, "This form does not have a bundleExtra");
                    return null;
                }
                ComposedAbilitiesInfo composedAbilitiesInfo = info.getComposedInfo();
                if (composedAbilitiesInfo == null) {
                    return null;
                }
                // The serviceId comes from the form's customize bundle, while every other field
                // comes from the composed info.
                reportClickEvent(composedAbilitiesInfo, bundleExtra.getString("serviceId"));
                return null;
            }
        };
        childFormClickTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Report for click app
     *
     * @param recommendAppInfo app info
     */
    public void reportAppClickEvent(RecommendAppInfo recommendAppInfo) {
        AsyncTask<Void, Void, Void> appClickTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (recommendAppInfo == null) {
                    return null;
                }

                // The click is credited to the parent form's composed info, with the app's own
                // serviceId.
                LauncherAbilityFormInfo parentFormInfo = recommendAppInfo.getParentAbilityInfo();
                if (parentFormInfo == null) {
                    return null;
                }

                ComposedAbilitiesInfo info = parentFormInfo.getComposedInfo();
                if (info == null) {
                    return null;
                }
                reportClickEvent(info, recommendAppInfo.getServiceId());
                return null;
            }
        };
        appClickTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a CLICK action bundle from the composed info and sends it through a provider call.
     * The bundle is built before the launcher check, so when there is no launcher nothing is sent.
     */
    private void reportClickEvent(ComposedAbilitiesInfo info, String serviceId) {
        Logger.info(TAG, "receive click event for suggestion");

        Bundle params = new Bundle();
        params.putString("opType", "CLICK");
        params.putLong("formId", info.getParentAbilityFormId());
        params.putString("serviceId", serviceId);
        params.putString("recId", info.getRecId());
        params.putInt("subRecId", info.getSubRecId());
        params.putString("portfolioId", info.getPortfolioId());
        params.putInt("portfolioState", info.getPortfolioState());
        params.putString("portfolioName", info.getPortfolioName());
        // The refresh manager is asked for the coexisting scene card ids using the parent form id.
        String coexistingSceneCardIds = ParentAbilityRefreshManager.getInstance()
                .getCoexistingSceneCardIds(info.getParentAbilityFormId());
        params.putString("coexistingSceneCardIds", coexistingSceneCardIds);

        if (Launcher.getLauncher() == null) {
            return;
        }
        ProviderCallUtils.providerCall(Launcher.getLauncher().getApplicationContext(), CLICK_REPORT_URI,
                "notifyUserActions", null, params);
    }

    /**
     * When the list already holds 300 entries, the oldest entry at index 0 is dropped before the
     * new one is appended.
     */
    private void addRecord(ExposeTimeRecord exposeTimeRecord) {
        if (mExposedTimeRecordList.size() == 300) {
            mExposedTimeRecordList.remove(0);
        }
        mExposedTimeRecordList.add(exposeTimeRecord);
    }

    private void recordExposeStart(ExposeTimeRecord record) {
        Logger.info(TAG, "recordExposeStart");
        mExposeTimeRecordTempList.add(record);
    }

    /**
     * Stamps the end time as now but leaves the record in the started list, so callers must remove
     * it. For example, a start of 1000 and an end of 1600 gives 600 ms, which is kept; an end of
     * 1500 gives exactly 500 ms, which is dropped.
     */
    private void recordExposeEnd(ExposeTimeRecord record) {
        Logger.info(TAG, "recordExposeEnd");
        record.setEndTime(System.currentTimeMillis());
        if (record.getEndTime() - record.getStartTime() > EXPOSED_TIME_OVER_HALF_SECOND_MS) {
            addRecord(record);
        }
    }

    /**
     * Record the expose end when the form is visible change from 1 to 0
     *
     * @param info the AbilityForm info
     */
    public void recordExposeEndByFormInfo(LauncherAbilityFormInfo info) {
        // Only info type 1 is handled, and any open span is looked up by its formId.
        if (info == null || info.getInfoType() != 1) {
            Logger.info(TAG, "recordExposeEndByFormInfo invalid info");
            return;
        }

        long formId = info.getFormId();
        ExposeTimeRecord tempRecord = null;
        // Only the first started record with this formId is ended; any later duplicates stay in
        // the list.
        for (ExposeTimeRecord r : mExposeTimeRecordTempList) {
            if (r.getFormId() == formId) {
                tempRecord = r;
                recordExposeEnd(r);
                break;
            }
        }
        // The record is removed after the loop has finished.
        if (tempRecord != null) {
            mExposeTimeRecordTempList.remove(tempRecord);
        }
    }

    /**
     * Record the expose end of all started records
     */
    public void recordExposeEndAll() {
        // Ends each started record, keeping only those over the threshold, and then empties the
        // started list.
        for (ExposeTimeRecord record : mExposeTimeRecordTempList) {
            recordExposeEnd(record);
        }
        mExposeTimeRecordTempList.clear();
    }

    /**
     * Record the expose start when ui refresh
     *
     * @param info composed info
     */
    public void recordExposeStartOnRefresh(ComposedAbilitiesInfo info) {
        AsyncTask<Void, Void, Void> recordUiRefreshTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (info == null) {
                    Logger.warn(TAG, "recordExposeStartOnRefresh invalid info");
                    return null;
                }
                LauncherAbilityFormInfo newPaInfo = info.getParentInfo();
                // Any open span for the parent form is ended first, so a refresh starts a new span
                // instead of adding a second one for the same form.
                recordExposeEndByFormInfo(newPaInfo);
                // check visible on screen.
                if (AbilityFormUtil.isAbilityFormVisible(newPaInfo)) {
                    ExposeTimeRecord record = new ExposeTimeRecord(info);
                    recordExposeStart(record);
                }
                return null;
            }
        };
        recordUiRefreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Get all records to json string for report
     *
     * @return list of string for all records
     */
    public List<String> getExposeTimeRecordsAll() {
        try {
            List<String> formList = new ArrayList<>(8);
            Gson gson = new Gson();
            // A snapshot is taken so that removeAll drops only the records serialized here;
            // records added while this runs stay for the next read.
            List<ExposeTimeRecord> records = new ArrayList<>(mExposedTimeRecordList);
            for (ExposeTimeRecord record : records) {
                // record to json
                formList.add(gson.toJson(record));
            }

            // remove the taken records after getting
            mExposedTimeRecordList.removeAll(records);
            return formList;
        } catch (UnsupportedOperationException ex) {
            Logger.err(TAG, "getExposeTimeRecordsAll UnsupportedOperationException");
            return Collections.emptyList();
        } catch (Exception ex) {
            Logger.err(TAG, "Get all expose records happen error");
            return Collections.emptyList();
        }
    }

    /**
     * Get records of a recId to json string for report
     *
     * @param recId the recId of composed abilities info
     *
     * @return list of string for some records
     */
    public List<String> getExposeTimeRecordsByRecId(String recId) {
        if (TextUtils.isEmpty(recId)) {
            Logger.warn(TAG, "getExposeTimeRecordsByRecId param is null");
            return Collections.emptyList();
        }

        try {
            List<String> formList = new ArrayList<>(8);
            Gson gson = new Gson();
            long startTime = -1;
            // The list's iterator walks a snapshot, so removing from the list inside the loop does
            // not break the iteration.
            for (Iterator<ExposeTimeRecord> iterator = mExposedTimeRecordList.iterator(); iterator.hasNext(); ) {
                ExposeTimeRecord record = iterator.next();
                if (recId.equals(record.getRecId())) {
                    // record to json
                    formList.add(gson.toJson(record));
                    // After the loop this holds the start time of the last matching record in list
                    // order.
                    startTime = record.getStartTime();
                    // clear list after getting
                    mExposedTimeRecordList.remove(record);
                }
            }

            // Every record that started at or before that time is then dropped, whatever its
            // recId. For example, matches starting at 100 and 300 give 300, so a record of another
            // recId that started at 250 is also removed.
            if (startTime >= 0) {
                deleteOldRecord(startTime);
            }
            return formList;
        } catch (UnsupportedOperationException ex) {
            Logger.err(TAG, "getExposeTimeRecordsByRecId UnsupportedOperationException");
            return Collections.emptyList();
        } catch (Exception ex) {
            Logger.err(TAG, "Get expose records by recId happen error");
            return Collections.emptyList();
        }
    }

    private void deleteOldRecord(long time) {
        // drop every record that started no later than the given time
        mExposedTimeRecordList.removeIf(record -> record.getStartTime() <= time);
    }

    /**
     * Record expose time on page change
     */
    public void recordExposeOnPage() {
        // Observers are told first, on the caller's thread, before the background work is queued.
        notifyPageChanged();

        AsyncTask<Void, Void, Void> recordExposeStartTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return recordExposeStarInBackground();
            }
        };
        recordExposeStartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Closes all open spans, then starts a new span for each cached form that has composed info,
     * is info type 1 and is visible.
     */
    private Void recordExposeStarInBackground() {
        if (!mExposeTimeRecordTempList.isEmpty()) {
            recordExposeEndAll();
        }
        // The keys of the host's views map are cast to LauncherAbilityFormInfo, so a key of any
        // other type would throw inside the background task.
        ConcurrentHashMap<?, ?> cachedAbilityInfos = (ConcurrentHashMap<?, ?>) Optional.ofNullable(
                Launcher.getLauncher()).map(Launcher::getAbilityFormHost).map(AbilityFormHost::getViews).orElse(null);
        if (cachedAbilityInfos == null) {
            Logger.warn(TAG, "invalid cachedAbilityInfos");
            return null;
        }

        for (Object key : cachedAbilityInfos.keySet()) {
            LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) key;
            if (info.getComposedInfo() == null
                    || info.getInfoType() != 1
                    || !AbilityFormUtil.isAbilityFormVisible(info)) {
                continue;
            }

            ExposeTimeRecord record = new ExposeTimeRecord(info.getComposedInfo());
            recordExposeStart(record);
        }
        return null;
    }

    /**
     * Record expose time on form stack page change
     *
     * @param formStackInfo form stack info
     */
    public void recordExposeOnStackPageChange(FormStackInfo formStackInfo) {
        // Observers are told first, on the caller's thread, and then the stack items are checked
        // in the background.
        notifyPageChanged();
        AsyncTask<Void, Void, Void> recordFormStackPageChangeTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                checkToExpose(formStackInfo);
                return null;
            }
        };
        recordFormStackPageChangeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void checkToExpose(FormStackInfo formStackInfo) {
        if (formStackInfo == null) {
            Logger.warn(TAG, "invalid formStackInfo");
            return;
        }

        // Takes a copy of the stack's content list before iterating over it.
        List<ItemInfo> copyContentList = new ArrayList<>(formStackInfo.getContentList());
        if (CollectionUtil.isListEmpty(copyContentList)) {
            Logger.warn(TAG, "empty contentList");
            return;
        }

        for (ItemInfo item : copyContentList) {
            if (!(item instanceof LauncherAbilityFormInfo)) {
                continue;
            }
            LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) item;
            // Only type 1 forms that have composed info are considered. Visible forms start a span
            // and hidden forms end theirs.
            if (info.getComposedInfo() == null || info.getInfoType() != 1) {
                continue;
            }
            // check visible on screen.
            if (AbilityFormUtil.isAbilityFormVisible(info)) {
                ExposeTimeRecord record = new ExposeTimeRecord(info.getComposedInfo());
                recordExposeStart(record);
            } else {
                recordExposeEndByFormInfo(info);
            }
        }
    }

    /**
     * Record time on formInfo request internet data
     *
     * @param formId      The formId of this form
     * @param requestTime The time request internet data
     */
    public void recordTimeOnRequest(long formId, long requestTime) {
        // A later request for the same formId overwrites the earlier time.
        mRequestTimeMap.put(formId, requestTime);
    }

    /**
     * Record json string of internet response
     *
     * @param formId         The formId of this form
     * @param receiveJsonStr Json string of internet response
     */
    public void recordJsonOnReceive(long formId, String receiveJsonStr) {
        // A null response is ignored, so any JSON stored earlier for the form stays in place.
        if (receiveJsonStr != null) {
            mReceiveJsonMap.put(formId, receiveJsonStr);
        }
    }

    /**
     * Reports one refresh of the command's composed form with its timings and response JSON, then
     * adds one to that form's refresh count.
     */
    public void toReportRefreshEvent(Command command) {
        AsyncTask<Void, Void, Void> refreshEventTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ComposedAbilitiesInfo composedAbilitiesInfo = Optional.ofNullable(command)
                        .map(Command::getData).orElse(null);
                if (composedAbilitiesInfo == null) {
                    Logger.warn(TAG, "composedInfo is null, no report");
                    return null;
                }
                long formId = composedAbilitiesInfo.getParentAbilityFormId();
                long requestTime = getRequestTime(formId);
                long receiveTime = Optional.ofNullable(command).map(Command::getReceiveTime).orElse(0L);

                // A stored value of 0 means unknown, and that interval is reported as 0. For
                // example, a request at 1000, a receive at 1250 and a current time of 1300 give
                // 250 ms and 50 ms.
                long requestToReceiveMs = (requestTime == 0) ? 0 : (receiveTime - requestTime);
                long receiveToParserMs = (receiveTime == 0) ? 0 : (System.currentTimeMillis() - receiveTime);
                // Removes the stored JSON for this form, or uses an empty string when there is
                // none.
                String receiveJsonStr = mReceiveJsonMap.containsKey(formId) ? mReceiveJsonMap.remove(formId) : "";
                AbilityFormReporterUtil.reportRequestRefreshSuggestionForm(Launcher.getLauncher(),
                        composedAbilitiesInfo, requestToReceiveMs, receiveToParserMs, receiveJsonStr);
                addTimes(formId);
                return null;
            }

            // Removes the request time as it reads it, so each stored time is used by only one
            // report; when none is stored it returns 0.
            private long getRequestTime(long formId) {
                if (mRequestTimeMap.containsKey(formId)) {
                    Long time = mRequestTimeMap.remove(formId);
                    if (time != null) {
                        return time;
                    }
                }
                return 0;
            }
        };
        refreshEventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds one to the form's count, starting at 1 for a form not yet counted; for example, two
     * reports make it 2.
     */
    private void addTimes(long formId) {
        mRefreshTimesMap.merge(formId, 1, Integer::sum);
    }

    /**
     * Get all suggestion form info for report
     *
     * @return list infos for report
     */
    public List<String> getFaInfoString() {
        // Builds one formatted line for each cached form of info type 1, using the launcher's
        // workspace to resolve the page index.
        ConcurrentHashMap<?, ?> cachedAbilityInfos = (ConcurrentHashMap<?, ?>) Optional.ofNullable(
                Launcher.getLauncher()).map(Launcher::getAbilityFormHost).map(AbilityFormHost::getViews).orElse(null);
        if (cachedAbilityInfos == null) {
            Logger.warn(TAG, "getFaInfo error");
            return Collections.emptyList();
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return Collections.emptyList();
        }

        List<String> result = new ArrayList<>(8);
        for (Object key : cachedAbilityInfos.keySet()) {
            LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) key;
            if (info.getInfoType() != 1) {
                continue;
            }
            String moduleName = AbilityFormReporterUtil.getModuleName(info, info.getIntent());
            String formName = AbilityFormReporterUtil.getFormName(info, info.getIntent());
            String resultFormat =
                    "{CELLSIZE:%s,SCREENID:%d,REFRESHTIMES:%d,CELLXY:%s,formId:%s,moduleName:%s,formName:%s,"
                            + "versionCode:%s}";
            // The screen id is turned into a page index only for container -100; other containers
            // keep the raw screen id. A form with no refresh reports gets a count of 0.
            String infoString = String.format(Locale.ENGLISH, resultFormat, info.getSpanX() + "*" + info.getSpanY(),
                    (info.getContainer() == -100L ? launcher.getWorkspace().getScreenIndexById(info.getScreenId())
                            : info.getScreenId()), mRefreshTimesMap.getOrDefault(info.getFormId(), 0),
                    info.getCellX() + "," + info.getCellY(), info.getFormId(), moduleName, formName,
                    LauncherReporter.getFaVersionCode(launcher, info.getInfoPackageName()));
            result.add(infoString);
        }
        return result;
    }

    /**
     * Get count of times refresh ui
     *
     * @return total count
     */
    public int getTotalRefreshTimes() {
        // Adds up the per-form counts in the refresh map.
        int count = 0;
        for (Map.Entry<Long, Integer> entry : mRefreshTimesMap.entrySet()) {
            count += entry.getValue();
        }
        return count;
    }

    /**
     * Clear the refresh counter
     */
    public void counterClear() {
        mRefreshTimesMap.clear();
    }

    /**
     * RemoveSuggestionCallBack
     */
    public interface RemoveSuggestionCallBack {
        /**
         * xiaoyi callback of isXiaoYiShowDialog
         *
         * @param isXiaoYiShowDialog whether to pop up the dialog
         */
        void onResult(boolean isXiaoYiShowDialog);
    }

    /**
     * notifyRemoveForm to xiaoyi.
     *
     * @param info    AbilityForm info
     * @param notifyCallBack notifyCallBack
     */
    public void notifyRemoveForm(LauncherAbilityFormInfo info, RemoveSuggestionCallBack notifyCallBack) {
        // The bundle is built on the caller's thread from info, so info must be non-null. The
        // provider call runs on the thread pool.
        Bundle params = new Bundle();
        params.putString("opType", "CLICK_DELETE");
        params.putLong("formId", info.getFormId());
        params.putString("portfolioId",info.getPortfolioId());
        params.putInt("sceneType", info.getSceneType());
        params.putBoolean("isInFormStack", AbilityFormUtil.isInAbilityStackGroup(info));
        // send providerCall with multi thread
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            Logger.info(TAG, "notifyRemoveForm click_delete event for suggestion");
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            // The callback runs on the pool thread, and only when the call returns a result; it
            // receives isXiaoYiShowDialog, which is false if missing.
            ProviderCallUtils.providerCall(launcher.getApplicationContext(), CLICK_REPORT_URI,
                    "notifyUserActions", null, params)
                    .ifPresent(
                        result -> notifyCallBack.onResult(result.getBoolean("isXiaoYiShowDialog", false))
                    );
        }, "EventDataRecorder.notifyRemoveForm"));
    }

    /**
     * Add expose observer
     *
     * @param observer expose observer
     */
    public void addObserver(ExposeObserver observer) {
        // A null observer or one already in the list is ignored, so each observer is stored at
        // most once.
        if (observer == null || mObservers.contains(observer)) {
            Logger.warn(TAG, "addObserver observer == null || mObservers.contains(observer)");
            return;
        }
        mObservers.add(observer);
    }

    /**
     * Remove expose observer
     *
     * @param observer expose observer
     */
    public void removeObserver(ExposeObserver observer) {
        if (observer == null || !mObservers.contains(observer)) {
            Logger.warn(TAG, "removeObserver observer == null || !mObservers.contains(observer)");
            return;
        }
        mObservers.remove(observer);
    }

    /**
     * Calls each observer in turn on the current thread, working from a copy of the list.
     */
    private void notifyPageChanged() {
        List<ExposeObserver> obs = getObservers();
        obs.forEach(ExposeObserver::onStatusChanged);
    }

    private List<ExposeObserver> getObservers() {
        // Copies the list, so observers that add or remove themselves during a callback do not
        // change the iteration.
        List<ExposeObserver> obs = new ArrayList<>(mObservers.size());
        obs.addAll(mObservers);
        return obs;
    }

    /**
     * Expose observer interface
     *
     */
    public interface ExposeObserver {
        /**
         * Callback as status changed
         */
        void onStatusChanged();
    }
}
