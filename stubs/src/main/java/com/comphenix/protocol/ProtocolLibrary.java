// Stand-in for ProtocolLib: hands out the one stand-in protocol manager.
package com.comphenix.protocol;

public class ProtocolLibrary {

    private static final ProtocolManager MANAGER = new StandInProtocolManager();

    public static ProtocolManager getProtocolManager() {
        return MANAGER;
    }
}
