// Stand-in for CraftBukkit 1.16.5: loads the plug-ins of plugins/*.jar and of plugin.yml files on the class path, in dependency order.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

final class PluginLoading {
    private static final Logger LOGGER = Logger.getLogger("Minecraft");

    private PluginLoading() {
    }

    /** Each candidate: its description, its class loader and the URL its resources are found under. */
    private static final class Candidate {
        final PluginDescriptionFile description;
        final ClassLoader loader;
        final String base;

        Candidate(PluginDescriptionFile description, ClassLoader loader, String base) {
            this.description = description;
            this.loader = loader;
            this.base = base;
        }
    }

    static List<JavaPlugin> load(CraftServer server, File pluginsDir, List<? extends JavaPlugin> builtIns) throws IOException {
        ClassLoader host = CraftServer.class.getClassLoader();
        Map<String, Candidate> candidates = new LinkedHashMap<>();
        Set<String> present = new HashSet<>();
        for (JavaPlugin p : builtIns) {
            present.add(p.getName());
        }
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            URL[] urls = new URL[jars.length];
            for (int i = 0; i < jars.length; i++) {
                urls[i] = jars[i].toURI().toURL();
            }
            // one loader over all the jars, so a plug-in sees the classes of those it depends on
            ClassLoader shared = new URLClassLoader(urls, host);
            for (File jar : jars) {
                String base = "jar:" + jar.toURI() + "!/";
                URL yml = new URL(base + "plugin.yml");
                try {
                    add(candidates, present, yml, shared, base);
                } catch (IOException | RuntimeException e) {
                    LOGGER.log(Level.SEVERE, "Could not load '" + jar + "' in folder '" + pluginsDir + "'", e);
                }
            }
        }
        // CraftBukkit loads plug-ins only from the plugins folder; this also takes every
        // plugin.yml on the host class path, after the jars, so a jar keeps its name when both
        // declare the same one.
        Enumeration<URL> ymls = host.getResources("plugin.yml");
        while (ymls.hasMoreElements()) {
            URL yml = ymls.nextElement();
            String s = yml.toString();
            add(candidates, present, yml, host, s.substring(0, s.length() - "plugin.yml".length()));
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        List<Candidate> todo = new ArrayList<>(candidates.values());
        while (!todo.isEmpty()) {
            Candidate broken = null;
            Candidate next = null;
            for (Candidate c : todo) {
                if (missing(c, present) != null) {
                    broken = c;
                    break;
                }
                if (next == null && ready(c, todo)) {
                    next = c;
                }
            }
            if (broken != null) {
                LOGGER.severe("Could not load '" + broken.description.getName() + "': unknown dependency " + missing(broken, present));
                todo.remove(broken);
                present.remove(broken.description.getName());
                continue;
            }
            if (next == null) {
                next = todo.get(0);
            }
            todo.remove(next);
            try {
                JavaPlugin plugin = Class.forName(next.description.getMain(), true, next.loader).asSubclass(JavaPlugin.class).newInstance();
                plugin.init(server, next.description, new File(pluginsDir, next.description.getName()), next.base);
                server.register(plugin);
                LOGGER.info("Loading " + next.description.getFullName());
                plugin.onLoad();
                loaded.add(plugin);
            } catch (Throwable t) {
                LOGGER.log(Level.SEVERE, "Could not load plug-in " + next.description.getFullName(), t);
                present.remove(next.description.getName());
            }
        }
        return loaded;
    }

    private static void add(Map<String, Candidate> candidates, Set<String> present, URL yml, ClassLoader loader, String base) throws IOException {
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        if (present.contains(description.getName())) {
            LOGGER.warning("Ambiguous plug-in name '" + description.getName() + "': " + base + " is not loaded");
            return;
        }
        present.add(description.getName());
        candidates.put(description.getName(), new Candidate(description, loader, base));
    }

    private static String missing(Candidate c, Set<String> present) {
        for (String d : c.description.getDepend()) {
            if (!present.contains(d)) {
                return d;
            }
        }
        return null;
    }

    private static boolean ready(Candidate c, List<Candidate> todo) {
        for (Candidate other : todo) {
            String name = other.description.getName();
            if (other != c && (c.description.getDepend().contains(name) || c.description.getSoftDepend().contains(name))) {
                return false;
            }
        }
        return true;
    }
}
