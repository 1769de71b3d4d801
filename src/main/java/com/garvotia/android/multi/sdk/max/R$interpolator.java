/*
 * Declares an empty final class with no fields, only a public constructor.
 */
package com.garvotia.android.multi.sdk.max;

public final class R$interpolator {
    public R$interpolator() {
        super();
    }
}
