/*
 * Picks the neighbouring launcher item for keyboard navigation by sorting the source view's
 * siblings by grid cell. Positions come from the view tag: a RecommendAppInfo on a BubbleTextView
 * or a LauncherAbilityFormInfo on an AbilityFormHostView. Any other child has no position and
 * sorts first. getViewByDirection sorts siblings column-first for horizontal moves and row-first
 * for vertical ones, then steps one index back or forward, flipping horizontal steps under RTL.
 */
package com.huawei.android.launcher.abilityform.multimode;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 排序 hostview工具类
 *
 */
public class SortViewUtil {
    /**
     * right
     */
    public static final int DIRECTION_RIGHT = 3;
    /**
     * left
     */
    public static final int DIRECTION_LEFT = 1;
    /**
     * down
     */
    public static final int DIRECTION_DOWN = 2;
    /**
     * up
     */
    public static final int DIRECTION_UP = 0;

    /**
     * 按方向对父布局中的子视图排序
     *
     * @param parent 父布局
     * @param isFromUp 排序方向
     * @return 排序后的子视图
     */
    private static List<View> getSortedChildren(ViewGroup parent, boolean isFromUp) {
        // Children are copied into a separate list, so sorting never reorders the ViewGroup
        // itself.
        final List<View> children = new LinkedList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            children.add(parent.getChildAt(i));
        }

        children.sort((v1, v2) -> {
            //空指针保护
            final Position p1 = Position.parsePosition(v1);
            final Position p2 = Position.parsePosition(v2);

            //若两者均为空，证明都不是桌面可管理组件，排序结果为相等
            if (p1 == null && p2 == null) {
                return 0;
            }

            //若只有一个为空，证明有一个不是桌面可管理组件，为空的排在前面
            if (p1 == null) {
                return -1;
            } else if (p2 == null) {
                return 1;
            }
            //空指针保护结束

            //两种排序的区别只在于横坐标和纵坐标比较的先后顺序不一样
            if (isFromUp) {
                // With isFromUp true the order is column-major: X is compared first and Y breaks
                // ties. For example, cells (0,1), (1,0), (0,0) sort to (0,0), (0,1), (1,0); the
                // false branch below sorts row-major, giving (0,0), (1,0), (0,1).
                return p1.positionX == p2.positionX ? p1.positionY - p2.positionY : p1.positionX - p2.positionX;
            }
            return p1.positionY == p2.positionY ? p1.positionX - p2.positionX : p1.positionY - p2.positionY;
        });
        return children;
    }

    /**
     * Returns null when isChange is false or source is null, and the adjacent sibling in sorted
     * order when one exists. Returns source itself when the step would leave the list or the
     * parent is not a ViewGroup, and AbilityFormOnKeyListener treats that as an edge.
     */
    public static View getViewByDirection(View source, int direction, boolean isChange) {
        if (!isChange || source == null) {
            return null;
        }
        final ViewParent parent = source.getParent();
        if (parent instanceof ViewGroup) {
            //方向的第0位表示横向，第1位表示向右或向下
            final List<View> children = getSortedChildren((ViewGroup) parent, (direction & DIRECTION_LEFT) != 0);

            final int sourcePosition = children.indexOf(source);
            // True for UP (0) and LEFT (1), whose bit 1 is clear, meaning a step toward lower
            // indices.
            final boolean isLeftDirection = (direction & DIRECTION_DOWN) == 0;
            int nextPosition;

            //横向移动时，RTL布局下需要反转方向
            if ((direction & DIRECTION_LEFT) != 0 && RtlUtil.isRtl(source.getResources())) {
                nextPosition = sourcePosition + (isLeftDirection ? 1 : -1);
            } else {
                nextPosition = sourcePosition + (isLeftDirection ? -1 : 1);
            }
            // At either end of the list this check fails, so source falls through as the result.
            if (nextPosition >= 0 && children.size() > nextPosition) {
                return children.get(nextPosition);
            }
        }
        return source;
    }

    /**
     * 位置信息
     *
     */
    private static class Position {
        int positionX;
        int positionY;

        private Position(int positionX, int positionY) {
            this.positionX = positionX;
            this.positionY = positionY;
        }

        /**
         * Any other pairing of view class and tag, including a null tag, gives null, and such
         * children sort ahead of positioned ones.
         */
        static Position parsePosition(View view) {
            final Object tag = view.getTag();
            if (view instanceof BubbleTextView && tag instanceof RecommendAppInfo) {
                RecommendAppInfo appInfo = (RecommendAppInfo) tag;
                return new Position(appInfo.getPositionX(), appInfo.getPositionY());
            }

            if (view instanceof AbilityFormHostView && tag instanceof LauncherAbilityFormInfo) {
                LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) tag;
                return new Position(abilityFormInfo.getCellX(), abilityFormInfo.getCellY());
            }
            return null;
        }
    }
}
