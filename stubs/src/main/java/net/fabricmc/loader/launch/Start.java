// Stand-in for the host's start: Minecraft's client under Fabric Loader, joined to a game server;
// no registry here serves them. Arguments: --gameDir DIR, then files whose text the server sends.
package net.fabricmc.loader.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_9129;
import net.minecraft.class_9135;

public final class Start {

    public static void main(String[] args) throws Exception {
        FabricLoader.gameDir = Path.of(args[1]);
        ClientPlayNetworking.server = (channel, buf) ->
                System.out.println("server got: " + class_9135.field_48554.decode(buf));
        run("preLaunch", PreLaunchEntrypoint.class, PreLaunchEntrypoint::onPreLaunch);
        run("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        for (int i = 2; i < args.length; i++) {
            class_9129 buf = new class_9129();
            class_9135.field_48554.encode(buf, Files.readString(Path.of(args[i])));
            ClientPlayNetworking.receive(class_2960.method_60655("xaiac", "handshake"), buf);
        }
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), class_310.method_1551());
    }

    /**
     * Runs each entrypoint of the kind named in a fabric.mod.json on the class path.
     */
    private static <T> void run(String kind, Class<T> type, Consumer<T> entrypoint) throws Exception {
        for (URL url : Collections.list(Start.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
                JsonArray names = entrypoints == null ? null : entrypoints.getAsJsonArray(kind);
                if (names == null) continue;
                // Each entry is taken only as a plain class name and built with its no-argument
                // constructor. Fabric Loader also accepts an object entry with an adapter and
                // value, and a Class::member reference; here the first throws and the second fails
                // to load.
                for (var name : names)
                    entrypoint.accept(type.cast(Class.forName(name.getAsString()).getConstructor().newInstance()));
            }
        }
    }
}
