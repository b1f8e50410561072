package com.huawei.android.launcher.model.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class LauncherDumpProto$DumpTarget extends MessageNano {
    private static volatile LauncherDumpProto$DumpTarget[] sEmptyArray;
    private String mComponent;
    private int mContainerType;
    private int mGridX;
    private int mGridY;
    private String mItemId;
    private int mItemType;
    private String mPackageName;
    private int mPageId;
    private int mSpanX;
    private int mSpanY;
    private int mType;
    private int mUserType;

    public static LauncherDumpProto$DumpTarget[] emptyArray() {
        if (sEmptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (sEmptyArray == null) {
                    sEmptyArray = new LauncherDumpProto$DumpTarget[0];
                }
            }
        }
        return sEmptyArray;
    }

    public LauncherDumpProto$DumpTarget() {
        clear();
    }

    public LauncherDumpProto$DumpTarget clear() {
        mType = 0;
        mPageId = 0;
        mGridX = 0;
        mGridY = 0;
        mContainerType = 0;
        mItemType = 0;
        mPackageName = "";
        mComponent = "";
        mItemId = "";
        mSpanX = 1;
        mSpanY = 1;
        mUserType = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (output == null) {
            return;
        }
        if (mType != 0) {
            output.writeInt32(1, mType);
        }
        if (mPageId != 0) {
            output.writeInt32(2, mPageId);
        }
        if (mGridX != 0) {
            output.writeInt32(3, mGridX);
        }
        if (mGridY != 0) {
            output.writeInt32(4, mGridY);
        }
        if (mContainerType != 0) {
            output.writeInt32(5, mContainerType);
        }
        if (mItemType != 0) {
            output.writeInt32(6, mItemType);
        }
        if (!"".equals(mPackageName)) {
            output.writeString(7, mPackageName);
        }
        if (!"".equals(mComponent)) {
            output.writeString(8, mComponent);
        }
        if (!"".equals(mItemId)) {
            output.writeString(9, mItemId);
        }
        if (mSpanX != 1) {
            output.writeInt32(10, mSpanX);
        }
        if (mSpanY != 1) {
            output.writeInt32(11, mSpanY);
        }
        if (mUserType != 0) {
            output.writeInt32(12, mUserType);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (mType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, mType);
        }
        if (mPageId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, mPageId);
        }
        if (mGridX != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, mGridX);
        }
        if (mGridY != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, mGridY);
        }
        if (mContainerType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, mContainerType);
        }
        if (mItemType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, mItemType);
        }
        if (!"".equals(mPackageName)) {
            size += CodedOutputByteBufferNano.computeStringSize(7, mPackageName);
        }
        if (!"".equals(mComponent)) {
            size += CodedOutputByteBufferNano.computeStringSize(8, mComponent);
        }
        if (!"".equals(mItemId)) {
            size += CodedOutputByteBufferNano.computeStringSize(9, mItemId);
        }
        if (mSpanX != 1) {
            size += CodedOutputByteBufferNano.computeInt32Size(10, mSpanX);
        }
        if (mSpanY != 1) {
            size += CodedOutputByteBufferNano.computeInt32Size(11, mSpanY);
        }
        if (mUserType != 0) {
            return size + CodedOutputByteBufferNano.computeInt32Size(12, mUserType);
        }
        return size;
    }

    @Override
    public LauncherDumpProto$DumpTarget mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    mType = input.readInt32();
                    break;
                case 16:
                    mPageId = input.readInt32();
                    break;
                case 24:
                    mGridX = input.readInt32();
                    break;
                case 32:
                    mGridY = input.readInt32();
                    break;
                case 40:
                    mContainerType = input.readInt32();
                    break;
                case 48:
                    mItemType = input.readInt32();
                    break;
                case 58:
                    mPackageName = input.readString();
                    break;
                case 66:
                    mComponent = input.readString();
                    break;
                case 74:
                    mItemId = input.readString();
                    break;
                case 80:
                    mSpanX = input.readInt32();
                    break;
                case 88:
                    mSpanY = input.readInt32();
                    break;
                case 96:
                    mUserType = input.readInt32();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public String getComponent() {
        return this.mComponent;
    }

    public int getContainerType() {
        return this.mContainerType;
    }

    public int getGridX() {
        return this.mGridX;
    }

    public int getGridY() {
        return this.mGridY;
    }

    public String getItemId() {
        return this.mItemId;
    }

    public int getItemType() {
        return this.mItemType;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public int getPageId() {
        return this.mPageId;
    }

    public int getSpanX() {
        return this.mSpanX;
    }

    public int getSpanY() {
        return this.mSpanY;
    }

    public int getType() {
        return this.mType;
    }

    public int getUserType() {
        return this.mUserType;
    }

    public void setComponent(String component) {
        this.mComponent = component;
    }

    public void setContainerType(int containerType) {
        this.mContainerType = containerType;
    }

    public void setGridX(int gridX) {
        this.mGridX = gridX;
    }

    public void setGridY(int gridY) {
        this.mGridY = gridY;
    }

    public void setItemId(String itemId) {
        this.mItemId = itemId;
    }

    public void setItemType(int itemType) {
        this.mItemType = itemType;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setPageId(int pageId) {
        this.mPageId = pageId;
    }

    public void setSpanX(int spanX) {
        this.mSpanX = spanX;
    }

    public void setSpanY(int spanY) {
        this.mSpanY = spanY;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setUserType(int userType) {
        this.mUserType = userType;
    }
}
