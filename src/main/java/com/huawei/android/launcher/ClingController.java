/*
 * Decides which launcher tips still need showing, shows them, tracks the visible ones and persists
 * which have been seen. Flags for KEYS are loaded from shared preferences into mSwitches as 1 or
 * 0; once every flag is 1, writePreference also sets "alltips.show", and later constructions skip
 * loading, so an empty mSwitches makes hasShownTips report every key as shown. Visible tips live
 * in mShownClings by layout ID, and each dismiss path removes them from the drag layer and the map
 * and restores accessibility. mState holds -1 idle, 0 pending delayed show, or 1 fading in.
 */
package com.huawei.android.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class ClingController {
    /**
     * Each entry is both a map key and a preference name; Cling treats entry 0 as the pinch-zoom
     * tip.
     */
    static final String[] KEYS = new String[] {
        "piching.zoom",
        "add.widget",
        "open.folder",
        "long.press",
        "long.press.left",
        "long.press.right",
        "long.press.middle",
        "edit.zoom",
        "swipe.left.right"
    };

    private int mState = -1;

    private LayoutInflater mInflater;

    private Launcher mLauncher;

    /**
     * Key to 1 if shown, 0 if not; left empty once all tips were recorded as shown.
     */
    private Map<String, Integer> mSwitches = new HashMap<String, Integer>(32);

    private SharedPreferences mPreferences;

    /**
     * Keyed by layout ID, so at most one tip per layout is tracked and a second put replaces the
     * first.
     */
    private Map<Integer, Cling> mShownClings = new HashMap<Integer, Cling>(32);

    public ClingController(Context context) {
        mPreferences = context.getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        // Returning here leaves mInflater and mLauncher null; the dismiss methods and onNewIntent
        // return early when mLauncher is null.
        if (readPreferences() == null) {
            Logger.info("ClingController",
                    "all clings tip has shown, the further operation needn't to be done.");
            return;
        }

        mInflater = LayoutInflater.from(context);
        mLauncher = (Launcher) context;
    }

    private Map<String, Integer> readPreferences() {
        // Cleared first so a null return leaves the map empty rather than holding stale flags.
        mSwitches.clear();

        if (mPreferences.getBoolean("alltips.show", false)) {
            return null;
        }

        for (String key : KEYS) {
            // A key never written reads as false and is stored as 0.
            int value = (mPreferences.getBoolean(key, false)) ? 1 : 0;
            mSwitches.put(key, Integer.valueOf(value));
        }

        return mSwitches;
    }

    private boolean hasAllClingShown() {
        // The size check fails while the map is empty, so nothing counts as all-shown before flags
        // were loaded.
        return (mSwitches.values().size() == KEYS.length) && (!mSwitches.containsValue(0));
    }

    public void writePreference(String key, boolean value) {
        mSwitches.put(key, value ? 1 : 0);

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        // For example, when the last of the nine keys is written true the summary flag is set, and
        // the next construction's readPreferences returns null.
        if (hasAllClingShown()) {
            editor.putBoolean("alltips.show", true);
        }
        // commit writes synchronously, so the flags are on disk before this returns.
        editor.commit();
    }

    public void showCling(String key, int layoutId) {
        // The layout's root must be a Cling, otherwise the cast below throws.
        ViewGroup clingHolder = (ViewGroup) mInflater.inflate(layoutId, null);
        Cling cling = (Cling) clingHolder;

        setMaskTint(layoutId, cling);

        cling.setLayoutId(layoutId);
        // setLayoutId must come first because handleHwButtonClick checks the ID.
        cling.handleHwButtonClick(cling);

        cling.setKey(key);
        // Registered before the view is added, so getShownClingById and the key handler see it at
        // once.
        mShownClings.put(Integer.valueOf(layoutId), cling);
        cling.showCling();
    }

    private void setMaskTint(int layoutId, Cling cling) {
        Resources resources = LauncherApplication.getActiveInstance().getResources();
        int tintColor = Utilities.getControlColor(resources);
        // Tinting happens only for the pinch-zoom layout and a non-zero control color.
        if ((tintColor != 0) && layoutId == R.layout.piching_zoom_tip) {
            ImageView svImage = (ImageView) cling.findViewById(R.id.img);
            if (svImage != null) {
                Drawable clingGoodBg = svImage.getDrawable();
                Utilities.setMasksetTInt(clingGoodBg, tintColor);
            }
        }
    }

    /**
     * The map is checked again when the task runs, so a delayed task does not add a second tip for
     * a layout already shown.
     */
    public void showClingById(final int layoutId, final String key, boolean needDelay) {
        if (hasShownTips(key)) {
            return;
        }
        Runnable task = () -> {
            Logger.info("ClingController", "show "
                    + key + " Cling is "
                    + Boolean.toString(mShownClings.containsKey(Integer.valueOf(layoutId))));
            if (!mShownClings.containsKey(Integer.valueOf(layoutId))) {
                showCling(key, layoutId);
            }
            // Unlock runs whether or not a tip was shown, matching the lock taken on the delayed
            // path.
            mLauncher.getWorkspace().unlock();
        };
        if (needDelay) {
            // State 0 keeps onNewIntent from dismissing until the fade-in start moves it to 1.
            mState = 0;
            DoTaskOnceAtFirstOrAtLast.setTargetHandler(new Handler(), 300);
            mLauncher.getWorkspace().lock();
            DoTaskOnceAtFirstOrAtLast.doTaskOnceAtFirst(task);
        } else {
            task.run();
        }
    }

    public boolean hasShownTips(String key) {
        if (!isClingsEnabled()) {
            return true;
        }
        Integer value = mSwitches.get(key);
        // A null value counts as shown, covering both an unknown key and the empty map left after
        // all tips were seen.
        return (value == null || value == 1);
    }

    public void dismissAllShownClings() {
        if (mShownClings.size() <= 0) {
            return;
        }

        if (mLauncher == null) {
            return;
        }

        ViewGroup clingHolder = mLauncher.getDragLayer();
        if (clingHolder == null) {
            return;
        }
        for (Cling cling : mShownClings.values()) {
            if (cling != null) {
                clingHolder.removeView(cling);
            }
        }

        // The map is cleared only after the loop, not while iterating its values.
        mShownClings.clear();
        TalkBackUtils.setDragLayerAccessibility();
    }

    public void dismissCling(Cling aCling) {
        if (aCling == null) {
            return;
        }

        if (mLauncher == null) {
            return;
        }

        ViewGroup clingHolder = mLauncher.getDragLayer();
        if (clingHolder == null) {
            return;
        }
        clingHolder.removeView(aCling);
        mShownClings.remove(Integer.valueOf(aCling.getLayoutId()));
        TalkBackUtils.setDragLayerAccessibility();
    }

    public void dismissClingById(int layoutId) {
        if (mShownClings.size() <= 0) {
            return;
        }

        // Zero is never a resource ID, so nothing can be registered under it.
        if (layoutId == 0) {
            return;
        }

        if (mLauncher == null) {
            return;
        }

        ViewGroup clingHolder = mLauncher.getDragLayer();
        if (clingHolder == null) {
            return;
        }
        Cling cling = mShownClings.get(Integer.valueOf(layoutId));
        if (cling != null) {
            clingHolder.removeView(cling);
        }

        mShownClings.remove(Integer.valueOf(layoutId));
        TalkBackUtils.setDragLayerAccessibility();
    }

    // clings are not shown while the process runs in a test harness
    public static boolean isClingsEnabled() {
        return !ActivityManager.isRunningInTestHarness();
    }

    public Cling getShownClingById(int layoutId) {
        return mShownClings.get(Integer.valueOf(layoutId));
    }

    public boolean handleKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        if (mShownClings.size() <= 0) {
            return false;
        }

        // Only the key-down of these four keys is consumed; key-up events and other keys return
        // false and pass on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_APP_SWITCH:
                    dismissAllShownClings();
                    return true;
            }
        }
        return false;
    }

    /**
     * Dismisses shown clings unless one is pending or animating in.
     *
     * @return true while a cling is pending or animating in, or when the workspace is
     *         animating into edit mode and the add.widget tip has not been shown yet
     */
    public boolean onNewIntent() {
        // Any non-idle state returns without dismissing; only 0 and 1 report true.
        if (mState != -1) {
            return (mState == 0 || mState == 1);
        }
        if (mShownClings.size() > 0) {
            Logger.info("ClingController", "onNewIntent dismissAllShownClings");
            dismissAllShownClings();
        }
        if (mLauncher == null) {
            return false;
        }
        Workspace workspace = mLauncher.getWorkspace();
        // While the workspace is still animating into edit mode, true is returned as long as the
        // "add.widget" tip is unseen.
        if (workspace.getState() == GridPagedWorkspace.State.EDIT_MODE
                && !workspace.isAnimationEnd()) {
            return !hasShownTips("add.widget");
        }
        return false;
    }

    public void setClingState(int state) {
        mState = state;
    }
}
