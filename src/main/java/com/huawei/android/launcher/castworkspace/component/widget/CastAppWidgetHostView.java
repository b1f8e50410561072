/*
 * Host view for widgets shown on the cast screen. It keeps every touch for itself instead of
 * passing it to the widget's contents. The only visible effect of a touch is that lifting the
 * finger asks the collaboration service to show a toast.
 */
package com.huawei.android.launcher.castworkspace.component.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.castworkspace.service.ICastCollaborationService;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.communication.entry.CastOperate;

/**
 * AppWidgetHostView for cast-screen
 */
public class CastAppWidgetHostView extends AppWidgetHostView {
    /**
     * Constructor
     *
     * @param context Context
     */
    public CastAppWidgetHostView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The listener is neither stored nor passed to the parent class, so touch listeners set from
     * outside never run.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        Logger.info("CastAppWidgetHostView", "widget on touch handler");
    }

    /**
     * Returning true for every event takes the whole gesture away from the widget's child views,
     * so each event goes to onTouchEvent below.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each path returns true, so the view keeps the gesture even when the event or the service
        // is missing.
        if (ev == null) {
            Logger.warn("CastAppWidgetHostView", "widget get event is null return");
            return true;
        }
        ICastCollaborationService castCollaborationService = CastCollaborationManager.getInstance()
                .getCastCollaborationService();
        if (castCollaborationService == null) {
            Logger.warn("CastAppWidgetHostView", "get application item view, collaboration service is null");
            return true;
        }
        // Only ACTION_UP sends operation 1009 with toast_type 1. Down and move events are consumed
        // without any action.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Ask the phone side to show a toast on touch up
            castCollaborationService.phoneStyleCastOperation(new CastOperate.Builder()
                    .setEventId(1009)
                    .addIntParam("toast_type", 1)
                    .create(), null);
        }
        return true;
    }
}
