/*
 * Models a form combination, a launcher item of type 12 whose grid span comes from a layout size
 * code and which holds child items such as ability forms, system switches and shortcuts. Children
 * enter through onItemAdded or onItemLoaded and leave through onItemRemoved, and each change is
 * passed on to the registered listeners. The title is kept twice: a display title and a database
 * title, where default-named combinations store "form_combination_title=N" and show a localized
 * name built from N. An Intent carries extras such as the highlight flag and is saved as a URI
 * next to the title. Children are written to the database separately, re-pointed at this item's id
 * and screen.
 */
package com.huawei.android.launcher.abilityform.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.info.IMultiAbilityInfoContainer;
import com.huawei.android.launcher.model.info.IMultiShortcutInfoContainer;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 表示卡片组合信息
 */
public class FormCombinationInfo extends ItemInfo implements IFormLayout, IMultiShortcutInfoContainer,
    IMultiAbilityInfoContainer {

    private static final String TAG = "FormCombinationInfo ";

    /**
     * Live child list; getChildList and getContentList return this same list, so changes made by
     * callers change this item's content.
     */
    private final List<ItemInfo> mContent = new ArrayList<>();

    /**
     * Written to the database instead of mTitle while the default name index is positive.
     */
    private CharSequence mDbTitle;

    private CharSequence mTitle;

    private CharSequence mServiceCardUniqueIdentifier;

    /**
     * Layout size code; values 1 to 4 pick a device form size, and any other value gives a 1x1
     * span.
     */
    private int mFormLayout;

    /**
     * Called in the order they were added, on the caller's thread, for each add, remove and load
     * event.
     */
    private final List<IFormCombinationInfoListener> mListeners = new ArrayList<>();

    /**
     * -1 marks a custom title; a positive value N marks the default name number N.
     */
    private int mDefaultNameIndex = -1;

    private boolean isHasDeepShortcutUnloaded;

    /**
     * Created lazily by updateIntent and setHighLightTitleWhenEditFormComb, so it can be null
     * until one of them runs.
     */
    private Intent mIntent;

    private FormCombinationGroupView mGroupView;

    /**
     * Sets only the item type; the layout code stays 0 and no span is set here until setFormLayout
     * is called.
     */
    public FormCombinationInfo() {
        mItemType = 12;
    }

    public FormCombinationInfo(int formLayout) {
        mItemType = 12;
        initFormLayout(formLayout);
    }

    /**
     * copy FormCombinationInfo 非属性不拷贝
     *
     * @param formCombinationInfo other
     * @param containPosition contain cell
     */
    public FormCombinationInfo(FormCombinationInfo formCombinationInfo, boolean containPosition) {
        // Copies base fields, layout, children, title, mDbTitle and name index. The listeners and
        // group view are not copied.
        super(formCombinationInfo);
        mItemType = 12;
        // Spans are recomputed from the current device resources for the copied layout code,
        // replacing whatever the base copy set.
        initFormLayout(formCombinationInfo.getCopyFormLayout());
        // With containPosition, each child keeps its cellX and cellY and shortcuts keep package
        // name and shortcut id; otherwise copyItemInfo is used.
        if (containPosition) {
            copyChildInfoListContainPosition(formCombinationInfo);
        } else {
            copyChildInfoList(formCombinationInfo);
        }
        mTitle = formCombinationInfo.mTitle;
        mDbTitle = formCombinationInfo.mDbTitle;
        mDefaultNameIndex = formCombinationInfo.mDefaultNameIndex;
        // Each item holds its own Intent copy, so updateIntent on one does not change the other.
        Intent sourceIntent = formCombinationInfo.getCopyIntent();
        setCopyIntent(sourceIntent == null ? null : new Intent(sourceIntent));
    }

    /**
     * setCopyIntent
     *
     * @param mIntent destIntent
     */
    public final void setCopyIntent(Intent mIntent) {
        // Stores the given intent reference without copying it; the copy constructor passes in a
        // new Intent itself.
        this.setIntent(mIntent);
    }

    /**
     * getCopyIntent
     *
     * @return Intent
     */
    public final Intent getCopyIntent() {
       return this.getIntent();
    }

    /**
     * getGroupView
     *
     * @return {@link FormCombinationGroupView}
     */
    public FormCombinationGroupView getGroupView() {
        return mGroupView;
    }

    /**
     * setGroupView
     *
     * @param groupView {@link FormCombinationGroupView}
     */
    public void setGroupView(FormCombinationGroupView groupView) {
        mGroupView = groupView;
    }

    /**
     * getCopyFormLayout
     *
     * @return 布局大小
     */
    public final int getCopyFormLayout() {
        return this.getFormLayout();
    }

    /**
     * Example: size 3 takes the medium form size array, where cell[0] becomes spanX and cell[1]
     * becomes spanY, and the minimum spans are set to the same values. A size of 0 or 5 falls to
     * the default and gives 1x1.
     */
    private void initFormLayout(int size) {
        mFormLayout = size;
        int[] cell;
        switch(size) {
            case 1:
                cell = DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
                        .getTinyAbilityFormSize();
                break;
            case 2:
                cell = DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
                        .getSmallAbilityFormSize();
                break;
            case 3:
                cell = DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
                        .getMediumAbilityFormSize();
                break;
            case 4:
                cell = DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
                        .getLargeAbilityFormSize();
                break;
            default:
                cell = new int[] {1, 1};
                break;
        }
        setSpanX(cell[0]).setSpanY(cell[1]).setMinSpanX(cell[0]).setMinSpanY(cell[1]);
    }

    /**
     * 设置布局类型
     *
     * @param size 布局类型大小
     */
    public void setFormLayout(int size) {
        initFormLayout(size);
    }

    /**
     * 获取布局类型
     *
     * @return 布局类型大小
     */
    @Override
    public int getFormLayout() {
        return mFormLayout;
    }

    /**
     * setTittle
     *
     * @param title CharSequence
     */
    public void setTittle(CharSequence title) {
        mTitle = title;
    }

    /**
     * getTitle
     *
     * @return CharSequence
     */
    @Override
    public CharSequence getTitle() {
        // Titles starting with "@string/" are resolved through StringUtils.getDisplayTitle; any
        // other title is returned as stored and may be null.
        if (mTitle != null && mTitle.toString().startsWith("@string/")) {
            return StringUtils.getDisplayTitle(mTitle.toString());
        }
        return mTitle;
    }

    /**
     * setDbTitle
     *
     * @param dbTitle CharSequence
     */
    public void setDbTitle(CharSequence dbTitle) {
        mDbTitle = dbTitle;
    }

    public CharSequence getDbTitle() {
        return mDbTitle;
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues contentValues) {
        // Base fields are written first; the title and intent are then added unless contentValues
        // is null.
        super.onAddToDatabase(context, contentValues);
        if (contentValues == null) {
            return;
        }
        addTitleToContentValues(contentValues);
        if (mIntent != null) {
            // The intent is stored as its toUri(0) form; with no intent, the "intent" column is
            // not put at all.
            String uri = mIntent.toUri(0);
            contentValues.put("intent", uri);
        }
    }

    private void addTitleToContentValues(ContentValues contentValues) {
        // Example: index 2 with mDbTitle "form_combination_title=2" stores that string; index -1
        // stores the display title; if both titles are null, no title column is written.
        if (getDefaultNameIndex() > 0 && mDbTitle != null) {
            contentValues.put("title", mDbTitle.toString());
        } else if (mTitle != null) {
            contentValues.put("title", mTitle.toString());
        }
    }

    public List<ItemInfo> getChildList() {
        return mContent;
    }

    /**
     * Before an ability form child is copied, its parent form id is set to its own form id, and
     * this call changes the source child itself.
     */
    private void copyChildInfoList(FormCombinationInfo formCombinationInfo) {
        List<ItemInfo> contentList = formCombinationInfo.getChildList();
        for (ItemInfo info : contentList) {
            if (info instanceof LauncherAbilityFormInfo) {
                ((LauncherAbilityFormInfo) info).setParentFormId(((LauncherAbilityFormInfo) info).getFormId());
            }
            mContent.add(copyItemInfo(info));
        }
    }

    private void copyChildInfoListContainPosition(FormCombinationInfo formCombinationInfo) {
        List<ItemInfo> contentList = formCombinationInfo.getChildList();
        for (ItemInfo info : contentList) {
            if (info instanceof LauncherAbilityFormInfo) {
                ((LauncherAbilityFormInfo) info).setParentFormId(((LauncherAbilityFormInfo) info).getFormId());
            }
            mContent.add(copyItemInfoContainPosition(info));
        }
    }

    /**
     * Returns without notifying listeners when itemInfo is null.
     */
    public void onItemAdded(ItemInfo itemInfo) {
        if (itemInfo == null) {
            Logger.info(TAG, "onItemAdded info is null");
            return;
        }

        // The container type -106 is set only when the item is newly added, but listeners are
        // notified even when the item was already present.
        if (!mContent.contains(itemInfo)) {
            mContent.add(itemInfo);
            itemInfo.setContainerType(-106);
        }
        notifyListenerItemAdd(itemInfo);
    }

    /**
     * 更新db
     */
    public void updateChildInfoToDb() {
        // Each non-null child is given this item's current id as container and its screen, then
        // written with its own cell; an empty list writes nothing.
        if (mContent.isEmpty()) {
            return;
        }
        Logger.info(TAG, " updateChildInfoToDb mContent:" + mContent);
        for (ItemInfo child : mContent) {
            if (child == null) {
                continue;
            }
            child.setContainer(getId()).setScreenId(getScreenId())
                .setContainerType(-106);
            Logger.info(TAG, " updateChildInfoToDb info:" + child);
            ModelWriter.addItemToDatabase(Launcher.getLauncher(), child,
                new GridCell(child.getContainer(), child.getScreenId(), child.getCellX(), child.getCellY()), false);
        }
    }

    @Override
    public ItemInfo setScreenId(long screenId) {
        // The new screen id is also passed to updateChildScreenId so that children follow their
        // combination.
        super.setScreenId(screenId);
        updateChildScreenId(screenId);
        return this;
    }

    @Override
    public List<ItemInfo> getContentList() {
        return mContent;
    }

    /**
     * 子数据更正容器id
     */
    public void correctChildInfoToDb() {
        // Unlike updateChildInfoToDb, only children whose container differs from this item's id
        // are re-pointed and written.
        for (ItemInfo child : mContent) {
            if (child.getContainer() != getId()) {
                child.setContainer(getId()).setScreenId(getScreenId())
                    .setContainerType(-106);
                Logger.info(TAG, " correctChildInfoToDb info:" + child);
                ModelWriter.addItemToDatabase(Launcher.getLauncher(), child,
                    new GridCell(child.getContainer(), child.getScreenId(), child.getCellX(), child.getCellY()),
                    false);
            }
        }
    }

    /**
     * 拼接当前容器内包含的所有数据信息 卡片、图标:组件名+spanX*spanY+cellX*cellY格式 开关:开关类型+spanX*spanY+cellX*cellY格式
     *
     * @return 拼接的数据信息
     */
    public Map<Integer, String> calcContentPkg() {
        // Example: one ability form with component C, span 2x2 at cell 0,1, gives key 0
        // "C+2*2+0*1," and key 3 "1". Keys 1, 2, 4 and 5 hold shortcut and switch entries and
        // counts, and an empty list gives "" and "0".
        StringBuffer sbAbility = new StringBuffer();
        StringBuffer sbShortcut = new StringBuffer();
        StringBuffer sbSystemSwitch = new StringBuffer();
        int abilityCount = 0;
        int shortcutCount = 0;
        int systemSwitchCount = 0;
        for (ItemInfo child : mContent) {
            String size;
            String cell;
            if (child instanceof LauncherAbilityFormInfo) {
                abilityCount = abilityCount + 1;
                size = child.getSpanX() + "*" + child.getSpanY();
                cell = child.getCellX() + "*" + child.getCellY();
                sbAbility.append(child.getComponentName()).append("+").append(size).append("+")
                        .append(cell).append(",");
            } else if (child instanceof SystemSwitchInfo) {
                systemSwitchCount = systemSwitchCount + 1;
                String switchName = String.valueOf(((SystemSwitchInfo)child).getSystemSwitchType());
                size = child.getSpanX() + "*" + child.getSpanY();
                cell = child.getCellX() + "*" + child.getCellY();
                sbSystemSwitch.append(switchName).append("+").append(size).append("+")
                        .append(cell).append(",");
            } else if (child instanceof ShortcutInfo) {
                shortcutCount = shortcutCount + 1;
                size = child.getSpanX() + "*" + child.getSpanY();
                cell = child.getCellX() + "*" + child.getCellY();
                sbShortcut.append(child.getComponentName()).append("+").append(size).append("+")
                        .append(cell).append(",");
            } else {
                // Children of any other type are logged and are left out of every string and
                // count.
                Logger.info(TAG, "calcContentPkg");
            }
        }
        Map<Integer, String> packageMap = new HashMap<>();
        packageMap.put(0, sbAbility.toString());
        packageMap.put(1, sbShortcut.toString());
        packageMap.put(2, sbSystemSwitch.toString());
        packageMap.put(3, String.valueOf(abilityCount));
        packageMap.put(4, String.valueOf(shortcutCount));
        packageMap.put(5, String.valueOf(systemSwitchCount));
        return packageMap;
    }

    /**
     * onItemRemoved
     *
     * @param itemInfo ItemInfo
     * @param deleteDb deleteDb
     */
    public void onItemRemoved(ItemInfo itemInfo, boolean deleteDb) {
        if (itemInfo == null) {
            return;
        }
        // Removing an item that is not in the list is a no-op, but its "workspace_container" extra
        // is still removed and listeners are still notified.
        mContent.remove(itemInfo);
        removeItemContainerType(itemInfo);
        notifyListenerItemRemove(itemInfo, deleteDb);
    }

    /**
     * Unlike onItemAdded, this keeps the child's container type unchanged and passes true to each
     * listener's onItemLoaded.
     */
    public void onItemLoaded(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        if (!mContent.contains(itemInfo)) {
            mContent.add(itemInfo);
        }
        notifyListenerItemLoaded(itemInfo);
    }

    /**
     * addListener
     *
     * @param listener IFormCombinationInfoListener
     */
    public void addListener(IFormCombinationInfoListener listener) {
        mListeners.add(listener);
    }

    /**
     * removeListener
     *
     * @param listener IFormCombinationInfoListener
     */
    public void removeListener(IFormCombinationInfoListener listener) {
        mListeners.remove(listener);
    }

    /**
     * clearListener
     */
    public void clearListener() {
        mListeners.clear();
    }

    private void notifyListenerItemAdd(ItemInfo info) {
        for (IFormCombinationInfoListener listener : mListeners) {
            listener.onItemAdd(info);
        }
    }

    private void notifyListenerItemRemove(ItemInfo info, boolean deleteDb) {
        for (IFormCombinationInfoListener listener : mListeners) {
            listener.onItemRemove(info, deleteDb);
        }
    }

    private void notifyListenerItemLoaded(ItemInfo info) {
        for (IFormCombinationInfoListener listener : mListeners) {
            listener.onItemLoaded(info, true);
        }
    }

    /**
     * copy itemInfo child form combination
     *
     * @param itemInfo ItemInfo
     * @return ItemInfo
     */
    public static ItemInfo copyItemInfo(ItemInfo itemInfo) {
        // Each known type is copied by its own copy constructor; shortcuts are set to item type 7,
        // which the shortcut list methods below filter on, and their icon is passed through
        // Bitmap.createBitmap.
        ItemInfo info = null;
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            info = new LauncherAbilityFormInfo((LauncherAbilityFormInfo) itemInfo);
        } else if (itemInfo instanceof SystemSwitchInfo) {
            info = new SystemSwitchInfo((SystemSwitchInfo) itemInfo);
        } else if (itemInfo instanceof ShortcutInfo) {
            info = new ShortcutInfo((ShortcutInfo) itemInfo);
            info.setItemType(7);
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            if (shortcutInfo.getIcon() != null) {
                ((ShortcutInfo) info).setIcon(Bitmap.createBitmap(shortcutInfo.getIcon()));
            }
        } else {
            // Unknown types fall back to a plain ItemInfo copy, so the result loses its subclass.
            info = new ItemInfo(itemInfo);
        }
        return info;
    }

    /**
     * copy itemInfo child form combination
     *
     * @param itemInfo ItemInfo
     * @return ItemInfo
     */
    public static ItemInfo copyItemInfoContainPosition(ItemInfo itemInfo) {
        // Same as copyItemInfo, but shortcuts also keep mPackageName and shortcutId, and every
        // copy takes the source's cellX and cellY.
        ItemInfo info = null;
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            info = new LauncherAbilityFormInfo((LauncherAbilityFormInfo) itemInfo);
        } else if (itemInfo instanceof SystemSwitchInfo) {
            info = new SystemSwitchInfo((SystemSwitchInfo) itemInfo);
        } else if (itemInfo instanceof ShortcutInfo) {
            info = new ShortcutInfo((ShortcutInfo) itemInfo);
            info.setItemType(7);
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            if (shortcutInfo.getIcon() != null) {
                ((ShortcutInfo) info).setIcon(Bitmap.createBitmap(shortcutInfo.getIcon()));
            }
            if (shortcutInfo.mPackageName != null) {
                ((ShortcutInfo) info).mPackageName = shortcutInfo.mPackageName;
            }
            if (shortcutInfo.shortcutId != null) {
                ((ShortcutInfo) info).shortcutId = shortcutInfo.shortcutId;
            }
        } else {
            info = new ItemInfo(itemInfo);
        }
        return info.setCellX(itemInfo.getCellX()).setCellY(itemInfo.getCellY());
    }

    /**
     * 获取卡片组合信息内包含的快捷方式列表
     *
     * @param filter 查询的规则过滤器
     * @return 当前集合拥有的快捷方式列表
     */
    @Override
    public List<ShortcutInfo> getShortcutInfoList(LauncherModel.ItemInfoFilter filter) {
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>(8);
        // A null filter returns an empty list rather than every shortcut.
        if (filter == null) {
            return shortcutInfoList;
        }
        for (ItemInfo itemInfo : mContent) {
            // Only ShortcutInfo children of item type 7 are tested against the filter, with this
            // combination passed in as the container.
            boolean isShortcut = itemInfo instanceof ShortcutInfo
                && itemInfo.getItemType() == 7;
            if (isShortcut && filter.filterItem(this, itemInfo, itemInfo.getTargetComponent())) {
                shortcutInfoList.add((ShortcutInfo) itemInfo);
            }
        }
        return shortcutInfoList;
    }

    public void removeShortcutItem(ShortcutInfo shortcutInfo) {
        // Passes false, so removing a shortcut this way never asks listeners to delete it from the
        // database.
        onItemRemoved(shortcutInfo, false);
    }

    /**
     * 删除当前集合内的指定快捷方式
     *
     * @param shortcutInfoList 需要删除的快捷方式列表
     */
    @Override
    public void removeShortcutItems(List<ShortcutInfo> shortcutInfoList) {
        if (shortcutInfoList == null || shortcutInfoList.size() == 0) {
            return;
        }
        for (ShortcutInfo shortcutInfo : shortcutInfoList) {
            removeShortcutItem(shortcutInfo);
        }
    }

    /**
     * 当前集合内是否含有指定的信息
     *
     * @param info 查询的信息
     * @return 信息内是否含有指定的信息
     */
    @Override
    public boolean hasTargetInfo(ItemInfo info) {
        // Uses the list's contains, so the match follows ItemInfo equality.
        return mContent.contains(info);
    }

    @Override
    public void removeAbilityForm(ItemInfo itemInfo, boolean deleteDb) {
        // Children that are not ability forms are ignored; a matching form is removed from the
        // model first and then from the launcher's views when a launcher exists.
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            return;
        }
        Logger.info(TAG, " removeAbilityForm:" + itemInfo);
        onItemRemoved(itemInfo, deleteDb);
        if (Launcher.getLauncher() != null) {
            Launcher.getLauncher().removeAbilityFormView((LauncherAbilityFormInfo) itemInfo);
        }
    }

    /**
     * 移除子信息数据中扩展信息的容器类型信息
     *
     * @param itemInfo 子信息
     */
    public void removeItemContainerType(ItemInfo itemInfo) {
        if (itemInfo == null || itemInfo.getExtendInfo() == null) {
            return;
        }
        // Drops only the "workspace_container" extra; items without extend info are left
        // unchanged.
        itemInfo.getExtendInfo().removeExtra("workspace_container");
    }

    /**
     * 当前卡片组合支持全部删除功能
     * 将当前卡片组合内的所有卡片组件或数据都删除
     *
     * @param deleteDb 是否删除数据库
     */
    @Override
    public void removeAll(boolean deleteDb) {
        // Deletion is handed to AbilityFormHost; with no launcher or no host, nothing is removed.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost != null) {
            abilityFormHost.deleteFormCombinationGroup(launcher, this, deleteDb);
        }
    }

    /**
     * get default form combination
     *
     * @return form combination default name index
     */
    public int getDefaultNameIndex() {
        return mDefaultNameIndex;
    }

    /**
     * set default form combination (1, 2, 3...)
     *
     * @param defaultNameIndex form combination default name index
     */
    public void setDefaultNameIndex(int defaultNameIndex) {
        this.mDefaultNameIndex = defaultNameIndex;
    }

    /**
     * init form combination (title, title db, default name index)
     *
     * @param title titleName
     */
    public void initTitle(String title) {
        // Example: an empty title with existing indexes [1,2,4] gives index 3 and database title
        // "form_combination_title=3"; "form_combination_title=5" gives index 5; any other text
        // becomes a custom title with index -1.
        int index = -1;
        String name = title;
        if (TextUtils.isEmpty(name)) {
            index = getCurrentDefaultFormCombinationIndex();
            // The index must be set before getDesktopTitle runs, because that method reads it to
            // build the localized name.
            setDefaultNameIndex(index);
            setDbTitle("form_combination_title=" + index);
            setTittle(getDesktopTitle());
        } else if (name.contains("form_combination_title=")) {
            name = name.replace("form_combination_title=", "");
            try {
                index = Integer.parseInt(name.trim());
                setDefaultNameIndex(index);
                setDbTitle("form_combination_title=" + index);
                setTittle(getDesktopTitle());
            } catch (NumberFormatException e) {
                Logger.warn(TAG, "initTitle parse index error");
            }
        } else {
            setDefaultNameIndex(-1);
            setDbTitle(name);
            setTittle(name);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "initTitle index %d, title %s", index, mTitle));
    }

    /**
     * Returns the smallest positive number not yet used: [1,2,4] gives 3, while an empty or null
     * list gives 1.
     */
    private static int getCurrentDefaultFormCombinationIndex() {
        List<Integer> list = ModelWriter.getDefaultFormCombinationNameIndexes();
        int index = 1;
        if (CollectionUtil.isListEmpty(list)) {
            return index;
        }

        while (true) {
            if (!list.contains(index)) {
                break;
            }
            index = index + 1;
        }
        return index;
    }

    /**
     * get form combination title which is show on desktop
     *
     * @return desktop title
     */
    private String getDesktopTitle() {
        // Returns "" without a launcher; a positive index formats the resource string with that
        // number, otherwise the current mTitle is reused or "" is returned.
        Context context = Launcher.getLauncher();
        if (context == null) {
            return "";
        }
        int index = getDefaultNameIndex();
        String name = "";
        if (index > 0) {
            name = context.getString(R.string.form_combination_temp_title_name, index);
        } else if (!TextUtils.isEmpty(mTitle)) {
            name = mTitle.toString();
        }
        return name;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    /**
     * update extra of form combination intent
     *
     * @param key key
     * @param value value
     */
    public void updateIntent(String key, int value) {
        // Creates the intent on first use so the extra is always kept and later saved by
        // onAddToDatabase.
        if (mIntent == null) {
            mIntent = new Intent();
        }
        mIntent.putExtra(key, value);
    }

    /**
     * Identify whether the form combination requires highlighting content when it is
     * created or opened the editing page. If the value is true, highlighting is
     * required. If the value is false, highlighting is not required.
     *
     * @return the boolean
     */
    public boolean isHighLightTitleWhenEditFormComb() {
        // Defaults to true both when there is no intent and when the extra is absent.
        return mIntent != null ? mIntent.getBooleanExtra("highLightTitle", true) : true;
    }

    /**
     * Set whether the form combination requires highlighting content when it is
     * created or opened the editing page.
     *
     * @param highLight highLight 高亮标题
     */
    public void setHighLightTitleWhenEditFormComb(boolean highLight) {
        if (mIntent == null) {
            mIntent = new Intent();
        }
        mIntent.putExtra("highLightTitle", highLight);
    }

    @Override
    public List<ShortcutInfo> getDeepShortcutListOnWorkspace() {
        // Same selection as getShortcutInfoList, ShortcutInfo children of item type 7, but with no
        // filter.
        List<ShortcutInfo> shortcutList = new ArrayList<>(8);
        for (ItemInfo itemInfo : mContent) {
            boolean isShortcut = itemInfo instanceof ShortcutInfo
                && itemInfo.getItemType() == 7;
            if (isShortcut) {
                shortcutList.add((ShortcutInfo) itemInfo);
            }
        }
        return shortcutList;
    }

    public List<LauncherAbilityFormInfo> getAbilityFormInCombination() {
        List<LauncherAbilityFormInfo> abilityList = new ArrayList<>(8);
        for (ItemInfo itemInfo : mContent) {
            if (itemInfo instanceof LauncherAbilityFormInfo) {
                abilityList.add((LauncherAbilityFormInfo) itemInfo);
            }
        }
        return abilityList;
    }

    public boolean hasDeepShortcutWithoutLoad() {
        return isHasDeepShortcutUnloaded;
    }

    public void setHasDeepShortcutWithoutLoad(boolean hasDeepShortcutWithoutLoad) {
        this.isHasDeepShortcutUnloaded = hasDeepShortcutWithoutLoad;
    }

    /**
     * 获取当前集合内所有的的卡片id
     *
     * @return 卡片id列表
     */
    public List<Long> getAllChildFormId() {
        // An empty list returns an empty list; only ability form children contribute ids, in list
        // order.
        List<Long> formIdList = new ArrayList<>(0);
        if (mContent.isEmpty()) {
            return formIdList;
        }

        for (ItemInfo itemInfo : mContent) {
            if (itemInfo instanceof LauncherAbilityFormInfo) {
                formIdList.add(((LauncherAbilityFormInfo) itemInfo).getFormId());
            }
        }
        return formIdList;
    }

    /**
     * 获取当前集合内需要恢复的的卡片组件
     *
     * @return 需要恢复的卡片组件列表
     */
    public List<LauncherAbilityFormInfo> getNeedRestoreChildForm() {
        // Returns an immutable empty list when there are no children; otherwise only ability forms
        // whose getFormReleased is true are returned.
        if (mContent.isEmpty()) {
            return Collections.emptyList();
        }
        List<LauncherAbilityFormInfo> formInfoList = new ArrayList<>(8);
        for (ItemInfo itemInfo : mContent) {
            if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
                continue;
            }
            LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) itemInfo;
            if (formInfo.getFormReleased()) {
                formInfoList.add(formInfo);
            }
        }
        return formInfoList;
    }

    /**
     * get class FormCombinationInfo remain cells
     *
     * @return remain cell size
     */
    public int getRemainCells() {
        // Example: a layout whose capacity is 4x4 has 16 cells; children of 2x2 and 1x1 use 5,
        // leaving 11. The result is negative if the children's spans add up to more than the
        // capacity.
        int[] fullestCells = DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
            .getFormCombinationCell(getFormLayout());
        int remainCells = fullestCells[0] * fullestCells[1];
        int usedCells = 0;

        for (ItemInfo itemInfo : mContent) {
            usedCells += itemInfo.getSpanX() * itemInfo.getSpanY();
        }

        return remainCells - usedCells;
    }

    /**
     * get Service Card is Check Name
     *
     * @return name
     */
    public CharSequence getServiceCardUniqueIdentifier() {
        // Only stored and returned here; nothing in this class reads it.
        return mServiceCardUniqueIdentifier;
    }

    /**
     * set Service Card CheckName
     *
     * @param serviceCardCheckName identifier
     */
    public void setServiceCardUniqueIdentifier(CharSequence serviceCardCheckName) {
        this.mServiceCardUniqueIdentifier = serviceCardCheckName;
    }
}
