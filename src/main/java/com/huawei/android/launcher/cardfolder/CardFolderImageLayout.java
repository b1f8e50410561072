/*
 * Builds and animates a tip overlay over a card folder. Two arrows are created in code and added
 * to the launcher window's content view, while the right tip text, up tip text and acknowledge
 * button come from this layout's own children. initAllView places all of them from the
 * AnimatorConfig end point and the folder's computed size, then wires the button to
 * startDisapperAnimation. addAllViewAppearAnimation hands the caller a fade-in to play. The
 * fade-out runs together with the guide view's background removal and, when it ends, tears down
 * the arrows, the stacked image and the guide views. The view fields are set only by initAllView's
 * helpers, so both animations do nothing useful until it has run.
 */
package com.huawei.android.launcher.cardfolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderPreviewItemParams;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;

public class CardFolderImageLayout extends RelativeLayout {
    /**
     * Created in code and added to the launcher window rather than to this layout, so removal has
     * to go through its own parent.
     */
    private ImageView mRightTipsImage;

    private ImageView mUpTipsImage;

    /**
     * Taken from this layout's children and sized by setRightTipsMaxWidth before it is positioned.
     */
    private TextView mRightTipsView;

    private TextView mUpTipsView;

    private HwButton mKnowButton;

    // 层叠图标
    private ImageView mCardFolderImage;

    /**
     * Its workspace and name alpha and its accessibility are restored when the overlay is removed.
     */
    private CardFolder mCardFolder;

    public CardFolderImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing if any argument is null. If the launcher or drag layer is missing, the helpers
     * return early and leave the view fields null, which later makes the animations skip their
     * work.
     */
    public void initAllView(CardFolder cardFolder, AnimatorConfig config, ImageView cardFolderImage,
        final CardFolderGuideView cardFolderGuideView) {
        if (cardFolder == null || config == null || cardFolderImage == null) {
            return;
        }
        if (cardFolderGuideView == null) {
            return;
        }
        initRightTipsPosition(cardFolder, config);
        initUpTipsPosition(cardFolder, config);
        // initUpTipsPosition assigns mKnowButton through initKnowButton, so it must run before
        // this check or no listener is attached.
        if (mKnowButton != null) {
            mKnowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, if the last operation was at t=1000, a click at t=1400 is
                    // dropped and a click at t=1600 is accepted and becomes the new last time.
                    long lastOperateTime = System.currentTimeMillis();
                    // 防止快速重复点击
                    if (lastOperateTime - cardFolderGuideView.getLastOperateTime()
                        > 500L && !cardFolderGuideView.isInAnimation()) {
                        LauncherReporter.reportData(CardFolderImageLayout.this.getContext(), 959);
                        cardFolderGuideView.setLastOperateTime(lastOperateTime);
                        startDisapperAnimation(Launcher.getLauncher(), cardFolderGuideView);
                    }
                }
            });
        }
        mCardFolder = cardFolder;
        mCardFolderImage = cardFolderImage;
        cardFolderGuideView.initCardFolderImageLayout(this);
    }

    public void addAllViewAppearAnimation(List<Animator> animatorList) {
        if (animatorList == null || mRightTipsImage == null || mUpTipsImage == null || mRightTipsView == null
            || mUpTipsView == null || mKnowButton == null) {
            return;
        }
        // Fades from 0 to 1 over 200 ms after a 300 ms delay. It is only added to the list, so the
        // caller decides when and with what it plays.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mRightTipsImage.setVisibility(View.VISIBLE);
                mRightTipsImage.setAlpha(0f);
                mUpTipsImage.setVisibility(View.VISIBLE);
                mUpTipsImage.setAlpha(0f);
                mRightTipsView.setVisibility(View.VISIBLE);
                mRightTipsView.setAlpha(0f);
                mUpTipsView.setVisibility(View.VISIBLE);
                mUpTipsView.setAlpha(0f);
                mKnowButton.setVisibility(View.VISIBLE);
                mKnowButton.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the final alpha to 1, which also covers cancellation because onAnimationEnd
                // runs after a cancel.
                super.onAnimationEnd(animation);
                mRightTipsImage.setAlpha(1f);
                mUpTipsImage.setAlpha(1f);
                mRightTipsView.setAlpha(1f);
                mUpTipsView.setAlpha(1f);
                mKnowButton.setAlpha(1f);
            }
        });
        animator.addUpdateListener(animation -> {
            if (!(animation.getAnimatedValue() instanceof Float)) {
                return;
            }
            float alpha = (float) animation.getAnimatedValue();
            mRightTipsImage.setAlpha(alpha);
            mUpTipsImage.setAlpha(alpha);
            mRightTipsView.setAlpha(alpha);
            mUpTipsView.setAlpha(alpha);
            mKnowButton.setAlpha(alpha);
        });
        animator.setDuration(200L);
        animator.setStartDelay(300L);
        animator.setInterpolator(Curves.SHARP);
        animatorList.add(animator);
    }

    /**
     * Needs the launcher, its drag layer and both arrows. The tip texts and button belong to this
     * layout, so they leave with it when the caller removes the layout from the guide view.
     */
    public void removeAllViewWithoutAnimation() {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getDragLayer() == null) {
            return;
        }
        if (mRightTipsImage != null && mUpTipsImage != null) {
            ViewParent parent = mRightTipsImage.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRightTipsImage);
            }
            parent = mUpTipsImage.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mUpTipsImage);
            }
            // Undoes the dimming of the folder's workspace and name and makes the folder reachable
            // by accessibility again.
            if (mCardFolder != null && mCardFolder.mFolderName != null && mCardFolder.getCardFolderWorkspace() != null) {
                mCardFolder.getCardFolderWorkspace().setAlpha(1f);
                mCardFolder.mFolderName.setAlpha(1f);
                mCardFolder.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            Launcher launcher = Launcher.getLauncher();
            launcher.getDragLayer().removeView(mCardFolderImage);
        }
    }

    // 右侧提示气泡箭头
    private void initRightTipsPosition(CardFolder cardFolder, AnimatorConfig config) {
        // Any missing dependency leaves mRightTipsImage and mRightTipsView null.
        if (cardFolder == null) {
            return;
        }
        if (config == null) {
            return;
        }
        if (cardFolder.getCardFolderCalculator() == null) {
            return;
        }
        if (Launcher.getLauncher() == null) {
            return;
        }
        if (Launcher.getLauncher().getDragLayer() == null) {
            return;
        }
        ImageView rightTipsImage = new ImageView(Launcher.getLauncher());
        int cardFolderW = cardFolder.getCardFolderCalculator().getCardFolderWidth();
        // This is the left edge of the drawn folder, centred inside its spanX cells. For example,
        // with cell width 200, spanX 2 and folder width 360, x = endX + 20.
        int x = config.getEndPoint().x
            + (int) ((CellNumCalculator.getInstance(Launcher.getLauncher()).getCellWidth()
            * cardFolder.getInfo().getSpanX() - cardFolderW) / 2.0f);
        rightTipsImage.setImageDrawable(cardFolder.getResources().getDrawable(R.drawable.left_arrow));
        int rightTipsImageH = cardFolder.getResources().getDimensionPixelOffset(
            R.dimen.card_folder_guide_arrow_height);
        int rightTipsImageW = cardFolder.getResources().getDimensionPixelOffset(
            R.dimen.card_folder_guide_arrow_width);
        // Half the folder width is both the room reserved for the tip text and that text's maximum
        // width.
        int cardFolderRightPadding = cardFolderW / 2;
        // The arrow's horizontal size is the arrow-height dimen and its vertical size the
        // arrow-width dimen, matching how both are used in the x and y math below.
        Launcher.getLauncher().getWindow().addContentView(rightTipsImage,
            new ViewGroup.LayoutParams(rightTipsImageH, rightTipsImageW));
        rightTipsImage.measure(0, 0);
        boolean isRight = true;
        // 右侧空间不足时箭头翻转到左侧
        if (x + cardFolderW - cardFolder.getResources().getDimensionPixelOffset(
            R.dimen.card_folder_tip_arrow_offset) + rightTipsImageH + cardFolderRightPadding
            > Launcher.getLauncher().getDragLayer().getMeasuredWidth()) {
            // Example: drag layer 1080, x 700, folder 360, offset 20, arrow 40, padding 180 gives
            // 700+360-20+40+180 = 1260 > 1080. The arrow is therefore turned around and placed on
            // the folder's left side.
            rightTipsImage.setRotation(180.0f);
            isRight = false;
        }
        rightTipsImage.setVisibility(View.INVISIBLE);
        int y = config.getEndPoint().y;
        FolderPreviewItemParams folderPreviewItemParams = cardFolder.computeAllPreviewItemDrawingParams(0,
            new FolderPreviewItemParams(0.0f, 0.0f, 1.0f), 0);
        // Centres the arrow vertically on the first preview item. Example: transY 40, icon 100,
        // scale 0.5, arrow 30 gives y = endY + 40 + (50-30)/2 = endY + 50.
        y = (int) (y + folderPreviewItemParams.getTransY()
            + (CellNumCalculator.getInstance(Launcher.getLauncher()).getIconSize(true)
            * folderPreviewItemParams.getScale() - rightTipsImageW) / 2.0f
        );
        int rightTipsImageStartMargin = getRightArrowMarginStart(cardFolder, isRight, x,
            cardFolderW, rightTipsImageH);
        // In RTL the start margin is turned into a negative X offset from the drag-layer width,
        // shifted by the arrow's horizontal size.
        if (RtlUtil.isRtl(getResources())) {
            rightTipsImage.setX(-Launcher.getLauncher().getDragLayer().getMeasuredWidth() + rightTipsImageStartMargin
                + rightTipsImageH);
        } else {
            rightTipsImage.setX(rightTipsImageStartMargin);
        }
        rightTipsImage.setY(y);
        mRightTipsImage = rightTipsImage;

        TextView rightTipsView = findViewById(R.id.right_tips);
        setRightTipsMaxWidth(rightTipsView, cardFolderRightPadding);
        // The text starts after the arrow, or ends before it when flipped, and its top centres it
        // on the arrow's vertical extent. It must be measured first, so setRightTipsMaxWidth has
        // to run before this call.
        CardFolderGuideView.setViewMarginIncludeRtl(rightTipsView, getRightTipsMarginStart(rightTipsView,
            rightTipsImageH, rightTipsImageStartMargin, isRight), y + (rightTipsImageW - rightTipsView.getMeasuredHeight()) / 2);
        mRightTipsView = rightTipsView;
    }

    private int getRightArrowMarginStart(CardFolder cardFolder, boolean isRight, int x, int cardFolderW,
        int rightTipsImageH) {
        // On the right, the arrow starts at the folder's right edge pulled in by the offset. When
        // flipped, it ends at the folder's left edge pushed in by the offset, which is why its
        // horizontal size is subtracted.
        if (cardFolder == null) {
            return 0;
        }
        if (isRight) {
            return x + cardFolderW - cardFolder.getResources().getDimensionPixelOffset(
                R.dimen.card_folder_tip_arrow_offset);
        } else {
            return x + cardFolder.getResources().getDimensionPixelOffset(R.dimen.card_folder_tip_arrow_offset)
                - rightTipsImageH;
        }
    }

    private void setRightTipsMaxWidth(TextView rightTipsView, int cardFolderRightPadding) {
        // Text size is capped before the width limit and measure, so the measured size used for
        // margins reflects both caps.
        if (rightTipsView == null) {
            return;
        }
        if (Launcher.getLauncher() == null) {
            return;
        }
        if (Launcher.getLauncher().getDragLayer() == null) {
            return;
        }
        if (rightTipsView.getTextSize()
            > rightTipsView.getResources().getDimensionPixelOffset(R.dimen.card_folder_guide_max_text_size)) {
            rightTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTipsView.getResources()
                .getDimensionPixelOffset(R.dimen.card_folder_guide_max_text_size));
        }
        rightTipsView.setMaxWidth(cardFolderRightPadding);
        rightTipsView.measure(0, 0);
    }

    // 提示气泡箭头 上指
    private void initUpTipsPosition(CardFolder cardFolder, AnimatorConfig config) {
        // The up arrow sits under the folder at endY plus folder height minus the arrow offset.
        // The up tip and button are then stacked below it.
        if (cardFolder == null) {
            return;
        }
        if (config == null) {
            return;
        }
        if (cardFolder.getCardFolderCalculator() == null) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (launcher.getDragLayer() == null) {
            return;
        }
        ImageView upTipsImage = new ImageView(launcher);
        upTipsImage.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow, null));
        int upTipsImageW = getResources().getDimensionPixelOffset(R.dimen.card_folder_guide_arrow_width);
        int upTipsImageH = getResources().getDimensionPixelOffset(R.dimen.card_folder_guide_arrow_height);
        launcher.getWindow().addContentView(upTipsImage,
            new ViewGroup.LayoutParams(upTipsImageW, upTipsImageH));
        upTipsImage.measure(0, 0);
        upTipsImage.setVisibility(View.INVISIBLE);

        int x = config.getEndPoint().x
            + (int) ((CellNumCalculator.getInstance(launcher).getCellWidth()* cardFolder.getInfo().getSpanX()
            - cardFolder.getCardFolderCalculator().getCardFolderWidth()) / 2.0f);
        int y = config.getEndPoint().y - getResources().getDimensionPixelOffset(
            R.dimen.card_folder_tip_arrow_offset) + cardFolder.getCardFolderCalculator().getCardFolderHeight();
        // Takes the preview slot at item count + 1. A null result falls back to no translation and
        // scale 1 when centring the arrow horizontally.
        FolderPreviewItemParams folderPreviewItemParams =
            cardFolder.computeAllPreviewItemDrawingParams(cardFolder.getCardFolderItemCount() + 1 , null, 0);
        float upArrowIconX = x + (folderPreviewItemParams != null ? folderPreviewItemParams.getTransX() : 0)
            + (CellNumCalculator.getInstance(launcher).getIconSize(true)
            * (folderPreviewItemParams != null ? folderPreviewItemParams.getScale() : 1) - upTipsImageW) / 2.0f;

        if (RtlUtil.isRtl(getResources())) {
            upTipsImage.setX(-launcher.getDragLayer().getMeasuredWidth() + upArrowIconX + upTipsImageW);
        } else {
            upTipsImage.setX(upArrowIconX);
        }
        upTipsImage.setY(y);
        mUpTipsImage = upTipsImage;

        TextView upTipsView = findViewById(R.id.up_tips);
        if (upTipsView.getTextSize()
            > getResources().getDimensionPixelOffset(R.dimen.card_folder_guide_max_text_size)) {
            upTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelOffset(R.dimen.card_folder_guide_max_text_size));
        }
        // Allows slightly more than the folder width, for example 396 px for a 360 px folder, on
        // at most two lines, then measures so the margin math sees the final size.
        upTipsView.setMaxWidth((int) (cardFolder.getCardFolderCalculator().getCardFolderWidth() * 1.1f));
        upTipsView.setMaxLines(2);
        upTipsView.measure(0, 0);
        CardFolderGuideView.setViewMarginIncludeRtl(upTipsView,getUpTipsMarginStart(cardFolder, upTipsView, x),
            y + upTipsImageH - cardFolder.getResources().getDimensionPixelOffset(
                R.dimen.card_folder_guide_tips_text_offset));
        mUpTipsView = upTipsView;
        // Must follow the measure above, because the button's top depends on the tip's measured
        // height.
        initKnowButton(cardFolder, x, y, upTipsImageH, upTipsView);
    }

    private int getUpTipsMarginStart(CardFolder cardFolder, TextView upTipsView, int x) {
        // Returns 0 if anything needed is missing.
        Launcher launcher = Launcher.getLauncher();
        if (upTipsView == null || launcher == null || launcher.getDragLayer() == null || cardFolder == null
            || cardFolder.getCardFolderCalculator() == null) {
            return 0;
        }
        View dragLayer = launcher.getDragLayer();
        int[] lt = new int[2];
        dragLayer.getLocationOnScreen(lt);
        // A tip narrower than the folder is centred on it; for example, folder 360 and text 300
        // give x + 30. A wider tip that would pass the drag layer's right edge (on-screen left
        // plus width) is right-aligned with the folder. Otherwise it starts at the folder's left
        // edge.
        if (upTipsView.getMeasuredWidth() < cardFolder.getCardFolderCalculator().getCardFolderWidth()) {
            return x + (cardFolder.getCardFolderCalculator().getCardFolderWidth() - upTipsView.getMeasuredWidth())
                / 2;
        } else if (upTipsView.getMeasuredWidth() + x > lt[0] + dragLayer.getMeasuredWidth()) {
            upTipsView.setGravity(Gravity.END);
            return x + cardFolder.getCardFolderCalculator().getCardFolderWidth() - upTipsView.getMeasuredWidth();
        } else {
            upTipsView.setGravity(Gravity.START);
            return x;
        }
    }

    private int getRightTipsMarginStart(TextView rightTipsView, int rightTipsImageW, int rightTipsImageStartMargin,
        boolean isRight) {
        // The width passed in is the arrow's horizontal size. On the right, the text starts just
        // after the arrow; when flipped, the text ends where the arrow starts.
        if (rightTipsView == null) {
            return 0;
        }
        if (isRight) {
            return rightTipsImageStartMargin + rightTipsImageW;
        } else {
            return rightTipsImageStartMargin - rightTipsView.getMeasuredWidth();
        }
    }

    private void initKnowButton(CardFolder cardFolder, int x, int y, int upTipsImageH, TextView upTipsView) {
        // The button is as wide as the folder and aligned with its left edge. It sits below the
        // arrow and tip, raised by the same text offset the tip uses so the stack stays
        // consistent.
        if (upTipsView == null) {
            return;
        }
        if (cardFolder == null) {
            return;
        }
        if (cardFolder.getCardFolderCalculator() == null) {
            return;
        }
        HwButton knowButton = findViewById(R.id.know_button);
        knowButton.getLayoutParams().width = cardFolder.getCardFolderCalculator().getCardFolderWidth();
        CardFolderGuideView.setViewMarginIncludeRtl(knowButton, x, y + upTipsImageH
            + upTipsView.getMeasuredHeight() + getResources().getDimensionPixelOffset(
            R.dimen.card_folder_know_button_margin_top)
            - getResources().getDimensionPixelOffset(R.dimen.card_folder_guide_tips_text_offset));
        knowButton.measure(0, 0);
        mKnowButton = knowButton;
    }

    public void startDisapperAnimation(final Launcher launcher, final CardFolderGuideView cardFolderGuideView) {
        // Stops listening for navigation events and leaves the guide's accessibility mode before
        // the fade. The tip fade-out and the guide view's background removal then play together.
        if (launcher == null) {
            return;
        }
        if (cardFolderGuideView == null) {
            return;
        }
        if (launcher.getDragLayer() == null) {
            return;
        }
        cardFolderGuideView.unRegisterNavigationEventObserver();
        TalkBackHelper.setLauncherAccessibilityModeInCardFolderGuideAnimation(false);
        AnimatorSet allDisapperAnimatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(allTipsViewDisappearAnimation(cardFolderGuideView, launcher));
        animatorList.add(cardFolderGuideView.startRemoveBackgroundAnimation());
        allDisapperAnimatorSet.playTogether(animatorList);
        allDisapperAnimatorSet.start();
    }

    private Animator allTipsViewDisappearAnimation(final CardFolderGuideView cardFolderGuideView, final Launcher launcher) {
        // If any needed state is missing, a bare animator with no listeners is returned, so
        // playTogether still gets a non-null animator but nothing is removed.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0f);
        if (cardFolderGuideView == null) {
            return valueAnimator;
        }
        if (launcher == null) {
            return valueAnimator;
        }
        if (mCardFolderImage == null) {
            return valueAnimator;
        }
        if (mCardFolder == null || mCardFolder.mFolderName == null || mCardFolder.getCardFolderWorkspace() == null) {
            return valueAnimator;
        }
        if (mUpTipsImage == null || mRightTipsImage == null || mKnowButton == null || mUpTipsView == null
            || mRightTipsView == null) {
            return valueAnimator;
        }
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removal runs from the inside out: arrows, image and folder state first, then
                // this layout from the guide view, then the guide view from the drag layer.
                removeAllViewWithoutAnimation();
                cardFolderGuideView.removeView(CardFolderImageLayout.this);
                launcher.getDragLayer().removeView(cardFolderGuideView);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float alpha = (float) animation.getAnimatedValue();
                mKnowButton.setAlpha(alpha);
                mUpTipsView.setAlpha(alpha);
                mRightTipsView.setAlpha(alpha);
                mUpTipsImage.setAlpha(alpha);
                mRightTipsImage.setAlpha(alpha);
            }
        });
        // Fades from 1 to 0 over 250 ms, slightly longer than the 200 ms fade-in.
        valueAnimator.setDuration(250L);
        valueAnimator.setInterpolator(Curves.SHARP);
        return valueAnimator;
    }
}
