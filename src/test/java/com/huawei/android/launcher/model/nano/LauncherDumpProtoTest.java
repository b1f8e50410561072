/*
 * Round-trips a LauncherImpression holding two DumpTargets through MessageNano.toByteArray and
 * mergeFrom. It checks that the fields that were set read back, and that a target with nothing set
 * encodes to no bytes at all.
 */
package com.huawei.android.launcher.model.nano;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

/**
 * The model dump in protobuf form (dump --proto): items written and read back, with fields left at
 * their defaults not written.
 */
public class LauncherDumpProtoTest {
    @Test
    public void dumpedItemsReadBack() throws Exception {
        LauncherDumpProto$DumpTarget icon = new LauncherDumpProto$DumpTarget();
        icon.setPackageName("com.example.mail");
        icon.setGridX(2);
        icon.setSpanY(2);
        LauncherDumpProto$DumpTarget plain = new LauncherDumpProto$DumpTarget();
        LauncherDumpProto$LauncherImpression impression = new LauncherDumpProto$LauncherImpression();
        impression.targets = new LauncherDumpProto$DumpTarget[] {icon, plain};

        byte[] bytes = MessageNano.toByteArray(impression);
        LauncherDumpProto$LauncherImpression read =
            MessageNano.mergeFrom(new LauncherDumpProto$LauncherImpression(), bytes);

        assertEquals(2, read.targets.length);
        assertEquals("com.example.mail", read.targets[0].getPackageName());
        assertEquals(2, read.targets[0].getGridX());
        // spanX was never set, yet it reads back as 1, so 1 is the default this field reports when
        // absent.
        assertEquals(1, read.targets[0].getSpanX());
        assertEquals(2, read.targets[0].getSpanY());
        // A target left wholly at its defaults writes zero bytes, because each field at its
        // default is skipped on output.
        assertEquals(0, MessageNano.toByteArray(plain).length);
    }
}
