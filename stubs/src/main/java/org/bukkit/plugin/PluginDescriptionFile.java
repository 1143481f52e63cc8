// Stand-in for the Bukkit API: the contents of a plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Object> permissions;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        // Spaces in the name are kept here, unlike Bukkit, which replaces them with underscores.
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
        this.depend = Collections.emptyList();
        this.softDepend = Collections.emptyList();
        this.commands = Collections.emptyMap();
        this.permissions = Collections.emptyMap();
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = (Map<String, Object>) new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // A missing name, version or main becomes the text "null" here, unlike Bukkit, which
        // throws InvalidDescriptionException and also checks the name's characters.
        this.name = String.valueOf(map.get("name"));
        this.version = String.valueOf(map.get("version"));
        this.main = String.valueOf(map.get("main"));
        this.depend = list(map.get("depend"));
        this.softDepend = list(map.get("softdepend"));
        this.commands = new LinkedHashMap<>();
        Map<String, Object> cmds = (Map<String, Object>) map.get("commands");
        if (cmds != null) {
            for (Map.Entry<String, Object> e : cmds.entrySet()) {
                commands.put(e.getKey(), e.getValue() == null ? new LinkedHashMap<>() : (Map<String, Object>) e.getValue());
            }
        }
        Map<String, Object> perms = (Map<String, Object>) map.get("permissions");
        this.permissions = perms == null ? Collections.emptyMap() : perms;
    }

    static List<String> list(Object o) {
        List<String> l = new ArrayList<>();
        if (o instanceof List) {
            for (Object e : (List<?>) o) {
                l.add(String.valueOf(e));
            }
        } else if (o != null) {
            l.add(String.valueOf(o));
        }
        return l;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** Host side: the raw permissions section (name to its map with "default"). */
    public Map<String, Object> getPermissionsSection() {
        return permissions;
    }
}
