/*
 * Holds one notification's views and fills them from a NotificationInfo. onFinishInflate looks up
 * the child views, so applyNotificationInfo works only after inflation. Each apply replaces the
 * title, text, icon, click listener and content description, and keeps the info for
 * getNotificationInfo.
 */
package com.huawei.android.launcher.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.launcher.R;

/**
 * The notification row of the long-press popup: the icon, title and text of one notification;
 * a click opens it.
 */
public class NotificationMainView extends FrameLayout {
    private View mTextAndBackground;
    private TextView mTitleView;
    private TextView mTextView;
    private ImageView mIconView;
    /**
     * Null until the first apply. NotificationItemView checks it against its trimmed list to
     * decide whether another notification must take the row.
     */
    private NotificationInfo mNotificationInfo;

    public NotificationMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextAndBackground = findViewById(R.id.text_and_background);
        mTitleView = findViewById(R.id.title);
        mTextView = findViewById(R.id.text);
        mIconView = findViewById(R.id.popup_item_icon);
    }

    public void applyNotificationInfo(NotificationInfo info) {
        mNotificationInfo = info;
        mTitleView.setText(info.getTitle());
        mTextView.setText(info.getText());
        mIconView.setImageDrawable(info.getIconDrawable());
        // The info itself is the click listener, and each apply replaces the previous one.
        setOnClickListener(info);
        setContentDescription(info.getTitle());
    }

    public NotificationInfo getNotificationInfo() {
        return mNotificationInfo;
    }

    public View getTextAndBackGroundView() {
        return mTextAndBackground;
    }
}
