/*
 * Declares an empty final class; its public constructor only calls Object's constructor.
 */
package com.garvotia.android.multi.sdk.max;

public final class R$dimen {
    public R$dimen() {
        super();
    }
}
