// Stand-in for Minecraft's PacketCodecs (intermediary class_9135); no registry here serves
// Minecraft.
package net.minecraft;

import java.nio.charset.StandardCharsets;

public final class class_9135 {
    /**
     * A string as the length of its UTF-8 bytes, then those bytes.
     */
    public static final class_9139<class_9129, String> field_48554 = new class_9139<>() {
        public String decode(class_9129 buf) {
            return new String(buf.readBytes(buf.readInt()), StandardCharsets.UTF_8);
        }

        public void encode(class_9129 buf, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        }
    };
}
