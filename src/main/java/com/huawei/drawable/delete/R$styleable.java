/*
 * Maps DeleteDrawable's XML attribute names to their positions in the attribute array that inflate
 * reads, so each TypedArray lookup uses the matching index.
 */
package com.huawei.drawable.delete;

public final class R$styleable {
    /**
     * The position of each entry defines the index constants below; reordering entries requires
     * the constants to change with them.
     */
    public static final int[] DeleteDrawable = {
            2130968645, 2130968652, 2130968686,
            2130968687, 2130968688,
            2130968689, 2130968690,
            2130969100, 2130969101, 2130969102,
            2130969103, 2130969104,
            2130970104, 2130970105
    };
    /**
     * Indices run from 0 to 13 in alphabetical order of attribute name, one for each of the 14
     * array entries.
     */
    public static final int DeleteDrawable_autoMirrored = 0;
    public static final int DeleteDrawable_background = 1;
    public static final int DeleteDrawable_body = 2;
    public static final int DeleteDrawable_bodyRotationPointX = 3;
    public static final int DeleteDrawable_bodyRotationPointY = 4;
    public static final int DeleteDrawable_bodyStage1RotationDegrees = 5;
    public static final int DeleteDrawable_bodyStage2RotationDegrees = 6;
    public static final int DeleteDrawable_head = 7;
    public static final int DeleteDrawable_headRotationPointX = 8;
    public static final int DeleteDrawable_headRotationPointY = 9;
    public static final int DeleteDrawable_headStage1RotationDegrees = 10;
    public static final int DeleteDrawable_headStage2RotationDegrees = 11;
    public static final int DeleteDrawable_viewportHeight = 12;
    public static final int DeleteDrawable_viewportWidth = 13;
}
