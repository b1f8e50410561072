package com.huawei.android.launcher.castproxy;

import android.app.Application;

import com.huawei.android.launcher.foldscreen.FoldListenerProxy;

/**
 * 代理管理
 */
public interface ICastProxyManager extends ICastProxy, IDbChangeNotifyProxy, FoldListenerProxy {
    /**
     * 是否当前用户已解锁
     *
     * @return boolean
     */
    boolean isCurrentUserUnlock();

    /**
     * 是否手机风格投屏的ncs窗口在show
     *
     * @return boolean
     */
    boolean isPhoneStyleCastExist();

    /**
     * 设置是否手机风格投屏的ncs窗口show
     *
     * @param isShow isShow
     */
    void setPhoneStyleCastExist(boolean isShow);

    /**
     * 获取桌面此前的启动mode
     *
     * @return 桌面此前的启动mode
     */
    int getLauncherMode();

    /**
     * 获取Ohos应用的小圆点
     *
     * @param packageName  应用的包名
     * @return boolean
     */
    boolean hasOhosUnReadBadge(String packageName);

    /**
     * 获取Application的实例
     *
     * @return Application
     */
    Application getApplication();
}
