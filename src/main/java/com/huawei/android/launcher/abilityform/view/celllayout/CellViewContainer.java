/*
 * Positions child views on a cell grid: setCellDimensions stores cell size, gaps and the column
 * count, and measureChild passes them to each child's CellLayoutParams through setup, then
 * measures the child to the exact width and height those params carry. layoutChild places the
 * child at the pixel position held in its params. A child whose params are flagged as dropped also
 * triggers a one-shot wallpaper drop command at its on-screen center during layout. Children can
 * be looked up by cell coordinate, and removal runs a shrink animation before detaching the view
 * and calling back.
 */
package com.huawei.android.launcher.abilityform.view.celllayout;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Optional;

/**
 ** 布局容器类.
 **/
public class CellViewContainer extends ViewGroup {
    private static final String TAG = "CellViewContainer ";

    /**
     * Current cell width, height and gaps; it has zero size until setCellDimensions is called, and
     * getLayoutInfo hands out this same instance.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    protected CellLayoutInfo mLayoutInfo = new CellLayoutInfo(0, 0);

    /**
     * Column count copied from the base layout and passed to every child's setup call.
     */
    private int mMaxCellCountX;

    private CellLayoutContainerType mContainerType = CellLayoutContainerType.WORKSPACE;

    /**
     * Reused buffer for the container's screen location, so layoutChild allocates nothing per
     * drop.
     */
    private final int[] mTmpCellCords = new int[2];

    private final WallpaperManager mWallpaperManager;

    /**
     * Passed as the last argument of every setup call; nothing in this class assigns it after
     * construction.
     */
    private boolean mIsInvertIfRtl = false;

    public CellViewContainer(Context context) {
        super(context);
        mWallpaperManager = WallpaperManager.getInstance(context);
    }

    public CellViewContainer(Context context, CellLayoutContainerType type) {
        this(context);
        mContainerType = type;
    }

    /**
     ** 设置布局参数.
     **/
    public void setCellDimensions(CellLayoutInfo baseLayoutInfo) {
        // A null layout leaves both the dimensions and the column count unchanged.
        if (baseLayoutInfo == null) {
            Logger.warn(TAG, "Null layout when setCellDimensions");
            return;
        }

        // Float cell sizes are truncated to int, so 95.8 becomes 95.
        setCellDimensions(
                (int) baseLayoutInfo.getCellWidth(),
                (int) baseLayoutInfo.getCellHeight(),
                baseLayoutInfo.getWidthGap(),
                baseLayoutInfo.getHeightGap());
        mMaxCellCountX = baseLayoutInfo.getCellNumX();
    }

    private void setCellDimensions(int cellWidth, int cellHeight, int widthGap, int heightGap) {
        // The change is logged only when some value differs; the dimensions are stored either way.
        if (((int) mLayoutInfo.getCellWidth() != cellWidth) || ((int) mLayoutInfo.getCellHeight() != cellHeight)
                || mLayoutInfo.getWidthGap() != widthGap
                || mLayoutInfo.getHeightGap() != heightGap) {
            Logger.dbg(
                    TAG,
                    String.format(
                            Locale.ROOT,
                            "{%d, %d, %d, %d} to {%d, %d, %d, %d}",
                            (int) mLayoutInfo.getCellWidth(),
                            (int) mLayoutInfo.getCellHeight(),
                            mLayoutInfo.getWidthGap(),
                            mLayoutInfo.getHeightGap(),
                            cellWidth,
                            cellHeight,
                            widthGap,
                            heightGap));
        }
        mLayoutInfo.setDims(cellWidth, cellHeight, widthGap, heightGap);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            // GONE children take no space and are not laid out, matching onMeasure, which also
            // skips them.
            if (child.getVisibility() == GONE) {
                continue;
            }
            layoutChild(child);
        }
    }

    public void layoutChild(View child) {
        if (child != null) {
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();

            // Position and size come from the params, which receive the current dimensions through
            // setup in measureChild, so a measure pass should come before layout.
            int childLeft = lp.getX();
            int childTop = lp.getY();
            child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);

            // The dropped flag is cleared before sending, so each drop produces one wallpaper
            // command even if layout runs again.
            if (lp.isDropped()) {
                lp.setDropped(false);
                final int[] cords = mTmpCellCords;
                getLocationOnScreen(cords);
                sendWallpaperCommand(lp, childLeft, childTop, cords);
            }
        }
    }

    private void sendWallpaperCommand(final ViewGroup.LayoutParams lp, final int childLeft,
            final int childTop, final int[] cords) {
        try {
            // Coordinates are the child's center on screen: container origin plus child offset
            // plus half its size. For example, origin (0, 100), left 40, top 60 and size 80x80
            // give (80, 200).
            mWallpaperManager.sendWallpaperCommand(
                    getWindowToken(),
                    android.app.WallpaperManager.COMMAND_DROP,
                    cords[0] + childLeft + lp.width / 2,
                    cords[1] + childTop + lp.height / 2,
                    0,
                    null);
        } catch (IllegalArgumentException e) {
            // Failures are logged and swallowed so a wallpaper error does not interrupt layout.
            Logger.warn(TAG, "sendWallpaperCommand, IllegalArgumentException");
        } catch (Exception e) {
            Logger.warn(TAG, "sendWallpaperCommand, other exception");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // Takes the spec sizes whatever the spec mode, so the parent alone decides this
        // container's size.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child);
        }
    }

    public void measureChild(View childView) {
        if (childView == null) {
            Logger.warn(TAG, "measureChild. childView is null.");
            return;
        }

        // A group child holding a null slot is skipped entirely rather than measured.
        if (isInvalidChild(childView)) {
            Logger.warn(TAG, "measureChild. childView's child is null.");
            return;
        }

        final int cellWidth = (int) mLayoutInfo.getCellWidth();
        ViewGroup.LayoutParams lp = childView.getLayoutParams();
        if (!(lp instanceof CellLayoutParams)) {
            return;
        }

        CellLayoutParams cellLp = (CellLayoutParams) lp;
        final int cellHeight = (int) mLayoutInfo.getCellHeight();
        // A fresh CellLayoutInfo with int-truncated cell sizes is passed, so the child never
        // receives mLayoutInfo itself.
        cellLp.setup(
                new CellLayoutInfo(
                        cellWidth, cellHeight, mLayoutInfo.getWidthGap(), mLayoutInfo.getHeightGap()),
                0,
                mMaxCellCountX,
                mIsInvertIfRtl);

        // EXACTLY forces the child to the width and height the params carry after setup.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellLp.width, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(cellLp.height, MeasureSpec.EXACTLY);
        try {
            childView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        } catch (IllegalStateException e) {
            Logger.err(
                    TAG,
                    String.format(Locale.ENGLISH, "childView did not set the measured dimension %s : ", childView));
        }
    }

    /**
     * Checks only the direct children of a ViewGroup; deeper descendants and non-group views
     * always pass.
     */
    private boolean isInvalidChild(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                if (group.getChildAt(i) == null) {
                    Logger.err(
                            TAG,
                            "isInvalidChild with the child is null ,view :" + view);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the same setup as measureChild without measuring; views without CellLayoutParams are
     * left as they are.
     */
    public void setupLayoutParams(View view) {
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof CellLayoutParams)) {
            return;
        }

        CellLayoutParams cellLp = (CellLayoutParams) lp;

        final int cellWidth = (int) mLayoutInfo.getCellWidth();
        final int cellHeight = (int) mLayoutInfo.getCellHeight();
        cellLp.setup(
                new CellLayoutInfo(
                        cellWidth, cellHeight, mLayoutInfo.getWidthGap(), mLayoutInfo.getHeightGap()),
                0,
                mMaxCellCountX,
                mIsInvertIfRtl);
    }

    /**
     ** 根据单元格坐标，获取该单元格下显示的图标.
     **
     * @param x 单元格x方向的第几个图标
     * @param y 单元格y方向的第几个图标
     */
    public Optional<View> getChildAt(int x, int y) {
        // Scans children in index order and returns the first whose cell rectangle contains (x,
        // y). Spans are half-open, so cellX 1 with spanX 2 matches x 1 and 2 but not 3.
        int count = getChildCount();
        for (int idx = 0; idx < count; idx++) {
            View view = getChildAt(idx);
            CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
            if ((lp.getCellX() <= x) && (x < lp.getCellX() + lp.getHorizontalSpan())
                    && (lp.getCellY() <= y) && (y < lp.getCellY() + lp.getVerticalSpan())) {
                return Optional.of(view);
            }
        }
        return Optional.empty();
    }

    /**
     ** 移除图标，移除动画.
     **/
    public void removeViewWithAnimation(final View deleteView, final Runnable runnable) {
        // 放缩动画
        final ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(
                deleteView, LauncherAnimUtils.SCALE_PROPERTY, 1.0f, 0.0f);
        // Registered with the animation manager under a fixed name with InterruptType.END.
        AnimationManager.registerAnim(
                "ability_form_comb_edit_page_remove_item_anim",
                scaleAnim,
                16,
                AnimationManager.InterruptType.END);
        scaleAnim.setDuration(250L);
        scaleAnim.setInterpolator(new FastOutLinearInInterpolator());
        scaleAnim.addListener(
                new AnimStatusListenerAdapter(TAG + "_removeViewScaleAnim") {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The view is removed only after the shrink finishes, and the runnable
                        // then runs after removal.
                        removeView(deleteView);
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
        // 弹出窗口显示或正在动画时，延迟开始移除动画
        if ((Launcher.getLauncher() != null)
                && PopupContainerWithArrow.isShowUnifiedBlur()
                && (PopupContainerWithArrow.isInAnimating()
                        || PopupContainerWithArrow.isShowing(Launcher.getLauncher()))) {
            // Delays the shrink by the configured shortcut close duration while the popup is shown
            // or animating.
            scaleAnim.setStartDelay(getResources().getInteger(R.integer.config_deepShortcutCloseDuration));
        }
        scaleAnim.start();
    }

    public CellLayoutInfo getLayoutInfo() {
        // Returns the live instance, so changes made by callers affect later measure passes.
        return mLayoutInfo;
    }

    public void setContainerType(CellLayoutContainerType type) {
        this.mContainerType = type;
    }
}
