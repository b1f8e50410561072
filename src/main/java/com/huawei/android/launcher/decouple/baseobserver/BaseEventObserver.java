package com.huawei.android.launcher.decouple.baseobserver;

/**
 * 观察者与事件分发，观察者模式与责任链模式
 * 为了事件解耦，负责具体处理观察者
 */
public interface BaseEventObserver {
}
