/*
 * Reads one row per recents task from a HiWindow content provider, keyed by the task id, and turns
 * its columns into display data. getHiWindowTask builds a HiWindowTask from primary and secondary
 * icon and label columns. getDeviceSourceTips returns a single tips string, after HiWindowUtils
 * confirms that the task's top component is a HiWindow window shell. Both use two private column
 * readers that return empty when a column is absent. Both turn a null cursor, a cursor with no
 * row, or a security, argument or state exception from the query into an empty result.
 */
package com.huawei.android.launcher.superrecents.move;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.superrecents.entity.HiWindowTask;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Reads HiWindow task information from the HiWindow task info provider.
 */
public class HiWindowTaskReader {
    private static final String TAG = "HiWindowTaskReader";

    /**
     * Queries the primary and secondary window information of a HiWindow task.
     *
     * @param context context
     * @param task Task
     * @return the task information, or empty if it could not be read
     */
    public Optional<HiWindowTask> getHiWindowTask(Context context, Task task) {
        // A null context or task returns empty before any provider query is made.
        if (context == null || task == null) {
            Logger.info(TAG, "getHiWindowTask: invalid params");
            return Optional.empty();
        }
        ContentResolver resolver = context.getContentResolver();
        // The task id is appended as the last path segment, so a task with id 42 is queried at the
        // ".../tasks/42" path.
        Uri uri = Uri.parse("content://com.huawei.ohos.hiwindow.windowshell.TaskInfoProvider/tasks/" + task.key.id);
        // Try-with-resources closes the cursor on every return path, including the early empty
        // returns inside the block.
        try (
                Cursor result = resolver.query(uri, null, null, null, null)) {
            // moveToNext positions the cursor on its first row, and only that row is read; a
            // cursor with zero rows gives an empty result.
            if (result == null || !result.moveToNext()) {
                Logger.err(TAG, "getHiWindowTask, resolver.query return nothing");
                return Optional.empty();
            }

            // A missing or undecodable icon becomes a null drawable, and missing labels become
            // empty strings, so HiWindowTask always receives non-null label strings.
            Optional<Bitmap> primaryIconBitmap = getBitmapFromCursor(result, "taskIcon", "primary");
            Drawable primaryTaskIcon =
                    primaryIconBitmap.map(bitmap -> new BitmapDrawable(context.getResources(), bitmap)).orElse(null);
            String primaryTaskLabel =
                    getStringFromCursor(result, "taskLabel", "primary").orElse("");
            String primaryAppLabel =
                    getStringFromCursor(result, "applicationLabel", "primary").orElse("");
            Optional<Bitmap> secondaryIconBitmap =
                    getBitmapFromCursor(result, "secondaryTaskIcon", "secondary");
            Drawable secondaryTaskIcon =
                    secondaryIconBitmap.map(bitmap -> new BitmapDrawable(context.getResources(), bitmap)).orElse(null);
            String secondaryTaskLabel =
                    getStringFromCursor(result, "secondaryTaskLabel", "secondary").orElse("");
            String secondaryAppLabel =
                    getStringFromCursor(result, "secondaryApplicationLabel", "secondary").orElse("");
            String sourceDeviceId =
                    getStringFromCursor(result, "sourceDeviceId", "secondary").orElse("");
            HiWindowTask info = new HiWindowTask();
            info.setPrimary(primaryTaskIcon, primaryTaskLabel, primaryAppLabel, sourceDeviceId);
            info.setSecondary(secondaryTaskIcon, secondaryTaskLabel, secondaryAppLabel);
            return Optional.of(info);
        } catch (SecurityException | IllegalArgumentException | IllegalStateException e) {
            Logger.err(TAG, "getHiWindowTask: failed");
            return Optional.empty();
        }
    }

    /**
     * Queries the tips describing the source device of a HiWindow task.
     *
     * @param context context
     * @param task Task
     * @return the source device tips, or an empty string if unavailable
     */
    public static String getDeviceSourceTips(Context context, Task task) {
        if (context == null || task == null) {
            Logger.info(TAG, "getDeviceSourceTips: invalid params");
            return "";
        }
        // Tasks that are not HiWindow window shell tasks return an empty string without querying
        // the provider.
        if (!HiWindowUtils.isHiWindowTask(task)) {
            return "";
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.huawei.ohos.hiwindow.windowshell.TaskInfoProvider/tasks/" + task.key.id);
        try (Cursor result = resolver.query(uri, null, null, null, null)) {
            if (result == null || !result.moveToNext()) {
                Logger.err(TAG, "getDeviceSourceTips, resolver.query return nothing");
                return "";
            }
            String sourceDeviceTips =
                    getStringFromCursor(result, "sourceDeviceTips", "primary").orElse("");
            Logger.info(TAG,  "getDeviceSourceTips task:" + task + " tips: " + sourceDeviceTips);
            return sourceDeviceTips;
        } catch (SecurityException | IllegalArgumentException | IllegalStateException e) {
            Logger.err(TAG, "getDeviceSourceTips: failed");
            return "";
        }
    }

    // The column holds a Base64 encoded image.
    private static Optional<Bitmap> getBitmapFromCursor(Cursor result, String key,
            String windowInfoLabel) {
        // getColumnIndex returns -1 when the provider row has no such column, which is treated as
        // an absent value rather than an error.
        int columnIndex = result.getColumnIndex(key);
        if (columnIndex < 0) {
            Logger.warn(TAG, "getBitmapFromCursor: column not found for " + windowInfoLabel);
            return Optional.empty();
        }
        String encodedString = result.getString(columnIndex);
        if (TextUtils.isEmpty(encodedString)) {
            Logger.warn(TAG, "getBitmapFromCursor: empty string for " + windowInfoLabel);
            return Optional.empty();
        }
        // Base64.decode throws IllegalArgumentException on malformed input. That exception is not
        // caught here, so the caller's catch makes the whole lookup return empty, not just the
        // icon.
        byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image, which ofNullable
        // turns into an empty result.
        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        return Optional.ofNullable(bitmap);
    }

    private static Optional<String> getStringFromCursor(Cursor result, String key, String windowInfoLabel) {
        int columnIndex = result.getColumnIndex(key);
        if (columnIndex < 0) {
            Logger.warn(TAG, "getStringFromCursor: column not found for " + windowInfoLabel);
            return Optional.empty();
        }
        // getString can return null for a null column value; ofNullable maps that to empty, so the
        // callers' orElse default applies.
        return Optional.ofNullable(result.getString(columnIndex));
    }
}
