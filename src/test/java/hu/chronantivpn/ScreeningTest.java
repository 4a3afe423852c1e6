/*
 * Checks the login screening on each host kind. Local, VPN, blacklisted, blocked-country and
 * changed-country logins must be kicked, with staff notices and a webhook post. The address limit,
 * exceptions and lookup errors are tested as well, along with address validation, port probing and
 * the version check. start writes a config that excepts one address, blocks CN and Unknown, and
 * allows two names per address. The tests then type joins and wait for the printed lines.
 */
package hu.chronantivpn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The login screening through the listener as the host fires it, with the web stand-in's lookups:
 * 198.51.100.0/26 HU, 198.51.100.64/26 DE, 198.51.100.128/26 US proxy, 203.0.113.0/25 CN, an
 * error status for the rest.
 */
class ScreeningTest {
    @TempDir
    Path folder;

    private StandIn start(String kind) throws Exception {
        // Each setting replaces its key's line in the shipped config; Unknown is blocked so that
        // the error-status test can show those logins skip the country check.
        return StandIn.withConfig(kind, folder, "Exceptions: [203.0.113.200]", "BlockedCountries: [CN, Unknown]", "AddressLimit: 2");
    }

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void kicksTellsStaffAndBlacklists(String kind) throws Exception {
        try (StandIn server = start(kind)) {
            server.type("join Admin 198.51.100.10 chronantivpn.notification");
            server.type("join Mover 198.51.100.11");

            // A private address fails validation, so the kick is reported with country Unknown and
            // mode UNRESOLVED, both to Admin and in the console log.
            server.type("join Local 10.0.0.5");
            server.await("The local IP address is banned!");
            server.await("[Local] kicked: [AntiVPN]");
            server.await("[Admin] (AntiVPN) Local was kicked! (Country: Unknown, Mode: UNRESOLVED)");
            server.await("[INFO] (AntiVPN) Local was kicked! (Country: Unknown, Mode: UNRESOLVED)");

            server.type("join Hidden 198.51.100.130");
            assertTrue(server.await("[Hidden] kicked:").contains("Proxies and VPNs are not allowed on this server!"));
            server.await("[Admin] (AntiVPN) Hidden was kicked! (Country: US, Mode: VPN)");
            // The posted JSON follows the first ": " of the webhook line; the split limit of 2
            // keeps the colons inside the body.
            String body = server.await("webhook /api/webhooks/1/test: {\"username\":\"ChronAntiVPN\"").split(": ", 2)[1];
            String description = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("embeds").get(0)
                    .getAsJsonObject().get("description").getAsString();
            // await returns the first matching line, so this embed is the one for the earlier
            // Local kick.
            assertTrue(description.startsWith("```md\n# Mode: UNRESOLVED\n```\n```md\n# User: Local\n```\n"), description);
            // The VPN kick also adds the player's name to the blacklist under the address.
            assertTrue(server.userdata("Address: 198.51.100.130").contains("Hidden:"));

            // Another name from the blacklisted address gets the stored reason.
            server.type("join Sneaky 198.51.100.130");
            server.await("[Admin] (AntiVPN) Sneaky tried to join, but is on the blacklist!");
            assertTrue(server.await("[Sneaky] kicked:").contains("Proxies and VPNs are not allowed on this server!"));
            server.await("Sneaky was kicked! (Country: US, Mode: BLACKLIST)");

            server.type("join Far 203.0.113.5");
            assertTrue(server.await("[Far] kicked:").contains("Your country is not allowed on this server!"));
            server.await("Far was kicked! (Country: CN, Mode: COUNTRY)");

            // Mover's first login was from HU.
            server.type("join Mover 198.51.100.70");
            assertTrue(server.await("[Mover] kicked:").contains("Your country has changed since your last login!"));
            server.await("Mover was kicked! (Country: DE, Mode: CHANGE)");
            // Mover must be saved in data/user.yml, and Admin, though online throughout, must
            // never have been kicked.
            server.userdata("Mover:");
            server.quiet("[Admin] kicked");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void limitsTheNamesOfAnAddress(String kind) throws Exception {
        try (StandIn server = start(kind)) {
            server.type("join First 198.51.100.20 chronantivpn.notification");
            server.await("JSON for value '198.51.100.20'");
            Thread.sleep(300);
            server.type("join Second 198.51.100.20");
            Thread.sleep(300);
            server.type("join Third 198.51.100.20");
            // With AddressLimit 2, Third is the third name on the address and is refused; First
            // holds the notification permission and is told the names.
            assertTrue(server.await("[Third] kicked:").contains("Too many accounts have joined from your address!"));
            server.await("[First] (AntiVPN) Names from 198.51.100.20: First, Second");
            // A name already recorded for the address can join again without counting as a new
            // name.
            server.type("join First 198.51.100.20");
            server.quiet("[First] kicked");
            // An empty text matches any content, so userdata returns the file on its first read,
            // and the file must be empty.
            assertTrue(server.userdata("").isEmpty(), "the limiter blacklists no one");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void letsInCleanExceptedAndUnlookedAddresses(String kind) throws Exception {
        try (StandIn server = start(kind)) {
            server.type("join Clean 198.51.100.12");
            server.type("join Guest 203.0.113.200");
            server.await("Your address 203.0.113.200 is treated as an exception!");
            // An error status skips the country and VPN checks, so the blocked "Unknown" country
            // does not apply.
            server.type("join Nobody 198.51.100.200");
            server.await("the API status is not 'ok'!");
            server.quiet("kicked");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void refusesInvalidAndLocalAddresses(String kind) throws Exception {
        // Each address breaks exactly one validation rule; Map.of gives no set order, and the loop
        // does not need one.
        Map<String, String> reasons = Map.of(
                "Unknown", "A null IP address was detected!",
                "1.2.3.4.", "Cannot end with a dot!",
                "1.2.3", "IP address must include four sections!",
                "1.2.x.4", "IP addresses must consist of numerical values!",
                "1.2.3.256", "IP addresses can have values between 0 and 255!",
                "0.0.0.0", "The IP address is banned!",
                "192.0.2.7", "The test IP address is banned!",
                "172.16.0.1", "The local IP address is banned!");
        try (StandIn server = start(kind)) {
            for (Map.Entry<String, String> reason : reasons.entrySet()) {
                server.type("addresslimiter list " + reason.getKey());
                server.await(reason.getValue());
            }
            // Each refusal also prints one general line, and LINES was cleared at start, so the
            // count of those lines must equal the number of addresses.
            assertEquals(reasons.size(), StandIn.LINES.stream().filter(line -> line.contains("please check the console!")).count());
            // A valid address with no joins gets the limiter's empty answer, not a validation
            // error.
            server.type("addresslimiter list 198.51.100.9");
            server.await("No one has joined from 198.51.100.9!");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void probesTheListedPortsOfAnAddress(String kind) throws Exception {
        // open keeps listening throughout; closed is bound and released at once, so nothing
        // listens on its port afterwards.
        try (ServerSocket open = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            int closed;
            try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                closed = socket.getLocalPort();
            }
            // Both ports are listed in allSockets. The plugin object is reached by reflection
            // because the host returns it as a plain Object.
            try (StandIn server = StandIn.withConfig(kind, folder, "allSockets: [" + closed + ", " + open.getLocalPort() + "]")) {
                Object plugin = server.host.plugin();
                Object fetcher = plugin.getClass().getMethod("getSocketFetcher").invoke(plugin);
                assertEquals(false, fetcher.getClass().getMethod("checkSocket", String.class, int.class).invoke(fetcher, "127.0.0.1", closed));
                // checkSocket with a port probes only that port, while the one-argument form is
                // expected to report true because a listed port is listening.
                assertEquals(true, fetcher.getClass().getMethod("checkSocket", String.class).invoke(fetcher, "127.0.0.1"));
            }
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void reportsANewPublishedVersion(String kind) throws Exception {
        // The version file sits in the shared web data; each start reads whatever was last
        // written. Since the running version is v1.0, the first content reports nothing new and
        // the second reports v2.0.
        Path versions = StandIn.WEB_DATA.resolve("versions.txt");
        Files.writeString(versions, "113659 v1.0");
        try (StandIn server = StandIn.start(kind, folder)) {
            server.await("ChronAntiVPN new version not found!");
        }
        Files.writeString(versions, "113659 v2.0");
        try (StandIn server = StandIn.start(kind, folder)) {
            server.await("ChronAntiVPN new version found!");
            server.await("New version: v2.0");
            server.await("Current version: v1.0");
        }
    }
}
