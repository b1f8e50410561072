/*
 * Stand-in for the vendor class android.view.HwViewRootImplEx (marks where a jank-prone scene of
 * the UI begins and ends), which no registry serves: each scene becomes an async trace section.
 */
package android.view;

import android.os.Trace;

public class HwViewRootImplEx {
    private static final String SECTION_PREFIX = "JankScene#";

    /**
     * Begins the scene. The level (how closely the system watches it) has no trace counterpart.
     */
    public static void setJankSceneStart(int scene, int level) {
        Trace.beginAsyncSection(SECTION_PREFIX + scene, scene);
    }

    public static void setJankSceneEnd(int scene) {
        Trace.endAsyncSection(SECTION_PREFIX + scene, scene);
    }
}
