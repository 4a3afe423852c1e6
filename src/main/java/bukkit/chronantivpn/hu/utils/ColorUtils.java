/*
 * Converts '&' colour codes into Minecraft chat format for in-game text, and maps both '&' and '§'
 * codes 0-9 and a-f to ANSI escape sequences for console output.
 */
package bukkit.chronantivpn.hu.utils;

import org.bukkit.ChatColor;

//========================================================================================================================================

public class ColorUtils {
    public String getTranslateAlternateColorCodes(final String text) {
        // Delegates to Bukkit with '&' as the marker character.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public String getConsoleColorCodes(final String text) {
        // Each code is replaced wherever it appears and no reset sequence is appended, so the
        // colour carries on to later output; format codes such as &l or &r are left untouched. For
        // example, "&cError" becomes ESC[91m followed by "Error".
        return text.replace("&0", "\033[30m").replace("§0", "\033[30m")
                .replace("&1", "\033[34m").replace("§1", "\033[34m")
                .replace("&2", "\033[32m").replace("§2", "\033[32m")
                .replace("&3", "\033[36m").replace("§3", "\033[36m")
                .replace("&4", "\033[31m").replace("§4", "\033[31m")
                .replace("&5", "\033[35m").replace("§5", "\033[35m")
                .replace("&6", "\033[33m").replace("§6", "\033[33m")
                .replace("&7", "\033[37m").replace("§7", "\033[37m")
                .replace("&8", "\033[90m").replace("§8", "\033[90m")
                .replace("&9", "\033[94m").replace("§9", "\033[94m")
                .replace("&a", "\033[92m").replace("§a", "\033[92m")
                .replace("&b", "\033[96m").replace("§b", "\033[96m")
                .replace("&c", "\033[91m").replace("§c", "\033[91m")
                .replace("&d", "\033[95m").replace("§d", "\033[95m")
                .replace("&e", "\033[93m").replace("§e", "\033[93m")
                .replace("&f", "\033[97m").replace("§f", "\033[97m");
    }
}

//========================================================================================================================================
