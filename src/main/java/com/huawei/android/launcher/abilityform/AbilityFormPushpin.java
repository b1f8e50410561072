/*
 * Draws a pin icon on a card that handles its own touch stream and reports a tap to a listener. On
 * each down it records its on-screen bounds as a hot area, starts the press-tilt animation and
 * marks itself as touched. Moves into or out of that area restart or reset the animation, and an
 * up inside it calls the listener if the launcher has finished binding items, or else shows a
 * loading toast. initPressAnimation must run before any touch arrives, since onTouchEvent calls
 * the tilt wrapper without checking it.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.animation.press.PressTiltWrapper;
import com.huawei.android.launcher.utils.Logger;

/**
 * AbilityForm上的图钉View
 */
public class AbilityFormPushpin extends AppCompatImageView {
    /**
     * 图钉View点击区域是否被触摸标识
     */
    private boolean mIsTouchInPinView = false;

    /**
     * 点击区域
     */
    private Rect mHotArea;

    /**
     * 点击时的动画
     */
    private PressTiltWrapper mPressTilt;

    /**
     * 点击事件
     */
    private PinViewClickListener mClickListener;

    /**
     * The hot area and press animation are set up later, by each ACTION_DOWN and by
     * initPressAnimation.
     */
    public AbilityFormPushpin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 图钉触摸事件
     *
     * @param event 触摸事件
     * @return 是否拦截事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hot area is recomputed on every down, so it follows the view if it has moved
                // on screen.
                initHotArea();
                Logger.info("AbilityFormPushPin",
                    "onPinTouch -> action down, init press animator");
                // The animation is seeded with raw screen coordinates, which match the
                // screen-space hot area built just above.
                mPressTilt.init();
                mPressTilt.addMovement(event.getRawX(), event.getRawY());
                mIsTouchInPinView = true;
                break;
            case MotionEvent.ACTION_UP:
                Logger.info("AbilityFormPushPin",
                    "onPinTouch -> action up, reset press animator");
                mPressTilt.reset();
                // An up outside the hot area, or with no listener set, ends the gesture with no
                // click; the touched flag is left as it was on up.
                if (isInHotArea(event.getRawX(), event.getRawY()) && mClickListener != null) {
                    Launcher launcher = Launcher.getLauncher();
                    // A tap that lands before the launcher exists or has bound its items is
                    // answered with a toast instead of the click.
                    if (launcher != null && launcher.isFinishBindItem()) {
                        mClickListener.onPinClick(this);
                    } else {
                        // 容错处理
                        LauncherApplication.showToast(R.string.content_loading_toast,
                            Toast.LENGTH_SHORT);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Re-entering the area restarts the animation without feeding it that point; later
                // moves while inside then feed positions to the tilt.
                if (isInHotArea(event.getRawX(), event.getRawY())) {
                    if (mIsTouchInPinView) {
                        mPressTilt.addMovement(event.getRawX(), event.getRawY());
                    } else {
                        Logger.info("AbilityFormPushPin",
                            "onPinTouch -> move in, init press animator");
                        mPressTilt.init();
                    }
                    mIsTouchInPinView = true;
                } else {
                    // The reset runs only on the move that crosses out, not on every move while
                    // outside.
                    if (mIsTouchInPinView) {
                        Logger.info("AbilityFormPushPin",
                            "onPinTouch -> move out, reset press animator");
                        mPressTilt.reset();
                    }
                    mIsTouchInPinView = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.info("AbilityFormPushPin",
                    "onPinTouch -> action cancel, reset press animator");
                mPressTilt.reset();
                mIsTouchInPinView = false;
                break;
            default:
                break;
        }
        // The event is always consumed, so this view receives the whole gesture, including the up
        // and cancel.
        return true;
    }

    /**
     * 初始化按压动画
     *
     * @param targetView 按压动画的目标对象
     * @param maxDegree 按压动画的最大倾斜角度
     */
    public void initPressAnimation(View targetView, float maxDegree) {
        // Each call builds a new wrapper, so any gravity point set earlier is lost and must be set
        // again.
        mPressTilt = new PressTiltWrapper(targetView);
        // 按压动效的总时长为300ms
        mPressTilt.setDuration(300L);
        mPressTilt.setMaxDegree(maxDegree);
        // 加速度系数为1000
        mPressTilt.setMomentCoefficient(1000.0F);
        mPressTilt.setDamping(30.0F);
        mPressTilt.setStiffness(228.0F);
        mPressTilt.setSupportZ(true);
    }

    /**
     * 设置加速点的位置坐标
     *
     * @param xPos 加速点x坐标
     * @param yPos 加速点y坐标
     */
    public void setPressGravityLocation(int xPos, int yPos) {
        // The gravity point is applied only after initPressAnimation has run; before that the call
        // only logs an error.
        if (mPressTilt != null) {
            Logger.info("AbilityFormPushPin",
                "initGravityPoint -> reset tilt gravity" + "X:" + xPos + ", gravityY:" + yPos);
            mPressTilt.setGravityPoint(xPos, yPos);
        } else {
            Logger.err("AbilityFormPushPin",
                "initGravityPoint -> tilt is null");
        }
    }

    /**
     * 停止动画
     */
    public void cancelPressTiltAnim() {
        if (mPressTilt != null) {
            mPressTilt.cancel();
        }
    }

    /**
     * 初始化图钉可点击热区，覆盖整个View
     */
    private void initHotArea() {
        // The hot area is the measured size placed at the screen location, for example a 48x48
        // view at (100, 200) gives Rect(100, 200, 148, 248).
        int[] location = new int[2];
        getLocationOnScreen(location);
        mHotArea = new Rect();
        mHotArea.set(
            location[0],
            location[1],
            getMeasuredWidth() + location[0],
            getMeasuredHeight() + location[1]);
        Logger.info("AbilityFormPushPin",
            "isInPinView -> hotArea:" + mHotArea);
    }

    /**
     * 判断触摸区域是否在可点击区域内
     *
     * @param tx 指定X坐标
     * @param ty 指定Y坐标
     * @return 是否在热区内
     */
    private boolean isInHotArea(float tx, float ty) {
        // Before the first down there is no hot area, so any point counts as outside.
        if (mHotArea == null) {
            return false;
        }
        // Coordinates are truncated and Rect.contains excludes the right and bottom edges, so in
        // the example above x 147.9 is inside and x 148 is not.
        return mHotArea.contains((int) tx, (int) ty);
    }

    /**
     * 图钉点击事件
     */
    public interface PinViewClickListener {
        /**
         * 点击事件
         *
         * @param pinView 图钉View
         */
        void onPinClick(View pinView);
    }

    /**
     * 图钉是否被触摸
     *
     * @return 是否被触摸到
     */
    public boolean isTouchInPinView() {
        return mIsTouchInPinView;
    }

    /**
     * 设置图钉点击事件
     *
     * @param pinViewClickListener 点击事件
     */
    public void setClickListener(PinViewClickListener pinViewClickListener) {
        mClickListener = pinViewClickListener;
    }

    /**
     * 设置图钉是否被触摸
     *
     * @param isTouchInPinView 图钉触摸状态
     */
    public void setIsTouchInPinView(boolean isTouchInPinView) {
        // Changing the flag from outside decides whether the next move inside the area feeds the
        // tilt or starts it again.
        mIsTouchInPinView = isTouchInPinView;
    }

    /**
     * 图钉是否被触摸到
     *
     * @return 图钉是否被触摸到
     */
    public boolean getIsTouchInPinView() {
        return mIsTouchInPinView;
    }
}
