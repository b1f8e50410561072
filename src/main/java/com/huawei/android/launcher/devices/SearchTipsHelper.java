package com.huawei.android.launcher.devices;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SearchTipsHelper: some operations on search tips
 *
 */
public class SearchTipsHelper {
    /**
     * Created eagerly when the class loads; the helper holds no state of its own, and the count
     * lives in shared preferences.
     */
    private static SearchTipsHelper sSearchTipsHelper = new SearchTipsHelper();

    private SearchTipsHelper() {
    }

    /**
     * Get times the tip has been clicked
     *
     * @param context Context
     * @return times
     */
    public int getTipsClickCount(Context context) {
        if (context == null) {
            // A null context reads as zero clicks, so isOverMaxCount is then false.
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        return sp.getInt("search_tips", 0);
    }

    /**
     * whether tip's click count reached threshold
     *
     * @param context Context
     * @return result
     */
    public boolean isOverMaxCount(Context context) {
        // The third click reaches the limit: counts 0, 1 and 2 are below it, and 3 or more are
        // over.
        return getTipsClickCount(context) >= 3;
    }

    /**
     * record click operation on tips
     *
     * @param context Context
     */
    public void incrementTipsClickCount(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        int num = sp.getInt("search_tips", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("search_tips", num + 1);
        // commit() writes synchronously, so the new count is stored before this method returns.
        editor.commit();
    }

    /**
     * instance
     *
     * @return SearchTipsHelper
     */
    public static SearchTipsHelper getInstance() {
        return sSearchTipsHelper;
    }
}
