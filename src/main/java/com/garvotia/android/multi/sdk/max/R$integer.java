/*
 * Declares an empty final class holding nothing beyond a public no-argument constructor.
 */
package com.garvotia.android.multi.sdk.max;

public final class R$integer {
    public R$integer() {
        super();
    }
}
