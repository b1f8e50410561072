package com.huawei.android.launcher.abilityform.view.formstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.R;

import huawei.android.widget.SwipeLayout;

/**
 * Swipe surface view in swipe layout. This class keeps the delete image vertically centered in the visible area.
 */
public class SwipeSurfaceView extends RelativeLayout {
    private float mFormHeight;

    private float mDelImageOffset = 0.0F;

    public SwipeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRotationX(float rotationX) {
        // Every rotation change re-centers the delete image, so the image follows the form as it
        // tilts.
        super.setRotationX(rotationX);
        swipeDelImageCenterVertical(rotationX);
    }

    /**
     * Swipe image always center on the vertical direction
     *
     * @param rotationX The angle in degrees around the horizontal axis
     */
    private void swipeDelImageCenterVertical(float rotationX) {
        // swipe the delete image always center on the vertical
        if (Float.compare(mFormHeight, 0f) > 0 && getParent() instanceof SwipeLayout) {
            SwipeLayout parent = (SwipeLayout) getParent();
            View delImage = parent.findViewById(R.id.img_delete);
            if (delImage == null) {
                return;
            }
            // Nothing happens until the adapter sets a positive form height. A 45 degree rotation
            // halves the height, so a 400px form gives 200px and a shift of -100px.
            float scale = 1 - Math.abs(rotationX) / 90;
            float scaleHeight = scale * mFormHeight;
            // offset that centers the image within the rotated form height
            float centerVertical = (scaleHeight - mFormHeight) / 2;

            if (!(parent.getParent() instanceof FormStackEditPageView)) {
                delImage.setTranslationY(centerVertical);
                return;
            }
            FormStackEditPageView parentView = (FormStackEditPageView) parent.getParent();
            float delHeight = delImage.getHeight();
            float visiableMaxHeight = parentView.calculateFormShowSize(parent);
            // keep the image inside the visible part of the form
            if ((scaleHeight - delHeight) / 2 + delHeight > visiableMaxHeight) {
                // If the centered image would pass the visible limit, it is pinned to the bottom
                // of the visible part. When that part is shorter than the image, it is pinned at
                // half the image height instead.
                float offset = mDelImageOffset + delHeight / 2;
                if (Float.compare(visiableMaxHeight, delHeight) > 0) {
                    offset = visiableMaxHeight - delHeight / 2 - mDelImageOffset;
                }
                // to make image center vertical visible
                centerVertical = offset - mFormHeight / 2;
            }
            delImage.setTranslationY(centerVertical);
        }
    }

    public void setFormHeight(float formHeight) {
        mFormHeight = formHeight;
    }
}
