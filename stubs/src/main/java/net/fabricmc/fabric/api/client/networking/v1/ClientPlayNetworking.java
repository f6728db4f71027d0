// Stand-in for Fabric API's ClientPlayNetworking; no registry here serves Fabric API.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /**
     * The server's end of the connection: it gets each payload sent, as its channel and bytes.
     */
    public static BiConsumer<class_2960, class_9129> server = (channel, buf) -> {};

    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type, handler);
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return PayloadTypeRegistry.playC2S().codec(type) != null;
    }

    public static void send(class_8710 payload) {
        class_9129 buf = new class_9129();
        PayloadTypeRegistry.playC2S().codec(payload.method_56479()).encode(buf, payload);
        server.accept(payload.method_56479().id(), buf);
    }

    /**
     * A server message: decoded with the S2C codec registered for its channel and handed to that
     * channel's receiver.
     */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 channel, class_9129 buf) {
        class_8710.class_9154<?> type = new class_8710.class_9154<>(channel);
        class_8710 payload = PayloadTypeRegistry.playS2C().codec(type).decode(buf);
        ((PlayPayloadHandler<class_8710>) RECEIVERS.get(type)).receive(payload, new Context() {});
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
    }
}
