/*
 * Builds the resource pack part of the report from the active packs whose ids start with "file/".
 * Work happens only while packsDirty is set: a CHALLENGE sets it and each build clears it, so a
 * second call returns "". The list check runs once per pack name, tracked in seenPacks. The hash
 * check compares a cached digest for each name with the configured value. Pack paths are resolved
 * under the resourcepacks folder of the game directory.
 */
package xai.xaiac.check;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import xai.xaiac.CheckConfig;
import xai.xaiac.hashing.Sha256Hex;

public final class PackChecker {

    /**
     * NetworkHandler clears this set on each CHALLENGE. Names already in it are skipped by
     * checkPacks.
     */
    public static final Set<String> seenPacks = Collections.synchronizedSet(new HashSet<>());
    public static volatile boolean packsDirty = false;
    /**
     * Digest for each pack name, including null for a pack that could not be hashed. A name is
     * hashed only the first time it appears.
     */
    private static Map<String, String> hashCache = new HashMap<>();

    public static String buildPackReport() {
        String report = "";

        if (!packsDirty) return report;

        // Only local packs (ids prefixed "file/"), keyed by their name without the prefix
        HashSet<String> activePacks = class_310.method_1551().method_1520().method_14444().stream()
                .filter(pack -> pack.method_14463().startsWith("file/"))
                .map(pack -> pack.method_14463().substring(5))
                .collect(Collectors.toCollection(HashSet::new));

        report += checkPacks(activePacks);

        StringBuilder sb = new StringBuilder();
        for(String pack : activePacks){
            // containsKey is used rather than a null check on get, so a cached null result is not
            // computed again.
            if (!hashCache.containsKey(pack)) hashCache.put(pack, hashPack(pack));
            // A pack without an entry in packHashes is not hash-checked. A listed pack whose
            // digest is null never equals the expected string, so it is reported.
            if(CheckConfig.packHashes.containsKey(pack) && !CheckConfig.packHashes.get(pack).equals(hashCache.get(pack)))
                sb.append("PACK_HASH_MISMATCH:").append(pack).append(", ");
        }
        report += sb.toString();
        packsDirty = false;
        return report;
    }

    private static String checkPacks(HashSet<String> activePacks){
        StringBuilder sb = new StringBuilder();
        if (activePacks.isEmpty()) return "";
        // Any mode other than exactly "whitelist" uses the blacklist branch. In whitelist mode a
        // pack passes if its name contains any allowed entry; for example "MyPack v2.zip" passes
        // with the entry "MyPack".
        if (Objects.equals(CheckConfig.packMode, "whitelist")) {
            for (String packName : activePacks) {
                if (!seenPacks.contains(packName)) {
                    seenPacks.add(packName);
                    if (CheckConfig.allowedPacks.stream().noneMatch(packName::contains)) {
                        sb.append("PACK_NOT_WHITELISTED:").append(packName).append(", ");
                    }
                }
            }
        } else {
            for (String packName : activePacks) {
                if (!seenPacks.contains(packName)) {
                    seenPacks.add(packName);
                    boolean blocked = false;

                    // The pack name is tested first. Only when the name matches nothing are the
                    // block model file names inside the pack searched for the same banned
                    // substrings.
                    for (String banned : CheckConfig.bannedPacks) {
                        if (packName.contains(banned)) {
                            sb.append("PACK_BLACKLISTED:").append(packName).append(", ");
                            blocked = true;
                            break;
                        }
                    }

                    if (!blocked) {
                        Path packPath = FabricLoader.getInstance().getGameDir()
                                .resolve("resourcepacks").resolve(packName);

                        if (packName.endsWith(".zip")) {
                            try (ZipFile zip = new ZipFile(packPath.toFile())) {
                                // Every non-directory entry under assets/minecraft/models/block/
                                // counts, including those in subfolders. Only the text after the
                                // last slash is matched; for example ".../block/sub/x.json" is
                                // tested as "x.json".
                                boolean hit = zip.stream()
                                        .filter(e -> e.getName().startsWith("assets/minecraft/models/block/")
                                                && !e.isDirectory())
                                        .map(e -> { String n = e.getName(); return n.substring(n.lastIndexOf('/') + 1); })
                                        .anyMatch(file -> CheckConfig.bannedPacks.stream().anyMatch(file::contains));
                                if (hit) sb.append("PACK_BLACKLISTED:").append(packName).append(", ");
                            } catch (Exception ignored) {}

                        } else {
                            Path blockDir = packPath.resolve("assets/minecraft/models/block");
                            // continue moves on to the next pack, which stays in seenPacks and is
                            // not scanned again until the set is cleared.
                            if (!Files.isDirectory(packPath)||!Files.isDirectory(blockDir)) continue;

                            // Files.list reads only the top level of the block folder, so
                            // subfolders here are not searched.
                            try (Stream<Path> files = Files.list(blockDir)) {
                                boolean hit = files
                                        .map(p -> p.getFileName().toString())
                                        .anyMatch(file -> CheckConfig.bannedPacks.stream().anyMatch(file::contains));
                                if (hit) sb.append("PACK_BLACKLISTED:").append(packName).append(", ");
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }
        }
        return sb.toString();
    }


    /**
     * A .zip name that is a regular file is hashed whole, and a directory is hashed through
     * hashDirectory. Anything else, or any exception, gives null.
     */
    private static String hashPack(String packFileName) {
        Path packPath = FabricLoader.getInstance().getGameDir()
                .resolve("resourcepacks").resolve(packFileName);
        try {
            if (packFileName.endsWith(".zip") && Files.isRegularFile(packPath))
                return Sha256Hex.sha256Hex(Files.readAllBytes(packPath));
            if (Files.isDirectory(packPath))
                return hashDirectory(packPath);
        } catch (Exception e) { return null; }
        return null;
    }

    /**
     * Files are sorted by path so the digest does not depend on walk order. Only file contents go
     * into the digest, not their names.
     */
    private static String hashDirectory(Path dir) throws IOException, NoSuchAlgorithmException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (Path f : files) md.update(Files.readAllBytes(f));
        return HexFormat.of().formatHex(md.digest());
    }
}
