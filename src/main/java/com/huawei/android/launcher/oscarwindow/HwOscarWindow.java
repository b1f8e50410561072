/*
 * Container layout that, once inflated, finds three OscarIconView children and a prompt text view,
 * gives each icon a vector bitmap and an anchor position, and exposes them through getters. The
 * split icon's bitmap can later be swapped between a landscape drawable and a portrait drawable.
 */
package com.huawei.android.launcher.oscarwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.launcher.R;

/**
 * HwOscarWindow
 */
public class HwOscarWindow extends RelativeLayout {
    private OscarIconView mFloatIcon;
    private OscarIconView mMidIcon;
    private OscarIconView mSplitIcon;
    private TextView mMidWindowPrompt;

    public HwOscarWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwOscarWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout must contain the split, float and mid icons under these ids, because each lookup
     * result is used right away and a missing child would throw a NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSplitIcon = findViewById(R.id.split_icon);
        mSplitIcon.setIconBitmap(Utils.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_multi_window));
        // The split icon is anchored top-left, the float icon top-right and the mid icon
        // top-center, and OscarIconView positions its background from this anchor in onDraw.
        mSplitIcon.setLayoutType(OscarIconView.LayoutType.TOP_LEFT);
        mFloatIcon = findViewById(R.id.float_icon);
        mFloatIcon.setIconBitmap(Utils.getBitmapFromVectorDrawable(getContext(), R.drawable.recents_floating_window));
        mFloatIcon.setLayoutType(OscarIconView.LayoutType.TOP_RIGHT);
        mMidIcon = findViewById(R.id.mid_view_icon);
        mMidIcon.setIconBitmap(Utils.getBitmapFromVectorDrawable(getContext(), R.drawable.recents_mid_window));
        mMidIcon.setLayoutType(OscarIconView.LayoutType.TOP_CENTER);
        mMidWindowPrompt = findViewById(R.id.mid_view_prompt);
    }

    /**
     * Update the mSplitIcon params according to the landscape screen
     */
    public void setLandSplitView() {
        // This null check covers calls that arrive before onFinishInflate has run.
        if (mSplitIcon != null) {
            mSplitIcon.setIconBitmap(Utils.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_splitscreen_topbutton));
        }
    }

    /**
     * Update the mSplitIcon params according to the portrait screen
     */
    public void setPortSplitView() {
        if (mSplitIcon != null) {
            mSplitIcon.setIconBitmap(Utils.getBitmapFromVectorDrawable(getContext(), R.drawable.ic_multi_window));
        }
    }

    public OscarIconView getFloatView() {
        return mFloatIcon;
    }

    public OscarIconView getMidView() {
        return mMidIcon;
    }

    public TextView getMidWindowPrompt() {
        return mMidWindowPrompt;
    }

    public OscarIconView getSplitView() {
        return mSplitIcon;
    }
}
