/*
 * Stand-in for the repackaged Gson annotation com.huawei.gson.annotations.Expose, which no registry
 * serves: with GsonBuilder.excludeFieldsWithoutExposeAnnotation only the fields that carry it are
 * written and read.
 */
package com.huawei.gson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Expose {
}
