/*
 * Builds and configures one AbilityFormHostView for a LauncherAbilityFormInfo through chained
 * setters, then binds the two together in build. The constructor inflates the view once, and every
 * method changes that same instance. initCalculator stores the calculator that
 * setViewWidthAndHeight and setFormHostViewDescription read later, so it has to run before them to
 * have any effect. build links the info to the view, derives the title and can ask the launcher's
 * form host to refresh the view. It returns the view even when that binding is skipped.
 */
package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * 创建 AbilityFormHostView
 */
public class AbilityFormHostViewBuilder {
    private static final String TAG = "AbilityFormHostViewBuilder ";
    protected final Context mContext;
    /**
     * The single view instance that every chained call mutates. build returns this same object
     * each time it is called.
     */
    private final AbilityFormHostView mAbilityFormHostView;
    protected final LauncherAbilityFormInfo mLauncherAbilityFormInfo;
    /**
     * Stays null until initCalculator receives a non-null calculator and a non-null info. Until
     * then the size and description steps have no calculator to read.
     */
    protected AbilityFormCalculator mAbilityFormCalculator;

    public AbilityFormHostViewBuilder(Context context, ViewGroup parent,
                                      LauncherAbilityFormInfo launcherAbilityFormInfo) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false, parent only supplies the layout params for inflation. The view
        // is not added to it here, so the caller must attach it.
        mAbilityFormHostView = (AbilityFormHostView) inflater.inflate(R.layout.ability_form_host_view,
                parent, false);
        mLauncherAbilityFormInfo = launcherAbilityFormInfo;
        // Tagging early lets listeners set before build read the info from the view. build sets
        // the same tag again.
        mAbilityFormHostView.setTag(mLauncherAbilityFormInfo);
    }

    /**
     * Writes form flags into the extras of the Intent that getIntent returns. Temp mode adds the
     * temporary flag. Otherwise it removes that flag and stores isTempCard=false inside the
     * customize bundle. With no intent it does nothing.
     */
    public AbilityFormHostViewBuilder acquireTempCard(boolean isTempMode) {
        if (mLauncherAbilityFormInfo.getIntent() == null) {
            return this;
        }

        final Intent intent = mLauncherAbilityFormInfo.getIntent();
        if (isTempMode) {
            intent.putExtra("ohos.extra.param.key.form_temporary", true);
        } else {
            intent.removeExtra("ohos.extra.param.key.form_temporary");

            Bundle userParams = IntentUtils.getIntentBundleExtra(intent,
                "ohos.extra.param.key.form_customize");
            // When the intent has no customize bundle, a new one is created so the isTempCard flag
            // still gets written.
            if (userParams == null) {
                userParams = new Bundle();
            }
            userParams.putBoolean("isTempCard", false);
            // The bundle is put back under the same key, which replaces any earlier value there.
            intent.putExtra("ohos.extra.param.key.form_customize", userParams);
        }
        return this;
    }

    public AbilityFormHostViewBuilder setLayoutParams(ViewGroup.LayoutParams params) {
        mAbilityFormHostView.setLayoutParams(params);
        return this;
    }

    /**
     * 计算卡片的行和列等信息
     *
     * @param calculator 卡片计算器
     * @return AbilityFormHostViewBuilder
     */
    public AbilityFormHostViewBuilder initCalculator(AbilityFormCalculator calculator) {
        // Both values must be non-null. Otherwise the earlier calculator, or null, stays in place
        // and the info is not pushed to the calculator.
        if (mLauncherAbilityFormInfo != null && calculator != null) {
            mAbilityFormCalculator = calculator;
            calculator.updateInfo(mLauncherAbilityFormInfo);
        }
        return this;
    }

    /**
     * 重新设置卡片宽高
     *
     * @param layoutInfo CellLayout布局
     * @return AbilityFormHostViewBuilder
     */
    public AbilityFormHostViewBuilder setViewWidthAndHeight(CellLayoutInfo layoutInfo) {
        // The calculator-based padding and size are applied first. A non-null layoutInfo then
        // resets width and height, so the layoutInfo values win.
        setViewWidthAndHeight();
        if (layoutInfo == null) {
            return this;
        }
        mAbilityFormHostView.resetWidthAndHeight(layoutInfo);
        return this;
    }

    /**
     * 重新设置卡片宽高
     *
     * @return AbilityFormHostViewBuilder
     */
    public AbilityFormHostViewBuilder setViewWidthAndHeight() {
        // Without a calculator this call is a no-op, so initCalculator must run first.
        if (mAbilityFormHostView == null || mAbilityFormCalculator == null) {
            return this;
        }
        mAbilityFormHostView.updatePaddingAndSize(mAbilityFormCalculator);
        return this;
    }

    /**
     * 注册到模板变更回调中心
     *
     * @param editSheet 编辑页面
     * @return AbilityFormHostViewBuilder
     */
    public AbilityFormHostViewBuilder registeredToObserveTemplateChange(FormCombinationParentEditSheet editSheet) {
        // A null sheet is only logged. The view then receives no template change callbacks.
        if (editSheet == null) {
            Logger.err(TAG, "registeredToObserveTemplateChange: editSheet == null");
            return this;
        }

        editSheet.registerTemplateChangeObserver(mAbilityFormHostView);
        return this;
    }

    /**
     * 生成 AbilityFormHostView
     *
     * @param requested 是否需要刷新
     * @return AbilityFormHostView
     */
    public AbilityFormHostView build(boolean requested) {
        // If the info, the launcher or its form host is missing, the view comes back unbound. The
        // workspace flag, the title and the refresh are all skipped.
        if (mLauncherAbilityFormInfo == null
                || Launcher.getLauncher() == null
                || Launcher.getLauncher().getAbilityFormHost() == null) {
            return mAbilityFormHostView;
        }
        // Links the info and the view both ways, so each one can reach the other after build.
        mLauncherAbilityFormInfo.setBindOnWorkspace(true);
        mLauncherAbilityFormInfo.setAbilityFormHostView(mAbilityFormHostView);
        mAbilityFormHostView.setTag(mLauncherAbilityFormInfo);
        mAbilityFormHostView.setAbilityFormInfoNeedBlur(mLauncherAbilityFormInfo,
                "ABILITY_FORM");
        // The title is the app name looked up by package. When the related count is not 1, the
        // count is appended, so a name "Clock" with count 3 becomes "Clock (3)".
        if (mLauncherAbilityFormInfo.getRelatedCount() == 1) {
            mLauncherAbilityFormInfo.setTitle(
                    AppNameCache.getSupportAbilityFormAppName(mLauncherAbilityFormInfo.getInfoPackageName()));
        } else {
            mLauncherAbilityFormInfo.setTitle(
                    AppNameCache.getSupportAbilityFormAppName(mLauncherAbilityFormInfo.getInfoPackageName())
                            + " (" + mLauncherAbilityFormInfo.getRelatedCount() + ")");
        }
        // The refresh goes through the launcher's form host only when the caller asks for it.
        // Otherwise the view keeps whatever content it already has.
        if (requested) {
            Launcher.getLauncher().getAbilityFormHost().refreshView(mLauncherAbilityFormInfo, mAbilityFormHostView);
        }
        return mAbilityFormHostView;
    }

    /**
     * 隐藏卡片的title
     * @return AbilityFormHostViewBuilder
     */
    public AbilityFormHostViewBuilder hideTitleView() {
        mAbilityFormHostView.setTitleGone();
        return this;
    }

    /**
     * Passes the stored calculator as it stands, which is null when initCalculator was not called
     * or was skipped.
     */
    public AbilityFormHostViewBuilder setFormHostViewDescription() {
        mAbilityFormHostView.setFormHostViewDescription(mAbilityFormCalculator);
        return this;
    }

    public AbilityFormHostViewBuilder setClickListener(View.OnClickListener listener) {
        mAbilityFormHostView.setOnClickListener(listener);
        return this;
    }

    public AbilityFormHostViewBuilder setLongClickListener(View.OnLongClickListener listener) {
        mAbilityFormHostView.setOnLongClickListener(listener);
        return this;
    }

    public AbilityFormHostViewBuilder setContainerType(int type) {
        mAbilityFormHostView.setContainerType(type);
        return this;
    }

    public AbilityFormHostViewBuilder setPadding(int left, int top, int right, int bottom) {
        mAbilityFormHostView.setPadding(left, top, right, bottom);
        return this;
    }
}
