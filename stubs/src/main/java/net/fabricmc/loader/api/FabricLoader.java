// Stand-in for Fabric Loader's FabricLoader; no registry here serves Fabric Loader.
package net.fabricmc.loader.api;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /**
     * Set by the start from --gameDir.
     */
    public static Path gameDir = Path.of("");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /**
     * The built-in mods, each fabric.mod.json on the class path (origin: the jar or folder holding
     * it), then each jar in <gameDir>/mods holding one.
     */
    public List<ModContainer> getAllMods() {
        // Every call rescans the class path and the mods folder, so jars added after start-up
        // appear. Nested jars inside a mod jar are never listed. Fabric Loader's own list is fixed
        // once the game has launched and includes nested mods.
        List<ModContainer> mods = new ArrayList<>();
        for (String id : List.of("minecraft", "java", "fabricloader")) mods.add(new ModContainer(id, null));
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                URLConnection connection = url.openConnection();
                Path origin = connection instanceof JarURLConnection jar
                        ? Path.of(jar.getJarFileURL().toURI()) : Path.of(url.toURI()).getParent();
                try (InputStream in = connection.getInputStream()) {
                    mods.add(new ModContainer(readId(in), List.of(origin)));
                }
            }
            Path modsDir = gameDir.resolve("mods");
            if (!Files.isDirectory(modsDir)) return mods;
            try (Stream<Path> files = Files.list(modsDir)) {
                for (Path jar : files.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) {
                    try (ZipFile zip = new ZipFile(jar.toFile())) {
                        ZipEntry entry = zip.getEntry("fabric.mod.json");
                        if (entry != null) mods.add(new ModContainer(readId(zip.getInputStream(entry)), List.of(jar)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return mods;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return getAllMods().stream().filter(m -> m.id().equals(id)).findFirst();
    }

    private static String readId(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject().get("id").getAsString();
    }
}
