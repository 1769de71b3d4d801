/*
 * Declares an empty final class whose only member is a public no-argument constructor.
 */
package com.garvotia.android.multi.sdk.max;

public final class R$menu {
    public R$menu() {
        super();
    }
}
