/*
 * Starts the home with the device's apps and asks the launcher settings provider to dump with the
 * "--proto" argument into a temporary file. It then parses the file's bytes back as a
 * LauncherImpression. The checks look up a few apps by component and compare where they sit. Only
 * the file's bytes are examined; the text the dump writes to its PrintWriter is discarded.
 */
package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;
import com.huawei.android.launcher.model.nano.LauncherDumpProto$DumpTarget;
import com.huawei.android.launcher.model.nano.LauncherDumpProto$LauncherImpression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * H9: the system dumps the home's provider with --proto: the file holds the loaded model as a
 * LauncherImpression, one target an item, with its place (page, dock or folder; cell) and app.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DumpHomeTest {
    @Test
    public void theModelIsDumpedAsAProto() throws Exception {
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        HwLauncher home = StartRunner.startHome();
        android.content.ContentProvider provider = home.getContentResolver()
                .acquireContentProviderClient("com.huawei.android.launcher.settings").getLocalContentProvider();
        // The dump writes to a file descriptor, so a real temporary file gives it one that can be
        // read back after the stream closes.
        File file = File.createTempFile("launcher", ".dump");
        try (FileOutputStream out = new FileOutputStream(file)) {
            provider.dump(out.getFD(), new PrintWriter(new StringWriter()), new String[] {"--proto"});
        }
        LauncherDumpProto$LauncherImpression impression = MessageNano.mergeFrom(
                new LauncherDumpProto$LauncherImpression(), Files.readAllBytes(file.toPath()));
        Map<String, LauncherDumpProto$DumpTarget> byComponent = new HashMap<>();
        for (LauncherDumpProto$DumpTarget target : impression.targets) {
            // Keyed by component string; if two targets share a component, the later one replaces
            // the earlier in the map.
            byComponent.put(target.getComponent(), target);
        }
        LauncherDumpProto$DumpTarget camera = byComponent.get("com.android.camera2/com.android.camera.CameraLauncher");
        // Joining container type, page id and cell x and y with spaces lets one assertion check
        // all four: "1 0 0 0" is type 1, page 0, cell (0,0).
        assertEquals("1 0 0 0", camera.getContainerType() + " " + camera.getPageId() + " " + camera.getGridX()
                + " " + camera.getGridY());
        // Calculator and the dialer are expected under container types other than Camera's, each
        // checked by its number alone.
        assertEquals(3, byComponent.get("com.android.calculator2/.Calculator").getContainerType());
        assertEquals(2, byComponent.get("com.android.dialer/.main.impl.MainActivity").getContainerType());
        assertEquals("com.android.email", byComponent.get("com.android.email/.activity.Welcome").getPackageName());
    }
}
