/*
 * Holds where a gesture-related view sits: the view, its bounds as a RectF, and a flag for
 * returning to the icon. Each setter returns this so that calls can be chained, and toString joins
 * all three fields for logging.
 */
package com.huawei.android.launcher.common.manager.gesture.param;

import android.graphics.RectF;
import android.view.View;

public class LocationInfo {
    /**
     * Starts as an empty RectF rather than null, so getLocationRectF returns a usable object until
     * a setter replaces it. The getter hands back this same instance, so a caller that edits it
     * changes this object.
     */
    private RectF mLocationRectF = new RectF();

    private View mView = null;

    private boolean mIsReturnToIcon;

    public View getView() {
        return mView;
    }

    public LocationInfo setView(View view) {
        this.mView = view;
        return this;
    }

    public RectF getLocationRectF() {
        return mLocationRectF;
    }

    public LocationInfo setLocationRectF(RectF locationRectF) {
        this.mLocationRectF = locationRectF;
        return this;
    }

    public boolean isIsReturnToIcon() {
        return mIsReturnToIcon;
    }

    public LocationInfo setIsReturnToIcon(boolean isReturnToIcon) {
        this.mIsReturnToIcon = isReturnToIcon;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("locationInfo")
                .append(" view:").append(mView)
                .append(" locationRectF:").append(mLocationRectF)
                .append(" isReturnToIcon:").append(mIsReturnToIcon);
        return sb.toString();
    }
}
