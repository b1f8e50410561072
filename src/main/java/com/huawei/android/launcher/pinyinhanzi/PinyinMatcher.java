package com.huawei.android.launcher.pinyinhanzi;

import java.util.List;

/**
 * Matches a typed query against a title's reading (its syllables separated by spaces, as
 * HanziToPinyin's tokens give them): the query is typed as the beginnings of consecutive
 * syllables, whole or in part, from any syllable on. "wx", "weix" and "weixin" all find "wei xin",
 * as does "xin"; "eixin" does not.
 */
public final class PinyinMatcher {
    private static final int NOT_FOUND = -1;

    private PinyinMatcher() {
    }

    /**
     * Where in source the query's match begins, or -1.
     *
     * @param source the reading, its syllables separated by spaces
     * @param query the query; spaces in it are skipped
     * @param queryLength how many characters of the query are to be matched
     * @param matchedSyllables when not null, receives the index of each syllable the match runs through
     * @return the index in source of the first matched syllable, or -1
     */
    public static int matchName(String source, String query, int queryLength, List<Integer> matchedSyllables) {
        if (source == null || query == null) {
            return NOT_FOUND;
        }
        String letters = query.substring(0, Math.max(0, Math.min(queryLength, query.length()))).replace(" ", "");
        if (letters.isEmpty()) {
            return NOT_FOUND;
        }
        String[] syllables = source.trim().split("\\s+");
        int offset = 0;
        for (int start = 0; start < syllables.length; start++) {
            offset = source.indexOf(syllables[start], offset);
            if (matchFrom(syllables, start, letters, 0, matchedSyllables)) {
                return offset;
            }
            offset += syllables[start].length();
        }
        return NOT_FOUND;
    }

    public static boolean isMatcher(int queryIndex) {
        return queryIndex > NOT_FOUND;
    }

    /** Whether every character of the text is ASCII or a Chinese character. */
    public static boolean isAsciiOrChinese(String text) {
        if (text == null) {
            return false;
        }
        return text.codePoints().allMatch(c -> c < 0x80 || HanziToPinyin.isHan(c));
    }

    /** Where in source the query stands, both made by NameNormalizer, or -1. */
    public static int matchNormalizedName(String source, String query) {
        if (source == null || query == null || query.isEmpty()) {
            return NOT_FOUND;
        }
        return source.indexOf(query);
    }

    /** Whether letters from position at on are typed as beginnings of the syllables from index on. */
    private static boolean matchFrom(String[] syllables, int index, String letters, int at, List<Integer> matched) {
        if (at == letters.length()) {
            return true;
        }
        if (index == syllables.length) {
            return false;
        }
        String syllable = syllables[index];
        for (int count = Math.min(syllable.length(), letters.length() - at); count > 0; count--) {
            if (syllable.regionMatches(0, letters, at, count)
                    && matchFrom(syllables, index + 1, letters, at + count, matched)) {
                if (matched != null) {
                    matched.add(0, index);
                }
                return true;
            }
        }
        return false;
    }
}
