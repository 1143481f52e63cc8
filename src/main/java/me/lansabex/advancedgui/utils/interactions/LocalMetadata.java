/*
 * A string key-value store saved to group/name.kv under the plugin data folder, one key=value pair
 * per line. The constructor loads the file if it exists. Each set, and each delete that removes a
 * key, rewrites the whole file from the map, while reads use only the in-memory map. Read and
 * write errors are printed, and the map is left as it is.
 */
package me.lansabex.advancedgui.utils.interactions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import me.lansabex.advancedgui.AdvancedGUI;
import me.lansabex.advancedgui.utils.FileUtils;

public class LocalMetadata implements Metadata {

	private final String group;
	private final String name;
	private final Map<String, String> entries = new HashMap<>();

	private final File storageFile;

	public LocalMetadata(String group, String name) {
		this.group = group;
		this.name = name;
		this.storageFile = new File(AdvancedGUI.getInstance().getDataFolder(), group + "/" + name + ".kv");
		if (this.storageFile.exists()) {
			try {
				String[] lines = FileUtils.readFileToString(this.storageFile, Charset.defaultCharset()).split("\n");
				for (String line : lines) {
					// The line is split only at the first '=', so a value may contain '=', and a
					// line with no '=' is skipped; for example, "a=b=c" gives key "a" and value
					// "b=c".
					String[] parts = line.split("=", 2);
					if (parts.length >= 2) {
						this.entries.put(parts[0], parts[1]);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void save() {
		String content = this.entries.entrySet().stream()
				.map(e -> e.getKey() + "=" + e.getValue())
				.collect(Collectors.joining("\n"));
		try {
			FileUtils.writeStringToFile(this.storageFile, content, Charset.defaultCharset(), false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String get(String key) {
		return this.entries.get(key);
	}

	@Override
	public void set(String key, String value) {
		this.entries.put(key, value);
		this.save();
	}

	@Override
	public void delete(String key) {
		// Deleting a missing key leaves the file untouched.
		if (this.entries.remove(key) != null) {
			this.save();
		}
	}

	@Override
	public boolean contains(String key) {
		return this.entries.containsKey(key);
	}
}
