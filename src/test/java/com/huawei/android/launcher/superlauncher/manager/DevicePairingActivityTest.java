/*
 * Drives DevicePairingManager through a pairing request and answers it on DevicePairingActivity. A
 * request with only a device name starts no screen. A request with a unique device id and
 * setPairing(true) starts an activity whose dialog, once allowed, finishes the screen and reports
 * back to the request's ResultListener.
 */
package com.huawei.android.launcher.superlauncher.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * SD2: a device that asks to build a session gets the pairing question; allow answers result 0 to
 * the asking side. A request without a device id starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePairingActivityTest {
    @Test
    public void pairingScreenAsksAndAnswersTheSink() {
        Application app = RuntimeEnvironment.getApplication();
        DevicePairingManager.getInstance().onInit(app);
        List<Result> results = new ArrayList<>();
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(Result result) {
                results.add(result);
            }
        };

        DevicePairingManager.getInstance().requestPair(new RequestParameters.Builder().setDeviceName("My car")
                .build(), listener);
        // There is no unique device id, so no screen starts; the single result counted below shows
        // that no answer is sent either.
        assertNull(shadowOf(app).getNextStartedActivity());

        DevicePairingManager.getInstance().requestPair(new RequestParameters.Builder().setDeviceName("My car")
                .setUniqueDeviceId("car-1").setPairing(true).build(), listener);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Resolving the intent fails unless the activity is declared in the manifest, so this
        // catches an undeclared screen.
        assertNotNull("the pairing screen is declared", app.getPackageManager().resolveActivity(started, 0));
        // The activity is built from the very intent the manager started, so it sees the same
        // extras.
        DevicePairingActivity pairing = Robolectric.buildActivity(DevicePairingActivity.class, started).setup().get();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        HomeUser.tapInWindow(question.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(pairing.isFinishing());
        assertEquals(1, results.size());
        // Allowing gives result code 0, and the extra carries car-1, the unique device id of the
        // asking device.
        assertEquals(0, results.get(0).getResultCode());
        assertEquals("car-1", results.get(0).getExtra());
    }
}
