package com.huawei.android.launcher.foldable.animation;

import android.graphics.PointF;
import android.view.View;

import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.utils.Logger;

/**
 * Moves one view of a page over a multi-fold change, from where it stood before the fold to its new
 * place, on the creator's curve. A card (ability form or card folder) also fades and scales with the
 * multi-fold card helper, whose animators play with the move.
 */
public class MultiFoldAnimationHelper extends BasicAnimationHelper {
    private static final String TAG = "MultiFoldAnimationHelper";

    private final MultiFoldAnimationCreator mAnimCreator;

    private final BasicAnimationHelper mCardHelper;

    public MultiFoldAnimationHelper(View view, MultiFoldAnimationCreator animCreator, int oldDisplayWidth,
            int displayWidth, boolean isSameOrigin) {
        super(view, oldDisplayWidth, displayWidth);
        mAnimCreator = animCreator;
        mIsSameOrigin = isSameOrigin;
        if (view instanceof AbilityFormHostView || view instanceof AbilityFormStackGroup
                || view instanceof FormCombinationGroupView) {
            mCardHelper = new MultiCardAbilityAnimationHelper(view, oldDisplayWidth, displayWidth);
        } else if (view instanceof CardFolder) {
            mCardHelper = new MultiCardFolderAnimationHelper(view, oldDisplayWidth, displayWidth);
        } else {
            mCardHelper = null;
        }
        if (mCardHelper != null) {
            mCardHelper.mIsSameOrigin = isSameOrigin;
        }
    }

    @Override
    protected void initTransformValue() {
        super.initTransformValue();
        if (mCardHelper != null) {
            mCardHelper.initTransformValue();
        }
    }

    @Override
    protected void updateTransformValue() {
        super.updateTransformValue();
        if (mCardHelper != null) {
            mCardHelper.updateTransformValue();
        }
    }

    @Override
    protected void createTranslateAnimation() {
        if (mTarget == null) {
            Logger.err(TAG, "createTranslateAnimation the mTarget is null");
            return;
        }
        // A screen that keeps its origin shows the view's old place unshifted; else it moves with
        // the width change.
        float shift = mIsSameOrigin ? 0 : mDeltaDispWidth;
        PointF trans = new PointF(mxCenterPosition.start + shift - mxCenterPosition.end,
                myCenterPosition.start - myCenterPosition.end);
        mTranslateAnimator = mAnimCreator.createIconTransAnim(mTarget, mxCenterPosition.end, trans);
        // The view shows at its old place until the set plays; the creator moves widgets only
        // horizontally.
        mTarget.setTranslationX(trans.x);
        recordAnimPropChange(mTarget, AnimationProperty.TRANSLATION_X);
        if (!(mTarget instanceof LauncherAppWidgetHostView)) {
            mTarget.setTranslationY(trans.y);
            recordAnimPropChange(mTarget, AnimationProperty.TRANSLATION_Y);
        }
        mAnimatorList.add(mTranslateAnimator);
    }

    @Override
    protected void createAlphaAnimation() {
        if (mCardHelper != null) {
            mCardHelper.createAlphaAnimation();
        }
    }

    @Override
    protected void createOverlayFadAnimation() {
        if (mCardHelper != null) {
            mCardHelper.createOverlayFadAnimation();
        }
    }

    @Override
    protected void createScaleAnimation() {
        if (mCardHelper != null) {
            mCardHelper.createScaleAnimation();
            // the card's fade and scale play in the fold set beside the move
            mAnimatorList.addAll(mCardHelper.getAnimatorList());
        }
    }

    @Override
    protected void clearAll() {
        if (mCardHelper != null) {
            mCardHelper.clearAll();
        }
        super.clearAll();
    }
}
