/*
 * Bridges ArkUI form views to a helper class that is loaded by reflection from a system jar, and
 * turns events from those views into ability starts. getInstance lazily builds one shared
 * provider, whose constructor loads the helper class. createViewDelegate, deleteView and
 * setEventHandler each look up a static method on that class, and they log and give up when
 * loading failed. Router events arrive on a Handler, are throttled, are parsed from JSON and are
 * routed through one of several paths that all end in startRouterAbility. Message events are
 * forwarded to AbilityFormProxy as a form request. lastRouterTime is static, so the throttle is
 * shared by every form.
 */
package com.huawei.ohos.localability;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.huawei.android.os.TraceEx;

import com.huawei.ohos.localability.base.form.AbilityStartUtils;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantTsProvider {
    private static final String TAG = "InstantTsProvider";

    /**
     * Event types are compared with Message.what in handleEvent: 100 is a router event and 101 is
     * a message event; any other value is logged and ignored.
     */
    private static final int EVENT_ROUTER = 100;
    private static final int EVENT_MESSAGE = 101;

    private static final String KEY_COMPONENT_ABILITY_NAME = "abilityName";
    private static final String KEY_COMPONENT_BUNDLE_NAME = "bundleName";
    private static final String KEY_COMPONENT_PARAMS = "params";
    private static final String KEY_WANT_ACTION = "action";
    private static final String KEY_WANT_ENTITIES = "entities";
    private static final String KEY_WANT_FLAG = "flag";
    private static final String KEY_WANT_PARAMETERS = "parameters";
    private static final String KEY_WANT_TYPE = "type";
    private static final String KEY_WANT_URI = "uri";
    private static final String KEY_WANT_CONTENT = "want";
    private static final String KEY_NOT_OHOS_COMPONENT = "notOHOSComponent";
    /**
     * Both this key and KEY_NOT_OHOS_COMPONENT are read by isOhosComponent, and either one being
     * true marks the target as not OHOS.
     */
    private static final String KEY_NOT_HAMONYOS_COMPONENT = "notHarmonyOsComponent";

    /**
     * Minimum gap, in milliseconds of SystemClock.uptimeMillis, between two accepted router
     * events.
     */
    private static final long MIN_ROUTER_INTERVAL = 300;

    /**
     * Holds the uptime of the last accepted router event, not the last received one, so a steady
     * burst is measured against the event that got through.
     */
    private static long lastRouterTime = 0;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile InstantTsProvider sInstance;

    /**
     * Stays null when the helper class cannot be loaded. Each public method checks it before using
     * reflection.
     */
    private Class<?> arkuiHelperClass;

    private InstantTsProvider() {
        // A null optimized directory and a null native library path are passed. Because the parent
        // is this class's loader, classes that both sides share resolve through the parent first.
        DexClassLoader classLoader = new DexClassLoader(
                "/system/framework/ohc-ArkuiGatewayService.jar", null, null, InstantTsProvider.class.getClassLoader());
        try {
            arkuiHelperClass = classLoader.loadClass("com.huawei.gateway.renderingpipeline.arkui.ArkuiHelper");
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "InstantTsProvider: ClassNotFoundException =" + ex.getMessage());
        }
    }

    /**
     * Get InstantTsProvider instance.
     *
     * @return InstantTsProvider Instance
     */
    public static InstantTsProvider getInstance() {
        // Reads the volatile field once into a local. The second check under the lock stops two
        // racing threads from each creating an instance.
        InstantTsProvider instance = sInstance;
        if (instance == null) {
            synchronized (InstantTsProvider.class) {
                instance = sInstance;
                if (instance == null) {
                    instance = new InstantTsProvider();
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    /**
     * Create view for arkui via GatewayService.
     *
     * @param ownContext      context used to create view.
     * @param viewInstanceId  will be used to create view.
     * @param aceRuntimeId    will be used to create view.
     * @param extensionFormId will be used to create view.
     * @return ViewDelegate, including view and binder.
     */
    public ViewDelegate createViewDelegate(Context ownContext,
                                           int viewInstanceId,
                                           int aceRuntimeId,
                                           long extensionFormId) {
        // When the helper failed to load, the result is null. Later failures still return a
        // delegate.
        if (arkuiHelperClass == null) {
            Log.e(TAG, "createViewDelegate: arkuiHelperClass is null");
            return null;
        }
        ViewDelegate delegate = new ViewDelegate();
        try {
            // Every helper method is static, so invoke is given a null receiver.
            Method createMethod = arkuiHelperClass.getMethod("createView",
                    Context.class, int.class, int.class, long.class);
            Object result = createMethod.invoke(null, ownContext, viewInstanceId, aceRuntimeId, extensionFormId);
            Method getDelegateMethod = arkuiHelperClass.getMethod("getDelegate");
            // The binder comes from a separate static call, so it reflects whatever delegate the
            // helper holds after createView.
            Object binder = getDelegateMethod.invoke(null);
            // A field whose value has the wrong runtime type keeps its default (null, or 0 for
            // componentId), so callers must check getView and getBinder for null.
            if (binder instanceof IBinder) {
                delegate.binder = (IBinder) binder;
            }
            if (result instanceof View) {
                // getComponentId is looked up on the returned view's own class. It is only stored
                // when it returns a Long.
                Method getComponentIdMethod = result.getClass().getMethod("getComponentId");
                Object id = getComponentIdMethod.invoke(result);
                if (id instanceof Long) {
                    delegate.componentId = (long) id;
                }
                delegate.view = (View) result;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            Log.e(TAG, "createViewDelegate: error" + ex.getMessage());
        }
        Log.i(TAG, "createViewDelegate complete");
        return delegate;
    }

    /**
     * Delete view for arkui via GatewayService.
     *
     * @param componentId id of the view component.
     */
    public void deleteView(long componentId) {
        Log.i(TAG, "deleteView componentId = " + componentId);
        if (arkuiHelperClass == null) {
            Log.e(TAG, "deleteView: arkuiHelperClass is null");
            return;
        }
        try {
            Method deleteMethod = arkuiHelperClass.getMethod("deleteView", long.class);
            deleteMethod.invoke(null, componentId);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            Log.e(TAG, "deleteView: error" + ex.getMessage());
        }
    }

    /**
     * Set event handler for GatewayService.
     *
     * @param ownContext      context used to handle router events.
     * @param extensionFormId id of the view that receives the handler.
     * @param form            a form.
     */
    public void setEventHandler(Context ownContext, long extensionFormId, Form form) {
        // The handler is created before the helper check. Messages whose obj is not a String are
        // dropped, and msg.what selects the event type.
        Handler eventHandler = new Handler(FormUtils.getRenderLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String requestInfo;
                Object info = msg.obj;
                if (!(info instanceof String)) {
                    return;
                }
                requestInfo = (String) info;
                int eventType = msg.what;
                handleEvent(requestInfo, eventType, ownContext, form);
            }
        };
        if (arkuiHelperClass == null) {
            Log.e(TAG, "setEventHandler: arkuiHelperClass is null");
            return;
        }
        try {
            Method setEventHandlerMethod = arkuiHelperClass.getMethod(
                    "setEventHandlerForView", long.class, Handler.class);
            setEventHandlerMethod.invoke(null, extensionFormId, eventHandler);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException exp) {
            Log.e(TAG, "setEventHandler: error" + exp.getMessage());
        }
    }

    private void handleEvent(String requestInfo, int eventType, Context ownContext, Form form) {
        // Every exit from this branch calls traceEnd, so each traceBegin stays paired.
        if (eventType == EVENT_ROUTER) {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "parseRouterEvent-ArkTs");
            long nowTime = SystemClock.uptimeMillis();
            // Only an event strictly later than, and less than 300 ms after, the last accepted one
            // is dropped. For example, with last = 1000: now = 1200 is ignored, now = 1300 is
            // accepted, and now = 1000 passes because now > last fails.
            if (nowTime - lastRouterTime < MIN_ROUTER_INTERVAL && nowTime > lastRouterTime) {
                Log.i(TAG, "The time interval between current router event and the previous is less than 300ms, ignore current");
                TraceEx.traceEnd(TraceEx.getTraceTagView());
                return;
            }
            lastRouterTime = nowTime;
            try {
                JSONObject jsoStr = new JSONObject(requestInfo);
                // A non-null "want" object takes precedence, and the top-level abilityName and
                // params are then ignored.
                if (!jsoStr.isNull(KEY_WANT_CONTENT)) {
                    Log.i(TAG, "router event with want");
                    routeWant(ownContext, jsoStr, form);
                    TraceEx.traceEnd(TraceEx.getTraceTagView());
                    return;
                }
                if (jsoStr.isNull(KEY_COMPONENT_ABILITY_NAME)) {
                    Log.e(TAG, "param illegal, abilityName not exist");
                    TraceEx.traceEnd(TraceEx.getTraceTagView());
                    return;
                }
                boolean isOHOS = isOhosComponent(jsoStr);
                String bundleName;
                // OHOS targets use the form's own bundle. Other targets use the related bundle,
                // falling back to the original bundle when the related one is null or empty.
                if (isOHOS) {
                    bundleName = form.getBundleName();
                } else {
                    bundleName = form.getRelatedBundleName();
                    if (bundleName == null || bundleName.isEmpty()) {
                        bundleName = form.getOriginalBundleName();
                    }
                }
                // when notOHOSComponent is true, will check system application
                if (!isOHOS) {
                    String relatedBundleName = form.getRelatedBundleName();
                    if ((relatedBundleName == null || relatedBundleName.isEmpty())
                            && !isSystemApplication(ownContext, bundleName)) {
                        Log.w(TAG, "not system application, cannot mixture package router");
                        TraceEx.traceEnd(TraceEx.getTraceTagView());
                        return;
                    }
                }
                String abilityName = jsoStr.getString(KEY_COMPONENT_ABILITY_NAME);
                Log.i(TAG, "router event, bundleName: " + bundleName + ", abilityName: " + abilityName);
                Intent intent = createIntent(bundleName, abilityName);
                putFormExtras(form, intent);
                // params is copied as a string extra under the same "params" key.
                if (!jsoStr.isNull(KEY_COMPONENT_PARAMS)) {
                    intent.putExtra(KEY_COMPONENT_PARAMS, jsoStr.getString(KEY_COMPONENT_PARAMS));
                }
                startRouterAbility(form, isOHOS, intent, ownContext);
            } catch (JSONException ex) {
                Log.e(TAG, "parse param failed, err: " + ex.getMessage());
            } catch (SecurityException | ActivityNotFoundException ex) {
                Log.e(TAG, "start ability failed, err: " + ex.getMessage());
            }
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        } else if (eventType == EVENT_MESSAGE) {
            try {
                JSONObject jsoStr = new JSONObject(requestInfo);
                String messageContent = jsoStr.getString(KEY_COMPONENT_PARAMS);
                Intent msgIntent = new Intent();
                msgIntent.putExtra("ohos.extra.param.key.message", messageContent);
                // The form's id is passed to AbilityFormProxy together with an intent carrying the
                // message text.
                AbilityFormProxy.getInstance().requestForm(form.getId(), msgIntent);
            } catch (JSONException | FormException e) {
                Log.e(TAG, "parse param failed componentId = " + e.getMessage());
            }
        } else {
            Log.w(TAG, "handleEvent invalid eventType = " + eventType);
        }
    }

    /**
     * The system check is made against the form's own bundle. Non-system forms may only target
     * OHOS components and go through the stricter third-party path; system forms use the explicit
     * or implicit path.
     */
    private void routeWant(Context context, JSONObject jsoStr, Form form) {
        String bundleName = form.getBundleName();
        try {
            boolean isOHOS = isOhosComponent(jsoStr);
            JSONObject want = jsoStr.getJSONObject(KEY_WANT_CONTENT);
            if (!isSystemApplication(context, bundleName)) {
                if (!isOHOS) {
                    Log.w(TAG, "third party app not support router to notOHOS app");
                    return;
                }
                routeThirdPartyEvent(want, form, context);
            } else {
                routeExplicitEvent(want, form, context, isOHOS);
            }
        } catch (JSONException e) {
            Log.w(TAG, "exception occur when router event parse want, err: " + e.getMessage());
        }
    }

    /**
     * Third-party forms need an explicit, non-empty abilityName, and the target bundle (the want's
     * bundleName, else the form's) must equal the form's bundle.
     */
    private void routeThirdPartyEvent(JSONObject want, Form form, Context context) {
        try {
            if (want.isNull(KEY_COMPONENT_ABILITY_NAME) || want.getString(KEY_COMPONENT_ABILITY_NAME).isEmpty()) {
                Log.e(TAG, "third party form not support implicit router");
                return;
            }
            String formBundleName = form.getBundleName();
            String abilityName = want.getString(KEY_COMPONENT_ABILITY_NAME);
            String bundleName = form.getBundleName();
            if (!want.isNull(KEY_COMPONENT_BUNDLE_NAME)) {
                bundleName = want.getString(KEY_COMPONENT_BUNDLE_NAME);
            }
            if (!bundleName.equals(formBundleName)) {
                Log.e(TAG, "third party form not support router to other App");
                return;
            }
            Intent intent = createIntent(bundleName, abilityName);
            putFormExtras(form, intent);
            applyWantContent(want, intent);
            // The URI grant flags are removed after applyWantContent has added the want's flag
            // value, so a third-party want cannot pass those grants through its flag field.
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            startRouterAbility(form, true, intent, context);
        } catch (JSONException ex) {
            Log.e(TAG, "get json value failed, err: " + ex.getMessage());
        }
    }

    /**
     * An Intent built from abilityName is explicit. When abilityName is absent or empty, or
     * reading the JSON fails, an empty Intent is used, so only the action, uri, type and entities
     * from the want decide the target.
     */
    private void routeExplicitEvent(JSONObject want, Form form, Context context, boolean isOHOS) {
        // explicit router By abilityName
        Intent intent = null;
        try {
            if (!want.isNull(KEY_COMPONENT_ABILITY_NAME) && !want.getString(KEY_COMPONENT_ABILITY_NAME).isEmpty()) {
                String abilityName = want.getString(KEY_COMPONENT_ABILITY_NAME);
                String bundleName = form.getBundleName();
                if (!want.isNull(KEY_COMPONENT_BUNDLE_NAME)) {
                    bundleName = want.getString(KEY_COMPONENT_BUNDLE_NAME);
                }
                intent = createIntent(bundleName, abilityName);
                Log.i(TAG, "explicit router event, bundleName: " + bundleName + ", abilityName: " + abilityName);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "get json value failed, err: " + ex.getMessage());
        }
        // implicit router
        if (intent == null) {
            intent = new Intent();
        }
        putFormExtras(form, intent);
        applyWantContent(want, intent);
        startRouterAbility(form, isOHOS, intent, context);
    }

    /**
     * Returns true when either FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set. An unknown package
     * or a missing context or package manager gives false.
     */
    private boolean isSystemApplication(Context context, String bundleName) {
        if (context == null || context.getPackageManager() == null) {
            Log.w(TAG, "context is null or get package manager failed");
            return false;
        }
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(bundleName, 0);
            int flags = pkgInfo.applicationInfo.flags;
            return (flags & ApplicationInfo.FLAG_SYSTEM) > 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "cannot judge is system application: " + exception.getMessage());
            return false;
        }
    }

    private Intent createIntent(String bundleName, String abilityName) {
        ComponentName component = new ComponentName(bundleName, abilityName);
        Intent intent = new Intent();
        intent.setComponent(component);
        return intent;
    }

    /**
     * A key that is absent or null counts as false. For example, {"notOHOSComponent": true} gives
     * false, and {} gives true. A value that cannot be read as a boolean throws JSONException to
     * the caller.
     */
    private boolean isOhosComponent(JSONObject jsoStr) throws JSONException {
        boolean isHarmonyOSComponent = jsoStr.isNull(KEY_NOT_HAMONYOS_COMPONENT)
                || !jsoStr.getBoolean(KEY_NOT_HAMONYOS_COMPONENT);
        boolean isOHOSComponent = jsoStr.isNull(KEY_NOT_OHOS_COMPONENT) || !jsoStr.getBoolean(KEY_NOT_OHOS_COMPONENT);
        return isOHOSComponent && isHarmonyOSComponent;
    }

    private void startRouterAbility(Form form, boolean isOHOS, Intent intent, Context context) {
        if (form == null || intent == null || context == null) {
            Log.w(TAG, "params cannot be null!");
            return;
        }
        Log.i(TAG, "routerGo formId: " + form.getId());
        // When the intent names a component, the animation callback is asked with its package
        // name. If there is no component, or that call returns null, the no-argument variant is
        // called instead.
        if (form.getAnimation() != null) {
            Object animation = intent.getComponent() == null ? null
                    : form.getAnimation().onGetAnimation(intent.getComponent().getPackageName());
            if (animation == null) {
                Log.i(TAG, "return null, onGetAnimation no send bundleName");
                form.getAnimation().onGetAnimation();
            }
        }
        try {
            // The ability starts directly for OHOS service abilities or when the screen is
            // unlocked. Otherwise the keyguard is dismissed first.
            if ((isOHOS && AbilityStartUtils.getInstance().isServiceAbility(intent)) || FormUtils.isScreenUnlocked(context)) {
                FormUtils.startAbility(context, intent, isOHOS, form);
            } else {
                FormUtils.dismissKeyguardAndRun(context, form, intent, isOHOS, 2);
            }
        } catch (FormException e) {
            Log.e(TAG, "start local ability failed, err: " + e.getMessage());
        }
        // The usage record is added even when the start threw a FormException.
        TraceEx.traceBegin(TraceEx.getTraceTagView(), "addUsageRecordToBMS");
        UseRecordUtil.addUsageRecord(form);
        TraceEx.traceEnd(TraceEx.getTraceTagView());
    }

    private void putFormExtras(Form form, Intent intent) {
        if (form == null || intent == null) {
            Log.e(TAG, "params cannot be null!");
            return;
        }
        // Two different identifiers go in as extras: getFormID under PARAM_FORM_ID_KEY and getId
        // under the form_identity key.
        intent.putExtra(AbilityFormUtils.PARAM_FORM_ID_KEY, form.getFormID());
        intent.putExtra("ohos.extra.param.key.form_identity", form.getId());
    }

    /**
     * Fields are applied in a fixed order. If a JSONException is thrown partway through, the
     * fields already applied stay on the intent.
     */
    private void applyWantContent(JSONObject want, Intent intent) {
        if (want == null || intent == null) {
            Log.e(TAG, "params cannot be null!");
            return;
        }
        try {
            if (!want.isNull(KEY_WANT_ACTION) && !want.getString(KEY_WANT_ACTION).isEmpty()) {
                intent.setAction(want.getString(KEY_WANT_ACTION));
            }
            if (!want.isNull(KEY_WANT_URI) && !want.getString(KEY_WANT_URI).isEmpty()) {
                intent.setData(Uri.parse(want.getString(KEY_WANT_URI)));
            }
            if (!want.isNull(KEY_WANT_TYPE) && !want.getString(KEY_WANT_TYPE).isEmpty()) {
                // setDataAndType is used with the existing data because setType alone would clear
                // the uri set just above.
                intent.setDataAndType(intent.getData(), want.getString(KEY_WANT_TYPE));
            }
            if (!want.isNull(KEY_WANT_FLAG)) {
                // The want's flag value is combined with the existing flags by addFlags rather
                // than replacing them.
                intent.addFlags(want.getInt(KEY_WANT_FLAG));
            }
            if (!want.isNull(KEY_WANT_ENTITIES)) {
                JSONArray entities = want.getJSONArray(KEY_WANT_ENTITIES);
                for (int i = 0; i < entities.length(); ++i) {
                    intent.addCategory(entities.getString(i));
                }
            }
            if (!want.isNull(KEY_WANT_PARAMETERS)) {
                JSONObject parameters = want.getJSONObject(KEY_WANT_PARAMETERS);
                Iterator<String> keys = parameters.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every parameter is read with getString, so numbers and booleans become
                    // string extras; a nested value is likewise stored as its JSON text.
                    String value = parameters.getString(key);
                    intent.putExtra(key, value);
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "get want content failed, err: " + ex.getMessage());
        }
    }

    /**
     * This class describes the capability interface of Delegate, including view and binder.
     */
    public static class ViewDelegate {
        private long componentId;
        private IBinder binder;
        private View view;

        public long getComponentId() {
            return componentId;
        }

        public IBinder getBinder() {
            return binder;
        }

        public View getView() {
            return view;
        }
    }
}
