/*
 * Outer capsule container. show hands the data to every direct child that is a CapsuleBaseView,
 * and each child shows or hides itself by data type. The root stays visible only if at least one
 * child accepted the data. After a successful dispatch, the icon view gets the data's icon and a
 * tint decision. setColor recolours the background.
 */
package com.huawei.android.launcher.capsule.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.capsule.data.CapsuleBaseData;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class CapsuleRootView extends CapsuleBaseView {
    /**
     * Packages listed here keep their vector icon's own colours instead of the font-colour tint.
     */
    private static final Set<String> NO_SET_COLOR_PKG = new HashSet<>(); // 不需要设置图标颜色的应用集合

    static {
        NO_SET_COLOR_PKG.add("com.sankuai.meituan");
        NO_SET_COLOR_PKG.add("com.sankuai.meituan.takeoutnew");
    }

    private CapsuleIconView mIcon;

    public CapsuleRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mIcon = findViewById(R.id.capsule_icon);
    }

    private boolean dispatchData(CapsuleBaseData data) {
        int childCount = getChildCount();
        boolean ret = false;
        // The loop does not stop at the first match, so every section updates its visibility for
        // this data.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof CapsuleBaseView && ((CapsuleBaseView) view).show(data)) {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    protected boolean setData(CapsuleBaseData data) {
        if (!dispatchData(data)) {
            return false;
        }

        // setIcon runs first because it applies the default vector tint, which
        // setColorForVectorIcon then replaces or clears.
        Optional.ofNullable(mIcon).ifPresent(each -> {
            each.setIcon(data.getIcon());
            each.setColorForVectorIcon(!NO_SET_COLOR_PKG.contains(data.getPackageName()), data.getFontColor());
        });
        return true;
    }

    /**
     * 胶囊背景色彩过渡
     *
     * @param color 颜色
     */
    public void setColor(int color) {
        Drawable background = getBackground();
        if (background == null) {
            setBackgroundColor(color);
            return;
        }

        // Tinting the existing drawable keeps its shape, such as rounded corners, while replacing
        // the colour; without a drawable a plain colour is set.
        background.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public CapsuleIconView getIcon() {
        return mIcon;
    }
}
