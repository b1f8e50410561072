/*
 * Holds one stream packet and its decoded header, plus small value types for frames, type-value
 * pairs and tagged attributes. parseIStream first decodes a fixed 36-byte little-endian header
 * into the instance fields, checking a magic number, then uses the decoded bufSize and extBufSize
 * to copy the payload and extension bytes after it. The header step must run first because the
 * data step takes its sizes from those fields.
 */
package com.huawei.hwddmp.sessionservice;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IStream{
    private static final String TAG = "IStream";
    /**
     * Codes 0x01 to 0x32 carry video names and 0x33 to 0x64 radio names; nothing in this class
     * checks frameType against these ranges.
     */
    public static final int FRAME_TYPE_NONE = 0x00;
    public static final int FRAME_TYPE_VIDEO_I = 0x01;
    public static final int FRAME_TYPE_VIDEO_P = 0x02;
    public static final int FRAME_TYPE_VIDEO_MAX = 0x32;

    public static final int FRAME_TYPE_RADIO = 0x33;
    public static final int FRAME_TYPE_RADIO_MAX = 0x64;

    /**
     * This value is above Integer.MAX_VALUE, so the int holds it as a negative number; the
     * comparison still works because getInt yields the same 32 bits.
     */
    public static final int MAGIC_NUMBER = 0xBABEFACE;
    /**
     * Nine 4-byte fields: magic, bufSize, extBufSize, streamId, seqNum, level, frameType,
     * timestamp, bitrate.
     */
    public static final int PACKET_HEAD_SIZE = 36;

    /**
     * Payload and extension lengths from the last parsed header; parseIStreamData rejects
     * negatives.
     */
    private int bufSize;
    private int extBufSize;

    private int streamId;
    private int seqNum;
    private int level;
    private int frameType;
    private int timestamp;
    private int bitrate;

    public byte[] streamData;
    public byte[] streamExtData;

    /**
     * Keeps the given array references as they are; the no-argument form leaves both null until a
     * parse or setter fills them.
     */
    IStream(byte[] data,byte[] extData)
    {
        this.streamData = data;
        this.streamExtData = extData;
    }

    IStream(){
        this(null, null);
    }

    //parse stream head
    public int parseIStreamHead(byte[] packet) {
        int magicNumber = 0;
        if ( (packet == null) || (packet.length < PACKET_HEAD_SIZE)) {
            Log.e(TAG, "parseIStreamHead: invalid parm, data=" + packet);
            return -1;
        }
        // The wrap caps reads at the header, and the byte order must be set before the first
        // getInt; bytes 0A 00 00 00 then read as 10.
        ByteBuffer buf = ByteBuffer.wrap(packet, 0, PACKET_HEAD_SIZE);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        magicNumber = buf.getInt();
        // Check magicNumber
        if (magicNumber != MAGIC_NUMBER) {
            Log.e(TAG, "parseIStreamHead: magicNumber=" + magicNumber);
            return -1;
        }
        // Parse message header...
        this.bufSize = buf.getInt();
        extBufSize = buf.getInt();
        streamId = buf.getInt();
        seqNum = buf.getInt();
        level = buf.getInt();
        frameType = buf.getInt();
        timestamp = buf.getInt();
        bitrate = buf.getInt();

        return 0;
    }

    //parse stream data
    private int parseIStreamData(byte[] packet) {
        // The sum is done in long so it cannot wrap: bufSize 0x7FFFFFFF plus extBufSize 1 fails
        // the length check. For a 50-byte packet with bufSize 10 and extBufSize 4, data is bytes
        // 36 to 45 and ext data bytes 46 to 49.
        if (bufSize < 0 || extBufSize < 0
                || (long) PACKET_HEAD_SIZE + bufSize + extBufSize > packet.length) {
            Log.e(TAG, "parseIStreamData: invalid size, bufSize=" + bufSize + " extBufSize=" + extBufSize
                    + " packetLen=" + packet.length);
            return -1;
        }
        //parse stream data
        streamData = Arrays.copyOfRange(packet, PACKET_HEAD_SIZE, bufSize+PACKET_HEAD_SIZE);
        if(streamData == null){
            Log.e(TAG, "parseIStreamData: copy streamData fail");
            return -1;
        }

        //parse stream ext data
        streamExtData = Arrays.copyOfRange(packet, bufSize+PACKET_HEAD_SIZE,
                bufSize+PACKET_HEAD_SIZE+extBufSize);
        if(streamData == null){
            Log.e(TAG, "streamExtData: copy streamData fail");
            return -1;
        }

        return 0;
    }

    //parse stream packet
    public int parseIStream(byte[] packet) {
        int ret = 0;
        //parse stream head
        ret = parseIStreamHead(packet);
        if(ret < 0){
            Log.e(TAG, "parseIStreamHead: parseIStreamHead fail, ret=" + ret);
            return ret;
        }
        //parse stream data
        ret = parseIStreamData(packet);
        if(ret < 0){
            Log.e(TAG, "parseIStreamData: parseIStreamHead fail, ret=" + ret);
        }

        return ret;
    }

    // Get stream bits rate
    public int getBitrate(){
        return bitrate;
    }

    // Get stream frame type
    public int getFrameType(){
        return frameType;
    }

    //Get stream level
    public int getLevel(){
        return level;
    }

    // Get stream sequence number
    public int getSeqNum(){
        return seqNum;
    }

    // Get stream id
    public int getStreamId(){
        return streamId;
    }

    // Get stream timestamp
    public int getTimestamp() {
        return timestamp;
    }

    //set stream bitrate
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    //set stream frame type
    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    //set stream level
    public void setLevel(int level) {
        this.level = level;
    }

    //set stream seqNum
    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    //set stream streamData
    public void setStreamData(byte[] streamData) {
        this.streamData = streamData;
    }

    //set stream streamExtData
    public void setStreamExtData(byte[] streamExtData) {
        this.streamExtData = streamExtData;
    }

    //set stream streamId
    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    //set stream timestamp
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Read-only frame record; the StreamTV-only constructor sets every numeric field to 0.
     */
    public static class StreamFrameInfo{
        private int frameType;
        private int seqNum;
        private int subSeqNum;
        private int level;
        private long timestamp;
        private int bitmap;
        private int count;
        private StreamTV tv;

        public StreamFrameInfo(int frameType, int seqNum, int subSeqNum,
                               int level, long timestamp,
                               int bitmap, int count , StreamTV tv) {
            this.frameType = frameType;
            this.seqNum = seqNum;
            this.subSeqNum = subSeqNum;
            this.level = level;
            this.timestamp = timestamp;
            this.bitmap = bitmap;
            this.count = count;
            this.tv = tv;
        }
        public StreamFrameInfo(StreamTV tv){
            this(0, 0, 0, 0,0, 0, 0, tv);
        }
        public int getBitMap() {
            return bitmap;
        }

        public int getCount() {
            return count;
        }

        public int getFrameType() {
            return frameType;
        }

        public int getLevel() {
            return level;
        }

        public int getSeqNum() {
            return seqNum;
        }

        public StreamTV getStreamTv() {
            return tv;
        }

        public int getSubSeqNum() {
            return subSeqNum;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public static class StreamTV{
        private int type;
        private long value;
        public StreamTV(int type,long value){
            this.type = type;
            this.value = value;
        }
        public StreamTV(){
            this(0,0);
        }
        public int getType() {
            return type;
        }
        public long getValue() {
            return value;
        }
    }

    /**
     * Tagged value: type says which of iVal, sVal, bVal or streamTvList holds the data, the rest
     * keep 0, empty string, false and an empty list. The private constructor keeps type matched to
     * the value passed.
     */
    public static class StreamAttr {
        private int type;
        private int iVal;
        private String sVal;
        private boolean bVal;
        private List<StreamTV> streamTvList;
        public static final int UNKNOWN = 0x00;
        public static final int INT_TYPE = 0x01;
        public static final int STRING_TYPE = 0x02;
        public static final int BOOL_TYPE = 0x03;
        public static final int TV_TYPE = 0x04;

        private StreamAttr(int type, int iVal, String sVal, boolean bVal,
                   List<StreamTV> streamTvList) {
            this.type = type;
            this.iVal = iVal;
            this.sVal = sVal;
            this.bVal = bVal;
            this.streamTvList = streamTvList;
        }

        public StreamAttr(){
            this(UNKNOWN, 0, "", false, new ArrayList<StreamTV>());
        }

        public StreamAttr(int iVal){
            this(INT_TYPE, iVal, "", false, new ArrayList<StreamTV>());
        }

        public StreamAttr(String sVal){
            this(STRING_TYPE, 0, sVal, false, new ArrayList<StreamTV>());
        }

        public StreamAttr(boolean bVal){
            this(BOOL_TYPE, 0, "", bVal, new ArrayList<StreamTV>());
        }

        /**
         * Stores the caller's list itself, and getStreamTvList returns that same list, so changes
         * on either side are shared.
         */
        public StreamAttr(List<StreamTV> streamTvList){
            this(TV_TYPE, 0, "", false, streamTvList);

        }

        public boolean getBoolValue() {
            return bVal;
        }

        public int getIntValue() {
            return iVal;
        }

        public List<StreamTV> getStreamTvList() {
            return streamTvList;
        }

        public String getStringValue() {
            return sVal;
        }

        public int getType() {
            return type;
        }
    }

}
