/*
 * Builds a floating bitmap copy of a combination card and flies it from the card manager to a free
 * spot on the desktop. The constructor registers a navigation observer, then snapshots the card
 * view into an image view placed on the drag layer at the card's current screen position. start()
 * checks the card, closes both card sheets and hands the snapshot to the drag layer's drop
 * routine. The end callback of the animation config removes the snapshot and unregisters the
 * observer, so the whole sequence needs one constructor call followed by one start().
 */
package com.huawei.android.launcher.abilityformmanager.combinationcard.anim;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.AnimationImageView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardAnimUtil;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.decouple.navigation.DefaultNavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.utils.Logger;

/**
 * provide a fly animation when combinationCard from card manager fly to desktop
 */
public class AddCombinationCardToDesktopAnimController {
    private static final String TAG = "AddCombinationCardToDesktopAnimController";

    /**
     * Must be assigned before getFloatAnimatedView runs, since that method adds the snapshot to
     * this launcher's drag layer.
     */
    private Launcher mLauncher;

    // element which need to play animation
    private View mAnimatedView;

    /**
     * Registered in the constructor and unregistered only from the animation end callback built in
     * buildAnimatorConfig.
     */
    private DefaultNavigationEventObserver mNavigationEventObserver;

    private FormCombinationGroupView mCombinationGroupView;

    public AddCombinationCardToDesktopAnimController(FormCombinationGroupView combinationGroupView) {
        registerNavigationEventObserver();
        mCombinationGroupView = combinationGroupView;

        mLauncher = Launcher.getLauncher();
        // Runs after mLauncher and mCombinationGroupView are set because the snapshot needs both;
        // the result is never null, at worst an empty image view.
        mAnimatedView = getFloatAnimatedView();
    }

    /**
     * get a float view which is used to play fly animation
     *
     * @return fly animation imageView
     */
    private View getFloatAnimatedView() {
        // The view is created before any check, so on a missing group view, content view or bitmap
        // an empty view is returned without being added to the drag layer.
        AnimationImageView animatedView = new AnimationImageView(mLauncher);

        if (mCombinationGroupView == null) {
            Logger.warn(TAG, "getFloatAnimatedView combinationGroupView is null");
            return animatedView;
        }
        View remainView = mCombinationGroupView.getContentView();
        if (remainView == null) {
            Logger.warn(TAG, "getFloatAnimatedView remainView is null");
            return animatedView;
        }
        int[] remainXy = new int[2];
        // Screen coordinates of the content view become the snapshot's starting position, so the
        // flight visibly begins where the card sits.
        remainView.getLocationOnScreen(remainXy);
        Bitmap bitmap = mCombinationGroupView.getViewBitmap().orElse(null);
        if (bitmap == null) {
            Logger.warn(TAG, "getFloatAnimatedView bitmap is null");
            return animatedView;
        }
        animatedView.setImageDrawable(new BitmapDrawable(bitmap));
        // A top-left pivot makes any scaling during the flight keep the view anchored at its X/Y
        // corner instead of its centre.
        animatedView.setPivotY(0);
        animatedView.setPivotX(0);
        // Sizing the layout params to the bitmap makes the snapshot match the captured card pixel
        // for pixel.
        mLauncher.getDragLayer().addView(animatedView,
                new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        animatedView.setX(remainXy[0]);
        animatedView.setY(remainXy[1]);
        return animatedView;
    }

    private AnimatorConfig buildAnimatorConfig() {
        // The end action is posted to the snapshot's queue, so removal and unregistering run on a
        // later pass of the UI thread, not inside the animator's own end callback.
        AnimatorConfig config = ServiceCardAnimUtil.getAddCardAnimatorConfig(
                () -> mAnimatedView.post(() -> {
                    mLauncher.getDragLayer().removeView(mAnimatedView);
                    unRegisterNavigationEventObserver();
                }));
        return config;
    }

    private void registerNavigationEventObserver() {
        mNavigationEventObserver = new DefaultNavigationEventObserver();
        NavigationEventObserverManager.getInstance().regist(mNavigationEventObserver);
    }

    private void unRegisterNavigationEventObserver() {
        NavigationEventObserverManager.getInstance().unRegist(mNavigationEventObserver);
    }

    public void start(int cellIndex) {
        // data of the card is taken from the tag of combinationGroupView
        if (mCombinationGroupView == null || !(mCombinationGroupView.getTag() instanceof FormCombinationInfo)) {
            Logger.err(TAG, "start mCombinationGroupView is invalid");
            return;
        }

        if (mAnimatedView == null) {
            Logger.err(TAG, "start mAnimatedView is null");
            return;
        }

        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            Logger.err(TAG, " launcher or dragLayer is null");
            return;
        }
        // Both sheets are closed without animation before the drop so the desktop target area is
        // visible for the flight.
        mLauncher.closeCombinationCardSheet(false, false, false, false);

        mLauncher.closeServiceCardSheet(false, false, false);
        // create animate config
        AnimatorConfig config = buildAnimatorConfig();

        // drop the animated view to an available area on the desktop
        FormCombinationInfo formCombinationInfo = (FormCombinationInfo) mCombinationGroupView.getTag();
        // The drop routine receives the card data from the tag together with the requested cell
        // index and decides the landing area itself.
        mLauncher.getDragLayer().dropChildViewFromAbilityManagerToAvailableArea(mAnimatedView, config,
                formCombinationInfo, null, cellIndex);
    }
}
