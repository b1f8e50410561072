/*
 * Runs a debug-only wisdom layout pass from a Bundle. debugWisdom checks a system property and the
 * bundle, then loads a fresh DebugWisdomModel from the bundle. It passes the model to a layout
 * factory chosen by layoutType and asks that factory to build the screen layout. It then empties
 * and drops the model, so the model is held in a field only during the call. The returned Bundle
 * gets no entries on any path, so callers learn the outcome only from the log.
 */
package com.huawei.android.launcher.wisdomlayout.debug;

import android.os.Bundle;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.BaseScreenLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.classify.CategoryLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.color.ColorScreenLayoutFactory;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * debug wisdom manager
 */
public class DebugWisdomManager {
    /**
     * The property is read once, when the class is initialized, so later changes to it are not
     * seen by this class.
     */
    private static final boolean IS_DEBUG_WISDOM_ENABLE =
            SystemPropertiesEx.getBoolean("hw_mc.launcher.debug_wisdom_enable", false);

    private DebugWisdomModel mModel;

    private DebugWisdomManager() {
    }

    public static synchronized DebugWisdomManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * debug wisdom layout with Json layout info.
     *
     * @param params includes layoutType layoutInfo mainScreen screenSize
     * @return bundle
     */
    public Bundle debugWisdom(Bundle params) {
        Bundle result = new Bundle();
        // A null bundle and a disabled flag both return the same empty Bundle as success does.
        if (params == null || !IS_DEBUG_WISDOM_ENABLE) {
            Logger.info("DebugWisdomManager", "debugWisdom bundle null or debug mode is off , return!");
            return result;
        }
        // A missing key gives -1, which fails the check below. A value of 3 or more passes here
        // but finds no factory in showDebugWisdom.
        int layoutType = params.getInt("layoutType", -1);
        if (layoutType < 0) {
            Logger.info("DebugWisdomManager", "debugWisdom layoutType invalid return!");
            return result;
        }
        // A new model is built for each call; loadData clears it and checks mainScreen, screenSize
        // and layoutInfo before parsing.
        mModel = new DebugWisdomModel();
        if (!mModel.loadData(params)) {
            Logger.info("DebugWisdomManager", "data is invalid return!");
            return result;
        }
        // The model must be loaded before the factory enters debug mode with it. Clearing it
        // afterwards empties the lists the factory received, because the model's getters hand out
        // its own lists.
        showDebugWisdom(layoutType);
        mModel.clear();
        mModel = null;
        return result;
    }

    private void showDebugWisdom(int layoutType) {
        BaseScreenLayoutFactory factory = getLayoutFactory(layoutType);
        if (factory == null) {
            Logger.info("DebugWisdomManager", "showDebugWisdom not support " + layoutType);
            return;
        }
        factory.enterDebugMode(mModel);
        // Success is judged only by whether createScreenLayout returns a non-empty list, and that
        // result only decides which message is logged.
        if (!CollectionUtil.isListEmpty(factory.createScreenLayout())) {
            Logger.info("DebugWisdomManager", "showDebugWisdom end");
        } else {
            Logger.err("DebugWisdomManager", "showDebugWisdom error empty screen");
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * then.
     */
    private static class SingletonHolder {
        private static final DebugWisdomManager INSTANCE = new DebugWisdomManager();
    }

    // layout type 1 is the color layout, 2 the category layout
    private BaseScreenLayoutFactory getLayoutFactory(int layoutType) {
        switch (layoutType) {
            case 1:
                return new ColorScreenLayoutFactory();
            case 2:
                return new CategoryLayoutFactory();
            default:
                return null;
        }
    }
}
