/*
 * Carries one string as a custom network payload on the mod's handshake channel. TYPE names that
 * channel, and CODEC writes the content with the length-prefixed string codec and rebuilds the
 * record from it on decode.
 */
package xai.xaiac;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record HandshakePayload(String content) implements class_8710 {
    public static final class_8710.class_9154<HandshakePayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655(XaiAC.MOD_ID, "handshake"));
    public static final class_9139<class_9129, HandshakePayload> CODEC =
            class_9139.method_56434(class_9135.field_48554, HandshakePayload::content, HandshakePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
