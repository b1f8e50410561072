package com.huawei.android.launcher.pinyinhanzi;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Brings a name to the form in which a search compares it: compatibility forms folded, accents
 * and other marks dropped, lowercase, letters and digits only ("Café-Bar" and "cafe bar" both
 * become "cafebar").
 */
public final class NameNormalizer {
    private NameNormalizer() {
    }

    /** The normalized name, or null for null. */
    public static String normalize(String name) {
        if (name == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(name, Normalizer.Form.NFKD);
        StringBuilder normalized = new StringBuilder(decomposed.length());
        decomposed.codePoints()
                .filter(Character::isLetterOrDigit)
                .forEach(normalized::appendCodePoint);
        return normalized.toString().toLowerCase(Locale.ROOT);
    }
}
