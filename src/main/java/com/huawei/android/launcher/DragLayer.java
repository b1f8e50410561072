package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationResizeFrame;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardSheet;
import com.huawei.android.launcher.abilityformmanager.view.OtherCardSheet;
import com.huawei.android.launcher.abilityformmanager.view.ServiceCardSearchSheet;
import com.huawei.android.launcher.abilityformmanager.view.ServiceCardSheet;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetCustomizeSheet;
import com.huawei.android.launcher.cardfolder.CardFolderGuideView;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.folder.FolderAnimationListener;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.quickstep.util.uioverrides.UiFactory;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.views.BaseDragLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The top view of the launcher: it holds the workspace, the sheets and the resize frames, hands the
 * touches of a drag to the DragController, and draws the views that fly to their place after a drop.
 */
public class DragLayer extends BaseDragLayer implements FolderAnimationListener {
    private static final String TAG = "DragLayer ";

    private static final int MIN_DROP_DURATION = 150;

    private static final int MAX_DROP_DURATION = 400;

    private static final float DURATION_PER_PIXEL = 0.25f;

    private static final int FADE_OUT_DURATION = 150;

    private final Launcher mLauncher;

    private final List<AnimatorEntity> mAnimatorEntities = new ArrayList<>();

    private final List<BaseResizeFrame> mResizeFrames = new ArrayList<>();

    private final TimeInterpolator mCubicEaseOutInterpolator = new DecelerateInterpolator(1.5f);

    private final Rect mTmpRect = new Rect();

    private float mBackgroundAlpha;

    private Drawable mBlurEffect;

    private float mBlurAlpha = 1.0f;

    private boolean mIsMoveViewAnimating;

    private boolean mIsAnimateViewToDrop;

    private boolean mIsFindAppAnim;

    private boolean mIsAddToFormCombination;

    private float mActionDownX = -1;

    private float mDeltaX;

    private float mTouchDownX;

    private float mActionDownY;

    private float mTouchDownY;

    private BaseResizeFrame mCurrentResizeFrame;

    private final Point mLastTouch = new Point();

    private View mLocationApp;

    private float mLocationAppScale = 1.0f;

    private float mLocationBgAlpha;

    private final Rect mFolderBackgroundRect = new Rect();

    private float mFolderAlpha;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
        mLauncher = context instanceof Launcher ? (Launcher) context : Launcher.getLauncher();
        setMotionEventSplittingEnabled(false);
        setChildrenDrawingOrderEnabled(true);
    }

    /** The phone's touch controllers: state swipes, card swipes, quick switch, the search pull-down. */
    @Override
    public void setup() {
        mControllers = UiFactory.createTouchControllers(mLauncher);
    }

    private DragController getDragController() {
        return mLauncher == null ? null : mLauncher.getDragController();
    }

    // ---------------------------------------------------------------- touches

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mActionDownX = ev.getX();
            mTouchDownX = mActionDownX;
            mActionDownY = ev.getY();
            mTouchDownY = mActionDownY;
            mDeltaX = 0;
            mLastTouch.set((int) ev.getX(), (int) ev.getY());
            if (handleTouchDownOnResizeFrame(ev)) {
                return true;
            }
            clearResizeFramesNotTouched(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mActionDownX >= 0) {
            mDeltaX = ev.getX() - mTouchDownX;
        }
        if (mLauncher != null && !mLauncher.isInEditMode()
                && HiBoardClientManager.getInstance().onInterceptTouchEvent(ev, ev.getActionMasked())) {
            return true;
        }
        DragController controller = getDragController();
        if (controller != null && controller.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A resize frame that took the touch down follows the finger until it is lifted.
        if (mCurrentResizeFrame != null) {
            mLastTouch.set((int) ev.getX(), (int) ev.getY());
            mDeltaX = ev.getX() - mTouchDownX;
            int deltaX = (int) (ev.getX() - mActionDownX);
            int deltaY = (int) (ev.getY() - mActionDownY);
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                mCurrentResizeFrame.visualizeResizeForDelta(deltaX, deltaY);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mCurrentResizeFrame.commitResizeForDelta(deltaX, deltaY);
                mCurrentResizeFrame = null;
            }
            return true;
        }
        if (mLauncher != null && !mLauncher.isInEditMode()
                && HiBoardClientManager.getInstance().onTouchEvent(ev, ev.getAction())) {
            return true;
        }
        DragController controller = getDragController();
        if (controller != null && (controller.isDragging() || controller.isRefused())) {
            return controller.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        DragController controller = getDragController();
        return controller != null && controller.isDragging() && controller.dispatchKeyEvent(event)
                || super.dispatchKeyEvent(event);
    }

    private boolean handleTouchDownOnResizeFrame(MotionEvent ev) {
        for (BaseResizeFrame frame : mResizeFrames) {
            getViewRectRelativeToSelf(frame, mTmpRect);
            if (mTmpRect.contains((int) ev.getX(), (int) ev.getY())
                    && frame.beginResizeIfPointInRegion((int) ev.getX() - frame.getLeft(),
                    (int) ev.getY() - frame.getTop())) {
                frame.setIsTouchIn(true);
                mCurrentResizeFrame = frame;
                return true;
            }
        }
        return false;
    }

    /**
     * A touch that begins no resize: each frame hears whether it is inside it and goes when it asks to (a widget's
     * or a card folder's always, so that one picked up leaves no frame behind).
     */
    private void clearResizeFramesNotTouched(MotionEvent ev) {
        for (BaseResizeFrame frame : new ArrayList<>(mResizeFrames)) {
            getViewRectRelativeToSelf(frame, mTmpRect);
            frame.setIsTouchIn(mTmpRect.contains((int) ev.getX(), (int) ev.getY()));
            if (frame.isNeedClear()) {
                removeView(frame);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A lift tells each frame whether it was inside; a combination's frame goes as soon as it needs
        // clearing (a lift outside it with no menu up, a lift that ends a page scroll).
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            for (BaseResizeFrame frame : new ArrayList<>(mResizeFrames)) {
                getViewRectRelativeToSelf(frame, mTmpRect);
                frame.setIsTouchIn(mTmpRect.contains((int) ev.getX(), (int) ev.getY()));
                if (frame instanceof FormCombinationResizeFrame && frame.isNeedClear()) {
                    removeView(frame);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public float getActionDownX() {
        return mActionDownX;
    }

    /**
     * How far the finger moved sideways since it went down (a re-initialised down position leaves it so).
     */
    public int getDeltaX() {
        return (int) mDeltaX;
    }

    /**
     * How far the finger of a resize moved up or down since it went down (a re-initialised down position leaves it so).
     */
    public int getDeltaY() {
        return (int) (mLastTouch.y - mTouchDownY);
    }

    /**
     * Takes where the finger of a resize is now as where it went down for the deltas handed to the frame (a card folder
     * resized under it counts on from its new size), or, with no finger on a frame, forgets it.
     */
    public void reInitDownPosition() {
        mActionDownX = mCurrentResizeFrame == null ? -1 : mLastTouch.x;
        mActionDownY = mLastTouch.y;
    }

    // ---------------------------------------------------------------- positions

    /**
     * The position of the descendant in this layer.
     */
    public float getLocationInDragLayer(View child, int[] loc) {
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(child, loc);
    }

    /**
     * The rectangle of the descendant in this layer, scaled as it shows.
     */
    public float getViewRectRelativeToSelf(View view, Rect rect) {
        int[] loc = new int[2];
        float scale = getLocationInDragLayer(view, loc);
        rect.set(loc[0], loc[1], loc[0] + Math.round(view.getMeasuredWidth() * scale),
                loc[1] + Math.round(view.getMeasuredHeight() * scale));
        return scale;
    }

    public Rect getInsets() {
        return mInsets == null ? new Rect() : new Rect(mInsets);
    }

    // ---------------------------------------------------------------- background and blur

    public void setBackgroundAlpha(float alpha) {
        if (Float.compare(alpha, mBackgroundAlpha) != 0) {
            mBackgroundAlpha = alpha;
            invalidate();
        }
    }

    public Drawable getBlurEffect() {
        return mBlurEffect;
    }

    /**
     * Shows the blurred wallpaper behind the layer's views; null removes it.
     */
    @Override
    public void setBlurEffect(Drawable blur, boolean isNeedAnim) {
        mBlurEffect = blur;
        if (blur != null) {
            blur.setAlpha(isNeedAnim ? 0 : (int) (mBlurAlpha * 255));
            if (isNeedAnim) {
                ValueAnimator animator = ValueAnimator.ofFloat(0f, mBlurAlpha);
                animator.addUpdateListener(animation -> {
                    if (mBlurEffect != null) {
                        mBlurEffect.setAlpha((int) ((float) animation.getAnimatedValue() * 255));
                        invalidate();
                    }
                });
                animator.start();
            }
        }
        invalidate();
    }

    @Override
    public void setBlurAlpha(float alpha) {
        mBlurAlpha = alpha;
        if (mBlurEffect != null) {
            mBlurEffect.setAlpha((int) (alpha * 255));
        }
        invalidate();
    }

    // ---------------------------------------------------------------- an opening folder

    @Override
    public void onFolderAnimationStart(boolean isOpen) {
        if (isOpen) {
            mFolderAlpha = 0f;
        }
        invalidate();
    }

    @Override
    public void onFolderAnimationEnd(boolean isOpen) {
        if (!isOpen) {
            mFolderBackgroundRect.setEmpty();
            mFolderAlpha = 0f;
            setBlurEffect(null, false);
        }
        invalidate();
    }

    /**
     * The workspace shrinks behind an opening folder.
     */
    @Override
    public void setWorkspaceScale(float scale) {
        if (mLauncher != null && mLauncher.getWorkspace() != null) {
            mLauncher.getWorkspace().setScaleX(scale);
            mLauncher.getWorkspace().setScaleY(scale);
        }
    }

    /**
     * Where the background of the folder stands as it opens.
     */
    @Override
    public void setViewRect(float progress, Rect rect) {
        if (rect != null) {
            mFolderBackgroundRect.set(rect);
            invalidate();
        }
    }

    @Override
    public void setFolderAlpha(float alpha) {
        mFolderAlpha = alpha;
        invalidate();
    }

    // ---------------------------------------------------------------- the app being located

    /**
     * Marks the app icon that a search located; null ends it.
     */
    public void setLocationApp(View view) {
        mLocationApp = view;
        invalidate();
    }

    public void setLocationAppScale(float scale) {
        mLocationAppScale = scale;
        if (mLocationApp != null) {
            mLocationApp.setScaleX(scale);
            mLocationApp.setScaleY(scale);
        }
        invalidate();
    }

    public void setLocationBgAlpha(float alpha) {
        mLocationBgAlpha = alpha;
        invalidate();
    }

    public void setFindAppAnim(boolean isFindAppAnim) {
        mIsFindAppAnim = isFindAppAnim;
    }

    // ---------------------------------------------------------------- sheets on the layer

    private <T extends View> T getOpenChild(Class<T> type) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (type.isInstance(child) && child.getVisibility() == VISIBLE) {
                return type.cast(child);
            }
        }
        return null;
    }

    public AbilityFormFullSheet getOpenAbilityFormFullSheet() {
        return getOpenChild(AbilityFormFullSheet.class);
    }

    public CombinationCardSheet getOpenCombinationCardSheet() {
        return getOpenChild(CombinationCardSheet.class);
    }

    public OtherCardSheet getOpenOtherCardSheet() {
        return getOpenChild(OtherCardSheet.class);
    }

    public ServiceCardSearchSheet getOpenServiceCardSearchSheet() {
        return getOpenChild(ServiceCardSearchSheet.class);
    }

    public ServiceCardSheet getOpenServiceCardSheet() {
        return getOpenChild(ServiceCardSheet.class);
    }

    public WidgetCustomizeSheet getOpenWidgetCustomizeSheet() {
        return getOpenChild(WidgetCustomizeSheet.class);
    }

    public CardFolderGuideView getCardFolderGuideView() {
        return getOpenChild(CardFolderGuideView.class);
    }

    public boolean isAnyCardSheetOpen() {
        return getOpenAbilityFormFullSheet() != null || getOpenCombinationCardSheet() != null
                || getOpenOtherCardSheet() != null || getOpenServiceCardSearchSheet() != null
                || getOpenServiceCardSheet() != null || getOpenWidgetCustomizeSheet() != null;
    }

    /**
     * The view of the item on the page if it stands there, else one made for it there (the last
     * item of a dissolved combination, whose view was made for the combination).
     */
    public Optional<View> getTargetView(ItemInfo info, CellLayout cellLayout) {
        if (info == null || cellLayout == null) {
            return Optional.empty();
        }
        ShortcutAndWidgetContainer container = cellLayout.getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getTag() == info) {
                return Optional.of(child);
            }
        }
        return Optional.ofNullable(mLauncher.createItemView(info, cellLayout));
    }

    /**
     * Puts a form combination that was lifted onto this layer for an animation back on its page.
     */
    public void restoreFormCombinationViewFromDragLayer(FormCombinationGroupView groupView) {
        if (groupView == null || groupView.getParent() != this || mLauncher == null) {
            return;
        }
        removeView(groupView);
        if (groupView.getTag() instanceof ItemInfo && mLauncher.getWorkspace() != null) {
            ItemInfo info = (ItemInfo) groupView.getTag();
            CellLayout layout = mLauncher.getWorkspace().getScreenById(info.getScreenId());
            if (layout != null) {
                CellLayout.LayoutParams lp = new CellLayout.LayoutParams(info.getCellX(), info.getCellY(),
                        info.getSpanX(), info.getSpanY());
                layout.addViewToCellLayout(groupView, -1, View.NO_ID, lp, true);
            }
        }
    }

    public void setIsAddToFormCombination(boolean isAddToFormCombination) {
        mIsAddToFormCombination = isAddToFormCombination;
    }

    // ---------------------------------------------------------------- resize frames

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A resize frame adds itself to the layer (BaseResizeFrame.addViewToDragLayer).
        if (child instanceof BaseResizeFrame && !mResizeFrames.contains(child)) {
            mResizeFrames.add((BaseResizeFrame) child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof BaseResizeFrame) {
            mResizeFrames.remove(child);
        }
    }

    public void clearAllResizeFrames() {
        for (BaseResizeFrame frame : new ArrayList<>(mResizeFrames)) {
            removeView(frame);
        }
        mResizeFrames.clear();
    }

    public boolean hasResizeFrames() {
        return !mResizeFrames.isEmpty();
    }

    /**
     * Lays the frames out again after the widget they frame changed.
     */
    public void updateResizeFrame() {
        for (BaseResizeFrame frame : mResizeFrames) {
            frame.requestLayout();
        }
    }

    // ---------------------------------------------------------------- drop animations

    public boolean isMoveViewAnimating() {
        return mIsMoveViewAnimating;
    }

    public void setMoveViewAnimating(boolean isMoveViewAnimating) {
        mIsMoveViewAnimating = isMoveViewAnimating;
    }

    /**
     * Whether a dropped view is still flying to its place.
     */
    public boolean isAnimateViewToDrop() {
        return mIsAnimateViewToDrop;
    }

    public void setIsAnimateViewToDrop(boolean isAnimateViewToDrop) {
        mIsAnimateViewToDrop = isAnimateViewToDrop;
    }

    /**
     * Ends at once the fading out of the views that landed: they leave the layer now.
     */
    public void cancelFadeOutAnimation() {
        for (AnimatorEntity entity : new ArrayList<>(mAnimatorEntities)) {
            if (entity.mFadeOutAnim != null) {
                entity.mFadeOutAnim.cancel();
            }
        }
    }

    /**
     * The view flying last, or null.
     */
    public View getAnimatedView() {
        return mAnimatorEntities.isEmpty() ? null : mAnimatorEntities.get(mAnimatorEntities.size() - 1).mDropView;
    }

    /**
     * Where the drag view starts its flight: its current rectangle, or from when given.
     */
    public Rect getAnimateViewIntoPositionRect(DragView dragView, Rect from) {
        if (from != null) {
            return new Rect(from);
        }
        Rect rect = dragView.getCurrentLocation();
        if (rect == null) {
            rect = new Rect();
            getViewRectRelativeToSelf(dragView, rect);
            rect.left = rect.left + (rect.width() - dragView.getInitWidth()) / 2;
            rect.top = rect.top + (rect.height() - dragView.getInitHeight()) / 2;
        }
        return rect;
    }

    public void animateViewIntoPosition(DragView dragView, View child) {
        animateViewIntoPosition(dragView, child, null);
    }

    public void animateViewIntoPosition(DragView dragView, View child, Runnable onFinishRunnable) {
        animateViewIntoPosition(dragView, child, -1, onFinishRunnable, null, null, true);
    }

    public Animator animateViewIntoPosition(View dragView, View child, int duration, Runnable onFinishRunnable,
            ViewParent anchorView, Rect from, boolean isFadeOut) {
        return animateViewIntoPosition(dragView, child, duration, onFinishRunnable, anchorView, from, isFadeOut,
                -1, true);
    }

    /**
     * Flies the drag view from where it is (or from) onto the child in its cells; the child shows
     * again at the end, and onFinishRunnable runs.
     */
    public Animator animateViewIntoPosition(View dragView, final View child, int duration,
            final Runnable onFinishRunnable, ViewParent anchorView, Rect from, boolean isFadeOut, int coordMode,
            boolean isStart) {
        ViewParent parent = child.getParent() == null && anchorView != null ? anchorView : child.getParent();
        if (!(parent instanceof View)) {
            Logger.info(TAG + "animateViewIntoPosition: the child has no container");
            if (onFinishRunnable != null) {
                onFinishRunnable.run();
            }
            return null;
        }
        if (parent instanceof ShortcutAndWidgetContainer) {
            ((ShortcutAndWidgetContainer) parent).measureChild(child);
        }
        int[] coord = new int[2];
        if (child.getLayoutParams() instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            coord[0] = lp.positionX;
            coord[1] = lp.positionY;
        } else {
            coord[0] = child.getLeft();
            coord[1] = child.getTop();
        }
        float scale = getDescendantCoordRelativeToSelf((View) parent, coord, coordMode);
        int toX = coord[0] - Math.round((dragView.getMeasuredWidth() - scale * child.getMeasuredWidth()) / 2);
        int toY = coord[1] - Math.round((dragView.getMeasuredHeight() - scale * child.getMeasuredHeight()) / 2);
        Rect start = from;
        if (start == null) {
            start = dragView instanceof DragView ? getAnimateViewIntoPositionRect((DragView) dragView, null)
                    : new Rect((int) dragView.getX(), (int) dragView.getY(), (int) dragView.getX()
                    + dragView.getMeasuredWidth(), (int) dragView.getY() + dragView.getMeasuredHeight());
        }
        child.setVisibility(INVISIBLE);
        Runnable onComplete = () -> {
            child.setVisibility(VISIBLE);
            if (onFinishRunnable != null) {
                onFinishRunnable.run();
            }
        };
        AnimatorEntity entity = new AnimatorEntity();
        entity.mDropView = dragView;
        entity.mDropViewScale = dragView.getScaleX();
        Rect to = new Rect(toX, toY, toX + dragView.getMeasuredWidth(), toY + dragView.getMeasuredHeight());
        // A drop from the pages (its cell's old parent the anchor) or onto the dock that does not fly from the page it
        // was dragged on lands at once; a multi-icon drop, with no anchor, starts its own.
        boolean isLandAtOnce = !isStart && mLauncher != null && (anchorView != null || ((View) parent).getParent()
                instanceof View && mLauncher.isHotseatLayout((View) ((View) parent).getParent()));
        return animateView(entity, start, to, 1f, scale, isLandAtOnce ? 0 : duration, null, null, null, onComplete,
                isFadeOut, isStart || isLandAtOnce);
    }

    /**
     * Flies the drag view to the drag-layer pixel pos, at scale.
     */
    public void animateViewIntoPosition(DragView dragView, int[] pos, float scale, Runnable onCompleteRunnable) {
        Rect from = getAnimateViewIntoPositionRect(dragView, null);
        Rect to = new Rect(pos[0], pos[1], pos[0] + dragView.getMeasuredWidth(), pos[1] + dragView.getMeasuredHeight());
        AnimatorEntity entity = new AnimatorEntity();
        entity.mDropView = dragView;
        entity.mDropViewScale = dragView.getScaleX();
        animateView(entity, from, to, 1f, scale, -1, null, null, null, onCompleteRunnable, true, true);
    }

    /**
     * Flies the entity's drop view from its from-rect to its to-rect, at its final alpha and scale.
     */
    public Animator animateViewIntoPosition(AnimatorEntity entity, Runnable onCompleteRunnable, boolean isFadeOut,
            boolean isSkipStart) {
        return animateView(entity, entity.mFromRect, entity.mToRect, entity.mFinalAlpha, entity.mFinalScale,
                entity.mDuration, null, null, null, () -> {
                    if (entity.mChildView != null) {
                        entity.mChildView.setVisibility(VISIBLE);
                    }
                    if (onCompleteRunnable != null) {
                        onCompleteRunnable.run();
                    }
                }, isFadeOut, !isSkipStart);
    }

    public Animator animateView(AnimatorEntity entity, Rect from, Rect to, float finalAlpha, float finalScale,
            int duration, TimeInterpolator motionInterpolator, TimeInterpolator alphaInterpolator, Runnable startRunnable,
            Runnable onCompleteRunnable, boolean isFadeOut, boolean isStart) {
        return animateView(null, entity, from, to, finalAlpha, finalScale, duration, motionInterpolator,
                alphaInterpolator, startRunnable, onCompleteRunnable, isFadeOut, isStart, true, true);
    }

    public Animator animateView(AnimatorEntity entity, Rect from, Rect to, float finalAlpha, float finalScale,
            int duration, TimeInterpolator motionInterpolator, TimeInterpolator alphaInterpolator, Runnable startRunnable,
            Runnable onCompleteRunnable, boolean isFadeOut, boolean isStart, boolean isRemoveAtEnd) {
        return animateView(null, entity, from, to, finalAlpha, finalScale, duration, motionInterpolator,
                alphaInterpolator, startRunnable, onCompleteRunnable, isFadeOut, isStart, isRemoveAtEnd, true);
    }

    /**
     * Flies the entity's drop view, drawn by this layer, from from to to, fading to finalAlpha and
     * scaling to finalScale. A negative duration comes from the distance. The anchor, when given, is
     * asked to redraw as the view moves. At the end the drop view leaves the layer (with
     * isRemoveAtEnd) and onCompleteRunnable runs.
     */
    public Animator animateView(View anchor, final AnimatorEntity entity, Rect from, final Rect to,
            final float finalAlpha, final float finalScale, int duration, final TimeInterpolator motionInterpolator,
            final TimeInterpolator alphaInterpolator, final Runnable startRunnable, final Runnable onCompleteRunnable,
            final boolean isFadeOut, boolean isStart, final boolean isRemoveAtEnd, boolean isNeedScale) {
        if (entity == null || entity.mDropView == null || from == null || to == null) {
            if (onCompleteRunnable != null) {
                onCompleteRunnable.run();
            }
            return ValueAnimator.ofFloat(0f, 1f).setDuration(0);
        }
        final View dropView = entity.mDropView;
        if (entity.mDropAnim != null) {
            entity.mDropAnim.cancel();
            entity.mDropView = dropView;
        }
        mAnimatorEntities.add(entity);
        final float initAlpha = dropView.getAlpha();
        final float initScale = entity.mDropViewScale;
        final Rect start = new Rect(from);
        entity.mDropViewPos = new Point(start.left, start.top);
        ValueAnimator dropAnim = ValueAnimator.ofFloat(0f, 1f);
        entity.mDropAnim = dropAnim;
        if (motionInterpolator == null && alphaInterpolator == null) {
            dropAnim.setInterpolator(mCubicEaseOutInterpolator);
        }
        dropAnim.setDuration(duration >= 0 ? duration : distanceDuration(start, to));
        dropAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            float alphaValue = alphaInterpolator == null ? value : alphaInterpolator.getInterpolation(value);
            float motionValue = motionInterpolator == null ? value : motionInterpolator.getInterpolation(value);
            entity.mDropViewPos.x = start.left + Math.round((to.left - start.left) * motionValue);
            entity.mDropViewPos.y = start.top + Math.round((to.top - start.top) * motionValue);
            entity.mDropViewScale = isNeedScale ? initScale + motionValue * (finalScale - initScale) : initScale;
            entity.mDropViewAlpha = (1 - alphaValue) * initAlpha + alphaValue * finalAlpha;
            dropView.setPivotX(0);
            dropView.setPivotY(0);
            dropView.setTranslationX(entity.mDropViewPos.x - dropView.getLeft());
            dropView.setTranslationY(entity.mDropViewPos.y - dropView.getTop());
            dropView.setScaleX(entity.mDropViewScale);
            dropView.setScaleY(entity.mDropViewScale);
            dropView.setAlpha(entity.mDropViewAlpha);
            if (anchor != null) {
                anchor.invalidate();
            }
            invalidate();
        });
        dropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimateViewToDrop = true;
                if (startRunnable != null) {
                    startRunnable.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimateViewToDrop = false;
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                if (isFadeOut) {
                    fadeOutAnimatedView(entity);
                } else {
                    mAnimatorEntities.remove(entity);
                    if (isRemoveAtEnd) {
                        clearAnimatedView(entity);
                    }
                }
                DragController controller = getDragController();
                if (controller != null) {
                    controller.callOnDragAnimationEnd();
                }
            }
        });
        if (isStart) {
            dropAnim.start();
        }
        return dropAnim;
    }

    /**
     * Runs an animation of the entity's drop view whose steps the listener gives.
     */
    public Animator animateView(final AnimatorEntity entity, ValueAnimator.AnimatorUpdateListener updateListener,
            int duration, TimeInterpolator interpolator, final Runnable onCompleteRunnable, int startDelay) {
        if (entity.mDropAnim != null) {
            entity.mDropAnim.cancel();
        }
        mAnimatorEntities.add(entity);
        ValueAnimator dropAnim = ValueAnimator.ofFloat(0f, 1f);
        entity.mDropAnim = dropAnim;
        dropAnim.setDuration(duration);
        dropAnim.setStartDelay(startDelay);
        dropAnim.setInterpolator(interpolator);
        dropAnim.addUpdateListener(updateListener);
        dropAnim.addUpdateListener(animation -> invalidate());
        dropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatorEntities.remove(entity);
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                clearAnimatedView(entity);
            }
        });
        dropAnim.start();
        return dropAnim;
    }

    // ---------------------------------------------------------------- dropping to a free area

    /**
     * Moves the view from the config's start point to its end point, then runs its end runnable.
     */
    public void moveViewWithAnimation(final View view, final AnimatorConfig config) {
        if (view == null || config == null) {
            return;
        }
        Point start = config.getStartPoint();
        Point end = config.getEndPoint();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(config.getDuration() > 0 ? config.getDuration() : MAX_DROP_DURATION);
        if (config.getInterpolator() != null) {
            animator.setInterpolator(config.getInterpolator());
        }
        final float startAlpha = view.getAlpha();
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            view.setX(start.x + (end.x - start.x) * value);
            view.setY(start.y + (end.y - start.y) * value);
            view.setAlpha(startAlpha + (config.getAlpha() - startAlpha) * value);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsMoveViewAnimating = false;
                if (config.getEndRunnable() != null) {
                    config.getEndRunnable().run();
                }
            }
        });
        mIsMoveViewAnimating = true;
        animator.start();
    }

    public boolean dropChildViewToAvailableArea(View view, AnimatorConfig config, ItemInfo info, AnimatorSet together) {
        return dropChildViewToAvailableArea(view, config, info, together, false);
    }

    /**
     * Flies the view of the item (a form, a combination or their drag view) to the first free area
     * of the pages that fits the item, and places the item there. False when no page has room;
     * together plays along with the flight.
     */
    public boolean dropChildViewToAvailableArea(View view, AnimatorConfig config, ItemInfo info, AnimatorSet together,
            boolean isNeedResult) {
        Workspace workspace = mLauncher == null ? null : mLauncher.getWorkspace();
        if (view == null || info == null || workspace == null) {
            return false;
        }
        // A combination left with one card (its row deleted, AddFormCombinationAnimController) gives way to the
        // card, placed where the combination stood, as FormCombinationDismissAnimation.handleLastItemDrop does:
        // the card takes a page card's span and loses its container type.
        FormCombinationGroupView group = info instanceof FormCombinationInfo
                ? ((FormCombinationInfo) info).getGroupView() : null;
        if (group != null && ((FormCombinationInfo) info).getChildList().size() == 1
                && !(((FormCombinationInfo) info).getChildList().get(0) instanceof SystemSwitchInfo)) {
            ItemInfo card = ((FormCombinationInfo) info).getChildList().get(0);
            group.updateChildItemBeforeAddingToWorkspace(card);
            ((FormCombinationInfo) info).removeItemContainerType(card);
            dropChildViewToArea(view, config, card, together, info.getScreenId(),
                    new int[] {info.getCellX(), info.getCellY()});
            return true;
        }
        int[] cell = new int[2];
        int index = workspace.findNextVacantArea(cell, Math.max(info.getSpanX(), 1), Math.max(info.getSpanY(), 1),
                null);
        if (index < 0) {
            Logger.warn(TAG + "dropChildViewToAvailableArea: no room, result asked " + isNeedResult);
            return false;
        }
        dropChildViewToArea(view, config, info, together, workspace.getScreenIdByIndex(index), cell);
        return true;
    }

    /**
     * As dropChildViewToAvailableArea, for a card added from the card manager; the free area is
     * looked for from the page at startIndex on.
     */
    public boolean dropChildViewFromAbilityManagerToAvailableArea(View view, AnimatorConfig config, ItemInfo info,
            AnimatorSet together, int startIndex) {
        Workspace workspace = mLauncher == null ? null : mLauncher.getWorkspace();
        if (view == null || info == null || workspace == null) {
            return false;
        }
        int[] cell = new int[2];
        int index = workspace.findNewScreen(cell, Math.max(info.getSpanX(), 1), Math.max(info.getSpanY(), 1),
                Math.max(startIndex, 0));
        if (index < 0) {
            return false;
        }
        if (config != null) {
            config.setIsFromAbilityManager(true);
        }
        dropChildViewToArea(view, config, info, together, workspace.getScreenIdByIndex(index), cell);
        return true;
    }

    /**
     * A card dragged out of the card manager lands at the cell of the page it was dropped on.
     */
    public void dragDropChildViewFromAbilityManagerToAvailableArea(Pair<DragView, Object> dragViews,
            AnimatorConfig config, ItemInfo info, long screenId, int[] targetCell) {
        if (dragViews == null || dragViews.first == null || info == null || targetCell == null) {
            return;
        }
        if (config != null) {
            config.setIsDragToDesktop(true);
            config.setIsFromAbilityManager(true);
        }
        dropChildViewToArea(dragViews.first, config, info, null, screenId, targetCell);
    }

    /**
     * A card added from its sheet, shown by a front and a back view, lands in a free area.
     */
    public boolean dropAddViewToAvailableArea(View frontView, View backView, AnimatorConfig config,
            LauncherAbilityFormInfo info, AnimatorSet together) {
        if (backView != null) {
            backView.animate().alpha(0f).setDuration(config == null || config.getDuration() <= 0 ? MIN_DROP_DURATION
                    : config.getDuration()).start();
        }
        if (config != null) {
            config.setIsCreateNewCard(true);
        }
        return dropChildViewToAvailableArea(frontView, config, info, together);
    }

    private void dropChildViewToArea(final View view, final AnimatorConfig config, final ItemInfo info,
            AnimatorSet together, final long screenId, final int[] cell) {
        final Workspace workspace = mLauncher.getWorkspace();
        final CellLayout layout = workspace.getScreenById(screenId);
        int pageIndex = workspace.getScreenIndexById(screenId);
        // A combination being built stays on its page; anything else is shown on the page it lands on.
        if (!mIsAddToFormCombination && pageIndex >= 0 && workspace.getLeftmostVisiblePageForIndex(pageIndex)
                != workspace.getLeftmostVisiblePageForIndex(workspace.getCurrentPage())) {
            workspace.snapToPage(pageIndex);
        }
        Rect from = new Rect();
        if (view.getParent() == this) {
            from.set((int) view.getX(), (int) view.getY(), (int) view.getX() + view.getWidth(),
                    (int) view.getY() + view.getHeight());
        } else {
            getViewRectRelativeToSelf(view, from);
        }
        int[] to = {from.left, from.top};
        if (layout != null) {
            to = layout.getCellCoordRelativeToDragLayer(new CellLayout.LayoutParams(cell[0], cell[1],
                    Math.max(info.getSpanX(), 1), Math.max(info.getSpanY(), 1)), false);
        }
        if (config != null) {
            config.setStartPoint(new Point(from.left, from.top));
            config.setEndPoint(new Point(to[0], to[1]));
        }
        final GridCell gridCell = new GridCell(new GridCellIndex(-100L, screenId, cell[0], cell[1]), null,
                Math.max(info.getSpanX(), 1), Math.max(info.getSpanY(), 1));
        AnimatorEntity entity = new AnimatorEntity();
        entity.mDropView = view;
        entity.mDropViewScale = view.getScaleX();
        Rect toRect = new Rect(to[0], to[1], to[0] + from.width(), to[1] + from.height());
        int duration = config == null || config.getDuration() <= 0 ? -1 : config.getDuration();
        // The view takes the page's scale on the way, unless the config skips that step.
        float finalScale = config != null && config.isSkipScaleAnimation() || layout == null ? view.getScaleX()
                : layout.getScaleX();
        Animator animator = animateView(entity, from, toRect, config == null ? 1f : config.getAlpha(), finalScale,
                duration,
                config == null ? null : config.getInterpolator(), null, null, () -> {
                    placeDroppedItem(view, info, gridCell, isCallersView(config));
                    if (config != null && config.getEndRunnable() != null) {
                        config.getEndRunnable().run();
                    }
                }, false, false, false);
        if (together != null) {
            together.start();
        }
        animator.start();
    }

    /**
     * Whether the view that flies stays with the caller (a new card, a card from the card manager or
     * its container, an item from another parent, a stand-in at the item's first place): the page
     * then gets a view of its own for the item.
     */
    private static boolean isCallersView(AnimatorConfig config) {
        return config != null && (config.isCreateNewCard() || config.isDragToDesktop()
                || config.isFromAbilityManager() || config.isFromAbilityFormContainer() || config.isSrcDstDifferent()
                || config.isUseOriginalPosition());
    }

    private void placeDroppedItem(View view, ItemInfo info, GridCell gridCell, boolean isCallersView) {
        Workspace workspace = mLauncher.getWorkspace();
        view.setTranslationX(0);
        view.setTranslationY(0);
        if (info.getId() == -1) {
            ModelWriter.addItemToDatabase(mLauncher, info, gridCell, false);
        } else {
            ModelWriter.updateItemInDatabase(mLauncher, info, gridCell);
        }
        // A combination's tiles take its id only once the combination has its cell.
        if (info instanceof FormCombinationInfo) {
            ((FormCombinationInfo) info).correctChildInfoToDb();
        }
        if (!isCallersView && !(view instanceof DragView) && view.getTag() == info) {
            if (view.getParent() == this) {
                removeView(view);
            }
            view.setScaleX(1f);
            view.setScaleY(1f);
            gridCell.setCell(view);
            workspace.addInScreen(view, gridCell);
        } else if (workspace.getViewForTag(info) == null) {
            mLauncher.bindItem(info);
        }
    }

    private int distanceDuration(Rect from, Rect to) {
        double distance = Math.hypot(to.left - from.left, to.top - from.top);
        return (int) Math.max(MIN_DROP_DURATION, Math.min(MAX_DROP_DURATION, MIN_DROP_DURATION
                + distance * DURATION_PER_PIXEL));
    }

    private void fadeOutAnimatedView(final AnimatorEntity entity) {
        final View dropView = entity.mDropView;
        if (dropView == null) {
            mAnimatorEntities.remove(entity);
            return;
        }
        ValueAnimator fadeOut = ValueAnimator.ofFloat(dropView.getAlpha(), 0f);
        entity.mFadeOutAnim = fadeOut;
        fadeOut.setDuration(FADE_OUT_DURATION);
        fadeOut.addUpdateListener(animation -> dropView.setAlpha((float) animation.getAnimatedValue()));
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                entity.mFadeOutAnim = null;
                mAnimatorEntities.remove(entity);
                clearAnimatedView(entity);
            }
        });
        fadeOut.start();
    }

    private void clearAnimatedView(AnimatorEntity entity) {
        if (entity.mDropView == null) {
            return;
        }
        View dropView = entity.mDropView;
        if (dropView instanceof DragView) {
            DragController controller = getDragController();
            boolean isKept = controller != null && controller.isDragging() && controller.getDragView() == dropView;
            if (!isKept && dropView.getParent() == this) {
                removeView(dropView);
            }
        } else if (dropView.getParent() == this) {
            removeView(dropView);
        }
        entity.mDropView = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mBlurEffect != null) {
            if (mFolderBackgroundRect.isEmpty()) {
                mBlurEffect.setBounds(0, 0, getWidth(), getHeight());
            } else {
                mBlurEffect.setBounds(mFolderBackgroundRect);
            }
            mBlurEffect.draw(canvas);
        }
        if (mFolderAlpha > 0 && !mFolderBackgroundRect.isEmpty()) {
            canvas.drawColor(((int) (mFolderAlpha * 0x66)) << 24);
        }
        if (mBackgroundAlpha > 0.0f) {
            canvas.drawColor((int) (mBackgroundAlpha * 0xCC) << 24);
        }
        super.dispatchDraw(canvas);
        // Flying views that are no child of the layer (the picked icons' floating views) are drawn where their
        // entity stands, as the PC drag layer draws them; once gathered, the picked icons follow the drag.
        for (AnimatorEntity entity : new ArrayList<>(mAnimatorEntities)) {
            drawEntity(canvas, entity);
        }
        MutilSelectedIcons picked = mLauncher == null ? null : mLauncher.getMutilSelectedIcons();
        if (picked != null && picked.canStartDrawDragViews()) {
            for (AnimatorEntity entity : new ArrayList<>(picked.getDragViews())) {
                drawEntity(canvas, entity);
            }
            View dragged = getDragController() == null ? null : getDragController().getDragView();
            if (dragged != null && dragged.getParent() == this) {
                drawChild(canvas, dragged, getDrawingTime()); // the pressed icon stays on top
            }
        }
        if (mLocationApp != null && mLocationBgAlpha > 0 && mIsFindAppAnim) {
            Rect rect = new Rect();
            getViewRectRelativeToSelf(mLocationApp, rect);
            canvas.save();
            canvas.clipRect(rect, Region.Op.DIFFERENCE);
            canvas.drawColor(((int) (mLocationBgAlpha * 0x99)) << 24);
            canvas.restore();
        }
    }

    private void drawEntity(Canvas canvas, AnimatorEntity entity) {
        View view = entity.mDropView;
        if (view == null || view.getParent() == this) {
            return;
        }
        int saved = canvas.save();
        canvas.translate(entity.mDropViewPos.x, entity.mDropViewPos.y);
        canvas.scale(entity.mDropViewScale, entity.mDropViewScale);
        view.draw(canvas);
        canvas.restoreToCount(saved);
    }

    /**
     * The state of a view flying to its place: where it is, how big and how opaque, and where it goes.
     */
    public static class AnimatorEntity {
        public View mDropView;

        public ValueAnimator mDropAnim;

        public ValueAnimator mFadeOutAnim;

        public Point mDropViewPos = new Point();

        public float mDropViewScale = 1f;

        public float mDropViewAlpha = 1f;

        private Rect mFromRect;

        private Rect mToRect;

        private View mChildView;

        private float mFinalAlpha = 1f;

        private float mFinalScale = 1f;

        private int mDuration = -1;

        public AnimatorEntity setDropView(View dropView) {
            mDropView = dropView;
            return this;
        }

        public AnimatorEntity setDropViewScale(float scale) {
            mDropViewScale = scale;
            return this;
        }

        public AnimatorEntity setFromRect(Rect fromRect) {
            mFromRect = fromRect;
            return this;
        }

        public AnimatorEntity setToRect(Rect toRect) {
            mToRect = toRect;
            return this;
        }

        public AnimatorEntity setChildView(View childView) {
            mChildView = childView;
            return this;
        }

        public AnimatorEntity setFinalAlpha(float finalAlpha) {
            mFinalAlpha = finalAlpha;
            return this;
        }

        public AnimatorEntity setFinalScale(float finalScale) {
            mFinalScale = finalScale;
            return this;
        }

        public AnimatorEntity setDuration(int duration) {
            mDuration = duration;
            return this;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A child with a custom position (the drag view under the finger) stands at its own x and y.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof BaseDragLayer.LayoutParams
                    && ((BaseDragLayer.LayoutParams) child.getLayoutParams()).getIsCustomPosition()) {
                BaseDragLayer.LayoutParams lp = (BaseDragLayer.LayoutParams) child.getLayoutParams();
                child.layout(lp.getX(), lp.getY(), lp.getX() + lp.width, lp.getY() + lp.height);
            }
        }
    }

    /**
     * Where a child of the drag layer stands.
     */
    public static class LayoutParams extends BaseDragLayer.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * The centre of the child, from its position and size.
         */
        public PointF getCenter() {
            return new PointF(getX() + width / 2f, getY() + height / 2f);
        }
    }
}
