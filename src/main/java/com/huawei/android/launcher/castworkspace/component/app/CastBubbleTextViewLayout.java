/*
 * Binds one app's meta data to an icon and title inflated from the layout. updateView must run
 * after inflation, because it uses the views found in onFinishInflate, and it can run again to
 * rebind. For container 2, the parent card sets the icon size later through setIconSize instead of
 * taking it from a layout config. The badge view is made on the first positive count and reused
 * after that. getItemInfo returns null until updateView has set meta data.
 */
package com.huawei.android.launcher.castworkspace.component.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.manager.CastApplicationClickHandler;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.entity.CastMetaData;

/**
 * An app on the cast desktop (R.layout.cast_application): its icon (first child) and title (second
 * child) placed for its container (0 workspace, 1 dock, 2 inside a large folder card, 3 an open
 * folder), its unread count in a corner, and a tap that hands the app to the cast sink.
 */
public class CastBubbleTextViewLayout extends FrameLayout {
    /**
     * Opacity of the whole view while the helper reports the app as disabled.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    private final CastBubbleTextHelper mBubbleTextHelper = new CastBubbleTextHelper(this);

    /**
     * One info object is reused across rebinds, so a caller holding the result of getItemInfo sees
     * the app of the latest updateView.
     */
    private final BaseItemInfo mItemInfo = new BaseItemInfo();

    private int mContainerType;

    private ImageView mIconView;

    private TextView mTitleView;

    private TextView mBadgeView;

    public CastBubbleTextViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // updateView uses both views without a null check, so the inflated layout must contain
        // both ids.
        mIconView = findViewById(R.id.cast_app_icon);
        mTitleView = findViewById(R.id.cast_app_title);
    }

    /**
     * Shows the app of the meta data in the given container.
     */
    public void updateView(CastMetaData metaData, int containerType) {
        mItemInfo.setMetaData(metaData);
        mContainerType = containerType;
        mIconView.setImageBitmap(metaData.getIcon());
        mTitleView.setText(metaData.getTitle());
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CalculatorUtils.getDimenPixelValue(getContext(),
                R.dimen.cast_font_size));
        mTitleView.setTextColor(ResourcesCompat.getColor(getResources(), CastUtil.getTitleTextColor(getContext()),
                null));
        // Container 1 takes the dock config, 3 the folder config, and every other type, 0 and 2
        // included, the workspace config.
        CastCellLayoutInfo layoutInfo = containerType == 1 ? CastLayoutConfig.getInstance().getDockLayoutInfo()
                : containerType == 3 ? CastLayoutConfig.getInstance().getFolderLayoutInfo()
                : CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        LayoutParams iconParams = (LayoutParams) mIconView.getLayoutParams();
        LayoutParams titleParams = (LayoutParams) mTitleView.getLayoutParams();
        titleParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Container 2 keeps its earlier size and margins because the card sizes the icon itself; a
        // null config leaves the inflated params in place.
        if (layoutInfo != null && containerType != 2) {
            iconParams.width = layoutInfo.getIconSize();
            iconParams.height = layoutInfo.getIconSize();
            iconParams.topMargin = layoutInfo.getAppIconPaddingTop();
            titleParams.bottomMargin = layoutInfo.getAppTitleBottomPadding();
        }
        // In the workspace and an open folder the icon is pinned to the top so the title fits
        // below it; the dock and the card center it.
        iconParams.gravity = containerType == 0 || containerType == 3
                ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        mTitleView.setVisibility(containerType == 1 ? View.GONE : View.VISIBLE);
        // In a large folder card only the icons show; the titles fade in as the folder opens.
        mTitleView.setAlpha(containerType == 2 ? 0.0f : 1.0f);
        mIconView.setLayoutParams(iconParams);
        mTitleView.setLayoutParams(titleParams);
        setContentDescription(metaData.getTitle());
        // Alpha is set on each call, so an app that is enabled again goes back to full opacity.
        setAlpha(mBubbleTextHelper.isDisabledApp() ? DISABLED_ALPHA : 1.0f);
        // Each call replaces the previous listener; the click handler receives this view, and it
        // can read the app through getItemInfo.
        setOnClickListener(v -> CastApplicationClickHandler.getInstance().onClick(this));
    }

    /**
     * Sizes the icon when a large folder card lays its cells out.
     */
    public void setIconSize(int iconSize) {
        LayoutParams iconParams = (LayoutParams) mIconView.getLayoutParams();
        // setLayoutParams requests a new layout, and the card calls this from its own onMeasure on
        // every pass, so an unchanged size returns early.
        if (iconParams.width == iconSize && iconParams.height == iconSize) {
            return;
        }
        iconParams.width = iconSize;
        iconParams.height = iconSize;
        mIconView.setLayoutParams(iconParams);
    }

    /**
     * Shows the unread count at the icon's right bottom corner; 0 hides it.
     */
    public void setUnreadNum(int unreadNum) {
        // Zero and negative counts both hide a badge that already exists; no badge view is made
        // for them.
        if (unreadNum <= 0) {
            if (mBadgeView != null) {
                mBadgeView.setVisibility(View.GONE);
            }
            return;
        }
        // Added once as the last child, so it draws above the icon and the title.
        if (mBadgeView == null) {
            mBadgeView = new TextView(getContext());
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.RED);
            // A radius this large rounds the ends fully whatever size the badge takes.
            background.setCornerRadius(Float.MAX_VALUE);
            mBadgeView.setBackground(background);
            mBadgeView.setTextColor(Color.WHITE);
            mBadgeView.setGravity(Gravity.CENTER);
            addView(mBadgeView);
        }
        // For example, 7 shows "7" and 150 shows "99+".
        String text = unreadNum > 99 ? "99+" : String.valueOf(unreadNum);
        mBadgeView.setText(text);
        // The flag is true for texts of two or more characters, such as "12" or "99+", and false
        // for a single digit.
        mBadgeView.setLayoutParams(mBubbleTextHelper.getMarkLayoutParams(MarkDirection.RIGHT_BOTTOM,
                text.length() > 1));
        mBadgeView.setVisibility(View.VISIBLE);
    }

    public BaseItemInfo getItemInfo() {
        // Before the first updateView there is no meta data, and callers get null rather than an
        // empty info.
        return mItemInfo.getMetaData() == null ? null : mItemInfo;
    }

    public int getContainerType() {
        return mContainerType;
    }

    public CastBubbleTextHelper getBubbleTextHelper() {
        return mBubbleTextHelper;
    }
}
