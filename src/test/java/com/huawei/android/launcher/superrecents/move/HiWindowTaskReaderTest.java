package com.huawei.android.launcher.superrecents.move;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.superrecents.entity.HiWindowTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
public class HiWindowTaskReaderTest {
    /** Answers task 5 with one row that lacks the icon and secondary columns; other tasks get no row. */
    public static class TaskInfoProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only three columns exist, so any column the reader looks up beyond these is missing
            // from the cursor.
            MatrixCursor cursor = new MatrixCursor(
                    new String[] {"taskLabel", "applicationLabel", "sourceDeviceId"});
            // Task 5 gets the single row; any other id gets an empty cursor with the same columns.
            if ("5".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {"Inbox", "Mail", "pad-1"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // The authority string must be the one the reader's queries name, or resolver calls would
        // not reach query above.
        Robolectric.buildContentProvider(TaskInfoProvider.class)
                .create("com.huawei.ohos.hiwindow.windowshell.TaskInfoProvider");
    }

    private static Task task(int id) {
        // The first TaskKey argument is the task id, the value that reaches the provider as the
        // last path segment.
        return new Task(new Task.TaskKey(id, 1, new Intent(), null, 0, 0L));
    }

    @Test
    public void readsThePrimaryWindowAndLeavesMissingColumnsEmpty() {
        Optional<HiWindowTask> read = new HiWindowTaskReader()
                .getHiWindowTask(RuntimeEnvironment.getApplication(), task(5));

        // get() throws when the Optional is empty, so a missing row would fail here before any
        // field check.
        HiWindowTask info = read.get();
        assertEquals("Inbox", info.getPrimaryActivityLabel());
        // The description joins application label and task label with a space: "Mail" + " " +
        // "Inbox" gives "Mail Inbox".
        assertEquals("Mail Inbox", info.getPrimaryDescription());
        assertEquals("pad-1", info.getSourceDeviceId());
        // No icon column was supplied, so the icon comes back null rather than failing the read.
        assertNull(info.getPrimaryIcon());
    }

    @Test
    public void taskWithoutARowGivesNothing() {
        // Task 6 finds an empty cursor, so the reader yields no HiWindowTask at all rather than
        // one with blank fields.
        assertFalse(new HiWindowTaskReader()
                .getHiWindowTask(RuntimeEnvironment.getApplication(), task(6)).isPresent());
    }
}
