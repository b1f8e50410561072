/*
 * FrameLayout that holds the widget customize container, found by id after inflation. It passes
 * page preloading, reset, memory trimming and tab selection on to that container. onFinishInflate
 * must run before any of these methods, because they dereference the container without a null
 * check. While this view is not visible, it also keeps focus away from its children.
 */
package com.huawei.android.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.Insettable;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

/**
 * Hosts the widget customize container.
 */
public class WidgetCustomizeHostView extends FrameLayout implements Insettable {


    /**
     * While true, reset is skipped and isTransitioning reports it.
     */
    private boolean mIsInTransition = false;

    private WidgetCustomizeContainer mWidgetCustomizeContainer;

    public WidgetCustomizeHostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetCustomizeHostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWidgetCustomizeContainer = (WidgetCustomizeContainer) findViewById(R.id.content_framelayout);
    }

    /**
     * The layer is built only when hardware accelerated; disableHardwareLayer returns to no layer.
     */
    public void enableAndBuildHardwareLayer() {
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            buildLayer();
        }
    }

    public void disableHardwareLayer() {
        setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * Pre-initializes the pages around the current page of the container while this view is visible.
     */
    public void preInit() {
        // Preloading happens only while this view is visible. The same current page is loaded
        // twice, first with true and then with false as the second argument.
        if (getVisibility() == View.VISIBLE) {
            mWidgetCustomizeContainer.setVisibility(View.VISIBLE);
            mWidgetCustomizeContainer.loadAssociatedPages(mWidgetCustomizeContainer.getCurrentPage(), true);
            mWidgetCustomizeContainer.loadAssociatedPages(mWidgetCustomizeContainer.getCurrentPage(), false);
        }
    }

    public void reset() {
        if (!mIsInTransition) {
            mWidgetCustomizeContainer.reset();
        }
    }

    /**
     * Hides the container and clears all its widget pages to free memory.
     */
    public void onTrimMemory() {
        // The container is hidden before its pages are cleared, so it is not drawn with emptied
        // pages.
        mWidgetCustomizeContainer.setVisibility(View.GONE);
        mWidgetCustomizeContainer.clearAllWidgetPages();
    }

    public boolean isTransitioning() {
        return mIsInTransition;
    }

    @Override
    public int getDescendantFocusability() {
        // A hidden host view blocks descendant focus, so invisible content cannot take keyboard
        // focus.
        if (getVisibility() != VISIBLE) {
            return FOCUS_BLOCK_DESCENDANTS;
        }
        return super.getDescendantFocusability();
    }
    
    public void selectWidgetsTab() {
        mWidgetCustomizeContainer.setContentType(WidgetCustomizeContainer.ContentType.WIDGETS);
    }
    
    @Override
    public void setInsets(Rect insets) {
        // Insets are only logged; no padding or margin is changed.
        Logger.info("WidgetCustomizeHostView ", "setInsets:" + insets + " view:" + this);
    }
}
