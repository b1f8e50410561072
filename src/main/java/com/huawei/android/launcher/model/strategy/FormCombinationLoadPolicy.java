/*
 * Loads a form combination row, which groups child rows under its own id, and binds it either to
 * the workspace or to a form stack. load stops when the device flags do not allow combinations and
 * queues the row for removal when its placement check fails. Otherwise it queries every row whose
 * container equals the combination id and feeds that cursor back into the loader task, together
 * with the shared occupancy array, before binding. bindInfo accepts only containers -100 and -105,
 * removes combinations that have no children and no pending deep shortcut, and records accepted
 * ones in the shared id and combination maps. load returns false on every path.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Locale;

public class FormCombinationLoadPolicy extends BaseItemLoadPolicy {
    private static final String TAG = "FormCombinationLoadPolicy";

    /**
     * The occupancy array is passed through to child loading, so child rows are loaded against the
     * same array as the rest of the load.
     */
    private final ItemInfo[][][] mOccupieds;

    public FormCombinationLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
        LoaderTask loaderTask, ItemInfo[][][] occupies) {
        super(context, loaderCursor, bgDataModel, loaderTask);
        mOccupieds = occupies;
    }

    public boolean checkItemAvailability() {
        // Loading proceeds only when both the ability form flag and combination support are true.
        if (RoPropConstant.IS_ABILITY_FORM_ENABLE && RoPropConstant.isSupportFormCombination()) {
            return true;
        }
        Logger.warn(TAG, "current device not support ability form combination");
        return false;
    }

    @Override
    public boolean load() {
        if (!checkItemAvailability()) {
            return false;
        }
        FormCombinationInfo info = buildItemInfo();
        // A failed placement check queues this row id for removal and skips both child loading and
        // binding.
        if (!mLoaderCursor.checkItemPlacement(info)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "checkItemPlacement fail, itemInfo:%s", info));
            mBgDataModel.getItemsToRemove().add(info.getId());
            return false;
        }

        // Children are loaded before bindInfo, whose emptiness check reads the child list.
        loadAllItemsInfo(info);

        bindInfo(info);
        return false;
    }

    private void loadAllItemsInfo(FormCombinationInfo info) {
        Cursor cursor = null;
        try {
            // Child rows are those whose container column equals this id; for example, id 42 is
            // queried as the string "42". A query failure is logged and leaves cursor null, so no
            // child rows are loaded.
            cursor = mContentResolver.query(ModelWriter.getContentUri(), null,
                    "container=?", new String[]{info.getId() + ""}, null);
        } catch (SQLException ex) {
            Logger.err(TAG, "load form int Combination Directly. Query error.");
        } catch (Exception ex) {
            Logger.err(TAG, "load form int Combination Directly. Unknown error.");
        }
        if (cursor != null) {
            mLoaderTask.loadHotseatAndDeskTop(cursor, mContext, mOccupieds);
        }
    }

    @Override
    public FormCombinationInfo buildItemInfo() {
        // The layout is derived from the stored span pair; for example, spanX 4 and spanY 2 are
        // passed as {4, 2}.
        int formLayout = AbilityFormCalculator.getFormLayout(new int[]{mLoaderCursor.getSpanX(),
            mLoaderCursor.getSpanY()});
        // Without a data model, a standalone instance is created. Otherwise the shared combination
        // map is searched, or extended, by the row id.
        FormCombinationInfo combinationInfo = mBgDataModel == null
            ? new FormCombinationInfo()
            : LauncherModel.findOrMakeFormCombination(
                LauncherModel.getFormCombinations(), mLoaderCursor.getId());

        combinationInfo.setIntent(mIntent);
        combinationInfo.setFormLayout(formLayout);
        combinationInfo.setId(mLoaderCursor.getId()).setContainer(mLoaderCursor.getContainer());
        combinationInfo.initTitle(mLoaderCursor.getTitle());
        combinationInfo.setScreenId(mLoaderCursor.getScreenId())
            .setCellX(mLoaderCursor.getCellX())
            .setCellY(mLoaderCursor.getCellY())
            .setSpanX(mLoaderCursor.getSpanX())
            .setSpanY(mLoaderCursor.getSpanY())
            .setMinSpanX(mLoaderCursor.getSpanX())
            .setMinSpanY(mLoaderCursor.getSpanY())
            .setExtendInfo(mExtendInfo);
        Logger.info(TAG, String.format(Locale.ENGLISH, "loadHotseatAndDeskTop(), info:%s, screenId:%d, cellX:%d, "
                + "cellY:%d, container:%d, formLayout:%d",
                combinationInfo, combinationInfo.getScreenId(), combinationInfo.getCellX(),
                combinationInfo.getCellY(), combinationInfo.getContainer(), combinationInfo.getFormLayout()));
        return combinationInfo;
    }

    public void bindInfo(ItemInfo itemInfo) {
        if (!(itemInfo instanceof FormCombinationInfo)) {
            Logger.warn(TAG, " bind combination info error:" + itemInfo);
            return;
        }
        FormCombinationInfo info = ((FormCombinationInfo) itemInfo);

        // Any container other than -100 or -105 queues the row for removal and stops the binding.
        if (mContainerType != -100
            && mContainerType != -105) {
            mBgDataModel.getItemsToRemove().add(info.getId());
            Logger.warn(TAG, " bind combination info failed with wrong container:" + mContainerType);
            return;
        }

        // An empty combination is still bound when it reports a deep shortcut that has not been
        // loaded yet.
        if (info.getChildList().size() == 0 && !info.hasDeepShortcutWithoutLoad()) {
            Logger.info(TAG, "this combination info is invalid, no need bind to workspace");
            mBgDataModel.getItemsToRemove().add(info.getId());
            return;
        }

        // The item is registered in both shared maps before the container switch, so the entry is
        // present for either accepted container.
        LauncherModel.getItemsIdMap().put(info.getId(), info);
        LauncherModel.getFormCombinations().put(info.getId(), info);
        switch (mContainerType) {
            // Container -100 binds through the loader task and adds the item to the workspace
            // items. Container -105 adds it to the stack found or made for mContainerId,
            // recomputing the layout from the cursor spans.
            case -100:
                mLoaderTask.bindInfo(info);
                LauncherModel.getWorkspaceItems().add(info);
                break;
            case -105:
                LauncherModel.findOrMakeFormStack(LauncherModel.getAbilityFormStacks(),
                    mContainerId,
                    AbilityFormCalculator.getFormLayout(new int[]{mLoaderCursor.getSpanX(), mLoaderCursor.getSpanY()}))
                    .addInfo(info, false);
                break;
            default:
                Logger.info(TAG, "form combination is in error container, info:" + info);
                break;
        }
        Logger.info(TAG, "id:" + info.getId() + " info:" + info);
    }
}
