package com.huawei.android.launcher.dynamicicon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The DynamicIconData save the  infomation of LayerDrawable .
 *
 */
public class DynamicIconData implements Serializable {
    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1010L;
    /**
     * Changing serialVersionUID makes Java refuse to deserialize objects written with the old
     * value.
     */
    private static final String TAG = "DynamicIconData ";

    private final int mLeft;
    private final String mDrawableName;
    private int mTop;
    /**
     * mContent stays 0 when the three-argument constructor is used.
     */
    private int mContent;

    /**
     * public construction method.
     *
     * @param drawableName The name this LayerDrawable.
     * @param leftOffset   The left offset which LayerDrawable in IconBackground.
     * @param topOffset    The top offset which LayerDrawable in IconBackground.
     */
    public DynamicIconData(String drawableName, int leftOffset, int topOffset) {
        this.mDrawableName = drawableName;
        this.mLeft = leftOffset;
        this.mTop = topOffset;
    }

    /**
     * public construction method.
     *
     * @param drawableName The name this LayerDrawable.
     * @param content      used to judge is this the number LayerDrawble.
     * @param leftOffset   The left offset which LayerDrawable in IconBackground.
     * @param topOffset    The top offset which LayerDrawable in IconBackground.
     */
    public DynamicIconData(String drawableName, int content, int leftOffset, int topOffset) {
        this(drawableName, leftOffset, topOffset);
        this.mContent = content;
    }

    /**
     * used to get layerDrawable resource from resources.
     *
     * @param res       Resources
     * @param pkgName   package name
     * @param drawable  The name of the drawable.
     * @return layerDraeable
     */
    public static Drawable getDrawable(Resources res, String pkgName, String drawable) {
        // Turns Resources.NotFoundException into a null result.
        Drawable layerDrawable = null;
        try {
            layerDrawable = getDynamicDrawable(res, pkgName, drawable);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, "get drawable notFoundException");
        }
        return layerDrawable;
    }

    public static Drawable getDynamicDrawable(Resources res, String pkgName, String drawable) {
        try {
            // getDrawableForDynamic is looked up on Resources by reflection. Every reflection
            // failure is logged and gives null.
            Method method = Class.forName("android.content.res.Resources")
                    .getMethod("getDrawableForDynamic", String.class, String.class);
            Drawable layerDrawable = (Drawable) method.invoke(res, pkgName, drawable);
            if (layerDrawable == null) {
                Logger.info(TAG,
                        String.format(Locale.ENGLISH, "getDynamicDrawable, drawable is null pkg=%s", pkgName));
            }
            return layerDrawable;
        } catch (ClassNotFoundException e) {
            Logger.err(TAG, "Con not find method getDrawableForDynamic ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            // the framework's Resources lacks it: its wrapper serves the theme's layers
            return com.huawei.android.content.res.ResourcesEx.getDrawableForDynamic(res, pkgName, drawable);
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "Con not find method getDrawableForDynamic IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Logger.err(TAG, "Con not find method getDrawableForDynamic IllegalAccessException");
        } catch (InvocationTargetException e) {
            Logger.err(TAG, "Con not find method getDrawableForDynamic InvocationTargetException");
        }
        return null;
    }

    /**
     * save DynamicIconData into storage .
     *
     * @param context  Context
     * @param datas    The DynamicIconData
     * @param fileName The file used to save DynamicIconData
     * @return Whether it is successful
     */
    public static boolean saveDrawingData(Context context, DynamicIconData[] datas, String fileName) {
        if (context == null || datas == null) {
            return false;
        }
        // MODE_PRIVATE replaces any existing file. Objects are written back to back with no count,
        // so a reader must read until the end of the stream. Null elements are written as null. An
        // empty array writes only the stream header and still returns true.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);) {
            for (DynamicIconData data : datas) {
                objectOutputStream.writeObject(data);
            }
        } catch (FileNotFoundException e) {
            Logger.err(TAG, "saveDrawingData. Illegal location.");
            return false;
        } catch (IOException e) {
            Logger.err(TAG, "saveDrawingData. Save failed.");
            return false;
        }
        return true;
    }

    /**
     * delete dynamic icon file .
     *
     * @param context  Context
     * @param fileName The file used to save DynamicIconData
     * @return Whether it is successful
     */
    public static boolean deleteDynamicIcon(Context context, String fileName) {
        // A missing context or name is treated as nothing to delete and reports success.
        if (context == null || TextUtils.isEmpty(fileName)) {
            Logger.warn(TAG, "deleteDynamicIcon. param illegal.");
            return true;
        }
        File file = new File(context.getFilesDir(), fileName);
        // False both when deletion fails and when the file does not exist.
        return file.delete();
    }

    @Override
    public String toString() {
        // Format example: name "bg", left 0, top 4, content 12 gives "bg:0, 4, 12".
        return mDrawableName + ":" + mLeft + ", " + mTop + ", " + mContent;
    }

    /**
     * judge is the data equal this.
     * @param data DynamicIconData
     * @return Whether it is equal as this
     */
    public boolean equalsTo(DynamicIconData data) {
        // Compares all four fields. A null name in the argument never matches, even when this name
        // is null too. equals and hashCode are not overridden.
        if (data == null) {
            return false;
        }
        if (data.mDrawableName == null || !data.mDrawableName.equals(mDrawableName)) {
            return false;
        }
        if (data.mLeft != mLeft || data.mTop != mTop || data.mContent != mContent) {
            return false;
        }
        return true;
    }

    /**
     * get LayerDrawables content.
     *
     * @return LayerDrawables content
     */
    public int getContent() {
        return mContent;
    }

    /**
     * get the name of LayerDrawable from DynamicIconData.
     * @return Drawablename
     */
    public String getDrawableName() {
        return mDrawableName;
    }

    /**
     * return the left offset of LayerDrawable in IconBackground.
     *
     * @return the left offset
     */
    public int getLeft() {
        return mLeft;
    }

    /**
     * return the left top of LayerDrawable in IconBackground.
     *
     * @return the top offset
     */
    public int getTop() {
        return mTop;
    }
}
