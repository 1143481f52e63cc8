// Stand-in for the Bukkit API: a configuration of nested sections addressed by dotted paths, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    /**
     * Nested sections are plain LinkedHashMaps here, so get on a section path returns a Map where
     * Bukkit returns a ConfigurationSection.
     */
    protected Map<String, Object> map = new LinkedHashMap<>();
    private FileConfiguration defaults;

    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    public abstract YamlConfigurationOptions options();

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void load(File file) throws IOException {
        loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new YamlConfiguration();
        }
        defaults.set(path, value);
    }

    @SuppressWarnings("unchecked")
    private Object raw(String path) {
        Object o = map;
        // The path separator is always a dot here, where Bukkit lets the options change it.
        for (String part : path.split("\\.", -1)) {
            if (!(o instanceof Map)) {
                return null;
            }
            o = ((Map<String, Object>) o).get(part);
        }
        return o;
    }

    /**
     * Looks only at this configuration's own values even with copyDefaults on, where Bukkit's
     * isSet then also counts the defaults.
     */
    public boolean isSet(String path) {
        return raw(path) != null;
    }

    public Object get(String path) {
        return get(path, defaults == null ? null : defaults.get(path));
    }

    public Object get(String path, Object def) {
        Object o = raw(path);
        return o == null ? def : o;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.", -1);
        Map<String, Object> m = map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = m.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                m.put(parts[i], next);
            }
            m = (Map<String, Object>) next;
        }
        if (value == null) {
            m.remove(parts[parts.length - 1]);
        } else {
            m.put(parts[parts.length - 1], value);
        }
    }

    public String getString(String path) {
        Object o = get(path);
        return o == null ? null : o.toString();
    }

    public String getString(String path, String def) {
        Object o = get(path, def);
        return o == null ? def : o.toString();
    }

    public int getInt(String path, int def) {
        Object o = get(path, def);
        return o instanceof Number ? ((Number) o).intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object o = get(path, def);
        return o instanceof Boolean ? (Boolean) o : def;
    }

    public List<?> getList(String path) {
        Object o = get(path);
        return o instanceof List ? (List<?>) o : null;
    }

    public List<String> getStringList(String path) {
        List<String> l = new ArrayList<>();
        List<?> raw = getList(path);
        if (raw != null) {
            for (Object o : raw) {
                // Keeps every non-null element by its toString, where Bukkit keeps only strings
                // and primitive wrappers.
                if (o != null) {
                    l.add(o.toString());
                }
            }
        }
        return l;
    }

    /** The values to save: with copyDefaults on, the defaults fill the unset paths. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> values() {
        if (!options().copyDefaults() || defaults == null) {
            return map;
        }
        Map<String, Object> merged = new LinkedHashMap<>();
        merge(merged, defaults.map);
        merge(merged, map);
        return merged;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object cur = into.get(e.getKey());
            if (cur instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) cur, (Map<String, Object>) e.getValue());
            } else if (e.getValue() instanceof Map) {
                Map<String, Object> copy = new LinkedHashMap<>();
                merge(copy, (Map<String, Object>) e.getValue());
                into.put(e.getKey(), copy);
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }
}
