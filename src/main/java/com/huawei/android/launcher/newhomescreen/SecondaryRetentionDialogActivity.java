/*
 * Shows a guide dialog through AbsGuideDialogActivity with a title, a description, a Lottie
 * animation loaded from an assets folder, and two custom buttons. The -1 ids and false flags turn
 * off the image and the stock buttons. doBusinessAfterOnCreate builds the dialog. onStart then
 * shows it, starts the animation, stores today's date through NewHomeRecommendSettingsDbHelper and
 * blocks cancelling. Back presses are ignored, so only the two buttons close the dialog: each one
 * dismisses it, reports the choice, sets result 2 (positive) or 3 (negative) and finishes.
 */
package com.huawei.android.launcher.newhomescreen;

import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.dialog.AbsGuideDialogActivity;
import com.huawei.android.launcher.common.dialog.AnimViewSizeCalcStrategy;
import com.huawei.android.launcher.common.dialog.DialogActivityHelper;
import com.huawei.android.launcher.common.dialog.StandardAnimViewSizeCalculator;
import com.huawei.android.launcher.common.utils.DateFormatUtils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.newhomescreen.settings.NewHomeRecommendSettingsDbHelper;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.File;

public class SecondaryRetentionDialogActivity extends AbsGuideDialogActivity {
    /**
     * Assets subfolder prefix shared by the image folder and every animation JSON path; it already
     * ends with a separator.
     */
    private String mDir = "secondary_retention_guide_lottie" + File.separator;
    private HwButton mPositiveButton;

    private HwButton mNegativeButton;

    @Override
    protected AnimViewSizeCalcStrategy getAnimViewSizeCalculator() {
        return new StandardAnimViewSizeCalculator(0.8f, 0.6f, 0.6666667f);
    }

    @Override
    protected int getTitleStringId() {
        return R.string.secondary_retention_dialog_title;
    }

    @Override
    protected int getDescriptionStringId() {
        return R.string.secondary_retention_dialog_description;
    }

    @Override
    protected int getImageResourceId() {
        return -1;
    }

    @Override
    protected int getPositiveButtonStringId() {
        return -1;
    }

    @Override
    protected boolean getIsUsePositiveButton() {
        return false;
    }

    @Override
    protected int getNegativeButtonStringId() {
        return -1;
    }

    @Override
    protected boolean getIsUseCustomizedButton() {
        return true;
    }

    @Override
    protected boolean getIsUseImageAssetsFolder() {
        return true;
    }

    @Override
    protected String getImageAssetsFolder() {
        // Foldable is checked before pad, so a device that matches both gets the foldable images
        // folder.
        if (FoldDeviceManager.isFoldable()) {
            return mDir + "images" + File.separator;
        } else if (Utilities.isPad()) {
            return mDir + "images_pad" + File.separator;
        } else {
            return mDir + "images";
        }
    }

    @Override
    protected String getAnimJsonFilePath() {
        // Foldables reuse the phone animation, and each setter is given the same file for both of
        // its arguments. All three are set on every call, so getAnimJsonFilePath below reads the
        // paths of this dialog.
        DialogActivityHelper.setFoldAnimJsonFilePath(mDir + "secondary_retention_dialog_lottie_phone.json",
                mDir + "secondary_retention_dialog_lottie_phone.json");
        DialogActivityHelper.setPadAnimJsonFilePath(mDir + "secondary_retention_dialog_lottie_pad.json",
                mDir + "secondary_retention_dialog_lottie_pad.json");
        DialogActivityHelper.setPhoneAnimJsonFilePath(mDir + "secondary_retention_dialog_lottie_phone.json",
                mDir + "secondary_retention_dialog_lottie_phone.json");
        return DialogActivityHelper.getAnimJsonFilePath(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("SecondaryRetentionDialogActivity", "onStart");
        showDialog();
        startLottie();
        setNavigationBarTransparent();
        saveDialogOcurredTime();
        // mDialogInstance is inherited and must already be set here; together with onBackPressed
        // this leaves the two buttons as the only way to close the dialog.
        mDialogInstance.setCancelable(false);
    }

    @Override
    protected void doBusinessAfterOnCreate() {
        createAndShowDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume, the thin mask colour fills the window behind the dialog.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(
                R.color.emui_mask_thin));
    }

    private void saveDialogOcurredTime() {
        NewHomeRecommendSettingsDbHelper.setCardOrCardfolerTipsOcurred(getContentResolver(),
                DateFormatUtils.getCurrentDate());
    }

    @Override
    protected void initButtonsForDialogInstanceCore(View buttonView) {
        // Without a button view, neither button is bound and no click handler exists.
        if (buttonView == null) {
            return;
        }

        // The layout must hold HwButtons with these ids, since the casts and setOnClickListener
        // calls have no null check.
        mPositiveButton = (HwButton) buttonView.findViewById(R.id.positive_button);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // The %d in the format string is filled with 1 here and with 0 in the negative
                // handler, under the same event id.
                LauncherReporter.reportData(getApplicationContext(),
                        962, "{\"ispositive\":%d}",
                        Integer.valueOf(1));
                // Result codes 2 and 3 let the caller tell the positive choice from the negative
                // one.
                SecondaryRetentionDialogActivity.this.setResult(2);
                SecondaryRetentionDialogActivity.this.finish();
            }
        });

        mNegativeButton = (HwButton) buttonView.findViewById(R.id.negative_button);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                LauncherReporter.reportData(getApplicationContext(),
                        962, "{\"ispositive\":%d}",
                        Integer.valueOf(0));
                SecondaryRetentionDialogActivity.this.setResult(3);
                SecondaryRetentionDialogActivity.this.finish();
            }
        });
    }

    /**
     * Not calling super keeps the back key from finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // cannot cancel this dialog
        Logger.info("SecondaryRetentionDialogActivity", "onBackPressed do nothing");
    }
}
