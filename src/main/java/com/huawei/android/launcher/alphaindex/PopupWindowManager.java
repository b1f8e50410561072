package com.huawei.android.launcher.alphaindex;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the popup windows that the drawer's alphabet index shows (such as the enlarged letter
 * while the index is dragged), so that leaving the drawer closes them at once.
 */
public final class PopupWindowManager {
    private static final PopupWindowManager INSTANCE = new PopupWindowManager();

    private final List<PopupWindow> mPopupWindows = new ArrayList<>();

    private PopupWindowManager() {
    }

    public static PopupWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * Tracks a popup window that is shown until callDissmissImmediately or its own dismissal.
     */
    public void addPopupWindow(PopupWindow popupWindow) {
        mPopupWindows.add(popupWindow);
        popupWindow.setOnDismissListener(() -> mPopupWindows.remove(popupWindow));
    }

    /**
     * Dismisses every tracked popup window without animation.
     */
    public void callDissmissImmediately() {
        for (PopupWindow popupWindow : new ArrayList<>(mPopupWindows)) {
            popupWindow.setAnimationStyle(0);
            popupWindow.dismiss();
        }
        mPopupWindows.clear();
    }
}
