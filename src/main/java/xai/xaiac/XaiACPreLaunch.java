/*
 * Before the game starts, copies the native library for this platform out of the mod jar into the
 * game directory, loads it and calls nativeInit. An Exception thrown in that sequence is logged
 * and sets CheckConfig.enabled to false instead of stopping the launch. An unsupported OS throws
 * before the try and is not caught here.
 */
package xai.xaiac;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XaiACPreLaunch implements PreLaunchEntrypoint {
    private static final Logger LOGGER = LoggerFactory.getLogger("xaiac");

    @Override
    public void onPreLaunch() {
        // The name is lower-cased so the substring tests ignore case; for example "Windows 11"
        // becomes "windows 11" and matches "win".
        String os = System.getProperty("os.name", "").toLowerCase();

        String resourcePath, libName;

        if (os.contains("win")) {
            resourcePath = "/xaiac.dll";
            libName = "xaiac.dll";
        } else if (os.contains("mac") || os.contains("darwin")) {
            resourcePath = "/libxaiac.dylib";
            libName = "libxaiac.dylib";
        } else if (os.contains("nux") || os.contains("nix") || os.contains("freebsd")) {
            resourcePath = "/libxaiac.so";
            libName = "libxaiac.so";
        } else {
            throw new UnsupportedOperationException("Unsupported OS for XaiAC: " + System.getProperty("os.name"));
        }

        // The library goes into a "xaiac" folder inside the game directory, and that folder is
        // created if it is missing.
        Path dest = FabricLoader.getInstance().getGameDir().resolve("xaiac").resolve(libName);

        try {
            Files.createDirectories(dest.getParent());
            try (InputStream in = XaiACPreLaunch.class.getResourceAsStream(resourcePath)) {
                if (in == null) throw new IllegalStateException(resourcePath + " not found inside the mod JAR");
                // REPLACE_EXISTING overwrites any earlier copy, so the library loaded is always
                // the one taken from this jar.
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }

            // System.load takes an absolute file path, so the path is made absolute before the
            // call.
            System.load(dest.toAbsolutePath().toString());
            NativeChecker.nativeInit();
            LOGGER.info("[XaiAC] Native library loaded successfully ({})", libName);

        } catch (Exception e) {
            LOGGER.warn("[XaiAC] Failed to load native library: {}", e.getMessage());
            CheckConfig.enabled = false;
        }
    }
}
