/*
 * Draws and removes a focus border behind a child view inside an AbilityFormHostView.
 * showBoundView finds the nearest AbilityFormHostView ancestor and its content FrameLayout. There
 * it adds a non-focusable view placed over the child's window position, grown by the padding on
 * every side. The border is tagged from the child's hash code, so a repeat call adds no second
 * border, and removeBoundView finds and removes it by that same tag.
 */
package com.huawei.android.launcher.abilityform.multimode;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.utils.Logger;

/**
 * AbilityFormInnerFocusBoundController
 */
public class AbilityFormInnerFocusBoundController {
    private static final String TAG = "AbilityFormInnerFocusBoundController";

    /**
     * show view focus bound
     *
     * @param view view
     */
    public static void showBoundView(View view) {
        // Borders are shown only while Settings.isProductivityDockEnable() is true. Removal does
        // not check this setting.
        if (view == null || !Settings.isProductivityDockEnable()) {
            return;
        }
        //get padding
        int paddingSize = view.getContext().getResources()
                .getDimensionPixelSize(R.dimen.ability_form_child_form_padding);
        if (view instanceof AbilityFormHostView) {
            // A host view gets twice the padding: a padding of 8 px becomes 16 px on each side.
            showBoundView(view, paddingSize * 2);
        }
        else {
            showBoundView(view, paddingSize);
        }
    }

    private static void showBoundView(View view, int paddingSize) {
        if (view == null) {
            Logger.warn(TAG, "can't set focus on null object!");
            return;
        }
        FrameLayout viewContent = getBackgroundViewContent(view);
        if (viewContent == null) {
            return;
        }
        String tag = generateBackgroundTag(view);
        // A border already exists for this view, so none is added.
        if (viewContent.findViewWithTag(tag) != null) {
            return;
        }

        View border = new View(view.getContext());
        // The border is kept out of accessibility and focus, so it can't take focus away from the
        // child it outlines.
        border.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        border.setFocusable(false);
        border.setFocusableInTouchMode(false);
        // A negative Z places the border beneath siblings that keep the default Z of zero.
        border.setTranslationZ(-1);
        border.setTag(tag);

        int[] location = new int[2];
        view.getLocationInWindow(location);
        int[] parentLocation = new int[2];
        viewContent.getLocationInWindow(parentLocation);
        // Margins are measured from the content's padded edge. A child at window x 300, content at
        // 100 with a left padding of 20, and paddingSize 8 give a leftMargin of 172. A measured
        // width of 200 becomes 216.
        int leftMargin = location[0] - parentLocation[0]
                - viewContent.getPaddingLeft() - paddingSize;
        int topMargin = location[1] - parentLocation[1]
                - viewContent.getPaddingTop() - paddingSize;
        int width = view.getMeasuredWidth() + paddingSize * 2;
        int height = view.getMeasuredHeight() + paddingSize * 2;
        FrameLayout.LayoutParams backgroundLayoutParams = new FrameLayout.LayoutParams(
                width, height, Gravity.TOP | Gravity.LEFT);
        backgroundLayoutParams.leftMargin = leftMargin;
        backgroundLayoutParams.topMargin = topMargin;
        MultiModeUiUtil.setFocusBackground(border, width, height);
        border.setLayoutParams(backgroundLayoutParams);
        viewContent.addView(border);
    }

    /**
     * The search starts at the parent, so the view itself is never matched. It walks up while
     * parents are ViewGroups and returns the first AbilityFormHostView, or null.
     */
    private static AbilityFormHostView findParentAbilityFormHostView(View view) {
        if (view == null) {
            return null;
        }
        ViewParent viewParent = view.getParent();
        while (viewParent instanceof ViewGroup) {
            if (viewParent instanceof AbilityFormHostView) {
                return (AbilityFormHostView) viewParent;
            }
            viewParent = ((ViewGroup) viewParent).getParent();
        }
        return null;
    }

    private static String generateBackgroundTag(View view) {
        // show and remove must build this tag the same way, since it is the only link between a
        // view and its border.
        return "ability_children_tag" + view.hashCode();
    }

    /**
     * Returns null when there is no host ancestor, or when the host has no view with the
     * content-form id.
     */
    private static FrameLayout getBackgroundViewContent(View view) {
        FrameLayout viewContent = null;
        AbilityFormHostView parent = findParentAbilityFormHostView(view);
        if (parent != null) {
            viewContent = parent.findViewById(R.id.ability_form_host_view_content_form);
        }
        if (viewContent == null) {
            Logger.ii(TAG, "there is no a valid contentView!");
            return null;
        }
        return viewContent;
    }

    /**
     * remove view focus bound
     */
    public static void removeBoundView(View view) {
        if (view == null) {
            return;
        }
        FrameLayout viewContent = getBackgroundViewContent(view);
        if (viewContent == null) {
            return;
        }
        View background = viewContent.findViewWithTag(generateBackgroundTag(view));
        if (background != null) {
            viewContent.removeView(background);
            // After removal, the detached border's background drawable is cleared.
            background.setBackground(null);
        }
    }
}
