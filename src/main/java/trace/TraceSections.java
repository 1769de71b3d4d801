/*
 * Thin static wrappers over Android's Trace calls that begin and end a section.
 */
package trace;

import android.os.Trace;

public final class TraceSections {
    public static void endSection() {
        Trace.endSection();
    }

    public static void beginSection(String name) {
        Trace.beginSection(name);
    }
}
