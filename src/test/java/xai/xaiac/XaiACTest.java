/*
 * Drives the client mod from end to end through the networking stubs, using a temporary game
 * folder that holds one XrayPack folder. start() runs pre-launch and client initialisation once,
 * then records every payload the client sends. serve() feeds one server message in and returns the
 * replies it caused. The tests share that recorded list and the mod's own state, so the messages
 * in challengeThenRechecksUntilDisconnect only make sense in the order they are sent.
 */
package xai.xaiac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XaiACTest {
    static final String RECHECK = "{\"type\":\"RECHECK\"}";
    static final List<String> sent = new ArrayList<>();
    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws IOException {
        FabricLoader.gameDir = game;
        Files.createDirectories(game.resolve("resourcepacks/XrayPack"));
        new XaiACPreLaunch().onPreLaunch();
        new XaiAC().onInitializeClient();
        ClientPlayNetworking.server = (channel, buf) -> sent.add(class_9135.field_48554.decode(buf));
    }

    /** What the server gets back for a message it sends. */
    static List<String> serve(String message) {
        sent.clear();
        class_9129 buf = new class_9129();
        class_9135.field_48554.encode(buf, message);
        ClientPlayNetworking.receive(HandshakePayload.TYPE.id(), buf);
        // Copied because sent is cleared again on the next serve call.
        return List.copyOf(sent);
    }

    static List<String> report(String mods, String packs) {
        return List.of("{\"type\":\"REPORT\",\"mods\":\"" + mods + "\",\"packs\":\"" + packs + "\"}");
    }

    @Test
    void challengeThenRechecksUntilDisconnect() {
        // The CHALLENGE itself draws no reply; its rules only show up in the report that a later
        // RECHECK sends.
        assertEquals(List.of(), serve("{\"type\":\"CHALLENGE\",\"config\":{\"mod_mode\":\"whitelist\","
                + "\"pack_mode\":\"blacklist\",\"banned_packs\":[\"Xray\"]}}"));
        // With whitelist mode and no allowed_mods, the mod's own id is flagged; "Xray" matches the
        // XrayPack folder name.
        assertEquals(report("MOD_UNLISTED:xaiac, ", "PACK_BLACKLISTED:XrayPack, "), serve(RECHECK));
        // The pack is not reported a second time, while the mod flag repeats on every recheck.
        assertEquals(report("MOD_UNLISTED:xaiac, ", ""), serve(RECHECK));
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, null);
        // After the disconnect, the checks flag nothing.
        assertEquals(report("", ""), serve(RECHECK));
    }

    @Test
    void otherTypeOrNoJsonSendsNothing() {
        assertEquals(List.of(), serve("{\"type\":\"PING\"}"));
        assertEquals(List.of(), serve("not json"));
    }

    @Test
    void preLaunchEdges() {
        String os = System.getProperty("os.name");
        try {
            // An OS name that pre-launch does not handle makes it throw, while "Windows 11" leaves
            // checking disabled.
            System.setProperty("os.name", "Plan 9");
            assertThrows(UnsupportedOperationException.class, () -> new XaiACPreLaunch().onPreLaunch());
            System.setProperty("os.name", "Windows 11");
            new XaiACPreLaunch().onPreLaunch();
            assertFalse(CheckConfig.enabled);
        } finally {
            System.setProperty("os.name", os);
            CheckConfig.enabled = true;
        }
    }
}
