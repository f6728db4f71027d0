/*
 * Client entry point that registers networking and the native callbacks. It hooks
 * CheckConfig.reset to every disconnect, so reports stay empty until the next CHALLENGE loads a
 * config.
 */
package xai.xaiac;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XaiAC implements ClientModInitializer {
    public static final String MOD_ID = "xaiac";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        NetworkHandler.register();
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CheckConfig.reset());
        LOGGER.info("XaiAC is watching...");
    }
}
