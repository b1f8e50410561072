/*
 * Orders widget names by their locale section labels using a default-locale Collator, with empty
 * names and names without a label placed last. When two labels collate equal, compareTitles breaks
 * the tie by putting names that start with an ASCII letter or digit first, then collating the full
 * names.
 */
package com.huawei.android.launcher.abilityformmanager.utils;

import android.text.TextUtils;

import com.huawei.android.launcher.alphaindex.SectionLocaleUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Comparator for widget names, ordered by their section labels
 *
 */
public class WidgetNameComparator implements Comparator<String> {
    private final Collator mCollator;

    /**
     * WidgetNameComparator
     */
    public WidgetNameComparator() {
        mCollator = Collator.getInstance();
    }

    @Override
    public int compare(String a, String b) {
        // Empty or null names sort after every non-empty name, and two empty names count as equal.
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return 0;
        }
        if (TextUtils.isEmpty(a)) {
            return 1;
        }
        if (TextUtils.isEmpty(b)) {
            return -1;
        }
        SectionLocaleUtils sectionLocaleUtils = SectionLocaleUtils.getInstance();
        String keyA = sectionLocaleUtils.getLabel(a);
        String keyB = sectionLocaleUtils.getLabel(b);
        // A name whose label is empty goes after any labelled name, following the same rule as
        // empty names.
        if ("".equals(keyA) && "".equals(keyB)) {
            return 0;
        }
        if ("".equals(keyA)) {
            return 1;
        } else if ("".equals(keyB)) {
            return -1;
        }

        int result = mCollator.compare(keyA, keyB);
        /* add the compare for the same key words */
        if (result == 0) {
            result = compareTitles(a, b);
        }
        return result;
    }

    private int compareTitles(String a, String b) {
        int alenmatch = 0;
        int blenmatch = 0;
        // Only the first character is tested, so "3D Clock" matches while "_Clock" does not; if
        // both names match or neither does, the full names are collated.
        if (a.length() > 0 && isMatch(a.substring(0, 1))) {
            alenmatch = 1;
        }
        if (b.length() > 0 && isMatch(b.substring(0, 1))) {
            blenmatch = 1;
        }
        /* the letter/number is the first */
        if (alenmatch != 0 && blenmatch == 0) {
            return -1;
        } else if (alenmatch == 0 && blenmatch != 0) {
            return 1;
        } else {
            return mCollator.compare(a, b);
        }
    }

    private boolean isMatch(String srcStr) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z]");
        if (srcStr != null) {
            return pattern.matcher(srcStr).matches();
        } else {
            return false;
        }
    }
}
