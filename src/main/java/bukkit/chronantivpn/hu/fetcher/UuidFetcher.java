package bukkit.chronantivpn.hu.fetcher;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import com.google.common.base.Charsets;
import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import mc.chronantivpn.hu.utils.CacheUtils;

import org.bukkit.entity.Player;

/**
 * Resolves a username to a UUID string, caching results per exact username, so names differing
 * only in case get separate entries.
 */
public class UuidFetcher {

    private final Main main;
    private final CreateConf createConf;
    private final JsonFetcher jsonFetcher;
    private final TaskUtils taskUtils;
    private final RandomUtils randomUtils;
    private final ConcurrentHashMap<String, CacheUtils<String>> cacheUuid;

    public UuidFetcher(Main main) {
        this.main = main;
        // JsonFetcher must be created in Main before this class.
        if (main == null || (createConf = main.getCreateConf()) == null || (jsonFetcher = main.getJsonFetcher()) == null
                || (taskUtils = main.getTaskUtils()) == null || (randomUtils = main.getRandomUtils()) == null) {
            throw new NullPointerException("UuidFetcher class failed to load!");
        }

        this.cacheUuid = new ConcurrentHashMap<>();
    }

    /**
     * Retrieving website URL.
     *
     * @param username - (string) Username of the user.
     * @return - (string) the resulting URL.
     */
    public String getWebsiteUrl(String username) {
        return "https://api.mojang.com/users/profiles/minecraft/" + username;
    }

    /**
     * Retrieving Offline UUID.
     *
     * @param username  - (string) Username of the user.
     * @param checkSynchronously - (boolean) Decides whether the callback should be synced or not!
     * @param consumer  - (consumer) Return the output of the UUID.
     */
    public void getOfflineUuid(String username, Consumer<String> consumer, boolean checkSynchronously) {
        if (username == null) {
            return;
        }
        taskUtils.runTaskAsynchronously(() -> randomUtils.callback(consumer, getOfflineUuid(username), checkSynchronously));
    }

    /**
     * Retrieving Offline UUID.
     *
     * @param username - (string) Username of the user.
     */
    public String getOfflineUuid(String username) {
        if (cacheUuid.containsKey(username) && !cacheUuid.get(username).isExpiration()) {
            return cacheUuid.get(username).getValue();
        }

        // Reading the mode on each miss means a cached UUID from the other mode is still returned
        // until the entry expires.
        boolean onlineMode = main.getServer().getOnlineMode();
        String uuid;
        if (!onlineMode) {
            // This matches the UUID an offline-mode server assigns: the name-based UUID of
            // "OfflinePlayer:" plus the name in UTF-8, with no network call.
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(Charsets.UTF_8)).toString();
            saveOfflineUuid(username, uuid);

            return uuid;
        }

        JsonObject json = jsonFetcher.fetchJson(getWebsiteUrl(username));
        // A failed or non-200 lookup, for example an unknown name, leaves json null and returns
        // Unknown uncached.
        if (onlineMode && json != null) {
            // The service sends "id" as 32 characters without dashes, and this inserts them
            // 8-4-4-4-12. For example, "0123456789abcdef0123456789abcdef" becomes
            // "01234567-89ab-cdef-0123-456789abcdef". A missing id passes Unknown through
            // unchanged, and it is cached like a real UUID.
            uuid = jsonFetcher.getResult(json, "id")
                    .replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
            saveOfflineUuid(username, uuid);

            return uuid;
        }

        randomUtils.sendError("&cError! &cJSON cannot be null, and the server is in offline mode!");
        return createConf.Unknown;
    }

    /**
     * Save Offline UUID.
     *
     * @param username - (string) Username of the player.
     * @param uuid     - (string) UUID of the player.
     */
    private void saveOfflineUuid(String username, String uuid) {
        randomUtils.sendError("&8[&3»&8] &fUUID &b'" + uuid + "' &ffor value &b'" + username + "' &fretrieved and "
                + "cached successfully!");
        // A newer entry for the same username replaces the old one.
        cacheUuid.put(username, new CacheUtils<>(uuid));
    }

    /**
     * Retrieving Online UUID.
     *
     * @param player    - (Player) Instance.
     * @param consumer  - (consumer) Return the output of the UUID.
     * @param checkSynchronously - (boolean) Decides whether the callback should be synced or not!
     */
    public void getOnlineUuid(Player player, Consumer<String> consumer, boolean checkSynchronously) {
        if (player == null) {
            return;
        }
        taskUtils.runTaskAsynchronously(() -> randomUtils.callback(consumer, getOnlineUuid(player), checkSynchronously));
    }

    /**
     * Retrieving Online UUID.
     *
     * @param player - (Player) Instance.
     */
    public String getOnlineUuid(Player player) {
        // Taken straight from the player, with no lookup or caching.
        return player.getUniqueId().toString();
    }

    /**
     * Check if the OFFLINE UUID exists or not.
     *
     * @param offlineUuid - (string) The OFFLINE UUID of the player.
     * @return - (boolean)
     */
    public boolean checkInvalidUuid(String offlineUuid) {
        // createConf.Unknown is the marker for a failed lookup. A null argument throws
        // NullPointerException.
        return offlineUuid.equals(createConf.Unknown);
    }
}
