/*
 * Each limit reads a system property, with defaults 256, 512 and 256, and passes it to
 * FormUtils.clampValue with that same default. The values are computed once when the class loads.
 */
package com.huawei.ohos.localability;

import com.huawei.android.os.SystemPropertiesEx;

public class FormConstant {
    static final int maxHostFormSize = FormUtils.clampValue(SystemPropertiesEx.getInt("hw_mc.fms.host_max_form_size", 256), 256);
    static final int maxNormalFormSize = FormUtils.clampValue(SystemPropertiesEx.getInt("hw_mc.fms.max_normal_form_size", 512), 512);
    static final int maxTempFormSize = FormUtils.clampValue(SystemPropertiesEx.getInt("hw_mc.fms.max_temp_form_size", 256), 256);
}
