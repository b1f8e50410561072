package com.huawei.android.launcher.quickstep.util.uioverrides;

import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;

/**
 * The recent tasks shown over the home screen. Opened with an entry animation or from the
 * negative screen, it starts on its last task page, unless three-key navigation opened it.
 */
public class OverviewState extends LauncherState {
    private static final int CONTAINER_TYPE_RECENTS = 12;

    private boolean mIsFromNegativeScreen;

    public OverviewState(int id) {
        super(id, 1, CONTAINER_TYPE_RECENTS, FLAG_OVERVIEW_UI);
    }

    public void setFromNegativeScreen(boolean isFromNegativeScreen) {
        mIsFromNegativeScreen = isFromNegativeScreen;
    }

    @Override
    public void doAnimationForRecentsView(RecentsView recentsView) {
        if (recentsView != null && (isShouldDoAnimation() || mIsFromNegativeScreen) && !getFromThreeKeyNavigation()) {
            recentsView.snapToPage(recentsView.getChildCount() - 1, 0, false);
        }
        // The clear box comes in with the cards: a return home without animation, or its own
        // dismiss, left it at alpha 0.
        if (recentsView != null) {
            TaskViewUtils.doFadeInAnimation(recentsView.getActivity().getRecentClearView());
        }
        super.doAnimationForRecentsView(recentsView);
    }
}
