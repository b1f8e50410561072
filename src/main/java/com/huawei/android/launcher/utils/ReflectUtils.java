/*
 * Wraps Java reflection lookups so that a missing class, constructor, method or field comes back
 * as null after a log call instead of as a checked exception, and uses reflection to print object
 * state for debugging. The public getters find public members and classes by name. dump walks an
 * object's class hierarchy and prints its instance fields to a PrintWriter. dumpClickLogInfo reads
 * private View fields through getIntValue and getBooleanValue, which both go through
 * getDeclaredField, then decodes touch-related flag bits and logs them as one line. Every method
 * is static and no state is kept between calls.
 */
package com.huawei.android.launcher.utils;

import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * reflect utils class.
 */
public class ReflectUtils {
    /**
     * get constructor.
     *
     * @param clazz is the caller.
     * @param paramTy the parameter types array.
     * @return a new constructor.
     */
    public static Constructor<?> getConstructor(Class<?> clazz, Class<?>... paramTy) {
        // Stays null unless the lookup succeeds, so a null class, a missing constructor and a
        // SecurityException all end in a null return.
        Constructor<?> constructor = null;
        if (clazz == null) {
            return constructor;
        }
        try {
            // Class.getConstructor matches public constructors only, with exactly these parameter
            // types in this order; an empty paramTy selects the no-argument constructor.
            constructor = clazz.getConstructor(paramTy);
        } catch (NoSuchMethodException e) {
            Logger.err("ReflectUtils", "getConstructor: not such constructor.");
        } catch (SecurityException e) {
            Logger.err("ReflectUtils", e.getCause());
        }
        return constructor;
    }

    /**
     * get public method.
     *
     * @param clazz is the caller.
     * @param methodName the method name.
     * @param paramTy the parameter types array.
     * @return the method, or null if it cannot be found.
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... paramTy) {
        if (clazz == null || methodName == null) {
            return null;
        }
        try {
            // getMethod searches public methods, including those inherited from superclasses and
            // interfaces, matching the name and the exact parameter types.
            return clazz.getMethod(methodName, paramTy);
        } catch (SecurityException e) {
            Logger.err("ReflectUtils", e.getCause());
        } catch (NoSuchMethodException e) {
            Logger.err("ReflectUtils", methodName + ", not such method.");
        }
        return null;
    }

    /**
     * get class by name.
     *
     * @param className the fully qualified class name.
     * @return the class, or null if it cannot be found.
     */
    public static Class<?> getClass(String className) {
        try {
            // Class.forName uses the caller's class loader and initializes the class, so static
            // initializers run on the first successful lookup.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.err("ReflectUtils", "className not found:" + className);
        }
        return null;
    }

    /**
     * get public field.
     *
     * @param clazz is the caller.
     * @param fieldName the field name.
     * @return the field, or null if it cannot be found.
     */
    public static Field getField(Class<?> clazz, String fieldName) {
        if (clazz == null || fieldName == null) {
            return null;
        }
        try {
            // getField finds public fields only, inherited ones included; a private field is not
            // found here and the method returns null.
            return clazz.getField(fieldName);
        } catch (SecurityException e) {
            Logger.err("ReflectUtils", "SecurityException:" + String.valueOf(e.getClass()));
        } catch (NoSuchFieldException e) {
            Logger.err("ReflectUtils", ", no such field.");
        }
        return null;
    }

    /**
     * public void dump.
     *
     * @param object 支持join toString的对象
     * @param pw  支持join print的PrintWrite对象
     */
    public static void dump(Object object, PrintWriter pw) {
        if (object == null || pw == null) {
            return;
        }

        StringBuilder returnString = new StringBuilder();
        returnString.append("dump { ");
        Class<?> clazz = object.getClass();
        Field[] fields;
        // firstRound spans the whole hierarchy, so ", " goes before every printed field except the
        // very first, even across class boundaries.
        boolean firstRound = true;
        // Walks from the runtime class up through each superclass to Object, whose getSuperclass
        // returns null and ends the loop; subclass fields therefore print before inherited ones.
        while (clazz != null) {
            returnString.append(" ");
            returnString.append(clazz.getName());
            fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                // Static, synthetic and transient fields are skipped, so only per-instance state
                // is printed.
                if (!Modifier.isStatic(modifiers) && !field.isSynthetic()) {
                    if (!Modifier.isTransient(modifiers)) {
                        if (!firstRound) {
                            returnString.append(", ");
                        }
                        try {
                            // The name and ": " are appended before field.get runs, so when it
                            // throws for an inaccessible field the entry stays without a value and
                            // the loop goes on; no setAccessible call is made here.
                            returnString.append(field.getName())
                                    .append(": ")
                                    .append(field.get(object));
                        } catch (IllegalAccessException ex) {
                            Logger.dbg("ReflectUtils", "dump error");
                        }
                        firstRound = false;
                    }
                }
            }

            clazz = clazz.getSuperclass();
        }
        // For an object of class p.A with accessible int fields x = 1 and y = 2 and superclass
        // Object, this prints "dump {  p.Ax: 1, y: 2 java.lang.Object }" with no newline.
        pw.print(returnString.append(" }"));
    }

    /**
     * Logs the click related state of a view.
     *
     * @param view the view
     * @param ev the touch event
     */
    public static void dumpClickLogInfo(View view, MotionEvent ev) {
        // A null view or a null event both end the method after the same warning.
        if (view == null || ev == null) {
            Logger.warn("ReflectUtils", "dumpClickLogInfo view is null.");
            return;
        }

        StringBuilder builder = new StringBuilder();
        int mPrivateFlags;
        builder.append("dump view info name:").append(view.getClass().getSimpleName());
        // read private View fields by reflection
        int mViewFlags = ReflectUtils.getIntValue("mViewFlags", view);
        // click able or not: CLICKABLE, LONG_CLICKABLE, CONTEXT_CLICKABLE
        boolean clickable = ((mViewFlags & 0x4000) == 0x4000)
                || ((mViewFlags & 0x200000) == 0x200000)
                || ((mViewFlags & 0x800000) == 0x800000);
        // disable or not: DISABLED
        boolean isDisable  = (mViewFlags & 0x20) == 0x20;
        builder.append(",viewFlags=0x").append(Integer.toHexString(mViewFlags))
                .append(",clickable=")
                .append(clickable)
                .append(",isDisable=").append(isDisable);
        // dispatch touch event flag
        TouchDelegate touchDelegate = view.getTouchDelegate();
        // Only records whether a delegate is set; the event is not handed to the delegate.
        boolean isTouchDelegate = (touchDelegate != null);
        // Read through View.class because the field is looked up on View itself, not on the
        // runtime subclass; a failed read gives -1.
        mPrivateFlags = ReflectUtils.getIntValue("mPrivateFlags", view);
        // PFLAG_PREPRESSED
        boolean prepressed = ((mPrivateFlags & 0x2000000) != 0);
        builder.append(",isTouchDelegate=").append(isTouchDelegate)
                .append(",privateFlags=0x").append(Integer.toHexString(mPrivateFlags))
                .append(",prepressed=").append(prepressed);
        // whether pressed or prepressed: PFLAG_PRESSED
        boolean isPressAble = ((mPrivateFlags & 0x4000) != 0) || prepressed;
        boolean hasPerformedLongPress = ReflectUtils.getBooleanValue("mHasPerformedLongPress", view);
        boolean ignoreNextUpEvent = ReflectUtils.getBooleanValue("mIgnoreNextUpEvent", view);
        builder.append(",isPressAble=").append(isPressAble)
                .append(",hasPerformedLongPress=").append(hasPerformedLongPress)
                .append(",mIgnoreNextUpEvent=").append(ignoreNextUpEvent);
        boolean isFocusable = view.isFocusable();
        boolean isFocusableInTouchMode = view.isFocusableInTouchMode();
        boolean isFocused = view.isFocused();
        builder.append(",isFocusable=")
                .append(isFocusable)
                .append(",isFocusableInTouchMode=")
                .append(isFocusableInTouchMode)
                .append(",isFocused=")
                .append(isFocused);
        // When mListenerInfo reads as null, the onClickListener lookup is skipped and both values
        // are appended as "null".
        Object listenerInfo = getDeclaredField(View.class, "mListenerInfo", view);
        Object onClickListener = null;
        if (listenerInfo != null) {
            // The holder's own runtime class is used here, because getDeclaredField searches only
            // the fields declared by the class it is given.
            onClickListener = getDeclaredField(listenerInfo.getClass(), "mOnClickListener", listenerInfo);
        }

        builder.append(",listenerInfo=").append(listenerInfo)
                .append(",onClickListener=")
                .append(onClickListener);

        Logger.info("ReflectUtils", builder.toString());
    }

    private static boolean getBooleanValue(String name, View view) {
        // A primitive boolean field comes back boxed as Boolean and passes this test; a missing
        // field or one of another type yields false after a warning, which looks the same as a
        // real false.
        Object tmpObj = getDeclaredField(View.class, name, view);
        if (tmpObj instanceof Boolean) {
            return (Boolean) tmpObj;
        }

        Logger.warn("ReflectUtils", name + " not getBooleanValue.");
        return false;
    }

    private static int getIntValue(String name, View view) {
        Object tmpObj = getDeclaredField(View.class, name, view);
        if (tmpObj instanceof Integer) {
            return (Integer) tmpObj;
        }

        Logger.warn("ReflectUtils", name + " not getIntValue.");
        // -1 sets every bit, so a failed mViewFlags read makes clickable and isDisable both true,
        // a failed mPrivateFlags read makes prepressed and isPressAble true, and the hex values
        // print as ffffffff.
        return -1;
    }

    private static Object getDeclaredField(Class<?> className, String name, Object instance) {
        // Any null argument returns null without logging.
        if (className == null || name == null || instance == null) {
            return null;
        }

        try {
            // getDeclaredField sees private fields but only those declared by this exact class,
            // not inherited ones, which is why View fields are read through View.class.
            Field field = className.getDeclaredField(name);
            if (field == null) {
                Logger.warn("ReflectUtils",
                        "field is null, className=" + className + " name=" + name + " instance=" + instance);
                return null;
            }
            // Needed to read private fields; without it field.get throws IllegalAccessException
            // and the method returns null.
            field.setAccessible(true);
            return field.get(instance);
        } catch (SecurityException e) {
            Logger.err("ReflectUtils", "getDeclaredField SecurityException.");
        } catch (Exception e) {
            // This broad catch turns NoSuchFieldException, IllegalAccessException and an instance
            // of the wrong type alike into a null result under the same message.
            Logger.err("ReflectUtils", "no such field." + name);
        }
        return null;
    }
}
