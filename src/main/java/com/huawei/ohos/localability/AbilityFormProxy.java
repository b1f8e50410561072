/*
 * Acts as the client of a remote form service: it sends Binder transactions to acquire, delete,
 * query and notify forms, takes the service's callbacks through FormClientStub, and renders each
 * form into a FrameLayout container. An acquire flows through doAcquireForm, sendAcquireFormReq,
 * recordAcquireIntent and handleAcquireResult into handleFormMessage and applyFormView; later
 * pushes from the service enter handleAcquiredOrUpdated and reach the same renderer. Per-form
 * state lives in maps keyed by form id and form index, guarded by lock, with a striped per-id lock
 * taken first where both are held. When the service binder dies, binderDeathRecipient reconnects
 * and replays the stored intents, or leaves the retry to broadcast receivers.
 */
package com.huawei.ohos.localability;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.huawei.android.os.TraceEx;
import com.huawei.ohos.localability.FormException.FormError;
import com.huawei.ohos.localability.base.form.AbilityStartUtils;
import com.huawei.ohos.localability.base.form.BundleManagerProxy;
import com.huawei.ohos.localability.base.form.FormBundle;
import com.huawei.ohos.localability.base.form.FormContextFactory;
import com.huawei.ohos.localability.base.form.FormIndexGenerator;
import com.huawei.ohos.localability.base.form.FormIntent;
import com.huawei.ohos.localability.base.form.ServiceConnectUtils;
import com.huawei.ohos.localability.base.form.StringBuilders;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton. Nested maps are keyed first by the form id the service returns, then by
 * a form index that tells apart several hosts of the same id in this process, at most
 * MAX_FORM_NUM_PER_HOST (2) per id. Where both locks are nested, the object from getFormLock is
 * taken before lock; a new code path that nests them the other way round can deadlock against
 * handleFormMessage or onFormsUninstalled.
 */
class AbilityFormProxy {
    private static final String TAG = "AbilityFormProxy-031";

    /**
     * Index given to previews by fillAcquireIntent when isPreview is true. The layout and view
     * saved under it are handed over to the first real index by getLayoutPair and getPrevView, so
     * a previewed container is reused by the later acquire.
     */
    private static final Long DEFAULT_FORM_INDEX = -1L;

    /**
     * Form id to (form index to pair of layout id and container). saveLayout stores -1 as the
     * layout id for instant-provider forms, the RemoteViews layout id, or previewId otherwise;
     * addPreviewView compares this id with the next RemoteViews layout id to choose between
     * reapplying and rebuilding the view.
     */
    private final Map<Long, Map<Long, Pair<Integer, FrameLayout>>> layoutMap = new HashMap<>();

    /**
     * Acquire results that arrived before any container existed for their id and index, parked by
     * deferUpdateIfNoLayout and drained by handlePendingUpdate once doAcquireForm has created the
     * layout.
     */
    private final Map<Long, Map<Long, Form>> pendingUpdateForms = new HashMap<>();

    /**
     * The view currently shown for each id and index; reapply paths look it up here instead of
     * inflating again.
     */
    private final Map<Long, Map<Long, View>> formViewMap = new HashMap<>();
    /**
     * One provider per form id, not per index; every path that replaces an entry destroys the old
     * provider first, so two hosts of one id share a single provider.
     */
    private final Map<Long, InstantProvider> instantProviderMap = new HashMap<>();
    /**
     * Filled by saveRenderCallback only when the acquire intent carried a non-empty statistic
     * session, so most forms have no entry and their acquire or update skips onFormAcquired and
     * onFormUpdated.
     */
    private final Map<Long, Map<Long, FormAcquireResult>> renderCallbackMap = new HashMap<>();
    /**
     * Delegate created for ETS forms before the acquire request; its binder is resent on every
     * reacquire and its view is deleted in cleanupForm.
     */
    private final Map<Long, InstantTsProvider.ViewDelegate> arkTsInfoMap = new HashMap<>();
    /**
     * Callback per id and index, written by handleAcquireResult and handleArkTsAcquire;
     * handleFormMessage renders without notifying when no entry exists.
     */
    private final Map<Long, Map<Long, FormCallback>> formCallbackMap = new HashMap<>();
    /**
     * Callback stored by acquirePreview before any real acquire. It is removed as soon as a
     * per-index callback is recorded, and notifyExtendInfo falls back to it while formCallbackMap
     * has none for the id.
     */
    private final Map<Long, FormCallback> pendingCallbackMap = new HashMap<>();
    /**
     * Host context per id and index. handleFormMessage stops before rendering when there is no
     * context, and reacquireAllForms skips indexes without one.
     */
    private final Map<Long, Map<Long, Context>> contextFormMap = new HashMap<>();
    /**
     * Reverse binding from a host context to the ids it shows. cleanActivityForms walks it when an
     * Activity is destroyed, and binderDied picks a context from it to register the core-ready
     * receiver.
     */
    private final Map<Context, Set<Long>> contextFormIdSet = new HashMap<>();
    /**
     * Provider keys (built by buildProviderKey) each context waits on for state callbacks;
     * notifyFormStates matches against it and notifyFormState removes a key once it has been
     * delivered.
     */
    private final Map<Context, Set<String>> contextNameSet = new HashMap<>();
    /**
     * Per context and provider key, the callbacks that get onAcquiredState; the list is dropped
     * after one delivery.
     */
    private final Map<Context, Map<String, ArrayList<FormCallback>>> contextCallbackMap = new HashMap<>();

    /**
     * Ids of temporary forms seen during a reacquire; those are not replayed to the restarted
     * service, so requestForm refuses them, the notify calls filter them out and deleteFormOp only
     * cleans them up locally.
     */
    private final Set<Long> tempFormIds = new HashSet<>();
    /**
     * Indexes acquired per id, capped at MAX_FORM_NUM_PER_HOST. The presence of a key marks the
     * form as alive: isIgnoreAcquireResult drops results for ids missing here, and update pushes
     * fan out to every index listed.
     */
    private final Map<Long, List<Long>> acquiredIndexMap = new HashMap<>();
    /**
     * Guards all maps above and is also the monitor binderDied waits on while another recovery is
     * running.
     */
    private final Object lock = new Object();
    /**
     * Created lazily by getClientStub; the same stub binder is written into every request so the
     * service can call back on it.
     */
    private volatile FormClientStub clientStub;

    /**
     * 256 striped locks chosen by id modulo 256; ids 5 and 261 share one object, so unrelated
     * forms may briefly serialize on each other.
     */
    private final Object[] formLocks = new Object[256];

    /**
     * Type taken from the form info during doAcquireForm; readers default to JAVA when an id has
     * no entry.
     */
    private final Map<Long, FormInfo.FormType> formTypeMap = new HashMap<>();
    /**
     * Ids whose rendering was released by releaseFormRender. A second release is refused while the
     * id is here, a successful acquire or cache acquire removes it, and reapplyJsView passes false
     * for its cache save while the id is listed.
     */
    private final ConcurrentSkipListSet suspendedFormIds = new ConcurrentSkipListSet<>();

    /**
     * Child form id to its parent id, written by saveParentForm from the parent-identity extra.
     */
    private final Map<Long, Long> parentFormMap = new HashMap<>();
    /**
     * Parent id to its child ids. updateFormRelations fans data out through it, and deleteForm
     * uses it to remove a whole group.
     */
    private final Map<Long, Set<Long>> childFormMap = new HashMap<>();

    /**
     * Guards mainHandler, which receivers and lifecycle callbacks read from other threads.
     */
    private final Object handlerLock = new Object();
    /**
     * Handler on the looper of the first thread that called acquireForm with a looper; recovery
     * and Activity cleanup are posted to it so they run on that thread, or run inline while it is
     * still null.
     */
    private Handler mainHandler = null;
    /**
     * One lifecycle callback object per Activity, so registerActivityCallback never registers
     * twice for the same Activity.
     */
    private Map<Context, FormActivityCallbacks> activityCallbackMap = new HashMap<>();
    private Map<Long, Boolean> formVisibleMap = new HashMap<>();

    /**
     * The intent each id and index was acquired with. Its key set is what findFormKey scans and
     * what reacquireAllForms replays, and cleanupForm does nothing for an id missing here; the
     * LinkedHashMap keeps insertion order for those scans.
     */
    private Map<Long, Map<Long, Intent>> userRequestIntentMap = new LinkedHashMap<>();
    /**
     * Per context, provider key to the intent of a form-state request; getAllIntents flattens it
     * for recovery and failure reporting.
     */
    private Map<Context, Map<String, Intent>> contextIntentMap = new HashMap<>();

    /**
     * Per-id density and font scale from the acquire intent, -1 when the extra is absent; both are
     * passed to FormContextFactory.createConfigContext when a view is built.
     */
    private Map<Long, Float> formDensityMap = new HashMap<>();
    private Map<Long, Float> formFontScaleMap = new HashMap<>();

    /**
     * Registered only after reconnectServices gives up, on the first bound context; it unregisters
     * itself after one reacquire.
     */
    private CoreSaReadyReceiver coreSaReceiver;
    /**
     * Cached service binder, linked to binderDeathRecipient in getFmsBinder and cleared in
     * binderDied so the next call fetches a fresh one.
     */
    private volatile IBinder fmsBinder = null;
    /**
     * RECOVER_NONE (0), RECOVER_BY_CORE_SA (1) or RECOVER_ON_GOING (2). Public operations throw
     * FORM_IN_RECOVER only in state 2; state 1 lets them run and fail on the missing binder
     * instead.
     */
    private volatile int recoverState = 0;
    private IFormHostCallback hostCallback;
    private FmsReadyReceiver fmsReadyReceiver;
    /**
     * Set by enableJsFormCache; nothing here resets it to false. While set, JS forms load and save
     * caches and doAcquireForm honours the acquire-by-cache extra.
     */
    private AtomicBoolean jsCacheEnabled = new AtomicBoolean(false);

    /**
     * FormClientStub.
     */
    private static class FormClientStub extends IFormClient.AbilityIFormClientStub {
        /**
         * Weak, so the stub the service holds does not keep the proxy alive; each callback returns
         * quietly, or -1, once the referent is gone.
         */
        WeakReference<AbilityFormProxy> weakProxy;

        public FormClientStub(AbilityFormProxy proxy) {
            weakProxy = new WeakReference<>(proxy);
        }

        /**
         * Forwards the service's add request to the registered host callback; -1 tells the service
         * that no host callback is registered.
         */
        @Override
        public int onAddForm(List<Intent> intent, int formSource) {
            if (weakProxy == null || intent == null) {
                Log.e(TAG, "onAddForm, weakProxy or intents is null");
                return -1;
            }

            AbilityFormProxy proxy = weakProxy.get();
            if (proxy == null || proxy.hostCallback == null) {
                Log.e(TAG, "onAddForm, unregister form host callback");
                return -1;
            }

            return proxy.hostCallback.onAddForm(intent, formSource);
        }

        /**
         * Same contract as onAddForm, for deletion: -1 when the id list is null or no host
         * callback is set.
         */
        @Override
        public int onDeleteForm(List<Long> formIds) {
            if (weakProxy == null || formIds == null) {
                Log.e(TAG, "onDeleteForm, weakProxy or intents is null");
                return -1;
            }

            AbilityFormProxy proxy = weakProxy.get();
            if (proxy == null || proxy.hostCallback == null) {
                Log.e(TAG, "onDeleteForm, unregister form host callback");
                return -1;
            }

            return proxy.hostCallback.onDeleteForm(formIds);
        }

        /**
         * ACTION_ON_ACQUIRED is 0, the same value as ACQUIRE_SUCCESS, so handleAcquiredOrUpdated
         * takes its acquire branch and may park the form when no container exists yet. The trace
         * span is ended in finally even if rendering throws, and putOhExtraInfo runs afterwards to
         * mark the stored intent.
         */
        @Override
        public void onAcquired(Form form) {
            if (weakProxy == null || form == null) {
                return;
            }
            AbilityFormProxy proxy = weakProxy.get();
            if (proxy == null) {
                return;
            }
            try {
                TraceEx.traceBegin(TraceEx.getTraceTagView(), "onAcquired formId=" + form.getId());
                proxy.handleAcquiredOrUpdated(form, FormClientConstants.ACTION_ON_ACQUIRED, false);
            } finally {
                TraceEx.traceEnd(TraceEx.getTraceTagView());
            }
            proxy.putOhExtraInfo(form);
        }

        /**
         * An error push (ACQUIRE_FORM_ERROR, 1) is reported at once when the index is 0 or a
         * container already exists; otherwise deferUpdateIfNoLayout parks it and
         * handlePendingUpdate reports it after the acquire. ACTION_ON_UPDATE is 1, not
         * ACQUIRE_SUCCESS, so normal pushes take the update branch that renders every acquired
         * index.
         */
        @Override
        public void onUpdate(Form form) {
            if (weakProxy == null || form == null) {
                return;
            }
            AbilityFormProxy proxy = weakProxy.get();
            if (proxy == null) {
                return;
            }
            if (form.getErrorCode() == FormClientConstants.ACQUIRE_FORM_ERROR) {
                if ((form.getFormIndex() == 0) || !proxy.deferUpdateIfNoLayout(form,
                    FormClientConstants.ACQUIRE_SUCCESS)) {
                    proxy.processCallbackError(form);
                }
            } else {
                proxy.handleAcquiredOrUpdated(form, FormClientConstants.ACTION_ON_UPDATE, false);
                proxy.putOhExtraInfo(form);
            }
        }

        /**
         * The provider key built from the intent selects which host contexts get the state
         * callback.
         */
        @Override
        public void onProviderFormRequest(Intent intent, int formStateType) {
            if (weakProxy == null || intent == null) {
                return;
            }
            AbilityFormProxy proxy = weakProxy.get();
            if (proxy != null) {
                String formName = proxy.buildProviderKey(intent);
                proxy.notifyFormStates(intent, formStateType, formName);
            }
        }

        /**
         * Empty lists are ignored; otherwise each id is cleaned up and its callbacks told through
         * onFormUninstalled.
         */
        @Override
        public void onUninstallForms(List<Long> forms) {
            if (weakProxy == null || forms == null || forms.isEmpty()) {
                return;
            }
            AbilityFormProxy proxy = weakProxy.get();
            if (proxy == null) {
                return;
            }
            proxy.onFormsUninstalled(forms);
        }

        /**
         * Only EVENT_FMS_READY triggers work: a reacquire of forms marked as oh-client, with
         * isOHAcquireException true, which resends the acquire request without re-rendering.
         */
        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.e(TAG, "onError, errorCode: " + errorCode + " error message is " + errorMessage);
            if (weakProxy == null) {
                Log.e(TAG, "onError, weakProxy or intents is null");
                return;
            }
            AbilityFormProxy proxy = weakProxy.get();
            if (proxy == null) {
                return;
            }
            if (errorCode == FormClientConstants.EVENT_FMS_READY) {
                proxy.reacquireAllForms(true, true);
            }
        }

    }

    /**
     * FormMainHandler.
     */
    static class FormMainHandler extends Handler {
        /**
         * Volatile so the double-checked creation in getInstance publishes a fully built handler.
         */
        private static volatile FormMainHandler instance;

        /**
         * Keys are id + "$" + index, for example "42$3"; removeRunnable uses the same format.
         */
        private final Map<String, Runnable> runnableMap = new HashMap<>();

        /**
         * Drops the runnable for one id and index and, when needRemove is true, any queued
         * EVENT_VIEW_REAPPLY messages carrying that runnable as obj, so a cleaned-up form is not
         * reapplied later.
         */
        void removeRunnable(long formId, long formIndex, boolean needRemove) {
            Runnable runnable = runnableMap.remove(formId + "$" + formIndex);
            if (runnable != null && needRemove) {
                removeMessages(FormHostConstants.EVENT_VIEW_REAPPLY, runnable);
            }
        }

        /**
         * Bound to the main looper, so every message and posted runnable runs on the UI thread.
         */
        private FormMainHandler() {
            super(Looper.getMainLooper());
        }

        static FormMainHandler getInstance() {
            if (instance == null) {
                synchronized (FormMainHandler.class) {
                    if (instance == null) {
                        instance = new FormMainHandler();
                    }
                }
            }
            return instance;
        }

        /**
         * On the main thread the task runs inline, because posting it and blocking in get would
         * wait on the very thread that has to run it. Returns null when the task throws or the
         * wait is interrupted, so callers must handle null.
         */
        public static <V> V postAndWait(FutureTask<V> futureTask) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                futureTask.run();
            } else {
                FormMainHandler.getInstance().post(futureTask);
            }

            V result = null;
            try {
                result = futureTask.get();
            } catch (ExecutionException | InterruptedException e) {
                Log.e(TAG,
                        StringBuilders.newBuilder("postAndWait meet exception: ").append(e.getMessage()).toString());
            }
            return result;
        }

        /**
         * Unlike postAndWait this does not wait: off the main thread the runnable runs later,
         * possibly after the caller has returned and released its locks.
         */
        public static void postToMain(Runnable runnable) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                FormMainHandler.getInstance().post(runnable);
            }
        }

        /**
         * EVENT_VIEW_REAPPLY messages carry the Runnable to execute in obj; other message types go
         * to the default handling.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Log.e(TAG, "msg is null");
                return;
            }
            if (msg.what == FormHostConstants.EVENT_VIEW_REAPPLY) {
                Object obj = msg.obj;
                if (obj instanceof Runnable) {
                    ((Runnable) obj).run();
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * FormActivityCallbacks.
     */
    private class FormActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * The Activity these callbacks were registered on; its forms are cleaned up when it is
         * destroyed.
         */
        Context context;

        FormActivityCallbacks(Context context) {
            this.context = context;
        }

        /**
         * The ids are copied before the loop because cleanupForm removes entries from the same
         * set, which would break iteration over it. Runs under lock since cleanupForm and
         * cleanContextResources touch the shared maps without locking themselves.
         */
        private void cleanActivityForms() {
            synchronized (lock) {
                Set<Long> formIds = contextFormIdSet.get(context);
                if (formIds != null && !formIds.isEmpty()) {
                    List<Long> copyFormIds = new ArrayList<>(formIds);
                    for (long id : copyFormIds) {
                        cleanupForm(id, true);
                    }
                }
                cleanContextResources(context);
            }
            Log.i(TAG, "clean activity forms resource success");
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // do nothing
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // do nothing
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivityPostStopped(Activity activity) {
            // do nothing
        }

        /**
         * Cleanup is posted to mainHandler when one exists, so it is serialized with recovery work
         * posted to the same looper; without a handler it runs on the calling thread.
         */
        @Override
        public void onActivityPostDestroyed(Activity activity) {
            synchronized (handlerLock) {
                if (mainHandler != null) {
                    mainHandler.post(() -> cleanActivityForms());
                    return;
                }
            }
            cleanActivityForms();
        }
    }

    /**
     * One-shot receiver used after reconnectServices failed: the core-ready broadcast signals that
     * the services can be reached again.
     */
    private class CoreSaReadyReceiver extends BroadcastReceiver {
        CoreSaReadyReceiver() {
        }

        /**
         * The finally block resets recoverState and unregisters this receiver even when a
         * reacquire throws, so recovery is attempted once per registration. isOhClient false
         * replays only forms whose stored intent lacks the oh-client flag.
         */
        private void reacquireOnCoreSaReady(Context context) {
            try {
                reacquireAllForms(false, false);
                reacquireFormStates();
            } finally {
                recoverState = FormClientConstants.RECOVER_NONE;
                context.unregisterReceiver(coreSaReceiver);
                coreSaReceiver = null;
            }
        }

        /**
         * Runs the reacquire on mainHandler when present, otherwise on the broadcast thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                Log.e(TAG, "OhFmsBroadcastReceiver param error");
                return;
            }
            Log.i(TAG, StringBuilders.newBuilder("receive broadcast:").append(intent.getAction()).toString());
            if (FormClientConstants.COMMON_EVENT_CORE_SA_READY.equals(intent.getAction())) {
                synchronized (handlerLock) {
                    if (mainHandler != null) {
                        mainHandler.post(() -> reacquireOnCoreSaReady(context));
                        return;
                    }
                }
                reacquireOnCoreSaReady(context);
            }
        }
    }

    private class FmsReadyReceiver extends BroadcastReceiver {
        FmsReadyReceiver() {
        }

        /**
         * Replays only forms whose stored intent carries the oh-client flag, with a full reacquire
         * and re-render, then resends the pending form-state requests.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "OhFmsBroadcastReceiver intent is nbull");
                return;
            }
            if (!FormClientConstants.COMMON_EVENT_OH_FMS_READY.equals(intent.getAction())) {
                return;
            }

            Log.i(TAG, "oh fms died, try to reacquire");

            synchronized (handlerLock) {
                if (mainHandler != null) {
                    mainHandler.post(() -> {
                        reacquireAllForms(true, false);
                        reacquireFormStates();
                    });
                    return;
                }
            }
            reacquireAllForms(true, false);
            reacquireFormStates();
        }
    }

    /**
     * Runs on a Binder thread when the cached service dies. It waits for any running recovery,
     * marks a new one as ongoing, retries the connection, and on success re-enables the host
     * callback and replays every form; on failure it reports every form and state as failed and
     * leaves the retry to CoreSaReadyReceiver.
     */
    private final IBinder.DeathRecipient binderDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (lock) {
                // Serializes recoveries: a second death waits here until the running one sets
                // RECOVER_NONE and calls notifyAll.
                while (recoverState == FormClientConstants.RECOVER_ON_GOING) {
                    try {
                        Log.e(TAG, "remote died, wait for previous recover finish");
                        lock.wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "wait lock occurs interrupted exception " + e);
                    }
                }
                // From here on public operations throw FORM_IN_RECOVER until the state is reset.
                recoverState = FormClientConstants.RECOVER_ON_GOING;
                // The dead binder is dropped so getFmsBinder fetches and links a fresh one.
                if (fmsBinder != null) {
                    fmsBinder.unlinkToDeath(binderDeathRecipient, 0);
                    fmsBinder = null;
                }
            }

            // Blocks this thread for up to about 30 seconds while reconnectServices retries.
            if (reconnectServices()) {
                if (hostCallback != null) {
                    try {
                        // The restarted service does not know the client stub, so the host
                        // callback is registered again when one was set.
                        enableFormHostCallback(FormClientConstants.ENABLE_FORM_HOST_CALLBACK);
                    } catch (FormException e) {
                        Log.e(TAG, StringBuilders.newBuilder("re-enableFormOperationOrNot, re-enable form host callback occurs exception:")
                                .append(e.getMessage()).toString());
                    }
                }

                // The finally block resets the state and wakes waiters even if a reacquire throws,
                // so later deaths and public calls are not blocked.
                try {
                    reacquireAllForms(false, false);
                    reacquireFormStates();
                } finally {
                    synchronized (lock) {
                        recoverState = FormClientConstants.RECOVER_NONE;
                        lock.notifyAll();
                    }
                }
                return;
            }

            Log.e(TAG, "binderDied, try to reconnect to bms and fms failed");

            // if try to reconnect to bms and fms failed, notify all form states as unknown
            Map<String, Intent> intents = getAllIntents();
            // Without a service, each pending form-state request is answered locally with UNKNOWN.
            for (String formName : intents.keySet()) {
                notifyFormStates(intents.get(formName), FormState.UNKNOWN.getValue(), formName);
            }
            // Every registered callback gets FORM_RECOVER_FAILED (4) with a bare Form carrying
            // only the id, synchronously on this Binder thread and while lock is held.
            synchronized (lock) {
                Map<Long, Map<Long, FormCallback>> callbacks = formCallbackMap;
                if ((callbacks != null) && (callbacks.size() != 0)) {
                    for (Map.Entry<Long, Map<Long, FormCallback>> callbackEntry : callbacks.entrySet()) {
                        if ((callbackEntry == null) || (callbackEntry.getValue() == null)) {
                            continue;
                        }
                        for (Map.Entry<Long, FormCallback> infoEntry : callbackEntry.getValue().entrySet()) {
                            if ((infoEntry == null)) {
                                continue;
                            }
                            FormCallback callback = infoEntry.getValue();
                            if (callback == null) {
                                continue;
                            }
                            callback.onAcquired(FormClientConstants.FORM_RECOVER_FAILED,
                                    new Form(callbackEntry.getKey()));
                        }
                    }
                }
                // State 1 is not RECOVER_ON_GOING, so public calls proceed and fail with
                // FMS_RPC_ERROR when no binder can be fetched.
                recoverState = FormClientConstants.RECOVER_BY_CORE_SA;

                lock.notifyAll();
                // Registered on the first context found in contextFormIdSet, only when no receiver
                // exists yet and at least one form is bound to a context.
                if (coreSaReceiver == null && !contextFormIdSet.isEmpty()) {
                    coreSaReceiver = new CoreSaReadyReceiver();
                    IntentFilter filter = new IntentFilter(FormClientConstants.COMMON_EVENT_CORE_SA_READY);
                    Map.Entry<Context, Set<Long>> entry = contextFormIdSet.entrySet().iterator().next();
                    entry.getKey().registerReceiver(coreSaReceiver, filter);
                }
            }
        }
    };

    /**
     * InstantView calls that may not run on other threads are posted here, to the main thread.
     */
    static final Handler formHandler = FormMainHandler.getInstance();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AbilityFormProxy sInstance = new AbilityFormProxy();

    public static AbilityFormProxy getInstance() {
        return sInstance;
    }

    /**
     * Fills the 256 stripe objects before any caller can reach getFormLock.
     */
    private AbilityFormProxy() {
        for (int i = 0; i < 256; i++) {
            formLocks[i] = new Object();
        }
    }

    /**
     * Stripe index is id modulo 256; for example id 300 maps to stripe 44.
     */
    private Object getFormLock(long formId) {
        return formLocks[Math.toIntExact(formId % 256)];
    }

    /**
     * Check whether the form manager service is ready.
     *
     * @param appType 1 checks the OpenHarmony form manager service, 2 checks the bundle and form manager services
     * @return whether the service is ready
     */
    public boolean checkFmsReady(int appType) {
        // appType 2 only checks that both proxies can be obtained; no transaction is sent.
        if (appType == 2) {
            if (BundleManagerProxy.getBmsProxy() == null) {
                Log.w(TAG, "bms not ready");
                return false;
            }
            if (ServiceConnectUtils.getFormBinder() == null) {
                Log.w(TAG, "fms not ready");
                return false;
            }
            return true;
        }
        if (appType != 1) {
            Log.e(TAG, "checkFMSReady the params appType is error");
            return false;
        }

        // appType 1 asks the service itself; a null binder or a RemoteException leaves the result
        // false.
        boolean isReady = false;
        IBinder binder = getFmsBinder();
        if (binder == null) {
            Log.w(TAG, "fms not ready");
        } else {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);
                binder.transact(FormHostConstants.CHECK_OH_FMS_READY, data, reply, 0);
                isReady = reply.readBoolean();
            } catch (RemoteException e) {
                Log.e(TAG, "checkOhFMSReady transact occurs exception:" + e.getMessage());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return isReady;
    }

    /**
     * Try to get the bms and fms proxies again, waiting one second before each attempt.
     *
     * @return whether both proxies are available
     */
    private boolean reconnectServices() {
        // Thirty attempts, each after a one-second sleep, so a failure costs about 30 seconds. An
        // interrupt is logged and the loop goes on.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Log.e(TAG, StringBuilders.newBuilder("reconnect, InterruptedException exception ")
                        .append(e.getMessage()).toString());
            }
            if (BundleManagerProxy.getBmsProxy() == null) {
                Log.w(TAG, "get bms proxy fail, try again");
                continue;
            }
            // getFmsBinder also links the death recipient, so the new binder is watched as soon as
            // it is found.
            if (getFmsBinder() != null) {
                Log.i(TAG, "get bms and fms proxy success");
                return true;
            }
            Log.w(TAG, "get fms proxy fail, try again");
        }
        return false;
    }

    /**
     * Enable form host callback.
     *
     * @param code form client constants enable form host callback.
     * @return enable result
     * @throws FormException exception
     */
    private boolean enableFormHostCallback(int code) throws FormException {
        IBinder binder = getFmsBinder();
        if (binder == null) {
            Log.e(TAG, "enableFormHostCallbackOrNot, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);

            // The stub binder is written only when enabling; a disable request carries the
            // interface token alone.
            if (code == FormClientConstants.ENABLE_FORM_HOST_CALLBACK) {
                data.writeStrongBinder(getClientStub().asBinder());
            }

            binder.transact(code, data, reply, 0);
            // An empty reply is read as the service not knowing this transaction code, reported as
            // INTERFACE_NOT_FOUND.
            if (reply.dataAvail() == 0) {
                Log.e(TAG, "enableFormHostCallbackOrNot, method does not exist");
                throw new FormException(FormError.INTERFACE_NOT_FOUND);
            }
            // A non-zero result code returns false rather than throwing; only transport failures
            // become exceptions.
            int action = reply.readInt();
            if (action != 0) {
                Log.e(TAG, "transact error, code:" + action);
            } else {
                return true;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "enableFormOperationOrNot, enable form host callback occurs exception:" + e.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "enable form host callback occurs exception:" + e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }

        return false;
    }

    /**
     * Request to add form.
     *
     * @param formId form id
     * @param intent intent
     * @return request form result.
     * @throws FormException exception
     */
    public boolean requestForm(long formId, Intent intent) throws FormException {
        // Ids must be positive; an id of 0 or below is rejected before any remote call.
        if (formId <= 0 || intent == null) {
            Log.e(TAG, "requestForm, request form or intent is invalid");
            throw new FormException(FormError.INPUT_PARAM_INVALID, "request form or intent is invalid");
        }

        synchronized (lock) {
            // A temporary form found during a reacquire is not known to the restarted service, so
            // asking for it returns false.
            if (tempFormIds.contains(formId)) {
                Log.e(TAG, "fms restarted, can not request temp form");
                return false;
            }
        }

        if (recoverState == FormClientConstants.RECOVER_ON_GOING) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }
        IBinder binder = getFmsBinder();
        if (binder == null) {
            Log.e(TAG, "requestForm, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);
            data.writeLong(formId);
            // The FormIntent is preceded by the INTENT_VALID marker, matching the layout the other
            // transactions use.
            FormIntent formIntent = new FormIntent(intent);
            data.writeInt(FormClientConstants.INTENT_VALID);
            formIntent.writeToParcel(data, 0);
            data.writeStrongBinder(getClientStub().asBinder());

            binder.transact(FormHostConstants.REQUEST_FORM, data, reply, 0);
            int ret = reply.readInt();
            // Any non-zero code is mapped through toFormError, falling back to INTERNAL_ERROR for
            // unknown codes.
            if (ret != FormClientConstants.REQUEST_SUCCESS) {
                FormError error = toFormError(ret);
                Log.e(TAG, "request form error, error code " + error);
                throw new FormException(error);
            }
        } catch (RemoteException e) {
            Log.e(TAG,
                    "requestForm, form request transact occurs exception:" + e.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "form request transact occurs exception:" + e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }

        return true;
    }

    /**
     * The flag is set even when context is null; the context is used only for the log.
     */
    public void enableJsFormCache(Context context) {
        jsCacheEnabled.set(true);
        if (context == null) {
            Log.e(TAG, "enableJsFormCache, context is null");
        }
    }

    /**
     * The callback is stored before the transaction; FormClientStub forwards onAddForm and
     * onDeleteForm to whatever is stored here.
     */
    public boolean registerFormHostCallback(IFormHostCallback callback) throws FormException {
        Log.i(TAG, "registerFormHostCallback");

        if (callback == null) {
            Log.e(TAG, "callback invalid");
            throw new FormException(FormError.INPUT_PARAM_INVALID, "registerFormHostCallback param is not correct");
        }
        hostCallback = callback;
        return enableFormHostCallback(FormClientConstants.ENABLE_FORM_HOST_CALLBACK);
    }

    public boolean unregisterFormHostCallback(IFormHostCallback callback) throws FormException {
        Log.i(TAG, "unRegisterFormHostCallback");
        // Compared by reference: only the same instance that was registered can unregister, and
        // any other returns false without a remote call.
        if (callback != hostCallback) {
            Log.e(TAG, "this callback is not register");
            return false;
        }
        hostCallback = null;
        return enableFormHostCallback(FormClientConstants.DISABLE_FORM_HOST_CALLBACK);
    }

    /**
     * Notify the visibility event of the specified forms.
     *
     * @param formIds form id list
     * @param eventType the visibility event type
     * @return set result
     * @throws FormException exception
     */
    public boolean notifyWhetherVisibleForm(List<Long> formIds, int eventType) throws FormException {
        Log.i(TAG, "notifyWhetherVisibleForm come from aar, eventType is " + eventType);
        // Accepts 1 to MAX_NOTIFY_FORM_NUM (32) ids; 33 ids throws INPUT_PARAM_INVALID before the
        // binder is fetched.
        if ((formIds == null) || (formIds.isEmpty()) || (formIds.size() > FormHostConstants.MAX_NOTIFY_FORM_NUM)) {
            Log.e(TAG, StringBuilders.newBuilder("notifyWhetherVisibleForm param error, formIds size:")
                    .append(formIds != null ? formIds.size() : 0).toString());
            throw new FormException(FormError.INPUT_PARAM_INVALID,
                    "notifyWhetherVisibleForm, formIds is empty or exceed " + FormHostConstants.MAX_NOTIFY_FORM_NUM);
        }

        IBinder binder = getFmsBinder();
        if (binder == null) {
            Log.e(TAG, "notifyWhetherVisibleForm, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);
            // Parcel layout: token, event type, id count, each id as a long, then the client stub.
            data.writeInt(eventType);
            data.writeInt(formIds.size());
            for (long id : formIds) {
                data.writeLong(id);
            }
            data.writeStrongBinder(getClientStub().asBinder());
            binder.transact(FormHostConstants.NOTIFY_VISIBLE, data, reply, 0);

            int ret = reply.readInt();

            if (ret != FormClientConstants.REQUEST_SUCCESS) {
                Log.e(TAG, "lifecycleUpdate, form lifecycle update error, code " + ret);
                FormError error = toFormError(ret);
                throw new FormException(error);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "notifyWhetherVisibleForm transact occurs exception:" + e.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "notifyWhetherVisibleForm occurs exception:" + e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
        return true;
    }

    public void notifyFormsVisible(List<Long> formIds, boolean isVisible) throws FormException {
        Log.i(TAG, "notifyFormsVisible come from aar");
        // The caller's list is changed in place: temporary ids are removed from it, so it must be
        // mutable, and a list holding only temporary ids ends in INPUT_PARAM_INVALID.
        if (formIds == null || formIds.isEmpty()) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "notifyFormsVisible, request form list is empty");
        }
        synchronized (lock) {
            formIds.removeAll(tempFormIds);
            if (formIds == null || formIds.isEmpty()) {
                throw new FormException(FormError.INPUT_PARAM_INVALID,
                        "notifyFormsVisible, request form list is empty, " + "clean the lost temp forms by fms restart");
            }
        }

        if (recoverState == FormClientConstants.RECOVER_ON_GOING) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }
        IBinder binder = getFmsBinder();
        if (binder == null) {
            Log.e(TAG, "notifyFormsVisible, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);
            data.writeInt(formIds.size());
            for (long id : formIds) {
                data.writeLong(id);
            }
            data.writeBoolean(isVisible);
            data.writeStrongBinder(getClientStub().asBinder());
            binder.transact(FormHostConstants.NOTIFY_FORMS_VISIBLE, data, reply, 0);
            int ret = reply.readInt();

            if (ret != FormClientConstants.REQUEST_SUCCESS) {
                FormError error = toFormError(ret);
                Log.e(TAG, "notify form visible error, error code " + error);
                throw new FormException(error);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "notifyFormsVisible, notify form visible transact occurs exception:" + e.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "notify visible transact occurs exception:" + e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Same filtering as notifyFormsVisible, with the recovery check made while lock is held.
     */
    public void notifyFormsUpdateEnabled(List<Long> formIds, boolean isEnable) throws FormException {
        Log.i(TAG, "notifyFormsUpdateEnabled come from aar");
        if (formIds == null || formIds.isEmpty()) {
            throw new FormException(FormError.INPUT_PARAM_INVALID,
                    "notifyFormsUpdateEnabled, request form list is empty");
        }
        synchronized (lock) {
            formIds.removeAll(tempFormIds);
            if (formIds == null || formIds.isEmpty()) {
                throw new FormException(FormError.INPUT_PARAM_INVALID,
                        "notifyFormsUpdateEnabled, request form list is empty, "
                                + "clean the lost temp forms by fms restart");
            }
            if (recoverState == FormClientConstants.RECOVER_ON_GOING) {
                throw new FormException(FormError.FORM_IN_RECOVER);
            }
        }
        IBinder binder = getFmsBinder();
        if (binder == null) {
            Log.e(TAG, "notifyFormsUpdateEnabled, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);
            data.writeInt(formIds.size());
            for (long id : formIds) {
                data.writeLong(id);
            }
            data.writeBoolean(isEnable);
            data.writeStrongBinder(getClientStub().asBinder());
            binder.transact(FormHostConstants.NOTIFY_FORMS_ENABLE_UPDATE, data, reply, 0);
            int ret = reply.readInt();

            if (ret != FormClientConstants.REQUEST_SUCCESS) {
                FormError error = toFormError(ret);
                Log.e(TAG, "notify form enable update error, error code " + error);
                throw new FormException(error);
            }
        } catch (RemoteException e) {
            Log.e(TAG,
                    "notifyFormsUpdateEnabled, notify form enable update transact occurs exception:" + e.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "notify enable update transact occurs exception:" + e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * An empty list is allowed and still sent; only null is rejected.
     */
    public int checkAndDeleteInvalidForms(List<Long> formIds) throws FormException {
        if (formIds == null) {
            throw new FormException(
                    FormError.INPUT_PARAM_INVALID, "checkAndDeleteInvalidForms, request persistedIds is null");
        }
        IBinder binder = getFmsBinder();
        if (binder == null) {
            Log.e(TAG, "checkAndDeleteInvalidForms, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);
            data.writeInt(formIds.size());
            for (Long formId : formIds) {
                data.writeLong(formId);
            }
            data.writeStrongBinder(getClientStub().asBinder());
            binder.transact(FormHostConstants.CHECK_AND_DEL_INVALID_FORMS, data, reply, 0);
            int ret = reply.readInt();

            if (ret != FormClientConstants.REQUEST_SUCCESS) {
                FormError error = toFormError(ret);
                Log.e(TAG, "checkAndDeleteInvalidForms error: " + error);
                throw new FormException(error);
            }
            // The value returned is the int the service writes after the success code.
            return reply.readInt();
        } catch (RemoteException e) {
            Log.e(TAG,
                    "checkAndDeleteInvalidForms transact occurs exception:" + e.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "checkAndDeleteInvalidForms transact occurs exception:" + e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * The do-while(false) block serves as a breakable section: each failed check sets errorStr and
     * breaks to the single log line after it.
     */
    private void processCallbackError(Form form) {
        String errorStr;
        do {
            if (form == null) {
                errorStr = "processCallbackError, form is empty.";
                break;
            }

            Map<Long, FormCallback> callbacks;
            synchronized (lock) {
                // Only the map reference is taken under lock; the loop below iterates it without
                // the lock.
                callbacks = formCallbackMap.get(form.getId());
            }

            if (callbacks == null || callbacks.size() == 0) {
                errorStr = "processCallbackError, callbacks null";
                break;
            }
            Log.i(TAG,
                    StringBuilders.newBuilder("processCallbackError form id: ").append(form.getId()).toString());
            for (FormCallback callback : callbacks.values()) {
                if (callback == null) {
                    continue;
                }
                // Each callback receives GET_PREVIEW_FAILED (2) with the pushed form, posted to
                // the main thread.
                FormMainHandler.postToMain(() -> callback.onAcquired(FormClientConstants.GET_PREVIEW_FAILED, form));
            }
            return;
        }
        while (false);

        Log.e(TAG, errorStr);
    }

    private void onFormsUninstalled(List<Long> formIds) {
        for (long formId : formIds) {
            Log.i(TAG, "onFormUninstalled form " + formId);
            // The callbacks are read before cleanupForm removes them, and they are notified after
            // lock is released but while the per-form stripe is still held, on the calling Binder
            // thread.
            synchronized (getFormLock(formId)) {
                Map<Long, FormCallback> callbacks;
                synchronized (lock) {
                    callbacks = formCallbackMap.get(formId);
                    cleanupForm(formId, true);
                }
                if (callbacks != null && !callbacks.isEmpty()) {
                    for (FormCallback callback : callbacks.values()) {
                        callback.onFormUninstalled(formId);
                    }
                }
            }
        }
    }

    /**
     * Only ACQUIRE_SUCCESS can be deferred. Returns true when the form was parked; a later push
     * for the same id and index overwrites an earlier parked one, so only the newest survives.
     */
    private boolean deferUpdateIfNoLayout(Form form, int code) {
        if (code != FormClientConstants.ACQUIRE_SUCCESS) {
            return false;
        }

        Map<Long, Pair<Integer, FrameLayout>> localLayoutMap;
        synchronized (lock) {
            localLayoutMap = layoutMap.get(form.getId());
        }
        // A container for this exact index means rendering can go ahead now.
        if (localLayoutMap != null && localLayoutMap.get(form.getFormIndex()) != null) {
            return false;
        }
        Log.w(TAG, StringBuilders.newBuilder("form has no layout, update later: ").append(form.getId())
                .append(",formIndex ").append(form.getFormIndex()).toString());
        synchronized (lock) {
            Map<Long, Form> forms = pendingUpdateForms.get(form.getId());
            if (forms == null) {
                forms = new HashMap<>();
                pendingUpdateForms.put(form.getId(), forms);
            }
            forms.put(form.getFormIndex(), form);
        }
        return true;
    }

    /**
     * The id's map is removed, the requested index taken out and the rest put back. For example,
     * parked {3: A, 4: B} and index 3 handles A and leaves {4: B}; an index with nothing parked
     * restores the whole map.
     */
    private void handlePendingUpdate(long formId, long formIndex) {
        Form form;
        synchronized (lock) {
            Map<Long, Form> forms = pendingUpdateForms.remove(formId);
            if (forms == null || forms.isEmpty()) {
                return;
            }
            form = forms.remove(formIndex);
            if (form == null) {
                pendingUpdateForms.put(formId, forms);
                return;
            }
            if (!forms.isEmpty()) {
                pendingUpdateForms.put(formId, forms);
            }
        }
        Log.i(TAG,
                StringBuilders.newBuilder("handlePendingUpdateForms, update pending form: ").append(form.toString())
                        .toString());
        // A parked error push is reported as a failure; anything else renders with isPending true,
        // so it cannot be parked again.
        if (form.getErrorCode() == FormClientConstants.ACQUIRE_FORM_ERROR) {
            processCallbackError(form);
        } else {
            handleAcquiredOrUpdated(form, FormClientConstants.ACQUIRE_SUCCESS, true);
        }
    }

    private void handleAcquiredOrUpdated(Form form, int code, boolean isPending) {
        if (form == null) {
            Log.e(TAG, "on acquired or update ability form error, form is empty.");
            return;
        }

        long formId = form.getId();
        // Acquire branch: renders only the form's own index, after forwarding data to linked
        // forms.
        if (code == FormClientConstants.ACQUIRE_SUCCESS) {
            Log.i(TAG, "on acquired form: " + form);
            updateFormRelations(form);
            // Pushes coming from the service are deferred while no container exists; a parked form
            // replayed by handlePendingUpdate skips the check.
            if (!isPending) {
                if (deferUpdateIfNoLayout(form, code)) {
                    return;
                }
            }

            // EVENT_UPDATE_FORM is 1, so handleFormMessage treats this render as an update rather
            // than a first acquire.
            handleFormMessage(FormHostConstants.EVENT_UPDATE_FORM, form, form.getFormIndex());
            // Image descriptors of the instant provider are closed once rendering has used them.
            closeFormFileStreams(form);
        } else {
            Log.i(TAG, "on update form: " + form);
            List<Long> indexes;
            updateFormRelations(form);
            // Update branch: the acquired indexes are copied under lock so the render loop runs
            // without it; with no index acquired the push is dropped.
            synchronized (getFormLock(formId)) {
                synchronized (lock) {
                    indexes = acquiredIndexMap.get(form.getId());
                    if (indexes != null) {
                        indexes = new ArrayList<>(indexes);
                    }
                }
                if (indexes == null || indexes.isEmpty()) {
                    return;
                }
            }

            for (Long index : indexes) {
                handleFormMessage(FormHostConstants.EVENT_UPDATE_FORM, form, index);
            }
            closeFormFileStreams(form);
        }
    }

    /**
     * Forward the data of a form to the forms linked with it through the parent form id.
     *
     * @param form the form that was acquired or updated
     */
    private void updateFormRelations(Form form) {
        // Example: parent P has children C1 and C2. A push for C1 resolves P as the parent,
        // renders into C2 (C1 itself is skipped) and then into P. A push for P reaches C1 and C2
        // only, since P has no parent of its own.
        if (form == null) {
            return;
        }
        long parentId;
        // hasParentForm also needs the parent's child set to be non-empty; otherwise the form is
        // treated as a possible parent.
        if (hasParentForm(form.getId())) {
            parentId = parentFormMap.get(form.getId());
        } else {
            parentId = form.getId();
        }
        Set<Long> childIds = childFormMap.get(parentId);
        if (childIds != null && !childIds.isEmpty()) {
            for (long childId : childIds) {
                if (form.getId() == childId) {
                    continue;
                }
                updateLinkedForm(form, childId);
            }
        }
        if (hasParentForm(form.getId())) {
            updateLinkedForm(form, parentId);
        }
    }

    /**
     * For each acquired index of the target id a copy of the pushed form is made with the target
     * id and index, so the source form is left unchanged.
     */
    private void updateLinkedForm(Form form, Long formId) {
        List<Long> indexes;
        synchronized (lock) {
            indexes = acquiredIndexMap.get(formId);
            if (indexes != null) {
                indexes = new ArrayList<>(indexes);
            }
        }
        if (indexes != null && !indexes.isEmpty()) {
            for (long index : indexes) {
                Form linkedForm = new Form(form);
                linkedForm.setId(formId);
                linkedForm.setFormIndex(index);
                handleFormMessage(FormHostConstants.EVENT_UPDATE_FORM, linkedForm, index);
            }
        }
    }

    private void closeFormFileStreams(Form form) {
        if (form == null || form.getInstantProvider() == null) {
            return;
        }
        // A close failure is only logged; rendering has already finished.
        try {
            form.getInstantProvider().closeImageDescriptors();
        } catch (IOException e) {
            Log.e(TAG, "fail to close file description");
        }
    }

    /**
     * Handler the form message, it will try to resolve the form view according to the form info.
     * Then call the form client inner method to draw the real view.
     *
     * @param what form message action
     * @param form form info
     * @param formIndex form index
     */
    private void handleFormMessage(int what, Form form, long formIndex) {
        TraceEx.traceBegin(TraceEx.getTraceTagView(), "handleMessage, code: " + what);
        if (form == null) {
            Log.e(TAG, "handleMessage, form null");
            TraceEx.traceEnd(TraceEx.getTraceTagView());
            return;
        }

        long formId = form.getId();
        FormCallback callback;
        Context context;
        FormAcquireResult result;
        FrameLayout layout;
        int ret;
        // The stripe is held while the layout is resolved and the view applied, so a concurrent
        // delete or reacquire of the same id waits.
        synchronized (getFormLock(formId)) {
            // May hand over a container saved under DEFAULT_FORM_INDEX to this index.
            Pair<Integer, FrameLayout> pair = getLayoutPair(formId, formIndex);
            if (pair == null) {
                Log.e(TAG, "handleMessage, form has no layout, form id: " + form.toString());
                TraceEx.traceEnd(TraceEx.getTraceTagView());
                return;
            }
            layout = pair.second;

            synchronized (lock) {
                Map<Long, Context> contextMap = contextFormMap.get(formId);
                // No context means the form has not finished acquiring or was cleaned up, so
                // nothing is rendered.
                if ((contextMap == null) || ((context = contextMap.get(formIndex)) == null)) {
                    TraceEx.traceEnd(TraceEx.getTraceTagView());
                    return;
                }
                Map<Long, FormCallback> callbacks = formCallbackMap.get(formId);
                Map<Long, FormAcquireResult> results;
                callback = (callbacks == null) ? null : callbacks.get(formIndex);
                results = renderCallbackMap.get(formId);
                result = (results == null) ? null : results.get(formIndex);
            }

            // The index is overwritten because pushes and linked copies may arrive with another
            // index than the one being rendered.
            form.setFormIndex(formIndex);

            Map<Long, Intent> localReqMap = userRequestIntentMap.get(formId);
            if (localReqMap != null) {
                Intent userParam = localReqMap.get(formIndex);
                if (userParam != null
                        && userParam.getBooleanExtra("ohos.extra.param.key.form_on_screen_lock", false)) {
                    // Previewing makes the RemoteViews paths use FormUtils.generateView when
                    // FormUtils.initSucceeded is set.
                    form.setPreviewing(true);
                }
            }

            ret = applyFormView(context, form, pair, callback, what);
            form.setView(layout);

            // the java form should explicitly set to type of java
            form.setFormType(formTypeMap.getOrDefault(formId, FormInfo.FormType.JAVA));

            // A form without a callback is still rendered but nobody is told.
            if (callback == null) {
                TraceEx.traceEnd(TraceEx.getTraceTagView());
                return;
            }
        }

        // ACQUIRE_SUCCESS (0) comes only from handleAcquireResult; listeners are attached and the
        // suspended mark cleared only on that path.
        if (what == FormClientConstants.ACQUIRE_SUCCESS) {
            Log.i(TAG,
                    StringBuilders.newBuilder("handleMessage, call user implement of form ").append(form.toString())
                            .toString());
            setFormListeners(form, layout, context);
            notifyAcquireResult(form, ret, callback, result);

            InstantProvider provider = form.getInstantProvider();
            if (provider != null) {
                provider.setEventHandler(context, form);
            }
            suspendedFormIds.remove(formId);
            TraceEx.traceEnd(TraceEx.getTraceTagView());
            return;
        }

        // EVENT_UPDATE_FORM equals ACQUIRE_FAILED (both 1), so update pushes take this branch and
        // get onUpdated; EVENT_REACQUIRE_FORM (2) skips it and goes straight to
        // notifyUpdateResult.
        if (what == FormClientConstants.ACQUIRE_FAILED) {
            Log.i(TAG,
                    StringBuilders.newBuilder("handleMessage, update form:").append(form.toString()).toString());
            // Effectively final copy so the lambda can capture it.
            FormCallback callback1 = callback;
            FormMainHandler.postToMain(() -> callback1.onUpdated(ret, form));
        }

        notifyUpdateResult(form, ret, formId, callback, result);
        TraceEx.traceEnd(TraceEx.getTraceTagView());
    }

    /**
     * ret is a GET_PREVIEW code; GET_PREVIEW_SUCCESS and ACQUIRE_SUCCESS are both 0. A failure is
     * posted as onAcquired on the main thread, while a success calls onFormUpdated synchronously
     * and only when a render result was recorded.
     */
    private void notifyUpdateResult(Form form, int ret, long formId, FormCallback callback,
                                    FormAcquireResult result) {
        if (ret != FormClientConstants.ACQUIRE_SUCCESS) {
            Log.e(TAG, "form update failed, call user implement of form " + formId);
            FormMainHandler.postToMain(() -> callback.onAcquired(ret, form));
        } else {
            if (result != null) {
                callback.onFormUpdated(result.getUpdatedInfo());
            }
        }
    }

    /**
     * onAcquired is posted while onFormAcquired runs at once, so off the main thread
     * onFormAcquired can arrive first.
     */
    private void notifyAcquireResult(Form form, int ret, FormCallback callback, FormAcquireResult result) {
        FormMainHandler.postToMain(() -> callback.onAcquired(ret, form));
        if (result != null) {
            callback.onFormAcquired(result.getAcquiredInfo());
        }
    }

    private void setFormListeners(Form form, FrameLayout layout, Context context) {
        InstantProvider instant = form.getInstantProvider();
        // Instant-provider forms get an event handler from the provider instead, so only
        // RemoteViews and preview forms get click and key listeners.
        if (layout == null || instant != null) {
            return;
        }

        // One specific bundle and ability pair is left without listeners.
        if ("com.huawei.ohos.suggestion".equals(form.getOriginalBundleName()) &&
                "com.huawei.ohos.suggestion.xiaoyirecommender.DirectServiceAbility".equals(form.getAbilityName())) {
            return;
        }

        // Listeners are set on the main thread because the container belongs to the UI.
        FormMainHandler.postToMain(() -> {
            layout.setOnClickListener(new FormClickListener(form, context));
            layout.setOnKeyListener(new FormKeyListener(form, context));
        });
    }

    /**
     * Choice of renderer: a provider with an upgrade goes to handleUpgradeJsForm; a provider with
     * an existing view and an unchanged code path, or any reacquire (what 2), reapplies that view;
     * a provider otherwise builds a new view; without a provider the RemoteViews or preview path
     * is used.
     */
    private int applyFormView(Context context, Form form, Pair<Integer, FrameLayout> layoutPair, FormCallback callback,
                              int what) {
        int layoutId = layoutPair.first;
        FrameLayout layout = layoutPair.second;
        int ret;
        if (form.getInstantProvider() != null) {
            InstantProvider newProvider = form.getInstantProvider();
            if (newProvider.hasUpgrade()) {
                ret = handleUpgradeJsForm(context, form, layout, callback, newProvider);
            } else {
                View prevView = getFormView(form);
                InstantProvider oldProvider = instantProviderMap.get(form.getId());
                // Counts as different only when an old provider with a non-null code path exists
                // and the new path does not equal it.
                boolean isJsCodePathDifferent = (oldProvider != null)
                        && (oldProvider.getJsFormCodePath() != null)
                        && !oldProvider.getJsFormCodePath().equals(newProvider.getJsFormCodePath());
                if (isJsCodePathDifferent) {
                    Log.i(TAG,
                            StringBuilders.newBuilder("JsFormCodePath is different, old: ")
                                    .append(oldProvider.getJsFormCodePath())
                                    .append(" new: ")
                                    .append(newProvider.getJsFormCodePath())
                                    .append(" formId: ")
                                    .append(form.getId()).toString());
                }
                // what 2 is EVENT_REACQUIRE_FORM, so after a service restart the existing view is
                // reused even when the code path changed.
                if (prevView != null && (!isJsCodePathDifferent || what == 2)) {
                    // reapply view
                    ret = reapplyJsView(context, form, newProvider, prevView);
                } else {
                    ret = addJsPreviewView(context, form, layout, newProvider);
                }
            }
        } else {
            ret = addPreviewView(context, form, layout, layoutId, callback);
        }
        return ret;
    }

    /**
     * The provider builds the upgraded view; the container's children are swapped asynchronously
     * on the main thread, while the view is recorded for this id and index at once.
     */
    private int upgradeJsView(Context context, Form form, FrameLayout layout, InstantProvider newProvider) {
        Log.i(TAG,
                StringBuilders.newBuilder("upgradeJsView, formId is ").append(form.getId()).toString());
        View view = newProvider.upgrade(context, form.getOriginalBundleName(), form.getId());
        if (view == null) {
            return FormClientConstants.GET_PREVIEW_ERROR;
        }
        newProvider.update(form.getId());
        FormMainHandler.postToMain(() -> {
            layout.removeAllViews();
            addViewToLayout(view, layout, form.getId(), false);
        });

        saveFormView(form, view);
        return FormClientConstants.GET_PREVIEW_SUCCESS;
    }

    private int handleUpgradeJsForm(Context context, Form form, FrameLayout layout, FormCallback callback,
                                    InstantProvider newProvider) {
        int ret;

        // An upgrade failure is returned without touching the provider map.
        ret = upgradeJsView(context, form, layout, newProvider);
        if (ret != FormClientConstants.GET_PREVIEW_SUCCESS) {
            return ret;
        }
        synchronized (lock) {
            InstantProvider oldProvider = instantProviderMap.get(form.getId());
            // No old provider means the form was not rendered by a JS provider before, which is
            // reported to the host through onNotifyFormUpdate.
            if (oldProvider == null) {
                Log.i(TAG,
                        StringBuilders.newBuilder("Java form upgrade to JS form, formId: ").append(form.getId())
                                .toString());
                if (callback != null) {
                    callback.onNotifyFormUpdate(form);
                }
            } else {
                // A different old provider passes its user form to the new one and is destroyed,
                // so one id keeps one live provider.
                if (oldProvider != newProvider) {
                    Log.i(TAG,
                            StringBuilders.newBuilder("handleUpgradeJsForm, destroy old js view, formId: ")
                                    .append(form.getId()).append(" index: ").append(form.getFormIndex()).toString());
                    newProvider.setUserForm(oldProvider.getUserForm());
                    oldProvider.destroy();
                }
            }
            newProvider.setEventHandler(context, form);
            instantProviderMap.put(form.getId(), newProvider);
        }

        // The old cache is deleted before the new one is saved, with false as the last argument.
        if (jsCacheEnabled.get()) {
            newProvider.deleteFormCache(form.getId(), context);
            newProvider.saveFormCache(form.getId(), context, false);
        }
        return ret;
    }

    private int reapplyJsView(Context context, Form form, InstantProvider provider, View prevView) {
        long formId = form.getId();
        Log.i(TAG, "reapplyJsView, view existed, formId is " + formId);
        // The stored view must be one the provider recognises as its own; anything else is
        // reported as GET_PREVIEW_ERROR.
        if (!provider.isInstantView(prevView)) {
            Log.e(TAG, "prevView is not instance of InstantView");
            return FormClientConstants.GET_PREVIEW_ERROR;
        }
        provider.setView(prevView);
        if (jsCacheEnabled.get()) {
            // The last argument is false while the form is suspended by releaseFormRender and true
            // otherwise.
            provider.saveFormCache(formId, context, !suspendedFormIds.contains(formId));
        }
        provider.update(formId);

        return FormClientConstants.GET_PREVIEW_SUCCESS;
    }

    private int addJsPreviewView(Context context, Form form, FrameLayout layout, InstantProvider provider) {
        long formId = form.getId();
        Intent intent = getFormIntent(formId, form.getFormIndex());
        if (jsCacheEnabled.get()) {
            // The acquire-by-id extra is set by doAcquireForm for provider forms with a positive
            // id. It is removed here on first use, so only the first render tries loading the
            // cache and later renders save it.
            if (intent != null && intent.getBooleanExtra("ohos.extra.param.key.acquire_form_by_id", false)) {
                intent.removeExtra("ohos.extra.param.key.acquire_form_by_id");
                boolean isLock = FormUtils.isAppLocked(context, form.getBundleName(), form.getRelatedBundleName());
                boolean ret = provider.loadFormCache(formId, context, isLock);
                if (!ret) {
                    // A failed cache load falls back to saving a fresh cache.
                    provider.saveFormCache(formId, context, false);
                }
            } else {
                provider.saveFormCache(formId, context, false);
            }
        }

        // Layout params are read on the main thread, and this thread waits for them.
        ViewGroup.LayoutParams params = FormMainHandler
                .postAndWait(new FutureTask<ViewGroup.LayoutParams>(() -> layout.getLayoutParams()));
        provider.setFormSize(params.width, params.height);
        // -1 is passed when no density was stored for the id.
        float density = -1;
        synchronized (lock) {
            if (formDensityMap.get(formId) != null) {
                density = formDensityMap.get(formId);
            }
        }
        View prevView = provider.getInstantView(context, form.getOriginalBundleName(), density, formId);
        if (prevView == null) {
            return FormClientConstants.GET_PREVIEW_ERROR;
        }

        Log.i(TAG,
                StringBuilders.newBuilder("addJsPreviewView, generate view of form ").append(form.getId())
                        .toString());
        synchronized (lock) {
            // The previous provider for this id is destroyed before the new one replaces it,
            // inside lock so no reader sees both.
            if (instantProviderMap.get(formId) != null) {
                instantProviderMap.get(formId).destroy();
            }
            instantProviderMap.put(formId, provider);
            // The swap of the container's children is posted, so it may run after this method
            // returns.
            FormMainHandler.postToMain(() -> {
                layout.removeAllViews();
                addViewToLayout(prevView, layout, form.getId(), false);
            });

            Map<Long, View> viewMap = formViewMap.get(formId);
            if (viewMap == null) {
                viewMap = new HashMap<>();
                formViewMap.put(formId, viewMap);
            }
            viewMap.put(form.getFormIndex(), prevView);
        }

        // With the cache enabled the provider is updated and its file streams closed once the view
        // exists.
        if (jsCacheEnabled.get()) {
            provider.update(formId);
            provider.closeFileInputStreams(formId);
        }

        return FormClientConstants.GET_PREVIEW_SUCCESS;
    }

    /**
     * Add preview view to the layout of the card.
     *
     * @param context the context of the form hosts.
     * @param form the form.
     * @param layout the layout of the cards.
     * @param layoutId the layout id of remote view.
     * @param callback indicate the callback for setting the layout of cards.
     * @return int the results of the update.
     */
    private int addPreviewView(Context context, Form form, FrameLayout layout, int layoutId, FormCallback callback) {
        // Looked up before the task so a preview view saved under DEFAULT_FORM_INDEX is moved to
        // this index.
        View prevView = getPrevView(form, false);
        // The whole body runs on the main thread, because it inflates and applies views, while the
        // caller waits in postAndWait.
        FutureTask<Integer> addView = new FutureTask<>(() -> {
            int ret;

            RemoteViews remoteViews = form.getRemoteViews();
            // No RemoteViews means the static preview layout given by previewId is inflated.
            if (remoteViews == null) {
                Log.i(TAG,
                        StringBuilders.newBuilder("addPreviewView, generate view of form ").append(form.getId())
                                .toString());
                View prevView1 = generatePreviewView(context, layout, form);
                if (prevView1 == null) {
                    return FormClientConstants.GET_PREVIEW_ERROR;
                }
                ret = FormClientConstants.GET_PREVIEW_SUCCESS;

                attachViewToLayout(prevView1, layout, form.getId());
                saveFormView(form, prevView1);
            } else {
                //如果第一次获取卡片，且缓存中无更新后的视图，则直接应用
                if (prevView == null) {
                    Log.i(TAG, "addCachedFormView, view not generated, apply one");
                    View defaultView = null;
                    try {
                        // A previewing form uses FormUtils.generateView when
                        // FormUtils.initSucceeded; otherwise the RemoteViews are applied in a
                        // context for the form's original bundle.
                        if (form.isPreviewing() && FormUtils.initSucceeded) {
                            defaultView = FormUtils.generateView(context, form, layout, "apply");
                        } else {
                            Context formContext = createFormContext(form, context);
                            defaultView = form.getRemoteViews().apply(formContext, layout);
                        }
                    } catch (Exception e) {
                        Log.e(TAG,
                                StringBuilders.newBuilder("addCachedFormView, remote view apply failed: ")
                                        .append(e.getMessage()).toString());
                    }
                    if (defaultView == null) {
                        return FormClientConstants.GET_PREVIEW_FAILED;
                    }
                    ret = FormClientConstants.GET_PREVIEW_SUCCESS;
                    attachViewToLayout(defaultView, layout, form.getId());
                    saveFormView(form, defaultView);
                } else {
                    //如果前后2次加载卡片视图相同，复用之前的视图
                    if ((layoutId == remoteViews.getLayoutId()) && (!form.getVersionUpgrade())) {
                        Log.i(TAG,
                                StringBuilders.newBuilder("reapplyView, view existed, reapply remote view for ")
                                        .append(form.toString()).toString());
                        try {
                            if (form.isPreviewing() && FormUtils.initSucceeded) {
                                FormUtils.generateView(context, form, prevView, "reapply");
                            } else {
                                form.getRemoteViews().reapply(context, prevView);
                            }
                        } catch (Exception e) {
                            Log.e(TAG,
                                    StringBuilders.newBuilder("reapplyView, reapply failed ").append(e.getMessage())
                                            .toString());
                            return FormClientConstants.GET_PREVIEW_REAPPLY_ERROR;
                        }
                        return FormClientConstants.GET_PREVIEW_SUCCESS;
                    }
                    // A changed layout id or a version upgrade builds a new view.
                    ret = addNewLayoutView(context, form, layout, prevView, callback);
                }
            }
            return ret;
        });

        Integer result = FormMainHandler.postAndWait(addView);
        // A null result, because the task threw or the wait was interrupted, becomes
        // GET_PREVIEW_FAILED.
        return (result == null) ? FormClientConstants.GET_PREVIEW_FAILED : result;
    }

    /**
     * Called from inside addPreviewView's main-thread task, so the postToMain call below runs
     * inline.
     */
    private int addNewLayoutView(Context context, Form form, FrameLayout layout, View prevView, FormCallback callback) {
        Log.i(TAG,
                StringBuilders.newBuilder("layout id changed, generate new view of form ").append(form.getId())
                        .toString());
        View view = null;
        try {
            if (form.isPreviewing() && FormUtils.initSucceeded) {
                view = FormUtils.generateView(context, form, layout, "apply");
            } else {
                Context formContext = createFormContext(form, context);
                view = form.getRemoteViews().apply(formContext, layout);
            }
        } catch (FormException | InflateException| Resources.NotFoundException | RemoteViews.ActionException e) {
            Log.e(TAG,
                    StringBuilders.newBuilder("addNewLayoutView, remote view apply failed: ").append(e.getMessage())
                            .toString());
            view = null;
        }
        if (view == null) {
            return FormClientConstants.GET_PREVIEW_FAILED;
        }
        View newView = view;
        FormMainHandler.postToMain(() -> {
            layout.removeView(prevView);
            // A provider still registered for the id means a JS form became a RemoteViews form:
            // the container is cleared, the host told through onNotifyFormUpdate, listeners
            // attached and the provider destroyed and removed.
            InstantProvider provider = instantProviderMap.get(form.getId());
            if (provider != null) {
                Log.i(TAG, StringBuilders.newBuilder("JS form upgrade to Java form, formId: ")
                        .append(form.getId()).toString());

                layout.removeAllViews();

                if (callback != null) {
                    callback.onNotifyFormUpdate(form);
                }

                setFormListeners(form, layout, context);
                provider.destroy();
                instantProviderMap.remove(form.getId());
            }

            // The container takes the width and height of the new view's layout params.
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.width = newView.getLayoutParams().width;
            params.height = newView.getLayoutParams().height;

            layout.setLayoutParams(params);
            addViewToLayout(newView, layout, form.getId(), true);
        });

        // The new layout id is recorded, so the next update with the same id takes the reapply
        // branch in addPreviewView.
        Pair<Integer, FrameLayout> pair = new Pair<>(form.getRemoteViews().getLayoutId(), layout);
        synchronized (lock) {
            Map<Long, Pair<Integer, FrameLayout>> localLayoutMap = layoutMap.get(form.getId());
            if (localLayoutMap == null) {
                localLayoutMap = new HashMap<>();
                layoutMap.put(form.getId(), localLayoutMap);
            }
            localLayoutMap.put(form.getFormIndex(), pair);

            Map<Long, View> localFormViewMap = formViewMap.get(form.getId());
            if (localFormViewMap == null) {
                localFormViewMap = new HashMap<>();
                formViewMap.put(form.getId(), localFormViewMap);
            }
            localFormViewMap.put(form.getFormIndex(), view);
        }

        return FormClientConstants.GET_PREVIEW_SUCCESS;
    }

    private void attachViewToLayout(View view, FrameLayout layout, long formId) {
        FormMainHandler.postToMain(() -> {
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // The container adopts the child's size only when both its dimensions are WRAP_CONTENT
            // (-2), the default when the intent gives no width or height.
            if (params.width == FrameLayout.LayoutParams.WRAP_CONTENT
                    && params.height == FrameLayout.LayoutParams.WRAP_CONTENT) {
                params.width = view.getLayoutParams().width;
                params.height = view.getLayoutParams().height;
                layout.setLayoutParams(params);
            }

            addViewToLayout(view, layout, formId, true);
        });
    }

    private void addViewToLayout(View view, FrameLayout layout, long formId, boolean formReapply) {
        Log.i(TAG,
                StringBuilders.newBuilder("layout hashcode: ").append(layout.hashCode()).append(", formId: ")
                        .append(formId).toString());

        // A view that already has a parent must be detached first, because adding a child that has
        // a parent throws on Android; a parent that is not a ViewGroup cannot detach it, so
        // nothing is added.
        ViewParent parent = view.getParent();
        if (parent != null) {
            Log.e(TAG,
                    StringBuilders.newBuilder("view already has a parent, parent hashcode: ")
                            .append(parent.hashCode())
                            .append(", parent type: ")
                            .append(parent.getClass())
                            .append(", formId: ")
                            .append(formId)
                            .toString());
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            } else {
                Log.e(TAG, "parent is not instance of ViewGroup");
                return;
            }
        }

        // Reapplied views fill the container; others keep their own layout params.
        if (formReapply) {
            layout.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            layout.addView(view);
        }
    }

    /**
     * Save the view of the form in the view map.
     *
     * @param form the form.
     * @param prevView the self-defined view to be saved.
     */
    private int saveFormView(Form form, View prevView) {
        synchronized (lock) {
            Map<Long, View> viewMap = formViewMap.get(form.getId());
            if (viewMap == null) {
                viewMap = new HashMap<>();
                formViewMap.put(form.getId(), viewMap);
            }
            viewMap.put(form.getFormIndex(), prevView);
        }
        return FormClientConstants.GET_PREVIEW_SUCCESS;
    }

    private Context createFormContext(Form form, Context context) {
        // Without an original bundle name, or when that package is not installed, the host context
        // is used unchanged.
        if (TextUtils.isEmpty(form.getOriginalBundleName())) {
            return context;
        }
        Context bundleContext;
        try {
            bundleContext = context.createPackageContext(form.getOriginalBundleName(),
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,
                    StringBuilders.newBuilder("create package context occurs exception: ").append(e.getMessage())
                            .toString());
            return context;
        }

        // The per-form density and font scale, -1 when absent, are applied to the package context.
        float density;
        float fontScale;
        synchronized (lock) {
            density = formDensityMap.getOrDefault(form.getId(), -1f);
            fontScale = formFontScaleMap.getOrDefault(form.getId(), -1f);
        }
        return FormContextFactory.createConfigContext(bundleContext, form.getOriginalBundleName(), density, fontScale);
    }

    private Intent getFormIntent(long formId, long formIndex) {
        Intent intent = null;
        synchronized (lock) {
            Map<Long, Intent> intentMap = userRequestIntentMap.get(formId);
            if (intentMap == null) {
                return intent;
            }
            intent = intentMap.get(formIndex);
        }
        return intent;
    }

    /**
     * Generate the view according to the form info.
     *
     * @param context the context of the hosts.
     * @param layout the layout of the cards.
     * @param form the form.
     * @return the preview view
     */
    private View generatePreviewView(Context context, FrameLayout layout, Form form) {
        // An empty original bundle name yields null, which callers report as GET_PREVIEW_ERROR.
        String bundleName = form.getOriginalBundleName();
        if (isEmptyString(bundleName)) {
            return null;
        }
        Context bundleContext;
        try {
            bundleContext = context.createPackageContext(bundleName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,
                    StringBuilders.newBuilder("create package context occurs exception: ").append(e.getMessage())
                            .toString());
            return null;
        }

        float density;
        float fontScale;
        synchronized (lock) {
            density = formDensityMap.getOrDefault(form.getId(), -1f);
            fontScale = formFontScaleMap.getOrDefault(form.getId(), -1f);
        }

        Context configContext = FormContextFactory.createConfigContext(bundleContext, bundleName,
                density, fontScale);

        LayoutInflater inflater = LayoutInflater.from(configContext);
        View prevView = null;
        try {
            // Inflated with the container as parent but not attached, so it gets the container's
            // layout params type and the caller adds it.
            prevView = inflater.inflate(form.previewId, layout, false);
        } catch (Resources.NotFoundException | InflateException e) {
            Log.e(TAG,
                    StringBuilders.newBuilder("inflate preview view occurs exception: ").append(e.getMessage())
                            .toString());
            prevView = null;
        }

        return prevView;
    }

    /**
     * Get the preview view of the form.
     *
     * @param form the form.
     * @param isJsForm the form property of js.
     * @return View card preview view
     */
    private View getPrevView(Form form, boolean isJsForm) {
        Map<Long, View> viewMap;
        synchronized (lock) {
            viewMap = formViewMap.get(form.getId());
        }

        View prevView = null;
        if (viewMap != null && !viewMap.isEmpty()) {
            // For JS forms the first view found is returned, whatever its index.
            if (isJsForm) {
                Iterator<View> iterator = viewMap.values().iterator();
                prevView = iterator.next();
            } else {
                // Hand-over of a preview: when the only entry sits under DEFAULT_FORM_INDEX it
                // moves to this index. For example {-1: V} and index 7 returns V and leaves {7:
                // V}.
                if (viewMap.size() == 1 && viewMap.get(DEFAULT_FORM_INDEX) != null) { // java pre-render logic
                    prevView = viewMap.get(DEFAULT_FORM_INDEX);
                    viewMap.put(form.getFormIndex(), viewMap.remove(DEFAULT_FORM_INDEX));
                } else {
                    prevView = viewMap.get(form.getFormIndex());
                }
            }
        }
        return prevView;
    }

    private Pair<Integer, FrameLayout> getLayoutPair(long formId, long formIndex) {
        Map<Long, Pair<Integer, FrameLayout>> localLayoutMap;
        synchronized (lock) {
            localLayoutMap = layoutMap.get(formId);
        }

        Pair<Integer, FrameLayout> pair = null;
        if (localLayoutMap != null && !localLayoutMap.isEmpty()) {
            // Same hand-over as getPrevView: a sole entry under DEFAULT_FORM_INDEX moves to the
            // requested index.
            if (localLayoutMap.size() == 1 && localLayoutMap.get(DEFAULT_FORM_INDEX) != null) {
                // the layout created for the preview is taken over by this form index
                pair = localLayoutMap.get(DEFAULT_FORM_INDEX);
                localLayoutMap.put(formIndex, localLayoutMap.remove(DEFAULT_FORM_INDEX));
            } else {
                pair = localLayoutMap.get(formIndex);
            }
        }
        return pair;
    }

    private FormClientStub getClientStub() {
        // Double-checked on the volatile field so only one stub is created and every request
        // carries the same binder.
        if (clientStub == null) {
            synchronized (lock) {
                if (clientStub == null) {
                    clientStub = new FormClientStub(this);
                }
            }
        }
        return clientStub;
    }

    /**
     * The bundle service is queried first and the form service second, both appending to one list;
     * an exception from the first query stops the second.
     */
    public List<FormInfo> getAllFormsInfo() throws FormException {
        List<FormInfo> formInfos = new ArrayList<>(0);

        queryFormsInfo(FormClientConstants.BMS_PROXY_TYPE, FormHostConstants.GET_ALL_FORMS_INFO, formInfos);
        queryFormsInfo(FormClientConstants.FMS_PROXY_TYPE, FormHostConstants.GET_ALL_FORM_INFOS, formInfos);

        return formInfos;
    }

    public List<FormInfo> getFormsInfoByBundle(String bundleName) throws FormException {
        List<FormInfo> formInfos = new ArrayList<>(0);

        // Same order as getAllFormsInfo, with only the bundle name sent.
        queryFormsInfo(FormClientConstants.BMS_PROXY_TYPE, 52, formInfos, bundleName, null);
        queryFormsInfo(FormClientConstants.FMS_PROXY_TYPE, 3028, formInfos, bundleName, null);

        return formInfos;
    }

    public List<FormInfo> getFormsInfoByName(String bundleName, String moduleName) throws FormException {
        List<FormInfo> formInfos = new ArrayList<>(0);
        queryFormsInfo(FormClientConstants.BMS_PROXY_TYPE,
                FormHostConstants.GET_FORMS_INFO_BY_NAME, formInfos, bundleName, moduleName);
        // Both services receive the bundle name followed by the module name.
        queryFormsInfo(FormClientConstants.FMS_PROXY_TYPE, FormHostConstants.GET_FORMS_INFO_BY_NAME_FROM_FMS,
                formInfos, bundleName, moduleName);
        return formInfos;
    }

    private void queryFormsInfo(int type, int requestCode, List<FormInfo> formInfos) throws FormException {
        queryFormsInfo(type, requestCode, formInfos, null, null);
    }

    private void queryFormsInfo(int type, int requestCode, List<FormInfo> formInfos,
                                String bundleName, String formName) throws FormException {
        Log.i(TAG, "getFormsInfo transact  proxyType = " + type
                + ", code = " + requestCode);
        IBinder binder;
        String interfaceToken;
        FormError binderError;
        FormError sendError;
        // The proxy type picks the binder, the interface token and the two error codes thrown on
        // failure; any other type is rejected.
        switch (type) {
            case FormClientConstants.FMS_PROXY_TYPE:
                binder = getFmsBinder();
                interfaceToken = FormHostConstants.AMS_FMS_TOKEN;
                binderError = FormError.FMS_RPC_ERROR;
                sendError = FormError.SEND_FMS_MSG_ERROR;
                break;
            case FormClientConstants.BMS_PROXY_TYPE:
                binder = BundleManagerProxy.getBinder();
                interfaceToken = FormHostConstants.AMS_BMS_TOKEN;
                binderError = FormError.BMS_RPC_ERROR;
                sendError = FormError.SEND_BMS_MSG_ERROR;
                break;
            default:
                throw new FormException(FormError.INPUT_PARAM_INVALID);
        }
        if (binder == null) {
            Log.e(TAG, "getProxy return null");
            throw new FormException(binderError);
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(interfaceToken);
            // The bundle name is written only when non-empty, and the second name only when both
            // are non-empty; bundle "a" with a null name sends just "a".
            if (!isEmptyString(bundleName)) {
                data.writeString(bundleName);
            }
            if (!isEmptyString(bundleName) && !isEmptyString(formName)) {
                data.writeString(formName);
            }
            binder.transact(requestCode, data, reply, 0);
            parseFormInfos(reply, formInfos);
        } catch (RemoteException e) {
            Log.e(TAG, "get forms transact occurs exception:" + e.getMessage());
            throw new FormException(sendError, "get forms transact occurs exception:" + e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private void parseFormInfos(Parcel reply, List<FormInfo> infos) throws FormException {
        int ret = reply.readInt();
        // Permission denial throws; any other non-zero code returns quietly and leaves the list
        // unchanged.
        if (ret == FormClientConstants.PERMISSION_DENY) {
            Log.e(TAG, "get forms error: no GET_BUNDLE_INFO_PRIVILEGED permission");
            throw new FormException(FormError.PERMISSION_DENY,
                    "check permission deny, need to request " + FormClientConstants.PERMISSION_GET_BUNDLE_INFO);
        }
        if (ret != FormClientConstants.REQUEST_SUCCESS) {
            Log.e(TAG, "get forms error, code " + ret);
            return;
        }

        int size = reply.readInt();
        // A count below 0 or above MAX_FORM_NUM (1024) discards the whole reply.
        if (size < 0 || size > FormHostConstants.MAX_FORM_NUM) {
            Log.e(TAG, "number of forms: " + size + " is minus or over " + FormHostConstants.MAX_FORM_NUM);
            return;
        }

        // read the form infos into list
        for (int i = 0; i < size; i++) {
            // Each entry is preceded by a flag int; 0 marks an absent entry that is skipped.
            if (reply.readInt() != 0) {
                FormInfo formInfo = FormInfo.CREATOR.createFromParcel(reply);
                if (formInfo != null) {
                    infos.add(formInfo);
                } else {
                    Log.e(TAG, "get form info fail");
                }
            }
        }
    }

    /**
     * delete form.
     *
     * @param formId form id
     * @return request result
     * @throws FormException exception
     */
    public boolean deleteForm(long formId) throws FormException {
        // A form with a registered parent is deleted on its own; any other id is treated as a
        // possible parent, so its children are deleted first and then the id itself with
        // DELETE_FORM_REQUEST.
        if (formId <= 0) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "passing in form id can't be negative");
        }

        if (hasParentForm(formId)) {
            deleteFormFully(formId);
        } else {
            deleteFormGroup(formId);
            return deleteFormOp(formId, FormClientConstants.DELETE_FORM_REQUEST, null);
        }

        return true;
    }

    /**
     * True only when a positive parent id is recorded for the form and that parent's child set is
     * not empty.
     */
    private boolean hasParentForm(long formId) {
        Long parentId = parentFormMap.get(formId);
        if (parentId != null && parentId > 0) {
            Set<Long> childFormIds = childFormMap.get(parentId);
            return childFormIds != null && !childFormIds.isEmpty();
        }
        return false;
    }

    /**
     * The remote delete comes first; only if it does not throw is local state dropped, including
     * the parent's whole child set and this child's parent link.
     */
    private boolean deleteFormFully(long formId) throws FormException {
        deleteFormById(formId, true);

        Long parentId = parentFormMap.get(formId);
        synchronized (lock) {
            childFormMap.remove(parentId);
            parentFormMap.remove(formId);
            cleanupForm(formId, true);
        }
        return true;
    }

    /**
     * Each child is deleted remotely with its cache and then cleaned locally; an exception from
     * one child leaves the remaining children and the parent's entry in place.
     */
    private boolean deleteFormGroup(long parentId) throws FormException {
        Set<Long> childFormIds = childFormMap.get(parentId);
        if (childFormIds != null && !childFormIds.isEmpty()) {
            for (long childId : childFormIds) {
                deleteFormById(childId, true);
                synchronized (lock) {
                    parentFormMap.remove(childId);
                    cleanupForm(childId, true);
                }
            }
        }
        synchronized (lock) {
            childFormMap.remove(parentId);
        }
        return true;
    }

    public boolean deleteFormById(long formId, boolean isDelCache) throws FormException {
        if (formId <= 0) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "passing in form id can't be negative");
        }
        // true picks DELETE_FORM_REQUEST_AND_CACHE (9), false DELETE_FORM_REQUEST_BY_ID (8).
        int requestCode = (isDelCache) ? FormClientConstants.DELETE_FORM_REQUEST_AND_CACHE :
                FormClientConstants.DELETE_FORM_REQUEST_BY_ID;
        return deleteFormOp(formId, requestCode, null);
    }

    public boolean requestFormDelete(long formId) throws FormException {
        return deleteFormById(formId, false);
    }

    /**
     * release form render.
     *
     * @param formId form id
     * @return request result
     * @throws FormException exception
     */
    public boolean releaseFormRender(long formId) throws FormException {
        if (formId <= 0) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "passing in form id can't be negative");
        }
        // Same stripe as getFormLock, taken before lock.
        synchronized (formLocks[Math.toIntExact(formId % 256)]) {
            InstantProvider provider;
            long formKey;

            synchronized (lock) {
                // The id is matched on its low 32 bits through findFormKey; -1 means no stored
                // intent matches.
                formKey = findFormKey(formId);
                if (formKey == -1) {
                    Log.e(TAG, formId + " can't find matched formId");
                    return false;
                }
                provider = instantProviderMap.get(formKey);
            }

            if (provider == null) {
                Log.e(TAG, "can't find provider, formId is " + formKey);
                return false;
            }

            // A form already released is refused, so the provider is suspended only once until the
            // form is acquired again.
            if (suspendedFormIds.contains(formKey)) {
                Log.w(TAG, "release repeatedly, formId is " + formKey);
                return false;
            }
            suspendedFormIds.add(formKey);
            Context context = null;
            // The first non-null context among the form's indexes is given to the provider.
            Map<Long, Context> contextMap = contextFormMap.get(formKey);
            if (contextMap != null) {
                Iterator<Context> iterator = contextMap.values().iterator();
                while (iterator.hasNext()) {
                    context = iterator.next();
                    if (context != null) {
                        break;
                    }
                }
            }

            provider.suspend(formKey, context);
        }

        return true;
    }

    /**
     * Slide form to the edit state.
     *
     * @param formId form id
     */
    public void slideForm(long formId) {
        synchronized (formLocks[Math.toIntExact(formId % 256)]) {
            Intent information = new Intent();
            information.putExtra("ohos.extra.param.key.form_slide", true);
            // Extend info goes to the callbacks synchronously while both locks are held.
            synchronized (lock) {
                notifyExtendInfo(formId, information);
            }
        }
    }

    private boolean deleteFormOp(long formId, int action, String content) throws FormException {
        Log.i(TAG, "begin to delete form " + formId + ", opType " + action);

        // The recovery check is made before the stripe is taken, so a recovery starting afterwards
        // does not stop this delete.
        if (recoverState == FormClientConstants.RECOVER_ON_GOING) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }
        synchronized (formLocks[Math.toIntExact(formId % 256)]) {
            // Temporary forms lost in a restart are only cleaned locally and reported as deleted.
            if (isTempFormAfterRestart(formId)) {
                return true;
            }

            IBinder binder = getFmsBinder();
            if (binder == null) {
                Log.e(TAG, "get fms binder failed");
                throw new FormException(FormError.FMS_RPC_ERROR);
            }

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);
                data.writeLong(formId);
                data.writeStrongBinder(getClientStub().asBinder());
                // The content string is written only for CHANGE_FORM_TYPE.
                if (action == FormClientConstants.CHANGE_FORM_TYPE) {
                    data.writeString(content);
                }
                binder.transact(action, data, reply, 0);
                int ret = reply.readInt();
                // A failed delete may still count as success; see handleDeleteError.
                if (ret != FormClientConstants.REQUEST_SUCCESS) {
                    return handleDeleteError(formId, ret);
                } else {
                    // delete success, cleanup resource
                    cleanupAfterOp(action, formId);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "delete form transact occurs exception:" + e.getMessage());
                throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                        "delete form occurs error " + e.getMessage());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return true;
    }

    private boolean isTempFormAfterRestart(long formId) {
        synchronized (lock) {
            if (tempFormIds.contains(formId)) {
                Log.i(TAG, "fms restarted, do not need to delete temp form ");
                cleanupForm(formId, true);
                return true;
            }
        }

        return false;
    }

    /**
     * The parameter holds the service's error code. FORM_NOT_SELF_OWNED drops the local state and
     * returns true, while any other error throws and keeps local state.
     */
    private boolean handleDeleteError(long formId, int action) throws FormException {
        FormError error = toFormError(action);
        if (error == FormError.FORM_NOT_SELF_OWNED) {
            Log.e(TAG, "FORM_NOT_SELF_OWNED, delete cache");
            synchronized (lock) {
                cleanupForm(formId, true);
            }
        } else {
            Log.e(TAG, "delete form error, error code " + error);
            throw new FormException(error);
        }

        return true;
    }

    /**
     * CHECK_AND_DELETE_CACHE (16) keeps all local state; DELETE_FORM_REQUEST (3) cleans up
     * including the JS cache; every other code, such as 8, 9 or 15, cleans up but keeps the local
     * JS cache.
     */
    private void cleanupAfterOp(int what, long formId) {
        if (what == FormClientConstants.CHECK_AND_DELETE_CACHE) {
            return;
        }

        synchronized (lock) {
            if (what == FormClientConstants.DELETE_FORM_REQUEST) {
                cleanupForm(formId, true);
            } else {
                cleanupForm(formId, false);
            }
        }
    }

    /**
     * Callers must hold lock; every call shown does. Nothing happens when no stored intent matches
     * the id, because the key comes from findFormKey.
     */
    private void cleanupForm(long formId, boolean isDelCache) {
        long formKey = findFormKey(formId);

        if (formKey == -1) {
            return;
        }

        // Queued reapply runnables for each acquired index are removed so nothing redraws a
        // deleted form.
        List<Long> indexes = acquiredIndexMap.remove(formKey);
        if (indexes != null) {
            for (long index : indexes) {
                FormMainHandler.getInstance().removeRunnable(formId, index, true);
            }
        }
        Context ctx = null;
        Map<Long, Context> contextMap = contextFormMap.get(formKey);
        if (contextMap != null && contextMap.size() > 0) {
            Iterator<Context> iterator = contextMap.values().iterator();
            // The form is unbound from each host context; once a context has no forms and no
            // pending state names, its lifecycle callbacks are unregistered.
            while (iterator.hasNext()) {
                ctx = iterator.next();
                Set<Long> formIds = contextFormIdSet.get(ctx);
                if (formIds != null) {
                    formIds.remove(formKey);
                    if (formIds.isEmpty()) {
                        contextFormIdSet.remove(ctx);
                    }
                }
                if (!contextFormIdSet.containsKey(ctx) && !contextNameSet.containsKey(ctx)) {
                    unregisterActivityCallback(ctx);
                }
            }
            contextMap.remove(formKey);
        }
        layoutMap.remove(formKey);
        formViewMap.remove(formKey);
        formCallbackMap.remove(formKey);
        contextFormMap.remove(formKey);
        formVisibleMap.remove(formKey);
        userRequestIntentMap.remove(formKey);
        tempFormIds.remove(formKey);
        renderCallbackMap.remove(formKey);
        formDensityMap.remove(formKey);
        pendingUpdateForms.remove(formKey);
        formTypeMap.remove(formKey);
        suspendedFormIds.remove(formKey);

        // The ETS view is deleted through its component id before the delegate is dropped.
        InstantTsProvider.ViewDelegate viewDelegate = arkTsInfoMap.get(formKey);
        if (viewDelegate != null) {
            InstantTsProvider.getInstance().deleteView(viewDelegate.getComponentId());
            arkTsInfoMap.remove(formKey);
        }

        // The provider is destroyed; its cache is deleted only when the cache is enabled and
        // isDelCache is true, using the last context seen above, which is null when the form had
        // none.
        InstantProvider provider = instantProviderMap.get(formKey);
        if (provider != null) {
            provider.destroy();
            instantProviderMap.remove(formKey);
            if (jsCacheEnabled.get() && isDelCache) {
                provider.deleteFormCache(formKey, ctx);
            }
        }
    }

    /**
     * Drops state-request bookkeeping for a destroyed context and unregisters its lifecycle
     * callbacks once no forms remain bound to it.
     */
    private void cleanContextResources(Context context) {
        if (context == null) {
            return;
        }
        contextNameSet.remove(context);
        if (!contextFormIdSet.containsKey(context) && !contextNameSet.containsKey(context)) {
            unregisterActivityCallback(context);
        }
        contextCallbackMap.remove(context);
        contextIntentMap.remove(context);
    }

    /**
     * Matches on the low 32 bits only, returning the first match in insertion order, or -1. For
     * example key 4294967301 (0x100000005) matches id 5.
     */
    private long findFormKey(long formId) {

        for (long key : userRequestIntentMap.keySet()) {
            if ((key & 0xffffffffL) == (formId & 0xffffffffL)) {
                return key;
            }
        }

        return -1;
    }

    public boolean acquireForm(Context context, Intent intent, FormCallback callback) throws FormException {
        // The first caller on a thread with a looper fixes mainHandler; later calls leave it
        // alone.
        synchronized (handlerLock) {
            if (mainHandler == null && Looper.myLooper() != null) {
                mainHandler = new Handler(Looper.myLooper());
            }
        }

        // checkIndex true enforces the per-host limit in checkAcquireIntent.
        return doAcquireForm(context, intent, callback, true);
    }

    public boolean acquirePreview(Context context, Intent intent, FormCallback callback) throws FormException {
        if (context == null || intent == null || callback == null) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "passing in intent and callback must not be null");
        }
        // The preview is built locally: no acquire request is sent to the service here.
        if (recoverState == FormClientConstants.RECOVER_ON_GOING) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }

        Intent mIntent = new Intent(intent);
        // isPreview true sets the form index to DEFAULT_FORM_INDEX (-1), unless the int form-id
        // extra is present.
        fillAcquireIntent(context, mIntent, true);
        if (!checkAcquireIntent(mIntent, true)) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "intent param is not correct");
        }

        Log.i(TAG, StringBuilders.newBuilder("begin to acquirePreview form bundleName is ")
                .append(mIntent.getComponent().getPackageName())
                .append(", className is ").append(mIntent.getComponent().getClassName())
                .append(", formId is ").append(mIntent.getLongExtra("ohos.extra.param.key.form_identity", 0))
                .append(", formIndex is ").append(mIntent.getLongExtra("FORM_INDEX", 0))
                .toString());

        // Throws unless exactly one of a positive previewId or a JS code path with module name is
        // given.
        Form form = createFormFromIntent(mIntent);

        String session = extractStatisticSession(mIntent);

        synchronized (getFormLock(form.getId())) {
            saveUserIntent(form, mIntent);
            saveRenderCallback(form, session);
            saveFormDensity(form, mIntent);

            // The host callback is parked until a real acquire records a per-index one.
            pendingCallbackMap.put(form.getId(), callback);
            InstantProvider instant = form.getInstantProvider();
            if (jsCacheEnabled.get() && instant != null) {
                boolean isLock = FormUtils.isAppLocked(context, form.getBundleName(), form.getRelatedBundleName());
                instant.loadFormCache(form.getId(), context, isLock);
            }

            int formWidth = intent.getIntExtra("ohos.extra.param.key.form_width", -2);
            int formHeight = intent.getIntExtra("ohos.extra.param.key.form_height", -2);

            FrameLayout layout = new FormContainerView(context, form);
            FormMainHandler.postToMain(() -> layout.setLayoutParams(new FrameLayout.LayoutParams(formWidth, formHeight)));
            // Saved under DEFAULT_FORM_INDEX so the later acquire takes over this container.
            saveLayout(form, DEFAULT_FORM_INDEX, layout);

            int ret = attachFormView(context, form, layout, intent);
            if (jsCacheEnabled.get() && form.getInstantProvider() != null) {
                InstantProvider provider = form.getInstantProvider();
                provider.update(form.getId());
                provider.closeFileInputStreams(form.getId());
            }

            setFormListeners(form, layout, context);
            InstantProvider provider = form.getInstantProvider();
            if (provider != null) {
                provider.setEventHandler(context, form);
            }

            Form finalForm = form;
            FormCallback back = callback;
            Log.i(TAG, "handleMessage, GET_PREVIEW of form :" + form);
            // The host learns the result through onPreviewed, posted to the main thread.
            FormMainHandler.postToMain(() -> back.onPreviewed(ret, finalForm));
        }

        return true;
    }

    private boolean doAcquireForm(Context context, Intent intent, FormCallback callback, boolean checkIndex)
            throws FormException {
        if (context == null || intent == null || callback == null) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "passing in intent and callback must not be null");
        }

        // Cache path: only with the cache enabled and the acquire-by-cache extra set, and only for
        // JS forms. Any failure, including an invalid intent, falls through to a normal acquire.
        if (jsCacheEnabled.get() && intent.getBooleanExtra("ohos.extra.param.key.acquire_by_cache", false)) {
            Intent mIntent = new Intent(intent);
            fillAcquireIntent(context, mIntent, false);

            try {
                if (checkAcquireIntent(mIntent, false)) {
                    Form tmp = createFormFromIntent(mIntent);
                    InstantProvider instant = tmp.getInstantProvider();
                    if (instant != null) {
                        if (acquireFormByCache(tmp, context, mIntent, callback)) {
                            return true;
                        }
                    }
                }
            } catch (FormException e) {
                Log.e(TAG, "intent param is not correct");
            }
        }

        // Checked after the cache path, which needs no service.
        if (recoverState == FormClientConstants.RECOVER_ON_GOING) {
            throw new FormException(FormError.FORM_IN_RECOVER);
        }

        Intent mIntent = new Intent(intent);
        // The cache path failed, so the existing form is deleted remotely with its cache before a
        // fresh acquire. A negative id, from the int extra or else the long one, returns false.
        if (jsCacheEnabled.get() && mIntent.getBooleanExtra("ohos.extra.param.key.acquire_by_cache", false)) {
            long formId;
            if (mIntent.hasExtra(AbilityFormUtils.PARAM_FORM_ID_KEY)) {
                formId = mIntent.getIntExtra(AbilityFormUtils.PARAM_FORM_ID_KEY, -1);
            } else {
                formId = mIntent.getLongExtra("ohos.extra.param.key.form_identity", -1);
            }

            if (formId < 0) {
                return false;
            }
            deleteFormOp(formId, FormClientConstants.DELETE_FORM_REQUEST_AND_CACHE, null);
        }
        fillAcquireIntent(context, mIntent, false);
        if (!checkAcquireIntent(mIntent, checkIndex)) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "intent param is not correct");
        }
        Log.i(TAG, StringBuilders.newBuilder("begin to acquire form bundleName is ")
                .append(mIntent.getComponent().getPackageName())
                .append(", className is ").append(mIntent.getComponent().getClassName())
                .append(", formId is ").append(mIntent.getLongExtra("ohos.extra.param.key.form_identity", 0))
                .append(", parentFormId is ").append(mIntent.getLongExtra("ohos.extra.param.key.form_parent_identity", 0))
                .append(", formIndex is ").append(mIntent.getLongExtra("FORM_INDEX", 0))
                .append(", acquireSource is ").append(mIntent.getStringExtra("ohos.extra.param.key.request_pin_form_source"))
                .toString());

        // Moves the session into the customize bundle and removes it from the top-level extras
        // before the request is built.
        String session = extractStatisticSession(mIntent);

        // get arkTSInfo before send fms acquire
        String bundleName = mIntent.getComponent().getPackageName();
        String formName = mIntent.getStringExtra("ohos.extra.param.key.form_name");
        String moduleName = mIntent.getStringExtra("ohos.extra.param.key.module_name");
        long formId = mIntent.getLongExtra("ohos.extra.param.key.form_identity", 0L);
        int formWidth = mIntent.getIntExtra("ohos.extra.param.key.init.form_width", -2);
        int formHeight = mIntent.getIntExtra("ohos.extra.param.key.init.form_height", -2);
        Pair<InstantTsProvider.ViewDelegate, FormInfo.FormType> pair = null;
        FormInfo.FormType formType = FormInfo.FormType.JAVA;
        InstantTsProvider.ViewDelegate arkTSInfo = null;
        // Form info is looked up to choose the type; an ETS form gets a view delegate before the
        // request so its binder and component id travel with it.
        if (!TextUtils.isEmpty(bundleName) && !TextUtils.isEmpty(formName) && !TextUtils.isEmpty(moduleName)) {
            List<FormInfo> formInfos = getFormsInfoByName(bundleName, moduleName);
            for (FormInfo formInfo : formInfos) {
                if (formInfo == null || !formName.equals(formInfo.getFormName())) {
                    continue;
                }
                if (formInfo.getUiSyntax() == FormInfo.FormType.ETS) {
                    arkTSInfo = InstantTsProvider.getInstance().createViewDelegate(context,
                            formWidth, formHeight, formId);
                    formType = FormInfo.FormType.ETS;
                } else {
                    formType = (formInfo.getType() == FormInfo.FormType.JAVA)
                            ? FormInfo.FormType.JAVA : FormInfo.FormType.JS;
                }
                break;
            }

            // The component-id and oh-client extras are added only for a delegate that passes
            // isValidArkTsInfo.
            if (isValidArkTsInfo(arkTSInfo)) {
                // add information to fms which is necessary for ace
                mIntent.putExtra("ohos.extra.param.key.form_comp_id", String.valueOf(arkTSInfo.getComponentId()));
                mIntent.putExtra("ohos.extra.param.key.form_is_oh_client", true);
                pair = new Pair<>(arkTSInfo, formType);
            } else {
                pair = new Pair<>(null, formType);
            }
        } else {
            Log.e(TAG, "getArkTSInfo, params is error");
            pair = new Pair<>(null, formType);
        }

        // Null means the service answered with an unexpected reply type.
        Form form = sendAcquireFormReq(mIntent, pair.first);
        if (form == null) {
            throw new FormException(FormError.INTERNAL_ERROR, "fms acquire form failed");
        }

        synchronized (getFormLock(form.getId())) {
            formTypeMap.put(form.getId(), pair.second);
        }

        synchronized (getFormLock(form.getId())) {
            // Can throw FORM_DUPLICATE_ADDED after the service has already acquired the form.
            recordAcquireIntent(mIntent, session, form);

            saveParentForm(mIntent, form);

            saveFormDensity(form, mIntent);
        }

        arkTSInfo = pair.first;
        try {
            long formKey = form.getId();
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "parseAcquireForm,formId=" + formKey);
            boolean isOh = FormUtils.isOpenHarmonyApp(form.getBundleName(), context);
            // The visible flag is what putOhExtraInfo checks later.
            form.setVisible(isOh);
            // The ready receiver is registered once, on the application context, for the first
            // form for which isOpenHarmonyApp is true.
            if (fmsReadyReceiver == null && isOh) {
                fmsReadyReceiver = new FmsReadyReceiver();
                IntentFilter intentFilter = new IntentFilter(FormClientConstants.COMMON_EVENT_OH_FMS_READY);
                context.getApplicationContext().registerReceiver(fmsReadyReceiver, intentFilter);
            }
            // ETS forms are finished by handleArkTsAcquire and skip the RemoteViews and JS
            // rendering below.
            boolean isArkTsForm = handleArkTsAcquire(context, callback, arkTSInfo, form, mIntent);
            if (isArkTsForm) {
                return true;
            }

            if ((form.getInstantProvider() != null)) {
                long formIdentify = mIntent.getLongExtra("ohos.extra.param.key.form_identity", -1);
                // Marks the intent so addJsPreviewView tries the cache on its first render.
                if (formIdentify > 0) {
                    mIntent.putExtra("ohos.extra.param.key.acquire_form_by_id", true);
                }
            }

            handleAcquireResult(mIntent, context, form, callback);
            // Runs after handleAcquireResult has created the container, so a push parked meanwhile
            // can now render.
            handlePendingUpdate(formKey, form.getFormIndex());
        } finally {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }

        return true;
    }

    private boolean isValidArkTsInfo(InstantTsProvider.ViewDelegate arkTsInfo) {
        String errMsg;

        // Valid only with a binder that is an IBinder (null fails the instanceof), a component id
        // above 0 and a non-null view.
        if (arkTsInfo == null) {
            errMsg = "isValidArkTSInfo, arkTSInfo is null";
        } else if (!(arkTsInfo.getBinder() instanceof IBinder)
                || arkTsInfo.getComponentId() <= 0
                || arkTsInfo.getView() == null) {
                errMsg = "isValidArkTSInfo, params has error";
        } else {
            return true;
        }
        Log.w(TAG, errMsg);
        return false;
    }

    private boolean acquireFormByCache(Form form, Context context, Intent intent, FormCallback callback) {
        long formId = form.getId();
        Log.i(TAG, StringBuilders.newBuilder("acquireFormByCache, bundleName is ")
                .append(form.getBundleName())
                .append(", className is ").append(form.getAbilityName())
                .append(", formId is ").append(formId)
                .toString());
        synchronized (getFormLock(formId)) {
            Map<Long, Pair<Integer, FrameLayout>> localLayoutMap;
            synchronized (lock) {
                localLayoutMap = layoutMap.get(formId);
            }

            // Needs a container from an earlier acquire of this id; the first one found is used,
            // whatever its index.
            if (localLayoutMap == null || localLayoutMap.isEmpty()) {
                Log.e(TAG, "acquireFormByCache, form has no layout, formId is " + formId);
                return false;
            }

            Iterator<Pair<Integer, FrameLayout>> iterator = localLayoutMap.values().iterator();
            Pair<Integer, FrameLayout> pair = iterator.next();
            form.setView(pair.second);

            InstantProvider provider = form.getInstantProvider();
            if (provider.loadLastedFormCache(formId, context) == false) {
                Log.e(TAG,
                        StringBuilders.newBuilder("acquireFormByCache, loadLastedFormCache failed, formId is ")
                                .append(formId).toString());
                return false;
            }

            // The JS lookup returns any stored view of the id, which the provider rebuilds from
            // the cache.
            View prevView = getPrevView(form, true);
            if (prevView == null) {
                Log.e(TAG, "acquireFormByCache, getPrevView failed, formId is " + formId);
                return false;
            }

            provider.setView(prevView);
            provider.setFormSize(intent.getIntExtra("ohos.extra.param.key.form_width", -2),
                    intent.getIntExtra("ohos.extra.param.key.form_height", -2));
            provider.reCreateInstantView(formId);
            // get the provider again, prevent user release provider there
            provider = form.getInstantProvider();
            if (provider != null) {
                provider.setEventHandler(context, form);
            }

            // the java form should explicitly set to type of java
            form.setFormType(formTypeMap.getOrDefault(formId, FormInfo.FormType.JAVA));

            FormCallback back = callback;
            // The host receives ACQUIRE_BY_CACHE_SUCCESS (5), posted to the main thread;
            // acquiredIndexMap is not touched on this path.
            FormMainHandler.postToMain(() -> back.onAcquired(FormClientConstants.ACQUIRE_BY_CACHE_SUCCESS, form));
            suspendedFormIds.remove(formId);
        }
        Log.i(TAG, formId + " acquireFormByCache success");
        return true;
    }

    private boolean handleArkTsAcquire(Context context, FormCallback callback,
                                       InstantTsProvider.ViewDelegate arkTSInfo, Form form, Intent mIntent) {
        long formId = form.getId();
        FormAcquireResult result;

        // An invalid delegate returns false so doAcquireForm continues with the normal rendering
        // path.
        if (!isValidArkTsInfo(arkTSInfo)) {
            Log.w(TAG, "arkTSInfo is invalid");
            return false;
        }

        // be same with doAcquireForm, need lock
        synchronized (getFormLock(form.getId())) {
            mIntent.putExtra("ohos.extra.param.key.form_identity", formId);
            saveUserIntent(form, mIntent);
            synchronized (lock) {
                Map<Long, FormAcquireResult> results = renderCallbackMap.get(formId);
                result = results != null ? results.get(form.getFormIndex()) : null;

                Map<Long, FormCallback> callbacks = formCallbackMap.get(form.getId());
                if (callbacks == null) {
                    callbacks = new HashMap<>();
                    formCallbackMap.put(form.getId(), callbacks);
                }
                callbacks.put(form.getFormIndex(), callback);
                pendingCallbackMap.remove(formId);

                Map<Long, Context> contexts = contextFormMap.get(formId);
                if (contexts == null) {
                    contexts = new HashMap<>();
                    contextFormMap.put(formId, contexts);
                }
                contexts.put(form.getFormIndex(), context);
            }
            registerActivityCallback(context);
            bindContextForm(context, formId);
            form.setFormType(formTypeMap.getOrDefault(formId, FormInfo.FormType.JAVA));
        }
        arkTsInfoMap.put(form.getId(), arkTSInfo);
        InstantTsProvider.getInstance().setEventHandler(context, arkTSInfo.getComponentId(), form);
        addTextureViewToLayout(context, arkTSInfo, form, mIntent);
        // 使用mainHandler，确保onAcquired，在ui-main线程之后触发
        Log.i(TAG,
                StringBuilders.newBuilder("shouldHandleRenderDelegate:").append(form.toString()).toString());
        FormAcquireResult finalResult = result;
        // post is used rather than postToMain, so the notification is queued even on the main
        // thread and runs after the already posted view insertion.
        FormMainHandler.getInstance().post(() ->
                notifyAcquireResult(form, FormClientConstants.ACQUIRE_SUCCESS, callback, finalResult));

        return true;
    }

    private void addTextureViewToLayout(Context context, InstantTsProvider.ViewDelegate arkTSInfo,
                                        Form form, Intent intent) {
        FrameLayout layout;
        // Reuses the container for this id and index, or creates one sized from the intent's width
        // and height (default -2, WRAP_CONTENT).
        Pair<Integer, FrameLayout> pair = getLayoutPair(form.getId(), form.getFormIndex());
        if ((pair == null) || (pair.second == null)) {
            Log.i(TAG,
                    StringBuilders.newBuilder("addTextureViewToLayout, generate layout, formId: ")
                            .append(form.getId())
                            .toString());
            int formWidth = intent.getIntExtra("ohos.extra.param.key.form_width", -2);
            int formHeight = intent.getIntExtra("ohos.extra.param.key.form_height", -2);
            layout = new FormContainerView(context, form);
            FormMainHandler.postToMain(() -> layout.setLayoutParams(new FrameLayout.LayoutParams(formWidth, formHeight)));
            saveLayout(form, form.getFormIndex(), layout);
        } else {
            Log.i(TAG,
                    StringBuilders.newBuilder("addTextureViewToLayout, reapply layout, formId: ")
                            .append(form.getId())
                            .toString());
            layout = pair.second;
        }

        // add texture view to layout
        FrameLayout finalLayout = layout;
        FormMainHandler.postToMain(() -> {
            finalLayout.removeAllViews();
            addViewToLayout(arkTSInfo.getView(), finalLayout, form.getId(), false);
        });
        form.setView(layout);
    }

    private void saveParentForm(Intent intent, Form form) {
        // A parent id of 0 or below, or equal to the form's own id, records nothing.
        long parentId = intent.getLongExtra("ohos.extra.param.key.form_parent_identity", 0L);
        if (parentId <= 0) {
            return;
        }

        if (parentId == form.getId()) {
            return;
        }

        Set<Long> childId;
        synchronized (lock) {
            parentFormMap.put(form.getId(), parentId);
            childId = childFormMap.get(parentId);
            if (childId == null) {
                childId = new HashSet<>();
                childFormMap.put(parentId, childId);
            }
        }
        childId.add(form.getId());
    }

    private void recordAcquireIntent(Intent intent, String session, Form form) throws FormException {
        List<Long> acquiredIndexes;
        synchronized (lock) {
            acquiredIndexes = acquiredIndexMap.get(form.getId());
            // Index 0 is exclusive: it fails when the id already has any acquired index.
            if (form.getFormIndex() == 0 && acquiredIndexes != null && acquiredIndexes.size() > 0) {
                Log.e(TAG, "acquire form, form has already acquired");
                throw new FormException(FormError.FORM_DUPLICATE_ADDED);
            }

            if (acquiredIndexes == null) {
                acquiredIndexes = new ArrayList<>();
                acquiredIndexMap.put(form.getId(), acquiredIndexes);
            }
            // With MAX_FORM_NUM_PER_HOST 2, an id holding indexes [11, 12] rejects a third
            // acquire.
            if (acquiredIndexes.size() >= FormClientConstants.MAX_FORM_NUM_PER_HOST) {
                Log.e(TAG, "acquire form, form has already acquired, do not support acquire thrice");
                throw new FormException(FormError.FORM_DUPLICATE_ADDED);
            }
            acquiredIndexes.add(form.getFormIndex());
        }

        saveUserIntent(form, intent);
        saveRenderCallback(form, session);
    }

    private String extractStatisticSession(Intent intent) {
        // A non-empty session is copied into the customize bundle, created when missing, and the
        // top-level extra is always removed; the session, possibly null, is returned.
        String session = intent.getStringExtra("ohos.extra.param.key.form_statistic_session");
        if (session != null && !session.isEmpty()) {
            Bundle bundle = intent.getBundleExtra("ohos.extra.param.key.form_customize");
            if (bundle == null) {
                bundle = new Bundle();
                // write the bundle into intent or the session will be lost
                intent.putExtra("ohos.extra.param.key.form_customize", bundle);
            }
            // the session is transferred to cards via bundle
            bundle.putString("ohos.extra.param.key.form_statistic_session", session);
        }

        // remove to avoid transfer to fms
        intent.removeExtra("ohos.extra.param.key.form_statistic_session");
        return session;
    }

    private Form createFormFromIntent(Intent intent) throws FormException {
        int previewId = intent.getIntExtra("previewId", 0);
        String jsFormCodePath = intent.getStringExtra("jsFormCodePath");
        String jsFormModuleName = intent.getStringExtra("jsFormModuleName");
        long formId = intent.getLongExtra("ohos.extra.param.key.form_identity", 0L);
        Form form = new Form(formId);
        boolean hasPreview = previewId > 0;
        boolean hasJsCode = (!isEmptyString(jsFormCodePath) && !isEmptyString(jsFormModuleName));
        // Exactly one of a positive previewId or both JS names is required; previewId 0 with no
        // code path throws, and so does previewId 5 with a code path.
        if (((hasPreview && hasJsCode) || (!hasPreview && !hasJsCode))) {
            throw new FormException(FormError.INPUT_PARAM_INVALID, "intent param is not correct");
        }
        // Defaults to index 0 when the intent has no FORM_INDEX extra.
        Long formIndex = intent.getLongExtra("FORM_INDEX", 0);
        String bundleName = intent.getComponent().getPackageName();
        String abilityName = intent.getComponent().getClassName();
        String originalBundleName = intent.getStringExtra("original_bundle_name");
        String relatedBundleName = intent.getStringExtra("related_bundle_name");
        form.previewId = previewId;
        form.setFormIndex(formIndex);
        form.setBundleName(bundleName);
        form.setAbilityName(abilityName);
        form.setOriginalBundleName(originalBundleName);
        form.setRelatedBundleName(relatedBundleName);
        // A provider is created only for JS forms; it carries just the code path and module name
        // at this point.
        if (!isEmptyString(jsFormCodePath)) {
            InstantProvider provider = new InstantProvider();
            provider.setJsFormCodePath(jsFormCodePath);
            provider.setJsFormModuleName(jsFormModuleName);
            form.setInstantProvider(provider);
        }

        return form;
    }

    private void saveUserIntent(Form form, Intent userIntent) {
        synchronized (lock) {
            Map<Long, Intent> intentMap = userRequestIntentMap.get(form.getId());
            if (intentMap == null) {
                intentMap = new HashMap<>();
                userRequestIntentMap.put(form.getId(), intentMap);
            }
            // A later acquire for the same id and index replaces the stored intent.
            intentMap.put(form.getFormIndex(), userIntent);
        }
    }

    private void saveFormDensity(Form form, Intent intent) {
        if (form == null || intent == null) {
            Log.e(TAG, "saveFormDensity, form or intent is null");
            return;
        }

        synchronized (lock) {
            // Stored per id, so the last acquire of any index wins; -1 marks an absent extra.
            formDensityMap.put(form.getId(), intent.getFloatExtra("ohos.extra.param.key.form_density", -1));
            formFontScaleMap.put(form.getId(), intent.getFloatExtra("ohos.extra.param.key.form_font_scale", -1));
        }

    }

    private void saveRenderCallback(Form form, String session) {
        // Without a session no render result is kept and no onFormAcquired or onFormUpdated is
        // delivered.
        if (session == null || session.isEmpty()) {
            return;
        }

        synchronized (lock) {
            Map<Long, FormAcquireResult> renderMap = renderCallbackMap.get(form.getId());
            if (renderMap == null) {
                renderMap = new HashMap<>();
                renderCallbackMap.put(form.getId(), renderMap);
            }
            FormAcquireResult result = new FormAcquireResult(form, session);
            renderMap.put(form.getFormIndex(), result);
        }
    }

    private int attachFormView(Context context, Form form, FrameLayout layout, Intent intent) {

        View prevView;
        int ret = FormClientConstants.GET_PREVIEW_SUCCESS;
        InstantProvider provider = form.getInstantProvider();
        int formWidth = intent.getIntExtra("ohos.extra.param.key.form_width", -2);
        int formHeight = intent.getIntExtra("ohos.extra.param.key.form_height", -2);
        // JS preview: sized from the intent, density -1 when absent, and -1 passed as the id since
        // no id is assigned yet; the provider and view are recorded for the id and index.
        if (provider != null) {
            provider.setFormSize(formWidth, formHeight);
            float density = intent.getFloatExtra("ohos.extra.param.key.form_density", -1);
            prevView = provider.getInstantView(context, form.getOriginalBundleName(), density, -1);
            if (prevView == null) {
                ret = FormClientConstants.GET_PREVIEW_ERROR;
            } else {
                FormMainHandler.postToMain(() -> addViewToLayout(prevView, layout, form.getId(), false));
                form.setView(layout);
            }

            synchronized (lock) {
                instantProviderMap.put(form.getId(), provider);
                Map<Long, View> viewMap = formViewMap.get(form.getId());
                if (viewMap == null) {
                    viewMap = new HashMap<>();
                    formViewMap.put(form.getId(), viewMap);
                }
                viewMap.put(form.getFormIndex(), prevView);
            }
        } else {
            // Preview layout path: a failed inflation returns GET_PREVIEW_ERROR without setting
            // the view on the form.
            prevView = generatePreviewView(context, layout, form);
            if (prevView == null) {
                return FormClientConstants.GET_PREVIEW_ERROR;
            }
            attachViewToLayout(prevView, layout, form.getId());
            form.setView(layout);
        }

        return ret;
    }

    private void saveLayout(Form form, long formIndex, FrameLayout layout) {
        Pair<Integer, FrameLayout> pair;
        // Layout id -1 for JS forms, the RemoteViews layout id when present, otherwise previewId.
        if (form.getInstantProvider() != null) {
            pair = new Pair<>(-1, layout);
        } else if (form.getRemoteViews() != null) {
            pair = new Pair<>(form.getRemoteViews().getLayoutId(), layout);
        } else {
            pair = new Pair<>(form.previewId, layout);
        }

        synchronized (lock) {
            Map<Long, Pair<Integer, FrameLayout>> localLayoutMap = layoutMap.get(form.getId());
            if (localLayoutMap == null) {
                localLayoutMap = new HashMap<>();
                layoutMap.put(form.getId(), localLayoutMap);
            }
            localLayoutMap.put(formIndex, pair);
        }
    }

    private void putOhExtraInfo(Form form) {
        // Only forms flagged visible mark their stored intent, which later makes
        // reacquireAllForms(true, ...) replay them.
        if (!form.isVisible()) {
            return;
        }

        synchronized (lock) {
            Map<Long, Intent> localReqParamMap = userRequestIntentMap.get(form.getId());
            if (localReqParamMap != null) {
                Intent localIntent = localReqParamMap.get(form.getFormIndex());
                if (localIntent == null) {
                    Log.w(TAG, "intent is null for " + form.getId());
                    return;
                }
                localIntent.putExtra("ohos.extra.param.key.form_is_oh_client", true);
                Log.i(TAG, "putOhExtraInfo for " + form.getId());
            } else {
                Log.w(TAG, "userReqParamMap is null for " + form.getId());
            }
        }

    }

    private Form sendAcquireFormReq(Intent mIntent, InstantTsProvider.ViewDelegate arkTSInfo) throws FormException {
        IBinder binder = getFmsBinder();
        if (binder == null) {
            Log.e(TAG, "sendAcquireFormReq, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }

        Form requestForm = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "sendAcquireFormReq");
            data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);
            // The customize bundle is removed from the intent and sent separately as a FormBundle
            // after it, so the intent stored later no longer carries it.
            Bundle bundle = mIntent.getBundleExtra("ohos.extra.param.key.form_customize");
            mIntent.removeExtra("ohos.extra.param.key.form_customize");
            FormIntent formIntent = new FormIntent(mIntent);
            data.writeInt(FormClientConstants.INTENT_VALID);
            formIntent.writeToParcel(data, 0);
            data.writeStrongBinder(getClientStub().asBinder());
            FormBundle formBundle = FormIntent.bundleToFormBundle(bundle);
            if (formBundle == null) {
                formBundle = new FormBundle(null, false);
            }

            data.writeInt(FormClientConstants.BUNDLE_VALID);
            formBundle.writeToParcel(data, 0);

            // A valid delegate adds a marker 1 followed by its binder.
            if (isValidArkTsInfo(arkTSInfo)) {
                data.writeInt(1);
                IBinder token = arkTSInfo.getBinder();
                if (token != null) {
                    data.writeStrongBinder(token);
                }
            }

            binder.transact(FormHostConstants.ACQUIRE_FORM, data, reply, 0);
            int ret = reply.readInt();

            if (ret != FormClientConstants.REQUEST_SUCCESS) {
                FormError error = toFormError(ret);
                Log.e(TAG, "acquire form error, error code " + error);
                throw new FormException(error);
            } else {
                int action = reply.readInt();
                // Only ACQUIRE_FORM_TYPE is followed by a parcelled Form; any other value returns
                // null.
                if (action == FormClientConstants.ACQUIRE_FORM_TYPE) {
                    requestForm = Form.PARCEL_CREATOR.createFromParcel(reply);
                } else {
                    Log.e(TAG, "sendAcquireFormReq, acquire form by intent error, reply int code is  " + action);
                    return null;
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG,
                    "sendAcquireFormReq, acquire form transact occurs exception:" + e.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "send request to fms failed " + e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }

        return requestForm;
    }

    private void reacquireAllForms(boolean isOhClient, boolean isOHAcquireException) {
        List<Long> formIdList;

        synchronized (lock) {
            // Ids are snapshotted so forms acquired or deleted meanwhile do not break the loop.
            formIdList = new ArrayList<>(userRequestIntentMap.keySet());
        }

        for (long formId : formIdList) {
            synchronized (getFormLock(formId)) {

                Map<Long, Intent> intentMap;
                synchronized (lock) {
                    intentMap = userRequestIntentMap.get(formId);
                    if (intentMap == null) {
                        continue;
                    }
                }

                for (long formIndex : intentMap.keySet()) {
                    try {
                        Map<Long, Context> contextMap;
                        synchronized (lock) {
                            contextMap = contextFormMap.get(formId);
                        }

                        Intent userIntent = intentMap.get(formIndex);

                        // Indexes without a context or intent are skipped, since they cannot be
                        // rendered again.
                        if ((contextMap == null) || ((contextMap.get(formIndex) == null) || (userIntent == null))) {
                            continue;
                        }

                        // Temporary forms are not replayed; they are listed in tempFormIds so
                        // later calls for them are refused.
                        if (userIntent.getBooleanExtra("ohos.extra.param.key.form_temporary", false)) {
                            synchronized (lock) {
                                tempFormIds.add(formId);
                            }
                            continue;
                        }

                        boolean isHmFwForm = userIntent.getBooleanExtra("ohos.extra.param.key.form_is_oh_client", false);
                        // Only forms whose stored oh-client flag matches isOhClient are replayed,
                        // which splits the work between the death recipient and the ready
                        // broadcasts.
                        if (isHmFwForm != isOhClient) {
                            Log.i(TAG, "no need to reacquire form " + formId);
                            continue;
                        }

                        reacquireForm(formId, contextMap.get(formIndex), userIntent, formIndex, isOHAcquireException);
                    } catch (FormException e) {
                        Log.e(TAG, "reacquire form " + formId + " exception: " + e.getMessage());
                        notifyRestoreFailed(formId, formIndex, e);
                    }
                }
            }
        }
    }

    private void notifyRestoreFailed(long formId, long formIndex, FormException e) {
        // Transport failures are not reported, because the service could not be reached.
        if (e.getErrorCode() == FormError.FMS_RPC_ERROR || e.getErrorCode() == FormError.SEND_FMS_MSG_ERROR) {
            return;
        }
        Map<Long, FormCallback> formCallbackMap;
        synchronized (lock) {
            formCallbackMap = this.formCallbackMap.get(formId);
        }
        if (formCallbackMap != null) {
            FormCallback callback = formCallbackMap.get(formIndex);
            if (callback != null) {
                Log.i(TAG, "notify restore failed event to user for " + formId);
                // FORM_RECOVER_FAILED (4) is delivered synchronously on the recovering thread.
                callback.onAcquired(FormClientConstants.FORM_RECOVER_FAILED, new Form(formId));
                return;
            }
        }
        Log.e(TAG, "notify failed, lack of callback for form " + formId);
    }

    private void reacquireFormStates() {
        Map<String, Intent> intentMap = getAllIntents();
        List<String> filterNames;
        synchronized (lock) {
            filterNames = new ArrayList<>(intentMap.keySet());
        }

        // Each pending state request is resent; a transport failure stops the loop, since later
        // requests would fail too, while other errors report UNKNOWN and continue.
        for (String formName : filterNames) {
            Intent intent = null;
            try {
                synchronized (lock) {
                    intent = intentMap.get(formName);
                    if (intent == null) {
                        continue;
                    }
                }

                sendAcquireFormStateReq(intent);
            } catch (FormException e) {
                Log.e(TAG, "reacquire form state " + formName + " exception: " + e.getMessage());

                // only conditions satisfied below, should notify provider the fms died
                if (e.getErrorCode() != FormError.FMS_RPC_ERROR &&
                        e.getErrorCode() != FormError.SEND_FMS_MSG_ERROR) {
                    notifyFormStates(intent, FormState.UNKNOWN.getValue(), formName);
                    continue;
                }
                break;
            }
        }
    }

    private boolean sendAcquireFormStateReq(Intent mIntent) throws FormException {
        IBinder binder = getFmsBinder();
        if (binder == null) {
            Log.e(TAG, "sendAcquireFormStateReq, getFmsProxy return null");
            throw new FormException(FormError.FMS_RPC_ERROR);
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);
            FormIntent formIntent = new FormIntent(mIntent);
            data.writeInt(FormClientConstants.INTENT_VALID);
            formIntent.writeToParcel(data, 0);
            data.writeBoolean(true);

            data.writeStrongBinder(getClientStub().asBinder());
            // A false result from transact is treated as a send failure.
            if (!binder.transact(FormHostConstants.ACQUIRE_STATE, data, reply, 0)) {
                Log.e(TAG, "sendAcquireFormStateReq sendRequest failed");
                throw new FormException(FormError.SEND_FMS_MSG_ERROR);
            }
            int ret = reply.readInt();

            if (ret != FormClientConstants.REQUEST_SUCCESS) {
                FormError error = toFormError(ret);
                Log.e(TAG, "sendAcquireFormStateReq error, error code " + error);
                throw new FormException(error);
            }
        } catch (RemoteException e) {
            Log.e(TAG,
                    "sendAcquireFormStateReq, transact occurs exception:" + e.getMessage());
            throw new FormException(FormError.SEND_FMS_MSG_ERROR,
                    "send request to fms failed " + e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }

        return true;
    }

    private void reacquireForm(long formId, Context context, Intent userIntent, long formIndex,
                               boolean isOHAcquireException) throws FormException {
        Log.i(TAG, "reacquire form start for " + formId);
        Form form;
        FrameLayout layout;

        // After the ready-event error only the request is resent with the stored delegate; the
        // returned id must match and nothing is re-rendered.
        if (isOHAcquireException) {
            InstantTsProvider.ViewDelegate arkTSInfo = arkTsInfoMap.get(formId);
            form = sendAcquireFormReq(userIntent, arkTSInfo);
            if (form == null || form.getId() <= 0 || form.getId() != formId) {
                Log.e(TAG, "reacquire ArkTs form failed");
                throw new FormException(FormError.INTERNAL_ERROR, "fms reacquire form failed");
            }
            return;
        } else {
            synchronized (formLocks[Math.toIntExact(formId % 256)]) {
                Map<Long, Pair<Integer, FrameLayout>> viewMap;
                synchronized (lock) {
                    viewMap = layoutMap.get(formId);
                }
                Pair<Integer, FrameLayout> pair = (viewMap != null) ? viewMap.get(formIndex) : null;
                layout = (pair == null) ? null : pair.second;
                // Only forms that already have a container for this index can be reacquired.
                if (layout == null) {
                    throw new FormException(FormError.INTERNAL_ERROR, "layout is null when reacquire form");
                }
            }
            // update the orientation before reacquiring the form
            userIntent.putExtra("ohos.extra.param.key.form_orientation", context.getResources().getConfiguration().orientation);
            form = sendAcquireFormReq(userIntent, arkTsInfoMap.get(formId));
            if (form == null || form.getId() <= 0 || form.getId() != formId) {
                throw new FormException(FormError.INTERNAL_ERROR, "fms reacquire form failed");
            }

            long formKey = form.getId();

            synchronized (getFormLock(formKey)) {
                Pair<Integer, FrameLayout> localPair = null;
                // The layout pair is rebuilt with the new layout id; a form with neither provider
                // nor RemoteViews returns without rendering.
                if (form.getInstantProvider() != null) {
                    localPair = new Pair<>(-1, layout);
                } else if (form.getRemoteViews() != null) {
                    localPair = new Pair<>(form.getRemoteViews().getLayoutId(), layout);
                } else {
                    return;
                }

                synchronized (lock) {
                    Map<Long, Pair<Integer, FrameLayout>> localLayoutMap = layoutMap.get(formKey);
                    if (localLayoutMap == null) {
                        localLayoutMap = new HashMap<>();
                        layoutMap.put(formKey, localLayoutMap);
                    }
                    localLayoutMap.put(formIndex, localPair);
                }
            }

        }
        // EVENT_REACQUIRE_FORM (2) makes applyFormView reuse an existing JS view and skips the
        // onUpdated branch.
        handleFormMessage(FormHostConstants.EVENT_REACQUIRE_FORM, form, formIndex);
    }

    private void fillAcquireIntent(Context context, Intent userReqIntent, boolean isPreview) {
        // Orientation is always refreshed. A non-negative int form-id extra is copied to the long
        // identity and no index is assigned; otherwise the identity defaults to 0, a customize
        // bundle is added if missing, and the index is -1 for previews or the next generated one.
        userReqIntent.putExtra("ohos.extra.param.key.form_orientation",
                context.getResources().getConfiguration().orientation);
        int formId = userReqIntent.getIntExtra(AbilityFormUtils.PARAM_FORM_ID_KEY, -1);
        if (formId >= 0) {
            userReqIntent.putExtra("ohos.extra.param.key.form_identity", (long) formId);
        } else {
            if (!userReqIntent.hasExtra("ohos.extra.param.key.form_identity")) {
                userReqIntent.putExtra("ohos.extra.param.key.form_identity", 0L);
            }
            if (!userReqIntent.hasExtra("ohos.extra.param.key.form_customize")) {
                userReqIntent.putExtra("ohos.extra.param.key.form_customize", new Bundle());
            }
            userReqIntent.putExtra("FORM_INDEX", isPreview ? DEFAULT_FORM_INDEX :
                    FormIndexGenerator.nextIndex());
        }
    }

    private boolean checkAcquireIntent(Intent intent, boolean isDuplicable) throws FormException {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            Log.e(TAG, "bundleName and abilityName is not set in intent");
            return false;
        }

        String bundleName = componentName.getPackageName();
        String abilityName = componentName.getClassName();
        String moduleName = intent.getStringExtra("ohos.extra.param.key.module_name");
        // Bundle, ability and module names are all required.
        if (isEmptyString(bundleName) || isEmptyString(abilityName) || isEmptyString(moduleName)) {
            Log.e(TAG, "bundleName or abilityName or moduleName is not set in intent");
            return false;
        }

        long formId = intent.getLongExtra("ohos.extra.param.key.form_identity", -1);
        if (formId < 0) {
            Log.e(TAG, "form id should not be negative in intent");
            return false;
        }

        // With isDuplicable true an id already holding MAX_FORM_NUM_PER_HOST indexes throws
        // FORM_DUPLICATE_ADDED; the other checks return false.
        if (isDuplicable) {
            synchronized (lock) {
                List<Long> indexes = acquiredIndexMap.get(formId);
                if (indexes != null && indexes.size() >= FormClientConstants.MAX_FORM_NUM_PER_HOST) {
                    Log.e(TAG, "form has already acquired, do not support acquire thrice");
                    throw new FormException(FormError.FORM_DUPLICATE_ADDED);
                }
            }
        }


        // Dimension defaults to 1 and must be at least 1.
        int dimension = intent.getIntExtra("ohos.extra.param.key.form_dimension", 1);
        if (dimension < 1) {
            Log.e(TAG, "dimension should not be zero or negative in intent");
            return false;
        }
        int formWidth = intent.getIntExtra("ohos.extra.param.key.form_width", -2);
        int formHeight = intent.getIntExtra("ohos.extra.param.key.form_height", -2);
        // -2 (WRAP_CONTENT) and -1 (MATCH_PARENT) are the smallest allowed sizes.
        if (formWidth < -2 || formHeight < -2) {
            Log.e(TAG, "width or height is not set correctly in intent");
            return false;
        }

        if (intent.getBooleanExtra("ohos.extra.param.key.form_temporary", false)) {
            // A temporary form must not name an id.
            if (formId != 0L) {
                Log.e(TAG, "can not select form id when acquire temporary form");
                return false;
            }
        }

        long parentFormId = intent.getLongExtra("ohos.extra.param.key.form_parent_identity", 0L);
        // A parent id that is itself registered as a child is rejected.
        if (parentFormMap.containsKey(parentFormId)) {
            Log.i(TAG, "parentFormId already exist");
            return false;
        }

        return true;
    }

    private boolean isEmptyString(String bundleName) {
        return bundleName == null || bundleName.isEmpty();
    }

    private boolean isIgnoreAcquireResult(long formId, long formIndex) {
        // if form has been deleted by user, ignore acquire result
        synchronized (lock) {
            // An id missing from acquiredIndexMap was deleted while the request was in flight.
            if (!acquiredIndexMap.containsKey(formId)) {
                Log.w(TAG, "isIgnoreAcquireResult, formId:" + formId +
                        " formIndex: " + formIndex + " has been deleted");
                return true;
            }

            Map<Long, Pair<Integer, FrameLayout>> localLayoutMap = layoutMap.get(formId);
            // An existing container for this index means the result was already handled.
            if (localLayoutMap != null && localLayoutMap.containsKey(formIndex)) {
                // already handled by user or reacquired
                Log.w(TAG, "isIgnoreAcquireResult, formId:" + formId +
                        " formIndex: " + formIndex + " already exists");
                return true;
            }
        }
        return false;
    }

    private void handleAcquireResult(Intent userReqIntent, Context context, Form newForm, FormCallback callback) {
        if (userReqIntent == null || context == null || newForm == null || callback == null) {
            Log.e(TAG, "handleAcquireResult, param is invalid");
            return;
        }

        long formId = newForm.getId();
        synchronized (getFormLock(formId)) {
            // Decided under the stripe so two results for the same index cannot both be recorded.
            if (isIgnoreAcquireResult(formId, newForm.getFormIndex())) {
                return;
            }

            // The intent is stored with the id the service assigned, so reacquire asks for the
            // same form.
            userReqIntent.putExtra("ohos.extra.param.key.form_identity", formId);
            saveUserIntent(newForm, userReqIntent);

            synchronized (lock) {
                Map<Long, FormCallback> callbackMap = formCallbackMap.get(newForm.getId());
                if (callbackMap == null) {
                    callbackMap = new HashMap<>();
                    formCallbackMap.put(newForm.getId(), callbackMap);
                }

                callbackMap.put(newForm.getFormIndex(), callback);
                pendingCallbackMap.remove(formId);

                Map<Long, Context> contextMap = contextFormMap.get(formId);
                if (contextMap == null) {
                    contextMap = new HashMap<>();
                    contextFormMap.put(formId, contextMap);
                }

                contextMap.put(newForm.getFormIndex(), context);
            }
            registerActivityCallback(context);
            bindContextForm(context, formId);

            // A preview container under DEFAULT_FORM_INDEX is taken over here; otherwise one is
            // created and sized from the intent.
            Pair<Integer, FrameLayout> pair = getLayoutPair(formId, newForm.getFormIndex());
            if (pair == null) {
                int formWidth = userReqIntent.getIntExtra("ohos.extra.param.key.form_width", -2);
                int formHeight = userReqIntent.getIntExtra("ohos.extra.param.key.form_height", -2);
                FrameLayout layout = new FormContainerView(context, newForm);
                FormMainHandler.postToMain(() -> layout.setLayoutParams(new FrameLayout.LayoutParams(formWidth, formHeight)));
                saveLayout(newForm, newForm.getFormIndex(), layout);
            }
        }
        // Rendered after the stripe is released; handleFormMessage takes it again. ACQUIRE_SUCCESS
        // (0) selects the first-acquire branch.
        handleFormMessage(FormClientConstants.ACQUIRE_SUCCESS, newForm, newForm.getFormIndex());
    }

    private String buildProviderKey(Intent intent) {
        // Key format bundle::ability::module::formName::dimension, for example "a::b::m::f::2";
        // missing extras print as "null", dimension defaults to 0, and an intent without a
        // component gives "".
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            Log.e(TAG, "getProviderStr componentName is not set in intent");
            return "";
        }
        String bundleName = componentName.getPackageName();
        String providerName = componentName.getClassName();
        String moduleName = intent.getStringExtra("ohos.extra.param.key.module_name");
        String formName = intent.getStringExtra("ohos.extra.param.key.form_name");
        int dimension = intent.getIntExtra("ohos.extra.param.key.form_dimension", 0);

        StringBuffer buffer = new StringBuffer();
        buffer.append(bundleName).append("::")
                .append(providerName).append("::")
                .append(moduleName).append("::")
                .append(formName).append("::")
                .append(dimension);

        return buffer.toString();
    }

    private void notifyFormStates(Intent intent, int formStateType, String formName) {
        synchronized (lock) {
            // Contexts are copied because notifyFormState removes entries from contextNameSet.
            List<Context> contexts = new ArrayList<>(contextNameSet.keySet());
            for (Context context : contexts) {
                Set<String> names;
                names = contextNameSet.get(context);
                if (names != null && names.contains(formName)) {
                    notifyFormState(context, intent, formStateType, formName);
                }
            }
        }
    }

    /**
     * One-shot delivery: the callbacks run synchronously under lock, then the key is removed from
     * all three per-context maps and emptied maps are dropped.
     */
    private void notifyFormState(Context context, Intent intent, int formStateType, String formName) {
        synchronized (lock) {
            Map<String, ArrayList<FormCallback>> nameMap = contextCallbackMap.get(context);
            if (nameMap != null) {
                ArrayList<FormCallback> callbacks = nameMap.get(formName);
                if (callbacks != null) {
                    for (FormCallback callback : callbacks) {
                        if (callback != null) {
                            callback.onAcquiredState(intent, FormState.intToEnum(formStateType));
                        }
                    }
                }
                nameMap.remove(formName);
                if (nameMap.isEmpty()) {
                    contextCallbackMap.remove(context);
                }
            }

            Map<String, Intent> intentMap = contextIntentMap.get(context);
            if (intentMap != null) {
                intentMap.remove(formName);
                if (intentMap.isEmpty()) {
                    contextIntentMap.remove(context);
                }
            }

            Set<String> names = contextNameSet.get(context);
            if (names != null) {
                names.remove(formName);
                if (names.isEmpty()) {
                    contextNameSet.remove(context);
                }
            }
        }

    }

    private void unregisterActivityCallback(Context context) {
        // Only Activities have lifecycle callbacks; other contexts are ignored.
        if (!(context instanceof Activity)) {
            Log.i(TAG, "unregisterActivityCallback context should be activity type");
            return;
        }
        Activity activity = (Activity) context;
        synchronized (lock) {
            FormActivityCallbacks activityCallbacks = activityCallbackMap.get(activity);
            if (activityCallbacks != null) {
                activity.unregisterActivityLifecycleCallbacks(activityCallbacks);
                activityCallbackMap.remove(activity);
            }
        }
    }

    private void registerActivityCallback(Context context) {
        if (!(context instanceof Activity)) {
            Log.i(TAG, "registerActivityCallback context should be activity type");
            return;
        }
        Activity activity = (Activity) context;
        synchronized (lock) {
            // One callback object per Activity; repeated calls keep the first.
            FormActivityCallbacks callbacks = activityCallbackMap.get(activity);
            if (callbacks == null) {
                callbacks = new FormActivityCallbacks(activity);
                activity.registerActivityLifecycleCallbacks(callbacks);
                activityCallbackMap.put(activity, callbacks);
            }
        }
    }

    private void bindContextForm(Context context, long formId) {
        synchronized (lock) {
            Set<Long> ids = contextFormIdSet.get(context);
            if (ids == null) {
                ids = new HashSet<Long>();
                contextFormIdSet.put(context, ids);
            }
            ids.add(formId);
        }
    }

    private void notifyExtendInfo(long formId, Intent extendInfo) {
        // Called with lock held. Without per-index callbacks the preview's pending callback is
        // used, if any.
        Map<Long, FormCallback> formCallbackMap = this.formCallbackMap.get(formId);
        if ((formCallbackMap == null) || (formCallbackMap.isEmpty())) {
            FormCallback callback = pendingCallbackMap.get(formId);
            if (callback != null) {
                callback.onFormExtendInfoUpdate(formId, extendInfo);
            }
        } else {
            for (FormCallback callback : formCallbackMap.values()) {
                callback.onFormExtendInfoUpdate(formId, extendInfo);
            }
        }
    }

    private FormError toFormError(int errorCode) {
        FormError error = FormException.FormError.fromErrorCode(errorCode);
        // Unknown codes fall back to INTERNAL_ERROR.
        if (error == null) {
            error = FormError.INTERNAL_ERROR;
            Log.e(TAG, "cannot get specific error, use default " + error);
        }
        return error;
    }

    private IBinder getFmsBinder() {
        // The cached binder is returned without a liveness check; binderDied clears it.
        if (fmsBinder != null) {
            return fmsBinder;
        }
        IBinder formBinder = ServiceConnectUtils.getFormBinder();
        if (formBinder == null) {
            return formBinder;
        }
        fmsBinder = formBinder;
        try {
            // A failed link leaves no cached binder and returns null, so callers throw
            // FMS_RPC_ERROR.
            fmsBinder.linkToDeath(binderDeathRecipient, 0);
        } catch (RemoteException e) {
            Log.e(TAG,
                    StringBuilders.newBuilder("fms proxy link to death error ").append(e.getMessage()).toString());
            fmsBinder = null;
        }
        return fmsBinder;
    }

    private View getFormView(Form form) {
        return getPrevView(form, false);
    }

    private Map<String, Intent> getAllIntents() {
        Map<String, Intent> intents = new HashMap<>();
        synchronized (lock) {
            // Flattens every context's state intents into one map; a key present in two contexts
            // keeps only one of its intents.
            for (Context context : contextIntentMap.keySet()) {
                Map<String, Intent> map = contextIntentMap.get(context);
                intents.putAll(map);
            }
        }
        return intents;
    }

    private class FormKeyListener implements View.OnKeyListener {
        Form form;
        Context context;

        FormKeyListener(Form form, Context context) {
            this.form = form;
            this.context = context;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only Enter and Space are handled; other keys or a null event return false.
            if ((event == null) || (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_SPACE)) {
                return false;
            }
            // Any non-UP action of these keys is consumed so the launch happens only once, on
            // release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            try {
                startFullPage(context, form);
                return true;
            } catch (FormException e) {
                Log.e(TAG, StringBuilders.newBuilder("start local ability failed: ").append(e.getMessage()).toString());
            }
            return false;
        }
    }

    /**
     * FormContainerView.
     */
    private static class FormContainerView extends AppWidgetHostView {
        /**
         * Container view that carries its form so getTag can supply the form's animation.
         */
        Form form;

        FormContainerView(Context context, Form form) {
            super(context);
            this.form = form;
        }

        /**
         * The tag is replaced by the form's animation object, null when the form has none.
         */
        @Override
        public Object getTag() {
            Log.i(TAG, "FormContainer getTag for animation.");
            if (form != null) {
                FormAnimation animation = form.getAnimation();
                if (animation != null) {
                    Log.i(TAG, "FormContainer return form animation.");
                    return animation.onGetAnimation();
                }
            }
            return null;
        }
    }

    private class FormClickListener implements View.OnClickListener {
        Form form;
        Context context;

        FormClickListener(Form form, Context context) {
            this.form = form;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // A locked screen is first dismissed through FormUtils.dismissKeyguardAndRun instead
            // of launching directly.
            if (FormUtils.isScreenUnlocked(context)) {
                try {
                    startFullPage(context, form);
                } catch (FormException e) {
                    Log.e(TAG, StringBuilders.newBuilder("start local ability failed").append(e.getMessage()).toString());
                }
            } else {
                Log.i(TAG, "startFullPage for requestDismissKeyguard start");
                FormUtils.dismissKeyguardAndRun(context, form, null, false, 0);
            }
        }
    }

    // start app full page displaying
    void startFullPage(Context context, Form form) throws FormException {
        // Null arguments return silently without throwing.
        if (context == null || form == null) {
            Log.e(TAG, "start Full page context or form is null");
            return;
        }
        Log.i(TAG, StringBuilders.newBuilder("startFullPage formId: ").append(form.getId()).toString());

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(form.getBundleName(), form.getAbilityName()));
        // The id goes in twice: as an int under the form-id key, keeping only the low 32 bits, and
        // as a long under the identity key.
        intent.putExtra(AbilityFormUtils.PARAM_FORM_ID_KEY, (int) form.getId());
        intent.putExtra("ohos.extra.param.key.form_identity", form.getId());
        AbilityStartUtils.getInstance().startAbility(context, intent, form);

        notifyFormUsage(form);
        UseRecordUtil.addUsageRecord(form);
    }

    public void notifyFormUsage(Form form) {
        String errorStr;
        // Same breakable-block pattern as processCallbackError.
        do {
            if (form == null) {
                errorStr = "notifyFormUsage form is null";
                break;
            }
            Log.i(TAG, "notify fms");
            IBinder binder = getFmsBinder();
            if (binder == null) {
                errorStr = "notifyFormUsage, getFmsProxy return null";
                break;
            }

            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(FormHostConstants.AMS_FMS_TOKEN);
                FormUsage formUsage = new FormUsage(form);
                data.writeInt(FormClientConstants.USAGE_NOTIFY_VALID);
                formUsage.writeToParcel(data, 0);
                // One-way call with no reply parcel, so the result of the transaction is not
                // checked.
                binder.transact(FormHostConstants.NOTIFY_FORM_USAGE, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException e) {
                Log.e(TAG, "notifyFormUsage transact occurs exception");
            } finally {
                data.recycle();
            }
            return;
        }
        while (false);

        Log.e(TAG, errorStr);
    }

    /**
     * Several constants share values and the code compares across them: ACQUIRE_SUCCESS,
     * ACTION_ON_ACQUIRED, REQUEST_SUCCESS and GET_PREVIEW_SUCCESS are 0, and ACQUIRE_FAILED,
     * ACTION_ON_UPDATE and ACQUIRE_FORM_ERROR are 1, as is EVENT_UPDATE_FORM.
     */
    private class FormClientConstants {
        public static final int ACQUIRE_FAILED = 1;
        public static final int ACQUIRE_SUCCESS = 0;
        public static final int ACTION_ON_ACQUIRED = 0;
        public static final int ACTION_ON_UPDATE = 1;
        public static final int ACQUIRE_FORM_ERROR = 1;
        public static final int FORM_RECOVER_FAILED = 4;
        public static final int ACQUIRE_BY_CACHE_SUCCESS = 5;
        public static final int REQUEST_SUCCESS = 0;
        public static final int PERMISSION_DENY = 8519811;
        public static final int BMS_PROXY_TYPE = 2;
        public static final int FMS_PROXY_TYPE = 1;
        public static final String PERMISSION_GET_BUNDLE_INFO = "ohos.permission.GET_BUNDLE_INFO_PRIVILEGED";
        public static final int DELETE_FORM_REQUEST_BY_ID = 8;
        public static final int DELETE_FORM_REQUEST_AND_CACHE = 9;
        public static final int DELETE_FORM_REQUEST = 3;
        public static final int CHECK_AND_DELETE_CACHE = 16;
        public static final int CHANGE_FORM_TYPE = 15;

        public static final int INTENT_VALID = 1;
        public static final int BUNDLE_VALID = 1;
        public static final int USAGE_NOTIFY_VALID = 1;

        public static final int ENABLE_FORM_HOST_CALLBACK = 41;
        public static final int DISABLE_FORM_HOST_CALLBACK = 42;

        public static final int ACQUIRE_FORM_TYPE = 1;

        public static final String COMMON_EVENT_CORE_SA_READY = "common.event.CORE_SA_READY";
        public static final String COMMON_EVENT_OH_FMS_READY = "common.event.OH_FMS_READY";
        public static final int EVENT_FMS_READY = 2293812;

        /**
         * Recovery states stored in recoverState; only RECOVER_ON_GOING blocks public calls.
         */
        public static final int RECOVER_NONE = 0;
        public static final int RECOVER_ON_GOING = 2;
        public static final int RECOVER_BY_CORE_SA = 1;


        /**
         * Upper bound on acquired indexes per form id, checked in checkAcquireIntent and
         * recordAcquireIntent.
         */
        public static final int MAX_FORM_NUM_PER_HOST = 2;

        /**
         * Results of view building; GET_PREVIEW_FAILED is also what a failed main-thread task
         * yields.
         */
        public static final int GET_PREVIEW_SUCCESS = 0;
        public static final int GET_PREVIEW_ERROR = 1;
        public static final int GET_PREVIEW_FAILED = 2;
        public static final int GET_PREVIEW_REAPPLY_ERROR = 3;
    }

    private class FormHostConstants {
        /**
         * EVENT_VIEW_REAPPLY is the message code FormMainHandler runs; the other two are the what
         * values passed to handleFormMessage.
         */
        public static final int EVENT_VIEW_REAPPLY = 0x10;
        public static final int EVENT_UPDATE_FORM = 0x1;
        public static final int EVENT_REACQUIRE_FORM = 0x2;

        /**
         * Transaction codes sent to the two services; the proxy type in queryFormsInfo decides
         * which binder receives them.
         */
        public static final int GET_ALL_FORMS_INFO = 51;
        public static final int GET_FORMS_INFO_BY_NAME = 53;
        public static final int GET_ALL_FORM_INFOS = 3027;
        public static final int GET_FORMS_INFO_BY_NAME_FROM_FMS = 3029;

        public static final int REQUEST_FORM = 7;
        public static final int NOTIFY_VISIBLE = 11;
        public static final int NOTIFY_FORMS_VISIBLE = 22;
        public static final int NOTIFY_FORMS_ENABLE_UPDATE = 23;
        public static final int CHECK_AND_DEL_INVALID_FORMS = 12;
        public static final int NOTIFY_FORM_USAGE = 30;
        public static final int ACQUIRE_FORM = 1;
        public static final int ACQUIRE_STATE = 14;
        public static final int CHECK_OH_FMS_READY = 3041;

        /**
         * Interface tokens written first in every parcel to the matching service.
         */
        public static final String AMS_FMS_TOKEN = "OHOS.AppExecFwk.IFormMgr";
        public static final String AMS_BMS_TOKEN = "OHOS.AppExecFwk.IBundleMgr";

        /**
         * The maximum number of forms in one visibility notification.
         */
        public static final int MAX_NOTIFY_FORM_NUM = 32;

        /**
         * The maximum number of form infos read from a reply.
         */
        public static final int MAX_FORM_NUM = 1024;
    }
}
