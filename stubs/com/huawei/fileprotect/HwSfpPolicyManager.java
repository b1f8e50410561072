/*
 * Stand-in for com.huawei.fileprotect.HwSfpPolicyManager, Huawei's file protection service, which
 * no registry serves: it keeps a file's labels (such as its security level) as user extended
 * attributes of the file. Where the file system keeps no such attributes, setLabel answers -1 and
 * getLabel null.
 */
package com.huawei.fileprotect;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.nio.file.Files;

public class HwSfpPolicyManager {
    private static final String ATTRIBUTE_PREFIX = "sfp.";

    private static final int RESULT_OK = 0;

    private static final int RESULT_FAILED = -1;

    private static final HwSfpPolicyManager INSTANCE = new HwSfpPolicyManager();

    public static HwSfpPolicyManager getDefault() {
        return INSTANCE;
    }

    private static UserDefinedFileAttributeView view(String filePath) {
        Path path = Paths.get(filePath);
        return Files.getFileAttributeView(path, UserDefinedFileAttributeView.class);
    }

    /**
     * Sets the label of the file; 0 on success, -1 when it could not be written.
     */
    public int setLabel(Context context, String filePath, String labelName, String labelValue, int flag) {
        try {
            UserDefinedFileAttributeView view = view(filePath);
            if (view == null) {
                return RESULT_FAILED;
            }
            view.write(ATTRIBUTE_PREFIX + labelName, ByteBuffer.wrap(labelValue.getBytes(StandardCharsets.UTF_8)));
            return RESULT_OK;
        } catch (IOException | RuntimeException e) {
            return RESULT_FAILED;
        }
    }

    /**
     * The label of the file, or null when it has none or it could not be read.
     */
    public String getLabel(Context context, String filePath, String labelName) {
        try {
            UserDefinedFileAttributeView view = view(filePath);
            if (view == null) {
                return null;
            }
            String name = ATTRIBUTE_PREFIX + labelName;
            if (!view.list().contains(name)) {
                return null;
            }
            ByteBuffer buffer = ByteBuffer.allocate(view.size(name));
            view.read(name, buffer);
            buffer.flip();
            return StandardCharsets.UTF_8.decode(buffer).toString();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
