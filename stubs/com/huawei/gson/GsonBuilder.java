/*
 * Stand-in for the repackaged Gson's com.huawei.gson.GsonBuilder, which no registry serves: it
 * configures Google's GsonBuilder so that the fields' com.huawei.gson annotations decide names and,
 * when asked, which fields are left out.
 */
package com.huawei.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.huawei.gson.annotations.Expose;
import com.huawei.gson.annotations.SerializedName;

public final class GsonBuilder {
    /**
     * JSON key of a field: its com.huawei.gson SerializedName, else the field name.
     */
    private static final com.google.gson.FieldNamingStrategy NAMING = field -> {
        SerializedName name = field.getAnnotation(SerializedName.class);
        return name != null ? name.value() : field.getName();
    };

    private static final ExclusionStrategy WITHOUT_EXPOSE = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return field.getAnnotation(Expose.class) == null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    private final com.google.gson.GsonBuilder mBuilder =
            new com.google.gson.GsonBuilder().setFieldNamingStrategy(NAMING);

    public GsonBuilder excludeFieldsWithoutExposeAnnotation() {
        mBuilder.setExclusionStrategies(WITHOUT_EXPOSE);
        return this;
    }

    public GsonBuilder disableHtmlEscaping() {
        mBuilder.disableHtmlEscaping();
        return this;
    }

    public Gson create() {
        return new Gson(mBuilder.create());
    }
}
