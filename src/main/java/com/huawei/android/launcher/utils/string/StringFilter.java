/*
 * A predicate on strings that either accepts every input, including null, or accepts only members
 * of a given set.
 */
package com.huawei.android.launcher.utils.string;

import java.util.Set;

public abstract class StringFilter {
    private StringFilter() {
    }

    // Matches every string
    public static StringFilter matchesAll() {
        return new EmptyStringFilter();
    }

    /**
     * Checks membership in the given set on each call, so later changes to that set change the
     * result.
     */
    public static StringFilter of(final Set<String> validEntries) {
        return new StringFilter() {
            @Override
            public boolean matches(String string) {
                return validEntries.contains(string);
            }
        };
    }

    public abstract boolean matches(String string);

    private static class EmptyStringFilter extends StringFilter {
        @Override
        public boolean matches(String string) {
            return true;
        }
    }
}
