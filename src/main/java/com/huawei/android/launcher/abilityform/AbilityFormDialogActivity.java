/*
 * A first-run guide dialog for ability forms on top of AbsGuideDialogActivity, which supplies
 * title, description and confirm text as resource ids and picks a Lottie animation JSON by device
 * form. The static sIsDialogShow flag is raised once the dialog is shown and cleared when confirm
 * is pressed, so other code can ask whether the guide is up. Confirm also records in
 * SharedPreferences and Settings that the guide was shown, then finishes the activity. On start
 * the current date is saved through NewHomeRecommendSettingsDbHelper.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.common.dialog.AbsGuideDialogActivity;
import com.huawei.android.launcher.common.dialog.AnimViewSizeCalcStrategy;
import com.huawei.android.launcher.common.dialog.DialogActivityHelper;
import com.huawei.android.launcher.common.dialog.SimpleAnimViewSizeCalculator;
import com.huawei.android.launcher.common.utils.DateFormatUtils;
import com.huawei.android.launcher.newhomescreen.settings.NewHomeRecommendSettingsDbHelper;

import java.io.File;

/**
 * dialog For first ability form create
 *
 */
public class AbilityFormDialogActivity extends AbsGuideDialogActivity {
    private static final String FILE_SEPARATOR = File.separator;

    /**
     * All animation files share one directory; with File.separator "/" on Android, the phone file
     * resolves to ability_form_guide_lottie/ability_form_guide_lottie_phone.json.
     */
    private static final String DIALOG_ACTIVITY_JSON_DIR = "ability_form_guide_lottie" + FILE_SEPARATOR;

    private static final String JSON_FILE_FOLD_NAME = "ability_form_guide_lottie_fold.json";

    private static final String JSON_FILE_FOLD_NAME_RTL = "ability_form_guide_lottie_fold_rtl.json";

    private static final String JSON_FILE_PAD_NAME = "ability_form_guide_lottie_pad.json";

    private static final String JSON_FILE_PAD_NAME_RTL = "ability_form_guide_lottie_pad_rtl.json";

    private static final String JSON_FILE_PHONE_NAME = "ability_form_guide_lottie_phone.json";

    private static final String JSON_FILE_PHONE_NAME_RTL = "ability_form_guide_lottie_phone_rtl.json";

    /**
     * Static, so the flag is shared by all instances and outlives any single activity.
     */
    private static boolean sIsDialogShow = false;

    private String mDir = DIALOG_ACTIVITY_JSON_DIR;

    @Override
    protected AnimViewSizeCalcStrategy getAnimViewSizeCalculator() {
        return new SimpleAnimViewSizeCalculator(0.6f, 0.0f);
    }

    @Override
    protected void doBusinessAfterOnStart() {
        // The date is stored only after the base class's start handling, through this activity's
        // content resolver.
        super.doBusinessAfterOnStart();
        // To save current date
        NewHomeRecommendSettingsDbHelper.setCardOrCardfolerTipsOcurred(
                getContentResolver(), DateFormatUtils.getCurrentDate());
    }

    @Override
    protected String getAnimJsonFilePath() {

        // Fold, pad and phone path pairs, each with an RTL variant, are set on the static
        // DialogActivityHelper right before the lookup that is handed this activity to resolve one
        // path.
        DialogActivityHelper.setFoldAnimJsonFilePath(
                mDir + JSON_FILE_FOLD_NAME, mDir + JSON_FILE_FOLD_NAME_RTL);
        DialogActivityHelper.setPadAnimJsonFilePath(
                mDir + JSON_FILE_PAD_NAME, mDir + JSON_FILE_PAD_NAME_RTL);
        DialogActivityHelper.setPhoneAnimJsonFilePath(
                mDir + JSON_FILE_PHONE_NAME, mDir + JSON_FILE_PHONE_NAME_RTL);

        return DialogActivityHelper.getAnimJsonFilePath(this);
    }

    @Override
    protected DialogInterface.OnClickListener getDialogPositiveButtonClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is cleared after dismissing and before finish, so getDialogShowingFlag
                // reads false once confirm has closed the dialog.
                AbilityFormDialogActivity.this.dismissDialog();
                sIsDialogShow = false;
                AbilityFormDialogActivity.this.setFirstCreateTag();
                AbilityFormDialogActivity.this.finish();
            }
        };
    }

    private void setFirstCreateTag() {
        Context context = LauncherProvider.getProviderContext();
        // File name and key are the same string; the value is written synchronously with commit
        // before Settings is marked as having shown the guide.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "SHOW_ABILITY_FORM_GUIDE_DIALOG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHOW_ABILITY_FORM_GUIDE_DIALOG", true);
        editor.commit();
        Settings.setAbilityFormGuideDialogHasShowed();
    }

    @Override
    protected void doBusinessAfterShowDialog() {
        super.doBusinessAfterShowDialog();
        // Raised only after the base class has shown the dialog.
        AbilityFormDialogActivity.setDialogShowingFlag(true);
    }

    public static void setDialogShowingFlag(boolean isShowing) {
        sIsDialogShow = isShowing;
    }

    public static boolean getDialogShowingFlag() {
        return sIsDialogShow;
    }

    @Override
    protected int getTitleStringId() {
        return R.string.ability_form_dialog_title;
    }

    @Override
    protected int getDescriptionStringId() {
        return R.string.ability_form_dialog_description;
    }

    @Override
    protected int getImageResourceId() {
        return -1;
    }

    @Override
    protected int getPositiveButtonStringId() {
        return R.string.ability_form_dialog_confirm;
    }

    @Override
    protected int getNegativeButtonStringId() {
        return -1;
    }
}
