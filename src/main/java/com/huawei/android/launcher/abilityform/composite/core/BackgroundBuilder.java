/*
 * Builds the background view of a composed ability form. The layout is inflated once in the
 * constructor, and setComposedInfo must be called first, because build returns null until a valid
 * composed info is set. With scene data, the background becomes a top-to-bottom gradient between
 * the scene's start and end colors. Without it, a solid color is chosen from the child counts, the
 * container type and the lite flag, or from two wallpaper-dependent color resources.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Locale;
import java.util.Optional;

/**
 * background builder for scene of ability form
 */
public class BackgroundBuilder {
    private static final String TAG = "BackgroundBuilder ";

    /**
     * Inflated with no parent, so every successful build returns and restyles this same instance.
     */
    private final View mBackgroundLayout;

    private final Context mContext;

    private ComposedAbilitiesInfo mComposedInfo;

    BackgroundBuilder(Context context) {
        mContext = context;
        mBackgroundLayout = View.inflate(context, R.layout.ability_form_background_layout, null);
    }

    /**
     * build background
     *
     * @return background view
     */
    public View build() {
        if (mContext == null || mComposedInfo == null || !mComposedInfo.isValid()) {
            return null;
        }

        setBackgroundLayout(mBackgroundLayout);
        return mBackgroundLayout;
    }

    /**
     * set scene view to background
     *
     * @param view scene view
     */
    private void setBackgroundLayout(View view) {
        if (view == null) {
            return;
        }

        RefreshComposedPortfolioInputInfo sceneInfo = mComposedInfo.getSceneInfo();
        // With scene data, the view is tagged with it and gets the gradient, or a null background
        // when the colors are missing or unparseable. The solid-color fallbacks below are not
        // applied in that case.
        if (sceneInfo != null) {
            view.setTag(sceneInfo);
            mBackgroundLayout.setBackground(createBackground(sceneInfo.getCardResource()).orElse(null));
            return;
        }

        // A form with no child apps and exactly one child ability is transparent. Container type
        // -105 on a lite build takes the lite color. Otherwise WallpaperUtil picks between the two
        // composed-form color resources.
        if (mComposedInfo.getChildApps().isEmpty() && mComposedInfo.getChildAbilityList().size() == 1) {
            mBackgroundLayout.setBackgroundColor(Color.TRANSPARENT);
        } else if (mComposedInfo.getParentInfo().getContainerType() == -105
                && RoPropConstant.IS_EMUI_LITE) {
            mBackgroundLayout.setBackgroundColor(mContext.getColor(R.color.suggestion_and_combination_color_in_lite));
        } else {
            int backgroundColor = WallpaperUtil.getBackgroundFixRes(R.color.composed_ability_form_view_bg_color,
                    R.color.composed_ability_form_view_bg_color_50);
            mBackgroundLayout.setBackgroundColor(mContext.getColor(backgroundColor));
        }
    }

    /**
     * create background by portfolio inputParam
     *
     * @param resource resource info of scene
     * @return background of gradient drawable
     */
    private static Optional<Drawable> createBackground(RefreshComposedPortfolioInputInfo.CardResourceInfo resource) {
        if (resource == null) {
            Logger.warn(TAG, "createBackground resource is null");
            return Optional.empty();
        }

        String startColorStr = resource.getBgStartClr();
        String endColorStr = resource.getBgEndClr();
        Logger.info(TAG, String.format(Locale.ENGLISH, "createBackground start color = %s, end color = %s",
                startColorStr, endColorStr));
        // Both ends are required; if either color is empty, no gradient is made rather than
        // falling back to a single color.
        if (TextUtils.isEmpty(startColorStr) || TextUtils.isEmpty(endColorStr)) {
            Logger.warn(TAG, "background color is invalid");
            return Optional.empty();
        }

        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
        // value without a leading '#'. A bad start or end color therefore yields an empty result
        // instead of a crash.
        try {
            int[] colors = new int[]{Color.parseColor(startColorStr), Color.parseColor(endColorStr)};
            return Optional.of(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "createBackground color is invalid");
            return Optional.empty();
        }
    }

    /**
     * set compose info(parent ability form)
     *
     * @param parentAbilityInfo composed info
     * @return BackgroundBuilder
     */
    public BackgroundBuilder setComposedInfo(ComposedAbilitiesInfo parentAbilityInfo) {
        // Returns this so the call can be chained before build.
        this.mComposedInfo = parentAbilityInfo;
        return this;
    }
}
