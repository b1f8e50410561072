/*
 * Rebuilds one screen's layout with its items reordered by color. switchScreens copies the
 * screen's items into a fresh group and gives each a color type and count. layoutByColor then
 * sorts them and places them on a new grid of the same size. The returned list holds the new
 * layout when its text form differs from the original, otherwise the alternative from
 * ScreenLayoutInfo.getChangedLayoutInfo if one exists, and is empty otherwise. setIsMainScreen
 * must be called before switchScreens for main-screen placement to be used, since the flag starts
 * out false.
 */
package com.huawei.android.launcher.wisdomlayout.singleswitch;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.color.ColorType;
import com.huawei.android.launcher.wisdomlayout.layout.ItemInfoGroup;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * the policy that rearranges a single screen's items by their color
 */
public class ColorSingleScreenSwitchPolicy implements IScreenSwitchPolicy {
    private static final String TAG = "ColorSingleScreenSwitchPolicy";

    private static final boolean IS_DEBUG = WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG;

    private int mCellNumX;

    private int mCellNumY;

    private ScreenLayoutInfo mOriginLayoutInfo;

    private ItemInfoGroup mItemGroup;

    /**
     * Chooses layoutItemOnMainScreen over layoutItem in layoutByColor; false until setIsMainScreen
     * sets it.
     */
    private boolean isMainScreen;

    @Override
    public List<ScreenLayoutInfo> switchScreens(ScreenLayoutInfo originLayoutInfo) {
        if (originLayoutInfo == null) {
            Logger.err(TAG, "switchScreens failed null layout");
            return Collections.emptyList();
        }

        mOriginLayoutInfo = originLayoutInfo;
        initItemGroup();

        originLayoutInfo.dumpScreenInfo("start layoutInfo:");

        ScreenLayoutInfo layoutInfo = layoutByColor(mItemGroup);

        layoutInfo.dumpScreenInfo("layoutByColor layoutInfo:");

        List<ScreenLayoutInfo> list = new ArrayList<>();
        // Layouts are compared by their toString output; an identical result means the color
        // ordering changed nothing, so an alternative layout is requested instead, and the list
        // stays empty when none exists.
        if (!originLayoutInfo.toString().equals(layoutInfo.toString())) {
            list.add(layoutInfo);
        } else {
            Optional<ScreenLayoutInfo> optional = ScreenLayoutInfo.getChangedLayoutInfo(layoutInfo);
            if (optional.isPresent()) {
                list.add(optional.get());
            }
            layoutInfo.dumpScreenInfo("after resetFromStart layoutInfo:");
        }
        return list;
    }

    private void initItemGroup() {
        mCellNumX = mOriginLayoutInfo.getCellNumX();
        mCellNumY = mOriginLayoutInfo.getCellNumY();
        mItemGroup = createItemInfoGroup(mOriginLayoutInfo.getAllLayoutItems());
        if (IS_DEBUG) {
            Logger.info(TAG, "initItemGroup " + mItemGroup);
        }
    }

    private ItemInfoGroup createItemInfoGroup(List<PreviewItemInfo> items) {
        ItemInfoGroup group = new ItemInfoGroup();
        for (PreviewItemInfo item : items) {
            addPreviewToGroup(item, group);
        }
        return group;
    }

    private ScreenLayoutInfo layoutByColor(ItemInfoGroup group) {
        List<PreviewItemInfo> itemList = group.getAllLayoutItems();
        // List.sort is stable, so the second sort by SIZE_COMPARATOR keeps equal-size items in
        // descending color-count order; for example two equal-size items with counts 5 and 2 stay
        // in the order 5, 2.
        itemList.sort((one, other) -> other.getColorCounts() - one.getColorCounts());
        itemList.sort(PreviewItemInfo.SIZE_COMPARATOR);
        ScreenLayoutInfo layoutInfo = new ScreenLayoutInfo(mCellNumX, mCellNumY);

        // kept as a fallback in case the first main screen layout attempt fails
        List<PreviewItemInfo> backList = new ArrayList<>(itemList);
        // On the main screen the first attempt passes true as the last flag; if it reports
        // failure, the separate copy taken above is laid out again with that flag false.
        if (isMainScreen) {
            if (!layoutInfo.layoutItemOnMainScreen(group, itemList, false, true)) {
                layoutInfo.layoutItemOnMainScreen(group, backList, false, false);
            }
        } else {
            layoutInfo.layoutItem(group, itemList, false);
        }
        return layoutInfo;
    }

    private void addPreviewToGroup(PreviewItemInfo preview, ItemInfoGroup group) {
        ItemInfo originItem = preview.getItemInfo();
        if (originItem == null) {
            return;
        }

        Optional<PreviewItemInfo> result = PreviewItemUtils.createPreview(preview);
        if (!result.isPresent()) {
            return;
        }
        PreviewItemInfo cur = result.get();
        // An item that already carries a color type keeps the copy from createPreview as it is;
        // only uncolored items are analysed from their ItemInfo.
        if (preview.getColorType() != null) {
            group.addItem(cur);
            return;
        }
        Optional<PreviewItemInfo> colorResult = PreviewItemUtils.createColorPreview(originItem);
        if (colorResult.isPresent()) {
            cur.setColorType(colorResult.get().getColorType()).setColorCounts(colorResult.get().getColorCounts());
        } else {
            // Items whose color can't be derived become WHITE with count 0, so the descending
            // color sort places them after every item with a positive count.
            cur.setColorType(ColorType.WHITE).setColorCounts(0);
        }
        group.addItem(cur);
    }

    public void setIsMainScreen(boolean isMainScreen) {
        this.isMainScreen = isMainScreen;
    }
}
