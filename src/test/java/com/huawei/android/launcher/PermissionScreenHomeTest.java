package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * O3: the permission screen is declared for other apps to start; it asks the system manager for the permissions named, and
 * once they are granted starts the target; without permissions named it ends at once, cancelled. It
 * runs in the home's process (its application).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionScreenHomeTest {
    private static final ComponentName SCREEN = new ComponentName(RuntimeEnvironment.getApplication(),
            RequestPermissionActivity.class);

    @Test
    public void asksForThePermissionsThenStartsTheTarget() {
        // another app reaches it by name
        android.content.pm.ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent().setComponent(SCREEN), 0);
        assertNotNull(declared);
        assertTrue(declared.activityInfo.exported);
        // the caller's target asks for a URI grant, which the screen does not pass on
        Intent target = new Intent(Intent.ACTION_MAIN).setClassName("com.android.camera2",
                "com.android.camera.CameraLauncher").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ActivityController<RequestPermissionActivity> screen = Robolectric.buildActivity(
                RequestPermissionActivity.class, new Intent().setComponent(SCREEN)
                        .putExtra("request_permission", new String[] {Manifest.permission.CAMERA})
                        .putExtra("target_intent", target)).setup();
        ShadowActivity shadow = shadowOf(screen.get());
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals("huawei.intent.action.REQUEST_MULTI_PERMISSIONS", asked.intent.getAction());
        assertEquals("com.huawei.systemmanager", asked.intent.getPackage());

        // the user grants the permission in the system manager's screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, null);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(target.getComponent(), started.getComponent());
        assertEquals(0, started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void withoutPermissionsItEndsCancelled() {
        ActivityController<RequestPermissionActivity> screen = Robolectric.buildActivity(
                RequestPermissionActivity.class, new Intent().setComponent(SCREEN)).setup();
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
    }
}
