// Stand-in for Minecraft's resource pack manager (intermediary class_3283); no registry here serves
// Minecraft.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public final class class_3283 {

    /**
     * The enabled packs: vanilla, then file/<name> for each entry of <gameDir>/resourcepacks.
     */
    public List<class_3288> method_14444() {
        List<class_3288> packs = new ArrayList<>(List.of(new class_3288("vanilla")));
        Path dir = FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
        if (!Files.isDirectory(dir)) return packs;
        try (Stream<Path> entries = Files.list(dir)) {
            entries.sorted().forEach(p -> packs.add(new class_3288("file/" + p.getFileName())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return packs;
    }
}
