/*
 * Contract for animating a dragged view as it is dropped into a form combination cell layout,
 * either into its new position or back to its original position.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.view.View;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;

public interface IDropAnimation {
    void animateViewIntoPosition(DragLayer dragLayer, DragView dragView, View view, DropTarget.DragObject dragObject,
            FormCombinationCellLayout cellLayout);

    void animateViewIntoOriginalPosition(DragLayer dragLayer, DragView dragView, View view,
            DropTarget.DragObject dragObject, FormCombinationCellLayout cellLayout);
}
