package com.huawei.android.launcher.communication;

/**
 * 错误码集合
 *
 */
public class ResultCode {
    /**
     * 成功码
     */
    public static final int SUCCESS = 0;

    /**
     * 调用失败
     */
    public static final int FAIL = 1;

    /**
     * 超时
     */
    public static final int TIME_OUT = 2;

    /**
     * 通道异常
     */
    public static final int CHANNEL_EXCEPTION = 3;

    /**
     * 方法未找到，接口拉起失败时使用
     */
    public static final int METHOD_NOT_FOUND = 1001;

    /**
     * 被调用的方法存在错误
     */
    public static final int INVOCATION_ERROR = 1002;

    /**
     * 分布式拉起时传参为空
     */
    public static final int PARAM_NULL = 1101;

    /**
     * 未开启分布式
     */
    public static final int NOT_ENABLE = 1102;

    /**
     * 不支持Diff
     */
    public static final int NOT_SUPPORT_DIFF = 1104;

    /**
     * 构建失败
     */
    public static final int BUILD_FAILED = 1105;

    /**
     * 远端处理失败
     */
    public static final int REMOTE_NULL = 1103;

    /**
     * Service未找到，接口拉起失败时使用
     */
    public static final int SERVICE_NOT_FOUND = 1000;

    /**
     * 返回主屏成功
     */
    public static final int RETURN_HOME_SUCCESS = 2000;

    /**
     * 异账号拉起应用成功
     */
    public static final int DIFF_ACCOUNT_START_APP_SUCCESS = 10000;

    /**
     * 分布式拉起的设备与目标设备不匹配
     */
    public static final int DEVICE_NOT_MATCH = 2001;

    /**
     * 用户取消分布式拉起
     */
    public static final int USER_CANCELED = 2002;

    /**
     * 弹框提示隐私协议，用户不同意场景
     */
    public static final int USER_CANCEL_PRIVACY = 2003;

    /**
     * 非安全驾驶状态，不允许分布式启动远端应用
     */
    public static final int START_NOT_SAFE_DRIVING = 5002;

    /**
     * 不支持分布式启动远端应用
     */
    public static final int START_NOT_SUPPORT = 5001;
}
