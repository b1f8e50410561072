package com.huawei.android.launcher.download;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.appmarket.oobe.app.aidl.OOBELauncherTaskInfo;

import java.util.Collections;
import java.util.List;

/**
 * Client of the app market's setup-wizard (OOBE) service, which tells the home screen which apps
 * the wizard queued for download and the layout it chose for them. The app market and its service
 * are not here: the client never connects, so there is no layout and no queued app.
 */
public class OobeLauncherClient {
    private static final String TAG = "OobeLauncherClient";

    private final Context mContext;

    public OobeLauncherClient(Context context) {
        mContext = context;
    }

    /**
     * Asks for the service; without the app market no service answers.
     */
    public void connectService() {
        Logger.info(TAG, "connectService: no app market service in " + mContext.getPackageName());
    }

    public void disconnectService() {
        Logger.info(TAG, "disconnectService");
    }

    /**
     * The home screen layout the wizard chose, empty while not connected.
     */
    public byte[] getLayoutData() {
        return new byte[0];
    }

    /**
     * The apps the wizard queued, none while not connected.
     */
    public List<OOBELauncherTaskInfo> getOobeTaskInfo() {
        return Collections.emptyList();
    }
}
