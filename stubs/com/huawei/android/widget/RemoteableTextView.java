/*
 * Stand-in for the vendor framework's remoteable text view (com.huawei.android.widget.RemoteableTextView):
 * a TextView that app widgets may use in their RemoteViews layouts.
 */
package com.huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;

@RemoteViews.RemoteView
public class RemoteableTextView extends TextView {
    public RemoteableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
