/*
 * Stand-in for com.huawei.ohos.localability.base.form.FormFileReader (HarmonyOS form client
 * library): reads a form cache file line by line, as UTF-8.
 */
package com.huawei.ohos.localability.base.form;

import android.util.Log;

import com.huawei.ohos.localability.FormException;
import com.huawei.ohos.localability.FormException.FormError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FormFileReader implements AutoCloseable {
    private final BufferedReader reader;

    public FormFileReader(File folder, String name) throws FormException {
        this(new File(folder, name));
    }

    /**
     * @throws FormException JS_FORM_CACHE_IO_ERROR when the file cannot be opened
     */
    public FormFileReader(File file) throws FormException {
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new FormException(FormError.JS_FORM_CACHE_IO_ERROR, "cannot open " + file.getName());
        }
    }

    /**
     * @return the next line, or null at the end of the file
     * @throws FormException JS_FORM_CACHE_IO_ERROR when reading fails
     */
    public String readLine() throws FormException {
        try {
            return reader.readLine();
        } catch (IOException e) {
            throw new FormException(FormError.JS_FORM_CACHE_IO_ERROR, "read failed: " + e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            Log.w("FormFileReader", "close failed: " + e.getMessage());
        }
    }
}
