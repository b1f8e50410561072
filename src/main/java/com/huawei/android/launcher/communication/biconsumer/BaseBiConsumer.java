/*
 * Base for handlers that take a string parameter and a result listener: subclasses get one Gson
 * instance, a null-checked callbackResult that wraps a code and description into a Result, and an
 * overridable log tag.
 */
package com.huawei.android.launcher.communication.biconsumer;

import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;

import java.util.function.BiConsumer;

/**
 * 对象二元函数处理接口
 *
 */
public class BaseBiConsumer implements BiConsumer<String, ResultListener> {
    /**
     * 错误码：方法定义和实际传入参数不一致
     */
    protected static final int RESULT_CODE_INVALID_PARAM = 10001;
    /**
     * Gson
     */
    protected final Gson mGson = new Gson();

    @Override
    public void accept(String s, ResultListener resultListener) {
        // The default only logs a format failure and does not call the listener, so subclasses
        // override it to reply.
        Logger.info(getTag(), "param format fail");
    }

    /**
     * 返回结果给调用者
     *
     * @param resultListener 结果监听器
     * @param resultCode 结果码
     * @param resultDesc 结果描述
     */
    protected void callbackResult(final ResultListener resultListener, int resultCode, String resultDesc) {
        if (resultListener != null) {
            resultListener.onResult(new Result(resultCode, resultDesc));
        }
    }

    /**
     * 获取日志标签的公共部分
     *
     * @return 日志标签
     */
    protected String getTag() {
        return BaseBiConsumer.class.getSimpleName();
    }
}
