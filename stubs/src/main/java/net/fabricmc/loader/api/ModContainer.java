// Stand-in for Fabric Loader's ModContainer; no registry here serves Fabric Loader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

/**
 * A built-in mod has null paths: its origin gives none.
 */
public record ModContainer(String id, List<Path> paths) {

    public ModMetadata getMetadata() {
        return () -> id;
    }

    public ModOrigin getOrigin() {
        return () -> {
            if (paths == null) throw new UnsupportedOperationException(id + " has no paths");
            return paths;
        };
    }
}
