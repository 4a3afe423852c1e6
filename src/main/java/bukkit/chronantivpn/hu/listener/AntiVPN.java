/*
 * Checks each player login against a chain of rules and, on the first match, notifies staff and
 * kicks the player. Some matches also record the player first. The login handler resolves the
 * player's UUID, then the host address, then fetches JSON for that address, each step handing its
 * result to the next through a callback. Inside the innermost callback the checks run in a fixed
 * order: unresolved address, existing record, exception list, per-address limit, then country
 * change, VPN flag and blocked country (only when the JSON status check passes), and finally a
 * socket probe. handleBlacklist writes a userdata entry and then delegates to handleKick, which
 * sends the webhook, the staff notice and the disconnect.
 */
package bukkit.chronantivpn.hu.listener;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.checker.AddressLimiterChecker;
import bukkit.chronantivpn.hu.checker.IPChecker;
import bukkit.chronantivpn.hu.checker.VPNChecker;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.fetcher.JsonFetcher;
import bukkit.chronantivpn.hu.fetcher.SocketFetcher;
import bukkit.chronantivpn.hu.fetcher.UuidFetcher;
import bukkit.chronantivpn.hu.utils.ConsoleUtils;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.webhook.DiscordNotification;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

//========================================================================================================================================

public class AntiVPN implements Listener {
    /**
     * Collaborators taken from Main in the constructor; construction only succeeds when every one
     * of them is non-null.
     */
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

    //========================================================================================================================================

    public AntiVPN(final Main main) {
        // The chained && assigns the fields in order and stops at the first null, so normal return
        // happens only when main and all eleven getters give non-null values.
        if(main != null
                && (CreateConf = main.getCreateConf()) != null
                && (CreateUserdata = main.getCreateUserdata()) != null
                && (AddressLimiterChecker = main.getAddressLimiterChecker()) != null
                && (IPChecker = main.getIPChecker()) != null
                && (VPNChecker = main.getVPNChecker()) != null
                && (JsonFetcher = main.getJsonFetcher()) != null
                && (SocketFetcher = main.getSocketFetcher()) != null
                && (UuidFetcher = main.getUuidFetcher()) != null
                && (ConsoleUtils = main.getConsoleUtils()) != null
                && (RandomUtils = main.getRandomUtils()) != null
                && (DiscordNotification = main.getDiscordNotification()) != null) {
            return;
        }

        // Reached when main or any getter returns null; the message does not say which one failed.
        throw new NullPointerException("AntiVPN class failed to load!");
    }

    //========================================================================================================================================

    @EventHandler
    public void onServerJoinEvent(final PlayerLoginEvent event) {
        // Captured here so the nested callbacks below can still reach the player and the event's
        // address.
        final Player user = event.getPlayer();

        UuidFetcher.getOnlineUuid(user, uuid -> {
            final String name = user.getName();

            IPChecker.getHostAddress(event.getAddress(), address -> {
                // The URL is derived from the resolved address and passed, together with that
                // address, to getJson.
                final String url = JsonFetcher.getWebsiteUrl(address);

                JsonFetcher.getJson(address, url, Json -> {
                    // The ISO code is computed before any check, so even the unresolved-address
                    // kick can report a code.
                    final String iso = VPNChecker.getIsoCode(Json, address);

                    //----------------------------------------------------------------------------------------------------------------------------------------

                    if(IPChecker.isUnresolved(address)) {
                        // The mode string goes to the webhook as the reason and into %mode% of the
                        // staff notice; true selects the anti-VPN notice template.
                        handleKick(user, name, uuid, address, iso, CreateConf.NullAddressDetected, "UNRESOLVED", true);
                        return;
                    }

                    //----------------------------------------------------------------------------------------------------------------------------------------

                    final String[] userdata = CreateUserdata.getReason(name, uuid, address, true);

                    // Boolean.valueOf gives false for null or any text other than "true" (case
                    // ignored); when true, index 1 holds the kick reason.
                    if(Boolean.valueOf(userdata[0])) {
                        // Staff see this connection-failed broadcast in addition to the notice
                        // that handleKick sends.
                        RandomUtils.broadcast(CreateConf.ConnectionUnsuccessful.replace("%name%", name), true);
                        handleKick(user, name, uuid, address, iso, userdata[1], "BLACKLIST", true);
                        return;
                    }

                    //----------------------------------------------------------------------------------------------------------------------------------------

                    if(VPNChecker.checkException(address)) {
                        // Returning here means an exception-listed address skips the limiter, JSON
                        // and socket checks entirely.
                        ConsoleUtils.sendInfo("&8[&3»&8] &fYour address &b" + address + " &fis treated as an exception!");
                        return;
                    }

                    if(AddressLimiterChecker.checkAddressCount(address, name)) {
                        // The limiter uses handleKick rather than handleBlacklist, so no userdata
                        // entry is written; false selects the address-limiter template, which
                        // lists the names seen on this address.
                        handleKick(user, name, uuid, address, iso, CreateConf.ExcessiveConnectionsDetectedFromThisAddress, "LIMITER", false);
                        return;
                    }

                    //----------------------------------------------------------------------------------------------------------------------------------------

                    if(JsonFetcher.checkStatus(Json)) {
                        // Runs before the VPN and country checks, so a player matching several of
                        // them is reported as CHANGE.
                        if(VPNChecker.checkCHANGE(iso, name, uuid)) {
                            handleBlacklist(user, name, uuid, address, iso, CreateConf.FailedToDeceiveTheIsocode, "CHANGE", true);
                            return;
                        }

                        if(VPNChecker.checkVPN(Json, address)) {
                            handleBlacklist(user, name, uuid, address, iso, CreateConf.BlockedOnTheServerVpn, "VPN", true);
                            return;
                        }

                        if(VPNChecker.checkCOUNTRY(iso)) {
                            handleBlacklist(user, name, uuid, address, iso, CreateConf.BlockedOnTheServerIsocode, "COUNTRY", true);
                            return;
                        }
                    }

                    //----------------------------------------------------------------------------------------------------------------------------------------

                    SocketFetcher.checkSocket(address, checkSocket -> {
                        // The socket probe is the last check; a false result leaves the player
                        // connected with no further action.
                        if(checkSocket) {
                            handleBlacklist(user, name, uuid, address, iso, CreateConf.BlockedOnTheServerVpn, "SOCKET", true);
                            return;
                        }
                    }, true);
                }, true);
            }, true);
        }, true);
    }

    //========================================================================================================================================

    private void handleKick(final Player user, final String name, final String uuid, final String address, final String iso, final String reason, final String mode, final Boolean checkNotification) {
        // Order is webhook, then staff and console notice, then the disconnect.
        DiscordNotification.sendDiscord(mode, name, address, iso);
        sendNotification(name, iso, address, mode, checkNotification);
        RandomUtils.disconnect(user, reason);
    }

    private void handleBlacklist(final Player user, final String name, final String uuid, final String address, final String iso, final String reason, final String mode, final Boolean checkNotification) {
        // The entry is written with the same reason before the kick, so it exists even if the
        // player is no longer online to be kicked.
        CreateUserdata.automaticUserdataCreate(name, uuid, address, reason, true);
        handleKick(user, name, uuid, address, iso, reason, mode, checkNotification);
    }

    private void sendNotification(final String name, final String iso, final String address, final String mode, final Boolean checkNotification) {
        // For example, with checkNotification true, name Steve, iso HU and mode VPN, %user%,
        // %isocode% and %mode% become Steve, HU and VPN; with false, only %address% and %list% are
        // filled in.
        final String notification = checkNotification ? CreateConf.AntiVpnNotification.replace("%user%", name)
                                        .replace("%isocode%", iso)
                                        .replace("%mode%", mode) :

                                    CreateConf.AddressLimiterNotification.replace("%address%", address)
                                        .replace("%list%", AddressLimiterChecker.getName(address));

        // The notice goes to online players who hold the notification permission and is also
        // written to the console.
        RandomUtils.broadcast(notification, false);
        ConsoleUtils.sendInfo(notification);
    }
}

//========================================================================================================================================
