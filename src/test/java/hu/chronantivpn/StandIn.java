package hu.chronantivpn;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import stubs.Host;
import stubs.bukkit.BukkitHost;
import stubs.cord.ProxyHost;
import stubs.web.WebServer;

/**
 * The packaged plugin in a server folder of a host stand-in, beside the web stand-in; every line
 * either prints is kept without its colour codes.
 */
final class StandIn implements AutoCloseable {
    static final List<String> LINES = new CopyOnWriteArrayList<>();
    /**
     * The data files of the web stand-in, a copy of stubs/web for the tests to change.
     */
    static final Path WEB_DATA = startWebServer();

    final Path folder;
    final Host host;

    private StandIn(String kind, Path folder) throws Exception {
        LINES.clear();
        this.folder = folder;
        Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/ChronAntiVPN.jar"), folder.resolve("plugins/ChronAntiVPN.jar"), StandardCopyOption.REPLACE_EXISTING);
        host = kind.equals("bukkit") ? new BukkitHost(folder.toFile(), false, StandIn::add) : new ProxyHost(folder.toFile(), false, StandIn::add);
    }

    private static Path startWebServer() {
        try {
            Path data = Files.createTempDirectory("web");
            for (Path file : Files.newDirectoryStream(Path.of("stubs/web"))) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
            new WebServer(data.toFile(), StandIn::add);
            return data;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void add(String line) {
        LINES.add(line.replaceAll("\u001B\\[[0-9;]*m|§.", ""));
    }

    /**
     * Starts the host on the folder as it is.
     */
    static StandIn start(String kind, Path folder) throws Exception {
        return new StandIn(kind, folder);
    }

    /**
     * Starts the host with the shipped config.yml, changed to probe no ports, to post the Discord
     * notice to the web stand-in, and by the given "Key: value" lines.
     */
    static StandIn withConfig(String kind, Path folder, String... settings) throws Exception {
        String config = Files.readString(Path.of("src/main/resources/config.yml"));
        List<String> lines = new ArrayList<>(List.of("allSockets: []", "Url: https://discord.com/api/webhooks/1/test"));
        lines.addAll(List.of(settings));
        for (String line : lines) {
            config = config.replaceFirst("(?m)^" + line.split(":")[0] + ":.*$", Matcher.quoteReplacement(line));
        }
        Files.createDirectories(folder.resolve("plugins/ChronAntiVPN"));
        Files.writeString(folder.resolve("plugins/ChronAntiVPN/config.yml"), config);
        return new StandIn(kind, folder);
    }

    void type(String line) {
        host.line(line);
    }

    /**
     * The first line that holds the text, waited for up to ten seconds.
     */
    String await(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String line : LINES) {
                if (line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(100);
        }
        return fail("No line holds \"" + text + "\" in:\n" + String.join("\n", LINES));
    }

    /**
     * Types the line again until a line that holds the text follows it, for the userdata edits
     * that the plugin saves on a task of their own.
     */
    void retype(String line, String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            int from = LINES.size();
            type(line);
            Thread.sleep(100);
            if (LINES.subList(from, LINES.size()).stream().anyMatch(printed -> printed.contains(text))) {
                return;
            }
        }
        fail("No line holds \"" + text + "\" after \"" + line + "\" in:\n" + String.join("\n", LINES));
    }

    /**
     * Waits a second and a half, then checks that no line holds the text.
     */
    void quiet(String text) throws InterruptedException {
        Thread.sleep(1500);
        assertTrue(LINES.stream().noneMatch(line -> line.contains(text)), "A line holds \"" + text + "\" in:\n" + String.join("\n", LINES));
    }

    /**
     * data/user.yml once it holds the text, waited for up to ten seconds.
     */
    String userdata(String text) throws Exception {
        Path file = folder.resolve("plugins/ChronAntiVPN/data/user.yml");
        for (int i = 0; i < 100; i++) {
            String userdata = Files.readString(file);
            if (userdata.contains(text)) {
                return userdata;
            }
            Thread.sleep(100);
        }
        return fail("data/user.yml does not hold \"" + text + "\":\n" + Files.readString(file));
    }

    @Override
    public void close() {
        host.close();
    }
}
