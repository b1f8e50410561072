/*
 * Stand-in for HarmonyOS ohos.distributedschedule.task.Snapshot: the snapshot of a task on a remote
 * device as the distributed scheduler replies it. The reply starts with a status (0 for success);
 * the picture travels as encoded image bytes.
 */
package ohos.distributedschedule.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ohos.media.image.PixelMap;
import ohos.rpc.MessageParcel;
import ohos.utils.Sequenceable;

/**
 * Unmarshalling returns false only when the leading status is nonzero, and it then leaves every
 * field unchanged. Each rectangle is preceded by a presence flag and is null when that flag is
 * false. The picture bytes become a PixelMap, which is null when the bytes are absent or cannot be
 * decoded. release recycles it.
 */
public class Snapshot implements Sequenceable {
    /**
     * A rectangle in pixels.
     */
    public static class Rect {
        public int left;
        public int top;
        public int right;
        public int bottom;

        static Rect read(MessageParcel in) {
            if (!in.readBoolean()) {
                return null;
            }
            Rect rect = new Rect();
            rect.left = in.readInt();
            rect.top = in.readInt();
            rect.right = in.readInt();
            rect.bottom = in.readInt();
            return rect;
        }
    }

    public int orientation;
    public Rect rect;
    public boolean reducedResolution;
    public float scale;
    public boolean isRealSnapshot;
    public int windowingMode;
    public int systemUiVisibility;
    public boolean isTranslucent;
    public Rect windowBounds;
    public String applicationLabel;
    public String activityLabel;
    public byte[] icon;
    public String secApplicationLabel;
    public String secActivityLabel;
    public byte[] secIcon;
    public String sourceDeviceTips;
    public PixelMap pixelMap;

    @Override
    public boolean unmarshalling(MessageParcel in) {
        if (in.readInt() != 0) {
            return false;
        }
        orientation = in.readInt();
        rect = Rect.read(in);
        reducedResolution = in.readBoolean();
        scale = in.readFloat();
        isRealSnapshot = in.readBoolean();
        windowingMode = in.readInt();
        systemUiVisibility = in.readInt();
        isTranslucent = in.readBoolean();
        windowBounds = Rect.read(in);
        applicationLabel = in.readString();
        activityLabel = in.readString();
        icon = in.readByteArray();
        secApplicationLabel = in.readString();
        secActivityLabel = in.readString();
        secIcon = in.readByteArray();
        sourceDeviceTips = in.readString();
        byte[] picture = in.readByteArray();
        Bitmap bitmap = picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        pixelMap = bitmap == null ? null : new PixelMap(bitmap);
        return true;
    }

    /**
     * Frees the picture.
     */
    public void release() {
        if (pixelMap != null) {
            pixelMap.release();
            pixelMap = null;
        }
    }
}
