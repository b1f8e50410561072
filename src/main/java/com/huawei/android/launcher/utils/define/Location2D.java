/*
 * Mutable integer 2D point whose addX and addY shift a coordinate in place and return the same
 * object, so shifts can be chained.
 */
package com.huawei.android.launcher.utils.define;

public class Location2D {
    private int mLocationX;
    private int mLocationY;

    public Location2D() {
        this(0, 0);
    }

    public Location2D(int locationX, int locationY) {
        this.mLocationX = locationX;
        this.mLocationY = locationY;
    }

    /**
     * Changes this instance, not a copy; new Location2D(3, 4).addX(2).addY(-1) ends at (5, 3).
     */
    public Location2D addX(int deltaX) {
        this.mLocationX += deltaX;
        return this;
    }

    public Location2D addY(int deltaY) {
        this.mLocationY += deltaY;
        return this;
    }

    public int getX() {
        return this.mLocationX;
    }

    public int getY() {
        return this.mLocationY;
    }
}
