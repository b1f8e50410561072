/*
 * Shows one recent task as an app icon plus a label, and arranges the two children according to
 * how much vertical room the launcher leaves above the task area. onFinishInflate caches the icon
 * and label views that updateView and updateIcon use, so both methods need inflation to have
 * finished first. Each attach to a window runs updateView to choose the stacked or side-by-side
 * arrangement. updateIcon fills the views from the app shortcut found by the task's package name
 * and sets visibility.
 */
package com.huawei.android.launcher.productive.rencent.views;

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
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsLayoutManager;
import com.huawei.android.launcher.productive.rencent.utils.PcAppMultiTask;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * pc hwappstask icon view
 */
public class PcHwAppTaskIcon extends RelativeLayout {
    /**
     * Found by id after inflation, so it stays null until onFinishInflate runs.
     */
    private ImageView mIconView;

    private TextView mLableView;

    public PcHwAppTaskIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PcHwAppTaskIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIconView = (ImageView) findViewById(R.id.recents_icon_view);
        mLableView = (TextView) findViewById(R.id.recents_lable_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The arrangement is recomputed on every attach, so a reattached view picks up the current
        // task area size.
        updateView();
    }

    public void updateView() {
        LayoutParams iconLp;
        LayoutParams lableLp;
        // Rules can only be set on RelativeLayout params, so if either child carries another
        // params type the method returns and leaves both children untouched.
        if (mIconView.getLayoutParams() instanceof LayoutParams
            && mLableView.getLayoutParams() instanceof LayoutParams) {
            iconLp = (LayoutParams) mIconView.getLayoutParams();
            lableLp = (LayoutParams) mLableView.getLayoutParams();
        } else {
            return;
        }

        Rect taskSize = new Rect();
        // Only taskSize.top is read below, as the measure of room above the task area.
        PcLayoutUtils.calculateLauncherTaskSize(taskSize);
        Resources res = getResources();
        int heightThreshold;
        int maxHeightThreshold;
        // double screen offset header height
        if (PcRecentsLayoutManager.isDeviceSupportDouble()) {
            heightThreshold = res.getDimensionPixelSize(R.dimen.pc_recents_lable_max_heigth_for_double);
            maxHeightThreshold = res.getDimensionPixelSize(R.dimen.pc_recents_lable_min_heigth_for_double);
            // On devices that support double screens the task header height is subtracted, so the
            // same area counts as less room.
            taskSize.top -= PcLayoutUtils.getTaskHeaderHeight();
        } else {
            heightThreshold = res.getDimensionPixelSize(R.dimen.pc_recents_lable_max_heigth);
            maxHeightThreshold = res.getDimensionPixelSize(R.dimen.pc_recents_lable_min_heigth);
        }

        int iconMaxSize = res.getDimensionPixelSize(R.dimen.pc_recents_icon_max_size);
        int iconMinSize = res.getDimensionPixelSize(R.dimen.pc_recents_icon_min_size);
        // layout lable under icon
        if (taskSize.top >= maxHeightThreshold) {
            // Each rule of the other arrangement is removed before the new one is added.
            // updateView can run again on the same params, and leftover rules such as BELOW
            // together with END_OF would mix both layouts.
            iconLp.removeRule(CENTER_VERTICAL);
            iconLp.addRule(CENTER_HORIZONTAL);
            iconLp.width = iconMaxSize;
            iconLp.height = iconMaxSize;

            lableLp.removeRule(CENTER_VERTICAL);
            lableLp.addRule(CENTER_HORIZONTAL);
            lableLp.removeRule(END_OF);
            lableLp.addRule(BELOW, R.id.recents_icon_view);

            lableLp.topMargin = res.getDimensionPixelSize(R.dimen.pc_recents_lable_marginTop);
            lableLp.setMarginStart(0);
        } else {
            // Side-by-side case. With maxHeightThreshold 120 and heightThreshold 80, a top of 130
            // stacks the label under a large icon. A top of 100 puts the label beside a large
            // icon, and a top of 60 puts it beside a small icon.
            iconLp.removeRule(CENTER_HORIZONTAL);
            iconLp.addRule(CENTER_VERTICAL);
            if (taskSize.top > heightThreshold) {
                iconLp.height = iconMaxSize;
                iconLp.width = iconMaxSize;
            } else {
                iconLp.height = iconMinSize;
                iconLp.width = iconMinSize;
            }

            lableLp.removeRule(CENTER_HORIZONTAL);
            lableLp.addRule(CENTER_VERTICAL);
            lableLp.removeRule(BELOW);
            lableLp.addRule(END_OF, R.id.recents_icon_view);

            lableLp.topMargin = 0;
            lableLp.setMarginStart(res.getDimensionPixelSize(R.dimen.pc_recents_lable_marginStart));
        }
        // Setting the params again makes each child request layout, so the changed rules take
        // effect.
        mIconView.setLayoutParams(iconLp);
        mLableView.setLayoutParams(lableLp);
    }

    /**
     * used to update task icons
     *
     * @param task task
     */
    public void updateIcon(Task task) {
        // When no shortcut is found for the package, the icon and label keep whatever they last
        // showed.
        if (task != null) {
            String packageName = PcAppMultiTask.getTaskPackageName(task);
            ShortcutInfo shortcutInfo = PcAppMultiTask.getTaskAppShortcut(packageName);
            if (shortcutInfo != null) {
                mIconView.setImageBitmap(shortcutInfo.getIcon());
                // This cast requires the shortcut to be a ShortcutInfo.
                mLableView.setText(shortcutInfo.getTitle());
                Logger.info("PcHwAppTaskIcon ", "refreshAppMode icon " +
                    PcAppMultiTask.getTaskPackageName(task) + " , " + shortcutInfo.toString());
            }
        }
        // A null task hides the view with INVISIBLE, so it still keeps its place in the parent
        // layout. Alpha is reset to fully opaque in both cases.
        setVisibility((task != null) ? View.VISIBLE : View.INVISIBLE);
        setAlpha(1f);
    }
}
