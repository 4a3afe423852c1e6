/*
 * Starts each host kind on an empty folder with no config prepared, and checks that the plugin
 * writes config.yml and data/user.yml itself and registers /blacklist, whose help shows the add
 * usage.
 */
package hu.chronantivpn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StartTest {
    @TempDir
    Path folder;

    @ParameterizedTest
    @ValueSource(strings = { "bukkit", "cord" })
    void startsFromItsDescriptorAndWritesItsFiles(String kind) throws Exception {
        // Unlike withConfig, start writes no config, so both files must come from the plugin.
        try (StandIn server = StandIn.start(kind, folder)) {
            assertTrue(Files.isRegularFile(folder.resolve("plugins/ChronAntiVPN/config.yml")));
            assertTrue(Files.isRegularFile(folder.resolve("plugins/ChronAntiVPN/data/user.yml")));
            server.type("blacklist");
            server.await("(AntiVPN) Blacklist commands:");
            server.await("/blacklist add <name> <address> [reason] - adds a player");
        }
    }
}
