/*
 * Describes one form (card) item on the launcher, and keeps most of its state in an Intent whose
 * extras mirror the fields. Because persistence writes that Intent as a URI string, setters that
 * also put or remove an extra decide what survives a save. Items come from three sources: an
 * incoming Intent whose extras are read, a wrapper from which a fresh Intent is built, or a copy
 * of another item that drops the form identity. Capability flags start permissive. They are
 * narrowed for two hard-coded bundle and form pairs, and again each time setFormLayout runs.
 * Static helpers compare two items by their identity fields, position, pin status and a string
 * taken from the form_customize bundle.
 */
package com.huawei.android.launcher.abilityform;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.abilityform.callback.FormAcquiredCallback;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.launcher.cust.layoutparser.util.LayoutParserUtil;
import com.huawei.ohos.localability.AbilityFormUtils;
import com.huawei.ohos.localability.FormInfo;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends ItemInfo, so id, grid cell, container type and the database hooks come from the base
 * class and are extended here; getFormLayout satisfies IFormLayout.
 */
public class LauncherAbilityFormInfo extends ItemInfo implements IFormLayout {
    private static final String TAG = "LauncherAbilityFormInfo";

    private Intent mIntent;
    private CharSequence mTitle;
    private CharSequence mLabel;
    /**
     * Volatile, so a description written on one thread is seen by readers on another;
     * getAbilityFormDescription prefers it over the title.
     */
    private volatile String mFormDescription;
    /**
     * Stays 0 until setFormId; onAddToDatabase stores this field, while generateContentValues
     * reads the form_identity extra instead.
     */
    private long mFormId = 0L;
    private ComponentName mOriginIconComponentName;
    /**
     * Set by setParentFormId and reset to 0 by removeParentFormId, each time together with the
     * form_parent_identity extra.
     */
    private long mOldFormId = 0L;
    /**
     * The constructors assign this directly, without setBasicInfo, so the layout-dependent flag
     * changes only apply once setFormLayout is called.
     */
    private int mFormLayout = 0;
    private boolean mIsNeedBlurBackground = false;
    private boolean mIsSupportEnterAnimation = true;
    private FormInfo.FormType mType;

    private boolean mIsFormReleased = false;
    private boolean mIsDefaultForm;
    private String mFormName;
    private String mFormDeepLink;
    /**
     * -1 until setPreviewId stores a value here and in the previewId extra.
     */
    private int mPreviewId = -1;
    private int mAbilityProvenance = 0;
    private AbilityFormHostView mAbilityFormHostView;
    private FormAcquiredCallback mCallback;
    /**
     * Value 1 makes setScreenId pass the new screen id on to the children of mComposedInfo; any
     * other value stops the cascade.
     */
    private int mInfoType = 0;
    private ComposedAbilitiesInfo mTempComposedInfo;
    private ComposedAbilitiesInfo mComposedInfo;
    /**
     * getScaleInFullSheet returns this value unless low-performance animation mode forces 1.0.
     */
    private float mCardScaleInFullSheet = 1.0f;
    /**
     * getInfoPackageName prefers mRelatedBundleName, then this field, then the base class's
     * package name; an empty string counts as absent.
     */
    private String mOriginalBundleName;
    private String mRelatedBundleName;
    private String mSource;
    /**
     * Starts at 1 and changes only through setRelatedCount.
     */
    private int mRelatedCount = 1;
    private boolean isPreview = false;
    private int mAppType;
    /**
     * Atomic so the update-notification flag can be set and read across threads without extra
     * locking.
     */
    private AtomicBoolean mIsNeedSendUpdateNotification = new AtomicBoolean(false);

    /**
     * The capability flags from here to isShowOnFormFullSheetList are only ever cleared by
     * setCustomInfoForTransparentForm and setBasicInfo, never set back; copyInfo carries them over
     * to a copy.
     */
    private boolean isSupportSetDefaultForm = true;//是否支持被固定为默认卡片
    private boolean isSupportAddFaToHiboard = true;//是否支持添加到Hiboard
    private boolean isSupportStack = true;//是否支持被同类型卡片叠加
    private boolean isSupportCombination = true;//是否支持被不同类型卡片叠加组合
    private boolean isHideTitle = false;//是否隐藏卡片标题
    private boolean isShowOnFormFullSheetList = true;//是否显示在暂存管理列表
    private boolean mIsVersatileCard;//是否为多形态卡片
    private boolean mIsJsForm;//是否为Js卡
    private boolean mIsScrollable = false;//是否滚动
    /**
     * Part of the identity check in isAbilityFormInfoSame, so two items that differ only in pin
     * status count as different.
     */
    private int pinStatus;//是否在桌面固定

    private boolean mIsAutoSwitch = false;//卡片样式是否自动切换 false:卡片不切换样式，true:卡片样式可以切换

    /**
     * 标志卡片是否绑定到工作区
     */
    private boolean mIsBindOnWorkspace;

    /**
     * 当前容器是否是AbilityForm
     */
    private boolean mIsAbilityFormContainer;

    /**
     * 卡片是否需要延后显示
     */
    private boolean mIsDelayToShow = false;

    /**
     * 删除桌面卡片的原因
     */
    private int mDeleteReason = 0;

    /**
     * 卡片推荐排序类型
     */
    private int recType = 0;

    /**
     * Keeps the caller's Intent object itself, so later setters on this item write extras into
     * that same object. Each field is read from the extra key that the setters and the wrapper
     * constructor write, and a default is used when the key is absent.
     */
    public LauncherAbilityFormInfo(Intent intent) {
        mIntent = intent;
        // Every constructor assigns item type 9.
        mItemType = 9;
        mOriginalBundleName = IntentUtils.getIntentStringExtra(mIntent, "original_bundle_name", "");
        mRelatedBundleName = IntentUtils.getIntentStringExtra(mIntent, "related_bundle_name", "");
        mFormName = IntentUtils.getIntentStringExtra(mIntent, "ohos.extra.param.key.form_name", "");
        mFormLayout = IntentUtils.getIntentIntExtra(mIntent, "ohos.extra.param.key.form_dimension", 0);
        mIsNeedBlurBackground = IntentUtils.getIntentBooleanExtra(mIntent,
            "fa_card_background_blur_need", false);
        // When the blur flag is true, adds the device's blur-support result to the form_customize
        // bundle inside the Intent.
        isSupportBackgroundBlur(mIntent, mIsNeedBlurBackground);
        mIsSupportEnterAnimation = IntentUtils.getIntentBooleanExtra(mIntent,
            "fa_card_enter_animation", true);
        mIsVersatileCard = IntentUtils.getIntentBooleanExtra(mIntent, "fa_variable_card", false);
        mIsJsForm = IntentUtils.getIntentBooleanExtra(mIntent, "fa_is_js_card", false);
        // A missing component passes "" as the bundle name, which matches neither hard-coded pair,
        // so the flags keep their defaults.
        if (mIntent != null) {
            setCustomInfoForTransparentForm(
                    mIntent.getComponent() == null ? "" : mIntent.getComponent().getPackageName(),
                IntentUtils.getIntentStringExtra(mIntent, "ohos.extra.param.key.form_name", ""));
        }
        // Must run last because it reads mIsVersatileCard and the related and original bundle
        // names assigned above.
        setLabelForVariableCard();
    }

    /**
     * Copy constructor: after the base copy and copyInfo, the grid cell's container is set to -1,
     * so the copy does not take on the source's container.
     */
    public LauncherAbilityFormInfo(LauncherAbilityFormInfo info) {
        super(info);
        mItemType = 9;
        copyInfo(info);
        mGridCell.setContainer(-1L);
    }

    /**
     * Builds a new Intent from the wrapper, then sets the same values directly on the fields. A
     * null wrapper returns at once and leaves every field at its default, with no Intent.
     */
    public LauncherAbilityFormInfo(FormInfoWrapper info) {
        if (info == null) {
            return;
        }

        // The extras use the same keys that the Intent constructor and the getters read, so this
        // item's persisted Intent reproduces name, dimension, bundle names and the boolean card
        // flags.
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(info.getBundleName(), info.getAbilityName());
        intent.setComponent(componentName);

        intent.putExtra("ohos.extra.param.key.module_name", info.getModuleName());
        intent.putExtra("ohos.extra.param.key.form_name", info.getFormName());
        intent.putExtra("ohos.extra.param.key.form_dimension", info.getDefaultDimension());
        intent.putExtra("deepLink", info.getFormConfigAbility());
        intent.putExtra("original_bundle_name", info.getOriginalBundleName());
        intent.putExtra("related_bundle_name", info.getRelatedBundleName());
        intent.putExtra("fa_card_background_blur_need", info.isBlurBackground());
        intent.putExtra("fa_card_enter_animation", info.isSupportEnterAnimation());
        intent.putExtra("fa_variable_card", info.isVersatileCard());
        intent.putExtra("fa_is_js_card", info.isJsForm());
        mIntent = intent;

        // Runs on the local Intent before the blur field is set; with a false blur flag it leaves
        // the customize bundle untouched.
        isSupportBackgroundBlur(intent, info.isBlurBackground());

        mIsNeedBlurBackground = info.isBlurBackground();
        mIsSupportEnterAnimation = info.isSupportEnterAnimation();
        mItemType = 9;
        mFormLayout = info.getDefaultDimension();
        mIsDefaultForm = info.isDefaultForm();
        mType = info.getType();
        mFormName = info.getFormName();
        mFormDeepLink = info.getFormConfigAbility();
        // The description is resolved with the active application instance as the context.
        mFormDescription = info.getDescription(LauncherApplication.getActiveInstance());
        mOriginalBundleName = info.getOriginalBundleName();
        mRelatedBundleName = info.getRelatedBundleName();
        mIsVersatileCard = info.isVersatileCard();
        mIsJsForm =  info.isJsForm();
        // Checks the wrapper's bundle name, which is the same package put into the Intent
        // component above.
        setCustomInfoForTransparentForm(info.getBundleName(), info.getFormName());
        setLabelForVariableCard();
    }

    /**
     * For versatile cards only, looks up an activity whose class name is the ability name plus
     * "ShellActivity", in the package from getInfoPackageName. For example, ability "a.b.Main"
     * looks up "a.b.MainShellActivity". mLabel is set only when the lookup succeeds, and setTitle
     * uses it for one hard-coded bundle.
     */
    private void setLabelForVariableCard() {
        if (mIsVersatileCard && !TextUtils.isEmpty(getInfoPackageName())) {
            String ability = getAbilityName();
            String suffix = "ShellActivity";
            String abilityName = ability + suffix;
            ComponentName componentName = new ComponentName(getInfoPackageName(), abilityName);
            PackageManager packageManager = LayoutParserUtil.getPackageManager();
            // A missing package manager or a missing activity only logs a warning and leaves
            // mLabel as it was.
            if (packageManager == null) {
                Logger.warn(TAG, "setLabel packageManager is null");
                return;
            }
            try {
                ActivityInfo info = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                mLabel = info.loadLabel(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn(TAG, "setLabel NameNotFoundException");
            }
        }
    }

    /**
     * Copies field by field from the source. The Intent is duplicated, so later extra changes on
     * the copy leave the source alone. Does nothing for a null source.
     */
    private void copyInfo(LauncherAbilityFormInfo info) {
        if (info == null) {
            return;
        }
        this.mIntent = new Intent(info.getIntent());
        // Drops the source's form identity so the copy does not carry its form id; mFormId also
        // stays at its default of 0.
        mIntent.removeExtra("ohos.extra.param.key.form_identity");
        // isNeedBlurBackground also ORs in isCeliaSuggestionNeedBlur, so the copy can get true
        // here even when the source's own field is false.
        this.mIsNeedBlurBackground = info.isNeedBlurBackground();
        this.mFormLayout = info.getFormLayout();
        this.mIsDefaultForm = info.isDefaultForm();
        this.mType = info.getType();
        this.mFormName = info.getFormName();
        this.mFormDeepLink = info.getDeepLink();
        this.mFormDescription = info.getFormDescription();
        this.mOriginalBundleName = info.getOriginalBundleName();
        this.mRelatedBundleName = info.getRelatedBundleName();
        this.mAbilityProvenance = info.getAbilityProvenance();
        this.mTitle = info.getTitle();
        this.mIsVersatileCard = info.isVersatileCard();
        this.isSupportCombination = info.isSupportCombination();
        this.isSupportStack = info.isSupportStack();
        this.isSupportSetDefaultForm = info.isSupportSetDefaultForm();
        this.isSupportAddFaToHiboard = info.isSupportAddFaToHiboard();
        this.isShowOnFormFullSheetList = info.isShowOnFormFullSheetList();
        this.isHideTitle = info.isHideTitle();
        this.mIsSupportEnterAnimation = info.isSupportEnterAnimation();
        this.mIsJsForm = info.isJsForm();
        setMinSpanX(info.getMinSpanX());
        setMinSpanY(info.getMinSpanY());
        // The label is looked up again instead of copied, which needs mIsVersatileCard and the
        // bundle names assigned above.
        setLabelForVariableCard();
    }

    /**
     * Narrows the flags for two exact pairs: the first bundle with any form name starting with
     * "Widget", and the second bundle with one exact form name. Both get the same four changes.
     * isSupportAddFaToHiboard is cleared only when HomeMoreSettingsUtils.isSupportAddFaToHiboard
     * returns true. Null arguments or any other pair leave every flag unchanged.
     */
    private void setCustomInfoForTransparentForm(String bundleName, String formName) {
        if (bundleName != null && formName != null) {
            // totemWeather透明卡片系列配置
            if (TextUtils.equals(bundleName, "com.huawei.android.totemweather") && formName.startsWith("Widget")) {
                // 不支持设为默认卡片
                isSupportSetDefaultForm = false;
                // 不支持同类型叠加
                isSupportStack = false;
                // 不支持不同类型叠加组合
                isSupportCombination = false;
                // 不显示标题栏
                isHideTitle = true;
                // 支持添加百宝箱的需要开关控制
                if (HomeMoreSettingsUtils.isSupportAddFaToHiboard()) {
                    isSupportAddFaToHiboard = false;
                }
                //  日历透明卡片配置
            } else if (TextUtils.equals(bundleName, "com.huawei.calendar") &&
                formName.equals("AgendaCardExquisite_2X4")) {
                isSupportSetDefaultForm = false;
                isSupportStack = false;
                isSupportCombination = false;
                isHideTitle = true;
                // 支持添加百宝箱的需要开关控制
                if (HomeMoreSettingsUtils.isSupportAddFaToHiboard()) {
                    isSupportAddFaToHiboard = false;
                }
            }
        }
    }

    /**
     * Matches the Intent component's package, not getInfoPackageName, together with the exact form
     * name held in mFormName.
     */
    public boolean isCalendarTranslateForm() {
        return TextUtils.equals(getBundleName(), "com.huawei.calendar") && TextUtils.equals(getFormName(), "AgendaCardExquisite_2X4");
    }

    /**
     * Layouts below 1 are only logged and then fall through unchanged. Values 4, 6 and 7 clear
     * flags, and every other value leaves them alone. Flags cleared for one layout stay cleared if
     * the layout later changes.
     */
    private void setBasicInfo(int formLayout) {
        if (formLayout < 1) {
            Logger.warn(TAG, "the formLayout is invalid");
        }
        if (formLayout == 4) {
            isSupportCombination = false;
        } else if (formLayout == 6) {
            // 不支持不同类型叠加组合
            isSupportCombination = false;
            // 不支持同类型叠加
            isSupportStack = false;
            // totemWeather透明系列卡片以外的卡片不显示在暂存管理列表
            if (mIntent != null && mIntent.getComponent() != null) {
                // Items from the first hard-coded bundle whose form_name extra starts with
                // "Widget" stay on the full-sheet list even in layout 6. Every other item with a
                // component is taken off it, and an item without a component keeps the flag.
                boolean flag = "com.huawei.android.totemweather".equals(
                    mIntent.getComponent().getPackageName()) && IntentUtils.getIntentStringExtra(mIntent,
                    "ohos.extra.param.key.form_name", "").startsWith("Widget");
                if (!flag) {
                    // 不显示在暂存管理列表
                    isShowOnFormFullSheetList = false;
                }
            }
        } else if (formLayout == 7) {
            isSupportAddFaToHiboard = false;
            // 不支持同类型叠加
            isSupportStack = false;
            // 不支持不同类型叠加组合
            isSupportCombination = false;
            // For layout 7, the full-sheet list flag is cleared only on tablets; the other three
            // flags are cleared everywhere.
            if (RoPropConstant.IS_TABLET) {
                // 不显示在暂存管理列表
                isShowOnFormFullSheetList = false;
            }
        }
    }

    /**
     * Keeps the field and the form_dimension extra in step, which getFormDimension reads, and then
     * applies the flag rules for the new layout.
     */
    public void setFormLayout(int formLayout) {
        mFormLayout = formLayout;
        if (mIntent != null) {
            mIntent.putExtra("ohos.extra.param.key.form_dimension", formLayout);
        }
        setBasicInfo(formLayout);
    }

    /**
     * Uses mLabel in place of the given title only for a versatile card from one hard-coded bundle
     * that has a non-empty label. The chosen title is pushed to the host view when one is
     * attached.
     */
    public void setTitle(CharSequence title) {
        // 主题管理的多形态卡片使用卡片类型名称作为标题
        if ("com.huawei.android.thememanager".equals(getInfoPackageName()) && mIsVersatileCard
            && !TextUtils.isEmpty(mLabel)) {
            mTitle = mLabel;
        } else {
            mTitle = title;
        }
        if (mAbilityFormHostView != null) {
            mAbilityFormHostView.setTitle(mTitle);
        }
    }

    /**
     * 获取卡片描述
     *
     * @return 卡片描述
     */
    public CharSequence getAbilityFormDescription() {
        // Fallback order is description, then title, then "" with a warning, so callers never get
        // null.
        if (!TextUtils.isEmpty(mFormDescription)) {
            return mFormDescription;
        } else if (!TextUtils.isEmpty(mTitle)) {
            return mTitle;
        } else {
            Logger.warn(TAG, "getAbilityFormDescription this FA name is null");
            return "";
        }
    }

    /**
     * Stores the id under form_identity and removes the library's own form-id key, so only one id
     * key stays in the Intent.
     */
    public LauncherAbilityFormInfo setFormId(long formId) {
        mFormId = formId;
        try {
            if (mIntent != null) {
                mIntent.putExtra("ohos.extra.param.key.form_identity", formId);
                mIntent.removeExtra(AbilityFormUtils.PARAM_FORM_ID_KEY);
            }
        } catch (ConcurrentModificationException exception) {
            Logger.warn("setFormId err");
        }
        return this;
    }

    /**
     * 设置卡片添加类型
     *
     * @param type 卡片类型
     * @return ItemInfo
     */
    public LauncherAbilityFormInfo setAppType(int type) {
        // Also written as the "addtype" extra, so it is persisted with the Intent.
        mAppType = type;
        if (mIntent != null) {
            mIntent.putExtra("addtype", type);
        }
        return this;
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        if (values != null) {
            values.put("appWidgetId", mFormId);
            String intentDescription = mTitle != null ? mTitle.toString() : null;
            values.put("title", intentDescription);
            if (mIntent != null) {
                values.put("intent", mIntent.toUri(0));
            }
        }
    }

    // 判断卡片是否支持使用背景模糊框架
    private void isSupportBackgroundBlur(Intent intent, boolean value) {
        if (intent == null) {
            return;
        }
        if (!value) {
            return;
        }
        Bundle bundle = IntentUtils.getIntentBundleExtra(intent, "ohos.extra.param.key.form_customize");
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("fa_card_background_blur_support",
            AbilityFormUtil.isSupportBackgroundBlur());
        intent.putExtra("ohos.extra.param.key.form_customize", bundle);
    }

    public boolean isNeedBlurBackground() {
        // True when the item's own flag is set or the suggestion-card condition holds.
        return mIsNeedBlurBackground || isCeliaSuggestionNeedBlur();
    }

    /**
     * 是否是celia卡片并且支持高斯模糊
     *
     * @return 是否是celia卡片并且支持高斯模糊
     */
    public boolean isCeliaSuggestionNeedBlur() {
        // With realtime blur on, a suggestion card needs only device blur support. Otherwise its
        // container type must also be -105.
        boolean isUseRealtimeBlur = WallpaperUtil.isUseRealtimeBlur();
        if (isUseRealtimeBlur) {
            return AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(this)
                && AbilityFormUtil.isSupportBackgroundBlur();
        } else {
            return AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(this)
                && getContainerType() == -105
                && AbilityFormUtil.isSupportBackgroundBlur();
        }

    }

    @Override
    public String getInfoPackageName() {
        if (!TextUtils.isEmpty(mRelatedBundleName)) {
            return mRelatedBundleName;
        } else if (!TextUtils.isEmpty(mOriginalBundleName)) {
            return mOriginalBundleName;
        } else {
            return super.getInfoPackageName();
        }
    }

    public String getBundleName() {
        // Unlike getInfoPackageName, always the Intent component's package, or "" when there is no
        // Intent or no component.
        if(getIntent() == null || getIntent().getComponent() == null) {
            return "";
        }
        return getIntent().getComponent().getPackageName();
    }

    /**
     * Mirrors the name into the Intent so that it survives persistence and a rebuild from the
     * Intent.
     */
    public void setRelatedBundleName(String relatedBundleName) {
        this.mRelatedBundleName = relatedBundleName;
        if (mIntent != null) {
            mIntent.putExtra("related_bundle_name", relatedBundleName);
        }
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the number formatting the same whatever the device locale.
        return String.format(Locale.ROOT,
            "{LauncherAbilityFormInfo: id=%d formId=%d title=%s FormLayout=%d intent=%s %s}",
            mId, mFormId, mTitle, mFormLayout, mIntent, mGridCell);
    }

    @Override
    public ContentValues generateContentValues() {
        // Unlike onAddToDatabase, reads the form id from the form_identity extra, defaulting to 0,
        // rather than from mFormId.
        ContentValues values = super.generateContentValues();
        if (mIntent != null) {
            values.put("intent", mIntent.toUri(0));
            values.put("appWidgetId",
                IntentUtils.getIntentLongExtra(mIntent, "ohos.extra.param.key.form_identity", 0L));
        }
        return values;
    }

    /**
     * 是否属于同一卡片
     *
     * @param info 同一卡片
     * @return 是否属于同一卡片
     */
    public boolean equalsForm(LauncherAbilityFormInfo info) {
        if (info == null) {
            return false;
        }
        if (info.getFormName() != null && mFormName != null) {
            if (!info.getFormName().equals(mFormName)) {
                Logger.info(TAG, "Not equal -> FormName is not the same");
                return false;
            }
            if (info.getFormLayout() != mFormLayout) {
                Logger.info(TAG, "Not equal -> FormLayout is not the same");
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean getIsNeedSendUpdateNotification() {
        return mIsNeedSendUpdateNotification.get();
    }

    public void setIsNeedSendUpdateNotification(boolean isNeed) {
        mIsNeedSendUpdateNotification.set(isNeed);
    }

    /**
     * 暂存下列表的卡片缩放因子
     *
     * @param scale 缩放因子
     */
    public void setScaleInFullSheet(float scale) {
        Logger.dbg(TAG, " setScaleInFullSheet " + scale);
        mCardScaleInFullSheet = scale;
    }

    public float getScaleInFullSheet() {
        if (RoPropConstant.LOW_PERF_ANIM) {
            // 低配特化项，关闭动效高阶特性
            return 1.0f;
        }
        return mCardScaleInFullSheet;
    }

    public String getAbilityName() {
        if (mIntent == null || mIntent.getComponent() == null) {
            return "";
        }
        return mIntent.getComponent().getClassName();
    }

    public String getModelName() {
        return IntentUtils.getIntentStringExtra(mIntent, "ohos.extra.param.key.module_name", "");
    }

    public int getFormDimension() {
        return IntentUtils.getIntentIntExtra(mIntent, "ohos.extra.param.key.form_dimension", 0);
    }

    /**
     * Null on either side gives false. Otherwise compares, in order: package (via
     * getInfoPackageName), ability, module, form name, layout, cell position and pin status, and
     * finally the formIntentInfo strings of the two Intents.
     */
    public static boolean isAbilityFormInfoSame(LauncherAbilityFormInfo oldFormInfo,
        LauncherAbilityFormInfo newFormInfo) {
        if (oldFormInfo == null || newFormInfo == null) {
            return false;
        }

        if (!TextUtils.equals(oldFormInfo.getInfoPackageName(), newFormInfo.getInfoPackageName())
            || !TextUtils.equals(oldFormInfo.getAbilityName(), newFormInfo.getAbilityName())
            || !TextUtils.equals(oldFormInfo.getModelName(), newFormInfo.getModelName())
            || !TextUtils.equals(oldFormInfo.getFormName(), newFormInfo.getFormName())
            || oldFormInfo.getFormLayout() != newFormInfo.getFormLayout()
            || oldFormInfo.getCellX() != newFormInfo.getCellX()
            || oldFormInfo.getCellY() != newFormInfo.getCellY()
            || oldFormInfo.pinStatus != newFormInfo.pinStatus) {
            return false;
        }
        return isSameFormIntentInfo(oldFormInfo.getIntent(), newFormInfo.getIntent());
    }

    public static boolean isSameFormIntentInfo(Intent oldIntent, Intent newIntent) {
        return TextUtils.equals(getFormIntentInfo(oldIntent), getFormIntentInfo(newIntent));
    }

    /**
     * Reads formIntentInfo from the form_customize bundle. A missing Intent, bundle or key gives
     * "", so two items that both lack it compare as equal.
     */
    private static String getFormIntentInfo(Intent intent) {
        return Optional.ofNullable(intent).map(currentIntent
            -> currentIntent.getBundleExtra("ohos.extra.param.key.form_customize"))
            .map(currentBundle -> currentBundle.getString("formIntentInfo")).orElse("");
    }

    /**
     * 获取serviceId
     *
     * @return serviceId
     */
    public String getServiceId() {
        // Same lookup as getFormIntentInfo but for the serviceId key, with "" when anything along
        // the way is missing.
        return Optional.ofNullable(mIntent)
            .map(currentIntent -> currentIntent.getBundleExtra("ohos.extra.param.key.form_customize"))
            .map(currentBundle -> currentBundle.getString("serviceId")).orElse("");
    }

    boolean isTempCard() {
        // Read from the Intent only; no setter in this class writes the form_temporary extra.
        return IntentUtils.getIntentBooleanExtra(mIntent, "ohos.extra.param.key.form_temporary", false);
    }

    /**
     * 获取卡片唯一ID
     *
     * @return 卡片唯一ID
     */
    public String getFormKeyInfo() {
        // Concatenates the parts with no separators. For example, bundle "a", module "m", ability
        // "A", form "f", layout 2 and no intent info give "amAf2". A null form name appears as the
        // text "null".
        return getBundleName() + IntentUtils.getIntentStringExtra(
            mIntent, "ohos.extra.param.key.module_name", "")
            + getAbilityName() + getFormName() + getFormLayout() + getFormIntentInfo(getIntent());
    }

    public void setPreviewId(int previewId) {
        mPreviewId = previewId;
        if (mIntent != null) {
            // Stored as an extra as well as in the field, so it is persisted with the Intent.
            mIntent.putExtra("previewId", previewId);
        }
    }

    public void setJsFormModuleName(String value) {
        if (mIntent != null) {
            mIntent.putExtra("jsFormModuleName", value);
        }
    }

    public String getJsFormModuleName() {
        if (mIntent != null) {
            // getStringExtra returns null when the key is absent; "" is returned only when there
            // is no Intent at all.
            return mIntent.getStringExtra("jsFormModuleName");
        }
        return "";
    }

    public void setJsFormCodePath(String value) {
        if (mIntent != null) {
            mIntent.putExtra("jsFormCodePath", value);
        }
    }

    public String getJsFormCodePath() {
        if (mIntent != null) {
            return mIntent.getStringExtra("jsFormCodePath");
        }
        return "";
    }

    /**
     * The parent id lives in both the field and the Intent; removeParentFormId clears both.
     */
    public void setParentFormId(long formId) {
        mOldFormId = formId;
        if (mIntent != null) {
            mIntent.putExtra("ohos.extra.param.key.form_parent_identity", mOldFormId);
        }
    }

    /**
     * 清除ohos.extra.param.key.form_parent_identity
     */
    public void removeParentFormId() {
        this.mOldFormId = 0L;
        if (mIntent != null) {
            mIntent.removeExtra("ohos.extra.param.key.form_parent_identity");
        }
    }

    /**
     * 获取卡片在哪个组合中
     *
     * @return 卡片在哪个组合中
     */
    public int getSceneType() {
        if (mIntent == null) {
            return -1;
        }
        // -1 means the item belongs to no scene; it is both the default and the marker for
        // removal.
        return mIntent.getIntExtra("sceneType", -1);
    }

    /**
     * 设置卡片属于哪个组合, 该方法不会主动缓存到数据库，需要主动缓存
     *
     * @param sceneType 卡片所属组合类型
     * @return 卡片内部信息
     */
    public LauncherAbilityFormInfo setSceneType(int sceneType) {
        if (mIntent == null) {
            return this;
        }
        // Passing -1 removes the extra rather than storing it, so getSceneType returns -1
        // afterwards either way.
        if (sceneType == -1) {
            mIntent.removeExtra("sceneType");
        } else {
            mIntent.putExtra("sceneType", sceneType);
        }
        return this;
    }

    /**
     * 获取组合Id
     *
     * @return 组合Id
     */
    public String getPortfolioId() {
        // The null check still guards the value returned by the helper, so callers get "" and
        // never null.
        String id = IntentUtils.getIntentStringExtra(mIntent,
            "portfolioId", "");
        return id == null ? "" : id;
    }

    public void setPortfolioId(String portfolioId) {
        if (mIntent == null) {
            return;
        }
        // Null or empty removes the key, so getPortfolioId then reads "".
        if (TextUtils.isEmpty(portfolioId)) {
            mIntent.removeExtra("portfolioId");
        } else {
            mIntent.putExtra("portfolioId", portfolioId);
        }
    }

    /**
     * 获取组合名字
     *
     * @return 组合Name
     */
    public String getPortfolioName() {
        String portfolioName = IntentUtils.getIntentStringExtra(mIntent,
            "portfolioName", "");
        return portfolioName == null ? "" : portfolioName;
    }

    public void setPortfolioName(String portfolioName) {
        if (mIntent == null) {
            return;
        }
        // Same rule as setPortfolioId: an empty name removes the extra instead of storing "".
        if (TextUtils.isEmpty(portfolioName)) {
            mIntent.removeExtra("portfolioName");
        } else {
            mIntent.putExtra("portfolioName", portfolioName);
        }
    }

    /**
     * 设置卡片是否是Js卡片
     *
     * @param isJs 是否是Js卡片
     */
    public void setIsJsForm(boolean isJs) {
        // Without an Intent, neither the field nor the extra changes.
        if (mIntent == null) {
            return;
        }
        // 和之前的不一样就修改
        if ((mIsJsForm ^ isJs)) {
            mIsJsForm = isJs;
            mIntent.putExtra("fa_is_js_card", isJs);
        }
    }

    /**
     * 更新卡片背景模糊信息
     *
     * @param value 是否需要背景模糊
     */
    public void updateBlurBackground(boolean value) {
        // Writes the need flag, then the support entry in the customize bundle, then the field;
        // without an Intent nothing changes, the field included.
        if (mIntent == null) {
            return;
        }
        mIntent.putExtra("fa_card_background_blur_need", value);
        isSupportBackgroundBlur(mIntent, value);
        mIsNeedBlurBackground = value;
    }

    /**
     * 获取组合类型
     *
     * @return 组合类型
     */
    public int getPortfolioState() {
        // Example: scene type -1 gives 1; any stored scene type gives 0.
        return getSceneType() == -1 ? 1 : 0;
    }

    public String getFormInfoString(){
        return String.format(Locale.ROOT,
                "{AbilityFormInfo : bundleName=%s abilityName=%s moduleName=%s formName=%s, dimension=%d}",
                getInfoPackageName(), getAbilityName(), IntentUtils.getIntentStringExtra(mIntent,
                "ohos.extra.param.key.module_name", ""), mFormName, mFormLayout);
    }

    /**
     * Checks getInfoPackageName, which can be the related or original bundle, whereas the
     * constructors' flag rules check the component package.
     */
    public boolean isNewTotemWeatherWidgetForm() {
        // totemWeather透明卡片系列配置
        return "com.huawei.android.totemweather".equals(getInfoPackageName()) && !TextUtils.isEmpty(
            mFormName) && mFormName.startsWith("Widget");

    }

    @Override
    public ItemInfo setScreenId(long screenId) {
        super.setScreenId(screenId);
        updateChildFormScreenId(screenId);
        return this;
    }

    /**
     * 更新其包含的子卡的ScreenId
     *
     * @param screenId 屏幕Id
     */
    private void updateChildFormScreenId(long screenId) {
        // Only composed items (info type 1) with a non-empty child list cascade; null children are
        // skipped. Each child's setScreenId runs this same check, so nested composed children are
        // updated too.
        int type = getInfoType();
        if (type != 1) {
            return;
        }
        ComposedAbilitiesInfo composedInfo = getComposedInfo();
        if (composedInfo == null) {
            return;
        }
        List<LauncherAbilityFormInfo> subList = composedInfo.getChildAbilityList();
        if (CollectionUtil.isListEmpty(subList)) {
            return;
        }
        for (LauncherAbilityFormInfo info : subList) {
            if (info == null) {
                continue;
            }
            info.setScreenId(screenId);
        }
    }

    /**
     * get FormHostView
     *
     * @return AbilityFormHostView
     */
    public AbilityFormHostView getAbilityFormHostView() {
        return mAbilityFormHostView;
    }

    /**
     * get AbilityProvenance
     *
     * @return int
     */
    public int getAbilityProvenance() {
        return mAbilityProvenance;
    }

    /**
     * get callback
     *
     * @return FormAcquiredCallback
     */
    public FormAcquiredCallback getCallback() {
        return mCallback;
    }

    /**
     * get ComposedInfo
     *
     * @return ComposedInfo
     */
    public ComposedAbilitiesInfo getComposedInfo() {
        return mComposedInfo;
    }

    /**
     * get DeepLink
     *
     * @return String
     */
    public String getDeepLink() {
        return mFormDeepLink;
    }

    /**
     * get DeleteReason
     *
     * @return int
     */
    public int getDeleteReason() {
        return mDeleteReason;
    }

    /**
     * get form description
     *
     * @return form description
     */
    public String getFormDescription() {
        return mFormDescription;
    }

    /**
     * get FormId
     *
     * @return long
     */
    public long getFormId() {
        return mFormId;
    }

    /**
     * get FormLayout
     *
     * @return int
     */
    @Override
    public int getFormLayout() {
        return mFormLayout;
    }

    /**
     * <p>
     * get FormName
     * </p>
     *
     * @return java.lang.String
     */
    public String getFormName() {
        return mFormName;
    }

    /**
     * get FormReleased
     *
     * @return boolean
     */
    public boolean getFormReleased() {
        return mIsFormReleased;
    }

    /**
     * get InfoType
     *
     * @return int
     */
    public int getInfoType() {
        return mInfoType;
    }

    /**
     * get Intent
     *
     * @return Intent
     */
    @Override
    public Intent getIntent() {
        // Returns the live Intent, not a copy, so extras changed by a caller are persisted with
        // the item.
        return mIntent;
    }

    /**
     * get OriginIconComponentName
     *
     * @return ComponentName
     */
    public ComponentName getOriginIconComponentName() {
        return mOriginIconComponentName;
    }

    /**
     * get OriginalBundleName
     *
     * @return String
     */
    public String getOriginalBundleName() {
        return mOriginalBundleName;
    }

    /**
     * get PreviewId
     *
     * @return int
     */
    public int getPreviewId() {
        return mPreviewId;
    }

    /**
     * get RecType
     *
     * @return int
     */
    public int getRecType() {
        return recType;
    }

    /**
     * <p>
     * get RelatedBundleName
     * </p>
     *
     * @return java.lang.String
     */
    public String getRelatedBundleName() {
        return mRelatedBundleName;
    }

    /**
     * get RelatedCount
     *
     * @return int
     */
    public int getRelatedCount() {
        return mRelatedCount;
    }

    /**
     * <p>
     * get Source
     * </p>
     *
     * @return java.lang.String
     */
    public String getSource() {
        return mSource;
    }

    /**
     * get TempComposedInfo
     *
     * @return ComposedAbilitiesInfo
     */
    public ComposedAbilitiesInfo getTempComposedInfo() {
        return mTempComposedInfo;
    }

    /**
     * get title
     *
     * @return title
     */
    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * get Type
     *
     * @return FormType
     */
    public FormInfo.FormType getType() {
        return mType;
    }

    /**
     * is AbilityFormContainer
     *
     * @return boolean
     */
    public boolean isAbilityFormContainer() {
        return mIsAbilityFormContainer;
    }

    /**
     * is AutoSwitch
     *
     * @return boolean
     */
    public boolean isAutoSwitch() {
        return mIsAutoSwitch;
    }

    /**
     * is BindOnWorkspace
     *
     * @return boolean
     */
    public boolean isBindOnWorkspace() {
        return mIsBindOnWorkspace;
    }

    /**
     * is DefaultForm
     *
     * @return boolean
     */
    public boolean isDefaultForm() {
        return mIsDefaultForm;
    }

    /**
     * 判断卡片是否需要延后显示
     *
     * @return 卡片是否需要延后显示
     */
    public boolean isDelayToShow() {
        return mIsDelayToShow;
    }

    /**
     * is HideTitle
     *
     * @return boolean
     */
    public boolean isHideTitle() {
        return isHideTitle;
    }

    /**
     * is JsForm
     *
     * @return boolean
     */
    public boolean isJsForm() {
        return mIsJsForm;
    }

    /**
     * is Preview
     *
     * @return boolean
     */
    public boolean isPreview() {
        return isPreview;
    }

    /**
     * is Scrollable
     *
     * @return boolean
     */
    public boolean isScrollable() {
        return mIsScrollable;
    }

    /**
     * is ShowOnFormFullSheetList
     *
     * @return boolean
     */
    public boolean isShowOnFormFullSheetList() {
        return isShowOnFormFullSheetList;
    }

    /**
     * is SupportAddFaToHiboard
     *
     * @return boolean
     */
    public boolean isSupportAddFaToHiboard() {
        return isSupportAddFaToHiboard;
    }

    /**
     * is SupportCombination
     *
     * @return boolean
     */
    public boolean isSupportCombination() {
        return isSupportCombination;
    }

    public boolean isSupportEnterAnimation() {
        return mIsSupportEnterAnimation;
    }

    /**
     * is SupportSetDefaultForm
     *
     * @return boolean
     */
    public boolean isSupportSetDefaultForm() {
        return isSupportSetDefaultForm;
    }

    /**
     * is SupportStack
     *
     * @return boolean
     */
    public boolean isSupportStack() {
        return isSupportStack;
    }

    /**
     * is VersatileCard
     *
     * @return boolean
     */
    public boolean isVersatileCard() {
        return mIsVersatileCard;
    }

    /**
     * set Ability form container
     *
     * @param value boolean
     */
    public void setAbilityFormContainer(boolean value) {
        mIsAbilityFormContainer = value;
    }

    /**
     * set AbilityFormHostView
     *
     * @param abilityFormHostView AbilityFormHostView
     */
    public void setAbilityFormHostView(AbilityFormHostView abilityFormHostView) {
        // setTitle pushes new titles to this view while it is set.
        mAbilityFormHostView = abilityFormHostView;
    }

    /**
     * set AbilityProvenance
     *
     * @param abilityProvenance int
     */
    public void setAbilityProvenance(int abilityProvenance) {
        mAbilityProvenance = abilityProvenance;
    }

    /**
     * set AutoSwitch
     *
     * @param isAutoSwitch boolean
     */
    public void setAutoSwitch(boolean isAutoSwitch) {
        mIsAutoSwitch = isAutoSwitch;
    }

    /**
     * set BindOnWorkspace
     *
     * @param value boolean
     */
    public void setBindOnWorkspace(boolean value) {
        mIsBindOnWorkspace = value;
    }

    /**
     * set callback
     *
     * @param callback FormAcquiredCallback
     */
    public void setCallback(FormAcquiredCallback callback) {
        mCallback = callback;
    }

    /**
     * set ComposedInfo
     *
     * @param composedInfo ComposedAbilitiesInfo
     */
    public void setComposedInfo(ComposedAbilitiesInfo composedInfo) {
        // updateChildFormScreenId reads this when the screen id changes.
        mComposedInfo = composedInfo;
    }

    /**
     * set DeepLink
     *
     * @param deepLink String
     */
    public void setDeepLink(String deepLink) {
        // Changes only the field; the deepLink extra written by the wrapper constructor keeps its
        // old value.
        mFormDeepLink = deepLink;
    }

    /**
     * set DelayToShow
     *
     * @param isSet boolean
     */
    public void setDelayToShow(boolean isSet) {
        mIsDelayToShow = isSet;
    }

    /**
     * set DeleteReason
     *
     * @param deleteReason int
     */
    public void setDeleteReason(int deleteReason) {
        mDeleteReason = deleteReason;
    }

    /**
     * set form description
     *
     * @param formDescription form description
     */
    public void setFormDescription(String formDescription) {
        // getAbilityFormDescription returns this value ahead of the title whenever it is
        // non-empty.
        mFormDescription = formDescription;
    }

    /**
     * set FormName
     *
     * @param formName String
     */
    public void setFormName(String formName) {
        // Changes only the field, not the form_name extra. equalsForm, isAbilityFormInfoSame and
        // getFormKeyInfo all read this field.
        mFormName = formName;
    }

    /**
     * set FormReleased
     *
     * @param value boolean
     */
    public void setFormReleased(boolean value) {
        mIsFormReleased = value;
    }

    /**
     * set InfoType
     *
     * @param infoType int
     */
    public void setInfoType(int infoType) {
        // Setting 1 turns on the screen-id cascade to the children of mComposedInfo.
        mInfoType = infoType;
    }

    /**
     * set intent
     *
     * @param intent Intent
     */
    public void setIntent(Intent intent) {
        // Replaces the Intent without reading its extras again, so fields such as mFormName and
        // mFormLayout keep their earlier values.
        mIntent = intent;
    }

    /**
     * 设置是否需要背景模糊
     *
     * @param isNeedBlurBackground true 需要背景模糊 false 不需要背景模糊
     */
    public void setIsNeedBlurBackground(boolean isNeedBlurBackground) {
        // Changes only the field; updateBlurBackground also writes the extra and the customize
        // bundle.
        this.mIsNeedBlurBackground = isNeedBlurBackground;
    }

    /**
     * set IsPreview
     *
     * @param isPreview boolean
     */
    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    /**
     * set IsScrollable
     *
     * @param value boolean
     */
    public void setIsScrollable(boolean value) {
        mIsScrollable = value;
    }

    /**
     * set OriginIconComponentName
     *
     * @param originIconComponentname ComponentName
     */
    public void setOriginIconComponentName(ComponentName originIconComponentname) {
        mOriginIconComponentName = originIconComponentname;
    }

    /**
     * get PinStatus
     *
     * @return PinStatus
     */
    public int getPinStatus() {
        return pinStatus;
    }

    /**
     * set PinStatus
     *
     * @param pinStatus PinStatus
     */
    public void setPinStatus(int pinStatus) {
        // Compared in isAbilityFormInfoSame, so changing it makes an otherwise identical item
        // count as different.
        this.pinStatus = pinStatus;
    }

    /**
     * set rec type
     *
     * @param recType int
     */
    public void setRecType(int recType) {
        this.recType = recType;
    }

    /**
     * set RelatedCount
     *
     * @param relatedCount int
     */
    public void setRelatedCount(int relatedCount) {
        // Only stored here; the field starts at 1.
        mRelatedCount = relatedCount;
    }

    /**
     * set Source
     *
     * @param source String
     */
    public void setSource(String source) {
        mSource = source;
    }

    /**
     * set TempComposedInfo
     *
     * @param tempComposedInfo ComposedAbilitiesInfo
     */
    public void setTempComposedInfo(ComposedAbilitiesInfo tempComposedInfo) {
        // Kept apart from mComposedInfo; setScreenId passes screen ids only to the children of
        // mComposedInfo.
        mTempComposedInfo = tempComposedInfo;
    }
}
