/*
 * Tells the inherited layout loading which country layout XML elements it handles. It maps
 * "insert_favorite" and "replace_favorite" to their parsers, and each parser gets this loader's
 * database parameters and a true flag.
 */
package com.huawei.launcher.cust.followcountry;

import android.util.ArrayMap;

import com.huawei.launcher.cust.followcountry.parser.InsertFavoriteParser;
import com.huawei.launcher.cust.followcountry.parser.ReplaceFavoriteParser;
import com.huawei.launcher.cust.layoutparser.DatabaseParam;
import com.huawei.launcher.cust.layoutparser.LayoutLoader;
import com.huawei.launcher.cust.layoutparser.parser.TagParser;

import java.util.Map;

/**
 * parser xml files to get country layout element list
 *
 */
public class CountryLayoutLoader extends LayoutLoader {
    public CountryLayoutLoader(DatabaseParam dbParam) {
        super(dbParam);
    }

    @Override
    public Map<String, TagParser> getLayoutElementsMap() {
        // A fresh map is built on each call.
        Map<String, TagParser> parsers = new ArrayMap<>(8);
        parsers.put("insert_favorite", new InsertFavoriteParser(mDatabaseParam, true));
        parsers.put("replace_favorite", new ReplaceFavoriteParser(mDatabaseParam, true));
        return parsers;
    }
}
