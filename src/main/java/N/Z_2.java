/*
 * Wraps an array, without copying, as a little-endian ByteBuffer.
 */
package N;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian byte buffers.
 */
public class Z_2 {
    public static ByteBuffer wrap(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
