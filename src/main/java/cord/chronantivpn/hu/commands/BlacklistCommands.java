/*
 * Implements the blacklist command, with add, remove, check and list subcommands over the user
 * data kept by CreateUserdata, each behind its own permission node. Add is the only subcommand
 * that goes through external steps. First IPChecker validates the address, then UuidFetcher's
 * callback supplies the player's offline UUID. Only when that yields a real UUID is the entry
 * written, the player disconnected and the change broadcast. Remove and check work by name alone
 * and validate no address.
 */
package cord.chronantivpn.hu.commands;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.checker.IPChecker;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.createconf.CreateUserdata;
import cord.chronantivpn.hu.fetcher.UuidFetcher;
import cord.chronantivpn.hu.utils.RandomUtils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class BlacklistCommands extends Command {
    private final Main main;
    private final CreateConf CreateConf;
    private final CreateUserdata CreateUserdata;
    private final IPChecker IPChecker;
    private final UuidFetcher UuidFetcher;
    private final RandomUtils RandomUtils;

    // Constructor
    public BlacklistCommands(Main main, String command, String... aliases) {
        // No proxy-level permission is set, so every subcommand checks its own permission node.
        super(command, null, aliases);
        this.main = main;

        if (main == null
                || (CreateConf = main.getCreateConf()) == null
                || (CreateUserdata = main.getCreateUserdata()) == null
                || (IPChecker = main.getIPChecker()) == null
                || (UuidFetcher = main.getUuidFetcher()) == null
                || (RandomUtils = main.getRandomUtils()) == null) {
            throw new NullPointerException("BlacklistCommands class failed to load!");
        }
    }

    @Override
    public void execute(CommandSender sender, String[] split) {
        if (split.length == 0) {
            RandomUtils.sendUser(sender, CreateConf.BlacklistHelp);
        } else if (split.length >= 3 && split[0].equalsIgnoreCase("add")) {
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.add")) {
                String reason = RandomUtils.getReason(split);
                String name = split[1];
                String address = split[2];

                if (!IPChecker.isUnresolved(address)) {
                    // Sent before the fetch so the sender knows a reply will follow once the
                    // callback fires.
                    RandomUtils.sendUser(sender, CreateConf.UuidDataRetrievalStarted);

                    UuidFetcher.getOfflineUuid(name, uuid -> {
                        // A null UUID and the Unknown marker both count as a failed lookup, so
                        // nothing is stored and nobody is disconnected.
                        if (uuid != null && !uuid.equals(CreateConf.Unknown)) {
                            CreateUserdata.userdataCreate(name, uuid, address, reason, true);
                            // The player is looked up by name on the proxy at callback time, after
                            // the entry has been stored.
                            RandomUtils.disconnect(main.getProxy().getPlayer(name), reason);
                            RandomUtils.sendUser(sender, CreateConf.AddedToTheBlacklist.replace("%name%", name).replace("%address%", address).replace("%reason%", reason));
                            RandomUtils.broadcast(CreateConf.AddedToTheBlacklistBecauseOfThem.replace("%name%", name).replace("%sender%", RandomUtils.getSender(sender)));
                        } else {
                            RandomUtils.sendUser(sender, CreateConf.TheRetrievalOfTheUuidWasUnsuccessful);
                        }
                    });
                } else {
                    RandomUtils.sendUser(sender, CreateConf.PleaseCheckTheConsole);
                }
            } else {
                RandomUtils.sendUser(sender, CreateConf.YouDoNotHaveAccessToThisCommand);
            }
        } else if (split.length == 2 && split[0].equalsIgnoreCase("remove")) {
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.remove")) {
                String name = split[1];

                // Presence is tested by name against the stored blacklist data before clearing, so
                // an unknown name gets UserIsNotOnTheBlacklist and nothing is broadcast.
                if (CreateUserdata.getUserdata(true).contains(name)) {
                    CreateUserdata.userdataClear(name, true);
                    RandomUtils.sendUser(sender, CreateConf.RemovedToTheBlacklist.replace("%name%", name));
                    RandomUtils.broadcast(CreateConf.RemovedToTheBlacklistBecauseOfThem.replace("%name%", name).replace("%sender%", RandomUtils.getSender(sender)));
                } else {
                    RandomUtils.sendUser(sender, CreateConf.UserIsNotOnTheBlacklist.replace("%name%", name));
                }
            } else {
                RandomUtils.sendUser(sender, CreateConf.YouDoNotHaveAccessToThisCommand);
            }
        } else if (split.length == 2 && split[0].equalsIgnoreCase("check")) {
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.check")) {
                String name = split[1];
                // The returned array is read by position. Index 0 is a flag parsed with
                // Boolean.valueOf, so only a case-insensitive "true" counts as listed. Indexes 1
                // to 4 are the username, UUID, address and reason filled into the message.
                String[] userdata = CreateUserdata.getUserdata(true, name);

                if (Boolean.valueOf(userdata[0])) {
                    RandomUtils.sendUser(sender, CreateConf.BlacklistDataRetrieval.replace("%username%", userdata[1]).replace("%uuid%", userdata[2]).replace("%address%", userdata[3]).replace("%reason%", userdata[4]));
                } else {
                    RandomUtils.sendUser(sender, CreateConf.UserIsNotOnTheBlacklist.replace("%name%", name));
                }
            } else {
                RandomUtils.sendUser(sender, CreateConf.YouDoNotHaveAccessToThisCommand);
            }
        } else if (split.length == 1 && split[0].equalsIgnoreCase("list")) {
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.list")) {
                RandomUtils.sendUser(sender, CreateConf.OnTheBlacklist.replace("%blacklisted%", CreateUserdata.getBlacklist(true)));
            } else {
                RandomUtils.sendUser(sender, CreateConf.YouDoNotHaveAccessToThisCommand);
            }
        } else {
            RandomUtils.sendUser(sender, CreateConf.YouEnteredTheCommandIncorrectly);
        }
    }
}
