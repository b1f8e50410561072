/*
 * Stand-in for Huawei's page transition engine com.huawei.hwtransition.HwTransition (not served by any
 * registry): it draws the pages of a scrolling view with the chosen effect (cube, page turn ...). The
 * effect renderer is not rebuilt: the engine keeps the effect settings the launcher gives it, and draws
 * nothing itself, so the view draws its pages plainly ("Normal").
 */
package com.huawei.hwtransition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public class HwTransition {
    /** The effects by name (the launcher reads these fields by name and stores their values). */
    public static final String TRANS_TYPE_NORMAL = "Normal";

    public static final String TRANS_TYPE_DEPTH = "Depth";

    public static final String TRANS_TYPE_PUSH = "Push";

    public static final String TRANS_TYPE_BOX = "Box";

    public static final String TRANS_TYPE_FLIPOVER = "Flipover";

    public static final String TRANS_TYPE_ROTATION = "Rotation";

    public static final String TRANS_TYPE_PAGE = "Page";

    public static final String TRANS_TYPE_WINDMILL = "Windmill";

    private final ViewGroup mHost;

    private int mPageSpacing;

    private String mTransitionType;

    private DrawChildCallback mCallBack;

    private Bitmap mBackground;

    private int mPanelCount = 1;

    private boolean mIsRight2Left;

    private boolean mIsLayerTransparent;

    private boolean mIsAutoSwingAnim;

    /** Draws one page of the host the way the host itself does. */
    public interface DrawChildCallback {
        void drawHwChild(Canvas canvas, View child, long drawingTime);
    }

    public HwTransition(ViewGroup host, String transitionType, int pageSpacing) {
        mHost = host;
        mTransitionType = transitionType;
        mPageSpacing = pageSpacing;
    }

    public void setCallBack(DrawChildCallback callBack) {
        mCallBack = callBack;
    }

    public String getTransitionType() {
        return mTransitionType;
    }

    public void setTransitionType(String transitionType) {
        mTransitionType = transitionType;
        mHost.invalidate();
    }

    public Bitmap getBackground() {
        return mBackground;
    }

    public void setBackground(Bitmap background) {
        mBackground = background;
    }

    public void setPageSpacing(int pageSpacing) {
        mPageSpacing = pageSpacing;
    }

    public void setPanelCount(int panelCount) {
        mPanelCount = panelCount;
    }

    public void setIsRight2Left(boolean isRight2Left) {
        mIsRight2Left = isRight2Left;
    }

    public void setLayerTransparent(boolean isLayerTransparent) {
        mIsLayerTransparent = isLayerTransparent;
    }

    public void setIsAutoSwingAnim(boolean isAutoSwingAnim) {
        mIsAutoSwingAnim = isAutoSwingAnim;
    }

    /**
     * Draws the visible pages with the effect; false when the host is to draw them itself, which
     * is always the case here (no effect renderer).
     */
    public boolean animateDispatchDraw(Canvas canvas, int scrollX, boolean isScrolled, int leftPage, int rightPage) {
        return false;
    }
}
