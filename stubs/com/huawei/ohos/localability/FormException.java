/*
 * Stand-in for com.huawei.ohos.localability.FormException (part of the HarmonyOS form client
 * library that the first commit lacks): the error of a form request, with its kind.
 */
package com.huawei.ohos.localability;

public class FormException extends Exception {
    /**
     * The kinds of form errors. Each has the code the form manager service replies with; 0 is
     * success and no error.
     */
    public enum FormError {
        INPUT_PARAM_INVALID(1, "input param is invalid"),
        FMS_RPC_ERROR(2, "form manager service cannot be reached"),
        SEND_FMS_MSG_ERROR(3, "sending the request to the form manager service failed"),
        BMS_RPC_ERROR(4, "bundle manager service cannot be reached"),
        SEND_BMS_MSG_ERROR(5, "sending the request to the bundle manager service failed"),
        INTERNAL_ERROR(6, "internal error"),
        FORM_IN_RECOVER(7, "form service is recovering"),
        FORM_ID_NOT_EXIST(8, "form id does not exist"),
        FORM_DUPLICATE_ADDED(9, "form has already been added"),
        FORM_NOT_SELF_OWNED(10, "form is not owned by this host"),
        EXCEED_MAX_FORMS_PER_CLIENT(11, "too many forms for this host"),
        MODULE_NOT_EXIST(12, "module does not exist"),
        INTERFACE_NOT_FOUND(13, "the service has no such interface"),
        START_ABILITY_FAILED(14, "ability cannot be started"),
        JS_FORM_CACHE_IO_ERROR(15, "form cache cannot be read or written"),
        PERMISSION_DENY(8519811, "permission denied");

        private final int code;

        private final String description;

        FormError(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns the error with this code, or null for an unknown code.
         */
        public static FormError fromErrorCode(int errorCode) {
            for (FormError error : values()) {
                if (error.code == errorCode) {
                    return error;
                }
            }
            return null;
        }
    }

    private final FormError errorCode;

    public FormException(FormError error) {
        this(error, error == null ? null : error.getDescription());
    }

    public FormException(FormError error, String message) {
        super(message);
        this.errorCode = error;
    }

    public FormError getErrorCode() {
        return errorCode;
    }
}
