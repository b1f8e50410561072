package com.huawei.android.launcher.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.castworkspace.CastLauncherActivity;
import com.huawei.android.launcher.castworkspace.component.app.CastBubbleTextViewLayout;
import com.huawei.android.launcher.castworkspace.component.cardview.smallfolder.CastSmallFolderView;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderWorkspaceView;
import com.huawei.android.launcher.castworkspace.view.CastPageLayout;
import com.huawei.android.launcher.superlauncher.collaboration.SourceCollaboration;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.dm.OneHopTagWaitingActivity;
import com.huawei.android.launcher.superlauncher.dm.OnehopTagPairingActivity;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.utils.thread.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The source provider's calls against cars that come near, which build the session with the phone over
 * the soft bus (SinkDevice plays each car).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperLauncherCallHomeTest {
    private static final Uri SOURCE = Uri.parse("content://com.huawei.android.launcher.super_launcher_source_signature");

    /** Runs the main thread until the condition holds (the other threads work meanwhile). */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + com.huawei.android.launcher.HomeSettles.DEADLINE_MS;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(20_000_000L);
        }
    }

    private static Bundle call(String method, Bundle extras) {
        return RuntimeEnvironment.getApplication().getContentResolver().call(SOURCE, method, null, extras);
    }

    private static Bundle device(String id) {
        Bundle device = new Bundle();
        device.putString("sink_network_id", id);
        return device;
    }

    private static boolean connected() {
        return call("querySuperLauncherState", null).getBoolean("is_super_launcher_avaiable");
    }

    private static final Uri CAR_AUDIO = Uri.parse("content://com.huawei.android.launcher.dmsdpworkstate");

    private static boolean carSound() {
        return RuntimeEnvironment.getApplication().getContentResolver().call(CAR_AUDIO, "querySupportDefaultCarSound",
            null, null).getBoolean("isSupportDefaultCarSound");
    }

    private static long calls(SinkDevice car, String call) {
        return car.mCalls.stream().filter(c -> c.startsWith(call)).count();
    }

    private static void untilCalled(SinkDevice car, String call) {
        until("the car hears " + call + ": " + car.mCalls, () -> car.mCalls.stream().anyMatch(c -> c.startsWith(call)));
    }

    /** The cast desktop's tile of the app. */
    private static View castApp(View view, String title) {
        if (view instanceof CastBubbleTextViewLayout && ((CastBubbleTextViewLayout) view).getItemInfo() != null
            && String.valueOf(((CastBubbleTextViewLayout) view).getItemInfo().getMetaData()).contains("'" + title + "'")) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = castApp(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The contrast (as WCAG reckons it) of the text's colour, drawn over what the window draws just
     * before its first line (over a black fill), with that backdrop.
     */
    private static double besideContrast(View window, android.widget.TextView text) {
        android.graphics.Bitmap drawn = drawn(window);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int beside = drawn.getPixel(at[0] + text.getTotalPaddingLeft() + (int) text.getLayout().getLineLeft(0) - 8,
            at[1] + text.getTotalPaddingTop() + text.getLayout().getLineBottom(0) / 2);
        return androidx.core.graphics.ColorUtils.calculateContrast(
            androidx.core.graphics.ColorUtils.compositeColors(text.getCurrentTextColor(), beside), beside);
    }

    /** What the window draws (over a black fill). */
    private static android.graphics.Bitmap drawn(View window) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
            android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(drawn);
        canvas.drawColor(0xFF000000);
        window.draw(canvas);
        return drawn;
    }

    private static String waitText(AlertDialog dialog) {
        return String.valueOf(((android.widget.TextView) dialog.findViewById(
            com.huawei.android.launcher.superlauncher.R.id.text_content)).getText());
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * SD1, SD3 and SD4: state, build (the car's own calls and the car audio state), returnHome, a tap on
     * the cast desktop (blocked while the car drives), the tag pairing while connected (SD2), seize by
     * another car, disconnect, and the tag pairing after it: Allow builds the session again (SD2).
     */
    @Test
    public void callsAgainstNearbyCars() {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        StartRunner.startHome();
        until("the home started", () -> SuperLauncherConfig.getAppContext() != null);
        assertFalse(call("querySuperLauncherState", null).getBoolean("is_super_launcher_avaiable", true));
        assertFalse(carSound());
        SinkDevice car = new SinkDevice("car-1", "My car", Arrays.asList("com.android.music", "com.android.browser"));
        until("the car is found", () -> FeatureEnablerManager.getInstance().getSourceDeviceController()
            .getDevice("car-1").isPresent());
        // a disconnect with no session is refused, and so is a device that is not near
        assertFalse(call("disconnectSuperLauncher", device("car-1")).getBoolean("is_succeed", true));
        assertFalse(call("buildSuperLauncher", device("car-9")).getBoolean("is_succeed", true));
        // the device is found through the device manager, the car accepts and builds the session
        assertTrue(call("buildSuperLauncher", device("car-1")).getBoolean("is_succeed"));
        untilCalled(car, "apps");
        Bundle state = call("querySuperLauncherState", null);
        assertTrue(state.getBoolean("is_super_launcher_avaiable"));
        assertEquals("car-1", state.getString("current_sink_device_id"));
        assertEquals("CarScreen", state.getString("current_sink_device_model"));
        assertEquals(240, state.getInt("current_sink_device_dpi"));
        // the phone answered the car's connecting data, took its sound as the default and its apps
        assertTrue(car.mCalls.toString(), car.mCalls.get(1).startsWith("connecting 0 {") && car.mCalls.get(1)
            .contains("\"supportDefaultCarSound\":1"));
        assertTrue(carSound());
        assertEquals(Arrays.asList("com.android.music", "com.android.browser"),
            call("queryAppList", null).getStringArrayList("visible_app_list"));
        call("returnHome", null);
        untilCalled(car, "returnHome");

        // SD4: the cast desktop, which the collaboration service starts on the car's display (1920 x 1080
        // px, at the density of the home's resources, which Robolectric gives the activity whatever its
        // display), shows the home; a tap on Music asks the car for its collaboration session first, then
        // (tapped again) has the collaboration centre start Music on the car; a tap on the Tools folder
        // opens it with its apps. The labels and the folder's title read on the desktop's panels.
        int display = ShadowDisplayManager.addDisplay("w960dp-h540dp-xhdpi");
        ActivityController<CastLauncherActivity> starting = Robolectric.buildActivity(CastLauncherActivity.class,
            new Intent(), ActivityOptions.makeBasic().setLaunchDisplayId(display).toBundle());
        // Host gap: Robolectric gives the activity the default display's metrics, whatever its display;
        // the cast desktop sizes its pages from them as it starts (the old ones are put back after).
        DisplayMetrics metrics = starting.get().getResources().getDisplayMetrics();
        DisplayMetrics castMetrics = new DisplayMetrics();
        RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplay(display)
            .getRealMetrics(castMetrics);
        int[] kept = {metrics.widthPixels, metrics.heightPixels};
        metrics.widthPixels = castMetrics.widthPixels;
        metrics.heightPixels = castMetrics.heightPixels;
        CastLauncherActivity cast = starting.setup().get();
        metrics.widthPixels = kept[0];
        metrics.heightPixels = kept[1];
        View music = castApp(cast.getWindow().getDecorView(), "Music");
        HomeUser.tapInWindow(music);
        untilCalled(car, "requestCollaborationSessionId");
        assertEquals(0, car.mStarted.size());
        // that start is dropped; the next tap, once the phone holds the car's answer, starts Music
        until("the phone holds the car's collaboration session",
            () -> ReflectionHelpers.getField(SourceCollaboration.getInstance(), "mSessionId") != null);
        HomeUser.tapInWindow(music);
        until("Music starts on the car", () -> !car.mStarted.isEmpty());
        assertEquals(Arrays.asList("com.android.music"), car.mStarted);
        // SD3: the car's display is the session's cast display (the system marks it so); while the car
        // drives, a tap on Music is blocked there and the car shows its driving-safety dialog; once the
        // car stops, Music starts.
        car.mDisplay = display;
        SystemProperties.set("hw.multi.window.cast.displays", "+" + display + ",");
        car.drive(true);
        untilCalled(car, "driving 0");
        HomeUser.tapInWindow(music);
        untilCalled(car, "notifyUserDialog com.android.music");
        // confirmed on the car, the start is asked of the collaboration centre and refused by the system
        until("the start asked while driving", () -> calls(car, "startAppCollaboration") == 2);
        assertEquals(1, car.mStarted.size());
        car.drive(false);
        until("the phone hears the car stopped", () -> calls(car, "driving") == 2);
        // The phone takes a start as opening for 3 s unless the centre answers (the refused one had no answer)
        // and drops a tap meanwhile: the tap comes after them.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        shadowOf(Executors.OFFLOAD_EXECUTOR.getLooper()).idle();
        HomeUser.tapInWindow(music);
        until("Music starts on the car after driving", () -> car.mStarted.size() == 2);
        View desktop = cast.getWindow().getDecorView();
        assertEquals(null, find(desktop, CastFolderWorkspaceView.class));
        // Music's label reads on the desktop's panel (the car gives no wallpaper blur: light titles)
        assertTrue(besideContrast(desktop, (android.widget.TextView) find(music, android.widget.TextView.class)) >= 4.5);
        HomeUser.tapInWindow(find(desktop, CastSmallFolderView.class));
        // the folder opens over the page it stands on, with its apps, and the desktop behind it dims
        View page = find(desktop, CastPageLayout.class);
        until("the Tools folder opens with its apps", () -> {
            CastFolderWorkspaceView folder = (CastFolderWorkspaceView) find(desktop, CastFolderWorkspaceView.class);
            View calculator = folder == null ? null : castApp(folder, "Calculator");
            if (calculator == null || castApp(folder, "Files") == null || castApp(folder, "Recorder") == null
                || castApp(folder, "Music") != null || page.getAlpha() > 0.5f) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return false;
            }
            int[] pageAt = new int[2];
            int[] appAt = new int[2];
            page.getLocationOnScreen(pageAt);
            calculator.getLocationOnScreen(appAt);
            return appAt[0] >= pageAt[0] && appAt[0] + calculator.getWidth() <= pageAt[0] + page.getWidth();
        });
        // and so does the open folder's title
        android.widget.TextView title = find(desktop, CastFolderWorkspaceView.class).findViewById(
            com.huawei.android.launcher.castworkspace.R.id.all_app_title);
        assertEquals("Tools", String.valueOf(title.getText()));
        assertTrue(besideContrast(desktop, title) >= 4.5);
        // opened, the folder's panel hides the page under it: Camera's label there leaves no mark
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View camera = find(castApp(page, "Camera"), android.widget.TextView.class);
        android.graphics.Bitmap open = drawn(desktop);
        camera.setVisibility(View.INVISIBLE);
        assertTrue("Camera's label shows through the open folder", open.sameAs(drawn(desktop)));
        camera.setVisibility(View.VISIBLE);
        // another car: a build is refused while the first is connected, a seize takes the session over
        SinkDevice other = new SinkDevice("car-2", "Other car", Arrays.asList("com.android.music"));
        until("the other car is found", () -> FeatureEnablerManager.getInstance().getSourceDeviceController()
            .getDevice("car-2").isPresent());
        assertFalse(call("buildSuperLauncher", device("car-2")).getBoolean("is_succeed", true));
        // SD2: the tag service opens the tag pairing for a car while car-1 is connected: for car-1 it says
        // so, for car-2 that another device is connected; without a device id it closes without a word.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(OnehopTagPairingActivity.class, new Intent()).create();
        assertEquals(toasts, ShadowToast.shownToastCount());
        Robolectric.buildActivity(OnehopTagPairingActivity.class, new Intent().putExtra("NETWORKID", "car-1")).create();
        assertEquals("Already connected to this device", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(OnehopTagPairingActivity.class, new Intent().putExtra("NETWORKID", "car-2")).create();
        assertEquals("Another device is connected. Disconnect it first", ShadowToast.getTextOfLatestToast());
        assertTrue(call("seizeSuperLauncher", device("car-2")).getBoolean("is_succeed"));
        untilCalled(other, "apps");
        untilCalled(car, "notifySinkDisconnect");
        until("the other car holds the session", () -> "car-2".equals(call("querySuperLauncherState", null)
            .getString("current_sink_device_id")));
        assertEquals(Arrays.asList("com.android.music"), call("queryAppList", null).getStringArrayList("visible_app_list"));
        assertTrue(call("disconnectSuperLauncher", device("car-2")).getBoolean("is_succeed"));
        untilCalled(other, "notifySinkDisconnect");
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        until("the session ends", () -> !connected());

        // SD2, the waiting screen: the tag service (another app) opens it by name, as it opens the tag pairing
        // (declared exported); without a result code it closes; with 1000 it asks to confirm on the other
        // device, and the service's next intent (the car refused) shows the failure; the tag pairing closes it.
        Intent waiting = new Intent().setComponent(new android.content.ComponentName(
            RuntimeEnvironment.getApplication(), OneHopTagWaitingActivity.class));
        assertTrue("the waiting screen is exported", RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity(waiting, 0).activityInfo.exported);
        assertTrue(Robolectric.buildActivity(OneHopTagWaitingActivity.class, waiting).setup().get().isFinishing());
        ActivityController<OneHopTagWaitingActivity> wait = Robolectric.buildActivity(OneHopTagWaitingActivity.class,
            new Intent(waiting).putExtra("AUTH_RESULT_CODE", 1000)).setup();
        AlertDialog waitDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm the connection on the other device.", waitText(waitDialog));
        // The message reads on the dialog's panel, drawn beside it (over a dark fill).
        assertTrue(besideContrast(waitDialog.getWindow().getDecorView(),
            waitDialog.findViewById(com.huawei.android.launcher.superlauncher.R.id.text_content)) >= 4.5);
        // Its window has no title bar and is translucent (drawn, it leaves what is behind it), and the
        // service's next start goes to the one screen.
        assertNull(wait.get().getActionBar());
        View decor = wait.get().getWindow().getDecorView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
            android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(drawn));
        assertEquals(0, android.graphics.Color.alpha(drawn.getPixel(decor.getWidth() / 2, decor.getHeight() / 2)));
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication()
            .getPackageManager().resolveActivity(waiting, 0).activityInfo.launchMode);
        wait.pause().newIntent(new Intent(waiting).putExtra("AUTH_RESULT_CODE", 1)).resume();
        assertEquals("The other device did not allow the connection.", waitText(waitDialog));
        assertFalse(wait.get().isFinishing());

        // SD2 after the disconnect: the tag service opens the tag pairing for car-1, the user taps Allow; the
        // pairing screen closes (the system destroys it), the phone tells the car its state and, on the car's
        // answer, builds the session with it again.
        ActivityController<OnehopTagPairingActivity> tag = Robolectric.buildActivity(OnehopTagPairingActivity.class,
            new Intent().putExtra("NETWORKID", "car-1").putExtra("EXTENDINFO", "My car")).setup();
        assertTrue(wait.get().isFinishing());
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        ShadowLooper.idleMainLooper();
        HomeUser.tapInWindow(question.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertTrue(tag.get().isFinishing());
        tag.pause().stop().destroy();
        untilCalled(car, "notifyDeviceState");
        until("car-1 holds the session again", () -> connected() && "car-1".equals(call("querySuperLauncherState",
            null).getString("current_sink_device_id")));
    }
}
