/*
 * Exposes one shared CheckCreateFolderImpl as CHECK_CREATE_FOLDER. The private constructor blocks
 * instances, so callers use the static field.
 */
package com.huawei.hifolder.api.checkcreatefolder;

import com.huawei.hifolder.api.checkcreatefolder.impl.CheckCreateFolderImpl;

/**
 * API definition
 */
public class HiFolderCheckCreateFolder {
    /**
     * Create continuity folder API
     */
    public static final CheckCreateFolder CHECK_CREATE_FOLDER = new CheckCreateFolderImpl();

    private HiFolderCheckCreateFolder() {
    }
}
