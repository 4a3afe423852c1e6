/*
 * Handles the address limiter command, which has two subcommands, list and clear, each taking one
 * IPv4 address. Every address argument goes through IPChecker.isUnresolved first. That check logs
 * the reason to the console, so the sender only gets a pointer to look there. Valid addresses are
 * then looked up in AddressLimiterChecker, which either reports the name of the list the address
 * is on or clears its count.
 */
package cord.chronantivpn.hu.commands;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.checker.AddressLimiterChecker;
import cord.chronantivpn.hu.checker.IPChecker;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.utils.RandomUtils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class AddressLimiterCommands extends Command {
    private final CreateConf CreateConf;
    private final AddressLimiterChecker AddressLimiterChecker;
    private final IPChecker IPChecker;
    private final RandomUtils RandomUtils;

    // Constructor
    public AddressLimiterCommands(Main main, String command, String... aliases) {
        // The null permission leaves the command open to everyone at the proxy level; access is
        // instead checked per subcommand in execute.
        super(command, null, aliases);

        if (main == null
                || (CreateConf = main.getCreateConf()) == null
                || (AddressLimiterChecker = main.getAddressLimiterChecker()) == null
                || (IPChecker = main.getIPChecker()) == null
                || (RandomUtils = main.getRandomUtils()) == null) {
            throw new NullPointerException("AddressLimiterCommands class failed to load!");
        }
    }

    @Override
    public void execute(CommandSender sender, String[] split) {
        // No arguments shows help without any permission check. Any other shape, such as "list"
        // with no address or three arguments, falls through to the incorrect-usage message.
        if (split.length == 0) {
            RandomUtils.sendUser(sender, CreateConf.AddressLimiterHelp);
        } else if (split.length == 2 && split[0].equalsIgnoreCase("list")) {
            if (RandomUtils.hasPermission(sender, "chronantivpn.addresslimiter.list")) {
                String address = split[1];

                // Validation runs only after the permission check passes, so a sender without
                // access never triggers console errors.
                if (!IPChecker.isUnresolved(address)) {
                    // The address must already be tracked before either subcommand acts, so an
                    // unknown address gets AddressNotFound for both list and clear.
                    if (AddressLimiterChecker.checkContainsAddress(address)) {
                        RandomUtils.sendUser(sender, CreateConf.AddressLimiterNotification.replace("%address%", address).replace("%list%", AddressLimiterChecker.getName(address)));
                    } else {
                        RandomUtils.sendUser(sender, CreateConf.AddressNotFound.replace("%address%", address));
                    }
                } else {
                    RandomUtils.sendUser(sender, CreateConf.PleaseCheckTheConsole);
                }
            } else {
                RandomUtils.sendUser(sender, CreateConf.YouDoNotHaveAccessToThisCommand);
            }
        } else if (split.length == 2 && split[0].equalsIgnoreCase("clear")) {
            if (RandomUtils.hasPermission(sender, "chronantivpn.addresslimiter.clear")) {
                String address = split[1];

                if (!IPChecker.isUnresolved(address)) {
                    if (AddressLimiterChecker.checkContainsAddress(address)) {
                        AddressLimiterChecker.clearAddressCount(address);
                        RandomUtils.sendUser(sender, CreateConf.AddressDataCleared.replace("%address%", address));
                    } else {
                        RandomUtils.sendUser(sender, CreateConf.AddressNotFound.replace("%address%", address));
                    }
                } else {
                    RandomUtils.sendUser(sender, CreateConf.PleaseCheckTheConsole);
                }
            } else {
                RandomUtils.sendUser(sender, CreateConf.YouDoNotHaveAccessToThisCommand);
            }
        } else {
            RandomUtils.sendUser(sender, CreateConf.YouEnteredTheCommandIncorrectly);
        }
    }
}
