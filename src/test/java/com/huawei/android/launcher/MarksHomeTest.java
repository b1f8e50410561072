package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.trustspace.TrustSpaceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Marks that the system and other apps set on the started home: Z5 (TrustSpace protects an app and
 * tells the home, then ends it), M1 (an app sets a count while an update holds the provider's load
 * lock: the call returns, the icon shows it).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class,
        qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarksHomeTest {
    private HwLauncher mHome;

    @Test
    public void marksFollowWhatTheSystemAndAppsSet() throws Exception {
        mHome = HomeUser.start();
        HomeSettles.settle(mHome);
        HomeUser.idle(1000);

        // Z5: TrustSpace protects Email and tells the home; then ends it (an empty extra is harmless)
        TrustSpaceManager.getDefault().setIntentProtected("com.android.email", true);
        mHome.sendBroadcast(new Intent("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE")
                .putExtra("ADD_TO_TRUSTSPACE", "com.android.email"));
        settle();
        assertEquals(List.of("Email"), titles(info -> info.isTrustSpaceApp));
        TrustSpaceManager.getDefault().setIntentProtected("com.android.email", false);
        mHome.sendBroadcast(new Intent("com.android.launcher.action.ADD_REMOVE_TRUSTSPACE")
                .putExtra("REMOVE_FROM_TRUSTSPACE", "com.android.email"));
        settle();
        assertEquals(List.of(), titles(info -> info.isTrustSpaceApp));

        // M1: a count is set while an update holds the provider's load lock
        Object loadLock = ReflectionHelpers.getStaticField(LauncherProvider.class, "LOAD_LOCK");
        AtomicBoolean done = new AtomicBoolean();
        Thread caller = new Thread(() -> {
            Bundle extras = new Bundle();
            extras.putString("package", "com.android.camera2");
            extras.putString("class", "com.android.camera.CameraLauncher");
            extras.putInt("badgenumber", 4);
            mHome.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge"),
                    "change_badge", null, extras);
            done.set(true);
        });
        synchronized (loadLock) {
            caller.start();
            caller.join(5000);
        }
        assertTrue("the badge call waited for the load lock", done.get());
        settle();
        assertEquals(4, ((ShortcutInfo) HomeUser.icon(mHome, "Camera").getTag()).getUnreadCount());
    }

    private void settle() {
        HomeUser.idle(1000);
        HomeSettles.settle(mHome);
        HomeUser.idle(1000);
    }

    private List<String> titles(java.util.function.Predicate<ShortcutInfo> marked) {
        List<String> found = new ArrayList<>();
        mHome.getWorkspace().getWorkspaceAndHotseatCellLayoutChildren().forEach(container -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child.getTag() instanceof ShortcutInfo && marked.test((ShortcutInfo) child.getTag())) {
                    found.add(String.valueOf(((ShortcutInfo) child.getTag()).getTitle()));
                }
            }
        });
        found.sort(null);
        return found;
    }
}
