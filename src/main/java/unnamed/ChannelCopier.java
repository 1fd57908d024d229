/*
 * Copies a readable channel into a file channel, forces the written content to storage, then
 * closes both channels.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class ChannelCopier {
    @SuppressLint("LambdaLast")
    public static void copyChannel(ReadableByteChannel in, FileChannel out) throws IOException {
        try {
            // Writes from file position 0, with Long.MAX_VALUE as the upper limit on the bytes
            // transferred.
            out.transferFrom(in, 0, Long.MAX_VALUE);
            out.force(false);
        } finally {
            in.close();
            out.close();
        }
    }
}
