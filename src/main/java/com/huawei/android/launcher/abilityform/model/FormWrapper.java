package com.huawei.android.launcher.abilityform.model;

import android.view.View;

import com.huawei.ohos.localability.Form;

/**
 * 卡片的包装类
 *
 */
public class FormWrapper {
    private Form mForm;

    // 标记是否为预览卡片
    private boolean isPreView = false;

    /**
     * 构造方法
     *
     * @param form 卡片
     */
    public FormWrapper(Form form) {
        // mForm is never reassigned here. Every getter except getForm and isPreView calls through
        // it, so a null form makes those calls throw.
        mForm = form;
    }

    /**
     * 获取卡片id
     *
     * @return form id
     */
    public long getFormId() {
        return mForm.getId();
    }

    /**
     * 获取卡片依赖包名
     *
     * @return a bundle name
     */
    public String getRelatedBundleName() {
        return mForm.getRelatedBundleName();
    }

    /**
     * 获取卡片包名
     *
     * @return a bundle name
     */
    public String getBundleName() {
        return mForm.getBundleName();
    }

    /**
     * 获取卡片内容
     *
     * @return a view
     */
    public View getView() {
        return mForm.getView();
    }

    /**
     * 获取卡片
     *
     * @return a Form
     */
    public Form getForm() {
        return mForm;
    }

    /**
     * 是否为预览卡片
     *
     * @return true or false
     */
    public boolean isPreView() {
        return isPreView;
    }

    /**
     * 设置是否为预览卡片
     *
     * @param preView 是否为预览卡片
     */
    public void setPreView(boolean preView) {
        // The flag starts false until set here.
        isPreView = preView;
    }
}
