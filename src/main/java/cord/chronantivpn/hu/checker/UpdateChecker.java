/*
 * Asks the Spigot legacy update endpoint for the latest published version of a resource and logs
 * whether it differs from the running plugin's version. getVersionChecker builds the URL; then the
 * callback form of getVersion runs the blocking HTTP request on the asynchronous runner from
 * TaskUtils and hands back the result. Every failure path reports through RandomUtils and returns
 * CreateConf.Unknown rather than throwing. The comparison treats that value as meaning no new
 * version.
 */
package cord.chronantivpn.hu.checker;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateConf;
import cord.chronantivpn.hu.fetcher.JsonFetcher;
import cord.chronantivpn.hu.utils.ConsoleUtils;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.TaskUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

public class UpdateChecker {
    private final Main main;
    private final JsonFetcher JsonFetcher;
    private final ConsoleUtils ConsoleUtils;
    private final RandomUtils RandomUtils;
    private final TaskUtils TaskUtils;
    private final CreateConf CreateConf;

    // Constructor
    public UpdateChecker(Main main) {
        this.main = main;
        if (main == null
                || (JsonFetcher = main.getJsonFetcher()) == null
                || (ConsoleUtils = main.getConsoleUtils()) == null
                || (RandomUtils = main.getRandomUtils()) == null
                || (TaskUtils = main.getTaskUtils()) == null
                || (CreateConf = main.getCreateConf()) == null) {
            throw new NullPointerException("UpdateChecker class failed to load!");
        }
    }

    // Get URL
    public String getWebsiteUrl(int resourceId) {
        return "https://api.spigotmc.org/legacy/update.php?resource=" + resourceId;
    }

    // Get version
    public void getVersion(String url, Consumer<String> callback) {
        TaskUtils.runTaskAsynchronously(() -> callback.accept(getVersion(url)));
    }

    /**
     * Blocking call, and the cast requires an https URL. The first whitespace-separated token of
     * the body is taken as the version, so a reply of "v2.0" returns "v2.0".
     */
    public String getVersion(String url) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            // The connection is handed to JsonFetcher before getResponseCode, which is the call
            // that actually sends the request.
            JsonFetcher.setUrlConnection(connection);

            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                try (InputStream stream = connection.getInputStream()) {
                    Scanner scanner = new Scanner(stream);
                    if (scanner.hasNext()) {
                        return scanner.next();
                    }
                    RandomUtils.sendError("&cError! &cFailed to retrieve version number!");
                    return CreateConf.Unknown;
                } catch (IOException ex) {
                    RandomUtils.sendError(ex);
                    return CreateConf.Unknown;
                } finally {
                    connection.disconnect();
                }
            }

            // Reached only for a non-200 status. The successful branch disconnects in its finally
            // block, so this line covers the remaining case.
            RandomUtils.sendError("&cError! &cThe website is in an unstable state!");
            connection.disconnect();
            return CreateConf.Unknown;
        } catch (IOException ex) {
            RandomUtils.sendError(ex);
            return CreateConf.Unknown;
        }
    }

    // Get version checker
    public void getVersionChecker() {
        String url = getWebsiteUrl(113659);
        getVersion(url, newVersion -> {
            // The plugin version gets a "v" prefix. For example, a description version of 1.4
            // becomes "v1.4", which is then compared case-insensitively with the remote text.
            String currentVersion = "v" + main.getDescription().getVersion();
            if (newVersion.equalsIgnoreCase(CreateConf.Unknown) || newVersion.equalsIgnoreCase(currentVersion)) {
                ConsoleUtils.sendInfo("&2Info! &aChronAntiVPN new version not found!");
            } else {
                ConsoleUtils.sendInfo("&2Info! &aChronAntiVPN new version found!");
                ConsoleUtils.sendInfo("&f &8» &fNew version: &e" + newVersion);
                ConsoleUtils.sendInfo("&f &8» &fCurrent version: &e" + currentVersion);
            }
        });
    }
}
