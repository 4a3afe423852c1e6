// Stand-in for Bukkit's PluginCommand (Bukkit is not served): a command of a plugin's descriptor,
// run by the executor the plugin sets.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(Plugin owner) {
        this.owningPlugin = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + commandLabel + "' in plugin "
                    + owningPlugin.getDescription().getName() + " - plugin is disabled.");
            return false;
        }
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }
}
