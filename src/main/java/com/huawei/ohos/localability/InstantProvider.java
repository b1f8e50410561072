/*
 * Holds the description of a JS form (code path, module name, binding data and shared image file
 * descriptors) and rebuilds it from a parcel in either of two layouts. It drives a view class
 * found by reflection to create, render, update, suspend and destroy the form view.
 * initReflections resolves that class and its methods once into static fields, and getInstantView,
 * upgrade, update, suspend, destroy and setEventHandler call it first; the sized or image-aware
 * method variants are preferred when present. Render and update run directly when the view class
 * has a suspend method and are otherwise posted to AbilityFormProxy.formHandler. setEventHandler
 * installs a Handler whose messages reach handleEvent, which turns router JSON into an Intent for
 * routerGo or forwards usage and slide events to AbilityFormProxy, while binding data and images
 * are saved to and restored from JsFormCache by formId.
 */
package com.huawei.ohos.localability;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.huawei.android.os.TraceEx;
import com.huawei.ohos.localability.base.form.AbilityStartUtils;
import com.huawei.ohos.localability.base.form.FormCacheData;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the local ability in form
 */
public class InstantProvider implements Parcelable {
    private static final String TAG = "InstantProvider";

    /**
     * First of three fully qualified view class names that initReflections tries in order; the
     * first one Class.forName finds becomes instantViewClass.
     */
    private static final String INSTANTVIEW_CLASS_NAME = "ohos.ace.InstantView";

    private static final String INSTANTVIEW_CLASS_NAME_FA = "com.huawei.ace.InstantView";

    private static final String INSTANTVIEW_CLASS_NAME_DEBUG = "com.huawei.ace.activity.InstantView";

    private static final String KEY_TYPE = "typeData";

    private static final String KEY_PARAMS = "params";

    /**
     * Largest image count readImageData accepts from a parcel; a larger count stops reading the
     * image block and leaves the picture arrays as they were.
     */
    private static final int LIMIT_UPLOAD_IMAGE_NUM = 128;

    /**
     * Message.what values from the view's handler that handleEvent dispatches on: 100 routes to
     * another component, 101 requests a form update and reports usage, 102 slides the form; any
     * other value is only logged.
     */
    private static final int EVENT_TYPE_ROUTER = 100;

    private static final int EVENT_TYPE_FORM_USAGE = 101;

    private static final int EVENT_TYPE_FORM_EXTEND_INFO_UPDATE = 102;

    /**
     * Upper bound on text scaling, in hundredths, that applyMaxFontScale hands to the view for
     * forms of non-system bundles.
     */
    private static final int MAX_FONT_SCALE = 145;

    /**
     * Parcel markers read right after the binding data; only IMAGE_DATA_STATE_ADDED is followed by
     * an image count and per-image descriptor, length and name records.
     */
    private static final int IMAGE_DATA_STATE_NULL = 0;

    private static final int IMAGE_DATA_STATE_NOT_ADD = -1;

    private static final int IMAGE_DATA_STATE_ADDED = 1;

    /**
     * Minimum spacing in uptime milliseconds between two accepted router events; measured against
     * the static lastRouterEventTime, so it applies across all instances.
     */
    private static final long MIN_ROUTER_INTERVAL = 300;

    /**
     * The reflection results are static and shared by all instances; each optional one stays null
     * when the view class lacks that method, and callers check for null before invoking it.
     */
    private static volatile Class<?> instantViewClass = null;

    private static volatile Method renderMethod = null;

    /**
     * Single-string render, looked up only when the six-argument render is missing; renderView and
     * upgrade use whichever of the two is non-null.
     */
    private static volatile Method renderMethodLegacy = null;

    private static volatile Method updateWithImageDataMethod = null;

    private static volatile Method setSessionIdMethod = null;

    private static volatile Method setMaxFontScaleMethod = null;

    /**
     * Single-string update, looked up only when the four-argument image-aware update is missing;
     * update prefers the image-aware one.
     */
    private static volatile Method updateMethodLegacy = null;

    private static volatile Method destroyMethod = null;

    private static volatile Method setEventHandlerMethod = null;

    /**
     * Besides pausing the view, its presence is the signal isSubThreadSupported uses to decide
     * whether view methods may be called on the current thread.
     */
    private static volatile Method suspendMethod = null;

    private static volatile Method getSharedImagesMethod = null;

    private static volatile Constructor<?> viewConstructor = null;

    /**
     * Looked up again on each getInstantView call with a positive density, not in initReflections.
     */
    private static volatile Constructor<?> viewConstructorWithScale = null;

    /**
     * Set last in initReflections, so true means destroy, setEventHandler and the three-argument
     * constructor were all resolved.
     */
    private static volatile boolean reflectionsReady = false;

    private static volatile boolean betaLogEnabled = false;

    /**
     * Uptime of the last accepted router event; stays unchanged when an event is dropped for
     * arriving too soon.
     */
    private static long lastRouterEventTime = 0;

    private static final Object lock = new Object();

    /**
     * Reads the short layout that writeToParcel produces, through the Parcel constructor.
     */
    public static final Creator<InstantProvider> CREATOR = new Creator<InstantProvider>() {
        @Override
        public InstantProvider createFromParcel(Parcel source) {
            return new InstantProvider(source);
        }

        @Override
        public InstantProvider[] newArray(int size) {
            return size >= 0 ? new InstantProvider[size] : null;
        }
    };

    /**
     * Reads the longer layout through unmarshalling, which also rewrites the code path and fills
     * the config fields that setOpenHarmonyJsFormModuleName serializes.
     */
    public static final Creator<InstantProvider> CREATOR_OH = new Creator<InstantProvider>() {
        @Override
        public InstantProvider createFromParcel(Parcel source) {
            InstantProvider instantProvider = new InstantProvider();
            instantProvider.unmarshalling(source);
            return instantProvider;
        }

        @Override
        public InstantProvider[] newArray(int size) {
            return size >= 0 ? new InstantProvider[size] : null;
        }
    };

    /**
     * Form whose animation is copied onto the handler's form before each event; set by
     * setUserForm, the copy constructor or the first setEventHandler call.
     */
    private Form userForm = null;

    private String jsFormCodePath = "";

    /**
     * Passed to the view constructor; setOpenHarmonyJsFormModuleName replaces it with the JSON
     * text of jsFormConfig.
     */
    private String jsFormModuleName = "";

    private boolean needsRefresh = false;

    private boolean upgradeAvailable = false;

    /**
     * JSON text handed to the view on render and update, and saved to or loaded from JsFormCache.
     */
    private String jsFormBindingData = "";

    /**
     * View built by getInstantView or upgrade, or supplied by setView; destroy, update, suspend,
     * reCreateInstantView and setEventHandler return early while it is null.
     */
    private View instantView = null;

    /**
     * formWidth and formHeight are read only by the six-argument render, so they must be set
     * before rendering to take effect.
     */
    private int formWidth = 0;

    private int formHeight = 0;

    /**
     * Taken from the parcel and written back unchanged by writeToParcel, which then expects
     * imageDataMap to hold the descriptors.
     */
    private int imageDataState = IMAGE_DATA_STATE_NULL;

    /**
     * map key is file name, map value is a pair of fd and data length
     */
    private Map<String, Pair<ParcelFileDescriptor, Integer>> imageDataMap;

    /**
     * picNames, picSizes and picDescriptors are parallel arrays where one index describes one
     * image; filled from imageDataMap by readImageData or from JsFormCache by the load methods.
     */
    private String[] picNames;

    private int[] picSizes;

    private FileDescriptor[] picDescriptors;

    /**
     * Reused by every setOpenHarmonyJsFormModuleName call, so its keys are overwritten rather than
     * accumulated.
     */
    private JSONObject jsFormConfig = new JSONObject();

    private String formSrc = "";

    private int designWidth = 0;

    private boolean isAutoDesignWidth = false;

    private int versionCode = 0;

    private String versionName = "";

    private int compatibleVersion = 0;

    /**
     * Stored in jsFormConfig under the typeData key.
     */
    private int typeData;

    /**
     * Streams that come with cached image data; closeFileInputStreams closes and drops them, and
     * reCreateInstantView calls it after rendering.
     */
    private List<FileInputStream> inputStreams;

    /**
     * Processing event
     */
    private void handleEvent(String message, int eventType, Context localContext, Form form) {
        // Runs on the handler set up in setEventHandler; message is JSON text and form is the form
        // that handler captured.
        if (eventType == EVENT_TYPE_ROUTER) {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "parseRouterEvent");

            // Example: with the last accepted event at 1000 ms, one at 1200 ms is dropped since
            // 200 < 300 and the stored time stays 1000; one at 1400 ms is accepted and becomes the
            // new reference. A time not later than the stored one always passes.
            long currentTime = SystemClock.uptimeMillis();
            if (currentTime > lastRouterEventTime && currentTime - lastRouterEventTime < MIN_ROUTER_INTERVAL) {
                Log.i(TAG, "The time interval between current router event and the previous"
                        + " is less than 300ms, ignore current");
                TraceEx.traceEnd(TraceEx.getTraceTagView());
                return;
            }
            lastRouterEventTime = currentTime;

            try {
                JSONObject jsonObj = new JSONObject(message);
                // A want object takes precedence; the abilityName path below runs only when want
                // is absent or JSON null.
                if (!jsonObj.isNull("want")) {
                    Log.i(TAG, "router event with want");
                    routeWantEvent(localContext, jsonObj, form);
                    return;
                }

                if (jsonObj.isNull("abilityName")) {
                    Log.e(TAG, "param illegal, abilityName not exist");
                    return;
                }

                // When routing is allowed the form's own bundle is the target; otherwise the
                // related bundle, or the original bundle when no related one is set.
                boolean isRouterAllowed = isRouterAllowed(jsonObj);

                String bundleName;
                if (isRouterAllowed) {
                    bundleName = form.getBundleName();
                } else {
                    bundleName = form.getRelatedBundleName();
                    if (bundleName == null || bundleName.isEmpty()) {
                        bundleName = form.getOriginalBundleName();
                    }
                }

                // With routing not allowed and no related bundle, the original bundle must pass
                // isSystemApplication or the event is dropped.
                if (!isRouterAllowed && (form.getRelatedBundleName() == null
                        || form.getRelatedBundleName().isEmpty())) {
                    boolean isSysApp = isSystemApplication(localContext, bundleName);
                    if (!isSysApp) {
                        Log.w(TAG, "not system application, cannot mixture package router");
                        return;
                    }
                }

                String abilityName = jsonObj.getString("abilityName");
                Log.i(TAG, "router event, bundleName: " + bundleName + ", abilityName: " + abilityName);

                // The intent carries the explicit component, both form ids and, when present, the
                // params string under KEY_PARAMS.
                Intent componentIntent = buildComponentIntent(bundleName, abilityName);
                putFormExtras(form, componentIntent);
                if (!jsonObj.isNull(KEY_PARAMS)) {
                    componentIntent.putExtra(KEY_PARAMS, jsonObj.getString(KEY_PARAMS));
                }
                routerGo(form, isRouterAllowed, componentIntent, localContext);
            } catch (JSONException exception) {
                Log.e(TAG, "parse param failed, err: " + exception.getMessage());
            } catch (SecurityException | ActivityNotFoundException exception) {
                Log.e(TAG, "start ability failed, err: " + exception.getMessage());
            } finally {
                TraceEx.traceEnd(TraceEx.getTraceTagView());
            }
        } else if (eventType == EVENT_TYPE_FORM_USAGE) {
            // params is required: a missing key throws JSONException, which skips requestForm but
            // still falls through to notifyFormUsage.
            try {
                JSONObject jsonObj = new JSONObject(message);
                String params = jsonObj.getString(KEY_PARAMS);

                Intent targetIntent = new Intent();
                targetIntent.putExtra("ohos.extra.param.key.message", params);
                if (form != null) {
                    Log.i(TAG, "requestForm formId: " + form.getId());
                    AbilityFormProxy.getInstance().requestForm(form.getId(), targetIntent);
                }
            } catch (JSONException | FormException exception) {
                Log.e(TAG, "parse param failed");
            }

            // Reached even when parsing or requestForm failed, and even when form is null.
            AbilityFormProxy.getInstance().notifyFormUsage(form);
        } else if (eventType == EVENT_TYPE_FORM_EXTEND_INFO_UPDATE) {
            // The slide request needs no JSON, so message is ignored for this event type.
            if (form != null) {
                Log.i(TAG, "handleFormExtendInfoUpdate formId: " + form.getId());
                AbilityFormProxy.getInstance().slideForm(form.getId());
            }
        } else {
            Log.e(TAG, "wrong event type");
        }
    }

    /**
     * Double-checked: the unlocked read returns fast once setup has finished, and the second read
     * under the lock keeps two threads from resolving at the same time.
     */
    private static void initReflections() throws ClassNotFoundException, NoSuchMethodException {
        if (reflectionsReady) {
            return;
        }

        synchronized (lock) {
            if (reflectionsReady) {
                return;
            }

            // The || chain stops at the first name that loads; if none loads the method returns
            // with reflectionsReady still false, so the next call tries again.
            boolean isReflectableClass = loadInstantViewClass(INSTANTVIEW_CLASS_NAME)
                    || loadInstantViewClass(INSTANTVIEW_CLASS_NAME_FA)
                    || loadInstantViewClass(INSTANTVIEW_CLASS_NAME_DEBUG);
            if (!isReflectableClass) {
                Log.w(TAG, "Failed to reflect class of InstantView, please check!");
                return;
            }

            // Each optional method falls back or stays null; a NoSuchMethodException from a legacy
            // lookup inside a catch propagates to the caller and leaves reflectionsReady false.
            try {
                renderMethod = instantViewClass.getDeclaredMethod("render",
                        String.class, int.class, int.class, String[].class, int[].class, FileDescriptor[].class);
            } catch (NoSuchMethodException exception) {
                Log.w(TAG, "Failed to reflect new interface of render, choose old one");
                renderMethodLegacy = instantViewClass.getDeclaredMethod("render", String.class);
            }

            try {
                updateWithImageDataMethod = instantViewClass.getDeclaredMethod("updateInstantData",
                        String.class, String[].class, int[].class, FileDescriptor[].class);
            } catch (NoSuchMethodException exception) {
                Log.w(TAG, "Failed to reflect new interface of update, choose old one");
                updateMethodLegacy = instantViewClass.getDeclaredMethod("updateInstantData", String.class);
            }

            // setSessionID is looked up only when this system property equals 3; the same flag
            // turns on the full-data logging in printBetaLog and stack traces in
            // reCreateInstantView.
            int userType = FormUtils.getSystemPropertyInt("ro.logsystem.usertype");
            betaLogEnabled = (userType == 3);
            if (betaLogEnabled) {
                try {
                    setSessionIdMethod = instantViewClass.getDeclaredMethod("setSessionID", String.class);
                } catch (NoSuchMethodException exception) {
                    Log.w(TAG, "Failed to reflect new interface of setSessionID");
                }
            }

            try {
                setMaxFontScaleMethod = instantViewClass.getDeclaredMethod("setMaxFontScale", float.class);
            } catch (NoSuchMethodException exception) {
                Log.w(TAG, "Failed to reflect new interface of setFontScale");
            }

            try {
                suspendMethod = instantViewClass.getDeclaredMethod("suspend");
            } catch (NoSuchMethodException exception) {
                Log.w(TAG, "Failed to reflect new interface of suspend");
            }

            if (instantViewClass == null) {
                Log.e(TAG, "instantViewClass is null");
            } else {
                try {
                    getSharedImagesMethod = instantViewClass.getDeclaredMethod("getSharedImages");
                } catch (NoSuchMethodException exception) {
                    Log.w(TAG, "Failed to reflect new interface of getSharedImages");
                }
            }

            // These three are required: a missing one throws NoSuchMethodException out of
            // initReflections before reflectionsReady is set.
            destroyMethod = instantViewClass.getDeclaredMethod("destroy");
            setEventHandlerMethod = instantViewClass.getDeclaredMethod("setEventHandler", Handler.class);
            viewConstructor = instantViewClass.getConstructor(Context.class, String.class, String.class);

            reflectionsReady = true;
        }
    }

    /**
     * save the form cache, include the binding data and the images
     *
     * @param formId the id of the form
     * @param context the context of the method
     * @param isAllowCleanImages a flag of whether need clean cache images
     */
    public void saveFormCache(long formId, Context context, boolean isAllowCleanImages) {
        // Pruning of unused pictures needs the caller's permission, JsFormCache.canRefresh and a
        // resolved getSharedImages; past the context check the binding data and picture arrays are
        // saved in every case.
        if (context == null) {
            Log.e(TAG, "saveFormCache, context is null");
            return;
        }

        String picQuantity = (picDescriptors == null) ? "0" : String.valueOf(picDescriptors.length);
        Log.i(TAG, formId + " saveFormCache, pic num is " + picQuantity);

        try {
            if (isAllowCleanImages && JsFormCache.getInstance().canRefresh(formId)) {
                String[] sharedImages;
                if (getSharedImagesMethod != null) {
                    // The view reports which image names it still uses, and JsFormCache deletes
                    // this form's other pictures.
                    sharedImages = (String[]) getSharedImagesMethod.invoke(instantView);
                    JsFormCache.getInstance().deleteUnusedPics(formId, context, sharedImages);
                } else {
                    Log.e(TAG, "getSharedImages or context is null");
                }
            }
        } catch (IllegalAccessException | InvocationTargetException exception) {
            Log.e(TAG, formId + " cleanUnusedPics catch exception: " + exception.getMessage());
        }

        FormCacheData data = new FormCacheData(jsFormBindingData, picSizes, picNames, picDescriptors, null);
        JsFormCache.getInstance().saveFormData(formId, context, data);
    }

    /**
     * Shared last step of every router path: fires the form's start animation, starts the target,
     * then records usage and notifies AbilityFormProxy.
     */
    private void routerGo(Form form, boolean isRouterAllowed, Intent intent, Context context) {
        if (form == null || intent == null || context == null) {
            Log.e(TAG, "params cannot be null!");
            return;
        }

        Log.i(TAG, "routerGo formId: " + form.getId());

        // onGetAnimation receives the target package when the intent has a component; the
        // no-argument form is called when that yields null, which includes intents without a
        // component.
        if (form.getAnimation() != null) {
            Object startAnimation = null;
            if (intent.getComponent() != null) {
                startAnimation = form.getAnimation().onGetAnimation(intent.getComponent().getPackageName());
            }
            if (startAnimation == null) {
                Log.i(TAG, "return null, onGetAnimation no send bundleName");
                form.getAnimation().onGetAnimation();
            }
        }

        try {
            // The keyguard path is taken while the screen is locked, except when routing is
            // allowed and the target is a service ability, which starts directly even when locked.
            if ((!isRouterAllowed || !AbilityStartUtils.getInstance().isServiceAbility(intent))
                    && !FormUtils.isScreenUnlocked(context)) {
                int abilityTypeKey = 2;
                FormUtils.dismissKeyguardAndRun(context, form, intent, isRouterAllowed, abilityTypeKey);
            } else {
                FormUtils.startAbility(context, intent, isRouterAllowed, form);
            }

        } catch (FormException exception) {
            Log.e(TAG, "start local ability failed, err: " + exception.getMessage());
        }

        // Usage is recorded and reported even when starting the ability threw FormException.
        TraceEx.traceBegin(TraceEx.getTraceTagView(), "addUsageRecordToBMS");
        UseRecordUtil.addUsageRecord(form);
        TraceEx.traceEnd(TraceEx.getTraceTagView());

        AbilityFormProxy.getInstance().notifyFormUsage(form);
    }

    /**
     * Reads the image block that follows imageDataState in both parcel layouts;
     * hasNewReadParcelInt is true for the unmarshalling layout, which puts one extra int before
     * each descriptor.
     */
    private void readImageData(Parcel content, boolean hasNewReadParcelInt) {
        switch (imageDataState) {
            case IMAGE_DATA_STATE_NOT_ADD:
                break;
            case IMAGE_DATA_STATE_NULL:
                break;
            case IMAGE_DATA_STATE_ADDED:
                int imageDataNum = content.readInt();
                // A negative count passes this check and yields an empty map, since the loop does
                // not run.
                if (imageDataNum > LIMIT_UPLOAD_IMAGE_NUM) {
                    Log.e(TAG, "unexpected imageDataNum: " + imageDataNum);
                    break;
                }
                imageDataMap = new HashMap<>();
                int index = 0;
                for (int i = 0; i < imageDataNum; i++) {
                    String pictureName = "";
                    ParcelFileDescriptor imageDataFD = null;
                    int imageDataLength = 0;
                    try {
                        if (hasNewReadParcelInt) {
                            // this value is not used
                            content.readInt();
                        }
                        // Each record is descriptor, length, name. Records with a null descriptor
                        // or a failed dup still consume their length and name so the next record
                        // starts at the right position, then are left out of the map.
                        imageDataFD = content.readFileDescriptor();
                        if (imageDataFD == null) {
                            imageDataLength = content.readInt();
                            pictureName = content.readString();
                            Log.e(TAG, "readFileDescriptor from parcel is null! data length is: "
                                    + imageDataLength + ", picName is: " + pictureName);
                            continue;
                        }
                        // dup gives this object its own descriptor; the one read from the parcel
                        // is closed right after, even when dup throws.
                        ParcelFileDescriptor receivedFD = imageDataFD;
                        try {
                            imageDataFD = receivedFD.dup();
                        } finally {
                            receivedFD.close();
                        }
                    } catch (IOException exception) {
                        imageDataLength = content.readInt();
                        pictureName = content.readString();
                        Log.e(TAG, "dup FileDescriptor fail! exception: " + exception.toString()
                                + " data length is: " + imageDataLength + ", picName is: " + pictureName);
                        continue;
                    }
                    imageDataLength = content.readInt();
                    Pair<ParcelFileDescriptor, Integer> fileDescriptorLength = Pair.create(imageDataFD, imageDataLength);
                    pictureName = content.readString();
                    // A repeated name replaces the earlier entry, so the map and the arrays built
                    // from it can hold fewer images than imageDataNum.
                    imageDataMap.put(pictureName, fileDescriptorLength);
                }
                Log.i(TAG, "number of image data to add is " + imageDataNum);

                if (imageDataMap == null) {
                    break;
                }

                // The arrays are rebuilt at the map's size and HashMap iteration order decides the
                // index, shared by all three arrays. The FileDescriptor objects stay owned by the
                // ParcelFileDescriptor values in the map, which closeImageDescriptors closes.
                picNames = new String[imageDataMap.size()];
                picDescriptors = new FileDescriptor[imageDataMap.size()];
                picSizes = new int[imageDataMap.size()];
                for (Map.Entry<String, Pair<ParcelFileDescriptor, Integer>> entry : imageDataMap.entrySet()) {
                    picNames[index] = entry.getKey();
                    picDescriptors[index] = entry.getValue().first.getFileDescriptor();
                    picSizes[index] = entry.getValue().second;
                    Log.i(TAG, "add data[" + index + "], size: " + picSizes[index]);
                    index++;
                }
                break;
            default:
                Log.e(TAG, "unexpected imageDataState: " + imageDataState);
                break;
        }
    }

    /**
     * Used for forms of system applications: a want with a non-empty abilityName targets that
     * ability in the want's bundleName or the form's bundle, while one without it yields an
     * implicit intent shaped only by the want's action, uri, type, flag, entities and parameters.
     */
    private void routeExplicitEvent(JSONObject wantJson, Form form, Context localContext, boolean isRouterAllowed) {
        Intent componentIntent = null;
        try {
            if (!wantJson.isNull("abilityName") && !wantJson.getString("abilityName").isEmpty()) {
                String abilityName = wantJson.getString("abilityName");
                String bundleName = form.getBundleName();
                if (!wantJson.isNull("bundleName")) {
                    bundleName = wantJson.getString("bundleName");
                }
                componentIntent = buildComponentIntent(bundleName, abilityName);
                Log.i(TAG, "explicit router event, bundleName: " + bundleName + ", abilityName: " + abilityName);
            }
        } catch (JSONException exception) {
            Log.e(TAG, "get json value failed, err: " + exception.getMessage());
        }
        // A JSON error above also lands here and is handled like an implicit want.
        componentIntent = (componentIntent == null) ? (new Intent()) : componentIntent;
        putFormExtras(form, componentIntent);
        applyWantContent(wantJson, componentIntent);
        routerGo(form, isRouterAllowed, componentIntent, localContext);
    }

    /**
     * For forms of other applications only explicit targets inside the form's own bundle pass.
     * Example: form bundle a.b with want bundleName c.d is rejected, while a want without
     * bundleName targets a.b.
     */
    private void routeThirdPartyEvent(JSONObject wantJson, Form form, Context localContext) {
        try {
            if (wantJson.isNull("abilityName") || wantJson.getString("abilityName").isEmpty()) {
                Log.e(TAG, "third party form not support implicit router");
                return;
            }
            String formBundleName = form.getBundleName();
            String abilityName = wantJson.getString("abilityName");
            String bundleName = form.getBundleName();
            if (!wantJson.isNull("bundleName")) {
                bundleName = wantJson.getString("bundleName");
            }
            if (!bundleName.equals(formBundleName)) {
                Log.e(TAG, "third party form not support router to other App");
                return;
            }
            Intent componentIntent = buildComponentIntent(bundleName, abilityName);
            putFormExtras(form, componentIntent);
            applyWantContent(wantJson, componentIntent);
            // URI grant flags that the want's flag value may have added are stripped, and routerGo
            // gets true because routeWantEvent already required isRouterAllowed.
            componentIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            routerGo(form, true, componentIntent, localContext);
        } catch (JSONException exception) {
            Log.e(TAG, "get json value failed, err: " + exception.getMessage());
        }
    }

    /**
     * Leaves every field at its default; CREATOR_OH then fills it through unmarshalling.
     */
    public InstantProvider() {
    }

    /**
     * Construct with parcelable
     */
    public InstantProvider(Parcel parcel) {
        // Read order must match writeToParcel exactly: module name, code path, two booleans as
        // ints, binding data, image state, then the image block.
        if (parcel == null) {
            return;
        }

        jsFormModuleName = parcel.readString();
        jsFormCodePath = parcel.readString();
        needsRefresh = parcel.readInt() != 0;
        upgradeAvailable = parcel.readInt() != 0;
        jsFormBindingData = parcel.readString();
        Log.i(TAG, "InstantProvider create come, jsFormBindingData size is "
                + (jsFormBindingData == null ? 0 : jsFormBindingData.length()));

        imageDataState = parcel.readInt();
        readImageData(parcel, false);
    }

    /**
     * Create from existing
     */
    public InstantProvider(InstantProvider instantProvider) {
        // Shallow copy: the view, image map, picture arrays, config object and stream list are
        // shared with the source, so closing or clearing them through one instance affects the
        // other.
        if (instantProvider == null) {
            return;
        }

        userForm = instantProvider.userForm;
        jsFormCodePath = instantProvider.jsFormCodePath;
        jsFormModuleName = instantProvider.jsFormModuleName;
        needsRefresh = instantProvider.needsRefresh;
        upgradeAvailable = instantProvider.upgradeAvailable;
        jsFormBindingData = instantProvider.jsFormBindingData;
        instantView = instantProvider.instantView;
        formWidth = instantProvider.formWidth;
        formHeight = instantProvider.formHeight;
        imageDataState = instantProvider.imageDataState;
        imageDataMap = instantProvider.imageDataMap;
        picNames = instantProvider.picNames;
        picSizes = instantProvider.picSizes;
        picDescriptors = instantProvider.picDescriptors;
        jsFormConfig = instantProvider.jsFormConfig;
        formSrc = instantProvider.formSrc;
        designWidth = instantProvider.designWidth;
        isAutoDesignWidth = instantProvider.isAutoDesignWidth;
        versionCode = instantProvider.versionCode;
        versionName = instantProvider.versionName;
        compatibleVersion = instantProvider.compatibleVersion;
        typeData = instantProvider.typeData;
        inputStreams = instantProvider.inputStreams;
    }

    private Intent buildComponentIntent(String bundleName, String abilityName) {
        // The ability name is used as the component's class name inside the bundle's package.
        ComponentName componentName = new ComponentName(bundleName, abilityName);
        Intent targetIntent = new Intent();
        targetIntent.setComponent(componentName);
        return targetIntent;
    }

    /**
     * Prefers the six-argument render that also receives size and images; setSessionID is sent
     * only when the property gate is on, formId is non-negative and the method was found.
     */
    private View renderView(View view, long formId) throws InvocationTargetException, IllegalAccessException {
        if (renderMethod != null) {
            invokeRenderWithSize(view, formId);
        } else {
            invokeRender(view, jsFormBindingData);
        }

        if (betaLogEnabled && formId >= 0 && setSessionIdMethod != null) {
            Log.i(TAG, "renderWithFormId.invoke formId = " + formId);
            setSessionIdMethod.invoke(view, String.valueOf(formId));
        }
        return view;
    }

    /**
     * When sub-thread calls are not supported the call is wrapped in a FutureTask posted to
     * formHandler, so it runs later on that handler's thread and any exception it throws stays in
     * the task instead of reaching this caller.
     */
    private void invokeRenderWithSize(Object target, long formId) throws IllegalAccessException, InvocationTargetException {
        printBetaLog(jsFormBindingData, picNames, "renderWithWh");
        final Object view = target;
        // The render is recorded with JsFormCache before the view call, also when the call is only
        // posted.
        JsFormCache.getInstance().recordRender(formId);
        if (isSubThreadSupported()) {
            renderMethod.invoke(view, jsFormBindingData, formWidth, formHeight,
                    picNames, picSizes, picDescriptors);
        } else {
            AbilityFormProxy.formHandler.post(new FutureTask<>(()
                -> renderMethod.invoke(view, jsFormBindingData, formWidth, formHeight,
                picNames, picSizes, picDescriptors)));
        }
    }

    /**
     * Uses the single-string update with the binding data passed in, which shadows the field of
     * the same name.
     */
    private void invokeUpdate(Object target, String jsFormBindingData, long formId)
            throws IllegalAccessException, InvocationTargetException {
        printBetaLog(jsFormBindingData, picNames, "update");
        final Object view = target;
        final String bindingDataStr = jsFormBindingData;
        JsFormCache.getInstance().recordRender(formId);
        if (isSubThreadSupported()) {
            updateMethodLegacy.invoke(view, bindingDataStr);
        } else {
            AbilityFormProxy.formHandler.post(new FutureTask<>(()
                -> updateMethodLegacy.invoke(view, bindingDataStr)));
        }
    }

    /**
     * In the posted case the lambda reads the binding data and picture arrays when it runs, not
     * when posted, so changes made in between are what the view receives; invokeRenderWithSize
     * behaves the same way.
     */
    private void invokeUpdateWithImageData(Object target, long formId) throws IllegalAccessException, InvocationTargetException {
        printBetaLog(jsFormBindingData, picNames, "updateWithImageData");
        final Object view = target;
        JsFormCache.getInstance().recordRender(formId);
        if (isSubThreadSupported()) {
            updateWithImageDataMethod.invoke(view, jsFormBindingData, picNames, picSizes, picDescriptors);
        } else {
            AbilityFormProxy.formHandler.post(new FutureTask<>(()
                -> updateWithImageDataMethod.invoke(view, jsFormBindingData, picNames, picSizes, picDescriptors)));
        }
    }

    /**
     * Unlike the other three invoke helpers, this one does not record the render with JsFormCache.
     */
    private void invokeRender(Object target, String jsFormBindingData)
            throws IllegalAccessException, InvocationTargetException {
        printBetaLog(jsFormBindingData, picNames, "render");
        final Object view = target;
        final String bindingDataStr = jsFormBindingData;
        if (isSubThreadSupported()) {
            renderMethodLegacy.invoke(view, bindingDataStr);
        } else {
            AbilityFormProxy.formHandler.post(new FutureTask<>(()
                -> renderMethodLegacy.invoke(view, bindingDataStr)));
        }
    }

    /**
     * Logs the full binding data and the picture count only when the property gate set in
     * initReflections is on.
     */
    private void printBetaLog(String jsFormBindingData, String [] picNames, String methodName) {
        if (betaLogEnabled) {
            Log.i(TAG, "printBetaLog, method name: " + methodName + " jsFormBindingData: " + jsFormBindingData);
            if (picNames != null) {
                Log.i(TAG, "printBetaLog, method name: " + methodName
                        + " picture number: " + picNames.length);
            }
        }
    }

    /**
     * Decides by the form's own bundle: forms of non-system bundles go to routeThirdPartyEvent,
     * and only when routing is allowed; system ones go to routeExplicitEvent with isRouterAllowed
     * passed along.
     */
    private void routeWantEvent(Context localContext, JSONObject jsonObj, Form form) {
        String formBundleName = form.getBundleName();
        try {
            boolean isRouterAllowed = isRouterAllowed(jsonObj);
            JSONObject wantJson = jsonObj.getJSONObject("want");
            if (!isSystemApplication(localContext, formBundleName)) {
                if (!isRouterAllowed) {
                    Log.w(TAG, "third party app not support router to notOHOS app");
                    return;
                }
                routeThirdPartyEvent(wantJson, form, localContext);
            } else {
                routeExplicitEvent(wantJson, form, localContext, isRouterAllowed);
            }
        } catch (JSONException exception) {
            Log.w(TAG, "exception occur when router event parse want, err: " + exception.getMessage());
        }
    }

    private void putFormExtras(Form form, Intent intent) {
        if (form == null || intent == null) {
            Log.e(TAG, "params cannot be null!");
            return;
        }
        // Two ids go in: getFormID under AbilityFormUtils.PARAM_FORM_ID_KEY and getId under the
        // form_identity key.
        intent.putExtra(AbilityFormUtils.PARAM_FORM_ID_KEY, form.getFormID());
        intent.putExtra("ohos.extra.param.key.form_identity", form.getId());
    }

    /**
     * Copies want fields onto the intent in order; a JSON type mismatch stops at that field and
     * leaves the earlier ones applied.
     */
    private void applyWantContent(JSONObject wantJson, Intent intent) {
        if (wantJson == null || intent == null) {
            Log.e(TAG, "params cannot be null!");
            return;
        }
        try {
            if (!wantJson.isNull("action") && !wantJson.getString("action").isEmpty()) {
                intent.setAction(wantJson.getString("action"));
            }
            if (!wantJson.isNull("uri") && !wantJson.getString("uri").isEmpty()) {
                intent.setData(Uri.parse(wantJson.getString("uri")));
            }
            // setDataAndType keeps the uri set above, whereas Intent.setType alone would clear it.
            if (!wantJson.isNull("type") && !wantJson.getString("type").isEmpty()) {
                intent.setDataAndType(intent.getData(), wantJson.getString("type"));
            }
            if (!wantJson.isNull("flag")) {
                intent.addFlags(wantJson.getInt("flag"));
            }
            if (!wantJson.isNull("entities")) {
                JSONArray entities = wantJson.getJSONArray("entities");
                for (int i = 0; i < entities.length(); i++) {
                    intent.addCategory(entities.getString(i));
                }
            }
            // Each parameter value is read as a string, so a JSON number 5 becomes the extra "5".
            if (!wantJson.isNull("parameters")) {
                JSONObject parameters = wantJson.getJSONObject("parameters");
                Iterator<String> iterator = parameters.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    intent.putExtra(key, parameters.getString(key));
                }
            }
        } catch (JSONException exception) {
            Log.e(TAG, "get want content failed, err: " + exception.getMessage());
        }
    }

    /**
     * A package that cannot be found counts as not system. The result is true when bit 0x1 or bit
     * 0x80 of the application flags is set: flags 0x81 or 0x80 give true, 0x4 gives false.
     */
    private boolean isSystemApplication(Context localContext, String bundleName) {
        if (localContext == null || localContext.getPackageManager() == null) {
            Log.w(TAG, "context is null or get package manager failed");
            return false;
        }
        int flags = 0;
        try {
            flags = localContext.getPackageManager().getPackageInfo(bundleName, 0).applicationInfo.flags;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.w(TAG, "cannot judge is system application: " + exception.getMessage());
            return false;
        }
        return (((flags) & (1)) > 0) || (((flags) & (0x80)) > 0);
    }

    /**
     * False when notHarmonyOsComponent or notOHOSComponent is present and true; absent or
     * JSON-null keys count as false. Example: {"notOHOSComponent": true} gives false, {} gives
     * true; a non-boolean value throws JSONException.
     */
    private boolean isRouterAllowed(JSONObject jsonObj) throws JSONException {
        boolean isNotHarmonyOSComponent = !jsonObj.isNull("notHarmonyOsComponent")
                && jsonObj.getBoolean("notHarmonyOsComponent");
        boolean isNotOHOSComponent = !jsonObj.isNull("notOHOSComponent")
                && jsonObj.getBoolean("notOHOSComponent");

        boolean isRouterToOHOS = true;
        if (isNotHarmonyOSComponent) {
            isRouterToOHOS = false;
        }

        boolean isRouterToNotOHOS = true;
        if (isNotOHOSComponent) {
            isRouterToNotOHOS = false;
        }

        return isRouterToOHOS && isRouterToNotOHOS;
    }

    /**
     * Triggers reflection setup and answers from whether suspend was resolved; a setup failure is
     * only logged, and the answer still comes from suspendMethod.
     */
    private boolean isSubThreadSupported() {
        boolean isSubThreadSupported;
        try {
            initReflections();
        } catch (ClassNotFoundException | NoSuchMethodException exception) {
            Log.e(TAG, "initializeReflections meet exception.");
        }
        if (suspendMethod != null) {
            Log.i(TAG, "ace support calling its methods in sub-thread");
            isSubThreadSupported = true;
        } else {
            Log.i(TAG, "ace doesn't support calling its methods in sub-thread");
            isSubThreadSupported = false;
        }
        return isSubThreadSupported;
    }

    /**
     * Assigns the static field only when the class loads.
     */
    private static boolean loadInstantViewClass(String className) {
        try {
            instantViewClass = Class.forName(className);
            Log.i(TAG, "reflect success, class is: " + className);
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        }
    }

    /**
     * Closes each ParcelFileDescriptor in imageDataMap and empties the map; a close failure is
     * logged and the loop goes on to the next entry. picNames, picSizes and picDescriptors are not
     * touched.
     */
    void closeImageDescriptors() throws IOException {
        if (imageDataMap == null || imageDataMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Pair<ParcelFileDescriptor, Integer>> entry : imageDataMap.entrySet()) {
            ParcelFileDescriptor fileFdInMap = entry.getValue().first;
            if (fileFdInMap != null) {
                try {
                    fileFdInMap.close();
                } catch (IOException exception) {
                    Log.e(TAG, "close FileDescriptor fail! picName: " + entry.getKey()
                        + ", data size: " + entry.getValue().second + ", fail reason: " + exception.toString());
                    continue;
                }
                Log.i(TAG, "close file descriptors in map, picName: " + entry.getKey()
                    + ", data size: " + entry.getValue().second);
            } else {
                Log.e(TAG, "fd in map is null, picName: " + entry.getKey()
                    + ", data size: " + entry.getValue().second);
            }
        }
        Log.i(TAG, "Done close file descriptors in map, number of fd closed is " + imageDataMap.size());
        imageDataMap.clear();
    }

    /**
     * set the js form code path
     */
    void setJsFormCodePath(String jsfCodePath) {
        jsFormCodePath = jsfCodePath;
    }

    /**
     * Set the module name
     */
    void setJsFormModuleName(String moduleName) {
        jsFormModuleName = moduleName;
    }

    /**
     * Puts the given name and the fields read by unmarshalling into jsFormConfig, then replaces
     * jsFormModuleName with its JSON text so the view constructor receives the whole config; a
     * JSONException leaves the module name as it was.
     */
    void setOpenHarmonyJsFormModuleName(String formName) {
        try {
            jsFormConfig.put("jsFormModuleName", formName);
            jsFormConfig.put("formSrc", formSrc);
            jsFormConfig.put("designWidth", designWidth);
            jsFormConfig.put("isAutoDesignWidth", isAutoDesignWidth);
            jsFormConfig.put("versionCode", versionCode);
            jsFormConfig.put("versionName", versionName);
            jsFormConfig.put("compatibleVersion", compatibleVersion);
            jsFormConfig.put(KEY_TYPE, typeData);
            jsFormModuleName = jsFormConfig.toString();
        } catch (JSONException exception) {
            Log.e(TAG, "setOpenHarmonyJsFormModuleName formName is error");
        }
    }

    /**
     * close FileInputStreams
     *
     * @param formId the id of the form
     */
    public void closeFileInputStreams(long formId) {
        // Closes each stream, logging failures, then drops the list so a second call returns at
        // once.
        if (inputStreams == null) {
            return;
        }
        for (FileInputStream inputStream : inputStreams) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    Log.e(TAG, formId + " closeFileInputStreams failed");
                }
            }
        }
        inputStreams = null;
    }

    /**
     * delete the form cache
     *
     * @param formId the id of the form
     * @param context the context of the method
     */
    public void deleteFormCache(long formId, Context context) {
        if (context == null) {
            Log.e(TAG, "deleteFormCache, context is null");
            return;
        }
        JsFormCache.getInstance().deleteFormData(formId, context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * destroy the view
     */
    public void destroy() {
        // Reflection setup runs first because destroyMethod is only resolved once it succeeds;
        // instantView stays set after the destroy call.
        if (instantView == null) {
            Log.e(TAG, "fail to destroy instant view due to view is null");
            return;
        }
        try {
            initReflections();
            destroyMethod.invoke(instantView);
        } catch (IllegalAccessException | InvocationTargetException
                | NoSuchMethodException | ClassNotFoundException exception) {
            Log.e(TAG, "fail to invoke instant view destroy method: " + exception.getMessage());
        }
    }

    /**
     * Build the instant view
     */
    public View getInstantView(Context context, String bundleName, float density, long formId) {
        // Returns the existing view when there is one, so a later call with another density or
        // context gets that same view.
        if (instantView != null) {
            return instantView;
        }

        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "getInstantView, formId: " + formId);
            initReflections();

            Log.i(TAG, "start get instantView, density: " + density);
            Object retObj = null;
            // A positive density selects the four-argument constructor whose last parameter is a
            // boxed Float; zero or negative uses the three-argument one resolved in
            // initReflections.
            if (density > 0) {
                if (instantViewClass == null) {
                    Log.e(TAG, "instantViewClass is null");
                    return null;
                }
                viewConstructorWithScale = instantViewClass.getConstructor(Context.class, String.class,
                        String.class, Float.class);
                retObj = viewConstructorWithScale.newInstance(context, jsFormCodePath, jsFormModuleName, density);
            } else {
                retObj = viewConstructor.newInstance(context, jsFormCodePath, jsFormModuleName);
            }
            // The font scale cap is applied before rendering, and instantView is set only after
            // renderView returns; any reflection failure leaves it null and returns null.
            if (retObj instanceof View) {
                applyMaxFontScale(context, bundleName, (View) retObj);
                instantView = renderView((View) retObj, formId);
            } else {
                Log.e(TAG, "instant view is not view class");
                return null;
            }
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException
                | NoSuchMethodException | ClassNotFoundException exception) {
            Log.e(TAG, "fail to create instant view class: " + exception.getMessage());
            return null;
        } finally {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }

        return instantView;
    }

    /**
     * get the JS form code path
     */
    public String getJsFormCodePath() {
        return jsFormCodePath;
    }

    /**
     * get the JS Module name
     */
    public String getJsFormModuleName() {
        return jsFormModuleName;
    }

    /**
     * get user form
     */
    public Form getUserForm() {
        return userForm;
    }

    /**
     * Test that we will upgrade the view
     */
    public boolean hasUpgrade() {
        return upgradeAvailable;
    }

    public boolean isInstantView(View view) {
        boolean isInstantView = false;
        try {
            initReflections();
            // False when the view class could not be loaded; a null view also yields false from
            // isInstance.
            if (instantViewClass == null) {
                return false;
            }
            isInstantView = instantViewClass.isInstance(view);
        } catch (ClassNotFoundException | NoSuchMethodException exception) {
            Log.e(TAG, "fail to judgments instanceof instantView");
        }

        return isInstantView;
    }

    /**
     * get the form cache
     *
     * @param formId the id of the form
     * @param context the context of the method
     * @param isToBeUpgraded a flag of form upgrade
     * @return the status of loading cache
     */
    public boolean loadFormCache(long formId, Context context, boolean isToBeUpgraded) {
        // On a cache hit the binding data, the three picture arrays and the input streams are
        // replaced together by the cached ones; on a miss nothing changes and false is returned.
        if (context == null) {
            Log.e(TAG, "loadFormCache, context is null");
            return false;
        }
        FormCacheData data = JsFormCache.getInstance().loadFormData(formId, context, isToBeUpgraded);
        if (data != null) {
            jsFormBindingData = data.jsFormBindingData;
            picSizes = data.jsByteLenArray;
            picNames = data.jsPicNameArray;
            picDescriptors = data.jsPicFdArray;
            inputStreams = data.inputStreams;

            String picQuantity = (picDescriptors == null) ? "0" : String.valueOf(picDescriptors.length);
            Log.i(TAG, formId + " loadFormCache, pic num is " + picQuantity);
            return true;
        }
        return false;
    }

    /**
     * get lasted form cache
     *
     * @param formId the id of the form
     * @param context the context of the method
     * @return the status of loading cache
     */
    public boolean loadLastedFormCache(long formId, Context context) {
        // Same as loadFormCache but uses JsFormCache.loadLatestFormData, which takes no upgrade
        // flag.
        if (context == null) {
            Log.e(TAG, "loadLastedFormCache, context is null");
            return false;
        }
        FormCacheData data = JsFormCache.getInstance().loadLatestFormData(formId, context);
        if (data != null) {
            jsFormBindingData = data.jsFormBindingData;
            picSizes = data.jsByteLenArray;
            picNames = data.jsPicNameArray;
            picDescriptors = data.jsPicFdArray;
            inputStreams = data.inputStreams;

            String picQuantity = (picDescriptors == null) ? "0" : String.valueOf(picDescriptors.length);
            Log.i(TAG, formId + " loadLastedFormCache, pic num is " + picQuantity);
            return true;
        }
        return false;
    }

    /**
     * recreate the invoke the instant view
     */
    public void reCreateInstantView(long formId) {
        // Renders the existing view again, then updates it with the same data; the cached input
        // streams are closed in the finally block whether or not either step failed.
        if (instantView == null) {
            Log.e(TAG, "reCreateInstantView, view is null");
            return;
        }

        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "reCreateInstantView, formId is " + formId);
            initReflections();
            instantView = renderView(instantView, formId);
            update(formId);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException
                | ClassNotFoundException exception) {
            Log.e(TAG, "reCreateInstantView catch exception: " + exception.getClass() + ", "
                    + exception.getMessage());
            if (betaLogEnabled) {
                exception.printStackTrace();
            }
        } finally {
            closeFileInputStreams(formId);
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }
    }

    /**
     * set the event handler
     */
    public void setEventHandler(Context context, Form form) {
        // The handler runs on FormUtils.getRenderLooper and captures context and form; the form
        // from the first call is also stored as userForm unless one was already set.
        if (instantView == null) {
            Log.e(TAG, "fail to setEventHandler due to view is null");
            return;
        }
        if (context == null || form == null) {
            Log.e(TAG, "fail to setEventHandler due to context or form is null");
            return;
        }

        if (userForm == null) {
            userForm = form;
        }
        try {
            Handler fRouterHandler = new Handler(FormUtils.getRenderLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // Before each event the captured form takes userForm's animation, so a later
                    // setUserForm changes which animation routerGo uses.
                    if (userForm != null) {
                        form.setAnimation(userForm.getAnimation());
                    }
                    Object obj = message.obj;
                    // Only String payloads are handled; any other object is dropped.
                    if (!(obj instanceof String)) {
                        return;
                    }

                    String eventMessage = (String) obj;
                    int eventType = message.what;
                    Log.i(TAG, "event type is: " + eventType);
                    handleEvent(eventMessage, eventType, context, form);
                }
            };
            initReflections();
            setEventHandlerMethod.invoke(instantView, fRouterHandler);
            Log.i(TAG, "setEventHandler handler: " + (fRouterHandler != null) + " formId: " + form.getId());
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException
                | ClassNotFoundException exception) {
            Log.e(TAG, "fail to invoke setEventHandler method");
        }
    }

    /**
     * set the form size
     *
     * @param width the width of the form
     * @param height the height of the form
     */
    public void setFormSize(int width, int height) {
        // Read only by the sized render, so set it before getInstantView, upgrade or
        // reCreateInstantView for it to reach the view.
        formWidth = width;
        formHeight = height;
    }

    /**
     * Set user form
     */
    public void setUserForm(Form form) {
        userForm = form;
    }

    /**
     * set the instant view
     */
    public void setView(View view) {
        instantView = view;
    }

    /**
     * suspend the ace engine
     *
     * @param formId the id of the form
     */
    public void suspend(long formId, Context context) {
        // Returns early without a view; a missing suspend method is logged and the view keeps
        // running.
        if (instantView == null) {
            Log.e(TAG, formId + " suspend failed due to view is null");
            return;
        }

        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "suspend, formId is " + formId);
            initReflections();
            if (suspendMethod != null) {
                suspendMethod.invoke(instantView);
                Log.i(TAG, formId + " suspend succeed");
            } else {
                Log.e(TAG, formId + " suspend failed due to method is null");
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException
                | ClassNotFoundException exception) {
            Log.e(TAG, formId + " suspend catch exception: " + exception.getMessage());
        } finally {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }
    }

    public boolean unmarshalling(Parcel parcel) {
        // Reads the longer layout, whose order must match the writer's. Each /bundles/ in the code
        // path becomes /ohos_data/app/el1/bundle/public/, so /data/bundles/x/ turns into
        // /data/ohos_data/app/el1/bundle/public/x/.
        if (parcel == null) {
            return false;
        }

        jsFormCodePath = parcel.readString().replaceAll("/bundles/", "/ohos_data/app/el1/bundle/public/");
        jsFormBindingData = parcel.readString();
        Log.i(TAG, "InstantProvider create come, jsFormBindingData size is "
                + (jsFormBindingData == null ? 0 : jsFormBindingData.length()));
        formSrc = parcel.readString();
        designWidth = parcel.readInt();
        isAutoDesignWidth = parcel.readBoolean();
        versionCode = parcel.readInt();
        versionName = parcel.readString();
        compatibleVersion = parcel.readInt();
        typeData = parcel.readInt();

        // skip values that are not used
        parcel.readInt();
        parcel.readInt();
        parcel.readString();

        // An int of 1 means one more int follows, which is skipped too; any other value means it
        // is absent.
        if (parcel.readInt() == 1) {
            // skip a value that is not used
            parcel.readInt();
        }

        imageDataState = parcel.readInt();
        // This layout carries one extra int before each image descriptor, hence true.
        readImageData(parcel, true);
        return true;
    }

    /**
     * update the view
     *
     * @param formId the id of the form
     */
    public void update(long formId) {
        // Prefers the image-aware update that sends the current picture arrays, then the
        // single-string one; with neither it logs and returns.
        if (instantView == null) {
            Log.e(TAG, "fail to update instant view due to view is null");
            return;
        }

        if (betaLogEnabled) {
            Log.i(TAG, formId + " update instant view due to view: " + jsFormBindingData);
        }

        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "update the view");
            initReflections();
            if (updateWithImageDataMethod != null) {
                Log.i(TAG, "updateWithImageData != null");
                invokeUpdateWithImageData(instantView, formId);
            } else if (updateMethodLegacy != null) {
                Log.i(TAG, "update != null");
                invokeUpdate(instantView, jsFormBindingData, formId);
            } else {
                Log.e(TAG, "fail to find any matching instant view update method");
                return;
            }
        } catch (IllegalAccessException | InvocationTargetException
                | NoSuchMethodException | ClassNotFoundException exception) {
            Log.e(TAG, "fail to invoke instant view update method");
        } finally {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }
    }

    /**
     * Upgrade the instant view
     */
    public View upgrade(Context context, String bundleName, long formId) {
        // Always builds a new view with the density-less constructor and renders it with the sized
        // render when resolved, else the legacy one. instantView is replaced only after rendering
        // returns, and the previous view is
        // not destroyed here.
        try {
            initReflections();
            Object retObj = viewConstructor.newInstance(context, jsFormCodePath, jsFormModuleName);
            if (retObj instanceof View) {
                // Unlike getInstantView, this path never sends setSessionID, since it renders
                // without renderView.
                applyMaxFontScale(context, bundleName, (View) retObj);
                if (renderMethod != null) {
                    invokeRenderWithSize(retObj, formId);
                } else {
                    invokeRender(retObj, jsFormBindingData);
                }
                instantView = (View) retObj;
            } else {
                return null;
            }
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException
                | NoSuchMethodException | ClassNotFoundException exception) {
            Log.e(TAG, "fail to invoke instant view upgrade method: " + exception.getMessage());
            return null;
        }
        return instantView;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the short layout that the Parcel constructor reads back; unmarshalling expects a
        // different one.
        if (dest == null) {
            return;
        }

        dest.writeString(jsFormModuleName);
        dest.writeString(jsFormCodePath);
        dest.writeInt(needsRefresh ? 1 : 0);
        dest.writeInt(upgradeAvailable ? 1 : 0);
        dest.writeString(jsFormBindingData);

        int expectedPicNumInNode;
        dest.writeInt(imageDataState);
        switch (imageDataState) {
            case IMAGE_DATA_STATE_NOT_ADD:
                break;
            case IMAGE_DATA_STATE_NULL:
                break;
            case IMAGE_DATA_STATE_ADDED:
                // An empty or missing map still writes a count of 0, so the reader consumes the
                // block and stays in step.
                if (imageDataMap == null || imageDataMap.isEmpty()) {
                    Log.e(TAG, "jsImageDataMap is null or empty when IMAGE_DATA_STATE_ADDED");
                    dest.writeInt(0);
                    break;
                }
                expectedPicNumInNode = imageDataMap.size();
                dest.writeInt(expectedPicNumInNode);
                for (Map.Entry<String, Pair<ParcelFileDescriptor, Integer>> entry : imageDataMap.entrySet()) {
                    // Each record is descriptor, length, name, matching readImageData with
                    // hasNewReadParcelInt false.
                    dest.writeFileDescriptor(entry.getValue().first.getFileDescriptor());
                    dest.writeInt(entry.getValue().second);
                    dest.writeString(entry.getKey());
                }
                Log.i(TAG, "Done add image data to parcel, number of image is : " + imageDataMap.size());
                break;
            default:
                Log.e(TAG, "unexpected imageDataState: " + imageDataState);
                break;
        }
    }

    private void applyMaxFontScale(Context context, String bundleName, View view) {
        // Applied only when setMaxFontScale was resolved, bundleName is non-null and
        // isSystemApplication says the bundle is not a system one.
        if (bundleName == null || setMaxFontScaleMethod == null) {
            return;
        }
        if (isSystemApplication(context, bundleName)) {
            return;
        }
        try {
            // Casting before dividing gives 145 / 100 = 1.45f; integer division would yield 1.
            setMaxFontScaleMethod.invoke(view, (float) MAX_FONT_SCALE / 100);
        } catch (IllegalAccessException | InvocationTargetException exception) {
            Log.e(TAG, "fail to update instant view max font scale: " + exception.getLocalizedMessage());
        }
    }
}
