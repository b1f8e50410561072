/*
 * Checks the answers that the DMSDP work-state provider gives through call(). Empty or unknown
 * method names give an empty Bundle. querySupportDefaultCarSound reports the car-sound default
 * held by the AudioDeviceChangeMgr singleton. getDmsdpWorkState reports 1 both before and after
 * that default is turned on. The provider reads the singleton, so tearDown resets it after each
 * test.
 */
package com.huawei.android.launcher.superlauncher.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The car audio service asks the provider whether car sound is the default and whether the
 * phone's audio stream (DMSDP) works.
 */
@RunWith(RobolectricTestRunner.class)
public class DmsdpWorkStateProviderTest {
    /**
     * Runs even when an assertion fails, so the singleton's state does not carry over into the
     * next test.
     */
    @After
    public void tearDown() {
        // The session ends the way the program ends it, which leaves no audio manager behind.
        AudioDeviceChangeMgr audio = AudioDeviceChangeMgr.getInstance();
        audio.setSupportDefaultCarSound(true);
        audio.dealSpLauncherDisConnected();
    }

    @Test
    public void callAnswersCarSoundAndWorkState() {
        // Set before the provider is built, so the context is in place when create() runs.
        SuperLauncherConfig.setContext(RuntimeEnvironment.getApplication());
        DmsdpWorkStateProvider provider = Robolectric.buildContentProvider(DmsdpWorkStateProvider.class).create().get();

        assertTrue(provider.call("", null, null).isEmpty());
        assertTrue(provider.call("unknown", null, null).isEmpty());

        // With a fallback of true, a missing key would fail this check, so the check proves the
        // key is present and false.
        assertFalse(provider.call("querySupportDefaultCarSound", null, null).getBoolean("isSupportDefaultCarSound", true));
        Bundle state = provider.call("getDmsdpWorkState", null, null);
        assertEquals("works whenever car sound is not the default", 1, state.getInt("dmsdp_work_state", -1));

        AudioDeviceChangeMgr.getInstance().setSupportDefaultCarSound(true);
        assertTrue(provider.call("querySupportDefaultCarSound", null, null).getBoolean("isSupportDefaultCarSound"));
        assertEquals("not suspended", 1, provider.call("getDmsdpWorkState", null, null).getInt("dmsdp_work_state", -1));
    }
}
