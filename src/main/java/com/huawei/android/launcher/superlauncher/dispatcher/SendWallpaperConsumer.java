/*
 * Reassembles a wallpaper image sent in chunks. Each chunk is a JSON RequestBitmapData with a
 * start offset, the total byte count and the chunk bytes. processData copies each chunk into a
 * buffer sized to the total and counts the new bytes. When the count reaches the total, accept
 * decodes the buffer into a Bitmap, stores it in CastUtil, notifies the sink on a pool thread and
 * resets. The assembly state lives in instance fields shared across calls, so every chunk of one
 * image has to reach the same instance.
 */
package com.huawei.android.launcher.superlauncher.dispatcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.communication.biconsumer.BaseBiConsumer;
import com.huawei.android.launcher.communication.entry.request.RequestBitmapData;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.gson.Gson;
import com.huawei.gson.JsonSyntaxException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SendWallpaperConsumer extends BaseBiConsumer {
    /**
     * Buffer for the full image. It is allocated on the first chunk of an image and dropped by
     * reset.
     */
    private byte[] receive;

    private boolean isCompleted = false;

    /**
     * Counts the bytes received at distinct start offsets; completion is reached when it equals
     * parseCount.
     */
    private int receiveCount = 0;

    /**
     * Total size of the image being assembled. reset does not clear it, so only a new total makes
     * processData start over.
     */
    private int parseCount = 0;

    /**
     * Start offsets already received. A repeated offset is copied again but not counted a second
     * time.
     */
    private Set<Integer> segmentRecord = new CopyOnWriteArraySet<>();

    @Override
    public String getTag() {
        return SendWallpaperConsumer.class.getSimpleName();
    }

    @Override
    public void accept(String check, ResultListener resultListener) {
        if (check == null) {
            Logger.warn(getTag(), "check is null");
            return;
        }
        Gson gson = new Gson();
        RequestBitmapData bitmapData;
        try {
            bitmapData = gson.fromJson(check, RequestBitmapData.class);
        } catch (JsonSyntaxException e) {
            callbackResult(resultListener, 1, "JsonSyntaxException");
            return;
        }
        if (bitmapData == null) {
            callbackResult(resultListener, 1, "bitmapData is null");
            return;
        }

        int parseStart = bitmapData.getStart();
        int parseCount = bitmapData.getCount();
        byte[] dataBytes = bitmapData.getBytes();
        // A true return means an error result was already sent, so accept stops here.
        if (processData(resultListener, parseStart, parseCount, dataBytes)) {
            return;
        }
        Logger.info(getTag(), "accept parseStart: " + parseStart + ",parseCount:" + parseCount + ",dataBytes:"
                + dataBytes.length + ",receiveCount:" + receiveCount);
        if (isCompleted) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(receive, 0, receive.length);
            if (bitmap == null) {
                Logger.err(getTag(), "decode bitmap failed");
                callbackResult(resultListener, 1, "decode bitmap failed");
                reset();
                return;
            }
            CastUtil.setWallPaperBitmap(bitmap);
            ThreadPoolManager.executeRunnable(() -> CastCollaborationManager.getInstance()
                    .notifySinkWallpaperChanged(bitmap));
            callbackResult(resultListener, 0, "completed");
            reset();
        } else {
            callbackResult(resultListener, 0, "parseStart:" + parseStart);
        }
    }

    private void reset() {
        segmentRecord.clear();
        receiveCount = 0;
        isCompleted = false;
        receive = null;
    }

    /**
     * Returns true after reporting an error and false to let accept continue. Example: with a
     * total of 10, chunks at 0 (6 bytes) and at 6 (4 bytes) bring receiveCount to 6 and then 10,
     * which marks completion. Sending the chunk at 0 again leaves the count at 6.
     */
    private boolean processData(ResultListener resultListener, int parseStart, int parseCount, byte[] dataBytes) {
        if (isCompleted) {
            return false;
        }
        if (parseCount < 0) {
            Logger.err(getTag(), "invalid parseCount :" + parseCount);
            callbackResult(resultListener, 1, "invalid parseCount");
            return true;
        }
        // A different total means a new image, so the previous buffer, count and offsets are
        // discarded before allocation.
        if (this.parseCount != parseCount) {
            this.parseCount = parseCount;
            reset();
        }
        if (receive == null) {
            try {
                receive = new byte[parseCount];
            } catch (OutOfMemoryError e) {
                Logger.err(getTag(), "allocate buffer failed, parseCount :" + parseCount);
                callbackResult(resultListener, 1, "allocate buffer failed");
                return true;
            }
        }
        if (dataBytes == null) {
            callbackResult(resultListener, 1, "dataBytes is null");
            return true;
        }
        try {
            // A chunk that would overrun the buffer throws here and is reported as an error
            // without being counted.
            System.arraycopy(dataBytes, 0, receive, parseStart, dataBytes.length);
        } catch (IndexOutOfBoundsException | ArrayStoreException e) {
            Logger.err(getTag(), "array copy exception :" + e.getMessage());
            callbackResult(resultListener, 1, "array copy exception");
            return true;
        }

        if (segmentRecord.add(parseStart)) {
            receiveCount += dataBytes.length;
        } else {
            Logger.warn(getTag(), "received repeated data");
        }
        isCompleted = receiveCount == parseCount;
        return false;
    }
}
