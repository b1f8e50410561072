/*
 * Small standalone helpers: one moves an XML pull parser onto its root element and checks that
 * element's name. Another lists a directory without ever returning null. A third caps a
 * CharSequence's length and removes text-size styling from it.
 */
package com.huawei.android.launcher.utils;

import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HideApiManager
 */
public class HideApiManager {
    /**
     * This one zero-length array is returned to every caller that gets no files; being empty, it
     * has nothing a caller could change.
     */
    private static final File[] EMPTY_FILES = new File[] {};

    /**
     * Advances to the first start tag and checks that its name is the expected one.
     */
    public static final void beginDocument(XmlPullParser xmlPullParser, String firstElementName) throws XmlPullParserException, IOException {
        if (xmlPullParser == null) {
            return;
        }
        int type;
        // Skips text, comments and other events; on success the parser is left on the root start
        // tag, ready for its attributes or children to be read.
        while ((type = xmlPullParser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {

            // Empty loop
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        if (!xmlPullParser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + xmlPullParser.getName() + ", expected " + firstElementName);
        }
    }

    /*
     * @param parentDir : directory to list
     * @return File Array, empty if nothing can be listed
     */
    public static File[] listFilesOrEmpty(File parentDir) {
        if (parentDir == null) {
            return EMPTY_FILES;
        }
        // listFiles yields null when the path is not a directory or cannot be read; that case maps
        // to the shared empty array.
        File[] files = parentDir.listFiles();
        if (files != null) {
            return files;
        }
        return EMPTY_FILES;
    }

    /*
     * Truncates the text and strips custom Parcelables and text size spans.
     *
     * @param text :
     * @return text
     */
    public static CharSequence safeCharSequence(CharSequence text) {
        if (text == null) {
            return text;
        }

        // 5 * 1024 = 5120 characters; a 6000-character text keeps its first 5120.
        final int STRING_MAX_LENGTH = 5 * 1024;
        if (text.length() > STRING_MAX_LENGTH) {
            text = text.subSequence(0, STRING_MAX_LENGTH);
        }
        // A Parcelable CharSequence becomes a plain String, which drops all its spans, not only
        // size spans.
        if (text instanceof Parcelable) {
            Logger.err("HideApiManager", "warning: " + text.getClass().getCanonicalName()
                + " instance is a custom Parcelable and not allowed in Notification");
            return text.toString();
        }
        return removeTextSizeSpans(text);
    }

    private static CharSequence removeTextSizeSpans(CharSequence charSequence) {
        if (charSequence instanceof Spanned) {
            Spanned spanned = (Spanned) charSequence;
            Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
            SpannableStringBuilder builder = new SpannableStringBuilder(spanned.toString());
            for (Object objSpan : spans) {
                Object span = objSpan;
                // Wrapped styles are unwrapped so the real span type is tested; spans kept as they
                // are get re-added as the original object, at the original start, end and flags.
                if (span instanceof CharacterStyle) {
                    span = ((CharacterStyle) span).getUnderlying();
                }
                if (span instanceof TextAppearanceSpan) {
                    TextAppearanceSpan textAppearanceSpan = (TextAppearanceSpan) span;
                    // The copy keeps family, style and colors but passes size -1, which the span
                    // does not apply, so the surrounding text size is used.
                    span = new TextAppearanceSpan(textAppearanceSpan.getFamily(), textAppearanceSpan
                        .getTextStyle(), -1, textAppearanceSpan.getTextColor(),
                        textAppearanceSpan.getLinkTextColor());
                } else if (span instanceof RelativeSizeSpan || span instanceof AbsoluteSizeSpan) {
                    continue;
                } else {
                    span = objSpan;
                }
                builder.setSpan(span, spanned.getSpanStart(objSpan), spanned.getSpanEnd(objSpan),
                    spanned.getSpanFlags(objSpan));
            }
            return builder;
        }
        return charSequence;
    }
}
