package com.huawei.uikit.hwexpandablerecyclerview.widget;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.uikit.hwcommon.anim.HwCubicBezierInterpolator;
import com.huawei.uikit.hwrecyclerview.widget.HwDefaultItemAnimator;

/**
 *  This class controls the moving animation for item View in the {@link HwExpandableRecyclerView}.it can assign duration and interpolator for item View.
 *
 */

public class HwExpandableItemAnimator extends HwDefaultItemAnimator {
    /**
     * Duration of animation for removing item.
     */
    private static final long REMOVE_DURATION = 200L;

    /**
     * Duration of animation for adding item.
     */
    private static final long ADD_DURATION = 250L;

    /**
     * Duration of animation for moving(expanding) item.
     */
    private static final long MOVE_DURATION = 250L;

    /**
     * Duration of animation for moving (collapsing) item.
     */
    private static final long COLLAPSE_MOVE_DURATION = 200L;

    /**
     * The z coordinate data of the animation for deleting item
     */
    private static final float REMOVE_Z = -1;

    /**
     * The z coordinate data of the animation for adding item
     */
    private static final float ADD_Z = 0;

    /**
     * The curve's control points are (0.2, 0) and (0.2, 1).
     */
    private static final float BEZIER_X1 = 0.2F;

    private static final float BEZIER_X2 = 0.2F;

    private Interpolator interpolator = new HwCubicBezierInterpolator(BEZIER_X1, 0, BEZIER_X2, 1.0F);

    @Override
    public long getAddDuration() {
        // Reports zero. defineAnimateAddData sets the duration on the animator itself.
        return 0;
    }

    @Override
    public long getChangeDuration() {
        return 0;
    }

    @Override
    public long getMoveDuration() {
        return 0;
    }

    @Override
    public long getRemoveDuration() {
        return 0;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        if (holder.itemView != null) {
            // Added rows sit at Z 0, above removed rows at -1.
            ViewCompat.setZ(holder.itemView, ADD_Z);
        }
        return super.animateAdd(holder);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (holder.itemView != null) {
            // Drops the removed row below its siblings, so rows sliding into its place are drawn
            // over it.
            ViewCompat.setZ(holder.itemView, REMOVE_Z);
        }
        return super.animateRemove(holder);
    }

    @Override
    protected void defineAnimateAddData(ViewPropertyAnimator animation) {
        if (animation == null) {
            return;
        }
        animation.setDuration(ADD_DURATION).setInterpolator(interpolator);
    }

    @Override
    protected void defineAnimateMoveData(int delta, ViewPropertyAnimator moveAnimation) {
        if (moveAnimation == null) {
            return;
        }

        //Shrink down when movement is negative
        if (delta < 0) {
            // 200 ms matches REMOVE_DURATION, so rows closing the gap finish together with the
            // removed children.
            moveAnimation.setDuration(COLLAPSE_MOVE_DURATION);
            moveAnimation.setInterpolator(interpolator);
        } else {
            // 250 ms matches ADD_DURATION, so rows pushed down finish together with the inserted
            // children.
            moveAnimation.setDuration(MOVE_DURATION);
            moveAnimation.setInterpolator(interpolator);
        }
    }

    @Override
    protected void defineAnimateRemoveData(ViewPropertyAnimator animation) {
        if (animation == null) {
            return;
        }

        animation.setDuration(REMOVE_DURATION).setInterpolator(interpolator);
    }
}
