/*
 * Stand-in for the vendor framework's remoteable text view (com.huawei.android.widget.RemoteableTextView):
 * a TextView that app widgets may use in their RemoteViews layouts; a bundle that RemoteViews sets
 * through callRemoteableMethod is handed to the subclass's onCallRemoteable.
 */
package com.huawei.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;
import android.widget.TextView;

@RemoteViews.RemoteView
public class RemoteableTextView extends TextView {
    public RemoteableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @RemotableViewMethod
    public void callRemoteableMethod(Bundle bundle) {
        onCallRemoteable(bundle);
    }

    protected void onCallRemoteable(Bundle bundle) {
    }
}
