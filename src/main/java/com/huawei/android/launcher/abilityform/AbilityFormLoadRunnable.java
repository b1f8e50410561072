/*
 * Loads the saved ability forms once the provider has refreshed its form info. The static form
 * list is copied, the provider checks each entry, valid entries are shown and invalid ones are
 * deleted. Valid forms already bound on the workspace are refreshed in place through the
 * launcher's form host, and the others are bound by posting bindItem to the model handler. Invalid
 * forms with a host view are removed through the form host; the rest are deleted from the content
 * provider, and their form id is deleted on the FA helper executor. The static list is cleared at
 * the end.
 */
package com.huawei.android.launcher.abilityform;

import android.app.Application;
import android.content.ContentProviderClient;
import android.os.RemoteException;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable to load ability form infos.
 *
 */
public class AbilityFormLoadRunnable implements Runnable {
    /**
     * Only a Launcher callback lets invalid views be deleted and workspace forms be refreshed; any
     * other non-null callback can still bind new items.
     */
    private final LauncherModel.Callbacks mCallback;

    private final LauncherModel mModel;

    /**
     * mCallback is the object which can bind the ability form data view.
     *
     * @param callback Callback
     * @param model The app model
     */
    public AbilityFormLoadRunnable(LauncherModel.Callbacks callback, LauncherModel model) {
        this.mCallback = callback;
        this.mModel = model;
    }

    @Override
    public void run() {
        AbilityFormDataProvider provider = mModel.getAbilityFormDataProvider();
        Logger.info("AbilityFormLoadRunnable", "AbilityFormLoadRunnable start");
        if (provider == null) {
            Logger.warn("AbilityFormLoadRunnable", "provider is null, can not load");
            return;
        }
        // The static list is read only after this refresh; if it is then null or empty, the run
        // ends without marking the model ready or clearing the list.
        provider.refreshAllFormInfo();
        if (LauncherModel.getAbilityFormList() == null || LauncherModel.getAbilityFormList().size() == 0) {
            Logger.info("AbilityFormLoadRunnable", " no ability form info need load");
            return;
        }
        mModel.setIsAbilityReady(true);
        // Working on a copy keeps the loop unaffected by the clear at the end of run and by other
        // changes to the static list.
        List<LauncherAbilityFormInfo> infos = new ArrayList<>(LauncherModel.getAbilityFormList());
        final List<LauncherAbilityFormInfo> needDeletedInfos = new ArrayList<>(8);
        // load all valid ability form infos, and find all invalid infos.
        load(infos, needDeletedInfos, provider);
        // delete all infos from db which are invalid.
        deleteDirtyData(needDeletedInfos);
        LauncherModel.getAbilityFormList().clear();
        Logger.info("AbilityFormLoadRunnable", "AbilityFormLoadRunnable end");
    }

    /**
     * Request info from framework and validate it.
     *
     * @param listInfos Ability form info list
     * @param needDeletedInfos Dirty info list
     * @param provider Data provider
     */
    private void load(List<LauncherAbilityFormInfo> listInfos, List<LauncherAbilityFormInfo> needDeletedInfos,
            AbilityFormDataProvider provider) {
        Logger.info("AbilityFormLoadRunnable", " load list size:" + listInfos.size());
        // Each info lands in exactly one place: the delete list when the provider rejects it, or
        // else it is taken out of preview and bound or refreshed.
        for (LauncherAbilityFormInfo formInfo : listInfos) {
            // the info is invalid, need delete from db.
            if (!provider.isAbilityFormValid(formInfo)) {
                Logger.info("AbilityFormLoadRunnable", " info not valid, delete it:" + formInfo);
                needDeletedInfos.add(formInfo);
                // the info is valid and will bind callback process.
            } else {
                // set isPreview false.
                formInfo.setIsPreview(false);
                bindOrRefreshInfo(formInfo);
            }
        }
    }

    /**
     * Delete data from db.
     *
     * @param infos infos to delete
     */
    private void deleteDirtyData(List<LauncherAbilityFormInfo> infos) {
        Application app = LauncherApplication.getActiveInstance();
        // Without an application or content resolver nothing is deleted, and the collected dirty
        // infos are dropped.
        if (app == null || app.getContentResolver() == null) {
            Logger.warn("AbilityFormLoadRunnable", " application is null, return");
            return;
        }
        // One provider client serves every deletion in the loop and is closed once after it.
        ContentProviderClient client = app.getContentResolver()
                .acquireContentProviderClient(ModelWriter.getContentUri());
        if (client == null) {
            Logger.warn("AbilityFormLoadRunnable", " client is null, return");
            return;
        }
        for (LauncherAbilityFormInfo info : infos) {
            if (info == null) {
                continue;
            }
            try {
                Logger.info("AbilityFormLoadRunnable", "delete ability form info:" + info);
                // An info that still has a host view goes to the form host and gets no provider
                // call here; otherwise its row is deleted by id and its form id is deleted
                // asynchronously.
                if (info.getAbilityFormHostView() != null) {
                    deleteDirtyAbilityFormView(info);
                } else {
                    client.delete(ModelWriter.getContentUri(info.getId(), false), null, null);
                    Executors.FA_HELPER_EXECUTOR.execute(() -> AbilityFormUtil.deleteForms(info.getFormId()));
                }
            } catch (RemoteException remoteException) {
                // A RemoteException for one info is logged, and the loop moves on to the next.
                Logger.err("AbilityFormLoadRunnable", "Could not remove info = " + info);
            }
        }
        client.close();
    }

    private void deleteDirtyAbilityFormView(LauncherAbilityFormInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        // With a non-Launcher callback the dirty view is left alone.
        if (!(mCallback instanceof Launcher)) {
            return;
        }
        Launcher launcher = (Launcher) mCallback;
        AbilityFormHost formHost = launcher.getAbilityFormHost();
        if (formHost == null) {
            return;
        }
        formHost.deleteDirtyAbilityFormView(itemInfo);
    }

    /**
     * Try to bind the ability form info data.
     *
     * @param info ItemInfo
     */
    private void bindOrRefreshInfo(ItemInfo info) {
        if (info == null) {
            Logger.warn("AbilityFormLoadRunnable", " bindInfo failed");
            return;
        }
        if (mCallback == null) {
            Logger.warn("AbilityFormLoadRunnable", " mCallback is null");
            return;
        }
        Logger.info("AbilityFormLoadRunnable", "bind info:" + info);
        // Infos of other types are logged above but neither bound nor refreshed.
        if (!(info instanceof LauncherAbilityFormInfo)) {
            return;
        }
        LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) info;
        // Forms already on the workspace are refreshed in place; others are bound later on the
        // model handler, so bindItem never runs inside this loop.
        if (formInfo.isBindOnWorkspace()) {
            refreshAbilityForm(formInfo);
        } else {
            LauncherModel.getHandler().post(() -> mCallback.bindItem(info));
        }
    }

    private void refreshAbilityForm(LauncherAbilityFormInfo formInfo) {
        if (formInfo == null || formInfo.getAbilityFormHostView() == null) {
            Logger.err("AbilityFormLoadRunnable", "refreshAbilityForm return just by formInfo is incorrect");
            return;
        }
        if (mCallback instanceof Launcher && ((Launcher) mCallback).getAbilityFormHost() != null) {
            AbilityFormHost formHost = ((Launcher) mCallback).getAbilityFormHost();
            FormWrapper formWrapper = formHost.getViews().get(formInfo);
            // A form host that already holds a non-preview wrapper for this info is left as is;
            // the view is refreshed only when there is no wrapper or it still shows a preview.
            if (formWrapper != null && !Boolean.valueOf(formWrapper.isPreView())) {
                return;
            }
            formHost.refreshView(formInfo, formInfo.getAbilityFormHostView());
        } else {
            Logger.err("AbilityFormLoadRunnable",
                "refreshAbilityForm return just by get launcher err or AbilityFormHost is null");
        }
    }
}
