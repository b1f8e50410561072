/*
 * Guide dialog that asks whether to switch to the new home screen, built on AbsGuideDialogActivity
 * by supplying title, description, image and button strings plus two click listeners. It reports
 * an event from the base class's start hook. From the stop hook it reports the recorded outcome,
 * which keeps its default unless a button listener overwrites it first.
 */
package com.huawei.android.launcher.newhomescreen;

import android.content.DialogInterface;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.dialog.AbsGuideDialogActivity;
import com.huawei.android.launcher.common.dialog.AnimViewSizeCalcStrategy;
import com.huawei.android.launcher.common.dialog.DialogActivityHelper;
import com.huawei.android.launcher.common.dialog.SimpleAnimViewSizeCalculator;

public class NewHomeScreenGuideDialogActivity extends AbsGuideDialogActivity {
    /**
     * 弹窗操作结果：
     * "1": 点击确定
     * "0": 点击取消
     * "2": 未点击按钮直接关闭
     */
    private String mResultOfNewHomeDialog = "2";

    @Override
    protected AnimViewSizeCalcStrategy getAnimViewSizeCalculator() {
        return new SimpleAnimViewSizeCalculator(0.8f, 0.0f);
    }

    @Override
    protected void doBusinessAfterOnStart() {
        super.doBusinessAfterOnStart();
        // This is sent from the start hook, so it repeats each time the base class invokes that
        // hook rather than once per dialog.
        NewHomeReporter.reportShowNewHomeGuideDialog(this);
    }

    @Override
    protected void doBusinessAfterOnStop() {
        super.doBusinessAfterOnStop();
        // The field is read at stop time; both listeners assign it before calling finish(), so a
        // button press is what gets reported, and otherwise the default goes out.
        NewHomeReporter.reportResultOfNewHomeGuideDialog(this, mResultOfNewHomeDialog);
    }

    @Override
    protected DialogInterface.OnClickListener getDialogNegativeButtonClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The cancel path only records the result and finishes; it writes no preference
                // and does not switch home screens.
                mResultOfNewHomeDialog = "0";
                finish();
            }
        };
    }

    @Override
    protected DialogInterface.OnClickListener getDialogPositiveButtonClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Order matters: the agreement flag is written before changeToNewHome runs, and
                // the result is set before finish() so the stop hook reports "1".
                dismissDialog();
                DialogActivityHelper.writeAgreeUpgradeNewHomeSp(NewHomeScreenGuideDialogActivity.this);
                DialogActivityHelper.changeToNewHome(NewHomeScreenGuideDialogActivity.this, true);
                mResultOfNewHomeDialog = "1";
                finish();
            }
        };
    }

    @Override
    protected boolean getIsAnimationView() {
        return false;
    }

    @Override
    protected int getDescriptionStringId() {
        return R.string.new_home_screen_dialog_description;
    }

    @Override
    protected boolean getIsUseNegativeButton() {
        return true;
    }

    @Override
    protected int getPositiveButtonStringId() {
        return R.string.new_home_screen_dialog_confirm;
    }

    @Override
    protected int getNegativeButtonStringId() {
        return R.string.new_home_screen_dialog_cancel;
    }

    @Override
    protected int getTitleStringId() {
        return R.string.title_for_new_home_introduce;
    }

    @Override
    protected int getImageResourceId() {
        return R.drawable.new_home_introduce;
    }
}
