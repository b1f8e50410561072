/*
 * Builds the launcher's card-folder open and close animation in the drag layer. It has three
 * parts: a rounded background image standing in for the folder card, one image item per folder
 * cell that moves between the collapsed card and the expanded folder page, and an update listener
 * that stretches the background from the card's rect to the folder content rect. initBeforeAnim
 * and resetAfterAnim form a pair: the first hides the real folder icons, header and labels, fills
 * a caller-owned view list and raises the folder-animating flag; the second restores them, removes
 * the background view and clears the flag. The static blur source and screen location are shared
 * between the background-drawing helpers and the background image they feed.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.huawei.android.launcher.BlurFolderBackground;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderAddButton;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.cardfolder.FolderResCache;
import com.huawei.android.launcher.cardfolder.anim.CellAnimItem.AnimType;
import com.huawei.android.launcher.cardfolder.anim.CellAnimItem.ItemAnimParam;
import com.huawei.android.launcher.cardfolder.anim.direction.FolderAnimDirectionHandler;
import com.huawei.android.launcher.cardfolder.anim.direction.FolderAnimLeftBottomDirection;
import com.huawei.android.launcher.cardfolder.anim.direction.FolderAnimLeftTopDirection;
import com.huawei.android.launcher.cardfolder.anim.direction.FolderAnimRightBottomDirection;
import com.huawei.android.launcher.cardfolder.anim.direction.FolderAnimRightTopDirection;
import com.huawei.android.launcher.cardfolder.anim.view.FolerIconRoundBgImage;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.EditModeUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * open and close card folder anim util
 */
public class CardFolderOpenAndCloseAnim {
    private static final String TAG = "CardFolderOpenAndCloseAnim";
    /**
     * Alpha used to restore folder, header and name views once the animation ends.
     */
    private static final float FULL_OPAQUE = 1.0f;
    private static final int MAGIC_TWO_INT = 2;
    /**
     * Milliseconds subtracted from the icon translation delay to get the shorter window in which
     * the fast background corner travels.
     */
    private static final long ICON_DELTA_TIME = 120L;

    /**
     * Blur source shared between drawBackgroundImage, which sets it, and addFolderBackgroundView,
     * which hands it to the background image; it is reset to null whenever realtime blur is off.
     */
    private static BlurFolderBackground mBlurFolderBackground = null;
    /**
     * Screen location read by the blur drawing; getCurrentFolderLocation writes it only when
     * opening, so a close reuses whatever the last open stored, or the initial zeros.
     */
    private static int[] mLocation = {0, 0};

    /**
     * add folder background image view to drag layer
     *
     * @param folderIcon folder icon
     * @param layoutDirection layout direction
     * @param folder Folder
     * @param isOpen isOpen
     * @return back ground view if success else others
     */
    public static Optional<View> addFolderBackgroundView(FolderIcon folderIcon, int layoutDirection, Folder folder,
            boolean isOpen) {
        // Returns empty when the launcher, drag layer, folder or folder calculator is missing, or
        // when a bitmap of the icon's folder size cannot be allocated. Otherwise the bitmap is
        // painted, wrapped in a round-cornered image view and placed in the drag layer over the
        // icon's current rect.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || folderIcon == null || launcher.getDragLayer() == null) {
            return Optional.empty();
        }
        if (folder == null || !folderIcon.isExistFolderCalculator()) {
            return Optional.empty();
        }
        int folderWidth = folderIcon.getFolderWidth();
        int folderHeight = folderIcon.getFolderHeight();
        Optional<Bitmap> optionalBitmap = IconBitmapUtils.createBitmap(folderWidth, folderHeight,
                Bitmap.Config.ARGB_8888);
        if (!optionalBitmap.isPresent()) {
            return Optional.empty();
        }
        Bitmap bitmap = optionalBitmap.get();
        // Must run before the image view is built, because it assigns the static blur source that
        // the constructor below receives.
        drawBackgroundImage(bitmap, folderIcon, isOpen);

        // calculate bg card folder position in screen
        float scale = CardFolderUtils.getScaleIfEdit(launcher);
        RectF currentRectF = folderIcon.getRectInDragLayer(scale);

        // calculate bg card folder round corner radius
        float folderIconBgRadius = getFolderIconBgRadius(folderIcon, folderWidth);
        // Example: a radius of 24 at edit scale 0.8 gives 19.2.
        float radius = folderIconBgRadius * scale;

        FolerIconRoundBgImage cfBackgroundImage = new FolerIconRoundBgImage(launcher, bitmap, folderIcon, radius,
                mBlurFolderBackground);
        cfBackgroundImage.setScale(scale);
        CardFolderAnimUtils.addItemViewToGroup(currentRectF, cfBackgroundImage, launcher.getDragLayer());
        return Optional.of(cfBackgroundImage);
    }

    /**
     * Card folders take their radius from a dimension resource. Other folders use a radius
     * proportional to their width under realtime blur (width 100 gives about 21.7) and the cached
     * background radius otherwise.
     */
    private static float getFolderIconBgRadius(FolderIcon folderIcon, float folderWidth) {
        if (folderIcon instanceof CardFolder) {
            return folderIcon.getResources().getDimension(R.dimen.ability_form_corner_radius);
        } else {
            if (WallpaperUtil.isUseRealtimeBlur()) {
                return 0.2173913f * folderWidth;
            } else {
                return FolderResCache.getBgCornerRadius();
            }
        }
    }

    /**
     * Under realtime blur, picks the blur source from the card workspace or the folder icon,
     * creating an empty BlurFolderBackground if neither has one. It then draws it with zero corner
     * radius, because rounding is applied by the view through the radius passed separately.
     * Without blur, it fills the whole bitmap with the folder's background color and clears the
     * shared blur source.
     */
    private static void drawBackgroundImage(Bitmap bitmap, FolderIcon folderIcon, boolean isOpen) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setColor(folderIcon.getFolderBackgroundColor());
        if (WallpaperUtil.isUseRealtimeBlur()) {
            if (folderIcon instanceof CardFolder) {
                CardFolder card = (CardFolder) folderIcon;
                mBlurFolderBackground = card.getCardFolderWorkspace().getCardFolderBlurBackground();
            } else {
                mBlurFolderBackground = folderIcon.getFolderIconBlurBackground();
            }
            // fall back to a new background when none is available
            if (mBlurFolderBackground == null) {
                mBlurFolderBackground = new BlurFolderBackground();
            }
            // Refreshes the shared screen location before drawing, but only on open; the blur is
            // sampled at that location.
            getCurrentFolderLocation(folderIcon, isOpen);
            drawBlurBackground(width, height, canvas, 0);
        } else {
            mBlurFolderBackground = null;
            canvas.drawRoundRect(0, 0, width, height, 0, 0, paint);
        }
    }

    /**
     * Outside edit mode, draws the blur at bitmap size. In edit mode, or while the edit animation
     * runs, it scales the canvas by 1/scale and draws at the scaled size. Example: scale 0.8 and a
     * 200x200 bitmap give a 160x160 draw under a 1.25 canvas scale, which covers the full 200x200.
     * It is only called after the shared blur source has been assigned.
     */
    private static void drawBlurBackground(int width, int height, Canvas canvas, float radius) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        boolean isInEditMode = launcher.isInEditMode() || launcher.getWorkspace().getIsEditAniRun();
        if (!isInEditMode) {
            mBlurFolderBackground.draw(canvas, mLocation, width, height, radius);
        } else {
            float scale = CardFolderUtils.getScaleIfEdit(launcher);
            float inverse = 1 / scale;
            canvas.scale(inverse, inverse);
            mBlurFolderBackground.draw(canvas, mLocation, (width * scale), (height * scale), radius * scale);
            // Multiplying back by the same scale returns the canvas to its original matrix (1.25 ×
            // 0.8 = 1).
            canvas.scale(scale, scale);
        }
    }

    /**
     * Writes into the shared static array rather than returning a value. Card folders report their
     * card workspace's position, other folders their preview background's position.
     */
    private static void getCurrentFolderLocation(FolderIcon folderIcon, boolean isOpen) {
        if (isOpen) {
            if (folderIcon instanceof CardFolder) {
                folderIcon.getCardFolderWorkspace().getLocationOnScreen(mLocation);
            } else {
                folderIcon.getPreviewBackground().getLocationOnScreen(mLocation);
            }
        }
    }

    /**
     * add cell anim items
     *
     * @param animatorSet AnimatorSet
     * @param itemAnimParam ItemAnimParam
     * @param pagePosition int
     */
    public static void addCellAnimationItems(AnimatorSet animatorSet, ItemAnimParam itemAnimParam, int pagePosition) {
        // Entry point for the per-cell items. It records where the open folder's shortcut
        // container sits in drag-layer coordinates, marks the param as not being the open-folder
        // view, and then builds items for the given page with the fast zoom-in flag set.
        if (animatorSet == null || itemAnimParam == null) {
            return;
        }
        FolderIcon fIcon = itemAnimParam.getFolderIcon();
        if (Launcher.getLauncher() == null || fIcon == null || fIcon.getFolder() == null) {
            return;
        }
        if (fIcon.getFolder().getFolderWorkspace() == null) {
            return;
        }
        itemAnimParam.setOpenFolderShortcutContainerPoint(calculateShortcutContainerPointsInDragLayer(fIcon.getFolder()))
                .setIsOpenFolderView(false);
        addCellOfFolderByPage(animatorSet, itemAnimParam, pagePosition, true);
    }

    /**
     * Collects the folder page's views, pairs them with the collapsed card's shortcuts via
     * getViewsForItemAnim, and lets each resulting CellAnimItem add its animators to the shared
     * set. It does nothing when the page has no views.
     */
    private static void addCellOfFolderByPage(AnimatorSet set, ItemAnimParam itemAnimParam, int pagePosition,
            boolean isZoomInFast) {
        if (itemAnimParam == null) {
            return;
        }
        FolderIcon folderIcon = itemAnimParam.getFolderIcon();
        if (folderIcon == null) {
            return;
        }
        Folder folder = folderIcon.getFolder();
        if (folder == null || folder.getFolderWorkspace() == null) {
            return;
        }
        if (RtlUtil.isLayoutRtl(folderIcon)) {
            // In RTL layouts the page index is mirrored. Example: with 3 pages, position 0 becomes
            // page 2.
            pagePosition = folder.getFolderWorkspace().getPageCount() - 1 - pagePosition;
        }
        ArrayList<View> viewsOnPage = folder.getFolderWorkspace().getItemsInFolderPage(pagePosition, isZoomInFast,
                false, true);
        if (CollectionUtil.isListEmpty(viewsOnPage)) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        List<ItemAnimParam> animParams = getViewsForItemAnim(itemAnimParam, viewsOnPage, folderIcon, pagePosition,
                launcher);

        for (ItemAnimParam animParam : animParams) {
            CellAnimItem item = new CellAnimItem(launcher, animParam);
            item.addItemAnimation(set);
        }
    }

    /**
     * For each shortcut on the collapsed card, finds the folder-page view with the same id and
     * asks the direction handler which expanded cells that folded index feeds. Each expanded index
     * gets its own copy of the base param, with a start image taken from the matched view and a
     * target image taken from the view at that index. Every expanded index that produced an item
     * is recorded, so that folder cells no card shortcut covers get START_NO_ICON items
     * afterwards. Items are pushed to the front, so the returned list runs in reverse creation
     * order.
     */
    private static List<ItemAnimParam> getViewsForItemAnim(ItemAnimParam preItemAnimParams, List<View> foldChildrenViews,
            FolderIcon folderIcon, int pagePosition, Launcher launcher) {
        if (CollectionUtil.isListEmpty(foldChildrenViews) || folderIcon == null || preItemAnimParams == null) {
            return new ArrayList<>(0);
        }
        LinkedList<ItemAnimParam> itemAnimParams = new LinkedList<>();
        List<ShortcutInfo> unfoldInfos = folderIcon.getCurrentPageShortcutList(preItemAnimParams.isOpenFolder());
        // get direction handler for item translation
        FolderAnimDirectionHandler animGetDirectionHandler = getAnimDirection(launcher, folderIcon,
                preItemAnimParams.isOpenFolder());
        // set animation translate position whether is open or close
        animGetDirectionHandler.setIsOpenFolder(preItemAnimParams.isOpenFolder());

        // Expanded indexes that already have an item; getNoFoldedIconAnim skips these positions.
        HashSet<Integer> iconPositions = new HashSet<>();
        for (int foldedViewIndex = 0; foldedViewIndex < unfoldInfos.size(); foldedViewIndex++) {
            ShortcutInfo ef = unfoldInfos.get(foldedViewIndex);
            // Both indexes stay -1 when no view on this page carries the shortcut's id;
            // getFolderCellView then searches the next page instead.
            int unfoldIndex = -1;
            int matchedViewIndex = -1;
            for (int k = 0; k < foldChildrenViews.size(); k++) {
                View view = foldChildrenViews.get(k);
                if (view instanceof BubbleTextView) {
                    ItemInfo viewInfo = ((BubbleTextView) view).getShortcutInfoTag();
                    if (ef != null && viewInfo != null && ef.getId() == viewInfo.getId()) {
                        unfoldIndex = k;
                        matchedViewIndex = k;
                        break;
                    }
                }
            }
            View baseView = getFolderCellView(foldChildrenViews, folderIcon, pagePosition, matchedViewIndex, ef);
            // Expanded indexes may be negative or at least the view count. Such cells get
            // END_NO_ICON and no target view.
            Set<Integer> expandedIndexes = animGetDirectionHandler.getExpandedIndexByFoldedIndex(foldedViewIndex);
            for (Integer expandedViewIndex : expandedIndexes) {
                ItemAnimParam itemAnimParam = new ItemAnimParam(preItemAnimParams);
                Optional<ImageView> itemView = createImageByBubbleText(baseView, foldedViewIndex, itemAnimParam, true);
                if (!itemView.isPresent()) {
                    // When the start image cannot be built (no launcher or no folder calculator),
                    // the index is not recorded, so the cell can still receive a START_NO_ICON
                    // item.
                    continue;
                }
                iconPositions.add(expandedViewIndex);
                setItemAnimType(foldChildrenViews, itemAnimParam, unfoldIndex, expandedViewIndex);
                ImageView image = null;
                View v = null;
                if (expandedViewIndex < foldChildrenViews.size() && expandedViewIndex >= 0) {
                    v = foldChildrenViews.get(expandedViewIndex);
                }
                if (v != null) {
                    image = createImageByBubbleText(v, foldedViewIndex, itemAnimParam, false).orElse(null);
                }
                itemAnimParam.setTargetView(v).setItemImageView(itemView.get()).setTargetImage(image)
                        .setOpenFolderIndex(Math.abs(expandedViewIndex)).setFolderCardIndex(foldedViewIndex);
                animGetDirectionHandler.setTranslationAlphaTime(Math.abs(expandedViewIndex), itemAnimParam);
                itemAnimParams.addFirst(itemAnimParam);
            }
        }
        getNoFoldedIconAnim(preItemAnimParams, foldChildrenViews, itemAnimParams, animGetDirectionHandler,
                iconPositions);
        return itemAnimParams;
    }

    /**
     * Uses the matched view when its index is valid. Otherwise it falls back to a search of the
     * following page, which can return null; createImageByBubbleText then still builds an image,
     * just without an icon drawable.
     */
    private static View getFolderCellView(List<View> foldChildrenViews, FolderIcon folderIcon, int pagePosition,
            int unfoldIndex, ShortcutInfo ef) {
        if (unfoldIndex < 0 || unfoldIndex >= foldChildrenViews.size()) {
            return getFolderCellView(folderIcon, pagePosition, ef);
        }
        return foldChildrenViews.get(unfoldIndex);
    }

    /**
     * Searches page pagePosition + 1 for a BubbleTextView whose shortcut id equals the card
     * shortcut's id. It returns null when nothing matches or the shortcut is null.
     */
    private static View getFolderCellView(FolderIcon folderIcon, int pagePosition, ShortcutInfo ef) {
        List<View> folderPageViews = folderIcon.getFolder().getFolderWorkspace()
                .getItemsInFolderPage(pagePosition + 1, true, false, true);
        for (int finViewIndex = 0; finViewIndex < folderPageViews.size(); finViewIndex++) {
            View view = folderPageViews.get(finViewIndex);
            if (view instanceof BubbleTextView) {
                ItemInfo viewInfo = ((BubbleTextView) view).getShortcutInfoTag();
                if (ef != null && viewInfo != null && ef.getId() == viewInfo.getId()) {
                    return folderPageViews.get(finViewIndex);
                }
            }
        }
        return null;
    }

    /**
     * Creates START_NO_ICON items for every folder-page view whose index no card shortcut mapped
     * to. Both the start image and the target image come from that same view, and the isFirst flag
     * selects which scene each one plays.
     */
    private static void getNoFoldedIconAnim(ItemAnimParam preItemAnimParams, List<View> foldChildrenViews,
            LinkedList<ItemAnimParam> itemAnimParams, FolderAnimDirectionHandler animGetDirectionHandler,
            HashSet<Integer> iconPositions) {
        for (int i = 0; i < foldChildrenViews.size(); i++) {
            if (!iconPositions.contains(i)) {
                ItemAnimParam itemAnimParam = new ItemAnimParam(preItemAnimParams);
                itemAnimParam.setType(AnimType.START_NO_ICON);
                View v = foldChildrenViews.get(i);
                int cardFolderIndex = animGetDirectionHandler.getStartNoIconIndex(i);

                // Clamps the card slot to the card's capacity minus one, or minus two for the add
                // button. Example: a 3x3 card allows at most 8 for an icon and 7 for the add
                // button, so a slot of 10 becomes 8 or 7.
                int listSize;
                if (v instanceof FolderAddButton) {
                    listSize = Math.min(cardFolderIndex, itemAnimParam.getFolderIcon().getCardFolderMaxCountX()
                            * itemAnimParam.getFolderIcon().getCardFolderMaxCountY() - 2); // 2 offset
                } else {
                    listSize = Math.min(cardFolderIndex, itemAnimParam.getFolderIcon().getCardFolderMaxCountX()
                            * itemAnimParam.getFolderIcon().getCardFolderMaxCountY() - 1); // 1 offset
                }
                ImageView image = createImageByBubbleText(foldChildrenViews.get(i), listSize, itemAnimParam, true)
                        .orElse(null);
                View target = null;
                if (v != null) {
                    target = createImageByBubbleText(v, listSize, itemAnimParam, false).orElse(null);
                }
                itemAnimParam.setTargetView(v).setItemImageView(image).setTargetImage(target)
                        .setOpenFolderIndex(i).setFolderCardIndex(cardFolderIndex)
                        .setFolderCardIndexPoint(animGetDirectionHandler.getFolderCardIndexPoint(i));
                animGetDirectionHandler.setTranslationAlphaTime(i, itemAnimParam);
                itemAnimParams.addFirst(itemAnimParam);
            }
        }
    }

    /**
     * Classifies one expanded cell. An index outside the view list means the cell has no icon at
     * the end (END_NO_ICON). The matched view's own index means the same icon, and becomes
     * SAME_ICON_MORE only when that index is strictly greater than the card's item count (for
     * example 5 with 4 items). Any other index means the icon changes.
     */
    private static void setItemAnimType(List<View> foldChildrenViews, ItemAnimParam itemAnimParam, int unfoldIndex,
            int index) {
        if (itemAnimParam == null) {
            return;
        }
        if (index < 0) {
            itemAnimParam.setType(AnimType.END_NO_ICON);
            return;
        }
        if (index >= foldChildrenViews.size()) {
            itemAnimParam.setType(AnimType.END_NO_ICON);
            return;
        }
        if (index == unfoldIndex) {
            if (itemAnimParam.getFolderIcon() != null
                    && unfoldIndex > itemAnimParam.getFolderIcon().getCardFolderItemCount()) {
                itemAnimParam.setType(AnimType.SAME_ICON_MORE);
            } else {
                itemAnimParam.setType(AnimType.SAME_ICON);
            }
        } else {
            itemAnimParam.setType(AnimType.ICON_CHANGE);
        }
    }

    /**
     * Chooses the direction handler from the quadrant of the icon's center relative to the window
     * center. Example: a 1080x2340 window has center (540, 1170); an icon centered at (300, 500)
     * gives (-240, -670), which is the left-top quadrant. Zero offsets count as right or bottom.
     * The window size comes from the static launcher, while RTL is read from the passed launcher's
     * resources.
     */
    private static FolderAnimDirectionHandler getAnimDirection(Launcher launcher, FolderIcon fIcon, boolean isOpen) {
        int[] location = new int[2];
        fIcon.getLocationOnScreen(location);
        int centerX = location[0] + fIcon.getWidth() / 2;
        int centerY = location[1] + fIcon.getHeight() / 2;
        int screenW = Launcher.getLauncher().getWindowWidth() / 2;
        int screenH = Launcher.getLauncher().getWindowHeigth() / 2;
        int xP = centerX - screenW;
        int yP = centerY - screenH;

        boolean isRtl = RtlUtil.isRtl(launcher.getResources());
        FolderAnimDirectionHandler animDirectionHanlder;
        if (xP < 0 && yP < 0) {
            animDirectionHanlder = getLeftTopPositionDirection(fIcon, isOpen, isRtl);
        } else if (xP < 0 && yP >= 0) {
            animDirectionHanlder = getLeftBottomPositionDirection(fIcon, isOpen, isRtl);
        } else if (xP >= 0 && yP < 0) {
            animDirectionHanlder = getRightTopPositionDirection(fIcon, isOpen, isRtl);
        } else if (xP >= 0 && yP >= 0) {
            animDirectionHanlder = getRightBottomPositionDirection(fIcon, isOpen, isRtl);
        } else {
            animDirectionHanlder = new FolderAnimRightBottomDirection(fIcon);
        }
        return animDirectionHanlder;
    }

    /**
     * Right-bottom icons open toward the opposite corner (left-top) and close toward their own
     * corner. In RTL both choices are mirrored horizontally, giving right-top for open and
     * left-bottom for close.
     */
    private static FolderAnimDirectionHandler getRightBottomPositionDirection(FolderIcon fIcon, boolean isOpen,
            boolean isRtl) {
        if (isRtl) {
            if (isOpen) {
                return new FolderAnimRightTopDirection(fIcon);
            } else {
                return new FolderAnimLeftBottomDirection(fIcon);
            }
        }
        if (isOpen) {
            return new FolderAnimLeftTopDirection(fIcon);
        } else {
            return new FolderAnimRightBottomDirection(fIcon);
        }
    }

    /**
     * Right-top icons open toward left-bottom and close toward right-top. In RTL these mirror to
     * right-bottom and left-top.
     */
    private static FolderAnimDirectionHandler getRightTopPositionDirection(FolderIcon fIcon, boolean isOpen,
            boolean isRtl) {
        if (isRtl) {
            if (isOpen) {
                return new FolderAnimRightBottomDirection(fIcon);
            } else {
                return new FolderAnimLeftTopDirection(fIcon);
            }
        }
        if (isOpen) {
            return new FolderAnimLeftBottomDirection(fIcon);
        } else {
            return new FolderAnimRightTopDirection(fIcon);
        }
    }

    /**
     * Left-bottom icons open toward right-top and close toward left-bottom. In RTL these mirror to
     * left-top and right-bottom.
     */
    private static FolderAnimDirectionHandler getLeftBottomPositionDirection(FolderIcon fIcon, boolean isOpen,
            boolean isRtl) {
        if (isRtl) {
            if (isOpen) {
                return new FolderAnimLeftTopDirection(fIcon);
            } else {
                return new FolderAnimRightBottomDirection(fIcon);
            }
        }
        if (isOpen) {
            return new FolderAnimRightTopDirection(fIcon);
        } else {
            return new FolderAnimLeftBottomDirection(fIcon);
        }
    }

    /**
     * Left-top icons open toward right-bottom and close toward left-top. In RTL these mirror to
     * left-bottom and right-top.
     */
    private static FolderAnimDirectionHandler getLeftTopPositionDirection(FolderIcon fIcon, boolean isOpen,
            boolean isRtl) {
        if (isRtl) {
            if (isOpen) {
                return new FolderAnimLeftBottomDirection(fIcon);
            } else {
                return new FolderAnimRightTopDirection(fIcon);
            }
        }
        if (isOpen) {
            return new FolderAnimRightBottomDirection(fIcon);
        } else {
            return new FolderAnimLeftTopDirection(fIcon);
        }
    }

    /**
     * Builds a CardFolderImage for one cell, sized to the folder cell icon size times the edit
     * scale (for example 120 × 0.8 = 96 px). The add button supplies its add icon. A shortcut
     * view's icon is rasterized and re-created at that width. Any other view, or a missing tag,
     * leaves the drawable null. The view's top padding is stored on the param only for
     * BubbleTextViews.
     */
    private static Optional<ImageView> createImageByBubbleText(View view, int index, ItemAnimParam itemAnimParam,
            boolean isFirst) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }
        if (itemAnimParam == null || itemAnimParam.getFolderIcon() == null
                || !itemAnimParam.getFolderIcon().isExistFolderCalculator()) {
            return Optional.empty();
        }
        Drawable d = null;
        BubbleTextView v = null;
        int imageWidth = (int) (itemAnimParam.getFolderIcon().getFolderCellIconSize() * CardFolderUtils
                .getScaleIfEdit(launcher));
        if (view instanceof BubbleTextView) {
            v = ((BubbleTextView) view);
            if (view instanceof FolderAddButton) {
                FolderAddButton folderAddButton = (FolderAddButton) view;
                d = folderAddButton.getFolderAddIcon();
            } else {
                if (view.getTag() instanceof ShortcutInfo) {
                    Bitmap bitmap = GraphicUtil.drawableToBitmap(v.getIcon());
                    d = Utilities.createIconDrawable(bitmap, imageWidth);
                }
            }
            itemAnimParam.setBubbleTextViewPaddingTop(view.getPaddingTop());
        }
        // Scene 0 fades the card look out (the card's image when opening, the folder's when
        // closing), scene 1 fades it in.
        CardFolderImage image = new CardFolderImage(launcher, itemAnimParam.isOpenFolder() == isFirst ? 0 : 1,
                imageWidth, index, itemAnimParam.getFolderIcon());
        image.setDownLoadInfo(v);
        image.setIconDrawable(d);
        return Optional.ofNullable(image);
    }

    /**
     * Maps the open folder's shortcut container origin into drag-layer coordinates, using the
     * folder's current X scale. The top is shifted by half the height lost to scaling around the
     * center, plus translationY, then truncated. Example: height 1000 at scale 0.9 adds 50. The
     * container's offset is then scaled and added.
     */
    private static PointF calculateShortcutContainerPointsInDragLayer(Folder folder) {
        PointF targetPoint = new PointF();
        float scale = folder.getScaleX();
        int scaleWidth = (int) (folder.getFolderWidth() * scale);
        int scaleHeight = (int) (folder.getFolderHeight() * scale);
        int[] folderLeftTop = folder.getFolderLayoutLeftAndTop(scaleWidth, scaleHeight);
        float left = folderLeftTop[0];
        float top = (int) (folderLeftTop[1] + (folder.getFolderHeight() * (1 - scale)) / 2
                + folder.getTranslationY());
        Point libLeftTop = folder.getShortcutContainerLeftAndTop();
        targetPoint.set(left + libLeftTop.x * scale, top + libLeftTop.y * scale);
        return targetPoint;
    }

    /**
     * before folder anim, hide folder, workspace icons
     *
     * @param folderIcon folder icon
     * @param isOpen isOpen
     * @param viewList view list
     */
    public static void initBeforeAnim(FolderIcon folderIcon, boolean isOpen, List<View> viewList) {
        // Makes the folder's preview content transparent on the icon and hides its selected label.
        // It hides the real folder's first-page icons, filling viewList with the views
        // resetAfterAnim must restore, then raises the global folder-animating flag. When opening,
        // it also marks the next keyboard event as the folder's first.
        Launcher launcher = Launcher.getLauncher();
        if (folderIcon == null || launcher == null) {
            return;
        }
        folderIcon.setFolderWorkspaceAlpha(0);
        folderIcon.setNeedHideSelectedLabel(true);
        folderIcon.invalidate();
        hideFolderForAnim(folderIcon, launcher, isOpen, viewList);
        FolderManager.getInstance().setFolderAnimating(true);
        if (isOpen) {
            ProductivityDeskFocusHelper.setFirstFolderKeyBoardEvent(true);
        }
    }

    /**
     * after anim end, reset folder and workspace icons
     * @param folderIcon FolderIcon
     * @param cfBackgroundImage folder background view
     * @param dragLayer DragLayer
     * @param viewList view list
     * @param isOpen isOpen
     */
    public static void resetAfterAnim(FolderIcon folderIcon, View cfBackgroundImage, DragLayer dragLayer,
            List<View> viewList, boolean isOpen) {
        // Undoes initBeforeAnim and removes the background view from the drag layer. If the
        // background view or drag layer is null it returns before anything is restored, including
        // the folder-animating flag.
        if (folderIcon == null || cfBackgroundImage == null || dragLayer == null) {
            return;
        }
        folderIcon.setFolderWorkspaceAlpha(FULL_OPAQUE);
        folderIcon.setNeedHideSelectedLabel(false);
        folderIcon.invalidate();
        Logger.info(TAG, "removeView cfBackgroundImage");
        dragLayer.removeView(cfBackgroundImage);
        // Restores the first-page icons recorded in viewList and empties it; on close the folder
        // itself ends at alpha 0.
        showFolderFirstPageIcon(folderIcon.getFolder(), viewList, isOpen);
        if (!isOpen) {
            folderIcon.getFolderName().setAlpha(FULL_OPAQUE);
        }
        FolderManager.getInstance().setFolderAnimating(false);
    }

    /**
     * After an open the folder stays visible; after a close it becomes transparent. In both cases
     * the header, page indicator and detail button return to full alpha. Each saved icon gets its
     * bounds reset to the workspace icon size before being shown. The list is cleared at the end,
     * so a second call restores nothing.
     */
    private static void showFolderFirstPageIcon(Folder folder, List<View> viewList, boolean isOpen) {
        if (folder == null) {
            return;
        }
        if (isOpen) {
            folder.setAlpha(FULL_OPAQUE);
        } else {
            folder.setAlpha(0);
        }
        setFolderItemAlpha(folder, 1.0f);
        if (CollectionUtil.isListEmpty(viewList)) {
            return;
        }
        int iconWidth = (int) CellNumCalculator.getInstance(Launcher.getLauncher()).getIconSize(true);
        for (View v : viewList) {
            if (v instanceof FolderAddButton) {
                FolderAddButton folderAddButton = (FolderAddButton) v;
                CardFolderAnimUtils.showIcon(v, folderAddButton.getFolderAddIcon());
            } else if (v instanceof BubbleTextView && ((BubbleTextView) v).getIcon() != null) {
                BubbleTextView tv = (BubbleTextView) v;
                tv.getIcon().setBounds(0, 0, iconWidth, iconWidth);
                CardFolderAnimUtils.showIcon(v, tv.getIcon());
            } else {
                Logger.warn("CardFolderOpenAndCloseAnim",
                        String.format(Locale.ENGLISH, "showFolderFirstPageIcon unknown view=%s", v));
            }
        }
        viewList.clear();
    }

    /**
     * The live folder detail button is optional, so it is only touched when present.
     */
    private static void setFolderItemAlpha(Folder folder, float alpha) {
        folder.getFolderHeader().setAlpha(alpha);
        folder.getFolderPageIndicator().setAlpha(alpha);
        if (folder.getLiveFolderDetailBtn() != null) {
            folder.getLiveFolderDetailBtn().setAlpha(alpha);
        }
    }

    /**
     * Fills viewList with the current page's views and keeps the real folder at full alpha. On
     * open it hides the header and indicator; on close it hides the icon's name label. It then
     * hides as many leading icons as the smaller of the page size and the preview count, so the
     * animated images can replace them.
     */
    private static void hideFolderForAnim(FolderIcon folderIcon, Launcher launcher, boolean isOpen,
            List<View> viewList) {
        if (launcher == null || folderIcon == null || folderIcon.getFolder() == null) {
            return;
        }
        if (!folderIcon.isExistFolderCalculator()) {
            return;
        }
        Folder folder = folderIcon.getFolder();
        List<View> folderPageViews = folder.getFolderWorkspace().getItemsInFolderPage(folder.getCurrentPage(),
                !isOpen, true);
        if (CollectionUtil.isListEmpty(folderPageViews)) {
            return;
        }
        updateHideFolderViews(folderIcon, viewList, folderPageViews, launcher);
        folder.setAlpha(FULL_OPAQUE);
        if (isOpen) {
            setFolderItemAlpha(folder, 0);
        } else {
            folderIcon.getFolderName().setAlpha(0);
        }

        int pvWindowSize = folderIcon.getFolderPreViewIconCount();
        int lPVWindowSize = Math.min(folderPageViews.size(), pvWindowSize);
        for (int i = 0; i < lPVWindowSize; i++) {
            View v = viewList.get(i);
            if (v instanceof BubbleTextView) {
                CardFolderAnimUtils.hideIcon(launcher, v);
            }
        }
    }

    /**
     * Refills viewList from scratch. When it holds more views than the preview shows, the trailing
     * preview-count entries get their badges hidden. Example: 12 views with a preview of 9 hides
     * badges on entries 3 to 11.
     */
    private static void updateHideFolderViews(FolderIcon folderIcon, List<View> viewList,
            List<View> folderPageViews, Launcher launcher) {
        if (launcher == null || folderIcon == null || !folderIcon.isExistFolderCalculator()) {
            return;
        }
        int pvWindowSize = folderIcon.getFolderPreViewIconCount();
        viewList.clear();
        addHideFolderView(launcher, folderPageViews, viewList, pvWindowSize);
        int listSize = viewList.size();
        if (listSize > pvWindowSize) {
            for (int i = listSize - pvWindowSize; i < listSize; i++) {
                View v = viewList.get(i);
                if (v instanceof BubbleTextView) {
                    BubbleTextView bubbleTextView = (BubbleTextView) v;
                    bubbleTextView.setNeedHideBadge(true);
                    bubbleTextView.invalidate();
                }
            }
        }
    }

    /**
     * In LTR every page view is copied in order. In RTL only the rows the preview spans are
     * copied, each row right to left. Example: a preview of 9 with 4 columns spans ceil(9/4) = 3
     * rows, so row 0 is added as positions 3, 2, 1, 0, skipping positions past the page size.
     */
    private static void addHideFolderView(Launcher launcher, List<View> folderPageViews, List<View> viewList,
            int pvWindowSize) {
        boolean isRtl = RtlUtil.isRtl(launcher.getResources());
        if (!isRtl) {
            viewList.addAll(folderPageViews.subList(0, folderPageViews.size()));
            return;
        }
        int folderCellMaxX = launcher.getDeviceProfile().getDeviceResource().getFolderCellMaxX();
        int windowPage = (int) Math.ceil(pvWindowSize / (double) folderCellMaxX); // rows of preview icons, rounded up
        for (int i = 0; i < windowPage; i++) {
            for (int j = folderCellMaxX - 1; j >= 0; j--) {
                int position = i * folderCellMaxX + j;
                if (position < folderPageViews.size()) {
                    viewList.add(folderPageViews.get(position));
                }
            }
        }
    }

    /**
     * get folder target scale point
     *
     * @param context context
     * @param folderIcon folder icon
     * @return PointF
     */
    public static PointF getFolderTargetScale(Context context, FolderIcon folderIcon) {
        // Scale that takes the icon's folder size to the open folder's content size. The height
        // excludes the name row and the workspace margin. Example: a 900 px wide folder over a 300
        // px icon gives scaleX 3. It returns (0, 0) when the icon size is not positive or its
        // calculator is missing.
        if (context == null || folderIcon == null || folderIcon.getFolder() == null) {
            return new PointF();
        }
        if (!folderIcon.isExistFolderCalculator()) {
            return new PointF();
        }
        Folder folder = folderIcon.getFolder();
        float constScaleX = folderIcon.getFolderWidth();
        float constScaleY = folderIcon.getFolderHeight();
        if (Float.compare(constScaleX, 0f) > 0 && Float.compare(constScaleY, 0f) > 0) {
            float scaleX = folder.getFolderWidth() / constScaleX;
            float scaleY = (folder.getFolderHeight() - folder.getFolderNameHeight()
                    - folder.getFolderWorkspaceMargin()) / constScaleY;
            return new PointF(scaleX, scaleY);
        }
        return new PointF();
    }

    /**
     * get folder scale animation translation vector
     *
     * @param launcher Launcher
     * @param folderIcon folder icon
     * @return PointF
     */
    public static PointF getFolderTargetTrans(Launcher launcher, FolderIcon folderIcon) {
        // Translation from the icon's center in the drag layer to the open folder content's
        // center. Horizontally that center is the window center. Vertically it lies below the name
        // row and workspace margin, with all folder distances scaled by the edit scale.
        if (launcher == null || folderIcon == null) {
            return new PointF();
        }
        if (!folderIcon.isExistFolderCalculator()) {
            return new PointF();
        }
        float mScale = CardFolderUtils.getScaleIfEdit(launcher);
        Folder folder = folderIcon.getFolder();
        float fixHeight = folder.getFolderHeight() - folder.getFolderNameHeight() - folder.getFolderWorkspaceMargin();
        // Same top adjustment as the shortcut container: the layout top, plus half the height lost
        // to scaling, plus translationY, truncated to an int.
        float fixTop = (int) (folder.getFolderLayoutLeftAndTop(folder.getFolderWidth(), folder.getFolderHeight())[1]
                + (folder.getFolderHeight() * (1 - mScale)) / 2 + folder.getTranslationY());
        float targetTransAndY = fixTop
                + (folder.getFolderNameHeight() + folder.getFolderWorkspaceMargin() + fixHeight / 2) * mScale;
        // fixHeight is reused here for the scaled icon height, because the folder's value is no
        // longer needed.
        fixHeight = folderIcon.getFolderHeight() * mScale;
        RectF folderIconRec = folderIcon.getRectInDragLayer(mScale);
        // current x coordinate
        float oldX = folderIconRec.left + folderIcon.getFolderWidth() * mScale / 2;
        // current y coordinate
        float oldY = folderIconRec.top + fixHeight / 2;
        // target x coordinate
        float currentWidth = (float) launcher.getWindowWidth();
        float currentDragWorkspaceX = currentWidth / 2;
        return new PointF(currentDragWorkspaceX - oldX, targetTransAndY - oldY);
    }

    /**
     * End rect of the background: the folder content size, centered on the content pivot.
     */
    private static RectPoint getBgTargetRect(FolderIcon folderIcon) {
        Launcher launcher = Launcher.getLauncher();
        float folderContentWidth = getFolderContentWidth(launcher, folderIcon);
        float folderContentHeight = getFolderContentHeight(launcher, folderIcon);
        PointF folderContentPivot = getFolderContentPivot(launcher, folderIcon);
        float folderContentHalfWidth = folderContentWidth / MAGIC_TWO_INT;
        float folderContentHalfHeight = folderContentHeight / MAGIC_TWO_INT;
        PointF leftTop = new PointF(folderContentPivot.x - folderContentHalfWidth,
                folderContentPivot.y - folderContentHalfHeight);
        PointF leftBottom = new PointF(folderContentPivot.x - folderContentHalfWidth,
                folderContentPivot.y + folderContentHalfHeight);
        PointF rightBottom = new PointF(folderContentPivot.x + folderContentHalfWidth,
                folderContentPivot.y + folderContentHalfHeight);
        PointF rightTop = new PointF(folderContentPivot.x + folderContentHalfWidth,
                folderContentPivot.y - folderContentHalfHeight);

        return new RectPoint(leftTop, leftBottom, rightBottom, rightTop);
    }

    /**
     * Start rect of the background, anchored at the icon's edit-scaled top-left; the width and
     * height added to it are the icon's unscaled folder size.
     */
    private static RectPoint getBgStartRect(FolderIcon folderIcon) {
        float scale = CardFolderUtils.getScaleIfEdit(Launcher.getLauncher());
        RectF currentRectF = folderIcon.getRectInDragLayer(scale);
        PointF leftTop = new PointF(currentRectF.left, currentRectF.top);
        int width = folderIcon.getFolderWidth();
        int height = folderIcon.getFolderHeight();
        PointF leftBottom = new PointF(leftTop.x, leftTop.y + height);
        PointF rightBottom = new PointF(leftTop.x + width, leftTop.y + height);
        PointF rightTop = new PointF(leftTop.x + width, leftTop.y);
        return new RectPoint(leftTop, leftBottom, rightBottom, rightTop);
    }

    /**
     * Picks two diagonal corners from the icon's screen quadrant. The "slow" corner is the one on
     * the quadrant's outer side (left-top for a left-top icon) and the "fast" corner is its
     * opposite. The same pair is taken from both the start and target rects, in the order start
     * slow, start fast, target slow, target fast.
     */
    private static BgAnimationPoint getBgAnimationPoint(FolderIcon folderIcon) {
        int[] location = new int[2];
        folderIcon.getLocationOnScreen(location);
        int centerX = location[0] + folderIcon.getWidth() / 2;
        int centerY = location[1] + folderIcon.getHeight() / 2;
        int screenW = Launcher.getLauncher().getWindowWidth() / 2;
        int screenH = Launcher.getLauncher().getWindowHeigth() / 2;
        int xP = centerX - screenW;
        int yP = centerY - screenH;
        final boolean isLeft = xP < 0;
        final boolean isTop = yP < 0;
        RectPoint rectStartPoint = getBgStartRect(folderIcon);
        RectPoint rectEndPoint = getBgTargetRect(folderIcon);
        if (isLeft && isTop) {
            return new BgAnimationPoint(rectStartPoint.leftTop, rectStartPoint.rightBottom, rectEndPoint.leftTop,
                    rectEndPoint.rightBottom);
        } else if (isLeft && !isTop) {
            return new BgAnimationPoint(rectStartPoint.leftBottom, rectStartPoint.rightTop, rectEndPoint.leftBottom,
                    rectEndPoint.rightTop);
        } else if (!isLeft && !isTop) {
            return new BgAnimationPoint(rectStartPoint.rightBottom, rectStartPoint.leftTop, rectEndPoint.rightBottom,
                    rectEndPoint.leftTop);
        } else {
            return new BgAnimationPoint(rectStartPoint.rightTop, rectStartPoint.leftBottom, rectEndPoint.rightTop,
                    rectEndPoint.leftBottom);
        }
    }

    /**
     * get folder scale animation listener
     *
     * @param folderIconBgImage to set content bitmap
     * @param folderIcon FolderIcon
     * @param targetTrans target translation
     * @param targetScale target scale
     * @param isOpen is open folder
     * @return AnimatorUpdateListener
     */
    static Optional<ValueAnimator.AnimatorUpdateListener> getFolderScaleBgAnimlistener(
            final View folderIconBgImage, final FolderIcon folderIcon, PointF targetTrans, PointF targetScale,
            final boolean isOpen) {
        // Returns empty when the view, icon, folder or targets are missing. Per frame, elapsed
        // time is the animated fraction times the duration. The fast corner moves during the first
        // iconDelay - 120 ms; the slow corner starts after the fast delay and takes iconDelay ms.
        // Two mixed corners (slow x with fast y, fast x with slow y) start after the slow delay.
        // The bounding box of the four points gives the view's translation and scale. Example:
        // iconDelay 300 gives a 180 ms fast window, so at 90 ms the fast corner is at interpolated
        // fraction 0.5.
        if (isAnimParamInvalid(folderIconBgImage, folderIcon, targetTrans, targetScale)) {
            return Optional.empty();
        }

        final Folder folder = folderIcon.getFolder();
        final long fastAnimDelay = CardFolderAnimUtils.getFolderDelay(folderIcon, true, isOpen);
        final long iconDelay = CardFolderAnimUtils.getFolderAnimType(folderIcon, isOpen).getIconTranslation();
        final long slowAnimDelay = CardFolderAnimUtils.getFolderDelay(folderIcon, false, isOpen);
        final BgAnimationPoint bgAnimationPoint = getBgAnimationPoint(folderIcon);
        // Mixed corners make the box's remaining two edges follow their own timing instead of
        // snapping to the fast corner.
        final PointF startSlowPointFastX = new PointF(bgAnimationPoint.startSlowPoint.x,
                bgAnimationPoint.startFastPoint.y);
        final PointF startFastPointSlowX = new PointF(bgAnimationPoint.startFastPoint.x,
                bgAnimationPoint.startSlowPoint.y);
        final PointF targetSlowPointFastX = new PointF(bgAnimationPoint.targetSlowPoint.x,
                bgAnimationPoint.targetFastPoint.y);
        final PointF targetFastPointSlowX = new PointF(bgAnimationPoint.targetFastPoint.x,
                bgAnimationPoint.targetSlowPoint.y);
        final int mFolderWidth = folderIcon.getFolderWidth();
        final int mFolderHeight = folderIcon.getFolderHeight();
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = valueAnimator -> {
            float inAnimatorTime = valueAnimator.getAnimatedFraction() * valueAnimator.getDuration();

            long iconTranslationTime = iconDelay - ICON_DELTA_TIME;
            TimeInterpolator folderIconInterpolator = CardFolderAnimUtils.getFolderIconInterpolator();
            float sX = Math.min(1f, inAnimatorTime / iconTranslationTime);
            PointF fastScalePoint = getAnimPoint(bgAnimationPoint.getStartFastByStatus(isOpen),
                    bgAnimationPoint.getTargetFast(isOpen), folderIconInterpolator.getInterpolation(sX), isOpen);

            // The elapsed time is clamped at zero before the delay, so the slow corner stays at
            // its start point until the fast delay has passed.
            float rectSlowXTimeSub = Math.max(0f, inAnimatorTime - fastAnimDelay);
            float rectSlowTime = iconDelay;
            float rectSlowX = Math.min(1f, rectSlowXTimeSub / rectSlowTime);
            PointF slowScalePoint = getAnimPoint(bgAnimationPoint.getStartSlowByStatus(isOpen),
                    bgAnimationPoint.getTargetSlowByStatus(isOpen),
                    folderIconInterpolator.getInterpolation(rectSlowX), isOpen);

            float slowTransYTime = Math.min(1f, Math.max(0f, inAnimatorTime - slowAnimDelay) / rectSlowTime);
            PointF startSlowPointFastXPoint = getAnimPoint(startSlowPointFastX, targetSlowPointFastX,
                    folderIconInterpolator.getInterpolation(slowTransYTime), isOpen);
            PointF startFastPointSlowXPoint = getAnimPoint(startFastPointSlowX, targetFastPointSlowX,
                    folderIconInterpolator.getInterpolation(slowTransYTime), isOpen);

            float minX = getMinValue(slowScalePoint.x, fastScalePoint.x,
                    startSlowPointFastXPoint.x, startFastPointSlowXPoint.x);
            float maxX = getMaxValue(slowScalePoint.x, fastScalePoint.x,
                    startSlowPointFastXPoint.x, startFastPointSlowXPoint.x);

            float minY = getMinValue(slowScalePoint.y, fastScalePoint.y,
                    startSlowPointFastXPoint.y, startFastPointSlowXPoint.y);
            float maxY = getMaxValue(slowScalePoint.y, fastScalePoint.y,
                    startSlowPointFastXPoint.y, startFastPointSlowXPoint.y);

            // Translation is the box center minus the start rect's center. Example: a start span
            // of 100..400 (center 250) and a box of 80..620 (center 350) give 100.
            float newTransX = (minX + maxX - bgAnimationPoint.startSlowPoint.x
                    - bgAnimationPoint.startFastPoint.x) / MAGIC_TWO_INT;
            float newTransY = (minY + maxY - bgAnimationPoint.startSlowPoint.y
                    - bgAnimationPoint.startFastPoint.y) / MAGIC_TWO_INT;

            // Scale is the box size over the icon's folder size, never below 1. Example: a 540 px
            // wide box over a 300 px icon gives 1.8.
            float newScaleX = Math.max((maxX - minX) / mFolderWidth, 1f);
            float newScaleY = Math.max((maxY - minY) / mFolderHeight, 1f);
            setCfBgImageAnimStatus(folderIconBgImage, folder, new PointF(newTransX, newTransY),
                    new PointF(newScaleX, newScaleY));
            folderIconBgImage.invalidate();
        };
        // On close the view is set to the expanded pose immediately, before the first frame runs.
        if (!isOpen) {
            setCfBgImageAnimStatus(folderIconBgImage, folder, targetTrans, targetScale);
        }
        return Optional.ofNullable(animatorUpdateListener);
    }

    private static float getMinValue(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    private static float getMaxValue(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    private static boolean isAnimParamInvalid(View cfBackgroundImage, FolderIcon folderIcon, PointF targetTrans,
            PointF targetScale) {
        if (cfBackgroundImage == null || folderIcon == null || folderIcon.getFolder() == null) {
            Logger.info(TAG, "cfBackgroundImage = null");
            return true;
        }
        if (targetTrans == null || targetScale == null) {
            Logger.info(TAG, "targetTrans is null");
            return true;
        }
        return false;
    }

    /**
     * Interpolates each axis from start toward target; on close the offset is computed from the
     * opposite end, so the motion runs backward.
     */
    private static PointF getAnimPoint(PointF startPoint, PointF targetPoint, float fraction, boolean isOpen) {
        float transX = getAnimTransLation(startPoint.x, targetPoint.x, fraction, isOpen);
        float transY = getAnimTransLation(startPoint.y, targetPoint.y, fraction, isOpen);
        return new PointF(startPoint.x + transX, startPoint.y + transY);
    }

    /**
     * Content center of the open folder in drag-layer coordinates; it uses the same geometry as
     * getFolderTargetTrans.
     */
    private static PointF getFolderContentPivot(Launcher launcher, FolderIcon folderIcon) {
        if (launcher == null || folderIcon == null) {
            return new PointF();
        }
        float mScale = CardFolderUtils.getScaleIfEdit(launcher);
        Folder folder = folderIcon.getFolder();
        float fixHeight = folder.getFolderHeight() - folder.getFolderNameHeight() - folder.getFolderWorkspaceMargin();
        float fixTop = (int) (folder.getFolderLayoutLeftAndTop(folder.getFolderWidth(), folder.getFolderHeight())[1]
                + (folder.getFolderHeight() * (1 - mScale)) / 2 + folder.getTranslationY());
        float folderCenterY = fixTop
                + (folder.getFolderNameHeight() + folder.getFolderWorkspaceMargin() + fixHeight / 2) * mScale;
        float currentWidth = (float) launcher.getWindowWidth();
        float folderCenterX = currentWidth / 2;
        return new PointF(folderCenterX, folderCenterY);
    }

    /**
     * Content height is the folder height minus the name row and the workspace margin, times the
     * edit scale. It is 0 without a calculator.
     */
    private static float getFolderContentHeight(Launcher launcher, FolderIcon folderIcon) {
        if (launcher == null || folderIcon == null) {
            return 0f;
        }
        if (!folderIcon.isExistFolderCalculator()) {
            return 0f;
        }
        float mScale = CardFolderUtils.getScaleIfEdit(launcher);
        Folder folder = folderIcon.getFolder();
        return (folder.getFolderHeight() - folder.getFolderNameHeight() - folder.getFolderWorkspaceMargin()) * mScale;
    }

    private static float getFolderContentWidth(Launcher launcher, FolderIcon folderIcon) {
        if (launcher == null || folderIcon == null) {
            return 0f;
        }
        float mScale = CardFolderUtils.getScaleIfEdit(launcher);
        Folder folder = folderIcon.getFolder();
        return folder.getFolderWidth() * mScale;
    }

    /**
     * In edit mode an extra top offset is added to the Y translation only.
     */
    private static void setCfBgImageAnimStatus(View cfBackgroundImage, Folder folder, PointF transPoint,
            PointF scalePoint) {
        float tx = transPoint.x;
        float ty = transPoint.y;
        float sx = scalePoint.x;
        float sy = scalePoint.y;
        cfBackgroundImage.setTranslationX(tx);
        if (Launcher.getLauncher().isInEditMode()) {
            ty += EditModeUtil.offsetTopIfNeeded(folder.getContext());
        }
        cfBackgroundImage.setTranslationY(ty);
        cfBackgroundImage.setScaleX(sx);
        cfBackgroundImage.setScaleY(sy);
    }

    /**
     * Example: start 100, end 300, fraction 0.25. Open yields 50, so the point is at 150. Close
     * yields 200 - 50 = 150, so the point is at 250, moving from the end back to the start as the
     * fraction grows.
     */
    private static float getAnimTransLation(float start, float end, float fraction, boolean isOpen) {
        float distance = end - start;
        float value = distance * fraction;
        return isOpen ? value : distance - value;
    }

    /**
     * Holds the four corners of an axis-aligned rect, which getBgAnimationPoint picks diagonal
     * pairs from.
     */
    private static class RectPoint {
        PointF leftTop = new PointF();
        PointF leftBottom = new PointF();
        PointF rightBottom = new PointF();
        PointF rightTop = new PointF();

        public RectPoint(PointF leftTop, PointF leftBottom, PointF rightBottom, PointF rightTop) {
            this.leftTop = leftTop;
            this.leftBottom = leftBottom;
            this.rightBottom = rightBottom;
            this.rightTop = rightTop;
        }
    }

    /**
     * inner bg folder anim start and end point info
     */
    private static class BgAnimationPoint {
        /**
         * Start and target positions of the two diagonal corners; "slow" and "fast" name which
         * timing each corner uses while opening.
         */
        private PointF startSlowPoint;
        private PointF startFastPoint;
        private PointF targetSlowPoint;
        private PointF targetFastPoint;

        private BgAnimationPoint(PointF startSlowPoint, PointF startFastPoint, PointF targetSlowPoint,
                PointF targetFastPoint) {
            this.startSlowPoint = startSlowPoint;
            this.startFastPoint = startFastPoint;
            this.targetSlowPoint = targetSlowPoint;
            this.targetFastPoint = targetFastPoint;
        }

        /**
         * These accessors return the stored points unchanged when opening and swap slow and fast
         * when closing, so on close the fast timing drives the corner that moved slowly on open.
         */
        private PointF getStartFastByStatus(boolean isOpen) {
            return isOpen ? startFastPoint : startSlowPoint;
        }

        private PointF getStartSlowByStatus(boolean isOpen) {
            return isOpen ? startSlowPoint : startFastPoint;
        }

        private PointF getTargetFast(boolean isOpen) {
            return isOpen ? targetFastPoint : targetSlowPoint;
        }

        private PointF getTargetSlowByStatus(boolean isOpen) {
            return isOpen ? targetSlowPoint : targetFastPoint;
        }
    }
}
