/*
 * Shows one capsule icon through two child image views. setIcon loads the drawable and sends
 * vector drawables to the rect view, tinted with ICON_COLOR, and all other drawables to the oval
 * view, hiding the unused view. resetIconSpecification resizes this view and both children from a
 * dp size. setColorForVectorIcon can then replace or clear the vector tint. The children are
 * looked up in onFinishInflate, so the public methods depend on inflation having finished.
 */
package com.huawei.android.launcher.capsule.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

public class CapsuleIconView extends FrameLayout {
    private static final String TAG = "CapsuleIconView";
    private static final int ICON_COLOR = Color.parseColor("#E6FFFFFF");

    private ImageView mRectIconView; // 矢量图标走这个控件
    private ImageView mOvalIconView; // 普通图标走这个控件

    public CapsuleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRectIconView = findViewById(R.id.capsule_icon_rect);
        mOvalIconView = findViewById(R.id.capsule_icon_oval);
    }

    private void hideNormalIcon() {
        mOvalIconView.setVisibility(View.GONE);
    }

    private void hideVectorIcon() {
        mRectIconView.setVisibility(View.GONE);
    }

    private void showNormalIcon(Drawable icon) {
        mOvalIconView.setImageDrawable(icon);
        mOvalIconView.setVisibility(View.VISIBLE);
    }

    private void showVectorIcon(Drawable icon) {
        mRectIconView.setImageDrawable(icon);
        mRectIconView.setColorFilter(new PorterDuffColorFilter(ICON_COLOR, PorterDuff.Mode.SRC_IN));
        mRectIconView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示图标
     *
     * @param icon 图标
     */
    public void setIcon(Icon icon) {
        if (icon == null) {
            Logger.err(TAG, "icon is null");

            return;
        }

        // If either id is missing from the layout, the call stops here and the current icon stays
        // as it was.
        if (mRectIconView == null || mOvalIconView == null) {
            Logger.err(TAG, "init view error");

            return;
        }

        Drawable drawable = icon.loadDrawable(getContext());
        if (drawable == null) {
            Logger.err(TAG, "load icon drawable failed");

            return;
        }

        // After this branch exactly one image view is visible; each early return above leaves the
        // earlier visibility unchanged.
        if (drawable instanceof VectorDrawable) {
            Logger.dbg(TAG, "setting vector icon ...");

            hideNormalIcon();
            showVectorIcon(drawable);
        } else {
            Logger.dbg(TAG, "setting normal icon ...");

            hideVectorIcon();
            showNormalIcon(drawable);
        }
    }

    /**
     * 根据配置好的大小调整图标内部控件的尺寸
     */
    public void resetIconSpecification(int iconSize) {
        Context context = getContext();
        setIconSize(this, dpToPx(context, iconSize));

        // Example: iconSize 32 gives an outer size of 32 dp, innerSize min(32, 28) = 28, an oval
        // child of 24 dp and a rect child of 18 dp. The inner sizes stop growing once iconSize
        // passes 28.
        int maxDimension = 28;
        int innerSize = Math.min(iconSize, maxDimension);
        setIconSize(mOvalIconView, dpToPx(context, innerSize - 4));

        setIconSize(mRectIconView, dpToPx(context, innerSize - 10));
    }

    private void setIconSize(View view, int iconSize) {
        if (view == null) {
            Logger.err(TAG, "cannot set icon size");

            return;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views that have no layout parameters yet are left untouched.
        if (params == null) {
            return;
        }

        params.width = iconSize;
        params.height = iconSize;
        view.setLayoutParams(params);
    }

    private static int dpToPx(Context context, float dpValue) {
        float result;
        if (context == null || context.getResources() == null) {
            Logger.warn(TAG, "context or resource is null");
            result = dpValue;
        } else {
            // Adding 0.5 before the int cast rounds positive results to the nearest pixel; for
            // example, 18 dp at density 2.75 gives 49.5 + 0.5 = 50. Without a context or
            // resources, the dp value is used as pixels.
            result = dpValue * context.getResources().getDisplayMetrics().density + 0.5F;
        }
        return (int) result;
    }

    /**
     * 设置矢量图标的色彩
     *
     * @param set 是否设置
     * @param color 颜色
     */
    public void setColorForVectorIcon(boolean set, int color) {
        if (mRectIconView == null) {
            return;
        }

        // SRC_IN keeps the icon's alpha shape and replaces its colour. Clearing brings back the
        // drawable's own colours and also removes the ICON_COLOR tint set in showVectorIcon.
        if (set) {
            mRectIconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } else {
            mRectIconView.clearColorFilter();
        }
    }
}
