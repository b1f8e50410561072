/*
 * Registers one listener twice with the manager singleton, then creates a non-home activity and a
 * home activity and counts the created callbacks the listener records. After the application's
 * onTerminate, a further home activity must add nothing. The listener filters by the simple class
 * name the application reports for its home launcher, which here has to be HomeActivity.
 */
package com.huawei.android.launcher.common.ui.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle listeners of the home launcher see only the home launcher activity, and stop listening
 * once the application terminates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ActivityLifecycleListenersManagerTest.App.class)
public class ActivityLifecycleListenersManagerTest {
    public static class App extends AbsBaseLauncherApplication {
    }

    /**
     * Home launcher activity for the test; its root view is the window's decor view.
     */
    public static class HomeActivity extends AbsBaseLauncherActivity {
        @Override
        public View getRootView() {
            return getWindow().getDecorView();
        }
    }

    public static class OtherActivity extends Activity {
    }

    /**
     * Records the simple class name of each activity it is told was created.
     */
    private static class HomeListener extends AbsBaseActivityLifecycleCallback {
        final List<String> mCreated = new ArrayList<>();

        @Override
        protected String getInterceptedActivitySimpleClassName() {
            return AbsBaseLauncherApplication.getHomeLauncherSimpleName();
        }

        @Override
        protected void doBusinessOnCreated(Activity activity, Bundle savedInstanceState) {
            mCreated.add(activity.getClass().getSimpleName());
        }
    }

    @Test
    public void homeListenersSeeOnlyTheHomeActivityUntilTerminate() {
        App app = (App) RuntimeEnvironment.getApplication();
        HomeListener listener = new HomeListener();
        ActivityLifecycleListenersManager.getInstance().registerListener(app, listener);
        // The same listener registered a second time; the single recorded creation below shows it
        // is not called twice.
        ActivityLifecycleListenersManager.getInstance().registerListener(app, listener);

        Robolectric.buildActivity(OtherActivity.class).create();
        Robolectric.buildActivity(HomeActivity.class).create();
        assertEquals(1, listener.mCreated.size());
        assertEquals("HomeActivity", listener.mCreated.get(0));

        // Terminating the application unhooks the listener, so the next home activity goes
        // unrecorded.
        app.onTerminate();
        Robolectric.buildActivity(HomeActivity.class).create();
        assertEquals(1, listener.mCreated.size());
    }
}
