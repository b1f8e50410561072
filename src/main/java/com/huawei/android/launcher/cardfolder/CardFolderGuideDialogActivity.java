/*
 * Shows a guide dialog for card folders. The dialog has a title, a description, a Lottie animation
 * chosen per device form and a single confirm button. Callers hand it state through static fields:
 * whether to open a folder afterwards, which folder icon to use, and a showing flag that other
 * code can poll. On confirm the dialog is dismissed, the flag is cleared, the shown state is
 * persisted, the activity finishes and, if asked, the folder is opened through the Launcher. The
 * current date is saved to the settings database every time the activity starts.
 */
package com.huawei.android.launcher.cardfolder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.common.dialog.AbsGuideDialogActivity;
import com.huawei.android.launcher.common.dialog.AnimViewSizeCalcStrategy;
import com.huawei.android.launcher.common.dialog.DialogActivityHelper;
import com.huawei.android.launcher.common.dialog.SimpleAnimViewSizeCalculator;
import com.huawei.android.launcher.common.utils.DateFormatUtils;
import com.huawei.android.launcher.newhomescreen.settings.NewHomeRecommendSettingsDbHelper;
import com.huawei.android.launcher.utils.Logger;

import java.io.File;
import java.util.Optional;

/**
 *  展示卡片文件夹引导图Dialog的类
 *
 */
public class CardFolderGuideDialogActivity extends AbsGuideDialogActivity {
    private static final String TAG = "CardFolderGuideDialogActivity";

    /**
     * Read only when the confirm button is clicked. If it is true and a Launcher exists,
     * sFolderIcon is opened after the activity finishes.
     */
    private static boolean sIsNeedOpenFolder = false;

    /**
     * Folder icon the guide refers to. It is used to open the folder on confirm and to re-create a
     * pending same-type dialog on dismiss. It is cleared in onDestroy so the static field does not
     * keep it after the activity is gone.
     */
    private static FolderIcon sFolderIcon;

    /**
     * True from the moment the dialog is shown until confirm is clicked; other code reads it
     * through getDialogShowingFlag.
     */
    private static boolean sIsDialogShow = false;

    /**
     * Asset folder prefix for the animation files, for example card_folder_guide_lottie/ followed
     * by card_folder_guide_lottie_pad.json.
     */
    private String mDir = "card_folder_guide_lottie" + File.separator;

    public static void setIsNeedOpenFolder(boolean isNeedOpenFolder) {
        sIsNeedOpenFolder = isNeedOpenFolder;
    }

    public static void setFolderIcon(FolderIcon folderIcon) {
        sFolderIcon = folderIcon;
    }

    public static void setDialogShowingFlag(boolean isDialogShow) {
        sIsDialogShow = isDialogShow;
    }

    public static boolean getDialogShowingFlag() {
        return sIsDialogShow;
    }

    @Override
    protected int getTitleStringId() {
        return R.string.card_folder_dialog_title;
    }

    @Override
    protected int getImageResourceId() {
        return -1;
    }

    @Override
    protected String getAnimJsonFilePath() {
        // The fold, pad and phone paths, each with a right-to-left variant, must be registered
        // before getAnimJsonFilePath below picks one for this activity.
        DialogActivityHelper.setFoldAnimJsonFilePath(mDir + "card_folder_guide_lottie_fold.json",
                mDir + "card_folder_guide_lottie_fold_rtl.json");
        DialogActivityHelper.setPadAnimJsonFilePath(mDir + "card_folder_guide_lottie_pad.json", mDir + "card_folder_guide_lottie_pad_rtl.json");
        DialogActivityHelper.setPhoneAnimJsonFilePath(mDir + "card_folder_guide_lottie_phone.json",
                mDir + "card_folder_guide_lottie_phone_rtl.json");

        return DialogActivityHelper.getAnimJsonFilePath(this);
    }

    @Override
    protected AnimViewSizeCalcStrategy getAnimViewSizeCalculator() {
        return new SimpleAnimViewSizeCalculator(0.8f, 0.7f);
    }

    @Override
    protected int getDescriptionStringId() {
        return R.string.card_folder_dialog_description;
    }

    @Override
    protected int getPositiveButtonStringId() {
        return R.string.ability_form_dialog_confirm;
    }

    @Override
    protected DialogInterface.OnClickListener getDialogPositiveButtonClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order matters. The dialog is dismissed first, which may queue a follow-up
                // folder dialog, and the shown state is saved before finish. The folder is opened
                // last.
                dismissDialog();
                sIsDialogShow = false;
                setFirstCreateTag();
                finish();
                if (sIsNeedOpenFolder && Launcher.getLauncher() != null) {
                    Launcher.getLauncher().startOpenFolder(sFolderIcon);
                }
            }
        };
    }

    @Override
    protected int getNegativeButtonStringId() {
        return -1;
    }

    @Override
    protected void doBusinessAfterShowDialog() {
        super.doBusinessAfterShowDialog();
        setDialogShowingFlag(true);
    }

    @Override
    protected void doBusinessAfterOnStart() {
        super.doBusinessAfterOnStart();
        // Runs on every start, so the stored date is the latest day the tip appeared.
        saveDialogOcurredTime();
    }

    private void saveDialogOcurredTime() {
        String currentDate = DateFormatUtils.getCurrentDate();
        NewHomeRecommendSettingsDbHelper.setCardOrCardfolerTipsOcurred(getContentResolver(), currentDate);
    }

    @Override
    protected void dismissDialog() {
        Optional.ofNullable(mDialogInstance).ifPresent(Dialog::dismiss);
        // The folder's flag is cleared before creatDialog is called, so this branch re-creates the
        // folder's dialog only once per request.
        if (sFolderIcon != null && sFolderIcon.getFolder() != null && sFolderIcon.getFolder().getIsNeedCreateSameTypeDialog()) {
            sFolderIcon.getFolder().setIsNeedCreateSameTypeDialog(false);
            // 当首次创建同个文件夹下的相同卡片类型时，由于第一次创建dialog被消失 此处再次创建一个dialog用以提示用户
            sFolderIcon.getFolder().creatDialog();
        }
        // Cleared so that a second dismissDialog call finds no instance and leaves the old dialog
        // alone.
        mDialogInstance = null;
    }

    @Override
    protected void onDestroy() {
        Logger.dbg(TAG, "CardFolderGuideDialogActivity onDestroy");
        super.onDestroy();
        sFolderIcon = null;
    }

    private void setFirstCreateTag() {
        Context context = LauncherProvider.getProviderContext();
        // Written into a private preferences file through the provider context. commit writes
        // synchronously, so the flag is stored before finish runs.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("SHOW_CARD_FOLDER_GUIDE_DIALOG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHOW_CARD_FOLDER_GUIDE_DIALOG", true);
        editor.commit();
        Settings.setCardFolderGuideDialogHasShowed();
    }
}
