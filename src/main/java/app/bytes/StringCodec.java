/*
 * Encodes text as UTF-8 bytes through one static helper; never instantiated.
 */
package app.bytes;

import java.nio.charset.StandardCharsets;

final class StringCodec {

    private StringCodec() {
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
