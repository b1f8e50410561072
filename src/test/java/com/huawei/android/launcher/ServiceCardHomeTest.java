package com.huawei.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.AttributionSource;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.composite.core.RefreshDataCache;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import ohos.sysability.samgr.FormManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * C3: the service center adds cards by provider call (one card; a page of cards from a zip, each in its
 * cell), and on a debugging device removes them all, a stack with them. C4: the form manager asks the
 * home to add a card, to make a stack and to delete a card. C5: the cards are hosted by the form
 * manager, show its content and updates; JS cards are released after the home stops and acquired again
 * when it comes back; all are released when the home goes and acquired again, with the same ids, when
 * it starts. C6: a card removed through its menu leaves the form manager too. C10: the suggestion app
 * turns a stack to a card and resets a card; the card it recommended into a stack goes when its data is cleared.
 */
@RunWith(StartRunner.AndroidStart.class)
@Config(application = LauncherApplication.class, shadows = {HomeUser.Shortcuts.class,
        FormServices.class}, qualifiers = "w360dp-h780dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceCardHomeTest {
    private static final String WEATHER = "com.example.weather";

    private static final String CENTER = "com.huawei.harmonyos.foundation";

    private static final int CENTER_UID = 10050;

    /**
     * A call from the service center, a system app, as Android's binder hands it to the provider
     * (Robolectric's resolver calls the provider with no calling package).
     */
    private static Bundle call(HwLauncher home, String method, Bundle extras) {
        ShadowBinder.setCallingUid(CENTER_UID);
        try {
            return ((LauncherApplication) home.getApplication()).getLauncherProvider().getIContentProvider().call(
                    new AttributionSource(CENTER_UID, CENTER, null), "com.huawei.android.launcher.settings", method, null,
                    extras);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        } finally {
            ShadowBinder.setCallingUid(Process.myUid());
        }
    }

    private static Bundle card(String formName, int dimension) {
        Bundle extras = new Bundle();
        extras.putString("ohos.extra.param.key.bundle_name", WEATHER);
        extras.putString("ohos.extra.param.key.ability_name", WEATHER + ".FormAbility");
        extras.putString("ohos.extra.param.key.module_name", "entry");
        extras.putString("ohos.extra.param.key.form_name", formName);
        extras.putInt("ohos.extra.param.key.form_dimension", dimension);
        return extras;
    }

    /** The cards on the pages: form name, page, cell and the text they show. */
    private static List<String> cards(HwLauncher home) {
        List<String> cards = new ArrayList<>();
        for (LauncherAbilityFormInfo info : infos(home)) {
            cards.add(info.getFormName() + " page " + home.getWorkspace().indexOfChild(
                    (View) home.getWorkspace().getViewForTag(info).getParent().getParent()) + " (" + info.getCellX() + ","
                    + info.getCellY() + ") " + text(home.getWorkspace().getViewForTag(info)));
        }
        return cards;
    }

    private static List<LauncherAbilityFormInfo> infos(HwLauncher home) {
        List<LauncherAbilityFormInfo> infos = new ArrayList<>();
        for (int page = 0; page < home.getWorkspace().getPageCount(); page++) {
            View layout = home.getWorkspace().getPageAt(page);
            ViewGroup items = layout instanceof CellLayout ? ((CellLayout) layout).getShortcutsAndWidgets() : null;
            for (int i = 0; items != null && i < items.getChildCount(); i++) {
                if (items.getChildAt(i).getTag() instanceof LauncherAbilityFormInfo) {
                    infos.add((LauncherAbilityFormInfo) items.getChildAt(i).getTag());
                }
            }
        }
        return infos;
    }

    /** The form ids of the cards on the pages, each as the form manager holds it: acquired or not. */
    private static Map<Long, Boolean> formIds(HwLauncher home) {
        Map<Long, Boolean> ids = new TreeMap<>();
        for (LauncherAbilityFormInfo info : infos(home)) {
            FormManagerService.Card card = FormServices.FORMS.getForms().get(info.getFormId());
            ids.put(info.getFormId(), card != null && card.isAcquired());
        }
        return ids;
    }

    /** Whether the home holds each card released, in the order of cards(). */
    private static List<Boolean> released(HwLauncher home) {
        List<Boolean> released = new ArrayList<>();
        for (LauncherAbilityFormInfo info : infos(home)) {
            released.add(info.getFormReleased());
        }
        return released;
    }

    static String text(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    /** The service center's page of cards: a zip holding the phone's workspace. */
    private static String pageOfCards(HwLauncher home) throws IOException {
        File zip = new File(home.getCacheDir(), "page.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("layout/workspace-phone.xml"));
            out.write(("<workspace>"
                    + "<abilityform packageName=\"" + WEATHER + "\" className=\"" + WEATHER + ".FormAbility\""
                    + " moduleName=\"entry\" formName=\"week\" formDimension=\"3\" x=\"0\" y=\"2\"/>"
                    + "<abilityform packageName=\"" + WEATHER + "\" className=\"" + WEATHER + ".FormAbility\""
                    + " moduleName=\"entry\" formName=\"today\" formDimension=\"2\" x=\"2\" y=\"0\"/>"
                    + "</workspace>").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return android.net.Uri.fromFile(zip).toString();
    }

    @Test
    public void cardsAreAddedHostedReleasedAndRestored() throws Exception {
        // A debugging device (removeAllAbilityForm is served only there).
        ShadowSystemProperties.override("hw_mc.launcher.debug_call_method", "true");
        // Stacks that the suggestion app may turn at once (by default not within 30 s of the last turn).
        ShadowSystemProperties.override("hw_mc.launcher.form_stack_auto_switch_interval", "0");
        // A device of 6 GB that releases JS cards once the home holds more than 3 (10 by default).
        ShadowSystemProperties.override("hw_mc.launcher.ability_form_release_min_number", "3");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 6L << 30;
        Shadows.shadowOf(((Context) ActivityThread.currentActivityThread().getSystemContext())
                .getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        StartRunner.installApps(new String[][] {{WEATHER, WEATHER + ".MainActivity", "Weather"}});
        FormServices.BUNDLES.installForm(WEATHER, "entry", WEATHER + ".FormAbility", "today", "Sunny 21",
                true, 2, 3);
        FormServices.BUNDLES.installForm("JS", WEATHER, "entry", WEATHER + ".FormAbility", "week", "Week ahead",
                false, 3);
        HwLauncher home = HomeUser.start();
        PackageInfo center = new PackageInfo();
        center.packageName = CENTER;
        center.applicationInfo = new ApplicationInfo();
        center.applicationInfo.packageName = CENTER;
        center.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        center.applicationInfo.uid = CENTER_UID;
        Shadows.shadowOf(home.getPackageManager()).installPackage(center);

        // C3: while the home is in front, the service center's add is refused (2); once the service
        // center is in front, it is made; a size the app does not declare is refused (4). A page of
        // cards from a zip goes onto a blank page, each card in its cell.
        assertEquals(2, call(home, "addAbilityForm", card("today", 2)).getInt("resultType"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        assertEquals(0, call(home, "addAbilityForm", card("today", 2)).getInt("resultType"));
        assertEquals(4, call(home, "addAbilityForm", card("week", 2)).getInt("resultType"));
        HomeSettles.settle(home);
        assertEquals(List.of("today page 0 (1,1) Sunny 21"), cards(home));
        Bundle page = new Bundle();
        page.putString("bundleUriPath", pageOfCards(home));
        assertEquals(0, call(home, "addOnePageAbilityForms", page).getInt("resultType"));
        assertEquals("4x4", call(home, "addOnePageAbilityFormsCell", new Bundle()).getString("resultType"));
        HomeSettles.settle(home);
        assertEquals(List.of("today page 0 (1,1) Sunny 21", "week page 2 (0,2) Week ahead",
                "today page 2 (2,0) Sunny 21"), cards(home));

        // C4: the form manager asks the home to add a card; it goes into the first free area.
        Intent week = new Intent().putExtras(card("week", 3));
        assertEquals(0, FormServices.FORMS.requestAddForms(List.of(week), 0));
        HomeSettles.settle(home);
        assertEquals(List.of("today page 0 (1,1) Sunny 21", "week page 1 (0,1) Week ahead",
                "week page 2 (0,2) Week ahead", "today page 2 (2,0) Sunny 21"), cards(home));

        // C5: each card is hosted; the app's update shows; when the home goes, its cards are released
        // and, when it starts again, acquired again under the same ids.
        Map<Long, Boolean> hosted = formIds(home);
        assertFalse(hosted.containsValue(false));
        assertEquals("no other forms at the form manager", hosted.keySet(), FormServices.FORMS.getForms().keySet());
        long today = hosted.keySet().iterator().next();
        assertTrue(FormServices.FORMS.updateForm(today, "Rain 14"));
        HomeSettles.settle(home);
        assertEquals("today page 0 (1,1) Rain 14", cards(home).get(0));
        // The week cards are JS cards: a minute after the home stops (three minutes after start, the time
        // between two releases), they are released; when it comes back and is drawn, those of the page shown (2,
        // the service center's page, which the home snapped to) and its neighbour (1) are acquired again.
        HomeUser.idle(Duration.ofMinutes(3).toMillis());
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        HomeUser.idle(Duration.ofMinutes(1).toMillis());
        HomeSettles.settle(home);
        HwLauncher back = home; // the release and the acquire run on the fa-helper thread
        List<Boolean> weekOnes = List.of(false, true, true, false);
        assertEquals(weekOnes, HomeSettles.until(back, () -> released(back), weekOnes));
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        HomeUser.frames(home, 1000);
        List<Boolean> none = List.of(false, false, false, false);
        assertEquals(none, HomeSettles.until(back, () -> released(back), none));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        HomeSettles.settle(home);
        for (long formId : hosted.keySet()) {
            assertFalse(FormServices.FORMS.getForms().get(formId).isAcquired());
        }
        home = StartRunner.startHome();
        HomeSettles.settle(home);
        assertEquals(List.of("today page 0 (1,1) Rain 14", "week page 1 (0,1) Week ahead",
                "week page 2 (0,2) Week ahead", "today page 2 (2,0) Sunny 21"), cards(home));
        Map<Long, Boolean> restored = formIds(home);
        assertEquals(hosted, restored);

        // C4: the form manager asks the home to delete a card; an id it does not hold is refused (1).
        long weekId = new ArrayList<>(restored.keySet()).get(1);
        assertEquals(0, FormServices.FORMS.requestDeleteForms(List.of(weekId)));
        assertEquals(1, FormServices.FORMS.requestDeleteForms(List.of(99L)));
        HomeSettles.settle(home);
        assertEquals(3, cards(home).size());

        // C6: the card's menu "Remove", confirmed (the home in front, as the user sees it): the card leaves
        // the page and its form the form manager.
        ((ShadowViewRootImpl) Shadow.extract(home.getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        LauncherAbilityFormInfo removed = infos(home).get(0);
        View card = home.getWorkspace().getViewForTag(removed);
        int[] at = HomeUser.inDragLayer(home, card, new int[] {card.getWidth() / 2, 100});
        HomeUser.longPress(home, at);
        HomeUser.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
        HwLauncher again = home;
        HomeSettles.until(home, () -> PopupContainerWithArrow.getOpen(again) != null, true);
        int[] tap = HomeUser.centre(home, CardMenusHomeTest.find(PopupContainerWithArrow.getOpen(home), "Remove"));
        HomeUser.touch(home, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
        HomeUser.touch(home, MotionEvent.ACTION_UP, tap[0], tap[1]);
        HomeSettles.until(home, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog, true);
        HomeUser.tapInWindow(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(HomeSettles.until(home, () -> FormServices.FORMS.getForms().containsKey(removed.getFormId()),
                false));
        assertEquals(2, cards(home).size());

        // C4: the form manager asks the home to make a stack of two cards (scene 2).
        Intent stacked = new Intent().putExtras(card("today", 2));
        assertEquals(0, FormServices.FORMS.requestAddForms(List.of(stacked, new Intent(stacked)), 2));
        HomeSettles.settle(home);
        FormStackInfo stack = LauncherModel.getAbilityFormStacks().values().iterator().next();
        assertNotNull(home.getWorkspace().getViewForTag(stack));

        // C10: the suggestion app turns the stack to its other card and names a stack the home does not hold
        // (4711: nothing to turn); then it resets a card, which is hosted again under its form id.
        AbilityFormStackView stackView = stack.getStackGroup().getFormStackView();
        ItemInfo other = stack.getFormList().get(1 - stackView.getCurrentPage());
        Bundle turn = new Bundle();
        turn.putString("formStackInfoList", "[{\"id\":4711,\"formStackItems\":[{\"id\":" + other.getId() + "}]},"
                + "{\"id\":" + stack.getId() + ",\"formStackItems\":[{\"id\":" + other.getId() + "}]}]");
        call(home, "updateFormStack", turn);
        HomeSettles.settle(home);
        HomeUser.frames(home, 1000);
        assertEquals(other, stackView.getContentInfo().getCurrentInfo());
        Map<Long, Boolean> before = formIds(home);
        List<String> shown = cards(home);
        // C5: the reset comes while the user is in another app: held, the card as it was drawn; when the home
        // starts again and is drawn, the card is drawn anew
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        ViewGroup content = ((AbilityFormHostView) home.getWorkspace().getViewForTag(infos(home).get(0))).getHostFormView();
        View drawn = content.getChildAt(0);
        Bundle reset = new Bundle();
        reset.putLong("parentAbilityFormId", infos(home).get(0).getFormId());
        call(home, "resetParentAbilityForm", reset);
        HomeSettles.settle(home);
        assertFalse(RefreshDataCache.getInstance().getmExecutingCmdsMap().isEmpty());
        assertSame(drawn, content.getChildAt(0));
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        HomeUser.frames(home, 1000);
        assertNotSame(drawn, content.getChildAt(0));
        assertTrue("the reset is done", HomeSettles.until(home, () -> RefreshDataCache.getInstance().getmRefreshCmdsMap()
                .isEmpty() && RefreshDataCache.getInstance().getmExecutingCmdsMap().isEmpty(), true));
        HomeSettles.settle(home);
        assertEquals(before, formIds(home));
        assertEquals(shown, cards(home));

        // C10: the form manager adds a card the assistant recommends to the stack (scene 1); Weather's data cleared
        // changes nothing, the assistant's data cleared (PACKAGE_DATA_CLEARED) takes the recommended card off the
        // stack and the form manager
        HomeUser.idle(2000); // the code's interval between two changes of a stack
        assertEquals(0, FormServices.FORMS.requestAddForms(
                List.of(new Intent(stacked).putExtra("containerId", stack.getId())), 1));
        HomeSettles.settle(home);
        List<ItemInfo> three = new ArrayList<>(stack.getFormList());
        assertEquals(3, three.size());
        LauncherAbilityFormInfo recommended = (LauncherAbilityFormInfo) three.get(2);
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, android.net.Uri.parse("package:" + WEATHER)));
        HomeSettles.settle(home);
        assertEquals(three, stack.getFormList());
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED,
                android.net.Uri.parse("package:com.huawei.ohos.suggestion")));
        HomeSettles.settle(home);
        assertEquals(three.subList(0, 2), stack.getFormList());
        assertFalse(FormServices.FORMS.getForms().containsKey(recommended.getFormId()));

        // C3 on a debugging device: the suggestion app resets a card and at once every card goes, from the pages
        // and the form manager; the stack with them.
        Bundle resetAgain = new Bundle();
        resetAgain.putLong("parentAbilityFormId", infos(home).get(0).getFormId());
        call(home, "resetParentAbilityForm", resetAgain);
        assertEquals(0, call(home, "removeAllAbilityForm", new Bundle()).getInt("resultType"));
        HomeSettles.settle(home);
        assertEquals(List.of(), cards(home));
        assertTrue(FormServices.FORMS.getForms().isEmpty());
        assertNull(home.getWorkspace().getViewForTag(stack));
        LauncherApplication app = (LauncherApplication) home.getApplication();
        assertNull(CardMenusHomeTest.column(app, LauncherProvider.AUTHORITY_URI.buildUpon().appendPath(
                app.getLauncherProvider().getDatabaseHelper().getFavoriteTableName(1)).build(), stack.getId(), "_id"));
    }
}
