/*
 * Runs the drawer home under Robolectric with the work profile that WorkProfileHomeTest adds, then
 * drives it as a user would. One test removes the profile through the system's broadcasts and
 * checks the app list and its Work tab. The other places work apps on a page and in a folder,
 * restarts the home, and checks that taps start them as user 10. The UserStarts shadow adds each
 * Activity start made for another user to WorkLauncherApps.STARTED, so both kinds of start land in
 * one list. The private helpers read the list by walking its visible icons.
 */
package com.huawei.android.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;
import android.view.KeyEvent;
import android.view.View;

import com.huawei.android.launcher.HomeSettles;
import com.huawei.android.launcher.HomeUser;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.WorkProfileHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUserManager;

/**
 * H2 on the drawer home, with the work profile of WorkProfileHomeTest (user 10: Email, Docs, Chat): the
 * profile removed (MANAGED_PROFILE_REMOVED, USER_REMOVED), the list and its Work tab have none of them left.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, qualifiers = "w360dp-h780dp-xhdpi",
        shadows = WorkProfileHomeTest.WorkLauncherApps.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerWorkHomeTest {
    @Test
    public void removedProfileLeavesTheList() throws Exception {
        DrawerLauncher home = workDrawerHome();
        UserManager users = home.getSystemService(UserManager.class);
        // The list must be open for titles to find anything, because views skips views that are
        // not shown on screen.
        DrawerHomeTest.swipeUp(home);
        assertTrue(titles(home).containsAll(java.util.List.of("Chat", "Docs")));
        // Closes the list so that the later swipeUp opens it again, after the removal has settled.
        back(home);

        // the profile removed, as the system tells it
        users.removeUser(WorkProfileHomeTest.WORK);
        // MANAGED_PROFILE_REMOVED carries a UserHandle, while USER_REMOVED below carries the plain
        // int id 10, matching the user of WORK.
        home.sendBroadcast(new Intent(Intent.ACTION_MANAGED_PROFILE_REMOVED).putExtra(Intent.EXTRA_USER,
                WorkProfileHomeTest.WORK));
        home.sendBroadcast(new Intent(Intent.ACTION_USER_REMOVED).putExtra(Intent.EXTRA_USER_HANDLE, 10));
        // Lets the home handle both broadcasts before the list is opened again.
        HomeSettles.settle(home);
        DrawerHomeTest.swipeUp(home);
        WorkProfileHomeTest.shot(home, "/tmp/work-drawer-removed.png");
        // Email stays because the personal user has an Email of its own; only Chat and Docs, which
        // are work-only, drop out of the alphabetical list.
        assertEquals(java.util.List.of("Browser", "Calculator", "Camera", "Contacts", "Email", "Files", "Gallery",
                "Messaging", "Music", "Phone", "Recorder", "Settings"), titles(home));
        // the Work tab (shown until the home starts again, as updateWorkUser has it) lists none
        java.util.ArrayList<View> tab = new java.util.ArrayList<>();
        home.getAppsView().findViewsWithText(tab, "Work", View.FIND_VIEWS_WITH_TEXT);
        // tab.get(0) fails the test if no view with the text Work is shown.
        HomeUser.tapInWindow(tab.get(0));
        // Lets the tab switch finish before the list is read again.
        HomeUser.frames(home, 1500);
        assertEquals(java.util.List.of(), titles(home));
    }

    /**
     * H1, D1, O1 on the drawer home, on this host without FEATURE_TELEPHONY (wifi-only): Docs dragged
     * from the list to (2,1) and Chat onto Camera stay there after a restart (finish, HOME), and a tap on each starts
     * it as user 10.
     */
    @Test
    @Config(shadows = UserStarts.class)
    public void workAppsOnThePagesStayAfterARestart() throws Exception {
        DrawerLauncher home = workDrawerHome();
        com.huawei.android.launcher.CellLayout page =
                (com.huawei.android.launcher.CellLayout) home.getWorkspace().getPageAt(0);
        // The lambda gives the drop point, which is the centre of cell (2,1) on the first page.
        DrawerHomeTest.dragFromList(home, "Docs", () -> HomeUser.cellShown(home, page, 2, 1));
        // Dropping Chat on Camera's icon makes the folder that the description below calls Folder
        // 1.
        DrawerHomeTest.dragFromList(home, "Chat", () -> com.huawei.android.launcher.DockHomeTest.onPicture(home,
                HomeUser.icon(home, "Camera"), new int[2]));
        DrawerLauncher again = (DrawerLauncher) com.huawei.android.launcher.DockHomeTest.restart(home);
        HomeUser.frames(again, 1000);
        WorkProfileHomeTest.shot(again, "/tmp/work-drawer-restarted.png");
        String shown = StartRunner.describe(again);
        // The whole description is the failure message, so a mismatch shows what the restarted
        // home laid out.
        assertTrue(shown, shown.contains("Page 1\n  (0,0) folder \"Folder 1\": Camera, Chat\n") && shown.contains("  (2,1) Docs\n"));
        // Clears the starts made so far, so that only the two taps below are counted, in tap
        // order.
        WorkProfileHomeTest.WorkLauncherApps.STARTED.clear();
        HomeUser.tapInWindow(HomeUser.icon(again, "Docs"));
        java.util.ArrayList<View> chat = new java.util.ArrayList<>();
        // Chat sits inside the folder, so the folder is opened and Chat is looked up in the view
        // that open returns.
        com.huawei.android.launcher.DragHomeTest.open(again, HomeUser.icon(again, "Folder 1"))
                .findViewsWithText(chat, "Chat", View.FIND_VIEWS_WITH_TEXT);
        HomeUser.tapInWindow(chat.get(0));
        HomeUser.frames(again, 1000);
        assertEquals(java.util.List.of("com.example.docs.DocsActivity 10", "com.example.chat.ChatActivity 10"),
                WorkProfileHomeTest.WorkLauncherApps.STARTED);
    }

    /**
     * An app shortcut of another user started as Android starts it for the home (Activity.startActivityAsUser), the
     * component and user kept with the LauncherApps starts (Robolectric's keeps no user).
     */
    @org.robolectric.annotation.Implements(android.app.Instrumentation.class)
    public static class UserStarts extends org.robolectric.shadows.ShadowInstrumentation {
        @org.robolectric.annotation.Implementation
        protected android.app.Instrumentation.ActivityResult execStartActivity(Context who, android.os.IBinder thread,
                android.os.IBinder token, String target, Intent intent, int requestCode, android.os.Bundle options,
                android.os.UserHandle user) {
            // Records the class and user id in the same form as the LauncherApps starts, for
            // example "com.example.chat.ChatActivity 10", then lets Robolectric's own handling go
            // on.
            WorkProfileHomeTest.WorkLauncherApps.STARTED.add(intent.getComponent().getClassName() + " " + user.getIdentifier());
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options, user);
        }
    }

    /** The drawer home made the HOME with the work profile, the phone's user unlocked after the start. */
    private static DrawerLauncher workDrawerHome() {
        DrawerLauncher home = DrawerHomeTest.drawerHome(WorkProfileHomeTest::addWorkProfile);
        // The personal user is marked running and unlocked only after the home has started;
        // settling afterwards lets the home react to that state.
        shadowOf(home.getSystemService(UserManager.class)).setUserState(android.os.Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        HomeSettles.settle(home);
        return home;
    }

    private static void back(DrawerLauncher home) {
        // Sends a full press, down and then up, to the decor view, so the back key reaches the
        // open list.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        HomeUser.frames(home, 1000);
    }

    /**
     * Titles come in the order of the tree walk, which gives the list's order on screen.
     */
    private static java.util.List<String> titles(DrawerLauncher home) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (View view : views(home.getAppsView(), new java.util.ArrayList<>())) {
            titles.add(((android.widget.TextView) view).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first shown list icon whose label matches title exactly, and fails with an
     * AssertionError otherwise.
     */
    private static View icon(DrawerLauncher home, String title) {
        for (View view : views(home.getAppsView(), new java.util.ArrayList<>())) {
            if (title.equals(((android.widget.TextView) view).getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no " + title + " in the list");
    }

    private static java.util.List<View> views(View view, java.util.List<View> out) {
        // A hidden or off-screen view ends the walk for its whole subtree, so icons scrolled out
        // of sight are left out.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return out;
        }
        // The walk does not go below a BubbleTextView, so each icon adds one entry.
        if (view instanceof com.huawei.android.launcher.BubbleTextView) {
            out.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
