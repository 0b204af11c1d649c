/*
 * Passes the given bytes to BaseByteSource and supplies default bytes encoded by StringCodec.
 */
package app.bytes;

final class FixedBytesSourceA extends BaseByteSource {
    
    FixedBytesSourceA(byte[] bytes) {
        super(bytes);
    }

    @Override protected final byte[] defaultBytes() { return StringCodec.toBytes(""); }
}
