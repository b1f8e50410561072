package com.huawei.android.launcher.shortcuts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;

/**
 * One deep shortcut row of the popup: the shortcut's icon view and its label (a BubbleTextView
 * tagged with the item that a drag drops on the home screen).
 */
public class DeepShortcutView extends FrameLayout {
    private BubbleTextView mBubbleText;

    private View mIconView;

    private ShortcutInfo mInfo;

    public DeepShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBubbleText = findViewById(R.id.bubble_text);
        mIconView = findViewById(R.id.icon);
    }

    public BubbleTextView getBubbleText() {
        return mBubbleText;
    }

    public View getIconView() {
        return mIconView;
    }

    public View getTextView() {
        return mBubbleText;
    }

    /**
     * The row stops drawing its icon while the icon is dragged away.
     */
    public void setWillDrawIcon(boolean willDraw) {
        if (mIconView != null) {
            mIconView.setVisibility(willDraw ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows the shortcut: its icon in the icon view, its long label (or the short one) as text.
     */
    public void applyShortcutInfo(ShortcutInfo info, ShortcutInfoCompat detail) {
        if (info == null || mBubbleText == null) {
            return;
        }
        mInfo = info;
        mBubbleText.applyFromShortcutInfo(info);
        if (mIconView != null) {
            mIconView.setBackground(mBubbleText.getIcon());
        }
        if (detail != null) {
            CharSequence label = TextUtils.isEmpty(detail.getLongLabel()) ? detail.getShortLabel() : detail.getLongLabel();
            mBubbleText.setText(label);
        }
    }

    /**
     * A copy of the shown item, for the home screen to keep when the row is dropped there.
     */
    public ShortcutInfo getFinalInfo() {
        return mInfo == null ? null : new ShortcutInfo(mInfo);
    }
}
