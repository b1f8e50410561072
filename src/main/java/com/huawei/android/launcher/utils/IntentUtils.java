/*
 * Reads typed values from Intent extras, Bundle entries and the query string of an intent's data
 * URI, turning failures into a caller-supplied default or null instead of an exception. The Intent
 * readers wrap the intent in SafeIntent and call the matching getter inside a try block that logs
 * and swallows the error. The Bundle readers call the Bundle getter directly with the same
 * catch-and-log pattern. A null intent or bundle returns the default before anything is read. The
 * class-name overload of getIntentParcelableExtra adds a ClassSecurityUtil check on the value it
 * reads, and parseUri wraps Intent.parseUri in an Optional.
 */
package com.huawei.android.launcher.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.sec.ClassSecurityUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;

/**
 * Intent工具类
 *
 */
@Keep
public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * INTENT_DATA_SCHEME_PACKAGE
     */
    public static final String INTENT_DATA_SCHEME_PACKAGE = "package";

    /**
     * The private constructor stops instantiation, so every member is used statically and no state
     * is shared between calls.
     */
    private IntentUtils() {

    }


    /**
    * 获取String类型参数
    * @param intent Intent实例
    * @param name key字符串
    * @param defValue 默认String
    * @return 结果字符串
    */
    public static String getIntentStringExtra(Intent intent, String name, String defValue) {
        // The result starts as defValue, so it is what comes back for a null intent or for any
        // exception caught below.
        String value = defValue;
        if (intent == null) {
            return value;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        try {
            // Unlike the int, boolean and long readers, no default is passed to this getter, so
            // whatever it returns, null included, replaces defValue.
            value = safeIntent.getStringExtra(name);
        } catch (BadParcelableException exception) {
            // BadParcelableException must be caught before the general Exception, because Java
            // rejects a catch for a subclass placed after a catch for its superclass.
            Logger.err(TAG, "getIntentStringExtra: BadParcelableException");
        } catch (Exception e) {
            // Locale.ENGLISH keeps the formatted log text the same whatever the device locale is,
            // and the key name is logged to show which extra failed.
            Logger.err(TAG,
                String.format(Locale.ENGLISH, "getIntentStringExtra parcelable encountered Exception"
                    + ", name=%s", name));
        }
        return value;
    }

    /**
     * 获取int类型参数
     * @param intent Intent实例
     * @param name key字符串
     * @param defValue int默认值
     * @return 结果int
     */
    public static int getIntentIntExtra(Intent intent, String name, int defValue) {
        int value = defValue;
        if (intent == null) {
            return value;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        try {
            // Passing defValue to the getter means an absent key also yields the default, not just
            // a null intent or an exception.
            value = safeIntent.getIntExtra(name, defValue);
        } catch (BadParcelableException exception) {
            Logger.err(TAG, "getIntentIntExtra: BadParcelableException");
        } catch (Exception e) {
            Logger.err(TAG,
                String.format(Locale.ENGLISH, "getIntentIntExtra parcelable encountered Exception"
                    + ", name=%s", name));
        }
        return value;
    }

    /**
     * 获取boolean类型参数
     * @param intent Intent实例
     * @param name key字符串
     * @param defValue boolean默认值
     * @return 结果boolean
     */
    public static boolean getIntentBooleanExtra(Intent intent, String name, boolean defValue) {
        boolean value = defValue;
        if (intent == null) {
            return value;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        try {
            value = safeIntent.getBooleanExtra(name, defValue);
        } catch (BadParcelableException exception) {
            Logger.err(TAG, "getIntentBooleanExtra: BadParcelableException");
        } catch (Exception e) {
            Logger.err(TAG,
                String.format(Locale.ENGLISH,
                    "getIntentBooleanExtra parcelable encountered Exception"
                    + ", name=%s", name));
        }
        return value;
    }

    /**
     * getIntentParcelableExtra
     * @param intent intent Intent实例
     * @param name key字符串
     * @param <T> Parcelable的arg类型
     * @return 泛型value
     */
    public static <T extends Parcelable> T getIntentParcelableExtra(Intent intent, String name) {
        T value = null;
        if (intent == null) {
            return null;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        try {
            // T is erased inside this method, so no type check happens here. A value of a
            // different Parcelable type only fails when the caller uses it as T, which is what the
            // class-name overload guards against.
            value = safeIntent.getParcelableExtra(name);
        } catch (BadParcelableException exception) {
            Logger.err(TAG, "getIntentParcelableExtra: BadParcelableException");
        } catch (Exception e) {
            Logger.err(TAG,
                String.format(Locale.ENGLISH, "getIntentParcelableExtra parcelable encountered Exception"
                    + ", name=%s", name));
        }
        return value;
    }

    /**
     * 获取Parcelable类型参数
     * @param intent Intent实例
     * @param name key字符串
     * @param className 类名
     * @param <T> Parcelable的子类参数类型
     * @return Parcelable的子类值
     */
    public static <T extends Parcelable> T getIntentParcelableExtra(Intent intent, String name,
        String className) {
        // Reusing the one-argument reader means a null intent, a missing extra and a read failure
        // all arrive here as null.
        T value = getIntentParcelableExtra(intent, name);
        if (value == null) {
            return null;
        }
        // A value that fails isClassLegal against className is logged with its runtime class name
        // and discarded. Callers therefore get null both for a missing extra and for a rejected
        // one.
        if (!ClassSecurityUtil.isClassLegal(value, className)) {
            Logger.warn(TAG, "getIntentParcelableExtra. Illegal object:" + value.getClass().getName());
            return null;
        }
        return value;
    }

    /**
     * 获取long类型参数
     * @param intent Intent实例
     * @param name key字符串
     * @param defValue long默认值
     * @return 结果long
     */
    public static long getIntentLongExtra(Intent intent, String name, long defValue) {
        long value = defValue;
        if (intent == null) {
            return value;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        try {
            // As in the int reader, defValue covers an absent key as well as a failed read.
            value = safeIntent.getLongExtra(name, defValue);
        } catch (BadParcelableException exception) {
            Logger.err("getIntentLongExtra parcelable encountered BadParcelableException");
        } catch (Exception e) {
            Logger.err(TAG, "getIntentLongExtra parcelable encountered Exception");
        }
        return value;
    }

    /**
     * 获取bundle
     * @param intent Intent实例
     * @param name key字符串
     * @return Bundle实例
     */
    public static Bundle getIntentBundleExtra(Intent intent, String name) {
        Bundle value = null;
        if (intent == null) {
            return null;
        }
        // The Bundle extra is read through SafeIntent, and null means no intent, no bundle under
        // that key, or a caught failure.
        SafeIntent safeIntent = new SafeIntent(intent);
        try {
            value = safeIntent.getBundleExtra(name);
        } catch (BadParcelableException exception) {
            Logger.err("getIntentBundleExtra Failed");
        } catch (Exception e) {
            Logger.err(TAG, "getIntentBundleExtra. Failed.");
        }
        return value;
    }

    /**
     * 获取Intent ToUri
     * @param intent Intent实例
     * @param flags Intent转换flag
     * @param defValue 默认值
     * @return 结果字符串
     */
    public static String getIntentToUri(Intent intent, int flags, String defValue) {
        String value = defValue;
        if (intent == null) {
            return value;
        }
        try {
            // toUri is called on the raw intent, not on a SafeIntent, and the flags are passed
            // through unchanged. An exception while serialising the intent leaves defValue as the
            // result.
            value = intent.toUri(flags);
        } catch (BadParcelableException exception) {
            Logger.err("getIntentToUri parcelable encountered BadParcelableException");
        } catch (Exception e) {
            Logger.err(TAG, "getIntentToUri parcelable encountered Exception");
        }
        return value;
    }

    /**
     * 获取StringArrayExtra
     * @param intent Intent实例
     * @param name key字符串
     * @return String[]
     */
    public static String[] getStringArrayExtra(Intent intent, String name) {
        String[] value = null;
        // Unlike the Bundle readers below, a null key is also rejected here, returning null
        // without reading.
        if (intent == null || name == null) {
            return value;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        try {
            value = safeIntent.getStringArrayExtra(name);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.err(TAG, "getStringArrayExtra. Array index out of boundary.");
        } catch (IndexOutOfBoundsException e) {
            Logger.err(TAG, "getStringArrayExtra. Index out of boundary.");
        } catch (Exception e) {
            Logger.err(TAG, "getStringArrayExtra. Failed.");
        }
        return value;
    }

    /**
     * get string array list
     * @param bundle bundle
     * @param name name
     * @return string array list
     */
    public static ArrayList<String> getStringArrayList(Bundle bundle, String name) {
        ArrayList<String> value = null;
        if (bundle == null) {
            return value;
        }
        try {
            // The key is passed to the Bundle as is, null included, because only the bundle itself
            // is null-checked.
            value = bundle.getStringArrayList(name);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.err(TAG, "getStringArrayList. Array index out of boundary.");
        } catch (IndexOutOfBoundsException e) {
            Logger.err(TAG, "getStringArrayList. Index out of boundary.");
        } catch (Exception e) {
            Logger.err(TAG, "getStringArrayList. Failed.");
        }
        return value;
    }

    /**
     * read string array form bundle
     * @param bundle bundle
     * @param name name
     * @return string array
     */
    public static String[] getStringArray(Bundle bundle, String name) {
        String[] value = null;
        if (bundle == null) {
            return value;
        }
        try {
            value = bundle.getStringArray(name);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.err(TAG, "getStringArray. Array index out of boundary.");
        } catch (IndexOutOfBoundsException e) {
            Logger.err(TAG, "getStringArray. Index out of boundary.");
        } catch (Exception e) {
            Logger.err(TAG, "getStringArray. Failed.");
        }
        return value;
    }

    /**
     * 获取Bundle里的int类型数组
     * @param bundle 指定Bundle
     * @param name key字符串
     * @return 数组int[]
     */
    public static int[] getIntArray(Bundle bundle, String name) {
        int[] value = null;
        if (bundle == null) {
            return value;
        }
        try {
            // A missing key or a failure both give null, so callers must null-check the array
            // before indexing it.
            value = bundle.getIntArray(name);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.err(TAG, "getIntArray. Array index out of boundary.");
        } catch (IndexOutOfBoundsException e) {
            Logger.err(TAG, "getIntArray. Index out of boundary.");
        } catch (Exception e) {
            Logger.err(TAG, "getIntArray. Failed.");
        }
        return value;
    }

    /**
     * 获取Bundle里的Integer类型列表
     * @param bundle 指定Bundle
     * @param name key字符串
     * @return 列表ArrayList<Integer>
     */
    public static ArrayList<Integer> getIntegerArrayList(Bundle bundle, String name) {
        ArrayList<Integer> value = null;
        if (bundle == null) {
            return value;
        }
        try {
            value = bundle.getIntegerArrayList(name);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.err(TAG, "getIntegerArrayList. Array index out of boundary.");
        } catch (IndexOutOfBoundsException e) {
            Logger.err(TAG, "getIntegerArrayList. Index out of boundary.");
        } catch (Exception e) {
            Logger.err(TAG, "getIntegerArrayList. Failed.");
        }
        return value;
    }

    /**
     * A null bundle gives 0, the same value Bundle.getInt returns for a missing key, so the two
     * cases cannot be told apart. Exceptions from the bundle are not caught in this method.
     */
    public static int getInt(Bundle bundle, String key) {
        if (bundle == null) {
            Logger.warn(TAG, "getInt the bundle object is null");
            return 0;
        }
        return bundle.getInt(key);
    }

    /**
     * The default covers both a null bundle and a missing key, and exceptions from the bundle
     * propagate to the caller.
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null) {
            Logger.warn(TAG, "getInt the bundle object is null");
            return defaultValue;
        }
        return bundle.getInt(key, defaultValue);
    }

    /**
     * A null bundle gives false, the same as Bundle.getBoolean for a missing key, and exceptions
     * are not caught.
     */
    public static boolean getBoolean(Bundle bundle, String key) {
        if (bundle == null) {
            Logger.warn(TAG, "getInt the bundle object is null");
            return false;
        }
        return bundle.getBoolean(key);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null) {
            Logger.warn(TAG, "getBoolean the bundle object is null");
            return defaultValue;
        }
        try {
            // The value is returned from inside the try, so the final return is reached only after
            // a caught exception.
            return bundle.getBoolean(key, defaultValue);
        } catch (BadParcelableException exception) {
            Logger.err(TAG, "getBoolean. Bad parcelable.");
        } catch (Exception e) {
            Logger.err(TAG, "getBoolean. Failed.");
        }
        return defaultValue;
    }

    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null) {
            Logger.warn(TAG, "getBoolean the bundle object is null");
            return defaultValue;
        }
        try {
            // Bundle.getString with a default also returns defaultValue when the key is mapped to
            // null, so this method returns null only if the caller passes null as the default.
            return bundle.getString(key, defaultValue);
        } catch (BadParcelableException exception) {
            Logger.err(TAG, "getString. Bad parcelable.");
        } catch (Exception e) {
            Logger.err(TAG, "getString. Failed.");
        }
        return defaultValue;
    }

    /**
     * A null intent, a null name or either index exception gives a new empty list. Whatever the
     * getter returns, null included, is passed through unchanged, and other exceptions are not
     * caught.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(Intent intent, String name) {
        if (intent == null || name == null) {
            // A fresh list is built on each call, so a caller that adds to it does not affect
            // later results.
            return new ArrayList<>(0);
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        try {
            return safeIntent.getParcelableArrayListExtra(name);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.err(TAG, "getParcelableArrayListExtra. Array index out of boundary.");
        } catch (IndexOutOfBoundsException e) {
            Logger.err(TAG, "getParcelableArrayListExtra. Index out of boundary.");
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取query参数
     * @param intent Intent实例
     * @param name key字符
     * @param defValue 默认数值
     * @return defValue
     */
    public static int getQueryParameterIntExtra(Intent intent, String name, int defValue) {
        int value = defValue;
        if (intent == null || name == null) {
            return value;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        try {
            Uri uri = safeIntent.getData();
            if (uri != null) {
                String valueString = uri.getQueryParameter(name);
                // A missing parameter returns defValue early, and so does a null data URI, which
                // skips this block.
                if (valueString == null) {
                    return value;
                }
                // parseInt accepts a sign, so "-2" gives -2. Text such as "abc" or " 3" throws
                // NumberFormatException and leaves defValue in place.
                value = Integer.parseInt(valueString);
            }
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "getQueryParameterIntExtra. wrong parameter, name: " + name);
        } catch (Exception e) {
            Logger.warn(TAG, "getQueryParameterIntExtra failed");
        }
        return value;
    }

    /**
     * parse uri string to intent
     * @param uriString the uri string
     * @param flags flags
     * @return the intent
     */
    public static Optional<Intent> parseUri(String uriString, int flags) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches Intent.parseUri.
        if (TextUtils.isEmpty(uriString)) {
            Logger.warn(TAG, "parseUri -> uri is invalid");
            return Optional.empty();
        }
        try {
            // ofNullable keeps a null result from escaping as a null inside Optional.of. Only
            // URISyntaxException is caught, so other exceptions from parsing propagate.
            return Optional.ofNullable(Intent.parseUri(uriString, flags));
        } catch (URISyntaxException e) {
            Logger.warn(TAG, "parseUri -> syntax error");
            return Optional.empty();
        }
    }
}
