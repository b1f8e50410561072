/*
 * Builds the shortcut popup row list and drives its open and close animations. After inflation,
 * onFinishInflate finds the inner LinearLayout, and addShortcutView appends rows to it while
 * keeping the valid deep-shortcut rows in a separate list that getDeepShortcutViews returns. The
 * touch listener records the last down or move point, which onLongClick then uses to work out how
 * far the dragged icon sits from the touch. The open and close animations combine the base popup
 * animation with a scale animation on every deep-shortcut icon in the layout.
 */
package com.huawei.android.launcher.productive;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.anim.PropertyListBuilder;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.popup.PopupItemView;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class PcShortcutsItemView extends PopupItemView implements View.OnLongClickListener, View.OnTouchListener {

    /**
     * Null until onFinishInflate runs; adding rows, the animations and the getters all need it
     * set.
     */
    private LinearLayout mShortcutsLayout;

    private final Point mIconShift = new Point();

    /**
     * In the touched view's coordinates, written only on down and move events.
     */
    private final Point mIconLastTouchPos = new Point();

    /**
     * Holds only rows that passed isValidDeepShortcutView when added as SHORTCUT items; other rows
     * live only in the layout.
     */
    private final List<DeepShortcutView> mDeepShortcutViews = new ArrayList<>(8);

    // pc launcher
    private PcHomeLauncher mLauncher;

    public PcShortcutsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PcShortcutsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The launcher is fetched once at construction, so every later call uses the same
        // instance.
        mLauncher = PcHomeLauncher.getLauncher();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mShortcutsLayout = (LinearLayout) findViewById(R.id.popup_item_shortcut);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            Logger.warn("PcShortcutsItemView ", "onTouch input param is null.");
            return false;
        }
        // Touch location needed to align drag location to finger
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            mIconLastTouchPos.set((int) event.getX(), (int) event.getY());
        }
        // Returns false so the touch still reaches the view's click and long-click handling.
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == null) {
            Logger.warn("PcShortcutsItemView ", "onLongClick input param is null.");
            return false;
        }

        // Only handle shortcut items inside a deep shortcut view
        if (!(view.getParent() instanceof DeepShortcutView && view.getTag() instanceof ShortcutInfo)) {
            // Rows that are not inside a DeepShortcutView, or whose tag is not a ShortcutInfo, are
            // left to other handlers.
            return false;
        }

        if (!mLauncher.isDraggingEnabled()) {
            return false;
        }

        // Skip if a drag is already in progress
        if (mLauncher.getDragController().isDragging()) {
            return false;
        }

        // Stop drawing the icon in the shortcut view
        DeepShortcutView sv = (DeepShortcutView) view.getParent();
        sv.setWillDrawIcon(false);

        // Shift the icon to align with the touch point
        mIconShift.x = mIconLastTouchPos.x - sv.getMeasuredWidth() / 2;
        mIconShift.y = mIconLastTouchPos.y - sv.getMeasuredHeight();
        // Close the folder and enter full screen
        mLauncher.closeFolder();
        mLauncher.fullScreen(true);
        // Returns false even after doing the work, so the long click is not reported as consumed.
        return false;
    }

    /**
     * Add shortcut view.
     *
     * @param view is View
     * @param item is PcPopupPopulator.Item
     */
    public void addShortcutView(View view, PcPopupPopulator.Item item) {
        if (view == null) {
            return;
        }
        // An index of -1 makes addView append the row at the end.
        addShortcutView(view, item, -1);
    }

    private void addShortcutView(View view, PcPopupPopulator.Item item, int index) {
        // Add any deep shortcuts to our list
        if (item == PcPopupPopulator.Item.SHORTCUT && view instanceof DeepShortcutView) {
            // The row is added to the layout even when it fails the check; it is then only left
            // out of the tracked list.
            DeepShortcutView sv = (DeepShortcutView) view;

            if (isValidDeepShortcutView(sv)) {
                mDeepShortcutViews.add(sv);
            }
        }
        // On each append, the divider of the child that was last so far is shown.
        if (mShortcutsLayout.getChildCount() > 0) {
            // Checked before the new view is added, so the divider belongs to the row that was
            // last until now.
            View topView = mShortcutsLayout.getChildAt(mShortcutsLayout.getChildCount() - 1);
            if (topView instanceof DeepShortcutView) {
                topView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }
        mShortcutsLayout.addView(view, index);
    }

    /**
     * Check whether the input view is valid or not.
     *
     * @param sv is DeepShortcutView
     * @return boolean
     */
    public static boolean isValidDeepShortcutView(DeepShortcutView sv) {
        if (sv == null) {
            return false;
        }
        if (sv.getIconView() instanceof ImageView && (ImageView) sv.getIconView() == null) {
            return false;
        }

        // A BubbleTextView row without bubble text, or with null text, is rejected.
        if (sv.getTextView() instanceof BubbleTextView && (sv.getBubbleText() == null
            || sv.getBubbleText().getText() == null)) {
            return false;
        }
        return true;
    }

    /**
     * Get deepShortcutViews.
     *
     * @param isReverse Reverse the result if true.
     * @return List<DeepShortcutView>
     */
    public List<DeepShortcutView> getDeepShortcutViews(boolean isReverse) {
        if (isReverse) {
            // Collections.reverse changes the stored list in place, so each call with true flips
            // the order again and callers get the live list, not a copy.
            Collections.reverse(mDeepShortcutViews);
        }
        return mDeepShortcutViews;
    }

    @Override
    public Animator createOpenAnimation(boolean animate, boolean layered) {
        AnimatorSet openAnimatorSet = LauncherAnimUtils.createAnimatorSet();
        Animator superAnimation = super.createOpenAnimation(animate, layered);
        openAnimatorSet.play(superAnimation);
        // Only DeepShortcutView rows are animated; other children appear with the base animation
        // alone.
        int childCount = mShortcutsLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            if (mShortcutsLayout.getChildAt(i) instanceof DeepShortcutView) {
                DeepShortcutView shortcutItem = (DeepShortcutView) mShortcutsLayout.getChildAt(i);
                View icon = shortcutItem.getIconView();
                // Icons start at scale 0 and grow to 1 in the same set as the base animation, so
                // both play together.
                icon.setScaleX(0.0f);
                icon.setScaleY(0.0f);
                PropertyListBuilder propertyListBuilder1 = new PropertyListBuilder();
                propertyListBuilder1.scale(1.0f);
                openAnimatorSet.play(LauncherAnimUtils.ofPropertyValuesHolder(icon,
                    propertyListBuilder1.build()));
            }
        }
        return openAnimatorSet;
    }

    @Override
    public Animator createCloseAnimation(boolean animate, boolean layered, long duration) {
        AnimatorSet closeAnimationSet = LauncherAnimUtils.createAnimatorSet();
        Animator superAnimator = super.createCloseAnimation(animate, layered, duration);
        closeAnimationSet.play(superAnimator);
        int childCount = mShortcutsLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            if (mShortcutsLayout.getChildAt(i) instanceof DeepShortcutView) {
                DeepShortcutView shortcutItem = (DeepShortcutView) mShortcutsLayout.getChildAt(i);
                View icon = shortcutItem.getIconView();
                // Icons are reset to full size first, so the shrink to 0 starts from scale 1 even
                // if the open animation never finished.
                icon.setScaleX(1.0f);
                icon.setScaleY(1.0f);
                PropertyListBuilder propertyListBuilder1 = new PropertyListBuilder();
                propertyListBuilder1.scale(0f);
                closeAnimationSet.play(LauncherAnimUtils.ofPropertyValuesHolder(icon,
                    propertyListBuilder1.build()));
            }
        }
        return closeAnimationSet;
    }

    /**
     * Get shortcuts layout.
     *
     * @return LinearLayout is shortcuts layout.
     */
    public LinearLayout getShortcutsLayout() {
        return mShortcutsLayout;
    }

    /**
     * Get the text view of the deep shortcut at the given index
     *
     * @param index test index
     * @return Optional<View>
     */
    public Optional<View> getDeepShortcutTextView(int index) {
        // An index outside the layout, or one pointing at a row that is not a DeepShortcutView,
        // gives an empty result.
        if (index < 0 || index >= mShortcutsLayout.getChildCount()) {
            return Optional.empty();
        }
        if (mShortcutsLayout.getChildAt(index) instanceof DeepShortcutView) {
            return Optional.of(((DeepShortcutView) mShortcutsLayout.getChildAt(index)).getBubbleText());
        }
        return Optional.empty();
    }
}
