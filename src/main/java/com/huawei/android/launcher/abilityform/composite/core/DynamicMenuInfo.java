package com.huawei.android.launcher.abilityform.composite.core;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The extra long-press menu entries a composed card sends as JSON: those of the whole card and those
 * of a service in it.
 */
@Keep
public class DynamicMenuInfo {
    private List<MenuDetail> cardMenuList;

    private List<MenuDetail> serviceMenuList;

    public List<MenuDetail> getCardMenuList() {
        return cardMenuList;
    }

    public List<MenuDetail> getServiceMenuList() {
        return serviceMenuList;
    }

    /**
     * One menu entry: its title and icons, and what it starts (a deep link, an intent action or an
     * activity, of an app or of an ability).
     */
    @Keep
    public static class MenuDetail {
        private String title;

        private IconUrlInfo iconUrl;

        private String deeplink;

        private String action;

        private String packageName;

        private String activityName;

        private boolean hmApp;

        public String getTitle() {
            return title;
        }

        public IconUrlInfo getIconUrl() {
            return iconUrl;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public String getAction() {
            return action;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getActivityName() {
            return activityName;
        }

        public boolean isHmApp() {
            return hmApp;
        }
    }

    /**
     * The icon of an entry for light and for dark mode.
     */
    @Keep
    public static class IconUrlInfo {
        private String normal;

        private String dark;

        public String getNormal() {
            return normal;
        }

        public String getDark() {
            return dark;
        }
    }
}
