/*
 * Paged view that shows a card folder's contents at a fixed size taken from the
 * CardFolderCalculator of its CardFolder grandparent. relayoutSize copies that width and height
 * into the fields that onMeasure reports, and pages are laid side by side. The background is
 * either the calculator's drawable or, under realtime blur, a BlurFolderBackground drawn in onDraw
 * at the view's screen position. Blur backgrounds are refreshed on a background executor, and the
 * swap and invalidate happen on the main thread. Touches are not consumed and scrolling is
 * disabled.
 */
package com.huawei.android.launcher.cardfolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.BlurFolderBackground;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimation;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.concurrent.CompletableFuture;

/**
 * 卡片文件夹的工作区
 *
 */
public class CardFolderWorkspace extends FolderWorkspace {
    /**
     * Created in the constructor only for a live wallpaper, otherwise lazily in onDraw under
     * realtime blur; replaced on the main thread by updateBackground.
     */
    private BlurFolderBackground mBlurFolderBackground;
    /**
     * Zero until relayoutSize reads the calculator, so the view measures 0 by 0 before that.
     */
    private int mCardFolderWidth = 0;
    private int mCardFolderHeight = 0;
    /**
     * Screen position written by onDraw and returned as is by getLocation, so callers hold the
     * live array.
     */
    private final int[] mLocation = new int[2];
    /**
     * Set by updateBackground and cleared by the next onDraw once it has reapplied the background.
     */
    private boolean mIsNeedUpdateBackground = false;
    private float mBlurScale = 1f;
    private final float mCornerRadius;

    /**
     * 初始化WorkSpace界面
     *
     * @param context 上下文
     * @param attrs AttributeSet
     */
    public CardFolderWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (WallpaperUtil.isLiveWallpaper()) {
            mBlurFolderBackground = new BlurFolderBackground();
            loadBackground();
        }
        // The radius is read through the Launcher singleton, so a Launcher must exist when this
        // view is constructed.
        mCornerRadius = Launcher.getLauncher().getResources().getDimension(R.dimen.ability_form_corner_radius);
        // At construction the view has no parent yet, so the drawable branch finds no CardFolder
        // and returns; relayoutSize repeats this step later.
        updateBackgroundByRealtimeBlur();
    }

    /**
     * 测量组件的宽高
     *
     * @param widthMeasureSpec 测量宽度
     * @param heightMeasureSpec 测量高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored, and the size is the one set by relayoutSize.
        setMeasuredDimension(mCardFolderWidth, mCardFolderHeight);
        super.onMeasure(mCardFolderWidth, mCardFolderHeight);
    }

    /**
     * 给多个页面布局
     *
     * @param screenCenter mScreenCenter
     */
    @Override
    protected void layoutChild(int screenCenter) {
        // Visible pages are placed left to right with mPageSpacing between them and shifted up by
        // mCellLayoutExtraMargin; two pages 300 wide with spacing 10 start at x 0 and 310.
        // screenCenter is not used.
        int currentX = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View page = getPageAt(i);
            if (page.getVisibility() == View.GONE) {
                // 跳过不可见的页面
                continue;
            }
            final int childWidth = page.getMeasuredWidth();
            final int childHeight = page.getMeasuredHeight();
            page.layout(currentX, 0 - mCellLayoutExtraMargin,
                    currentX + page.getMeasuredWidth(),
                    childHeight - mCellLayoutExtraMargin);
            currentX += childWidth + mPageSpacing;
        }
    }

    /**
     * 绘制组件
     */
    @Override
    public void onDraw(Canvas canvas) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || canvas == null || launcher.getWorkspace() == null) {
            return;
        }
        // A background swapped in by updateBackground is reapplied before drawing.
        if (mIsNeedUpdateBackground) {
            updateBackgroundByRealtimeBlur();
            mIsNeedUpdateBackground = false;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        canvas.setDensity(displayMetrics.densityDpi);
        if (WallpaperUtil.isUseRealtimeBlur()) {
            // 设置实时模糊背景
            Workspace workspace = launcher.getWorkspace();
            // While editing or scrolling, the position is recomputed with the workspace's recorded
            // x delta removed, but it keeps its last value while a card folder animation runs.
            if (workspace.getIsEditAniRun() || launcher.isInEditMode()
                    || workspace.isScrollingOrSliding()) {
                if (!CardFolderAnimation.getInstance().isAnimRunning()) {
                    ViewUtils.getSelfLocationInScreen(this, false, mLocation);
                    mLocation[0] -= workspace.getRecordDeltaX();
                }
            } else {
                ViewUtils.getSelfLocationInScreen(this, true, mLocation);
            }
            // Realtime blur may be on without a live wallpaper, so the blur background is created
            // on first need.
            if (mBlurFolderBackground == null) {
                mBlurFolderBackground = new BlurFolderBackground();
                loadBackground();
            }
            if (launcher.isInEditMode() || workspace.getIsEditAniRun()) {
                // The canvas is shrunk by 1/blurScale and the background drawn at blurScale times
                // the size; with blurScale 0.8 the canvas scales by 1.25 and a 200-wide view is
                // drawn 160 wide. The second scale call undoes the first.
                final float blurScale = mBlurScale;
                canvas.scale(1f / blurScale, 1f / blurScale);
                mBlurFolderBackground.draw(canvas, mLocation, getMeasuredWidth() * blurScale,
                        getMeasuredHeight() * blurScale,
                        mCornerRadius * blurScale);
                canvas.scale(blurScale, blurScale);
            } else {
                mBlurFolderBackground.draw(canvas, mLocation, getMeasuredWidth(), getMeasuredHeight(),
                        mCornerRadius);
            }
        }
        super.onDraw(canvas);
    }

    private void loadBackground() {
        CompletableFuture.runAsync(
                () -> {
                    // The field is read when the task runs, not when it is queued; invalidate runs
                    // on the main executor after the refresh.
                    BlurFolderBackground blurBackground = mBlurFolderBackground;
                    if (blurBackground != null) {
                        blurBackground.refreshBlurBackground("ABILITY_FORM");
                    }
                }, ExecutorsEx.GET_BLUR_WALLPAPER_EXECUTOR).thenRunAsync(this::invalidate, Executors.MAIN_EXECUTOR);
    }

    /**
     * 更新卡片文件夹中的背景
     */
    public void updateBackground() {
        // The new background is filled on the blur executor before it is assigned; releasing the
        // old one, the swap and invalidate all run on the main executor.
        final BlurFolderBackground background = new BlurFolderBackground();
        CompletableFuture.runAsync(() -> background.refreshBlurBackground("ABILITY_FORM"),
                        ExecutorsEx.GET_BLUR_WALLPAPER_EXECUTOR)
                .thenRunAsync(() -> {
                    if (mBlurFolderBackground != null) {
                        mBlurFolderBackground.releaseResource();
                    }
                    mBlurFolderBackground = background;
                    mIsNeedUpdateBackground = true;
                    invalidate();
                }, Executors.MAIN_EXECUTOR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch unconsumed, so it passes back to the parent views.
        return false;
    }

    @Override
    protected void screenScrolled(int screenCenter) {
        // 不支持滚屏
    }

    @Override
    protected boolean isFinishedScrolling() {
        // 默认设置为滚动完毕
        return true;
    }

    /**
     * 设置背景画笔隐藏
     */
    public void setBackGroundPaintHideState() {
        setBackground(null);
    }

    /**
     * 设置背景画笔显示
     */
    public void setBackGroundPaintShowState() {
        updateBackgroundByRealtimeBlur();
    }

    /**
     * 更新模糊背景
     */
    private void updateBackgroundByRealtimeBlur() {
        // Under realtime blur the view background is cleared because onDraw paints the blur
        // itself; otherwise the calculator's drawable is used.
        if (WallpaperUtil.isUseRealtimeBlur()) {
            setBackground(null);
        } else {
            drawCardFolderBackground();
        }
    }


    /**
     * 设置卡片文件夹的背景图
     */
    private void drawCardFolderBackground() {
        // Needs the CardFolder as grandparent and its calculator; a null drawable leaves the old
        // background in place and logs a warning.
        if (getParent() == null || !(getParent().getParent() instanceof CardFolder)) {
            return;
        }

        CardFolder cardFolder = (CardFolder) getParent().getParent();
        if (cardFolder.getCardFolderCalculator() == null) {
            return;
        }

        Drawable background = cardFolder.getCardFolderCalculator().getCardFolderBackground();
        if (background != null) {
            setBackground(background);
        } else {
            Logger.warn("CardFolderWorkspace", "updateBackGround: background is null");
        }
    }

    /**
     * getRectInDragLayer
     *
     * @param scale scale
     * @return RectF
     */
    public RectF getRectInDragLayer(float scale) {
        int[] pos = new int[2];
        // Screen position plus the folder size times scale: at (50,300) with size 400 by 200 and
        // scale 0.5, the rect is (50,300) to (250,400). The size is zero until relayoutSize runs.
        ViewUtils.getSelfLocationInScreen(this, true, pos);
        float myLeft = pos[0];
        float myTop = pos[1];
        float downLeft = myLeft;
        float downTop = myTop;
        return new RectF(downLeft, downTop, downLeft + mCardFolderWidth * scale,
                downTop + mCardFolderHeight * scale);
    }

    /**
     * Relayout the size of the work space
     */
    public void relayoutSize() {
        // 卡片文件夹显示工作区的时候需要根据容器重新布局
        if (getParent() == null || !(getParent().getParent() instanceof CardFolder)) {
            return;
        }
        CardFolder cardFolder = (CardFolder) getParent().getParent();
        if (cardFolder.getCardFolderCalculator() == null) {
            return;
        }
        // Sizes are stored before requestLayout so that the next onMeasure reports them.
        mCardFolderWidth = cardFolder.getCardFolderCalculator().getCardFolderWidth();
        mCardFolderHeight = cardFolder.getCardFolderCalculator().getCardFolderHeight();
        updateBackgroundByRealtimeBlur();
        requestLayout();
    }

    /**
     * 卡片文件夹模糊背景比例变化
     *
     * @param blurScale  模糊比例
     * @param editAlpha 透明度
     */
    public void setBlurBackgroundChange(float blurScale, float editAlpha) {
        // The scale is kept even when no blur background exists yet, so onDraw uses it once one is
        // created.
        mBlurScale = blurScale;
        if (mBlurFolderBackground == null) {
            return;
        }
        mBlurFolderBackground.setEditAlpha(editAlpha);
    }

    /**
     * 卡片文件夹背景模糊
     *
     * @return mBlurFolderBackground
     */
    public BlurFolderBackground getCardFolderBlurBackground() {
        return mBlurFolderBackground;
    }

    /**
     * 获取卡片文件夹的尺寸
     *
     * @return 卡片文件夹的尺寸
     */
    public int[] getCardFolderWorkspaceSize() {
        return new int[] {mCardFolderWidth, mCardFolderHeight};
    }

    /**
     * 获取卡片文件夹当前的位置
     *
     * @return mLocation
     */
    public int[] getLocation() {
        return mLocation;
    }
}
