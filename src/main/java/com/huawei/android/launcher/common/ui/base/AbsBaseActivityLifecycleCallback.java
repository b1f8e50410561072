/*
 * Turns Application.ActivityLifecycleCallbacks into a filter that forwards each lifecycle event,
 * including the pre and post variants, to a matching protected doBusinessOn* hook. An event is
 * forwarded only when the activity's simple class name equals the name the subclass returns from
 * getInterceptedActivitySimpleClassName. That name is asked for again on every event, so a
 * subclass may return a value that changes over time. Each hook only writes a verbose log by
 * default, so a subclass overrides just the hooks it needs and leaves the filtering to this class.
 */
package com.huawei.android.launcher.common.ui.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.android.launcher.utils.Logger;

/**
 * A subclass must supply the intercepted name; it is registered with the application, usually
 * through ActivityLifecycleListenersManager, and then sees events of every activity in the process
 * before the filter runs.
 */
public abstract class AbsBaseActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AbsBaseActivityLifecycleCallback";

    /**
     * The pre and post callbacks are default methods of the interface that the platform dispatches
     * only on API 29 and later, so on older devices their hooks never run.
     */
    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnPreCreated(activity, savedInstanceState);
    }

    /**
     * Runs before the activity's own onCreate, so its content view is not set yet.
     */
    protected void doBusinessOnPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState){
        Logger.verbose(TAG, "doBusinessOnPreCreated");
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState){
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnCreated(activity, savedInstanceState);
    }

    /**
     * Runs while the activity's onCreate is executing, so views it creates later in onCreate may
     * not exist yet.
     */
    protected void doBusinessOnCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState){
        Logger.verbose(TAG, "doBusinessOnCreated");
    }

    @Override
    public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnPostCreated(activity, savedInstanceState);
    }

    /**
     * Runs after the activity's onCreate has returned, so a view set with setContentView there is
     * already in place.
     */
    protected void doBusinessOnPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState){
        Logger.verbose(TAG, "doBusinessOnPostCreated");
    }

    @Override
    public void onActivityPreStarted(@NonNull Activity activity) {
        if (!isAvaiable(activity)){
            return;
        }
        doBusinessOnPreStarted(activity);
    }

    protected void doBusinessOnPreStarted(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPreStarted");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnStarted(activity);
    }

    protected void doBusinessOnStarted(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnStarted");
    }

    @Override
    public void onActivityPostStarted(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnPostStarted(activity);
    }

    protected void doBusinessOnPostStarted(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPostStarted");
    }

    @Override
    public void onActivityPreResumed(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnPreResumed(activity);
    }

    protected void doBusinessOnPreResumed(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPreResumed");
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnResumed(activity);
    }

    /**
     * Runs when the activity comes to the foreground, which can happen many times for one
     * instance, so work here should tolerate repeats.
     */
    protected void doBusinessOnResumed(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnResumed");
    }

    @Override
    public void onActivityPostResumed(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnPostResumed(activity);
    }

    protected void doBusinessOnPostResumed(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPostResumed");
    }

    @Override
    public void onActivityPrePaused(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnPrePaused(activity);
    }

    protected void doBusinessOnPrePaused(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPrePaused");
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnPaused(activity);
    }

    protected void doBusinessOnPaused(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPaused");
    }

    @Override
    public void onActivityPostPaused(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnPostPaused(activity);
    }

    protected void doBusinessOnPostPaused(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPostPaused");
    }

    @Override
    public void onActivityPreStopped(@NonNull Activity activity) {
        if (!isAvaiable(activity)){
            return;
        }
        doBusinessOnPreStopped(activity);
    }

    protected void doBusinessOnPreStopped(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPreStopped");
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (!isAvaiable(activity)){
            return;
        }
        doBusinessOnStopped(activity);
    }

    protected void doBusinessOnStopped(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnStopped");
    }

    @Override
    public void onActivityPostStopped(@NonNull Activity activity) {
        if (!isAvaiable(activity)){
            return;
        }
        doBusinessOnPostStopped(activity);
    }

    protected void doBusinessOnPostStopped(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPostStopped");
    }

    /**
     * The bundle is the state the activity is about to save; entries a hook puts into it come back
     * as savedInstanceState in the created callbacks.
     */
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnSaveInstanceState(activity, bundle);
    }

    protected void doBusinessOnSaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle){
        Logger.verbose(TAG, "doBusinessOnSaveInstanceState");
    }

    @Override
    public void onActivityPreDestroyed(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnPreDestroyed(activity);
    }

    protected void doBusinessOnPreDestroyed(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPreDestroyed");
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnDestroyed(activity);
    }

    /**
     * Runs once for an instance, after which the activity should not be held, so this is the place
     * to drop references to it.
     */
    protected void doBusinessOnDestroyed(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnDestroyed");
    }

    @Override
    public void onActivityPostDestroyed(@NonNull Activity activity) {
        if (!isAvaiable(activity)) {
            return;
        }
        doBusinessOnPostDestroyed(activity);
    }

    protected void doBusinessOnPostDestroyed(@NonNull Activity activity){
        Logger.verbose(TAG, "doBusinessOnPostDestroyed");
    }

    /**
     * Returns false for a null activity. Otherwise it compares simple names, so the package is
     * ignored: an activity com.a.Launcher and a name "Launcher" match, and classes with the same
     * simple name in two packages both match.
     */
    protected boolean isAvaiable(Activity activity){
        if (activity == null) {
            return false;
        }

        // TextUtils.equals returns false when only one side is null, so a null intercepted name
        // matches no activity and every hook stays silent.
        if (TextUtils.equals(activity.getClass().getSimpleName(), getInterceptedActivitySimpleClassName())){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returning null turns this listener off for all activities; the value is read on each event,
     * never cached.
     */
    protected abstract String getInterceptedActivitySimpleClassName();
}
