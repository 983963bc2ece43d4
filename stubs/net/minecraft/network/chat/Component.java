// Stand-in for Minecraft's text component (not the real game): getString() of a translatable looks
// its key up in the assets/<mod id>/lang/en_us.json files of the loaded mods and fills its %s like
// String.format (read again when more mods are loaded); an unknown key, or a format whose arguments
// don't fit, gives the key itself.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.minecraftforge.fml.ModList;

public class Component {
    private static Map<String, String> language;
    private static int languageMods;

    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component m_237113_(String text) { return new Component(text, null); }
    public static Component m_237115_(String key) { return new Component(key, new Object[0]); }
    public static Component m_237110_(String key, Object... args) { return new Component(key, args); }

    public String getString() {
        String format = args == null ? null : language().get(text);
        if (format == null) return text;
        try {
            return String.format(format, Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray());
        } catch (IllegalFormatException e) {
            return text;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language == null || languageMods != ModList.get().ids().size()) {
            language = new HashMap<>();
            languageMods = ModList.get().ids().size();
            for (String modId : ModList.get().ids()) {
                try (InputStream in = Component.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
                    if (in == null) continue;
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }
}
