/*
 * Renders remote views and routes their click interactions through platform methods looked up by
 * reflection, holding activity launches until the keyguard is dismissed. The static initializer
 * resolves the reflective method handles once, and every caller null-checks them before use.
 * generateView hands the render call a proxy backed by InteractionHandler. When a click targets an
 * activity on a secured, locked device, that handler asks KeyguardManager to dismiss the keyguard,
 * and KeyguardDismissHandler starts the launch on success. dismissKeyguardAndRun uses the same
 * callback for full-page and ability starts, and the outcome of the latest pending-intent start is
 * kept in the shared static lastResult.
 */
package com.huawei.ohos.localability;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.ohos.localability.base.form.AbilityStartUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class FormUtils {

    private static final String TAG = "FormUtils";

    /**
     * Class loader used to define the proxy that implements the reflected interaction-handler
     * interface in generateView.
     */
    private static final ClassLoader CLASS_LOADER = FormUtils.class.getClassLoader();
    /**
     * Guards the lazy creation of renderThread in getRenderLooper.
     */
    private static final Object LOCK = new Object();
    /**
     * Read once at class load, with 8 as the default when the property is unset; isOpenHarmonyApp
     * queries application flags only when this value is above 8.
     */
    private static final int API_VERSION = SystemPropertiesEx.getInt("persist.sys.ohc.apiversion", 8);
    /**
     * Shared by InteractionHandler and KeyguardDismissHandler; each start attempt resets it to
     * false first, so a null method handle, a non-Boolean result or an exception leaves it false.
     */
    private static boolean lastResult = false;
    /**
     * Volatile so the unlocked first check in getRenderLooper sees a thread that was fully created
     * and started by another thread.
     */
    private static volatile HandlerThread renderThread = null;
    private static Class<?> interactionHandlerClass;
    private static Method remoteViewsReapplyMethod;
    private static Method remoteViewsApplyMethod;
    private static Method startPendingIntentMethod;
    private static Method isActivityMethod;

    /**
     * Cleared when any reflective lookup fails. Handles resolved before the failing lookup keep
     * their values and the rest stay null.
     */
    static boolean initSucceeded = true;

    static {
        try {
            // The lookups run in this order and stop at the first failure, so any handle may be
            // null and each use site checks it.
            Class<?> remoteViewsEx = Class.forName("android.widget.RemoteViewsEx");
            interactionHandlerClass =
                Class.forName("android.widget.InteractionHandlerEx");
            Class<?> pendingIntentClass = Class.forName("android.app.PendingIntent");
            remoteViewsReapplyMethod =
                remoteViewsEx.getDeclaredMethod("remoteViewsReapply", RemoteViews.class, Context.class,
                    View.class, interactionHandlerClass);
            remoteViewsApplyMethod =
                remoteViewsEx.getDeclaredMethod("remoteViewsApply", RemoteViews.class, Context.class,
                    ViewGroup.class, interactionHandlerClass);
            startPendingIntentMethod =
                remoteViewsEx.getDeclaredMethod("startPendingIntent", View.class, PendingIntent.class,
                    RemoteViews.RemoteResponse.class);
            isActivityMethod = pendingIntentClass.getDeclaredMethod("isActivity");
        } catch (ClassNotFoundException | NoSuchMethodException except) {
            Log.e(TAG, "init reflection failed, " + except.getMessage());
            initSucceeded = false;
        }
    }

    private FormUtils() {
    }

    /**
     * sanitize the value
     *
     * @param value Given val
     * @param max Return val if value >= 0 and <= max, otherwise return max
     * @return sanitized value
     */
    static int clampValue(final int value, final int max) {
        // Bounds are inclusive: (5, 10) gives 5, (10, 10) gives 10, while (-1, 10) and (12, 10)
        // both give 10.
        return (value >= 0 && value <= max) ? value : max;
    }

    static int getSystemPropertyInt(String propName) {
        // 1 is both the fallback passed to getInt and the value returned when reflection fails or
        // the call yields something other than an Integer.
        int result = 1;
        try {
            Class<?> clazz = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            Method getInt = clazz.getDeclaredMethod("getInt", String.class,
                    int.class);
            Object obj = getInt.invoke(null, propName, 1);
            if (obj instanceof Integer) {
                result = (Integer) obj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | ClassCastException e) {
            Log.w(TAG, "getSystemProperty error");
        }
        return result;
    }

    static View generateView(Context context, Form form, View view, String type) throws FormException {
        // Any missing argument or an empty type ends with an INTERNAL_ERROR FormException before
        // any reflective call.
        if (context == null || form == null || view == null || TextUtils.isEmpty(type)) {
            Log.e(TAG, "generateViewWithHandler, generated view failed: params is invalid");
            throw new FormException(FormException.FormError.INTERNAL_ERROR);
        }
        Log.i(TAG, "generateViewWithHandler: " + form + "type is: " + type);
        if (remoteViewsReapplyMethod == null || remoteViewsApplyMethod == null) {
            Log.e(TAG, "generateViewWithHandler failed, method is null");
            throw new FormException(FormException.FormError.INTERNAL_ERROR);
        }
        // Interaction callbacks raised by the rendered views go through this proxy to an
        // InteractionHandler bound to the same context.
        InvocationHandler handler = new InteractionHandler(context);
        Object interactionHandler =
            Proxy.newProxyInstance(CLASS_LOADER, new Class<?>[] {interactionHandlerClass}, handler);
        try {
            // "reapply" updates the given view in place and the method ends by returning null.
            // "apply" treats the view as the parent and returns the newly built View. Any other
            // type throws.
            if (type.equals("reapply")) {
                remoteViewsReapplyMethod.invoke(null, form.getRemoteViews(), context, view, interactionHandler);
            } else if (type.equals("apply")) {
                Object returnView =
                    remoteViewsApplyMethod.invoke(null, form.getRemoteViews(), context, view, interactionHandler);
                if (returnView instanceof View) {
                    return (View) returnView;
                }
            } else {
                Log.i(TAG, "generateViewWithHandler failed, type is invalid");
                throw new FormException(FormException.FormError.INTERNAL_ERROR);
            }
        } catch (InvocationTargetException | IllegalAccessException except) {
            Log.e(TAG, "generateViewWithHandler, generated view failed " + except.getMessage());
            throw new FormException(FormException.FormError.INTERNAL_ERROR);
        }
        // Reached after a reapply, or after an apply whose result was not a View.
        return null;
    }

    static void startAbility(Context context, Intent intent, boolean isSingleton, Form form) throws FormException {
        // A null intent or context is only logged. No exception is thrown, despite the declared
        // FormException.
        if (intent == null || context == null) {
            Log.e(TAG, "startAbility params cannot be null!");
            return;
        }
        // Non-singleton starts add FLAG_ACTIVITY_NEW_TASK to the caller's own intent object before
        // launching with options. Singleton starts pass the intent unchanged to
        // AbilityStartUtils.startAbility.
        if (!isSingleton) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AbilityStartUtils.getInstance().startActivityWithOptions(context, intent, form);
        } else {
            AbilityStartUtils.getInstance().startAbility(context, intent, form);
        }
    }

    static void dismissKeyguardAndRun(Context context, Form form, Intent intent, boolean isSingleton, int type) {
        Log.i(TAG, "requestDismissKeyguard start, form is: " + form + ", type is: " + type);
        // The context must be an Activity with a KeyguardManager. Otherwise the call only logs,
        // and neither the full page nor the ability is started.
        Pair<Activity, KeyguardManager> keyguardManagerPair = getActivityKeyguardPair(context);
        if (keyguardManagerPair == null || keyguardManagerPair.first == null || keyguardManagerPair.second == null) {
            Log.e(TAG, "requestDismissKeyguard failed, context is invalid");
            return;
        }
        KeyguardDismissHandler handler;
        // Only type 0 (full page) and type 2 (start ability) are accepted here. The type 1
        // pending-intent callback is built only inside InteractionHandler, and any other value is
        // just logged.
        if (type == 0) {
            // full page
            handler = new KeyguardDismissHandler(context, form, type);
            // The requested work runs later in KeyguardDismissHandler.onDismissSucceeded. If the
            // dismissal is cancelled or fails, nothing starts.
            keyguardManagerPair.second.requestDismissKeyguard((Activity) context, handler);
        } else if (type == 2) {
            // start ability
            handler = new KeyguardDismissHandler(context, intent, form, isSingleton, type);
            keyguardManagerPair.second.requestDismissKeyguard((Activity) context, handler);
        } else {
            Log.e(TAG, "requestDismissKeyguard failed, type is invalid");
        }
    }

    public static boolean isAppLocked(Context context, String bundleName, String moduleName) {
        if (context == null) {
            Log.e(TAG, "isAppLocked, context is null");
            return false;
        }
        // The setting is not parsed. The test below is a plain substring search on its raw text.
        String appLockListJson = Settings.Secure.getString(context.getContentResolver(), "app_lock_list");
        if (TextUtils.isEmpty(appLockListJson)) {
            return false;
        }
        // A match on either name is enough. A null or empty name is skipped rather than matched.
        if (!TextUtils.isEmpty(bundleName)) {
            if (appLockListJson.contains(bundleName)) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(moduleName)) {
            if (appLockListJson.contains(moduleName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOpenHarmonyApp(String bundleName, Context context) {
        if (TextUtils.isEmpty(bundleName)) {
            Log.w(TAG, "isOpenHarmonyApp bundleName is empty");
            return false;
        }
        if (context == null) {
            Log.w(TAG, "isOpenHarmonyApp context is null");
            return false;
        }
        try {
            // At version 8 or below the package manager is never queried and the result is false.
            // Above it, the answer is whether bit 0x2000 of the extended application flags is set.
            if (API_VERSION > 8) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(bundleName, 0);
                return (new ApplicationInfoEx(applicationInfo).getHwFlags() & 0x2000) != 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isOhosContainerApp RemoteException occurs");
        }
        return false;
    }

    private static KeyguardManager getKeyguardManager(Context context) {
        if (context == null) {
            Log.e(TAG, "getKeyguardManager failed: context is null");
            return null;
        }
        Object keyguardService = context.getSystemService(Context.KEYGUARD_SERVICE);
        // A null service, or one of another type, yields null, and callers treat that as
        // unavailable.
        if (!(keyguardService instanceof KeyguardManager)) {
            return null;
        }
        return (KeyguardManager) keyguardService;
    }

    private static Pair<Activity, KeyguardManager> getActivityKeyguardPair(Context context) {
        // A null context also fails this instanceof test, so null yields null.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "getKeyguardManager failed: context is invalid");
            return null;
        }
        Activity activity = (Activity) context;
        KeyguardManager keyguardManager = getKeyguardManager(context);
        if (keyguardManager == null) {
            Log.e(TAG, "getKeyguardManager failed: keyguardManager is null");
            return null;
        }
        return Pair.create(activity, keyguardManager);
    }

    /**
     * Errs toward "unlocked": a missing context or keyguard manager, or a device with no secure
     * lock, all return true. It returns false only when the device is secure and either the
     * keyguard or the device is locked. For example, secure with the keyguard locked but the
     * device unlocked gives false.
     */
    static boolean isScreenUnlocked(Context mContext) {
        if (mContext == null) {
            Log.e(TAG, "isScreenUnlock error: context is null");
            return true;
        }
        KeyguardManager keyguardManager = FormUtils.getKeyguardManager(mContext);
        if (keyguardManager == null) {
            Log.e(TAG, "isScreenUnlock error: keyguardManager is null");
            return true;
        }
        boolean isDeviceSecure = keyguardManager.isDeviceSecure();
        Log.i(TAG, "isScreenUnlock deviceSecure = " + isDeviceSecure);
        if (!isDeviceSecure) {
            return true;
        }
        boolean isKeyguardLocked = keyguardManager.isKeyguardLocked();
        boolean isDeviceLocked = keyguardManager.isDeviceLocked();
        Log.i(TAG, "isScreenUnlock isKeyguardLocked = " + isKeyguardLocked + ",isDeviceLocked = " + isDeviceLocked);
        if (isDeviceLocked || isKeyguardLocked) {
            return false;
        }
        return true;
    }

    /**
     * Double-checked locking creates and starts the thread at most once, and it is never quit
     * here. getLooper waits until the started thread has prepared its looper.
     */
    static Looper getRenderLooper() {
        if (renderThread == null) {
            synchronized (LOCK) {
                if (renderThread == null) {
                    renderThread = new HandlerThread("renderEventHandler");
                    renderThread.start();
                }
            }
        }
        return renderThread.getLooper();
    }

    /**
     * Backs the proxy created in generateView. Only onInteraction calls are handled; everything
     * else passes straight back.
     */
    private static class InteractionHandler implements InvocationHandler {
        private final Context context;

        InteractionHandler(Context context) {
            this.context = context;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            final String methodName = "onInteraction";
            // Any other method, or an unexpected argument count, returns the proxy object itself
            // without doing anything.
            if (method == null || !methodName.equals(method.getName()) || args == null || args.length != 3) {
                return proxy;
            }
            View view = null;
            PendingIntent pendingIntent = null;
            RemoteViews.RemoteResponse response = null;
            // Expected arguments are the clicked view, its pending intent and the remote response.
            // If any one is missing or of the wrong type, the result is false.
            if (args[0] instanceof View) {
                view = (View) args[0];
            }
            if (args[1] instanceof PendingIntent) {
                pendingIntent = (PendingIntent) args[1];
            }
            if (args[2] instanceof RemoteViews.RemoteResponse) {
                response = (RemoteViews.RemoteResponse) args[2];
            }
            if (view == null || pendingIntent == null || response == null) {
                Log.e(TAG, "onInteraction failed, args is invalid");
                return false;
            }
            // The context must be an Activity, because a keyguard dismissal request needs one.
            Pair<Activity, KeyguardManager> keyguardManagerPair = getActivityKeyguardPair(context);
            if (keyguardManagerPair == null || keyguardManagerPair.first == null || keyguardManagerPair.second == null) {
                Log.e(TAG, "onInteraction failed, context is invalid");
                return false;
            }
            boolean isActivity;
            try {
                // If the intent type cannot be determined, the interaction stops with false and
                // nothing is sent.
                isActivity = checkPendingIntentType(pendingIntent);
            } catch (FormException e) {
                Log.e(TAG, "onInteraction failed, cause: " + e.getMessage());
                return false;
            }
            // Only activity intents on a secured, locked device are deferred until the keyguard is
            // dismissed. Other intents are sent at once even when locked. In the deferred case
            // this call returns false, because lastResult is reset here and set only later by the
            // callback.
            if (!isScreenUnlocked(context) && isActivity) {
                lastResult = false;
                KeyguardDismissHandler handler = new KeyguardDismissHandler(view, pendingIntent, response, 1);
                keyguardManagerPair.second.requestDismissKeyguard((Activity) context, handler);
            } else {
                lastResult = false;
                String errorMsg = null;
                Log.i(TAG, "startPendingIntent start");
                try {
                    if (startPendingIntentMethod == null) {
                        Log.e(TAG, "startPendingIntent failed, the method is null");
                    } else {
                        // The static method is called with a null receiver. Only a Boolean result
                        // changes lastResult.
                        Object returnResult = startPendingIntentMethod.invoke(null, view, pendingIntent, response);
                        if (returnResult instanceof Boolean) {
                            lastResult = (boolean) returnResult;
                        }
                    }
                } catch (InvocationTargetException | IllegalAccessException ex) {
                    errorMsg = "startPendingIntent failed, " + ex.getMessage();
                }
                if (errorMsg != null) {
                    Log.e(TAG, errorMsg);
                }
            }
            return lastResult;
        }

        /**
         * Asks the pending intent through the reflected isActivity method. A missing handle, a
         * non-Boolean result or a reflection failure each become a START_ABILITY_FAILED
         * FormException.
         */
        private boolean checkPendingIntentType(PendingIntent pendingIntent) throws FormException {
            try {
                if (isActivityMethod == null) {
                    Log.e(TAG, "checkPendingIntentType failed, method is null");
                    throw new FormException(FormException.FormError.START_ABILITY_FAILED);
                }
                Object result = isActivityMethod.invoke(pendingIntent);
                if (!(result instanceof Boolean)) {
                    Log.e(TAG, "checkPendingIntentType failed, result unExpected");
                    throw new FormException(FormException.FormError.START_ABILITY_FAILED);
                }
                return (boolean) result;
            } catch (InvocationTargetException | IllegalAccessException ex) {
                Log.e(TAG, "checkPendingIntentType failed, reflect error: " + ex.getMessage());
                throw new FormException(FormException.FormError.START_ABILITY_FAILED);
            }
        }
    }

    /**
     * Each constructor fills only the fields its type needs: type 0 uses context and form, type 1
     * uses view, pendingIntent and response, and type 2 adds intent and isSingleton. Unused fields
     * stay null or false.
     */
    private static class KeyguardDismissHandler extends KeyguardManager.KeyguardDismissCallback {
        private final int type;
        private View view;
        private PendingIntent pendingIntent;
        private RemoteViews.RemoteResponse response;
        private Context context;
        private Form form;
        private Intent intent;
        private boolean isSingleton;

        KeyguardDismissHandler(Context context, Intent intent, Form form, boolean isSingleton, int type) {
            // Chains to the full-page constructor to set type, context and form, then adds the
            // launch details.
            this(context, form, type);
            this.intent = intent;
            this.isSingleton = isSingleton;
        }

        KeyguardDismissHandler(Context context, Form form, int type) {
            this.type = type;
            this.context = context;
            this.form = form;
        }

        KeyguardDismissHandler(View view, PendingIntent pendingIntent, RemoteViews.RemoteResponse response, int type) {
            this.type = type;
            this.view = view;
            this.pendingIntent = pendingIntent;
            this.response = response;
        }

        @Override
        public void onDismissCancelled() {
            // On a cancelled dismissal only a log entry is made, and the deferred action is
            // dropped.
            super.onDismissCancelled();
            Log.i(TAG, "KeyguardManager: onDismissCancelled");
        }

        @Override
        public void onDismissError() {
            // On a dismissal error the deferred action is likewise dropped.
            super.onDismissError();
            Log.i(TAG, "KeyguardManager: onDismissError");
        }

        @Override
        public void onDismissSucceeded() {
            super.onDismissSucceeded();
            Log.i(TAG, "KeyguardManager: onDismissSucceeded");
            String errorMsg = null;
            // The type given at construction selects which deferred action runs now that the
            // keyguard is gone.
            switch (type) {
                case 0: // full page
                    try {
                        AbilityFormProxy.getInstance().startFullPage(context, form);
                    } catch (FormException e1) {
                        errorMsg = "start ability failed" + e1.getMessage();
                    }
                    break;
                case 1: // pending intent
                    // Updating lastResult here does not reach the earlier onInteraction caller,
                    // which has already received its value.
                    lastResult = false;
                    Log.i(TAG, "startPendingIntent start");
                    try {
                        if (startPendingIntentMethod == null) {
                            errorMsg = "startPendingIntent failed, the method is null";
                        } else {
                            // Uses the same reflective call as the immediate path in
                            // InteractionHandler, so both paths report their outcome through
                            // lastResult.
                            Object returnResult = startPendingIntentMethod.invoke(null, view, pendingIntent, response);
                            if (returnResult instanceof Boolean) {
                                lastResult = (boolean) returnResult;
                            }
                        }
                    } catch (InvocationTargetException | IllegalAccessException ex) {
                        errorMsg = "startPendingIntent failed, " + ex.getMessage();
                    }
                    break;
                case 2: // start ability
                    try {
                        // Goes through the same startAbility used elsewhere, so a non-singleton
                        // start again adds FLAG_ACTIVITY_NEW_TASK to the stored intent.
                        startAbility(context, intent, isSingleton, form);
                    } catch (FormException e1) {
                        errorMsg = "start ability failed" + e1.getMessage();
                    }
                    break;
                default:
                    // An unknown type starts nothing and is reported only through the log below.
                    errorMsg = "start ability failed, type is invalid";
                    break;
            }
            if (errorMsg != null) {
                Log.e(TAG, errorMsg);
            }
        }
    }
}
