/*
 * Converts colour codes for two outputs: chat text through ChatColor with '&' as the marker, and
 * console text through ANSI escape sequences.
 */
package cord.chronantivpn.hu.utils;

import net.md_5.bungee.api.ChatColor;

public class ColorUtils {
    public String getTranslateAlternateColorCodes(String text){
        // Rewrites '&' followed by a valid code character into the section-sign form that the
        // client renders.
        return ChatColor.translateAlternateColorCodes('&', text);
    }
    public String getConsoleColorCodes(String text) {
        // Only the digits 0 to 9 and the lowercase letters a to f are mapped, under both the '&'
        // and the '§' prefix; other codes such as &l or &r are left as text. For example,
        // "&8[&3»&8]" becomes ESC[90m[ESC[36m»ESC[90m].
        return text
                .replace("&0", "\u001B[30m").replace("§0", "\u001B[30m") // Black
                .replace("&1", "\u001B[34m").replace("§1", "\u001B[34m") // Dark Blue
                .replace("&2", "\u001B[32m").replace("§2", "\u001B[32m") // Dark Green
                .replace("&3", "\u001B[36m").replace("§3", "\u001B[36m") // Dark Aqua
                .replace("&4", "\u001B[31m").replace("§4", "\u001B[31m") // Dark Red
                .replace("&5", "\u001B[35m").replace("§5", "\u001B[35m") // Dark Purple
                .replace("&6", "\u001B[33m").replace("§6", "\u001B[33m") // Gold
                .replace("&7", "\u001B[37m").replace("§7", "\u001B[37m") // Gray
                .replace("&8", "\u001B[90m").replace("§8", "\u001B[90m") // Dark Gray
                .replace("&9", "\u001B[94m").replace("§9", "\u001B[94m") // Blue
                .replace("&a", "\u001B[92m").replace("§a", "\u001B[92m") // Green
                .replace("&b", "\u001B[96m").replace("§b", "\u001B[96m") // Aqua
                .replace("&c", "\u001B[91m").replace("§c", "\u001B[91m") // Red
                .replace("&d", "\u001B[95m").replace("§d", "\u001B[95m") // Light Purple
                .replace("&e", "\u001B[93m").replace("§e", "\u001B[93m") // Yellow
                .replace("&f", "\u001B[97m").replace("§f", "\u001B[97m"); // White
    }
}
