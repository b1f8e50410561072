package com.huawei.android.launcher.abilityform.view.pagedview.indicator;

/**
 * A view that marks the pages of a paged view and which one is active.
 */
public interface PageIndicator {
    void setActiveMarker(int activePage);

    void setMarkersCount(int numMarkers);
}
