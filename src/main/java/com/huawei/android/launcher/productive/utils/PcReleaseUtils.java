/*
 * Drops image references from shortcut data and launcher views during teardown. A View is passed
 * to the PcBubbleLayout or BubbleTextView cleanup, and each returns early unless the view has its
 * type. A BubbleTextView's ShortcutInfo has its icons cleared and is detached before the view
 * releases its own resources. Null input does nothing.
 */
package com.huawei.android.launcher.productive.utils;

import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.productive.dock.view.PcBubbleLayout;

/**
 * 清理辅助类
 *
 */
public class PcReleaseUtils {
    public static void releaseShortcutInfoResources(final ShortcutInfo sc) {
        if (sc == null) {
            return;
        }
        sc.setIcon(null);
        sc.setAdaptiveIcon(null);
        sc.setUnReadNumBitmap(null);
        sc.setSrcIcon(null);
    }

    public static void releaseViewResources(final View view) {
        if (view == null) {
            return;
        }
        releasePcBubbleLayoutViewResources(view);
        releaseBubbleTextViewResources(view);
    }

    private static void releasePcBubbleLayoutViewResources(final View view) {
        if (!(view instanceof PcBubbleLayout)) {
            return;
        }
        PcBubbleLayout bubbleLayout = (PcBubbleLayout) view;
        bubbleLayout.releaseResourcesOnDestroy();
    }

    /**
     * No explicit null check is needed, because instanceof is false for null.
     */
    public static void releaseBubbleTextViewResources(final View view) {
        if (!(view instanceof BubbleTextView)) {
            return;
        }
        BubbleTextView bv = (BubbleTextView) view;
        ShortcutInfo info = bv.getInfo();
        if (info != null) {
            releaseShortcutInfoResources(info);
            // The info is detached only after its icons are cleared. releaseResources(true) runs
            // even when the view had no info.
            bv.setInfo(null);
        }
        bv.releaseResources(true);
    }
}
