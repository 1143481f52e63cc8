package me.lansabex.advancedgui.utils;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The settings of config.yml, read once; the defaults match the bundled file.
 */
public class ConfigOptions {

    private final boolean reframeOnStart;
    private final FreezeFixSetting freezeFix;
    private final boolean freezeFixBungee;
    private final GuiPoint cursorOffset;
    private final int cursorRotation;
    private final int cursorIcon;
    private final int syncSocketPort;
    private final boolean instantWorldSave;
    private final boolean hidePlayers;
    private final String syncUrl;
    private final String fontHost;

    public ConfigOptions(YamlConfiguration config) {
        this.reframeOnStart = config.getBoolean("reframe-on-start", false);
        // YAML reads unquoted ON and OFF as booleans.
        String freezeFix = config.getString("freeze-fix", "AUTO").toUpperCase();
        this.freezeFix = freezeFix.equals("TRUE") ? FreezeFixSetting.ON
                : freezeFix.equals("FALSE") ? FreezeFixSetting.OFF : FreezeFixSetting.valueOf(freezeFix);
        this.freezeFixBungee = config.getBoolean("freeze-fix-bungee", false);
        this.cursorOffset = new GuiPoint(config.getInt("cursor-offset-x", 0), config.getInt("cursor-offset-y", 0));
        this.cursorRotation = config.getInt("cursor-rotation", 0);
        this.cursorIcon = config.getInt("cursor-icon", 0);
        this.syncSocketPort = config.getInt("sync-socket-port", 8887);
        this.instantWorldSave = config.getBoolean("instant-world-save", false);
        this.hidePlayers = config.getBoolean("hide-players", false);
        this.syncUrl = config.getString("sync-url", "https://api.layout-sync.example/sync/");
        this.fontHost = config.getString("font-host", "https://fonts-host.example/");
    }

    public boolean isReframeOnStart() {
        return reframeOnStart;
    }

    public FreezeFixSetting getFreezeFix() {
        return freezeFix;
    }

    public boolean isFreezeFixBungee() {
        return freezeFixBungee;
    }

    /**
     * Added to the cursor icon's position, in map icon units (two per pixel).
     */
    public GuiPoint getCursorOffset() {
        return cursorOffset;
    }

    public int getCursorRotation() {
        return cursorRotation;
    }

    /**
     * An index into the map icon types of the running version.
     */
    public int getCursorIcon() {
        return cursorIcon;
    }

    public int getSyncSocketPort() {
        return syncSocketPort;
    }

    public boolean isInstantWorldSave() {
        return instantWorldSave;
    }

    public boolean isHidePlayers() {
        return hidePlayers;
    }

    /**
     * /ag pull reads the synced layout from this URL followed by the sync key.
     */
    public String getSyncUrl() {
        return syncUrl;
    }

    /**
     * The default fonts are downloaded from this URL followed by "<font>.ttf".
     */
    public String getFontHost() {
        return fontHost;
    }

    public enum FreezeFixSetting {
        ON, OFF, AUTO
    }
}
