/*
 * Unchecked error for a cell index outside the grid, thrown and caught inside GridOccupyStatus.
 */
package com.huawei.android.launcher.gridlayout;

public class InvalidGridIndexException extends RuntimeException {
    public InvalidGridIndexException(String desc) {
        super(desc);
    }
}
