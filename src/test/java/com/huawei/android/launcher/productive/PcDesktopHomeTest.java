package com.huawei.android.launcher.productive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.pm.ShortcutInfo;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.os.Trace;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DeepShortcutHomeTest;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.StartRunner;
import com.huawei.android.launcher.productive.dock.view.PcBubbleLayout;
import com.huawei.android.launcher.quickstep.HostTasks;
import com.huawei.android.launcher.quickstep.SystemUiSide;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.productive.allapp.PcAllAppsContainerView;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcTaskView;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * PC5: the PC desktop's pages are laid out on the PC grid (the PC cell calculator's cells, on a 4K
 * monitor of 160 dpi: 6 x 5 cells of 390 x 355 px), so that a touch reaches an icon: a tap, as
 * touches on the desktop's window, on the icon's image, opens the app; a tap on an empty cell opens
 * nothing and puts the desktop's window away; the icons stand packed in reading order (Music, at
 * (0,1) of the preset, after the folder Tools), and a tap on Music starts it; an app's image is drawn
 * at the PC icon size; the folder's icon draws its apps in an icon's square, its name under them, as
 * low in its cell as an app's image, the app's label at the size of the folder's name; a
 * tap on a folder opens it in the middle of the desktop with its apps in its cells, a tap on one of
 * them opens it, a tap on its add button opens the dialog that adds the apps tapped there to it, and a
 * tap outside the folder closes it. PC7: the dock shows its fixed buttons and pinned apps;
 * the app the phone showed, pinned by a right click, carries the phone's mark until its window closes.
 * PC6: a right click on an icon opens its menu, whose rows, named for what they do, pin the app to the
 * dock (once) and, asked "Uninstall ...?", ask the installer to uninstall it (the data box ticked, with its data), under the app's published shortcuts, whose row starts its
 * shortcut and closes the menu; a right click on a plain folder opens no menu; a right click on a result of
 * the apps panel's search opens that result's menu, search after search. L3: a tap on a download's
 * placeholder pauses the download at the market, another resumes it. PC9: the dock's recents button
 * shows the newest cards and clear all though the tasks are listed late; a tap on the oldest card
 * starts its task; a tap on a card's padlock locks its task on the PC (drawn closed), a second unlocks
 * it, and clear all spares the task locked so (not one locked on the phone alone).
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(qualifiers = PcDesktopHomeTest.PC_MONITOR, application = LauncherApplication.class,
        shadows = {PcDesktopHomeTest.Shortcuts.class, PcSystemHomeTest.Wallpapers.class, SystemUiSide.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcDesktopHomeTest {
    /**
     * The PC display, which Robolectric gives no configuration of its own: the activity on it takes
     * the app's (a host gap), so the app's is the monitor's.
     */
    static final String PC_MONITOR = "w3840dp-h2160dp-land-mdpi";

    /**
     * Robolectric's LauncherApps refuses queries for other than dynamic and pinned shortcuts (the
     * icon menu asks for an app's manifest shortcuts too); the device's apps publish none.
     */
    @Implements(LauncherApps.class)
    public static class Shortcuts extends StartRunner.ResolvingLauncherApps {
        @Implementation
        @Override
        protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
            ReflectionHelpers.setField(query, "mQueryFlags",
                    LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
            return super.getShortcuts(query, user);
        }

        /** Android starts the shortcut's intent for the home (Robolectric refuses). */
        @Implementation
        @Override
        protected void startShortcut(String packageName, String id, android.graphics.Rect bounds,
                android.os.Bundle options, UserHandle user) {
            LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery().setPackage(packageName)
                    .setShortcutIds(List.of(id));
            for (ShortcutInfo shortcut : getShortcuts(query, user)) {
                RuntimeEnvironment.getApplication().startActivity(
                        new Intent(shortcut.getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Test
    public void desktopIconsAreLaidOutAndTakeTouches() throws Exception {
        Trace.setAppTracingAllowed(false);
        // A product of China's region, whose menu asks before it uninstalls (an oversea one asks the system at once).
        org.robolectric.shadows.ShadowSystemProperties.override("ro.product.locale.region", "CN");
        StartRunner.installApps(StartRunner.DEVICE_APPS);
        PcSystemHomeTest.setWallpaper(android.graphics.Color.BLUE);
        StartRunner.startHome();
        PcHost.installProductiveSplit();
        PcHost.phoneShows(StartRunner.DEVICE_APPS[0]);
        PcHost.bindPcHomeService(ShadowDisplayManager.addDisplay("w3840dp-h2160dp-mdpi"));
        PcHomeLauncher pcHome = (PcHomeLauncher) PcHost.launchStartedActivity();
        PcHost.waitForDesktop(pcHome);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The start of the PC home itself (the host took it from the list of starts for results).
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        View gallery = PcHost.findIcon(pcHome, "Gallery");
        assertEquals(390, gallery.getWidth());
        assertEquals(355, gallery.getHeight());
        // The app's image is drawn at the PC icon size (141 px), under its cell's top padding.
        Bitmap galleryDrawn = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888);
        gallery.draw(new Canvas(galleryDrawn));
        int pcIconSize = (int) PcCellNumCalculator.getInstance(pcHome).getIconSize(false);
        assertNotEquals(0, Color.alpha(galleryDrawn.getPixel(gallery.getWidth() / 2 - pcIconSize / 2 + 5,
                gallery.getPaddingTop() + pcIconSize - 5)));
        View window = pcHome.getPcHomeDialog().getWindow().getDecorView();
        int[] at = new int[2];
        gallery.getLocationInWindow(at);
        // On the icon's image, under its cell's top padding.
        int iconY = at[1] + gallery.getPaddingTop() + (int) PcCellNumCalculator.getInstance(pcHome).getIconSize(false) / 2;
        tap(window, at[0] + gallery.getWidth() / 2, iconY);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity"),
                opened.getComponent());
        // PC4: Music (at (0,1) of the preset) stands packed after the folder Tools, where the desktop's
        // hit test takes the fifth icon to be: a tap on it starts it.
        View music = PcHost.findIcon(pcHome, "Music");
        assertEquals(music, ((PcCellLayout) pcHome.getWorkspace().getPageAt(0)).getChildAt(4, 0));
        music.getLocationInWindow(at);
        tap(window, at[0] + music.getWidth() / 2, iconY);
        assertEquals(new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        gallery.getLocationInWindow(at);

        // PC7: the dock holds its two fixed buttons (apps, recents) and, of its default pinned apps,
        // those on the device (Gallery).
        ViewGroup pinnedDock = pcHome.getDockController().getAllLinearLayoutContainers().get(1);
        assertEquals(3, pinnedDock.getChildCount());
        assertEquals("com.android.gallery3d", ((ItemInfo) ((ViewGroup) pinnedDock.getChildAt(2)).getChildAt(0).getTag())
                .getTargetComponent().getPackageName());
        // The phone showed Camera when PC mode started: it stands among the running apps with the phone's mark.
        ViewGroup running = pcHome.getDockController().getAllLinearLayoutContainers().get(0);
        assertEquals("Camera", String.valueOf(((PcBubbleLayout) running.getChildAt(0)).getBubbleTextView().getInfo().getTitle()));

        // PC6: a right click on Camera opens its menu: a row that pins it to the dock, a row that
        // uninstalls it, each named (words and icon) for what it does. PC7: pinned, Camera carries the
        // phone's mark in the pinned apps until the PC mode tells that its phone window has closed.
        View camera = PcHost.findIcon(pcHome, "Camera");
        int[] cameraAt = new int[2];
        camera.getLocationInWindow(cameraAt);
        int[] cameraIcon = {cameraAt[0] + camera.getWidth() / 2, cameraAt[1] + camera.getPaddingTop() + 10};
        rightClick(window, cameraIcon[0], cameraIcon[1]);
        ViewGroup menu = openMenu();
        assertEquals(2, menu.getChildCount());
        assertEquals("Pin to dock", rowName(menu, 0));
        assertEquals("Uninstall", rowName(menu, 1));
        assertEquals(R.drawable.pc_ic_add_to_dock, shadowOf(rowIcon(menu, 0).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pc_ic_uninstall, shadowOf(rowIcon(menu, 1).getDrawable()).getCreatedFromResId());
        clickRow(menu, 0);
        assertEquals(4, pinnedDock.getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View phoneMark = pinnedDock.getChildAt(3).findViewById(R.id.img_dock_icon);
        assertTrue(phoneMark.isShown());
        PcHost.phoneWindowCloses("com.android.camera2");
        assertFalse(phoneMark.isShown());
        assertEquals(4, pinnedDock.getChildCount());
        // Pinned, Camera's menu offers no second pin: its one row uninstalls it: it asks
        // 'Uninstall "Camera"?'; Camera holds 3 MB of data, whose box, tapped, ticks, and REMOVE asks the
        // installer to delete Camera with its data.
        com.huawei.android.launcher.UninstallHomeTest.appData(pcHome, 3_000_000L, "com.android.camera2");
        rightClick(window, cameraIcon[0], cameraIcon[1]);
        menu = openMenu();
        assertEquals("Uninstall", rowName(menu, 1));
        assertEquals(0, ((ViewGroup) menuRow(menu, 0)).getChildCount());
        clickRow(menu, 1);
        android.widget.CheckBox box = ShadowDialog.getLatestDialog().findViewById(R.id.delete_user_data_checkbox);
        assertEquals("Also delete the app's data (3.00 MB)", box.getText().toString());
        box.getLocationInWindow(at);
        tap(box.getRootView(), at[0] + box.getWidth() / 2, at[1] + box.getHeight() / 2);
        answerUninstall("Uninstall \"Camera\"?", android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, pinnedDock.getChildCount());
        assertEquals("[com.android.camera2] keep [false]", uninstallRequest());

        // A right click on the folder Tools opens no menu: a plain folder offers no row (only a
        // continuity folder's menu removes it).
        View tools = PcHost.findIcon(pcHome, "Tools");
        int[] toolsAt = new int[2];
        tools.getLocationInWindow(toolsAt);
        // PC5: the folder's icon draws its apps in the square of an icon at the top of its cell, above its title.
        Bitmap drawn = Bitmap.createBitmap(tools.getWidth(), tools.getHeight(), Bitmap.Config.ARGB_8888);
        tools.draw(new Canvas(drawn));
        int iconSize = (int) PcCellNumCalculator.getInstance(pcHome).getIconSize(false);
        assertNotEquals(0, Color.alpha(drawn.getPixel(tools.getWidth() / 2 - iconSize / 4, tools.getPaddingTop() + iconSize / 4)));
        assertEquals(0, Color.alpha(drawn.getPixel(tools.getWidth() / 2 - iconSize / 4, tools.getPaddingTop() + iconSize + 20)));
        // Its name, under the preview, is drawn.
        View toolsName = tools.findViewById(com.huawei.android.launcher.productive.R.id.pc_folder_icon_title);
        assertTrue(toolsName.getTop() >= tools.getPaddingTop() + iconSize);
        assertTrue(drawnIn(drawn, toolsName.getTop(), toolsName.getBottom()));
        // An app's image stands as low in its cell as the folder's preview beside it, and its label is
        // drawn at the size of the folder's name ("Gallery" as wide as the name's letters make it).
        assertEquals(firstDrawnRow(drawn), firstDrawnRow(galleryDrawn));
        int[] label = drawnColumns(galleryDrawn, gallery.getPaddingTop() + pcIconSize + 4, gallery.getHeight());
        assertEquals(((android.widget.TextView) toolsName).getPaint().measureText("Gallery"), label[1] - label[0] + 1, 4);
        int dialogs = ShadowDialog.getShownDialogs().size();
        rightClick(window, toolsAt[0] + tools.getWidth() / 2, toolsAt[1] + tools.getHeight() / 3);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(PcRightMenuListener.getInstance().isShowing());

        // The cell below Gallery is empty: a tap there opens nothing, and puts the desktop away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(window, at[0] + gallery.getWidth() / 2, iconY + gallery.getHeight());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(pcHome.getPcHomeDialog().isShowing());

        // PC3: the dock's apps button (its first) opens the apps panel again: the desktop's pages with their dots
        // and, at the top, the search. A search lists the apps whose title holds the text, in A-Z
        // order, over the pages; a search that finds nothing lists none; clearing it hides the list.
        View appsButton = ((ViewGroup) pinnedDock.getChildAt(0)).getChildAt(0);
        int[] buttonAt = new int[2];
        appsButton.getLocationInWindow(buttonAt);
        tap(appsButton.getRootView(), buttonAt[0] + appsButton.getWidth() / 2, buttonAt[1] + appsButton.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(pcHome.getPcHomeDialog().isShowing());
        assertTrue(pcHome.getPcHomeDialog().getQuickNavigation().isShown());
        assertTrue(gallery.isShown());
        PcAllAppsContainerView apps = pcHome.getAppsView();
        View list = ((ViewGroup) apps).getChildAt(1);
        assertTrue(apps.getSearchBarView().isShown());
        assertFalse(list.isShown());
        // "ca" typed in the field (tapped first) lists Calculator and Camera in place of the pages; a tap
        // on Calculator starts it and leaves the desktop shown.
        View field = apps.getSearchBarView().findViewById(apps.getResources().getIdentifier("android:id/search_src_text", null, null));
        int[] fieldAt = new int[2];
        field.getLocationInWindow(fieldAt);
        tap(window, fieldAt[0] + field.getWidth() / 2, fieldAt[1] + field.getHeight() / 2);
        type(window, "ca");
        assertTrue(apps.isSearchingState());
        assertTrue(list.isShown());
        assertEquals("[Calculator, Camera]", shownTitles((ViewGroup) list).toString());
        View found = ((ViewGroup) list).getChildAt(0);
        int[] foundAt = new int[2];
        found.getLocationInWindow(foundAt);
        tap(window, foundAt[0] + found.getWidth() / 2, foundAt[1] + found.getPaddingTop() + 10);
        assertEquals(new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertTrue(pcHome.getPcHomeDialog().isShowing());
        // "caqqq" finds nothing; the text deleted, the list goes and the pages show again.
        type(window, "qqq");
        assertEquals("[]", shownTitles((ViewGroup) list).toString());
        typeAfterDeleting(window, 5, "");
        assertFalse(apps.isSearchingState());
        assertFalse(list.isShown());
        assertTrue(gallery.isShown());
        // PC6: each search's result, right clicked, opens the menu of its own app, though the list
        // shows it in a cell another result had. "set": Settings' menu pins it or uninstalls it; its Uninstall
        // asks 'Uninstall "Settings"?', and Cancel closes the dialog with nothing started.
        type(window, "set");
        assertEquals("[Settings]", shownTitles((ViewGroup) list).toString());
        rightClickResult(window, list);
        menu = openMenu();
        assertEquals("Pin to dock", rowName(menu, 0));
        assertEquals("Uninstall", rowName(menu, 1));
        clickRow(menu, 1);
        answerUninstall("Uninstall \"Settings\"?", android.content.DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("[com.android.camera2] keep [false]", uninstallRequest());
        // "cam": Camera, pinned above, offers no pin; its Uninstall asks about Camera, and REMOVE, the box left
        // unticked, asks the installer to delete Camera and keep its data.
        typeAfterDeleting(window, 3, "cam");
        assertEquals("[Camera]", shownTitles((ViewGroup) list).toString());
        rightClickResult(window, list);
        menu = openMenu();
        assertEquals(0, ((ViewGroup) menuRow(menu, 0)).getChildCount());
        clickRow(menu, 1);
        answerUninstall("Uninstall \"Camera\"?", android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("[com.android.camera2] keep [true]", uninstallRequest());
        // "mu": Music's menu offers "Pin to dock", which pins Music after Camera.
        typeAfterDeleting(window, 3, "mu");
        assertEquals("[Music]", shownTitles((ViewGroup) list).toString());
        rightClickResult(window, list);
        menu = openMenu();
        assertEquals("Pin to dock", rowName(menu, 0));
        clickRow(menu, 0);
        assertEquals(5, pinnedDock.getChildCount());
        assertEquals("Music", String.valueOf(((ItemInfo) ((ViewGroup) pinnedDock.getChildAt(4)).getChildAt(0).getTag())
                .getTitle()));
        typeAfterDeleting(window, 2, "");
        assertFalse(apps.isSearchingState());

        // PC5: a tap on the folder Tools opens it over the desktop with its apps laid out in its
        // cells, in order (one row of the desktop's grid, in the middle of the window); a tap on the empty
        // cell after them starts nothing, one on Calculator starts it; one outside it closes it.
        tap(window, toolsAt[0] + tools.getWidth() / 2, toolsAt[1] + tools.getHeight() / 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PcFolder folder = ((PcFolderIcon) tools).getFolder();
        assertEquals(PcFolder.STATE_OPEN, folder.getFolderState());
        assertEquals(window.getWidth() / 2, (int) folder.getX() + folder.getWidth() / 2, 1);
        assertTrue(folder.getY() + folder.getHeight() < 1500);
        PcCellLayout folderPage = (PcCellLayout) folder.getAllFolderWorkspace().getPageAt(0);
        View calculator = folderPage.getChildAt(0, 0);
        assertEquals("Calculator", ((ItemInfo) calculator.getTag()).getTitle().toString());
        assertEquals("Recorder", ((ItemInfo) folderPage.getChildAt(2, 0).getTag()).getTitle().toString());
        assertEquals(390, calculator.getWidth());
        int[] pageAt = new int[2];
        folderPage.getLocationInWindow(pageAt);
        int[] emptyCell = new int[2];
        folderPage.cellToCenterPoint(3, 0, emptyCell);
        int[] calculatorAt = new int[2];
        calculator.getLocationInWindow(calculatorAt);
        int calculatorY = calculatorAt[1] + calculator.getPaddingTop() + 10;
        tap(window, pageAt[0] + emptyCell[0], calculatorY);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(window, calculatorAt[0] + calculator.getWidth() / 2, calculatorY);
        assertEquals(new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertEquals(PcFolder.STATE_OPEN, folder.getFolderState());
        // PC6: Calculator publishes two shortcuts (the user has unlocked the device). A right click on it
        // shows them above its actions, each row with its icon and label; a click on "History" starts that shortcut.
        ShadowLauncherApps launcherApps = Shadow.extract(pcHome.getSystemService(LauncherApps.class));
        launcherApps.setHasShortcutHostPermission(true);
        shadowOf(pcHome.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        ComponentName calculatorApp = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        DeepShortcutHomeTest.publish(pcHome, launcherApps, calculatorApp, "history", "History");
        DeepShortcutHomeTest.publish(pcHome, launcherApps, calculatorApp, "memory", "Memory");
        HostTasks.settleUntil(
                () -> pcHome.getPopupDataProvider().getShortcutIdsForItem((ItemInfo) calculator.getTag()).size() == 2);
        rightClick(window, calculatorAt[0] + calculator.getWidth() / 2, calculatorY);
        menu = openMenu();
        ViewGroup shortcutRows = ((PcShortcutsItemView) menu.getChildAt(0)).getShortcutsLayout();
        // The rows are filled from the model's worker thread: wait for it (a loaded machine took longer than the click's 500 ms).
        HostTasks.settleUntil(() -> ((DeepShortcutView) shortcutRows.getChildAt(1)).getBubbleText().length() > 0);
        assertEquals("Uninstall", rowName(menu, 2));
        for (int i = 0; i < 2; i++) {
            DeepShortcutView row = (DeepShortcutView) shortcutRows.getChildAt(i);
            assertEquals(i == 0 ? "History" : "Memory", row.getBubbleText().getText().toString());
            assertTrue(row.getBubbleText().isShown());
            assertNotNull(((android.widget.ImageView) row.getIconView()).getDrawable());
        }
        View history = ((DeepShortcutView) shortcutRows.getChildAt(0)).getBubbleText();
        int[] historyAt = new int[2];
        history.getLocationInWindow(historyAt);
        Dialog menuWindow = ShadowDialog.getLatestDialog();
        tap(history.getRootView(), historyAt[0] + history.getWidth() / 2, historyAt[1] + history.getHeight() / 2);
        Intent shortcutStarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shortcutStarted.getAction());
        assertEquals("com.android.calculator2", shortcutStarted.getPackage());
        // The menu closes, as after its other rows.
        HostTasks.settleUntil(() -> !menuWindow.isShowing());
        assertFalse(menuWindow.isShowing());
        // Its add button, under its apps, opens the dialog that adds apps. Browser picked by mistake is
        // tapped again (unpicked); Music and Email picked: OK puts them in the folder after its apps,
        // saved there, and Browser moves up to Email's cell on the second page.
        View addButton = addButton(folder);
        int[] addAt = new int[2];
        addButton.getLocationInWindow(addAt);
        tap(window, addAt[0] + addButton.getWidth() / 2, addAt[1] + addButton.getHeight() / 2);
        assertEquals(PcFolder.STATE_OPEN, folder.getFolderState());
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        View pickerWindow = picker.getWindow().getDecorView();
        ViewGroup pickerList = pickerWindow.findViewById(R.id.folder_contentall);
        tapItem(pickerWindow, pickerList, "Browser");
        assertEquals("Add apps to Tools (4/36)", shadowOf(picker).getTitle().toString());
        tapItem(pickerWindow, pickerList, "Browser");
        tapItem(pickerWindow, pickerList, "Music");
        tapItem(pickerWindow, pickerList, "Email");
        assertEquals("Add apps to Tools (5/36)", shadowOf(picker).getTitle().toString());
        View ok = picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        ok.getLocationInWindow(addAt);
        tap(pickerWindow, addAt[0] + ok.getWidth() / 2, addAt[1] + ok.getHeight() / 2);
        assertFalse(picker.isShowing());
        assertEquals("Page 1\n"
                + "  (0,0) Camera\n"
                + "  (1,0) Gallery\n"
                + "  (2,0) Settings\n"
                + "  (3,0) folder \"Tools\": Calculator, Files, Recorder, Music, Email\n"
                + "Page 2\n"
                + "  (0,0) Browser\n", PcHost.describe(pcHome));
        PcDragHomeTest.until(() -> PcDragHomeTest.rows(pcHome).get(7), "8 Music 4 0 3,0");
        PcDragHomeTest.until(() -> PcDragHomeTest.rows(pcHome).get(8), "9 Email 4 0 4,0");
        PcDragHomeTest.until(() -> PcDragHomeTest.rows(pcHome).get(9), "10 Browser -100 1 0,0");
        tap(window, 1900, 1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PcFolder.STATE_CLOSED, folder.getFolderState());
        // The page, hidden while the folder was open, shows again.
        assertEquals(1f, pcHome.getWorkspace().getPageAt(0).getAlpha(), 0f);
        assertNull(folder.getParent());
        assertTrue(pcHome.getPcHomeDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Tools opened again, Add apps tapped, Calculator, Files, Recorder and Music unticked (Email alone
        // ticked), OK: the folder closes and Email takes its cell at once, drawn there, the others placed after it, the
        // rows moved so, the folder's row gone.
        tap(window, toolsAt[0] + tools.getWidth() / 2, toolsAt[1] + tools.getHeight() / 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        addButton.getLocationInWindow(addAt);
        tap(window, addAt[0] + addButton.getWidth() / 2, addAt[1] + addButton.getHeight() / 2);
        picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        pickerWindow = picker.getWindow().getDecorView();
        for (String app : new String[] {"Calculator", "Files", "Recorder", "Music"}) {
            tapItem(pickerWindow, (ViewGroup) pickerWindow.findViewById(R.id.folder_contentall), app);
        }
        assertEquals("Add apps to Tools (1/36)", shadowOf(picker).getTitle().toString());
        ok = picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        ok.getLocationInWindow(addAt);
        tap(pickerWindow, addAt[0] + ok.getWidth() / 2, addAt[1] + ok.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Page 1\n  (0,0) Camera\n  (1,0) Gallery\n  (2,0) Settings\n  (3,0) Email\n  (4,0) Calculator\n"
                + "  (5,0) Files\n  (0,1) Recorder\n  (1,1) Music\nPage 2\n  (0,0) Browser\n", PcHost.describe(pcHome));
        assertEquals(PcFolder.STATE_CLOSED, folder.getFolderState());
        assertTrue(PcHost.findIcon(pcHome, "Email").isShown());
        PcDragHomeTest.until(() -> PcDragHomeTest.rows(pcHome).subList(0, 8).toString(), "[1 Camera -100 0 0,0, 2 Gallery -100 0 1,0, "
                + "3 Settings -100 0 2,0, 5 Calculator -100 0 4,0, 6 Files -100 0 5,0, 7 Recorder -100 0 0,1, 8 Music -100 0 1,1, "
                + "9 Email -100 0 3,0]");

        // L3: the market downloads an app; a tap on its placeholder pauses the download at the market,
        // another tap resumes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.appmarket.permission.downloadmanager");
        // Host gap: the phone home's theme keeps the assets it had before the split came (Android rebases it).
        ReflectionHelpers.setField(android.view.ContextThemeWrapper.class, com.huawei.android.launcher.Launcher.getLauncher(), "mTheme", null);
        PcSystemHomeTest.progress(pcHome, 30);
        HostTasks.settleUntil(() -> PcSystemHomeTest.placeholderIcon(pcHome) != null);
        BubbleTextView game = (BubbleTextView) PcSystemHomeTest.placeholderIcon(pcHome);
        assertEquals("Downloading", game.getText().toString());
        marketCommand();
        int[] gameAt = new int[2];
        game.getLocationInWindow(gameAt);
        tap(window, gameAt[0] + game.getWidth() / 2, gameAt[1] + game.getPaddingTop() + 10);
        assertEquals("Paused", game.getText().toString());
        assertEquals("com.example.game 1", marketCommand());
        tap(window, gameAt[0] + game.getWidth() / 2, gameAt[1] + game.getPaddingTop() + 10);
        assertEquals("Waiting", game.getText().toString());
        assertEquals("com.example.game 2", marketCommand());

        // PC9 on this monitor: Gallery, Music and Email run, and the system is slow to list them: they
        // load after a tap on the dock's recents button has opened recents, which then show the newest
        // cards, with clear all. A tap on Gallery's, the oldest, left of the others, starts its task (1).
        HostTasks.give(pcHome.getComponentName(), StartRunner.DEVICE_APPS[1], StartRunner.DEVICE_APPS[6],
                StartRunner.DEVICE_APPS[7]);
        for (ActivityManager.RecentTaskInfo task : pcHome.getSystemService(ActivityManager.class).getRecentTasks(10, 0)) {
            task.displayId = pcHome.getDisplay().getDisplayId();
            task.isResizeable = true;
        }
        View recentsButton = ((ViewGroup) pinnedDock.getChildAt(1)).getChildAt(0);
        recentsButton.getLocationInWindow(buttonAt);
        CountDownLatch listing = new CountDownLatch(1);
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            try {
                listing.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        tap(recentsButton.getRootView(), buttonAt[0] + recentsButton.getWidth() / 2, buttonAt[1] + recentsButton.getHeight() / 2);
        listing.countDown();
        PcRecentsView recents = pcHome.getRecentOverviewPanel();
        HostTasks.settleUntil(() -> recents.getChildCount() == 3);
        View recentsWindow = pcHome.getPcRecentDialog().getWindow().getDecorView();
        PcSystemHomeTest.assertNewestCardsShown(recents, recentsWindow);
        assertTrue(pcHome.getRecentClearView().findViewById(R.id.pc_clear_all).isShown());
        // Gallery's card, of an app that can split the screen, offers it under its own name.
        List<String> options = new java.util.ArrayList<>();
        recents.getChildAt(0).createAccessibilityNodeInfo().getActionList().forEach(a -> options.add(String.valueOf(a.getLabel())));
        assertTrue(options.toString(), options.contains("Split screen"));
        int[] galleryCardAt = new int[2];
        ((PcTaskView) recents.getChildAt(0)).getThumbnail().getLocationInWindow(galleryCardAt);
        tap(recentsWindow, galleryCardAt[0] + 40, galleryCardAt[1] + 40);
        HostTasks.settleUntil(() -> !SystemUiSide.CALLS.isEmpty());
        assertEquals(List.of("start task 1"), SystemUiSide.CALLS);
        assertFalse(pcHome.getPcRecentDialog().isShowing());
        // Opened again, Esc closes recents, and the recents button then opens them again.
        tap(recentsButton.getRootView(), buttonAt[0] + recentsButton.getWidth() / 2, buttonAt[1] + recentsButton.getHeight() / 2);
        HostTasks.settleUntil(() -> true);
        assertTrue(pcHome.getPcRecentDialog().isShowing());
        PcSystemHomeTest.press(recentsWindow, KeyEvent.KEYCODE_ESCAPE);
        assertFalse(pcHome.getPcRecentDialog().isShowing());
        tap(recentsButton.getRootView(), buttonAt[0] + recentsButton.getWidth() / 2, buttonAt[1] + recentsButton.getHeight() / 2);
        HostTasks.settleUntil(() -> true);
        PcSystemHomeTest.assertNewestCardsShown(recents, recentsWindow);

        // PC9: Music is locked on the phone (the system's list, under its package name). Each
        // card shows its padlock drawn open, Music's too; a tap on Gallery's locks its task on the PC
        // (drawn closed), Email's tapped twice, by mistake, is open again, and nothing starts. Clear all
        // leaves Gallery's task alone and closes recents; opened
        // again, they show its card, still locked.
        HwRecentsTaskUtils.setHwTaskLocked(pcHome, "com.android.music", true);
        assertEquals(List.of(false, false, false), padlocksClosed(recents, recentsWindow));
        SystemUiSide.CALLS.clear();
        for (int card : new int[] {0, 2, 2}) {
            View padlock = ((PcTaskView) recents.getChildAt(card)).getViewHeader().getLockButton();
            int[] padlockAt = new int[2];
            padlock.getLocationInWindow(padlockAt);
            tap(recentsWindow, padlockAt[0] + padlock.getWidth() / 2, padlockAt[1] + padlock.getHeight() / 2);
        }
        assertEquals(List.of(true, false, false), padlocksClosed(recents, recentsWindow));
        assertEquals(List.of(), SystemUiSide.CALLS);
        View clearAll = pcHome.getRecentClearView().findViewById(R.id.pc_clear_all);
        int[] clearAt = new int[2];
        clearAll.getLocationInWindow(clearAt);
        tap(recentsWindow, clearAt[0] + clearAll.getWidth() / 2, clearAt[1] + clearAll.getHeight() / 2);
        HostTasks.settleUntil(() -> pcHome.getSystemService(ActivityManager.class).getRecentTasks(10, 0).size() == 1);
        assertEquals(1, pcHome.getSystemService(ActivityManager.class).getRecentTasks(10, 0).get(0).taskId);
        assertFalse(pcHome.getPcRecentDialog().isShowing());
        tap(recentsButton.getRootView(), buttonAt[0] + recentsButton.getWidth() / 2, buttonAt[1] + recentsButton.getHeight() / 2);
        HostTasks.settleUntil(() -> recents.getChildCount() == 1);
        assertEquals("Gallery", ((PcTaskView) recents.getChildAt(0)).getTask().title);
        assertEquals(List.of(true), padlocksClosed(recents, recentsWindow));
    }

    /** For each card, whether its padlock, shown, is drawn closed in the window: orange, not grey. */
    private static List<Boolean> padlocksClosed(PcRecentsView recents, View window) {
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        List<Boolean> closed = new java.util.ArrayList<>();
        for (int card = 0; card < recents.getChildCount(); card++) {
            View padlock = ((PcTaskView) recents.getChildAt(card)).getViewHeader().getLockButton();
            assertTrue("card " + card + "'s padlock not shown", padlock.isShown());
            int[] at = new int[2];
            padlock.getLocationInWindow(at);
            int colour = drawn.getPixel(at[0] + padlock.getWidth() / 2, at[1] + padlock.getHeight() / 2);
            closed.add(Color.red(colour) - Color.blue(colour) > 100);
        }
        return closed;
    }

    /** The package and command of the last request the desktop sent the market's download service, or null. */
    private static String marketCommand() {
        String last = null;
        for (Intent sent; (sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("com.huawei.appmarket.intent.action.downloadmanager".equals(sent.getAction())) {
                last = sent.getStringExtra("packagename") + " " + sent.getIntExtra("command", -1);
            }
        }
        return last;
    }

    /** Whether anything is drawn in the rows from top to bottom of the bitmap. */
    private static boolean drawnIn(Bitmap drawn, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (Color.alpha(drawn.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first row of the bitmap with anything drawn. */
    private static int firstDrawnRow(Bitmap drawn) {
        for (int y = 0; y < drawn.getHeight(); y++) {
            if (drawnIn(drawn, y, y + 1)) {
                return y;
            }
        }
        return -1;
    }

    /** The first and last columns of the bitmap with anything drawn in the rows from top to bottom. */
    private static int[] drawnColumns(Bitmap drawn, int top, int bottom) {
        int[] columns = {-1, -1};
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = top; y < bottom; y++) {
                if (Color.alpha(drawn.getPixel(x, y)) != 0) {
                    columns[0] = columns[0] < 0 ? x : columns[0];
                    columns[1] = x;
                    break;
                }
            }
        }
        return columns;
    }

    /** The open folder's button that adds apps. */
    private static View addButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof PcFolderAddButton ? child
                    : child instanceof ViewGroup ? addButton((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the app of the title in the add dialog's list. */
    private static void tapItem(View dialogWindow, ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            View name = item.findViewById(R.id.folderaddedapp);
            if (title.equals(String.valueOf(((android.widget.TextView) name).getText()))) {
                int[] at = new int[2];
                item.getLocationInWindow(at);
                tap(dialogWindow, at[0] + item.getWidth() / 2, at[1] + item.getHeight() / 2);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the list");
    }

    /** The titles of the apps the list shows, in their order. */
    private static List<String> shownTitles(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                titles.add(String.valueOf(((ItemInfo) tag).getTitle()));
            }
        }
        return titles;
    }

    /** A right click on the image of the search list's first result. */
    private static void rightClickResult(View window, View list) {
        View result = ((ViewGroup) list).getChildAt(0);
        int[] at = new int[2];
        result.getLocationInWindow(at);
        rightClick(window, at[0] + result.getWidth() / 2, at[1] + result.getPaddingTop() + 10);
    }

    /** The packages and keep-data flags of the installer's last silent delete request, as the system gets it. */
    static String uninstallRequest() {
        Intent request = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.packageinstaller.intent.action.DELETE_PACKAGES_SILENT".equals(sent.getAction())) {
                request = sent;
            }
        }
        return java.util.Arrays.toString(request.getStringArrayExtra(
                "com.android.packageinstaller.extra.EXTRA_REQUEST_UNINSTALL_PKGS")) + " keep " + java.util.Arrays.toString(
                request.getBooleanArrayExtra("com.android.packageinstaller.extra.EXTRA_REQUEST_UNINSTALL_KEEP_DATA"));
    }

    /** The uninstall dialog shown last reads the text; a tap on its button of the kind answers it. */
    private static void answerUninstall(String text, int button) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, ((android.widget.TextView) dialog.findViewById(R.id.delete_dialog_msg)).getText().toString());
        View answer = dialog.getButton(button);
        int[] at = new int[2];
        answer.getLocationInWindow(at);
        tap(answer.getRootView(), at[0] + answer.getWidth() / 2, at[1] + answer.getHeight() / 2);
        assertFalse(dialog.isShowing());
    }

    /** The delete key pressed the times given, then the text typed. */
    private static void typeAfterDeleting(View window, int deletes, String text) {
        for (int i = 0; i < deletes; i++) {
            type(window, "\b");
        }
        if (!text.isEmpty()) {
            type(window, text);
        }
    }

    /** The rows of the icon menu shown last (its window holds the menu alone). */
    static ViewGroup openMenu() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    /** The actions of a row of one action, which take its clicks. */
    private static View menuRow(ViewGroup menu, int index) {
        return ((ViewGroup) menu.getChildAt(index)).getChildAt(0);
    }

    /** The words a row of the menu shows. */
    static String rowName(ViewGroup menu, int index) {
        android.widget.TextView name = menuRow(menu, index).findViewById(R.id.popup_item_text);
        assertTrue(name.isShown());
        return name.getText().toString();
    }

    /** The icon a row of the menu shows. */
    private static android.widget.ImageView rowIcon(ViewGroup menu, int index) {
        android.widget.ImageView icon = menuRow(menu, index).findViewById(R.id.popup_item_icon);
        assertTrue(icon.isShown());
        return icon;
    }

    /** A click (the mouse's left button, as touches) on the middle of the menu's row, in the menu's window. */
    static void clickRow(ViewGroup menu, int index) {
        View row = menuRow(menu, index);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        tap(row.getRootView(), at[0] + row.getWidth() / 2, at[1] + row.getHeight() / 2);
    }

    /** A press of the mouse's right button at the point of the window. */
    static void rightClick(View window, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y;
        MotionEvent press = MotionEvent.obtain(now, now, MotionEvent.ACTION_BUTTON_PRESS, 1, properties, coords, 0,
                MotionEvent.BUTTON_SECONDARY, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        press.setActionButton(MotionEvent.BUTTON_SECONDARY);
        window.dispatchGenericMotionEvent(press);
        press.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The text typed on a keyboard ("\b" the delete key) into the window's focused field. */
    public static void type(View window, String text) {
        KeyEvent[] keys = text.equals("\b") ? new KeyEvent[] {new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL),
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)}
                : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
        for (KeyEvent key : keys) {
            window.dispatchKeyEvent(key);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void tap(View window, int x, int y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
