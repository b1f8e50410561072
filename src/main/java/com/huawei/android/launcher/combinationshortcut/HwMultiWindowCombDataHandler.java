/*
 * Handles combination-shortcut data pushed through a dynamic proxy. invoke picks out
 * onCombDataChange calls that carry a Bundle and an Integer, then posts handleDataChange to the
 * main executor. handleDataChange chooses a branch by change type and validates the combination
 * with checkCombDataBundle. It then either refreshes the matching shortcut views or adds a new
 * shortcut to the desktop and to the shared LauncherModel lists. Most outcomes are written back
 * into the same Bundle as an integer result code through
 * CombinationShortcutUtils.setDataChangeResult; the removal and clone-list branches instead hand
 * the bundle straight to their utility.
 */
package com.huawei.android.launcher.combinationshortcut;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

public class HwMultiWindowCombDataHandler implements InvocationHandler {
    private static final String TAG = "HwMultiWindowCombDataHandler ";

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Every path returns null, whatever method was invoked on the proxy. Calls with no
        // arguments also land here, because a proxy passes a null args array for them.
        if (method == null || args == null) {
            Logger.warn(TAG, "invoke method or args is null");
            return null;
        }
        if ("onCombDataChange".equals(method.getName()) && args.length == 2
                && args[0] instanceof Bundle && args[1] instanceof Integer) {
            Bundle combDataBundle = (Bundle) args[0];
            int changeType = (int) args[1];
            Logger.info(TAG, "onCombDataChange changeType:" + changeType);
            // The bundle is captured and handled later on the main executor, so invoke returns
            // before any result code is written into it.
            Executors.MAIN_EXECUTOR.execute(() -> handleDataChange(combDataBundle, changeType));
        }
        return null;
    }

    // Handles the combination data by change type and writes the result code back into the bundle.
    private void handleDataChange(Bundle combDataBundle, int changeType) {
        // Types 0 and 3 share the full path. Example: a new combination with valid children and
        // fewer shortcuts than the limit gets check code 8; a successful add then turns that into
        // 0, a failed add into 2. A repeated combination gets 7 and is answered with the code from
        // the icon update instead.
        if (changeType == 0 || changeType == 3) {
            if (isAppListEmpty()) {
                CombinationShortcutUtils.setDataChangeResult(4, combDataBundle, changeType);
                return;
            }
            CombinationShortcutInfo combinationShortcutInfo = new CombinationShortcutInfo(
                    new CombinationInfoWrapper(combDataBundle));
            int checkResultCode = checkCombDataBundle(combinationShortcutInfo);
            if (checkResultCode == 7) {
                checkResultCode = updateCombinationShortcutIcon(combinationShortcutInfo);
            } else if (checkResultCode == 8) {
                boolean isAddSuccess = addCombinationShortcutToDesktop(combinationShortcutInfo);
                checkResultCode = isAddSuccess ? 0 : 2;
            }
            CombinationShortcutUtils.setDataChangeResult(checkResultCode, combDataBundle, changeType);
        } else if (changeType == 1) {
            if (isAppListEmpty()) {
                CombinationShortcutUtils.setDataChangeResult(4, combDataBundle, changeType);
                return;
            }
            // This branch only checks for a repeat: a repeated combination yields 0, anything else
            // yields -1.
            int resultCode = !CombinationShortcutUtils.isRepeatCombinationShortcut(
                    new CombinationShortcutInfo(new CombinationInfoWrapper(combDataBundle)))
                    ? -1 : 0;
            CombinationShortcutUtils.setDataChangeResult(resultCode, combDataBundle, changeType);
        } else if (changeType == 4) {
            CombinationShortcutUtils.removeCombShortcutsByCombDataBundle(combDataBundle);
        } else if (changeType == 2) {
            CombinationShortcutUtils.initCombShortcutCloneList(combDataBundle);
        } else {
            // Unrecognized change types are answered with -1.
            CombinationShortcutUtils.setDataChangeResult(-1, combDataBundle, changeType);
        }
    }

    /**
     * Order matters. The repeat check runs first, so a repeated combination returns 7 even if its
     * children are invalid or the limit is full. The limit test uses >=, so with a limit of 10 and
     * 10 existing shortcuts the result is 1.
     */
    private int checkCombDataBundle(CombinationShortcutInfo combinationShortcutInfo) {
        if (CombinationShortcutUtils.isRepeatCombinationShortcut(combinationShortcutInfo)) {
            return 7;
        }
        if (!combinationShortcutInfo.isChildItemValid()) {
            return 3;
        }
        if (LauncherModel.getCombinationShortcuts().size() >= RoPropConstant.COMBINATION_SHORTCUT_COUNT_LIMIT) {
            return 1;
        }
        return 8;
    }

    /**
     * Any missing link in the launcher, model or idle-app list counts as empty, so the callers
     * answer 4 instead of dereferencing null.
     */
    private boolean isAppListEmpty() {
        return Launcher.getLauncher() == null || Launcher.getLauncher().getModel() == null
                || Launcher.getLauncher().getModel().getAllIdleAppsList() == null
                || CollectionUtil.isListEmpty(Launcher.getLauncher().getModel().getAllIdleAppsList().getAllAppData());
    }

    private boolean addCombinationShortcutToDesktop(CombinationShortcutInfo combinationShortcutInfo) {
        // Short-circuits to false when the launcher or workspace is missing, which also leads to
        // the out-of-space toast below.
        boolean isAddSuccess = Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null
                && Launcher.getLauncher().getWorkspace().addAppToDesktop(combinationShortcutInfo, true,
                "addCombination");
        if (isAddSuccess) {
            // Only items in the two listed containers join the workspace list. The contains checks
            // keep both lists free of duplicates.
            if ((combinationShortcutInfo.getContainer() == -100L
                    || combinationShortcutInfo.getContainer() == -101L)
                    && !LauncherModel.getWorkspaceItems().contains(combinationShortcutInfo)) {
                LauncherModel.getWorkspaceItems().add(combinationShortcutInfo);
            }
            if (!LauncherModel.getCombinationShortcuts().contains(combinationShortcutInfo)) {
                LauncherModel.getCombinationShortcuts().add(combinationShortcutInfo);
            }
            LauncherReporterUtils.reportAddCombinationShortcut(Launcher.getLauncher(), combinationShortcutInfo);
        } else {
            LauncherApplication.showToast(R.string.out_of_space_all_screen, Toast.LENGTH_SHORT);
        }
        return isAddSuccess;
    }

    private int updateCombinationShortcutIcon(CombinationShortcutInfo combinationShortcutInfo) {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return -1;
        }
        List<View> matchedShortcuts = Launcher.getLauncher().getWorkspace().getAllShortcutsView().stream()
                .filter(view -> CombinationShortcutUtils.isMatchedView(view, combinationShortcutInfo))
                .collect(Collectors.toList());
        // Exactly one or two matched views are accepted; zero matches, or three or more, give 6.
        if (matchedShortcuts.size() != 1 && matchedShortcuts.size() != 2) {
            Logger.warn(TAG, "the size of matched combination shortcut is empty or more than one");
            return 6;
        }
        // The returned code comes from the first view only; the code from a second view is
        // ignored.
        int resultCode = CombinationShortcutUtils.updateCombinationShortcutView(
                matchedShortcuts.get(0), combinationShortcutInfo);
        for (int i = 1; i < matchedShortcuts.size(); i++) {
            CombinationShortcutUtils.updateCombinationShortcutView(matchedShortcuts.get(i), combinationShortcutInfo);
        }
        return resultCode;
    }
}
