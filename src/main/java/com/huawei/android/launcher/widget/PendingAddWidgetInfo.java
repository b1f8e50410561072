package com.huawei.android.launcher.widget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Parcelable;

import com.huawei.android.launcher.LauncherAppWidgetProviderInfo;
import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.gridlayout.GridAdapter;
import com.huawei.android.launcher.layout.model.Spans;

/**
 * Represents a appwidget that is being added to the home screen.
 */
public class PendingAddWidgetInfo extends PendingAddItemInfo {

    /**
     * Info corresponding to the widget that is being added. It may contain the actual
     * AppWidgetProviderInfo object for the widget in consideration.
     */
    private AppWidgetProviderInfo mInfo;

    /**
     * Minimum width of the widget.
     */
    private int mMinWidth;
    /**
     * Minimum height of the widget.
     */
    private int mMinHeight;

    private int mMinResizeWidth;

    private int mMinResizeHeight;

    private String mMimeType;

    private Parcelable mConfigurationData;
    /**
     * The optional preview image for the widget that is being added.
     */
    private int mPreviewImage;
    /**
     * The icon for the widget that is being added.
     */
    private int mIcon;

    /**
     * The host view of the widget, copied from another pending info.
     */
    private AppWidgetHostView mBoundWidget;

    /**
     * Item type 4 marks this as a widget. Spans come straight from the provider, while the minimum
     * and resize sizes stay 0 on this path.
     */
    public PendingAddWidgetInfo(LauncherAppWidgetProviderInfo providerInfo) {
        mItemType = 4;
        mInfo = providerInfo;
        mUser = new UserHandleCompat(providerInfo.getUser());
        componentName = providerInfo.provider;
        mPreviewImage = providerInfo.previewImage;
        mIcon = providerInfo.icon;
        mGridCell.setSpanX(providerInfo.getSpanX());
        mGridCell.setSpanY(providerInfo.getSpanY());
        mMinSpanX = providerInfo.getMinSpanX();
        mMinSpanY = providerInfo.getMinSpanY();
    }

    /**
     * Takes sizes from the provider but sets no user or spans. Mime type and configuration data
     * are kept only as a pair; if either is null, both stay null.
     */
    public PendingAddWidgetInfo(AppWidgetProviderInfo providerInfo, String mimeType,
            Parcelable configurationData) {
        mItemType = 4;
        mInfo = providerInfo;
        mMinResizeWidth = providerInfo.minResizeWidth;
        mMinResizeHeight = providerInfo.minResizeHeight;
        componentName = providerInfo.provider;
        mMinWidth = providerInfo.minWidth;
        mMinHeight = providerInfo.minHeight;
        mPreviewImage = providerInfo.previewImage;
        mIcon = providerInfo.icon;
        if (mimeType != null && configurationData != null) {
            mMimeType = mimeType;
            mConfigurationData = configurationData;
        }
    }

    /**
     * Creates a copy of the given pending widget info.
     */
    public PendingAddWidgetInfo(PendingAddWidgetInfo copy) {
        mMinWidth = copy.mMinWidth;
        mMinHeight = copy.mMinHeight;
        mMinResizeWidth = copy.mMinResizeWidth;
        mMinResizeHeight = copy.mMinResizeHeight;
        mPreviewImage = copy.mPreviewImage;
        mIcon = copy.mIcon;
        mInfo = copy.mInfo;
        mBoundWidget = copy.mBoundWidget;
        mMimeType = copy.mMimeType;
        mConfigurationData = copy.mConfigurationData;
        componentName = copy.componentName;
        mUser = copy.mUser;
        mItemType = copy.mItemType;
        mGridCell.setSpanX(copy.getSpanX());
        mGridCell.setSpanY(copy.getSpanY());
        mMinSpanX = copy.mMinSpanX;
        mMinSpanY = copy.mMinSpanY;
    }

    /**
     * When mInfo is set, that same object is changed in place and returned, so its provider,
     * preview and icon are overwritten for every holder. A fresh instance is built only when mInfo
     * is null.
     */
    public AppWidgetProviderInfo getAppWidgetProviderInfo() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        AppWidgetProviderInfo in = mInfo;
        if (in != null) {
            info = in;
        }
        info.provider = componentName;
        info.previewImage = mPreviewImage;
        info.icon = mIcon;
        return info;
    }

    /**
     * We use the same name here as {@link AppWidgetProviderInfo}
     * to reduce the calling site code.
     */
    public int getMinWidth() {
        return mMinWidth;
    }

    public int getMinHeight() {
        return mMinHeight;
    }

    @Override
    public void adjustSpans() {
        // Recomputes spans from the stored minimum size. After the first constructor that size is
        // still 0.
        Spans spans = GridAdapter.srcDpiRectToGridSpans(mMinWidth, mMinHeight);
        setSpanX(spans.getSpanX())
                .setSpanY(spans.getSpanY());
    }

    public String getMimeType() {
        return mMimeType;
    }

    public Parcelable getConfigurationData() {
        return mConfigurationData;
    }

    public AppWidgetProviderInfo getInfo() {
        return mInfo;
    }

    @Override
    public String toString() {
        // Requires componentName to be non-null.
        return "Widget: " + componentName.toShortString();
    }
}
