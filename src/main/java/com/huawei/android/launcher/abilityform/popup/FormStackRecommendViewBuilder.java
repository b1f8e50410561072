/*
 * Decides whether a form stack's popup shows the recommendation toggle and which variant it shows.
 * isAvaiable requires the suggestion package to be installed and stack recommendation to be
 * supported. It hides the entry when every card is a Celia suggestion card and the suggestion
 * switch is not shown, then leaves the final check to AbilityFormStackViewUtils.
 * buildDropActionCommand reads the FormStackInfo from the popup view's parent and picks the close
 * variant when recommendation is enabled and the stack supports auto switch; otherwise it picks
 * the open variant.
 */
package com.huawei.android.launcher.abilityform.popup;

import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.utils.AbilityFormStackViewUtils;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.decouple.popup.AbsPopupHeaderViewBuilder;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.FormStackRecommendStatus;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.List;

/**
 * FormStackRecommendViewBuilder
 */
public class FormStackRecommendViewBuilder extends AbsPopupHeaderViewBuilder {
    @Override
    protected FormStackRecommendCommand buildDropActionCommand(Launcher launcher, Popupable item) {
        // A command is built only for a view whose parent is an AbilityFormStackView that has
        // content info; every other case gives null.
        if (!(item instanceof View)) {
            return null;
        }

        View view = (View) item;
        if (!(view.getParent() instanceof AbilityFormStackView)) {
            return null;
        }

        AbilityFormStackView formStackView = (AbilityFormStackView) view.getParent();
        FormStackInfo formStackInfo = formStackView.getContentInfo();
        if (formStackInfo == null) {
            return null;
        }
        // Both conditions must hold for the close variant: with recommendation enabled but auto
        // switch off for this stack, the open variant is offered.
        if (FormStackRecommendStatus.getInstance().isFormStackRecommendEnable() && formStackInfo.isSupportAutoSwitch()) {
            return buildCloseFormStackRecommendCommand();
        }
        return buildOpenFormStackRecommendCommand();
    }

    private FormStackRecommendCommand buildOpenFormStackRecommendCommand() {
        return new FormStackRecommendCommand(R.string.form_stack_open_recommend_switch,
            R.drawable.ic_ability_form_recommend_open);
    }

    private FormStackRecommendCommand buildCloseFormStackRecommendCommand() {
        return new FormStackRecommendCommand(R.string.form_stack_close_recommend_switch,
            R.drawable.ic_ability_form_recommend_close);
    }

    @Override
    public boolean isAvaiable(Launcher launcher, Popupable popupableView, PopupContainerWithArrow popupContainer) {
        // 未安装建议服务时不展示
        if (!PackageManagerHelper.isApkInstalled(LauncherApplication.getActiveInstance(),
            "com.huawei.ohos.suggestion")) {
            return false;
        }
        // 不支持叠放推荐时不展示
        if (!FormStackRecommendStatus.getInstance().isSupportFormStackRecommend()) {
            return false;
        }
        // 是否全部是建议卡片
        boolean isAllCeliaCards = isAllCeliaCards(popupableView);
        // A mixed stack skips the switch check; for example, one Celia card plus one other card
        // stays eligible.
        if (isAllCeliaCards && !ServiceCardUtils.isShowSuggestionSwitch(launcher)) {
            return false;
        }

        return AbilityFormStackViewUtils.isAvaiable(launcher, popupableView);
    }

    private boolean isAllCeliaCards(Popupable popupableView) {
        if (!(popupableView instanceof View)) {
            return false;
        }
        View view = (View) popupableView;
        if (!(view.getParent() instanceof AbilityFormStackView)) {
            return false;
        }

        AbilityFormStackView formStackView = (AbilityFormStackView) view.getParent();
        FormStackInfo itemInfo = formStackView.getContentInfo();
        if (itemInfo == null) {
            return false;
        }
        List<ItemInfo> contentItems = itemInfo.getContentList();
        if (CollectionUtil.isListEmpty(contentItems)) {
            return false;
        }
        // An empty or missing list already returned false, so an empty stack never counts as all
        // Celia cards.
        return contentItems.stream().allMatch(AbilityFormUtil::isCeliaSuggestionAbilityFormInfo);
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable popupableView) {
        return AbilityFormStackViewUtils.getHeaderViewItemInfo(popupableView);
    }

    @Override
    public int getIdentifyKey() {
        // The key is the open variant's title id, even when the close variant is built.
        return R.string.form_stack_open_recommend_switch;
    }
}
