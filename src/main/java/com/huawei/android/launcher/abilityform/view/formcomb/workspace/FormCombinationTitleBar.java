/*
 * Wires the editor's title bar to its workspace. After inflation it finds its child views and sets
 * click listeners that pass cancel and confirm on to the workspace given by setParentView. The
 * name field is filled by initTitleBar and read back trimmed by getFormCombinationName. Confirm
 * first ends name editing, so the field has lost focus and the keyboard has been asked to hide
 * before the workspace acts.
 */
package com.huawei.android.launcher.abilityform.view.formcomb.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationWorkspace;

/**
 * Title bar of the combination editor: a cancel button, the combination's name to edit, and a
 * confirm button; the buttons hand on to the workspace.
 */
public class FormCombinationTitleBar extends ConstraintLayout {
    /**
     * Null until setParentView runs, and each listener checks it, so a click before then reaches
     * no workspace, though confirm still ends name editing.
     */
    private FormCombinationWorkspace mParentView;

    private View mCancelButton;

    private EditText mNameView;

    private View mConfirmButton;

    private View mTitleBarFlow;

    public FormCombinationTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children exist only after inflation, so the lookups and listeners are set here; the cancel
     * and confirm ids must be in the layout for setOnClickListener to have a view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCancelButton = findViewById(R.id.form_combination_cancel);
        mNameView = findViewById(R.id.form_combination_head);
        mConfirmButton = findViewById(R.id.form_combination_confirm);
        mTitleBarFlow = findViewById(R.id.form_combination_title_bar_flow);
        mCancelButton.setOnClickListener(view -> {
            if (mParentView != null) {
                mParentView.onCancelClick();
            }
        });
        mConfirmButton.setOnClickListener(view -> {
            // Ending edit mode before onConfirmClick lets the workspace act on an unfocused field
            // with the keyboard already asked to hide.
            exitTitleEditMode();
            if (mParentView != null) {
                mParentView.onConfirmClick();
            }
        });
    }

    public void setParentView(FormCombinationWorkspace parentView) {
        mParentView = parentView;
    }

    /**
     * Shows the combination's name, or none for a new combination.
     */
    public void initTitleBar(FormCombinationInfo formCombinationInfo) {
        // A null info and a null title both give an empty field, so a name shown earlier never
        // stays.
        CharSequence title = formCombinationInfo == null ? null : formCombinationInfo.getTitle();
        mNameView.setText(title == null ? "" : title);
    }

    /**
     * Ends the editing of the name: it loses focus and the keyboard closes.
     */
    public void exitTitleEditMode() {
        // Nothing to do before inflation or while the field is not being edited.
        if (mNameView == null || !mNameView.hasFocus()) {
            return;
        }
        mNameView.clearFocus();
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            // The field's window token picks the window whose keyboard hides; flags 0 asks for no
            // special hide mode.
            imm.hideSoftInputFromWindow(mNameView.getWindowToken(), 0);
        }
    }

    public String getFormCombinationName() {
        // Whitespace at both ends is trimmed, so a name of only spaces comes back empty, as it
        // does before inflation.
        return mNameView == null ? "" : mNameView.getText().toString().trim();
    }

    public View getConfirmButton() {
        return mConfirmButton;
    }

    public View getTitleBarFlow() {
        return mTitleBarFlow;
    }
}
