package com.huawei.android.launcher.model.nano;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class LauncherDumpProto$LauncherImpression extends MessageNano {
    public LauncherDumpProto$DumpTarget[] targets;

    public LauncherDumpProto$LauncherImpression() {
        clear();
    }

    public LauncherDumpProto$LauncherImpression clear() {
        targets = LauncherDumpProto$DumpTarget.emptyArray();
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        LauncherDumpProto$DumpTarget[] targetArray = this.targets;
        if (targetArray != null && targetArray.length > 0) {
            int index = 0;
            while (true) {
                LauncherDumpProto$DumpTarget[] currentTargets = this.targets;
                if (index >= currentTargets.length) {
                    break;
                }
                LauncherDumpProto$DumpTarget element = currentTargets[index];
                if (element != null && output != null) {
                    output.writeMessage(1, element);
                }
                index++;
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        LauncherDumpProto$DumpTarget[] targetArray = this.targets;
        if (targetArray != null && targetArray.length > 0) {
            int index = 0;
            while (true) {
                LauncherDumpProto$DumpTarget[] currentTargets = this.targets;
                if (index >= currentTargets.length) {
                    break;
                }
                LauncherDumpProto$DumpTarget element = currentTargets[index];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
                index++;
            }
        }
        return size;
    }
}
