/*
 * Holds two public int constants, firstId and secondId, in a final class.
 */
package com.garvotia.android.multi.sdk.max;

public final class R$id {
    /**
     * Being static final with constant initializers, these values get copied into callers, so
     * changes require recompiling them.
     */
    public final static int firstId = 2131362097;

    public final static int secondId = 2131362147;

    public R$id() {
        super();
    }
}
