/*
 * Turns each ItemInfo of a form combination into a child view by checking its runtime type:
 * ability form, system switch or shortcut. The first matching instanceof check wins, and any other
 * type is logged and yields an empty Optional. Each kind is built by its own builder, using the
 * parent's context and the container type fixed at construction. Builder results are wrapped with
 * ofNullable, so a null view also becomes empty.
 */
package com.huawei.android.launcher.abilityform.view.builder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.calculator.FormCombSubCardCalculator;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.utils.SystemSwitchUtilsManager;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.SystemSwitchIcon;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * formComb 子view 工厂类
 */
public class BaseCombinationChildFactory implements IFormCombinationChildFactory {
    /**
     * Supplies the context, and is the parent used for layout params when form views are inflated.
     * Views are not attached to it here.
     */
    private final ViewGroup mParentView;

    private Context mContext;

    /**
     * Decides the listeners. Form cards get no long-click listener when it is 3. Switches get
     * click and long-click listeners only when it is 5.
     */
    private int mContainerType;

    public BaseCombinationChildFactory(ViewGroup parent, int containerType) {
        mParentView = parent;
        mContext = mParentView.getContext();
        mContainerType = containerType;
    }

    @Override
    public Optional<View> generateChildView(ItemInfo info, boolean isNeedRefresh) {
        if (info instanceof LauncherAbilityFormInfo) {
            return Optional.ofNullable(generateAbilityFormHostView((LauncherAbilityFormInfo) info, isNeedRefresh));
        }
        if (info instanceof SystemSwitchInfo) {
            return Optional.ofNullable(generateSystemSwitchView((SystemSwitchInfo) info));
        }
        if (info instanceof ShortcutInfo) {
            return Optional.ofNullable(generateDeepShortcutsView((ShortcutInfo) info));
        }
        Logger.info("BaseCombinationChildFactory ", " onItemLoaded invalid info");
        return Optional.empty();
    }

    /**
     * 生成服务卡片布局
     *
     * @param itemInfo 数据
     * @param isNeedRefresh    是否需要刷新
     * @return 布局
     */
    private AbilityFormHostView generateAbilityFormHostView(LauncherAbilityFormInfo itemInfo,
                                                            boolean isNeedRefresh) {
        // The calculator is set before setFormHostViewDescription, which reads it.
        // acquireTempCard(false) removes the temporary flag and marks isTempCard false in the
        // intent extras. build(isNeedRefresh) then binds the view and refreshes it only when
        // asked.
        return new AbilityFormHostViewBuilder(mContext, mParentView, itemInfo)
            .setContainerType(mContainerType)
            .initCalculator(new FormCombSubCardCalculator(mContext, itemInfo))
            .hideTitleView()
            .setFormHostViewDescription()
            .acquireTempCard(false)
            .setPadding(0, 0, 0, 0)
            .setLongClickListener(mContainerType == 3 ? null
                    : Launcher.getLauncher())
            .build(isNeedRefresh);
    }

    /**
     * 生成快捷方式布局
     *
     * @param itemInfo 数据
     * @return 布局
     */
    private BubbleTextView generateDeepShortcutsView(ShortcutInfo itemInfo) {
        // One corrected icon size is used for the width, the height and the icon size change that
        // follows.
        final int deepShortcutsSize = ShortcutListUtils.getCorrectedIconSize(mContext);
        BubbleTextView deepShortcutView = new ShortcutViewBuilder(mContext)
            .setInfo(LauncherApplication.getActiveInstance().getIconCache(), itemInfo)
            .setWidthAndHeight(deepShortcutsSize, deepShortcutsSize)
            .setEmptyPadding()
            .setTextVisibility(false)
            .build();
        // The icon size change runs only when the builder produced a view. A null view is passed
        // on and becomes an empty Optional.
        if (deepShortcutView != null) {
            deepShortcutView.requestIconSizeChange(deepShortcutsSize);
        }
        return deepShortcutView;
    }

    /**
     * 生成系统开关布局
     *
     * @param itemInfo 数据
     * @return 布局
     */
    private SystemSwitchIcon generateSystemSwitchView(SystemSwitchInfo itemInfo) {
        // The float icon size is cast to int, so any fraction is dropped.
        final int systemSwitchSize = (int) CellNumCalculator.getInstance(mContext).getIconSize(false);
        BaseBubbleTextViewBuilder systemSwitchBuilder = new SystemSwitchIconBuilder(mContext)
            .setItemInfo(itemInfo);
        // setItemInfo returns the base builder type, so this check and cast are needed to reach
        // the switch-specific setters.
        if (!(systemSwitchBuilder instanceof SystemSwitchIconBuilder)) {
            return null;
        }
        SystemSwitchIconBuilder switchBuilder = (SystemSwitchIconBuilder) systemSwitchBuilder;
        if (mContainerType == 5) {
            // The click handler ignores any view that is not a SystemSwitchIcon before handing it
            // to the switch manager.
            switchBuilder.setClickListener(view -> {
                if (!(view instanceof SystemSwitchIcon)) {
                    return;
                }
                SystemSwitchUtilsManager.handleClickEventForSwitchIcon(mContext, (SystemSwitchIcon) view);
            });
            switchBuilder.setLongClickListener(Launcher.getLauncher());
        }
        // The observer is chosen by the item's switch type. The result of build is cast back to
        // SystemSwitchIcon.
        return (SystemSwitchIcon) switchBuilder
            .setModeStatusObserver(SystemSwitchUtilsManager.getSwitchObserver(itemInfo.getSystemSwitchType()))
            .setSwitchIcon()
            .setWidthAndHeight(systemSwitchSize, systemSwitchSize)
            .setEmptyPadding()
            .setWrapContentLayoutParams()
            .build();
    }
}
