/*
 * Base for a chain of startup steps. startUp asks canStart, and if the helper declines, the call
 * passes straight to the next helper. Otherwise the helper runs doPreStart, doStart and
 * doPostStart in that order, and continues down the chain only when forced to. The default doStart
 * launches an activity from whatever component getStartComponentName(Context) supplies, so
 * subclasses mainly override canStart, that lookup and doPostStart. doCleanUp is forwarded along
 * the same chain.
 */
package com.huawei.launcher.cust.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Optional;

/**
 * startup helper abstract
 */
public abstract class AbsStartupHelper implements IStartupHelper {
    /**
     * Next link in the chain; null ends it.
     */
    private IStartupHelper mNextStartHelper;

    /**
     * When true, the next helper runs even after this one started; otherwise a successful start
     * ends the chain for that call.
     */
    private boolean mIsForcedStartNext = false;

    /**
     * Get Component name to start.
     *
     * @param context context
     * @return component name that will start.
     */
    protected Optional<ComponentName> getStartComponentName(Context context) {
        // Empty by default, so the inherited doStart launches nothing unless a subclass supplies a
        // component.
        return Optional.empty();
    }

    protected Optional<ComponentName> getStartComponentName(String componentStr) {
        if (TextUtils.isEmpty(componentStr)) {
            Logger.info("AbsStartupHelper", "componentStr is empty.");
            return Optional.empty();
        }
        // Expects "package:class" with exactly one separator. "com.a:com.a.Main" gives a
        // component, and "a:b:c" splits into three parts and is rejected. "a:" becomes one part
        // because split drops trailing empty strings.
        String[] componentInfo = componentStr.split(":");
        if (componentInfo.length != 2) {
            Logger.warn("AbsStartupHelper", "configured component invalid.");
            return Optional.empty();
        }
        String packageName = componentInfo[0];
        String className = componentInfo[1];
        // Catches a leading colon such as ":com.a.Main", which splits into an empty package and a
        // class name.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            Logger.warn("AbsStartupHelper",
                String.format(Locale.ENGLISH, "getStartComponentName lack package:%s, class:%s", packageName, className));
            return Optional.empty();
        }
        return Optional.of(new ComponentName(packageName, className));
    }

    /**
     * The operations to do before start.
     */
    protected void doPreStart() {
        Logger.verbose("AbsStartupHelper", "doPreStart");
    }

    /**
     * The operations to do after start.
     *
     * @param context context
     */
    protected void doPostStart(Context context) {
        Logger.verbose("AbsStartupHelper", "doPostStart");
    }

    private void doNextStartUp(Context context) {
        if (mNextStartHelper != null) {
            mNextStartHelper.startUp(context);
        }
    }

    /**
     * App start.
     *
     * @param context context
     */
    @Override
    public void startUp(Context context) {
        if (context == null) {
            Logger.err("AbsStartupHelper", "startUp failed context null");
            return;
        }
        // A helper that declines still hands control on, so each call walks the chain until one
        // helper starts without being forced to continue.
        if (!canStart(context)) {
            doNextStartUp(context);
            return;
        }
        doPreStart();
        doStart(context);
        doPostStart(context);
        if (mIsForcedStartNext) {
            doNextStartUp(context);
        }
    }

    /**
     * do some clean up
     */
    @Override
    public void doCleanUp() {
        if (mNextStartHelper != null) {
            mNextStartHelper.doCleanUp();
        }
    }

    /**
     * doStart method.
     *
     * @param context context
     */
    protected void doStart(Context context) {
        if (context == null) {
            Logger.err("AbsStartupHelper", "doStart context null");
            return;
        }
        Optional<ComponentName> startComponentName = getStartComponentName(context);
        startComponentName.ifPresent(componentName -> {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // NEW_TASK allows starting from a non-activity context, and together with CLEAR_TASK
            // it clears any existing task of that activity before the launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Logger.info("AbsStartupHelper", "doStart component: " + startComponentName);
            ActivityUtil.startActivityCommon(context, intent);
        });
    }

    /**
     * Returns this so it can be chained onto a constructor call, as the manager does.
     */
    protected AbsStartupHelper setIsForcedStartNext(boolean isForcedStartNext) {
        mIsForcedStartNext = isForcedStartNext;
        return this;
    }

    /**
     * setNextStartHelper method.
     *
     * @param helper helper
     */
    @Override
    public void setNextStartHelper(IStartupHelper helper) {
        mNextStartHelper = helper;
    }
}
