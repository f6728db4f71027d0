/*
 * Registers one payload type for both directions and sends incoming handshakes to the native
 * handler. Only CHALLENGE and RECHECK messages reach handlePacket. The reply to a CHALLENGE
 * becomes the new CheckConfig and forces a fresh pack scan. sendHandshake passes outgoing data to
 * the executor of the class_310.method_1551() instance.
 */
package xai.xaiac;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;

import xai.xaiac.check.PackChecker;

public class NetworkHandler {

    public static void register() {
        PayloadTypeRegistry.playS2C().register(HandshakePayload.TYPE, HandshakePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(HandshakePayload.TYPE, HandshakePayload.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(HandshakePayload.TYPE, (payload, context) ->
                handleHandshake(payload, context)
        );
        // A missing native symbol here turns off all later checks instead of failing registration.
        if(CheckConfig.enabled){
            try {
                NativeChecker.nativeCacheCallbacks();
            } catch (UnsatisfiedLinkError e) {
                CheckConfig.enabled = false;
                XaiAC.LOGGER.warn("Something went wrong with the dll");
            }
        }
    }

    private static void handleHandshake(HandshakePayload payload, ClientPlayNetworking.Context context) {
        if (CheckConfig.enabled) {
            try {
                JsonObject msg = JsonParser.parseString(payload.content()).getAsJsonObject();
                String type = msg.get("type").getAsString();
                // The type is compared exactly, so any other value returns before native code
                // runs.
                if (!type.equals("CHALLENGE") && !type.equals("RECHECK")) return;
                String response = NativeChecker.handlePacket(payload.content());
                if (response == null || response.isBlank()) return;
                // Only a CHALLENGE reply is read as config JSON. Clearing seenPacks and setting
                // packsDirty makes the next pack report check every active pack again.
                if (type.equals("CHALLENGE")) {
                    CheckConfig.load(JsonParser.parseString(response).getAsJsonObject());
                    PackChecker.seenPacks.clear();
                    PackChecker.packsDirty = true;
                }

            } catch (UnsatisfiedLinkError e) {
                CheckConfig.enabled = false;
            } catch (Exception e) {
                XaiAC.LOGGER.warn("[XaiAC] Failed to handle packet: {}", e.getMessage());
            }
        }
    }

    public static void sendHandshake(String data) {
        // Null or blank data, or a payload the server cannot receive, is dropped without a
        // message.
        if (data == null || data.isBlank()) return;
        if (!ClientPlayNetworking.canSend(HandshakePayload.TYPE)) return;
        // The send runs on the executor of the class_310.method_1551() instance rather than on the
        // caller's thread.
        class_310.method_1551().execute(() -> ClientPlayNetworking.send(new HandshakePayload(data)));
    }
}
