package com.huawei.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.android.launcher.dragndrop.DragOptions;

/**
 * A drop target of the bar over the home screen while an item is dragged (delete, share): active
 * for the drags it takes, highlighted while the item is over it.
 */
public class ButtonDropTarget extends LinearLayout implements DropTarget, DragController.DragListener {
    protected Launcher mLauncher;

    protected HatDropTargetBar mHatDropTargetBar;

    protected int mHoverColor;

    protected boolean mIsActive;

    protected int mTransitionDuration;

    public ButtonDropTarget(Context context) {
        this(context, null);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTransitionDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public void setHatDropTargetBar(HatDropTargetBar hatDropTargetBar) {
        mHatDropTargetBar = hatDropTargetBar;
    }

    /**
     * The kind of target, for the drag controller's choice between targets.
     */
    public int getDropTargetType() {
        return 0;
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        mIsActive = true;
        setSelected(false);
    }

    @Override
    public void onDragEnd() {
        mIsActive = false;
        setSelected(false);
    }

    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
        setSelected(true);
    }

    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
        setSelected(false);
    }

    @Override
    public boolean isDropEnabled() {
        return mIsActive;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }
}
