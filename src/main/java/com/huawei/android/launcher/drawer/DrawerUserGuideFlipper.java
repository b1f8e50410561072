/*
 * Rotates through user-guide child views, at most four flips per period of window visibility, and
 * forwards navigation updates to an attached quick navigation view. Flipping restarts each time
 * the window becomes visible again, though not the first time. When the window is hidden, flipping
 * stops, the counter resets and the first child is shown. Before each layout, text and arrow
 * children are recoloured black or white to suit the wallpaper, and the view stays invisible while
 * the launcher is in edit mode.
 */
package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.huawei.android.launcher.BaseQuickNavigationView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;

/**
 *
 * Flips between different types of user guides.
 *
 */
public class DrawerUserGuideFlipper extends ViewFlipper {

    /*
     * flip times.
     */
    private int mFlipTimes;

    // Drawer's quick navmap view
    private BaseQuickNavigationView mBaseNavView;

    private Launcher mLauncher;

    /**
     * The first change to a visible window only clears this flag without starting flipping; later
     * ones start it.
     */
    private boolean mIsFirstTimeVisible = true;

    /**
     * Resolved once in the constructor and used whenever the wallpaper calls for black text.
     */
    private final int mBlackTextColor;

    /**
     *
     * @param context context
     * @param attrs attrs
     */
    public DrawerUserGuideFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the launcher singleton and its resources, so this view must be inflated while a
        // launcher instance exists.
        this.mLauncher = Launcher.getLauncher();
        mBlackTextColor = mLauncher.getResources().getColor(R.color.textview_black_color, null);
    }

    /**
     * the method inner refresh quick nav view
     * @param currentScreen refresh desk top current screen
     */
    public void refreshQuickNavView(int currentScreen) {
        // Every navigation method here is a no-op until setQuickNavView has attached a view.
        if (mBaseNavView != null) {
            mBaseNavView.setCurrentScreen(currentScreen);
            mBaseNavView.invalidate();
        }
    }

    /**
     * the method inner refresh quick nav view.
     * @param currentProgress current scroll progress
     */
    public void refreshQuickNavView(float currentProgress) {
        if (mBaseNavView != null) {
            mBaseNavView.setCurrentScrollProgress(currentProgress);
            mBaseNavView.invalidate();
        }
    }

    /**
     * Sets whether the quick navigation view scrolls directly.
     * @param isScrollNaviDirectlyWithAnim is
     */
    public void setScrollNaviDirectlyWithAnim(boolean isScrollNaviDirectlyWithAnim) {
        if (mBaseNavView != null) {
            mBaseNavView.setScrollNaviDirectly(isScrollNaviDirectlyWithAnim);
        }
    }

    public void setIsNavMouseScroll(boolean isMouseScroll) {
        if (mBaseNavView != null) {
            mBaseNavView.setIsMouseScroll(isMouseScroll);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // In edit mode any requested visibility becomes INVISIBLE, and because startFlipping
        // checks getVisibility, flipping cannot start then either.
        if (mLauncher != null && mLauncher.isInEditMode()) {
            super.setVisibility(INVISIBLE);
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recolouring runs on every layout pass, before the superclass positions the children.
        changeUserGuideViewColor();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        boolean isVisible = (visibility == VISIBLE);
        if (mIsFirstTimeVisible && isVisible) {
            mIsFirstTimeVisible = false;
            return;
        }
        if (isVisible) {
            Logger.info(" DrawerUserGuideFlipper ", "window visble, start flip");
            startFlipping();
        } else {
            // when window is invisible, reset flip times
            Logger.info(" DrawerUserGuideFlipper ", "window invisible, reset flip times");
            stopFlipping();
            mFlipTimes = 0;
            // Go back to the first guide.
            setDisplayedChild(0);
        }
    }

    @Override
    public void showNext() {
        // The count is checked before advancing, so four flips happen per visible period, and the
        // fifth call stops auto-flipping instead of moving on; only hiding the window resets the
        // count.
        if (mFlipTimes >= 4) {
            Logger.info(" DrawerUserGuideFlipper ", "flip time exceeds threshhold times, stop flipping user guides");
            stopFlipping();
            return;
        }
        super.showNext();
        mFlipTimes++;
    }

    @Override
    public void startFlipping() {
        // Flipping starts only while this view itself is VISIBLE, so calls made during edit mode
        // or while hidden are ignored.
        if (getVisibility() == VISIBLE) {
            super.startFlipping();
        }
    }

    @Override
    public void setInAnimation(Context context, int resourceID) {
        // Both animation overrides load the resource and swap in the cubic bezier interpolator
        // before installing the animation.
        Animation inAnimation = AnimationUtils.loadAnimation(context, resourceID);
        inAnimation.setInterpolator(getContext(), R.interpolator.cubic_bezier_interpolator_type_20_80);
        super.setInAnimation(inAnimation);
    }

    @Override
    public void setOutAnimation(Context context, int resourceID) {
        Animation outAnimation = AnimationUtils.loadAnimation(context, resourceID);
        outAnimation.setInterpolator(getContext(), R.interpolator.cubic_bezier_interpolator_type_20_80);
        super.setOutAnimation(outAnimation);
    }

    public void refreshArrowViewMarginInVerticalDock() {
        Logger.info(" DrawerUserGuideFlipper ", "refresh Arrow view's margin for vertical dock");
        // Only arrow children with FrameLayout params change: their margins are zeroed and gravity
        // is centred, while other children keep their layout.
        int childSize = getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = getChildAt(i);
            if (child instanceof UserGuideArrowView) {
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams arrawViewLPs = (FrameLayout.LayoutParams) layoutParams;
                    arrawViewLPs.setMargins(0, 0, 0, 0);
                    arrawViewLPs.gravity = Gravity.CENTER;
                    child.setLayoutParams(arrawViewLPs);
                }
            }
        }
    }

    private void changeUserGuideViewColor() {
        // Text children receive the colour as text colour and arrow children as arrow colour,
        // while any other child is left as it is.
        int textColor = WallpaperResolver.isTextBlack() ? mBlackTextColor : Color.WHITE;
        int childSize = getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = getChildAt(i);
            if (child instanceof UserGuideTextView) {
                ((UserGuideTextView) child).setTextViewColor(textColor);
            } else if (child instanceof UserGuideArrowView) {
                ((UserGuideArrowView) child).setArrowViewColor(textColor);
            }
        }
    }

    public BaseQuickNavigationView getQuickNavView() {
        return mBaseNavView;
    }

    /**
     * The new view is used from the next refresh call onward, and null turns the navigation
     * methods back into no-ops.
     */
    public void setQuickNavView(BaseQuickNavigationView baseNavView) {
        mBaseNavView = baseNavView;
    }
}
