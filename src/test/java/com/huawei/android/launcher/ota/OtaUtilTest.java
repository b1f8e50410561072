/*
 * Tests OtaUtil.isDigestChanged against a file in the app's files directory. Each check compares
 * the file's content with what the previous check recorded under the given key. The file is
 * checked twice, rewritten, then checked twice again, and finally an empty path and a null key are
 * tried.
 */
package com.huawei.android.launcher.ota;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * After a system update the launcher re-applies a configuration file only when its content
 * changed since the last check.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configIsChangedOnFirstCheckAndAfterItsContentChanges() throws Exception {
        File config = new File(context.getFilesDir(), "default_layout.xml");
        Files.write(config.toPath(), "<favorites/>".getBytes(StandardCharsets.UTF_8));
        String path = config.getAbsolutePath();

        // Nothing is recorded yet under layout_digest, so the first check reports a change; the
        // second check on the same content finds a match and returns false.
        assertTrue(OtaUtil.isDigestChanged(context, path, "layout_digest"));
        assertFalse(OtaUtil.isDigestChanged(context, path, "layout_digest"));

        Files.write(config.toPath(), "<favorites><app/></favorites>".getBytes(StandardCharsets.UTF_8));
        // The rewritten content differs from what was recorded, so exactly one check reports the
        // change.
        assertTrue(OtaUtil.isDigestChanged(context, path, "layout_digest"));
        assertFalse(OtaUtil.isDigestChanged(context, path, "layout_digest"));

        // Bad arguments never count as a change.
        assertFalse(OtaUtil.isDigestChanged(context, "", "layout_digest"));
        // A null key returns false, just as the empty path above does.
        assertFalse(OtaUtil.isDigestChanged(context, path, null));
    }
}
