/*
 * Shows a launcher icon for one system switch and repaints its on or off look when a shared
 * content observer reports a change. It also reloads the icon when the UI mode changes. The view
 * registers itself on the observer when attached and unregisters when detached, so
 * setModeStatusObserver must be called before attachment for updates to arrive. Each notification
 * asks the switch utility for the current status, sets the background, swaps an animation drawable
 * into the layered icon and runs it, then refreshes the title. setIcon drops new drawables unless
 * setIsNeedRefreshIcon(true) was called just before, and that flag is used up by one call.
 */
package com.huawei.android.launcher.abilityform.view.formcomb.choosepanel;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.utils.BaseSystemSwitchUtils;
import com.huawei.android.launcher.abilityform.utils.SystemSwitchUtilsManager;
import com.huawei.android.launcher.abilityform.view.PreviewItemWrapperView;
import com.huawei.android.launcher.abilityform.view.observer.ObserverItem;
import com.huawei.android.launcher.utils.Logger;

public class SystemSwitchIcon extends BubbleTextView implements ObserverItem.OnChangeListener {
    private ContentObserver mModeStatusObserver;

    /**
     * Copy of the configuration last seen; refreshIconIfNeeded compares its uiMode with the
     * incoming one. It is a copy so that later changes to the framework's object cannot alter it.
     */
    private Configuration mCurrentConfig;

    /**
     * One-shot gate read by setIcon: while false, icon replacements are ignored.
     */
    private boolean mIsNeedRefreshIcon = false;

    public SystemSwitchIcon(Context context) {
        this(context, null);
    }

    public SystemSwitchIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SystemSwitchIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCurrentConfig = new Configuration(context.getResources().getConfiguration());
    }

    /**
     * This only registers when the observer is an ObserverItem; otherwise nothing happens. An
     * observer set after attachment is not registered until the view is attached again.
     */
    private void addOnChangeListenerForObserver() {
        if (!(mModeStatusObserver instanceof ObserverItem)) {
            return;
        }
        ((ObserverItem) mModeStatusObserver).addOnChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The same type check as registration, so removal is skipped exactly when adding was
        // skipped.
        if (!(mModeStatusObserver instanceof ObserverItem)) {
            return;
        }
        ((ObserverItem) mModeStatusObserver).removeOnChangeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnChangeListenerForObserver();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This must run before mCurrentConfig is replaced, because it compares the stored old
        // configuration with the new one.
        refreshIconIfNeeded(newConfig);
        mCurrentConfig = newConfig == null ? null : new Configuration(newConfig);
    }

    @Override
    public void onChange(Object notifyFlags) {
        // Without switch info or a context there is nothing to query, so the icon keeps its
        // current look.
        if (!(getInfo() instanceof SystemSwitchInfo) || getContext() == null) {
            return;
        }
        SystemSwitchInfo info = (SystemSwitchInfo) getInfo();
        BaseSystemSwitchUtils switchUtil =
            SystemSwitchUtilsManager.getSwitchUtil(getContext(), info.getSystemSwitchType());
        if (switchUtil == null) {
            return;
        }
        int sysSwitchStatus = switchUtil.getSysSwitchStatus(getContext());
        // A status above zero means on. For type 2 zero also counts as on: status 0 is off for
        // other types but on for type 2, and a negative status is off for every type.
        boolean isOnSwitchIcon = sysSwitchStatus > 0;
        // switch type 2 also counts a zero status as on
        if (info.getSystemSwitchType() == 2) {
            isOnSwitchIcon = sysSwitchStatus >= 0;
        }
        switchUtil.setBackgroundForSwitchIcon(getContext(), this, isOnSwitchIcon);
        Drawable animDrawable = switchUtil.getAnimationDrawableToNewState(getContext(), sysSwitchStatus);
        // The background has already been updated at this point. A missing animation leaves the
        // icon layer and the title unchanged.
        if (animDrawable == null) {
            return;
        }
        // The tint follows the same on or off decision used for the background, so the shape and
        // the background agree.
        animDrawable.setTint(switchUtil.getSwitchShapeColor(getContext(), isOnSwitchIcon));
        if (!(getIcon() instanceof LayerDrawable)) {
            return;
        }
        ((LayerDrawable) getIcon()).setDrawable(1, animDrawable);
        switchUtil.doAnimByAnimationDrawable(animDrawable);
        // No title refresh for container type -106 or for icons inside a preview wrapper.
        if (info.getContainerType() == -106) {
            return;
        }
        if (getParent() instanceof PreviewItemWrapperView) {
            Logger.info("BubbleTextView", "preview item need not show title");
            return;
        }
        SystemSwitchUtilsManager.setTitleForSwitch(getContext(), this, info);
    }

    /**
     * Only a uiMode difference triggers a reload; other configuration changes such as orientation
     * leave the icon alone. A null on either side skips the check.
     */
    private void refreshIconIfNeeded(Configuration newConfig) {
        if (mCurrentConfig == null || newConfig == null) {
            return;
        }
        // configuration 改变后要重新更新
        if (mCurrentConfig.uiMode == newConfig.uiMode) {
            return;
        }
        if (!(getInfo() instanceof SystemSwitchInfo)) {
            return;
        }
        // The switch manager sets the icon through setIcon, which drops the drawable unless the
        // refresh flag is set.
        SystemSwitchUtilsManager.setIconForSwitch(getContext(), this, (SystemSwitchInfo) getInfo());
    }

    @Override
    public Drawable setIcon(Drawable icon) {
        // The flag is cleared before the super call, so exactly one replacement passes per
        // setIsNeedRefreshIcon(true). Otherwise the current mIcon is returned unchanged.
        if (mIsNeedRefreshIcon) {
            mIsNeedRefreshIcon = false;
            return super.setIcon(icon);
        } else {
            return mIcon;
        }
    }

    public void setIsNeedRefreshIcon(boolean isNeedRefreshIcon) {
        this.mIsNeedRefreshIcon = isNeedRefreshIcon;
    }

    public void setModeStatusObserver(ContentObserver modeStatusObserver) {
        this.mModeStatusObserver = modeStatusObserver;
    }
}
