/*
 * Converts a task snapshot received over IPC into a holder of Android-side objects. readSnapshot
 * reads a Snapshot sequenceable from a MessageParcel and copies its scalar fields and labels. It
 * turns both rectangles into RectWrapper copies through readRect, decodes the two icon byte arrays
 * into drawables through createIcon, and converts the pixel map into a bitmap. The Snapshot is
 * released only after every field has been copied and the bitmap built. toString gives a one-line
 * summary of the copied values for logging.
 */
package ohos.distributedschedule.dtaskmanagerkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.Optional;

import ohos.distributedschedule.task.Snapshot;
import ohos.hiviewdfx.HiLog;
import ohos.hiviewdfx.HiLogLabel;
import ohos.media.image.inner.ImageDoubleFwConverter;
import ohos.rpc.MessageParcel;

/**
 * Wraps the snapshot information.
 */
public class SnapshotWrapper {
    /**
     * Label for the timing log line written by readSnapshot after the pixel map conversion.
     */
    private static final HiLogLabel TAG = new HiLogLabel(3, 0xD001800, "DTaskManagerKit");

    /**
     * The orientation value.
     */
    public int orientation;
    /**
     * The snapshot rect.
     */
    public RectWrapper rect;
    /**
     * The scale down value.
     */
    public float scale;
    /**
     * True if the snapshot has reduced resolution, otherwise false.
     */
    public boolean reducedResolution;
    /**
     * True if the snapshot is a real snapshot, otherwise false.
     */
    public boolean isRealSnapshot;
    /**
     * The window bounds.
     */
    public RectWrapper windowBounds;
    /**
     * The window mode.
     */
    public int windowingMode;
    /**
     * The sys ui visibility.
     */
    public int systemUiVisibility;
    /**
     * Whether the activity is translucent.
     */
    public boolean isTranslucent;
    /**
     * The application label.
     */
    public String applicationLabel;
    /**
     * The activity label.
     */
    public String activityLabel;
    /**
     * The icon drawable.
     */
    public Object icon;
    /**
     * The second application label.
     */
    public String secApplicationLabel;
    /**
     * The second activity label.
     */
    public String secActivityLabel;
    /**
     * The second icon drawable.
     */
    public Object secIcon;

    /**
     * The source device tips.
     */
    public String sourceDeviceTips;

    /**
     * The snapshot bitmap.
     */
    public Object bitmap;

    /**
     * Rectangle copied from a snapshot.
     */
    public static class RectWrapper {
        /**
         * Edges are copied unchanged from the source rectangle, with no ordering or range check
         * between them.
         */
        public int left;
        public int top;
        public int right;
        public int bottom;

        /**
         * Reads a rect from the given snapshot rect.
         *
         * @param in {@link Snapshot.Rect} object for read
         * @return Optional of obtained {@link RectWrapper}
         */
        static Optional<RectWrapper> readRect(Snapshot.Rect in) {
            // A missing source rectangle gives an empty result, so readSnapshot leaves the
            // matching field null rather than holding a zeroed rectangle.
            if (in == null) {
                return Optional.empty();
            }
            RectWrapper sin = new RectWrapper();
            sin.left = in.left;
            sin.top = in.top;
            sin.right = in.right;
            sin.bottom = in.bottom;

            return Optional.of(sin);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Rectangles and icons are left out of the summary; only scalar fields and labels are
        // printed, and a null label is appended as the text null.
        sb.append("orientation ").append(orientation)
            .append(" reducedResolution ").append(reducedResolution)
            .append(" scale ").append(scale)
            .append(" isRealSnapshot ").append(isRealSnapshot)
            .append(" windowingMode ").append(windowingMode)
            .append(" systemUiVisibility ").append(systemUiVisibility)
            .append(" isTranslucent ").append(isTranslucent)
            .append(" applicationLabel ").append(applicationLabel)
            .append(" activityLabel ").append(activityLabel)
            .append(" secondaryApplicationLabel ").append(secApplicationLabel)
            .append(" secondaryActivityLabel ").append(secActivityLabel)
            .append(" sourceDeviceTips ").append(sourceDeviceTips);
        // Width and height are printed only when the stored object is an Android Bitmap; a null or
        // any other type falls through to the invalid marker.
        if (bitmap != null && bitmap instanceof Bitmap) {
            Bitmap bp = (Bitmap) bitmap;
            sb.append(" bitmap width ").append(bp.getWidth())
                .append(" height ").append(bp.getHeight());
        } else {
            sb.append(" bitmapSnapshot invalid!");
        }
        return sb.toString();
    }

    /**
     * Returns empty when the parcel is null or the sequenceable cannot be read; otherwise returns
     * a filled wrapper, even when nested parts such as rectangles or icons are null.
     */
    static Optional<SnapshotWrapper> readSnapshot(MessageParcel in) {
        if (in == null) {
            return Optional.empty();
        }
        Snapshot snapshot = new Snapshot();
        if (!in.readSequenceable(snapshot)) {
            return Optional.empty();
        }

        SnapshotWrapper result = new SnapshotWrapper();
        result.orientation = snapshot.orientation;
        // Rectangles are copied only when present, so rect and windowBounds stay null for a
        // snapshot that lacks them.
        Optional<RectWrapper> rect = RectWrapper.readRect(snapshot.rect);
        if (rect.isPresent()) {
            result.rect = rect.get();
        }
        result.reducedResolution = snapshot.reducedResolution;
        result.scale = snapshot.scale;
        result.isRealSnapshot = snapshot.isRealSnapshot;
        result.windowingMode = snapshot.windowingMode;
        result.systemUiVisibility = snapshot.systemUiVisibility;
        result.isTranslucent = snapshot.isTranslucent;

        Optional<RectWrapper> bounds = RectWrapper.readRect(snapshot.windowBounds);
        if (bounds.isPresent()) {
            result.windowBounds = bounds.get();
        }
        result.applicationLabel = snapshot.applicationLabel;
        result.activityLabel = snapshot.activityLabel;
        // Icons arrive as encoded image bytes and are decoded here into drawables; a null array
        // leaves the icon null.
        result.icon = createIcon(snapshot.icon);
        result.secApplicationLabel = snapshot.secApplicationLabel;
        result.secActivityLabel = snapshot.secActivityLabel;
        result.secIcon = createIcon(snapshot.secIcon);
        result.sourceDeviceTips = snapshot.sourceDeviceTips;
        // Only the pixel map conversion is timed, and the elapsed milliseconds are logged at info
        // level.
        long time = SystemClock.elapsedRealtime();
        result.bitmap = ImageDoubleFwConverter.createShadowBitmap(snapshot.pixelMap);
        HiLog.info(TAG, "[PerformanceTest] PixelMap to Bitmap spend %{public}d ms",
                SystemClock.elapsedRealtime() - time);

        // Release follows the last read of the snapshot, including the pixel map conversion, so
        // every field is copied before it runs.
        snapshot.release();
        return Optional.of(result);
    }

    /**
     * Decodes encoded image bytes into a full bitmap and wraps it in a BitmapDrawable; null is
     * returned only for a null array.
     */
    private static Drawable createIcon(byte[] icon) {
        if (icon == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Asks the decoder for the pixels themselves, not just the image dimensions.
        options.inJustDecodeBounds = false;
        // If the bytes cannot be decoded this yields null, and the drawable below then wraps no
        // bitmap.
        Bitmap bitmapIcon = BitmapFactory.decodeByteArray(icon, 0, icon.length, options);

        return new BitmapDrawable(null, bitmapIcon);
    }
}
