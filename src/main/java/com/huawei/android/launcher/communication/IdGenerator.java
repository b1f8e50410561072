/*
 * Hands out ids 0, 1, 2 and onward from one static counter, one caller at a time.
 */
package com.huawei.android.launcher.communication;

/**
 * ID生成器
 *
 */
public class IdGenerator {
    private static int sId = 0;

    private IdGenerator() {

    }

    /**
     * 生成ID
     * @return ID
     */
    public static synchronized long generatorId() {
        return sId++;
    }
}
