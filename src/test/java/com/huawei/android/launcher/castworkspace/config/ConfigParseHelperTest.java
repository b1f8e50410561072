/*
 * Gives ConfigParseHelper.parseLocalXmlConfig a source grid through a fake cast proxy, then checks
 * the workspace and dock layout infos stored in the CastLayoutConfig singleton. The proxy answers
 * getCellNumbers with 4 x 6 when its first argument is 0 and 4 x 1 otherwise. It returns null for
 * every other method. Expected sizes come from the display density and size, so they hold for any
 * screen.
 */
package com.huawei.android.launcher.castworkspace.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.DisplayMetrics;

import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.entity.CastMetaData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * The cast desktop takes its grid from the source launcher (through the cast proxy) and its sizes from
 * the layout config for that grid.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigParseHelperTest {
    /**
     * The proxy is static in CastProxyManagerHelper; clearing it keeps the fake from reaching
     * other tests.
     */
    @After
    public void tearDown() {
        CastProxyManagerHelper.setCastProxyManager(null);
    }

    /**
     * Wraps a grid size in the shape the proxy returns: a BaseItemInfo whose metadata is a
     * CastMetaData.
     */
    private static BaseItemInfo cellNumbers(int cellNumX, int cellNumY) {
        CastMetaData metaData = new CastMetaData();
        metaData.setCellNumX(cellNumX);
        metaData.setCellNumY(cellNumY);
        BaseItemInfo itemInfo = new BaseItemInfo();
        itemInfo.setMetaData(metaData);
        return itemInfo;
    }

    @Test
    public void sourceGridSelectsTheConfigAndFixesWorkspaceAndDock() {
        // The source has a 4 x 6 workspace and 4 apps in its dock.
        CastProxyManagerHelper.setCastProxyManager((ICastProxyManager) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {ICastProxyManager.class},
            (proxy, method, args) -> "getCellNumbers".equals(method.getName())
                ? ((Integer) args[0] == 0 ? cellNumbers(4, 6) : cellNumbers(4, 1)) : null));
        Context context = RuntimeEnvironment.getApplication();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        ConfigParseHelper.parseLocalXmlConfig(context);

        CastCellLayoutInfo workspace = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        assertEquals(4, workspace.getCellNumX());
        assertEquals(6, workspace.getCellNumY());
        // 96 and 56 are dp values, so at density 2 the cell is 192 px wide and the icon 112 px.
        assertEquals(Math.round(96 * metrics.density), workspace.getCellWidth());
        assertEquals(Math.round(56 * metrics.density), workspace.getIconSize());
        assertEquals(metrics.widthPixels, workspace.getVpPageWidth());
        assertEquals(workspace.getCellWidthGap(), workspace.getWidthGap());

        CastCellLayoutInfo dock = CastLayoutConfig.getInstance().getDockLayoutInfo();
        // The source's 4 x 1 dock becomes a single column of four rows.
        assertEquals(1, dock.getCellNumX());
        assertEquals(4, dock.getCellNumY());
        int cellHeight = Math.round(96 * metrics.density);
        int padding = context.getResources().getDimensionPixelSize(
            com.huawei.android.launcher.castworkspace.R.dimen.dock_cell_layout_padding_vertical);
        // The height left after four cells and the top and bottom padding is split into three gaps
        // between the four rows. For example, a 1560 px height with 192 px cells and 16 px padding
        // gives (1560 - 768 - 32) / 3 = 253.
        assertEquals((metrics.heightPixels - 4 * cellHeight - 2 * padding) / 3, dock.getHeightGap());
        assertEquals(0, dock.getCellWidthGap());
    }
}
