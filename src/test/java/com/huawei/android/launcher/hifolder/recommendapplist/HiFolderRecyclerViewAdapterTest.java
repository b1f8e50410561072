/*
 * Checks that the recommended-apps adapter builds a fresh holder on each create call for the
 * loading-row view type.
 */
package com.huawei.android.launcher.hifolder.recommendapplist;

import static org.junit.Assert.assertNotSame;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recommended apps list's loading row.
 */
@RunWith(RobolectricTestRunner.class)
public class HiFolderRecyclerViewAdapterTest {
    @Test
    public void eachLoadingRowRequestGetsItsOwnHolder() {
        HiFolderRecyclerViewAdapter adapter =
                new HiFolderRecyclerViewAdapter(RuntimeEnvironment.getApplication(), null);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // The view type value the adapter is expected to map to its loading row; the adapter here
        // is built with null as its second argument.
        int loadingRow = 1000001;
        assertNotSame(adapter.onCreateViewHolder(list, loadingRow), adapter.onCreateViewHolder(list, loadingRow));
    }
}
