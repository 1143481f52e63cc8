/*
 * Shares one LocalMetadata object for each group and name and counts how many users hold it.
 * requestMetadata creates the object on first use and adds one to its count. releaseMetadata
 * subtracts one and drops both the object and its count when the last user releases it, so the
 * next request creates a new object. Requests and releases must therefore be paired.
 */
package me.lansabex.advancedgui.manager;

import java.util.HashMap;
import java.util.Map;

import me.lansabex.advancedgui.utils.interactions.LocalMetadata;

public class LocalMetadataManager {

    private static LocalMetadataManager instance = null;

    public static LocalMetadataManager getInstance() {
        return instance == null ? instance = new LocalMetadataManager() : instance;
    }

    // group, name
    private final Map<String, Map<String, LocalMetadata>> metadata = new HashMap<>();
    /**
     * Uses the same group and name keys as metadata and counts the outstanding requests for each
     * name.
     */
    private final Map<String, Map<String, Integer>> metadataUsage = new HashMap<>();

    private LocalMetadataManager() {}

    public LocalMetadata requestMetadata(String group, String name) {
        Map<String, LocalMetadata> groupMetadata = metadata.computeIfAbsent(group, k -> new HashMap<>());
        Map<String, Integer> groupUsage = metadataUsage.computeIfAbsent(group, k -> new HashMap<>());

        LocalMetadata metadata = groupMetadata.computeIfAbsent(name, k -> new LocalMetadata(group, name));
        // Two requests for the same group and name return the same object and leave its count at
        // 2.
        groupUsage.put(name, groupUsage.getOrDefault(name, 0) + 1);

        return metadata;
    }

    public void releaseMetadata(String group, String name) {
        Map<String, LocalMetadata> groupMetadata = metadata.get(group);
        Map<String, Integer> groupUsage = metadataUsage.get(group);

        // Releasing a group or name that was never requested is ignored.
        if(groupMetadata == null || groupUsage == null) {
            return;
        }

        Integer usage = groupUsage.get(name);

        if(usage == null) {
            return;
        }

        // A count of 2 goes to 1 and the object stays. A count of 1 removes it, but the group's
        // maps are kept even when empty.
        if(usage == 1) {
            groupMetadata.remove(name);
            groupUsage.remove(name);
        } else {
            groupUsage.put(name, usage - 1);
        }
    }

}
