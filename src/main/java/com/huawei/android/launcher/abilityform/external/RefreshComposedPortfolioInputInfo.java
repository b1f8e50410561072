/*
 * Holds the data for refreshing a combined card: five text fields, a display mode and two
 * colour-resource sets, one for light mode and one for dark mode. It checks that all of this data
 * is complete before it is used. isValidRes runs the checks in order: the text fields first, then
 * each resource set through isValidCardResInfo, and then every colour string through isValidColor.
 * The first failure logs a warning and returns false. getCardResource reads the launcher's
 * night-mode state on every call and returns the matching set.
 */
package com.huawei.android.launcher.abilityform.external;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Locale;
import java.util.stream.Stream;

/**
 * 组合卡片刷新信息
 *
 */
@Keep
@SuppressWarnings("DuplicatedCode")
public class RefreshComposedPortfolioInputInfo {
    private String id;
    private String name;
    private String title;
    private String desc1;
    private String desc2;
    private int displayMode;
    /**
     * Both the light and the dark sets must be present and valid for isValidRes to pass, even
     * though getCardResource returns only one of them at a time.
     */
    private CardResourceInfo light;
    private CardResourceInfo dark;

    /**
     * 获取卡片的颜色资源
     *
     * @return CardResourceInfo
     */
    public CardResourceInfo getCardResource() {
        // The mode is read again on each call, so a caller that keeps the result will not follow a
        // later day/night switch. The result is null if the matching set was never set.
        return WallpaperUtil.isNightMode(Launcher.getLauncher()) ? getDark() : getLight();
    }

    public CardResourceInfo getDark() {
        return dark;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public String getId() {
        return id;
    }

    public CardResourceInfo getLight() {
        return light;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setDark(CardResourceInfo dark) {
        this.dark = dark;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLight(CardResourceInfo light) {
        this.light = light;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "RefreshComposedPortfolioInputInfo{" + "id='" + id + '\''
                + ", name='" + name + '\'' + ", title='" + title + '\''
                + ", desc1='" + desc1 + '\'' + ", desc2='" + desc2 + '\''
                + ", displayMode=" + displayMode + ", light=" + light
                + ", dark=" + dark + '}';
    }

    /**
     * 资源合法性校验
     *
     * @return 是否合法
     */
    public boolean isValidRes() {
        // 基础数据非空校验
        if (Stream.of(getId(), getName(), getTitle(), getDesc1(), getDesc2()).anyMatch(TextUtils::isEmpty)) {
            // A single null or empty string among id, name, title, desc1 and desc2 rejects the
            // whole object. An empty desc2 fails just like a missing id.
            Logger.warn("portfolio basic info is invalid");
            return false;
        }
        // 卡片资源校验
        if (Stream.of(getLight(), getDark()).anyMatch(info -> !isValidCardResInfo(info))) {
            // anyMatch stops at the first failing set, so if light is already invalid, dark is not
            // checked or logged.
            Logger.warn("portfolio card res is invalid");
            return false;
        }
        return true;
    }

    /**
     * Rejects a null set, then an empty picResId, then any of the four colour strings that
     * isValidColor rejects, logging the first reason found.
     */
    private boolean isValidCardResInfo(CardResourceInfo cardResourceInfo) {
        if (cardResourceInfo == null) {
            Logger.warn("portfolio card res is null");
            return false;
        }
        // 图片id非空校验
        if (TextUtils.isEmpty(cardResourceInfo.getPicResId())) {
            Logger.warn("portfolio card res picResId is invalid");
            return false;
        }
        // 色值是否合法
        if (Stream.of(cardResourceInfo.getBgStartClr(), cardResourceInfo.getBgEndClr(),
                cardResourceInfo.getTitleClr(), cardResourceInfo.getDescClr()).anyMatch(clr -> !isValidColor(clr))) {
            // All four colours must parse. For example, bgStartClr "#FF0000" passes, but bgEndClr
            // "#F00" makes the whole set invalid.
            Logger.warn("portfolio card res color is invalid");
            return false;
        }
        return true;
    }

    /**
     * Validates only and discards the parsed int. Android's Color.parseColor accepts "#RRGGBB",
     * "#AARRGGBB" and some colour names, and throws IllegalArgumentException for anything else,
     * such as "#F00" or "#GGGGGG".
     */
    private boolean isValidColor(String colorString) {
        if (TextUtils.isEmpty(colorString)) {
            Logger.warn("portfolio card res color is empty");
            return false;
        }
        try {
            // A null or empty string has already returned false above, so only non-empty strings
            // reach the parse.
            Color.parseColor(colorString);
            return true;
        } catch (IllegalArgumentException e) {
            Logger.err(String
                    .format(Locale.ENGLISH, "portfolio card res color=%s parse occurs error", colorString));
            return false;
        }
    }

    /**
     * 组合卡片刷新信息-卡片颜色描述信息
     *
     */
    @Keep
    public static class CardResourceInfo {
        /**
         * Each colour field is kept as a raw string. These strings are parsed only during
         * validation, never stored as ints.
         */
        private String picResId;
        private String bgStartClr;
        private String bgEndClr;
        private String titleClr;
        private String descClr;

        public String getBgEndClr() {
            return bgEndClr;
        }

        public String getBgStartClr() {
            return bgStartClr;
        }

        public String getDescClr() {
            return descClr;
        }

        public String getPicResId() {
            return picResId;
        }

        public String getTitleClr() {
            return titleClr;
        }

        public void setBgEndClr(String bgEndClr) {
            this.bgEndClr = bgEndClr;
        }

        public void setBgStartClr(String bgStartClr) {
            this.bgStartClr = bgStartClr;
        }

        public void setDescClr(String descClr) {
            this.descClr = descClr;
        }

        public void setPicResId(String picResId) {
            this.picResId = picResId;
        }

        public void setTitleClr(String titleClr) {
            this.titleClr = titleClr;
        }

        @Override
        public String toString() {
            return "CardResourceInfo{" + "picResId='" + picResId + '\''
                    + ", bgStartClr='" + bgStartClr + '\'' + ", bgEndClr='" + bgEndClr + '\''
                    + ", titleClr='" + titleClr + '\'' + ", descClr='" + descClr + '\'' + '}';
        }
    }
}
