/*
 * Holds one transition effect's display data: a title, an icon resource id and a type name given
 * at construction, plus a drawable and a TextView attached later by setters. The title can be
 * replaced after construction, which TransitionEffectHelper does to mark the default effect.
 * toString joins title and type with a space.
 */
package com.huawei.android.launcher;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * TransitionEffectItem for customized TransitionEffects.
 */
public class TransitionEffectItem {

    private String mEffectTitles;
    /**
     * Null until setEffectIcons is called; the constructor stores only the icon resource id.
     */
    private Drawable mEffectIcons;
    private String mTypeName;
    /**
     * Null until setView attaches a view.
     */
    private TextView mView;
    private int mIconId;

    public TransitionEffectItem(String titles, int iconId, String typeName) {
        mEffectTitles = titles;
        mIconId = iconId;
        mTypeName = typeName;
    }

    @Override
    public String toString() {
        return mEffectTitles + " " + mTypeName;
    }

    public Drawable getEffectIcons() {
        return mEffectIcons;
    }

    public String getEffectTitles() {
        return mEffectTitles;
    }

    public int getIconId() {
        return mIconId;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public TextView getView() {
        return mView;
    }

    public void setEffectIcons(Drawable effectIcons) {
        mEffectIcons = effectIcons;
    }

    public void setEffectTitles(String effectTitles) {
        mEffectTitles = effectTitles;
    }

    public void setView(TextView view) {
        mView = view;
    }

}
