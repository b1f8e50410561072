/*
 * Shows a pairing-request dialog for a remote device and records the user's answer in mState
 * before finishing: 1 for allow, 2 for cancel, 3 when the cancel countdown runs out. show reads
 * the protected mUniqueDeviceId and mDeviceName, so they must be set before it runs. The cancel
 * button counts down from 30 through delayed PairHandler messages. An auto-connect checkbox
 * appears only when HichainAuthManager reports a related group of type 1, and onDestroy saves it
 * through AutoConnectManager only after an allow. A "learn more" span in the text opens a second
 * permission dialog.
 */
package com.huawei.android.launcher.superlauncher.dm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.launcher.superlauncher.R;
import com.huawei.android.launcher.superlauncher.reporter.HopTagReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.security.deviceauth.HichainAuthManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配对请求基本界面
 *
 */
public class BasePairingActivity extends Activity {
    private static final String TAG = "DevicePairingActivity";

    /**
     * What code of the one-second countdown message.
     */
    private static final int MESSAGE_COUNT_DOWN = 1001;

    /**
     * Group type that makes the auto-connect checkbox visible; compared with the JSON groupType as
     * the string "1".
     */
    private static final int DEVICE_GROUP_TYPE = 1;

    /**
     * Holds the activity only weakly, so a pending delayed tick does not keep a finished activity
     * alive.
     */
    private static class PairHandler extends Handler {
        private WeakReference<BasePairingActivity> mActivityRef;

        PairHandler(Looper loop, BasePairingActivity activity) {
            super(loop);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivityRef == null) {
                Logger.warn(TAG, "activity reference is null");
                return;
            }
            BasePairingActivity activity = mActivityRef.get();
            if (activity == null) {
                Logger.warn(TAG, "activity is null");
                return;
            }
            if (msg.what == MESSAGE_COUNT_DOWN) {
                activity.setLeftButtonText();
            }
        }
    }

    /**
     * Bound to the looper of the thread constructing the activity, so ticks and button text
     * updates run on that thread.
     */
    private final PairHandler mHandler = new PairHandler(Looper.myLooper(), this);

    private Button mLeftButton;

    protected String mUniqueDeviceId = "";

    protected String mDeviceName = "";

    /**
     * 0 means no choice made yet; onDestroy acts only on 1.
     */
    protected int mState = 0;

    /**
     * Seconds left on the cancel button; lowered by one on each tick.
     */
    private int mCountdown = 30;

    private CheckBox mAutoConnectBox;

    private AlertDialog mDialog;

    private AlertDialog mPermissionDialog;

    private boolean shouldShowAutoConnect() {
        List<String> groupList = HichainAuthManager.getInstance(getApplicationContext())
                .getRelatedGroupInfo(mUniqueDeviceId);
        boolean result = true;

        // A device with no related groups never shows the checkbox.
        if (groupList == null || groupList.isEmpty()) {
            return false;
        }

        result = isGroupVisible(groupList);
        return result;
    }

    private boolean isGroupVisible(List<String> list) {
        for (String group : list) {
            JSONObject jsonObject;
            try {
                // A malformed group entry is logged and skipped; the first entry of type 1 ends
                // the search with true.
                jsonObject = new JSONObject(group);
                String groupType = jsonObject.optString("groupType");
                if (String.valueOf(DEVICE_GROUP_TYPE).equals(groupType)) {
                    return true;
                }
            } catch (JSONException jsonException) {
                Logger.warn(TAG, "handleGroupInfo: Exception");
            }
        }
        return false;
    }

    /**
     * Order matters: createAndShow must run before initWindow and initButtons, because they read
     * mDialog and an AlertDialog's buttons exist only once it is shown.
     */
    public void show() {
        View view = LayoutInflater.from(this).inflate(R.layout.super_launcher_device_pairing_dialog, null, false);

        TextView titleView = view.findViewById(R.id.text_title);
        if (titleView != null) {
            titleView.setText(getString(R.string.device_pair_dialog_title, mDeviceName));
        }

        mAutoConnectBox = view.findViewById(R.id.prompt_again);
        if (mAutoConnectBox != null) {
            boolean isShow = shouldShowAutoConnect();

            mAutoConnectBox.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow) {
                // The checkbox starts from the stored flag, or from the car/other default of
                // AutoConnectManager when none is stored.
                boolean state = AutoConnectManager.getInstance().getAutoConnectState(mUniqueDeviceId);
                mAutoConnectBox.setChecked(state);
            }
        }

        TextView contentView = view.findViewById(R.id.text_content);
        if (contentView != null) {
            contentView.setText(getHyperTerminalDesc());
            // LinkMovementMethod is needed for the ClickableSpan in the text to receive taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        createAndShow(view);
        initWindow();
        initButtons();
    }

    private void setAutoConnect() {
        // A hidden checkbox writes nothing, so a device outside a type-1 group keeps whatever flag
        // it already had.
        if (mAutoConnectBox == null || mAutoConnectBox.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean isShow = mAutoConnectBox.isChecked();
        Logger.info(TAG, "setAutoConnect. isChecked = " + isShow);
        AutoConnectManager.getInstance().setAutoConnect(mUniqueDeviceId, isShow);
    }

    private SpannableStringBuilder getHyperTerminalDesc() {
        String permission = getString(R.string.device_pair_dialog_permission);
        String learnMore = getString(R.string.permission_usage_description);
        String descStr = getString(R.string.device_pair_dialog_content_main, permission, learnMore);
        // Locates both inserted strings in the formatted text so the bold and click spans cover
        // exactly them.
        int permissionIndex = descStr.indexOf(permission);
        int indexLeanMore = descStr.indexOf(learnMore);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(descStr);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), permissionIndex, permissionIndex + permission.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(createLearnMoreClickSpan(), indexLeanMore, indexLeanMore + learnMore.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private ClickableSpan createLearnMoreClickSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showPermissionDescription();
                HopTagReporter.reportClickPermissionDescription(BasePairingActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(textPaint.linkColor);
                // Keeps the link color but drops the default underline.
                textPaint.setUnderlineText(false);
            }
        };
    }

    private void showPermissionDescription() {
        // Closes any earlier permission dialog so repeated taps on the link do not stack dialogs.
        dismissPermissionDialog();
        View permissionView = LayoutInflater.from(this)
            .inflate(R.layout.device_pair_permission_dialog, null, false);
        TextView permissionDescView = permissionView.findViewById(R.id.paire_permission_desc);
        if (permissionDescView != null) {
            permissionDescView.setText(getString(R.string.subtitle_paire_permission, 5));
        }
        AlertDialog.Builder permissionBuilder = new AlertDialog.Builder(this);
            permissionBuilder.setPositiveButton(getString(R.string.dialog_confirm), null);
            permissionBuilder.setView(permissionView);
            mPermissionDialog = permissionBuilder.create();
        mPermissionDialog.show();
    }

    private void createAndShow(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Null handlers here; initButtons later sets its own click listeners on both buttons.
        builder.setPositiveButton(getString(R.string.allowed), null);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setView(view);
        mDialog = builder.create();
        // Neither an outside tap nor back closes the dialog, so only the buttons or the countdown
        // end it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void initWindow() {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.5f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(lp);
        }
    }

    private void initButtons() {
        // The negative button is the left one; setLeftButtonText both labels it and starts the
        // countdown.
        mLeftButton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (mLeftButton != null) {
            setLeftButtonText();
            mLeftButton.setOnClickListener(view -> setStateAndFinish(2));
            mLeftButton.setAllCaps(true);
        }

        Button rightButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (rightButton != null) {
            rightButton.setOnClickListener(view -> setStateAndFinish(1));
            rightButton.setAllCaps(true);
        }
    }

    private void setLeftButtonText() {
        if (mLeftButton == null) {
            return;
        }

        // Trace: the first call shows 30 and leaves 29, ticks at 1 to 29 seconds show 29 down to
        // 1, and the tick at 30 seconds finds 0 and finishes with state 3.
        if (mCountdown == 0) {
            mLeftButton.setText(R.string.cancel);
            mHandler.removeMessages(MESSAGE_COUNT_DOWN);
            setStateAndFinish(3);
        } else {
            // The next tick is queued before the text changes, so each call schedules the
            // following one until the count reaches zero.
            mHandler.sendEmptyMessageDelayed(MESSAGE_COUNT_DOWN, 1000);
            String text = replaceResourceNumber(getString(R.string.cancel_count), mCountdown);
            mLeftButton.setText(text);
            mCountdown--;
        }
    }

    private String replaceResourceNumber(String text, int arabNum) {
        String replaceText = "";
        if (TextUtils.isEmpty(text)) {
            return replaceText;
        }
        // Locale.ROOT yields ASCII digits, which getArabNumber can then find and replace.
        replaceText = String.format(Locale.ROOT, text, arabNum);
        return getArabNumber(replaceText, arabNum);
    }

    private String getArabNumber(String text, int arabNum) {
        String replaceText = "";
        if (TextUtils.isEmpty(text)) {
            return replaceText;
        }
        if (isArabicLanguage()) {
            // Every occurrence of the ASCII number is replaced by the same number formatted in the
            // default locale, e.g. 12 written in that locale's own digits.
            replaceText = text.replace(String.valueOf(arabNum),
                    String.format(Locale.getDefault(), "%d", arabNum));
            return replaceText;
        }
        return text;
    }

    private boolean isArabicLanguage() {
        boolean result = false;
        String language = Locale.getDefault().getLanguage();
        if (language != null && "ar".equals(language.trim())) {
            result = true;
        }
        return result;
    }

    protected void setStateAndFinish(int which) {
        // Finishing leads to onDestroy, which reads this state to decide whether to save the
        // checkbox.
        mState = which;
        finish();
    }

    private void dismissPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    private void dismissPairDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an allow saves the checkbox; cancel and timeout leave the stored flag unchanged.
        if (mState == 1) {
            setAutoConnect();
        }
        // Drops any queued tick so setLeftButtonText does not run after destruction.
        mHandler.removeMessages(MESSAGE_COUNT_DOWN);
        dismissPairDialog();
        dismissPermissionDialog();
    }
}
