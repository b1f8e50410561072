/*
 * Reports two views: the icon view being added and the view it overlays. For each view it records
 * the item's database row and its in-memory fields, read from the view tag. It also records the
 * launcher's loading and stop state and an optional call stack, in file mode. setup() captures the
 * inputs, and monitor() reports them and then clears them.
 */
package com.huawei.android.launcher.monitor;

import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;

/**
 * icon monitor
 *
 */
public class IconMonitor extends BaseMonitor {
    private View mIconView;
    private View mOverLayedView;
    private Exception mStack;
    private boolean mIsStop;

    private boolean mIsLoadAndBinding = false;

    public IconMonitor(Context context) {
        super(context, "IconMonitor ", 101, 0x8ff, true);
    }

    /**
     * The stop and loading flags are read only when the context is a Launcher. Otherwise they stay
     * as they were.
     */
    public void setup(View iconView, View overlayedView, Exception stack) {
        this.mIconView = iconView;
        this.mOverLayedView = overlayedView;
        this.mStack = stack;
        if (mContext instanceof Launcher) {
            Launcher mLauncher = (Launcher) mContext;
            mIsStop = mLauncher.getStop();
            mIsLoadAndBinding = mLauncher.isWorkspaceLoading();
        }
    }

    @Override
    public void monitor() {
        super.monitor();
        // If either view is missing, nothing is reported, but the base header has already been
        // appended to the message.
        if (mOverLayedView == null || mIconView == null) {
            clear();
            return;
        }
        mReportMsg.append("Current isLoadAndBinding: ").append(mIsLoadAndBinding)
                .append(", isStop: ").append(mIsStop).append(LINE_SEPARATOR);
        Object tag = mOverLayedView.getTag();
        if (tag != null) {
            // A non-null tag is expected to be an ItemInfo, because it is cast without a check.
            ItemInfo itemInfo = (ItemInfo) tag;
            mReportMsg.append("OverLayedView: DbInfo")
                    .append(new LauncherItemDbInfo(itemInfo, mContext).getMonitorMsg())
                    .append(LINE_SEPARATOR);
            mReportMsg.append("OverLayedView: ").append(new MonitableItemInfo(itemInfo).getMonitorMsg())
                    .append(LINE_SEPARATOR);
        }
        Object tagAppended = mIconView.getTag();
        if (tagAppended != null) {
            ItemInfo itemInfo = (ItemInfo) tagAppended;
            mReportMsg.append("AppendView: DbInfo")
                    .append(new LauncherItemDbInfo(itemInfo, mContext).getMonitorMsg())
                    .append(LINE_SEPARATOR);
            mReportMsg.append("AppendView: ").append(new MonitableItemInfo(itemInfo).getMonitorMsg())
                    .append(LINE_SEPARATOR);
        }
        if (mStack != null) {
            StackTraceElement[] stackElements = mStack.getStackTrace();
            mReportMsg.append(LINE_SEPARATOR).append("The being append view call stack:");
            for (StackTraceElement stackElement : stackElements) {
                mReportMsg.append(LINE_SEPARATOR);
                mReportMsg.append(stackElement);
            }
        }
        reportResult();
        clear();
    }

    @Override
    public void clear() {
        super.clear();
        mIconView = null;
        mOverLayedView = null;
        mStack = null;
    }
}
