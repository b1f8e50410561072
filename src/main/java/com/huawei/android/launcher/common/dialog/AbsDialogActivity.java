package com.huawei.android.launcher.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * This is common dialogActivity
 *
 */
public abstract class AbsDialogActivity extends AppCompatActivity {
    private static final String TAG = "AbsDialogActivity";
    /**
     * Indicate whether to use picture assets folder
     */
    protected boolean mIsUseImageAssetsFolder = false;

    /**
     * The picture assets folder
     */
    protected String mImageAssetsFolder;

    /**
     * The button string for negative button of Dialog
     */
    protected int mNegativeButtonStringId = -1;

    /**
     * The dialog instance to be displayed
     */
    protected AlertDialog mDialogInstance;

    /**
     * Animation view calculator strategy to calculate animation view width and height
     */
    protected AnimViewSizeCalcStrategy mAnimViewSizeCalculator;

    /**
     * Callbacks to the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enter animation slides in; 0 means no exit animation for the previous window.
        overridePendingTransition(R.anim.translate_top2bottom, 0);

        // Locks to portrait unless orientation changes are enabled in settings.
        if (!Settings.getOrientationEnabled()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Logger.info(TAG, "onCreate");

        // Base variables are read first so doBusinessAfterOnCreate sees them. The subclass getters
        // are called only once, here.
        initBaseVariables();
        doBusinessAfterOnCreate();
    }

    /**
     * Initialize the base variables from the subclass getters
     */
    protected void initBaseVariables() {
        mIsUseImageAssetsFolder = getIsUseImageAssetsFolder();
        mAnimViewSizeCalculator = getAnimViewSizeCalculator();
        mNegativeButtonStringId = getNegativeButtonStringId();
    }

    /**
     * Callbacks to the activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed and the reference cleared on every stop, so the next start
        // builds a new instance.
        dismissDialog();
    }

    /**
     * Dismiss dialog
     */
    protected void dismissDialog() {
        Optional.ofNullable(mDialogInstance).ifPresent(Dialog::dismiss);
        mDialogInstance = null;
    }

    /**
     * this function to do businesses after onCreate() of dialogActivity
     */
    protected void doBusinessAfterOnCreate() {
        Logger.verbose(TAG + " doBusinessAfterOnCreate");
    }

    /**
     * Create then show dialog
     */
    protected void createAndShowDialog() {
        // Creation must come first: showDialog does nothing while mDialogInstance is null.
        createDialog();
        showDialog();
        doBusinessAfterShowDialog();
    }

    /**
     * show this dialogInstance
     */
    protected void showDialog() {
        // show only when the dialog exists, the activity is not finishing and the dialog is not already showing
        if (mDialogInstance != null && !isFinishing() && !DialogActivityHelper.isDialogInstanceShowing(mDialogInstance)) {
            // BadTokenException arises when the window token is no longer valid. It is only
            // logged, and mDialogInstance is kept.
            try {
                mDialogInstance.show();
            } catch (WindowManager.BadTokenException e) {
                Logger.err(TAG, "can not show this dialog!");
            }
        }
    }

    /**
     * this function to do businesses after showing dialog
     */
    protected void doBusinessAfterShowDialog() {
        Logger.verbose(TAG + " doBusinessAfterShowDialog");
    }

    /**
     * cancel lottie animation
     */
    protected abstract void cancelLottie();

    /**
     * create dialog instance
     */
    protected abstract void createDialog();

    /**
     * getter for AnimViewSizeCalculator
     *
     * @return AnimViewSizeCalculator instance
     */
    protected abstract AnimViewSizeCalcStrategy getAnimViewSizeCalculator();

    /**
     * getter for DialogDismissListener
     *
     * @return DialogDismissListener instance
     */
    protected DialogInterface.OnDismissListener getDialogDismissListener() {
        // Dismissal only stops the animation, while cancelling (back key) finishes the activity.
        return (DialogInterface dialog) -> {
            cancelLottie();
        };
    }

    /**
     * getter for DialogCancelListener
     *
     * @return DialogCancelListener instance
     */
    protected DialogInterface.OnCancelListener getDialogCancelListener() {
        return (DialogInterface dialog) -> {
            finish();
        };
    }

    /**
     * getter for DialogNegativeButtonClickListener
     *
     * @return DialogNegativeButtonClickListener instance
     */
    protected DialogInterface.OnClickListener getDialogNegativeButtonClickListener() {
        // With a null listener, the button simply dismisses the dialog.
        return null;
    }

    /**
     * getter for ImageAssetsFolder
     *
     * @return ImageAssetsFolder instance
     */
    protected String getImageAssetsFolder() {
        return "";
    }

    /**
     * getter for IsUseImageAssetsFolder
     *
     * @return IsUseImageAssetsFolder instance
     */
    protected boolean getIsUseImageAssetsFolder() {
        return false;
    }

    /**
     * getter for NegativeButtonStringId
     *
     * @return NegativeButtonStringId instance
     */
    protected abstract int getNegativeButtonStringId();
}
