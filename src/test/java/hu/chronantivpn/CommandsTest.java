/*
 * Drives the blacklist and addresslimiter commands by typing console lines into StandIn, once for
 * each host kind in the parameters, and checks the printed lines and data/user.yml. Lines such as
 * "join <name> <address> [permission]" log a player in, and "as <name> ..." runs a command as that
 * player. Each test gets a fresh temporary folder. The blacklist test starts a second host on the
 * same folder, so the entries must come back from the saved file.
 */
package hu.chronantivpn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * /blacklist and /addresslimiter through the host's command dispatch.
 */
class CommandsTest {
    /**
     * JUnit gives each test run its own empty folder, which becomes the server's root.
     */
    @TempDir
    Path folder;

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void blacklistAddsChecksListsAndRemoves(String kind) throws Exception {
        // An offline-mode UUID is derived from "OfflinePlayer:" plus the name, so this is the UUID
        // the plugin should store for Griefer.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Griefer".getBytes(StandardCharsets.UTF_8)).toString();
        try (StandIn server = StandIn.withConfig(kind, folder)) {
            // Mod holds the notification permission, so the staff notice about the blacklisting
            // appears as a line addressed to Mod.
            server.type("join Mod 198.51.100.10 chronantivpn.notification");
            server.type("join Griefer 198.51.100.40");
            // The words after the address form the reason; because Griefer is online, the add also
            // kicks Griefer with that reason.
            server.type("blacklist add Griefer 198.51.100.40 hacked client");
            server.await("Retrieving the UUID...");
            server.await("Griefer (198.51.100.40) was added to the blacklist: hacked client");
            assertTrue(server.await("[Griefer] kicked:").endsWith("hacked client"));
            server.await("[Mod] (AntiVPN) Griefer was blacklisted by Console!");
            // userdata polls the file, since the saved entry can appear after the chat messages.
            assertTrue(server.userdata("Uuid: " + uuid).contains("Griefer:"));

            // With no reason words, the entry takes the default reason text.
            server.type("blacklist add Quiet 198.51.100.41");
            server.await("Quiet (198.51.100.41) was added to the blacklist: No reason given");
        }
        // The entries are read back from data/user.yml.
        try (StandIn server = StandIn.start(kind, folder)) {
            server.type("join Mod 198.51.100.10 chronantivpn.notification");
            server.type("blacklist check Griefer");
            server.await("UUID: " + uuid);
            server.await("Reason: hacked client");
            server.type("blacklist list");
            server.await("Blacklisted: Griefer, Quiet.");

            server.type("blacklist remove Griefer");
            server.await("Griefer was removed from the blacklist!");
            server.await("[Mod] (AntiVPN) Griefer was removed from the blacklist by Console!");
            // Mod lacks the remove permission, so the command is refused and Quiet stays listed
            // until the console removes it next.
            server.type("as Mod blacklist remove Quiet");
            server.await("[Mod] You do not have access to this command!");
            server.type("blacklist remove Quiet");
            server.await("Quiet was removed from the blacklist!");
            // A single list could run before the removals are saved, so retype repeats it until
            // the empty list shows.
            server.retype("blacklist list", "Blacklisted: no one");
            server.type("blacklist check Griefer");
            server.await("Griefer is not on the blacklist!");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void blacklistRefusesWhatItCannotDo(String kind) throws Exception {
        try (StandIn server = StandIn.withConfig(kind, folder)) {
            server.type("blacklist");
            server.await("(AntiVPN) Blacklist commands:");
            server.type("blacklist add Griefer");
            server.await("You entered the command incorrectly!");
            // An address with three sections fails validation, which prints its specific reason
            // and then the command's general message.
            server.type("blacklist add Griefer 198.51.100");
            server.await("IP address must include four sections!");
            server.await("The address is not valid, please check the console!");
            // Steve holds only the check permission, so list is refused while check works, even
            // when Steve checks his own name.
            server.type("join Steve 198.51.100.12 chronantivpn.blacklist.check");
            server.type("as Steve blacklist list");
            server.await("[Steve] You do not have access to this command!");
            server.type("as Steve blacklist check Steve");
            server.await("[Steve] Steve is not on the blacklist!");

            // In online mode the UUID comes from a name lookup: an unknown name fails, and a known
            // name is saved under the UUID the lookup returns.
            server.host.setOnlineMode(true);
            server.type("blacklist add Nosuchname 198.51.100.42");
            server.await("The UUID could not be retrieved!");
            server.type("blacklist add Notch 198.51.100.43");
            assertTrue(server.userdata("Uuid: 069a79f4-44e9-4726-a5be-fca90e38aaf5").contains("Notch:"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void addressLimiterListsAndClears(String kind) throws Exception {
        try (StandIn server = StandIn.withConfig(kind, folder)) {
            server.type("join First 198.51.100.21");
            // Waits until the lookup for First's address has printed; the pauses give each join
            // time to be recorded before the next step.
            server.await("JSON for value '198.51.100.21'");
            Thread.sleep(300);
            server.type("join Second 198.51.100.21 chronantivpn.addresslimiter.list");
            Thread.sleep(300);
            server.type("addresslimiter list 198.51.100.21");
            server.await("Names from 198.51.100.21: First, Second");
            // Second may list but not clear, so the clear is refused and both names stay.
            server.type("as Second addresslimiter clear 198.51.100.21");
            server.await("[Second] You do not have access to this command!");
            server.type("addresslimiter clear 198.51.100.21");
            server.await("The names of 198.51.100.21 were cleared!");
            server.type("as Second addresslimiter list 198.51.100.21");
            server.await("[Second] No one has joined from 198.51.100.21!");
            // Clearing an address that no one has joined from reports that, rather than a success.
            server.type("addresslimiter clear 198.51.100.22");
            server.await("No one has joined from 198.51.100.22!");

            server.type("addresslimiter");
            server.await("(AntiVPN) Address limiter commands:");
            server.type("addresslimiter list");
            server.await("You entered the command incorrectly!");
            // A private address fails validation with the local-address reason, followed by the
            // general message.
            server.type("addresslimiter clear 10.0.0.1");
            server.await("The local IP address is banned!");
            server.await("The address is not valid, please check the console!");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void userdataErrorTakesThePluginOutOfService(String kind) throws Exception {
        // data/user.yml stands as a folder, so it cannot be loaded.
        Files.createDirectories(folder.resolve("plugins/ChronAntiVPN/data/user.yml"));
        try (StandIn server = StandIn.withConfig(kind, folder)) {
            server.await("The userdata file cannot be loaded:");
            server.type("blacklist");
            // After the load error the plugin is out of service: on bukkit the command reports a
            // disabled plugin, and on the proxy it is unknown because ShutdownUtils unregistered
            // the commands.
            server.await(kind.equals("bukkit") ? "plugin ChronAntiVPN - plugin is disabled." : "Command not found");
            server.type("join Steve 198.51.100.12");
            // No lookup line within the quiet wait shows that the login listener no longer runs
            // either.
            server.quiet("JSON for value");
        }
    }
}
