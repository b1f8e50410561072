package com.huawei.android.launcher.pinyinhanzi;

import android.icu.text.Transliterator;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a title into tokens for the search of app names: each Chinese character is a token whose
 * target is its pinyin (without tones), and each run of other letters or digits is a token whose
 * target is the run itself. Spaces and punctuation separate tokens. The pinyin comes from ICU's
 * Han-Latin transliteration, which loads its tables when the instance is made.
 */
public class HanziToPinyin {
    private static final String TAG = "HanziToPinyin";

    private static HanziToPinyin sInstance;

    /** Null where the system has no Han-Latin transliteration: Chinese characters then stay as they are. */
    private final Transliterator mHanToLatin;

    /** The readings for names (surnames), which MultiPinyin offers as alternatives. */
    private final Transliterator mHanToLatinNames;

    private HanziToPinyin() {
        Transliterator hanToLatin = null;
        Transliterator hanToLatinNames = null;
        try {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-Ascii");
            hanToLatinNames = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii");
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "no Han-Latin transliteration: " + e.getMessage());
        }
        mHanToLatin = hanToLatin;
        mHanToLatinNames = hanToLatinNames;
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /** The title's tokens in order; an empty list for a null or empty title. */
    public ArrayList<Token> stringToTokenList(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        StringBuilder han = new StringBuilder();
        int i = 0;
        while (i < input.length()) {
            int codePoint = input.codePointAt(i);
            if (isHan(codePoint)) {
                addLatinToken(tokens, latin);
                han.appendCodePoint(codePoint);
            } else {
                addHanTokens(tokens, han);
                if (Character.isLetterOrDigit(codePoint)) {
                    latin.appendCodePoint(codePoint);
                } else {
                    addLatinToken(tokens, latin);
                }
            }
            i += Character.charCount(codePoint);
        }
        addLatinToken(tokens, latin);
        addHanTokens(tokens, han);
        return tokens;
    }

    /** The character's reading for names where it differs from its common reading, else null. */
    String getNameReading(String hanzi) {
        if (mHanToLatinNames == null) {
            return null;
        }
        String reading = mHanToLatinNames.transliterate(hanzi).trim();
        return reading.equals(toPinyin(hanzi)) ? null : reading;
    }

    static boolean isHan(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }

    private String toPinyin(String hanzi) {
        return mHanToLatin == null ? hanzi : mHanToLatin.transliterate(hanzi).trim();
    }

    private static void addLatinToken(List<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            tokens.add(new Token(latin.toString(), latin.toString()));
            latin.setLength(0);
        }
    }

    /**
     * A run of Chinese characters is transliterated whole, so that ICU can read a character by its
     * neighbours; where the syllables do not line up with the characters, each is read alone.
     */
    private void addHanTokens(List<Token> tokens, StringBuilder han) {
        if (han.length() == 0) {
            return;
        }
        String run = han.toString();
        han.setLength(0);
        String[] syllables = toPinyin(run).split("\\s+");
        int count = run.codePointCount(0, run.length());
        int index = 0;
        for (int i = 0; i < run.length(); ) {
            String hanzi = new String(Character.toChars(run.codePointAt(i)));
            tokens.add(new Token(hanzi, syllables.length == count ? syllables[index] : toPinyin(hanzi)));
            index++;
            i += hanzi.length();
        }
    }

    /** One token of a title: its source text and what the search matches it by. */
    public static class Token {
        private final String mSource;
        private final String mTarget;

        Token(String source, String target) {
            mSource = source;
            mTarget = target;
        }

        String getSource() {
            return mSource;
        }

        public String getTarget() {
            return mTarget;
        }
    }
}
