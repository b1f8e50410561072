/*
 * Stand-in for com.huawei.ohos.localability.base.form.FormFileWriter (HarmonyOS form client
 * library): replaces the content of a form cache file, as UTF-8.
 */
package com.huawei.ohos.localability.base.form;

import android.util.Log;

import com.huawei.ohos.localability.FormException;
import com.huawei.ohos.localability.FormException.FormError;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class FormFileWriter implements AutoCloseable {
    private final BufferedWriter writer;

    public FormFileWriter(File folder, String name) throws FormException {
        this(new File(folder, name));
    }

    /**
     * Opens the file empty, creating it when missing.
     *
     * @throws FormException JS_FORM_CACHE_IO_ERROR when the file cannot be opened
     */
    public FormFileWriter(File file) throws FormException {
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new FormException(FormError.JS_FORM_CACHE_IO_ERROR, "cannot open " + file.getName());
        }
    }

    /**
     * Writes the text; a null text writes nothing.
     *
     * @throws FormException JS_FORM_CACHE_IO_ERROR when writing fails
     */
    public void write(String text) throws FormException {
        if (text == null) {
            return;
        }
        try {
            writer.write(text);
            writer.flush();
        } catch (IOException e) {
            throw new FormException(FormError.JS_FORM_CACHE_IO_ERROR, "write failed: " + e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            writer.close();
        } catch (IOException e) {
            Log.w("FormFileWriter", "close failed: " + e.getMessage());
        }
    }
}
