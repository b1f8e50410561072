// README "Start": mvn -B -q test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
// (StartRunner matches none of surefire's default test names, so plain `mvn test` does not run it.)
package com.huawei.android.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * The host's start of the home: Robolectric does what Android does when the home is launched from
 * the manifest (the content providers, then LauncherApplication.onCreate, then the enabled home,
 * UniHomeLauncher, created, started and resumed), on a device with a few apps installed; then prints
 * what the home shows.
 * Only host work is here: the device's apps, the launch, waiting for the loader, reading the views.
 * The application is made at its first use (LazyApplication), so the apps are installed before it
 * starts, as on a device; native graphics, so that labels and text are measured as on Android (with
 * the legacy stand-in LauncherActivityInfo.getLabel trims every label away and gives the package).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = StartRunner.ResolvingLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    /** The apps of the device: package, activity, label. */
    public static final String[][] DEVICE_APPS = {
        {"com.android.camera2", "com.android.camera.CameraLauncher", "Camera"},
        {"com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery"},
        {"com.android.settings", "com.android.settings.Settings", "Settings"},
        {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator"},
        {"com.android.documentsui", "com.android.documentsui.LauncherActivity", "Files"},
        {"com.android.soundrecorder", "com.android.soundrecorder.SoundRecorder", "Recorder"},
        {"com.android.music", "com.android.music.MusicBrowserActivity", "Music"},
        {"com.android.email", "com.android.email.activity.Welcome", "Email"},
        {"com.android.browser", "com.android.browser.BrowserActivity", "Browser"},
        {"com.android.dialer", "com.android.dialer.main.impl.MainActivity", "Phone"},
        {"com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts"},
        {"com.android.messaging", "com.android.messaging.ui.conversationlist.ConversationListActivity", "Messaging"},
    };

    /** The preset layout as describe() prints it with all the device's apps installed. */
    public static final String PRESET_HOME = "Page 1\n"
            + "  (0,0) Camera\n"
            + "  (1,0) Gallery\n"
            + "  (2,0) Settings\n"
            + "  (3,0) folder \"Tools\": Calculator, Files, Recorder\n"
            + "  (0,1) Music\n"
            + "Page 2\n"
            + "  (0,0) Email\n"
            + "  (1,0) Browser\n"
            + "Page 3\n"
            + "Page 4\n"
            + "Dock\n"
            + "  (0) Phone\n"
            + "  (1) Contacts\n"
            + "  (2) Messaging\n";

    private static final long LOAD_TIMEOUT_MS = HomeSettles.DEADLINE_MS;

    @Test
    public void start() {
        installApps(DEVICE_APPS);
        HwLauncher home = startHome();
        System.out.println(describe(home));
    }

    /**
     * Android creates an app's content providers before Application.onCreate; Robolectric does it
     * only when asked (otherwise a provider is made at its first query).
     */
    public static class AndroidStart extends RobolectricTestRunner {
        public AndroidStart(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
                throws Throwable {
            TestEnvironment environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /**
     * LauncherApps.resolveActivity as Android answers it: the launchable activity of the intent's
     * component, when the user has it (Robolectric's LauncherApps leaves it to a service that is
     * not there and answers null).
     */
    @Implements(LauncherApps.class)
    public static class ResolvingLauncherApps extends ShadowLauncherApps {
        @Implementation
        protected LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                return null;
            }
            for (LauncherActivityInfo info : getActivityList(component.getPackageName(), user)) {
                if (component.equals(info.getComponentName())) {
                    return info;
                }
            }
            return null;
        }
    }

    /**
     * Installs launchable apps before the application starts (the system's context, since the
     * application is made at its first use).
     */
    public static void installApps(String[][] apps) {
        phoneCustomisation();
        Context system = (Context) ActivityThread.currentActivityThread().getSystemContext();
        LauncherApps launcherApps = system.getSystemService(LauncherApps.class);
        UserHandle user = Process.myUserHandle();
        for (String[] app : apps) {
            ComponentName component = new ComponentName(app[0], app[1]);
            ActivityInfo activity = shadowOf(system.getPackageManager()).addActivityIfNotPresent(component);
            activity.nonLocalizedLabel = app[2];
            activity.exported = true;
            IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
            launchable.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(system.getPackageManager()).addIntentFilterForActivity(component, launchable);
            LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                    ClassParameter.from(Context.class, system),
                    ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                            new ActivityInfo(activity), new IncrementalStatesInfo(false, 1f, 0L), user)));
            ((ShadowLauncherApps) Shadow.extract(launcherApps)).addActivity(user, info);
        }
    }

    /**
     * Starts the home as Android launches it (providers and application first, then create,
     * start, post-create, resume, visible) and waits until the loader has bound it.
     */
    public static HwLauncher startHome() {
        return startedHome().get();
    }

    /** The same, as the activity's controller (which plays the system's configuration changes to it). */
    public static org.robolectric.android.controller.ActivityController<? extends HwLauncher> startedHome() {
        Intent home = homeIntent();
        org.robolectric.android.controller.ActivityController<? extends HwLauncher> controller =
                Robolectric.buildActivity(homeActivity(home), home).setup();
        HwLauncher launcher = controller.get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + LOAD_TIMEOUT_MS;
        // The main looper runs only when idled here; the loader thread may wait for it, so the loader
        // is polled, never waited on.
        while (true) {
            main.idle();
            if (launcher.isFinishBindItem() && !launcher.getModel().isLoaderTaskRunning()
                    && shadowOf(LauncherModel.getWorkerLooper()).isIdle() && main.isIdle()) {
                return controller;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the home did not finish binding in " + LOAD_TIMEOUT_MS + " ms");
            }
            LockSupport.parkNanos(10_000_000L);
        }
    }

    /** The HOME intent as Android resolves it: to the package's enabled home activity. */
    public static Intent homeIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        if (resolved == null) {
            throw new AssertionError("no enabled home activity");
        }
        return home.setComponent(new ComponentName(app.getPackageName(), resolved.activityInfo.name));
    }

    /** The class of the home activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Class<? extends HwLauncher> homeActivity(Intent home) {
        try {
            return (Class<? extends HwLauncher>) Class.forName(home.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What the home shows: each page's items with their cells, each folder's apps, the dock. */
    public static String describe(Launcher launcher) {
        StringBuilder out = new StringBuilder();
        Workspace workspace = launcher.getWorkspace();
        int number = 0;
        for (int i = 0; i < workspace.getPageCount(); i++) {
            View page = workspace.getPageAt(i);
            if (page instanceof CellLayout) {
                out.append("Page ").append(++number).append('\n');
                for (ItemInfo item : items(((CellLayout) page).getShortcutsAndWidgets())) {
                    out.append("  (").append(item.getCellX()).append(',').append(item.getCellY()).append(") ")
                            .append(label(item)).append('\n');
                }
            }
        }
        out.append("Dock\n");
        for (ItemInfo item : items(launcher.getHotseat().getLayout().getShortcutsAndWidgets())) {
            out.append("  (").append(item.getCellX()).append(") ").append(label(item)).append('\n');
        }
        return out.toString();
    }

    private static List<ItemInfo> items(ViewGroup container) {
        List<ItemInfo> items = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                items.add((ItemInfo) tag);
            }
        }
        items.sort(Comparator.comparingInt(ItemInfo::getCellY).thenComparingInt(ItemInfo::getCellX));
        return items;
    }

    public static String label(ItemInfo item) {
        if (item instanceof FolderInfo) {
            List<ShortcutInfo> contents = new ArrayList<>(((FolderInfo) item).getFolderShortcutList());
            contents.sort(Comparator.comparingInt(ItemInfo::getCellY).thenComparingInt(ItemInfo::getCellX));
            List<String> apps = new ArrayList<>();
            for (ShortcutInfo app : contents) {
                apps.add(String.valueOf(app.getTitle()));
            }
            return "folder \"" + item.getTitle() + "\": " + String.join(", ", apps);
        }
        if (item instanceof LauncherAppWidgetInfo) {
            return "widget " + ((LauncherAppWidgetInfo) item).providerName;
        }
        return String.valueOf(item.getTitle());
    }

    /**
     * The customisation folder a phone of this kind has (launcher.cust.cfg_dirs, unless set): its
     * hw_launcher_default_config.xml gives the icon title size, which icon zoom scales from.
     */
    static void phoneCustomisation() {
        if (android.os.SystemProperties.get(com.huawei.cust.HwCfgFilePolicy.CFG_DIRS_PROPERTY, "").isEmpty()) {
            android.os.SystemProperties.set(com.huawei.cust.HwCfgFilePolicy.CFG_DIRS_PROPERTY,
                    customisationFolder("/device/xml/hw_launcher_default_config.xml"));
            // The home setting "cycle scroll" takes effect on such a phone.
            android.os.SystemProperties.set("hw_mc.launcher.setting_cycle_keep", "true");
        }
        // A device gives its screen density as a property, which MoreDpiAdapter scales sizes by (without it, 0 / 0).
        if (android.os.SystemProperties.get("ro.sf.lcd_density", "").isEmpty()) {
            android.os.SystemProperties.set("ro.sf.lcd_density", String.valueOf(android.content.res.Resources.getSystem()
                    .getDisplayMetrics().densityDpi));
        }
    }

    /**
     * The customisation folder (launcher.cust.cfg_dirs) of a test resource's xml file, relative to the working
     * directory: a property value holds at most 91 bytes, which the checkout's absolute path may pass.
     */
    public static String customisationFolder(String xmlResource) {
        java.nio.file.Path folder = java.nio.file.Paths.get(java.net.URI.create(String.valueOf(
                StartRunner.class.getResource(xmlResource)))).getParent().getParent();
        return java.nio.file.Paths.get("").toAbsolutePath().relativize(folder).toString();
    }
}
