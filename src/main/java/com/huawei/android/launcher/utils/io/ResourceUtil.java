package com.huawei.android.launcher.utils.io;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Common operations for resources.
 */
public class ResourceUtil {
    /**
     * parse String Array.
     *
     * @param context
     *            Context
     * @param resId
     *            param resId
     * @return String Array
     */
    public static Map<String, String> parseStringArray(Context context, int resId) {
        // Returns an empty map, not null, so callers can iterate without checking.
        if (context == null) {
            return new HashMap<>(0);
        }
        String[] resArray = context.getResources().getStringArray(resId);
        if (resArray == null) {
            Logger.warn("Res ", "Null array resource. ID:" + resId);
            return new HashMap<>(0);
        }
        Map<String, String> result = new HashMap<>(resArray.length);
        for (String value : resArray) {
            // Each entry is "key|value". The limit of 2 splits at the first bar only, so "a|b|c"
            // maps a to "b|c". Entries without a bar are dropped, and a repeated key keeps its
            // last value.
            String[] values = value.split("\\|", 2);
            if (values.length >= 2) {
                result.put(values[0], values[1]);
            }
        }

        return result;
    }

    /**
     * get dimension by name.
     *
     * @param name
     *            resource name
     * @param resources
     *            Resources
     * @param pkgName
     *            package name
     * @return dimension
     */
    public static int getDimenByName(String name, Resources resources, String pkgName) {
        int result = 0;
        if (name != null && resources != null && pkgName != null) {
            // getIdentifier returns 0 for an unknown name. The result then stays 0, which is also
            // what null arguments return.
            int resId = resources.getIdentifier(name, "dimen", pkgName);
            if (resId != 0) {
                result = resources.getDimensionPixelSize(resId);
            }
        }
        return result;
    }

    /**
     * get string by name.
     *
     * @param name
     *            resource name
     * @param resources
     *            Resources
     * @param pkgName
     *            package name
     * @return string
     */
    public static String getStringByName(String name, Resources resources, String pkgName) {
        // Returns an empty string, never null, when an argument is null or no string resource has
        // that name.
        String result = "";
        if (name != null && resources != null && pkgName != null) {
            int resId = resources.getIdentifier(name, "string", pkgName);
            if (resId != 0) {
                result = resources.getString(resId);
            }
        }
        return result;
    }

    /**
     * Get resId from one reference.
     *
     * @param context
     *            Context
     * @param areference
     *            Attribute reference
     * @return Attribute id
     */
    public static int getAttrId(Context context, int areference) {
        if (context == null) {
            return 0;
        }
        TypedValue typedvalueattr = new TypedValue();
        // A result of 0 means no resource id was resolved for the attribute.
        context.getTheme().resolveAttribute(areference, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }
}
