/*
 * Shared helpers: running callbacks and messages either through TaskUtils' synchronous runner or
 * directly, broadcasting to players who hold the notification permission, permission checks that
 * also accept the plugin wildcard, building reasons from command arguments, and kicking players
 * with the configured template. Configured texts such as the no-reason label, console label and
 * kick template come from CreateConf, which is fetched from Main in the constructor along with
 * ConsoleUtils and TaskUtils.
 */
package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;

import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

//========================================================================================================================================

public class RandomUtils {
    private final Main main;
    private final CreateConf CreateConf;
    private final ConsoleUtils ConsoleUtils;
    private final TaskUtils TaskUtils;

    //========================================================================================================================================

    public RandomUtils(Main main) {
        this.main = main;

        // Every dependency must be non-null; otherwise the constructor throws.
        if(main != null
                && (CreateConf = main.getCreateConf()) != null
                && (ConsoleUtils = main.getConsoleUtils()) != null
                && (TaskUtils = main.getTaskUtils()) != null) return;

        throw new NullPointerException("RandomUtils class failed to load!");
    }

    //========================================================================================================================================

    public <Value> void callback(final Consumer<Value> consumer, final Value value, boolean checkSynchronously) {
        // With true, the consumer is handed to TaskUtils.runTaskSynchronously; with false, it runs
        // at once on the calling thread.
        if(checkSynchronously) TaskUtils.runTaskSynchronously(() -> consumer.accept(value));
        else consumer.accept(value);
    }

    //========================================================================================================================================

    private void sendUser(final CommandSender sender, final String text) {
        sender.sendMessage(text);
    }

    public void sendUser(final CommandSender sender, final String text, boolean checkSynchronously) {
        // Same choice as callback: queue through TaskUtils or send directly.
        if(checkSynchronously) TaskUtils.runTaskSynchronously(() -> sendUser(sender, text));
        else sendUser(sender, text);
    }

    public void broadcast(final String text, boolean checkSynchronously) {
        // The loop itself runs on the caller's thread; the flag only affects how each single
        // message is sent.
        for(Player online : main.getServer().getOnlinePlayers()) {
            if(hasPermission(online, "chronantivpn.notification"))
                sendUser(online, text, checkSynchronously);
        }
    }

    //========================================================================================================================================

    public boolean hasPermission(final CommandSender user, final String permission) {
        // Either the exact permission or chronantivpn.* is enough; the Player overload below has
        // the same logic and is chosen when the argument is typed as Player.
        if(user.hasPermission(permission)
                || user.hasPermission("chronantivpn.*")) return true;

        return false;
    }

    public boolean hasPermission(final Player user, final String permission) {
        if(user.hasPermission(permission)
                || user.hasPermission("chronantivpn.*")) return true;

        return false;
    }

    //========================================================================================================================================

    public String getReason(final String... split) {
        // Joins the arguments from index 3 onward with single spaces; for example, a, b, c,
        // hacking, again gives "hacking again". Fewer than four arguments, or an empty or null
        // fourth one, gives the configured NoReason.
        if(split.length > 3
                && split[3] != null
                && !split[3].isEmpty()) {
            StringBuilder reasons = new StringBuilder();

            for(int i = 3; i < split.length; i++)
                reasons.append(split[i]).append(" ");
            return reasons.toString().trim();
        }
        return CreateConf.NoReason;
    }

    public String getSender(final CommandSender sender) {
        // Players get their own name; any other sender, such as the console, gets the configured
        // Console label.
        if(sender instanceof Player) return sender.getName();
        return CreateConf.Console;
    }

    public String getBoolean(Boolean check) {
        // Green tick for true and red cross for false, using '§' codes; a null argument fails on
        // unboxing.
        if(check) return "§2✔";
        return "§4✘";
    }

    //========================================================================================================================================

    public void sendError(final Exception ex) {
        // Stack traces are printed only when SendConsoleError is enabled; the String overload
        // follows the same switch.
        if(CreateConf.SendConsoleError) ex.printStackTrace();
    }

    public void sendError(final String text) {
        if(CreateConf.SendConsoleError) ConsoleUtils.sendError(text);
    }

    //========================================================================================================================================

    public int getSeconds(int number) {
        // Converts seconds to milliseconds, so 5 gives 5000; int arithmetic overflows above
        // 2147483 seconds.
        return 1000 * number;
    }

    public void disconnect(final Player user, final String reason) {
        // Kicks only a non-null player who is online, with the reason substituted into the
        // CustomKick template's %reason%.
        if(user != null && user.isOnline())
            user.kickPlayer(CreateConf.CustomKick.replace("%reason%", reason));
    }

    //========================================================================================================================================
}

//========================================================================================================================================
