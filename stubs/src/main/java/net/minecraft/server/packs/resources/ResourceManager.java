/* Stand-in for Minecraft (not the real class): only what the cape mod calls and the host needs. */
package net.minecraft.server.packs.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads data and asset files from the classpath, as the game reads them from its packs. */
public final class ResourceManager {
    private ResourceManager() {
    }

    /** Every file of that path on the classpath, in classpath order. */
    public static List<JsonObject> readAll(String path) {
        List<JsonObject> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources(path))) {
                try (InputStream in = url.openStream()) {
                    files.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return files;
    }

    /** The first file of that path; throws when there is none. */
    public static JsonObject read(String path) {
        List<JsonObject> files = readAll(path);
        if (files.isEmpty()) {
            throw new IllegalStateException("Missing data file " + path);
        }
        return files.get(0);
    }
}
