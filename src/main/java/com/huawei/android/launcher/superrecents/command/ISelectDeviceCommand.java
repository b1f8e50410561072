package com.huawei.android.launcher.superrecents.command;

/**
 * Select device command interface
 *
 */
public interface ISelectDeviceCommand extends Runnable {
}
