/*
 * Picks the in-cell layout policy from the current Launcher. Top alignment is used when both
 * IconUtil two-line checks pass; otherwise centre alignment is used. A new policy object is built
 * on every call.
 */
package com.huawei.android.launcher.layout.policy.incell;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * 单元格布局策略工厂类
 */
public class CellInnerPolicyFactory {
    public static CellInnerLayoutPolicy createPolicy() {
        CellInnerLayoutPolicy policy = createPolicyAuto();
        // The log shows the policy's toString, either InnerPolicy.Top or InnerPolicy.Center.
        Logger.dbg("LL.InnerPolicyFac", "createPolicy:" + policy);
        return policy;
    }

    private static CellInnerLayoutPolicy createPolicyAuto() {
        Launcher launcher = Launcher.getLauncher();
        // Both checks must be true; if either one is false, centre alignment is used.
        if (IconUtil.isAppNameTwoLine(launcher) && IconUtil.isCalculateTwoLine(launcher)) {
            return new CellInnerTopAlign();
        } else {
            return new CellInnerCenterAlign();
        }
    }
}
