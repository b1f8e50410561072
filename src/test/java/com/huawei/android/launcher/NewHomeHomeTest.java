package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.AttributionSource;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import com.huawei.android.launcher.newhomescreen.NewHomeRecommendActivity;
import com.huawei.android.launcher.newhomescreen.SecondaryRetentionDialogActivity;
import com.huawei.cust.HwCfgFilePolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A2: another app (the start-up guide) opens the new-home introduction; "enter new home" builds a
 * new home page from the preset in front of the user's pages, which all stay; "keep old" keeps
 * the layout as it is. Without the introduction video the screen closes at once. R6: the
 * experience-guide provider answers whether to show the choice.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class,
        shadows = {StartRunner.ResolvingLauncherApps.class, NewHomeHomeTest.DefaultHome.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewHomeHomeTest {
    /**
     * PackageManager.getHomeActivities as Android answers it (Robolectric answers null): the home
     * screens in the list, and the one the user made the default.
     */
    @Implements(className = "android.app.ApplicationPackageManager")
    public static class DefaultHome extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected ComponentName getHomeActivities(List<ResolveInfo> outActivities) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            outActivities.addAll(queryIntentActivities(intent, 0));
            List<IntentFilter> filters = new ArrayList<>();
            List<ComponentName> activities = new ArrayList<>();
            getPreferredActivities(filters, activities, null);
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).hasCategory(Intent.CATEGORY_HOME)) {
                    return activities.get(i);
                }
            }
            return null;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void enterNewHomeBuildsItFromThePresetAndKeepOldKeepsTheLayout() throws Exception {
        HwLauncher home = HomeUser.start();
        String before = StartRunner.describe(home);
        ActivityInfo declared = home.getPackageManager().getActivityInfo(
                new ComponentName(home, NewHomeRecommendActivity.class), PackageManager.GET_META_DATA);
        assertTrue("other apps start it", declared.exported);

        // No introduction video on this device: the screen closes and nothing changes.
        HwCfgFilePolicy.sCfgDirs = new String[] {folder.getRoot().getPath()};
        ActivityController<NewHomeRecommendActivity> noVideo =
                Robolectric.buildActivity(NewHomeRecommendActivity.class).setup();
        assertTrue(noVideo.get().isFinishing());

        File video = new File(folder.getRoot(), "media/newhomevideo/new_home_introduce_video.mp4");
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());

        // R6: a restore from an older system asks whether to show the choice; this home is the default.
        Settings.Secure.putInt(home.getContentResolver(), "old_device_emui_api_level", 27);
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "31");
        IntentFilter homes = new IntentFilter(Intent.ACTION_MAIN);
        homes.addCategory(Intent.CATEGORY_HOME);
        home.getPackageManager().addPreferredActivity(homes, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                StartRunner.homeIntent().getComponent());
        Uri guide = Uri.parse("content://com.huawei.android.launcher.experienceguide/isShowGuidePage");
        // The start-up guide asks; Robolectric's resolver passes no calling package, so it is set as Android's binder does.
        PackageInfo guideApp = new PackageInfo();
        guideApp.packageName = "com.huawei.hwstartupguide";
        guideApp.applicationInfo = new ApplicationInfo();
        guideApp.applicationInfo.packageName = guideApp.packageName;
        guideApp.applicationInfo.uid = Process.myUid();
        shadowOf(home.getPackageManager()).installPackage(guideApp);
        try (ContentProviderClient client = home.getContentResolver().acquireContentProviderClient(guide)) {
            ContentProvider provider = client.getLocalContentProvider();
            ReflectionHelpers.callInstanceMethod(provider, "setCallingAttributionSource", ClassParameter.from(
                    AttributionSource.class, new AttributionSource(Process.myUid(), guideApp.packageName, null)));
            try (Cursor cursor = provider.query(guide, null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("isNeedShow")));
            }
        }
        assertNull(home.getContentResolver().query(Uri.withAppendedPath(guide, "x"), null, null, null, null));

        // "Not now" opens the retention dialog, which back does not close; its "keep old" answers 3 to the
        // introduction: the layout stays, the choice is stored.
        NewHomeRecommendActivity keep = Robolectric.buildActivity(NewHomeRecommendActivity.class).setup().get();
        HomeUser.tapInWindow(keep.findViewById(R.id.choose_enter_old_home));
        HomeUser.idle(500);
        Intent toDialog = shadowOf(keep).getNextStartedActivityForResult().intent;
        SecondaryRetentionDialogActivity retention =
                Robolectric.buildActivity(SecondaryRetentionDialogActivity.class, toDialog).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(dialog.isShowing());
        HomeUser.tapInWindow(dialog.findViewById(R.id.negative_button));
        HomeUser.idle(500);
        assertTrue(retention.isFinishing());
        shadowOf(keep).receiveResult(toDialog, shadowOf(retention).getResultCode(), shadowOf(retention).getResultIntent());
        assertTrue(keep.isFinishing());
        assertFalse(keep.getSharedPreferences("launcher_flag", Activity.MODE_PRIVATE)
                .getBoolean("user_choice_result_for_new_home", true));
        HomeSettles.settle(home);
        assertEquals(before, StartRunner.describe(home));

        // "Enter new home": page 1 is made from the preset (its apps; no folder), the old pages follow.
        NewHomeRecommendActivity enter = Robolectric.buildActivity(NewHomeRecommendActivity.class).setup().get();
        HomeUser.tapInWindow(enter.findViewById(R.id.choose_enter_new_home));
        HomeUser.idle(500);
        assertTrue(enter.isFinishing());
        HomeSettles.settle(home);
        // The preset's page-1 apps move to the new page 1; the old home keeps the rest (the folder).
        assertEquals("Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (0,1) Music\n"
                + "Page 2\n"
                + "  (0,0) folder \"Tools\": Calculator, Files, Recorder\n"
                + "Page 3\n"
                + "  (0,0) Email\n"
                + "  (1,0) Browser\n"
                + "Page 4\n"
                + "Dock\n"
                + "  (0) Phone\n"
                + "  (1) Contacts\n"
                + "  (2) Messaging\n", StartRunner.describe(home));
        assertTrue(enter.getSharedPreferences("launcher_flag", Activity.MODE_PRIVATE)
                .getBoolean("user_choice_result_for_new_home", false));
    }
}
