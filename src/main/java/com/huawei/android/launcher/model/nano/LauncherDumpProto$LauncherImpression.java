package com.huawei.android.launcher.model.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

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

    @Override
    public LauncherDumpProto$LauncherImpression mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag != 10) {
                if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
                continue;
            }
            int count = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
            int oldLength = targets == null ? 0 : targets.length;
            LauncherDumpProto$DumpTarget[] newTargets = new LauncherDumpProto$DumpTarget[oldLength + count];
            if (oldLength != 0) {
                System.arraycopy(targets, 0, newTargets, 0, oldLength);
            }
            for (int i = oldLength; i < newTargets.length; i++) {
                newTargets[i] = new LauncherDumpProto$DumpTarget();
                input.readMessage(newTargets[i]);
                if (i < newTargets.length - 1) {
                    input.readTag();
                }
            }
            targets = newTargets;
        }
    }
}
