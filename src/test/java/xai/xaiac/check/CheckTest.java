/*
 * Tests the mod and pack checks against a temporary game folder that game() builds once. It holds
 * two mod jars and four resource packs: a zip, two folders with block models and one empty folder,
 * two of them with a file name containing xray. Each test loads rules through load(), which, as a
 * CHALLENGE would, also empties PackChecker's seen set and marks packs dirty. It then compares the
 * report strings from NativeChecker. A report is a run of flags, each followed by ", ".
 */
package xai.xaiac.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xai.xaiac.CheckConfig;
import xai.xaiac.NativeChecker;
import xai.xaiac.hashing.Sha256Hex;

class CheckTest {
    static final String BLOCK = "/assets/minecraft/models/block/";
    @TempDir
    static Path game;

    @BeforeAll
    static void game() throws IOException {
        FabricLoader.gameDir = game;
        zip("mods/minimap.jar", "fabric.mod.json", "{\"id\":\"MiniMap\"}");
        zip("mods/api.jar", "fabric.mod.json", "{\"id\":\"fabric-api-base\"}");
        // substring(1) drops the leading slash, since zip entry names carry none.
        zip("resourcepacks/Fancy.zip", BLOCK.substring(1) + "ore_xray.json", "{}");
        write("resourcepacks/Clean" + BLOCK + "stone.json", "{}");
        write("resourcepacks/Glass" + BLOCK + "glass_xray.json", "{}");
        write("resourcepacks/Glass/pack.mcmeta", "meta");
        Files.createDirectories(game.resolve("resourcepacks/Old"));
    }

    static void zip(String name, String entry, String text) throws IOException {
        Files.createDirectories(game.resolve(name).getParent());
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(game.resolve(name)))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes());
        }
    }

    static void write(String name, String text) throws IOException {
        Files.createDirectories(game.resolve(name).getParent());
        Files.writeString(game.resolve(name), text);
    }

    /** Loads rules as a CHALLENGE does. */
    static void load(String rules) {
        CheckConfig.load(JsonParser.parseString(rules).getAsJsonObject());
        PackChecker.seenPacks.clear();
        PackChecker.packsDirty = true;
    }

    static Set<String> flags(String report) {
        // split drops the trailing empty piece, so "A, B, " becomes {A, B}; Set.of throws if a
        // flag repeats.
        return Set.of(report.split(", "));
    }

    static String sha(String name) throws Exception {
        return Sha256Hex.sha256Hex(Files.readAllBytes(game.resolve(name)));
    }

    @Test
    void modWhitelistSkipsBuiltInAndFabricIds() {
        // Only MiniMap is flagged, though minecraft, java, fabricloader and fabric-api-base are
        // all missing from allowed_mods.
        load("{mod_mode:'whitelist', pack_mode:'whitelist', allowed_mods:['xaiac']}");
        assertEquals("MOD_UNLISTED:MiniMap, ", NativeChecker.runModCheck());
    }

    @Test
    void modBlacklistIsCaseInsensitiveSubstring() {
        // "MAP" catches MiniMap despite the case; "api" matches fabric-api-base, yet it is not
        // flagged.
        load("{mod_mode:'blacklist', pack_mode:'whitelist', banned_mods:['MAP', 'api']}");
        assertEquals("MOD_BANNED:MiniMap, ", NativeChecker.runModCheck());
    }

    @Test
    void modHashesOfJarsOnly() throws Exception {
        // MiniMap's hash still matches when uppercased. minecraft, xaiac and absent carry wrong
        // hashes but are not reported, so only fabric-api-base, a jar under mods, mismatches.
        load("{mod_mode:'blacklist', pack_mode:'whitelist', mod_hashes:{MiniMap:'" + sha("mods/minimap.jar").toUpperCase()
                + "', 'fabric-api-base':'00', minecraft:'00', xaiac:'00', absent:'00'}}");
        assertEquals("MOD_HASH_MISMATCH:fabric-api-base, ", NativeChecker.runModCheck());
    }

    @Test
    void packWhitelistJudgesEachPackOnceWhileDirty() {
        // "Gla" admits Glass by substring and the empty Old folder passes too. After the first run
        // reports Fancy.zip, setting dirty again without clearing seenPacks reports nothing.
        load("{mod_mode:'whitelist', pack_mode:'whitelist', allowed_packs:['Clean', 'Gla', 'Old']}");
        assertEquals("PACK_NOT_WHITELISTED:Fancy.zip, ", NativeChecker.runPackCheck());
        assertEquals("", NativeChecker.runPackCheck());
        PackChecker.packsDirty = true;
        assertEquals("", NativeChecker.runPackCheck());
    }

    @Test
    void packBlacklistByNameAndBlockModelFile() {
        // "xray" catches Fancy.zip and Glass through their block model file names, not their pack
        // names; "Old" matches by name; Clean has neither.
        load("{mod_mode:'whitelist', pack_mode:'blacklist', banned_packs:['xray', 'Old']}");
        assertEquals(Set.of("PACK_BLACKLISTED:Fancy.zip", "PACK_BLACKLISTED:Glass", "PACK_BLACKLISTED:Old"),
                flags(NativeChecker.runPackCheck()));
    }

    @Test
    void packHashesOfZipAndFolderFilesInOrder() throws Exception {
        // A folder pack hashes as the bytes of its files joined in path order: the assets model
        // "{}" before pack.mcmeta's "meta". The zip hashes as the whole file.
        String folder = Sha256Hex.sha256Hex("{}meta".getBytes());
        load("{mod_mode:'whitelist', pack_mode:'blacklist', pack_hashes:{'Fancy.zip':'" + sha("resourcepacks/Fancy.zip")
                + "', Glass:'" + folder + "', Clean:'00'}}");
        assertEquals("PACK_HASH_MISMATCH:Clean, ", NativeChecker.runPackCheck());
    }

    @Test
    void loadEdges() {
        load("{mod_mode:'blacklist', pack_mode:'whitelist', banned_mods:['map']}");
        // A missing mod_mode throws, and the earlier rules stay in force, as the next assertion
        // shows.
        assertThrows(NullPointerException.class, () -> load("{pack_mode:'whitelist'}"));
        assertEquals("MOD_BANNED:MiniMap, ", NativeChecker.runModCheck());
        load("{mod_mode:'whitelist', pack_mode:'blacklist'}");
        // With no allowed_mods, whitelist mode flags both installed non-exempt mods.
        assertEquals(Set.of("MOD_UNLISTED:xaiac", "MOD_UNLISTED:MiniMap"), flags(NativeChecker.runModCheck()));
        // After reset(), both checks return empty strings.
        CheckConfig.reset();
        assertEquals("", NativeChecker.runModCheck());
        assertEquals("", NativeChecker.runPackCheck());
    }
}
