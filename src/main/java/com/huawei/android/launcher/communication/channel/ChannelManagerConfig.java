/*
 * Holds the session package name, session name and application context used to set up a channel
 * manager; checkConfig accepts it only when both names are non-empty.
 */
package com.huawei.android.launcher.communication.channel;

import android.content.Context;
import android.text.TextUtils;

/**
 * 通道管理器配置类
 *
 */
public class ChannelManagerConfig {
    private Context mContext;
    private String mSessionName;
    private String mSessionPkgName;

    /**
     * 构造函数
     *
     * @param pkgName pkgName名称
     * @param sessionName 会话名称
     * @param context 上下文（保存的是其应用上下文）
     */
    public ChannelManagerConfig(String pkgName, String sessionName, Context context) {
        this.mSessionPkgName = pkgName;
        this.mSessionName = sessionName;
        // Keeping the application context avoids holding a shorter-lived context; a null context
        // throws here.
        this.mContext = context.getApplicationContext();
    }

    /**
     * 校验配置是否有效
     *
     * @return true：配置校验通过
     */
    public boolean checkConfig() {
        return !TextUtils.isEmpty(mSessionName) && !TextUtils.isEmpty(mSessionPkgName);
    }

    public Context getContext() {
        return mContext;
    }

    public String getSessionName() {
        return mSessionName;
    }

    public String getSessionPkgName() {
        return mSessionPkgName;
    }
}
