package com.huawei.hifolder.api.internal;

import com.huawei.hifolder.support.api.entity.auth.PermissionInfo;

import java.util.Collections;
import java.util.List;

/**
 * Pairs an API name with optional permission options; O ties the options type to the caller's
 * context options.
 */
public class Api<O extends Api.ApiOptions> {

    /**
     * 接口名字
     */
    private final String apiName;
    /**
     * 接口选项，包含权限信息
     */
    private final Options<O> options;

    /**
     * 构造函数
     *
     * @param apiName 接口名字
     */
    public Api(String apiName) {
        this.apiName = apiName;
        // With this constructor getOptions returns null, so callers must handle a missing options
        // object.
        this.options = null;
    }

    /**
     * 构造函数
     *
     * @param apiName 接口名字
     * @param options 接口权限
     */
    public Api(String apiName, Options<O> options) {
        this.apiName = apiName;
        this.options = options;
    }

    /**
     * 获取接口名字
     *
     * @return apiName 接口名字
     */
    public String getApiName() {
        return this.apiName;
    }

    /**
     * 获取接口权限
     *
     * @return options 接口权限
     */
    public Options<O> getOptions() {
        return this.options;
    }

    /**
     * Abstraction for Api Options .
     */
    public interface ApiOptions {

        /**
         * The optional Api Options. E.g. NoOptions or HasOptions
         */
        interface NotRequiredOptions extends ApiOptions {

        }

        /**
         * The Api must contain options.
         */
        interface HasOptions extends ApiOptions {

        }

        /**
         * Options that may or may not be given.
         */
        interface Optional extends HasOptions, NotRequiredOptions {

        }

        /**
         * Placeholder class for APIs that don't have any options.
         */
        final class NoOptions implements NotRequiredOptions {
        }
    }

    /**
     * 接口权限抽象类
     */
    public abstract static class Options<O> {

        /**
         * 获取接口权限
         *
         * @param contextOptions 上下文 Options
         * @return 权限列表
         */
        public List<PermissionInfo> getPermissionInfoList(O contextOptions) {
            // By default no permissions are required: an empty list, never null, whatever
            // contextOptions holds.
            return Collections.emptyList();
        }
    }
}
