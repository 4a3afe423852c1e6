/*
 * Screens each player right after proxy login through nested callbacks that resolve the online
 * UUID, then the host address, then JSON data about that address, and then run checks in a fixed
 * order. The first check that matches ends the chain: an unresolved address, a blacklist entry,
 * the exception list (which lets the player stay without notice), the per-address limit, then ISO
 * change, VPN and country checks when the JSON status passes, and finally a socket probe.
 * handleBlacklist records the player in userdata before kicking, and handleKick notifies Discord
 * and staff and then disconnects.
 */
package cord.chronantivpn.hu.listener;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.checker.AddressLimiterChecker;
import cord.chronantivpn.hu.checker.IPChecker;
import cord.chronantivpn.hu.checker.VPNChecker;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.createconf.CreateUserdata;
import cord.chronantivpn.hu.fetcher.JsonFetcher;
import cord.chronantivpn.hu.fetcher.SocketFetcher;
import cord.chronantivpn.hu.fetcher.UuidFetcher;
import cord.chronantivpn.hu.utils.ConsoleUtils;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.webhook.DiscordNotification;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class AntiVPN implements Listener {
    private final CreateConf CreateConf;
    private final CreateUserdata CreateUserdata;
    private final AddressLimiterChecker AddressLimiterChecker;
    private final IPChecker IPChecker;
    private final VPNChecker VPNChecker;
    private final JsonFetcher JsonFetcher;
    private final SocketFetcher SocketFetcher;
    private final UuidFetcher UuidFetcher;
    private final ConsoleUtils ConsoleUtils;
    private final RandomUtils RandomUtils;
    private final DiscordNotification DiscordNotification;

    public AntiVPN(Main main){
        // Each field is assigned inside the condition, and the short-circuit stops at the first
        // null and throws, so a built listener holds every collaborator non-null; Main must have
        // created all of them before this.
        if(main == null || (CreateConf = main.getCreateConf()) == null || (CreateUserdata = main.getCreateUserdata()) == null || (AddressLimiterChecker = main.getAddressLimiterChecker()) == null || (IPChecker = main.getIPChecker()) == null || (VPNChecker = main.getVPNChecker()) == null || (JsonFetcher = main.getJsonFetcher()) == null || (SocketFetcher = main.getSocketFetcher()) == null || (UuidFetcher = main.getUuidFetcher()) == null || (ConsoleUtils = main.getConsoleUtils()) == null || (RandomUtils = main.getRandomUtils()) == null || (DiscordNotification = main.getDiscordNotification()) == null)
            throw new NullPointerException("AntiVPN class failed to load!");
    }

    @EventHandler
    public void onServerJoinEvent(PostLoginEvent event) {
        final ProxiedPlayer user = event.getPlayer();
        // Each step runs only inside the previous step's callback, so the later checks see the
        // resolved uuid, ip and Json captured by the enclosing lambdas.
        UuidFetcher.getOnlineUuid(user, uuid -> {
            final String name = user.getName();
            IPChecker.getHostAddress(user.getAddress(), ip -> {
                final String url = JsonFetcher.getWebsiteUrl(ip);
                JsonFetcher.getJson(ip, url, Json -> {
                    // The ISO code is taken before the unresolved test so that even that kick can
                    // report a code in its notices.
                    final String iso = VPNChecker.getIsoCode(Json, ip);
                    if(IPChecker.isUnresolved(ip)){
                        handleKick(user, name, uuid, ip, iso, CreateConf.NullAddressDetected, "UNRESOLVED", true);
                        return;
                    }else{
                        // Index 0 holds the blacklist flag as text and index 1 the stored reason;
                        // Boolean.valueOf yields true only for "true" in any letter case, so null
                        // or any other text counts as not listed.
                        final String[] userdata = CreateUserdata.getReason(name, uuid, ip, true);
                        if(Boolean.valueOf(userdata[0])){
                            RandomUtils.broadcast(CreateConf.ConnectionUnsuccessful.replace("%name%", name));
                            handleKick(user, name, uuid, ip, iso, userdata[1], "BLACKLIST", true);
                            return;
                        }
                        // Returning here skips every later check, including the limiter and the
                        // socket probe, for excepted addresses.
                        if(VPNChecker.checkException(ip)){
                            ConsoleUtils.sendInfo("&8[&3»&8] &fYour address &b" + ip + " &fis treated as an exception!");
                            return;
                        }
                        // Passing false selects the address-limiter notice text, and this path
                        // kicks without writing a blacklist entry.
                        if(AddressLimiterChecker.checkAddressCount(ip, name)){
                            handleKick(user, name, uuid, ip, iso, CreateConf.ExcessiveConnectionsDetectedFromThisAddress, "LIMITER", false);
                            return;
                        }
                        // The ISO change, VPN and country checks run only when the status check
                        // passes; otherwise control goes straight to the socket probe.
                        if(JsonFetcher.checkStatus(Json)){
                            if(VPNChecker.checkCHANGE(iso, name, uuid)){
                                handleBlacklist(user, name, uuid, ip, iso, CreateConf.FailedToDeceiveTheIsocode, "CHANGE", true);
                                return;
                            }
                            if(VPNChecker.checkVPN(Json, ip)){
                                handleBlacklist(user, name, uuid, ip, iso, CreateConf.BlockedOnTheServerVpn, "VPN", true);
                                return;
                            }
                            if(VPNChecker.checkCOUNTRY(iso)){
                                handleBlacklist(user, name, uuid, ip, iso, CreateConf.BlockedOnTheServerIsocode, "COUNTRY", true);
                                return;
                            }
                        }
                        // The socket probe reuses the VPN kick message but reports the mode
                        // "SOCKET".
                        SocketFetcher.checkSocket(ip, checkSocket -> {
                            if(checkSocket){
                                handleBlacklist(user, name, uuid, ip, iso, CreateConf.BlockedOnTheServerVpn, "SOCKET", true);
                                return;
                            }
                        });
                    }
                });
            });
        });
    }
    /**
     * Discord is notified and staff are told before the disconnect; the mode string becomes the
     * %reason% line of the webhook.
     */
    private void handleKick(ProxiedPlayer user, String name, String uuid, String ip, String iso, String reason, String mode, Boolean checkNotification) {
        DiscordNotification.sendDiscord(mode, name, ip, iso);
        sendNotification(name, iso, ip, mode, checkNotification);
        RandomUtils.disconnect(user, reason);
    }

    /**
     * The entry is written before the kick, so on the player's next login the blacklist check at
     * the start of the chain catches them.
     */
    private void handleBlacklist(ProxiedPlayer user, String name, String uuid, String ip, String iso, String reason, String mode, Boolean checkNotification) {
        CreateUserdata.automaticUserdataCreate(name, uuid, ip, reason, true);
        handleKick(user, name, uuid, ip, iso, reason, mode, checkNotification);
    }

    /**
     * True picks the anti-VPN template with %user%, %isocode% and %mode% filled in; false picks
     * the limiter template with %address% and the list from AddressLimiterChecker.getName(ip). The
     * same text goes to staff in game and to the console.
     */
    private void sendNotification(String name, String iso, String ip, String mode, Boolean checkNotification) {
        final String notification = checkNotification ?
                CreateConf.AntiVpnNotification.replace("%user%", name).replace("%isocode%", iso).replace("%mode%", mode) :
                CreateConf.AddressLimiterNotification.replace("%address%", ip).replace("%list%", AddressLimiterChecker.getName(ip));
        RandomUtils.broadcast(notification);
        ConsoleUtils.sendInfo(notification);
    }
}
