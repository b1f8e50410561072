/*
 * Loads one form-stack row, then loads the forms stored inside it and binds the stack to the
 * desktop. buildItemInfo reuses the stack object that the model's stack map holds under the row
 * id, or creates one, so members loaded later can share it. After a placement check, load may
 * rewrite the auto-switch setting in the database. It then queries the rows whose container is the
 * stack id and hands them to the loader task before binding, so binding sees the stack after its
 * members were processed. A stack outside the desktop or with no pages is queued for removal.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.FormStackRecommendStatus;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Locale;
import java.util.Map;

/**
 * Item loader of ability form stacks.
 */
public class AbilityFormStackLoadPolicy extends BaseItemLoadPolicy {
    private static final String TAG = "AbilityFormStackLoadPolicy";
    /**
     * Grid occupancy arrays passed straight to the loader task when member rows are loaded; this
     * class does not read them itself.
     */
    private final ItemInfo[][][] mOccupieds;

    public AbilityFormStackLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
                                      LoaderTask loaderTask, ItemInfo[][][] occupieds) {
        super(context, loaderCursor, bgDataModel, loaderTask);
        mOccupieds = occupieds;
    }

    /**
     * Both the ability form feature and stack support must be enabled.
     */
    public boolean checkItemAvailability() {
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE || !RoPropConstant.isSupportFormStack()) {
            Logger.warn(TAG, "current device not support ability form stack");
            return false;
        }
        return true;
    }

    @Override
    public boolean load() {
        Logger.info(TAG, " load stack info");
        if (!checkItemAvailability()) {
            return false;
        }
        FormStackInfo itemInfo = buildItemInfo();
        // On placement failure the stack row is queued for removal and its member rows are not
        // queried.
        if (!mLoaderCursor.checkItemPlacement(itemInfo)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "checkItemPlacement fail, itemInfo:%s", itemInfo));
            mBgDataModel.getItemsToRemove().add(itemInfo.getId());
            return false;
        }
        // Runs before members load, so any corrected auto-switch value is already set when the
        // stack is bound.
        correctFormStackInfoInDatabase(itemInfo);
        loadAllItemForm(itemInfo);
        bindInfo(itemInfo);
        return false;
    }
    @Override
    public FormStackInfo buildItemInfo() {
        Logger.info(TAG, " buildItemInfo stack info");
        int formStackInfoLayout = AbilityFormCalculator.getFormLayout(new int[]{mLoaderCursor.getSpanX(), mLoaderCursor.getSpanY()});
        FormStackInfo itemInfo;
        // Without a model the stack is a standalone object; otherwise the shared map entry is
        // reused so members added under this id land in the same instance.
        if (mBgDataModel == null) {
            itemInfo = new FormStackInfo(formStackInfoLayout);
        } else {
            itemInfo = LauncherModel.findOrMakeFormStack(mBgDataModel.getAbilityFormStacks(), mLoaderCursor.getId(),
                    formStackInfoLayout);
        }

        itemInfo.setId(mLoaderCursor.getId()).setContainer(mLoaderCursor.getContainer());
        itemInfo.setTitle(mLoaderCursor.getTitle());
        itemInfo.setScreenId(mLoaderCursor.getScreenId()).setCellX(mLoaderCursor.getCellX())
                .setCellY(mLoaderCursor.getCellY()).setSpanX(mLoaderCursor.getSpanX())
                .setSpanY(mLoaderCursor.getSpanY()).setMinSpanX(mLoaderCursor.getSpanX())
                .setMinSpanY(mLoaderCursor.getSpanY());
        // Missing extend info or a missing key defaults auto switch to true;
        // correctFormStackInfoInDatabase may override it later.
        itemInfo.setSupportAutoSwitch(IntentUtils.getIntentBooleanExtra(mExtendInfo,
                "extra.param.key.is_support_auto_switch", true));
        Logger.info(TAG, String.format(Locale.ENGLISH, "loadHotseatAndDeskTop(), info:%s, screenId:%d, cellX:%d, cellY:%d, container:%d, " +
                "formLayout:%d, isSupportAutoSwitch:%s", itemInfo, itemInfo.getScreenId(), itemInfo.getCellX(), itemInfo.getCellY(),
                itemInfo.getContainer(), itemInfo.getFormLayout(), itemInfo.isSupportAutoSwitch()));
        return itemInfo;
    }

    /**
     * The stack is added to the id map, the workspace items and the stack map before the page
     * check, so a stack with zero pages stays in those maps while its row is queued for removal
     * and left unbound.
     */
    public void bindInfo(ItemInfo itemInfo) {
        Logger.info(TAG, " bind stack info:" + itemInfo);
        if (!(itemInfo instanceof FormStackInfo)) {
            mBgDataModel.getItemsToRemove().add(itemInfo.getId());
            Logger.err(TAG, " bind stack info error:" + itemInfo);
            return;
        }

        // stacks can only live directly on the desktop
        int container = (int) mLoaderCursor.getContainer();
        if (container != -100) {
            mBgDataModel.getItemsToRemove().add(itemInfo.getId());
            Logger.err(TAG, " bind stack info failed with wrong container:" + container);
            return;
        }
        LauncherModel.getItemsIdMap().put(itemInfo.getId(), itemInfo);
        LauncherModel.getWorkspaceItems().add(itemInfo);
        Map<Long, FormStackInfo> abilityFormStacks = LauncherModel.getAbilityFormStacks();
        abilityFormStacks.put(itemInfo.getId(), (FormStackInfo) itemInfo);
        if (((FormStackInfo) itemInfo).getTotalPage() == 0) {
            mBgDataModel.getItemsToRemove().add(itemInfo.getId());
            Logger.info(TAG, "this stack info is invalid, no need bind to workspace");
            return;
        }
        mLoaderTask.bindInfo(itemInfo);
    }

    /**
     * Member rows are those whose container equals the stack id, ordered by cellY. A query
     * exception is only logged and leaves the cursor null, so no members are loaded.
     */
    private void loadAllItemForm(FormStackInfo formStackInfo) {
        Cursor appsCursor = null;
        try {
            appsCursor = mContentResolver.query(ModelWriter.getContentUri(), null,
                    "container=?", new String[]{formStackInfo.getId() + ""},
                    "cellY");
        } catch (SQLException ex) {
            Logger.err(TAG, "loadIconInFolderDirectly. Query error.");
        } catch (Exception ex) {
            Logger.err(TAG, "loadIconInFolderDirectly. Unknown error.");
        }
        if (appsCursor != null) {
            mLoaderTask.loadHotseatAndDeskTop(appsCursor, mContext, mOccupieds);
        }
    }

    /**
     * Runs only when the row has no extend info; the auto-switch flag then comes from the global
     * recommend status instead of the default true, and is written back to the database.
     */
    private void correctFormStackInfoInDatabase(FormStackInfo stackInfo) {
        if (stackInfo == null) {
            Logger.warn(TAG, "correctFormStackInfoInDatabase -> stackInfo is invalid");
            return;
        }
        if (mExtendInfo == null) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "correctFormStackInfoInDatabase -> id = %s, title = %s", stackInfo.getId(),
                    stackInfo.getTitle()));
            stackInfo.setSupportAutoSwitch(FormStackRecommendStatus.getInstance().isFormStackRecommendEnable());
            stackInfo.updateItemInDatabase();
        }
    }
}
