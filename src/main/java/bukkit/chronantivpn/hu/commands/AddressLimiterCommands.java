/*
 * Handles the address limiter command with two subcommands, list and clear, each taking exactly
 * one IPv4 argument. For both, the permission check comes first, then ipChecker.isUnresolved
 * rejects bad input (its reason goes to the console, so the sender is only told to look there),
 * and only addresses known to addressLimiterChecker are shown or cleared. Every message comes from
 * createConf with its %address% and %list% placeholders filled in.
 */
package bukkit.chronantivpn.hu.commands;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.checker.AddressLimiterChecker;
import bukkit.chronantivpn.hu.checker.IPChecker;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.utils.RandomUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/*
 * AddressLimiter commands.
 */
public class AddressLimiterCommands implements CommandExecutor {
    private final CreateConf createConf;
    private final AddressLimiterChecker addressLimiterChecker;
    private final IPChecker ipChecker;
    private final RandomUtils randomUtils;

    public AddressLimiterCommands(Main main) {
        // Assignments inside the condition stop construction at the first missing dependency with
        // a NullPointerException.
        if ((main == null) ||
            ((createConf = main.getCreateConf()) == null) ||
            ((addressLimiterChecker = main.getAddressLimiterChecker()) == null) ||
            ((ipChecker = main.getIPChecker()) == null) ||
            ((randomUtils = main.getRandomUtils()) == null)) {
            throw new NullPointerException("AddressLimiterCommands class failed to load!");
        }
    }

    /*
     * Bukkit command.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] split) {
        // No arguments prints the help text rather than an error.
        if (split.length == 0) {
            randomUtils.sendUser(sender, createConf.AddressLimiterHelp, false);
        } else if ((split.length == 2) && (split[0].equalsIgnoreCase("list"))) {
            if (randomUtils.hasPermission(sender, "chronantivpn.addresslimiter.list")) {
                String address = split[1];
                if (ipChecker.isUnresolved(address)) {
                    randomUtils.sendUser(sender, createConf.PleaseCheckTheConsole, false);
                    return true;
                }
                // For a tracked address, %list% is filled from addressLimiterChecker.getName.
                if (addressLimiterChecker.checkContainsAddress(address)) {
                    randomUtils.sendUser(sender, createConf.AddressLimiterNotification.replace("%address%", address).replace("%list%", addressLimiterChecker.getName(address)), false);
                } else {
                    randomUtils.sendUser(sender, createConf.AddressNotFound.replace("%address%", address), false);
                }
            } else {
                randomUtils.sendUser(sender, createConf.YouDoNotHaveAccessToThisCommand, false);
            }
        } else if ((split.length == 2) && (split[0].equalsIgnoreCase("clear"))) {
            if (randomUtils.hasPermission(sender, "chronantivpn.addresslimiter.clear")) {
                String address = split[1];
                if (ipChecker.isUnresolved(address)) {
                    randomUtils.sendUser(sender, createConf.PleaseCheckTheConsole, false);
                    return true;
                }
                // Known addresses are cleared and confirmed; unknown ones get the not-found
                // message instead.
                if (addressLimiterChecker.checkContainsAddress(address)) {
                    addressLimiterChecker.clearAddressCount(address);
                    randomUtils.sendUser(sender, createConf.AddressDataCleared.replace("%address%", address), false);
                } else {
                    randomUtils.sendUser(sender, createConf.AddressNotFound.replace("%address%", address), false);
                }
            } else {
                randomUtils.sendUser(sender, createConf.YouDoNotHaveAccessToThisCommand, false);
            }
        } else {
            // Any other argument count or subcommand, such as "list" with no address, lands here.
            randomUtils.sendUser(sender, createConf.YouEnteredTheCommandIncorrectly, false);
        }
        // Always true, so Bukkit never prints the command's usage text; each branch sends its own
        // message.
        return true;
    }
}
