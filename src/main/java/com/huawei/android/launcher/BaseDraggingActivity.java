package com.huawei.android.launcher;

/**
 * An activity whose content can be dragged (the home screen; the recents gesture works on it
 * through this type).
 */
public abstract class BaseDraggingActivity extends BaseActivity {
}
