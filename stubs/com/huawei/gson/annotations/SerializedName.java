/*
 * Stand-in for the repackaged Gson annotation com.huawei.gson.annotations.SerializedName, which no
 * registry serves: it names a field's JSON key. com.huawei.gson.Gson reads it and hands the name on
 * to Google's Gson.
 */
package com.huawei.gson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface SerializedName {
    String value();
}
