/*
 * Animates a card folder between two layouts by recording start geometry before the layout changes
 * (initTransformValue) and end geometry after it (updateTransformValue), both as TransformValue
 * start/end pairs. Bitmap snapshots of the folder name and of each child that is not a
 * CardFolderIcon are put in an overlay. The overlay moves them from their start rects to their end
 * rects while fading them out, and the live views fade in. The live folder, its content and its
 * children are scaled and counter-scaled, so the folder appears to grow from its old size while
 * text and icons keep their proportions. Icons are matched across the two layouts through
 * mIconPositions, keyed by snapshot drawable, and through iconMap, keyed by the hash of each
 * child's tag.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class {@code CardFolderAnimationHelper} do the cardfolder animation.
 */
public class CardFolderAnimationHelper extends BasicAnimationHelper {
    private static final String TAG = "CardFolderAnimationHelper";

    /**
     * Duration handed to createAlphaAnimation(long) for the fade of the live views.
     */
    private static final long ALPHA_DURATION = 394L;

    private static final int MAX_ALPHA = 255;

    /**
     * Multiplier on the interpolated alpha fraction in playOverlayAnimation, so overlay snapshots
     * reach zero alpha before the animation ends; the product is clamped to 1.
     */
    private static final float ALPHA_OVERLAP = 1.7766497f;

    private ViewGroup mFolderPage;

    private View mFolderContent;

    private CardFolder mCardFolder;

    private BubbleTextView mFolderText;

    /**
     * Child count of the folder page, including CardFolderIcon children, which most loops skip;
     * re-read in updateTransformValue.
     */
    private int mIconCount;

    // icon drawables shown in the overlay
    protected List<Drawable> mIconDrawables = new ArrayList<>();

    // the rect of the content or icon before scale
    private final Map<Drawable, Rect> mDrawableRect = new HashMap<>();

    // the rect of the content or icon after scale
    protected final Map<Drawable, Rect> mDrawableUpdateRect = new HashMap<>();

    // the icon size
    private TransformValue mIconSize = new TransformValue();

    /**
     * Vertical offset of the folder content beyond the folder's own offset, set in
     * getTranslateDistance and applied as a translation that shrinks to zero.
     */
    private float mContentyDistance;

    /**
     * Folder content width before and after the layout change; its end value is the divisor for
     * the content scale and must be non-zero.
     */
    private TransformValue mFolderWidth = new TransformValue();

    private TransformValue mFolderHeight = new TransformValue();

    /**
     * Holds the size of the last non-CardFolderIcon child seen, so every icon rect uses one shared
     * width and height.
     */
    private TransformValue mIconWidth = new TransformValue();

    private TransformValue mIconHeight = new TransformValue();

    /**
     * Screen y of the content's center, used only to derive mContentyDistance.
     */
    private TransformValue mContentCenterPosY = new TransformValue();

    private TransformValue mTextCenterPosX = new TransformValue(); // the center position x of the text

    private TransformValue mTextCenterPosY = new TransformValue(); // the center position y of the text

    private TransformValue mTextHeight = new TransformValue(); // the height of the text

    private TransformValue mTextWidth = new TransformValue(); // the width of the text

    private float mDrawableLeft; // the left of the mDrawable

    private float mDrawableRight; // the right of the mDrawable

    private float mDrawableTop; // the top of the mDrawable

    private float mDrawableBottom; // the bottom of the mDrawable

    /**
     * Total horizontal shift of the text snapshot, measured from its start center already shifted
     * by mDeltaDispWidth.
     */
    private float mDeltaxWidgetPos;

    private float mDeltayWidgetPos;

    private float mLeftUpdate; // updatedLeft of the mDrawable

    private float mRightUpdate; // updatedRight of the mDrawable

    private float mTopUpdate; // updatedTop of the mDrawable

    private float mBottomUpdate; // updatedBottom of the mDrawable

    /**
     * Half the change in text height; the top moves up and the bottom moves down by this amount
     * times the fraction.
     */
    private float mDeltaHeight;

    /**
     * Start and end center positions per icon snapshot; entries whose end x stays 0 are pruned in
     * updateTransformValue.
     */
    private final Map<Drawable, IconTransFormValue> mIconPositions = new HashMap<>();

    /**
     * Maps a child's tag hash to its snapshot so that the same item can be found after relayout;
     * children whose tags hash equal overwrite each other here.
     */
    private final Map<Integer, Drawable> iconMap = new HashMap<>();

    /**
     * Only a CardFolder is kept; for any other view mCardFolder stays null and the init and update
     * methods stop right after the base class work.
     */
    public CardFolderAnimationHelper(View as, int appOneLayoutDpi, int appTwoLayoutDpi) {
        super(as, appOneLayoutDpi, appTwoLayoutDpi);
        if (as instanceof CardFolder) {
            mCardFolder = (CardFolder) as;
        }
    }

    @Override
    protected void updateInterpolator(float duration) {
        super.updateInterpolator(duration);
        // Wraps the cubic interpolator in HwInterpolatorDelayed with a first argument of
        // duration*200/525, for example about 0.381 when duration is 1.
        mCubicInterpolator = new HwInterpolatorDelayed(duration * 200.0f / 525, mCubicInterpolator);
    }

    @Override
    public void initTransformValue() {
        // Must run while the views still show the old layout, because the snapshots and start
        // positions are read from them here.
        super.initTransformValue();
        if (mCardFolder == null) {
            return;
        }
        mFolderPage = mCardFolder.getCurrentEditContent().getShortcutsAndWidgets();
        mIconCount = mFolderPage.getChildCount();
        // The folder's first child is taken as the content area whose size and center are tracked.
        mFolderContent = mCardFolder.getChildAt(0);
        mFolderText = mCardFolder.mFolderName;
        mFolderWidth.start = mFolderContent.getWidth();
        mFolderHeight.start = mFolderContent.getHeight();
        mTextWidth.start = mFolderText.getWidth();
        mTextHeight.start = mFolderText.getHeight();
        mContentCenterPosY.start = getViewPositionOnScreen(mFolderContent).y + mFolderHeight.start / 2;
        mTextCenterPosX.start = getViewPositionOnScreen(mFolderText).x + mTextWidth.start / 2;
        mTextCenterPosY.start = getViewPositionOnScreen(mFolderText).y + mTextHeight.start / 2;
        mIconSize.start = mCardFolder.getCardFolderCalculator().getCardFolderCellIconSize();
        // The folder name snapshot becomes mDrawable, the text drawable moved and faded in the
        // overlay.
        mDrawable = getAnimationDrawable(mFolderText, 0f);
        for (int i = 0; i < mIconCount; i++) {
            View itemView = mFolderPage.getChildAt(i);
            // CardFolderIcon children get no snapshot and no tracked position.
            if (itemView instanceof CardFolderIcon) {
                continue;
            }
            Drawable iconDrawable = getAnimationDrawable(itemView, 0f);
            mIconDrawables.add(iconDrawable);
            TransformValue xPos = new TransformValue();
            TransformValue yPos = new TransformValue();
            xPos.start = getViewPositionOnScreen(itemView).x + itemView.getWidth() / 2.0f;
            yPos.start = getViewPositionOnScreen(itemView).y + itemView.getHeight() / 2.0f;
            // Overwritten on every pass, so the last qualifying child decides the shared icon
            // size.
            mIconWidth.start = itemView.getWidth();
            mIconHeight.start = itemView.getHeight();
            // Each tracked child must carry a tag, because its hash is the key used to find the
            // snapshot again in updateFolderIconTransformValue.
            iconMap.put(itemView.getTag().hashCode(), iconDrawable);
            mIconPositions.put(iconDrawable, new IconTransFormValue(xPos, yPos));
        }

        // Rebuilt after the start values are set, using the base class delay rate.
        updateInterpolator(mDelayRate);
    }

    @Override
    protected void updateTransformValue() {
        // Runs after the new layout, so sizes and screen positions read here are end values.
        super.updateTransformValue();
        if (mCardFolder == null) {
            return;
        }
        mFolderPage = mCardFolder.getCurrentEditContent().getShortcutsAndWidgets();
        mIconCount = mFolderPage.getChildCount();
        mFolderContent = mCardFolder.getChildAt(0);
        // Without a content child no end values are filled, and the zero checks in
        // createScaleAnimation then skip scaling.
        if (mFolderContent == null) {
            return;
        }
        mFolderWidth.end = mFolderContent.getWidth();
        mFolderHeight.end = mFolderContent.getHeight();
        mTextWidth.end = mFolderText.getWidth();
        mTextHeight.end = mFolderText.getHeight();
        mIconSize.end = mCardFolder.getCardFolderCalculator().getCardFolderCellIconSize();
        // mWidth.end and mHeight.end come from the base class update called just above.
        mxCenterPosition.end = getViewPositionOnScreen(mCardFolder).x + mWidth.end / 2;
        myCenterPosition.end = getViewPositionOnScreen(mCardFolder).y + mHeight.end / 2;
        mContentCenterPosY.end = getViewPositionOnScreen(mFolderContent).y + mFolderHeight.end / 2;
        mTextCenterPosX.end = getViewPositionOnScreen(mFolderText).x + mTextWidth.end / 2;
        mTextCenterPosY.end = getViewPositionOnScreen(mFolderText).y + mTextHeight.end / 2;
        updateFolderIconTransformValue();

        List<Drawable> missDrawables = new ArrayList<>();
        // An icon whose end x is still exactly 0 had no matching child in the end layout. Every
        // such entry is dropped, and it is removed from both collections because
        // initOverlayData looks up a position for every drawable in the list.
        for (Map.Entry<Drawable, IconTransFormValue> entry : mIconPositions.entrySet()) {
            if (Float.compare(entry.getValue().centerxPos.end, 0f) == 0) {
                missDrawables.add(entry.getKey());
            }
        }
        for (Drawable missDrawable : missDrawables) {
            mIconPositions.remove(missDrawable);
            mIconDrawables.remove(missDrawable);
        }
    }

    /**
     * Looks up each current child's snapshot by tag hash; children with no start snapshot resolve
     * to no position entry and are skipped, so their start entries keep an end x of 0.
     */
    private void updateFolderIconTransformValue() {
        for (int i = 0; i < mIconCount; i++) {
            View itemView = mFolderPage.getChildAt(i);
            if (itemView instanceof CardFolderIcon) {
                continue;
            }
            Drawable iconDrawable = iconMap.get(itemView.getTag().hashCode());
            IconTransFormValue resultPos = mIconPositions.get(iconDrawable);
            if (resultPos != null) {
                resultPos.centerxPos.end = getViewPositionOnScreen(itemView).x + itemView.getWidth() / 2.0f;
                resultPos.centeryPos.end = getViewPositionOnScreen(itemView).y + itemView.getHeight() / 2.0f;
                mIconWidth.end = itemView.getWidth();
                mIconHeight.end = itemView.getHeight();
            }
        }
    }

    @Override
    protected void createOverlayFadAnimation() {
        // Icon snapshots are added before the text snapshot, so the text is drawn above them in
        // the overlay.
        for (Drawable child : Utilities.nonNullList(mIconDrawables)) {
            mOverlay.add(child);
        }
        mOverlay.add(mDrawable);
        initOverlayData();
        initFadAnimator();
        // Applies frame 0 at once so the snapshots sit at their start bounds before the animator
        // first ticks.
        playOverlayAnimation(0f);
        mFadAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            float animatedFraction = animation.getAnimatedFraction();
            playOverlayAnimation(animatedFraction);
        });
        // The adapter removes only the icon snapshots when the fade ends; the text snapshot is not
        // removed there.
        mFadAnimator.addListener(adapter);
        mAnimatorList.add(mFadAnimator);
    }

    /**
     * Compute the start bounds of the icon drawables and the text drawable.
     */
    protected void initOverlayData() {
        // Each start rect is the icon's start center shifted right by mDeltaDispWidth and sized by
        // the shared start size; for example, center x 100, shift 20 and width 60 give left 90 and
        // right 150.
        for (Drawable drawable : mIconDrawables) {
            IconTransFormValue iconPos = mIconPositions.get(drawable);
            float left = iconPos.centerxPos.start + mDeltaDispWidth - mIconWidth.start / 2;
            float top = iconPos.centeryPos.start - mIconHeight.start / 2;
            float right = left + mIconWidth.start;
            float bottom = top + mIconHeight.start;
            mDrawableRect.put(drawable, new Rect((int) left, (int) top, (int) right, (int) bottom));
        }
        mDrawableLeft = mTextCenterPosX.start + mDeltaDispWidth - mTextWidth.start / 2;
        mDrawableRight = mTextCenterPosX.start + mDeltaDispWidth + mTextWidth.start / 2;
        // Measured from the shifted start center, because the start bounds above already include
        // mDeltaDispWidth.
        mDeltaxWidgetPos = mTextCenterPosX.end - (mTextCenterPosX.start + mDeltaDispWidth);
        mDrawableTop = mTextCenterPosY.start - mTextHeight.start / 2;
        mDrawableBottom = mTextCenterPosY.start + mTextHeight.start / 2;
        mDeltaHeight = (mTextHeight.end - mTextHeight.start) / 2;
        mDeltayWidgetPos = mTextCenterPosY.end - mTextCenterPosY.start;
    }

    @Override
    protected void createAlphaAnimation() {
        // Records the animated properties after creating the alpha animation, so the views can be
        // restored later.
        createAlphaAnimation(ALPHA_DURATION);
        recordAlphaAnimPropChange();
    }

    /**
     * Records alpha for the folder name and for every page child, CardFolderIcon children
     * included, although doAlphaAnimation never changes theirs.
     */
    protected void recordAlphaAnimPropChange() {
        recordAnimPropChange(mFolderText, AnimationProperty.ALPHA);
        if (mFolderPage != null) {
            for (int i = 0; i < mIconCount; i++) {
                recordAnimPropChange(mFolderPage.getChildAt(i), AnimationProperty.ALPHA);
            }
        }
    }

    @Override
    protected void initScaleAnimator() {
        // Runs 0 to 1 over 525 ms; createScaleAnimation attaches the listener that applies each
        // frame.
        mScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        mScaleAnimator.setDuration(525);
    }

    protected float getScaleFraction(float animatedFraction) {
        // Uses the delayed cubic interpolator built in updateInterpolator.
        return mCubicInterpolator.getInterpolation(animatedFraction);
    }

    /**
     * Get the alpha fraction.
     *
     * @param animFraction animatedFraction
     * @return alphaAnimFraction
     */
    protected float getAlphaAnimFraction(float animFraction) {
        // Replaces the alpha interpolator on every call; the same field is read by
        // playOverlayAnimation.
        mAlphaInterpolator = new HwInterpolatorDelayed(0.5076142f, new LinearInterpolator());
        return mAlphaInterpolator.getInterpolation(animFraction);
    }

    @Override
    protected void doAlphaAnimation(float animFraction) {
        // Live views fade in with the delayed linear fraction while their overlay snapshots fade
        // out over the same run.
        if (mFolderText == null || mFolderPage == null) {
            Logger.err(TAG, "mFolderText is null or mFolderPage is null");
            return;
        }
        float alphaAnimFraction = getAlphaAnimFraction(animFraction);
        for (int i = 0; i < mIconCount; i++) {
            // CardFolderIcon children keep their current alpha.
            if (mFolderPage.getChildAt(i) instanceof CardFolderIcon) {
                continue;
            }
            mFolderPage.getChildAt(i).setAlpha(alphaAnimFraction);
        }
        mFolderText.setAlpha(alphaAnimFraction);
    }

    @Override
    public void createScaleAnimation() {
        if (mCardFolder == null || mFolderText == null || mFolderContent == null) {
            Logger.err(TAG, "createScaleAnimation exist null");
            return;
        }
        // Zero end sizes would make the divisions in doScaleAnimation undefined, so scaling is
        // skipped entirely.
        if (Float.compare(mWidth.end, 0f) == 0 || Float.compare(mFolderWidth.end, 0f) == 0
            || Float.compare(mHeight.end, 0f) == 0 || Float.compare(mFolderHeight.end, 0f) == 0) {
            return;
        }
        // Scales about the center of the end size, matching the end centers used for translation.
        mCardFolder.setPivotX(mWidth.end / 2);
        mCardFolder.setPivotY(mHeight.end / 2);
        initScaleAnimator();
        // Applies frame 0 before recording, so the folder starts visually at its old size.
        doScaleAnimation(0f);
        recordScalePropChanged();
        mScaleAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            float animatedFraction = animation.getAnimatedFraction();
            float scaleAnimFraction = getScaleFraction(animatedFraction);
            doScaleAnimation(scaleAnimFraction);
        });
        mAnimatorList.add(mScaleAnimator);
    }

    private void recordScalePropChanged() {
        recordAnimPropChange(mCardFolder, AnimationProperty.SCALE_X, AnimationProperty.SCALE_Y);
        recordAnimPropChange(mFolderText, AnimationProperty.SCALE_X, AnimationProperty.SCALE_Y);
        recordAnimPropChange(mFolderContent, AnimationProperty.SCALE_X, AnimationProperty.SCALE_Y);
        if (mFolderPage != null) {
            for (int i = 0; i < mIconCount; i++) {
                recordAnimPropChange(mFolderPage.getChildAt(i), AnimationProperty.SCALE_X, AnimationProperty.SCALE_Y);
            }
        }
    }

    /**
     * The layout is already at its end size, so each view is scaled by its interpolated size
     * divided by its end size; for example, width 400 to 500 gives scaleX 0.8 at fraction 0.
     * Children are counter-scaled by the inverse of their parent's scale so that only their own
     * size change shows.
     */
    private void doScaleAnimation(float animFraction) {
        if (mCardFolder == null || mFolderText == null || mFolderContent == null) {
            return;
        }
        float scaleX = (mWidth.start + (mWidth.end - mWidth.start) * animFraction) / mWidth.end;
        if (Float.compare(scaleX, 0f) == 0 || Float.isNaN(scaleX)) {
            return;
        }
        mCardFolder.setScaleX(scaleX);
        float scaleFolderX = (mFolderWidth.start + (mFolderWidth.end - mFolderWidth.start) * animFraction)
                / mFolderWidth.end;
        if (Float.compare(scaleFolderX, 0f) == 0 || Float.isNaN(scaleFolderX)) {
            return;
        }
        // The name gets 1/scaleX, for example 1.25 when the folder is at 0.8, so the text is not
        // stretched.
        mFolderText.setScaleX(1 / scaleX);
        // The content's own ratio is divided by the folder's, because the folder scale already
        // applies to it.
        mFolderContent.setScaleX(scaleFolderX * 1 / scaleX);

        float scaleY = (mHeight.start + (mHeight.end - mHeight.start) * animFraction) / mHeight.end;
        if (Float.compare(scaleY, 0f) == 0 || Float.isNaN(scaleY)) {
            return;
        }
        mCardFolder.setScaleY(scaleY);
        mFolderText.setScaleY(1 / scaleY);
        float scaleFolderY = (mFolderHeight.start + (mFolderHeight.end - mFolderHeight.start) * animFraction)
                / mFolderHeight.end;
        if (Float.compare(scaleFolderY, 0f) == 0 || Float.isNaN(scaleFolderY)) {
            return;
        }
        mFolderContent.setScaleY(scaleFolderY * 1 / scaleY);
        // Icon scaling also needs a non-zero end icon size and a folder page.
        if (Float.compare(mIconSize.end, 0f) == 0 || Float.compare(scaleFolderX, 0f) == 0
            || Float.compare(scaleFolderY, 0f) == 0 || mFolderPage == null) {
            return;
        }
        for (int i = 0; i < mIconCount; i++) {
            View item = mFolderPage.getChildAt(i);
            // Same for every item; for example, an icon size of 48 to 60 gives 0.8 at fraction 0,
            // further divided by the content scale on each axis.
            float scaleItemXY = (mIconSize.start + (mIconSize.end - mIconSize.start) * animFraction) / mIconSize.end;
            if (Float.compare(scaleItemXY, 0f) == 0) {
                return;
            }
            item.setScaleX(1 / scaleFolderX * scaleItemXY);
            item.setScaleY(1 / scaleFolderY * scaleItemXY);
        }
    }

    @Override
    protected void getTranslateDistance() {
        super.getTranslateDistance();

        // the target delta position in y axis to folder center
        if (mDeltaDispWidth < 0) {
            mTargetyDistance = myCenterPosition.start - myCenterPosition.end;
        } else {
            // 10 is the adjust value in this direction
            mTargetyDistance = myCenterPosition.start - myCenterPosition.end - 10;
        }
        // Relative to the folder's offset, because translating the folder already moves its
        // content by mTargetyDistance.
        mContentyDistance = mContentCenterPosY.start - mContentCenterPosY.end - mTargetyDistance;
    }

    @Override
    protected void doTranslateAnimation(float animFraction) {
        if (mFolderText == null || mCardFolder == null) {
            Logger.err(TAG, "mFolderText is null or mCardFolder is null");
            return;
        }

        super.doTranslateAnimation(animFraction);
        // Both offsets are full at fraction 0 and reach zero at fraction 1, where the views sit in
        // their new layout.
        mCardFolder.setTranslationY(mTargetyDistance * (1 - animFraction));
        mFolderContent.setTranslationY(mContentyDistance * (1 - animFraction));
    }

    @Override
    protected void cancelAnimation() {
        super.cancelAnimation();
    }

    @Override
    protected Drawable getAnimationDrawable(View appView, float radius) {
        // Falls back to the current mDrawable when there is no view, the view has zero size, or no
        // cache bitmap is available.
        if (appView == null) {
            return mDrawable;
        }
        int width = appView.getWidth();
        int height = appView.getHeight();
        if (width <= 0 || height <= 0) {
            Logger.info(TAG, "error for width and height");
            return mDrawable;
        }
        appView.setDrawingCacheEnabled(true);
        appView.buildDrawingCache();
        if (!getCacheBitmap(appView.getDrawingCache()).isPresent()) {
            // The drawing cache is turned off and released on both paths.
            appView.setDrawingCacheEnabled(false);
            appView.destroyDrawingCache();
            return mDrawable;
        }
        Bitmap bitmap = getCacheBitmap(appView.getDrawingCache()).get();
        appView.setDrawingCacheEnabled(false);
        appView.destroyDrawingCache();
        Canvas canvas = new Canvas(bitmap);
        // The view is drawn onto the bitmap obtained from the cache, which is then wrapped with
        // the given corner radius; every caller here passes 0.
        appView.draw(canvas);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory
                .create(appView.getResources(), bitmap);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * When the fade ends, removes each icon snapshot from the overlay and drops the snapshot list.
     */
    private final AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            for (Drawable drawable : mIconDrawables) {
                if (drawable != null && mOverlay != null) {
                    mOverlay.remove(drawable);
                }
            }
            mIconDrawables = null;
        }
    };

    protected void playOverlayAnimation(float animatedFraction) {
        if (mOverlay == null || mDrawable == null) {
            Logger.err(TAG, "the mOverlay is null or mDrawable is null");
            return;
        }
        // For example, an interpolated value of 0.3 gives about 0.533, so the overlay alpha is
        // about (1 - 0.533) * 255, roughly 119.
        float alphaFraction = mAlphaInterpolator.getInterpolation(animatedFraction) * ALPHA_OVERLAP;
        if (Float.compare(alphaFraction, 1f) >= 0) {
            alphaFraction = 1f;
        }
        float outFraction = (1f - alphaFraction) * MAX_ALPHA;
        // Positions follow the spring interpolator while opacity follows the alpha interpolator,
        // so movement and fade run on separate curves.
        updateOverlayData(mSpringInterpolator.getInterpolation(animatedFraction));
        for (Drawable child : Utilities.nonNullList(mIconDrawables)) {
            if (child != null) {
                // Bounds come from the rects computed by updateOverlayData just above.
                child.setBounds(mDrawableUpdateRect.get(child));
                child.setAlpha((int)outFraction);
            }
        }

        applyOverlayData();
        mDrawable.setAlpha((int)outFraction);
    }

    /**
     * apply overlay data to the drawable.
     */
    protected void applyOverlayData() {
        // Uses the text bounds from updateOverlayData, so it must run after that method for the
        // same frame.
        mDrawable.setBounds((int) mLeftUpdate, (int) mTopUpdate, (int) mRightUpdate, (int) mBottomUpdate);
    }

    /**
     * compute the update value.
     *
     * @param fraction interpolated animation fraction
     */
    protected void updateOverlayData(float fraction) {
        // Each icon rect moves by (end center - start center - mDeltaDispWidth) times fraction and
        // widens on every side by half of (mIconSize.end - mIconSize.start) times fraction. For
        // example, with left 90, icon size 48 to 60, x shift 30 and fraction 0.5, left = 90 - 3 +
        // 15 = 102. The text bounds below are computed the same way from the values set in
        // initOverlayData.
        for (Drawable child : mIconDrawables) {
            IconTransFormValue iconpos = mIconPositions.get(child);
            Rect iconrect = mDrawableRect.get(child);
            float drawableCellWidth = mIconSize.end;
            float drawableCellHeight = mIconSize.start;
            float xWidgetPos = iconpos.centerxPos.end - iconpos.centerxPos.start - mDeltaDispWidth;
            float yWidgetPos = iconpos.centeryPos.end - iconpos.centeryPos.start;
            float leftUpdate = iconrect.left - (drawableCellWidth - drawableCellHeight) / 2 * fraction
                    + xWidgetPos * fraction;
            float topUpdate = iconrect.top - (drawableCellWidth - drawableCellHeight) / 2 * fraction
                    + yWidgetPos * fraction;
            float rightUpdate = iconrect.right + (drawableCellWidth - drawableCellHeight) / 2 * fraction
                    + xWidgetPos * fraction;
            float bottomUpdate = iconrect.bottom + (drawableCellWidth - drawableCellHeight) / 2 * fraction
                    + yWidgetPos * fraction;
            mDrawableUpdateRect.put(child, new Rect((int) leftUpdate, (int) topUpdate, (int) rightUpdate,
                    (int) bottomUpdate));
        }
        // updatedLeft of the mDrawable
        mLeftUpdate = mDrawableLeft + mDeltaxWidgetPos * fraction;
        // updatedRight of the mDrawable
        mRightUpdate = mDrawableRight + mDeltaxWidgetPos * fraction;
        // updatedTop of the mDrawable
        mTopUpdate = mDrawableTop - mDeltaHeight * fraction + mDeltayWidgetPos * fraction;
        // updatedBottom of the mDrawable
        mBottomUpdate = mDrawableBottom + mDeltaHeight * fraction + mDeltayWidgetPos * fraction;
    }

    /**
     * the start and end center positions of an icon.
     */
    static class IconTransFormValue {
        /**
         * Both fields are replaced by the constructor arguments, so an entry shares the
         * TransformValue objects whose end values updateFolderIconTransformValue later fills in.
         */
        TransformValue centerxPos = new TransformValue();

        TransformValue centeryPos = new TransformValue();
        
        IconTransFormValue(TransformValue xPos, TransformValue yPos) {
            this.centerxPos = xPos;
            this.centeryPos = yPos;
        }
    }
}
