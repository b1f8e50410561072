/*
 * Fills in the scene card view of a composite card from the scene info in a ComposedAbilitiesInfo.
 * It sets the texts, colors and cached illustration, sizes the split and content rows and columns
 * through layout weights, and wires click and long-click handling. setComposedInfo must be called
 * before build, and build returns null when the context or info is missing or invalid. The same
 * view object, inflated once or supplied to the constructor, is filled and returned on every
 * build.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.IllustrationResCache;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

public class SceneLayoutBuilder {
    private final Context mContext;

    private ComposedAbilitiesInfo mComposedInfo;

    private final View mSceneLayout;

    /**
     * 构造器
     *
     * @param context 上下文
     */
    SceneLayoutBuilder(Context context) {
        mContext = context;
        // Inflated without a parent, so the caller must attach the returned view.
        mSceneLayout = View.inflate(mContext, R.layout.ability_form_scene_layout, null);
    }

    /**
     * 构造器
     *
     * @param context 上下文
     * @param sceneLayout 场景卡片布局
     */
    SceneLayoutBuilder(Context context, View sceneLayout) {
        mContext = context;
        mSceneLayout = sceneLayout;
    }

    private boolean isParametersValid() {
        return mContext != null && mComposedInfo != null && mComposedInfo.isValid();
    }

    /**
     * 构造场景卡片
     *
     * @return 场景卡片视图
     */
    public View build() {
        if (!isParametersValid()) {
            return null;
        }
        // Scene info is tagged on the view, so later code can read it back from the view.
        setSceneViews(mSceneLayout);
        return mSceneLayout;
    }

    private void setSceneViews(View sceneLayout) {
        if (sceneLayout == null) {
            return;
        }
        RefreshComposedPortfolioInputInfo sceneInfo = mComposedInfo.getSceneInfo();
        if (sceneInfo == null) {
            return;
        }
        // The listeners read mComposedInfo when they fire, so a later setComposedInfo changes what
        // they act on.
        setClickEvent(sceneLayout);
        // 将sceneInfo存储起来
        sceneLayout.setTag(sceneInfo);

        setLayoutSpan(sceneLayout);
        TextView desc1 = sceneLayout.findViewById(R.id.desc1);
        TextView desc2 = sceneLayout.findViewById(R.id.desc2);
        TextView title = sceneLayout.findViewById(R.id.title);
        desc1.setText(sceneInfo.getDesc1());
        desc2.setText(sceneInfo.getDesc2());
        title.setText(sceneInfo.getTitle());
        RefreshComposedPortfolioInputInfo.CardResourceInfo cardResourceInfo = sceneInfo.getCardResource();
        // Without card resources, the texts are set but colors and the illustration keep their
        // previous values.
        if (cardResourceInfo == null) {
            return;
        }

        // Color.parseColor throws IllegalArgumentException on an unknown color string. If only the
        // title color fails, the description colors are already applied.
        try {
            // 将颜色字符串转换为颜色值
            int colorInt = Color.parseColor(cardResourceInfo.getDescClr());
            // 修改文本颜色
            desc1.setTextColor(colorInt);
            desc2.setTextColor(colorInt);
            title.setTextColor(Color.parseColor(cardResourceInfo.getTitleClr()));
        } catch (IllegalArgumentException e) {
            Logger.err("SceneLayoutBuilder ", "setSceneViews color is invalid");
        }
        // A cache miss leaves the ImageView showing whatever drawable it already had.
        Bitmap bitmap = IllustrationResCache.getInstance().getIllustrationRes(cardResourceInfo.getPicResId());
        if (bitmap != null) {
            BitmapDrawable illustrationDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
            // Auto-mirroring flips the illustration in right-to-left layouts.
            DrawableCompat.setAutoMirrored(illustrationDrawable, true);
            // 设置插图资源
            ImageView illustration = sceneLayout.findViewById(R.id.illustration);
            illustration.setImageDrawable(illustrationDrawable);
        }
    }

    private void setClickEvent(View sceneLayout) {
        View layoutColumn = sceneLayout.findViewById(R.id.layout_column);
        layoutColumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifySuggestionWhenPopCommendExecuteManager.getInstance()
                        .notifySuggestionOnCommandExecute(mComposedInfo.getParentInfo(),
                                "CLICK_SCENE_LAYOUT");
            }
        });
        layoutColumn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                LauncherAbilityFormInfo parentInfo = mComposedInfo.getParentInfo();
                if (parentInfo == null) {
                    return false;
                }
                AbilityFormHostView abilityFormHostView = parentInfo.getAbilityFormHostView();
                if (abilityFormHostView == null) {
                    return false;
                }
                // A long click on the scene column is forwarded to the parent host view and marked
                // as inside the hot area, so the card's own long-click handling runs.
                abilityFormHostView.setIsTouchInHotArea(true);
                abilityFormHostView.performLongClick();
                return true;
            }
        });
    }

    private void setLayoutSpan(View sceneLayout) {
        // Each span is applied as a LinearLayout weight, and split views take the remainder of the
        // grid. Example: columnCount 4 with sceneSpanY 2 gives the split column and content column
        // weight 2 each. rowCount 2 with sceneSpanX 2 gives the split row weight 0.
        Optional.ofNullable(mComposedInfo.getComposedAbilities()).ifPresent(abilities -> {
            Optional.ofNullable(abilities.getConfig()).ifPresent(config -> {
                View splitColumnView = sceneLayout.findViewById(R.id.split_layout_column);
                if (splitColumnView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    int columnSpan = config.getColumnCount() - abilities.getSceneSpanY();
                    setLayoutSpan((LinearLayout.LayoutParams) splitColumnView.getLayoutParams(), columnSpan);
                }
                View columnView = sceneLayout.findViewById(R.id.layout_column);
                if (columnView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    setLayoutSpan((LinearLayout.LayoutParams) columnView.getLayoutParams(), abilities.getSceneSpanY());
                }
                View splitRowView = sceneLayout.findViewById(R.id.split_layout_row);
                if (splitRowView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    int rowSpan = config.getRowCount() - abilities.getSceneSpanX();
                    setLayoutSpan((LinearLayout.LayoutParams) splitRowView.getLayoutParams(), rowSpan);
                }
                View rowView = sceneLayout.findViewById(R.id.layout_row);
                if (rowView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    setLayoutSpan((LinearLayout.LayoutParams) rowView.getLayoutParams(), abilities.getSceneSpanX());
                }
            });
        });
    }

    /**
     * Negative spans are clamped to 0. A zero span also clears the margins, so the empty view
     * leaves no margin gap.
     */
    private void setLayoutSpan(LinearLayout.LayoutParams params, int span) {
        int spanNew = span;
        if (spanNew < 0) {
            spanNew = 0;
        }
        if (spanNew == 0) {
            params.setMargins(0, 0, 0, 0);
        }
        params.weight = spanNew;
    }

    /**
     * 设置composedInfo
     *
     * @param composedInfo composedAbilitiesInfo信息
     * @return 卡片布局构造器
     */
    public SceneLayoutBuilder setComposedInfo(ComposedAbilitiesInfo composedInfo) {
        // Returns this so it can be chained directly into build.
        mComposedInfo = composedInfo;
        return this;
    }
}
