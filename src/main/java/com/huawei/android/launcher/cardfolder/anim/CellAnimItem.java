/*
 * Builds the animation for one item moving between its cell in an open folder and its preview slot
 * in a folder icon or card folder. The constructor works out both icon rects and places the item
 * image and target image in the drag layer at the preview slot. When closing, it also moves and
 * scales them onto the open-folder cell and sets their starting alpha. addItemAnimation then adds
 * a 0-to-1 translation animator and optional alpha animators to the caller's AnimatorSet. Each
 * frame, the update listener sets scale, translation, alpha and text alpha and keeps the real
 * target view lined up with the moving image. When the set ends, both images are removed from the
 * drag layer.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderAddButton;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderPreviewItemParams;
import com.huawei.android.launcher.utils.EditModeUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Locale;

/**
 * Cell Animation
 */
public class CellAnimItem {
    /**
     * Length in milliseconds of the window at the start of a closing animation during which the
     * bubble text fades from 1 to 0; at 75 ms into the animation the text alpha is (150 - 75) /
     * 150 = 0.5.
     */
    private static final int APPEAR_DURATION = 150;
    /**
     * Length in milliseconds of the window at the end of an opening animation during which the
     * bubble text fades in; with a 500 ms animation at fraction 0.5, 250 ms remain, so the alpha
     * is (350 - 250) / 350, about 0.29.
     */
    private static final int ADD_DURATION = 350;
    /**
     * Scale factor from CardFolderUtils.getScale, applied to cell offsets and icon size when the
     * card folder rect is computed.
     */
    private final float mScale;
    // Icon rect in the open folder
    private final RectF mOpenFolderIconRectF;
    /**
     * Shared by every method; the constructor and addItemAnimation tolerate null, but the
     * per-frame helpers dereference it directly.
     */
    private final ItemAnimParam mItemAnimParam;
    private final Launcher mLauncher;
    // Icon rect in the folder icon or card folder
    private RectF mCardFolderIconRectF;
    /**
     * Number of items on the folder's current page, taken once at construction.
     */
    private int mItemCountOfCurrentFolderPage;
    /**
     * Horizontal gap between the open-folder cell edge and its icon, (cellWidth - iconSize) / 2;
     * set while the open-folder rect is computed and subtracted each frame when the target view is
     * lined up.
     */
    private float mIconPaddingLeft;
    /**
     * Folder scaleX captured when the open-folder rect is computed; later frames divide the
     * folder's current scale by it so the target view makes up for the folder scaling since then.
     */
    private float mFolderStartScale;

    /**
     * Parameters of the item image view
     */
    public static class ItemAnimParam {
        /**
         * Real view in the folder that this item stands for, such as a BubbleTextView or
         * FolderAddButton; its alpha is set back to 1 when the animator set ends.
         */
        private View mTargetView;

        /**
         * Either a CardFolder or a plain FolderIcon; the constructor picks the preview rect
         * calculation by this type, and most helpers reach the open folder through getFolder().
         */
        private FolderIcon mFoldIcon;

        /**
         * Top padding of the bubble text view, added to the icon's vertical offset inside the
         * open-folder cell.
         */
        private int mBubbleTextViewPaddingTop;

        /**
         * Left and top of the shortcut container in the open folder
         */
        private PointF mOpenFolderShortcutContainerPoint;

        /**
         * View visible of Cell to Folder anim
         */
        private View mItemImageView;

        /**
         * @param param parameters to copy
         */
        public ItemAnimParam(ItemAnimParam param) {
            // Fills the new instance from param; a null param leaves every field at its default.
            copyItemParam(param);
        }

        /**
         * Creates empty parameters
         */
        public ItemAnimParam() {
        }

        /**
         * When non-null, the folder preview position is computed from this point instead of from
         * mFolderCardIndex.
         */
        private Point mFolderCardIndexPoint = null;
        /**
         * Linear index in the open folder page, split into column (index % maxX) and row (index /
         * maxX).
         */
        private int mOpenFolderIndex;
        private PointF mFolderTargetScalePoint;
        private PointF mFolderTargetTransPoint;
        /**
         * Direction flag: true moves the item from the preview slot to the open-folder cell
         * (translation 0 to offset, scale 1 to ratio); false runs the other way.
         */
        private boolean mIsOpenFolder;
        /**
         * Only when both this and mIsOpenFolder are false does addAlphaAnimation check whether the
         * card folder is being removed.
         */
        private boolean mIsOpenFolderView;
        private boolean mIsEmptyPreView;
        /**
         * Interpolator given to the alpha animators; the translation animator's frames use
         * CardFolderAnimUtils.getFolderIconInterpolator instead.
         */
        private TimeInterpolator mIosCurve;
        /**
         * Slot index in the card folder or folder icon preview; in a card folder, indices at or
         * past the calculator's item count all map to the last cell.
         */
        private int mFolderCardIndex;
        /**
         * Start delay of the translation animator.
         */
        private long mDelayTime;
        private long mAlphaDelayTime;
        /**
         * When non-zero, a separate alpha animator drives the item image, and updateAlphaAnim
         * returns at once so frames don't also set that alpha.
         */
        private long mAlphaTime;
        /**
         * When zero, no translation animator is added, so the update listener never runs and no
         * per-frame scale, translation or alpha is applied.
         */
        private long mTranlationTime;
        /**
         * When non-zero, a separate alpha animator drives the target view, and the per-frame
         * target view and target image alpha updates are skipped.
         */
        private long mTargetAlphaTime;

        private long mTargetAlphaDelayTime;
        /**
         * Second image placed in the drag layer beside mItemImageView; it starts at alpha 0, moves
         * and scales with the item image, and is removed when the set ends.
         */
        private View mTargetImage;
        private AnimType mType;

        /**
         * @param point point
         * @return ItemAnim param
         */
        public ItemAnimParam setFolderCardIndexPoint(Point point) {
            // A null point keeps the current value; a non-null point is copied into a new Point,
            // so later changes to the caller's object don't reach this param.
            if (point == null) {
                return this;
            }
            mFolderCardIndexPoint = new Point(point);
            return this;
        }

        private void copyItemParam(ItemAnimParam param) {
            if (param == null) {
                return;
            }
            // Views and points are shared by reference; the delay, alpha, translation and target
            // alpha times and mTargetImage are not copied, so on the copy they start at their
            // defaults.
            mTargetView = param.mTargetView;
            mFoldIcon = param.mFoldIcon;
            mOpenFolderShortcutContainerPoint = param.mOpenFolderShortcutContainerPoint;

            mItemImageView = param.mItemImageView;
            mOpenFolderIndex = param.mOpenFolderIndex;

            mFolderTargetScalePoint = param.mFolderTargetScalePoint;
            mFolderTargetTransPoint = param.mFolderTargetTransPoint;

            mIsOpenFolder = param.mIsOpenFolder;
            mIsOpenFolderView = param.mIsOpenFolderView;
            mIosCurve = param.mIosCurve;

            mIsEmptyPreView = param.mIsEmptyPreView;
            mFolderCardIndex = param.mFolderCardIndex;
            mFolderCardIndexPoint = param.mFolderCardIndexPoint;

            mBubbleTextViewPaddingTop = param.mBubbleTextViewPaddingTop;
            mType = param.mType;
        }

        @Override
        public String toString() {
            return "ItemAnimParam{" + mTargetView
                    + ", mOpenFolderShortcutContainerPoint=" + mOpenFolderShortcutContainerPoint
                    + ", mOpenFolderIndex=" + mOpenFolderIndex
                    + ", mIsOpenFolder=" + mIsOpenFolder
                    + ", mIsOpenFolderView=" + mIsOpenFolderView
                    + ", mIsEmptyPreView=" + mIsEmptyPreView
                    + ", mFolderCardIndex=" + mFolderCardIndex
                    + ", delayTime=" + mDelayTime
                    + ", mType=" + mType
                    + '}';
        }

        /**
         * @return whether the target view shows a combination shortcut
         */
        public boolean isCombinationShortcutInfo() {
            // True only for a BubbleTextView whose tag is a CombinationShortcutInfo; such items
            // get their own alpha curves in the setters below.
            return mTargetView instanceof BubbleTextView
                && mTargetView.getTag() instanceof CombinationShortcutInfo;
        }

        public FolderIcon getFolderIcon() {
            return mFoldIcon;
        }

        public AnimType getType() {
            return mType;
        }

        public boolean isOpenFolder() {
            return mIsOpenFolder;
        }

        public void setAlphaDelayTime(long alphaDelayTime) {
            mAlphaDelayTime = alphaDelayTime;
        }

        public void setAlphaTime(long alphaTime) {
            mAlphaTime = alphaTime;
        }

        public ItemAnimParam setBubbleTextViewPaddingTop(
            int bubbleTextViewPaddingTop) {
            mBubbleTextViewPaddingTop = bubbleTextViewPaddingTop;
            return this;
        }

        public ItemAnimParam setDelayTime(long delayTime) {
            mDelayTime = delayTime;
            return this;
        }

        public ItemAnimParam setFolderCardIndex(int folderCardIndex) {
            mFolderCardIndex = folderCardIndex;
            return this;
        }

        public ItemAnimParam setFolderIcon(FolderIcon foldIcon) {
            mFoldIcon = foldIcon;
            return this;
        }

        public ItemAnimParam setFolderTargetScalePoint(
            PointF folderTargetScalePoint) {
            mFolderTargetScalePoint = folderTargetScalePoint;
            return this;
        }

        public ItemAnimParam setFolderTargetTransPoint(
            PointF folderTargetTransPoint) {
            mFolderTargetTransPoint = folderTargetTransPoint;
            return this;
        }

        public ItemAnimParam setIosCurve(TimeInterpolator iosCurve) {
            mIosCurve = iosCurve;
            return this;
        }

        public ItemAnimParam setIsOpenFolder(boolean isOpenFolder) {
            mIsOpenFolder = isOpenFolder;
            return this;
        }

        public void setIsOpenFolderView(boolean isOpenFolderView) {
            mIsOpenFolderView = isOpenFolderView;
        }

        public ItemAnimParam setItemImageView(View itemImageView) {
            mItemImageView = itemImageView;
            return this;
        }

        public ItemAnimParam setOpenFolderIndex(int openFolderIndex) {
            mOpenFolderIndex = openFolderIndex;
            return this;
        }

        public ItemAnimParam setOpenFolderShortcutContainerPoint(
            PointF openFolderShortcutContainerPoint) {
            mOpenFolderShortcutContainerPoint = openFolderShortcutContainerPoint;
            return this;
        }

        public ItemAnimParam setTargetImage(View targetImage) {
            mTargetImage = targetImage;
            return this;
        }


        public ItemAnimParam setTargetView(View targetView) {
            mTargetView = targetView;
            return this;
        }

        public void setTranlationTime(long tranlationTime) {
            mTranlationTime = tranlationTime;
        }

        public void setType(AnimType type) {
            mType = type;
        }
    }

    public enum AnimType {
        SAME_ICON,
        SAME_ICON_MORE,
        END_NO_ICON,
        START_NO_ICON,
        ICON_CHANGE
    }

    public CellAnimItem(Launcher launcher, ItemAnimParam itemParam) {
        mLauncher = launcher;
        // Must be set before the card folder rect is computed, since that rect multiplies its
        // offsets by it.
        mScale = CardFolderUtils.getScale(launcher);
        mItemAnimParam = itemParam;
        // Runs after mItemAnimParam is assigned because it reads it; it also sets
        // mFolderStartScale and mIconPaddingLeft for later frames.
        mOpenFolderIconRectF = calculatorIconRectInOpenFolder();

        // Without a folder icon there is no preview rect, so no views are added and the item stays
        // untransformed.
        if ((itemParam == null) || (itemParam.mFoldIcon == null)) {
            return;
        }
        mCardFolderIconRectF = itemParam.mFoldIcon instanceof CardFolder
            ? calculatorIconRectInCardFolder() : calculatorIconRectInFolder();
        // Both images are laid out at the preview slot rect in the drag layer; every later
        // translation and scale is relative to that slot.
        CardFolderAnimUtils.addItemViewToGroup(mCardFolderIconRectF,
                itemParam.mTargetImage, launcher.getDragLayer());
        if (itemParam.mTargetImage != null) {
            itemParam.mTargetImage.setAlpha(0f);
        }

        CardFolderAnimUtils.addItemViewToGroup(mCardFolderIconRectF,
                itemParam.mItemImageView, launcher.getDragLayer());
        // Calls getFolder() on the folder icon and reads its current page without a null check, so
        // the folder must exist here.
        mItemCountOfCurrentFolderPage = getOpenFolderCurChildCount(
                itemParam.mFoldIcon.getFolder());
        if (itemParam.mItemImageView == null) {
            return;
        }
        // Start from the icon position in the open folder
        // Compute the translation between the icon centers
        if (!itemParam.isOpenFolder()) {
            float tranX = (mOpenFolderIconRectF.right + mOpenFolderIconRectF.left) / 2.0F
                    - (mCardFolderIconRectF.right + mCardFolderIconRectF.left) / 2.0F;
            float tranY = (mOpenFolderIconRectF.top + mOpenFolderIconRectF.bottom) / 2.0F
                    - (mCardFolderIconRectF.top + mCardFolderIconRectF.bottom) / 2.0F;

            itemParam.mItemImageView.setTranslationX(tranX);
            itemParam.mItemImageView.setTranslationY(tranY);
            if (itemParam.mTargetImage != null) {
                itemParam.mTargetImage.setTranslationX(tranX);
                itemParam.mTargetImage.setTranslationY(tranY);
            }
            // Compute the scale
            float scale = mOpenFolderIconRectF.width() / mCardFolderIconRectF.width();
            itemParam.mItemImageView.setScaleX(scale);
            itemParam.mItemImageView.setScaleY(scale);
            if (itemParam.mTargetImage != null) {
                itemParam.mTargetImage.setScaleX(scale);
                itemParam.mTargetImage.setScaleY(scale);
            }
        }
        // Runs in both directions to hide the images that should fade in later.
        setCellItemAlpha();
    }

    /**
     * Closing hides the item image unless the type is SAME_ICON, and hides combination shortcuts
     * for START_NO_ICON and SAME_ICON too. Opening hides it only for START_NO_ICON. Any add button
     * is hidden unless the type is ICON_CHANGE. Alpha animators or per-frame updates then bring
     * the image in.
     */
    private void setCellItemAlpha() {
        if (!mItemAnimParam.isOpenFolder()) {
            if (mItemAnimParam.mType != AnimType.SAME_ICON) {
                mItemAnimParam.mItemImageView.setAlpha(0F);
            }
            if (mItemAnimParam.isCombinationShortcutInfo()
                    && ((mItemAnimParam.getType() == AnimType.START_NO_ICON
                    || mItemAnimParam.getType() == AnimType.SAME_ICON))) {
                mItemAnimParam.mItemImageView.setAlpha(0F);
            }
        } else {
            if (mItemAnimParam.mType == AnimType.START_NO_ICON) {
                mItemAnimParam.mItemImageView.setAlpha(0F);
            }
        }

        if ((mItemAnimParam.mTargetView instanceof FolderAddButton)
            && (mItemAnimParam.getType() != AnimType.ICON_CHANGE)) {
            mItemAnimParam.mItemImageView.setAlpha(0F);
        }
    }

    /**
     * Add Item icon Animation
     * @param animation animator set
     */
    public void addItemAnimation(AnimatorSet animation) {
        // A null set or param only logs and adds nothing, so the items keep the transform the
        // constructor gave them.
        if ((animation == null) || (mItemAnimParam == null)) {
            Logger.warn("CellAnimItem", "addItemAnimation param is null");
            return;
        }
        // A zero translation time adds no animator, and with it no per-frame listener.
        if (mItemAnimParam.mTranlationTime != 0) {
            animation.play(getTransAnimation());
        }
        addAlphaAnimation(animation);

        // The listener is on the whole set, so cleanup waits for every animator in it; it shows
        // the real target view again and drops both temporary images from the drag layer.
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (mItemAnimParam.mTargetView != null) {
                    mItemAnimParam.mTargetView.setAlpha(1F);
                }
                mLauncher.getDragLayer().removeView(mItemAnimParam.mItemImageView);
                mLauncher.getDragLayer().removeView(mItemAnimParam.mTargetImage);
            }
        });
    }

    /**
     * Adds alpha animators for the item image and target view to the set, or a single fade-out
     * when the card folder is being removed.
     */
    private void addAlphaAnimation(AnimatorSet animation) {
        if (!mItemAnimParam.mIsOpenFolder && !mItemAnimParam.mIsOpenFolderView
                && mItemAnimParam.mFoldIcon != null) {
            // While closing into a card folder that is being removed, the item image fades 1 to 0
            // over 200 ms with no delay, and the usual alpha animators are not added.
            if (CardFolderAnimUtils.isCardFolderRemove(mLauncher, mItemAnimParam.mFoldIcon.getFolder())) {
                animation.play(CardFolderAnimUtils.getAlphaAnimation(mItemAnimParam.mItemImageView,
                    0, 200, mItemAnimParam.mIosCurve,1f, 0f));
                return;
            }
        }
        if (mItemAnimParam.mAlphaTime != 0) {
            // Opening fades the item image 1 to 0 and closing fades it 0 to 1; START_NO_ICON
            // reverses both, so it fades in when opening and out when closing. The end value is
            // always 1 minus the start.
            float fromAlpha = mItemAnimParam.isOpenFolder() ? 1.0F : 0F;
            if (mItemAnimParam.mType == AnimType.START_NO_ICON) {
                fromAlpha = mItemAnimParam.isOpenFolder() ? 0F : 1.0F;
            }
            animation.play(CardFolderAnimUtils.getAlphaAnimation(mItemAnimParam.mItemImageView,
                mItemAnimParam.mAlphaDelayTime, mItemAnimParam.mAlphaTime,
                mItemAnimParam.mIosCurve,fromAlpha, 1F - fromAlpha));
        }
        if (mItemAnimParam.mTargetAlphaTime != 0 && mItemAnimParam.mTargetView != null) {
            // The target view fades the other way from the default item image: 0 to 1 when
            // opening, 1 to 0 when closing.
            float fromAlpha = mItemAnimParam.isOpenFolder() ? 0F : 1.0F;
            animation.play(CardFolderAnimUtils.getAlphaAnimation(mItemAnimParam.mTargetView,
                    mItemAnimParam.mTargetAlphaDelayTime, mItemAnimParam.mTargetAlphaTime,
                    mItemAnimParam.mIosCurve, fromAlpha, 1F - fromAlpha));
        }
    }

    /**
     * Counts the items on the folder's current page; folderView must be non-null.
     */
    private int getOpenFolderCurChildCount(Folder folderView) {
        return folderView.getItemsOfCurrentPage(false).size();
    }

    /**
     * Computes the square, in drag layer coordinates, that the icon for mFolderCardIndex fills
     * inside the card folder. An empty RectF comes back when the folder icon isn't a CardFolder or
     * it has no calculator or edit content.
     */
    private RectF calculatorIconRectInCardFolder() {
        if (mItemAnimParam == null
                || !(mItemAnimParam.mFoldIcon instanceof CardFolder)) {
            return new RectF();
        }
        CardFolder cardFolder = (CardFolder)mItemAnimParam.mFoldIcon;
        if (cardFolder.getCardFolderCalculator() == null
                || cardFolder.getCurrentEditContent() == null) {
            return new RectF();
        }
        int iconSize = cardFolder.getCardFolderCalculator().getCardFolderCellIconSize();
        int maxX = cardFolder.getCardFolderCalculator().getCardFolderMaxCountX();
        int maxY = cardFolder.getCardFolderCalculator().getCardFolderMaxCountY();
        int itemCount = cardFolder.getCardFolderCalculator().getCardFolderItemCount();
        // Column and row of the slot; with maxX 4, index 6 gives column 2 and row 1.
        int count = mItemAnimParam.mFolderCardIndex % maxX;
        int countY = mItemAnimParam.mFolderCardIndex / maxX;
        // Indices past the shown items all map to the bottom-right cell at the smaller preview
        // icon size, where overflow items are drawn.
        if (mItemAnimParam.mFolderCardIndex >= itemCount) {
            iconSize = cardFolder.getCardFolderCalculator().calculatePreviewItemSize(mLauncher);
            count = maxX - 1;
            countY = maxY - 1;
        }

        PointF point = CardFolderUtils.getCardCellAnimShortcutContainerLeftAndTop(cardFolder);
        float pointX = point.x;
        float pointY = point.y;
        int[] intervals = cardFolder.getCardFolderCalculator().getWidthAndHeightGapsData();
        int width = cardFolder.getCardFolderCalculator().getCardFolderCellWidth();
        int height = cardFolder.getCardFolderCalculator().getCardFolderCellHeight();
        // Vertical padding of the text view in the card folder cell
        int tranY = cardFolder.getCardFolderCalculator().getTextViewPaddingVer();

        // In RTL the column is mirrored for the x position (maxX 4, index 6 gives column 1), while
        // count, used to look up the child cell below, stays unmirrored.
        int itemIndexOfPage = RtlUtil.isRtl(mLauncher.getResources())
                ? maxX - 1 - mItemAnimParam.mFolderCardIndex % maxX :
                mItemAnimParam.mFolderCardIndex % maxX;

        // Center x is the origin plus column × (cellWidth + horizontal gap) plus half the cell
        // width, scaled by mScale; origin 50, column 1, width 100, gap 20, icon 60 and mScale 1
        // give 50 + 120 + 20 + 30 = 220.
        float x = pointX + ((itemIndexOfPage * (width + intervals[0]))
                + ((width - iconSize) / 2.0F) + iconSize / 2.0F) * mScale;
        // Center y is the origin plus row × (cellHeight + vertical gap), the text padding and half
        // the icon, scaled by mScale.
        float y = pointY + ((countY * (height + intervals[1]))
                + tranY + iconSize / 2.0F) * mScale;

        // When the target cell holds a nested card folder icon, the center is replaced by the
        // position of one of its overlapped icons.
        if (cardFolder.getCurrentEditContent().getChildAt(count, countY) instanceof CardFolderIcon) {
            // For indices from itemCount upward this cycles 2, 1, 0, 2 and so on, choosing which
            // overlapped layer the item lands on.
            int content = 2 - (mItemAnimParam.mFolderCardIndex - itemCount) % 3;
            float[] center = CardFolderUtils.calcOverlappedIconPositionInCardFolderIcon(content,
                    iconSize, new float[]{pointX, pointY},
                    new int[]{count, countY}, cardFolder);
            x = center[0];
            y = center[1];
        }

        float scaleSize = iconSize * mScale;
        // Edit mode shifts the workspace, so the rect is moved down by the same top offset.
        if (mLauncher.isInEditMode()) {
            // if in edit mode, y offset need change
            y += EditModeUtil.offsetTopIfNeeded(mLauncher.getApplicationContext());
        }
        // Square of side iconSize × mScale around the center.
        return new RectF(x - scaleSize / 2.0F, y - scaleSize / 2.0F,
                x + scaleSize / 2.0F, y + scaleSize / 2.0F);
    }

    /**
     * Computes the rect, in drag layer coordinates, of the preview item for this slot inside a
     * plain folder icon, rounding each edge up to a whole pixel with Math.ceil.
     */
    private RectF calculatorIconRectInFolder() {
        if ((mItemAnimParam == null) || (mItemAnimParam.mFoldIcon == null)) {
            return new RectF();
        }
        final float fitSize = 1F;
        final FolderIcon fi = mItemAnimParam.mFoldIcon;

        int num = fi.getCurrentPageShortcutList(false).size();
        boolean isRtl = RtlUtil.isRtl(mLauncher.getResources());
        // In RTL the page count is rounded up to a whole number of previews; with 5 items and 4
        // previews it becomes ceil(1.25) × 4 = 8.
        if (isRtl && (num > 0)) {
            num = (int) Math.ceil(num / (float)fi.getFolderIconAllPreview()) * fi.getFolderIconAllPreview();
        }
        FolderPreviewItemParams fp = null;
        // Uses the index-based preview layout unless a card index point was given.
        if (mItemAnimParam.mFolderCardIndexPoint == null) {
            fp = fi.computeAllPreviewItemDrawingParams(mItemAnimParam.mFolderCardIndex, null, num);
        } else {
            fp = fi.computeAllPreviewItemDrawingParams(mItemAnimParam.mFolderCardIndexPoint, num);
        }

        float curScale = CardFolderUtils.getScaleIfEdit(mLauncher);

        // Calc tx, ty of the preview item
        float tx = (fp.getTransX() - fi.getTransparentSideSize()) * curScale;

        RectF rectInDragLayer = fi.getRectInDragLayer(curScale);
        // Top of the visible icon in the drag layer, without its transparent border.
        float baseTy = rectInDragLayer.top - fi.getTransparentSideSize() * curScale;
        float ty = baseTy + fp.getTransY() * curScale;
        if (mLauncher.isInEditMode()) {
            ty = ty + EditModeUtil.offsetTopIfNeeded(mLauncher.getApplicationContext());
        }

        float width = fi.getFolderCellIconSize() * curScale;
        float height = fi.getFolderCellIconSize() * curScale;

        // In RTL the x offset is measured leftward from the icon's right edge, so the rect spans
        // right - tx - width to right - tx.
        if (isRtl) {
            return new RectF((float) Math.ceil(rectInDragLayer.right - tx - fitSize * width),
                (float) Math.ceil(ty), (float) Math.ceil(rectInDragLayer.right - tx),
                (float) Math.ceil(ty + fitSize * height));
        } else {
            return new RectF((float) Math.ceil(rectInDragLayer.left + tx), (float) Math.ceil(ty),
                (float) Math.ceil(rectInDragLayer.left + tx + fitSize * width),
                (float) Math.ceil((ty + fitSize * height)));
        }
    }

    /**
     * Computes the icon square, in drag layer coordinates, for mOpenFolderIndex in the open
     * folder, taking the folder's current scale into account. Missing launcher, folder icon,
     * folder, workspace or CellLayout give an empty RectF.
     */
    private RectF calculatorIconRectInOpenFolder() {
        if ((mLauncher == null) || (mItemAnimParam == null) || (mItemAnimParam.mFoldIcon == null)) {
            return new RectF();
        }
        Folder folderView = mItemAnimParam.mFoldIcon.getFolder();
        if ((folderView == null) || (folderView.getFolderWorkspace() == null)) {
            return new RectF();
        }

        int maxX = mLauncher.getDeviceProfile().getDeviceResource().getFolderCellMaxX();
        // RTL mirrors the column; the row is not affected.
        int countX = RtlUtil.isRtl(mLauncher.getResources())
                ? maxX - 1 - mItemAnimParam.mOpenFolderIndex % maxX
                : mItemAnimParam.mOpenFolderIndex % maxX;
        int countY = mItemAnimParam.mOpenFolderIndex / maxX;

        // The gaps are read from the workspace's first child, which must be a CellLayout.
        View itemCellLayoutView = folderView.getFolderWorkspace().getChildAt(0);
        if (!(itemCellLayoutView instanceof CellLayout)) {
            return new RectF();
        }

        CellLayout itemCellLayout = (CellLayout) itemCellLayoutView;
        // The shortcut container point is dereferenced here and must be set before construction.
        float pivotX = mItemAnimParam.mOpenFolderShortcutContainerPoint.x;
        float pivotY = mItemAnimParam.mOpenFolderShortcutContainerPoint.y;

        int iconSize = (int)CellNumCalculator.getInstance(mLauncher.getApplicationContext()).getIconSize(true);
        int width = CellNumCalculator.getInstance(mLauncher.getApplicationContext()).getFolderCellWidth();
        int height = CellNumCalculator.getInstance(mLauncher.getApplicationContext()).getFolderCellHeight();
        int paddingTop = mItemAnimParam.mBubbleTextViewPaddingTop;

        // Cell offsets are multiplied by the folder's scale at this moment, since the folder may
        // itself be scaled while it opens or closes.
        mFolderStartScale = folderView.getScaleX();
        // With cell width 100, gap 10, column 2 and folder scale 0.5, the center x is container x
        // + 110 × 2 × 0.5 + 50 × 0.5 = container x + 135.
        pivotX += (width + itemCellLayout.getWidthGap()) * countX * mFolderStartScale + width / 2.0F * mFolderStartScale;
        pivotY += ((height + itemCellLayout.getHeightGap()) * countY + paddingTop + iconSize / 2.0F)
                * mFolderStartScale;

        Logger.dbg("CellAnimItem", String.format(Locale.ENGLISH,
            "iconRectInOpenFolder pivotX:%f, pivotY:%f, iconSize:%d", pivotX, pivotY, iconSize));

        mIconPaddingLeft = (width - iconSize) / 2.0F;
        // Side of the square, shrunk by the folder's scale like the offsets.
        float handleScale = iconSize * mFolderStartScale;
        return new RectF(pivotX - handleScale / 2.0F, pivotY - handleScale / 2.0F,
                pivotX + handleScale / 2.0F, pivotY + handleScale / 2.0F);
    }

    /**
     * Sets the image scales and the target view's counter-scale from the interpolated fraction.
     * Opening goes from 1 to the ratio, closing from the ratio to 1; with ratio 3 at fraction 0.25
     * that is 1.5 opening and 2.5 closing.
     */
    private void updateItemScaleAnim(float scale, float animatedFraction) {
        float curScale = 1F + (scale - 1F) * animatedFraction;
        float size = mItemAnimParam.mIsOpenFolder ? curScale : scale - (scale - 1F) * animatedFraction;
        if (mItemAnimParam.mItemImageView != null) {
            mItemAnimParam.mItemImageView.setScaleX(size);
            mItemAnimParam.mItemImageView.setScaleY(size);
        }
        if (mItemAnimParam.mTargetImage != null) {
            mItemAnimParam.mTargetImage.setScaleX(size);
            mItemAnimParam.mTargetImage.setScaleY(size);
        }
        // Calculate scale when folder is opening or closing for bubble text view
        if (mItemAnimParam.mTargetView != null) {
            // The target view lives inside the folder, so its scale is size / ratio (1 once it
            // overlays the full-size cell) divided by how much the folder has scaled since the
            // start; a zero scale falls back to 1 so nothing divides by zero.
            float folderScale = mItemAnimParam.getFolderIcon().getFolder().getScaleX();
            float relativeFolderScale = 1.0F;
            if ((Float.compare(mFolderStartScale, 0.0F) != 0) && (Float.compare(folderScale, 0.0F) != 0)) {
                relativeFolderScale = folderScale / mFolderStartScale;
            }
            mItemAnimParam.mTargetView.setScaleX(size / scale / relativeFolderScale);
            mItemAnimParam.mTargetView.setScaleY(size / scale / relativeFolderScale);
        }
    }

    /**
     * Uses the param's delay, with a negative translation time clamped to a zero duration.
     */
    private void setScaleAndTransAnimTime(ValueAnimator scaleAnim) {
        scaleAnim.setStartDelay(mItemAnimParam.mDelayTime);
        scaleAnim.setDuration(Math.max(0, mItemAnimParam.mTranlationTime));
    }

    private Animator getTransAnimation() {
        // Runs a plain 0-to-1 fraction; the easing is applied inside the update listener.
        ValueAnimator transAnim = LauncherAnimUtils.ofFloat(new float[]{0F, 1F});
        transAnim.addUpdateListener(getAnimatorUpdateListener());
        transAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator anim) {
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                // Puts the real bubble text view back to its untransformed state with fully
                // visible text once the movement ends.
                if (mItemAnimParam.mTargetView instanceof BubbleTextView) {
                    mItemAnimParam.mTargetView.setTranslationX(0);
                    mItemAnimParam.mTargetView.setTranslationY(0);
                    mItemAnimParam.mTargetView.setScaleX(1.0F);
                    mItemAnimParam.mTargetView.setScaleY(1.0F);
                   ((BubbleTextView) mItemAnimParam.mTargetView).setTextAlpha(1.0F);
                }
            }

            @Override
            public void onAnimationCancel(Animator anim) {
            }

            @Override
            public void onAnimationRepeat(Animator anim) {
            }
        });
        setScaleAndTransAnimTime(transAnim);
        return transAnim;
    }

    /**
     * Moves and scales the item between the two icon rects
     *
     * @return AnimatorUpdateListener of Anim
     */
    private ValueAnimator.AnimatorUpdateListener getAnimatorUpdateListener() {
        // The size ratio is computed once, since both rects are fixed after construction.
        float scale = mOpenFolderIconRectF.width() / mCardFolderIconRectF.width();
        return animation -> {
            float animatedFraction = animation.getAnimatedFraction();
            // Offset between the two icon centers
            float tX = (mOpenFolderIconRectF.right + mOpenFolderIconRectF.left) / 2.0F
                    - (mCardFolderIconRectF.right + mCardFolderIconRectF.left) / 2.0F;
            float tY = (mOpenFolderIconRectF.top + mOpenFolderIconRectF.bottom) / 2.0F
                    - (mCardFolderIconRectF.top + mCardFolderIconRectF.bottom) / 2.0F;
            // The eased value drives scale, translation and image alpha; text alpha below uses the
            // raw fraction and duration instead.
            float curveScale = CardFolderAnimUtils.getFolderIconInterpolator().getInterpolation(animatedFraction);
            updateItemScaleAnim(scale, curveScale);
            float newTranX = tX * curveScale;
            float newTranY = tY * curveScale;
            // Closing runs the translation from the full offset back to 0 so it ends at the
            // preview slot.
            if (!mItemAnimParam.mIsOpenFolder) {
                newTranX = tX - newTranX;
                newTranY = tY - newTranY;
            }
            if (mItemAnimParam.mItemImageView == null) {
                return;
            }

            mItemAnimParam.mItemImageView.setTranslationX(newTranX);
            mItemAnimParam.mItemImageView.setTranslationY(newTranY);
            if (mItemAnimParam.mTargetImage != null) {
                mItemAnimParam.mTargetImage.setTranslationX(newTranX);
                mItemAnimParam.mTargetImage.setTranslationY(newTranY);
            }

            // Calculate position for bubble text view when folder is opening or closing
            if (mItemAnimParam.mTargetView != null && Float.compare(curveScale, 0F) != 0) {
                int[] newTopLeft = new int[2];
                mItemAnimParam.mItemImageView.getLocationOnScreen(newTopLeft);

                int[] oldTopLeft = new int[2];
                mItemAnimParam.mTargetView.getLocationOnScreen(oldTopLeft);

                float folderScaleX = mItemAnimParam.getFolderIcon().getFolder().getScaleX();
                mItemAnimParam.mTargetView.setTranslationX(mItemAnimParam.mTargetView.getTranslationX()
                    + (newTopLeft[0] - oldTopLeft[0]) / folderScaleX - mIconPaddingLeft
                    * mItemAnimParam.mTargetView.getScaleX());
                float folderScaleY = mItemAnimParam.getFolderIcon().getFolder().getScaleY();
                mItemAnimParam.mTargetView.setTranslationY(mItemAnimParam.mTargetView.getTranslationY()
                    + (newTopLeft[1] - oldTopLeft[1]) / folderScaleY - mItemAnimParam.mTargetView.getPaddingTop()
                    * mItemAnimParam.mTargetView.getScaleY());
            }

            updateAlphaAnim(curveScale);
            updateTextAlpha(animation.getDuration(), animation.getAnimatedFraction());
        };
    }

    /**
     * Sets the item image's alpha for this frame by type and direction, then updates the target
     * view and target image. The whole method is skipped when an alpha animator already drives the
     * item image.
     */
    private void updateAlphaAnim(float animatedFraction) {
        if (mItemAnimParam.mAlphaTime != 0) {
            return;
        }
        // Combination shortcuts of SAME_ICON fade out linearly when opening, and when closing they
        // reach full alpha a third of the way in; at 0.2 the alpha is 0.6.
        if (mItemAnimParam.isCombinationShortcutInfo() && mItemAnimParam.getType() == AnimType.SAME_ICON) {
            if (mItemAnimParam.isOpenFolder()) {
                mItemAnimParam.mItemImageView.setAlpha(1 - animatedFraction);
            } else {
                mItemAnimParam.mItemImageView.setAlpha(Math.min(1f, animatedFraction * 3));
            }
        } else if (mItemAnimParam.mTargetView instanceof FolderAddButton
                && mItemAnimParam.getType() != AnimType.ICON_CHANGE) {
            if (!mItemAnimParam.isOpenFolder()) {
                // When closing, an add button image rises to full alpha by 0.2 and falls back to 0
                // at 1; at 0.1 it is 0.5 and at 0.6 it is 1 - 0.4 / 0.8 = 0.5.
                if (Float.compare(animatedFraction, 0.2F) >= 0) {
                    mItemAnimParam.mItemImageView.setAlpha(1.0F - (animatedFraction - 0.2F) / 0.8F);
                } else {
                    mItemAnimParam.mItemImageView.setAlpha(animatedFraction * 5.0F);
                }
            }
        } else {
            if (mItemAnimParam.mIsOpenFolder) {
                // In folder
                if (mItemAnimParam.mType == AnimType.START_NO_ICON) {
                    if (!mItemAnimParam.isCombinationShortcutInfo()) {
                        mItemAnimParam.mItemImageView.setAlpha(animatedFraction);
                    }
                } else if (mItemAnimParam.mType != AnimType.SAME_ICON) {
                    mItemAnimParam.mItemImageView.setAlpha(1 - animatedFraction);
                }
            } else {
                // No In folder
                if (mItemAnimParam.mType == AnimType.START_NO_ICON) {
                    mItemAnimParam.mItemImageView.setAlpha(1 - animatedFraction);
                } else if (mItemAnimParam.mType == AnimType.SAME_ICON_MORE) {
                    mItemAnimParam.mItemImageView.setAlpha(Math.min(1f, animatedFraction * 3));
                } else if (mItemAnimParam.mType != AnimType.SAME_ICON) {
                    mItemAnimParam.mItemImageView.setAlpha(animatedFraction);
                }
            }
        }
        updateTargetViewAlpha(animatedFraction);
        updateTargetImageAlpha(animatedFraction);
    }

    /**
     * Sets the real target view's alpha for this frame; nothing happens when there is no target
     * view or a target alpha animator runs.
     */
    private void updateTargetViewAlpha(float animatedFraction) {
        if (mItemAnimParam.mTargetView == null) {
            return;
        }
        if (mItemAnimParam.mTargetAlphaTime != 0) {
            return;
        }
        // While opening with a START_NO_ICON add-button target image, the target view's alpha is
        // left alone, and updateTextAlpha fades that image with the text instead.
        if (mItemAnimParam.mTargetImage instanceof FolderAddButton
                && mItemAnimParam.mType == AnimType.START_NO_ICON) {
            if (mItemAnimParam.isOpenFolder()) {
                return;
            }
        }
        if (mItemAnimParam.isCombinationShortcutInfo() && mItemAnimParam.getType() == AnimType.SAME_ICON) {
            if (mItemAnimParam.isOpenFolder()) {
                mItemAnimParam.mTargetView.setAlpha(animatedFraction);
            } else {
                mItemAnimParam.mTargetView.setAlpha(1 - animatedFraction);
            }
        } else if (mItemAnimParam.mType == AnimType.SAME_ICON_MORE) {
            if (mItemAnimParam.mIsOpenFolder) {
                mItemAnimParam.mTargetView.setAlpha(animatedFraction);
            } else {
                mItemAnimParam.mTargetView.setAlpha(1 - animatedFraction);
            }
        } else if (mItemAnimParam.mType != AnimType.END_NO_ICON) {
            if (mItemAnimParam.mIsOpenFolder) {
                mItemAnimParam.mTargetView.setAlpha(animatedFraction);
            } else {
                if (mItemAnimParam.mTargetView instanceof FolderAddButton) {
                    // When closing, an add button fades three times as fast and is fully hidden
                    // from fraction 1/3 on; at 0.2 its alpha is 0.4.
                    mItemAnimParam.mTargetView.setAlpha(Math.max(0.0F, 1.0F - animatedFraction * 3.0F));
                } else {
                    mItemAnimParam.mTargetView.setAlpha(1 - animatedFraction);
                }
            }
        }
    }

    /**
     * Sets the target image's alpha; it needs both the target image and the target view and is
     * skipped when a target alpha animator runs.
     */
    private void updateTargetImageAlpha(float animatedFraction) {
        if ((mItemAnimParam.mTargetImage != null) && (mItemAnimParam.mTargetView != null)) {
        if (mItemAnimParam.mTargetAlphaTime != 0) {
            return;
        }
            if (mItemAnimParam.isCombinationShortcutInfo()
                || mItemAnimParam.mTargetView instanceof FolderAddButton) {
                if (mItemAnimParam.isOpenFolder()) {
                    // Opening combination shortcut or add button: the image reaches full alpha by
                    // a third, holds, then falls linearly to 0 over the last fifth; at 0.9 it is
                    // 0.5. When closing, these images stay hidden.
                    if (Float.compare(animatedFraction, 0.8F) >= 0) {
                        mItemAnimParam.mTargetImage.setAlpha((1.0F - animatedFraction) / 0.2F);
                    } else {
                        mItemAnimParam.mTargetImage.setAlpha(Math.min(1f, animatedFraction * 3));
                    }
                } else {
                    mItemAnimParam.mTargetImage.setAlpha(0F);
                }
            } else {
                // Other items: SAME_ICON_MORE reaches full alpha by a third when opening and fades
                // out when closing; END_NO_ICON is left unchanged; other types fade in when
                // opening and out when closing.
                if (mItemAnimParam.mType == AnimType.SAME_ICON_MORE) {
                    if (mItemAnimParam.mIsOpenFolder) {
                        mItemAnimParam.mTargetImage.setAlpha(Math.min(1f, animatedFraction * 3));
                    } else {
                        mItemAnimParam.mTargetImage.setAlpha(1 - animatedFraction);
                    }
                } else if (mItemAnimParam.mType != AnimType.END_NO_ICON) {
                    if (mItemAnimParam.mIsOpenFolder) {
                        mItemAnimParam.mTargetImage.setAlpha(animatedFraction);
                    } else {
                        mItemAnimParam.mTargetImage.setAlpha(1 - animatedFraction);
                    }
                }
            }
        }
    }

    /**
     * Fades the bubble text by elapsed time rather than the eased value; the duration is the
     * translation animator's, so it is in milliseconds.
     */
    private void updateTextAlpha(float duration, float animatedFraction) {
        if (!(mItemAnimParam.mTargetView instanceof BubbleTextView)) {
            return;
        }
        float animationTime = duration * animatedFraction;
        if (mItemAnimParam.mIsOpenFolder) {
            // The text stays hidden until the last ADD_DURATION milliseconds, then rises to 1 at
            // the end; if the animation is shorter than that, it starts partly visible.
            float newAlpha = Math.max(0, ADD_DURATION - (duration - animationTime)) / (float) ADD_DURATION;
            ((BubbleTextView) mItemAnimParam.mTargetView).setTextAlpha(newAlpha);
            // This runs after updateTargetImageAlpha in the same frame, so for this case the
            // text-alpha value is the one that holds.
            if (mItemAnimParam.mTargetImage instanceof FolderAddButton
                    && mItemAnimParam.mType == AnimType.START_NO_ICON) {
                mItemAnimParam.mTargetImage.setAlpha(newAlpha);
            }
        } else {
            // Reaches 0 once APPEAR_DURATION milliseconds have passed and stays there for the rest
            // of the closing animation.
            float alpha = Math.max(0, APPEAR_DURATION - animationTime) / (float) APPEAR_DURATION;
            ((BubbleTextView) mItemAnimParam.mTargetView).setTextAlpha(alpha);
        }
    }
}
