package com.huawei.adaptiveparameter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * The class that calculates and obtains the animation duration based on the animation type and start/end point locations.
 */
public class AdaptiveDurationUtil
{
    /**
     * ANIMATION_ADAPTIVE_DURATION_TYPE_POSITION_TRANSLATION:residing location transform
     */
    private static final int TYPE_POSITION_TRANSLATION = 1;

    /**
     * ANIMATION_ADAPTIVE_DURATION_TYPE_SCALE_UP:zoom out
     */
    private static final int TYPE_SCALE_UP = 2;

    /**
     * ANIMATION_ADAPTIVE_DURATION_TYPE_SCALE_DOWN:zoom in
     */
    private static final int TYPE_SCALE_DOWN = 3;

    /**
     * ANIMATION_ADAPTIVE_DURATION_TYPE_SCALE_DOWN_THUMBNAIL:zoom in with thumbnail
     */
    private static final int TYPE_SCALE_DOWN_THUMBNAIL = 4;

    /**
     * ANIMATION_ADAPTIVE_DURATION_TYPE_VERTICAL_MOVEMENT:vertical stearing
     */
    private static final int TYPE_VERTICAL_MOVEMENT = 5;

    /**
     * UNVALID_DURATION
     */
    private static final int UNVALID_DURATION = -1;

    private static final int DISTANCE_FACTOR_30 = 30;

    private static final int DISTANCE_FACTOR_35 = 35;

    private static final int DISTANCE_FACTOR_45 = 45;

    private static final double PHYSICAL_SIZE_OF_ONE_INCH = 2.54;

    private static final double PIXEL_OF_1_MILLIMETER_PRECISION = 1.2;

    private static final double MILLISECOND_PER_SECOND = 1000.0;

    private static final double ANGLE_PER_PI = 180.0;

    private static final double BASE_OF_MILLIMETERS_PRECISION = 25.4;

    private static final double POSITION_TRANSLATION_ACCELERATION_WEIGHT0 = 24.124;

    private static final double POSITION_TRANSLATION_ACCELERATION_WEIGHT1 = 0.525;

    private static final float POSITION_TRANSLATION_ANGLE = 2.0f;

    private static final double POSITION_TRANSLATION_INTERCEPT = 21.756;

    private static final long POSITION_TRANSLATION_MIN_DURATION = 230L;

    private static final float SCALE_ANGLE = 2.0f;

    private static final double SCALE_ACCELERATION_WEIGHT0 = 35.04;

    private static final double SCALE_ACCELERATION_WEIGHT1 = 15.24;

    private static final double SCALE_INTERCEPT = 69.17;

    private static final double SCALE_UP_ACCELERATION_WEIGHT0 = 31.39;

    private static final double SCALE_UP_ACCELERATION_WEIGHT1 = 23.68;

    private static final double SCALE_UP_INTERCEPT = 47.63;

    private static final double SCALE_DOWN_THUMBNAIL_ACCELERATION_WEIGHT0 = 18.23;

    private static final double SCALE_DOWN_THUMBNAIL_ACCELERATION_WEIGHT1 = 6.31;

    private static final double SCALE_DOWN_THUMBNAIL_INTERCEPT = 33.29;

    private static final double VERTICAL_MOVEMENT_TRANSLATION_ANGLE = 2.0;

    private static final double VERTICAL_MOVEMENT_ACCELERATION_WEIGHT0 = 0.11;

    private static final double VERTICAL_MOVEMENT_ACCELERATION_WEIGHT1 = 23.61;

    private static final double VERTICAL_MOVEMENT_INTERCEPT = 50.94;

    private static final double VERTICAL_MOVEMENT_MIN_VELOCITY = 20.0;

    private static final int VERTICAL_MOVEMENT_MIN_DURATION = 300;

    /**
     * -1 means the metrics are not loaded. Once a positive value is stored, the screen size and
     * densities are never read again for the life of the process.
     */
    private static int sDist = -1;

    private static int sScreenWidth;

    private static int sScreenHeight;

    private static float sDensityX;

    private static float sDensityY;

    /**
     * Calculate animation duration based on the start location and end location, transition animation type, and global context during the transition.
     * @param context Used to obtain basic device parameters t commonly used by the transition animation duration algorithm. The parameter cannot be empty.
     * @param type Transition type, including:
     *  Residing location transform:{@link #TYPE_POSITION_TRANSLATION}
     *  Zoom out:{@link #TYPE_SCALE_UP}
     *  Zoom in:{@link #TYPE_SCALE_DOWN}
     *  Vertical stearing:{@link #TYPE_VERTICAL_MOVEMENT}
     * @param startRect Start rectangle during a transition, used to obtain information such as the position and size of the start window.
     *    The start rectangle cannot equal the current animation's end rectangle. Parameters startRect and endRect cannot be empty.
     * @param endRect End rectangle during a transition, used to obtain information such as the position and size of the end window.
     *    The end rectangle cannot equal the start rectangle of the current animation. Parameters startRect and endRect cannot be empty.
     * @return Duration (ms) calculated based on the algorithm corresponding to the parameter {@code type}.
     *    If the duration of the transition animation is invalid, {@link #UNVALID_DURATION} is returned.
     */
    public static long calcAdaptiveAnimationDuration(Context context, int type, Rect startRect, Rect endRect)
    {
        if (!isParamsValid(context, startRect, endRect))
        {
            return UNVALID_DURATION;
        }

        // Must run before the switch, because each calc method rejects a negative sDist.
        initBasicDimension(context);

        long durationTime;

        switch (type)
        {
            case TYPE_POSITION_TRANSLATION:
                durationTime = calcPositionTranslationDuration(startRect, endRect);
                break;

            case TYPE_SCALE_UP:
                durationTime = calcScaleUpDuration(startRect, endRect);
                break;

            case TYPE_SCALE_DOWN:
                durationTime = calcScaleDownDuration(startRect, endRect);
                break;

            case TYPE_VERTICAL_MOVEMENT:
                durationTime = calcVerticalMoveDuration(startRect, endRect);
                break;

            // TYPE_SCALE_DOWN_THUMBNAIL also lands here; only
            // calcAdaptiveAnimationDurationUpperLimit handles it.
            default:
                Log.i("AdaptiveDurationUtil", "Unknown transition type");
                durationTime = UNVALID_DURATION;
                break;
        }

        // Any negative result from a calc method is reported as UNVALID_DURATION.
        return durationTime >= 0 ? durationTime : UNVALID_DURATION;
    }

    private static boolean isParamsValid(Context context, Rect startRect, Rect endRect)
    {
        if (context == null)
        {
            Log.e("AdaptiveDurationUtil", "isParamsValid context null");
            return false;
        }

        if (startRect == null || endRect == null)
        {
            Log.e("AdaptiveDurationUtil", "isParamsValid rect null");
            return false;
        }

        // Equal rectangles would give zero movement and therefore ln(0). Empty rectangles would
        // give zero areas in the scale ratios.
        if (startRect.isEmpty() || endRect.isEmpty() || startRect.equals(endRect))
        {
            Log.e("AdaptiveDurationUtil", "isParamsValid rect invalid");
            return false;
        }
        return true;
    }

    /**
     * Chooses the viewing distance band from the screen size in centimetres (pixels*2.54/xdpi). Up
     * to 8.5 gives 30, up to 16 gives 35, and anything larger gives 45. It returns -1 for
     * non-positive metrics. For example, 1080 px at 400 dpi is 6.86 cm, which gives 30.
     */
    private static int getDist(int screenWidth, int screenHeight, float xdpi)
    {
        if (screenWidth <= 0 || screenHeight <= 0 || xdpi <= 0.0f)
        {
            return -1;
        }

        double screenSize;

        // If the long side is at most 1.2 times the short side, the short side is measured.
        // Otherwise the current width is used, whatever the orientation.
        if ((double) Math.max(screenHeight, screenWidth) / Math.min(screenHeight, screenWidth) <=
                PIXEL_OF_1_MILLIMETER_PRECISION)
        {
            screenSize = Math.min(screenHeight, screenWidth) * PHYSICAL_SIZE_OF_ONE_INCH / xdpi;
        }
        else
        {
            screenSize = screenWidth * PHYSICAL_SIZE_OF_ONE_INCH / xdpi;
        }

        if (screenSize <= 0)
        {
            return -1;
        }
        else if (screenSize <= 8.5)
        {
            return DISTANCE_FACTOR_30;
        }
        else if (screenSize <= 16)
        {
            return DISTANCE_FACTOR_35;
        }

        return DISTANCE_FACTOR_45;
    }

    private static void initBasicDimension(Context context)
    {
        if (sDist > 0)
        {
            return;
        }

        Resources resources = context.getResources();
        if (resources == null)
        {
            Log.e("AdaptiveDurationUtil", "initBasicDimension failed resources null");
            // Returning here leaves sDist at -1, so the next call retries. Meanwhile every calc
            // method returns UNVALID_DURATION.
            return;
        }
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (dm == null)
        {
            Log.e("AdaptiveDurationUtil", "initBasicDimension failed dm null");
            return;
        }
        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
        sDensityX = dm.xdpi;
        sDensityY = dm.ydpi;
        sDist = getDist(sScreenWidth, sScreenHeight, sDensityX);
    }

    // F = w0(ln(angle)) - w1*a - b
    // V = 1000*angle/F
    private static long calcPositionTranslationDuration(Rect startRect, Rect endRect)
    {
        // Only the change in the left edge counts. A purely vertical move is rejected, because
        // ln(0) would make the force negative infinity.
        double deltaPosition = Math.abs(startRect.left - endRect.left);

        if (sDist < 0 || deltaPosition == 0)
        {
            Log.e("AdaptiveDurationUtil", "calcPositionTranslationDuration Dimension not Init");
            return UNVALID_DURATION;
        }

        // Visual angle in degrees of a move of d cm seen from sDist cm: 2*atan(d/(2*sDist)). For
        // example, 400 px at 400 dpi is 2.54 cm; at sDist 30 that gives atan(0.0423)*2 = 0.0846
        // rad, about 4.85 degrees.
        double angle = Math.atan(deltaPosition * PHYSICAL_SIZE_OF_ONE_INCH / sDensityX /
                (POSITION_TRANSLATION_ANGLE * sDist)) * POSITION_TRANSLATION_ANGLE * ANGLE_PER_PI / Math.PI;
        double avgAcceleration = deltaPosition * startRect.height() / (sScreenWidth * sScreenHeight);

        // ln(angle) is negative below 1 degree, so small moves push the force to zero or below.
        // With angle 4.85 and avgAcceleration 0, this gives 24.124*1.579 - 21.756, about 16.3.
        double calForce = POSITION_TRANSLATION_ACCELERATION_WEIGHT0 * Math.log(angle) -
                POSITION_TRANSLATION_ACCELERATION_WEIGHT1 * avgAcceleration - POSITION_TRANSLATION_INTERCEPT;

        if (calForce <= 0)
        {
            return UNVALID_DURATION;
        }

        // Duration is angle*1000/force; for the example above that is 4848/16.3, about 296 ms.
        // There is a 230 ms floor and no ceiling.
        return Math.max((long) (angle * MILLISECOND_PER_SECOND / calForce),
                POSITION_TRANSLATION_MIN_DURATION);
    }

    /**
     * Largest distance moved by any pair of matching corners. Scale types use this so that growth
     * on one side still counts as movement.
     */
    private static double getMaxDeltaPosition(Rect startRect, Rect endRect)
    {
        double delta1 = Math.sqrt(Math.pow((startRect.left - endRect.left), 2)
                + Math.pow((startRect.top - endRect.top), 2));
        double delta2 = Math.sqrt(Math.pow((startRect.left - endRect.left), 2)
                + Math.pow((startRect.bottom - endRect.bottom), 2));
        double delta3 = Math.sqrt(Math.pow((startRect.right - endRect.right), 2)
                + Math.pow((startRect.top - endRect.top), 2));
        double delta4 = Math.sqrt(Math.pow((startRect.right - endRect.right), 2)
                + Math.pow((startRect.bottom - endRect.bottom), 2));

        return Math.max(Math.max(delta1, delta2), Math.max(delta3, delta4));
    }

    // F = w0(ln(angle)) +w1*a - b
    // V = 1000*angle/F
    private static long calcScaleUpDuration(Rect startRect, Rect endRect)
    {
        if (sDist < 0)
        {
            Log.e("AdaptiveDurationUtil", "calcScaleUpDuration Dimension not Init");
            return UNVALID_DURATION;
        }

        double deltaPosition = getMaxDeltaPosition(startRect, endRect);

        double angle = Math.atan(deltaPosition * PHYSICAL_SIZE_OF_ONE_INCH / sDensityX /
                (SCALE_ANGLE * sDist)) * SCALE_ANGLE * ANGLE_PER_PI / Math.PI;
        // Start area divided by end area, which is below 1 when the window grows.
        double avgAcceleration = Math.abs(((double) (startRect.height() * startRect.width())) /
                (endRect.height() * endRect.width()));

        double calForce = SCALE_UP_ACCELERATION_WEIGHT0 * Math.log(angle) +
                SCALE_UP_ACCELERATION_WEIGHT1 * avgAcceleration - SCALE_UP_INTERCEPT;

        if (calForce <= 0)
        {
            return UNVALID_DURATION;
        }

        // Unlike translation and vertical movement, the scale types have no minimum duration.
        return (long) (angle * MILLISECOND_PER_SECOND / calForce);
    }

    // F = w0(ln(angle)) +w1*a - b
    // V = 1000*angle/F
    private static long calcScaleDownDuration(Rect startRect, Rect endRect)
    {
        if (sDist < 0)
        {
            Log.e("AdaptiveDurationUtil", " calcScaleDownDuration Dimension not Init");
            return UNVALID_DURATION;
        }

        double deltaPosition = getMaxDeltaPosition(startRect, endRect);

        double angle = Math.atan(deltaPosition * PHYSICAL_SIZE_OF_ONE_INCH / sDensityX /
                (SCALE_ANGLE * sDist)) * SCALE_ANGLE * ANGLE_PER_PI / Math.PI;
        // End area divided by start area, which is below 1 when the window shrinks.
        double avgAcceleration = (endRect.height() * endRect.width()) /
                ((double) (startRect.height() * startRect.width()));

        double calForce = SCALE_ACCELERATION_WEIGHT0 * Math.log(angle) +
                SCALE_ACCELERATION_WEIGHT1 * avgAcceleration - SCALE_INTERCEPT;

        if (calForce <= 0)
        {
            return UNVALID_DURATION;
        }

        return (long) (angle * MILLISECOND_PER_SECOND / calForce);
    }

    // F = w0(ln(angle)) +w1*a - b
    // V = 1000*angle/F
    private static long calcScaleDownDurationUpperLimits(Rect startRect, Rect endRect)
    {
        if (sDist < 0)
        {
            Log.e("AdaptiveDurationUtil", "calcScaleDownDurationUpperLimit Dimension not Init");
            return UNVALID_DURATION;
        }

        double deltaPosition = getMaxDeltaPosition(startRect, endRect);

        double angle = Math.atan(deltaPosition * PHYSICAL_SIZE_OF_ONE_INCH / sDensityX /
                (SCALE_ANGLE * sDist)) * SCALE_ANGLE * ANGLE_PER_PI / Math.PI;
        double avgAcceleration = Math.abs((endRect.height() * endRect.width()) /
                ((double) (startRect.height() * startRect.width())));

        double calForce = SCALE_DOWN_THUMBNAIL_ACCELERATION_WEIGHT0 * Math.log(angle) +
                SCALE_DOWN_THUMBNAIL_ACCELERATION_WEIGHT1 * avgAcceleration - SCALE_DOWN_THUMBNAIL_INTERCEPT;

        if (calForce <= 0)
        {
            return UNVALID_DURATION;
        }

        return (long) (angle * MILLISECOND_PER_SECOND / calForce);
    }

    // F = w0*a + w1(ln(angle)) - b, at least the minimum velocity
    // V = 1000*angle/F
    private static long calcVerticalMoveDuration(Rect startRect, Rect endRect)
    {
        if (sDist < 0 || sDensityY <= 0.0f)
        {
            Log.e("AdaptiveDurationUtil", " calcVerticalMoveDuration Dimension not Init");
            return UNVALID_DURATION;
        }
        // Measured on the top edge and converted with ydpi, unlike the horizontal case, which uses
        // xdpi.
        double deltaPosition = Math.abs(endRect.top - startRect.top);

        double angle = Math.atan(deltaPosition * PHYSICAL_SIZE_OF_ONE_INCH / sDensityY /
                (VERTICAL_MOVEMENT_TRANSLATION_ANGLE * sDist)) * VERTICAL_MOVEMENT_TRANSLATION_ANGLE * ANGLE_PER_PI /
                Math.PI;
        // Depends only on the screen height in millimetres. For example, 2400 px at 400 dpi is
        // 152.4 mm, which adds 0.11*152.4 = 16.8 to the force.
        double avgAcceleration = sScreenHeight / sDensityY * BASE_OF_MILLIMETERS_PRECISION;

        double calForce = VERTICAL_MOVEMENT_ACCELERATION_WEIGHT0 * avgAcceleration +
                VERTICAL_MOVEMENT_ACCELERATION_WEIGHT1 * Math.log(angle) - VERTICAL_MOVEMENT_INTERCEPT;

        // The force never drops below 20. With no vertical movement the angle is 0, so the result
        // is 0 ms, which is lifted to the 300 ms floor.
        calForce = Math.max(calForce, VERTICAL_MOVEMENT_MIN_VELOCITY);

        if (calForce <= 0)
        {
            return UNVALID_DURATION;
        }

        return Math.max((long) (angle * MILLISECOND_PER_SECOND / calForce), VERTICAL_MOVEMENT_MIN_DURATION);
    }

    /**
     * Calculate the upper limit of animation duration based on the start location and end location, transition animation type, and global context during the transition.
     * @param context Used to obtain basic device parameters commonly used by the transition animation duration algorithm. The parameter cannot be empty.
     * @param type  Transition type; only zoom in with thumbnail ({@link #TYPE_SCALE_DOWN_THUMBNAIL}) is supported,
     *  any other type yields {@link #UNVALID_DURATION}.
     * @param startRect Start rectangle during a transition, used to obtain information such as the position and size of the start window.
     *    The start rectangle cannot equal the current animation's end rectangle. Parameters startRect and endRect cannot be empty.
     * @param endRect End rectangle during a transition, used to obtain information such as the position and size of the end window.
     *    The end rectangle cannot equal the start rectangle of the current animation. Parameters startRect and endRect cannot be empty.
     * @return Duration (ms) upper limit calculated based on the algorithm corresponding to the parameter {@code type}.
     *    If the upper limit of the transition animation's duration is invalid, {@link #UNVALID_DURATION} is returned.
     */
    public static long calcAdaptiveAnimationDurationUpperLimit(Context context, int type,
            Rect startRect, Rect endRect)
    {
        if (!isParamsValid(context, startRect, endRect))
        {
            return UNVALID_DURATION;
        }

        initBasicDimension(context);

        long durationTime;
        // Every type other than TYPE_SCALE_DOWN_THUMBNAIL yields UNVALID_DURATION.
        if (type == TYPE_SCALE_DOWN_THUMBNAIL)
        {
            durationTime = calcScaleDownDurationUpperLimits(startRect, endRect);
        }
        else
        {
            durationTime = UNVALID_DURATION;
        }

        return durationTime;
    }
}
