/*
 * Animates a card folder back from a resize, using one shared instance that tracks whether the
 * animation is running. For each ItemConfig it first records the view's current layout position,
 * plus size for the background, as the "target", then animates from those values back to the
 * config's initial values over 300 ms in one AnimatorSet. The background animator also drives the
 * resize frame, whose height is the background height minus the folder name's measured height.
 * When the set ends, the listener restores alphas, removes the animated views, clears the config
 * list, records whether a finger is still down and snaps the frame back to the folder.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderResizeFrame;
import com.huawei.android.launcher.cardfolder.CardFolderResizeFrame.ItemConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Card folder resize reverse animations
 *
 */
public class CardFolderResizeReverseAnimation {
    /**
     * Assigned when an animation starts and set to null by the end listener; cancelAnimation works
     * through this reference.
     */
    private AnimatorSet mAnimatorSet;

    // identify whether it is in reverse animation or not
    private boolean mIsInReverseAnimation = false;

    // set when the reverse animation ends while a finger is down
    private boolean mIsReverseAnimationEndAndFingerDown = false;

    /**
     * Private so that getInstance is the only way to get the shared instance.
     */
    private CardFolderResizeReverseAnimation() {
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * then.
     */
    private static class SingletonHolder {
        private static final CardFolderResizeReverseAnimation CARD_FOLDER_ANIMATION
                = new CardFolderResizeReverseAnimation();
    }

    public static synchronized CardFolderResizeReverseAnimation getInstance() {
        return SingletonHolder.CARD_FOLDER_ANIMATION;
    }

    /**
     * Start the reverse animation of card folder and cardfolder icons.
     *
     * @param cardFolder the target card folder
     * @param itemConfigList the ItemConfig list of card folder items
     * @param cardFolderResizeFrame cardFolderResizeFrame
     */
    public void startResizeReverseAnimation(
            final CardFolder cardFolder,
            final List<ItemConfig> itemConfigList,
            final CardFolderResizeFrame cardFolderResizeFrame) {
        if (cardFolder == null || itemConfigList == null || cardFolderResizeFrame == null) {
            return;
        }
        // new an AnimatorSet
        mAnimatorSet = AnimationManager.createInterruptAnimSet(8,
                AnimationManager.InterruptType.END);
        // Child animators are collected here and later run together by mAnimatorSet.
        CopyOnWriteArrayList<Animator> animatorSet = new CopyOnWriteArrayList<>();

        // iterator all itemConfig, add corresponding animations
        for (ItemConfig config : itemConfigList) {
            // Configs without a view or without DragLayer layout params get no animator, but the
            // end listener still removes their views from any ViewGroup parent.
            if (config != null && config.getImageView() != null
                    && config.getImageView().getLayoutParams() instanceof DragLayer.LayoutParams) {
                // The background records both size and position because its animator resizes and
                // moves both the view and the resize frame.
                if (config.getIsBackground()) {
                    // save background targetWidth and targetHeight
                    config.setTargetWidth(config.getImageView().getLayoutParams().width);
                    config.setTargetHeight(config.getImageView().getLayoutParams().height);
                    config.setTargetX(
                            ((DragLayer.LayoutParams) config.getImageView().getLayoutParams())
                                    .getX());
                    config.setTargetY(
                            ((DragLayer.LayoutParams) config.getImageView().getLayoutParams())
                                    .getY());
                    // add background reverse animation
                    addBackgroundAnimation(animatorSet, config, cardFolderResizeFrame, cardFolder);
                } else {
                    // save targetX and targetY
                    config.setTargetX(
                            ((DragLayer.LayoutParams) config.getImageView().getLayoutParams())
                                    .getX());
                    // Plain items record only position because their animator only moves them.
                    config.setTargetY(
                            ((DragLayer.LayoutParams) config.getImageView().getLayoutParams())
                                    .getY());
                    // add each item reverse animation
                    addItemReverseAnimation(animatorSet, config);
                }
            }
        }

        // add start and end listener
        addStartEndListener(mAnimatorSet, cardFolder, itemConfigList, cardFolderResizeFrame);
        // play together animation
        mAnimatorSet.playTogether(animatorSet);
        // start play animation
        mAnimatorSet.start();
    }

    // add start and end listener
    private void addStartEndListener(
            AnimatorSet animatorSet,
            final CardFolder cardFolder,
            final List<ItemConfig> itemConfigList,
            final CardFolderResizeFrame cardFolderResizeFrame) {
        // If any of these is missing no listener is attached, so the running flag is never set and
        // none of the end cleanup runs.
        if (cardFolder == null || itemConfigList == null || cardFolderResizeFrame == null
                || cardFolder.getCardFolderWorkspace() == null || cardFolder.mFolderName == null
                || Launcher.getLauncher() == null) {
            return;
        }
        final DragLayer dragLayer = Launcher.getLauncher().getDragLayer();
        if (dragLayer == null) {
            return;
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Callers read this through getIsInReverseAnimation to tell that the reverse
                // animation is under way.
                mIsInReverseAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // change alpha value for cardFolderWorkspace, mFolderName and FrameLayout
                cardFolder.getCardFolderWorkspace().setAlpha(1.0f);
                // Alphas go back to fully opaque for the workspace, the folder name and the resize
                // frame.
                cardFolder.mFolderName.setAlpha(1.0f);
                cardFolderResizeFrame.setAlpha(1.0f);

                // remove item views from their parents
                for (ItemConfig config : itemConfigList) {
                    // Removes each animated view from its parent once the animation is over.
                    if (config != null && config.getImageView() != null
                            && config.getImageView().getParent() instanceof ViewGroup) {
                        ((ViewGroup) config.getImageView().getParent())
                                .removeView(config.getImageView());
                    }
                }

                // set mIsInReverseAnimation to false, delete all itemConfig in list
                mIsInReverseAnimation = false;
                // Clears the caller's own list, so the caller sees it empty afterwards and the
                // list must support clear.
                itemConfigList.clear();

                // reset the recorded down position
                dragLayer.reInitDownPosition();

                // After the reset, a down X other than -1 means a finger is still on the screen.
                // This flag stays set until a caller clears it with
                // setIsReverseAnimationEndAndFingerDown.
                if (dragLayer.getActionDownX() != -1) {
                    mIsReverseAnimationEndAndFingerDown = true;
                }

                // snap the resize frame to the card folder
                cardFolderResizeFrame.snapToCardfolder(false,
                        cardFolder, false);

                // set mAnimatorSet null
                mAnimatorSet = null;
            }
        });

    }

    // add background reverse animation
    private void addBackgroundAnimation(
            final List<Animator> animatorSet,
            final ItemConfig config,
            final CardFolderResizeFrame cardFolderResizeFrame,
            final CardFolder cardFolder) {
        if (animatorSet == null || config == null || cardFolderResizeFrame == null
                || cardFolder == null || cardFolder.mFolderName == null
                || config.getImageView() == null
                || !(config.getImageView().getLayoutParams() instanceof DragLayer.LayoutParams)
                || !(cardFolderResizeFrame.getLayoutParams() instanceof DragLayer.LayoutParams)) {
            return;
        }

        // The fraction runs from 0 to 1, taking each value from its recorded current "target" back
        // to its initial value.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator1) {
                if (valueAnimator1 != null
                        && valueAnimator1.getAnimatedValue() instanceof Float) {
                    float fraction = (float) valueAnimator1.getAnimatedValue();
                    // set ImageView width,height,x,and y
                    DragLayer.LayoutParams imageViewlp = (DragLayer.LayoutParams) config
                            .getImageView().getLayoutParams();
                    // Example: target X 100, initial X 40 and fraction 0.25 give 100 + (40 - 100)
                    // * 0.25 = 85.
                    imageViewlp.setX((int) (config.getTargetX() + (config.getInitX()
                            - config.getTargetX())
                            * fraction));
                    imageViewlp.setY((int) (config.getTargetY() + (config.getInitY()
                            - config.getTargetY())
                            * fraction));
                    imageViewlp.width = (int) (config.getTargetWidth() + (config.getInitWidth()
                            - config.getTargetWidth())
                            * fraction);
                    imageViewlp.height = (int) (config.getTargetHeight() + (config.getInitHeight()
                            - config.getTargetHeight())
                            * fraction);
                    // The layout params are changed in place, so a layout pass has to be requested
                    // for the new bounds to apply.
                    config.getImageView().requestLayout();

                    // set frameLayout width,height,x and y
                    DragLayer.LayoutParams lp = (DragLayer.LayoutParams) cardFolderResizeFrame
                            .getLayoutParams();
                    lp.width = (int) (config.getTargetWidth() + (config.getInitWidth()
                            - config.getTargetWidth())
                            * fraction);
                    // The frame follows the background except for its height, which leaves out the
                    // folder name: a background height of 400 with a 48 px name gives a frame
                    // height of 352.
                    lp.height = (int) (config.getTargetHeight() + (config.getInitHeight()
                            - config.getTargetHeight()) * fraction
                            - cardFolder.mFolderName.getMeasuredHeight());
                    lp.setX(
                            (int) (config.getTargetX()
                                    + (config.getInitX() - config.getTargetX())
                                    * fraction));
                    lp.setY((int) (config.getTargetY() + fraction * (config.getInitY()
                            - config.getTargetY())));
                    cardFolderResizeFrame.requestLayout();
                }
            }
        });
        // Same duration as the item animators, so all parts of the set finish together.
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(Curves.IOS_INTERPOLATOR);
        animatorSet.add(valueAnimator);
    }

    public boolean getIsInReverseAnimation() {
        return mIsInReverseAnimation;
    }

    /**
     * Set whether the reverse animation has ended while the finger is down.
     *
     * @param isReverse whether in reverse anim
     */
    public void setIsReverseAnimationEndAndFingerDown(boolean isReverse) {
        // Callers use this to clear the flag that the end listener sets when a finger is still
        // down.
        mIsReverseAnimationEndAndFingerDown = isReverse;
    }

    public boolean getIsReverseAnimationEndAndFingerDown() {
        return mIsReverseAnimationEndAndFingerDown;
    }

    private void addItemReverseAnimation(final List<Animator> animatorSet,
            final ItemConfig config) {
        if (animatorSet == null || config == null) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator1) {
                if (valueAnimator1 != null
                        && valueAnimator1.getAnimatedValue() instanceof Float) {
                    float fraction = (float) valueAnimator1.getAnimatedValue();
                    // Items move with View.setX and setY, starting from the X and Y recorded from
                    // their layout params.
                    config.getImageView().setX((config.getTargetX() + (config.getInitX()
                            - config.getTargetX()) * fraction));
                    config.getImageView().setY(config.getTargetY() + fraction * (config.getInitY()
                            - config.getTargetY()));

                }
            }
        });

        // No interpolator is set here, so items use the ValueAnimator default rather than the
        // background's curve.
        valueAnimator.setDuration(300);
        animatorSet.add(valueAnimator);
    }

    /**
     * Cancel the reverse animation
     */
    public void cancelAnimation() {
        // The reference is null when no animation has been started or after the last one ended.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
    }
}
