/*
 * Builds and runs the launcher's card folder animations: removing an app from a card folder,
 * expanding a folder icon into a card folder, collapsing a card folder back into a folder icon,
 * and opening or closing a folder from its icon. Remove-app animations place temporary image views
 * in the window content, move, scale and fade them toward the card's first cell, then detach them
 * when they end. The single instance keeps mFolderAnimSet, the open/close set in flight, and
 * mHideFolderViews, the views hidden while it runs. Starting a new open/close animation first ends
 * the running one, whose end listener resets the icon and clears both fields.
 * getMoveAnimationConfig only computes start and end points and timing, which callers hand to
 * other animators.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.launcher.AnimationImageView;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.ChangeFolderToCardFolder;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderGuideView;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.decouple.navigation.DefaultNavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderPreviewItemParams;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * card folder Animation
 *
 */
public class CardFolderAnimation {
    /**
     * Duration in milliseconds shared by the move, alpha and scale animators of the remove-app
     * animation, so all of them finish together when played as one set.
     */
    private static final int ANIM_TIME = 400;

    /**
     * Filled by CardFolderOpenAndCloseAnim.initBeforeAnim when an open/close animation starts,
     * then handed to resetAfterAnim and cleared when it ends. Because the class is a singleton,
     * only one open/close animation may own this list at a time.
     */
    private final List<View> mHideFolderViews = new ArrayList<>(16);

    /**
     * Open/close animation currently in flight. getAnimatorSetForFolderAnim ends it before
     * building a new one, its end listener sets it back to null, and isAnimRunning and
     * endAnimation read it.
     */
    private AnimatorSet mFolderAnimSet;
    /**
     * Cached fast_out_slow_in interpolator, created lazily by getIosCurve. It stays null until a
     * Launcher instance exists.
     */
    private TimeInterpolator mIosCurve;

    /**
     * Constructor is not public; the one instance comes from getInstance.
     */
    protected CardFolderAnimation() {
        Logger.info("CardFolderAnimation", "card folder Animation");
    }

    /**
     * instance of CardFolderAnimation
     *
     * @return instance
     */
    public synchronized static CardFolderAnimation getInstance() {
        // The holder class creates the instance in its static initializer on first access, so the
        // object is built only when it is first requested.
        return SingletonHolder.CARD_FOLDER_ANIMATION;
    }

    /**
     * get app remove animator set
     *
     * @param launcher the instance of Launcher
     * @param cardFolder the instance of CardFolder
     * @param cellX cellX
     * @param cellY cellY
     * @return AnimatorSet
     */
    public AnimatorSet getCardFolderRemoveAppAnimation(Launcher launcher, CardFolder cardFolder, int cellX, int cellY) {
        // Created before any checks so that callers get a non-null set on every path; on each
        // early return it is simply empty. InterruptType.END is used here.
        AnimatorSet finalAnim =
            AnimationManager.createInterruptAnimSet(14,
                AnimationManager.InterruptType.END);
        if (launcher == null || cardFolder == null || cardFolder.getCardFolderCalculator() == null) {
            return finalAnim;
        }

        // remove app from card folder animate view.
        ImageView deleteItem = new AnimationImageView(launcher);
        // Also sets deleteItem's drawable. It is null when no folder item exists outside the
        // clicked cell, and then no overlay is placed for the moving icon.
        FolderPreviewItemParams startParams =
            getStartPreviewItemDrawingParams(launcher, cardFolder, deleteItem, cellX, cellY);
        if (startParams == null) {
            return finalAnim;
        }

        // Window coordinates of the card folder. All absolute positions below are built on them,
        // because the overlay views are added straight to the window content rather than to the
        // card.
        int[] workspaceLoc = new int[2];
        cardFolder.getLocationInWindow(workspaceLoc);

        // small icon size.
        float iconSize = CellNumCalculator.getInstance(launcher).getIconSize(true);

        // Full card width and height. They size the background overlay so that it first covers the
        // card exactly.
        int bigFolderSize = cardFolder.getCardFolderCalculator().getCardFolderWidth();
        int bigFolderBgSize = cardFolder.getCardFolderCalculator().getCardFolderHeight();

        // Overlay that stands in for the card background while the real card folder is hidden. It
        // moves toward the end point, shrinks to icon size and fades out.
        ImageView fullBackgroundImage = new AnimationImageView(launcher);
        fullBackgroundImage.setImageDrawable(cardFolder.getCardFolderCalculator().getCardFolderBackground());
        launcher.getWindow()
            .addContentView(fullBackgroundImage, new ViewGroup.LayoutParams(bigFolderSize, bigFolderBgSize));

        // Overlay size is the small icon size times the preview scale; for example a 48 px icon at
        // scale 1.5 gives a 72 px overlay.
        int deleteItemSize = (int) (iconSize * startParams.getScale());
        launcher.getWindow().addContentView(deleteItem, new ViewGroup.LayoutParams(deleteItemSize, deleteItemSize));

        // The card is centred horizontally in its measured width, so half the spare width is added
        // before the preview item's offset. Example: window x 100, measured width 600, card width
        // 560 gives 120 plus transX.
        float moveX = workspaceLoc[0] + (cardFolder.getMeasuredWidth() - bigFolderSize) / 2f + startParams.getTransX();
        float moveY = workspaceLoc[1] + cardFolder.getPaddingTop() + startParams.getTransY();
        float bgX = workspaceLoc[0] + (cardFolder.getMeasuredWidth() - bigFolderSize) / 2f;
        float bgY = workspaceLoc[1] + cardFolder.getPaddingTop();

        // Positions and pivots are set before the animation starts, so the first frame matches the
        // card and scaling anchors at the top corner.
        initImageStartStatus(deleteItem, moveX, moveY);
        initImageStartStatus(fullBackgroundImage, bgX, bgY);

        // hide cardFolder
        cardFolder.setVisibility(View.INVISIBLE);

        // get end position
        float endX = getEndX(launcher, cardFolder, workspaceLoc, iconSize);
        // The end point is the icon slot in the first cell: getEndX picks the horizontal position
        // and the bubble's top padding gives the vertical one.
        float endY = workspaceLoc[1] + CellNumCalculator.getInstance(launcher).getBubblePaddingTop();

        List<Animator> cardFolderRemoveAppAnims = new ArrayList<>(8);
        cardFolderRemoveAppAnims.add(initMoveAnimation(deleteItem, moveX, moveY, endX, endY));
        cardFolderRemoveAppAnims.add(initMoveAnimation(fullBackgroundImage, bgX, bgY, endX, endY));
        cardFolderRemoveAppAnims.add(initBackgroundAlphaAnimation(fullBackgroundImage));

        // The moving icon ends at its normal size: with scale 1.5 it goes from 72 px to 72 × 0.667
        // ≈ 48 px. A zero scale falls back to 1 to avoid dividing by zero.
        float deleteImageViewScale = startParams.getScale() == 0 ? 1 : 1 / startParams.getScale();
        // Shrinks the card background down to one icon; with a 48 px icon and a 560 px card the
        // end scale is about 0.086. A zero width keeps the scale at 1.
        float backgroundImageViewScale = bigFolderSize == 0 ? 1 : iconSize / (float) bigFolderSize;

        cardFolderRemoveAppAnims.add(initScaleAnimation(deleteItem, 1, deleteImageViewScale));
        cardFolderRemoveAppAnims.add(initScaleAnimation(fullBackgroundImage, 1, backgroundImageViewScale));

        // Plays all five animators together and detaches both overlays when they end.
        initAnimationSet(finalAnim, cardFolderRemoveAppAnims, deleteItem, fullBackgroundImage, cardFolder);
        return finalAnim;
    }

    /**
     * Horizontal end position of an icon centred in the card's first cell. In RTL that cell is the
     * rightmost spanned one. Example: cellWidth 120, icon 48, spanX 4, window x 0 gives 36 in LTR
     * and 360 + 36 = 396 in RTL. It returns 0 when any argument is missing.
     */
    private float getEndX(Launcher launcher, CardFolder cardFolder, int[] workspaceLoc, float iconSize) {
        float endX = 0;
        if (launcher != null && workspaceLoc != null && workspaceLoc.length > 0 && cardFolder != null
            && cardFolder.mInfo != null) {
            if (RtlUtil.isRtl(launcher.getResources())) {
                endX = workspaceLoc[0] + CellNumCalculator.getInstance(launcher).getCellWidth() * (
                    cardFolder.mInfo.getSpanX() - 1);
                endX += (CellNumCalculator.getInstance(launcher).getCellWidth() - iconSize) / 2f;
            } else {
                endX = workspaceLoc[0]
                    + (CellNumCalculator.getInstance(launcher).getCellWidth() - iconSize) / 2f;
            }
        }
        return endX;
    }

    /**
     * Leaves the set untouched when an argument is missing. Otherwise the end listener removes the
     * overlays from whichever parent holds them, so it works whatever window container
     * addContentView used.
     */
    private void initAnimationSet(AnimatorSet animatorSet, List<Animator> animatorList,
        final ImageView imageView, final ImageView fullBackgroundImage, final CardFolder cardFolder) {
        if (animatorSet == null || imageView == null || fullBackgroundImage == null || cardFolder == null
            || cardFolder.getCardFolderCalculator() == null) {
            return;
        }
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (imageView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                }
                if (fullBackgroundImage.getParent() instanceof ViewGroup) {
                    // The ImageView resizes its drawable's bounds to its own layout. The bounds
                    // are set back to the full card size before the overlay is detached.
                    Drawable drawable = fullBackgroundImage.getDrawable();
                    if (drawable != null) {
                        drawable.setBounds(0, 0, cardFolder.getCardFolderCalculator().getCardFolderWidth(),
                            cardFolder.getCardFolderCalculator().getCardFolderHeight());
                    }
                    ((ViewGroup) fullBackgroundImage.getParent()).removeView(fullBackgroundImage);
                }
            }
        });
    }

    /**
     * Drives a fraction from 0 to 1 and interpolates x and y linearly between the two points. The
     * friction curve shapes the timing, not the path. Returns null when there is no view.
     */
    private Animator initMoveAnimation(ImageView imageView, float startX, float startY, float endX, float endY) {
        if (imageView == null) {
            return null;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            Object value = animation.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float fraction = (float) value;
            imageView.setX(startX + fraction * (endX - startX));
            imageView.setY(startY + fraction * (endY - startY));
        });
        valueAnimator.setDuration(ANIM_TIME);
        valueAnimator.setInterpolator(Curves.FRICTION_CURVES);
        return valueAnimator;
    }

    /**
     * Fades the view from opaque to transparent over ANIM_TIME, timed like the move and scale
     * animators.
     */
    private Animator initBackgroundAlphaAnimation(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.addUpdateListener(animation -> {
            if (animation != null && animation.getAnimatedValue() instanceof Float) {
                imageView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.setDuration(ANIM_TIME);
        valueAnimator.setInterpolator(Curves.FRICTION_CURVES);
        return valueAnimator;
    }

    /**
     * Applies one value to both axes, so the view scales uniformly around the pivot set by
     * initImageStartStatus.
     */
    private Animator initScaleAnimation(final ImageView imageView, final float startScale, final float endScale) {
        if (imageView == null) {
            return null;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startScale, endScale);
        valueAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            Object value = animation.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float tmpScale = (float) value;
            imageView.setScaleX(tmpScale);
            imageView.setScaleY(tmpScale);
        });
        valueAnimator.setDuration(ANIM_TIME);
        valueAnimator.setInterpolator(Curves.FRICTION_CURVES);
        return valueAnimator;
    }

    /**
     * Places the view at its start position and anchors scaling at the top-left corner, or at the
     * top-right in RTL layouts. In that way the shrinking view stays aligned with the end point
     * computed for that direction.
     */
    private void initImageStartStatus(ImageView imageView, float startX, float startY) {
        if (imageView == null) {
            return;
        }
        imageView.setX(startX);
        imageView.setY(startY);

        if (RtlUtil.isRtl(imageView.getResources())) {
            imageView.setPivotX(imageView.getMeasuredWidth());
        } else {
            imageView.setPivotX(0);
        }
        imageView.setPivotY(0);
    }

    /**
     * Returns the preview parameters of the last sorted item that is not at (cellX, cellY) and
     * puts that item's icon into image. It returns null when no such item exists.
     */
    private FolderPreviewItemParams getStartPreviewItemDrawingParams(Launcher launcher, CardFolder cardFolder,
        ImageView image, int cellX, int cellY) {
        if (launcher == null || cardFolder == null || image == null) {
            return null;
        }
        FolderPreviewItemParams startParams = cardFolder.computeAllPreviewItemDrawingParams(0, null, 0);
        FolderInfo cardFolderInfo = cardFolder.getInfo();
        // The shortcuts are copied before sorting, so the order of the folder info's own list
        // stays unchanged.
        CopyOnWriteArrayList<ShortcutInfo> folderShortcutList =
            new CopyOnWriteArrayList<>(cardFolderInfo.getFolderShortcutList());
        FolderUtils.sortFolderShortcuts(folderShortcutList);
        ShortcutInfo removeItem = null;
        BitmapDrawable icon = null;
        // Every item outside the clicked cell overwrites icon and startParams, so the last such
        // item in sorted order wins. The index used for the preview parameters is the position in
        // this sorted copy.
        for (int index = 0, iconSize = folderShortcutList.size(); index < iconSize; index++) {
            removeItem = folderShortcutList.get(index);
            if ((removeItem.getCellX() == cellX) && (removeItem.getCellY() == cellY)) {
                // item icon location is the clicked shortcut.
                continue;
            }
            // item icon is not the shortcut which will be deleted
            icon = new BitmapDrawable(removeItem.mIcon);
            startParams = cardFolder.computeAllPreviewItemDrawingParams(index, null, 0);
        }
        // removeItem is the last entry the loop visited, and its package decides whether the icon
        // is tinted.
        checkMarkByHealth(launcher, removeItem, icon);
        if (icon == null) {
            return null;
        }
        image.setImageDrawable(icon);
        return startParams;
    }

    /**
     * In student mode, icons of restricted packages are tinted with the color_40_black resource
     * using SRC_ATOP, which darkens only the icon's opaque pixels. Nothing happens if any argument
     * is null.
     */
    private void checkMarkByHealth(Launcher launcher, ShortcutInfo removeItem, Drawable icon) {
        if (launcher != null && removeItem != null && icon != null) {
            String packageName = removeItem.getInfoPackageName();
            if (RestrictedAppUtilities.getStudentMode() && RestrictedAppUtilities.checkIsRestricted(packageName)) {
                icon.setColorFilter(launcher.getResources().getColor(R.color.color_40_black),
                    PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * get card folder find area animator set
     *
     * @param cardFolder CardFolder
     * @param folderIcon FolderIcon
     * @param info info
     * @param config AnimatorConfig
     * @param changeFolderToCardFolder ChangeFolderToCardFolder
     * @return a set of animator
     */
    public AnimatorSet getCardFolderFindAreaAnimation(CardFolder cardFolder, FolderIcon folderIcon, ItemInfo info,
        final AnimatorConfig config, ChangeFolderToCardFolder changeFolderToCardFolder) {
        Logger.info("CardFolderAnimation", "get card folder FindAreaAnimation");
        // Returns an empty set when the launcher, any argument, the workspace, the drag layer or
        // the card workspace is missing, so callers can always start the result.
        if (!isValidParameter(cardFolder, folderIcon, info, config)) {
            return new AnimatorSet();
        }
        final Launcher launcher = Launcher.getLauncher();
        final CardFolderGuideView cardFolderGuideView = launcher.getDragLayer().getCardFolderGuideView();
        // On start the card's workspace and name are made fully transparent, so only the animators
        // reveal them. On end the layout is reset, the guide view's animation flag is cleared,
        // global blur is cleared where supported, and the big-folder accessibility text is
        // announced.
        AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                cardFolder.getCardFolderWorkspace().setAlpha(0f);
                cardFolder.mFolderName.setAlpha(0f);
                super.onAnimationStart(animation);
                Logger.info("CardFolderAnimation", "card folder findAreaAnimation start.");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetLayout(config, launcher, cardFolder, cardFolderGuideView);
                if (cardFolderGuideView != null) {
                    cardFolderGuideView.setInAnimation(false);
                }
                if (UnifiedBlurUtils.isSupportGlobalBlur()) {
                    PopupContainerWithArrow.clearBlur();
                }
                speakShownFolderTts(launcher, true);
                super.onAnimationEnd(animation);
            }
        };
        // Unlike the other sets in this class, this one is created with InterruptType.CANCEL.
        AnimatorSet mFolderFindAreaAnimatorSet =
            AnimationManager.createInterruptAnimSet(14,
                AnimationManager.InterruptType.CANCEL);
        mFolderFindAreaAnimatorSet.addListener(adapter);
        List<Animator> animators = new ArrayList<>(16);

        // Add hide folder name animation.
        animators.add(FindAreaAnim.getInstance().getFolderNameOpacityAnim(folderIcon, config.isHotSeatView(), info));
        animators.add(FindAreaAnim.getInstance().getFolderUnreadOpacityAnim(folderIcon));
        // Add folder icon scale anim
        FindAreaAnim.getInstance().getFolderIconScaleAnim(animators, cardFolder, folderIcon, config,
            changeFolderToCardFolder);
        // Add show card folder name animation.
        animators.add(FindAreaAnim.getInstance().getCardFolderNameOpacityAnim(cardFolder.mFolderName, cardFolder,
            launcher, cardFolderGuideView));
        // Icon animations for overflow items are added only when there is no guide view; with a
        // guide view, the guide view presentation is used instead.
        if (cardFolderGuideView == null) {
            addCardFolderIconAnimation(launcher, cardFolder, config, animators);
        }
        mFolderFindAreaAnimatorSet.playTogether(animators);
        return mFolderFindAreaAnimatorSet;
    }

    /**
     * card folder icon animation
     *
     * @param launcher launcher
     * @param cardFolder cardFolder
     * @param config AnimatorConfig
     */
    public void addCardFolderIconAnimation(Launcher launcher, CardFolder cardFolder, AnimatorConfig config,
        List<Animator> animators) {
        // Adds an animation only when the folder holds more shortcuts than the card shows. The
        // first three overflow items in sorted order are registered in CardFolderIconAnimation's
        // map, keyed by sorted index. Example: a card showing 8 items in a folder of 10 registers
        // indices 8 and 9.
        if (cardFolder == null || animators == null) {
            return;
        }
        List<ShortcutInfo> folderShortcutList = cardFolder.getFolderInfo().getFolderShortcutList();
        if (folderShortcutList == null || folderShortcutList.size() <= cardFolder.getCardFolderItemCount()) {
            return;
        }
        List<ShortcutInfo> orderedShortcutList = new ArrayList<>(folderShortcutList);
        FolderUtils.sortFolderShortcuts(orderedShortcutList);
        for (int index = cardFolder.getCardFolderItemCount();
            index < cardFolder.getCardFolderItemCount() + 3 && index < orderedShortcutList
                .size(); index++) {
            CardFolderIconAnimation.getInstance()
                .getCardFolderIconMap()
                .put(index, orderedShortcutList.get(index));
        }
        animators.add(CardFolderIconAnimation.getInstance().startCardFolderIconAnimation(launcher, cardFolder, false,
            false, config));
    }

    /**
     * Logs which required object is null before rejecting, since an empty animation would
     * otherwise give no sign of why it did nothing.
     */
    private boolean isValidParameter(CardFolder cardFolder, FolderIcon folderIcon, ItemInfo info,
        AnimatorConfig config) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.info("CardFolderAnimation", "launcher is null");
            return false;
        }
        if (cardFolder == null || folderIcon == null || info == null || config == null) {
            Logger.info("CardFolderAnimation",
                String.format(Locale.ENGLISH, "isValidParameter cardFolder:%s, folderIcon:%s, itemInfo:%s, config:%s",
                    cardFolder, folderIcon, info, config));
            return false;
        }
        if (launcher.getWorkspace() == null || launcher.getDragLayer() == null
            || cardFolder.getCardFolderWorkspace() == null) {
            Logger.info("CardFolderAnimation",
                String.format(Locale.ENGLISH,
                    "isValidParameter getWorkspace:%s, getDragLayer:%s, getCardFolderWorkspace:%s,",
                    launcher.getWorkspace(), launcher.getDragLayer(), cardFolder.getCardFolderWorkspace()));
            return false;
        }
        return true;
    }

    /**
     * Sends the accessibility announcement for a shown big (card) folder or small folder. It does
     * nothing without a launcher.
     */
    private void speakShownFolderTts(Launcher launcher, boolean isCardFolder) {
        if (launcher == null) {
            return;
        }
        if (isCardFolder) {
            Utilities.sendAccessibilityEvent(launcher.getResources().getString(R.string.accessibility_shown_big_folder));
        } else {
            Utilities.sendAccessibilityEvent(
                launcher.getResources().getString(R.string.accessibility_shown_small_folder));
        }
    }

    /**
     * Reset layout
     *
     * @param config AnimatorConfig
     * @param launcher launcher
     * @param cardFolder cardFolder
     */
    private void resetLayout(AnimatorConfig config, Launcher launcher, CardFolder cardFolder,
        CardFolderGuideView cardFolderGuideView) {
        // For a hotseat folder the hotseat is laid out again and dock icon sizes are updated. Full
        // card alpha is restored here only when no guide view exists, mirroring the condition used
        // when the animators were added.
        if (cardFolder == null || launcher == null || config == null) {
            return;
        }
        if (config.isHotSeatView()) {
            launcher.resetHotseatLayout(true, true);
            changeHotSeatIconSize(launcher);
        }
        if (cardFolderGuideView == null) {
            cardFolder.getCardFolderWorkspace().setAlpha(1f);
            cardFolder.mFolderName.setAlpha(1f);
        }
        Logger.info("CardFolderAnimation", "card folder findAreaAnimation end.");
    }

    /**
     * Resizes dock icons only when the productivity dock setting is on and a hotseat
     * implementation exists.
     */
    private void changeHotSeatIconSize(Launcher launcher) {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }
        if (launcher == null) {
            return;
        }
        Hotseat hotSeat = launcher.getHotseat();
        if (hotSeat == null || hotSeat.getHotseatImpl() == null) {
            return;
        }
        hotSeat.getHotseatImpl().changeDockIconSize(hotSeat.getLayout());
    }

    /**
     * True only when the view, the target cell, the card folder, the launcher and its workspace
     * all exist.
     */
    private boolean isGetMoveAnimationConfigParamsValid(View parentView, GridCell targetCell, CardFolder cardFolder) {
        Launcher launcher = Launcher.getLauncher();
        return !(parentView == null || targetCell == null || cardFolder == null || launcher == null
            || launcher.getWorkspace() == null);
    }

    /**
     * get card folder drop animation configuration
     *
     * @param dragTopView item view
     * @param isReverse reverse or not
     * @param targetCell target cell info
     * @param isHotSeatView item view is for hotseat or not
     * @param cardFolder CardFolder
     * @return AnimatorConfig
     */
    public AnimatorConfig getMoveAnimationConfig(View dragTopView, boolean isReverse, GridCell targetCell,
        boolean isHotSeatView, CardFolder cardFolder) {
        // Each invalid input gives a default AnimatorConfig with no start or end point. When the
        // target screen is missing, the config returned has timing but no points.
        if (cardFolder == null || cardFolder.getCardFolderCalculator() == null) {
            return new AnimatorConfig();
        }
        if (!isGetMoveAnimationConfigParamsValid(dragTopView, targetCell, cardFolder)) {
            return new AnimatorConfig();
        }
        final Launcher launcher = Launcher.getLauncher();
        NavigationEventObserver observer = new DefaultNavigationEventObserver();
        // The config's end runnable unregisters this observer from NavigationEventObserverManager.
        AnimatorConfig config = getAnimatorConfig(isHotSeatView, launcher, observer);
        int[] cell = new int[]{ targetCell.getCellX(), targetCell.getCellY() };
        Workspace workspace = launcher.getWorkspace();
        long screenId = targetCell.getScreenId();
        // A negative screen id falls back to index 0. Otherwise the screen index is reduced modulo
        // the panel count; for example index 5 with 2 panels gives 1.
        int targetScreenIndex = screenId < 0
            ? 0 : workspace.getScreenIndexById(screenId) % workspace.getPanelCount();
        CellLayout dropCellLayout = workspace.getScreenByIndex(targetScreenIndex);
        int[] cardFolderSpans = new int[]{ cardFolder.getCardFolderCalculator().getCardFolderSpanX(),
            cardFolder.getCardFolderCalculator().getCardFolderSpanY() };
        if (dropCellLayout == null) {
            return config;
        }
        int[] pos = new int[2];
        // End point is the top-left position that the card's full span would take when placed at
        // the target cell in that layout.
        pos = dropCellLayout.getTargetCellCoordinates(cell, cardFolderSpans, pos);

        int[] dragTopViewLoc = new int[2]; // drop start view loc
        dragTopView.getLocationOnScreen(dragTopViewLoc);
        config.setStartPoint(new Point(dragTopViewLoc[0], dragTopViewLoc[1]));
        config.setEndPoint(new Point(pos[0], pos[1]));

        BasicCellLayoutInfo cellLayoutInfo =
            LauncherLayoutManager.getInstance().getCurrentLayoutModel().getWorkspace();
        float smallIconSize = CellNumCalculator.getInstance(launcher).getIconSize(true);
        float smallIconBgSize = FolderIcon.calculatePreviewSizeNotEdge(launcher);
        float cellWidth = cellLayoutInfo.getCellWidth();
        float startTransX = (cellWidth - smallIconSize) / 2f;
        int paddingTop = dragTopView.getPaddingTop();

        Point startPoint = config.getStartPoint();
        // Shifts the start from the dragged view's corner to the icon background's corner.
        // Example: cellWidth 120, background 56, icon 48, padding 10 gives x + 32 and y + 6. The
        // compound assignment truncates the float result to int.
        startPoint.x += (cellWidth - smallIconBgSize) / 2f;
        startPoint.y += (int) (paddingTop + (smallIconSize - smallIconBgSize) / 2f);
        // end animation for cancel dragging
        if (isReverse) {
            // A cancelled drag sends the animation back to where the dragged view sits; in RTL the
            // end moves one cell width to the left.
            config.setEndPoint(new Point(dragTopViewLoc[0], dragTopViewLoc[1]));
            if (RtlUtil.isRtl(launcher.getResources())) {
                Point endPoint = config.getEndPoint();
                endPoint.x -= cellWidth;
            }
        }
        if (isHotSeatView) {
            // Hotseat views are wider than the cell icon slot, so the cell-based x offset is
            // swapped for one based on the view's own width. Example: width 100, icon 48, cell 120
            // gives 26 − 36 = −10.
            float bigMinusSmallSize = (float) dragTopView.getMeasuredWidth() - smallIconSize;
            float startTransY = bigMinusSmallSize / 2f;
            config.getStartPoint().x += (int) startTransY - (int) startTransX;
        }
        // Ends at the card content's top edge by adding the card's top padding, whatever branch
        // set the end point.
        config.getEndPoint().y += cardFolder.getPaddingTop();
        return config;
    }

    /**
     * Uses the fast_out_slow_in interpolator and a 650 ms duration. The end runnable unregisters
     * the navigation observer once the drop animation finishes.
     */
    private AnimatorConfig getAnimatorConfig(boolean isHotSeatView, Launcher launcher, NavigationEventObserver observer) {
        AnimatorConfig config = new AnimatorConfig();
        config.setIsHotSeatView(isHotSeatView);
        config.setInterpolator(LauncherAnimUtils.loadInterpolator(launcher, android.R.interpolator.fast_out_slow_in));
        config.setDuration(650);
        config.setEndRunnable(() -> NavigationEventObserverManager.getInstance().unRegist(observer));
        return config;
    }

    /**
     * Change card folder to folder icon.
     *
     * @param folderIcon folder icon
     * @param cardFolder  cardFolder
     * @param info itemInfo
     */
    public void changeCardFolderToFolderIconAnim(FolderIcon folderIcon, final CardFolder cardFolder,
        final ItemInfo info) {
        // Does nothing when an argument, the launcher or its workspace is missing, so no
        // half-built animation is started.
        if (folderIcon == null || cardFolder == null || info == null) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        List<Animator> listAnim = new ArrayList<>(8);
        final AnimatorSet changeFolderIconAnimatorSet =
            AnimationManager.createInterruptAnimSet(6,
                AnimationManager.InterruptType.END);
        // Builds one animator list from the card's shrinking part and the folder icon's appearing
        // part, which share the same helper object and its pure folder icon overlay.
        CardFolderToFolderIconAnimator mAnimator = new CardFolderToFolderIconAnimator();
        listAnim.addAll(mAnimator.changeCardFolderAnim(cardFolder, launcher));
        listAnim.addAll(mAnimator.changeFolderIconAnim(cardFolder, folderIcon, launcher));
        changeFolderIconAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The overlay starts transparent so that its own animators fade it in.
                if (mAnimator.getPureFolderIcon() != null) {
                    mAnimator.getPureFolderIcon().setAlpha(0f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // On end the card folder is removed from its screen and the overlay from the drag
                // layer. The folder icon is then shown and added at the item's cell index, and the
                // database is written only if that add succeeds.
                long currentScreenId = info.getScreenId();
                launcher.getWorkspace().getScreenById(currentScreenId).removeView(cardFolder);
                if (mAnimator.getPureFolderIcon() != null) {
                    launcher.getDragLayer().removeView(mAnimator.getPureFolderIcon());
                }
                LauncherAnimUtils.showIcon(folderIcon, null);
                if (launcher.getWorkspace()
                    .addSingleCellToScreen(folderIcon, info.getGridCell().getCellIndex(), false)) {
                    ModelWriter.updateItemInDatabase(launcher, info);
                }
                speakShownFolderTts(launcher, false);
            }
        });
        changeFolderIconAnimatorSet.playTogether(listAnim);
        // Blur from the popup container is removed before the animation starts; on devices without
        // global blur, only the blur view is hidden.
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            PopupContainerWithArrow.removeBlur();
        } else if (PopupContainerWithArrow.getBlurView() != null) {
            PopupContainerWithArrow.getBlurView().setVisibility(View.GONE);
        }
        changeFolderIconAnimatorSet.start();
    }

    /**
     * 打开文件夹动画
     * @param context 上下文
     * @param folderIcon folderIcon
     * @param currentPage 当前编辑文件夹所属页
     */
    public void openFolder(Context context, FolderIcon folderIcon, int currentPage) {
        // Needs a folder and a Launcher context. It returns without animating if the background
        // view or the animator set cannot be created.
        if (folderIcon == null || folderIcon.getFolder() == null) {
            return;
        }

        if (!(context instanceof Launcher)) {
            return;
        }
        Folder folder = folderIcon.getFolder();
        Optional<View> optionalFolderBgView = CardFolderOpenAndCloseAnim.addFolderBackgroundView(folderIcon, currentPage, folder, true);
        if (!optionalFolderBgView.isPresent()) {
            return;
        }
        View mFolderBgImageView = optionalFolderBgView.get();
        // This call also ends any open/close animation still running and replaces mFolderAnimSet.
        Optional<AnimatorSet> optionalAnimatorSet = getAnimatorSetForFolderAnim(context, folderIcon, mFolderBgImageView, true, currentPage);
        if (!optionalAnimatorSet.isPresent()) {
            return;
        }
        FolderAnimType folderAnimType = CardFolderAnimUtils.getFolderAnimType(folderIcon, true);
        // The background view fades from opaque to transparent, with delay, duration and curve
        // chosen by the folder animation type for opening.
        Animator bgAlphaAnimator = CardFolderAnimUtils.getAlphaAnimation(mFolderBgImageView,
                folderAnimType.getBgAlphaAnimDelayTime(), folderAnimType.getBgAlphaAnimTime(),
                folderAnimType.getBgAlphaInterpolator(true), 1f, 0f);
        //添加打开文件夹的透明度动画
        setOpenFolderAlphaAnim(optionalAnimatorSet, folder.getFolderHeader());
        setOpenFolderAlphaAnim(optionalAnimatorSet, folder.getFolderPageIndicator());
        setOpenFolderAlphaAnim(optionalAnimatorSet, folder.getLiveFolderDetailBtn());
        // The icon's name fades out over 500 ms while the folder opens.
        Animator nameAlpha = CardFolderAnimUtils.getAlphaAnimation(folderIcon.getFolderName(), 0L, 500L,
            Curves.FRICTION_CURVES, 1f, 0f);
        // Items on the page being opened stay transparent for the whole animation and appear only
        // when it ends.
        addFolderAnimListener(optionalAnimatorSet.get(), folderIcon, currentPage);
        optionalAnimatorSet.get().playTogether(bgAlphaAnimator, nameAlpha);
        optionalAnimatorSet.get().start();
    }

    /**
     * Fades a view in from 0 to 1 over 250 ms after a 250 ms delay. play() with no ordering makes
     * it start with the rest of the set. The caller has already checked that the Optional holds a
     * set.
     */
    private void setOpenFolderAlphaAnim(Optional<AnimatorSet> optionalAnimatorSet, View view) {
        if (view == null) {
            return;
        }
        Animator anim = CardFolderAnimUtils.getAlphaAnimation(
                view, 250L, 250L, null, 0f, 1f);
        optionalAnimatorSet.get().play(anim);
    }

    /**
     * In RTL layouts page indexes are mirrored; for example with 3 pages, currentPage 0 maps to
     * page 2. The page's views are collected once, when the listener is built, not when the
     * animation starts.
     */
    private void addFolderAnimListener(Animator animator, FolderIcon folderIcon, int currentPage) {
        if (folderIcon == null || folderIcon.getFolder() == null
                || folderIcon.getFolder().getFolderWorkspace() == null) {
            return;
        }
        int page =
            RtlUtil.isLayoutRtl(folderIcon) ? folderIcon.getFolder().getFolderWorkspace().getPageCount() - 1 - currentPage : currentPage;
        List<View> folderViews =
            folderIcon.getFolder().getFolderWorkspace().getItemsInFolderPage(page, true, false, true);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                setAnimateViewsAlpha(folderViews, 0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setAnimateViewsAlpha(folderViews, 1);
            }
        });
    }

    /**
     * Only BubbleTextView items change; other views on the page keep their alpha.
     */
    private void setAnimateViewsAlpha(List<View> folderViews, int alpha) {
        for (View view : folderViews) {
            if (view instanceof BubbleTextView) {
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * back from small Folder to big Folder.
     * @param context 上下文
     * @param folder  折叠的文件夹实例
     * @param currentPage 当前页
     */
    public void backToFolder(Context context, Folder folder, int currentPage) {
        // Returns when there is no folder or the context is not a Launcher.
        if (folder == null) {
            return;
        }
        if (!(context instanceof Launcher)) {
            return;
        }
        // abort FolderWorkSpace
        folder.getFolderWorkspace().abortPageSlide();
        // Stops any page slide in progress and then sets the current page again, so the close
        // animation starts from a settled page.
        folder.setCurrentPage(folder.getCurrentPage());
        AnimatorSet bgAnimSet = getCfBackGroundAnimForCloseFolder(folder, (Launcher) context, currentPage);
        // If the background animation cannot be built, an empty set is used so the close still
        // runs and its end listener still fires.
        if (bgAnimSet == null) {
            bgAnimSet = AnimationManager.createInterruptAnimSet(5,
                AnimationManager.InterruptType.END);
        }
        // When the folder supplies its own icon close animator, the folder fades out in 100 ms
        // alongside it. Otherwise only the header, page indicator and detail button fade out, each
        // over 150 ms.
        if (folder.getFolderIconCloseAnimator().isPresent()) {
            Animator bgAlpha = CardFolderAnimUtils.getAlphaAnimation(folder, 0L, 100L, null, 1f, 0f);
            bgAnimSet.playTogether(bgAlpha, folder.getFolderIconCloseAnimator().get());
        } else {
            setCloseFolderAlphaAnim(bgAnimSet, folder.getFolderHeader());
            setCloseFolderAlphaAnim(bgAnimSet, folder.getFolderPageIndicator());
            setCloseFolderAlphaAnim(bgAnimSet, folder.getLiveFolderDetailBtn());
        }

        // During a gesture the set duration becomes 0, which overrides each child's duration so
        // the close jumps straight to its end state.
        if (LauncherAnimUtils.isGestureMoving()) {
            bgAnimSet.setDuration(0);
        }
        bgAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // On end, the folder icon's shown info is refreshed for the current page on
                // devices that are not lite.
                if (!Settings.isLiteDevice()) {
                    folder.updateFolderIconShowInfo(folder.getCurrentPage(), folder.getIsNeedAnim());
                }
            }
        });
        bgAnimSet.start();
    }

    /**
     * Fades a view from 1 to 0 over 150 ms with no delay, starting together with the rest of the
     * set.
     */
    private void setCloseFolderAlphaAnim(AnimatorSet bgAnimSet, View view) {
        if (view == null) {
            return;
        }
        Animator anim = CardFolderAnimUtils.getAlphaAnimation(
                view, 0, 150L, null, 1f, 0f);
        bgAnimSet.play(anim);
    }

    /**
     * Chooses the follow-up animation now, when the listener is built. A queued folder icon
     * animation is used when the list is not empty and the icon allows it; otherwise a CardFolder
     * releases any pending one.
     */
    private AnimatorListenerAdapter getEndListenerForCloseAnim(Launcher launcher, FolderIcon folderIcon) {
        Animator anim = null;
        if (!CardFolderIconAnimation.getInstance().getFolderIconAnimList().isEmpty()
            && FolderUtils.isShowCardFolderIconAnim(folderIcon)) {
            anim = CardFolderIconAnimation.getInstance().getFolderIconAnim(launcher, folderIcon);
        } else if (folderIcon instanceof CardFolder) {
            CardFolderIconAnimation.getInstance().releaseFolderIconAnim();
        }
        final Animator folderIconAnim = anim;
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (folderIcon == null) {
                    return;
                }
                // When the close ends, the chosen icon animation starts and the icon is made fully
                // visible. Its workspace and edit content are restored, and launcher visibility is
                // restored, only when both exist.
                if (folderIconAnim != null) {
                    folderIconAnim.start();
                }
                folderIcon.setVisibility(View.VISIBLE);
                folderIcon.setAlpha(1f);
                if (folderIcon.getFolderWorkspace().isPresent() && folderIcon.getCurrentEditContent() != null) {
                    folderIcon.getFolderWorkspace().get().setVisibility(View.VISIBLE);
                    folderIcon.getFolderWorkspace().get().setAlpha(1f);
                    folderIcon.getCurrentEditContent().setVisibility(View.VISIBLE);
                    folderIcon.getCurrentEditContent().setAlpha(1f);
                    LauncherVisibleUtils.restoreVisibleForLauncher();
                }
            }
        };
    }

    /**
     * Returns null when the background view or the animator set cannot be created; backToFolder
     * then uses an empty set instead.
     */
    private AnimatorSet getCfBackGroundAnimForCloseFolder(Folder folder, Launcher launcher, int currentPage) {
        if (folder == null) {
            return null;
        }
        FolderIcon folderIcon = folder.getFolderIcon();
        Optional<View> optionalFolderBgView = CardFolderOpenAndCloseAnim.addFolderBackgroundView(folderIcon, currentPage, folder, false);
        if (!optionalFolderBgView.isPresent()) {
            return null;
        }
        View mFolderBgImageView = optionalFolderBgView.get();
        AnimatorSet animSet =
            getAnimatorSetForFolderAnim(launcher, folderIcon, mFolderBgImageView, false, currentPage)
                .orElse(null);
        if (animSet == null) {
            return null;
        }
        // The background starts transparent in both cases. When the card folder is being removed
        // it stays transparent; otherwise it fades in with the close-type timing and the name
        // fades in over 500 ms.
        if (CardFolderAnimUtils.isCardFolderRemove(launcher, folder)) {
            mFolderBgImageView.setAlpha(0f);
        } else {
            mFolderBgImageView.setAlpha(0f);
            FolderAnimType folderAnimType = CardFolderAnimUtils.getFolderAnimType(folderIcon, false);
            animSet.playTogether(
                CardFolderAnimUtils.getAlphaAnimation(mFolderBgImageView,
                    folderAnimType.getBgAlphaAnimDelayTime(),
                    folderAnimType.getBgAlphaAnimTime(),
                    folderAnimType.getBgAlphaInterpolator(false), 0f, 1f),
                CardFolderAnimUtils.getAlphaAnimation(folderIcon.getFolderName(), 0L, 500L,
                    getIosCurve(), 0f, 1f));
        }
        animSet.addListener(getEndListenerForCloseAnim(launcher, folderIcon));
        return animSet;
    }

    /**
     * 获取IOS动画Curve
     * @return 动画Curve
     */
    public TimeInterpolator getIosCurve() {
        // Loads the interpolator on first call with a launcher present, then returns the cached
        // one; it returns null if no launcher has existed yet.
        Launcher launcher = Launcher.getLauncher();
        if (mIosCurve == null && launcher != null) {
            mIosCurve = LauncherAnimUtils.loadInterpolator(launcher, android.R.interpolator.fast_out_slow_in);
        }
        return mIosCurve;
    }

    private Optional<AnimatorSet> getAnimatorSetForFolderAnim(Context context, FolderIcon folderIcon, View cfBackgroundImage, boolean isOpenFolder, int currentPage) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null || folderIcon == null
                || folderIcon.getFolder() == null) {
            return Optional.empty();
        }
        // Target scale and translation of the folder background. They are shared by the background
        // listener and, through itemAnimParam, by the cell item animations, so all of them end in
        // the same place.
        PointF folderTargetScale = CardFolderOpenAndCloseAnim.getFolderTargetScale(context, folderIcon); // folder背景缩放比
        PointF folderTargetTrans = CardFolderOpenAndCloseAnim.getFolderTargetTrans(launcher, folderIcon); // 背景偏移值
        Optional<ValueAnimator.AnimatorUpdateListener> optionalUpdateListener = CardFolderOpenAndCloseAnim.getFolderScaleBgAnimlistener(
                cfBackgroundImage, folderIcon, folderTargetTrans, folderTargetScale, isOpenFolder);
        if (!optionalUpdateListener.isPresent()) {
            return Optional.empty();
        }
        // A fraction running from 0 to 1 drives the background listener; its duration depends on
        // the icon and on whether the folder opens or closes.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(optionalUpdateListener.get());
        valueAnimator.setDuration(
            CardFolderAnimUtils.getOpenFolderAnimTime(folderIcon, isOpenFolder));
        // end the old animation first
        if (null != mFolderAnimSet && mFolderAnimSet.isRunning()) {
            // end() fires the old set's end listener at once, which resets its icon, clears
            // mHideFolderViews and nulls the field before the new set is assigned.
            mFolderAnimSet.end();
        }

        // The interrupt id differs between opening and closing; both use InterruptType.END.
        mFolderAnimSet = AnimationManager.createInterruptAnimSet(
            isOpenFolder ? 517 : 519, AnimationManager.InterruptType.END);

        mFolderAnimSet.playTogether(valueAnimator);
        mFolderAnimSet.addListener(getStartAndEndListenerOfOpenCloseAnim(folderIcon,
            cfBackgroundImage, launcher.getDragLayer(), isOpenFolder));
        CellAnimItem.ItemAnimParam itemAnimParam = new CellAnimItem.ItemAnimParam();
        itemAnimParam.setFolderIcon(folderIcon)
                .setFolderTargetScalePoint(folderTargetScale)
                .setFolderTargetTransPoint(folderTargetTrans)
                .setIsOpenFolder(isOpenFolder)
                .setIosCurve(getIosCurve());
        // Per-cell item animations for the current page are added to the same set, so they share
        // its start and end listeners.
        CardFolderOpenAndCloseAnim.addCellAnimationItems(mFolderAnimSet, itemAnimParam, currentPage); // 给动画集合里添加items
        return Optional.ofNullable(mFolderAnimSet);
    }

    /**
     * The start listener hides the icon's marks and preview background and sets the global
     * open/close flag. It then lets initBeforeAnim collect the views to hide. The end listener
     * undoes each step and closes the trace opened at start.
     */
    private Animator.AnimatorListener getStartAndEndListenerOfOpenCloseAnim(FolderIcon folderIcon,
        View cfBackgroundImage, DragLayer dragLayer, boolean isOpenFolder) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // resetAfterAnim must run before the list is cleared, because it receives
                // mHideFolderViews to restore those views.
                CardFolderOpenAndCloseAnim.resetAfterAnim(folderIcon, cfBackgroundImage, dragLayer, mHideFolderViews,
                    isOpenFolder);
                mFolderAnimSet = null;
                mHideFolderViews.clear();
                CardFolderAnimUtils.setIsOpenCloseAnimDoing(false);
                folderIcon.setHideMarkFlag(false);
                folderIcon.getPreviewBackground().setVisibility(View.VISIBLE);
                folderIcon.setIsOpenAnimation(false);
                folderIcon.showReturnHomeFolderMark();
                Logger.info("CardFolderAnimation",
                    String.format(Locale.ENGLISH, "card folder anim end, isOpenFolder:%b", isOpenFolder));
                PerfTestUtils.endTraceForBeta();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                PerfTestUtils.beginTraceForBeta(isOpenFolder ? "openFolderAnim" : "closeFolderAnim");
                folderIcon.setHideMarkFlag(true);
                folderIcon.getPreviewBackground().setVisibility(View.INVISIBLE);
                folderIcon.setIsOpenAnimation(true);
                folderIcon.invalidate();
                CardFolderAnimUtils.setIsOpenCloseAnimDoing(true);
                CardFolderOpenAndCloseAnim.initBeforeAnim(folderIcon, isOpenFolder, mHideFolderViews);
                Logger.info("CardFolderAnimation",
                    String.format(Locale.ENGLISH, "card folder anim start, isOpenFolder:%b", isOpenFolder));
            }
        };
    }

    /**
     * True only while the current open/close set exists and is running.
     */
    public boolean isAnimRunning() {
        return mFolderAnimSet != null && mFolderAnimSet.isRunning();
    }

    /**
     * Ending jumps the animation to its final values and runs its end listener, so state is reset
     * at once rather than left half-done.
     */
    public void endAnimation() {
        if (isAnimRunning()) {
            mFolderAnimSet.end();
        }
    }

    /**
     * Holder class whose static initializer creates the single instance on first access.
     */
    private static class SingletonHolder {
        private static final CardFolderAnimation CARD_FOLDER_ANIMATION = new CardFolderAnimation();
    }
}
