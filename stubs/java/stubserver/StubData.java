// Part of the stand-in for the hap backend: its data (stubs/server/*.json) and sessions.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The data files, each read once from the folder and then kept and changed in memory for the server's
 * life (the files are never written), and the session tokens ("st") of signed-in users.
 */
public class StubData {
    public static final String FOLDER_PROPERTY = "stubserver.data";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Path folder;
    private final Map<String, JsonElement> tables = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();

    StubData(Path folder) {
        this.folder = folder;
    }

    /** The folder named by -Dstubserver.data, else stubs/server in the working directory or the build's, or above. */
    static Path findFolder() {
        String property = System.getProperty(FOLDER_PROPERTY);
        if (property != null) {
            return Paths.get(property);
        }
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(StubData.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory only
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                if (Files.isDirectory(dir.resolve("stubs/server"))) {
                    return dir.resolve("stubs/server");
                }
            }
        }
        throw new IllegalStateException("stubs/server not found; set -D" + FOLDER_PROPERTY + "=<folder>");
    }

    public Path folder() {
        return folder;
    }

    /** The data named name (file name.json until first put), or null when there is none. */
    public JsonElement table(String name) {
        if (!tables.containsKey(name)) {
            Path file = folder.resolve(name + ".json");
            try {
                tables.put(name, Files.exists(file) ? JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)) : null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return tables.get(name);
    }

    /** The array named name, created empty when there is none; adding to it changes the data. */
    public JsonArray array(String name) {
        if (table(name) == null) {
            put(name, new JsonArray());
        }
        return table(name).getAsJsonArray();
    }

    public void put(String name, JsonElement value) {
        tables.put(name, value);
    }

    /** A fresh session token for the user. */
    public String signIn(JsonObject user) {
        String st = UUID.randomUUID().toString().replace("-", "");
        sessions.put(st, user);
        return st;
    }

    /** The user the token signs in, or null. */
    public JsonObject user(String st) {
        return st == null ? null : sessions.get(st);
    }
}
