/*
 * Reports the app's switches between foreground and background to the native session service,
 * calling setTrafficClass with 0 on start and 1 on stop. registerForeBackSwitchCallback finds the
 * running Application by reflection on ActivityThread and attaches one shared lifecycle callback
 * per package name. The callback acts only when getActiveActivityNum, which counts activity
 * records whose mStopped flag is false, returns exactly 1. Reflection failures give a null
 * application or a count of 0, so no native call is made.
 */
package com.huawei.hwddmp.sessionservice;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApplicationHelper {
    private static final String TAG = "ApplicationHelper";

    /**
     * Package names that already carry the callback; the synchronized register method guards it so
     * repeated calls for a package attach nothing more.
     */
    private static Set<String> registerSet = new HashSet<String>();

    /**
     * One instance shared by every registration; only start and stop events are acted on, the
     * other hooks do nothing.
     */
    private static ActivityLifecycleCallbacks callbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStopped(Activity activity) {
            // A count of 0 from a failed lookup, or of 2 or more, skips the native call; the
            // return code is only logged.
            if (getActiveActivityNum() == 1) {
                String packageName = activity.getPackageName();
                int ret = SessionServiceNative.setTrafficClass(packageName, 1);
                Log.i(TAG, "onActivityStopped: switch to background " + packageName + " ret=" + ret);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (getActiveActivityNum() == 1) {
                String packageName = activity.getPackageName();
                int ret = SessionServiceNative.setTrafficClass(packageName, 0);
                Log.i(TAG, "onActivityStarted: switch to foreground " + packageName + " ret=" + ret);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
    };

    /**
     * Calls the hidden ActivityThread.currentActivityThread() and getApplication() by reflection;
     * returns null if any step throws or the result is not an Application, so callers must
     * null-check.
     */
    public static Application getCurrentApplication() {
        Application app = null;
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object at = atClass.getMethod("currentActivityThread").invoke(null);
            Object app0 = atClass.getMethod("getApplication").invoke(at);

            if (app0 instanceof Application) {
                app = (Application)app0;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "get current application error: " + e.getMessage());
        }

        return app;
    }

    public static synchronized void registerForeBackSwitchCallback() {
        // Nothing is added to registerSet on failure, so a later call can try again.
        Application app = getCurrentApplication();
        if (app == null) {
            Log.e(TAG, "registerActivityLifecycleCallback: getCurrentApplication failed");
            return;
        }

        String packageName = app.getPackageName();
        // A second call for the same package returns here, so setTrafficClass does not fire twice
        // per event.
        if (registerSet.contains(packageName)) {
            return;
        }
        app.registerActivityLifecycleCallbacks(callbacks);
        registerSet.add(packageName);
    }

    /**
     * Reads the private mActivities map of the current ActivityThread and hands it to the overload
     * below; returns 0 if the field is missing, not a Map, or any reflective call throws.
     */
    private static int getActiveActivityNum() {
        int number = 0;
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object at = atClass.getMethod("currentActivityThread").invoke(null);
            Field f = atClass.getDeclaredField("mActivities");
            f.setAccessible(true);
            Object ato = f.get(at);

            if (ato instanceof Map<?, ?>) {
                number = getActiveActivityNum((Map<Object, Object>) ato);
            } else {
                Log.e(TAG, "get current thread error: not Map");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException | NoSuchFieldException e) {
            Log.e(TAG, "get current application error: " + e.getMessage());
        }

        return number;
    }

    /**
     * Reads each record's private activity field, then Activity.mStopped, counting false flags:
     * records with false, true, false give 2. A non-Activity value or non-Boolean flag makes the
     * result 0, while a reflective exception returns the count reached so far.
     */
    private static int getActiveActivityNum(Map<Object, Object> map) {
        int count = 0;

        try {
            Iterator<Map.Entry<Object, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, Object> entry = iterator.next();

                Object ar = entry.getValue();
                Field f = ar.getClass().getDeclaredField("activity");
                f.setAccessible(true);
                Object activity = f.get(ar);

                if (activity instanceof Activity) {
                    Activity ac = (Activity)activity;
                    Field paused = Activity.class.getDeclaredField("mStopped");
                    paused.setAccessible(true);

                    Object value = paused.get(ac); 

                    if (value instanceof Boolean) {
                        boolean mPaused = (Boolean)value;
                        if (!mPaused) {
                            count++;
                        }
                    } else {
                        Log.e(TAG, "get boolean error: not Boolean");
                        return 0;
                    }
                } else {
                    Log.e(TAG, "get activity error: not Activity");
                    return 0;
                }
            }
        } catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            Log.e(TAG, "get current application error: " + e.getMessage());
        }

        return count;
    }

}
