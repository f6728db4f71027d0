/*
 * Builds the mod part of the report from the loaded Fabric mods and the current CheckConfig. Every
 * id outside the built-in set is checked against the allow list in whitelist mode, or against
 * banned substrings in any other mode. Each configured hash is then compared with the SHA-256 of
 * that mod's file. Entries are written as "TAG:id, ", with list results first and hash mismatches
 * after.
 */
package xai.xaiac.check;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import xai.xaiac.CheckConfig;
import xai.xaiac.hashing.Sha256Hex;

public final class ModChecker {

    /**
     * These ids, and any id starting with "fabric-" or "fabricloader", skip the list checks, but
     * they are still hash-checked if they appear in modHashes.
     */
    private static final Set<String> BUILTIN_MOD_IDS = Set.of(
            "minecraft",
            "java",
            "fabricloader",
            "mixinextras"
    );

    public static String buildModReport() {
        StringBuilder sb = new StringBuilder();

        FabricLoader.getInstance().getAllMods().stream()
                .map(m -> m.getMetadata().getId())
                .filter(id -> !(BUILTIN_MOD_IDS.contains(id)
                        || id.startsWith("fabric-")
                        || id.startsWith("fabricloader")))
                .forEach(id -> {
                    // Any mode other than exactly "whitelist" uses the ban list. Whitelist
                    // matching is exact and case-sensitive. Ban matching is a case-insensitive
                    // substring test, so the entry "xray" flags the id "AdvancedXRay" once.
                    if ("whitelist".equals(CheckConfig.modMode)) {
                        if (!CheckConfig.allowedMods.contains(id))
                            sb.append("MOD_UNLISTED:").append(id).append(", ");
                    } else {
                        String lower = id.toLowerCase();
                        for (String banned : CheckConfig.bannedMods) {
                            if (lower.contains(banned.toLowerCase())) {
                                sb.append("MOD_BANNED:").append(id).append(", ");
                                break;
                            }
                        }
                    }
                });

        StringBuilder hashSb = new StringBuilder();
        for (Map.Entry<String, String> e : CheckConfig.modHashes.entrySet()) {
            String modId = e.getKey();
            // The expected hash is lower-cased before the comparison, so upper-case hex in the
            // config still matches a lower-case digest.
            String expectedHash = e.getValue().toLowerCase();

            // An id that is not loaded is skipped. So is an origin with no regular file among its
            // paths, or one whose getPaths is unsupported.
            FabricLoader.getInstance().getModContainer(modId).ifPresent(container -> {
                Path jarPath;
                try {
                    jarPath = container.getOrigin().getPaths().stream()
                            .filter(p -> Files.isRegularFile(p))
                            .findFirst().orElse(null);
                } catch (UnsupportedOperationException uoe) {
                    return;
                }
                if (jarPath == null) return;

                // A file that cannot be read or hashed gives null and is not reported.
                String actual = hashFile(jarPath);
                if (actual != null && !actual.equals(expectedHash))
                    hashSb.append("MOD_HASH_MISMATCH:").append(modId).append(", ");
            });
        }
        return sb.toString() + hashSb;
    }

    private static String hashFile(Path path) {
        try {
            return Sha256Hex.sha256Hex(Files.readAllBytes(path));
        } catch (Exception e) { return null; }
    }
}
