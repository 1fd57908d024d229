/*
 * Declares a byte buffer abstraction: single-byte and bulk reads and writes at offsets, copying
 * into another buffer, closing, and optional native-handle or NIO buffer access.
 */
package unnamed;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

public interface ByteBufferLike {
    byte getByte(int offset);
    int readBytes(int offset, byte[] buffer, int bufferOffset, int numBytes);
    void close();
    int writeBytes(int offset, byte[] buffer, int bufferOffset, int numBytes);
    void copyTo(int toCopy, ByteBufferLike other, int offset, int numBytes);
    long getNativeHandle() throws UnsupportedOperationException;
    @Nullable ByteBuffer getNioBuffer();
    boolean isClosed();
    int size();
    long getAllocatedSize();
}
