// Stand-in for the Smaato SDK's Sets.
package com.smaato.sdk.core.util.collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Sets {
    private Sets() {
    }

    @SafeVarargs
    public static <T> Set<T> toImmutableSetOf(T... items) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(items)));
    }
}
