/*
 * Converts launcher icons between drawables, views and bitmaps, measures an icon's visible area
 * and corner radius, and fetches icon image bytes from a content provider. Drawables go through
 * drawableToBitmap or adaptiveIconToBitmap: adaptive icons with both layers are drawn as a
 * two-layer LayerDrawable, and other drawables are drawn onto a plain canvas. The
 * Optional-returning createBitmap overloads reject non-positive sizes and turn allocation errors
 * into an empty result. The four edge scanners share one alpha test and walk each row or column
 * from the middle outward. The download path hashes the package name into a URI suffix, then
 * queries the provider repeatedly and appends byte blocks by position, with a DownloadImagePara
 * object carrying the read offset, retry count and continue flag between passes.
 */
package com.huawei.android.launcher;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolderCalculator;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.utils.CommonUtils;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.ui.DrawableUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Optional;

/**
 * Class for Icon\bitmap helper.
 *
 */
public class IconBitmapUtils {
    private static final String TAG = "IconBitmapUtils";

    /**
     * Alpha cut-off on the 0 to 255 scale used by checkTransparency: a pixel whose alpha is 40 or
     * more counts as visible when the edge scanners search for the icon's bounds.
     */
    private static final int ALPHA_BLACK_THRESHOLD = 40;

    /**
     * Null-returning form of the Optional overload with filtering on; it yields null for a null or
     * recycled input, or when scaling gives nothing.
     */
    public static Bitmap zoomIfNeed(Bitmap bmp, int dstHW) {
        return zoomIfNeed(bmp, dstHW, true).orElse(null);
    }

    /**
     * check and zoom bitmap
     *
     * @param bmp bitmap
     * @param dstHW target width or height
     * @param isFilter use filter
     * @return Optional<Bitmap>
     */
    public static Optional<Bitmap> zoomIfNeed(Bitmap bmp, int dstHW, boolean isFilter) {
        if (bmp == null) {
            return Optional.empty();
        }

        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        // The size check runs before the recycled check, so a recycled bitmap already at dstHW by
        // dstHW comes back unchanged; any other size is stretched to a dstHW square whatever its
        // aspect ratio, e.g. 120x80 becomes 96x96.
        if (width == dstHW && height == dstHW) {
            return Optional.of(bmp);
        }

        if (bmp.isRecycled()) {
            Logger.err(TAG, "zoomIfNeed bmp isRecycled");
            return Optional.empty();
        }

        return Optional.ofNullable(Bitmap.createScaledBitmap(bmp,dstHW, dstHW, isFilter));
    }

    /**
     * Passes 0 for both sizes so the layers' intrinsic size is used, and maps an empty result to
     * null.
     */
    public static Bitmap adaptiveIconToBitmap(Drawable adaptiveIcon) {
        Optional<Bitmap> bitmap = adaptiveIconToBitmap(adaptiveIcon, 0, 0);
        return bitmap.isPresent() ? bitmap.get() : null;
    }

    /**
     * adaptive icon to bitmap
     *
     * @param adaptiveIcon AdaptiveIcon
     * @param width bitmap width. If you don't have width,send 0
     * @param height bitmap height. If you don't have height,send 0
     * @return Optional<Bitmap>
     */
    public static Optional<Bitmap> adaptiveIconToBitmap(Drawable adaptiveIcon, int width, int height) {
        // Drawables that are not adaptive, or that lack a layer, fall back to drawableToBitmap;
        // since drawableToBitmap only comes back here for valid adaptive icons, the two methods
        // never recurse into each other.
        if (!isValidAdaptiveIcon(adaptiveIcon)) {
            return Optional.ofNullable(drawableToBitmap(adaptiveIcon));
        }

        AdaptiveIconDrawable drawable = (AdaptiveIconDrawable) adaptiveIcon;
        // Only the raw background and foreground layers are stacked, so the adaptive icon's mask
        // is not applied and the bitmap shows the full square layers.
        Drawable[] layers = new Drawable[]{drawable.getBackground(), drawable.getForeground()};
        LayerDrawable dIcon = new LayerDrawable(layers);
        int w = width;
        int h = height;
        // One non-positive side is enough to discard both requested sizes, e.g. (96, 0) draws at
        // the intrinsic width and height.
        if (width <= 0 || height <= 0) {
            w = dIcon.getIntrinsicWidth();
            h = dIcon.getIntrinsicHeight();
        }

        // If allocation fails, the empty Optional is returned and nothing is drawn.
        Optional<Bitmap> bitmap = createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (bitmap.isPresent()) {
            Canvas canvas = new Canvas(bitmap.get());
            dIcon.setBounds(0, 0, w, h);
            dIcon.draw(canvas);
        }
        return bitmap;
    }

    /**
     * adaptive icon to bitmap
     *
     * @param adaptiveIcon AdaptiveIcon
     * @param recycleBitmap recycle bitmap
     * @return Optional<Bitmap>
     */
    public static Optional<Bitmap> adaptiveIconToBitmap(AdaptiveIconDrawable adaptiveIcon, Bitmap recycleBitmap) {
        if (!isValidAdaptiveIcon(adaptiveIcon)) {
            return Optional.ofNullable(drawableToBitmap(adaptiveIcon));
        }

        Bitmap bitmap = recycleBitmap;
        Drawable[] layers = new Drawable[]{adaptiveIcon.getBackground(), adaptiveIcon.getForeground()};
        LayerDrawable dIcon = new LayerDrawable(layers);
        int width = dIcon.getIntrinsicWidth();
        int height = dIcon.getIntrinsicHeight();

        Canvas canvas = new Canvas();
        // A caller's bitmap is reused as the target and wiped to transparent with CLEAR first, so
        // earlier pixels don't show through.
        if (bitmap != null) {
            canvas.setBitmap(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            Optional<Bitmap> tmpBitmap = createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (tmpBitmap.isPresent()) {
                bitmap = tmpBitmap.get();
                canvas.setBitmap(bitmap);
            }
        }

        // Bounds come from the layers' intrinsic size in both branches, so a reused bitmap of
        // another size is not filled to fit: a larger one keeps a transparent margin and a smaller
        // one crops the icon.
        dIcon.setBounds(0, 0, width, height);
        dIcon.draw(canvas);
        // Empty only when no bitmap was passed in and allocation failed.
        return bitmap != null ? Optional.of(bitmap) : Optional.empty();
    }

    /**
     * check adaptive icon
     *
     * @param icon Drawable
     * @return check result
     */
    public static boolean isValidAdaptiveIcon(Drawable icon) {
        // True only for an AdaptiveIconDrawable whose background and foreground are both non-null;
        // anything else, null included, gives false.
        boolean ret = false;
        if (!(icon instanceof AdaptiveIconDrawable)) {
            return ret;
        }

        AdaptiveIconDrawable d = (AdaptiveIconDrawable) icon;
        Drawable bgIcon = d.getBackground();
        Drawable fgIcon = d.getForeground();
        if (bgIcon != null && fgIcon != null) {
            ret = true;
        }

        return ret;
    }

    /**
     * drawable transform to bitmap
     *
     * @param drawable drawable icon
     * @return bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable hands back its own backing bitmap rather than a copy, so the result and
        // the drawable share pixels.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        if (isValidAdaptiveIcon(drawable)) {
            return adaptiveIconToBitmap(drawable);
        }

        // Drawables without an intrinsic size report -1, which makes Bitmap.createBitmap throw;
        // the catch turns that, and any failure while drawing, into null.
        try {
            bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            Logger.warn(TAG, "drawableToBitmap Exception.");
            return null;
        }

        return bitmap;
    }

    /**
     * Index of the first row from the top holding any visible pixel, or h when no row has one.
     */
    private static int getValidTop(int[] pixels, int w, int h) {
        int min = getMinMiddle(w);
        for (int i = 0; i < h; i++) {
            if (isLineValid(pixels, w, min, i)) {
                return i;
            }
        }
        return h;
    }

    /**
     * Walks the row from the middle outward, checking column i and its mirror w-1-i on each step,
     * so every column is covered: for w=4, min is 1 and the steps visit columns 1 and 2, then 0
     * and 3. It stops at the first visible pixel.
     */
    private static boolean isLineValid(int[] pixels, int w, int min, int scan) {
        int h = scan * w;
        for (int i = min; i >= 0; i--) {
            if (checkTransparency(pixels[i + h])) {
                return true;
            }
            if (checkTransparency(pixels[w - 1 - i + h])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of getValidTop scanning from the bottom; it returns 0 when no row is visible, which
     * together with getValidTop's h makes the caller's range check fail.
     */
    private static int getValidBottom(int[] pixels, int w, int h) {
        int min = getMinMiddle(w);
        for (int i = h - 1; i >= 0; i--) {
            if (isLineValid(pixels, w, min, i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * First column from the left holding a visible pixel, or w when none; the middle index comes
     * from the height because each column is scanned vertically.
     */
    private static int getValidLeft(int[] pixels, int w, int h) {
        int min = getMinMiddle(h);
        for (int i = 0; i < w; i++) {
            if (isColumnValid(pixels, w, h, min, i)) {
                return i;
            }
        }
        return w;
    }

    /**
     * Same middle-outward walk as isLineValid but down one column, reading row i and its mirror
     * h-1-i at offset row*w+scan in the row-major pixel array.
     */
    private static boolean isColumnValid(int[] pixels, int w, int h, int min, int scan) {
        for (int i = min; i >= 0; i--) {
            if (checkTransparency(pixels[i * w + scan])) {
                return true;
            }
            if (checkTransparency(pixels[w * (h - 1 - i) + scan])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Last column from the right holding a visible pixel, or 0 when none.
     */
    private static int getValidRight(int[] pixels, int w, int h) {
        int min = getMinMiddle(h);
        for (int i = w - 1; i >= 0; i--) {
            if (isColumnValid(pixels, w, h, min, i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Middle index for the outward scans: length 5 gives 2 and length 4 gives 1, so the pair (i,
     * length-1-i) starts at the center pixel or at the two center pixels.
     */
    private static int getMinMiddle(int length) {
        int min = length / 2;
        if (length % 2 == 0) {
            min -= 1;
        }
        return min;
    }

    /**
     * get icon effective visible area
     *
     * @param bitmap bitmap
     * @return icon effective visible area
     */
    public static Rect getIconEffectiveVisibleArea(Bitmap bitmap) {
        Rect res = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return res;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Holds the whole bitmap row-major; using w as the stride packs rows with no gaps, so
        // pixel (x, y) sits at y*w+x.
        int[] pixels = new int[w * h];

        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int yMin = getValidTop(pixels, w, h);
        int yMax = getValidBottom(pixels, w, h);
        int xMin = getValidLeft(pixels, w, h);
        int xMax = getValidRight(pixels, w, h);

        // A fully see-through bitmap yields top h and bottom 0 (or left w and right 0), failing
        // this check; a visible span only one pixel wide or tall also gives null because min
        // equals max.
        if (xMin >= xMax || yMin >= yMax) {
            return res;
        }
        // Right and bottom hold the indices of the last visible column and row themselves.
        res = new Rect(xMin, yMin, xMax, yMax);
        return res;
    }

    /**
     * The unsigned shift isolates the top byte of the ARGB int as an alpha from 0 to 255; true
     * means the pixel is visible enough to count, e.g. 0x28FFFFFF has alpha 40 and passes.
     */
    private static boolean checkTransparency(int component) {
        return ((component) >>> 24) >= ALPHA_BLACK_THRESHOLD;
    }

    /**
     * Two lowercase hex digits per byte, zero-padded, e.g. byte 0x0A becomes "0a"; masking with
     * 0xFF keeps negative bytes from sign-extending. A 16-byte MD5 digest gives 32 characters and
     * a 32-byte SHA-256 one gives 64.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(128);
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * MD5 hex of the UTF-8 package name; a null name or any failure leaves the token null.
     */
    private static String getIconToken(String packageName) {
        String iconToken = null;
        if (packageName != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(packageName.getBytes(StandardCharsets.UTF_8));

                iconToken = bytesToHexString(md.digest());
            } catch (NoSuchAlgorithmException e) {
                Logger.warn(TAG, "getIconToken NoSuchAlgorithmException.");
            } catch (Exception e) {
                Logger.warn(TAG, "getIconToken Exception.");
            }
        }

        return iconToken;
    }

    /**
     * Hidden-image downloads key on the MD5 token and all others on SHA-256. The URI is the prefix
     * followed directly by the hex token, so any separator has to be part of the prefix.
     */
    private static Optional<Uri> getUri4DownloadImageFromAppMarket(String providerPrefix,
                                                                   String packageName,
                                                                   boolean isDownloadHiddenImage) {
        String iconToken;
        if (isDownloadHiddenImage) {
            iconToken = getIconToken(packageName);
        } else {
            iconToken = getIconTokenSha256(packageName);
        }
        if (TextUtils.isEmpty(iconToken)) {
            return Optional.empty();
        }

        return Optional.ofNullable(Uri.parse(providerPrefix + iconToken));
    }

    /**
     * Mutable state carried through the download loop. It holds the byte offset to request next,
     * kept as a string because it goes into the query's selection arguments, plus the retry count
     * and a flag that keeps both the loop and the row walk going.
     */
    static class DownloadImagePara {
        private int mRepeatCount;
        private String mValuePosition;
        private boolean mIsFlag;

        public DownloadImagePara(int repeatCount, String valuePosition, boolean isFlag) {
            mRepeatCount = repeatCount;
            mValuePosition = valuePosition;
            mIsFlag = isFlag;
        }

        public int getRepeatCount() {
            return mRepeatCount;
        }

        public String getValuePosition() {
            return mValuePosition;
        }

        public boolean isFlag() {
            return mIsFlag;
        }

        public void setFlag(boolean flag) {
            mIsFlag = flag;
        }

        public void setRepeatCount(int repeatCount) {
            mRepeatCount = repeatCount;
        }

        public void setValuePosition(String valuePosition) {
            mValuePosition = valuePosition;
        }
    }

    /**
     * Returns an empty array, not null, when no token can be built; otherwise it starts a read at
     * offset "0" with zero retries and the flag set.
     */
    public static byte[] getDownloadImageFromAppMarket(String providerPrefix,
                                                String packageName,
                                                boolean isDownloadHiddenImage) {
        Optional<Uri> uri = getUri4DownloadImageFromAppMarket(providerPrefix,
                packageName,isDownloadHiddenImage);
        if (!uri.isPresent()) {
            return new byte[0];
        }

        DownloadImagePara para = new DownloadImagePara(0, "0", true);
        return getDownloadImageFromAppMarket(packageName, uri.orElse(null), para);
    }

    /**
     * Records one failed pass: it clears the flag, so from then on the loop runs only while
     * retries stay below five, counts the retry and rewinds the offset to the start.
     */
    private static void setFailDownloadImagePara(DownloadImagePara para) {
        para.setFlag(false);
        para.setRepeatCount(para.getRepeatCount() + 1);
        para.setValuePosition("0");
    }

    /**
     * Closing a ByteArrayOutputStream leaves its bytes readable, so toByteArray still works after
     * a false result; true means there is no buffer to return.
     */
    private static boolean isBaosInvalid(ByteArrayOutputStream baos) {
        if (baos == null) {
            return true;
        }

        try {
            baos.close();
        } catch (IOException e) {
            return true;
        }
        return false;
    }

    private static byte[] getDownloadImageFromAppMarket(String packageName, Uri uri, DownloadImagePara para) {
        ByteArrayOutputStream baos = null;
        Cursor cursor = null;
        // Runs while the flag is set or fewer than five retries are used; a complete read clears
        // the flag and sets the count to 5, which ends the loop.
        while (para.isFlag() || para.getRepeatCount() < 5) {
            boolean needSetFailPara = true;

            try {
                // The selection arguments are the offset to read from and the package name, so
                // each query asks for the image from that byte onward.
                cursor = ProviderCallUtils.query(uri, null, null,
                                 new String[]{para.getValuePosition(),packageName}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (baos == null) {
                        baos = new ByteArrayOutputStream();
                    }

                    // False means blocks were appended, and the buffer and updated offset are kept
                    // for the next query; true means a row carried no data.
                    needSetFailPara = getOutputStreamFromAppMarket(cursor, baos, para);
                } else {
                    // A null or empty cursor counts as a retry and drops partial data; the finally
                    // block still closes the cursor before continue starts the next pass.
                    setFailDownloadImagePara(para);
                    baos = null;
                    continue;
                }
            } catch (Exception ex) {
                // needSetFailPara is still true here, so an exception is handled as a failed pass
                // below.
                Logger.ii(TAG, "while getDownloadImageFromAppMarket, error has occurred");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // a failed or incomplete read restarts from position 0 and counts as one retry,
            // so the data read so far is dropped.
            if (needSetFailPara) {
                setFailDownloadImagePara(para);
                baos = null;
            }
        }

        // A null buffer, e.g. after five failed passes, gives an empty array.
        if (isBaosInvalid(baos)) {
            return new byte[0];
        } else {
            return baos.toByteArray();
        }
    }

    /**
     * Appends each row's block to baos. Example: a row with position 0, blocklength 4096 and
     * length 6000 sets the offset to "4096", and a row with position 4096 and blocklength 1904
     * reaches 6000 and marks the read complete. Once an earlier failure has cleared the flag, only
     * the first row is taken per query.
     */
    private static boolean getOutputStreamFromAppMarket(Cursor cursor, ByteArrayOutputStream baos,
                                                        DownloadImagePara para) {
        do {
            byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
            // A row without a blob ends the walk with true, so the caller drops the buffer and
            // counts a retry.
            if (data == null) {
                return true;
            }

            int position = cursor.getInt(cursor.getColumnIndex("position"));
            int blocklength = cursor.getInt(cursor.getColumnIndex("blocklength"));
            int length = cursor.getInt(cursor.getColumnIndex("length"));
            // Writes only blocklength bytes of the blob; if the blob is shorter, the write throws
            // and the caller's catch treats the pass as failed.
            baos.write(data, 0, blocklength);
            if ((position + blocklength) == length) {
                para.setFlag(false);
                para.setRepeatCount(5);
            } else {
                para.setValuePosition(String.valueOf((position + blocklength)));
            }
        } while (para.isFlag() && cursor.moveToNext());
        return false;
    }

    /**
     * Returns null for an empty scheme or package name, unlike the empty array that later failures
     * give; the scheme serves as the URI prefix, and the SHA-256 token is used.
     */
    public static byte[] getImageFromDownloadUrl(String scheme, String appPackageName) {
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(appPackageName)) {
            return null;
        }
        boolean isDownloadHiddenImage = false;
        return getDownloadImageFromAppMarket(scheme, appPackageName, isDownloadHiddenImage);
    }

    /**
     * SHA-256 hex of the UTF-8 package name; it is null for null input and an empty string when no
     * digest is available, and either makes the URI builder return empty.
     */
    private static String getIconTokenSha256(String packageName) {
        if (packageName == null) {
            return null;
        }

        byte[] digest = digest(packageName.getBytes(StandardCharsets.UTF_8));

        return digest.length > 0 ? bytesToHexString(digest) : "";
    }

    /**
     * An empty array signals that SHA-256 is unavailable.
     */
    private static byte[] digest(byte[] bytes) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            return sha256.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            Logger.err("NoSuchAlgorithmException");
            return new byte[0];
        }
    }

    /**
     * create new bitmap
     *
     * @param source bitmap
     * @param x target start x
     * @param y target start y
     * @param width target width
     * @param height target height
     * @param m Matrix
     * @param filter use filter
     * @return Optional<Bitmap>
     *
     */
    public static Optional<Bitmap> createBitmap(Bitmap source, int x, int y, int width, int height,
        Matrix m, boolean filter) {
        if (source == null) {
            Logger.err(TAG, "createBitmap source is null");
            return Optional.empty();
        }

        // checkWidthHeight is true for a non-positive side, so such sizes are rejected before
        // Bitmap.createBitmap would throw; other bad arguments, such as a region outside the
        // source, are caught below and also give empty.
        if (checkWidthHeight(width, height)) {
            Logger.err(TAG, "createBitmap width or height is invalid");
            return Optional.empty();
        }

        try {
            return Optional.of(Bitmap.createBitmap(source, x, y, width, height, m, filter));
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "createBitmap occur illegalargumentexception");
        } catch (Exception e) {
            Logger.err(TAG, "createBitmap occur exception");
        }
        return Optional.empty();
    }

    /**
     * create new bitmap
     *
     * @param width bitmap width
     * @param height bitmap height
     * @param config Bitmap.Config RGBA8888
     * @return Optional<Bitmap>
     *
     */
    public static Optional<Bitmap> createBitmap(int width, int height, Bitmap.Config config) {
        // Defaults hasAlpha to true.
        return createBitmap(width, height, config, true);
    }

    /**
     * create new bitmap
     *
     * @param width bitmap width
     * @param height bitmap height
     * @param config Bitmap.Config RGBA8888
     * @param hasAlpha alpha
     * @return Optional<Bitmap>
     *
     */
    public static Optional<Bitmap> createBitmap(int width, int height, Bitmap.Config config, boolean hasAlpha) {
        // Passes no DisplayMetrics, so no display density is applied.
        return createBitmap(null, width, height, config, hasAlpha);
    }

    /**
     * create new bitmap
     *
     * @param display DisplayMetrics
     * @param width bitmap width
     * @param height bitmap height
     * @param config Bitmap.Config RGBA8888
     * @param hasAlpha alpha
     * @return Optional<Bitmap>
     *
     */
    public static Optional<Bitmap> createBitmap(DisplayMetrics display, int width, int height,
                                                Bitmap.Config config, boolean hasAlpha) {
        // Fixes the color space to sRGB.
        return createBitmap(display, width, height, config, hasAlpha, ColorSpace.get(ColorSpace.Named.SRGB));
    }

    /**
     * create new bitmap
     *
     * @param display DisplayMetrics
     * @param width bitmap width
     * @param height bitmap height
     * @param config Bitmap.Config RGBA8888
     * @param hasAlpha alpha
     * @param colorSpace ColorSpace
     * @return Optional<Bitmap>
     *
     */
    public static Optional<Bitmap> createBitmap(DisplayMetrics display, int width, int height,
                                                Bitmap.Config config, boolean hasAlpha, ColorSpace colorSpace) {
        // Same size gate as the source-based overload; every createBitmap path without a source
        // bitmap ends here.
        if (checkWidthHeight(width, height)) {
            Logger.err(TAG, "createBitmap with config width or height is invalid");
            return Optional.empty();
        }

        try {
            return Optional.of(Bitmap.createBitmap(display, width, height, config, hasAlpha, colorSpace));
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "createBitmap with config occur illegalargumentexception");
        } catch (Exception e) {
            Logger.err(TAG, "createBitmap with config occur exception");
        }
        return Optional.empty();
    }

    private static boolean checkWidthHeight(int width, int height) {
        return (width <= 0 || height <= 0);
    }

    /**
     * Get bitmap from the view tree
     *
     * @param view input view
     * @return bitmap of the view
     */
    public static Optional<Bitmap> getBitmapFromView(View view) {
        if (view == null) {
            return Optional.empty();
        }
        // Form host views supply their own content bitmap instead of being drawn here.
        if (view instanceof AbilityFormHostView) {
            return ((AbilityFormHostView) view).getHostViewContentBitmap();
        }

        // Uses the measured size, so a view that has not been measured has zero sides and yields
        // empty.
        Bitmap bitmap = createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
            Bitmap.Config.ARGB_8888).orElse(null);
        if (bitmap == null) {
            return Optional.empty();
        }

        // Draws the view and its children into the new bitmap at the view's own origin.
        view.draw(new Canvas(bitmap));
        return Optional.of(bitmap);
    }

    /**
     * Get bitmap from icon cache
     *
     * @param info shortcut info
     * @return Bitmap
     */
    public static Bitmap getIconFromIconCacheFirst(final ShortcutInfo info) {
        Bitmap bitmap = null;
        if (info == null) {
            return null;
        }

        // The cache lookup, keyed by intent and user, comes first; the item's own icon is used
        // only when there is no active application or cache, or the cache returns null.
        if (LauncherApplication.getActiveInstance() != null &&
            LauncherApplication.getActiveInstance().getIconCache() != null) {
            bitmap = LauncherApplication.getActiveInstance().getIconCache().getIcon(info.getIntent(), info.mUser);
        }

        if (bitmap == null) {
           bitmap = info.getIcon();
        }

        return bitmap;
    }

    /**
     * Convert Drawable to Bitmap
     *
     * @param drawable the Drawable will be convert to Bitmap.
     * @return The converted Bitmap.
     */
    public static Bitmap bitmapToDrawable(Drawable drawable) {
        Bitmap bitmap = null;
        // Despite its name, this turns a drawable into a bitmap: vector drawables are rasterized
        // by DrawableUtil, bitmap drawables hand back their bitmap, and any other type, null
        // included, gives null.
        if (drawable instanceof VectorDrawable) {
            bitmap = DrawableUtil.changeVectorDrawableToBitmap(drawable);
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            Logger.verbose(TAG, "this type of drawable cannot convert to bitmap");
        }
        return bitmap;
    }

    /**
     * Get bitmap from shortcut info
     *
     * @param info shortcut info
     * @param iconCache IconCache
     * @return Bitmap
     */
    public static Bitmap getShortcutBitmap(ShortcutInfo info, IconCache iconCache) {
        Bitmap bitmap = null;
        if (info == null || iconCache == null) {
            return bitmap;
        }
        // Combination shortcuts build a new bitmap from their two shortcuts and layout, bypassing
        // the cache.
        if (info instanceof CombinationShortcutInfo) {
            CombinationShortcutInfo combInfo = (CombinationShortcutInfo) info;
            bitmap = LauncherIcons.createCombinationShortcutBitmap(combInfo.getPrimShortcut(),
                    combInfo.getSecShortcut(),
                    combInfo.getCombIconLayout());
        } else {
            bitmap = iconCache.getIcon(info.getIntent(), info.getUser());
            // A cache hit equal to the user's default icon is turned into null, so callers see the
            // real icon as not loaded.
            if (bitmap != null && bitmap.equals(iconCache.getDefaultIcon(info.getUser()))) {
                bitmap = null;
                Logger.warn(TAG, String.format(Locale.ENGLISH,"Reload icon meet default icon=%s", info));
            }
        }
        return bitmap;
    }

    /**
     * Get a bitmap with zooming processing
     *
     * @param textView the object of BubbleTextView
     * @param targetWidth the bitmap width after zooming
     * @return the bitmap
     */
    public static Optional<Bitmap> getBubbleTextViewBitmap(BubbleTextView textView, int targetWidth) {
        if (textView == null) {
            return Optional.empty();
        }
        Bitmap blurBitmap;
        // Items inside a card folder are rendered at that folder's cell icon size; when no
        // calculator is found the method returns empty rather than guess a size.
        if (CardFolderUtils.isInCardFolder(textView)) {
            CardFolderCalculator calculator = CardFolderUtils.getCardFolderCalculatorByTextView(textView);
            if (calculator == null) {
                return Optional.empty();
            }
            blurBitmap = GraphicUtil.drawableToBitmap(textView.getIcon(),calculator.getCardFolderCellIconSize());
        } else {
            blurBitmap = GraphicUtil.drawableToBitmap(textView.getIcon());
        }
        if (blurBitmap == null) {
            Logger.err(TAG, "getBlurBitmap failed.");
            return Optional.empty();
        }
        if (targetWidth != blurBitmap.getWidth()) {
            Matrix matrix = new Matrix();
            // Uniform scale taken from the width alone, e.g. a target of 96 on a 192x160 bitmap
            // gives 0.5 and a 96x80 result, so the aspect ratio is kept.
            float scale = (float) targetWidth / blurBitmap.getWidth();
            matrix.setScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(blurBitmap, 0, 0, blurBitmap.getWidth(),
                blurBitmap.getHeight(), matrix, true);
            // A null scaled result falls back to the unscaled bitmap.
            if (scaledBitmap != null) {
                return Optional.of(scaledBitmap);
            }
        }
        return Optional.of(blurBitmap);
    }

    /**
     * Set bitmap to fastBitmapDrawable of bubbleTextView scaled to iconSize
     *
     * @param textView the object of BubbleTextView
     *
     */
    public static void checkBubbleTextViewIcon(BubbleTextView textView) {
        if (textView == null) {
            return;
        }

        Drawable drawable = textView.getIcon();
        int iconSize = textView.getIconSize();
        // Only a FastBitmapDrawable whose intrinsic width differs from the view's icon size is
        // touched; other drawables are left as they are.
        if (drawable != null
                && drawable.getIntrinsicWidth() != iconSize
                && drawable instanceof FastBitmapDrawable) {
            FastBitmapDrawable fbDrawable = (FastBitmapDrawable) drawable;

            Bitmap bitmap = fbDrawable.getBitmap();
            if (bitmap == null) {
                return;
            }

            // zoomIfNeed returns an iconSize square; the same drawable object is then set on the
            // view again after its bitmap is swapped.
            bitmap = zoomIfNeed(bitmap, iconSize);
            if (bitmap == null) {
                return;
            }

            fbDrawable.setBitmap(bitmap);
            textView.setIcon(drawable);
        }
    }

    /**
     * check adaptive icon is valid
     *
     * @param adaptiveIconDrawable adaptive icon drawable
     * @return boolean
     */
    public static boolean checkAdaptiveIconValid(AdaptiveIconDrawable adaptiveIconDrawable) {
        // Same test as isValidAdaptiveIcon for a typed argument, but it logs which part is
        // missing.
        if (adaptiveIconDrawable == null) {
            Logger.warn(TAG, "checkAdaptiveIconValid failed. adaptiveIconDrawable is null.");
            return false;
        }
        if (adaptiveIconDrawable.getBackground() == null) {
            Logger.warn(TAG, "checkAdaptiveIconValid failed. None background.");
            return  false;
        }
        if (adaptiveIconDrawable.getForeground() == null) {
            Logger.warn(TAG, "checkAdaptiveIconValid failed. None foreground.");
            return  false;
        }
        return true;
    }

    /**
     * get transparent diagonal length
     *
     * @param bitmap origin bitmap
     * @return float diagonal length
     */
    public static float getTransparentDiagonal(final Bitmap bitmap) {
        if (!GraphicUtil.isBitmapLegal(bitmap)) {
            Logger.warn(TAG, "Bitmap is null or is Recycled");
            return 0;
        }

        // Non-square bitmaps are rejected because the diagonal walk uses one index for both x and
        // y.
        if (bitmap.getWidth() != bitmap.getHeight()) {
            Logger.warn(TAG, "Bitmap is incorrect!");
            return 0;
        }

        // Walks the main diagonal from the top-left. Since alpha is never negative, the running
        // sum turns non-zero at the first pixel with any alpha, and that index times
        // CommonUtils.SQUARE_TWO is returned. E.g. a first visible pixel at (12, 12) gives 12 *
        // SQUARE_TWO, while a visible (0, 0) or a fully transparent diagonal both give 0.
        int totalAlpha = 0;
        for (int index = 0; index < bitmap.getWidth(); index++) {
            totalAlpha += Color.alpha(bitmap.getPixel(index, index));
            if (totalAlpha != 0) {
                return (float) (CommonUtils.SQUARE_TWO * index);
            }
        }
        return 0;
    }

    /**
     * Calculate the corner radius of the icon in the bitmap
     *
     * @param bitmap input Bitmap
     * @return float corner radius
     */
    public static float calcBitmapCornerRadius(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }

        final double hyalineWidth = LauncherAnimUtils.getIconHyalineWidth(bitmap);
        final double diagonal = getTransparentDiagonal(bitmap);

        // Subtracts hyalineWidth times SQUARE_TWO from the diagonal gap found by
        // getTransparentDiagonal and divides by SQUARE_TWO minus one; a gap of exactly
        // hyalineWidth * SQUARE_TWO gives radius 0, and a larger gap gives a larger radius.
        return (float)((diagonal - hyalineWidth * CommonUtils.SQUARE_TWO)
                / (CommonUtils.SQUARE_TWO - 1));
    }
}
