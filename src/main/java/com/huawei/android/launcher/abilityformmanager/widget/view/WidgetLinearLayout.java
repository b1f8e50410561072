/*
 * Linear layout for a widget cell that serves the popup interface. It reports the cell title from
 * its parent, renders itself to a bitmap and gives the area a popup is placed against. The other
 * flags return fixed values.
 */
package com.huawei.android.launcher.abilityformmanager.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

public class WidgetLinearLayout extends LinearLayout implements Popupable {
    public WidgetLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The title is searched among the parent's descendants, so this layout must sit inside the
     * cell holding widget_item_title; any missing link gives an empty Optional.
     */
    public Optional<String> getWidgetExpandText() {
        if (!(getParent() instanceof ViewGroup)) {
            return Optional.empty();
        }
        View parent = (ViewGroup) getParent();
        if (parent == null) {
            return Optional.empty();
        }

        TextView titleView = (TextView) parent.findViewById(R.id.widget_item_title);
        if (titleView == null) {
            return Optional.empty();
        }
        CharSequence text = titleView.getText();
        if (text == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(text.toString());
    }

    @Override
    public Optional<Bitmap> getViewBitmap() {
        // A view that has not been laid out has zero size, and no bitmap can be made with zero
        // dimensions, so this returns empty instead.
        if (getWidth() <= 0 || getHeight() <= 0) {
            Logger.err("WidgetLinearLayout ", "getBlurBitmap failed.");
            return Optional.empty();
        }
        // The whole view is drawn at its current size into a new ARGB_8888 bitmap that is returned
        // to the caller.
        Bitmap blurBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurBitmap);
        draw(canvas);
        return Optional.of(blurBitmap);
    }

    @Override
    public Rect getViewArea(Rect areaRect, int controlWidth, int controlHeight) {
        if (areaRect == null) {
            Logger.warn("WidgetLinearLayout ", "getViewArea rect is null.");
            return new Rect();
        }
        // Keeps the top-left of areaRect and applies the given size: left 10, top 20, width 100,
        // height 50 gives (10, 20, 110, 70).
        int shadowLeft = areaRect.left;
        int shadowTop = areaRect.top;
        return new Rect(shadowLeft, shadowTop, shadowLeft + controlWidth, shadowTop + controlHeight);
    }

    @Override
    public boolean canPopupShortcut() {
        return true;
    }

    @Override
    public boolean isRecentAppInDock() {
        return false;
    }

    @Override
    public boolean isNeedShowForIcon() {
        return true;
    }
}
