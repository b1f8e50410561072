/*
 * Holds one child app of a composite card as a ShortcutInfo: its position in the card, icon url
 * and type, deeplink, service id, pin status, owning parent card and bound icon view.
 * generateIntent fills the inherited launch intent. A toggle service gets an intent carrying its
 * service id, an installed shortcut's intent is reused when it names a class, and otherwise a
 * launcher activity is resolved for the package. equals and hashCode compare these child-app
 * fields, so two instances at the same position with the same content match even when their
 * inherited shortcut state differs.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * 组合子应用数据
 *
 */
public class RecommendAppInfo extends ShortcutInfo {
    /**
     * Icon view bound to this child; read by badge code and by the student-mode filter.
     */
    private BubbleTextView mIconView;

    private float mIconViewScale;

    /**
     * 显示时是否需要延迟
     */
    private boolean mIsDelayToShow = false;

    /**
     * Grid position inside the parent card; part of both equals and hashCode.
     */
    private int mPositionX;

    private int mPositionY;

    private String iconUrl;

    /**
     * Together with iconUrl decides needShowBadge; only type 0 shows a badge.
     */
    private int iconType;

    private String deeplink;

    private String serviceId;

    private int pinStatus;

    private LauncherAbilityFormInfo mParentAbilityInfo;

    /**
     * Filled only by the fallback branch of generateIntent; stays null when an existing shortcut
     * intent or toggle intent is used, or when resolution fails.
     */
    private LauncherActivityInfoCompat mResolveActivityInfo;

    /**
     * 重写equals方法
     *
     * @param obj 比较对象
     * @return 比较结果
     */
    @Override
    public boolean equals(Object obj) {
        // Comparison covers position, package, icon url, deeplink, service id and pin status only.
        // getPackageName() is dereferenced, so this instance's package name must be set.
        if (!(obj instanceof RecommendAppInfo)) {
            return false;
        }
        RecommendAppInfo info = (RecommendAppInfo) obj;
        if (getPositionX() != info.getPositionX() || getPositionY() != info.getPositionY()) {
            return false;
        }
        if (!getPackageName().equals(info.getPackageName())) {
            return false;
        }

        // Two null urls count as equal; likewise for deeplink and service id below.
        boolean isEqualIcon = getIconUrl() == null && info.getIconUrl() == null
                || TextUtils.equals(getIconUrl(), info.getIconUrl());
        boolean isEqualDeeplink = getDeeplink() == null && info.getDeeplink() == null
                || TextUtils.equals(getDeeplink(), info.getDeeplink());
        boolean isEqualServiceId = getServiceId() == null && info.getServiceId() == null
                || TextUtils.equals(getServiceId(), info.getServiceId());
        boolean isEqualPinStatus = getPinStatus() == info.getPinStatus();
        return isEqualIcon && isEqualDeeplink && isEqualServiceId && isEqualPinStatus;
    }
    /**
     * 重写hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        // Uses a subset of the fields compared in equals (pin status is left out), so equal
        // objects still get equal hashes.
        return Objects.hash(mPackageName, mPositionX, mPositionY, getIconUrl(), getServiceId(), getDeeplink());
    }

    /**
     * 是否显示角标
     *
     * @return 是否显示角标
     */
    public boolean needShowBadge() {
        // For example, iconUrl "a.png" with iconType 0 gives true, while an empty or null url, or
        // any other type, gives false.
        return !TextUtils.isEmpty(iconUrl) && iconType == 0;
    }

    /**
     * 生成 intent
     *
     * @param context context
     */
    public void generateIntent(Context context) {
        // With no context the existing mIntent is left unchanged.
        if (context == null) {
            Logger.warn("ShortcutInfo ", " generate intent failed");
            return;
        }
        // 如果是开关类型的按钮服务，这里直接把ServiceId赋值给intent，这样能方便后面的点击事件调用
        if (isToggleButtonService()) {
            // The intent's action is the service id itself, which for a toggle service is always
            // "btn_toggle".
            mIntent = new Intent(getServiceId());
            return;
        }
        Optional<ShortcutInfo> shortCutInfoOpt = Utils.getSamePackageNameAppShortcutInfo(this);
        // An installed shortcut's intent is reused only if it has a component with a non-empty
        // class name; otherwise a new intent is built below.
        if (shortCutInfoOpt.isPresent() && shortCutInfoOpt.get().getIntent() != null
                && shortCutInfoOpt.get().getIntent().getComponent() != null
                && !TextUtils.isEmpty(shortCutInfoOpt.get().getIntent().getComponent().getClassName())) {
            Logger.info("ShortcutInfo ", String.format(Locale.ENGLISH, "get app intent success pkg=%s, component=%s",
                    shortCutInfoOpt.get().getIntent().getPackage(), shortCutInfoOpt.get().getIntent().getComponent()));
            mIntent = shortCutInfoOpt.get().getIntent();
            return;
        }
        Logger.info("ShortcutInfo ", String.format(Locale.ENGLISH, "shortCut is empty, create %s intent info.",
                getPackageName()));
        Intent intent = new Intent();
        // This one package gets its own action with the DEFAULT category instead of MAIN/LAUNCHER.
        if ("com.huawei.fastapp".equals(getPackageName())) {
            intent.setAction("com.huawei.fastapp.ACTION_MANAGER");
            intent.addCategory("android.intent.category.DEFAULT");
        } else {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setPackage(getPackageName());
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        mResolveActivityInfo = launcherApps.resolveActivity(intent, UserHandleCompat.myUserHandle());
        // When no activity resolves, mIntent keeps its previous value and no component is set.
        if (mResolveActivityInfo == null) {
            Logger.info("ShortcutInfo ", String.format(Locale.ENGLISH,
                    "fail to get app %s info.", intent.getPackage()));
            return;
        }
        // The resolved component pins the intent to the exact launcher activity for the current
        // user.
        intent.setComponent(mResolveActivityInfo.getComponentName());
        mIntent = intent;
    }

    /**
     * 判断是否开关类型的按钮服务
     *
     * @return 是否开关类型的按钮服务
     */
    public boolean isToggleButtonService() {
        // Null or any other service id gives false.
        return TextUtils.equals("btn_toggle", getServiceId());
    }

    @Override
    public String toString() {
        return new StringBuilder(128)
            .append("{RecommendAppInfo: component=")
            .append(getComponent()).append(", user=").append(mUser)
            .append(", type=").append(mItemType).append(", position=(").append(mPositionX).append(",")
            .append(mPositionY).append(")")
            .append(", unread=").append(mUnreadCount).append("}")
            .toString();
    }

    public String getDeeplink() {
        return deeplink;
    }

    public int getIconType() {
        return iconType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 获取iconView
     *
     * @return iconView
     */
    public BubbleTextView getIconView() {
        return mIconView;
    }

    public float getIconViewScale() {
        return mIconViewScale;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public LauncherAbilityFormInfo getParentAbilityInfo() {
        return mParentAbilityInfo;
    }

    public int getPinStatus() {
        return pinStatus;
    }

    public int getPositionX() {
        return mPositionX;
    }

    public int getPositionY() {
        return mPositionY;
    }

    public LauncherActivityInfoCompat getResolveActivityInfo() {
        return mResolveActivityInfo;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean isDelayToShow() {
        return mIsDelayToShow;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setDelayToShow(boolean isDelayToShow) {
        this.mIsDelayToShow = isDelayToShow;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconView(BubbleTextView iconView) {
        this.mIconView = iconView;
    }

    public void setIconViewScale(float iconViewScale) {
        this.mIconViewScale = iconViewScale;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setParentAbilityInfo(LauncherAbilityFormInfo parentAbilityInfo) {
        this.mParentAbilityInfo = parentAbilityInfo;
    }

    public void setPinStatus(int pinStatus) {
        this.pinStatus = pinStatus;
    }

    public void setPositionX(int positionX) {
        this.mPositionX = positionX;
    }

    public void setPositionY(int positionY) {
        this.mPositionY = positionY;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

}
