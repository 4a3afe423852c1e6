/*
 * Asks a remote endpoint for the plugin's latest version and logs whether it differs from the
 * running one. getVersionChecker builds the request URL, getVersion(String, Consumer) runs the
 * blocking getVersion(String) through taskUtils.runTaskAsynchronously, and the consumer compares
 * the returned token with the plugin description's version. Network and status failures come back
 * as createConf.Unknown rather than as an exception.
 */
package bukkit.chronantivpn.hu.checker;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.fetcher.JsonFetcher;
import bukkit.chronantivpn.hu.utils.ConsoleUtils;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

/*
 * Class for the new version of the plugin.
 */
public class UpdateChecker {
    private final Main main;
    private final JsonFetcher jsonFetcher;
    private final ConsoleUtils consoleUtils;
    private final RandomUtils randomUtils;
    private final TaskUtils taskUtils;
    private final CreateConf createConf;

    public UpdateChecker(Main main) {
        this.main = main;
        if ((main == null) ||
            ((jsonFetcher = main.getJsonFetcher()) == null) ||
            ((consoleUtils = main.getConsoleUtils()) == null) ||
            ((randomUtils = main.getRandomUtils()) == null) ||
            ((taskUtils = main.getTaskUtils()) == null) ||
            ((createConf = main.getCreateConf()) == null)) {
            throw new NullPointerException("UpdateChecker class failed to load!");
        }
    }

    /*
     * SpigotMC website.
     */
    public String getWebsiteUrl(int resourceId) {
        return "https://api.spigotmc.org/legacy/update.php?resource=" + resourceId;
    }

    /*
     * New version of the plugin asynchronously.
     */
    public void getVersion(String url, Consumer<String> consumer) {
        // The consumer runs inside the same task as the blocking request.
        taskUtils.runTaskAsynchronously(() -> consumer.accept(getVersion(url)));
    }

    /*
     * New version of the plugin.
     */
    public String getVersion(String url) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            jsonFetcher.setUrlConnection(connection);
            // Any status other than 200 counts as failure; the connection is closed before the
            // fallback value is returned.
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                randomUtils.sendError("&cError! &cThe website is in an unstable state!");
                connection.disconnect();
                return createConf.Unknown;
            }
            try (InputStream stream = connection.getInputStream()) {
                Scanner scanner = new Scanner(stream);
                if (scanner.hasNext()) {
                    // Only the first whitespace-separated token of the body is returned, so
                    // trailing text and newlines are ignored.
                    return scanner.next();
                }
                randomUtils.sendError("&cError! &cFailed to retrieve version number!");
            } catch (IOException ex) {
                randomUtils.sendError(ex);
            } finally {
                connection.disconnect();
            }
        } catch (IOException ex) {
            randomUtils.sendError(ex);
        }
        // Reached on an empty body or when either IOException is caught.
        return createConf.Unknown;
    }

    /*
     * Checks for a newer version and logs the result.
     */
    public void getVersionChecker() {
        String url = getWebsiteUrl(113659);
        getVersion(url, newVersion -> {
            // The local version gets a "v" prefix, so a remote token such as "v2.1" matches a
            // plugin version of "2.1"; case is ignored.
            String currentVersion = "v" + main.getDescription().getVersion();
            // A failed lookup prints the same not-found message as being up to date.
            if ((newVersion.equalsIgnoreCase(createConf.Unknown)) || (newVersion.equalsIgnoreCase(currentVersion))) {
                consoleUtils.sendInfo("&2Info! &aChronAntiVPN new version not found!");
            } else {
                consoleUtils.sendInfo("&2Info! &aChronAntiVPN new version found!");
                consoleUtils.sendInfo("&f &8» &fNew version: &e" + newVersion);
                consoleUtils.sendInfo("&f &8» &fCurrent version: &e" + currentVersion);
            }
        });
    }
}
