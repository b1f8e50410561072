/*
 * Shows conflict dialogs from the P2pBusinessConflict singleton on a Robolectric activity and
 * drives them through the main looper. An empty device id shows nothing. A HiCall conflict shows
 * the call-transfer message, and its positive button confirms. A type 1 dialog for an unlisted
 * business shows the generic message, survives onOverviewExit, and is dismissed by onDeviceRemoved
 * for its own device. The callback records each choice in order.
 */
package com.huawei.android.launcher.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.superrecents.move.ConflictCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Before a hop that would break another connection, the user is asked; the dialog names what
 * breaks and reports the choice, and goes away with the device it was about.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pBusinessConflictTest {
    @Test
    public void dialogNamesTheConflictAndReportsTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        ConflictCallback callback = new ConflictCallback() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        P2pBusinessConflict conflict = P2pBusinessConflict.getInstance();
        // With no device id, showDialog shows nothing and returns false.
        assertFalse(conflict.showDialog(activity, 0, "", "HiCall", callback));

        assertTrue(conflict.showDialog(activity, 0, "pad-1", "HiCall", callback));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.business_conflict_call_transfer),
            shadowOf(dialog).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        HomeUser.tapInWindow(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Runs the tap's queued work, so confirm is recorded before the next dialog opens.
        shadowOf(Looper.getMainLooper()).idle();

        // A dialog of type 1 outlives the overview, but not its device.
        assertTrue(conflict.showDialog(activity, 1, "pad-2", "SomethingNew", callback));
        AlertDialog kept = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.business_conflict_other), shadowOf(kept).getMessage().toString());
        conflict.onOverviewExit();
        assertTrue(kept.isShowing());
        conflict.onDeviceRemoved("pad-2");
        // Runs the looper so the removal's dismissal and cancel callback take effect before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(kept.isShowing());
        // Confirm comes from the tap on the first dialog; cancel comes from the second dialog
        // going away with its device.
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
    }
}
