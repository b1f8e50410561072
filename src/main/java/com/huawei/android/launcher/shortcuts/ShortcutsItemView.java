/*
 * Hosts the deep-shortcut rows of an app's popup and starts a workspace drag when one of those
 * rows is long-pressed. onTouch records the last touch point. onLongClick uses that point to
 * offset the dragged icon, hides the row's icon, hands the row's bubble text to the workspace
 * drag, closes any folder and reports the event. Rows are appended through addShortcutView, which
 * also keeps a cache of shortcut-type rows for getDeepShortcutViews. The open and close animations
 * pair the base popup animation with scaling every shortcut icon in or out.
 */
package com.huawei.android.launcher.shortcuts;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.anim.PropertyListBuilder;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.PopupItemView;
import com.huawei.android.launcher.popup.PopupPopulator;
import com.huawei.android.launcher.report.LauncherReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This view contains the shortcuts for an app.
 */
public class ShortcutsItemView extends PopupItemView implements View.OnLongClickListener, View.OnTouchListener {
    private LinearLayout mShortcutsLayout;

    /**
     * Resolved once from the constructor's context and used for the drag checks, workspace access
     * and folder closing.
     */
    private Launcher mLauncher;

    // Touch handling
    private final Point mIconShift = new Point();
    /**
     * Last ACTION_DOWN or ACTION_MOVE position, in the touched view's coordinates, written by
     * onTouch and read by onLongClick; mIconShift is recomputed from it on each drag.
     */
    private final Point mIconLastTouchPos = new Point();

    /**
     * Cache to collect all views
     */
    private final List<DeepShortcutView> mDeepShortcutViews = new ArrayList<>(8);

    public ShortcutsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortcutsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before addShortcutView, the animation methods or the lookup methods, which all
        // dereference mShortcutsLayout.
        mShortcutsLayout = findViewById(R.id.deep_shortcuts);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Float coordinates are truncated to whole pixels.
            mIconLastTouchPos.set((int) motionEvent.getX(), (int) motionEvent.getY());
        }
        // We want the normal click behaviour, so don't consume the event.
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        // Only a child whose parent is a DeepShortcutView and whose tag is a ShortcutInfo can
        // start a drag; every branch, including one that starts a drag, returns false.
        if (!(view.getParent() instanceof DeepShortcutView) || !(view.getTag() instanceof ShortcutInfo)) {
            return false;
        }

        if (!mLauncher.isDraggingEnabled()) {
            return false;
        }

        if (mLauncher.getDragController().isDragging()) {
            return false;
        }

        DeepShortcutView sv = (DeepShortcutView) view.getParent();
        // The row's own icon is hidden while its bubble text is handed to the drag.
        sv.setWillDrawIcon(false);

        // Move the icon to align with the center-top of the touch point
        mIconShift.x = mIconLastTouchPos.x - sv.getMeasuredWidth() / 2;
        // Example: a touch at (120, 40) in a row measured 200 by 90 gives a shift of (120 - 100,
        // 40 - 90) = (20, -50).
        mIconShift.y = mIconLastTouchPos.y - sv.getMeasuredHeight();

        // The workspace is told about the item before beginDragShared, which takes this view's
        // parent as the drag source, so that parent must be a PopupContainerWithArrow.
        mLauncher.getWorkspace().onDragStartedWithItem(sv.getBubbleText());
        final DragOptions dragOptions = new DragOptions();
        mLauncher.getWorkspace().beginDragShared(sv.getBubbleText(), (PopupContainerWithArrow) this.getParent(),
                sv.getFinalInfo(), dragOptions, mIconShift);

        mLauncher.closeFolder();
        mLauncher.fullScreen(true, "ShortcutsItemView onLongClick");
        // Reported after the drag has begun; the tag was already checked to be a ShortcutInfo.
        reportLongClickShortcut((ShortcutInfo) view.getTag());

        return false;
    }

    private void reportLongClickShortcut(ShortcutInfo info) {
        // Each of these guards drops the report silently rather than failing.
        if (info == null) {
            return;
        }
        if (Launcher.getLauncher() == null) {
            return;
        }
        if (Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // The six placeholders are filled in order: the shortcut_id extra, the fixed scene,
        // launcher type, cell X, cell Y and the screen value.
        String action = "{\"shortcutid\":\"%s\", \"scene\":\"%s\","
                + "\"launcherType\":%d, \"cellX\":\"%s\", \"cellY\":\"%s\", \"screenId\":\"%s\"}";
        // Desktop items (container -100) report the screen index instead of the screen id
        LauncherReporter.reportData(this.getContext(), 1084, action,
                info.getIntent().getStringExtra("shortcut_id"), "DEEPSHORTCUT",
                LauncherApplication.getLauncherPolicy().getLauncherType(), info.getCellX(), info.getCellY(),
                info.getContainer() == -100L
                        ? Launcher.getLauncher().getWorkspace().getScreenIndexById(info.getScreenId())
                        : info.getScreenId());
    }

    /**
     * Adds the given item view to the container.
     */
    public void addShortcutView(View view, PopupPopulator.Item deepShortcutType) {
        // A null view is ignored; otherwise the view is appended, since index -1 makes
        // LinearLayout add it at the end.
        if (view == null) {
            return;
        }
        addShortcutView(view, deepShortcutType, -1);
    }

    private void addShortcutView(View view, PopupPopulator.Item deepShortcutType, int index) {
        if (deepShortcutType == PopupPopulator.Item.SHORTCUT) {
            // Only SHORTCUT rows enter the cache, and they are cast, so a SHORTCUT item must be a
            // DeepShortcutView; other item types are added to the layout only.
            mDeepShortcutViews.add((DeepShortcutView) view);
        }
        // Before appending, the current last child, if it is a shortcut row, shows its divider, so
        // a divider appears between a shortcut row and whatever follows it.
        if (mShortcutsLayout.getChildCount() > 0) {
            final View v = mShortcutsLayout.getChildAt(mShortcutsLayout.getChildCount() - 1);
            if (v instanceof DeepShortcutView) {
                v.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }
        mShortcutsLayout.addView(view, index);
    }

    /**
     * Returns all the shortcut views added by this container.
     */
    public List<DeepShortcutView> getDeepShortcutViews(boolean reversed) {
        // The cached list itself is reversed in place and returned, so two calls with true restore
        // the original order and all callers share the same list.
        if (reversed) {
            Collections.reverse(mDeepShortcutViews);
        }
        return mDeepShortcutViews;
    }

    @Override
    public Animator createOpenAnimation(boolean isContainerBelowIcon, boolean isContainerVerticallyCentered) {
        final AnimatorSet anim = LauncherAnimUtils.createAnimatorSet();
        // Each play call adds an animator with no ordering, so the base animation and every icon
        // scale run together.
        anim.play(super.createOpenAnimation(isContainerBelowIcon, isContainerVerticallyCentered));
        final int numItems = mShortcutsLayout.getChildCount();
        for (int i = 0; i < numItems; i++) {
            if (mShortcutsLayout.getChildAt(i) instanceof DeepShortcutView) {
                final View icon = ((DeepShortcutView) mShortcutsLayout.getChildAt(i)).getIconView();
                // Icons are set to zero scale up front so they begin hidden and grow to full size.
                icon.setScaleX(0);
                icon.setScaleY(0);
                anim.play(LauncherAnimUtils.ofPropertyValuesHolder(icon, new PropertyListBuilder().scale(1f).build()));
            }
        }
        return anim;
    }

    @Override
    public Animator createCloseAnimation(boolean isContainerBelowIcon, boolean isContainerVerticallyCentered,
            long duration) {
        final AnimatorSet anim = LauncherAnimUtils.createAnimatorSet();
        anim.play(super.createCloseAnimation(isContainerBelowIcon, isContainerVerticallyCentered, duration));
        final int numItems = mShortcutsLayout.getChildCount();
        for (int i = 0; i < numItems; i++) {
            if (mShortcutsLayout.getChildAt(i) instanceof DeepShortcutView) {
                final View icon = ((DeepShortcutView) mShortcutsLayout.getChildAt(i)).getIconView();
                // Icons are reset to full scale first so each shrink starts from 1 whatever scale
                // the icon held.
                icon.setScaleX(1f);
                icon.setScaleY(1f);
                anim.play(LauncherAnimUtils.ofPropertyValuesHolder(icon, new PropertyListBuilder().scale(0f).build()));
            }
        }
        return anim;
    }

    public View getDeepShortcutTextView(int i) {
        // The index is into the layout's children, not the shortcut cache; out-of-range indexes
        // and non-shortcut children give null.
        if (i < 0 || i >= mShortcutsLayout.getChildCount() || !(mShortcutsLayout.getChildAt(i) instanceof DeepShortcutView)) {
            return null;
        }
        return ((DeepShortcutView) mShortcutsLayout.getChildAt(i)).getBubbleText();
    }

    /**
    * Removes the given item views from the container.
    */
    public void removeShortcuts(List<DeepShortcutView> deepShortcuts) {
        // Views are removed from the layout only; the cache returned by getDeepShortcutViews is
        // not changed.
        deepShortcuts.forEach(dcs -> mShortcutsLayout.removeView(dcs));
    }

    public LinearLayout getShortcutsLayout() {
        return mShortcutsLayout;
    }
}
