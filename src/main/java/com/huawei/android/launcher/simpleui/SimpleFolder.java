package com.huawei.android.launcher.simpleui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of a simple mode folder (action com.huawei.launcher.simpleuifolder, extra "folderName"):
 * the pages of the system app folder or of the downloaded apps, kept in step with the model and with
 * the apps' unread counts.
 */
public class SimpleFolder extends Activity implements SimpleLauncherModel.FolderCallbacks, View.OnClickListener {
    public static final String CLASS_NAME = "com.huawei.android.launcher.simpleui.SimpleFolder";

    private static final int MSG_UPDATE_UNREAD = 2;

    private SimpleWorkspace mWorkspace;

    private SimpleQuickNavigation mNavigation;

    private boolean mIsSystemAppFolder;

    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MSG_UPDATE_UNREAD && msg.obj instanceof SimpleApplicationInfo) {
            SimpleApplicationInfo app = (SimpleApplicationInfo) msg.obj;
            View view = mWorkspace.getIconView(String.valueOf(app.getPkgName()), String.valueOf(app.getClsName()));
            if (view instanceof SimpleBubbleView) {
                ((SimpleBubbleView) view).setUnreadNum(app.getUnReadNum());
            }
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_folder);
        String folderName = getIntent().getStringExtra("folderName");
        setTitle(folderName);
        int systemFolderName = getResources().getIdentifier("other_apps", "string", getPackageName());
        mIsSystemAppFolder = systemFolderName != 0 && getString(systemFolderName).equals(folderName);
        mWorkspace = findViewById(R.id.simple_folder_workspace);
        mNavigation = findViewById(R.id.simple_folder_navigation);
        bindApps();
        mNavigation.setSimpleFolder(this);
        LauncherApplication.getActiveInstance().getSimpleModel().initializeFolder(this);
        SimpleUILauncher.setFolderActiviytHanlder(mHandler);
    }

    @Override
    protected void onDestroy() {
        LauncherApplication.getActiveInstance().getSimpleModel().destroyFolderCallbacks();
        SimpleUILauncher.setFolderActiviytHanlder(null);
        super.onDestroy();
    }

    public SimpleWorkspace getWorkspace() {
        return mWorkspace;
    }

    public SimpleQuickNavigation getSimpleQuickNavigation() {
        return mNavigation;
    }

    @Override
    public void bindAppsChanged() {
        runOnUiThread(this::bindApps);
    }

    private void bindApps() {
        List<SimpleApplicationInfo> apps = new ArrayList<>(mIsSystemAppFolder
                ? SimpleLauncherModel.sOtherApps : SimpleLauncherModel.sDownloadApps);
        mWorkspace.removeAllViews();
        for (SimpleApplicationInfo app : apps) {
            while (mWorkspace.getChildCount() <= app.screen) {
                mWorkspace.addSimpleScreen(mWorkspace.getChildCount(), SimpleUILauncher.State.NORMAL);
            }
            View bubble = getLayoutInflater().inflate(R.layout.simple_bubble_view,
                    (SimpleCellLayout) mWorkspace.getChildAt(app.screen), false);
            ((SimpleBubbleView) bubble).applyOtherAppFromBubbleView(app);
            bubble.setOnClickListener(this);
            mWorkspace.addViewInScreen(bubble, app, 1, 1, false);
        }
        if (mWorkspace.getChildCount() == 0) {
            mWorkspace.addSimpleScreen(0, SimpleUILauncher.State.NORMAL);
        }
        mNavigation.invalidate();
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof SimpleApplicationInfo && ((SimpleApplicationInfo) view.getTag()).isNormalHome) {
            // the standard-mode entry: the simple home that opened the folder (request 2003) changes the home
            setResult(RESULT_OK);
            finish();
        } else if (view.getTag() instanceof SimpleApplicationInfo) {
            ActivityUtil.startActivitySafely(this, view, ((SimpleApplicationInfo) view.getTag()).intent, view.getTag());
        }
    }
}
