/*
 * Activity that asks for the permissions named in its launch intent and then finishes, optionally
 * launching a target intent first. A missing intent or an empty permission list ends it at once
 * with RESULT_CANCELED. The permission result ends it with RESULT_OK. onActivityResult starts the
 * target only when PermissionManager.checkPermission accepts the requested list, then finishes
 * with the incoming result code.
 */
package com.huawei.android.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.IntentUtils;

/**
 * 请求危险权限活动
 */
public class RequestPermissionActivity extends Activity {
    private String[] mPermissionList;
    /**
     * Target intent from the "target_intent" extra; may be null, in which case nothing is
     * launched.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            exitActivity(RESULT_CANCELED);
            return;
        }
        mPermissionList = IntentUtils.getStringArrayExtra(intent, "request_permission");
        if (mPermissionList == null || mPermissionList.length == 0) {
            exitActivity(RESULT_CANCELED);
            return;
        }
        mIntent = (Intent) IntentUtils.getIntentParcelableExtra(intent, "target_intent", "android.content.Intent");
        if (mIntent != null) {
            // 去除URI读写授权相关标志
            mIntent.removeFlags(195);
        }
        PermissionManager.requestPermission(this, mPermissionList, 21);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are not inspected; the activity finishes with RESULT_OK whether or not
        // anything was granted.
        exitActivity(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (mIntent != null && PermissionManager.checkPermission(this, mPermissionList)) {
            ActivityUtil.startActivitySafely(this, null, mIntent, null);
        }
        exitActivity(resultCode);
    }

    private void exitActivity(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
