/*
 * Tracks the unread badge count of one app component and refreshes that component's launcher icon
 * when the count changes. setBadgeComWrapper must supply the component and user first, or
 * registration and queries log and stop early. Each onChange is debounced through an internal
 * handler. The count is then re-read from the badge provider on the model's worker thread and
 * compared with the cached value. Only a different number triggers updateIcon, which passes the
 * wrapper to PcRightTopMarkUpdaterManager when the context is a PcHomeLauncher.
 */
package com.huawei.android.launcher.productive;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.launcher.BadgeComWrapper;
import com.huawei.android.launcher.RightTopMarkUpdater;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * 未读角标信息的观察者.
 *
 */
public class PcBadgeContentObserver extends ContentObserver implements RightTopMarkUpdater {
    private Context mContext;
    /**
     * Debounce window in milliseconds, returned by getUpdateDelayedTime for onChange.
     */
    private int mDelayTime = 500;

    private ComponentName mComponentName = null;

    /**
     * Replaced by the wrapper's user id in setBadgeComWrapper, and used both in the observed URI
     * and in the query's selection.
     */
    private int mUserId = -10000;

    private boolean mIsNotifyForDescendants = false;

    private BadgeComWrapper mBadgeComWrapper = null;

    /**
     * Last count seen; starting at -1 means the first query result of 0 or more always counts as a
     * change and refreshes the icon.
     */
    private int mBadgeNumber = -1;

    public PcBadgeContentObserver(Context ctx, Handler handler) {
        super(handler);
        mContext = ctx;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Dropping the pending message before re-posting collapses a burst into one update:
        // changes at 0, 200 and 400 ms produce a single query at about 900 ms.
        mUpdate.removeMessages(4096);
        mUpdate.sendEmptyMessageDelayed(4096, getUpdateDelayedTime());
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public int getNotifyNum() {
        return queryNotifyNumDirectly(mContext);
    }

    @Override
    public int queryNotifyNum(Context contextTmp) {
        return queryNotifyNumDirectly(contextTmp);
    }

    public void registerUpdaterObserver(boolean isNotifyForDescendants) {
        if (mComponentName == null) {
            Logger.info("PcBadgeContentObserver ", "can't registerUpdaterObserver for mComponentName is null.");
            return;
        }
        ContentResolver res = mContext.getContentResolver();
        // Watches only this component's own badge URI, built from package, class and user id, with
        // descendant notifications off.
        ContentObserverUtil.registerContentObserver(res, Uri.parse("content://com.huawei.android.launcher.settings/badge"
                + "/" + mComponentName.getPackageName() + "/"
                + mComponentName.getClassName() + "/" + String.valueOf(mUserId)), false, this);
    }

    @Override
    public void unregisterUpdaterObserver() {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.unregisterContentObserver(this);
    }

    @Override
    public void sendUpdateSignal() {
    }

    /**
     * 通过数据库直接查询.
     *
     * @param contextTmp
     *            上下文
     * @return 返回未读消息数量
     */
    public int queryNotifyNumDirectly(Context contextTmp) {
        return getBadgeNumber(contextTmp);
    }

    public int getUpdateDelayedTime() {
        return mDelayTime;
    }

    /**
     * Message 4096 is the only one handled; any other message is ignored.
     */
    private final Handler mUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4096) {
                // The provider query and the comparison run on the model's worker, not inside
                // handleMessage.
                PcLauncherModel.getWorker().post(() -> updateBadgeNumber());
            }
        }

        private void updateBadgeNumber() {
            int newBadgeNumber = queryNotifyNum(mContext);
            Logger.info("PcBadgeContentObserver ", String.format(Locale.ENGLISH,
                    "newBadgeNumber=%d mBadgeNumber=%d mComponentName=%s", newBadgeNumber, mBadgeNumber, mComponentName));
            // An unchanged count skips updateIcon, so repeated notifications with the same number
            // do not redraw the icon.
            if (newBadgeNumber != mBadgeNumber) {
                mBadgeNumber = newBadgeNumber;
                updateIcon();
            }
        }
    };

    /**
     * 获取指定badge的信息.
     *
     * @param context
     *            上下文
     * @return 返回未读消息的数量
     */
    public int getBadgeNumber(Context context) {
        // A null context, a missing component or a null resolver each yield 0 without querying.
        if (context == null) {
            Logger.warn("PcBadgeContentObserver ", "getBadgeNumber input param is null.");
            return 0;
        }
        int badgeNumber = 0;
        Cursor c = null;
        if (mComponentName == null) {
            Logger.info("PcBadgeContentObserver ", "can not getBadgeNumber for mComponentName is null.");
            return badgeNumber;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Logger.info("PcBadgeContentObserver ", "get content resolver is null.");
            return badgeNumber;
        }
        try {
            // Selects badgenumber for the matching package, class and user; only the first row is
            // read.
            c = contentResolver.query(Uri.parse("content://com.huawei.android.launcher.settings/badge"),
                    new String[] {"badgenumber"}, "package = ? and class = ? and userid = ?",
                    new String[] {mComponentName.getPackageName(), mComponentName.getClassName(),
                    String.valueOf(mUserId)}, null);
            if (c != null) {
                // If the cursor has no rows, getInt throws, and the catch below leaves the count
                // at 0.
                c.moveToFirst();
                badgeNumber = c.getInt(c.getColumnIndex("badgenumber"));
            }
        } catch (Exception e) {
            Logger.err("PcBadgeContentObserver ", "getBadgeNumber exception.");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reaching this point means mComponentName is set, and only setBadgeComWrapper sets it, so
        // mBadgeComWrapper is non-null here.
        Logger.info("PcBadgeContentObserver ",
                " getBadgeNumber: " + badgeNumber + ", mBadgeComWrapper:" + mBadgeComWrapper.toString());
        return badgeNumber;
    }

    @Override
    public void updateIcon() {
        BadgeComWrapper badgeComWrapper = getBadgeComWrapper();
        if (badgeComWrapper == null) {
            return;
        }
        // With any other kind of context the icon is left untouched.
        if (mContext instanceof PcHomeLauncher) {
            PcRightTopMarkUpdaterManager.updateCustomizeAppIcon((PcHomeLauncher) mContext, badgeComWrapper);
            Logger.info("PcBadgeContentObserver ", "PcHomeLauncher  PcHomeLauncher");
        }
    }

    public boolean isNotifyForDescendants() {
        return mIsNotifyForDescendants;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public void setBadgeComWrapper(BadgeComWrapper badgeComWrapper) {
        // A null wrapper is ignored, so the previous component, user and wrapper stay in place.
        if (badgeComWrapper != null) {
            mBadgeComWrapper = badgeComWrapper;
            mComponentName = badgeComWrapper.getComponentName();
            mUserId = badgeComWrapper.getUserId();
        }
    }

    public BadgeComWrapper getBadgeComWrapper() {
        return mBadgeComWrapper;
    }
}
