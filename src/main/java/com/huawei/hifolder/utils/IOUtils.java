package com.huawei.hifolder.utils;

import com.huawei.hifolder.support.api.log.HiFolderLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * I/O 操作工具类
 */

public abstract class IOUtils {
    private static final String TAG = "IOUtils";

    /**
     * stream read/write size
     */
    private static final int BUFF_SIZE = 4096;

    /**
     * Close this reader
     */
    public static void closeQuietly(Reader input) {
        closeableQuietly(input);
    }

    /**
     * Close this writer
     */
    public static void closeQuietly(Writer input) {
        closeableQuietly(input);
    }

    /**
     * Close this inputStream
     */
    public static void closeQuietly(InputStream input) {
        closeableQuietly(input);
    }

    /**
     * Close this outputStream
     */
    public static void closeQuietly(OutputStream output) {
        closeableQuietly(output);
    }

    /**
     * Close this closeable
     */
    public static void closeableQuietly(Closeable closeable) {
        // A null argument is ignored. Close failures are logged and swallowed, never rethrown.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            HiFolderLog.e(TAG, "An exception occurred while closing the 'Closeable' object.");
        }
    }

    /**
     * Copy data from {@link InputStream} to {@link OutputStream}
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        // Allocates a new 4096-byte buffer per call; use the three-argument form to reuse one.
        byte[] buffer = new byte[BUFF_SIZE];
        return copy(input, output, buffer);
    }


    /**
     * Copy data from {@link InputStream} to {@link OutputStream} with buffer
     */
    public static long copy(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n;
        // Loops until read returns -1. A long count allows more than 2 GB, and neither stream is
        // closed.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    /**
     * inputStream to byte arrays
     */
    public static byte[] toByteArray(final InputStream input) throws IOException {
        // Holds the whole stream in memory. The caller still owns and closes input.
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    /**
     * byte arrays convert inputStream
     * @param buf inputArray
     */
    public static InputStream toInputStream(final byte[] buf) throws IOException {
        // The stream reads buf directly, so later changes to buf show through.
        return new ByteArrayInputStream(buf);
    }
}
