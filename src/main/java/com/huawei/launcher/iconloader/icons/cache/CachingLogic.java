package com.huawei.launcher.iconloader.icons.cache;

import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

import com.huawei.launcher.iconloader.icons.BitmapInfo;

/**
 * For defining different caching strategies for various classes.
 */
public interface CachingLogic<T> {

    /**
     * Returns a component name for the object for the purpose of caching
     */
    ComponentName getComponent(T object);

    /**
     * Returns the user for the object for the purpose of caching
     */
    UserHandle getUser(T object);

    /**
     * Returns the label for the object.
     */
    CharSequence getLabel(T object);

    /**
     * Loads the icon for the object into the given {@link BitmapInfo}
     */
    void loadIcon(Context context, T object, BitmapInfo target);
}
