/*
 * Abstract base for icons. Equality stays by identity, and every instance reports the hash code of
 * the Icon class.
 */
package com.huawei.android.launcher.abilityform.model.formcomb.choose.systemswitch;

/**
 * Base class for an icon.
 *
 */
public abstract class Icon {
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Icon.class.hashCode();
    }
}
