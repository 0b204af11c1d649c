package app.bytes;

/**
 * Holds a fixed byte array; subclasses name the bytes used when none are given.
 */
abstract class BaseByteSource {
    protected final byte[] bytes;

    /**
     * Keeps the caller's array itself, not a copy, so later changes to it show through.
     */
    BaseByteSource(byte[] bytes) {
        this.bytes = bytes;
    }

    protected abstract byte[] defaultBytes();
}
