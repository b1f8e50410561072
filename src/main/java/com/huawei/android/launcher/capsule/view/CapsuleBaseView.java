/*
 * Abstract frame layout for one capsule section. Once inflation finishes it calls initView so
 * subclasses can look up their child views. show passes a data object to the subclass's setData
 * and makes the section visible or gone depending on whether that data was accepted. Subclasses
 * fill their text views through the null-tolerant setText and setTextColor helpers.
 */
package com.huawei.android.launcher.capsule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.android.launcher.capsule.data.CapsuleBaseData;

import java.util.Optional;

public abstract class CapsuleBaseView extends FrameLayout {
    public CapsuleBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after the XML children exist, so findViewById in initView can find them; before
        // this, subclass view fields stay null.
        initView();
    }

    protected abstract void initView();

    /**
     * 子类根据入参类型设置胶囊数据
     *
     * @param data 需要设置的胶囊数据
     * @return true代表设置胶囊数据成功，false代表设置胶囊数据失败
     */
    protected abstract boolean setData(CapsuleBaseData data);

    /**
     * 根据设置胶囊数据的结果，控制胶囊区域的显示与隐藏
     *
     * @param data 需要设置的胶囊数据
     * @return true代表设置胶囊数据成功，false代表设置胶囊数据失败
     */
    public boolean show(CapsuleBaseData data) {
        // A false result hides the section with GONE so it takes no layout space, which is how a
        // section handed a data type it does not handle disappears.
        boolean ret = setData(data);
        if (ret) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        setMeasuredDimension(width, height);
        super.onMeasure(width, height);
    }

    /**
     * 设置控件文本颜色
     *
     * @param color    颜色
     * @param textView 视图容器
     */
    public void setTextColor(int color, TextView... textView) {
        // Null entries are skipped, so callers may pass views missing from the layout.
        for (TextView view : textView) {
            Optional.ofNullable(view).ifPresent(each -> each.setTextColor(color));
        }
    }

    /**
     * 对TextView的内容进行赋值
     *
     * @param textView 视图容器
     * @param text     文本
     */
    public void setText(TextView textView, String text) {
        Optional.ofNullable(textView).ifPresent(each -> each.setText(text));
    }
}
