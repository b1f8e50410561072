package com.huawei.android.launcher.superlauncher.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MigrateForegroundAppResultTest {
    @Test
    public void toJsonWritesStrictJson() {
        MigrateForegroundAppResult result = new MigrateForegroundAppResult();
        result.setTargetPkgName("com.android.email");
        result.setResult(1);
        result.setTargetDeviceType(2);

        // Commas between members and the package name as a quoted string, as any JSON reader needs.
        assertEquals("{\"targetPkgName\":\"com.android.email\",\"result\":1,\"targetDeviceType\":2}",
            result.toJson());
    }
}
