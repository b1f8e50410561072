/*
 * Checks HiddenIconsMgr.isHidden against a package the launcher hides on its own, one given
 * through setHiddenIcons, and one in neither list. It also checks that passing null clears the
 * configured list.
 */
package com.huawei.android.launcher.appload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Which apps get no icon on the home screen: the launcher's fixed list and the configured one.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenIconsMgrTest {
    @Test
    public void fixedAndConfiguredPackagesAreHidden() {
        HiddenIconsMgr manager = HiddenIconsMgr.getInstance();
        manager.setHiddenIcons(Collections.singletonList(new ComponentName("com.example.tool", "com.example.tool.Main")));

        // This package is never passed to setHiddenIcons, so it is hidden through the fixed list.
        assertTrue(manager.isHidden("com.android.settings"));
        assertTrue(manager.isHidden("com.example.tool"));
        assertFalse(manager.isHidden("com.example.mail"));
        assertFalse(manager.isHidden(""));

        // The manager is a singleton, so this also leaves no configured package behind for later
        // tests.
        manager.setHiddenIcons(null);
        assertFalse(manager.isHidden("com.example.tool"));
    }
}
