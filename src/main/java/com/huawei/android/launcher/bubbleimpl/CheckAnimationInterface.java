/*
 * Contract for deciding when shortcut bubble and download animations run and for clearing
 * new-install marks. Only onResolvePointerIcon has a default.
 */
package com.huawei.android.launcher.bubbleimpl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;

public interface CheckAnimationInterface {

    boolean isLocationApp(Context context);

    void clearNewAppIndicateInDb(ShortcutInfo ic);

    boolean shouldAnimateByView(ShortcutInfo info, View view);

    boolean isOtherStatus();

    boolean checkCurrentDownloadStatusByView(DownloadCutInfo info, View view);

    int getShortcutScreenIndex(long screenId);

    boolean isNeedReloadMark();

    /**
     * The default supplies no pointer icon for every event, index and view.
     */
    default PointerIcon onResolvePointerIcon(MotionEvent event, int index, View view) {
        return null;
    }

}
