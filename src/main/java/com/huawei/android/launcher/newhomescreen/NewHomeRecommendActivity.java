/*
 * Full-screen activity that shows an introduction fragment and turns the result codes of a started
 * activity into its own result. onCreate hides the system bars, checks that the introduction video
 * file exists, inflates the layout and places the fragment. onActivityResult then either finishes
 * with a result code or asks the fragment to enter the new or old home screen. Back presses are
 * ignored.
 */
package com.huawei.android.launcher.newhomescreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * new home recommend introduce activity which is show in first launch.
 */
public class NewHomeRecommendActivity extends FragmentActivity {
    private static final String TAG = "NewHomeRecommendActivity ";
    private static final String FRAGMENT_TAG = "NewHomeRecommendFragment";
    private static final String INTRODUCE_VIDEO_LOCATION = "media/newhomevideo/new_home_introduce_video.mp4";
    /**
     * Result codes from the started activity: 2 asks for the new home screen and 3 for the old
     * one.
     */
    private static final int ENTER_NEW_HOME_SCREEN = 2;
    private static final int ENTER_OLD_HOME_SCREEN = 3;
    /**
     * Result codes this activity returns: 100 after a normal finish, and 101 when it falls back to
     * the old home screen.
     */
    private static final int NEW_HOME_RECOMMEND_FINISH = 100;
    private static final int OPEN_NEW_HOME_FAILED = 101;

    private NewHomeRecommendFragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each step of the chain may yield null, so the flags are applied only when both a window
        // and a decor view exist.
        Optional.ofNullable(getWindow()).map(Window::getDecorView).ifPresent(view -> view.setSystemUiVisibility(getUiFlagsFullScreen()));

        if (!NewHomeScreenUtil.isFileExists(INTRODUCE_VIDEO_LOCATION)) {
            Logger.err(TAG, "video file not exist");
            finish();
        }
        setContentView(R.layout.activity_new_home_recommend);
        showIntroduceFragment();
    }

    private void showIntroduceFragment() {
        // After the activity is recreated, the fragment manager may already hold the fragment
        // under FRAGMENT_TAG; reusing it keeps a single instance and points mFragment at the one
        // on screen.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof NewHomeRecommendFragment) {
            mFragment = (NewHomeRecommendFragment) fragment;
        } else {
            mFragment = new NewHomeRecommendFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fragment_introduce_enter, R.animator.fragment_introduce_exit);
        transaction.replace(R.id.root_view, mFragment, FRAGMENT_TAG);
        // Commits synchronously and allows state loss, so mFragment is attached by the time
        // onCreate returns.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG, "onActivityResult resultCode :" + resultCode);
        // OK and CANCELED finish with 100; code 2 has the fragment enter the new home and keeps
        // this activity open; code 3 enters the old home and finishes with 101; any other code
        // finishes with RESULT_OK.
        switch (resultCode) {
            case RESULT_OK:
            case RESULT_CANCELED:
                // The isFinishing check avoids setting a result and calling finish again when the
                // activity is already finishing.
                if (!isFinishing()) {
                    setResult(NEW_HOME_RECOMMEND_FINISH);
                    finish();
                }
                break;
            case ENTER_NEW_HOME_SCREEN:
                if (null != mFragment) {
                    mFragment.doEnterNewHome();
                }
                break;
            case ENTER_OLD_HOME_SCREEN:
                if (null != mFragment) {
                    mFragment.doEnterOldHome();
                }
                if (!isFinishing()) {
                    setResult(OPEN_NEW_HOME_FAILED);
                    finish();
                }
                break;
            default:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close this activity.
        Logger.info(TAG, "onBackPressed do nothing");
    }

    private int getUiFlagsFullScreen() {
        // Immersive mode with hidden navigation keeps both bars hidden until the user swipes in
        // from an edge, and the layout flags let content draw where the bars would be.
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
    }
}
