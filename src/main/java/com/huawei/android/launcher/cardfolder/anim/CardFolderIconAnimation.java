/*
 * Builds the preview animations of a card folder's icon. Short-lived ImageViews holding masked
 * icon bitmaps are added to the launcher window, then moved, scaled, faded and darkened over the
 * real icon, which stays hidden until the animation set ends. One shared instance keeps state
 * between calls: a map from preview positions to shortcuts, the list of overlay views, and a list
 * of precomputed per-item animation data that owns bitmaps. The map must be filled by
 * initCardFolderIconMap (or by initCardFolderIconAnimData, which also builds the per-item list)
 * before the return-home and folder-icon paths make bitmaps, because their bitmap lookups read it;
 * the remove-app path takes its shortcuts as an argument instead. Each path's end listener
 * detaches the overlay views and clears the map and view list, and the folder-icon path also
 * recycles the stored bitmaps.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.huawei.android.launcher.AnimationImageView;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.AnimatorListenerAdapterEx;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderCalculator;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.exitapp.ReturnHomeParallelManager;
import com.huawei.android.launcher.folder.FolderPreviewItemParams;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Animations of the card folder icon previews.
 *
 */
public class CardFolderIconAnimation {
    /**
     * Overlay views added to the window content by initImageView. Every end listener detaches them
     * through removeImageViews and then empties the list. Order follows creation, which the
     * folder-icon start callback relies on when it picks the last entry.
     */
    private List<ImageView> mImageViewList = new ArrayList<>(8);
    /**
     * Preview position to shortcut, with keys from the folder's item count up to item count plus
     * two. Filled by initCardFolderIconMap and read when bitmaps are made and by isFirstIcon.
     */
    private Map<Integer, ShortcutInfo> mCardFolderIconMap = new HashMap<>(8);
    /**
     * Per-item data for getFolderIconAnim, in position order item count plus two down to item
     * count. Each entry owns a bitmap that releaseFolderIconAnim recycles.
     */
    private List<CardFolderIconItemAnim> mFolderIconAnimList = new ArrayList<>(8);
    /**
     * True only while a return-home run of startCardFolderIconAnimation is playing: set at the
     * set's start when isInDialogAdd is false, and reset at its end.
     */
    private boolean mIsCardFolderHomeAnim;

    private CardFolderIconAnimation() { }

    /**
     * Holder class: the instance is created the first time getInstance touches this class.
     */
    private static class SingletonHolder {
        private static final CardFolderIconAnimation CARD_FOLDER_ANIMATION = new CardFolderIconAnimation();
    }

    /**
     * getInstance
     *
     * @return CardFolderIconAnimation
     */
    public static synchronized CardFolderIconAnimation getInstance() {
        return SingletonHolder.CARD_FOLDER_ANIMATION;
    }

    /**
     * startCardFolderIconAnimation
     *
     * @param launcher       launcher
     * @param cardFolder     cardFolder
     * @param isInDialogAdd  isInDialogAdd
     * @param showIconOnly   showIconOnly
     * @param config         config
     * @return AnimatorSet
     */
    public AnimatorSet startCardFolderIconAnimation(final Launcher launcher,
        final CardFolder cardFolder, final boolean isInDialogAdd,
        boolean showIconOnly, final AnimatorConfig config) {
        // On early exits the set is returned empty rather than null, so callers always get a set
        // they can start.
        final AnimatorSet set = AnimationManager.createInterruptAnimSet(14,
            AnimationManager.InterruptType.END);
        if (launcher == null || cardFolder == null) {
            return set;
        }

        final CardFolderIcon cardFolderIcon = cardFolder.getCardFolderIcon().orElse(null);
        // With showIconOnly, the real icon is only made visible and the empty set is returned, so
        // no overlay views are created.
        if (cardFolderIcon != null && showIconOnly) {
            cardFolderIcon.setVisibility(View.VISIBLE);
            return set;
        }

        List<Animator> list = new ArrayList<>(8);
        // Builds positions from item count plus two down to item count, so the deepest preview
        // item is created and added to the window first. Example: with four items, positions 6, 5
        // and 4 get darkening masks of 51, 25 and 0.
        for (int i = cardFolder.getCardFolderItemCount() + 2; i >= cardFolder.getCardFolderItemCount(); i--) {
            addAllAnimators(launcher, cardFolder, i, list, config);
        }
        set.playTogether(list);
        // The folder icon's own alpha animator is added to the same set, so it runs alongside the
        // preview items and counts toward the set's end.
        set.playTogether(getCardFolderIconAlphaAnim(cardFolder));

        // Dialog adds start 50 ms earlier than the return-home case.
        set.setStartDelay(isInDialogAdd ? 500L : 550L);
        set.addListener(new AnimatorListenerAdapterEx(new AnimatorListenerAdapterEx.AnimatorListenerCallback() {
            @Override
            public void animStartCallback(Animator animation) {
                // The real icon is hidden only when the set actually starts, after the start
                // delay, so it stays visible during the delay.
                if (cardFolderIcon != null) {
                    mIsCardFolderHomeAnim = !isInDialogAdd;
                    cardFolderIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void animEndCallback(Animator animation) {
                mIsCardFolderHomeAnim = false;
                // The folder's icon is read again because it may no longer be the instance
                // captured when the set was built. Both are made visible, so neither stays hidden.
                CardFolderIcon cfi = cardFolder.getCardFolderIcon().orElse(null);
                if (cfi != null) {
                    cfi.setVisibility(View.VISIBLE);
                }

                // If cardFolderIcon is not null and not the same with cfi, set visible.
                if (cardFolderIcon != null && cardFolderIcon != cfi) {
                    cardFolderIcon.setVisibility(View.VISIBLE);
                }

                // Overlay views are detached before the list is cleared, because removeImageViews
                // walks mImageViewList.
                removeImageViews();
                mCardFolderIconMap.clear();
                mImageViewList.clear();
            }
        }, true));
        return set;
    }

    /**
     * initCardFolderIconMap
     *
     * @param folder folder
     */
    public void initCardFolderIconMap(final CardFolder folder) {
        // Refreshes the map only when the current page holds more shortcuts than the folder's item
        // count; otherwise the earlier entries are left as they are. Example: item count 4 and six
        // shortcuts give keys 4 and 5, and key 6 is skipped because the list has no index 6.
        if (folder == null) {
            return;
        }

        if (folder.getFolderInfo() == null) {
            return;
        }

        List<ShortcutInfo> allItems = folder.getCurrentPageShortcutList(false);
        int folderItemCount = folder.getCardFolderItemCount();
        if (allItems != null && allItems.size() > folderItemCount) {
            mCardFolderIconMap.clear();

            for (int i = folderItemCount; i < folderItemCount + 3; i++) {
                if (i < allItems.size()) {
                    mCardFolderIconMap.put(i, allItems.get(i));
                }
            }
        }
    }

    /**
     * initFolderIconAnimList
     *
     * @param launcher    launcher
     * @param folder      folder
     * @param startPoint  startPoint
     * @param moveWidth   moveWidth
     * @param scale       scale
     */
    public void initFolderIconAnimList(final Launcher launcher, final CardFolder folder,
        final PointF startPoint, final float moveWidth, final float scale) {
        // Appends to mFolderIconAnimList without clearing it, so callers must release it first, as
        // initCardFolderIconAnimData does.
        if (launcher == null || folder == null || startPoint == null) {
            return;
        }

        int folderItemCount = folder.getCardFolderItemCount();
        for (int i = folderItemCount + 2; i >= folderItemCount; i--) {
            // A missing bitmap stops the whole loop, leaving only the items built so far in the
            // list.
            Optional<Bitmap> bitmapOptional = getIconPositionBitmap(launcher, folder, folderItemCount, i);
            if (!bitmapOptional.isPresent()) {
                return;
            }

            Bitmap bitmap = bitmapOptional.get();
            CardFolderIconItemAnim itemAnim = new CardFolderIconItemAnim();
            itemAnim.setPosition(i);
            itemAnim.setScale(scale);
            itemAnim.setBitmap(bitmap);
            // Each deeper position is offset by one more moveWidth upward, and to the left in
            // left-to-right layouts or to the right in right-to-left ones. Example: moveWidth 10
            // and item count 4 give offsets of 20, 10 and 0 for positions 6, 5 and 4.
            itemAnim.setStartX(RtlUtil.isRtl(launcher.getResources())
                ? startPoint.x + (i - folderItemCount) * moveWidth
                : startPoint.x - (i - folderItemCount) * moveWidth);

            itemAnim.setStartY(startPoint.y - (i - folderItemCount) * moveWidth);
            // All items share the same end point, the first preview slot passed in as startPoint.
            // addAllFolderIconAnim places each view there and animates it toward its start point.
            itemAnim.setEndX(startPoint.x);
            itemAnim.setEndY(startPoint.y);
            // The position equal to item count has no offset, so it gets zero duration and no
            // animator, and addAllFolderIconAnim only places its view.
            itemAnim.setDuration(i == folderItemCount ? 0L : 100L);
            mFolderIconAnimList.add(itemAnim);
        }
    }

    /**
     * Init fold icon and its animator informations.
     *
     * @param launcher    launcher
     * @param folder      folder
     */
    public void initCardFolderIconAnimData(final Launcher launcher, final CardFolder folder) {
        if (launcher == null || folder == null) {
            return;
        }

        // Do nothing while a popup with arrow is open.
        if (PopupContainerWithArrow.getOpen(launcher) != null) {
            return;
        }

        CardFolderCalculator calculator = folder.getCardFolderCalculator();
        if (calculator == null) {
            return;
        }

        // Old bitmaps are recycled and the list emptied first, since initFolderIconAnimList
        // appends. The map is refreshed before any bitmap is made from it.
        releaseFolderIconAnim();
        initCardFolderIconMap(folder);

        float scale = CardFolderUtils.getScale(launcher);
        int[] location = new int[2];
        folder.getLocationInWindow(location);

        View workspace = folder.getCardFolderWorkspace();
        if (workspace == null) {
            return;
        }

        // Centers the workspace horizontally inside the folder, in scaled units. Example: window x
        // 100, folder width 400, workspace width 360 and scale 0.5 give 100 + 40 * 0.5 / 2 = 110.
        float initX = location[0] + (folder.getMeasuredWidth() - workspace.getMeasuredWidth()) * scale / 2;
        float initY = location[1] + folder.getPaddingTop() * scale;

        // The drawing parameters of the slot at index item count give the first preview slot's
        // offset and scale. Both are multiplied by the launcher scale, like the folder padding.
        FolderPreviewItemParams params = folder.computeAllPreviewItemDrawingParams(
            folder.getCardFolderItemCount(), folder.getFolderPreviewItemParam(), 0);
        initX += params.getTransX() * scale;
        initY += params.getTransY() * scale;

        // The preview gap becomes the per-position offset step, and the slot scale times the
        // launcher scale becomes the size factor of the overlay views.
        float gap = calculator.calculatePreviewGap() * scale;
        float dw = params.getScale() * scale;
        PointF startPoint = new PointF(initX, initY);
        initFolderIconAnimList(launcher, folder, startPoint, gap, dw);
    }

    /**
     * Refreshes only the bitmaps of the existing per-item list, matching index 0 to position item
     * count plus two, the order initFolderIconAnimList used. Start and end points stay as they
     * were, and a missing bitmap stops the update, leaving later entries with their old bitmaps.
     */
    private void updateCardFolderIconAnim(final Launcher launcher, final CardFolder folder) {
        if (launcher == null || folder == null) {
            return;
        }

        initCardFolderIconMap(folder);
        int folderItemCount = folder.getCardFolderItemCount();
        int index = 0;
        for (int i = folderItemCount + 2; i >= folderItemCount; i--) {
            Optional<Bitmap> bitMap = getIconPositionBitmap(launcher, folder, folderItemCount, i);
            if (!bitMap.isPresent()) {
                return;
            }

            // The index check keeps writes within the list, so a shorter list gets only its first
            // entries replaced.
            if (index >= 0 && index < mFolderIconAnimList.size()) {
                mFolderIconAnimList.get(index).setBitmap(bitMap.get());
                index++;
            }
        }
    }

    /**
     * getFolderIconAnim
     *
     * @param launcher   launcher
     * @param folderIcon folderIcon
     * @return AnimatorSet
     */
    public AnimatorSet getFolderIconAnim(final Launcher launcher, final FolderIcon folderIcon) {
        // Returns null, not an empty set, when the view is not a card folder, has no real icon, or
        // has no per-item data prepared. Callers must check for null.
        if (launcher == null || !(folderIcon instanceof CardFolder)) {
            return null;
        }

        CardFolder folder = (CardFolder) folderIcon;

        // Refresh the bitmaps in case the folder icons have changed.
        updateCardFolderIconAnim(Launcher.getLauncher(), folder);

        CardFolderIcon cardFolderIcon = folder.getCardFolderIcon().orElse(null);
        if (cardFolderIcon == null) {
            return null;
        }

        AnimatorSet set = AnimationManager.createInterruptAnimSet(526,
            AnimationManager.InterruptType.END);

        if (mFolderIconAnimList.isEmpty()) {
            return null;
        }

        List<Animator> list = new ArrayList<>(8);
        // Adds one overlay view per entry. Entries with zero duration add a view but no animator.
        for (CardFolderIconItemAnim itemAnim : mFolderIconAnimList) {
            addAllFolderIconAnim(set, launcher, list, itemAnim);
        }
        set.playTogether(list);
        set.addListener(getFolderIconAnimListener(cardFolderIcon));
        return set;
    }

    /**
     * The start callback shows the last overlay view added, which for a freshly built list is the
     * position equal to item count. That view has no animator, so without this it would stay at
     * the alpha of 0 set by initImageView. The end callback detaches the views before
     * releaseFolderIconAnim recycles the bitmaps they show. The per-item list must be rebuilt by
     * initCardFolderIconAnimData before the next call.
     */
    private Animator.AnimatorListener getFolderIconAnimListener(final CardFolderIcon cardFolderIcon) {
        return new AnimatorListenerAdapterEx(new AnimatorListenerAdapterEx.AnimatorListenerCallback() {
            @Override
            public void animStartCallback(Animator animation) {
                if (!CollectionUtil.isListEmpty(mImageViewList)) {
                    ImageView imageView = mImageViewList.get(mImageViewList.size() - 1);
                    if (imageView != null) {
                        imageView.setAlpha(1f);
                    }
                }

                cardFolderIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void animEndCallback(Animator animation) {
                cardFolderIcon.setVisibility(View.VISIBLE);
                removeImageViews();
                mCardFolderIconMap.clear();
                mImageViewList.clear();
                releaseFolderIconAnim();
            }
        }, true);
    }

    /**
     * Detaches each overlay view from the ViewGroup holding it, and skips views that were never
     * attached or were already removed. The list itself is not cleared here.
     */
    private void removeImageViews() {
        if (mImageViewList.isEmpty()) {
            return;
        }

        for (ImageView imageView : mImageViewList) {
            if (imageView == null || !(imageView.getParent() instanceof ViewGroup)) {
                continue;
            }
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
    }

    /**
     * releaseFolderIconAnim
     */
    public void releaseFolderIconAnim() {
        // Every stored item holds a bitmap, because initFolderIconAnimList only adds items built
        // from a present bitmap. Each bitmap is recycled, so the items must not be drawn
        // afterward.
        if (mFolderIconAnimList.isEmpty()) {
            return;
        }

        for (CardFolderIconItemAnim itemAnim : mFolderIconAnimList) {
            itemAnim.getBitmap().recycle();
            itemAnim.setBitmap(null);
        }
        mFolderIconAnimList.clear();
    }

    /**
     * The view is first placed at the item's end point and then travels to its start point while
     * its alpha rises from 0 to 1, so the items fan out from the first preview slot. Example: end
     * (110, 200) and start (90, 180) put the view at (100, 190) with alpha 0.5 at ratio 0.5.
     */
    private void addAllFolderIconAnim(AnimatorSet set, final Launcher launcher, List<Animator> list,
        final CardFolderIconItemAnim itemAnim) {
        if (launcher == null || itemAnim == null) {
            return;
        }

        final ImageView imageView = initImageView(launcher, itemAnim.getBitmap(), itemAnim.getScale());
        final float finalX = itemAnim.getEndX();
        final float finalY = itemAnim.getEndY();
        final float initX = itemAnim.getStartX();
        final float initY = itemAnim.getStartY();
        imageView.setX(finalX);
        imageView.setY(finalY);
        // Zero duration leaves the view at its end point with alpha 0 until the listener's start
        // callback raises it.
        if (itemAnim.getDuration() == 0) {
            return;
        }

        final float moveX = initX - finalX;
        final float moveY = initY - finalY;
        ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
        animator.addUpdateListener(animatorValue -> {
            if (animatorValue == null || !(animatorValue.getAnimatedValue() instanceof Float)) {
                return;
            }

            // Scrolling the workspace during the animation cancels the whole set, whose end
            // callback then removes the overlays.
            if (launcher.getWorkspace() != null && launcher.getWorkspace().isScrollingOrSliding()) {
                set.cancel();
            }
            float ratio = (Float) animatorValue.getAnimatedValue();
            imageView.setX(finalX + moveX * ratio);
            imageView.setY(finalY + moveY * ratio);
            imageView.setAlpha(ratio);
        });
        animator.setDuration(itemAnim.getDuration());
        animator.setInterpolator(Curves.CARD_FOLDER_ICON_INTERPOLATOR_158_23);
        list.add(animator);
    }

    /**
     * Fades the real icon from 0.5 to 1 over 400 ms, but only while ReturnHomeParallelManager
     * reports animating; otherwise the updates change nothing.
     */
    private Animator getCardFolderIconAlphaAnim(CardFolder folder) {
        final float alphaStart = 0.5F;
        final float alphaEnd = 1.0F;
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(alphaStart, alphaEnd);
        // Computed once when the animator is built, reading the map as it is at that moment. When
        // true, the icon is held at full alpha.
        boolean isFirstItem = isFirstIcon(folder);
        alphaAnimator.addUpdateListener(animatorValue -> {
            if (!(animatorValue.getAnimatedValue() instanceof Float)) {
                return;
            }
            float alpha = isFirstItem ? alphaEnd : (Float) animatorValue.getAnimatedValue();
            if (ReturnHomeParallelManager.getInstance().isAnimating()) {
                folder.getCardFolderIcon().ifPresent(cardFolderIcon -> {
                    cardFolderIcon.setAlpha(alpha);
                    cardFolderIcon.setVisibility(View.VISIBLE);
                });
            }
        });
        AnimationConfig config = new AnimationConfig();
        createFolderIconConfig(config);
        alphaAnimator.setDuration(config.alphaDuration);
        alphaAnimator.setInterpolator(config.alphaInterpolator);
        alphaAnimator.setStartDelay(config.alphaDelay);
        return alphaAnimator;
    }

    /**
     * Looks up the shortcut at the first preview position and compares its component name with
     * that of the shortcut in the current exit animation. Any missing piece gives false.
     */
    private boolean isFirstIcon(CardFolder folder) {
        ShortcutInfo info = mCardFolderIconMap.containsKey(folder.getCardFolderItemCount())
                ? mCardFolderIconMap.get(folder.getCardFolderItemCount()) : null;

        // True when the first preview item is the app currently exiting to home.
        if (info == null || info.componentName == null) {
            return false;
        }
        ExitAnimationInfo exitAnimInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (exitAnimInfo == null || exitAnimInfo.getShortcut() == null) {
            return false;
        }
        return info.componentName.equals(exitAnimInfo.getShortcut().componentName);
    }

    /**
     * If delete app in card folder, play animation.
     *
     * @param launcher   launcher
     * @param folder     folder
     * @param startDelay startDelay
     * @param list       all shortCutInfos
     * @return AnimatorSet
     */
    public AnimatorSet startCardFolderIconAnimWhenRemoveAppInCardFolder(Launcher launcher,
            CardFolder folder, int startDelay, List<ShortcutInfo> list) {
        // As in the return path, early exits hand back an empty set rather than null.
        final AnimatorSet set = AnimationManager.createInterruptAnimSet(14,
                AnimationManager.InterruptType.END);
        if (launcher == null || folder == null) {
            return set;
        }
        final Optional<CardFolderIcon> cardFolderIconOptional = folder.getCardFolderIcon();
        if (!cardFolderIconOptional.isPresent()) {
            return set;
        }
        // At least one shortcut beyond the item count is required. The loop covers four positions,
        // item count plus three down to item count, so each visible preview item plus one beyond
        // can move one slot forward.
        if (list == null || list.size() <= folder.getCardFolderItemCount()) {
            return set;
        }

        // get all animations
        List<Animator> animatorList = new ArrayList<>(8);
        for (int i = folder.getCardFolderItemCount() + 3; i >= folder.getCardFolderItemCount(); i--) {
            removeAppAddAllAnimators(launcher, folder, i, animatorList, list);
        }

        // hide cardFolderIcon while the animation runs
        cardFolderIconOptional.ifPresent(cardFolderIcon -> cardFolderIcon.setVisibility(View.INVISIBLE));
        // The real icon was hidden right away, not at the set's start, so it is already hidden
        // during the start delay. The end listener shows it again.
        set.playTogether(animatorList);
        set.setStartDelay(startDelay);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cardFolderIconOptional.ifPresent(cardFolderIcon -> cardFolderIcon.setVisibility(View.VISIBLE));
                removeImageViews();
                mCardFolderIconMap.clear();
                mImageViewList.clear();
            }
        });
        return set;
    }

    /**
     * Picks the per-position timing, makes the icon bitmap from the passed shortcut list instead
     * of the map, and hands off to removeAppCreateAnimationInCardFolderIcon. Positions outside
     * item count to item count plus three are logged and skipped.
     */
    private void removeAppAddAllAnimators(Launcher launcher, CardFolder folder, int position, List<Animator> animatorList,
            List<ShortcutInfo> shortcutInfos) {
        if (launcher == null || folder == null || animatorList == null || shortcutInfos == null) {
            return;
        }
        AnimationConfig config = new AnimationConfig();
        // Item count plus three is the deepest of the four positions and gets the first config.
        if (position == folder.getCardFolderItemCount() + 3) {
            removeAppCreateFirstItemConfig(config, position);
        } else if (position == folder.getCardFolderItemCount() + 2) {
            removeAppCreateSecondItemConfig(config, position);
        } else if (position == folder.getCardFolderItemCount() + 1) {
            removeAppCreateThirdItemConfig(config, position);
        } else if (position == folder.getCardFolderItemCount()) {
            removeAppcreateFourthItemConfig(config, position);
        } else {
            Logger.err("CardFolderIconAnimation", "add animators error, position =" + position);
            return;
        }
        // A position past the end of the list gives a null shortcut and a null drawable.
        ShortcutInfo shortcutInfo = position < shortcutInfos.size() ? shortcutInfos.get(position) : null;
        BitmapDrawable drawable = shortcutInfo != null ? new BitmapDrawable(shortcutInfo.mIcon) : null;
        checkMarkByHealth(launcher, shortcutInfo, drawable);
        // The mask argument is 0 here. In this path the darkening is applied later as a color
        // filter on the view, so it can be animated.
        Optional<Bitmap> bitmapOptional = CardFolderAnimUtils.maskBitmapForPreView(folder,
                drawable, 0,
                (int) CellNumCalculator.getInstance(launcher).getIconSize(true),
                255);
        if (!bitmapOptional.isPresent()) {
            return;
        }
        Bitmap bitmap = bitmapOptional.get();
        // A null AnimatorConfig makes the start point come from the folder's window location.
        createConfigInitPosition(launcher, config, null, folder);
        // listSize decides both whether the deepest position has a start slot and whether an item
        // fades in or out.
        config.listSize = shortcutInfos.size();
        removeAppCreateAnimationInCardFolderIcon(launcher, folder, animatorList, bitmap, config);
    }

    /**
     * Delays step down from 150 through 100 and 50 to 0 ms from the deepest position to the
     * nearest, so the front items begin moving first. All four take 500 ms for move and scale.
     */
    private void removeAppCreateFirstItemConfig(AnimationConfig config, int position) {
        if (config == null) {
            return;
        }
        config.position = position;
        config.scaleDuration = 500;
        config.scaleDelay = 150;
        config.moveDuration = 500;
        config.moveDelay = 150;
        config.alphaDuration = 200;
        config.alphaDelay = 150;
        config.scaleInterpolator = Curves.FRICTION_CURVES;
        config.removeAppMoveInterpolator = Curves.FRICTION_CURVES;
        config.alphaInterpolator = Curves.ACCELERATION;
    }

    private void removeAppCreateSecondItemConfig(AnimationConfig config, int position) {
        if (config == null) {
            return;
        }
        config.position = position;
        config.scaleDuration = 500;
        config.scaleDelay = 100;
        config.moveDuration = 500;
        config.moveDelay = 100;
        config.alphaDuration = 300;
        config.alphaDelay = 100;
        config.removeAppMoveInterpolator = Curves.FRICTION_CURVES;
        config.scaleInterpolator = Curves.FRICTION_CURVES;
        config.alphaInterpolator = Curves.ACCELERATION;
    }

    private void removeAppCreateThirdItemConfig(AnimationConfig config, int position) {
        if (config == null) {
            return;
        }
        config.position = position;
        config.scaleDuration = 500;
        config.scaleDelay = 50;
        config.moveDuration = 500;
        config.moveDelay = 50;
        config.alphaDuration = 300;
        config.alphaDelay = 100;
        config.removeAppMoveInterpolator = Curves.FRICTION_CURVES;
        config.scaleInterpolator = Curves.FRICTION_CURVES;
        config.alphaInterpolator = Curves.ACCELERATION;
    }

    /**
     * The nearest item gets no alpha timing. checkToAddAlphaAnimation never adds a fade for this
     * position, so alphaDuration and alphaInterpolator stay unset.
     */
    private void removeAppcreateFourthItemConfig(AnimationConfig config, int position) {
        if (config == null) {
            return;
        }
        config.position = position;
        config.scaleDuration = 500;
        config.scaleDelay = 0;
        config.moveDuration = 500;
        config.moveDelay = 0;
        config.scaleInterpolator = Curves.FRICTION_CURVES;
        config.removeAppMoveInterpolator = Curves.FRICTION_CURVES;
    }

    private void removeAppCreateAnimationInCardFolderIcon(Launcher launcher, CardFolder folder, List<Animator> animatorList,
            Bitmap bitmap, AnimationConfig config) {
        if (launcher == null || folder == null || bitmap == null || config == null) {
            return;
        }
        // if position == folder.getCardFolderItemCount() + 3, need decrease animatePosition by one.
        FolderPreviewItemParams startPositionParams = getStartPreviewItemDrawingParams(folder, config).orElse(null);
        // An empty start means there is no item beyond the last slot to show, so this position
        // gets no view at all.
        if (startPositionParams == null) {
            return;
        }

        ImageView imageView = initImageView(launcher, bitmap, startPositionParams.getScale());
        // Views start at alpha 0 from initImageView. All positions except item count plus three
        // are shown at once, while that one can only appear through a fade-in.
        if (config.position != (folder.getCardFolderItemCount() + 3)) {
            imageView.setAlpha(1.0f);
        }

        // Darkening runs from the current slot's value to the value of the slot one nearer, at
        // 25.5 per slot, truncated and clamped at 0. Example with item count 4: position 7 goes
        // from 76 to 51, position 6 from 51 to 25, position 5 from 25 to 0, and position 4 stays
        // at 0 because -25 is clamped.
        int maskValueStart = (int) ((config.position - folder.getCardFolderItemCount()) * 25.5f);
        int maskValueEnd = (int) ((config.position - 1 - folder.getCardFolderItemCount()) * 25.5f);
        if (maskValueEnd < 0) {
            maskValueEnd = 0;
        }

        // SRC_ATOP draws the translucent black only over the icon's opaque pixels.
        int color = Color.argb(maskValueStart, 0, 0, 0);
        imageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        // get the position which needed move to.
        FolderPreviewItemParams endPositionParams = folder.computeAllPreviewItemDrawingParams(config.position - 1, null, 0);
        if (endPositionParams == null) {
            return;
        }

        float finalX = config.initX + endPositionParams.getTransX();
        float finalY = config.initY + endPositionParams.getTransY();
        float initX = config.initX + startPositionParams.getTransX();
        float initY = config.initY + startPositionParams.getTransY();
        imageView.setX(initX);
        imageView.setY(initY);
        // The view is already sized by the start scale, so scaling from 1 to this ratio reaches
        // the end slot's size. A zero start scale falls back to 1 to avoid dividing by zero.
        // Example: start 0.8 and end 1.0 give 1.25.
        float ratio = startPositionParams.getScale() == 0 ? 1 : endPositionParams.getScale() / startPositionParams.getScale();
        ValueAnimator maskAlphaAnimator = initRemoveAppMaskAlphaAnimator(imageView, maskValueStart, maskValueEnd);
        ValueAnimator moveAnimator = initRemoveAppMoveAnimator(imageView, initX, initY, finalX, finalY);
        ValueAnimator scaleXAnimator = initRemoveAppScaleAnimator(imageView, 1.0f, ratio);
        removeAppSetDurationAndTime(moveAnimator, scaleXAnimator, maskAlphaAnimator, config, animatorList);
        checkToAddAlphaAnimation(config, animatorList, imageView, folder);
    }

    /**
     * Position item count plus three has no slot of its own: it borrows the slot one nearer and
     * shifts it back by one preview gap on both axes. Example: a slot at (30, 30) with gap 10
     * starts at (20, 20). For that position the result is empty when only one shortcut lies beyond
     * the item count.
     */
    private Optional<FolderPreviewItemParams> getStartPreviewItemDrawingParams(CardFolder folder, AnimationConfig config) {
        if (folder == null || config == null || (folder.getCardFolderCalculator() == null)) {
            return Optional.empty();
        }
        boolean isStartTwoItems = config.position == folder.getCardFolderItemCount() + 3;
        int position;
        if (isStartTwoItems) {
            if (config.listSize == folder.getCardFolderItemCount() + 1) {
                return Optional.empty();
            }
            position = config.position - 1;
        } else {
            position = config.position;
        }

        FolderPreviewItemParams startParams = folder.computeAllPreviewItemDrawingParams(position, null, 0);
        if (startParams == null) {
            return Optional.empty();
        }

        if (isStartTwoItems) {
            float gap = folder.getCardFolderCalculator().calculatePreviewGap();
            startParams.setTransX(startParams.getTransX() - gap);
            startParams.setTransY(startParams.getTransY() - gap);
        }

        return Optional.of(startParams);
    }

    /**
     * A null view still gets an animator, only without a listener, so the caller's timing code
     * runs unchanged. Each frame builds a new color filter from the current alpha of the black
     * overlay.
     */
    private ValueAnimator initRemoveAppMaskAlphaAnimator(ImageView imageView, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        if (imageView == null) {
            return animator;
        }

        animator.addUpdateListener(animatorValue -> {
            if (animatorValue == null || !(animatorValue.getAnimatedValue() instanceof Integer)) {
                return;
            }
            int maskValue = (int) animatorValue.getAnimatedValue();
            int color = Color.argb(maskValue, 0, 0, 0);
            imageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        });
        return animator;
    }

    /**
     * Interpolates linearly between the two points by the animated fraction; the interpolator set
     * later shapes the timing.
     */
    private ValueAnimator initRemoveAppMoveAnimator(final ImageView imageView, final float initX, final float initY,
            final float finalX, final float finalY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        if (imageView == null) {
            return animator;
        }

        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float ratio = (Float) animation.getAnimatedValue();
                imageView.setX(initX + (finalX - initX) * ratio);
                imageView.setY(initY + (finalY - initY) * ratio);
            }
        };
        animator.addUpdateListener(animatorUpdateListener);
        return animator;
    }

    /**
     * Scales both axes by the same value. The pivot of 0 set in initImageView keeps the top-left
     * corner on the moving point.
     */
    private ValueAnimator initRemoveAppScaleAnimator(final ImageView imageView, final float scaleXStart, final float scaleXEnd) {
        ValueAnimator animator = ValueAnimator.ofFloat(scaleXStart, scaleXEnd);
        if (imageView == null) {
            return animator;
        }

        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }
                if (!(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float ratio = (Float) animation.getAnimatedValue();
                imageView.setScaleX(ratio);
                imageView.setScaleY(ratio);
            }
        };
        animator.addUpdateListener(animatorUpdateListener);
        return animator;
    }

    /**
     * Adds a fade in only two cases. Delete: exactly one shortcut lies beyond the item count and
     * the position is not item count, so the item fades from 1 to 0. Add: more than one lies
     * beyond and the position is item count plus three, so that extra item fades from 0 to 1.
     * Position item count never fades.
     */
    private void checkToAddAlphaAnimation(AnimationConfig config, List<Animator> animators,
            final ImageView imageView, final CardFolder folder) {
        if (config == null || animators == null || imageView == null) {
            return;
        }

        if (folder == null) {
            return;
        }

        ValueAnimator alphaAnimator;
        boolean isDelete = config.listSize == folder.getCardFolderItemCount() + 1
                && config.position != folder.getCardFolderItemCount();
        boolean isAdd = config.listSize > folder.getCardFolderItemCount() + 1
                && config.position == folder.getCardFolderItemCount() + 3;
        if (isDelete) {
            alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        } else if (isAdd) {
            alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        } else {
            return;
        }

        alphaAnimator.addUpdateListener(valueAnimator -> {
            if (valueAnimator == null || !(valueAnimator.getAnimatedValue() instanceof Float)) {
                return;
            }
            float alpha = (float) valueAnimator.getAnimatedValue();
            imageView.setAlpha(alpha);
        });
        alphaAnimator.setDuration(config.alphaDuration);
        alphaAnimator.setInterpolator(config.alphaInterpolator);
        alphaAnimator.setStartDelay(config.alphaDelay);
        animators.add(alphaAnimator);
    }

    /**
     * The mask shares the scale timing, so darkening and size change stay in step. Three animators
     * are added for each item.
     */
    private void removeAppSetDurationAndTime(ValueAnimator moveAnimator, ValueAnimator scaleAnimator,
            ValueAnimator maskAlphaAnimator, AnimationConfig config, List<Animator> animatorList) {
        if (moveAnimator == null || scaleAnimator == null || maskAlphaAnimator == null
                || config == null || animatorList == null) {
            return;
        }

        moveAnimator.setDuration(config.moveDuration);
        moveAnimator.setStartDelay(config.moveDelay);
        moveAnimator.setInterpolator(config.removeAppMoveInterpolator);

        scaleAnimator.setDuration(config.scaleDuration);
        scaleAnimator.setStartDelay(config.scaleDelay);
        scaleAnimator.setInterpolator(config.scaleInterpolator);

        maskAlphaAnimator.setDuration(config.scaleDuration);
        maskAlphaAnimator.setInterpolator(config.scaleInterpolator);
        maskAlphaAnimator.setStartDelay(config.scaleDelay);

        animatorList.add(moveAnimator);
        animatorList.add(scaleAnimator);
        animatorList.add(maskAlphaAnimator);
    }

    /**
     * Builds one preview item of the return path: the bitmap from the map, the timing from its
     * position, the start point from the animation config or the folder, then the move and fade
     * animators.
     */
    private void addAllAnimators(Launcher launcher, CardFolder folder, int position,
            List<Animator> list, AnimatorConfig animatorConfig) {
        if (folder == null) {
            return;
        }

        Optional<Bitmap> optionalBitmap = getIconPositionBitmap(launcher, folder, folder.getCardFolderItemCount(), position);
        if (!optionalBitmap.isPresent()) {
            return;
        }

        Bitmap bitmap = optionalBitmap.get();
        AnimationConfig config = new AnimationConfig();
        if (!isCreateItemConfig(position, folder, config)) {
            Logger.err("CardFolderIconAnimation", String.format(Locale.ENGLISH, "add animators error, position=%d", position));
            return;
        }

        createConfigInitPosition(launcher, config, animatorConfig, folder);
        createAnimationInCardFolderIcon(launcher, folder, list, bitmap, config);
    }

    /**
     * A position absent from the map gives a null drawable. The mask value grows by 25.5 per
     * position beyond item count, truncated to 0, 25 and 51 for the three positions. Icons are
     * sized to the launcher's icon size.
     */
    private Optional<Bitmap> getIconPositionBitmap(Launcher launcher, CardFolder folder, int folderItemCount, int position) {
        ShortcutInfo shortcutInfo = mCardFolderIconMap.containsKey(position) ? mCardFolderIconMap.get(position) : null;
        BitmapDrawable drawable = shortcutInfo != null ? new BitmapDrawable(shortcutInfo.mIcon) : null;
        checkMarkByHealth(launcher, shortcutInfo, drawable);
        return CardFolderAnimUtils.maskBitmapForPreView(folder, drawable,
                (int) ((position - folderItemCount) * 25.5f),
                (int) CellNumCalculator.getInstance(launcher).getIconSize(true),
                255);
    }

    /**
     * Only positions from item count to item count plus two are accepted, and the deepest gets the
     * first, earliest config.
     */
    private boolean isCreateItemConfig(int position, CardFolder folder, AnimationConfig config) {
        if (position == folder.getCardFolderItemCount() + 2) {
            createFirstItemConfig(config, position);
            return true;
        } else if (position == folder.getCardFolderItemCount() + 1) {
            createSecondItemConfig(config, position);
            return true;
        } else if (position == folder.getCardFolderItemCount()) {
            createThirdItemConfig(config, position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * In student mode, icons of restricted packages are tinted over their opaque pixels with the
     * color_40_black resource. Nothing happens when any argument is null.
     */
    private void checkMarkByHealth(Launcher launcher, ShortcutInfo shortcutInfo, Drawable drawable) {
        if (launcher == null || shortcutInfo == null || drawable == null) {
            return;
        }
        String packageName = shortcutInfo.getInfoPackageName();
        if (RestrictedAppUtilities.getStudentMode() && RestrictedAppUtilities.checkIsRestricted(packageName)) {
            drawable.setColorFilter(launcher.getResources().getColor(R.color.color_40_black), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * With an AnimatorConfig, the start comes from its end point. Without one, it is the folder's
     * window location with the workspace centered horizontally, unscaled, unlike in
     * initCardFolderIconAnimData. The folder is expected to have a card folder workspace here.
     */
    private void createConfigInitPosition(Launcher launcher, AnimationConfig config,
            AnimatorConfig animatorConfig, CardFolder folder) {
        if (launcher == null || config == null || folder == null || folder.getCardFolderCalculator() == null) {
            return;
        }

        int[] location = new int[2];
        folder.getLocationInWindow(location);
        int darkViewWidth = folder.getCardFolderWorkspace().getMeasuredWidth();
        if (animatorConfig != null) {
            setAnimationConfigForAnim(launcher, config, animatorConfig, folder);
        } else {
            // Start from the folder's position in the window.
            config.initX = location[0] + (folder.getMeasuredWidth() - darkViewWidth) * 1f / 2;
            config.initY = location[1] + folder.getPaddingTop();
        }
    }

    /**
     * Example: a cell width of 200 and a card folder width of 360 give an x of the end point's x
     * plus (400 - 360) / 2 = 20.
     */
    private void setAnimationConfigForAnim(Launcher launcher, AnimationConfig config,
            AnimatorConfig animatorConfig, CardFolder folder) {
        if (folder == null || folder.getCardFolderCalculator() == null) {
            return;
        }

        // Center the card folder within two cells from the animation end point.
        config.initX = animatorConfig.getEndPoint().x
                + (CellNumCalculator.getInstance(launcher).getCellWidth() * 2.0f - folder.getCardFolderCalculator().getCardFolderWidth()) / 2.0f;
        config.initY = animatorConfig.getEndPoint().y;
    }

    /**
     * The three return configs stagger delays of 0, 100 and 200 ms with moves of 400, 400 and 350
     * ms, so the moves finish at 400, 500 and 550 ms. The deepest position moves first.
     */
    private void createFirstItemConfig(AnimationConfig config, int position) {
        if (config == null) {
            return;
        }
        config.position = position;
        config.alphaDuration = 200;
        config.alphaDelay = 0;
        config.moveDuration = 400;
        config.moveDelay = 0;
        config.alphaInterpolator = Curves.FRICTION_CURVES;
        config.moveInterpolator = new CubicBezierInterpolator(0.2f, 0.2f, 0.2f, 1.0f);
    }

    private void createSecondItemConfig(AnimationConfig config, int position) {
        if (config == null) {
            return;
        }
        config.position = position;
        config.alphaDuration = 200;
        config.alphaDelay = 100;
        config.moveDuration = 400;
        config.moveDelay = 100;
        config.alphaInterpolator = Curves.FRICTION_CURVES;
        config.moveInterpolator = new CubicBezierInterpolator(0.4f, 0.2f, 0.2f, 1.0f);
    }

    private void createThirdItemConfig(AnimationConfig config, int position) {
        if (config == null) {
            return;
        }
        config.position = position;
        config.alphaDuration = 200;
        config.alphaDelay = 200;
        config.moveDuration = 350;
        config.moveDelay = 200;
        config.alphaInterpolator = Curves.FRICTION_CURVES;
        config.moveInterpolator = new CubicBezierInterpolator(0.4f, 0.2f, 0.4f, 1.0f);
    }

    /**
     * Timing for the real icon's fade, used by getCardFolderIconAlphaAnim.
     */
    private void createFolderIconConfig(AnimationConfig config) {
        if (config == null) {
            return;
        }
        config.alphaDuration = 400;
        config.alphaDelay = 0;
        config.alphaInterpolator = Curves.FRICTION_CURVES;
    }

    /**
     * The target is the item's preview slot added to the config start. The view starts offset by
     * the move dimensions, downward and toward the trailing side, and travels back by the same
     * amount, landing on the target at ratio 1. Example in a left-to-right layout: target (100,
     * 200) and offsets (30, 40) give a start of (130, 240) and (115, 220) at ratio 0.5.
     */
    private void createAnimationInCardFolderIcon(Launcher launcher, CardFolder folder, List<Animator> list,
            Bitmap bitmap, AnimationConfig config) {
        if (launcher == null || folder == null || bitmap == null || config == null) {
            return;
        }

        FolderPreviewItemParams params = folder.computeAllPreviewItemDrawingParams(config.position, folder.getFolderPreviewItemParam(), 0);
        float finalX = config.initX + params.getTransX();
        float finalY = config.initY + params.getTransY();
        final PointF starPoint = new PointF(finalX, finalY);
        float translateX = launcher.getResources().getDimension(R.dimen.card_folder_icon_move_animation_x);
        float translateY = launcher.getResources().getDimension(R.dimen.card_folder_icon_move_animation_y);
        final PointF valuesPoint = new PointF(translateX, translateY);
        final ImageView imageView = initImageView(launcher, bitmap, params.getScale());
        final PointF startPosition = setStartPosition(launcher, starPoint, valuesPoint);
        ValueAnimator transAnimator = ValueAnimator.ofFloat(0F, 1F);
        transAnimator.addUpdateListener(value -> {
            if (value == null || !(value.getAnimatedValue() instanceof Float)) {
                return;
            }
            float ratio = (Float) value.getAnimatedValue();
            setCurImageViewTrans(imageView, launcher, new PointF(startPosition.x, startPosition.y), new PointF(translateX, translateY), ratio);
        });
        transAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The start of each item's move clears the float views held by RtFloatViewManager.
                RtFloatViewManager.getInstance().clearFloatViewDirect();
            }
        });
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0F, 1F);
        alphaAnimator.addUpdateListener(value -> {
            if (value == null || !(value.getAnimatedValue() instanceof Float)) {
                return;
            }
            float alpha = (Float) value.getAnimatedValue();
            // While ReturnHomeParallelManager is animating, the overlay stays invisible, and the
            // real icon's own fade is shown instead.
            imageView.setAlpha(
                    ReturnHomeParallelManager.getInstance().isAnimating() ? 0.0f : alpha);
        });
        setDurationAndTime(transAnimator, alphaAnimator, config, list);
    }

    /**
     * Start point of the move: the target plus the offsets, with x mirrored in right-to-left
     * layouts.
     */
    private PointF setStartPosition(Launcher launcher, PointF starPoint, PointF valuesPoint) {
        boolean isRtL = RtlUtil.isRtl(launcher.getResources());
        float fromX = isRtL ? starPoint.x - valuesPoint.x : starPoint.x + valuesPoint.x;
        float fromY = starPoint.y + valuesPoint.y;
        return new PointF(fromX, fromY);
    }

    /**
     * Inverse of setStartPosition: subtracts the offsets scaled by ratio, so ratio 1 reaches the
     * target.
     */
    private void setCurImageViewTrans(ImageView imageView, Launcher launcher,
            PointF startPosition, PointF valuesPoint, float ratio) {
        if (RtlUtil.isRtl(launcher.getResources())) {
            imageView.setX(startPosition.x + valuesPoint.x * ratio);
        } else {
            imageView.setX(startPosition.x - valuesPoint.x * ratio);
        }
        imageView.setY(startPosition.y - valuesPoint.y * ratio);
    }

    /**
     * The view is square, each side the bitmap width times the scale. It is added straight to the
     * window content, starts at alpha 0, and has its pivots at its top-left corner. With a null
     * launcher or bitmap, an unattached view is returned and is not tracked for removal.
     */
    private ImageView initImageView(final Launcher launcher, final Bitmap bitmap, final float scale) {
        ImageView imageView = new AnimationImageView(launcher);
        if (launcher == null || bitmap == null) {
            return imageView;
        }

        imageView.setImageBitmap(bitmap);
        int size = (int) (bitmap.getWidth() * scale);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
        launcher.getWindow().addContentView(imageView, lp);
        imageView.setAlpha(0.0F);
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        mImageViewList.add(imageView);
        return imageView;
    }

    /**
     * Config must be non-null here, which callers check first. Adds the move animator, then the
     * fade animator.
     */
    private void setDurationAndTime(ValueAnimator transAnimator, ValueAnimator alphaAnimator,
            AnimationConfig config, List<Animator> list) {
        if (transAnimator == null || alphaAnimator == null || list == null) {
            return;
        }

        transAnimator.setDuration(config.moveDuration);
        transAnimator.setInterpolator(config.moveInterpolator);
        transAnimator.setStartDelay(config.moveDelay);
        alphaAnimator.setDuration(config.alphaDuration);
        alphaAnimator.setInterpolator(config.alphaInterpolator);
        alphaAnimator.setStartDelay(config.alphaDelay);
        list.add(transAnimator);
        list.add(alphaAnimator);
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller affect the next bitmaps
     * built.
     */
    public Map<Integer, ShortcutInfo> getCardFolderIconMap() {
        return mCardFolderIconMap;
    }

    /**
     * Returns the live list, whose bitmaps are recycled by releaseFolderIconAnim.
     */
    public List<CardFolderIconItemAnim> getFolderIconAnimList() {
        return mFolderIconAnimList;
    }

    public boolean isCardFolderHomeAnim() {
        return mIsCardFolderHomeAnim;
    }

    /**
     * Per-position timing and start point for one preview item. moveInterpolator serves the return
     * path and removeAppMoveInterpolator the remove path.
     */
    private static class AnimationConfig {
        private float initX;
        private float initY;
        private Interpolator moveInterpolator;
        private TimeInterpolator alphaInterpolator;
        private TimeInterpolator scaleInterpolator;
        private TimeInterpolator removeAppMoveInterpolator;
        /**
         * Preview index counted from the folder's item count upward; deeper items have larger
         * values.
         */
        private int position;
        private int moveDuration;
        private int moveDelay;
        private int alphaDuration;
        private int alphaDelay;
        private int scaleDuration;
        private int scaleDelay;
        /**
         * Size of the shortcut list passed to the remove path; it stays 0 on the return path.
         */
        private int listSize;
    }
}
