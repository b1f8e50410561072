/*
 * Holds one process-wide list of orientation adjustments, read once from a bundled XML resource,
 * and merges it with lists that callers supply. The first getInstance call parses the resource
 * through parseDefaultOrientationAdjustment and parseItem, and the list never changes after that.
 * Both public getters return new lists, so callers cannot alter it. appendCloudList applies each
 * incoming entry as an add or a remove against a set seeded from the local list.
 */
package com.huawei.android.launcher.superlauncher.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.superlauncher.R;
import com.huawei.android.launcher.superlauncher.entity.OrientationAdjustment;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SuperLauncherOrientationAdjustment {
    private static final String TAG = "SuperLauncherOrientationAdjustment";

    /**
     * volatile makes a fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile SuperLauncherOrientationAdjustment sManager;

    /**
     * Set once in the constructor. It may be the immutable empty list when parsing fails, which is
     * one reason callers only get copies.
     */
    private final List<OrientationAdjustment> mOrientationAdjustments;

    private SuperLauncherOrientationAdjustment(Context context) {
        mOrientationAdjustments = parseDefaultOrientationAdjustment(context);
        Logger.info(TAG, "SuperLauncherOrientationAdjustment: size " + mOrientationAdjustments.size());
    }

    /**
     * Get the instance
     *
     * @param context android.content.Context
     * @return instance of this class
     */
    public static SuperLauncherOrientationAdjustment getInstance(Context context) {
        // The outer check skips the lock once the instance exists, and the inner one stops two
        // threads that both saw null from parsing twice. Only the first caller's context is used;
        // later contexts are ignored.
        if (sManager == null) {
            synchronized (SuperLauncherOrientationAdjustment.class) {
                if (sManager == null) {
                    sManager = new SuperLauncherOrientationAdjustment(context);
                }
            }
        }
        return sManager;
    }

    /**
     * getOrientationAdjustments
     *
     * @return a copy of the local orientation adjustments
     */
    public List<OrientationAdjustment> getOrientationAdjustments() {
        List<OrientationAdjustment> localAdjustments = new ArrayList<>(mOrientationAdjustments);
        return localAdjustments;
    }

    /**
     * append cloud list
     *
     * @param adjustments cloud adjustments
     * @return local orientation adjustments merged with cloud orientation adjustments,
     *         or only the local ones if the cloud list is null or empty
     */
    public List<OrientationAdjustment> appendCloudList(List<OrientationAdjustment> adjustments) {
        if (adjustments == null || adjustments.isEmpty()) {
            return getOrientationAdjustments();
        }
        // Seeding a HashSet means entries collapse only as far as OrientationAdjustment's equals
        // and hashCode treat them as equal. The returned order does not follow either list.
        Set<OrientationAdjustment> adjustmentSet = new HashSet<>(mOrientationAdjustments);
        for (OrientationAdjustment adjustment : adjustments) {
            String tag = adjustment.getOptions();
            // Entries apply in list order: "0" adds, "1" removes, and any other option is skipped.
            // For example, a cloud "1" entry with version 2, index 1, package p and element e
            // removes every item with those four values, whatever its other fields hold.
            switch (tag) {
                case "0":
                    adjustmentSet.add(adjustment);
                    break;
                case "1":
                    adjustmentSet.removeIf(item -> item.getVersion() == adjustment.getVersion()
                            && item.getIndex() == adjustment.getIndex()
                            && Objects.equals(item.getPackageName(), adjustment.getPackageName())
                            && Objects.equals(item.getElement(), adjustment.getElement()));
                    break;
                default:
                    break;
            }
        }
        return new ArrayList<>(adjustmentSet);
    }

    private List<OrientationAdjustment> parseDefaultOrientationAdjustment(Context context) {
        try (XmlResourceParser parser = context.getResources().getXml(
                R.xml.super_launcher_orientation_adjustment)) {
            List<OrientationAdjustment> adjustments = new LinkedList<>();
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Only start tags named item are read; other tags and their text are passed
                    // over.
                    if ("item".equals(parser.getName())) {
                        parseItem(context, parser).ifPresent(adjustments::add);
                    }
                }
            }
            Logger.info(TAG, "parseDefaultOrientationAdjustment: " + adjustments.size());
            return adjustments;
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "parseDefaultOrientationAdjustment: XmlPullParserException");
        } catch (Exception e) {
            Logger.err(TAG, "parseDefaultOrientationAdjustment: Exception");
        }
        // Any parse error discards the items read so far and leaves the manager with an empty
        // local list.
        return Collections.emptyList();
    }

    private Optional<OrientationAdjustment> parseItem(Context context, XmlPullParser parser) {
        // The attribute set reads the parser's current start tag, so this must be called while the
        // parser is on an item tag.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        TypedArray typedArray = context.getResources().obtainAttributes(attrs, R.styleable.OrientationAdjustment);
        String packageName = typedArray.getString(R.styleable.OrientationAdjustment_package_name);
        int version = typedArray.getInteger(R.styleable.OrientationAdjustment_version, 0);
        int index = typedArray.getInteger(R.styleable.OrientationAdjustment_index, 0);
        String element = typedArray.getString(R.styleable.OrientationAdjustment_element);
        typedArray.recycle();

        // A missing version or index defaults to 0 and passes. An empty package or element, or a
        // negative number, drops the item.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(element) || version < 0 || index < 0) {
            Logger.warn(TAG, "parseItem: invalid");
            return Optional.empty();
        }

        // Local items carry option "0", the same value that appendCloudList treats as an add.
        OrientationAdjustment adjustment = new OrientationAdjustment(
                "orientation_adjustment", packageName, "0");
        adjustment.setVersion(version);
        adjustment.setIndex(index);
        adjustment.setElement(element);
        return Optional.of(adjustment);
    }
}
