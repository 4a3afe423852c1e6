/*
 * Handles the blacklist command with add, remove, check and list, backed by createUserdata with
 * true passed to each of its methods that takes a flag. add checks permission, validates the
 * address with ipChecker.isUnresolved, then looks up an offline UUID by name; the record is
 * written, the named player disconnected and the change announced only inside that callback, once
 * a valid UUID comes back. remove and check look the name up in stored userdata, and list prints
 * createUserdata.getBlacklist. Every reply is a createConf message with its placeholders replaced.
 */
package bukkit.chronantivpn.hu.commands;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.checker.IPChecker;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.fetcher.UuidFetcher;
import bukkit.chronantivpn.hu.utils.RandomUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/*
 * Blacklist commands.
 */
public class BlacklistCommands implements CommandExecutor {
    private final Main main;
    private final CreateConf createConf;
    private final CreateUserdata createUserdata;
    private final IPChecker ipChecker;
    private final UuidFetcher uuidFetcher;
    private final RandomUtils randomUtils;

    public BlacklistCommands(Main main) {
        // main is kept for getServer inside the add callback.
        this.main = main;
        if ((main == null) ||
            ((createConf = main.getCreateConf()) == null) ||
            ((createUserdata = main.getCreateUserdata()) == null) ||
            ((ipChecker = main.getIPChecker()) == null) ||
            ((uuidFetcher = main.getUuidFetcher()) == null) ||
            ((randomUtils = main.getRandomUtils()) == null)) {
            throw new NullPointerException("BlacklistCommands class failed to load!");
        }
    }

    /*
     * Bukkit command.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] split) {
        if (split.length == 0) {
            randomUtils.sendUser(sender, createConf.BlacklistHelp, false);
        } else if ((split.length >= 3) && (split[0].equalsIgnoreCase("add"))) {
            if (randomUtils.hasPermission(sender, "chronantivpn.blacklist.add")) {
                String reason = randomUtils.getReason(split);
                String name = split[1];
                String address = split[2];
                // The address is checked before any UUID lookup, so invalid input never starts the
                // request.
                if (ipChecker.isUnresolved(address)) {
                    randomUtils.sendUser(sender, createConf.PleaseCheckTheConsole, false);
                    return true;
                }
                // The sender is told the lookup started because its result arrives later through
                // the callback.
                randomUtils.sendUser(sender, createConf.UuidDataRetrievalStarted, false);
                uuidFetcher.getOfflineUuid(name, uuid -> {
                    // An invalid UUID aborts the add: nothing is stored and nobody is
                    // disconnected.
                    if (!uuidFetcher.checkInvalidUuid(uuid)) {
                        createUserdata.userdataCreate(name, uuid, address, reason, true);
                        // getPlayer returns null when the named player is not online.
                        randomUtils.disconnect(main.getServer().getPlayer(name), reason);
                        randomUtils.sendUser(sender, createConf.AddedToTheBlacklist.replace("%name%", name).replace("%address%", address).replace("%reason%", reason), false);
                        randomUtils.broadcast(createConf.AddedToTheBlacklistBecauseOfThem.replace("%name%", name).replace("%sender%", randomUtils.getSender(sender)), false);
                    } else {
                        randomUtils.sendUser(sender, createConf.TheRetrievalOfTheUuidWasUnsuccessful, false);
                    }
                }, true);
            } else {
                randomUtils.sendUser(sender, createConf.YouDoNotHaveAccessToThisCommand, false);
            }
        } else if ((split.length == 2) && (split[0].equalsIgnoreCase("remove"))) {
            if (randomUtils.hasPermission(sender, "chronantivpn.blacklist.remove")) {
                String name = split[1];
                // A name counts as blacklisted only if the userdata has a section for it;
                // otherwise nothing is cleared.
                if (createUserdata.getSection(createUserdata.getUserdata(true), name) != null) {
                    createUserdata.userdataClear(name, true);
                    randomUtils.sendUser(sender, createConf.RemovedToTheBlacklist.replace("%name%", name), false);
                    randomUtils.broadcast(createConf.RemovedToTheBlacklistBecauseOfThem.replace("%name%", name).replace("%sender%", randomUtils.getSender(sender)), false);
                } else {
                    randomUtils.sendUser(sender, createConf.UserIsNotOnTheBlacklist.replace("%name%", name), false);
                }
            } else {
                randomUtils.sendUser(sender, createConf.YouDoNotHaveAccessToThisCommand, false);
            }
        } else if ((split.length == 2) && (split[0].equalsIgnoreCase("check"))) {
            if (randomUtils.hasPermission(sender, "chronantivpn.blacklist.check")) {
                String name = split[1];
                // Index 0 holds the found flag as text, and indexes 1 to 4 fill the username,
                // uuid, address and reason placeholders.
                String[] userdata = createUserdata.getUserdata(true, name);
                // Boolean.valueOf is false for anything but "true" in any case, so a missing or
                // odd flag reads as not blacklisted.
                if (Boolean.valueOf(userdata[0])) {
                    randomUtils.sendUser(sender, createConf.BlacklistDataRetrieval.replace("%username%", userdata[1]).replace("%uuid%", userdata[2]).replace("%address%", userdata[3]).replace("%reason%", userdata[4]), false);
                } else {
                    randomUtils.sendUser(sender, createConf.UserIsNotOnTheBlacklist.replace("%name%", name), false);
                }
            } else {
                randomUtils.sendUser(sender, createConf.YouDoNotHaveAccessToThisCommand, false);
            }
        } else if ((split.length == 1) && (split[0].equalsIgnoreCase("list"))) {
            if (randomUtils.hasPermission(sender, "chronantivpn.blacklist.list")) {
                // The whole blacklist is inserted as one string in %blacklisted%.
                randomUtils.sendUser(sender, createConf.OnTheBlacklist.replace("%blacklisted%", createUserdata.getBlacklist(true)), false);
            } else {
                randomUtils.sendUser(sender, createConf.YouDoNotHaveAccessToThisCommand, false);
            }
        } else {
            // Wrong argument counts, such as add with only a name, fall through to the
            // incorrect-usage message.
            randomUtils.sendUser(sender, createConf.YouEnteredTheCommandIncorrectly, false);
        }
        // Returning true keeps Bukkit from printing its own usage text.
        return true;
    }
}
