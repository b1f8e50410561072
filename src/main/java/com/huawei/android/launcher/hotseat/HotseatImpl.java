/*
 * Declares what a dock implementation must provide: cell geometry and index-to-cell mapping,
 * cell-count control, reset flags, and view callbacks for inflate, measure, layout, insets and
 * visibility. Optional features (recent, mobile and cockpit areas, dock line, task loading, unlock
 * animation, blur release) have default bodies that only log at verbose level or return zero,
 * null, an empty Optional or an empty list. HotseatManager.createHotseatImpl chooses the
 * implementation: FoldHotseatImpl, ProductivityHotseatImpl or NormalHotseatImpl.
 */
package com.huawei.android.launcher.hotseat;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public interface HotseatImpl {
    void init(Context context, Hotseat hotseat);

    void setup(Launcher launcher, Hotseat hotseat);

    /**
     * The default attach and detach hooks have no side effects beyond a verbose log, so
     * implementations override them only when they need per-window setup or teardown.
     */
    default void onAttachedToWindow() {
        Logger.verbose("onAttachedToWindow");
    }

    default void onDetachedFromWindow() {
        Logger.verbose("onDetachedFromWindow");
    }

    int getOrderInHotseat(int x, int y);

    int getLayoutChildCount();

    /**
     * An implementation without recent, mobile or cockpit areas reports zero shown children for
     * each by default.
     */
    default int getRecentChildShowCount() {
        return 0;
    }

    default int getMobileChildShowCount() {
        return 0;
    }

    default int getCockpitChildShowCount() {
        return 0;
    }

    CellLayout getLayout();

    /**
     * By default this returns a plain null rather than an Optional like getMobileLayout, so
     * callers must null-check it.
     */
    default CellLayout getRecentLayout() {
        return null;
    }

    int indexToCellX(int index);

    int indexToCellY(int index);

    int getHotSeatCellCount();

    void setCellCount(int xCount, int yCount);

    /**
     * Both dock-line accessors default to null, meaning there is no dock line area or dock line
     * view.
     */
    default FrameLayout getDockLineArea() {
        return null;
    }

    default View getDockLine() {
        return null;
    }

    default void relayoutHotseat() {
        Logger.verbose("relayoutHotseat");
    }

    default void resetDockRecentState(boolean repeatNumChanged) {
        Logger.verbose("resetDockRecentState");
    }

    default void loadMobileTask() {
        Logger.verbose("loadMobileTask");
    }

    default void loadRecentTask() {
        Logger.verbose("loadRecentTask");
    }

    /**
     * Remove Recent FrameLayout
     *
     * @param view FrameLayout
     * @param shouldSetInVisible boolean
     * @param shouldRemoveView boolean
     * @param needToRestoreInitLayoutParams boolean, for restore the view's initLayoutParams
     */
    default void removeRecentView(View view, boolean shouldSetInVisible, boolean shouldRemoveView,
        boolean needToRestoreInitLayoutParams) {
        Logger.verbose("removeRecentView");
    }

    default void changeDockIconSize(CellLayout layout) {
        Logger.verbose("changeDockIconSize");
    }

    /**
     * An empty Optional means no mobile area, and the same holds for the cockpit control area
     * below.
     */
    default Optional<CellLayout> getMobileLayout() {
        return Optional.empty();
    }

    default Optional<CellLayout> getCockpitControlLayout() {
        return Optional.empty();
    }

    /**
     * The reset flag is held entirely by the implementation; the interface only defines how it is
     * read and written.
     */
    boolean isResetDockLayout();

    void setResetDockLayout(boolean isResetDockLayout);

    void resetLayout();

    void onFinishInflateImpl();

    void onMeasureImpl(int widthMeasureSpec, int heightMeasureSpec);

    void onLayoutImpl(boolean changed, int left, int top, int right, int bottom);

    void setInsetsImpl(Rect insets);

    void notifyVisibilityChange(boolean isVisible);

    /**
     * By default no views are returned and nothing is added to the given AnimatorSet; the empty
     * list is immutable, so callers must not add to it.
     */
    default List<View> getHotseatViewListForUnlockAnim(AnimatorSet animatorSet) {
        Logger.verbose("getHotseatViewListForUnlockAnim");
        return Collections.emptyList();
    }

    default void releaseHotseatBlurBackground() {
        Logger.verbose("releaseHotseatBlurBackground");
    }

    void confirmDockGridSize();

}
