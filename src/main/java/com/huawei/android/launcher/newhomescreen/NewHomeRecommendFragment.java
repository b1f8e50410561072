/*
 * Shows a screen that asks the user to choose the new or the old home screen layout, with an intro
 * video above the choice buttons, inside the hosting FragmentActivity. In onViewCreated the
 * caller's package sets the isFromOta, isFromOobe and isFromClone flags, and these flags then
 * decide how each choice is replied through setResult and whether the activity finishes. Tapping
 * the new-home button runs doEnterNewHome directly. Tapping the old-home button only opens a
 * dialog activity, and doEnterOldHome is public so that flow can complete the choice. Any change
 * to the enabled accessibility services cancels and finishes the host. Scene and dwell time are
 * reported only for a fresh creation.
 */
package com.huawei.android.launcher.newhomescreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.common.dialog.DialogActivityManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.newhomescreen.introduce.IntroducePageInfo;
import com.huawei.android.launcher.newhomescreen.introduce.IntroduceVedioView;
import com.huawei.android.launcher.newhomescreen.introduce.ViewLayoutUtil;
import com.huawei.android.launcher.newhomescreen.settings.NewHomeRecommendSettingsDbHelper;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenConstants;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.util.Locale;

public class NewHomeRecommendFragment extends Fragment {
    private static final String TAG = "NewHomeRecommendFragment";
    private static final String HwUpgrade = "com.huawei.android.hwupgradeguide";
    private static final String HwStartUp = "com.huawei.hwstartupguide";
    private static final String HiCloudClone = "com.hicloud.android.clone";
    /**
     * Result codes set for the HwStartUp caller: 9 after the new-home choice and 10 after the
     * old-home choice.
     */
    private static final int CODE_USER_CHOICE_NEW_HOME = 9;
    private static final int CODE_USER_CHOICE_OLD_HOME = 10;
    /**
     * Result code set just before finishing, when an OTA caller picks new home and the theme goes
     * through notifyConvertTheme.
     */
    private static final int CODE_CONVERT_THEME_NEW = 100;

    private HwButton mEnterNewHome;
    private TextView mEnterOldHome;
    private IntroduceVedioView mIntroduceVideoView;
    private TextView mTipsTextView;
    /**
     * Secure setting that lists the enabled accessibility services. mTalkbackObserver watches it
     * from onViewCreated until onDestroy.
     */
    private Uri mTalkbackServiceUri = Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    private TalkbackContentObserver mTalkbackObserver = new TalkbackContentObserver(new Handler());
    private FragmentActivity mActivity;

    private boolean isFromOobe;
    private boolean isFromOta;
    private boolean isFromClone;
    private boolean isUserSelected;
    /**
     * True only when onCreate received no saved state, so a recreated fragment does not report the
     * scene, the no-choice event or the dwell time a second time.
     */
    private boolean isFistCreate;
    /**
     * Wall-clock milliseconds taken in onCreate, used as the start of the dwell time in
     * reportDwellTime.
     */
    private long mInterfaceOccurTime;
    /**
     * Set when the theme activity launch is attempted. It is paired with isCallApplyNewHomSuccess,
     * which is cleared again if that launch throws ActivityNotFoundException.
     */
    private long mApplyThemeStartTime;
    private boolean isCallApplyNewHomSuccess;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_home_recommend, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // onCreate runs before onViewCreated, so this flag is already valid when setCaller reads
        // it.
        isFistCreate = (savedInstanceState == null);
        mInterfaceOccurTime = System.currentTimeMillis();
        // Hides the navigation bar before the view exists. onResume and the system UI listener
        // hide it again later.
        ActivityUtil.hideNavigationBarAndChangeStatusBar(mActivity, mActivity.getWindow());
        FoldDeviceManager.updateDisplayMode(mActivity);
        setScreenOrientation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEnterNewHome = view.findViewById(R.id.choose_enter_new_home);
        mEnterOldHome = view.findViewById(R.id.choose_enter_old_home);
        mIntroduceVideoView = view.findViewById(R.id.introduce_vedio_view);
        mTipsTextView = view.findViewById(R.id.tips_for_enter_new_home);

        // Must run before the listeners are set and before the isFromOta check below, because the
        // caller flags start out false until this call.
        setCaller();
        prepareIntroduceVedioPage();
        setFixedStyle();
        setSystemUiVisibilityListener();
        setEnterNewHomeClickListener();
        setEnterOldHomeClickListener();

        // Registered with descendants enabled, so changes under the accessibility-services URI
        // also trigger finishOnTalkback.
        ContentObserverUtil.registerContentObserver(mActivity.getContentResolver(),
            mTalkbackServiceUri, true, mTalkbackObserver);
        if (isFromOta) {
            mActivity.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Foldables in full display mode and pads may rotate freely. Folded devices and phones are
     * locked to portrait.
     */
    private void setScreenOrientation() {
        if (FoldDeviceManager.isFoldable()) {
            if (FoldDeviceManager.isFullDisplayMode()) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (Utilities.isPad()) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setCaller() {
        String callingPackage = getActivity().getCallingPackage();
        Logger.info(TAG, String.format(Locale.ROOT, "callingPackage:%s", callingPackage));
        isFromOta = HwUpgrade.equals(callingPackage);
        isFromOobe = HwStartUp.equals(callingPackage);
        isFromClone = HiCloudClone.equals(callingPackage);
        // Only a fresh creation reports the scene, so a configuration-change recreation does not
        // count the screen twice.
        if (isFistCreate == true) {
            int scene = setCallerId(callingPackage);
            NewHomeReporter.reportInterfaceOccurScene(mActivity, scene);
        }
    }

    /**
     * Maps the caller package to a scene number: HwStartUp gives 0, HwUpgrade gives 1 and
     * HiCloudClone gives 2. A null, empty or unknown caller gives -1, for example an app launched
     * from elsewhere reports -1.
     */
    private int setCallerId(String callingPackage) {
        if (TextUtils.isEmpty(callingPackage)) {
            return -1;
        }
        int scene = -1;
        switch (callingPackage) {
            case HwStartUp:
                scene = 0;
                break;
            case HwUpgrade:
                scene = 1;
                break;
            case HiCloudClone:
                scene = 2;
                break;
            default:
                break;
        }
        return scene;
    }

    private void prepareIntroduceVedioPage() {
        String videoPath = "media/newhomevideo/new_home_introduce_video.mp4";
        // The dark video is used only when night mode is on and that file exists. Otherwise the
        // light video is kept.
        if (WallpaperUtil.isNightMode(getContext()) &&
            NewHomeScreenUtil.isFileExists("media/newhomevideo/new_home_introduce_dark_video.mp4")) {
            videoPath = "media/newhomevideo/new_home_introduce_dark_video.mp4";
        }
        // When IS_OTA_CHANGE_THEME is true the plain content string is used. Otherwise the
        // convert-theme variant of the text is shown.
        IntroducePageInfo introducePageInfo = RoPropConstant.IS_OTA_CHANGE_THEME ?
            new IntroducePageInfo(videoPath, R.string.title_for_new_home_introduce,
                R.string.content_for_new_home_introduce) :
            new IntroducePageInfo(videoPath, R.string.title_for_new_home_introduce,
                R.string.content_for_new_home_introduce_convert_theme);
        // The page info is built before this null check, so a missing video view only skips
        // applying it.
        if (mIntroduceVideoView == null) {
            return;
        }
        mIntroduceVideoView.setIntroducePageInfo(introducePageInfo);
        // On a pad or full display in landscape, the video gets the landscape top margin. The
        // instanceof test guards the cast, so other parent layouts keep their margin.
        if (Utilities.isPadOrFullDisplay() && DisplayRotationListener.isLandscape()
            && mIntroduceVideoView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mIntroduceVideoView.getLayoutParams();
            layoutParams.topMargin =
                ViewLayoutUtil.getResourceDimen(getResources(), R.dimen.new_home_recommend_image_margin_top_land);
            mIntroduceVideoView.setLayoutParams(layoutParams);
        }
    }

    private void setFixedStyle() {
        if (mActivity.getWindow() == null) {
            Logger.err(TAG, "setFixedStyle window is null");
            return;
        }
        if (mEnterOldHome != null) {
            mEnterOldHome.setTextColor(mActivity.getColor(R.color.enter_old_home_text_color));
        }
        if (mEnterNewHome != null) {
            mEnterNewHome.setBackgroundResource(R.drawable.enter_new_home_button);
            mEnterNewHome.setTextColor(mActivity.getColor(R.color.enter_new_home_text_color));
        }
        setTipsViewFixedStyle();
    }

    private void setTipsViewFixedStyle() {
        Resources resource = getResources();
        if (resource == null || mTipsTextView == null) {
            Logger.err(TAG, "setTipsViewFixedStyle fail resource null");
            return;
        }
        mTipsTextView.setTextColor(resource.getColor(R.color.tips_for_new_home_text_color, null));
        // The line count is known only after layout, so the check waits for the first pre-draw.
        // The listener removes itself first, so the text size is changed at most once. The
        // relayout caused by setTextSize then does not run the check again.
        mTipsTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mTipsTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (mTipsTextView.getLineCount() > 2) { // If the text has more than two lines, modify its size to 9
                    mTipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
                    Logger.info(TAG, "setTipsView mini text size");
                }
                return true; // The view drawing continues
            }
        });
    }

    private void setSystemUiVisibilityListener() {
        Window window = mActivity.getWindow();
        if (window == null) {
            Logger.err(TAG, "setSystemUiVisibilityListener error for window null.");
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            Logger.err(TAG, "setSystemUiVisibilityListener error for decor view null.");
            return;
        }
        // Re-hides the navigation bar each time system UI visibility changes, for example when the
        // user swipes the bars back in.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> ActivityUtil
            .hideNavigationBarAndChangeStatusBar(mActivity, mActivity.getWindow()));
    }

    private void setEnterNewHomeClickListener() {
        if (mEnterNewHome == null) {
            return;
        }
        mEnterNewHome.setOnClickListener(view -> {
            // Reports choice 0 before acting. The old-home button reports 1, and onDestroy reports
            // 2 when no choice was stored.
            NewHomeReporter.reportInterfaceUserChoice(mActivity, 0);
            doEnterNewHome();
        });
    }

    /**
     * Enter new home
     * store and reply user choice, then generate new home screen
     */
    public void doEnterNewHome() {
        // The launcher check runs first, while the layout config still reflects the old home. The
        // button is made unclickable to block repeat taps. The choice is stored and replied before
        // the new screen is generated. OTA callers continue into the theme flow, while all other
        // callers finish the activity here.
        Logger.info(TAG, "enter new home");
        killLauncherIfNeeded();
        if (mEnterNewHome != null) {
            mEnterNewHome.setClickable(false);
        }
        storeUserChoice(true);
        replyChoiceToCaller(true);
        NewHomeScreenManager newHomeScreenManager = new NewHomeScreenManager();
        newHomeScreenManager.generateNewHomeScreen(mActivity, isFromOta, false);
        NewHomeRecommendSettingsDbHelper.setNotUseNewHome(mActivity.getContentResolver(), "0");
        if (isFromOta) {
            notifyApplyOrConvertTheme();
        } else {
            mActivity.finish();
        }
        Logger.info(TAG, "enter new home end");
    }

    /**
     * Finish launcher activity when launcher layout is landscape but display is portrait
     */
    private void killLauncherIfNeeded() {
        // Acts only for OTA callers on a pad or full display. Every other case returns without
        // checking orientation.
        if (!isFromOta || !Utilities.isPadOrFullDisplay()) {
            return;
        }
        boolean isLauncherLand =
            LauncherLayoutManager.getInstance().getCurrentConfig(mActivity, false).isScreenLand();
        boolean isPortOri = (DisplayRotationListener.getCurrentOrientation()
            == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "checkCurrentConfig isLauncherLand=%b isPortOri=%b", isLauncherLand, isPortOri));
        // Example: the current launcher config is landscape but the display orientation is
        // portrait, so the launcher activity is finished through the application instance.
        if (isLauncherLand && isPortOri) { // Should kill launcher for pad or full display in horizontal scene
            LauncherApplication app = LauncherApplication.getActiveInstance();
            if (app == null) {
                Logger.err(TAG, "killLauncherIfNeeded error, application is null!");
                return;
            }
            app.finishActivity();
        }
    }

    private void storeUserChoice(boolean isEnterNewHome) {
        // Set before the preferences lookup, so onDestroy skips the no-choice report even if the
        // preferences are null.
        isUserSelected = true;
        SharedPreferences sharedPreferences =
            mActivity.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("user_choice_result_for_new_home", isEnterNewHome);
        editor.apply();
    }

    /**
     * The HwStartUp caller gets code 9 or 10. The HiCloudClone caller gets RESULT_OK whatever the
     * choice. OTA and unknown callers get no result from this method.
     */
    private void replyChoiceToCaller(boolean isEnterNewHome) {
        if (isFromOobe == true) {
            int code = isEnterNewHome ? CODE_USER_CHOICE_NEW_HOME : CODE_USER_CHOICE_OLD_HOME;
            mActivity.setResult(code);
            return;
        }
        if (isFromClone == true) {
            // reply "RESULT_OK" when opening this page by hicloud phoneClone
            mActivity.setResult(Activity.RESULT_OK);
            return;
        }
    }

    private void notifyApplyOrConvertTheme() {
        // With IS_OTA_CHANGE_THEME the theme activity is started for a result and the activity
        // stays open. Otherwise the conversion is notified, code 100 is set and the activity
        // finishes.
        if (RoPropConstant.IS_OTA_CHANGE_THEME) {
            notifyApplyNewTheme();
        } else {
            NewHomeScreenUtil.notifyConvertTheme(mActivity);
            mActivity.setResult(CODE_CONVERT_THEME_NEW);
            mActivity.finish();
        }
    }

    /**
     * Notify theme manager to apply new theme
     *
     */
    private void notifyApplyNewTheme() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("convertType", 2);
        intent.putExtra("isOta", 1);
        boolean isFormReady = AbilityFormUtil.isAbilityFormReady();
        Logger.info(TAG, "notifyApplyNewTheme isFormReady:" + isFormReady);
        // The theme manager convert action is used only when the ability form is ready and the
        // provider reports the switch as on. In every other case the settings apply-theme action
        // is started instead.
        if (isFormReady && isThemeApplyThemeEnable()) {
            intent.setPackage("com.huawei.android.thememanager");
            intent.setAction("com.huawei.android.thememanager.CONVERT_THEME");
            Logger.info(TAG, "start theme convert activity");
        } else {
            intent.setPackage("com.android.settings");
            intent.setAction("com.android.settings.thememanager.SETTINGS_APPLY_THEME");
            Logger.info(TAG, "start theme decoupled convert activity");
        }
        // Marked successful and timed before launching. The catch resets the flag, so
        // reportDwellTime reports -1 for the apply time when no activity handled the intent.
        isCallApplyNewHomSuccess = true;
        mApplyThemeStartTime = System.currentTimeMillis();
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Logger.err(TAG, "notifyApplyNewTheme error.");
            isCallApplyNewHomSuccess = false;
        }
    }

    /**
     * Queries the provider with call and reads switch_theme_name, defaulting to false. Any
     * exception, including a null Bundle from call, is caught and leaves the result false.
     */
    private boolean isThemeApplyThemeEnable() {
        boolean isNew = false;
        try {
            Uri uri = Uri.parse("content://com.huawei.cust.thememanager.convert.HwCustHotaDialogContentProvider");
            isNew = mActivity.getContentResolver().call(uri, "apply_new_theme", null, null)
                .getBoolean("switch_theme_name", false);
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "isThemeApplyThemeEnable Illegal exception");
        } catch (Exception e) {
            Logger.err(TAG, "isThemeApplyThemeEnable error");
        }
        Logger.info(TAG, "isThemeApplyThemeEnable isNew:" + isNew);
        return isNew;
    }

    /**
     * Reports choice 1 and opens dialog type 3. The choice is not stored here; doEnterOldHome does
     * that when the dialog flow calls it.
     */
    private void setEnterOldHomeClickListener() {
        if (mEnterOldHome == null) {
            return;
        }
        mEnterOldHome.setOnClickListener(view -> {
            NewHomeReporter.reportInterfaceUserChoice(mActivity, 1);
            DialogActivityManager.startDialogActivity(mActivity, 3);
        });
    }

    /**
     * Enter old home
     * store and reply user choice
     */
    public void doEnterOldHome() {
        Logger.info(TAG, "enter old home");
        // This path stores the preference, writes "1" to the not-use-new-home setting and then
        // replies. OTA callers also get notifyConvertTheme, but the activity is not finished in
        // this method.
        if (mEnterOldHome != null) {
            mEnterOldHome.setClickable(false);
        }
        storeUserChoice(false);
        NewHomeRecommendSettingsDbHelper.setNotUseNewHome(mActivity.getContentResolver(), "1");
        replyChoiceToCaller(false);
        if (isFromOta) {
            NewHomeScreenUtil.notifyConvertTheme(mActivity);
        }
    }

    /**
     * Reacts to any change under the observed URI, whatever the new value, by cancelling and
     * finishing the host activity.
     */
    private class TalkbackContentObserver extends ContentObserver {
        public TalkbackContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            finishOnTalkback();
        }
    }

    private void finishOnTalkback() {
        Logger.info(TAG, "finishOnTalkback");
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        ActivityUtil.hideNavigationBarAndChangeStatusBar(mActivity, mActivity.getWindow());
        // Writes 1 to the global key from getKeyForIsFinishGuidePage on every resume, not only the
        // first one.
        Settings.Global.putInt(mActivity.getContentResolver(),
            NewHomeScreenConstants.getKeyForIsFinishGuidePage(), 1);
        if (mIntroduceVideoView != null) {
            mIntroduceVideoView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIntroduceVideoView != null) {
            mIntroduceVideoView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the video and clears the view fields, so later calls to doEnterNewHome or
        // doEnterOldHome skip their button updates through the null checks.
        super.onDestroyView();
        Logger.info(TAG, "onDestroyView");
        if (mIntroduceVideoView != null) {
            mIntroduceVideoView.onDestroy();
        }
        mIntroduceVideoView = null;
        mEnterNewHome = null;
        mEnterOldHome = null;
        mTipsTextView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        // Reports run only for a fresh creation. The observer is unregistered in every case,
        // matching its registration in onViewCreated.
        if (isFistCreate == true) {
            if (isUserSelected == false) {
                NewHomeReporter.reportInterfaceUserChoice(getContext(), 2);
            }
            reportDwellTime();
        }
        ContentObserverUtil.unregisterContentObserver(mActivity.getContentResolver(), mTalkbackObserver);
    }

    /**
     * Dwell time is measured from onCreate to onDestroy. Example: created at 1000 ms and destroyed
     * at 16000 ms gives a dwell of 15000. If an OTA caller's theme launch began at 12000, the
     * apply time is 4000. Otherwise the apply time is -1.
     */
    private void reportDwellTime() {
        long leaveInterfaceTime = System.currentTimeMillis();
        long dwellTime = leaveInterfaceTime - mInterfaceOccurTime;
        long applyThemeTime = isFromOta && isCallApplyNewHomSuccess ? leaveInterfaceTime - mApplyThemeStartTime : -1;
        NewHomeReporter.reportInterfaceDwellTime(mActivity, dwellTime, applyThemeTime);
    }
}
