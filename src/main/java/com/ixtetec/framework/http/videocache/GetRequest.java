/*
 * A GET request that the video cache's local proxy read from its socket: the byte offset its
 * Range header asks for ("Range: bytes=N-"), and whether it asked for one at all.
 */
package com.ixtetec.framework.http.videocache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GetRequest {

    private static final Pattern RANGE = Pattern.compile("range: *bytes=(\\d+)-", Pattern.CASE_INSENSITIVE);

    final long rangeOffset;
    final boolean partial;

    GetRequest(String request) {
        Matcher matcher = RANGE.matcher(request);
        this.partial = matcher.find();
        this.rangeOffset = partial ? Long.parseLong(matcher.group(1)) : 0;
    }
}
