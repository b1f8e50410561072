/*
 * Places ability forms on the launcher workspace at the request of another package, and can also
 * remove all of them. Single forms come from a Bundle, batches from a zip archive whose workspace
 * XML lists forms, and groups from intent lists that either create a new form stack or join
 * existing ones. Every request checks the caller and the launcher state. It then converts the
 * extras into a FormInfoWrapper matched against the forms the bundle publishes, and builds a
 * LauncherAbilityFormInfo whose span comes from the requested dimension. It then finds a vacant
 * area or a new screen and adds the item to the desktop. Outcomes are integer status codes,
 * returned directly or in a reply Bundle under RESULT_TYPE_KEY. The instance carries the current
 * form count, the target new-screen index and the per-batch AddResult between these steps.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.huawei.android.hardware.input.InputManagerEx;
import com.huawei.android.launcher.DeviceProfile;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.composite.core.Utils;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsUtils;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.report.AbilityFormReporter;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.FormStackRecommendStatus;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.ohos.localability.FormInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddAbilityFormManager {
    private static final String TAG = "AddAbilityFormManager";

    /**
     * Extra keys read from incoming Bundles. convertToItemInfo reads BUNDLE_NAME and ABILITY_NAME
     * first and falls back to the two longer keys only when those values are empty.
     * getInitializedBundle writes the short keys when it turns XML attributes into extras, so both
     * request sources feed the same conversion code.
     */
    private static final String OHOS_EXTRA_PARAM_KEY_BUNDLE_NAME = "ohos.extra.param.key.bundle_name";
    private static final String OHOS_EXTRA_PARAM_KEY_ABILITY_NAME = "ohos.extra.param.key.ability_name";
    private static final String OHOS_EXTRA_PARAM_KEY_FORM_NAME = "ohos.extra.param.key.form_name";
    private static final String PARAM_KEY_MODULE_NAME = "ohos.extra.param.key.module_name";
    private static final String BUNDLE_NAME = "bundleName";
    private static final String ABILITY_NAME = "abilityName";
    private static final String PARAM_CONTAINERID = "containerId";
    private static final String PARAM_CELL_X = "x";
    private static final String PARAM_CELL_Y = "y";
    private static final String PARAM_FORM_DIMENSION = "ohos.extra.param.key.form_dimension";
    private static final String IGNORE_LAUNCHER_STATE = "ignore_launcher_state";
    private static final String ADD_FA_ORIGINAL_CHANNEL = "add_fa_original_channel";
    private static final String PARAM_FORM_CUSTOMIZE = "ohos.extra.param.key.form_customize";
    private static final String PRESET_RESOURCE_PATH = "presetResourcePath";

    /**
     * Status codes handed back to callers. The two negative codes describe a whole request: FAIL
     * is used for a failed removal and for a batch with no successful form, and PART_SUCCESS only
     * for a batch with both successes and failures. The positive codes name the first check that
     * failed on a single form.
     */
    private static final int RESULT_STATUS_FAIL = -1;
    private static final int RESULT_STATUS_PART_SUCCESS = -2;
    private static final int RESULT_STATUS_SUCCESS = 0;
    private static final int RESULT_STATUS_FAIL_ARGUMENT_EMPTY = 1;
    private static final int RESULT_STATUS_FAIL_LAUNCHER_INVALID = 2;
    private static final int RESULT_STATUS_FAIL_NO_SPACE_LEFT = 3;
    private static final int RESULT_STATUS_FAIL_ABILITY_FORM_INVALID = 4;

    private static final int RESULT_STATUS_PACKAGE_IS_UPDATING = 5;
    private static final int RESULT_STATUS_FAIL_PACKAGE_NOT_SYSTEM_APP = 6;
    private static final int RESULT_STATUS_FAIL_PACKAGE_NOT_EXIST = 7;
    private static final int RESULT_STATUS_FAIL_SAX_EXCEPTION = 8;
    private static final int RESULT_STATUS_FAIL_IO_EXCEPTION = 9;
    private static final int RESULT_STATUS_FAIL_FILE_NOT_EXIST_EXCEPTION = 10;
    private static final int RESULT_STATUS_FAIL_ABILITY_FORM_EXCEED_LIMIT = 11;
    private static final int RESULT_STATUS_FAIL_FORM_AND_WIDGET_NOT_LOAD_COMPLETE = 12;
    private static final int RESULT_STATUS_FAIL_NO_MORE_THAN_ONE_FORM = 13;
    private static final int RESULT_STATUS_FAIL_MORE_THAN_MAX_AMOUNT = 14;
    private static final int RESULT_STATUS_FAIL_MATCH_RESOURCE_FAIL = 15;

    private static final String RESULT_TYPE_KEY = "resultType";
    /**
     * Five minutes in milliseconds, measured from the user-unlock uptime, after which
     * checkFormAndWidgetAllLoad stops waiting for pending widgets and forms to load.
     */
    private static final int MAX_WAIT_TIME = 300000;
    /**
     * Delay in milliseconds before snapping the workspace to the page that just received forms.
     */
    private static final int TASK_DELAY_TIME = 200;

    /**
     * Upper bound on ability forms, read once at construction. isExceedAbilityFormLimits compares
     * it with mCurrentAbilityFormCount plus the number about to be added.
     */
    private final int mAbilityFormLimits;
    /**
     * Starts from the count of forms already present when the instance is built. Each successful
     * desktop placement made through this instance adds one to it.
     */
    private int mCurrentAbilityFormCount;

    /**
     * Copied onto every created LauncherAbilityFormInfo. When it equals 1, the flag passed to
     * AbilityFormStackGroup.onDrop is true; -1 is the value when the no-argument constructor is
     * used.
     */
    private int mSceneType = -1;

    /**
     * Screen that forms from the current zip batch go to, or -1 when none has been chosen.
     * findExistEmptyScreen seeds it, addAbilityFormToNewScreen overwrites it with each result of
     * findNewScreen so later forms reuse the same screen, and returnNewCreatedScreen resets it to
     * -1.
     */
    private int mNewScreenIndex = -1;

    /**
     * Success count and failure codes for one zip batch. handleAddOnePageAbilityForm creates a
     * fresh one per request; the single-form path does not use it.
     */
    private AddResult mAddResult;

    /**
     * The count and the limit are snapshots taken here, so forms added or removed elsewhere later
     * are not reflected in this instance.
     */
    public AddAbilityFormManager() {
        mCurrentAbilityFormCount = AbilityFormUtil.calculateAbilityFormCounts();
        mAbilityFormLimits = AbilityFormUtil.getAbilityFormLimits();
    }

    public AddAbilityFormManager(int sceneType) {
        this();
        mSceneType = sceneType;
    }

    /**
     * handle the form delivery and import form data (add form to desktop) by PackageName
     *
     * @param extras
     * @param packageName
     * @return reply bundle with result type
     */
    public Bundle handleAddAbilityForm(Bundle extras, String packageName) {
        Bundle bundle = new Bundle();
        // Parameter checks come first; addAbilityForm then applies its own launcher-state,
        // conversion and limit checks, and whichever code either step returns goes back to the
        // caller as is.
        int resultType = checkAddAbilityFormParameters(extras, packageName);
        if (resultType == RESULT_STATUS_SUCCESS) {
            resultType = addAbilityForm(extras, packageName);
        }

        bundle.putInt(RESULT_TYPE_KEY, resultType);
        return bundle;
    }

    /**
     * remove the all form (delete from DB and desktop) from launcher
     *
     * @return reply bundle with result type
     */
    public Bundle handleRemoveAllAbilityForm() {
        Bundle bundle = new Bundle();
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "handleRemoveAllAbilityForm launcher is null");
            bundle.putInt(RESULT_TYPE_KEY, RESULT_STATUS_FAIL);
            return bundle;
        }
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            Logger.warn(TAG, "handleRemoveAllAbilityForm abilityFormHost is null");
            bundle.putInt(RESULT_TYPE_KEY, RESULT_STATUS_FAIL);
            return bundle;
        }

        // The size is logged before the loop so the record shows how many forms were present
        // before any removal.
        Logger.info(TAG, String.format(Locale.ENGLISH, "handleRemoveAllAbilityForm size:%d",
            abilityFormHost.getViews().keySet().size()));
        // Every form held by the host is visited; removeAbilityForm decides per form whether to
        // delete it directly, delete it as a stack member, or dissolve its whole combination.
        Set<LauncherAbilityFormInfo> removeAbilityFormInfos = abilityFormHost.getViews().keySet();
        for (LauncherAbilityFormInfo abilityFormInfo : removeAbilityFormInfos) {
            removeAbilityForm(launcher, abilityFormInfo, abilityFormHost);
        }
        // Removals can leave empty pages behind, so blank screens are cleared only after the loop
        // has run.
        GridPagedWorkspace gridPagedWorkspace = launcher.getWorkspace();
        if (gridPagedWorkspace != null) {
            gridPagedWorkspace.findAndRemoveBlankScreens();
        }

        // The host's own deleteForms call runs last, after the workspace views have been handled,
        // and the request then reports success whatever the individual removals did.
        abilityFormHost.deleteForms();
        bundle.putInt(RESULT_TYPE_KEY, RESULT_STATUS_SUCCESS);
        return bundle;
    }

    private void removeAbilityForm(Launcher launcher, LauncherAbilityFormInfo abilityFormInfo,
        AbilityFormHost abilityFormHost) {
        // A form with a negative container, or one that AbilityFormUtil reports as a Celia
        // suggestion form, is deleted on its own and needs no group handling.
        if (abilityFormInfo.getContainer() < 0
            || AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(abilityFormInfo)) {
            abilityFormHost.deleteAbilityFormByClickWithAnimation(launcher, abilityFormInfo, false);
            return;
        }
        // A stack member is deleted individually. The code then falls through to the combination
        // check, so a form that reports both memberships gets both treatments.
        if (AbilityFormUtil.isInAbilityStackGroup(abilityFormInfo)) {
            abilityFormHost.deleteAbilityFormByClickWithAnimation(launcher, abilityFormInfo, false);
        }
        // A combination member triggers removeAll on the whole combination found under its
        // container id. A container id with no combination entry is skipped. Forms with a
        // non-negative container in neither group are not touched by this method.
        if (AbilityFormUtil.isInAbilityCombinationGroup(abilityFormInfo)) {
            FormCombinationInfo formCombinationInfo = LauncherModel.getFormCombinations()
                .get(abilityFormInfo.getContainer());
            if (formCombinationInfo == null) {
                return;
            }
            formCombinationInfo.removeAll(false);
        }
    }

    /**
     * handle the one page form delivery and import form data (add form to a new screen or to the desktop) by
     * PackageName
     * this method post delay when add to new screen
     *
     * @param extras
     * @param packageName
     * @return reply bundle with result type
     */
    public Bundle handleAddOnePageAbilityForm(Bundle extras, String packageName) {
        // On a failed check the caller still gets the specific code in the bundle, but the toast
        // is always the generic all-fail message. On success the whole zip is processed, the batch
        // outcome is derived from mAddResult, and the workspace snaps to the new screen before the
        // toast shows.
        Bundle bundle = new Bundle();
        int resultType = checkAddAbilityFormParameters(extras, packageName);
        if (resultType != RESULT_STATUS_SUCCESS) {
            bundle.putInt(RESULT_TYPE_KEY, resultType);
            showToast(RESULT_STATUS_FAIL);
        } else {
            mAddResult = new AddResult();
            // Seeding with an existing blank screen lets the first form of the batch reuse that
            // page instead of making findNewScreen open another one.
            mNewScreenIndex = findExistEmptyScreen();
            parsesOnePageAbilityFormZip(extras, packageName);
            resultType = getAddAbilityFormsResult();
            bundle.putInt(RESULT_TYPE_KEY, resultType);
            returnNewCreatedScreen();
            showToast(resultType);
        }
        // On the failure branch mAddResult may still hold a previous batch or be null, which is
        // why it is guarded when logged.
        Logger.ii(TAG, String.format(Locale.ENGLISH,
                "handleAddOnePageAbilityForm add result: mAddResult = %s, resultType = %d",
                mAddResult != null ? mAddResult.toString() : "null", resultType));
        return bundle;
    }

    /**
     * check current empty screen, rtl need conversion, return the new index
     *
     * @return empty screen index, -1 mean don't has empty screen
     */
    private int findExistEmptyScreen() {
        // Without a launcher or workspace the current mNewScreenIndex is returned unchanged. Under
        // RTL a blank screen index is mirrored; for example, with 5 children and blank screen 1
        // the result is 5 - 1 - 1 = 3.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return mNewScreenIndex;
        }
        int emptyScreenIndex = Launcher.getLauncher().getWorkspace().findBlankScreenIndex();
        if (emptyScreenIndex != -1 && RtlUtil.isRtl(Launcher.getLauncher().getResources())) {
            return Launcher.getLauncher().getWorkspace().getChildCount() - 1 - emptyScreenIndex;
        }
        return emptyScreenIndex;
    }

    /**
     * get the the result of add ability to launcher
     *
     * @return result status
     */
    private int getAddAbilityFormsResult() {
        // Priority of outcomes: any no-space failure wins, then zero successes means FAIL, then
        // successes together with any recorded failure mean PART_SUCCESS, otherwise SUCCESS. For
        // example, 2 successes with [IO_EXCEPTION] give PART_SUCCESS, while 0 successes and an
        // empty list give FAIL.
        List<Integer> addResultList = mAddResult.getExceptionList();
        for (Integer addResult : addResultList) {
            if (addResult == RESULT_STATUS_FAIL_NO_SPACE_LEFT) {
                return RESULT_STATUS_FAIL_NO_SPACE_LEFT;
            }
        }
        if (mAddResult.getAddSuccessNum() == 0) {
            return RESULT_STATUS_FAIL;
        }
        if (mAddResult.getAddSuccessNum() > 0 && addResultList.size() > 0) {
            return RESULT_STATUS_PART_SUCCESS;
        }
        return RESULT_STATUS_SUCCESS;
    }

    /**
     * snap to the new created screen and send a home key event.
     */
    private void returnNewCreatedScreen() {
        // If the launcher or workspace is missing, the method returns before the reset at the end,
        // so mNewScreenIndex keeps its value in that case.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "returnNewCreatedScreen launcher is null");
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.warn(TAG, "returnNewCreatedScreen workspace is null");
            return;
        }
        // The index is copied before mNewScreenIndex is reset below, because the delayed task runs
        // after that reset.
        final int newScreenIndex = mNewScreenIndex;
        // Snapping and the home key happen only when at least one form was placed. The HiBoard
        // overlay is closed first so the workspace page is what becomes visible.
        if (mAddResult.getAddSuccessNum() > 0) {
            needCloseHiboard(launcher);
            workspace.postDelayed(() -> {
                if (launcher == null) {
                    Logger.warn(TAG, "returnNewCreatedScreen the launcher is null");
                    return;
                }
                // Duration 0 jumps to the page without a scroll animation. The injected home key
                // press follows right after.
                workspace.snapToPage(newScreenIndex, 0);
                sendHomeEventKey(KeyEvent.KEYCODE_HOME, launcher);
            }, TASK_DELAY_TIME);
        }
        mNewScreenIndex = -1;
    }

    private void needCloseHiboard(Launcher launcher) {
        if (launcher.isHiboardShowing()) {
            Logger.ii(TAG, "needCloseHiboard need to close Hiboard");
            HiBoardClientManager.getInstance().closeOverlay(0, false);
        }
    }

    /**
     * show the add result toast
     *
     * @param resultType result status
     */
    private void showToast(final int resultType) {
        // Posted to the main executor because the caller may be on any thread. Only no-space,
        // part-success and all-fail codes show a toast; every other code stays silent.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (resultType == RESULT_STATUS_FAIL_NO_SPACE_LEFT) {
                LauncherApplication.showToast(R.string.out_of_space_screen, Toast.LENGTH_LONG);
            }
            if (resultType == RESULT_STATUS_PART_SUCCESS) {
                // The part-failure wording depends on whether adding forms to the HiBoard is
                // supported.
                final int resId = HomeMoreSettingsUtils.isSupportAddFaToHiboard()
                    ? R.string.add_ability_part_fail_with_new_hiboard : R.string.add_ability_part_fail;
                LauncherApplication.showToast(resId, Toast.LENGTH_LONG);
            }
            if (resultType == RESULT_STATUS_FAIL) {
                LauncherApplication.showToast(R.string.add_ability_all_fail, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Checks run in a fixed order: device support flag, non-null extras, caller is a system app or
     * system-uid app, then load completion. The first failure decides the returned code.
     */
    private int checkAddAbilityFormParameters(Bundle extras, String packageName) {
        // judge whether support ability form
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.warn(TAG, "checkAddAbilityFormParameters current device not support ability form");
            return RESULT_STATUS_FAIL_ABILITY_FORM_INVALID;
        }
        if (extras == null) {
            Logger.warn(TAG, "checkAddAbilityFormParameters extras is null.");
            return RESULT_STATUS_FAIL_ARGUMENT_EMPTY;
        }
        if (!PackageManagerHelper.isSystemAppOrSystemUidApp(Launcher.getLauncher(), packageName)) {
            Logger.warn(TAG, "checkAddAbilityFormParameters the package is not system app");
            return RESULT_STATUS_FAIL_PACKAGE_NOT_SYSTEM_APP;
        }

        if (!checkFormAndWidgetAllLoad(packageName)) {
            return RESULT_STATUS_FAIL_FORM_AND_WIDGET_NOT_LOAD_COMPLETE;
        }
        return RESULT_STATUS_SUCCESS;
    }

    /**
     * make sure form and widget loader complete.
     * if not loaded, log a warning; once 5 min passed since user unlock, report loaded anyway
     *
     * @param packageName
     * @return true mean loader complete
     */
    private boolean checkFormAndWidgetAllLoad(String packageName) {
        // Only the hard-coded suggestion package is gated; any other caller passes at once.
        if (!"com.huawei.ohos.suggestion".equals(packageName)) {
            return true;
        }
        boolean isLoadSuccess = false;
        int widgetSize = LauncherModel.getToBeLoadAppWidget().size();
        int formSize = LauncherModel.getAbilityFormList().size();
        // Pending widgets or forms mean loading is unfinished. That is tolerated only once uptime
        // exceeds unlock time plus five minutes. Example: unlock at 10,000 ms and now 200,000 ms
        // gives 200,000 > 310,000, which is false, so the request fails with code 12.
        if (widgetSize > 0 || formSize > 0) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "checkFormAndWidgetAllLoad failed,"
                    + " widgetListSize:%d formListSize:%d", widgetSize, formSize));
            isLoadSuccess = SystemClock.uptimeMillis()
                > AbilityFormUtil.getUserUnlockTime() + MAX_WAIT_TIME;
        } else {
            isLoadSuccess = true;
        }
        return isLoadSuccess;
    }

    /**
     * Reads the archive three times from one buffered stream, relying on mark and reset. The first
     * pass picks the workspace XML name for this device, the second copies nested .zip resources
     * into the files directory, and the third parses each matching XML entry to add forms. Errors
     * are recorded in mAddResult rather than returned.
     */
    private void parsesOnePageAbilityFormZip(Bundle extras, String packageName) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ZipInputStream destZipXmlInputStream = null;
        ZipInputStream serviceCenterZipInputStream = null;
        ZipInputStream destZipInputStream = null;
        String workspaceXmlName = "";
        try {
            final String bundleUriPath = extras.getString("bundleUriPath");
            if (TextUtils.isEmpty(bundleUriPath)) {
                Logger.warn(TAG, "parsesOnePageAbilityFormZip the uri is null");
                mAddResult.addException(RESULT_STATUS_FAIL_ABILITY_FORM_INVALID);
                return;
            }

            // The URI is opened read-only through the provider context's content resolver. A null
            // descriptor is recorded as an invalid form.
            parcelFileDescriptor = LauncherProvider.getProviderContext().getContentResolver()
                .openFileDescriptor(Uri.parse(bundleUriPath), "r");
            if (parcelFileDescriptor == null) {
                Logger.warn(TAG, "parsesOnePageAbilityFormZip the parcelFileDescriptor is null");
                mAddResult.addException(RESULT_STATUS_FAIL_ABILITY_FORM_INVALID);
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            fileInputStream = new FileInputStream(fileDescriptor);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            // getParserXmlName resets the buffered stream before returning, so the next pass
            // starts again at the marked position.
            Pair<String, ZipInputStream> parserXmlNameZipFilePair =
                getParserXmlName(bufferedInputStream, fileInputStream);
            workspaceXmlName = parserXmlNameZipFilePair.first;
            destZipXmlInputStream = parserXmlNameZipFilePair.second;
            // An empty name from getParserXmlName fails this test as well, so an archive without a
            // recognised workspace XML adds no forms and records one invalid-form code.
            if (workspaceXmlName != null && workspaceXmlName.contains("workspace")) {
                serviceCenterZipInputStream = parsesResourceServiceCenter(bufferedInputStream, fileInputStream);
            } else {
                mAddResult.addException(RESULT_STATUS_FAIL_ABILITY_FORM_INVALID);
                return;
            }
            // The third pass starts from the position restored by the reset at the end of
            // parsesResourceServiceCenter.
            destZipInputStream = new ZipInputStream(bufferedInputStream);
            ZipEntry zipEntry;
            while ((zipEntry = destZipInputStream.getNextEntry()) != null) {
                // Matching uses contains, so an entry in any folder whose path includes the chosen
                // name is parsed. Several matching entries each add their forms.
                if (!zipEntry.isDirectory() && zipEntry.getName().contains(workspaceXmlName)) {
                    parsesWorkspaceXml(destZipInputStream, zipEntry, packageName);
                }
            }
        } catch (IOException error) {
            mAddResult.addException(RESULT_STATUS_FAIL_IO_EXCEPTION);
            Logger.err(TAG, "parsesOnePageAbilityFormZip IOException");
        } finally {
            closeInputOutputStream(destZipXmlInputStream);
            closeInputOutputStream(serviceCenterZipInputStream);
            closeInputOutputStream(fileInputStream);
            closeInputOutputStream(destZipInputStream);
            closeInputOutputStream(bufferedInputStream);
            closeInputOutputStream(parcelFileDescriptor);
        }
    }

    /**
     * copy resource from service center Zip
     *
     * @param inputStream
     * @param bufferedInputStream
     * @return serviceCenterZipInputStream
     */
    private ZipInputStream parsesResourceServiceCenter(BufferedInputStream bufferedInputStream,
                                                       FileInputStream inputStream) {
        ZipInputStream serviceCenterZipInputStream = null;
        try {
            // The read limit of available() + 1 keeps the mark valid while the pass reads through
            // the remaining file, so reset can return to the start afterwards.
            bufferedInputStream.mark(inputStream.available() + 1);
            serviceCenterZipInputStream = new ZipInputStream(bufferedInputStream);
            ZipEntry zipEntry;
            while ((zipEntry = serviceCenterZipInputStream.getNextEntry()) != null) {
                final String entryName = zipEntry.getName();
                // Only non-directory entries whose name contains ".zip" and no "../" segment are
                // copied.
                if (!entryName.contains("../") && !zipEntry.isDirectory() && entryName.contains(".zip")) {
                    copyResourceFromServiceCenter(serviceCenterZipInputStream, zipEntry);
                }
            }
        } catch (IOException error) {
            mAddResult.addException(RESULT_STATUS_FAIL_IO_EXCEPTION);
            Logger.err(TAG, "parsesResourceServiceCenter available IOException");
        } finally {
            try {
                // The reset runs in finally so the next pass starts from the mark even after an
                // IOException. A failed reset is only logged.
                bufferedInputStream.reset();
            } catch (IOException error) {
                Logger.err(TAG, "parsesResourceServiceCenter reset IOException");
            }
        }
        // The stream is returned rather than closed here; the caller closes it in its own finally
        // block.
        return serviceCenterZipInputStream;
    }

    /**
     * Returns the chosen workspace XML name, or an empty string if none matched, together with the
     * zip stream so the caller can close it.
     */
    private Pair<String, ZipInputStream> getParserXmlName(BufferedInputStream bufferedInputStream,
                                                          FileInputStream inputStream) {
        String workspaceXmlName = "";
        ZipInputStream destZipInputStream = null;
        try {
            DeviceProfile deviceProfile = new DeviceProfile(LauncherProvider.getProviderContext());
            bufferedInputStream.mark(inputStream.available() + 1);
            destZipInputStream = new ZipInputStream(bufferedInputStream);
            ZipEntry zipEntry;
            while ((zipEntry = destZipInputStream.getNextEntry()) != null) {
                final String entryName = zipEntry.getName();
                // A tablet, foldable or phone-specific entry ends the scan at once.
                // "workspace-all.xml" is remembered but the scan continues, so a later
                // device-specific entry can replace it. Example: on a phone, entries all.xml then
                // phone.xml yield "workspace-phone.xml". If phone.xml comes first, the scan stops
                // there.
                if (!entryName.contains("../") && !zipEntry.isDirectory()) {
                    if (Utilities.isPad() && zipEntry.getName().contains("workspace-pad.xml")) {
                        workspaceXmlName = "workspace-pad.xml";
                        break;
                    } else if (FoldDeviceManager.isFoldable()
                            && zipEntry.getName().contains("workspace-foldphone.xml")) {
                        workspaceXmlName = "workspace-foldphone.xml";
                        break;
                    } else if (deviceProfile.isPhone() && zipEntry.getName().contains("workspace-phone.xml")) {
                        workspaceXmlName = "workspace-phone.xml";
                        break;
                    } else if (zipEntry.getName().contains("workspace-all.xml")) {
                        workspaceXmlName = "workspace-all.xml";
                    }
                }
            }
        } catch (IOException error) {
            Logger.err(TAG, "getParserXmlName available IOException");
        } finally {
            try {
                bufferedInputStream.reset();
            } catch (IOException error) {
                Logger.err(TAG, "getParserXmlName reset IOException");
            }
        }
        return new Pair<>(workspaceXmlName, destZipInputStream);
    }

    /**
     * close InputOutputStream when read complete or occur IOException
     *
     * @param closeable
     */
    private void closeInputOutputStream(Closeable closeable) {
        // Accepts null so callers can pass streams that were never opened.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioException) {
            Logger.err(TAG, "closeInputOutputStream IOException");
        }
    }

    /**
     * copy resource from service center Zip to app utils files path
     *
     * @param serviceCenterZipInputStream
     * @param serviceCenterZipEntry
     */
    private void copyResourceFromServiceCenter(ZipInputStream serviceCenterZipInputStream,
                                               ZipEntry serviceCenterZipEntry) {
        // The entry path must contain at least one folder: "x.zip" splits into one part and is
        // rejected. For "res/pack/x.zip" the folders become filesDir/res/pack/ and the file name
        // is x.zip.
        String[] filePaths = serviceCenterZipEntry.getName().split("/");
        if (filePaths.length < 2) {
            mAddResult.addException(RESULT_STATUS_FAIL_ARGUMENT_EMPTY);
            Logger.warn(TAG, "copyResourceFromServiceCenter filePaths length is error");
            return;
        }
        StringBuilder serviceCenterZipDirBuilder = new StringBuilder();
        serviceCenterZipDirBuilder.append(LauncherProvider.getProviderContext().getFilesDir()).append(File.separator);
        for (int dirIndex = 0; dirIndex < filePaths.length - 1; dirIndex++) {
            serviceCenterZipDirBuilder.append(filePaths[dirIndex]).append(File.separator);
        }
        String serviceCenterZipDirPath = serviceCenterZipDirBuilder.toString();
        File serviceCenterZipDir = new File(serviceCenterZipDirPath);
        // A folder that already exists is reused. mkdirs is attempted only when the folder is
        // missing.
        if (!serviceCenterZipDir.exists() && !serviceCenterZipDir.mkdirs()) {
            mAddResult.addException(RESULT_STATUS_FAIL_ARGUMENT_EMPTY);
            Logger.warn(TAG, String.format(Locale.ENGLISH, "copyResourceFromServiceCenter mkdirs fail:%s",
                serviceCenterZipDirPath));
            return;
        }
        File serviceCenterZipFile = new File(serviceCenterZipDirPath, filePaths[filePaths.length - 1]);
        BufferedOutputStream serviceCenterZipOutputStream = null;
        try {
            // FileOutputStream replaces any existing file of the same name.
            serviceCenterZipOutputStream = new BufferedOutputStream(new FileOutputStream(serviceCenterZipFile));
            byte[] fileStreams = new byte[1024];
            int length;
            // The zip stream returns only the bytes of the current entry, so the loop stops at
            // that entry's end and the outer getNextEntry loop can continue.
            while ((length = serviceCenterZipInputStream.read(fileStreams)) > 0) {
                serviceCenterZipOutputStream.write(fileStreams, 0, length);
            }
            serviceCenterZipOutputStream.flush();
        } catch (FileNotFoundException fileNotFoundException) {
            mAddResult.addException(RESULT_STATUS_FAIL_FILE_NOT_EXIST_EXCEPTION);
            Logger.ii(TAG, "copyResourceFromServiceCenter FileNotFoundException");
        } catch (IOException ioException) {
            mAddResult.addException(RESULT_STATUS_FAIL_IO_EXCEPTION);
            Logger.ii(TAG, "copyResourceFromServiceCenter IOException");
        } finally {
            closeInputOutputStream(serviceCenterZipOutputStream);
        }
        // The entry name is logged after both success and failure.
        Logger.ii(TAG, String.format(Locale.ENGLISH, "copyResourceFromServiceCenter name:%s",
            serviceCenterZipEntry.getName()));
    }

    /**
     * Parses the XML entry the zip stream is positioned at. Every start tag named "abilityform",
     * at any depth, becomes one form through handleMatched.
     */
    private void parsesWorkspaceXml(ZipInputStream destZipInputStream, ZipEntry zipEntry, String packageName) {
        Logger.ii(TAG, String.format(Locale.ENGLISH, "parsesWorkspaceXml name:%s", zipEntry.getName()));
        try {
            XmlPullParser parsesWorkspaceXml = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parsesWorkspaceXml.setInput(destZipInputStream, null);
            // The attribute set is a live view of the parser, so handleMatched must read it while
            // the parser is still on the matching start tag.
            AttributeSet attrs = Xml.asAttributeSet(parsesWorkspaceXml);
            int depth = parsesWorkspaceXml.getDepth();
            int type = parsesWorkspaceXml.next();

            while (true) {
                // The loop ends at END_DOCUMENT or at an end tag at the starting depth or above.
                // Forms added before a parse error stay added, and the error is recorded in
                // mAddResult.
                if (type != XmlPullParser.END_TAG || parsesWorkspaceXml.getDepth() > depth) {
                    if (type == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            final String name = parsesWorkspaceXml.getName();
                            if ("abilityform".equals(name)) {
                                handleMatched(packageName, attrs);
                            }
                            break;
                        default:
                            break;
                    }
                    type = parsesWorkspaceXml.next();
                } else {
                    break;
                }
            }
        } catch (XmlPullParserException error) {
            mAddResult.addException(RESULT_STATUS_FAIL_SAX_EXCEPTION);
            Logger.ii(TAG, "parsesWorkspaceXML XmlPullParserException");
        } catch (IOException error) {
            mAddResult.addException(RESULT_STATUS_FAIL_IO_EXCEPTION);
            Logger.ii(TAG, "parsesWorkspaceXML IOException: ");
        }
    }

    /**
     * Each XML form counts separately: success raises the batch success number, and any other code
     * is stored as a failure for getAddAbilityFormsResult.
     */
    private void handleMatched(String packageName, AttributeSet attrs) {
        Bundle extras = getInitializedBundle(attrs);
        int initializedResult = addAbilityForm(extras, packageName);
        if (initializedResult == RESULT_STATUS_SUCCESS) {
            mAddResult.addSuccessNum();
        } else {
            mAddResult.addException(initializedResult);
        }
    }

    /**
     * Maps the tag's attributes onto the same extra keys that the single-form path reads. No
     * container or ignore-launcher-state extra is set, so these forms require the launcher to be
     * paused and default to container -1.
     */
    private Bundle getInitializedBundle(AttributeSet attrs) {
        Bundle extras = new Bundle();
        if (attrs == null) {
            return extras;
        }
        String mBundleName = LauncherProvider.getAttributeValue(attrs, "packageName");
        extras.putString(BUNDLE_NAME, mBundleName);
        String mAbilityName = LauncherProvider.getAttributeValue(attrs, "className");
        extras.putString(ABILITY_NAME, mAbilityName);
        String mFormName = LauncherProvider.getAttributeValue(attrs, "formName");
        extras.putString(OHOS_EXTRA_PARAM_KEY_FORM_NAME, mFormName);
        String mModuleName = LauncherProvider.getAttributeValue(attrs, "moduleName");
        extras.putString(PARAM_KEY_MODULE_NAME, mModuleName);
        String dimensions = LauncherProvider.getAttributeValue(attrs, "formDimension");
        final int spaceDimension = DataProcessUtil.string2Int(dimensions);
        extras.putInt(PARAM_FORM_DIMENSION, spaceDimension);
        String cellX = LauncherProvider.getAttributeValue(attrs, PARAM_CELL_X);
        // The x value is adjusted for wide grids. Both x and y are parsed with
        // DataProcessUtil.string2Int; when both are at least 0, addAbilityForm sends the form down
        // the new-screen path.
        extras.putInt(PARAM_CELL_X, getAmendCellX(DataProcessUtil.string2Int(cellX), spaceDimension));
        String cellY = LauncherProvider.getAttributeValue(attrs, PARAM_CELL_Y);
        extras.putInt(PARAM_CELL_Y, DataProcessUtil.string2Int(cellY));
        // Carries a path relative to the files directory. deliverResourceUriPath turns it into a
        // readable content URI for the form.
        final String useResParam = LauncherProvider.getAttributeValue(attrs, "useResParam");
        extras.putString("useResParam", useResParam);
        return extras;
    }

    /**
     * move a small form off the first column to the last two columns when the grid has more than 4 columns
     *
     * @param posX form x position
     * @param dimension form dimension
     * @return correct x position
     */
    private int getAmendCellX(int posX, int dimension) {
        // Tablets keep the XML position. Example on a 6-column grid: dimension 2 with x = 3
        // becomes 6 - 2 = 4, while x = 0 stays 0. A 4-column grid or a dimension above 2 leaves x
        // unchanged.
        if (Utilities.isPad()) {
            return posX;
        }
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
       int cellNumX = cellNumCalculator.getCellNumX();
       if (cellNumX > 4 && dimension <= 2 && posX != 0) {
           return cellNumX - 2;
       }
       return posX;
    }

    /**
     * The down and up events share one uptime timestamp and a repeat count of 0, so together they
     * form a single home key press.
     */
    private void sendHomeEventKey(int keyEvent, Context context) {
        long timeStamp = SystemClock.uptimeMillis();
        final KeyEvent downEvent = new KeyEvent(timeStamp, timeStamp, KeyEvent.ACTION_DOWN, keyEvent, 0);
        final KeyEvent upEvent = new KeyEvent(timeStamp, timeStamp, KeyEvent.ACTION_UP, keyEvent, 0);
        injectInputEvent(downEvent, context);
        injectInputEvent(upEvent, context);
    }

    /**
     * inject a key event through the input manager.
     *
     * @param event key event, click home
     * @param context context used to get the input manager
     */
    private void injectInputEvent(KeyEvent event, Context context) {
        // Injection goes through InputManagerEx with mode 0. Any exception is logged and
        // swallowed, so a failed press never breaks the add flow.
        InputManager inputManager = context.getSystemService(InputManager.class);
        if (inputManager == null) {
            Logger.info(TAG, "injectInputEvent inputManager is null");
            return;
        }
        try {
            InputManagerEx.injectInputEvent(inputManager, event, 0);
        } catch (RuntimeException error) {
            Logger.err(TAG, "injectInputEvent throw runtime error");
        } catch (Exception exception) {
            Logger.err(TAG, "injectInputEvent throw error");
        }
    }

    /**
     * Shared by the single-form and XML paths. The launcher state is checked first, honouring the
     * ignore flag, then the extras are converted and the info is created. Non-negative x and y
     * choose the new-screen path; otherwise the form goes to the first vacant area.
     */
    private int addAbilityForm(Bundle extras, String packageName) {
        // judge whether is in launcher state
        if (!isLauncherVerificationOk(extras.getBoolean(IGNORE_LAUNCHER_STATE, false))) {
            return RESULT_STATUS_FAIL_LAUNCHER_INVALID;
        }
        // convert to info
        Pair<Integer, FormInfoWrapper> convertResult = convertToItemInfo(extras);
        if (convertResult.first != RESULT_STATUS_SUCCESS) {
            return convertResult.first;
        }
        Pair<Integer, LauncherAbilityFormInfo> createResult = createAbilityFormInfo(extras, convertResult.second);
        if (createResult.first != RESULT_STATUS_SUCCESS) {
            return createResult.first;
        }

        LauncherAbilityFormInfo abilityFormInfo = createResult.second;
        Logger.info(TAG, String.format(Locale.ENGLISH, "addAbilityForm abilityFormInfo=%s", abilityFormInfo));

        final int x = abilityFormInfo.getCellX();
        final int y = abilityFormInfo.getCellY();

        int result;
        if (x >= 0 && y >= 0) {
            // App type 4 marks positioned forms. Unpositioned ones get 3, or 5 when an
            // original-channel extra is present.
            abilityFormInfo.setAppType(4);
            result = addAbilityFormToNewScreen(abilityFormInfo, x, y);
        } else {
            final String adInfo = extras.getString(ADD_FA_ORIGINAL_CHANNEL);
            if (TextUtils.isEmpty(adInfo)) {
                abilityFormInfo.setAppType(3);
            } else {
                abilityFormInfo.setAppType(5);
            }
            // changedToAddScreen only matters for the hard-coded suggestion package, where it
            // makes the workspace snap to the page that received the form.
            boolean changedToAddScreen = extras.getBoolean("changedToAddScreen", false);
            result = addAbilityFormToAvailableArea(abilityFormInfo, changedToAddScreen, packageName);
        }
        // The title is filled in asynchronously even when placement failed, because the info
        // object already exists by this point.
        setAbilityTitle(convertResult.second, abilityFormInfo);
        return result;
    }

    /**
     * The label lookup runs on the pool thread and setTitle is posted back to the main thread, so
     * the title appears some time after the item is added.
     */
    private void setAbilityTitle(FormInfoWrapper infoWrapper, LauncherAbilityFormInfo abilityFormInfo) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            CharSequence label = AbilityFormUtil.getAppName(infoWrapper);
            Executors.MAIN_EXECUTOR.execute(() -> abilityFormInfo.setTitle(label));
        }, "AddAbilityFormManager.setAbilityTitle"));
    }

    private void deliverResourceUriPath(Bundle extras, LauncherAbilityFormInfo abilityFormInfo) {
        // An empty or missing resource parameter means the form gets no preset resource.
        final String useResParam = extras.getString("useResParam", "");
        if (TextUtils.isEmpty(useResParam)) {
            return;
        }
        final Context activeContext = LauncherApplication.getActiveInstance();
        final String authority = "com.huawei.internal.app.fileprovider";
        File filesDir = activeContext.getFilesDir();
        // The parameter is appended to the files-directory path without a separator, so it must
        // start with one. For example, "/res/pack/x.zip" resolves to filesDir/res/pack/x.zip, the
        // same location copyResourceFromServiceCenter writes to.
        File resFile = new File(filesDir + useResParam);
        if (!isInsideDirectory(resFile, filesDir)) {
            Logger.warn(TAG, "deliverResourceUriPath resource path is outside the files dir");
            return;
        }
        // The URI comes from the fixed provider authority. Read permission is granted to the
        // form's bundle, and the URI is then stored in the form intent's customize bundle.
        Uri pathUri = FileProvider.getUriForFile(activeContext, authority, resFile);
        activeContext.grantUriPermission(abilityFormInfo.getBundleName(), pathUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        addPathFlag(abilityFormInfo.getIntent(), pathUri);
    }

    /**
     * Canonical paths resolve "..", so "/res/../../x" is rejected. The trailing separator stops a
     * sibling such as "files2" from matching as a prefix of "files". The directory itself also
     * fails the test, because its canonical path lacks the trailing separator.
     */
    private static boolean isInsideDirectory(File file, File directory) {
        try {
            String directoryPath = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(directoryPath);
        } catch (IOException error) {
            Logger.err(TAG, "isInsideDirectory IOException");
            return false;
        }
    }

    /**
     * An existing customize bundle on the intent is reused, so earlier keys survive. The bundle is
     * put back because IntentUtils may return a bundle not attached to the intent.
     */
    private void addPathFlag(Intent intent, Uri pathUri) {
        if (intent == null) {
            return;
        }
        Bundle formCustomize = IntentUtils.getIntentBundleExtra(intent, PARAM_FORM_CUSTOMIZE);
        formCustomize = formCustomize == null ? new Bundle() : formCustomize;
        formCustomize.putString(PRESET_RESOURCE_PATH, pathUri.toString());
        intent.putExtra(PARAM_FORM_CUSTOMIZE, formCustomize);
    }

    /**
     * findNewScreen receives the requested cell and the previous batch index. It may change cellXY
     * in place and returns the screen to use. Storing that result in mNewScreenIndex lets later
     * forms in the same zip batch land on the same page.
     */
    private int addAbilityFormToNewScreen(LauncherAbilityFormInfo abilityFormInfo, final int mCellX, final int mCellY) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            Logger.warn(TAG, "addAbilityFormToNewScreen launcher or workspace is null.");
            return RESULT_STATUS_FAIL_LAUNCHER_INVALID;
        }

        Workspace workspace = launcher.getWorkspace();
        int[] cellXY = new int[]{mCellX, mCellY};
        mNewScreenIndex =
            workspace.findNewScreen(cellXY, abilityFormInfo.getSpanX(), abilityFormInfo.getSpanY(), mNewScreenIndex);
        if (mNewScreenIndex == -1) {
            return RESULT_STATUS_FAIL_NO_SPACE_LEFT;
        }

        long newScreenId;
        // Under RTL the screen id is taken from the mirrored position; for example, with 4 pages
        // and index 1 the id comes from index 4 - 1 - 1 = 2.
        if (RtlUtil.isRtl(launcher.getResources())) {
            newScreenId = workspace.getScreenIdByIndex(workspace.getPageCount() - mNewScreenIndex - 1);
        } else {
            newScreenId = workspace.getScreenIdByIndex(mNewScreenIndex);
        }
        // Uses the same container value -100 as the other desktop placement paths, with the cell
        // possibly adjusted by findNewScreen.
        GridCellIndex gridCellIndex = new GridCellIndex(-100L, newScreenId,
            cellXY[0], cellXY[1]);
        AbilityFormHostView abilityFormHostView =
            launcher.createAbilityFormHostView(workspace.getScreenByIndex(mNewScreenIndex), abilityFormInfo);
        boolean isAddSuccess = workspace.addItemToDesktop(
                new GridCell(gridCellIndex, abilityFormHostView, abilityFormInfo.getSpanX(), abilityFormInfo.getSpanY()),
                abilityFormInfo);
        // Only a successful add raises the local count, marks the info as bound and reports the
        // placement. A refused add is reported to the caller as no space.
        if (isAddSuccess) {
            mCurrentAbilityFormCount++;
            abilityFormInfo.setBindOnWorkspace(true);
            AbilityFormReporterUtil.reportAddAbilityFormToScreen(launcher, abilityFormInfo,
                AbilityFormReporter.getScreenCount(),
                IntentUtils.getIntentIntExtra(abilityFormInfo.getIntent(), "addtype", 0));
        }
        return isAddSuccess ? RESULT_STATUS_SUCCESS : RESULT_STATUS_FAIL_NO_SPACE_LEFT;
    }

    private Optional<FormInfoWrapper> getAbilityFormWrapper(String bundleName,
        String abilityName,
        String moduleName,
        String formName,
        int dimension) {
        // Performs the same empty-value and positive-dimension test as inputVerification, so the
        // two stay consistent.
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(abilityName) || TextUtils.isEmpty(moduleName)
                 || TextUtils.isEmpty(formName) || dimension <= 0) {
            Logger.warn(TAG, "getAbilityFormWrapper some parameter is null.");
            return Optional.empty();
        }
        List<FormInfo> formsInfoByApp = AbilityFormUtil.getFormsInfoByApp(bundleName);
        if (formsInfoByApp.isEmpty()) {
            return Optional.empty();
        }
        FormInfoWrapper result = null;
        // The first published form whose bundle, ability, module and form names all match and
        // whose supported dimensions include the requested one is chosen. An empty or unmatched
        // list gives an empty Optional.
        for (FormInfo formData : formsInfoByApp) {
            final boolean ability = bundleName.equals(formData.getBundleName())
                && abilityName.equals(formData.getAbilityName())
                && moduleName.equals(formData.getModuleName())
                && formName.equals(formData.getFormName());
            final boolean hasFormDimension =
                formData.getSupportDimensions() != null && formData.getSupportDimensions().contains(dimension);
            if (ability && hasFormDimension) {
                result = new FormInfoWrapper(formData);
                break;
            }
        }
        if (result == null) {
            Logger.info(TAG, " match info from fms failed");
            return Optional.empty();
        } else {
            return Optional.of(result);
        }
    }

    private int inputVerification(String bundleName, String abilityName,
        String moduleName, String formName, int dimension) {
        // A dimension of 0 or below counts as missing, just like the -1 default when the extra is
        // absent.
        if (TextUtils.isEmpty(bundleName)
            || TextUtils.isEmpty(abilityName)
            || TextUtils.isEmpty(moduleName)
            || TextUtils.isEmpty(formName)
            || dimension <= 0) {
            Logger.warn(TAG, "inputVerification some parameter is null.");
            return RESULT_STATUS_FAIL_ARGUMENT_EMPTY;
        }

        // A package that is mid-update is rejected with its own code before any form lookup
        // happens.
        if (ActivityUtil.isPackageUpdating(bundleName)) {
            Logger.warn(TAG, "inputVerification the package is updating");
            return RESULT_STATUS_PACKAGE_IS_UPDATING;
        }
        return RESULT_STATUS_SUCCESS;
    }

    /**
     * Passes only when the launcher exists, its type is not 5, it is paused unless the ignore flag
     * is set, and its model has loaded the workspace with no loader task running. With the flag
     * false, a foreground launcher refuses additions.
     */
    private boolean isLauncherVerificationOk(boolean ignoreLauncherPausedState) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "isLauncherVerificationOk launcher is null");
            return false;
        }

        if (LauncherApplication.getLauncherPolicy().getLauncherType() == 5) {
            Logger.warn(TAG, "isLauncherVerificationOk current launcher is new simple mode");
            return false;
        }

        if (!ignoreLauncherPausedState && !launcher.isPaused()) {
            Logger.warn(TAG, "isLauncherVerificationOk launcher is onResume");
            return false;
        }

        LauncherModel model = launcher.getModel();
        if (model == null || !model.hasLoadWorkspace() || model.isLoaderTaskRunning()) {
            Logger.warn(TAG, "isLauncherVerificationOk launcher is probably loading");
            return false;
        }

        return true;
    }

    private int addAbilityFormToAvailableArea(LauncherAbilityFormInfo abilityFormInfo, boolean changedToAddScreen,
                                              String packageName) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            Logger.warn(TAG, "addAbilityFormToAvailableArea launcher or workspace is null.");
            return RESULT_STATUS_FAIL_LAUNCHER_INVALID;
        }

        Workspace workspace = launcher.getWorkspace();
        int[] mCellXY = new int[2];
        // findNextVacantArea fills mCellXY with the free cell and returns the screen index, or -1
        // when no screen has room for the span.
        int screenIndex =
            workspace.findNextVacantArea(mCellXY, abilityFormInfo.getSpanX(), abilityFormInfo.getSpanY(), null);
        if (screenIndex == -1) {
            return RESULT_STATUS_FAIL_NO_SPACE_LEFT;
        }
        int uiScreenIndex = screenIndex;
        // The mirrored index picks the screen id and the snap target under RTL. For example, with
        // 3 pages, screen 0 becomes 2. The host view is still created against the screen at
        // screenIndex.
        if (RtlUtil.isRtl(launcher.getResources())) {
            uiScreenIndex = workspace.getPageCount() - 1 - screenIndex;
        }

        long screenId = workspace.getScreenIdByIndex(uiScreenIndex);
        GridCellIndex gridCellIndex =
            new GridCellIndex(-100L, screenId, mCellXY[0], mCellXY[1]);

        AbilityFormHostView hostView =
            launcher.createAbilityFormHostView(workspace.getScreenByIndex(screenIndex), abilityFormInfo);

        boolean isAddSuccess = workspace.addItemToDesktop(
                new GridCell(gridCellIndex, hostView, abilityFormInfo.getSpanX(), abilityFormInfo.getSpanY()),
                abilityFormInfo);
        if (isAddSuccess) {
            abilityFormInfo.setBindOnWorkspace(true);
            mCurrentAbilityFormCount++;
            AbilityFormReporterUtil.reportAddAbilityFormToScreen(launcher, abilityFormInfo,
                    AbilityFormReporter.getScreenCount(),
                    IntentUtils.getIntentIntExtra(abilityFormInfo.getIntent(), "addtype", 0));
            // The snap is posted to the main executor and then delayed 200 ms on the workspace, so
            // it runs after the add has settled.
            if (changedToAddScreen && "com.huawei.ohos.suggestion".equals(packageName)) {
                int snapIndex = uiScreenIndex;
                Executors.MAIN_EXECUTOR.execute(() -> workspace.postDelayed(() -> {
                    workspace.snapToPage(snapIndex, 0);
                }, TASK_DELAY_TIME));
            }
        }
        return isAddSuccess ? RESULT_STATUS_SUCCESS : RESULT_STATUS_FAIL_NO_SPACE_LEFT;
    }

    /**
     * handle add formEntry to existing formStack
     *
     * @param intentList intent list
     * @param animateEnabled animate enabled
     * @return reply status
     */
    public int handleAddAbilityFormToFormStack(List<Intent> intentList, boolean animateEnabled) {
        // 1: judge whether is in launcher state
        if (!isLauncherVerificationOk(true)) {
            return RESULT_STATUS_FAIL_LAUNCHER_INVALID;
        }

        // 2: check intent
        Pair<Integer, List<LauncherAbilityFormInfo>> result = convertToAbilityFormInfo(intentList);
        if (result.first != RESULT_STATUS_SUCCESS) {
            return result.first;
        }
        List<LauncherAbilityFormInfo> formInfoList = result.second;

        // 3: check form stack
        // group by containerId
        Map<Long, List<LauncherAbilityFormInfo>> groupedFormInfo = formInfoList.stream()
            .collect(Collectors.groupingBy(ItemInfo::getContainer));
        List<Runnable> actions = new ArrayList<>(formInfoList.size());
        for (Map.Entry<Long, List<LauncherAbilityFormInfo>> entry : groupedFormInfo.entrySet()) {
            long containerId = entry.getKey();
            Pair<Integer, AbilityFormStackGroup> checkResultPair = checkFormStack(containerId, entry.getValue());
            if (checkResultPair.first != RESULT_STATUS_SUCCESS) {
                return checkResultPair.first;
            }
            AbilityFormStackGroup group = checkResultPair.second;
            // Drops are collected as actions first. The shared mSceneType decides the flag passed
            // to onDrop, and a failed drop is only logged.
            entry.getValue().forEach(formInfo -> actions.add(() -> {
                if (!group.onDrop(formInfo, mSceneType == 1)) {
                    Logger.warn(TAG, String.format(Locale.ENGLISH,
                        "handleAddAbilityFormToFormStack: stackGroup.onDrop failed, containerId=%d", containerId));
                }
            }));
        }
        for (Runnable action : actions) {
            // Each drop waits for the running animation to end, subject to animateEnabled, and the
            // method reports success without waiting for the drops.
            AnimationManager.executeWhenAnimEnd(action, animateEnabled);
        }
        return RESULT_STATUS_SUCCESS;
    }

    private Pair<Integer, AbilityFormStackGroup> checkFormStack(long containerId, List<LauncherAbilityFormInfo> formInfoList) {
        // The stack must exist in the model, hold at most 10 forms after the addition, share the
        // new forms' layout and have a view group. Example: 8 existing plus 3 new gives 11 > 10,
        // which returns code 14.
        FormStackInfo formStackInfo = LauncherModel.getAbilityFormStacks().get(containerId);
        if (formStackInfo == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "AddAbilityFormToFormStack: invalid param, containerId=%d", containerId));
            return new Pair<>(RESULT_STATUS_FAIL_MATCH_RESOURCE_FAIL, null);
        }
        if (formStackInfo.getContentList().size() + formInfoList.size() > 10) {
            return new Pair<>(RESULT_STATUS_FAIL_MORE_THAN_MAX_AMOUNT, null);
        }
        boolean checkFormLayout = formInfoList.stream().anyMatch(info ->
                info.getFormLayout() != formStackInfo.getFormLayout());
        if (checkFormLayout) {
            Logger.warn(TAG, "checkParam: error, different formLayout");
            return new Pair<>(RESULT_STATUS_FAIL_ABILITY_FORM_INVALID, null);
        }
        AbilityFormStackGroup stackGroup = formStackInfo.getStackGroup();
        if (stackGroup == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                "handleAddAbilityFormToFormStack: formStackGroup not exist, containerId=%d", containerId));
            return new Pair<>(RESULT_STATUS_FAIL_MATCH_RESOURCE_FAIL, null);
        }
        return new Pair<>(RESULT_STATUS_SUCCESS, stackGroup);
    }

    /**
     * handle create formEntry list to formStack
     *
     * @param intentList intent list
     * @return reply status
     */
    public int handleCreateFormStack(List<Intent> intentList) {
        // 1: judge whether is in launcher state
        if (!isLauncherVerificationOk(true)) {
            return RESULT_STATUS_FAIL_LAUNCHER_INVALID;
        }

        // 2: check intent
        Pair<Integer, List<LauncherAbilityFormInfo>> result = convertToAbilityFormInfo(intentList);
        if (result.first != RESULT_STATUS_SUCCESS) {
            return result.first;
        }

        // 3: create new form stack
        Pair<Integer, FormStackInfo> createResult = createFormStack(result.second);
        if (createResult.first != RESULT_STATUS_SUCCESS) {
            return createResult.first;
        }

        // 4: add to database
        FormStackInfo stackEntryInfo = createResult.second;
        // isLauncherVerificationOk has already confirmed that the launcher is non-null at this
        // point.
        Launcher launcher = Launcher.getLauncher();
        ModelWriter.addItemToDatabase(launcher, stackEntryInfo,
            new GridCell(stackEntryInfo.getContainer(), stackEntryInfo.getScreenId(),
                stackEntryInfo.getCellX(), stackEntryInfo.getCellY()), false);

        // 5: bind entry item info
        for (LauncherAbilityFormInfo info: result.second) {
            // Forms are attached to the stack info before the view is inflated, so fromXml sees
            // all of them.
            stackEntryInfo.addInfo(info, false);
        }

        // 6: add stack view to workspace
        Executors.runOnUiThread(() -> {
            Workspace workspace = launcher.getWorkspace();
            if (workspace == null) {
                Logger.warn(TAG, "handleCreateFormStack: failed, workspace=null");
                return;
            }
            AbilityFormStackGroup stackGroup = AbilityFormStackGroup.fromXml(workspace, stackEntryInfo, null);
            boolean addInScreenResult = workspace.addInScreen(stackGroup, stackEntryInfo.getGridCell());
            // A failed screen insertion is only logged; the database row written above remains.
            if (!addInScreenResult) {
                Logger.warn(TAG, "handleCreateFormStack: addInScreen failed");
            }
        });
        return RESULT_STATUS_SUCCESS;
    }

    /**
     * The stack copies its spans, minimum spans and layout from the first form, which the layout
     * check has shown to match all the others. Its cell is then found on the workspace. On no
     * space the partly built info is returned alongside the failure code.
     */
    private Pair<Integer, FormStackInfo> createFormStack(List<LauncherAbilityFormInfo> formInfos) {
        int checkResult = checkAbilityFormInFormStack(formInfos);
        if (checkResult != RESULT_STATUS_SUCCESS) {
            return new Pair<>(checkResult, null);
        }
        LauncherAbilityFormInfo first = formInfos.get(0);
        int formLayout = first.getFormLayout();
        FormStackInfo formStackInfo = new FormStackInfo(formLayout);
        formStackInfo.setSpanX(first.getSpanX())
            .setSpanY(first.getSpanY())
            .setMinSpanX(first.getMinSpanX())
            .setMinSpanY(first.getMinSpanY())
            .setContainer(-100L);
        Pair<Integer, GridCellIndex> gridCellIndexPair = findGridCell(formStackInfo);
        if (gridCellIndexPair.first != RESULT_STATUS_SUCCESS) {
            return new Pair<>(gridCellIndexPair.first, formStackInfo);
        }
        GridCellIndex cellIndex =  gridCellIndexPair.second;
        formStackInfo.setCellX(cellIndex.getCellX())
            .setCellY(cellIndex.getCellY())
            .setScreenId(cellIndex.getScreenId());
        formStackInfo.setTitle(Utils.getTitle(first));
        // Automatic switching between forms follows the current stack recommendation setting at
        // creation time.
        boolean recommendEnable = FormStackRecommendStatus.getInstance().isFormStackRecommendEnable();
        formStackInfo.setSupportAutoSwitch(recommendEnable);
        return new Pair<>(RESULT_STATUS_SUCCESS, formStackInfo);
    }

    private int checkAbilityFormInFormStack(List<LauncherAbilityFormInfo> formInfos) {
        // A stack needs 2 to 5 forms with one layout. Example: 1 form returns 13 and 6 forms
        // return 14.
        if (formInfos.size() <= 1) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "checkParam: error, size=%d", formInfos.size()));
            return RESULT_STATUS_FAIL_NO_MORE_THAN_ONE_FORM;
        }
        if (formInfos.size() > 5) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "checkParam: error, size=%d", formInfos.size()));
            return RESULT_STATUS_FAIL_MORE_THAN_MAX_AMOUNT;
        }
        final int formLayout = formInfos.get(0).getFormLayout();
        boolean checkFormLayout = formInfos.stream().anyMatch(info -> info.getFormLayout() != formLayout);
        if (checkFormLayout) {
            Logger.warn(TAG, "checkParam: error, different formLayout");
            return RESULT_STATUS_FAIL_ABILITY_FORM_INVALID;
        }
        return RESULT_STATUS_SUCCESS;
    }

    /**
     * Finds the first vacant area that fits the stack's span. Example under RTL: with 3 pages,
     * found index 0 maps to screen id at index 2.
     */
    private Pair<Integer, GridCellIndex> findGridCell(FormStackInfo formStackInfo) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            Logger.warn(TAG, "launcher or workspace is null.");
            return new Pair<>(RESULT_STATUS_FAIL_LAUNCHER_INVALID, null);
        }
        Workspace workspace = launcher.getWorkspace();
        int[] cellXY = new int[2];
        int screenIndex = workspace.findNextVacantArea(cellXY, formStackInfo.getSpanX(), formStackInfo.getSpanY(), null);
        if (screenIndex == -1) {
            Logger.warn(TAG, "launcher no space");
            return new Pair<>(RESULT_STATUS_FAIL_NO_SPACE_LEFT, null);
        }
        if (RtlUtil.isRtl(launcher.getResources())) {
            screenIndex = workspace.getPageCount() - 1 - screenIndex;
        }
        long screenId = workspace.getScreenIdByIndex(screenIndex);
        GridCellIndex cellIndex = new GridCellIndex(-100L, screenId, cellXY[0], cellXY[1]);
        return new Pair<>(RESULT_STATUS_SUCCESS, cellIndex);
    }

    /**
     * The limit is checked before any extras are read, using the count that abilityFormCountPolicy
     * gives for this form. Missing container, cell and dimension extras default to -1. The span is
     * computed last, from the dimension.
     */
    private Pair<Integer, LauncherAbilityFormInfo> createAbilityFormInfo(Bundle extras, FormInfoWrapper infoWrapper) {
        // create formInfo
        LauncherAbilityFormInfo abilityFormInfo = new LauncherAbilityFormInfo(infoWrapper);
        // judge whether exceed ability form limits
        if (isExceedAbilityFormLimits(AbilityFormUtil.abilityFormCountPolicy(abilityFormInfo))) {
            Logger.info(TAG, "ability form exceeds limits");
            return new Pair<>(RESULT_STATUS_FAIL_ABILITY_FORM_EXCEED_LIMIT, null);
        }
        long containerId = extras.getLong(PARAM_CONTAINERID, -1L);
        int cellX = extras.getInt(PARAM_CELL_X, -1);
        int cellY = extras.getInt(PARAM_CELL_Y, -1);
        int formDimension = extras.getInt(PARAM_FORM_DIMENSION, -1);
        abilityFormInfo.setContainer(containerId)
                .setCellX(cellX)
                .setCellY(cellY);
        abilityFormInfo.setSceneType(mSceneType)
                .setFormLayout(formDimension);
        abilityFormInfo.setRecType(2);
        // The pin-request source, when present, is copied into the form's intent so it travels
        // with the form.
        final String requestPinFormSource = extras.getString("ohos.extra.param.key.request_pin_form_source", null);
        if (!TextUtils.isEmpty(requestPinFormSource)) {
            abilityFormInfo.getIntent().putExtra("ohos.extra.param.key.request_pin_form_source",
                requestPinFormSource);
        }

        deliverResourceUriPath(extras, abilityFormInfo);
        // calculate form span
        AbilityFormCalculator formCalculator =
                new AbilityFormCalculator(LauncherApplication.getActiveInstance(), formDimension);
        formCalculator.updateInfo(abilityFormInfo);
        return new Pair<>(RESULT_STATUS_SUCCESS, abilityFormInfo);
    }

    /**
     * convert intent to item info
     *
     * @param intentList intent list
     * @return ability form info list
     */
    private Pair<Integer, List<LauncherAbilityFormInfo>> convertToAbilityFormInfo(List<Intent> intentList) {
        // judge whether support ability form
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.warn(TAG, "checkAddAbilityFormParameters current device not support ability form");
            return new Pair<>(RESULT_STATUS_FAIL_ABILITY_FORM_INVALID, null);
        }

        // check param
        List<LauncherAbilityFormInfo> infoList = new ArrayList<>(intentList.size());
        for (Intent intent : intentList) {
            // create formWrapper by intent
            Pair<Integer, FormInfoWrapper> convertResult = convertToItemInfo(intent.getExtras());
            if (convertResult.first != RESULT_STATUS_SUCCESS) {
                return new Pair<>(convertResult.first, infoList);
            }
            // create formInfo by formWrapper
            Pair<Integer, LauncherAbilityFormInfo> createResult = createAbilityFormInfo(intent.getExtras(),
                convertResult.second);
            if (createResult.first != RESULT_STATUS_SUCCESS) {
                return new Pair<>(createResult.first, infoList);
            }
            LauncherAbilityFormInfo abilityFormInfo = createResult.second;
            infoList.add(abilityFormInfo);
            // Titles are requested for every converted form, including forms from a list later
            // rejected by the limit check.
            setAbilityTitle(convertResult.second, abilityFormInfo);
            Logger.info(TAG, String.format(Locale.ENGLISH, "abilityFormInfo=%s", abilityFormInfo));
        }
        // judge whether exceed ability form limits
        if (isExceedAbilityFormLimits(infoList.size())) {
            Logger.warn(TAG, "ability form exceeds limits");
            return new Pair<>(RESULT_STATUS_FAIL_ABILITY_FORM_EXCEED_LIMIT, infoList);
        } else {
            return new Pair<>(RESULT_STATUS_SUCCESS, infoList);
        }
    }

    /**
     * convert bundle to item info
     *
     * @param extras bundle extras
     * @return ability form info list
     */
    private Pair<Integer, FormInfoWrapper> convertToItemInfo(Bundle extras) {
        if (extras == null) {
            Logger.warn(TAG, "intent.extras is null");
            return new Pair<>(RESULT_STATUS_FAIL_ARGUMENT_EMPTY, null);
        }
        String bundleName = extras.getString(BUNDLE_NAME);
        // Each short key falls back to its longer key only when its value is null or empty.
        if (TextUtils.isEmpty(bundleName)) {
            bundleName = extras.getString(OHOS_EXTRA_PARAM_KEY_BUNDLE_NAME);
        }

        String abilityName = extras.getString(ABILITY_NAME);
        if (TextUtils.isEmpty(abilityName)) {
            abilityName = extras.getString(OHOS_EXTRA_PARAM_KEY_ABILITY_NAME);
        }
        String formName = extras.getString(OHOS_EXTRA_PARAM_KEY_FORM_NAME);
        String moduleName = extras.getString(PARAM_KEY_MODULE_NAME);
        int formDimension = extras.getInt(PARAM_FORM_DIMENSION, -1);
        int verifyResult = inputVerification(bundleName, abilityName, moduleName, formName, formDimension);
        if (verifyResult != RESULT_STATUS_SUCCESS) {
            return new Pair<>(verifyResult, null);
        }

        // form info wrapper
        Optional<FormInfoWrapper> wrapperOptional =
            getAbilityFormWrapper(bundleName, abilityName, moduleName, formName, formDimension);
        FormInfoWrapper infoWrapper = wrapperOptional.orElse(null);
        if (infoWrapper == null) {
            Logger.warn(TAG, "ability form is not valid");
            return new Pair<>(RESULT_STATUS_FAIL_ABILITY_FORM_INVALID, null);
        }
        // A form that names a related bundle is accepted only when that package is installed;
        // otherwise code 7 is returned.
        if (!TextUtils.isEmpty(infoWrapper.getRelatedBundleName())) {
            Context context = LauncherApplication.getActiveInstance();
            if (!PackageManagerHelper.isAppExist(context, infoWrapper.getRelatedBundleName())) {
                Logger.err(TAG, String.format(Locale.ENGLISH, "the package is not exist, infoWrapper: %s",
                        infoWrapper));
                return new Pair<>(RESULT_STATUS_FAIL_PACKAGE_NOT_EXIST, null);
            }
        }
        return new Pair<>(RESULT_STATUS_SUCCESS, infoWrapper);
    }

    /**
     * Strictly greater, so reaching the limit exactly is allowed. Example: count 49, limit 50 and
     * 1 new form give 50 > 50, which is false, so the form is added.
     */
    private boolean isExceedAbilityFormLimits(int needInstallNum) {
        return mCurrentAbilityFormCount + needInstallNum > mAbilityFormLimits;
    }

    /**
     * Collects one zip batch's outcome: a success counter plus one code per failed form or failed
     * read step. Codes may repeat, and their order follows the order of processing.
     */
    private static class AddResult {
        private int mAddSuccessNum;
        private List<Integer> mExceptionList;

        AddResult() {
            mAddSuccessNum = 0;
            mExceptionList = new ArrayList<>();
        }

        public int getAddSuccessNum() {
            return mAddSuccessNum;
        }

        public void addSuccessNum() {
            mAddSuccessNum++;
        }

        public List<Integer> getExceptionList() {
            return mExceptionList;
        }

        public void addException(int addAbilityFormResult) {
            mExceptionList.add(addAbilityFormResult);
        }

        @Override
        public String toString() {
            // Produces text such as "AddSuccessNum is:2;fail add type is:3:9:", with each failure
            // code followed by a colon.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("AddSuccessNum is").append(":").append(mAddSuccessNum).append(";");
            stringBuilder.append("fail add type is").append(":");
            for (Integer addAbilityFormResult : mExceptionList) {
                stringBuilder.append(addAbilityFormResult).append(":");
            }
            return stringBuilder.toString();
        }
    }
}
