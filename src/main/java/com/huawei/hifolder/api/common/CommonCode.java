package com.huawei.hifolder.api.common;

/**
 * Common status code definition
 */
public interface CommonCode {
    /**
     * All ok.
     */
    int OK = 0;

    /**
     * All error code.
     */
    interface ErrorCode {
        /**
         * The input parameters are not correct.
         */
        int ARGUMENTS_INVALID = 1000;

        /**
         * Internal error.
         */
        int INTERNAL_ERROR = 1001;

        /**
         * The input naming is not supported.
         */
        int NAMING_INVALID = 1002;

        /**
         * The client api version is not supported.
         */
        int CLIENT_API_INVALID = 1003;

        /**
         * The handling timeout error.
         */
        int EXECUTE_TIMEOUT = 1004;

        /**
         * Not in service.
         */
        int NOT_IN_SERVICE = 1005;

        /**
         * No network.
         */
        int NO_NETWORK = 1006;

        /**
         * Network error.
         */
        int NETWORK_ERROR = 1007;

        /**
         * The API is not available.
         */
        int API_UNAVAILABLE = 1008;

        /**
         * Caller is illegal.
         */
        int CALLER_ILLEGAL = 1009;

        /**
         * User did not agree to the protocol.
         */
        int USER_DISAGREE_PROTOCOL = 1010;

        /**
         * Protocol not show and no network.
         */
        int NO_NETWORK_PROTOCOL_NOT_SHOW = 1011;

        /**
         * Failed to create continuity folder.
         */
        int CREATE_CONTINUITYFOLDER_FAIL = 1040;

        /**
         * Clicking the app failed.
         */
        int CLICK_APP_FAILED= 1022;
    }

}
