/*
 * Holds the shared chained setters for builders that produce a BubbleTextView. Subclasses are
 * expected to assign mBubbleTextView. Most setters check it for null and return silently while it
 * is unset. Every setter returns this base type, so a caller that needs a subclass method after
 * one of them must cast back.
 */
package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.R;

/**
 * 创建 BaseBubbleTextView 父类
 */
public abstract class BaseBubbleTextViewBuilder {
    /**
     * Assigned by subclasses. While it is null, build returns null.
     */
    protected BubbleTextView mBubbleTextView;
    protected ItemInfo mItemInfo;

    public BaseBubbleTextViewBuilder setIconSize(int iconSize) {
        if (mBubbleTextView == null) {
            return this;
        }
        mBubbleTextView.setIconSize(iconSize);
        return this;
    }

    /**
     * Zero or negative values leave that dimension as it was. setWidthAndHeight(48, 0) sets only
     * the width to 48.
     */
    public BaseBubbleTextViewBuilder setWidthAndHeight(int width, int height) {
        if (mBubbleTextView == null) {
            return this;
        }

        if (width > 0) {
            mBubbleTextView.setWidth(width);
        }

        if (height > 0) {
            mBubbleTextView.setHeight(height);
        }

        return this;
    }

    /**
     * The info is stored and used as the view tag only once the view exists. Otherwise mItemInfo
     * keeps its old value.
     */
    public BaseBubbleTextViewBuilder setItemInfo(ItemInfo itemInfo) {
        if (mBubbleTextView == null) {
            return this;
        }

        mItemInfo = itemInfo;
        mBubbleTextView.setTag(mItemInfo);
        return this;
    }

    /**
     * Unlike the other setters this one has no null check, so the view must already exist when it
     * is called.
     */
    public BaseBubbleTextViewBuilder setLayoutParams(ViewGroup.LayoutParams params) {
        mBubbleTextView.setLayoutParams(params);
        return this;
    }

    /**
     * Wraps content on both axes with RelativeLayout params.
     */
    public BaseBubbleTextViewBuilder setWrapContentLayoutParams() {
        return setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public BaseBubbleTextViewBuilder setClickListener(View.OnClickListener listener) {
        if (mBubbleTextView == null) {
            return this;
        }

        mBubbleTextView.setOnClickListener(listener);
        return this;
    }

    public BaseBubbleTextViewBuilder setLongClickListener(View.OnLongClickListener listener) {
        // A null listener is ignored, so any long-click listener already on the view stays in
        // place.
        if (mBubbleTextView != null && listener != null) {
            mBubbleTextView.setOnLongClickListener(listener);
        }
        return this;
    }

    public BaseBubbleTextViewBuilder setEmptyPadding() {
        if (mBubbleTextView == null) {
            return this;
        }

        mBubbleTextView.setPadding(0, 0, 0, 0);
        return this;
    }

    public BaseBubbleTextViewBuilder setTextVisibility(boolean visible) {
        if (mBubbleTextView != null) {
            mBubbleTextView.setTextVisibility(visible);
        }
        return this;
    }

    /**
     * 设置字号和字色
     *
     * @param context ability context
     * @return BaseBubbleTextViewBuilder
     */
    public BaseBubbleTextViewBuilder setTextSizeAndColor(Context context) {
        if (mBubbleTextView == null || context == null) {
            return this;
        }
        // Gravity is applied before the resources check, so the text is centered even when
        // resources are null and the size and color stay unchanged.
        mBubbleTextView.setGravity(Gravity.CENTER);
        Resources resources = context.getResources();
        if (resources == null) {
            return this;
        }
        // getDimensionPixelSize already returns pixels, so the size is set in PX units to avoid a
        // second scaling.
        mBubbleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.emui_text_size_body3));
        mBubbleTextView.setTextColor(resources.getColor(R.color.emui_color_text_secondary));
        return this;
    }

    /**
     * 设置单行显示和省略号在文字末尾
     *
     * @return BaseBubbleTextViewBuilder
     */
    public BaseBubbleTextViewBuilder setSingleLineAndEllipsizeEnd() {
        if (mBubbleTextView == null) {
            return this;
        }
        mBubbleTextView.setSingleLine();
        // valueOf("END") resolves to TruncateAt.END, so long labels end with an ellipsis on a
        // single line.
        mBubbleTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return this;
    }

    public BubbleTextView build() {
        return mBubbleTextView;
    }
}
