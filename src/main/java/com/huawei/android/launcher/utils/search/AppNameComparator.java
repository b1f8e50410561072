/*
 * Orders items by how their titles relate to a query string, for sorting search results. The
 * constructor builds one comparator lambda that reads the mutable query field.
 * getAppNameComparator must set the query before sorting, and a later call changes the order of
 * any comparator already handed out. Null items and null or blank titles sort last and an exact
 * match sorts first. Titles containing the query come next, ordered by earliest position; the rest
 * follow in Collator order, with titles that start with a letter or digit ahead.
 */
package com.huawei.android.launcher.utils.search;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Sort by apps name.
 *
 * @param <T>
 *            T
 */
public class AppNameComparator<T extends TitleProvider> {
    // Query string the titles are ranked against
    private String mQueryStr = "";

    private final Collator mCollator;

    private final Comparator<T> mAppNameComparator;

    public AppNameComparator() {
        mCollator = Collator.getInstance();
        // Example with query "ma": "Maps" contains it at index 0 and "Gmail" at index 1, so Maps
        // sorts first, and "Clock" lacks it and sorts after both.
        mAppNameComparator = (a, b) -> {
            // May happened null point exception if not use collator object
            if (mCollator == null || a == null || b == null) {
                // Null items and null or blank titles sort last; two of them compare as equal.
                return (a == null ? 1 : 0) - (b == null ? 1 : 0);
            }

            final CharSequence titleA = a.getTitle();
            final CharSequence titleB = b.getTitle();
            if (titleA == null || titleB == null) {
                return (titleA == null ? 1 : 0) - (titleB == null ? 1 : 0);
            }

            if (isEqual(titleA, titleB)) {
                return 0;
            }

            final String vTitleA = titleA.toString().trim();
            final String vTitleB = titleB.toString().trim();
            if (TextUtils.isEmpty(vTitleA) || TextUtils.isEmpty(vTitleB)) {
                return (TextUtils.isEmpty(vTitleA) ? 1 : 0) - (TextUtils.isEmpty(vTitleB) ? 1 : 0);
            }
            // The exact check is case-sensitive against the trimmed title, while the containment
            // check below ignores case.
            if (vTitleA.equals(mQueryStr)) {
                return -1;
            }
            if (vTitleB.equals(mQueryStr)) {
                return 1;
            }

            int indexAInTitle = vTitleA.toLowerCase(Locale.getDefault())
                    .indexOf(mQueryStr.toLowerCase(Locale.getDefault()));
            int indexBInTitle = vTitleB.toLowerCase(Locale.getDefault())
                    .indexOf(mQueryStr.toLowerCase(Locale.getDefault()));
            // Equal indices mean both titles contain the query at the same spot, ranked by plain
            // Collator order, or both lack it, ranked by Collator with the letter-and-digit-first
            // adjustment.
            if(indexAInTitle == indexBInTitle) {
                if(indexAInTitle != -1) {
                    return isIndexEqual(vTitleA, vTitleB);
                } else {
                    return getResult(vTitleA, vTitleB, mCollator.compare(vTitleA, vTitleB));
                }
            }
            return isIndexNotEqual(indexAInTitle,indexBInTitle);
        };
    }
    private boolean isEqual(CharSequence titleA, CharSequence titleB) {
        return (TextUtils.isEmpty(titleA) && TextUtils.isEmpty(titleB)) || titleA.equals(titleB);
    }

    private int getResult(String vTitleA, String vTitleB, int compare) {
        // Only an exact 1 or -1 from the Collator is adjusted, so that a title starting with an
        // ASCII letter or digit goes ahead of one that does not.
        if (compare == 1 &&  vTitleA.length() > 0 && vTitleB.length() > 0
                && isMatch(vTitleA.substring(0, 1)) && !isMatch(vTitleB.substring(0, 1))) {
            // A begins with [0-9a-zA-Z] and B does not, so A sorts first
            compare = -1;
        } else if (compare == -1 && vTitleA.length() > 0 && vTitleB.length() > 0
                && !isMatch(vTitleA.substring(0, 1)) && isMatch(vTitleB.substring(0, 1))) {
            // B begins with [0-9a-zA-Z] and A does not, so B sorts first
            compare = 1;
        }
        return compare;
    }

    private int isIndexEqual(String pinyinTitleA, String pinyinTitleB) {
        return mCollator.compare(pinyinTitleA, pinyinTitleB);
    }
    private boolean isMatch(String pintyinTitleA) {
        Pattern patternCharacters = null;
        try {
            patternCharacters = Pattern.compile("^[0-9a-zA-Z]");
        } catch (Exception e) {
            Logger.err("AppNameComparator ", "Can't get pattern for [^[0-9a-zA-Z]]", e);
        }
        return patternCharacters != null && pintyinTitleA != null && patternCharacters.matcher(pintyinTitleA).matches();
    }
    private int isIndexNotEqual( int indexAInTitle,int indexBInTitle) {
        int ret = 1;
        // Called only with unequal indices. A -1 means the query is absent, so that title goes
        // after; otherwise the smaller index goes first.
        if (indexAInTitle == -1) {
            ret = 1;
        } else if (indexBInTitle == -1) {
            ret = -1;
        } else if (indexAInTitle <= indexBInTitle) {
            ret = -1;
        } else {
            ret = 1;
        }
        return ret;
    }

    /** Take the {@param query} string and return the app name comparator ranking against it */
    public Comparator<T> getAppNameComparator(String queryStr) {
        mQueryStr = queryStr;
        return mAppNameComparator;
    }
}
