/* Stand-in for the game's translation table (Minecraft is not served here): the host loads the mod's lang file into it. */
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> STRINGS = new HashMap<>();

    private Language() {}

    @SuppressWarnings("unchecked")
    public static void load(InputStream json) {
        STRINGS.putAll(new Gson().fromJson(new InputStreamReader(json, StandardCharsets.UTF_8), Map.class));
    }

    public static String getOrDefault(String key) {
        return STRINGS.getOrDefault(key, key);
    }
}
