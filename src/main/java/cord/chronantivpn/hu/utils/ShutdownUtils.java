package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

import net.md_5.bungee.api.plugin.PluginManager;

/**
 * Takes the plugin out of service. The proxy cannot disable a single plugin, so its listener and
 * commands are unregistered.
 */
public class ShutdownUtils {
    private final Main main;
    private final ConsoleUtils ConsoleUtils;

    public ShutdownUtils(Main main) {
        this.main = main;
        if (main == null || (ConsoleUtils = main.getConsoleUtils()) == null)
            throw new NullPointerException("ShutdownUtils class failed to load!");
    }

    public void shutdown() {
        ConsoleUtils.sendError("&cError! &eChronAntiVPN is shutting down!");
        PluginManager pluginManager = main.getProxy().getPluginManager();
        pluginManager.unregisterListeners(main);
        pluginManager.unregisterCommands(main);
    }
}
