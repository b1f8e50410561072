/*
 * Decides whether an app title matches a search query and builds comparators that rank titles
 * against it. Pinyin matching converts the title to lower-cased, space-separated pinyin through
 * one shared, lazily created HanziToPinyin instance and runs PinyinMatcher on it, then on each
 * alternate reading from MultiPinyin. A separate path matches normalized text, but only for
 * queries that are neither ASCII nor Chinese. The only static state is the translator, which
 * setHanziToPinyin or the first conversion call fills in.
 */
package com.huawei.android.launcher.utils.search;

import com.huawei.android.launcher.pinyinhanzi.HanziToPinyin;
import com.huawei.android.launcher.pinyinhanzi.MultiPinyin;
import com.huawei.android.launcher.pinyinhanzi.NameNormalizer;
import com.huawei.android.launcher.pinyinhanzi.PinyinMatcher;
import com.huawei.android.launcher.utils.Logger;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Matching helpers for searching apps by title.
 *
 * @param <T>
 *            T
 */
public class AllAppsSearch<T extends TitleProvider> {
    private static final String SPACE_ASCII160 = String.valueOf((char) 160);

    /**
     * Shared by every instance and by the static methods, and filled lazily, so callers need not
     * call setHanziToPinyin first.
     */
    private static HanziToPinyin sTranslator;

    private final AppNameComparator<T> mAppNameComparator;

    public AllAppsSearch() {
        mAppNameComparator = new AppNameComparator<>();
    }

    /**
     * setHanziToPinyin
     */
    public void setHanziToPinyin() {
        sTranslator = HanziToPinyin.getInstance();
    }

    /**
     * Check query word by pinyin.
     *
     * @param title
     *            A title
     * @param usrQuery
     *            A query string
     * @return Check result
     */
    public static boolean isMatchPinyin(String title, String usrQuery) {
        if (title == null || usrQuery == null) {
            return false;
        }
        if (sTranslator == null) {
            sTranslator = HanziToPinyin.getInstance();
        }
        List<HanziToPinyin.Token> tokens = sTranslator.stringToTokenList(title);
        StringBuilder pinyinTitle = new StringBuilder();
        for (HanziToPinyin.Token token : tokens) {
            if (token == null) {
                continue;
            }
            // Each token target is followed by a space, giving the word-separated form that
            // PinyinMatcher searches, with a trailing space at the end.
            pinyinTitle.append(token.getTarget()).append(" ");
        }
        pinyinTitle = new StringBuilder(pinyinTitle.toString().toLowerCase(Locale.getDefault()));
        String queryLetter = usrQuery.toLowerCase(Locale.getDefault());
        // Both title and query are lower-cased before matching, so case never changes the result.
        int queryIndex = PinyinMatcher.matchName(pinyinTitle.toString(), queryLetter, usrQuery.length(), null);
        if (PinyinMatcher.isMatcher(queryIndex)) {
            return true;
        }

        // If the primary reading fails, each alternate pinyin string for the title is tried in
        // turn and the first match returns true; a null array means there are no alternates and no
        // match.
        final String[] multiPinyin = MultiPinyin.getMultiPinyin(title, pinyinTitle.toString(), false);
        if (multiPinyin == null) {
            return false;
        }
        for (String sourceStr : multiPinyin) {
            int multiQueryIndex = PinyinMatcher.matchName(sourceStr, queryLetter, usrQuery.length(), null);
            if (PinyinMatcher.isMatcher(multiQueryIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check query word by Chinese and English.
     *
     * @param title
     *            A title
     * @param usrQuery
     *            A query string
     * @return Check result
     */
    public static boolean isMatchNormalizedChar(String title, String usrQuery) {
        String sourceStr = null;
        String sourceStrQuery = null;

        // Normalization runs only when the query holds something other than ASCII or Chinese; for
        // an ASCII or Chinese query both strings stay null and the method returns false.
        if (!PinyinMatcher.isAsciiOrChinese(usrQuery)) {
            sourceStr = NameNormalizer.normalize(title);
            sourceStrQuery = NameNormalizer.normalize(usrQuery);
        }

        if (sourceStr == null || sourceStrQuery == null) {
            return false;
        } else {
            int queryIndex = PinyinMatcher.matchNormalizedName(sourceStr, sourceStrQuery);
            Logger.dbg("AllAppsSearch", " isMatchHanzi - usrQuery:" + usrQuery + "; queryIndex:" + queryIndex);
            Logger.dbg("AllAppsSearch", " isMatchHanzi: " + title + " - end");
            // Any non-negative index from matchNormalizedName counts as a match.
            if (queryIndex > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * convert input string to lower pinyin.
     *
     * @param source
     *            A string need to convert
     * @return pinyin string
     */
    public static String translationToPinyin(String source) {
        if (sTranslator == null) {
            sTranslator = HanziToPinyin.getInstance();
        }
        List<HanziToPinyin.Token> tokens = sTranslator.stringToTokenList(source);
        StringBuilder pinyinTitle = new StringBuilder();
        for (HanziToPinyin.Token token : tokens) {
            if (token == null) {
                continue;
            }
            pinyinTitle.append(token.getTarget()).append(" ");
        }
        // Same conversion as in isMatchPinyin, returned as lower-cased pinyin with a space after
        // each token.
        return pinyinTitle.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Whether is china local.
     *
     * @return is china local
     */
    public static boolean isChinaLocal() {
        String countryStr = Locale.getDefault().getCountry();
        // An empty country code, as in a language-only locale, is treated as China too.
        if (countryStr.length() == 0 || "CN".equalsIgnoreCase(countryStr)) {
            return true;
        } else {
            return false;
        }
    }

    /** Returns a comparator that ranks app titles against the {@param query} string */
    public Comparator<T> getNameComparator(String query) {
        // A fresh comparator is built per call, so comparators for different queries don't share
        // one query string.
        return new AppNameComparator<T>()
                .getAppNameComparator(query);
    }
}
