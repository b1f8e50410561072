/*
 * Builds the animators that turn a folder icon into a card folder on the Launcher's DragLayer.
 * getFolderIconScaleAnim is the entry point and appends to the caller's list: a bitmap of the
 * folder is moved, grown and faded out, while a card folder image is moved, grown from preview
 * size to 1.1 times, faded in and then settled back to 1.0 with an overshoot. moveAnimation adds
 * each image to the DragLayer only when its move starts, and correctMoveCoordinates adjusts the
 * copied start and end points at that moment. The DragLayer's move-view-animating flag is set when
 * move layout params are built and cleared when a move ends. Cleanup listeners remove the
 * temporary images, notify the conversion's end listener and start the tips and repulsion
 * animations.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.huawei.android.launcher.ChangeFolderToCardFolder;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderGuideAnimationManager;
import com.huawei.android.launcher.cardfolder.CardFolderGuideView;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.model.iconhelper.IconHelperManager;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.gravity.animation.GravityAnimationGenerator;
import com.huawei.gravity.animation.GravityAnimator;

import java.util.List;
import java.util.Optional;

/**
 * This class is a find area animation.
 */
public class FindAreaAnim {
    /**
     * Private so that the only instance is the one held by SingletonHolder.
     */
    private FindAreaAnim() {
    }

    /**
     * Get current instance.
     *
     * @return the instance
     */
    public static synchronized FindAreaAnim getInstance() {
        // The instance is created when SingletonHolder is first loaded, which happens on the first
        // call here.
        return SingletonHolder.CARD_FOLDER_ANIMATION;
    }

    /**
     * Animation for create card folder. Hides the folder name, and at the
     * animation end removes the folder icon from its parent.
     *
     * @param folderIcon cardFolder icon
     * @param isHotSeatView cur icon in hotseat
     * @param itemInfo the icon item info
     * @return the animation
     */
    public ValueAnimator getFolderNameOpacityAnim(final FolderIcon folderIcon,
            final boolean isHotSeatView,final ItemInfo itemInfo) {
        // A null icon yields a bare animator with no listener, so nothing is removed when it runs.
        if (folderIcon == null) {
            Logger.err("FindAreaAnim", "getFolderNameOpacityAnim parmms error");
            return new ValueAnimator();
        }
        // The name is hidden as soon as this animator is built, not when it starts. No update
        // listener is attached, so the 0-to-1 values drive no view; the animator acts as a 100 ms
        // delay before the end listener.
        folderIcon.mFolderName.setAlpha(0);
        ValueAnimator nameAlphaAnim = ValueAnimator.ofFloat(0f, 1f);
        nameAlphaAnim.setDuration(100);
        // when the animation ends, remove the original icon
        nameAlphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the icon is removed whether
                // the animation finishes or is cancelled.
                resetWhenNameOpacityAnimEnd(isHotSeatView,folderIcon,itemInfo);
            }
        });
        return nameAlphaAnim;
    }

    private void resetWhenNameOpacityAnimEnd(final boolean isHotSeatView,
            FolderIcon folderIcon, ItemInfo itemInfo) {
        if (folderIcon == null) {
            Logger.info("FindAreaAnim", "resetWhenNameOpacityAnimEnd params error");
            return;
        }
        // remove the origin icon after animation
        if (isHotSeatView) {
			// Hotseat icons are removed through the Launcher's hotseat layout, not through the
			// icon's own parent.
			removeFromHotseat(folderIcon);
			Logger.info("FindAreaAnim", "remove folderIcon in hotseat");
		} else {
			// Workspace icons are removed from whatever ViewGroup holds them. An already detached
			// icon has no parent and only logs the failure.
			ViewParent parent = folderIcon.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(folderIcon);
				Logger.info("FindAreaAnim", "remove folderIcon in workspace success");
			} else {
				Logger.info("FindAreaAnim", "remove folderIcon in workspace failed");
			}
		}

        // This runs in both branches, after the removal, so the page snap happens once the icon is
        // gone.
        IconHelperManager.get().getIconHelper(null, itemInfo).snapToCurrentPage();
    }

	private void removeFromHotseat(FolderIcon folderIcon) {
		if (folderIcon == null) {
			return;
		}
		Launcher launcher = Launcher.getLauncher();
		// Each link of the chain is checked, and the removal is silently skipped if any of them is
		// missing.
		if (launcher != null && launcher.getHotseat() != null && launcher.getHotseat().getLayout() != null) {
			launcher.getHotseat().getLayout().removeView(folderIcon);
		}
	}

    /**
     * Animation for create card folder. Icon unread scale from one to zero.
     *
     * @param folderIcon cardFolder icon
     * @return the animation
     */
    public ObjectAnimator getFolderUnreadOpacityAnim(final FolderIcon folderIcon) {

        // There is no null check here. The property runs from 1 to 0 over 100 ms with no start
        // delay, so it plays as soon as its set starts.
        ObjectAnimator iconUnreadAlphaAnim = ObjectAnimator.ofFloat(folderIcon,
                FolderIcon.UNREAD_SCALE_PROPERTY, 1f, 0f);
        iconUnreadAlphaAnim.setDuration(100);
        return iconUnreadAlphaAnim;
    }

    /**
     * Animation for create card folder. Folder icon image scales from one to
     * 1.1 times the card folder size.
     *
     * @param animList cardFolder animation list
     * @param cardFolder cardFolder
     * @param folderIcon cardFolder icon
     * @param config the animation config item info
     * @param changeFolderToCardFolder the folder to card folder runnable item info
     */
    public void getFolderIconScaleAnim(List<Animator> animList,final CardFolder cardFolder,final FolderIcon folderIcon,
            AnimatorConfig config,ChangeFolderToCardFolder changeFolderToCardFolder) {
        // Any failed precondition returns before anything is added, leaving the caller's list
        // unchanged.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null || config == null) {
            return;
        }
        if (cardFolder == null || cardFolder.getCardFolderCalculator() == null) {
            return;
        }
        if (folderIcon == null) {
            return;
        }
        final Launcher launcher = Launcher.getLauncher();
        // folder image width and height
        int folderWidthSize = FolderIcon.calculatePreviewSizeNotEdge(launcher);
        // The preview size is used for both bitmap dimensions. The last argument is the preview
        // size minus the icon size.
        Bitmap folderPictureBitmap = folderIcon.createFolderIconBitmap(folderIcon, folderWidthSize,
                folderWidthSize, launcher,
                folderWidthSize - (int) CellNumCalculator.getInstance(launcher).getIconSize(true));
        // This view is not attached here; moveAnimation adds it to the DragLayer when the move
        // starts.
        final ImageView folderIconImg = new ImageView(launcher);
        folderIconImg.setImageBitmap(folderPictureBitmap);
        // scaleX animator
        final ValueAnimator scaleXAnim = LauncherAnimUtils.ofFloat(new float[] { 0, 1 });
        scaleXAnim.setDuration(400).setStartDelay(100);
        scaleXAnim.addUpdateListener(animation -> {
            final float fraction = Curves.SHARP.getInterpolation(animation.getAnimatedFraction());
            // The total scale is recomputed each frame, so the end size is 1.1 times the card
            // width. Example: card width 440 and preview 200 give 440*1.1/200-1 = 1.42, so the
            // scale runs from 1 up to 2.42.
            float totalScale = (cardFolder.getCardFolderCalculator().getCardFolderWidth() * 1.1f / folderWidthSize - 1);
            folderIconImg.setScaleX(fraction * totalScale + 1);
        });
        // scaleY animator
        final ValueAnimator scaleYAnim = LauncherAnimUtils.ofFloat(new float[] { 0, 1 });
        scaleYAnim.setDuration(400).setStartDelay(100);
        scaleYAnim.addUpdateListener(animation -> {
            final float fraction = Curves.SHARP.getInterpolation(animation.getAnimatedFraction());
            // The square preview width is also used as the base height, so the height ends at 1.1
            // times the card height.
            float totalScale = (cardFolder.getCardFolderCalculator().getCardFolderHeight() * 1.1f / folderWidthSize - 1);
            folderIconImg.setScaleY(fraction * totalScale + 1);
        });
        // move animator
        final Optional<ValueAnimator> moveOptional = moveAnimation(cardFolder,
                folderIconImg,config, 0);
        // The move is empty when the config or DragLayer is missing. In that case the image is
        // never added to the DragLayer.
        ValueAnimator moveAnim = moveOptional.orElse(null);
        if (moveAnim != null) {
            // The 100 ms delay lines the move up with both scale animators.
            moveAnim.setStartDelay(100);
            animList.add(moveAnim);
        }
        // folder alpha animator, from one to zero
        animList.add(getFolderOpacityAnim(folderIconImg));
        animList.add(scaleXAnim);
        animList.add(scaleYAnim);
        // card folder icon scale animation
        final ImageView cardFolderIconImg = getCardFolderIconScaleAnim(animList,
                cardFolder, folderIconImg,config,changeFolderToCardFolder);
        // add the card folder guide tips animation
        if (launcher.getDragLayer() == null) {
            return;
        }
        getCardFolderTipsAnim(animList, cardFolder,
                config, cardFolderIconImg, launcher.getDragLayer().getCardFolderGuideView());
    }

    /**
     * Animation for create cardFolder. Card folder name alpha.
     * @param cardFolderNameTextView cardFolder name text view
     * @param cardFolder cardFolder
     * @param launcher the launcher activity
     * @param cardFolderGuideView the card folder guide view
     * @return the animation
     */
    public ValueAnimator getCardFolderNameOpacityAnim(View cardFolderNameTextView,
            final CardFolder cardFolder, final Launcher launcher,final CardFolderGuideView cardFolderGuideView) {
        // The fallback animator has no listener, so the repulsion animation is not started either.
        if (cardFolderNameTextView == null || launcher == null || launcher.getDragLayer() == null) {
            return new ValueAnimator();
        }
        // card folder name alpha from 0 to 1
        ObjectAnimator cardFolderNameTextAlphaAnim;
        // When a guide view exists, alpha animates from 0 to 0, so the name stays hidden but the
        // animator still runs and fires its start listener.
        if (cardFolderGuideView == null) {
            cardFolderNameTextAlphaAnim = ObjectAnimator.ofFloat(cardFolderNameTextView, "alpha", 0f, 1f);
        } else {
            cardFolderNameTextAlphaAnim = ObjectAnimator.ofFloat(cardFolderNameTextView, "alpha", 0f, 0f);
        }
        cardFolderNameTextAlphaAnim.setDuration(150);
        cardFolderNameTextAlphaAnim.setInterpolator(new LinearInterpolator());
        // The 600 ms delay sets when the fade and the start listener run relative to the rest of
        // the set.
        cardFolderNameTextAlphaAnim.setStartDelay(600);
        cardFolderNameTextAlphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // start repulsion animation
                startRepulsionAnimation(cardFolder);
            }
        });
        return cardFolderNameTextAlphaAnim;
    }
    /**
     * Forwards to the guide animation manager, which appends its tip animators to the same list.
     * The card folder image can be null here.
     */
    private void getCardFolderTipsAnim(List<Animator> animList, CardFolder cardFolder,
            AnimatorConfig config, ImageView cardFolderIconImg, CardFolderGuideView cardFolderGuideView) {
        if (cardFolder == null) {
            return;
        }
        if (config == null) {
            return;
        }
        CardFolderGuideAnimationManager.getInstance()
                .addCardFolderTipAnimationAfterChangeToCardFolder(
                        animList, cardFolder,config, cardFolderIconImg,cardFolderGuideView);
    }

    /**
     * Animation for create cardFolder. Card folder scales from the folder
     * preview size to 1.1 times its size.
     *
     * @param animList the list of the cur animations item info
     * @param cardFolder cardFolder
     * @param folderIconImg folderIcon image
     * @param animatorConfig animator config info
     * @param changeFolderToCardFolder the folder to card folder runnable item info
     * @return the animation
     */
    private ImageView getCardFolderIconScaleAnim(List<Animator> animList,
            CardFolder cardFolder, ImageView folderIconImg,
            AnimatorConfig animatorConfig,ChangeFolderToCardFolder changeFolderToCardFolder) {
        // A null result leaves the folder image without a matching card image, and no end callback
        // is registered.
        if (Launcher.getLauncher() == null || cardFolder == null || animatorConfig == null) {
            return null;
        }
        if (cardFolder.getCardFolderCalculator() == null) {
            return null;
        }
        final Launcher launcher = Launcher.getLauncher();
        // imageType 1 below makes correctMoveCoordinates size this view to the full card folder
        // and shift its start point.
        final ImageView cardFolderIconImg = new ImageView(launcher);

        // moveAnim, from folder postion to card folder position
        final Optional<ValueAnimator> moveAnimOption = moveAnimation(cardFolder,
                cardFolderIconImg,animatorConfig,1);
        ValueAnimator moveAnim = moveAnimOption.orElse(null);
        if (moveAnim != null) {
            // register a listener to call back view to folder after animation end
            addCardFolderEndListener(moveAnim, changeFolderToCardFolder);
            animList.add(moveAnim);
        }

        // scaleX animator
        final ValueAnimator scaleXAnim = LauncherAnimUtils
                .ofFloat(new float[] { 0, 1 });
        scaleXAnim.setDuration(400).setStartDelay(100);
        final int folderIconPreviewSize = FolderIcon.calculatePreviewSizeNotEdge(launcher);
        scaleXAnim.addUpdateListener(animation -> {
            final float fraction = Curves.SHARP.getInterpolation(animation.getAnimatedFraction());
            // The start scale maps the full-size card image back to preview size. Example: preview
            // 200 and width 440 give 0.4545, so at fraction 0 the image is 200 wide and at
            // fraction 1 it is 484 wide. Frame by frame this matches the folder image's width, so
            // the cross-fade lines up.
            float startScale = folderIconPreviewSize / (float) cardFolder.getCardFolderCalculator().getCardFolderWidth();
            cardFolderIconImg.setScaleX(startScale + (1.1f - startScale) * fraction);
        });
        // The bitmap is set when the zoom starts, not when the animator is built.
        addCardFolderZoomInStartListener(launcher, scaleXAnim, cardFolder, cardFolderIconImg);

        // scaleY animator
        final ValueAnimator scaleYAnim = LauncherAnimUtils
                .ofFloat(new float[] { 0, 1 });
        scaleYAnim.setDuration(400).setStartDelay(100);
        scaleYAnim.addUpdateListener(animation -> {
            final float fraction = Curves.SHARP.getInterpolation(animation.getAnimatedFraction());
            float startScale = folderIconPreviewSize / (float) cardFolder.getCardFolderCalculator().getCardFolderHeight();
            cardFolderIconImg.setScaleY(startScale + (1.1f - startScale) * fraction);
        });
        // card folder alpha from 0 to 1
        animList.add(getCardFolderOpacityAnim(cardFolderIconImg));
        animList.add(scaleXAnim);
        animList.add(scaleYAnim);

        // Appends the overshoot settle from 1.1 back to 1.0 and the listener that removes both
        // images.
        getCardFolderZoomOutAnim(animList, folderIconImg, cardFolderIconImg,cardFolder,animatorConfig);

        return cardFolderIconImg;
    }

    private void addCardFolderZoomInStartListener(Launcher launcher, ValueAnimator scaleXAnim,
            CardFolder cardFolder, ImageView cardFolderIconImg) {
        // If any argument is missing, no listener is added, so the card image never receives a
        // bitmap.
        if (launcher == null || scaleXAnim == null || cardFolder == null
                || launcher.getDragLayer() == null || cardFolderIconImg == null) {
            return;
        }
        // The listener is attached to scaleX only, so the bitmap is created once per run.
        scaleXAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                final CardFolderGuideView cardFolderGuideView = launcher
                        .getDragLayer()
                        .getCardFolderGuideView();
                // The flag is true when a guide view exists and is passed on to choose how the
                // drag bitmap is created.
                final boolean noCreateCardAnimation = cardFolderGuideView != null;
                cardFolderIconImg.setImageBitmap(cardFolder
                        .createCardDragBitmapInCreateCardAnimation(noCreateCardAnimation));
            }
        });
    }

    private void addCardFolderEndListener(ValueAnimator moveAnim,
            ChangeFolderToCardFolder changeFolderToCardFolder) {
        // using move animation end add a listener to call back when animator end
        // call back
        moveAnim.setStartDelay(100);
        moveAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                doMoveCardFolderAnimationEnd(changeFolderToCardFolder, false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Android calls onAnimationEnd after onAnimationCancel, so this listener is
                // removed first; otherwise createCardFolderEnd would run twice, the second time
                // with isCancel false.
                if (animation != null) {
                    animation.removeListener(this);
                }
                doMoveCardFolderAnimationEnd(changeFolderToCardFolder, true);
            }
        });
    }

    private void doMoveCardFolderAnimationEnd(ChangeFolderToCardFolder changeFolderToCardFolder,
            boolean isCancel) {
        // With no conversion object or no end listener, nobody is notified of the end or the
        // cancel.
        if (changeFolderToCardFolder == null) {
            return;
        }
        if (changeFolderToCardFolder.getmCreateCardFolderEndListener() == null) {
            return;
        }
        // Passes the conversion's list and folder-add values together with whether the move was
        // cancelled.
        changeFolderToCardFolder.getmCreateCardFolderEndListener().createCardFolderEnd(
                changeFolderToCardFolder.getmList(),
                changeFolderToCardFolder.getmFolderAdd(),
                isCancel);
    }

    /**
     * Animation for create cardFolder. Card folder scale from 1.1 to 1.
     *
     * @param animList the list of the cur animations item info
     * @param folderIconImg the folder icon image view
     * @param cardFolderIconImg the card folder icon image view
     * @param cardFolder the card folder
     * @param animatorConfig animator config info
     */
    private void getCardFolderZoomOutAnim(List<Animator> animList, ImageView folderIconImg,
            ImageView cardFolderIconImg,CardFolder cardFolder,
            AnimatorConfig animatorConfig) {
        // Either image missing means there is nothing to settle or clean up, so no animators are
        // added.
        if (folderIconImg == null || cardFolderIconImg == null) {
            return;
        }

        // scaleX, Interpolator is OvershootInterpolator
        final ValueAnimator scaleXAnim = ObjectAnimator.ofFloat(cardFolderIconImg,
                "scaleX", 1.1f, 1f);
        // The first growth phase ends at 100+400 = 500 ms, so the settle starts exactly when the
        // image reaches 1.1 and ends at 1100 ms.
        scaleXAnim.setDuration(600).setStartDelay(500);
        scaleXAnim.setInterpolator(CardFolderAnimConstant.OVERSHOOT_INTERPOLATOR);
        // scaleY, Interpolator is OvershootInterpolator
        final ValueAnimator scaleYAnim = ObjectAnimator.ofFloat(cardFolderIconImg,
                "scaleY", 1.1f, 1f);
        scaleYAnim.setDuration(600).setStartDelay(500);
        scaleYAnim.setInterpolator(CardFolderAnimConstant.OVERSHOOT_INTERPOLATOR);
        // when animation end remove two animation image
        final Launcher launcher = Launcher.getLauncher();
        // The cleanup listener is on scaleY only, so the images are removed once.
        scaleYAnim.addListener(getEndAnimatorListener(cardFolderIconImg,folderIconImg,
                launcher,cardFolder,animatorConfig));
        animList.add(scaleXAnim);
        animList.add(scaleYAnim);
    }

    private AnimatorListenerAdapter getEndAnimatorListener(final ImageView cardFolderIconImg,
            final ImageView folderIconImg, final Launcher launcher,final CardFolder cardFolder,
            final AnimatorConfig animatorConfig) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on a normal end, and also after a cancel because Android calls
                // onAnimationEnd then too.
                removeImage(launcher,cardFolderIconImg,folderIconImg,cardFolder,animatorConfig);
            }
        };
    }

    private void removeImage(final Launcher launcher, final ImageView cardFolderIconImg,
            final ImageView folderIconImg,final CardFolder cardFolder,
            final AnimatorConfig animatorConfig) {
        if (launcher == null || cardFolder == null) {
            return;
        }
        if (launcher.getDragLayer() == null) {
            return;
        }
        if (animatorConfig == null) {
            return;
        }
        final CardFolderGuideView cardFolderGuideView
                = launcher.getDragLayer().getCardFolderGuideView();
        // With a guide view, only the folder image is removed. The card image stays in the
        // DragLayer, and the real card folder's workspace and name alpha are not restored here.
        if (cardFolderGuideView != null) {
            launcher.getDragLayer().removeView(folderIconImg);
        } else {
            launcher.getDragLayer().removeView(cardFolderIconImg);
            launcher.getDragLayer().removeView(folderIconImg);
            // The real card folder's workspace and name are made fully visible as the temporary
            // images are removed.
            cardFolder.getCardFolderWorkspace().setAlpha(1.0f);
            cardFolder.mFolderName.setAlpha(1.0f);
        }
    }

    /**
     * Create a value animator from 0 to 1.
     *
     * @param view the view
     * @return the animation
     */
    private ValueAnimator getCardFolderOpacityAnim(final View view) {
        if (view == null) {
            return new ValueAnimator();
        }
        // Alpha is zeroed at build time, so the image is invisible from the moment its move adds
        // it (100 ms) until the fade starts (200 ms).
        view.setAlpha(0f);
        // card folder alpha from 0 to 1
        final ObjectAnimator cardFolderAlphaAnim = ObjectAnimator.ofFloat(view,
                "alpha", 0f, 1f);
        cardFolderAlphaAnim.setDuration(100);
        cardFolderAlphaAnim.setInterpolator(new LinearInterpolator());
        // Requests a layout each frame, as the move animator does for the DragLayer.
        cardFolderAlphaAnim.addUpdateListener(animation -> view.requestLayout());
        cardFolderAlphaAnim.setStartDelay(200);
        return cardFolderAlphaAnim;
    }

    /**
     * Create a value animator from 1 to 0.
     *
     * @param view the view
     * @return the animation
     */
    private ValueAnimator getFolderOpacityAnim(final View view) {
        if (view == null) {
            return new ValueAnimator();
        }
        final ObjectAnimator folderAlphaAnim = ObjectAnimator.ofFloat(view,
                "alpha", 1f, 0f);
        folderAlphaAnim.setDuration(100);
        folderAlphaAnim.setInterpolator(new LinearInterpolator());
        // Ends at 350 ms, 50 ms after the card image is fully opaque, so no frame shows neither
        // image.
        folderAlphaAnim.setStartDelay(250);
        return folderAlphaAnim;
    }

    /**
     * Start point, end point and image type of a move animation.
     */
    private static class Config {
        /**
         * This is a copy of the config's start point. correctMoveCoordinates may shift it, and the
         * copy leaves the caller's config untouched.
         */
        private Point mStartPoint;
        private Point mEndPoint;
        /**
         * 0 marks the folder image and 1 marks the card folder image; this selects the coordinate
         * correction.
         */
        private int mImageType;

        /**
         * The points are allocated here so that set() can be called on them right away.
         */
        Config() {
            this.mStartPoint = new Point();
            this.mEndPoint = new Point();
        }
    }

    private DragLayer.LayoutParams getMoveAnimationLayoutParams(final View view,int imageType) {
        // Each missing dependency falls back to zero-size params, and the moving flag is then not
        // set.
        if (Launcher.getLauncher() == null) {
            return new DragLayer.LayoutParams(0, 0);
        }
        if (view == null) {
            return new DragLayer.LayoutParams(0, 0);
        }
        if (Launcher.getLauncher().getDragLayer() == null) {
            return new DragLayer.LayoutParams(0, 0);
        }
        final Launcher launcher = Launcher.getLauncher();
        final int previewSize = FolderIcon.calculatePreviewSizeNotEdge(launcher);
        DragLayer.LayoutParams layoutParams = null;
        // The folder image is a preview-sized square. The card image is a fresh, unmeasured view,
        // so its measured size is 0 until correctMoveCoordinates sets the card folder size.
        if (imageType == 0) {
            layoutParams = new DragLayer.LayoutParams(previewSize, previewSize);
        } else {
            layoutParams = new DragLayer.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Custom positioning makes the DragLayer place the view by the X and Y values the update
        // listener writes.
        layoutParams.setIsCustomPosition(true);
        // The flag is set while the animators are being built and is cleared in the move's
        // onAnimationEnd.
        launcher.getDragLayer().setMoveViewAnimating(true);
        return layoutParams;
    }

    /**
     * move animation.
     *
     * @param cardFolder card folder
     * @param moveView move view to add
     * @param config animator config
     * @param imageType 1-cardfolder img,0-folder img
     * @return move animator
     */
    private Optional<ValueAnimator> moveAnimation(final CardFolder cardFolder,final View moveView,
            final AnimatorConfig config,final int imageType) {
        if (moveView == null) {
            return Optional.empty();
        }
        if (config == null) {
            return Optional.empty();
        }
        if (Launcher.getLauncher() == null) {
            return Optional.empty();
        }
        if (Launcher.getLauncher().getDragLayer() == null) {
            return Optional.empty();
        }
        final DragLayer dragLayer = Launcher.getLauncher().getDragLayer();
        final DragLayer.LayoutParams layoutParams = getMoveAnimationLayoutParams(moveView,imageType);

        // Each move gets its own Config, so correcting one image's points does not affect the
        // other move built from the same AnimatorConfig.
        final Config findAreaConfig = new Config();
        findAreaConfig.mStartPoint.set(config.getStartPoint().x, config.getStartPoint().y);
        findAreaConfig.mEndPoint.set(config.getEndPoint().x, config.getEndPoint().y);
        findAreaConfig.mImageType = imageType;

        final ValueAnimator moveAnimator = ValueAnimator.ofFloat(0f, 1f);
        // A zero duration in the config means the default of 500 ms is used.
        moveAnimator.setDuration(config.getDuration() == 0 ? 500 : config.getDuration());
        moveAnimator.setInterpolator(config.getInterpolator() == null ? new LinearInterpolator() :
                config.getInterpolator());
        moveAnimator.addUpdateListener(animation -> {
            // The offsets are read every frame, so the corrections applied at start take effect.
            // Example: start (100,800) and end (300,400) at value 0.5 give the position (200,600).
            int xMove = findAreaConfig.mEndPoint.x - findAreaConfig.mStartPoint.x;
            int yMove = findAreaConfig.mEndPoint.y - findAreaConfig.mStartPoint.y;
            float value = (float) animation.getAnimatedValue();
            // The int cast truncates the offset toward zero before it is added to the start point.
            layoutParams.setX(findAreaConfig.mStartPoint.x + (int) (xMove * value));
            layoutParams.setY(findAreaConfig.mStartPoint.y + (int) (yMove * value));
            dragLayer.requestLayout();
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Coordinates are corrected and the view is attached only at start. Before that
                // the view is detached and its layout params are not yet adjusted.
                correctMoveCoordinates(cardFolder, findAreaConfig, config, layoutParams);
                dragLayer.addView(moveView, layoutParams);
                if (UnifiedBlurUtils.isSupportGlobalBlur()) {
                    PopupContainerWithArrow.removeBlurViewForeground();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (config.getEndRunnable() != null) {
                    // Both images' moves are built from the caller's same config, so a shared end
                    // runnable runs once at the end of each move.
                    config.getEndRunnable().run();
                }
                // The first move to end clears the DragLayer's flag, even if the other move is
                // still running.
                dragLayer.setMoveViewAnimating(false);
            }
        });
        // On this path the animator is never null, so the Optional is always present.
        return Optional.ofNullable(moveAnimator);
    }

    private void correctMoveCoordinates(final CardFolder cardFolder,final Config moveConfig,
            final AnimatorConfig config,final DragLayer.LayoutParams layoutParams) {
        if (Launcher.getLauncher() == null) {
            return;
        }
        if (config == null) {
            return;
        }
        if (moveConfig == null) {
            return;
        }
        if (cardFolder == null || cardFolder.getCardFolderCalculator() == null) {
            return;
        }
        final Launcher launcher = Launcher.getLauncher();
        // move animation start and end point correct
        layoutParams.setX(moveConfig.mStartPoint.x);
        layoutParams.setY(moveConfig.mStartPoint.y);

        // get correct move info
        final int cardFolderWidth = cardFolder.getCardFolderCalculator().getCardFolderWidth();
        final int cardFolderHeight = cardFolder.getCardFolderCalculator().getCardFolderHeight();
        final int previewSize = FolderIcon.calculatePreviewSizeNotEdge(launcher);
        final int cellWidth = (int) LauncherLayoutManager.getInstance()
                .getCurrentLayoutModel().getWorkspace().getCellWidth();
        // This is the slack between the span's cells and the card width. Example: cell 120, span 4
        // and width 440 give 480-440 = 40, so the end x shifts by 20 to centre the card in its
        // cells.
        final int cellXDiff = cellWidth *
                        cardFolder.getCardFolderCalculator().getCardFolderSpanX() - cardFolderWidth;
        moveConfig.mEndPoint.x += cellXDiff / 2;
        // coordinate conversion
        if (moveConfig.mImageType == 0) {
            // The preview square ends centred on the card. Example: card 440x300 and preview 200
            // shift the end by (120,50).
            moveConfig.mEndPoint.x += (cardFolderWidth - previewSize) / 2;
            moveConfig.mEndPoint.y += (cardFolderHeight - previewSize) / 2;
        } else if (moveConfig.mImageType == 1) {
            // The card image's start is moved up and left by the same half-difference, so its
            // centre begins at the folder preview's centre.
            moveConfig.mStartPoint.x = config.getStartPoint().x -
                    (cardFolderWidth - previewSize) / 2;
            moveConfig.mStartPoint.y = config.getStartPoint().y -
                    (cardFolderHeight - previewSize) / 2;
            // The card image is laid out at full card size, and the scale animators shrink it back
            // to preview size at the start.
            layoutParams.setWidth(cardFolderWidth);
            layoutParams.setHeight(cardFolderHeight);
        } else {
            // Other types keep only the span-centring shift on the end x.
            Logger.warn("FindAreaAnim", "correctMoveCoordinates unknown imgType="
                    + moveConfig.mImageType);
        }
    }

    private void startRepulsionAnimation(final View view) {
        if (Launcher.getLauncher() == null) {
            return;
        }
        // start repulsion coordinate
        final int[] coordinate = new int[2];
        // Converts the view's top-left to screen coordinates, then offsets it by half the measured
        // size to get its centre.
        view.getLocationOnScreen(coordinate);
        coordinate[0] += view.getMeasuredWidth() / 2;
        coordinate[1] += view.getMeasuredHeight() / 2;
        final Launcher launcher = Launcher.getLauncher();
        // Items in the current drop layout and in the hotseat are pushed away from the centre,
        // within a radius derived from the view's size.
        final GravityAnimator repulsionAnim = GravityAnimationGenerator
                .createRepulsionAnimation(
                        coordinate,
                        GravityAnimationGenerator.calculateMaxRadius(launcher,
                                view.getMeasuredWidth(), view.getMeasuredHeight()),
                        new ViewGroup[] { launcher.getWorkspace().getCurrentDropLayout()
                                .getShortcutsAndWidgets(),
                                launcher.getHotseat().getLayout()
                                        .getShortcutsAndWidgets() });
        // A null generator result simply skips the repulsion.
        if (repulsionAnim != null) {
            GravityAnimationGenerator.startWithInterpolator(repulsionAnim);
        }
    }
    /**
     * The holder is loaded on first access, which creates the single instance at that time.
     */
    private static class SingletonHolder {
        private static final FindAreaAnim CARD_FOLDER_ANIMATION = new FindAreaAnim();
    }
}
