package com.huawei.android.launcher.utils;

import java.io.Writer;

/**
 * A print writer for dumps that indents its lines and prints "key=value" pairs, on the
 * framework's own indenting writer.
 */
public class IndentingPrintWriter extends com.android.internal.util.IndentingPrintWriter {
    public IndentingPrintWriter(Writer writer, String singleIndent) {
        super(writer, singleIndent);
    }
}
