/*
 * Builds the home "more settings" screen from an XML preference resource and removes the entries
 * that do not apply to the device, the system properties or the launcher type. Every switch and
 * the layout list report changes to one PreferenceChangeListener, which dispatches by key. The
 * handlers save values into Settings, SharedPreferences or Settings.Secure and push them to the
 * running Launcher. Cycle scroll and the hiboard switch exclude each other: turning one on turns
 * the other off, sometimes after a confirmation dialog. The hiboard state is cached in fields and
 * written to Settings.Secure in onStop. A static snapshot of the dual-screen value lets
 * updateConfig reconfigure the launcher only when that value actually changed.
 */
package com.huawei.android.launcher.homemoresettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceRecyclerViewAccessibilityDelegate;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.InvariantDeviceProfile;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.LayoutListPreference;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.external.FormUpdateNotifier;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamiccells.DataTransfer;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.graphics.RotationHelper;
import com.huawei.android.launcher.hiboard.HiBoardClient;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.hiboard.IntelligentManager;
import com.huawei.android.launcher.hiboard.NegativeScreenClient;
import com.huawei.android.launcher.iconsettings.IconZoomUtils;
import com.huawei.android.launcher.iconsettings.preview.IconSettingsPreviewActivity;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.preference.SettingSwitchPreference;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.report.HomeMoreSettingsReporter;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.unihome.UniHomeLauncher;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProcessUtil;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.SettingsObserver;
import com.huawei.android.launcher.utils.external.TipsJumper;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.LooperExecutor;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.io.File;
import java.util.Locale;

/**
 * Home more settings fragment
 */
public class HomeMoreSettingsFragment extends PreferenceFragmentCompat
    implements LauncherHiBoardServiceSwitchObserver.OnHiBoardSwitchChangeListener,
        HomeMoreSettingsUtils.HiboardSwitchChangeCallback {
    private static final String TAG = "HomeMoreSettings ";

    /**
     * Message code that the observer's Handler waits for; the Handler ignores any other what
     * value.
     */
    private static final int SYSTEM_DISPLAY_ROTATION_LOCK = 0x1010;
    private static final String AUTO_ALIGN = "auto_align";
    private static final String SIMPLE_ICON_LOCK = "simple_icon_lock";
    private static final String HOME_ICON_LOCK = "home_icon_lock";
    private static final String SHOW_RECENT = "show_recent";
    private static final String FA_SETTINGS_HORIZONTAL_BAR = "fa_settings_horizontal_bar";
    /**
     * Delay in milliseconds before mUpdateConfigRunner runs after the dual-screen switch changes,
     * so quick toggles lead to a single relayout.
     */
    private static final int ONE_SECOND = 1000;

    private SettingSwitchPreference mHiSearchSwitch;
    private SwitchPreference mAutoAlignSwitch;
    private PreferenceChangeListener mPreferenceChangeListener;
    private PreferenceScreen mPrefScreen;
    private SwitchPreference mHomeLockSwitch;
    private SwitchPreference mSimpleLockSwitch;
    private LauncherApplication mLauncherApplication;
    private LayoutClickListener mLayoutClickListener;
    private SettingSwitchPreference mAutoRotateSwitch;
    private SwitchPreference mFaSettingsHorizontalBarSwitch;
    private LayoutListPreference mLayoutListPreference;
    /**
     * Stays null when the dual layout category is removed in setupDualLayout, so every use checks
     * for null.
     */
    private LottieAnimationSwitchPreference mDualScreenDisplaySwitch;
    private int mPaddingStart = 0;
    private int mPaddingEnd = 0;
    /**
     * The single open cycle/hiboard dialog; it is dismissed before a new one is built and again in
     * onStop.
     */
    private AlertDialog mAlertDialog;
    /**
     * Policy key read in preSetup and used to look up the stored desktop layout cell in onResume
     * and in the layout handler.
     */
    private String mDeskTopLayoutKey;
    /**
     * Cached hiboard state for the non-FA mode; onStop writes it to the "piflow_news_state" secure
     * setting.
     */
    private boolean mIsHiboardState;
    /**
     * Cached hiboard state for the FA mode (isSupportAddFaToHiboard); onStop writes it to
     * "piflow_mine_state". setHiboardState picks which of the two fields it sets.
     */
    private boolean mIsHiboardMineState;
    /**
     * Static, so it outlives this fragment: the dual-screen value the launcher was last configured
     * with, which updateConfig compares against.
     */
    private static boolean sIsLastDualScreenDisplaySwitch;
    private SharedPreferences mSharedPrefs;
    private SettingSwitchPreference mShowRecentSwitch = null;
    private int mOriginalOrientation;
    /**
     * Created only when the launcher rotate option is shown, so onDestroy checks it for null
     * before unregistering.
     */
    private SystemDisplayRotationLockObserver mSystemRotateOvserver = null;
    private HomeSettingsPreferenceCategory mHomeSettingsPreferenceCategory;
    private IntelligentManager.SwitchChangeListener mIntelligentSwitchChangeListener;
    private LauncherHiBoardServiceSwitchObserver mHiBoardServiceSwitchObserver;

    private SettingSwitchPreference mHiboardSwitch;
    private SettingSwitchPreference mCycleScrollSwitch;

    /**
     * update auto rotate preference when system auto rotation changed
     */
    private class SystemDisplayRotationLockObserver extends SettingsObserver.System {
        /**
         * The no-argument Handler constructor binds to the looper of the thread that creates the
         * observer, so updateAutoRotateState runs on that thread.
         */
        private final Handler mUpdate = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SYSTEM_DISPLAY_ROTATION_LOCK:
                        updateAutoRotateState();
                        break;
                    default:
                        break;
                }
            }
        };

        SystemDisplayRotationLockObserver(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        public void onSettingChanged(boolean shouldUpdate) {
            Logger.info(TAG, "onChange() Update rotate state.");

            // Dropping the pending message before posting a new one 10 ms later turns a burst of
            // setting changes into one UI update.
            mUpdate.removeMessages(SYSTEM_DISPLAY_ROTATION_LOCK);
            mUpdate.sendEmptyMessageDelayed(SYSTEM_DISPLAY_ROTATION_LOCK, 10L);
        }
    }

    /**
     * Left empty; preSetup adds the preferences from onCreate, after super.onCreate has run.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Clears the orientation-changed flag on each start; the layout handler sets it again only
        // if the layout change happens while the orientation differs.
        setOrientationChangedSp(false);
        // Must come first: it inflates the hierarchy that every findPreference below needs and
        // creates the shared change listener.
        preSetup();
        setupDualLayout();
        // Creates mLayoutClickListener, which setupIconSettings uses later, so this order must
        // stay.
        setupLayoutList();
        setupHomeLock();
        setupAutoAlign();
        setupCycleScrollSwitch();
        setupHiboard();
        setupHiSearch();
        setupFaSettings();
        setupIconSettings();
        setupLearnMoreSettings();
        // add auto rotate preference if needed
        addAutoRotatePref();
        handleRecentPref();
        // Registers for the system "accelerometer_rotation" setting under the same condition
        // addAutoRotatePref uses to keep the auto rotate switch.
        if (Settings.getLauncherRotateShow()) {
            mSystemRotateOvserver = new SystemDisplayRotationLockObserver(
                getHomeSettingsContext().getContentResolver());
            mSystemRotateOvserver.register("accelerometer_rotation");
        }
        // remove preferences not used in the current launcher mode
        handleSimpleLauncher();
        if (!RoPropConstant.IS_LAUNCHER_SETTING_CYCLE_KEEP) {
            removePreference(mCycleScrollSwitch);
        }
        willRemoveHorizontalBarSwitchPreference();
        registerHiBoardServiceSwitchObserver();
        // Registered under a fixed key that onDestroy unregisters; callbacks arrive in refreshUi.
        HomeMoreSettingsUtils.registerListener("HOME_MORE_SETTING_PAGE_KEY", this);
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Returns null if there is no inflater; otherwise the inflated layout must be an
        // HwRecyclerView or the cast fails.
        if (inflater == null) {
            return null;
        }
        HwRecyclerView recyclerView = (HwRecyclerView) inflater
                .inflate(R.layout.preference_recyclerview, parent, false);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        // Sets the layout manager and accessibility delegate here because this override replaces
        // the base class's own RecyclerView creation.
        recyclerView.setAccessibilityDelegateCompat(new PreferenceRecyclerViewAccessibilityDelegate(recyclerView));
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView recyclerView = getListView();
        if (recyclerView != null) {
            // Removes the default divider before adding HomeSettingsDividerDecoration, so only one
            // divider is drawn.
            setDivider(null);
            recyclerView.addItemDecoration(new HomeSettingsDividerDecoration(getHomeSettingsContext()));
        }
        return view;
    }

    private void willRemoveHorizontalBarSwitchPreference() {
        // Runs when the ability form property is false (it defaults to true) or the launcher type
        // is not 1. With icon zoom the switch is only hidden and its category stays; without it
        // the whole "horizontal_bar_category_layout" category is removed.
        if (!SystemPropertiesEx.getBoolean("hw_mc.launcher.ability_form_enable",
                true) || Settings.getLauncherType() != 1) {
            if (IconZoomUtils.isSupportIconZoom()) {
                if (null != mFaSettingsHorizontalBarSwitch) {
                    mFaSettingsHorizontalBarSwitch.setVisible(false);
                }
            } else {
                getPreferenceScreen().removePreference(findPreference("horizontal_bar_category_layout"));
            }
        }
    }

    private void preSetup() {
        // Read before the resource is added; only the layout handlers and onResume use it.
        mDeskTopLayoutKey = LauncherApplication.getLauncherPolicy().getDefaultDeskTopLayoutIndexKey();
        addPreferencesFromResource(R.xml.home_more_settings);
        mPrefScreen = getPreferenceScreen();
        mPreferenceChangeListener = new PreferenceChangeListener();
    }

    private void setupAutoAlign() {
        mAutoAlignSwitch = (SwitchPreference) findPreference(AUTO_ALIGN);
        mAutoAlignSwitch.setOnPreferenceChangeListener(mPreferenceChangeListener);
    }

    private void setupHomeLock() {
        mSimpleLockSwitch = (SwitchPreference) findPreference(SIMPLE_ICON_LOCK);
        // Both lock switches start from the same Settings.isHomeLock value; handleSimpleLauncher
        // later removes one of them.
        mSimpleLockSwitch.setChecked(Settings.isHomeLock());
        mSimpleLockSwitch.setOnPreferenceChangeListener(mPreferenceChangeListener);
        mHomeLockSwitch = (SwitchPreference) findPreference(HOME_ICON_LOCK);
        mHomeLockSwitch.setChecked(Settings.isHomeLock());
        mHomeLockSwitch.setOnPreferenceChangeListener(mPreferenceChangeListener);
        // On a non-oversea demo build both lock switches are disabled; updateHomeLockChange also
        // forces the lock on there.
        if (!VersionUtil.isOversea() && Utilities.isDemoVersion()) {
            mHomeLockSwitch.setEnabled(false);
            mSimpleLockSwitch.setEnabled(false);
        }
    }

    private void setupFaSettings() {
        mFaSettingsHorizontalBarSwitch = (SwitchPreference) findPreference(FA_SETTINGS_HORIZONTAL_BAR);
        mFaSettingsHorizontalBarSwitch.setChecked(Settings.getFaSettingsHorizontalBarCheckSharePre());
        mFaSettingsHorizontalBarSwitch.setOnPreferenceChangeListener(mPreferenceChangeListener);
    }

    private void setupDualLayout() {
        // Without the two-panel property, or on a fold device reported by isFoldDevice2, the whole
        // dual category is removed and mDualScreenDisplaySwitch stays null.
        if (!RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE || FoldableState.isFoldDevice2()) {
            removePreference((HomeSettingsPreferenceCategory) findPreference("dual_category_layout"));
        } else {
            HomeSettingsPreferenceCategory category = (HomeSettingsPreferenceCategory) findPreference("bar_layout");
            if (category != null) {
                // Clears the title of the "bar_layout" category when the dual category is shown.
                category.setTitle(null);
            }
            mDualScreenDisplaySwitch = (LottieAnimationSwitchPreference) findPreference("dual_layout");
            if (mDualScreenDisplaySwitch != null) {
                if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
                    // The summary is formatted with 0 and 0, and the resulting "0×0" text is
                    // replaced by the standard layout name, because a dynamic layout has no fixed
                    // grid. Otherwise the summary is filled with 4 and 6.
                    mDualScreenDisplaySwitch.setSummary(getString(R.string.dual_layout_summary, 0, 0)
                            .replaceAll("0\u00d70", getString(R.string.home_layout_standard)));
                } else {
                    mDualScreenDisplaySwitch.setSummary(getString(R.string.dual_layout_summary, 4, 6));
                }
                setAnimationPath(mDualScreenDisplaySwitch);
                boolean isFoldScreenDualScreenDisplay = TwoPanelSettings.isFoldScreenDualScreenDisplay();
                mDualScreenDisplaySwitch.setChecked(isFoldScreenDualScreenDisplay);
                mDualScreenDisplaySwitch.setOnPreferenceChangeListener(mPreferenceChangeListener);
            }
        }
    }

    private void setAnimationPath(LottieAnimationSwitchPreference preference) {
        // All eight animation files sit under one asset folder and come in on/off, light/dark and
        // left-to-right/right-to-left variants.
        String searchPathDir = "dual_screen_guide_lottie" + File.separator;
        preference.setImageAssetsRoot(searchPathDir);
        preference.setOnAnimJsonPath(searchPathDir + "dual_on_light.json",
                searchPathDir + "dual_on_rtl_light.json");
        preference.setOnAnimJsonPathDark(searchPathDir + "dual_on_dark.json",
                searchPathDir + "dual_on_rtl_dark.json");
        preference.setOffAnimationJsonPath(searchPathDir + "dual_off_light.json",
                searchPathDir + "dual_off_rtl_light.json");
        preference.setOffAnimationJsonPathDark(searchPathDir + "dual_off_dark.json",
                searchPathDir + "dual_off_rtl_dark.json");
    }

    private void setupLayoutList() {
        mLayoutListPreference = (LayoutListPreference) findPreference("home_layout");
        mLayoutClickListener = new LayoutClickListener();
        mLayoutListPreference.setOnPreferenceClickListener(mLayoutClickListener);
        mLayoutListPreference.setOnPreferenceChangeListener(mPreferenceChangeListener);
    }

    private void setupCycleScrollSwitch() {
        mCycleScrollSwitch = (SettingSwitchPreference) findPreference("cycle_scroll");
        // For launcher type 5 the same preference gets a different key; onPreferenceChange handles
        // both keys with one handler.
        if (Settings.getLauncherType() == 5) {
            mCycleScrollSwitch.setKey("newsimple_cycle_scroll");
        } else {
            mCycleScrollSwitch.setKey("cycle_scroll");
        }
        // While the hiboard is enabled, cycle scroll is forced off and saved as off, so the two
        // never start out both on.
        if (!HiBoardClientManager.getInstance().isEnableHiboard()) {
            boolean isCheckedState = Settings.getCycleScrollState();
            mCycleScrollSwitch.setChecked(isCheckedState);
        } else {
            mCycleScrollSwitch.setChecked(false);
            LauncherApplication.getActiveInstance().getSettings()
                .saveCycleScrollConfig(false);
        }
        mCycleScrollSwitch.setOnPreferenceChangeListener(mPreferenceChangeListener);
    }

    private void setupIconSettings() {
        SettingSwitchPreference preference = (SettingSwitchPreference)findPreference("icon_settings");
        // Removed on pads or without icon zoom support; otherwise a click opens the icon preview
        // through LayoutClickListener.
        if (Utilities.isPad() || ! IconZoomUtils.isSupportIconZoom()) {
            removePreference(preference);
        } else {
            if (preference != null) {
                preference.setOnPreferenceClickListener(mLayoutClickListener);
            }
        }
    }

    private void setupLearnMoreSettings() {
        SettingSwitchPreference preference = (SettingSwitchPreference)findPreference("learn_more");
        // The "learn_more" entry is kept only when TipsJumper reports its target app as present.
        if (! TipsJumper.isTipsAppExist(getHomeSettingsContext())) {
            removePreference(preference);
        }
    }

    private void handleSimpleLauncher() {
        // Launcher type 5 drops the layout list and the normal home lock; every other type keeps
        // those and drops the simple lock.
        if (Settings.getLauncherType() == 5) {
            removePreference(mLayoutListPreference);
            removePreference(mHomeLockSwitch);
        } else {
            removePreference(mSimpleLockSwitch);
        }
    }

    private void removePreference(Preference preference) {
        // Safe for null and for a preference without a parent, for example one that was already
        // removed.
        if (preference == null) {
            return;
        }

        PreferenceGroup preferenceGroup = preference.getParent();
        if (preferenceGroup != null) {
            preferenceGroup.removePreference(preference);
        }
    }

    private void setupHiboard() {
        // Also run again from refreshUi on the main executor, which reapplies titles, keys and the
        // checked state.
        mHomeSettingsPreferenceCategory = (HomeSettingsPreferenceCategory)
                findPreference("bar_category_layout");
        mHiboardSwitch = (SettingSwitchPreference) findPreference("piflow_preference");
        initHiboard();
        initListeners();
    }

    private void setupHiSearch() {
        Preference hisearchSettings = findPreference("hisearch_category_layout");
        // Hides the whole category when the switch is meant to be invisible. If the category is
        // missing, the else branch still runs and binds the switch.
        if (hisearchSettings != null && Settings.isHiSearchSwitchInvisible(getHomeSettingsContext())) {
            hisearchSettings.setVisible(false);
        } else {
            mHiSearchSwitch = (SettingSwitchPreference) findPreference("hisearch_open_preference");
            boolean isHiSearchOpen = LauncherApplication.getActiveInstance().getSettings()
                    .getBooleanValueFromSettingsSp("hisearch_open_state", true);
            mHiSearchSwitch.setChecked(isHiSearchOpen);
            mHiSearchSwitch.setOnPreferenceChangeListener(mPreferenceChangeListener);
        }
    }

    private void initHiboard() {
        // Without the app installed, both the switch and its category are removed; the later
        // helpers then find the preference detached but the field non-null.
        if (!HiBoardClientManager.getInstance().isApkExisted()) {
            removePreference(mHiboardSwitch);
            removePreference(mHomeSettingsPreferenceCategory);
        } else {
            initHiboardPref();
        }
    }

    private void initListeners() {
        // Whenever the hiboard switch state changes elsewhere, only the enabled state of the
        // preference is refreshed.
        mIntelligentSwitchChangeListener =
                new IntelligentManager.SwitchChangeListener() {
            @Override
            public void onHiboardSwitchChanged() {
                updateHiboardPref();
            }
        };

        IntelligentManager.addSwitchChangeListener(mIntelligentSwitchChangeListener);
    }

    private void reportSwitchData(final boolean autoRotationFlag) {
        // Reports the new auto rotate state as a JSON string under event 1062.
        LauncherReporter.reportData(getHomeSettingsContext(), 1062,
                "{\"state\":\"%s\"}", autoRotationFlag);
    }

    private void updateHiboardPref() {
        if (mHiboardSwitch == null) {
            Logger.warn(TAG, "updateHiboardPref mHiboardSwitch is null");
            return;
        }

        // Enables the switch only when the app both exists and is enabled; the checked state is
        // left unchanged.
        if (HiBoardClientManager.getInstance().isApkExisted()) {
            if (!HiBoardClientManager.getInstance().isApkEnabled()) {
                mHiboardSwitch.setEnabled(false);
                return;
            }
            mHiboardSwitch.setEnabled(true);
        } else {
            mHiboardSwitch.setEnabled(false);
        }
    }

    private void initHiboardPref() {
        if (mHiboardSwitch == null) {
            Logger.warn(TAG, "initHiboardPref mHiboardSwitch is null");
            return;
        }

        // The listener is attached before the key is set below; onPreferenceChange accepts either
        // key for this switch.
        mHiboardSwitch.setOnPreferenceChangeListener(mPreferenceChangeListener);
        if (HiBoardClientManager.isHiboardApkInstalled()) {
            // The FA mode uses its own title/summary pair; processHiboardChanged later compares
            // the title to tell the two modes apart in its report.
            if (HomeMoreSettingsUtils.isSupportAddFaToHiboard()) {
                mHiboardSwitch.setTitle(R.string.hw_assistant_new_summary);
                mHiboardSwitch.setSummary(R.string.new_smart_assistant_content);
            } else {
                mHiboardSwitch.setTitle(R.string.hw_assistant_summary);
                mHiboardSwitch.setSummary(R.string.smart_assistant_content);
            }
        }
        mHiboardSwitch.setEnabled(HiBoardClientManager.getInstance().isApkEnabled());

        if (Settings.getLauncherType() == 5) {
            mHiboardSwitch.setKey("newsimple_piflow_preference");
        } else {
            mHiboardSwitch.setKey("piflow_preference");
        }
        setHiboardSwitchValue();
    }

    private void setHiboardSwitchValue() {
        // The secure setting is the source of truth: "piflow_mine_state" in FA mode,
        // "piflow_news_state" otherwise. An empty or missing value falls back to the launcher's
        // own setting. Only the news branch writes the result back into Settings. Example: a
        // stored "true" checks the switch, unchecks cycle scroll and saves cycle scroll as false.
        boolean isHiboardSwitchChecked = false;
        if (HomeMoreSettingsUtils.isSupportAddFaToHiboard()) {
            String isHiboardTodaySwitchChecked = android.provider.Settings.Secure.getString(
                    getHomeSettingsContext().getContentResolver(), "piflow_mine_state");
            isHiboardSwitchChecked = TextUtils.isEmpty(isHiboardTodaySwitchChecked)
                    ? Settings.IS_OPEN_MYTAB_OR_TODAY : Boolean.valueOf(isHiboardTodaySwitchChecked);
            Logger.info("get HIBOARD_MINE_STATE value\uff1a" + isHiboardSwitchChecked);
        } else {
            String isHiboardTodaySwitchChecked = android.provider.Settings.Secure.getString(
                getHomeSettingsContext().getContentResolver(), "piflow_news_state");
            isHiboardSwitchChecked = TextUtils.isEmpty(isHiboardTodaySwitchChecked)
                    ? Settings.isHiboardOpened() : Boolean.parseBoolean(isHiboardTodaySwitchChecked);
            Settings.setHiboardState(isHiboardSwitchChecked, "setHiboardSwitchValue");
        }
        setHiboardState(isHiboardSwitchChecked);
        if (mHiboardSwitch != null) {
            mHiboardSwitch.setChecked(isHiboardSwitchChecked);
        }
        // Keeps the checked value the same for every launcher mode.
        HomeMoreSettingsUtils.makeSureHiboardSwitchStatusSameInTwoLauncherMode(isHiboardSwitchChecked);
        if (isHiboardSwitchChecked) {
            setCycleScrollSwitch(false);
            LauncherApplication.getActiveInstance().getSettings().saveCycleScrollConfig(
                    false);
        }
    }

    private void registerHiBoardServiceSwitchObserver() {
        // Guards against registering a second observer on the same fragment.
        if (mHiBoardServiceSwitchObserver != null) {
            Logger.info(TAG, "registerHiBoardServiceSwitchObserver registered, ignore");
            return;
        }
        mHiBoardServiceSwitchObserver = new LauncherHiBoardServiceSwitchObserver(null, this);
        // Only the FA-mode key "piflow_mine_state" is observed; "piflow_news_state" changes are
        // not watched, and the false flag skips descendant URIs.
        Uri isDefaultHiboardUri = android.provider.Settings.Secure.getUriFor("piflow_mine_state");
        getHomeSettingsContext().getContentResolver().registerContentObserver(isDefaultHiboardUri, false,
            mHiBoardServiceSwitchObserver);
    }

    private void unregisterHiBoardServiceSwitchObserver() {
        if (mHiBoardServiceSwitchObserver != null) {
            getHomeSettingsContext().getContentResolver().unregisterContentObserver(mHiBoardServiceSwitchObserver);
        }
    }

    private boolean isPrefEnabled() {
        return LauncherApplication.getActiveInstance().isPrefEnabled();
    }

    @Override
    public void onHiBoardServiceSwitchChange() {
        setHiboardSwitchValue();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the layout list entries from the stored cell, since the layout may have changed
        // while the screen was hidden.
        int deskTopLayoutKey = Settings.getDefaultDesktopLayoutCell(mDeskTopLayoutKey);
        mLayoutListPreference.updateListEntries(deskTopLayoutKey);
        syncUiStatus();
        // Runs after syncUiStatus, so the hiboard switch ends up with the secure-setting value,
        // not the one syncUiStatus set.
        setHiboardSwitchValue();
        // Snapshots the dual-screen value so that updateConfig acts only on changes made while
        // this screen is shown.
        sIsLastDualScreenDisplaySwitch = TwoPanelSettings.isFoldScreenDualScreenDisplay();
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate: rotation observer, switch listener,
        // settings-page listener and hiboard observer.
        super.onDestroy();
        if (mSystemRotateOvserver != null) {
            mSystemRotateOvserver.unregister();
        }
        IntelligentManager.addSwitchChangeListener(null);
        HomeMoreSettingsUtils.unregister("HOME_MORE_SETTING_PAGE_KEY");
        unregisterHiBoardServiceSwitchObserver();
        if (mDualScreenDisplaySwitch != null) {
            mDualScreenDisplaySwitch.onDestroy();
        }
    }

    /**
     * sync UI status, consider enable/disable, check status and so on
     */
    private void syncUiStatus() {
        // Cycle scroll can be toggled only while the application reports preferences as enabled.
        if (mCycleScrollSwitch != null) {
            mCycleScrollSwitch.setEnabled(isPrefEnabled());
        }
        syncCheckedStatusOfHomeLock();
        if (mAutoAlignSwitch != null) {
            // The auto align state lives in the preferences file used by getCheckStatus and
            // putKey, with false when unset.
            mAutoAlignSwitch.setChecked(getCheckStatus(AUTO_ALIGN, false));
        }
        if (mAutoRotateSwitch != null) {
            boolean status = Settings.getLauncherRotateCheckSharePre();
            mAutoRotateSwitch.setChecked(status);
        }
        if (mShowRecentSwitch != null) {
            mShowRecentSwitch.setChecked(Settings.getShowRecentCheckSharePre());
        }
        if (mFaSettingsHorizontalBarSwitch != null) {
            mFaSettingsHorizontalBarSwitch.setChecked(Settings.getFaSettingsHorizontalBarCheckSharePre());
        }
        if (mHiboardSwitch != null) {
            mHiboardSwitch.setChecked(Settings.isHiboardOpened());
        }
    }

    private void syncCheckedStatusOfHomeLock() {
        if (mSimpleLockSwitch != null) {
            mSimpleLockSwitch.setChecked(Settings.isHomeLock());
        }
        if (mHomeLockSwitch != null) {
            mHomeLockSwitch.setChecked(Settings.isHomeLock());
        }
    }

    @Override
    public void refreshUi(boolean isLancherTypeChanged) {
        // Rebuilds the hiboard part on MAIN_EXECUTOR whatever thread the callback arrives on; the
        // launcher-type flag is not used.
        Executors.MAIN_EXECUTOR.execute(this::setupHiboard);
    }

    /**
     * The one change listener for every preference on this screen; each handler checks the value's
     * type and its own field before acting.
     */
    private class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

        private void handlePrefChangedLayout(final Object newValue) {
            // Non-String values are ignored. The entry value is mapped to a layout index, and
            // nothing happens when that index equals the stored one.
            if (!(newValue instanceof String)) {
                return;
            }
            int desktopCellId = mLayoutListPreference.getCurrentLayoutIndex((String) newValue);
            if (desktopCellId != Settings.getDefaultDesktopLayoutCell(mDeskTopLayoutKey)) {
                mLayoutListPreference.updateListEntries(desktopCellId);
                mLauncherApplication = LauncherApplication.getActiveInstance();
                if ((mLauncherApplication != null) && (mLauncherApplication.getModel() != null)
                        && (mLauncherApplication.getModel().getLauncher() != null)) {
                    mOriginalOrientation = mLauncherApplication.getModel().getLauncher().getLastOrientation();
                    // Compares the current configuration with the launcher's last orientation and
                    // records a mismatch in the orientation-changed flag before the restart that
                    // handleLayoutChange triggers.
                    boolean orientationIsChanged = getResources().getConfiguration().orientation
                            != mOriginalOrientation;
                    if (orientationIsChanged) {
                        setOrientationChangedSp(true);
                    }
                }
                // True marks a user-driven change, so the launcher is restarted after the data
                // move.
                handleLayoutChange(desktopCellId, true);
            }
        }

        private void handlePrefChangedAutoAlign(final Object newValue) {
            if (newValue instanceof Boolean) {
                final Boolean isChecked = (Boolean) newValue;
                // Saved synchronously through putKey before being reported under event 1035.
                putKey(AUTO_ALIGN, isChecked);
                LauncherReporter.reportData(getHomeSettingsContext(),
                    1035, "{\"AAS\":\"%s\"}", isChecked);
            }
        }

        private void handlePrefChangedCycleScroll(final Object newValue) {
            // When the property is off the change is ignored here, but onPreferenceChange still
            // returns true.
            if (!RoPropConstant.IS_LAUNCHER_SETTING_CYCLE_KEEP) {
                return;
            }

            if (newValue instanceof Boolean) {
                boolean isChecked = (boolean) newValue;
                cycleSwitcherChange(isChecked);
                // Turning cycle scroll on unchecks the hiboard switch at once; the stored hiboard
                // state changes in cycleSwitcherChange or in the dialog.
                if (isChecked && mHiboardSwitch != null) {
                    mHiboardSwitch.setChecked(!isChecked);
                }
            }
        }

        private void handlePrefChangedHiboard(final Object newValue) {
            if (mHiboardSwitch == null) {
                return;
            }

            if (newValue instanceof Boolean) {
                final boolean isChecked = (boolean) newValue;
                // hiboardChanged may only show a dialog. The value is still cached through
                // setHiboardState, and onStop writes that cache to the secure setting.
                hiboardChanged(isChecked);
                Logger.info(TAG, String.format(Locale.ENGLISH, "isOpen = %b", isChecked));
                if (isChecked) {
                    setCycleScrollSwitch(!isChecked);
                }
                setHiboardState(isChecked);
                HomeMoreSettingsUtils.setHiboardState(isChecked);
            }
        }

        private void handlePrefChangedHiSearchOpen(final Object newValue) {
            if (mHiSearchSwitch == null) {
                return;
            }
            if (newValue instanceof Boolean) {
                final boolean isChecked = (Boolean) newValue;
                LauncherApplication.getActiveInstance().getSettings().saveKey("hisearch_open_state", isChecked);
            }
        }

        private void handlePrefChangedAutoOrientation(final Object newValue) {
            if (mAutoRotateSwitch == null) {
                return;
            }
            if (newValue instanceof Boolean) {
                final boolean isChecked = (Boolean) newValue;
                autoOrientationCheckChanged(isChecked);
                reportSwitchData(isChecked);
            }
        }

        private void handlePrefChangedHomelock(final Object newValue) {
            if (mHomeLockSwitch == null) {
                return;
            }
            if (newValue instanceof Boolean) {
                final Boolean isChecked = (Boolean) newValue;
                // Launch mode 0 selects the HOME_LOCK_SWITCH key in updateHomeLockChange.
                updateHomeLockChange(isChecked, 0);
                LauncherReporter.reportData(getHomeSettingsContext(),
                    1088, "{\"HIL\":\"%s\"}", isChecked);
            }
        }

        private void handlePrefChangedHomelockSimple(final Object newValue) {
            // Checks mHomeLockSwitch, not mSimpleLockSwitch; launch mode 5 selects the
            // SIMPLE_HOME_LOCK_SWITCH key.
            if (mHomeLockSwitch == null) {
                return;
            }
            if (newValue instanceof Boolean) {
                final Boolean isChecked = (Boolean) newValue;
                updateHomeLockChange(isChecked, 5);
                LauncherReporter.reportData(getHomeSettingsContext(),
                    1089, "{\"SIL\":\"%s\"}", isChecked);
            }
        }

        private void handlePrefChangedShowRecent(final Object newValue) {
            if (mShowRecentSwitch == null) {
                return;
            }
            if (newValue instanceof Boolean) {
                boolean isChecked = (boolean) newValue;
                // The change reaches the dock only when the launcher and its hotseat
                // implementation exist; otherwise showRecentCheckChanged returns without saving.
                showRecentCheckChanged(isChecked);
            }
        }

        private void handlePrefChangedFaSettingsHorizontalBar(final Object newValue) {
            if (mFaSettingsHorizontalBarSwitch == null) {
                return;
            }
            if (newValue instanceof Boolean) {
                boolean isChecked = (boolean) newValue;
                faSettingsHorizontalBarCheckChanged(isChecked);
                // Asks the launcher to refresh the horizontal bar only after the new value is
                // saved, so it reads the new state.
                sendMsgToLauncherForShowHorizontalBar();
                HomeMoreSettingsReporter.reportHorizontalBarSwitchUpdated(isChecked);
            }
        }

        private void sendMsgToLauncherForShowHorizontalBar() {
            // Message 1045 reaches the launcher only when it is a UniHomeLauncher with a handler;
            // otherwise the message is logged and dropped.
            Message msg = Message.obtain();
            msg.what = 1045;
            Launcher launcher = Launcher.getLauncher();
            if (!(launcher instanceof UniHomeLauncher)) {
                Logger.err(TAG, "sendMsgToLauncherForShowHorizontalBar: not UniHomeLauncher");
                return;
            }
            if (launcher.getHandler() == null) {
                Logger.err(TAG, "sendMsgToLauncherForShowHorizontalBar: launcher's handler is empty!");
                return;
            }
            launcher.getHandler().sendMessage(msg);
        }

        private void faSettingsHorizontalBarCheckChanged(boolean isChecked) {
            if (mFaSettingsHorizontalBarSwitch == null) {
                Logger.err(TAG, "mFaSettingsHorizontalBarSwitch is null!");
                return;
            }
            mFaSettingsHorizontalBarSwitch.setChecked(isChecked);
            Settings.setFaSettingsHorizontalBarCheckSharePre(isChecked);
        }

        private void handlePrefChangedShowDualScreen(final Object newValue) {
            // Saved as a String ("true" or "false") right away, while the relayout is delayed.
            TwoPanelSettings.saveFoldScreenDualScreenDisplay(String.valueOf(newValue));
            LooperExecutor executor = Executors.MAIN_EXECUTOR;
            // Removing the pending runner first means a run of toggles leads to one updateConfig
            // call, ONE_SECOND after the last toggle.
            executor.getHandler().removeCallbacks(mUpdateConfigRunner);
            executor.getHandler().postDelayed(mUpdateConfigRunner, ONE_SECOND);
        }

        /**
         * listen to the change of status of each preference
         *
         * @param preference the preference to listent to
         * @param newValue   the value to be set
         * @return true if changed successfully
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // A SettingSwitchPreference accepts a change only when its switch-change flag is set;
            // otherwise returning false keeps the old state. The flag is cleared here, so each set
            // flag allows one change.
            if (preference instanceof SettingSwitchPreference) {
                SettingSwitchPreference settingSwitchPreference = (SettingSwitchPreference) preference;
                if (!settingSwitchPreference.getSwitchChangeFlag()) {
                    return false;
                }
                settingSwitchPreference.setSwitchChangeFlag(false);
            }

            String key = preference.getKey();
            Logger.info(TAG, String.format(Locale.ENGLISH, "onPreferenceChange key = %s newValue = %s", key, newValue));

            // Dispatch is split over two switch statements; keys not handled here fall through to
            // handleOtherPrefChanged.
            switch (key) {
                case "cycle_scroll":
                case "newsimple_cycle_scroll":
                    handlePrefChangedCycleScroll(newValue);
                    break;
                case "piflow_preference":
                case "newsimple_piflow_preference":
                    handlePrefChangedHiboard(newValue);
                    break;
                case "home_layout":
                    handlePrefChangedLayout(newValue);
                    break;
                case AUTO_ALIGN:
                    handlePrefChangedAutoAlign(newValue);
                    break;
                case "hisearch_open_preference":
                    handlePrefChangedHiSearchOpen(newValue);
                    break;
                default:
                    handleOtherPrefChanged(key, newValue);
                    break;
            }
            // Returns true for any key that reaches the dispatch, including unknown ones, so the
            // preference takes the new value.
            return true;
        }

        private void handleOtherPrefChanged(String key, final Object newValue) {
            switch (key) {
                case HOME_ICON_LOCK:
                    handlePrefChangedHomelock(newValue);
                    break;
                case "auto_rotate":
                    handlePrefChangedAutoOrientation(newValue);
                    break;
                case SIMPLE_ICON_LOCK:
                    handlePrefChangedHomelockSimple(newValue);
                    break;
                case SHOW_RECENT:
                    handlePrefChangedShowRecent(newValue);
                    break;
                case FA_SETTINGS_HORIZONTAL_BAR:
                    handlePrefChangedFaSettingsHorizontalBar(newValue);
                    break;
                case "dual_layout":
                    handlePrefChangedShowDualScreen(newValue);
                    break;
                default:
                    // Unknown keys are only logged at debug level.
                    Logger.dbg(TAG, String.format(Locale.ENGLISH, "onPreferenceChange.Unknown preference.Key:%s", key));
                    break;
            }
        }
    }

    /**
     * Handles clicks on the layout list (report only) and the icon settings entry (opens the
     * preview). It returns false, leaving any further click handling to the framework.
     */
    private class LayoutClickListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            Logger.info(TAG, String.format(Locale.ENGLISH, "onPreferenceClick key = %s", key));
            if ("home_layout".equals(key)) {
                LauncherReporter.reportData(getHomeSettingsContext(), 1034);
            } else if ("icon_settings".equals(key)) {
                Intent intent = new Intent(getHomeSettingsContext(),
                        IconSettingsPreviewActivity.class);
                // The extra tells the preview activity that it was opened from this screen.
                intent.putExtra("fromHomeMoreSettings", true);
                ActivityUtil.startActivity(getLauncher(), intent);
            }
            return false;
        }
    }

    /**
     * handle desktop layout change
     *
     * @param indexId       the new layout id
     * @param isClickChange is layout change triggered by click
     */
    private void handleLayoutChange(int indexId, boolean isClickChange) {
        // Reads the old grid size, applies the new layout to the stored preferences and the live
        // counts, recomputes cell sizes, then moves the saved items. Example: changing from 4×6 to
        // 5×6 runs DataTransfer with (4, 6, 5, 6) on the policy's table.
        Logger.info(TAG, String.format(Locale.ENGLISH, "handleLayoutChangeEvent index = %d isClickChange = %b", indexId,
            isClickChange));
        CellNumCalculator globalConfig = CellNumCalculator.getInstance(getHomeSettingsContext());
        int originDbCellX = globalConfig.getCellNumX();
        int originDbCellY = globalConfig.getCellNumY();
        //change Cells
        globalConfig.changePrefsCells(indexId, LauncherApplication.getLauncherPolicy()
            .getDefaultDeskTopLayoutIndexKey());
        globalConfig.changeCells(indexId);
        int newDbCellX = globalConfig.getCellNumX();
        int newDbCellY = globalConfig.getCellNumY();
        LauncherReporter.reportData(getHomeSettingsContext(),
                1013, "{\"CC\":\"%s*%s\"}", newDbCellX, newDbCellY);

        float oldCellW = globalConfig.getCellWidth();
        float oldCellH = globalConfig.getCellHeight();
        String beforeCellWH = String.format(Locale.ENGLISH, "handleChangeEvnent before update the cellWH: %f, %f",
                oldCellW, oldCellH);
        Logger.dbg(TAG, beforeCellWH);

        // Cell width and height depend on the new counts, so updateData must follow changeCells;
        // the before/after values are only logged.
        globalConfig.updateData(getHomeSettingsContext());
        float newCellW = globalConfig.getCellWidth();
        float newCellH = globalConfig.getCellHeight();
        String afterCellWH = String.format(Locale.ENGLISH, "handleChangeEvnent after update the cellWH: %f, %f",
                newCellW, newCellH);
        Logger.dbg(TAG, afterCellWH);

        new DataTransfer(LauncherApplication.getLauncherPolicy().
                getTableNameWithoutXY(), originDbCellX, originDbCellY,
                newDbCellX, newDbCellY).transfer();
        if (isClickChange) {
            // With TalkBack on, the switch is announced and the restart is delayed; otherwise the
            // launcher restarts at once.
            if (TalkBackUtils.isTalkbackEnabled()) {
                announceGridSwitched();
            } else {
                rebootHome();
            }
        }
    }

    private void announceGridSwitched() {
        Utilities.sendAccessibilityEvent(getString(R.string.grid_switched));
        // The 500 ms delay on the model worker gives the announcement time to start before the
        // process is killed.
        LauncherModel.getWorker().postDelayed(new TaskWrapper(() -> rebootHome(),
            "HomeMoreSettingsFragment.announceGridSwitched"), 500L);
    }

    private void rebootHome() {
        // Starts the home activity before killing the process, so the launcher comes back with the
        // moved data and new grid.
        ActivityUtil.startHome(mLauncherApplication);
        ProcessUtil.killLauncherProcess();
    }

    /**
     * get the check status from SharedPreference
     *
     * @param key   key of the preference
     * @param state original state
     * @return check status
     */
    public static boolean getCheckStatus(String key, boolean state) {
        SharedPreferences settings = LauncherApplication.getActiveInstance()
                .getSharedPreferences("com.huawei.android.launcher_preferences", Context.MODE_PRIVATE);
        return settings.getBoolean(key, state);
    }

    /**
     * put key value to sharedpreference
     *
     * @param key   the key to record
     * @param value the value to set
     */
    public static void putKey(String key, boolean value) {
        // A null key is logged and ignored. commit writes synchronously, so the value is stored
        // when the method returns.
        if (key == null) {
            Logger.warn(TAG, "Put null key.");
            return;
        }
        SharedPreferences settings = LauncherApplication.getActiveInstance()
            .getSharedPreferences("com.huawei.android.launcher_preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(key, value).commit();
    }

    /**
     * handle status change when cycle switcher changed
     *
     * @param isChecked the status to set
     */
    private void handleCycleSwitcherChange(boolean isChecked) {
        // No-op when the value equals the current cycle state. Otherwise it updates the runtime
        // flag and the saved key for the current launcher type, then reports CYCLE_ON or
        // CYCLE_OFF.
        if (isChecked == Settings.getCycleScrollState()) {
            return;
        }
        if (Settings.getLauncherType() == 5) {
            Settings.setSimpleCycleScrollEnable(isChecked);
            LauncherApplication.getActiveInstance().getSettings().saveKey("SIMPLE_CYCLE_SCROLL_ENABLE",
                isChecked);
        } else {
            Settings.setCycleScrollEnable(isChecked);
            LauncherApplication.getActiveInstance().getSettings().saveKey("CYCLE_SCROLL_ENABLE", isChecked);
        }
        reportCycleSwitcher(isChecked ? "CYCLE_ON" : "CYCLE_OFF");
    }

    /**
     * update home lock change
     *
     * @param enable     lock state
     * @param launchMode launcher mode
     */
    public static void updateHomeLockChange(boolean enable, int launchMode) {
        // A non-oversea demo build always keeps the lock on. Example: enable false on such a build
        // becomes true, and if the lock is already on the method returns without writing anything.
        boolean isHomeLock = enable;
        if (!VersionUtil.isOversea() && Utilities.isDemoVersion()) {
            isHomeLock = true;
        }
        if (Settings.isHomeLock(launchMode) == isHomeLock) {
            return;
        }
        Settings.setHomeLock(isHomeLock, launchMode);
        // Any launch mode other than 5 is saved under HOME_LOCK_SWITCH; mode 5 uses
        // SIMPLE_HOME_LOCK_SWITCH.
        if (launchMode != 5) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "HOME_LOCK_SWITCH config changed, new value:%b", isHomeLock));
            LauncherApplication.getActiveInstance().getSettings().saveKey("HOME_LOCK_SWITCH", isHomeLock);
        } else {
            Logger.info(TAG, String.format(Locale.ENGLISH, "SIMPLE_HOME_LOCK_SWITCH config changed, new value:%b",
                isHomeLock));
            LauncherApplication.getActiveInstance().getSettings().saveKey("SIMPLE_HOME_LOCK_SWITCH", isHomeLock);
        }
    }

    private void reportCycleSwitcher(String switchStatus) {
        LauncherReporter.reportData(getHomeSettingsContext(),
            1011, "{\"CS\":\"%s\"}", switchStatus);
    }

    /**
     * True when the hiboard app is disabled but the switch still shows checked; a null switch
     * counts as unchecked.
     */
    private boolean isApkDisableButChecked() {
        boolean isHiboardApkEnabled = HiBoardClientManager.getInstance().isApkEnabled();
        boolean isHiboardCheck = (mHiboardSwitch == null) ? false : mHiboardSwitch.isChecked();
        return !isHiboardApkEnabled && isHiboardCheck;
    }

    private void processHiboardChanged(boolean enabled) {
        // Compares the requested value with the launcher's current hiboard setting, so the
        // broadcast and saves happen only on a real change.
        boolean isDefaultHiboardEnable = Settings.isHiboardOpened();
        boolean apkDisableButChecked = isApkDisableButChecked();
        boolean isExistApk;
        // The app counts as existing when it is installed, or when it is disabled but the switch
        // is checked.
        if (!apkDisableButChecked && !HiBoardClientManager.getInstance().isApkExisted()) {
            isExistApk = false;
        } else {
            isExistApk = true;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "processHiboardChanged enabled=%b isDefHiboardEnable=%b isExistApk=%b isHiboardCheck=%b",
            enabled, isDefaultHiboardEnable, isExistApk, apkDisableButChecked));

        if (mHiboardSwitch != null && mHiboardSwitch.getTitle() != null) {
            // The report marks which switch variant is shown by comparing the title with the
            // FA-mode title string.
            String hiboardSwitchType = mHiboardSwitch.getTitle().toString().equals(mHiboardSwitch.getContext()
                .getString(R.string.hw_assistant_new_summary)) ? "me tab" : "assistant today";
            String hiboardSwitchStatus = enabled ? "HWREAD_ON" : "HWREAD_OFF";
            LauncherReporter.reportData(getHomeSettingsContext(), 1017,
                    "{\"HWRSW\":\"%s\",\"SWITCH_NAME\":\"%s\"}", hiboardSwitchStatus, hiboardSwitchType);
        }

        // Example: the app exists, the setting is on and enabled is false, so the broadcast is
        // sent, Settings and the cache are set to false, and PIFLOW_NEWS_SWITCH is saved as false.
        if (isExistApk && (enabled != isDefaultHiboardEnable)) {
            broadcastForHiBoardAndIntelligent(getHomeSettingsContext(), enabled);
            Settings.setHiboardState(enabled, "processHiboardChanged");
            setHiboardState(enabled);
            LauncherApplication.getActiveInstance().getSettings().saveKey("PIFLOW_NEWS_SWITCH", enabled);
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "processHiboardChanged. Null launcher.");
            return;
        }
        // Turning the feature off also closes its overlay and hides the leftmost screen on the
        // running launcher.
        if (!enabled) {
            HiBoardClientManager.getInstance().closeOverlay(0, false);
            launcher.hideLeftmostScreen();
        }

        NegativeScreenClient negativeScreenClient = HiBoardClientManager.getInstance().getClient();
        if (negativeScreenClient instanceof HiBoardClient) {
            HiBoardClient client = (HiBoardClient) negativeScreenClient;
            // Pause is requested only when the app exists and the feature was off before this
            // change.
            boolean needPauseHiboardUnifyPlugin = (isExistApk) && (!isDefaultHiboardEnable);
            client.handleChangeHiBoardSwitch(enabled, needPauseHiboardUnifyPlugin);
        }
    }

    /**
     * 主动下发开关状态
     *
     * @param context context
     * @param enabled enabled hiboard？
     */
    public static void broadcastForHiBoardAndIntelligent(Context context, boolean enabled) {
        if (context == null) {
            Logger.warn(TAG, "broadcastForHiBoardAndIntelligent context is null, return.");
            return;
        }

        Intent intent = new Intent("com.huawei.intelligent.HIBOARD_SWITCH_CHANGED");
        if (enabled) {
            intent.putExtra("hiboard_switch_state", 1);
        } else {
            intent.putExtra("intelligent_switch_state", 0);
            intent.putExtra("hiboard_switch_state", 0);
        }
        context.sendBroadcast(intent, "com.huawei.intelligent.permission.HWINTELLIGENT_START_COMPONENT");
    }

    /**
     * Shows a confirmation before enabling one of cycle scroll and hiboard while the other is on.
     * The dialog key decides which one is being enabled, and the checkbox stores a
     * do-not-ask-again flag under that key.
     */
    private void showCycleOrHiboardSwitchDialog(final String switchDialogKey) {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        final boolean isCycleSwitcher = "cycleScroll_dialog_key".equals(switchDialogKey);

        final View checkboxView = View.inflate(getHomeSettingsContext(), R.layout.checkbox_of_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getHomeSettingsContext());
        builder.setView(checkboxView);
        builder.setTitle(R.string.friendlyreminder);
        final CheckBox checkbox = (CheckBox) checkboxView.findViewById(R.id.checkbox_to_dialog);
        builder.setMessage(getDialogMessageContent(isCycleSwitcher));
        builder.setPositiveButton(R.string.enable_screen_loop, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Confirming from the cycle dialog turns cycle on and hiboard off; confirming
                    // from the hiboard dialog does the opposite.
                    handleCycleSwitcherChange(isCycleSwitcher);
                    processHiboardChanged(!isCycleSwitcher);
                    boolean isChecked = checkbox.isChecked();
                    // Saving the checkbox under the dialog key makes isSilenceRemind skip this
                    // dialog next time.
                    setIsSilenceRemind(switchDialogKey, isChecked);
                }
            });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Touches outside do not close the dialog, but the back key does, which then runs the
        // dismiss listener.
        dialog.setCancelable(true);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismiss, including cancel, and resets both switches from the
                // stored settings so the UI matches what was actually applied.
                setCycleScrollSwitch(Settings.isCycleScrollEnable());
                if (mHiboardSwitch != null) {
                    mHiboardSwitch.setChecked(Settings.isHiboardOpened());
                }
            }
        });
        mAlertDialog = dialog;
    }

    /**
     * Kept as one Runnable instance so removeCallbacks can cancel the exact one that was posted.
     */
    private Runnable mUpdateConfigRunner = HomeMoreSettingsFragment::updateConfig;

    /**
     * No-op if the dual-screen value equals the last snapshot or there is no launcher. Otherwise
     * it updates the snapshot, reloads the grid and configuration, sends a notification and
     * reports the status as 1 or 0. Being static, it can be called without this fragment.
     */
    public static void updateConfig() {
        boolean isFoldScreenDualScreenDisplay = TwoPanelSettings.isFoldScreenDualScreenDisplay();
        if (isFoldScreenDualScreenDisplay == sIsLastDualScreenDisplaySwitch) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        sIsLastDualScreenDisplaySwitch = TwoPanelSettings.isFoldScreenDualScreenDisplay();
        // Recent tasks are reloaded only when the two-panel property is on and the dual screen was
        // just turned on.
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE && sIsLastDualScreenDisplaySwitch) {
            // refresh recent backgroud when turn on dualscreen
            if (launcher.getHotseat() != null && launcher.getHotseat().getHotseatImpl() != null) {
                launcher.getHotseat().getHotseatImpl().loadRecentTask();
            }
        }
        // The device profiles take the switch (one or two panels) before the home is laid out again.
        InvariantDeviceProfile.INSTANCE.get(launcher).initGrid(launcher, null, -1, -1);
        launcher.configurationChanged(launcher.getResources().getConfiguration(), true, "updateConfig");
        FormUpdateNotifier.sendDualSwitchCheckToXiaoYi();
        LauncherReporter.reportData(launcher, 1150,
            "{\"STATUS\":%d}", sIsLastDualScreenDisplaySwitch ? 1 : 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen closes any open dialog; its dismiss listener resyncs the switches.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        Launcher launcher = getLauncher();
        if (launcher != null) {
            launcher.setSwitchHomeMoreSettings(false);
        }
        ProductivityDeskFocusHelper.setDeskSettingEvent(false);

        // The cached hiboard state reaches the secure setting only here, when the screen stops.
        saveHiboardState();
        if (mDualScreenDisplaySwitch != null) {
            mDualScreenDisplaySwitch.onStop();
        }

        // Cancels the delayed runner and calls updateConfig directly, so a change from the last
        // second is applied before the user leaves.
        Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(mUpdateConfigRunner);
        updateConfig();
    }

    private void saveHiboardState() {
        // Skipped while detached from an activity. In FA mode the cached value is always written;
        // otherwise it is written only when it differs from the stored string. Example: cached
        // false and stored "false" writes nothing.
        if (getActivity() == null) {
            return;
        }
        if (HomeMoreSettingsUtils.isSupportAddFaToHiboard()) {
            android.provider.Settings.Secure.putString(getHomeSettingsContext().getContentResolver(),
                    "piflow_mine_state", String.valueOf(mIsHiboardMineState));
            Logger.info(TAG, String.format(Locale.ENGLISH, "save hiboardMineState is %b", mIsHiboardMineState));
        } else {
            if (!String.valueOf(mIsHiboardState).equals(android.provider.Settings.Secure.getString(
                getHomeSettingsContext().getContentResolver(), "piflow_news_state"))) {
                android.provider.Settings.Secure.putString(getActivity().getContentResolver(),
                        "piflow_news_state", String.valueOf(mIsHiboardState));
                Logger.info(TAG, String.format(Locale.ENGLISH, "save hiboardState is %b", mIsHiboardState));
            }
        }
    }

    private void setHiboardState(boolean isHiboardState) {
        // Stores the value in the field that saveHiboardState will write for the current mode.
        if (HomeMoreSettingsUtils.isSupportAddFaToHiboard()) {
            mIsHiboardMineState = isHiboardState;
        } else {
            mIsHiboardState = isHiboardState;
        }
    }

    private void cycleSwitcherChange(final boolean isChecked) {
        // Turning cycle scroll on while the hiboard is enabled shows the dialog unless it was
        // silenced. Otherwise the change is applied at once. Turning on also switches the hiboard
        // off: fully through processHiboardChanged when it is enabled or disabled-but-checked, or
        // just in the saved settings when only the setting says it is open.
        if (isChecked
                && HiBoardClientManager.getInstance().isEnableHiboard()
                && !isSilenceRemind("cycleScroll_dialog_key")) {
            showCycleOrHiboardSwitchDialog("cycleScroll_dialog_key");
        } else {
            handleCycleSwitcherChange(isChecked);
            if (isChecked && (HiBoardClientManager.getInstance().isEnableHiboard() || isApkDisableButChecked())) {
                processHiboardChanged(false);
            } else if (isChecked && (Settings.isHiboardOpened())) {
                Settings.setHiboardState(false, "cycleSwitcherChange");
                LauncherApplication.getActiveInstance().getSettings().saveKey(
                    "PIFLOW_NEWS_SWITCH", false);
            }
        }
    }

    /**
     * The negative screen chosen in the settings (Settings keeps it).
     */
    public static int getNegaviteScreenIndex() {
        // Returns the negative screen type kept in Settings.
        return Settings.getNegativeScreenType();
    }

    public void hiboardChanged(final boolean isChecked) {
        // Mirror of cycleSwitcherChange: enabling the hiboard while cycle scroll is on asks first
        // unless silenced; otherwise the hiboard is applied and enabling it turns cycle scroll
        // off.
        if (isChecked && Settings.isCycleScrollEnable() && !isSilenceRemind("piflowNews_dialog_key")) {
            showCycleOrHiboardSwitchDialog("piflowNews_dialog_key");
        } else {
            processHiboardChanged(isChecked);
            if (isChecked) {
                handleCycleSwitcherChange(!isChecked);
            }
        }
    }

    /**
     * add auto rotate preference if needed
     */
    private void addAutoRotatePref() {
        mAutoRotateSwitch = (SettingSwitchPreference) findPreference("auto_rotate");
        // When the rotate option is hidden the preference is removed, so no change can reach the
        // auto rotate handler.
        if (Settings.getLauncherRotateShow()) {
            Logger.info(TAG, "addAutoRotatePref()");
            mAutoRotateSwitch.setOnPreferenceChangeListener(mPreferenceChangeListener);
            updateAutoRotateState();
        } else {
            removePreference(mAutoRotateSwitch);
        }
    }

    private void handleRecentPref() {
        mShowRecentSwitch = (SettingSwitchPreference) findPreference(SHOW_RECENT);
        // The show-recent switch is kept only when the productivity dock is enabled and the device
        // is not a two-panel fold.
        if (Settings.isProductivityDockEnable() && !RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            Logger.info(TAG, "addShowRecentPref()");
            mShowRecentSwitch.setOnPreferenceChangeListener(mPreferenceChangeListener);
            updateShowRecentState();
        } else {
            removePreference(mShowRecentSwitch);
        }
    }

    private void updateAutoRotateState() {
        if (mAutoRotateSwitch != null) {
            // check if auto rotation is allowed by the system setting
            if (RotationHelper.isSystemAutoRotatable(getHomeSettingsContext().getContentResolver())) {
                mAutoRotateSwitch.setEnabled(true);
                boolean status = Settings.getLauncherRotateCheckSharePre();
                mAutoRotateSwitch.setChecked(status);
            } else {
                mAutoRotateSwitch.setEnabled(false);
            }
        }
    }

    private Context getHomeSettingsContext() {
        Context context;
        // Falls back from the fragment context to the launcher's application context and then the
        // provider context, so callers still get a context after detach.
        if (getContext() != null) {
            context = getContext();
        } else if (getLauncher() != null) {
            context = getLauncher().getApplicationContext();
        } else {
            context = LauncherProvider.getProviderContext();
        }
        return context;
    }

    /**
     * update status when orientation check changed
     *
     * @param isChecked is checked or not
     */
    private void autoOrientationCheckChanged(final boolean isChecked) {
        LauncherModel model = LauncherApplication.getActiveInstance().getModel();
        // Without a model the launcher is restarted and the new value is not saved.
        if (model == null) {
            rebootHome();
            return;
        }
        mAutoRotateSwitch.setChecked(isChecked);
        Settings.setLauncherRotateCheckSharePre(isChecked);
        Launcher launcher = model.getLauncher();
        Activity activity = getActivity();
        if ((launcher != null) && (activity != null)) {
            // On: the launcher refreshes its configuration and both activities allow any
            // orientation. Off: both are locked to portrait. The value is still saved when either
            // activity is missing.
            if (isChecked) {
                launcher.refreshConfig();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                launcher.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                launcher.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private void updateShowRecentState() {
        if (mShowRecentSwitch != null) {
            mShowRecentSwitch.setChecked(Settings.getShowRecentCheckSharePre());
        }
    }

    private void showRecentCheckChanged(boolean isChecked) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (mShowRecentSwitch == null) {
            return;
        }

        if (launcher.getHotseat() == null || launcher.getHotseat().getHotseatImpl() == null) {
            return;
        }
        // Updates the dock first, then the switch, the saved value and the report, in that order.
        launcher.getHotseat().getHotseatImpl().resetDockRecentState(isChecked);
        mShowRecentSwitch.setChecked(isChecked);
        Settings.setShowRecentCheckSharePre(isChecked);
        ProductivityReporter.reportDockSwitch(launcher, isChecked ? 1 : 0);
    }

    private void setIsSilenceRemind(String preferenceKey, boolean isChecked) {
        // Uses a different preferences file from getCheckStatus and putKey.
        SharedPreferences settings = LauncherApplication.getActiveInstance()
                .getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(preferenceKey, isChecked);
        editor.commit();
    }

    private boolean isSilenceRemind(String preferenceKey) {
        SharedPreferences settings = LauncherApplication.getActiveInstance()
                .getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        // Defaults to false, so the dialog is shown until the user ticks its checkbox once.
        return settings.getBoolean(preferenceKey, false);
    }

    private void setOrientationChangedSp(boolean isChanged) {
        mSharedPrefs = LauncherApplication.getActiveInstance().
                getSharedPreferences("home_more_setting_orientation_changed", Context.MODE_PRIVATE);
        getHomeSettingsContext();
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean("home_more_setting_orientation_changed", isChanged);
        // apply writes in the background, unlike putKey's commit.
        editor.apply();
    }

    private void setCycleScrollSwitch(boolean isChecked) {
        // Changes only the switch UI; callers save the cycle state separately where needed.
        if (mCycleScrollSwitch == null) {
            return;
        }
        mCycleScrollSwitch.setChecked(isChecked);
    }

    private Launcher getLauncher() {
        // Returns null (and logs) when there is no active application, model or launcher.
        Launcher launcher = null;
        if (LauncherApplication.getActiveInstance() != null
            && LauncherApplication.getActiveInstance().getModel() != null) {
            launcher = LauncherApplication.getActiveInstance().getModel().getLauncher();
        }
        if (launcher == null) {
            Logger.err(TAG, "launcher is null");
        }
        return launcher;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof LayoutListPreference) {
            // The layout list uses its own dialog fragment; setting this fragment as target lets
            // the dialog find the preference by its key.
            final ListPreferenceDialogFragmentCompat dialogFragment = CustomListPreferenceDialogFragment
                    .newInstance(preference.getKey());
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "dialog_preference");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    private int getDialogMessageContent(boolean isCycleSwitcher) {
        // The cycle dialog and the hiboard dialog show different messages.
        if (isCycleSwitcher) {
            return R.string.huawei_assistant_dialog_message;
        } else {
            return R.string.huawei_assistant_dialog_disable_message;
        }
    }

    /**
     * Lets other code set the dual-screen snapshot that the next updateConfig call compares
     * against.
     */
    public static void setmIsLastTwoPanelSwitch(boolean isChecked) {
        sIsLastDualScreenDisplaySwitch = isChecked;
    }
}
