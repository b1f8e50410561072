/*
 * Keeps the weather app's launcher icon live by drawing it from named drawables at given
 * positions. A broadcast carries names, positions and gravity; the worker thread turns them into
 * DynamicIconData entries, draws a bitmap over the adaptive background and stores it in the icon
 * cache and the item. It then posts MSG_UPDATE so the handler thread refreshes the dynamic icon
 * and folders. On construction, data saved in a private file is read back on the worker, and the
 * weather provider is called unless a broadcast is being handled. mDrawingDatas is compared with
 * mOldDrawingDatas so unchanged data is not redrawn.
 */
package com.huawei.android.launcher.dynamicicon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.ui.DrawableUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dynamic icon of Weather
 *
 */
public class WeatherDynamicUpdater extends DynamicUpdater {
    /**
     * The only action postRunnable accepts; any other action is ignored.
     */
    private static final String ACTION_LAUNCHER_WEATHER_ICON_CHANGE =
            "com.huawei.android.action.launcher_weather_icon_change";

    private static final String KEY_BUNDLE = "weather";

    /**
     * String array of drawable names, one per layer; element 0 is the main item when gravity is
     * center.
     */
    private static final String KEY_DRAWABLE_NAMES = "dynamic_drawables";

    /**
     * Int array holding two values per name, left then top, so its length must be exactly twice
     * the name count.
     */
    private static final String KEY_POSITIONS = "dynamic_positions";

    /**
     * Only the value CENTER changes layout; any other value keeps the received positions.
     */
    private static final String KEY_GRAVITY = "dynamic_gravity";

    private static final String CENTER = "center";

    /**
     * Private app file where the last drawn data is serialized and read back at startup.
     */
    private static final String FILE_DYNAMIC_ICON = "weather_icon.ojb";

    private static final String ADAPTIVE_BACKGROUND_NAME = "ic_weather_background";

    private static final int MSG_UPDATE = 1011;

    private static final int CONST_INT_TWO = 2;

    private static final String TAG = "WeatherDynamicUpdater";

    /**
     * The package name of Weather
     */
    private static final String PACKAGE = "com.huawei.android.totemweather";

    private static final String OLD_PACKAGE = "com.huawei.android.totemweather";

    private static final String MAINACTIVITY = "com.huawei.android.totemweather.WeatherHome";

    private DynamicIconData[] mDrawingDatas;

    /**
     * Set when a broadcast arrives while shouldUpdateDynamic() is true; the runnable then stores
     * data without drawing, and updateIcon clears the flag.
     */
    private volatile boolean mShouldDeferUpdateIcon = false;

    /**
     * While true, updateBySavedBitmap skips the provider call; reset after each update and on
     * receiver registration.
     */
    private boolean mIsCalledByWeather = false;

    /**
     * Data last accepted for drawing; hasToUpdateBitmap compares the current data with it element
     * by element.
     */
    private DynamicIconData[] mOldDrawingDatas = null;//NOPMD

    /**
     * Background from the weather package, rewrapped as an optimized BitmapDrawable; null disables
     * compositing.
     */
    private Drawable mAdaptiveBg = null;


    /**
     * Built as a side effect of composeDrawables and handed to setInfoIcon together with the
     * bitmap.
     */
    private AdaptiveIconDrawable mAdaptiveIconDrawable;
    /**
     * Bound to the constructing thread's looper; finishes on that thread the work that
     * updateIconByThread starts on the worker.
     */
    private Handler mUpdateHandler = new Handler(Looper.myLooper()) {
        @Override
        public synchronized void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE) {
                updateDynamicIconBitmap();
                shouldUpdateFolder(true);
                updateFolder();
            }
        }
    };

    /**
     * A single reused instance: each broadcast overwrites its context and intent, so a run still
     * queued uses the latest pair.
     */
    private final WeatherUpdateRunnable mWeatherUpdateRunnable = new WeatherUpdateRunnable();


    public class WeatherUpdateRunnable implements Runnable {
        private Context context;
        private Intent intent;

        public WeatherUpdateRunnable() {
        }

        @Override
        public void run() {
            if (context == null || intent == null) {
                return;
            }
            obtainDrawData(intent);
            // Set before drawing; updateIconByThread resets it, but when drawing is deferred it
            // stays true until updateIcon runs.
            setCallFromWeather(true);
            if (!mShouldDeferUpdateIcon) {
                updateIconByThread(context);
            }
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }

    /**
     * Construct function
     *
     * @param context context
     */
    public WeatherDynamicUpdater(Context context) {
        super(context);
        // The background must be loaded before any bitmap is composed, and the receiver and filter
        // must exist before registerReceiver uses them.
        initBackgroundRes(context);
        initMenbers(context);
        setCallFromWeather(false);

        getLastBitmap(context);
        registerReceiver(context);
    }

    @Override
    protected void getLastBitmap(Context context) {// NOPMD
        // Reads from mContext set by the base constructor rather than from the parameter.
        updateBySavedBitmap(mContext);
    }

    /**
     * Loads saved data on the worker, then draws on the update handler's thread; with no worker it
     * draws at once with whatever data is already set.
     */
    private void updateBySavedBitmap(Context context) {
        Handler executorHandler  = LauncherModel.getWorker();
        if (executorHandler != null) {
            executorHandler.post(new TaskWrapper(() -> {
                synchronized (WeatherDynamicUpdater.class) {
                    mDrawingDatas = getDrawingData(context);
                }
                Handler updateHandler = mUpdateHandler;
                if (updateHandler != null) {
                    updateHandler.post(() -> {
                        updateIcon(context);
                        updateFolder();
                    });
                }
            }, "WeatherDynamicUpdater.updateBySavedBitmap"));
        }
        // Calls the provider so fresh data can arrive, unless a broadcast is already supplying it.
        if (!mIsCalledByWeather) {
            positiveUpdate();
        }
        if (executorHandler == null) {
            updateIcon(context);
            updateFolder();
        }
    }

    /**
     * Reads objects until readObject returns null or throws; the EOFException at the end of the
     * stream is caught, so entries read before it are kept. Example: a file with three entries
     * yields an array of three. Objects of other types are skipped, and a missing file gives null.
     */
    private static DynamicIconData[] getDrawingData(Context context) {
        FileInputStream stream = null;
        List<DynamicIconData> list = null;
        try {
            stream = context.openFileInput(FILE_DYNAMIC_ICON);
            try (ObjectInputStream objectStream = new ObjectInputStream(stream)) {
                list = new ArrayList<>(128);
                Object obj;
                while ((obj = objectStream.readObject()) != null) {
                    if (obj instanceof DynamicIconData) {
                        list.add(DynamicIconData.class.cast(obj));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Logger.err(TAG, "getDrawingData. Illegal location.");
        } catch (IOException e) {
            Logger.err(TAG, "getDrawingData. Save failed.");
        } catch (Exception e) {
            Logger.err(TAG, "getDrawingData exception");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (FileNotFoundException e) {
                    Logger.err(TAG, "getDrawingData. Illegal location.");
                } catch (IOException e) {
                    Logger.err(TAG, "getDrawingData. Save failed.");
                } catch (Exception e) {
                    Logger.err(TAG, "getDrawingData exception");
                }
            }
        }
        return toArray(list);
    }

    /**
     * Returns null for a null or empty list, so every caller treats "no data" the same way.
     */
    private static DynamicIconData[] toArray(List<DynamicIconData> list) {
        if (CollectionUtil.isListEmpty(list)) {
            return null;
        }
        DynamicIconData[] array = new DynamicIconData[list.size()];
        list.toArray(array);
        return array;
    }

    private void positiveUpdate() {
        Handler executorHandler  = LauncherModel.getWorker();
        if (executorHandler != null) {
            executorHandler.post(this::updateDirect);
        } else {
            updateDirect();
        }
    }

    /**
     * Calls the weather provider with the method name IS_FROM_LAUNCHER; it returns early if the
     * package cannot be resolved and only logs a failed call.
     */
    private void updateDirect() {
        Logger.info(TAG, "positiveUpdate at WeatherDynamicUpdater");
        String pkg = OLD_PACKAGE;
        Context packageContext;
        try {
            packageContext = LauncherApplication.getActiveInstance().createPackageContext(pkg,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.err(TAG, "NameNotFoundException");
            return;
        }
        try {
            ProviderCallUtils.providerCall(packageContext, Uri.parse("content://com.huawei.android.weather"),
                "IS_FROM_LAUNCHER", null, null);
        } catch (Exception e) {
            Logger.err(TAG, "IS_FROM_LAUNCHER occur Exception");
        }
    }

    private synchronized void initBackgroundRes(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        mAdaptiveBg = DynamicIconData.getDrawable(resources, PACKAGE, ADAPTIVE_BACKGROUND_NAME);
        if (mAdaptiveBg != null) {
            Bitmap adaptiveBg = IconBitmapUtils.drawableToBitmap(mAdaptiveBg);
            adaptiveBg = DrawableUtil.getOptimizationIcon(adaptiveBg, context);
            mAdaptiveBg = new BitmapDrawable(resources, adaptiveBg);
        }
    }

    /**
     * LayerDrawable gives both layers the full canvas bounds, so the front is stretched to the
     * background's intrinsic size. Example: a 144x144 front over a 192x192 background gives a
     * 192x192 result. Without a background or context, the input bitmap is returned unchanged.
     */
    private Bitmap composeDrawables(Context context, Bitmap bitmap) {
        if (mAdaptiveBg == null || context == null) {
            return bitmap;
        }
        Resources resources = context.getResources();
        Drawable front = new BitmapDrawable(resources, bitmap);
        bitmap = Bitmap.createBitmap(mAdaptiveBg.getIntrinsicWidth(),
                mAdaptiveBg.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable[] layers = {mAdaptiveBg, front};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);
        mAdaptiveIconDrawable = new AdaptiveIconDrawable(mAdaptiveBg, front);
        return bitmap;
    }

    private void initMenbers(Context context) {

        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                postRunnable(context, intent);
            }
        };

        mFilter = new IntentFilter();
        mFilter.addAction(ACTION_LAUNCHER_WEATHER_ICON_CHANGE);
    }

    /**
     * The defer flag does not stop the post, so incoming data is still prepared and kept for a
     * later draw.
     */
    private synchronized void postRunnable(Context context, Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, "The onReceive intent is null");
            return;
        }
        String action = intent.getAction();
        Logger.info(TAG, String.format(Locale.ENGLISH, "receive action = %s", action));

        if (!ACTION_LAUNCHER_WEATHER_ICON_CHANGE.equals(action)) {
            return;
        }
        if (shouldUpdateDynamic()) {
            Logger.info(TAG, " launcher is stop, not refresh weather icon");
            mShouldDeferUpdateIcon = true;
        }

        mWeatherUpdateRunnable.setContext(context);
        mWeatherUpdateRunnable.setIntent(intent);
        Handler executor = LauncherModel.getWorker();
        executor.post(mWeatherUpdateRunnable);
    }

    @Override
    protected boolean registerReceiver(Context context) {
        setCallFromWeather(false);
        return super.registerReceiver(context);
    }

    @Override
    protected synchronized void updateIcon(Context context) {
        if (mShouldDeferUpdateIcon) {
            mShouldDeferUpdateIcon = false;
        }
        if (hasToUpdateBitmap()) {
            updateBitmap(context);
            updateDynamicIconBitmap();
            updateFolder();
        }
        setCallFromWeather(false);
    }

    /**
     * Draws on the calling thread and leaves the dynamic-icon and folder refresh to the handler's
     * thread; it does nothing once removeHander has cleared the handler.
     */
    protected synchronized void updateIconByThread(Context context) {
        if (!hasToUpdateBitmap()) {
            return;
        }
        if (mUpdateHandler == null) {
            return;
        }
        updateBitmap(context);

        if (mUpdateHandler != null) {
            mUpdateHandler.sendEmptyMessage(MSG_UPDATE);
        }

        setCallFromWeather(false);
    }

    private void obtainDrawData(Intent intent) {
        // Missing arrays reach prepareData as null, and it keeps the previous data.
        Bundle bundleExtra = IntentUtils.getIntentBundleExtra(intent, KEY_BUNDLE);
        if (bundleExtra == null) {
            Logger.err(TAG, "ERROR!! bundleExtra is null at WeatherDynamic!!!!");
            return;
        }

        String[] stringArray = IntentUtils.getStringArray(bundleExtra, KEY_DRAWABLE_NAMES);

        int[] intArray = IntentUtils.getIntArray(bundleExtra, KEY_POSITIONS);

        String dynamicGravity = bundleExtra.getString(KEY_GRAVITY, null);

        Logger.info(TAG, String.format(Locale.ENGLISH,
            "receiver data is int[] = %s; stringArray[] = %s; dynamic_gravity = %s",
            Arrays.toString(intArray), Arrays.toString(stringArray), dynamicGravity));

        prepareData(stringArray, intArray, dynamicGravity);

    }

    /**
     * Any invalid input leaves mDrawingDatas untouched. Example: names a, b, c with positions
     * 10,20,30,40,50,60 give a at (10,20), b at (30,40) and c at (50,60). With center gravity each
     * drawable's intrinsic width is recorded by name for the centering pass.
     */
    private synchronized void prepareData(String[] stringArray, int[] intArray, String dynamicGravity) {
        if (stringArray == null || intArray == null) {
            return;
        }
        int length = stringArray.length;
        if (length <= 0) {
            return;
        }

        // A count mismatch would read past the array or leave positions unused, so such data is
        // dropped.
        if (length * CONST_INT_TWO != intArray.length) {
            return;
        }
        synchronized (WeatherDynamicUpdater.class) {
            mDrawingDatas = new DynamicIconData[length];
            // Keyed by name, so duplicate names collapse into one entry and updatePreData then
            // skips centering.
            Map<String, Integer> sizeMap = new HashMap<String, Integer>(8);
            for (int i = 0; i < length; i++) {
                Drawable drawable;
                mDrawingDatas[i] = new DynamicIconData(stringArray[i], intArray[(i * CONST_INT_TWO)],
                    intArray[(i * CONST_INT_TWO + 1)]);
                if (!TextUtils.isEmpty(dynamicGravity) && dynamicGravity.equals(CENTER)) {
                    drawable = DynamicIconData.getDrawable(mContext.getResources(), PACKAGE, stringArray[i]);
                    if (drawable != null) {
                        int width = drawable.getIntrinsicWidth();
                        sizeMap.put(stringArray[i], width);
                    }
                }
            }
            // Runs inside the same class lock as the array replacement, so the adjusted positions
            // are written before the lock is released.
            updatePreData(stringArray, sizeMap);
        }
    }

    /**
     * Needs a width for every name, since a missing or duplicate one makes the sizes differ. The
     * sub items are laid side by side and centred under item 0, keeping their tops. Example: main
     * width 100 and sub widths 30 and 20 give left (100-50)/2=25 for the first and 25+30=55 for
     * the second. The left goes negative when the subs are wider than the main item.
     */
    private void updatePreData(String[] stringArray, Map<String, Integer> sizeMap) {
        if (stringArray.length != sizeMap.size()) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "length not equal size, no need to updatePreData, length: %d, size: %d", stringArray.length,
                    sizeMap.size()));
            return;
        }

        int length = stringArray.length;
        int totalSubWeatherTypeWidth = 0;//NOPMD
        for (int i = 1; i < length; i++) {
            int width = sizeMap.get(stringArray[i]).intValue();
            totalSubWeatherTypeWidth = totalSubWeatherTypeWidth + width;
        }
        int totalWeatherTypeWidth = sizeMap.get(stringArray[0]).intValue();//NOPMD
        int preDataLeft = (totalWeatherTypeWidth - totalSubWeatherTypeWidth) / CONST_INT_TWO;
        // The first sub item is centered under the main item, the rest follow one after another
        for (int i = 1; i < length; i++) {
            mDrawingDatas[i] = new DynamicIconData(stringArray[i], (i - 1) == 0 ? preDataLeft :
                    (mDrawingDatas[i - 1].getLeft() + sizeMap.get(stringArray[i - 1]).intValue()),
                    mDrawingDatas[i].getTop());
        }
    }

    private boolean isDrawingDataChanged(DynamicIconData[] oldData, DynamicIconData[] newData) {
        // A null on either side counts as changed, so the first draw after startup or after a
        // failed load always happens.
        if (oldData == null || newData == null || oldData.length != newData.length) {
            return true;
        }
        int length = oldData.length;
        for (int i = 0; i < length; i++) {
            DynamicIconData iconData = oldData[i];
            // A null old element counts as changed; equalsTo decides for the rest.
            if (iconData == null || !iconData.equalsTo(newData[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean hasToUpdateBitmap() {
        // Records the current data as drawn, so a second call with the same data returns false;
        // call it only right before drawing.
        if (!isDrawingDataChanged(mDrawingDatas, mOldDrawingDatas)) {
            Logger.info(TAG, "drawing data not changed, not need to update bitmap");
            return false;
        }
        mOldDrawingDatas = mDrawingDatas;
        return true;
    }

    @Override
    protected synchronized void updateBitmap(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        // Snapshot so the data saved to the file is the same data that was drawn, even if the
        // field is replaced meanwhile.
        DynamicIconData[] drawingDatas = mDrawingDatas;
        Bitmap newBitmap = DynamicIconDrawer.createBitmap(context, PACKAGE, drawingDatas);
        if (newBitmap != null) {
            newBitmap = composeDrawables(context, newBitmap);
            // Scaled to the launcher's big icon size before the final icon bitmap is made.
            newBitmap = IconBitmapUtils.zoomIfNeed(newBitmap, Utilities.getBigIconSize());
            Drawable drawable = new BitmapDrawable(resources, newBitmap);
            mBitmap = Utilities.createIconBitmap(drawable, context);
            Handler executorHandler  = LauncherModel.getWorker();
            if (executorHandler != null) {
                // Saving runs on the worker so the draw path does no file I/O.
                executorHandler.post(() -> DynamicIconData.saveDrawingData(context, drawingDatas, FILE_DYNAMIC_ICON));
            }
        } else {
            // Without a drawable result the plain app icon is shown. Data that failed to draw has its
            // saved file removed, so a restart does not restore an outdated weather icon; without
            // data (the saved file not read yet) the file is kept.
            mBitmap = IconCache.getInstace().getIcon(getIntent(), UserHandleCompat.myUserHandle());
            if (drawingDatas != null) {
                DynamicIconData.deleteDynamicIcon(context, FILE_DYNAMIC_ICON);
            }
        }
        // Set even on the fallback path, since a bitmap exists either way.
        mHasInitBitmap = true;

        // The icon goes to the cache and the item only when the intent names a component.
        if (getIntent().getComponent() != null) {
            IconCache.getInstace().updateIcon(getIntent(), mBitmap, UserHandleCompat.myUserHandle());
            setInfoIcon(mBitmap, mAdaptiveIconDrawable);
        }
    }

    @Override
    public synchronized void removeHander() {
        if (mUpdateHandler != null) {
            mUpdateHandler.removeMessages(MSG_UPDATE);
            mUpdateHandler = null;
        }
        mIntentReceiver = null;
        mBitmap = null;
    }

    @Override
    public void setHasUpdateSuccess(boolean hasUpdateSuccess) {
    }

    @Override
    protected Intent getIntent() {
        if (mIntent != null) {
            return mIntent;
        }
        mIntent = new Intent();
        ComponentName componentName = new ComponentName(PACKAGE, MAINACTIVITY);
        mIntent.setComponent(componentName);
        return mIntent;
    }

    @Override
    public synchronized void releaseBitmap() {
        super.releaseBitmap();
        mAdaptiveBg = null;
        mAdaptiveIconDrawable = null;
    }

    private void setCallFromWeather(boolean isCallFromWeather) {
        mIsCalledByWeather = isCallFromWeather;
    }

    @Override
    protected String getReceiverPermission() {
        return "com.huawei.android.totemweather.permission.ACCESS_WEATHERCLOCK_PROVIDER";
    }
}
