package com.huawei.android.launcher.utils.interact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ToastUtil
 */
public final class ToastUtil {
    private static final String TAG = "ToastUtil ";

    // theme resource applied to the toast context
    private static final int TOAST_THEME = android.R.style.Theme_DeviceDefault_Light;

    /**
     * The last shown text and its time are shared by all showToast overloads. The same text within
     * 2000 ms is dropped and null is returned.
     */
    private static String sOldMsg = "";

    private static long sTimeStamp = 0;

    /**
     * 显示toast提示信息
     *
     * @param context context
     * @param seq text
     * @param duration time to show
     * @return Handle of the toast.
     */
    public static Toast showToast(Context context, CharSequence seq, int duration) {
        return showToast(context, seq, duration, false);
    }

    /**
     * 显示toast提示信息
     *
     * @param context context
     * @param seq text
     * @return Handle of the toast.
     */
    public static Toast showToast(Context context, CharSequence seq, int duration, boolean isAsRecentActiviy) {
        if (seq == null) {
            return null;
        }

        // The text is compared by toString(), so different CharSequence types holding equal text
        // count as repeats.
        if (sOldMsg.equals(seq.toString()) && (System.currentTimeMillis() - sTimeStamp) <= 2000L) {
            return null;
        }

        Toast toast = makeToast(context, seq, duration);
        // These are recorded even when makeToast returned null, for example with a null context. A
        // repeat of that text is then suppressed for 2000 ms as well.
        sOldMsg = seq.toString();
        sTimeStamp = System.currentTimeMillis();
        return showToastCore(toast, isAsRecentActiviy);
    }

    /**
     * showToast for resource
     *
     * @param context application context
     * @param resId resId of the string
     * @param duration Toast.LENGTH_LONG or Toast.LENGTH_SHORT
     * @return Handle of the Toast
     */
    public static Toast showToast(Context context, int resId, int duration) {
        if (context == null) {
            return null;
        }

        // The resolved string is used for the repeat check, so a resource toast and a text toast
        // with the same words suppress each other.
        String message = context.getResources().getString(resId);
        if (sOldMsg.equals(message) && (System.currentTimeMillis() - sTimeStamp) <= 2000L) {
            return null;
        }

        Toast toast = makeToast(context, resId, duration);
        sOldMsg = message;
        sTimeStamp = System.currentTimeMillis();
        return showToastCore(toast, false);
    }

    private static Toast showToastCore(Toast toast, boolean isAsRecentActiviy) {
        if (toast != null) {
            setToastTrustedOverlay(toast, isAsRecentActiviy);
            toast.show();
        }
        return toast;
    }

    /**
     * Only toasts shown as the recent activity are marked. If either reflected method is missing,
     * the toast is still shown, just without the mark.
     */
    private static void setToastTrustedOverlay(Toast toast, boolean isAsRecentActiviy) {
        if (!isAsRecentActiviy) {
            return;
        }
        Method getWindowParams = ReflectUtils.getMethod(Toast.class, "getWindowParams");
        Method setTrustedOverlay = ReflectUtils.getMethod(WindowManager.LayoutParams.class, "setTrustedOverlay");
        if (getWindowParams == null || setTrustedOverlay == null) {
            Logger.info(TAG, "setToastWindowParams setTrustedOverlay failed");
            return;
        }
        try {
            Object windowParamsObj = getWindowParams.invoke(toast);
            if (windowParamsObj instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) windowParamsObj;
                setTrustedOverlay.invoke(windowParams);
                Logger.info(TAG, "setToastWindowParams setTrustedOverlay success");
            }
        } catch (IllegalAccessException e) {
            Logger.err(TAG, "setToastWindowParams IllegalAccessException");
        } catch (InvocationTargetException e) {
            Logger.err(TAG, "setToastWindowParams InvocationTargetException");
        }
    }

    /**
     * Makes a toast using the toast theme.
     *
     * @param context context
     * @param seq text
     * @param duration time to show
     * @return Handle of the toast.
     */
    @SuppressLint("ShowToast")
    public static Toast makeToast(Context context, CharSequence seq, int duration) {
        Toast toast = null;
        if (seq != null && context != null) {
            try {
                Context contextWrapper = new ContextThemeWrapper(context, TOAST_THEME);
                toast = Toast.makeText(contextWrapper, seq, duration);
            } catch (UnsupportedOperationException e) {
                Logger.err(TAG, "UnsupportedOperationException.");
            }
        }
        return toast;
    }

    /**
     * Makes a toast using the toast theme.
     *
     * @param context application context.
     * @param resId resId.
     * @param duration Toast.LENGTH_LONG or Toast.LENGTH_SHORT
     * @return Handle of the Toast
     */
    @SuppressLint("ShowToast")
    public static Toast makeToast(Context context, int resId, int duration) {
        if (context == null) {
            return null;
        }
        Toast toast = null;
        try {
            Context wrapper = new ContextThemeWrapper(context, TOAST_THEME);
            toast = Toast.makeText(wrapper, resId, duration);
        } catch (UnsupportedOperationException e) {
            Logger.err(TAG, " UnsupportedOperationException");
        } catch (Resources.NotFoundException e) {
            Logger.err(TAG, " exception resId = " + resId);
        }
        return toast;
    }
}
