package com.huawei.android.launcher.model.info;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.List;

public interface IMultiAbilityInfoContainer {
    /**
     * 获取含有的ability的实体类List
     *
     * @return List<ItemInfo> info集合
     */
    List<ItemInfo> getContentList();
    /**
     * 是否含有目标info
     *
     * @param targetInfo 需要比较的info
     * @return boolean true  表示含有，false 表示不含有
     */
    boolean hasTargetInfo(ItemInfo targetInfo);
    /**
     * 移除指定的info，并且数据库和内存数据进行移除
     *
     * @param info 需要移除的info
     * @param mNeedDelete 是否删除数据库
     */
    void removeAbilityForm(ItemInfo info, boolean mNeedDelete);
    /**
     * 删除所有的ability,并且数据库中的item删除
     * @param mNeedDelete 是否删除数据库
     */
    void removeAll(boolean mNeedDelete);
    /**
     * 更新all的screenID, 并更新到数据库中
     * @param screenId 需要更新到的屏幕ID
     */
    default void updateChildScreenId(long screenId) {
        List<ItemInfo> list = getContentList();
        if (CollectionUtil.isListEmpty(list)) {
            return;
        }
        for (ItemInfo itemInfo : list) {
            if (itemInfo != null) {
                if (screenId != itemInfo.getScreenId()) {
                    itemInfo.setScreenId(screenId);
                    if (itemInfo.getId() != -1L) {
                        ModelWriter.updateItemInDatabase(Launcher.getLauncher(), itemInfo);
                    }
                }
            }
        }
    }
}
