/*
 * Shows a resize frame around a card folder and lets the user change the folder's cell span by
 * dragging one of the frame's four edge handles. On touch-down, beginResizeIfPointInRegion records
 * the frame size and rebuilds a list of ItemConfig follower views in the drag layer: one
 * background view, then one icon view per previewed shortcut. Each move runs
 * visualizeResizeForDelta, which stretches the frame and its followers at a damped scale, hides
 * the real folder and turns the finger's raw size into a target span through the
 * CardFolderCalculator limits. When the target cells are free in the CellLayout, the shared resize
 * animation starts; when they are not, or the size is out of range, the reverse animation starts.
 * The ItemConfig list is handed to both animation singletons. commitResizeForDelta on release
 * reports a failure and reverses unless an animation has already taken over.
 */
package com.huawei.android.launcher.cardfolder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.huawei.android.launcher.BaseResizeFrame;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimUtils;
import com.huawei.android.launcher.cardfolder.anim.CardFolderBackgroundImageView;
import com.huawei.android.launcher.cardfolder.anim.CardFolderResizeAnimation;
import com.huawei.android.launcher.cardfolder.anim.CardFolderResizeReverseAnimation;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderPreviewItemParams;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.report.CardFolderReporter;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.report.cardfolder.CardFolderReporterUtils;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.views.BaseDragLayer;
import com.huawei.decision.DsEngineManager;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * description: resize frame for card folder
 *
 */
public class CardFolderResizeFrame extends BaseResizeFrame {
    private static final String TAG = "CardFolderResizeFrame";

    /**
     * Damping factor for the frame and its followers when an edge is dragged inward: they move by
     * a quarter of the delta. See initScaleX and initScaleY.
     */
    private static final float FOLLOWER_INIT_SCALE = 0.25f;

    /**
     * Mask alpha added per step for icons past the current page, as a fraction of
     * IMAGE_MASK_ALPHA.
     */
    private static final float FOLLOWER_INIT_MASK_ALPHA = 0.1f;

    /**
     * Alpha the follower views get once the first move arrives.
     */
    private static final float IMAGEVIEW_ALPHA_VISIABLE = 1.0f;

    /**
     * Alpha given to follower views when they are created, and to the real folder while followers
     * stand in for it.
     */
    private static final float IMAGEVIEW_ALPHA_INVISIABLE = 0.0f;

    /**
     * Damping factor when an edge is dragged outward: the frame follows half of the delta.
     */
    private static final float BORDER_ACTIVE_INIT_SCALE = 0.5f;

    /**
     * A finger width above this many resize units counts as unsupported. One unit is one cell plus
     * its gap, scaled by mEditScale; for example, a 200 px cell, a 20 px gap and scale 0.9 give a
     * unit of 198 px and a cap of 1188 px.
     */
    private static final float CARD_FOLDER_MAX_WIDTH_FACTOR = 6.0f;

    /**
     * A finger height above this many vertical resize units counts as unsupported and triggers the
     * reverse animation.
     */
    private static final float CARD_FOLDER_MAX_HEIGHT_FACTOR = 3.5f;

    /**
     * Failure code that isNeedResize reports when the cells for a target span are occupied.
     */
    private static final int RESIZE_FAILED_TOAST = 1;

    /**
     * Failure code for a size step whose target span cannot be used. commitResizeForDelta also
     * uses it as the default when nothing else was recorded.
     */
    private static final int RESIZE_FAILED_NOT_ENOUGH_PLACE = 2;

    /**
     * Failure code for sizes outside the supported set, such as 1x1, or beyond the width and
     * height caps.
     */
    private static final int RESIZE_FAILED_UNSUPPORTED = 3;

    /**
     * Converts a 0..1 mask fraction into the 0..255 alpha range taken by Color.argb.
     */
    private static final float IMAGE_MASK_ALPHA = 255.0f;

    // store all itemConfigs
    private final List<ItemConfig> mItemConfigList;

    /**
     * The folder being resized. Only the constructor assigns it, and the span checks read its
     * mInfo for the current cell and span.
     */
    private CardFolder mCardFolder;

    /**
     * Measured frame width at touch-down. getFingerWidth adds the raw finger travel to it.
     */
    private int mFrameInitWidth;

    /**
     * Measured frame height at touch-down. It is the base for the finger-height calculations.
     */
    private int mFrameInitHeight;

    // paint for border
    private final Paint mPaint;

    // radius for border
    private final float mRadius;

    /**
     * Last recorded failure reason, with -1 meaning none. The span checks set it, and touch-down
     * does not clear it, so commitResizeForDelta reports the most recent reason seen.
     */
    private int mFailedType = -1;

    // whether we are in the process of resize
    private boolean mIsResizing;

    public CardFolderResizeFrame(Context context, CardFolder cardFolder, CellLayout cellLayout, DragLayer dragLayer) {
        super(context, cellLayout, dragLayer);

        // A copy-on-write list lets the loops in visualizeResizeForDelta and
        // refreshLayoutFollowFinger iterate over a snapshot, even if the list is cleared or
        // appended during a pass.
        mItemConfigList = new CopyOnWriteArrayList<>();
        mCardFolder = cardFolder;

        // Must run before any position math, because every frame, border and follower calculation
        // below reads mDrawablePadding.
        initDrawablePadding(ContextCompat.getDrawable(context, R.drawable.widget_resize_frame));

        mPaint = new Paint();
        mPaint.setColor(mSelectedFrame);
        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.STROKE);

        // The corner radius is multiplied by mEditScale so the drawn border matches the folder's
        // reduced size in edit mode.
        mRadius = getResources().getDimensionPixelOffset(R.dimen.ability_form_corner_radius) * mEditScale;

        int controlColor = Utilities.getControlColor(getResources());
        // The frame's own padding is zeroed; the inset between frame edge and folder comes from
        // mDrawablePadding instead.
        setPadding(0, 0, 0, 0);
        initResizeBorder(controlColor, context);

        // Spoken descriptions are attached to the handles only if TalkBack is already on when the
        // frame is built.
        if (TalkBackUtils.isTalkbackEnabled()) {
            final String dragAction = context.getString(R.string.accessibility_drag_action);
            TalkBackHelper.setCardFolderResizeFrameDescription(mLeftHandle,
                    context.getString(R.string.card_folder_left_edge), dragAction);
            TalkBackHelper.setCardFolderResizeFrameDescription(mRightHandle,
                    context.getString(R.string.card_folder_right_edge), dragAction);
            TalkBackHelper.setCardFolderResizeFrameDescription(mTopHandle,
                    context.getString(R.string.card_folder_top_edge), dragAction);
            TalkBackHelper.setCardFolderResizeFrameDescription(mBottomHandle,
                    context.getString(R.string.card_folder_bottom_edge), dragAction);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // A null canvas is skipped before the children are drawn.
        if (canvas == null) {
            return;
        }
        // Children are drawn first, so the stroked rounded border ends up on top of them. The
        // border is inset by the left padding on both horizontal sides and by the top padding on
        // both vertical sides.
        super.dispatchDraw(canvas);

        // draw border
        canvas.drawRoundRect(mDrawablePadding.left, mDrawablePadding.top, getWidth() - mDrawablePadding.left,
                getHeight() - mDrawablePadding.top, mRadius, mRadius, mPaint);
    }

    @Override
    public boolean beginResizeIfPointInRegion(final int pixelX, final int pixelY) {
        // Any running resize or reverse animation is cancelled first, so the new drag starts from
        // a settled frame. initBorderAcitveAndBaseLine then sets which borders the touch point hit
        // and the baseline geometry.
        CardFolderResizeReverseAnimation.getInstance().cancelAnimation();
        CardFolderResizeAnimation.getInstance().cancelAnimation();
        initBorderAcitveAndBaseLine(pixelX, pixelY, true, true);
        // These are the width and height at touch-down; getFingerWidth and getFingerHeight measure finger travel from them.
        mFrameInitWidth = getMeasuredWidth();
        mFrameInitHeight = getMeasuredHeight();

        // Returns true only when the touch landed on at least one border. The followers are built
        // only in that case.
        boolean res = mIsLeftBorderActive || mIsRightBorderActive || mIsTopBorderActive || mIsBottomBorderActive;
        if (res) {
            // Vibration and the spoken list of sizes happen only while all four handles are still
            // at alpha 1, which is before setHandleAlpha runs for this frame.
            if (TalkBackUtils.isTalkbackEnabled() && !isSetHandleAlpha()) {
                VibratorUtil.doVibrateExLongPress();
                announceAllAvailableCardFolderSizes();
            }
            setHandleAlpha();
            // Followers are rebuilt from the folder's current state at every accepted touch-down.
            initFollowerResizeAnimation(mCardFolder);
        }
        // Stays false until the first move event, so isResizing reports false for a touch that
        // never moves.
        mIsResizing = false;
        return res;
    }

    private boolean isSetHandleAlpha() {
        // True as soon as any one of the four handles has an alpha other than exactly 1.
        return Float.compare(mLeftHandle.getAlpha(), 1) != 0 || Float.compare(mRightHandle.getAlpha(), 1) != 0
                || Float.compare(mTopHandle.getAlpha(), 1) != 0 || Float.compare(mBottomHandle.getAlpha(), 1) != 0;
    }

    /**
     * Announces each size the folder could reach from its current span. The candidates are 2x1,
     * 1x2 and 2x2; 4x2 when isSupportFour holds, which includes every pad; 5x2 on phones with five
     * columns; and 3x3 and 3x2 on pads. A candidate is announced only if it differs from the
     * current span and has room.
     */
    private void announceAllAvailableCardFolderSizes() {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        Context context = Launcher.getLauncher();
        if (context == null) {
            return;
        }
        announceAvailableCardFolderSize(2, 1, context);
        announceAvailableCardFolderSize(1, 2, context);
        announceAvailableCardFolderSize(2, 2, context);
        if (isSupportFour()) {
            announceAvailableCardFolderSize(4, 2, context);
        }
        if (isSupportFive()) {
            announceAvailableCardFolderSize(5, 2, context);
        }
        if (Utilities.isPad()) {
            announceAvailableCardFolderSize(3, 3, context);
            announceAvailableCardFolderSize(3, 2, context);
        }
    }

    private void announceAvailableCardFolderSize(int spanX, int spanY, Context context) {
        // The current span is skipped, so only actual changes are spoken.
        int curSpanX = mCardFolder.mInfo.getSpanX();
        int curSpanY = mCardFolder.mInfo.getSpanY();
        if (curSpanX == spanX && curSpanY == spanY) {
            return;
        }
        GridCell gridCell = new GridCell();
        // Fills gridCell with the placement the drag would produce. The announced dimensions come
        // from gridCell rather than from the requested span.
        boolean hasEnoughCellSpace = checkHasEnoughCellSpace(spanX, spanY, gridCell);
        if (!hasEnoughCellSpace) {
            return;
        }
        String spans = context.getString(R.string.widget_dims_description, gridCell.getSpanX(), gridCell.getSpanY());
        String announcement = null;
        // The checks run in sequence and later matches overwrite earlier ones. For example, with
        // current span 2x1 and target 4x2, the horizontal-axis branch wins. If nothing matched,
        // the choice falls to getDragDirectionInUnilateral.
        if (spanX == 2 && spanY == 1 && (curSpanX != 3 || curSpanY != 3)) {
            announcement = getDragDirection(context, true, false, spans);
        }
        if (curSpanX == 2 && curSpanY == 1) {
            if (spanX >= 4) {
                announcement = getDragDirection(context, false, true, spans);
            }
            if (spanX == 1) {
                announcement = getDragDirection(context, true, true, spans);
            }
        }
        if (curSpanX == 3 && curSpanY == 3 && spanX == 2 && spanY == 2) {
            announcement = getDragDirection(context, true, true, spans);
        }
        if (announcement == null) {
            announcement = getDragDirectionInUnilateral(spanX, spanY, context, spans);
        }
        // Nothing is sent when no direction string could be chosen, for example when no border
        // flag matches the chosen axis.
        if (announcement != null) {
            Utilities.sendAccessibilityEvent(announcement);
        }
    }

    private String getDragDirection(Context context, boolean keepStartLeft, boolean keepEndRight, String spans) {
        String announcement = null;
        // keepEndRight selects the axis: true uses the start and end border flags with left/right
        // strings, false uses top and bottom with up/down strings. keepStartLeft selects the
        // direction: for the start or top border, true gives right or down; the end and bottom
        // borders give the opposite. Returns null when no flag on the chosen axis is set.
        if (keepEndRight && mIsStartBorderActive) {
            announcement = keepStartLeft
                    ? context.getString(R.string.accessibility_card_folder_drag_direction_right, spans)
                    : context.getString(R.string.accessibility_card_folder_drag_direction_left, spans);
        }
        if (keepEndRight && mIsEndBorderActive) {
            announcement = keepStartLeft
                    ? context.getString(R.string.accessibility_card_folder_drag_direction_left, spans)
                    : context.getString(R.string.accessibility_card_folder_drag_direction_right, spans);
        }
        if (!keepEndRight && mIsTopBorderActive) {
            announcement = keepStartLeft
                    ? context.getString(R.string.accessibility_card_folder_drag_direction_down, spans)
                    : context.getString(R.string.accessibility_card_folder_drag_direction_up, spans);
        }
        if (!keepEndRight && mIsBottomBorderActive) {
            announcement = keepStartLeft
                    ? context.getString(R.string.accessibility_card_folder_drag_direction_up, spans)
                    : context.getString(R.string.accessibility_card_folder_drag_direction_down, spans);
        }
        return announcement;
    }

    private String getDragDirectionInUnilateral(int spanX, int spanY, Context context, String spans) {
        // Picks the axis from whichever span stays the same. An unchanged height means a
        // horizontal drag, shrinking when the current width is larger; an unchanged width means a
        // vertical one. If both spans change, this returns null.
        String announcement = null;
        int curSpanX = mCardFolder.mInfo.getSpanX();
        int curSpanY = mCardFolder.mInfo.getSpanY();
        if (spanY == curSpanY) {
            announcement = curSpanX > spanX ? getDragDirection(context, true, true, spans)
                    : getDragDirection(context, false, true, spans);
        }
        if (spanX == curSpanX) {
            announcement = curSpanY > spanY ? getDragDirection(context, true, false, spans)
                    : getDragDirection(context, false, false, spans);
        }
        return announcement;
    }

    /**
     * refresh baseline for border frame
     *
     * @param cardFolder the card folder
     */
    public void refreshBaseLine(CardFolder cardFolder) {
        // A null folder leaves the baseline as it was.
        if (cardFolder == null) {
            return;
        }
        // Baseline size is the folder's calculated size scaled by mEditScale plus the drawable
        // padding on both sides. For example, a 400 px wide folder at scale 0.9 with 12 px padding
        // on each side gives 360 + 24 = 384.
        mBaselineWidth = (int) (cardFolder.getCardFolderCalculator().getCardFolderWidth() * mEditScale + mDrawablePadding.left
                + mDrawablePadding.right);
        mBaselineHeight = (int) (cardFolder.getCardFolderCalculator().getCardFolderHeight() * mEditScale
                + mDrawablePadding.top + mDrawablePadding.bottom);
        // Baseline position is the frame's current layout position. The resize math moves the
        // frame relative to these values.
        mBaselineX = getLeft();
        mBaselineY = getTop();
    }

    private void removeAllImageViewInList() {
        // Each follower view is detached from whatever parent holds it, then the list is emptied,
        // so repeated touch-downs do not stack old views in the drag layer.
        for (ItemConfig itemConfig : mItemConfigList) {
            if (itemConfig.getImageView() != null && itemConfig.getImageView().getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) itemConfig.getImageView().getParent();
                if (parent != null) {
                    parent.removeView(itemConfig.getImageView());
                }
            }
        }
        mItemConfigList.clear();
    }

    /**
     * init preview for user card folder
     *
     * @param cardFolder the folder that will be resized
     */
    public void initFollowerResizeAnimation(CardFolder cardFolder) {
        // Requires the folder's workspace and calculator. Without them no followers are built and
        // the move logic has no views to update.
        if (cardFolder == null || mDragLayer == null || cardFolder.getCardFolderWorkspace() == null
                || cardFolder.getCardFolderCalculator() == null) {
            return;
        }

        // Any followers from an earlier drag are removed first.
        removeAllImageViewInList();

        int[] offs = new int[2];
        offs[0] = cardFolder.getLeft();
        offs[1] = cardFolder.getTop();
        // Converts the folder's top-left from ShortcutsAndWidgets coordinates into drag-layer
        // coordinates, in place in offs.
        mDragLayer.getDescendantCoordRelativeToSelf(mCellLayout.getShortcutsAndWidgets(), offs);
        // Centres the folder horizontally in its cells and shifts left by the padding so the
        // origin lines up with the frame edge. For example, span 2, 200 px cells and a 360 px
        // folder at scale 0.9 give (400 - 360) * 0.9 / 2 = 18 px.
        float initX = offs[0] + (cardFolder.getCardFolderCalculator().getCardFolderSpanX()
                * CellNumCalculator.getInstance(getContext()).getCellWidth()
                - cardFolder.getCardFolderCalculator().getCardFolderWidth()) * mEditScale / 2
                - mDrawablePadding.left;
        // The top also skips the folder's own top padding, scaled to edit mode.
        float initY = offs[1] + cardFolder.getPaddingTop() * mEditScale - mDrawablePadding.top;

        // background ImageView
        addBackgroundConfig(initX, initY, cardFolder);

        // update adjustedCurrentPage for rtl
        int adjustedCurrentPage = RtlUtil.isRtl(getResources())
                ? cardFolder.getCardFolderWorkspace().getPageCount() - 1
                        - cardFolder.getCardFolderWorkspace().getCurrentPage()
                : cardFolder.getCardFolderWorkspace().getCurrentPage();
        // First shortcut index on the visible page. In RTL the page is mirrored; for example, with
        // three pages and current page 0, the adjusted page is 2, so indexMin is 2 * itemCount.
        int indexMin = adjustedCurrentPage * cardFolder.getCardFolderItemCount();
        // The preview count can exceed the per-page item count. Indices past the page end become
        // overflow previews stacked at the last cell.
        int indexMax = cardFolder.getCardFolderCalculator().getCardFolderPreViewIconCount() + indexMin;

        // Sorting a copy leaves the folder's own shortcut list in its existing order.
        CopyOnWriteArrayList<ShortcutInfo> shortcuts =
                new CopyOnWriteArrayList<>(mCardFolder.mInfo.getFolderShortcutList());
        FolderUtils.sortFolderShortcuts(shortcuts);

        // Walks from the highest index down. Earlier items are added to the drag layer later and
        // so draw above later items.
        for (int i = indexMax - 1; i >= indexMin; i--) {
            boolean shouldAddPreView = i - indexMin >= cardFolder.getCardFolderItemCount();

            // A page item is added only if that shortcut exists. Overflow previews are added only
            // when the page is completely filled; for example, with 4 items per page, 7 previews
            // and 6 shortcuts on page 0, index 6 still qualifies because 0 + 4 <= 6, though no
            // shortcut exists at that position.
            if (i < cardFolder.mInfo.getFolderShortcutCount() || (shouldAddPreView && indexMin
                    + cardFolder.getCardFolderItemCount() <= cardFolder.mInfo.getFolderShortcutCount())) {
                addItemConfig(new Point((int) initX, (int) initY), i, cardFolder, indexMin, shortcuts);
            }
        }
    }

    /**
     * Description: adds the preview image view of one folder item.
     *
     * @param point origin of the folder preview.
     * @param position index of the item in the sorted shortcuts.
     * @param cardFolder card folder.
     * @param pageStartIndex index of the first item on the current page.
     * @param shortcuts sorted shortcuts.
     */
    private void addItemConfig(Point point, int position, CardFolder cardFolder, int pageStartIndex,
                               List<ShortcutInfo> shortcuts) {
        // Nothing is added unless the drag layer, point, folder, calculator and shortcut list are
        // all present.
        if (!checkParamValid(point, cardFolder, shortcuts)) {
            return;
        }
        boolean shouldAddPreView;
        int index;
        ItemConfig itemConfig = new ItemConfig();
        index = position - pageStartIndex;
        shouldAddPreView = index >= cardFolder.getCardFolderItemCount();

        // Preview params give the item's offset and scale inside the folder; both are multiplied
        // by mEditScale. Adding the padding back undoes the padding subtracted from the origin.
        FolderPreviewItemParams params = cardFolder.computeAllPreviewItemDrawingParams(index, null, 0);
        if (params == null) {
            return;
        }
        itemConfig.setInitX(point.x + mDrawablePadding.left + params.getTransX() * mEditScale);
        itemConfig.setInitY(point.y + mDrawablePadding.top + params.getTransY() * mEditScale);
        itemConfig.initScale = (params.getScale() * mEditScale);
        itemConfig.setPosition(position);

        // record final locationX and locationY in process of disappear
        if (shouldAddPreView) {
            // Overflow items are placed at the grid's last cell, so during a drag they move the
            // same way as the bottom-right preview.
            itemConfig.cellX = cardFolder.getCardFolderCalculator().getCardFolderMaxCountX() - 1;
            itemConfig.cellY = cardFolder.getCardFolderCalculator().getCardFolderMaxCountY() - 1;
        } else {
            // Page items map their page index to a grid cell. For example, 4 items per page, 2
            // columns and position 7 give 7 % 4 = 3, so cellX 1 and cellY 1.
            itemConfig.cellX = position % cardFolder.getCardFolderItemCount()
                    % cardFolder.getCardFolderCalculator().getCardFolderMaxCountX();
            itemConfig.cellY = position % cardFolder.getCardFolderItemCount()
                    / cardFolder.getCardFolderCalculator().getCardFolderMaxCountX();
        }

        // only the first three items beyond the page get a mask
        boolean addMask = shouldAddPreView
                && index < cardFolder.getCardFolderItemCount() + 3;
        if (addMask) {
            // The mask grows by 10 percent per overflow step: overflow indices 0, 1 and 2 past the
            // page give alpha 0, 25 and 51 (25.5 truncated).
            itemConfig.initMaskAlpha = (int) ((index - cardFolder.getCardFolderItemCount()) * FOLLOWER_INIT_MASK_ALPHA
                    * IMAGE_MASK_ALPHA);
        }

        final int realIconSize = (int) CellNumCalculator.getInstance(getContext()).getIconSize(true);

        // The view is sized to the real icon size and placed absolutely at its initial point; its
        // scale is applied later by initImageView.
        BaseDragLayer.LayoutParams dragParams = new DragLayer.LayoutParams(realIconSize, realIconSize);
        dragParams.setX((int) (itemConfig.getInitX()));
        dragParams.setY((int) (itemConfig.getInitY()));
        dragParams.setIsCustomPosition(true);

        ImageView imageView = new ImageView(getContext());
        // Created invisible; the first move sets every follower to alpha 1.
        imageView.setAlpha(IMAGEVIEW_ALPHA_INVISIABLE);
        mDragLayer.addView(imageView, dragParams);
        FastBitmapDrawable fastBitmapDrawable = null;
        ShortcutInfo info = null;
        // Positions past the shortcut list have no shortcut, so a null drawable and null info are
        // passed on.
        if (position < shortcuts.size()) {
            info = shortcuts.get(position);
            fastBitmapDrawable = Utilities.createIconDrawable(info.getIcon());
        }
        // Restricted apps in student mode get a darkening filter so the preview matches the dimmed
        // icon.
        checkMarkByHealth(Launcher.getLauncher(), info, fastBitmapDrawable);
        Optional<Bitmap> bitmap = CardFolderAnimUtils.maskBitmapForPreView(
                cardFolder, fastBitmapDrawable, 0, realIconSize, 0);
        // The view is already in the drag layer, so it must be removed again when no bitmap comes
        // back. No ItemConfig is recorded for it.
        if (!bitmap.isPresent()) {
            mDragLayer.removeView(imageView);
            return;
        }
        imageView.setImageBitmap(bitmap.get());
        initImageView(imageView, itemConfig);
    }

    private boolean checkParamValid(Point point, CardFolder cardFolder, List<ShortcutInfo> shortcuts) {
        // All five references are required; a false result makes addItemConfig return before
        // anything is added.
        return mDragLayer != null && shortcuts != null && point != null && cardFolder != null
                && cardFolder.getCardFolderCalculator() != null;
    }

    /**
     * Description: initImageView.
     *
     * @param imageView imageView
     * @param itemConfig itemConfig
     */
    private void initImageView(ImageView imageView, ItemConfig itemConfig) {
        // Either argument being null skips setup, and the config is then never added to the list.
        if (imageView == null || itemConfig == null) {
            return;
        }

        // A pivot at 0,0 makes scaling keep the top-left corner at the layout x/y that the move
        // logic sets.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.setScaleX(itemConfig.initScale);
        imageView.setScaleY(itemConfig.initScale);

        // A black filter at the mask alpha in SRC_ATOP mode darkens only the icon's opaque pixels.
        // An alpha of 0 leaves the icon unchanged.
        int argbColor = Color.argb(itemConfig.initMaskAlpha, 0, 0, 0);
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        imageView.setColorFilter(new PorterDuffColorFilter(argbColor, mode));

        // A config joins the shared list only here. Icons that fail earlier are never moved or
        // animated.
        itemConfig.setImageView(imageView);
        mItemConfigList.add(itemConfig);
    }

    /**
     * add the background config and its image view to the drag layer
     *
     * @param x init x
     * @param y init y
     * @param cardFolder the card folder
     **/
    private void addBackgroundConfig(float x, float y, CardFolder cardFolder) {
        // Missing folder or drag layer means no background follower. The resize then runs with
        // only icon followers and skips the background-parameter updates.
        if (cardFolder == null || mDragLayer == null) {
            return;
        }
        // make ItemConfig background
        ItemConfig itemConfig = new ItemConfig();
        itemConfig.setIsBackground(true);
        itemConfig.setInitX(x);
        itemConfig.setInitY(y);
        // Initial background width matches the baseline width formula in refreshBaseLine.
        itemConfig.setInitWidth(
            (int) (cardFolder.getCardFolderCalculator().getCardFolderWidth() * mEditScale
                + mDrawablePadding.left + mDrawablePadding.right));
        // Initial height also includes the folder name's measured height, so the background covers
        // the label as well as the card.
        itemConfig.setInitHeight(
            (int) (cardFolder.getCardFolderCalculator().getCardFolderHeight() * mEditScale
                + mDrawablePadding.top + mDrawablePadding.bottom + cardFolder.mFolderName.getMeasuredHeight()));

        // make imageview according to itemconfig
        CardFolderBackgroundImageView imageView = new CardFolderBackgroundImageView(getContext(),
            this, mDrawablePadding, cardFolder);
        // Starts invisible with a top-left pivot, like the icon followers.
        imageView.setAlpha(IMAGEVIEW_ALPHA_INVISIABLE);
        imageView.setPivotX(0);
        imageView.setPivotY(0);

        // add imageView to dragLayer
        BaseDragLayer.LayoutParams dragParams = new DragLayer.LayoutParams(itemConfig.getInitWidth(),
                itemConfig.getInitHeight());
        dragParams.setX((int) x);
        dragParams.setY((int) y);
        dragParams.setIsCustomPosition(true);
        // The background is added to the drag layer before any icon and so draws beneath them.
        mDragLayer.addView(imageView, dragParams);

        itemConfig.setImageView(imageView);
        mItemConfigList.add(itemConfig);
    }

    private void checkMarkByHealth(Launcher launcher, ShortcutInfo info, Drawable fastBitmapDrawable) {
        // Any missing argument leaves the drawable unchanged.
        if (launcher == null || info == null || fastBitmapDrawable == null) {
            return;
        }
        String packageName = info.getInfoPackageName();
        // The filter applies only when student mode is on and this package is restricted.
        if (!RestrictedAppUtilities.getStudentMode() || !RestrictedAppUtilities.checkIsRestricted(packageName)) {
            return;
        }
        fastBitmapDrawable.setColorFilter(launcher.getResources().getColor(
                R.color.color_40_black, null), PorterDuff.Mode.SRC_ATOP);
    }

    private int getFingerWidth() {
        // Falls back to the baseline width when no horizontal border is active.
        int finalFingerWidth = mBaselineWidth;
        // get finger's finalWidth
        if (mIsLeftBorderActive) {
            // Uses the drag layer's raw delta, not the damped mDeltaX, so this reflects true
            // finger travel. With the left border, moving left widens: a 400 px frame with deltaX
            // -60 gives 460.
            finalFingerWidth = mFrameInitWidth - mDragLayer.getDeltaX();
        } else if (mIsRightBorderActive) {
            finalFingerWidth = mFrameInitWidth + mDragLayer.getDeltaX();
        } else {
            Logger.dbg(TAG, "getFingerWidth border error");
        }
        return finalFingerWidth;
    }

    /**
     * Height implied by finger travel since touch-down. It stays at the baseline height when no vertical
     * border is active.
     */
    private int getFingerHeight() {
        int finalFingerHeight = mBaselineHeight;
        // get finger's finalHeight
        if (mIsTopBorderActive) {
            // Dragging the top edge up gives a negative delta and a taller result; for example,
            // 300 px and deltaY -50 give 350.
            finalFingerHeight = mFrameInitHeight - mDragLayer.getDeltaY();
        } else if (mIsBottomBorderActive) {
            finalFingerHeight = mFrameInitHeight + mDragLayer.getDeltaY();
        } else {
            Logger.dbg(TAG, "getFingerHeight border error");
        }
        return finalFingerHeight;
    }

    @Override
    public void visualizeResizeForDelta(int deltaX, int deltaY) {
        // Marks the drag as an active resize from the first move onward.
        mIsResizing = true;
        updateDeltas(deltaX, deltaY);
        // Only drag-layer params carry the custom x/y this logic writes, so any other type stops
        // the update.
        if (!(getLayoutParams() instanceof DragLayer.LayoutParams)) {
            return;
        }
        int finalFingerWidth = getFingerWidth();
        int finalFingerHeight = getFingerHeight();

        // resize
        if (!CardFolderResizeAnimation.getInstance().getIsInResizeAnimation()
                && !CardFolderResizeReverseAnimation.getInstance().getIsInReverseAnimation()) {
            // Maps physical borders to logical ones: in an RTL layout the right handle is the
            // start border.
            mIsStartBorderActive = RtlUtil.isLayoutRtl(this) ? mIsRightBorderActive : mIsLeftBorderActive;
            mIsEndBorderActive = RtlUtil.isLayoutRtl(this) ? mIsLeftBorderActive : mIsRightBorderActive;

            DragLayer.LayoutParams itemConfigBgParams = null;
            ItemConfig itemConfigBg = null;
            // Finds the background config and makes every follower visible.
            for (ItemConfig itemConfig : mItemConfigList) {
                if (itemConfig.getIsBackground()) {
                    itemConfigBg = itemConfig;
                }
                if (itemConfig.getImageView() != null) {
                    itemConfig.getImageView().setAlpha(IMAGEVIEW_ALPHA_VISIABLE);
                }
            }

            // set get bottom background' alpha
            if (PopupContainerWithArrow.getBlurView() != null) {
                PopupContainerWithArrow.getBlurView().setNeedDrawForeground(false);
                PopupContainerWithArrow.getBlurView().invalidate();
            }
            // set not visiable to card folder
            mCardFolder.getCardFolderWorkspace().setAlpha(IMAGEVIEW_ALPHA_INVISIABLE);
            mCardFolder.mFolderName.setAlpha(IMAGEVIEW_ALPHA_INVISIABLE);

            if (itemConfigBg != null && itemConfigBg.getImageView() != null
                    && itemConfigBg.getImageView().getLayoutParams() instanceof DragLayer.LayoutParams) {
                itemConfigBgParams = (DragLayer.LayoutParams) itemConfigBg.getImageView().getLayoutParams();
            }

            // DragLayer.LayoutParams params
            DragLayer.LayoutParams params = (DragLayer.LayoutParams) getLayoutParams();
            // Scales depend on drag direction: 0.5 when the edge moves outward, 0.25 when it moves
            // inward.
            float scaleX = initScaleX();
            float scaleY = initScaleY();
            // refresh ItemConfig background params
            finalFingerWidth = refreshParamsAndGetFingerWidth(scaleX, params, itemConfigBg, itemConfigBgParams);
            finalFingerHeight = refreshParamsAndGetFingerHeight(scaleY,
                    params, itemConfigBg, itemConfigBgParams);

            refreshLayoutFollowFinger(itemConfigBg, scaleX, scaleY, finalFingerWidth, finalFingerHeight);
        } else {
            resizeCardFolderIfNeeded(finalFingerWidth, finalFingerHeight);
            requestLayout();
        }
    }

    private int refreshParamsAndGetFingerHeight(float scaleY, DragLayer.LayoutParams params,
            ItemConfig itemConfigBg, DragLayer.LayoutParams itemConfigBgParams) {
        // Returns the baseline height when params are null or no vertical border is active.
        int finalFingerHeight = mBaselineHeight;

        if (params == null) {
            return finalFingerHeight;
        }

        if (mIsTopBorderActive) {
            // Top drag moves y and changes height by the same amount, keeping the bottom fixed.
            // For example, y 500, height 400, mDeltaY -80 at scale 0.5 give y 460 and height 440.
            params.setY((int) (mBaselineY + mDeltaY * scaleY));
            params.height = (int) (mBaselineHeight - mDeltaY * scaleY);

            finalFingerHeight = mFrameInitHeight - mDragLayer.getDeltaY();
            if (itemConfigBg != null && itemConfigBgParams != null) {
                // The background follower gets the same top-edge change from its own initial y and
                // height.
                itemConfigBgParams.setY((int) (itemConfigBg.getInitY() + mDeltaY * scaleY));
                itemConfigBgParams.height = (int) (itemConfigBg.getInitHeight() - mDeltaY * scaleY);
            }
        } else if (mIsBottomBorderActive) {
            // Bottom drag only grows or shrinks the height; y stays put.
            params.height = (int) (mBaselineHeight + mDeltaY * scaleY);

            finalFingerHeight = mFrameInitHeight + mDragLayer.getDeltaY();
            if (itemConfigBg != null && itemConfigBgParams != null) {
                itemConfigBgParams.height = (int) (itemConfigBg.getInitHeight() + mDeltaY * scaleY);
            }
        } else {
            Logger.info(TAG, "refreshParamsAndGetFingerHeight border error");
        }
        return finalFingerHeight;
    }

    private int refreshParamsAndGetFingerWidth(float scaleX, DragLayer.LayoutParams params,
            ItemConfig itemConfig, DragLayer.LayoutParams configParams) {
        // Returns the baseline width when params are null or no horizontal border is active.
        int finalFingerWidth = mBaselineWidth;

        if (params == null) {
            return finalFingerWidth;
        }

        if (mIsLeftBorderActive) {
            // Left drag moves x and changes width by the same amount, so the right edge stays
            // fixed.
            params.setX((int) (mBaselineX + mDeltaX * scaleX));
            finalFingerWidth = mFrameInitWidth - mDragLayer.getDeltaX();
            params.width = (int) (mBaselineWidth - mDeltaX * scaleX);
            if (itemConfig != null && configParams != null) {
                configParams.setX((int) (itemConfig.getInitX() + mDeltaX * scaleX));
                configParams.width = (int) (itemConfig.getInitWidth() - mDeltaX * scaleX);
            }
        } else if (mIsRightBorderActive) {
            // Right drag changes only the width.
            params.width = (int) (mBaselineWidth + mDeltaX * scaleX);

            finalFingerWidth = mFrameInitWidth + mDragLayer.getDeltaX();
            if (itemConfig != null && configParams != null) {
                configParams.width = (int) (itemConfig.getInitWidth() + mDeltaX * scaleX);
            }
        } else {
            Logger.dbg(TAG, "refreshParamsAndGetFingerWidth border error");
        }
        return finalFingerWidth;
    }

    // set params to preViewItem
    private void refreshLayoutFollowFinger(ItemConfig itemConfigBg, float scaleX, float scaleY,
            int finalFingerWidth, int finalFingerHeight) {
        // The background's params were already updated, so only a relayout is needed here.
        if (itemConfigBg != null && itemConfigBg.getImageView() != null) {
            itemConfigBg.getImageView().requestLayout();
        }
        if (mCardFolder == null || mCardFolder.getCardFolderCalculator() == null) {
            return;
        }
        // refresh every preViewItem
        for (ItemConfig itemConfig : mItemConfigList) {
            // Skips the background and any follower without drag-layer params.
            if (itemConfig.getIsBackground() || itemConfig.getImageView() == null
                    || !(itemConfig.getImageView().getLayoutParams() instanceof DragLayer.LayoutParams)) {
                continue;
            }

            // x and y of DragLayer depend on left and top
            float finalX = itemConfig.getInitX();
            // A single column is skipped because the divisor maxCountX - 1 would be zero.
            if (mCardFolder.getCardFolderCalculator().getCardFolderMaxCountX() != 1) {
                if (mIsStartBorderActive) {
                    // Start-edge drags move column 0 by the full damped delta and the last column
                    // not at all, with columns in between interpolated. For example, with 3
                    // columns and a damped delta of -50, columns 0, 1 and 2 move -50, -25 and 0.
                    finalX = itemConfig.getInitX()
                            + mDeltaX
                            * scaleX
                            * (mCardFolder.getCardFolderCalculator().getCardFolderMaxCountX()
                                            - 1 - itemConfig.cellX)
                            / (mCardFolder.getCardFolderCalculator().getCardFolderMaxCountX() - 1);
                }
                if (mIsEndBorderActive) {
                    // End-edge drags are the mirror: column 0 stays and the last column moves the
                    // full damped delta.
                    finalX = itemConfig.getInitX() + mDeltaX * scaleX * itemConfig.cellX
                            / (mCardFolder.getCardFolderCalculator().getCardFolderMaxCountX() - 1);
                }
            }
            BaseDragLayer.LayoutParams params = (DragLayer.LayoutParams) itemConfig.getImageView().getLayoutParams();
            params.setX((int) finalX);

            float finalY = itemConfig.getInitY();
            // Rows use the same interpolation as columns, skipped when there is a single row.
            if (mCardFolder.getCardFolderCalculator().getCardFolderMaxCountY() != 1) {
                if (mIsTopBorderActive) {
                    finalY = itemConfig.getInitY()
                            + mDeltaY
                            * scaleY
                            * (mCardFolder.getCardFolderCalculator().getCardFolderMaxCountY()
                                    - 1 - itemConfig.cellY)
                            / (mCardFolder.getCardFolderCalculator().getCardFolderMaxCountY() - 1);
                }
                if (mIsBottomBorderActive) {
                    finalY = itemConfig.getInitY() + mDeltaY * scaleY * itemConfig.cellY
                            / (mCardFolder.getCardFolderCalculator().getCardFolderMaxCountY() - 1);
                }
            }
            params.setY((int) finalY);

            itemConfig.getImageView().requestLayout();
        }
        // After the followers are placed, the raw finger size is checked against the span limits.
        resizeCardFolderIfNeeded(finalFingerWidth, finalFingerHeight);
        requestLayout();
    }

    @Override
    public void commitResizeForDelta(int deltaX, int deltaY) {
        // Release always ends the resizing state.
        mIsResizing = false;
        // If the reverse animation finished while the finger was still down, that flag is cleared
        // and nothing more happens on this release.
        if (CardFolderResizeReverseAnimation.getInstance().getIsReverseAnimationEndAndFingerDown()) {
            CardFolderResizeReverseAnimation.getInstance().setIsReverseAnimationEndAndFingerDown(false);
            return;
        }
        // do nothing if in the process of resize
        if (CardFolderResizeAnimation.getInstance().getIsInResizeAnimation()
                || CardFolderResizeReverseAnimation.getInstance().getIsInReverseAnimation()) {
            return;
        }
        // Reaching this point counts as a failed resize. It reports the recorded reason, or
        // NOT_ENOUGH_PLACE when none was recorded, and reverses the followers.
        int failType = mFailedType != -1 ? mFailedType : RESIZE_FAILED_NOT_ENOUGH_PLACE;
        // reform if resize failed
        CardFolderReporter.reportCardFolderChangeSizeFail(this.getContext(), failType);
        CardFolderResizeReverseAnimation.getInstance().startResizeReverseAnimation(mCardFolder,
            mItemConfigList, this);
        // resize failed stating
        TalkBackHelper.announceCardFolderSizeChanged(mCardFolder.mFolderName.getText().toString(),
                mCardFolder.mInfo.getCellX(), mCardFolder.mInfo.getCellY());
    }

    private void resizeCardFolderIfNeeded(int finalFingerWidth, int finalFingerHeight) {
        // One resize unit is a cell plus its gap, scaled to edit mode. The width and height caps
        // are multiples of it.
        float resizeWidthUnit = (mCellLayout.getCellWidth() + mCellLayout.getWidthGap()) * mEditScale;
        float resizeHeightUnit = (mCellLayout.getCellHeight() + mCellLayout.getHeightGap()) * mEditScale;

        if (mCardFolder == null || mCardFolder.getCardFolderCalculator() == null) {
            return;
        }
        // Oversize drags report UNSUPPORTED and start the reverse animation, unless either
        // animation is already running.
        if (finalFingerWidth > CARD_FOLDER_MAX_WIDTH_FACTOR * resizeWidthUnit
                || finalFingerHeight > CARD_FOLDER_MAX_HEIGHT_FACTOR * resizeHeightUnit) {
            CardFolderReporter.reportCardFolderChangeSizeFail(getContext(), RESIZE_FAILED_UNSUPPORTED);
            if (!CardFolderResizeReverseAnimation.getInstance().getIsInReverseAnimation()
                    && !CardFolderResizeAnimation.getInstance().getIsInResizeAnimation()) {
                CardFolderResizeReverseAnimation.getInstance().startResizeReverseAnimation(mCardFolder,
                    mItemConfigList, this);
            }
            return;
        }

        CardFolderCalculator calculator = mCardFolder.getCardFolderCalculator();
        GridCell gridCell = new GridCell();
        // supportMultipleSize fills gridCell with the chosen placement and returns false when no
        // change should happen.
        if (!supportMultipleSize(finalFingerWidth, finalFingerHeight, calculator, gridCell)) {
            return;
        }
        resizeCardFolderWithAnimation(gridCell);
    }

    private boolean supportMultipleSize(int finalFingerWidth, int finalFingerHeight,
                                        CardFolderCalculator calculator, GridCell gridCell) {
        // Thresholds are tried in order and the first match wins. Phones first: wide and taller
        // than two rows aims for 4x2 or 5x2 by column count. Pads try 3x3 and then 3x2, any device
        // tries 2x2, and everything else falls to the smaller sizes.
        if (!Utilities.isPad()
                && finalFingerWidth > calculator.getFourLimitX() && finalFingerHeight > calculator.getTwoLimitY()) {
            if ((isSupportFour() && isNeedResize(gridCell, 4, 2))
                    || (isSupportFive() && isNeedResize(gridCell, 5, 2))) {
                return true;
            }
            // Neither 4x2 nor 5x2 applies, either because the folder already has that span or
            // because the cells are taken.
            mFailedType = RESIZE_FAILED_NOT_ENOUGH_PLACE;
            return false;
        } else if (Utilities.isPad() && finalFingerWidth > calculator.getThreeLimitX()
                && finalFingerHeight > calculator.getThreeLimitY()) {
            return isResizeFailedTypeNotEnough(gridCell, 3, 3);
        } else if (Utilities.isPad() && finalFingerWidth > calculator.getThreeLimitX()
                && finalFingerHeight > calculator.getTwoLimitY()) {
            return isResizeFailedTypeNotEnough(gridCell, 3, 2);
        } else if (finalFingerWidth > calculator.getTwoLimitX() && finalFingerHeight > calculator.getTwoLimitY()) {
            return isResizeFailedTypeNotEnough(gridCell, 2, 2);
        }
        return isResizeLess2WidthOrLess2Height(finalFingerWidth, finalFingerHeight, calculator, gridCell);
    }

    private boolean isResizeLess2WidthOrLess2Height(int finalFingerWidth, int finalFingerHeight,
                                                    CardFolderCalculator calculator, GridCell gridCell) {
        // Narrow but tall aims for 1x2. Wide but short aims for 2x1, or for 4x2/5x2 on a phone
        // horizontal drag past the four limit. A width drag with unchanged height aims for 1x2,
        // and a height drag with unchanged width aims for 2x1. Anything else, such as shrinking
        // both ways to 1x1, is unsupported.
        if (finalFingerWidth <= calculator.getTwoLimitX() && finalFingerHeight > calculator.getTwoLimitY()) {
            return isResizeFailedTypeUnSupported(gridCell);
        } else if (finalFingerWidth > calculator.getTwoLimitX() && finalFingerHeight < calculator.getTwoLimitY()) {
            return isResize4More2WidthAndLess2Height(finalFingerWidth, calculator, gridCell);
        } else if (finalFingerWidth < calculator.getTwoLimitX() && finalFingerHeight == mBaselineHeight) {
            return isResizeFailedTypeNotEnough(gridCell, 1, 2);
        } else if (finalFingerWidth == mBaselineWidth && finalFingerHeight < calculator.getTwoLimitY()) {
            return isResizeFailedTypeNotEnough(gridCell, 2, 1);
        } else {
            // not support 1*1
            mFailedType = RESIZE_FAILED_UNSUPPORTED;
            return false;
        }
    }

    private boolean isResizeFailedTypeNotEnough(GridCell gridCell, int spanX, int spanY) {
        // A false result from isNeedResize is recorded as NOT_ENOUGH_PLACE. It also covers a
        // target equal to the current span.
        if (!isNeedResize(gridCell, spanX, spanY)) {
            mFailedType = RESIZE_FAILED_NOT_ENOUGH_PLACE;
            return false;
        }
        return true;
    }

    private boolean isResizeFailedTypeUnSupported(GridCell gridCell) {
        // The 1x2 case records UNSUPPORTED instead when it cannot apply.
        if (!isNeedResize(gridCell, 1, 2)) {
            mFailedType = RESIZE_FAILED_UNSUPPORTED;
            return false;
        }
        return true;
    }

    private boolean isResize4More2WidthAndLess2Height(int finalFingerWidth, CardFolderCalculator calculator,
                                                      GridCell gridCell) {
        // On phones, a horizontal drag past the four-column limit still reaches 4x2 or 5x2 even
        // when the finger height is below the two-row limit.
        if (!Utilities.isPad() && (mIsLeftBorderActive || mIsRightBorderActive)
                && finalFingerWidth > calculator.getFourLimitX()) {
            if ((isSupportFour() && isNeedResize(gridCell, 4, 2))
                    || (isSupportFive() && isNeedResize(gridCell, 5, 2))) {
                return true;
            }
            mFailedType = RESIZE_FAILED_NOT_ENOUGH_PLACE;
            return false;
        }
        // Otherwise the target is 2x1, recorded as UNSUPPORTED when it cannot apply.
        if (!isNeedResize(gridCell, 2, 1)) {
            mFailedType = RESIZE_FAILED_UNSUPPORTED;
            return false;
        }
        return true;
    }

    private boolean isSupportFive() {
        // Five-wide folders exist only on phones whose grid has exactly five columns.
        if (Utilities.isPad()) {
            return false;
        }
        return CellNumCalculator.getInstance(getContext()).getCellNumX() == 5;
    }

    private boolean isSupportFour() {
        // Pads always allow the four-wide size; phones only with exactly four columns.
        if (Utilities.isPad()) {
            return true;
        }
        return CellNumCalculator.getInstance(getContext()).getCellNumX() == 4;
    }

    private boolean isNeedResize(GridCell gridCell, int spanX, int spanY) {
        // No folder info means no resize.
        if (mCardFolder == null || mCardFolder.mInfo == null) {
            return false;
        }
        // A target equal to the current span is not a change, and returns false without reporting
        // anything.
        if (!(mCardFolder.mInfo.getSpanX() != spanX || mCardFolder.mInfo.getSpanY() != spanY)) {
            return false;
        }
        // Occupied target cells report TOAST and start the reverse animation, unless an animation
        // already runs.
        if (!checkHasEnoughCellSpace(spanX, spanY, gridCell)) {
            CardFolderReporter.reportCardFolderChangeSizeFail(getContext(), RESIZE_FAILED_TOAST);
            if (!CardFolderResizeReverseAnimation.getInstance().getIsInReverseAnimation()
                    && !CardFolderResizeAnimation.getInstance().getIsInResizeAnimation()) {
                CardFolderResizeReverseAnimation.getInstance().startResizeReverseAnimation(mCardFolder,
                    mItemConfigList, this);
            }
            return false;
        }
        return true;
    }

    private void resizeCardFolderWithAnimation(GridCell gridCell) {
        // Needs the folder info, the placement and the launcher's workspace; the workspace is used
        // for the page index in the report.
        if (mCardFolder == null || mCardFolder.mInfo == null || gridCell == null
                || Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }

        // report resize data
        Context context = getContext();
        // Report fields: old and new span, old and new cell position, page index, folder id and
        // the isHiFolder flag, filled in order into the JSON template below.
        Object[] objs = new Object[] {
                String.format(Locale.ENGLISH, "%sx%s", mCardFolder.mInfo.getSpanX(), mCardFolder.mInfo.getSpanY()),
                String.format(Locale.ENGLISH, "%sx%s", gridCell.getSpanX(), gridCell.getSpanY()),
                String.format(Locale.ENGLISH, "%s,%s", mCardFolder.mInfo.getCellX(), mCardFolder.mInfo.getCellY()),
                String.format(Locale.ENGLISH, "%s,%s", gridCell.getCellX(), gridCell.getCellY()),
                Launcher.getLauncher().getWorkspace().getScreenIndexById(mCardFolder.mInfo.getScreenId()),
                mCardFolder.mInfo.getId(),
                CardFolderReporterUtils.isHiFolder(mCardFolder.mInfo)
        };
        String customizeMapStr =
                "{\"oldSpan\":\"%s\",\"newSpan\":\"%s\",\"oldPosition\":\"%s\",\"newPosition\":\"%s\","
                        + "\"pageIndex\":\"%s\",\"folderId\":\"%s\",\"isHiFolder\":%s}";
        LauncherReporter.reportData(context, 984, customizeMapStr, objs);

        // Runs before the icon cache is cleared and the animation starts, so the DsEngineManager
        // broadcast goes out before the folder changes size.
        notifyLargerFoldersOfflineToDs();
        // Cached icons are cleared so the folder redraws its previews at the new size.
        mCardFolder.clearAllCardFolderIconCache();

        CardFolderResizeAnimation.getInstance().startResizeAnimationFromSpan(mCardFolder,
            gridCell, mItemConfigList, this);
    }

    private void notifyLargerFoldersOfflineToDs() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        DsEngineManager dsEngineManager = launcher.getDsProviderManager();
        if (dsEngineManager == null) {
            return;
        }
        // The broadcast is sent only when DsEngineManager does not already report the large folder
        // as offline.
        if (dsEngineManager.isLargeFolderOffline()) {
            return;
        }
        dsEngineManager.sendDsBroadcast(true, false);
    }

    private boolean checkHasEnoughCellSpace(int spanX, int spanY, GridCell gridCell) {
        // Corner drags keep the corner opposite the dragged edges fixed. For example, start and
        // top keep the end column and the bottom row, so a folder at cellX 2 with span 2 growing
        // to 4 moves to cellX 0.
        if (mIsStartBorderActive && mIsTopBorderActive) {
            if (!isEnoughCellInStartAndTop(spanX, spanY)) {
                return false;
            }
            gridCell.setCellX(mCardFolder.mInfo.getCellX() + mCardFolder.mInfo.getSpanX() - spanX)
                    .setCellY(mCardFolder.mInfo.getCellY() + mCardFolder.mInfo.getSpanY() - spanY)
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        } else if (mIsStartBorderActive && mIsBottomBorderActive) {
            if (!isEnoughCellInStartAndBottom(spanX, spanY)) {
                return false;
            }
            gridCell.setCellX(mCardFolder.mInfo.getCellX() + mCardFolder.mInfo.getSpanX() - spanX)
                    .setCellY(mCardFolder.mInfo.getCellY())
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        } else if (mIsEndBorderActive && mIsTopBorderActive) {
            if (!isEnoughCellInEndAndTop(spanX, spanY)) {
                return false;
            }
            gridCell.setCellX(mCardFolder.mInfo.getCellX())
                    .setCellY(mCardFolder.mInfo.getCellY() + mCardFolder.mInfo.getSpanY() - spanY)
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        } else if (mIsEndBorderActive && mIsBottomBorderActive) {
            if (!isEnoughCellInEndAndBottom(spanX, spanY)) {
                return false;
            }
            gridCell.setCellX(mCardFolder.mInfo.getCellX())
                    .setCellY(mCardFolder.mInfo.getCellY())
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        } else {
            // A drag on a single edge tries fallback anchors instead of a fixed corner.
            return checkHasEnoughSpaceInUnilateral(spanX, spanY, gridCell);
        }
    }

    private boolean checkHasEnoughSpaceInUnilateral(int spanX, int spanY,
                                                    GridCell gridCell) {
        // A null gridCell means no placement can be written, so false is returned.
        if (gridCell == null) {
            return false;
        }
        if (mIsStartBorderActive) {
            return resizeFromStartBorderActive(spanX, spanY, gridCell);
        } else if (mIsEndBorderActive) {
            return resizeFromEndBorderActive(spanX, spanY, gridCell);
        } else if (mIsTopBorderActive) {
            // Top drags first keep the start column and bottom row, growing toward the end;
            // otherwise they keep the end column.
            if (isEnoughCellInEndAndTop(spanX, spanY)) {
                gridCell.setCellX(mCardFolder.mInfo.getCellX())
                        .setCellY(mCardFolder.mInfo.getCellY() + mCardFolder.mInfo.getSpanY() - spanY)
                        .setSpanX(spanX)
                        .setSpanY(spanY);
                return true;
            } else if (isEnoughCellInStartAndTop(spanX, spanY)) {
                gridCell.setCellX(mCardFolder.mInfo.getCellX() + mCardFolder.mInfo.getSpanX() - spanX)
                        .setCellY(mCardFolder.mInfo.getCellY() + mCardFolder.mInfo.getSpanY() - spanY)
                        .setSpanX(spanX)
                        .setSpanY(spanY);
                return true;
            }
            return false;
        } else if (mIsBottomBorderActive) {
            // Bottom drags first keep the top-left cell; otherwise they keep the end column and
            // top row.
            if (isEnoughCellInEndAndBottom(spanX, spanY)) {
                gridCell.setCellX(mCardFolder.mInfo.getCellX())
                        .setCellY(mCardFolder.mInfo.getCellY())
                        .setSpanX(spanX)
                        .setSpanY(spanY);
                return true;
            } else if (isEnoughCellInStartAndBottom(spanX, spanY)) {
                gridCell.setCellX(mCardFolder.mInfo.getCellX() + mCardFolder.mInfo.getSpanX() - spanX)
                        .setCellY(mCardFolder.mInfo.getCellY())
                        .setSpanX(spanX)
                        .setSpanY(spanY);
                return true;
            }
        }
        return false;
    }

    private boolean resizeFromStartBorderActive(int spanX, int spanY, GridCell gridCell) {
        // Fallback order: keep the end column and top row, then the end column and bottom row. On
        // phones only, it then pins the folder to column 0 with its top row or its bottom row.
        if (isEnoughCellInStartAndBottom(spanX, spanY)) {
            gridCell.setCellX(mCardFolder.mInfo.getCellX() + mCardFolder.mInfo.getSpanX() - spanX)
                    .setCellY(mCardFolder.mInfo.getCellY())
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        } else if (isEnoughCellInStartAndTop(spanX, spanY)) {
            gridCell.setCellX(mCardFolder.mInfo.getCellX() + mCardFolder.mInfo.getSpanX() - spanX)
                    .setCellY(mCardFolder.mInfo.getCellY() + mCardFolder.mInfo.getSpanY() - spanY)
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        } else if (!Utilities.isPad() && isEnoughCellInSideAndBottom(spanX, spanY)) {
            gridCell.setCellX(0)
                    .setCellY(mCardFolder.mInfo.getCellY())
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        } else if (!Utilities.isPad() && isEnoughCellInSideAndTop(spanX, spanY)) {
            gridCell.setCellX(0)
                    .setCellY(mCardFolder.mInfo.getCellY() - spanY + mCardFolder.mInfo.getSpanY())
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        }
        return false;
    }

    private boolean isEnoughCellInSideAndBottom(int spanX, int spanY) {
        int iconCellX = mCardFolder.mInfo.getCellX();
        int iconCellY = mCardFolder.mInfo.getCellY();
        int gridX = CellNumCalculator.getInstance(getContext()).getCellNumX();
        // Side placement is refused when the folder already touches the first column or the last
        // column.
        if (iconCellX == 0 || iconCellX + mCardFolder.mInfo.getSpanX() == gridX) {
            return false;
        }
        if (spanX > gridX) {
            return false;
        }
        // Growing down from the current row must stay inside the grid's row count.
        if (iconCellY + spanY > CellNumCalculator.getInstance(getContext()).getCellNumY()) {
            return false;
        }
        // Checks the cells of the span starting at column 0 and the folder's current row.
        return isEnoughCell(0, iconCellY, spanX, spanY);
    }

    private boolean isEnoughCellInSideAndTop(int spanX, int spanY) {
        int iconCellX = mCardFolder.mInfo.getCellX();
        int iconCellY = mCardFolder.mInfo.getCellY();
        int gridX = CellNumCalculator.getInstance(getContext()).getCellNumX();
        if (iconCellX == 0 || iconCellX + mCardFolder.mInfo.getSpanX() == gridX) {
            return false;
        }
        if (spanX > gridX) {
            return false;
        }
        // Growing up while keeping the bottom row must not start above row 0.
        if (iconCellY - spanY + mCardFolder.mInfo.getSpanY() < 0) {
            return false;
        }
        return isEnoughCell(0, iconCellY - spanY + mCardFolder.mInfo.getSpanY(), spanX, spanY);
    }

    private boolean isEnoughCellInStartAndBottom(int spanX, int spanY) {
        int iconCellX = mCardFolder.mInfo.getCellX();
        int iconCellY = mCardFolder.mInfo.getCellY();
        // Keeps the end column: the new start column must not go below 0, and the rows must fit
        // below the current top.
        if (iconCellX + mCardFolder.mInfo.getSpanX() - spanX < 0) {
            return false;
        }
        if (iconCellY + spanY > CellNumCalculator.getInstance(getContext()).getCellNumY()) {
            return false;
        }
        return isEnoughCell(iconCellX + mCardFolder.mInfo.getSpanX() - spanX, iconCellY, spanX, spanY);
    }

    private boolean isEnoughCellInStartAndTop(int spanX, int spanY) {
        int iconCellX = mCardFolder.mInfo.getCellX();
        int iconCellY = mCardFolder.mInfo.getCellY();
        // Keeps the end column and the bottom row, so both the new start column and the new top
        // row must be at least 0.
        if (iconCellX + mCardFolder.mInfo.getSpanX() - spanX < 0
                || iconCellY + mCardFolder.mInfo.getSpanY() - spanY < 0) {
            return false;
        }
        return isEnoughCell(iconCellX + mCardFolder.mInfo.getSpanX() - spanX,
                iconCellY + mCardFolder.mInfo.getSpanY() - spanY, spanX, spanY);
    }

    private boolean isEnoughCellInEndAndBottom(int spanX, int spanY) {
        int iconCellX = mCardFolder.mInfo.getCellX();
        int iconCellY = mCardFolder.mInfo.getCellY();
        // Keeps the top-left cell, so the new span must fit within the grid's columns and rows.
        if (iconCellX + spanX > CellNumCalculator.getInstance(getContext()).getCellNumX()) {
            return false;
        }
        if (iconCellY + spanY > CellNumCalculator.getInstance(getContext()).getCellNumY()) {
            return false;
        }
        return isEnoughCell(iconCellX, iconCellY, spanX, spanY);
    }

    private boolean isEnoughCellInEndAndTop(int spanX, int spanY) {
        int iconCellX = mCardFolder.mInfo.getCellX();
        int iconCellY = mCardFolder.mInfo.getCellY();
        // Keeps the start column and the bottom row: right edge within the columns, new top row at
        // least 0.
        if (iconCellX + spanX > CellNumCalculator.getInstance(getContext()).getCellNumX()) {
            return false;
        }
        if (iconCellY - spanY + mCardFolder.mInfo.getSpanY() < 0) {
            return false;
        }
        return isEnoughCell(iconCellX, iconCellY - spanY + mCardFolder.mInfo.getSpanY(), spanX, spanY);
    }

    private boolean isEnoughCell(int iconNewCellX, int iconNewCellY, int resizeSpanX, int resizeSpanY) {
        int iconCurCellX = mCardFolder.mInfo.getCellX();
        int iconCurCellY = mCardFolder.mInfo.getCellY();
        // Every cell in the candidate rectangle is checked except those the folder already covers,
        // since the folder occupies them itself. For example, a 2x2 folder at (1,1) growing to 4x2
        // at (1,1) checks only (3,1), (4,1), (3,2) and (4,2).
        for (int i = iconNewCellX; i < iconNewCellX + resizeSpanX; i++) {
            for (int j = iconNewCellY; j < iconNewCellY + resizeSpanY; j++) {
                if ((i < iconCurCellX || i >= iconCurCellX + mCardFolder.mInfo.getSpanX()
                        || j < iconCurCellY || j >= iconCurCellY + mCardFolder.mInfo.getSpanY())
                        && mCellLayout.isOccupied(i, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean resizeFromEndBorderActive(int spanX, int spanY, GridCell gridCell) {
        // Mirror of resizeFromStartBorderActive. It keeps the start column with the top row, then
        // with the bottom row, then on phones tries column 0.
        if (isEnoughCellInEndAndBottom(spanX, spanY)) {
            gridCell.setCellX(mCardFolder.mInfo.getCellX())
                    .setCellY(mCardFolder.mInfo.getCellY())
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        } else if (isEnoughCellInEndAndTop(spanX, spanY)) {
            gridCell.setCellX(mCardFolder.mInfo.getCellX())
                    .setCellY(mCardFolder.mInfo.getCellY() + mCardFolder.mInfo.getSpanY() - spanY)
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        } else if (!Utilities.isPad() && isEnoughCellInSideAndBottom(spanX, spanY)) {
            gridCell.setCellX(0)
                    .setCellY(mCardFolder.mInfo.getCellY())
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        } else if (!Utilities.isPad() && isEnoughCellInSideAndTop(spanX, spanY)) {
            gridCell.setCellX(0)
                    .setCellY(mCardFolder.mInfo.getCellY() - spanY + mCardFolder.mInfo.getSpanY())
                    .setSpanX(spanX)
                    .setSpanY(spanY);
            return true;
        }
        return false;
    }

    /**
     * snapToCardfolder.
     *
     * @param isNeedAnimation snapToCardfolder animated or not
     * @param cardFolder the card folder
     * @param isRecoverToFourNeedAnim isRecoverToFourNeedAnim
     */
    public void snapToCardfolder(boolean isNeedAnimation, CardFolder cardFolder, boolean isRecoverToFourNeedAnim) {
        // A null folder, or frame params that are not drag-layer params, leave the frame where it
        // is.
        if (cardFolder == null) {
            return;
        }
        if (!(getLayoutParams() instanceof DragLayer.LayoutParams)) {
            return;
        }
        // Uses the workspace's final scale in edit mode and 1 otherwise, unlike the follower math,
        // which uses mEditScale.
        final float finalScale = mWorkspace.getState() == GridPagedWorkspace.State.EDIT_MODE
            ? mWorkspace.getFinalScaleFactor() : 1.0f;
        // model -> view
        int[] offs = new int[] { mCardFolder.getLeft(), mCardFolder.getTop() };
        mDragLayer.getDescendantCoordRelativeToSelf(mCellLayout.getShortcutsAndWidgets(), offs);
        // Same centring as the follower origin. With span 2, 200 px cells, a 360 px folder and
        // scale 1, the frame sits 20 px in from the cell, minus the left padding.
        int toLeft = offs[0] - mDrawablePadding.left
                + (int) ((CellNumCalculator.getInstance(getContext()).getCellWidth() * mCardFolder.mInfo.getSpanX()
                - cardFolder.getCardFolderCalculator().getCardFolderWidth()) * finalScale / 2);
        int toTop = offs[1] - mDrawablePadding.top
                + (int) (mCardFolder.getPaddingTop() * finalScale);
        int toHeight = (int) (cardFolder.getCardFolderCalculator().getCardFolderHeight() * finalScale)
                + mDrawablePadding.top + mDrawablePadding.bottom;
        // A frame that starts above the drag layer is clamped to 0 and loses the overflow from its
        // height; for example, top -20 and height 300 become top 0 and height 280.
        if (toTop < 0) {
            toHeight = toHeight - Math.abs(toTop);
            toTop = 0;
        }

        // in case the handle is full screen
        if (toTop + toHeight > mDragLayer.getHeight()
                && Launcher.getLauncher() != null && !Launcher.getLauncher().isLand()) {
            // In portrait, the height is trimmed so the frame stops at the drag layer's bottom;
            // for example, top 1800, height 300 and layer height 2000 give height 200.
            toHeight = toHeight - (toTop + toHeight - mDragLayer.getHeight());
        }
        int toWidth = (int) (cardFolder.getCardFolderCalculator().getCardFolderWidth() * finalScale)
                + mDrawablePadding.left + mDrawablePadding.right;
        DragLayer.LayoutParams toLp = new DragLayer.LayoutParams(toWidth, toHeight);
        toLp.setX(toLeft);
        toLp.setY(toTop);
        // Without animation the target is applied at once; otherwise it is animated over 300 ms.
        if (!isNeedAnimation) {
            snapToCardFolderWithoutAnimation((DragLayer.LayoutParams) getLayoutParams(), toLp,
                    isRecoverToFourNeedAnim);
        } else {
            doSnapToCardFolderAnimation((DragLayer.LayoutParams) getLayoutParams(), toLp, isRecoverToFourNeedAnim);
        }
    }

    private void snapToCardFolderWithoutAnimation(DragLayer.LayoutParams selfLp,
                                                  DragLayer.LayoutParams toLp, boolean needVisible) {
        // Copies size and position into the frame's own params and relayouts. When the flag is
        // false, all four handles also return to full alpha.
        if (selfLp != null && toLp != null) {
            selfLp.width = toLp.width;
            selfLp.height = toLp.height;
            selfLp.setX(toLp.getX());
            selfLp.setY(toLp.getY());
            if (!needVisible) {
                mLeftHandle.setAlpha(IMAGEVIEW_ALPHA_VISIABLE);
                mRightHandle.setAlpha(IMAGEVIEW_ALPHA_VISIABLE);
                mTopHandle.setAlpha(IMAGEVIEW_ALPHA_VISIABLE);
                mBottomHandle.setAlpha(IMAGEVIEW_ALPHA_VISIABLE);
            }
            requestLayout();
        }
    }

    private void doSnapToCardFolderAnimation(DragLayer.LayoutParams selfLp,
                                             DragLayer.LayoutParams toLp, boolean needVisible) {
        if (selfLp != null && toLp != null) {
            // Animates the four properties on the frame's own LayoutParams, then requests layout
            // on every frame, since changing params alone does not trigger a layout pass.
            ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(selfLp,
                    PropertyValuesHolder.ofInt("width", selfLp.width, toLp.width),
                    PropertyValuesHolder.ofInt("height", selfLp.height, toLp.height),
                    PropertyValuesHolder.ofInt("x", selfLp.getX(), toLp.getX()),
                    PropertyValuesHolder.ofInt("y", selfLp.getY(), toLp.getY()));
            anim.addUpdateListener(animation -> requestLayout());
            AnimatorSet animationSet = new AnimatorSet();
            // Handle fade-in runs together with the move only when the flag is false; otherwise
            // the handles keep their alpha.
            if (!needVisible) {
                ObjectAnimator leftHandleAnimation = ObjectAnimator.ofFloat(mLeftHandle, "alpha",
                    IMAGEVIEW_ALPHA_VISIABLE);
                ObjectAnimator rightHandleAnimation = ObjectAnimator.ofFloat(mRightHandle, "alpha",
                    IMAGEVIEW_ALPHA_VISIABLE);
                ObjectAnimator topHandleAnimation = ObjectAnimator.ofFloat(mTopHandle, "alpha",
                    IMAGEVIEW_ALPHA_VISIABLE);
                ObjectAnimator bottomHandleAnimation = ObjectAnimator.ofFloat(mBottomHandle, "alpha",
                    IMAGEVIEW_ALPHA_VISIABLE);
                animationSet.playTogether(anim, leftHandleAnimation, rightHandleAnimation,
                    topHandleAnimation, bottomHandleAnimation);
            } else {
                animationSet.playTogether(anim);
            }

            animationSet.setDuration(300);
            animationSet.start();
        }
    }

    /**
     * Outward drags, end edge with positive delta or start edge with negative delta, use 0.5;
     * other drags use 0.25. For example, 100 px outward moves the frame 50 px, and 100 px inward
     * moves it 25 px.
     */
    private float initScaleX() {
        // the follower initScaleX of X direction according to mBorder
        return (mIsEndBorderActive && mDeltaX > 0 || mIsStartBorderActive && mDeltaX < 0)
                ? BORDER_ACTIVE_INIT_SCALE : FOLLOWER_INIT_SCALE;
    }

    /**
     * Same rule for rows: top edge moving up or bottom edge moving down counts as outward.
     */
    private float initScaleY() {
        // the follower initScaleY of Y direction according to mBorder
        return (mIsTopBorderActive && mDeltaY < 0 || mIsBottomBorderActive && mDeltaY > 0)
                ? BORDER_ACTIVE_INIT_SCALE : FOLLOWER_INIT_SCALE;
    }

    /**
     * Returns the frame's own Rect, not a copy, so changes made by a caller affect all of this
     * frame's layout math.
     */
    public Rect getDrawablePadding() {
        return mDrawablePadding;
    }

    /**
     * True from the first move until the next touch-down or release.
     */
    public boolean isResizing() {
        return mIsResizing;
    }

    /**
     * Config for each resize imageView
     */
    public static class ItemConfig {
        // init height
        private int mInitHeight;

        // init width
        private int mInitWidth;

        // init x
        private float mInitX;

        // init y
        private float mInitY;

        // draw icon in cell
        private ImageView mImageView;

        // target / final width
        private int mTargetWidth;

        // target / final height
        private int mTargetHeight;

        // target / final position x
        private float mTargetX;

        // target / final position y
        private float mTargetY;

        // if this config is for background
        private boolean mIsBackground;

        // mask alpha
        private int initMaskAlpha;

        // init scale
        private float initScale;

        // position
        private int mPosition;

        // cellX
        private int cellX;

        // cellY
        private int cellY;

        /**
         * The follower view this config positions. It is null only before setImageView is called.
         */
        public ImageView getImageView() {
            return mImageView;
        }

        public int getInitHeight() {
            return mInitHeight;
        }

        public int getInitWidth() {
            return mInitWidth;
        }

        /**
         * Drag-layer x at touch-down. Every move computes the follower's position from this value,
         * not from its last position.
         */
        public float getInitX() {
            return mInitX;
        }

        public float getInitY() {
            return mInitY;
        }

        /**
         * Only addBackgroundConfig sets this, and initFollowerResizeAnimation adds at most one
         * background config per rebuild.
         */
        public boolean getIsBackground() {
            return mIsBackground;
        }

        /**
         * Index into the sorted shortcut list. For overflow previews it can exceed the last
         * shortcut index.
         */
        public int getPosition() {
            return mPosition;
        }

        public int getTargetHeight() {
            return mTargetHeight;
        }

        public int getTargetWidth() {
            return mTargetWidth;
        }

        public float getTargetX() {
            return mTargetX;
        }

        public float getTargetY() {
            return mTargetY;
        }

        public void setImageView(ImageView imageView) {
            mImageView = imageView;
        }

        public void setInitHeight(int initHeight) {
            mInitHeight = initHeight;
        }

        /**
         * Only the background config sets a width and height; icon configs keep 0 and are sized by
         * their layout params.
         */
        public void setInitWidth(int initWidth) {
            mInitWidth = initWidth;
        }

        /**
         * Stored in drag-layer coordinates, including the padding offsets applied by the caller.
         */
        public void setInitX(float initX) {
            mInitX = initX;
        }

        public void setInitY(float initY) {
            mInitY = initY;
        }

        public void setIsBackground(boolean isBackground) {
            mIsBackground = isBackground;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        public void setTargetHeight(int targetHeight) {
            mTargetHeight = targetHeight;
        }

        public void setTargetWidth(int targetWidth) {
            mTargetWidth = targetWidth;
        }

        public void setTargetX(float targetX) {
            mTargetX = targetX;
        }

        public void setTargetY(float targetY) {
            mTargetY = targetY;
        }
    }
}
