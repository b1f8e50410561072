package com.huawei.android.launcher.notification;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.graphics.IconPalette;
import com.huawei.android.launcher.popup.PopupItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The notifications part of the long-press popup: a header with the number of notifications and
 * the row of the newest one. Dismissed notifications are trimmed; the next one takes the row.
 */
public class NotificationItemView extends PopupItemView {
    private final List<NotificationInfo> mNotificationInfos = new ArrayList<>();
    private ViewGroup mContent;
    private TextView mHeaderCount;
    private NotificationMainView mMainView;

    public NotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.notification_content);
        mHeaderCount = findViewById(R.id.notification_count);
        mMainView = findViewById(R.id.main_view);
    }

    public NotificationMainView getMainView() {
        return mMainView;
    }

    /**
     * The index-th row of this view (header first), or null outside the rows.
     */
    public View getChildByIndex(int index) {
        return index >= 0 && index < mContent.getChildCount() ? mContent.getChildAt(index) : null;
    }

    /**
     * Shows the count of the app's notifications in the header; the palette is the badge's
     * colours of the pressed icon.
     */
    public void updateNotificationCount(int notificationCount, IconPalette palette) {
        mHeaderCount.setText(notificationCount > 0 ? String.valueOf(notificationCount) : "");
    }

    /**
     * Shows the first of the given notifications, newest first, of the pressed item.
     */
    public void applyNotificationInfos(List<NotificationInfo> notificationInfos, ItemInfo originalInfo) {
        mNotificationInfos.clear();
        mNotificationInfos.addAll(notificationInfos);
        if (!mNotificationInfos.isEmpty()) {
            mMainView.applyNotificationInfo(mNotificationInfos.get(0));
        }
    }

    /**
     * Drops the shown notifications whose keys are no longer posted.
     */
    public void trimNotifications(List<String> notificationKeys) {
        NotificationInfo shown = mMainView.getNotificationInfo();
        Iterator<NotificationInfo> iterator = mNotificationInfos.iterator();
        while (iterator.hasNext()) {
            if (!notificationKeys.contains(iterator.next().getNotificationKey())) {
                iterator.remove();
            }
        }
        if (!mNotificationInfos.isEmpty() && !mNotificationInfos.contains(shown)) {
            mMainView.applyNotificationInfo(mNotificationInfos.get(0));
        }
    }

    /**
     * Shrinks this view by the given height.
     */
    public Animator animateHeightRemoval(int heightToRemove) {
        int startHeight = getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, Math.max(0, startHeight - heightToRemove));
        animator.addUpdateListener(animation -> {
            getLayoutParams().height = (int) animation.getAnimatedValue();
            requestLayout();
        });
        return animator;
    }
}
