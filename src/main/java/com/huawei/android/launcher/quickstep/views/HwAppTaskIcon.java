/*
 * Shows and lays out the icon and title of the app whose tasks the recents show. Both child views
 * are found once inflation ends, so updateView and updateIcon need onFinishInflate to have run
 * first. updateView runs on every attach and sets the RelativeLayout rules from the room above the
 * task cards. updateIcon fills the icon and title from the app's shortcut, which is looked up by
 * the task's package.
 */
package com.huawei.android.launcher.quickstep.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;

/**
 * The icon and name of the app whose windows the recents show in multi-task mode, above the task
 * cards: the name goes under a large icon when there is room above the cards, else beside it.
 */
public class HwAppTaskIcon extends RelativeLayout {
    private ImageView mIconView;

    private TextView mLabelView;

    public HwAppTaskIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwAppTaskIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIconView = findViewById(R.id.app_multi_icon);
        mLabelView = findViewById(R.id.app_multi_label);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateView();
    }

    /**
     * Lays the icon and name out for the room above the task cards.
     */
    public void updateView() {
        // The rules below need RelativeLayout params on both children; with any other params the
        // view keeps its inflated layout.
        if (!(mIconView.getLayoutParams() instanceof LayoutParams)
                || !(mLabelView.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams iconLp = (LayoutParams) mIconView.getLayoutParams();
        LayoutParams labelLp = (LayoutParams) mLabelView.getLayoutParams();
        Rect taskSize = new Rect();
        // The top of the task rectangle is the room above the cards; on double-row devices the
        // task header takes part of that room.
        LayoutUtils.calculateLauncherTaskSize(taskSize);
        if (RecentsLayoutManager.isDeviceSupportDouble()) {
            taskSize.top -= LayoutUtils.getTaskHeaderHeight();
        }
        Resources res = getResources();
        int iconMaxSize = res.getDimensionPixelSize(R.dimen.recents_icon_max_size);
        // The params carry over from the last call, so each branch removes the other branch's
        // rules. Otherwise END_OF and BELOW, or both centrings, would apply together.
        if (taskSize.top >= res.getDimensionPixelSize(R.dimen.recents_label_below_icon_min_room)) {
            iconLp.removeRule(CENTER_VERTICAL);
            iconLp.addRule(CENTER_HORIZONTAL);
            iconLp.width = iconMaxSize;
            iconLp.height = iconMaxSize;
            labelLp.removeRule(CENTER_VERTICAL);
            labelLp.addRule(CENTER_HORIZONTAL);
            labelLp.removeRule(END_OF);
            labelLp.addRule(BELOW, R.id.app_multi_icon);
            labelLp.topMargin = res.getDimensionPixelSize(R.dimen.recents_label_margin);
            labelLp.setMarginStart(0);
        } else {
            // A room under the stacked threshold but strictly above the large-icon threshold still
            // gets the largest icon, beside the title; a smaller room gets the smallest icon.
            int iconSize = taskSize.top > res.getDimensionPixelSize(R.dimen.recents_large_icon_min_room)
                    ? iconMaxSize : res.getDimensionPixelSize(R.dimen.recents_icon_min_size);
            iconLp.removeRule(CENTER_HORIZONTAL);
            iconLp.addRule(CENTER_VERTICAL);
            iconLp.width = iconSize;
            iconLp.height = iconSize;
            labelLp.removeRule(CENTER_HORIZONTAL);
            labelLp.addRule(CENTER_VERTICAL);
            labelLp.removeRule(BELOW);
            labelLp.addRule(END_OF, R.id.app_multi_icon);
            labelLp.topMargin = 0;
            labelLp.setMarginStart(res.getDimensionPixelSize(R.dimen.recents_label_margin));
        }
        // Setting the changed params again asks for a new layout.
        mIconView.setLayoutParams(iconLp);
        mLabelView.setLayoutParams(labelLp);
    }

    /**
     * Shows the task's app; hidden (keeping its room) without a task.
     */
    public void updateIcon(Task task) {
        if (task != null) {
            ShortcutInfo shortcutInfo = AppMultiTask.getTaskAppShortcut(AppMultiTask.getTaskPackageName(task));
            if (shortcutInfo != null) {
                mIconView.setImageBitmap(shortcutInfo.getIcon());
                mLabelView.setText(shortcutInfo.getTitle());
            } else {
                mIconView.setImageDrawable(null);
                mLabelView.setText(null);
            }
        }
        // INVISIBLE rather than GONE keeps the header's space; the alpha is always reset to fully
        // opaque.
        setVisibility(task != null ? View.VISIBLE : View.INVISIBLE);
        setAlpha(1f);
    }
}
