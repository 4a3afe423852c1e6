/*
 * Shared helpers for the plugin: they broadcast to staff behind a permission check, join reason
 * words from command arguments, name the sender, print errors only when SendConsoleError is set,
 * and disconnect players with the configured kick template.
 */
package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateConf;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class RandomUtils {
    private final Main main;
    private final ConsoleUtils ConsoleUtils;
    private final CreateConf CreateConf;

    public RandomUtils(Main main){
        this.main = main;
        if(main == null || (ConsoleUtils = main.getConsoleUtils()) == null || (CreateConf = main.getCreateConf()) == null)
            throw new NullPointerException("RandomUtils class failed to load!");
    }

    public void sendUser(CommandSender sender, String text){
        sender.sendMessage(new TextComponent(text));
    }
    public void broadcast(String text){
        // Only online players with chronantivpn.notification or the chronantivpn.* wildcard
        // receive the text.
        for(ProxiedPlayer online : main.getProxy().getPlayers())
            if(hasPermission(online, "chronantivpn.notification"))
                sendUser(online, text);
    }
    /**
     * Both overloads behave the same, and the wildcard grants any permission checked here.
     */
    public boolean hasPermission(CommandSender user, String permission){
        if(!user.hasPermission(permission) && !user.hasPermission("chronantivpn.*"))
            return false;
        return true;
    }
    public boolean hasPermission(ProxiedPlayer user, String permission){
        if(!user.hasPermission(permission) && !user.hasPermission("chronantivpn.*"))
            return false;
        return true;
    }
    /**
     * Elements from index 3 onward are joined with single spaces, so ["a","b","c","spam","alt"]
     * gives "spam alt"; with four or fewer elements, or a null or empty fourth element, the
     * configured NoReason is returned.
     */
    public String getReason(String... split){
        if(split.length <= 3 || split[3] == null || split[3].isEmpty())
            return CreateConf.NoReason;
        StringBuilder reasons = new StringBuilder();
        for(int i = 3; i < split.length; i++)
            reasons.append(split[i]).append(" ");
        return reasons.toString().trim();
    }
    /**
     * The console and any other sender that is not a player get the configured Console label.
     */
    public String getSender(CommandSender sender){
        if(sender instanceof ProxiedPlayer)
            return sender.getName();
        else
            return CreateConf.Console;
    }
    public String getBoolean(Boolean check){
        if(check){
            return "§2✔";
        }else{
            return "§4✘";
        }
    }

    public void sendError(Exception ex){
        if(CreateConf.SendConsoleError)
            ex.printStackTrace();
    }

    public void sendError(String text){
        if(CreateConf.SendConsoleError)
            ConsoleUtils.sendError(text);
    }

    /**
     * Converts seconds to milliseconds, so 5 gives 5000; values above 2147483 overflow int.
     */
    public int getSeconds(int number){
        return 1000 * number;
    }

    public void disconnect(ProxiedPlayer user, String reason){
        // Players who are null or already gone are skipped, since the callbacks in the join check
        // may finish after the player has left.
        if(user != null && user.isConnected())
            user.disconnect(new TextComponent(CreateConf.CustomKick.replace("%reason%", reason)));
    }
}
