/*
 * Joins strings with a fixed separator; skipEmpty returns a copy whose overridden shouldSkip drops
 * null and empty parts before joining, so separators appear only between kept parts.
 */
package com.cyvirix.substruct.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Joiner {
    private final String separator;

    private Joiner(String separator) {
        // A null separator fails here with NullPointerException at construction.
        this.separator = MorePreconditions.checkNotNull(separator);
    }

    private Joiner(Joiner prototype) {
        this(prototype.separator);
    }

    public static Joiner forSeparator(String separator) {
        return new Joiner(separator);
    }

    public final String join(List<String> parts) {
        return appendJoined(new StringBuilder(), parts);
    }

    public final String join(String... parts) {
        return join(Arrays.asList(parts));
    }

    /**
     * Filtering runs before joining, so forSeparator(", ").skipEmpty().join("a", "", "b") gives
     * "a, b", while the plain joiner gives "a, , b"; an empty or fully skipped list gives an empty
     * string.
     */
    private String appendJoined(StringBuilder builder, List<String> parts) {
        MorePreconditions.checkNotNull(builder);
        List<String> joinedParts = new ArrayList<String>(parts.size());
        for (String part : parts) {
            if (!shouldSkip(part)) {
                joinedParts.add(part);
            }
        }
        Iterator<String> iterator = joinedParts.iterator();
        if (iterator.hasNext()) {
            builder.append(toCharSequence(iterator.next()));
            while (iterator.hasNext()) {
                builder.append(separator);
                builder.append(toCharSequence(iterator.next()));
            }
        }
        return builder.toString();
    }

    protected boolean shouldSkip(String part) {
        return false;
    }

    public final Joiner skipEmpty() {
        return new Joiner(this) {
            @Override
            protected final boolean shouldSkip(String part) {
                return Strings.isEmpty(part);
            }
        };
    }

    private static CharSequence toCharSequence(Object part) {
        // A null part reaching here throws NullPointerException; only skipEmpty joiners filter
        // nulls out first.
        MorePreconditions.checkNotNull(part);
        return (part instanceof CharSequence) ? (CharSequence) part : part.toString();
    }
}
