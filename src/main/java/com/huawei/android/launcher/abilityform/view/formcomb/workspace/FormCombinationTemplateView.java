/*
 * Shows the chooser for form-combination templates in sizes 2, 3 and 4 (small, medium and large)
 * inside a bottom sheet. Each button is enabled only when the occupied rect fits the cell spans
 * the device gives for that size. As the sheet slides, button size, button gap and tips margin are
 * interpolated between collapsed (offset 0) and expanded (offset 1), and the state methods snap
 * them to either end. The chosen size gets its selected drawable and accessibility state.
 * onFinishInflate must run before any adjust or change method, since those use the child views and
 * the dimensions it reads. mConstraintSet is re-cloned there and re-applied after every size or
 * gap change, so it holds the latest button sizes.
 */
package com.huawei.android.launcher.abilityform.view.formcomb.workspace;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.utils.FontUtils;
import com.huawei.android.launcher.abilityform.view.component.formcomb.workspace.LargeTemplateImageButton;
import com.huawei.android.launcher.abilityform.view.component.formcomb.workspace.MediumTemplateImageButton;
import com.huawei.android.launcher.abilityform.view.component.formcomb.workspace.SmallTemplateImageButton;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;

import java.util.HashMap;
import java.util.Map;

/**
 * form combination template chooser view
 *
 */
public class FormCombinationTemplateView extends ConstraintLayout {
    /**
     * Used to Constrain small,medium,large ImageButton related layout
     */
    private final ConstraintSet mConstraintSet;
    /**
     * small template button
     */
    private SmallTemplateImageButton mSmallTemplateImageButton;
    /**
     * medium template button
     */
    private MediumTemplateImageButton mMediumTemplateImageButton;
    /**
     * large template button
     */
    private LargeTemplateImageButton mLargeTemplateImageButton;
    /**
     * the flow holding the template buttons
     */
    private Flow mTemplateButtonsFlow;
    /**
     * form combination tips text
     */
    private TextView mTipsTextView;
    /**
     * collapsed height
     */
    private int mCollapseHeight;
    /**
     * expanded height
     */
    private int mExpandedHeight;
    /**
     * gap between template buttons while collapsed
     */
    private int mCollapseButtonMargin;
    /**
     * gap between template buttons while expanded
     */
    private int mExpandedButtonMargin;
    /**
     * margin between tips text and template buttons while collapsed
     */
    private int mTipsTextAndButtonMarginWhileCollapsed;
    /**
     * the maximum spans of each template size
     */
    private final Map<Integer, Spans> mFormSizeMap = new HashMap<>(8);

    public FormCombinationTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The size map is filled right after super, because it needs the context that super has
        // set.
        initFormSizeMap();
        mConstraintSet = new ConstraintSet();
        // This first clone is taken before any children exist; onFinishInflate clones again once
        // the buttons are present.
        mConstraintSet.clone(this);
    }


    public FormCombinationTemplateView(Context context, AttributeSet attrs) {
        // The two-argument form passes style 0 on to the full constructor.
        this(context, attrs, 0);
    }

    /**
     * inflate small,medium,large ImageButton from view's resource
     * and read the expanded,collapsed sizes and margins
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mTemplateButtonsFlow = findViewById(R.id.form_combination_template_buttons_flow);
        mSmallTemplateImageButton = findViewById(R.id.form_combination_template_small);
        mMediumTemplateImageButton = findViewById(R.id.form_combination_template_medium);
        mLargeTemplateImageButton = findViewById(R.id.form_combination_template_large);
        mTipsTextView = findViewById(R.id.form_combination_template_description);
        // mCollapseHeight comes from the button size and mExpandedHeight from the shrink size;
        // getTemplateHeight moves from the first to the second as the offset goes from 0 to 1.
        mCollapseHeight = getResources().getDimensionPixelOffset
                (R.dimen.form_combination_template_button_size_dp_num);
        mExpandedHeight = getResources().getDimensionPixelOffset
                (R.dimen.form_combination_template_button_shrink_size_dp_num);
        // Same pairing for the gap: the normal margin is used at offset 0 and the shrink margin at
        // offset 1.
        mCollapseButtonMargin = getResources().getDimensionPixelOffset
                (R.dimen.form_combination_template_button_margin_dp_num);
        mExpandedButtonMargin = getResources().getDimensionPixelOffset
                (R.dimen.form_combination_template_button_shrink_margin_dp_num);
        mTipsTextAndButtonMarginWhileCollapsed = getResources().getDimensionPixelOffset(
                R.dimen.form_combination_template_tips_text_button_margin);
        FontUtils.threeSizeFontToTwoSizeFont(getContext(), mTipsTextView);
        // Cloning again after the children are found lets the set carry their real constraints.
        // Every later applyTo writes this set back, so a set cloned too early would drop them.
        mConstraintSet.clone(this);
    }

    /**
     * Keys 2, 3 and 4 stand for small, medium and large. Each cell array is read as [spanX,
     * spanY], so the device resource must return at least two entries per size.
     */
    private void initFormSizeMap() {
        DeviceResource deviceResource = DeviceResourceManager.getDeviceResource(getContext());
        int[] smallTemplateCell = deviceResource.getFormCombinationCell(2);
        mFormSizeMap.put(2, new Spans(smallTemplateCell[0], smallTemplateCell[1]));
        int[] mediumTemplateCell = deviceResource.getFormCombinationCell(3);
        mFormSizeMap.put(3, new Spans(mediumTemplateCell[0], mediumTemplateCell[1]));
        int[] largeTemplateCell = deviceResource.getFormCombinationCell(4);
        mFormSizeMap.put(4, new Spans(largeTemplateCell[0], largeTemplateCell[1]));
    }

    /**
     * update the enabled state of the template buttons
     *
     * @param occupiedRect: occupied rect that will help to disable/enable small,
     *                      medium,large template.
     */
    public void onItemChanged(Rect occupiedRect) {
        // A null rect leaves every button's enabled state as it was.
        if (occupiedRect == null) {
            return;
        }
        int occupiedRectWidth = occupiedRect.width();
        int occupiedRectHeight = occupiedRect.height();
        Logger.info("FormCombinationTemplateView ", "onItemChanged occupied rect" + occupiedRect);
        final Spans smallTemplateRect = mFormSizeMap.get(2);
        final Spans mediumTemplateRect = mFormSizeMap.get(3);
        final Spans largeTemplateRect = mFormSizeMap.get(4);
        // for small template button enableStatu
        mSmallTemplateImageButton.setEnabled((smallTemplateRect == null) || (occupiedRectWidth
                <= smallTemplateRect.getSpanX() && occupiedRectHeight <= smallTemplateRect.getSpanY()));
        // for medium template button enableStatu
        mMediumTemplateImageButton.setEnabled((mediumTemplateRect == null) || (occupiedRectWidth
                <= mediumTemplateRect.getSpanX() && occupiedRectHeight <= mediumTemplateRect.getSpanY()));
        // for large template button enableStatus
        mLargeTemplateImageButton.setEnabled((largeTemplateRect == null) || (occupiedRectWidth
                <= largeTemplateRect.getSpanX() && occupiedRectHeight <= largeTemplateRect.getSpanY()));
    }

    /**
     * adjust text view visibility when slide bottom sheet
     *
     * @param slideOffset bottom sheet slide offset
     */
    public void adjustTipsTextViewVisibility(float slideOffset) {
        // Visibility is forced back on because the EXPANDED state sets the tips to GONE. Alpha
        // fades as 1 - offset, so offset 0.25 gives 0.75 and offset 1 makes it fully transparent.
        this.mTipsTextView.setVisibility(VISIBLE);
        this.mTipsTextView.setAlpha(1 - slideOffset);
    }

    /**
     * adjust text view visibility when bottom sheet state changed
     *
     * @param newState bottom sheet state
     */
    public void setTipsTextViewVisibility(HwBottomSheet.SheetState newState) {
        // States other than expanded and collapsed, such as mid-drag, leave visibility to the
        // slide-driven alpha.
        switch (newState) {
            case EXPANDED:
                mTipsTextView.setVisibility(GONE);
                break;
            case COLLAPSED:
                mTipsTextView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * adjust template button margin when slide bottom sheet
     *
     * @param slideOffset bottom sheet slide offset
     */
    public void adjustTemplateButtonMargin(float slideOffset) {
        int margin = getTemplateButtonMargin(slideOffset);
        // The gap is set on the Flow directly. applyTo then re-applies the stored constraint set,
        // including the button sizes last written by adjustTemplateButtonSize.
        mTemplateButtonsFlow.setHorizontalGap(margin);
        mConstraintSet.applyTo(this);
    }

    /**
     * adjust margin between text view and template button
     *
     * @param slideOffset slide offset
     */
    public void adjustTipsTextAndButtonMargin(float slideOffset) {
        int margin = getTipsTextAndButtonMargin(slideOffset);
        View templateContainer = findViewById(R.id.form_combination_template_description_container);
        // The margin is changed only when the container is a LinearLayout with constraint layout
        // params; otherwise the call does nothing.
        if (!(templateContainer instanceof LinearLayout)) {
            return;
        }
        if (!(templateContainer.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return;
        }
        ConstraintLayout.LayoutParams layoutParams
                = (ConstraintLayout.LayoutParams) templateContainer.getLayoutParams();
        // Only the bottom margin is set, and the other three are reset to 0. setLayoutParams is
        // needed so that the change is laid out again.
        layoutParams.setMargins(0, 0, 0, margin);
        templateContainer.setLayoutParams(layoutParams);
    }

    /**
     * change margin  between text view and template button when bottom sheet state changed
     *
     * @param newState bottom sheet state
     */
    public void changeTipsTextAndButtonMargin(HwBottomSheet.SheetState newState) {
        // State changes snap to the ends of the slide range: 1.0 for expanded, 0.0 for collapsed.
        // Other states change nothing.
        switch (newState) {
            case EXPANDED:
                adjustTipsTextAndButtonMargin(1.0f);
                break;
            case COLLAPSED:
                adjustTipsTextAndButtonMargin(0.0f);
                break;
            default:
                break;
        }
    }

    /**
     * change template button margin when bottom sheet state changed
     *
     * @param newState bottom sheet state
     */
    public void changeTemplateButtonMargin(HwBottomSheet.SheetState newState) {
        // Snaps the button gap to the expanded or collapsed value in the same way.
        switch (newState) {
            case EXPANDED:
                adjustTemplateButtonMargin(1.0f);
                break;
            case COLLAPSED:
                adjustTemplateButtonMargin(0.0f);
                break;
            default:
                break;
        }
    }

    /**
     * adjust template button size when slide bottom sheet
     *
     * @param slideOffset slide offset
     */
    public void adjustTemplateButtonSize(float slideOffset) {
        // All three buttons get the same value for width and height, so they stay square and
        // equal. The sizes are stored in mConstraintSet before applying, which keeps later gap
        // updates from undoing them.
        int height = getTemplateHeight(slideOffset);
        mConstraintSet.constrainWidth(R.id.form_combination_template_small, height);
        mConstraintSet.constrainHeight(R.id.form_combination_template_small, height);
        mConstraintSet.constrainWidth(R.id.form_combination_template_medium, height);
        mConstraintSet.constrainHeight(R.id.form_combination_template_medium, height);
        mConstraintSet.constrainWidth(R.id.form_combination_template_large, height);
        mConstraintSet.constrainHeight(R.id.form_combination_template_large, height);
        mConstraintSet.applyTo(this);
    }

    /**
     * change template button size when bottom sheet state changed.
     *
     * @param newState bottom sheet state
     */
    public void changeTemplateButtonSize(HwBottomSheet.SheetState newState) {
        // Snaps the button size to the expanded or collapsed value in the same way.
        switch (newState) {
            case EXPANDED:
                adjustTemplateButtonSize(1.0f);
                break;
            case COLLAPSED:
                adjustTemplateButtonSize(0.0f);
                break;
            default:
                break;
        }
    }

    /**
     * change template button imageSrc based on formSize.
     *
     * @param formSize form size
     * @param isRotation is rotation situation
     */
    public void changeTemplateButtonImageSrc(int formSize, boolean isRotation) {
        // The chosen size always gets its selected drawable and delegate. The other buttons are
        // repainted as not chosen only while enabled, so a disabled button keeps its previous
        // drawable and delegate. Sizes other than 2, 3 or 4 change nothing.
        switch (formSize) {
            case 2:
                getSmallTemplateImageButton().setImageDrawable(
                        getContext().getDrawable(R.drawable.form_comb_small_template_be_choosed));
                getSmallTemplateImageButton()
                        .setAccessibilityDelegate(selectedAnnounce(true, isRotation));
                if (getMediumTemplateImageButton().isEnabled()) {
                    getMediumTemplateImageButton().setImageDrawable(
                            getContext().getDrawable(R.drawable.form_comb_medium_template_do_not_choosed));
                    getMediumTemplateImageButton()
                            .setAccessibilityDelegate(selectedAnnounce(false, isRotation));
                }
                if (getLargeTemplateImageButton().isEnabled()) {
                    getLargeTemplateImageButton().setImageDrawable(
                            getContext().getDrawable(R.drawable.form_comb_large_template_do_not_choosed));
                    getLargeTemplateImageButton()
                            .setAccessibilityDelegate(selectedAnnounce(false, isRotation));
                }
                break;
            case 3:
                getMediumTemplateImageButton().setImageDrawable(
                        getContext().getDrawable(R.drawable.form_comb_medium_template_be_choosed));
                getMediumTemplateImageButton().setAccessibilityDelegate(selectedAnnounce(true, isRotation));
                if (getSmallTemplateImageButton().isEnabled()) {
                    getSmallTemplateImageButton().setImageDrawable(
                            getContext().getDrawable(R.drawable.form_comb_small_template_do_not_choosed));
                    getSmallTemplateImageButton()
                            .setAccessibilityDelegate(selectedAnnounce(false, isRotation));
                }
                if (getLargeTemplateImageButton().isEnabled()) {
                    getLargeTemplateImageButton().setImageDrawable(
                            getContext().getDrawable(R.drawable.form_comb_large_template_do_not_choosed));
                    getLargeTemplateImageButton()
                            .setAccessibilityDelegate(selectedAnnounce(false, isRotation));
                }
                break;
            case 4:
                getLargeTemplateImageButton().setImageDrawable(
                        getContext().getDrawable(R.drawable.form_comb_large_template_be_choosed));
                getLargeTemplateImageButton().setAccessibilityDelegate(selectedAnnounce(true, isRotation));
                if (getSmallTemplateImageButton().isEnabled()) {
                    getSmallTemplateImageButton().setImageDrawable(
                            getContext().getDrawable(R.drawable.form_comb_small_template_do_not_choosed));
                    getSmallTemplateImageButton()
                            .setAccessibilityDelegate(selectedAnnounce(false, isRotation));
                }
                if (getMediumTemplateImageButton().isEnabled()) {
                    getMediumTemplateImageButton().setImageDrawable(
                            getContext().getDrawable(R.drawable.form_comb_medium_template_do_not_choosed));
                    getMediumTemplateImageButton()
                            .setAccessibilityDelegate(selectedAnnounce(false, isRotation));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The delegate marks a chosen button as checked and selected but not checkable, and marks the
     * others as checkable and unchecked.
     */
    private View.AccessibilityDelegate selectedAnnounce(final boolean isChecked, boolean isRotation) {
        View.AccessibilityDelegate accessibilityDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCheckable(!isChecked);
                info.setChecked(isChecked);
                info.setSelected(isChecked);
            }
        };
        // The "checked" announcement is sent right away, once for the chosen button, each time it
        // is built for a non-rotation selection. Rotation redraws do not announce again.
        if (!isRotation && isChecked) {
            if (getContext() != null) {
                Utilities.sendAccessibilityEvent(getContext().getString(R.string.application_state_checked));
            }
        }
        return accessibilityDelegate;
    }

    /**
     * set template clickable status
     *
     * @param clickable is  clickable or not
     */
    public void setTemplateClickable(boolean clickable) {
        // Only clickability changes here; the enabled states set by onItemChanged are kept.
        getSmallTemplateImageButton().setClickable(clickable);
        getMediumTemplateImageButton().setClickable(clickable);
        getLargeTemplateImageButton().setClickable(clickable);
    }

    private int getTemplateButtonMargin(float slideOffset) {
        // Linear interpolation from the collapsed to the expanded gap, with the whole result
        // truncated to an int. For example, margins 20 and 8 at offset 0.5 give 20 - 12 * 0.5 =
        // 14.
        return (int) (mCollapseButtonMargin - (mCollapseButtonMargin - mExpandedButtonMargin) * slideOffset);
    }

    private int getTipsTextAndButtonMargin(float slideOffset) {
        // Scales the collapsed margin down to 0 at full expansion. For example, 16 at offset 0.25
        // gives 16 * 0.75 = 12.
        return (int) (mTipsTextAndButtonMarginWhileCollapsed * (1 - slideOffset));
    }

    public ImageButton getLargeTemplateImageButton() {
        return mLargeTemplateImageButton;
    }

    public ImageButton getMediumTemplateImageButton() {
        return mMediumTemplateImageButton;
    }

    public ImageButton getSmallTemplateImageButton() {
        return mSmallTemplateImageButton;
    }

    public int getTemplateHeight(float slideOffset) {
        // Only the product is truncated, before it is subtracted. For example, heights 48 and 40
        // at offset 0.3 give (int) 2.4 = 2, so the result is 46.
        return mCollapseHeight - (int) ((mCollapseHeight - mExpandedHeight) * slideOffset);
    }
}
