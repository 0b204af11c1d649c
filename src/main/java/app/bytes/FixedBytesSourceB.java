/*
 * Extends BaseByteSource, forwarding constructor bytes and deriving its fallback bytes through
 * StringCodec.
 */
package app.bytes;

final class FixedBytesSourceB extends BaseByteSource {

    FixedBytesSourceB(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] defaultBytes() {
        return StringCodec.toBytes("");
    }
}
