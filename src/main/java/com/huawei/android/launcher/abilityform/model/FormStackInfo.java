/*
 * Models a stack of up to ten same-layout cards, each a single form or a combination, that the
 * user pages through; it keeps the card list, the current page and the registered listeners.
 * Adding or removing a card changes mFormList, then onStackInfoChange renumbers the children in
 * the database through updateInfo and fires the listener callbacks. A removal may hand that work
 * to a remove-animation listener. A page change stores mCurrentPage, notifies listeners, then
 * sends visible and invisible form ids to the refresh utility and restores released forms that are
 * on screen. refreshInfoList and removeAbilityForm use mStackGroup directly, so setStackGroup must
 * be called first.
 */
package com.huawei.android.launcher.abilityform.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.AbilityFormViewRefreshUtils;
import com.huawei.android.launcher.abilityform.AbilityReleaseAndRestoreUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.info.IMultiAbilityInfoContainer;
import com.huawei.android.launcher.model.info.IMultiShortcutInfoContainer;
import com.huawei.android.launcher.report.FormStackEventReporter;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * form 栈
 *
 */
public class FormStackInfo extends ItemInfo implements IFormLayout, IMultiAbilityInfoContainer,
    IMultiShortcutInfoContainer {
    /**
     * Copy-on-write, so each loop works on a snapshot and a change made while another loop runs
     * does not throw.
     */
    private final List<ItemInfo> mFormList = new CopyOnWriteArrayList<>();
    /**
     * Duplicates are allowed, so a listener registered twice is called twice; every loop also
     * skips null entries.
     */
    private final List<IFormStackInfoListener> mListeners = new ArrayList<>(8);
    private String mTitle = "";
    /**
     * Not range-checked here; getInfoFromPage folds it back into range by one wrap of the list
     * size.
     */
    private int mCurrentPage = 0;
    private int mFormLayout;
    /**
     * The start time is stamped at construction and can be reset with setExposureStartTime; the
     * end time is only set through setExposureEndTime.
     */
    private long mExposureStartTime;
    private long mExposureEndTime;
    private String mRecId;
    private int mSubRecId;
    private boolean mIsSupportAutoSwitch;
    private AbilityFormStackGroup mStackGroup;
    /**
     * Only one remove-animation listener is kept, and registering another replaces it.
     */
    private IFormStackRemoveAnimaListener mRemoveAnimListeners;

    /**
     * 构造
     *
     * @param layout 栈类型
     */
    public FormStackInfo(int layout) {
        super();
        mItemType = 11;
        mFormLayout = layout;
        mExposureStartTime = System.currentTimeMillis();
    }

    /**
     * 增加元素并通知监听
     *
     * @param info      info
     * @param animation 是否需要动画
     */
    public void addInfo(ItemInfo info, boolean animation) {
        addInfo(info, animation, true);
    }

    /**
     * 增加元素
     *
     * @param info           元素,可以为LauncherAbilityFormInfo、FormCombinationInfo
     * @param animation      是否需要动画
     * @param isNotifyObject 是否需要通知监听
     */
    public void addInfo(ItemInfo info, boolean animation, boolean isNotifyObject) {
        // Removing first keeps each item in the list at most once: re-adding an existing child
        // moves it to the end. Because the size check runs after this removal, re-adding a child
        // to a full stack still succeeds (10 drops to 9, then goes back to 10).
        mFormList.remove(info);
        // Only IFormLayout items whose layout equals this stack's layout are accepted; any other
        // type fails the instanceof check and is rejected.
        boolean isSameLayout = info instanceof IFormLayout && ((IFormLayout) info).getFormLayout() == mFormLayout;
        if (!isSameLayout) {
            Logger.err("AbilityFormStackInfo", " add info to form stack failed because of not same form layout");
            return;
        }

        // A full stack only logs a warning and skips onPageAdd, so no listener hears of the
        // attempt.
        if (mFormList.size() < 10) {
            mFormList.add(info);
            onPageAdd(info, animation, isNotifyObject);
        } else {
            Logger.warn("AbilityFormStackInfo", "form stack size:"
                + mFormList.size() + ", limit:10");
        }
    }

    /**
     * 移除元素
     *
     * @param info        元素,可以为LauncherAbilityFormInfo、FormCombinationInfo
     * @param animation   是否从数据库删除
     * @param isNeedAnima 是否需要动画
     */
    public void removeInfo(ItemInfo info, boolean animation, boolean isNeedAnima) {
        // 移除前上报曝光
        new FormStackEventReporter().reportExposureBeforeRemoveCard(this);
        // The exposure report above runs while the card is still part of this stack.
        mFormList.remove(info);

        // The workspace_container extra is cleared before listeners and the database hear of the
        // removal.
        removeItemContainerType(info);
        // The second argument decides whether the card is deleted from the database, and the third
        // decides whether the removal is animated.
        onPageRemove(info, animation, isNeedAnima);
    }

    /**
     * 更新信息
     */
    public void updateInfo() {
        // 不存在子或有一个子时不需要处理db层的更新
        if (mFormList.isEmpty() || mFormList.size() == 1) {
            return;
        }
        int size = mFormList.size();
        // Each child is pinned to this stack: container id, screen and cellX come from the stack,
        // cellY is the child's index, and container type is set to -105. For example, after the
        // first of three children is removed, the old index-1 child now sits at i=0 with cellY 1,
        // so it is rewritten with cellY 0.
        for (int i = 0; i < size; i++) {
            ItemInfo info = mFormList.get(i);
            // Children whose fields already match are skipped, so only shifted or moved ones are
            // written.
            if (isNeedUpdateItemInfo(info, i)) {
                Logger.info("AbilityFormStackInfo", "updateInfo index:" + i);
                info.setContainer(getId())
                    .setScreenId(getScreenId())
                    .setCellX(getCellX())
                    .setCellY(i)
                    .setContainerType(-105);
                // The grid cell is built from the values just set, so the database row matches the
                // in-memory item.
                ModelWriter.addItemToDatabase(Launcher.getLauncher(), info, new GridCell(info.getContainer(),
                    info.getScreenId(), info.getCellX(), info.getCellY()), false);
                // 如果ItemInfo是FormCombinationInfo，更新它的子节点
                if (info instanceof FormCombinationInfo) {
                    FormCombinationInfo combinationInfo = (FormCombinationInfo) info;
                    // The children of a combination are then rewritten through the combination's
                    // own correction step.
                    combinationInfo.correctChildInfoToDb();
                }
            }
        }
    }

    /**
     * 设置screenID并更新子节点的db信息
     *
     * @param id id
     * @return ItemInfo
     */
    @Override
    public ItemInfo setScreenId(long id) {
        super.setScreenId(id);
        // db层,子节点的ScreenID需要跟随父节点的ScreenID更新
        updateChildScreenId(id);
        // Returns this so setters can be chained, as updateInfo does on children.
        return this;
    }

    /**
     * 判断是否需要更新db
     *
     * @param info 元素
     * @param job  位置
     * @return boolean 需要更新返回true
     */
    private boolean isNeedUpdateItemInfo(ItemInfo info, int job) {
        // A null child is reported as needing no update, so updateInfo skips it.
        if (info == null) {
            Logger.warn("AbilityFormStackInfo", "isNeedUpdateItemInfo info is null");
            return false;
        }
        Logger.info("AbilityFormStackInfo", "isNeedUpdateItemInfo info:" + info);
        // All five fields must match; a single difference, for example the right index but a
        // different screen id, triggers a rewrite.
        boolean contentEquals = info.getContainer() == getId()
            && info.getScreenId() == getScreenId()
            && info.getContainerType() == -105
            && info.getCellX() == getCellX()
            && info.getCellY() == job;
        return !contentEquals;
    }

    /**
     * 获取当前页数据
     *
     * @return ItemInfo
     */
    public ItemInfo getCurrentInfo() {
        return getInfoFromPage(mCurrentPage);
    }

    /**
     * 根据index获取数据
     *
     * @param page index
     * @return ItemInfo
     */
    public ItemInfo getInfoFromPage(int page) {
        // Valid pages run from -size to 2*size-1 and wrap once. With 3 cards, -1 maps to 2 and 4
        // maps to 1, while 6 and -4 return null. An empty stack returns null for every page.
        if (page >= mFormList.size() * 2 || page + mFormList.size() < 0) {
            return null;
        }
        int index = page;
        if (index <= -1) {
            index += mFormList.size();
        }
        if (index >= mFormList.size()) {
            index -= mFormList.size();
        }
        return mFormList.get(index);
    }

    /**
     * 返回总页数
     *
     * @return int
     */
    public int getTotalPage() {
        // Counts top-level entries only; a combination counts as one page however many children it
        // has.
        return mFormList.size();
    }

    /**
     * 数据库存储
     *
     * @param context 上下文
     * @param values  数据库对应值
     */
    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        // The auto-switch flag is put into the extend intent before the base class fills values,
        // and the title is added afterwards; a null values map skips the title.
        saveExtendInfo();
        super.onAddToDatabase(context, values);
        if (values != null) {
            values.put("title", getTitle());
        }
    }

    /**
     * 更新数据库信息
     */
    public void updateItemInDatabase() {
        ModelWriter.updateItemInDatabase(Launcher.getLauncher(), this);
    }

    private void saveExtendInfo() {
        if (mExtendInfo == null) {
            // The intent is created on demand so the flag can be stored even when the item had no
            // extend intent.
            mExtendInfo = new Intent();
        }
        mExtendInfo.putExtra("extra.param.key.is_support_auto_switch", isSupportAutoSwitch());
    }

    /**
     * 刷新列表
     *
     * @param infoList 子数据
     */
    public void refreshInfoList(List<ItemInfo> infoList) {
        // Replaces the children wholesale, bypassing addInfo, then renumbers them in the database
        // and reloads the stack views.
        mFormList.clear();
        mFormList.addAll(infoList);
        updateInfo();
        mStackGroup.reloadStackChild();
    }

    private void onPageAdd(ItemInfo info, boolean animation, boolean isNotifyObject) {
        // Renumbering and the stack-change callbacks run even when isNotifyObject is false; only
        // the per-page onPageAdd callbacks are suppressed.
        onStackInfoChange();
        updateSuggestionFormBlur(info);
        if (!isNotifyObject) {
            return;
        }
        for (IFormStackInfoListener listener : mListeners) {
            if (listener == null) {
                continue;
            }
            listener.onPageAdd(info, animation);
        }
    }

    /**
     * 刷新建议卡片的模糊状态
     *
     * @param info 卡片
     */
    private void updateSuggestionFormBlur(ItemInfo info) {
        // Only single forms that have a host view get their blur refreshed; combinations and forms
        // without a view are ignored.
        if (!(info instanceof LauncherAbilityFormInfo)) {
            return;
        }
        AbilityFormHostView formHostView = ((LauncherAbilityFormInfo) info).getAbilityFormHostView();
        if (formHostView == null) {
            return;
        }
        formHostView.updateSuggestionAbilityFormInfoNeedBlur();
    }

    /**
     * 移除回调
     *
     * @param info      卡片
     * @param isNeedDel 是否需要删除
     * @param anim      动画
     */
    private void onPageRemove(final ItemInfo info, final boolean isNeedDel, final boolean anim) {
        // Bundles the listener callbacks and the optional database deletion so they can run either
        // now or after the removal animation.
        Runnable runnable = () -> {
            onStackInfoChange();
            for (IFormStackInfoListener listener : mListeners) {
                if (listener == null) {
                    continue;
                }
                listener.onPageRemove(info, anim);
            }
            if (isNeedDel) {
                ModelWriter.deleteItemFromDatabase(Launcher.getLauncher(), info);
            }
        };
        // With animation, the runnable is handed to the remove-animation listener to run; if no
        // such listener is registered, it is not run here at all.
        if (anim) {
            if (mRemoveAnimListeners != null) {
                mRemoveAnimListeners.onPageRemoveWithAnim(runnable, info, anim);
            }
        } else {
            runnable.run();
        }
    }

    private void onStackInfoChange() {
        // Renumbering happens before the callbacks so listeners see up-to-date cell positions.
        updateInfo();
        for (IFormStackInfoListener listener : mListeners) {
            if (listener == null) {
                continue;
            }
            listener.onStackInfoChange();
        }
    }

    /**
     * 当前页发生变化回调
     *
     * @param currentPage 第几页
     */
    public void onCurrentPageChange(int currentPage) {
        // The page is stored before listeners run, so getCurrentInfo called inside a callback
        // returns the new page.
        updateCurrentPage(currentPage);
        for (IFormStackInfoListener listener : mListeners) {
            if (listener == null) {
                continue;
            }
            listener.onCurrentPageChange(currentPage);
        }
        // Visibility updates and the restore step run after the listeners and read the stack
        // view's currently displayed children.
        updateFormNotifyStatus();
        restoreStackFormWithPageChange();
    }

    /**
     * 翻页后恢复已释放的卡片
     */
    private void restoreStackFormWithPageChange() {
        List<LauncherAbilityFormInfo> restoreFormInfos = getRestoreFormInfos();
        if (restoreFormInfos.isEmpty()) {
            return;
        }
        AbilityReleaseAndRestoreUtil.getInstance().restoreFormsWithId(restoreFormInfos);
    }

    /**
     * 注册监听
     *
     * @param listener 监听
     */
    public void registerPageChangeListener(IFormStackInfoListener listener) {
        if (listener == null) {
            return;
        }
        mListeners.add(listener);
    }

    /**
     * 反注册
     */
    public void releasePageChangeListener() {
        mListeners.clear();
        mRemoveAnimListeners = null;
    }

    /**
     * 查询多卡中是否包含某个子卡
     *
     * @param info 子卡
     * @return 包含返回true
     */
    @Override
    public boolean hasTargetInfo(ItemInfo info) {
        // Checks direct children first, then searches one level down into combinations, relying on
        // each combination's own hasTargetInfo.
        if (mFormList.contains(info)) {
            return true;
        }

        for (ItemInfo stackInfo : mFormList) {
            if (!(stackInfo instanceof FormCombinationInfo)) {
                continue;
            }

            FormCombinationInfo combinationStackInfo = (FormCombinationInfo) stackInfo;
            if (!combinationStackInfo.hasTargetInfo(info)) {
                continue;
            }

            return true;
        }

        return false;
    }

    @Override
    public void removeAll(boolean needDelete) {

    }

    /**
     * 移除卡片
     *
     * @param info         卡片
     * @param needAnimator 是否需要动画
     */
    @Override
    public void removeAbilityForm(ItemInfo info, boolean needAnimator) {
        // Without a launcher, nothing is removed.
        if (Launcher.getLauncher() == null) {
            return;
        }
        // A removal is animated only when animation is requested and the card is shown on top;
        // with no stack view, isShowOnTop is false and the removal is not animated.
        final boolean isShowOnTop = Optional.ofNullable(mStackGroup.getFormStackView())
            .map(stackView -> stackView.isShowOnTop(info)).orElse(false);
        Logger.info("AbilityFormStackInfo", String.format(Locale.ENGLISH,
            "removeAbilityForm isNeedAnimation:%b isShowOnTop:%b", needAnimator, isShowOnTop));

        // A direct child is removed with database deletion. A combination is also removed from the
        // launcher, and it and each of its children are deleted from the database; a single form
        // instead has its view removed.
        if (mFormList.contains(info)) {
            removeInfo(info, true, isShowOnTop && needAnimator);
            if (info instanceof FormCombinationInfo) {
                Launcher.getLauncher().removeAbilityFormCombination((FormCombinationInfo) info);
                ModelWriter.deleteItemFromDatabase(Launcher.getLauncher(), info);
                FormCombinationInfo combinationInfo = (FormCombinationInfo) info;
                List<ItemInfo> childList = combinationInfo.getChildList();
                for (ItemInfo childInfo : childList) {
                    ModelWriter.deleteItemFromDatabase(Launcher.getLauncher(), childInfo);
                }
            } else if (info instanceof LauncherAbilityFormInfo) {
                Launcher.getLauncher().removeAbilityFormView((LauncherAbilityFormInfo) info);
            }
            return;
        }

        // Otherwise the first combination holding the card is located; a card found nowhere is
        // ignored.
        FormCombinationInfo combinationInfo = null;
        for (ItemInfo stackInfo : mFormList) {
            if (stackInfo instanceof FormCombinationInfo && ((FormCombinationInfo) stackInfo).hasTargetInfo(info)) {
                combinationInfo = (FormCombinationInfo) stackInfo;
                break;
            }
        }

        if (combinationInfo == null) {
            return;
        }

        // A combination of two would be left with one card, so the combination itself is removed
        // from the stack as well. With three or more children only the card goes, for example 3
        // becomes 2.
        if (combinationInfo.getChildList().size() == 2) {
            combinationInfo.removeAbilityForm(info, needAnimator && isShowOnTop);
            removeInfo(combinationInfo, true, needAnimator && isShowOnTop);
        } else {
            combinationInfo.removeAbilityForm(info, needAnimator && isShowOnTop);
        }
    }

    /**
     * 移除卡片的容器标记
     *
     * @param item 卡片
     */
    public void removeItemContainerType(ItemInfo item) {
        // Null items and items without an extend intent are left alone.
        if (item != null && item.getExtendInfo() != null) {
            item.getExtendInfo().removeExtra("workspace_container");
        }
    }

    /**
     * 获取可视范围元素id(多组合卡片id)
     *
     * @return List<Long>
     */
    public List<Long> getVisibleFormIds() {
        // Returns an empty list when no stack group is attached or its content view is not an
        // AbilityFormStackView.
        List<Long> formIds = new ArrayList<>(8);
        if (mStackGroup == null) {
            return formIds;
        }
        View formStackView = mStackGroup.getContentView();
        if (!(formStackView instanceof AbilityFormStackView)) {
            return formIds;
        }
        List<View> displayChildList = ((AbilityFormStackView) formStackView).getDisplayChildList();
        for (View view : displayChildList) {
            if (view == null) {
                continue;
            }
            Object item = view.getTag();
            // A single form adds its own id, without the availability check used in
            // addFormIdToList, plus child ids from AbilityFormUtil; a combination adds only ids
            // that pass isFormIdAvailability.
            if (item instanceof LauncherAbilityFormInfo) {
                LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) item;
                formIds.add(info.getFormId());
                AbilityFormUtil.addChildFormIds(formIds, info);
            } else if (item instanceof FormCombinationInfo) {
                addAllFormCombinationFormIds(formIds, (FormCombinationInfo) item);
            } else {
                Logger.warn("AbilityFormStackInfo", "unknown child in form stack");
            }
        }
        return formIds;
    }

    /**
     * 获取可视范围内需要恢复的已释放卡片
     *
     * @return List<LauncherAbilityFormInfo>
     */
    public List<LauncherAbilityFormInfo> getRestoreFormInfos() {
        // Walks the displayed views the same way as getVisibleFormIds, but collects released forms
        // instead of ids.
        List<LauncherAbilityFormInfo> formInfos = new ArrayList<>(8);
        if (mStackGroup == null) {
            return formInfos;
        }
        View formStackView = mStackGroup.getContentView();
        if (!(formStackView instanceof AbilityFormStackView)) {
            return formInfos;
        }
        List<View> displayChildList = ((AbilityFormStackView) formStackView).getDisplayChildList();
        for (View view : displayChildList) {
            // 检查null
            if (view == null) {
                continue;
            }
            // 检查元素类型
            Object item = view.getTag();
            if (item instanceof LauncherAbilityFormInfo) {
                LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) item;
                // 已释放且不是建议卡片
                if (info.getFormReleased() && !AbilityFormUtil.isCeliaSuggestionParentOrChildForm(info)) {
                    formInfos.add(info);
                }
            } else if (item instanceof FormCombinationInfo) {
                addAllFormCombinationForms(formInfos, (FormCombinationInfo) item);
            } else {
                Logger.warn("AbilityFormStackInfo", "unknown child in form stack");
            }
        }
        return formInfos;
    }

    /**
     * 根据壳卡获取已释放的子卡
     *
     * @param formInfos           List<LauncherAbilityFormInfo>
     * @param formCombinationInfo FormCombinationInfo
     */
    private void addAllFormCombinationForms(List<LauncherAbilityFormInfo> formInfos,
            FormCombinationInfo formCombinationInfo) {
        if (formInfos == null || formCombinationInfo == null) {
            return;
        }
        List<LauncherAbilityFormInfo> formInfo = formCombinationInfo.getAbilityFormInCombination();
        // Null entries and forms that are not released are skipped.
        for (LauncherAbilityFormInfo info : formInfo) {
            if (info == null || !info.getFormReleased()) {
                continue;
            }
            formInfos.add(info);
        }
    }

    /**
     * 根据壳卡获取子卡Id
     *
     * @param formIds             List<Long>
     * @param formCombinationInfo FormCombinationInfo
     */
    private void addAllFormCombinationFormIds(List<Long> formIds, FormCombinationInfo formCombinationInfo) {
        if (formIds == null || formCombinationInfo == null) {
            return;
        }
        List<LauncherAbilityFormInfo> formInfo = formCombinationInfo.getAbilityFormInCombination();
        for (LauncherAbilityFormInfo info : formInfo) {
            // Null entries and ids that fail isFormIdAvailability are skipped.
            if (info == null || !AbilityFormUtil.isFormIdAvailability(info.getFormId())) {
                continue;
            }
            formIds.add(info.getFormId());
        }
    }

    /**
     * 不可视范围元素id(多组合卡片id)
     *
     * @return List<Long>
     */
    private List<Long> getInvisibleFormIds() {
        // Collects every available id in the stack that is not currently visible. For example,
        // with ids [1,2,3] and visible [2], the result is [1,3] if both pass isFormIdAvailability.
        List<Long> invisibleIds = new ArrayList<>(8);
        List<Long> allIds = getAllFormIds();
        List<Long> visibleIds = getVisibleFormIds();
        for (Long id : allIds) {
            if (visibleIds.contains(id)) {
                continue;
            }
            if (!AbilityFormUtil.isFormIdAvailability(id)) {
                continue;
            }
            invisibleIds.add(id);
        }
        return invisibleIds;
    }

    /**
     * 所有元素id
     *
     * @return List<Long>
     */
    public List<Long> getAllFormIds() {
        List<Long> formIds = new ArrayList<>(8);
        // Covers every child, visible or not, through addFormIdToList.
        for (ItemInfo info : mFormList) {
            addFormIdToList(formIds, info);
        }
        return formIds;
    }

    private void addFormIdToList(List<Long> ids, ItemInfo itemInfo) {
        if (ids == null) {
            return;
        }
        // A single form with an unavailable id adds nothing, not even its child ids; any other
        // item type is logged and skipped.
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) itemInfo;
            if (!AbilityFormUtil.isFormIdAvailability(info.getFormId())) {
                return;
            }
            // 添加子卡id
            ids.add(info.getFormId());
            // 添加子卡id的子id
            AbilityFormUtil.addChildFormIds(ids, info);
        } else if (itemInfo instanceof FormCombinationInfo) {
            addAllFormCombinationFormIds(ids, (FormCombinationInfo) itemInfo);
        } else {
            Logger.err("AbilityFormStackInfo", "error info in form stack, info:" + itemInfo);
        }
    }

    /**
     * 更新外层卡片更新的数据
     */
    private void updateFormNotifyStatus() {
        // Visible ids are notified first, then the rest of the stack's ids are notified as
        // invisible.
        List<Long> visibleIds = getVisibleFormIds();
        // 通知可视范围内的卡片
        AbilityFormViewRefreshUtils.getInstance()
            .notifyFormVisibleWithId(visibleIds, 500L);
        // 通知可视范围外的卡片
        List<Long> invisibleIds = getInvisibleFormIds();
        AbilityFormViewRefreshUtils.getInstance().notifyFormInvisibleWithId(invisibleIds);
    }

    public String getStackInfo() {
        // Builds a comma-terminated list with the component name for each form and the id for each
        // combination, so a form followed by combination 42 gives "<component>,42,". An unknown
        // type logs an error and adds just the comma.
        StringBuilder sb = new StringBuilder();
        for (ItemInfo info : mFormList) {
            if (info instanceof LauncherAbilityFormInfo) {
                sb.append(info.getComponentName());
            } else if (info instanceof FormCombinationInfo) {
                sb.append(info.getId());
            } else {
                Logger.err("AbilityFormStackInfo", "error info in form stack, info:" + info);
            }
            sb.append(",");
        }
        return sb.toString();
    }

    @Override
    public List<ShortcutInfo> getShortcutInfoList(LauncherModel.ItemInfoFilter stringFilter) {
        // Each child is passed to the filter with this stack as its parent; the returned list is
        // always the immutable empty list.
        for (ItemInfo itemInfo : mFormList) {
            stringFilter.filterItem(this, itemInfo, null);
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    public void removeShortcutItems(List<ShortcutInfo> itemsToRemove) {
        for (ShortcutInfo info : itemsToRemove) {
            removeShortcutItem(info);
        }
    }

    /**
     * 从多卡堆叠bundle中移除快捷方式
     *
     * @param item 快捷方式
     */
    public void removeShortcutItem(ShortcutInfo item) {
        FormCombinationInfo combinationStackInfo = null;
        boolean removeStackByChild = false;
        // Only the first combination holding the shortcut is changed, because the loop stops
        // there.
        for (ItemInfo stackInfo : mFormList) {
            if (stackInfo instanceof FormCombinationInfo) {
                combinationStackInfo = (FormCombinationInfo) stackInfo;
                if (combinationStackInfo.hasTargetInfo(item)) {
                    combinationStackInfo.removeShortcutItem(item);
                    // A combination left with one child is also removed from the stack, with
                    // database deletion and no animation.
                    removeStackByChild = combinationStackInfo.getChildList().size() == 1;
                    break;
                }
            }
        }
        // 同时删除父节点
        if (removeStackByChild) {
            removeInfo(combinationStackInfo, true, false);
        }
    }

    @Override
    public List<ShortcutInfo> getDeepShortcutListOnWorkspace() {
        List<ShortcutInfo> list = new ArrayList<>(8);
        for (ItemInfo itemInfo : mFormList) {
            // Children that are not IMultiShortcutInfoContainer add nothing.
            if (itemInfo instanceof IMultiShortcutInfoContainer) {
                list.addAll(((IMultiShortcutInfoContainer) itemInfo).getDeepShortcutListOnWorkspace());
            }
        }
        return list;
    }

    /**
     * 获取列表
     *
     * @return List<ItemInfo>
     */
    @Override
    public List<ItemInfo> getContentList() {
        // Returns the live list rather than a copy, so changes made by the caller alter the stack.
        return mFormList;
    }

    /**
     * 获取当前页
     *
     * @return 当前页
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    public long getExposureEndTime() {
        return mExposureEndTime;
    }

    public long getExposureStartTime() {
        return mExposureStartTime;
    }

    @Override
    public int getFormLayout() {
        return mFormLayout;
    }

    public List<ItemInfo> getFormList() {
        // Returns the same live list as getContentList.
        return mFormList;
    }

    public String getRecId() {
        return mRecId;
    }

    public AbilityFormStackGroup getStackGroup() {
        return mStackGroup;
    }

    public int getSubRecId() {
        return mSubRecId;
    }

    /**
     * Maps the auto-switch flag to 1 or 0.
     */
    public int getSwitchStatus() {
        return mIsSupportAutoSwitch ? 1 : 0;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public boolean isSupportAutoSwitch() {
        return mIsSupportAutoSwitch;
    }

    /**
     * 注册监听
     *
     * @param listener 监听
     */
    public void registerRemovePageChangeListener(IFormStackRemoveAnimaListener listener) {
        if (listener == null) {
            return;
        }
        mRemoveAnimListeners = listener;
    }

    public void setExposureEndTime(long exposureEndTime) {
        mExposureEndTime = exposureEndTime;
    }

    public void setExposureStartTime(long exposureStartTime) {
        mExposureStartTime = exposureStartTime;
    }

    public void setRecId(String recId) {
        mRecId = recId;
    }

    public void setStackGroup(AbilityFormStackGroup stackGroup) {
        mStackGroup = stackGroup;
    }

    public void setSubRecId(int subRecId) {
        mSubRecId = subRecId;
    }

    public void setSupportAutoSwitch(boolean isSupportAutoSwitch) {
        mIsSupportAutoSwitch = isSupportAutoSwitch;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Stores the page without notifying listeners or refreshing visibility; onCurrentPageChange
     * does both.
     */
    public void updateCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }
}
