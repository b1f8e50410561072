/*
 * Supplies the content for a two-page guide dialog about stacking and combining cards. It provides
 * three per-page lists, each two entries long and ordered stack page first, then combine page:
 * Lottie animation paths, animation flags, and title and description resource pairs. The base
 * class reads these to build one slide per index. Image assets come from a folder chosen by device
 * type. The positive button reports choice 1 and opens a tips page. The negative button records
 * that the guide was shown, reports 0 and finishes.
 */
package com.huawei.android.launcher.abilityform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.dialog.AbsMultiModeGuideDialogActivity;
import com.huawei.android.launcher.common.dialog.DialogActivityHelper;
import com.huawei.android.launcher.common.dialog.bean.TitleDescriptionId;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.external.TipsJumper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 卡片合并叠放引导弹窗
 *
 */

public class FormCombStackGuideDialogActivity extends AbsMultiModeGuideDialogActivity {
    private String mDir = "form_comb_stack_guide_lottie" + File.separator;

    @Override
    protected List<String> getAnimJsonFilePathList(){
        // The three setters are called again before each get, so that each get returns the
        // device-specific path for the page being added. Each setter receives the same path twice.
        List<String> mAnimJsonFilePathList = new ArrayList<>(getMultiDialogCount());
        DialogActivityHelper.setFoldAnimJsonFilePath(mDir + "form_stack_guide_lottie_fold.json",
            mDir + "form_stack_guide_lottie_fold.json");
        DialogActivityHelper.setPadAnimJsonFilePath(mDir + "form_stack_guide_lottie_pad.json",
            mDir + "form_stack_guide_lottie_pad.json");
        DialogActivityHelper.setPhoneAnimJsonFilePath(mDir + "form_stack_guide_lottie_phone.json",
            mDir + "form_stack_guide_lottie_phone.json");
        // Index 0 gets the stack animation, matching the stack title and description at index 0 of
        // getTextIdList.
        mAnimJsonFilePathList.add(DialogActivityHelper.getAnimJsonFilePath(this));

        // The setters are repeated with the combine file names so that the next get yields the
        // page 1 path.
        DialogActivityHelper.setFoldAnimJsonFilePath(mDir + "form_comb_guide_lottie_fold.json",
            mDir + "form_comb_guide_lottie_fold.json");
        DialogActivityHelper.setPadAnimJsonFilePath(mDir + "form_comb_guide_lottie_pad.json",
            mDir + "form_comb_guide_lottie_pad.json");
        DialogActivityHelper.setPhoneAnimJsonFilePath(mDir + "form_comb_guide_lottie_phone.json",
            mDir + "form_comb_guide_lottie_phone.json");
        mAnimJsonFilePathList.add(DialogActivityHelper.getAnimJsonFilePath(this));

        return mAnimJsonFilePathList;
    }

    @Override
    protected List<Boolean> getIsAnimationViewList(){
        // There is one true flag per page, so the base class treats both pages as animated
        // whenever their image view is a LottieAnimationView.
        List<Boolean> isAnimationViewList = new ArrayList<>(getMultiDialogCount());
        isAnimationViewList.add(true);
        isAnimationViewList.add(true);
        return isAnimationViewList;
    }

    @Override
    protected boolean getIsUseImageAssetsFolder() {
        return true;
    }

    @Override
    protected String getImageAssetsFolder() {
        // Foldable is checked before pad, so a device matching both uses images_fold. With "/" as
        // the separator, a pad yields "form_comb_stack_guide_lottie/images_pad/".
        if (FoldDeviceManager.isFoldable()) {
            return mDir + "images_fold" + File.separator;
        }
        if (Utilities.isPad()) {
            return mDir + "images_pad" + File.separator;
        }
        return mDir + "images" + File.separator;
    }

    @Override
    protected void initButtonsForDialogInstanceCore(AlertDialog.Builder builder) {
        // A null builder leaves the dialog without buttons.
        if (builder == null) {
            return;
        }
        builder.setPositiveButton(getResources().getString(R.string.learn_more), getLearnMoreListener());
        builder.setNegativeButton(getNegativeButtonStringId(), getDialogNegativeButtonClickListener());
    }

    private DialogInterface.OnClickListener getLearnMoreListener() {
        // The learn-more path reports 1 and does not call setFirstCreateTag, so it writes neither
        // the preference nor the Settings mark.
        return (dialog, which) -> {
            dismissDialog();
            LauncherReporterUtils.reportFormCombinationStackGuide(LauncherProvider.getProviderContext(), 1);
            TipsJumper.jumpToTipsDetail(getApplicationContext(), "SF-10044757_f106",
                    "SF-10044757_f106_a07", "68");
            finish();
        };
    }

    @Override
    protected void doBusinessAfterShowDialog() {
        super.doBusinessAfterShowDialog();
        setDialogShowingFlag(true);
    }

    @Override
    protected DialogInterface.OnClickListener getDialogNegativeButtonClickListener() {
        // The order is dismiss, then persist the shown state, then finish the activity.
        return (dialog, which) -> {
            dismissDialog();
            setFirstCreateTag();
            finish();
        };
    }

    @Override
    protected int getNegativeButtonStringId() {
        return R.string.ability_form_dialog_confirm;
    }

    @Override
    protected int getMultiDialogCount() {
        // This count must not exceed the size of any list returned here, because the base class
        // indexes every list by page number from 0 to count - 1.
        return 2;
    }

    /**
     * Writes true under a key with the same name as its preference file. commit writes
     * synchronously before the activity finishes. It then reports 0 for the confirm path and marks
     * Settings.
     */
    private void setFirstCreateTag() {
        Context context = LauncherProvider.getProviderContext();
        SharedPreferences preferences = context.getSharedPreferences("SHOW_FORM_COMB_STATCK_GUIDE_DIALOG",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SHOW_FORM_COMB_STATCK_GUIDE_DIALOG", true);
        editor.commit();
        LauncherReporterUtils.reportFormCombinationStackGuide(context, 0);
        Settings.setFormCombStackGuideDialogHasShowed();
    }

    @Override
    protected List<TitleDescriptionId> getTextIdList() {
        List<TitleDescriptionId> textIdList = new ArrayList<>(getMultiDialogCount());
        // The order must match the animation list: index 0 is stack, index 1 is combine.
        textIdList.add(new TitleDescriptionId(R.string.form_stack_guide_dialog_title, R.string.form_stack_guide_dialog_description));
        textIdList.add(new TitleDescriptionId(R.string.form_comb_guide_dialog_title, R.string.form_comb_guide_dialog_description));
        return textIdList;
    }

    /**
     * 标记窗口的弹出状态
     *
     * @param isShow 是否弹窗
     */
    public static void setDialogShowingFlag(boolean isShow) {
    }

}
