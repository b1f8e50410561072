/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.util.SystemInfo, which no registry
 * serves: it reads the device's memory from /proc/meminfo.
 */
package com.huawei.android.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfo {
    private static final String MEM_INFO = "/proc/meminfo";

    /**
     * The device's total RAM in kB, as a decimal string; "" when it cannot be read.
     */
    public static String getDeviceRam() {
        try (BufferedReader reader = new BufferedReader(new FileReader(MEM_INFO))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return line.substring("MemTotal:".length()).replace("kB", "").trim();
                }
            }
        } catch (IOException e) {
            return "";
        }
        return "";
    }
}
