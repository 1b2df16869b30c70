/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A translatable text; getString() reads the key from assets/&lt;namespace&gt;/lang/en_us.json. */
public final class Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();
    private final String key;

    private Component(String key) {
        this.key = key;
    }

    public static Component translatable(String key) {
        return new Component(key);
    }

    public String getKey() {
        return key;
    }

    /** The English text; the key itself when no language file of any namespace in the key holds it. */
    public String getString() {
        // Tries each dot part as a namespace: "item.a.b" checks item, a, b. Minecraft uses the
        // selected language.
        for (String namespace : key.split("\\.")) {
            String text = language(namespace).get(key);
            if (text != null) {
                return text;
            }
        }
        return key;
    }

    private static synchronized Map<String, String> language(String namespace) {
        return LANGUAGES.computeIfAbsent(namespace, ns -> {
            Map<String, String> entries = new HashMap<>();
            try (InputStream in = Component.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
                if (in != null) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                        entries.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            return entries;
        });
    }

    @Override
    public String toString() {
        return getString();
    }
}
