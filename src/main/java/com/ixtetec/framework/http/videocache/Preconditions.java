/*
 * Argument checks of the video cache: checkNotNull hands back a reference that must not be null.
 */
package com.ixtetec.framework.http.videocache;

final class Preconditions {

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
