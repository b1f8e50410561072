/*
 * Request entity that carries a category identifier and a policy type through plain getters and
 * setters; both fields are annotated with @MessageField and stay null and 0 until they are set.
 */
package com.huawei.hifolder.support.api.entity.recommend;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

public class AppListReq implements IMessageEntity {
    /**
     * 分类标识符
     */
    @MessageField
    private String cat;

    /**
     * 拉取推荐应用策略类型
     */
    @MessageField
    private int policy;

    public String getCat() {
        return cat;
    }

    public int getPolicy() {
        return policy;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }
}
