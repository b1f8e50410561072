package com.huawei.android.launcher.wisdomlayout.classify;

/**
 * Folder titles of the category layout, as "@string/" references that the folder resolves for
 * display and keeps in the database.
 */
public final class ClassifyUtil {
    private ClassifyUtil() {
    }

    /**
     * The title of the folder that gathers a category's apps.
     *
     * @param type category
     * @return the title reference; OTHER's for a null category
     */
    public static String getFolderName(ClassificationType type) {
        ClassificationType folderType = type == null ? ClassificationType.OTHER : type;
        return "@string/wisdom_class_folder_" + folderType.getTypeDescribe();
    }

    /**
     * The title of the folder that gathers apps of an app type: its category's title.
     *
     * @param appType app type
     * @return the title reference
     */
    public static String getFolderName(int appType) {
        return getFolderName(ClassificationType.getPrimaryType(appType));
    }
}
