/*
 * Value key pairing a package name with an integer type, where equality compares both fields and
 * the hash comes from their concatenated string, so equal keys hash alike.
 */
package com.huawei.android.launcher.widget;

/**
 * widget类型类
 */
public class WidgetKey {
    private String mPackageName = "";

    private int mType;

    /**
     * WidgetKey构造函数
     *
     * @param packageName 包名
     * @param type 类型
     */
    public WidgetKey(String packageName, int type) {
        this.mPackageName = packageName;
        this.mType = type;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof WidgetKey) && mPackageName.equals(((WidgetKey) obj).mPackageName)
                && (mType == ((WidgetKey) obj).mType);
    }

    @Override
    public int hashCode() {
        // Concatenation can collide, e.g. "a" with 12 and "a1" with 2 both give "a12", but equals
        // still tells such keys apart.
        String result = mPackageName + mType;
        return result.hashCode();
    }

    public String getPackageName() {
        return mPackageName;
    }
}
