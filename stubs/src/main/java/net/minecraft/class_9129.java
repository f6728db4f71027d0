// Stand-in for Minecraft's packet byte buffer (intermediary class_9129); no registry here serves
// Minecraft.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class class_9129 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readIndex;

    public void writeInt(int value) {
        writeBytes(ByteBuffer.allocate(4).putInt(value).array());
    }

    public void writeBytes(byte[] bytes) {
        written.writeBytes(bytes);
    }

    public int readInt() {
        return ByteBuffer.wrap(readBytes(4)).getInt();
    }

    public byte[] readBytes(int length) {
        // Reading past the written bytes pads with zeros here, where a Netty-backed buffer throws
        // IndexOutOfBoundsException.
        byte[] bytes = Arrays.copyOfRange(written.toByteArray(), readIndex, readIndex + length);
        readIndex += length;
        return bytes;
    }
}
