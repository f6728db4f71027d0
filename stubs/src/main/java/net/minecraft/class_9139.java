// Stand-in for Minecraft's PacketCodec (intermediary class_9139); no registry here serves Minecraft.
package net.minecraft;

import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /**
     * The codec of a value made of one field, from the field's codec, its getter and the value's
     * constructor.
     */
    static <B, C, T> class_9139<B, C> method_56434(class_9139<? super B, T> codec, Function<C, T> getter, Function<T, C> constructor) {
        return new class_9139<>() {
            public C decode(B buf) {
                return constructor.apply(codec.decode(buf));
            }

            public void encode(B buf, C value) {
                codec.encode(buf, getter.apply(value));
            }
        };
    }
}
