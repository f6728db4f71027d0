/*
 * Holds the check settings received from the server as volatile static fields, which the network
 * handler, both checkers and the native bridge all read. load replaces every mode, list and map
 * from one JSON object and then marks the config as loaded. reset clears only that flag and keeps
 * the old values, so both report getters return an empty string until the next load.
 */
package xai.xaiac;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xai.xaiac.check.ModChecker;
import xai.xaiac.check.PackChecker;

public final class CheckConfig {

    /**
     * Turned off when the native library fails to load or link, and other classes test it before
     * they call native code.
     */
    public static volatile boolean enabled = true;
    private static volatile boolean loaded = false;

    public static volatile String modMode = "whitelist";
    public static volatile List<String> allowedMods = List.of();
    public static volatile Map<String, String> modHashes = Map.of();
    public static volatile List<String> bannedMods = List.of();

    public static volatile String packMode = "whitelist";
    public static volatile List<String> allowedPacks = List.of();
    public static volatile List<String> bannedPacks = List.of();
    public static volatile Map<String, String> packHashes = Map.of();

    public static void reset() {
        loaded = false;
    }

    /**
     * mod_mode and pack_mode must be present, or get() returns null and the call throws. Missing
     * list or map keys become empty collections, and loaded is set only after every field has been
     * assigned.
     */
    public static void load(JsonObject c) {
        modMode      = c.get("mod_mode").getAsString();
        packMode     = c.get("pack_mode").getAsString();
        allowedMods  = parseList(c.getAsJsonArray("allowed_mods"));
        modHashes    = parseMap(c.getAsJsonObject("mod_hashes"));
        bannedMods   = parseList(c.getAsJsonArray("banned_mods"));
        allowedPacks = parseList(c.getAsJsonArray("allowed_packs"));
        bannedPacks  = parseList(c.getAsJsonArray("banned_packs"));
        packHashes   = parseMap(c.getAsJsonObject("pack_hashes"));
        loaded = true;
    }

    public static String getModReport() {
        if (!loaded) return "";
        return ModChecker.buildModReport();
    }

    public static String getPackReport() {
        if (!loaded) return "";
        return PackChecker.buildPackReport();
    }

    /**
     * Each element is read with getAsString, and a null array gives an immutable empty list.
     */
    private static List<String> parseList(JsonArray arr) {
        if (arr == null) return List.of();
        List<String> list = new ArrayList<>();
        arr.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private static Map<String, String> parseMap(JsonObject obj) {
        if (obj == null) return Map.of();
        Map<String, String> map = new HashMap<>();
        obj.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        return map;
    }
}
