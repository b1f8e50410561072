/*
 * Stand-in for the system UI's binder interface com.android.systemui.shared.recents.ISystemUiProxy (not
 * served by any registry). The system UI process implements it and hands it to the launcher; no
 * implementation runs here.
 */
package com.android.systemui.shared.recents;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISystemUiProxy extends IInterface {
    Rect getNonMinimizedSplitScreenSecondaryBounds() throws RemoteException;

    void setBackoffAnimationParams(Bundle params, boolean isEnable) throws RemoteException;

    void notifyCapsuleAnimationInLauncherEnd() throws RemoteException;

    void notifyCapsuleAnimationReverse() throws RemoteException;

    void updateFullScreenButton(boolean isDarkTheme) throws RemoteException;

    void startScreenPinning(int taskId) throws RemoteException;

    void stopScreenPinning() throws RemoteException;
}
