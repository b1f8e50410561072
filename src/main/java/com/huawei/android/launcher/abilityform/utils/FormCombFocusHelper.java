/*
 * Moves keyboard focus between items inside a form-combination cell layout. A key event counts
 * only when the view's parent is a CellViewContainer whose own parent is a
 * FormCombinationCellLayout; arrows, Tab and Enter are then dispatched. Left, Right and Tab step
 * through the container's children sorted by row and column. Up and Down pick the nearest item in
 * a farther row by cell distance, and each move hands the newly focused view to
 * ProductivityDeskFocusHelper.setPrevIcon. Only BubbleTextView and IAbilityFormContainer children
 * count as focus targets.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.celllayout.BaseCellLayout;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.abilityform.view.celllayout.CellViewContainer;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

@SuppressWarnings({"PMD.ExcessiveImports"})
public class FormCombFocusHelper {

    // Returns children in reading order, by cellY first and then cellX. Example: items at (x,y)
    // (1,0), (0,1), (0,0) come out as (0,0), (1,0), (0,1). A null layout gives an empty list, and
    // a child without CellLayoutParams compares as equal to any other.
    public static List<View> getCellLayoutChildrenSortedSpatially(ViewGroup cellLayout) {
        List<View> items = new ArrayList<>(32);
        if (cellLayout == null) {
            return items;
        }

        int count = cellLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            items.add(cellLayout.getChildAt(i));
        }

        items.sort(new Comparator<View>() {
            public int compare(View v1, View v2) {
                if (v1 == null || v2 == null) {
                    return 0;
                }
                if (!(v1.getLayoutParams() instanceof CellLayoutParams
                            && v2.getLayoutParams() instanceof CellLayoutParams)) {
                    return 0;
                }
                CellLayoutParams anchor = (CellLayoutParams) v1.getLayoutParams();
                CellLayoutParams proposed = (CellLayoutParams)v2.getLayoutParams();
                if (anchor.getCellY() < proposed.getCellY()) {
                    return -1;
                }
                if (anchor.getCellY() > proposed.getCellY()) {
                    return 1;
                }
                return anchor.getCellX() - proposed.getCellX();
            }
        });

        return items;
    }

    public static boolean handleIconKeyEvent(View v, int keyCode, KeyEvent event) {
        if (v == null || event == null) {
            return false;
        }
        if (!(v.getParent() instanceof CellViewContainer)) {
            return false;
        }
        if (!(v.getParent().getParent() instanceof FormCombinationCellLayout)) {
            return false;
        }

        // Every action except ACTION_UP is treated as the one that moves focus, so an up event
        // only decides whether the key is consumed.
        return handleKeyEvent4Icon(v, keyCode, event, event.getAction() != KeyEvent.ACTION_UP);
    }

    // Starts one step past startPos and walks by delta until it finds a BubbleTextView or
    // IAbilityFormContainer. Example: for [A icon, B other, C icon], starting from A with delta 1
    // skips B and returns C; starting from C it runs off the end and returns A.
    private static View findIndexOfIcon(List<View> items, int startPos, int delta) {
        final int size = items.size();
        startPos += delta;
        while (startPos >= 0 && startPos < size) {
            View icon = items.get(startPos);
            if (icon instanceof BubbleTextView || icon instanceof IAbilityFormContainer) {
                return icon;
            }
            startPos += delta;
        }

        // Running off either end falls back to the first child, whatever its type.
        return items.get(0);
    }

    private static View getIconInDirection(ViewGroup cellLayout, View v, int delta) {
        List<View> iconList = getCellLayoutChildrenSortedSpatially(cellLayout);
        // If v is not among the children, indexOf gives -1, and a step of +1 then starts the
        // search at index 0.
        int previousIndex = iconList.indexOf(v);

        return findIndexOfIcon(iconList, previousIndex, delta);
    }

    // fromCell supplies the row count, toCell the children searched, and originCellLayout is the
    // focused view. Returns empty when that view has no CellLayoutParams or when the row one step
    // away lies outside 0 to countY - 1, as when moving up from row 0.
    private static Optional<View> getClosestIconOnLine(BaseCellLayout fromCell,
        ViewGroup toCell, View originCellLayout, int iterateY) {
        ViewGroup.LayoutParams layoutParams = originCellLayout.getLayoutParams();
        if (!(layoutParams instanceof CellLayoutParams)) {
            return Optional.empty();
        }
        CellLayoutParams params = (CellLayoutParams)layoutParams;
        int countY = fromCell.getCountY();
        int anchorY = params.getCellY();
        int checkY = anchorY + iterateY;
        if (checkY < 0 || checkY >= countY) {
            return Optional.empty();
        }

        float minDistance = Float.MAX_VALUE;

        List<View> icons = getCellLayoutChildrenSortedSpatially(toCell);
        int index = icons.indexOf(originCellLayout);
        // walk towards the start when moving up, towards the end when moving down
        int limitIndex;
        if (iterateY < 0) {
            limitIndex = -1;
        } else {
            limitIndex = icons.size();
        }

        int matchIndex = -1;
        // The walk starts at the focused view's own index. With limit -1 the index only decreases,
        // and with limit size it only increases, since the branch below compares the index with
        // the limit.
        while (index != limitIndex) {
            View child = icons.get(index);
            if (!(child.getLayoutParams() instanceof CellLayoutParams)) {
                // The whole search stops at the first child that lacks CellLayoutParams.
                break;
            }
            CellLayoutParams lp = (CellLayoutParams)child.getLayoutParams();
            // Any row strictly beyond the anchor row in the direction of travel qualifies, not
            // only the adjacent row checked above.
            boolean isBeyondAnchorRow = iterateY < 0 ? lp.getCellY() < anchorY : lp.getCellY() > anchorY;
            if (isBeyondAnchorRow) {
                if (child instanceof BubbleTextView || child instanceof IAbilityFormContainer) {
                    // Straight-line distance in cell units. Example: moving down from (1,1), (0,2)
                    // scores about 1.41 and (1,3) scores 2, so (0,2) wins. Ties keep the item met
                    // first because the test is strict.
                    float distance = (float) Math.sqrt(Math.pow(lp.getCellX() - params.getCellX(), 2)
                        + Math.pow(lp.getCellY() - params.getCellY(), 2));
                    if (distance < minDistance) {
                        matchIndex = index;
                        minDistance = distance;
                    }
                }
            }
            if (index <= limitIndex) {
                index++;
            } else {
                index--;
            }
        }

        if (matchIndex > -1) {
            return Optional.ofNullable(icons.get(matchIndex));
        }

        return Optional.empty();
    }

    private static boolean handleKeyEvent4Icon(View v, int keyCode, KeyEvent event, boolean sendMessage) {
        // These parent checks repeat those in handleIconKeyEvent, and the casts below depend on
        // them.
        if (!(v.getParent() instanceof CellViewContainer)) {
            return false;
        }

        CellViewContainer currentContainer = (CellViewContainer) v.getParent();
        if (!(v.getParent().getParent() instanceof FormCombinationCellLayout)) {
            return false;
        }
        FormCombinationCellLayout currentScreen = (FormCombinationCellLayout) v.getParent().getParent();

        boolean needConsumeEvent = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                handleDpadUp4Icon(v, currentContainer, currentScreen, sendMessage);
                // Arrow and Tab events are consumed on both down and up, except when Alt is held
                // on a pad or full display; then they pass on.
                needConsumeEvent = !isPadAltPressed(event);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handleDpadDown4Icon(v, currentContainer, currentScreen, sendMessage);
                needConsumeEvent = !isPadAltPressed(event);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                handleDpadLeft4Icon(v, currentContainer, sendMessage);
                needConsumeEvent = !isPadAltPressed(event);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handleDpadRight4Icon(v, currentContainer, currentScreen, sendMessage);
                needConsumeEvent = !isPadAltPressed(event);
                break;
            // Tab moves forward exactly like the right arrow.
            case KeyEvent.KEYCODE_TAB:
                handleTab4Icon(v, currentContainer, currentScreen, sendMessage);
                needConsumeEvent = !isPadAltPressed(event);
                break;
            case KeyEvent.KEYCODE_ENTER:
                // Enter launches the form on non-up events, but handleKeyboardConfirm always
                // returns false, so Enter is never consumed.
                if (sendMessage) {
                    needConsumeEvent = handleKeyboardConfirm(v);
                }
                break;
            default:
                needConsumeEvent = false;
                break;
        }

        return needConsumeEvent;
    }

    private static boolean isPadAltPressed(KeyEvent event) {
        if (event == null) {
            return false;
        }
        // True only when Utilities.isPadOrFullDisplay holds and Alt is pressed.
        return Utilities.isPadOrFullDisplay() && event.isAltPressed();
    }

    private static boolean handleKeyboardConfirm(View v) {
        AbilityFormUtil.launchNormalAbilityForm(v);
        return false;
    }

    // Always returns false, and handleKeyEvent4Icon ignores the result.
    private static boolean handleDpadUp4Icon(View v, CellViewContainer currentContainer,
                                              BaseCellLayout currentScreen, boolean sendMessage) {
        if (!sendMessage) {
            return false;
        }
        // -1 searches earlier rows; when nothing qualifies, focus stays where it is.
        getClosestIconOnLine(currentScreen, currentContainer, v, -1).ifPresent(view -> {
            view.requestFocus();
            ProductivityDeskFocusHelper.setPrevIcon(view);
        });
        return false;
    }

    private static void handleDpadLeft4Icon(View v, CellViewContainer currentContainer, boolean sendMessage) {
        if (!sendMessage) {
            return;
        }
        // Steps one qualifying item back through the container's sorted children, so no screen
        // argument is needed.
        View nextIcon = getIconInDirection(currentContainer, v, -1);
        if (nextIcon != null) {
            nextIcon.requestFocus();
            ProductivityDeskFocusHelper.setPrevIcon(nextIcon);
        }
    }

    private static boolean handleDpadDown4Icon(View v, CellViewContainer currentContainer,
                                                BaseCellLayout currentScreen, boolean sendMessage) {
        if (!sendMessage) {
            return false;
        }
        // +1 searches later rows; when nothing qualifies, focus stays where it is.
        getClosestIconOnLine(currentScreen, currentContainer, v, 1).ifPresent(view -> {
            view.requestFocus();
            ProductivityDeskFocusHelper.setPrevIcon(view);
        });
        return false;
    }

    private static void handleDpadRight4Icon(View v, CellViewContainer currentContainer, BaseCellLayout currentScreen, boolean sendMessage) {
        if (!sendMessage) {
            return;
        }
        View nextIcon = getIconInDirection(currentContainer, v, 1);
        if (nextIcon != null) {
            nextIcon.requestFocus();
            ProductivityDeskFocusHelper.setPrevIcon(nextIcon);
        }
    }

    private static void handleTab4Icon(View v, CellViewContainer currentContainer,
                                        BaseCellLayout currentScreen, boolean sendMessage) {
        if (!sendMessage) {
            return;
        }
        View nextIcon = getIconInDirection(currentContainer, v, 1);
        if (nextIcon != null) {
            nextIcon.requestFocus();
            ProductivityDeskFocusHelper.setPrevIcon(nextIcon);
        }
    }
}
